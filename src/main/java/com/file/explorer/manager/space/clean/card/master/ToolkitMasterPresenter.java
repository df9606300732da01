/*
 * Loads the target tasks on an IO thread and holds back the result until at least MIN_DURATION_MS
 * has passed since loading began. handleResult then shows either the confirm fragment or the
 * content fragment with the task count. pendingResult, startTime and the handler are shared with
 * cancelPending and scheduleResult, so the exit dialog can pause the result and resume it with the
 * remaining delay. The presenter also colors the toolbar and logs a page-view event for each known
 * function.
 */
package com.file.explorer.manager.space.clean.card.master;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.file.explorer.foundation.utils.StatisUtils;
import com.file.explorer.manager.space.clean.R;
import com.file.explorer.manager.space.clean.realfunction.utils.SystemUtils;
import com.file.explorer.manager.space.clean.task.TargetTaskFetcher;
import com.file.explorer.manager.space.clean.task.TaskInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class ToolkitMasterPresenter implements ToolkitMasterContract.Presenter {


    public static final long MIN_DURATION_MS = 3000L;
    /**
     * This is null until the fetched tasks arrive in onNext.
     */
    public Runnable pendingResult; // 延迟结果展示任务
    public final Handler handler = new Handler();
    public long startTime = 0;
    /**
     * This is set once the confirm page is shown. Any later handleResult call then goes straight
     * to the content fragment with the count.
     */
    public boolean resultShown = false;

    public ToolkitMasterContract.UI view;
    public Context appContext;

    public ToolkitMasterPresenter(ToolkitMasterContract.UI view) {
        this.view = view;
        // Only the application context is kept for the settings checks and event logging.
        appContext = view.getActivity().getApplicationContext();
    }


    /**
     * The detected count is written into the content fragment's own arguments before it replaces
     * the container.
     */
    private void showResultFragment(int resultCount) {
        Bundle args = view.getContentFragment().getArguments();
        if (args != null) {
            // 更新实际检测到的可清理应用数量
            args.putInt("app_counts", resultCount);
            view.getContentFragment().setArguments(args);
        }
        FragmentManager manager = view.getActivity().getSupportFragmentManager();
        manager.beginTransaction().replace(R.id.toolkit_container, view.getContentFragment(), "toolkit")
                .commitAllowingStateLoss();
    }


    private void handleResult(String resultType, List<TaskInfo> resultTasks) {
        // 已销毁则放弃

        if (view.getActivity().isFinishing() || view.getActivity().isDestroyed()) {
            return;
        }
        trackPage(view.getFunctionName());
        if (resultShown) {
            showResultFragment(resultTasks.size());
            return;
        }
        // Worked example: 4 tasks with the real function on, or with resultType "outapp", lead to
        // the confirm page. 4 tasks with "inapp" and no real function, or 0 tasks in any mode,
        // lead to the content fragment with that count.
        if (resultTasks.size() > 0 &&
                (SystemUtils.isRealFunctionEnabled(appContext)
                        || !TextUtils.isEmpty(resultType) && resultType.equals("outapp"))) {
            view.getConfirmFragment().setTaskList(resultTasks);
            view.getActivity().getSupportFragmentManager()
                    .beginTransaction().replace(R.id.toolkit_container, view.getConfirmFragment(), "confirmFragment").commitAllowingStateLoss();
            // White toolbar icons and title are used for the confirm page.
            setDarkTheme(false);
            resultShown = true;
        } else {
            showResultFragment(resultTasks.size());
        }
    }

    /**
     * 上报页面统计
     */
    private void trackPage(String functionName) {
        if (TextUtils.isEmpty(functionName)) {
            return;
        }
        String pageName;
        // Unknown function names map to an empty name, and no event is logged for them.
        switch (functionName) {
            case "BOOST":
                pageName = "boost_scanresult_pv";
                break;
            case "BATTERY":
                pageName = "saver_scanresult_pv";
                break;
            case "CPUCOOL":
                pageName = "cooler_scanresult_pv";
                break;
            default:
                pageName = "";
                break;
        }
        if (!TextUtils.isEmpty(pageName)) {
            StatisUtils.logEvent(appContext, pageName, "from", view.getFromSource());
        }
    }

    @Override
    public void setDarkTheme(boolean dark) {
        Drawable icon = view.getActivity().getResources().getDrawable(R.drawable.abc_ic_ab_back_material);

        if (dark) {
            icon.setColorFilter(view.getActivity().getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        } else {
            icon.setColorFilter(view.getActivity().getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        }
        view.getToolbar().setNavigationIcon(icon);

        view.getToolbar().setTitleTextColor(dark ? Color.BLACK : Color.WHITE);
    }


    @Override
    public void loadTasks(Context context, String resultType) {
        // Both onNext and scheduleResult measure the minimum display time from this timestamp.
        startTime = System.currentTimeMillis();
        // The fetch runs on the IO scheduler, and the list is delivered on the main thread, where
        // the fragment work happens.
        Observable.create((ObservableOnSubscribe<List<TaskInfo>>) emitter ->
                emitter.onNext(TargetTaskFetcher.fetchTasks(context.getApplicationContext())))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<TaskInfo>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull List<TaskInfo> resultTasks) {
                        long actualDuration = System.currentTimeMillis() - startTime;

                        pendingResult = () -> {
                            handleResult(resultType, resultTasks);
                        };
                        // 计算剩余延迟并安排显示结果
                        handler.postDelayed(pendingResult, actualDuration < MIN_DURATION_MS
                                ? MIN_DURATION_MS - actualDuration : 0);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public void cancelPending() {
        // 取消待执行的结果展示
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void scheduleResult() {
        // Worked example: if the dialog is dismissed 1 s after loading began, the result comes 2 s
        // later. If it is dismissed after 5 s, the result comes at once.
        long elapsed = System.currentTimeMillis() - startTime;
        handler.postDelayed(pendingResult, elapsed < MIN_DURATION_MS
                ? MIN_DURATION_MS - elapsed : 0);
    }


    @Override
    public void initToolbar() {
        Toolbar toolbar = view.getToolbar();
        toolbar.setTitle(view.getPageTitle());
        toolbar.setTitleTextColor(Color.BLACK);
        setDarkTheme(true);
        AppCompatActivity activity = this.view.getActivity();
        activity.setSupportActionBar(toolbar);
        // The navigation icon is routed through the activity's back logic, so it also gets the
        // exit dialog handling.
        toolbar.setNavigationOnClickListener(v -> activity.onBackPressed());
        // Home-as-up is enabled only once the toolbar is installed as the support action bar.
        if (activity.getSupportActionBar() != null) {
            activity.setSupportActionBar(toolbar);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setHomeButtonEnabled(true);
        }
    }
}
