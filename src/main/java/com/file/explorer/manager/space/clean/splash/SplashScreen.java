/*
 * Hosts the launch flow: it shows a privacy page or the splash page depending on a stored flag,
 * and requests a splash interstitial unless the app was opened from a push message. It also
 * decides when to show that ad or route to the home screen. The splash fragment calls back through
 * ISplashAction when its progress finishes, and an ad that loads while the splash page shows asks
 * the fragment to finish early. The resumed and adPending flags hold back showing an ad until the
 * activity is in the foreground. Analytics events, extra ad preloads and a remote config fetch are
 * started alongside.
 */
package com.file.explorer.manager.space.clean.splash;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.arch.core.module.SliceComponent;
import androidx.arch.router.service.Router;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.amberweather.sdk.amberadsdk.AmberAdSdk;
import com.amberweather.sdk.amberadsdk.interstitial.base.AmberInterstitialAd;
import com.amberweather.sdk.amberadsdk.interstitial.base.AmberInterstitialAdListener;
import com.amberweather.sdk.amberadsdk.manager.AmberInterstitialManager;
import com.file.explorer.foundation.preference.ABPreferences;
import com.file.explorer.foundation.service.InterstiAdService;
import com.file.explorer.foundation.service.NativeAdService;
import com.file.explorer.foundation.utils.StatisUtils;
import com.file.explorer.manager.space.clean.FileMasterAppContext;
import com.file.explorer.manager.space.clean.R;
import com.file.explorer.manager.space.clean.remote.RemoteConfig;

import com.file.explorer.foundation.preference.KeyValueStore;

import java.util.HashMap;

public class SplashScreen extends FragmentActivity implements ISplashAction {

    /**
     * Delay before preloading the result-page ads after the splash interstitial is requested.
     */
    public static final int DELAY_MS               = 1000;
    /**
     * Length of the splash progress fill and the default timeout before the flow moves on.
     */
    public static final int TIMEOUT_LONG_MS        = 12000;
    /**
     * Shorter timeout used when the launch came from a push message.
     */
    public static final int TIMEOUT_FCM_MS        = 5000;

    public AmberInterstitialManager interstitialManager;
    public AmberInterstitialAd      interstitialAd;
    public View                     container;
    /**
     * Set when the ad was ready but the activity was paused; cleared in onResume.
     */
    public boolean                  adPending;
    /**
     * True between onResume and onPause; an ad is shown and the fragment is refilled only while
     * this holds.
     */
    public boolean                  resumed;
    /**
     * Stored flag read once in showStartPage; it picks the page, the ad unit, the event names and
     * the first_open value sent home.
     */
    public boolean                  privacyVisible;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        container = findViewById(R.id.container);
        reportForegroundOpen();
        showStartPage();
        ABPreferences.init(this);
    }

    private void showStartPage() {
        FileMasterAppContext.setSplashStarted(true);

        // Defaults to true, so with no stored value the privacy page is shown.
        privacyVisible = KeyValueStore.get("app").getBoolean("start_page_visible", true);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        boolean isFcm = isLaunchedFromFcm();
        // The splash page is always created here with KEY_FROM false, so it moves on through its
        // own timeout.
        if (privacyVisible) {
            transaction.replace(R.id.container, PrivacyFragment.newInstance(),
                    PrivacyFragment.class.getSimpleName()).commit();
        } else {
            transaction.replace(R.id.container, SplashFragment.newInstance(false, isFcm),
                    SplashFragment.class.getSimpleName()).commit();
        }

        reportAppOpen();
        // Push launches request no interstitial, so interstitialManager stays null and
        // showAdOrNavigate goes straight home.
        if (!isFcm) {
            loadInterstitialAd();
        }
        StatisUtils.logEventWithParam(this, "start_lottie_pv", "first_open", privacyVisible ? "true" : "false");

        fetchRemoteConfig();
    }

    private boolean isLaunchedFromFcm() {
        Intent intent = getIntent();
        if (intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
            Bundle extras = intent.getExtras();
            // A launcher intent whose extras carry google.message_id, the key Firebase Cloud
            // Messaging adds, is treated as a push-message launch and logged.
            if(extras != null && extras.keySet() != null && extras.keySet().contains("google.message_id")) {
                StatisUtils.logEvent(this, "dev_fcm_app_open");
                return true;
            }
        }
        return false;
    }

    private void loadInterstitialAd() {
        // The ad unit and event names follow privacyVisible: one set for the second page after the
        // privacy page, another for a normal start.
        String adUnitId = privacyVisible ? getString(R.string.PFM_GuidePage_2nd_interstitial) :
                getString(R.string.PFM_StartPage_interstitial);
        StatisUtils.logEventWithParam(this, "ad_interstitial_request", "ads_id", adUnitId);
        StatisUtils.logEvent(this,
                privacyVisible ? "first_open_2nd_request" :  "app_open_interstitial_request");
        StatisUtils.logEvent(this,
                privacyVisible ? "adpv_first_open_2nd" : "adpv_app_open");
        interstitialManager = new AmberInterstitialManager(this, getString(R.string.ads_appid),
                adUnitId, new AmberInterstitialAdListener() {
            @Override
            public void onAdRequest(AmberInterstitialAd amberInterstitialAd) {
            }

            @Override
            public void onAdLoaded(AmberInterstitialAd amberInterstitialAd) {
                StatisUtils.logEventWithParam(SplashScreen.this, "ad_interstitial_loaded", "ads_id", adUnitId);
                StatisUtils.logEvent(SplashScreen.this,
                        privacyVisible ? "first_open_2nd_loaded" : "app_open_interstitial_loaded");
                interstitialAd = amberInterstitialAd;

                // Only the splash page is told to finish early. While the activity is paused
                // finishFragment does nothing, and the fragment's timeout calls showAdOrNavigate
                // later.
                if (!privacyVisible) {
                    finishFragment(false);
                }
            }

            @Override
            public void onError(String s) {

            }

            @Override
            public void onLoggingImpression(AmberInterstitialAd amberInterstitialAd) {
                StatisUtils.logEventWithParam(SplashScreen.this, "ad_interstitial_show", "ads_id", adUnitId);
                StatisUtils.logEvent(SplashScreen.this,
                        privacyVisible ? "first_open_2nd_show" : "app_open_interstitial_show");
                container.setBackgroundColor(Color.WHITE);
            }

            @Override
            public void onAdClose(AmberInterstitialAd amberInterstitialAd) {
                // Closing the ad ends the splash flow by going home.
                navigateHome();
            }

            @Override
            public void onAdClicked(AmberInterstitialAd amberInterstitialAd) {
                StatisUtils.logEventWithParam(SplashScreen.this, "ad_interstitial_click", "ads_id", adUnitId);
                StatisUtils.logEvent(SplashScreen.this,
                        privacyVisible ? "first_open_2nd_click" : "app_open_interstitial_click");
            }
        });
        interstitialManager.getMutableConf().setScene(
                privacyVisible ? "first_open_2nd_interstitial" : "app_splash_interstitial");
        interstitialManager.requestAd();
        // The result-page preloads start 1000 ms after the request; loadServiceAds checks
        // isDestroyed because the activity may be gone by then.
        new Handler().postDelayed(this::loadServiceAds, DELAY_MS);
    }

    private void loadServiceAds() {
        if(isDestroyed()) {
            return;
        }
        // Each service is looked up separately and skipped when it is not registered.
        NativeAdService nativeService = SliceComponent.getDefault().getSlice(NativeAdService.class);
        if (nativeService != null) {
            nativeService.preloadAd(this,
                    getString(R.string.PFM_ResultPage_Clean_native),
                    true, "splash");
        }

        InterstiAdService interstiService = SliceComponent.getDefault().getSlice(InterstiAdService.class);
        if (interstiService != null) {
            interstiService.preloadAd(this,
                    getString(R.string.PFM_ResultPage_Clean_interstitial),
                    true, "splash");
        }
    }

    private void reportAppOpen() {
        HashMap<String, String> params = new HashMap<>();
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            long firstInstallTime = info.firstInstallTime;
            long lastUpdateTime = info.lastUpdateTime;
            // Equal times mean the app has not been updated since install, so only the plain
            // app_open event is sent; a failed lookup also falls back to that event.
            if (lastUpdateTime != firstInstallTime) {
                params.put("last_update_timestamp", String.valueOf(lastUpdateTime));
            }
        } catch (PackageManager.NameNotFoundException  e) {
            e.printStackTrace();
        }
        if (params.size() > 0) {
            StatisUtils.logEventWithParams(this, "app_open", params);
        } else {
            StatisUtils.logEvent(this, "app_open");
        }
    }

    private void finishFragment(boolean ignoreDone) {
        // While paused nothing is refilled. The fragment's own timeout still reaches
        // showAdOrNavigate, which then sets adPending for onResume.
        if (!resumed) {
            return;
        }

        // The lookup by tag returns null while the privacy page is shown, and then nothing
        // happens.
        SplashFragment fragment = (SplashFragment) getSupportFragmentManager()
                .findFragmentByTag(SplashFragment.class.getSimpleName());
        if (fragment != null) {
            fragment.finishProgress(ignoreDone);
        }
    }

    private void navigateHome() {
        // first_open carries privacyVisible, and finish() removes the splash activity after
        // routing.
        Router.link("/home").with("first_open", privacyVisible).go(this);
        finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Acts only while the splash page is current. Once timeoutTask has hidden its main view
        // the flow is already handing off to the ad or home, so the new intent is ignored; before
        // that it goes home at once.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != null && fragment instanceof SplashFragment) {
            boolean isSplashReady = ((SplashFragment)fragment).isMainViewVisible();
            if(!isSplashReady) {
                navigateHome();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (interstitialManager != null) {
            interstitialManager.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // adPending is set when showAdOrNavigate found a loaded ad while paused, and is cleared
        // here, so a later resume (after the ad closes) does not go home again. Refilling with
        // ignoreDone true ends in showAdOrNavigate again. If the ad is no longer loaded, the app
        // goes home.
        if (!adPending) {
            return;
        }
        adPending = false;
        if(interstitialAd != null && interstitialAd.isAdLoad()) {
            finishFragment(true);
        } else {
            navigateHome();
        }
    }

    public void reportForegroundOpen() {
        Intent intent = getIntent();
        if(intent == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        // Null source bounds count as an open from elsewhere and non-null bounds as an icon tap.
        // In the icon case the bounds are cleared on the intent, so a later read of this same
        // intent reports others.
        boolean launchByApp = intent.getSourceBounds() == null;
        if(!launchByApp) {
            params.put("from", "icon");
            params.put("alive_status", FileMasterAppContext.getAliveStatus()+"");
            StatisUtils.logEventWithParams(this, "opens_to_foreground", params);
            intent.setSourceBounds(null);
        }else {
            params.put("from", "others");
            params.put("alive_status", FileMasterAppContext.getAliveStatus()+"");
            StatisUtils.logEventWithParams(this, "opens_to_foreground", params);
        }
    }

    /**
     * Fetch remote configuration and apply the bidding eCPM factors
     */
    public void fetchRemoteConfig() {
        StatisUtils.logEvent(this, "remote_config_request");
        // Success is logged on every callback, but the factors are applied only when non-null.
        RemoteConfig.getInstance().fetch(factor -> {
            StatisUtils.logEvent(this, "remote_config_success");
            if (factor != null) {
                AmberAdSdk.getInstance().setBiddingEcpmFactors(factor);
            }
        });
    }

    @Override
    public boolean isAdLoaded() {
        // Checks only that an ad was stored, not isAdLoad(); showAdOrNavigate sets it back to null
        // after showing, so this reads false again then.
        return interstitialAd != null;
    }

    @Override
    public void showAdOrNavigate() {
        if (interstitialManager != null) {
            interstitialManager.returnAdImmediately();
        }
        if (interstitialAd != null && interstitialAd.isAdLoad()) {
            if (resumed) {
                interstitialAd.showAd();
                interstitialAd = null;
            } else {
                adPending = true;
            }
        } else {
            navigateHome();
        }
    }
}
