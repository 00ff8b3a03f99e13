/*
 * Provides a loading dialog for camera work. Builder inflates the layout, starts an animated GIF
 * in it, wires the cancel controls and creates a LoadingDialog with a transparent, centred window.
 * The dialog keeps the progress text and the confirm panel so callers can change the text or show
 * the panel later. The cancel icon either notifies the listener at once or, in shake mode, first
 * shows a panel that offers keep waiting or cancel.
 */
package com.pelvovik.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.utils.glide.GlideUtils;

/**
 * 相机拍摄时（转码,录制）loading框
 */
public class LoadingDialog extends Dialog {
    private TextView mTvProgress;
    private LinearLayout mLlStakepTips;
    private TextView mTvKeepWaiting;
    private TextView mTvCancel;

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setView(TextView tv) {
        this.mTvProgress = tv;
    }

    /**
     * The panel's buttons are already wired by the Builder; the panel is kept so onShakePop can
     * show it.
     */
    public void setShakeView(LinearLayout stakepTips, TextView waiting, TextView cancel) {
        this.mLlStakepTips = stakepTips;
    }

    /**
     * A null value keeps the current text. setView must have run before this, which create does.
     */
    public void setProgress(String progress) {
        if (progress != null)
            mTvProgress.setText(progress);
    }

    /**
     * Shows the keep-waiting/cancel panel directly, without a tap on the cancel icon.
     */
    public void onShakePop() {
        mLlStakepTips.setVisibility(View.VISIBLE);
    }

    public interface OnLoadingListener {
        void onCancel();
    }

    /**
     * create reuses the single view inflated in this constructor, so build a new Builder for each
     * dialog.
     */
    public static class Builder {
        private final Context mContext;
        private boolean mIsCancelable;
        private boolean mIsCanceledOnTouchOutside;
        private final TextView mTvProgress;
        private final ImageView mIvCancel;
        private final View mView;
        private LinearLayout mLlStakepTips;
        private TextView mTvKeepWaiting;
        private TextView mTvCancel;
        private boolean mIsShake = false;
        private OnLoadingListener mListener;

        public Builder(Context context) {
            // Both cancel flags start as true until the setters change them.
            mIsCanceledOnTouchOutside = true;
            mIsCancelable = true;
            mContext = context;
            mView = LayoutInflater.from(context).inflate(R.layout.dialog_pro_loading, null);
            ImageView loading = mView.findViewById(R.id.loading);
            GlideUtils.setCoverGif(Glide.with(mContext), loading, R.drawable.animated, 0);
            mTvProgress = mView.findViewById(R.id.tvProgress);
            mIvCancel = mView.findViewById(R.id.iv_cancel);
            mLlStakepTips = mView.findViewById(R.id.ll_shake_tips);
            mTvKeepWaiting = mView.findViewById(R.id.tvKeepWaiting);
            mTvCancel = mView.findViewById(R.id.tvCancel);

            // In shake mode a tap only shows the confirm panel; otherwise it notifies the listener
            // when one is set.
            mIvCancel.setOnClickListener(v -> {
                if (mIsShake) {
                    mLlStakepTips.setVisibility(View.VISIBLE);
                } else if (mListener != null) {
                    mListener.onCancel();
                }
            });
            // Keep waiting just hides the panel; cancel hides it and then notifies the listener.
            mTvKeepWaiting.setOnClickListener(v -> mLlStakepTips.setVisibility(View.GONE));
            mTvCancel.setOnClickListener(v -> {
                mLlStakepTips.setVisibility(View.GONE);
                if (mListener != null) {
                    mListener.onCancel();
                }
            });
        }

        public Builder setIsShake(boolean isShake) {
            mIsShake = isShake;
            return this;
        }

        public Builder setListener(OnLoadingListener listener) {
            mListener = listener;
            // The cancel icon is made visible only here, once a listener exists; otherwise the
            // layout's own visibility applies.
            if (mIvCancel != null) mIvCancel.setVisibility(View.VISIBLE);
            return this;
        }

        public Builder setCancelable(boolean isCancelable) {
            mIsCancelable = isCancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean isCanceledOnTouchOutside) {
            mIsCanceledOnTouchOutside = isCanceledOnTouchOutside;
            return this;
        }

        /**
         * The window look is applied only when the dialog has a window; the two cancel flags are
         * set last from the Builder's values.
         */
        public LoadingDialog create() {
            final LoadingDialog dialog = new LoadingDialog(mContext, R.style.dialog_style);
            dialog.setContentView(mView);
            dialog.setView(mTvProgress);
            dialog.setShakeView(mLlStakepTips, mTvKeepWaiting, mTvCancel);
            final Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
                window.setGravity(Gravity.CENTER);
                window.setWindowAnimations(R.style.vemultitrack_rename_anim);
            }
            dialog.setCanceledOnTouchOutside(mIsCanceledOnTouchOutside);
            dialog.setCancelable(mIsCancelable);//允许取消
            return dialog;
        }
    }
}
