/*
 * Plays the exported recording in a looping VideoView and returns the user's choice. Callers build
 * the launch intent with newInstance. Save and edit both finish with RESULT_OK and the extras
 * value (88 or 89) and templatePath, the same path that was played. Close goes through
 * onBackPressed and sets no result. Playback pauses and resumes with the activity and stops when
 * it is destroyed.
 */
package com.pelvovik.demo.live;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.VideoView;

import com.pelvovik.R;
import com.pelvovik.activity.BaseActivity;

/**
 * 直播间录制导出后的预览：保存（value 88）或继续编辑（value 89），视频路径为 templatePath；
 * 返回则不带结果，直播间重新加载
 */
public class PreviewActivity extends BaseActivity {
    private static final String PARAM_PATH = "param_path";
    /**
     * 保存，结束直播间
     */
    public static final int VALUE_SAVE = 88;
    /**
     * 继续编辑
     */
    public static final int VALUE_EDIT = 89;

    private VideoView mVideoView;
    private String mPath;

    public static Intent newInstance(Context context, String path) {
        Intent intent = new Intent(context, PreviewActivity.class);
        intent.putExtra(PARAM_PATH, path);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "PreviewActivity";
        mPath = getIntent().getStringExtra(PARAM_PATH);
        setContentView(R.layout.activity_live_room_preview);
        $(R.id.btnClose).setOnClickListener(v -> onBackPressed());
        $(R.id.btnSave).setOnClickListener(v -> onResult(VALUE_SAVE));
        $(R.id.btnEdit).setOnClickListener(v -> onResult(VALUE_EDIT));
        mVideoView = $(R.id.videoView);
        // Looping is set on each prepared MediaPlayer, so the preview repeats until the user picks
        // an action.
        mVideoView.setOnPreparedListener(mp -> mp.setLooping(true));
        // Returning true marks the error as handled, so only the toast is shown.
        mVideoView.setOnErrorListener((mp, what, extra) -> {
            onToast(getString(R.string.preview_error));
            return true;
        });
        mVideoView.setVideoPath(mPath);
        mVideoView.start();
    }

    /**
     * The caller reads both extras; templatePath echoes the path from the launch intent.
     */
    private void onResult(int value) {
        Intent intent = new Intent();
        intent.putExtra("value", value);
        intent.putExtra("templatePath", mPath);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mVideoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVideoView.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mVideoView.stopPlayback();
    }
}
