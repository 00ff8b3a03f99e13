/*
 * Time-range selector drawn on a canvas: rangeMax is the total, selectedMin and selectedMax bound
 * the chosen range, and a progress indicator moves between them. Times map to pixels linearly over
 * the view width minus twice horizontalPadding; the setters position Rects and onDraw paints
 * tracks, a solid selection fill, tick circles, thumbs, the indicator and an optional elapsed-time
 * bubble. In dual-thumb mode a press picks the left thumb, right thumb or indicator and reports
 * through SeekBarListener. After useSingleThumb a window of length rangeOffset is dragged as one
 * piece and reported through RangeListener. Every mapping scales by rangeMax, so setMaxValue needs
 * to run before positions are set.
 */
package com.rd.xpkuisdk.ui.extrangseekbar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.rd.lib.utils.DisplayUtil;
import com.rd.xpkuisdk.ResourceIds;
import com.rd.xpkuisdk.utils.TimeFormatter;

/**
 * 新增了可以单一指针拖动的功能，和可以点击左右指针切换拖动的功能，需要使用useSingleThumb设置
 * 
 */
public class ExtRangeSeekbarPlus extends RangSeekBarBase {
	/**
	 * Called only in single-thumb mode; dual-thumb touches go to SeekBarListener instead.
	 */
	public interface RangeListener {
		/**
		 * Sent on each single-thumb press with selectedMin cast to int.
		 */
		public abstract void onMinChanged(int value);

		/**
		 * Indicator time while it is dragged in single-thumb mode.
		 */
		public abstract void onThumbMoved(long time);

		/**
		 * Final window on release, or when a move leaves the view, with the end taken from the
		 * right thumb's position.
		 */
		public abstract void onRangeFinished(long start, long end);

		/**
		 * Window bounds on every move while the whole window is dragged.
		 */
		public abstract void onRangeChanging(long start, long end);
	}

	/**
	 * Values returned by hitTestThumb and kept in pressedThumb and activeThumb; 3 stands for the
	 * progress indicator throughout.
	 */
	public final int leftThumbId = 1;
	public final int rightThumbId = 2;
	public final int noThumbId = 0;

	private Drawable leftThumbDrawable;
	private Drawable rightThumbDrawable;
	private Drawable bubbleDrawable;
	private Drawable singleThumbDrawable;

	private int tickRadius;
	/**
	 * Tick times use the same units as rangeMax.
	 */
	private int[] tickPositions;

	/**
	 * 滑块Bar位置
	 */
	private int barTop;
	/**
	 * Bottom of every thumb, track and progress rect; it is the view height, filled in by
	 * updateBarBounds.
	 */
	private int barBottom;
	private int barOffset;
	private int barInset;

	// 提示文字
	private int bubbleHeight;
	private int bubbleWidth;
	/**
	 * Scaling base for the bubble: it is 84 by 52 units, with 18-unit text, per 52 pixels of
	 * unitSize.
	 */
	private int unitSize;

	private RangeListener rangeListener;
	private SeekBarListener seekbarListener;

	private boolean showBubble;
	/**
	 * selectedMax at the moment of the press, so a window drag is measured from where the gesture
	 * began rather than accumulating.
	 */
	private long touchStartMax;
	/**
	 * Target of the current gesture, 0 to 3, reset to 0 on release.
	 */
	private int pressedThumb;
	
	private Paint gradientPaint = new Paint();
	private Paint thumbPaint = new Paint();
	private Paint strokePaint = new Paint();
	private Paint trackPaint = new Paint();
	private Paint textPaint = new Paint();
	private Paint tickPaint;

	private Rect leftThumbRect = new Rect();
	private Rect rightThumbRect = new Rect();
	private Rect progressRect = new Rect();
	private Rect leftTrackRect = new Rect();
	private Rect rightTrackRect = new Rect();
	private Rect singleThumbRect = new Rect();
	private Rect bubbleRect = new Rect();

	private Resources resources;

	private final String label = this.toString();
	private final int baseOffset = 0;
	private int thumbWidth = 10;
	/**
	 * Thumb drawn with the active drawable; pressing the same thumb again toggles it back to none.
	 */
	public int activeThumb = 0;
	private int horizontalPadding = 20;
	private final int scaleFactor = 1000;

	private long rangeMax;
	private long selectedMin;
	private long selectedMax;
	private long downX;
	/**
	 * Smallest distance the dual thumbs keep apart, 1000 time units.
	 */
	private int minGap = scaleFactor;

	// false once useSingleThumb() has been called
	private boolean dualThumb = true;
	/**
	 * Fixed window length in single-thumb mode; the window start is its end minus this.
	 */
	private int rangeOffset = 0;
	private int gradientColor;

	public ExtRangeSeekbarPlus(Context context, AttributeSet attrs) {
		super(context, attrs);

		resources = getResources();
		leftThumbDrawable = resources
				.getDrawable(ResourceIds.DrawableIds.range_thumb_left);
		rightThumbDrawable = resources
				.getDrawable(ResourceIds.DrawableIds.range_thumb_right);
		bubbleDrawable = resources.getDrawable(ResourceIds.DrawableIds.range_bubble);

		gradientPaint.setAntiAlias(true);

		thumbPaint.setColor(resources.getColor(ResourceIds.ColorIds.range_progress));
		thumbPaint.setAntiAlias(true);

		strokePaint.setAntiAlias(true);
		strokePaint.setColor(resources.getColor(ResourceIds.ColorIds.range_progress));
		strokePaint.setStrokeWidth(3);

		textPaint.setColor(resources.getColor(ResourceIds.ColorIds.range_progress));
		textPaint.setAntiAlias(true);

		trackPaint.setAntiAlias(true);
		trackPaint.setStyle(Paint.Style.FILL);
		trackPaint.setColor(resources.getColor(ResourceIds.ColorIds.range_track));

		horizontalPadding = resources
				.getDimensionPixelSize(ResourceIds.DimenIds.range_horizontal_padding);
		thumbWidth = resources
				.getDimensionPixelSize(ResourceIds.DimenIds.range_progress_width);
		barOffset = resources
				.getDimensionPixelSize(ResourceIds.DimenIds.range_bar_offset);
		barInset = resources
				.getDimensionPixelSize(ResourceIds.DimenIds.range_bar_inset);
		unitSize = resources
				.getDimensionPixelSize(ResourceIds.DimenIds.range_unit_size);

		// 标准单位
		double ratio = unitSize / 52.0;
		// 字体提示框像素
		bubbleWidth = (int) (84.0 * ratio);
		bubbleHeight = (int) (ratio * 52.0);
		textPaint.setTextSize((int) (ratio * 18.0));

		tickPaint = new Paint();
		tickPaint.setAntiAlias(true);
		tickPaint.setStyle(Paint.Style.FILL);
		tickPaint.setColor(resources.getColor(ResourceIds.ColorIds.range_tick));
		tickRadius = resources.getDimensionPixelSize(ResourceIds.DimenIds.range_tick_radius);
		gradientColor = resources.getColor(ResourceIds.ColorIds.range_selection);
	}

	public final void setMaxValue(long time) {
		// Resets the selection end to the full range, but the thumb rects are not moved until a
		// setter runs.
		rangeMax = time;
		selectedMax = rangeMax;

		invalidate();
	}

	public final void setSelectedMin(long time) {
		// Bar bounds are still 0 before the first layout, so they are computed here first.
		if (barBottom==0)updateBarBounds();
		// A negative value or one above selectedMax resets to 0 rather than being clamped.
		selectedMin = time > selectedMax || time < 0 ? 0 : time;
		// Example: rangeMax 10000, selectedMin 2500, width 440, padding 20 give a usable width of
		// 400 and left 100.
		int left = (int) ((selectedMin * getUsableWidth()) / rangeMax);

		leftThumbRect.set(left, barTop, left + horizontalPadding, barBottom);
		// The single-thumb rect spans from the left thumb's left edge to the right thumb's right
		// edge; each setter updates only its own side.
		singleThumbRect.set(leftThumbRect.left, barTop, singleThumbRect.right, barBottom);
		updateProgressRect(selectedMin);
	}

	public final void setSelectedRange(long min, long max) {
		// Max goes first so setSelectedMin checks the new min against the new max.
		this.setSelectedMax(max);
		this.setSelectedMin(min);
	}

	public final void setSelectedMax(long time) {
		selectedMax = time > rangeMax ? rangeMax : time;
		// The right thumb is shifted by horizontalPadding; with the numbers above, 7500 gives 20 +
		// 300 = 320.
		int left = (int) (horizontalPadding + (selectedMax * getUsableWidth()) / rangeMax);
		rightThumbRect.set(left, barTop, left + horizontalPadding, barBottom);
		singleThumbRect.set(singleThumbRect.left, barTop, rightThumbRect.right, barBottom);
		// Either setter moves the progress indicator back to selectedMin.
		updateProgressRect(selectedMin);
	}

	public final long getSelectedMin() {
		return selectedMin;
	}

	public final long getSelectedMax() {
		return selectedMax;
	}

	public final void updateProgressRect(long progress) {
		if (rangeMax > 0) {
			int left;
			// Example with the numbers above: progress 5000 gives left 220 in dual mode and 210 in
			// single mode, whose offset is half the padding.
			if (dualThumb)
				left = (int) (horizontalPadding + ((progress + 0.0) / rangeMax) * getUsableWidth());
			else 
				left = (int) (horizontalPadding/2 + ((progress + 0.0) / rangeMax) * getUsableWidth());
			progressRect.set(left, barTop, left + thumbWidth, barBottom);
		}

		invalidate();
	}

	private double getUsableWidth() {
		return getWidth() - horizontalPadding * 2 + 0.0;
	}

	/**
	 * 设置刻度位置集合数据
	 * 
	 * @param positions
	 */
	public final void setTickPositions(int[] positions) {
		this.tickPositions = positions;
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		this.updateBarBounds();
	}

	/**
	 * 设置滑块范围
	 */
	private void updateBarBounds() {
		// baseOffset is 0, so the top is barInset minus barOffset.
		this.barTop = barInset - barOffset + baseOffset;
		this.barBottom = getHeight() + baseOffset;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Recomputed on every draw so the bars follow height changes.
		updateBarBounds();
		
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		// Extends 10 pixels under each thumb; the gradient uses the same color at both ends, so it
		// fills solidly.
		Rect gradientRect = new Rect(leftThumbRect.right - 10, barTop, rightThumbRect.left + 10, barBottom);
		LinearGradient shader = new LinearGradient(0, 0, gradientRect.width(),
				gradientRect.height(), gradientColor, gradientColor,
				Shader.TileMode.MIRROR);
		gradientPaint.setShader(shader);
		
		// Widths of the unselected tracks: the left one runs from a 10 dp inset to the left thumb,
		// the right one from the right thumb to 10 dp before the edge.
		int leftThumbWidth = (int) ((selectedMin * getUsableWidth()) / rangeMax);
		int rightThumbWidth = (int) (horizontalPadding + (getUsableWidth() / rangeMax) * selectedMax);
		int trackInset = DisplayUtil.dpToPixel(10);
		leftTrackRect.set(trackInset, barTop, leftThumbWidth + horizontalPadding, barBottom);
		rightTrackRect.set(rightThumbWidth, barTop, getWidth() - trackInset, barBottom);
		canvas.drawRect(leftTrackRect, trackPaint);
		canvas.drawRect(rightTrackRect, trackPaint);
		
		canvas.drawRect(gradientRect, gradientPaint);
		
		if (tickPositions != null) {
			int size = tickPositions.length;
			int top = barTop;
			// Ticks sit on the vertical middle of the left thumb rect.
			int centerY = top + leftThumbRect.height() / 2;
			for (int j = 0; j < size; j++) {
				// Ticks use the half-padding offset, matching the single-mode indicator.
				canvas.drawCircle((int) (horizontalPadding / 2 + ((tickPositions[j] + 0.0) / rangeMax)
						* getUsableWidth()), centerY, tickRadius, tickPaint);
			}
		}
		
		if (dualThumb) {
			leftThumbDrawable.setBounds(leftThumbRect);
			leftThumbDrawable.draw(canvas);
			rightThumbDrawable.setBounds(rightThumbRect);
			rightThumbDrawable.draw(canvas);
		} else {
			// This drawable is only loaded by useSingleThumb.
			singleThumbDrawable.setBounds(singleThumbRect);
			singleThumbDrawable.draw(canvas);
		}
		
		canvas.drawRect(progressRect, thumbPaint);
		// bubble
		if (showBubble) {
			// The bubble is centered over the indicator at the top of the view.
			int bubbleLeft = progressRect.left + progressRect.width()
					/ 2
					- (bubbleWidth / 2);
			bubbleRect.set(bubbleLeft, 0, bubbleLeft + bubbleWidth,
					bubbleHeight);
			bubbleDrawable.setBounds(bubbleRect);

			bubbleDrawable.draw(canvas);
			// Draw the bubble display duration
			long cur = (long) (((progressRect.left + progressRect.width() / 2 - horizontalPadding) / getUsableWidth()) * rangeMax);
			String value = TimeFormatter.format((int) Math.max(0, Math.min(selectedMax - selectedMin, cur - selectedMin)), true);

			int tx = (int) textPaint.measureText(value);
			canvas.drawText(value, bubbleRect.left + bubbleRect.width() / 2
					- tx / 2, bubbleRect.top + bubbleRect.height() / 2,
					textPaint);
		}
	}
	
	
	
	public final void useSingleThumb() {
		// Nothing sets dualThumb back to true, so the switch lasts for the view's lifetime.
		dualThumb = false;
		if (!dualThumb)
			singleThumbDrawable = resources.getDrawable(ResourceIds.DrawableIds.range_single_thumb);
		this.updateBarBounds();
	}
	
	/*
	 * only used in single thumb mode
	 */
	public final void setRangeOffset(int offset) {
		// Negative offsets become 0. The window keeps its start if it fits, else it is pushed back
		// to end at rangeMax.
		rangeOffset = Math.max(0, offset);

		int value = (int) (rangeOffset + selectedMin);
		if (value <= rangeMax){
			setSelectedRange(selectedMin, value);
		}
		else{
			// Example: rangeMax 10000, offset 3000, selectedMin 8000 give 7000..10000.
			setSelectedRange(rangeMax - rangeOffset, rangeMax);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean dispatch = true;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = (int) event.getX();
			if (dualThumb) {
				pressedThumb = hitTestThumb(downX);
				
				// 未命中滑块时,按下位置在左滑块左侧则选中左滑块,在右滑块右侧则选中右滑块
				if (pressedThumb == noThumbId) {
					// With no thumb hit, a press left of the left thumb picks it and one right of
					// the right thumb picks that thumb; anything else consumes nothing and hides
					// the bubble.
					if (leftThumbRect.right >= downX || downX >= rightThumbRect.left) {
						if (downX < leftThumbRect.left) {
							pressedThumb = leftThumbId;
						} else if (downX > rightThumbRect.right) {
							pressedThumb = rightThumbId;
						} else {
							// 该处按下在空白没有滑块的地方,直接不处理
							showBubble = false;
							return false;
						}
					} 
				}
				
				if (leftThumbId == pressedThumb) {
					if (activeThumb == leftThumbId) {
						setActiveThumb(noThumbId);
					} else {
						setActiveThumb(leftThumbId);
					}
				} else if (rightThumbId == pressedThumb) {
					if (activeThumb == rightThumbId) {
						setActiveThumb(noThumbId);
					} else {
						setActiveThumb(rightThumbId);
					}
				} else if (3 == pressedThumb) {
					// 3: 进度指针
					showBubble = true;
					setActiveThumb(noThumbId);
				}
				// seekbarListener is called without a null check, so it must be set before touches
				// in dual-thumb mode.
				seekbarListener.onThumbPressed(pressedThumb);
			} else {
				pressedThumb = hitTestThumb(downX);
				
				// 未命中滑块时,按下位置在左滑块左侧则选中左滑块,在右滑块右侧则选中右滑块
				if (pressedThumb == noThumbId) {
					if (leftThumbRect.right >= downX || downX >= rightThumbRect.left) {
						if (downX < leftThumbRect.left) {
							pressedThumb = leftThumbId;
						} else if (downX > rightThumbRect.right) {
							pressedThumb = rightThumbId;
						} else {
							// 该处按下在空白没有滑块的地方,直接不处理
							showBubble = false;
							return false;
						}
					} 
				}else if (3 == pressedThumb) {
					showBubble = true;
				}
				
				// Window drags are measured from this end value.
				touchStartMax = selectedMax;
				// Both thumbs show their active drawables for the whole single-thumb gesture.
				this.resetThumbDrawables();
				if (rangeListener != null) {
					rangeListener.onMinChanged((int) selectedMin);
				}

				invalidate();
			}

			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			showBubble = false;
			if (dualThumb) {
				if (pressedThumb != noThumbId) {
					// Reports the indicator's time from its left edge, for any press that picked a
					// target.
					seekbarListener.onThumbReleased((long) ((progressRect.left - horizontalPadding) / getUsableWidth() * rangeMax));
				}
			} else {
				// Single-thumb mode puts back the inactive drawables on release.
				leftThumbDrawable = resources.getDrawable(ResourceIds.DrawableIds.range_thumb_left);
				rightThumbDrawable = resources.getDrawable(ResourceIds.DrawableIds.range_thumb_right);
				if (rangeListener != null 
						&& pressedThumb != 3) {
					// The window end is read from the right thumb's pixel position; the start is
					// that end minus rangeOffset.
					long value = (long) (((rightThumbRect.left - horizontalPadding) / getUsableWidth()) * rangeMax);
					if (value <= rangeMax) {
						selectedMin = value - rangeOffset;
						rangeListener.onRangeFinished(selectedMin, value);
					}
				}
			}
			
			invalidate();
			pressedThumb = noThumbId;

			break;
		case MotionEvent.ACTION_MOVE:
			// Moving outside the view ends the drag. In single-thumb mode the final range is
			// reported; false is returned.
			if(event.getY() > this.getHeight() || 0f > event.getY() || event.getX() < 0f || event.getX() > this.getWidth()) {
				//Let this fall to the next handler up
				
				if (!dualThumb && rangeListener != null) {
					long value = (long) (((rightThumbRect.left - horizontalPadding) / getUsableWidth()) * rangeMax);
					if (value <= rangeMax) {
						selectedMin = value - rangeOffset;
						rangeListener.onRangeFinished(selectedMin, value);
					}
				}
				invalidate();
				showBubble = false;
				dispatch = false;
			}else {
				if (dualThumb) {

					if (pressedThumb == noThumbId) {
						break;
					}

					// 触摸位置对应的时间
					long cur = (long) (((event.getX() - horizontalPadding) / getUsableWidth()) * rangeMax);
					// The left thumb stops minGap before selectedMax; the right one below stops
					// minGap after selectedMin.
					if (leftThumbId == pressedThumb) {
						// 不能越过右指针大于一个最小间隔
						if (cur > selectedMax - minGap) {
							cur = selectedMax - minGap;
						}
						
						setActiveThumb(leftThumbId);
						setSelectedMin(cur);
						seekbarListener.onThumbDragged(cur);
					} else if (rightThumbId == pressedThumb) {
						if (cur < selectedMin + minGap) {
							cur = selectedMin + minGap;
						}
						
						setActiveThumb(rightThumbId);
						setSelectedMax(cur);
						seekbarListener.onThumbDragged(cur);
					} else if (3 == pressedThumb) {
						// The indicator moves only strictly inside the selection; other positions
						// are ignored.
						if (selectedMin < cur && cur < selectedMax) {
							this.updateProgressRect(cur);
							seekbarListener.onThumbDragged(cur);
						}
					}
					break;
				} else {
					
					this.resetThumbDrawables();
					
					if (rangeListener == null) {
						break;
					}

					long deltaX = 0;
					
					if (pressedThumb == 3) {
						deltaX = (long) (((event.getX() - horizontalPadding) / getUsableWidth()) * rangeMax);
						// Past selectedMax the indicator is pinned to it; at or below selectedMin
						// nothing moves.
						if ((selectedMin < deltaX) && (deltaX < selectedMax)) {
							this.updateProgressRect(deltaX);
							rangeListener.onThumbMoved(deltaX);
						}else if (deltaX > selectedMax) {
							this.updateProgressRect(selectedMax);
							rangeListener.onThumbMoved(selectedMax);
						}
					} else {
						
						// Example: a 40-pixel drag over 400 usable pixels with rangeMax 10000
						// shifts the window by 1000.
						deltaX = (long) (((event.getX() - downX) / getUsableWidth()) * rangeMax);
	
						long tempMax = touchStartMax + deltaX;
						long tempMin = tempMax - rangeOffset;
						// Clamping keeps the window length: below 0 it becomes 0..rangeOffset,
						// past the end it becomes rangeMax - rangeOffset..rangeMax.
						if (tempMin < 0) {
							tempMin = 0;
							tempMax = rangeOffset;
						} else if (tempMax > rangeMax) {
							tempMax = rangeMax;
							tempMin = tempMax - rangeOffset;
						}

						setSelectedRange(tempMin, tempMax);
						rangeListener.onRangeChanging(tempMin, tempMax);
						
						
					}
				}
			}

		}
		// False only when a move leaves the view; a press on an empty spot returns false earlier.
		return dispatch;
	}

	/**
	 * @return 1 left thumb, 2 right thumb, 3 progress indicator, 0 none
	 */
	private int hitTestThumb(float x) {

		// Each test uses the rect widened by horizontalPadding on both sides, so hits overlap when
		// the thumbs are close.
		boolean leftHit = isWithinThumb(x, leftThumbRect);
		boolean rightHit = isWithinThumb(x, rightThumbRect);
		boolean progHit = isWithinThumb(x, progressRect);

		if (leftHit && rightHit) {
			return (x / getWidth()) > 0.5f ? leftThumbId : rightThumbId;
		}

		if (leftHit) {
			return leftThumbId;
		}

		if (rightHit) {
			return rightThumbId;
		}

		if (progHit) {
			return 3;
		}

		// Any x strictly between the thumbs counts as the progress indicator, even away from it.
		if (leftThumbRect.right < x && x < rightThumbRect.left) {
			return 3;
		}

		return 0;
	}

	private boolean isWithinThumb(float x, Rect thumbRect) {
		if (x > thumbRect.left - horizontalPadding && x < (thumbRect.right + horizontalPadding)) {
			return true;
		}

		return false;
	}

	/**
	 * Sets the listener for range movements.
	 * 
	 * @param listener
	 */
	public final void setRangeListener(RangeListener listener) {
		rangeListener = listener;
	}

	public final void setSeekbarListener(SeekBarListener seekbarListener) {
		this.seekbarListener = seekbarListener;
	}

	/**
	 * Marks the left, right or no thumb as active and swaps the thumb
	 * drawables accordingly.
	 * 
	 * @param activeThumb
	 *            is LEFT or RIGHT or NONE
	 */
	private void setActiveThumb(final int activeThumb) {
		// Drawables are reloaded only when the active thumb actually changes.
		if (this.activeThumb != activeThumb) {
			this.activeThumb = activeThumb;
			// LEFT THUMB
			if (activeThumb == leftThumbId) {
				rightThumbDrawable = resources
						.getDrawable(ResourceIds.DrawableIds.range_thumb_right);
				leftThumbDrawable = resources
						.getDrawable(ResourceIds.DrawableIds.range_thumb_left_active);
			} else if (activeThumb == rightThumbId) {
				rightThumbDrawable = resources
						.getDrawable(ResourceIds.DrawableIds.range_thumb_right_active);
				leftThumbDrawable = resources
						.getDrawable(ResourceIds.DrawableIds.range_thumb_left);
			} else {
				rightThumbDrawable = resources
						.getDrawable(ResourceIds.DrawableIds.range_thumb_right);
				leftThumbDrawable = resources
						.getDrawable(ResourceIds.DrawableIds.range_thumb_left);
			}
		}
	}
	/**
	 * Shows both thumbs as active regardless of activeThumb.
	 */
	private void resetThumbDrawables(){
		leftThumbDrawable = resources
				.getDrawable(ResourceIds.DrawableIds.range_thumb_left_active);
		rightThumbDrawable = resources
				.getDrawable(ResourceIds.DrawableIds.range_thumb_right_active);
	}
}
