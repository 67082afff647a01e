package com.pelmevex.android.workflow;

/**
 * A file to fetch: from url into file; size is the manifest's size (0 when unknown).
 */
public class DownloadItem {

    public final String url;
    public final String file;
    public final long size;

    public DownloadItem(String url, String file, long size) {
        this.url = url;
        this.file = file;
        this.size = size;
    }
}
