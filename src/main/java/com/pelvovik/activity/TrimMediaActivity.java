/*
 * Lets the user mark a start and an end inside a media with two seek bars, then returns a new
 * scene holding only that media with the chosen time range. onCreate starts the range from any
 * trim the media already has, and the two listeners keep the start below the end while the label
 * shows start, end and length. onSure writes the range onto the media in seconds, wraps it in a
 * scene as the result and also reports the range to the host's callback.
 */
package com.pelvovik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvaza.VirtualVideo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntryHandler;
import com.pelvovik.callback.ISdkCallBack;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.utils.Utils;

/**
 * 截取媒体的一段: 结果为只含截取后媒体的 Scene (INTENT_EXTRA_SCENE)
 */
public class TrimMediaActivity extends BaseActivity {

    public static final String INTENT_EXTRA_SCENE = "intent_extra_scene";
    public static final String EXTRA_MEDIA = "extra_media";
    public static final String EXTRA_TITLE = "extra_title";

    /**
     * 截取视频中的一段作为音乐
     */
    public static void onMusictTrim(Context context, MediaObject mediaObject, int requestCode) {
        start(context, mediaObject, R.string.trim_media_music, requestCode);
    }

    /**
     * 截取导入的素材
     */
    public static void onImportTrim(Context context, MediaObject mediaObject, int requestCode) {
        start(context, mediaObject, R.string.trim_media_import, requestCode);
    }

    /**
     * From an activity the scene comes back as an activity result; from any other context the
     * activity starts in a new task and requestCode is not used.
     */
    private static void start(Context context, MediaObject mediaObject, int title, int requestCode) {
        Intent intent = new Intent(context, TrimMediaActivity.class);
        intent.putExtra(EXTRA_MEDIA, mediaObject);
        intent.putExtra(EXTRA_TITLE, title);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private MediaObject mMediaObject;
    /**
     * 全长与截取的起止 (ms)
     */
    private int mDuration;
    private int mStart;
    private int mEnd;
    private TextView mTvTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trim_media);
        mMediaObject = getIntent().getParcelableExtra(EXTRA_MEDIA);
        if (mMediaObject == null) {
            finish();
            return;
        }
        ((TextView) $(R.id.tvTitle)).setText(getIntent().getIntExtra(EXTRA_TITLE, R.string.trim_media_import));
        mDuration = Utils.s2ms(mMediaObject.getIntrinsicDuration());
        // An already trimmed media opens on its current range.
        mStart = Utils.s2ms(mMediaObject.getTrimStart());
        // An end that is not after the start means no trim is set, so the whole length is used;
        // for example trim start 2 and trim end 0 give mEnd equal to mDuration.
        mEnd = mMediaObject.getTrimEnd() > mMediaObject.getTrimStart() ? Utils.s2ms(mMediaObject.getTrimEnd()) : mDuration;
        mTvTime = $(R.id.tvTime);
        SeekBar sbStart = $(R.id.sbStart);
        SeekBar sbEnd = $(R.id.sbEnd);
        // Both maxima stay at least 1, so a media of zero length still gives the bars a valid
        // range.
        sbStart.setMax(Math.max(1, mDuration));
        sbEnd.setMax(Math.max(1, mDuration));
        sbStart.setProgress(mStart);
        sbEnd.setProgress(mEnd);
        sbStart.setOnSeekBarChangeListener(new SimpleSeekListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // The start stays before the end.
                    mStart = Math.min(progress, mEnd - 1);
                    seekBar.setProgress(mStart);
                    showTime();
                }
            }
        });
        sbEnd.setOnSeekBarChangeListener(new SimpleSeekListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // The end stays at least 1 ms after the start; for example with the start at
                    // 3000, dragging the end to 1000 sets it to 3001.
                    mEnd = Math.max(progress, mStart + 1);
                    seekBar.setProgress(mEnd);
                    showTime();
                }
            }
        });
        $(R.id.btnLeft).setOnClickListener(v -> onBackPressed());
        $(R.id.btnRight).setOnClickListener(v -> onSure());
        showTime();
    }

    private void showTime() {
        mTvTime.setText(getString(R.string.trim_media_time, DateTimeUtils.stringForMillisecondTime(mStart),
                DateTimeUtils.stringForMillisecondTime(mEnd), DateTimeUtils.stringForMillisecondTime(mEnd - mStart)));
    }

    private void onSure() {
        // The range is written in seconds onto the media read from the intent, and that media
        // object is what goes into the scene.
        mMediaObject.setTimeRange(Utils.ms2s(mStart), Utils.ms2s(mEnd));
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(mMediaObject);
        Intent intent = new Intent();
        intent.putExtra(INTENT_EXTRA_SCENE, scene);
        setResult(RESULT_OK, intent);
        // The host is told of the trim (4: ordinary trim) and of its confirmation.
        ISdkCallBack callBack = SdkEntryHandler.getInstance().getCallBack();
        if (callBack != null) {
            callBack.onGetVideoTrimTime(this, 4, Utils.ms2s(mStart), Utils.ms2s(mEnd));
            callBack.onGetVideoTrim(this, 4);
        }
        finish();
    }

    /**
     * The touch callbacks are left empty, so each listener above only implements
     * onProgressChanged.
     */
    private abstract static class SimpleSeekListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
