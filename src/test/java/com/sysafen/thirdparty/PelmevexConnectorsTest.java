/*
 * Tests of Enhance's Pelmevex connector. An interstitial load that the start requests before the
 * SDK service is up is held and fetched once the service starts. A change of zones through
 * onSdkConfigurationChanged reports the old zones unavailable and loads the new ones, with the
 * connector events checked in order.
 */
package com.sysafen.thirdparty;

import static com.pelmevex.android.core.BootstrapTest.await;
import static com.sysafen.thirdparty.ConnectorsTest.events;
import static com.torbero.puzrelicmatch.AppTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysafen.thirdparty.common.CommonPelmevex;
import com.torbero.puzrelicmatch.TestApp;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PelmevexConnectorsTest {
    @Test
    public void interstitialLoadWaitsForTheServiceAndBecomesReady() throws Exception {
        TestApp.server();
        TestApp.start();
        // Checked straight after the start, before any wait, to show that the load was held.
        assertTrue(logged("pelmevex: service not started yet, wait on service to load interstitial video"));
        await(() -> events("pelmevex").equals(List.of("ready")));
        assertTrue(logged("pelmevex: fetch pending interstitial video now"));
        assertTrue(logged("pelmevex: [Interstitial] load interstitial video (placement: flex)"));
    }

    @Test
    public void zoneSwitchReportsTheOldZoneAndLoadsTheNew() throws Exception {
        TestApp.server();
        TestApp.start();
        await(() -> events("pelmevex").equals(List.of("ready")));

        HashMap<String, String> zones = new HashMap<String, String>();
        zones.put("rally_zone", "nozone");
        zones.put("helper_zone", "bonus");
        zones.put("success_zone", "stale");
        // Only the helper zone, bonus, gets an ad. The zones stale and nozone end unavailable, and
        // so do the earlier flex, views and reward.
        CommonPelmevex.getInstance().onSdkConfigurationChanged(zones);
        // Waits for both new zones' results and the second connector event before checking the
        // order.
        await(() -> logged("pelmevex: onAdReady(bonus)") && logged("pelmevex: onAdUnavailable(stale)") && events("pelmevex").size() == 2);
        assertEquals(List.of("ready", "unavailable"), events("pelmevex"));
        assertTrue(logged("pelmevex: onAdUnavailable(flex)") && logged("pelmevex: onAdUnavailable(views)") && logged("pelmevex: onAdUnavailable(reward)"));
        assertTrue(logged("pelmevex: onAdUnavailable(nozone)"));
    }
}
