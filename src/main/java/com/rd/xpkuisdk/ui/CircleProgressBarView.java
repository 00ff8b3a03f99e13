/*
 * Draws a pie-style progress circle. A 2 px white ring is drawn around the view, then a green
 * wedge grows clockwise from the top in proportion to progress out of max. max is fixed at 100,
 * and setProgress changes the only input.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressBarView extends View {

	private int max, progress;
	private Paint backgroundPaint, borderPaint, progressPaint;

	public CircleProgressBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		max = 100;
		// Starts at 1, so a 3-degree sliver shows at first (1 * 360 / 100).
		progress = 1;
		progressPaint = new Paint();
		progressPaint.setAntiAlias(true);// 抗锯齿
		progressPaint.setColor(Color.GREEN);
		progressPaint.setStyle(Paint.Style.FILL);

		backgroundPaint = new Paint();
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setColor(Color.TRANSPARENT);
		backgroundPaint.setStyle(Paint.Style.FILL);

		borderPaint = new Paint();
		borderPaint.setAntiAlias(true);
		borderPaint.setColor(Color.WHITE);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2);
	}

	public final void setProgress(int progress) {
		// Values of zero or less are ignored, so progress cannot go back to 0 this way. Values
		// above max are not clamped.
		if (progress > 0) {
			this.progress = progress;
			invalidate();
		}
	}

	/**
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG));

		// 画边框
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - 2,
				borderPaint);

		// 加载进度
		int sweep = progress * 360 / max;
		// The wedge's oval is inset 5 px on every side, which keeps it inside the ring.
		RectF arcRectF = new RectF(5, 5, getWidth() - 5, getHeight() - 5);
		canvas.drawArc(arcRectF, 270, 360, true, backgroundPaint);
		// A start of 270 is the top. For example, progress 25 gives a sweep of 90, a quarter
		// clockwise to 3 o'clock.
		canvas.drawArc(arcRectF, 270, sweep, true, progressPaint);

	}

}
