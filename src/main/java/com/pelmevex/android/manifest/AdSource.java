/*
 * Base of the manifest's ad sources. It keeps a type and a rank, reads only the rank from JSON,
 * and writes both back out. The type comes only from the one-argument constructor, because read
 * ignores "source_type". toString turns the JSON form into text.
 */
package com.pelmevex.android.manifest;

import com.pelmevex.android.manifest.interfaces.JSONReader;
import com.pelmevex.android.manifest.interfaces.StringifiedJSON;

import java.io.Serializable;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A source of ads named by the manifest ("ad_source", "additional_ad_sources").
 * JSON keys: "source_type" (doubleclick, vast, mapped), "rank" (lower is asked first).
 */
public abstract class AdSource implements JSONReader, StringifiedJSON, Serializable {

    private static final long serialVersionUID = -3184572093651827301L;

    /**
     * Orders ad sources by their rank, lowest first.
     */
    public static final Comparator<AdSource> AdSourceSourceOrderComparer = new Comparator<AdSource>() {
        @Override
        public int compare(AdSource lhs, AdSource rhs) {
            // Compares explicitly rather than subtracting, so extreme ranks cannot overflow; e.g.
            // ranks 2 and 5 give -1, and equal ranks give 0.
            return (lhs.rank < rhs.rank) ? -1 : (lhs.rank > rhs.rank) ? 1 : 0;
        }
    };

    private String sourceType;
    private int rank;

    public AdSource() {
    }

    public AdSource(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getSourceType() {
        return sourceType;
    }

    @Override
    public void read(JSONObject json) throws JSONException {
        // A missing rank reads as 0, so such a source sorts together with sources ranked 0.
        rank = json.optInt("rank", 0);
    }

    @Override
    public void toJSON(JSONObject json) throws JSONException {
        json.put("source_type", sourceType);
        json.put("rank", rank);
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject o = new JSONObject();
        toJSON(o);
        return o;
    }

    @Override
    public String toString() {
        // Falls back to "<invalid json>" when toJSON throws, so toString itself never throws.
        String s = "<invalid json>";
        try {
            s = toJSON().toString();
        } catch (Exception e) {
            // keep the placeholder text
        }
        return s;
    }
}
