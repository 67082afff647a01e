// Stand-in for MoPub's com.mopub.common.LifecycleListener (MoPub SDK): the type a base ad hands
// the host for activity lifecycle events; the Ogury adapters hand none.
package com.mopub.common;

public interface LifecycleListener {
}
