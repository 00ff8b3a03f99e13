/*
 * Bottom-sheet dialog for choosing the sound source used to identify subtitles and whether to
 * clear existing ones. The Builder inflates dialog_identify and holds the radio group and
 * checkbox. On confirm, it turns the checked radio id into a type code and passes that code with
 * the checkbox state to the listener. setHasRecorder and setHasAudio disable their options and
 * move the selection to video if needed. The buttons only call the listener; closing the dialog is
 * left to it.
 */
package com.pelvovik.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pelvovik.R;

/**
 * 识别字幕：选择识别的声音来源(视频原声、音乐、录音、全部)，以及是否清空已有字幕
 */
public class IdentifyDialog extends Dialog {

    public IdentifyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public interface OnClickListener {
        /**
         * @param identifyType 1 视频原声，2 音乐，3 录音，0 全部
         * @param isClear      是否清空已有字幕
         */
        void onSure(int identifyType, boolean isClear);

        void onCancel();
    }

    //建造者模式
    public static class Builder {
        private final Context mContext;
        private final View mView;
        private final RadioGroup mRgType;
        private final CheckBox mCbClear;
        /**
         * Read at click time, so it can be set after create().
         */
        private OnClickListener mListener;

        public Builder(Context context) {
            mContext = context;
            mView = LayoutInflater.from(context).inflate(R.layout.dialog_identify, null);
            mRgType = mView.findViewById(R.id.rgType);
            mCbClear = mView.findViewById(R.id.cbClear);
            mView.findViewById(R.id.btnSure).setOnClickListener(v -> {
                // Without a listener, both buttons do nothing.
                if (mListener != null) {
                    int id = mRgType.getCheckedRadioButtonId();
                    // Any other id maps to 0 (all), including -1 when nothing is checked.
                    int type = id == R.id.rbVideo ? 1 : id == R.id.rbMusic ? 2 : id == R.id.rbRecorder ? 3 : 0;
                    mListener.onSure(type, mCbClear.isChecked());
                }
            });
            mView.findViewById(R.id.btnCancel).setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onCancel();
                }
            });
        }

        /**
         * 没有录音时不能选录音
         */
        public Builder setHasRecorder(boolean hasRecorder) {
            enable(R.id.rbRecorder, hasRecorder);
            return this;
        }

        /**
         * 没有音乐时不能选音乐
         */
        public Builder setHasAudio(boolean hasAudio) {
            enable(R.id.rbMusic, hasAudio);
            return this;
        }

        /**
         * Disabling the checked option moves the selection to video, so a disabled source is not
         * left selected. Enabling changes nothing else.
         */
        private void enable(int id, boolean enabled) {
            RadioButton button = mView.findViewById(id);
            button.setEnabled(enabled);
            if (!enabled && button.isChecked()) {
                mRgType.check(R.id.rbVideo);
            }
        }

        public Builder setListener(OnClickListener listener) {
            mListener = listener;
            return this;
        }

        public IdentifyDialog create() {
            IdentifyDialog dialog = new IdentifyDialog(mContext, R.style.dialog_style);
            dialog.setContentView(mView);
            Window window = dialog.getWindow();
            if (null != window) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.BOTTOM);
            }
            // The back key dismisses the dialog, but taps outside do not.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }
}
