/*
 * Centred explanation dialog shown before requesting permissions. The Builder inflates
 * dialog_permission and builds one row per PermissionInfo, showing its icon, title and memo. Both
 * buttons only forward to the listener. create() makes the dialog non-cancelable, so it stays open
 * until code dismisses it, for example from the listener.
 */
package com.pelvovik.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.model.PermissionInfo;

import java.util.ArrayList;

/**
 * 申请权限前的说明：列出每项权限的图标、名称和用途
 */
public class PermissionDialog extends Dialog {

    public PermissionDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public interface OnClickItemListener {
        void onSure();

        void onCancel();
    }

    //建造者模式
    public static class Builder {
        private final Context mContext;
        private final View mView;
        /**
         * Read at click time, so it can be set after create(). Without a listener, the buttons do
         * nothing.
         */
        private OnClickItemListener mListener;

        public Builder(Context context) {
            mContext = context;
            mView = LayoutInflater.from(context).inflate(R.layout.dialog_permission, null);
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

        public Builder setPermissionList(ArrayList<PermissionInfo> list) {
            LinearLayout llPermission = mView.findViewById(R.id.llPermission);
            // Clearing first makes each call replace the previous rows. A null list leaves the
            // container empty.
            llPermission.removeAllViews();
            if (list != null) {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                for (PermissionInfo info : list) {
                    // Inflating against the container with attachToRoot false gives the row the
                    // container's layout params. The row is then added explicitly below.
                    View item = inflater.inflate(R.layout.item_permission, llPermission, false);
                    ((ImageView) item.findViewById(R.id.ivIcon)).setImageResource(info.getIcon());
                    ((TextView) item.findViewById(R.id.tvTitle)).setText(info.getTitle());
                    ((TextView) item.findViewById(R.id.tvMemo)).setText(info.getMemo());
                    llPermission.addView(item);
                }
            }
            return this;
        }

        public Builder setListener(OnClickItemListener listener) {
            mListener = listener;
            return this;
        }

        public PermissionDialog create() {
            PermissionDialog dialog = new PermissionDialog(mContext, R.style.dialog_style);
            dialog.setContentView(mView);
            Window window = dialog.getWindow();
            if (null != window) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                // Centred and full width, unlike the bottom sheets.
                window.setGravity(Gravity.CENTER);
            }
            // Neither the back key nor an outside tap closes the dialog.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }
}
