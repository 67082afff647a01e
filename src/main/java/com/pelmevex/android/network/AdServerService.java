/*
 * Fetches an ad with one HTTP GET to the given URL, sending the device user agent, and returns the
 * entire response body as a string.
 */
package com.pelmevex.android.network;

import com.pelmevex.android.properties.Device;
import com.pelmevex.android.utils.Utils;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AdServerService {

	public static String getAdFromAdServer(String adServerURL) throws Exception {

		URL url = new URL(adServerURL);
		HttpURLConnection urlConnection = (HttpURLConnection) url
				.openConnection();
		String response;
		try {
			urlConnection.setRequestProperty("User-Agent", Device.getInstance()
					.getUserAgent());
			InputStream inputStream = new BufferedInputStream(
					urlConnection.getInputStream());
			response = Utils.convertStreamToString(inputStream);
		} finally {
			// Disconnecting in finally releases the connection even when reading throws; the
			// exception still propagates to the caller.
			urlConnection.disconnect();
		}

		return response;
	}
}
