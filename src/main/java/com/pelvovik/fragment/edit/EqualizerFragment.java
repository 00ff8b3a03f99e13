/*
 * Shows a ten-band equalizer and writes its gains onto one sound source: the pip's clip, the
 * scene's first clip, or a sound's music. Exactly one source is held at a time, since each setter
 * clears the other two, and refresh copies that source's stored gains into the bars. Each user
 * change calls apply, which rebuilds the whole gain array from the bars and hands it to the
 * source. Before the first change a step is saved through the param handler, and on leaving the
 * panel a draft is saved if anything changed.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
 * 均衡器: ten bands from 31 Hz to 16 kHz, each -12 to +12 dB, on a sound (audio mode) or the
 * sound of a pip (pip mode) or of the scene's clip (media mode).
 */
public class EqualizerFragment extends BaseFragment {

    /**
     * Band centre frequencies in Hz; apply writes gains in this order, and refresh matches stored
     * bands against these values.
     */
    private static final int[] SAMPLES = {31, 62, 125, 250, 500, 1000, 2000, 4000, 8000, 16000};
    /**
     * Each bar runs from 0 to 2 * MAX_GAIN, so progress 12 is 0 dB and progress 18 is +6 dB.
     */
    private static final int MAX_GAIN = 12;

    private VideoHandlerListener mListener;
    private SoundInfo mSoundInfo;
    private CollageInfo mCollageInfo;
    private Scene mScene;
    private final SeekBar[] mBars = new SeekBar[SAMPLES.length];
    /**
     * True once a step has been saved in this session; it is cleared again in onBackPressed after
     * the draft is saved.
     */
    private boolean mIsChange = false;

    public static EqualizerFragment newInstance() {
        return new EqualizerFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement VideoHandlerListener, or this cast throws
        // ClassCastException.
        mListener = (VideoHandlerListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_equalizer, container, false);
        ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_equalizer);
        $(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        // Reset flattens every band to 0 dB. onStartChange runs first so the step is saved before
        // the values change. apply is called explicitly because setProgress from code does not
        // count as a user change.
        $(R.id.btnReset).setOnClickListener(v -> {
            onStartChange();
            for (SeekBar bar : mBars) {
                bar.setProgress(MAX_GAIN);
            }
            apply();
            mListener.onRefresh(false);
        });
        LinearLayout llBands = $(R.id.llBands);
        for (int i = 0; i < SAMPLES.length; i++) {
            LinearLayout band = new LinearLayout(getContext());
            band.setOrientation(LinearLayout.HORIZONTAL);
            TextView label = new TextView(getContext());
            int hz = SAMPLES[i];
            // Label text: 500 gives "500", 1000 gives "1k", and 16000 gives "16k".
            label.setText(hz >= 1000 ? (hz / 1000) + "k" : String.valueOf(hz));
            label.setTextColor(android.graphics.Color.WHITE);
            label.setMinWidth((int) (40 * getResources().getDisplayMetrics().density));
            SeekBar bar = new SeekBar(getContext());
            bar.setMax(MAX_GAIN * 2);
            bar.setProgress(MAX_GAIN);
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only touches apply gains; progress set by refresh or reset leaves the source
                    // alone.
                    if (fromUser) {
                        apply();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    onStartChange();
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The preview is refreshed once, when the drag ends, not on every step.
                    mListener.onRefresh(false);
                }
            });
            band.addView(label);
            band.addView(bar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            llBands.addView(band);
            mBars[i] = bar;
        }
        // Bars set up by a setter called before the view existed get their values here.
        refresh();
        return mRoot;
    }

    private int getMode() {
        if (mScene != null) {
            return EditStaticCode.MODE_SPINDLE;
        }
        // A collage counts as pip mode only while the editor is in pip mode; otherwise, and for a
        // sound, the audio mode is used.
        return mCollageInfo != null && mListener.getParamHandler().getEditMode() == EditStaticCode.MODE_PIP ? EditStaticCode.MODE_PIP : EditStaticCode.MODE_AUDIO;
    }

    /**
     * The clip whose sound is changed: the pip's or the scene's, null for a sound.
     */
    private MediaObject getMedia() {
        if (mCollageInfo != null) {
            return mCollageInfo.getMediaObject();
        }
        // A scene with no media gives null, and apply then falls back to the sound.
        return mScene == null || mScene.getAllMedia().isEmpty() ? null : mScene.getAllMedia().get(0);
    }

    private void onStartChange() {
        mListener.onVideoPause();
        if (!mIsChange) {
            mIsChange = true;
            // Saved once per session, before the first change, so the saved step holds the gains
            // as they were before editing.
            mListener.getParamHandler().onSaveStep(getString(R.string.edit_menu_equalizer), getMode());
        }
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
     * The bars show the gains set on the sound.
     */
    private void refresh() {
        // The setters may run before onCreateView has built the bars; in that case nothing is
        // shown yet.
        if (mBars[0] == null) {
            return;
        }
        int[] sample = null;
        float[] gain = null;
        if (getMedia() != null) {
            sample = getMedia().getSampleEQ();
            gain = getMedia().getGainEQ();
        } else if (mSoundInfo != null && mSoundInfo.getMusic() != null) {
            sample = mSoundInfo.getMusic().getSampleEQ();
            gain = mSoundInfo.getMusic().getGainEQ();
        }
        for (int i = 0; i < SAMPLES.length; i++) {
            float value = 0;
            if (sample != null && gain != null) {
                for (int j = 0; j < Math.min(sample.length, gain.length); j++) {
                    // Bands are matched by frequency, not by position; when a frequency appears
                    // twice the last match wins, and a missing frequency stays at 0 dB.
                    if (sample[j] == SAMPLES[i]) {
                        value = gain[j];
                    }
                }
            }
            // The gain is clamped to ±12 dB and rounded, then shifted to bar progress: -3.6 dB
            // rounds to -4 and gives progress 8, while 15 dB is clamped to 12 and gives progress
            // 24.
            mBars[i].setProgress(Math.round(Math.max(-MAX_GAIN, Math.min(MAX_GAIN, value))) + MAX_GAIN);
        }
    }

    private void apply() {
        float[] gain = new float[SAMPLES.length];
        boolean flat = true;
        for (int i = 0; i < SAMPLES.length; i++) {
            gain[i] = mBars[i].getProgress() - MAX_GAIN;
            flat &= gain[i] == 0;
        }
        // When every band is 0 dB, null samples and null gains are passed instead of a flat array.
        int[] sample = flat ? null : SAMPLES;
        if (flat) {
            gain = null;
        }
        if (getMedia() != null) {
            // A clip takes precedence over the sound, in the same order refresh reads them.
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
            mListener.getParamHandler().onSaveDraft(getMode());
        }
        mIsChange = false;
        mListener.onSure(false);
        return -1;
    }
}
