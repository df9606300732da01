/*
 * Shows a centred reminder window after an app uninstall, with three actions. A clean button logs
 * two events and opens the "/clean" route through NotifySplashActivity, a settings button opens
 * the notification switch page, and an exit button closes the window. Both route-opening actions
 * start NotifySplashActivity in a new task and then finish this window.
 */
package com.file.explorer.manager.space.clean.notification;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.arch.router.service.Router;

import com.amber.lib.tools.ToolUtils;
import com.file.explorer.foundation.utils.StatisUtils;
import com.file.explorer.manager.space.clean.R;

public class NotifyUninstallActivity extends AppCompatActivity {
    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers outside an activity, such as a broadcast receiver, start
     * this window.
     */
    public static void launch(Context context, String pkgName) {
        Intent intent = new Intent(context, NotifyUninstallActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("pkgName", pkgName);
        context.startActivity(intent);
    }

    /**
     * The window is centred, 18 dp narrower than the screen (e.g. 1080 - 54 = 1026 px at density
     * 3) and as tall as its content. Not touch-modal passes outside touches to whatever lies
     * behind.
     */
    private void setupWindow() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = ToolUtils.getScreenWidth(this) - ToolUtils.dpToPx(this, 18);
        getWindow().setLayout(lp.width, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setAttributes(lp);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, which the platform requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_uninstall);
        findViewById(R.id.cleanBtn).setOnClickListener(v -> {
            StatisUtils.logEventWithParam(this, "popup_click", "from", "uninstall");
            StatisUtils.logEvent(this, "uninstall");
            Intent intent = new Intent(this, NotifySplashActivity.class);
            // from=uninstall marks where the tap came from, and to_result_type=outapp is the same
            // value the notification reminders send.
            Uri link = Router.link("/clean").addQuery("from", "uninstall").addQuery("to_result_type", "outapp").toUri();
            intent.setData(link);
            intent.setSourceBounds(new Rect());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        });
        findViewById(R.id.btnSetting).setOnClickListener(v -> {
            Intent intent = new Intent(this, NotifySplashActivity.class);
            Uri link = Router.link("/notify_switch").addQuery("title",
                    getString(R.string.app_settings_notification)).addQuery("notify_setting", "reminder").toUri();
            intent.setData(link);
            intent.setSourceBounds(new Rect());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        });
        // Logged on every onCreate, including when the activity is recreated, before any button is
        // tapped.
        StatisUtils.logEventWithParam(this, "from", "from", "uninstall");
        findViewById(R.id.exitBtn).setOnClickListener(v -> {
            finish();
        });
        // The window is sized only after setContentView and the listeners. The tip is a fixed
        // string, not built from the package name.
        setupWindow();
        TextView textView = findViewById(R.id.tv_reminder_tip);
        String msg = getString(R.string.notify_uninstall_tip);
        textView.setText(msg);
    }
}
