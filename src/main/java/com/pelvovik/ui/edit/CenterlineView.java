/*
 * Draws the vertical playhead line at the view's horizontal center and, on phones, an add-media
 * icon at the right edge that calls OnCenterListener.onAdd when tapped. setMode(int) chooses among
 * the preview, edit and MODE_KADIAN layouts, which differ in line length, icon position and
 * whether the bottom level line can appear. onDraw recomputes mAddRect on every frame, and the
 * GestureDetector hit-tests taps against the last drawn rectangle, so the icon and its tap area
 * move together.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.utils.EditValueUtils;
import com.alvaza.base.lib.utils.CoreUtils;

/**
 * 中间线
 */
public class CenterlineView extends View {
    public interface OnCenterListener {
        void onAdd();
    }

    /**
     * Values for setMode(int). onDraw compares the mode against each of them, so any other value
     * draws nothing.
     */
    public static final int MODE_PREVIEW = 0, MODE_EDIT = 1,
            MODE_KADIAN = 2;


    private int mPadding = 0;

    private final Rect mAddRect = new Rect();
    private final Paint mPaint = new Paint();
    private Bitmap mAddBitmap;
    private int mMode = MODE_PREVIEW;
    private Context mContext;

    public CenterlineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CenterlineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        // Instance field initializers below run before the constructor calls init, so the values
        // assigned here replace the declared defaults rather than being overwritten by them.
        isDeluxe = SdkEntry.getSdkService().getUIConfig().isDeluxe();
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        mContext = context;
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(4);
        mPaint.setColor(0xFFFFFFFF);
        mThumbHeight = EditValueUtils.THUMB_WIDTH;
        // Half the line height. On phones, preview mode insets the line by this much, and the icon
        // positions use it as a vertical offset.
        mStartHeight = EditValueUtils.LINE_HEIGHT / 2;
        mAddBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.add_media);
        mPadding = CoreUtils.dip2px(context, 4);

        mLevelPaint.setStrokeWidth(6);
        mLevelPaint.setColor(ContextCompat.getColor(mContext, R.color.red));

        mGestureDetector = new GestureDetector(mContext, new MyGestureDetector());
    }


    private int mThumbHeight;
    private int mStartHeight = 0;

    private boolean mIsLevel = false;
    private final Paint mLevelPaint = new Paint();
    private boolean isDeluxe = true;
    private boolean isPad = true;
    private boolean isMode = true;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float start = getWidth() / 2f;
        if (mMode == MODE_PREVIEW) {
            if (isPad) {
                canvas.drawLine(start, 12, start, getHeight() - 12, mPaint);
            } else {
                canvas.drawLine(start, mStartHeight, start, getHeight() - mStartHeight, mPaint);
            }
            // The icon is vertically centered in a THUMB_WIDTH-high band that starts at twice
            // mStartHeight. With mStartHeight 20, a thumb of 100 and a 40-pixel bitmap, ys = 40 +
            // 30 = 70 and the rectangle spans 70 to 110.
            float ys = mStartHeight * 2 + (mThumbHeight - mAddBitmap.getHeight()) / 2f;
            // 新增
            mAddRect.set(getWidth() - mAddBitmap.getWidth() - mPadding,
                    (int) ys, getWidth() - mPadding,
                    (int) (ys + mAddBitmap.getHeight()));
            // On tablets the rectangle is still set but the icon is not drawn, and
            // onSingleTapConfirmed ignores taps there.
            if (!isPad) {
                canvas.drawBitmap(mAddBitmap, null, mAddRect, mPaint);
            }
        } else if (mMode == MODE_EDIT) {
            canvas.drawLine(start, 0, start, getHeight() - 60, mPaint);
            // 新增 图标位
            float ys;

            // Only non-deluxe phones move the icon with isMode, adding 39 dp when it is true;
            // every other configuration uses a single mStartHeight offset.
            if (!isDeluxe && !isPad) {
                if (isMode) {
                    //添加进去后往下移动
                    ys = mStartHeight * 2 + (mThumbHeight - mAddBitmap.getHeight()) / 2f + CoreUtils.dip2px(mContext, 39);
                    mAddRect.set(getWidth() - mAddBitmap.getWidth() - mPadding,
                            (int) ys, getWidth() - mPadding,
                            (int) (ys + mAddBitmap.getHeight()));
                } else {
                    //添加进去后在主轨上面
                    ys = mStartHeight * 2 + (mThumbHeight - mAddBitmap.getHeight()) / 2f;
                    mAddRect.set(getWidth() - mAddBitmap.getWidth() - mPadding,
                            (int) ys, getWidth() - mPadding,
                            (int) (ys + mAddBitmap.getHeight()));
                }
            } else {
                //添加按钮一直停留在主轨上面
                ys = mStartHeight + (mThumbHeight - mAddBitmap.getHeight()) / 2f;
                mAddRect.set(getWidth() - mAddBitmap.getWidth() - mPadding,
                        (int) ys, getWidth() - mPadding,
                        (int) (ys + mAddBitmap.getHeight()));
            }

            if (!isPad) {
                canvas.drawBitmap(mAddBitmap, null, mAddRect, mPaint);
            }
            if (mIsLevel) {
                // A red 6-pixel level line across the full width, 10 pixels above the bottom,
                // shown only in edit mode.
                canvas.drawLine(0, getHeight() - 10, getWidth(), getHeight() - 10, mLevelPaint);
            }
        } else if (mMode == MODE_KADIAN) {
            // An empty rectangle means no tap can hit the add icon in this mode.
            mAddRect.set(0, 0, 0, 0);
            canvas.drawLine(start, 0, start, getHeight(), mPaint);
        }

    }

    public void setMode(int mode) {
        mMode = mode;
        invalidate();
    }

    /**
     * The boolean overload sets isMode, which only affects the edit-mode icon position on
     * non-deluxe phones.
     */
    public void setMode(boolean ischeckout) {
        isMode = ischeckout;
        invalidate();
    }

    public void setLevel(boolean level) {
        mIsLevel = level;
        invalidate();
    }

    private GestureDetector mGestureDetector;

    public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            boolean flag = false;
            // Returning true only for a down inside the icon with a listener set lets the detector
            // receive the rest of the gesture. Every other down returns false, so the view gives
            // up the touch, and onSingleTapConfirmed relies on this before calling the listener.
            if (mAddRect.contains((int) e.getX(), (int) e.getY()) && mListener != null) {
                flag = true;
            }
            return flag;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Fires only after the detector confirms a single tap, not on the first tap of a
            // double tap.
            if (mAddRect.contains((int) e.getX(), (int) e.getY()) && !isPad) {
                mListener.onAdd();
            }
            return true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return mGestureDetector.onTouchEvent(event);
    }

    private OnCenterListener mListener;

    public void setListener(OnCenterListener listener) {
        mListener = listener;
    }
}
