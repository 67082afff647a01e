/*
 * A single shared instance holds the current activity, the app's listener and whether an ad is
 * showing. initialize must be called first. onResume registers this object with PelmeVex as the
 * service listener, and onPause replaces it with null. show sets adShowing; the next onPause and
 * onResume pass that flag to PelmeVex, and onResume then clears it. The service callbacks do
 * nothing while no listener is set.
 */
package com.pelmevex.android.api;

import android.app.Activity;

import com.pelmevex.android.core.PelmeVex;
import com.pelmevex.android.utils.Loggy;
import com.pelmevex.android.workflow.AdLoadRequestEvent;
import com.pelmevex.android.workflow.AdState;

import java.util.HashMap;

/**
 * The SDK's API for the app: starts the service, loads and shows the ad of a zone, and
 * turns PelmeVex's service callbacks into the app's IAdEventsListener calls.
 */
public class PelmevexAPI implements PelmeVexAPIListener {

    private static PelmevexAPI instance;

    private Activity activity;
    private IAdEventsListener listener;
    private boolean initialized;
    /**
     * Set by show and cleared at the end of onResume, after onPause and onResume have passed it to
     * PelmeVex.
     */
    private boolean adShowing;

    public static synchronized PelmevexAPI getInstance() {
        if (instance == null) {
            instance = new PelmevexAPI();
        }
        return instance;
    }

    /**
     * The first call loads the manifest; later calls keep the new activity and listener.
     */
    public synchronized void initialize(Activity activity, String baseUrl, String appId, IAdEventsListener listener) {
        this.activity = activity;
        this.listener = listener;
        // Only the first call loads the manifest; later calls just swap the activity and listener,
        // e.g. when a new activity instance calls initialize again.
        if (!initialized) {
            initialized = true;
            Loggy.API("initialize " + baseUrl + " " + appId);
            PelmeVex.getInstance().loadManifest(activity.getApplicationContext(), baseUrl, appId);
        }
    }

    public void onPause(Activity activity) {
        PelmeVex.getInstance().setServiceListener(activity, null, adShowing);
    }

    public void onResume(Activity activity) {
        this.activity = activity;
        PelmeVex.getInstance().setServiceListener(activity, this, adShowing);
        // Cleared after it has been passed, so only the first resume after a show reports an ad as
        // showing.
        adShowing = false;
    }

    public void load(Activity activity, String zone) {
        PelmeVex.getInstance().initAdController(activity, new AdLoadRequestEvent(zone));
    }

    /**
     * Shows the zone's loaded ad; throws when the zone has none.
     */
    public void show(Activity activity, String zone) {
        AdState adState = PelmeVex.getInstance().getAdController(zone);
        // Throws both when the zone has no ad state and when its ad is not loaded, so callers
        // should wait for onAdReady before calling show.
        if (adState == null || !adState.isLoaded()) {
            throw new IllegalStateException("no ad loaded for zone " + zone);
        }
        // Set before showAd, so any onPause during or after the show passes true.
        adShowing = true;
        PelmeVex.getInstance().showAd(activity, adState);
        if (listener != null) {
            listener.onAdShown(zone);
        }
    }

    @Override
    public void onServiceStarted() {
        if (listener != null) {
            listener.onStarted("");
        }
    }

    @Override
    public void onAdDidLoad(AdState adState) {
        if (listener != null) {
            listener.onAdReady(adState.getZone());
        }
    }

    @Override
    public void onAdDidFail(AdState adState) {
        if (listener != null) {
            listener.onAdUnavailable(adState.getZone());
        }
    }

    @Override
    public void onAdClosed(AdState adState, boolean rewarded, HashMap<String, String> vars) {
        if (listener == null) {
            return;
        }
        // Click and reward are reported before the close, so for one zone the app hears
        // onAdClicked, then onAdRewardConfirmation, then onAdClosed, each only if it applies.
        if (adState.clicked) {
            listener.onAdClicked(adState.getZone());
        }
        if (rewarded) {
            listener.onAdRewardConfirmation(adState.getZone());
        }
        listener.onAdClosed(adState.getZone());
    }
}
