package com.pelmevex.android.manifest;

import com.pelmevex.android.utils.Loggy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes the AdSource subclass named by the "source_type" key of an ad source's JSON.
 */
public class AdSourceFactory {

    private static AdSourceFactory instance;

    public static synchronized AdSourceFactory getInstance() {
        if (instance == null) {
            instance = new AdSourceFactory();
        }
        return instance;
    }

    /**
     * Returns the read ad source, or null when its type is unknown.
     */
    public AdSource create(JSONObject json) throws JSONException {
        String type = json.optString("source_type");
        AdSource source;
        if (DfpAdSource.TYPE.equals(type)) {
            source = new DfpAdSource();
        } else if (VastAdSource.TYPE.equals(type)) {
            source = new VastAdSource();
        } else if (MappedAdSource.TYPE.equals(type)) {
            source = new MappedAdSource();
        } else {
            Loggy.adsource("unknown ad source type " + type);
            return null;
        }
        source.read(json);
        return source;
    }
}
