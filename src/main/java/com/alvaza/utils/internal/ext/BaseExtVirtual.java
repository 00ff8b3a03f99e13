/*
 * Holds the editing state for a BaseVirtual: the added scenes, the video objects that carry
 * original audio, an audio effect configuration, and a caption model built from a
 * CaptionSEOHandler. Caption add, update and remove calls go to that SEOModel unchanged. As the
 * editor's extra-draw and status listener, it sends frames that belong to a MediaObject2 through
 * BroadcastManager as reused intents. Frames without an object go to the user's
 * ExtraDrawFrameListener. Subclasses supply the matching view through getExtVirtualView.
 */
package com.alvaza.utils.internal.ext;

import com.alvaza.BaseVirtual;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.EnhanceEditorOrPlayerBase;
import com.alvaza.internal.editor.EnhancePlaybackView;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.MediaObject2;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.listener.ExtraDrawFrameListener;
import com.alvaza.models.ExtraDrawFrame;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.models.caption.CaptionSeo;
import com.alvaza.models.internal.AudioEffectConfig;
import com.alvaza.models.internal.ExtraDrawFrameInternal;
import com.alvaza.models.internal.ExtraDrawIntent;
import com.alvaza.models.internal.LabelStatusUpdatedIntent;
import com.alvaza.utils.internal.BroadcastManager;
import com.alvaza.utils.internal.CaptionSEOHandler;
import com.alvaza.utils.internal.seo.ISEOSource;
import com.alvaza.utils.internal.seo.SEOModel;

import java.util.ArrayList;
import java.util.List;

/**
 * @hide
 */
public abstract class BaseExtVirtual implements EnhanceVideoEditor.FrameExtraDrawListener,
		EnhanceVideoEditor.EditorMStatusUpdatedListener {
	/**
	 * Scenes in the order they were added; of the methods here, only addScene is synchronized.
	 */
	protected final List<Scene> mAddedScenes;
	/**
	 * Video objects that carry original audio; reset recycles each one before clearing the list.
	 */
	protected final List<VideoObject> mOriginalAudioList;
	protected final AudioEffectConfig mAudioEffectConfig;
	private BaseVirtual mBaseVirtual;
	/**
	 * The caption model used by every caption method below; setOutputSize passes the output size
	 * to it.
	 */
	protected final SEOModel mSEOModel;
	protected EnhancePlaybackView mPlaybackView;

	protected BaseExtVirtual(final CaptionSEOHandler captionSEOHandler, final BaseVirtual baseVirtual) {
		mBaseVirtual = baseVirtual;
		this.mAddedScenes = new ArrayList<>();
		mAudioEffectConfig = new AudioEffectConfig();
		mOriginalAudioList = new ArrayList<>();
		mSEOModel = new SEOModel(captionSEOHandler);
	}

	public BaseVirtual getBaseVirtual() {
		return mBaseVirtual;
	}

	public void setOutputSize(BaseVirtual.Size outputSize) {
		mSEOModel.setOutputSize(outputSize);
	}

	/**
	 * Returns the live list itself, so any change the caller makes alters this object's scenes.
	 */
	public List<Scene> getAddedScenes() {
		return mAddedScenes;
	}

	public synchronized void addScene(final Scene scene) {
		mAddedScenes.add(scene);
	}

	/**
	 * @param scene
	 * @return -1表示没有该对象
	 */
	public int indexOf(final Scene scene) {
		// A null scene gives -1 without a search; otherwise List.indexOf compares with equals and
		// gives -1 when the scene is absent.
		return scene == null ? -1 : mAddedScenes.indexOf(scene);
	}

	public void remove(final Scene scene) {
		// Removes the first equal entry; an absent scene leaves the list unchanged.
		mAddedScenes.remove(scene);
	}

	/**
	 * The scenes are walked to reset each media's internal object before the list is cleared,
	 * because after clear they can no longer be reached from here.
	 */
	public void reset() {
		List<MediaObject> mediaObjects;
		for (VideoObject videoObject : mOriginalAudioList) {
			videoObject.recycle();
		}
		mOriginalAudioList.clear();
		mAudioEffectConfig.reset();

		for (Scene scene : mAddedScenes) {
			mediaObjects = scene.getAllMedia();
			for (MediaObject mediaObject : mediaObjects) {
				mediaObject.getInternalObj().reset();
			}
		}
		mAddedScenes.clear();
	}

	public AudioEffectConfig getAudioEffectConfig() {
		return mAudioEffectConfig;
	}

	public List<VideoObject> getOriginalAudioList() {
		return mOriginalAudioList;
	}

	/**
	 * The same filter list goes to each scene in order; an InvalidArgumentException from one scene
	 * stops the loop, so earlier scenes stay changed and later ones untouched.
	 */
	public void changeFilterListImp(final List<VisualFilterConfig> list) throws InvalidArgumentException {
		int size = mAddedScenes.size();
		Scene scene = null;
		for (int i = 0; i < size; i++) {
			scene = mAddedScenes.get(i);
			scene.changeFilterList(list);
		}
	}

	// ////////////////////// extra draw区
	private ExtraDrawFrameListener mExtraDrawListener;

	public void setExtraDrawListener(final ExtraDrawFrameListener listener) {
		mExtraDrawListener = listener;
	}

	/**
	 * A null editor is ignored. Extra drawing is enabled only if a user listener is set right now;
	 * setExtraDrawListener alone does not change the editor's flag.
	 */
	public void applyExtraDraw(final EnhanceEditorOrPlayerBase ve) {
		if (ve != null) {
			ve.setExtraDrawListener(this);
			boolean enableExtraDraw = mExtraDrawListener != null;
			ve.enableExtraDraw(enableExtraDraw);
		}

	}

	// 字幕模块

	public void addCapiton(BaseExtVirtualView extVVV, CaptionObject label, List<Object> capSeos, VisualM track) {
		// The caption methods from here on pass their arguments to SEOModel without checks of
		// their own.
		mSEOModel.addCapiton(extVVV, label, capSeos, track);
	}

	public void fastUpdateCaption(CaptionObject label) {
		mSEOModel.fastUpdateCaption(label);
	}

	public void fastCaptionLite(CaptionLiteObject label) {
		// Both lite fast paths always pass false as the second argument.
		mSEOModel.fastCaptionLite(label, false);
	}

	public void fastCaptionLiteRect(CaptionLiteObject label) {
		mSEOModel.fastCaptionLiteRect(label, false);
	}

	public void addCaptionLiteSEO(BaseExtVirtualView extVVV, CaptionLiteObject extSeo, List<Object> capSeos, VisualM track) {
		mSEOModel.addCaptionLiteSEO(extVVV, extSeo, capSeos, track);
	}

	/**
	 * 掩码对应的接口
	 */
	public void addCaptionMask(ISEOSource loader, CaptionExtObject co, CaptionSeo label, VisualM control) {
		mSEOModel.addCaptionMask(loader, co, label, control);
	}

	public void removeCaptionMask(ISEOSource loader, CaptionExtObject co) {
		mSEOModel.removeCaptionMask(loader, co);
	}

	/**
	 * 设置TEMPLATE字幕
	 */
	public void addCaptionTemplateSEO(ISEOSource loader, CaptionExtObject ceo, List<Object> list, VisualM track, boolean is2X) {
		mSEOModel.addCaptionTemplateSEO(loader, ceo, list, track, is2X);
	}

	public void removeCaptionSEO(final BaseExtVirtualView extVirtualView, final CaptionObject captionObject, List<Object> list) {
		mSEOModel.removeCaptionSEO(extVirtualView, captionObject, list);

	}

	public void removeCaptionTemplateSEO(final ISEOSource loader, final CaptionExtObject captionObject, List<Object> list) {
		mSEOModel.removeCaptionTemplateSEO(loader, captionObject, list);

	}

	public void removeCaptionLiteSEO(final BaseExtVirtualView loader, final CaptionLiteObject label, final List<Object> list) {
		mSEOModel.removeCaptionLiteSEO(loader, label, list);
	}

	/**
	 * One intent is reused for every frame, so each broadcast overwrites the data of the one
	 * before.
	 */
	private ExtraDrawIntent mExtraDrawIntent;

	@Override
	public long onDrawFrame(EnhanceVideoEditor editor, MediaObject2 object, long time, ExtraDrawFrame ec, Object obj) {
		// With no MediaObject2 object, the frame goes to the user listener, or 0 is returned when none is
		// set.
		if (object == null) {
			if (mExtraDrawListener != null) {
				return mExtraDrawListener.onDrawFrame(ec, time, obj);
			}
		} else {
			// Created lazily on the first frame that has an object, then kept.
			if (mExtraDrawIntent == null) {
				mExtraDrawIntent = new ExtraDrawIntent();
			}
			// Each ExtraDrawFrame gets an ExtraDrawFrameInternal bound to the editor only once;
			// later frames keep the first one.
			if (ec.internalObj == null) {
				ec.internalObj = new ExtraDrawFrameInternal(editor);
			}
			mExtraDrawIntent.setData(object, ec);
			mExtraDrawIntent.pts = time;
			BroadcastManager.getInstance().sendBroadcastSync(mExtraDrawIntent);
			// The returned value is whatever the shared intent's result field holds after
			// sendBroadcastSync returns.
			return mExtraDrawIntent.result;
		}
		return 0;
	}

	private LabelStatusUpdatedIntent mStatusUpdatedIntent;

	@Override
	public void onStatusUpdated(MediaObject2 object) {
		// A null object sends nothing; otherwise one reused intent is filled and sent with
		// sendBroadcast, and no result is read back.
		if (object != null) {
			if (mStatusUpdatedIntent == null) {
				mStatusUpdatedIntent = new LabelStatusUpdatedIntent();
			}
			mStatusUpdatedIntent.setData(object);
			BroadcastManager.getInstance().sendBroadcast(mStatusUpdatedIntent);
		}

	}

	/**
	 * Implementations may return null; ExtVirtualVideo does so until bind gives it a
	 * VirtualVideoView.
	 */
	public abstract BaseExtVirtualView getExtVirtualView();
}
