/*
 * Wraps one picture-in-picture CollageInfo as an editable timeline item. It copies level and
 * start/end from the info on creation or restore(), lets the base class edit them, and writes them
 * back through apply(), which also upserts the collage via DataManager. onDrawData paints the name
 * and a strip of cached thumbnails, tiled one image per PIP_WIDTH pixels and clipped to
 * mDrawRectF. The strip is masked to rounded corners. onDrawOther adds morph and bound-scene
 * badges. getTimeMin/getTimeMax bound how far a video clip can be stretched against its source.
 * Missing thumbnails are requested from ThumbNailPIPDownUtils and drawn on a later pass.
 */
package com.pelvovik.model.timedata;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;

import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.manager.DataManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.utils.EditStaticCode;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.ThumbNailPIPDownUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.cache.ThumbNailCache;
import com.alvaza.base.http.MD5;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;

import java.util.ArrayList;
import java.util.List;

/**
 * 画中画数据
 */
public class TimeDataCollage extends TimeDataInfo<CollageInfo>{

    /**
     * Shared by copies made with copy(), so apply() on any copy edits the same info object.
     */
    private final CollageInfo mCollageInfo;

    /**
     * Badge icons are decoded lazily on first draw and then reused for every later frame.
     */
    private Bitmap mMorphBitmap;
    private Bitmap mBindBmp;

    /**
     * Placeholder pre-scaled so its width equals PIP_WIDTH; decoded again only if missing or
     * recycled.
     */
    private Bitmap mPlaceholderBmp;
    /**
     * Horizontal pixel shift applied to still-image tiles; kept within (-PIP_WIDTH, PIP_WIDTH) by
     * the modulo in setImageTrimDistance.
     */
    private float mImageTrimDistance = 0;

    private final RectF mRectImage = new RectF();
    private final RectF mRectPIP = new RectF();
    private final Rect mRectShow = new Rect();
    private final RectF mBitmapRectF = new RectF();
    /**
     * Fill paint for the rounded badge background behind the morph icon.
     */
    private final Paint mPaint = new Paint();
    private final RectF mRectF = new RectF();
    /**
     * DST_IN keeps layer pixels only where the mask is opaque, which is what cuts the strip to
     * rounded corners.
     */
    private final Xfermode mXfermodePIP;

    /**
     * Copy constructor: takes timeline bounds from the source item rather than from the info
     * (restore() is not called), so an in-progress edit carries over, while the image trim shift
     * starts again at 0.
     */
    private TimeDataCollage(TimeDataCollage transparent) {
        super(transparent.mContext);
        this.mId = transparent.mId;
        this.mColor = transparent.mColor;
        this.mName = transparent.mName;
        this.mBitmap = transparent.mBitmap;
        this.mTime = transparent.mTime;
        this.mIndex = transparent.mIndex;
        this.mType = transparent.mType;
        this.mLevel = transparent.mLevel;

        mImageTrimDistance = 0;
        mXfermodePIP = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

        setTimeLine(transparent.getTimelineStart(), transparent.getTimelineEnd());
        mCollageInfo = transparent.mCollageInfo;

        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        // The white set above is overwritten; the badge background ends up in the bg_audio color.
        mPaint.setColor(ContextCompat.getColor(mContext, R.color.bg_audio));
    }

    /**
     * mTime is the media duration converted with Utils.s2ms; restore() then loads level and
     * timeline bounds from the info.
     */
    public TimeDataCollage(Context context, CollageInfo info, int index) {
        super(context);
        this.mCollageInfo = info;
        this.mId = mCollageInfo.getId();
        this.mColor = EditValueUtils.COLOR_PIP;
        this.mTime = Utils.s2ms(mCollageInfo.getMediaObject().getDuration());
        this.mIndex = index;
        this.mType = EditStaticCode.MODE_PIP;

        mXfermodePIP = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        mLevel = mCollageInfo.getLevel();

        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(ContextCompat.getColor(mContext, R.color.bg_audio));
        restore();
    }

    public CollageInfo getCollageInfo() {
        return mCollageInfo;
    }

    @Override
    public int getOldStart() {
        return mCollageInfo.getStart();
    }

    @Override
    public int getOldEnd() {
        return mCollageInfo.getEnd();
    }

    @Override
    public int getOldLevel() {
        return mCollageInfo.getLevel();
    }

    @Override
    public void restore() {
        // Discards unapplied edits by reloading the level and the start/end stored on the info.
        setLevel(mCollageInfo.getLevel());
        setTimeLine(mCollageInfo.getStart(), mCollageInfo.getEnd());
    }

    @Override
    public void apply(boolean change) {
        // A true flag commits the level and the moved timeline position; false treats the same
        // start/end as a trim change. Either way the millisecond bounds are converted back with
        // Utils.ms2s.
        if (change) {
            mCollageInfo.setLevel(mLevel);
            mCollageInfo.updateLineTime(Utils.ms2s(getTimelineStart()), Utils.ms2s(getTimelineEnd()));
        } else {
            mCollageInfo.updateTrimTime(Utils.ms2s(getTimelineStart()), Utils.ms2s(getTimelineEnd()));
        }
        // Requires a listener to be set, since the target video comes from it.
        DataManager.upInsertCollage(mListener.getVideo(), mCollageInfo);
    }

    @Override
    public void setRealLevel(int level) {
        mCollageInfo.setLevel(level);
    }

    @Override
    public TimeDataInfo<CollageInfo> copy() {
        // The copy shares mCollageInfo, so it edits the same underlying collage.
        return new TimeDataCollage(this);
    }

    @Override
    public void onDrawData(Canvas canvas) {
        drawName(canvas);
        drawCollage(canvas);
    }

    @Override
    public void onDrawOther(Canvas canvas) {
        if (mSelected) {
            drawFrame(canvas);
        }
        //绘制 MorphBitmap
        if (mMorphBitmap == null) {
            mMorphBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_morph_nail);
        }

        // Badge slot sits 20px right and 15px below the item's top-left, sized to the morph icon;
        // the bind badge reuses this slot when there is no morph badge.
        mBitmapRectF.set(mDrawRectF.left + 20, mDrawRectF.top + 15, mDrawRectF.left + 20 + mMorphBitmap.getWidth(), mDrawRectF.top + 15 + mMorphBitmap.getHeight());
        // Background is widened by 10px on each side with corner radius 10 before the icon is
        // drawn on top.
        if (mCollageInfo.isImportMorph()) {
            mRectF.set(mBitmapRectF);
            mRectF.left = mBitmapRectF.left - 10;
            mRectF.right = mBitmapRectF.right + 10;
            canvas.drawRoundRect(mRectF, 10, 10, mPaint);
            canvas.drawBitmap(mMorphBitmap, null, mBitmapRectF, null);
            //下一个
            mBitmapRectF.offset(mBitmapRectF.width() + 30, 0);
        }

        //其它Bitmap
        if (mCollageInfo.isBindScene()) {
            if (mBindBmp == null) {
                mBindBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_bind);
            }
            mRectF.set(mBitmapRectF);
            mRectF.left = mBitmapRectF.left - 10;
            mRectF.right = mBitmapRectF.right + 10;
            // With a bound scene, its first media's cached thumbnail is drawn under the bind icon;
            // this assumes the scene has at least one media. Nothing is requested if the cache
            // misses.
            Scene scene = mCollageInfo.getMediaObject().getBindScene();
            if (scene != null) {
                MediaObject object = scene.getAllMedia().get(0);
                // Cache key is the media path with 100 appended, hashed with MD5, matching how
                // that thumbnail is stored.
                String key = object.getMediaPath() + 100;
                Bitmap bmp = ThumbNailCache.getInstance().getCache(MD5.getMD5(key));
                if (bmp != null) {
                    canvas.drawBitmap(bmp, null, mBitmapRectF, null);
                }
            }
            canvas.drawBitmap(mBindBmp, null, mBitmapRectF, null);
        }
    }

    @Override
    public CollageInfo getData() {
        return mCollageInfo;
    }

    /**
     * 设置图片位移距离
     *
     * @param distance 包含位移的偏移值
     */
    public void setImageTrimDistance(int distance) {
        // Accumulates the shift and wraps it with Java's %, which keeps the dividend's sign. For
        // example, with a PIP_WIDTH of 60, a previous 0, left 100 and distance 30 give 70 % 60 =
        // 10.
        mImageTrimDistance = (mImageTrimDistance + mDrawRectF.left - distance) % EditValueUtils.PIP_WIDTH;
    }

    /**
     * 绘制画中画|拼图
     *
     * @param canvas
     */
    private void drawCollage(Canvas canvas) {
        // All strip drawing happens in an offscreen layer so the DST_IN mask below affects only
        // this item; every return path restores to this count.
        int current_layer = canvas.saveLayer(0, 0, mWidth, mHeight, mDataPaint, Canvas.ALL_SAVE_FLAG);
        mDataPaint.setXfermode(null);
        // A collapsed item draws nothing, and getBitmapRoundRect is never reached with a zero size
        // from here.
        if (mDrawRectF.width() <= 0) {
            canvas.restoreToCount(current_layer);
            return;
        }
        // Only left and right change per tile; vertical extent always follows the item.
        mRectImage.set(0, mDrawRectF.top, 0, mDrawRectF.bottom);

        ArrayList<Integer> list = mCollageInfo.getTime();
        if (list != null && list.size() > 0) {

            MediaObject mo = mCollageInfo.getMediaObject();
            // Scales time to pixels: one PIP_WIDTH tile stands for ITEM_TIME scaled by
            // PIP_WIDTH/THUMB_WIDTH, so slotDuration and itemDuration are in the same units as the
            // cache keys.
            float widthRatio = 1f * EditValueUtils.PIP_WIDTH / EditValueUtils.THUMB_WIDTH;
            int slotDuration = (int) (Utils.s2ms(1f) * widthRatio);

            //真实的帧间距
            int itemDuration = (int) (Utils.s2ms(EditValueUtils.ITEM_TIME) * widthRatio);
            Bitmap thumb = null;

            //寻找最近的图片
            for (int i = 0; i < list.size(); i++) {
                // Integer division snaps the frame time down to a multiple of slotDuration, then
                // takes its midpoint. For example, with itemDuration 1500 and slotDuration 1000,
                // i = 3 gives 4000 + 500 = 4500.
                int frameTime = i * itemDuration / slotDuration * slotDuration + slotDuration / 2;
                //将对应的图片拿到-可能为空
                Bitmap bitmap = ThumbNailCache.getInstance().getCache(mCollageInfo.getKey(frameTime));
                if (bitmap != null) {
                    // The first cached frame found, in list order, becomes the fallback drawn
                    // wherever a specific frame is missing.
                    thumb = Bitmap.createBitmap(bitmap);
                    break;
                }
            }

            //thumb为空，就启动下载
            if (thumb == null || thumb.isRecycled()) {
                // Starts a download for the whole collage; the placeholder is shown until the
                // cache fills.
                ThumbNailPIPDownUtils.getInstance().down(mCollageInfo);
                //没有缓存图，使用占位图
                if (mPlaceholderBmp == null || mPlaceholderBmp.isRecycled()) {
                    Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.placeholder);
                    // Scales uniformly by width only, so the height follows the placeholder's
                    // aspect ratio.
                    float scaleX = EditValueUtils.PIP_WIDTH * 1f / bmp.getWidth();
                    Matrix matrix = new Matrix();
                    matrix.postScale(scaleX, scaleX);
                    mPlaceholderBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
                }
                thumb = mPlaceholderBmp;
            }

            //是否是图片
            if (Utils.isImage(mo)) {
                // Runs i = -1, 0, 1, … and stops only when i is set to -100 (then -99 fails the
                // test). Starting at -1 covers a tile shifted right by mImageTrimDistance that
                // still overlaps the left edge.
                for (int i = -1; i >= -1; i++) {
                    mRectShow.set(0, 0, EditValueUtils.PIP_WIDTH, EditValueUtils.PIP_HEIGHT);
                    float l = EditValueUtils.PIP_WIDTH * i + mImageTrimDistance;
                    float r = EditValueUtils.PIP_WIDTH * (i + 1) + mImageTrimDistance;
                    //1px的容差
                    if (r <= 1) {
                        continue;
                    }
                    if (l <= 1) {
                        // Left clip: with PIP_WIDTH 60 and shift 20, tile -1 spans -40..20, so
                        // source columns 41..60 are drawn into 1..20.
                        mRectShow.left = (int) (EditValueUtils.PIP_WIDTH - r + 1);
                        l = 1;
                    }
                    if (l <= mDrawRectF.width() && r >= mDrawRectF.width() - 1) {
                        // Right clip: with width 100 and tile 80..140 (PIP_WIDTH 60), the source
                        // right edge becomes 60-140+99 = 19, drawn into 80..99, and this is the
                        // last tile.
                        mRectShow.right = (int) (EditValueUtils.PIP_WIDTH - r + mDrawRectF.width() - 1);
                        r = mDrawRectF.width() - 1;
                        i = -100;
                    }
                    // A tile starting at or past the right edge ends the loop without drawing.
                    if (l >= mDrawRectF.width() - 1) {
                        i = -100;
                        continue;
                    }
                    mRectImage.left = l + mDrawRectF.left;
                    mRectImage.right = r + mDrawRectF.left;
                    if (!thumb.isRecycled()) {
                        canvas.drawBitmap(thumb, mRectShow, mRectImage, mDataPaint);
                    }
                }
            } else {
                //获取截取开始时间,在原素材上的开始时间
                int startTime = Utils.s2ms(mo.getTrimStart());
                //处理拖动过程中的时间
                if (3 != mMoveStatue) {
                    // Outside move state 3, the distance the item has been dragged from the
                    // media's original timeline start is added, so frames stay anchored to source
                    // time.
                    startTime += (getTimelineStart() - Utils.s2ms(mo.getTimelineFrom()));
                }
                //根据裁剪时间计算出相对于原始帧的偏移
                startTime = -(int) (startTime / (itemDuration + 0f) * EditValueUtils.PIP_WIDTH);

                // Bounded both by ten times the cached frame count and by i staying non-negative;
                // the right-edge checks set i to -2 to stop.
                for (int i = 0; i < (list.size() * 10) && i >= 0; i++) {
                    int frameTime = (int) (i * itemDuration * mo.getSpeed() / slotDuration * slotDuration + slotDuration / 2);
                    // Frames past the last cached time reuse the last entry of the list.
                    if (frameTime > list.get(list.size() - 1)) {
                        frameTime = list.get(list.size() - 1);
                    }

                    //将对应的图片拿到-可能为空
                    Bitmap bitmap = ThumbNailCache.getInstance().getCache(mCollageInfo.getKey(frameTime));
                    if (bitmap == null) {
                        // Requests just this frame and draws the fallback thumb meanwhile.
                        ThumbNailPIPDownUtils.getInstance().downloadImage(mCollageInfo.getThumbTime(frameTime), mCollageInfo.getKey(frameTime), 1);
                        bitmap = thumb;
                    }
                    mRectShow.set(0, 0, EditValueUtils.PIP_WIDTH, EditValueUtils.PIP_HEIGHT);

                    if (!bitmap.isRecycled()) {
                        float l = EditValueUtils.PIP_WIDTH * i + startTime;
                        float r = EditValueUtils.PIP_WIDTH * (i + 1) + startTime;

                        // Tiles ending left of the item are skipped. Unlike the image branch there
                        // is no 1px tolerance here.
                        if (r < 0) {
                            continue;
                        }

                        if (l <= 1) {
                            mRectShow.left = (int) (EditValueUtils.PIP_WIDTH - r + 1);
                            l = 1;
                        }

                        //结束循环(i++ 后为 -1)
                        if (l <= mDrawRectF.width() && r >= mDrawRectF.width() - 1) {
                            mRectShow.right = (int) (EditValueUtils.PIP_WIDTH - r + mDrawRectF.width() - 1);
                            r = mDrawRectF.width() - 1;
                            i = -2;
                        }

                        // The first tile starting beyond the item width ends the loop.
                        if (l >= mDrawRectF.width()) {
                            i = -2;
                            continue;
                        }

                        mRectImage.left = l + mDrawRectF.left;
                        mRectImage.right = r + mDrawRectF.left;
                        if (!bitmap.isRecycled()) {
                            canvas.drawBitmap(bitmap, mRectShow, mRectImage, mDataPaint);
                        }
                    }
                }
            }
            // Mask drawn with DST_IN at the item's current size, rebuilt each frame, clips
            // everything in the layer to the rounded rectangle.
            mDataPaint.setXfermode(mXfermodePIP);
            //圆角遮罩
            mRectPIP.set(mDrawRectF);
            canvas.drawBitmap(getBitmapRoundRect((int) mRectPIP.width(), (int) mRectPIP.height()), null, mDrawRectF, mDataPaint);
            mDataPaint.setXfermode(null);
        }
        canvas.restoreToCount(current_layer);
    }

    /**
     * 返回绘制带圆角的矩形bitmap
     */
    private Bitmap getBitmapRoundRect(int width, int height) {
        // Non-positive sizes fall back to 50, since Bitmap.createBitmap rejects zero or negative
        // dimensions.
        width = width <= 0 ? 50 : width;
        height = height <= 0 ? 50 : height;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int color = Color.WHITE;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        RectF rectF = new RectF(0, 0, width, height);
        canvas.drawRoundRect(rectF, 10, 10, paint);

        return bitmap;
    }


    @Override
    public void drawFrame(Canvas canvas) {
        super.drawFrame(canvas);
        // Keyframe markers are drawn only for non-morph clips, taken from the first animation
        // group. The first and last animation objects are skipped, so at least three are needed to
        // show any marker.
        if (!mCollageInfo.isImportMorph()) {
            List<AnimationGroup> groups = mCollageInfo.getMediaObject().getAnimGroupList();
            if (groups != null && groups.size() > 0) {
                List<AnimationObject> list = groups.get(0).getAnimationObjectList();
                if (list != null) {
                    int time;
                    for (int i = 1; i < list.size() - 1; i++) {
                        time = Utils.s2ms(list.get(i).getAtTime()) + getTimelineStart();
                        drawKeyframeItem(canvas, time, i);
                    }
                }
            }
        }
    }

    @Override
    public int getTimeMin() {
        MediaObject mo = mCollageInfo.getMediaObject();
        if (mo.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            float time;
            // With a speed curve, the current duration is scaled by trimEnd/(trimEnd-trimStart).
            // Without one, trimEnd is divided by speed. Either way, time is the played length from
            // source start to trimEnd.
            if (mo.getSpeedCurvePoints().size() > 0) {
                time = mo.getDuration() * mo.getTrimEnd() /
                        (mo.getTrimEnd() - mo.getTrimStart());
            } else {
                time = mo.getTrimEnd() / mo.getSpeed();
            }
            // Earliest start keeps the end fixed: with trimEnd 6, speed 2 and no curve, time is 3
            // and the start can move to the end minus Utils.s2ms(3). Non-video media reports 0.
            return mCollageInfo.getEnd() - Utils.s2ms(time);
        }
        return 0;
    }

    @Override
    public int getTimeMax() {
        MediaObject mo = mCollageInfo.getMediaObject();
        if (mo.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            float time;
            if (mo.getSpeedCurvePoints().size() > 0) {

                time = mo.getDuration() * (mo.getIntrinsicDuration() - mo.getTrimStart()) /
                        (mo.getTrimEnd() - mo.getTrimStart());
            } else {
                time = (mo.getIntrinsicDuration() - mo.getTrimStart()) / mo.getSpeed();
            }
            // Latest end keeps the start fixed and adds the played length from trimStart to the
            // media's intrinsic end. For example, intrinsic 10, trimStart 2 and speed 2 give 4.
            return mCollageInfo.getStart() + Utils.s2ms(time);
        }
        return 0;
    }


    @Override
    public boolean isFreshKeyframe(int time) {
        // With no current keyframe box, the time is made relative to the clip start and reported
        // fresh if judgeKey matches any inner keyframe.
        if (mCurrentKeyRectF.width() == 0) {
            List<AnimationGroup> groups = mCollageInfo.getMediaObject().getAnimGroupList();
            if (groups != null && groups.size() > 0) {
                List<AnimationObject> list = groups.get(0).getAnimationObjectList();
                if (list != null) {
                    time -= mCollageInfo.getStart();
                    for (int i = 1; i < list.size() - 1; i++) {
                        if (judgeKey(Utils.s2ms(list.get(i).getAtTime()), time)) {
                            return true;
                        }
                    }

                }
            }
            return false;
        } else {
            // With a current keyframe box, the time is fresh once it moves more than
            // KEYFRAME_RANGE from the time at that box's center.
            time -= calculationTime((int) mCurrentKeyRectF.centerX());
            return Math.abs(time) > KEYFRAME_RANGE;
        }
    }

    @Override
    public boolean isChangeWidth() {
        // Always reports that this item's width can change.
        return true;
    }

    @Override
    public boolean onCopy(int time) {
        // Always returns false for any time.
        return false;
    }
}
