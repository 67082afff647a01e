package com.pelmevex.android.network;

import com.pelmevex.android.properties.Device;
import com.pelmevex.android.utils.Utils;
import com.pelmevex.android.workflow.MediationResponse;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

/**
 * A helper class for mediation ad calls and VAST Downloads
 *
 */
public class MediationService extends PelmeVexNetworkService {

  /**
   * Unlike ManifestService, failures here propagate to the caller instead of being logged.
   */
  public static MediationResponse getMediationResponse(String uri, JSONObject json) throws Exception {
		
		MediationResponse mediationResponse = new MediationResponse();
		URL url = new URL(uri);
		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		try {
			setHeadersForConnection(urlConnection);
			/*
			 * Write a JSON object to the request, and read the response as a string.
			 */
			writeStream(urlConnection, json.toString());
			String response = readStream(urlConnection);
			parseResponse(response, mediationResponse, urlConnection);
		} finally {
			urlConnection.disconnect();
		}	
		return mediationResponse;
	}

    /**
     * This method parses the response received from adcall location.
     * the MediationResponse object is initialized with the status and
     * with the byte stream from the payload.
     * @param response
     * @param mediationResponse
     * @param urlConnection
     * @throws Exception
     */
	private static void parseResponse(String response,
			MediationResponse mediationResponse, HttpURLConnection urlConnection) throws Exception {
		// The response must be JSON or this throws. A missing Status becomes an empty string, not
		// null.
		JSONObject jsonPOST = new JSONObject(response);
		if (jsonPOST.has("Status")) {
			String status = jsonPOST.getString("Status");
			mediationResponse.setStatus(status);
		} else {
			mediationResponse.setStatus("");
		}
		// The payload is null for a non-200 status, a missing Payload, the text "null" or an empty
		// string. In every other case the string's UTF-8 bytes are wrapped in a stream.
		if(urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
		    mediationResponse.setPayload(null);
		}
		else if (jsonPOST.has("Payload")) {
			String payload = jsonPOST.getString("Payload");
			if(!payload.equals("null") && !payload.isEmpty()){
				InputStream stream = new ByteArrayInputStream(payload.getBytes("UTF-8"));
				mediationResponse.setPayload(stream);
			}else{
				mediationResponse.setPayload(null);
			}
		}else
			mediationResponse.setPayload(null);
	}

    /**
     * this api downloads a vast from the given vast url passed.
     * conserning application can use this to segregate parsing logic
     * from the logic to download the inputstream.
     * @param vastURL Url pointing to vast stream.
     * @return
     * @throws Exception
     */
	public static InputStream getVastStream(String vastURL,
			Map<String, String> headers) throws Exception {
		/*
		 * This call gets a new input stream for another service, and also has
		 * to disconnect the URLConnection instance.
		 */
		URL url = new URL(vastURL);
		HttpURLConnection urlConnection = (HttpURLConnection) url
				.openConnection();
		InputStream inputStream = null;
		try {
			urlConnection.setRequestProperty("User-Agent", Device.getInstance().getUserAgent());
			// Custom headers are set after User-Agent, so a User-Agent entry in headers replaces
			// the device value.
			if (headers != null)
				for (Map.Entry<String, String> header : headers.entrySet())
					urlConnection.setRequestProperty(header.getKey(), header.getValue());
			final InputStream is = new BufferedInputStream(urlConnection.getInputStream());
			if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new Exception(vastURL + " failed to download. HttpResponse: " + urlConnection.getResponseCode());
			// The body is decompressed only when isGzipped reports it as gzip.
			InputStream bodyStream = (isGzipped(urlConnection)) ? new GZIPInputStream(is) : is;
			// The whole body is buffered in memory, so the returned stream can still be read after
			// disconnect runs below.
			inputStream = new ByteArrayInputStream(Utils.toByteArray(bodyStream));
		} finally {
			urlConnection.disconnect();
		}
		return inputStream;
	}

}
