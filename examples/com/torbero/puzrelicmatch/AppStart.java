/*
 * Robolectric test that runs the whole app against a local ad server on TestApp.PORT and walks one
 * interstitial through its life: it waits until the ad is ready, shows it, acts as the creative
 * through the script bridge, closes it, then resumes and tears down the game. After each stage,
 * report prints the Enhance-tagged log lines added since the previous stage, using printed as a
 * running index into the log. The steps depend on their order: the reward confirmation comes
 * before the close, and the second "interstitial ready" line is awaited only after resume.
 */
package com.torbero.puzrelicmatch;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import com.pelmevex.android.core.AdScreen;
import com.pelmevex.android.core.AdViewActivity;
import com.sysafen.enhance.Enhance;

import java.util.List;

/**
 * Starts the app under Robolectric (the Android host) beside the stand-in PelmeVex ad server, shows
 * the Pelmevex interstitial, plays the creative's part and prints what the connectors report.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * Index of the next Enhance log line to print; it only grows, so each line is printed once.
     */
    private int printed;

    /** Prints what the connectors reported to Enhance since the last call. */
    private void report() {
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag(Enhance.TAG);
        for (; printed < items.size(); printed++) System.out.println("   " + items.get(printed).msg);
    }

    @Test
    public void start() throws Exception {
        System.out.println("== stand-in ad server on localhost:" + TestApp.PORT + ", launching MainActivity");
        TestApp.server();
        ActivityController<MainActivity> app = TestApp.start();
        AdScreen.await(() -> AppTest.logged("pelmevex: interstitial ready"));
        report();

        System.out.println("== the game shows interstitials (Chartboost's, Kidoz's, then Pelmevex's)");
        ActivityController<AdViewActivity> ad = AdScreen.showInterstitial(app);
        report();
        AdViewActivity screen = ad.get();
        System.out.println("== AdViewActivity loads the creative from " + shadowOf(screen.getWebView()).getLastLoadDataWithBaseURL().baseUrl);

        System.out.println("== the creative confirms the reward through the script bridge, then closes");
        // Creates a DelegateFuncs object on the creative's script side and keeps its id, which the
        // next call needs to invoke rewardConfirmation on that object.
        String delegate = AdScreen.raise(screen, "Create", "DelegateFuncs", "", "").getString("id");
        System.out.println("   " + AdScreen.raise(screen, "Method", "DelegateFuncs", "rewardConfirmation", delegate));
        AdScreen.go(screen, "mbrix://close");
        ad.pause();

        System.out.println("== the game resumes and hears the close");
        app.resume();
        // Waits for a second "pelmevex: interstitial ready" line; the first one was already seen
        // before the show.
        AdScreen.await(() -> ShadowLog.getLogsForTag(Enhance.TAG).stream().filter(i -> i.msg.equals("pelmevex: interstitial ready")).count() == 2);
        report();

        System.out.println("== back press, pause, destroy");
        app.get().onBackPressed();
        app.pause().stop().destroy();
        // Drains the main looper so callbacks posted during destroy are logged before the last
        // report.
        shadowOf(Looper.getMainLooper()).idle();
        report();
    }
}
