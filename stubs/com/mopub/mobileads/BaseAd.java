// Stand-in for MoPub's com.mopub.mobileads.BaseAd (MoPub SDK): the base of a network adapter that
// the MoPub host loads. The host calls checkAndInitializeSdk, then internalLoad and internalShow,
// which hand the adapter the host's listeners (public here, so a host outside this package can).
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;

import com.mopub.common.LifecycleListener;

public abstract class BaseAd {
    protected AdLifecycleListener.LoadListener mLoadListener;
    protected AdLifecycleListener.InteractionListener mInteractionListener;
    private boolean mAutomaticImpressionAndClickTracking = true;

    protected abstract LifecycleListener getLifecycleListener();

    protected abstract String getAdNetworkId();

    protected abstract boolean checkAndInitializeSdk(Activity launcherActivity, AdData adData) throws Exception;

    protected abstract void load(Context context, AdData adData) throws Exception;

    protected abstract void show();

    protected abstract void onInvalidate();

    /** False: the adapter reports impressions and clicks itself rather than the host. */
    protected void setAutomaticImpressionAndClickTracking(boolean enabled) {
        // Only stored here and never read, whereas the MoPub host checks it before tracking
        // impressions and clicks itself.
        mAutomaticImpressionAndClickTracking = enabled;
    }

    public final void internalLoad(Context context, AdLifecycleListener.LoadListener loadListener, AdData adData) throws Exception {
        mLoadListener = loadListener;
        load(context, adData);
    }

    public final void internalShow(AdLifecycleListener.InteractionListener interactionListener) {
        mInteractionListener = interactionListener;
        show();
    }
}
