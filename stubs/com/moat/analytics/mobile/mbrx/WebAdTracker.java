// Stand-in for the Moat analytics SDK (white-label "mbrx" build), com.moat.analytics.mobile.mbrx.
// Keeps whether it is tracking its web view; it measures nothing.
package com.moat.analytics.mobile.mbrx;

import android.util.Log;
import android.webkit.WebView;

public class WebAdTracker {

    private final WebView webView;
    private boolean tracking;

    WebAdTracker(WebView webView) {
        this.webView = webView;
    }

    public void startTracking() {
        tracking = true;
        Log.i("Moat", "tracking " + webView);
    }

    public void stopTracking() {
        tracking = false;
        Log.i("Moat", "stopped tracking " + webView);
    }
}
