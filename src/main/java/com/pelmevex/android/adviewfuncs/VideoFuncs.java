/*
 * Passes the ad script's video calls straight to a DisplayHost, with no checks or state of its
 * own; the getters return whatever the host returns. The host is set through setDisplayHost, which
 * must run before any other method is called.
 */
package com.pelmevex.android.adviewfuncs;

/**
 * Script type pelmevex.VideoFuncs: the ad's control of the native video player.
 */
public class VideoFuncs {

    /**
     * Static, so a host set once serves every instance the script bridge creates; setting it again
     * replaces it for all of them.
     */
    private static DisplayHost displayHost;

    public static void setDisplayHost(DisplayHost host) {
        displayHost = host;
    }

    public void newPlayer(String url) {
        displayHost.newPlayer(url);
    }

    public void play() {
        displayHost.play();
    }

    public void pause() {
        displayHost.pause();
    }

    public void stop() {
        displayHost.stop();
    }

    public void setFrame(int x, int y, int width, int height) {
        displayHost.setFrame(x, y, width, height);
    }

    public float getCurrentPlaybackTime() {
        return displayHost.getCurrentPlaybackTime();
    }

    public void setControlStyle(int controlStyle) {
        displayHost.setControlStyle(controlStyle);
    }

    public int getControlStyle() {
        return displayHost.getControlStyle();
    }
}
