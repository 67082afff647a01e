/*
 * Holds a parsed manifest: session, timestamp, time-to-live, version, primary and additional ad
 * sources, mediation source, developer, ad variables, templates, creatives and assets. read fills
 * these from JSON and also pushes settings into shared singletons (App, Device, Macros,
 * AdSourceManagerImpl and TrackerManager), so reading a manifest changes process-wide state, not
 * just this object. toJSON writes the held data back in a similar shape, and the lookup methods
 * give access by id or zone. read assigns new map instances to these fields rather than clearing
 * the old maps in place.
 */
package com.pelmevex.android.manifest;

import android.annotation.SuppressLint;

import com.pelmevex.android.adsourceproviders.AdSourceManagerImpl;
import com.pelmevex.android.manifest.interfaces.JSONReader;
import com.pelmevex.android.manifest.interfaces.StringifiedJSON;
import com.pelmevex.android.properties.App;
import com.pelmevex.android.properties.Device;
import com.pelmevex.android.trackers.Macros;
import com.pelmevex.android.trackers.TrackerManager;
import com.pelmevex.android.utils.Loggy;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A remotely held JSON object represents the state of creative sources for
 * the campaign for the given product.
 */
public class Manifest implements JSONReader, StringifiedJSON, Serializable {

    private static final long serialVersionUID = 3812575675479971658L;
    public static long MIN_TTL = 300000;
    public static long MAX_TTL = 3600000;
    
    public static String MBCD_STR = "mbcd";
    
    /**
     * SimpleDateFormat is not thread-safe, so this single shared instance is used only inside
     * blocks synchronized on it.
     */
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    
    String version;

    AdSource adSource;
    MediationSource mediationSource;

    /**
     * Each zone should map to an ordered list of ad sources (which is also
     * ordered by the source rank).
     */
    ConcurrentMap<String, List<AdSource>> additional_ad_sources = new ConcurrentHashMap<String, List<AdSource>>();
    String session;
    Calendar date;
    /**
     * Copied as given from the manifest's ttl value.
     */
    long ttl;
    Developer developer;
    private boolean offlineMetrics;

    /**
     * Set through setETag; neither read nor toJSON touches it.
     */
    String etag = null;
    
    /**
     * Keyed by asset id; read replaces it with a new map each time.
     */
    ConcurrentMap<String, Asset> assets = new ConcurrentHashMap<String, Asset>();
    ConcurrentMap<Long, Creative> creatives = new ConcurrentHashMap<Long, Creative>();
    ConcurrentMap<Long, Template> templates = new ConcurrentHashMap<Long, Template>();
    
    /**
     * Maps each zone name to that zone's product variables, in manifest order.
     */
    private ConcurrentMap<String, List<AdVariable>> ad_variables = new ConcurrentHashMap<String, List<AdVariable>>();

    public ConcurrentMap<String, List<AdVariable>> getAd_variables() {
        return ad_variables;
    }

    public void setAd_variables(ConcurrentMap<String, List<AdVariable>> ad_variables) {
        this.ad_variables = ad_variables;
    }

    /**
     * Starts from the current time in UTC plus one day, then overwrites it with the parsed value
     * when dt matches "yyyy-MM-dd HH:mm". A null or unparsable string therefore gives a date one
     * day ahead of now instead of an error, because the ParseException is swallowed.
     */
    static public Calendar parseDatetime(String dt) {
        final GregorianCalendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        c.add(Calendar.DAY_OF_YEAR, 1);
        if (dt != null) {
            synchronized (dateFormat) {
                try {
                    final Date date = dateFormat.parse(dt);
                    c.setTime(date);
                } catch (final ParseException e) {
                }
            }
        }

        return c;
    }

    /**
     * Formats with the same shared pattern, so a value produced by parseDatetime round-trips at
     * minute precision.
     */
    static public String toDateString(Calendar c) {
        synchronized (dateFormat) {
            return dateFormat.format(c.getTime());
        }
    }

    public void setETag(String etag) {
        this.etag = etag;
    }

    public String getETag() {
        return etag;
    }

    public Asset getAsset(String id) {
        return assets.get(id);
    }

    public Creative getCreative(Long id) {
        return creatives.get(id);
    }

    /**
     * Recreates the map if it is null before the lookup; an unknown id returns null.
     */
    public Template getTemplate(Long id) {
        if(templates==null){
            templates = new ConcurrentHashMap<Long, Template>();
        }
        return templates.get(id);
    }

    public ConcurrentMap<String, Asset> getAssets() {
        return assets;
    }

    public ConcurrentMap<Long, Creative> getCreatives() {
        return creatives;
    }

    public AdSource getAdSource() {
        return adSource;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public Calendar getDate() {
        return date;
    }

    public long getTTL() {
        return ttl;
    }

    public String getVersion() {
        return version;
    }

    public Developer getDeveloper() {
        return developer;
    }

    public MediationSource getMediationSource() {
        return mediationSource;
    }
    
    public boolean hasOfflineMetrics() {
        return offlineMetrics;
    }

    @Override
    public void read(JSONObject json) throws JSONException {

        if (json.has("session")) {
            this.session = json.getString("session");
        }
        // Parsed leniently by parseDatetime, so an unreadable value becomes now plus one day.
        this.date = parseDatetime(json.getString("date"));
        this.ttl = json.getLong("ttl");

        if (json.has("offlineMetrics")) {
            offlineMetrics = json.getBoolean("offlineMetrics");
        } else {
            offlineMetrics = false;
        }
        
        this.version = json.getString("version");

        //MBCOPPA
        App.getInstance().setMBCD(false);
        // The MBCD flag is reset to false just before this check, so a flag from an earlier
        // manifest does not carry over when this one omits the key.
        if(json.has(Manifest.MBCD_STR)){
            App.getInstance().setMBCD(json.getBoolean(Manifest.MBCD_STR));
        }
        // When the flag is set, the app's coordinates are set to zero and the device id is
        // replaced with a fixed constant, so later readers of these singletons get those values
        // instead of the real ones.
        if(App.getInstance().isMBCD()){
            App.getInstance().setLongitude(0.0d);
            App.getInstance().setLatitude(0.0d);
            Device.getInstance().setDeviceId("00000000-0000-0000-0000-000000000000");
        }
        // Publishes the flag as the text "true" or "false" under the %MBCOPPA% macro.
        Macros.getInstance().macros.put("%MBCOPPA%", Boolean.toString(App.getInstance().isMBCD()));
        
        //AdSource Properties
        setAd_variables(new ConcurrentHashMap<String, List<AdVariable>>());
        // Each array item names a Zone and its Product_Variables; a repeated zone replaces the
        // earlier list.
        if (json.has("Ad_Variables")) {
            final JSONArray ja = json.getJSONArray("Ad_Variables");
            for (int i = 0; i < ja.length(); ++i) {

                final JSONObject zoned_variables = ja.getJSONObject(i);
                final String zone = zoned_variables.getString("Zone");
                final JSONArray json_vars = zoned_variables.getJSONArray("Product_Variables");
                final ArrayList<AdVariable> vars = new ArrayList<AdVariable>();

                // The list goes into the map before it is filled; the map holds this same list
                // object, so the variables added below appear there.
                getAd_variables().put(zone, vars);

                for (int j = 0; j < json_vars.length(); ++j) {
                    final AdVariable variable = new AdVariable(json_vars.getJSONObject(j));
                    if (variable != null){
                        vars.add(variable);
                    }
                }
            }
        }
        
        JSONObject jo = json.getJSONObject("ad_source");
        // The factory builds the concrete AdSource subclass from the JSON, and the result is
        // passed straight to the ad source manager.
        adSource = AdSourceFactory.getInstance().create(jo);
        
        AdSourceManagerImpl.getInstance().setAdSourceProperties(adSource);
        
        // mediation sources
        if (json.has("mediation_source")) {
            mediationSource = new MediationSource();
            mediationSource.read(json.getJSONObject("mediation_source"));
        }

        // Additional Ad Sources
        this.additional_ad_sources = new ConcurrentHashMap<String, List<AdSource>>();
        // Each zone's sources are built through the factory, and entries the factory returns as
        // null are skipped. The list is then sorted with AdSource.AdSourceSourceOrderComparer, so
        // getAdditionalAdSources returns sources in that order.
        if (json.has("additional_ad_sources")) {
            final JSONArray ja = json.getJSONArray("additional_ad_sources");
            for (int i = 0; i < ja.length(); ++i) {

                final JSONObject zoned_sources = ja.getJSONObject(i);
                final String zone = zoned_sources.getString("zone");
                final JSONArray json_sources = zoned_sources.getJSONArray("sources");
                final ArrayList<AdSource> sources = new ArrayList<AdSource>();

                // each zoned list of additional sources must be sorted!
                additional_ad_sources.put(zone, sources);

                for (int j = 0; j < json_sources.length(); ++j) {
                    final AdSource as = AdSourceFactory.getInstance()
                            .create(json_sources.getJSONObject(j));
                    if (as != null){
                        sources.add(as);
                    }
                }
                Collections.sort(sources, AdSource.AdSourceSourceOrderComparer);
            }
        }
        
        jo = json.getJSONObject("developer");
        developer = new Developer();
        developer.read(jo);

        // Registers the developer code as a macro property, which depends on the developer section
        // read just above.
        Macros.getInstance().setProperty(developer.getCode());

        // Templates, creatives and assets are keyed by their ids; when two entries share an id,
        // the later one in the array wins.
        this.templates = new ConcurrentHashMap<Long, Template>();
        if (json.has("templates")) {
            JSONArray ja = json.getJSONArray("templates");
            for (int i = 0; i < ja.length(); i++) {
                Template template = new Template();
                template.read(ja.getJSONObject(i));
                this.templates.put(template.getId(), template);
            }
        }
        
        // first clear the local creative maps;
        this.creatives = new ConcurrentHashMap<Long, Creative>();
        JSONArray ja = json.getJSONArray("creatives");
        for (int i = 0; i < ja.length(); i++) {
            Creative creative = new Creative();
            creative.read(ja.getJSONObject(i));
            this.creatives.put(creative.getId(), creative);
        }

        // clear the local assets map;
        this.assets = new ConcurrentHashMap<String, Asset>();
        ja = json.getJSONArray("assets");
        for (int i = 0; i < ja.length(); i++) {
            Asset asset = new Asset();
            asset.read(ja.getJSONObject(i));
            this.assets.put(asset.getId(), asset);
        }
        
        // Runs last. Any failure while configuring trackers is logged and swallowed, so a bad or
        // missing trackers array does not fail the manifest read.
        configureTrackerManager(json);
    }

    /**
     * setConfiguredInstance is reached only when getJSONArray and configure finish without
     * throwing. Any exception is logged under the "TRACKERS" tag.
     */
    public void configureTrackerManager(JSONObject json) {
        try {
            JSONArray trackers = json.getJSONArray("trackers");
            TrackerManager instance = TrackerManager.newInstance();
            instance.configure(trackers);
            TrackerManager.setConfiguredInstance(instance);
            
        } catch (Exception e) {
            Loggy.log("TRACKERS", "problem encountered configuring tracker manager", e);
        }
    }

    @Override
    public void toJSON(JSONObject json) throws JSONException {
        json.put("session", session);
        json.put("date", toDateString(date));
        json.put("ttl", ttl);
        json.put("version", version);
        json.put("offlineMetrics", offlineMetrics);
        json.put(Manifest.MBCD_STR, App.getInstance().isMBCD());

        // Ad_Variables is emitted only when at least one zone exists, with each variable written
        // as a Name and Value pair.
        if (getAd_variables().size() > 0) {
            final ArrayList<JSONObject> zones = new ArrayList<JSONObject>();
            for (final Map.Entry<String, List<AdVariable>> entry : getAd_variables().entrySet()) {
                final JSONArray vars = new JSONArray();
                for (final AdVariable variable : entry.getValue()) {
                    vars.put(new JSONObject().put("Name", variable.getName()).put("Value", variable.getValue()));
                }
                zones.add(new JSONObject().put("Zone", entry.getKey()).put("Product_Variables", vars));
            }
            json.put("Ad_Variables", new JSONArray(zones));
        }

        json.put("ad_source", adSource.toJSON());

        if (mediationSource != null) {
            // The mediation source supplies its own JSON, which is wrapped in a new JSONObject.
            json.put("mediation_source", new JSONObject(mediationSource.getJSONObject()));
        }

        // additional_ad_sources is written only when at least one zone is held, keeping each
        // zone's list in its sorted order.
        if (this.additional_ad_sources.size() > 0) {
            final ArrayList<JSONObject> items = new ArrayList<JSONObject>();
            for (final Map.Entry<String, List<AdSource>> entry : this.additional_ad_sources.entrySet()) {
                final JSONObject o = new JSONObject();

                o.put("zone", entry.getKey());
                final ArrayList<JSONObject> sources = new ArrayList<JSONObject>();
                for (final AdSource as : entry.getValue()) {
                    sources.add(as.toJSON());
                }
                o.put("sources", new JSONArray(sources));

                items.add(o);
            }
            json.put("additional_ad_sources", new JSONArray(items));
        }

        json.put("developer", this.developer.toJSON());

        // Templates, creatives and assets are always written, as empty arrays when none are held.
        // Their order follows map iteration, not the order of the original array.
        final ArrayList<JSONObject> templateItems = new ArrayList<JSONObject>();
        // output the manifest's templates
        for (final Template t : this.templates.values()) {
            templateItems.add(t.toJSON());
        }
        json.put("templates", new JSONArray(templateItems));

        /* Output the manifests creatives... */
        final ArrayList<JSONObject> items = new ArrayList<JSONObject>();

        for (final Creative c : this.creatives.values()) {
            items.add(c.toJSON());
        }
        json.put("creatives", new JSONArray(items));

        final ArrayList<JSONObject> assetItems = new ArrayList<JSONObject>();
        // output the manifest's assets
        for (final Asset a : this.assets.values()) {
            assetItems.add(a.toJSON());
        }
        json.put("assets", new JSONArray(assetItems));
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        final JSONObject o = new JSONObject();
        toJSON(o);
        return o;
    }

    @Override
    public String toString() {
        String s;
        try {
            final JSONObject o = this.toJSON();
            s = o.toString();
        } catch (final JSONException e) {
            Loggy.manifest("problem encountered rendering manifest to json string", e);
            s = "<unable to render json format>";
        }
        return s;
    }

    // --------------------------------------------------------
    // return true if the asset is already declared
    // --------------------------------------------------------
    public boolean isAssetDefined(String id) {
        return assets.containsKey(id);
    }

    /**
     * Turns the URL's path into a dotted id by replacing each slash, so the path "/img/ad.png"
     * becomes ".img.ad.png". Host and query are dropped, and an unparsable URL throws
     * MalformedURLException.
     */
    public static String createIdFromURL(String url) throws MalformedURLException {
        URL u = new URL(url);
        return u.getPath().replace("/", ".");
    }

    /**
     * Never returns null. A zone with no sources gets a new empty list that is not stored, so
     * adding to that list does not change the manifest.
     */
    public List<AdSource> getAdditionalAdSources(String zone) {

        if (this.additional_ad_sources == null) {
            this.additional_ad_sources = new ConcurrentHashMap<String, List<AdSource>>();
        }

        final List<AdSource> list = this.additional_ad_sources.get(zone);
        return (list == null) ? new ArrayList<AdSource>() : list;
    }

}
