/*
 * Drives NotificationRemindManager through its public entry point and through system broadcasts,
 * then inflates the posted notification's RemoteViews into a real view so its buttons can be
 * clicked and its texts and icons read. A click on a reminder action starts two activities, which
 * click reads back in order: the NotificationCleanActivity intent into notice, then the splash
 * intent that carries the deep link. The tests check the channel and layout, the icon, text and
 * link chosen for each type, the reminders posted on charger, removal and unlock events, the
 * interval that gates unlock checks, a manufacturer-specific simple layout, and cancellation by
 * id.
 */
package com.file.explorer.manager.space.clean.notification.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.amber.lib.ticker.TimeTickerManager;
import com.file.explorer.foundation.constants.Features;
import com.file.explorer.foundation.preference.KeyValueStore;
import com.file.explorer.manager.space.clean.R;
import com.file.explorer.manager.space.clean.notification.NotifySplashActivity;
import com.file.explorer.manager.space.clean.notification.NotifyUninstallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationRemindManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Looks up the notification posted under the manager's fixed id; it is null once cancelled,
     * which is how the tests assert removal.
     */
    private Notification reminder() {
        return shadowOf(manager).getNotification(NotificationRemindManager.notifyId);
    }

    private View show(int type) {
        NotificationRemindManager.getInstance().showNotifyOrActivity(app, type);
        return shown();
    }

    private View shown() {
        // Applying contentView to a FrameLayout parent builds the same views the shade would show,
        // so findViewById works and performClick triggers the pending intents attached to them.
        return reminder().contentView.apply(app, new FrameLayout(app));
    }

    private void broadcast(Intent intent) {
        // Delivery is queued on the main looper, so idling it runs the receivers before the caller
        // asserts.
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Set as a side effect of click, so it is only meaningful after a click on the same test path.
     */
    private Intent notice;

    /** Clicks id and returns the splash intent; the NotificationCleanActivity one goes to notice. */
    private Intent click(View view, int id) {
        view.findViewById(id).performClick();
        // getNextStartedActivity pops a queue, so the order of these two calls decides which
        // intent lands where.
        notice = shadowOf(app).getNextStartedActivity();
        return shadowOf(app).getNextStartedActivity();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int image(View view) {
        // Compares icons by the resource id the drawable was loaded from, so rows can hold
        // R.mipmap ids.
        return shadowOf(((ImageView) view.findViewById(R.id.reminder_image)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void reminderOpensFeatureThroughSplashAndIsCancelled() {
        // Type 2 is the clean reminder, matching the CLEAN row of the table in
        // typePicksIconTextAndLink.
        View view = show(2);
        assertEquals(NotificationRemindManager.channelId, reminder().getChannelId());
        assertEquals(R.layout.notify_reminder_reminder, reminder().contentView.getLayoutId());
        Intent splash = click(view, R.id.tv_notify_right_action);
        assertEquals(NotifySplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals(NotificationCleanActivity.class.getName(), notice.getComponent().getClassName());
        // The clean activity learns which notification to cancel from this extra.
        assertEquals(NotificationRemindManager.notifyId, notice.getIntExtra("notifyID", 0));

        // Creating the splash screen with the clicked intent makes it forward to the feature
        // screen, whose intent is read next.
        Robolectric.buildActivity(NotifySplashActivity.class, splash).create();
        Intent feature = shadowOf(app).getNextStartedActivity();
        assertEquals("com.file.explorer.clean.CleanGodActivity", feature.getComponent().getClassName());
        assertEquals("CLEAN", feature.getStringExtra("function"));
        // Creating the clean activity with its intent cancels the reminder it names, so the lookup
        // returns null afterwards.
        Robolectric.buildActivity(NotificationCleanActivity.class, notice).create();
        assertNull(reminder());
    }

    @Test
    public void typePicksIconTextAndLink() {
        // A first-open time of 0 puts the first launch far in the past, so type 7 later shows the
        // risk-count text rather than the first-day prompt.
        KeyValueStore.get("app").put("first_open_time", 0L);
        // Each row holds type, icon, tip text (0 when not checked), action label, link path,
        // function, _id and from.
        Object[][] rows = {
                {1, R.mipmap.ic_notify_boost, R.string.notify_boost_tip, R.string.app_notify_boost, "/toolkit_master", "BOOST", "1", "notice"},
                {2, R.mipmap.ic_notify_clean, R.string.notify_clean_tip, R.string.notify_action_clean_now, "/clean", "CLEAN", "0", "notice"},
                {3, R.mipmap.ic_notify_cpu, 0, R.string.notify_action_optimize, "/toolkit_master", "CPUCOOL", "4", "notice"},
                {4, R.mipmap.ic_battery_notify, 0, R.string.notify_action_optimize, "/toolkit_master", "BATTERY", "3", "notice"},
                {5, R.mipmap.ic_notify_clean, R.string.notify_uninstall_tip, R.string.notify_action_clean_now, "/clean", "CLEAN", "0", "uninstall"},
                {6, R.mipmap.ic_battery_notify, R.string.boost_charging_tip, R.string.notify_action_optimize, "/toolkit_master", "BATTERY", "3", "charge"},
                {7, R.mipmap.ic_security_notify, 0, R.string.app_card_action_scan, "/security", "SECURITY", "2", "notice"},
        };
        for (Object[] row : rows) {
            // Robolectric's FLAG_UPDATE_CURRENT swaps only the first intent's extras (Android swaps the set).
            ShadowPendingIntent.reset();
            View view = show((int) row[0]);
            assertEquals(row[1], image(view));
            // Types 3, 4 and 7 have no fixed tip to compare, so their tip is skipped here.
            if ((int) row[2] != 0) assertEquals(app.getString((int) row[2]), text(view, R.id.tv_reminder_tip));
            assertEquals(app.getString((int) row[3]), text(view, R.id.tv_notify_right_action));
            // The splash intent's data is the deep link the reminder opens.
            Uri link = click(view, R.id.tv_notify_right_action).getData();
            assertEquals(row[4], link.getPath());
            assertEquals(row[5], link.getQueryParameter("function"));
            assertEquals(row[6], link.getQueryParameter("_id"));
            assertEquals(row[7], link.getQueryParameter("from"));
            assertEquals("outapp", link.getQueryParameter("to_result_type"));
        }
        // Security: two risks after the first day, the plain prompt within it.
        assertEquals(app.getString(R.string.app_phone_security_desc, "2"), text(show(7), R.id.tv_reminder_tip));
        // Setting first open to now places the app within its first day.
        KeyValueStore.get("app").put("first_open_time", System.currentTimeMillis());
        assertEquals(app.getString(R.string.app_phone_security_desc_try), text(show(7), R.id.tv_reminder_tip));
    }

    @Test
    public void chargerAndPackageRemovalStartTheirReminders() throws Exception {
        // Plugging in a charger posts the charge reminder, the same link as type 6 in the table.
        broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        Uri link = click(shown(), R.id.tv_notify_right_action).getData();
        assertEquals("/toolkit_master", link.getPath());
        assertEquals("BATTERY", link.getQueryParameter("function"));
        assertEquals("charge", link.getQueryParameter("from"));

        // Robolectric's manifest receivers match actions only, so the removal goes where the system's
        // resolution of the manifest sends it.
        Intent removed = new Intent(Intent.ACTION_PACKAGE_FULLY_REMOVED, Uri.parse("package:com.example.gone"));
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(removed, 0);
        // Exactly one manifest receiver must handle full package removal.
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, removed);
        // Removal opens the NotifyUninstallActivity card rather than a notification, carrying the
        // package name taken from the data URI's scheme-specific part.
        Intent card = shadowOf(app).getNextStartedActivity();
        assertEquals(NotifyUninstallActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("com.example.gone", card.getStringExtra("pkgName"));
    }

    @Test
    public void unlockShowsTheFirstReadyReminderOncePerCheck() {
        Intent unlock = new Intent(Intent.ACTION_USER_PRESENT);
        broadcast(unlock);
        // The first unlock shows the boost reminder.
        assertEquals(R.mipmap.ic_notify_boost, image(shown()));
        // Clearing the shade lets the next assertion tell whether a second unlock posted anything.
        manager.cancelAll();
        broadcast(unlock);
        // A second unlock inside the check interval posts nothing.
        assertNull(reminder());
        // Backdating the last check by one full tick interval lets the next unlock run a check;
        // boost has been shown, so the clean reminder comes next.
        KeyValueStore.get("app").put(Features.Keys.LAST_NOTIFY_CHECK_TIME,
                System.currentTimeMillis() - TimeTickerManager.TICK_INTERVAL_MS);
        broadcast(unlock);
        assertEquals(R.mipmap.ic_notify_clean, image(shown()));
    }

    @Test
    public void compatMakerGetsSimpleLayoutWithLauncherIconAndNoCloseAction() {
        // This manufacturer gets the simple layout with the launcher icon.
        ShadowBuild.setManufacturer("Xiaomi");
        View view = show(3);
        assertEquals(R.layout.notify_remind_window_simple, reminder().contentView.getLayoutId());
        assertEquals(R.mipmap.ic_launcher_round, image(view));
        // On the simple layout, clicking the left action view leaves the notification posted.
        view.findViewById(R.id.tv_notify_leftactioin).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(reminder());
    }

    @Test
    public void closeAndSettingButtons() {
        View view = show(6);
        // The setting button links to /notify_switch with notify_setting=charging, while the
        // clean-activity intent from the same click is marked from=setting.
        Uri setting = click(view, R.id.charging_improver_setting).getData();
        assertEquals("/notify_switch", setting.getPath());
        assertEquals("charging", setting.getQueryParameter("notify_setting"));
        assertEquals("setting", notice.getStringExtra("from"));

        // On the standard layout the left action cancels the reminder.
        view.findViewById(R.id.tv_notify_leftactioin).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(reminder());
    }

    @Test
    public void receiverCancelsOnlyTheGivenId() {
        show(1);
        // Reposting the same notification under id 5 puts two entries in the shade, so the
        // receiver's choice can be seen.
        manager.notify(5, reminder());
        new NotificationCleanReceiver().onReceive(app, new Intent().putExtra("notifyID", 5));
        assertNull(shadowOf(manager).getNotification(5));
        assertNotNull(reminder());
    }
}
