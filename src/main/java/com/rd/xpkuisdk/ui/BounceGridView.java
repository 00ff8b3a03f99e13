/*
 * Grid that always allows overscroll with no fading edges, keeps the horizontal limits it is
 * given, and replaces the vertical overscroll limit with a margin that shrinks as the view moves
 * further out. It also translates child rectangles into grid coordinates before asking to bring
 * them on screen.
 */
package com.rd.xpkuisdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class BounceGridView extends GridView{

	public BounceGridView(Context context) {
		super(context);
		init();
	}

	public BounceGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BounceGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * @功能描述 : 设置弹性控件基本属性
	 */
	@SuppressLint("NewApi")
	private void init() {
		// 滑动到最左边或最右边后边缘渐变长度，简单说来，就是滑动出现三角的地方的长度
		setFadingEdgeLength(0);
		// 始终允许越界滑动，以产生弹性效果
		setOverScrollMode(OVER_SCROLL_ALWAYS);

	}

	/**
	 * @功能描述 : 重写滑到底时监听器
	 */
	@SuppressLint("NewApi")
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
			int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX,
			int maxOverScrollY, boolean isTouchEvent) {
		// Only the vertical limit changes: because newMaxScrollX is non-zero the X range passes
		// through unchanged, and because newMaxOverScrollX is 0 the original X overscroll passes
		// through too.
		final int newMaxOverScrollY = 20;
		final int newMaxOverScrollX = 0;
		int newMaxScrollX = 20;
		// Integer maths: a scrollY of 0 gives 0 + 20/1 = 20, 30 gives 30 + 20/2 = 40, and 100
		// gives 100 + 20/6 = 103. The limit always stays a little past the current offset, which
		// makes the pull feel stiffer.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY,
				newMaxScrollX == 0 ? maxOverScrollX : scrollRangeX,
				scrollRangeY, newMaxOverScrollX == 0 ? maxOverScrollX
						: newMaxScrollX, newMaxOverScrollY == 0 ? maxOverScrollY
						: Math.abs(scrollY) + newMaxOverScrollY
								/ ((Math.abs(scrollY) + newMaxOverScrollY) / newMaxOverScrollY),
				isTouchEvent);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
			boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}

	/**
	 * @功能描述 : 重写孩子view重新获取焦点时候的方法
	 */
	@Override
	public void requestChildFocus(View child, View focused) {
		super.requestChildFocus(child, focused);
	}

	/**
	 * @功能描述 : 把矩形偏移到子view所在的位置
	 */
	@Override
	public boolean requestChildRectangleOnScreen(View child, Rect rectangle,
			boolean immediate) {
		// The caller's rectangle is changed in place: child left 50, top 200 and no scroll move
		// (0,0,10,10) to (50,200,60,210).
		int localRectangleTop = child.getTop();
		int childOffsetX = child.getLeft() - child.getScrollX();
		int childOffsetY = localRectangleTop - child.getScrollY();
		rectangle.offset(childOffsetX, childOffsetY);
		return super.requestChildRectangleOnScreen(child, rectangle, immediate);
	}

}
