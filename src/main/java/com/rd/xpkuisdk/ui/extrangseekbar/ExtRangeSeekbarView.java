/*
 * Draws a horizontal range selector whose two thumbs bound a gradient span, plus a thin progress
 * indicator, and turns touches into positions on a 0..totalRange scale. A press picks the left
 * thumb, the right thumb or the indicator as the target and tints the chosen thumb. Each move
 * converts the finger x to a value, clamps it against the other bound and minGap, rebuilds the
 * thumb and indicator rectangles, and reports the value to the listener. Release reports where the
 * indicator ended up. The rectangles set during touch handling are what onDraw paints and what the
 * hit tests read, and horizontalPadding both insets the track and sizes each thumb.
 */
package com.rd.xpkuisdk.ui.extrangseekbar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.rd.xpkuisdk.ResourceIds;

/**
 * 自定义range seekbar
 */
public class ExtRangeSeekbarView extends RangSeekBarBase {
    /**
     * Upper end of the value scale; the pixel/value conversions below scale by it, so positions
     * only mean something while it is positive.
     */
    private long totalRange;// 总长度
    /**
     * Current lower and upper bounds in range units; thumb drags keep them at least minGap apart.
     */
    private long selectedStart;// 选中起始位置
    private long selectedEnd;// 选中结束位置

    private SeekBarListener listener;

    /**
     * Values for currentState; setSelectedState tints the thumb that matches the state.
     */
    public final int stateLeft = 1;// 左边图标
    public final int stateRight = 2;// 右边图标
    public final int stateNone = 0;// 无图标

    private ColorMatrix colorFilterMatrix;

    private Paint gradientPaint = new Paint(); // 渐变颜色
    private Paint indicatorPaint = new Paint(); // 进度指示
    private Rect leftThumbRect = new Rect();
    private Rect rightThumbRect = new Rect();
    private Rect progressRect = new Rect(); // 进度条

    private final String identity = toString();
    private final int edgeMargin = 5;
    private int thumbWidth = 10;// 进度指示宽度
    private int thumbHeight;// 滑块高度

    public int currentState = stateNone;// 当前状态(区分左边与右边)
    private int horizontalPadding = 20;


    private final int defaultRange = 1000;// 默认值
    /**
     * Smallest distance, in range units, allowed between selectedStart and selectedEnd while a
     * thumb is dragged; it starts at 1000.
     */
    private int minGap = defaultRange;// 最小缝隙

    private Drawable leftThumbDrawable;  // 左边滑块图片
    private Drawable rightThumbDrawable;
    private boolean seekEnabled;

    /**
     * Cleared when a press lands outside every operable zone, and set again when a press selects a
     * target.
     */
    public boolean interactive = true;// 按下位置是否可操作

    /**
     * 操作事件（左边或者右边）
     */
    private int activeThumb = 0;

    public ExtRangeSeekbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources resources = getResources();
        // Both thumbs load the same drawable resource; which one is selected is shown only by the
        // color filter applied to it.
        leftThumbDrawable = resources.getDrawable(ResourceIds.DrawableIds.rangeThumb);
        rightThumbDrawable = resources.getDrawable(ResourceIds.DrawableIds.rangeThumb);
        gradientPaint.setAntiAlias(true);
        indicatorPaint.setColor(resources.getColor(ResourceIds.ColorIds.indicator));
        indicatorPaint.setAntiAlias(true);

        // 水平偏移量，也是滑块的宽度
        horizontalPadding = resources.getDimensionPixelSize(ResourceIds.DimenIds.rangeThumbWidth);
        // 进度指示宽度
        thumbWidth = resources.getDimensionPixelSize(ResourceIds.DimenIds.progressWidth);
        thumbHeight = resources.getDimensionPixelSize(ResourceIds.DimenIds.rangeThumbHeight);


        colorFilterMatrix = new ColorMatrix();
        // setScale multiplies the red, green and blue channels by these factors and leaves alpha
        // unchanged; filters built from it mark the selected thumb.
        colorFilterMatrix.setScale(0.96875f, 0.4765f, 0, 1);
    }

    /**
     * Maps a value to an x on the track: horizontalPadding + value / totalRange * usable width.
     * With width 500, padding 20 and totalRange 1000, value 250 gives 20 + 115 = 135. When
     * totalRange is not positive the rectangle keeps its old place, but the view is still redrawn.
     */
    private void setProgress(long displayPosition) {
        if (totalRange > 0) {
            int progressLeft = (int) (horizontalPadding + (0.0 + displayPosition)
                    / totalRange * getUsableWidth());
            progressRect.set(progressLeft, 0, progressLeft + thumbWidth, getHeight());
        }

        invalidate();
    }

    /**
     * Track length in pixels between the two paddings, returned as a double so the conversions
     * divide in floating point; width 500 with padding 20 gives 460.
     */
    private double getUsableWidth() {
        return getWidth() - 2 * horizontalPadding + 0.0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // 画一个渐变矩形
        Rect rect = new Rect(leftThumbRect.right - 10, edgeMargin,
                rightThumbRect.left + 10, getHeight() - edgeMargin);

        // 创建一个线性渐变，从起始颜色过渡到结束颜色
        LinearGradient rectShader = new LinearGradient(0, 0, rect.width(), rect.height(), getResources().getColor(ResourceIds.ColorIds.gradientStart),
                getResources().getColor(ResourceIds.ColorIds.gradientEnd), Shader.TileMode.MIRROR);

        // The span runs from 10 px inside the left thumb to 10 px inside the right thumb, inset
        // edgeMargin at top and bottom. Its shader starts at the canvas origin rather than at the
        // span's left edge, and MIRROR tiling reflects the gradient past its length.
        gradientPaint.setShader(rectShader);
        canvas.drawRect(rect, gradientPaint);  // 绘制矩形
        // Thumbs are painted after the span so they cover its ends, and the indicator is painted
        // last so it stays visible over both.
        leftThumbDrawable.setBounds(leftThumbRect);  // 设置图形的outerbounds，边界
        leftThumbDrawable.draw(canvas);   // 将图形按照边界绘制到给定的画布中

        rightThumbDrawable.setBounds(rightThumbRect);
        rightThumbDrawable.draw(canvas);

        canvas.drawRect(progressRect, indicatorPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;
        // With seeking disabled, every event is consumed without effect.
        if (!seekEnabled) {
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                int evX = (int) event.getX();
                float x = evX;
                // Hit tests check x only and widen each rectangle by horizontalPadding on both
                // sides, so the zones can overlap when the thumbs are close.
                boolean pressedLeftThumb = isWithinRect(x, leftThumbRect);
                boolean pressedRightThumb = isWithinRect(x, rightThumbRect);
                boolean pressedCurrentProgress = isWithinRect(x, progressRect);

                // activeThumb codes are 1 for the left thumb, 2 for the right thumb, 3 for the
                // progress indicator and 0 for nothing. When both widened thumb zones contain the
                // press, a press past half the view width picks 1 and any other press picks 2.
                if (pressedLeftThumb && pressedRightThumb) {
                    activeThumb = (x / this.getWidth()) > 0.5f ? 1 : 2;
                } else if (pressedLeftThumb) {
                    activeThumb = 1;
                } else if (pressedRightThumb) {
                    activeThumb = 2;
                } else if (pressedCurrentProgress) {
                    activeThumb = 3;
                } else {
                    activeThumb = 0;
                }

                // Fallback for a press outside all widened zones: between the thumbs targets the
                // indicator, left of the left thumb targets the left thumb, and right of the right
                // thumb targets the right thumb.
                if (activeThumb == 0) {
                    if (leftThumbRect.right < evX && evX < rightThumbRect.left) {
                        activeThumb = 3;
                    } else if (evX < leftThumbRect.left) {
                        activeThumb = 1;
                    } else if (evX > rightThumbRect.right) {
                        activeThumb = 2;
                    } else {
                        // 不在可操作区域，不处理
                        interactive = false;
                        // Returning false for ACTION_DOWN means this view gets no further events
                        // of the gesture, so no move or release is handled.
                        handled = false;
                        break;
                    }
                }

                // Pressing an already selected thumb deselects it, pressing the other thumb
                // selects that one, and choosing the indicator clears the selection.
                if (1 == activeThumb) {
                    if (currentState == this.stateLeft) {
                        setSelectedState(this.stateNone);
                    } else {
                        setSelectedState(this.stateLeft);
                    }
                } else if (2 == activeThumb) {
                    if (currentState == this.stateRight) {
                        setSelectedState(this.stateNone);
                    } else {
                        setSelectedState(this.stateRight);
                    }
                } else if (3 == activeThumb) {
                    setSelectedState(this.stateNone);
                }

                interactive = true;
                // The listener's boolean result is not used.
                listener.onThumbPressed(activeThumb);

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (activeThumb != 0) {
                    int leftEdge = leftThumbRect.left;
                    long leftPosition = (long) (1.0 * (leftEdge - horizontalPadding) / getUsableWidth()
                            * totalRange);
                    int rightEdge = rightThumbRect.left;
                    long rightPosition = (long) (1.0 * (rightEdge - horizontalPadding) / getUsableWidth()
                            * totalRange);
                    // Inverse of setProgress: with padding 20, usable width 460 and totalRange
                    // 1000, an indicator left edge at 135 gives (135 - 20) / 460 * 1000 = 250,
                    // which is the value reported on release.
                    long progess = (long) (1.0 * (progressRect.left - horizontalPadding) / getUsableWidth()
                            * totalRange);

                    listener.onThumbReleased(progess);
                }

                invalidate();
                // Reset so that later moves are ignored until the next press chooses a target.
                activeThumb = 0;
                break;

            case MotionEvent.ACTION_MOVE:
                if (activeThumb != 0) {
                    long left, right = selectedEnd;
                    // Finger x converted to range units with the same formula the release path
                    // uses.
                    long time = (long) (1.0 * (event.getX() - horizontalPadding) / getUsableWidth()
                            * totalRange);
                    if (1 == activeThumb) {
                        // The left bound may go no higher than selectedEnd - minGap; with
                        // selectedEnd 5000 and minGap 1000, a drag to 4600 gives 4000.
                        left = (time <= (selectedEnd - minGap)) ? time : (selectedEnd - minGap);

                        // The net effect of these three calls is a tinted left thumb and an
                        // unfiltered right thumb, the same result setSelectedState(stateLeft)
                        // produces.
                        leftThumbDrawable.setColorFilter(new ColorMatrixColorFilter(colorFilterMatrix));
                        rightThumbDrawable.setColorFilter(new ColorMatrixColorFilter(colorFilterMatrix));
                        rightThumbDrawable.setColorFilter(null);
                        setSelectedState(stateLeft);

                        // A value below 0 or above selectedEnd resets the start to 0.
                        selectedStart = (left <= selectedEnd && left >= 0) ? left : 0;
                        // The left thumb rectangle starts at the mapped x without padding and is
                        // horizontalPadding wide, so its right edge lands on horizontalPadding +
                        // start * usable / totalRange, the start's place on the track.
                        int scaleLeft = (int) (1.0 * selectedStart * getUsableWidth() / totalRange);
                        leftThumbRect.set(scaleLeft, 0, scaleLeft + horizontalPadding, thumbHeight);
                        // Dragging either thumb moves the indicator to selectedStart.
                        setProgress(selectedStart);
                        time = selectedStart;
                    } else if (2 == activeThumb) {
                        // The right bound stays at least minGap above selectedStart and is then
                        // capped at totalRange.
                        right = (time >= (selectedStart + minGap)) ? time : (selectedStart + minGap);

                        leftThumbDrawable.setColorFilter(new ColorMatrixColorFilter(colorFilterMatrix));
                        rightThumbDrawable.setColorFilter(new ColorMatrixColorFilter(colorFilterMatrix));
                        leftThumbDrawable.setColorFilter(null);
                        setSelectedState(stateRight);

                        selectedEnd = right > totalRange ? totalRange : right;
                        // Here the padding is added, so the right thumb's left edge sits on the
                        // end's track position and the thumb extends outward; together the two
                        // thumbs flank the selected span.
                        int scaleRight = (int) (horizontalPadding + 1.0 * selectedEnd * getUsableWidth() / totalRange);
                        rightThumbRect.set(scaleRight, 0, scaleRight + horizontalPadding, thumbHeight);
                        setProgress(selectedStart);
                        time = selectedEnd;
                    } else if (3 == activeThumb) {
                        time = (long) (1.0 * (event.getX() - horizontalPadding) / getUsableWidth() * totalRange);
                        // The indicator value is clamped into [selectedStart, selectedEnd].
                        time = selectedStart > time ? selectedStart : time > selectedEnd ? selectedEnd : time;
                        setProgress(time);
                    } else {
                        time = 0;
                    }

                    // Reports the clamped thumb or indicator value, or 0 when no target branch
                    // matched.
                    listener.onThumbDragged(time);
                }
                break;

            default:
                break;
        }

        return handled;
    }

    /**
     * Example: a rect spanning 100..120 with padding 20 matches 80 < x < 140; both ends are
     * exclusive.
     */
    private boolean isWithinRect(float x, Rect rect) {
        return x > (rect.left - horizontalPadding) && x < (rect.right + horizontalPadding);
    }

    /**
     * Does nothing when the state is unchanged; otherwise it tints only the thumb for the new
     * state, and stateNone clears both filters.
     */
    private void setSelectedState(int nwh) {
        if (this.currentState != nwh) {
            this.currentState = nwh;
            if (nwh == this.stateLeft) {
                rightThumbDrawable.setColorFilter(null);
                leftThumbDrawable.setColorFilter(new ColorMatrixColorFilter(colorFilterMatrix));
            } else if (nwh == this.stateRight) {
                leftThumbDrawable.setColorFilter(null);
                rightThumbDrawable.setColorFilter(new ColorMatrixColorFilter(colorFilterMatrix));
            } else {
                leftThumbDrawable.setColorFilter(null);
                rightThumbDrawable.setColorFilter(null);
            }
        }
    }
}
