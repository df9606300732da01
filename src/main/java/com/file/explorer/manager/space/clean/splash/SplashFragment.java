/*
 * Runs the splash page: a looping Lottie animation over a progress bar that fills from 0 to 100,
 * and a timeout that hands control back to the host through ISplashAction.showAdOrNavigate.
 * onViewCreated starts a long fill and then takes one of three paths: it waits for the fill to
 * end, fills at once when an ad is already loaded, or posts timeoutTask after a fixed delay.
 * finishProgress cuts any of these short with an 800 ms fill that ends in timeoutTask. The host
 * activity must implement ISplashAction, and finishProgress needs onViewCreated to have run first.
 */
package com.file.explorer.manager.space.clean.splash;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.file.explorer.manager.space.clean.R;

public class SplashFragment extends Fragment {

    /**
     * Argument keys read in onViewCreated; KEY_FROM picks the ad-driven path and KEY_IS_FCM picks
     * the shorter timeout.
     */
    public static final String KEY_FROM = "from";
    public static final String KEY_IS_FCM = "isFcm";

    public View mainView;
    public LottieAnimationView lottieView;
    public ProgressBar progressBar;
    public ValueAnimator progressAnimator;
    /**
     * Set once timeoutTask has run; after that finishProgress(false) returns at once, so a second
     * call does not start another fill.
     */
    public boolean isDone;
    public boolean isFromArgs;
    public ISplashAction splashAction;

    /**
     * No-argument Handler, so it posts to the looper of the thread that creates the fragment.
     */
    public final Handler handler = new Handler();
    /**
     * isDone is set before the activity check, so later finishProgress(false) calls are ignored
     * even when the activity is going away. Hiding mainView is what isMainViewVisible reports to
     * the host.
     */
    public final Runnable timeoutTask = () -> {
        isDone = true;
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        mainView.setVisibility(View.INVISIBLE);
        splashAction.showAdOrNavigate();
    };

    public static SplashFragment newInstance(boolean from, boolean isFcm) {
        Bundle args = new Bundle();
        args.putBoolean(KEY_FROM, from);
        args.putBoolean(KEY_IS_FCM, isFcm);
        SplashFragment fragment = new SplashFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * With ignoreDone true the bar is reset to 0 and the done flag is cleared, so the host can
     * replay the fill and get a fresh call to showAdOrNavigate. Otherwise the posted timeout is
     * cancelled and the bar runs from its current value, say 40, up to 100 in 800 ms, then runs
     * timeoutTask.
     */
    public void finishProgress(boolean ignoreDone) {
        if (ignoreDone) {
            isDone = false;
            progressBar.setProgress(0);
        }

        if (isDone) {
            return;
        }

        handler.removeCallbacks(timeoutTask);
        // The long animator keeps running, but it no longer writes progress, so the short fill is
        // not overwritten, nor navigates when it ends.
        progressAnimator.removeAllUpdateListeners();
        progressAnimator.removeAllListeners();
        ValueAnimator fillAnimator = ValueAnimator.ofInt(progressBar.getProgress(), 100);
        fillAnimator.setDuration(800L);
        fillAnimator.addUpdateListener(animation -> progressBar.setProgress((int) animation.getAnimatedValue()));
        fillAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                timeoutTask.run();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        fillAnimator.start();
    }

    /**
     * False once timeoutTask has hidden the main view; the host reads this to decide whether a new
     * intent may go home.
     */
    public boolean isMainViewVisible() {
        return mainView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement ISplashAction; every later
        // callback goes through this reference.
        splashAction = (ISplashAction) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_fragment_splash, container, false);
        mainView = view.findViewById(R.id.main_splash_view);
        lottieView = view.findViewById(R.id.img_splash);
        lottieView.setRepeatMode(LottieDrawable.RESTART);
        lottieView.setRepeatCount(LottieDrawable.INFINITE);
        lottieView.setImageAssetsFolder("splash/images");
        lottieView.setAnimation("splash/data.json");
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the looping Lottie animation and drops the pending timeout, so no callback reaches
        // the host after the view is gone.
        lottieView.cancelAnimation();
        handler.removeCallbacks(timeoutTask);
        // Listeners first: cancel() would run the end listener, which navigates.
        progressAnimator.removeAllListeners();
        progressAnimator.cancel();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        lottieView.playAnimation();
        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setMax(100);
        // Spans TIMEOUT_LONG_MS (12000 ms), so the bar reaches 100 only at the long timeout unless
        // finishProgress takes over.
        progressAnimator = ValueAnimator.ofInt(0, 100);
        progressAnimator.setDuration(SplashScreen.TIMEOUT_LONG_MS);
        progressAnimator.addUpdateListener(animation -> progressBar.setProgress((int) animation.getAnimatedValue()));

        isFromArgs = getArguments().getBoolean(KEY_FROM);
        if(isFromArgs) {
            if(splashAction.isAdLoaded()) {
                finishProgress(false);
            } else {
                // Only on this path does the end of the long fill ask the host to show the ad or
                // navigate, and it does not set isDone.
                progressAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        splashAction.showAdOrNavigate();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
        } else {
            // Without KEY_FROM the end of the fill does nothing. The timeoutTask posted here moves
            // the flow on after 5000 ms for a push launch, or after 12000 ms otherwise.
            if(getArguments().getBoolean(KEY_IS_FCM)) {
                handler.postDelayed(timeoutTask, SplashScreen.TIMEOUT_FCM_MS);
            } else {
                handler.postDelayed(timeoutTask, SplashScreen.TIMEOUT_LONG_MS);
            }
        }

        // Also starts after finishProgress(false). That call has already removed this animator's
        // listeners, so the two animations do not conflict.
        progressAnimator.start();
    }
}
