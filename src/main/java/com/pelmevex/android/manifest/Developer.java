package com.pelmevex.android.manifest;

import com.pelmevex.android.manifest.interfaces.JSONReader;
import com.pelmevex.android.manifest.interfaces.StringifiedJSON;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The manifest's "developer" object. JSON key: "code" (the property code, also the
 * ad unit path segment the ad sources are asked with).
 */
public class Developer implements JSONReader, StringifiedJSON, Serializable {

    private static final long serialVersionUID = 2947163355185240983L;

    String code;

    public String getCode() {
        return code;
    }

    @Override
    public void read(JSONObject json) throws JSONException {
        code = json.getString("code");
    }

    @Override
    public void toJSON(JSONObject json) throws JSONException {
        json.put("code", code);
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject o = new JSONObject();
        toJSON(o);
        return o;
    }
}
