package com.file.explorer.manager.space.clean.notification.reminder;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;

/**
 * Started on top of the page that a reminder button opens: removes the reminder named by the
 * "notifyID" extra, then closes.
 */
public class NotificationCleanActivity extends AppCompatActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int notifyID = getIntent().getIntExtra("notifyID", NotificationRemindManager.notifyId);
        NotificationManagerCompat.from(this).cancel(notifyID);
        finish();
    }
}
