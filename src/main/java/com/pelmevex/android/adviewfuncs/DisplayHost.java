package com.pelmevex.android.adviewfuncs;

import java.util.HashMap;

/**
 * What the ad's script may ask of the activity showing it.
 */
public interface DisplayHost {
    void rewardConfirmation();

    void newPlayer(String url);

    void openURL(String url);

    HashMap<String, String> getSession();

    HashMap<String, String> getSocialVars();

    float getCurrentPlaybackTime();

    void setControlStyle(int controlStyle);

    int getControlStyle();

    void play();

    void pause();

    void stop();

    void setFrame(int x, int y, int width, int height);
}
