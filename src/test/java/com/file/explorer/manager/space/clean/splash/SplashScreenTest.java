/*
 * Tests how SplashScreen picks and leaves its start page. Launch state is seeded through the "app"
 * KeyValueStore keys start_page_visible and first_open_time; a first launch shows the privacy page
 * and waits for acceptance, later launches show the splash page with a progress bar until its
 * timeout, and a launch carrying an FCM message id goes home after five seconds. Time moves in 100
 * ms steps so animations and timers advance together, and analytics events are counted from the
 * StatisUtils log tag.
 */
package com.file.explorer.manager.space.clean.splash;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieTask;
import com.file.explorer.foundation.preference.KeyValueStore;
import com.file.explorer.manager.space.clean.R;
import com.file.explorer.manager.space.clean.home.DashBoard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Before
    public void setUp() {
        // Lottie tasks run inline, so animations load without background threads.
        LottieTask.EXECUTOR = Runnable::run;
        // Frames run only as the test moves the clock (else a running animation moves it).
        ShadowChoreographer.setPaused(true);
    }

    private static SplashScreen launch(Intent intent) {
        // Action and category make the launch look like one from the launcher.
        intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class, intent).setup();
        // Runs work the activity posted while starting, such as choosing its first page.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Passes time in frame-sized steps, so animations draw along the way. */
    private static void pass(long ms) {
        // The loop rounds up to whole steps: pass(4950) runs 50 steps and moves the clock 5000 ms.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static Intent nextStarted(SplashScreen splash) {
        return shadowOf(splash).getNextStartedActivity();
    }

    private static void show(SplashScreen splash, Fragment page) {
        // commitNow attaches the page at once, before any time passes.
        splash.getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, page, SplashFragment.class.getSimpleName()).commitNow();
    }

    private static long logged(String event) {
        // Counts log entries whose message equals the event name exactly.
        return ShadowLog.getLogsForTag("StatisUtils").stream().filter(l -> l.msg.equals(event)).count();
    }

    @Test
    public void firstLaunchShowsPrivacyAndAcceptGoesHome() {
        SplashScreen splash = launch(new Intent());
        assertTrue(splash.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PrivacyFragment);
        // The first launch records its first-open time.
        assertTrue(KeyValueStore.get("app").getLong("first_open_time") > 0);
        // One remote config request and one success are logged.
        assertEquals(1, logged("remote_config_request"));
        assertEquals(1, logged("remote_config_success"));
        // Nothing opens until the privacy page is accepted.
        assertNull(nextStarted(splash));

        splash.findViewById(R.id.privacy_accept).performClick();
        // Accepting stores start_page_visible as false, so later launches skip the privacy page.
        assertFalse(KeyValueStore.get("app").getBoolean("start_page_visible", true));
        Intent home = nextStarted(splash);
        assertEquals(DashBoard.class.getName(), home.getComponent().getClassName());
        // The home screen is told this is the first open.
        assertTrue(home.getBooleanExtra("first_open", false));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterLaunchShowsSplashUntilItsTimeout() {
        // start_page_visible false skips the privacy page, and a preset first-open time must be
        // kept as it is.
        KeyValueStore.get("app").put("start_page_visible", false);
        KeyValueStore.get("app").put("first_open_time", 1234L);
        SplashScreen splash = launch(new Intent());
        SplashFragment fragment = (SplashFragment) splash.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(1234L, KeyValueStore.get("app").getLong("first_open_time"));

        // After 6 s the bar is partway and home has not opened; by 12 s it has.
        pass(6000);
        int progress = fragment.progressBar.getProgress();
        assertTrue(progress > 0 && progress < 100);
        assertNull(nextStarted(splash));
        pass(6000);
        Intent home = nextStarted(splash);
        assertEquals(DashBoard.class.getName(), home.getComponent().getClassName());
        // The default here is true, so the extra must be present and false.
        assertFalse(home.getBooleanExtra("first_open", true));
    }

    @Test
    public void fcmLaunchGoesHomeAfterFiveSeconds() {
        KeyValueStore.get("app").put("start_page_visible", false);
        // The google.message_id extra marks a launch opened from an FCM message.
        SplashScreen splash = launch(new Intent().putExtra("google.message_id", "m1"));
        // Home opens between 4900 and 5000 ms.
        pass(4900);
        assertNull(nextStarted(splash));
        pass(100);
        assertEquals(DashBoard.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void pageFilledForALoadedAdGoesHomeOnce() {
        KeyValueStore.get("app").put("start_page_visible", false);
        SplashScreen splash = launch(new Intent());
        SplashFragment page = SplashFragment.newInstance(true, false);
        show(splash, page);
        pass(1000);
        // What the host does once the ad loads.
        page.finishProgress(false);
        // Home opens within a second of finishProgress.
        pass(1000);
        assertEquals(DashBoard.class.getName(), nextStarted(splash).getComponent().getClassName());
        // The page's own timeout starts nothing more afterwards.
        pass(12000);
        assertNull(nextStarted(splash));
    }

    @Test
    public void splashLeftBeforeItsEndOpensNothing() {
        KeyValueStore.get("app").put("start_page_visible", false);
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
        SplashScreen splash = controller.get();
        show(splash, SplashFragment.newInstance(true, false));
        pass(1000);
        // The host is torn down a second in, before the splash timeout.
        controller.pause().stop().destroy();
        pass(12000);
        // No home screen opens once the activity is gone.
        assertNull(nextStarted(splash));
    }
}
