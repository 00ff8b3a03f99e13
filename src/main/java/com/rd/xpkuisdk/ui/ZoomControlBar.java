package com.rd.xpkuisdk.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rd.lib.utils.DisplayUtil;

/**
 * The zoom control laid out as a bar with a draggable thumb.
 */
public class ZoomControlBar extends ZoomControl {
	private View track;
	private int viewWidth;
	private int buttonWidth;
	private int buttonStartMargin;
	private int buttonEndMargin;
	// The padding from the button to the track.
	private static final int edgePadding = DisplayUtil.dpToPixel(12);

	// The threshold to estimate if it is a drag.
	private static final int dragThreshold = DisplayUtil.dpToPixel(10);
	// The thumb position on the track; -1 means it is derived from the
	// zoom value.
	private int thumbOffset = 0;
	private boolean dragged;
	private int trackStart;
	private int trackLength;

	public ZoomControlBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		buttonStartMargin = DisplayUtil.dpToPixel(5);
		buttonEndMargin = DisplayUtil.dpToPixel(10);
		track = new View(context);
		addView(track);
	}

	public void setActivated(boolean activated)
	{
		if (Build.VERSION.SDK_INT >= 11) {
			super.setActivated(activated);
			track.setActivated(activated);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// The track is inset by one button width plus edgePadding at each end. With w 300,
		// buttonWidth 40 and edgePadding 12 px, trackStart is 52 and trackLength 196.
		viewWidth = w;
		buttonWidth = leftButton.getMeasuredWidth();
		trackStart = buttonWidth + edgePadding;
		trackLength = viewWidth - 2 * trackStart;

	}

	// For drag events. Handle MotionEvents to set the zoom value.
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean dispatchTouchEvent(MotionEvent evt)
	{
		boolean done = false;
		// Until the first size change, touches are ignored and reported as not handled.
		if (!isEnabled() || viewWidth == 0) {
			return done;
		}
		switch (evt.getAction()) {
		// Falls through so that the press position is processed like a move.
		case MotionEvent.ACTION_DOWN:
			setActivated(true);
			dragged = false;
		case MotionEvent.ACTION_MOVE: {
			int x = (int) evt.getX();
			int cx = 0;
			// At 90 degrees the track runs right to left, so x is measured from the right end.
			if (rotation == 90) {
				cx = viewWidth - trackStart - x;
			} else {
				cx = x - trackStart;
			}
			cx = cx >= 0 ? cx : 0;
			cx = cx <= trackLength ? cx : trackLength;

			// Zoom changes only after the finger has moved more than dragThreshold from the
			// thumb's position. After that, every move applies.
			if (!dragged) {
				int diff = getThumbOffset() - cx;
				if (diff > dragThreshold || diff < -dragThreshold) {
					dragged = true;
				}
			}
			if (dragged) {
				setZoomFraction(1.0 * cx / trackLength);
				thumbOffset = cx;
			}
			requestLayout();
		}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_OUTSIDE:
			setActivated(false);
			release();
			break;
		}
		// Every event is consumed once the bar is enabled and sized.
		done = true;
		return done;
	}

	@Override
	public final void setChildRotation(int degree)
	{
		// Buttons swap sides when entering or leaving 90 degrees. This runs before super updates
		// rotation, so rotation still holds the old angle.
		if (degree == 90 || rotation == 90) {
			requestLayout();
		}
		super.setChildRotation(degree);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		// Also avoids the division by maxZoom below.
		if (maxZoom == 0) {
			return;
		}
		int height = b - t;
		track.layout(trackStart, 0, viewWidth - trackStart, height);
		int offset = getThumbOffset();
		int center;
		if (rotation == 90) {
			leftButton.layout(buttonStartMargin, 0, buttonStartMargin
					+ buttonWidth, height);
			rightButton.layout(viewWidth - buttonWidth - buttonEndMargin, 0,
					viewWidth, height);
			center = track.getRight() - offset;
		} else {
			rightButton.layout(buttonStartMargin, 0, buttonStartMargin
					+ buttonWidth, height);
			leftButton.layout(viewWidth - buttonWidth - buttonEndMargin, 0,
					viewWidth, height);
			center = track.getLeft() + offset;
		}
		int tw = thumb.getMeasuredWidth();
		thumb.layout(center - tw / 2, 0, center + tw / 2, height);
	}

	/**
	 * The thumb's place on the track: the last drag position, or else the zoom value's.
	 * trackLength 196, zoomValue 5 and maxZoom 20 give an offset of 49.
	 */
	private int getThumbOffset()
	{
		return thumbOffset != -1 ? thumbOffset : (int) (1.0 * trackLength
				* zoomValue / maxZoom);
	}

	@Override
	public final void setZoomValue(int value)
	{
		super.setZoomValue(value);
		// Makes onLayout place the thumb from the new zoom value instead of the last drag
		// position.
		thumbOffset = -1;
		requestLayout();
	}
}
