// Stand-in for the native and interstitial ad services of the wider program. Ads are not part of
// this build: the service is disabled and never has an ad.
package com.file.explorer.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.file.explorer.foundation.service.InterstiAdService;
import com.file.explorer.foundation.service.NativeAdService;

public final class NoAdService implements NativeAdService, InterstiAdService {

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void loadAd(Context context, String unitId, boolean preload, String from) {
        Log.d("NoAdService", "no ad for " + unitId + " from " + from);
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
