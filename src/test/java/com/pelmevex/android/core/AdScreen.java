package com.pelmevex.android.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.pelmevex.android.properties.App;
import com.sysafen.enhance.Enhance;
import com.torbero.puzrelicmatch.AppTest;
import com.torbero.puzrelicmatch.TestApp;

import java.lang.reflect.Method;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Plays the host's and the creative's part around the PelmeVex ad screen of the started app. */
public class AdScreen {
    /** Runs the main looper until the SDK's threads have done what is awaited (at most 20 s). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds of 50 ms, about 20 s. Unlike BootstrapTest.await it returns on
        // timeout without failing, so callers assert afterwards.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A final idle runs whatever the last round posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The game shows an interstitial once Pelmevex's is ready; Chartboost's and Kidoz's ads go first. */
    public static ActivityController<AdViewActivity> showInterstitial(ActivityController<? extends Activity> app) throws Exception {
        await(() -> AppTest.logged("pelmevex: interstitial ready"));
        // The third call reaches PelmeVex's interstitial; the two before go to the ads that come
        // first.
        for (int i = 0; i < 3; i++) {
            Enhance.showInterstitialAd(null);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return open(app);
    }

    /** The AdViewActivity the SDK started from the app's activity, created as Android would while pausing the app. */
    public static ActivityController<AdViewActivity> open(ActivityController<? extends Activity> app) throws Exception {
        Intent[] shown = new Intent[1];
        // A one-slot array, because the lambda cannot assign a local variable.
        await(() -> (shown[0] = shadowOf(app.get()).getNextStartedActivity()) != null);
        // The app is paused before the ad screen is built, in the order Android uses.
        app.pause();
        // The default handler is restored after the build, so a handler set during setup is not
        // left in place.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        ActivityController<AdViewActivity> ad = Robolectric.buildActivity(AdViewActivity.class, shown[0]).setup();
        Thread.setDefaultUncaughtExceptionHandler(handler);
        return ad;
    }

    /** The web view's navigation to a URL of the creative. */
    public static boolean go(AdViewActivity ad, String url) {
        WebView web = ad.getWebView();
        // True means the SDK handled the URL itself instead of letting the web view load it.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    /** A command of the emitted script, as pelmevex_types.createCommand writes it. */
    public static String command(String kind, String type, String name, String id, Object... args) throws Exception {
        JSONArray arguments = new JSONArray();
        // Arguments alternate name and value: "intParam0", 10 becomes
        // {"name":"intParam0","value":10}.
        for (int i = 0; i < args.length; i += 2) arguments.put(new JSONObject().put("name", args[i]).put("value", args[i + 1]));
        return new JSONObject().put("kind", kind).put("namespace", "pelmevex").put("type", type).put("name", name)
                .put("index", 0).put("id", id).put("arguments", arguments).toString();
    }

    /** The script's mbx_internal.raiseCommand(cmd), answered as JSON. */
    public static JSONObject raise(AdViewActivity ad, String kind, String type, String name, String id, Object... args) throws Exception {
        Object bridge = shadowOf(ad.getWebView()).getJavascriptInterface("mbx_internal");
        // Invoked by reflection on whatever object the web view registered as "mbx_internal".
        Method raise = bridge.getClass().getMethod("raiseCommand", String.class);
        raise.setAccessible(true);
        return new JSONObject((String) raise.invoke(bridge, command(kind, type, name, id, args)));
    }

    /** The metric call for the action (of this session, if it names one), or null before one reached the server. */
    public static String metric(String action) {
        List<String> calls;
        try {
            calls = TestApp.server().metricCalls();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // The appended "&" lets the action match at the end of the query, and keeps OnStarted from
        // matching OnStartedX. Calls without a session count; calls from another session do not.
        for (String call : calls)
            if ((call + "&").contains("mbrixAction=" + action + "&")
                    && (!call.contains("mbrixAppSession=") || call.contains("mbrixAppSession=" + App.getInstance().getSessionId()))) return call;
        return null;
    }
}
