package com.pelmevex.android.properties;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Reads the advertising id from Google Play services when the app carries them
 * (com.google.android.gms.ads.identifier.AdvertisingIdClient); otherwise it throws
 * and the caller falls back to the all-zero id. Not to be called on the main thread.
 */
public class AdvertisingIdClient {

    private static final String GMS_CLIENT = "com.google.android.gms.ads.identifier.AdvertisingIdClient";

    public static final class AdInfo {
        private final String advertisingId;
        private final boolean limitAdTrackingEnabled;

        AdInfo(String advertisingId, boolean limitAdTrackingEnabled) {
            this.advertisingId = advertisingId;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return advertisingId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }

    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        Class<?> client = Class.forName(GMS_CLIENT);
        Object info = client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
        Method getId = info.getClass().getMethod("getId");
        Method isLimited = info.getClass().getMethod("isLimitAdTrackingEnabled");
        return new AdInfo((String) getId.invoke(info), (Boolean) isLimited.invoke(info));
    }
}
