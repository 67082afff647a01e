package com.pelmevex.android.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class PelmeVexVideoView extends VideoView {
	private PlaybackListener playbackListener; 

	public PelmeVexVideoView(Context context) {
		super(context);
	}
	public PelmeVexVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public PelmeVexVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setPlaybackListener(PlaybackListener playbackListener) {
		this.playbackListener = playbackListener;
	}
	
	@Override
	public void start() {
		super.start();
		if (playbackListener != null)
			playbackListener.onPlaybackStarted();
	}
	
	@Override
	public void pause() {
		super.pause();
		if (playbackListener != null)
			playbackListener.onPlaybackPaused();
	}
	
	@Override
	public void stopPlayback() {
		super.stopPlayback();
		if (playbackListener != null)
			playbackListener.onPlaybackStopped();
	}
	
	@Override
	public void seekTo(int msec) {
		if (playbackListener != null) {
			if (msec > this.getCurrentPosition())
				playbackListener.onSeekForwardStarted();
			else if (msec < this.getCurrentPosition())
				playbackListener.onSeekBackwardStarted();
		}
		super.seekTo(msec);
	}
}
