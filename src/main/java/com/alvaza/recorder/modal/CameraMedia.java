/*
 * Wraps a camera frame as a video media object and keeps its clip and show rectangles in step with
 * the layer it is built into. buildAsMGroup attaches the camera frame's parent group to an effect
 * timeline, tags it with the layer's ref id and applies the rectangles. applyCameraChanged
 * re-reads size and angle after the camera changes and re-applies them. Once unbuild clears the
 * layer, rectangle updates do nothing until the next build.
 */
package com.alvaza.recorder.modal;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.internal.AEFragTimeLineInfo;
import com.alvaza.models.internal.LayerInfoImpl;
import com.alvaza.recorder.RecorderManager;
import com.alvaza.utils.MiscUtils;

public class CameraMedia extends MediaObject {
	private static final String TAG = "RecorderCore(CameraMedia)";
	private LayerInfoImpl mLayerInfo;
	private Frame.CameraFrame mCameraFrame;

	public CameraMedia(Frame.CameraFrame frame) {
		// Float.MAX_VALUE is passed in place of a fixed length, since the camera stream has no
		// end.
		applyMediaObjectParams(MediaType.MEDIA_VIDEO_TYPE, Float.MAX_VALUE,
				frame.getWidth(), frame.getHeight(), frame.getAngle());
		mCameraFrame = frame;
	}

	public synchronized void applyCameraChanged() {
		applyMediaObjectParams(MediaType.MEDIA_VIDEO_TYPE, Float.MAX_VALUE,
				mCameraFrame.getWidth(), mCameraFrame.getHeight(),
				mCameraFrame.getAngle());
		applyShowAndClipRect();
	}

	public synchronized void unbuild() {
		mLayerInfo = null;
	}

	public synchronized void buildAsMGroup(AEFragTimeLineInfo aeTimeline,
			LayerInfoImpl layerInfo) {
		// Builds only when the frame has a parent whose internal object is a non-null MGroup;
		// otherwise mLayerInfo stays unset and later rect updates are skipped.
		if (mCameraFrame.getParent() != null) {
			MGroup mGroup = (MGroup) mCameraFrame.getParent()
					.getInternalObject();
			if (mGroup != null) {
				mLayerInfo = layerInfo;
				aeTimeline.addMGroup(mGroup);
				mGroup.setTag(mLayerInfo.getRefId());
				applyShowAndClipRect();
			}
		}
	}

	private void applyActualRect(Rect rect) {
		Log.d(TAG, "applyActualRect angle: " + getOriginalAngle());
		// For 90 and 270 degree sources the clip rectangle is rotated back and shifted into
		// positive coordinates. For angle 90 the rotation is 270, mapping (x, y) to (y, -x), then
		// translating by the height gives (y, H - x); so (10, 20) becomes (20, H - 10).
		if (getOriginalAngle() % 180 != 0) {
			Matrix matrix = new Matrix();
			float angle = 360 - getOriginalAngle();
			matrix.preRotate(angle);
			if (angle == 270)
				matrix.postTranslate(0, getHeightInternal());
			else
				matrix.postTranslate(getWidthInternal(), 0);
			RectF rectF = new RectF(rect);
			matrix.mapRect(rectF);
			// Rounding writes the mapped rectangle back into the caller's Rect, which is the one
			// later set on the camera frame.
			rectF.round(rect);
			Log.d(TAG, String
					.format("applyActualRect  clip:%s,size internal(%d,%d)",
							rect, getWidthInternal(), getHeightInternal()));
		}
	}

	private void applyShowAndClipRect() {
		if (mLayerInfo != null) {
			if (getClipRectF() != null && !getClipRectF().isEmpty()) {
				// The cast to int truncates each float edge toward zero.
				Rect clipRect = new Rect((int) getClipRectF().left,
						(int) getClipRectF().top, (int) getClipRectF().right,
						(int) getClipRectF().bottom);
				applyActualRect(clipRect);
				mCameraFrame.setClipRectangle(clipRect);
			} else {
				Rect clipRect = new Rect();
				// With no explicit clip, the clip is fitted from the layer's aspect ratio and the
				// media size.
				MiscUtils.fixClipRect(
						mLayerInfo.getAspectRatio(), getWidth(), getHeight(),
						clipRect);
				Log.d(TAG,
						String.format(
								"fixClipRect , layer aspect:%f,size(%d,%d),clip:%s",
								mLayerInfo.getAspectRatio(), getWidth(),
								getHeight(), clipRect.toString()));
				applyActualRect(clipRect);
				mCameraFrame.setClipRectangle(clipRect);
			}
			// Only unrotated or upside-down sources get a show rectangle, set to the full
			// configured video size.
			if (getOriginalAngle() % 180 == 0) {
				Rect showRect = new Rect(
						0,
						0,
						RecorderManager.get().getRecorderConfig()
								.getVideoWidth(),
						RecorderManager.get().getRecorderConfig()
								.getVideoHeight());
				mCameraFrame.setShowRectangle(showRect);
			}
		}
	}
}
