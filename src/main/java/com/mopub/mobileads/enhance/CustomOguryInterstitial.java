/*
 * Adapts an Ogury Presage interstitial to the MoPub custom interstitial flow. load checks that the
 * context is an Activity and that the server extras pass CustomOguryShared validation, then
 * initializes the shared SDK state. It builds a PresageInterstitial, either for a configured ad
 * unit or with the default constructor, registers the shared callback and starts loading. That
 * callback forwards Presage events to mLoadListener or mInteractionListener, and show plays the ad
 * only when the placement reports itself loaded.
 */
package com.mopub.mobileads.enhance;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.mopub.common.LifecycleListener;
import com.mopub.common.Preconditions;
import com.mopub.common.logging.MoPubLog;
import com.mopub.common.logging.MoPubLog.AdapterLogEvent;
import com.mopub.mobileads.AdData;
import com.mopub.mobileads.enhance.core.EnhanceCustomInterstitialAd;

import fgl.android.support.annotation.NonNull;
import fgl.android.support.annotation.Nullable;

import io.presage.common.AdConfig;
import io.presage.interstitial.PresageInterstitial;
import io.presage.interstitial.PresageInterstitialCallback;

import java.util.Map;

import static com.mopub.common.logging.MoPubLog.AdapterLogEvent.SHOW_ATTEMPTED;
import static com.mopub.mobileads.MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR;
import static com.mopub.mobileads.MoPubErrorCode.FULLSCREEN_SHOW_ERROR;
import static com.mopub.mobileads.MoPubErrorCode.NETWORK_NO_FILL;
import static com.mopub.mobileads.MoPubErrorCode.NO_FILL;

public class CustomOguryInterstitial extends EnhanceCustomInterstitialAd {

    private static final String ADAPTER_NAME = "CustomOguryInterstitial";
    public static String SDK_ID = "ogury";
    /**
     * Created anew on each accepted load; it stays null after a rejected load and after
     * onInvalidate.
     */
    private PresageInterstitial placement;
    private String ad_unit = "";

    /**
     * Maps Presage events to MoPub listeners; both unavailability and load failure are reported as
     * NETWORK_NO_FILL.
     */
    private PresageInterstitialCallback presageInterstitialCallback = new PresageInterstitialCallback() {
        @Override
        public void onAdNotAvailable() {

            if (mLoadListener != null) {
                mLoadListener.onAdLoadFailed(NETWORK_NO_FILL);
            }
        }

        // Load success is signalled only through onAdLoaded, so this event is left unhandled.
        @Override
        public void onAdAvailable() {

        }

        @Override
        public void onAdLoaded() {
            if (mLoadListener != null) {
                mLoadListener.onAdLoaded();
            }
        }

        @Override
        public void onAdNotLoaded() {

            if (mLoadListener != null) {
                mLoadListener.onAdLoadFailed(NETWORK_NO_FILL);
            }
        }

        @Override
        public void onAdDisplayed() {
            if (mInteractionListener != null) {
                mInteractionListener.onAdShown();
                // Impressions are reported here by hand because load turns automatic impression
                // tracking off.
                mInteractionListener.onAdImpression();
            }
        }

        @Override
        public void onAdClosed() {
            if (mInteractionListener != null) {
                mInteractionListener.onAdDismissed();
            }
        }

        @Override
        public void onAdError(int errorCode) {
            logDebug("Ogury onAdError [errorCode: " + errorCode + "]");
            // The interaction listener is preferred when present, otherwise the load listener; the
            // numeric error code is only logged and always becomes NO_FILL.
            if (mInteractionListener != null) {
                mInteractionListener.onAdFailed(NO_FILL);
            } else if (mLoadListener != null) {
                mLoadListener.onAdLoadFailed(NO_FILL);
            }
        }
    };

    @Override
    protected String getSdkId() {
        return SDK_ID;
    }

    @NonNull
    @Override
    public String getAdNetworkId() {
        return SDK_ID;
    }

    @Nullable
    @Override
    protected LifecycleListener getLifecycleListener() {
        return null;
    }

    @Override
    protected boolean checkAndInitializeSdk(@NonNull Activity launcherActivity, @NonNull AdData adData) throws Exception {
        // Returns false and performs no setup; SDK initialization happens inside load via
        // CustomOguryShared.initialize.
        return false;
    }

    @Override
    protected void load(@NonNull Context context, @NonNull AdData adData) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(adData);
        setAutomaticImpressionAndClickTracking(false);

        // Runs before any failure path, so every onAdLoadFailed below goes to the listener as it
        // stands after wrapping.
        wrapEnhanceLoadListener();
        // PresageInterstitial is built from an Activity, so a plain Context is rejected with a
        // configuration error.
        if (!(context instanceof Activity)) {
            MoPubLog.log(AdapterLogEvent.LOAD_FAILED, ADAPTER_NAME, ADAPTER_CONFIGURATION_ERROR.getIntCode(),
                    ADAPTER_CONFIGURATION_ERROR);
            if (mLoadListener != null) {
                mLoadListener.onAdLoadFailed(ADAPTER_CONFIGURATION_ERROR);
            }
            return;
        }
        // Cleared so that an ad unit from an earlier load does not carry over into this one.
        ad_unit = "";
        Map<String, String> serverExtras = adData.getExtras();

        if (!CustomOguryShared.extrasAreValid(serverExtras)) {
            logDebug("Ogury serverExtras are invalid! Cancel request.");
            if (mLoadListener != null) {
                mLoadListener.onAdLoadFailed(ADAPTER_CONFIGURATION_ERROR);
            }
            return;
        }
        CustomOguryShared.initialize(serverExtras);

        // Extras with more than one entry must supply a usable "ad_unit_id"; extras with one
        // entry, for example, skip the lookup and use the default placement from the else branch.
        if (serverExtras != null && serverExtras.size() > 1) {
            ad_unit = serverExtras.get("ad_unit_id");
            setEnhancePlacementName(ad_unit);
            // A missing key yields null, which TextUtils.isEmpty also treats as empty, so it ends
            // in a configuration error.
            if(!TextUtils.isEmpty(ad_unit)) {
                placement = new PresageInterstitial((Activity) context, new AdConfig(ad_unit));
                placement.setInterstitialCallback(presageInterstitialCallback);
                // Loading is reported to Enhance before placement.load() starts the request.
                reportOnAdLoadingToEnhance();
                placement.load();
            } else if (mLoadListener != null) {
                mLoadListener.onAdLoadFailed(ADAPTER_CONFIGURATION_ERROR);
            }
        } else {
            placement = new PresageInterstitial((Activity) context);
            placement.setInterstitialCallback(presageInterstitialCallback);
            reportOnAdLoadingToEnhance();
            placement.load();
        }
    }

    @Override
    protected void show() {
        MoPubLog.log(getAdNetworkId(), SHOW_ATTEMPTED, ADAPTER_NAME);
        wrapEnhanceInteractionListener();
        try {
            // An unloaded or invalidated placement is not shown; the failure goes to the
            // interaction listener as NETWORK_NO_FILL.
            if (placement != null && placement.isLoaded()) {
                placement.show();
            } else {
                if (mInteractionListener != null) {
                    mInteractionListener.onAdFailed(NETWORK_NO_FILL);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            mInteractionListener.onAdFailed(FULLSCREEN_SHOW_ERROR);
        }
    }

    private String getAdUnitId() {
        // Returns "ogury_id" when no ad unit was read, whether null or empty.
        return (ad_unit != null && !ad_unit.isEmpty()) ? ad_unit : "ogury_id";
    }

    @Override
    protected void onInvalidate() {
        // Drops both references; a later show call then takes the placement-null branch.
        placement = null;
        presageInterstitialCallback = null;
    }
}
