// Stand-in for MoPub's com.mopub.common.logging.MoPubLog (MoPub SDK): hands on to android.util.Log, tag "MoPub".
package com.mopub.common.logging;

import android.util.Log;

import java.util.Arrays;

public class MoPubLog {
    private static final String TAG = "MoPub";

    public enum AdapterLogEvent {
        LOAD_FAILED("Adapter load failed"),
        SHOW_ATTEMPTED("Adapter show attempted");

        private final String mMessage;

        AdapterLogEvent(String message) {
            mMessage = message;
        }
    }

    public static void log(AdapterLogEvent event, Object... args) {
        Log.d(TAG, event.mMessage + " " + Arrays.toString(args));
    }

    public static void log(String adNetworkId, AdapterLogEvent event, Object... args) {
        Log.d(TAG, "[" + adNetworkId + "] " + event.mMessage + " " + Arrays.toString(args));
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
