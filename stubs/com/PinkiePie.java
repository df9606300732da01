// Stand-in for the ad SDK's load/show entry that the code calls through this name. Ads are not
// part of this build: there is never an ad to load or show, so the call does nothing.
package com;

public final class PinkiePie {
    public static void DianePie() {
    }
}
