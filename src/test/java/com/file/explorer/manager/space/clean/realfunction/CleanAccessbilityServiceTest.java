/*
 * Tests the accessibility service that walks a list of apps, opening each one's page and pressing
 * force stop and the confirm button found in window events, behind an overlay. setUp starts a run
 * for a.app and b.app through CleanerManager and builds the service from the start intent it
 * queues. Tests then feed synthetic window events whose root holds one clickable node and read
 * back the clicks, the task state, the pages opened and the RealFunctionFinishEvent posted on
 * EventBus. The main looper's clock is moved by hand, so the delays between apps and before the
 * finish event are checked to the millisecond.
 */
package com.file.explorer.manager.space.clean.realfunction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.airbnb.lottie.LottieTask;
import com.file.explorer.event.bus.EventBus;
import com.file.explorer.event.bus.EventObserver;
import com.file.explorer.manager.space.clean.realfunction.CleanAccessbilityService.TASK_STATE;
import com.file.explorer.manager.space.clean.realfunction.event.RealFunctionFinishEvent;
import com.file.explorer.manager.space.clean.task.TaskInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityRecord;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CleanAccessbilityServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the observer; it is registered in setUp and unregistered in tearDown so events
     * from one test never reach another.
     */
    private final List<RealFunctionFinishEvent> finished = new ArrayList<>();
    private final EventObserver<RealFunctionFinishEvent> observer = new EventObserver<RealFunctionFinishEvent>() {
        @Override
        public void onEvent(RealFunctionFinishEvent event) {
            finished.add(event);
        }
    };
    private ServiceController<CleanAccessbilityService> controller;
    private CleanAccessbilityService service;

    /** Starts a run over a.app and b.app, as confirming the list does; a.app's page opens. */
    @Before
    public void setUp() {
        // Lottie tasks run inline, so the overlay's animation loads without background threads.
        LottieTask.EXECUTOR = Runnable::run;
        // With the choreographer paused, frames run only as idle moves the clock.
        ShadowChoreographer.setPaused(true);
        // Cleared so a flag left set by an earlier test cannot change how startClean behaves.
        CleanAccessbilityService.running = false;
        EventBus.getDefault().register(observer);
        CleanerManager.getInstance().startClean(app,
                Arrays.asList(new TaskInfo("a.app", "A", null, true), new TaskInfo("b.app", "B", null, true)),
                "test", "inapp");
        // startClean starts the service with ACTION_START rather than running it directly, so the
        // test builds the service from that queued intent.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(CleanAccessbilityService.ACTION_START, start.getAction());
        controller = Robolectric.buildService(CleanAccessbilityService.class, start).create().startCommand(0, 1);
        service = controller.get();
        // One frame: the overlay's first layout holds the queue until it runs.
        idle(20);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(observer);
        // Null when the test has already destroyed the service itself.
        if (controller != null) {
            controller.destroy();
        }
        CleanAccessbilityService.running = false;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static AccessibilityNodeInfo button(String text, boolean enabled) {
        AccessibilityNodeInfo node = AccessibilityNodeInfo.obtain();
        node.setText(text);
        node.setClickable(true);
        node.setEnabled(enabled);
        return node;
    }

    /** A window change whose root holds the node. */
    private void show(AccessibilityNodeInfo node) {
        // The service searches from the event's source, so the node is placed under a root like a
        // real window.
        AccessibilityNodeInfo root = AccessibilityNodeInfo.obtain();
        shadowOf(root).addChild(node);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
        ((ShadowAccessibilityRecord) Shadow.extract(event)).setSourceNode(root);
        service.onAccessibilityEvent(event);
    }

    private String openedPage() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Returns the package of the opened page, the scheme-specific part of its data URI, such
        // as a.app; null when nothing was started.
        return intent == null ? null : intent.getData().getSchemeSpecificPart();
    }

    private static boolean clicked(AccessibilityNodeInfo node) {
        // The shadow records every action performed on the node, so a click by the service can be
        // checked afterwards.
        return shadowOf(node).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_CLICK);
    }

    @Test
    public void forceStopsEachAppThenReportsItsCount() {
        assertTrue(service.cleanUI.visible);
        assertEquals("Phone Boost", service.cleanUI.titleText.getText().toString());
        for (String pkg : new String[]{"a.app", "b.app"}) {
            assertEquals(pkg, openedPage());
            AccessibilityNodeInfo forceStop = button("Force stop", true);
            show(forceStop);
            assertTrue(clicked(forceStop));
            // An enabled force stop is clicked and moves the task to FORCE_STOPED; the OK that
            // follows moves it to ENSUREED.
            assertEquals(TASK_STATE.FORCE_STOPED, service.taskState);
            AccessibilityNodeInfo ok = button("OK", true);
            show(ok);
            assertTrue(clicked(ok));
            assertEquals(TASK_STATE.ENSUREED, service.taskState);
            // Half a second after confirming, the next app's page opens.
            idle(500);
        }
        // Back leaves a.app's page before b.app's opens.
        assertEquals(Arrays.asList(AccessibilityService.GLOBAL_ACTION_BACK),
                shadowOf(service).getGlobalActionsPerformed());
        // Counting from the last app's confirm, 1400 ms pass with no finish event and by 1600 ms
        // it has arrived.
        idle(900);
        assertTrue(finished.isEmpty());
        idle(200);
        // appCount covers both apps.
        assertEquals(2, finished.get(0).appCount);
        // The overlay is hidden within two seconds after the finish event.
        idle(2000);
        assertFalse(service.cleanUI.visible);
    }

    @Test
    public void stateOnlyMovesForward() {
        // A disabled force stop marks the app FOUND the first time and SUCCESS the second.
        show(button("Force stop", false));
        assertEquals(TASK_STATE.FOUND, service.taskState);
        show(button("Force stop", false));
        assertEquals(TASK_STATE.SUCCESS, service.taskState);
        AccessibilityNodeInfo forceStop = button("Force stop", true);
        show(forceStop);
        assertTrue(clicked(forceStop));
        // An enabled force stop seen after SUCCESS is still clicked, but the state does not fall
        // back to FORCE_STOPED.
        assertEquals(TASK_STATE.SUCCESS, service.taskState);
    }

    @Test
    public void fourthConfirmMovesOnAndSilenceMovesOnAfter2s() {
        assertEquals("a.app", openedPage());
        // Confirm buttons seen before any force stop open no page for the first three events.
        for (int i = 0; i < 3; i++) {
            show(button("OK", true));
            assertNull(openedPage());
        }
        // The fourth confirm moves on to b.app.
        show(button("OK", true));
        assertEquals("b.app", openedPage());
        // With no events after the last page opens, nothing is reported at 1990 ms, and the finish
        // with both apps counted has come by 3000 ms.
        idle(1990);
        assertTrue(finished.isEmpty());
        idle(1010);
        assertEquals(2, finished.get(0).appCount);
    }

    @Test
    public void taskWithoutPackageIsSkipped() {
        assertEquals("a.app", openedPage());
        // A task with no package is placed ahead of b.app in the service's list.
        service.taskInfos.add(0, new TaskInfo(null, "X", null, true));
        idle(2000);
        // After two seconds the service passes over the empty task and opens b.app.
        assertEquals("b.app", openedPage());
    }

    @Test
    public void destroyedServiceEndsItsRun() {
        // Destroying mid-run clears the running flag and hides the overlay.
        controller.destroy();
        controller = null;
        assertFalse(CleanAccessbilityService.isRunning());
        assertFalse(service.cleanUI.visible);
        // a.app's page had opened in setUp; no later page opens.
        assertEquals("a.app", openedPage());
        idle(5000);
        assertNull(openedPage());
    }

    @Test
    public void backButtonAndHomeKeyStopTheRun() {
        assertEquals("a.app", openedPage());
        service.cleanUI.backButton.performClick();
        // The overlay's back button sends ACTION_STOP to the service instead of stopping it
        // directly.
        assertEquals(CleanAccessbilityService.ACTION_STOP, shadowOf(app).getNextStartedService().getAction());
        // Closing system dialogs for the recent-apps reason sends no stop.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        idle(20);
        assertNull(shadowOf(app).getNextStartedService());
        // The home key reason does send ACTION_STOP.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle(20);
        Intent stop = shadowOf(app).getNextStartedService();
        assertEquals(CleanAccessbilityService.ACTION_STOP, stop.getAction());

        // Delivering the stop as a second start command ends the run.
        controller.withIntent(stop).startCommand(0, 2);
        assertFalse(CleanAccessbilityService.isRunning());
        // The app comes back in front, and no further page opens.
        assertEquals(app.getPackageName(), shadowOf(app).getNextStartedActivity().getPackage());
        // Events and time after the stop open no page and report no finish.
        show(button("Force stop", true));
        idle(5000);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(finished.isEmpty());
    }
}
