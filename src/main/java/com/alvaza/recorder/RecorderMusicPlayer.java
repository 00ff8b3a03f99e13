/*
 * Wraps RecordMediaPlayer for a background music track. setMusicInfo loads the track's path, mix
 * factor and trim range, starts an asynchronous prepare and pauses. The constructor registers one
 * set of listeners on the base class; they forward each event to whichever typed listener field is
 * set at the time, with this player as the source. Listeners can therefore be set or replaced at
 * any point, and release clears them. The timeline getters need setMusicInfo to have been called
 * first.
 */
package com.alvaza.recorder;

import com.alvaza.Music;

import java.io.IOException;

final class RecorderMusicPlayer extends RecordMediaPlayer {

	/**
	 * Interface definition of a callback to be invoked when playback
	 * completes.
	 */
	public interface OnCompletionListener {

		void onCompletion(RecorderMusicPlayer mTimelineVideo);
	}

	/**
	 * Interface definition of a callback to be invoked when playback
	 * fails.
	 */
	public interface OnErrorListener {

		boolean onError(RecorderMusicPlayer mTimelineVideo, int what, int extra);
	}

	public interface OnInfoListener {

		boolean onInfo(RecorderMusicPlayer mTimelineVideo, int what, int extra);
	}

	/**
	 * Interface definition for a callback to be invoked when the playback
	 * engine is ready prepared.
	 */
	public interface OnPreparedListener {

		void onPrepared(RecorderMusicPlayer mTimelineVideo);
	}

	public interface onProgressListener extends RecordMediaPlayer.OnProgressListener {
	}

	private OnInfoListener mOnInfoListener;
	private OnPreparedListener mOnPreparedListener;
	private OnCompletionListener mOnCompletionListener;
	private OnErrorListener mOnErrorListener;
	boolean isApply;
	// MusicInfo.
	private Music mMusicInfo;

	public RecorderMusicPlayer() {
		super();
		TAG = "RecorderCore(Music)";
		initAllListener();
	}

	public int getTimelineStart() {
		// The Music value is scaled by 1000 and truncated to int; 1.5 gives 1500.
		return (int) (mMusicInfo.getTimelineStart() * 1000);
	}

	public int getTimelineEnd() {
		int timelineEnd = (int) (mMusicInfo.getTimelineEnd() * 1000);
		// A non-positive end means open-ended and yields Integer.MAX_VALUE; 2.5 gives 2500.
		if (timelineEnd <= 0) {
			return Integer.MAX_VALUE;
		} else {
			return timelineEnd;
		}
	}

	public Music getMusicInfo() {
		return mMusicInfo;
	}

	public RecorderMusicPlayer setMusicInfo(Music musicInfo) throws IOException {
		mMusicInfo = musicInfo;
		setDataSource(musicInfo.getMusicPath());
		// The percentage becomes a 0–1 factor before reaching native; 50 gives 0.5.
		native_setMixFactor(musicInfo.getMixFactor() / 100f);
		setAutoRepeat(false);
		setTimeRange(mMusicInfo.getTrimStart(), mMusicInfo.getTrimEnd());
		prepareAsync();
		pause();
		return this;
	}

	@Override
	public final void release() {
		// The base player is released first, then the listener fields are nulled; the forwarding
		// listeners check for null and drop any later events.
		super.release();
		mOnCompletionListener = null;
		mOnErrorListener = null;
		mOnInfoListener = null;
		mOnPreparedListener = null;
	}

	private void initAllListener() {
		super.setInfoListener(new RecordMediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(RecordMediaPlayer mediaPlayer, int arg1, int arg2) {
				if (null != mOnInfoListener) {
					// The info result comes from the caller's listener; with none set it is false.
					return mOnInfoListener.onInfo(RecorderMusicPlayer.this, arg1, arg2);
				}
				return false;
			}
		});
		super.setPreparedListener(new RecordMediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(RecordMediaPlayer mediaPlayer) {
				if (null != mOnPreparedListener)
					mOnPreparedListener.onPrepared(RecorderMusicPlayer.this);
			}
		});
		super.setCompletionListener(new RecordMediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(RecordMediaPlayer mediaPlayer) {
				if (null != mOnCompletionListener)
					mOnCompletionListener.onCompletion(RecorderMusicPlayer.this);
			}
		});
		super.setErrorListener(new RecordMediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(RecordMediaPlayer mediaPlayer, int what, int extra) {
				if (null != mOnErrorListener) {
					mOnErrorListener.onError(RecorderMusicPlayer.this, what, extra);
				}
				// Returns false whether or not a listener is set, and the listener's own return
				// value is ignored.
				return false;
			}
		});
	}

	public void setOnInfoListener(OnInfoListener listener) {
		this.mOnInfoListener = listener;
	}

	/**
	 * @hide
	 */
	public final void setOnPreparedListener(OnPreparedListener listener) {
		this.mOnPreparedListener = listener;
	}

	/**
	 * @hide
	 */
	public final void setOnCompletionListener(OnCompletionListener listener) {
		this.mOnCompletionListener = listener;
	}

	/**
	 * @hide
	 */
	public final void setOnErrorListener(OnErrorListener listener) {
		this.mOnErrorListener = listener;
	}
}
