package com.pelmevex.android.manifest;

import com.pelmevex.android.manifest.interfaces.JSONReader;
import com.pelmevex.android.manifest.interfaces.StringifiedJSON;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A creative of the manifest's "creatives" array.
 * JSON keys: "id" (number, the creative_id an ad response names), "source_type"
 * (the ad source type that serves it), "template_id" (id of an entry of "templates"),
 * "assets" (array of asset URLs the creative uses besides its template's).
 */
public class Creative implements JSONReader, StringifiedJSON, Serializable {

    private static final long serialVersionUID = 5830217746602958134L;

    Long id;
    String sourceType;
    Long templateId;
    List<String> assets = new ArrayList<String>();

    public Long getId() {
        return id;
    }

    public String getSourceType() {
        return sourceType;
    }

    public Long getTemplateId() {
        return templateId;
    }

    public List<String> getAssets() {
        return assets;
    }

    @Override
    public void read(JSONObject json) throws JSONException {
        id = json.getLong("id");
        sourceType = json.optString("source_type", null);
        templateId = json.has("template_id") ? json.getLong("template_id") : null;
        assets = new ArrayList<String>();
        JSONArray array = json.optJSONArray("assets");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                assets.add(array.getString(i));
            }
        }
    }

    @Override
    public void toJSON(JSONObject json) throws JSONException {
        json.put("id", id);
        json.putOpt("source_type", sourceType);
        json.putOpt("template_id", templateId);
        json.put("assets", new JSONArray(assets));
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject o = new JSONObject();
        toJSON(o);
        return o;
    }
}
