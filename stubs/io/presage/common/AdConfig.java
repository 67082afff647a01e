// Stand-in for Ogury's io.presage.common.AdConfig (Ogury/Presage SDK): the ad unit an ad is for.
package io.presage.common;

public class AdConfig {
    private final String mAdUnitId;

    public AdConfig(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }
}
