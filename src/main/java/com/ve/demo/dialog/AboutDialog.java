/*
 * Builds the about dialog: the builder inflates dialog_about and fills in the version text, and
 * create puts that view in a dialog 80% of the screen wide, centred vertically. Back and outside
 * touches can't cancel it, so the close button, whose click dismisses it, is how the user leaves.
 */
package com.ve.demo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ve.demo.R;
import com.ve.demo.utils.Util;
import com.alvaza.base.lib.utils.CoreUtils;

/**
 * 关于对话框
 */
public class AboutDialog extends Dialog {
    /**
     * The view passed in is the layout's close button; a click on it dismisses this dialog.
     */
    private AboutDialog(Context context, int themeResId, View view) {
        super(context, themeResId);
        view.setOnClickListener(v -> {
            dismiss();
        });
    }

    public static class Builder {
        private final Context mContext;
        private final View mView;

        public Builder(Context context) {
            this.mContext = context;
            // Inflated in the constructor so the version text is set before create.
            mView = LayoutInflater.from(context).inflate(R.layout.dialog_about, null);
            ((TextView) mView.findViewById(R.id.tvVersion)).setText(Util.getVersion());
        }

        public AboutDialog create() {
            AboutDialog dialog = new AboutDialog(mContext, R.style.dialog_style, mView.findViewById(R.id.btnClose));
            dialog.setContentView(mView);
            Window win = dialog.getWindow();
            if (null != win) {
                win.setBackgroundDrawableResource(android.R.color.transparent);
                // Width is 80% of the screen, e.g. 1080 px gives 864 px; the height wraps the
                // content.
                win.setLayout((int) (CoreUtils.getMetrics().widthPixels * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
                win.setGravity(Gravity.CENTER_VERTICAL);
                win.setWindowAnimations(R.style.draft_rename_anim);
            }
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            return dialog;
        }
    }
}
