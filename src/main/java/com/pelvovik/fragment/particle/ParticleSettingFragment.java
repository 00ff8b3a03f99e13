/*
 * Turns three seek bars into size, speed and density values for an OnParticleSettingListener.
 * onCreateView inflates the layout and binds each bar with a code (0 size, 1 speed, 2 density).
 * User drags are scaled to 0 - 1 and routed to the matching listener method, so changes made
 * before setListener is called are dropped.
 */
package com.pelvovik.fragment.particle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;

/**
 * 粒子设置: size, speed and density of the particles drawn next, each 0 - 1.
 */
public class ParticleSettingFragment extends BaseFragment {

    /**
     * Receiver of the values; while it is null, drags are ignored.
     */
    private OnParticleSettingListener mListener;

    public static ParticleSettingFragment newInstance() {
        return new ParticleSettingFragment();
    }

    public void setListener(OnParticleSettingListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_particle_setting, container, false);
        bind(R.id.sbSize, 0);
        bind(R.id.sbSpeed, 1);
        bind(R.id.sbDensity, 2);
        return mRoot;
    }

    /**
     * Gives the bar a 0 - 100 range starting at the middle; which picks the callback, and any
     * value other than 0 or 1 counts as density.
     */
    private void bind(int id, int which) {
        SeekBar seekBar = $(id);
        seekBar.setMax(100);
        seekBar.setProgress(50);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Skips the initial setProgress(50) and any other change made in code, so the
                // listener hears only the user.
                if (!fromUser || mListener == null) {
                    return;
                }
                // Progress over max, e.g. 37 of 100 gives 0.37.
                float value = progress * 1.0f / bar.getMax();
                if (which == 0) {
                    mListener.onChangeSize(value);
                } else if (which == 1) {
                    mListener.onChangeSpeed(value);
                } else {
                    mListener.onChangeDensity(value);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
    }

    public interface OnParticleSettingListener {

        void onChangeSize(float progress);

        void onChangeSpeed(float progress);

        void onChangeDensity(float progress);
    }
}
