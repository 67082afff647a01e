/*
 * Holds the server-extra keys and the one-time SDK start shared by the Ogury adapters.
 * extrasAreValid checks that the API key is present, initialize starts Presage with it against the
 * Enhance application instance, and a static flag blocks a second start.
 * convertServerParamStringToExtras turns a JSON parameter string into the extras map.
 */
package com.mopub.mobileads.enhance;

import com.sysafen.enhance.Enhance;
import com.sysafen.enhance.Log;

import io.presage.Presage;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CustomOguryShared {
    public static final String API_KEY_PARAM = "api_key";
    public static final String AD_UNIT_ID_PARAM = "ad_unit_id";
    /**
     * Set only after start returns without throwing, so a failed or skipped start is tried again
     * on the next call.
     */
    private static boolean isInitialized = false;

    public static void initialize(Map<String, String> serverExtras) {

        if (isInitialized) {
            Log.e("Ads", "Presage already initialized. Ignore another initialization try.");
            return;
        }

        // Returns without setting the flag, so a later call with the key can still start the SDK.
        if (!serverExtras.containsKey(CustomOguryShared.API_KEY_PARAM)) {
            Log.e("Ads", "Can't find Presage API_KEY. Aborting initialization.");
            return;
        }

        String api_key = serverExtras.get(CustomOguryShared.API_KEY_PARAM);
        try {
            Presage.getInstance().start(api_key,Enhance.getApplicationInstance());
            isInitialized = true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Copies only the two known keys: {"api_key":"k","x":1} gives a map holding only api_key. If
     * parsing fails, the stack trace is printed and whatever was copied so far is returned,
     * possibly an empty map.
     */
    public static HashMap<String, String> convertServerParamStringToExtras(String serverParams) {
        HashMap<String, String> extras = new HashMap<String, String>();
        try {
            JSONObject json = new JSONObject(serverParams);
            if (json.has(CustomOguryShared.API_KEY_PARAM)) {
                extras.put(CustomOguryShared.API_KEY_PARAM, json.getString(CustomOguryShared.API_KEY_PARAM));
            }
            if (json.has(CustomOguryShared.AD_UNIT_ID_PARAM)) {
                extras.put(CustomOguryShared.AD_UNIT_ID_PARAM, json.getString(CustomOguryShared.AD_UNIT_ID_PARAM));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return extras;
    }

    public static boolean extrasAreValid(Map<String, String> serverExtras) {
        if (serverExtras == null)
            return false;
        // True only if the API key is present, non-null and non-empty; the ad unit id is not
        // checked.
        return serverExtras.containsKey(CustomOguryShared.API_KEY_PARAM) && serverExtras.get(CustomOguryShared.API_KEY_PARAM) != null && !serverExtras.get(CustomOguryShared.API_KEY_PARAM).equals("");
    }

}
