/*
 * A centered, non-cancelable loading dialog with one message line whose text can be updated, and
 * which closes itself when its window loses focus.
 */
package com.pelvovik.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import com.pelvovik.R;

public class LoadingDialog extends Dialog {
    private TextView mtv_text;

    public LoadingDialog(Context context) {
        this(context, R.style.Dialog_Loading);
    }

    private LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);

        initView();
    }

    private void initView() {
        final Window window = getWindow();
        if (window == null) {
            return;
        }

        setContentView(R.layout.view_dialog_loading);

        window.setGravity(Gravity.CENTER);
        // Neither outside taps nor back can close it, so dismissal comes from the caller or from
        // focus loss.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        mtv_text = (TextView) findViewById(R.id.tv_loading_text);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!hasFocus) {
            dismiss();
        }
    }

    /**
     * Posts the update to the TextView's message queue so the text is applied on the UI thread,
     * which lets callers use this method from background threads.
     */
    public void setText(final String text) {
        mtv_text.post(new Runnable() {
            @Override
            public void run() {
                mtv_text.setText(text);
            }
        });
    }

}
