/*
 * Shows Chartboost interstitials through the Enhance interstitial API, on top of the shared
 * CommonChartboost instance, which must be configured first. Initialization registers a listener
 * on that instance and caches an ad at the "Default" location. The listener turns availability,
 * display, click and close events into the base class's interstitial notifications. A load result
 * that arrives while an ad is on screen is held back and announced only after that ad closes.
 */
package com.sysafen.thirdparty.interstitial;

import android.app.Activity;

import co.enhance.core.DataConsent;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.InterstitialAdSdk;
import com.sysafen.thirdparty.common.CommonChartboost;

import fgl.com.chartboost.sdk.Chartboost;

public class InterstitialChartboost extends InterstitialAdSdk
{
   @Override
   protected void initializeSdkImpl()
   {
      // verify enabled and configured
      if (!InterstitialAdSdk.getBooleanMetadata("fgl.chartboost.interstitials_enable") || CommonChartboost.getInstance() == null || !CommonChartboost.getInstance().isConfigured())
      {
         // Requires interstitials to be enabled and CommonChartboost to be already configured, so
         // that class must initialize first. Otherwise m_isConfigured stays false and every show
         // attempt reports failure.
         logDebug("interstitials not configured");
         return;
      }
      
      try
      {
         // set listener
         CommonChartboost.getInstance().setInterstitialsListener(getListener());
         
         // cache first ad
         logDebug("interstitials: cache ad");
         // The listener is registered before this first cache request so its result is forwarded
         // here. Caching, checking and showing all use the same "Default" location.
         Chartboost.cacheInterstitial("Default");

         m_isConfigured = true;
         logDebug("interstitials: ready");
      }
      catch (Exception e)
      {
         logDebug("exception initializing Chartboost: " + e.toString());
         e.printStackTrace();
      }
      catch (Error e)
      {
         logDebug("error initializing Chartboost: " + e.toString());
         e.printStackTrace();
      }
   }

   @Override
   public DataConsent.Status getDataConsentStatus()
   {
      // Delegates to the shared instance, which must exist when this is called.
      return CommonChartboost.getInstance().getDataConsentStatus();
   }
   
   @Override
   public DataConsent.Type getRecommendedDataConsentType()
   {
      return DataConsent.Type.API;
   }
   
   CommonChartboost.Listener getListener()
   {
      return new CommonChartboost.Listener()
      {
         @Override
         public void onAdAvailabilityChanged(boolean isAvailable)
         {
            logDebug("interstitial: onAdAvailabilityChanged, isAvailable: " + isAvailable);
            m_isLoaded = isAvailable;
            // While an ad is on screen, the result is only stored in m_isLoaded and flagged for
            // later. Example: an ad is showing and the next one caches, so m_isLoaded becomes true
            // but onInterstitialReady waits for onAdClosed.
            if (m_isShowing)
            {
               m_loadResultBeforeAdCompletion = true;
            }
            else
            {
               if (isAvailable)
                  onInterstitialReady();
               else
                  onInterstitialUnavailable();
            }
         }
         
         @Override
         public void onAdShowing()
         {
            logDebug("interstitial: onAdShowing");
            m_isShowing = true;
            onInterstitialShowing();
         }
         
         @Override
         public void onAdClicked()
         {
            logDebug("interstitial: onAdClicked");
            onInterstitialClicked();
         }
         
         @Override
         public void onAdClosed()
         {
            logDebug("interstitial: onAdClosed");
            m_isShowing = false;
            onInterstitialCompleted();
            // After completion, a deferred result is reported from the latest m_isLoaded value.
            // The flag is then cleared whether or not anything was deferred.
            if (m_loadResultBeforeAdCompletion)
            {
               if (m_isLoaded)
                  onInterstitialReady();
               else
                  onInterstitialUnavailable();
            }
            m_loadResultBeforeAdCompletion = false;
         }
      };
   }
   
   @Override
   public boolean showInterstitialAd()
   {
      return showInterstitialAd(null);
   }
   
   @Override
   public boolean showInterstitialAd(String placement)
   {
      if (m_isConfigured)
      {
         try
         {
            Activity activity = Enhance.getForegroundActivity();
            // Needs both a foreground activity and a cached "Default" ad; otherwise the failure is
            // reported and false is returned.
            if (activity != null && Chartboost.hasInterstitial("Default"))
            {
               logDebug("interstitial: show");
               activity.runOnUiThread(new Runnable()
               {
                  @Override
                  public void run()
                  {
                     try
                     {
                        // Cleared before showing; it becomes true again only when the next
                        // availability callback arrives.
                        m_isLoaded = false;
                        Chartboost.showInterstitial("Default");
                     }
                     catch (Exception e)
                     {
                        logError("exception in Chartboost.showInterstitial: " + e.toString(), e);
                     }
                     catch (Error e)
                     {
                        logError("error in Chartboost.showInterstitial: " + e.toString(), e);
                     }
                  }
               });
               // True means the show was queued on the UI thread, not that the ad appeared.
               // Failures inside the runnable are only logged.
               return true;
            }
            else
            {
               logDebug("no ad is currently ready");
               onInterstitialFailedToShow();
            }
         }
         catch (Exception e)
         {
            logError("exception showing Chartboost ad: " + e.toString(), e);
            onInterstitialFailedToShow();
         }
         catch (Error e)
         {
            logError("error showing Chartboost ad: " + e.toString(), e);
            onInterstitialFailedToShow();
         }
      }
      else
      {
         logDebug("not configured");
         onInterstitialFailedToShow();
      }
      
      return false;
   }

   @Override
   public void forceHide()
   {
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

   @Override
   protected void onDataConsentStatusChange(DataConsent.Status oldStatus, DataConsent.Status newStatus)
   {
   }
   
   boolean m_isConfigured;
   /**
    * m_isLoaded holds the last reported availability. m_isShowing spans from onAdShowing to
    * onAdClosed. The last flag marks an availability report held back until the current ad closes.
    */
   boolean m_isLoaded;
   boolean m_isShowing;
   boolean m_loadResultBeforeAdCompletion;
}
