/*
 * Builds DoubleClick ad request URLs from DfpAdSource properties and fetches ads through the base
 * retrieve. Without an ad server URL it formats a URL from the base URI, test state, zone, URI
 * properties and a random ord value. With one, it fills the template's macros from the shared
 * Macros map, features and size, then records the DFP arguments back into that map under
 * %DFP_ARGS%.
 */
package com.pelmevex.android.adsourceproviders;

import com.pelmevex.android.manifest.DfpAdSource;
import com.pelmevex.android.trackers.Macros;
import com.pelmevex.android.utils.Loggy;

import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

public class DoubleClickAdProvider extends AdProviderBase<DfpAdSource> {

	public String getAd(String testState, String zone) {
		String result = null;
		DfpAdSource props = this.props;

		if (props == null) {
			Loggy.adprovider("unable to fetch ad for zone " + zone + " ad source properties unset");
		} else {
			String url = getUrl(testState, zone);
			result = retrieve(url, null);
		}

		return result;
	}
	
	public String getUrl(String testState, String zone) {
		String result = null;
		String baseUrl = null;
		DfpAdSource props = this.props;

		if (props == null) {
			Loggy.adprovider("unable to fetch url for zone " + zone + " ad source properties unset");
		} else if (props.getAdServerUrl() == null) {
			baseUrl = props.getBaseURI();
			// With base B, test state T, zone Z and URI properties "k=v;", this gives
			// BT/Z;k=v;ord=N, where N is the random value.
			result = String.format(Locale.US, 
					"%s%s/%s;%sord=%d",
					baseUrl,
					testState, 
					zone, 
					props.getUriProperties(), 
					this.getRandomizer()
					);
			Loggy.adprovider("DoubleClickAdProvider testdfp = "+result);
		} else {
			baseUrl = props.getAdServerUrl();
			try {
				for (Map.Entry<String, Object> me : Macros.getInstance().macros.entrySet()) {
					// omit ADSTATE from URL
					if(me.getKey().equals("%ADSTATE%"))
						continue;
					
					// URLEncoder encodes spaces as +, so substituted values use %20 instead.
					String val = URLEncoder.encode((String) me.getValue(), "UTF-8").replaceAll("\\+", "%20");
					baseUrl = baseUrl.replaceAll(me.getKey(), val);
				}
				baseUrl = baseUrl.replaceAll("%FEAT%", URLEncoder.encode(props.getFeatures(), "UTF-8").replaceAll("\\+", "%20"));
			
				//Replace Dfp Adserver Template Size with Dfp Adserver Size
				baseUrl = baseUrl.replaceAll("%SZ%", props.getUriPropertiesFromManifest());
								
				//Replace t parameter value
				String [] splitUrl = baseUrl.split("&t=");
				String val = URLEncoder.encode(splitUrl[1], "UTF-8").replaceAll("\\+", "%20");
				baseUrl = splitUrl[0] + "&t=" + val;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			result = baseUrl;
			
			String dfpAdSourceParameters = props.getUriPropertiesFromManifest() + ";" + props.getDFPargs()+";";
			// store the DFP key-values for later macro substitution
			Macros.getInstance().macros.put("%DFP_ARGS%", dfpAdSourceParameters);
		}

		return result;
	}
	
	
	/**
	 * Returns a value from 0 up to Long.MAX_VALUE.
	 */
	private long getRandomizer() {
		return (long) (Long.MAX_VALUE * Math.random());
	}

	@Override
	public String getLogicalUrl(String uri, String zone) {
		return this.getUrl(uri, zone);
	}
}
