// Stand-in for MoPub's com.mopub.mobileads.AdData (MoPub SDK): what the host hands a base ad,
// here the server extras of the line item.
package com.mopub.mobileads;

import java.util.Map;

public class AdData {
    private final Map<String, String> mExtras;

    public AdData(Map<String, String> extras) {
        mExtras = extras;
    }

    public Map<String, String> getExtras() {
        return mExtras;
    }
}
