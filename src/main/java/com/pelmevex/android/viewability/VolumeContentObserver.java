/*
 * Pushes the device's music volume to the ad activity whenever system settings change.
 * registerService subscribes this observer to Settings.System through the application context, so
 * each change triggers onChange, which reads the volume as a fraction from 0 to 1 and forwards it
 * through setVolumeForJS. unregisterService must use the same context to stop the updates.
 */
package com.pelmevex.android.viewability;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;

import com.pelmevex.android.core.AdViewActivity;
import com.pelmevex.android.utils.Loggy;

public class VolumeContentObserver extends ContentObserver {

    private AudioManager audioManager;
    private AdViewActivity adViewActivity;

	public VolumeContentObserver(final Handler handler, AdViewActivity adViewActivity) {
		super(handler);
        this.adViewActivity = adViewActivity;
        audioManager = (AudioManager) adViewActivity.getSystemService(Context.AUDIO_SERVICE);
	}

    // Music stream volume scaled against the stream's maximum
    public float currentVolumeRightNow() {
        // The float cast avoids integer division: volume 7 of a maximum of 15 gives about 0.467
        // rather than 0.
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                / (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

	@Override
	public boolean deliverSelfNotifications() {
		return false;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);

        float currentVolume = currentVolumeRightNow();
        adViewActivity.setVolumeForJS(currentVolume);

        Loggy.adViewGroup("Volume now " + currentVolume);
	}

    public void registerService() {
        Context applicationContext = adViewActivity.getApplicationContext();
        // notifyForDescendants is true, so changes under any sub-URI reach onChange, including
        // settings unrelated to volume.
        applicationContext.getContentResolver().registerContentObserver(
                Settings.System.CONTENT_URI, true,
                this);
    }

    public void unregisterService() {
        Context applicationContext = adViewActivity.getApplicationContext();
        applicationContext.getContentResolver().unregisterContentObserver(this);
    }

}
