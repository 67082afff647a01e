// Stand-in for the Moat analytics SDK (white-label "mbrx" build), com.moat.analytics.mobile.mbrx.
package com.moat.analytics.mobile.mbrx;

public class MoatOptions {
    public boolean disableAdIdCollection;
    public boolean disableLocationServices;
}
