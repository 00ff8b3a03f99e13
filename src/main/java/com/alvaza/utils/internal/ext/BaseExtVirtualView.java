/*
 * Wraps an EnhancePlaybackView and passes audio, source and transition changes to it. Every audio
 * change goes through one updateAudioSource call carrying the AUDIO_ADD, AUDIO_CLEAR or
 * AUDIO_CLEAR_ITEM code. addDataSource only stages sources in a list; addDataSourceFinished hands
 * them to the preview while holding a lock on it, and clear empties the staged list. Subclasses
 * turn scenes and scene backgrounds into MGroup objects.
 */
package com.alvaza.utils.internal.ext;

import com.alvaza.internal.editor.EnhancePlaybackView;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.MediaObject2;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.T;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.internal.IRefresh;
import com.alvaza.utils.internal.seo.ISEOSource;

import java.util.ArrayList;
import java.util.List;

/**
 * @hide
 */
public abstract class BaseExtVirtualView implements IRefresh, ISEOSource {
	@SuppressWarnings("unused")
	private static final String TAG = "BaseExtVirtualView";
	/**
	 * Operation codes for updateAudioSource; clearAudios sends a null object with AUDIO_CLEAR.
	 */
	public static final int AUDIO_ADD = 0;
	public static final int AUDIO_CLEAR = 1;
	public static final int AUDIO_CLEAR_ITEM = 2;

	private final EnhancePlaybackView mPlaybackPreview;

	public BaseExtVirtualView(final EnhancePlaybackView playbackPreview) {
		mPlaybackPreview = playbackPreview;
	}

	public void clearAudios() {
		mPlaybackPreview.updateAudioSource(null, AUDIO_CLEAR);
	}

	public void addAudio(final AudioObject audioObject) {
		mPlaybackPreview.updateAudioSource(audioObject, AUDIO_ADD);
	}

	public void clearAudioSource(final AudioObject audioObject) {
		mPlaybackPreview.updateAudioSource(audioObject, AUDIO_CLEAR_ITEM);
	}

	/**
	 * addDataSourceFinished does not empty this list, so calling it twice without clear adds each
	 * staged source again.
	 */
	private List<MediaObject2> mMList = new ArrayList<>();

	/**
	 * 暂存，待addDataSourceFinished时加入预览
	 * 
	 * @param m
	 */
	public void addDataSource(MediaObject2 m) {
		mMList.add(m);
	}

	/**
	 * 加锁后将暂存的数据源全部加入预览
	 */
	public void addDataSourceFinished() {
		// Locks on the preview object, so the whole batch is added as one step with respect to
		// other code that synchronizes on it.
		synchronized (mPlaybackPreview) {
			for (MediaObject2 m : mMList) {
				mPlaybackPreview.addDataSource(m);
			}
		}
	}

	public abstract MGroup addScene(Scene scene, int index, boolean rebuild);

	public abstract void addItem2Scene(Scene scene, MediaObject m, boolean rebuild);

	public abstract void updateSceneBG(Scene scene, MGroup group, boolean rebuild);

	@Override
	public boolean removePreparedSource(VisualM v, boolean rebuild) {
		return mPlaybackPreview.removePreparedSource(v, rebuild);
	}

	@Override
	public boolean addOrUpdateSource(VisualM v, boolean rebuild) {
		// Passes no insert target, with isInsertAt false.
		return addOrUpdateSource(v, null, false, rebuild);
	}

	@Override
	public boolean addOrUpdateSource(VisualM v, VisualM insert, boolean isInsertAt, boolean rebuild) {
		return mPlaybackPreview.addOrUpdateSource(v, insert, isInsertAt, rebuild);
	}

	public boolean addOrUpdateSource(T transitionIn, boolean transition) {
		return mPlaybackPreview.addOrUpdateSource(transitionIn, transition);
	}

	public boolean removePreparedSource(T transition, boolean transitionDraw) {
		// The transition is recycled in finally, even when removal returns false or throws, so
		// callers must not use it after this call.
		try {
			return mPlaybackPreview.removePreparedSource(transition, transitionDraw);
		} finally {
			transition.recycle();
		}
	}

	public void clear() {
		mMList.clear();
	}

	@Override
	public void refresh() {
		mPlaybackPreview.refresh();

	}

}
