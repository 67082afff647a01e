package com.pelmevex.android.workflow;

import com.pelmevex.android.core.PelmeVex;

/**
 * Tells PelmeVex that a zone's ad is ready or could not be had.
 */
public class Notifier {

    private static Notifier instance;

    public static synchronized Notifier getInstance() {
        if (instance == null) {
            instance = new Notifier();
        }
        return instance;
    }

    public void notifyLoaded(AdState adState) {
        PelmeVex.getInstance().onAdReady(adState.getZone());
    }

    public void notifyFailed(AdState adState) {
        PelmeVex.getInstance().onAdUnavailable(adState.getZone());
    }
}
