// Stand-in for the Chartboost SDK (repackaged by Enhance as fgl.com.chartboost.sdk), an ad service
// that cannot be had: it caches and shows interstitials and reports through the delegate.
package fgl.com.chartboost.sdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import fgl.com.chartboost.sdk.Model.CBError;
import fgl.com.chartboost.sdk.Privacy.model.DataUseConsent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Chartboost {
    private static Context s_context;
    private static ChartboostDelegate s_delegate;
    private static boolean s_started;
    private static final Set<String> s_cached = new HashSet<String>();
    private static String s_shown;
    private static final List<DataUseConsent> s_consents = new ArrayList<DataUseConsent>();

    public static String getSDKVersion() {
        return "8.1.0";
    }

    public static void addDataUseConsent(Context context, DataUseConsent consent) {
        s_consents.add(consent);
    }

    /** The consents handed in so far, latest last. */
    public static List<DataUseConsent> getDataUseConsents() {
        return s_consents;
    }

    public static void setDelegate(ChartboostDelegate delegate) {
        s_delegate = delegate;
    }

    public static void startWithAppId(Context context, String appId, String appSignature) {
        s_context = context;
        s_started = true;
        if (s_delegate != null) s_delegate.didInitialize();
    }

    public static void cacheInterstitial(String location) {
        if (s_delegate != null && !s_delegate.shouldRequestInterstitial(location)) return;
        CBError.CBImpressionError error = null;
        if (!s_started) {
            error = CBError.CBImpressionError.SESSION_NOT_STARTED;
        } else {
            NetworkInfo network = ((ConnectivityManager) s_context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (network == null || !network.isConnected()) error = CBError.CBImpressionError.INTERNET_UNAVAILABLE;
        }
        if (error == null) s_cached.add(location);
        if (s_delegate == null) return;
        if (error == null) s_delegate.didCacheInterstitial(location);
        else s_delegate.didFailToLoadInterstitial(location, error);
    }

    public static boolean hasInterstitial(String location) {
        return s_cached.contains(location);
    }

    public static void showInterstitial(String location) {
        if (!s_cached.contains(location) || (s_delegate != null && !s_delegate.shouldDisplayInterstitial(location))) return;
        s_cached.remove(location);
        s_shown = location;
        if (s_delegate != null) s_delegate.didDisplayInterstitial(location);
        cacheInterstitial(location); // auto-cache the next ad while this one is on screen
    }

    /** The user taps the ad on screen, which the real SDK's own view reports. */
    public static void userClick() {
        if (s_shown != null && s_delegate != null) s_delegate.didClickInterstitial(s_shown);
    }

    /** Closes the ad on screen; true when there was one. */
    public static boolean onBackPressed() {
        if (s_shown == null) return false;
        String location = s_shown;
        s_shown = null;
        if (s_delegate != null) {
            s_delegate.didDismissInterstitial(location);
            s_delegate.didCloseInterstitial(location);
        }
        return true;
    }
}
