/*
 * Holds the shared setup for the ad SDK that the interstitial, overlay and rewarded adapters build
 * on. initializeSdkImpl reads the publisher id and security token from app metadata. On API 17 or
 * later, when at least one ad format is enabled, it registers an init listener and starts
 * KidozSDK, and m_configured records that the start call returned without throwing. When the SDK
 * reports success, onKidozSdkInititialized sets m_isInitialized and notifies each registered
 * format listener. Adapters reach this object through getInstance, so they also check
 * isInitialized after registering in case init already finished.
 */
package com.sysafen.thirdparty.common;

import android.os.Build;

import co.enhance.core.DataConsent;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.CommonSdk;
import com.sysafen.enhance.sdks.implementation.InterstitialAdSdk;
import com.sysafen.enhance.sdks.implementation.OverlayAdSdk;
import com.sysafen.enhance.sdks.implementation.RewardedAdSdk;
import com.kidoz.sdk.api.KidozSDK;
import com.kidoz.sdk.api.interfaces.SDKEventListener;

public class CommonKidoz extends CommonSdk {

    public static final String SDK_NAME = "Kidoz";
    public static final String SDK_VERSION = "0.8.8.3";
    public static final String SDK_ID = "kidoz";

    private static CommonKidoz m_instance;

    private boolean m_configured;
    private boolean m_isInitialized;

    private String publisherId;
    private String securityToken;

    public CommonKidoz() {
        // The first constructed object is kept and later constructions leave it in place, so
        // getInstance returns that first object, or null if none was built.
        if (null == m_instance) {
            m_instance = this;
        }
    }

    @Override
    protected void initializeSdkImpl() {
        publisherId = Enhance.getStringMetadata("fgl.kidoz.publisher_id");
        securityToken = Enhance.getStringMetadata("fgl.kidoz.security_token");

        // JELLY_BEAN_MR1 is API level 17; older devices only log and leave both flags false, so
        // adapters see isConfigured as false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            logDebug("Kidoz requires at least Android API v17, but device has API v" + Build.VERSION.SDK_INT);
        } else if (null != publisherId && null != securityToken && (InterstitialAdSdk.getBooleanMetadata("fgl.kidoz.interstitials_enable") || OverlayAdSdk.getBooleanMetadata("fgl.kidoz.banner_enable") || RewardedAdSdk.getBooleanMetadata("fgl.kidoz.rewarded.enabled"))) {
            Enhance.getForegroundActivity();
            try {
                logDebug("initialize SDK");
                // The listener is set before initialize is called, so the success callback has a
                // handler whenever the SDK fires it.
                KidozSDK.setSDKListener(new SDKEventListener() {
                    @Override
                    public void onInitSuccess() {
                        logDebug("onInitSuccess");
                        onKidozSdkInititialized();
                    }

                    @Override
                    public void onInitError(String error) {
                        // A failed init only logs: m_isInitialized stays false and no format
                        // listener is told, so adapters never build their ads.
                        logDebug("onInitError [msg: " + error + "]");
                    }
                });
                KidozSDK.initialize(Enhance.getForegroundActivity(), publisherId, securityToken);
                // Reached only if initialize returned without throwing; it means the start was
                // requested, not that init succeeded.
                m_configured = true;
            } catch (Exception ex) {
                logError("exception in Kidoz: " + ex.toString(), ex);
            } catch (Error er) {
                logError("error in Kidoz: " + er.toString(), er);
            }
        } else {
            logDebug("not configured");
        }
    }

    /**
     * The interstitial adapter forwards its own requiresDataConsent answer to this method.
     */
    public boolean requiresDataConsent() {
        return false;
    }

    protected void onDataConsentStatusChange(DataConsent.Status oldConsentStatus, DataConsent.Status newConsentStatus) {}

    public boolean autoConfirmDataConsentOptIn() {
        return true;
    }

    public DataConsent.Type getRecommendedDataConsentType() {
        return DataConsent.Type.API;
    }

    /**
     * Runs from the SDK success callback, and the flag is set before notifying so any
     * isInitialized check made during notification sees true.
     */
    private void onKidozSdkInititialized() {
        logDebug("Kidoz initialization COMPLETED");

        m_isInitialized = true;

        // A listener registered after this point gets no callback, which is why adapters also
        // check isInitialized when they register.
        if (null != m_interstitialListener) {
            m_interstitialListener.onSdkInitComplete();
        }

        if (null != m_overlayListener) {
            m_overlayListener.onSdkInitComplete();
        }

        if (null != m_rewardedListener) {
            m_rewardedListener.onSdkInitComplete();
        }

    }

    public boolean isConfigured() {
        return m_configured;
    }

    public String getSdkName() {
        return SDK_NAME;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    public String getSdkId() {
        return SDK_ID;
    }

    public static CommonKidoz getInstance() {
        return m_instance;
    }

    static public interface SdkListener
    {
        void onSdkInitComplete();
    }

    /**
     * Each format has one slot, so a second set call replaces the earlier listener.
     */
    private SdkListener m_interstitialListener;
    private SdkListener m_overlayListener;
    private SdkListener m_rewardedListener;
    public void setInterstitialListener(SdkListener listener) { m_interstitialListener = listener; }
    public void setOverlayListener(SdkListener listener) { m_overlayListener = listener; }
    public boolean isInitialized() { return m_isInitialized; }
    public void setRewardedListener(SdkListener listener) { m_rewardedListener = listener; }

}
