/*
 * A centered confirm dialog with sure, close and prompt buttons, built through a Builder. The
 * Builder inflates the layout and wires the buttons in its constructor. Each button reads
 * mListener at tap time, so setListener can be called before or after create. The buttons only
 * notify the listener and none of them dismisses, and the dialog ignores back presses and outside
 * taps, so the listener's code must dismiss it.
 */
package com.pelvovik.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.alvaza.base.lib.utils.CoreUtils;

public class MorphDialog extends Dialog {

    public MorphDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public interface OnClickListener {
        void onSure();

        void onCancel();

        void onPrompt();
    }

    //建造者模式
    public static class Builder {
        private final Context mContext;
        private final View mView;
        private OnClickListener mListener;

        public Builder(Context context) {
            mContext = context;
            // The layout is inflated with no parent, so the root's layout parameters are dropped
            // and the window size set in create decides the width.
            mView = LayoutInflater.from(context).inflate(R.layout.dialog_morph, null);
            initView();
        }

        private void initView() {
            mView.findViewById(R.id.btnSure).setOnClickListener(view -> {
                if (mListener != null) {
                    mListener.onSure();
                }
            });
            mView.findViewById(R.id.btnClose).setOnClickListener(view -> {
                if (mListener != null) {
                    mListener.onCancel();
                }
            });
            mView.findViewById(R.id.btnPrompt).setOnClickListener(view -> {
                if (mListener != null) {
                    mListener.onPrompt();
                }
            });
        }

        public Builder setListener(OnClickListener listener) {
            mListener = listener;
            return this;
        }

        public MorphDialog create() {
            MorphDialog morphDialog = new MorphDialog(mContext, R.style.dialog_style);
            morphDialog.setContentView(mView);
            Window window = morphDialog.getWindow();
            if (null != window) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
                if (SdkEntry.getSdkService().getUIConfig().isPad()) {
                    // The window is 30% of the screen width on a pad and 60% otherwise, which is
                    // 324 px or 648 px on a 1080 px wide screen. The height wraps the content.
                    window.setLayout((int) (CoreUtils.getMetrics().widthPixels * 0.3),
                            WindowManager.LayoutParams.WRAP_CONTENT);
                } else {
                    window.setLayout((int) (CoreUtils.getMetrics().widthPixels * 0.6),
                            WindowManager.LayoutParams.WRAP_CONTENT);
                }
                window.setGravity(Gravity.CENTER_VERTICAL);
                window.setWindowAnimations(R.style.vemultitrack_rename_anim);
            }
            morphDialog.setCanceledOnTouchOutside(false);
            morphDialog.setCancelable(false);
            return morphDialog;
        }
    }
}
