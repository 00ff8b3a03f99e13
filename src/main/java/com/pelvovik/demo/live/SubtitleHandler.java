/*
 * Drives the subtitle input bar inside a given root view. editWordExt binds a WordInfoExt, fills
 * the EditText and shows the bar and keyboard. While bound, each text change is written back into
 * the caption, which is re-measured, refreshed and reported through freshOuterFrame. hideInput is
 * triggered by the confirm button or by the host; it unbinds the caption and hides the bar. The
 * listener hears onShowKeyboard and onHideKeyboard around each edit session.
 */
package com.pelvovik.demo.live;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.pelvovik.R;
import com.pelvovik.model.WordInfoExt;
import com.alvaza.base.lib.utils.InputUtls;

/**
 * 直播间字幕的文字输入：root 中的输入栏，输入即时刷新到字幕
 */
public class SubtitleHandler {

    private final View mLlInput;
    private final EditText mEtInput;
    private final SubtitleHandlerListener mListener;
    private WordInfoExt mWordInfo;
    /**
     * True only between editWordExt and hideInput; it gates the text watcher and makes a second
     * hideInput call return early.
     */
    private boolean mIsKeyboard = false;

    public SubtitleHandler(Context context, View root, SubtitleHandlerListener listener) {

        mListener = listener;
        mLlInput = root.findViewById(R.id.llSubtitleInput);
        mEtInput = root.findViewById(R.id.etSubtitle);
        root.findViewById(R.id.btnSubtitleSure).setOnClickListener(v -> hideInput());
        mEtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // When editing starts from a hidden state, the setText in editWordExt runs before
                // mIsKeyboard is set, so that initial fill does not write back into the caption.
                if (mWordInfo == null || !mIsKeyboard) {
                    return;
                }
                // 清空时显示提示文字
                String text = s.toString();
                mWordInfo.setText(TextUtils.isEmpty(text) ? mWordInfo.getHintText() : text);
                mWordInfo.refreshMeasuring();
                mWordInfo.refresh(false);
                mListener.freshOuterFrame();
            }
        });
    }

    /**
     * 编辑字幕文字：显示输入栏与键盘
     */
    public void editWordExt(WordInfoExt info) {
        if (info == null) {
            return;
        }
        mWordInfo = info;
        String text = info.getText();
        // A caption that still shows its hint opens with an empty field, so the user types over
        // nothing; clearing the field later puts the hint back through the watcher.
        if (TextUtils.equals(text, info.getHintText())) {
            text = "";
        }
        mEtInput.setText(text);
        mEtInput.setSelection(mEtInput.getText().length());
        mIsKeyboard = true;
        mLlInput.setVisibility(View.VISIBLE);
        mEtInput.requestFocus();
        InputUtls.showInput(mEtInput);
        mListener.onShowKeyboard();
    }

    /**
     * 输入结束
     */
    public void hideInput() {
        if (!mIsKeyboard) {
            return;
        }
        mIsKeyboard = false;
        InputUtls.hideKeyboard(mEtInput);
        mLlInput.setVisibility(View.GONE);
        mWordInfo = null;
        mListener.onHideKeyboard();
    }

    /**
     * 正在输入
     */
    public boolean isKeyboard() {
        return mIsKeyboard;
    }

    public interface SubtitleHandlerListener {

        void onShowKeyboard();

        void onHideKeyboard();

        /**
         * 字幕大小变了，刷新外框
         */
        void freshOuterFrame();
    }
}
