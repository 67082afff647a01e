/*
 * Process-wide singleton that starts the SDK and relays ad results to the app's
 * PelmeVexAPIListener. loadManifest initializes app and device properties, registers the scripting
 * classes and starts a ManifestLoader with this object as its event listener. loadAd then hands a
 * zone to a new Adloader once a manifest exists. Ad states are kept in adStateByZone, and results
 * that arrive while no service listener is set are kept in adStateListenerMap and callbackMap, so
 * setServiceListener can replay them to a listener attached later.
 */
package com.pelmevex.android.core;

import android.content.Context;

import com.pelmevex.android.adviewfuncs.DelegateFuncs;
import com.pelmevex.android.adviewfuncs.VideoFuncs;
import com.pelmevex.android.api.IAdEventsListener;
import com.pelmevex.android.api.PelmeVexAPIListener;
import com.pelmevex.android.properties.App;
import com.pelmevex.android.properties.Device;
import com.pelmevex.android.scripting.Logger;
import com.pelmevex.android.scripting.ScriptManager;
import com.pelmevex.android.trackers.OfflineMetrics;
import com.pelmevex.android.trackers.TrackerManager;
import com.pelmevex.android.utils.Loggy;
import com.pelmevex.android.workflow.AdLoadRequestEvent;
import com.pelmevex.android.workflow.AdState;
import com.pelmevex.android.workflow.Notifier;
import com.pelmevex.android.workflow.NullAdState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Entry point of the SDK: loads the manifest, keeps ad states by zone and
 * forwards ad events to the service listener.
 *
 */

public class PelmeVex implements IAdEventsListener {
    /**
     * Created lazily by getInstance; setAdState does nothing until it exists.
     */
    private static PelmeVex instance;
    private volatile ManifestLoader manifestLoader;
    private PelmeVexAPIListener serviceListener;
    /**
     * Current ad state per zone; setAdState replaces the entry for the same zone, and entries are
     * dropped once closed and purged, expired or explicitly removed.
     */
    private ConcurrentHashMap<String, AdState> adStateByZone = new ConcurrentHashMap<String, AdState>();
    /**
     * Zones whose last result was a load or a failure, kept so a listener set later still receives
     * onAdDidLoad or onAdDidFail; entries leave only through removeAdStateForListener.
     */
    private ConcurrentHashMap<String, AdState> adStateListenerMap = new ConcurrentHashMap<String, AdState>();
    /**
     * Holds the key started once the manifest stage has reported onStarted, until removeStarted
     * clears it.
     */
    public ConcurrentHashMap<String, String> callbackMap = new ConcurrentHashMap<String, String>();

    public static synchronized PelmeVex getInstance() {
        if (instance == null) {
            instance = new PelmeVex();
        }
        return instance;
    }

    public void initializeProperties(final Context context, final String appID) {
        App.getInstance().setAppProperties(context, appID);
        Device.getInstance().setDeviceProperties(context);
        String key = "pelmevex";
        // All three scripting classes are registered under the same key.
        ScriptManager.getInstance().register(key, Logger.class);
        ScriptManager.getInstance().register(key, DelegateFuncs.class);
        ScriptManager.getInstance().register(key, VideoFuncs.class);
    }

    /**
     * Returns immediately; property setup and loader construction happen on a separate thread, so
     * loadAd called right after may still find no manifest and report failure.
     */
    public void loadManifest(final Context context, final String baseURL, final String appID) {
        final PelmeVex brix=this;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                initializeProperties(context, appID);
                manifestLoader = new ManifestLoader(context,baseURL,appID,brix);
                manifestLoader.loadManifestInit();
            }
        });
        thread.start();
    }

    public void loadAd(Context context, String zone) {
        // Without a loaded manifest the request fails at once through the state for the empty
        // zone, which is a placeholder unless adStateByZone holds a real state under that key.
        if (manifestLoader == null || manifestLoader.getManifest() == null) {
            AdState adState = getAdStateForCallback("");
            adState.notifyFailed();
            return;
        }
        if (zone != null) {
            // Each request gets its own Adloader bound to the manifest current at this moment.
            Adloader adloader = new Adloader(manifestLoader.getManifest());
            adloader.downloadAd(zone);

        } else {
            // The zone maps do not accept null keys
            AdState adState = getAdStateForCallback("");
            adState.notifyFailed();
        }
    }

    public void showAd(Context context, AdState adState) {
        // Requires that loadManifest has already created the loader; the manifest used is
        // whichever the loader holds at show time.
        adState.show(context,false,manifestLoader.getManifest());

    }
    //----------------------------------------------------------------------------------------------------------
    //  Callback Listener
    //----------------------------------------------------------------------------------------------------------
    public void onStarted(String zone) {
        // Recorded so setServiceListener can send onServiceStarted to a listener attached after
        // startup.
        callbackMap.put("started", "");
        if (serviceListener != null) {
            serviceListener.onServiceStarted();
        }
    }
    public void onAdReady(String zone) {
        AdState adState = getAdStateForCallback(zone);
        // Stored even when no listener is set, so the result can be replayed later.
        adStateListenerMap.put(zone, adState);
        if (serviceListener != null) {
            serviceListener.onAdDidLoad(adState);
        }
    }
    public void onAdUnavailable(String zone) {
        AdState adState = getAdStateForCallback(zone);
        adStateListenerMap.put(zone, adState);
        if (serviceListener != null) {
            serviceListener.onAdDidFail(adState);
        }
    }
    public void onAdClosed(String zone) {
    }
    public void onAdRewardConfirmation(String zone) {

    }

    public void onAdShown(String zone) {
       }

    public void onAdClicked(String zone) {
    }

    /**
     * Returns the stored state for the zone or, when none exists, a new NullAdState built from a
     * request event for that zone; it never returns null.
     */
    private AdState getAdStateForCallback(String zone) {
        AdState controller = null;
        if (adStateByZone.containsKey(zone)) {
            controller = adStateByZone.get(zone);
        } else {
            AdLoadRequestEvent adLoadRequestEvent = new AdLoadRequestEvent(zone);
            controller = new NullAdState(adLoadRequestEvent);
        }
        return controller;
    }

    /**
     * Attaching a listener replays state in a fixed order: service start, then pending load or
     * failure results, then close events. Closed states are purged afterwards, so each close is
     * delivered once. Passing null only posts OnPause, and when adActivityShowing is true neither
     * OnResume nor OnPause is posted.
     */
    public void setServiceListener(Context context, PelmeVexAPIListener listener, boolean adActivityShowing) {
        Loggy.service("setServiceListener:listener:" + listener);
        serviceListener = listener;
        if (serviceListener != null) {
            if (callbackMap.containsKey("started")) {
                serviceListener.onServiceStarted();
            }
            ArrayList<AdState> closedControllers = getAdStateListners();
            for(int index=0;index<closedControllers.size();index++)
            {
                Loggy.service("setListeners for adReady or adFailed");
                // Failure is checked first, so a state reporting both flags is replayed as a
                // failure.
                if (closedControllers.get(index).isFailed()) {
                    serviceListener.onAdDidFail(closedControllers.get(index));
                }
                else if(closedControllers.get(index).isLoaded()) {
                    serviceListener.onAdDidLoad(closedControllers.get(index));
                }
            }

            closedControllers = getClosedControllers();
            Loggy.activity("AdClosedControllers size "  + closedControllers.size());
            for (int i = 0; i < closedControllers.size(); i++) {
                Loggy.service("setServiceListener:adController:" + closedControllers.get(i));
                // For each closed state, one delayed offline metric is also added when
                // OfflineMetrics allows running.
                serviceListener.onAdClosed(closedControllers.get(i), closedControllers.get(i).hasRewardedConfirmation(),closedControllers.get(i).getMbrixVars());
                if(OfflineMetrics.getInstance(context).canRunMetrics(false)){
                    OfflineMetrics.getInstance(context).addDelayed();
               }
            }
            purgeClosedControllers();
            if (!adActivityShowing) {
                appWillEnterForeground();
            }
        } else if (!adActivityShowing) {
            appWillEnterBackground();
        }
    }
    /**
     * Collects loaded or failed states, skipping those still in progress; it removes nothing, so
     * each later setServiceListener call replays the same results until removeAdStateForListener
     * clears the zone.
     */
    public ArrayList<AdState> getAdStateListners() {
        Loggy.service("getClosedControllers");
        ArrayList<AdState> closedControllers = new ArrayList<AdState>();
        synchronized (adStateListenerMap) {
            for (AdState adState : adStateListenerMap.values()) {
                if (adState != null) {
                    if (adState.isLoaded() || adState.isFailed()) {
                        closedControllers.add(adState);
                    }
                }
            }
        }
        return closedControllers;

    }

    public ArrayList<AdState> getClosedControllers() {
        ArrayList<AdState> closedControllers = new ArrayList<AdState>();
        synchronized (adStateByZone) {
            for (AdState adState : adStateByZone.values()) {
                if (adState != null) {
                    if (adState.isClosed()) {
                        closedControllers.add(adState);
                    }
                }
            }
        }
        return closedControllers;
    }


    /**
     * Works on a copy of the key set so entries can be removed inside the loop; null values are
     * removed as well as closed states.
     */
    public void purgeClosedControllers() {
        Loggy.service("purgeClosedControllers");
        synchronized (adStateByZone) {
            ArrayList<String> keys = new ArrayList<String>(adStateByZone.keySet());
            for (String key : keys) {
                AdState adState = adStateByZone.get(key);
                if (adState == null) {
                    adStateByZone.remove(key);
                    continue;
                }
                if (adState.isClosed()) {
                    adStateByZone.remove(key);
                }
            }
        }
    }

    //----------------------------------------------------------------------------------------------------------
    // ControllerState
    //----------------------------------------------------------------------------------------------------------
    public void setAdState(AdState adState) {
        if (instance != null)
            synchronized (adStateByZone) {
                String key = adState.getZone();
                adStateByZone.put(key, adState);
            }

    }

    public void removeByZone(String zone) {
        Loggy.service("removeByZone " + zone);
        synchronized (adStateByZone) {
            adStateByZone.remove(zone);
        }
    }

    public void removeAdStateForListener(AdState adState) {
        synchronized (adStateListenerMap) {
            if (adStateListenerMap.containsKey(adState.getZone()))
                adStateListenerMap.remove(adState.getZone());

        }
    }

    public AdState getByZone(String zone) {
        AdState adState;
        synchronized (adStateByZone) {
            adState = adStateByZone.get(zone);

        }
        return adState;
    }

    /**
     * Every stored state is told to clean up and then destroyed before the map is emptied;
     * adStateListenerMap is left unchanged.
     */
    public void removeAll() {
        Loggy.service("removeAll");
        synchronized (adStateByZone) {
            Iterator<AdState> it = adStateByZone.values().iterator();
            while (it.hasNext()) {
                AdState adState = it.next();
                adState.notifyWillCleanup();
                adState.notifyDestroy();
            }
            adStateByZone.clear();
        }
    }

    public void removeStarted() {
        callbackMap.remove("started");
    }

    public void appWillEnterForeground() {
        TrackerManager.getInstance().postEvent("OnResume", "", null);
    }

    public void appWillEnterBackground() {
        TrackerManager.getInstance().postEvent("OnPause", "", null);
    }
    /**
     * A closed or failed state, or one created more than 30 minutes ago (30*60*1000 = 1,800,000
     * ms), is removed and a fresh load started. A loaded, unexpired state is announced as ready
     * again without a new download. A state in any other condition, such as still loading, leaves
     * the request untouched. With no cached state for the zone, a load starts.
     */
    public void initAdController(Context context,AdLoadRequestEvent adLoadReqeust){
        Loggy.service("adLoadReqeust()");
        AdState adController = getAdController(adLoadReqeust.getZone());
        if (adController != null) {
            Long adExpiryDuration = System.currentTimeMillis() - adController.getTimeCreated();
            if (adController.isClosed() || adController.isFailed() || adExpiryDuration > 30 * 60 * 1000) {
                removeByZone(adLoadReqeust.getZone());
                loadAd(context, adLoadReqeust.getZone());
            }
            else if (adController.isLoaded()) {
                adController.notifyReady();
                Notifier.getInstance().notifyLoaded(adController);
            }
        }
        else {
            loadAd(context, adLoadReqeust.getZone());
        }
    }
    //----------------------------------------------------------------------------------------------------------
    // Request Cache
    //----------------------------------------------------------------------------------------------------------
    public AdState getAdController(String zone) {
        return getByZone(zone);
    }
}
