// Stand-in for the Moat analytics SDK (white-label "mbrx" build), com.moat.analytics.mobile.mbrx.
// Keeps the ad ids it tracks and the events dispatched to it; it measures nothing.
package com.moat.analytics.mobile.mbrx;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeVideoTracker {

    private final String partnerCode;
    private final Map<String, String> adIds = new HashMap<String, String>();
    private final List<MoatAdEventType> events = new ArrayList<MoatAdEventType>();
    private boolean tracking;

    NativeVideoTracker(String partnerCode) {
        this.partnerCode = partnerCode;
    }

    public boolean trackVideoAd(Map<String, String> adIds, MediaPlayer mediaPlayer, View view) {
        this.adIds.putAll(adIds);
        tracking = true;
        Log.i("Moat", partnerCode + " tracking video " + adIds);
        return true;
    }

    public void dispatchEvent(MoatAdEvent event) {
        if (tracking) {
            events.add(event.eventType);
            Log.i("Moat", partnerCode + " event " + event.eventType);
        }
    }

    public void stopTracking() {
        tracking = false;
    }
}
