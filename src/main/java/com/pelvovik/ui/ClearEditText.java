/*
 * An EditText that shows a clear icon as its right compound drawable whenever it holds text. A
 * release inside the right padding area empties the field and notifies the Callback. A TextWatcher
 * keeps the icon in step with the text, and onTouchEvent uses the icon's presence to decide
 * whether to handle the tap.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;

/**
 * 带清除按钮的输入框：有文字时右侧显示清除按钮，点击清空并回调
 */
public class ClearEditText extends AppCompatEditText {

    public interface Callback {
        /**
         * 点击了清除
         */
        void onClear();
    }

    private final Drawable mClearDrawable;
    private Callback mCallback;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mClearDrawable = ContextCompat.getDrawable(context, R.drawable.ic_edit_clear);
        if (mClearDrawable != null) {
            // Bounds must be set by hand because setCompoundDrawables, unlike the
            // WithIntrinsicBounds variant, uses the drawable's bounds as they are.
            mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        }
        // Starts hidden; the watcher below shows the icon on the next text change.
        showClear(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                showClear(s.length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Index 2 is the right drawable; left, top and bottom are kept as they are.
     */
    private void showClear(boolean show) {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], show ? mClearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a release counts, and only while the icon is shown.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The touch zone spans the whole right padding, drawable included, up to the right
            // edge; e.g. width 300 and total right padding 48 gives x between 252 and 300.
            int start = getWidth() - getTotalPaddingRight();
            if (event.getX() > start && event.getX() < getWidth()) {
                // setText triggers the watcher, which hides the icon again.
                setText("");
                if (mCallback != null) {
                    mCallback.onClear();
                }
                // Consumed so the release is not also handled as a normal touch.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
