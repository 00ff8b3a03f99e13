/*
 * A top-anchored dialog for confirming a music clip length picked on a CropMusicView. The caller
 * feeds the current selection through setMusicTime and the upper bound through setMusicTimeInfo.
 * The choose button checks the stored values against a 3-second minimum and that bound before
 * notifying the listener and dismissing. Back presses are disabled, so the dialog closes through
 * the close icon or a valid choice.
 */
package com.pelvovik.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvovik.R;
import com.pelvovik.ui.CropMusicView;

public class ClipMusicDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private float time;//  选择时长


    private CropMusicView cmv_clip_music;
    private TextView tv_select_time;

    private TextView tv_range_time;//  时长范围
    private ImageView img_close;
    private TextView tv_choose;
    /**
     * Upper bound in seconds. It stays 0 until setMusicTimeInfo is called, so until then every
     * choice of 3 seconds or more fails the range check.
     */
    private float maxTime;
    private CropMusicView.UpListener upListener;
    private OnButtonClickChangeListener mOnButtonClick;


    /**
     * This constructor does not call initView, so no layout or views are created and the setters
     * have no views to update.
     */
    public ClipMusicDialog(Context context) {
        super(context);
    }

    public ClipMusicDialog(Context context, CropMusicView.UpListener upListener) {
        this(context, R.style.NoTitleTranslucentTheme, upListener);
    }

    private ClipMusicDialog(Context context, int themeResId, CropMusicView.UpListener listener) {
        super(context, themeResId);
        this.context = context;
        this.upListener = listener;
        initView();
    }

    private void initView() {
        final Window window = getWindow();
        if (window == null) {
            return;
        }
        setCancelable(false);
        setContentView(R.layout.clip_music_dialog);
        window.setGravity(Gravity.TOP);

        cmv_clip_music = (CropMusicView) findViewById(R.id.cmv_clip_music);
        cmv_clip_music.setUpListener(upListener);
        img_close = (ImageView) findViewById(R.id.img_close);
        tv_select_time = (TextView) findViewById(R.id.tv_select_time);
        tv_range_time = (TextView) findViewById(R.id.tv_range_time);
        tv_choose = (TextView) findViewById(R.id.tv_choose);

        img_close.setOnClickListener(this);
        tv_choose.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_close) {
            mOnButtonClick.onClose();
            dismiss();
        } else if (view.getId() == R.id.tv_choose) {
            // Example: with maxTime 15, a time of 2.5 shows the minimum toast, 20 shows the
            // maximum toast, and 5 notifies the listener and dismisses. Because time starts at 0,
            // tapping before setMusicTime is called shows the minimum toast.
            if (time < 3) {
                Toast.makeText(context, "裁剪时长不得小于3秒", Toast.LENGTH_SHORT).show();
            } else if (time > maxTime) {
                Toast.makeText(context, "裁剪时长不得大于" + maxTime + "秒", Toast.LENGTH_SHORT).show();
            } else {
                mOnButtonClick.onClickSure();
                dismiss();
            }
        }
    }

    //    设置当前选取的时长
    public void setMusicTime(float tryTime) {
        time = tryTime;
        tv_select_time.setText("当前选取时长：" + tryTime + "s");
    }

    //    设置文字
    public void setMusicTimeInfo(float maxTime) {
        this.maxTime = maxTime;
        tv_range_time.setText("*音频最短为3s，最长不超过：" + maxTime + "s");
    }

    public void setOnButtonClickChangeListenr(OnButtonClickChangeListener listenr) {
        this.mOnButtonClick = listenr;
    }

    public interface OnButtonClickChangeListener {
        void onClickSure();

        void onClose();
    }

}
