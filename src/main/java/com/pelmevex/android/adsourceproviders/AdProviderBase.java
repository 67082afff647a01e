/*
 * Shared base for ad providers: stores the typed source properties and fetches ad content for a
 * URL from the ad server.
 */
package com.pelmevex.android.adsourceproviders;

import com.pelmevex.android.network.AdServerService;
import com.pelmevex.android.network.AdSourceProvider;

import java.util.Map;

public abstract class AdProviderBase<T> implements AdSourceProvider<T> {
	protected T props = null;
	
	public void setAdSourceProperties(T props) {
		this.props = props;
	}

	public String retrieve(String url, Map<String,String> params) {
		// The params map is unused; any exception is printed and null returned.
		String result = null;
		try {
			result = AdServerService.getAdFromAdServer(url);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}
}
