/*
 * A dialog that asks for a width and a height and reports their ratio, built through a Builder
 * that inflates the layout and wires both buttons in its constructor. The sure button parses the
 * two fields and calls onSure with width divided by height. It calls onCancel instead when either
 * field is empty, not a number, or not positive. The close button calls onCancel. Neither button
 * dismisses the dialog, while back presses and outside taps do.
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

/**
 * 功能描述：Fixed proportion  e.g. 3:4
 */
public class ProportionDialog extends Dialog {

    public ProportionDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public interface OnClickListener {
        void onSure(float aspectRatio);

        void onCancel();
    }

    //建造者模式
    public static class Builder {
        private final Context mContext;
        private final View mView;
        private OnClickListener mListener;
        private TextView mWidthView;
        private TextView mHeightView;

        public Builder(Context context) {
            mContext = context;
            mView = LayoutInflater.from(context).inflate(R.layout.dialog_proportion, null);
            initView();
        }

        private void initView() {
            mWidthView = mView.findViewById(R.id.width);
            mHeightView = mView.findViewById(R.id.height);
            mView.findViewById(R.id.btnSure).setOnClickListener(view -> {
                // Example: width 3 and height 4 give onSure(0.75). An empty field makes parseFloat
                // throw, which lands in the catch and reports onCancel, and 0 or a negative value
                // also reports onCancel.
                try {
                    float width = Float.parseFloat(mWidthView.getText().toString());
                    float height = Float.parseFloat(mHeightView.getText().toString());
                    if (width <= 0 || height <= 0) {
                        if (mListener != null) {
                            mListener.onCancel();
                        }
                    } else if (mListener != null) {
                        mListener.onSure(width / height);
                    }
                } catch (NumberFormatException exception) {
                    if (mListener != null) {
                        mListener.onCancel();
                    }
                }

            });
            mView.findViewById(R.id.btnClose).setOnClickListener(view -> {
                if (mListener != null) {
                    mListener.onCancel();
                }
            });
            // Lets the width field take focus, including by touch, so it can receive typed input.
            mWidthView.setFocusable(true);
            mWidthView.setFocusableInTouchMode(true);
        }

        public Builder setListener(OnClickListener listener) {
            mListener = listener;
            return this;
        }

        public ProportionDialog create() {
            ProportionDialog proportionDialog = new ProportionDialog(mContext, R.style.dialog_style);
            proportionDialog.setContentView(mView);
            Window window = proportionDialog.getWindow();
            if (null != window) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
                if (SdkEntry.getSdkService().getUIConfig().isPad()) {
                    // The window spans 30% of the screen width on a pad and 80% otherwise, for
                    // example 864 px on a 1080 px screen. The height wraps the content.
                    window.setLayout((int) (CoreUtils.getMetrics().widthPixels * 0.3),
                            WindowManager.LayoutParams.WRAP_CONTENT);
                } else {
                    window.setLayout((int) (CoreUtils.getMetrics().widthPixels * 0.8),
                            WindowManager.LayoutParams.WRAP_CONTENT);
                }
                window.setGravity(Gravity.CENTER_VERTICAL);
                window.setWindowAnimations(R.style.vemultitrack_rename_anim);
            }
            // Back or an outside tap cancels the dialog through Dialog itself, without calling the
            // Builder's listener.
            proportionDialog.setCanceledOnTouchOutside(true);
            proportionDialog.setCancelable(true);
            return proportionDialog;
        }
    }
}
