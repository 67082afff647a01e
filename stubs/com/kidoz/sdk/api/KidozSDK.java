// Stand-in for the Kidoz SDK, an ad service that cannot be had: initialises and reports through the listener.
package com.kidoz.sdk.api;

import android.app.Activity;

import com.kidoz.sdk.api.interfaces.SDKEventListener;

public class KidozSDK {
    private static SDKEventListener s_listener;
    private static boolean s_initialised;

    public static void setSDKListener(SDKEventListener listener) {
        s_listener = listener;
    }

    public static void initialize(Activity activity, String publisherId, String securityToken) {
        s_initialised = activity != null && publisherId.length() > 0 && securityToken.length() > 0;
        if (s_listener == null) return;
        if (s_initialised) s_listener.onInitSuccess();
        else s_listener.onInitError("invalid publisher id or security token");
    }

    public static boolean isInitialised() {
        return s_initialised;
    }
}
