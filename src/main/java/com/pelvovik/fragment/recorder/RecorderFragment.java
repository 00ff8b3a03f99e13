/*
 * Runs the camera screen's menu. Each button forwards to the host's RecorderMenuListener, while
 * the fragment keeps the menu's own state (photo or video mode, recording flag, delay and speed
 * indices, clip count, pending delete) and redraws from it. The host pushes state in through
 * setRecorderUI, setSaveFile, setMusic, setEnabledFlash and screenDuration. These may run before
 * the view exists: the state is stored first, and initView replays it through setPhoto, setMusic
 * and refreshFiles. refreshFiles ends in setRecorderUI, which decides which controls are visible.
 */
package com.pelvovik.fragment.recorder;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelvovik.R;
import com.pelvovik.base.BaseFragment;

import java.util.ArrayList;

/**
 * 拍摄菜单: the record button, photo or video, delay, flash, music, camera switch, filter, beauty,
 * speed, the clips recorded (the last can be deleted), next and cancel.
 */
public class RecorderFragment extends BaseFragment {

    /**
     * Delay choices in seconds, cycled by the delay button; index 0 means no delay.
     */
    private static final int[] DELAYS = {0, 3, 10};
    /**
     * Speed choices; mSpeedIndex starts at 1, so the first label reads 1.0x.
     */
    private static final double[] SPEEDS = {0.5, 1, 2};

    private RecorderMenuListener mListener;
    private boolean mIsPhoto = false;
    private boolean mRecording = false;
    private int mDelayIndex = 0;
    private int mSpeedIndex = 1;
    private int mFileCount = 0;
    /**
     * Set by the first tap on delete; cleared by the record button, a new clip list, the second
     * tap or back.
     */
    private boolean mDeleteConfirm = false;
    private String mMusicName;
    private TextView mTvDuration;
    private TextView mTvMusic;
    private TextView mTvRecord;
    private TextView mBtnDelete;

    public static RecorderFragment newInstance() {
        return new RecorderFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting context must implement RecorderMenuListener, or this cast throws
        // ClassCastException.
        mListener = (RecorderMenuListener) context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recorder;
    }

    @Override
    public void initView(View view) {
        mTvDuration = $(R.id.tvDuration);
        mTvMusic = $(R.id.tvMusic);
        mTvRecord = $(R.id.btnRecord);
        mBtnDelete = $(R.id.btnDelete);
        // 0 offers both photo and video and 2 is photo only; any other value leaves video mode on
        // and hides the mode buttons.
        int statue = mListener.getMenuStatue();
        mIsPhoto = statue == 2;
        $(R.id.btnPhoto).setVisibility(statue == 0 ? View.VISIBLE : View.GONE);
        $(R.id.btnVideo).setVisibility(statue == 0 ? View.VISIBLE : View.GONE);
        $(R.id.btnPhoto).setOnClickListener(v -> setPhoto(true));
        $(R.id.btnVideo).setOnClickListener(v -> setPhoto(false));
        mTvRecord.setOnClickListener(v -> {
            mDeleteConfirm = false;
            mListener.onRecorder(mIsPhoto);
        });
        $(R.id.btnDelay).setOnClickListener(v -> {
            // Cycles 0, 3, 10 and back to 0. The label shows the seconds, e.g. "3s", or the
            // default text at 0.
            mDelayIndex = (mDelayIndex + 1) % DELAYS.length;
            mListener.onDelay(DELAYS[mDelayIndex]);
            ((TextView) $(R.id.btnDelay)).setText(DELAYS[mDelayIndex] == 0 ? getString(R.string.recorder_delay)
                    : DELAYS[mDelayIndex] + "s");
        });
        $(R.id.btnFlash).setOnClickListener(v -> mListener.onFlash());
        $(R.id.btnSwitch).setOnClickListener(v -> mListener.onSwitch());
        $(R.id.btnFilter).setOnClickListener(v -> mListener.onFilter());
        $(R.id.btnBeauty).setOnClickListener(v -> mListener.onBeauty());
        $(R.id.btnMusic).setOnClickListener(v -> mListener.onMusic());
        $(R.id.btnMusicDelete).setOnClickListener(v -> {
            mListener.onDeleteMusic();
            setMusic(null);
        });
        $(R.id.btnSpeed).setOnClickListener(v -> {
            // Starting from index 1, taps give 2, 0.5, then 1 again; the label comes from the
            // double's text, e.g. "0.5x".
            mSpeedIndex = (mSpeedIndex + 1) % SPEEDS.length;
            mListener.onSpeed(SPEEDS[mSpeedIndex]);
            ((TextView) $(R.id.btnSpeed)).setText(SPEEDS[mSpeedIndex] + "x");
        });
        mBtnDelete.setOnClickListener(v -> {
            // The first tap marks the last clip, the second deletes it.
            if (mFileCount <= 0) {
                return;
            }
            // Second tap: the host deletes the last clip, index count - 1. The button text is
            // reset when setSaveFile delivers the new list.
            if (mDeleteConfirm) {
                mDeleteConfirm = false;
                mListener.onDeleteFile(mFileCount - 1);
            } else {
                mDeleteConfirm = true;
                mBtnDelete.setText(R.string.recorder_delete_sure);
            }
        });
        $(R.id.btnNext).setOnClickListener(v -> {
            if (mListener.isNext()) {
                mListener.onNext();
            } else {
                Toast.makeText(getContext(), R.string.recorder_too_short, Toast.LENGTH_SHORT).show();
            }
        });
        $(R.id.btnCancel).setOnClickListener(v -> mListener.onCancel());
        ((TextView) $(R.id.btnSpeed)).setText(SPEEDS[mSpeedIndex] + "x");
        setPhoto(mIsPhoto);
        setMusic(mMusicName);
        refreshFiles();
    }

    private void setPhoto(boolean isPhoto) {
        mIsPhoto = isPhoto;
        $(R.id.btnPhoto).setSelected(isPhoto);
        $(R.id.btnVideo).setSelected(!isPhoto);
        // Redraws with the current recording flag so the record label matches the new mode.
        setRecorderUI(mRecording);
    }

    /**
     * Recording runs: everything but the record button is hidden.
     */
    public void setRecorderUI(boolean recording) {
        // Stored before the view check so initView can apply it later.
        mRecording = recording;
        if (mRoot == null) {
            return;
        }
        // Photo mode always shows the photo label; video mode shows stop while recording and start
        // otherwise.
        mTvRecord.setText(mIsPhoto ? R.string.recorder_photo : recording ? R.string.recorder_stop : R.string.recorder_start);
        mTvRecord.setSelected(recording);
        // INVISIBLE keeps the hidden controls' space, so the layout does not shift while
        // recording.
        int visibility = recording ? View.INVISIBLE : View.VISIBLE;
        $(R.id.llTools).setVisibility(visibility);
        if (mListener.getMenuStatue() == 0) {
            $(R.id.btnPhoto).setVisibility(visibility);
            $(R.id.btnVideo).setVisibility(visibility);
        }
        $(R.id.btnCancel).setVisibility(visibility);
        // Next and delete need at least one clip and no recording in progress.
        $(R.id.btnNext).setVisibility(recording || mFileCount == 0 ? View.INVISIBLE : View.VISIBLE);
        mBtnDelete.setVisibility(recording || mFileCount == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * The clips recorded so far.
     */
    public void setSaveFile(ArrayList<String> files) {
        // Null counts as no clips; any new list also drops a pending delete mark.
        mFileCount = files == null ? 0 : files.size();
        mDeleteConfirm = false;
        refreshFiles();
    }

    private void refreshFiles() {
        if (mRoot == null) {
            return;
        }
        // Puts back the plain delete text in place of the confirm text.
        mBtnDelete.setText(R.string.recorder_delete);
        ((TextView) $(R.id.tvCount)).setText(mFileCount > 0 ? String.valueOf(mFileCount) : "");
        if (mFileCount == 0) {
            mTvDuration.setText("");
        }
        setRecorderUI(mRecording);
    }

    public void setEnabledFlash(boolean enabled) {
        if (mRoot != null) {
            $(R.id.btnFlash).setEnabled(enabled);
        }
    }

    /**
     * The name of the background music, null for none.
     */
    public void setMusic(String name) {
        mMusicName = name;
        if (mRoot == null) {
            return;
        }
        boolean has = !TextUtils.isEmpty(name);
        mTvMusic.setText(has ? name : getString(R.string.recorder_music));
        $(R.id.btnMusicDelete).setVisibility(has ? View.VISIBLE : View.GONE);
    }

    /**
     * The time recorded, and the loudness (0 - 100) now.
     */
    public void screenDuration(String time, int peak) {
        if (mRoot == null) {
            return;
        }
        mTvDuration.setText(time);
        // Peak is clamped to 0 - 100 and mapped to alpha 0.5 - 1, e.g. peak 40 gives 0.5 + 0.2 =
        // 0.7.
        mTvDuration.setAlpha(0.5f + Math.max(0, Math.min(100, peak)) / 200f);
    }

    /**
     * @return 0 when the back press was taken (a delete mark was undone), -1 otherwise
     */
    public int onBackPress() {
        // Back first undoes a pending delete mark.
        if (mDeleteConfirm) {
            mDeleteConfirm = false;
            refreshFiles();
            return 0;
        }
        return -1;
    }
}
