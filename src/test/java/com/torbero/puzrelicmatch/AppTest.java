/*
 * Tests of the game app: its start creates and initialises the Chartboost, Kidoz, AppsFlyer and
 * Pelmevex connectors through Enhance and forwards the activity lifecycle to them. A local
 * notification is built from the alarm's extras, and the install referrer receiver stores only the
 * utm_source value. logged, used by the other test classes, searches the Enhance log tag for an
 * exact message.
 */
package com.torbero.puzrelicmatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.sysafen.thirdparty.common.CommonChartboost;
import com.sysafen.thirdparty.common.CommonKidoz;
import com.torbero.puzrelicmatch.util.ReferrerReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import fgl.com.chartboost.sdk.Chartboost;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Exact match on the whole message against every line logged under Enhance so far. It returns
     * false when none match, so a message with extra text never counts.
     */
    public static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Enhance"))
            if (item.msg.equals(message)) return true;
        return false;
    }

    @Test
    public void startCreatesAndInitialisesTheConnectorsAndForwardsTheLifecycle() throws Exception {
        ActivityController<MainActivity> app = TestApp.start();

        assertTrue(CommonChartboost.getInstance().isConfigured());
        assertTrue(CommonKidoz.getInstance().isInitialized());
        assertFalse(AppsFlyerLib.getInstance().isTrackingStopped());
        assertTrue(logged("chartboost: interstitial ready"));
        assertTrue(logged("kidoz: interstitial ready"));
        assertTrue(logged("pelmevex: onResume"));

        // the back press reaches Chartboost, which closes the ad on screen
        Chartboost.showInterstitial("Default");
        app.get().onBackPressed();
        assertTrue(logged("chartboost: interstitial completed"));
        // The pause reaches Pelmevex through the lifecycle forwarding, as the onPause log line
        // shows.
        app.pause();
        assertTrue(logged("pelmevex: onPause"));
        app.destroy();
    }

    @Test
    public void localNotificationShowsTheTextsAndOpensTheGame() {
        Context context = RuntimeEnvironment.getApplication();
        // The id extra, 7, is the notification id read back below.
        Intent alarm = new Intent(context, LocalNotifBroadcastReceiver.class)
                .putExtra("alarm_title", "Relics await").putExtra("alarm_message", "Come back and match").putExtra("id", 7);
        new LocalNotifBroadcastReceiver().onReceive(context, alarm);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(7);
        assertEquals("Relics await", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Come back and match", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.notif, notification.getSmallIcon().getResId());
        assertNotNull(notification.getLargeIcon());
        // getSavedIntent gives the Intent that the content PendingIntent wraps, which must open
        // MainActivity.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void installReferrerKeepsOnlyTheUtmSource() {
        Context context = RuntimeEnvironment.getApplication();
        ReferrerReceiver receiver = new ReferrerReceiver();
        // A referrer without utm_source stores nothing under InstallReferral in the DEFAULT
        // preferences.
        receiver.onReceive(context, new Intent().putExtra("referrer", "utm_medium=cpc&utm_campaign=spring"));
        assertNull(context.getSharedPreferences("DEFAULT", Context.MODE_PRIVATE).getString("InstallReferral", null));

        // The value is URL-decoded: google%20play is stored as "google play", and the other
        // parameters are dropped.
        receiver.onReceive(context, new Intent().putExtra("referrer", "utm_source=google%20play&utm_medium=cpc"));
        assertEquals("google play", context.getSharedPreferences("DEFAULT", Context.MODE_PRIVATE).getString("InstallReferral", null));
    }
}
