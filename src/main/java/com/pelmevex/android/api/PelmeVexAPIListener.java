/*
 * Callbacks PelmeVex makes about the service and about each zone's AdState; onAdClosed also tells
 * whether the ad rewarded the player.
 */
package com.pelmevex.android.api;

import com.pelmevex.android.workflow.AdState;

import java.util.HashMap;

/**
 * The service listener PelmeVex reports to.
 */
public interface PelmeVexAPIListener {
    void onServiceStarted();

    void onAdDidLoad(AdState adState);

    void onAdDidFail(AdState adState);

    void onAdClosed(AdState adState, boolean rewarded, HashMap<String, String> vars);
}
