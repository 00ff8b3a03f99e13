/*
 * A touch overlay for scrubbing a position. When editable, horizontal scroll gestures move a
 * progress value within 0..maxProgress, scaled by the view width, and a separate fine value within
 * ±10000; each change is reported to a listener. While a drag is active (dirty), onDraw shows the
 * formatted progress near the finger, and the drag ends on up, cancel or fling. An optional
 * region, given as fractions of the view size, is drawn as a dashed frame with a hint, and taps
 * inside it go to the rect listener while other taps go to onClick.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.rd.xpkuisdk.ResourceIds;
import com.rd.xpkuisdk.utils.TimeFormatter;

import java.lang.ref.WeakReference;

public class ProgressView extends View {
    private static final String TAG = ProgressView.class.getSimpleName();
    /**
     * Region in pixels, derived by setRegion from fractional coordinates.
     */
    private Rect bounds = new Rect();
    /**
     * Reset to the view centre on layout, replaced by the finger position during a drag, and used
     * as the anchor of the progress text.
     */
    private int centerX = 0, centerY = 0;
    private int progress = 0;
    /**
     * Offset for the current drag where one full view width equals 10000; reset to 0 on up or
     * cancel.
     */
    private int fineProgress = 0;
    private int maxProgress;
    private Paint paint = new Paint();
    /**
     * Held weakly, so the caller must keep its own reference; every call first checks get() for
     * null.
     */
    private WeakReference<OnProgressChangeListener> progressListener;
    private WeakReference<OnRectClickListener> rectListener;
    private GestureDetector gestureDetector;
    private boolean editable = false;
    public interface OnProgressChangeListener {
        void onDragStart();

        void onProgressChanged(int progress);

        void onDragEnd();

        void onFineProgressChanged(int progress);

        void onClick();
    }

    public interface OnRectClickListener {
        void onRectClick(View v, Rect rect);
    }
    private boolean showText = true;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setAntiAlias(true);
        paint.setTextSize(getResources().getDimensionPixelSize(ResourceIds.DimenIds.progressTextSize));
        paint.setColor(getResources().getColor(ResourceIds.ColorIds.progressTextColor));

        gestureDetector = new GestureDetector(context, new GestureHandler());

        drawable = getResources().getDrawable(ResourceIds.DrawableIds.dashedFrame);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0xffffffff);
        textPaint.setTextSize(getResources().getDimensionPixelSize(ResourceIds.DimenIds.hintTextSize));
        // Measured once so onDraw can centre the hint horizontally.
        textWidth = Math.round(textPaint.measureText("点击虚线框编辑"));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
    }

    /**
     * 取消拖拽
     */
    private void endDrag() {
        // Clears dirty so onDraw stops showing the progress text. A fling calls this from inside
        // gestureDetector on ACTION_UP, so the later up check sees dirty false and does not call
        // it again.
        if (progressListener != null && progressListener.get() != null) {
            progressListener.get().onDragEnd();
        }
        dirty = false;
        invalidate();
    }

    public final void setMaxProgress(int progress) {
        maxProgress = progress;
        this.invalidate();
    }

    public final void setProgress(int progress) {
        this.progress = progress;
        this.invalidate();
    }

    /**
     * Editing also drives visibility: a non-editable view is GONE and gets no touches.
     */
    public final void setEditable(boolean editable) {
        this.editable = editable;
        if(editable){
            setVisibility(VISIBLE);
        }else {
            setVisibility(GONE);
        }
    }

    private boolean hasRegion;
    private Drawable drawable;
    private TextPaint textPaint;
    private int textWidth;


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The hint baseline is the height minus the descent, so descenders stay inside the view.
        if (hasRegion && !bounds.isEmpty()) {
            drawable.setBounds(bounds);
            drawable.draw(canvas);
            canvas.drawText("点击虚线框编辑", (getWidth() - textWidth)/2, getHeight() - textPaint.descent(), textPaint);
        }
        if (showText) {
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                    | Paint.FILTER_BITMAP_FLAG));
            if (dirty) {
                final String text = TimeFormatter.format(progress, true);
                int offset = (int) paint.measureText(text) / 2;
                // Text sits 100 px above the finger but never above y=100; a finger at y=150 gives
                // 50, which is raised to 100.
                int y = centerY - 100;
                if (y < 100) {
                    y = 100;
                } else if (centerY > getHeight()) {
                    y = getHeight() - 100;
                }
                // centerX itself is clamped so the centred text stays near the view: below 100 it
                // becomes 100, beyond the width it becomes width minus 100.
                if (centerX < 100) {
                    centerX = 100;
                } else if (centerX > getWidth()) {
                    centerX = getWidth() - 100;
                }
                canvas.drawText(text, centerX - offset, y, paint);
            }
        }
    }

    /**
     * 显示进度
     * @param showText true 显示，false 不显示
     */
    public final void setShowText(boolean showText) {
        this.showText = showText;
    }

    private boolean dirty = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs first so a fling can end the drag before the up and cancel handling
        // below; returning true keeps every event of the gesture coming here.
        gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (dirty)
                endDrag();
            fineProgress = 0;
        }
        return true;
    }

    private final class GestureHandler extends GestureDetector.SimpleOnGestureListener {
        @Override
        public final boolean onDown(MotionEvent event) {
            // Returning true on down is what lets the detector go on to report scrolls, taps and
            // flings.
            return true;
        }

        @Override
        public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (editable) {
                // The first scroll only starts the drag; progress moves from the next scroll event
                // onward.
                if (!dirty) {
                    if (progressListener != null && progressListener.get() != null) {
                        progressListener.get().onDragStart();
                    }
                    dirty = true;
                } else {
                    centerX = (int) e2.getX();
                    centerY = (int) e2.getY();
                    // distanceX is the previous x minus the current x, so the negation makes
                    // rightward movement positive.
                    final int deltaX = (int) -distanceX;
                    // Example: maxProgress 60000, width 1000, deltaX 10 gives 60000*10/1000 = 600
                    // added. Integer division drops small moves, for example maxProgress 50 with
                    // deltaX 10 gives 0 and no change.
                    int newProgress = progress + maxProgress * deltaX / getWidth();
                    if (newProgress != progress) {
                        if (newProgress < 0) {
                            newProgress = 0;
                        } else if (newProgress > maxProgress) {
                            newProgress = maxProgress;
                        }
                        progress = newProgress;
                        if (progressListener != null && progressListener.get() != null) {
                            progressListener.get().onProgressChanged(progress);
                        }
                    }

                    // The fine value adds up over the whole drag at 10000 per view width, so width
                    // 1000 and deltaX 10 add 100. It is kept within ±10000.
                    newProgress = fineProgress + 10000 * deltaX / getWidth();
                    if (newProgress != fineProgress) {
                        if (newProgress > 10000) {
                            newProgress = 10000;
                        } else if (newProgress < -10000) {
                            newProgress = -10000;
                        }
                        fineProgress = newProgress;
                        if (progressListener != null && progressListener.get() != null) {
                            progressListener.get().onFineProgressChanged(fineProgress);
                        }
                    }
                    dirty = true;
                    invalidate();
                }
                ProgressView.this.invalidate();
            }
            return true;
        }

        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            endDrag();
            return true;
        }

        @Override
        public final boolean onSingleTapUp(MotionEvent e) {
            // The rect listener wins only when a region is on, the tap lands inside bounds and
            // that listener is still alive; every other tap goes to onClick.
            if (hasRegion && bounds.contains(Math.round(e.getX()), Math.round(e.getY()))
                    && rectListener != null && rectListener.get() != null) {
                // Flattening and unflattening gives the listener a new Rect, so changes to it do
                // not touch bounds.
                Rect rect = Rect.unflattenFromString(bounds.flattenToString());
                rectListener.get().onRectClick(ProgressView.this, rect);
            } else if (progressListener != null && progressListener.get() != null) {
                progressListener.get().onClick();
            }
            return false;
        }
    }

    /**
     * Fractions are scaled by the current size, so width 1080 and left 0.25 give 270. Before
     * layout the size is 0, bounds stay empty and no frame is drawn. A null rect keeps the old
     * bounds.
     */
    public final void setRegion(boolean flag, RectF rect) {
        hasRegion = flag;
        if (rect != null) {
            bounds.set(Math.round(rect.left * getWidth()), Math.round(rect.top * getHeight()),
                    Math.round(rect.right * getWidth()), Math.round(rect.bottom * getHeight()));
        }
        postInvalidate();
    }

    public final void setProgressListener(OnProgressChangeListener listener) {
        // Passing null stores an empty reference, and every later listener call is skipped.
        this.progressListener = new WeakReference<OnProgressChangeListener>(listener);
    }

    public final void setRectListener(OnRectClickListener v) {
        this.rectListener = new WeakReference<OnRectClickListener>(v);
    }
}
