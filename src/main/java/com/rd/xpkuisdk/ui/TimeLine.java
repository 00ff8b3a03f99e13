/*
 * A horizontal scroller that draws a fixed indicator at the middle of the display with an optional
 * label, and turns scroll and touch activity into callbacks. computeScroll watches scrollX while
 * no touch is active. The first change reports onScrollStarted, later changes report
 * onScrollChanged, and 400 ms without change triggers onScrollStopped; each callback carries
 * whether the scroll is flagged as programmatic. The touch overrides keep touchActive and that
 * flag current and notify the TimelineTouchListener. dispatchTouchEvent starts a long-press timer
 * that is defeated by release, by a later press, or by scrolling more than 10 px.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;

import com.rd.xpkuisdk.ResourceIds;
import com.rd.xpkuisdk.videoeditor.widgets.ScrollObserver;
import com.rd.xpkuisdk.videoeditor.widgets.TimelineTouchListener;

import java.util.ArrayList;
import java.util.List;

public class TimeLine extends HorizontalScrollView {
    private Paint labelPaint;
    private String label;
    private Paint indicatorPaint;
    private Rect indicatorRect, indicatorDrawRect;
    private int labelWidth;
    private int halfWidth;
    /**
     * Left edge of the 4 px indicator, 2 px left of half the display width so the bar is centered;
     * a 1080 px display gives 538..542.
     */
    private int indicatorX;
    private boolean touchActive;
    private List<ScrollObserver> scrollListeners;
    /**
     * True from the first observed scroll change until settleRunnable runs.
     */
    private boolean userScrolling;
    private int lastScrollX;
    /**
     * Passed to every scroll callback. scrollToPosition and finger release set it; a press or move
     * clears it, and so does the stop callback.
     */
    private boolean programmaticScroll;
    private Handler handler;
    public TimelineTouchListener listener;
    private ScaleGestureDetector gestureDetector;
    private Runnable longPressRunnable;
    /**
     * scrollX at the latest press, the reference point for the 10 px long-press movement check.
     */
    private int downScrollX;
    /**
     * 手指是否已抬起
     */
    private boolean released;
    /**
     * 最近一次触摸的坐标
     */
    private int lastX, lastY;
    /**
     * 移动
     */
    private boolean longPressMoved;
    private boolean nativeGestures;
    /**
     * 按下的次数
     */
    private int pressCount;

    public TimeLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.touchActive = false;
        this.labelPaint = new Paint();
        this.labelWidth = 0;
        this.indicatorDrawRect = new Rect();
        this.indicatorPaint = new Paint();
        TimeLine.this.touchActive = false;
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setColor(getResources().getColor(ResourceIds.ColorIds.timelineIndicator));

        this.nativeGestures = true;
        this.scrollListeners = new ArrayList<>();
        handler = new Handler();
        halfWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() / 2;
        indicatorX = halfWidth - 2;


        // One runnable is posted per press and never removed, so pressCount counts pending posts
        // and only the run that brings it to 0 may fire. With two quick presses the count is 2:
        // the first run drops it to 1 and does nothing, and the second drops it to 0 and checks
        // release and movement.
        longPressRunnable = new Runnable() {
            @Override
            public void run() {
                System.out.println("thread");
                pressCount--;
                if (pressCount <= 0 && !released && !longPressMoved)
                    performLongClick();
            }
        };
    }


    /**
     * TimeLine(Context context)调用了重载函数三参数的TimeLine(context, null, 0); defStyle传入的是0
     */

    public TimeLine(Context context) {
        this(context, null, 0);
    }

    public TimeLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Posted 400 ms after each scroll change made with no touch active, and removed on the next
     * change, so it runs only after scrolling has been still for that long.
     */
    private Runnable settleRunnable = new Runnable() {
        public final void run() {
            TimeLine.this.userScrolling = false;
            for (ScrollObserver scrollObserver : TimeLine.this.scrollListeners) {
                int scrollX = TimeLine.this.getScrollX();
                TimeLine.this.getScrollY();
                scrollObserver.onScrollStopped(scrollX, TimeLine.this.programmaticScroll);
            }
            // Cleared after notifying, so the next scroll counts as user-driven unless something
            // sets the flag again.
            TimeLine.this.programmaticScroll = false;
        }
    };

    public final int getIndicatorX() {
        return this.indicatorX;
    }

    /**
     * Down and move mark the scroll as user-driven; up and cancel flag it as programmatic, so any
     * fling that continues after the finger leaves is reported with true.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (listener != null) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    touchActive = true;
                    listener.onTouchDown();
                    programmaticScroll = false;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    touchActive = true;
                    listener.onTouchMove();
                    programmaticScroll = false;
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    listener.onTouchUp();
                    touchActive = false;
                    programmaticScroll = true;
                    break;
                }
            }
        }
        boolean handled = true;
        if (this.nativeGestures) {
            if (this.gestureDetector != null) {
                this.gestureDetector.onTouchEvent(event);
            }
            // With native gestures on, the scale detector sees every event before the scroller's
            // own scroll and fling handling.
            handled = super.onTouchEvent(event);
        } else if (this.gestureDetector.isInProgress()) {
            // A cancel ends an unfinished scale gesture when native gestures are off.
            MotionEvent me = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
            if (this.gestureDetector != null) {
                this.gestureDetector.onTouchEvent(me);
            }
            me.recycle();
        }
        // With native gestures off, the event is reported as handled without scrolling.
        return handled;
    }

    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (this.gestureDetector != null) {
            this.gestureDetector.onTouchEvent(ev);
        }
        // This method never intercepts; it only feeds the scale detector and reports the press
        // early.
        if (this.listener != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            this.touchActive = true;
            this.listener.onTouchDown();
        }
        return false;
    }

    public final void addScrollListener(ScrollObserver scrollListener) {
        this.scrollListeners.add(scrollListener);
    }

    public final void scrollToPosition(int x) {
        if (getScrollX() != x) {
            // The flag set here travels with every callback of this scroll until settleRunnable
            // clears it.
            this.programmaticScroll = true;
            smoothScrollTo(x, 0);
        }
    }

    /**
     * Runs on draw frames and animation steps, so comparing against lastScrollX is how scroll
     * changes are detected.
     */
    public void computeScroll() {
        super.computeScroll();
        int newScrollX = getScrollX();
        if (this.lastScrollX != newScrollX) {
            this.lastScrollX = newScrollX;
            // A scroll of more than 10 px from the offset at press blocks the pending long click.
            if (!longPressMoved &&
                    Math.abs(downScrollX - newScrollX) > 10) {
                longPressMoved = true;
            }
            // Any change restarts the 400 ms settle timer. While a touch is active the timer stays
            // cancelled and no observer is called, so only changes made after release reach
            // observers.
            this.handler.removeCallbacks(this.settleRunnable);
            if (!this.touchActive) {
                this.handler.postDelayed(this.settleRunnable, 400);
                int newScrollY = getScrollY();
                if (this.userScrolling) {
                    for (ScrollObserver scrollObserver : this.scrollListeners) {
                        scrollObserver.onScrollChanged(newScrollX, this.programmaticScroll);
                    }
                    return;
                }
                // The first change after a quiet period gets only onScrollStarted; later changes
                // get onScrollChanged.
                this.userScrolling = true;
                for (ScrollObserver scrollObserver : this.scrollListeners) {
                    scrollObserver.onScrollStarted(newScrollX, this.programmaticScroll);
                }
            }
        }
    }

    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        if (this.indicatorRect != null) {
            // The canvas is in content coordinates, so adding scrollX keeps the indicator fixed on
            // screen while the content scrolls beneath it.
            this.indicatorDrawRect.set(this.indicatorRect.left + getScrollX(), this.indicatorRect.top, this.indicatorRect.right + getScrollX(), this.indicatorRect.bottom);
            canvas.drawRect(this.indicatorDrawRect, this.indicatorPaint);
            if (!TextUtils.isEmpty(this.label)) {
                // The label is centered on the indicator's left edge using the cached width, with
                // its baseline 150 px above the indicator's bottom.
                canvas.drawText(this.label, this.indicatorDrawRect.left - (this.labelWidth / 2), this.indicatorRect.bottom - 150, this.labelPaint);
            }
        }
    }

    /**
     * Configures the label paint and caches the label width that dispatchDraw uses to center the
     * text.
     */
    public final void setLabel(String label) {
        this.labelPaint.setAntiAlias(true);
        this.labelPaint.setTextSize((float) getResources().getDimensionPixelSize(ResourceIds.DimenIds.timelineTextSize));
        this.labelPaint.setColor(getResources().getColor(ResourceIds.ColorIds.timelineIndicator));

        this.label = label;
        this.labelWidth = (int) this.labelPaint.measureText(label);
    }


    /**
     * Runs before interception and onTouchEvent, so the long-press state is reset before those
     * methods see the press.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        lastX = (int) ev.getX();
        lastY = (int) ev.getY();
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            pressCount++;
            released = false;
            longPressMoved = false;
            downScrollX = getScrollX();
            // Waits the system long-press delay; the runnable decides at that point whether the
            // press still counts.
            postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
        } else if (ev.getAction() == MotionEvent.ACTION_UP ||
                ev.getAction() == MotionEvent.ACTION_CANCEL) {
            released = true;
            touchActive = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The indicator ends 80 px above the bottom. It stays null until the first size change,
        // and dispatchDraw skips it until then.
        indicatorRect = new Rect(indicatorX, 0, indicatorX + 4, getHeight() - 80);
    }
}
