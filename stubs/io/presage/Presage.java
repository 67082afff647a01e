// Stand-in for Ogury's io.presage.Presage (Ogury/Presage SDK): the SDK's start with the app's
// API key; ads load only once it has started.
package io.presage;

import android.content.Context;

public class Presage {
    private static final Presage INSTANCE = new Presage();
    private String mApiKey;

    public static Presage getInstance() {
        return INSTANCE;
    }

    public void start(String apiKey, Context context) {
        if (apiKey == null || apiKey.isEmpty() || context == null)
            throw new IllegalArgumentException("Presage needs an API key and a context");
        mApiKey = apiKey;
        android.util.Log.i("Presage", "started with API key " + apiKey);
    }

    public boolean isStarted() {
        return mApiKey != null;
    }
}
