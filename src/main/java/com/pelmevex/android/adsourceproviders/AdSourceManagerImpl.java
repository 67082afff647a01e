/*
 * Routes ad requests to one of three providers keyed by source type string, built once in a lazily
 * created singleton. Callers register properties through setAdSourceProperties, which also makes
 * the matching provider the default, then request URLs or ad content by source type or by a
 * creative's source type from a manifest. Unknown types or creatives are logged and yield null
 * rather than throwing.
 */
package com.pelmevex.android.adsourceproviders;

import com.pelmevex.android.manifest.AdSource;
import com.pelmevex.android.manifest.Creative;
import com.pelmevex.android.manifest.Manifest;
import com.pelmevex.android.network.AdSourceManager;
import com.pelmevex.android.network.AdSourceProvider;
import com.pelmevex.android.utils.Loggy;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class AdSourceManagerImpl implements AdSourceManager {
	static AdSourceManager singleton = null;
	AdSourceProvider defaultProvider;
	/**
	 * Keys must match the source type strings in the manifest; the map is filled once in the
	 * constructor and only read afterwards.
	 */
	final ConcurrentMap<String, AdSourceProvider> providers = new ConcurrentHashMap<String, AdSourceProvider>();
	
	private AdSourceManagerImpl() {
		providers.put("doubleclick", new DoubleClickAdProvider());
		providers.put("vast", new VastAdProvider());
		providers.put("mapped", new MappedAdProvider());
	}
	
	public AdSourceProvider getDefaultProvider() {
		return defaultProvider;
	}
	
	/**
	 * Resolves the creative from the manifest, then maps its source type to a provider; a missing
	 * creative or an unmatched type is logged and returns null.
	 */
	public AdSourceProvider getAdProviderByCreativeId(Long creativeId, Manifest manifest) {
		AdSourceProvider result = null;
		
		Creative c = manifest.getCreative(creativeId);
		if (c != null) {
			String adSourceType = c.getSourceType();
			result = providers.get(adSourceType);
			if (result == null)
				Loggy.adsource("unable to find ad provider for source_type " + adSourceType + " - ad provider not found");
		} else {
			Loggy.adsource("unable to find creative for id " + creativeId + " - ad source not found");
		}
		
		return result;
	}
	
	public AdSourceProvider getAdProviderBySourceType(String type) {
		AdSourceProvider result = null;
		result = providers.get(type);
		return result;
	}
	
	/**
	 * Synchronized so concurrent first calls create only one instance.
	 */
	public static synchronized AdSourceManager getInstance() {
		if (singleton == null)
			singleton = new AdSourceManagerImpl();
		return singleton;
	}

	public String getAd(String sourceType, String appType, String zone) {
		String result = null;
		AdSourceProvider p = providers.get(sourceType);
		
		if (p == null) {
			Loggy.adsource("unable to find ad provider for source_type " + sourceType);
		} else {
			result = p.getAd(appType, zone);
		}
		
		return result;
	}


	@Override
	public void setAdSourceProperties(AdSource props) {
		AdSourceProvider p = providers.get(props.getSourceType());
		if (p == null) {
			Loggy.adsource("unable to register ad_source properties for source_type " + props.getSourceType());
		} else {
			// The default becomes whichever provider last received properties; an unmatched type
			// leaves the previous default in place.
			this.defaultProvider = p;
			p.setAdSourceProperties(props);
			Loggy.adprovider("set adsource properties - " + props);
		}
	}
	
	public String getUrlForAdSource(String sourceType, String appType, String zone) {
		String result = null;
		AdSourceProvider p = providers.get(sourceType);
		
		if (p == null) {
			Loggy.adsource("unable to find ad provider for source_type " + sourceType);
		} else
			result = p.getUrl(appType, zone);
		
		
		return result;
	}
}
