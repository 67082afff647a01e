// Stand-in for the Enhance framework's interstitial connector base: the ad events a connector
// reports reach Enhance (here its log).
package com.sysafen.enhance.sdks.implementation;

public abstract class InterstitialAdSdk extends BaseSdk {
    public abstract boolean showInterstitialAd();
    public abstract boolean showInterstitialAd(String placement);
    public abstract void forceHide();

    private boolean m_ready;

    public boolean isInterstitialReady() { return m_ready; }

    protected void onInterstitialReady() { m_ready = true; logEvent("interstitial ready"); }
    protected void onInterstitialUnavailable() { m_ready = false; logEvent("interstitial unavailable"); }
    protected void onInterstitialShowing() { m_ready = false; logEvent("interstitial showing"); }
    protected void onInterstitialCompleted() { logEvent("interstitial completed"); }
    protected void onInterstitialFailedToShow() { logEvent("interstitial failed to show"); }
    protected void onInterstitialClicked() { logEvent("interstitial clicked"); }
}
