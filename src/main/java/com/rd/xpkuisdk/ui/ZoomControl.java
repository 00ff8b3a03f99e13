/*
 * Turns discrete repeat steps and continuous drag fractions into zoom values for a ZoomListener;
 * nothing changes while no listener is set. Subclasses feed drags through setZoomFraction and end
 * gestures with release(). In repeating mode applyZoom only reports a direction through
 * onRepeatAction and leaves zoomValue alone; otherwise it clamps to 0..maxZoom, calls
 * onZoomChanged and then stores the value.
 */
package com.rd.xpkuisdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rd.lib.ui.RotateImageView;
import com.rd.lib.ui.Rotatable;

/**
 * The zoom control which calls the onZoomChanged() method of the listener to
 * change the zoom.
 */
public abstract class ZoomControl extends RelativeLayout implements Rotatable {
	/**
	 * Last degree given to setChildRotation; subclasses read it to mirror their layout at 90.
	 */
	protected int rotation;

	public static interface ZoomListener {

		void onZoomChanged(int zoom);

		void onRepeatAction(int dir);
	};

	protected int zoomValue;
	protected int maxZoom;
	protected ImageView leftButton;
	protected ImageView rightButton;
	protected ImageView thumb;

	private Handler handler = new Handler();
	private ZoomListener listener;
	private boolean repeating;
	protected int repeatAction;
	private int stepSize = 1;

	public ZoomControl(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Moves the zoom one stepSize per run according to repeatAction: 0 raises, 1 lowers, 2 sends
	 * the stop code; the bounds checks stop stepping at maxZoom or 0.
	 */
	protected final Runnable repeatRunnable = new Runnable() {
		public void run()
		{
			int act = repeatAction;
			repeatAction = act;
			switch (act) {
			case 2:
				notifyStop();
				break;
			case 0:
				if (zoomValue != maxZoom) {
					ZoomControl.this.applyZoom(zoomValue + stepSize);
				}
				break;
			case 1:
				if (zoomValue != 0) {
					ZoomControl.this.applyZoom(zoomValue - stepSize);
				}
				break;

			}
			if (!repeating) {
				// Reposts itself only outside repeating mode, paced by maxZoom: maxZoom 20 gives a
				// 50 ms interval, so a full sweep with stepSize 1 takes about a second.
				handler.postDelayed(repeatRunnable, 1000 / maxZoom);
			}
		}
	};

	/**
	 * Sends stop only in repeating mode with a listener, and cancels pending repeat posts only
	 * outside repeating mode.
	 */
	public final void release()
	{
		thumb.setPressed(false);
		notifyStop();
		if (!repeating) {
			handler.removeCallbacks(repeatRunnable);
		}
	}

	public final void setMaxZoom(int max)
	{
		maxZoom = max;
		requestLayout();
	}

	public final void setListener(ZoomListener listener)
	{
		this.listener = listener;
	}

	public void setZoomValue(int zoom)
	{
		// Out-of-range values throw instead of being clamped, unlike applyZoom, and the listener
		// is not told.
		if (zoom < 0 || zoom > maxZoom) {
			throw new IllegalArgumentException("Invalid zoom value:" + zoom);
		}
		zoomValue = zoom;
		invalidate();
	}

	public final void setRepeating(boolean repeating)
	{
		this.repeating = repeating;
	}

	private void notifyStop()
	{
		if (repeating && listener != null) {
			listener.onRepeatAction(2);
		}
	}

	protected final void setZoomFraction(double fraction)
	{
		// Truncates: fraction 0.49 with maxZoom 20 gives 9; an unchanged value skips the listener.
		int zoom = (int) (fraction * maxZoom);
		if (zoomValue != zoom) {
			applyZoom(zoom);
		}
	}

	private boolean applyZoom(int zoomValue)
	{
		if (listener != null) {
			if (repeating) {
				// A lower target gives direction 1, otherwise 0; it is sent only if the current
				// value is not already at that end.
				int direction = zoomValue < this.zoomValue ? 1 : 0;
				if ((direction == 0 && this.zoomValue != maxZoom)
						|| (direction == 1 && this.zoomValue != 0)) {
					listener.onRepeatAction(direction);
				}

			} else {
				// Example: 25 with maxZoom 20 becomes 20 and -3 becomes 0; the listener hears the
				// value before the field is updated.
				zoomValue = zoomValue > maxZoom ? maxZoom : zoomValue;
				zoomValue = zoomValue >= 0 ? zoomValue : 0;
				listener.onZoomChanged(zoomValue);
				this.zoomValue = zoomValue;
			}
		}
		return true;
	}

	@Override
	public void setChildRotation(int degree)
	{
		rotation = degree;
		int count = this.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = this.getChildAt(i);
			// Children of any other type keep their rotation.
			if (v instanceof RotateImageView) {
				RotateImageView imageView = (RotateImageView) v;
				imageView.setOrientation(degree);
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void setActivated(boolean activated)
	{
		if (Build.VERSION.SDK_INT >= 11) {
			super.setActivated(activated);
			leftButton.setActivated(activated);
			rightButton.setActivated(activated);
		}
	}
}
