/*
 * Volume panel: a seek bar whose user changes are reported to a VolumeListener as a percentage,
 * plus a mask shown when the listener reports no initial volume. The listener comes from
 * setListener or, failing that, from the host context in onAttach. resetData has an effect only
 * after initView has built the view.
 */
package com.pelvovik.demo.beats;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.demo.beats.listener.VolumeListener;
import com.pelvovik.ui.ExtSeekBar2;

public class VolumeFragment extends BaseFragment {
    /**
     * Each listener call is skipped while this is null.
     */
    private VolumeListener mListener;

    private ExtSeekBar2 mSbVolume;
    private View mMask;

    public static VolumeFragment newInstance() {
        return new VolumeFragment();
    }

    /**
     * Does nothing before initView has created the seek bar. A negative initial volume shows the
     * mask and leaves the progress unchanged.
     */
    public void resetData() {
        if (mSbVolume != null) {
            mSbVolume.setProportion(1);
            if (mListener == null) {
                mMask.setVisibility(View.GONE);
            } else {
                int progress = mListener.getVolumeInit();
                if (progress < 0) {
                    mMask.setVisibility(View.VISIBLE);
                } else {
                    mSbVolume.setProgress(progress);
                    mMask.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setListener(VolumeListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Taken from the host only when none was set, so a listener given through setListener
        // wins.
        if (mListener == null && context instanceof VolumeListener) {
            mListener = (VolumeListener) context;
        }
    }

    @Override
    public void initView(View view) {
        // Order matters: resetData needs the seek bar and mask that initView finds.
        initView();
        resetData();
    }

    private void initView() {
        $(R.id.btnSure).setOnClickListener(view -> onBackPressed());
        ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_volume);

        mSbVolume = (ExtSeekBar2) $(R.id.sb_volume);
        //设置监听器
        mSbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && mListener != null) {
                    // Scales progress to 0..100 of the bar's max; e.g. progress 50 on a max of 200
                    // gives 25. setProgress in resetData is not reported, since fromUser is false
                    // there.
                    int volume = (int) (progress * 1.0f / seekBar.getMax() * 100);
                    mListener.onChangeVolume(volume);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mListener != null) {
                    mListener.onVideoPause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        mMask = $(R.id.mask);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_volume_new;
    }

    /**
     * Confirms through onSure; the return value is always 0.
     */
    @Override
    public int onBackPressed() {
        if (mListener != null) {
            mListener.onSure();
        }
        return 0;
    }
}
