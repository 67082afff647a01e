/*
 * Sets up the Chartboost SDK for the Enhance framework and relays its ad callbacks to per-format
 * listeners. The first constructed object becomes a process-wide singleton. initializeSdkImpl
 * reads metadata, pushes GDPR and CCPA consent, installs a delegate and starts the SDK, and sets
 * m_configured only if startup does not throw. Format classes such as InterstitialChartboost fetch
 * the singleton and register a Listener. The delegate then forwards availability, display, click,
 * close and reward events to that Listener. Consent changes after configuration are re-sent with
 * the same mapping used at startup.
 */
package com.sysafen.thirdparty.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import co.enhance.core.DataConsent;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.CommonSdk;
import com.sysafen.enhance.sdks.implementation.InterstitialAdSdk;
import com.sysafen.enhance.sdks.implementation.RewardedAdSdk;

import fgl.android.support.annotation.Nullable;
import fgl.com.chartboost.sdk.Chartboost;
import fgl.com.chartboost.sdk.ChartboostDelegate;
import fgl.com.chartboost.sdk.Model.CBError;
import fgl.com.chartboost.sdk.Privacy.model.CCPA;
import fgl.com.chartboost.sdk.Privacy.model.GDPR;

public class CommonChartboost extends CommonSdk
{
   /**
    * Holds the first constructed instance, so getInstance returns null until one has been built.
    */
   static CommonChartboost m_instance = null;
   public static CommonChartboost getInstance()
   {
      return m_instance;
   }
   public CommonChartboost()
   {
      // Later constructions do not replace the shared instance. A second CommonChartboost would
      // hold its own flags and listeners, which the format classes never see.
      if (m_instance == null)
         m_instance = this;
   }

   /**
    * Initialize the Chartboost SDK
    */
   @Override
   protected void initializeSdkImpl()
   {
      // verify enabled and configured
      String appId = Enhance.getStringMetadata("fgl.charboost.app_id");
      String appSignature = Enhance.getStringMetadata("fgl.charboost.strAppSignature");
      // Stops without starting the SDK when either credential is missing or when neither
      // interstitials nor rewarded ads are enabled. Example: app id and signature present,
      // interstitials false, rewarded true leads to startup. In the stop case m_configured stays
      // false, so the consent, back-press and format-class paths treat the SDK as absent.
      if (appId == null || appSignature == null || (!InterstitialAdSdk.getBooleanMetadata("fgl.chartboost.interstitials_enable") && !RewardedAdSdk.getBooleanMetadata("fgl.chartboost.rewarded_enable")))
      {
         logDebug("not configured");
         return;
      }

      try
      {
         // The returned activity is not used; the SDK is started with the application context.
         Enhance.getForegroundActivity();
         Context context = Enhance.getApplicationContext();

         logDebug("initialize SDK");

         // Forward Data Consent storage information
         boolean behavioralConsent = isDataConsentOptedIn();
         // One opt-in flag drives both privacy records: opted in maps to BEHAVIORAL and
         // OPT_IN_SALE, and anything else maps to NON_BEHAVIORAL and OPT_OUT_SALE.
         GDPR.GDPR_CONSENT gdprConsent = behavioralConsent ? GDPR.GDPR_CONSENT.BEHAVIORAL : GDPR.GDPR_CONSENT.NON_BEHAVIORAL;
         CCPA.CCPA_CONSENT ccpaConsent = behavioralConsent ? CCPA.CCPA_CONSENT.OPT_IN_SALE : CCPA.CCPA_CONSENT.OPT_OUT_SALE;
         // Consent and the delegate are both set before startWithAppId, so they are in place when
         // the SDK starts.
         Chartboost.addDataUseConsent(context, new GDPR(gdprConsent));
         Chartboost.addDataUseConsent(context, new CCPA(ccpaConsent));

         // The delegate reads m_hasInterstitials and m_hasRewardedAds each time a callback fires,
         // so the values assigned just after start are the ones it uses.
         Chartboost.setDelegate(getDelegate());
         Chartboost.startWithAppId(context, appId, appSignature);

         // These flags are reached only if startWithAppId returned without throwing. A failure
         // leaves m_configured false and the format-availability flags unset.
         m_configured = true;
         m_hasInterstitials = InterstitialAdSdk.getBooleanMetadata("fgl.chartboost.interstitials_enable");
         m_hasRewardedAds = RewardedAdSdk.getBooleanMetadata("fgl.chartboost.rewarded_enable");
         m_created = true;
         m_started = false;
      }
      catch (Exception e)
      {
         // Catching Error as well as Exception means a missing or incompatible SDK class, such as
         // a NoClassDefFoundError, is logged instead of crashing initialization.
         logError("exception initializing Chartboost: " + e.toString(), e);
      }
      catch (Error e)
      {
         logError("error initializing Chartboost: " + e.toString(), e);
      }
   }

   @Override
   protected void onDataConsentStatusChange(DataConsent.Status oldStatus, DataConsent.Status newStatus)
   {
      // Nothing is sent before configuration, because the startup path pushes the current consent
      // itself.
      if (!m_configured)
         return;

      // Forward Data Consent storage information
      boolean behavioralConsent = isDataConsentOptedIn();
      GDPR.GDPR_CONSENT gdprConsent = behavioralConsent ? GDPR.GDPR_CONSENT.BEHAVIORAL : GDPR.GDPR_CONSENT.NON_BEHAVIORAL;
      CCPA.CCPA_CONSENT ccpaConsent = behavioralConsent ? CCPA.CCPA_CONSENT.OPT_IN_SALE : CCPA.CCPA_CONSENT.OPT_OUT_SALE;
      Context context = Enhance.getApplicationContext();
      Chartboost.addDataUseConsent(context, new GDPR(gdprConsent));
      Chartboost.addDataUseConsent(context, new CCPA(ccpaConsent));
   }

   @Override
   public DataConsent.Type getRecommendedDataConsentType()
   {
      return DataConsent.Type.API;
   }

   /**
    * Set the Interstitials listener
    * 
    * @param listener
    */
   public void setInterstitialsListener(Listener listener)
   {
      // Replaces any earlier listener. Every delegate callback checks for null, so passing null
      // stops forwarding.
      m_interstitialsListener = listener;
   }

   /**
    * Set the Rewarded Ads listener
    * 
    * @param listener
    */
   public void setRewardedAdsListener(Listener listener)
   {
      m_rewardedAdsListener = listener;
   }

   @Override
   public void activityOnCreate(Activity activity, @Nullable Bundle savedInstanceState)
   {
      if (!m_configured)
         return;
   }

   /**
    * Notify Chartboost when the Activity's onBackPressed method has been called
    */
   @Override
   public void activityOnBackPressed(Activity activity)
   {
      if (!m_configured)
         return;
      try
      {
         // Forwarded only once configured; any failure is logged and swallowed.
         Chartboost.onBackPressed();
      }
      catch (Exception e)
      {
         logError("exception in Chartboost.onBackPressed: " + e.toString(), e);
      }
      catch (Error e)
      {
         logError("error in Chartboost.onBackPressed: " + e.toString(), e);
      }
   }

   @Override
   public boolean isConfigured()
   {
      return m_configured;
   }

   @Override
   public String getSdkId()
   {
      return "chartboost";
   }

   @Override
   public String getSdkName()
   {
      return "Chartboost";
   }

   @Override
   public String getSdkVersion()
   {
      // Reported when the SDK version cannot be read.
      String version = "0.0.0";

      try
      {
         version = Chartboost.getSDKVersion();
      }
      catch (Exception e)
      {
         logVersionError("exception in Chartboost.getSDKVersion: " + e.toString(), e);
      }
      catch (Error e)
      {
         logVersionError("error in Chartboost.getSDKVersion: " + e.toString(), e);
      }

      return version;
   }
   
   @Override
   public boolean requiresDataConsent()
   {
      return true;
   }
   
   @Override
   public boolean autoConfirmDataConsentOptIn()
   {
      return true;
   }
   
   /**
    * Each call builds a new delegate that turns SDK callbacks into Listener calls. A null location
    * is logged as "null" in each callback.
    */
   ChartboostDelegate getDelegate()
   {
      return new ChartboostDelegate()
      {
         @Override
         public void didInitialize()
         {
            logDebug("didInitialize");
         }
         
         @Override
         public boolean shouldRequestInterstitial(String location)
         {
            logDebug("shouldRequestInterstitial (" + (location == null ? "null" : location) + "): " + m_hasInterstitials);
            // Interstitial requests follow the metadata flag, so disabling interstitials
            // suppresses loading even though the SDK is running.
            return m_hasInterstitials;
         }

         @Override
         public boolean shouldDisplayInterstitial(String location)
         {
            logDebug("shouldDisplayInterstitial: " + (location == null ? "null" : location));
            // Display is always allowed once an interstitial has been requested and cached.
            return true;
         }

         @Override
         public void didCacheInterstitial(String location)
         {
            logDebug("didCacheInterstitial: " + (location == null ? "null" : location));
            // A cached ad is reported as available; a load failure below is reported as
            // unavailable.
            if (m_interstitialsListener != null)
               m_interstitialsListener.onAdAvailabilityChanged(true);
         }

         @Override
         public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error)
         {
            logDebug("didFailToLoadInterstitial: " + (location == null ? "null" : location) + " Error: " + error.name());
            if (m_interstitialsListener != null)
               m_interstitialsListener.onAdAvailabilityChanged(false);
         }

         @Override
         public void didDismissInterstitial(String location)
         {
            // Dismissal is only logged; listeners learn that the ad ended from the close callback.
            logDebug("didDismissInterstitial: " + (location == null ? "null" : location));
         }

         @Override
         public void didCloseInterstitial(String location)
         {
            logDebug("didCloseInterstitial: " + (location == null ? "null" : location));
            if (m_interstitialsListener != null)
               m_interstitialsListener.onAdClosed();
         }

         @Override
         public void didClickInterstitial(String location)
         {
            logDebug("didClickInterstitial: " + (location == null ? "null" : location));
            if (m_interstitialsListener != null)
               m_interstitialsListener.onAdClicked();
         }

         @Override
         public void didDisplayInterstitial(String location)
         {
            logDebug("didDisplayInterstitial: " + (location == null ? "null" : location));
            if (m_interstitialsListener != null)
               m_interstitialsListener.onAdShowing();
         }

         @Override
         public boolean shouldDisplayRewardedVideo(String location)
         {
            logDebug("shouldDisplayRewardedVideo (" + (location == null ? "null" : location) + ") : " + m_hasRewardedAds);
            // Rewarded display is gated on the metadata flag, unlike interstitials, which are
            // gated at request time.
            return m_hasRewardedAds;
         }

         @Override
         public void didCacheRewardedVideo(String location)
         {
            logDebug("didCacheRewardedVideo: " + (location == null ? "null" : location));
            if (m_rewardedAdsListener != null)
               m_rewardedAdsListener.onAdAvailabilityChanged(true);
         }

         @Override
         public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error)
         {
            logDebug("didFailToLoadRewardedVideo: " + (location == null ? "null" : location));
            if (m_rewardedAdsListener != null)
               m_rewardedAdsListener.onAdAvailabilityChanged(false);
         }

         @Override
         public void didDismissRewardedVideo(String location)
         {
            logDebug("didDismissRewardedVideo: " + (location == null ? "null" : location));
         }

         @Override
         public void didCloseRewardedVideo(String location)
         {
            logDebug("didCloseRewardedVideo: " + (location == null ? "null" : location));
            if (m_rewardedAdsListener != null)
               m_rewardedAdsListener.onAdClosed();
         }

         @Override
         public void didClickRewardedVideo(String location)
         {
            logDebug("didClickRewardedVideo: " + (location == null ? "null" : location));
            if (m_rewardedAdsListener != null)
               m_rewardedAdsListener.onAdClicked();
         }

         @Override
         public void didCompleteRewardedVideo(String location, int reward)
         {
            logDebug("didCompleteRewardedVideo: " + (location == null ? "null" : location));
            // The reward amount is ignored; the listener is only told that a reward was granted.
            if (m_rewardedAdsListener != null)
               m_rewardedAdsListener.onAdRewardGranted();
         }

         @Override
         public void didDisplayRewardedVideo(String location)
         {
            logDebug("didDisplayRewardedVideo: " + (location == null ? "null" : location));
            if (m_rewardedAdsListener != null)
               m_rewardedAdsListener.onAdShowing();
         }

         @Override
         public void willDisplayVideo(String location)
         {
            // Only logged; the display event listeners receive comes from didDisplayInterstitial
            // or didDisplayRewardedVideo.
            logDebug("willDisplayVideo: " + (location == null ? "null" : location));
         }

         @Override
         public void didFailToRecordClick(String location, CBError.CBClickError error) {}
      };
   }

   /**
    * Receives ad events forwarded from the Chartboost delegate
    */
   public static abstract class Listener
   {
      /**
       * Every method is an empty default, so a subclass overrides only the events it needs.
       */
      public void onAdAvailabilityChanged(boolean isAvailable) {}
      public void onAdClicked() {}
      public void onAdShowing() {}
      public void onAdClosed() {}
      public void onAdRewardGranted() {}
   }
   
   /**
    * True only after a successful SDK start; read by the format classes through isConfigured.
    */
   boolean m_configured;
   boolean m_created;
   boolean m_started;
   /**
    * Both are copied from metadata after startup and read by the delegate's
    * shouldRequestInterstitial and shouldDisplayRewardedVideo.
    */
   boolean m_hasInterstitials;
   boolean m_hasRewardedAds;
   /**
    * Each stays null until a format class registers, and events for that format are dropped until
    * then.
    */
   Listener m_rewardedAdsListener;
   Listener m_interstitialsListener;
}
