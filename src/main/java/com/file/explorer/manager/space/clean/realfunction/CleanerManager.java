package com.file.explorer.manager.space.clean.realfunction;

import android.content.Context;
import android.content.Intent;

import com.file.explorer.manager.space.clean.R;
import com.file.explorer.manager.space.clean.task.TaskInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the apps of one real run and the overlay's title, and starts or stops
 * CleanAccessbilityService, which works through them.
 */
public class CleanerManager {

    private static final CleanerManager INSTANCE = new CleanerManager();

    public List<TaskInfo> taskList = new ArrayList<>();
    public String title;

    public static CleanerManager getInstance() {
        return INSTANCE;
    }

    /**
     * The overlay plays the boost animation, so it carries the boost page's title.
     */
    public void startClean(Context context, List<TaskInfo> apps, String from, String toResultType) {
        taskList = new ArrayList<>(apps);
        title = context.getString(R.string.app_card_phone_boost);
        Intent intent = new Intent(context, CleanAccessbilityService.class);
        intent.setAction(CleanAccessbilityService.ACTION_START);
        context.startService(intent);
    }

    public static void stopClean(Context context) {
        Intent intent = new Intent(context, CleanAccessbilityService.class);
        intent.setAction(CleanAccessbilityService.ACTION_STOP);
        context.startService(intent);
    }

    public List<TaskInfo> getTaskList() {
        return taskList;
    }

    public String getTitle() {
        return title;
    }
}
