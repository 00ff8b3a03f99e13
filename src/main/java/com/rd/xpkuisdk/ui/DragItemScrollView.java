/*
 * Shows a row of equal square items labelled from the items text array, with a larger selector box
 * over one of them. onMeasure and onLayout size the items from the view width. onDraw paints the
 * items, a focus outline while a finger is down, and the selector with its enlarged text. Touch
 * events go through a GestureDetector whose listener drags selectedItemRect. On tap, fling or
 * release, snapToSelection centres it on the touch point, and updateSelection snaps it to the
 * nearest item and tells the listener the index.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.rd.lib.utils.DisplayUtil;
import com.rd.xpkuisdk.ResourceIds;

public class DragItemScrollView extends View {

	public interface OnItemSelectedListener {
		void onItemSelected(int index);
	}

	private OnItemSelectedListener listener;
	private Paint focusPaint, selectorBorderPaint, selectedTextPaint;
	private Paint itemPaint, textPaint;
	private final int itemTop = 30;
	private final int itemSpacing = 4;
	private final int selectorPadding = 11;
	private CharSequence[] items = null;
	private Rect[] itemRects = null;
	/**
	 * selectedItemRect is where the selector sits, one item in size, and it moves while dragging.
	 * focusRect is rebuilt each draw.
	 */
	private Rect selectedItemRect, focusRect;
	private GestureDetector gestureDetector;
	private int selectedIndex;
	private int textBaseline;
	private int selectedTextBaseline;
	private int halfItemWidth;
	private int itemWidth;
	private int textOffset = 0, selectedTextOffset,
			horizontalPadding = 60;

	private boolean touchActive = false;
	/**
	 * The last finger x, used to centre the selector when it snaps.
	 */
	private float touchX = -1;

	private Rect selectorRect;

	public DragItemScrollView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		this.focusPaint = new Paint();
		this.selectorBorderPaint = new Paint();
		this.selectedTextPaint = new Paint();
		this.focusRect = new Rect();
		this.selectorRect = new Rect();
		this.selectedIndex = 3;

		this.itemPaint = new Paint();
		this.textPaint = new Paint();
		TypedArray arr = context.obtainStyledAttributes(attrs,
				ResourceIds.Styleable.DragItemScrollView);
		this.items = arr.getTextArray(ResourceIds.Styleable.DragItemScrollView_items);
		arr.recycle();
		// This picks the middle item, or the left one of the two middle items. For example, 5
		// items give ceil(1.5) = 2, and 4 items give ceil(1.0) = 1.
		this.selectedIndex = (int) Math.ceil(this.items.length / 2.0D - 1.0D);
		this.itemRects = new Rect[this.items.length];
		this.focusPaint.setAntiAlias(true);
		this.focusPaint.setColor(getResources().getColor(
				ResourceIds.ColorIds.dragItemHighlight));
		this.focusPaint.setStyle(Paint.Style.STROKE);
		this.focusPaint.setStrokeWidth(4.0F);

		this.itemPaint.setAntiAlias(true);
		this.itemPaint.setColor(getResources().getColor(
				ResourceIds.ColorIds.dragItemBackground));

		this.textPaint.setAntiAlias(true);
		this.textPaint.setColor(getResources().getColor(
				ResourceIds.ColorIds.dragItemText));
		this.textPaint.setTextSize(getResources().getDimension(
				ResourceIds.DimenIds.dragItemTextSize));
		Paint.FontMetrics fm = this.textPaint.getFontMetrics();
		// The distance from the box's vertical centre to the text baseline that centres the text.
		// For example, ascent -30, leading 0 and descent 8 give 38 / 2 - 8 = 11.
		this.textOffset = (int) ((Math.abs(fm.ascent) + Math.abs(fm.leading) + Math
				.abs(fm.descent)) / 2.0F - Math.abs(fm.descent));
		this.selectedTextPaint.setAntiAlias(true);
		this.selectedTextPaint.setColor(getResources().getColor(
				ResourceIds.ColorIds.dragItemHighlight));
		this.selectedTextPaint.setTextSize(getResources()
				.getDimensionPixelSize(ResourceIds.DimenIds.dragItemSelectedTextSize));
		Paint.FontMetrics fmSelected = this.selectedTextPaint.getFontMetrics();
		this.selectedTextOffset = (int) ((Math.abs(fmSelected.ascent)
				+ Math.abs(fmSelected.leading) + Math.abs(fmSelected.descent)) / 2.0F - Math
				.abs(fmSelected.descent));

		// This replaces the field's default of 60 with 30 dp in pixels.
		this.horizontalPadding = DisplayUtil.dpToPx(30.0F);
		this.gestureDetector = new GestureDetector(context,
				new GestureListener());
	}

	/**
	 * @param context
	 * @param attrs
	 */
	public DragItemScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * @param context
	 */
	public DragItemScrollView(Context context) {
		this(context, null, 0);
	}

	/**
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG));

		int len = this.itemRects.length;
		for (int i = 0; i < len; i++) {
			Rect curRect = this.itemRects[i];
			canvas.drawRect(curRect, this.itemPaint);
			String curText = (String) this.items[i];
			int width = (int) this.textPaint.measureText(curText);
			// right - itemWidth is left, so this is the rect's centre minus half the text width.
			int x = (curRect.right + curRect.right - this.itemWidth) / 2
					- width / 2;
			canvas.drawText(curText, x, this.textBaseline, this.textPaint);
		}
		// The selector is the selected rect grown by 11 px on each side, and the focus outline
		// adds 4 px more.
		this.selectorRect.set(this.selectedItemRect.left - 11,
				this.selectedItemRect.top - 11,
				this.selectedItemRect.right + 11,
				this.selectedItemRect.bottom + 11);

		if (this.touchActive) {
			this.focusRect.set(this.selectorRect.left - 4,
					this.selectorRect.top - 4, this.selectorRect.right + 4,
					this.selectorRect.bottom + 4);
			canvas.drawRect(this.focusRect, this.focusPaint);
		}

		// selectorBorderPaint keeps the default fill style, so the selector is a filled box that
		// covers the item under it.
		canvas.drawRect(this.selectorRect, this.selectorBorderPaint);
		String selectedText = (String) this.items[this.selectedIndex];
		int selectedWidth = (int) this.selectedTextPaint
				.measureText(selectedText);
		int selectedTextLeft = this.selectorRect.left;
		// The selected text is centred in the selector horizontally. Its baseline comes from
		// onLayout, so it moves only sideways.
		int selectedTextX = selectedTextLeft
				+ ((this.selectorRect.width() - selectedWidth) / 2);
		canvas.drawText(selectedText, selectedTextX, this.selectedTextBaseline,
				this.selectedTextPaint);
	}

	/**
	 * @see android.view.View#onLayout(boolean, int, int, int, int)
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int length = this.items.length;
		// Items are square, starting 30 px down.
		this.itemWidth = getItemWidth(getWidth());
		this.halfItemWidth = (this.itemWidth / 2);
		// Items run left to right from the padding, with a 4 px gap. For example, width 176 and
		// padding 90 give item 0 at 90..266 and item 1 at 270..446.
		int begin = this.horizontalPadding;
		for (int i = 0; i < length; i++) {
			this.itemRects[i] = new Rect(begin, this.itemTop, begin
					+ this.itemWidth, this.itemWidth + this.itemTop);
			begin += (this.itemWidth + 4);
		}

		// All items share the same top and height, so this baseline serves every item.
		this.textBaseline = this.itemRects[this.selectedIndex].height() / 2
				+ this.textOffset + this.itemRects[this.selectedIndex].top;
		// Each layout puts the selector back on the selected item and drops any drag offset.
		this.selectedItemRect = new Rect(
				this.itemRects[this.selectedIndex]);
		this.selectedTextBaseline = this.selectedItemRect.height() / 2
				+ this.selectedTextOffset + this.selectedItemRect.top;

		// the gradient is built but not applied to any paint
		new LinearGradient(
				this.selectedItemRect.width() / 2, this.selectedItemRect.top,
				this.selectedItemRect.width() / 2,
				this.selectedItemRect.bottom,
				new int[] {
						getResources().getColor(ResourceIds.ColorIds.dragItemGradientStart),
						getResources().getColor(ResourceIds.ColorIds.dragItemGradientEnd) },
				new float[] { 0.1F, 1.0F }, Shader.TileMode.MIRROR);

		this.selectorBorderPaint.setColor(getResources().getColor(
				ResourceIds.ColorIds.dragItemSelectorBackground));
	}

	/**
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// The width is forced to the given size.
		widthMeasureSpec = MeasureSpec.makeMeasureSpec(
				MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);

		// Height is the item width, from the measured width as onLayout takes it, plus 30 px
		// above and below.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(
				this.itemTop * 2 + getItemWidth(MeasureSpec.getSize(widthMeasureSpec)), MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * The width left after padding and 4 px gaps is split evenly. E.g. 1080 px, 5 items, 90 px
	 * padding gives (1080-16-180)/5 = 176.
	 */
	private int getItemWidth(int width) {
		int length = this.items.length;
		return (width - (length - 1) * 4 - 2 * this.horizontalPadding) / length;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event is consumed. A tap or a fling already snaps the selector and clears
		// touchActive, so this branch snaps only when a drag ends without a fling.
		this.gestureDetector.onTouchEvent(event);
		if ((event.getAction() == MotionEvent.ACTION_UP) && (this.touchActive)) {
			this.touchX = event.getX();
			snapToSelection();
		}
		invalidate();
		return true;
	}

	private void snapToSelection() {
		// The selector is centred on the touch x. For example, touchX 300 with itemWidth 176 puts
		// its left edge at 212.
		this.selectedItemRect.offsetTo((int) this.touchX - this.itemWidth / 2,
				this.selectedItemRect.top);
		this.touchActive = false;
		updateSelection(true);
	}

	/**
	 * Picks the first item whose rect lies within half an item of the selector on both sides. If
	 * none match, selectedIndex is kept. For example, with items at 90..266 and 270..446 and a
	 * half width of 88, a selector at 212..388 fails item 0 (388 >= 354) and takes item 1. When
	 * flag is true, the selector snaps onto that item and the listener is told the index. During a
	 * drag only the index changes.
	 */
	private void updateSelection(boolean flag) {
		int len = this.itemRects.length;
		for (int i = 0; i < len; i++) {
			Rect curRect = this.itemRects[i];
			if ((this.selectedItemRect.left < curRect.left
					- this.halfItemWidth)
					|| (this.selectedItemRect.right >= curRect.right
							+ this.halfItemWidth))
				continue;
			this.selectedIndex = i;
			break;
		}
		if (flag) {
			Rect r = this.itemRects[this.selectedIndex];
			this.selectedItemRect = new Rect(r);
			if (this.listener != null) {
				this.listener.onItemSelected(this.selectedIndex);
			}
		}
	}

	public final void setSelectedIndex(int index) {
		// Out-of-range values fall back to the middle item, using the same rule as the
		// constructor. This needs itemRects filled by onLayout first.
		this.selectedIndex = index;
		if ((this.selectedIndex >= this.items.length)
				|| (this.selectedIndex < 0)) {
			this.selectedIndex = ((int) (Math.ceil(this.items.length / 2.0D) - 1.0D));
		}
		Rect r = this.itemRects[this.selectedIndex];
		this.selectedItemRect = new Rect(r);
		invalidate();
	}

	public final void setOnItemSelectedListener(
			OnItemSelectedListener onItemSelectedListener) {
		this.listener = onItemSelectedListener;
	}

	private final class GestureListener extends
			GestureDetector.SimpleOnGestureListener {
		private GestureListener() {
		}

		/**
		 * 滚动手势
		 * 
		 * @param e1
		 * @param e2
		 * @param distanceX
		 * @param distanceY
		 * @return
		 */
		@Override
		public final boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {

			// The selector moves only while the finger is more than half an item from either edge
			// of the view. distanceX is the old x minus the new x, so its negation follows the
			// finger.
			float curX = e2.getX();
			int selW = itemWidth;

			int left = selW / 2;
			int right = getWidth() - left;
			boolean isOk = curX > left && curX < right;
			if (isOk) {
				selectedItemRect.offset(-(int) distanceX, 0);
				updateSelection(false);
			}

			touchX = curX;
			return true;
		}

		/**
		 * 按下手势
		 * 
		 * @param e
		 * @return {@link android.view.GestureDetector.SimpleOnGestureListener#onDown(MotionEvent)}
		 */
		@Override
		public final boolean onDown(MotionEvent e) {
			// Marks a touch as active so onDraw shows the focus outline and a release in
			// onTouchEvent snaps.
			touchActive = true;
			invalidate();
			return true;
		}

		/*
		 * 甩动手势
		 */
		@Override
		public final boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			// This snaps at the last x recorded by onScroll, not at the fling's end point.
			snapToSelection();
			return true;
		}

		/**
		 * 抬起手势
		 * 
		 * @param e
		 *            {@link android.view.GestureDetector.SimpleOnGestureListener#onSingleTapUp(MotionEvent)}
		 * @return
		 */
		@Override
		public final boolean onSingleTapUp(MotionEvent e) {
			// A tap moves the selector straight to the tapped item.
			touchX = e.getX();
			snapToSelection();
			return false;
		}
	}
}
