/*
 * Checks the notification cards NotifyToolkitActivity and NotifyUninstallActivity. Each static
 * launch starts its card, and open builds the card from that started intent. A button either just
 * finishes the card or finishes it and starts NotifySplashActivity with a link. The splash then
 * routes that link to a feature, or to nothing for the settings link, and finishes during create.
 */
package com.file.explorer.manager.space.clean.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.file.explorer.manager.space.clean.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotifyActivitiesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private <T extends Activity> T open(Class<T> type) {
        // This takes the app's next started activity, so the card's launch must come right before.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Clicks id, checks the card closed, and returns the link NotifySplashActivity got. */
    private Uri click(Activity card, int id) {
        // A button that leads on must both finish the card and start the splash, carrying the link
        // as data.
        card.findViewById(id).performClick();
        assertTrue(card.isFinishing());
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(NotifySplashActivity.class.getName(), splash.getComponent().getClassName());
        return splash.getData();
    }

    /** Routes link through NotifySplashActivity and returns what it started, or null. */
    private Intent enter(Uri link) {
        Intent intent = new Intent(app, NotifySplashActivity.class).setData(link);
        // The splash is only created, because it finishes and starts its target within create.
        Activity splash = Robolectric.buildActivity(NotifySplashActivity.class, intent).create().get();
        assertTrue(splash.isFinishing());
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void toolkitCardOpensFeatureClosesOrGoesToSettings() {
        // With argument 2 the card shows the clean reminder's icon, tip and action text.
        NotifyToolkitActivity.launch(app, 2);
        NotifyToolkitActivity card = open(NotifyToolkitActivity.class);
        assertEquals(R.mipmap.ic_notify_clean, shadowOf(((ImageView) card.findViewById(R.id.reminder_image)).getDrawable()).getCreatedFromResId());
        assertEquals(app.getString(R.string.notify_clean_tip), ((TextView) card.findViewById(R.id.tv_reminder_tip)).getText().toString());
        assertEquals(app.getString(R.string.notify_action_clean_now), ((TextView) card.findViewById(R.id.tv_notify_right_action)).getText().toString());

        Uri link = click(card, R.id.tv_notify_right_action);
        // The link from a toolkit card marks its source as "notice".
        assertEquals("notice", link.getQueryParameter("from"));
        Intent feature = enter(link);
        assertEquals("com.file.explorer.clean.CleanGodActivity", feature.getComponent().getClassName());
        // The clean feature receives "CLEAN" as its function extra.
        assertEquals("CLEAN", feature.getStringExtra("function"));

        NotifyToolkitActivity.launch(app, 1);
        card = open(NotifyToolkitActivity.class);
        // The left action closes the card and starts nothing.
        card.findViewById(R.id.tv_notify_leftactioin).performClick();
        assertTrue(card.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        NotifyToolkitActivity.launch(app, 2);
        link = click(open(NotifyToolkitActivity.class), R.id.charging_improver_setting);
        // The settings link goes to "/notify_switch" with notify_setting "reminder", and the
        // splash starts nothing for it.
        assertEquals("/notify_switch", link.getPath());
        assertEquals("reminder", link.getQueryParameter("notify_setting"));
        assertNull(enter(link));
    }

    @Test
    public void uninstallCardCleansGoesToSettingsOrExits() {
        NotifyUninstallActivity.launch(app, "com.example.gone");
        Activity card = open(NotifyUninstallActivity.class);
        assertEquals(app.getString(R.string.notify_uninstall_tip), ((TextView) card.findViewById(R.id.tv_reminder_tip)).getText().toString());
        // The clean button's link carries "from" = "uninstall", which reaches CleanGodActivity as
        // a string extra.
        Uri link = click(card, R.id.cleanBtn);
        assertEquals("uninstall", link.getQueryParameter("from"));
        Intent feature = enter(link);
        assertEquals("com.file.explorer.clean.CleanGodActivity", feature.getComponent().getClassName());
        assertEquals("uninstall", feature.getStringExtra("from"));

        NotifyUninstallActivity.launch(app, "com.example.gone");
        link = click(open(NotifyUninstallActivity.class), R.id.btnSetting);
        assertEquals("/notify_switch", link.getPath());
        // The uninstall card's settings link uses the same "/notify_switch" path and also starts
        // nothing.
        assertNull(enter(link));

        NotifyUninstallActivity.launch(app, "com.example.gone");
        card = open(NotifyUninstallActivity.class);
        // Exit closes the card only, with no activity started.
        card.findViewById(R.id.exitBtn).performClick();
        assertTrue(card.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
