package com.pelmevex.android.network;

import com.pelmevex.android.manifest.AdSource;
import com.pelmevex.android.manifest.Manifest;

public interface AdSourceManager {

    /**
     * Returns the default Ad source provider.
     * @return
     */
    public AdSourceProvider getDefaultProvider();

    /**
     * Returns the Ad source Provider related to the type passed.
     * @param asType
     * @return
     */
    public AdSourceProvider getAdProviderBySourceType(String asType);

    /**
     * Returns the Ad Source provider related to the creative passed.
     * @param creativeId
     * @param manifest
     * @return
     */
    public  AdSourceProvider getAdProviderByCreativeId(Long creativeId , Manifest manifest);

    /**
     * Returns the ad related to the given ad source type.
     * @param asType
     * @param url
     * @param postParams
     * @return
     */
    public String getAd(String asType,String url,String postParams);

    public String getUrlForAdSource(String asType, String url, String postParams);

    /**
     * Takes the base AdSource type, so a MediationSource and a VastAdSource can both be passed to
     * this one method.
     */
    public void setAdSourceProperties(AdSource source);
}
