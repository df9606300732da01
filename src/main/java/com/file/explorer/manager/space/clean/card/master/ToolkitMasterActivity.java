/*
 * Runs one toolkit flow (boost, CPU cooler or battery), chosen by the "function" router query. It
 * shows a scanning fragment at once and then lets the presenter swap in either the confirm
 * fragment or the result content fragment. With the real function enabled, confirming starts
 * CleanerManager, and the content fragment appears only when a RealFunctionFinishEvent arrives on
 * the EventBus. Back presses are routed by exitDialogShown and awaitingResult to a persuasion
 * dialog, to nothing, or to normal back. The class also implements IAdShowAction, so card
 * fragments can trigger the interstitial loaded here.
 */
package com.file.explorer.manager.space.clean.card.master;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.arch.app.components.proto.ActionBarContainer;
import androidx.arch.core.module.SliceComponent;
import androidx.arch.router.annotation.Link;
import androidx.arch.router.annotation.LinkQuery;
import androidx.arch.router.service.Router;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.file.explorer.event.BackEvent;
import com.file.explorer.event.bus.EventBus;
import com.file.explorer.event.bus.EventObserver;
import com.file.explorer.foundation.dialog.PersuadeDialog;
import com.file.explorer.foundation.service.InterstiAdService;
import com.file.explorer.foundation.service.NativeAdService;
import com.file.explorer.manager.space.clean.FileMasterAppContext;
import com.file.explorer.manager.space.clean.R;
import com.file.explorer.manager.space.clean.card.BatterySaverFragment;
import com.file.explorer.manager.space.clean.card.CpuCoolerFragment;
import com.file.explorer.manager.space.clean.card.IAdShowAction;
import com.file.explorer.manager.space.clean.card.PhoneBoostFragment;
import com.file.explorer.manager.space.clean.card.ToolkitConfimFragment;
import com.file.explorer.manager.space.clean.card.ToolkitScanningFragment;
import com.file.explorer.manager.space.clean.realfunction.CleanerManager;
import com.file.explorer.manager.space.clean.realfunction.event.RealFunctionFinishEvent;
import com.file.explorer.manager.space.clean.realfunction.utils.SystemUtils;
import com.file.explorer.manager.space.clean.task.TaskInfo;

import java.util.List;

@Link("/toolkit_master")
public class ToolkitMasterActivity extends AppCompatActivity
        implements ToolkitMasterContract.UI, ActionBarContainer,
        IAdShowAction, ToolkitConfimFragment.OnConfimCallBack,
        EventObserver<RealFunctionFinishEvent> {

    /**
     * These keys match those BaseCardFragment reads from its arguments, so the activity and the
     * fragment must agree on them.
     */
    public static final String REAL_FUNCTION_KEY = "real_function";
    public static final String APP_COUNTS_KEY = "app_counts";

    /**
     * An empty or missing value is turned into "BOOST" in initFlow.
     */
    @LinkQuery("function")
    public String functionName;

    @LinkQuery("title")
    public String pageTitle;


    @LinkQuery("from")
    public String fromSource;

    @LinkQuery("to_result_type")
    public String resultType;


    public Toolbar toolbar;

    public Fragment contentFragment;
    public ToolkitMasterPresenter presenter;
    public InterstiAdService interstitialAdService;
    public ToolkitConfimFragment confirmFragment;
    public boolean realFunction;
    public String interstitialAdPlacement;
    public String nativeAdPlacement;
    /**
     * Nothing here resets this flag, so once the dialog has been shown every later back press
     * takes the default path.
     */
    public boolean exitDialogShown = false;

    // 标记用户点击确认后正在等待结果，此时不应处理back事件
    public boolean awaitingResult = false;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolkit);
        // Query injection must come before initFlow, which reads functionName, fromSource and
        // resultType.
        Router.getDefault().injectQueryData(this);
        toolbar = findViewById(R.id.toolbar);
        presenter = new ToolkitMasterPresenter(this);
        // Registering before initFlow means a RealFunctionFinishEvent posted during the flow is
        // already observed.
        EventBus.getDefault().register(this);
        initFlow();
        // This must follow initFlow, because initFlow overwrites pageTitle, which the toolbar
        // title reads.
        presenter.initToolbar();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initFlow() {
        // The scanning fragment goes in first, so something is on screen while the tasks load.
        showScanningFragment();

        if (TextUtils.isEmpty(functionName)) {
            functionName = "BOOST";
        }
        // Any name other than CPUCOOL or BATTERY falls to the boost setup. pageTitle is always
        // replaced here, whatever the query supplied.
        switch (functionName) {
            case "CPUCOOL":
                contentFragment = new CpuCoolerFragment();
                nativeAdPlacement = getString(R.string.PFM_ResultPage_CpuCooler_native);
                interstitialAdPlacement = getString(R.string.PFM_ResultPage_CpuCooler_interstitial);
                pageTitle = getString(R.string.app_card_cpu_cooler);
                break;
            case "BATTERY":
                contentFragment = new BatterySaverFragment();
                nativeAdPlacement = getString(R.string.PFM_ResultPage_BatterySaver_native);
                interstitialAdPlacement = getString(R.string.PFM_ResultPage_BatterySaver_interstitial);
                pageTitle = getString(R.string.app_card_battery_saver);
                break;
            case "BOOST":
            default:
                contentFragment = new PhoneBoostFragment();
                nativeAdPlacement = getString(R.string.PFM_ResultPage_Boost_native);
                interstitialAdPlacement = getString(R.string.PFM_ResultPage_Boost_interstitial);
                pageTitle = getString(R.string.app_card_phone_boost);
                break;
        }

        // This value is read once for the content fragment's arguments. onConfirm checks the
        // setting again at confirm time.
        realFunction = SystemUtils.isRealFunctionEnabled(this);
        this.confirmFragment = ToolkitConfimFragment.newInstance(functionName, fromSource);
        this.confirmFragment.setOnConfimCallBack(this);

        Bundle args = new Bundle();
        args.putString("from", fromSource);
        args.putString("to_result_type",resultType);
        args.putString("title", pageTitle);
        args.putBoolean(REAL_FUNCTION_KEY, realFunction);
        contentFragment.setArguments(args);
        // Loading starts only after the arguments are set, because the presenter later writes
        // app_counts into this same Bundle.
        presenter.loadTasks(this,resultType);
        NativeAdService nativeAdService = SliceComponent.getDefault().getSlice(NativeAdService.class);
        if (nativeAdService != null && nativeAdService.isEnabled()) {
            nativeAdService.loadAd(this, nativeAdPlacement, false, fromSource);
        }
        this.interstitialAdService = SliceComponent.getDefault().getSlice(InterstiAdService.class);
        if (interstitialAdService != null && interstitialAdService.isEnabled()) {
            interstitialAdService.loadAd(this, interstitialAdPlacement, false, fromSource);
        }
    }

    @Override
    public void onEvent(RealFunctionFinishEvent event) {
        // The existing Bundle is edited in place, so the from, title and result-type entries
        // survive; only the flag and the cleaned count change.
        Bundle args = contentFragment.getArguments();
        if (args != null) {
            args.putBoolean(REAL_FUNCTION_KEY, true);
            args.putInt(APP_COUNTS_KEY, event.appCount);
            contentFragment.setArguments(args);
        }
        FragmentManager manager = getSupportFragmentManager();
        // After the content fragment replaces the container, awaitingResult is cleared 200 ms
        // later, and back presses are handled normally again.
        manager.beginTransaction().replace(R.id.toolkit_container, contentFragment, "toolkit")
                .commitAllowingStateLoss();
        // 延迟重置标志
        new Handler().postDelayed(() -> awaitingResult = false, 200);
    }

    @Override
    public AppCompatActivity getActivity() {
        return this;
    }

    @Override
    public String getFromSource() {
        return fromSource;
    }

    @Override
    public String getPageTitle() {
        return pageTitle;
    }

    @Override
    public void showAd() {
        // No interstitial is shown after finish() has been called, or when the app context
        // disallows ads. The ad must also be ready for this function and placement.
        if (interstitialAdService != null
                && !finished
                && FileMasterAppContext.getInstance().isAdAllowed()) {

            if (interstitialAdService.isAdReady(functionName, interstitialAdPlacement)) {
                interstitialAdService.showAd(this, functionName, interstitialAdPlacement);
            }
        }
    }

    /**
     * Set by the finish override and read by showAd, so a delayed ad request made while the
     * activity is closing is dropped.
     */
    public boolean finished;

    @Override
    public void finish() {
        super.finish();
        finished = true;
    }

    @Override
    public Fragment getContentFragment() {
        return contentFragment;
    }

    @Override
    public void onBackPressed() {
        // A second back press after the dialog was shown goes straight to default handling, which
        // closes the activity.
        if (exitDialogShown) {
            super.onBackPressed();
            return;
        }

        // 用户已点击确认，正在等待结果页，此时不处理back事件
        if (awaitingResult) {
            return;
        }

        // BaseCardFragment puts the result page into android.R.id.content. A null here means the
        // flow is still in the scanning, confirm or content stage.
        Fragment resultFragment = getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        if (resultFragment == null) {
            exitDialogShown = true;
            PersuadeDialog exitDialog = new PersuadeDialog(this);

            exitDialog.setPersuadeType(functionName);
            Fragment contentFragment = getSupportFragmentManager().findFragmentById(R.id.toolkit_container);

            // On the confirm page the dialog's positive button runs the confirmation and the
            // negative button leaves.
            if (contentFragment instanceof ToolkitConfimFragment) {
                exitDialog.setMode(PersuadeDialog.MODE_CONFIRM);
                exitDialog.setOnPositiveClickListener(((ToolkitConfimFragment) contentFragment)::confirm);
                exitDialog.setOnNegativeClickListener(this::finish);
            } else {
                // While scanning, the pending result is paused and BackEvent(1) is posted.
                // Dismissing the dialog reschedules the result with the remaining minimum delay
                // and posts BackEvent(2).
                exitDialog.setMode(PersuadeDialog.MODE_SCANNING);
                exitDialog.setOnPositiveClickListener(this::finish);
                exitDialog.setOnDialogDismissListener(() -> {
                    presenter.scheduleResult();
                    EventBus.getDefault().post(new BackEvent(2,null));
                });
                // cancelPending clears every queued presenter callback, so the scan result cannot
                // replace the screen under the dialog.
                presenter.cancelPending();
                EventBus.getDefault().post(new BackEvent(1,null));
            }
            exitDialog.show();
        } else {
            // 已有结果页，正常执行返回（关闭结果页等）
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The toolbar home arrow uses the same back logic as the hardware back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showScanningFragment() {
        Fragment scanningFragment = ToolkitScanningFragment.newInstance(functionName, fromSource);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.toolkit_container, scanningFragment, "ToolkitScanningFragment")
                .commitAllowingStateLoss();
    }

    @Override
    public String getResultType() {
        // An empty or missing result type is reported as "inapp".
        return TextUtils.isEmpty(resultType)?"inapp":resultType;
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    public ToolkitConfimFragment getConfirmFragment() {
        return confirmFragment;
    }

    @Override
    public void onConfirm(List<TaskInfo> checkedApps, String from , String toResultType) {
        // Without the real function, the number of checked apps goes straight into the content
        // fragment. With it, cleaning starts and the content fragment waits for onEvent.
        if (!SystemUtils.isRealFunctionEnabled(this)) {
            Bundle args = contentFragment.getArguments();
            if (args != null) {
                args.putInt(APP_COUNTS_KEY, checkedApps.size());
                contentFragment.setArguments(args);
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.toolkit_container, contentFragment, "toolkit")
                    .commitAllowingStateLoss();
        } else {
            CleanerManager.getInstance().startClean(FileMasterAppContext.getInstance().getApplicationContext(), checkedApps, from, toResultType);
            // 用户已确认，设置标志防止back事件被误判
            awaitingResult = true;
        }
        // The pages that follow use dark toolbar icons and title, while the confirm page set them
        // to white.
        presenter.setDarkTheme(true);
    }

    @Override
    public String getFunctionName() {
        return functionName;
    }
}
