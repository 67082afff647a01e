// Stand-in for Ogury's io.presage.interstitial.PresageInterstitial (Ogury/Presage SDK): an
// interstitial for an ad unit (or the app's default one). load() answers on the main thread, as the
// SDK does after its network call; show() plays the ad through: displayed, then closed.
package io.presage.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import io.presage.Presage;
import io.presage.common.AdConfig;

public class PresageInterstitial {
    /** onAdError code: the SDK was not started. */
    private static final int ERROR_NOT_STARTED = 5;

    protected final Activity mActivity;
    protected final AdConfig mAdConfig;
    private PresageInterstitialCallback mCallback;
    private boolean mLoaded;

    public PresageInterstitial(Activity activity) {
        this(activity, null);
    }

    public PresageInterstitial(Activity activity, AdConfig adConfig) {
        mActivity = activity;
        mAdConfig = adConfig;
    }

    public void setInterstitialCallback(PresageInterstitialCallback callback) {
        mCallback = callback;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (!Presage.getInstance().isStarted()) {
                    if (mCallback != null) mCallback.onAdError(ERROR_NOT_STARTED);
                    return;
                }
                mLoaded = true;
                if (mCallback != null) {
                    mCallback.onAdAvailable();
                    mCallback.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        if (!mLoaded) return;
        mLoaded = false;
        if (mCallback != null) mCallback.onAdDisplayed();
        onPlayedThrough();
        if (mCallback != null) mCallback.onAdClosed();
    }

    /** Between display and close, once the ad has played through. */
    protected void onPlayedThrough() {
    }
}
