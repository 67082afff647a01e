package com.pelmevex.android.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import com.pelmevex.android.adviewfuncs.DelegateFuncs;
import com.pelmevex.android.adviewfuncs.DisplayHost;
import com.pelmevex.android.adviewfuncs.Orientation;
import com.pelmevex.android.adviewfuncs.VideoFuncs;
import com.pelmevex.android.manifest.ManifestRequest;
import com.pelmevex.android.player.PelmeVexVideoView;
import com.pelmevex.android.player.PlaybackListener;
import com.pelmevex.android.player.PlaybackState;
import com.pelmevex.android.properties.App;
import com.pelmevex.android.properties.Device;
import com.pelmevex.android.scripting.ScriptManager;
import com.pelmevex.android.trackers.OfflineMetrics;
import com.pelmevex.android.trackers.TrackerManager;
import com.pelmevex.android.utils.Loggy;
import com.pelmevex.android.viewability.Moat;
import com.pelmevex.android.viewability.VolumeContentObserver;
import com.pelmevex.android.viewability.iAS;
import com.pelmevex.android.workflow.AdState;

import java.util.HashMap;

/**
 * Implements DisplayHost so page-side player and session calls reach this activity; onCreate hands
 * the instance to DelegateFuncs and VideoFuncs as their display host.
 */
@SuppressLint("SetJavaScriptEnabled")
public class AdViewActivity extends Activity implements DisplayHost {

    /**
     * MOAT and IAS serve twice: onCreate reads them as intent extra names, and getMapSession
     * writes them as session map keys, so the page sees each flag under the same name the
     * launching intent used.
     */
    private static final String IAS = "ias";
    private static final String OFFLINE_METRICS = "offlineMetrics";
    private static final String MOAT = "moat";
    private static final String SDK_BUILD_NUM = "sdkBuildNum";
    private static final String IS_NATIVE_VIDEO = "isNativeVideo";
    /**
     * Keys for the saved instance state; onCreate reads back the finished flag and the playback
     * position.
     */
    private static final String KEY_IS_PLAYING = "is-playing";
    private static final String KEY_PLAYBACK_FINISHED = "playback-finished";
    private static final String KEY_CURRENT_PLAYBACK_TIME = "current-playback-time";
    /**
     * Divisor that turns the video view's millisecond positions into the seconds returned by
     * getCurrentPlaybackTime, e.g. 2500 ms becomes 2.5.
     */
    private static final int TIME_FACTOR = 1000;

    /**
     * Keys of the session map built in getMapSession; each maps to a device, app or capability
     * value held as a string.
     */
    private static final String OSVER_KEY = "osver";
    private static final String MODEL_KEY = "model";
    private static final String MANU_KEY = "manu";
    private static final String SDKVER_KEY = "sdkver";
    private static final String UDID_KEY = "udid";
    private static final String OPTOUT_KEY = "trk";
    private static final String LAT_KEY = "lat";
    private static final String LONG_KEY = "long";
    private static final String CARRIER_KEY = "carrier";
    private static final String SID_KEY = "sid";
    private static final String APPID_KEY = "appid";
    private static final String BUNDLE_KEY = "bundleIdentifier";
    private static final String VIBRATE_KEY = "vibrate";
    private static final String CAMERA_KEY = "camera";
    private static final String CALENDAR_KEY = "calendar";
    private static final String PUBLIC_IP_ADDRESS = "public_ip_address";

    private boolean boundToService;
    private PelmeVexWebViewClient client;
    /**
     * Frame of the video view in pixels as last given by setFrame; these fields are volatile
     * because DisplayHost calls write them and Runnables posted to the UI thread read them.
     */
    private volatile int x;
    private volatile int y;
    private volatile int width;
    private volatile int height;
    private FrameLayout rootLayout;
    private WebView webView;
    private AdState ad;
    private PelmeVexVideoView videoView;
    private String url;
    /**
     * Video length in milliseconds, stored in onPrepared before onPlayerDurationAvailable is sent
     * to the page.
     */
    private volatile int duration;
    /**
     * One of the PlaybackState values, kept current by the video view's PlaybackListener and
     * checked in play().
     */
    private volatile int playbackState;
    /**
     * Set in onCompletion and cleared in play(); while it is set, getInternalPlaybackTime reports
     * the full duration and onResume does not restart the video.
     */
    private volatile boolean playbackFinished;
    /**
     * Position in milliseconds, saved in onPause or restored from instance state; play() seeks to
     * it when it is above zero.
     */
    private volatile int currentPlaybackTime;
    /**
     * 0 means no media controller; any other value attaches one and stretches the video to fill
     * its layer.
     */
    private volatile int controlStyle;
    private RelativeLayout relativeLayout;
    private int seekTime = 0;
    /**
     * Last millisecond value computed by getCurrentPlaybackTime; it is the seek target when focus
     * returns and when play() has no saved pause position.
     */
    private int lastCurrentPlaybackTime = 0;
    /**
     * Stays false until the first onResume, so the resume that follows onCreate does not send
     * onApplicationWillEnterForeground.
     */
    private boolean firstResume = false;
    private boolean closingAd = false;
    private boolean backButtonEnabled = false;
    public static final int ERROR_SURFACE_HAS_BEEN_RELEASED = 0;
    /**
     * Set when the ad closes so the finish notification also collapses the video frame to zero
     * size; each onResume clears it.
     */
    private boolean mCloseVideo;
    private int lastOrientation = -1;
    private boolean changedOrientation = false;
    /**
     * Flags from the launching intent, echoed into the session map; nativeVideo also makes
     * onCreate create a Moat video tracker, and it is passed to iAS.
     */
    private boolean offlineMetric;
    private boolean nativeVideo;
    private Moat moat;
    private iAS iAS;
    private boolean isIASEnabled;
    private boolean isMoatEnabled;
    private VolumeContentObserver contentObserver;
    private boolean mOnFocusFlag;
    /**
     * True once the video view is in relativeLayout, and play() re-adds the view only while it is
     * false. Audio-only sources never set it, so each play() of an mp3 or empty URL adds the view
     * again.
     */
    private boolean mVideoViewAdded;
    /**
     * True when the URL given to newPlayer is empty or ends in .mp3, in any letter case.
     */
    private boolean mVideoViewAudioFile;
    /**
     * Makes the back-key close path run at most once.
     */
    private boolean backPressed = false;

    /**
     * Called when the activity is first created.
     */
    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installs the chained ExceptionHandler as the process-wide default, so an uncaught
        // exception on any thread is logged before it is passed on.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

        Bundle extras = getIntent().getExtras();

        // Absent extras fall back to these defaults: offline metrics off, native video off, Moat
        // on, iAS off.
        offlineMetric = extras.getBoolean("offlineMetric", false);
        nativeVideo = extras.getBoolean("nativeVideo", false);
        isMoatEnabled = extras.getBoolean(MOAT, true);
        isIASEnabled = extras.getBoolean(IAS, false);

        mVideoViewAdded = false;
        mVideoViewAudioFile = false;
        mOnFocusFlag = false;
        // Registers this activity as the display host before the ad is looked up.
        DelegateFuncs.setDisplayHost(this);
        VideoFuncs.setDisplayHost(this);
        Loggy.activity("onCreate");
        // getAdController finishes the activity when the intent, its extras, the adunit key or the
        // matching ad is missing; the isFinishing check then stops setup, so nothing below touches
        // a null ad.
        getAdController();
        if (isFinishing()) {
            return;
        }

        // A fresh start begins at position zero; a recreated activity takes back its saved
        // position and finished flag.
        if (savedInstanceState == null) {
            playbackFinished = false;
            currentPlaybackTime = 0;

        } else {
            playbackFinished = savedInstanceState.getBoolean(KEY_PLAYBACK_FINISHED);
            currentPlaybackTime = savedInstanceState.getInt(KEY_CURRENT_PLAYBACK_TIME);
        }
        changedOrientation = false;
        moat = new Moat(this);
        iAS = new iAS(this, nativeVideo);

        // webView is null on a new instance, so the UI, the WebView, Moat tracking and the volume
        // observer are set up once per instance.
        if (webView == null) {
            createUI();
            initWebView();
            if (moat != null) {
                moat.startMoatAnalytics(isMoatEnabled);
                if (nativeVideo) {
                    moat.createVideoTracker();
                }
            }
            contentObserver = new VolumeContentObserver(new Handler(), this);
            contentObserver.registerService();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(KEY_PLAYBACK_FINISHED, playbackFinished);

        if (videoView != null) {
            outState.putBoolean(KEY_IS_PLAYING, videoView.isPlaying());
        }

        // A finished video saves position 0, so a recreated activity does not seek back to the
        // end.
        if (playbackFinished) {
            outState.putInt(KEY_CURRENT_PLAYBACK_TIME, 0);
        } else {
            Loggy.activity("onPauseSaveInstance = " + currentPlaybackTime);
            outState.putInt(KEY_CURRENT_PLAYBACK_TIME, currentPlaybackTime);
        }
    }

    /**
     * Each notify method runs its page callback on a new thread, so a lifecycle or media callback
     * on the UI thread does not wait on ScriptManager. Because each callback gets its own thread,
     * two callbacks fired close together may reach the page in either order.
     */
    private void notifyOnWillClose() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                onOnWillClose();
            }
        }).start();
    }

    /**
     * Exceptions from the duration callback are logged here rather than reaching the default
     * uncaught handler.
     */
    private void notifyPlayerDurationAvailable() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    playerDurationAvailable();

                } catch (Exception e) {
                    Loggy.activity("error : in notifyPlayerDuration", e);
                }
            }
        }).start();
    }

    /**
     * After telling the page that playback ended, collapses the video frame when the ad is
     * closing; setupVideoViewPosition posts that work to the UI thread itself.
     */
    private void notifyPlayerPlaybackDidFinish() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                playerPlaybackDidFinish();
                if (mCloseVideo) {
                    setupVideoViewPosition(0, 0, 0, 0);
                }
            }
        }).start();
    }

    private void notifyPlayerPlaybackStateDidChange() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                playerPlaybackStateDidChange();
            }
        }).start();
    }

    /**
     * Sends an Orientation code together with the display width and height in pixels.
     */
    private void notifyOrientationDidChange(final int orientation, final int width,
            final int height) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                orientationDidChange(orientation, width, height);
            }
        }).start();
    }

    private void notifyApplicationWillEnterForeground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                applicationWillEnterForeground();
            }
        }).start();
    }

    private void notifyApplicationDidEnterBackground() {
        Loggy.activity("Did Enter background");
        new Thread(new Runnable() {
            @Override
            public void run() {
                applicationDidEnterBackground();

            }
        }).start();
    }

    /**
     * Passes the captured image's content URI string, or "null" or "error", to the page's
     * onShouldRotateToOrientation handler.
     */
    private void notifyPhotoCaptured(final String image) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                shouldRotateToOrientation(image);

            }
        }).start();
    }

    /**
     * Called after a direct calendar insert; it runs onOrientationWillChange() in the page.
     */
    private void notifyCalendarEvent() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                orientationWillChange();

            }
        }).start();
    }

    /**
     * Sets ad from the adunit extra through the singleton's getByZone. Every failure path calls
     * finish() and leaves ad null, and onCreate detects this through isFinishing().
     */
    private void getAdController() {
        Intent intent = getIntent();
        if (intent == null) {
            Loggy.activity("finish: intent is null");
            finish();
        } else {
            Bundle bundle = intent.getExtras();
            if (bundle == null) {
                Loggy.activity("finish: intent.getExtras is null");
                finish();
            } else if (!bundle.containsKey("adunit")) {
                Loggy.activity("finish: intent.getExtras.containsKey(AD_UNIT) is null");
                finish();
            } else {
                String zone = bundle.getString("adunit");
                ad = PelmeVex.getInstance().getByZone(zone);

                if (ad == null) {
                    Loggy.activity("finish: adController is null");
                    finish();
                }
            }
        }
    }

    public static ViewGroup.LayoutParams createMatchParentLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Initial size of the video view; setupVideoViewPosition or setupFulscreenVideoView replace it
     * later.
     */
    private ViewGroup.LayoutParams createWrapContentLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public FrameLayout getLayout() {
        return rootLayout;
    }

    /**
     * Builds a FrameLayout with the WebView at the bottom and an empty RelativeLayout for video
     * stacked on top, both filling the screen. The root and the WebView are transparent, so
     * whatever lies behind shows through where the page draws nothing.
     */
    @SuppressLint("NewApi")
    private void createUI() {
        rootLayout = new FrameLayout(getApplicationContext());
        rootLayout.setLayoutParams(createMatchParentLayoutParams());

        webView = new WebView(this);

        // Remote debugging of WebView content is turned on from API 19, the first level that has
        // this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        webView.setLayoutParams(createMatchParentLayoutParams());
        rootLayout.addView(webView);

        relativeLayout = new RelativeLayout(getApplicationContext());
        relativeLayout.setLayoutParams(createMatchParentLayoutParams());

        rootLayout.addView(relativeLayout);

        rootLayout.setBackgroundColor(Color.TRANSPARENT);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Software layering applies only from API 11 up to, but not including, API 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        setContentView(rootLayout);
    }

    private void initWebView() {

        // ScriptManager gets the WebView before anything loads, so the page callbacks run through
        // execJS have a target.
        ScriptManager.getInstance().setView(webView);

        client = new PelmeVexWebViewClient();

        WebSettings webSettings = webView.getSettings();
        // The page's callbacks, such as onPlayerDurationAvailable, are JavaScript run through
        // ScriptManager, so JavaScript has to be on; with caching off, each show loads the content
        // again.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // From API 17 on, media in the page may start without a user tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Log.d("Pelmevex web", "HTML5");
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        // From API 21 on, mixed content uses compatibility mode, which lets a secure page load
        // some plain-http resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        webView.setWebViewClient(client);
        webView.setWebChromeClient(new WebChromeClient());

        Loggy.activity("webView: " + webView);
        Loggy.activity("adController: " + ad);

        // The ad's processed HTML is loaded with its local URL as the base, so relative references
        // in the page resolve against that location.
        String html = ad.getReplacedHtml();
        String localUrl = ad.getLocalUrl();

        if (iAS != null) {
            iAS.startiASSession(isIASEnabled);
        }
        webView.loadDataWithBaseURL(localUrl, html, "text/html", "UTF-8", null);
    }

    /**
     * Runs on the UI thread 500 ms after newPlayer. It creates a fresh video view for url, wires
     * its listeners, and applies the stored control style and frame. The view is not attached yet,
     * because play() adds it to relativeLayout.
     */
    private void initVideoView() {
        Loggy.activity("initVideoView()");
        videoView = new PelmeVexVideoView(getApplicationContext());
        videoView.setLayoutParams(createWrapContentLayoutParams());

        setupVideoViewListener();

        videoView.setVideoURI(Uri.parse(url));
        setupVideoViewControlStyle(controlStyle);
        setupVideoViewPosition(x, y, width, height);

        // Keeps the page from scrolling under the positioned video.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes move events; other touches reach the web view
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Does nothing before a video view exists; initVideoView applies the stored style again once
     * one is created.
     */
    private void setupVideoViewControlStyle(int controlStyle) {
        switch (controlStyle) {
        case 0:
            if (videoView != null) {
                videoView.setMediaController(null);
            }
            break;

        default:
            if (videoView != null) {
                videoView.setMediaController(new MediaController(this));
                setupFulscreenVideoView();
            }
            break;
        }
    }

    /**
     * Fills the RelativeLayout with zero margins, which replaces any frame set earlier through
     * setFrame.
     */
    private void setupFulscreenVideoView() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.leftMargin = 0;
        params.topMargin = 0;
        params.rightMargin = 0;
        params.bottomMargin = 0;
        Loggy.activity("setupFulscreenVideoView()");
        videoView.setLayoutParams(params);
    }

    /**
     * A width or height of zero hides the video after turning it black: at once for ads of type
     * vast, otherwise after 1000 ms. Any other size places it with margins x and y at that size
     * and shows it on top. E.g. setFrame(10, 20, 320, 180) gives a 320x180 view 10 px from the
     * left and 20 px from the top.
     */
    private void setupVideoViewPosition(final int x, final int y, final int width, final int height) {
        Loggy.activity("setupVideoViewPosition");
        // Always posted to the UI thread, because this method is also called from the background
        // thread in notifyPlayerPlaybackDidFinish.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ((width == 0) || (height == 0)) {
                    Loggy.activity("hiding video view");
                    Loggy.activity("video view is 0");
                    if (videoView != null) {
                        videoView.setBackgroundColor(Color.BLACK);

                        Loggy.activity("AdState = " + ad.getType());
                        if (ad.getType().equals("vast")) {
                            try {
                                videoView.setVisibility(View.GONE);
                            } catch (Exception e) {
                                Loggy.API("problem encountered in user code", e);
                            }

                        } else {
                            Loggy.activity("VideoComplete = " + playbackState);
                            // Created inside the UI-thread Runnable, so the delayed hide also runs
                            // on the UI thread; the view and the ad type are checked again when it
                            // fires.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if ((videoView != null)
                                            && (!ad.getType().equals("vast"))) {
                                        try {
                                            videoView.setVisibility(View.GONE);

                                        } catch (Exception e) {
                                            Loggy.API("problem encountered in user code", e);
                                        }
                                    }
                                }
                            }, 1000);
                        }
                    }
                } else {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,
                            height);
                    params.leftMargin = x;
                    params.topMargin = y;

                    if (videoView != null) {
                        videoView.setLayoutParams(params);
                        // setZOrderOnTop puts the video surface above the activity window, and so
                        // above the WebView.
                        videoView.setZOrderOnTop(true);
                        videoView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Called from initVideoView and again on each focus gain, because onStop clears the prepared,
     * completion and playback listeners.
     */
    private void setupVideoViewListener() {
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Loggy.player("onPrepared");
                if (moat != null) {
                    Loggy.player("onPrepared");
                    moat.trackVideoAd(ad, mp, videoView);
                }
                if (iAS != null) {
                    iAS.iAsVideoStartedEvent();
                }
                // Duration in milliseconds is stored before the page is notified.
                duration = videoView.getDuration();
                Loggy.activity("duration" + Integer.toString(duration));
                notifyPlayerDurationAvailable();

                // Every completed seek starts playback, so the seeks issued by play() and
                // onWindowFocusChanged also resume the video.
                mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        videoView.start();
                    }
                });
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Set before the page is notified, so time queries made from the page's finish
                // handler report the full duration.
                playbackFinished = true;
                Loggy.player("onCompletion");
                if (moat != null) {
                    Loggy.activity("adTracker onCompletion");
                    moat.videoComplete();
                }
                if (iAS != null) {
                    iAS.iASCompletionEvent();
                }
                notifyPlayerPlaybackDidFinish();
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Loggy.activity("VideoView.onError(" + mp + ", " + what + ", " + extra);
                Loggy.activity("VideoView onError");
                // Returning true marks the error as handled. That happens only for
                // MEDIA_ERROR_UNKNOWN with extra 0; every other error returns false and gets the
                // video view's default error handling.
                return (what == MediaPlayer.MEDIA_ERROR_UNKNOWN
                        && extra == 0);
            }
        });

        // Copies player events into playbackState and tells the page about every change except a
        // start.
        videoView.setPlaybackListener(new PlaybackListener() {

            // State before a seek began, restored when the seek stops, so a seek made while paused
            // returns to PAUSED.
            private int lastState;

            @Override
            public void onSeekForwardStarted() {
                Loggy.player("playbackState onSeekForwardStarted()");
                lastState = playbackState;
                playbackState = PlaybackState.SEEKING_FORWARD;
                notifyPlayerPlaybackStateDidChange();
            }

            @Override
            public void onSeekBackwardStarted() {
                Loggy.player("playbackState onSeekBackwardStarted()");
                lastState = playbackState;
                playbackState = PlaybackState.SEEKING_BACKWARD;
                notifyPlayerPlaybackStateDidChange();
            }

            @Override
            public void onSeekStopped() {
                Loggy.player("playbackState onSeekStopped()");
                playbackState = lastState;
                notifyPlayerPlaybackStateDidChange();
            }

            @Override
            public void onPlaybackStopped() {
                Loggy.player("playbackState onPlaybackStopped");
                playbackState = PlaybackState.STOPPED;
                notifyPlayerPlaybackStateDidChange();
            }

            @Override
            public void onPlaybackStarted() {
                Loggy.player("playbackState onPlaybackStarted()");
                playbackState = PlaybackState.PLAYING;
            }

            @Override
            public void onPlaybackPaused() {
                Loggy.player("playbackState onPlaybackPaused()");
                playbackState = PlaybackState.PAUSED;
                notifyPlayerPlaybackStateDidChange();
            }
        });
    }

    /**
     * With these cleared, a suspended player sends no prepared, completion or state events to the
     * page until onWindowFocusChanged sets them again.
     */
    private void removeVideoViewListener() {
        if (videoView != null) {
            videoView.setOnPreparedListener(null);
            videoView.setOnCompletionListener(null);
            videoView.setPlaybackListener(null);
        }
    }

    /**
     * Vibrates only when App reports that vibration is allowed; time is in milliseconds, and any
     * exception is logged.
     */
    public void vibrateDevice(long time) {
        try {
            if (App.getInstance().canVibrate()) {
                Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
                v.vibrate(time);
            }
        } catch (Exception e) {
            Loggy.activity("Vibrate Exception", e);
        }

    }

    /**
     * Request code 0 links the result to onActivityResult; when no camera app exists, the page
     * gets "error" at once.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, 0);
        } else {
            Loggy.activity("No camera avail");
            notifyPhotoCaptured("error");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the small bitmap in the "data" extra is used. It is inserted into the media store
        // and the page gets its content URI. On cancel, or when the insert returns no path, the
        // page gets "null".
        if (requestCode == 0 && resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            Bundle extras = data.getExtras();
            Bitmap imageBitmap = (Bitmap) extras.get("data");
            String path = MediaStore.Images.Media.insertImage(getApplicationContext()
                    .getContentResolver(), imageBitmap, null, null);
            notifyPhotoCaptured(path == null ? "null" : Uri.parse(path).toString());
        } else {
            notifyPhotoCaptured("null");
        }
    }

    /**
     * Without calendar write permission, the system insert screen opens prefilled for the user to
     * save. With permission, the event is written directly into calendar id 1. Both paths take
     * times in epoch milliseconds and set the zone to UTC.
     */
    @SuppressLint("NewApi")
    public void addCalendarEvent(long startMillis, long endMillis, String title, String description,
            String location) {
        if (!App.getInstance().canWriteCalendar()) {
            Intent intent = new Intent(Intent.ACTION_INSERT).setData(
                    CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startMillis)
                    .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endMillis)
                    .putExtra(Events.TITLE, title).putExtra(Events.DESCRIPTION, description)
                    .putExtra(Events.EVENT_LOCATION, location)
                    .putExtra(Events.SELF_ATTENDEE_STATUS, CalendarContract.Attendees.ATTENDEE_STATUS_ACCEPTED)
                    .putExtra(Events.EVENT_TIMEZONE, "UTC");
            startActivity(intent);
        } else {
            try {
                ContentValues event = new ContentValues();
                event.put(Events.DTSTART, startMillis);
                event.put(Events.DTEND, endMillis);
                event.put(Events.TITLE, title);
                event.put(Events.DESCRIPTION, description);
                event.put(Events.EVENT_LOCATION, location);
                event.put(Events.CALENDAR_ID, 1);
                event.put(Events.SELF_ATTENDEE_STATUS, CalendarContract.Attendees.ATTENDEE_STATUS_ACCEPTED);
                event.put(Events.EVENT_TIMEZONE, "UTC");

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);

                } else {
                    Uri EVENTS_URI = Uri.parse("content://calendar/events");
                    getContentResolver().insert(EVENTS_URI, event);
                }
                // Only the direct-insert path notifies the page; an exception, such as a
                // permission error, is logged and the page is not told.
                notifyCalendarEvent();
            } catch (Exception e) {
                Loggy.activity("Calendar permission issue", e);
            }
        }
    }

    /**
     * Maps display rotation to Orientation: 0 is portrait, 90 landscape left, 180 portrait upside
     * down and 270 landscape right; any other value stays portrait. Width and height are the
     * display's current size, so they follow the rotation.
     */
    private void handleConfigurationChange() {
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();

        int rotation = display.getRotation();
        Orientation newOrientation = Orientation.PORTRAIT;

        int width = display.getWidth();
        int height = display.getHeight();

        switch (rotation) {
        case Surface.ROTATION_0:
            Loggy.activity("Rotation 0");
            newOrientation = Orientation.PORTRAIT;

            break;
        case Surface.ROTATION_90:
            Loggy.activity("Rotation 90");
            newOrientation = Orientation.LANDSCAPE_LEFT;

            break;
        case Surface.ROTATION_180:
            Loggy.activity("Rotation 180");
            newOrientation = Orientation.PORTRAIT_UPSIDE_DOWN;

            break;
        case Surface.ROTATION_270:
            Loggy.activity("Rotation 270");
            newOrientation = Orientation.LANDSCAPE_RIGHT;

            break;
        default:
            break;
        }
        Loggy.activity("Rotation w:" + width + "  h:" + height);
        notifyOrientationDidChange(newOrientation.getValue(), width, height);
    }

    /**
     * Android calls this only for configuration changes the manifest declares this activity
     * handles itself; for other changes the activity is recreated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Loggy.activity("onConfigurationChanged");
        handleConfigurationChange();
    }

    @Override
    protected void onStart() {
        super.onStart();

        Loggy.activity("onStart");
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Power key events are consumed here, and the home screen is launched in their place.
        if (event.getKeyCode() == KeyEvent.KEYCODE_POWER) {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_HOME);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Detaches the listeners and suspends the player; onResume calls resume() to bring it
        // back.
        removeVideoViewListener();

        if (videoView != null) {
            videoView.suspend();
        }
        Loggy.activity("onStop()");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Playback restarts only for an unfinished video, and only once the WebView exists.
        if (webView != null) {
            if (iAS != null) {
                iAS.iASResumeEvent();
            }

            if ((videoView != null) && (!playbackFinished)) {
                videoView.setVisibility(View.VISIBLE);
                videoView.setEnabled(true);
                videoView.start();
                videoView.resume();

            }
        }

        mOnFocusFlag = false;
        mCloseVideo = false;
        // The first resume follows onCreate, so only later resumes send
        // onApplicationWillEnterForeground.
        if (firstResume) {
            notifyApplicationWillEnterForeground();
        } else {
            firstResume = true;
        }

        PelmeVex.getInstance().appWillEnterForeground();

        Loggy.activity("onResume()");
    }

    @Override
    protected void onPause() {

        super.onPause();

        if (videoView != null) {
            if (iAS != null) {
                iAS.iASPauseEvent();
            }
            // Position is saved before pausing, so play() and the saved instance state can seek
            // back to it.
            currentPlaybackTime = videoView.getCurrentPosition();
            seekTime = videoView.getCurrentPosition();
            videoView.pause();
            Loggy.activity("onPause()= " + videoView.getCurrentPosition());

        }

        PelmeVex.getInstance().appWillEnterBackground();
        notifyApplicationDidEnterBackground();

        Loggy.activity("onPause()");
    }

    @Override
    public void onBackPressed() {
        Loggy.activity("onBackPressed()");
        if (backButtonEnabled && !backPressed) {
            backPressed = true;
            if (moat != null) {
                moat.stopAdTracker();
            }
            if (iAS != null) {
                iAS.stopiASSession();
            }
            TrackerManager.getInstance().postEvent("OnBackPressed",
                    "Closed", ad);
            notifyOnWillClose();
            mCloseVideo = true;

            ad.notifyClose();

            if (videoView != null) {
                videoView.stopPlayback();
            }
            notifyPlayerPlaybackDidFinish();

            Loggy.activity("finish: closed properly");
            closingAd = true;
            AdViewActivity.this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        Loggy.activity("onDestroy()");
        if (contentObserver != null) {
            contentObserver.unregisterService();
        }

        // Errors while removing views or destroying the WebView are swallowed, so
        // super.onDestroy() still runs.
        try {
            rootLayout.removeAllViews();
            if (webView != null) {
                webView.destroy();
            }
        } catch (Exception e) {
            // do nothing
        }

        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        mOnFocusFlag = hasFocus;

        Loggy.activity("onWindowFocusChanged(" + hasFocus + ")");

        // On each focus gain, the listeners cleared in onStop are restored and the video seeks to
        // the time last read by the page; onSeekComplete then starts playback.
        if (hasFocus) {
            Loggy.activity("onWindowFocus from resume");
            if (videoView != null) {
                setupVideoViewListener();
                Loggy.activity("onPause() seek= " + lastCurrentPlaybackTime + "="
                        + currentPlaybackTime);
                videoView.requestFocus();
                videoView.seekTo(lastCurrentPlaybackTime);
            }
        }
    }

    @Override
    public void rewardConfirmation() {
        Loggy.log("DisplayHost", "rewardConfirmation()");
        ad.notifyRewardConfirmation(getApplicationContext());
    }

    /**
     * Treats the URL as audio when it is empty or when its last dot-separated part is mp3. E.g.
     * "clip.MP3" splits into [clip, MP3] and counts as audio, while "a.mp4" does not. The video
     * view is built 500 ms later on the UI thread.
     */
    @Override
    public void newPlayer(String url) {
        Loggy.log("DisplayHost", "newPlayer('" + url + "')");
        this.url = url;
        mVideoViewAudioFile = false;
        String[] dots = url.split("\\.");
        int dot = dots.length;
        if (url.length() == 0) {
            mVideoViewAudioFile = true;
        } else {
            if ((dot > 0) && dots[dot - 1].equalsIgnoreCase("mp3")) {
                mVideoViewAudioFile = true;
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Loggy.activity("onNewPlayer()");
                        initVideoView();
                    }
                }, 500);
            }
        });
    }

    /**
     * Records a click with iAS and on the ad, then opens the URL in a new task through whichever
     * app handles ACTION_VIEW for it.
     */
    @Override
    public void openURL(String url) {
        Loggy.log("DisplayHost", "openURL('" + url + "')");
        if (iAS != null) {
            iAS.iASClickEvent();
        }
        ad.clicked = true;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    @Override
    public HashMap<String, String> getSession() {
        Loggy.log("DisplayHost", "getSession()");
        return getMapSession(offlineMetric, nativeVideo, isMoatEnabled, isIASEnabled);
    }

    /**
     * Builds a new map on each call. Every value is a string: booleans and coordinates become text
     * through concatenation, so a null IP address becomes the text "null".
     */
    public static HashMap<String, String> getMapSession(boolean offlineMetrics, boolean nativeVideo,
            boolean ismoatEnabled, boolean isiasEnabled) {
        HashMap<String, String> map = new HashMap<String, String>();

        map.put(UDID_KEY, Device.getInstance().getDeviceId());
        map.put(SID_KEY, App.getInstance().getSessionId());
        map.put(APPID_KEY, App.getInstance().getAppID());
        map.put(BUNDLE_KEY, App.getInstance().getAppBundle());
        map.put(OPTOUT_KEY, Device.getInstance().isAdvertisingOptOutEnabled() + "");
        map.put(LAT_KEY, App.getInstance().getLatitude() + "");
        map.put(LONG_KEY, App.getInstance().getLongitude() + "");
        map.put(CARRIER_KEY, Device.getInstance().getCarrier());
        map.put(MODEL_KEY, android.os.Build.MODEL);
        map.put(MANU_KEY, android.os.Build.MANUFACTURER);
        map.put(OSVER_KEY, android.os.Build.VERSION.RELEASE);
        map.put(SDKVER_KEY, ManifestRequest.LIBRARY_VERSION);
        map.put(VIBRATE_KEY, App.getInstance().canVibrate() + "");
        map.put(CAMERA_KEY, App.getInstance().canTakePhoto() + "");
        map.put(CALENDAR_KEY, App.getInstance().canWriteCalendar() + "");
        map.put(PUBLIC_IP_ADDRESS, Device.getInstance().getIpAddress() + "");
        map.put(OFFLINE_METRICS, Boolean.toString(offlineMetrics));
        map.put(SDK_BUILD_NUM, "001");
        map.put(IS_NATIVE_VIDEO, Boolean.toString(nativeVideo));
        map.put(MOAT, Boolean.toString(ismoatEnabled));
        map.put(IAS, Boolean.toString(isiasEnabled));
        Loggy.delegate("sessionMap: " + map);

        return map;
    }

    @Override
    public HashMap<String, String> getSocialVars() {
        Loggy.log("DisplayHost", "getSocialVars()");
        return ad.getMbrixVars();
    }

    /**
     * Returns seconds as a float; a zero or negative millisecond value gives 0, and 2500 ms gives
     * 2.5. It also stores the millisecond value in lastCurrentPlaybackTime, which later seeks use.
     */
    @Override
    public float getCurrentPlaybackTime() {
        Loggy.log("DisplayHost", "getCurrentPlaybackTime()");

        lastCurrentPlaybackTime = getInternalPlaybackTime();

        Loggy.player("currentPlaybackTime(" + lastCurrentPlaybackTime / (float) TIME_FACTOR + ")");

        return lastCurrentPlaybackTime < 0.00001 ? 0f : (float) lastCurrentPlaybackTime
                / (float) TIME_FACTOR;
    }

    /**
     * Stored so that initVideoView can apply the style to a video view created later.
     */
    @Override
    public void setControlStyle(int controlStyle) {
        Loggy.log("DisplayHost", "setControlStyle('" + controlStyle + "')");

        this.controlStyle = controlStyle;

        setupVideoViewControlStyle(controlStyle);
    }

    @Override
    public int getControlStyle() {
        Loggy.log("DisplayHost", "getControlStyle()");
        return 0;
    }

    /**
     * Blocks the calling thread for one second, then works on the UI thread. It attaches the video
     * view if needed and starts it. It seeks to the saved pause position when that is above zero,
     * or else to the time last reported to the page. A finished video gets no seek. Finally the
     * finished flag is cleared.
     */
    @Override
    public void play() {
        Loggy.log("DisplayHost", "play()");

        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Loggy.log("DisplayHost", "play() in activity");
                if (!mVideoViewAdded) {
                    // Clearing the layer first leaves only the current video view in it.
                    relativeLayout.removeAllViews();
                    relativeLayout.addView(videoView);
                    if (!mVideoViewAudioFile) {
                        mVideoViewAdded = true;
                    }
                    videoView.start();
                }

                if ((currentPlaybackTime > 0) && (!playbackFinished)) {
                    Loggy.activity("onPause current = " + currentPlaybackTime);
                    videoView.seekTo(currentPlaybackTime);
                } else if (!playbackFinished) {
                    Loggy.activity("onPause currentLast = " + lastCurrentPlaybackTime);
                    videoView.seekTo(lastCurrentPlaybackTime);
                }

                playbackFinished = false;
                if ((playbackState != PlaybackState.PAUSED)
                        && (playbackState != PlaybackState.PLAYING)) {
                    Loggy.activity("PlayVideo " + videoView.getCurrentPosition());
                }

            }
        });

    }

    /**
     * Picks a position in milliseconds. When finished, it returns the full duration. With a saved
     * pause position, it returns the live position while playing and the saved position otherwise.
     * Without one, it returns the live position while playing, also clearing the view's black
     * background on the UI thread, and otherwise the last reported time.
     */
    private int getInternalPlaybackTime() {
        int playbackTime;
        if (playbackFinished) {
            playbackTime = videoView.getDuration();
        } else if (currentPlaybackTime > 0) {
            if (videoView.isPlaying()) {
                playbackTime = videoView.getCurrentPosition();
            } else {
                playbackTime = currentPlaybackTime;
            }
        } else if (videoView.isPlaying()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    videoView.setBackgroundColor(Color.TRANSPARENT);
                }
            });
            playbackTime = videoView.getCurrentPosition();
        } else {
            playbackTime = lastCurrentPlaybackTime;
        }
        return playbackTime;
    }

    @Override
    public void pause() {
        Loggy.log("DisplayHost", "pause()");
        videoView.pause();
    }

    @Override
    public void stop() {
        Loggy.log("DisplayHost", "stop()");
        // Skipped after completion, so a finished player is not stopped a second time.
        if (!playbackFinished) {
            videoView.stopPlayback();
        }
    }

    @Override
    public void setFrame(int x, int y, int width, int height) {
        Loggy.log("DisplayHost", "setFrame('" + x + "', '" + y + "', '" + width + "', '" + height
                + "')");

        // Stored so that a video view created later by initVideoView gets the same frame.
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;

        setupVideoViewPosition(x, y, width, height);
    }

    /**
     * Each of these methods runs one global function in the page through ScriptManager, with any
     * values written into the script text.
     */
    private void orientationWillChange() {
        ScriptManager.getInstance().execJS("onOrientationWillChange()");
    }

    private void orientationDidChange(int orientation, int width, int height) {
        ScriptManager.getInstance().execJS(
                "onOrientationDidChange(" + orientation + ", " + width + ", " + height + ")");
    }

    private void applicationDidEnterBackground() {
        ScriptManager.getInstance().execJS("onApplicationDidEnterBackground()");
    }

    private void applicationWillEnterForeground() {
        ScriptManager.getInstance().execJS("onApplicationWillEnterForeground()");
    }

    private void playerPlaybackDidFinish() {
        ScriptManager.getInstance().execJS("onPlayerPlaybackDidFinish()");
    }

    private void playerPlaybackStateDidChange() {
        ScriptManager.getInstance().execJS("onPlayerPlaybackStateDidChange()");
    }

    private void playerDurationAvailable() {
        ScriptManager.getInstance().execJS("onPlayerDurationAvailable()");
    }

    private void onOnWillClose() {
        ScriptManager.getInstance().execJS("onOnWillClose()");
    }

    /**
     * Passes image to the page function as a single-quoted string argument.
     */
    private void shouldRotateToOrientation(String image) {
        ScriptManager.getInstance().execJS("onShouldRotateToOrientation('" + image + "')");
    }

    private class PelmeVexWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // Once the page has loaded, it receives the online status, the current volume and,
            // when present, the ad's DFP JSON as the argument of receivePayload.
            sendOnlineStatus(OfflineMetrics.getInstance(getApplicationContext())
                    .isInternetAvailable());

            if (contentObserver != null) {
                setVolumeForJS(contentObserver.currentVolumeRightNow());
            }
            if (ad.getDfpJSON() != null) {
                ScriptManager.getInstance().execJS("receivePayload(" + ad.getDfpJSON() + ")");
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            Loggy.adViewGroup("URL FOR MBRIX: " + url);
            if (url.startsWith("mbrix://calendar_")) {
                // the fields are percent-decoded, so a title or description can hold an underscore as %5F
                String[] event = url.split("_", 6);
                try {
                    addCalendarEvent(Long.valueOf(event[1]),
                            Long.valueOf(event[2]), Uri.decode(event[3]), Uri.decode(event[4]),
                            Uri.decode(event[5]));
                } catch (RuntimeException e) {
                    Loggy.activity("Calendar request not understood: " + url, e);
                }
            } else if (url.equals("mbrix://camera")) {
                dispatchTakePictureIntent();
            } else if (url.startsWith("mbrix://vibrate_")) {
                vibrateDevice(Long.valueOf(url.split("_")[1]));
            } else if (url.startsWith("mbrix://videotop")) {
                Loggy.activity("VideoStop");
                if (relativeLayout == null) {
                    return true;
                }

                relativeLayout.bringToFront();

                if (relativeLayout != null) {
                    relativeLayout.setBackgroundColor(Color.TRANSPARENT);
                }

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    rootLayout.requestLayout();
                    rootLayout.invalidate();
                }
            } else if (url.startsWith("mbrix://webviewtop")) {
                if (webView == null) {
                    return true;
                }

                webView.bringToFront();

                if (relativeLayout != null) {
                    relativeLayout.setBackgroundColor(Color.BLACK);
                }

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    rootLayout.requestLayout();
                    rootLayout.invalidate();
                }
            } else if (url.equals("mbrix://landscape")) {
                Loggy.log("mbrix-url-calls", "setLandscape orientation");
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else if (url.equals("mbrix://portrait")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else if (url.equals("mbrix://sensor")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
            } else if (url.startsWith("mbrix://command")) {
                String cmd = url.replace("mbrix://command?cmd=", "");
                ScriptManager.getInstance().execCommand(cmd);
            } else if (url.equals("mbrix://allow-back")) {
                backButtonEnabled = true;
            } else if (url.startsWith("mbrix://metrics")) {
                String query[] = url.split("metrics");

                String[] appTrackURL = TrackerManager.getInstance().getURL().split("\\?");
                String metricsURL = appTrackURL[0] + query[1];
                if (OfflineMetrics.getInstance(getApplicationContext()).isInternetAvailable()) {
                    OfflineMetrics.getInstance(getApplicationContext()).postMetricEventViaWebView(
                            metricsURL);
                } else {
                    addMetricsToDB(metricsURL);
                }

            } else if (url.equals("mbrix://optin")) {
                // On opt-in, Moat starts web tracking and iAS records the opt-in.
                if (moat != null) {
                    moat.startWebTracking();
                }
                if (iAS != null) {
                    iAS.recordOptIn();
                }

            } else if (url.startsWith("mbrix://open?url=")) {
                openClickOut(url);

            } else if (url.equals("mbrix://close")) {
                // Unregisters the volume observer, stops both trackers, stops the video, notifies
                // the ad and the page, then finishes. This is the only branch that returns false.
                Loggy.activity("AdViewCloseEvent");
                if (contentObserver != null) {
                    contentObserver.unregisterService();
                }
                if (moat != null) {
                    moat.stopAdTracker();
                }
                if (iAS != null) {
                    iAS.stopiASSession();
                }
                mCloseVideo = true;
                ad.notifyClose();

                if (videoView != null) {
                    videoView.stopPlayback();
                }

                notifyPlayerPlaybackDidFinish();

                Loggy.activity("finish: closed properly");
                closingAd = true;
                AdViewActivity.this.finish();
                return false;
            }
            return true;
        }

        private void openClickOut(String url) {

            String[] urlArray = url.split("url=");

            if ((urlArray.length > 1) && (urlArray[1] != null)) {
                String[] clickArray = urlArray[1].split("&");
                if ((clickArray.length > 1) && (clickArray[0] != null) && (clickArray[1] != null)) {
                    if (clickArray[1].equals("local=true")) {
                        ad.clicked = true;
                        try {
                            Intent intent = new Intent(AdViewActivity.this, ClickOutActivity.class);
                            intent.putExtra("url", clickArray[0]);
                            intent.putExtra("title", ad.getBrandName());
                            AdViewActivity.this.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            openURL(clickArray[0]);
                        }
                    } else {
                        openURL(clickArray[0]);
                    }
                }

            }
        }
    }

    /**
     * Logs the exception, then hands it to the handler that was the default before the first
     * ExceptionHandler was installed; when there was none, it kills the process.
     */
    public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

        private final Activity myContext;
        private final Thread.UncaughtExceptionHandler previous;

        public ExceptionHandler(Activity context) {
            myContext = context;
            Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
            // When the current default is already an ExceptionHandler, as after the activity is
            // recreated, its saved predecessor is reused, so handlers do not nest once per
            // onCreate.
            previous = current instanceof ExceptionHandler ? ((ExceptionHandler) current).previous : current;
        }

        @Override
        public void uncaughtException(Thread thread, Throwable exception) {
            Loggy.activity("uncought excpetion", exception);
            if (previous != null) {
                previous.uncaughtException(thread, exception);
                return;
            }

            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }

    /**
     * Passes the volume to the page's MBRIX.setVolume as a numeric literal.
     */
    public void setVolumeForJS(float volume) {
        ScriptManager.getInstance().execJS("MBRIX.setVolume(" + volume + ")");
    }

    /**
     * Tells the page through MBRIX.isOnline whether OfflineMetrics sees a working connection.
     */
    public void sendOnlineStatus(boolean status) {
        ScriptManager.getInstance().execJS("MBRIX.isOnline(" + Boolean.toString(status) + ")");
    }

    /**
     * Stores the metrics URL in the OfflineMetrics database.
     */
    public void addMetricsToDB(String URL) {
        OfflineMetrics.getInstance(getApplicationContext()).addMetricURLToDB(URL);
    }

    public WebView getWebView() {
        return webView;
    }

    public RelativeLayout getRelativeLayout() {
        return relativeLayout;
    }

}
