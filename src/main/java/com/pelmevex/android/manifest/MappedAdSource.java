/*
 * Represents an ad source of type "mapped" whose extra data is a string-to-string uri_mapping,
 * read from and written to manifest JSON. read and toJSON call the AdSource base methods first and
 * then handle only the mapping.
 */
package com.pelmevex.android.manifest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MappedAdSource extends AdSource {

    private static final long serialVersionUID = -6269855764348102841L;

    public final static String TYPE = "mapped";
    
    public MappedAdSource() {
        super(TYPE);
    }

    /**
     * read replaces the whole map when it sees uri_mapping; otherwise the map keeps its current
     * contents.
     */
    private HashMap<String, String> uriMapping = new HashMap<String,String>();
    
    public Map<String, String> getUriMapping() {
        if (uriMapping == null) uriMapping = new HashMap<String,String>();
        return uriMapping;
    }
    
    @Override
    public void read(JSONObject json) throws JSONException {
        super.read(json);
        // A new map is built from the nested object's keys. names() returns null for an empty
        // object, and the loop condition guards against that, leaving an empty map.
        if (json.has("uri_mapping")) {
            uriMapping = new HashMap<String, String>();
            JSONObject o = json.getJSONObject("uri_mapping");
            JSONArray a = o.names();
            for (int i=0; a != null && i<a.length(); i++) {
                String key = a.getString(i);
                String value = o.getString(key);
                uriMapping.put(key, value);
            }
        }
    }

    @Override
    public void toJSON(JSONObject json) throws JSONException {
        super.toJSON(json);
        // The mapping is written only when it has entries. An empty mapping is therefore absent
        // from the JSON, and read then keeps its default empty map.
        if (uriMapping !=null && uriMapping.size() > 0) {
            JSONObject o = new JSONObject();
            for (Map.Entry<String,String> kv : uriMapping.entrySet()) {
                o.put(kv.getKey(), kv.getValue());
            }
            json.put("uri_mapping", o);
        }
    }

}
