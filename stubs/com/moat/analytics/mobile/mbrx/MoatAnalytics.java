// Stand-in for the Moat analytics SDK (white-label "mbrx" build), com.moat.analytics.mobile.mbrx.
// Keeps whether it was started and with which options; it measures nothing.
package com.moat.analytics.mobile.mbrx;

import android.app.Application;
import android.util.Log;

public class MoatAnalytics {

    private static MoatAnalytics instance;

    private boolean started;
    private MoatOptions options = new MoatOptions();

    public static synchronized MoatAnalytics getInstance() {
        if (instance == null) {
            instance = new MoatAnalytics();
        }
        return instance;
    }

    public void start(Application application) {
        start(new MoatOptions(), application);
    }

    public void start(MoatOptions options, Application application) {
        this.options = options;
        this.started = true;
        Log.i("Moat", "started for " + application + " (ad id collection "
                + (options.disableAdIdCollection ? "off" : "on") + ")");
    }
}
