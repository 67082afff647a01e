/*
 * Holds one manifest template: a numeric id, an optional type, a URI and a list of asset strings.
 * read fills the fields from a JSON object, and the one-argument toJSON writes them back under the
 * same keys. The no-argument toJSON and toString build on that, so their output reflects whatever
 * read last stored.
 */
package com.pelmevex.android.manifest;

import com.pelmevex.android.manifest.interfaces.JSONReader;
import com.pelmevex.android.manifest.interfaces.StringifiedJSON;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Template implements JSONReader, StringifiedJSON, Serializable {

    /**
     * Serilization id for template object
     */
    private static final long serialVersionUID = 1465522719592371767L;

    Long id;
    String templateType;

    /**
     * Uri of the template
     */
    String templateUri;

    /**
     * List of assets in the template
     */
    List<String> assets = new ArrayList<String>();

    public Long getId() {
        return id;
    }

    public String getTemplateType() {
        return templateType;
    }

    public String getTemplateUri() {
        return templateUri;
    }

    public List<String> getAssets() {
        return assets;
    }

    /**
     * Reads assets and other parms from the template json
     */
    @Override
    public void read(JSONObject json) throws JSONException {

        // id, template_uri and assets are required and throw JSONException when absent; only
        // template_type falls back to null.
        id = json.getLong("id");
        templateType = (json.has("template_type")) ? json
                .getString("template_type") : null;

        templateUri = json.getString("template_uri");
        JSONArray array = json.getJSONArray("assets");
        // A fresh list replaces the old one, so reading twice does not accumulate assets.
        assets = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            String url = array.getString(i);
            assets.add(url);
        }
    }

    /**
     * Writes the template fields into the given json object.
     */
    @Override
    public void toJSON(JSONObject json) throws JSONException {
        json.put("id", id);
        // With org.json, putting a null value removes the key, so a template read without
        // template_type exports without it.
        json.put("template_type", templateType);
        json.put("template_uri", templateUri);
        JSONArray array = new JSONArray(assets);
        json.put("assets", array);
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject o = new JSONObject();
        toJSON(o);
        return o;
    }

    @Override
    public String toString() {
        // Any export failure leaves this placeholder, so toString never throws.
        String s = "<invalid json>";
        try {
            s = toJSON().toString();
        } catch (Exception e) {
            // keep the placeholder text
        }

        return s;
    }

}
