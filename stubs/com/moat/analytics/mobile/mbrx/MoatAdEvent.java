// Stand-in for the Moat analytics SDK (white-label "mbrx" build), com.moat.analytics.mobile.mbrx.
package com.moat.analytics.mobile.mbrx;

public class MoatAdEvent {

    public final MoatAdEventType eventType;

    public MoatAdEvent(MoatAdEventType eventType) {
        this.eventType = eventType;
    }
}
