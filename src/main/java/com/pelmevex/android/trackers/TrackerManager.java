/*
 * Tracker URLs from the manifest are kept in a list. postEvent fills each one with per-event and
 * shared macro values and hands the result to a static daemon worker, which sends them in posting
 * order. When the ad allows offline metrics and the device is offline, the URL goes to
 * OfflineMetrics instead. An instance from newInstance is used by getInstance callers only after
 * it is passed to setConfiguredInstance.
 */
package com.pelmevex.android.trackers;

import android.content.Context;

import com.pelmevex.android.manifest.ManifestRequest;
import com.pelmevex.android.network.AdServerService;
import com.pelmevex.android.properties.App;
import com.pelmevex.android.properties.Device;
import com.pelmevex.android.utils.Loggy;
import com.pelmevex.android.utils.Utils;
import com.pelmevex.android.workflow.AdState;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Sends metric events to the trackers of the manifest ("trackers": array of {"url": ...}).
 * Each tracker URL has these macros filled (URL-encoded) per event: %ACTION%, %VALUE%,
 * %TIMESTAMP% (epoch seconds), %APP_ID%, %SESSION%, %DEVICE_ID%, %SDK_VERSION%,
 * %SDK_BUILD%, %ZONE%, %CREATIVE_ID%, %AD_ID%, %ORDER_ID%, %LINE_ITEM_ID%, and every
 * String macro of Macros. Until a manifest configures one, the instance has no tracker.
 */
public class TrackerManager {

    /**
     * The instance that getInstance returns; setConfiguredInstance replaces it whole.
     */
    private static TrackerManager configuredInstance;

    private static final ExecutorService sender = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "pelmevex-metrics");
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * Tracker URLs in manifest order, their macros still unfilled.
     */
    private final List<String> urls = new ArrayList<String>();

    public static TrackerManager newInstance() {
        return new TrackerManager();
    }

    public static synchronized void setConfiguredInstance(TrackerManager instance) {
        configuredInstance = instance;
    }

    public static synchronized TrackerManager getInstance() {
        if (configuredInstance == null) {
            // Without a configured instance, an empty one is created and kept, so postEvent sends
            // nothing until a configured instance replaces it.
            configuredInstance = new TrackerManager();
        }
        return configuredInstance;
    }

    public void configure(JSONArray trackers) throws JSONException {
        // Each call appends, so configuring one instance twice sends each event twice per repeated
        // URL; an entry without a url string throws JSONException after the earlier URLs were
        // already added.
        for (int i = 0; i < trackers.length(); i++) {
            urls.add(trackers.getJSONObject(i).getString("url"));
        }
    }

    /**
     * The first tracker's URL (unfilled), or "" without trackers.
     */
    public String getURL() {
        return urls.isEmpty() ? "" : urls.get(0);
    }

    /**
     * Fills every tracker URL for the event and sends it; offline, it is stored for later
     * when the ad's manifest allows offline metrics.
     */
    public void postEvent(String action, String value, AdState adState) {
        for (String url : urls) {
            // Filling runs per URL, so the epoch time for %TIMESTAMP% is read again for each
            // tracker.
            final String filled = fill(url, action, value, adState);
            Context context = App.getInstance().getContext();
            // Storing needs a context, an ad state and its manifest's permission; otherwise the
            // URL is queued for sending even when offline, and a failure is only logged.
            if (context != null && adState != null && adState.hasOfflineMetrics()
                    && !OfflineMetrics.getInstance(context).isInternetAvailable()) {
                OfflineMetrics.getInstance(context).addMetricURLToDB(filled);
                continue;
            }
            sender.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        AdServerService.getAdFromAdServer(filled);
                    } catch (Exception e) {
                        Loggy.tracker("unable to send metric " + filled, e);
                    }
                }
            });
        }
    }

    private String fill(String url, String action, String value, AdState adState) {
        String result = url;
        result = replace(result, "%ACTION%", action);
        result = replace(result, "%VALUE%", value);
        result = replace(result, "%TIMESTAMP%", Utils.getEpochTime());
        result = replace(result, "%APP_ID%", App.getInstance().getAppID());
        result = replace(result, "%SESSION%", App.getInstance().getSessionId());
        result = replace(result, "%DEVICE_ID%", Device.getInstance().getDeviceId());
        result = replace(result, "%SDK_VERSION%", ManifestRequest.LIBRARY_VERSION);
        result = replace(result, "%SDK_BUILD%", ManifestRequest.LIBRARY_BUILD_VERSION);
        // Without an ad state, the ad's own macros become empty.
        result = replace(result, "%ZONE%", adState == null ? null : adState.getZone());
        result = replace(result, "%CREATIVE_ID%", adState == null ? null : adState.getCreativeId());
        result = replace(result, "%AD_ID%", adState == null ? null : adState.getAdId());
        result = replace(result, "%ORDER_ID%", adState == null ? null : adState.getOrderId());
        result = replace(result, "%LINE_ITEM_ID%", adState == null ? null : adState.getLineItemId());
        // Shared macros are filled after the per-event ones, so a shared value under an already
        // filled name has no effect; values that are not Strings are skipped.
        for (Map.Entry<String, Object> me : Macros.getInstance().macros.entrySet()) {
            if (me.getValue() instanceof String) {
                result = replace(result, me.getKey(), (String) me.getValue());
            }
        }
        return result;
    }

    private static String replace(String url, String macro, String value) {
        // A URL without the macro is returned at once, skipping the encoding.
        if (!url.contains(macro)) {
            return url;
        }
        String encoded = "";
        try {
            // Encoding turns every % in a value into %25, so a value cannot form a macro that a
            // later replace would fill. URLEncoder writes spaces as +, which becomes %20: "a b&c"
            // gives "a+b%26c" and then "a%20b%26c"; null becomes "".
            encoded = URLEncoder.encode(value == null ? "" : value, "UTF-8").replaceAll("\\+", "%20");
        } catch (Exception e) {
            // UTF-8 is always there
        }
        return url.replace(macro, encoded);
    }
}
