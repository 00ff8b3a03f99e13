/*
 * A bottom-anchored dialog with three taps: a close icon that only dismisses, and two text actions
 * that forward to a caller-supplied listener and then dismiss. The layout and click wiring are
 * built once in the constructor, so the listener can be set at any point before the user taps an
 * action.
 */
package com.pelvovik.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvovik.R;

public class AddTxtToAudioDialog extends Dialog implements View.OnClickListener {

    private TextView tv_new_add;
    private TextView tv_close_audio;
    private ImageView img_close;
    private OnButtonClickChangeListener mOnButtonClick;


    public AddTxtToAudioDialog(Context context) {
        this(context, R.style.dialog_style_bottom);
    }

    private AddTxtToAudioDialog(Context context, int themeResId) {
        super(context, themeResId);
        initView();
    }


    private void initView() {
        // Without a window there is nothing to lay out, so the method returns early and every view
        // field stays null.
        final Window window = getWindow();
        if (window == null) {
            return;
        }
        setContentView(R.layout.add_txt_to_audio_dialog);
        window.setGravity(Gravity.BOTTOM);

        tv_new_add = (TextView) findViewById(R.id.tv_new_add);
        img_close = (ImageView) findViewById(R.id.img_close);
        tv_close_audio = (TextView) findViewById(R.id.tv_close_audio);

        img_close.setOnClickListener(this);
        tv_new_add.setOnClickListener(this);
        tv_close_audio.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_close) {
            dismiss();
        } else if (view.getId() == R.id.tv_new_add) {
            // The listener is invoked directly and before dismiss, so it must be registered
            // through setOnButtonClickChangeListenr before either action can be tapped.
            mOnButtonClick.onNewAdd();
            dismiss();
        } else if (view.getId() == R.id.tv_close_audio) {
            mOnButtonClick.onCloseAudio();
            dismiss();
        }
    }


    public void setOnButtonClickChangeListenr(OnButtonClickChangeListener listenr) {
        this.mOnButtonClick = listenr;
    }

    public interface OnButtonClickChangeListener {
        void onNewAdd();

        void onCloseAudio();
    }

}
