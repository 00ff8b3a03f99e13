/*
 * A centered confirmation dialog with cancel, confirm and clip actions, plus a warning block that
 * setWarning can reveal. Cancel only dismisses. Confirm and clip only notify the listener and
 * leave the dialog open, so the caller decides when to close it. Losing window focus also
 * dismisses it.
 */
package com.pelvovik.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvovik.R;

public class AudioToastDiaog extends Dialog implements View.OnClickListener {

    private TextView tv_cancel;
    private TextView tv_ok;
    private TextView tv_clip;
    private LinearLayout ll_toast;
    private OnButtonClickChangeListener mOnButtonClick;

    public AudioToastDiaog(Context context) {
        this(context, R.style.dialog_style);
    }

    private AudioToastDiaog(Context context, int themeResId) {
        super(context, themeResId);
        initView();

    }

    private void initView() {
        final Window window = getWindow();
        if (window == null) {
            return;
        }
        setContentView(R.layout.view_dialog_audio_toast);
        window.setGravity(Gravity.CENTER);

        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_ok = (TextView) findViewById(R.id.tv_ok);
        tv_clip = (TextView) findViewById(R.id.tv_clip);
        ll_toast = (LinearLayout) findViewById(R.id.ll_toast);

        tv_cancel.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
        tv_clip.setOnClickListener(this);
    }

    /**
     * Any loss of window focus dismisses the dialog, so it does not stay open underneath whatever
     * took focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!hasFocus) {
            dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_cancel) {
            dismiss();
        } else if (view.getId() == R.id.tv_ok) {
            // Unlike cancel, no dismiss follows here. The listener is called directly, so it must
            // be set beforehand.
            mOnButtonClick.onClickSure();
        } else if (view.getId() == R.id.tv_clip) {
            mOnButtonClick.onClipAudio();
        }
    }

    public void setWarning(){
        // This only shows the block. Nothing in this class hides it again, so a reused instance
        // keeps showing the warning.
        ll_toast.setVisibility(View.VISIBLE);

    }

    public void setOnButtonClickChangeListenr(OnButtonClickChangeListener listenr) {
        this.mOnButtonClick = listenr;
    }

    public interface OnButtonClickChangeListener {
        void onClickSure();

        void onClipAudio();
    }
}
