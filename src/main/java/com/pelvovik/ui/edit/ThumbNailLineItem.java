/*
 * Draws one scene of the editing timeline as a horizontal strip: a background band, thumbnails
 * tiled across its width, keyframe markers when selected, and small badges for duration, speed,
 * mute, anti-shake and morph state. setScene or changeScene sets the width from the scene
 * duration, the global time per thumbnail and the thumbnail width, and setScene builds the list of
 * thumbnail time keys. startLoadPicture queues snapshot jobs for keys near the playhead on a
 * shared pool; finished jobs store bitmaps in a cache keyed by media path and time, then post a
 * redraw through a main-looper handler. setPosition moves the playhead relative to this item,
 * which decides which tiles are drawn, where badges sit and which keyframe is highlighted. A scene
 * must be set before setPosition, setMute or startLoadPicture, which read its media.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.model.CurveInfo;
import com.pelvovik.model.KeyframeInfo;
import com.pelvovik.model.RunnablePriority;
import com.pelvovik.model.VideoOb;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.utils.EditThreadPoolUtils;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.ThumbNailDownUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.cache.ThumbNailCache;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ThumbNailLineItem extends View {
    /**
     * Horizontal padding around badge backgrounds, and also the head and tail inset used until
     * setNum runs.
     */
    public final static int PADDING_LR = 6;
    public final static int PADDING_TB = 10;
    public final static int RADIUS = 5;
    /**
     * Inset that setNum gives the inner sides of items; the first item's head and the last item's
     * tail get zero.
     */
    public final static int SHRINK_WIDTH = 6;

    /**
     * Message code workers post so the main thread redraws once new bitmaps are cached.
     */
    private final int THUMB_ITEM = 6;

    private NailLineItemListener mListener;
    private Context mContext;
    private MediaObject mMediaObject;
    private Scene mScene;
    /**
     * True when the item is in mix-loading state or its media's mix factor is zero; drives the
     * mute badge.
     */
    private boolean mIsMute = false;//混音
    private RectF mMuteRct;
    private RectF mShakeRectF = new RectF();
    private RectF mMorphRectF = new RectF();

    /**
     * Usable timeline width in pixels: on a tablet the longer screen side minus the edit menu
     * width, otherwise the screen width.
     */
    private int mScreenWidth;
    private int mViewWidth, mViewHeight;

    /**
     * mItemTime is the milliseconds one thumbnail tile covers, re-read from the global setting on
     * each draw and on zoom.
     */
    private int mThumbWidth, mThumbHeight, mItemTime;

    private Handler mHandler;

    private Paint mPaint, mTextPain, mBgPaint, mEndingText;
    //占位图片
    private Bitmap mPlaceholderBmp, mMuteBitmap, mSpeedBmp, mShakeBitmap, mMorphBitmap;
    /**
     * Copy of the first cached frame found, used for tiles whose own frame is not cached yet and
     * kept across draws.
     */
    private Bitmap mFixedInfo;

    /**
     * Measured width and height in pixels, filled by setScene and changeScene and reported by
     * onMeasure.
     */
    private int[] mParams = new int[2];
    private RectF mRectImage = new RectF();
    private Rect mRectShow = new Rect();
    private boolean mIsSelect = false;
    /**
     * When set, the ending label is not drawn even for an ending scene.
     */
    private boolean mIsUpSelect = false;
    public final static int TEXT_LR_DISTANCE = 20;
    public final static int TOP_DISTANCE = 15;
    public final static int UP_AND_DOWN = 18;
    /**
     * Formats speed with one decimal, e.g. 2 becomes 2.0.
     */
    private DecimalFormat mDf = new DecimalFormat("0.0");
    private Rect mTimeRect = new Rect();
    private RectF mTimeBgRect = new RectF();
    /**
     * Marks the ending scene, which shows the ending label and no badges.
     */
    private boolean mIsEnding = false;

    /**
     * Horizontal shift of still-image tiles while trimming, kept within one tile width by
     * setImageTrimDistance.
     */
    private float mImageTrimDistance = 0;

    public ThumbNailLineItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ThumbNailLineItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {

        this.mContext = context;
        this.mItemTime = Utils.s2ms(EditValueUtils.ITEM_TIME);
        this.mViewWidth = EditValueUtils.THUMB_WIDTH;
        this.mViewHeight = EditValueUtils.THUMB_HEIGHT;
        // Tablets use a fixed 40 dp height and subtract the edit menu from the width.
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {//平板
            // Taking the longer side makes the width the same in either orientation.
            if (CoreUtils.getMetrics().widthPixels < CoreUtils.getMetrics().heightPixels) {
                mScreenWidth = CoreUtils.getMetrics().heightPixels - EditValueUtils.EDIT_MENU_WIDTH;
            } else {
                mScreenWidth = CoreUtils.getMetrics().widthPixels - EditValueUtils.EDIT_MENU_WIDTH;
            }
            mViewHeight = CoreUtils.dip2px(context, 40);
        } else {
            mScreenWidth = CoreUtils.getMetrics().widthPixels;
        }
        mThumbWidth = mViewWidth;
        mThumbHeight = mViewHeight;
        mRectImage.set(0, 0, 0, mViewHeight);
        // Tiles needed to cover half the screen plus two spare, e.g. 720 / 100 / 2 + 2 = 5 with
        // integer division. The field is static, so each new instance overwrites it for all.
        NAIL_NUM = mScreenWidth / mThumbWidth / 2 + 2;

        Bitmap source;
        Matrix matrix;
        source = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder);
        // Scales the placeholder to exactly one tile width; its height follows the source aspect
        // ratio.
        float ratio = mViewWidth * 1f / source.getWidth();
        matrix = new Matrix();
        matrix.postScale(ratio, ratio);
        mPlaceholderBmp = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
                source.getHeight(), matrix, false);
        if (!source.isRecycled())
            source.recycle();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);// 消除锯齿
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        mTextPain = new Paint();
        mTextPain.setAntiAlias(true);// 消除锯齿
        mTextPain.setStyle(Paint.Style.FILL);
        mTextPain.setTextSize(CoreUtils.dip2px(mContext, 8));
        mTextPain.setTextAlign(Paint.Align.CENTER);
        mTextPain.setColor(Color.WHITE);

        Paint.FontMetrics fm = mTextPain.getFontMetrics();
        // Full line height of the label font, used to push the duration label below the speed row.
        mTextHeight = fm.bottom - fm.top;

        mEndingText = new Paint();
        mEndingText.setAntiAlias(true);// 消除锯齿
        mEndingText.setTextSize(CoreUtils.dip2px(mContext, 8));
        mEndingText.setTextAlign(Paint.Align.CENTER);
        mEndingText.setColor(Color.WHITE);

        mBgPaint = new Paint();
        mBgPaint.setAntiAlias(true);// 消除锯齿
        mBgPaint.setStyle(Paint.Style.FILL);
        mBgPaint.setColor(ContextCompat.getColor(mContext, R.color.bg_audio));
        mMuteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_mute_n);
        mMuteRct = new RectF();
        mSpeedBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_nail_line_speed);
        mShakeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_anti_shake);
        mMorphBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_morph_nail);
        mKeySelectBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_keyframe_p);
        mKeyBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_keyframe_n);

        // Half the icon size, so each keyframe rect is centred on its x position.
        mKeyWidth = mKeySelectBmp.getWidth() / 2;
        mKeyHeight = mKeySelectBmp.getHeight() / 2;
        // Tolerance in ms for treating the playhead as on a keyframe; static, so shared by all
        // items.
        KEYFRAME_RANGE = 50;

        // Bound to the main looper so pool workers can request redraws; THUMB_ITEM messages only
        // invalidate.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == THUMB_ITEM) {
                    invalidate();
                }
            }
        };

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Size comes only from mParams, ignoring the parent's specs, so the view stays 0 wide
        // until a scene is set.
        setMeasuredDimension(mParams[0], mParams[1]);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Background band between the head and tail insets; zero radius makes it a plain
        // rectangle.
        mTimeBgRect.set(mShrinkHead, 0, getWidth() - mShrinkTail, getHeight());
        canvas.drawRoundRect(mTimeBgRect, 0, 0, mBgPaint);
        // Re-read every frame so a zoom change takes effect on the next draw.
        mItemTime = Utils.s2ms(EditValueUtils.ITEM_TIME);
        // A true result means no media or no thumbnail keys yet, so keyframes and badges are
        // skipped as well.
        if (drawImage(canvas))
            return;
        boolean flag = true;
        // Tells the listener the add button may show; drawKeyframeItem sends false later in the
        // same pass if the playhead sits on a keyframe.
        if (mListener != null && mIsSelect) {
            mListener.drawAdd(true);
        }
        // Markers only show for a selected, not hidden item whose tag exists, is not a morph
        // import and has no anim info.
        if (mIsHideKeyframe || !mIsSelect || mMediaObject == null) {
        } else {
            VideoOb tag = (VideoOb) mMediaObject.getTag();
            if (tag == null || tag.isImportMorph()) {
            } else {
                if (tag.getAnimInfo() == null) {
                    mKeyRectF.set(0, getHeight() / 2f - mKeyHeight, 0, getHeight() / 2f + mKeyHeight);
                    List<AnimationGroup> animGroupList = mMediaObject.getAnimGroupList();
                    if (animGroupList != null && animGroupList.size() > 0) {
                        List<AnimationObject> animationObjectList = animGroupList.get(0).getAnimationObjectList();
                        if (animationObjectList != null) {
                            // Every stored entry is reset before this pass updates them by index.
                            for (KeyframeInfo k : mKeyframeList) {
                                k.reset();
                            }
                            // The first and last animation objects are skipped; only inner ones
                            // become markers.
                            for (int i = 1; i < animationObjectList.size() - 1; i++) {
                                int time = Utils.s2ms(animationObjectList.get(i).getAtTime());
                                drawKeyframeItem(canvas, time, i);
                            }
                            flag = false;
                        }
                    }
                }
            }
        }
        // When no markers were laid out the list is emptied, so getKeyframeList reports none.
        if (flag) {
            mKeyframeList.clear();
        }
        drawOther(canvas);
    }

    /**
     * Returns true when nothing more should be drawn; otherwise tiles the strip and returns false,
     * also when the visible time window is empty so badges still draw.
     */
    private boolean drawImage(Canvas canvas) {
        if (mMediaObject == null)
            return true;
        //画视频缩略图
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), mPaint, Canvas.ALL_SAVE_FLAG);
        //显示图片
        Bitmap showImage;
        // A copy from an earlier draw is reused; otherwise the last key's frame is preferred, then
        // any cached key scanned from the end, and the first hit is copied into mFixedInfo so
        // later draws skip the search.
        if (mFixedInfo != null && !mFixedInfo.isRecycled()) {
            showImage = mFixedInfo;
        } else {
            if (mTime.size() == 0) {
                // Each return after saveLayer restores to its count so the canvas save stack stays
                // balanced.
                canvas.restoreToCount(saveCount);
                return true;
            }
            Integer key = mTime.get(mTime.size() - 1);
            showImage = getBitmapCache(key);
            if (showImage == null) {
                for (int i = mTime.size() - 1; i >= 0; i--) {
                    // Tile i's time rounded down to a whole second plus 100 ms, the form setScene
                    // uses, e.g. i = 2 at 1500 ms per tile gives 3000 / 1000 * 1000 + 100 = 3100.
                    int j = i * mItemTime / 1000 * 1000 + 100;
                    showImage = getBitmapCache(j);
                    if (showImage != null) {
                        mFixedInfo = Bitmap.createBitmap(showImage);
                        showImage = mFixedInfo;
                        break;
                    }
                }
            } else {
                mFixedInfo = Bitmap.createBitmap(showImage);
                showImage = mFixedInfo;
            }
        }
        if (showImage == null || showImage.isRecycled()) {
            showImage = mPlaceholderBmp;
        }

        //计算出缩略图的开始时间
        int stepTime = mScreenWidth / mThumbWidth * mItemTime;
        // The window spans one screen of time each side of the playhead, e.g. 720 / 100 * 1000 =
        // 7000 ms, clamped to 0 and the scene duration.
        int startTime = Math.max(mPosition - stepTime, 0);
        int endTime = Math.min(mPosition + stepTime, Utils.s2ms(mMediaObject.getDuration()));
        // An empty window means the playhead is far from this item, so tiles are skipped but
        // badges still draw.
        if (endTime <= startTime) {
            canvas.restoreToCount(saveCount);
            return false;
        }
        boolean flag = true;
        // Still images repeat one bitmap in tiles shifted left by mImageTrimDistance; starting at
        // i = -1 fills the gap that shift opens at the left edge, and flag keeps the loop going
        // until the right edge.
        if (Utils.isImage(mMediaObject)) {
            //一个缩略图，不出现间隙
            for (int i = -1; i < 0 || flag; i++) {
                mRectShow.set(0, 0, mThumbWidth, mThumbHeight);
                float left = i * mViewWidth - mImageTrimDistance;
                float right = (i + 1) * mViewWidth - mImageTrimDistance;
                // Tiles ending before the head inset are skipped.
                if (right <= mShrinkHead)
                    continue;
                // A tile crossing the head inset is clipped on canvas and source alike, e.g. width
                // 100, shift 30, inset 6: tile 0 spans -30 to 70, becomes 6 to 70 and shows source
                // columns 36 to 100.
                if (left <= mShrinkHead) {
                    left = mShrinkHead;
                    mRectShow.left = (int) (mThumbWidth - right + mShrinkHead);
                }

                // An item narrower than its head inset has its first tile start past the right edge.
                if (left >= getWidth())
                    break;
                // The tile reaching the tail inset is clipped to it, and clearing flag ends the
                // loop.
                if (left < getWidth() && right >= getWidth() - mShrinkTail) {
                    mRectShow.right = (int) (mThumbWidth - right + getWidth() - mShrinkTail);
                    right = getWidth() - mShrinkTail;
                    flag = false;
                }
                mRectImage.left = left;
                mRectImage.right = right;
                if (!showImage.isRecycled())
                    canvas.drawBitmap(showImage, mRectShow, mRectImage, mPaint);
                else
                    canvas.drawBitmap(mPlaceholderBmp, mRectShow, mRectImage, mPaint);
            }
        } else {
            // For video, tile i shows the frame near media time i * mItemTime * speed, and the
            // strip is shifted left by the trimmed-off start.
            int imgTrimStart = Utils.s2ms(mMediaObject.getTrimStart());
            int imgTrimEnd;
            if (mMediaObject.isMotionImage())
                imgTrimEnd = Utils.s2ms(mMediaObject.getMotionIntrinsicDuration());
            else
                imgTrimEnd = Utils.s2ms(mMediaObject.getIntrinsicDuration());
            // Pixel position of media time 0, e.g. trim start 2500 ms, 1000 ms per tile, speed 1
            // and width 100 give -250.
            int left = (int) (-imgTrimStart / (0f + mItemTime) / mMediaObject.getSpeed() * mViewWidth);
            // Index of the tile holding the window start; with those numbers and startTime 0 it is
            // 2, whose tile spans -50 to 50 px.
            int showTime = (int) (((0f + startTime) * mMediaObject.getSpeed() + imgTrimStart) / mItemTime / mMediaObject.getSpeed());
            for (int i = showTime; i >= 0; ) {
                // i is advanced inside the body and set to -1 to stop. The media time is wrapped
                // at the intrinsic end and rounded to a key of the form n * 1000 + 100, e.g. tile
                // 2 above gives 2100.
                int thumbTime = (int) (mItemTime * i * mMediaObject.getSpeed() % imgTrimEnd) / 1000 * 1000 + 100;

                // Stops once tiles lie more than 2 s of media past the window end.
                if (thumbTime > endTime * mMediaObject.getSpeed() + imgTrimStart + 2000)
                    break;
                // Within the last second the final mTime entry is used, which setScene places in
                // the middle of the leftover part.
                if (imgTrimEnd - thumbTime < 1000) {
                    thumbTime = mTime.get(mTime.size() - 1);
                }
                Bitmap thumb = getBitmapCache(thumbTime);
                // Uncached frames fall back to the fixed copy or the placeholder chosen above.
                if (thumb == null) {
                    thumb = showImage;
                }
                mRectShow.set(0, 0, mThumbWidth, mThumbHeight);
                //判断是否超出最左侧
                int startWidth = left + i * mViewWidth;
                i++;
                int endWidth = left + i * mViewWidth;
                // Same head-inset clipping as for still images, in whole pixels.
                if (endWidth < mShrinkHead)
                    continue;
                if (startWidth <= mShrinkHead) {
                    mRectShow.left = mThumbWidth - endWidth + mShrinkHead;
                    startWidth = mShrinkHead;
                }
                //判断是否超出最右侧
                // An item narrower than its head inset has its first tile start past the right edge.
                if (startWidth > getWidth())
                    break;
                // The last visible tile is clipped at the tail inset, and i = -1 ends the loop.
                if (startWidth <= getWidth() && endWidth >= getWidth() - mShrinkTail) {
                    mRectShow.right = mThumbWidth - endWidth + getWidth() - mShrinkTail;
                    endWidth = getWidth() - mShrinkTail;
                    i = -1;
                }
                mRectImage.left = startWidth;
                mRectImage.right = endWidth;
                if (!thumb.isRecycled())
                    canvas.drawBitmap(thumb, mRectShow, mRectImage, mPaint);
                else
                    canvas.drawBitmap(mPlaceholderBmp, mRectShow, mRectImage, mPaint);

            }

        }
        canvas.restoreToCount(saveCount);
        return false;
    }

    private boolean mIsHideKeyframe = false;

    /**
     * Badges go left to right; each next one starts after the background right edge that the
     * previous draw step left in mTimeBgRect.
     */
    private void drawOther(final Canvas canvas) {

        // The type check below reads the scene's first media, the same object setScene stores in
        // mMediaObject.
        MediaObject image = mScene.getAllMedia().get(0);
        float left = TEXT_LR_DISTANCE;
        // When selected, badges follow the playhead once it passes mid-screen, e.g. 5000 ms at 100
        // px per 1000 ms is 500 px; with a 720 px screen the offset is 140 and left becomes 160.
        if (mIsSelect && mPosition > 0) {
            // 确定添加文字的位置
            float offset = calculationWidth(mPosition) - mScreenWidth / 2f;
            if (offset >= 0) {
                left = left + offset;
            }
        }
        //画结束
        if (mIsEnding && !mIsUpSelect) {
            // Ending scenes show the ending label in place of the duration unless mIsUpSelect is
            // set.
            float top = TOP_DISTANCE;
            drawText(canvas, left, top, mContext.getString(R.string.edit_menu_ending), mEndingText);
        } else if (mIsSelect && !mIsHideTime) {
            float top = TOP_DISTANCE;
            // With the speed row shown, the duration drops one text line plus UP_AND_DOWN below
            // it.
            if (!mIsHideSpeed) {
                top = top + UP_AND_DOWN + mTextHeight;
            }
            drawText(canvas, left, top, getTime((int) (mScene.getDuration() * 1000)), mTextPain);
        }

        // Speed, mute, anti-shake and morph badges only apply to video scenes that are not the
        // ending.
        if (image.getMediaType() != MediaType.MEDIA_VIDEO_TYPE || mIsEnding) {
            return;
        }

        //速度
        if (!mIsHideSpeed) {//显示速度
            left = drawSpeed(canvas, left, image);
        } else if (!mIsHideTime) {
            // With speed hidden, the next badge starts after the duration label's background.
            left = mTimeBgRect.right + TEXT_LR_DISTANCE;
        }
        //画声音状态
        if (drawMute(canvas, left, TOP_DISTANCE)) {//显示了，就+快速技术框的长度
            left = mTimeBgRect.right + TEXT_LR_DISTANCE;
        }
        //画防抖状态
        if (drawShake(canvas, left, TOP_DISTANCE)) {//显示了，就+快速技术框的长度
            left = mTimeBgRect.right + TEXT_LR_DISTANCE;
        }
        //画异图状态
        drawMorph(canvas, left, TOP_DISTANCE);

    }

    public String getTime(int time) {
        return DateTimeUtils.stringForMillisecondTime(time, true, true);
    }

    /**
     * Morph and shake rects both take the mute icon's size, so the badges match.
     */
    private void drawMorph(Canvas canvas, float left, float top) {
        if (mMediaObject != null) {
            VideoOb tag = (VideoOb) mMediaObject.getTag();
            if (tag != null && tag.isImportMorph()) {
                mMorphRectF.set(left, top, left + mMuteBitmap.getWidth(), top + mMuteBitmap.getHeight());
                //画背景
                mTimeBgRect.left = mMorphRectF.left - PADDING_LR;
                mTimeBgRect.right = mMorphRectF.right + PADDING_LR;
                canvas.drawRoundRect(mTimeBgRect, RADIUS, RADIUS, mBgPaint);
                canvas.drawBitmap(mMorphBitmap, null, mMorphRectF, null);
            }
        }
    }

    /**
     * Shown whenever the media has a shake config; returns true so the caller moves past it.
     */
    private boolean drawShake(Canvas canvas, float left, float top) {
        if (mMediaObject != null) {
            if (mMediaObject.getShakeConfig() != null) {
                mShakeRectF.set(left, top, left + mMuteBitmap.getWidth(), top + mMuteBitmap.getHeight());
                //画背景
                mTimeBgRect.left = mShakeRectF.left - PADDING_LR;
                mTimeBgRect.right = mShakeRectF.right + PADDING_LR;
                canvas.drawRoundRect(mTimeBgRect, RADIUS, RADIUS, mBgPaint);
                canvas.drawBitmap(mShakeBitmap, null, mShakeRectF, null);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false without drawing when mute is hidden or the item is not muted.
     */
    private boolean drawMute(Canvas canvas, float left, float top) {
        if (mIsHideMute || !mIsMute) {
            return false;
        }
        mMuteRct.set(left, top, left + mMuteBitmap.getWidth(), top + mMuteBitmap.getHeight());
        //画背景
        mTimeBgRect.left = mMuteRct.left - PADDING_LR;
        mTimeBgRect.right = mMuteRct.right + PADDING_LR;
        canvas.drawRoundRect(mTimeBgRect, RADIUS, RADIUS, mBgPaint);
        canvas.drawBitmap(mMuteBitmap, null, mMuteRct, null);
        return true;
    }

    /**
     * Centres the text vertically on an icon-high row starting at top, inside a padded rounded
     * background. Bounds come from mTextPain whatever paint is passed; both paints use the same
     * text size.
     */
    private void drawText(Canvas canvas, float left, float top, String text, Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        mTextPain.getTextBounds(text, 0, text.length(), mTimeRect);
        // Distance from the text's vertical centre down to its baseline, from the font metrics.
        float offset = (fm.bottom - fm.top) / 2 - fm.bottom;
        float baseline = top + mMuteBitmap.getHeight() / 2f + offset;
        // x is the text centre because both paints align centre, so the text's left edge sits at
        // left.
        float x = left + mTimeRect.width() / 2f;
        float centerY = baseline - offset;
        mTimeBgRect.set(x - (mTimeRect.width() / 2f + PADDING_LR),
                centerY - (mTimeRect.height() / 2f + PADDING_TB),
                x + mTimeRect.width() / 2f + PADDING_LR,
                centerY + mTimeRect.height() / 2f + PADDING_TB);
        canvas.drawRoundRect(mTimeBgRect, RADIUS, RADIUS, mBgPaint);
        canvas.drawText(text, x, baseline, paint);
    }

    private RectF mSpeedRetF = new RectF();
    private float mTextHeight = 0;

    /**
     * Draws the speed icon at left, then the curve name when a curve with a non-zero id is set,
     * otherwise a speed such as 2.0x; returns where the next badge starts.
     */
    private float drawSpeed(Canvas canvas, float left, MediaObject mediaObject) {
        CurveInfo curveInfo = null;
        Object tag = mediaObject.getTag();
        if (tag instanceof VideoOb) {
            curveInfo = ((VideoOb) tag).getCurveInfo();
        }
        mSpeedRetF.set(left, TOP_DISTANCE, left + mSpeedBmp.getWidth(), TOP_DISTANCE + mSpeedBmp.getHeight());
        // The text starts one icon width plus the head inset after left.
        float x = left + (mSpeedBmp.getWidth() + mShrinkHead);
        String text = curveInfo != null && curveInfo.getId() != 0 ?
                curveInfo.getName() :
                (mDf.format(mediaObject.getSpeed()) + "x");
        //画文字
        Paint.FontMetrics fm = mTextPain.getFontMetrics();
        mTextPain.getTextBounds(text, 0, text.length(), mTimeRect);

        float offset = (fm.bottom - fm.top) / 2 - fm.bottom;
        float baseline = mSpeedRetF.centerY() + offset;
        x = x + mTimeRect.width() / 2f;
        float centerY = baseline - offset;
        // The background spans from the icon's left edge to the end of the text.
        mTimeBgRect.set(mSpeedRetF.left - PADDING_LR,
                centerY - (mTimeRect.height() / 2f + PADDING_TB),
                x + mTimeRect.width() / 2f + PADDING_LR,
                centerY + mTimeRect.height() / 2f + PADDING_TB);
        canvas.drawRoundRect(mTimeBgRect, RADIUS, RADIUS, mBgPaint);
        canvas.drawText(text, x, baseline, mTextPain);
        //画速度图标
        canvas.drawBitmap(mSpeedBmp, null, mSpeedRetF, null);
        return mTimeBgRect.right + TEXT_LR_DISTANCE;
    }

    private int mKeyHeight, mKeyWidth;
    private Bitmap mKeyBmp, mKeySelectBmp;
    private RectF mKeyRectF = new RectF();
    private RectF mCurrentKeyRectF = new RectF();

    /**
     * Centres a marker on the time's x position, keeps mKeyframeList in step for getKeyframeList,
     * and highlights it when the playhead is within KEYFRAME_RANGE ms.
     */
    private void drawKeyframeItem(Canvas canvas, int time, int index) {
        float canvasLeft = calculationWidth(time);
        mKeyRectF.left = canvasLeft - mKeyWidth;
        mKeyRectF.right = canvasLeft + mKeyWidth;
        // Markers entirely outside the view are neither drawn nor stored.
        if (mKeyRectF.right <= 0 || mKeyRectF.left >= getWidth())
            return;
        //关键帧列表里无，加入列表
        if (index >= mKeyframeList.size()) {
            // An index past the list end appends; otherwise the entry at that index is updated.
            mKeyframeList.add(new KeyframeInfo(time, mKeyRectF));
        } else {
            mKeyframeList.get(index).upData(time, mKeyRectF);
        }
        // A negative position means the playhead is before this item, so nothing is highlighted.
        if (mPosition >= 0 && Math.abs(mPosition - time) < KEYFRAME_RANGE) {
            mCurrentKeyRectF.set(mKeyRectF);
            canvas.drawBitmap(mKeySelectBmp, null, mKeyRectF, null);
            if (mListener != null)
                mListener.drawAdd(false);
        } else {
            canvas.drawBitmap(mKeyBmp, null, mKeyRectF, null);
        }
    }

    /**
     * Converts ms within the item to pixels from the global settings, e.g. 2500 ms at 1000 ms and
     * 100 px per tile gives 250.
     */
    private int calculationWidth(int time) {
        return (int) (1f * time / Utils.s2ms(EditValueUtils.ITEM_TIME) * EditValueUtils.THUMB_WIDTH);
    }

    /**
     * Number of thumbnails loaded each side of the playhead; init of every new instance overwrites
     * it.
     */
    public static int NAIL_NUM = 6;
    /**
     * Playhead time relative to this item's start in ms; negative when the playhead is before the
     * item.
     */
    private int mPosition = 0;//当前时间
    private boolean mIsHideMute = false;
    private boolean mIsHideSpeed = false;
    private boolean mIsHideTime = false;
    /**
     * Only show type 0 lets the show methods clear the hide flags.
     */
    private int mShowType = 0;
    /**
     * Head and tail insets in pixels, set by setNum.
     */
    private int mShrinkHead = PADDING_LR;
    private int mShrinkTail = PADDING_LR;
    private boolean mExMode = false;

    /**
     * 设置头部和尾部的顶格
     *
     * @param position
     * @param size
     */

    public void setNum(int position, int size) {
        // position is this item's index among size items; a single item gets neither inset.
        if (position == 0) {
            mShrinkHead = 0;
        } else {
            mShrinkHead = SHRINK_WIDTH;
        }
        if (position == size - 1) {
            mShrinkTail = 0;
        } else {
            mShrinkTail = SHRINK_WIDTH;
        }
    }

    /**
     * 设置当前时间
     *
     * @param currentTime 当前时间
     * @param position    item 的开始时间
     */

    public int setPosition(final int currentTime, final int position) {

        // 当前时间的减去之前的时间，得到此时的开始时间
        final int thePosition = currentTime - position;
        // e.g. currentTime 12000 with an item start of 10000 gives 2000 ms.
        mPosition = thePosition;
        int stepTime = mScreenWidth / mThumbWidth * mItemTime;
        int startTime = Math.max(mPosition - stepTime, 0);
        int endTime = Math.min(mPosition + stepTime, Utils.s2ms(mMediaObject.getDuration()));
        // Redraws only when the window around the playhead overlaps the item; returns the scene
        // duration in ms either way.
        if (endTime <= startTime) {
            //开始时间和结束时间一样，不改变视图
        } else
            invalidate();
        return Utils.s2ms(mMediaObject.getDuration());
    }

    /**
     * 是否处于编辑加载混音状态
     *
     * @param isMute
     */
    public void setMute(boolean isMute) {
        // Muted when the flag is passed or the mix factor is zero; redraws only when the state
        // changes.
        showMute(isMute);
        if (!isMute) {
            isMute = mMediaObject.getMixFactor() == 0;
        }
        if (isMute != mIsMute) {
            mIsMute = isMute;
            invalidate();
        }
    }

    /**
     * 设置是否被选中
     *
     * @param isSelect
     */
    public void setSelect(boolean isSelect, boolean isUpSelect) {
        mIsSelect = isSelect;
        mIsUpSelect = isUpSelect;
        // Selecting re-enables the speed badge when the show type is 0.
        showSpeed();
        invalidate();

    }

    /**
     * 获取scene信息
     */
    public Scene getScene() {
        return mScene;
    }


    /**
     * 主线添加Scene
     *
     * @param scene
     */
    public void changeScene(Scene scene) {
        // A null scene keeps the current one.
        if (scene == null) {
            return;
        }
        mScene = scene;
        mMediaObject = mScene.getAllMedia().get(0);
        this.mParams[0] = 0;
        this.mParams[1] = mViewHeight;
        int time = Utils.s2ms(scene.getDuration());
        // Width rounds up, e.g. 2501 ms at 1000 ms and 100 px per tile gives 251 px.
        mParams[0] = (int) Math.ceil(time / (mItemTime + 0f) * mViewWidth);
        // New layout params trigger a relayout, where onMeasure reports mParams.
        setLayoutParams(new FrameLayout.LayoutParams(mParams[0], mParams[1]));
        invalidate();
    }

    /**
     * 修改缩略图的时长
     */
    public void changeZoom() {
        // Picks up the new global time per tile before recomputing the width.
        mItemTime = Utils.s2ms(EditValueUtils.ITEM_TIME);
        changeScene(mScene);
    }

    /**
     * 设置是不是结束镜头
     *
     * @param flag
     */
    public void setEnding(boolean flag) {
        mIsEnding = flag;
        invalidate();
    }

    /**
     * No redraw here; the change shows on the next draw.
     */
    public void setHideKeyframe(boolean hideKeyframe) {
        mIsHideKeyframe = hideKeyframe;
    }

    /**
     * 设置视频剪切过程中图片的间距偏移值
     *
     * @param offset
     */
    public void setImageTrimDistance(float offset) {
        // Accumulated, then wrapped, e.g. 90 + 30 = 120 becomes 20 with 100 px tiles; Java's
        // remainder keeps the sign of a negative sum.
        mImageTrimDistance += offset;
        mImageTrimDistance = mImageTrimDistance % mThumbWidth;
    }

    private ArrayList<KeyframeInfo> mKeyframeList = new ArrayList<>();
    public static int KEYFRAME_RANGE;

    /**
     * Returns the live list filled by onDraw, not a copy.
     */
    public ArrayList<KeyframeInfo> getKeyframeList() {
        return mKeyframeList;
    }

    public void setBtnKeyframe(NailLineItemListener listener) {
        mListener = listener;
    }

    /**
     * 显示静音
     */
    private void showMute(boolean mute) {
        // Other show types leave the hide flag as it is.
        if (mShowType == 0) {
            mIsHideMute = false;
        }
    }

    /**
     * 显示速度
     */
    private void showSpeed() {
        if (mShowType == 0) {
            mIsHideSpeed = false;
        }
    }

    /**
     * 显示时间
     */
    private void showTime() {
        if (mShowType == 0) {
            mIsHideTime = false;
        }
    }

    /**
     * Stores the scene, mute state and thumbnail keys and sets the width; unlike changeScene it
     * truncates the width and does not invalidate.
     */
    public void setScene(Scene scene, int showType) {
        mShowType = showType;
        // Size resets to zero width even when the scene is null.
        mParams[0] = 0;
        mParams[1] = mViewHeight;
        if (scene == null) {
            return;
        }
        mScene = scene;
        mMediaObject = scene.getAllMedia().get(0);
        mIsMute = mMediaObject.getMixFactor() == 0;
        mTime.clear();
        // A still image has a single key, 100 ms.
        if (Utils.isImage(mMediaObject)) {
            mTime.add(100);
        } else {
            int imgTrimEnd;
            if (mMediaObject.isMotionImage())
                imgTrimEnd = Utils.s2ms(scene.getAllMedia().get(0).getMotionIntrinsicDuration());
            else
                imgTrimEnd = Utils.s2ms(scene.getAllMedia().get(0).getIntrinsicDuration());
            // One key per whole second at j * 1000 + 100, plus one in the middle of any remainder,
            // e.g. 3400 ms gives 100, 1100, 2100 and 3200.
            int index = imgTrimEnd / 1000;
            for (int j = 0; j < index; j++) {
                mTime.add(1000 * j + 100);
            }
            int endSurplusDuration = imgTrimEnd % 1000;
            if (endSurplusDuration > 0) {
                mTime.add(imgTrimEnd - (int) (endSurplusDuration * 0.5));
            }
        }
        int time = Utils.s2ms(scene.getDuration());
        mParams[0] = (int) (time / (mItemTime + 0f) * mViewWidth);

        setLayoutParams(new FrameLayout.LayoutParams(mParams[0], mParams[1]));
    }


    /**
     * Start time from the latest startLoadPicture call; each queued job captures its own copy.
     */
    private int mStartTime = 0;
    //根据图片的时间更新图片
    private ArrayList<Integer> mTime = new ArrayList<>();

    /**
     * currentTime is the playhead relative to this item; when negative, only the frame at the trim
     * end is loaded.
     */
    public void startLoadPicture(int currentTime, int startTime, final int priority) {
        mStartTime = startTime;
        if (mTime.size() <= 0)
            return;

        if (Utils.isImage(mMediaObject)) {
            downloadImage(mTime.get(0), priority);
            return;
        }
        //缩略图角标是按s分割的，裁剪计算的时候是按ms来计算起始时间的
        int imgTrimStart = (Utils.s2ms(mScene.getAllMedia().get(0).getTrimStart()) - 100) / 1000;
        // Trim points become key indices in whole seconds after removing the 100 ms key offset,
        // e.g. 3100 ms gives 3.
        int imgTrimEnd = (Utils.s2ms(mScene.getAllMedia().get(0).getTrimEnd()) - 100) / 1000;
        // A zero trim end index falls back to the media duration.
        if (imgTrimEnd == 0) {
            imgTrimEnd = (Utils.s2ms(mScene.getAllMedia().get(0).getDuration()) - 100) / 1000;
        }
        if (currentTime >= 0 || imgTrimEnd < 0) {
            // Above speed 1 only every step-th key loads, since one tile covers several seconds;
            // lower speeds use step 1.
            int step = (int) Math.max(1, mMediaObject.getSpeed());
            int maxIndex = NAIL_NUM * step;
            int nailIndex = imgTrimStart + (int) (currentTime * mMediaObject.getSpeed() / 1000);
            // Loads from nailIndex minus maxIndex up to nailIndex plus twice maxIndex, held within
            // 2 of the trimmed span and above 0, e.g. NAIL_NUM 5, speed 2, trim 3100 to 20100 ms,
            // currentTime 4000: maxIndex 10, nailIndex 11, start 1, end 22, loading indices 1, 3
            // to 21.
            int start = Math.max(Math.max(imgTrimStart - 2, nailIndex - maxIndex), 0);
            int end = Math.max(Math.min(imgTrimEnd + 2, nailIndex + maxIndex * 2), 0);
            for (int i = start; i < mTime.size() && i < end; i = i + step) {
                downloadImage(mTime.get(i), priority);
            }
        } else {
            // An index past the key list uses the last key.
            if (imgTrimEnd < mTime.size()) {
                downloadImage(mTime.get(imgTrimEnd), priority);
            } else {
                downloadImage(mTime.get(mTime.size() - 1), priority);
            }

        }

    }

    /**
     * drawAdd(true) comes at the start of a selected draw, drawAdd(false) when the playhead sits
     * on a keyframe.
     */
    public interface NailLineItemListener {
        void drawAdd(boolean isHide);
    }

    /**
     * Read by each snapshot job when it runs.
     */
    public void setExMode(boolean exMode) {
        mExMode = exMode;
    }

    /**
     * Same lookup as drawImage but scanning from the first key and without copying; returns the
     * placeholder when nothing is cached.
     */
    public Bitmap getThumb() {
        if (mTime.size() <= 0)
            return mPlaceholderBmp;
        Bitmap bitmap;
        Integer key = mTime.get(mTime.size() - 1);
        bitmap = getBitmapCache(key);
        if (bitmap == null) {
            for (int i = 0; i < mTime.size(); i++) {
                int j = i * mItemTime / 1000 * 1000 + 100;
                bitmap = getBitmapCache(j);
                if (bitmap != null) {
                    break;
                }
            }
        } else {
            return bitmap;
        }
        if (bitmap != null)
            return bitmap;
        return mPlaceholderBmp;
    }

    /**
     * 缓存方法
     */
    private void addCache(Integer key, Bitmap bmp) {
        // Stores under the hashed key from getKey.
        ThumbNailCache.getInstance().addCache(getKey(key), bmp);
    }

    /**
     * 取缓存方法
     */
    private Bitmap getBitmapCache(Integer key) {
        return ThumbNailCache.getInstance().getCache(getKey(key));
    }

    /**
     * 取缓存key方法
     */
    private String getKey(int key) {
        // The key is the MD5 of media path plus time, so items showing the same file find the same
        // cached frames.
        return MD5.getMD5(mMediaObject.getMediaPath() + key);
    }

    /**
     * 开启加载
     */
    private void downloadImage(final int forKey, final int priority) {
        // Returns at once if the frame is cached; otherwise clamps the key to the media's length,
        // 3000 ms for still images, and queues a prioritised job on the shared pool.
        int key = forKey;
        Bitmap bitmap = getBitmapCache(key);
        if (bitmap != null && !bitmap.isRecycled()) {//有缓存
            return;
        }
        //有些动图或者图片时长过长，限制一下最大时长
        if (mMediaObject.isMotionImage())
            key = Math.min(key, Utils.s2ms(mMediaObject.getMotionIntrinsicDuration()));
        else if (Utils.isImage(mMediaObject))
            key = Math.min(key, 3000);
        else
            key = Math.min(key, Utils.s2ms(mMediaObject.getIntrinsicDuration()));

        // The task carries key + mStartTime, and the worker subtracts the same start time again to
        // get the media-relative key it caches under. The start time is taken when the task is
        // queued.
        final int startTime = mStartTime;
        EditThreadPoolUtils.getInstance().execute(new RunnablePriority(priority, key + startTime, k -> {
            int minKey = k - startTime;
            Bitmap bit = getBitmapCache(minKey);
            // Checked again on the worker, since another job may have cached this frame meanwhile.
            if (bit == null || bit.isRecycled()) {
                Bitmap bmp = Bitmap.createBitmap(mThumbWidth, mThumbHeight, Bitmap.Config.ARGB_8888);
                // Only a successful snapshot is cached; on failure nothing is stored and no redraw
                // is posted.
                if (ThumbNailDownUtils.getInstance().getSnapshot(mContext, k, bmp, mExMode)) {
                    addCache(minKey, bmp);
                    // Reads the field once, since recycler may clear it on the main thread.
                    Handler handler = mHandler;
                    if (handler != null) {
                        // Removing pending messages first merges many finished jobs into one
                        // redraw.
                        handler.removeMessages(THUMB_ITEM);
                        handler.sendEmptyMessage(THUMB_ITEM);
                    }
                }
            }
        }));
    }

    /**
     * Drops pending redraws and clears the handler so later jobs post none; drawing from the cache
     * still works.
     */
    public void recycler() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

}
