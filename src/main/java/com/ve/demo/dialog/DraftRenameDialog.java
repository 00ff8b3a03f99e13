/*
 * Builds a rename dialog 80% of the screen wide from the dialog_draft_rename layout, with a name
 * field, a sure button and a close button. setName can fill the field right after the constructor,
 * since initView has already looked it up. Sure passes the field's text to changeName only when it
 * is non-empty, and close calls cancel. Neither handler dismisses the dialog, but back and outside
 * touches cancel it.
 */
package com.ve.demo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.ve.demo.R;
import com.alvaza.base.lib.utils.CoreUtils;

/**
 * 重命名草稿
 */
public class DraftRenameDialog extends Dialog {

    private DraftRenameDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * changeName receives the typed text; cancel is called by the close button.
     */
    public interface OnClickRenameListener {
        void cancel();
        void changeName(String name);
    }

    public static class Builder {
        private final Context mContext;
        private final View mView;
        private OnClickRenameListener mListener;

        /**
         * Looked up in initView, so setName can be called before create.
         */
        private EditText mEtName;

        public Builder(Context context) {
            this.mContext = context;
            mView = LayoutInflater.from(context).inflate(R.layout.dialog_draft_rename, null);
            initView();
        }

        private void initView() {
            mEtName = mView.findViewById(R.id.etName);

            Button btnSure = mView.findViewById(R.id.btnSure);
            btnSure.setOnClickListener(v -> {
                String name = mEtName.getText().toString();
                // Only a zero-length name is ignored with no feedback; a name of two spaces has
                // length 2 and is passed on as typed.
                if (TextUtils.isEmpty(name)) {
                    return;
                }
                if (mListener != null) {
                    mListener.changeName(name);
                }
            });
            mView.findViewById(R.id.btnClose).setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.cancel();
                }
            });
        }

        public Builder setName(String name) {
            // Prefills the field, e.g. with the draft's current name.
            mEtName.setText(name);
            return this;
        }

        public Builder setListener(OnClickRenameListener listener) {
            mListener = listener;
            return this;
        }

        public DraftRenameDialog create() {
            DraftRenameDialog dialog = new DraftRenameDialog(mContext, R.style.dialog_style);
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
            // Unlike the about and ad dialogs, back and an outside touch cancel this one.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            return dialog;
        }
    }
}
