// Stand-in for the maker's ad SDK (com.amberweather.sdk.amberadsdk): a loaded interstitial. This
// build never loads one.
package com.amberweather.sdk.amberadsdk.interstitial.base;

public interface AmberInterstitialAd {
    boolean isAdLoad();

    void showAd();
}
