/*
 * Builds scene content for playback with a VirtualVideo's helper. A whole scene becomes an MGroup,
 * a single media is added as a child of its scene's existing group, and each scene group gets a
 * background image object. setVirtualVideo must be called first; without it addScene returns null
 * and addItem2Scene does nothing.
 */
package com.alvaza.utils.internal.ext;

import android.graphics.Rect;

import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.internal.editor.EnhancePlaybackView;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.internal.ExtScene;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;

/**
 * @hide
 */
public class ExtVirtualVideoView extends BaseExtVirtualView {
	private String TAG = "ExtVirtualVideoView";
	/**
	 * Set only through setVirtualVideo; the constructor leaves it null.
	 */
	private VirtualVideo mVirtualVideo;

	public ExtVirtualVideoView(VirtualVideoView vvv, EnhancePlaybackView playbackView) {
		super(playbackView);
	}

	public void setVirtualVideo(VirtualVideo virtualVideo) {
		mVirtualVideo = virtualVideo;
	}

	@Override
	public MGroup addScene(Scene scene, int rotation, boolean rebuild) {
		if (scene == null || mVirtualVideo == null) {
			return null;
		}
		final ArrayList<VisualM> visualList = new ArrayList<>();
		if (scene != null) {
			// doScene writes the scene's visual objects into visualList.
			mVirtualVideo.helper.doScene(scene, 0, false, false, 0, visualList);
		}
		// The first entry is taken as the scene's group; an empty list would throw
		// IndexOutOfBoundsException.
		MGroup g = (MGroup) visualList.get(0);
		updateSceneBG(scene, g, rebuild);
		return g;
	}

	@Override
	public void addItem2Scene(Scene scene, MediaObject m, boolean rebuild) {
		if (scene == null || mVirtualVideo == null) {
			return;
		}
		ArrayList<VisualM> visualList = new ArrayList<>();
		ArrayList<VisualM> miscs = new ArrayList<>();
		if (scene != null) {
			// The media's internal object is reset before doMediaObject rebuilds it, and its
			// speed-change state is reset afterwards.
			m.getInternalObj().reset();
			Rect rect = mVirtualVideo.helper.initSceneRect(scene);
			mVirtualVideo.helper.doMediaObject(m, 0, scene.getPermutationMode(), false, rect, miscs, 0, visualList, false);
			m.getInternalObj().resetSpeedChangeState();
			MGroup child = m.getInternalObj().getChildGroup();
			MGroup childGroup = scene.getExtScene().getMGroup();
			// The built child joins the scene's group only when both groups exist; otherwise
			// nothing is attached here.
			if (child != null && childGroup != null) {
				childGroup.addChild(child, null);
				childGroup.rebuild(rebuild);

			}

		}
	}

	@Override
	public void updateSceneBG(Scene scene, MGroup g, boolean rebuild) {
		// 背景也加入
		if (g == null) {
			return;
		}
		int d = MiscUtils.s2ms(scene.getDuration());
		ExtScene extS = scene.getExtScene();
		ImageObject oldBindImageObject = extS.getBindImageObject();
		// The old background is detached first, so the group never holds two at once.
		if (oldBindImageObject != null) {
			g.removeChild(oldBindImageObject);
		}
		ImageObject bgImageObject = extS.createBGColorImageObject(scene, false, false, 0, d, extS.getSceneRect(),
				scene.getPermutationMode(), ((ExtVirtualVideo) mVirtualVideo.getExtVirtual()).getOriginalAudioList(), mVirtualVideo.getExtVirtual().getAudioEffectConfig());
		if (bgImageObject != null) {
			// The new background is added with the group's current first child as the reference.
			g.addChild(bgImageObject, g.getChildAt(0));
		}
		g.rebuild(rebuild);
		// 最后回收旧的背景对象
		if (oldBindImageObject != null) {
			oldBindImageObject.recycle();
		}
	}
}
