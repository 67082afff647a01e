/*
 * Fetches VAST ads only when getUrl yields a URL, and otherwise returns null; both methods log and
 * return null when no VastAdSource properties have been set. getLogicalUrl delegates to getUrl
 * with the same arguments.
 */
package com.pelmevex.android.adsourceproviders;

import com.pelmevex.android.manifest.Template;
import com.pelmevex.android.manifest.VastAdSource;
import com.pelmevex.android.utils.Loggy;

public class VastAdProvider extends AdProviderBase<VastAdSource> {

	@Override
	public String getAd(String testState, String zone) {
		String result = null;
 		VastAdSource props = this.props;
		
		if (props == null) {
			Loggy.adprovider("unable to fetch ad for zone " + zone + " ad source properties unset");
		} else {
			String url = getUrl(testState, zone);
			// A null URL skips the network call entirely.
			if (url != null)
				result = retrieve(url, null);
		}

		return result;
	}

	@Override
	public String getUrl(String testState, String zone) {
		String result = null;
 		VastAdSource props = this.props;
		
		if (props == null) {
			Loggy.adprovider("unable to fetch url for zone " + zone + " ad source properties unset.  returning milone url");
		} else {
			Template t = null;
			
			if (t != null) {
				result = t.getTemplateUri();
			}
		}

		return result;
	}

	@Override
	public String getLogicalUrl(String uri, String zone) {
		return this.getUrl(uri, zone);
	}
}
