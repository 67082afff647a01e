/*
 * Adapts interstitials served through the shared CommonPelmevex object to the InterstitialAdSdk
 * callbacks. Setup runs in the constructor: when the format is enabled and the shared object is
 * configured, it registers one listener and requests the first ad. Availability reports update
 * m_interstitialReady and m_interstitialStateKnown, and closing an ad requests the next one.
 * m_interstitialStateKnown is false while a request is outstanding, which keeps the show and
 * reconnect paths from stacking requests. A busy indicator goes up when display starts and comes
 * down when the ad shows, closes or the show call throws.
 */
package com.sysafen.thirdparty.interstitial;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.InterstitialAdSdk;
import com.sysafen.thirdparty.common.CommonPelmevex;

public class InterstitialPelmevex extends InterstitialAdSdk {

    /**
     * False from each load request until the listener reports availability either way.
     */
    boolean m_interstitialStateKnown;
    boolean m_interstitialReady;
    CommonPelmevex.InterstitialAdListener m_listener;

    boolean m_isConfigured;

    public InterstitialPelmevex() {

        // Setup happens at construction; if any check fails the adapter stays unconfigured and
        // every show call fails.
        if(InterstitialAdSdk.getBooleanMetadata("fgl.pelmevex.interstitials_enable") && null != CommonPelmevex.getInstance() && CommonPelmevex.getInstance().isConfigured()) {
            try {
                m_interstitialReady = false;

                // Both branches mark the state known, so a later show or reconnect may send a new
                // request.
                m_listener = new CommonPelmevex.InterstitialAdListener() {
                    @Override
                    public void onAdAvailabilityChanged(boolean bIsAvailable) {
                        logDebug("interstitial: onAdAvailabilityChanged: " + bIsAvailable);
                        if (bIsAvailable) {
                            m_interstitialReady = true;
                            m_interstitialStateKnown = true;
                            onInterstitialReady();
                        } else {
                            m_interstitialReady = false;
                            m_interstitialStateKnown = true;
                            onInterstitialUnavailable();
                        }
                    }

                    @Override
                    public void onAdShowing() {
                        logDebug("interstitial: onAdShowing");
                        // Closes the busy wait opened by showInterstitialAd once the ad appears.
                        Enhance.hideBusyWait();
                        onInterstitialShowing();
                    }

                    @Override
                    public void onAdClosed() {
                        logDebug("interstitial: onAdClosed");
                        Enhance.hideBusyWait();
                        onInterstitialCompleted();
                        loadNextInterstitialAd();
                    }
                };

                CommonPelmevex.getInstance().setInterstitialAdListener(m_listener);
                m_isConfigured = true;

                // The first request is sent only after the listener is registered, so its
                // availability report has a receiver.
                loadNextInterstitialAd();
            } catch (Exception ex) {
                logDebug("exception initializing Pelmevex interstitials: " + ex.toString());
                ex.printStackTrace();
            } catch (Error er) {
                logDebug("error initializing Pelmevex interstitials: " + er.toString());
                er.printStackTrace();
            }
        }
    }

    void loadNextInterstitialAd() {
        // Cleared before requesting, so a show or reconnect during loading does not send a second
        // request.
        m_interstitialStateKnown = false;
        logDebug("request interstitial");
        // The same fixed string is passed on every request.
        CommonPelmevex.getInstance().loadInterstitialAd("Watch this offer");
    }


    public boolean showInterstitialAd() {
        return showInterstitialAd(null);
    }

    public boolean showInterstitialAd(String placement) {
        if(m_isConfigured) {
            try {
                // Relies only on the last availability report; the flag is not cleared here and
                // changes only when the listener reports again.
                if (m_interstitialReady) {
                    logDebug("show");
                    Enhance.showBusyWait();
                    // True means display was requested; the busy wait stays up until onAdShowing
                    // or onAdClosed.
                    CommonPelmevex.getInstance().showInterstitialAd();
                    return true;
                } else {
                    logDebug("no ad is currently ready");
                    // Retries only once the previous request has been answered; an "unavailable"
                    // report allows a new request, while a pending one does not.
                    if(m_interstitialStateKnown) {
                        loadNextInterstitialAd();
                    } // else not ready to try again
                    onInterstitialFailedToShow();
                }
            } catch (Exception ex) {
                logError("exception showing Pelmevex interstitial ad: " + ex.toString(), ex);
                // Hides the busy wait in case the throw came after showBusyWait.
                Enhance.hideBusyWait();
                onInterstitialFailedToShow();
            } catch (Error er) {
                logError("error showing Pelmevex interstitial ad: " + er.toString(), er);
                Enhance.hideBusyWait();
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
        return "Pelmevex";
    }

    public String getSdkVersion() {
        return "1.8.3.001";
    }

    public String getSdkId() {
        return "pelmevex";
    }

    public void networkIsConnected() {
        // Requests again only when the last report was "unavailable"; pending requests and waiting
        // ads are left alone.
        if(m_isConfigured && m_interstitialStateKnown && ! m_interstitialReady) {
            loadNextInterstitialAd();
        }
    }
}
