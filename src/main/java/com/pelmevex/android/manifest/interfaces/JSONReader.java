package com.pelmevex.android.manifest.interfaces;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Interface for objects that are capable of reading JSON manifests
 *
 */
public interface JSONReader {
    /**
     * Reads the JSON and stores/processes the data
     * @param json
     * @throws JSONException
     */
    void read(JSONObject json) throws JSONException;

    /**
     * Exports the object into the given JSON object
     * @param json JSONObject to write the exported object into
     * @throws JSONException
     */
    void toJSON(JSONObject json) throws JSONException;

    /**
     * Exports the object to a JSON object
     * @return JSONObject containing the exported object
     * @throws JSONException
     */
    JSONObject toJSON() throws JSONException;
}
