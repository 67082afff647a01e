package com.pelmevex.android.adviewfuncs;

/**
 * Screen orientation handed to the ad's script, in degrees as window.orientation gives them.
 */
public enum Orientation {
    PORTRAIT(0),
    LANDSCAPE_LEFT(90),
    PORTRAIT_UPSIDE_DOWN(180),
    LANDSCAPE_RIGHT(-90);

    private final int value;

    Orientation(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
