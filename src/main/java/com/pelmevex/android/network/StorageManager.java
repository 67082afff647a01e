/*
 * Contract for fetching a DownloadSet, stopping, and exposing base storage locations.
 */
package com.pelmevex.android.network;

import com.pelmevex.android.workflow.DownloadSet;

import java.io.File;

public interface StorageManager {
    void fetch(DownloadSet downloadSet);

    String baseDir();

    void stop();

	File getAssetBasePath();
}
