/*
 * Represents an ad source of type "doubleclick" read from manifest JSON, holding a base URI, an ad
 * server URL and a raw URI property string. Its main job is building the targeting argument
 * string. getKeywords gathers device facts, and DfpEncodeQuery encodes them together with the
 * app's additional targeting features. getUriProperties then puts the manifest's uri_properties in
 * front and publishes the result as the %DFP_ARGS% macro. read and toJSON handle the AdSource base
 * fields first and then add the DFP-specific keys.
 */
package com.pelmevex.android.manifest;

import com.pelmevex.android.manifest.interfaces.JSONReader;
import com.pelmevex.android.manifest.interfaces.StringifiedJSON;
import com.pelmevex.android.properties.App;
import com.pelmevex.android.properties.Device;
import com.pelmevex.android.trackers.Macros;
import com.pelmevex.android.utils.Loggy;
import com.pelmevex.android.workflow.DfpEncodeQuery;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DfpAdSource extends AdSource implements JSONReader, StringifiedJSON, Serializable {

    private static final long serialVersionUID = 212264964251945848L;
    
    public final static String TYPE = "doubleclick";
    
    /**
     * Stays null unless the manifest supplies ad_server_url; toJSON then omits the key.
     */
    private String adServerUrl = null;
    /**
     * String map returned by getUriMapping and written as a nested uri_mapping object by toJSON
     * when it has entries.
     */
    private HashMap<String, String> uriMapping = new HashMap<String,String>();

    
    public DfpAdSource() {
        super(TYPE);
    }
    
    private String baseURI;
    private String uriProperties;
    
    public String getBaseURI() {
        return baseURI;
    }

    public String getAdServerUrl() {
        return adServerUrl;
    }    
    
    /**
     * Returns "notAvailable" when no uri_properties was read. Otherwise it strips every semicolon,
     * stores the stripped value back into the field and returns it, so later calls to
     * getUriProperties and toJSON also see the value without semicolons.
     */
    public String getUriPropertiesFromManifest() {
        if(uriProperties==null){
            return "notAvailable";
        }else{
            uriProperties = uriProperties.replaceAll(";", "");
            Loggy.adsource("DfpAdSource uriProperties ="+ uriProperties);
            return uriProperties;
        }
    }
    
    public String getFeatures() {
        // Looks up the "feat" entry of the app's additional targeting features; a missing entry
        // becomes an empty string.
        String features = App.getInstance().getAdditionalTargetingFeatures().get("feat");
        if (features == null) {
            features = "";
        }    
        return features;
    }
    
    /**
     * Builds the full DFP argument string: the raw uri_properties (empty if none was read), then
     * the DfpEncodeQuery text, then a trailing semicolon. For example, uri_properties "a=1" with
     * encoded text "X" gives "a=1X;". The same string is stored in the shared Macros map under
     * %DFP_ARGS% before being returned, so macro expansion sees the latest build.
     */
    public String getUriProperties() {
        String properties = uriProperties == null ? "" : uriProperties;
        DfpEncodeQuery dfp = new DfpEncodeQuery();   
        // Device keywords are added first, then the app's targeting features with the second
        // argument false; what that flag changes is decided inside DfpEncodeQuery.
        dfp.setItems(this.getKeywords());
        //retrieve any  custom targeting features
        Map<String, String> customFeatures = App.getInstance().getAdditionalTargetingFeatures();
        if(customFeatures != null)
            dfp.setItems(customFeatures,false);
        
        Map<String, String> feat = App.getInstance().getAdditionalTargetingFeatures();
        Loggy.adsource("DfpAdSource feat= " + feat.toString());
        if(feat != null)
            dfp.setItems(feat,false);
        
        Loggy.adsource("DFP " + properties + dfp.toString() + ";");
        Macros.getInstance().macros.put("%DFP_ARGS%", properties + dfp.toString() + ";");
        return properties + dfp.toString() + ";";
    }

    
    /**
     * Builds a new map on each call from Device singleton values, Build fields, the default
     * locale's language and the library version. "os" is "android" followed directly by the
     * release string, with no separator.
     */
    public Map<String, String> getKeywords() {
        Map<String,String> kw = new HashMap<String,String>();
        kw.put("carrier",Device.getInstance().getCarrier());
        kw.put("device",android.os.Build.MODEL);
        kw.put("os","android"+android.os.Build.VERSION.RELEASE);
        kw.put("connect",Device.getInstance().getConnection());
        
        kw.put("manu", android.os.Build.MANUFACTURER);
        kw.put("lang", Locale.getDefault().getLanguage());
        kw.put("sdk", ManifestRequest.LIBRARY_VERSION);
        kw.put("deviceid", Device.getInstance().getDeviceId());
        
        return kw;
    }
    
    /**
     * Uses the same encoding as getUriProperties but returns only the DfpEncodeQuery text: no
     * uri_properties prefix, no trailing semicolon, and no update to the macro map.
     */
    public String getDFPargs() {
        DfpEncodeQuery dfp = new DfpEncodeQuery();   

        dfp.setItems(this.getKeywords());
        
        //retrieve any  custom targeting features
        Map<String, String> customFeatures = App.getInstance().getAdditionalTargetingFeatures();
        if(customFeatures != null)
            dfp.setItems(customFeatures,false);
        
        Map<String, String> feat = App.getInstance().getAdditionalTargetingFeatures();
        if(feat != null)
            dfp.setItems(feat,false);
                
                
        return dfp.toString();
    }    
    
    /**
     * Recreates the map if it is null, so callers always get a non-null map they can add to.
     */
    public Map<String, String> getUriMapping() {
        if (uriMapping == null) uriMapping = new HashMap<String,String>();
        return uriMapping;
    }
    
    @Override
    public void read(JSONObject json) throws JSONException {
        super.read(json);
        if (json.has("base_uri")) {
            baseURI = json.getString("base_uri");
        }
        if (json.has("uri_properties")) {
            uriProperties = json.getString("uri_properties");
        }
        if (json.has("ad_server_url")) {
            Loggy.adsource( "DfpAdSource jadserver_url ="+json.getString("ad_server_url"));
            adServerUrl = json.getString("ad_server_url");
        }
    }

    @Override
    public void toJSON(JSONObject json) throws JSONException {
        super.toJSON(json);
        if (baseURI != null) {
            json.put("base_uri", baseURI);
        }
        if (uriProperties != null) {
            json.put("uri_properties", uriProperties);
        }
        if (adServerUrl != null) {
            Loggy.adsource("dfpserver url not nil");
            json.put("ad_server_url", adServerUrl);
        }
        if (uriMapping !=null && uriMapping.size() > 0) {
            JSONObject o = new JSONObject();
            for (Map.Entry<String,String> kv : uriMapping.entrySet()) {
                o.put(kv.getKey(), kv.getValue());
            }
            json.put("uri_mapping", o);
        }
    }

}
