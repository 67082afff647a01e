package com.pelmevex.android.workflow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pelmevex.android.core.AdViewActivity;
import com.pelmevex.android.manifest.AdSource;
import com.pelmevex.android.manifest.AdVariable;
import com.pelmevex.android.manifest.Manifest;
import com.pelmevex.android.scripting.ScriptManager;
import com.pelmevex.android.trackers.Macros;
import com.pelmevex.android.trackers.TrackerManager;
import com.pelmevex.android.utils.Loggy;
import com.pelmevex.android.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * The ad of one zone: what the ad source answered, the creative it names, the local
 * files of its template and assets, and where it is in its life (loaded, failed,
 * closed, rewarded).
 */
public class AdState {

    private final AdLoadRequestEvent requestEvent;
    private final Manifest manifest;
    private final long timeCreated;

    /** base URL of the ad's local files */
    public String localUrl;
    /** set when the user clicked through the ad */
    public boolean clicked;

    private volatile boolean loaded;
    private volatile boolean failed;
    private volatile boolean closed;
    private volatile boolean rewardConfirmation;

    private String type = "";
    private String dfpJSON;
    private String creativeId;
    private String adId;
    private String orderId;
    private String lineItemId;
    private String brandName;
    private String templateFile;
    private final Map<String, String> localFiles = new LinkedHashMap<String, String>();

    public AdState(AdLoadRequestEvent requestEvent, Manifest manifest) {
        this.requestEvent = requestEvent;
        this.manifest = manifest;
        this.timeCreated = System.currentTimeMillis();
    }

    public String getZone() {
        return requestEvent.getZone();
    }

    public AdLoadRequestEvent getRequestEvent() {
        return requestEvent;
    }

    public long getTimeCreated() {
        return timeCreated;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isFailed() {
        return failed;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean hasRewardedConfirmation() {
        return rewardConfirmation;
    }

    public boolean hasOfflineMetrics() {
        return manifest != null && manifest.hasOfflineMetrics();
    }

    /**
     * The zone's Ad_Variables of the manifest, name to value.
     */
    public HashMap<String, String> getMbrixVars() {
        HashMap<String, String> vars = new HashMap<String, String>();
        if (manifest != null) {
            List<AdVariable> list = manifest.getAd_variables().get(getZone());
            if (list != null) {
                for (AdVariable v : list) {
                    vars.put(v.getName(), v.getValue());
                }
            }
        }
        return vars;
    }

    /**
     * Reads what an ad source answered: a JSON (DFP) payload with the keys creative_id,
     * ad_id, order_id, line_item_id, brand_name, or text in which creative_id=<digits>,
     * ad_id=<word>, order_id=<word>, line_item_id=<word>, brand_name=<text> appear.
     */
    public void setAdResponse(AdSource source, String response) {
        JSONObject payload = Utils.isReponseJSON(response);
        type = source.getSourceType() == null ? "" : source.getSourceType();
        dfpJSON = payload == null ? null : payload.toString();
        creativeId = Utils.getStringFromAdResponse(response, payload, "creative_id=(\\d+)", "creative_id");
        adId = Utils.getStringFromAdResponse(response, payload, "ad_id=(\\w+)", "ad_id");
        orderId = Utils.getStringFromAdResponse(response, payload, "order_id=(\\w+)", "order_id");
        lineItemId = Utils.getStringFromAdResponse(response, payload, "line_item_id=(\\w+)", "line_item_id");
        brandName = Utils.getStringFromAdResponse(response, payload, "brand_name=([^&;\"'<>\\r\\n]+)", "brand_name");
    }

    /**
     * The local file of the template of the creative chosen for this ad.
     */
    public void setTemplateFile(String templateFile) {
        this.templateFile = templateFile;
    }

    /**
     * A file of the ad: its URL in the template is pointed at the local copy.
     */
    public void addLocalFile(String url, String file) {
        localFiles.put(url, file);
    }

    public void notifyReady() {
        failed = false;
        loaded = true;
    }

    public void notifyFailed() {
        loaded = false;
        failed = true;
    }

    public void notifyClose() {
        loaded = false;
        closed = true;
        TrackerManager.getInstance().postEvent("OnAdClosed", rewardConfirmation ? "Rewarded" : "", this);
    }

    public void notifyRewardConfirmation(Context context) {
        rewardConfirmation = true;
        TrackerManager.getInstance().postEvent("OnRewardConfirmation", "", this);
    }

    public void notifyWillCleanup() {
        Loggy.controller("cleaning up ad of zone " + getZone());
        loaded = false;
    }

    public void notifyDestroy() {
        templateFile = null;
        localFiles.clear();
    }

    /**
     * Shows the ad full screen in AdViewActivity.
     */
    public void show(Context context, boolean nativeVideo, Manifest manifest) {
        Intent intent = new Intent(context, AdViewActivity.class);
        intent.putExtra("adunit", getZone());
        intent.putExtra("offlineMetric", manifest != null && manifest.hasOfflineMetrics());
        intent.putExtra("nativeVideo", nativeVideo);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        TrackerManager.getInstance().postEvent("OnAdShown", "", this);
        context.startActivity(intent);
    }

    /**
     * The source type of the ad source that served the ad ("" before one did).
     */
    public String getType() {
        return type;
    }

    /**
     * The template's HTML with the macros replaced, the URLs of the ad's files pointed at
     * their local copies (relative to getLocalUrl()) and the SDK's script put in its head.
     */
    public String getReplacedHtml() {
        if (templateFile == null) {
            return "";
        }
        String html;
        try {
            InputStream in = new FileInputStream(templateFile);
            try {
                html = Utils.convertStreamToString(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Loggy.controller("unable to read template " + templateFile, e);
            return "";
        }
        for (Map.Entry<String, Object> me : Macros.getInstance().macros.entrySet()) {
            if (me.getValue() instanceof String) {
                html = html.replace(me.getKey(), (String) me.getValue());
            }
        }
        html = html.replace("%ZONE%", text(getZone()));
        html = html.replace("%CREATIVE_ID%", text(creativeId));
        html = html.replace("%AD_ID%", text(adId));
        html = html.replace("%ORDER_ID%", text(orderId));
        html = html.replace("%LINE_ITEM_ID%", text(lineItemId));
        html = html.replace("%BRAND_NAME%", text(brandName));
        for (Map.Entry<String, String> file : localFiles.entrySet()) {
            html = html.replace(file.getKey(), new File(file.getValue()).getName());
        }
        String script = ScriptManager.getInstance().emit(true);
        int head = html.toLowerCase(Locale.US).indexOf("<head>");
        if (head < 0) {
            return script + html;
        }
        return html.substring(0, head + 6) + script + html.substring(head + 6);
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    /**
     * The JSON payload the (DFP) ad source answered, or null when it answered text.
     */
    public String getDfpJSON() {
        return dfpJSON;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getCreativeId() {
        return creativeId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getLineItemId() {
        return lineItemId;
    }

    public String getAdId() {
        return adId;
    }

    /**
     * The property (developer) code of the manifest.
     */
    public String getCode() {
        if (manifest == null || manifest.getDeveloper() == null) {
            return "";
        }
        return manifest.getDeveloper().getCode();
    }
}
