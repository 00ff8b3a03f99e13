/*
 * Ties a draggable frame over the video container to the caption, sticker, mosaic or mask text
 * being edited. edit, editNewWord and editMaskObject pick the item, and showFrame scales the
 * item's stored 0..1 show rectangle to container pixels for the frame. A drag goes the other way:
 * onDrag turns the frame back into fractions and writes them into the first non-null item,
 * checking sticker, caption, mask and then mosaic. onSave clears every edited reference, hides the
 * frame and saves the draft if anything was being edited. registeredCaption hooks the text field
 * and a root layout listener, so typing rewrites the edited caption and keyboard changes reach the
 * key listener; unRegisteredCaption or release removes these hooks.
 */
package com.pelvovik.handler.edit;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import com.pelvovik.R;
import com.pelvovik.handler.StickerExportHandler;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.ui.DragBorderLineView;
import com.pelvovik.ui.edit.EditDragView;
import com.pelvovik.utils.EditStaticCode;
import com.alvaza.base.lib.utils.InputUtls;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.MaskObject;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionLiteObject;

import java.util.ArrayList;

/**
 * Drag frame over the preview for the caption, sticker, mosaic or mask text being edited: moving,
 * scaling and turning the frame moves the item; the frame's buttons delete and edit it. Text is
 * typed in the input row (ll_input with et_subtitle) while a caption is registered.
 */
public class EditDragHandler {

    /**
     * Types given to edit(index, type)
     */
    public static final int TYPE_STICKER = 31;
    public static final int TYPE_MASK = 9;
    public static final int TYPE_WORD = 3002;

    private final Context mContext;
    private final VideoHandlerListener mListener;
    private final View mLlInput;
    /**
     * When true, setDragView turns off the drag view's rotate control.
     */
    private final boolean mFixedAngle;
    /**
     * Null until setDragView is called; most methods return early while it is null.
     */
    public EditDragView mDragView;
    private DragBorderLineView mBorderLineView;
    private View mHideView;
    private OnEditFrameListener mFrameListener;
    private OnKeyboardListener mKeyListener;

    /**
     * 当前编辑的字幕
     */
    public WordInfoExt mWordInfoExt;
    /**
     * 当前编辑的贴纸
     */
    public StickerInfo mStickerInfo;
    /**
     * 当前编辑的马赛克
     */
    public MOInfo mMOInfo;
    /**
     * Mask whose caption text is being edited. editMaskObject sets it without calling onSave
     * first. While it is set, the frame's edit button opens the input row, and delete goes to the
     * key listener when one is set.
     */
    private MaskObject mMaskObject;

    private EditText mEtInput;
    private TextWatcher mTextWatcher;
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;
    /**
     * Last keyboard state that was reported, so the key listener hears only changes.
     */
    private boolean mKeyboardShow = false;
    /**
     * While true, showFrame and onGetPosition keep the frame hidden.
     */
    private boolean mPreview = false;
    /**
     * Scratch rectangle for the last drag, in 0..1 fractions of the container; items get copies,
     * never this instance.
     */
    private final RectF mShowRectF = new RectF();

    /**
     * @param inputLayout the row holding the text input (R.id.et_subtitle), may be null
     * @param fixedAngle  items can't be turned
     */
    public EditDragHandler(Context context, VideoHandlerListener listener, View inputLayout, boolean fixedAngle) {
        mContext = context;
        mListener = listener;
        mLlInput = inputLayout;
        mFixedAngle = fixedAngle;
        if (mLlInput != null) {
            // Looked up once; if the row has no et_subtitle, mEtInput stays null and
            // registeredCaption and onMaskInput skip the text field.
            mEtInput = mLlInput.findViewById(R.id.et_subtitle);
        }
    }

    public void setFrameListener(OnEditFrameListener listener) {
        mFrameListener = listener;
    }

    public void setKeyListener(OnKeyboardListener listener) {
        mKeyListener = listener;
    }

    /**
     * @param hideView hidden while an item is edited, may be null
     */
    public void setDragView(EditDragView dragView, DragBorderLineView borderLineView, View hideView) {
        mDragView = dragView;
        mBorderLineView = borderLineView;
        mHideView = hideView;
        // Without a drag view the frame is never bound, and every later frame call does nothing.
        if (mDragView == null) {
            return;
        }
        mDragView.setEnabledAngle(!mFixedAngle);
        // The frame stays hidden until an item is picked for editing.
        mDragView.setVisibility(View.GONE);
        mDragView.setListener(new EditDragView.OnDragListener() {
            @Override
            public float getWidth() {
                return containerWidth();
            }

            @Override
            public float getHeight() {
                return containerHeight();
            }

            @Override
            public boolean onRectChange(RectF rect, float angle) {
                // The result tells the drag view whether an edited item took the change.
                return onDrag(rect, angle);
            }

            @Override
            public void onTouchDown() {
                mListener.onVideoPause();
            }

            @Override
            public void onTouchUp() {
                if (mBorderLineView != null) {
                    // onDrag turns the centre guide lines on while dragging; lifting the finger
                    // turns both off.
                    mBorderLineView.setShowLine(false, false);
                }
            }

            @Override
            public void onClick(boolean isItem, float x, float y) {
                // Only taps outside the item reach the frame listener, in container pixels.
                if (!isItem && mFrameListener != null) {
                    mFrameListener.onClickPosition(x, y);
                }
            }

            @Override
            public void onDelete() {
                // With a mask being edited and a key listener set, delete goes to the key
                // listener; otherwise it goes to the frame listener.
                if (mKeyListener != null && mMaskObject != null) {
                    mKeyListener.onDelete();
                } else if (mFrameListener != null) {
                    mFrameListener.onDelete();
                }
            }

            @Override
            public void onAlign(int alignIndex) {
            }

            @Override
            public void onEdit() {
                // Mask text is edited in place through the input row. Other items go to the frame
                // listener, which is told true only while a caption is edited.
                if (mMaskObject != null) {
                    onMaskInput();
                } else if (mFrameListener != null) {
                    mFrameListener.onEdit(mWordInfoExt != null);
                }
            }

            @Override
            public void onClickOther(int index) {
            }
        });
    }

    private float containerWidth() {
        // Zero when there is no container, which makes onDrag refuse every change.
        return mListener.getContainer() == null ? 0 : mListener.getContainer().getWidth();
    }

    private float containerHeight() {
        return mListener.getContainer() == null ? 0 : mListener.getContainer().getHeight();
    }

    /**
     * The frame moved: move the item with it. rect is in container pixels.
     */
    private boolean onDrag(RectF rect, float angle) {
        float width = containerWidth();
        float height = containerHeight();
        // Keeps the divisions below from dividing by zero.
        if (width <= 0 || height <= 0) {
            return false;
        }
        // Example: in a 1080x1920 container the frame (270, 480, 810, 1440) becomes (0.25, 0.25,
        // 0.75, 0.75).
        mShowRectF.set(rect.left / width, rect.top / height, rect.right / width, rect.bottom / height);
        if (mBorderLineView != null) {
            // A guide line shows when the frame centre is within 2 px of the container centre, the
            // first flag for x and the second for y. For example, width 1080 with centre x 539
            // gives |539 - 540| = 1, so the first line shows.
            mBorderLineView.setShowLine(Math.abs(rect.centerX() - width / 2) < 2, Math.abs(rect.centerY() - height / 2) < 2);
        }
        if (mStickerInfo != null) {
            // The sticker stores its centre as fractions, but its original rectangle stays in
            // pixels for edit to reuse.
            mStickerInfo.setCenterxy(new float[]{mShowRectF.centerX(), mShowRectF.centerY()});
            mStickerInfo.setRectOriginal(new RectF(rect));
            mStickerInfo.setRotateAngle(angle);
            ArrayList<CaptionLiteObject> list = mStickerInfo.getList();
            // A sticker without a caption list is exported again through StickerExportHandler at
            // the container size. Otherwise each part gets the same fractional rectangle and angle
            // and is refreshed quickly.
            if (list == null) {
                new StickerExportHandler(mContext, mStickerInfo, (int) width, (int) height).export(mListener.getEditorVideo());
            } else {
                for (CaptionLiteObject liteObject : list) {
                    liteObject.setShowRectF(new RectF(mShowRectF));
                    // The angle is negated and cut to an int, so 30.7 degrees becomes -30; edit
                    // and editNewWord negate stored angles back for the frame.
                    liteObject.setAngle(-(int) angle);
                    mListener.getEditorVideo().fastCaptionLiteRect(liteObject);
                }
            }
            return true;
        }
        if (mWordInfoExt != null) {
            mWordInfoExt.setAngle(angle);
            mWordInfoExt.refreshShow(new RectF(mShowRectF));
            mWordInfoExt.refresh(false);
            return true;
        }
        if (mMaskObject != null) {
            mMaskObject.setAngle(angle);
            mMaskObject.refreshTextShow(new RectF(mShowRectF));
            return true;
        }
        if (mMOInfo != null) {
            DewatermarkObject object = mMOInfo.getObject();
            // Mosaics store the negated, truncated angle, as stickers' parts do.
            object.setAngle((int) -angle);
            object.setShowRectF(new RectF(mShowRectF));
            object.fastRefresh();
            return true;
        }
        // Nothing is being edited, so the frame hides and the change is refused.
        mDragView.setVisibility(View.GONE);
        return false;
    }

    /**
     * Edits the item at index: a caption of the caption list (TYPE_WORD), a sticker (TYPE_STICKER)
     * or a mosaic (TYPE_MASK). An index outside the list edits nothing.
     */
    public void edit(int index, int type) {
        // onSave first ends the current edit and saves the draft if needed, so only the newly
        // picked item is referenced afterwards.
        onSave();
        EditDataHandler handler = mListener.getParamHandler();
        if (type == TYPE_WORD) {
            // An index out of range leaves nothing edited after onSave, so the frame stays hidden.
            if (index >= 0 && index < handler.getWordNewList().size()) {
                editNewWord(handler.getWordNewList().get(index));
            }
        } else if (type == TYPE_STICKER) {
            if (index >= 0 && index < handler.getStickerInfo().size()) {
                mStickerInfo = handler.getStickerInfo().get(index);
                RectF rect = mStickerInfo.getRectOriginal();
                // A sticker without a stored rectangle gets a centred square one third of the
                // shorter side. For 1080x1920 the side is 360, giving (360, 780, 720, 1140).
                if (rect == null || rect.isEmpty()) {
                    float w = containerWidth(), h = containerHeight(), side = Math.min(w, h) / 3;
                    rect = new RectF(w / 2 - side / 2, h / 2 - side / 2, w / 2 + side / 2, h / 2 + side / 2);
                }
                showFrame(rect, mStickerInfo.getRotateAngle());
            }
        } else if (type == TYPE_MASK) {
            if (index >= 0 && index < handler.getMaskList().size()) {
                mMOInfo = handler.getMaskList().get(index);
                float w = containerWidth(), h = containerHeight();
                DewatermarkObject object = mMOInfo.getObject();
                RectF show = object == null ? null : object.getShowRectF();
                if (show == null || show.isEmpty()) {
                    // A mosaic without a rectangle gets the middle half of the container, e.g.
                    // (270, 480, 810, 1440) for 1080x1920.
                    showFrame(new RectF(w / 4, h / 4, w * 3 / 4, h * 3 / 4), 0);
                } else {
                    // Stored fractions are scaled to pixels, and the stored angle is negated back
                    // to the frame's direction.
                    showFrame(new RectF(show.left * w, show.top * h, show.right * w, show.bottom * h), -object.getAngle());
                }
            }
        }
    }

    /**
     * Edits a caption: the frame goes round it.
     */
    public void editNewWord(WordInfoExt info) {
        if (info == null) {
            return;
        }
        // Switching to another caption saves first. Re-editing the same object, as setText does
        // after typing, keeps the edit open without saving.
        if (info != mWordInfoExt) {
            onSave();
        }
        mWordInfoExt = info;
        CaptionExtObject caption = info.getCaption();
        RectF show = caption == null ? null : caption.getShowRectF();
        float w = containerWidth(), h = containerHeight();
        if (show == null || show.isEmpty()) {
            // Default is a band across the middle: half the width and a fifth of the height.
            show = new RectF(0.25f, 0.4f, 0.75f, 0.6f);
        }
        showFrame(new RectF(show.left * w, show.top * h, show.right * w, show.bottom * h),
                caption == null ? 0 : -caption.getRotateCaption());
    }

    /**
     * Edits the text of a mask: the frame goes round the mask's caption.
     */
    public void editMaskObject(MaskObject maskObject) {
        mMaskObject = maskObject;
        freshMask(maskObject);
    }

    /**
     * Puts the frame back round the mask text after it changed.
     */
    public void freshMask(MaskObject maskObject) {
        // Ignores any mask other than the one being edited.
        if (maskObject == null || maskObject != mMaskObject) {
            return;
        }
        CaptionExtObject caption = maskObject.getCaption();
        RectF show = caption == null ? null : caption.getShowRectF();
        // If the mask caption has no rectangle, the frame is left where it is.
        if (show == null || show.isEmpty()) {
            return;
        }
        float w = containerWidth(), h = containerHeight();
        // onDrag stores the mask angle in the frame's own direction, so it is passed through
        // without negation.
        showFrame(new RectF(show.left * w, show.top * h, show.right * w, show.bottom * h), maskObject.getAngle());
    }

    private void showFrame(RectF rect, float angle) {
        if (mDragView == null) {
            return;
        }
        mDragView.setData(rect, angle);
        // The edit button is enabled only for captions and mask text.
        mDragView.setCtrEdit(mWordInfoExt != null || mMaskObject != null);
        mDragView.setVisibility(mPreview ? View.GONE : View.VISIBLE);
        if (mHideView != null) {
            mHideView.setVisibility(View.GONE);
        }
        // Visibility is then set from the current play position.
        onGetPosition(mListener.getCurrentPosition());
    }

    /**
     * The frame shows only while the play position is inside the edited item.
     */
    public void onGetPosition(int position) {
        if (mDragView == null || mPreview) {
            return;
        }
        int start, end;
        // Captions and stickers supply a time range. Masks and mosaics show the frame at any
        // position.
        if (mWordInfoExt != null) {
            start = mWordInfoExt.getStart();
            end = mWordInfoExt.getEnd();
        } else if (mStickerInfo != null) {
            start = mStickerInfo.getStart();
            end = mStickerInfo.getEnd();
        } else if (mMaskObject != null || mMOInfo != null) {
            mDragView.setVisibility(View.VISIBLE);
            return;
        } else {
            mDragView.setVisibility(View.GONE);
            return;
        }
        // Both ends are inclusive: with start 1000 and end 3000, position 3000 shows the frame and
        // 3001 hides it.
        mDragView.setVisibility(position >= start && position <= end ? View.VISIBLE : View.GONE);
    }

    /**
     * While the preview plays the frame is hidden.
     */
    public void onPreview(boolean preview) {
        mPreview = preview;
        if (mDragView == null) {
            return;
        }
        if (preview) {
            mDragView.setVisibility(View.GONE);
        } else {
            // Leaving preview re-runs the time check instead of simply showing the frame.
            onGetPosition(mListener.getCurrentPosition());
        }
    }

    /**
     * Ends the editing: the frame goes, the draft is kept.
     */
    public void onSave() {
        // Worked out before the references are cleared, so the draft is saved only when something
        // was actually being edited; this matters because edit calls onSave every time.
        boolean edited = mWordInfoExt != null || mStickerInfo != null || mMOInfo != null || mMaskObject != null;
        mWordInfoExt = null;
        mStickerInfo = null;
        mMOInfo = null;
        mMaskObject = null;
        if (mDragView != null) {
            mDragView.setVisibility(View.GONE);
        }
        if (mBorderLineView != null) {
            mBorderLineView.setShowLine(false, false);
        }
        if (mHideView != null) {
            mHideView.setVisibility(View.VISIBLE);
        }
        if (edited) {
            mListener.getParamHandler().onSaveDraft(EditStaticCode.MODE_TEXT_STICKER);
            if (mFrameListener != null) {
                mFrameListener.onFreshData();
            }
        }
    }

    /**
     * Typing in the input row changes the edited caption, and the keyboard's coming and going is
     * reported to the key listener.
     */
    public void registeredCaption() {
        // Removes earlier hooks first, so repeated calls never stack listeners.
        unRegisteredCaption();
        if (mEtInput != null) {
            mTextWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every change of the field goes to setText, which ignores text equal to the
                    // caption's.
                    setText(s.toString());
                }
            };
            mEtInput.addTextChangedListener(mTextWatcher);
        }
        if (mLlInput != null) {
            final View root = mLlInput.getRootView();
            mLayoutListener = () -> {
                Rect rect = new Rect();
                root.getWindowVisibleDisplayFrame(rect);
                // The keyboard is up when it covers more than a quarter of the screen.
                boolean show = root.getHeight() - rect.bottom > root.getHeight() / 4;
                if (show != mKeyboardShow) {
                    mKeyboardShow = show;
                    if (mKeyListener != null) {
                        mKeyListener.onChange(show);
                    }
                }
            };
            // Added to the root view's tree; unRegisteredCaption removes it through mLlInput's
            // root view.
            root.getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
        }
    }

    private void setText(String text) {
        // Mask text takes precedence over a caption when both are set.
        CaptionExtObject caption = null;
        if (mMaskObject != null) {
            caption = mMaskObject.getCaption();
        } else if (mWordInfoExt != null) {
            caption = mWordInfoExt.getCaption();
        }
        // Returning on unchanged text stops onMaskInput's setText on the field from rewriting and
        // refreshing the caption again.
        if (caption == null || text.equals(caption.getText())) {
            return;
        }
        caption.setText(text);
        // Once the caption is redrawn, the frame is fitted to the new text bounds.
        caption.refresh(false, true);
        if (mMaskObject != null) {
            mMaskObject.refreshText();
            freshMask(mMaskObject);
        } else {
            // Passing the same object makes editNewWord skip onSave, so the draft is not saved on
            // each keystroke.
            editNewWord(mWordInfoExt);
        }
    }

    public void unRegisteredCaption() {
        if (mEtInput != null && mTextWatcher != null) {
            mEtInput.removeTextChangedListener(mTextWatcher);
        }
        mTextWatcher = null;
        if (mLlInput != null && mLayoutListener != null) {
            mLlInput.getRootView().getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        }
        mLayoutListener = null;
    }

    /**
     * Shows the input row with the mask's text, and the keyboard.
     */
    public void onMaskInput() {
        // Needs both the row and its text field.
        if (mLlInput == null || mEtInput == null) {
            return;
        }
        mLlInput.setVisibility(View.VISIBLE);
        if (mMaskObject != null && mMaskObject.getCaption() != null) {
            String text = mMaskObject.getCaption().getText();
            mEtInput.setText(text);
            // Puts the cursor after the text; null text puts it at 0.
            mEtInput.setSelection(text == null ? 0 : text.length());
        }
        InputUtls.showInput(mEtInput);
    }

    public void hideInput() {
        if (mEtInput != null) {
            InputUtls.hideKeyboard(mEtInput);
        }
        if (mLlInput != null) {
            mLlInput.setVisibility(View.GONE);
        }
    }

    /**
     * Unhooks the listeners, drops every reference and recycles the drag view. Unlike onSave, it
     * does not save the draft.
     */
    public void release() {
        unRegisteredCaption();
        mKeyListener = null;
        mFrameListener = null;
        mWordInfoExt = null;
        mStickerInfo = null;
        mMOInfo = null;
        mMaskObject = null;
        if (mDragView != null) {
            mDragView.recycler();
        }
    }

    /**
     * What the frame's owner is told.
     */
    public interface OnEditFrameListener {

        /**
         * A tap on the preview outside the frame (container pixels)
         */
        void onClickPosition(float x, float y);

        /**
         * The frame's delete button
         */
        void onDelete();

        /**
         * The frame's edit button
         *
         * @param isTypeText the item is a caption (else a sticker)
         */
        void onEdit(boolean isTypeText);

        void onKeyframe(boolean isTypeText);

        /**
         * The edited data was saved
         */
        void onFreshData();
    }

    /**
     * Keyboard of the mask text input.
     */
    public interface OnKeyboardListener {

        /**
         * Called from the root layout listener only when the keyboard state changes.
         */
        void onChange(boolean isShow);

        /**
         * The frame's delete button while mask text is being edited.
         */
        void onDelete();
    }
}
