/*
 * Robolectric tests run the app's start through TestApp and check what the SDK does at bootstrap:
 * the fields of the manifest request, macros filled from the response, the metrics the server
 * recorded for the session, and the device and location values when the app is child-directed or
 * the init call fails. The static helpers are shared with other test classes: await polls the main
 * looper, configure edits manifest meta-data, and metrics reduces the server's recorded calls to
 * this session's actions. Other tests drive ManifestLoader against a local HttpServer and
 * round-trip Manifest and ad sources through JSON and Java serialization. Tests whose start begins
 * the flex load end in awaitTheStartsLoad.
 */
package com.pelmevex.android.core;

import static com.torbero.puzrelicmatch.AppTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.pelmevex.adserver.StandInAdServer;
import com.pelmevex.android.manifest.AdSourceFactory;
import com.pelmevex.android.manifest.Manifest;
import com.pelmevex.android.manifest.MappedAdSource;
import com.pelmevex.android.manifest.VastAdSource;
import com.pelmevex.android.properties.App;
import com.pelmevex.android.properties.Device;
import com.pelmevex.android.trackers.Macros;
import com.sun.net.httpserver.HttpServer;
import com.torbero.puzrelicmatch.TestApp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The SDK's bootstrap as the app's start runs it: init call, bootstrap metrics, manifest. */
@RunWith(RobolectricTestRunner.class)
public class BootstrapTest {
    /**
     * Device id these tests expect in the child-directed start and after a failed init call.
     */
    static final String ZERO_ID = "00000000-0000-0000-0000-000000000000";
    /**
     * Minimal manifest JSON. It is the first reply of the local manifest server and the input of
     * the export round trip, which checks its template 1, its offlineMetrics flag and the reward
     * zone's variables.
     */
    static final String MANIFEST = "{\"version\": \"1.8\", \"ttl\": 3600, \"date\": \"2026-12-12 00:00\", \"offlineMetrics\": true, \"mbcd\": true,"
            + " \"ad_source\": {\"source_type\": \"mapped\", \"uri_mapping\": {}}, \"developer\": {\"code\": \"relic\"}, \"creatives\": [], \"assets\": [],"
            + " \"templates\": [{\"id\": 1, \"template_uri\": \"http://relic.example/t.html\", \"assets\": []}],"
            + " \"Ad_Variables\": [{\"Zone\": \"reward\", \"Product_Variables\": [{\"Name\": \"reward_item\", \"Value\": \"gems\"}]}]}";

    /** Runs the main looper until the condition holds (background work posts to it). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds with 50 ms sleeps, about 15 seconds plus looper work, before the test
        // fails. The looper is idled before each check so that tasks already posted run first.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        fail("timed out");
    }

    /** Waits until the flex load that the app's start began has ended, so that it can't run into the next test's start. */
    public static void awaitTheStartsLoad() throws InterruptedException {
        // Either line ends the load, so the wait covers both a start whose ad loads and one whose
        // ad does not.
        await(() -> logged("pelmevex: interstitial ready") || logged("pelmevex: interstitial unavailable"));
    }

    /** Sets a meta-data value of the app's manifest before it starts. */
    public static void configure(String name, String value) {
        Context app = RuntimeEnvironment.getApplication();
        // This changes the shadow package's meta-data bundle in place, so it has to run before
        // TestApp.start reads the settings.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString(name, value);
    }

    /** "action=value" of each metric call the server had in this run's session. */
    static List<String> metrics(StandInAdServer server) {
        List<String> actions = new ArrayList<String>();
        // Only calls that carry this run's session id count. A call with mbrixAction=OnStarted and
        // mbrixValue=ext becomes "OnStarted=ext", and an empty value gives "OnInit=".
        for (String call : server.metricCalls())
            if (call.contains("mbrixAppSession=" + App.getInstance().getSessionId())) actions.add(param(call, "mbrixAction") + "=" + param(call, "mbrixValue"));
        return actions;
    }

    static String param(String call, String name) {
        // The name has to follow ? or &, so a parameter whose name merely ends with it is not
        // taken, and the value runs to the next &. With "?a=1&mbrixValue=ext", mbrixValue gives
        // "ext". A missing parameter gives null.
        Matcher m = Pattern.compile("[?&]" + name + "=([^&]*)").matcher(call);
        return m.find() ? m.group(1) : null;
    }

    static String macro(String name) {
        // Reads the current value straight from the Macros singleton's map, so a macro that was
        // never set gives null.
        return (String) Macros.getInstance().macros.get(name);
    }

    @Test
    public void startLoadsTheManifestRemovesOldAssetsAndReportsStarted() throws Exception {
        StandInAdServer server = TestApp.server();
        // External storage has to be mounted for getExternalCacheDir to give a folder. Both files
        // exist before the start, so its cleanup finds them and is expected to delete only
        // .assets.old.png.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), ".hide");
        folder.mkdirs();
        File old = new File(folder, ".assets.old.png"), named = new File(folder, ".assets.blank.png");
        Files.write(old.toPath(), new byte[1]);
        Files.write(named.toPath(), new byte[1]);

        TestApp.start();
        await(() -> logged("pelmevex: onServiceStarted()"));
        assertFalse(old.exists());
        assertTrue(named.exists());
        List<JSONObject> requests = server.manifestRequests();
        // The latest request is the one this start sent.
        JSONObject request = requests.get(requests.size() - 1);
        assertEquals("puzrelicmatch", request.getString("application_id"));
        assertEquals(App.getInstance().getSessionId(), request.getString("session"));
        assertEquals("com.torbero.puzrelicmatch", request.getJSONObject("device_info").getString("package_name"));
        assertEquals("35", request.getJSONObject("device_info").getString("system_API"));
        assertEquals("puzrelicmatch", macro("%PROPERTY%"));
        assertEquals("San Francisco", macro("%CITY%"));
        assertEquals(37.7749, App.getInstance().getLatitude(), 0);
        assertEquals("37.7749", macro("%LAT%"));
        // Metrics go out in the background, so the test first waits for OnStarted. The other
        // actions are then checked as a set, in no order.
        await(() -> metrics(server).contains("OnStarted=ext"));
        assertTrue(metrics(server).containsAll(List.of("OnBootstrapRequested=", "OnBootstrapReturned=true", "OnManifestRequested=",
                "OnInit=", "OnManifestLoaded=ext", "OnStarted=ext")));
        awaitTheStartsLoad();
    }

    @Test
    public void childDirectedAppHasNoLocationNorDeviceId() throws Exception {
        TestApp.server();
        // With this app id set before the start, the app is child-directed, as isMBCD shows, and
        // its location and device id read as zero.
        configure("fgl.pelmevex.app_id", "puzrelickids");
        TestApp.start();
        await(() -> logged("pelmevex: onServiceStarted()"));
        assertTrue(App.getInstance().isMBCD());
        assertEquals("true", macro("%MBCOPPA%"));
        assertEquals(0.0, App.getInstance().getLatitude(), 0);
        assertEquals("0.0", macro("%LAT%"));
        assertEquals("0.0", macro("%LONG%"));
        assertEquals(ZERO_ID, Device.getInstance().getDeviceId());
    }

    @Test
    public void failedInitCallMeansNoTrackingAndTheStartGoesOn() throws Exception {
        StandInAdServer server = TestApp.server();
        // Points the init call at a path of the test server other than the usual one, so the
        // bootstrap fails. The start must still reach onServiceStarted.
        System.setProperty("pelmevex.init_url", "http://localhost:" + TestApp.PORT + "/noinit/");
        TestApp.start();
        await(() -> logged("pelmevex: onServiceStarted()"));
        assertTrue(Device.getInstance().isAdvertisingOptOutEnabled());
        assertEquals(ZERO_ID, Device.getInstance().getDeviceId());
        assertFalse(App.getInstance().canTrackLatLon());
        assertEquals("0.0", macro("%LAT%"));
        assertTrue(metrics(server).stream().anyMatch(m -> m.startsWith("OnBootstrapFailed=")));
        assertTrue(metrics(server).contains("OnBootstrapReturned=false"));
        awaitTheStartsLoad();
    }

    @Test
    public void startWithoutAnAppIdAsksTheServerNothing() throws Exception {
        StandInAdServer server = TestApp.server();
        configure("fgl.pelmevex.app_id", "");
        TestApp.start();
        // An empty app id leaves the manifest download failing. After two counted failures, no
        // metric for the session may have reached the server.
        await(() -> UnreachableServerTest.failures() >= 2);
        assertTrue(metrics(server).isEmpty());
    }

    @Test
    public void reloadThatFailsKeepsTheLoadedManifest() throws Exception {
        TestApp.server();
        AtomicInteger asked = new AtomicInteger();
        HttpServer manifests = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        manifests.createContext("/", ex -> {
            // The first request gets MANIFEST. Every later one gets a non-JSON body with status
            // 200, so only reading the body can fail the reload.
            byte[] body = (asked.getAndIncrement() == 0 ? MANIFEST : "down for maintenance").getBytes();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        manifests.start();
        // Port 0 lets the system choose a free port, which getAddress reads back.
        ManifestLoader loader = new ManifestLoader(RuntimeEnvironment.getApplication(), "http://localhost:" + manifests.getAddress().getPort(), "relic", null);
        loader.loadManifest();
        await(() -> loader.getManifest() != null);
        Manifest loaded = loader.getManifest();
        loader.loadManifest(); // the reload once the TTL has passed, which fails and is retried at once
        // Three requests: the first load, the failing reload and its immediate retry.
        await(() -> asked.get() >= 3);
        // assertSame requires the very Manifest instance loaded first, which the failed reload
        // must leave in place.
        assertSame(loaded, loader.getManifest());
        manifests.stop(0);
    }

    @Test
    public void manifestAndItsAdSourcesKeepTheirPartsThroughExport() throws Exception {
        Manifest manifest = new Manifest();
        manifest.read(new JSONObject(MANIFEST));
        Manifest back = new Manifest();
        // Reads back what toJSON wrote, so any field that the export drops fails the checks below.
        back.read(manifest.toJSON());
        assertEquals("http://relic.example/t.html", back.getTemplate(1L).getTemplateUri());
        assertTrue(back.hasOfflineMetrics() && App.getInstance().isMBCD() && back.getAd_variables().containsKey("reward"));

        // Device properties are set first so that getDeviceType has a value to put in the ad call
        // params.
        Device.getInstance().setDeviceProperties(RuntimeEnvironment.getApplication());
        JSONObject source = new JSONObject().put("source_type", "vast").put("additional_ad_call_params",
                new JSONArray().put(new JSONObject().put("device", Device.getInstance().getDeviceType()).put("w", "320")));
        VastAdSource vast = (VastAdSource) AdSourceFactory.getInstance().create(source);
        // Round trip: the second source is built from the first source's JSON.
        VastAdSource vastBack = (VastAdSource) AdSourceFactory.getInstance().create(vast.toJSON());
        assertEquals("320", vastBack.toJSON().getJSONArray("additional_ad_call_params").getJSONObject(0).getString("w"));
        // a source holding its VAST payload still serializes
        vast.setPayload(new ByteArrayInputStream(new byte[1]));
        // ByteArrayInputStream is not Serializable. writeObject therefore succeeds only if the
        // payload is kept out of the serialized form, and otherwise throws
        // NotSerializableException.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(vast);
    }

    @Test
    public void manifestWithAnEmptyUriMappingIsRead() throws Exception {
        // A rank of 0 with an empty uri_mapping object has to give an empty mapping, not a
        // failure.
        JSONObject source = new JSONObject("{\"source_type\": \"mapped\", \"rank\": 0, \"uri_mapping\": {}}");
        assertTrue(((MappedAdSource) AdSourceFactory.getInstance().create(source)).getUriMapping().isEmpty());
    }
}
