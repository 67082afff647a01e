package com.torbero.puzrelicmatch;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import com.sysafen.enhance.Enhance;

/** Starts the app under Robolectric (the Android host) and prints what the connectors report. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        ShadowLog.stream = System.out;
        System.out.println("== launching MainActivity");
        ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== the game shows an interstitial");
        Enhance.showInterstitialAd(null);
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== back press, pause, destroy");
        app.get().onBackPressed();
        app.pause().stop().destroy();
    }
}
