/*
 * Connects the Pelmevex ad SDK to a common SDK layer, exposing two rewarded placements (success
 * and helper) and one interstitial placement. The first constructed instance reads the endpoint,
 * app id and placement ids from metadata and initializes the SDK, setting m_configured only if
 * that succeeds. Load requests made before the SDK calls onStarted are held as pending flags and
 * replayed there; loads run on the foreground activity's UI thread, while shows run on a
 * background thread after a short delay. SDK callbacks match their zone string against the three
 * placement ids and forward results to the registered listeners through Handlers. Per-placement
 * "reported" flags, reset at each load or show, keep repeated SDK callbacks for one attempt from
 * reaching a listener twice.
 */
package com.sysafen.thirdparty.common;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.sdks.implementation.CommonSdk;
import com.pelmevex.android.api.IAdEventsListener;
import com.pelmevex.android.api.PelmevexAPI;

import fgl.android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Iterator;

public class CommonPelmevex extends CommonSdk implements IAdEventsListener {
	/**
	 * Settings start empty and are overwritten only on an allowed device; the three AD_TARGET ids
	 * are what every SDK callback compares its zone against, and flex, views and reward are copied
	 * without a null check, so they may end up null.
	 */
	String BASE_URL = "";
	String APP_ID = "";
	String AD_TARGET_FLEX = "";
	String AD_TARGET_VIEWS = "";
	String AD_TARGET_REWARD = "";
	/**
	 * Set only after the SDK initialize call returns without throwing; it gates every load method
	 * and activityOnResume.
	 */
	boolean m_configured;
	InterstitialAdListener m_interstitialAdListener;
	/**
	 * Created by setInterstitialAdListener on the calling thread, so interstitial listener
	 * callbacks run on that thread's looper.
	 */
	Handler m_interstitialHandler;
	RewardedAdListener m_rewardedAdListener;
	Handler m_rewardedHandler;
	/**
	 * True from the moment a load is issued until onAdReady, onAdUnavailable or a load exception
	 * clears it; while any of the three is true, activityOnPause does not pause the SDK.
	 */
	boolean m_fetchingSuccessAd;
	boolean m_fetchingHelperAd;
	boolean m_fetchingInterstitialAd;
	/**
	 * Set by onStarted; before it, load requests only set the matching pending flag below.
	 */
	boolean m_serviceStarted;
	boolean m_successLoadPending;
	boolean m_helperLoadPending;
	boolean m_interstitialLoadPending;
	/**
	 * Load-result flags are cleared when a load starts and set when availability is forwarded, so
	 * duplicate ready/unavailable callbacks for the same load are dropped.
	 */
	boolean m_successLoadResultReported;
	boolean m_helperLoadResultReported;
	boolean m_interstitialLoadResultReported;
	/**
	 * Show and reward flags are cleared at each show, so one dismissal and one reward are
	 * forwarded per show.
	 */
	boolean m_successShowResultReported;
	boolean m_helperShowResultReported;
	boolean m_helperRewardReported;
	boolean m_successRewardReported;
	boolean m_interstitialShowResultReported;
	/**
	 * Decremented on destroy and floored at zero.
	 */
	int m_activityCount;
	/**
	 * Toggled by resume and pause so the SDK's onResume and onPause alternate instead of
	 * repeating.
	 */
	boolean m_serviceRunning;
	/**
	 * Compared by reference in activityOnResume to decide whether the SDK must be re-initialized
	 * with a new activity.
	 */
	Activity currentResumeActivity;
	
	/**
	 * Holds the first constructed object; getInstance returns null until one exists.
	 */
	static CommonPelmevex m_instance;
	public static CommonPelmevex getInstance() {
		return m_instance;
	}
	
	// Listener for Rewarded Videos
	public interface RewardedAdListener
	{
		// Updates Ad availability status of loaded ad
		void onAdAvailabilityChanged(RewardedAdType type, boolean isAvailable);
		
		// Rewarded Video is being loaded
		void onAdLoading(RewardedAdType type);

		//Displaying Rewarded Video
		void onAdShowing(RewardedAdType type);
		
		//User watched Rewarded Video and dismissed it
		void onAdDismissed(RewardedAdType type);
		
		// User finished watching Rewarded Video and now gets rewarded
		void onRewardGranted(RewardedAdType type);
	}
	
	// Listener for Interstitial Videos
	public interface InterstitialAdListener
	{
		// Updates Ad availability status of loaded ad
		void onAdAvailabilityChanged(boolean isAvailable);

		//Displaying Interstitial Video
		void onAdShowing();
		
		//User watched Interstitial Video and dismissed it
		void onAdClosed();
	}
	
	/**
	 * Selects which rewarded placement a listener callback refers to: SUCCESS maps to
	 * AD_TARGET_REWARD and HELPER to AD_TARGET_VIEWS.
	 */
	public enum RewardedAdType
	{
		// Rewarded video for the success placement
		SUCCESS,
		
		// Rewarded video for the helper placement
		HELPER,
		
	}
	
	public CommonPelmevex() {
		// Only the first construction does any setup; a later CommonPelmevex object keeps empty
		// placement ids and m_configured false.
		if (m_instance == null) {
			m_instance = this;

			String base = Enhance.getStringMetadata("fgl.pelmevex.base_url");
			String app = Enhance.getStringMetadata("fgl.pelmevex.app_id");
			String flex = Enhance.getStringMetadata("fgl.pelmevex.ad_target_flex");
			String views = Enhance.getStringMetadata("fgl.pelmevex.ad_target_views");
			String reward = Enhance.getStringMetadata("fgl.pelmevex.ad_target_reward");

			// Both the endpoint and the app id are required; the three placement ids may be null
			// here, and each load method checks its own id before use.
			if (base != null && app != null) {
				// Pelmevex is not allowed on some Kindle models
				boolean bDisallow = false;
				// If reading the build fields throws, bDisallow stays false and initialization
				// goes ahead.
				try {
					// Only devices from this manufacturer are checked; on any other device
					// bDisallow stays false.
					if (Build.MANUFACTURER.equals("Amazon")) {
						String model = Build.MODEL;
						if (
							model.equals("Kindle Fire") ||
							model.equals("KFOT") ||
							model.equals("KFTT") ||
							model.equals("KFJWA") ||
							model.equals("KFJWI")
						) {
							bDisallow = true;
						}
						if (bDisallow) {
							logDebug("Disallow Pelmevex on kindle model: '" + model + "'");
						} else {
							logDebug("Allow Pelmevex on kindle model: '" + model + "'");
						}
					}
				} catch (Exception ignored) {}
				
				if (!bDisallow) {
					BASE_URL = base;
					APP_ID = app;
					AD_TARGET_FLEX = flex;
					AD_TARGET_VIEWS = views;
					AD_TARGET_REWARD = reward;
								
					// Catching Error as well as Exception means a linkage failure in the SDK
					// leaves m_configured false instead of ending the process.
					try {
						// Initialize Pelmevex SDK now with BASE_URL and APP_ID
						PelmevexAPI.getInstance().initialize(Enhance.getForegroundActivity(), BASE_URL, APP_ID, this);
						logDebug("initialized");
						
						// Reached only if initialize returned normally.
						m_configured = true;
					}
					catch (Exception ex) {
						logError("exception in PelmevexAPI.getInstance().initialize: " + ex.toString(), ex);
					}
					catch(Error er) { 
						logError("error in PelmevexAPI.getInstance().initialize: " + er.toString(), er);
					}  
				}
			}
			else {
				// Logged only when the endpoint or app id metadata is null; a disallowed device
				// takes neither this branch nor the initialize call.
				logDebug("not configured");
			}
		}
	}
	
	public void activityOnCreate(Activity act, @Nullable Bundle savedInstanceState) {
	}
	
	public void activityOnDestroy(Activity act) {
    	logDebug("onDestroy");
    	if (m_activityCount > 0) --m_activityCount;
    	logDebug("onDestroy: activity count is " + m_activityCount);
    	// This branch only logs; no SDK call is made on the last destroy.
    	if (m_activityCount <= 0 && m_configured) {
	    	logDebug("last activity destroyed, clean up");
        }
	}
    
    public void activityOnPause(Activity act) {
    	logDebug("onPause");
    	// The SDK is not paused while any load is in flight; when skipped, m_serviceRunning stays
    	// true, so the next activityOnResume does not call the SDK's onResume again.
    	if (m_serviceRunning && m_serviceStarted && !m_fetchingSuccessAd && !m_fetchingHelperAd && !m_fetchingInterstitialAd) {
    		// Cleared before the SDK call, so even if onPause throws, the next resume will call
    		// onResume.
    		m_serviceRunning = false;
			logDebug("onPause: do pause");
        	try {
        		PelmevexAPI.getInstance().onPause(act);
        	}
        	catch (Exception ex) {
        		logError("exception in PelmevexAPI.getInstance().onPause: " + ex.toString(), ex);
        	}
        	catch(Error er) { 
        		logError("error in PelmevexAPI.getInstance().onPause: " + er.toString(), er);
    		}  
    	}
    }
    
    public void activityOnResume(Activity act) {
    	logDebug("onResume");
    	// Resumes once per pause cycle, and only on a configured SDK.
    	if (m_configured && !m_serviceRunning) {
    		m_serviceRunning = true;
	    	logDebug("onResume: do resume");
        	try {
        		PelmevexAPI.getInstance().onResume(act);
        		// On the first resume currentResumeActivity is null, so the SDK is initialized
        		// again with this activity even if it is the one used in the constructor.
        		if (currentResumeActivity != act) {
        			currentResumeActivity = act;
        			// Re-initialize the SDK with the newly resumed activity
        			PelmevexAPI.getInstance().initialize(act, BASE_URL, APP_ID, this);
        		}
        	}
        	catch (Exception ex) {
        		logError("exception in PelmevexAPI.getInstance().onResume: " + ex.toString(), ex);
        	}
        	catch(Error er) { 
        		logError("error in PelmevexAPI.getInstance().onResume: " + er.toString(), er);
    		}  
        	
    	}
    }
	
	public boolean isConfigured() {
		return m_configured;
	}

	@Override
	public String getSdkName() {
		return "Pelmevex";
	}

	@Override
	public String getSdkVersion() {
		return "1.8.3.001";
	}

	@Override
	public String getSdkId() {
		return "pelmevex";
	}
	
	/**
	 * new Handler() binds to the Looper of the calling thread, so this must be called from a
	 * thread that has one, typically the main thread; every interstitial callback is posted there.
	 */
	public void setInterstitialAdListener(InterstitialAdListener interstitialAdListener) {
		m_interstitialAdListener = interstitialAdListener;
		m_interstitialHandler = new Handler();
	}

	/**
	 * Same binding rule as the interstitial setter; all rewarded callbacks for both placements run
	 * on this handler's thread.
	 */
	public void setRewardedAdListener(RewardedAdListener rewardedAdListener) {
		m_rewardedAdListener = rewardedAdListener;
		m_rewardedHandler = new Handler();
	}
	
	/// Rewarded Ad Methods ///
	public void loadSuccessAd(String title, String reason) {
		// A null or empty success id counts as not configured: the load is refused and, if a
		// listener is set, SUCCESS is reported unavailable.
		if (m_configured && AD_TARGET_REWARD != null && AD_TARGET_REWARD.length() != 0) {
			if (m_serviceStarted) {
				doFetchSuccessVideo();
			} else {
				logDebug("service not started yet, wait on service to load success video");
				// Repeated calls before the SDK starts just set the flag again, so onStarted
				// issues a single fetch.
				m_successLoadPending = true;
			}
		} else if (m_rewardedAdListener != null && m_rewardedHandler != null)  {
			// Not configured: report the ad as unavailable
			m_rewardedHandler.post(new Runnable() {
				@Override
				public void run() {
					m_rewardedAdListener.onAdAvailabilityChanged(RewardedAdType.SUCCESS, false);
				}
			});
		}
	}
	/**
	 * Without a foreground activity nothing happens: no listener call, and the fetching flag is
	 * not set.
	 */
	void doFetchSuccessVideo() {
		final Activity act = Enhance.getForegroundActivity();
		if (act != null) {
			// don't allow to pause while loading
			m_fetchingSuccessAd = true;
			// Ad SDK Loading
			if (m_rewardedAdListener != null && m_rewardedHandler != null) {
				m_rewardedHandler.post(new Runnable() {
					@Override
					public void run() {
						m_rewardedAdListener.onAdLoading(RewardedAdType.SUCCESS);
					}
				});
			}
			// The load runs on the activity's UI thread; the result flag is cleared there, just
			// before load, so the ready or unavailable callback for this load is forwarded.
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// Clear success video load flag
						m_successLoadResultReported = false;
						
						// Perform load of success video
						logDebug("[Rewarded] load success video (placement: " + AD_TARGET_REWARD + ")");
						PelmevexAPI.getInstance().load(act, AD_TARGET_REWARD);
					} catch (Exception e) {
						logError("exception loading success video: " + e.toString(), e);
						// Clearing the fetching flag lets pausing resume; unavailability is posted
						// directly without touching the result flag.
						m_fetchingSuccessAd = false;
						// Ad Error during SDK loading (exception callback incase of abnormal SDK failures)
						if (m_rewardedAdListener != null && m_rewardedHandler != null) {
							m_rewardedHandler.post(new Runnable() {
								@Override
								public void run() {
									m_rewardedAdListener.onAdAvailabilityChanged(RewardedAdType.SUCCESS, false);
								}
							});
						}
					} catch (Error e) {
						logError("error loading success video: " + e.toString(), e);
						m_fetchingSuccessAd = false;
						// Ad Error during SDK loading (error callback incase of abnormal SDK failures)
						if (m_rewardedAdListener != null && m_rewardedHandler != null) {
							m_rewardedHandler.post(new Runnable() {
								@Override
								public void run() {
									m_rewardedAdListener.onAdAvailabilityChanged(RewardedAdType.SUCCESS, false);
								}
							});
						}
					}
				}
			});
		}
	}
	public void showSuccessAd() {
		// The show runs on a new thread; if the 100 ms sleep is interrupted, the show proceeds at
		// once.
		Thread showThread = new Thread() {
			@Override
			public void run() {
				// Short delay before showing the ad
				try {
					Thread.sleep(100);
				}
				catch (Exception ex) {  }
				
				// The activity is read after the delay, so it is whichever one is in front at that
				// moment.
				final Activity act = Enhance.getForegroundActivity();
				if (act != null) {
					// Reset results to false each time before showing success ad
					m_successShowResultReported = false;
					m_successRewardReported = false;

					// Ad showing
					if (m_rewardedAdListener != null && m_rewardedHandler != null) {
						m_rewardedHandler.post(new Runnable() {
							@Override
							public void run() {
								m_rewardedAdListener.onAdShowing(RewardedAdType.SUCCESS);
							}
						});
					}
					try	{
						// Perform Show of success video
						logDebug("[Rewarded] show success video (placement: " + AD_TARGET_REWARD + ")");
						// Called from this background thread, not the UI thread; if it throws,
						// onAdClosed with the success id posts onAdDismissed(SUCCESS), since its
						// flag was just cleared.
						PelmevexAPI.getInstance().show(act, AD_TARGET_REWARD);
					} catch (Exception ex) {
						logError("exception showing success video: " + ex.toString(), ex);
						onAdClosed(AD_TARGET_REWARD);
					} catch (Error er) {
						logError("error showing success video: " + er.toString(), er);
						onAdClosed(AD_TARGET_REWARD);
					}
				} else {
					// nothing can be shown without an activity: report the ad closed
					m_successShowResultReported = false;
					// The listener gets onAdDismissed(SUCCESS) without a preceding onAdShowing.
					onAdClosed(AD_TARGET_REWARD);
				}
			}
		};
		showThread.start();
	}

	/**
	 * Same flow as loadSuccessAd, for the helper placement id AD_TARGET_VIEWS; only the id and the
	 * HELPER type differ.
	 */
	public void loadHelperAd(String title, String title2, String reason, String reason2, String iconUrl, boolean isOptional) {
		if (m_configured && AD_TARGET_VIEWS != null && AD_TARGET_VIEWS.length() != 0) {
			if (m_serviceStarted) {
				doFetchHelperVideo();
			} 
			else {
				logDebug("service not started yet, wait on service to load helper video");
				m_helperLoadPending = true;
			}
		} else if (m_rewardedAdListener != null && m_rewardedHandler != null)  {
			// Not configured: report the ad as unavailable
			m_rewardedHandler.post(new Runnable() {
				@Override
				public void run() {
					m_rewardedAdListener.onAdAvailabilityChanged(RewardedAdType.HELPER, false);
				}
			});
		}
	}
	/**
	 * Same flow as doFetchSuccessVideo; with no foreground activity it does nothing.
	 */
	void doFetchHelperVideo() {
		final Activity act = Enhance.getForegroundActivity();
		if (act != null)
		{
			// don't allow to pause while loading
			m_fetchingHelperAd = true;
			// Ad SDK Loading
			if (m_rewardedAdListener != null && m_rewardedHandler != null) {
				m_rewardedHandler.post(new Runnable() {
					@Override
					public void run() {
						m_rewardedAdListener.onAdLoading(RewardedAdType.HELPER);
					}
				});
			}
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// Clear helper video load flag
						m_helperLoadResultReported = false;
						
						// Perform load of helper video
						logDebug("[Rewarded] load helper video (placement: " + AD_TARGET_VIEWS + ")");
						// Failures below clear only the helper fetching flag and post HELPER
						// unavailable.
						PelmevexAPI.getInstance().load(act, AD_TARGET_VIEWS);
					} catch (Exception e) {
						logError("exception loading helper video: " + e.toString(), e);
						m_fetchingHelperAd = false;
						// Ad Error during SDK loading (exception callback incase of abnormal SDK failures)
						if (m_rewardedAdListener != null && m_rewardedHandler != null) {
							m_rewardedHandler.post(new Runnable() {
								@Override
								public void run() {
									m_rewardedAdListener.onAdAvailabilityChanged(RewardedAdType.HELPER, false);
								}
							});
						}
					} catch (Error e) {
						logError("error loading helper video: " + e.toString(), e);
						m_fetchingHelperAd = false;
						// Ad Error during SDK loading (error callback incase of abnormal SDK failures)
						if (m_rewardedAdListener != null && m_rewardedHandler != null) {
							m_rewardedHandler.post(new Runnable() {
								@Override
								public void run() {
									m_rewardedAdListener.onAdAvailabilityChanged(RewardedAdType.HELPER, false);
								}
							});
						}
					}
				}
			});
		}
	}
	/**
	 * Same flow as showSuccessAd, for the helper id; failures route through onAdClosed to
	 * onAdDismissed(HELPER).
	 */
	public void showHelperAd() {
		Thread showThread = new Thread() {
			@Override
			public void run() {
				// Short delay before showing the ad
				try {
					Thread.sleep(100);
				}
				catch (Exception ex) {  }
				
				final Activity act = Enhance.getForegroundActivity();
				if (act != null) {
					// Reset results to false each time before showing helper ad
					m_helperShowResultReported = false;
					m_helperRewardReported = false;

					// Ad showing
					if (m_rewardedAdListener != null && m_rewardedHandler != null) {
						m_rewardedHandler.post(new Runnable() {
							@Override
							public void run() {
								m_rewardedAdListener.onAdShowing(RewardedAdType.HELPER);
							}
						});
					}
					try	{
						// Perform Show of helper video
						logDebug("[Rewarded] show helper video (placement: " + AD_TARGET_VIEWS + ")");
						PelmevexAPI.getInstance().show(act, AD_TARGET_VIEWS);
					} catch (Exception ex) {
						logError("exception showing helper video: " + ex.toString(), ex);
						onAdClosed(AD_TARGET_VIEWS);
					} catch (Error er) {
						logError("error showing helper video: " + er.toString(), er);
						onAdClosed(AD_TARGET_VIEWS);
					}
				} else {
					// nothing can be shown without an activity: report the ad closed
					m_helperShowResultReported = false;
					onAdClosed(AD_TARGET_VIEWS);
				}
			}
		};
		showThread.start();
	}

	/// Interstitial Ad Methods ///
	public void loadInterstitialAd(String title) {
		// A null or empty interstitial id reports the interstitial unavailable instead of loading.
		if (m_configured && AD_TARGET_FLEX != null && AD_TARGET_FLEX.length() != 0) {
			if (m_serviceStarted) {
				doFetchInterstitialVideo();
			} 
			else {
				logDebug("service not started yet, wait on service to load interstitial video");
				m_interstitialLoadPending = true;
			}
		} else if (m_interstitialAdListener != null && m_interstitialHandler != null) {
			m_interstitialHandler.post(new Runnable() {
				@Override
				public void run() {
					m_interstitialAdListener.onAdAvailabilityChanged(false);
				}
			});
		}
	}
	
	/**
	 * Unlike the rewarded fetches, no loading notification is posted to the listener before the
	 * load.
	 */
	void doFetchInterstitialVideo() {
		final Activity act = Enhance.getForegroundActivity();
		if (act != null) {
			// don't allow to pause while loading
			m_fetchingInterstitialAd = true;
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try	{
						// Clear interstitial video load flag
						m_interstitialLoadResultReported = false;
						
						// Perform load of interstitial video
						logDebug("[Interstitial] load interstitial video (placement: " + AD_TARGET_FLEX + ")");
						PelmevexAPI.getInstance().load(act, AD_TARGET_FLEX);
					} catch (Exception e) {
						logError("exception loading interstitial video: " + e.toString(), e);
						m_fetchingInterstitialAd = false;
						// Ad Error during SDK loading (exception callback incase of abnormal SDK failures)
						if (m_interstitialAdListener != null && m_interstitialHandler != null) {
							m_interstitialHandler.post(new Runnable() {
								@Override
								public void run() {
									m_interstitialAdListener.onAdAvailabilityChanged(false);
								}
							});
						}
					} catch (Error error) {
						logError("error loading interstitial video: " + error.toString(), error);
						m_fetchingInterstitialAd = false;
						// Ad Error during SDK loading (error  callback incase of abnormal SDK failures)
						if (m_interstitialAdListener != null && m_interstitialHandler != null)  {
							m_interstitialHandler.post(new Runnable() {
								@Override
								public void run() {
									m_interstitialAdListener.onAdAvailabilityChanged(false);
								}
							});
						}
					}
				}
			});
		}
	}
	
	public void showInterstitialAd() {
		Thread showThread = new Thread() {
			@Override
			public void run() {
				// Short delay before showing the ad
				try {
					Thread.sleep(100);
				}
				catch (Exception ex) {  }
				
				final Activity act = Enhance.getForegroundActivity();
				if (act != null) {
					// Reset results to false each time before showing interstitial ad
					m_interstitialShowResultReported = false;

					// Ad showing
					if (m_interstitialAdListener != null && m_interstitialHandler != null) {
						// Availability is reported false before onAdShowing, in one posted
						// runnable, so the listener sees the loaded ad consumed as soon as the
						// show starts.
						m_interstitialHandler.post(new Runnable() {
							@Override
							public void run() {
								m_interstitialAdListener.onAdAvailabilityChanged(false);
								m_interstitialAdListener.onAdShowing(); 
							}
						});
					}
					try	{
						// Perform Show of interstitial video
						logDebug("[Interstitial] show interstitial video (placement: " + AD_TARGET_FLEX + ")");
						PelmevexAPI.getInstance().show(act, AD_TARGET_FLEX);
					} catch (Exception ex) {
						logError("exception showing interstitial: " + ex.toString(), ex);
						// A failed show is reported through onAdClosed, which posts onAdClosed()
						// once because the show flag was just cleared.
						onAdClosed(AD_TARGET_FLEX);
					} catch (Error er) {
						logError("error showing interstitial: " + er.toString(), er);
						onAdClosed(AD_TARGET_FLEX);
					}
				} else {
					// nothing can be shown without an activity: report the ad closed
					m_interstitialShowResultReported = false;
					onAdClosed(AD_TARGET_FLEX);
				}
			}
		};
		showThread.start();
	}
	
	/// SDK configuration and Pelmevex IAdEventsListener Methods ///
	public void onSdkConfigurationChanged(HashMap<String, String> params) {
		// Only the three known keys act; others are only logged, and null or unchanged values are
		// ignored. Example: with AD_TARGET_VIEWS "z1" and params {"helper_zone": "z2"},
		// onAdUnavailable("z1") takes the helper branch, the id becomes "z2", and a helper load
		// for "z2" starts at once.
		Iterator it = params.keySet().iterator();
        while (it.hasNext()) {
            String param = (String)it.next();
            String value = params.get(param);
            logDebug("set value: " + param + " = " + value);
            
            if ("rally_zone".equals(param)) {
            	if (value != null && !value.equals(AD_TARGET_FLEX)) {
            		// Called before the id is replaced so the old zone still matches its own
            		// branch; if the old id is null, equals never matches and nothing is reported.
            		onAdUnavailable(AD_TARGET_FLEX);
            		logDebug("switch rally zone: " + AD_TARGET_FLEX + " => " + value);
                    AD_TARGET_FLEX = value;
            		// The fetch is issued right away, without checking m_serviceStarted or a
            		// pending flag.
            		doFetchInterstitialVideo();
            	}
            } else if ("helper_zone".equals(param)) {
            	if (value != null && !value.equals(AD_TARGET_VIEWS)) {
            		onAdUnavailable(AD_TARGET_VIEWS);
            		logDebug("switch helper zone: " + AD_TARGET_VIEWS + " => " + value);
                    AD_TARGET_VIEWS = value;
            		doFetchHelperVideo();
            	}
            } else if ("success_zone".equals(param)) {
            	if (value != null && !value.equals(AD_TARGET_REWARD)) {
            		onAdUnavailable(AD_TARGET_REWARD);
            		logDebug("switch success zone: " + AD_TARGET_REWARD + " => " + value);
                    AD_TARGET_REWARD = value;
            		doFetchSuccessVideo();
            	}
            }
        }
	}

	/**
	 * Replays deferred loads in the order success, helper, interstitial, clearing each pending
	 * flag before its fetch; the zone argument is only logged.
	 */
	public void onStarted(String zone) {
		logDebug("onServiceStarted()");
		m_serviceStarted = true;
		if (m_successLoadPending) {
			m_successLoadPending = false;
			logDebug("fetch pending success video now");
			doFetchSuccessVideo();
		}
		if (m_helperLoadPending) {
			m_helperLoadPending = false;
			logDebug("fetch pending helper video now");
			doFetchHelperVideo();
		}
		if (m_interstitialLoadPending) {
			m_interstitialLoadPending = false;
			logDebug("fetch pending interstitial video now");
			doFetchInterstitialVideo();
		}
	}

	@Override
	public void onAdReady(String zone) {
		// Ids are read once into locals; branches are tried interstitial first, then helper, then
		// success, so if two placements share an id only the first match is handled.
		String successKey = AD_TARGET_REWARD;
		String helperKey = AD_TARGET_VIEWS;
		String interstitialKey = AD_TARGET_FLEX;
		
		logDebug("onAdReady(" + zone + ")");
		if (interstitialKey != null && interstitialKey.equals(zone)) {
			// interstitial ad is ready
			m_fetchingInterstitialAd = false;
			// The interstitial flag is checked and set on the SDK callback thread, while the
			// rewarded flags below are checked inside the posted runnable on the handler thread.
			if (m_interstitialAdListener != null && !m_interstitialLoadResultReported) {
				m_interstitialLoadResultReported = true;
				if (m_interstitialAdListener != null && m_interstitialHandler != null) {
					m_interstitialHandler.post(new Runnable() {
						@Override
						public void run() {
							m_interstitialAdListener.onAdAvailabilityChanged(true);
						}
					});	
				}
			}
		} else if (helperKey != null && helperKey.equals(zone)) {
			// helper ad is ready
			m_fetchingHelperAd = false;
			// With no rewarded listener the fetching flag is still cleared, but nothing is
			// reported and the result flag stays false.
			if (m_rewardedAdListener != null &&  m_rewardedHandler != null) {
				m_rewardedHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!m_helperLoadResultReported) {
							m_rewardedAdListener.onAdAvailabilityChanged(RewardedAdType.HELPER, true);
							m_helperLoadResultReported = true;
						}
					}
				});
			}
		} else if (successKey != null && successKey.equals(zone)) {
			// success ad is ready
			m_fetchingSuccessAd = false;
			if (m_rewardedAdListener != null && m_rewardedHandler != null) {
				m_rewardedHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!m_successLoadResultReported) {
							m_successLoadResultReported = true;
							m_rewardedAdListener.onAdAvailabilityChanged(RewardedAdType.SUCCESS, true);
						}
					}
				});
			}
		}
	}

	@Override
	public void onAdRewardConfirmation(String zone) {
		// Only rewarded placements grant a reward; a zone matching the interstitial id falls
		// through after the log.
		String successKey = AD_TARGET_REWARD;
		String helperKey = AD_TARGET_VIEWS;
		
		logDebug("onAdRewardConfirmation(" + zone + ")");
		if (helperKey != null && helperKey.equals(zone)) {
			logDebug("grant reward for helper video");
			// grant reward
			if (m_rewardedAdListener != null && m_rewardedHandler != null) {
				m_rewardedHandler.post(new Runnable() {
					@Override
					public void run() {
						// The flag is cleared at each helper show, so a second confirmation for
						// the same show is dropped.
						if (!m_helperRewardReported) {
							m_helperRewardReported = true;
							m_rewardedAdListener.onRewardGranted(RewardedAdType.HELPER);
						}
					}
				});
			}
		} else if (successKey != null && successKey.equals(zone)) {
			logDebug("grant reward for success video");
			if (m_rewardedAdListener != null && m_rewardedHandler != null) {
				m_rewardedHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!m_successRewardReported) {
							m_successRewardReported = true;
							m_rewardedAdListener.onRewardGranted(RewardedAdType.SUCCESS);
						}
					}
				});
			}
		}
	}

	/**
	 * Only logged; onAdShowing was already posted by the show methods before calling the SDK.
	 */
	@Override
	public void onAdShown(String zone) {
		logDebug("onAdShown(" + zone + ")");
	}

	@Override
	public void onAdClicked(String zone) {
		logDebug("onAdClicked(" + zone + ")");
	}

	@Override
	public void onAdClosed(String zone) {
		// Called by the SDK and directly by the show methods on failure or missing activity; the
		// show flags make the close forwarded once per show, whichever arrives first.
		String successKey = AD_TARGET_REWARD;
		String helperKey = AD_TARGET_VIEWS;
		String interstitialKey = AD_TARGET_FLEX;
		
		logDebug("onAdClosed(" + zone + ")");
		if (interstitialKey != null && interstitialKey.equals(zone)) {
			// interstitial ad was closed
			if (m_interstitialAdListener != null && !m_interstitialShowResultReported) {
				m_interstitialShowResultReported = true;
				if (m_interstitialAdListener != null && m_interstitialHandler != null) {
					m_interstitialHandler.post(new Runnable() {
						@Override
						public void run() {
							m_interstitialAdListener.onAdClosed();
						}
					});
				}
			}
		}
		else if (helperKey != null && helperKey.equals(zone)) {
			// helper ad was closed
			if  (m_rewardedAdListener != null && m_rewardedHandler != null) {
				m_rewardedHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!m_helperShowResultReported) {
							m_helperShowResultReported = true;
							m_rewardedAdListener.onAdDismissed(RewardedAdType.HELPER);
						}
					}
				});
			}
		} else if (successKey != null && successKey.equals(zone)) {
			// success ad was closed
			if (m_rewardedAdListener != null && m_rewardedHandler != null) {
				m_rewardedHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!m_successShowResultReported) {
							m_successShowResultReported = true;
							m_rewardedAdListener.onAdDismissed(RewardedAdType.SUCCESS);
						}
					}
				});
			}
		}
	}

	@Override
	public void onAdUnavailable(String zone) {
		// Called by the SDK and by onSdkConfigurationChanged for a replaced id; each branch also
		// clears its fetching flag, which lets activityOnPause pause again.
		String successKey = AD_TARGET_REWARD;
		String helperKey = AD_TARGET_VIEWS;
		String interstitialKey = AD_TARGET_FLEX;
		
		logDebug("onAdUnavailable(" + zone + ")");
		if (interstitialKey != null && interstitialKey.equals(zone)) {
			// interstitial ad is unavailable
			logDebug("no interstitial video available");
			m_fetchingInterstitialAd = false;
			if (m_interstitialAdListener != null && !m_interstitialLoadResultReported) {
				m_interstitialLoadResultReported = true;
				if (m_interstitialAdListener != null && m_interstitialHandler != null) {
					m_interstitialHandler.post(new Runnable() {
						@Override
						public void run() {
							m_interstitialAdListener.onAdAvailabilityChanged(false);
						}
					});
				}
			}
		} else if (helperKey != null && helperKey.equals(zone)) {
			// helper ad is unavailable
			logDebug("no helper video available");
			m_fetchingHelperAd = false;
			if (m_rewardedAdListener != null && m_rewardedHandler != null) {
				m_rewardedHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!m_helperLoadResultReported) {
							m_helperLoadResultReported = true;
							m_rewardedAdListener.onAdAvailabilityChanged(RewardedAdType.HELPER, false);
						}
					}
				});
			}
		} else if (successKey != null && successKey.equals(zone)) {
			// success ad is unavailable
			logDebug("no success video available");
			m_fetchingSuccessAd = false;
			if (m_rewardedAdListener != null && m_rewardedHandler != null) {
				m_rewardedHandler.post(new Runnable() {
					@Override
					public void run() {
						// Skipped when a ready or unavailable result was already forwarded for the
						// current success load.
						if (!m_successLoadResultReported) {
							m_successLoadResultReported = true;
							m_rewardedAdListener.onAdAvailabilityChanged(RewardedAdType.SUCCESS, false);
						}
					}
				});
			}
		}
	}
}
