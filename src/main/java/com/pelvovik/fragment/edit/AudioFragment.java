/*
 * Records a voice-over track on top of the video being edited and keeps it in step with playback.
 * Touches on the record button go to a GestureDetector: a single tap starts or cancels a
 * three-second countdown, or stops a running take, and a long press starts or stops at once.
 * startRecord checks the permission and the playhead against the theme head and tail, mutes music,
 * writes to a temporary mp3 and starts the video. stopRecord measures the file, then drops it or
 * adds an AudioInfo to the host's param handler. A switch also shows or hides a text-tip overlay
 * over the host's video area.
 */
package com.pelvovik.fragment.edit;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.helper.AudioTipHelper;
import com.pelvovik.listener.PreviewPositionListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.AudioInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.ui.AudioTipView;
import com.pelvovik.utils.AppConfiguration;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.helper.AudioTipInputHelper;
import com.alvaza.VirtualVideo;
import com.alvaza.utils.AudioRecorder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 录音.
 */
public class AudioFragment extends BaseFragment implements PreviewPositionListener {
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private final int PERMISSION_RECORD_AUDIO_CODE = 1;

    private ImageView mIvRecord, mIvRevoke;
    private TextView mTvTime, mTvPrompt, mTvDown;
    private GestureDetector mGestureDetector;
    /**
     * mIsLong is set by onLongPress and cleared by onSingleTapConfirmed; onRecord reads it on
     * finger-up to end a hold-to-record take.
     */
    private boolean mIsRecord = false, mIsLong = false;
    private AudioRecorder mAudioRecorder = null;
    private File mAudioFile = null;
    private AudioInfo mAudioInfo = null;
    private static final float MIN_RECORD_TIME = 0.1f;  //最小录音时长
    private AudioManager mAudioManager;
    private boolean mbMusicStreamMute;
    private VideoHandlerListener mListener;
    private OnAudioListener mOnAudioListener;
    /**
     * True whenever no take is running; stopRecord sets it first so a second stop call returns
     * early, and onGetPosition ignores ticks while it is set.
     */
    private boolean mIsStop = true;
    private boolean ispad = false;
    /**
     * Number of takes added since the last confirm; it enables the revoke button and is reset to
     * zero in onBackPressed.
     */
    private int num = 0;
    private Switch swAudioTip;
    /**
     * True while the countdown started by a single tap is running; mRunnableWaiting stops
     * rescheduling itself once it turns false.
     */
    private boolean m_bIsWaiting;
    /**
     * Countdown value shown in mTvDown; it is reset to 3 whenever a countdown starts or is
     * cancelled.
     */
    private int step = 3;

    private AudioTipHelper mAudioTipHelper;

    private String mTextTip;

    private AudioTipInputHelper mAudioTipInputHelper;

    public static AudioFragment newInstance() {
        AudioFragment fragment = new AudioFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement VideoHandlerListener, or this cast throws
        // ClassCastException.
        mListener = (VideoHandlerListener) context;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (swAudioTip != null) {
            if (hidden) {
                // The listener is removed before unchecking so the change does not run
                // mOnCheckedChangeListener; closeView is then called once directly.
                swAudioTip.setOnCheckedChangeListener(null);
                swAudioTip.setChecked(false);
                closeView();
            } else {
                swAudioTip.setOnCheckedChangeListener(mOnCheckedChangeListener);
            }
        }
        super.onHiddenChanged(hidden);
    }

    private void open() {
        mAudioTipHelper.open(ispad, mCallback);
        // The text is set in a posted task, so it runs after open has returned and the overlay has
        // been opened.
        swAudioTip.post(() -> {
            mAudioTipHelper.setText(mTextTip);
        });
    }

    private void closeView() {
        // The current overlay text is kept in mTextTip so the next open can restore it.
        mTextTip = mAudioTipHelper.getText();
        mAudioTipHelper.close();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ispad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (ispad)
            mRoot = inflater.inflate(R.layout.fragment_edit_pad_audio, container, false);
        else
            mRoot = inflater.inflate(R.layout.fragment_edit_audio, container, false);
        // The tip overlay is built on the activity's rl_video view, not on this fragment's root.
        mAudioTipHelper = new AudioTipHelper(getActivity().findViewById(R.id.rl_video));
        swAudioTip = $(R.id.swAudioTip);
        swAudioTip.setOnCheckedChangeListener(mOnCheckedChangeListener);
        $(R.id.btnSure).setOnClickListener(view -> onBackPressed());

        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                // A long press from idle starts recording at once and skips the countdown; one
                // pressed during a countdown ends the wait early.
                if (mIsRecord) {
                    stopRecord();
                } else if (m_bIsWaiting) {
                    finishWaitingRecord();
                } else {
                    startRecord();
                }
                mIsLong = true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A single tap while idle toggles the countdown: the first tap shows it and posts
                // mRunnableWaiting, a second tap cancels it before recording begins.
                if (mIsRecord) {
                    stopRecord();
                } else {
                    if (m_bIsWaiting) {
                        m_bIsWaiting = false;
                        mHandler.removeCallbacks(mRunnableWaiting);
                        step = 3;
                        mTvDown.setVisibility(View.GONE);
                    } else {
                        mTvDown.setVisibility(View.VISIBLE);
                        m_bIsWaiting = true;
                        step = 3;
                        mHandler.post(mRunnableWaiting);
                    }
                }
                mIsLong = false;
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true for the down event lets the detector go on to recognise taps and
                // long presses.
                return true;
            }
        });
        if (ispad) {
            mTvPrompt = $(R.id.tv_prompt);
            TextView tvTitle = $(R.id.tvTitle);
            tvTitle.setText(R.string.edit_menu_record);
        } else
            mTvPrompt = $(R.id.tvTitle);
        mTvPrompt.setText(R.string.edit_audio_start);
        mIvRecord = $(R.id.btn_audio);
        mIvRecord.setOnTouchListener((view, event) -> onRecord(event));

        mTvDown = $(R.id.tvCountDown);

        mTvTime = $(R.id.tvTime);
        mIvRevoke = $(R.id.ivRevoke);
        mIvRevoke.setEnabled(false);
        mIvRevoke.setOnClickListener(view -> {
            if (num > 0) {
                num--;
                SoundInfo audioInfo = mListener.getParamHandler().deleteAudio();
                mListener.onSeekTo(audioInfo.getStart(), true);
                mListener.freshDataGroup();

                if (num < 1)
                    mIvRevoke.setEnabled(false);
            }
        });
        // Position ticks from the host arrive in onGetPosition until onDestroy unregisters this
        // fragment.
        mListener.registerPositionListener(this);
        return mRoot;
    }

    private void finishWaitingRecord() {
        m_bIsWaiting = false;
        mHandler.removeCallbacks(mRunnableWaiting);
        mTvDown.setVisibility(View.GONE);
        startRecord();
    }

    private Runnable mRunnableWaiting = new Runnable() {
        @Override
        public void run() {
            if (!m_bIsWaiting) {
                return;
            }
            mTvDown.setText(Integer.toString(step));
            // The test uses step before it is decremented, so the display reads 3, 2, 1, 0 one
            // second apart and recording starts right after 0 is shown.
            if (step-- < 1) {
                finishWaitingRecord();
            } else
                mHandler.postDelayed(mRunnableWaiting, 1000);
        }
    };

    private boolean onRecord(MotionEvent event) {
        // With no OnAudioListener the touch is not consumed and no gesture is detected, so
        // recording cannot start.
        if (mOnAudioListener == null)
            return false;
        if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Finger-up ends a take only if it began with a long press; after a single tap
            // recording goes on until the next tap.
            if (mIsLong) {
                if (mIsRecord) {
                    stopRecord();
                }
            }
        }
        return mGestureDetector.onTouchEvent(event);
    }

    private void startRecord() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        //Android23 动态权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkResult = activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO);

            List<String> lackPermission = new ArrayList<>();
            if (checkResult != PackageManager.PERMISSION_GRANTED) {
                lackPermission.add(Manifest.permission.RECORD_AUDIO);
            }
            if (!lackPermission.isEmpty()) {
                // The method returns here; onRequestPermissionsResult calls startRecord again once
                // the permission is granted.
                requestPermissions(lackPermission.toArray(new String[0]), PERMISSION_RECORD_AUDIO_CODE);
                return;
            }
        }

        int curPos = mListener.getCurrentPosition();
        int headerDur = mListener.getParamHandler().getThemeHeader();
        if (curPos < headerDur) {
            onToast(getString(R.string.add_head_failed));
            return;
        }
        int endDur = mListener.getParamHandler().getThemeLast();
        if (curPos > mListener.getDuration() - endDur) {
            onToast(getString(R.string.add_end_failed));
            return;
        }
        int maxDur = mListener.getDuration() - headerDur - endDur;
        // The last part of the content is off limits, the smaller of a twentieth of it or 500. For
        // duration 60000, head 2000 and tail 3000: maxDur is 55000, the margin is min(2750, 500) =
        // 500, and positions above 56500 are refused.
        if (curPos > maxDur + headerDur - Math.min(maxDur / 20, 500)) {
            onToast(getString(R.string.add_failed));
            return;
        }
        mOnAudioListener.onStartRecord();

        // Music is muted before the recorder starts and is unmuted on every failure or stop path.
        setMusicStreamMute(true);
        try {
            initMediaRecorder();
            if (mAudioRecorder != null) {
                mAudioRecorder.start();
            }
        } catch (Exception e) {
            // On failure the recorder is stopped and dropped and the listener gets
            // onStopRecord(false), so the screen and the mute state go back to idle.
            onToast(R.string.error_record_audio_retry);
            mIsRecord = false;
            if (mAudioRecorder != null) {
                try {
                    mAudioRecorder.stop();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                mAudioRecorder = null;
            }
            mOnAudioListener.onStopRecord(false);
            setMusicStreamMute(false);
            return;
        }
        mIsRecord = true;
        mIvRevoke.setEnabled(false);

        mAudioInfo = new AudioInfo(Utils.getRandomId(), PathUtils.getFilePath(mAudioFile));
        // The start is the playhead when recording begins; onGetPosition subtracts it to show
        // elapsed time, and stopRecord stores the end point.
        mAudioInfo.setStartRecordTime(mListener.getCurrentPosition());
        // The video plays while recording so the voice lines up with the picture.
        mListener.onVideoStart();
        mIsStop = false;
        menuUI();
    }

    public void onGetCurrentPosition(float time) {
        if (mAudioInfo == null)
            return;
        // The time is first converted with Utils.s2ms before the start position is subtracted.
        int sec = Utils.s2ms(time) - mAudioInfo.getStartRecordTime();
        mTvTime.setText(Utils.stringForTime(sec, false, false));
    }

    private void stopRecord() {
        // The revoke button and the time label are reset even when no take is running.
        mIvRevoke.setEnabled(true);
        mTvTime.setText(Utils.stringForTime(0L, false, false));
        if (mAudioRecorder == null || mIsStop)
            return;
        mIsStop = true;
        AppConfiguration.setIsFirstAudio();
        if (mAudioRecorder != null) {
            try {
                mAudioRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mIsRecord = false;
            if (mAudioFile != null) {
                float dur = 0;
                if (mAudioFile.exists())
                    dur = VirtualVideo.getMediaInfo(PathUtils.getFilePath(mAudioFile), null);
                // Takes at or below MIN_RECORD_TIME, or whose file is missing and so measures 0,
                // are deleted and not added.
                if (dur <= MIN_RECORD_TIME) {
                    onToast(R.string.record_audio_too_short_retry);
                    mAudioFile.delete();
                    mAudioInfo = null;
                    mOnAudioListener.onStopRecord(false);
                } else {
                    mOnAudioListener.onStopRecord(true);
                    mAudioInfo.setEndRecordTime(mListener.getCurrentPosition());
                    mListener.getParamHandler().addAudio(mAudioInfo);
                    // Each kept take increments num so the revoke button can remove it later.
                    num++;
                    mListener.onRefresh(false);
                }
            }
            mAudioRecorder = null;
        }
        // Playback is paused and music unmuted even when the recorder is already null.
        mListener.onVideoPause();
        setMusicStreamMute(false);
        menuUI();
    }

    private void menuUI() {
        if (mIvRecord == null)
            return;
        mIvRecord.setImageResource(mIsRecord ? R.drawable.voice_text_btn_recording_pause : R.drawable.voice_text_btn_recording);
        mTvPrompt.setText(mIsRecord ? R.string.edit_audio_end : R.string.edit_audio_start);
    }

    public void pause() {
        // Cancels any countdown before stopping, so a pending mRunnableWaiting cannot start a new
        // take afterwards.
        m_bIsWaiting = false;
        mHandler.removeCallbacks(mRunnableWaiting);
        mTvDown.setVisibility(View.GONE);
        stopRecord();
    }

    private void initMediaRecorder() {
        // Each take gets a new temporary mp3 file, whose path is stored in the AudioInfo.
        mAudioFile = new File(PathUtils.getTempFileNameForSdcard("recording", "mp3"));
        mAudioRecorder = new AudioRecorder(mAudioFile);
    }

    /**
     * 设置静音
     *
     * @param bMute 是否静音
     */
    private synchronized void setMusicStreamMute(final boolean bMute) {
        // AudioManager is called only when the wanted state differs from the one last set, so
        // repeated calls do not stack.
        if (mbMusicStreamMute != bMute) {
            mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, bMute);
            mbMusicStreamMute = bMute;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mListener.unregisterPositionListener(this);
    }

    @Override
    public int onBackPressed() {
        // A running take is stopped and saved before confirming.
        if (mIsRecord) {
            stopRecord();
        }
        num = 0;
        mListener.onSure(false);
        // On phone layouts the last recorded audio is selected in the host after confirming.
        if (mAudioInfo != null && !ispad)
            mListener.onSelectData(mAudioInfo.getId());
        return -1;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_RECORD_AUDIO_CODE: {
                // An empty result array is treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startRecord();
                } else {
                    onToast(R.string.permission_audio_error_p_allow);
                }
                break;
            }
        }
    }

    public void setOnAudioListener(OnAudioListener onAudioListener) {
        mOnAudioListener = onAudioListener;
        // Resets the recording flag and the button background for the new listener; the drawable
        // depends on the pad layout.
        mIsRecord = false;
        if (mIvRecord != null) {
            if (ispad)
                mIvRecord.setBackgroundResource(R.drawable.pad_voice_text_btn_recording);
            else
                mIvRecord.setBackgroundResource(R.drawable.voice_text_btn_recording);
        }
    }

    @Override
    public void onGetPosition(int time) {
        // Unlike onGetCurrentPosition, ticks are ignored once a take has stopped, so the label
        // keeps the zero set by stopRecord.
        if (mAudioInfo == null || mIsStop)
            return;

        int sec = time - mAudioInfo.getStartRecordTime();
        mTvTime.setText(Utils.stringForTime(sec, false, false));
    }

    public interface OnAudioListener {
        void onStartRecord();

        void onStopRecord(boolean result);
    }

    private AudioTipView.Callback mCallback = new AudioTipView.Callback() {

        @Override
        public void onEdit() {
            // On phone layouts, editing closes the overlay while the input helper is shown; the
            // entered text is stored and the overlay is reopened with it.
            if (!ispad) {
                mHandler.post(() -> {
                    closeView();
                    mAudioTipInputHelper = new AudioTipInputHelper();
                    mAudioTipInputHelper.onShow(getActivity());
                    mAudioTipInputHelper.setCallback(text -> {
                        mTextTip = text;
                        open();
                    });
                });
            }
        }
    };

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };

    /**
     * Checking the switch opens the tip overlay; unchecking saves its text and closes it.
     */
    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = (buttonView, isChecked) -> {
        if (isChecked) {
            open();
        } else {
            closeView();
        }
    };
}
