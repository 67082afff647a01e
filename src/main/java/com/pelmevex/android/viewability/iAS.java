/*
 * Keeps an in-memory list of viewability events for one ad and logs each with the running count,
 * but only between a start with enabled true and the next stop; the activity and the video flag
 * only label the start event.
 */
package com.pelmevex.android.viewability;

import android.app.Activity;

import com.pelmevex.android.utils.Loggy;

import java.util.ArrayList;
import java.util.List;

/**
 * IAS viewability session of the ad being shown. No IAS SDK is in the app: when enabled,
 * the session records and logs its events.
 */
public class iAS {

    private final Activity activity;
    private final boolean nativeVideo;
    private boolean active;
    private final List<String> events = new ArrayList<String>();

    public iAS(Activity activity, boolean nativeVideo) {
        this.activity = activity;
        this.nativeVideo = nativeVideo;
    }

    public void startiASSession(boolean enabled) {
        // active is set first, so the start event itself is recorded only when enabled.
        active = enabled;
        record("start " + (nativeVideo ? "video" : "display") + " session in " + activity.getClass().getSimpleName());
    }

    public void iAsVideoStartedEvent() {
        record("video started");
    }

    public void iASCompletionEvent() {
        record("video complete");
    }

    public void iASResumeEvent() {
        record("resume");
    }

    public void iASPauseEvent() {
        record("pause");
    }

    public void iASClickEvent() {
        record("click");
    }

    public void recordOptIn() {
        record("opt in");
    }

    public void stopiASSession() {
        // The stop is recorded before active is cleared, so an active session logs it; events is
        // never cleared, so counts carry over into a later session of the same instance.
        record("stop session");
        active = false;
    }

    private void record(String event) {
        if (active) {
            events.add(event);
            Loggy.adViewGroup("IAS " + event + " (" + events.size() + " events)");
        }
    }
}
