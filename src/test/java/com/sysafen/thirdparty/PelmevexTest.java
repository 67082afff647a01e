package com.sysafen.thirdparty;

import static com.pelmevex.android.core.AdScreen.await;
import static com.pelmevex.android.core.AdScreen.go;
import static com.pelmevex.android.core.AdScreen.raise;
import static com.pelmevex.android.core.BootstrapTest.awaitTheStartsLoad;
import static com.sysafen.thirdparty.ConnectorsTest.events;
import static com.torbero.puzrelicmatch.TestApp.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;
import android.webkit.WebView;

import com.pelmevex.android.core.AdScreen;
import com.pelmevex.android.core.AdViewActivity;
import com.pelmevex.android.core.PelmeVex;
import com.pelmevex.android.workflow.AdState;
import com.sysafen.thirdparty.common.CommonPelmevex;
import com.sysafen.thirdparty.common.CommonPelmevex.RewardedAdType;
import com.torbero.puzrelicmatch.MainActivity;
import com.torbero.puzrelicmatch.TestApp;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL;

@RunWith(RobolectricTestRunner.class)
public class PelmevexTest {
    /**
     * JUnit makes a new instance for each test, so each test starts with an empty list.
     */
    final List<String> heard = new ArrayList<String>();

    @Before
    public void server() throws Exception {
        TestApp.server();
    }

    /** The game's listener of the rewarded placements. */
    void listen() {
        CommonPelmevex.getInstance().setRewardedAdListener(new CommonPelmevex.RewardedAdListener() {
            // Entries read as the enum name plus the event, for example "SUCCESS available".
            public void onAdAvailabilityChanged(RewardedAdType type, boolean isAvailable) { heard.add(type + (isAvailable ? " available" : " unavailable")); }
            public void onAdLoading(RewardedAdType type) { heard.add(type + " loading"); }
            public void onAdShowing(RewardedAdType type) { heard.add(type + " showing"); }
            public void onAdDismissed(RewardedAdType type) { heard.add(type + " dismissed"); }
            public void onRewardGranted(RewardedAdType type) { heard.add(type + " rewarded"); }
        });
    }

    @Test
    public void interstitialShowsTheCreativeAndCompletesWhenTheGameResumes() throws Exception {
        ActivityController<MainActivity> app = start();
        ActivityController<AdViewActivity> ad = AdScreen.showInterstitial(app);
        AdState flex = PelmeVex.getInstance().getByZone("flex");
        // The last loadDataWithBaseURL call holds the HTML written into the web view, and its base
        // URL is the zone's local URL.
        LoadDataWithBaseURL page = shadowOf(ad.get().getWebView()).getLastLoadDataWithBaseURL();
        assertEquals(flex.getLocalUrl(), page.baseUrl);
        assertTrue(page.data.startsWith("<!DOCTYPE html>\n<html><head><script type='text/javascript'>"));
        assertTrue(page.data.contains("pelmevex.DelegateFuncs = function"));
        assertTrue(page.data.contains("'mbrix://metrics?adsvrCreativeID=101&adsvrZoneAdUnit=flex&mbrixAppKey=puzrelicmatch&mbrixAction='"));
        assertTrue(page.data.contains("<p id=\"brand\">RelicTours</p>"));
        Matcher image = Pattern.compile("<img src=\"([^\"]+)\"").matcher(page.data);
        // Resolves the first img src against the base URL's path, to show that the image asset was
        // saved as a file.
        assertTrue(image.find() && new File(URI.create(page.baseUrl).getPath(), image.group(1)).isFile());

        go(ad.get(), "mbrix://close");
        assertTrue(ad.get().isFinishing() && flex.isClosed());
        ad.pause();
        app.resume();
        // Five connector events cover this ad's life, the last being ready from the load after the
        // close.
        await(() -> events("pelmevex").size() == 5);
        assertEquals(List.of("ready", "unavailable", "showing", "completed", "ready"), events("pelmevex"));
    }

    @Test
    public void rewardedPlacementsShowGrantTheConfirmedRewardAndDismiss() throws Exception {
        ActivityController<MainActivity> app = start();
        listen();
        CommonPelmevex.getInstance().loadSuccessAd("More gems", "Watch an ad");
        // Loading the success placement gives two entries: loading, then available.
        await(() -> heard.size() == 2);
        CommonPelmevex.getInstance().showSuccessAd();
        ActivityController<AdViewActivity> ad = AdScreen.open(app);
        WebView web = ad.get().getWebView();
        // Page finish is fired by hand on the reward zone's local URL. The client then pushes the
        // payload as a javascript: URL, read after idling the looper.
        shadowOf(web).getWebViewClient().onPageFinished(web, PelmeVex.getInstance().getByZone("reward").getLocalUrl());
        shadowOf(Looper.getMainLooper()).idle();
        String payload = shadowOf(web).getLastLoadedUrl();
        assertTrue(payload.startsWith("javascript:receivePayload({") && payload.contains("\"brand_name\":\"GemQuest\""));
        // the creative reads the zone's variables and confirms the reward
        String delegate = raise(ad.get(), "Create", "DelegateFuncs", "", "").getString("id");
        JSONObject vars = raise(ad.get(), "Method", "DelegateFuncs", "getSocialVars", delegate).getJSONObject("result");
        // reward_item comes from the manifest's reward-zone variables, and the amount with it
        // gives "gems x5".
        assertEquals("gems x5", vars.get("reward_item") + " x" + vars.get("reward_amount"));
        raise(ad.get(), "Method", "DelegateFuncs", "rewardConfirmation", delegate);
        go(ad.get(), "mbrix://close");
        ad.pause();
        app.resume();
        // Five so far: loading, available, showing, rewarded, dismissed.
        await(() -> heard.size() == 5);

        // the helper placement closed without a reward
        CommonPelmevex.getInstance().loadHelperAd("Stuck?", "", "Watch an ad", "", null, true);
        await(() -> heard.size() == 7);
        CommonPelmevex.getInstance().showHelperAd();
        ad = AdScreen.open(app);
        go(ad.get(), "mbrix://close");
        ad.pause();
        app.resume();
        // The helper adds four more: loading, available, showing and dismissed, with no rewarded
        // because no confirmation was raised.
        await(() -> heard.size() == 9);
        assertEquals(List.of("SUCCESS loading", "SUCCESS available", "SUCCESS showing", "SUCCESS rewarded", "SUCCESS dismissed",
                "HELPER loading", "HELPER available", "HELPER showing", "HELPER dismissed"), heard);
        awaitTheStartsLoad();
    }

    @Test
    public void placementWithoutZoneIsUnavailableAndShowingWithoutAdDismisses() throws Exception {
        String app = RuntimeEnvironment.getApplication().getPackageName();
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Removing this meta-data before the start leaves the helper placement without a zone.
        shadowOf(pm).getInternalMutablePackageInfo(app).applicationInfo.metaData.remove("fgl.pelmevex.ad_target_views");
        start();
        listen();
        CommonPelmevex.getInstance().loadHelperAd("Stuck?", "", "Watch an ad", "", null, true);
        // showSuccessAd with no loaded ad still reports showing and then dismissed.
        CommonPelmevex.getInstance().showSuccessAd();
        await(() -> heard.size() == 3);
        assertEquals(List.of("HELPER unavailable", "SUCCESS showing", "SUCCESS dismissed"), heard);
    }
}
