package com.pelmevex.android.manifest;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of a zone's "Product_Variables" in the manifest's "Ad_Variables".
 * JSON keys: "Name", "Value".
 */
public class AdVariable implements Serializable {

    private static final long serialVersionUID = 6314507925585128873L;

    private final String name;
    private final String value;

    public AdVariable(JSONObject json) throws JSONException {
        name = json.getString("Name");
        value = json.optString("Value", "");
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
