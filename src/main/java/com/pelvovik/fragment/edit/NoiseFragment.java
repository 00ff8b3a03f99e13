/*
 * Sets a noise-cut strength from 0 to 100 on a seek bar and applies it as an equalizer on one
 * target: a sound's Music, a pip's media or the first media of a scene. Each setter clears the
 * other two targets, so only one is set at a time, and refresh reads the target's gains back into
 * the bar. Dragging pauses playback, records one undo step until the next onBackPressed and
 * applies the scaled cuts; letting go refreshes the preview. onBackPressed saves the draft in the
 * mode getMode picks only when something changed.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.utils.EditStaticCode;
import com.alvaza.Music;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

/**
 * 降噪: turns the rumble below 100 Hz and the hiss above 6 kHz down, as far as the strength asks,
 * on a sound (audio mode), the sound of a pip (pip mode) or of the scene's clip (media mode).
 */
public class NoiseFragment extends BaseFragment {

    /**
     * Bands of the equalizer the noise is cut with (Hz), and how much each is cut at full
     * strength (dB).
     */
    private static final int[] SAMPLES = {31, 62, 125, 250, 500, 1000, 2000, 4000, 8000, 16000};
    /**
     * Both arrays have ten entries, one cut per band; refresh and apply take their lengths from
     * CUT.
     */
    private static final float[] CUT = {-12f, -9f, -3f, 0, 0, 0, 0, -2f, -8f, -12f};

    private VideoHandlerListener mListener;
    private SoundInfo mSoundInfo;
    private CollageInfo mCollageInfo;
    private Scene mScene;
    private SeekBar mSbStrength;
    private TextView mTvStrength;
    /**
     * Set by the first drag so only one undo step is recorded until onBackPressed clears it.
     */
    private boolean mIsChange = false;

    public static NoiseFragment newInstance() {
        return new NoiseFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = (VideoHandlerListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_noise, container, false);
        ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_noise);
        $(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        mTvStrength = $(R.id.tvStrength);
        mSbStrength = $(R.id.sbStrength);
        mSbStrength.setMax(100);
        mSbStrength.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mTvStrength.setText(String.valueOf(progress));
                // Only drags apply the filter; setProgress in refresh also reaches this method and
                // then only updates the label.
                if (fromUser) {
                    apply(progress / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback is paused before the undo step is recorded for the first drag.
                mListener.onVideoPause();
                if (!mIsChange) {
                    mIsChange = true;
                    mListener.getParamHandler().onSaveStep(getString(R.string.edit_menu_noise), getMode());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mListener.onRefresh(false);
            }
        });
        refresh();
        return mRoot;
    }

    private int getMode() {
        if (mScene != null) {
            return EditStaticCode.MODE_SPINDLE;
        }
        // A pip outside pip edit mode, and a sound, both count as audio mode.
        return mCollageInfo != null && mListener.getParamHandler().getEditMode() == EditStaticCode.MODE_PIP ? EditStaticCode.MODE_PIP : EditStaticCode.MODE_AUDIO;
    }

    /**
     * The clip whose sound is changed: the pip's or the scene's, null for a sound.
     */
    private MediaObject getMedia() {
        if (mCollageInfo != null) {
            return mCollageInfo.getMediaObject();
        }
        // Only the scene's first media is changed; a scene with no media gives null.
        return mScene == null || mScene.getAllMedia().isEmpty() ? null : mScene.getAllMedia().get(0);
    }

    public void setSoundInfo(SoundInfo soundInfo) {
        mSoundInfo = soundInfo;
        mCollageInfo = null;
        mScene = null;
        refresh();
    }

    public void setCollageInfo(CollageInfo collageInfo) {
        mCollageInfo = collageInfo;
        mSoundInfo = null;
        mScene = null;
        refresh();
    }

    public void setScene(Scene scene) {
        mScene = scene;
        mCollageInfo = null;
        mSoundInfo = null;
        refresh();
    }

    /**
     * The strength now set: how much the 31 Hz band is cut.
     */
    private void refresh() {
        // Before onCreateView the bar is missing, so setters called early do nothing here;
        // onCreateView calls refresh again.
        if (mSbStrength == null) {
            return;
        }
        float[] gain = null;
        if (getMedia() != null) {
            gain = getMedia().getGainEQ();
        } else if (mSoundInfo != null && mSoundInfo.getMusic() != null) {
            gain = mSoundInfo.getMusic().getGainEQ();
        }
        int progress = 0;
        if (gain != null && gain.length == CUT.length) {
            // Strength is read back from the 31 Hz gain: -6 dB over -12 dB gives 50. A boost gives
            // a negative value, which max(0, ...) turns to 0, and a gain array of another length
            // reads as 0.
            progress = Math.round(Math.min(1f, gain[0] / CUT[0]) * 100);
        }
        mSbStrength.setProgress(Math.max(0, progress));
        // setProgress with an unchanged value does not call the listener, so the label is set here
        // as well.
        mTvStrength.setText(String.valueOf(mSbStrength.getProgress()));
    }

    private void apply(float strength) {
        float[] gain = new float[CUT.length];
        for (int i = 0; i < CUT.length; i++) {
            // At strength 0.5 the gains are -6, -4.5, -1.5, 0, 0, 0, 0, -1, -4, -6 dB.
            gain[i] = CUT[i] * strength;
        }
        // Strength 0 passes null bands and null gains to the media or music.
        int[] sample = strength > 0 ? SAMPLES : null;
        if (strength <= 0) {
            gain = null;
        }
        // A pip or scene clip is checked before mSoundInfo; with the setters only one of them is
        // set anyway.
        if (getMedia() != null) {
            getMedia().setMusicFilter(sample, gain);
        } else if (mSoundInfo != null) {
            Music music = mSoundInfo.getMusic();
            if (music != null) {
                music.setMusicFilter(sample, gain);
            }
        }
    }

    @Override
    public int onBackPressed() {
        if (mIsChange) {
            // Only a changed strength saves the draft and refreshes the preview; the flag is reset
            // either way.
            mListener.getParamHandler().onSaveDraft(getMode());
            mListener.onRefresh(false);
        }
        mIsChange = false;
        mListener.onSure(false);
        return -1;
    }
}
