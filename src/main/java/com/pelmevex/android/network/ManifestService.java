/*
 * Downloads manifest JSON over HTTP for an application id. canTrackID makes a plain request that
 * carries only the device user agent. downloadManifest sets the shared headers and writes a
 * ManifestRequest carrying the app and session ids. On HTTP 200 it parses the reply and copies
 * location from the response headers into the shared Macros singleton. Both methods log and
 * swallow every exception and return null, so null is the only failure signal callers see.
 */
package com.pelmevex.android.network;

import android.content.Context;

import com.pelmevex.android.geography.Address;
import com.pelmevex.android.manifest.ManifestRequest;
import com.pelmevex.android.properties.App;
import com.pelmevex.android.properties.Device;
import com.pelmevex.android.trackers.Macros;
import com.pelmevex.android.utils.Loggy;
import com.pelmevex.android.utils.Utils;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * A helper class for manifest downloads
 */
public class ManifestService extends PelmeVexNetworkService {

    /**
     * When provided with a valid URI, attempts to download an INIT/Probe Manifest
     */
    public static JSONObject canTrackID(String baseURL, String appID, Context context) {
        JSONObject init = null;
        try {
            // The app id is appended with no separator, so the base URL must already end with one,
            // unlike downloadManifest, which inserts a slash.
            URL url = new URL(baseURL + appID);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            try {
                urlConnection.setRequestProperty("User-Agent", Device.getInstance().getUserAgent());
                InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());
                init = new JSONObject(Utils.convertStreamToString(inputStream));
            } finally {
                urlConnection.disconnect();
            }
        } catch (Exception e) {
            Loggy.manifest("Failed to download initmanifest: ", e);
        }
        return init;
    }

    /**
     * When provided with a valid URI, attempts to download a manifest
     */
    public static JSONObject downloadManifest(String baseURL, String appID, Context context) {
        JSONObject manifest = null;
        try {
            URL url = new URL(baseURL + "/" + appID);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            try {
                setHeadersForConnection(urlConnection);

                ManifestRequest manifestRequest = new ManifestRequest(context);
                manifestRequest.setApplicationId(appID);
                manifestRequest.setSessionId(App.getInstance().getSessionId());
                writeStream(urlConnection, manifestRequest.toString());

                // Any other status leaves the result null and skips the location update.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    manifest = new JSONObject(readStream(urlConnection));
                    // Runs only after the body parsed, so a malformed reply leaves Macros
                    // unchanged.
                    getLocationFromHeaders(urlConnection);
                }
            } finally {
                urlConnection.disconnect();
            }
        } catch (Exception e) {
            Loggy.manifest("Failed to download manifest: ", e);
        }
        return manifest;
    }

    /**
     * Get the location from the headers of the manifest response
     */
    private static void getLocationFromHeaders(HttpURLConnection urlConnection) {
        // The address is built from the response headers and then replaces the one held by Macros.
        Address address = new Address();
        address.parseHeaders(urlConnection);
        Macros.getInstance().setAddress(address);
    }

}
