package com.pelmevex.android.trackers;

import com.pelmevex.android.geography.Address;
import com.pelmevex.android.properties.App;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The shared macros ("%NAME%" -> value) that ad source URLs, tracker URLs and ad
 * templates have replaced. Set here: %PROPERTY% (developer code), %LAT%, %LONG%,
 * %CITY%, %REGION%, %COUNTRY%, %ZIP% (from the manifest response's location headers);
 * elsewhere: %MBCOPPA% (Manifest), %DFP_ARGS% (DFP ad source).
 */
public class Macros {

    private static Macros instance;

    public final Map<String, Object> macros = new ConcurrentHashMap<String, Object>();

    public static synchronized Macros getInstance() {
        if (instance == null) {
            instance = new Macros();
        }
        return instance;
    }

    public void setProperty(String code) {
        put("%PROPERTY%", code);
    }

    /**
     * Takes the location the ad server gave; latitude and longitude are kept (also as
     * the app's location) only while the app may report its location.
     */
    public void setAddress(Address address) {
        App app = App.getInstance();
        if (app.canTrackLatLon() && !app.isMBCD()) {
            app.setLatitude(parse(address.getLatitude()));
            app.setLongitude(parse(address.getLongitude()));
        }
        put("%LAT%", String.valueOf(app.getLatitude()));
        put("%LONG%", String.valueOf(app.getLongitude()));
        put("%CITY%", address.getCity());
        put("%REGION%", address.getRegion());
        put("%COUNTRY%", address.getCountry());
        put("%ZIP%", address.getZip());
    }

    private void put(String key, String value) {
        macros.put(key, value == null ? "" : value);
    }

    private static double parse(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return 0.0d;
        }
    }
}
