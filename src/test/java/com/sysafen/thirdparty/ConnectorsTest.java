/*
 * Robolectric tests of the Enhance connectors for Chartboost, Kidoz and AppsFlyer after the app's
 * start. Connector events are read back from INFO lines under the Enhance log tag. Chartboost's
 * list of recorded data-use consents shows how Enhance's consent status is passed on, and
 * switching to OptedOut is checked for both the Chartboost and AppsFlyer sides. AppsFlyer's
 * outgoing purchase and custom events are read from its on-disk request cache, because the
 * requests cannot be delivered here.
 */
package com.sysafen.thirdparty;

import static com.torbero.puzrelicmatch.AppTest.logged;
import static com.torbero.puzrelicmatch.TestApp.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.sysafen.enhance.Enhance;
import com.sysafen.thirdparty.interstitial.InterstitialChartboost;
import com.torbero.puzrelicmatch.MainActivity;

import co.enhance.core.DataConsent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import fgl.com.chartboost.sdk.Chartboost;
import fgl.com.chartboost.sdk.Privacy.model.DataUseConsent;
import com.kidoz.sdk.api.KidozInterstitial;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectorsTest {
    static List<String> events(String sdkId) {
        List<String> events = new ArrayList<String>();
        // Keeps what follows the sdkId and the 15 characters of ": interstitial ", so "chartboost:
        // interstitial ready" gives "ready". Lines at other levels are ignored.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Enhance"))
            if (item.type == android.util.Log.INFO && item.msg.startsWith(sdkId + ": interstitial ")) events.add(item.msg.substring(sdkId.length() + 15));
        return events;
    }

    static String consent(int fromEnd) {
        List<DataUseConsent> consents = Chartboost.getDataUseConsents();
        // A fromEnd of 1 is the last recorded consent and 2 the one before it. The start and each
        // status change add a gdpr and a us_privacy entry, in that order.
        DataUseConsent consent = consents.get(consents.size() - fromEnd);
        return consent.getPrivacyStandard() + "=" + consent.getConsent();
    }

    @Test
    public void chartboostShowsClicksClosesAndFollowsConsent() throws Exception {
        ActivityController<MainActivity> app = start();
        assertEquals("gdpr=BEHAVIORAL", consent(2));
        assertEquals("us_privacy=OPT_IN_SALE", consent(1));

        assertTrue(Enhance.showInterstitialAd(null));
        // The show is posted to the main looper, so idling runs it before the click and the back
        // press that closes the ad.
        shadowOf(Looper.getMainLooper()).idle();
        Chartboost.userClick();
        app.get().onBackPressed();
        // the next ad, cached while this one was on screen, is reported after the close
        assertEquals(List.of("ready", "showing", "clicked", "completed", "ready"), events("chartboost"));

        // Opting out records fresh consents: gdpr becomes NON_BEHAVIORAL and us_privacy becomes
        // OPT_OUT_SALE.
        Enhance.setDataConsentStatus(DataConsent.Status.OptedOut);
        assertEquals("gdpr=NON_BEHAVIORAL", consent(2));
        assertEquals("us_privacy=OPT_OUT_SALE", consent(1));
    }

    @Test
    public void chartboostNotConfiguredFailsToShow() throws Exception {
        start();
        // A new InterstitialChartboost, not the one the start set up, is expected to fail its show
        // and log the failure.
        assertFalse(new InterstitialChartboost().showInterstitialAd());
        assertTrue(logged("chartboost: interstitial failed to show"));
    }

    @Test
    public void kidozShowsAndReloadsAfterTheClose() throws Exception {
        start();
        assertTrue(Enhance.showInterstitialAd(null)); // Chartboost's ad goes first
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Enhance.showInterstitialAd(null));
        shadowOf(Looper.getMainLooper()).idle();
        KidozInterstitial.userClose();
        // Expected Kidoz events: ready from the start, unavailable once its ad is taken, completed
        // on the close, and ready again after the reload.
        assertEquals(List.of("ready", "unavailable", "completed", "ready"), events("kidoz"));
    }

    @Test
    public void offlineStartReportsTheInterstitialsUnavailable() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // With no active network before the start, each connector reports unavailable and nothing
        // else.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start();
        assertEquals(List.of("unavailable"), events("chartboost"));
        assertEquals(List.of("unavailable"), events("kidoz"));
    }

    /** AppsFlyer keeps the requests it could not send (this machine has no route to it) in its cache. */
    static String appsFlyerRequests(String until) throws Exception {
        File cache = new File(RuntimeEnvironment.getApplication().getFilesDir(), "AFRequestCache");
        StringBuilder all = new StringBuilder();
        // Re-reads every cache file every 100 ms, up to 300 times (about 30 seconds), until the
        // text contains until. The last read is returned even if until never appears, and the
        // caller's checks then fail.
        for (int i = 0; i < 300 && all.indexOf(until) < 0; i++) {
            Thread.sleep(100);
            all.setLength(0);
            File[] files = cache.listFiles();
            if (files != null) for (File file : files) all.append(new String(Files.readAllBytes(file.toPath()))).append('\n');
        }
        return all.toString();
    }

    @Test
    public void appsFlyerTracksByConsentAndLogsPurchasesAndEvents() throws Exception {
        // With debug logging on, events are logged as they are queued.
        AppsFlyerLib.getInstance().setDebugLog(true);
        start();
        assertFalse(AppsFlyerLib.getInstance().isTrackingStopped());

        HashMap<String, String> properties = new HashMap<String, String>();
        properties.put("quantity", "two");
        properties.put("af_content_type", "gems");
        Enhance.logPurchase("gem_pack", "USD", 1.99, properties);
        Enhance.logCustomEvent("level_won", new HashMap<String, String>());
        String sent = appsFlyerRequests("level_won");
        assertTrue(sent.contains("\"eventName\":\"af_purchase\""));
        // The purchase arrives as escaped JSON inside the cached request. Currency, price and item
        // id become af_currency, af_revenue and af_content_id, and the quantity "two" is sent as
        // af_quantity 1.
        assertTrue(sent.contains("{\\\"af_currency\\\":\\\"USD\\\",\\\"af_revenue\\\":1.99,\\\"af_content_id\\\":\\\"gem_pack\\\","
                + "\\\"af_quantity\\\":1,\\\"af_content_type\\\":\\\"gems\\\"}"));
        assertTrue(sent.contains("\"eventName\":\"level_won\""));

        // Opting out stops AppsFlyer tracking immediately.
        Enhance.setDataConsentStatus(DataConsent.Status.OptedOut);
        assertTrue(AppsFlyerLib.getInstance().isTrackingStopped());
    }
}
