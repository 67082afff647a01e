/*
 * Hands the Enhance SDK the Chartboost, Kidoz and Pelmevex common and interstitial classes plus
 * AppsFlyer analytics as the activity is created, and lets Enhance see each Back press before the
 * activity's default handling.
 */
package com.torbero.puzrelicmatch;

import android.app.Activity;
import android.os.Bundle;

import com.sysafen.enhance.Enhance;
import com.sysafen.thirdparty.analytics.AnalyticsAppsFlyer;
import com.sysafen.thirdparty.common.CommonChartboost;
import com.sysafen.thirdparty.common.CommonKidoz;
import com.sysafen.thirdparty.common.CommonPelmevex;
import com.sysafen.thirdparty.interstitial.InterstitialChartboost;
import com.sysafen.thirdparty.interstitial.InterstitialKidoz;
import com.sysafen.thirdparty.interstitial.InterstitialPelmevex;

public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Enhance.initialize(this, CommonChartboost.class, CommonKidoz.class, CommonPelmevex.class,
				AnalyticsAppsFlyer.class, InterstitialChartboost.class, InterstitialKidoz.class, InterstitialPelmevex.class);
	}

	@Override
	public void onBackPressed() {
		// Enhance gets the press first; super.onBackPressed still runs afterwards, whatever
		// Enhance does with it.
		Enhance.onBackPressed(this);
		super.onBackPressed();
	}
}
