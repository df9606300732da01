// Stand-in for the native ad service of the wider program. Ads are not part of this build: the
// service is disabled and never has an ad.
package com.file.explorer.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.file.explorer.foundation.service.NativeAdService;

public final class NoNativeAdService implements NativeAdService {

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void loadAd(Context context, String unitId, boolean preload, String from) {
        Log.d("NoNativeAdService", "no ad for " + unitId + " from " + from);
    }

    @Override
    public void preloadAd(Context context, String unitId, boolean preload, String from) {
        loadAd(context, unitId, preload, from);
    }

    @Override
    public boolean isAdReady(String function, String placement) {
        return false;
    }

    @Override
    public void showAd(Activity activity, String function, String placement) {
    }

    @Override
    public void release() {
    }
}
