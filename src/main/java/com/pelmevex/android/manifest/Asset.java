package com.pelmevex.android.manifest;

import com.pelmevex.android.manifest.interfaces.JSONReader;
import com.pelmevex.android.manifest.interfaces.StringifiedJSON;

import java.io.Serializable;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A downloadable file of the manifest's "assets" array.
 * JSON keys: "url" (where it is fetched from), "size" (bytes; 0 or absent when unknown).
 * Its id is not in the JSON: it is Manifest.createIdFromURL(url), the URL path with '/'
 * turned into '.', which is also the name of its file in the asset folder.
 */
public class Asset implements JSONReader, StringifiedJSON, Serializable {

    private static final long serialVersionUID = -7724190336015874452L;

    String id;
    String url;
    long size;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public long getSize() {
        return size;
    }

    @Override
    public void read(JSONObject json) throws JSONException {
        url = json.getString("url");
        size = json.optLong("size", 0);
        try {
            id = Manifest.createIdFromURL(url);
        } catch (MalformedURLException e) {
            throw new JSONException("asset url is not valid: " + url);
        }
    }

    @Override
    public void toJSON(JSONObject json) throws JSONException {
        json.put("url", url);
        json.put("size", size);
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject o = new JSONObject();
        toJSON(o);
        return o;
    }
}
