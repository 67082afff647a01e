// Stand-in for the Moat analytics SDK (white-label "mbrx" build), com.moat.analytics.mobile.mbrx.
package com.moat.analytics.mobile.mbrx;

public enum MoatAdEventType {
    AD_EVT_COMPLETE
}
