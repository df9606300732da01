// Stand-in for the maker's ad SDK (com.amberweather.sdk.amberadsdk): requests an interstitial.
// Ads are not part of this build, so every request ends in onError and never in onAdLoaded.
package com.amberweather.sdk.amberadsdk.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amberweather.sdk.amberadsdk.interstitial.base.AmberInterstitialAdListener;

public class AmberInterstitialManager {

    public static final String NO_FILL = "no ads in this build";

    public final String appId;
    public final String unitId;
    public final Conf conf = new Conf();
    public AmberInterstitialAdListener listener;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable reportNoFill = this::reportNoFill;
    public boolean pending;

    public AmberInterstitialManager(Context context, String appId, String unitId,
                                    AmberInterstitialAdListener listener) {
        this.appId = appId;
        this.unitId = unitId;
        this.listener = listener;
    }

    /**
     * The answer (no fill) is posted to the main thread, as a network answer would arrive.
     */
    public void requestAd() {
        pending = true;
        handler.post(reportNoFill);
    }

    public Conf getMutableConf() {
        return conf;
    }

    /**
     * Stops waiting: the pending answer is given now.
     */
    public void returnAdImmediately() {
        if (pending) {
            handler.removeCallbacks(reportNoFill);
            reportNoFill();
        }
    }

    public void destroy() {
        handler.removeCallbacks(reportNoFill);
        pending = false;
        listener = null;
    }

    private void reportNoFill() {
        pending = false;
        if (listener != null) {
            listener.onError(NO_FILL);
        }
    }

    public static final class Conf {
        public String scene;

        public void setScene(String scene) {
            this.scene = scene;
        }
    }
}
