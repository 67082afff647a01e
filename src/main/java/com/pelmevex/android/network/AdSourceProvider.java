/*
 * Provider contract, parameterized by the source type T used to configure it.
 */
package com.pelmevex.android.network;

public interface AdSourceProvider<T> {
    public String getAd(String url, String event);

    public String getUrl(String url,String event);

    public String getLogicalUrl(String url, String event);

    public void setAdSourceProperties(T source);
}
