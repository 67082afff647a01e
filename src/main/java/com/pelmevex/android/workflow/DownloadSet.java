package com.pelmevex.android.workflow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The files of one ad, fetched by the storage manager. Its owner is told once: when
 * every file is done, or at the first that failed.
 */
public class DownloadSet implements Iterable<DownloadItem> {

    public interface Owner {
        void downloadSetDone(DownloadSet downloadSet);
    }

    private final List<DownloadItem> items = new ArrayList<DownloadItem>();
    private final Owner owner;
    private int done;
    private boolean failed;
    private boolean told;

    public DownloadSet(Owner owner) {
        this.owner = owner;
    }

    public synchronized void add(DownloadItem item) {
        items.add(item);
    }

    @Override
    public synchronized Iterator<DownloadItem> iterator() {
        return new ArrayList<DownloadItem>(items).iterator();
    }

    /**
     * One file is done; status 0 is success, anything else failure.
     */
    public void fetchDone(String url, String file, int status) {
        boolean tell;
        synchronized (this) {
            done++;
            if (status != 0) {
                failed = true;
            }
            tell = !told && (failed || done >= items.size());
            if (tell) {
                told = true;
            }
        }
        if (tell) {
            owner.downloadSetDone(this);
        }
    }

    public synchronized boolean failed() {
        return failed;
    }
}
