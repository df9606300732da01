/*
 * Shows a small reminder window pinned to the top of the screen for the tool type in the intent's
 * "type" extra, and routes its buttons. onCreate sizes the window, then initViews binds the views
 * and calls bindContent, which picks the icon, texts, router path and function name for the type.
 * openTargetPage later reads that path and name when the right button is tapped: it opens
 * NotifySplashActivity with a router URI and closes the window. The settings view opens the
 * notification switch page the same way, and the left button just closes.
 */
package com.file.explorer.manager.space.clean.notification;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.arch.router.service.Router;

import com.amber.lib.tools.ToolUtils;
import com.file.explorer.foundation.utils.StatisUtils;
import com.file.explorer.foundation.utils.Utils;
import com.file.explorer.manager.space.clean.R;
import com.file.explorer.manager.space.clean.home.ToolKitManager;
import com.file.explorer.manager.space.clean.task.TargetTaskFetcher;

import com.file.explorer.foundation.preference.KeyValueStore;

public class NotifyToolkitActivity extends AppCompatActivity implements View.OnClickListener {
    public TextView reminderTip;
    public ImageView reminderImage;
    public TextView rightActionView;
    public TextView leftActionView;
    /**
     * Copy of the "type" extra, stored only after bindContent has run, so bindContent cannot read
     * it from here.
     */
    public int notifyType;
    /**
     * Event parameter logged on a right-button tap. It stays null for types bindContent does not
     * handle, and then no event is logged.
     */
    public String fromSource;
    /**
     * Router path and function query value read by openTargetPage. Both are filled only by
     * bindContent.
     */
    public String targetPath;
    public String functionName;

    /**
     * Must run after setContentView, since it looks views up in the inflated layout. A missing
     * extra gives -1, which matches no case in bindContent.
     */
    private void initViews() {
        reminderTip = findViewById(R.id.tv_reminder_tip);
        reminderImage = findViewById(R.id.reminder_image);
        rightActionView = findViewById(R.id.tv_notify_right_action);
        leftActionView = findViewById(R.id.tv_notify_leftactioin);
        leftActionView.setOnClickListener(this);
        rightActionView.setOnClickListener(this);
        findViewById(R.id.charging_improver_setting).setOnClickListener(this);
        int type = getIntent().getIntExtra("type", -1);
        bindContent(type);
        this.notifyType = type;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity, such as a service or
     * receiver, start this activity.
     */
    public static void launch(Context context, int type) {
        Intent intent = new Intent(context, NotifyToolkitActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    private void openTargetPage() {
        Intent intent = new Intent(this, NotifySplashActivity.class);
        // Example: for type 3 the link is built from "/toolkit_master" with from=notice,
        // to_result_type=outapp and function=CPUCOOL.
        Uri clickUri = Router.link(targetPath).addQuery("from", "notice").addQuery("to_result_type", "outapp").addQuery("function", functionName).toUri();
        intent.setData(clickUri);
        intent.setSourceBounds(new Rect());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // Finishing closes the reminder so it does not stay above the page just opened.
        finish();
    }

    /**
     * Example: on a 1080 px wide screen with a side inset of 0 and a density of 3, 18 dp is 54 px,
     * so the window is 1026 px wide and as tall as its content.
     */
    private void setupWindow() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.TOP;
        lp.width = ToolUtils.getScreenWidth(this) - ToolUtils.getSideInset(this)
                - ToolUtils.dpToPx(this, 18);
        getWindow().setLayout(lp.width, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setAttributes(lp);
        // Not touch-modal means touches outside the window go to whatever lies behind it instead
        // of being taken by this activity.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    }

    /**
     * Each case either sets the final tip directly on reminderTip, or leaves msg and action for
     * the formatted text at the end. The close label is set for every type, matched or not.
     */
    private void bindContent(int type) {
        String msg = null;
        String action = null;
        String buttonText = null;
        int resourceId = 0;
        String closeTip = getString(R.string.notify_action_close);
        // type: 1 boost, 2 clean, 3 cpu, 4 battery, 7 security
        switch (type) {
            case 7:
                fromSource = "security";
                long firstOpenTime = KeyValueStore.get("app").getLong("first_open_time");
                long currentTime = System.currentTimeMillis();
                long interval = currentTime - firstOpenTime;
                // 24 * 60 * 60 * 1000 is 86,400,000 ms, one day. After more than a day since
                // first_open_time the plain try tip is shown; otherwise the security tip is
                // formatted with the value 2.
                if (interval > 24 * 60 * 60 * 1000) {
                    reminderTip.setText(getString(R.string.app_phone_security_desc_try));
                } else {
                    msg = getString(R.string.app_phone_security_desc);
                    action = String.valueOf(2);
                }
                resourceId = R.mipmap.ic_security_notify;
                targetPath = "/security";
                functionName = "SECURITY";
                buttonText = getString(R.string.app_card_action_scan);
                break;
            case 1:
                fromSource = "boost";
                String boostTips = getString(R.string.notify_boost_tip);
                reminderTip.setText(boostTips);
                resourceId = R.mipmap.ic_notify_boost;
                targetPath = "/toolkit_master";
                functionName = "BOOST";
                buttonText = getString(R.string.app_notify_boost);
                break;
            case 2:
                fromSource = "clean";
                resourceId = R.mipmap.ic_notify_clean;
                targetPath = "/clean";
                functionName = "CLEAN";
                reminderTip.setText(R.string.notify_clean_tip);
                buttonText = getString(R.string.notify_action_clean_now);
                break;
            case 4:
                fromSource = "saver";
                // With no tasks from TargetTaskFetcher the plain used-battery text is shown.
                // Otherwise the count, e.g. 5, is inserted into the battery tip.
                int taskCount = TargetTaskFetcher.fetchTasks(this).size();
                if (taskCount <= 0) {
                    reminderTip.setText(R.string.app_phone_battery_desc_used);
                } else {
                    action = String.valueOf(taskCount);
                    msg = getString(R.string.notify_battery_tip);
                }
                resourceId = R.mipmap.ic_battery_notify;
                targetPath = "/toolkit_master";
                functionName = "BATTERY";
                buttonText = getString(R.string.notify_action_optimize);
                break;
            case 3:
                fromSource = "cpu";
                float temp = ToolKitManager.getInstance().getCpuTemperature();
                // An invalid reading shows the out-of-range text instead of a formatted
                // temperature.
                if (!Utils.isValidTemperature(temp)) {
                    reminderTip.setText(getString(R.string.app_phone_cpu_temp_out_of_range));
                } else {
                    action = ToolKitManager.getInstance().formatTemperature(temp);
                    msg = getString(R.string.notify_cpu_tip);
                }
                resourceId = R.mipmap.ic_notify_cpu;
                targetPath = "/toolkit_master";
                functionName = "CPUCOOL";
                buttonText = getString(R.string.notify_action_optimize);
                break;
        }
        // For unmatched types resourceId stays 0 and buttonText stays null, so the layout's own
        // image and button text remain.
        if (resourceId != 0) reminderImage.setImageResource(resourceId);
        if (!TextUtils.isEmpty(buttonText)) rightActionView.setText(buttonText);
        if (leftActionView != null) {
            leftActionView.setText(closeTip);
        }
        // Both checks keep any text already set in the switch, so only cases that filled both msg
        // and action get past them. The formatted text, the inserted value and the colour #e9424f
        // are then passed to Utils.setHighlightText.
        if (TextUtils.isEmpty(msg)) return;
        if (TextUtils.isEmpty(action)) return;
        String formatTip = String.format(msg, action);
        Utils.setHighlightText(reminderTip, formatTip, action, "#e9424f");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the notification switch page for the "reminder" setting, titled with the
            // notification settings string, then closes the window.
            case R.id.charging_improver_setting:
                Intent intent = new Intent(NotifyToolkitActivity.this, NotifySplashActivity.class);
                Uri link = Router.link("/notify_switch").addQuery("from", "notice")
                        .addQuery("title", getString(R.string.app_settings_notification)).addQuery("notify_setting", "reminder").toUri();
                intent.setData(link);
                intent.setSourceBounds(new Rect());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                break;
            case R.id.tv_notify_leftactioin:
                finish();
                break;
            case R.id.tv_notify_right_action:
                openTargetPage();
                // finish() inside openTargetPage does not stop this method, so the click is still
                // logged, but only when bindContent set a source.
                if (!TextUtils.isEmpty(fromSource)) {
                    StatisUtils.logEventWithParam(this, "popup_click", "from", fromSource);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView. The window is sized before
        // the views are bound.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_remind_window);
        setupWindow();
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key-downs are reported as unhandled without reaching super, so the default back
        // handling that starts there is skipped. All other keys keep the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
