/*
 * Builds a full-width menu dialog at the bottom of the screen from the dialog_draft layout, with
 * export, edit, delete and rename buttons. Each click is forwarded to an OnClickMenuListener read
 * at click time, so the listener can be set after the constructor; with none, the clicks do
 * nothing. No handler dismisses the dialog itself. Back and an outside touch cancel it.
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

/**
 * 草稿菜单
 */
public class DraftMenuDialog extends Dialog {

    private DraftMenuDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * One callback per menu button: btn_export, btn_edit, btn_delete and btn_rename.
     */
    public interface OnClickMenuListener {
        void onExport();
        void onEdit();
        void onDelete();
        void onRename();

    }

    public static class Builder {
        private final Context mContext;
        private final View mView;
        private OnClickMenuListener mListener;

        public Builder(Context context) {
            this.mContext = context;
            mView = LayoutInflater.from(context).inflate(R.layout.dialog_draft, null);
            initView();
        }

        /**
         * The handlers only call the listener; dismissing the dialog after an action is up to the
         * listener.
         */
        private void initView() {
            mView.findViewById(R.id.btn_export).setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onExport();
                }
            });
            mView.findViewById(R.id.btn_edit).setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onEdit();
                }
            });
            mView.findViewById(R.id.btn_delete).setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onDelete();
                }
            });
            mView.findViewById(R.id.btn_rename).setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onRename();
                }
            });
        }

        public Builder setListener(OnClickMenuListener listener) {
            mListener = listener;
            return this;
        }

        public DraftMenuDialog create() {
            DraftMenuDialog dialog = new DraftMenuDialog(mContext, R.style.dialog_style);
            dialog.setContentView(mView);
            Window win = dialog.getWindow();
            if (null != win) {
                win.setBackgroundDrawableResource(android.R.color.transparent);
                // Full screen width and wrapped height, placed at the bottom with the menu
                // animation.
                win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                win.setGravity(Gravity.BOTTOM);
                win.setWindowAnimations(R.style.draft_menu_anim);
            }
            // Back and an outside touch both dismiss this menu.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            return dialog;
        }
    }
}
