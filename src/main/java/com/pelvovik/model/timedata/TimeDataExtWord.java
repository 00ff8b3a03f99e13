/*
 * Wraps one WordInfoExt caption as a block on the edit timeline. The constructor copies the id,
 * duration and level into the base fields, and restore() seeds the editable level and timeline
 * from the info. Drag edits stay in those base fields until apply() writes them back and refreshes
 * keyframes; restore() drops them. Drawing paints optional icons, the caption text or a hint, and
 * animation arrows, plus keyframe markers when the block is selected. onCopy and split build new
 * WordInfoExt objects and hand them to mListener; split also divides the caption's keyframe list
 * between the two halves.
 */
package com.pelvovik.model.timedata;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;

import com.pelvovik.R;
import com.pelvovik.handler.edit.EditKeyframeHandler;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.utils.EditStaticCode;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.BaseVirtual;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.PaintUtils;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.caption.CaptionItem;

import java.util.ArrayList;
import java.util.List;

public class TimeDataExtWord extends TimeDataInfo<WordInfoExt> {

    private final WordInfoExt mWordInfo;
    /**
     * Decoded again in each constructor and drawn only when the caption is bound to a scene.
     */
    private final Bitmap mBindBmp;
    /**
     * Paint for the animation arrows: white, anti-aliased, 4 px stroke and 8 dp text size, set the
     * same way in both constructors.
     */
    private final Paint mPaint = new Paint();
    private final RectF mRectF = new RectF();

    private final BaseVirtual.Size mOutputSize = new BaseVirtual.Size(0, 0);
    /**
     * Distance in px from the block's bottom up to the arrow line.
     */
    private static final int PADDING_BUTTON = 18;
    /**
     * Horizontal inset in px of the arrows from each edge of the block.
     */
    private static final int PADDING_START_END = 20;

    public TimeDataExtWord(Context context, WordInfoExt info, int index) {
        super(context);
        mBindBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_bind);
        mWordInfo = info;
        mIsExtractWord = mWordInfo.getIsExtractWord();
        mId = mWordInfo.getId();
        if (mIsExtractWord) {
            mColor = EditValueUtils.COLOR_EXTRACT_TEXT_TEMPLATE;
        } else {
            mColor = EditValueUtils.COLOR_TEXT;
        }
        // The block length in ms is end minus start, so a caption from 1000 to 4000 gives 3000.
        mTime = info.getEnd() - info.getStart();
        mIndex = index;
        mType = EditStaticCode.MODE_TEXT_NEW;
        mLevel = info.getLevel();

        // Runs after mLevel is set, so a new block starts at the info's own level and start/end
        // times.
        restore();

        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(4);
        mPaint.setTextSize(CoreUtils.dip2px(mContext, 8));
    }

    /**
     * 设置宽高
     *
     * @param w
     * @param h
     */
    public void setWidthHeight(int w, int h) {
        mOutputSize.set(w, h);
    }

    /**
     * The copy shares the same mWordInfo, so an apply() on either object writes into one info. Its
     * timeline comes from the source's current, possibly unapplied, values rather than from the
     * info.
     */
    private TimeDataExtWord(TimeDataExtWord dataWord) {
        super(dataWord.mContext);
        mBindBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_bind);
        mIsExtractWord = dataWord.mIsExtractWord;
        mId = dataWord.mId;
        mColor = dataWord.mColor;
        mName = dataWord.mName;
        mBitmap = dataWord.mBitmap;

        mTime = dataWord.mTime;
        mIndex = dataWord.mIndex;
        mType = dataWord.mType;
        mLevel = dataWord.mLevel;
        setTimeLine(dataWord.getTimelineStart(), dataWord.getTimelineEnd());
        mWordInfo = dataWord.mWordInfo;

        setWidthHeight(mOutputSize.width, mOutputSize.height);

        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(4);
        mPaint.setTextSize(CoreUtils.dip2px(mContext, 8));
    }

    @Override
    public int getOldStart() {
        return mWordInfo.getStart();
    }

    @Override
    public int getOldEnd() {
        return mWordInfo.getEnd();
    }

    @Override
    public int getOldLevel() {
        return mWordInfo.getLevel();
    }

    @Override
    public void restore() {
        setLevel(mWordInfo.getLevel());
        setTimeLine(mWordInfo.getStart(), mWordInfo.getEnd());
    }

    @Override
    public void apply(boolean isClearRedo) {
        // The level is written back only when isClearRedo is true, but the timeline is always
        // written.
        if (isClearRedo) {
            mWordInfo.setLevel(mLevel);
        }
        mWordInfo.setTimeline(getTimelineStart(), getTimelineEnd());
        // Keyframes are refreshed after the new timeline is stored, so they see the updated start
        // and end.
        EditKeyframeHandler.freshTextExt(mWordInfo);
        mWordInfo.refresh(false);
    }

    @Override
    public void setRealLevel(int realLevel) {
        mWordInfo.setLevel(realLevel);
    }

    @Override
    public TimeDataInfo<WordInfoExt> copy() {
        return new TimeDataExtWord(this);
    }

    @Override
    public void onDrawData(Canvas canvas) {
        // Arrows are hidden while a touch is in progress.
        if (mTouchStatue == TOUCH_STATUE_UP) {
            drawAnim(canvas);
        }
        float startX = mDrawRectF.left;

        // Icons are 20 px squares inset 10 px from the top, laid left to right. With left = 100
        // the volume icon covers 110–130 and the bind icon moves to 140–160.
        if (mWordInfo.isCV()) {
            mRectF.set(startX + 10, mDrawRectF.top + 10,
                    startX + 30, mDrawRectF.top + 30);
            startX = mRectF.right;
            canvas.drawBitmap(mVolumeBmp, null, mRectF, null);
        }
        if (mWordInfo.isBindScene()) {
            mRectF.set(startX + 10, mDrawRectF.top + 10,
                    startX + 30, mDrawRectF.top + 30);
            canvas.drawBitmap(mBindBmp, null, mRectF, null);
        }

        CaptionItem captionItem = mWordInfo.getCaptionItem();
        if (null != captionItem) {
            int[] pair = PaintUtils.getHeight(mDataPaint);

            // The baseline sits pair[1] plus 10 px above the bottom, with pair coming from
            // PaintUtils.getHeight on mDataPaint.
            float y = mDrawRectF.bottom - (pair[1]) - 10;
            mName = captionItem.getTextContent();
            // Falls back from the text content to the hint, and then to the please_sub_hint string
            // when both are empty.
            mName = TextUtils.isEmpty(mName) ? (TextUtils.isEmpty(captionItem.getHintContent()) ? mContext.getString(R.string.please_sub_hint) : captionItem
                    .getHintContent()) : mName;
            float x;
            mDataPaint.getTextBounds(mName, 0, mName.length(), mTextRect);
            // x is the left edge plus 10 plus half the measured width. For example, 60 px of text
            // at left 100 gives x = 140.
            x = mDrawRectF.left + 10 + mTextRect.width() / 2.0f;
            mDataPaint.setColor(Color.WHITE);
            canvas.drawText(mName, x, y, mDataPaint);
        }


    }

    @Override
    public void onDrawOther(Canvas canvas) {
        if (mSelected && mTouchStatue == TOUCH_STATUE_UP) {
            drawFrame(canvas);
        }

    }

    @Override
    protected void drawFrame(Canvas canvas) {
        super.drawFrame(canvas);
        // Captions with tracking enabled get the frame but no keyframe markers.
        if (mWordInfo.isEnableTracking()) {
            return;
        }

        List<AnimationObject> keys = mWordInfo.getCaption().getKeyFrameAnimateList();
        if (null != keys) {
            // Skips the first and last entries, the span bounds that splitWordInfoExt also adds.
            // Keyframe times are in seconds relative to the caption, so they are turned into ms
            // and offset by the start.
            for (int i = 1; i < keys.size() - 1; i++) {
                int keyTime = Utils.s2ms(keys.get(i).getAtTime());
                drawKeyframeItem(canvas, keyTime + mWordInfo.getStart(), i);
            }
        }
    }

    @Override
    public boolean isFreshKeyframe(int centerTime) {
        // With no current keyframe rectangle (width 0), this reports whether centerTime, made
        // caption-relative, is near any inner keyframe. Otherwise it reports whether the center
        // has moved more than KEYFRAME_RANGE from the current keyframe's time.
        if (mCurrentKeyRectF.width() == 0) {
            List<AnimationObject> keys = mWordInfo.getCaption().getKeyFrameAnimateList();
            if (null != keys) {
                centerTime = centerTime - mWordInfo.getStart();
                for (int i = 1; i < keys.size() - 1; i++) {
                    int keyTime = Utils.s2ms(keys.get(i).getAtTime());
                    if (judgeKey(keyTime, centerTime)) {
                        return true;
                    }
                }
            }
        } else {

            return Math.abs(centerTime - calculationTime((int) mCurrentKeyRectF.centerX())) > KEYFRAME_RANGE;
        }
        return false;
    }

    @Override
    public boolean onCopy(int duration) {
        WordInfoExt data = mWordInfo.copy();
        data.setId(Utils.getId());
        // The copy gets a new id and level -1, and it is placed at the playhead with the original
        // duration.
        data.setLevel(-1);

        int start = mListener.getCurrentPosition();
        int end = start + mWordInfo.getDuration();

        // A duration of 0 or less means no cap; otherwise end is capped at duration. At playhead
        // 9000 with a 3000 ms caption and duration 10000, end becomes 10000; at playhead 10000,
        // end equals start and the copy is refused.
        end = duration <= 0 ? end : (end > duration ? duration : end);

        if (end <= start) {
            return false;
        }

        data.setTimeline(start, end);
        data.refresh(true);
        mListener.onAdd(data, true);

        return true;
    }

    @Override
    public int delete() {
        super.delete();
        return 3;
    }

    @Override
    public boolean split() {
        int position = mListener.getCurrentPosition();
        // The playhead must be strictly inside the caption. With start 1000 and end 5000, a
        // position of 1000 or 5000 is rejected.
        if (position <= mWordInfo.getStart() || position >= mWordInfo.getEnd()) {
            return false;
        }
        // The copy becomes the right half and the original is cut down to the left half.
        WordInfoExt infoExt = mWordInfo.copy();
        infoExt.setId(Utils.getRandomId());
        infoExt.setTimeline(mListener.getCurrentPosition(), infoExt.getEnd());
        mWordInfo.setTimeline(mWordInfo.getStart(), mListener.getCurrentPosition());

        // Must run after both timelines are set, because it uses part1's new duration as the split
        // point.
        splitWordInfoExt(mWordInfo, infoExt);

        AnimInfo animIn = mWordInfo.getAnimIn();
        if (null != animIn) {
            // The left half keeps only its in-animation, clipped to its new length. A 2 s
            // in-animation on a 1500 ms left half becomes 1.5 s.
            animIn.setAnimDuration(Math.min(animIn.mAnimDuration, Utils.ms2s(mWordInfo.getDuration())));
        }
        mWordInfo.setAnim(animIn, null, mWordInfo.getAnimGroup());

        // The right half keeps only the out-animation, clipped the same way to its own duration.
        AnimInfo out = infoExt.getAnimOut();
        if (null != out) {
            out.setAnimDuration(Math.min(out.mAnimDuration, Utils.ms2s(infoExt.getDuration())));
        }
        infoExt.setAnim(null, out, infoExt.getAnimGroup());

        infoExt.refresh(true);
        mWordInfo.refresh(false);

        mListener.onAdd(infoExt, false);
        return true;
    }

    /**
     * Moves the existing inner keyframe objects rather than copying them, shifting right-hand ones
     * back by part1's duration. For example, with part1 at 2000 ms, a keyframe at 3.5 s goes to
     * part2 at 1.5 s, and one at 1.0 s stays in part1. If the list is null or empty, neither
     * caption's keyframes are changed.
     */
    private void splitWordInfoExt(WordInfoExt part1, WordInfoExt part2) {
        List<AnimationObject> keys = part1.getCaption().getKeyFrameAnimateList();
        if (null != keys && keys.size() > 0) {
            List<AnimationObject> list1 = new ArrayList<>();
            List<AnimationObject> list2 = new ArrayList<>();
            for (int i = 1; i < keys.size() - 1; i++) {
                AnimationObject object = keys.get(i);
                if (object.getAtTime() >= Utils.ms2s(part1.getDuration())) {
                    object.setAtTime(object.getAtTime() - Utils.ms2s(part1.getDuration()));
                    list2.add(object);
                } else {
                    list1.add(object);
                }
            }

            // The left list gets a 0 s entry copying the first inner keyframe and an end entry at
            // part1's duration. That end entry takes part1's shown rectangle with the last
            // keyframe's rotation and scale. With no inner keyframes, the keyframes are cleared.
            if (list1.size() > 0) {
                AnimationObject firstObj = list1.get(0);
                AnimationObject startObj = new AnimationObject(0f);
                startObj.setRectPosition(firstObj.getRectPosition());
                startObj.setRotate(firstObj.getRotate());
                startObj.setScale(firstObj.getScale());


                AnimationObject endObj = list1.get(list1.size() - 1);
                AnimationObject lastObj = new AnimationObject(Utils.ms2s(part1.getDuration()));
                lastObj.setRectPosition(part1.getShowRectF());
                lastObj.setRotate(endObj.getRotate());
                lastObj.setScale(endObj.getScale());

                list1.add(0, startObj);
                list1.add(lastObj);
                part1.getCaption().setKeyAnimate(list1);
            } else {
                part1.getCaption().setKeyAnimate(null);
            }

            if (list2.size() > 0) {
                AnimationObject startObj = list2.get(0);
                // The right half starts from part1's shown rectangle with the first right-hand
                // keyframe's rotation and scale, and it ends with a copy of the last keyframe at
                // part2's duration.
                AnimationObject firstObj = new AnimationObject(0f);
                firstObj.setRectPosition(part1.getShowRectF());
                firstObj.setRotate(startObj.getRotate());
                firstObj.setScale(startObj.getScale());

                AnimationObject endObj = list2.get(list2.size() - 1);
                AnimationObject lastObj = new AnimationObject(Utils.ms2s(part2.getDuration()));
                lastObj.setRectPosition(endObj.getRectPosition());
                lastObj.setRotate(endObj.getRotate());
                lastObj.setScale(endObj.getScale());

                list2.add(0, firstObj);
                list2.add(lastObj);
                part2.getCaption().setKeyAnimate(list2);
            } else {
                part2.getCaption().setKeyAnimate(null);
            }
        }

    }

    @Override
    public WordInfoExt getData() {
        return mWordInfo;
    }

    /**
     * 画动画
     *
     * @param canvas
     */
    private void drawAnim(Canvas canvas) {

        AnimInfo animIn = mWordInfo.getAnimIn();
        AnimInfo animOut = mWordInfo.getAnimOut();
        AnimInfo animGroup = mWordInfo.getAnimGroup();
        // A group animation draws one arrow across the whole inset width. Otherwise the in-arrow
        // grows from the left edge and the out-arrow points leftward from the right edge.
        float y = mDrawRectF.bottom - PADDING_BUTTON;
        float startX = mDrawRectF.left + PADDING_START_END;
        if (null != animGroup) {
            drawAL(canvas, startX, y, (mDrawRectF.right - PADDING_START_END), y);
        } else {
            mPaint.setColor(Color.WHITE);
            if (null != animIn) {
                // The length is the animation's share of the caption times the inset width. For a
                // 4000 ms caption with a 1 s in-animation and 200 px of inner width, this gives 50
                // px, so the arrow runs from left+20 to left+70.
                float width = Utils.s2ms(animIn.getAnimDuration()) * 1.0f
                        / mWordInfo.getDuration() * (mDrawRectF.width() - PADDING_START_END * 2);
                width += startX;
                drawAL(canvas, startX, y, width, y);
            }
            if (null != animOut) {
                float width = Utils.s2ms(animOut.getAnimDuration()) * 1.0f
                        / mWordInfo.getDuration() * (mDrawRectF.width() - PADDING_START_END * 2);
                float startWidth = mDrawRectF.right - PADDING_START_END - width;
                drawAL(canvas, mDrawRectF.right - PADDING_START_END, y, startWidth, y);
            }
        }
    }

    /**
     * Draws a shaft from (fromX, fromY) toward (toX, toY) and a filled triangular head at the
     * to-point. The head is built from two 17 px vectors, rotated by plus and minus slopy off the
     * line direction, and subtracted from the tip.
     */
    private void drawAL(Canvas canvas, float fromX, float fromY, float toX,
                        float toY) {
        double slopy = Math.atan(0.5333333333333333);// 计算直线的倾斜角
        int arrow_length = 17;
        double lineLen = Math.sqrt(arrow_length * arrow_length);
        float dx = toX - fromX;
        float dy = toY - fromY;
        double[] arrowPoint1 = rotateVec(dx, dy, slopy, true, lineLen);
        double[] arrowPoint2 = rotateVec(dx, dy, -slopy, true, lineLen);
        double y_3 = toY - arrowPoint1[1];
        double x_3 = toX - arrowPoint1[0];
        double y_4 = toY - arrowPoint2[1];
        double x_4 = toX - arrowPoint2[0];
        // The shaft stops half a head-length short of the tip, on the side the arrow comes from.
        if (fromX > toX)
            canvas.drawLine(fromX, fromY, (float) (toX + lineLen / 2), toY, mPaint);
        else
            canvas.drawLine(fromX, fromY, (float) (toX - lineLen / 2), toY, mPaint);
        Path triangle = new Path();
        triangle.moveTo(toX, toY);
        triangle.lineTo((float) x_3, (float) y_3);
        triangle.lineTo((float) x_4, (float) y_4);
        triangle.close();
        canvas.drawPath(triangle, mPaint);

    }

    /**
     * Applies the standard 2D rotation to (px, py) and rescales the result to newLen. When isChLen
     * is false, both components stay 0. If px and py are both 0, d is 0 and the components come
     * out NaN.
     */
    private double[] rotateVec(float px, float py, double ang, boolean isChLen,
                               double newLen) {
        double vector[] = new double[2];
        // 矢量旋转函数，参数含义分别是x分量、y分量、旋转角、是否改变长度、新长度
        double vx = px * Math.cos(ang) - py * Math.sin(ang);
        double vy = px * Math.sin(ang) + py * Math.cos(ang);
        if (isChLen) {
            double d = Math.sqrt(vx * vx + vy * vy);
            vx = vx / d * newLen;
            vy = vy / d * newLen;
            vector[0] = vx;
            vector[1] = vy;
        }
        return vector;
    }
}
