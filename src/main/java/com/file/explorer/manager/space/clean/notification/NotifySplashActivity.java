package com.file.explorer.manager.space.clean.notification;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.arch.router.service.Router;

/**
 * Invisible hand-off for notifications and reminder cards: opens the link in the intent data
 * through the router, then closes.
 */
public class NotifySplashActivity extends AppCompatActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri link = getIntent().getData();
        if (link != null) {
            Router.getDefault().enter(this, link);
        }
        finish();
    }
}
