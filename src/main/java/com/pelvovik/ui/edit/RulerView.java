/*
 * Draws a pair of rulers, a vertical one down the left edge and a horizontal one along the top,
 * and white dashed guide lines stored in a shared RulerInfo, each as a fraction of the view's
 * width or height. onDraw first sizes the two ruler strips, then draws both scales and then the
 * guide lines. Touch input reuses those strip rectangles: a press near a guide line picks it for
 * dragging, a press on a strip adds a new line, and releasing a line back over its strip removes
 * it. Listeners hear of each change when the finger lifts.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelvovik.model.ruler.DottedInfo;
import com.pelvovik.model.ruler.RulerInfo;
import com.pelvovik.model.ruler.RulerType;
import com.pelvovik.utils.Utils;

/**
 * 参考线视图
 */
public class RulerView extends View {
    //一条线的刻度
    private static final float SPACING = 5;
    //短线的长度
    private static final float SHORT_LINE = 10;
    //长线的长度
    private static final float LONG_LINE = 25;
    //有效选中的范围
    private static final float VALID_RANGE = 0.05F;

    /**
     * Translucent fill shared by both ruler strips; the dashed paint below repeats a 10-pixel dash
     * and a 5-pixel gap.
     */
    private final Paint backgroundPaint = new Paint();
    private final Paint dottedLinePaint = new Paint();
    private final Paint textPaint = new Paint();
    private final Paint longPaint = new Paint();
    private final Paint shortPaint = new Paint();
    /**
     * Width of the two-character label "55", so the vertical strip is wide enough for two-digit
     * labels.
     */
    private float textWidth = 0;
    private float textHeight = 0;
    /**
     * Second value from Utils.getPaintHeight, added to label baselines so text sits centred on its
     * tick.
     */
    private float textDescentLine = 0;
    /**
     * Both strip rectangles are recomputed on every draw and read again by onTouchEvent for hit
     * tests, so touches rely on the sizes of the last drawn frame.
     */
    private final RectF horizontalRectF = new RectF();
    private final RectF verticalRectF = new RectF();
    /**
     * Owned copy that setRulerInfo fills; the view never keeps the caller's object.
     */
    private final RulerInfo rulerInfo = new RulerInfo();

    /**
     * Line being dragged in the current gesture, or null when the press hit nothing.
     */
    private DottedInfo dottedInfo;
    private OnRulerListener listener = null;

    public RulerView(Context context) {
        this(context, null);
    }

    public RulerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(Color.parseColor("#33000000"));
        backgroundPaint.setStyle(Paint.Style.FILL);
        dottedLinePaint.setAntiAlias(true);
        dottedLinePaint.setColor(Color.WHITE);
        dottedLinePaint.setStyle(Paint.Style.STROKE);
        dottedLinePaint.setStrokeWidth(2);
        dottedLinePaint.setPathEffect(new DashPathEffect(new float[]{SHORT_LINE, SPACING}, 0));
        dottedLinePaint.setShadowLayer(1, 1, 1, Color.GRAY);
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(30);
        longPaint.setAntiAlias(true);
        longPaint.setColor(Color.WHITE);
        longPaint.setStrokeWidth(3);
        shortPaint.setAntiAlias(true);
        shortPaint.setColor(Color.WHITE);
        shortPaint.setStrokeWidth(2);

        // Text metrics depend only on textPaint, so they are measured once here instead of on
        // every frame.
        textWidth = Utils.getPaintWidth(textPaint, "55");
        float[] textHeights = Utils.getPaintHeight(textPaint);
        textHeight = textHeights[0];
        textDescentLine = textHeights[1];
    }

    public void setRulerInfo(RulerInfo ruler) {
        rulerInfo.setRuler(ruler);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!rulerInfo.isVisible()) {
            //不可见时不绘制
            return;
        }

        super.onDraw(canvas);

        // The vertical strip runs the full height; the horizontal strip starts at its right edge
        // so the two never overlap at the top-left corner.
        verticalRectF.set(0, 0, textWidth + LONG_LINE + SHORT_LINE, getHeight());
        horizontalRectF.set(verticalRectF.right, 0, getWidth(), textHeight + LONG_LINE + SHORT_LINE);

        //垂直
        drawVertical(canvas);
        //水平的
        drawHorizontal(canvas);
        //线
        drawDottedLine(canvas);
    }

    private void drawVertical(Canvas canvas) {
        //背景
        canvas.drawRect(verticalRectF, backgroundPaint);
        float startY = 0;
        float stopY = 0;
        float textY = 0;
        // Each major division is split into SPACING (5) steps. With height 1000 and 10 divisions,
        // space is 20: short ticks at 20, 40, 60, 80, a long tick labelled 1 at 100, and so on.
        float space = 1F * getHeight() / rulerInfo.getVerticalNum() / SPACING;
        canvas.drawLine(0, 0, LONG_LINE, 0, longPaint);
        canvas.drawText("0", textWidth / 2 + LONG_LINE + SPACING, textHeight / 2 + textDescentLine, textPaint);
        for (int i = 0; i < rulerInfo.getVerticalNum(); i++) {
            // SPACING - 1 short ticks, with the fifth step taken below by the long tick.
            for (int j = 0; j < SPACING - 1; j++) {
                startY += space;
                stopY += space;
                canvas.drawLine(0, startY, SHORT_LINE, stopY, shortPaint);
            }
            startY += space;
            stopY += space;
            canvas.drawLine(0, startY, LONG_LINE, stopY, longPaint);
            textY = startY;
            // The last label would sit at the bottom edge, so it is moved up by half its height to
            // stay inside the view.
            if (i == rulerInfo.getVerticalNum() - 1) {
                //最后一个
                canvas.drawText(String.valueOf(i + 1), textWidth / 2 + LONG_LINE + SPACING,
                        textY + textDescentLine - textHeight / 2, textPaint);
            } else {
                canvas.drawText(String.valueOf(i + 1),
                        textWidth / 2 + LONG_LINE + SPACING,
                        textY + textDescentLine, textPaint);
            }
        }
    }

    private void drawHorizontal(Canvas canvas) {
        //背景
        canvas.drawRect(horizontalRectF, backgroundPaint);
        float startX = 0;
        float stopX = 0;
        float textX = 0;
        // Same stepping as the vertical scale, spread over the full width even though the left
        // part is covered by the vertical strip.
        float space = 1F * getWidth() / rulerInfo.getHorizontalNum() / SPACING;
        for (int i = 0; i < rulerInfo.getHorizontalNum(); i++) {
            for (int j = 0; j < SPACING - 1; j++) {
                startX += space;
                stopX += space;
                // Ticks falling under the vertical strip are skipped; the outer check below also
                // drops that division's label.
                if (startX < verticalRectF.right) {
                    //竖直刻度尺已占用
                    continue;
                }
                canvas.drawLine(startX, 0, stopX, SHORT_LINE, shortPaint);
            }
            startX += space;
            stopX += space;
            if (startX < verticalRectF.right) {
                //竖直刻度尺已占用
                continue;
            }
            canvas.drawLine(startX, 0, stopX, LONG_LINE, longPaint);
            textX = startX;
            // The last label sits at the right edge, so it is shifted left by half the label width
            // to stay visible.
            if (i == rulerInfo.getHorizontalNum() - 1) {
                //最后一个
                canvas.drawText(String.valueOf(i + 1),
                        textX - textWidth / 2,
                        textDescentLine + LONG_LINE + SPACING + textHeight / 2, textPaint);
            } else {
                canvas.drawText(String.valueOf(i + 1),
                        textX,
                        textDescentLine + LONG_LINE + SPACING + textHeight / 2, textPaint);
            }
        }
    }

    private void drawDottedLine(Canvas canvas) {
        float x;
        float y;
        float startX;
        float startY;
        for (DottedInfo info : rulerInfo.getDottedList()) {
            if (info.getType() == RulerType.VERTICAL) {
                //纵横线 --|
                x = info.getValue() * getWidth();
                startX = x;
                startY = horizontalRectF.height();
                canvas.drawLine(startX, startY, x, getHeight(), dottedLinePaint);
            } else {
                //横行线  --
                y = info.getValue() * getHeight();
                // Horizontal guides start right of the vertical strip so they do not cross its
                // labels.
                startX = verticalRectF.width();
                startY = y;
                canvas.drawLine(startX, startY, getWidth(), y, dottedLinePaint);
            }
        }
    }

    @Override
    protected boolean dispatchHoverEvent(MotionEvent event) {
        // Hover events are refused while the ruler is locked or hidden.
        if (rulerInfo.isLocking() || !rulerInfo.isVisible()) {
            return false;
        }
        return super.dispatchHoverEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (rulerInfo.isLocking() || !rulerInfo.isVisible()) {
            return false;
        }
        // Each new press first decides which line, if any, the rest of the gesture will move.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            dottedInfo = null;
            float xy;
            float value;
            //查看选中的哪个
            float x = event.getX() / getWidth();
            float y = event.getY() / getHeight();
            for (DottedInfo info : rulerInfo.getDottedList()) {
                if (info.getType() == RulerType.VERTICAL) {
                    //纵横线 --|
                    xy = x;
                } else {
                    //横行线  --
                    xy = y;
                }
                value = Math.abs(xy - info.getValue());
                // Within 5% of the view's size counts as a hit: on a 1000-pixel width, a line at
                // 0.3 is picked by a press at x = 340 (0.04 off). Lines are checked in list order
                // and the first hit wins.
                if (value < VALID_RANGE) {
                    //选中目标
                    dottedInfo = info;
                    return true;
                }
            }
            //查看选择是否是垂直的范围
            if (verticalRectF.contains(event.getX(), event.getY())) {
                //垂直
                dottedInfo = new DottedInfo(RulerType.VERTICAL, 0);
                rulerInfo.addDottedInfo(dottedInfo);
                return true;
            }
            //查看选择是否是水平的范围
            if (horizontalRectF.contains(event.getX(), event.getY())) {
                //水平
                dottedInfo = new DottedInfo(RulerType.HORIZONTAL, 0);
                rulerInfo.addDottedInfo(dottedInfo);
                return true;
            }
            //没有范围内
            return false;
        }

        // Moves and releases without a line picked on the down are refused.
        if (dottedInfo == null) {
            return false;
        }
        // The dragged value is not clamped, so a finger outside the view gives a value below 0 or
        // above 1.
        if (dottedInfo.getType() == RulerType.VERTICAL) {
            dottedInfo.setValue(event.getX() / getWidth());
        } else {
            dottedInfo.setValue(event.getY() / getHeight());
        }
        if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // A line released while it is still over its own strip (e.g. x below the strip's right
            // edge as a fraction of width) is deleted, which lets the user drag a line back onto
            // the ruler to discard it.
            if ((dottedInfo.getType() == RulerType.VERTICAL && dottedInfo.getValue() < (verticalRectF.right / getWidth()))
                    || (dottedInfo.getType() != RulerType.VERTICAL && dottedInfo.getValue() < (horizontalRectF.bottom / getHeight()))) {
                //移除线段
                rulerInfo.removeDottedInfo(dottedInfo);
            }

            // The listener is told only on release or cancel, never during the drag, and even when
            // the line was just removed.
            if (listener != null) {
                listener.onChange(rulerInfo);
            }
        }
        invalidate();
        return true;
    }

    /**
     * 监听
     */
    public void setListener(OnRulerListener listener) {
        this.listener = listener;
    }

    /**
     * 参考线变化监听
     */
    public interface OnRulerListener {
        /**
         * 线段的变化
         *
         * @param ruler 当前参考线信息
         */
        void onChange(RulerInfo ruler);
    }
}
