/*
 * Binds a drag frame over the video container to one picture-in-picture item picked by index, and
 * carries out the pip menu's operations on it. showDragView scales the media's 0..1 show rectangle
 * to container pixels for the frame. Dragging goes the other way through onRectChange, or through
 * four corner points while morph is on, and the draft is saved when the finger lifts. Delete,
 * reset, rotate, flip, crop, copy and split each record a step with onSaveStep, change the media
 * or the collage list, refresh the player and save the draft. Freeze and cutout get a bitmap of
 * the current frame from MediaCutoutHandler and carry on in its callback.
 */
package com.pelvovik.handler.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

import com.pelvovik.R;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.ui.DragBorderLineView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.utils.EditStaticCode;
import com.pelvovik.utils.Utils;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaRefreshType;
import com.alvaza.models.MediaType;

import java.util.ArrayList;
import java.util.List;

/**
 * 画中画编辑: the pip chosen on the time line gets a drag frame over the preview; moving, scaling
 * and turning the frame moves the pip. Copy, split, freeze, flip, rotate and delete act on it.
 */
public class EditPIPHandler {

    /**
     * A pip split or cut into parts keeps at least this many ms on each side.
     */
    private static final int MIN_DURATION = 100;
    /**
     * 定格 length in seconds
     */
    private static final float FREEZE_DURATION = 3f;

    private final Context mContext;
    /**
     * When false, onRectChange refuses every change, so the frame cannot move the pip.
     */
    private final boolean mIsEdit;
    private final VideoHandlerListener mVideoListener;
    private OnPIPHandlerListener mListener;

    private EditDragMediaView mDragView;
    private DragBorderLineView mBorderLineView;
    private ImageView mBtnLock;

    private CollageInfo mCollageInfo;
    /**
     * Toggled by the lock button and handed to the drag view; isLockAngle and isLockSize both
     * report it.
     */
    private boolean mLock = false;
    /**
     * Only while true does onPointFChange accept corner drags.
     */
    private boolean mMorph = false;
    /**
     * Scratch rectangle in container fractions; the media gets a copy.
     */
    private final RectF mShowRectF = new RectF();
    /**
     * Created lazily by onFreeze or onCutout and shared by both; each call sets a new listener
     * over the previous one.
     */
    private MediaCutoutHandler mFrameHandler;

    /**
     * @param isEdit the pip can be moved on the preview
     */
    public EditPIPHandler(Context context, boolean isEdit, VideoHandlerListener listener) {
        mContext = context;
        mIsEdit = isEdit;
        mVideoListener = listener;
    }

    public void setListener(OnPIPHandlerListener listener) {
        mListener = listener;
    }

    public void setDrag(EditDragMediaView dragView, DragBorderLineView borderLineView, ImageView btnLock) {
        mDragView = dragView;
        mBorderLineView = borderLineView;
        mBtnLock = btnLock;
        if (mBtnLock != null) {
            // Each tap flips the lock, marks the button selected, and passes the state to the
            // frame.
            mBtnLock.setOnClickListener(v -> {
                mLock = !mLock;
                mBtnLock.setSelected(mLock);
                if (mDragView != null) {
                    mDragView.setLockAngle(mLock);
                }
            });
        }
        // The lock button is wired even when there is no drag view.
        if (mDragView == null) {
            return;
        }
        mDragView.setListener(new EditDragMediaView.OnDragListener() {
            @Override
            public void onTouchUp() {
                if (mBorderLineView != null) {
                    mBorderLineView.setShowLine(false, false);
                }
                if (mCollageInfo != null) {
                    // The draft is saved once when the finger lifts, not on every move.
                    mVideoListener.getParamHandler().onSaveDraft(EditStaticCode.MODE_PIP);
                }
            }

            @Override
            public boolean onRectChange(RectF rect, float angle) {
                if (mCollageInfo == null || !mIsEdit) {
                    return false;
                }
                float width = getWidth();
                float height = getHeight();
                if (width <= 0 || height <= 0) {
                    return false;
                }
                // Example: in a 1080x1920 container the frame (0, 0, 540, 960) becomes (0, 0, 0.5,
                // 0.5).
                mShowRectF.set(rect.left / width, rect.top / height, rect.right / width, rect.bottom / height);
                MediaObject mediaObject = mCollageInfo.getMediaObject();
                // The angle is negated and cut to an int; showDragView negates it back for the
                // frame.
                mediaObject.setShowAngle((int) -angle);
                mediaObject.setShowRectF(new RectF(mShowRectF));
                mediaObject.refresh(MediaRefreshType.POSITION);
                if (mBorderLineView != null) {
                    // The guide lines show when the pip sits in the middle.
                    mBorderLineView.setShowLine(Math.abs(rect.centerX() - width / 2) < 2,
                            Math.abs(rect.centerY() - height / 2) < 2);
                }
                return true;
            }

            @Override
            public boolean onPointFChange(ArrayList<PointF> pointFList, float angle) {
                // Needs all four corners, which are passed in list order; any points after the
                // fourth are ignored.
                if (mCollageInfo == null || !mMorph || pointFList == null || pointFList.size() < 4) {
                    return false;
                }
                float width = getWidth();
                float height = getHeight();
                PointF[] points = new PointF[4];
                for (int i = 0; i < 4; i++) {
                    // Corners are scaled to container fractions, as the rectangle is.
                    points[i] = new PointF(pointFList.get(i).x / width, pointFList.get(i).y / height);
                }
                MediaObject mediaObject = mCollageInfo.getMediaObject();
                mediaObject.setShowPointFs(points[0], points[1], points[2], points[3]);
                mediaObject.refresh(MediaRefreshType.POSITION);
                return true;
            }

            @Override
            public float getWidth() {
                return mVideoListener.getContainer().getWidth();
            }

            @Override
            public float getHeight() {
                return mVideoListener.getContainer().getHeight();
            }

            @Override
            public void onClick(float x, float y) {
            }

            @Override
            public void onDown() {
                // Playback pauses as soon as a touch begins.
                mVideoListener.onVideoPause();
            }

            @Override
            public void onDelete() {
                // The frame's delete button removes the pip the same way the menu does.
                onDeleteMix();
            }
        });
    }

    public EditDragMediaView getDragView() {
        return mDragView;
    }

    public boolean isLockAngle() {
        return mLock;
    }

    public boolean isLockSize() {
        return mLock;
    }

    /**
     * Selects the pip at index of the pip list and puts the drag frame on it; -1 drops the
     * selection.
     */
    public void dragPIPMedia(int index) {
        // A null result hides the frame and leaves no pip selected.
        mCollageInfo = mVideoListener.getParamHandler().getCollageInfo(index);
        if (mCollageInfo == null) {
            hideDragView();
            return;
        }
        showDragView();
    }

    /**
     * The media of the selected pip, or null.
     */
    public MediaObject getPipMedia() {
        return mCollageInfo == null ? null : mCollageInfo.getMediaObject();
    }

    private void showDragView() {
        if (mDragView == null || mCollageInfo == null) {
            return;
        }
        float width = mVideoListener.getContainer().getWidth();
        float height = mVideoListener.getContainer().getHeight();
        MediaObject mediaObject = mCollageInfo.getMediaObject();
        RectF show = mediaObject.getShowRectF();
        if (show == null || show.isEmpty()) {
            // A pip without a rectangle fills the whole container.
            show = new RectF(0, 0, 1, 1);
        }
        // Example: show (0.25, 0.25, 0.75, 0.75) in 1080x1920 gives the frame (270, 480, 810,
        // 1440).
        mDragView.setData(new RectF(show.left * width, show.top * height, show.right * width, show.bottom * height),
                -mediaObject.getShowAngle());
        mDragView.setLockAngle(mLock);
        mDragView.setMorphEnabled(mMorph);
        // Final visibility comes from the play position.
        onProgress(mVideoListener.getCurrentPosition());
    }

    public void hideDragView() {
        if (mDragView != null) {
            mDragView.setVisibility(View.GONE);
        }
        if (mBorderLineView != null) {
            mBorderLineView.setShowLine(false, false);
        }
    }

    /**
     * The frame shows only while the play position is inside the selected pip.
     */
    public void onProgress(int position) {
        if (mDragView == null) {
            return;
        }
        // Both ends are inclusive; with no pip selected the frame hides.
        if (mCollageInfo != null && position >= mCollageInfo.getStart() && position <= mCollageInfo.getEnd()) {
            mDragView.setVisibility(View.VISIBLE);
        } else {
            mDragView.setVisibility(View.GONE);
        }
    }

    /**
     * 蒙版变形: the frame's corners move on their own.
     */
    public void onMorph() {
        // Toggles the mode; showDragView passes the current mode to every new frame.
        mMorph = !mMorph;
        if (mDragView != null) {
            mDragView.setMorphEnabled(mMorph);
        }
    }

    public void addKeyframe(boolean isAdd) {
        // Does nothing unless a pip is selected.
        if (mCollageInfo != null && mListener != null) {
            mListener.onKeyframe(isAdd);
        }
    }

    /**
     * Removes the selected pip.
     */
    public void onDeleteMix() {
        if (mCollageInfo == null) {
            return;
        }
        EditDataHandler handler = mVideoListener.getParamHandler();
        // The step is recorded before the list changes.
        handler.onSaveStep(mContext.getString(R.string.delete), EditStaticCode.MODE_PIP);
        handler.getCollageList().remove(mCollageInfo);
        // Clearing the selection makes later menu operations return early.
        mCollageInfo = null;
        hideDragView();
        mVideoListener.onRefresh(true);
        handler.onSaveDraft(EditStaticCode.MODE_PIP);
        if (mListener != null) {
            mListener.onFresh();
            mListener.onFreshView();
        }
    }

    /**
     * Puts the selected pip back to full size, unturned and unflipped.
     */
    public void onReset() {
        if (mCollageInfo == null) {
            return;
        }
        // The step is recorded, then angle, flip and rectangle are reset, and the frame is redrawn
        // to match.
        mVideoListener.getParamHandler().onSaveStep(mContext.getString(R.string.reset), EditStaticCode.MODE_PIP);
        MediaObject mediaObject = mCollageInfo.getMediaObject();
        mediaObject.setShowAngle(0);
        mediaObject.setFlipType(FlipType.FLIP_TYPE_NONE);
        mediaObject.setShowRectF(new RectF(0, 0, 1, 1));
        mediaObject.refresh(MediaRefreshType.POSITION);
        showDragView();
        mVideoListener.getParamHandler().onSaveDraft(EditStaticCode.MODE_PIP);
    }

    /**
     * Turns the selected pip by 90 degrees.
     */
    public void setAngle() {
        if (mCollageInfo == null) {
            return;
        }
        mVideoListener.getParamHandler().onSaveStep(mContext.getString(R.string.edit_menu_rotate), EditStaticCode.MODE_PIP);
        MediaObject mediaObject = mCollageInfo.getMediaObject();
        // Adds 90 and wraps at 360, so 270 becomes 0; a dragged angle of 45 becomes 135.
        mediaObject.setShowAngle((mediaObject.getShowAngle() + 90) % 360);
        mediaObject.refresh(MediaRefreshType.POSITION);
        showDragView();
        mVideoListener.getParamHandler().onSaveDraft(EditStaticCode.MODE_PIP);
    }

    public void onFlipHorizontal() {
        flip(true);
    }

    public void onFlipVertical() {
        flip(false);
    }

    private void flip(boolean horizontal) {
        if (mCollageInfo == null) {
            return;
        }
        mVideoListener.getParamHandler().onSaveStep(mContext.getString(R.string.edit_menu_mirror), EditStaticCode.MODE_PIP);
        MediaObject mediaObject = mCollageInfo.getMediaObject();
        FlipType flip = mediaObject.getFlipType();
        // The flip type is split into two flags, one is toggled, and the pair is joined back. For
        // example, HORIZONTAL plus a vertical flip gives VERTICAL_HORIZONTAL, and HORIZONTAL plus
        // a horizontal flip gives NONE.
        boolean h = flip == FlipType.FLIP_TYPE_HORIZONTAL || flip == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL;
        boolean v = flip == FlipType.FLIP_TYPE_VERTICAL || flip == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL;
        if (horizontal) {
            h = !h;
        } else {
            v = !v;
        }
        mediaObject.setFlipType(h && v ? FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL
                : h ? FlipType.FLIP_TYPE_HORIZONTAL : v ? FlipType.FLIP_TYPE_VERTICAL : FlipType.FLIP_TYPE_NONE);
        mediaObject.refresh(MediaRefreshType.POSITION);
        // The frame is not redrawn because the rectangle and angle are unchanged.
        mVideoListener.onRefresh(true);
        mVideoListener.getParamHandler().onSaveDraft(EditStaticCode.MODE_PIP);
    }

    /**
     * The crop screen's clip (media pixels) on the pip it was opened for.
     */
    public void onCrop(CollageInfo info, RectF clip) {
        // Acts on the pip given, not on the current selection.
        mVideoListener.getParamHandler().onSaveStep(mContext.getString(R.string.edit_menu_crop), EditStaticCode.MODE_PIP);
        info.getMediaObject().setClipRectF(clip);
        mVideoListener.onRefresh(true);
        mVideoListener.getParamHandler().onSaveDraft(EditStaticCode.MODE_PIP);
    }

    /**
     * Copies the selected pip right after itself.
     *
     * @return false when there is none, or the copy would run past the end of the video
     */
    public boolean onCopy() {
        if (mCollageInfo == null) {
            return false;
        }
        int duration = mCollageInfo.getEnd() - mCollageInfo.getStart();
        // Example: a pip from 2000 to 5000 ms has duration 3000, so the copy would end at 8000; if
        // 8000 exceeds the video duration, nothing is copied.
        if (mCollageInfo.getEnd() + duration > mVideoListener.getDuration()) {
            return false;
        }
        EditDataHandler handler = mVideoListener.getParamHandler();
        handler.onSaveStep(mContext.getString(R.string.edit_menu_copy), EditStaticCode.MODE_PIP);
        CollageInfo copy = mCollageInfo.copy();
        copy.setId(Utils.getId());
        // Shifted by its own length in seconds, so the copy starts where the original ends.
        copy.offset(Utils.ms2s(duration));
        handler.addCollage(copy, true);
        handler.onSaveDraft(EditStaticCode.MODE_PIP);
        if (mListener != null) {
            mListener.onFreshView();
        }
        return true;
    }

    /**
     * Splits the selected pip at the play position.
     *
     * @return false when there is none, or the position is not inside it
     */
    public boolean onSplit() {
        if (mCollageInfo == null) {
            return false;
        }
        int position = mVideoListener.getCurrentPosition();
        return splitAt(position) != null;
    }

    private CollageInfo splitAt(int position) {
        int start = mCollageInfo.getStart();
        int end = mCollageInfo.getEnd();
        // Both parts must be at least MIN_DURATION long. For a pip from 2000 to 5000, position
        // 2050 is refused and 3000 is accepted.
        if (position - start < MIN_DURATION || end - position < MIN_DURATION) {
            return null;
        }
        EditDataHandler handler = mVideoListener.getParamHandler();
        handler.onSaveStep(mContext.getString(R.string.edit_menu_split), EditStaticCode.MODE_PIP);
        MediaObject media = mCollageInfo.getMediaObject();
        float trimStart = media.getTrimStart();
        float trimEnd = media.getTrimEnd();
        // Distance from the pip's start to the cut, in seconds.
        float cut = Utils.ms2s(position - start);
        CollageInfo second = mCollageInfo.copy();
        second.setId(Utils.getId());
        // Only video media split their trims; other media just get new timeline times. Example:
        // trim 1.0..4.0 with a cut of 1.0 gives 1.0..2.0 and 2.0..4.0.
        if (media.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            mCollageInfo.updateTrimTime(trimStart, trimStart + cut);
            second.updateTrimTime(trimStart + cut, trimEnd);
        }
        mCollageInfo.updateLineTime(Utils.ms2s(start), Utils.ms2s(position));
        second.updateLineTime(Utils.ms2s(position), Utils.ms2s(end));
        List<CollageInfo> list = handler.getCollageList();
        // The second part goes right after the first in the list.
        list.add(list.indexOf(mCollageInfo) + 1, second);
        mVideoListener.onRefresh(true);
        handler.onSaveDraft(EditStaticCode.MODE_PIP);
        if (mListener != null) {
            mListener.onFreshView();
        }
        // Returned so addFreeze can place the still in front of it.
        return second;
    }

    /**
     * 定格: the frame at the play position stands still for a while, then the pip goes on.
     *
     * @return false when there is no video pip under the play position
     */
    public boolean onFreeze() {
        if (mCollageInfo == null || mCollageInfo.getMediaObject().getMediaType() != MediaType.MEDIA_VIDEO_TYPE) {
            return false;
        }
        int position = mVideoListener.getCurrentPosition();
        // The same bounds as splitAt are checked before grabbing the frame; splitAt checks them
        // again when the bitmap arrives.
        if (position - mCollageInfo.getStart() < MIN_DURATION || mCollageInfo.getEnd() - position < MIN_DURATION) {
            return false;
        }
        // The pip and position are captured now, so the callback splits this pip even if the
        // selection changes in the meantime.
        final CollageInfo first = mCollageInfo;
        if (mFrameHandler == null) {
            mFrameHandler = new MediaCutoutHandler(mContext, mVideoListener);
        }
        mFrameHandler.setListener(bitmap -> addFreeze(first, position, bitmap));
        mFrameHandler.onCutout(first.getMediaObject());
        return true;
    }

    private void addFreeze(CollageInfo info, int position, Bitmap bitmap) {
        // Reselects the captured pip, because splitAt works on mCollageInfo.
        mCollageInfo = info;
        CollageInfo second = splitAt(position);
        if (second == null) {
            return;
        }
        String path = com.pelvovik.utils.PathUtils.getTempFileNameForSdcard("freeze", "png");
        com.pelvovik.utils.BitmapUtils.saveBitmapToFile(bitmap, path);
        try {
            MediaObject still = new MediaObject(mContext, path);
            MediaObject media = info.getMediaObject();
            // The still keeps the source's rectangle, angle and flip.
            still.setShowRectF(media.getShowRectF());
            still.setShowAngle(media.getShowAngle());
            still.setFlipType(media.getFlipType());
            CollageInfo freeze = new CollageInfo(still, path, null);
            freeze.setId(Utils.getId());
            float from = Utils.ms2s(position);
            // Example: a pip from 2000 to 5000 split at 3000 gives a first part 2.0..3.0, a still
            // 3.0..6.0, and a second part moved from 3.0..5.0 to 6.0..8.0.
            freeze.updateLineTime(from, from + FREEZE_DURATION);
            second.offset(FREEZE_DURATION);
            EditDataHandler handler = mVideoListener.getParamHandler();
            // Inserted in front of the second part, between the two halves.
            handler.getCollageList().add(handler.getCollageList().indexOf(second), freeze);
            mVideoListener.onRefresh(true);
            handler.onSaveDraft(EditStaticCode.MODE_PIP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mListener != null) {
            mListener.onFreshView();
        }
    }

    /**
     * 抠图 of the pip: its frame at the play position goes to the colour picker.
     */
    public void onCutout(MediaObject mediaObject) {
        if (mediaObject == null) {
            return;
        }
        if (mFrameHandler == null) {
            mFrameHandler = new MediaCutoutHandler(mContext, mVideoListener);
        }
        // The captured bitmap goes to the listener; the pip list is not changed.
        mFrameHandler.setListener(bitmap -> {
            if (mListener != null) {
                mListener.onCutout(bitmap);
            }
        });
        mFrameHandler.onCutout(mediaObject);
    }

    /**
     * Releases the frame grabber and drops the selection; the drag view is left as it is.
     */
    public void release() {
        if (mFrameHandler != null) {
            mFrameHandler.release();
            mFrameHandler = null;
        }
        mCollageInfo = null;
    }

    public interface OnPIPHandlerListener {

        /**
         * The pip is gone: back to the pip menu
         */
        void onFresh();

        /**
         * The pip list changed: redraw the time line
         */
        void onFreshView();

        /**
         * The frame to pick the cutout colour from
         */
        void onCutout(Bitmap bitmap);

        /**
         * Called by addKeyframe only while a pip is selected.
         */
        void onKeyframe(boolean isAdd);
    }
}
