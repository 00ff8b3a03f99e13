/*
 * Builds a non-cancelable dialog 80% of the screen wide, centred vertically, from the dialog_ad
 * layout. The builder wires the sure and close buttons to an OnClickAdListener that can be set at
 * any time before a click, since the handlers read mListener when clicked. Neither handler
 * dismisses the dialog, and back and outside touches can't cancel it, so closing it is left to the
 * listener. With no listener the buttons do nothing.
 */
package com.ve.demo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ve.demo.R;
import com.alvaza.base.lib.utils.CoreUtils;

public class AdDialog extends Dialog {

    private AdDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Callbacks for the two buttons: onSure for btnSure, onCancel for btnClose.
     */
    public interface OnClickAdListener {

        void onSure();

        void onCancel();

    }

    public static class Builder {
        private final Context mContext;
        private final View mView;
        private OnClickAdListener mListener;

        public Builder(Context context) {
            this.mContext = context;
            mView = LayoutInflater.from(context).inflate(R.layout.dialog_ad, null);
            initView();
        }

        private void initView() {
            // Reads mListener at click time, so a listener set after the constructor still
            // receives clicks.
            mView.findViewById(R.id.btnSure).setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onSure();
                }
            });
            mView.findViewById(R.id.btnClose).setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onCancel();
                }
            });
        }

        public Builder setListener(OnClickAdListener listener) {
            mListener = listener;
            return this;
        }

        public AdDialog create() {
            AdDialog dialog = new AdDialog(mContext, R.style.dialog_style);
            dialog.setContentView(mView);
            Window win = dialog.getWindow();
            if (null != win) {
                win.setBackgroundDrawableResource(android.R.color.transparent);
                // Width is 80% of the screen width; the height wraps the content.
                win.setLayout((int) (CoreUtils.getMetrics().widthPixels * 0.8),
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                win.setGravity(Gravity.CENTER_VERTICAL);
                win.setWindowAnimations(R.style.draft_rename_anim);
            }
            // Back and outside touches both leave the dialog open.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            return dialog;
        }
    }
}
