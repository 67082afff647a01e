/*
 * Fixes the Enhance ad type to "InterstitialAd" and builds the log tag from it; for sdk id "x" the
 * tag is "MoPub::x:InterstitialAd".
 */
package com.mopub.mobileads.enhance.core;

public abstract class EnhanceCustomInterstitialAd extends EnhanceCustomBaseAd {
    @Override
    protected String getAdapterEnhanceAdType() {
        return "InterstitialAd";
    }

    @Override
    protected String getLogTag() {
        return "MoPub::" + getSdkId() + ":InterstitialAd";
    }
}
