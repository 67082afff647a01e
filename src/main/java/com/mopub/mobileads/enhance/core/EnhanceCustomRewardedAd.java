/*
 * Fixes the Enhance ad type to "RewardedAd" and builds the log tag from it; for sdk id "x" the tag
 * is "MoPub::x:RewardedAd".
 */
package com.mopub.mobileads.enhance.core;

public abstract class EnhanceCustomRewardedAd extends EnhanceCustomBaseAd {
    @Override
    protected String getAdapterEnhanceAdType() {
        return "RewardedAd";
    }

    @Override
    protected String getLogTag() {
        return "MoPub::" + getSdkId() + ":RewardedAd";
    }
}
