package com.pelmevex.android.geography;

import java.net.HttpURLConnection;

/**
 * The location the ad server places the device at, read from the headers of the
 * manifest response: X-Geo-Latitude, X-Geo-Longitude, X-Geo-City, X-Geo-Region,
 * X-Geo-Country, X-Geo-Zip (each may be absent).
 */
public class Address {

    private String latitude;
    private String longitude;
    private String city;
    private String region;
    private String country;
    private String zip;

    public void parseHeaders(HttpURLConnection urlConnection) {
        latitude = urlConnection.getHeaderField("X-Geo-Latitude");
        longitude = urlConnection.getHeaderField("X-Geo-Longitude");
        city = urlConnection.getHeaderField("X-Geo-City");
        region = urlConnection.getHeaderField("X-Geo-Region");
        country = urlConnection.getHeaderField("X-Geo-Country");
        zip = urlConnection.getHeaderField("X-Geo-Zip");
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getRegion() {
        return region;
    }

    public String getCountry() {
        return country;
    }

    public String getZip() {
        return zip;
    }
}
