/*
 * Drives ToolkitMasterActivity through its router link for BOOST, BATTERY and CPUCOOL on a paused
 * main looper, passing time in steps of 100 ms. Each run shows a scanning fragment for about 3 s.
 * It then shows either a card fragment or a confirm list of apps, and a card then runs until a
 * result fragment replaces the content. Only then is the function's last-use key in the "app"
 * store stamped. Every screen launched is recorded so tearDown can let the cards finish and then
 * destroy each one.
 */
package com.file.explorer.manager.space.clean.card.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import androidx.arch.router.service.PathLinker;
import androidx.arch.router.service.Router;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieTask;
import com.file.explorer.event.bus.EventBus;
import com.file.explorer.foundation.preference.KeyValueStore;
import com.file.explorer.manager.space.clean.R;
import com.file.explorer.manager.space.clean.card.BatterySaverFragment;
import com.file.explorer.manager.space.clean.card.CpuCoolerFragment;
import com.file.explorer.manager.space.clean.card.PhoneBoostFragment;
import com.file.explorer.manager.space.clean.card.ToolKitResultFragment;
import com.file.explorer.manager.space.clean.card.ToolkitConfimFragment;
import com.file.explorer.manager.space.clean.card.ToolkitScanningFragment;
import com.file.explorer.manager.space.clean.card.base.BaseCardFragment;
import com.file.explorer.manager.space.clean.realfunction.CleanAccessbilityService;
import com.file.explorer.manager.space.clean.realfunction.CleanerManager;
import com.file.explorer.manager.space.clean.realfunction.event.RealFunctionFinishEvent;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToolkitMasterActivityTest {

    /**
     * Indexed by runsToResult's key argument: 0 boost, 1 battery, 2 cpu.
     */
    private static final String[] KEYS = {"last_boost_time", "last_battery_time", "last_cpu_time"};
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * Keeps counting across install calls within a test, so package names never repeat. For
     * example, install(2) and then install(3) give test.app0 to test.app4.
     */
    private int installed;

    @Before
    public void setUp() {
        // Lottie work runs inline on the calling thread rather than on a background executor.
        LottieTask.EXECUTOR = Runnable::run;
        // Frames run only as the tests pass time, so the looping animations do not move the clock.
        ShadowChoreographer.setPaused(true);
        // Work scheduled on the io scheduler runs on the calling thread, so it completes as the
        // looper is idled; tearDown resets this.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void tearDown() {
        // Lets running cards finish before their screens close.
        idle(12_000);
        // Tests that close a screen themselves remove it from this list first, so no controller is
        // destroyed twice.
        for (ActivityController<?> controller : controllers) {
            controller.pause().stop().destroy();
        }
        RxJavaPlugins.reset();
    }

    /** Installs launchable user apps. */
    private void install(int count) {
        for (int i = 0; i < count; i++, installed++) {
            String pkg = "test.app" + installed;
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            // A MAIN/LAUNCHER intent filter on a registered activity is what makes each package a
            // launchable app.
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        }
    }

    private ToolkitMasterActivity launch(String function, String toResultType) {
        // The intent is built by the router from "/toolkit_master" and its extras.
        // "to_result_type" is either "inapp" or "outapp", and that choice, with the accessibility
        // setting, decides whether a confirm list appears.
        Intent intent = ((PathLinker.AppLink) Router.link("/toolkit_master").with("function", function)
                .with("from", "test").with("to_result_type", toResultType)).toIntent(app);
        ActivityController<ToolkitMasterActivity> controller =
                Robolectric.buildActivity(ToolkitMasterActivity.class, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** Passes time in short steps, as frames need. */
    private static void idle(long ms) {
        // The do-while always makes at least one step, so idle(0) still runs tasks that are due
        // now. idle(250) steps 100, 100, then 50 ms.
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(ms, 100)));
            ms -= 100;
        } while (ms > 0);
    }

    private static Fragment content(ToolkitMasterActivity activity) {
        // Idling first lets pending fragment transactions commit, so the lookup sees the current
        // fragment.
        idle(0);
        return activity.getSupportFragmentManager().findFragmentById(R.id.toolkit_container);
    }

    /** 3 s, and one step more: with other screens drawing, the scan's result waits for their next frame. */
    private static Fragment afterScan(ToolkitMasterActivity activity) {
        idle(3100);
        return content(activity);
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.requireView().findViewById(id)).getText().toString();
    }

    /** Scanning for 3 s, the card for 3 s, then the result; only the function's last use is stamped. */
    private void runsToResult(String function, Class<?> card, int key, int done) {
        install(2);
        long start = System.currentTimeMillis();
        ToolkitMasterActivity activity = launch(function, "inapp");
        // Right after launch the scan is showing.
        assertTrue(content(activity) instanceof ToolkitScanningFragment);
        // The presenter counts the 3 s on the wall clock from the load start, before this point.
        long loaded = System.currentTimeMillis() - start;
        // This stops 10 ms before 3 s after start, so the scan must still be showing.
        idle(2990 - loaded);
        assertTrue(content(activity) instanceof ToolkitScanningFragment);
        // This passes the 3 s mark, after which the card must have replaced the scan.
        idle(10 + loaded);
        BaseCardFragment cardFragment = (BaseCardFragment) content(activity);
        assertEquals(card, cardFragment.getClass());
        // With two apps installed the card counts 2 and uses a 1500 ms delay; countIsCappedAt30
        // shows other values for a larger count.
        assertEquals(2, cardFragment.appCount);
        assertEquals(1500, cardFragment.resultDelay);
        // 2.9 s into the card nothing is stamped yet, so the stamp waits for the card to end.
        idle(2900);
        assertEquals(0, KeyValueStore.get("app").readLong(KEYS[key]));
        idle(3000);
        // The result is looked up in android.R.id.content rather than in the toolkit container.
        Fragment result = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(result instanceof ToolKitResultFragment);
        assertEquals(app.getString(done), text(result, R.id.tv_result_done));
        assertEquals("2 apps stopped", text(result, R.id.tv_result_count));
        // Only the running function's key is set; the other two stay at 0.
        for (int i = 0; i < KEYS.length; i++) {
            assertEquals(KEYS[i], i == key, KeyValueStore.get("app").readLong(KEYS[i]) > 0);
        }
    }

    @Test
    public void boostRunsToItsResult() {
        runsToResult("BOOST", PhoneBoostFragment.class, 0, R.string.toolkit_result_boost);
    }

    @Test
    public void batteryRunsToItsResult() {
        runsToResult("BATTERY", BatterySaverFragment.class, 1, R.string.toolkit_result_battery);
    }

    @Test
    public void cpuRunsToItsResult() {
        runsToResult("CPUCOOL", CpuCoolerFragment.class, 2, R.string.toolkit_result_cpu);
    }

    @Test
    public void leavingACardStopsItsTimer() {
        install(2);
        for (String function : new String[]{"BOOST", "BATTERY", "CPUCOOL"}) {
            assertTrue(afterScan(launch(function, "inapp")) instanceof BaseCardFragment);
            // The screen is closed as soon as its card shows and is dropped from the list that
            // tearDown destroys.
            controllers.remove(controllers.size() - 1).pause().stop().destroy();
        }
        // 6 s covers a full card run, so a stamp here would mean a timer outlived its destroyed
        // screen.
        idle(6000);
        for (String key : KEYS) {
            assertEquals(key, 0, KeyValueStore.get("app").readLong(key));
        }
    }

    @Test
    public void confirmListNeedsAppsAndRealFunctionOrOutapp() {
        // With no apps installed, even "outapp" goes straight to the card, so the confirm list
        // needs apps.
        assertTrue(afterScan(launch("CPUCOOL", "outapp")) instanceof CpuCoolerFragment);
        install(2);
        // With apps but "inapp" and no accessibility service, the card follows directly.
        assertTrue(afterScan(launch("BOOST", "inapp")) instanceof PhoneBoostFragment);
        assertTrue(afterScan(launch("BOOST", "outapp")) instanceof ToolkitConfimFragment);
        // Enabling CleanAccessbilityService in secure settings turns on the real function, so
        // "inapp" also shows the confirm list.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, CleanAccessbilityService.class).flattenToString());
        assertTrue(afterScan(launch("BATTERY", "inapp")) instanceof ToolkitConfimFragment);
    }

    @Test
    public void uncheckedRowIsLeftOutOfTheCard() {
        install(3);
        ToolkitMasterActivity activity = launch("BOOST", "outapp");
        ToolkitConfimFragment confirm = (ToolkitConfimFragment) afterScan(activity);
        RecyclerView list = confirm.requireView().findViewById(R.id.rv_apps);
        // This is the second of three rows. The box is marked pressed before the click, then
        // clicked to uncheck it.
        TextView box = list.getChildAt(1).findViewById(R.id.cb_app_boost);
        box.setPressed(true);
        box.performClick();
        confirm.requireView().findViewById(R.id.btn_confirm).performClick();
        BaseCardFragment card = (BaseCardFragment) content(activity);
        // Three installed minus one unchecked gives 2, and with the accessibility service off the
        // card is not a real-function run.
        assertEquals(2, card.appCount);
        assertFalse(card.realFunction);
    }

    @Test
    public void realFunctionCleansTheCheckedAppsAndItsEventShowsTheCard() {
        install(2);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, CleanAccessbilityService.class).flattenToString());
        ToolkitMasterActivity activity = launch("BOOST", "inapp");
        ToolkitConfimFragment confirm = (ToolkitConfimFragment) afterScan(activity);
        confirm.requireView().findViewById(R.id.btn_confirm).performClick();
        // Confirming with the service enabled starts it with ACTION_START and hands CleanerManager
        // one task per checked app. The confirm list stays until the finish event.
        assertEquals(CleanAccessbilityService.ACTION_START, shadowOf(app).getNextStartedService().getAction());
        assertEquals(2, CleanerManager.getInstance().getTaskList().size());
        assertTrue(content(activity) instanceof ToolkitConfimFragment);
        // The finish event posted on the bus is what swaps in the card, marked as a real-function
        // run.
        EventBus.getDefault().post(new RealFunctionFinishEvent("done", 2));
        BaseCardFragment card = (BaseCardFragment) content(activity);
        assertTrue(card.realFunction);
        assertEquals(2, card.appCount);
    }

    @Test
    public void countIsCappedAt30() {
        // Thirty-five apps are installed, but the card counts no more than 30, and its delay falls
        // to 300 ms.
        install(35);
        ToolkitMasterActivity activity = launch("BOOST", "inapp");
        BaseCardFragment card = (BaseCardFragment) afterScan(activity);
        assertEquals(30, card.appCount);
        assertEquals(300, card.resultDelay);
        // 11 s after the scan is enough for this card to reach its result.
        idle(11_000);
        Fragment result = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals("30 apps stopped", text(result, R.id.tv_result_count));
    }
}
