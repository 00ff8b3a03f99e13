/*
 * Shows the name of the host's current music and a volume seek bar, and user changes to the bar
 * write the music's mix factor. The host is taken from the attach context as a MusicListener, and
 * resetData fills the views from getMusic once the fragment is added.
 */
package com.pelvovik.demo.beats;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.demo.beats.listener.MusicListener;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.ui.ExtSeekBar2;

/**
 * 功能：音乐调节
 */
public class MusicEditFragment extends BaseFragment {
    private MusicListener mListener;
    private TextView mTvName;
    private ExtSeekBar2 mMusicVolume;


    public static MusicEditFragment newInstance() {
        return new MusicEditFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_beats_music;
    }

    /**
     * Does nothing until the fragment is attached and added, and leaves the views unchanged when
     * no music is chosen.
     */
    public void resetData() {
        if (mListener != null && isAdded()) {
            SoundInfo music = mListener.getMusic();
            if (music != null) {
                mMusicVolume.setProgress(music.getMixFactor());
                mTvName.setText(music.getName());
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement MusicListener.
        mListener = (MusicListener) context;
    }


    @Override
    public void initView(View v) {
        initView();
        resetData();
    }

    private void initView() {
        mTvName = $(R.id.tvMusicName);
        mMusicVolume = $(R.id.sb_volume);
        mMusicVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user update the mix factor, so setProgress in resetData does
                // not write back the value it just read.
                if (fromUser) {
                    SoundInfo music = mListener.getMusic();
                    if (music != null) {
                        music.setMixFactor(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public int onBackPressed() {
        // -1 tells the host that this fragment did not consume back.
        return -1;
    }

}
