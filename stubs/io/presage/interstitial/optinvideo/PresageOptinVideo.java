// Stand-in for Ogury's io.presage.interstitial.optinvideo.PresageOptinVideo (Ogury/Presage SDK): a
// rewarded (opt-in) video for an ad unit. Loads and shows as the interstitial does; once played
// through it gives the reward set for its ad unit (on Ogury's dashboard; here through setReward).
package io.presage.interstitial.optinvideo;

import android.app.Activity;

import io.presage.common.AdConfig;
import io.presage.common.network.models.RewardItem;
import io.presage.interstitial.PresageInterstitial;

import java.util.HashMap;
import java.util.Map;

public class PresageOptinVideo extends PresageInterstitial {
    private static final Map<String, RewardItem> s_rewards = new HashMap<String, RewardItem>();
    private PresageOptinVideoCallback mCallback;

    /** The reward Ogury's dashboard sets for an ad unit. */
    public static void setReward(String adUnitId, RewardItem reward) {
        s_rewards.put(adUnitId, reward);
    }

    public PresageOptinVideo(Activity activity, AdConfig adConfig) {
        super(activity, adConfig);
    }

    public void setOptinVideoCallback(PresageOptinVideoCallback callback) {
        mCallback = callback;
        setInterstitialCallback(callback);
    }

    @Override
    protected void onPlayedThrough() {
        RewardItem reward = s_rewards.get(mAdConfig.getAdUnitId());
        if (reward != null && mCallback != null) mCallback.onAdRewarded(reward);
    }
}
