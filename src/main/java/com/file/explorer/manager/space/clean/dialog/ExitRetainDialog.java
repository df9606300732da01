/*
 * Shows a dialog when the user leaves the app, offering one tool chosen by the caller's type code
 * instead of exiting. onCreate sets the layout, then bindViews picks an icon, a message and an
 * action label for the type. The message draws on stored or live device figures (cached size,
 * memory use, days since a security scan, a count of target tasks, CPU temperature) and highlights
 * the figure inside it. The cancel button logs a declined event and finishes the host activity.
 * The action button dismisses the dialog, routes to the matching tool screen, then logs an
 * accepted event.
 */
package com.file.explorer.manager.space.clean.dialog;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.arch.app.components.AppContextLike;
import androidx.arch.app.components.Resource;
import androidx.arch.router.service.Router;
import androidx.arch.util.file.FileUtil;

import com.file.explorer.foundation.base.BaseDialog;
import com.file.explorer.foundation.preference.KeyValueStore;
import com.file.explorer.foundation.utils.StatisUtils;
import com.file.explorer.foundation.utils.Utils;
import com.file.explorer.manager.space.clean.R;
import com.file.explorer.manager.space.clean.home.ToolKitManager;
import com.file.explorer.manager.space.clean.task.TargetTaskFetcher;


import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

public class ExitRetainDialog extends BaseDialog {
    /**
     * Type codes choose the icon, message and route. The same code is also sent as the "_id"
     * extra, and DashBoard picks one from how long ago each tool last ran.
     */
    public static final int TYPE_CLEAN = 0;
    public static final int TYPE_BOOST = 1;
    public static final int TYPE_SECURITY = 2;
    public static final int TYPE_BATTERY = 3;
    public static final int TYPE_CPU = 4;
    public static final int TYPE_NONE = 5;

    public ImageView iconView;
    public TextView messageView;
    public TextView cancelButton;
    public TextView actionButton;

    /**
     * Filled by bindViews for the current type before being put on the views; both stay null for
     * TYPE_NONE or an unknown code.
     */
    public String actionText;
    public SpannableStringBuilder messageText;
    /**
     * Kept because the routes, string lookups and the cancel button's finish() all act on this
     * host activity.
     */
    public Activity activity;
    public int type;

    /**
     * The type is stored without a check; a code outside 0-4 gives an empty message and an action
     * that only dismisses.
     */
    public ExitRetainDialog(@NonNull @NotNull Activity activity, int type) {
        super(activity);
        this.activity = activity;
        this.type = type;
    }

    /**
     * Dismisses first so the dialog does not stay over the host when the routed screen opens.
     * Every route carries from=exit_dialog, to_result_type=inapp, a function tag and _id equal to
     * the type code. The three /toolkit_master routes share one path and differ only by their
     * title and function extras.
     */
    private void openTargetFeature() {
        dismiss();
        switch (type) {
            case TYPE_CLEAN:
                Router.link("/clean").with("from", "exit_dialog")
                        .with("to_result_type", "inapp")
                        .with("function", "CLEAN")
                        .with("_id", TYPE_CLEAN)
                        .go(activity);
                break;
            case TYPE_BOOST:
                Router.link("/toolkit_master")
                        .with("title", Resource.getString(R.string.app_card_phone_boost))
                        .with("from", "exit_dialog")
                        .with("to_result_type", "inapp")
                        .with("function", "BOOST")
                        .with("_id", TYPE_BOOST)
                        .go(activity);
                break;
            case TYPE_SECURITY:
                Router.link("/security")
                        .with("from", "exit_dialog")
                        .with("to_result_type", "inapp")
                        .with("_id", TYPE_SECURITY)
                        .with("function", "SECURITY").go(activity);
                break;
            case TYPE_BATTERY:
                Router.link("/toolkit_master")
                        .with("title", Resource.getString(R.string.app_card_battery_saver))
                        .with("to_result_type", "inapp")
                        .with("from", "exit_dialog")
                        .with("_id", TYPE_BATTERY)
                        .with("function", "BATTERY")
                        .go(activity);
                break;
            case TYPE_CPU:
                Router.link("/toolkit_master")
                        .with("title", Resource.getString(R.string.app_card_cpu_cooler))
                        .with("to_result_type", "inapp")
                        .with("from", "exit_dialog")
                        .with("_id", TYPE_CPU)
                        .with("function", "CPUCOOL").go(activity);
                break;

            default:
                break;
        }
    }

    /**
     * Styles only the first match found by indexOf, covering exactly keyword.length() characters
     * with a medium typeface and a fixed color. For the message "Free 12 MB" and keyword "12 MB",
     * the span runs from 5 to 10. If the keyword is absent, the text comes back unstyled.
     */
    private SpannableStringBuilder highlightKeyword(String message, String keyword) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder(message);
        int startIndex = message.indexOf(keyword);
        if (startIndex >= 0) {
            spannableString.setSpan(new TypefaceSpan("inter_medium"), startIndex, startIndex + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#E85454")), startIndex, startIndex + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Gives the used share of total RAM, truncated: with totalMem 4000 MB and availMem 1300 MB,
     * used is 2700 and the result is (int) 67.5 = 67. The float cast avoids long division, which
     * would give 0 whenever used is below total.
     */
    private int getMemoryUsagePercent() {
        ActivityManager activityManager = (ActivityManager) AppContextLike.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memInfo);
        long availableMemory = memInfo.availMem;
        long totalMemory = memInfo.totalMem;
        long usedMemory = totalMemory - availableMemory;
        return (int) ((float) usedMemory / totalMemory * 100f);
    }

    /**
     * Counts whole days since the stored scan time, or since first open when the -1 default shows
     * no scan is stored. toDays truncates, so 47 hours gives 1 and anything under 24 hours gives
     * 0, which bindViews shows as the first-scan message.
     */
    private int getSecurityScanDays() {
        KeyValueStore store = KeyValueStore.get("security");
        long currentTime = System.currentTimeMillis();
        long lastScanTime = store.getLong("security_scan", -1);
        long intervals;
        if (lastScanTime < 0) {
            long firstOpenTime = KeyValueStore.get("app").readLong("first_open_time");
            intervals = TimeUnit.MILLISECONDS.toDays(currentTime - firstOpenTime);
        } else {
            intervals = TimeUnit.MILLISECONDS.toDays(currentTime - lastScanTime);
        }
        return (int) intervals;
    }

    /**
     * Must run after setContentView, since it finds its views in the dialog layout. In each case,
     * a zero, low or invalid figure gives a plain fallback string; otherwise the figure is
     * formatted into the message and highlighted.
     */
    private void bindViews() {
        iconView = findViewById(R.id.dialog_exit_icon);
        messageView = findViewById(R.id.dialog_exit_message);
        cancelButton = findViewById(R.id.dialog_exit_cancel_button);
        actionButton = findViewById(R.id.dialog_exit_action_button);

        switch (type) {
            case TYPE_CLEAN:
                iconView.setImageResource(R.mipmap.ic_dialog_exit_clean);
                long size = KeyValueStore.get("clean").readLong("clean_cache_size");
                // A stored size of zero or less selects the message with no size in it.
                if (size <= 0) {
                    messageText = new SpannableStringBuilder(activity.getString(R.string.dialog_exit_clean_message_zero));
                } else {
                    String cache = FileUtil.formatFileSize(size);
                    messageText = highlightKeyword(activity.getString(R.string.dialog_exit_clean_message, cache), cache);
                }
                actionText = activity.getString(R.string.dialog_clean_action);
                break;
            case TYPE_BOOST:
                iconView.setImageResource(R.mipmap.ic_dialog_exit_boost);
                int percent = getMemoryUsagePercent();
                // Below 10% used, a message without the number is shown; at 67 the text "67%" is
                // inserted and highlighted.
                if (percent < 10) {
                    messageText = new SpannableStringBuilder(activity.getString(R.string.dialog_exit_boost_message_low));
                } else {
                    String memory = percent + "%";
                    messageText = highlightKeyword(activity.getString(R.string.dialog_exit_boost_message, memory), memory);
                }
                actionText = activity.getString(R.string.dialog_boost_action);
                break;
            case TYPE_SECURITY:
                iconView.setImageResource(R.mipmap.ic_dialog_exit_security);
                long days = getSecurityScanDays();

                if (days <= 0) {
                    messageText = new SpannableStringBuilder(activity.getString(R.string.dialog_exit_security_message_first));
                } else {
                    // The singular unit is used only when days is exactly 1; for 3 the highlighted
                    // text is 3, a space, then the plural unit.
                    String daysLast = days + " " + (days == 1 ? activity.getString(R.string.unit_day) : activity.getString(R.string.unit_days));
                    messageText = highlightKeyword(activity.getString(R.string.dialog_exit_security_message, daysLast), daysLast);
                }
                actionText = activity.getString(R.string.dialog_exit_security_action);
                break;
            case TYPE_BATTERY:
                iconView.setImageResource(R.mipmap.ic_dialog_exit_battery);
                int appCount = TargetTaskFetcher.countTargetTasks(activity);
                if (appCount <= 0) {
                    messageText = new SpannableStringBuilder(activity.getString(R.string.dialog_exit_battery_message_zero));
                } else {
                    String apps = String.valueOf(appCount);
                    messageText = highlightKeyword(activity.getString(R.string.dialog_exit_battery_message, apps), apps);
                }
                actionText = activity.getString(R.string.dialog_battery_action);
                break;
            case TYPE_CPU:
                iconView.setImageResource(R.mipmap.ic_dialog_exit_cpu);
                // The temperature is cut to a whole number before the check and the formatting, so
                // 41.8 becomes 41.0.
                float temper = (int) ToolKitManager.getInstance().getCpuTemperature();
                if (!Utils.isValidTemperature(temper)) {
                    messageText = new SpannableStringBuilder(activity.getString(R.string.dialog_exit_cpu_message_zero));
                } else {
                    String number = ToolKitManager.getInstance().formatTemperature(temper);
                    messageText = highlightKeyword(activity.getString(R.string.dialog_exit_cpu_message, number), number);
                }
                actionText = activity.getString(R.string.dialog_cpu_action);
                break;
            default:
                break;
        }

        cancelButton.setText(R.string.dialog_exit_exit_action);
        actionButton.setText(actionText);
        messageView.setText(messageText);

        // Declining logs persuade_click with status false and then finishes the host activity, so
        // the exit goes ahead.
        cancelButton.setOnClickListener(v -> {
            HashMap<String, String> properties = new HashMap<>();
            properties.put("from", "exit");
            properties.put("status", String.valueOf(false));
            StatisUtils.logEventWithParams(activity, "persuade_click", properties);
            if (activity != null) {
                activity.finish();
            }
        });

        // Accepting routes first, then logs persuade_click with status true; the host activity
        // stays open.
        actionButton.setOnClickListener(v -> {
            openTargetFeature();
            HashMap<String, String> properties = new HashMap<>();
            properties.put("from", "exit");
            properties.put("status", String.valueOf(true));
            StatisUtils.logEventWithParams(activity, "persuade_click", properties);
        });
    }

    /**
     * The layout must be set before bindViews looks up views; the show event is logged on each
     * creation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exit);

        bindViews();
        StatisUtils.logEvent(activity, "exit_persuade_show");
    }
}
