/*
 * Sets the fade-in and fade-out lengths of one SoundInfo with two seek bars. Progress is divided
 * by 100 and scaled by mMaxDuration, which is the smaller of 10 and the music's duration. The host
 * Context must implement VideoHandlerListener. It gets a data refresh while dragging, onRefresh on
 * release, one undo step on the first drag, and a draft save on exit if anything changed.
 * setSoundInfo may run before or after the view is built; whichever runs second sets up the bars.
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
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.utils.EditStaticCode;
import com.alvaza.Music;

public class AudioDiluteFragment extends BaseFragment {

    /**
     * Upper bound for either fade, in the same units as Music.getDuration.
     */
    private static final float MAX_AUDIO_FADE = 10.f;
    private boolean isPad = false;
    private VideoHandlerListener mListener;
    private ExtSeekBar2 mSbFadeIn;
    private ExtSeekBar2 mSbFadeOut;
    private SoundInfo mSoundInfo;
    /**
     * Shared by both bars, so a session saves at most one undo step; onBackPressed clears it.
     */
    private boolean mIsChange = false;

    /**
     * Starts at the cap and is lowered for short music. Both listeners scale by it, so it must be
     * set before the user drags.
     */
    private float mMaxDuration = MAX_AUDIO_FADE;

    public static AudioDiluteFragment newInstance() {
        return new AudioDiluteFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = (VideoHandlerListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            mRoot = inflater.inflate(R.layout.fragment_edit_pad_audio_dilute, container, false);
        } else {
            mRoot = inflater.inflate(R.layout.fragment_edit_audio_dilute, container, false);
        }
        $(R.id.btnSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Sure button takes the back path, so a draft is saved if anything changed.
                onBackPressed();
            }
        });
        ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_dilute);
        initView();
        return mRoot;
    }

    private void initView() {

        mSbFadeIn = (ExtSeekBar2) $(R.id.sb_volume_in);
        mSbFadeOut = (ExtSeekBar2) $(R.id.sb_volume_out);

        mSbFadeIn.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && mSoundInfo != null) {
                    // With mMaxDuration 10, progress 35 gives a fade-in of 3.5; with music of
                    // length 4, the same progress gives 1.4.
                    mSoundInfo.setAudioFadeIn((mMaxDuration * progress) / 100f);
                    // Only freshDataGroup runs while dragging; the full onRefresh(false) waits for
                    // release.
                    mListener.freshDataGroup();

                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (!mIsChange) {
                    mIsChange = true;
                    mListener.getParamHandler().onSaveStep(mContext.getString(R.string.prompt_adjust), EditStaticCode.MODE_AUDIO);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mSoundInfo != null) {
                    mListener.onRefresh(false);
                }
            }
        });

        mSbFadeOut.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && mSoundInfo != null) {
                    mSoundInfo.setAudioFadeOut((mMaxDuration * progress) / 100f);
                    mListener.freshDataGroup();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (!mIsChange) {
                    mIsChange = true;
                    mListener.getParamHandler().onSaveStep(mContext.getString(R.string.prompt_adjust), EditStaticCode.MODE_AUDIO);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mSoundInfo != null) {
                    mListener.onRefresh(false);
                }
            }
        });
        // Without a sound or its music, the bars keep their listeners but are not scaled, and
        // mMaxDuration stays at its last value.
        if (mSoundInfo == null) {
            return;
        }
        Music music = mSoundInfo.getMusic();
        if (music == null) {
            return;
        }
        // Same result as the Math.min in setSoundInfo: music of length 6 gives a max of 6, music
        // of length 30 gives 10.
        if (music.getDuration() < MAX_AUDIO_FADE) {
            mMaxDuration = music.getDuration();
        } else {
            mMaxDuration = MAX_AUDIO_FADE;
        }

        // Passes 100 divided by mMaxDuration, e.g. 10 for a max of 10 or about 16.67 for a max of
        // 6.
        mSbFadeIn.setProportion(100f / mMaxDuration);
        mSbFadeOut.setProportion(100f / mMaxDuration);
        // The reverse mapping: a fade-in of 3 with max duration 10 and a bar max of 100 gives
        // progress 30. Both lines scale by mSbFadeIn's max.
        mSbFadeIn.setProgress((int) ((mSoundInfo.getAudioFadeIn() / mMaxDuration) * mSbFadeIn.getMax()));
        mSbFadeOut.setProgress((int) ((mSoundInfo.getAudioFadeOut() / mMaxDuration) * mSbFadeIn.getMax()));
    }

    public void setSoundInfo(SoundInfo soundInfo) {
        this.mSoundInfo = soundInfo;

        // Before the view exists only the reference is stored, and initView applies it later. A
        // null sound leaves the bars where they were.
        if (mSoundInfo == null || mSbFadeIn == null) {
            return;
        }
        Music music = mSoundInfo.getMusic();

        if (music == null) {
            return;
        }
        mMaxDuration = Math.min(music.getDuration(), MAX_AUDIO_FADE);
        mSbFadeIn.setProportion(100f / mMaxDuration);
        mSbFadeOut.setProportion(100f / mMaxDuration);
        mSbFadeIn.setProgress((int) ((mSoundInfo.getAudioFadeIn() / mMaxDuration) * mSbFadeIn.getMax()));
        mSbFadeOut.setProgress((int) ((mSoundInfo.getAudioFadeOut() / mMaxDuration) * mSbFadeIn.getMax()));
    }

    /**
     * Saves a draft only if a drag started an undo step, then clears the flag so the next session
     * starts fresh, and confirms with onSure(false).
     */
    @Override
    public int onBackPressed() {
        if (mIsChange) {
            mListener.getParamHandler().onSaveDraft(EditStaticCode.MODE_AUDIO);
        }
        mIsChange = false;
        mListener.onSure(false);
        return -1;
    }
}
