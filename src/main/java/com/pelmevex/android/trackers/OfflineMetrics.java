/*
 * Metric URLs all pass through one daemon worker thread. postMetricEventViaWebView tries each URL
 * once and, when send reports the server unreachable, inserts it into a single SQLite table;
 * addDelayed later replays that table in insertion order. canRunMetrics tells callers whether a
 * replay is worth starting, and addMetricURLToDB stores a URL directly without trying it. Database
 * access shares the instance monitor, while network calls run outside it on the worker.
 */
package com.pelmevex.android.trackers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelmevex.android.network.AdServerService;
import com.pelmevex.android.utils.Loggy;
import com.pelmevex.android.utils.Utils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Metric URLs raised by the ad while showing: sent when online, kept in a SQLite table
 * when not, and sent later by addDelayed().
 */
public class OfflineMetrics {

    private static final String DB_NAME = "pelmevex_metrics.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "metrics";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_URL = "url";

    /**
     * Created once by getInstance and shared; only the context of the first call is kept, and
     * later arguments are ignored.
     */
    private static OfflineMetrics instance;

    private final Context context;
    private final SQLiteOpenHelper helper;
    /**
     * A single worker runs sends and replays one at a time in submission order, so a replay never
     * overlaps another send from this class; the daemon flag lets the process end with tasks still
     * queued.
     */
    private final ExecutorService sender = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "pelmevex-offline-metrics");
            t.setDaemon(true);
            return t;
        }
    });

    public static synchronized OfflineMetrics getInstance(Context context) {
        if (instance == null) {
            instance = new OfflineMetrics(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    private OfflineMetrics(Context context) {
        this.context = context;
        this.helper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // AUTOINCREMENT ids only grow, so ordering by _id gives the order in which rows
                // were inserted.
                db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + COLUMN_URL + " TEXT NOT NULL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // A version change drops the table, discarding every stored metric.
                db.execSQL("DROP TABLE IF EXISTS " + TABLE);
                onCreate(db);
            }
        };
    }

    public boolean isInternetAvailable() {
        return Utils.isNetworkConnected(context);
    }

    /**
     * Synchronized because TrackerManager calls this from the caller's thread while the worker
     * reads and deletes rows.
     */
    public synchronized void addMetricURLToDB(String url) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_URL, url);
        helper.getWritableDatabase().insert(TABLE, null, values);
        Loggy.tracker("stored offline metric " + url);
    }

    /**
     * Sends a metric URL the ad raised; kept for later if it cannot reach the server.
     */
    public void postMetricEventViaWebView(final String url) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                if (!send(url)) {
                    addMetricURLToDB(url);
                }
            }
        });
    }

    /**
     * true when stored metrics are waiting and can be sent now (only over WiFi if asked).
     */
    public boolean canRunMetrics(boolean wifiOnly) {
        if (!isInternetAvailable()) {
            return false;
        }
        if (wifiOnly) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo net = cm.getActiveNetworkInfo();
            // No active network, or one that is not WiFi such as mobile data, fails the WiFi-only
            // check.
            if (net == null || net.getType() != ConnectivityManager.TYPE_WIFI) {
                return false;
            }
        }
        // The row count is queried last, so the database is not touched while offline.
        return count() > 0;
    }

    /**
     * Sends the stored metrics in the order they came, removing each one done with; stops
     * at the first that cannot reach the server.
     */
    public void addDelayed() {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                List<Long> ids = new ArrayList<Long>();
                List<String> urls = new ArrayList<String>();
                // Rows are copied out under the lock, which is released before any network call so
                // that a slow send does not block storing; rows stored after this snapshot wait
                // for the next addDelayed.
                synchronized (OfflineMetrics.this) {
                    Cursor c = helper.getReadableDatabase().query(TABLE, new String[] { COLUMN_ID, COLUMN_URL },
                            null, null, null, null, COLUMN_ID);
                    try {
                        while (c.moveToNext()) {
                            ids.add(c.getLong(0));
                            urls.add(c.getString(1));
                        }
                    } finally {
                        c.close();
                    }
                }
                for (int i = 0; i < urls.size(); i++) {
                    // Stopping at the first unreachable URL keeps it and every later row, so the
                    // next replay resumes in the same order; a dropped metric counts as done and
                    // is deleted.
                    if (!send(urls.get(i))) {
                        break;
                    }
                    // Each row is deleted by id right after its own send, so a replay cut short
                    // later re-sends none that were already handled.
                    synchronized (OfflineMetrics.this) {
                        helper.getWritableDatabase().delete(TABLE, COLUMN_ID + "=?",
                                new String[] { String.valueOf(ids.get(i)) });
                    }
                }
            }
        });
    }

    private synchronized long count() {
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE, null);
        try {
            // An empty cursor yields 0.
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    /**
     * false when the metric could not reach the server and should be kept for later;
     * a metric the server refused or that is not a URL is dropped.
     */
    private boolean send(String url) {
        try {
            // The answer is ignored; only failing to connect, to resolve the host or to get a
            // reply in time returns false.
            AdServerService.getAdFromAdServer(url);
        } catch (ConnectException | UnknownHostException | SocketTimeoutException e) {
            Loggy.tracker("metric not sent, kept for later " + url, e);
            return false;
        } catch (Exception e) {
            Loggy.tracker("metric dropped " + url, e);
        }
        return true;
    }
}
