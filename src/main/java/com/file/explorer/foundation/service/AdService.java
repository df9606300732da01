/*
 * Ad operations that callers use: load or preload by unit id and source tag, check readiness and
 * show by function and placement, and release.
 */
package com.file.explorer.foundation.service;

import android.app.Activity;
import android.content.Context;

/**
 * An ad service found through SliceComponent.getSlice.
 */
public interface AdService {

    boolean isEnabled();

    void loadAd(Context context, String unitId, boolean preload, String from);

    void preloadAd(Context context, String unitId, boolean preload, String from);

    boolean isAdReady(String function, String placement);

    void showAd(Activity activity, String function, String placement);

    void release();
}
