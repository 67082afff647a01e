/*
 * Builds the JSON body that requests a manifest: session id, library version, a combined sdk
 * string, application id and a nested device_info object from DeviceInfo. Callers set the session
 * and application ids before serializing, and unset ones are left out because putOpt ignores
 * nulls. The DeviceInfo is created once from the constructor's Context and produces fresh values
 * on each serialization.
 */
package com.pelmevex.android.manifest;

import android.content.Context;

import com.pelmevex.android.manifest.interfaces.StringifiedJSON;
import com.pelmevex.android.utils.Loggy;

import org.json.JSONException;
import org.json.JSONObject;

public class ManifestRequest implements StringifiedJSON {

    /**
     * DfpAdSource also uses this value as its "sdk" keyword.
     */
    public static final String LIBRARY_VERSION       = "1.8.3";
    public static final String LIBRARY_BUILD_VERSION = "001";    

    final DeviceInfo deviceInfo;
    
    String applicationId;
    String sessionId;
    
    public ManifestRequest(Context context) {
        deviceInfo = new DeviceInfo(context);
    }
    
    @Override
    public String toString() {
        // Returns an empty string if serialization throws, because the exception is swallowed.
        String s = "";
        try {
            JSONObject json = this.toJSON();
            s = json.toString();
        } catch (JSONException e) {
        }
        return s;
    }

    @Override
    public void toJSON(JSONObject json) throws JSONException {
        json.putOpt("session", this.getSessionId());
        json.putOpt("version", this.getVersion());
        json.putOpt("sdk", this.getVersion() + "." + this.getBuildVersion());
        json.putOpt("application_id", this.getApplicationId());
        json.putOpt("device_info",deviceInfo.toJSON());
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        this.toJSON(json);
        // Every serialized request is logged through Loggy.manifest.
        Loggy.manifest(json+"");
        return json;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String appId) {
        this.applicationId = appId;
    }

    public String getBuildVersion() {
        return LIBRARY_BUILD_VERSION;
    }
    
    public String getVersion() {
        return  LIBRARY_VERSION;
    }
}
