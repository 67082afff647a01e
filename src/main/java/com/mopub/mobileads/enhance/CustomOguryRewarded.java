/*
 * Adapts the Presage opt-in video SDK to the Enhance rewarded-ad base class. checkAndInitializeSdk
 * checks the server extras, starts the SDK once through CustomOguryShared and builds the video
 * object with this instance as its callback. load then starts loading that object, and show plays
 * it once it is loaded. Presage callbacks become MoPub load and interaction events. After the wrap
 * calls, these pass through the base class wrappers, so Enhance sees each event too. The video
 * object and activity are fields shared by init, load and show, so load succeeds only after init
 * has created the video object.
 */
package com.mopub.mobileads.enhance;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.mopub.common.LifecycleListener;
import com.mopub.common.MoPubReward;
import com.mopub.common.Preconditions;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.AdData;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.enhance.core.EnhanceCustomRewardedAd;

import fgl.android.support.annotation.NonNull;
import fgl.android.support.annotation.Nullable;

import io.presage.common.AdConfig;
import io.presage.common.network.models.RewardItem;
import io.presage.interstitial.optinvideo.PresageOptinVideo;
import io.presage.interstitial.optinvideo.PresageOptinVideoCallback;

import java.util.Map;

public class CustomOguryRewarded extends EnhanceCustomRewardedAd implements PresageOptinVideoCallback {
    /**
     * Passed as the adapter name in the show-attempt log entry.
     */
    private static final String ADAPTER_NAME = CustomOguryRewarded.class.getSimpleName();
    private static final String DEFAULT_ZONE = "";
    private static String m_zoneId;

    private PresageOptinVideo presageOptinVideo;
    private Activity referenceActivity;
    /**
     * Ad unit id last read from the extras; it stays empty until createOptinVideo finds a
     * non-empty value, and getAdUnitId substitutes a default while it is empty.
     */
    private String ad_unit = "";
    /**
     * Returned by getSdkId, so it is the name the base class uses for the network-disabled check
     * and for every Enhance event.
     */
    public static String SDK_ID = "ogury";

    @Override
    protected String getSdkId() {
        return SDK_ID;
    }

    /**
     * Returns false and changes nothing when the ad unit key is absent or empty. Otherwise it
     * stores the id and replaces presageOptinVideo with a new object built on referenceActivity,
     * not on the context argument. It registers this instance as the callback so Presage events
     * reach the methods below. referenceActivity must be set before the call, as both callers do.
     */
    private boolean createOptinVideo(Context applicationContext, Map<String, String> serverExtras) {
        if (!serverExtras.containsKey(CustomOguryShared.AD_UNIT_ID_PARAM) || serverExtras.get(CustomOguryShared.AD_UNIT_ID_PARAM).isEmpty()) {
            return false;
        }
        ad_unit = serverExtras.get(CustomOguryShared.AD_UNIT_ID_PARAM);
        if (TextUtils.isEmpty(ad_unit)) {
            return false;
        }

        presageOptinVideo = new PresageOptinVideo(referenceActivity, new AdConfig(ad_unit));
        presageOptinVideo.setOptinVideoCallback(this);
        return true;
    }

    /**
     * Initializes the Ogury SDK and creates the opt-in video from the server extras.
     *
     * @param activity The parent activity
     * @param adData   The ad data holding the serverExtras provided by MoPub
     * @return True if the system has been initialized and false otherwise
     */
    @Override
    public boolean checkAndInitializeSdk(@NonNull final Activity activity, @NonNull final AdData adData) {
        // The enabled check comes first, so a disabled network only reports NETWORK_NO_FILL and
        // sets nothing up; that failure reaches whatever mLoadListener is at that moment, without
        // the Enhance wrapper unless it was wrapped earlier.
        if (!isAdNetworkEnabled(adData)) {
            onAdNetworkDisabled();
            return false;
        }
        wrapEnhanceLoadListener();

        MoPubLog.d("Initializing Ogury rewarded video...");
        Map<String, String> serverExtras = adData.getExtras();

        //
        // Parse server extras
        //
        if (!CustomOguryShared.extrasAreValid(serverExtras)) {
            logDebug("Can't initialize Ogury Sdk, because serverExtras is invalid.");
            return false;
        }

        referenceActivity = activity;

        // Starts the SDK only on the first successful call; later calls log and return, so each
        // instance can call it safely.
        CustomOguryShared.initialize(serverExtras);

        if (!createOptinVideo(referenceActivity.getApplicationContext(), serverExtras)) {
            logDebug("Can't find rewarded ad_unit_id serverExtras.");
            return false;
        }
        return true;
    }

    @Nullable
    @Override
    protected LifecycleListener getLifecycleListener() {
        return null;
    }

    @NonNull
    @Override
    protected String getAdNetworkId() {
        return getAdUnitId();
    }


    private String getAdUnitId() {
        // An empty or null ad_unit, as before a successful init, yields "ogury_id".
        return ad_unit != null && !ad_unit.isEmpty() ? ad_unit : "ogury_id";
    }

    @Override
    protected void load(@NonNull final Context context, @NonNull final AdData adData) {
        if (!isAdNetworkEnabled(adData)) {
            onAdNetworkDisabled();
            return;
        }
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(adData);

        // Automatic tracking is off because onAdDisplayed reports both the show and the impression
        // itself.
        setAutomaticImpressionAndClickTracking(false);
        wrapEnhanceLoadListener();

        Map<String, String> serverExtras = adData.getExtras();

        // The cast requires the load context to be an Activity; any other context throws
        // ClassCastException.
        referenceActivity = (Activity) context;
        //get the ad unit
        if (presageOptinVideo != null) {
            // Rebuilds the video object with this request's extras, but only when init already
            // made one. The result is ignored, so if the ad unit is missing here, the earlier
            // object is kept.
            createOptinVideo(referenceActivity.getApplicationContext(), serverExtras);
        }
        if (presageOptinVideo != null) {
            // Reported before load() so Enhance receives ad_loading ahead of the ad_ready or
            // ad_nofill the callbacks produce.
            reportOnAdLoadingToEnhance();
            presageOptinVideo.load();
            return;
        }
        if (mLoadListener != null) {
            mLoadListener.onAdLoadFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
        }
    }


    @Override
    public void show() {
        MoPubLog.log(getAdNetworkId(), MoPubLog.AdapterLogEvent.SHOW_ATTEMPTED, ADAPTER_NAME);
        // Wrapping before the check lets both a show failure and the later display, reward and
        // close callbacks reach Enhance.
        wrapEnhanceInteractionListener();

        if (presageOptinVideo != null && presageOptinVideo.isLoaded()) {
            presageOptinVideo.show();
        } else {
            if (mInteractionListener != null) {
                mInteractionListener.onAdFailed(MoPubErrorCode.NETWORK_NO_FILL);
            }
        }
    }

    @Override
    protected void onInvalidate() {
    }


    /**
     * Builds the reward from the item's name and value. If converting the value throws, for
     * example on a non-numeric value, the reward is still granted with amount 0.
     */
    public void onAdRewarded(RewardItem rewardItem) {
        MoPubReward reward;
        try {
            reward = MoPubReward.success(rewardItem.getName(), Integer.valueOf(rewardItem.getValue()));
        } catch (Exception ex) {
            reward = MoPubReward.success(rewardItem.getName(), 0);
        }

        if (mInteractionListener != null) {
            mInteractionListener.onAdComplete(reward);
        }
    }

    public void onAdAvailable() {
    }

    public void onAdNotAvailable() {
        if (mLoadListener != null)
            mLoadListener.onAdLoadFailed(MoPubErrorCode.NETWORK_NO_FILL);
    }

    public void onAdLoaded() {
        if (mLoadListener != null)
            mLoadListener.onAdLoaded();
    }

    public void onAdNotLoaded() {
        if (mLoadListener != null)
            mLoadListener.onAdLoadFailed(MoPubErrorCode.NETWORK_NO_FILL);
    }

    /**
     * Reports both the show and the impression, since automatic impression tracking was switched
     * off in load.
     */
    public void onAdDisplayed() {
        if (mInteractionListener != null) {
            mInteractionListener.onAdShown();
            mInteractionListener.onAdImpression();
        }
    }

    public void onAdClosed() {
        if (mInteractionListener != null) {
            mInteractionListener.onAdDismissed();
        }
    }

    /**
     * Once show has wrapped the interaction listener, it is non-null. From then on, errors go to
     * the interaction path and never to the load listener.
     */
    public void onAdError(int errorCode) {
        logDebug("Ogury onAdError [errorCode: " + errorCode + "]");

        if (mInteractionListener != null)
            mInteractionListener.onAdFailed(MoPubErrorCode.NO_FILL);
        else if (mLoadListener != null)
            mLoadListener.onAdLoadFailed(MoPubErrorCode.NO_FILL);
    }
}
