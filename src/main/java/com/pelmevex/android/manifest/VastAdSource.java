package com.pelmevex.android.manifest;

import com.pelmevex.android.properties.Device;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * VastAdSource class holds the values that are received from the vast AdSource
 * JSON coming from the manifest.
 *
 */
public class VastAdSource extends AdSource {
	/**
     * Serial id for serialization of the object.
     */
	private static final long serialVersionUID = 119446177512073790L;

	public final static String TYPE = "vast";
	
	/**
	 * Ad call uri sent the android device before filling in params.
	 */
	private String adCallUri;

	/**
	 * Additional parameters to send to Ad Source.
	 */
	private Map<String, String> adCallRequestArgs;

	/**
	 * Additional headers to send to the Ad Source.
	 */
	private Map<String, String> adCallHeaders;

	/**
	 * Additional params that need to be sent to the ad source based on the device type.
	 */
	private Map<String, AdCallParams> extraAdCallParams;
	
	/**
	 * Content to be input stream to be parsed.
	 */
	private transient InputStream payload = null;
	
	/**
	 * Passes TYPE so that the base AdSource records this source as "vast".
	 */
	public VastAdSource() {
		super(TYPE);
	}

	/**
	 * Sets the uri where the ad call can be sent to.
	 * @param adCallUri
	 */
	public void setAdCallUri(String adCallUri) {
		this.adCallUri = adCallUri;
	}

	/**
	 * Gets the uri where the ad call can be sent to.
	 * @return
	 */
	public String getAdCallUri() {
		return this.adCallUri;
	}

	/**
	 * Returns the ad call request args(base params) for the Ad.
	 * @return
	 */
	public Map<String, String> getAdCallRequestArgs() {
		return this.adCallRequestArgs;
	}

	/**
	 * Returns the ad call headers for the Ad.
	 * @return
	 */
	public Map<String, String> getAdCallHeaders() {
		return this.adCallHeaders;
	}

	public Map<String, AdCallParams> getExtraAdCallParams() {
		return this.extraAdCallParams;
	}
	
	/**
	 * API through which the related vast Payload can be passed 
	 * to the class.
	 * @param payload Content of the vast object.
	 */
	public void setPayload(InputStream payload) {
		// The payload field is transient, so after deserialization this returns null until it is
		// set again.
		this.payload = payload;
	}
	
	/**
	 * Returns the stored payload.
	 * @return
	 */
	public InputStream getPayload() {
		return this.payload;
	}
	
	/**
    * this is responsible for reading the json object, and storing it in the
    * private fields.
    */
	@Override
	public void read(JSONObject json) throws JSONException {
		// Base fields are read first. The keys below are then parsed the same way as in
		// MediationSource.
		super.read(json);
		if (json.has("ad_call_uri")) {
			adCallUri = json.getString("ad_call_uri");
		}

		if (json.has("ad_call_request_args")) {
			adCallRequestArgs = new HashMap<String, String>();
			JSONObject o = json.getJSONObject("ad_call_request_args");
			JSONArray a = o.names();
			if (a != null) {
				for (int i = 0; i < a.length(); i++) {
					String key = a.getString(i);
					String value = o.getString(key);
					adCallRequestArgs.put(key, value);
				}
			}
		}

		if (json.has("ad_call_headers")) {
			adCallHeaders = new HashMap<String, String>();
			JSONObject o = json.getJSONObject("ad_call_headers");
			JSONArray a = o.names();
			if (a != null) {
				for (int i = 0; i < a.length(); i++) {
					String key = a.getString(i);
					String value = o.getString(key);
					adCallHeaders.put(key, value);
				}
			}
		}

		// Only entries whose "device" equals this device's type are kept, so the map holds at most
		// that one key. Entries without "device" are skipped, and a later match replaces an
		// earlier one. If nothing matches, the map is empty rather than null.
		String deviceTypeName = Device.getInstance().getDeviceType();
		if (json.has("additional_ad_call_params")) {
			extraAdCallParams = new HashMap<String, AdCallParams>();
			JSONArray ja = json.getJSONArray("additional_ad_call_params");
			for (int i = 0; i < ja.length(); i++) {
				JSONObject o = ja.getJSONObject(i);
				if (o.has("device")) {
					AdCallParams param = new AdCallParams();
					String device = o.getString("device");
					if (device.equals(deviceTypeName)) {
						JSONArray names = o.names();
						if (names != null) {
							for (int j = 0; j < names.length(); j++) {
								String key = names.getString(j);
								String value = o.getString(key);
								// "device" is kept as the map key rather than as a param. toJSON
								// adds it back to each entry.
								if (!key.equals("device"))
									param.Add(key, value);
							}
						}
						extraAdCallParams.put(device, param);
					}
				}
			}
		}
	}

	/**
     * this writes the values stored in the private fields into the given
     * json object.
     */
	@Override
	public void toJSON(JSONObject json) throws JSONException {
		super.toJSON(json);
		if (adCallUri != null) {
			json.put("ad_call_uri", adCallUri);
		}

		// Empty maps are not written, so after a write and re-read they come back as null rather
		// than empty.
		if (adCallRequestArgs != null && adCallRequestArgs.size() > 0) {
			JSONObject o = new JSONObject();
			for (Map.Entry<String, String> kv : adCallRequestArgs.entrySet()) {
				o.put(kv.getKey(), kv.getValue());
			}
			json.put("ad_call_request_args", o);
		}

		if (adCallHeaders != null && adCallHeaders.size() > 0) {
			JSONObject o = new JSONObject();
			for (Map.Entry<String, String> kv : adCallHeaders.entrySet()) {
				o.put(kv.getKey(), kv.getValue());
			}
			json.put("ad_call_headers", o);
		}

		if (extraAdCallParams != null && extraAdCallParams.size() > 0) {
			JSONArray ja = new JSONArray();
			for (Map.Entry<String, AdCallParams> kv : extraAdCallParams.entrySet()) {
				// "device" is put after the params are copied. read never stores a param named
				// "device", so nothing is overwritten.
				JSONObject o = new JSONObject(kv.getValue().params);
				o.put("device", kv.getKey());
				ja.put(o);
			}
			json.put("additional_ad_call_params", ja);
		}
	}
}
