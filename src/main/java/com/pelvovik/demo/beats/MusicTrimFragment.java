/*
 * Lets the user trim the host's chosen music on a waveform and preview the selection. resetData
 * passes the music to WaveformTrimView, computes the waveform on a thread pool and builds a fresh
 * VirtualAudio player. Player position callbacks move the trim view's marker and keep playback
 * inside the trim range, while drags on the trim view pause and seek the player. The confirm
 * button releases the player, writes the trim start and end into the shared SoundInfo and calls
 * the host's onClickNext.
 */
package com.pelvovik.demo.beats;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.demo.beats.listener.TrimListener;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.Music;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualAudio;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AudioWavePointInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：音乐裁剪
 */
public class MusicTrimFragment extends BaseFragment {
    /**
     * Taken from the attach context and not replaced once set; used to read the music and to call
     * onClose and onClickNext.
     */
    private TrimListener mListener;
    /**
     * Preview player; rebuilt on each loadAudio and released on confirm and in onDestroy.
     */
    private VirtualAudio mVirtualAudio;
    private WaveformTrimView mTrimView;
    private TextView mTvDuration, mTvPosition;
    private ImageView mBtnPlayer;

    public static MusicTrimFragment newInstance() {
        return new MusicTrimFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_beats_music_trim;
    }

    /**
     * Needs both the listener and the views, so a call made before the view exists does nothing;
     * initView calls it again once the views are found.
     */
    public void resetData() {
        if (mListener != null && mTrimView != null) {
            SoundInfo music = mListener.getMusic();
            if (music != null) {
                mTrimView.initData(music);
                getWaveform(music);
                loadAudio(music);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set only once, and only from a host that implements TrimListener.
        if (mListener == null && context instanceof TrimListener) {
            mListener = (TrimListener) context;
        }
    }


    @Override
    public void initView(View v) {
        initView();
        resetData();
    }

    private void initView() {
        $(R.id.btnClose).setOnClickListener(view -> {
            mListener.onClose();
        });
        $(R.id.btnSure).setOnClickListener(view -> {
            // The player is stopped and dropped before the trim is saved, so no preview keeps
            // playing into the next step.
            if (mVirtualAudio != null) {
                mVirtualAudio.stop();
                mVirtualAudio.reset();
            }
            mVirtualAudio = null;
            int[] time = mTrimView.getTrimTime();
            SoundInfo music = mListener.getMusic();
            // When getTrimTime returns null, the music keeps its previous trim; otherwise the line
            // time is reset to 0,0 together with the new trim.
            if (music != null && time != null) {
                music.setTrimStart(time[0]);
                music.setTrimEnd(time[1]);
                music.setLineTime(0, 0);
            }
            mListener.onClickNext();
        });
        mTvPosition = $(R.id.tvPosition);
        mTvDuration = $(R.id.tvDuration);
        mBtnPlayer = $(R.id.btnPlayer);
        mBtnPlayer.setOnClickListener(view -> {
            // Toggles preview playback; the button icon is switched by audioPause and audioStart.
            if (mVirtualAudio.isPlaying()) {
                audioPause();
            } else {
                audioStart();
            }
        });
        mTrimView = $(R.id.trimWave);
        mTrimView.setListener(new WaveformTrimView.OnTrimListener() {
            @Override
            public void onTrimChange(int left, int right) {
                audioPause();
                mTvDuration.setText("/" + getTime(right - left));
                if (mVirtualAudio != null) {
                    mVirtualAudio.seekTo(Utils.ms2s(left));
                    mTvPosition.setText(getTime(Utils.s2ms(mVirtualAudio.getCurrentPosition())));
                }
            }

            @Override
            public void onPosition(int position) {
                audioPause();
                if (mVirtualAudio != null) {
                    mVirtualAudio.seekTo(Utils.ms2s(position));
                    mTvPosition.setText(getTime(Utils.s2ms(mVirtualAudio.getCurrentPosition())));
                }
            }

        });
    }

    private void loadAudio(SoundInfo info) {
        if (info == null) {
            return;
        }
        // Any earlier player is released first, so a new player and listener are created for each
        // load before the music is added and built.
        if (mVirtualAudio != null) {
            mVirtualAudio.stop();
            mVirtualAudio.reset();
            mVirtualAudio = null;
        }
        if (mVirtualAudio == null) {
            mVirtualAudio = new VirtualAudio(getContext());
            mVirtualAudio.setOnPlaybackListener(new PlayerControl.PlayerListener() {
                @Override
                public void onPlayerPrepared() {
                    mTvPosition.setText(getTime(0));
                    int[] time = mTrimView.getTrimTime();
                    if (time == null) {
                        mTvDuration.setText("/" + getTime(Utils.s2ms(mVirtualAudio.getDuration())));
                    } else {
                        mTvDuration.setText("/" + getTime(time[1] - time[0]));
                    }
                }

                @Override
                public void onPlayerCompletion() {
                    audioPause();
                }

                @Override
                public void onGetCurrentPosition(float position) {
                    int ms = Utils.s2ms(position);
                    mTrimView.setPosition(ms);
                    if (ms < mTrimView.getTrimMin()) {
                        mVirtualAudio.seekTo(Utils.ms2s(mTrimView.getTrimMin()));
                    } else if (ms > mTrimView.getTrimMax()) {
                        mVirtualAudio.seekTo(Utils.ms2s(mTrimView.getTrimMin()));
                        audioPause();
                    }
                    mTvPosition.setText(getTime(Utils.s2ms(mVirtualAudio.getCurrentPosition())));
                }
            });
        }
        try {
            // The range changes are made on the result of copy(), not on the SoundInfo's own
            // Music.
            Music music = info.getMusic().copy();
            music.setTimelineRange(0, 0);
            music.setTimeRange(0, 0);
            mVirtualAudio.addMusic(music);
            mVirtualAudio.build();
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    private void audioPause() {
        if (mVirtualAudio != null) {
            mVirtualAudio.pause();
            mBtnPlayer.setImageResource(R.drawable.btn_edit_play);
        }
    }

    private void audioStart() {
        if (mVirtualAudio != null) {
            mVirtualAudio.start();
            mBtnPlayer.setImageResource(R.drawable.btn_edit_pause);
        }
    }

    /**
     * Samples the file's peaks at a 0.05 interval on a thread pool, so a getIntrinsicDuration of
     * 30 asks for 600 points. Each point keeps its left and right channel maximum, the largest
     * value overall is found, and every WaveInfo is normalized by it before onEnd hands the list
     * to the trim view.
     */
    private void getWaveform(SoundInfo soundInfo) {
        if (soundInfo == null) {
            return;
        }

        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            // Filled in onBackground and read in onEnd; an early return leaves the list empty.
            final ArrayList<WaveInfo> waveList = new ArrayList<>();

            @Override
            public void onBackground() {
                Music music = soundInfo.getMusic();
                if (music == null) {
                    return;
                }
                float interval = 0.05f;
                int waveformLength = (int) (music.getIntrinsicDuration() / interval);
                String path = soundInfo.getPath();
                AudioWavePointInfo wavePointInfo = VirtualAudio.getWavePointInfo(path, 0.0f, interval, waveformLength);
                if (wavePointInfo == null) {
                    return;
                }
                List<AudioWavePointInfo.AudioWavePoint> wavePoints = wavePointInfo.getWavePoints();
                float max = 0;
                for (int i = 0; i < wavePoints.size(); i++) {
                    AudioWavePointInfo.AudioWavePoint audioWavePoint = wavePoints.get(i);
                    float left = audioWavePoint.getLeftCHMaximum() * 1.0f;
                    float right = audioWavePoint.getRightCHMaximum() * 1.0f;
                    waveList.add(new WaveInfo(left, right));
                    max = Math.max(Math.max(max, left), right);
                }
                for (WaveInfo waveInfo : waveList) {
                    waveInfo.normalized(max);
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                mTrimView.setWaveList(waveList);
            }
        });
    }

    private String getTime(int ms) {
        return DateTimeUtils.stringForMillisecondTime(ms, true, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the preview player when the fragment is destroyed.
        if (mVirtualAudio != null) {
            mVirtualAudio.stop();
            mVirtualAudio.reset();
        }
    }
}
