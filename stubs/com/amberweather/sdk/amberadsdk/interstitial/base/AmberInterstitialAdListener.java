// Stand-in for the maker's ad SDK (com.amberweather.sdk.amberadsdk): interstitial events. This
// build reports only onError.
package com.amberweather.sdk.amberadsdk.interstitial.base;

public interface AmberInterstitialAdListener {
    void onAdRequest(AmberInterstitialAd ad);

    void onAdLoaded(AmberInterstitialAd ad);

    void onError(String message);

    void onLoggingImpression(AmberInterstitialAd ad);

    void onAdClose(AmberInterstitialAd ad);

    void onAdClicked(AmberInterstitialAd ad);
}
