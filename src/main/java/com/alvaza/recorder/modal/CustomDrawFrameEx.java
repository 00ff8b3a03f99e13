/*
 * Custom-draw frame that blends over the preview. onDraw converts both timestamps from
 * milliseconds to seconds and hands them to drawAEList, which records the canvas clip bounds in
 * the reused rectangle.
 */
package com.alvaza.recorder.modal;

import android.graphics.Rect;

import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.recorder.RecorderPreviewUtil;

public class CustomDrawFrameEx extends Frame {
	private final String TAG = "CustomDrawFrame";
	private Paint mPaint = null;

	private Rect mCanvasClipBound = new Rect();

	CustomDrawFrameEx(ImageObject object, RecorderPreviewUtil previewUtil) {
		super(object, previewUtil);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(0xFFFFFFFF);

		mInternalFrame.setBlendEnabled(true);
		// Blending is set up here, so drawn content is composited over the frames below it.
		mInternalFrame.setBlendOneMode(true);
	}

	public synchronized void onDraw(Canvas canvas, long pts, long ts) {
		float p1 = pts / 1000f;
		float p2 = ts / 1000f;
		drawAEList(canvas, p1, p2);
	}

	private synchronized void drawAEList(Canvas canvas, float p1,
			float p2) {
		canvas.getClipBounds(mCanvasClipBound);
	}

	public synchronized boolean isDirty() {
		// Always reports dirty, so callers treat this frame as needing a redraw every time.
		return true;
	}
}
