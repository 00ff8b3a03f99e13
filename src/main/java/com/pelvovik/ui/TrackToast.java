/*
 * A dialog for a loading prompt whose text view can be updated with setProgress. The Builder
 * inflates the layout once and wires its confirm and cancel views to an OnLoadingListener.
 * create() then wraps that view in a dialog with a transparent, centered window and the chosen
 * cancel rules.
 */
package com.pelvovik.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.pelvovik.R;

/**
 * Loading框
 */
public class TrackToast extends Dialog {

    private TextView mTvSure;

    public TrackToast(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Must be called before setProgress; create() passes in the Builder's confirm text view.
     */
    public void setView(TextView view) {
        this.mTvSure = view;
    }

    /**
     * A null string leaves the current text as it is.
     */
    public void setProgress(String  progress) {
        if (progress != null) {
            mTvSure.setText(progress);
        }
    }

    public interface OnLoadingListener {
        void onSure();

        void onCancel();
    }

    public static class Builder {
        private final Context mContext;

        private OnLoadingListener mListener;

        private final TextView mTvSure;
        private final TextView mIvCancel;

        private final View mView;
        private boolean mIsCancelable = true;
        private boolean mIsCanceledOnTouchOutside = true;

        public Builder(Context context) {
            this.mContext = context;
            mView = LayoutInflater.from(context).inflate(R.layout.track_dialog_loading, null);
            /** 确定 */
            mTvSure = mView.findViewById(R.id.tvSure);
            // The listener is read at click time, so one set after create() still takes effect;
            // with none set the click does nothing.
            mTvSure.setOnClickListener(view -> {
                if (mListener != null) {
                    mListener.onSure();
                }
            });
            mIvCancel = mView.findViewById(R.id.iv_cancel);
            mIvCancel.setOnClickListener(view -> {
                if (mListener != null) {
                    mListener.onCancel();
                }
            });
        }

        /**
         * Setting a listener also makes the cancel view visible; otherwise it keeps the visibility
         * the layout gives it.
         */
        public Builder setListener(OnLoadingListener listener) {
            this.mListener = listener;
            if (mIvCancel != null) {
                mIvCancel.setVisibility(View.VISIBLE);
            }
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.mIsCancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean onTouchOutside) {
            this.mIsCanceledOnTouchOutside = onTouchOutside;
            return this;
        }


        /**
         * 创建Loading对话框
         */
        public TrackToast create() {
            TrackToast dialog = new TrackToast(mContext, R.style.dialog_style);
            dialog.setContentView(mView);
            dialog.setView(mTvSure);
            Window window = dialog.getWindow();
            if (window != null) {
                // A transparent window background leaves only the inflated layout's own background
                // visible.
                window.setBackgroundDrawableResource(android.R.color.transparent);
                window.setGravity(Gravity.CENTER);
                window.setWindowAnimations(R.style.vemultitrack_rename_anim);
            }
            dialog.setCanceledOnTouchOutside(mIsCanceledOnTouchOutside);
            dialog.setCancelable(mIsCancelable);
            return dialog;
        }
    }
}
