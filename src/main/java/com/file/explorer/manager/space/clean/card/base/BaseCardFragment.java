/*
 * Base for the toolkit card screens. In onCreate it reads the app count and the real-function flag
 * from the arguments, then stretches the per-app delay so the animation lasts at least
 * MIN_DURATION_MS. showResult builds a ToolKitResultFragment, may ask the host to show an
 * interstitial, and then posts a task that swaps the result into android.R.id.content. The host
 * activity must implement IAdShowAction, because onAttach casts to it.
 */
package com.file.explorer.manager.space.clean.card.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.arch.router.service.Router;

import com.file.explorer.foundation.base.BaseFragment;
import com.file.explorer.manager.space.clean.card.IAdShowAction;
import com.file.explorer.manager.space.clean.card.ToolKitResultFragment;

public abstract class BaseCardFragment extends BaseFragment {

    public static final long MIN_DURATION_MS = 3000L;

    /**
     * Per-app step delay in milliseconds, later multiplied by appCount. onCreate may raise it so
     * the whole run reaches MIN_DURATION_MS.
     */
    public long resultDelay = 300L;

    public IAdShowAction adShowAction;

    public ToolKitResultFragment resultFragment;

    public int appCount;
    public boolean realFunction;

    public abstract void setupContent();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that does not implement IAdShowAction makes this cast throw ClassCastException.
        adShowAction = (IAdShowAction) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Router.getDefault().injectQueryData(this);
        Bundle args = getArguments();
        if (args != null) {
            appCount = args.getInt("app_counts");
            // The cap keeps long runs bounded: at most 30 × 300 ms, which is 9 s with the default
            // delay.
            if (appCount > 30) {
                appCount = 30;
            }
            realFunction = args.getBoolean("real_function");
            // Worked example: 5 apps × 300 = 1500 < 3000, so resultDelay becomes 600. With 10
            // apps, 3000 is not less than 3000, so the delay stays 300. A count of 0 is skipped,
            // which also avoids dividing by zero.
            if (appCount > 0 && (appCount * resultDelay < MIN_DURATION_MS)) {
                // 按照最小的秒数显示
                resultDelay = MIN_DURATION_MS / appCount;
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The isAdded check drops the swap if the fragment has been detached while the delay ran.
     * commitAllowingStateLoss avoids an exception when the commit lands after state was saved.
     */
    public Runnable showResultTask = () -> {
        if (isAdded()) {
            getParentFragmentManager()
                    .beginTransaction()
                    .replace(android.R.id.content, resultFragment, ToolKitResultFragment.class.getName())
                    .commitAllowingStateLoss();
        }
    };

    public void showResult(int id, String functionName) {
        String toResultType = "inapp";
        if (adShowAction != null){
            toResultType = adShowAction.getResultType();
        }
        // The ad is suppressed only when no apps were counted and the result type is "outapp". Any
        // other combination shows it.
        boolean showAd = (appCount > 0 || !TextUtils.equals(toResultType,"outapp"));//并没有清理到任何进程的时候, 并且资源匹配是application的情况, 不显示广告
        resultFragment = new ToolKitResultFragment();
        Bundle args = new Bundle();
        args.putInt("_id", id);
        args.putString("function", functionName);
        args.putString("from", adShowAction != null ? adShowAction.getFromSource(): "toolkit");
        args.putString("to_result_type",toResultType);
        args.putBoolean("show_ad",showAd);
        args.putInt("app_counts", appCount);
        resultFragment.setArguments(args);
        long delay = 0;
        // The 500 ms delay lets the interstitial open before the result page replaces this screen.
        // With no ad, the result is posted at once.
        if (adShowAction != null &&  showAd) {
            adShowAction.showAd();
            delay = 500;
        }
        // new Handler() binds to the calling thread's looper, so showResult is expected on the
        // main thread.
        new Handler().postDelayed(showResultTask, delay);
    }
}
