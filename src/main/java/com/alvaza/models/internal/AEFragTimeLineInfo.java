/*
 * Places one Lottie fragment on a timeline and turns timeline time into a Lottie progress value on
 * each onDraw. It holds the start time, the trimmed duration and the trim range as fractions of
 * the fragment's intrinsic length. It also collects the fragment's media groups, original audio
 * and layer thumbnails. The expected order is: construct, fill the thumbnail lists,
 * createLottieDrawable, applyLottieThumbs, then onDraw. reset releases the drawable and the
 * buffered bitmap.
 */
package com.alvaza.models.internal;

import android.content.Context;

import com.rd.lottie.LottieDrawable;
import com.alvaza.graphics.BitmapEx;
import com.alvaza.graphics.Canvas;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.utils.internal.LottieThumb;

import java.util.ArrayList;
import java.util.List;

public class AEFragTimeLineInfo implements CustomDrawTimeline {
    public final boolean fromMV;
    public final AEFragmentInfoImpl aeFragmentInfo;
    /**
     * Filled through addMGroup and addOriginalAudio together with mOriginalAudioObjects;
     * clearVideos empties both and clears the overlap flag.
     */
    private transient List<MGroup> mMediaGroupList;
    private List<AudioObject> mOriginalAudioObjects;
    private boolean mVideoOverlappedTimeline;
    /**
     * Thumbnails for editable and non-editable layers; applyLottieThumbs hands both lists and the
     * fragment info to the drawable.
     */
    private List<LottieThumb> mLottieThumbs;
    private List<LottieThumb> mNoneEditThumbList;
    private transient LottieDrawable mLottieDrawable;

    private String TAG = "AEFragTimeLineInfo";

    /**
     * Raised when setTimeLine gets a NaN or infinite end; onDraw then loops the animation instead
     * of playing the trim range.
     */
    private boolean mEndInfinite;
    /**
     * mTrimStart and mTrimEnd are seconds within the fragment; mDuration is the seconds the
     * fragment occupies on the timeline.
     */
    private float mDuration, mStartTime, mTrimStart, mTrimEnd;

    /**
     * Trim range as fractions of the intrinsic duration; mActualDurationProgress is their
     * difference, and setTrimProgress keeps all three in step.
     */
    private float mTrimStartProgress = 0f;
    private float mTrimEndProgress = 1f;
    private float mActualDurationProgress = 1f;
    private AEFragmentInfo.FlexibleTimeParam mFlexibleTimeParam;
    /**
     * Offscreen bitmap of the last frame drawn with render type 1, recycled on the next such draw
     * or on reset.
     */
    private BitmapEx mBackup = null;

    public AEFragTimeLineInfo(AEFragmentInfoImpl aeFragmentInfo, float startTime, float trimStart, float trimEnd, boolean fromMV) {
        this(aeFragmentInfo, startTime, trimStart, trimEnd, null, fromMV);
    }

    public AEFragTimeLineInfo(AEFragmentInfoImpl aeFragmentInfo, float startTime, float trimStart, float trimEnd, AEFragmentInfo.FlexibleTimeParam ftp, boolean fromMV) {
        this.fromMV = fromMV;
        this.aeFragmentInfo = aeFragmentInfo;
        this.mStartTime = startTime;
        this.mMediaGroupList = new ArrayList<>();
        this.mLottieThumbs = new ArrayList<>();
        this.mNoneEditThumbList = new ArrayList<>();
        mOriginalAudioObjects = new ArrayList<>();

        // A positive trimEnd clamps both trim points into 0..intrinsic and derives the fractions.
        // For example, an intrinsic 10 s with trim 2..6 gives 0.2..0.6 and a 4 s duration. A
        // trimEnd of zero or less uses the whole fragment.
        if (trimEnd > 0) {
            trimStart = Math.max(0, Math.min(trimStart, getIntrinsicDuration()));
            trimEnd = Math.max(0, Math.min(trimEnd, getIntrinsicDuration()));
            mTrimStart = trimStart;
            mTrimEnd = trimEnd;
            setTrimProgress(trimStart / getIntrinsicDuration(), trimEnd / getIntrinsicDuration());
        } else {
            mDuration = getIntrinsicDuration();
            mTrimStart = 0;
            mTrimEnd = mDuration;
            setTrimProgress(0f, 1f);
        }
        // The end is passed as start plus the derived duration, so setTimeLine reproduces the same
        // duration. The exceptions are a NaN start, or an end that comes out at zero or below.
        setTimeLine(startTime, mDuration + startTime, ftp);
    }

    public float getTrimStart() {
        return mTrimStart;
    }

    public float getTrimEnd() {
        return mTrimEnd;
    }

    public boolean isEndInfinite() {
        return mEndInfinite;
    }

    public AEFragmentInfoImpl getAeFragmentInfo() {
        return aeFragmentInfo;
    }

    public List<MGroup> getMGroupList() {
        return mMediaGroupList;
    }

    public List<AudioObject> getOriginalAudios() {
        return mOriginalAudioObjects;
    }

    public void addMGroup(MGroup group) {
        mMediaGroupList.add(group);
    }

    public void addOriginalAudio(AudioObject slice) {
        mOriginalAudioObjects.add(slice);
    }

    /**
     * Leaves the thumbnails and the drawable untouched.
     */
    public void clearVideos() {
        mMediaGroupList.clear();
        mOriginalAudioObjects.clear();
        mVideoOverlappedTimeline = false;
    }

    public void setVideoOverlappedTimeline(boolean overlappedTimeline) {
        mVideoOverlappedTimeline = overlappedTimeline;
    }

    public boolean isVideoOverlappedTimeline() {
        return mVideoOverlappedTimeline;
    }

    public List<LottieThumb> getLottieThumbs() {
        return mLottieThumbs;
    }

    public List<LottieThumb> getNoneEditThumbList() {
        return mNoneEditThumbList;
    }

    public AEFragmentInfo getAEFragmentInfo() {
        return aeFragmentInfo;
    }

    /**
     * A NaN or negative start keeps the current start. A NaN or infinite end marks the fragment
     * endless with a duration of 1. A positive end gives end minus start, and any other end falls
     * back to the intrinsic duration.
     */
    protected void setTimeLine(float start, float end, AEFragmentInfo.FlexibleTimeParam ftp) {
        mFlexibleTimeParam = ftp;
        if (!Float.isNaN(start) && start >= 0) {
            mStartTime = start;
        }
        if (Float.isNaN(end) || Float.isInfinite(end)) {
            mDuration = 1;
            mEndInfinite = true;
        } else {
            mEndInfinite = false;
            if (end > 0) {
                mDuration = end - mStartTime;
            } else {
                mDuration = getIntrinsicDuration();
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas, float time) {
        // Nothing is drawn until createLottieDrawable has run.
        if (mLottieDrawable != null) {
            float progress;
            // Endless fragments take time in seconds and wrap around; a 4 s fragment at time 9
            // gives (9 % 4) / 4 = 0.25.
            if (mEndInfinite) {
                AEFragmentInfo.FlexibleTimeParam ftp = mFlexibleTimeParam;
                if (ftp != null) {
                    progress = getFlexibleParamProgress(ftp, getIntrinsicDuration(), Float.POSITIVE_INFINITY, time);
                } else {
                    float duration = getIntrinsicDuration();
                    progress = ((time % duration) / duration);
                }
            } else {
                AEFragmentInfo.FlexibleTimeParam ftp = mFlexibleTimeParam;
                if (ftp != null) {
                    // Here time is a 0..1 fraction of the timeline span, scaled to seconds before
                    // the flexible mapping.
                    progress = getFlexibleParamProgress(ftp, getIntrinsicDuration(), getDuration(), time * getDuration());
                } else {
                    // Maps the fraction into the trim range and caps it at the trim end; with trim
                    // 0.2..0.6, time 0.5 gives 0.2 + 0.5 × 0.4 = 0.4.
                    progress = Math.min(mTrimStartProgress + time * mActualDurationProgress, mTrimEndProgress);
                }
            }
            mLottieDrawable.setProgress(progress);
            // Render type 1 draws into a canvas-sized ARGB bitmap, then copies it onto the target.
            // The previous frame's bitmap is recycled only after the new one is drawn, and the new
            // one is kept until the next frame or reset.
            if (aeFragmentInfo.getRenderType() == 1) {
                BitmapEx out = BitmapEx.createBitmap(canvas.getWidth(), canvas.getHeight(), BitmapEx.Config.ARGB_8888);
                Canvas canvas2 = new Canvas(out);
                mLottieDrawable.draw(canvas2);
                canvas.drawBitmap(out, 0, 0, null);
                if (null != mBackup && !mBackup.isRecycled()) {
                    mBackup.recycle();
                }
                mBackup = out;
            } else {
                mLottieDrawable.draw(canvas);
            }
        }
    }

    @Override
    public float getDuration() {
        return mDuration;
    }

    /**
     * Seconds of the whole composition, before any trimming.
     */
    public float getIntrinsicDuration() {
        return this.aeFragmentInfo.getDuration();
    }

    /**
     * Releases the bitmap, thumbnails, media groups and drawable. It restores the full trim range,
     * which also sets mDuration back to the intrinsic duration. Original audio and the overlap
     * flag are kept.
     */
    public void reset() {
        if (null != mBackup && !mBackup.isRecycled()) {
            mBackup.recycle();
        }
        mBackup = null;
        mMediaGroupList.clear();
        mLottieThumbs.clear();
        mNoneEditThumbList.clear();
        setTrimProgress(0f, 1f);
        if (mLottieDrawable != null) {
            mLottieDrawable.clearComposition();
            mLottieDrawable = null;
        }
    }

    public LottieDrawable getLottieDrawable() {
        return mLottieDrawable;
    }

    /**
     * Call after createLottieDrawable, since the drawable is used without a null check.
     */
    public void applyLottieThumbs() {
        mLottieDrawable.setMedia(mLottieThumbs, mNoneEditThumbList, this.aeFragmentInfo);
    }

    /**
     * Builds the drawable once from the fragment's composition and image folder; later calls do
     * nothing until reset drops it.
     */
    public void createLottieDrawable(Context context, boolean useByExporting) {
        if (mLottieDrawable == null) {
            mLottieDrawable = new LottieDrawable(context);
            mLottieDrawable.setUseByExporting(useByExporting);
            mLottieDrawable.setAEFragmentInfo(this.aeFragmentInfo);
            mLottieDrawable.setImagesAssetsFolder(this.aeFragmentInfo.getImagesFolder());
            mLottieDrawable.setComposition(this.aeFragmentInfo.getLottieComposition());
        }
    }

    /**
     * 单位秒
     */
    public void preloadAtTime(float time) {
        if (mLottieDrawable != null) {
            // Seconds are scaled to milliseconds, so 1.5 becomes 1500.
            mLottieDrawable.preloadAtTime(time * 1000);
        }
    }

    /**
     * Takes fractions of the intrinsic duration and recomputes mDuration, overriding any duration
     * set by setTimeLine. For example, 0.25..0.75 of 8 s gives 4 s. Returns this for chaining.
     */
    public AEFragTimeLineInfo setTrimProgress(float start, float end) {
        mTrimStartProgress = start;
        mTrimEndProgress = end;
        mActualDurationProgress = end - start;
        mDuration = mActualDurationProgress * aeFragmentInfo.getDuration();
        return this;
    }

    @Override
    public float getStartTime() {
        return mStartTime;
    }

    @Override
    public float getEndTime() {
        // For an endless fragment this is start plus 1, since mDuration is 1 there.
        return mStartTime + getDuration();
    }

    public void resetDrawable(boolean isPreload) {
        if (mLottieDrawable != null) {
            mLottieDrawable.resetPreload(isPreload);
        }
    }

    public void clearCache() {
        if (mLottieDrawable != null) {
            mLottieDrawable.clearCache();
        }
    }

    @Override
    public String toString() {
        return "AEFragTimeLineInfo{" +
                "hash=" + hashCode() +
                ", mStartTime=" + mStartTime +
                ", mTrimStartProgress=" + mTrimStartProgress +
                ", mTrimEndProgress=" + mTrimEndProgress +
                ", mActualDurationProgress=" + mActualDurationProgress +
                ", mDuration=" + mDuration +
                '}';
    }

    /**
     * Splits a loop of onLoopDuration seconds into a fixed head, a repeating middle and a fixed
     * tail. Before the tail window (duration minus fixedEnd) the middle repeats; inside the window
     * the tail plays once. Example with loop 5, head 1, tail 1, duration 12 and the head visible:
     * time 6 becomes 5, then 5 % 3 = 2, giving (2 + 1) / 5 = 0.6. Time 11.5 gives (5 − 1 + 0.5) /
     * 5 = 0.9.
     */
    public static float getFlexibleParamProgress(AEFragmentInfo.FlexibleTimeParam mFlexibleTimeParam, float onLoopDuration, float duration, float time) {
        float progress;
        // The negated comparison also sends a NaN time to the looping branch, and an infinite
        // duration keeps every finite time there.
        if (Float.isInfinite(time) || !(time >= duration - mFlexibleTimeParam.getFixedEnd())) {
            float startToEndDuration = onLoopDuration - mFlexibleTimeParam.getFixedStart() - mFlexibleTimeParam.getFixedEnd();
            if (mFlexibleTimeParam.isFixedStartVisibility()) {
                time -= mFlexibleTimeParam.getFixedStart();
            }
            // Time still inside the head is not wrapped, so the head plays once; time 0.5 becomes
            // −0.5, giving (−0.5 + 1) / 5 = 0.1.
            if (time >= 0) {
                time %= startToEndDuration;
            }
            progress = (mFlexibleTimeParam.isFixedStartVisibility() ? time + mFlexibleTimeParam.getFixedStart() : time) / onLoopDuration;
        } else {
            progress = (onLoopDuration - mFlexibleTimeParam.getFixedEnd() + (time - (duration - mFlexibleTimeParam.getFixedEnd()))) / onLoopDuration;
        }
        return progress;
    }
}
