package com.file.explorer.manager.space.clean;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.file.explorer.event.CardEvent;
import com.file.explorer.event.bus.EventBus;
import com.file.explorer.event.bus.EventObserver;
import com.file.explorer.foundation.constants.Features;
import com.file.explorer.foundation.preference.KeyValueStore;
import com.file.explorer.manager.space.clean.notification.reminder.ReminderReceiver;

/**
 * The application. It tracks whether any activity is started, records when each function
 * card was last used, and starts the reminders on charging and unlocking.
 */
public class FileMasterAppContext extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Stamps the last use of a function in the "app" store when its card finishes. Security (2) is
     * recorded by its own screen.
     */
    public static final EventObserver<CardEvent> LAST_USE_RECORDER = new EventObserver<CardEvent>() {
        @Override
        public void onEvent(CardEvent event) {
            String key;
            switch (event.id) {
                case 0:
                    key = Features.Keys.LAST_CLEAN_TIME;
                    break;
                case 1:
                    key = Features.Keys.LAST_BOOST_TIME;
                    break;
                case 3:
                    key = Features.Keys.LAST_BATTERY_TIME;
                    break;
                case 4:
                    key = Features.Keys.LAST_CPU_TIME;
                    break;
                default:
                    return;
            }
            KeyValueStore.get("app").put(key, System.currentTimeMillis());
        }
    };

    private static FileMasterAppContext instance;
    private static boolean splashStarted;

    public int startedActivities;

    public static FileMasterAppContext getInstance() {
        return instance;
    }

    public static void setSplashStarted(boolean started) {
        splashStarted = started;
    }

    /**
     * 1 when the process was already alive from an earlier start of the splash, 0 for a fresh
     * process.
     */
    public static int getAliveStatus() {
        return splashStarted ? 1 : 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(this);
        EventBus.getDefault().register(LAST_USE_RECORDER);
        IntentFilter reminderFilter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
        reminderFilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(new ReminderReceiver(), reminderFilter);
    }

    public boolean isAppForeground() {
        return startedActivities > 0;
    }

    /**
     * Ads are shown only over the app's own screens.
     */
    public boolean isAdAllowed() {
        return isAppForeground();
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        if (startedActivities > 0) {
            startedActivities--;
        }
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }
}
