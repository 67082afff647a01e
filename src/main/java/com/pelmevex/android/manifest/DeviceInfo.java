/*
 * Collects device, OS, network, screen and locale facts for a manifest request and writes them as
 * flat keys into a JSON object. Build values come straight from android.os.Build, identifiers,
 * tracking opt-out and public IP come from the Device singleton, coordinates come from the App
 * singleton, and the rest is read through the stored Context. Getters that need the Context return
 * null when it is null, and toJSON uses putOpt, so those keys are left out rather than written as
 * null. DeviceInfo caches nothing, so each serialization reads current values.
 */
package com.pelmevex.android.manifest;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.pelmevex.android.manifest.interfaces.StringifiedJSON;
import com.pelmevex.android.properties.App;
import com.pelmevex.android.properties.Device;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo implements StringifiedJSON  {

    /**
     * May be null; every getter that reads through the Context checks it first.
     */
    final Context context;
    
    public DeviceInfo(Context context) {
        this.context = context;
    }

    /**
     * SDK_INT is an int, and concatenating it with an empty string gives its decimal text, so API
     * level 30 becomes "30".
     */
    public String getSystemAPI()     { return ""+android.os.Build.VERSION.SDK_INT; }
    public String getSystemVersion() { return android.os.Build.VERSION.RELEASE; }
    public String getModel()         { return android.os.Build.MODEL; }
    public String getSystemName()    { return "Android"; }
    public String getManufacturer() {return android.os.Build.MANUFACTURER; }
    public String getUID() {
        return Device.getInstance().getDeviceId();
    }
    /**
     * Inverts the opt-out setting: 0 when advertising opt-out is enabled, 1 otherwise. It is
     * written under the "trk" key.
     */
    public int getTrackingFlag() {
        return (Device.getInstance().isAdvertisingOptOutEnabled() ? 0 : 1);
    }
    public String getLanguage()      { return Locale.getDefault().getLanguage(); }
    
    /**
     * Returns null without a Context, "None" when no network is active, and "WiFi" for a Wi-Fi
     * connection. Otherwise it returns "Mobile " followed by TelephonyManager's integer network
     * type code, so any other transport that is not Wi-Fi is also reported as Mobile.
     */
    public String getConnectionType() {
        String s = null;
        if (context != null) 
        {
            TelephonyManager teleMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            
            ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo nInfo = conMgr.getActiveNetworkInfo();
            if (nInfo == null) {
                s = "None";
            } else if (nInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                s = "WiFi";
            } else {
                s = "Mobile " + teleMgr.getNetworkType();
            }
        }
        return s;
    }

    public String getScreenSize() {
        if (context == null) return null;
        // screenLayout packs several fields into one int; masking with SCREENLAYOUT_SIZE_MASK
        // keeps only the size bucket, so the switch compares against the size constants alone.
        switch (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
        case Configuration.SCREENLAYOUT_SIZE_SMALL:
            return "small";
        case Configuration.SCREENLAYOUT_SIZE_NORMAL:
            return "normal";
        case Configuration.SCREENLAYOUT_SIZE_LARGE:
            return "large";
        case Configuration.SCREENLAYOUT_SIZE_XLARGE:
            return "xlarge";
        }
        // Reached for an undefined size bucket or any value outside the four cases.
        return "unknown";
    }
    
    public String getScreenDPI() {
        if (context == null) return null;
        // densityDpi is returned as decimal text, for example "480".
        int d = context.getResources().getDisplayMetrics().densityDpi;
        return ""+d;
    }
    
    public String getCarrier() {
        if (context == null) return null;
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getNetworkOperatorName();
    }
    
    public String getPublicIpAddress() {
        String s = null;
        // Returns the Device singleton's IP address, or null when it has none.
        if (Device.getInstance().getIpAddress() != null)  s = Device.getInstance().getIpAddress();
        return s;
    }
    
    public String getPackageName() {
        if (context == null) return null;
        return context.getPackageName();
    }
    
    
    @Override
    public void toJSON(JSONObject json) throws JSONException {
        // putOpt ignores null values, so any key whose getter returned null is left out of the
        // object.
        json.putOpt("public_ip_address", getPublicIpAddress());
        json.putOpt("package_name", getPackageName());
        json.putOpt("system_API", getSystemAPI());
        json.putOpt("system_name", getSystemName());
        json.putOpt("system_version", getSystemVersion());
        json.putOpt("model", getModel());
        json.putOpt("UID", getUID());
        json.putOpt("trk", getTrackingFlag());
        json.putOpt("screen_size", getScreenSize());
        json.putOpt("screen_DPI", getScreenDPI());
        json.putOpt("carrier", getCarrier());
        json.putOpt("connection_type", getConnectionType());
        json.putOpt("language", getLanguage());
        json.putOpt("manufacturer", getManufacturer());
        // Coordinates come from the App singleton, not the Context, so they are written even when
        // the Context is null.
        json.putOpt("latitude", App.getInstance().getLatitude());
        json.putOpt("longitude", App.getInstance().getLongitude());
    }
    
    @Override
    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        toJSON(json);
        return json;
    }

}
