package com.pelmevex.android.network;

import com.pelmevex.android.properties.Device;
import com.pelmevex.android.utils.Utils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

/**
 * Shared helpers for the JSON POST calls of the SDK (manifest download).
 */
public class PelmeVexNetworkService {

    private static final int TIMEOUT = 30000;

    /**
     * Prepares a connection for a JSON POST whose answer may be gzipped.
     */
    protected static void setHeadersForConnection(HttpURLConnection urlConnection) throws IOException {
        urlConnection.setRequestMethod("POST");
        urlConnection.setDoOutput(true);
        urlConnection.setDoInput(true);
        urlConnection.setConnectTimeout(TIMEOUT);
        urlConnection.setReadTimeout(TIMEOUT);
        urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        urlConnection.setRequestProperty("Accept", "application/json");
        urlConnection.setRequestProperty("Accept-Encoding", "gzip");
        if (Device.getInstance().getUserAgent() != null) {
            urlConnection.setRequestProperty("User-Agent", Device.getInstance().getUserAgent());
        }
    }

    /**
     * Writes the request body.
     */
    protected static void writeStream(HttpURLConnection urlConnection, String body) throws IOException {
        OutputStream out = urlConnection.getOutputStream();
        try {
            out.write(body.getBytes("UTF-8"));
            out.flush();
        } finally {
            out.close();
        }
    }

    /**
     * Reads the answer as a string, unzipping it when the server gzipped it.
     */
    protected static String readStream(HttpURLConnection urlConnection) throws IOException {
        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
        try {
            if ("gzip".equalsIgnoreCase(urlConnection.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            return Utils.convertStreamToString(in);
        } finally {
            in.close();
        }
    }
}
