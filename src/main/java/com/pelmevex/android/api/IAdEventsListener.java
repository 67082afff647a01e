package com.pelmevex.android.api;

/**
 * The app's listener of ad events; each names the zone concerned ("" for the service).
 */
public interface IAdEventsListener {
    void onStarted(String zone);

    void onAdReady(String zone);

    void onAdUnavailable(String zone);

    void onAdClosed(String zone);

    void onAdRewardConfirmation(String zone);

    void onAdShown(String zone);

    void onAdClicked(String zone);
}
