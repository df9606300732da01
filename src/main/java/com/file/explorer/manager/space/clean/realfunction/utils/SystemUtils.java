package com.file.explorer.manager.space.clean.realfunction.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.file.explorer.manager.space.clean.realfunction.CleanAccessbilityService;

import java.util.List;

/**
 * Device state that the real function needs: whether its accessibility service is on, the screen
 * size for the overlay, and bringing this app back in front.
 */
public class SystemUtils {

    /**
     * True when the user has enabled CleanAccessbilityService in the accessibility settings.
     */
    public static boolean isRealFunctionEnabled(Context context) {
        String services = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(services)) {
            return false;
        }
        ComponentName service = new ComponentName(context, CleanAccessbilityService.class);
        for (String name : services.split(":")) {
            if (service.equals(ComponentName.unflattenFromString(name))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves this app's task to the front, or opens the app when it has none.
     */
    public static void bringAppToFront(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> tasks = manager.getAppTasks();
        if (!tasks.isEmpty()) {
            tasks.get(0).moveToFront();
            return;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * The full screen in pixels, as {width, height}.
     */
    public static int[] getScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
