/*
 * Base class for Enhance custom ads on MoPub's BaseAd. Subclasses call wrapEnhanceLoadListener and
 * wrapEnhanceInteractionListener to swap mLoadListener and mInteractionListener for inner
 * listeners. These first report each event to Enhance through MoPubHelper.dispatchAdEvent, tagged
 * with the SDK id, ad type and mEnhancePlacementName, then forward it to the saved original
 * listener. Subclasses supply the SDK id, ad type and log tag. isAdNetworkEnabled lets a subclass
 * stop early, and onAdNetworkDisabled then reports NETWORK_NO_FILL.
 */
package com.mopub.mobileads.enhance.core;

import android.util.Log;

import com.mopub.common.MoPubReward;
import com.mopub.mobileads.AdData;
import com.mopub.mobileads.AdLifecycleListener;
import com.mopub.mobileads.BaseAd;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class EnhanceCustomBaseAd extends BaseAd {
    /**
     * Built during construction by calling the abstract getSdkId, which runs before subclass
     * instance fields are set, so an implementation may only use values ready by then, such as a
     * static constant.
     */
    protected String TAG = "MoPub::" + getSdkId() + ":BaseAd";
    protected abstract String getSdkId();
    protected abstract String getAdapterEnhanceAdType();
    protected abstract String getLogTag();

    private Map<String, String> m_serverExtras;
    private Map<String, Object> m_localExtras;

    /**
     * Placement name attached to every Enhance event; it starts as an empty string.
     */
    protected String mEnhancePlacementName = "";

    protected void wrapEnhanceLoadListener()
    {
        // Without this guard, a second call would save the wrapper as the original, and each event
        // would then forward to itself without end.
        if (mLoadListener == mEnhanceLoadListener) {
            // Wrapped already
            return;
        }
        // The current listener is saved before being replaced so events can still reach it.
        mOriginalLoadListener = mLoadListener;
        mLoadListener = mEnhanceLoadListener;
    }
    protected AdLifecycleListener.LoadListener mOriginalLoadListener;
    /**
     * Reports ad_ready on success and ad_nofill on failure, then forwards to the saved listener.
     */
    protected AdLifecycleListener.LoadListener mEnhanceLoadListener = new AdLifecycleListener.LoadListener() {
        @Override
        public void onAdLoaded() {
            // Notify Enhance
            onAdReady(mEnhancePlacementName);

            // Forward messages to original listener; if any
            if (mOriginalLoadListener != null) {
                mOriginalLoadListener.onAdLoaded();
            }
        }

        @Override
        public void onAdLoadFailed(@NotNull MoPubErrorCode moPubErrorCode) {
            // Notify Enhance
            onAdUnavailable(mEnhancePlacementName);

            // Forward messages to original listener; if any
            if (mOriginalLoadListener != null) {
                mOriginalLoadListener.onAdLoadFailed(moPubErrorCode);
            }
        }
    };

    protected void wrapEnhanceInteractionListener()
    {
        if (mInteractionListener == mEnhanceInteractionListener) {
            // Wrapped already
            return;
        }
        mOriginalInteractionListener = mInteractionListener;
        mInteractionListener = mEnhanceInteractionListener;
    }
    protected AdLifecycleListener.InteractionListener mOriginalInteractionListener;
    protected AdLifecycleListener.InteractionListener mEnhanceInteractionListener = new AdLifecycleListener.InteractionListener() {
        // Reports ad_error with the error code's string form as the reason.
        @Override
        public void onAdFailed(@NotNull MoPubErrorCode moPubErrorCode) {
            // Forward messages to Enhance
            onAdError(mEnhancePlacementName,moPubErrorCode.toString());

            // Forward messages to original listener; if any
            if (mOriginalInteractionListener != null) {
                mOriginalInteractionListener.onAdFailed(moPubErrorCode);
            }
        }

        @Override
        public void onAdShown() {
            // Forward messages to Enhance
            onAdShowing(mEnhancePlacementName);

            // Forward messages to original listener; if any
            if (mOriginalInteractionListener != null) {
                mOriginalInteractionListener.onAdShown();
            }
        }

        @Override
        public void onAdClicked() {
            // Forward messages to Enhance
            EnhanceCustomBaseAd.this.onAdClicked(mEnhancePlacementName);

            // Forward messages to original listener; if any
            if (mOriginalInteractionListener != null) {
                mOriginalInteractionListener.onAdClicked();
            }
        }

        // Impressions are forwarded only; no Enhance event is sent for them.
        @Override
        public void onAdImpression() {
            // Forward messages to original listener; if any
            if (mOriginalInteractionListener != null) {
                mOriginalInteractionListener.onAdImpression();
            }
        }

        // Sends the reward's label and amount to Enhance as ad_rewarded before forwarding.
        @Override
        public void onAdComplete(@Nullable MoPubReward moPubReward) {
            // Forward messages to Enhance
            onAdRewarded(mEnhancePlacementName, moPubReward.getLabel(), moPubReward.getAmount());

            // Forward messages to original listener; if any
            if (mOriginalInteractionListener != null) {
                mOriginalInteractionListener.onAdComplete(moPubReward);
            }
        }

        // A dismissal becomes Enhance's ad_complete event, separate from the reward event.
        @Override
        public void onAdDismissed() {
            // Forward messages to Enhance
            EnhanceCustomBaseAd.this.onAdComplete(mEnhancePlacementName);

            // Forward messages to original listener; if any
            if (mOriginalInteractionListener != null) {
                mOriginalInteractionListener.onAdDismissed();
            }
        }
    };

    protected void setEnhancePlacementName(String placementName) {
        // A null name becomes "", so events never carry a null placement.
        mEnhancePlacementName = placementName != null ? placementName : "";
    }

    protected void reportOnAdLoadingToEnhance() {
        onAdLoading(mEnhancePlacementName);
    }

    // utility methods to be used by inherited classes
    final protected void logDebug(String msg) {
        Log.d(getLogTag(), msg);
    }

    /**
     * Reads the stored m_serverExtras map, unlike the overload below, which takes the extras from
     * the given request.
     */
    protected boolean isAdNetworkEnabled() {
        return !MoPubHelper.isAdNetworkDisabled(getSdkId(), m_serverExtras);
    }

    protected boolean isAdNetworkEnabled(AdData adData) {
        boolean isEnabled = true;
        // Null ad data or null extras counts as enabled; only MoPubHelper reporting the SDK id as
        // disabled gives false.
        if (adData != null && adData.getExtras() != null) {
            Map<String, String> serverExtras = adData.getExtras();

            if (MoPubHelper.isAdNetworkDisabled(getSdkId(), serverExtras))
                isEnabled = false;
        }

        return isEnabled;
    }

    protected void onAdNetworkDisabled() {
        if (mLoadListener != null) {
            // Exceptions from the listener are caught and printed, so reporting a disabled network
            // never throws to the caller.
            try {
                mLoadListener.onAdLoadFailed(MoPubErrorCode.NETWORK_NO_FILL);
                logDebug("Inform MoPub about disabled " + getSdkId() + " network.");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        logDebug("network is disabled on MoPub server or by the 'setSdkConfiguration' call.");
    }

    protected void onAdLoading(String placementName) {
        logDebug("onAdLoading [placement: " + placementName+ "]");
        dispatchAdEvent("ad_loading", placementName);
    }

    protected void onAdShowing(String placementName) {
        logDebug("onAdShowing [placement: " + placementName+ "]");
        dispatchAdEvent("ad_showing", placementName);
    }

    protected void onAdReady(String placementName) {
        logDebug("onAdReady [placement: " + placementName+ "]");
        dispatchAdEvent("ad_ready", placementName);
    }

    protected void onAdUnavailable(String placementName) {
        logDebug("onAdUnavailable [placement: " + placementName+ "]");
        dispatchAdEvent("ad_nofill", placementName);
    }

    protected void onAdComplete(String placementName) {
        logDebug("onAdComplete [placement: " + placementName+ "]");
        dispatchAdEvent("ad_complete", placementName);
    }

    protected void onAdClicked(String placementName) {
        logDebug("onAdClicked [placement: " + placementName+ "]");
        dispatchAdEvent("ad_clicked", placementName);
    }

    /**
     * Error and reward events call MoPubHelper directly because they carry a reason or extras; the
     * other events pass through dispatchAdEvent with both set to null.
     */
    protected void onAdError(String placementName, String errorInfo) {
        logDebug("onAdError [placement: " + placementName+ ", reason: " + errorInfo+ "]");
        MoPubHelper.dispatchAdEvent(getSdkId(), getAdapterEnhanceAdType(), placementName,"ad_error", errorInfo,null);
    }

    protected void onAdRewarded(String placementName, String label, String amount) {
        logDebug("onAdRewarded [placement: " + placementName+ ", rewardLabel: " + label + ", rewardAmount: "+amount+"]");
        Map<String,String> extras = new HashMap<>();
        extras.put("reward_label",label);
        extras.put("reward_amount",amount);
        // The ad type is always "RewardedAd" here, not the subclass's getAdapterEnhanceAdType
        // value.
        MoPubHelper.dispatchAdEvent(getSdkId(), "RewardedAd", placementName,"ad_rewarded",null,extras);
    }

    protected void onAdRewarded(String placementName, String label, int amount) {
        // Converts the amount to decimal text, for example 5 becomes "5".
        onAdRewarded(placementName, label, ""+amount);
    }

    private void dispatchAdEvent(String event, String placementName) {
        MoPubHelper.dispatchAdEvent(getSdkId(), getAdapterEnhanceAdType(), placementName, event,null,null);
    }
}
