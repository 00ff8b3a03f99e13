package com.alvaza.internal.editor.modal;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.ParcelEx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 组
 */
public class MGroup extends VisualM {

    public static final Parcelable.Creator<MGroup> CREATOR = new Parcelable.Creator<MGroup>() {
        @Override
        public MGroup createFromParcel(Parcel parcel) {
            return new MGroup(parcel);
        }

        @Override
        public MGroup[] newArray(int size) {
            return new MGroup[size];
        }
    };

    /**
     * Children in timeline and native order; every entry is also in childrenById under its id.
     */
    private final ArrayList<VisualM> children = new ArrayList<>();
    /**
     * Same children keyed by id, so a second child with an already used id is refused.
     */
    private final SparseArray<VisualM> childrenById = new SparseArray<>();
    /**
     * Children removed from the group are kept here until the next rebuild, so they can still be
     * rebuilt once.
     */
    private final ArrayList<VisualM> detachedChildren = new ArrayList<>();
    private List<KeyFrame> keyFrames;
    private float disAspectRatio = 0f;
    /**
     * Set by the showRectangle overrides; until then applyOutputRectangle fills the whole output.
     */
    private boolean showRectangleSet;

    private MGroup(Parcel parcel) {
        readFromParcel(parcel);
    }

    /**
     * Each child is cloned and inserted without layout or a rebuild record, then the timeline is
     * laid out once at the end.
     */
    private MGroup(MGroup object) {
        super(object);
        disAspectRatio = object.disAspectRatio;
        for (int i = 0; i < object.children.size(); i++) {
            final VisualM child = object.children.get(i);
            insertChild((VisualM) child.clone(), children.size(), false, false);
        }
        reapplyShowAngle();
    }

    /**
     * Construct a {@link MGroup} object with initialized children.
     *
     * @param list The children contained by the {@link MGroup} object.
     */
    public MGroup(List<VisualM> list) {
        initChildren(list);
    }

    /**
     * Construct a {@link MGroup} object with initialized children.
     *
     * @param children The children contained by the {@link MGroup} object.
     */
    public MGroup(VisualM... children) {
        final ArrayList<VisualM> list = new ArrayList<>(children.length);
        Collections.addAll(list, children);
        initChildren(list);
        setLayoutMode(0);
    }

    /**
     * Only the last insert lays out the timeline, so an empty or null list does no layout. A child
     * group with merged loading turns it on for this group.
     */
    private void initChildren(List<VisualM> list) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                final VisualM child = list.get(i);
                insertChild(child, children.size(), i == (list.size() - 1), false);
                if (child instanceof MGroup) {
                    if (((MGroup) child).mergeMediaLoadEnabled()) {
                        enableMergeMediaLoad(true);
                    }
                }
            }
        }
        enableRepeat(true);
        super.setBlendOneMode(true, false);
    }

    /**
     * Every child is moved to the detached list and unlinked, whatever the flag. The flag only
     * decides whether the clear is recorded as a rebuild op.
     */
    private synchronized void clearChildren(boolean putToDetachedList) {
        for (VisualM child : children) {
            child.setParentGroup(null);
        }
        for (int i = 0; i < childrenById.size(); i++) {
            VisualM child = childrenById.valueAt(i);
            detachedChildren.add(child);
            child.setParentGroup(null);
        }

        if (putToDetachedList) {
            rebuildOpList.add(6L);
        }
        children.clear();
        childrenById.clear();
        setIntrinsicDuration(0);
        native_removeArrayData(7);
    }

    /**
     * Refuses null, a child whose id is already here, a child that already has a parent group, and
     * the group itself. Index is clamped, e.g. -3 becomes 0 and 99 with 4 children becomes 4, an
     * append.
     */
    private synchronized boolean insertChild(VisualM child, int index, boolean reapply, boolean useCurrAsParent) {
        if (child == null || childrenById.get(child.getId()) != null || child.getParentGroup() != null || child == this) {
            return false;
        }

        index = Math.max(0, index);
        index = Math.min(index, children.size());
        children.add(index, child);
        childrenById.put(child.getId(), child);
        if (child instanceof MGroup && mergeMediaLoadEnabled()) {
            ((MGroup) child).enableDelayedLoad(true);
        }
        child.setParentGroup(this);
        if (reapply) {
            reapplyShowAngle();
        }

        // Public adds rebuild the child and record it. Copy and init paths only reset its pending
        // ops.
        if (useCurrAsParent) {
            child.rebuild(false);
            rebuildOpList.add(5L, child.getId());
        } else {
            child.resetRebuildOps();
        }
        return true;
    }

    /**
     * 操作子视频后要重新设置用户显示区间
     */
    private void reapplyShowAngle() {
        native_removeArrayData(7);
        int start = 0;
        for (VisualM obj : children) {
            if (!obj.autoTimeline && (obj.getTimelineFrom() > 0 || obj.getTimelineTo() > 0)) {
                start = Math.max(start, obj.getTimelineTo());
                if (obj.getTimelineTo() <= 0) {
                    start += (obj.getTimelineFrom() + obj.getDuration());
                }
            } else {
                obj.setTimelineRange(start, start + obj.getDuration());
                obj.autoTimeline = true;
                start += obj.getDuration();// 没有子视频 显示区间 则子视频时长自增
            }
            native_setArrayData(7, -1, obj.m_lNativeHandle);
        }
        setIntrinsicDuration(start);

        // 删除child 保留子视频，从缓存中移除
        native_removeArrayData(8);
        // The native detached list is rebuilt from detachedChildren on each layout.
        for (MediaObject2 child : detachedChildren) {
            native_setArrayData(8,
                    -1, child.m_lNativeHandle);
        }

    }

    /**
     * Add a {@link VisualM} object to the end of the {@link MGroup}.
     *
     * @param child The child {@link VisualM}.
     * @return Whether a <code>child</code> object is successfully added to the {@link MGroup}.
     * @see #addChild(VisualM, int)
     */
    public boolean addChild(VisualM child) {
        return addChild(child, true);
    }

    /**
     * Add a {@link VisualM} object to the specified position of the {@link MGroup}.
     *
     * @param child The child {@link VisualM}.
     * @param index The insertion index of child. If the value is large enough, the new child will be added to the end of the {@link MGroup}.
     * @return Whether a <code>child</code> object is successfully added to the {@link MGroup}.
     * @see #addChild(VisualM)
     */
    public boolean addChild(VisualM child, int index) {
        return insertChild(child, index, true, true);
    }

    /**
     * @hide
     */
    public boolean addChild(VisualM child, VisualM before) {
        return addChild(child, before, true);
    }

    /**
     * @hide
     */
    public boolean addChild(VisualM child, VisualM before, boolean notifyTimelineChanged) {
        // A missing or foreign "before" child means appending at the end.
        int index = children.size();
        if (before != null) {
            VisualM obj = childrenById.get(before.getId());
            if (obj != null) {
                int found = children.indexOf(obj);
                if (found >= 0) {
                    index = found;
                }
            }
        }
        return insertChild(child, index, notifyTimelineChanged, true);
    }

    /**
     * Add a {@link VisualM} object to the end of the {@link MGroup}.
     *
     * @param newChild           The child {@link VisualM}.
     * @param notifyTimelineFrom Whether automatically modify the start offset of {@link VisualM} objects after the <code>newChild</code> added.
     * @return Whether a <code>newChild</code> object is successfully added to the {@link MGroup}.
     */
    public boolean addChild(VisualM newChild, boolean notifyTimelineFrom) {
        return addChild(newChild, null, notifyTimelineFrom);
    }

    @Override
    public void applyOutputRectangle(int outWidth, int outHeight, EnhanceVideoEditor editor) {
        // Children are sized first. A zero width or height is replaced by the output size.
        for (VisualM visualObj : children) {
            visualObj.applyOutputRectangle(outWidth, outHeight, editor);
        }
        if (getIntrinsicWidth() == 0 || getIntrinsicHeight() == 0) {
            setWidth(outWidth);
            setHeight(outHeight);
        }
        if (!showRectangleSet) {
            setShowRectangle(new Rect(0, 0, outWidth, outHeight));
        }
        super.applyOutputRectangle(outWidth, outHeight, editor);
    }

    /**
     * Empty the {@link MGroup}.
     */
    public void clear() {
        clearChildren(true);
    }

    @Override
    public MediaObject2 clone() {
        return new MGroup(this);
    }

    /**
     * Get whether the delayed loading of the {@link MGroup} is enabled.
     *
     * @return Whether the delayed loading of the {@link MGroup} is enabled.
     * @see #enableDelayedLoad(boolean)
     */
    public boolean delayedLoadEnabled() {
        // Same flag bit that insertChild sets on child groups when merged loading is on.
        return existsFlag(8192L);
    }

    /**
     * @hide
     */
    public void enableCached(boolean enabled) {
        if (enabled) {
            appendFlag(4L);
        } else {
            removeFlag(4L);
        }
    }

    /**
     * Enable or disable delayed loading for the {@link MGroup}.
     *
     * @param enabled Whether to enable the delayed loading for the {@link MGroup}.
     * @see #delayedLoadEnabled()
     */
    public void enableDelayedLoad(boolean enabled) {
        if (enabled) {
            appendFlag(8192L);
        } else {
            removeFlag(8192L);
        }

    }

    /**
     * @hide
     */
    public void enableMergeMediaLoad(boolean enabled) {
        if (enabled) {
            appendFlag(1024L);
        } else {
            removeFlag(1024L);
        }

    }

    /**
     * Enable or disable the none-default output mode of the {@link MGroup}.
     *
     * @param enabled Whether to enable the none-default output mode for the {@link MGroup}.
     */
    public void enableNoneDefaultOutput(boolean enabled) {
        if (enabled) {
            appendFlag(4096L);
        } else {
            removeFlag(4096L);
        }

    }

    /**
     * Enable or disable the loop play feature for the {@link MGroup}.
     *
     * @param enabled Whether to enable the loop play feature for the {@link MGroup}.
     * @see #repeatEnabled()
     */
    public MGroup enableRepeat(boolean enabled) {
        if (enabled) {
            appendFlag(8L);
        } else {
            removeFlag(8L);
        }
        return this;
    }

    /**
     * Search and find the {@link VisualM} media object in the {@link MGroup} whose unique identifier is the specified <code>id</code>.
     *
     * @param mId The unique identifier of the {@link VisualM} object to be found in the {@link MGroup}.
     * @return The found {@link VisualM} media object. If the <code>id</code> does not belong to any child object in the {@link MGroup}, return <code>null</code>.
     */
    public VisualM findChildById(int mId) {
        // Depth-first linear search through nested groups; getChildById checks this level's map
        // first.
        for (VisualM child : children) {
            if (child.getId() == mId) {
                return child;
            }
            if (child instanceof MGroup) {
                VisualM visualM = ((MGroup) child).findChildById(mId);
                if (visualM != null) {
                    return visualM;
                }
            }
        }
        return null;
    }

    /**
     * Get the specified child media object in the {@link MGroup} by <code>index</code>.
     *
     * @param index The index of a child.
     * @return The specified child {@link VisualM} media object.
     * @see MGroup#getChildById(int, boolean)
     */
    public VisualM getChildAt(int index) {
        if (index < 0 || index >= getChildCount()) {
            throw new IndexOutOfBoundsException("Invalid child index " + index + ", size is " + getChildCount());
        }
        return children.get(index);
    }

    /**
     * Get a child {@link VisualM} object in the {@link MGroup} by its unique identifier.
     *
     * @param id        The unique identifier of a child {@link VisualM} object.
     * @param recursive Whether to search recursively. If set to <code>false</code>, only find the specified object in first level child objects of the {@link MGroup}.
     * @return Return the {@link VisualM} object if found successfully, otherwise return <code>null</code>.
     * @see #getChildAt(int)
     */
    public VisualM getChildById(int id, boolean recursive) {
        VisualM obj = childrenById.get(id);
        if (obj == null && recursive) {
            for (VisualM child : children) {
                if (child instanceof MGroup) {
                    obj = ((MGroup) child).getChildById(id, recursive);
                    if (obj != null) {
                        break;
                    }
                }
            }
        }
        return obj;
    }

    /**
     * Get the number of first level children in the {@link MGroup}.
     *
     * @return The number of first level children.
     */
    public int getChildCount() {
        return children.size();
    }

    /**
     * Get display aspect ratio.
     *
     * @param frameAspectRatio Frame aspect ratio.
     */
    @Override
    public float getDisAspectRatio(float frameAspectRatio) {
        // Order of preference: own ratio if neither zero nor NaN, the only child's ratio, the
        // value set by setDisAspectRatio, then a ratio computed from all children.
        float outAuto = super.getDisAspectRatio(frameAspectRatio);
        // Float.compare treats NaN as equal to NaN, so this rejects NaN.
        if (outAuto != 0 && Float.compare(outAuto, Float.NaN) != 0) {
            return outAuto;
        }
        if (children.size() == 1) {
            return children.get(0).getDisAspectRatio(frameAspectRatio);
        }
        if (disAspectRatio > 0) {
            return disAspectRatio;
        }
        return EnhanceVideoEditor.getMediaObjectOutSize(new ArrayList<>(children), null, frameAspectRatio, 640, false, false);
    }

    @Override
    protected int getMediaObjectType() {
        return 4;
    }

    /**
     * Get whether merged media loading of the {@link MGroup} is enabled.
     *
     * @return Whether merged media loading of the {@link MGroup} is enabled.
     * @see #enableMergeMediaLoad(boolean)
     */
    public boolean mergeMediaLoadEnabled() {
        return existsFlag(1024L);
    }

    /**
     * Get whether the none-default output mode of the {@link MGroup} is enabled.
     *
     * @return Whether the none-default output mode of the {@link MGroup} is enabled.
     * @see #enableNoneDefaultOutput(boolean)
     */
    public boolean noneDefaultOutputEnabled() {
        return existsFlag(4096L);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // The class loader lets the bundle create the VisualM subclasses. Reads must follow
        // writeToParcel: base fields, the "child" bundle, then the ratio.
        Bundle bundle = new Bundle(getClass().getClassLoader());
        bundle.readFromParcel(in);
        final ArrayList<VisualM> children = bundle.getParcelableArrayList("child");
        // A missing list leaves the group empty. Each child goes through addChild, so it is
        // rebuilt and recorded, and only the last one lays out the timeline.
        clearChildren(false);
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                VisualM child = children.get(i);
                addChild(child, i == (children.size() - 1));
            }
        }
        bundle.clear();
        disAspectRatio = in.readFloat();
    }

    @Override
    public synchronized MGroup rebuild(boolean record) {
        for (VisualM child : children) {
            child.rebuild(false);
        }
        for (VisualM child : detachedChildren) {
            child.rebuild(false);
        }
        super.rebuild(record);
        // 删除child 保留子视频，从缓存中移除
        native_removeArrayData(8);
        detachedChildren.clear();
        return this;
    }

    @Override
    public void recycle() {
        // Clearing here records no rebuild op.
        clearChildren(false);
        super.recycle();
    }

    /**
     * Remove a {@link VisualM} object from the {@link MGroup}.
     *
     * @param child The {@link VisualM} object to be removed.
     * @return Whether a <code>child</code> object is successfully removed from the {@link MGroup}.
     */
    public synchronized boolean removeChild(VisualM child) {
        if (child != null) {
            // Looked up by id, so the stored child with that id is removed even if another object
            // was passed.
            VisualM removed = childrenById.get(child.getId());
            if (removed != null) {
                childrenById.remove(child.getId());
                children.remove(removed);
                detachedChildren.add(removed);
                // A removed group is emptied too. The layout that follows pushes it into the
                // native detached list before the removal is recorded.
                removed.rebuildOpList.clear();
                if (removed instanceof MGroup) {
                    ((MGroup) removed).clear();
                }
                removed.setParentGroup(null);
                reapplyShowAngle();
                rebuildOpList.add(6L, child.getId());
                return true;
            }
        }
        return false;
    }

    /**
     * Get whether the loop play feature of the {@link MGroup} is enabled.
     *
     * @return Whether the loop play feature of the {@link MGroup} is enabled.
     * @see #enableRepeat(boolean)
     */
    public boolean repeatEnabled() {
        return existsFlag(8L);
    }

    /**
     * Reset the draw status of the {@link MGroup} so that it is drawn again on the canvas.
     */
    public void resetDrawStatusByCanvas() {
        reset(0x00000002);
    }

    @Override
    public void resetRebuildOps() {
        super.resetRebuildOps();
        for (VisualM obj : children) {
            obj.resetRebuildOps();
        }
    }

    @Override
    public void setClipRectangle(Rect displayRectInCanvas, Rect canvasRect) {
        super.setClipRectangle(displayRectInCanvas, canvasRect);
    }

    /**
     * Set the display aspect ratio used when it cannot be taken from the {@link MGroup} itself or from a single child.
     *
     * @param disAspectRatio A value not greater than <code>0</code> means that the aspect ratio is computed from the children.
     */
    public void setDisAspectRatio(float disAspectRatio) {
        this.disAspectRatio = disAspectRatio;
    }

    /**
     * Set key frames.
     *
     * @param keyFrames The key frame array.
     * @return The current {@link MGroup} object.
     */
    public MGroup setKeyFrames(List<KeyFrame> keyFrames) {
        // The list is copied into our own list. Null or empty clears the native key frame data;
        // otherwise the count is written, then each frame.
        if (this.keyFrames == null) {
            this.keyFrames = new ArrayList<>();
        } else {
            this.keyFrames.clear();
        }
        if (keyFrames != null)
            this.keyFrames.addAll(keyFrames);
        if (this.keyFrames.size() > 0) {
            final ParcelEx data = ParcelEx.obtain();
            data.writeInt(this.keyFrames.size());
            for (int i = 0; i < this.keyFrames.size(); i++) {
                this.keyFrames.get(i).writeToParcel(data);
            }
            native_setData(65542, data.marshall());
            data.recycle();
        } else {
            native_setData(65542, null);
        }
        // Recorded in both cases, including when key frames are cleared.
        rebuildOpList.add(2L);
        return this;
    }

    @Override
    public void setShowRectangle(Rect rect, Rect canvas) {
        super.setShowRectangle(rect, canvas);
        showRectangleSet = true;
    }

    @Override
    public void setShowRectangle(RectF rect, RectF canvas) {
        super.setShowRectangle(rect, canvas);
        showRectangleSet = true;
    }

    @Override
    public boolean setTimelineRange(int start, int end) {
        // Children are laid out again before the group's own range is set.
        reapplyShowAngle();
        return super.setTimelineRange(start, end);
    }

    /**
     * Sort children in the {@link MGroup} object.
     *
     * @return The current {@link MGroup} object.
     */
    public MGroup sort() {
        // Ascending by sort weight. Collections.sort is stable, so equal weights keep their order.
        Collections.sort(children, new Comparator<VisualM>() {
            @Override
            public int compare(VisualM o1, VisualM o2) {
                return o1.getSortWeight() > o2.getSortWeight() ? 1 : (o1.getSortWeight() < o2.getSortWeight() ? -1 : 0);
            }
        });
        // Only the native child list is rebuilt in the new order; child timeline ranges stay as
        // they are.
        native_removeArrayData(7);

        for (MediaObject2 obj : children) {
            native_setArrayData(7,
                    -1, obj.m_lNativeHandle);

        }

        rebuildOpList.add(7L);
        return this;
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "%s,gray apng path:%s,childCount(%d)", super.toString(), getGrayOrAPNGMediaFilePath(),
                getChildCount());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        Bundle bundle = new Bundle();
        // Must match the order in readFromParcel: bundle with key "child", then the ratio.
        bundle.putParcelableArrayList("child", children);
        bundle.writeToParcel(dest, flags);
        bundle.clear();
        dest.writeFloat(disAspectRatio);
    }
}
