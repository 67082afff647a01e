// Stand-in for the Enhance framework's interstitial connector base: the ad events a connector
// reports reach Enhance (here its log).
package com.sysafen.enhance.sdks.implementation;

public abstract class InterstitialAdSdk extends BaseSdk {
    public abstract boolean showInterstitialAd();
    public abstract boolean showInterstitialAd(String placement);
    public abstract void forceHide();

    protected void onInterstitialReady() { logEvent("interstitial ready"); }
    protected void onInterstitialUnavailable() { logEvent("interstitial unavailable"); }
    protected void onInterstitialShowing() { logEvent("interstitial showing"); }
    protected void onInterstitialCompleted() { logEvent("interstitial completed"); }
    protected void onInterstitialFailedToShow() { logEvent("interstitial failed to show"); }
    protected void onInterstitialClicked() { logEvent("interstitial clicked"); }
}
