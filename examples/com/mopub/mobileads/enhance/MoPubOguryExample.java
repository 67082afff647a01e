/*
 * Runs a Robolectric test that drives an interstitial adapter and then a rewarded adapter through
 * MoPub's base-ad calls and prints every callback they make. For each adapter it builds server
 * extras, prints what checkAndInitializeSdk returns, then hands over to loadAndShow. loadAndShow
 * loads the ad, drains the main looper, shows the ad, and prints the Enhance log lines added since
 * the last print. The field enhanceSeen carries that log count from one round to the next, so each
 * round prints only its own lines; run sets it before the first round.
 */
package com.mopub.mobileads.enhance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.mopub.common.MoPubReward;
import com.mopub.mobileads.AdData;
import com.mopub.mobileads.AdLifecycleListener;
import com.mopub.mobileads.BaseAd;
import com.mopub.mobileads.MoPubErrorCode;
import com.torbero.puzrelicmatch.MainActivity;

import io.presage.common.network.models.RewardItem;
import io.presage.interstitial.optinvideo.PresageOptinVideo;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** MoPub's part for the two Ogury adapters (check-and-initialise, load, show); prints what MoPub and Enhance hear. */
@RunWith(RobolectricTestRunner.class)
public class MoPubOguryExample {
    /**
     * Count of Enhance-tagged log lines already printed; the lines from this index up to the
     * current log size are what the latest load and show produced.
     */
    private int enhanceSeen;

    @Test
    public void run() throws Exception {
        Activity app = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The reward is registered before anything loads; the rewarded round later uses this same
        // unit name, "rewarded-unit".
        PresageOptinVideo.setReward("rewarded-unit", new RewardItem("coins", "25")); // as set on Ogury's dashboard
        // Starts the count after activity setup, so Enhance lines logged while the activity was
        // being set up are not printed.
        enhanceSeen = ShadowLog.getLogsForTag("Enhance").size();

        AdData interstitialData = serverExtras("interstitial-unit");
        CustomOguryInterstitial interstitial = new CustomOguryInterstitial();
        System.out.println("CustomOguryInterstitial checkAndInitializeSdk: " + interstitial.checkAndInitializeSdk(app, interstitialData));
        loadAndShow(app, interstitial, interstitialData);

        AdData rewardedData = serverExtras("rewarded-unit");
        CustomOguryRewarded rewarded = new CustomOguryRewarded();
        System.out.println("CustomOguryRewarded checkAndInitializeSdk: " + rewarded.checkAndInitializeSdk(app, rewardedData));
        loadAndShow(app, rewarded, rewardedData);
    }

    /**
     * Builds the extras MoPub would pass for a line item, with the same api_key for both units and
     * the given ad unit id; no "<sdkId>_disabled" key is set, so MoPubHelper.isAdNetworkDisabled
     * returns false for them.
     */
    private static AdData serverExtras(String adUnit) {
        Map<String, String> extras = new HashMap<String, String>();
        extras.put("api_key", "demo-api-key");
        extras.put("ad_unit_id", adUnit);
        return new AdData(extras);
    }

    private void loadAndShow(Activity app, BaseAd ad, AdData data) throws Exception {
        Listener listener = new Listener();
        System.out.println("load");
        ad.internalLoad(app, listener, data);
        // Runs everything posted to the main looper, so load callbacks the adapter queued reach
        // the listener before show is called.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("show");
        ad.internalShow(listener);
        // Prints only the lines after enhanceSeen; e.g. with 3 lines seen and 7 in the log now,
        // subList(3, 7) prints the last four.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Enhance").subList(enhanceSeen, ShadowLog.getLogsForTag("Enhance").size()))
            System.out.println("  Enhance hears " + item.msg);
        enhanceSeen = ShadowLog.getLogsForTag("Enhance").size();
    }

    /**
     * One object is both the load listener and the interaction listener, so all callbacks of a
     * round print in order under "MoPub hears".
     */
    static class Listener implements AdLifecycleListener.LoadListener, AdLifecycleListener.InteractionListener {
        public void onAdLoaded() { System.out.println("  MoPub hears onAdLoaded"); }
        public void onAdLoadFailed(MoPubErrorCode code) { System.out.println("  MoPub hears onAdLoadFailed " + code.name()); }
        public void onAdFailed(MoPubErrorCode code) { System.out.println("  MoPub hears onAdFailed " + code.name()); }
        public void onAdShown() { System.out.println("  MoPub hears onAdShown"); }
        public void onAdClicked() { System.out.println("  MoPub hears onAdClicked"); }
        public void onAdImpression() { System.out.println("  MoPub hears onAdImpression"); }
        public void onAdComplete(MoPubReward r) { System.out.println("  MoPub hears onAdComplete " + r.getLabel() + " " + r.getAmount()); }
        public void onAdDismissed() { System.out.println("  MoPub hears onAdDismissed"); }
    }
}
