/*
 * Fetches the SDK manifest on background threads in two stages. The bootstrap stage
 * (loadManifestInit) checks network and credentials, reports bootstrap tracking events and asks
 * the init endpoint whether the device ID may be tracked. The manifest stage (loadManifest) then
 * downloads and parses the manifest, deletes local assets it no longer lists and notifies the
 * listener. Both stages share the attempts counter and maxRetry, and a failure in either one
 * reschedules that same stage after attempts*20 seconds. A successful load resets attempts and
 * schedules the bootstrap again after the manifest TTL, so the two stages repeat in a cycle.
 */
package com.pelmevex.android.core;

import android.content.Context;

import com.pelmevex.android.api.IAdEventsListener;
import com.pelmevex.android.manifest.Manifest;
import com.pelmevex.android.manifest.ManifestRequest;
import com.pelmevex.android.network.AdServerService;
import com.pelmevex.android.network.ManifestService;
import com.pelmevex.android.properties.App;
import com.pelmevex.android.properties.Device;
import com.pelmevex.android.storagemanager.StorageManagerImpl;
import com.pelmevex.android.trackers.TrackerManager;
import com.pelmevex.android.utils.Loggy;
import com.pelmevex.android.utils.Utils;

import java.io.File;
import java.net.URLEncoder;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the manifest, retrying with a growing delay on failure and
 * reloading it again once its TTL has passed.
 */
public class ManifestLoader  {

    private String baseURL;
    private String appID;
    private IAdEventsListener listener;
    /**
     * Written by the worker thread in fetchManifest and read through getManifest from other
     * threads, hence volatile; it stays null until the first successful download.
     */
    private volatile Manifest manifest;
    private Context context;
    int maxRetry=10;
    /**
     * Retry counter shared by both stages; it is incremented on each failure and reset to 0 when a
     * bootstrap succeeds and when a manifest loads, so a TTL-driven reload starts with a fresh
     * count.
     */
    int attempts=0;
    public ManifestLoader(Context context,String baseURL, String appID,IAdEventsListener listener){
        this.context = context;
        this.baseURL = baseURL;
        this.appID = appID;
        this.listener =listener;
    }

    /**
     * Runs the bootstrap on a new thread and returns at once. Missing network, an empty base URL
     * or app ID, or any exception from the tracking calls counts as a failure and reschedules this
     * method; on success it chains into loadManifest on yet another thread.
     */
    public void loadManifestInit() {
        Thread thread = new Thread() {
            public void run() {
                if(!Utils.isNetworkConnected(context) || !areManifestCredentialsValid()) {
                    Loggy.manifest("Failed to download loadManifestInit: ");
                    // Post-increment makes the delay use the old count: with attempts at 0, 1 and
                    // 2 the delays are 0, 20 and 40 seconds.
                    attemptToLoadManifestInit(attempts++ * 20);
                } else {
                    try {
                        sendTrackingEventForBootStrapRequested();
                        // A failed init request yields false here rather than an exception, so the
                        // bootstrap still proceeds and only the reported value changes.
                        boolean canTrack=canTrackDeviceID();
                        Device.getInstance().getTrackStatus(canTrack);
                        sendTrackingEventForOnBootstrapReturned(String.valueOf(canTrack));
                        maxRetry=10;
                        attempts=0;
                        loadManifest();
                    } catch (Exception e) {
                        Loggy.manifest("Failed to download loadManifestInit: ", e);
                        attemptToLoadManifestInit(attempts++ * 20);
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * Returns the canTrack flag when the init response has that key, and false when it lacks the
     * key or the request throws; in the throwing case the message is sent as an OnBootstrapFailed
     * event, and any error while sending it is swallowed so the method still returns false.
     */
    private boolean canTrackDeviceID() {

        try {
            JSONObject initResponse = ManifestService.canTrackID(initUrl(),appID, context);
            if(initResponse.has("canTrack")){
                return initResponse.getBoolean("canTrack");
            }
        }catch (Exception e){
            try {
                sendTrackingEventForOnBootstrapFailed(e.getMessage());
            }catch (Exception ex){}
        }

        return false;
    }

    /**
     * Schedules one more bootstrap after delay seconds unless the counter has passed maxRetry.
     * Because the caller increments first, retries run for old counts 0 through 9, giving ten
     * retries with delays of 0 to 180 seconds; the eleventh failure stops the loop.
     */
    private void attemptToLoadManifestInit(long delay) {
        if(attempts<=maxRetry) {
            // A fresh executor per retry; calling shutdown right after scheduling does not cancel
            // the pending delayed task under the executor's default policy, it only lets the pool
            // end once that task has run.
            ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(4);
            scheduler.schedule(new Runnable() {
                public void run() {
                    loadManifestInit();
                }
            }, delay, TimeUnit.SECONDS);
            scheduler.shutdown();
        }
    }

    /**
     * Runs the download on a new thread. A null JSON response, a parse error or a failing tracking
     * call all reschedule this method with the same attempts*20 second backoff as the bootstrap.
     */
    public void loadManifest() {
        Thread thread = new Thread() {
            public void run() {
                if(!Utils.isNetworkConnected(context) || !areManifestCredentialsValid()) {
                    attemptToRedownloadManifest(attempts++ * 20);
                } else {
                    try {
                        sendTrackingEventForOnManifestRequested();
                        if (fetchManifest() != null) {
                            reconcileAssetDifferences();
                            sendTrackingEventsForManifestLoaded();
                            attempts = 0;
                            // With attempts now 0 the retry check passes, so the bootstrap reruns
                            // after getTTL seconds, with the TTL taken as a count of seconds.
                            attemptToLoadManifestInit(manifest.getTTL());
                            if (listener != null)
                            listener.onStarted("");
                        }else {
                            attemptToRedownloadManifest(attempts++ * 20);
                        }
                    } catch (Exception e) {
                        Loggy.manifest("Failed to download manifest: ", e);
                        attemptToRedownloadManifest(attempts++ * 20);
                    }
                }
            }
        };
        thread.start();
    }

    private boolean areManifestCredentialsValid() {
        if (Utils.isValidString(baseURL) && Utils.isValidString(appID)) {
            return true;
        }
        return false;
    }

    /**
     * The field is replaced only after read succeeds, so a null response or a JSONException leaves
     * the previous manifest in place; the return value is null when nothing was downloaded.
     */
    private Manifest fetchManifest() throws JSONException {
        Manifest fetched = null;
        JSONObject json= ManifestService.downloadManifest(baseURL, appID,context);
        if(json!=null) {
            fetched = new Manifest();
            fetched.read(json);
            manifest = fetched;
        }
        return fetched;
    }

    /**
     * Reconciles the local asset library with the current manifest
     */

    private void reconcileAssetDifferences() {
        // Each entry directly under the asset base path is named by its asset id, and any entry
        // the current manifest does not define is deleted. A missing directory, or one that has no
        // entries or cannot be listed, ends the method without changes.
        File basePath = StorageManagerImpl.getInstance(context).getAssetBasePath();

        if (basePath == null || !basePath.exists()) {
            return;
        }

        Loggy.manifest("reconciling assets in base path: " + basePath);

        File[] files = basePath.listFiles();
        if (files == null || files.length <= 0) {
            return;
        }

        for (File file : files) {
            String id = file.getName();
            if (id != null && !manifest.isAssetDefined(id)) {
                file.delete();
            }
        }
    }

    private void sendTrackingEventsForManifestLoaded() {
        
        TrackerManager.getInstance().postEvent("OnInit", "", null);
        TrackerManager.getInstance().postEvent("OnManifestLoaded", "ext", null);
        TrackerManager.getInstance().postEvent("OnStarted", "ext", null);

    }

    /**
     * Builds the metrics request by appending query parameters directly to metricsUrl, whose
     * default already ends in a question mark. Unused parameters are sent empty; only the app key,
     * library version, action, client timestamp and session id are filled.
     */
    private void sendTrackingEventForBootStrapRequested() throws Exception {
        String metricsURL = metricsUrl();

                StringBuilder sb = new StringBuilder();
                sb.append(metricsURL);
                sb.append("adsvrLineItemID=&adsvrAdvertiserID=&adsvrOrderID=&adsvrCreativeID=&adsvrPropertyAdUnit=&adsvrZoneAdUnit=&");
                sb.append("mbrixAppKey=").append(appID);
                sb.append("&mbrixDeviceID=&mbrixVideoDuration=&mbrixHost=&mbrixSDKVersion=");
                sb.append(ManifestRequest.LIBRARY_VERSION);
                sb.append("&mbrixSDKBuild=001&mbrixOS=Android&mbrixPlatform=&mbrixAction=");
                sb.append("OnBootstrapRequested");
                sb.append("&mbrixClientTimeStamp=");
                sb.append(Utils.getEpochTime());
                sb.append("&mbrixClientWidth=&mbrixClientHeight=&");
                sb.append("mbrixAppSession=").append(App.getInstance().getSessionId());
                sb.append("&mbrixValue=");
                AdServerService.getAdFromAdServer(sb.toString());


    }
    /**
     * Same URL layout, with the tracking answer as mbrixValue; the caller passes "true" or
     * "false", so the value is appended without encoding.
     */
    private void sendTrackingEventForOnBootstrapReturned(String canTrack) throws Exception {
            if (canTrack == null) {
                canTrack = "";
            }
            String metricsURL = metricsUrl();

            StringBuilder sb = new StringBuilder();
            sb.append(metricsURL);
            sb.append("adsvrLineItemID=&adsvrAdvertiserID=&adsvrOrderID=&adsvrCreativeID=&adsvrPropertyAdUnit=&adsvrZoneAdUnit=&");
            sb.append("mbrixAppKey=").append(appID);
            sb.append("&mbrixDeviceID=&mbrixVideoDuration=&mbrixHost=&mbrixSDKVersion=");
            sb.append(ManifestRequest.LIBRARY_VERSION);
            sb.append("&mbrixSDKBuild=001&mbrixOS=Android&mbrixPlatform=&mbrixAction=");
            sb.append("OnBootstrapReturned");
            sb.append("&mbrixClientTimeStamp=");
            sb.append(Utils.getEpochTime());
            sb.append("&mbrixClientWidth=&mbrixClientHeight=&");
            sb.append("mbrixAppSession=").append(App.getInstance().getSessionId());
            sb.append("&mbrixValue=").append(canTrack);
            AdServerService.getAdFromAdServer(sb.toString());


    }

    private void sendTrackingEventForOnBootstrapFailed(String error) throws Exception {
        if (error == null) {
            error = "";
        }
        // Exception messages can contain spaces, ampersands or equals signs, which would break the
        // query string unless encoded.
        error = URLEncoder.encode(error, "UTF-8");
        String metricsURL = metricsUrl();

                StringBuilder sb = new StringBuilder();
                sb.append(metricsURL);
                sb.append("adsvrLineItemID=&adsvrAdvertiserID=&adsvrOrderID=&adsvrCreativeID=&adsvrPropertyAdUnit=&adsvrZoneAdUnit=&");
                sb.append("mbrixAppKey=").append(appID);
                sb.append("&mbrixDeviceID=&mbrixVideoDuration=&mbrixHost=&mbrixSDKVersion=");
                sb.append(ManifestRequest.LIBRARY_VERSION);
                sb.append("&mbrixSDKBuild=001&mbrixOS=Android&mbrixPlatform=&mbrixAction=");
                sb.append("OnBootstrapFailed");
                sb.append("&mbrixClientTimeStamp=");
                sb.append(Utils.getEpochTime());
                sb.append("&mbrixClientWidth=&mbrixClientHeight=&");
                sb.append("mbrixAppSession=").append(App.getInstance().getSessionId());
                sb.append("&mbrixValue=").append(error);
                AdServerService.getAdFromAdServer(sb.toString());


    }
    private void sendTrackingEventForOnManifestRequested() throws Exception {
                String metricsURL = metricsUrl();

                StringBuilder sb = new StringBuilder();
                sb.append(metricsURL);
                sb.append("adsvrLineItemID=&adsvrAdvertiserID=&adsvrOrderID=&adsvrCreativeID=&adsvrPropertyAdUnit=&adsvrZoneAdUnit=&");
                sb.append("mbrixAppKey=").append(appID);
                sb.append("&mbrixDeviceID=&mbrixVideoDuration=&mbrixHost=&mbrixSDKVersion=");
                sb.append(ManifestRequest.LIBRARY_VERSION);
                sb.append("&mbrixSDKBuild=001&mbrixOS=Android&mbrixPlatform=&mbrixAction=").append("OnManifestRequested");
                sb.append("&mbrixClientTimeStamp=");
                sb.append(Utils.getEpochTime());
                sb.append("&mbrixClientWidth=&mbrixClientHeight=&mbrixAppSession=").append(App.getInstance().getSessionId());
                sb.append("&mbrixValue=");
                AdServerService.getAdFromAdServer(sb.toString());
    }

    private void attemptToRedownloadManifest(long delay) {
        if(attempts<=maxRetry) {
            ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(4);
            scheduler.schedule(new Runnable() {
                public void run() {
                    loadManifest();
                }
            }, delay, TimeUnit.SECONDS);
            scheduler.shutdown();
        }
    }
    public Manifest getManifest() {
        return manifest;
    }

    /**
     * The pelmevex.init_url system property overrides the built-in default.
     */
    private static String initUrl() {
        return System.getProperty("pelmevex.init_url", "https://init.adsdk.example/init/");
    }

    /**
     * Overridable through pelmevex.metrics_url; the value must end where query parameters can
     * follow, as the builders add no separator.
     */
    private static String metricsUrl() {
        return System.getProperty("pelmevex.metrics_url", "https://metrics.adsdk.example/v2/metrics/?");
    }
}
