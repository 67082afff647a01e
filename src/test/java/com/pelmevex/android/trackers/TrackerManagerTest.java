/*
 * Robolectric tests of the SDK's metric calls as the test server records them, each looked up by
 * action with AdScreen.metric. One test checks the exact query string of the lifecycle metrics,
 * with app key, device id, SDK version, timestamp and session filled in. The other cuts the
 * network while an interstitial is up, checks that the ad's metrics are held back, and then checks
 * that they reach the server only after the ad is paused and the game resumed, emptying the
 * offline store.
 */
package com.pelmevex.android.trackers;

import static com.pelmevex.android.core.AdScreen.await;
import static com.pelmevex.android.core.AdScreen.go;
import static com.pelmevex.android.core.AdScreen.metric;
import static com.torbero.puzrelicmatch.TestApp.start;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelmevex.android.core.AdScreen;
import com.pelmevex.android.core.AdViewActivity;
import com.pelmevex.android.properties.App;
import com.torbero.puzrelicmatch.AppTest;
import com.torbero.puzrelicmatch.MainActivity;
import com.torbero.puzrelicmatch.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TrackerManagerTest {
    /**
     * Each test runs against TestApp.server, set up before the test starts the app.
     */
    @Before
    public void server() throws Exception {
        TestApp.server();
    }

    @Test
    public void sdkEventsReachTheManifestsTrackerWithTheMacrosFilled() throws Exception {
        ActivityController<MainActivity> app = start();
        await(() -> AppTest.logged("pelmevex: interstitial ready"));
        // A pause and resume of the game produce OnPause and OnResume. The test waits for OnResume
        // before it checks all five actions.
        app.pause();
        app.resume();
        await(() -> metric("OnResume") != null);
        String filled = "&mbrixAppKey=puzrelicmatch&mbrixDeviceID=00000000-0000-0000-0000-000000000000&mbrixSDKVersion=1.8.3"
                + "&mbrixSDKBuild=001&mbrixOS=Android&mbrixAction=";
        for (String action : new String[] { "OnInit", "OnManifestLoaded", "OnStarted", "OnPause", "OnResume" }) {
            String call = metric(action);
            // The parameters must come in exactly this order. The adsvr ids are empty for these
            // app-level calls.
            assertTrue(call, call.startsWith("/v2/metrics/?adsvrLineItemID=&adsvrOrderID=&adsvrCreativeID=&adsvrZoneAdUnit="
                    + filled + action + "&mbrixClientTimeStamp="));
            // The timestamp is ten digits of whole seconds, and mbrixValue is either empty or ext,
            // as with OnStarted=ext.
            assertTrue(call, call.matches(".*&mbrixClientTimeStamp=\\d{10}&mbrixAppSession=" + App.getInstance().getSessionId() + "&mbrixValue=(ext)?"));
        }
    }

    @Test
    public void offlineMetricsAreKeptAndSentWhenTheGameResumesOnline() throws Exception {
        ActivityController<MainActivity> app = start();
        ActivityController<AdViewActivity> ad = AdScreen.showInterstitial(app);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // Clearing the active network makes both the view metric and the close happen offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        go(ad.get(), "mbrix://metrics?adsvrCreativeID=101&adsvrZoneAdUnit=flex&mbrixAction=OnOfflineView");
        go(ad.get(), "mbrix://close");
        OfflineMetrics stored = OfflineMetrics.getInstance(RuntimeEnvironment.getApplication());
        // The network is back before the check, yet nothing has been sent: stored metrics wait for
        // the game's resume.
        shadowOf(cm).setActiveNetworkInfo(network);
        assertTrue(stored.canRunMetrics(false));
        assertNull(metric("OnOfflineView"));
        assertNull(metric("OnAdClosed"));

        // Pausing the ad and resuming the game sends the stored metrics. canRunMetrics then turns
        // false once the store is empty.
        ad.pause();
        app.resume();
        await(() -> metric("OnOfflineView") != null && metric("OnAdClosed") != null);
        assertNotNull(metric("OnOfflineView"));
        // The close metric carries the creative and zone of the offline view.
        assertTrue(metric("OnAdClosed").contains("&adsvrCreativeID=101&adsvrZoneAdUnit=flex&"));
        await(() -> !stored.canRunMetrics(false));
        assertFalse(stored.canRunMetrics(false));
    }
}
