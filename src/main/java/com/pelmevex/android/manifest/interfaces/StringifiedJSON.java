package com.pelmevex.android.manifest.interfaces;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has the same two signatures as JSONReader, so a class that implements both, like Template, needs
 * only one body for each.
 */
public interface StringifiedJSON {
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
