/*
 * Builds and toggles a full-height overlay window shown above other apps while a run is in
 * progress. The constructor inflates the layout once, starts the looping Lottie animation from the
 * boost assets and wires the back button to CleanerManager.stopClean. The service then calls
 * setOverlayVisible to add or remove that same root view, stopLoadPoint when a run stops, and
 * setTaskCount with the queue size. The visible flag is what keeps the view from being added or
 * removed twice.
 */
package com.file.explorer.manager.space.clean.realfunction;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.airbnb.lottie.LottieAnimationView;
import com.file.explorer.manager.space.clean.R;
import com.file.explorer.manager.space.clean.card.LoadPointTextView;
import com.file.explorer.manager.space.clean.realfunction.utils.SystemUtils;
import com.file.explorer.manager.space.clean.task.TaskInfo;

import java.text.DecimalFormat;

public class CleanUI {

    public static final String TAG = "CleanUI";
    public LoadPointTextView loadPointView;
    public View rootView;

    public WindowManager.LayoutParams layoutParams;
    public Context context;
    public TextView titleText;
    public Toolbar toolbar;
    public ImageView backButton;
    public TextView statusText;
    public ImageView imageView;
    /**
     * Mirrors whether rootView is attached to the window manager; setOverlayVisible updates it
     * after each add or remove.
     */
    public boolean visible = false;
    public DecimalFormat decimalFormat = new DecimalFormat("0");
    public int taskCount = 0;
    public LottieAnimationView animationView;

    public CleanUI(Context context) {
        // Keeps the application context, which the inflater and the window manager lookup below
        // both use.
        this.context = context.getApplicationContext();
        createOverlayView();
    }

    private void createOverlayView() {
        layoutParams = new WindowManager.LayoutParams();
        // Overlays from other apps' windows need TYPE_APPLICATION_OVERLAY from Android O on;
        // earlier versions use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // NOT_FOCUSABLE leaves key input to the window below, and the layout flags let the view
        // extend past the usual screen insets.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // Height comes from index 1 of SystemUtils.getScreenSize, while width keeps the
        // LayoutParams default of MATCH_PARENT.
        layoutParams.height = SystemUtils.getScreenSize(context)[1];
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        rootView = LayoutInflater.from(context)
                .inflate(R.layout.float_clean_layout, null, false);

        animationView = rootView.findViewById(R.id.lottieView);
        animationView.setRepeatCount(ValueAnimator.INFINITE);
        animationView.setImageAssetsFolder("boost/images");
        animationView.setAnimation("boost/data.json");
        loadPointView = rootView.findViewById(R.id.loadPointView);
        animationView.playAnimation();
        backButton = rootView.findViewById(R.id.iv_back);
        titleText = rootView.findViewById(R.id.tv_title);

        backButton.setOnClickListener(v -> {
            CleanerManager.stopClean(context);
        });
    }



    private void updateTitle() {
        String name = CleanerManager.getInstance().getTitle();
        if (!TextUtils.isEmpty(name)) {
            // Posting to the view's queue applies the text on the UI thread; an empty title leaves
            // the previous text in place.
            titleText.post(() -> titleText.setText(name));
        }
    }

    public void setTaskCount(int count) {
        this.taskCount = count;
    }

    public void stopLoadPoint() {
        // Posted through titleText's queue so the animation stops on the UI thread whichever
        // thread calls this.
        titleText.post(() -> loadPointView.stopAnimation());
    }

    public void onTaskStarted(TaskInfo info) {
    }

    public void setOverlayVisible(boolean visible) {
        // A repeated call with the same value returns early, so addView and removeView are never
        // called twice in a row for the same view.
        if (this.visible == visible) {
            return;
        }
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (visible) {
            updateTitle();
            windowManager.addView(rootView, layoutParams);
        } else {
            windowManager.removeView(rootView);
        }
        // Started on both show and hide; stopLoadPoint is the only call in this class that stops
        // it.
        loadPointView.startAnimation();
        this.visible = visible;
    }
}
