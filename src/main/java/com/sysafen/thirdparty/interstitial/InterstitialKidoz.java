/*
 * Shows full-screen interstitial ads through KidozInterstitial once the shared CommonKidoz setup
 * is ready. initializeSdkImpl registers m_sdkListener with the shared object and calls initialize
 * at once if init has already completed; otherwise the listener calls it later. initialize builds
 * the interstitial, wires its events to the base-class callbacks and starts the first load, and
 * each close requests the next ad. m_isInterstitialReady tracks whether a loaded ad is waiting and
 * gates both fetchAd and showInterstitialAd.
 */
package com.sysafen.thirdparty.interstitial;

import android.app.Activity;

import co.enhance.core.DataConsent;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.InterstitialAdSdk;
import com.sysafen.thirdparty.common.CommonKidoz;
import com.kidoz.sdk.api.KidozInterstitial;
import com.kidoz.sdk.api.ui_views.interstitial.BaseInterstitial;

public class InterstitialKidoz extends InterstitialAdSdk {

    private KidozInterstitial mInterstitial;

    /**
     * Set once by initialize, so the direct call and the listener callback cannot both build an
     * interstitial.
     */
    boolean m_initialized;
    boolean m_isConfigured;
    /**
     * True from onReady until the next show, load failure or no-offer event.
     */
    boolean m_isInterstitialReady;


    /**
     * CommonKidoz calls this when its SDK finishes init.
     */
    private CommonKidoz.SdkListener m_sdkListener = new CommonKidoz.SdkListener() {
        @Override
        public void onSdkInitComplete() {
            initialize();
        }
    };

    @Override
    protected void initializeSdkImpl() {
        // Needs the format flag, a shared instance, and a successful start call on that instance;
        // otherwise nothing is registered and every show fails with "not configured".
        if(Enhance.getBooleanMetadata("fgl.kidoz.interstitials_enable") && null != CommonKidoz.getInstance() && CommonKidoz.getInstance().isConfigured()) {
            try {
                CommonKidoz.getInstance().setInterstitialListener(m_sdkListener);
                logDebug("configured");
                m_isConfigured = true;

                // Covers shared init finishing before this adapter registered, since the shared
                // object notifies only listeners present at that moment.
                if (CommonKidoz.getInstance().isInitialized()) {
                    initialize();
                }
            } catch (Exception ex) {
                logDebug("exception configuring Kidoz: " + ex.toString());
                ex.printStackTrace();
            } catch (Error er) {
                logDebug("error configuring Kidoz: " + er.toString());
                er.printStackTrace();
            }
        } else {
            logDebug("interstitials not configured");
        }
    }

    public boolean requiresDataConsent() {
        // Answers with the shared object's value, which is false.
        return CommonKidoz.getInstance().requiresDataConsent();
    }

    protected void onDataConsentStatusChange(DataConsent.Status oldConsentStatus, DataConsent.Status newConsentStatus) {
        // nothing to do here
    }

    public boolean autoConfirmDataConsentOptIn() {
        return true;
    }

    public DataConsent.Type getRecommendedDataConsentType() {
        return DataConsent.Type.API;
    }

    private void initialize() {
        // Both initializeSdkImpl and the listener can reach this method; only the first call
        // builds the interstitial and starts loading.
        if(!m_initialized) {
            m_initialized = true;

            mInterstitial = new KidozInterstitial(Enhance.getForegroundActivity(), KidozInterstitial.AD_TYPE.INTERSTITIAL);
            mInterstitial.setOnInterstitialEventListener(new BaseInterstitial.IOnInterstitialEventListener() {
                @Override
                public void onClosed() {
                    logDebug("onClosed");
                    onInterstitialCompleted();
                    // The show path already cleared the ready flag, so this fetch passes its guard
                    // and loads the next ad.
                    fetchAd();
                }

                @Override
                public void onOpened() {
                    logDebug("onOpened");
                }

                @Override
                public void onReady() {
                    logDebug("onReady");
                    m_isInterstitialReady = true;
                    onInterstitialReady();
                }

                @Override
                public void onLoadFailed() {
                    logDebug("onLoadFailed");
                    m_isInterstitialReady = false;
                    onInterstitialUnavailable();
                }

                // No offers is handled like a load failure, so a later show attempt requests a new
                // load.
                @Override
                public void onNoOffers() {
                    m_isInterstitialReady = false;
                    onInterstitialUnavailable();
                }
            });
            fetchAd();
        }
    }

    private void fetchAd() {
        // Skips loading while an ad is flagged ready; before initialize the interstitial is null,
        // so nothing happens.
        if(m_initialized && null != mInterstitial && !m_isInterstitialReady) {
            mInterstitial.loadAd();
        }
    }

    public boolean showInterstitialAd() {
        // The placement is not used by this adapter.
        return showInterstitialAd(null);
    }

    public boolean showInterstitialAd(String placement) {
        if(m_isConfigured && m_initialized) {
            try {
                // Both the local ready flag and the interstitial's own isLoaded must agree before
                // the adapter shows anything.
                if (m_isInterstitialReady && null != mInterstitial && mInterstitial.isLoaded()) {
                    logDebug("show");

                    Activity activity = Enhance.getForegroundActivity();
                    if (null != activity){
                        // Showing is posted to the UI thread, so true is returned once the task is
                        // posted, before show has run.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Clearing the flag before show stops a repeat call from
                                    // showing the same ad, and lets the close handler's fetch pass
                                    // its guard.
                                    m_isInterstitialReady = false;
                                    onInterstitialUnavailable();
                                    mInterstitial.show();
                                } catch (Exception ex) {
                                    logError("exception showing Kidoz ad: " + ex.toString(), ex);
                                } catch (Error er) {
                                    logError("error showing Kidoz ad: " + er.toString(), er);
                                }
                            }
                        });
                        return true;
                    }
                    // Reached when there is no foreground activity; the ad stays loaded and
                    // flagged ready for a later try.
                    onInterstitialFailedToShow();
                } else {
                    // A failed show also requests a load, which fetchAd skips while the ready flag
                    // is still set.
                    fetchAd();
                    logDebug("no ad is currently ready");
                    onInterstitialFailedToShow();
                }
            } catch (Exception ex) {
                logError("exception showing Kidoz ad: " + ex.toString(), ex);
                onInterstitialFailedToShow();
            } catch (Error er) {
                logError("error showing Kidoz ad: " + er.toString(), er);
                onInterstitialFailedToShow();
            }
        } else {
            logDebug("not configured");
            onInterstitialFailedToShow();
        }
        return false;
    }

    public void forceHide() {}

    public String getSdkName() {
        return CommonKidoz.SDK_NAME;
    }

    public String getSdkVersion() {
        return CommonKidoz.SDK_VERSION;
    }

    public String getSdkId() {
        return CommonKidoz.SDK_ID;
    }

}
