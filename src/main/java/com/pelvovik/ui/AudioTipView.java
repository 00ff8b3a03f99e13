/*
 * Hosts one inflated tip panel as its only child and lets one finger move it up and down, resize
 * its height or start editing. On ACTION_DOWN it takes the panel's screen rectangle and builds
 * three hit areas in this view's coordinates: edit at the top-right, drag at the bottom-left and
 * stretch at the bottom-right. Each MOVE rewrites the panel's top margin or height from the offset
 * since that down. A tap on the text, or an UP inside the edit area, opens the keyboard on the pad
 * layout and otherwise goes to the Callback.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvovik.R;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.InputUtls;

public class AudioTipView extends LinearLayout {
    private final static String TAG = "AudioTipView";

    private View mRoot;
    private TextView tvText;

    private View ivEdit, ivDrag, ivStretch;

    private int downX, downY;
    private Rect edit = new Rect();
    private Rect drag = new Rect();
    private Rect stretch = new Rect();

    private boolean editClick;
    private boolean isDrag = false;
    private boolean isStretch;

    private Rect mRootRect = new Rect();
    private Rect parentRect = new Rect();

    private int minHeight;

    private boolean mIsPad;

    private Callback mCallback;

    /**
     * Inflates the pad or phone layout and adds it full-width with the given height and top
     * margin; drag and stretch later rewrite these same layout params.
     */
    public AudioTipView(Context context, AttributeSet attrs,
                        boolean isPad,
                        int topMargin, int height) {
        super(context, attrs);

        mIsPad =  isPad;
        mRoot = LayoutInflater.from(context).inflate(isPad ?
                R.layout.vemultitrack_audio_tip_pad_layout
                :R.layout.vemultitrack_audio_tip_layout, null);
        tvText = mRoot.findViewById(R.id.tvText);
        ivEdit = mRoot.findViewById(R.id.ivEdit);
        ivDrag = mRoot.findViewById(R.id.ivDrag);
        ivStretch = mRoot.findViewById(R.id.ivStretch);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        layoutParams.topMargin = topMargin;
        addView(mRoot, layoutParams);

        tvText.setOnClickListener(v -> onEdit());
    }

    public int getViewTop() {
        return mRoot.getTop();
    }

    public int getViewHeight() {
        return mRoot.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Multi-touch events fall through to default handling, so the gesture state below only
        // ever reflects one finger.
        if (event.getPointerCount() != 1) {
            return super.onTouchEvent(event);
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:

                // Both rectangles are global, so subtracting parentRect.top gives the panel's top
                // inside this view, matching the local coordinates of the event.
                mRoot.getGlobalVisibleRect(mRootRect);
                getGlobalVisibleRect(parentRect);

                downX = x;
                downY = y;

                int editTop = mRootRect.top - parentRect.top;
                edit.set(mRootRect.width() - ivEdit.getWidth(), editTop,
                        mRootRect.width(), editTop + ivEdit.getHeight());

                int dragTop = mRootRect.bottom - ivDrag.getHeight() - parentRect.top;
                drag.set(0, dragTop,
                        ivDrag.getWidth(), dragTop + ivDrag.getHeight());

                int stretchTop = mRootRect.bottom - ivStretch.getHeight() - parentRect.top;
                stretch.set(mRootRect.width() - ivStretch.getWidth(), stretchTop,
                        mRootRect.width(), stretchTop + ivStretch.getHeight());

                editClick = edit.contains(x, y);

                isDrag = drag.contains(x, y);

                isStretch = stretch.contains(x, y);

                minHeight = CoreUtils.dpToPixel(130);

                break;

            case MotionEvent.ACTION_MOVE:

                // Measured from the down point rather than the last move, so each MOVE recomputes
                // from the snapshot taken on down instead of adding up steps.
                int my = y - downY;

                if (!editClick) {
                    if (isDrag) {
                        LayoutParams layoutParams = (LayoutParams) mRoot.getLayoutParams();
                        // Clamped to [0, own height - panel height]. Example: own height 1000,
                        // panel 300 tall at top 200, finger moved 600: min(800, 700) = 700, so the
                        // panel stops flush at the bottom.
                        layoutParams.topMargin = Math.max(0,
                                Math.min(my + (mRootRect.top - parentRect.top), getHeight() - mRootRect.height()));
                        mRoot.setLayoutParams(layoutParams);
                    } else if (isStretch) {
                        LayoutParams layoutParams = (LayoutParams) mRoot.getLayoutParams();
                        // Start height plus the drag, capped so the panel does not pass this
                        // view's bottom, then raised to minHeight; because max runs last,
                        // minHeight wins even when the cap is smaller.
                        layoutParams.height = Math.max(Math.min(mRootRect.height() + my, getHeight() - (mRootRect.top - parentRect.top)), minHeight);
                        mRoot.setLayoutParams(layoutParams);
                    }
                }

                invalidate();

                break;

            case MotionEvent.ACTION_CANCEL:
                // Clearing the flag means no edit fires for a cancelled gesture.
                editClick = false;
                break;
            case MotionEvent.ACTION_UP:

                // The edit fires only when the finger lifts inside the edit rect.
                if (editClick && edit.contains(x, y)) {
                    onEdit();
                }

                break;
        }

        return true;
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    public interface Callback {
        void onEdit();
    }

    public void setText(String text) {
        if(tvText != null) {
            tvText.setText(text);
        }
    }

    /**
     * In pad mode tvText is cast to EditText, so the pad layout must provide an EditText with that
     * id; the cursor moves to the end before the keyboard opens. Otherwise nothing happens unless
     * a callback is set.
     */
    private void onEdit() {
        if(mIsPad) {
            if(!TextUtils.isEmpty(tvText.getText())) {
                ((EditText)tvText).setSelection(tvText.getText().length());
            }
            InputUtls.showInput(tvText);
        } else {
            if (mCallback != null) {
                mCallback.onEdit();
            }
        }
    }

    public String getText() {
        if(tvText != null) {
            return tvText.getText().toString();
        }
        return  null;
    }

    /**
     * Hides the keyboard only in pad mode, the one case where onEdit opened it.
     */
    public void close() {
        if(tvText != null && mIsPad) {
            InputUtls.hideKeyboard(tvText);
        }
    }
}
