/*
 * Represents one item on an editing timeline track and wraps a data object of type T. The item
 * keeps a span in milliseconds, where mTime is recomputed from start and end, plus a level and
 * show bounds that the caller supplies. onDraw derives mDrawRectF from those bounds, fills a
 * background, clips to it, and then calls the subclass hooks onDrawData and onDrawOther.
 * Subclasses move span and level into the wrapped object with apply and back out with restore.
 * Keyframe markers are laid out during drawing into a reused list that onClickKeyframe hit-tests
 * afterwards, and the listener supplies the playhead position and receives deletions.
 */
package com.pelvovik.model.timedata;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.TimeDataListener;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.model.KeyframeInfo;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.utils.EditStaticCode;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.PaintUtils;

import java.util.ArrayList;

public abstract class TimeDataInfo<T> {
    //绘制的时候，左右收缩
    public static final int DATA_SHRINK_LR = 1;
    //上下收缩
    public static final int DATA_SHRINK_TB = 4;


    protected int mId;
    protected int mColor;
    protected String mName;
    protected String mToningName;
    protected Bitmap mBitmap;
    /**
     * Span length in milliseconds, recomputed as end minus start by every timeline setter, though
     * setTime can overwrite it on its own.
     */
    protected int mTime;
    protected int mIndex;
    protected int mType;
    /**
     * Stays at -1 until setLevel or a subclass constructor assigns a level.
     */
    protected int mLevel = -1;
    private int mTimelineStart = 0;
    private int mTimelineEnd = 0;
    /**
     * Vertical offset that drawData subtracts from the draw rectangle on pad and deluxe layouts,
     * and that onClickKeyframe adds to the touch y.
     */
    private int mStartY = 0;

    boolean mSelected = false;
    /**
     * Recorded on each onDraw; drawData compares against mHeight to skip items that lie entirely
     * below the view.
     */
    protected int mWidth, mHeight;


    private final RectF mShowRectF = new RectF();
    /**
     * Recomputed by drawData on every draw and used as the clip region for the subclass hooks, so
     * it is only valid during and after a draw.
     */
    protected RectF mDrawRectF = new RectF();

    protected final Rect mTextRect = new Rect();
    private final Rect mBitmapRect = new Rect();
    protected TimeDataListener<T> mListener;

    private final Paint mPaint;
    /**
     * Private and only ever added to or updated in place by index, so the list never shrinks;
     * entries may hold the positions from an earlier draw.
     */
    private final ArrayList<KeyframeInfo> mKeyframeInfos = new ArrayList<>();
    /**
     * Scratch rectangle: drawFrame sets its vertical extent and drawKeyframeItem sets its
     * horizontal extent for each marker.
     */
    private final RectF mKeyRectF = new RectF();


    /**
     * Rectangle of the keyframe near the playhead; zero width means none was found in the current
     * draw pass.
     */
    RectF mCurrentKeyRectF = new RectF();
    int mTouchStatue = TimeDataInfo.TOUCH_STATUE_UP;
    int mMoveStatue = 0;
    public static int TOUCH_STATUE_DOWN = 1, TOUCH_STATUE_MOVE = 2, TOUCH_STATUE_UP = 0;
    //拆分后的文字内容
    protected boolean mIsExtractWord = false;

    //是否被选中
    protected boolean mIsSelect = false;
    //关键帧图片
    private final Bitmap mKeySelectBmp, mKeyBmp;

    public boolean isIsSelect() {
        return mIsSelect;
    }

    public void setIsSelect(boolean mIsSelect) {
        this.mIsSelect = mIsSelect;
    }


    public boolean getIsExtractWord() {
        return mIsExtractWord;
    }

    public void setIsExtractWord(boolean mIsExtractWord) {
        this.mIsExtractWord = mIsExtractWord;
    }

    protected final Bitmap mVolumeBmp;//声音音量大小

    protected Context mContext;


    public boolean split() {
        return false;
    }

    /**
     * On pad layouts the usable width excludes the edit menu; half of mScreenWidth becomes the x
     * position of time zero in drawKeyframeItem and calculationTime.
     */
    public TimeDataInfo(Context context) {
        this.mContext = context;
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            mScreenWidth = CoreUtils.getMetrics().widthPixels - EditValueUtils.EDIT_MENU_WIDTH;
        } else {
            mScreenWidth = CoreUtils.getMetrics().widthPixels;
        }


        mDataPaint = new Paint();
        mDataPaint.setStrokeWidth(1);
        mDataPaint.setAntiAlias(true);
        mDataPaint.setStyle(Paint.Style.FILL);
        mDataPaint.setTextAlign(Paint.Align.CENTER);
        mDataPaint.setTextSize(CoreUtils.dip2px(context, 10));

        mPaint = new Paint();
        mPaint.setStrokeWidth(1);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(CoreUtils.dip2px(context, 10));
        mKeySelectBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_keyframe_p);
        mKeyBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_keyframe_n);
        mVolumeBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_sound_low);
        // Half of the bitmap size is used as a half-extent around the marker centre, so the marker
        // is drawn at the bitmap's own size: a 48 px wide bitmap gives 24, spanning x-24 to x+24.
        mKeyWidth = mKeySelectBmp.getWidth() / 2;
        mKeyHeight = mKeySelectBmp.getHeight() / 2;
        // The field is static, so every construction resets the tolerance that all instances share
        // in judgeKey.
        KEYFRAME_RANGE = 50;

    }

    /**
     * True only if drawKeyframeItem found a keyframe near the playhead since the last drawFrame
     * cleared the rectangle.
     */
    public boolean isSelectKey() {
        return mCurrentKeyRectF.width() > 0;
    }

    public int getId() {
        return this.mId;
    }

    public void setId(int mId) {
        this.mId = mId;
    }

    int mScreenWidth;
    Paint mDataPaint;

    public int getColor() {
        return this.mColor;
    }

    public void setColor(int color) {
        this.mColor = color;
    }

    public String getName() {
        return this.mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public Bitmap getBitmap() {
        return this.mBitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.mBitmap = bitmap;
    }

    /**
     * 根据类型删除已有的数据
     *
     * @return 删除后需要刷新的列表
     */
    public int delete() {
        if (null != mListener) {
            mListener.onDelete(this.mIndex);
        }
        return -1;
    }

    public void onDraw(Canvas canvas, int width, int height) {
        mWidth = width;
        mHeight = height;
        // The offscreen layer is restored at the end, so the clip applied below and any paint
        // effects stay limited to this item.
        int saveLayer = canvas.saveLayer(0, 0, width, height,
                mDataPaint, Canvas.ALL_SAVE_FLAG);
        // drawData may return early for off-screen items, but the clip and both hooks still run on
        // the rectangle it has already set.
        drawData(canvas, height);
        canvas.clipRect(mDrawRectF);
        onDrawData(canvas);
        onDrawOther(canvas);
        canvas.restoreToCount(saveLayer);
    }


    public abstract void onDrawData(Canvas canvas);

    public abstract void onDrawOther(Canvas canvas);

    public int getTime() {
        return this.mTime;
    }

    public void setTime(int time) {
        this.mTime = time;
    }

    public int getIndex() {
        return this.mIndex;
    }

    public void setIndex(int index) {
        this.mIndex = index;
    }

    public int getType() {
        return this.mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public int getLevel() {
        return this.mLevel;
    }

    public void setLevel(int level) {
        this.mLevel = level;
    }

    /**
     * Both ends are in milliseconds; start 1000 and end 3500 give mTime 2500.
     */
    public void setTimeLine(int start, int end) {
        this.mTimelineStart = start;
        this.mTimelineEnd = end;
        mTime = mTimelineEnd - mTimelineStart;
    }


    public int getTimelineStart() {
        return this.mTimelineStart;
    }

    /**
     * The start is not checked against the end, so a start after the end leaves mTime negative.
     */
    public void setTimelineStart(int start) {
        this.mTimelineStart = start;
        mTime = mTimelineEnd - mTimelineStart;
    }

    public int getTimelineEnd() {
        return this.mTimelineEnd;
    }

    public void setTimelineEnd(int end) {
        this.mTimelineEnd = end;
        mTime = mTimelineEnd - mTimelineStart;
    }

    public int getTimeMax() {
        return 0;
    }

    public int getTimeMin() {
        return 0;
    }

    public void setStartY(int startY) {
        mStartY = startY;
    }

    /**
     * Tests the marker rectangles recorded during the last draw and returns the time of the first
     * one containing the point, or -1 when there is none.
     */
    public int onClickKeyframe(int x, int y) {
        if (mKeyframeInfos.size() > 0) {

            for (KeyframeInfo keyframeInfo : mKeyframeInfos) {

                if (keyframeInfo.getRectF().contains(x, mStartY + y)) {
                    return keyframeInfo.getTime();
                }
            }
        }
        return -1;
    }

    /**
     * 是否选中
     *
     * @param isSelect
     */
    public void setSelected(boolean isSelect) {
        this.mSelected = isSelect;
    }


    /**
     * 可能的状态存储
     */
    public abstract void apply(boolean isApplyLevel);

    public abstract void restore();

    public abstract void setRealLevel(int level);

    /**
     * 复制
     */
    public abstract TimeDataInfo<T> copy();

    /**
     * 获取原始的对象
     */
    public abstract T getData();


    public RectF getShowRectF() {
        return mShowRectF;
    }


    /**
     * An empty rectangle is ignored and the previous bounds are kept; the four-value overload
     * below accepts anything.
     */
    public void setShowRectF(RectF showRectF) {
        if (showRectF.isEmpty()) {
            return;
        }
        mShowRectF.set(showRectF);
    }

    public void setShowRectF(float left, float top, float right, float bottom) {
        mShowRectF.set(left, top, right, bottom);
    }

    public abstract boolean onCopy(int time);

    /**
     * Phone layouts (neither pad nor deluxe) inset the rectangle by 1 px horizontally and 2 px
     * vertically and ignore mStartY. Other layouts inset by 4 px vertically and shift up by
     * mStartY: a show rectangle from 100 to 160 with mStartY 40 becomes 64 to 116.
     */
    private void drawData(Canvas canvas, int height) {
        if (!SdkEntry.getSdkService().getUIConfig().isPad() && !SdkEntry.getSdkService().getUIConfig().isDeluxe()) {
            mDrawRectF.set(mShowRectF.left + 1, mShowRectF.top + 2, mShowRectF.right - 1,
                    mShowRectF.bottom - 2);
        } else {
            mDrawRectF.set(mShowRectF.left + 1, mShowRectF.top + 4 - mStartY, mShowRectF.right - 1,
                    mShowRectF.bottom - 4 - mStartY);
        }


        // Nothing is drawn when the item lies fully above the view or starts at or below mHeight.
        if (mDrawRectF.bottom <= 0) {
            return;
        }

        if (mDrawRectF.top >= mHeight) {
            return;
        }

        if (SdkEntry.getSdkService().getUIConfig().isDeluxe() || SdkEntry.getSdkService().getUIConfig().isPad()) {
            mDataPaint.setColor(mColor);
            canvas.drawRoundRect(mDrawRectF, 10, 10, mDataPaint);
        } else {
            // On phones the background always reaches 4 px above the bottom of the view, whatever
            // the show rectangle's bottom was.
            mDrawRectF.bottom = height - 4;
            if (mType == EditStaticCode.MODE_PIP) {
                mDataPaint.setColor(mContext.getResources().getColor(R.color.vemultitrack_pro_pip_dark_color));
            } else if (mType == EditStaticCode.MODE_TEXT_NEW || mType == EditStaticCode.MODE_TEXT_TEMPLATE) {
                mDataPaint.setColor(mContext.getResources().getColor(R.color.vemultitrack_pro_text_dark_color));
            } else if (mType == EditStaticCode.MODE_STICKER) {
                mDataPaint.setColor(mContext.getResources().getColor(R.color.vemultitrack_pro_sticker_dark_color));
            } else if (mType == EditStaticCode.MODE_MUSIC || mType == EditStaticCode.MODE_SOUND
                    || mType == EditStaticCode.MODE_RECORDING
                    || mType == EditStaticCode.MODE_FICTITIOUS_CV) {
                mDataPaint.setColor(mContext.getResources().getColor(R.color.vemultitrack_pro_music_dark_color));
            } else if (mType == EditStaticCode.MODE_EFFECT) {
                mDataPaint.setColor(mContext.getResources().getColor(R.color.vemultitrack_pro_effect_dark_color));
            } else if (mType == EditStaticCode.MODE_PARTICLE) {
                mDataPaint.setColor(mContext.getResources().getColor(R.color.vemultitrack_pro_particle_dark_color));
            } else if (mType == EditStaticCode.MODE_FILTER) {
                mDataPaint.setColor(mContext.getResources().getColor(R.color.vemultitrack_pro_filter_dark_color));
            } else if (mType == EditStaticCode.MODE_MOSAIC) {
                // For the mosaic type the wrapped object must be an MOInfo; isMask picks the
                // mosaic colour over the blur colour.
                if (((MOInfo) getData()).isMask()) {
                    mDataPaint.setColor(mContext.getResources().getColor(R.color.vemultitrack_pro_mosaic_dark_color));
                } else {
                    mDataPaint.setColor(mContext.getResources().getColor(R.color.vemultitrack_pro_gaussian_blur_dark_color));
                }
            } else if (mType == EditStaticCode.MODE_DELETE_WATERMARK) {
                mDataPaint.setColor(mContext.getResources().getColor(R.color.vemultitrack_pro_watermark_dark_color));
            } else if (mType == EditStaticCode.MODE_DOODLE) {
                // If the data is neither class, the paint keeps whatever colour it last had.
                if (getData() instanceof GraffitiInfo) {
//                涂鸦
                    mDataPaint.setColor(mContext.getResources().getColor(R.color.vemultitrack_pro_doodle_dark_color));
                } else if (getData() instanceof DoodleInfo) {
//                    涂鸦 草图  手绘
                    mDataPaint.setColor(mContext.getResources().getColor(R.color.vemultitrack_pro_graffiti_dark_color));
                }
            } else if (mType == EditStaticCode.MODE_ADJUST) {
                mDataPaint.setColor(mContext.getResources().getColor(R.color.vemultitrack_pro_tiaojie_dark_color));
            }
            canvas.drawRoundRect(mDrawRectF, 0, 0, mDataPaint);
        }

    }


    /**
     * Must run before drawKeyframeItem in each pass. It centres the marker rectangle vertically on
     * the draw rectangle, resets every stored keyframe, and clears the current-keyframe rectangle.
     */
    protected void drawFrame(Canvas canvas) {
        mKeyRectF.set(0, mDrawRectF.centerY() - mKeyHeight,
                0, mDrawRectF.centerY() + mKeyHeight);
        for (KeyframeInfo keyframeInfo : mKeyframeInfos) {
            keyframeInfo.reset();
        }
        mCurrentKeyRectF.set(0, 0, 0, 0);
    }


    /**
     * Draws the name alone, the toning name alone, or both joined with "|", and draws nothing when
     * both are empty. Text starts 20 px in from the left and is ellipsized to fit the right edge
     * less 10 px: a rectangle from 0 to 200 leaves 170 px.
     */
    void drawName(Canvas canvas) {
        boolean isRemovePoint = false;

        if ((getData() instanceof StickerInfo) || (getData() instanceof WordInfoExt) || ((getData() instanceof MOInfo))) {
            isRemovePoint = true;
        }
        //只显示名字
        if (!TextUtils.isEmpty(mName) && TextUtils.isEmpty(mToningName)) {
            Paint.FontMetrics fontMetrics = this.mPaint.getFontMetrics();
            mPaint.getTextBounds(mName, 0, mName.length(), mTextRect);
            // Offset that centres the text vertically on the baseline position. It is added to a
            // point 10 dp below the item's top (30 px on a 3x screen), so a 40 px row shows it too.
            float y = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
            float x = mDrawRectF.left + 20;
            float paddingTop = y + (CoreUtils.dip2px(mContext, 10) + mDrawRectF.top);

            // Sticker, word and MO items anchor the text near the bottom of the rectangle rather
            // than near the top.
            if (isRemovePoint) {
                // The baseline is placed size[1] plus 10 px above the bottom of the rectangle.
                int[] size = PaintUtils.getHeight(mPaint);
                paddingTop = mDrawRectF.bottom - size[1] - 10;
            }

            mPaint.setColor(Color.WHITE);

            if (mTextRect.width() > mDrawRectF.right - x - 10) {
                String name = TextUtils.ellipsize(mName, new TextPaint(mPaint), mDrawRectF.right - x - 10,
                        TextUtils.TruncateAt.END).toString();
                canvas.drawText(name, x, paddingTop, mPaint);
            } else {
                canvas.drawText(mName, x, paddingTop, mPaint);
            }


        } else if (TextUtils.isEmpty(mName) && !TextUtils.isEmpty(mToningName)) {//只显示调色名
            Paint.FontMetrics fontMetrics = this.mPaint.getFontMetrics();
            mPaint.getTextBounds(mToningName, 0, mToningName.length(), mTextRect);
            float y = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
            float x = mDrawRectF.left + 20;
            float paddingTop = y + (CoreUtils.dip2px(mContext, 10) + mDrawRectF.top);

            if (isRemovePoint) {
                int[] size = PaintUtils.getHeight(mPaint);
                paddingTop = mDrawRectF.bottom - size[1] - 10;
            }

            mPaint.setColor(Color.WHITE);

            if (mTextRect.width() > mDrawRectF.right - x - 10) {
                String name = TextUtils.ellipsize(mToningName, new TextPaint(mPaint), mDrawRectF.right - x - 10,
                        TextUtils.TruncateAt.END).toString();
                canvas.drawText(name, x, paddingTop, mPaint);
            } else {
                canvas.drawText(mToningName, x, paddingTop, mPaint);
            }

        } else if (!TextUtils.isEmpty(mName) && !TextUtils.isEmpty(mToningName)) {
            Paint.FontMetrics fontMetrics = this.mPaint.getFontMetrics();
            mPaint.getTextBounds(mName + "|" + mToningName, 0, (mName + "|" + mToningName).length(), mTextRect);
            float y = (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
            float x = mDrawRectF.left + 20;
            float paddingTop = y + (CoreUtils.dip2px(mContext, 10) + mDrawRectF.top);

            if (isRemovePoint) {
                int[] size = PaintUtils.getHeight(mPaint);
                paddingTop = mDrawRectF.bottom - size[1] - 10;
            }

            mPaint.setColor(Color.WHITE);

            if (mTextRect.width() > mDrawRectF.right - x - 10) {
                String name = TextUtils.ellipsize(mName + "|" + mToningName, new TextPaint(mPaint), mDrawRectF.right - x - 10,
                        TextUtils.TruncateAt.END).toString();
                canvas.drawText(name, x, paddingTop, mPaint);
            } else {
                canvas.drawText(mName + "|" + mToningName, x, paddingTop, mPaint);
            }
        }

    }

    /**
     * The icon box runs from 20 px in to one rectangle-height from the left, and is inset 10 px
     * top and bottom; a 60 px tall rectangle gives a 40 by 40 box.
     */
    protected void drawBitmap(Canvas canvas) {
        if (mBitmap == null || mBitmap.isRecycled()) return;
        int left = (int) (mDrawRectF.left + 20);
        int top = (int) (mDrawRectF.top + 10);
        int right = (int) (mDrawRectF.left + mDrawRectF.height());
        int bottom = (int) (mDrawRectF.bottom - 10);
        mBitmapRect.set(left, top, right, bottom);
        canvas.drawBitmap(mBitmap, null, mBitmapRect, mDataPaint);
    }


    /**
     * Converts milliseconds to pixels, where one ITEM_TIME span equals one THUMB_WIDTH; twice
     * ITEM_TIME gives twice THUMB_WIDTH, with the fraction truncated.
     */
    private int calculationWidth(int time) {
        return (int) (time * 1.0f / Utils.s2ms(EditValueUtils.ITEM_TIME) * EditValueUtils.THUMB_WIDTH);
    }

    /**
     * Inverse of calculationWidth, measured from the screen centre; any x left of the centre
     * clamps to time 0.
     */
    int calculationTime(float x) {

        return (int) Math.max((x - mScreenWidth / 2.0f) / EditValueUtils.THUMB_WIDTH * Utils.s2ms(EditValueUtils.ITEM_TIME), 0);
    }


    public boolean isChangeWidth() {
        return false;
    }

    public boolean isCanMove() {
        return true;
    }

    public abstract int getOldStart();

    public abstract int getOldEnd();

    public abstract int getOldLevel();


    public boolean isDrawHand() {
        return true;
    }

    /**
     * Tolerance in milliseconds for judgeKey, shared by all instances.
     */
    static int KEYFRAME_RANGE;
    private final int mKeyWidth, mKeyHeight;


    /**
     * Places a marker at the pixel for time, offset by half the screen width, and skips it without
     * recording when it falls outside the draw rectangle. Otherwise it updates the slot at index,
     * or appends an entry when index is at or past the end. mListener must be set before this
     * runs.
     */
    void drawKeyframeItem(Canvas canvas, int time, int index) {
        float x = calculationWidth(time) + mScreenWidth / 2.0f;
        mKeyRectF.left = x - mKeyWidth;
        mKeyRectF.right = x + mKeyWidth;

        if (mKeyRectF.right < mDrawRectF.left || mKeyRectF.left > mDrawRectF.right) {
            return;
        }
        if (index >= mKeyframeInfos.size()) {
            mKeyframeInfos.add(new KeyframeInfo(time, mKeyRectF));
        } else {
            mKeyframeInfos.get(index).upData(time, mKeyRectF);
        }
        // A keyframe near the playhead is recorded as current and drawn with the selected bitmap.
        if (judgeKey(mListener.getCurrentPosition(), time)) {
            mCurrentKeyRectF.set(mKeyRectF);
            //当前
            canvas.drawBitmap(mKeySelectBmp, null, mKeyRectF, null);
        } else {
            canvas.drawBitmap(mKeyBmp, null, mKeyRectF, null);
        }
    }

    public boolean isFreshKeyframe(int mStartPosition) {
        return false;
    }

    /**
     * Uses a strict comparison: with the 50 ms range, positions 1000 and 1049 match but 1000 and
     * 1050 do not.
     */
    boolean judgeKey(int currentPosition, int position) {
        return Math.abs(position - currentPosition) < KEYFRAME_RANGE;
    }

    public void setTouchStatue(int touchStatue) {
        this.mTouchStatue = touchStatue;
    }

    public void setMoveStatue(int moveStatue) {
        mMoveStatue = moveStatue;
    }

    public void setListener(TimeDataListener<T> mListener) {
        this.mListener = mListener;
    }
}
