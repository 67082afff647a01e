/*
 * Forwards each call from the ad's script to one DisplayHost set through setDisplayHost. The host
 * is static, so every instance reaches whichever host was set last, and setDisplayHost must run
 * before any other method.
 */
package com.pelmevex.android.adviewfuncs;

import java.util.HashMap;

/**
 * Script type pelmevex.DelegateFuncs: the ad's calls to the activity showing it.
 */
public class DelegateFuncs {

    private static DisplayHost displayHost;

    public static void setDisplayHost(DisplayHost host) {
        displayHost = host;
    }

    public void rewardConfirmation() {
        displayHost.rewardConfirmation();
    }

    public void openURL(String url) {
        displayHost.openURL(url);
    }

    public HashMap<String, String> getSession() {
        return displayHost.getSession();
    }

    public HashMap<String, String> getSocialVars() {
        return displayHost.getSocialVars();
    }
}
