/*
 * Builds and posts the app's reminder notification for one tool type, or on older systems shows
 * the reminder window directly. showNotifyOrActivity picks the path by API level. showReminder
 * clears the app's notifications, chooses a simple or full layout by device, and lets
 * fillRemindViews set the icon, texts and button PendingIntents, with fillReminderText supplying
 * the tip when none is preset. Button taps start NotifySplashActivity with a router URI and
 * NotificationCleanActivity on top of it, and the close button broadcasts to
 * NotificationCleanReceiver. postNotification registers the channel and posts under one fixed id,
 * so each reminder replaces the last.
 */
package com.file.explorer.manager.space.clean.notification.reminder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.arch.router.service.Router;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.file.explorer.foundation.utils.DeviceUtil;
import com.file.explorer.foundation.utils.Utils;
import com.file.explorer.manager.space.clean.R;
import com.file.explorer.manager.space.clean.home.ToolKitManager;
import com.file.explorer.manager.space.clean.notification.NotifySplashActivity;
import com.file.explorer.manager.space.clean.notification.NotifyToolkitActivity;
import com.file.explorer.manager.space.clean.task.TargetTaskFetcher;

import com.file.explorer.foundation.preference.KeyValueStore;

public class NotificationRemindManager {
    public static final String channelId = "11000";
    /**
     * Every reminder is posted under this id. The id is also passed as the notifyID extra to
     * NotificationCleanActivity and NotificationCleanReceiver.
     */
    public static final int notifyId = 101;
    /**
     * Request code of the full-screen PendingIntent. It differs from the 0, 1 and 2 used for the
     * button intents, so none of them match one another.
     */
    public final static int requestCode = 10000;
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    public static volatile NotificationRemindManager instance;
    public final static String channelName = "noti_push_channel";

    /**
     * Returns the intents for the settings view: the notification switch page for the given
     * setting, then NotificationCleanActivity with the given from value. param "charging" selects
     * the charging settings title and any other value the notification settings title. param must
     * be non-null.
     */
    private Intent[] buildSettingIntents(Context context, String from, String param) {
        Intent switchIntent = new Intent(context, NotifySplashActivity.class);
        String title = param.equals("charging") ? context.getString(R.string.app_settings_charge) :
                context.getString(R.string.app_settings_notification);
        Uri link = Router.link("/notify_switch").addQuery("notify_setting", param).addQuery("from", "notice").addQuery("title", title).toUri();
        switchIntent.setData(link);
        switchIntent.setSourceBounds(new Rect());
        switchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent noticeIntent = new Intent(context, NotificationCleanActivity.class);
        noticeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        noticeIntent.putExtra("from", from);
        noticeIntent.putExtra("notifyID", notifyId);
        return new Intent[]{switchIntent, noticeIntent};
    }

    /**
     * Returns the right-button intents. The URI's from value keeps notifyType only for "charge"
     * and "uninstall" and is "notice" otherwise, while NotificationCleanActivity always gets the
     * raw notifyType. Example: (ctx, "/toolkit_master", "CPUCOOL", "cpu", 4) links with
     * from=notice, _id 4 and function=CPUCOOL, and passes from=cpu.
     */
    private Intent[] buildCleanIntents(Context context, String linkPath, String param,String notifyType,int enumType) {
        Intent pushIntent = new Intent(context,NotifySplashActivity.class);
        String from = notifyType;
        if (!TextUtils.equals(notifyType,"charge") && !TextUtils.equals(notifyType,"uninstall")){
            from = "notice";
        }
        Uri clickUri = Router.link(linkPath).addQuery("from", from).addQuery("to_result_type", "outapp").with("_id",enumType).addQuery("function", param).toUri();
        pushIntent.setData(clickUri);
        pushIntent.setSourceBounds(new Rect());
        pushIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent noticeIntent = new Intent(context, NotificationCleanActivity.class);
        noticeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        noticeIntent.putExtra("from", notifyType);
        noticeIntent.putExtra("notifyID", notifyId);
        return new Intent[]{pushIntent, noticeIntent};
    }

    /**
     * The unsynchronised check skips the lock once the instance exists. The second check inside
     * the lock stops two threads that both saw null from each building one.
     */
    public static NotificationRemindManager getInstance() {
        if (instance == null) {
            synchronized (NotificationRemindManager.class) {
                if (instance == null) {
                    instance = new NotificationRemindManager();
                }
            }
        }

        return instance;
    }

    /**
     * Sets the tip on tv_reminder_tip only when a message was chosen. Types without a case here,
     * such as 2 and 6, leave the text alone. When an action value exists, the message is used as a
     * format string with it; otherwise it is used as is.
     */
    private void fillReminderText(Context context, int type, RemoteViews remoteViews) {
        String msg = null;
        String action = null;
        // type: 1 boost, 3 cpu, 4 battery, 5 uninstall, 7 security
        switch (type) {
            case 5:
                msg = context.getString(R.string.notify_uninstall_tip);
                break;
            case 3:
                ToolKitManager toolKitManager = ToolKitManager.getInstance();
                float temp = toolKitManager.getCpuTemperature();
                if (!Utils.isValidTemperature(temp)) {
                    msg = context.getString(R.string.app_phone_cpu_temp_out_of_range);
                } else {
                    action = toolKitManager.formatTemperature(temp);
                    msg = context.getString(R.string.notify_cpu_tip);
                }
                break;
            case 4:
                int runProcessNum = TargetTaskFetcher.fetchTasks(context).size();
                if (runProcessNum <= 0) {
                    msg = context.getString(R.string.app_phone_battery_desc_used);
                } else {
                    // The trailing space is part of the inserted value; e.g. 3 tasks give "3 ".
                    action = runProcessNum + " ";
                    msg = context.getString(R.string.notify_battery_tip);
                }
                break;
            case 7:
                long firstOpenTime = KeyValueStore.get("app").getLong("first_open_time");
                long currentTime = System.currentTimeMillis();
                long interval = currentTime - firstOpenTime;
                // One day is 86,400,000 ms. Within a day of first_open_time the try text is shown,
                // and after that the security text is formatted with 2.
                if (interval < 24 * 60 * 60 * 1000) {
                    msg = context.getString(R.string.app_phone_security_desc_try);
                } else {
                    action = String.valueOf(2);
                    msg = context.getString(R.string.app_phone_security_desc);
                }
                break;
            case 1:
                msg = context.getString(R.string.notify_boost_tip);
                break;
        }
        // Past this return msg is non-empty, so the second branch below runs exactly when action
        // is empty.
        if(TextUtils.isEmpty(msg)){
            return;
        }
        if (!TextUtils.isEmpty(msg)&&!TextUtils.isEmpty(action)){
            String formatTip = String.format(msg,action);
            remoteViews.setTextViewText(R.id.tv_reminder_tip, formatTip);
        }else if(!TextUtils.isEmpty(msg)){
            remoteViews.setTextViewText(R.id.tv_reminder_tip, msg);
        }
    }

    /**
     * imageId starts as the battery icon, which types 4 and 6 keep. Any unknown type falls into
     * default and gets the boost button, intents and icon. A preset msg (types 2 and 6) is written
     * directly; other types go through fillReminderText.
     */
    private void fillRemindViews(Context context, int type, RemoteViews remoteViews, boolean showAppIcon) {
        String closeText = context.getString(R.string.notify_action_close);
        int imageId = R.mipmap.ic_battery_notify;
        String msg = "";
        String btnText;
        Intent[] rightActionIntents;
        // type: 1 boost, 2 clean, 3 cpu, 4 battery, 5 uninstall, 6 charging, 7 security
        switch (type) {
            case 1:
                btnText = context.getString(R.string.app_notify_boost);
                rightActionIntents = buildCleanIntents(context, "/toolkit_master", "BOOST","boost",1);
                imageId = R.mipmap.ic_notify_boost;
                break;
            case 4:
                rightActionIntents = buildCleanIntents(context, "/toolkit_master", "BATTERY","saver",3);
                btnText = context.getString(R.string.notify_action_optimize);
                break;
            case 3:
                imageId = R.mipmap.ic_notify_cpu;
                rightActionIntents = buildCleanIntents(context, "/toolkit_master", "CPUCOOL","cpu",4);
                btnText = context.getString(R.string.notify_action_optimize);
                break;
            case 5:
                rightActionIntents = buildCleanIntents(context, "/clean", "CLEAN","uninstall",0);
                btnText = context.getString(R.string.notify_action_clean_now);
                imageId = R.mipmap.ic_notify_clean;
                break;
            case 6:
                msg = context.getString(R.string.boost_charging_tip);
                rightActionIntents = buildCleanIntents(context, "/toolkit_master", "BATTERY","charge",3);
                btnText = context.getString(R.string.notify_action_optimize);
                break;
            case 2:
                rightActionIntents = buildCleanIntents(context, "/clean", "CLEAN","clean",0);
                msg = context.getString(R.string.notify_clean_tip);
                btnText = context.getString(R.string.notify_action_clean_now);
                imageId = R.mipmap.ic_notify_clean;
                break;
            case 7:
                imageId = R.mipmap.ic_security_notify;
                rightActionIntents = buildCleanIntents(context, "/security", "SECURITY","security",2);
                btnText = context.getString(R.string.app_card_action_scan);
                break;
            default:
                btnText = context.getString(R.string.app_notify_boost);
                rightActionIntents = buildCleanIntents(context, "/toolkit_master", "BOOST","boost",1);
                imageId = R.mipmap.ic_notify_boost;
        }
        if (!TextUtils.isEmpty(msg)) {
            remoteViews.setTextViewText(R.id.tv_reminder_tip, msg);
        } else {
            fillReminderText(context, type, remoteViews);
        }
        if (!TextUtils.isEmpty(btnText)) {
            remoteViews.setTextViewText(R.id.tv_notify_right_action, btnText);
        }
        remoteViews.setTextViewText(R.id.tv_notify_leftactioin, closeText);
        // On compat devices the app icon replaces the type icon, and the close button gets no
        // broadcast below.
        if (showAppIcon) imageId = R.mipmap.ic_launcher_round;
        if (imageId != 0) remoteViews.setImageViewResource(R.id.reminder_image, imageId);
        // getActivities starts its array as a stack, so NotificationCleanActivity ends up above
        // NotifySplashActivity. Request codes 0, 2 and 1 keep the right, settings and close
        // PendingIntents apart, and FLAG_UPDATE_CURRENT refreshes the extras of an existing match.
        remoteViews.setOnClickPendingIntent(R.id.tv_notify_right_action, PendingIntent.getActivities(context, 0, rightActionIntents, PendingIntent.FLAG_UPDATE_CURRENT));
        // Type 6 opens the "charging" setting, and every other type the "reminder" setting.
        String param = type == 6 ? "charging" : "reminder";
        remoteViews.setOnClickPendingIntent(R.id.charging_improver_setting, PendingIntent.getActivities(context, 2, buildSettingIntents(context, "setting", param), PendingIntent.FLAG_UPDATE_CURRENT));
        if (!showAppIcon) {
            Intent notifyIntent = new Intent(context, NotificationCleanReceiver.class);
            notifyIntent.putExtra("notifyID", notifyId);
            // FLAG_CANCEL_CURRENT drops any earlier close PendingIntent with request code 1 before
            // creating this one.
            remoteViews.setOnClickPendingIntent(R.id.tv_notify_leftactioin, PendingIntent
                    .getBroadcast(context, 1, notifyIntent, PendingIntent.FLAG_CANCEL_CURRENT));
        }
    }

    private void postNotification(Context context, NotificationManagerCompat notificationManager,
                                  RemoteViews remoteViews, PendingIntent pendingIntent) {
        // Channels exist only from API 26. Re-creating an existing channel with the same values
        // performs no operation, so this runs on every post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("Remind Notify");
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
        // The full-screen intent opens NotifyToolkitActivity. With highPriority true, the system
        // may instead show the notification as a heads-up while the device is in use.
        Notification notification = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCustomContentView(remoteViews)
                .setFullScreenIntent(pendingIntent, true)
                .build();
        if (notificationManager != null) {
            notificationManager.notify(notifyId, notification);
        }
    }

    /**
     * Order of steps: cancel the app's notifications, build the full-screen intent, inflate the
     * layout, fill it, post.
     */
    public void showReminder(Context context, int type) {
        Intent reminderIntent = new Intent(context, NotifyToolkitActivity.class);
        reminderIntent.putExtra("type", type);
        reminderIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // cancelAll removes every notification this app has posted, not only reminders.
        notificationManager.cancelAll();
        PendingIntent pendingIntent = PendingIntent.getActivities(context, requestCode, new Intent[]{reminderIntent},
                PendingIntent.FLAG_UPDATE_CURRENT);
        boolean isCompat = DeviceUtil.isCompatDevice(context);
        RemoteViews remoteViews = null;
        // Compat devices get the simple layout and, through fillRemindViews, the app icon and no
        // close broadcast.
        if (isCompat) {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.notify_remind_window_simple);
        } else {
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.notify_reminder_reminder);
        }
        // Clears any click PendingIntent on the root layout, so taps on the layout itself launch
        // nothing of their own.
        remoteViews.setOnClickPendingIntent(R.id.remind_notification_layout, null);
        fillRemindViews(context, type, remoteViews, isCompat);
        postNotification(context, notificationManager, remoteViews, pendingIntent);
    }

    public void showNotifyOrActivity(Context context, int type) {
        // From API 28 the reminder goes out as a notification whose full-screen intent opens
        // NotifyToolkitActivity. Before that, the window is started directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getInstance().showReminder(context, type);
        } else {
            NotifyToolkitActivity.launch(context, type);
        }
    }
}
