package com.file.explorer.manager.space.clean.notification.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

/**
 * Receives the reminder's close button and removes the notification named by "notifyID".
 */
public class NotificationCleanReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int notifyID = intent.getIntExtra("notifyID", NotificationRemindManager.notifyId);
        NotificationManagerCompat.from(context).cancel(notifyID);
    }
}
