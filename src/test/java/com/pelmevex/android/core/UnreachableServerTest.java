package com.pelmevex.android.core;

import static com.pelmevex.android.core.BootstrapTest.await;
import static com.pelmevex.android.core.BootstrapTest.configure;
import static com.torbero.puzrelicmatch.AppTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelmevex.android.api.PelmevexAPI;
import com.sysafen.enhance.Enhance;
import com.torbero.puzrelicmatch.TestApp;

import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** In its own class (JVM): the retries it leaves behind would run into other tests. */
@RunWith(RobolectricTestRunner.class)
public class UnreachableServerTest {
    /**
     * Counts the ManifestManager log lines for failed init manifest downloads. Each one is one
     * attempt against the closed port.
     */
    static int failures() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ManifestManager"))
            if (item.msg.startsWith("Failed to download loadManifestInit")) n++;
        return n;
    }

    /**
     * Counts threads whose stack passes through a DelayedWorkQueue, which is where idle
     * scheduled-executor threads wait.
     */
    static long schedulerThreads() {
        return Thread.getAllStackTraces().values().stream()
                .filter(stack -> Arrays.stream(stack).anyMatch(f -> f.getClassName().endsWith("DelayedWorkQueue"))).count();
    }

    @Test
    public void unreachableServerIsRetriedAndNeverReportsStarted() throws Exception {
        int port;
        // Port 0 lets the OS pick a free port. The socket closes at once, so nothing listens there
        // and every request is refused.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String nowhere = "http://localhost:" + port;
        configure("fgl.pelmevex.base_url", nowhere);
        System.setProperty("pelmevex.init_url", nowhere + "/init/");
        System.setProperty("pelmevex.metrics_url", nowhere + "/v2/metrics/?");
        TestApp.start();
        // Two failures show the first attempt was retried.
        await(() -> failures() >= 2);

        // a load without a manifest fails: no ad state, nothing reported
        PelmevexAPI.getInstance().load(Enhance.getForegroundActivity(), "flex");
        Thread.sleep(500); // time for a report that should not come
        await(() -> true);
        assertNull(PelmeVex.getInstance().getAdController("flex"));
        assertFalse(logged("pelmevex: onServiceStarted()"));
        assertTrue(logged("pelmevex: service not started yet, wait on service to load interstitial video"));
        assertFalse(logged("pelmevex: interstitial ready") || logged("pelmevex: interstitial unavailable"));
        // each retry's scheduler ends once its retry ran: the next retry leaves no more of them behind
        long schedulers = schedulerThreads();
        // Waits up to 600 × 50 ms = 30 s for a third failure, then lets that retry's scheduler
        // wind down before the count is compared.
        for (int i = 0; i < 600 && failures() < 3; i++) Thread.sleep(50);
        Thread.sleep(500);
        assertEquals(schedulers, schedulerThreads());
    }
}
