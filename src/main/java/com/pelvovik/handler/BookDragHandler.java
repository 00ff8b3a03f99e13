/*
 * Keeps an on-screen drag frame in step with one selected text item. The item is either a caption
 * template or a caption, held in mWordTemplateInfo or mWordInfoExt, and setCheckedIndex leaves at
 * most one of them set. setCheckedIndex takes the item from the param handler's list and places
 * the frame by scaling the item's 0–1 show rect to container pixels. Dragging goes the other way:
 * onDrag divides the frame's pixel rect back into 0–1 and writes it, with the angle, into the
 * item. setData is called with each page's time range and hides the frame once its item has left
 * its list or no longer overlaps the page. The frame only reacts after setDragView has given it a
 * listener.
 */
package com.pelvovik.handler;

import android.graphics.RectF;
import android.view.View;

import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.ui.DragBorderLineView;
import com.pelvovik.ui.edit.EditAllDragView;
import com.pelvovik.ui.edit.EditDragView;

import java.util.ArrayList;

/**
 * 绘本文字拖动: a frame over the text of the page shown (a caption template, 3001, or a caption,
 * 3002). Moving the frame moves the text; the frame's buttons delete and edit it by its id.
 */
public class BookDragHandler {

    public static final int TYPE_TEMPLATE = 3001;
    public static final int TYPE_WORD = 3002;

    private final VideoHandlerListener mListener;
    private final View mLlInput;
    private EditAllDragView mDragView;
    private DragBorderLineView mBorderLineView;
    private OnEditFrameListener mFrameListener;

    private WordInfoExt mWordInfoExt;
    private WordTemplateInfo mWordTemplateInfo;
    private int mPageStart = 0;
    private int mPageEnd = Integer.MAX_VALUE;
    private final RectF mShowRectF = new RectF();

    /**
     * @param listener    the book screen
     * @param inputLayout its text input row, hidden while a frame is dragged
     */
    public BookDragHandler(VideoHandlerListener listener, View inputLayout) {
        mListener = listener;
        mLlInput = inputLayout;
    }

    public void setFrameListener(OnEditFrameListener listener) {
        mFrameListener = listener;
    }

    public void setDragView(EditAllDragView dragView, DragBorderLineView borderLineView) {
        mDragView = dragView;
        mBorderLineView = borderLineView;
        if (mDragView == null) {
            return;
        }
        // The drag view measures against the container's size, the same pixel space that onDrag
        // divides by.
        mDragView.setListener(new EditDragView.OnDragListener() {
            @Override
            public float getWidth() {
                return mListener.getContainer().getWidth();
            }

            @Override
            public float getHeight() {
                return mListener.getContainer().getHeight();
            }

            @Override
            public boolean onRectChange(RectF rectF, float rotA) {
                return onDrag(rectF, rotA);
            }

            @Override
            public void onTouchDown() {
                // Touching the frame pauses playback and hides the input row; nothing here shows
                // the row again.
                mListener.onVideoPause();
                if (mLlInput != null) {
                    mLlInput.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTouchUp() {
                if (mBorderLineView != null) {
                    mBorderLineView.setShowLine(false, false);
                }
            }

            @Override
            public void onClick(boolean isItem, float x, float y) {
                if (!isItem && mFrameListener != null) {
                    mFrameListener.onClickPosition(x, y);
                }
            }

            @Override
            public void onDelete() {
                // The id must be read before hide(), because hide resets wordId to -1; the id >= 0
                // test skips the delete when no item was selected.
                int id = mDragView.wordId;
                hide();
                if (mFrameListener != null && id >= 0) {
                    mFrameListener.onDelete(id);
                }
            }

            @Override
            public void onAlign(int alignIndex) {
            }

            @Override
            public void onEdit() {
                if (mFrameListener != null) {
                    mFrameListener.onEdit(mDragView.wordId);
                }
            }

            @Override
            public void onClickOther(int index) {
            }
        });
    }

    /**
     * Returns true only when a selected item took the new rect; returns false while the container
     * has no size or nothing is selected. Example: for a 1000x500 container and a rect of 250,100
     * to 750,300, the show rect becomes 0.25,0.2 to 0.75,0.6.
     */
    private boolean onDrag(RectF rect, float angle) {
        float width = mListener.getContainer().getWidth();
        float height = mListener.getContainer().getHeight();
        if (width <= 0 || height <= 0) {
            return false;
        }
        // mShowRectF is reused across drags, so each item below receives its own copy rather than
        // this shared rect.
        mShowRectF.set(rect.left / width, rect.top / height, rect.right / width, rect.bottom / height);
        if (mBorderLineView != null) {
            // Each guide line shows when the frame's centre is within 2 px of the container's
            // centre on that axis.
            mBorderLineView.setShowLine(Math.abs(rect.centerX() - width / 2) < 2, Math.abs(rect.centerY() - height / 2) < 2);
        }
        if (mWordInfoExt != null) {
            mWordInfoExt.setAngle(angle);
            mWordInfoExt.refreshShow(new RectF(mShowRectF));
            // Only the caption is refreshed after moving; the template only gets its angle and
            // rect.
            mWordInfoExt.refresh(false);
            return true;
        }
        if (mWordTemplateInfo != null) {
            mWordTemplateInfo.setAngle(angle);
            mWordTemplateInfo.refreshShow(new RectF(mShowRectF));
            return true;
        }
        return false;
    }

    /**
     * The page shown runs from start to end (ms): the frame stays only on text of that page.
     */
    public void setData(int start, int end) {
        mPageStart = start;
        mPageEnd = end;
        // List membership is checked before the page overlap, so an item removed from its list
        // elsewhere also hides the frame.
        if (mWordInfoExt != null && !mListener.getParamHandler().getWordNewList().contains(mWordInfoExt)) {
            hide();
        } else if (mWordTemplateInfo != null && !mListener.getParamHandler().getWordTemplateList().contains(mWordTemplateInfo)) {
            hide();
        } else if (mWordInfoExt != null && !inPage(mWordInfoExt.getStart(), mWordInfoExt.getEnd())) {
            hide();
        } else if (mWordTemplateInfo != null && !inPage(mWordTemplateInfo.getStart(), mWordTemplateInfo.getEnd())) {
            hide();
        }
    }

    private boolean inPage(int start, int end) {
        // The item overlaps the page when it starts before the page ends and ends after the page
        // starts. Example: on a 1000–2000 page, an item at 2000–3000 is out because 2000 < 2000 is
        // false, while an item at 500–1001 is in.
        return start < mPageEnd && end > mPageStart;
    }

    /**
     * Puts the frame on the index-th text of its list.
     *
     * @param type TYPE_TEMPLATE or TYPE_WORD
     */
    public void setCheckedIndex(int index, int type) {
        // Both fields are cleared first, so an out-of-range index or an unknown kind leaves
        // nothing selected.
        mWordInfoExt = null;
        mWordTemplateInfo = null;
        RectF show;
        float angle;
        int id;
        if (type == TYPE_TEMPLATE) {
            ArrayList<WordTemplateInfo> list = mListener.getParamHandler().getWordTemplateList();
            if (index < 0 || index >= list.size()) {
                hide();
                return;
            }
            mWordTemplateInfo = list.get(index);
            show = mWordTemplateInfo.getShowRectF();
            angle = mWordTemplateInfo.getAngle();
            id = mWordTemplateInfo.getId();
        } else {
            ArrayList<WordInfoExt> list = mListener.getParamHandler().getWordNewList();
            if (index < 0 || index >= list.size()) {
                hide();
                return;
            }
            mWordInfoExt = list.get(index);
            show = mWordInfoExt.getShowRectF();
            angle = mWordInfoExt.getAngle();
            id = mWordInfoExt.getId();
        }
        // Without a drag view or a show rect, the item stays selected but the frame is neither
        // moved nor shown.
        if (mDragView == null || show == null) {
            return;
        }
        float width = mListener.getContainer().getWidth();
        float height = mListener.getContainer().getHeight();
        mDragView.wordId = id;
        // Example: a show rect with left 0.25 and right 0.75 in a 1000 px wide container becomes
        // 250 to 750 px.
        mDragView.setData(new RectF(show.left * width, show.top * height, show.right * width, show.bottom * height), angle);
        mDragView.setVisibility(View.VISIBLE);
    }

    private void hide() {
        mWordInfoExt = null;
        mWordTemplateInfo = null;
        if (mDragView != null) {
            // A wordId of -1 means no item, which the delete callback checks before reporting.
            mDragView.wordId = -1;
            mDragView.setVisibility(View.GONE);
        }
    }

    public void release() {
        hide();
        mFrameListener = null;
        if (mDragView != null) {
            mDragView.recycler();
        }
    }

    public interface OnEditFrameListener {

        /**
         * A tap outside the frame (container pixels)
         */
        void onClickPosition(float x, float y);

        void onDelete(int wordId);

        void onEdit(int wordId);
    }
}
