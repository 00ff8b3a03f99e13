/*
 * Implements a horizontal slider that snaps to discrete string entries. A ruler of long and short
 * ticks is drawn inside PADDING, labels sit under the long ticks, and a thumb bitmap marks the
 * choice. While a single finger is down, the thumb follows it. On release, the nearest entry
 * becomes mIndex and the listener gets its index and text. Nothing is drawn with fewer than two
 * entries.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelvovik.R;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.ArrayList;

public class ListSeekBar2View extends View {
    private static final int PADDING = 45;
    private static final int HEIGHT = 40;
    private static final int LINE_HEIGHT = 30;
    private static final int LINE_SHORT_HEIGHT = 20;

    private final RectF mBgRectF = new RectF();
    private final RectF mPointRect = new RectF();

    private Paint mTextPaint;
    private Paint mLinePaint;
    private Paint mLineShortPaint;

    /**
     * Number of short ticks between two neighbouring long ticks.
     */
    private int mLineNum = 9;
    private float mDistance; //文字基线距

    private int mTextColor;
    private final ArrayList<String> mData = new ArrayList<>();
    private int mIndex = 0;
    private int mSeparation = 0; //文本跟尺标距离
    private float mEventX;
    private boolean mTouch = false;
    private Bitmap mPointBmp;
    private OnListSeekBarListener mListener;

    public ListSeekBar2View(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ListSeekBar2View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPointBmp = BitmapFactory.decodeResource(getResources(), R.drawable.config_sbar_thumb_p);
        mTextColor = getResources().getColor(R.color.setting_color);
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(CoreUtils.dpToPixel(10));
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        // Baseline offset below the ruler is 1.5 text heights minus the descent. With top -10 and
        // bottom 3, that is 13 / 2 * 3 - 3 = 16.5.
        mDistance = (fontMetrics.bottom - fontMetrics.top) / 2 * 3 - fontMetrics.bottom;

        mLinePaint = new Paint();
        mLinePaint.setAntiAlias(true);
        mLinePaint.setStyle(Paint.Style.FILL);
        mLinePaint.setStrokeWidth(4);
        mLinePaint.setColor(Color.parseColor("#cccccc"));

        mLineShortPaint = new Paint();
        mLineShortPaint.setAntiAlias(true);
        mLineShortPaint.setStyle(Paint.Style.FILL);
        mLineShortPaint.setStrokeWidth(4);
        mLineShortPaint.setColor(Color.parseColor("#3c3c3c"));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // At least two entries are needed, because positions divide by size - 1.
        if (mData.size() <= 1)
            return;
        mBgRectF.set(PADDING, 0, getWidth() - PADDING, HEIGHT);
        drawCalibration(canvas);
        drawText(canvas);
        drawPoint(canvas);
    }

    private void drawPoint(Canvas canvas) {
        float cx;
        if (mTouch) {
            cx = Math.max(mBgRectF.left, Math.min(mEventX, mBgRectF.right));
        } else {
            // mIndex is clamped only here; setData and setIndex store it unchecked.
            mIndex = Math.max(0, Math.min(mIndex, mData.size() - 1));
            // Places entries evenly. With five entries, index 2 lands halfway across mBgRectF.
            float inter = mIndex * 1f / (mData.size() - 1);
            float dasX = mBgRectF.width() * inter;
            cx = mBgRectF.left + dasX;
        }
        int mWidth = mPointBmp.getWidth();
        mPointRect.set(cx - mWidth / 2f, mBgRectF.centerY() - mWidth / 2f, cx + mWidth / 2f, mBgRectF.centerY() + mWidth / 2f);
        canvas.drawBitmap(mPointBmp, null, mPointRect, null);

    }


    private void drawCalibration(Canvas canvas) {//绘制刻度
        // Each gap between entries is split into mLineNum + 1 steps. A width of 800 with five
        // entries and nine short ticks gives 200 / 10 = 20 px per step.
        float p = mBgRectF.width() / (mData.size() - 1) / (mLineNum + 1);
        float h = LINE_HEIGHT / 2f;
        float hs = LINE_SHORT_HEIGHT / 2f;


        float height = mBgRectF.centerY() - h;
        float heighShort = mBgRectF.centerY() - hs;
        float bottomShort = mBgRectF.centerY() + hs;
        float bottom = mBgRectF.centerY() + h;

        // The long ticks fall on the same x positions as the labels and the snapped thumb.
        float startX = mBgRectF.left;
        canvas.drawLine(startX, height, startX, bottom, mLinePaint);
        for (int i = 1; i < mData.size(); i++) {
            for (int j = 0; j < mLineNum; j++) {
                startX += p;
                canvas.drawLine(startX, heighShort, startX, bottomShort, mLineShortPaint);
            }
            startX += p;
            canvas.drawLine(startX, height, startX, bottom, mLinePaint);
        }
    }

    private void drawText(Canvas canvas) { //绘制底部文字
        for (int i = 0; i < mData.size(); i++) {
            String s = mData.get(i);
            if (TextUtils.isEmpty(s))
                continue;
            float cw = (getWidth() - PADDING * 2);
            float size = mData.size() - 1;
            // Empty labels are skipped but still keep their slot.
            float inter = i * 1f / size * cw + PADDING;
            float textY = mBgRectF.bottom + mDistance + mSeparation;
            mTextPaint.setColor(mTextColor);
            canvas.drawText(s, inter, textY, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Gestures with more than one pointer are not consumed.
        if (event.getPointerCount() == 1) {
            mEventX = event.getX();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mTouch = true;
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                mTouch = false;
                int index = 0;
                float len = 0;
                for (int i = 0; i < mData.size(); i++) {
                    // Uses the same entry positions as drawText.
                    float inv = i * 1f / (mData.size() - 1) * (getWidth() - PADDING * 2) + PADDING;
                    // Tracks the nearest entry to the left of the finger. The first entry at or
                    // right of it wins only if it is closer. With entries at 45, 245 and 445 and a
                    // finger at 400, the left distance is 155 against 45, so index 2 wins. At 300,
                    // it is 55 against 145, so index 1 stays.
                    if (inv < mEventX) {
                        len = mEventX - inv;
                        index = i;
                    } else if (len - (inv - mEventX) > 0) {
                        //右侧的点更近
                        index = i;
                        break;
                    }
                }
                // A release left of all entries gives index 0, and one past the end gives the last
                // index.
                mIndex = index;
                if (mListener != null && !mData.isEmpty()) {
                    mListener.onChange(mIndex, mData.get(mIndex));
                }
            }
            invalidate();
        } else {
            return false;
        }
        return true;
    }

    public int getIndex() {
        return mIndex;
    }

    /**
     * Throws if mIndex is outside mData, since no clamping happens here.
     */
    public String getData() {
        return mData.get(mIndex);
    }

    /**
     * 设置文字与尺标间隔
     */
    public void setSeparation(int separation) {
        mSeparation = separation;
    }

    /**
     * 设置文字大小
     * 单位px
     */
    public void setTextSize(int textSize) {
        mTextPaint.setTextSize(textSize);
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        mDistance = (fontMetrics.bottom - fontMetrics.top) / 2 * 3 - fontMetrics.bottom;
        invalidate();
    }

    /**
     * 设置线数量
     */
    public void setLineNum(int lineNum) {
        mLineNum = lineNum;
        invalidate();
    }

    /**
     * 设置文字颜色
     */
    public void setTextColor(int textColor) {
        mTextColor = textColor;
        invalidate();
    }

    /**
     * 设置数据
     */
    public void setData(ArrayList<String> data, int index) {
        mData.clear();
        if (data != null && data.size() > 0)
            mData.addAll(data);
        // The index is kept even when data is null or empty.
        mIndex = index;
        invalidate();
    }

    /**
     * 设置指向的index
     */
    public void setIndex(int index) {
        mIndex = index;
        invalidate();
    }

    public void setListener(OnListSeekBarListener listener) {
        mListener = listener;
    }

    public interface OnListSeekBarListener {
        /**
         * 拖动会变数据
         */
        void onChange(int index, String data);
    }
}
