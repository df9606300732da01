// Stand-in for the maker's ad SDK (com.amberweather.sdk.amberadsdk). Ads are not part of this
// build: the SDK keeps the settings it is given and never has an ad.
package com.amberweather.sdk.amberadsdk;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class AmberAdSdk {

    private static final AmberAdSdk INSTANCE = new AmberAdSdk();

    /**
     * Per-network factors applied to bidding eCPMs, from remote config.
     */
    public Map<String, Double> biddingEcpmFactors = Collections.emptyMap();

    public static AmberAdSdk getInstance() {
        return INSTANCE;
    }

    public void setBiddingEcpmFactors(Map<String, Double> factors) {
        biddingEcpmFactors = new HashMap<>(factors);
    }
}
