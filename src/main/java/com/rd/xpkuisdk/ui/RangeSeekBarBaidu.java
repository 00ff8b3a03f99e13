/*
 * A horizontal range slider that maps values of a numeric type T onto fractions from 0 to 1 along
 * a padded track, and draws one thumb, or two after enableTwoThumbs, as bitmaps labelled with
 * TimeFormatter text. Touches pick a thumb, turn the finger x into a fraction with xToFraction,
 * and store it through setMinFraction or setMaxFraction; onDraw turns the fractions back into x
 * positions and label values. A CountDownTimer playback grows animOffset from the min thumb on
 * each redraw, and currentProgress (minFraction plus that offset) is the progress passed to the
 * change listener. The attribute constructor only reads the compact flag, so initialize must run
 * before the view measures its bitmaps or draws.
 */
package com.rd.xpkuisdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.rd.xpkuisdk.ResourceIds;
import com.rd.xpkuisdk.utils.TimeFormatter;

import java.math.BigDecimal;

@SuppressLint("ViewConstructor") public class RangeSeekBarBaidu<T extends Number> extends View {
    public static int defaultColor = Color.GRAY;
    private OnRangeChangeListener<T> changeListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private T minValue;
    private T maxValue;
    /**
     * Thumb positions as fractions of the track; the two setters keep 0 <= minFraction <=
     * maxFraction <= 1.
     */
    private double minFraction = 0;
    private double maxFraction = 1;
    private Bitmap leftThumbBitmap;
    private Bitmap rightThumbBitmap;
    private Bitmap rightBaseBitmap, backgroundBitmap;
    private float thumbBitmapWidth;
    private float thumbHalfWidth;
    private float thumbTop;
    private float thumbBottom;
    private float trackPadding;
    private CountDownTimer animTimer;
    /**
     * Fraction added to animOffset on each onDraw while animTimer exists; startAnimation
     * recomputes it.
     */
    private Double animStep;
    /**
     * How far playback has moved past minFraction, as a fraction of the track; the highlight ends
     * at minFraction + animOffset.
     */
    private double animOffset;
    private int textHeight;
    private long animDuration = 1000;
    protected int trackColor = 0;
    protected int selectedColor = 0;
    protected int highlightColor = 0;
    protected int textColor = 0;
    private float selectedWidth = 0;
    private float textPadding = 10;
    private String leftText, rightText;
    /**
     * Id of the pointer whose x drives the pressed thumb; it is replaced on ACTION_DOWN and
     * ACTION_POINTER_DOWN, and handed over on ACTION_POINTER_UP.
     */
    private int pointerId = 255;
    /**
     * Recomputed in each onDraw as minFraction + animOffset, so between frames it holds the value
     * from the last drawn frame.
     */
    private double currentProgress;
    private Thumb pressedThumb = null;
    private boolean notifyOnMove = true;
    /**
     * When true, onDraw places the thumbs at their fraction positions; a touch on a thumb sets it
     * false until the gesture ends.
     */
    Boolean idle = true;
    private final int defaultWidth = 200;
    private float touchDownX;
    private boolean dragging;
    private int touchSlop;
    private int thumbWidth;
    /**
     * Written by createThumbBitmap and read in onDraw to shift the left thumb when its label
     * spills over the right edge.
     */
    private boolean leftOverlap;
    /**
     * Records which thumb was dragged last, so the non-idle branch of onDraw knows which thumb
     * follows the drag.
     */
    private boolean movedMin = true;
    private NumberType numberType;
    private double rangeStart;
    private double rangeEnd;
    /**
     * Smallest fraction gap kept between the thumbs while dragging, set to animDuration /
     * rangeEnd; for example a rangeEnd of 10000 gives 0.1, a tenth of the track.
     */
    private double stepValue;
    private final RectF selectedRect = new RectF();
    private int halfPadding = getResources().getDimensionPixelSize(ResourceIds.DimenIds.trackMargin) / 2;
    private RectF trackRect = new RectF();
    private Paint textPaint = new Paint();
    private Paint labelPaint = new Paint();
    private boolean twoThumbs = false;
    private boolean compact;

    /**
     * Only the compact style flag is read here; until initialize is called there are no bitmaps,
     * range or paints.
     */
    public RangeSeekBarBaidu(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.rangeSeekBar);
        compact = array.getBoolean(ResourceIds.Styleable.rangeSeekBarCompact, false);
        array.recycle();
    }

    /**
     * Sets up the range at once; NumberType.fromNumber throws IllegalArgumentException when
     * minValue is not one of the supported boxed types.
     */
    public RangeSeekBarBaidu(T minValue, T maxValue, Context context) throws IllegalArgumentException {
        super(context);
        initialize(minValue, maxValue);
    }

    public final void setOnRangeChangeListener(OnRangeChangeListener<T> listener) {
        this.changeListener = listener;
    }

    protected final void updateTextColor() {
        textPaint.setColor(textColor);
        invalidate();
    }

    OnAnimationEndListener listener;

    /**
     * Loads the colours, text paints and both bitmaps and sets the range; every thumb size below
     * comes from the background bitmap.
     */
    public final void initialize(T minValue, T maxValue) throws IllegalArgumentException {
        trackColor = getResources().getColor(ResourceIds.ColorIds.trackColor);
        selectedColor = getResources().getColor(ResourceIds.ColorIds.selectedTrackColor);
        highlightColor = getResources().getColor(ResourceIds.ColorIds.progressTrackColor);
        textColor = getResources().getColor(ResourceIds.ColorIds.thumbTextColor);
        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(getResources().getDimension(ResourceIds.DimenIds.thumbTextSize));
        textPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setAntiAlias(true);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextSize(getResources().getDimension(ResourceIds.DimenIds.labelTextSize));
        setRangeValues(minValue, maxValue);
        active = false;
        backgroundBitmap = BitmapFactory.decodeResource(getResources(),
                ResourceIds.DrawableIds.thumbBackground);
        rightBaseBitmap = BitmapFactory.decodeResource(getResources(),
                ResourceIds.DrawableIds.thumbMarker);
        leftThumbBitmap = backgroundBitmap;
        rightThumbBitmap = backgroundBitmap;
        thumbBitmapWidth = leftThumbBitmap.getWidth();
        thumbHalfWidth = 0.5f * thumbBitmapWidth;
        thumbTop = 0.4f * leftThumbBitmap.getHeight();
        thumbBottom = 0.05f * leftThumbBitmap.getHeight();
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Full line height of the label text, summed from the absolute font metrics.
        textHeight = (int) (Math.abs(fm.leading) + Math.abs(fm.ascent) + Math.abs(fm.descent));

        // With half the thumb width as padding, fractionToX(0) equals thumbHalfWidth, so a
        // background-sized thumb centred at fraction 0 starts at x 0.
        trackPadding = thumbBitmapWidth / 2f;
        setFocusable(true);
        setFocusableInTouchMode(true);
        thumbWidth = rightBaseBitmap.getWidth();
        // Scaled touch slop: the horizontal move that turns a press into a drag.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * The thumb fractions are left unchanged, so after a new range they map to new values. For
     * example, maxValue 5000 gives a provisional animStep of 0.02.
     */
    public final void setRangeValues(T minValue, T maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        rangeStart = this.minValue.doubleValue();
        rangeEnd = this.maxValue.doubleValue();
        stepValue = animDuration / rangeEnd;
        numberType = NumberType.fromNumber(minValue);
        animOffset = 0;
        animStep = 100.0 / Double.parseDouble(maxValue.toString());
        invalidate();
    }

    /**
     * Converts minFraction into T; for example, a range of 0 to 10000 and a fraction of 0.25 give
     * 2500 in the type of minValue.
     */
    public final T getSelectedMinValue() {
        return fractionToValue(minFraction);

    }

    public final void setMinValue(T value) {
        // A range of zero width cannot be divided by, so the min thumb is pinned to the start.
        if (0 == (rangeEnd - rangeStart)) {
            setMinFraction(0d);
        } else {
            setMinFraction(valueToFraction(value));
        }
    }

    public final T getSelectedMaxValue() {
        return fractionToValue(maxFraction);
    }

    public final void setMaxValue(T value) {
        // With a zero-width range the max thumb is pinned to the end.
        if (0 == (rangeEnd - rangeStart)) {
            setMaxFraction(1d);
        } else {
            setMaxFraction(valueToFraction(value));
        }
    }

    /**
     * Chooses a thumb on ACTION_DOWN and moves it through the gesture. Touches that hit no thumb
     * go to View's default handling and may be taken by the parent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = true;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                // The last pointer in the event becomes the tracked one.
                pointerId = event.getPointerId(event.getPointerCount() - 1);
                int pointerIndex = event.findPointerIndex(pointerId);
                // Remember where the motion event started
                touchDownX = event.getX(pointerIndex);
                float touchY = event.getY(pointerIndex);
                Thumb active;
                boolean minThumbPressed = isTouchingThumb(touchY, touchDownX, minFraction);
                if (twoThumbs) {
                    boolean maxThumbPressed = isTouchingThumb(touchY,
                            touchDownX, maxFraction);
                    if (minThumbPressed && maxThumbPressed) {
                        // When both thumbs are under the finger, a touch in the right half of the
                        // view takes MIN and one in the left half takes MAX. When the overlapping
                        // thumbs sit near the right end, this picks the one that can still move
                        // left.
                        active = (touchDownX / getWidth() > 0.5f) ? Thumb.MIN
                                : Thumb.MAX;
                    } else if (minThumbPressed) {
                        active = Thumb.MIN;
                    } else if (maxThumbPressed) {
                        active = Thumb.MAX;
                    } else {
                        active = null;
                    }
                } else {
                    if (minThumbPressed) {
                        active = Thumb.MIN;
                    } else {
                        active = null;
                    }
                }
                pressedThumb = active;
                // No thumb was hit, so the parent may intercept the gesture and View handles the
                // event.
                if (pressedThumb == null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                    handled = super.onTouchEvent(event);
                } else {
                    // A thumb was hit: the view keeps the gesture, moves the thumb to the finger
                    // at once and notifies the listener.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    idle = false;
                    setPressed(true);
                    invalidate();
                    dragging = true;
                    updateThumbFromEvent(event);
                    disallowParentIntercept();
                    if (changeListener != null) {
                        // currentProgress is only refreshed in onDraw, so the value reported here
                        // comes from the last frame, before this jump.
                        changeListener.onSeekStop(getProgressValue());
                    }
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                idle = false;
                if (pressedThumb != null) {
                    // Any move of a thumb rewinds playback, so the highlight starts again at the
                    // min thumb.
                    animOffset = 0;
                    if (dragging) {
                        updateThumbFromEvent(event);
                    } else {
                        // A drag starts only once the finger has moved more than touchSlop
                        // horizontally from touchDownX.
                        int pointerIndex = event.findPointerIndex(pointerId);
                        final float x = event.getX(pointerIndex);
                        float offset = Math.abs(x - touchDownX);
                        if (offset > touchSlop) {
                            setPressed(true);
                            invalidate();
                            dragging = true;
                            updateThumbFromEvent(event);
                            disallowParentIntercept();
                        }
                    }
                    // The selected value is cast to Long, so this path needs T to be Long.
                    leftText = TimeFormatter.format(((Long) getSelectedMinValue()).longValue());
                    if (notifyOnMove && changeListener != null) {
                        changeListener.onRangeChanged(getSelectedMinValue(), getSelectedMaxValue());
                    }
                } else {
                    handled = super.onTouchEvent(event);
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture gives interception back to the parent and ends any drag;
                // focus is dropped 300 ms later.
                getParent().requestDisallowInterceptTouchEvent(false);
                idle = true;
                if (dragging) {
                    dragging = false;
                    setPressed(false);
                }
                invalidate();
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setFocusable(false);
                    }
                }, 300);
                break;

            case MotionEvent.ACTION_UP: {
                // The thumb takes the final finger x and is released, then onTimeUpdate reports
                // the progress of the last drawn frame.
                getParent().requestDisallowInterceptTouchEvent(false);
                idle = true;
                if (pressedThumb == null) {
                    handled = super.onTouchEvent(event);
                } else {
                    animOffset = 0;
                    if (dragging) {
                        updateThumbFromEvent(event);
                        dragging = false;
                        setPressed(false);
                    } else {
                        // A tap without a drag still applies the touch x once, with dragging on
                        // only for that call.
                        dragging = true;
                        updateThumbFromEvent(event);
                        dragging = false;
                    }
                    pressedThumb = null;
                    invalidate();
                    if (changeListener != null) {
                        changeListener.onTimeUpdate(getProgressValue());
                    }
                }
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                idle = false;
                // A new finger takes over the drag and becomes the reference point for the slop
                // check.
                final int index = event.getPointerCount() - 1;
                touchDownX = event.getX(index);
                pointerId = event.getPointerId(index);
                invalidate();
                break;
            }

            case MotionEvent.ACTION_POINTER_UP:
                idle = true;
                onSecondaryPointerUp(event);
                break;
            default:
                idle = true;
                break;
        }
        return handled;
    }

    /**
     * When the tracked pointer lifts, tracking moves to the pointer at index 1, or to index 0 if
     * index 1 was lifted; for example, lifting index 0 hands over to index 1.
     */
    private void onSecondaryPointerUp(MotionEvent event) {
        final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK)
                >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = event.getPointerId(pointerIndex);
        if (pointerId == this.pointerId) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            touchDownX = event.getX(newPointerIndex);
            this.pointerId = event.getPointerId(newPointerIndex);
        }
        invalidate();
    }

    public final void setOnAnimationEndListener(OnAnimationEndListener listener) {
        this.listener = listener;
    }

    /**
     * Setting animStep to 0 stops animOffset from growing but keeps it, so the highlight stays
     * where playback stopped.
     */
    public final void cancelAnimation() {
        if (animTimer != null) {
            animStep = 0d;
            animTimer.cancel();
            animTimer = null;
        }
    }

    /**
     * Starts playback from the current offset to the max thumb. In single-thumb mode maxFraction
     * is first forced to 1 and rangeEnd is read again from maxValue.
     */
    public final void startAnimation() {
        if (animTimer != null) {
            animTimer.cancel();
            animTimer = null;
        }
        if (!twoThumbs) {
            maxFraction = 1d;
            rangeEnd = this.maxValue.doubleValue();
        }
        double dur = rangeEnd - rangeStart;
        double offset = animOffset * dur;
        // Playback length in value units, with the part already played subtracted; the Long casts
        // need T to be Long.
        long ldur = (long) ((Long) getSelectedMaxValue() - (Long) getSelectedMinValue() - offset);
        double istep = 200d;
        // fraction advanced per 200 ms tick
        animStep = (maxFraction - minFraction - animOffset) / (ldur / istep);
        animTimer = new CountDownTimer(ldur, 200) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick only requests a redraw with the thumbs in idle layout; onDraw itself
                // advances animOffset, so any extra redraw also moves playback on.
                idle = true;
                invalidate();
            }

            @Override
            public void onFinish() {
                // The offset is kept (inFull false), so the highlight stays at the end until
                // resetAnimation or a drag rewinds it.
                finishAnimation(false);
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        };
        animTimer.start();
    }

    public final void markIdle() {
        idle = true;
    }

    /**
     * Stops playback and rewinds the highlight to the min thumb.
     */
    public final void resetAnimation() {
        if (animTimer != null) {
            animTimer.cancel();
            animTimer = null;
        }
        animOffset = 0;
        invalidate();
    }

    /**
     * Stops the timer, rewinds the offset only when inFull is true, and calls onSeekStart on the
     * change listener.
     */
    public final void finishAnimation(boolean inFull) {
        if (animTimer != null) {
            animTimer.cancel();
            animTimer = null;
        }
        if (inFull) {
            animOffset = 0;
        }
        if (changeListener != null) {
            changeListener.onSeekStart();
        }
        invalidate();
    }

    /**
     * Moves the pressed thumb to the tracked pointer's x while keeping at least stepValue between
     * the thumbs. For example, with maxFraction 0.5 and stepValue 0.1, a touch at 0.45 puts the
     * min thumb at 0.4. While maxFraction is 1, the single thumb stops stepValue short of the end.
     */
    private void updateThumbFromEvent(MotionEvent event) {
        int pointerIndex = event.findPointerIndex(pointerId);
        final float x = event.getX(pointerIndex);
        if (Thumb.MIN.equals(pressedThumb)) {
            double moveto = xToFraction(x);
            double maxGap = maxFraction - moveto;
            if (maxGap < stepValue) {
                moveto = maxFraction - stepValue;
            }
            movedMin = true;
            setMinFraction(moveto);

        } else if (Thumb.MAX.equals(pressedThumb) && twoThumbs) {
            double moveto = xToFraction(x);
            double minGap = moveto - minFraction;
            if (minGap < stepValue) {
                moveto = minFraction + stepValue;
            }
            movedMin = false;
            setMaxFraction(moveto);
        }
    }

    private void disallowParentIntercept() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * The width is 200 px when the spec is UNSPECIFIED and the spec size otherwise; the measured
     * height is always the rangeSeekBarHeight dimension.
     */
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec,
                                          int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int width = (widthMode == MeasureSpec.UNSPECIFIED) ? defaultWidth
                : MeasureSpec.getSize(widthMeasureSpec);
        int height = (leftThumbBitmap != null) ? leftThumbBitmap.getHeight() : 0;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, (int) getResources().getDimension(ResourceIds.DimenIds.rangeSeekBarHeight));
    }

    /**
     * Scales currentProgress by rangeEnd; for example, 0.3 with a range of 0 to 10000 gives 3000.
     */
    private long getProgressValue() {
        return (long) (currentProgress * rangeEnd);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        // The track is a strip 4 px high, inset by trackPadding on each side; in compact mode it
        // is centred vertically, otherwise it sits halfPadding plus 2 px above the bottom.
        super.onLayout(changed, left, top, right, bottom);
        final float trackTop = compact ? (getHeight() / 2) : (getHeight() - halfPadding - 2);
        trackRect.set(trackPadding, trackTop, getWidth() - trackPadding, trackTop + 4);
    }

    public boolean active;

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        selectedRect.set(trackRect);
        paint.setColor(trackColor);
        canvas.drawRect(selectedRect, paint);

        if (twoThumbs) {
            selectedRect.left = fractionToX(minFraction);
        } else {
            selectedRect.left = fractionToX(0);
        }
        selectedRect.right = fractionToX(maxFraction);

        paint.setColor(selectedColor);
        // The thumb marker width is added so that the label fit check below measures the selection
        // together with its markers.
        selectedWidth = selectedRect.right - selectedRect.left + thumbWidth;
        canvas.drawRect(selectedRect, paint);

        if (twoThumbs) {
            selectedRect.left = fractionToX(minFraction);
        } else {
            selectedRect.left = fractionToX(0);
        }
        selectedRect.right = fractionToX(minFraction + animOffset);
        paint.setColor(highlightColor);
        canvas.drawRect(selectedRect, paint);

        // The check reads the previous frame's currentProgress, so the offset can step once past
        // maxFraction before it stops.
        if (animTimer != null && currentProgress <= maxFraction) {
            animOffset += animStep;
        }
        currentProgress = minFraction + animOffset;
        if (twoThumbs) {
            // With two thumbs the left label shows the min value; with one thumb it shows the
            // playback progress.
            leftText = TimeFormatter.format(((Long) getSelectedMinValue()).longValue());
        } else {
            leftText = TimeFormatter.format(getProgressValue());
        }

        if (null != getSelectedMaxValue()) {
            rightText = TimeFormatter.format(((Long) getSelectedMaxValue()).longValue());
        }

        // 计算文字偏移
        float offsetText = selectedWidth - textPaint.measureText(leftText) - textPadding;
        // A negative value means the label is wider than the room it has. For example,
        // selectedWidth 120, text 100 and padding 10 give 10, which is clamped to 0, while
        // selectedWidth 80 gives -30.
        offsetText = offsetText <= 0 ? offsetText : 0;

        //指针偏移 右边多少移动多少
        int currentFraction = (leftOverlap) ? (int) (offsetText < 0 ? offsetText : -offsetText) : 0;

        // In idle layout every thumb sits on its fraction position; in the single-thumb case the
        // left thumb follows currentProgress.
        if (idle) {
            updateLeftThumbBitmap();
            if (twoThumbs) {
                drawThumb(leftThumbBitmap, currentFraction + (offsetText / 2f + fractionToX(minFraction)), canvas);
                updateRightThumbBitmap();
                drawThumb(rightThumbBitmap, fractionToX(maxFraction), canvas);
            } else {
                drawThumb(leftThumbBitmap, fractionToX(currentProgress), canvas);
            }
        } else {
            if (movedMin) {
                updateLeftThumbBitmap();
                // During a min drag the left thumb is placed at selectedRect.right, which at this
                // point is the end of the highlight (minFraction + animOffset).
                canvas.drawBitmap(leftThumbBitmap, currentFraction + (offsetText / 2f + (selectedRect.right - thumbHalfWidth)), (selectedRect.bottom + selectedRect.top - leftThumbBitmap.getHeight()) / 2f, paint);
                if (twoThumbs) {
                    updateRightThumbBitmap();
                    drawThumb(rightThumbBitmap, fractionToX(maxFraction), canvas);
                }
            } else {
                if (twoThumbs) {
                    updateLeftThumbBitmap();
                    drawThumb(leftThumbBitmap, currentFraction + (offsetText / 2f + fractionToX(minFraction)), canvas);
                    updateRightThumbBitmap();
                    // During a max drag the right thumb follows maxFraction and is centred
                    // vertically using the left bitmap's height.
                    canvas.drawBitmap(rightThumbBitmap, fractionToX(maxFraction) - thumbHalfWidth, (selectedRect.bottom + selectedRect.top - leftThumbBitmap.getHeight()) / 2f, paint);
                }
            }
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Only the two fractions are saved; the range, thumb mode and playback must be set again
        // by the owner.
        final Bundle bundle = new Bundle();
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        bundle.putDouble("MIN", minFraction);
        bundle.putDouble("MAX", maxFraction);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcel) {
        // Expects the Bundle written by onSaveInstanceState; the fractions are assigned without
        // clamping.
        final Bundle bundle = (Bundle) parcel;
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
        minFraction = bundle.getDouble("MIN");
        maxFraction = bundle.getDouble("MAX");
    }

    /**
     * Centres the bitmap horizontally on x and vertically on the track rectangle.
     */
    private void drawThumb(Bitmap bitmap, float left, Canvas canvas) {
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, left - thumbHalfWidth,
                    (selectedRect.bottom + selectedRect.top - bitmap.getHeight()) / 2f, paint);
            System.gc();
        }
    }

    private void updateLeftThumbBitmap() {
        leftThumbBitmap = createThumbBitmap(leftText, true);
        System.gc();
    }

    private void updateRightThumbBitmap() {
        rightThumbBitmap = createThumbBitmap(rightText, false);
        System.gc();
    }

    /**
     * Builds a new thumb bitmap on each call. In compact mode it is the background's size;
     * otherwise it is 45 px taller and, when the label does not fit (offsetText < 0), wider by
     * that overflow.
     */
    private Bitmap createThumbBitmap(String text, boolean isLeft) {
        Bitmap result = null;
        if (backgroundBitmap != null) {
            float offsetText = selectedWidth - textPaint.measureText(text) - textPadding;
            if (compact) {
                result = Bitmap.createBitmap(backgroundBitmap.getWidth(),
                        backgroundBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            } else if (offsetText < 0) {
                result = Bitmap.createBitmap(backgroundBitmap.getWidth()
                        - (int) offsetText, backgroundBitmap.getHeight() + 45,
                        Bitmap.Config.ARGB_8888);
            } else {
                result = Bitmap.createBitmap(backgroundBitmap.getWidth(),
                        backgroundBitmap.getHeight() + 45, Bitmap.Config.ARGB_8888);
            }
            if (result != null) {
                Canvas canvas = new Canvas(result);

                // The left thumb's art is shifted left by half the marker width and the right
                // thumb's art is shifted right.
                float left = thumbWidth / 2;
                if (isLeft) {
                    left = -left;
                }

                if (compact) {
                    canvas.drawBitmap(backgroundBitmap, left, 0, paint);
                } else {
                    if (offsetText < 0) {
                        // These are how far half the new bitmap would reach past the left or right
                        // view edge from each thumb. The larger overflow decides the text shift,
                        // and negative values are clamped to 0.
                        float leftOffset = result.getWidth() / 2 - fractionToX(minFraction);
                        float rightOffset = result.getWidth() / 2 - (getWidth() - fractionToX(maxFraction));
                        float offset = 0;
                        leftOverlap = false;
                        if (leftOffset > rightOffset) { // 右边重叠
                            if (leftOffset < 0) {
                                leftOffset = 0;
                            }
                            offset = leftOffset;
                        } else { // 左边重叠
                            if (rightOffset < 0) {
                                rightOffset = 0;
                            } else {
                                // Set only when the right-edge overflow is chosen and is positive;
                                // onDraw then moves the left thumb by the overflow.
                                leftOverlap = true;
                            }
                            offset = -rightOffset;
                        }

                        if (isLeft) {
                            float offsetText2 = -offsetText;
                            int currentFraction = (leftOverlap) ? (int) (offsetText2 > 0 ? offsetText2 : -offsetText2) : 0;
                            canvas.drawBitmap(backgroundBitmap, left + offsetText2 / 2 + currentFraction, 25f, paint);
                            canvas.drawText(text, (result.getWidth() / 2) + left - offsetText2 / 2 + offset + currentFraction, 30f, textPaint);
                        } else {
                            canvas.drawBitmap(backgroundBitmap, left, 25f, paint);
                            canvas.drawText(text, (backgroundBitmap.getWidth() / 2) + left - offsetText / 2 + offset, 30f, textPaint);
                        }

                    } else {
                        // The label fits, so the text is centred above the background art.
                        canvas.drawText(text, (result.getWidth() / 2) + left, 30f, textPaint);
                        canvas.drawBitmap(backgroundBitmap, left, 25f, paint);
                    }
                }
                canvas.save(Canvas.ALL_SAVE_FLAG);
                canvas.restore();
            }
        }
        return result;
    }

    private boolean isTouchingThumb(float y, float touchX, double position) {
        // A hit needs x within half a thumb width of the thumb centre and y within 35 px of the
        // track's centre line.
        return Math.abs(touchX - fractionToX(position)) <= thumbHalfWidth && Math.abs(y - (trackRect.top + trackRect.height() / 2f)) < 35f;
    }

    private void setMinFraction(double value) {
        // The value is clamped first to maxFraction and then into the range 0 to 1; for example,
        // 1.3 with maxFraction 0.8 gives 0.8.
        minFraction = Math.max(0d, Math.min(1d, Math.min(value, maxFraction)));
        invalidate();
    }

    private void setMaxFraction(double value) {
        // The value is raised to at least minFraction and then clamped into the range 0 to 1.
        maxFraction = Math.max(0d, Math.min(1d, Math.max(value, minFraction)));
        invalidate();
    }

    @SuppressWarnings("unchecked")
    private T fractionToValue(double fraction) {
        // Linear interpolation converted to T; for example, a range of 1000 to 5000 and fraction
        // 0.5 give 3000. It returns null until setRangeValues has set numberType.
        return null != numberType ? (T) numberType.convertNumber(rangeStart + ((rangeEnd - rangeStart) * fraction)) : null;
    }

    private double valueToFraction(T value) {
        // A zero-width range maps every value to 0.
        return 0d == rangeEnd - rangeStart ? 0d : (value.doubleValue() - rangeStart) / (rangeEnd - rangeStart);
    }

    private float fractionToX(double fraction) {
        // For example, width 500 and padding 20 put fraction 0.5 at x 250.
        return (float) (trackPadding + (getWidth() - 2 * trackPadding) * fraction);
    }

    /**
     * The inverse of fractionToX, clamped into the range 0 to 1; it returns 0 while the view is
     * not wider than both paddings, for example before layout.
     */
    private double xToFraction(float x) {
        double result = 0;
        int w = getWidth();
        if (w > (trackPadding * 2)) {
            result = Math.min(1d, Math.max(0d, (x - trackPadding) / (w - trackPadding * 2)));
        }
        return result;
    }

    /**
     * Records the boxed class of minValue so that converted values come back in the same class;
     * integral types truncate, so 2.9 becomes 2 as LONG.
     */
    private enum NumberType {
        LONG, DOUBLE, INTEGER, FLOAT, SHORT, BYTE, BIG_DECIMAL;

        /**
         * A null value fails every instanceof test, and the getClass call in the else branch then
         * throws NullPointerException.
         */
        public static <E extends Number> NumberType fromNumber(E value) throws IllegalArgumentException {
            NumberType result;
            if (value instanceof Long) {
                result = LONG;
            } else if (value instanceof Double) {
                result = DOUBLE;
            } else if (value instanceof Integer) {
                result = INTEGER;
            } else if (value instanceof Float) {
                result = FLOAT;
            } else if (value instanceof Short) {
                result = SHORT;
            } else if (value instanceof Byte) {
                result = BYTE;
            } else if (value instanceof BigDecimal) {
                result = BIG_DECIMAL;
            } else {
                throw new IllegalArgumentException("Number class '" + value.getClass().getName() + "' is not supported");
            }
            return result;
        }

        public final Number convertNumber(double value) {
            switch (this) {
                case LONG:
                    return (long) value;
                case DOUBLE:
                    return value;
                case INTEGER:
                    return (int) value;
                case FLOAT:
                    return (float) value;
                case SHORT:
                    return new Short((short) value);
                case BYTE:
                    return new Byte((byte) value);
                case BIG_DECIMAL:
                    return new BigDecimal(value);
            }
            throw new InstantiationError("can't convert " + this + " to a Number object");
        }
    }

    private enum Thumb {
        MIN, MAX
    }

    public interface OnAnimationEndListener {
        void onAnimationEnd();
    }

    /**
     * Call points: onSeekStop on a touch down on a thumb, onRangeChanged on each move of a pressed
     * thumb, onTimeUpdate on release, and onSeekStart from finishAnimation.
     */
    public interface OnRangeChangeListener<T> {
        void onSeekStart();

        void onTimeUpdate(long time);

        void onRangeChanged(T minValue, T maxValue);

        void onSeekStop(long time);
    }

    /**
     * There is no redraw and no way back to one thumb; call this before the first draw or touch.
     */
    public final void enableTwoThumbs() {
        twoThumbs = true;
    }
}
