/*
 * Lets the user mark beat points on a music track. The track comes from the host's SoundInfo,
 * plays through a VirtualAudio player, and is drawn as a waveform, with automatic beats found by
 * BeatsHelper. resetData pulls the SoundInfo from the BeatsListener host and loadAudio builds the
 * player. The first onPlayerPrepared after a load starts waveform extraction on a background
 * thread and beat detection, whose results return through the CadenceTimeCallback methods. A
 * scrollable timeline, the waveform view and the player position are kept in step. Manual and
 * automatic beat lists live in the waveform view and are copied back into SoundInfo only when Next
 * is pressed.
 */
package com.pelvovik.demo.beats;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvovik.R;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.demo.beats.listener.BeatsListener;
import com.pelvovik.demo.beats.listener.DiluteListener;
import com.pelvovik.demo.beats.listener.VolumeListener;
import com.pelvovik.listener.ScrollViewListener;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.ui.edit.CenterlineView;
import com.pelvovik.ui.edit.EditZoomRelativeLayout;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.TimelineView;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.utils.Utils;
import com.alvaza.Music;
import com.alvaza.PlayerControl;
import com.alvaza.VirtualAudio;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AudioWavePointInfo;
import com.alvaza.utils.BeatsHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 音乐踩点
 */
public class BeatsFragment extends BaseFragment implements BeatsHelper.CadenceTimeCallback {
    /**
     * 音乐播放器
     */
    private VirtualAudio mVirtualAudio;
    private RelativeLayout mRlTimeline;
    private LinearLayout mLlTimeline;
    private ThumbHorizontalScrollView mHsvTime;
    private TimelineView mTimeline;
    private ImageView mBtnPlayer;
    /**
     * Set by scroll() just before a programmatic scroll, so the next scroll callback leaves the
     * waveform position alone once and then clears the flag.
     */
    private boolean mIsScroll = false;
    private TextView mKaDian;
    private WaveformView mBeatsView;
    private TextView mTvPosition;
    private TextView mTvDuration;
    private TextView mTvBeats;
    /**
     * 添加音乐按钮
     */
    private Button mBtnAddMusic;

    private RelativeLayout mRlFragment;

    /**
     * 没有音乐时的遮罩层
     */
    private View mMask;

    /**
     * 踩点操作栏
     */
    private LinearLayout mLlPoint;

    private RelativeLayout mRlLoading;

    private BeatsListener mListener;
    SoundInfo mSoundInfo;
    private BeatsHelper mBeatsHelper;
    private TextView mBtnNext;

    /**
     * Time in seconds of the beat last selected in the waveform view, used when deleting it; -1
     * until a selection happens.
     */
    private float mSelectedTime = -1f;
    /**
     * True while playback is driving the timeline scroll, so non-user scroll callbacks do not seek
     * the player back; a user scroll clears it.
     */
    private boolean mIsSeekTo = false;
    /**
     * Guards the one-time waveform and beat analysis per loaded track; it starts true and
     * updateMusic sets it true again.
     */
    private boolean mNeedAnalyse = true;

    public static BeatsFragment newInstance() {
        return new BeatsFragment();
    }

    /**
     * 更新音乐
     */
    public void updateMusic() {
        // Re-reads the SoundInfo from the host, and the mBtnPlayer check makes this a no-op before
        // initView has created the views.
        resetData();
        if (null != mBtnPlayer && isAdded()) {
            if (mSoundInfo != null) {
                // Drops the beat lists stored for the previous music so they are not shown for the
                // new one.
                mSoundInfo.setTimeList(null, null, 1);
                mNeedAnalyse = true;
                loadAudio();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement BeatsListener, otherwise this cast throws
        // ClassCastException.
        mListener = (BeatsListener) context;
    }

    @Override
    public void initView(View view) {
        mBeatsHelper = new BeatsHelper(this);
        initAdd();
        initTime();
        initFunc();
        initVideo();
        // Must come after the other init calls, because emptyMusic and setThumbWidth touch views
        // from initAdd, initTime and initFunc. loadAudio needs the player created in initVideo.
        resetData();
        loadAudio();
    }

    /**
     * Child panel (dilute or volume) currently shown in the fragment container, or null;
     * onBackPressed forwards to it.
     */
    private BaseFragment mCurrentFragment;

    /**
     * 初始化播放器
     */
    private void initVideo() {
        mBtnPlayer = $(R.id.btnPlayer);
        // Toggles play and pause; clicks do nothing while no music is loaded.
        mBtnPlayer.setOnClickListener(v -> {
            if (mSoundInfo != null) {
                if (mVirtualAudio.isPlaying()) {
                    audioPause();
                } else {
                    audioStart();
                }
            }
        });

        mVirtualAudio = new VirtualAudio(getContext());
        mVirtualAudio.setOnPlaybackListener(new PlayerControl.PlayerListener() {

            // Waveform extraction and beat detection run only on the first prepare callback after
            // music is set; later callbacks only refresh the duration label and the beat count.
            @Override
            public void onPlayerPrepared() {
                if (mNeedAnalyse) {
                    mNeedAnalyse = false;
                    mTvPosition.setText(getTime(0));
                    getWaveform();
                    getCadence();
                }

                // The player reports its duration in seconds; it is converted to milliseconds for
                // formatting.
                mTvDuration.setText("/" + getTime(Utils.s2ms(mVirtualAudio.getDuration())));
                showData();
            }

            @Override
            public void onPlayerCompletion() {
                audioPause();
            }

            @Override
            public void onGetCurrentPosition(float position) {
                if (mHsvTime != null) {
                    // Set before scrolling so the scroll callback this causes, which is not from
                    // the user, does not seek the player back to the same spot.
                    mIsSeekTo = true;
                    mHsvTime.appScrollTo(mHsvTime.getScrollX(Utils.s2ms(position)), true);
                }
                mTvPosition.setText(getTime(Utils.s2ms(position)));
            }
        });
    }

    /**
     * 初始化时间轴
     */
    private void initTime() {
        mRlTimeline = $(R.id.rl_timeline);
        mLlTimeline = $(R.id.ll_timeline);
        mHsvTime = $(R.id.hsv_timeline);
        mTimeline = $(R.id.timeline);
        mTimeline.setZoom(EditValueUtils.ITEM_TIME);

        CenterlineView centerlineView = $(R.id.center_line);
        centerlineView.setMode(2);

        mHsvTime.setScrollViewListener(new ScrollViewListener() {

            int lastScrollX = 0;

            @Override
            public void onScrollChanged(int scrollX, boolean fromUser, boolean sliding) {
                // Repeated callbacks at the same offset are ignored unless a slide is in progress.
                if (lastScrollX == scrollX && !sliding)
                    return;
                lastScrollX = scrollX;
                if (fromUser) {
                    // A user drag pauses playback. While sliding is true the method only pauses;
                    // the seek happens on the callback where sliding is false.
                    audioPause();
                    mIsSeekTo = false;
                    if (sliding) {
                        return;
                    }
                    onSeekTo(mHsvTime.getProgress());
                } else {
                    // Programmatic scrolls, such as the one after zooming, seek only when paused
                    // and not driven by playback.
                    if (!mVirtualAudio.isPlaying() && !mIsSeekTo) {
                        onSeekTo(mHsvTime.getProgress());
                    }
                }

                if (!mIsScroll) {
                    int time = mHsvTime.getProgress();
                    mBeatsView.setPosition(time);
                } else {
                    mIsScroll = false;
                }
            }
        });
        EditZoomRelativeLayout rlThumbnail = $(R.id.rl_thumbnail);
        rlThumbnail.setListener(new EditZoomRelativeLayout.OnZoomListener() {
            int currentTime = 0;
            float time = 1;

            @Override
            public void onDown() {
                // Captures the zoom and time at gesture start so each onZoom scales from that
                // baseline rather than compounding. With zoom 1, factors 2 then 2.5 give 2 then
                // 2.5, not 5.
                time = mBeatsView.getZoom();
                currentTime = mHsvTime.getProgress();
            }

            @Override
            public void onSingleDown() {

            }

            @Override
            public void onZoom(double scaleFactor) {
                float value = (float) (time * scaleFactor);
                // Clamps the zoom to the range 0.1 to 15; for example, a baseline of 10 times a
                // factor of 2 gives 20, which becomes 15.
                value = Math.min(15, value);
                value = Math.max(0.1f, value);

                mBeatsView.setZoom(value);
                mTimeline.setZoom(value);
                // The timeline width depends on the zoom, so widths are recomputed.
                // scroll(currentTime) then brings the gesture's starting time back under the
                // centre line.
                setThumbWidth(Utils.s2ms(mSoundInfo.getDuration()));

                scroll(currentTime);
            }

            @Override
            public void onUp() {

            }
        });
    }

    private void initAdd() {
        mRlLoading = $(R.id.loading);
        mKaDian = $(R.id.addKaDian);
        mKaDian.setOnClickListener(view -> {
            // The button's text decides the mode. In add mode, the current progress is converted
            // from milliseconds to seconds and added. In delete mode, the selected time is removed
            // and the button reverts to add mode.
            if (mKaDian.getText().equals(getResources().getText(R.string.vemultitrack_add_point))) {
                mBeatsView.changeTime(false, Utils.ms2s(mHsvTime.getProgress()));
            } else {
                mBeatsView.changeTime(true, mSelectedTime);
                mKaDian.setText(getResources().getText(R.string.vemultitrack_add_point));
                mKaDian.setBackgroundResource(R.drawable.ic_beats_add);
            }
            showData();
        });

        mKaDian.setText(getResources().getText(R.string.vemultitrack_add_point));
        mKaDian.setBackgroundResource(R.drawable.ic_beats_add);

        $(R.id.btnAuto).setOnClickListener(v -> {
            // Toggles automatic beats: turning off clears the automatic list in the view, and
            // turning on calls getCadence, which reuses a cached list or starts detection.
            if (mSoundInfo.isAutoPlanting()) {
                mSoundInfo.setIsAutoPlanting(false);
                mBeatsView.setAutoTimeList(null);
            } else {
                getCadence();
            }
            showData();
        });
        $(R.id.btnClear).setOnClickListener(v -> {
            mBeatsView.clearAll();
            mSoundInfo.setIsAutoPlanting(false);
            showData();
        });
        mBeatsView = $(R.id.kadian);

        mBeatsView.setZoom(EditValueUtils.ITEM_TIME);
        // isChecked true means an existing point is selected, so the button switches to delete
        // mode for that time.
        mBeatsView.setOnTimeSelectListener((isChecked, time) -> {
            mSelectedTime = time;
            if (isChecked) {//删除点位标记
                mKaDian.setBackgroundResource((R.drawable.ic_beats_delete));
                mKaDian.setText(getResources().getText(R.string.vemultitrack_delete_point));
            } else {//添加点位标记
                mKaDian.setText(getResources().getText(R.string.vemultitrack_add_point));
                mKaDian.setBackgroundResource(R.drawable.ic_beats_add);
            }
        });
    }

    private void initFunc() {
        $(R.id.btnClose).setOnClickListener(view -> {
            mListener.onClose();
        });
        mBtnNext = $(R.id.btnNext);
        mBtnNext.setOnClickListener(v -> {
            // Beats are written into SoundInfo before the host is told, so the host sees the
            // edited lists.
            changeBeatsData();
            mListener.onClickNext();
        });

        mTvPosition = $(R.id.tvPosition);
        mTvDuration = $(R.id.tvDuration);
        mTvBeats = $(R.id.tvBeats);

        mBtnAddMusic = $(R.id.btnAddMusic);
        mMask = $(R.id.mask);
        mLlPoint = $(R.id.llPoint);
        mBtnAddMusic.setOnClickListener(v -> {
            if (null != mListener)
                mListener.onAddMusic();
        });

        mRlFragment = $(R.id.rlFragment);

        $(R.id.btnDilute).setOnClickListener(v -> {
            DiluteFragment fragment = DiluteFragment.newInstance();
            fragment.setListener(new DiluteListener() {

                @Override
                public float[] getVolumeInit() {
                    // Array order is duration, fade-in, fade-out.
                    return new float[]{mSoundInfo.getDuration(), mSoundInfo.getAudioFadeIn(), mSoundInfo.getAudioFadeOut()};
                }

                @Override
                public void onChangeVolume(float in, float out) {
                    // A negative value means that side of the fade is left unchanged.
                    if (in >= 0) {
                        mSoundInfo.setAudioFadeIn(in);
                    }
                    if (out >= 0) {
                        mSoundInfo.setAudioFadeOut(out);
                    }
                }

                @Override
                public void onRefresh() {
                    refreshMusic();
                }

                @Override
                public void onVideoPause() {
                    audioPause();
                }

                @Override
                public void onSure() {
                    hideFragment();
                }
            });

            changeFragment(fragment);
        });

        $(R.id.btnEdit).setOnClickListener(v -> {
            mListener.onTrimMusic();
        });

        $(R.id.btnDelete).setOnClickListener(v -> {
            if (null != mListener) {
                mListener.onDeleteMusic();
                // mSoundInfo is cleared before emptyMusic so the waveform view is reinitialised
                // with no music; the player is then reset.
                mSoundInfo = null;
                emptyMusic(true);
                mTvDuration.setText("/" + getTime(0));
                mTvPosition.setText(getTime(0));
                mVirtualAudio.reset();
            }
        });

        $(R.id.btnVolume).setOnClickListener(v -> {
            VolumeFragment fragment = VolumeFragment.newInstance();
            fragment.setListener(new VolumeListener() {
                @Override
                public int getVolumeInit() {
                    return mSoundInfo.getMixFactor();
                }

                @Override
                public void onChangeVolume(int volume) {
                    mSoundInfo.setMixFactor(volume);
                }

                @Override
                public void onVideoPause() {
                    audioPause();
                }

                @Override
                public void onSure() {
                    hideFragment();
                }
            });

            changeFragment(fragment);
        });
    }

    /**
     * 初始化音乐
     */
    private void resetData() {
        // mListener is set in onAttach and mBtnAddMusic in initFunc. Before both exist nothing is
        // read, which is why initView calls this again.
        if (null != mListener && null != mBtnAddMusic) {
            mSoundInfo = mListener.getSoundInfo();
            emptyMusic(null == mSoundInfo);
        }
    }

    private void changeFragment(BaseFragment fragment) {
        // Does nothing if the panel is already shown or there is no music; playback is paused
        // before the panel opens.
        if (mCurrentFragment != fragment && fragment != null && mSoundInfo != null) {
            audioPause();
            // commitAllowingStateLoss lets the transaction run even after the fragment's state is
            // saved, at the cost of losing it on restore.
            getChildFragmentManager().beginTransaction().replace(R.id.fragment, fragment).commitAllowingStateLoss();
            mCurrentFragment = fragment;
            mRlFragment.setVisibility(View.VISIBLE);
        }
    }

    final void hideFragment() {
        if (mCurrentFragment != null) {
            // The panel is only hidden; the next changeFragment replaces the container's content.
            getChildFragmentManager().beginTransaction().hide(mCurrentFragment).commitAllowingStateLoss();
        }
        mCurrentFragment = null;
        mRlFragment.setVisibility(View.GONE);
    }

    /**
     * 是否没有音乐
     *
     * @param isEmpty 是否为空
     */
    private void emptyMusic(boolean isEmpty) {
        mBeatsView.initData(mSoundInfo, CoreUtils.getMetrics().widthPixels / 2F);
        if (isEmpty) {
            mMask.setVisibility(View.VISIBLE);
            mBtnAddMusic.setVisibility(View.VISIBLE);
            mLlPoint.setVisibility(View.GONE);
            mBtnNext.setVisibility(View.GONE);

            // With zero duration the timeline is just one screen wide.
            setThumbWidth(0);
        } else {
            mMask.setVisibility(View.GONE);
            mBtnAddMusic.setVisibility(View.GONE);
            mLlPoint.setVisibility(View.VISIBLE);
            mBtnNext.setVisibility(View.VISIBLE);
            setThumbWidth(Utils.s2ms(mSoundInfo.getDuration()));
        }

    }

    final void refreshMusic() {
        if (mSoundInfo != null) {
            if (mVirtualAudio != null) {
                // Rebuilding the player loses its position, so it is saved and restored.
                // mNeedAnalyse stays false, so the waveform and beats are not recomputed.
                float position = mVirtualAudio.getCurrentPosition();
                loadAudio();
                mVirtualAudio.seekTo(position);
            }
        }
    }

    private void loadAudio() {
        if (mSoundInfo == null)
            return;
        try {

            // Reset first so the player holds only this one music; a build failure is only
            // printed, leaving the player empty.
            mVirtualAudio.reset();
            mVirtualAudio.addMusic(mSoundInfo.getMusic());
            mVirtualAudio.build();
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取音乐的波形图
     */
    private void getWaveform() {
        if (mSoundInfo == null)
            return;
        SysAlertDialog.showLoadingDialog(getContext(), getString(R.string.loading));
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                Music music = mSoundInfo.getMusic();
                if (music == null)
                    return;
                // With 0.05 s slices there are 20 points per second, so a 30 s track yields 600
                // points.
                float interval = 0.05f; //波形分割时间
                int num = (int) (music.getIntrinsicDuration() / interval);
                String path = mSoundInfo.getPath();
                AudioWavePointInfo wavePointInfo = VirtualAudio.getWavePointInfo(path, 0, interval, num);
                if (wavePointInfo == null)
                    return;
                // The maximum is taken across both channels, and every point is then scaled
                // against that one value by WaveInfo.normalized.
                float max = 0;
                ArrayList<WaveInfo> list = new ArrayList<>();
                List<AudioWavePointInfo.AudioWavePoint> wavePoints = wavePointInfo.getWavePoints();
                for (int i = 0; i < wavePoints.size(); i++) {
                    AudioWavePointInfo.AudioWavePoint audioWavePoint = wavePoints.get(i);
                    float left = audioWavePoint.getLeftCHMaximum();
                    float right = audioWavePoint.getRightCHMaximum();
                    list.add(new WaveInfo(left * 1f, right * 1f));
                    max = Math.max(max, left);
                    max = Math.max(max, right);
                }
                for (WaveInfo info : list) {
                    info.normalized(max);
                }
                // The list is handed over on the background thread; the view is redrawn in onEnd,
                // which also closes the loading dialog.
                mBeatsView.setWaveList(list);
            }

            @Override
            public void onEnd() {
                super.onEnd();
                SysAlertDialog.cancelLoadingDialog();
                mBeatsView.invalidate();
            }
        });
    }

    /**
     * 开始获取卡点
     */
    private void getCadence() {
        if (mSoundInfo == null)
            return;
        // The overlay's visibility doubles as a flag: onGetCadenceTime drops results that arrive
        // once it is hidden.
        mRlLoading.setVisibility(View.VISIBLE);

        if (mSoundInfo.getInternalPath() == null) {
            // Path, trim start, trim end and speed are concatenated into the key for the converted
            // file, so each edit of the track gets its own file.
            String md5 = mSoundInfo.getPath() + mSoundInfo.getTrimStart() + mSoundInfo.getTrimEnd() + mSoundInfo.getSpeed();
            mSoundInfo.setInternalPath(PathUtils.getMusicPath(md5));
        }
        ArrayList<Float> timeList = mSoundInfo.getAutoTimeList();
        // A previously detected list is reused without running detection again.
        if (timeList != null && timeList.size() > 0) {
            mBeatsView.setAutoTimeList(timeList);
            mRlLoading.setVisibility(View.GONE);
            mSoundInfo.setIsAutoPlanting(true);
            showData();
        } else {
            String internalPath = mSoundInfo.getInternalPath();
            // If the converted file exists, detection runs on it directly. Otherwise the audio is
            // converted first, and onMusicPath calls getCadence again once the file is ready.
            if (PathUtils.fileExists(internalPath)) {
                mBeatsHelper.getCadenceTime(getContext(), internalPath, 1f);
            } else {
                // A copy is converted so the ranges reset here do not alter the Music held by
                // SoundInfo.
                Music music = mSoundInfo.getMusic().copy();
                music.setTimeRange(0, 0);
                music.setTimelineRange(0, 0);
                mBeatsHelper.convertAudio(getContext(), music, mSoundInfo.getInternalPath());
            }
        }
    }

    public void onSeekTo(int time) {
        // The timeline works in milliseconds and the player in seconds; negative times are clamped
        // to zero.
        time = Math.max(0, time);
        mTvPosition.setText(getTime(time));
        mVirtualAudio.seekTo(Utils.ms2s(time));
    }

    private void scroll(int time) {
        time = Math.max(0, time);
        mIsScroll = true;
        mHsvTime.appScrollTo(mHsvTime.getScrollX(time), true);
        mTvPosition.setText(getTime(time));
    }


    /**
     * 设置缩略图显示的宽度
     *
     * @param duration 时长（毫秒）
     */
    private void setThumbWidth(int duration) {
        // Width grows with duration and shrinks with zoom: 30 s at zoom 2 gives 15 thumbnail
        // widths. One screen width is then added to the total.
        int lineWidth = (int) Math.ceil(Utils.ms2s(duration) / mBeatsView.getZoom() * EditValueUtils.THUMB_WIDTH);
        int screenWidth = CoreUtils.getMetrics().widthPixels;
        int nNewWidth = lineWidth + screenWidth;
        mHsvTime.setDuration(duration);
        mHsvTime.setLineWidth(lineWidth);

        // All four views get the same total width; each cast must match the parent layout type
        // used in the layout file.
        FrameLayout.LayoutParams rlParams = (FrameLayout.LayoutParams) mRlTimeline.getLayoutParams();
        rlParams.width = nNewWidth;
        mRlTimeline.setLayoutParams(rlParams);

        RelativeLayout.LayoutParams llParams = (RelativeLayout.LayoutParams) mLlTimeline.getLayoutParams();
        llParams.width = nNewWidth;
        mLlTimeline.setLayoutParams(llParams);

        LinearLayout.LayoutParams timelineParams = (LinearLayout.LayoutParams) mTimeline.getLayoutParams();
        timelineParams.width = nNewWidth;
        mTimeline.setLayoutParams(timelineParams);

        LinearLayout.LayoutParams beatsViewParams = (LinearLayout.LayoutParams) mBeatsView.getLayoutParams();
        beatsViewParams.width = nNewWidth;
        mBeatsView.setLayoutParams(beatsViewParams);
    }

    final void audioPause() {
        mVirtualAudio.pause();
        mBtnPlayer.setImageResource(R.drawable.btn_edit_play);
    }

    private void audioStart() {
        mVirtualAudio.start();
        mBtnPlayer.setImageResource(R.drawable.btn_edit_pause);
    }

    private void showData() {
        if (mSoundInfo == null)
            return;

        // Trim bounds are in milliseconds and converted to seconds; an end of zero or less means
        // no trim, so the full duration is used.
        float start = Utils.ms2s(mSoundInfo.getTrimStart());
        float end = Utils.ms2s(mSoundInfo.getTrimEnd());
        if (end <= 0) {
            end = mSoundInfo.getDuration();
        }
        Set<Float> set = new HashSet<>();
        ArrayList<Float> timeList = mBeatsView.getTimeList();
        if (timeList != null && timeList.size() > 0) {
            for (Float time : timeList) {
                if (time < start)
                    continue;
                // break relies on the lists being in ascending order.
                if (time > end)
                    break;
                set.add(time);
            }
        }
        timeList = mBeatsView.getAutoTimeList();
        if (timeList != null && timeList.size() > 0) {
            for (Float time : timeList) {
                if (time < start)
                    continue;
                if (time > end)
                    break;
                set.add(time);
            }
        }
        // The HashSet merges beats present in both lists, and a beat at 0 is not counted. Manual
        // {0, 1.5} and automatic {1.5, 3} with end 2 give {1.5}, count 1.
        set.remove(0F);
        String content = getString(R.string.edit_menu_kadian) + "：" + set.size();
        mTvBeats.setText(content);
    }

    private void changeBeatsData() {
        if (mSoundInfo == null)
            return;
        audioPause();
        // Both lists go back to SoundInfo together with a factor of 1.
        mSoundInfo.setTimeList(mBeatsView.getTimeList(), mBeatsView.getAutoTimeList(), 1f);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_beats_beats;
    }

    @Override
    public void onGetCadenceTime(String path, List<Float> timeList) {
        // Drops results after the overlay was hidden or for a path other than the current track's,
        // such as a late result for earlier music.
        if (mRlLoading.getVisibility() == View.GONE) {
            return;
        }
        if (mSoundInfo == null)
            return;
        if (!path.equals(mSoundInfo.getInternalPath()))
            return;
        mSoundInfo.setAutoTimeList(timeList);
        mSoundInfo.setIsAutoPlanting(true);
        mBeatsView.setAutoTimeList(mSoundInfo.getAutoTimeList());
        mRlLoading.setVisibility(View.GONE);
        showData();
    }


    @Override
    public void onMusicPath(String path) {
        // An empty path or missing music ends the flow without detection.
        if (!TextUtils.isEmpty(path) && mSoundInfo != null) {
            mSoundInfo.setInternalPath(path);
            getCadence();
        }
    }

    @Override
    public void onError(String msg) {
        // Hides the overlay, so any later detection result is ignored.
        mRlLoading.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    private String getTime(int time) {
        return DateTimeUtils.stringForMillisecondTime(time, true, true);
    }

    @Override
    public int onBackPressed() {
        if (mCurrentFragment != null) {
            // The child returns -1 when it wants to be closed; returning 0 marks the back press as
            // consumed here.
            if (mCurrentFragment.onBackPressed() == -1) {
                hideFragment();
            }
            return 0;
        }
        return super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player, which was created in initView.
        mVirtualAudio.cleanUp();
    }

}
