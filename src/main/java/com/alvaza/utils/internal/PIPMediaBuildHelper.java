/*
 * Keeps an ordered list of picture-in-picture MediaObjects and turns changes to that list into
 * calls on PIPHelper, PipUpdateHelper and BuildImp against the shared BaseExtVirtual. applyMedia
 * records the output size and audio effect config that later add and update calls reuse, so it has
 * to run before them. The list order drives insert points: the first entry gives the base, the
 * last gives the point after everything, and each entry's successor gives where that entry sits.
 * Mutating methods lock this helper and then the BaseExtVirtual, in that order, and leave the
 * editor untouched while it has no ext view.
 */
package com.alvaza.utils.internal;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Pip;
import com.alvaza.models.internal.AudioEffectConfig;
import com.alvaza.utils.internal.ext.BaseExtVirtual;
import com.alvaza.utils.internal.pip.PIPHelper;
import com.alvaza.utils.internal.pip.PipUpdateHelper;

import java.util.ArrayList;
import java.util.List;

public class PIPMediaBuildHelper {

    private final static String TAG = "PIPMediaBuildHelper";

    /**
     * Returns the list field itself, so changes made by the caller change this helper's state;
     * getAddedList does the same.
     */
    public List<MediaObject> getAddedMediaObjectList() {
        return mAddedList;
    }

    /**
     * Order matters: getBase reads the first entry, getAfterInsert the last, and getMediaInsertAt
     * the successor.
     */
    private List<MediaObject> mAddedList;

    /**
     * Captured in applyMedia and handed to every later group build or update.
     */
    private AudioEffectConfig mAudioEffectConfig;
    public PIPMediaBuildHelper(BaseExtVirtual extVirtualVideo) {
        mExtVirtualVideo = extVirtualVideo;
        mAddedList = new ArrayList<>();
    }

    private final BaseExtVirtual mExtVirtualVideo;


    /**
     * Null when nothing has been added; otherwise the insert point of the first entry.
     */
    public VisualM getBase() {
        if (mAddedList.size() == 0)
            return null;
        return mAddedList.get(0).getInsertAtImp();
    }

    /**
     * Takes the last entry's own after-insert point from its internal object, so new media can be
     * placed after all existing entries.
     */
    public VisualM getAfterInsert() {
        if (mAddedList.size() == 0)
            return null;
        Pip object = mAddedList.get(mAddedList.size() - 1);
        if (object instanceof MediaObject)
            return ((MediaObject) object).getInternalObj().getAfterInsert();
        else
            return object.getInsertAtImp();
    }

    /**
     * Returns the insert point of the entry after mediaObject, and null when mediaObject is absent
     * (index -1) or last. With three entries, index 2 exceeds size - 2 = 1 and gives null, while
     * index 0 returns entry 1's insert point.
     */
    public VisualM getMediaInsertAt(MediaObject mediaObject) {
        if (mediaObject == null)
            return null;

        int index = mAddedList.indexOf(mediaObject);
        if (index < 0 || index > mAddedList.size() - 2)
            return null;
        Pip object = mAddedList.get(index + 1);

        return object.getInsertAtImp();
    }

    /**
     * Set only by applyMedia; the type 1 branch of addOrUpdateMedia reads its width and height.
     */
    private EnhanceVideoEditor.Size mOutputSize;
    /**
     * Returns the first entry of the list, or null when the list is empty.
     */
    public MediaObject getEndMedia() {
        if (hasPIP()) {
            return mAddedList.get(0);
        }
        return null;
    }

    public boolean hasPIP() {
        return mAddedList.size() > 0;
    }

    /**
     * reset(false) clears each entry's internal state and virtual animation effects but keeps the
     * list, so every entry is then rebuilt into a group with the new size, the original audios and
     * the effect config.
     */
    public void applyMedia(Context context, BaseVirtual.Size size, boolean IsReEdit) {
        mOutputSize = size;
        List<VideoObject> originalAudios = mExtVirtualVideo.getOriginalAudioList();
        mAudioEffectConfig = mExtVirtualVideo.getAudioEffectConfig();
        reset(false);
        for (int i = 0, len = mAddedList.size(); i < len; i++) {
            MediaObject mediaObject = mAddedList.get(i);
            PIPHelper.mediaObjectToMGroup(mediaObject, originalAudios, mOutputSize, mAudioEffectConfig);
        }
    }

    /**
     * Entries equal to one already present are skipped, so repeated calls keep a single entry.
     */
    public synchronized void addMedia(MediaObject mediaObject) {
        if (!mAddedList.contains(mediaObject)) {
            mAddedList.add(mediaObject);
        }
    }

    public List<MediaObject> getAddedList() {
        return mAddedList;
    }

    public int getIndex(MediaObject mediaObject) {
        return mAddedList.indexOf(mediaObject);
    }

    /**
     * A non-negative index inserts at that position without addMedia's duplicate check, and an
     * index above the list size throws IndexOutOfBoundsException; a negative index appends.
     */
    public synchronized void addPIPMedia(MediaObject mediaObject, VisualM insertAt,
                                         int index,
                                         boolean IsReEdit, boolean IsReBuild) {
        if (index >= 0)
            mAddedList.add(index, mediaObject);
        else
            addMedia(mediaObject);
        PipUpdateHelper.addPipMGroup(mediaObject, mExtVirtualVideo, mOutputSize,mAudioEffectConfig,
                insertAt, IsReEdit, IsReBuild);
    }

    /**
     * The entry joins the list before the view check, so it stays registered even when no editor
     * view exists yet.
     */
    public synchronized void addOrUpdateMedia(MediaObject mediaObject, VisualM insertAt,
                                              boolean IsReEdit, int type,
                                              boolean IsReBuild) {
        addMedia(mediaObject);
        synchronized (mExtVirtualVideo) {
            if (mExtVirtualVideo.getExtVirtualView() == null)
                return;
            // Type 1 only refits geometry inside a rect covering the whole output, rebuilding the
            // child group when there is one and otherwise the bound image object.
            if (type == 1) {
                MGroup childGroup = mediaObject.getInternalObj().getChildGroup();
                Rect rect = new Rect(0, 0, mOutputSize.width, mOutputSize.height);
                if (childGroup != null) {
                    BuildImp.fixGroup(mediaObject, childGroup,
                            mediaObject.getBindedImageObject(), rect, new Rect(rect));
                    childGroup.rebuild(true);
                } else {
                    BuildImp.fixGroup(mediaObject,
                            mediaObject.getBindedImageObject(), rect, new Rect(rect));
                    mediaObject.getBindedImageObject().rebuild(true);
                }
            } else if (type == 2) {
                PipUpdateHelper.removeDoodle(mExtVirtualVideo, mediaObject, false);
                PipUpdateHelper.updateDoodle(mExtVirtualVideo, mediaObject, mOutputSize, insertAt,
                        IsReEdit, IsReBuild);
            } else {
                // Any other type rebuilds the whole media; the effects are copied before removal
                // so updateMedia gets its own list to re-apply.
                List animationEffects = mediaObject.getInternalObj()
                        .getAnimationEffectByVirtual();
                if (animationEffects != null)
                    animationEffects = new ArrayList<>(animationEffects);
                // removeFromList is false, so the entry keeps its list position while its editor
                // objects are rebuilt.
                removeMediaObject(mediaObject, false, false);
                PipUpdateHelper.updateMedia(mExtVirtualVideo, mediaObject, mOutputSize,
                        mAudioEffectConfig,
                        insertAt, IsReEdit, IsReBuild, animationEffects);
            }
        }
    }

    /**
     * Returns true when there is no view or after reordering, and false only when the media has no
     * root group. Effects are copied and cleared before orderBy and re-applied through
     * updateEffectGlobal afterwards. A null insertAt falls back to getInsertAtAfter(2) and forces
     * keepAudioInOrder to true.
     */
    public boolean updateInsertAt(MediaObject mediaObject, VisualM insertAt,
                                  boolean keepAudioInOrder,
                                  boolean fastOperation) {
        synchronized (mExtVirtualVideo) {
            if (mExtVirtualVideo.getExtVirtualView() == null)
                return true;
            MGroup root = mediaObject.getInternalObj().getRootMGroup();
            if (root == null) {
                Log.e(TAG, "updateInsertAt: root is null ");
                return false;
            }
            List animationEffects = mediaObject.getInternalObj()
                    .getAnimationEffectByVirtual();
            if (animationEffects != null)
                animationEffects = new ArrayList<>(animationEffects);
            mediaObject.getInternalObj().clearAnimationEffectByVirtual();
            if (insertAt == null)
                root.orderBy(mExtVirtualVideo.getBaseVirtual().getInsertAtAfter(2), true, fastOperation);
            else
                root.orderBy(insertAt, keepAudioInOrder, fastOperation);
            if (animationEffects != null) {
                PipUpdateHelper.updateEffectGlobal(mExtVirtualVideo, animationEffects,
                        mediaObject, keepAudioInOrder, fastOperation);
            }
            return true;
        }
    }

    /**
     * The public form also drops the entry from the list.
     */
    public synchronized void removeMediaObject(MediaObject mediaObject,
                                               boolean IsReBuild) {
        removeMediaObject(mediaObject, true, IsReBuild);

    }

    /**
     * Returns early when the view is missing, so in that case the entry also stays in the list.
     */
    private synchronized void removeMediaObject(MediaObject mediaObject, boolean removeFromList,
                                                boolean IsReBuild) {
        synchronized (mExtVirtualVideo) {
            if (mExtVirtualVideo.getExtVirtualView() == null) {
                return;
            }
            PipUpdateHelper.removeMediaObjectImp(mExtVirtualVideo, mediaObject,
                    IsReBuild);
            if (removeFromList)
                mAddedList.remove(mediaObject);
        }
    }

    public void reset() {
        reset(true);
    }

    /**
     * Entries are reset before the optional clear, so each one's internal state is released while
     * it is still reachable.
     */
    private void reset(boolean clearList) {
        for (MediaObject mediaObject : mAddedList) {
            mediaObject.getInternalObj().reset();
        }
        if (clearList)
            mAddedList.clear();

        clearEffectByVirtual();
    }

    /**
     * Clears only the virtual animation effects; the entries remain in the list.
     */
    public void clearEffectByVirtual() {
        for (MediaObject mediaObject : mAddedList) {
            mediaObject.getInternalObj().clearAnimationEffectByVirtual();
        }
    }
}
