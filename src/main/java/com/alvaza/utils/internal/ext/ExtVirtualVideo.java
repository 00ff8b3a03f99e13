/*
 * Connects the shared editing state to a VirtualVideoView and its EnhancePlaybackView. bind stores
 * both and registers this object as the playback view's status listener. After bindCustomDrawM,
 * MGroup objects can be added at the CustomDrawM position or removed again. It also sets mix
 * factors on the original audio list and on the media of every added scene.
 */
package com.alvaza.utils.internal.ext;

import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.internal.editor.EnhancePlaybackView;
import com.alvaza.internal.editor.modal.CustomDrawM;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.utils.internal.CaptionSEOHandler;

import java.util.List;

/**
 * @hide
 */
public class ExtVirtualVideo extends BaseExtVirtual {
	@SuppressWarnings("unused")
	private static final String TAG = "AlvaZa(ExtVirtualVideo)";
	private VirtualVideoView mVirtualVideoView;

	public ExtVirtualVideo(final VirtualVideo virtualVideo, final CaptionSEOHandler capSEOHandler) {
		super(capSEOHandler, virtualVideo);
	}

	/**
	 * Synchronized on this object, like addScene; a null playback view is stored, but no listener
	 * is registered.
	 */
	public synchronized void bind(final VirtualVideoView vvv, final EnhancePlaybackView playbackView) {
		mVirtualVideoView = vvv;
		mPlaybackView = playbackView;
		if (mPlaybackView != null) {
			mPlaybackView.setMediaObjectStatusUpdatedListener(this);
		}
	}

	@Override
	public BaseExtVirtualView getExtVirtualView() {
		// Null until bind supplies a view; the cast expects that view to return an
		// ExtVirtualVideoView.
		return mVirtualVideoView != null ? (ExtVirtualVideoView) mVirtualVideoView.getExtVirtualView() : null;
	}

	/**
	 * 设置addMGroup所需的插入位置
	 * 
	 * @param customDrawM
	 */
	public void bindCustomDrawM(CustomDrawM customDrawM) {
		mCustomDrawM = customDrawM;
	}

	private CustomDrawM mCustomDrawM;

	/**
	 * 将MGroup插入到CustomDrawM处，需先调用bind与bindCustomDrawM
	 */
	public void addMGroup(MGroup m) {
		// Does nothing unless bind set a playback view and bindCustomDrawM set a position; a null
		// group is ignored.
		if (mPlaybackView != null && mCustomDrawM != null) {
			if (m != null) {
				m.enableNoneDefaultOutput(true);
				m.enableDelayedLoad(true);
				// The CustomDrawM is the insert reference, with isInsertAt false and rebuild
				// always true.
				mPlaybackView.addOrUpdateSource(m, mCustomDrawM, false, true);
			}
		}
	}

	/**
	 * 从预览中移除MGroup
	 */
	public void removeMGroup(MGroup m) {
		if (mPlaybackView != null && m != null) {
			// Rebuild is always requested on removal.
			mPlaybackView.removePreparedSource(m, true);
		}
	}

	/**
	 * Matches paths with String.equals, so every original audio entry with that path gets the
	 * factor; a null path throws NullPointerException.
	 */
	public void setOriginalMixFactor(String path, int mixFactor) {
		for (int i = 0; i < mOriginalAudioList.size(); i++) {
			VideoObject videoObject = mOriginalAudioList.get(i);
			if (path.equals(videoObject.getMediaFilePath())) {
				videoObject.setMixFactor(mixFactor);
			}
		}
	}

	/**
	 * Applies one factor to every media of every non-null scene and to every original audio
	 * object; the setter is called only when the value differs.
	 */
	public void setOriginalMixFactor(int mixFactor) {
		for (int i = 0; i < mAddedScenes.size(); i++) {
			Scene s = mAddedScenes.get(i);
			if (s != null) {
				List<MediaObject> medias = s.getAllMedia();
				if (medias.size() != 0) {
					for (int j = 0, size = medias.size(); j < size; j++) {
						MediaObject vk = medias.get(j);
						if (vk.getMixFactor() != mixFactor) {
							vk.setMixFactor(mixFactor);
						}
					}
				}
			}
		}

		for (int i = 0; i < mOriginalAudioList.size(); i++) {
			VideoObject videoObject = mOriginalAudioList.get(i);
			if (videoObject.getMixFactor() != mixFactor) {
				videoObject.setMixFactor(mixFactor);
			}
		}

	}

}
