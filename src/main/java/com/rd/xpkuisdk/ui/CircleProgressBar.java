/*
 * Shows progress by drawing one drawable in one of two modes. In determinate mode, onDraw paints
 * the drawable dimmed, then redraws it undimmed into an offscreen bitmap, erases a pie slice for
 * the part not yet done and lays that bitmap on top, so the done part shows bright. setProgress
 * turns progress into sweepAngle, and setIndeterminate, onSizeChanged and createProgressBitmap
 * keep the offscreen bitmap sized to the area inside the padding. In indeterminate mode, an
 * endless 4-second AlphaAnimation sets the drawable's level, or an Animatable drawable is started.
 * Attach, detach and visibility changes start and stop that animation.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.rd.xpkuisdk.ResourceIds;

@SuppressWarnings("deprecation")
public class CircleProgressBar extends View {
	private static int defaultMax = 100;

	/**
	 * While true, postInvalidate does nothing, so constructor steps that post redraws have no
	 * effect until construction ends.
	 */
	private boolean inConstructor;
	private Interpolator interpolator;
	private Transformation transformation;
	private AlphaAnimation alphaAnimation;

	/**
	 * Degrees of the circle not yet done. It starts at -1 so the first setProgress call always
	 * differs and redraws.
	 */
	private int sweepAngle = -1;
	private int max = defaultMax;
	private int progress;

	private RectF arcBounds;
	private Paint fillPaint;
	private boolean updatingLevel;
	/**
	 * Set by startAnimation for Animatable drawables. The drawable is then started on the next
	 * onDraw.
	 */
	private boolean animationPending;
	private Canvas progressCanvas;
	private Bitmap progressBitmap;
	private Drawable currentDrawable;
	private Drawable indeterminateDrawable;
	private Drawable determinateDrawable;
	private boolean indeterminate;
	/**
	 * Uptime of the last delayed redraw posted in indeterminate mode. It throttles redraws to one
	 * per 200 ms.
	 */
	private long lastInvalidateTime;

	/**
	 * A ColorFilter that darkens the drawable in determinate mode, so the part not yet covered by
	 * progress shows dimmed
	 */
	static final ColorFilter DIM_FILTER = new LightingColorFilter(0xFF444444, 0x00010101);

	/**
	 * @param context
	 * @param attrs
	 */
	public CircleProgressBar(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		// If attributes were specified
		if (attrs != null) {
			inConstructor = true;

			TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.CircleProgressBar);

			Drawable drawable = a.getDrawable(ResourceIds.Styleable.CircleProgressBar_progressDrawable);
			if (drawable != null) {
				drawable.setCallback(this);
				requestLayout();
				determinateDrawable = drawable;

				// indeterminate is still false here, so the progress drawable becomes current.
				// setIndeterminate below may switch to the other drawable.
				if (!indeterminate) {
					currentDrawable = drawable;
					postInvalidate();
				}
			}

			drawable = a.getDrawable(ResourceIds.Styleable.CircleProgressBar_indeterminateDrawable);
			if (drawable != null) {
				if (drawable instanceof BitmapDrawable) drawable = new BitmapDrawableWrapper(
						BitmapDrawableWrapper.toBitmap(drawable), getResources());
				drawable.setCallback(this);
				indeterminateDrawable = drawable;

				if (indeterminate) {
					currentDrawable = drawable;
					postInvalidate();
				}
			}

			fillPaint = new Paint();
			fillPaint.setStyle(Paint.Style.FILL);
			fillPaint.setAntiAlias(true);
			fillPaint.setColor(0);
			// CLEAR mode makes every shape drawn with this paint erase pixels to transparent,
			// whatever its colour.
			fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

			// When the attribute is true, this switches currentDrawable and starts the animation.
			// The animation's redraw is skipped because inConstructor is still set.
			setIndeterminate(a.getBoolean(ResourceIds.Styleable.CircleProgressBar_indeterminate, false));

			inConstructor = false;

			a.recycle();
		}// attrs != null
	}

	/**
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Drawable d = currentDrawable;
		if (d != null) {
			canvas.save();
			// Drawable bounds are set from 0,0 in onSizeChanged, so translating by the padding
			// puts them inside the padding.
			canvas.translate(getPaddingLeft(), getPaddingTop());

			long time = getDrawingTime();
			if (!indeterminate) {
				d.setColorFilter(DIM_FILTER);
				d.draw(canvas);
				d.clearColorFilter();

				if (progressBitmap != null) {
					// The bitmap is cleared each frame, so the slice erased last time does not
					// carry over.
					progressBitmap.eraseColor(0);
					if (d != null) d.draw(progressCanvas);
					// The slice runs from 270 - sweep clockwise to 270, the top of the circle. For
					// example, max 100 and progress 25 give sweep 270, which erases from 3 o'clock
					// round to 12. The bright part left is then 12 to 3 o'clock.
					progressCanvas.drawArc(arcBounds, (270 - sweepAngle), sweepAngle, true, fillPaint);
					// ============================进度=未进度=图
					canvas.drawBitmap(progressBitmap, 0, 0, null);
				}

			} else {
				// 启动旋转
				if (alphaAnimation != null) {
					// 开始播放。
					alphaAnimation.getTransformation(time, transformation);
					// The alpha runs from 0 to 1 over 4 s, and maps to a level from 0 to 10000.
					// For example, at 1 s the alpha is 0.25 and the level is 2500.
					float scale = transformation.getAlpha();
					try {
						// This flag makes invalidateDrawable ignore the redraw request that
						// setLevel may trigger. Redraws are instead paced by the delayed
						// invalidate below.
						updatingLevel = true;
						d.setLevel((int) (scale * 10000.0f));
					} finally {
						updatingLevel = false;
					}

					// A redraw is posted only if 200 ms have passed since the last one. This gives
					// about five frames a second however often onDraw runs.
					if (SystemClock.uptimeMillis() - lastInvalidateTime >= 200) {
						lastInvalidateTime = SystemClock.uptimeMillis();
						postInvalidateDelayed(200);
					}
				}
				// ======================中间加载图片
				d.draw(canvas);
			}

			canvas.restore();
			// Animatable drawables are started only after a draw, once startAnimation has marked
			// them pending.
			if (animationPending && d instanceof Animatable) {
				((Animatable) d).start();
				animationPending = false;
			}
		}
	}

	/**
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Drawable drawable = currentDrawable;
		if (drawable != null) {
			int dw = 0;
			int dh = 0;

			if (drawable != null) {
				// Each side is at least 50 px, plus padding. resolveSize then fits the result to
				// the parent's spec.
				dw = Math.max(50, drawable.getIntrinsicWidth());
				dh = Math.max(50, drawable.getIntrinsicHeight());
			}

			dw += getPaddingLeft() + getPaddingRight();
			dh += getPaddingTop() + getPaddingBottom();
			setMeasuredDimension(resolveSize(dw, widthMeasureSpec), resolveSize(dh, heightMeasureSpec));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * 设置最大
	 * 
	 * @param max
	 */
	public final synchronized void setMax(int max) {
		// Values of zero or less, and an unchanged max, are ignored. Otherwise the current
		// progress is applied again, so it is clamped to the new max and sweepAngle is recomputed.
		if (max > 0 && this.max != max) {
			this.max = max;
			setProgress(progress);
		}
	}

	/**
	 * 设置当前进度
	 * 
	 * @param newProgress
	 */
	public final synchronized void setProgress(final int newProgress) {
		// Progress is clamped to the range 0 to max.
		progress = newProgress;
		if (progress > max) {
			progress = max;
		} else if (progress < 0) {
			progress = 0;
		}

		// The sweep is the part not yet done. For example, max 100 and progress 25 give 360 * 75 /
		// 100 = 270.
		int sweep = 360 * (max - progress) / max;
		if (sweep != sweepAngle) {
			sweepAngle = sweep;
			invalidate();
		}
	}

	/**
	 * 设置为不确定进度条
	 * 
	 * @param indeterminate
	 */
	public final synchronized void setIndeterminate(boolean indeterminate) {

		if (indeterminate != this.indeterminate) {
			this.indeterminate = indeterminate;

			if (indeterminate) {
				// Switching to indeterminate shows the indeterminate drawable and starts its
				// animation. startAnimation returns at once if the view is not visible.
				currentDrawable = indeterminateDrawable;
				startAnimation();
			} else {
				currentDrawable = determinateDrawable;

				// The offscreen bitmap takes the size of the area inside the padding and is rebuilt
				// on every switch to determinate and every size change. arcBounds covers all of it,
				// so the slice is centred on the drawable.
				createProgressBitmap(getWidth() - getPaddingLeft() - getPaddingRight(),
						getHeight() - getPaddingTop() - getPaddingBottom());
				stopAnimation();
			}
		}
	}

	/**
	 * @see android.view.View#setVisibility(int)
	 */
	@Override
	public void setVisibility(final int v) {
		if (getVisibility() != v) {
			super.setVisibility(v);

			if (indeterminate) {
				// let's be nice with the UI thread
				if (v == GONE || v == INVISIBLE)
					stopAnimation();
				else
					startAnimation();
			}
		}
	}

	/**
	 * Skips invalidation while the constructor is still running.
	 *
	 * @see android.view.View#postInvalidate()
	 */
	@Override
	public void postInvalidate() {
		if (!inConstructor) super.postInvalidate();
	}

	/**
	 * 附加到窗口
	 * 
	 * @see android.view.View#onAttachedToWindow()
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (indeterminate) {
			startAnimation();
		}
	}

	/**
	 * 分离窗口
	 * 
	 * @see android.view.View#onDetachedFromWindow()
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (indeterminate) {
			stopAnimation();
		}
	}

	/**
	 * @see android.view.View#invalidateDrawable(android.graphics.drawable.Drawable)
	 */
	@Override
	public void invalidateDrawable(final Drawable dr) {
		// Level changes made in onDraw are ignored here, so they do not trigger more redraws.
		if (!updatingLevel) {
			if (verifyDrawable(dr)) {
				final Rect dirty = dr.getBounds();
				// Drawable bounds are relative to the padded origin. Adding the scroll and the
				// padding turns them into view coordinates for the dirty area.
				final int scrollX = getScrollX() + getPaddingLeft();
				final int scrollY = getScrollY() + getPaddingTop();

				invalidate(dirty.left + scrollX, dirty.top + scrollY, dirty.right + scrollX,
						dirty.bottom + scrollY);
			} else {
				super.invalidateDrawable(dr);
			}
		}
	}

	/**
	 * @see android.view.View#drawableStateChanged()
	 */
	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();

		int[] state = getDrawableState();

		// Both drawables get the state, not just the current one, so switching modes shows the
		// right state.
		if (determinateDrawable != null && determinateDrawable.isStateful())
			determinateDrawable.setState(state);

		if (indeterminateDrawable != null && indeterminateDrawable.isStateful())
			indeterminateDrawable.setState(state);
	}

	/**
	 * @see android.view.View#verifyDrawable(android.graphics.drawable.Drawable)
	 */
	@Override
	protected boolean verifyDrawable(final Drawable dr) {
		return dr == determinateDrawable || dr == indeterminateDrawable
				|| super.verifyDrawable(dr);
	}

	/**
	 * @see android.view.View#onSizeChanged(int, int, int, int)
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The drawables and the bitmap get the size inside the padding. For example, a width of
		// 200 with 10 px padding on each side gives 180.
		int right = w - getPaddingRight();
		int left = getPaddingLeft();
		int bottom = h - getPaddingBottom();
		int top = getPaddingTop();

		w = right - left;
		h = bottom - top;

		if (indeterminateDrawable != null) {
			indeterminateDrawable.setBounds(0, 0, w, h);
		}

		if (determinateDrawable != null) {
			determinateDrawable.setBounds(0, 0, w, h);
		}

		createProgressBitmap(w, h);
	}

	private void createProgressBitmap(int w, int h) {
		// The old bitmap is always recycled. When w or h is not positive, progressBitmap stays
		// null and onDraw skips the progress overlay.
		if (progressBitmap != null) {
			progressBitmap.recycle();
			progressBitmap = null;
		}
		if (w > 0 && h > 0) {
			progressBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			progressCanvas = new Canvas(progressBitmap);
			arcBounds = new RectF(0, 0, w, h);
		}
	}

	private void startAnimation() {
		// Nothing starts while the view is not visible. setVisibility starts it later.
		if (getVisibility() != VISIBLE) return;

		if (indeterminateDrawable instanceof Animatable) {
			animationPending = true;
			invalidate();
		} else {

			if (interpolator == null) interpolator = new LinearInterpolator();

			// Any earlier animation is reset and replaced with a new one, so the level restarts
			// from 0.
			if (transformation != null) transformation.clear();
			if (alphaAnimation != null) alphaAnimation.reset();
			alphaAnimation = null;
			transformation = new Transformation();
			alphaAnimation = new AlphaAnimation(0.0f, 1.0f);

			alphaAnimation.setRepeatMode(Animation.RESTART);
			alphaAnimation.setRepeatCount(Animation.INFINITE);
			alphaAnimation.setDuration(4000);
			alphaAnimation.setInterpolator(interpolator);
			// START_ON_FIRST_FRAME makes the first getTransformation call in onDraw fix the start
			// time.
			alphaAnimation.setStartTime(Animation.START_ON_FIRST_FRAME);

			postInvalidate();
		}
	}

	private void stopAnimation() {
		// Clearing the animation stops onDraw from updating the level and posting delayed redraws.
		alphaAnimation = null;
		transformation = null;
		if (indeterminateDrawable instanceof Animatable) {
			((Animatable) indeterminateDrawable).stop();
			animationPending = false;
		}
	}

}
