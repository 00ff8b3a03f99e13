/*
 * Draws registered effect fragments over the recorder preview, each at a time relative to when it
 * was first shown. addAEFragment prepares and preloads a fragment and adds it to mAERegistedList.
 * Each onDraw turns the frame pts into seconds, skips invisible or out-of-range fragments, and
 * draws the rest on their own canvas layer. Pausing freezes the pts; resetAll and setPausing
 * re-anchor fragment start times. Public methods are synchronized, so the list is not changed
 * while drawing.
 */
package com.alvaza.recorder.modal;

import android.content.Context;
import android.graphics.Rect;

import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.internal.AEFragmentInfoImpl;
import com.alvaza.models.internal.CustomDrawTimeline;
import com.alvaza.recorder.RecorderManager;
import com.alvaza.recorder.RecorderPreviewUtil;
import com.alvaza.recorder.api.RecorderAEFragmentCtrl;
import com.alvaza.utils.internal.ApplyLottieHandler;
import com.alvaza.utils.internal.CustomDrawTimelineHandler;

import java.util.ArrayList;
import java.util.List;

public class CustomDrawFrame extends Frame implements ResourceOpsOnRecord {
	private final String TAG = "RecorderCore(CDF)";
	private Paint mPaint;

	private Rect mCanvasClipBound = new Rect();
	private long mLastPts;
	private boolean mPausing;
	private List<AERecordFragTimeLineInfo> mAERegistedList;

	CustomDrawFrame(ImageObject object, RecorderPreviewUtil previewUtil) {
		super(object, previewUtil);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(0xFFFFFFFF);
		mAERegistedList = new ArrayList<AERecordFragTimeLineInfo>();
		mInternalFrame.setBlendEnabled(true);
		mInternalFrame.setBlendOneMode(true);
	}

	public synchronized RecorderAEFragmentCtrl addAEFragment(Context context, AEFragmentInfo aeFragmentInfo, RecorderAEFragmentCtrl.Parameters parameters) {
		// Fragments are matched by reference, so adding the same info twice returns the existing
		// control instead of registering a duplicate; null info returns null.
		RecorderAEFragmentCtrl aeFragmentCtrl = isRegisteredAE(aeFragmentInfo);
		if (aeFragmentInfo != null && aeFragmentCtrl == null) {
			if (parameters == null) {
				parameters = new RecorderAEFragmentCtrl.Parameters();
			}

			ApplyLottieHandler handler = new ApplyLottieHandler();
			// Any AEFragmentInfo that is not an AEFragmentInfoImpl throws ClassCastException here.
			AERecordFragTimeLineInfo aeFragTimeLineInfo = new AERecordFragTimeLineInfo((AEFragmentInfoImpl) aeFragmentInfo);
			aeFragTimeLineInfo.setParameters(parameters);
			// Left false so the first visible draw records its start pts.
			aeFragTimeLineInfo.isApply = false;
			handler.prepareAEFragTimeLineInfo(context, aeFragTimeLineInfo, false, null);
			aeFragTimeLineInfo.preloadAtTime(0);
			mAERegistedList.add(aeFragTimeLineInfo);
			aeFragmentCtrl = aeFragTimeLineInfo;
		}
		return aeFragmentCtrl;
	}

	private synchronized RecorderAEFragmentCtrl isRegisteredAE(AEFragmentInfo aeFragmentInfo) {
		if (aeFragmentInfo == null) {
			return null;
		}

		for (int i = 0; i < mAERegistedList.size(); i++) {
			final AERecordFragTimeLineInfo aeFragmentCtrl = mAERegistedList.get(i);
			// Identity comparison, not equals.
			if (aeFragmentCtrl.aeFragmentInfo == aeFragmentInfo) {
				return aeFragmentCtrl;
			}
		}
		return null;
	}

	public synchronized boolean removeAEFragment(AEFragmentInfo aeFragmentInfo) {
		boolean result = false;
		for (int i = 0; i < mAERegistedList.size(); i++) {
			final AERecordFragTimeLineInfo aeFragmentCtrl = mAERegistedList.get(i);
			if (aeFragmentCtrl.aeFragmentInfo == aeFragmentInfo) {
				mAERegistedList.remove(aeFragmentCtrl);
				result = true;
				break;
			}
		}
		return result;
	}

	public synchronized boolean clearAEFragment() {
		for (AERecordFragTimeLineInfo aeTimeLineInfo : mAERegistedList) {
			// Each fragment is reset before the list is dropped, and the camera group status is
			// reset too; the result is always true.
			aeTimeLineInfo.reset();
		}
		mAERegistedList.clear();
		previewUtil.resetCameraGroupStatus();

		return true;
	}

	public synchronized void onDraw(Canvas canvas, long pts) {
		// While pausing, mLastPts keeps its last value, so fragments hold their current frame.
		if (!mPausing) {
			mLastPts = pts;
		}
		// Converts milliseconds to seconds: pts 2500 gives 2.5.
		double p = mLastPts / 1000f;
		drawAEList(canvas, p);
	}

	private void drawAEList(Canvas canvas, double p) {
		canvas.getClipBounds(mCanvasClipBound);
		for (AERecordFragTimeLineInfo aeRecordFragTimeLineInfo : mAERegistedList) {
			if (!aeRecordFragTimeLineInfo.isVisibility()) {
				continue;
			}

			// The first visible draw anchors the fragment. Outside recording the anchor is the
			// current time, so it starts from its own zero; while recording the anchor stays as
			// set, 0 by default or after a seek, so time follows the recording clock.
			if (!aeRecordFragTimeLineInfo.isApply) {
				aeRecordFragTimeLineInfo.isApply = true;
				if (!RecorderManager.get().isRecording()) {
					aeRecordFragTimeLineInfo.startPtsInSeconds = p;
				}
			}

			// time relative to this fragment's own start
			double time = p - aeRecordFragTimeLineInfo.startPtsInSeconds;
			// Example with start 1, end 3 and anchor 10: p 12 gives time 2 and draws at 1; p 14
			// gives time 4, which is past the end and skipped.
			if (time < aeRecordFragTimeLineInfo.getStartTime()) {
				continue;
			}

			if (time >= aeRecordFragTimeLineInfo.getEndTime()) {
				// An end of 0 makes every time reach the end, so only the infinity check keeps
				// such fragments drawing.
				if (!aeRecordFragTimeLineInfo.isInfinity()) {
					continue;
				}
			}
			time -= aeRecordFragTimeLineInfo.getStartTime();
			drawCustomTimeline(canvas, aeRecordFragTimeLineInfo, time);
		}
	}

	private void drawCustomTimeline(Canvas canvas, CustomDrawTimeline timeline, double p) {
		// Each fragment draws into its own layer bounded by the canvas clip, and restoring to the
		// saved count discards any state it left behind.
		int saveCount = canvas.saveLayer(mCanvasClipBound.left, mCanvasClipBound.top, mCanvasClipBound.right, mCanvasClipBound.bottom, mPaint);
		CustomDrawTimelineHandler.drawCustomTimelineCheckFirst(canvas, timeline);
		timeline.onDraw(canvas, (float) p);
		canvas.restoreToCount(saveCount);
	}

	public synchronized boolean isDirty() {
		// True whenever any fragment is registered, visible or not.
		return (mAERegistedList.size() > 0);
	}

	@Override
	public synchronized void resetAll() {
		mLastPts = 0;
		mPausing = false;
		for (AERecordFragTimeLineInfo aeFragmentCtrl : mAERegistedList) {
			// Clearing isApply makes the next draw re-anchor each fragment's start.
			aeFragmentCtrl.isApply = false;
		}
	}

	@Override
	public void setSpeed(double nSpeed) {

	}

	@Override
	public synchronized void setPausing(boolean pausing, boolean needSeek) {
		mPausing = pausing;
		if (needSeek) {
			// The recorder's record time becomes mLastPts, which onDraw divides by 1000 like any
			// pts, and zeroed anchors make fragments count from the recording start.
			mLastPts =RecorderManager.get().getRecordTime();
			for (AERecordFragTimeLineInfo aeFragmentCtrl : mAERegistedList) {
				aeFragmentCtrl.startPtsInSeconds = 0;
			}
		}
	}
}
