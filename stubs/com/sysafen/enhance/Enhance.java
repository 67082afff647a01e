// Stand-in for the Enhance framework core (com.sysafen.enhance.Enhance), which cannot be had.
// It creates the connectors the app names, sets them going, forwards the activity's lifecycle
// to them, reads the application's manifest meta-data and logs what the real one would show.
package com.sysafen.enhance;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.sysafen.enhance.sdks.implementation.AnalyticsSdk;
import com.sysafen.enhance.sdks.implementation.BaseSdk;
import com.sysafen.enhance.sdks.implementation.InterstitialAdSdk;

import co.enhance.core.DataConsent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Enhance {
    public static final String TAG = "Enhance";

    private static Application s_application;
    private static Activity s_foregroundActivity;
    private static final List<BaseSdk> s_sdks = new ArrayList<BaseSdk>();

    /** Called by the app's activity in onCreate: creates each connector in order and initialises it. */
    public static void initialize(Activity activity, Class<?>... connectors) {
        s_application = activity.getApplication();
        s_foregroundActivity = activity;
        s_sdks.clear();
        for (Class<?> connector : connectors) {
            try {
                BaseSdk sdk = (BaseSdk) connector.getDeclaredConstructor().newInstance();
                s_sdks.add(sdk);
                sdk.initializeSdk();
                sdk.activityOnCreate(activity, null);
            } catch (Exception e) {
                Log.e(TAG, "cannot create " + connector.getName() + ": " + e);
            }
        }
        activity.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) {}
            public void onActivityStarted(Activity a) {}
            public void onActivityResumed(Activity a) {
                s_foregroundActivity = a;
                for (BaseSdk sdk : new ArrayList<BaseSdk>(s_sdks)) sdk.activityOnResume(a);
            }
            public void onActivityPaused(Activity a) {
                for (BaseSdk sdk : new ArrayList<BaseSdk>(s_sdks)) sdk.activityOnPause(a);
            }
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            public void onActivityDestroyed(Activity a) {
                for (BaseSdk sdk : new ArrayList<BaseSdk>(s_sdks)) sdk.activityOnDestroy(a);
            }
        });
    }

    public static void onBackPressed(Activity activity) {
        for (BaseSdk sdk : s_sdks) sdk.activityOnBackPressed(activity);
    }

    // What the game calls on Enhance, handed to the connectors

    public static boolean showInterstitialAd(String placement) {
        for (BaseSdk sdk : s_sdks) {
            if (sdk instanceof InterstitialAdSdk && ((InterstitialAdSdk) sdk).isInterstitialReady() && ((InterstitialAdSdk) sdk).showInterstitialAd(placement))
                return true;
        }
        return false;
    }

    public static void logCustomEvent(String event, Map<String, String> params) {
        for (BaseSdk sdk : s_sdks) if (sdk instanceof AnalyticsSdk) ((AnalyticsSdk) sdk).logCustomEvent(event, params);
    }

    public static void logPurchase(String productId, String currency, double revenue, HashMap<String, String> properties) {
        for (BaseSdk sdk : s_sdks) if (sdk instanceof AnalyticsSdk) ((AnalyticsSdk) sdk).logPurchaseEvent(productId, currency, revenue, properties);
    }

    public static void setDataConsentStatus(DataConsent.Status status) {
        for (BaseSdk sdk : s_sdks) sdk.setDataConsentStatus(status);
    }

    /** An ad event of a connector, as the real Enhance would hear it. */
    public static void onAdEvent(String sdkId, String adType, String placement, String event, String errorInfo, Map<String, String> extras) {
        android.util.Log.i(TAG, sdkId + " " + adType + " " + placement + ": " + event
                + (errorInfo != null ? " error=" + errorInfo : "") + (extras != null ? " " + extras : ""));
    }

    // What the connectors call

    private static Bundle metaData() {
        try {
            return s_application.getPackageManager().getApplicationInfo(s_application.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getStringMetadata(String name) {
        Bundle metaData = metaData();
        Object value = metaData == null ? null : metaData.get(name);
        return value == null ? null : value.toString();
    }

    public static boolean getBooleanMetadata(String name) {
        Bundle metaData = metaData();
        Object value = metaData == null ? null : metaData.get(name);
        return value instanceof Boolean ? (Boolean) value : "true".equals(String.valueOf(value));
    }

    public static Activity getForegroundActivity() {
        return s_foregroundActivity;
    }

    public static Context getApplicationContext() {
        return s_application;
    }

    public static Application getApplicationInstance() {
        return s_application;
    }

    public static void showBusyWait() {
        android.util.Log.i(TAG, "busy wait shown");
    }

    public static void hideBusyWait() {
        android.util.Log.i(TAG, "busy wait hidden");
    }
}
