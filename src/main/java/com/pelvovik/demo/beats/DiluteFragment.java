/*
 * Two seek bars set the audio fade-in and fade-out lengths in seconds and pass them to a
 * DiluteListener, which the caller sets or the host activity provides. Progress maps linearly onto
 * 0 to mMaxDuration. Each drag reports one side with -1 for the other, releasing a bar asks for a
 * refresh, and the sure button or back confirms.
 */
package com.pelvovik.demo.beats;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.demo.beats.listener.DiluteListener;
import com.pelvovik.ui.ExtSeekBar2;

public class DiluteFragment extends BaseFragment {

    private static final float MAX_AUDIO_FADE = 10f;

    private DiluteListener mListener;

    private float mMaxDuration = MAX_AUDIO_FADE;//最大淡入淡出10秒

    public static DiluteFragment newInstance() {
        return new DiluteFragment();
    }

    public void setListener(DiluteListener listener) {
        mListener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_beats_dilute;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // An explicitly set listener takes precedence over the host activity.
        if (mListener == null && context instanceof DiluteListener) {
            mListener = (DiluteListener) context;
        }
    }

    @Override
    public void initView(View v) {
        $(R.id.btnSure).setOnClickListener(v_ -> onBackPressed());
        ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_dilute);

        ExtSeekBar2 sbIn = $(R.id.sb_volume_in);
        ExtSeekBar2 sbOut = $(R.id.sb_volume_out);
        sbIn.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && mListener != null) {
                    // E.g. progress 50 with a 10 s maximum gives 5 s.
                    float value = progress * mMaxDuration / 100f;
                    mListener.onChangeVolume(value, -1);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mListener != null) {
                    mListener.onRefresh();
                }
            }
        });

        sbOut.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && mListener != null) {
                    float value = progress * mMaxDuration / 100f;
                    mListener.onChangeVolume(-1, value);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mListener != null) {
                    mListener.onRefresh();
                }
            }
        });

        if (mListener != null) {
            float[] values = mListener.getVolumeInit();
            // Expects at least three values: the maximum length, the current fade-in and the
            // current fade-out; with fewer, the bars keep the 10 s scale.
            if (values != null && values.length>2) {
                // E.g. a 4 s maximum gives a proportion of 25 per second, and a 2 s fade-in sets
                // progress 50 of 100.
                mMaxDuration = Math.min(values[0], MAX_AUDIO_FADE);
                float proportion = 100 / mMaxDuration;
                sbIn.setProportion(proportion);
                sbOut.setProportion(proportion);

                sbIn.setProgress((int) (values[1] / mMaxDuration * sbIn.getMax()));
                sbOut.setProgress((int) (values[2] / mMaxDuration * sbIn.getMax()));
            }
        }
    }

    @Override
    public int onBackPressed() {
        // Confirms through the listener when one is set, and returns 0.
        if (mListener != null) {
            mListener.onSure();
        }
        return 0;
    }
}
