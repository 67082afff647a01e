package com.pelmevex.android.manifest;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The extra ad call parameters of one device type ("additional_ad_call_params" entries
 * of a vast ad source: every key besides "device").
 */
public class AdCallParams implements Serializable {

    /**
     * Fixed so that serialized instances keep deserializing while the class stays compatible.
     */
    private static final long serialVersionUID = -1874630958416705127L;

    /**
     * HashMap: a repeated key keeps only its last value, and iteration order is unspecified.
     */
    final Map<String, String> params = new HashMap<String, String>();

    public void Add(String key, String value) {
        params.put(key, value);
    }
}
