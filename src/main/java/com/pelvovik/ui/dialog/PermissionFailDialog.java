/*
 * Centred dialog shown after a permission is denied, with a button to go to settings and a cancel
 * button. The Builder inflates dialog_permission_fail and wires both buttons to the listener,
 * which it reads at click time. create() makes the dialog non-cancelable, so it stays open until
 * code dismisses it.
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

/**
 * 权限被拒绝：提示去设置中打开权限
 */
public class PermissionFailDialog extends Dialog {

    public PermissionFailDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public interface OnClickItemListener {
        /**
         * 去设置
         */
        void onSure();

        void onCancel();
    }

    //建造者模式
    public static class Builder {
        private final Context mContext;
        private final View mView;
        /**
         * Without a listener, the buttons do nothing. The buttons themselves never dismiss the
         * dialog.
         */
        private OnClickItemListener mListener;

        public Builder(Context context) {
            mContext = context;
            mView = LayoutInflater.from(context).inflate(R.layout.dialog_permission_fail, null);
            mView.findViewById(R.id.btnSure).setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onSure();
                }
            });
            mView.findViewById(R.id.btnCancel).setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onCancel();
                }
            });
        }

        public Builder setListener(OnClickItemListener listener) {
            mListener = listener;
            return this;
        }

        public PermissionFailDialog create() {
            PermissionFailDialog dialog = new PermissionFailDialog(mContext, R.style.dialog_style);
            dialog.setContentView(mView);
            Window window = dialog.getWindow();
            if (null != window) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);
            }
            // Neither the back key nor an outside tap closes the dialog.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }
}
