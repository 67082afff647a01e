package com.pelmevex.android.core;

import static com.pelmevex.android.core.BootstrapTest.await;
import static com.pelmevex.android.core.BootstrapTest.macro;
import static com.torbero.puzrelicmatch.AppTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.pelmevex.android.api.PelmevexAPI;
import com.pelmevex.android.manifest.AdSourceFactory;
import com.pelmevex.android.manifest.DfpAdSource;
import com.pelmevex.android.storagemanager.StorageManagerImpl;
import com.pelmevex.android.workflow.AdState;
import com.pelmevex.android.workflow.DownloadItem;
import com.pelmevex.android.workflow.DownloadSet;
import com.sysafen.enhance.Enhance;
import com.sun.net.httpserver.HttpServer;
import com.torbero.puzrelicmatch.TestApp;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/** PelmevexAPI.load per zone, once the app's start has loaded the manifest. */
@RunWith(RobolectricTestRunner.class)
public class AdLoadTest {
    /**
     * Starts the app against the test server and waits for its own flex load, so later loads find
     * the manifest in place.
     */
    static Activity started() throws Exception {
        TestApp.server();
        TestApp.start();
        await(() -> logged("pelmevex: interstitial ready")); // the app's own load of the flex zone
        return Enhance.getForegroundActivity();
    }

    /**
     * All zones are asked first and awaited afterwards, so the loads overlap. Each zone waits for
     * its own line, e.g. "pelmevex: onAdReady(reward)".
     */
    static void load(Activity act, String event, String... zones) throws Exception {
        for (String zone : zones) PelmevexAPI.getInstance().load(act, zone);
        for (String zone : zones) await(() -> logged("pelmevex: " + event + "(" + zone + ")"));
    }

    static AdState ad(String zone) {
        return PelmeVex.getInstance().getAdController(zone);
    }

    /**
     * Counts exact Enhance log lines, for events expected more than once.
     */
    static long count(String message) {
        return ShadowLog.getLogsForTag("Enhance").stream().filter(item -> item.msg.equals(message)).count();
    }

    @Test
    public void zonesLoadFromTheirSourcesIntoTheAssetFolder() throws Exception {
        Activity act = started();
        File folder = StorageManagerImpl.getInstance(RuntimeEnvironment.getApplication()).getAssetBasePath();
        // An asset is saved under a flattened dotted name (assets/blank.png becomes
        // .assets.blank.png) with the served file's full size.
        assertEquals(Files.size(Paths.get("stubs/adserver/assets/blank.png")), new File(folder, ".assets.blank.png").length());
        assertTrue(new File(folder, ".templates.interstitial.html").length() > 0);
        assertEquals("mapped", ad("flex").getType());
        assertEquals("101", ad("flex").getCreativeId());

        load(act, "onAdReady", "reward", "bonus");
        // DoubleClick by base_uri and uri_properties with the DFP key-values
        assertEquals("doubleclick", ad("reward").getType());
        assertEquals("8103", ad("reward").getLineItemId());
        // The DFP key-values start with the size and carry the SDK version.
        assertTrue(macro("%DFP_ARGS%").startsWith("sz=320x480;") && macro("%DFP_ARGS%").contains("sdk=1.8.3"));
        // the rank 1 source (ad_server_url, its macros replaced) is asked before the rank 2 one
        assertEquals("8106", ad("bonus").getLineItemId());
        // a source without uri_properties sends its key-values alone
        DfpAdSource plain = (DfpAdSource) AdSourceFactory.getInstance().create(new JSONObject("{\"source_type\": \"doubleclick\", \"base_uri\": \"http://relic.example/dfp/\"}"));
        // Without uri_properties, the URI properties are the key-values plus a trailing semicolon.
        assertEquals(plain.getDFPargs() + ";", plain.getUriProperties());

        // a loaded ad is ready again without a new download
        AdState flex = ad("flex");
        PelmevexAPI.getInstance().load(act, "flex");
        // Two onAdReady lines: one from the start's load and one from this load.
        assertEquals(2, count("pelmevex: onAdReady(flex)"));
        // The same state object, so the loaded ad was reused and not downloaded again.
        assertSame(flex, ad("flex"));
    }

    @Test
    public void zonesWithoutAUsableAdAreUnavailable() throws Exception {
        Activity act = started();
        // a creative not in the manifest, a creative whose asset is missing, a zone without ads
        load(act, "onAdUnavailable", "stale", "broken", "nozone");
        // All three cases end in a failed state.
        assertTrue(ad("stale").isFailed() && ad("broken").isFailed() && ad("nozone").isFailed());

        // a failed zone is asked again on the next load
        AdState stale = ad("stale");
        PelmevexAPI.getInstance().load(act, "stale");
        // A failed state is replaced by a new one on the next load.
        assertNotSame(stale, ad("stale"));
        // The second unavailable report comes from the new state.
        await(() -> count("pelmevex: onAdUnavailable(stale)") == 2);
    }

    /** The storage manager's fetch of count files of the url (manifest size 0) into name0, name1, ... of the asset folder. */
    static boolean fetchFails(String url, String name, int count) throws Exception {
        StorageManagerImpl storage = StorageManagerImpl.getInstance(RuntimeEnvironment.getApplication());
        CountDownLatch told = new CountDownLatch(1);
        // Counted down once, when the whole set is done, whatever its outcome.
        DownloadSet set = new DownloadSet(done -> told.countDown());
        for (int i = 0; i < count; i++) set.add(new DownloadItem(url, new File(storage.getAssetBasePath(), name + i).getPath(), 0));
        storage.fetch(set);
        // Fails after 20 s instead of hanging if the set never completes.
        assertTrue("set done", told.await(20, TimeUnit.SECONDS));
        return set.failed();
    }

    @Test
    public void assetFetchesTakeLargeSetsAndFailedDownloadsLeaveNothingBehind() throws Exception {
        TestApp.server();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String assets = "http://localhost:" + TestApp.PORT + "/assets/";
        // All 300 items of one set must complete without failure.
        assertFalse(fetchFails(assets + "blank.png", "many", 300));
        // refused downloads give their connections back
        for (int i = 0; i < 110; i++) assertTrue(fetchFails(assets + "gone.png", "gone" + i, 1));
        // A fetch after 110 refused ones still succeeds, so those connections were freed.
        assertFalse(fetchFails(assets + "blank.png", "after", 1));

        // a download cut off midway is not kept as the asset
        HttpServer cut = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        cut.createContext("/", ex -> {
            // Announces 1000 bytes but sends 10 and closes, so the client sees a truncated body.
            ex.sendResponseHeaders(200, 1000);
            ex.getResponseBody().write(new byte[10]);
            ex.close();
        });
        cut.start();
        String url = "http://localhost:" + cut.getAddress().getPort() + "/assets/cut.png";
        assertTrue(fetchFails(url, "cut", 1));
        // The second fetch fails as well, so nothing of the first cut download was kept as the
        // asset.
        assertTrue(fetchFails(url, "cut", 1));
        cut.stop(0);
    }
}
