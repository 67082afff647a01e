/*
 * Robolectric tests of CustomOguryRewarded: SDK initialisation, load, show and the reward handed
 * to MoPub as an onAdComplete entry. A shared helper sets the reward for an ad unit, initialises,
 * loads, idles the main looper and shows, returning what the RecordingHost heard. The third test
 * covers a disabled network and extras without an ad unit, feeding both failing loads into one
 * host.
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
import io.presage.common.network.models.RewardItem;
import io.presage.interstitial.optinvideo.PresageOptinVideo;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomOguryRewardedTest {
    private final Activity app = Robolectric.buildActivity(MainActivity.class).setup().get();

    /**
     * Requires checkAndInitializeSdk to return true and Presage to be started before the load;
     * otherwise an assertion fails before any ad call.
     */
    private List<String> initialiseLoadAndShow(String adUnit, RewardItem reward) throws Exception {
        // The reward is registered for this ad unit before the adapter loads it, so the show can
        // hand it on.
        PresageOptinVideo.setReward(adUnit, reward);
        AdData data = extras("api_key", "key-1", "ad_unit_id", adUnit);
        CustomOguryRewarded ad = new CustomOguryRewarded();
        RecordingHost host = new RecordingHost();
        assertTrue(ad.checkAndInitializeSdk(app, data));
        assertTrue(Presage.getInstance().isStarted());
        ad.internalLoad(app, host, data);
        shadowOf(Looper.getMainLooper()).idle();
        ad.internalShow(host);
        return host.calls;
    }

    @Test
    public void initialisesLoadsAndShowsTheOptinVideoAndRewards() throws Exception {
        // The reward arrives between impression and dismissed; its string amount "25" becomes the
        // number 25.
        assertEquals(Arrays.asList("loaded", "shown", "impression", "complete coins 25", "dismissed"),
                initialiseLoadAndShow("unit-r", new RewardItem("coins", "25")));
        // A single Enhance line must hold all four parts: the rewarded ad, the event and both
        // reward fields.
        assertTrue(enhanceHeard("ogury RewardedAd", "ad_rewarded", "reward_label=coins", "reward_amount=25"));
        assertTrue(enhanceHeard("ogury RewardedAd", "ad_complete"));
    }

    @Test
    public void aRewardValueThatIsNotANumberGivesZero() throws Exception {
        // "lots" cannot be read as a number, so the reward amount reaches MoPub as 0 while the
        // label stays "gems".
        assertTrue(initialiseLoadAndShow("unit-g", new RewardItem("gems", "lots")).contains("complete gems 0"));
    }

    @Test
    public void disabledNetworkFailsTheLoadAndMissingAdUnitIsNotInitialised() throws Exception {
        RecordingHost host = new RecordingHost();
        // ogury_disabled true fails the load with NETWORK_NO_FILL even though the api key and ad
        // unit are present.
        new CustomOguryRewarded().internalLoad(app, host, extras("api_key", "key-1", "ad_unit_id", "unit-r", "ogury_disabled", "true"));
        assertEquals(Arrays.asList("loadFailed NETWORK_NO_FILL"), host.calls);
        // Without ad_unit_id, initialisation reports false.
        assertFalse(new CustomOguryRewarded().checkAndInitializeSdk(app, extras("api_key", "key-1")));
        // MoPub loads it all the same: the load fails
        new CustomOguryRewarded().internalLoad(app, host, extras("api_key", "key-1"));
        // The same host holds both failures in order: the disabled network, then the missing ad
        // unit as a configuration error.
        assertEquals(Arrays.asList("loadFailed NETWORK_NO_FILL", "loadFailed ADAPTER_CONFIGURATION_ERROR"), host.calls);
    }
}
