/*
 * A full-screen tip sheet whose text comes from a bundled text file, built through a Builder. The
 * Builder inflates the layout, fills in the text and sets up a SlideContentLayout in its
 * constructor. The close button and the layout's onHide callback both report onCancel to the
 * listener, which is read at event time. Neither of these dismisses the dialog itself, so the
 * listener's code must do that.
 */
package com.pelvovik.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.ui.SlideContentLayout;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;

public class TipDialog extends Dialog {

    public TipDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public interface OnClickListener {
        void onCancel();
    }

    //建造者模式
    public static class Builder {
        private final Context mContext;
        private final View mView;
        private OnClickListener mListener;

        public Builder(Context context) {
            mContext = context;
            mView = LayoutInflater.from(context).inflate(R.layout.dialog_tip, null);
            initView();
        }

        private void initView() {

            mView.findViewById(R.id.btnClose).setOnClickListener(view -> {
                if (mListener != null) {
                    mListener.onCancel();
                }
            });

            TextView textView = mView.findViewById(R.id.textContent);
            // The text is read through FileUtils with an asset-prefixed path and mContext.
            // mContext is assigned before initView runs in the constructor, so that order matters.
            textView.setText(FileUtils.readTxtFile(mContext, "asset://morphTip.txt"));

            SlideContentLayout slideLayout = mView.findViewById(R.id.slideView);
            slideLayout.setDirectionMode(SlideContentLayout.DirectionMode.DOWN_MODE);
            // The checker never asks to intercept, and a hide of the slide layout is reported to
            // the listener as a cancel.
            slideLayout.setInterceptChecker(new SlideContentLayout.IInterceptChecker() {
                @Override
                public boolean checkIfIntercept() {
                    return false;
                }

                @Override
                public void onHide() {
                    if (mListener != null) {
                        mListener.onCancel();
                    }
                }
            });


        }

        public Builder setListener(OnClickListener listener) {
            mListener = listener;
            return this;
        }

        public TipDialog create() {
            TipDialog tipDialog = new TipDialog(mContext, R.style.dialog_style);
            tipDialog.setContentView(mView);
            Window window = tipDialog.getWindow();
            if (null != window) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
                // Width is the full screen width in pixels and height matches the parent, so the
                // sheet covers the screen.
                window.setLayout(CoreUtils.getMetrics().widthPixels,
                        WindowManager.LayoutParams.MATCH_PARENT);

                window.setGravity(Gravity.CENTER_VERTICAL);
                window.setWindowAnimations(R.style.vemultitrack_menu_anim);
            }
            // Back cancels the dialog directly without reaching mListener, and outside taps are
            // ignored.
            tipDialog.setCanceledOnTouchOutside(false);
            tipDialog.setCancelable(true);
            return tipDialog;
        }
    }
}
