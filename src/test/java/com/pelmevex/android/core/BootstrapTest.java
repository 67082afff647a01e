package com.pelmevex.android.core;

import static com.torbero.puzrelicmatch.AppTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.pelmevex.adserver.StandInAdServer;
import com.pelmevex.android.manifest.AdSourceFactory;
import com.pelmevex.android.manifest.MappedAdSource;
import com.pelmevex.android.properties.App;
import com.pelmevex.android.properties.Device;
import com.pelmevex.android.trackers.Macros;
import com.torbero.puzrelicmatch.TestApp;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The SDK's bootstrap as the app's start runs it: init call, bootstrap metrics, manifest. */
@RunWith(RobolectricTestRunner.class)
public class BootstrapTest {
    static final String ZERO_ID = "00000000-0000-0000-0000-000000000000";

    /** Runs the main looper until the condition holds (background work posts to it). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        fail("timed out");
    }

    /** Sets a meta-data value of the app's manifest before it starts. */
    public static void configure(String name, String value) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString(name, value);
    }

    /** "action=value" of each metric call the server had in this run's session. */
    static List<String> metrics(StandInAdServer server) {
        List<String> actions = new ArrayList<String>();
        for (String call : server.metricCalls())
            if (call.contains("mbrixAppSession=" + App.getInstance().getSessionId())) actions.add(param(call, "mbrixAction") + "=" + param(call, "mbrixValue"));
        return actions;
    }

    static String param(String call, String name) {
        Matcher m = Pattern.compile("[?&]" + name + "=([^&]*)").matcher(call);
        return m.find() ? m.group(1) : null;
    }

    static String macro(String name) {
        return (String) Macros.getInstance().macros.get(name);
    }

    @Test
    public void startLoadsTheManifestRemovesOldAssetsAndReportsStarted() throws Exception {
        StandInAdServer server = TestApp.server();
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
        JSONObject request = requests.get(requests.size() - 1);
        assertEquals("puzrelicmatch", request.getString("application_id"));
        assertEquals(App.getInstance().getSessionId(), request.getString("session"));
        assertEquals("com.torbero.puzrelicmatch", request.getJSONObject("device_info").getString("package_name"));
        assertEquals("35", request.getJSONObject("device_info").getString("system_API"));
        assertEquals("puzrelicmatch", macro("%PROPERTY%"));
        assertEquals("San Francisco", macro("%CITY%"));
        assertEquals(37.7749, App.getInstance().getLatitude(), 0);
        assertEquals("37.7749", macro("%LAT%"));
        await(() -> metrics(server).contains("OnStarted=ext"));
        assertTrue(metrics(server).containsAll(List.of("OnBootstrapRequested=", "OnBootstrapReturned=true", "OnManifestRequested=",
                "OnInit=", "OnManifestLoaded=ext", "OnStarted=ext")));
    }

    @Test
    public void childDirectedAppHasNoLocationNorDeviceId() throws Exception {
        TestApp.server();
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
        System.setProperty("pelmevex.init_url", "http://localhost:" + TestApp.PORT + "/noinit/");
        TestApp.start();
        await(() -> logged("pelmevex: onServiceStarted()"));
        assertTrue(Device.getInstance().isAdvertisingOptOutEnabled());
        assertEquals(ZERO_ID, Device.getInstance().getDeviceId());
        assertFalse(App.getInstance().canTrackLatLon());
        assertEquals("0.0", macro("%LAT%"));
        assertTrue(metrics(server).stream().anyMatch(m -> m.startsWith("OnBootstrapFailed=")));
        assertTrue(metrics(server).contains("OnBootstrapReturned=false"));
    }

    @Test
    public void manifestWithAnEmptyUriMappingIsRead() throws Exception {
        JSONObject source = new JSONObject("{\"source_type\": \"mapped\", \"rank\": 0, \"uri_mapping\": {}}");
        assertTrue(((MappedAdSource) AdSourceFactory.getInstance().create(source)).getUriMapping().isEmpty());
    }
}
