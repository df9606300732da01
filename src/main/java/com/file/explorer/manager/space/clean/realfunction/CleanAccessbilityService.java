/*
 * Drives an automated force-stop run over a queue of apps by opening each app's system details
 * screen and clicking through it with accessibility actions. A start intent creates the overlay UI
 * and posts MSG_START to the main-looper Action handler, which loads the queue from CleanerManager
 * and posts MSG_SCAN; each MSG_SCAN or MSG_RETRY pops the next app through processNextTask. Window
 * events then search the screen for a force-stop button and then a confirm button, moving
 * taskState only forward through its enum order and re-arming the MSG_RETRY timer so the queue
 * advances once a screen is handled. When the queue empties, a completion event is posted, the
 * overlay is hidden and the service stops itself; a home-key press or the overlay's back button
 * hands off to CleanerManager.stopClean.
 */
package com.file.explorer.manager.space.clean.realfunction;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.file.explorer.event.bus.EventBus;
import com.file.explorer.manager.space.clean.FileMasterAppContext;
import com.file.explorer.manager.space.clean.realfunction.event.RealFunctionFinishEvent;
import com.file.explorer.manager.space.clean.realfunction.utils.StringUtils;
import com.file.explorer.manager.space.clean.realfunction.utils.SystemUtils;
import com.file.explorer.manager.space.clean.task.TaskInfo;

import java.util.ArrayList;

public class CleanAccessbilityService extends AccessibilityService {

    /**
     * Intent actions read by onStartCommand; each one selects a single branch there.
     */
    public static final String ACTION_START = "1";
    public static final String ACTION_STOP = "2";
    public static final String ACTION_FINISH = "3";
    public static final String ACTION_BACK_TWICE = "4";
    public static final String ACTION_BACK = "5";
    public static final String TAG = CleanAccessbilityService.class.getSimpleName();

    /**
     * Static so isRunning can be read without a service reference, as HomeWatcherReceiver and
     * Action do; cleared by stopCleaning and onDestroy.
     */
    public static boolean running = false;
    public Handler handler;
    public ArrayList<TaskInfo> taskInfos = new ArrayList<>();
    /**
     * True until the first task is popped; while it holds, processNextTask skips the back press
     * because no details screen has been opened yet in this run.
     */
    public boolean firstRun = true;
    public HomeWatcherReceiver homeWatcher;
    /**
     * Bound to the main looper, so scan, retry and finish steps run on the main thread.
     */
    public Action actionHandler = new Action(Looper.getMainLooper());
    public CleanUI cleanUI;

    /**
     * Caps confirm clicks per task: onAccessibilityEvent counts each confirm click, and the fourth
     * one marks the task FAILED and pops the next task at once.
     */
    public final int maxRetries = 3;
    public int retryCount = 0;


    public static boolean isRunning() {
        return running;
    }

    private void finishAfterDelay() {
        // Removes the overlay and stops the service one second after the call; a MSG_FINISH posted
        // 200ms after the queue empties therefore ends the service about 1.2s later.
        handler.postDelayed(() -> {
            if (cleanUI != null) {
                cleanUI.setOverlayVisible(false);
            }
            stopSelf();
        }, 1000);
    }

    /**
     * Order matters: advanceState only moves to a later constant, so FAILED can follow any state,
     * and only processNextTask sets the state back to INIT for a new task.
     */
    public enum TASK_STATE {
        INIT, FOUND, FORCE_STOPED, ENSUREED, SUCCESS, FAILED
    }

    public TASK_STATE taskState = TASK_STATE.INIT;

    private void loadTaskList() {
        // Clearing first makes a new run replace the queue rather than append to it, and also
        // resets firstRun.
        clearTaskList();
        if (taskInfos == null) {
            taskInfos = new ArrayList<>();
        }
        taskInfos.addAll(CleanerManager.getInstance().getTaskList());
    }

    private void stopCleaning() {
        if (!running) {
            return;
        }
        // Brings this app back up if the run left another screen, such as an app details page, in
        // front.
        if (!FileMasterAppContext.getInstance().isAppForeground()) {
            SystemUtils.bringAppToFront(this);
        }
        running = false;
        // Pending scan and retry messages are dropped so no further task is popped; an already
        // queued MSG_FINISH is left in place.
        actionHandler.removeMessages(Action.MSG_RETRY);
        actionHandler.removeMessages(Action.MSG_SCAN);
        if (cleanUI != null) {
            cleanUI.stopLoadPoint();
        }
        clearTaskList();
    }

    /**
     * Takes the head of the queue and resets the per-task retry count. MSG_RETRY is a
     * 2s watchdog that advances to the next task if no event reschedules it first. A task with a
     * null package is dropped and the next task is triggered immediately.
     */
    private boolean processNextTask() {
        retryCount = 0;
        if (taskInfos.size() > 0) {
            // From the second task on, one back press closes the previous details screen before
            // the next opens, unless this app is already in front.
            if (!firstRun && !FileMasterAppContext.getInstance().isAppForeground()) {
                performGlobalAction(GLOBAL_ACTION_BACK);
            }

            TaskInfo info = taskInfos.remove(0);
            String pkg = info.getPackageName();
            if (pkg != null) {
                actionHandler.removeMessages(Action.MSG_RETRY);
                actionHandler.sendEmptyMessageDelayed(Action.MSG_RETRY, 2000);
                try {
                    if (cleanUI != null) {
                        cleanUI.onTaskStarted(info);
                    }
                    taskState = TASK_STATE.INIT;
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // NEW_TASK is needed to start an activity from a service context; NO_HISTORY
                    // keeps each details screen out of the back stack once it is left.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    intent.setData(Uri.fromParts("package", pkg, null));
                    startActivity(intent,
                            ActivityOptions.makeCustomAnimation(this, 0, 0).toBundle());
                } catch (Throwable e) {
                    e.printStackTrace();
                    actionHandler.removeMessages(Action.MSG_RETRY);
                    actionHandler.sendEmptyMessage(Action.MSG_RETRY);
                }
            } else {
                actionHandler.removeMessages(Action.MSG_RETRY);
                actionHandler.sendEmptyMessage(Action.MSG_RETRY);
            }
            if (firstRun) {
                firstRun = false;
            }
        } else {
            // The queue is empty. The event reports the apps the run was given, as CleanerManager
            // keeps them. MSG_FINISH adds another 1s in finishAfterDelay.
            stopCleaning();
            handler.postDelayed(() -> {
                EventBus.getDefault().post(new RealFunctionFinishEvent("关闭扫描结果fragment", CleanerManager.getInstance().getTaskList().size()));
            }, 1000);
            actionHandler.sendEmptyMessageDelayed(Action.MSG_FINISH, 200L);
        }
        return false;
    }

    private void clearTaskList() {
        if (taskInfos != null) {
            taskInfos.clear();
        }
        // firstRun is reset together with the queue so the next run starts without a back press.
        firstRun = true;
    }

    private void advanceState(TASK_STATE state) {
        // Example: from FOUND, advanceState(FORCE_STOPED) applies, but a later advanceState(FOUND)
        // is ignored because FOUND's ordinal is lower.
        if (state != null && taskState.ordinal() < state.ordinal()) {
            taskState = state;
        }
    }

    /**
     * Depth-first search of the event's node tree for clickable text that StringUtils treats as a
     * force-stop label. An enabled match is clicked and ends the search with true; a disabled
     * match counts as FOUND the first time and SUCCESS once FOUND or later was already reached,
     * and the search goes on into its children.
     */
    private boolean findAndForceStop(AccessibilityNodeInfo root) {
        if (root != null) {
            int count = root.getChildCount();
            if (root.getText() != null) {
                if (StringUtils.isForceStopText(this, root.getText().toString())) {
                    if (root.isClickable()) {
                        if (root.isEnabled()) {
                            root.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                            advanceState(TASK_STATE.FORCE_STOPED);
                            return true;
                        } else {
                            if (taskState.ordinal() >= TASK_STATE.FOUND.ordinal()) {
                                advanceState(TASK_STATE.SUCCESS);
                            } else {
                                advanceState(TASK_STATE.FOUND);
                            }
                        }
                    }
                }
            }
            for (int i = 0; i < count; i++) {
                if (findAndForceStop(root.getChild(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same depth-first walk for a confirm label; only an enabled, clickable match is clicked,
     * which sets ENSUREED and returns true.
     */
    private boolean findAndConfirm(AccessibilityNodeInfo root) {
        if (root != null) {
            int count = root.getChildCount();
            if (root.getText() != null) {
                if (StringUtils.isConfirmText(this, root.getText().toString()) && root.isClickable()) {
                    if (root.isEnabled()) {
                        root.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                        advanceState(TASK_STATE.ENSUREED);
                        return true;
                    }
                }
            }
            for (int i = 0; i < count; i++) {
                if (findAndConfirm(root.getChild(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    public void startCleaning() {
        // running must be true before MSG_SCAN is handled, because the Action handler skips scans
        // while no run is active.
        running = true;
        loadTaskList();

        if (cleanUI != null) {
            cleanUI.setOverlayVisible(true);
            cleanUI.setTaskCount(taskInfos.size());
        }
        actionHandler.sendEmptyMessage(Action.MSG_SCAN);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Events are ignored outside a run and when no source node is attached.
        if (running && event != null && event.getSource() != null) {
            AccessibilityNodeInfo nodeInfo = event.getSource();
            if (nodeInfo != null) {
                int eventType = event.getEventType();
                switch (eventType) {
                    case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:
                    case AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED:
                        // The force-stop search runs first, and only when it clicks nothing is the
                        // confirm dialog searched. A force-stop click, or a retryCount already
                        // past the cap, takes the else path and pushes the watchdog to 1s; if
                        // neither button is clicked the timer is left as it was.
                        if (retryCount <= maxRetries && !findAndForceStop(nodeInfo)) { //点击完强制停止
                            if (findAndConfirm(nodeInfo)) { //点击确定
                                retryCount++;
                                if (retryCount > maxRetries) { //确认失败超过重试次数
                                    advanceState(TASK_STATE.FAILED);
                                    processNextTask();
                                } else { //点击确认失败后，重试
                                    // Example: after the second confirm click retryCount is 2, so
                                    // the next task is popped 500ms later unless another event
                                    // reschedules the retry first.
                                    actionHandler.removeMessages(Action.MSG_RETRY);
                                    actionHandler.sendEmptyMessageDelayed(Action.MSG_RETRY, 500);
                                }
                            }
                        } else {
                            actionHandler.removeMessages(Action.MSG_RETRY);
                            actionHandler.sendEmptyMessageDelayed(Action.MSG_RETRY, 1000);
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A Handler built with no argument binds to the thread running onCreate, which for a
        // service is the main thread.
        handler = new Handler();
        homeWatcher = new HomeWatcherReceiver();
        final IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // The receiver watches system-dialog-close broadcasts to notice the home key; onDestroy
        // unregisters it.
        registerReceiver(homeWatcher, filter);
    }

    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        // All event types are requested, though onAccessibilityEvent acts only on window state and
        // content changes; notificationTimeout limits events of one type to one per 100ms.
        info.eventTypes = AccessibilityEvent.TYPES_ALL_MASK;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        info.notificationTimeout = 100;
        setServiceInfo(info);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            if (ACTION_START.equals(intent.getAction())) {
                // The overlay is built once and reused by later start commands.
                if (cleanUI == null) {
                    cleanUI = new CleanUI(this);
                }
                actionHandler.sendEmptyMessage(Action.MSG_START);
            } else if (ACTION_STOP.equals(intent.getAction())) {
                stopCleaning();
            } else if (ACTION_FINISH.equals(intent.getAction())) {
                stopCleaning();
                // Waits 2s, then finishAfterDelay waits 1s more before stopping.
                actionHandler.sendEmptyMessageDelayed(Action.MSG_FINISH, 2000);
            } else if (ACTION_BACK_TWICE.equals(intent.getAction())) {
                // Back presses are sent only when another app is in front, so this app's own
                // screens are not popped.
                if (!FileMasterAppContext.getInstance().isAppForeground()) {
                    performGlobalAction(GLOBAL_ACTION_BACK);
                    performGlobalAction(GLOBAL_ACTION_BACK);
                }
            } else if (ACTION_BACK.equals(intent.getAction())) {
                if (!FileMasterAppContext.getInstance().isAppForeground()) {
                    performGlobalAction(GLOBAL_ACTION_BACK);
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public class HomeWatcherReceiver extends BroadcastReceiver {
        public static final String TAG = "HomeWatcherReceiver";
        public static final String REASON_RECENT_APPS = "recentapps";
        public static final String REASON_HOME_KEY = "homekey";
        public static final String REASON_LOCK = "lock";
        public static final String EXTRA_REASON = "reason";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // android.intent.action.CLOSE_SYSTEM_DIALOGS
                String reason = intent.getStringExtra(EXTRA_REASON);
                // Only the home-key reason acts, and only during a run; the recent-apps and lock
                // reasons are matched but do nothing.
                if (REASON_HOME_KEY.equals(reason)) {
                    // 短按Home键
                    if (isRunning()) {
                        CleanerManager.stopClean(context.getApplicationContext());
                    }
                } else if (REASON_RECENT_APPS.equals(reason)) {
                } else if (REASON_LOCK.equals(reason)) {
                }
            }
        }
    }

    public class Action extends Handler {

        public static final int MSG_SCAN = 0;
        public static final int MSG_START = 1;
        public static final int MSG_RETRY = 2;
        public static final int MSG_FINISH = 3;

        public Action(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // MSG_SCAN and MSG_RETRY share a path: both pop the next task, so a retry moves on to
            // a new app rather than reopening the current one.
            switch (msg.what) {
                case MSG_START:
                    startCleaning();
                    break;
                case MSG_SCAN:
                case MSG_RETRY:
                    if (isRunning()) {
                        processNextTask();
                    }
                    break;
                case MSG_FINISH:
                    finishAfterDelay();
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (homeWatcher != null) {
            unregisterReceiver(homeWatcher);
        }
        // A run cut short by the service's end: its queued steps and its overlay go with it.
        running = false;
        actionHandler.removeCallbacksAndMessages(null);
        if (cleanUI != null) {
            cleanUI.setOverlayVisible(false);
        }
    }
}
