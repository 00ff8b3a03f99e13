/*
 * Covers content with an overlay built in code that has two states: loading, with a spinner and
 * loading text, and error, with a message and an optional reload link. Making the view visible
 * through setVisibility resets it to loading, but only when it was hidden before. loadError
 * switches to the error state and shows the view without that reset. Tapping reload asks the
 * listener and returns to loading only when the listener answers true. Tapping cancel is passed
 * straight to the listener.
 */
package com.pelvovik.ui.loading;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;

/**
 * 素材列表的加载遮罩：加载中显示转圈，失败时显示原因和重新加载；右上角可取消(返回)
 */
public class CustomLoadingView extends FrameLayout {

    public interface OnCustomLoadingListener {
        /**
         * 点击重新加载
         *
         * @return true 已重新请求，回到加载中；false 无法重试
         */
        boolean reloadLoading();

        /**
         * 点击取消
         */
        void onCancel();
    }

    private final ProgressBar mProgressBar;
    private final TextView mTvMessage;
    private final TextView mTvReload;
    private final TextView mTvCancel;
    private OnCustomLoadingListener mListener;

    public CustomLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A clickable view consumes the touches it receives, so taps on the overlay do not reach
        // views behind it.
        setClickable(true);
        setBackgroundColor(ContextCompat.getColor(context, R.color.fragment_bg));
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        mProgressBar = new ProgressBar(context);
        content.addView(mProgressBar, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mTvMessage = new TextView(context);
        mTvMessage.setGravity(Gravity.CENTER);
        mTvMessage.setTextColor(ContextCompat.getColor(context, R.color.white));
        mTvMessage.setPadding(pad, pad, pad, pad);
        mTvMessage.setText(R.string.loading);
        content.addView(mTvMessage, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mTvReload = new TextView(context);
        mTvReload.setText(R.string.reload);
        mTvReload.setTextColor(ContextCompat.getColor(context, R.color.main_orange));
        mTvReload.setPadding(pad, pad / 2, pad, pad / 2);
        mTvReload.setVisibility(GONE);
        // See reload(): the view stays in the error state unless the listener accepts the retry.
        mTvReload.setOnClickListener(v -> reload());
        content.addView(mTvReload, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mTvCancel = new TextView(context);
        mTvCancel.setText(R.string.cancel);
        mTvCancel.setTextColor(ContextCompat.getColor(context, R.color.white));
        mTvCancel.setPadding(pad, pad, pad, pad);
        mTvCancel.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onCancel();
            }
        });
        // FrameLayout draws later children on top, so the cancel text stays above the centered
        // content in the top-right corner.
        addView(mTvCancel, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
    }

    public void setListener(OnCustomLoadingListener listener) {
        mListener = listener;
    }

    public void setHideCancel(boolean hide) {
        mTvCancel.setVisibility(hide ? GONE : VISIBLE);
    }

    /**
     * This overload takes a color int rather than a Drawable and simply sets the background color.
     */
    public void setBackground(@ColorInt int color) {
        setBackgroundColor(color);
    }

    /**
     * 显示为加载中
     */
    @Override
    public void setVisibility(int visibility) {
        // The reset happens only on a change from hidden to visible. Calling this with VISIBLE
        // while an error is already showing keeps the error.
        if (visibility == VISIBLE && getVisibility() != VISIBLE) {
            showLoading();
        }
        super.setVisibility(visibility);
    }

    private void showLoading() {
        mProgressBar.setVisibility(VISIBLE);
        mTvMessage.setText(R.string.loading);
        mTvReload.setVisibility(GONE);
    }

    public void loadError() {
        loadError(null, true);
    }

    public void loadError(String msg) {
        loadError(msg, true);
    }

    /**
     * @param reload 是否可以重新加载
     */
    public void loadError(String msg, boolean reload) {
        mProgressBar.setVisibility(GONE);
        // A null or empty msg falls back to the generic error text.
        mTvMessage.setText(TextUtils.isEmpty(msg) ? getContext().getString(R.string.loading_error) : msg);
        mTvReload.setVisibility(reload ? VISIBLE : GONE);
        // This calls super to bypass the override above. Otherwise, showing a hidden view would
        // reset it to loading and wipe the message just set.
        super.setVisibility(VISIBLE);
    }

    private void reload() {
        // With no listener, or when it answers false, the error and reload link stay, so the user
        // can tap again.
        if (mListener != null && mListener.reloadLoading()) {
            showLoading();
        }
    }
}
