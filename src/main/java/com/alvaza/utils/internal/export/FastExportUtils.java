/*
 * Exports one MediaObject to a destination path with frame interpolation turned on, in a single
 * static call. It builds an internal image or video object from the media's settings and feeds it
 * to a new EnhanceVideoEditor. The output configuration is read from the source file's media info.
 * The editor's start, progress and end callbacks are passed on to an optional ExportListener. In
 * onExportPost the editor is released and the internal object is recycled.
 */
package com.alvaza.utils.internal.export;

import android.content.Context;

import com.alvaza.VirtualVideo;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.MediaObject;
import com.alvaza.models.VideoConfig;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.internal.AlvaZaUtils;

public class FastExportUtils {


	/**
	 * 执行补帧导出，listener为null时不回调。
	 */
	public static void fastFrameInterpolation(Context context, MediaObject object, String dst, final ExportListener listener) {


		// createImageObject may return a VideoObject subclass, and the branch below picks which
		// settings apply.
		ImageObject imageObject = object.getInternalObj().createImageObject();
		// 固定为静态动画类型
		imageObject.setAnimationType(VisualM.AnimationType.STATIC);
		// Video sources get interpolation, the decoder choice, both speed forms and a trim range;
		// any other source gets only the plain speed.
		if (imageObject instanceof VideoObject) {
			VideoObject vObject = (VideoObject) imageObject;
			vObject.enableFrameInterpolation(true);
			vObject.enableForceSW(object.isForceSWDecoder());
			vObject.setSpeed(object.getSpeed(), object.getSpeedHoldPitch());
			vObject.setSpeed(object.getSpeedCurvePoints());
			// The range is set only when start is before end, so equal trims such as 0 and 0 leave
			// it unset.
			if (object.getTrimStart() < object.getTrimEnd())
				vObject.setTimeRange(MiscUtils.s2ms(object.getTrimStart()), MiscUtils.s2ms(object.getTrimEnd()));
		} else {
			imageObject.setSpeed(object.getSpeed());
		}
		final EnhanceVideoEditor editor = new EnhanceVideoEditor();
		editor.addDataSource(imageObject);
		VideoConfig config = new VideoConfig();
		// The output video and audio settings are filled from the source file's own media info.
		VirtualVideo.getMediaInfo(imageObject.getMediaFilePath(), config);
		EnhanceVideoEditor.OnExportListener processListener = new EnhanceVideoEditor.OnExportListener() {
			// Once set, later progress callbacks return at once, so the listener is not asked
			// again after it declined.
			private boolean cancelExport = false;

			@Override
			public void onExportStart(EnhanceVideoEditor videoEditor) {
				if (listener != null)
					listener.onExportStart();
			}

			@Override
			public void onExporting(EnhanceVideoEditor videoEditor, int curFrame, int totalFrame) {
				if (cancelExport) {
					return;
				}
				if (listener != null) {
					// A false answer from the listener cancels the export.
					if (!listener.onExporting(curFrame, totalFrame)) {
						this.cancelExport = true;
						editor.cancelExport();
					}
				}
			}

			@Override
			public void onExportPost(EnhanceVideoEditor videoEditor, int what) {
				editor.release();
				if (listener != null) {
					// A code accepted by checkErrorWhat is passed first with 0; any other code is
					// reported as -101 with the raw code as the second argument.
					if (AlvaZaUtils.checkErrorWhat(what)) {
						listener.onExportEnd(what, 0, null);
					} else {
						listener.onExportEnd(-101, what, null);
					}
				}
				imageObject.recycle();
			}
		};
		editor.export(dst, config.getVideoConfiguration(), config.getAudioConfiguration(), processListener, -1.0F, false, "");
	}
}
