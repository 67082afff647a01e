package com.pelmevex.android.properties;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.pelmevex.android.trackers.Macros;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Properties of the hosting application: its id with the ad server, bundle, session,
 * the location it may report and what the ads may do on it.
 */
public class App {

    private static App app;

    private Context context;
    private String appID;
    private String appBundle;
    private String sessionId;
    private boolean mbcd;
    private boolean trackLatLon = true;
    private double latitude;
    private double longitude;
    private final Map<String, String> additionalTargetingFeatures = new HashMap<String, String>();

    public static synchronized App getInstance() {
        if (app == null) {
            app = new App();
        }
        return app;
    }

    /**
     * Keeps the application context and id, and starts a new session.
     */
    public void setAppProperties(Context context, String appID) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appID = appID;
        this.appBundle = context.getPackageName();
        this.sessionId = UUID.randomUUID().toString();
    }

    public Context getContext() {
        return context;
    }

    public String getAppID() {
        return appID;
    }

    public String getAppBundle() {
        return appBundle;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * true when the manifest says the app is directed at children (no ids, no location)
     */
    public boolean isMBCD() {
        return mbcd;
    }

    public void setMBCD(boolean mbcd) {
        this.mbcd = mbcd;
    }

    /**
     * Allows or forbids reporting the location; forbidding clears it.
     */
    public void canTrackLatLon(boolean canTrack) {
        this.trackLatLon = canTrack;
        if (!canTrack) {
            setLatitude(0.0d);
            setLongitude(0.0d);
        }
    }

    public boolean canTrackLatLon() {
        return trackLatLon;
    }

    public double getLatitude() {
        return latitude;
    }

    /** Also the %LAT% macro, so that clearing the location (mbcd) reaches what ads and trackers are sent. */
    public void setLatitude(double latitude) {
        this.latitude = latitude;
        Macros.getInstance().macros.put("%LAT%", String.valueOf(latitude));
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
        Macros.getInstance().macros.put("%LONG%", String.valueOf(longitude));
    }

    /**
     * Extra DFP targeting key-values of the app ("feat" holds its features); never null.
     */
    public Map<String, String> getAdditionalTargetingFeatures() {
        return additionalTargetingFeatures;
    }

    public boolean canVibrate() {
        return hasPermission(Manifest.permission.VIBRATE);
    }

    public boolean canTakePhoto() {
        return context != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)
                && hasPermission(Manifest.permission.CAMERA);
    }

    public boolean canWriteCalendar() {
        return hasPermission(Manifest.permission.WRITE_CALENDAR);
    }

    private boolean hasPermission(String permission) {
        return context != null
                && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
