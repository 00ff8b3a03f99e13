/*
 * Records picture-in-picture camera clips on top of an editor preview. After camera and microphone
 * permissions are granted, it places a square, draggable camera view over the host's preview
 * container and prepares the recorder to draw into it. A tap starts a three-second countdown
 * before recording, while a long press records only as long as the finger is held. Each finished
 * clip is kept with the preview position where it began and its rectangle scaled to fractions of
 * the container. Reset deletes the newest clip and seeks back to its start. Leaving the screen
 * adds every clip that has collage info as a collage, removes the overlay views and releases the
 * recorder.
 */
package com.pelvovik.fragment.edit;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.pelvovik.R;
import com.pelvovik.listener.PreviewListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.manager.DataManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.RecordData;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.utils.CheckSDSizeUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.BaseVirtual;
import com.alvaza.recorder.api.IRecorderCallBack;
import com.alvaza.recorder.api.RecorderConfig;
import com.alvaza.recorder.api.RecorderCore;
import com.dalrivio.camera.ui.AppConfiguration;

import java.util.ArrayList;
import java.util.List;

public class RecordFragment extends BaseFragment implements PreviewListener {
    private VideoHandlerListener mListener;
    private RelativeLayout mRecorderContainer;

    private TextView mTvTip;
    private TextView mTvCountDown;
    private RadioButton mBtnRecord, mBtnReset;

    /**
     * Countdown seconds. It is reset to 3 whenever a countdown starts or is cancelled, and the
     * countdown runnable decrements it once per run.
     */
    private int mCountDownTime = 3;
    /**
     * True while a countdown is pending, so that a second tap cancels it instead of starting
     * another.
     */
    private boolean mIsCountDown = false;

    private GestureDetector mGestureDetector;

    /**
     * Output file of the clip in progress. startRecorder sets it, onRecordEnd reads it into the
     * new RecordData, and both the end and failure callbacks null it.
     */
    private String mRecorderPath;

    /**
     * Preview position captured when recording actually begins. It becomes the clip's start, and
     * the preview seeks back to it after a failed recording.
     */
    private int mStartPosition;

    /**
     * Clips finished in this session, in recording order. Reset always removes from the end.
     */
    private final ArrayList<RecordData> mRecordDataList = new ArrayList<>();

    /**
     * Current camera view rectangle in container pixels. Dragging updates it, and onRecordEnd
     * converts it to fractions.
     */
    private final RectF mShowRect = new RectF();

    /**
     * Whether the last gesture on the record button was a long press, so that lifting the finger
     * stops recording only in hold-to-record mode.
     */
    private boolean mIsLong = false;
    /**
     * Handler on the creating thread's looper, used only to post the countdown runnable. Its
     * message callback returns false and handles nothing itself.
     */
    private Handler mHandler = new Handler(Looper.myLooper(), item -> {
        return false;
    });

    public static RecordFragment newInstance() {
        return new RecordFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement VideoHandlerListener, otherwise this cast throws
        // ClassCastException.
        mListener = (VideoHandlerListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_record, container, false);
        init();
        return mRoot;
    }

    private ActivityResultLauncher<String[]> mPermissionLauncher;
    private void init(){
        // The result callback leaves the screen if any requested permission was denied. Otherwise,
        // including when the result map is empty, it runs the recorder setup.
        mPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), map -> {
            if (!map.isEmpty()) {
                for (Boolean value : map.values()) {
                    if (!value) {
                        onBackPressed();
                        return;
                    }
                }
            }

            initStart();
        });

        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                if (RecorderCore.isRecording()) {
                    stopRecorder();
                } else {
                    startRecorder();
                }
                mIsLong = true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (RecorderCore.isRecording()) {
                    stopRecorder();
                } else {
                    if (mIsCountDown) {
                        mIsCountDown = false;
                        mHandler.removeCallbacks(mCountDownRunnable);
                        mCountDownTime = 3;
                        mTvCountDown.setVisibility(View.GONE);
                    } else {
                        mHandler.post(mCountDownRunnable);
                        mCountDownTime = 3;
                        mIsCountDown = true;
                        mTvCountDown.setVisibility(View.VISIBLE);
                    }
                }
                mIsLong = false;
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }
        });
        initView();
        applyPermission();
    }

    private void initView() {
        mBtnRecord = (RadioButton) $(R.id.btnRecord);
        mBtnReset = (RadioButton) $(R.id.btnReset);
        mTvTip = (TextView) $(R.id.tvTip);
        mTvCountDown = (TextView) $(R.id.tvCountDown);

        // Undo removes the newest clip, deletes its file and seeks the preview to where that clip
        // started. The button is disabled once the list is empty.
        mBtnReset.setOnClickListener(view -> {
            if (mRecordDataList.size() > 0) {
                RecordData data = mRecordDataList.remove(mRecordDataList.size() - 1);
                //删除视频文件
                PathUtils.deleteFile(data.getPath());
                //跳转到插入的时间点
                mListener.onSeekTo(data.getStart(), true);
            }
            mBtnReset.setEnabled(mRecordDataList.size() > 0);
            mTvTip.setText(getString(R.string.edit_audio_start));

        });

        $(R.id.btnSave).setOnClickListener(view -> {
            onBackPressed();
        });

        // ACTION_UP or ACTION_CANCEL after a long press stops the recording. Every event is still
        // passed to the gesture detector, and its result is returned.
        mBtnRecord.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (mIsLong) {
                    if (RecorderCore.isRecording()) {
                        stopRecorder();
                    }
                }
            }
            return mGestureDetector.onTouchEvent(event);
        });
    }

    /**
     * Runs directly from applyPermission when nothing needs requesting, or from the permission
     * callback after a full grant.
     */
    private void initStart() {

        // Registering lets play/pause and completion events stop recording. onBackPressed
        // unregisters it.
        mListener.registerPositionListener(this);

        addContainer();

        mBtnRecord.setEnabled(true);
        mBtnReset.setEnabled(false);

        mRecordDataList.clear();
        mTvTip.setText(getString(R.string.edit_audio_start));

        // Records at 24 fps, with the configured bitrate multiplied by 1000, front camera,
        // beautify level 5 and a key-frame interval of 1.
        BaseVirtual.Size recorderSize = AppConfiguration.getRecorderSize(1);
        RecorderConfig recorderConfig = new RecorderConfig()
                .setVideoSize(recorderSize.getWidth(), recorderSize.getHeight())
                .setVideoFrameRate(24)
                .setVideoBitrate(AppConfiguration.getRecorderBitrate() * 1000)//视频码率
                .setEnableFront(true)//默认是否前置摄像头
                .setEnableBeautify(true)
                .setBeauitifyLevel(5)
                .setKeyFrameTime(1);
        RecorderCore.setRecorderConfig(recorderConfig);
        RecorderCore.setMicFactor(AppConfiguration.getRecordMICFactor());
        // The camera draws into mRecorderContainer, so addContainer must run before prepare.
        RecorderCore.prepare(mRecorderContainer, new IRecorderCallBack() {
            @Override
            public void onCamera(int state, String status) {
                // Only state -2 from onCamera is shown to the user.
                if (state == -2)
                    onToast(status);
            }

            @Override
            public void onPrepared(int state, String status) {
                // Any prepare state other than 1 is shown as a toast.
                if (state != 1) {
                    onToast(status);
                }
            }

            @Override
            public void onPermissionFailed(int code, String message) {
                onToast(message);
            }

            @Override
            public void onGetRecordStatus(final int time, int max, int volume) {
                mTvTip.setText(Utils.stringForTime(time, false, false));
            }

            @Override
            public void onRecordBegin(int state, String status) {
                mListener.onVideoStart();
                // The preview video starts first, and its position is read only after that, so the
                // clip's start matches the point where recording really began.
                mStartPosition = mListener.getCurrentPosition();
            }

            @Override
            public void onRecordFailed(int state, String status) {
                // Shows the error code when storage has room, or a low-storage message otherwise.
                // The clip's path is then discarded and the preview returns to where the failed
                // clip began.
                if (CheckSDSizeUtils.getSDIsThanCurrentSize(PathUtils.getRdVideoPath())) {
                    onToast(getString(R.string.error_code,state));
                } else {
                    onToast(getString(R.string.sd_not_enough_record));
                }
                mRecorderPath = null;

                mBtnReset.setEnabled(mRecordDataList.size() > 0);
                mBtnRecord.setButtonDrawable(R.drawable.ic_pip_recorder_start);

                mListener.onSeekTo(mStartPosition, true);
                mTvTip.setText(getString(R.string.edit_audio_start));
            }

            @Override
            public void onRecordEnd(int state, String status) {
                mBtnReset.setEnabled(true);
                mBtnRecord.setButtonDrawable(R.drawable.ic_pip_recorder_start);

                FrameLayout container = mListener.getContainer();
                // The rectangle is stored as fractions of the container size. Example: for a
                // 1000×2000 container, the rectangle (300,800,700,1200) becomes (0.3,0.4,0.7,0.6).
                RecordData data = new RecordData(mRecorderPath, mStartPosition, new RectF(mShowRect.left / container.getWidth(), mShowRect.top / container.getHeight(), mShowRect.right / container.getWidth(), mShowRect.bottom / container.getHeight()));
                mRecordDataList.add(data);
                mRecorderPath = null;
            }
        });
        RecorderCore.setMute(false);
    }

    /**
     * Each run shows the current count and then decrements it. The check uses the value before
     * decrementing, so starting from 3 the label shows 3, 2, 1, 0 one second apart, and recording
     * starts on the run that shows 0. The mIsCountDown guard makes a run left over after
     * cancellation do nothing.
     */
    private final Runnable mCountDownRunnable = new Runnable() {
        @Override
        public void run() {
            if (mIsCountDown) {
                mTvCountDown.setText(String.valueOf(mCountDownTime));

                if (mCountDownTime-- < 1) {
                    startRecorder();
                    mIsCountDown = false;
                    mTvCountDown.setVisibility(View.GONE);
                } else {
                    mHandler.postDelayed(this, 1000);
                }
            }
        }
    };

    /**
     * Does nothing if the fragment is detached. On Android 6 and later it collects whichever of
     * microphone and camera are not yet granted. If any are missing, it launches the request and
     * leaves initStart to the callback.
     */
    private void applyPermission() {
        Activity activity = getActivity();
        if (null == activity) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> needApplyArray = new ArrayList<>();
            if (activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                needApplyArray.add(Manifest.permission.RECORD_AUDIO);
            }

            if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                needApplyArray.add(Manifest.permission.CAMERA);
            }

            if (!needApplyArray.isEmpty()) {
                String[] permission_temp = new String[needApplyArray.size()];
                for (int i = 0; i < needApplyArray.size(); i++) {
                    permission_temp[i] = needApplyArray.get(i);
                }
                mPermissionLauncher.launch(permission_temp);
                return;
            }
        }
        initStart();
    }

    /**
     * Centres a square whose side is 40% of the smaller container dimension. Example: a 1080×1920
     * container gives a side of 432 with margins 324 and 744, so the rectangle is
     * (324,744,756,1176).
     */
    private void addContainer() {
        FrameLayout container = mListener.getContainer();

        int width = container.getWidth();
        int height = container.getHeight();
        int min = (int) Math.min(width * 0.4f, height * 0.4f);

        int startWidth = (width - min) / 2;
        int startHeight = (height - min) / 2;

        mShowRect.set(startWidth, startHeight, startWidth + min, startHeight + min);

        mRecorderContainer = new RelativeLayout(getContext());

        // FrameLayout.addView converts these params into FrameLayout.LayoutParams, which is the
        // type onDown later casts them to.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(min, min);
        layoutParams.width = min;
        layoutParams.height = min;
        layoutParams.leftMargin = startWidth;
        layoutParams.topMargin = startHeight;

        mRecorderContainer.setLayoutParams(layoutParams);
        container.addView(mRecorderContainer);

        EditDragMediaView dragMediaView = new EditDragMediaView(getContext(), null);
        // The drag handle cannot rotate, stays within its limit area, and starts on the same
        // rectangle as the camera view.
        dragMediaView.setLockAngle(true);
        dragMediaView.setLimitArea(true);
        RectF rectF = new RectF(startWidth, startHeight, startWidth + min, startHeight + min);
        dragMediaView.setData(rectF, 0);
        dragMediaView.setListener(new EditDragMediaView.OnDragListener() {
            // Captured on each touch down, so a rect change that arrives before any down is
            // ignored.
            FrameLayout.LayoutParams layoutParams;

            @Override
            public boolean onRectChange(RectF rectF, float angle) {
                if (layoutParams != null) {
                    mShowRect.set(rectF);
                    layoutParams.width = (int) rectF.width();
                    // Height also comes from the width, which keeps the camera view square while
                    // it is dragged or resized.
                    layoutParams.height = (int) rectF.width();
                    layoutParams.leftMargin = (int) rectF.left;
                    layoutParams.topMargin = (int) rectF.top;
                    mRecorderContainer.setLayoutParams(layoutParams);
                }
                return true;
            }

            @Override
            public void onClick(float x, float y) {

            }

            @Override
            public void onDelete() {

            }

            @Override
            public void onDown() {
                layoutParams = (FrameLayout.LayoutParams) mRecorderContainer.getLayoutParams();
            }

            @Override
            public void onTouchUp() {

            }

            @Override
            public float getWidth() {
                return mListener.getContainer().getWidth();
            }

            @Override
            public float getHeight() {
                return mListener.getContainer().getHeight();
            }

            @Override
            public boolean onPointFChange(ArrayList<PointF> lines, float angle) {
                return false;
            }
        });
        // The drag view is added after the camera container, so it sits on top and receives the
        // touches.
        mListener.getContainer().addView(dragMediaView);
    }

    /**
     * A new file path is made on every attempt. Recording starts only if the host allows adding at
     * the current position. If startRecord throws, the path is dropped and the button and tip
     * return to the idle state.
     */
    private void startRecorder() {
        mRecorderPath = PathUtils.getMp4FileNameForSdcard();
        if (mListener.isCanAdd(mListener.getCurrentPosition())) {
            mBtnRecord.setButtonDrawable(R.drawable.ic_pip_recorder_pause);
            RecorderCore.setOrientation(0);
            try {
                RecorderCore.startRecord(mRecorderPath, null,1.0d);
            } catch (Exception e) {
                e.printStackTrace();
                mRecorderPath = null;
                mBtnRecord.setButtonDrawable(R.drawable.ic_pip_recorder_start);
                mTvTip.setText(getString(R.string.edit_audio_start));
            }
        }
    }

    /**
     * The preview is paused before the recorder stops. The result then arrives through onRecordEnd
     * or onRecordFailed.
     */
    private void stopRecorder() {
        mListener.onVideoPause();
        RecorderCore.stopRecord();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // onBackPressed tears down the views and the recorder, so each time the fragment is shown
        // again it checks permissions and sets everything up anew.
        if (!hidden) {
            applyPermission();
        }
    }

    /**
     * A press while recording only stops the recording and keeps the screen open. Otherwise every
     * clip with collage info is added to the parameter handler, saved through DataManager and
     * selected. The overlay views are then cleared and the recorder is released. Both paths return
     * -1.
     */
    @Override
    public int onBackPressed() {
        if (RecorderCore.isRecording()) {
            stopRecorder();
            return -1;
        }

        if (mRecordDataList.size() > 0) {
            for (RecordData data : mRecordDataList) {
                CollageInfo collageInfo = data.getCollageInfo();
                if (collageInfo == null) {
                    continue;
                }
                mListener.getParamHandler().addCollage(collageInfo, true);
                DataManager.upInsertCollage(mListener.getEditorVideo(), collageInfo);
                mListener.onSelectData(collageInfo.getId());
            }
        }
        mBtnRecord.setEnabled(false);
        mRecordDataList.clear();

        // This also removes the camera container and the drag view added by addContainer.
        mListener.getContainer().removeAllViews();

        mListener.unregisterPositionListener(this);

        mListener.onSure(false);

        RecorderCore.resetPrepared();
        RecorderCore.onDestory();


        return -1;
    }

    @Override
    public void onGetPosition(int position) {

    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onPlayPause(boolean isPlaying) {
        // Pausing the preview while recording also ends the clip.
        if (!isPlaying && RecorderCore.isRecording()) {
            RecorderCore.stopRecord();
            mListener.onVideoPause();
        }
    }

    @Override
    public void onCompletion() {
        // Reaching the end of the preview ends any recording in progress.
        if (RecorderCore.isRecording()) {
            RecorderCore.stopRecord();
            mListener.onVideoPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending countdown runs, so the runnable cannot touch views or start
        // recording after destruction.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        mHandler = null;
    }
}
