/*
 * A compact dialog offering five options, built through a Builder, where tapping option n calls
 * onSure with n from 1 to 5. Its create method takes a horizontal position and uses it to pad the
 * window on phones, while pads get a fixed bottom-centred placement. No option dismisses the
 * dialog, and back presses and outside taps are ignored, so the listener's code must close it.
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
import com.pelvovik.api.SdkEntry;
import com.alvaza.base.lib.utils.CoreUtils;

public class UnifiedSettingDialog extends Dialog {

    public UnifiedSettingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public interface OnClickListener {
        void onSure(int position);

        void onCancel();
    }

    //建造者模式
    public static class Builder {
        private final Context mContext;
        private final View mView;
        private OnClickListener mListener;

        private TextView tv1, tv2, tv3, tv4, tv5;

        public Builder(Context context) {
            mContext = context;
            mView = LayoutInflater.from(context).inflate(R.layout.dialog_unified_setting, null);
            initView();
        }

        private void initView() {
            tv1 = mView.findViewById(R.id.tv_1);
            tv2 = mView.findViewById(R.id.tv_2);
            tv3 = mView.findViewById(R.id.tv_3);
            tv4 = mView.findViewById(R.id.tv_4);
            tv5 = mView.findViewById(R.id.tv_5);

            // Positions are 1-based and match the tv number, so tv1 reports 1 and tv5 reports 5.
            // The listener is read on each tap.
            tv1.setOnClickListener(view -> {
                if (mListener != null) {
                    mListener.onSure(1);
                }
            });
            tv2.setOnClickListener(view -> {
                if (mListener != null) {
                    mListener.onSure(2);
                }
            });
            tv3.setOnClickListener(view -> {
                if (mListener != null) {
                    mListener.onSure(3);
                }
            });
            tv4.setOnClickListener(view -> {
                if (mListener != null) {
                    mListener.onSure(4);
                }
            });
            tv5.setOnClickListener(view -> {
                if (mListener != null) {
                    mListener.onSure(5);
                }
            });
        }

        public Builder setListener(OnClickListener listener) {
            mListener = listener;
            return this;
        }

        public UnifiedSettingDialog create(int widthValue) {
            UnifiedSettingDialog unifiedDialog = new UnifiedSettingDialog(mContext, R.style.dialog_style);
            unifiedDialog.setContentView(mView);
            Window window = unifiedDialog.getWindow();
            if (null != window) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
                // On a pad the window is 23% of the screen width, centred at the bottom, with 280
                // px of bottom padding on the decor view. widthValue is not used in this branch.
                if (SdkEntry.getSdkService().getUIConfig().isPad()) {
                    window.setLayout((int) (CoreUtils.getMetrics().widthPixels * 0.23),
                            WindowManager.LayoutParams.WRAP_CONTENT);
                    window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                    window.getDecorView().setPadding(0, 0, 0, 280);
                } else {
                    window.setLayout((int) (CoreUtils.getMetrics().widthPixels * 0.65),
                            WindowManager.LayoutParams.WRAP_CONTENT);
                    // On a phone the window is 65% of the screen width and anchored bottom-left.
                    // It gets 200 px of bottom padding and a left padding of widthValue minus half
                    // that window width.
                    window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
                    // Example: on a 1080 px screen the window is 702 px and half of that is 351,
                    // so a widthValue of 500 gives a left padding of 149 px. The cast truncates
                    // any fraction.
                    window.getDecorView().setPadding((int) (widthValue - (CoreUtils.getMetrics().widthPixels * 0.65 / 2)), 0, 0, 200);
                }

                window.setWindowAnimations(R.style.vemultitrack_rename_anim);
            }
            unifiedDialog.setCanceledOnTouchOutside(false);
            unifiedDialog.setCancelable(false);
            return unifiedDialog;
        }
    }
}
