/*
 * Wraps the Moat analytics library to measure viewability for one ad activity's web view and
 * native video player. startMoatAnalytics must run first: it sets isEnabled, and every other
 * public method does nothing while that flag is false. The web and video trackers both come from
 * one lazily created MoatFactory. createVideoTracker must precede trackVideoAd and videoComplete,
 * which use the video tracker without a null check.
 */
package com.pelmevex.android.viewability;

import android.media.MediaPlayer;
import android.os.Build;
import android.util.Log;

import com.pelmevex.android.core.AdViewActivity;
import com.pelmevex.android.player.PelmeVexVideoView;
import com.pelmevex.android.properties.App;
import com.pelmevex.android.utils.Loggy;
import com.pelmevex.android.workflow.AdState;
import com.moat.analytics.mobile.mbrx.MoatAdEvent;
import com.moat.analytics.mobile.mbrx.MoatAdEventType;
import com.moat.analytics.mobile.mbrx.MoatAnalytics;
import com.moat.analytics.mobile.mbrx.MoatFactory;
import com.moat.analytics.mobile.mbrx.MoatOptions;
import com.moat.analytics.mobile.mbrx.NativeVideoTracker;
import com.moat.analytics.mobile.mbrx.WebAdTracker;

import java.util.HashMap;

public class Moat {

    private AdViewActivity adViewActivity;
    private boolean isEnabled;
    private WebAdTracker adTracker;
    private NativeVideoTracker moatVideoTracker;
    /**
     * Set on the first trackVideoAd call so later calls on this instance do not register the video
     * again; nothing here resets it.
     */
    private boolean videoStarted;
    private MoatFactory moatFactory;

    public Moat(AdViewActivity adViewActivity) {
        this.adViewActivity = adViewActivity;
    }

    /**
     * True only when the caller's flag is set and the device runs API 16 (Jelly Bean) or newer;
     * for example, a true flag on API 15 gives false.
     */
    public static boolean isMoatEnabled(boolean isMoatEnabled) {
        boolean result = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                isMoatEnabled)
            result = true;

        return result;
    }

    /**
     * Checks whether the Google Play services advertising-ID client is on the classpath by loading
     * the class reflectively; a missing class lands in the catch and logs a dependency hint.
     */
    private static boolean canUseGPS() {
        try {
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            return true;
        } catch (final Exception exc) {
            Log.d("PELMEVEX SDK", "Please add com.google.android.gms:play-services-ads:9.6.1 to dependencies");
            return false;
        }
    }

    public void startMoatAnalytics(boolean isMoatEnabled) {
        isEnabled = isMoatEnabled(isMoatEnabled);
        if (isEnabled == true) {
            Loggy.adViewGroup("Starting Moat");

            // Ad-ID and location collection are turned off when App reports isMBCD or the
            // advertising-ID client is absent; otherwise Moat starts with its default options.
            if (App.getInstance().isMBCD() ||
                    !canUseGPS()) {
                MoatOptions options = new MoatOptions();
                options.disableAdIdCollection = true;
                options.disableLocationServices = true;
                MoatAnalytics.getInstance().start(options, adViewActivity.getApplication());
            } else {
                MoatAnalytics.getInstance().start(adViewActivity.getApplication());
            }
        }
    }

    public void startWebTracking() {
        if (isEnabled == true) {
            // Created once and reused by both startWebTracking and createVideoTracker.
            if (moatFactory == null)
                moatFactory = MoatFactory.create();
            // Each call builds a new tracker over the activity's web view and replaces the
            // previous reference, which is the one stopAdTracker later stops.
            adTracker = moatFactory.createWebAdTracker(adViewActivity.getWebView());
            Loggy.adViewGroup("startWebTracking");
            adTracker.startTracking();
        }
    }

    public void createVideoTracker() {
        if (isEnabled == true) {
            if (moatFactory == null)
                moatFactory = MoatFactory.create();
            moatVideoTracker = moatFactory.createNativeVideoTracker("mediabrixinappvideolegonative42830163564");
        }
    }

    public void trackVideoAd(AdState ad, MediaPlayer mp, PelmeVexVideoView videoView) {
        if (isEnabled == true &&
                videoStarted == false) {
            String crid = null;
            String orderId = null;
            String lineItemId = null;
            String adverID = null;
            String zone = null;
            String prop = null;

            try {
                crid = ad.getCreativeId();
                orderId = ad.getOrderId();
                lineItemId = ad.getLineItemId();
                adverID = ad.getAdId();
                zone = ad.getZone();
                prop = ad.getCode();
            } catch (Exception e) {
                if (crid == null) crid = "0";
                if (orderId == null) orderId = "0";
                if (lineItemId == null) lineItemId = "0";
                if (adverID == null) adverID = "0";
                if (zone == null) zone = "";
                if (prop == null) prop = "";
            }

            // level1 to level4 carry the advertiser, order, line item and creative ids; slicer1
            // and slicer2 carry the ad code and zone.
            HashMap<String, String> adIds = new HashMap<String, String>();
            adIds.put("level1", adverID);
            adIds.put("level2", orderId);
            adIds.put("level3", lineItemId);
            adIds.put("level4", crid);
            adIds.put("slicer1", prop);
            adIds.put("slicer2", zone);

            // Set before the hand-off, so a repeat call skips tracking even if the call below
            // throws.
            videoStarted = true;

            moatVideoTracker.trackVideoAd(adIds, mp, videoView);
        }
    }

    public void videoComplete() {
        if (isEnabled == true) {
            // The completion event is dispatched before stopTracking so it is sent before tracking
            // ends.
            MoatAdEvent event = new MoatAdEvent(MoatAdEventType.AD_EVT_COMPLETE);
            moatVideoTracker.dispatchEvent(event);
            moatVideoTracker.stopTracking();
        }
    }

    public void stopAdTracker() {
        // The null check lets this run safely when startWebTracking was never called.
        if (isEnabled == true &&
             adTracker != null) {
            adTracker.stopTracking();
        }
    }

}
