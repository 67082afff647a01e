/*
 * downloadAd registers an AdState with PelmeVex on the caller's thread, then runs processAd on a
 * new thread, which looks the state up again by zone. A source is skipped and the next one tried
 * when it gives no answer, names an unknown creative, leads to a creative without a template, or
 * throws while the download is being started. When every source has been tried without success,
 * failed reports the failure. Once a download starts, a DownloadSet owner callback reports ready
 * or failed when the files have been fetched.
 */
package com.pelmevex.android.core;

import com.pelmevex.android.adsourceproviders.AdSourceManagerImpl;
import com.pelmevex.android.manifest.AdSource;
import com.pelmevex.android.manifest.Asset;
import com.pelmevex.android.manifest.Creative;
import com.pelmevex.android.manifest.Manifest;
import com.pelmevex.android.manifest.Template;
import com.pelmevex.android.network.AdSourceManager;
import com.pelmevex.android.properties.App;
import com.pelmevex.android.storagemanager.StorageManagerImpl;
import com.pelmevex.android.trackers.TrackerManager;
import com.pelmevex.android.utils.Loggy;
import com.pelmevex.android.workflow.AdLoadRequestEvent;
import com.pelmevex.android.workflow.AdState;
import com.pelmevex.android.workflow.DownloadItem;
import com.pelmevex.android.workflow.DownloadSet;
import com.pelmevex.android.workflow.Notifier;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Loads the ad of a zone: asks the zone's ad sources (the manifest's ad source, then the
 * zone's additional sources in rank order) until one names a creative of the manifest,
 * fetches that creative's template and assets into the asset folder, then tells
 * PelmeVex that the ad is ready or unavailable.
 */
public class Adloader {

    /**
     * The manifest this loader was made with; it supplies the ad sources, creatives, templates,
     * assets and the developer code.
     */
    private final Manifest manifest;

    public Adloader(Manifest manifest) {
        this.manifest = manifest;
    }

    /**
     * Registers a new ad state for the zone with PelmeVex and loads it in the background.
     */
    public void downloadAd(String zone) {
        final AdLoadRequestEvent request = new AdLoadRequestEvent(zone);
        final AdState adState = new AdState(request, manifest);
        // Registered before the thread starts, so the getByZone lookup in processAd finds it.
        PelmeVex.getInstance().setAdState(adState);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String baseDir = StorageManagerImpl.getInstance(App.getInstance().getContext()).baseDir();
                adState.localUrl = "file://" + baseDir + "/";
                processAd(request, adState.localUrl);
            }
        }).start();
    }

    public void processAd(AdLoadRequestEvent request, String localUrl) {
        String zone = request.getZone();
        // Uses the state registered for the zone rather than one passed in, so a call without a
        // prior downloadAd logs and returns without reporting a failure.
        AdState adState = PelmeVex.getInstance().getByZone(zone);
        if (adState == null) {
            Loggy.workflow("no ad state for zone " + zone);
            return;
        }
        adState.localUrl = localUrl;
        TrackerManager.getInstance().postEvent("OnAdRequested", "", adState);

        List<AdSource> sources = new ArrayList<AdSource>();
        // The manifest's own source is always asked first; the zone's additional sources follow in
        // the order getAdditionalAdSources returns them.
        sources.add(manifest.getAdSource());
        sources.addAll(manifest.getAdditionalAdSources(zone));
        for (AdSource source : sources) {
            String response = askAdSource(source, zone);
            // Null, empty and whitespace-only answers all count as no answer and move on to the
            // next source.
            if (response == null || response.trim().length() == 0) {
                Loggy.workflow("no answer from " + source.getSourceType() + " for zone " + zone);
                continue;
            }
            // Stores the response on the state; the creative id is read back from the state after
            // this, so each later source's response replaces the earlier one's.
            adState.setAdResponse(source, response);
            Creative creative = findCreative(adState.getCreativeId());
            if (creative == null) {
                Loggy.workflow("ad response names no creative of the manifest: " + adState.getCreativeId());
                continue;
            }
            Template template = creative.getTemplateId() == null ? null : manifest.getTemplate(creative.getTemplateId());
            if (template == null) {
                Loggy.workflow("no template for creative " + creative.getId());
                continue;
            }
            try {
                download(adState, creative, template);
                // Returns as soon as the download has started; readiness is reported later by the
                // DownloadSet owner, not here.
                return;
            } catch (Exception e) {
                Loggy.workflow("unable to fetch creative " + creative.getId() + ": " + e);
            }
        }
        // Reached only when no source led to a started download, including when every source gave
        // no answer.
        failed(adState);
    }

    /**
     * Asks one ad source through the ad source manager; an additional source's properties
     * are set for the call and the manifest's ad source put back after it.
     */
    private String askAdSource(AdSource source, String zone) {
        AdSourceManager manager = AdSourceManagerImpl.getInstance();
        // Compared by reference, so only the manifest's own AdSource object counts as not
        // additional.
        boolean additional = source != manifest.getAdSource();
        // Locks the shared manager, so another thread cannot swap in different properties between
        // setting them and the getAd call.
        synchronized (manager) {
            if (additional) {
                manager.setAdSourceProperties(source);
            }
            try {
                return manager.getAd(source.getSourceType(), manifest.getDeveloper().getCode(), zone);
            } finally {
                if (additional) {
                    manager.setAdSourceProperties(manifest.getAdSource());
                }
            }
        }
    }

    private Creative findCreative(String creativeId) {
        try {
            // A null id, or one that is not a whole number such as "abc" or "12.5", gives null, so
            // the caller skips to the next source.
            return creativeId == null ? null : manifest.getCreative(Long.valueOf(creativeId));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void download(final AdState adState, Creative creative, Template template) throws Exception {
        StorageManagerImpl storage = StorageManagerImpl.getInstance(App.getInstance().getContext());
        File basePath = storage.getAssetBasePath();

        // Runs when the whole set finishes; a failed set goes through the same failed path that
        // processAd uses.
        DownloadSet downloadSet = new DownloadSet(new DownloadSet.Owner() {
            @Override
            public void downloadSetDone(DownloadSet downloadSet) {
                if (downloadSet.failed()) {
                    failed(adState);
                } else {
                    adState.notifyReady();
                    TrackerManager.getInstance().postEvent("OnAdReady", "", adState);
                    Notifier.getInstance().notifyLoaded(adState);
                }
            }
        });

        // A LinkedHashSet drops a URL that both the template and the creative name while keeping
        // order: the template file first, then the template's assets, then the creative's.
        Set<String> urls = new LinkedHashSet<String>();
        urls.add(template.getTemplateUri());
        urls.addAll(template.getAssets());
        urls.addAll(creative.getAssets());
        for (String url : urls) {
            String id = Manifest.createIdFromURL(url);
            String file = new File(basePath, id).getPath();
            Asset asset = manifest.getAsset(id);
            // An asset missing from the manifest is queued with size 0, which means unknown.
            downloadSet.add(new DownloadItem(url, file, asset == null ? 0 : asset.getSize()));
            adState.addLocalFile(url, file);
        }
        // The template's local path uses the same id as its queued download, so it points at the
        // file written for the first URL.
        adState.setTemplateFile(new File(basePath, Manifest.createIdFromURL(template.getTemplateUri())).getPath());
        storage.fetch(downloadSet);
    }

    /**
     * Marks the state failed first, then posts the tracker event and notifies listeners, in that
     * order.
     */
    private void failed(AdState adState) {
        adState.notifyFailed();
        TrackerManager.getInstance().postEvent("OnAdFailed", "", adState);
        Notifier.getInstance().notifyFailed(adState);
    }
}
