package com.mopub.mobileads.enhance.core;

import com.sysafen.enhance.Enhance;

import java.util.Map;

public class MoPubHelper {
    /**
     * MoPub turns a network off for its line item through the server extras:
     * "<sdkId>_disabled" set to "true" (e.g. "ogury_disabled": "true").
     */
    public static boolean isAdNetworkDisabled(String sdkId, Map<String, String> serverExtras) {
        return serverExtras != null && "true".equalsIgnoreCase(serverExtras.get(sdkId + "_disabled"));
    }

    public static void dispatchAdEvent(String sdkId, String adType, String placement, String event, String errorInfo, Map<String, String> extras) {
        Enhance.onAdEvent(sdkId, adType, placement, event, errorInfo, extras);
    }
}
