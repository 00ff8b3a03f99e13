/*
 * Keeps a timeline of scene groups in step with the scene list of a BaseExtVirtual and with the
 * view that renders them, as scenes are added, removed, resized or edited. Each scene's MGroup
 * sits in mSceneGroupList at the same index as the scene in getAddedScenes(), and groups follow
 * one another on the timeline, so any change in length shifts every later group through
 * offSetSceneList. Objects joining a scene to its successor come from
 * VirtualVideoBuildUtils.checkTransition and are registered with the view; they are cleared before
 * neighbouring groups move and rebuilt afterwards. Edits that cannot be applied in place fall back
 * to removeScene and then addScene at the same index, and mIRefresh runs when the caller asks for
 * an immediate update.
 */
package com.alvaza.utils.internal;

import android.graphics.Rect;
import android.util.Log;

import com.alvaza.CoreHelper;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.T;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.models.TransitionType;
import com.alvaza.models.internal.IRefresh;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.internal.ext.BaseExtVirtual;
import com.alvaza.utils.internal.ext.BaseExtVirtualView;

import java.util.List;

public class ApplySceneHandler {
	private final static String TAG = "ApplySceneHandler";
	/**
	 * Held by reference from the constructor, so the caller sees every insertion and removal;
	 * addScene and removeScene keep it index-aligned with mBaseExtVirtual.getAddedScenes().
	 */
	private List<VisualM> mSceneGroupList;
	private BaseExtVirtualView mExtVirtualVideoView;
	private BaseExtVirtual mBaseExtVirtual;
	private IRefresh mIRefresh;

	public ApplySceneHandler(BaseExtVirtual baseExtVirtual,
			IRefresh refresh,
			List<VisualM> sceneGroupList,
			BaseExtVirtualView extVirtualVideoView) {
		mBaseExtVirtual = baseExtVirtual;
		mExtVirtualVideoView = extVirtualVideoView;
		mSceneGroupList = sceneGroupList;
		mIRefresh = refresh;
	}

	/**
	 * Returns false only when the view cannot build a group for the scene; an insertAt at or past
	 * the end appends.
	 */
	public boolean addScene(Scene scene, int insertAt, boolean updateCurPos) {
		// 动态添加

		MGroup group = mExtVirtualVideoView.addScene(scene, insertAt, false);

		if (group == null)
			return false;
		final int size = mSceneGroupList.size();
		// Append: the new group starts where the last one ends, e.g. a last end of 5000 and a
		// 3000-long group give 5000..8000; with an empty list the source is anchored on
		// getBaseVirtual().getInsertAt(0) instead of a preceding group.
		if (insertAt >= size) {
			mBaseExtVirtual.addScene(scene);
			VisualM m = null;
			if (size > 0) {
				m = mSceneGroupList.get(size - 1);
				int preTo = m.getTimelineTo();
				int newTo = group.getTimelineTo() - group.getTimelineFrom()
						+ preTo;
				group.setTimelineRange(preTo, newTo);
			} else {
				m = mBaseExtVirtual.getBaseVirtual().getInsertAt(0);
			}
			addOrUpdateSource(group, m, false, updateCurPos);
			mSceneGroupList.add(group);
			if (size > 0) {
				// The former last scene now has a successor, so its binding is built here.
				addOrUpdateT(size - 1, mBaseExtVirtual.getAddedScenes().get(size - 1), false);
			}
		} else {
			VisualM curORPreM;
			// The scene enters the added-scenes list first, so indices from insertAt+1 in that
			// list name the scenes that were pushed back.
			mBaseExtVirtual.getAddedScenes().add(insertAt, scene);

			int preIndex = insertAt - 1;
			Scene preScene = null;
			if (preIndex >= 0) {
				preScene = mBaseExtVirtual.getAddedScenes().get(preIndex);
				// The previous scene's binding pointed at the group being displaced from insertAt,
				// so it is dropped before the lists change.
				clearBindT(preScene, false);//先移除T

			}


			// The new group takes over the start of the group it displaces, e.g. insertAt 1 with
			// that group at 4000 and a 2000 span gives 4000..6000, and every later group moves by
			// +2000.
			curORPreM = mSceneGroupList.get(insertAt);
			int from = curORPreM.getTimelineFrom();
			int dt = group.getTimelineTo() - group.getTimelineFrom();
			group.setTimelineRange(from, from + dt);
			addOrUpdateSource(group, curORPreM, false, updateCurPos);
			mSceneGroupList.add(insertAt, group);
			offSetSceneList(insertAt + 1, dt);

			 // Binds the new scene to the displaced group, then the previous scene to the new one.
			 addOrUpdateT(insertAt, scene, false);
			if (preScene != null) {
				int size_final = mSceneGroupList.size();
				if (size_final > insertAt) {
					VisualM m = mSceneGroupList.get(insertAt);
					addOrUpdateT(preScene.getExtScene().getMGroup(), m, preScene, false);
				} else {
					Log.e(TAG, "addScene: size: " + size_final + ", insert:" + curORPreM);
				}
			}
		}

		if (updateCurPos) {
			mIRefresh.refresh();
		}
		return true;
	}

	/**
	 * Every later group is first shifted, rebuilt and unbound, so the bindings made in the second
	 * pass see both neighbours at their final ranges. An exception in the second pass is printed
	 * and ends that pass, leaving the remaining scenes unbound.
	 */
	private void offSetSceneList(int start, int offSet) {
		final int size = mBaseExtVirtual.getAddedScenes().size();
		for (int i = start; i < size; i++) {
			Scene s = mBaseExtVirtual.getAddedScenes().get(i);

			final VisualM m = s.getExtScene().getMGroup();
			m.setTimelineRange(m.getTimelineFrom() + offSet,
					m.getTimelineTo() + offSet);
			m.rebuild(false);

			clearBindT(s, false);
		}

		try {
			int size2 = mBaseExtVirtual.getAddedScenes().size();
			for (int i = start; i < size2; i++) {
				Scene s = mBaseExtVirtual.getAddedScenes().get(i);

				// The last scene has no successor and gets no binding.
				int tIndex = i + 1;
				if (tIndex < mSceneGroupList.size()) {
					VisualM curGroup = s.getExtScene().getMGroup();
					VisualM nextGroup = mSceneGroupList.get(tIndex);
					addOrUpdateT(curGroup, nextGroup, s, false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Either rebuilds the scene by removing and re-adding it at its index, or keeps its group and
	 * only refreshes background and binding; returns false without ext data or group, and true
	 * otherwise, also for a scene not in the list.
	 */
	public boolean updateScene(Scene updateScene, boolean updateNow) {

		if (updateScene.getExtScene() == null) {
			Log.e(TAG, "updateScene:  getExtScene() is null   ");
			return false;
		}
		int updateIndex = mBaseExtVirtual.indexOf(updateScene);

		if (updateIndex >= 0) {
			MGroup m = updateScene.getExtScene().getMGroup();
			if (m == null)
				return false;
			int duationMs = MiscUtils.s2ms(updateScene.getTimeLineDuation());

			boolean needRemove = false;
			if (updateScene.getAllMedia().size() > 0) {
				MediaObject mediaObject = updateScene.getAllMedia().get(0);

				// A pending speed change forces a rebuild; its flag is reset here so the next
				// update does not see it again.
				if (mediaObject.getInternalObj().isChangedSpeed()) {
					mediaObject.getInternalObj().resetSpeedChangeState();
					needRemove = true;
				} else if (m.getChildCount() == 1) {
					VisualM full = m.getChildAt(0);
					int flipTyp = full.getFlipType();
					int angle = full.getShowAngleStart();
					if (full instanceof MGroup && ((MGroup) full).getChildCount() > 0) {
						full = ((MGroup) full).getChildAt(0);
					}
					Rect clip1 = full.getClipRectangleStart();
					Rect clip2 = mediaObject.getClipRect();
					boolean clipChanged = false;

					// A null or empty media clip never counts as changed; otherwise a differing
					// clip, display angle or flip type forces a rebuild.
					if (clip2 != null && !clip2.isEmpty()) {
						clipChanged = !clip1.equals(clip2);
					}
					if (!clipChanged) {// clip没变化，则进入

						if (angle != mediaObject.getShowAngle() || !MirrorHelper.isSameFlipType(flipTyp, mediaObject.getFlipType())) {
							needRemove = true;
						}


					} else {
						needRemove = true;
					}

				}
			}
			// A length that no longer matches the group's span also forces a rebuild.
			if (m.getTimelineTo() - m.getTimelineFrom() != duationMs ||
					needRemove
					) {
				removeScene(updateScene, false);
				addScene(updateScene, updateIndex, false);
			} else {

				// In place, the binding is dropped before updateSceneBG and rebuilt after it.
				clearBindT(updateScene, false);
				mExtVirtualVideoView.updateSceneBG(updateScene, m, false);
				addOrUpdateT(updateIndex, updateScene, false);

			}

			if (updateNow) {
				mIRefresh.refresh();
			}
		}
		return true;
	}

	/**
	 * action 0 adds addMediaObject, 1 removes it, and 2 refreshes it and rebuilds the group; other
	 * values change nothing but still refresh when asked. Returns false if the media is already in
	 * the scene.
	 */
	public boolean updateScene(Scene updateScene, int action, MediaObject addMediaObject, boolean updateNow) {

		if (updateScene.getExtScene() == null) {
			Log.e(TAG, "updateScene:  getExtScene() is null   ");
			return false;
		}
		int updateIndex = mBaseExtVirtual.indexOf(updateScene);

		if (updateIndex >= 0) {

			MGroup m = updateScene.getExtScene().getMGroup();
			if (m == null)
				return false;

			if (action == 0) {// 添加
				if (updateScene.getAllMedia().contains(addMediaObject)) {
					Log.e(TAG, "updateScene: already added...");
					return false;
				}
				updateScene.addMedia(addMediaObject);

				// A media whose timeline range lies inside the scene duration, e.g. 1..3 in a
				// 5-long scene, or whose duration is shorter than the scene's, joins the existing
				// group; otherwise the whole scene is rebuilt.
				if (((addMediaObject.getTimelineFrom() < addMediaObject.getTimelineTo()) && (addMediaObject.getTimelineTo() <= updateScene.getDuration()))
						|| addMediaObject.getDuration() < updateScene.getDuration()) {

					mExtVirtualVideoView.addItem2Scene(updateScene, addMediaObject, false);
				} else {

					removeScene(updateScene, false);
					addScene(updateScene, updateIndex, false);

				}
			} else {
                if (action == 2) {// 更新
                    addMediaObject.refresh();
                    m.rebuild(false);
                } else if (action == 1) {// 移除
                    // The media's child group is detached only if it exists; the media is still
                    // removed from the scene and its internal state reset.
                    MGroup visualM = addMediaObject.getInternalObj().getChildGroup();
                    if (visualM != null) {
                        m.removeChild(visualM);
                        m.rebuild(false);
                    }
                    updateScene.getAllMedia().remove(addMediaObject);
                    addMediaObject.getInternalObj().reset();
                }
			}
			if (updateNow) {
				mIRefresh.refresh();
			}
		}
		return true;
	}

	/**
	 * Changes only the scene's length: child ranges are reset to the first media's duration, the
	 * group end moves by the difference and later groups shift by it; equal lengths only log.
	 */
	public boolean updateSceneTimeline(Scene updateScene, boolean updateNow) {
		if (updateScene.getExtScene() == null) {
			Log.e(TAG, "updateScene:  getExtScene() is null   ");
			return false;
		}
		int updateIndex = mBaseExtVirtual.indexOf(updateScene);

		if (updateIndex >= 0) {
			MGroup m = updateScene.getExtScene().getMGroup();
			if (m == null) {
				Log.e(TAG, "updateSceneTimeline: group is null ");
				return false;
			}
			int oldDuration = m.getTimelineTo() - m.getTimelineFrom();
			int duationMs = MiscUtils.s2ms(updateScene.getTimeLineDuation());
			int timelineFrom = m.getTimelineFrom();
			int timelineTo = m.getTimelineTo();

			if (oldDuration != duationMs) {

				clearBindT(updateScene, false);

				// dt is the change in span, e.g. 4000 to 5000 gives +1000 for the group end and
				// for every later group.
				final int dt = duationMs - oldDuration;

				if (updateScene.getAllMedia().size() > 0) {
					final MediaObject mediaObject = updateScene.getAllMedia().get(0);

					int videDur = MiscUtils.s2ms(mediaObject.getDuration());
					// Each direct child, and each child of a nested MGroup, gets the range
					// 0..videDur; nested objects first take their trim range from the media.
					for (int i = 0; i < m.getChildCount(); i++) {
						final VisualM full = m.getChildAt(i);

						if (full instanceof MGroup) {
							final MGroup group2 = (MGroup) full;
							for (int j = 0; j < group2.getChildCount(); j++) {
								VisualM child = group2.getChildAt(j);

								updateImageObject(child, mediaObject, videDur);

							}

							group2.setTimelineRange(0, videDur);

						} else {

							full.setTimelineRange(0, videDur);
						}
					}
				}
				m.setTimelineRange(timelineFrom, timelineTo + dt);
				m.rebuild(false);
				offSetSceneList(updateIndex + 1, dt);

				addOrUpdateT(updateIndex, updateScene, false);
			} else {
				LogUtil.i(TAG, "updateSceneTimeline: " + oldDuration + "==" + duationMs +  "   " + updateIndex);
			}


			if (updateNow) {
				mIRefresh.refresh();
			}
		}
		return true;
	}

	/**
	 * A VideoObject takes the media's trim range; a motion image takes it only when start is
	 * before end and end does not pass its intrinsic duration; other children are left unchanged.
	 */
	private void updateImageObject(VisualM full, MediaObject mediaObject, int videoDur) {
		if (full instanceof VideoObject) {
			VideoObject videoObject = (VideoObject) full;

			videoObject.setTimeRange(MiscUtils.s2ms(mediaObject.getTrimStart()), MiscUtils.s2ms(mediaObject.getTrimEnd()));
		} else if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE && mediaObject.isMotionImage()) {
			float start = mediaObject.getTrimStart();
			float end = mediaObject.getTrimEnd();
			float sDur = mediaObject.getMotionIntrinsicDuration();
			if (start < end  && end <= sDur)
				full.setTimeRange(MiscUtils.s2ms(start),MiscUtils.s2ms(end));
		}
	}

	/**
	 * Does nothing for a scene without a transition or for the last group, which has no successor.
	 */
	private void addOrUpdateT(int insertSceneIndex, Scene curScene, boolean updateNow) {

		int tStart = insertSceneIndex + 1;

		if (curScene.getTransition() != null && tStart < mSceneGroupList.size()) {
			final VisualM curGroup = mSceneGroupList.get(insertSceneIndex);
			final VisualM nextGroup = mSceneGroupList.get(tStart);
			addOrUpdateT(curGroup, nextGroup, curScene, updateNow);
		}
	}

	/**
	 * A null result from checkTransition adds nothing to the view.
	 */
	private void addOrUpdateT(VisualM curGroup, VisualM nextGroup, Scene scene, boolean updateNow) {
		T tObj = VirtualVideoBuildUtils.checkTransition(scene, curGroup, nextGroup, scene.getTransition(), CoreHelper.isOverlap());
		if (tObj != null) {
			addOrUpdateSource(tObj, updateNow);
		}
	}

	/**
	 * Removes the scene's bound object from the view and forgets it; a scene with none is left
	 * alone.
	 */
	private void clearBindT(Scene preScene, boolean updateNow) {
		final T ext = preScene.getExtScene().getTransition();
		if (ext != null) {
			removePreparedSource(ext, updateNow);
			preScene.getExtScene().setTransition(null);
		}
	}

	/**
	 * Returns false for a null scene or one without a group, and true otherwise, also when the
	 * scene is not in the list.
	 */
	public boolean removeScene(Scene scene, boolean updateNow) {
		if (scene == null)
			return false;
		final MGroup extGroup = scene.getExtScene().getMGroup();
		if (extGroup == null)
			return false;

		final int index = mBaseExtVirtual.indexOf(scene);
		if (index >= 0) {
			Transition transition = scene.getTransition();
			Scene preScene = null;
			int preIndex = index - 1;
			if (preIndex >= 0) {
				preScene = mBaseExtVirtual.getAddedScenes().get(preIndex);
				clearBindT(preScene, false);
			}

			clearBindT(scene, updateNow);

			int removeTime = 0;
			// In overlap mode a transition other than the two blink types is subtracted from the
			// shift, e.g. a 5000 span with a 1000 transition moves later groups back by 4000.
			if (transition != null && CoreHelper.isOverlap()) {
				if (transition.getType() != TransitionType.TRANSITION_BLINK_BLACK
						&& transition.getType() != TransitionType.TRANSITION_BLINK_WHITE) {
					removeTime = MiscUtils.s2ms(scene.getTransition()
							.getDuration());
				}
			}
			final int offTo = (extGroup.getTimelineTo() - extGroup.getTimelineFrom()) - removeTime;

			removePreparedSource(extGroup,updateNow);


			// The group leaves both lists before the shift, so offSetSceneList starting at index
			// begins with the scene that followed.
			mSceneGroupList.remove(extGroup);

			extGroup.recycle();
			scene.getExtScene().setMGroup(null);
			mBaseExtVirtual.remove(scene);
			offSetSceneList(index, -offTo);
			// If the previous scene has a transition, it is rebound to its new neighbour at the
			// same index; the shift already rebuilt the later bindings.
			if (index < mBaseExtVirtual.getAddedScenes().size()) {
				Scene nextScene = mBaseExtVirtual.getAddedScenes().get(index);

				VisualM nextGroup = nextScene.getExtScene().getMGroup();
				if (preScene != null && preScene.getTransition() != null) {
					VisualM curGroup = preScene.getExtScene().getMGroup();
					addOrUpdateT(curGroup, nextGroup, preScene, false);
				}
			}

			if (updateNow) {
				mIRefresh.refresh();
			}

			// The first media's internal state is reset last, after the refresh.
			if (scene.getAllMedia().size() > 0) {
				final MediaObject m = scene.getAllMedia().get(0);

				m.getInternalObj().reset();
			}
		}
		return true;
	}

	/**
	 * These helpers forward to the view; the overloads take either a group with an anchor group or
	 * a single bound object.
	 */
	private boolean addOrUpdateSource(VisualM m, VisualM o, boolean isAnimat, boolean updateCurPos) {
		return mExtVirtualVideoView.addOrUpdateSource(m, o, isAnimat, updateCurPos);
	}

	private boolean removePreparedSource(VisualM extGroup, boolean updateNow) {
		return mExtVirtualVideoView.removePreparedSource(extGroup, updateNow);
	}

	private boolean addOrUpdateSource(final T extTObject, boolean isAnimat) {
		return mExtVirtualVideoView.addOrUpdateSource(extTObject, isAnimat);
	}

	private boolean removePreparedSource(T extTObject, boolean updateNow) {
		return mExtVirtualVideoView.removePreparedSource(extTObject, updateNow);
	}

}
