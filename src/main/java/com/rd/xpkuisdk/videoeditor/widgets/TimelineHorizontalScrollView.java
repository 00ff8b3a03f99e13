/*
 * Horizontal scroller that paints a fixed vertical indicator over its content, reports scroll
 * start, change and stop to registered observers, detects long presses, and converts between time
 * and scroll offset. Touches pass through dispatchTouchEvent, which arms the long-press check, and
 * then onTouchEvent, which notifies the touch listener and the observers before letting the base
 * class scroll. computeScroll watches the offset as it changes, reports changes once the finger is
 * no longer tracked, and debounces a stop notice until 400 ms after the last change. The
 * programmaticScroll flag is set by code-driven scrolls, cleared by touches, and passed with every
 * change and stop notice.
 */
package com.rd.xpkuisdk.videoeditor.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;

import com.rd.lib.utils.DisplayUtil;
import com.rd.xpkuisdk.ResourceIds;

import java.util.ArrayList;
import java.util.List;

public class TimelineHorizontalScrollView extends HorizontalScrollView {

    private boolean useDrawable;

    public interface PositionListener {
        public void onPositionChanged(int x);
    }

    private Rect thumbRect = new Rect();
    private Paint linePaint = new Paint();
    /**
     * Indicator geometry in view coordinates; drawing reads only its top and bottom, and the x
     * comes from indicatorX.
     */
    private Rect indicatorRect;
    private int indicatorX;
    private ScaleGestureDetector scaleDetector;
    private boolean touchReleased;
    private Drawable thumbDrawable;
    /**
     * Number of queued long-press checks; each press adds one and each run removes one, so only
     * the check from the latest press can act.
     */
    private int pendingLongPress;
    private int lastY, lastX;
    private PositionListener positionListener;
    private Runnable longPressRunnable;
    private boolean hasMoved;
    private int downScrollX;
    private boolean touching;
    /**
     * Cleared by a long press; while it is false, a release does not reach onTouchUp.
     */
    private boolean tapPending;
    private boolean touchEnabled = true;

    public final int getIndicatorX() {
        return indicatorX;
    }

    /**
     * Rebuilds the 10 px indicator centered on the given x. The constructor calls this before
     * layout, so the height is read again in onSizeChanged.
     */
    public final void setIndicatorX(int indicatorX) {
        this.indicatorX = indicatorX;
        int width = 10;
        indicatorRect = new Rect(indicatorX - width / 2, 0,
                indicatorX + width / 2, getHeight());
        invalidate();
    }

    public TimelineHorizontalScrollView(Context context, AttributeSet attrs,
                                        int defStyle) {
        super(context, attrs, defStyle);
        touchEnabled = true;
        if (!isInEditMode()) {
            try {
                // Starts the indicator at half the display width; a failure reading the display
                // metrics is rethrown as an SDK initialization error.
                setIndicatorX(DisplayUtil.getDisplayMetrics().widthPixels / 2);
            } catch (Exception e) {
                throw new RuntimeException("Xpk SDK not initialized!");
            }
        }
        linePaint.setColor(getResources().getColor(ResourceIds.ColorIds.indicator));
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setAntiAlias(true);
        thumbDrawable = getResources().getDrawable(ResourceIds.DrawableIds.timelineIndicator);
        longPressRunnable = new Runnable() {
            @Override
            public void run() {
                tapPending = false;
                pendingLongPress--;

                // Gives up if a newer press is pending, the finger has lifted, or the content has
                // scrolled more than 10 px since the press.
                if (pendingLongPress > 0 || touchReleased || hasMoved) {
                    return;

                }
                if (positionListener != null) {
                    positionListener.onPositionChanged(lastX);
                }

                performLongClick();
                // After 400 ms the gesture is treated as ended, so computeScroll resumes sending
                // notices and later changes are flagged programmatic.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        touching = false;
                        programmaticScroll = true;
                    }
                }, 400);
            }
        };
    }

    public TimelineHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimelineHorizontalScrollView(Context context) {
        this(context, null, 0);
    }

    private boolean scrollEnabled = true;

    public final void enableScroll() {
        this.scrollEnabled = true;
    }

    public final void setTouchEnabled(boolean touch) {
        this.touchEnabled = touch;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // With touch disabled, every event is consumed and ignored.
        if (touchEnabled) {
            int action = ev.getAction();
            if (touchListener != null) {
                if (action == MotionEvent.ACTION_DOWN) {
                    // touching stays true after release here; only endTouch or the long-press path
                    // clear it, and while it is set computeScroll sends no change or stop notices.
                    touching = true;
                    touchListener.onTouchDown();
                    programmaticScroll = false;
                    tapPending = true;
                } else if (action == MotionEvent.ACTION_MOVE) {
                    if (touching) {
                        touching = true;
                        touchListener.onTouchMove();
                        programmaticScroll = false;
                        tapPending = true;
                    }
                } else if (action == MotionEvent.ACTION_UP
                        || action == MotionEvent.ACTION_CANCEL) {
                    if (touching) {
                        if (tapPending) {
                            touchListener.onTouchUp();
                        }
                    }
                }
            }
            if (action == MotionEvent.ACTION_DOWN) {
                // Each observer is told a scroll starts at the current offset, flagged as
                // user-driven.
                for (ScrollObserver observer : scrollObservers) {
                    int x = getScrollX();
                    int y = getScrollY();
                    observer.onScrollStarted(x, false);
                }

            }
            // With scrolling on, the base class does the scrolling. Otherwise the event is
            // swallowed, and a gesture the scale detector has in progress is ended with a
            // synthetic cancel event.
            if (scrollEnabled) {
                if (scaleDetector != null) {
                    scaleDetector.onTouchEvent(ev);
                }
                return super.onTouchEvent(ev);
            } else {

                if (scaleDetector.isInProgress()) {
                    MotionEvent cenvent = MotionEvent.obtain(
                            SystemClock.uptimeMillis(),
                            SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);

                    if (scaleDetector != null) {
                        scaleDetector.onTouchEvent(cenvent);
                    }
                    // The obtained event is returned to the pool after use.
                    cenvent.recycle();

                }

                return true;
            }
        } else {
            return true;
        }

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scaleDetector != null) {
            scaleDetector.onTouchEvent(ev);
        }

        // Never intercepts, so child views keep receiving touches, while the scale detector still
        // sees every event.
        return false;

    }

    private final List<ScrollObserver> scrollObservers = new ArrayList<ScrollObserver>();
    private final Handler handler = new Handler();
    private int lastScrollX;
    private boolean programmaticScroll;

    /**
     * Adds a new {@link ScrollObserver}
     */
    public final void addScrollObserver(ScrollObserver scrollObserver) {
        scrollObservers.add(scrollObserver);
    }

    public final void scrollToPosition(int position) {
        // Returns early when already at the target, so programmaticScroll is not raised without a
        // scroll following it.
        if (getScrollX() == position) {
            return;
        }
        programmaticScroll = true;
        smoothScrollTo(position, 0);

    }

    public final void scrollByOffset(int offset) {
        programmaticScroll = true;
        smoothScrollBy(offset, 0);
    }

    /**
     * Clearing touching lets the next offset change schedule a stop notice and reach the
     * observers.
     */
    public final void endTouch() {
        touching = false;
        invalidate();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Tracking is skipped entirely while touch is disabled.
        if (!touchEnabled) {
            return;
        }
        int scrollX = getScrollX();

        // Only a change of offset goes further; repeated calls at the same offset return here.
        if (lastScrollX != scrollX) {
            lastScrollX = scrollX;
        } else {
            return;
        }
        if (!hasMoved) {
            // hasMoved latches once the offset differs from the offset at touch down by more
            // than 10 px, which cancels a pending long press.
            if (Math.abs(downScrollX - scrollX) > 10) {
                hasMoved = true;
            }
        }

        // to suppress unnecessary calls
        handler.removeCallbacks(scrollSettleRunnable);

        if (!touching) {
            // if this scroll event is triggered by the touchEvent do not
            // call onScrollSettled
            // only trigger onScrollSettled if there is no scrolling for
            // 400 ms
            handler.postDelayed(scrollSettleRunnable, 400);
            int y = getScrollY();

            // The very first change, and the first change after each stop notice, is swallowed and
            // only re-arms notification.
            if (notifyEnabled) {
                for (ScrollObserver observer : scrollObservers) {
                    observer.onScrollChanged(scrollX, programmaticScroll);

                }
            } else {
                notifyEnabled = true;
            }
        }
    }

    private boolean notifyEnabled;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        int width = 10;
        indicatorRect = new Rect(indicatorX - width / 2, 0,
                indicatorX + width / 2, getHeight());
    }

    public final void enableDrawableThumb() {
        useDrawable = true;

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the indicator stays on top. Adding scrollX keeps it at the
        // same screen x while the content scrolls; for example, scrollX 300 and indicatorX 540 put
        // a 4 px line at 838..842.
        super.dispatchDraw(canvas);
        if (indicatorRect != null) {
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            int scrollX = getScrollX();
            int indicatorX = getScrollX() + this.indicatorX;
            if (useDrawable) {
                int width = 10;
                indicatorX -= width / 2;
                thumbRect.set(indicatorX, indicatorRect.top, indicatorX + width,
                        indicatorRect.bottom);
                thumbDrawable.setBounds(thumbRect);// 设置图片的位置
                thumbDrawable.draw(canvas);

            } else {
                int width = 4;
                indicatorX -= width / 2;
                thumbRect.set(indicatorX, indicatorRect.top, indicatorX + width,
                        indicatorRect.bottom);
                canvas.drawRect(thumbRect, linePaint);
            }

        }
    }

    /**
     * Fires 400 ms after the last offset change. It announces the stop, disarms the next change
     * notice, and marks following scrolls programmatic until a touch clears the flag.
     */
    private Runnable scrollSettleRunnable = new Runnable() {
        @Override
        public void run() {
            notifyEnabled = false;
            for (ScrollObserver observer : scrollObservers) {
                int x = getScrollX();
                int y = getScrollY();
                observer.onScrollStopped(x, programmaticScroll);
            }
            programmaticScroll = true;
        }
    };
    public TimelineTouchListener touchListener;

    public final void setTouchListener(TimelineTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public final void setPositionListener(PositionListener l) {
        this.positionListener = l;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event's coordinates are kept, and the long-press check reports lastX.
        lastX = (int) ev.getX();
        lastY = (int) ev.getY();
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Each press queues a fresh check after the system long-press timeout and records the
            // offset that computeScroll compares against.
            pendingLongPress++;
            touchReleased = false;
            hasMoved = false;
            downScrollX = getScrollX();
            postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
        } else if (ev.getAction() == MotionEvent.ACTION_UP
                || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            touchReleased = true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private int scaleBase = 0;

    public final void setScaleBase(int base) {
        this.scaleBase = base;
    }

    public final void scrollToTime(int timeMs) {
        // Converts time to pixels: 5000 ms with ratio 2 and base 100 gives 5000 * 2 / 100 = 100
        // px. scaleBase must be set to a nonzero value first.
        int value = (int) (timeMs * scaleRatio / scaleBase);
        scrollToPosition(value);
    }

    private double scaleRatio = 1;

    public final void setScaleRatio(int ratio) {
        this.scaleRatio = ratio * 1.0d;
    }

    public final int getScaledScrollX() {
        int scrollX = getScrollX();
        // Inverse of scrollToTime: scrollX 100 with base 100 and ratio 2 gives 100 * 50 = 5000.
        double ratio = scaleBase / scaleRatio;
        int i = (int) (scrollX * ratio);

        return i;
    }

}
