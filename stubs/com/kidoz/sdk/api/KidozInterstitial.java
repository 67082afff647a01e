// Stand-in for the Kidoz SDK's interstitial: loads when the SDK is initialised and online, shows, closes.
package com.kidoz.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.kidoz.sdk.api.ui_views.interstitial.BaseInterstitial;

public class KidozInterstitial extends BaseInterstitial {
    public enum AD_TYPE { INTERSTITIAL, REWARDED_VIDEO }

    private final Activity activity;
    private IOnInterstitialEventListener listener;
    private boolean loaded;
    private static KidozInterstitial s_onScreen;

    public KidozInterstitial(Activity activity, AD_TYPE type) {
        this.activity = activity;
    }

    public void setOnInterstitialEventListener(IOnInterstitialEventListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (!KidozSDK.isInitialised()) {
            listener.onLoadFailed();
            return;
        }
        // No ad is requested here: readiness is settled at once, on the calling thread, from
        // whether a network is connected, while the real SDK fetches an ad and answers later.
        NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        loaded = network != null && network.isConnected();
        if (loaded) listener.onReady();
        else listener.onNoOffers();
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        s_onScreen = this;
        listener.onOpened();
    }

    /** The user closes the ad on screen, which the real SDK's own view reports. */
    public static void userClose() {
        KidozInterstitial shown = s_onScreen;
        if (shown == null) return;
        s_onScreen = null;
        shown.listener.onClosed();
    }
}
