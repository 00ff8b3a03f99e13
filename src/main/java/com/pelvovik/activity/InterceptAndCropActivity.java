/*
 * Lets the user choose where a window of fixed length starts inside a video, whether the media
 * fills the preview or is shown whole, and a turn in 90-degree steps, then returns these choices
 * to the caller. newInstance packs the media, the window length, the media giving the whole-view
 * placement and the preview shape into the intent. onCreate reads them and wires a seek bar, a
 * mode group and a rotate button, which write the shared fields mStart, mFill and mAngle that
 * showInfo displays. onSure turns those fields into normalized rectangles and a start in seconds,
 * then finishes.
 */
package com.pelvovik.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.pelvovik.R;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.utils.Utils;

/**
 * 截取与裁剪: 选视频的起点 (长度固定)、铺满或完整显示、旋转
 * <p>
 * 结果: RESULT_TRIM_START 起点 (秒), RESULT_CROP 裁剪区 (0..1, 完整显示时为 null),
 * RESULT_SHOW 显示区 (0..1), RESULT_ANGLE 角度
 */
public class InterceptAndCropActivity extends BaseActivity {

    public static final String EXTRA_MEDIA = "extra_media";
    public static final String EXTRA_DURATION = "extra_duration";
    public static final String EXTRA_SHOW_MEDIA = "extra_show_media";
    public static final String EXTRA_ASPECT_RATIO = "extra_aspect_ratio";
    public static final String EXTRA_WIDTH = "extra_width";
    public static final String EXTRA_HEIGHT = "extra_height";

    public static final String RESULT_TRIM_START = "trim_start";
    public static final String RESULT_SHOW = "show";
    public static final String RESULT_CROP = "crop";
    public static final String RESULT_ANGLE = "angle";

    /**
     * @param media       要截取的媒体
     * @param duration    截取的长度 (ms)
     * @param showMedia   在预览里完整显示时的位置 (它的显示区)
     * @param aspectRatio 预览的宽高比
     * @param width       预览的宽
     * @param height      预览的高
     */
    public static void newInstance(Activity activity, MediaObject media, int duration, MediaObject showMedia,
                                   float aspectRatio, int width, int height, int requestCode) {
        Intent intent = new Intent(activity, InterceptAndCropActivity.class);
        intent.putExtra(EXTRA_MEDIA, media);
        intent.putExtra(EXTRA_DURATION, duration);
        intent.putExtra(EXTRA_SHOW_MEDIA, showMedia);
        intent.putExtra(EXTRA_ASPECT_RATIO, aspectRatio);
        intent.putExtra(EXTRA_WIDTH, width);
        intent.putExtra(EXTRA_HEIGHT, height);
        activity.startActivityForResult(intent, requestCode);
    }

    private MediaObject mMediaObject;
    private MediaObject mShowMedia;
    private float mAspectRatio;
    /**
     * 起点与长度 (ms)
     */
    private int mStart;
    private int mDuration;
    private int mAngle;
    private boolean mFill;
    private TextView mTvTime;
    private TextView mTvAngle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intercept_crop);
        Intent intent = getIntent();
        mMediaObject = intent.getParcelableExtra(EXTRA_MEDIA);
        if (mMediaObject == null) {
            finish();
            return;
        }
        mShowMedia = intent.getParcelableExtra(EXTRA_SHOW_MEDIA);
        int width = intent.getIntExtra(EXTRA_WIDTH, 0);
        int height = intent.getIntExtra(EXTRA_HEIGHT, 0);
        // Without the ratio extra, the ratio is width over height, or 1 when the height is 0 or
        // absent; for example 1080 by 1920 gives 0.5625.
        mAspectRatio = intent.getFloatExtra(EXTRA_ASPECT_RATIO, height > 0 ? width / (float) height : 1f);
        // Without a length extra, the window is the media's current duration converted to ms.
        mDuration = intent.getIntExtra(EXTRA_DURATION, Utils.s2ms(mMediaObject.getDuration()));
        mStart = Utils.s2ms(mMediaObject.getTrimStart());
        mAngle = mMediaObject.getShowAngle();

        mTvTime = $(R.id.tvTime);
        mTvAngle = $(R.id.tvAngle);
        SeekBar sbTrim = $(R.id.sbTrim);
        // The latest start in ms that still leaves a full window; for example a 10 s clip with a
        // 4000 ms window gives 6000, and a clip no longer than the window gives 0 or less.
        int range = Utils.s2ms(mMediaObject.getIntrinsicDuration()) - mDuration;
        // Only a video longer than the needed length has a start to choose.
        boolean canTrim = mMediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE && range > 0;
        sbTrim.setEnabled(canTrim);
        // The max is kept at least 1, so a disabled bar still has a positive range when range is 0
        // or negative.
        sbTrim.setMax(Math.max(1, range));
        // A saved start past the last full window is pulled back to range, and images or clips too
        // short to trim always start at 0.
        mStart = canTrim ? Math.min(mStart, range) : 0;
        sbTrim.setProgress(mStart);
        sbTrim.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress is used as ms directly, because the bar's max was set to range in
                    // ms.
                    mStart = progress;
                    showInfo();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        RadioGroup rgMode = $(R.id.rgMode);
        // Fit is checked first, which matches mFill's initial false; the listener only updates
        // mFill on later changes.
        rgMode.check(R.id.rbFit);
        rgMode.setOnCheckedChangeListener((group, checkedId) -> mFill = checkedId == R.id.rbFill);
        $(R.id.btnRotate).setOnClickListener(v -> {
            // The angle cycles 0, 90, 180, 270 and then back to 0.
            mAngle = (mAngle + 90) % 360;
            showInfo();
        });
        ((TextView) $(R.id.tvTitle)).setText(R.string.intercept_crop_title);
        $(R.id.btnLeft).setOnClickListener(v -> onBackPressed());
        $(R.id.btnRight).setOnClickListener(v -> onSure());
        showInfo();
    }

    private void showInfo() {
        mTvTime.setText(getString(R.string.intercept_crop_time, DateTimeUtils.stringForMillisecondTime(mStart),
                DateTimeUtils.stringForMillisecondTime(mStart + mDuration)));
        mTvAngle.setText(getString(R.string.intercept_crop_angle, mAngle));
    }

    /**
     * Fill crops the middle of the media to the preview's shape; fit shows it whole where the
     * host placed it.
     */
    private void onSure() {
        RectF crop = null;
        RectF show;
        if (mFill) {
            float mediaWidth = mMediaObject.getWidth();
            float mediaHeight = mMediaObject.getHeight();
            // At 90 or 270 the media is seen on its side, so its width and height swap before the
            // ratios are compared.
            if (mAngle % 180 != 0) {
                float tmp = mediaWidth;
                mediaWidth = mediaHeight;
                mediaHeight = tmp;
            }
            // A media with no height falls back to the preview ratio, which makes the crop the
            // full rectangle.
            float media = mediaHeight > 0 ? mediaWidth / mediaHeight : mAspectRatio;
            // A wider media keeps its full height and is cut on both sides; for example ratio
            // 1.778 in a square preview gives offset (1 / 1.778) / 2 ≈ 0.281, so the crop runs
            // from 0.219 to 0.781 across.
            if (media > mAspectRatio) {
                float offset = (mAspectRatio / media) / 2;
                crop = new RectF(0.5f - offset, 0, 0.5f + offset, 1);
            } else {
                // A taller media keeps its full width and is cut at top and bottom; equal ratios
                // give offset 0.5, which is the whole media.
                float offset = (media / mAspectRatio) / 2;
                crop = new RectF(0, 0.5f - offset, 1, 0.5f + offset);
            }
            // Swapping the x and y bounds turns a band cut across the rotated view into the
            // matching band of the unturned media.
            if (mAngle % 180 != 0) {
                // The crop is given in the unrotated media's frame.
                crop = new RectF(crop.top, crop.left, crop.bottom, crop.right);
            }
            // In fill mode the result always covers the whole preview.
            show = new RectF(0, 0, 1, 1);
        } else {
            // Fit copies the placement rectangle of the show media, falling back to the whole
            // preview when that media is missing or its rectangle is empty.
            show = mShowMedia != null && !mShowMedia.getShowRectF().isEmpty()
                    ? new RectF(mShowMedia.getShowRectF()) : new RectF(0, 0, 1, 1);
        }
        Intent intent = new Intent();
        // The start goes back in seconds; the crop extra stays null in fit mode.
        intent.putExtra(RESULT_TRIM_START, Utils.ms2s(mStart));
        intent.putExtra(RESULT_CROP, crop);
        intent.putExtra(RESULT_SHOW, show);
        intent.putExtra(RESULT_ANGLE, mAngle);
        setResult(RESULT_OK, intent);
        finish();
    }
}
