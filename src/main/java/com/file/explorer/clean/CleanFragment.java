/*
 * Shows the junk scan and its outcome, acting as the UI for a CleanPresenter. onViewCreated binds
 * the views, creates the presenter and posts a 15-second timeout; onActivityCreated then stamps
 * startTime and starts the presenter. The presenter calls back into showScanning,
 * showScanProgress, showResult, showScanFinished or showError. A result of zero or less moves on
 * to CleanResultFragment no sooner than MIN_SCAN_DURATION after startTime, while a positive size
 * enables the one-key clean button. A BackEvent from the host activity opens a persuade dialog,
 * and the fields scanDone, hasJunk, junkSize and backDialogShown tie the dialog, the delayed
 * result and the button together.
 */
package com.file.explorer.clean;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.arch.ui.drawables.builder.ShapeDrawableBuilder;
import androidx.arch.utils.UnitUtils;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.ArgbEvaluator;

import com.file.explorer.event.BackEvent;
import com.file.explorer.event.bus.EventBus;
import com.file.explorer.event.bus.EventObserver;
import com.file.explorer.foundation.base.BasicRxFragment;
import com.file.explorer.foundation.dialog.PersuadeDialog;
import com.file.explorer.foundation.utils.StatisUtils;
import com.file.explorer.foundation.utils.SystemFunctions;
import com.file.explorer.foundation.utils.Utils;

import java.util.HashMap;
import java.util.Locale;

public final class CleanFragment extends BasicRxFragment implements View.OnClickListener, CleanContract.UI, EventObserver<BackEvent> {

    public Button oneKeyButton;
    public RecyclerView listView;
    public ProgressBar progressBar;
    public TextView startScanText;
    public TextView sizeText;
    public TextView sizeUnitText;
    public View header;
    /**
     * Created in onViewCreated, which runs before onActivityCreated calls start on it.
     */
    public CleanContract.Presenter presenter;
    public ValueAnimator colorAnimator;
    public ValueAnimator progressAnimator;
    /**
     * Set once a result is known; showScanProgress enables the button only after this, and
     * scheduleResult reposts the result page only after it.
     */
    public boolean scanDone = false;
    /**
     * True while the back dialog is open. showResult then posts no result page, and scheduleResult
     * clears the flag on dismiss.
     */
    public boolean backDialogShown = false;
    /**
     * Chooses the back dialog's mode: confirm-clean when true, scanning otherwise.
     */
    public boolean hasJunk = false;
    /**
     * Size from showResult, read by delayedResultRunnable when it runs rather than when it is
     * posted.
     */
    public long junkSize = 0;
    /**
     * Set in onActivityCreated; the base for the minimum-scan delay and for the reported scan
     * duration.
     */
    public long startTime;
    public String from;
    public String toResultType;
    /**
     * The result page for an empty scan is held back until at least this long after startTime.
     */
    public static final long MIN_SCAN_DURATION = 3_000L;
    public boolean timedOut = false;
    /**
     * Posted for 15 s in onViewCreated and removed by showResult and onDestroy. The cast holds
     * because onViewCreated assigns a CleanPresenter. timedOut selects the end_reason that
     * showResult reports later.
     */
    public final Runnable timeoutRunnable = () -> {
        timedOut = true;
        ((CleanPresenter) presenter).onScanTimeout();
    };

    /**
     * One shared instance, so onEvent can cancel a pending post with removeCallbacks.
     */
    public final Runnable delayedResultRunnable = () -> showResultPage(junkSize);

    @Nullable
    @Override
    public Activity getContext() {
        return activity;
    }

    @Override
    public View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_clean, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stamped before start, so every later delay and duration counts from the scan's start.
        startTime = System.currentTimeMillis();
        presenter.start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.oneKeyButton) {
            onCleanConfirmed();
        }
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.release();
        }
        if (header != null) {
            header.removeCallbacks(timeoutRunnable);
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
        if (getArguments() != null) {
            from = getArguments().getString("from");
            toResultType = getArguments().getString("to_result_type");
        }
        setupToolbar(view);
        listView = view.findViewById(R.id.expandListView);
        // make listview background
        GradientDrawable listBackground = ShapeDrawableBuilder.newBuilder()
                .solidColor(Color.WHITE)
                .radius(UnitUtils.dp2px(8F))
                .shapeType(GradientDrawable.RECTANGLE)
                .build();
        listView.setBackground(listBackground);
        oneKeyButton = view.findViewById(R.id.oneKeyButton);
        oneKeyButton.setEnabled(false);
        progressBar = view.findViewById(R.id.progressBar);
        startScanText = view.findViewById(R.id.startScan);
        sizeText = view.findViewById(R.id.sizeDisplay);
        sizeUnitText = view.findViewById(R.id.sizeUnit);
        header = view.findViewById(R.id.cleanDisplayHeader);
        // Posted on the header, so showResult and onDestroy can remove it from the same view.
        header.postDelayed(timeoutRunnable, 15_000L);
        oneKeyButton.setOnClickListener(this);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        listView.setLayoutManager(linearLayoutManager);
        RecyclerView.ItemAnimator itemAnimator = listView.getItemAnimator();
        // Change animations are turned off so that rows updated during the scan are redrawn in
        // place without a cross-fade.
        if (itemAnimator instanceof DefaultItemAnimator) {
            ((DefaultItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        presenter = new CleanPresenter(this);
        presenter.bindList(listView);
    }

    /**
     * Runs when the scanning-mode back dialog is dismissed. It reposts the result page only if the
     * scan finished with no junk, waiting out what is left of MIN_SCAN_DURATION: dismissed 1,200
     * ms after start, it waits 1,800 ms; after 3 s, it posts at once.
     */
    private void scheduleResult() {
        if (scanDone && junkSize <= 0) {
            final long elapsedTime = System.currentTimeMillis() - startTime;
            long delay = 0;
            if (MIN_SCAN_DURATION > elapsedTime) {
                delay = MIN_SCAN_DURATION - elapsedTime;
            }
            oneKeyButton.postDelayed(delayedResultRunnable, delay);
        }
        backDialogShown = false;
    }

    /**
     * Stops the header color animation, then replaces the content with CleanResultFragment
     * carrying size, from and to_result_type. The isAdded check skips the transaction once the
     * fragment has left its manager, and commitAllowingStateLoss lets it run after state is saved.
     */
    private void showResultPage(long size) {
        if (colorAnimator != null) {
            colorAnimator.cancel();
        }
        StatisUtils.logEvent(context, "clean_cleaning_pv", "from", from);
        CleanResultFragment cleanResultFragment = new CleanResultFragment();
        Bundle extras = new Bundle();
        extras.putLong("size", size);
        extras.putString("from", from);
        extras.putString("to_result_type", toResultType);
        cleanResultFragment.setArguments(extras);
        if (isAdded()) {
            getParentFragmentManager().beginTransaction()
                    .replace(android.R.id.content, cleanResultFragment, CleanResultFragment.class.getName())
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void hideList() {
        listView.setItemAnimator(null);
    }

    @Override
    public void showResult(long size) {
        // The scan has reached an end, so the timeout must no longer fire.
        header.removeCallbacks(timeoutRunnable);
        junkSize = size;
        startScanText.setVisibility(View.GONE);
        long endTime = System.currentTimeMillis();
        long duration = (endTime - startTime);
        HashMap<String, String> params = new HashMap<>();
        if (timedOut) {
            params.put("end_reason", "timeOut");
        } else {
            params.put("end_reason", "normal");
        }
        // Seconds with one decimal: 2,500 ms is sent as 2.5.
        params.put("duration", String.format(Locale.ENGLISH, "%.1f", duration / 1_000F));
        StatisUtils.logEventWithParams(context, "clean_scan_end", params);
        StatisUtils.logEvent(context, "clean_scanresult_pv", "from", from);
        // With the back dialog open, even an empty result takes the other branch, and no result
        // page is posted under the dialog. Example: a scan ending at 2,500 ms with size 0 waits
        // 500 ms more before the result page opens.
        if (size <= 0 && !backDialogShown) {
            long delay = 0;
            if (MIN_SCAN_DURATION > duration) {
                delay = MIN_SCAN_DURATION - duration;
            }
            oneKeyButton.postDelayed(delayedResultRunnable, delay);
            scanDone = true;
        } else {
            // show finished state
            hasJunk = true;
            oneKeyButton.setText(R.string.app_clean_up);
            animateProgressToFull();
            // 500 MiB is 524,288,000, which fits in an int before widening to long; above it the
            // header shifts from purple to red over 1.6 s.
            long mb500 = 500 * 1_024 * 1_024;
            if (size > mb500) {
                animateStatusBarColor(0xFF9A4FD6, 0xFFEE5151, 1600);
            }
        }
    }

    /**
     * Completes the bar from 75, where showScanning's animator stops, to 100 over 600 ms, and
     * hides it when done. A still-running animator is ended first, so it jumps to its end value
     * before the new one starts.
     */
    private void animateProgressToFull() {
        listView.setEnabled(true);
        oneKeyButton.setEnabled(true);
        scanDone = true;
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.end();
        }
        final int averageCleanTime = 600;
        final int toProgress = 100;
        progressAnimator = ValueAnimator.ofInt(75, toProgress);
        progressAnimator.removeAllUpdateListeners();
        progressAnimator.addUpdateListener(animation -> {
            Integer value = (Integer) animation.getAnimatedValue();
            progressBar.setProgress(value);
        });
        progressAnimator.setDuration(averageCleanTime);
        progressAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // Cancel is handled like end, so the bar is hidden either way.
                onAnimationEnd(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
        progressAnimator.start();
    }

    @SuppressLint("RestrictedApi")
    private void animateStatusBarColor(int fromColor, int toColor, long duration) {
        // Ending the previous animation applies its final color before the new one begins.
        if (colorAnimator != null && colorAnimator.isRunning()) {
            colorAnimator.end();
        }
        colorAnimator = ValueAnimator.ofInt(fromColor, toColor);
        // Plain ofInt would interpolate the packed ARGB ints as numbers; the ARGB evaluator blends
        // each channel separately instead.
        colorAnimator.setEvaluator(ArgbEvaluator.getInstance());
        colorAnimator.addUpdateListener(animation -> {
            Integer value = (Integer) animation.getAnimatedValue();
            header.setBackgroundColor(value);
            // Window.setStatusBarColor exists only from Lollipop onward.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.getWindow().setStatusBarColor(value);
            }
        });
        colorAnimator.setDuration(duration);
        colorAnimator.start();
    }

    @Override
    public void showScanProgress(long totalSize, boolean hasJunk, long size, String sizeStr) {
        String scanProgress = getString(R.string.scan_progress);
        // The button is enabled only when there is something to clean and the scan is done. With
        // neither size nor junk it is disabled, and before the scan ends it is left as it is.
        if (totalSize > 0 || hasJunk) {
            if (scanDone) {
                oneKeyButton.setEnabled(true);
            }
        } else {
            oneKeyButton.setEnabled(false);
        }
        if (sizeStr != null) {
            startScanText.setText(String.format(scanProgress, sizeStr));
        }
        SizeFormatter.UnitSize unitSize = SizeFormatter.format(totalSize);
        sizeText.setText(unitSize.size);
        sizeUnitText.setText(unitSize.unit);
    }

    /**
     * Clearing hasJunk makes a later back press open the dialog in scanning mode instead of asking
     * to clean again.
     */
    private void onCleanConfirmed() {
        StatisUtils.logEvent(context, "clean_confirm_click", "from", from);
        presenter.cleanJunk();
        hasJunk = false;
    }

    @Override
    public void showScanning() {
        StatisUtils.logEvent(context, "clean_scanning_pv", "from", from);
        listView.setEnabled(false);
        oneKeyButton.setText(R.string.clean_action_scanning);
        // Three seconds for both the purple shift and the bar's run from 0 to 75, the same as
        // MIN_SCAN_DURATION.
        long timeDuration = 3_000L;
        animateStatusBarColor(0xFF354395, 0xFF9A4FD6, timeDuration);
        progressAnimator = ValueAnimator.ofInt(0, 75);
        progressAnimator.addUpdateListener(animation -> {
            Integer value = (Integer) animation.getAnimatedValue();
            progressBar.setProgress(value);
        });
        progressAnimator.setDuration(timeDuration);
        progressAnimator.start();
    }

    @Override
    public void showError() {
        Runnable errorRun = () -> {
            oneKeyButton.setEnabled(false);
            oneKeyButton.setText(R.string.error_title);
            SystemFunctions.showToast(R.string.error_title);
            animateProgressToFull();
        };
        // May be called from a worker thread. Nothing runs once the activity is gone; otherwise
        // the UI work runs on the main thread.
        if (!Utils.isActivityAlive(activity)) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            activity.runOnUiThread(errorRun);
        } else {
            errorRun.run();
        }
    }

    @Override
    public void showScanFinished(long size) {
        // Rows start sliding out 200 ms in, and the result page opens at 1,200 ms.
        long defDelay = 1200L;
        oneKeyButton.setEnabled(false);
        oneKeyButton.postDelayed(() -> {
            int child = listView.getChildCount();
            int width = getResources().getDisplayMetrics().widthPixels;
            for (int x = 0; x < child; x++) {
                View cell = listView.getChildAt(x);
                // A quintic ease-out on the row's position sets its start delay as index times 600
                // ms. With 4 rows, rows 0 to 3 start at 0, 457, 581 and 599 ms, so the later rows
                // bunch up toward the end.
                float index = (float) x / child;
                index -= 1; // decelerate
                index = index * index * index * index * index + 1;
                cell.animate().translationX(-width).setDuration(300).setStartDelay((int) (index * defDelay / 2)).start();
            }
        }, 200);
        oneKeyButton.postDelayed(() -> showResultPage(size), defDelay);
    }

    private void setupToolbar(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.clean_junk_clean);
        activity.setSupportActionBar(toolbar);
        final ActionBar supportActionBar = activity.getSupportActionBar();
        // Without a support action bar the up button can't be set, and only the title is kept.
        if (null == supportActionBar) return;
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setDisplayShowHomeEnabled(false);
    }

    /**
     * Handles the BackEvent that CleanGodActivity posts on its first back press.
     */
    @Override
    public void onEvent(BackEvent event) {
        backDialogShown = true;
        PersuadeDialog persuadeDialog = new PersuadeDialog(context);
        persuadeDialog.setPersuadeType("CLEAN");
        if (hasJunk) {
            persuadeDialog.setMode(PersuadeDialog.MODE_CONFIRM);
            persuadeDialog.setOnPositiveClickListener(() -> {
                onCleanConfirmed();
                persuadeDialog.dismiss();
            });
            persuadeDialog.setOnNegativeClickListener(() -> {
                activity.finish();
            });
        } else {
            persuadeDialog.setMode(PersuadeDialog.MODE_SCANNING);
            persuadeDialog.setOnPositiveClickListener(() -> {
                activity.finish();
            });
            persuadeDialog.setOnDialogDismissListener(this::scheduleResult);
            // The pending result page is cancelled while the dialog is up; scheduleResult reposts
            // it on dismiss.
            oneKeyButton.removeCallbacks(delayedResultRunnable);
        }
        persuadeDialog.show();
    }
}
