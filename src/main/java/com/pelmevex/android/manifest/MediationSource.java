package com.pelmevex.android.manifest;

import com.pelmevex.android.trackers.Macros;
import com.pelmevex.android.utils.Utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * MediationSource class holds the values that are received from the AdSource
 * JSON coming from the manifest.
 *
 */
public class MediationSource extends AdSource implements Serializable {

    /**
     * Serial id for serialization of the object.
     */
    private static final long serialVersionUID = 7526471155622776147L;

    /**
     * Ad source type name for mediation
     */
    public static String TYPE = "mediation";

    /**
     * URI to be used to make calls to the adserver.
     */
    private String adCallUri;

    /**
     * Call method to be used during adcall
     */
    private String call_method;

    /**
     * Request arguments to be sent along with params to adserver
     */
    private Map<String, String> adCallRequestArgs;

    /**
     * Headers to be sent to adserver
     */
    private Map<String, String> adCallHeaders;

    /**
     * Json object based on the manifest.
     */
    private String jsonObj;

    /**
     * Set when an ad call uri is present in the manifest.
     */
    private boolean mediationWorkflow;

    /**
     * Returns URI to make calls to the adserver
     *
     * @return URI
     */
    public String getAdCallUri() {
        return adCallUri;
    }

    /**
     * Call method the adcall should make.
     *
     * @return the call_method
     */
    public String getCall_method() {
        return call_method;
    }

    /**
     * Returns Map of request parameters to be sent to
     * the adserver.
     *
     * @return Map containing request parms to be sent to mediation.
     */
    public Map<String, String> getAdCallRequestArgs() {
        return adCallRequestArgs;
    }

    /**
     * Headers to use in the adcall request
     *
     * @return Map containing the headers to be sent with request to adserver.
     */
    public Map<String, String> getAdCallHeaders() {
        return adCallHeaders;
    }

    /**
     * Returns json object related to the manifest.
     *
     * @return the manifest json as a string
     */
    public String getJSONObject() {
        return jsonObj;
    }

    /**
     * this is responsible for reading the json object, and storing it in the
     * private fields.
     */
    @Override
    public void read(JSONObject json) throws JSONException {
        // The whole object is stored as text before any field is read, so it is kept even if a
        // later get throws.
        jsonObj = json.toString();
        if (json.has("ad_call_uri")) {
            adCallUri = json.getString("ad_call_uri");
        }

        if (json.has("call_method")) {
            call_method = json.getString("call_method");
        }

        // A present key replaces any earlier map with a new one. An absent key leaves the map from
        // a previous read as it was.
        if (json.has("ad_call_request_args")) {
            adCallRequestArgs = new HashMap<String, String>();
            JSONObject o = json.getJSONObject("ad_call_request_args");
            JSONArray a = o.names();
            // names() returns null for an empty object, so an empty object gives an empty map, not
            // null.
            if (a != null) {
                for (int i = 0; i < a.length(); i++) {
                    String key = a.getString(i);
                    String value = o.getString(key);
                    adCallRequestArgs.put(key, value);
                }
            }
        }

        if (json.has("ad_call_headers")) {
            adCallHeaders = new HashMap<String, String>();
            JSONObject o = json.getJSONObject("ad_call_headers");
            JSONArray a = o.names();
            if (a != null) {
                for (int i = 0; i < a.length(); i++) {
                    String key = a.getString(i);
                    String value = o.getString(key);
                    adCallHeaders.put(key, value);
                }
            }
        }

        // The flag follows adCallUri, which may still hold a value from an earlier read. Nothing
        // here ever sets it back to false.
        if (adCallUri != null) {
            this.mediationWorkflow = true;

        }
    }

    /**
     * this returns a json object based on the values stored in the private
     * fields.
     */
    public JSONObject getJson() throws JSONException {
        JSONObject o = new JSONObject();
        // Returns an empty object when there are no request args. adUri is written only when at
        // least one arg exists.
        if (adCallRequestArgs != null && adCallRequestArgs.size() > 0) {

            Map<String, Object> mac = Macros.getInstance().macros;
            for (Map.Entry<String, String> kv : adCallRequestArgs.entrySet()) {
                // The order of checks matters. A "timestamp" key always gets the current time.
                // Next, a value that names a macro is replaced by that macro. A "location" key is
                // reached only when its value is not a macro. With %LAT% "12.5" and %LONG% "-3.1"
                // it becomes "12.5,-3.1", and with missing macros it becomes "null,null".
                if (kv.getKey().equals("timestamp"))
                    o.put(kv.getKey(), Utils.getTimeStamp());
                else if (mac.containsKey(kv.getValue()))
                    o.put(kv.getKey(), mac.get(kv.getValue()));
                else if (kv.getKey().equals("location")) {
                    o.put(kv.getKey(), mac.get("%LAT%") + "," + mac.get("%LONG%"));
                } else
                    o.put(kv.getKey(), kv.getValue());
            }
            o.put("adUri", adCallUri);
        }
        return o;
    }

    public void replaceMapMacros() {
        if (adCallRequestArgs != null && adCallRequestArgs.size() > 0) {

            Map<String, Object> mac = Macros.getInstance().macros;
            for (Map.Entry<String, String> kv : adCallRequestArgs.entrySet()) {
                // Only values of existing keys are overwritten, so the key set does not change
                // during iteration. The cast throws ClassCastException if a macro value is not a
                // String.
                if (mac.containsKey(kv.getValue()))
                    adCallRequestArgs.put(kv.getKey(), (String) mac.get(kv.getValue()));
            }
        }
    }

    public String getURL() {
        StringBuilder url = new StringBuilder();
        url.append(adCallUri);
        int count = 0;
        for (Map.Entry<String, String> kv : adCallRequestArgs.entrySet()) {
            if (count != adCallRequestArgs.size() - 1)
                url.append(kv.getKey() + "=" + kv.getValue() + "&");
            else
                url.append(kv.getKey() + "=" + kv.getValue());
            count++;
        }
        return url.toString();
    }

    public void setMediationWorkflow(boolean mediationWorkflow) {
        this.mediationWorkflow = mediationWorkflow;
    }

    public boolean getMediationWorkflow() {
        return this.mediationWorkflow;
    }

}
