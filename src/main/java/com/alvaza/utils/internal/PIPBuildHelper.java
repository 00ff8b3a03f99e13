/*
 * Keeps an ordered list of picture-in-picture items (media objects and three caption kinds) and
 * pushes their render objects into the extended virtual video's view. applyMedia stores the output
 * size, caption handler and audio effect config, then rebuilds every listed item. addPIPMedia,
 * updateCaptionEx and the media replace path later read those stored values. getBase and
 * getAfterInsert return the first and last rendered objects of the list so callers can place other
 * content around it, while updateInsertAt reorders items and deletePip removes them. Several
 * methods lock this helper, the ext virtual video object, or both, around their changes to the
 * list and the view.
 */
package com.alvaza.utils.internal;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.LabelObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Pip;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.models.caption.CaptionSeo;
import com.alvaza.models.internal.AudioEffectConfig;
import com.alvaza.models.internal.Caption;
import com.alvaza.utils.internal.ext.BaseExtVirtual;
import com.alvaza.utils.internal.pip.PIPHelper;
import com.alvaza.utils.internal.pip.PipUpdateHelper;
import com.alvaza.utils.internal.seo.SEOUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PIPBuildHelper {
	private final static String TAG = "PIPBuildHelper";
	/**
	 * Order matters: index 0 supplies getBase and the last entry supplies getAfterInsert.
	 */
	private List<Pip> mAddPipList;
	private final BaseExtVirtual mExtVirtualVideo;
	/**
	 * Set only in applyMedia; the add and replace paths use it to size captions and the
	 * full-screen rect.
	 */
	private BaseVirtual.Size mOutputSize;
	private CaptionSEOHandler mCaptionSEOHandler;

	public List<Pip> getAddPipList() {
		return mAddPipList;
	}

	public PIPBuildHelper(BaseExtVirtual extVirtualVideo) {
		mExtVirtualVideo = extVirtualVideo;
		mAddPipList = new ArrayList<>();
	}

	/**
	 * An index at or past the list size yields null instead of throwing.
	 */
	public VisualM getInsertAt(int index) {
		if (index >= mAddPipList.size())
			return null;
		return getInsertAt(mAddPipList.get(index));
	}


	/**
	 * Each caption kind and MediaObject has its own getInsertAtImp; any other Pip type gets null.
	 */
	public VisualM getInsertAt(Pip pip) {
		if (pip instanceof MediaObject) {
			return ((MediaObject) pip).getInsertAtImp();
		} else if (pip instanceof CaptionLiteObject) {
			return ((CaptionLiteObject) pip).getInsertAtImp();
		} else if (pip instanceof CaptionObject) {
			return ((CaptionObject) pip).getInsertAtImp();
		} else if (pip instanceof CaptionExtObject) {
			return ((CaptionExtObject) pip).getInsertAtImp();
		}
		return null;
	}

	/**
	 * Captured in applyMedia and reused when addOrUpdateMediaImp fully re-adds a media object.
	 */
	private AudioEffectConfig mAudioEffectConfig;

	public boolean hasPIP() {
		return mAddPipList.size() > 0;
	}

	/**
	 * @param outputSize         输出大小
	 * @param forceReloadCaption 是否强制重新加载字幕
	 */
	public void applyMedia(Context context, BaseVirtual.Size outputSize, boolean userCache, CaptionSEOHandler captionSEOHandler, boolean forceReloadCaption) {
		mOutputSize = outputSize;
		mCaptionSEOHandler = captionSEOHandler;
		final List<VideoObject> audios = mExtVirtualVideo.getOriginalAudioList();
		mAudioEffectConfig = mExtVirtualVideo.getAudioEffectConfig();
		// Passing false resets each media item's internal state and clears its virtual animation
		// effects but keeps the list, so the loop below rebuilds the same items.
		reset(false);
		final int size = mAddPipList.size();
		Pip pip;
		for (int i = 0; i < size; i++) {
			pip = mAddPipList.get(i);
			if (pip instanceof MediaObject) {
				PIPHelper.mediaObjectToMGroup((MediaObject) pip, audios, mOutputSize, mAudioEffectConfig);
			} else if (pip instanceof CaptionLiteObject || pip instanceof CaptionObject || pip instanceof CaptionExtObject) {
				// forceReloadCaption is passed through only here; addPIPMedia always passes false.
				SEOUtil.processItem((com.alvaza.models.internal.Caption) pip, mOutputSize, mCaptionSEOHandler, forceReloadCaption);
			}
		}
	}

	/**
	 * The first item's bind object can be a single VisualM, a List, a HashMap of lists or a
	 * CaptionSeo. For a map, the first non-empty list in HashMap iteration order wins, which need
	 * not be insertion order.
	 */
	public VisualM getBase() {
		if (mAddPipList.size() == 0)
			return null;
		final Object object = mAddPipList.get(0).getBindObject();
		if (object instanceof VisualM) {
			return (VisualM) object;
		} else if (object instanceof List) {
			final List<VisualM> captions = (List<VisualM>) object;
			if (captions.size() > 0)
				return captions.get(0);
		} else if (object instanceof HashMap) {
			final HashMap<String, List<VisualM>> caption = (HashMap<String, List<VisualM>>) object;
			final Set<Map.Entry<String, List<VisualM>>> sets = caption.entrySet();
			List<VisualM> list;
			for (Map.Entry<String, List<VisualM>> entry : sets) {
				list = entry.getValue();
				if (list.size() > 0)
					return list.get(0);
			}
		} else if (object instanceof CaptionSeo) {
			return ((CaptionSeo) object).getInsertAt();
		}
		return null;
	}

	/**
	 * Media items answer through their internal object. For captions the last element is taken,
	 * e.g. map lists [a], [], [b, c] give c. A non-media item whose bind object is a single
	 * VisualM falls through to null.
	 */
	public VisualM getAfterInsert() {
		if (mAddPipList.size() == 0)
			return null;
		final Pip pip = mAddPipList.get(mAddPipList.size() - 1);
		if (pip instanceof MediaObject) {
			return ((MediaObject) pip).getInternalObj().getAfterInsert();
		} else {
			final Object object = pip.getBindObject();
			if (object instanceof List) {
				final List<VisualM> captions = (List<VisualM>) object;
				if (captions.size() > 0)
					return captions.get(captions.size() - 1);
			} else if (object instanceof HashMap) {
				final HashMap<String, List<VisualM>> caption = (HashMap<String, List<VisualM>>) object;
				final Set<Map.Entry<String, List<VisualM>>> sets = caption.entrySet();
				List<VisualM> list = null;
				// keep the last non-empty list
				for (Map.Entry<String, List<VisualM>> entry : sets) {
					final List<VisualM> value = entry.getValue();
					if (value.size() > 0)
						list = value;
				}
				if (list != null && list.size() > 0)
					return list.get(list.size() - 1);
			} else if (object instanceof CaptionSeo) {
				return ((CaptionSeo) object).getAfterInsertAt();
			}
		}
		return null;
	}

	/**
	 * contains uses equals, so an item already present is not added twice.
	 */
	public synchronized void addMedia(Pip pip) {
		if (!mAddPipList.contains(pip))
			mAddPipList.add(pip);
	}

	/**
	 * A non-negative index inserts at that position without the duplicate check addMedia applies.
	 * A negative index appends only if absent. replaceIntenal chooses the media rebuild mode in
	 * addOrUpdateMediaImp, and for captions the transitions flag is passed on as the isUpdate
	 * argument.
	 */
	public synchronized void addPIPMedia(Pip pip, VisualM insertAt, final int index, boolean transitions, int replaceIntenal, boolean isLast) {
		if (index >= 0) {
			mAddPipList.add(index, pip);
		} else {
			addMedia(pip);
		}
		if (pip instanceof MediaObject) {
			addOrUpdateMediaImp((MediaObject) pip, insertAt, transitions, replaceIntenal, isLast);
		} else if (pip instanceof CaptionLiteObject || pip instanceof CaptionObject || pip instanceof CaptionExtObject) {
			// The result shape depends on the caption kind: a List of SEO, a HashMap of SEO lists,
			// or a CaptionSeo.
			final Object object = SEOUtil.processItem((com.alvaza.models.internal.Caption) pip, mOutputSize, mCaptionSEOHandler, false);
			if (object instanceof List) {
				addSourceList((List<SEO>) object, insertAt, transitions, isLast);
			} else if (object instanceof HashMap) {
				final HashMap<String, List<SEO>> caption = (HashMap<String, List<SEO>>) object;
				final Set<Map.Entry<String, List<SEO>>> sets = caption.entrySet();
				for (Map.Entry<String, List<SEO>> entry : sets) {
					addSourceList(entry.getValue(), insertAt, transitions, isLast);
				}
			} else if (object instanceof CaptionSeo) {
				addCaptionSeo((CaptionSeo) object, (VisualM) insertAt, transitions, isLast);
			}
		}
	}

	/**
	 * Mask captions go first, then caption items, then labels; all are placed relative to the same
	 * insertAt.
	 */
	private void addCaptionSeo(CaptionSeo seo, VisualM insertAt, final boolean isUpdate, boolean isLast) {
		addSourceList(seo.getMaskCaption(), insertAt, isUpdate, isLast);
		addSourceList(seo.getCaptionList(), insertAt, isUpdate, isLast);
		for (LabelObject labelObject : seo.getLabelObjectList()) {
			addSourceImp(labelObject, insertAt, isUpdate, isLast);
		}
	}


	private void removeSourceList(final List<SEO> list, boolean isFast) {
		if (list != null) {
			for (VisualM visualM : list) {
				removeSource(visualM, isFast);
			}
		}
	}

	private void removeSourceListLabel(final List<LabelObject> list, boolean isFast) {
		if (list != null) {
			for (VisualM visualM : list) {
				removeSource(visualM, isFast);
			}
		}
	}


	/**
	 * Both source helpers only delegate to the ext virtual view; this class holds no other record
	 * of what the view contains.
	 */
	private void removeSource(VisualM visualM, boolean isFast) {
		mExtVirtualVideo.getExtVirtualView().removePreparedSource(visualM, isFast);
	}

	private void addSourceImp(VisualM visualM, VisualM insertAt, final boolean isUpdate, boolean isLast) {
		mExtVirtualVideo.getExtVirtualView().addOrUpdateSource(visualM, insertAt, isUpdate, isLast);
	}

	private void addSourceList(final List<SEO> list, VisualM insertAt, final boolean isUpdate, boolean isLast) {
		if (list != null) {
			for (VisualM visualM : list) {
				addSourceImp(visualM, insertAt, isUpdate, isLast);
			}
		}
	}

	/**
	 * The whole update runs under the ext virtual video lock and does nothing while its view is
	 * null. Mode 1 refits the existing group or bound image to the full output rect and rebuilds
	 * it. Mode 2 removes and re-adds only the doodle. Any other value removes the media object
	 * from the view and adds it again.
	 */
	private synchronized void addOrUpdateMediaImp(MediaObject pip, VisualM insertAt, final boolean transitions, int replaceIntenal, boolean isLast) {
		synchronized (mExtVirtualVideo) {
			if (mExtVirtualVideo.getExtVirtualView() == null)
				return;
			if (replaceIntenal == 1) {
				final MGroup mGroup = pip.getInternalObj().getChildGroup();
				// For an output of 1280x720 this is Rect(0, 0, 1280, 720); the second argument is
				// a separate copy of the same bounds.
				final Rect screenRect = new Rect(0, 0, mOutputSize.width, mOutputSize.height);
				if (mGroup != null) {
					final ImageObject animatedImageObject = pip.getBindedImageObject();
					BuildImp.fixGroup(pip, mGroup, animatedImageObject, screenRect, new Rect(screenRect));
					mGroup.rebuild(true);
				} else {
					final ImageObject animatedImageObject = pip.getBindedImageObject();
					BuildImp.fixGroup(pip, animatedImageObject, screenRect, new Rect(screenRect));
					animatedImageObject.rebuild(true);
				}
			} else {
				if (replaceIntenal == 2) {
					PipUpdateHelper.removeDoodle(mExtVirtualVideo, pip, isLast);
					PipUpdateHelper.updateDoodle(mExtVirtualVideo, pip, mOutputSize, insertAt, transitions, isLast);
				} else {
					final List tempList;
					// Copied before removal, so updateMedia receives the effects as they were
					// before the object left the view.
					final List list = pip.getInternalObj().getAnimationEffectByVirtual();
					if (list != null) {
						tempList = new ArrayList<>(list);
					} else {
						tempList = list;
					}
					// isList false keeps the item in mAddPipList, so only its view objects are
					// replaced.
					removeMediaObject(pip, false, false);
					PipUpdateHelper.updateMedia(mExtVirtualVideo, pip, mOutputSize, mAudioEffectConfig, insertAt, transitions, isLast, tempList);
				}
			}
		}
	}


	/**
	 * Reorders the root group and then reapplies its virtual animation effects from a snapshot.
	 * Returns false only when there is no root group.
	 */
	private boolean updateMediaObject(MediaObject pip, VisualM insertAt, final boolean transitions, boolean isLast) {
		final MGroup mGroup = pip.getInternalObj().getRootMGroup();
		if (mGroup == null) {
			Log.e(TAG, "updateMediaObject: root is null ");
			return false;
		}
		final List tempList;
		final List list = pip.getInternalObj().getAnimationEffectByVirtual();
		if (list != null) {
			tempList = new ArrayList<>(list);
		} else {
			tempList = list;
		}

		// The live list is cleared after the snapshot, so updateEffectGlobal re-adds each effect
		// from the copy.
		pip.getInternalObj().clearAnimationEffectByVirtual();
		if (insertAt == null) {
			// With no target, the group goes after getInsertAtAfter(4) of the base virtual, and
			// transitions is forced to true.
			mGroup.orderBy(mExtVirtualVideo.getBaseVirtual().getInsertAtAfter(4), true, isLast);
		} else {
			mGroup.orderBy(insertAt, transitions, isLast);
		}
		if (tempList == null)
			return true;
		if (tempList != null) {
			PipUpdateHelper.updateEffectGlobal(mExtVirtualVideo, tempList, pip, transitions, isLast);
		}
		return true;
	}

	/**
	 * Returns false when the view is missing, the item has no bound objects, or the Pip type is
	 * not handled. With a null insertAt the objects are chained one after another; otherwise each
	 * is ordered against the given insertAt.
	 */
	public boolean updateInsertAt(Pip pip, final VisualM insertAt, boolean transitions, boolean isLast) {
		synchronized (mExtVirtualVideo) {
			if (mExtVirtualVideo.getExtVirtualView() == null)
				return false;
			if (pip instanceof MediaObject) {
				return updateMediaObject((MediaObject) pip, insertAt, transitions, isLast);
			} else if (pip instanceof CaptionLiteObject) {
				final List<SEO> list = ((CaptionLiteObject) pip).getBindInternalObject();
				if (list == null) return false;
				if (insertAt == null) {
					// Chaining keeps internal order: for [a, b, c], a goes after the anchor, b
					// after a and c after b.
					VisualM visualM = mExtVirtualVideo.getBaseVirtual().getInsertAtAfter(4);
					for (SEO v : list) {
						v.orderBy(visualM, true, isLast);
						visualM = v;
					}
				} else {
					for (SEO visualM : list) {
						visualM.orderBy(insertAt, transitions, isLast);
					}
				}
			} else if (pip instanceof CaptionExtObject) {
				final CaptionSeo captionSeo = ((CaptionExtObject) pip).getBindInternalObject();
				if (captionSeo == null) return false;
				final List<SEO> maskCaption = captionSeo.getMaskCaption();
				final List<SEO> captionList = captionSeo.getCaptionList();
				final List<LabelObject> labelList = captionSeo.getLabelObjectList();
				if (insertAt == null) {
					// One chain runs through all three lists, so the first label follows the last
					// caption item, which follows the last mask.
					VisualM last = mExtVirtualVideo.getBaseVirtual().getInsertAtAfter(4);
					if (maskCaption != null) {
						for (SEO visualM : maskCaption) {
							visualM.orderBy(last, true, isLast);
							last = visualM;
						}
					}
					if (captionList != null) {
						for (SEO visualM : captionList) {
							visualM.orderBy(last, true, isLast);
							last = visualM;
						}
					}
					if (labelList != null) {
						for (LabelObject visualM : labelList) {
							visualM.orderBy(last, true, isLast);
							last = visualM;
						}
					}
				} else {
					if (maskCaption != null) {
						for (SEO visualM : maskCaption) {
							visualM.orderBy(insertAt, transitions, isLast);
						}
					}
					if (captionList != null) {
						for (SEO visualM : captionList) {
							visualM.orderBy(insertAt, transitions, isLast);
						}
					}
					if (labelList != null) {
						for (LabelObject visualM : labelList) {
							visualM.orderBy(insertAt, transitions, isLast);
						}
					}
				}
			} else if (pip instanceof CaptionObject) {
				final HashMap<String, List<SEO>> caption = ((CaptionObject) pip).getBindInternalObject();
				if (caption == null) return false;
				final Set<Map.Entry<String, List<SEO>>> set = caption.entrySet();
				if (insertAt == null) {
					// The chain continues across map entries in iteration order, and null or empty
					// lists are skipped without breaking it.
					VisualM visualM = mExtVirtualVideo.getBaseVirtual().getInsertAtAfter(4);
					for (Map.Entry<String, List<SEO>> entry : set) {
						final List<SEO> list = entry.getValue();
						if (list == null || list.size() <= 0) continue;
						for (SEO v : list) {
							v.orderBy(visualM, true, isLast);
							visualM = v;
						}
					}
				} else {
					for (Map.Entry<String, List<SEO>> entry : set) {
						final List<SEO> list = entry.getValue();
						if (list == null || list.size() <= 0) continue;
						for (SEO object : list) {
							object.orderBy(insertAt, transitions, isLast);
						}
					}
				}
			} else {
				return false;
			}
			return true;
		}
	}

	/**
	 * Each branch removes the item from the list and its objects from the view. Caption containers
	 * are then cleared or recycled, so a later getBase or updateInsertAt finds nothing left for
	 * that item. Unhandled types are only logged and stay in the list.
	 */
	public synchronized void deletePip(Pip pip, boolean isFast) {
		if (pip instanceof MediaObject) {
			removeMediaObject((MediaObject) pip, isFast);
		} else if (pip instanceof CaptionLiteObject) {
			mAddPipList.remove(pip);
			List<SEO> sourceObjList = ((CaptionLiteObject) pip).getBindInternalObject();
			if (sourceObjList != null) {
				removeSourceList(sourceObjList, isFast);
				sourceObjList.clear();
			}
		} else if (pip instanceof CaptionExtObject) {
			mAddPipList.remove(pip);
			final CaptionSeo captionSeo = ((CaptionExtObject) pip).getBindInternalObject();
			if (captionSeo != null) {
				final List<SEO> maskCaption = captionSeo.getMaskCaption();
				removeSourceList(maskCaption, isFast);
				final List<SEO> captionList = captionSeo.getCaptionList();
				removeSourceList(captionList, isFast);
				final List<LabelObject> labelList = captionSeo.getLabelObjectList();
				for (VisualM visualM : labelList) {
					removeSource(visualM, isFast);
				}
				captionSeo.recycle();
			}
		} else if (pip instanceof CaptionObject) {
			mAddPipList.remove(pip);
			final HashMap<String, List<SEO>> mHashMap = ((CaptionObject) pip).getBindInternalObject();
			if (mHashMap != null) {
				final Set<Map.Entry<String, List<SEO>>> set = mHashMap.entrySet();
				List<SEO> list;
				for (Map.Entry<String, List<SEO>> entry : set) {
					list = entry.getValue();
					removeSourceList(list, isFast);
				}
				mHashMap.clear();
			}
		} else {
			Log.e(TAG, "deletePip: " + pip);
		}
	}

	private synchronized void removeMediaObject(final MediaObject pip, boolean isFast) {
		removeMediaObject(pip, true, isFast);
	}

	/**
	 * Nothing happens, and the list is left unchanged, while the view is null; isList decides
	 * whether the item also leaves mAddPipList.
	 */
	private synchronized void removeMediaObject(final MediaObject pip, boolean isList, boolean isFast) {
		if (mExtVirtualVideo.getExtVirtualView() == null)
			return;
		PipUpdateHelper.removeMediaObjectImp(mExtVirtualVideo, pip, isFast);
		if (isList)
			mAddPipList.remove(pip);
	}


	/**
	 * Public reset also empties the list, unlike the reset(false) that applyMedia uses.
	 */
	public void reset() {
		reset(true);
	}

	private void reset(final boolean isDel) {
		for (Pip object : mAddPipList) {
			if (object instanceof MediaObject) {
				((MediaObject) object).getInternalObj().reset();
			}
		}
		if (isDel)
			mAddPipList.clear();
		// This runs after the list may have been cleared, so with isDel true it walks an empty
		// list.
		clearEffectByVirtual();
	}

	public void clearEffectByVirtual() {
		for (Pip object : mAddPipList) {
			if (object instanceof MediaObject) {
				((MediaObject) object).getInternalObj().clearAnimationEffectByVirtual();
			}
		}
	}

	/**
	 * Returns -1 when the item is not in the list.
	 */
	public int getIndex(Pip pip) {
		return mAddPipList.indexOf(pip);
	}

	/**
	 * Replaces a CaptionExtObject's view objects in place: it removes and recycles the old masks,
	 * captions and labels, then re-processes the item and adds the result. The item keeps its
	 * position in mAddPipList.
	 */
	public void updateCaptionEx(CaptionExtObject pip, VisualM insertAt, boolean isFast) {
		final CaptionSeo captionSeo = pip.getBindInternalObject();
		if (captionSeo != null) {
			final List<SEO> maskCaption = captionSeo.getMaskCaption();
			removeSourceList(maskCaption, isFast);
			final List<SEO> captionList = captionSeo.getCaptionList();
			removeSourceList(captionList, isFast);
			final List<LabelObject> labelList = captionSeo.getLabelObjectList();
			removeSourceListLabel(labelList, isFast);
			captionSeo.recycle();
		}
		Object object = SEOUtil.processItem(pip, mOutputSize, mCaptionSEOHandler, false);
		if (object != null)
			addCaptionSeo((CaptionSeo) object, insertAt, false, isFast);
	}
}
