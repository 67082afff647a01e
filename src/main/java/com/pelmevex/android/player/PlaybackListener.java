package com.pelmevex.android.player;

public interface PlaybackListener {
	/**
	 * Called whenever a player is either resumed or starts playback for the first time.
	 */
	public void onPlaybackStarted();
	/**
	 * Called whenever a player is paused.
	 */
	public void onPlaybackPaused();
	/**
	 * Called whenever playback is stopped.
	 */
	public void onPlaybackStopped();
	/**
	 * Called when a seek forward has been initiated.
	 */
	public void onSeekForwardStarted();
	/**
	 * Called when a seek backward has been initiated.
	 */
	public void onSeekBackwardStarted();
	/**
	 * Called when a seek has ended.
	 */
	public void onSeekStopped();
}
