/*
 * Bridges an analytics SDK facade to AppsFlyerLib. Initialization reads a dev key and an enabled
 * flag from metadata, turns device tracking on or off from the data-consent state, and registers a
 * conversion listener that only logs. The m_configured flag is set only after that setup finishes
 * without throwing. Consent changes, purchase events and custom events all check it first, so
 * nothing reaches the tracker before a successful initializeSdkImpl.
 */
package com.sysafen.thirdparty.analytics;

import android.app.Activity;
import android.os.Bundle;

import co.enhance.core.DataConsent;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.AnalyticsSdk;

import fgl.android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsAppsFlyer extends AnalyticsSdk {

	public static final String SDK_NAME = "AppsFlyer";
	public static final String SDK_VERSION = "4.8.11"; 
	public static final String SDK_ID = "appsflyer";

	/**
	 * Holds the first instance created. Only that instance reads the dev key, so any later
	 * instance keeps devKey null and its initializeSdkImpl returns at the not-configured check.
	 */
	private static AnalyticsAppsFlyer m_instance;

	private String devKey;
	/**
	 * Becomes true only at the end of the try block in initializeSdkImpl, and guards every
	 * tracking call below.
	 */
	private boolean m_configured;

	public AnalyticsAppsFlyer() {
		if (m_instance == null) {

			m_instance = this;

			devKey = Enhance.getStringMetadata("fgl.appsflyer.dev_key");
		}
	}

	//==============================================================================================================================
	//Implementation
	//==============================================================================================================================	

	@Override
	protected void initializeSdkImpl() {
		// Check if configured.
		if (devKey == null || Enhance.getBooleanMetadata("fgl.appsflyer.enabled") == false) {
			logDebug("not configured");
			return;
		}

		// Setup environment.
		Enhance.getForegroundActivity();

		// Setup data consent.
		try {
			// Each branch sets the device-tracking flag before starting or stopping the tracker.
			// onDataConsentStatusChange repeats the same pairs of calls.
			if (isDataConsentOptedIn()) {
				logDebug("Start tracking from init.");
				AppsFlyerLib.getInstance().setDeviceTrackingDisabled(false);
				AppsFlyerLib.getInstance().startTracking(Enhance.getApplicationInstance(), devKey);
			}
			else {
				logDebug("Stop tracking from init.");
				AppsFlyerLib.getInstance().setDeviceTrackingDisabled(true);
				AppsFlyerLib.getInstance().stopTracking(true, Enhance.getApplicationInstance());
			}

			// The callbacks only write conversion and attribution data to the debug log; nothing
			// is stored or passed on.
			AppsFlyerLib.getInstance().registerConversionListener(Enhance.getApplicationContext(), new AppsFlyerConversionListener() {
				@Override
				public void onInstallConversionDataLoaded(Map<String, String> conversionDataMap) {

					for(String attrName : conversionDataMap.keySet())
					{
						logDebug( "attribute: " +attrName  + " = " + conversionDataMap.get(attrName));
					}

				}

				@Override
				public void onInstallConversionFailure(String errorMessage) {
					logDebug("error getting conversion data: " + errorMessage);
				}

				@Override
				public void onAppOpenAttribution(Map<String, String> conversionDataMap) {
					logDebug("DEEP LINK WORKING");
				}

				@Override
				public void onAttributionFailure(String errorMessage) {
					logDebug("error onAttributionFailure : " + errorMessage);
				}
			});

			logDebug("initialize SDK");
			// Reached only if none of the calls above threw. An Exception or Error leaves
			// m_configured false, which turns event logging and consent handling into no-ops.
			m_configured = true;
		} catch (Exception e) {
			logError("exception in AppsFlyer: " + e.toString(), e);
		} catch (Error er) {
			logError("error in AppsFlyer: " + er.toString(), er);
		}
	}

    //==============================================================================================================================
	//Data Consent
	//==============================================================================================================================
    
    @Override
    public boolean requiresDataConsent() {
    	return true;
    }	

    @Override
    protected void onDataConsentStatusChange(DataConsent.Status oldConsentStatus, DataConsent.Status newConsentStatus) {
    	
    	// Handle data consent change.
    	try {
    		// Consent changes that arrive before a successful init are dropped. Init reads the
    		// consent state itself when it runs.
    		if (m_configured) {
	    	    if (isDataConsentOptedIn()) {
	    	        logDebug("Start tracking from data consent change.");
				    AppsFlyerLib.getInstance().setDeviceTrackingDisabled(false);
				    AppsFlyerLib.getInstance().startTracking(Enhance.getApplicationInstance(), devKey);
	    	    }
	    	    else {
	    	        logDebug("Stop tracking from data consent change.");
	    	        AppsFlyerLib.getInstance().setDeviceTrackingDisabled(true);
				    AppsFlyerLib.getInstance().stopTracking(true, Enhance.getApplicationInstance());
	    	    }
    		}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
    }
    
    @Override
    public boolean autoConfirmDataConsentOptIn() {
    	return true;
    }
    
    @Override
    public DataConsent.Type getRecommendedDataConsentType() {
        return DataConsent.Type.API;
    }
	//==============================================================================================================================
	//Public Methods
	//==============================================================================================================================	
	
	@Override
	public void logPurchaseEvent(String productId, String currency, double revenue, HashMap<String, String> properties) {
		// The superclass call runs even when this tracker is not configured.
		super.logPurchaseEvent(productId, currency, revenue, properties);
		try {
			if (m_configured) {

				// Quantity defaults to 1. For example, a "quantity" of "3" gives 3, while "abc" or
				// a null value makes parseInt throw; that is caught and 1 is kept.
				int qty = 1;
				if (properties != null && properties.containsKey("quantity")) {
					try {
						qty = Integer.parseInt(properties.get("quantity"));
					} catch (Exception e) {
						logDebug("Product quantity (" + properties.get("quantity") + ") must be an integer. Will use instead '1' as quantity");
					}
				}
				
				// For example, revenue 0.99 in "USD" with no properties produces af_revenue=0.99,
				// af_content_id=productId, af_currency="USD" and af_quantity=1, sent as an
				// af_purchase event.
				Map<String, Object> eventValue = new HashMap<String, Object>();
				eventValue.put("af_revenue", revenue);
				
				if (properties !=null && properties.containsKey("af_content_type")) {
					eventValue.put("af_content_type", properties.get("af_content_type"));
				}
				
				eventValue.put("af_content_id", productId);
				eventValue.put("af_currency", currency);
				eventValue.put("af_quantity", Integer.valueOf(qty));
				
				AppsFlyerLib.getInstance().trackEvent(Enhance.getApplicationInstance(), "af_purchase", eventValue);	
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}		
	}
	
	@Override
	public void activityOnCreate(Activity activity, @Nullable Bundle savedInstanceState) {
		super.activityOnCreate( activity,
				 savedInstanceState);
		if (m_configured) {
		}
	}

	@Override
	public void logCustomEvent(String event) {
		// Passes an empty map, so the two-argument overload is the only path from custom events to
		// trackEvent.
		logCustomEvent(event, new HashMap<String, String>());
	}
	
	@Override
	public void logCustomEvent(String event, Map<String, String> params) {
		
		if (m_configured) {
			try {
				// Copies params into the Object-valued map that trackEvent takes. A null params
				// makes the HashMap constructor throw NullPointerException, which the catch below
				// logs.
				Map<String, Object> eventValue = new HashMap<String, Object>(params);
				AppsFlyerLib.getInstance().trackEvent(Enhance.getApplicationContext(), event, eventValue);	
			} catch (Exception e) {
				logError("exception in AppsFlyer: " + e.toString(), e);
			} catch (Error er) {
				logError("error in AppsFlyer: " + er.toString(), er);
			}		
		}
		
	}
	
	//==============================================================================================================================
	//Facade Methods
	//==============================================================================================================================
	@Override
	public String getSdkName() {
		return SDK_NAME;
	}

	@Override
	public String getSdkVersion() {
		return SDK_VERSION;
	}

	@Override
	public String getSdkId() {
		return SDK_ID;
	}
    @Override
    public boolean autoEnable() {
    	return true;
    }
}
