package com.pelmevex.android.workflow;

/**
 * The state handed out for a zone that has no ad state: nothing loaded, no manifest.
 */
public class NullAdState extends AdState {

    public NullAdState(AdLoadRequestEvent requestEvent) {
        // No manifest is passed, so this state carries only the request event.
        super(requestEvent, null);
    }
}
