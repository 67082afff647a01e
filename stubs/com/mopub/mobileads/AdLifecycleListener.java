// Stand-in for MoPub's com.mopub.mobileads.AdLifecycleListener (MoPub SDK): the host's listeners
// that a base ad reports its load and its show to.
package com.mopub.mobileads;

import com.mopub.common.MoPubReward;

public interface AdLifecycleListener {
    interface LoadListener {
        void onAdLoaded();

        void onAdLoadFailed(MoPubErrorCode errorCode);
    }

    interface InteractionListener {
        void onAdFailed(MoPubErrorCode errorCode);

        void onAdShown();

        void onAdClicked();

        void onAdImpression();

        void onAdComplete(MoPubReward reward);

        void onAdDismissed();
    }
}
