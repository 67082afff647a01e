/*
 * Robolectric tests drive CustomOguryInterstitial through internalLoad and internalShow, with a
 * RecordingHost in MoPub's place, and check the order of listener calls and the Enhance log lines.
 * The first test loads with an api key and an ad unit, idles the main looper so the posted
 * callbacks run, then shows and loads once more. The second feeds a show without a load and three
 * broken loads into one host and checks that each yields exactly one failure entry.
 */
package com.mopub.mobileads.enhance;

import static com.mopub.mobileads.enhance.RecordingHost.enhanceHeard;
import static com.mopub.mobileads.enhance.RecordingHost.extras;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.mopub.mobileads.AdData;
import com.torbero.puzrelicmatch.MainActivity;

import io.presage.Presage;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CustomOguryInterstitialTest {
    /**
     * A real activity built and set up for each test instance; the second test shows that loading
     * from the Application context instead is refused.
     */
    private final Activity app = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final RecordingHost host = new RecordingHost();

    @Test
    public void loadsTheAdUnitsInterstitialAndShowsIt() throws Exception {
        // Keys and values alternate, so the adapter gets api_key key-1 and ad_unit_id unit-7.
        AdData data = extras("api_key", "key-1", "ad_unit_id", "unit-7");
        CustomOguryInterstitial ad = new CustomOguryInterstitial();
        ad.internalLoad(app, host, data);
        // Idling the main looper runs what the load posted, so the host has heard the load before
        // the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Presage.getInstance().isStarted());
        // Exactly one entry so far: the load succeeded and nothing else was reported.
        assertEquals(Arrays.asList("loaded"), host.calls);
        assertTrue(enhanceHeard("ogury InterstitialAd unit-7: ad_loading"));
        assertTrue(enhanceHeard("ogury InterstitialAd unit-7: ad_ready"));

        ad.internalShow(host);
        // Shown, impression and dismissed follow the earlier loaded entry in that order, all
        // within internalShow, since no looper idling comes between.
        assertEquals(Arrays.asList("loaded", "shown", "impression", "dismissed"), host.calls);
        assertTrue(enhanceHeard("ogury InterstitialAd unit-7: ad_showing"));
        assertTrue(enhanceHeard("ogury InterstitialAd unit-7: ad_complete"));

        // Presage starts once: a second adapter finds it started
        new CustomOguryInterstitial().internalLoad(app, new RecordingHost(), data);
        // The second adapter finds Presage already started and logs under the "Ads" tag; only that
        // some entry exists there is checked.
        assertFalse(ShadowLog.getLogsForTag("Ads").isEmpty());
    }

    @Test
    public void failsWithoutAnAdAnActivityOrAnApiKey() throws Exception {
        // A show with nothing loaded reports through onAdFailed, not onAdLoadFailed, giving
        // "failed NETWORK_NO_FILL".
        new CustomOguryInterstitial().internalShow(host);
        // Same extras as the good load, but an Application instead of an Activity gives a
        // configuration error.
        new CustomOguryInterstitial().internalLoad(RuntimeEnvironment.getApplication(), host, extras("api_key", "key-1", "ad_unit_id", "unit-7"));
        // No api_key, so this load also ends in ADAPTER_CONFIGURATION_ERROR.
        new CustomOguryInterstitial().internalLoad(app, host, extras("ad_unit_id", "unit-8"));
        // extras beside the api key, but no ad unit
        new CustomOguryInterstitial().internalLoad(app, host, extras("api_key", "key-1", "ad_unit", "unit-9"));
        shadowOf(Looper.getMainLooper()).idle();
        // Four calls give four entries in call order; the three broken loads differ only in why
        // they fail.
        assertEquals(Arrays.asList("failed NETWORK_NO_FILL", "loadFailed ADAPTER_CONFIGURATION_ERROR", "loadFailed ADAPTER_CONFIGURATION_ERROR",
                "loadFailed ADAPTER_CONFIGURATION_ERROR"), host.calls);
        // No Enhance line names unit-8 or "null", the value the adapter would read for the missing
        // ad_unit_id key of the last load.
        assertFalse(enhanceHeard("unit-8") || enhanceHeard("null"));
    }
}
