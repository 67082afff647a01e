/*
 * Test double for MoPub's load and interaction listeners: each callback appends one descriptive
 * string to calls, so tests compare the whole ordered list. The static helpers build AdData from
 * alternating key-value strings and search Robolectric's captured log for Enhance lines.
 */
package com.mopub.mobileads.enhance;

import com.mopub.common.MoPubReward;
import com.mopub.mobileads.AdData;
import com.mopub.mobileads.AdLifecycleListener;
import com.mopub.mobileads.MoPubErrorCode;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** MoPub's side in the tests: its listeners record what the adapter tells them. */
class RecordingHost implements AdLifecycleListener.LoadListener, AdLifecycleListener.InteractionListener {
    /**
     * One entry per callback in arrival order, e.g. "loaded" or "complete coins 25"; tests compare
     * the whole list.
     */
    final List<String> calls = new ArrayList<String>();

    /**
     * Arguments alternate key, value; an odd count throws ArrayIndexOutOfBoundsException on the
     * last key, and a repeated key keeps its later value.
     */
    static AdData extras(String... keysAndValues) {
        Map<String, String> extras = new HashMap<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) extras.put(keysAndValues[i], keysAndValues[i + 1]);
        return new AdData(extras);
    }

    /** Whether Enhance heard an event whose log line holds all the parts. */
    static boolean enhanceHeard(String... parts) {
        // Returns true at the first Enhance log line containing every part; with no parts, any
        // Enhance line at all matches.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Enhance")) {
            boolean all = true;
            for (String part : parts) all &= item.msg.contains(part);
            if (all) return true;
        }
        return false;
    }

    public void onAdLoaded() { calls.add("loaded"); }
    /**
     * Failure entries carry the enum constant's name, e.g. "loadFailed
     * ADAPTER_CONFIGURATION_ERROR".
     */
    public void onAdLoadFailed(MoPubErrorCode code) { calls.add("loadFailed " + code.name()); }
    public void onAdFailed(MoPubErrorCode code) { calls.add("failed " + code.name()); }
    public void onAdShown() { calls.add("shown"); }
    public void onAdClicked() { calls.add("clicked"); }
    public void onAdImpression() { calls.add("impression"); }
    /**
     * Label and amount are joined with spaces, so a reward of coins and 25 records "complete coins
     * 25".
     */
    public void onAdComplete(MoPubReward reward) { calls.add("complete " + reward.getLabel() + " " + reward.getAmount()); }
    public void onAdDismissed() { calls.add("dismissed"); }
}
