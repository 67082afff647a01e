package com.pelmevex.android.core;

import static com.pelmevex.android.core.AdScreen.await;
import static com.pelmevex.android.core.AdScreen.command;
import static com.pelmevex.android.core.AdScreen.go;
import static com.pelmevex.android.core.AdScreen.metric;
import static com.pelmevex.android.core.AdScreen.raise;
import static com.torbero.puzrelicmatch.TestApp.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.pelmevex.android.properties.App;
import com.pelmevex.android.scripting.Logger;
import com.torbero.puzrelicmatch.TestApp;

import java.time.Duration;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class AdViewActivityTest {
    /**
     * The controller is kept so a test can drive the screen through pause, stop and destroy.
     */
    ActivityController<AdViewActivity> screen;
    AdViewActivity ad;

    @Before
    public void showInterstitial() throws Exception {
        TestApp.server();
        // start() gives the app's controller; showInterstitial waits for the interstitial, shows
        // it and builds the AdViewActivity from the intent the app started.
        screen = AdScreen.showInterstitial(start());
        ad = screen.get();
    }

    /**
     * The activity watches system settings for volume changes; one test fires that observer
     * directly and later expects the list to be empty.
     */
    static Collection<ContentObserver> volumeObservers() {
        return shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getContentObservers(Settings.System.CONTENT_URI);
    }

    /**
     * Idling first lets posted scripts run; scripts are loaded as javascript: URLs, so the last
     * loaded URL is the last script run.
     */
    String lastScript() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(ad.getWebView()).getLastLoadedUrl();
    }

    /** Waits for the script a background thread of the ad screen runs, then checks it is the last one run. */
    void awaitScript(String script) throws Exception {
        // Polls for up to 20 s; the follow-up assertion idles once more and checks that nothing
        // replaced the awaited script.
        await(() -> script.equals(shadowOf(ad.getWebView()).getLastLoadedUrl()));
        assertEquals(script, lastScript());
    }

    @Test
    public void creativeRunsTheSdkFuncsThroughTheScriptBridge() throws Exception {
        // Create answers with the new object's id, which later Method commands pass to reach that
        // object.
        String delegate = raise(ad, "Create", "DelegateFuncs", "", "").getString("id");
        JSONObject session = raise(ad, "Method", "DelegateFuncs", "getSession", delegate).getJSONObject("result");
        // App id, this session's id and offlineMetrics, e.g. "puzrelicmatch <session> true".
        assertEquals("puzrelicmatch " + App.getInstance().getSessionId() + " true",
                session.get("appid") + " " + session.get("sid") + " " + session.get("offlineMetrics"));
        String logger = raise(ad, "Create", "Logger", "", "").getString("id");
        raise(ad, "Method", "Logger", "Log", logger, "stringParam0", "creative up");
        // The creative's Log call writes under the "Web-Logger" tag; get(0) relies on it being
        // that tag's first line in the test.
        assertEquals("creative up", ShadowLog.getLogsForTag("Web-Logger").get(0).msg);
        // a result that is no map is answered as a JSON value, a string quoted
        go(ad, "mbrix://command?cmd=" + command("Method", "Logger", "toString", logger));
        // The answer holds Logger's default toString, the class name then "@", inside
        // backslash-escaped quotes.
        assertTrue(lastScript(), lastScript().contains("\\\"result\\\" :\\\"" + Logger.class.getName() + "@"));

        // the same commands as mbrix://command URLs are answered through script
        go(ad, "mbrix://command?cmd=" + command("Create", "DelegateFuncs", "", ""));
        String created = lastScript();
        // The same Create as a URL is answered by pelmevexTypesRanCreate with index 0 and a
        // 36-character id of hex digits and dashes.
        assertTrue(created, created.matches("javascript:pelmevexTypesRanCreate\\(0, \"[-0-9a-f]{36}\"\\)"));
        // The id lies between the script's first and last double quote.
        String id = created.substring(created.indexOf('"') + 1, created.lastIndexOf('"'));
        go(ad, "mbrix://command?cmd=" + command("Method", "DelegateFuncs", "getSession", id));
        String answer = lastScript();
        // The Method answer names the object's id and passes the result as a JSON string that
        // begins with index 0.
        assertTrue(answer, answer.startsWith("javascript:pelmevexTypesRanMethod(\"" + id + "\", \"{ \\\"index\\\" : 0")
                && answer.contains("\\\"appid\\\":\\\"puzrelicmatch\\\""));
        // the script gets the answer as it was written, quotes in it too
        ShadowBuild.setModel("Relic's \"Pro\"");
        go(ad, "mbrix://command?cmd=" + command("Method", "DelegateFuncs", "getSession", id));
        String call = lastScript();
        // The script call's argument list is read back as a JSON array, so the second argument
        // must decode to the answer with its apostrophe and quotes intact.
        JSONArray arguments = new JSONArray("[" + call.substring(call.indexOf('(') + 1, call.lastIndexOf(')')) + "]");
        assertEquals("Relic's \"Pro\"", new JSONObject(arguments.getString(1)).getJSONObject("result").getString("model"));

        String video = raise(ad, "Create", "VideoFuncs", "", "").getString("id");
        raise(ad, "Method", "VideoFuncs", "newPlayer", video, "stringParam0", "file:///sdcard/clip.mp4");
        // Advancing the main looper by 500 ms runs what newPlayer posted before the frame is set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        raise(ad, "Method", "VideoFuncs", "setFrame", video, "intParam0", 10, "intParam1", 20, "intParam2", 300, "intParam3", 200);
        raise(ad, "Method", "VideoFuncs", "play", video);
        // The player is the first child of the ad's layout.
        VideoView player = (VideoView) ad.getRelativeLayout().getChildAt(0);
        RelativeLayout.LayoutParams frame = (RelativeLayout.LayoutParams) player.getLayoutParams();
        // The four int parameters become left margin, top margin, width and height.
        assertEquals("file:///sdcard/clip.mp4 10,20 300x200", shadowOf(player).getVideoURIString() + " "
                + frame.leftMargin + "," + frame.topMargin + " " + frame.width + "x" + frame.height);
        assertEquals(ShadowVideoView.START, shadowOf(player).getCurrentVideoState());
        // fractional numbers are rounded to the int parameters, negative ones too
        raise(ad, "Method", "VideoFuncs", "setFrame", video, "intParam0", -10.6, "intParam1", 20.4, "intParam2", 300, "intParam3", 200);
        frame = (RelativeLayout.LayoutParams) player.getLayoutParams();
        // -10.6 gives -11 and 20.4 gives 20: rounding to the nearest int, not truncation toward
        // zero, which would give -10.
        assertEquals("-11,20", frame.leftMargin + "," + frame.topMargin);
        raise(ad, "Method", "VideoFuncs", "pause", video);
        assertEquals(ShadowVideoView.PAUSE, shadowOf(player).getCurrentVideoState());
        raise(ad, "Method", "VideoFuncs", "stop", video);
        assertEquals(ShadowVideoView.STOP, shadowOf(player).getCurrentVideoState());
    }

    @Test
    public void creativeCommandsReachTheDeviceAndBackClosesOnlyWhenAllowed() throws Exception {
        // The vibrate permission is granted first so the command reaches the vibrator.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.VIBRATE);
        go(ad, "mbrix://vibrate_250");
        // The number after the underscore is the duration in milliseconds.
        assertEquals(250, shadowOf((Vibrator) ad.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        go(ad, "mbrix://calendar_1700000000000_1700003600000_Relic fair_Match relics_Online");
        Intent event = shadowOf(ad).getNextStartedActivity();
        // Underscore-separated fields: the first is the begin time, the third the title, and the
        // request becomes an ACTION_INSERT intent.
        assertEquals(Intent.ACTION_INSERT + " Relic fair 1700000000000", event.getAction() + " "
                + event.getStringExtra(CalendarContract.Events.TITLE) + " " + event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        // an underscore comes percent-encoded in a title, and as it is in the last field; a cut request adds nothing
        go(ad, "mbrix://calendar_1700000000000_1700003600000_Relic%5Ffair_Match relics_Hall_2");
        event = shadowOf(ad).getNextStartedActivity();
        // %5F decodes to an underscore in the title, and the last field keeps its underscore as
        // the location.
        assertEquals("Relic_fair Hall_2", event.getStringExtra(CalendarContract.Events.TITLE) + " " + event.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        go(ad, "mbrix://calendar_1700000000000");
        // With only a begin time, no intent is started.
        assertNull(shadowOf(ad).getNextStartedActivity());
        go(ad, "mbrix://camera");
        // The camera command is answered on a background thread, so the script is awaited.
        awaitScript("javascript:onShouldRotateToOrientation('error')");
        // a camera that returns no picture, or a picture the gallery does not take, is reported as none
        ad.onActivityResult(0, Activity.RESULT_OK, null);
        awaitScript("javascript:onShouldRotateToOrientation('null')");
        // Another script is loaded in between; otherwise the last URL would still be the earlier
        // 'null' report and the next await would pass at once.
        ad.sendOnlineStatus(true);
        lastScript(); // another script runs between, so the next report is awaited on its own
        // A 4x4 bitmap under the "data" extra still reports as none.
        ad.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        awaitScript("javascript:onShouldRotateToOrientation('null')");
        go(ad, "mbrix://landscape");
        // Landscape, portrait and sensor map to the sensor-driven orientation constants.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, ad.getRequestedOrientation());
        go(ad, "mbrix://portrait");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, ad.getRequestedOrientation());
        go(ad, "mbrix://sensor");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, ad.getRequestedOrientation());

        go(ad, "mbrix://open?url=https://relic.example/tours&local=false");
        Intent view = shadowOf(ad).getNextStartedActivity();
        // local=false hands the URL to an ACTION_VIEW intent for another app.
        assertEquals(Intent.ACTION_VIEW + " https://relic.example/tours", view.getAction() + " " + view.getDataString());
        go(ad, "mbrix://open?url=https://relic.example/tours&local=true");
        Intent browser = shadowOf(ad).getNextStartedActivity();
        // local=true starts ClickOutActivity instead; building it from that intent checks its
        // title and that its web view loads the URL.
        ClickOutActivity page = Robolectric.buildActivity(ClickOutActivity.class, browser).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("RelicTours https://relic.example/tours", page.getTitle() + " " + shadowOf(web).getLastLoadedUrl());

        go(ad, "mbrix://metrics?adsvrCreativeID=101&adsvrZoneAdUnit=flex&mbrixAppKey=puzrelicmatch&mbrixAction=OnTemplateLoaded");
        await(() -> metric("OnTemplateLoaded") != null);
        assertTrue(metric("OnTemplateLoaded").startsWith("/v2/metrics/?adsvrCreativeID=101&adsvrZoneAdUnit=flex"));
        go(ad, "mbrix://optin");
        List<ShadowLog.LogItem> moat = ShadowLog.getLogsForTag("Moat");
        // The optin command logs "tracking" with the web view as that tag's last line.
        assertEquals("tracking " + ad.getWebView(), moat.get(moat.size() - 1).msg);

        // the page hears the volume as the fraction of the music stream's maximum
        AudioManager audio = (AudioManager) ad.getSystemService(Context.AUDIO_SERVICE);
        // With the maximum set to 25 and the volume at 25, the page hears 25/25 = 1.0; the
        // observer is fired directly.
        shadowOf(audio).setStreamMaxVolume(25);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        volumeObservers().iterator().next().onChange(false);
        assertEquals("javascript:MBRIX.setVolume(1.0)", lastScript());

        ad.onBackPressed();
        // Back is ignored until the creative sends allow-back.
        assertFalse(ad.isFinishing());
        go(ad, "mbrix://allow-back");
        ad.onBackPressed();
        // The allowed back finishes the screen and marks the flex zone closed.
        assertTrue(ad.isFinishing() && PelmeVex.getInstance().getByZone("flex").isClosed());
        await(() -> metric("OnBackPressed") != null);
        assertTrue(metric("OnBackPressed").contains("adsvrZoneAdUnit=flex&mbrixAppKey=puzrelicmatch"));
        // The back metric carries the zone and app key and ends with the value Closed.
        assertTrue(metric("OnBackPressed").endsWith("&mbrixValue=Closed"));
        screen.pause().stop().destroy();
        // Destroying the screen removes its volume observer.
        assertTrue(volumeObservers().isEmpty());
    }

    @Test
    public void adScreenWithoutItsAdFinishesAndCrashesReachTheHostsHandler() throws Exception {
        Throwable[] heard = new Throwable[1];
        // The test's own handler becomes the default so a crash reported later can be caught.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> heard[0] = e);
        Intent gone = new Intent(ad, AdViewActivity.class).putExtra("adunit", "nozone");
        // An intent naming a zone with no ad finishes the screen during setup.
        assertTrue(Robolectric.buildActivity(AdViewActivity.class, gone).setup().get().isFinishing());
        RuntimeException crash = new RuntimeException("game crash");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        // Building that screen left the test's handler in place, so the crash reaches it as the
        // same object.
        assertSame(crash, heard[0]);
    }
}
