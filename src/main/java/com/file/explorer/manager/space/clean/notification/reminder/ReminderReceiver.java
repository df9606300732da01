package com.file.explorer.manager.space.clean.notification.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.amber.lib.ticker.TimeTickerManager;
import com.file.explorer.foundation.constants.Features;
import com.file.explorer.foundation.preference.KeyValueStore;
import com.file.explorer.manager.space.clean.notification.NotifyUninstallActivity;

/**
 * Starts the reminders from the phone's broadcasts: a charger plugged in shows the charging
 * reminder, an app removed opens the uninstall card, and the screen unlocked runs the reminder
 * check. The manifest declares it for package removal; the application registers it for the
 * other two, which reach only receivers registered at run time.
 */
public class ReminderReceiver extends BroadcastReceiver {
    /**
     * The types the check offers, in order: boost, clean, cpu, battery, security.
     */
    private static final int[] CHECK_TYPES = {1, 2, 3, 4, 7};
    private static final String[] SHOW_TIME_KEYS = {Features.Keys.NOTIFY_BOOST_SHOW_TIME,
            Features.Keys.NOTIFY_CLEAN_SHOW_TIME, Features.Keys.NOTIFY_CPU_SHOW_TIME,
            Features.Keys.NOTIFY_BATTERY_SHOW_TIME, Features.Keys.NOTIFY_SECURITY_SHOW_TIME};

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
            NotificationRemindManager.getInstance().showNotifyOrActivity(context, 6);
        } else if (Intent.ACTION_PACKAGE_FULLY_REMOVED.equals(action)) {
            NotifyUninstallActivity.launch(context, intent.getData().getSchemeSpecificPart());
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            checkReminders(context);
        }
    }

    /**
     * Once per check interval, shows the first type whose own show stamp is ready, and stamps it.
     */
    private void checkReminders(Context context) {
        if (!TimeTickerManager.isTickReady(context, Features.Keys.LAST_NOTIFY_CHECK_TIME)) {
            return;
        }
        KeyValueStore store = KeyValueStore.get("app");
        store.put(Features.Keys.LAST_NOTIFY_CHECK_TIME, System.currentTimeMillis());
        for (int i = 0; i < CHECK_TYPES.length; i++) {
            if (TimeTickerManager.isTickReady(context, SHOW_TIME_KEYS[i])) {
                store.put(SHOW_TIME_KEYS[i], System.currentTimeMillis());
                NotificationRemindManager.getInstance().showNotifyOrActivity(context, CHECK_TYPES[i]);
                return;
            }
        }
    }
}
