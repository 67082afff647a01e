/*
 * Resolves ad URLs by looking up the zone in the source's URI mapping and fetches the ad from that
 * URL; the test state argument is not used.
 */
package com.pelmevex.android.adsourceproviders;

import com.pelmevex.android.manifest.MappedAdSource;
import com.pelmevex.android.utils.Loggy;

public class MappedAdProvider extends AdProviderBase<MappedAdSource> {
	
	@Override
	public String getAd(String testState, String zone) {
		String result = null;
		MappedAdSource props = this.props;
		
		if (props == null) {
			Loggy.adprovider("unable to fetch ad for zone " + zone + " ad source properties unset");
		} else {
			String url = getUrl(testState, zone);
			result = retrieve(url, null);
		}

		return result;
	}

	@Override
	public String getUrl(String testState, String zone) {
		String result = null;
		MappedAdSource props = this.props;
		
		if (props == null) {
			Loggy.adprovider("unable to fetch url for zone " + zone + " ad source properties unset");
		} else
			result = props.getUriMapping().get(zone);

		return result;
	}

	@Override
	public String getLogicalUrl(String uri, String zone) {
		return this.getUrl(uri, zone);
	}
}
