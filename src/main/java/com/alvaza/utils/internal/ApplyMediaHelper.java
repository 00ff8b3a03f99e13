package com.alvaza.utils.internal;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.MediaObject;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.internal.ExtMediaObject;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.internal.result.RectResult;

public class ApplyMediaHelper {
	private static final String TAG = "ApplyMediaHelper";

	/**
	 * 计算媒体在绘制容器中的显示区域，并设置预览物件的显示区域、裁剪区域与角度
	 *
	 * @param noClipRectF
	 *            为false时，将显示区域（相对容器归一化）写回MediaObject
	 * @param object
	 *            MediaObject
	 * @param displayObj
	 *            预览的物件
	 * @param initPreview
	 *            是否初次显示
	 * @param containerRect
	 *            绘制容器
	 * @param srcBitmapRect
	 *            预览物件的显示区域
	 * @return 返回显示区域
	 */
	public static RectResult fixMediaShowRect(boolean noClipRectF,
			MediaObject object, ImageObject displayObj, boolean initPreview,
			Rect containerRect, Rect srcBitmapRect) {
		final int containerWidth = containerRect.width();
		final int containerHeight = containerRect.height();
		// Starts as the full container in pixels; each branch below keeps it, overwrites it, or
		// offsets a computed rect by its left and top.
		RectF showBitmapRectF = new RectF(containerRect);

		int clipWidth, clipHeight;
		RectResult result;
		Rect imageObjectClipRect = null;
		boolean isNotDefaultClip = false;
		AspectRatioFitMode ratioFitMode;

		final RectF clipRectF = object.getClipRectF();

		// A non-empty saved clip is turned into pixel bounds by
		// VirtualVideoBuildUtils.fixClipRectF and marks the clip as user-set; otherwise the clip
		// starts as the full source size reported by the MediaObject.
		if (null != clipRectF && !clipRectF.isEmpty()) {
			final Rect fixRect = VirtualVideoBuildUtils.fixClipRectF(clipRectF);
			imageObjectClipRect = fixRect;
			isNotDefaultClip = true;// 非默认
		} else {
			imageObjectClipRect = new Rect(0, 0, object.getWidth(),
					object.getHeight());
		}
		ratioFitMode = object.getAspectRatioFitMode();

		if (object.isShowByRectF()) {
			RectF showRectF = new RectF(object.getShowRectF());

			// With no saved clip, the display rect is derived first and the clip is recomputed
			// from its aspect further down.
			if (!isNotDefaultClip) {// 默认，裁剪受showrect影响。
				final float resultAsp = rectAspectOf(containerRect);

				boolean changShowRect;
				// In expanding mode an empty show rect falls back to the unit square (0,0,1,1),
				// and the working aspect starts as the container's width over height.
				if (ratioFitMode == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
					changShowRect = false;
					if (showRectF.isEmpty()) {
						showRectF = new RectF(0,0,1,1);
					}

					float src4CaleAsp = resultAsp;
					int angle = object.getShowAngle();
					if (angle == 0) {

						// A 90 or 270 degree source angle, or the landscape-rotation flag, inverts
						// the aspect (16/9 becomes 9/16) before the size is built against the
						// container.
						if (object.checkIsLandRotate()||(object.getAngle() == 90||object.getAngle()==270))
							src4CaleAsp = 1.0f / src4CaleAsp;
						final RectF fixRectF = new RectF(AlvaZaUtils.buildSize(src4CaleAsp, containerRect));
						// Divides each edge by the container size to get fractions, e.g.
						// (0,420,1080,1500) in a 1080x1920 container gives (0,0.21875,1,0.78125).
						showRectF.set(fixRectF.left / containerRect.width(), fixRectF.top / containerRect.height(), fixRectF.right / containerRect.width(), fixRectF.bottom / containerRect.height());
					} else {
						// For a quarter-turn display angle, the rect is zoomed by the larger of
						// container height over its width and container width over its height,
						// e.g. 1920/1080≈1.778 against 1080/1920=0.5625 picks 1.778, so the turned
						// sides reach at least the container's.
						if (object.getShowAngle() == 90 || object.getShowAngle() == 270) {

							RectF rect = new RectF(AlvaZaUtils.buildSize(src4CaleAsp,
									containerRect));
							showBitmapRectF.set(rect);
							float scaleh = containerRect.height() / showBitmapRectF.width();
							float scaleW = containerRect.width() / showBitmapRectF.height();
							float maxS = Math.max(scaleh, scaleW);
							showBitmapRectF = MiscUtils.zoomRectF(showBitmapRectF,maxS,maxS);
						} else {
							final RectF fixRectF = new RectF(AlvaZaUtils.buildSize(src4CaleAsp, containerRect));
							showRectF.set(fixRectF.left / containerRect.width(), fixRectF.top / containerRect.height(), fixRectF.right / containerRect.width(), fixRectF.bottom / containerRect.height());
							AlvaZaUtils.buildSize(showRectF, containerRect);
							showBitmapRectF.set(showRectF);
						}

						// Records that showBitmapRectF is already set, so the generic mapping
						// after these branches is skipped.
						changShowRect = true;
					}

				} else {
					changShowRect = false;
					RectF fixRectF;

					// On first preview in keep-aspect mode, an empty show rect becomes the unit
					// square and is mapped onto the container below without any aspect fitting.
					if (ratioFitMode == AspectRatioFitMode.KEEP_ASPECTRATIO && initPreview) {
						if (showRectF.isEmpty()) {
							showRectF = new RectF(0, 0, 1, 1);
						}
					} else if (ratioFitMode == AspectRatioFitMode.KEEP_ASPECTRATIO && showRectF.isEmpty()) {
						// Keep-aspect with no show rect after the first preview: the aspect comes
						// from the MediaObject's show aspect rather than the container.
						float src4CaleAsp = object.getShowAsp();

						int angle = object.getShowAngle();

						if (angle == 0) {
							if (object.checkIsLandRotate()||(object.getAngle() == 90||object.getAngle()==270))
								src4CaleAsp = 1.0f / src4CaleAsp;
							// An aspect within 3/128 of the container's, e.g. 1.77 against
							// 1080/608≈1.776, snaps to exactly the container aspect.
							if (isSameAsp(src4CaleAsp, resultAsp)){
								src4CaleAsp = resultAsp;
							}
							fixRectF = new RectF(AlvaZaUtils.buildSize(src4CaleAsp,containerRect));
							showRectF.set(fixRectF.left
									/ containerRect.width(), fixRectF.top
									/ containerRect.height(),
									fixRectF.right/ containerRect.width(), fixRectF.bottom/ containerRect.height());
						} else {

							if (object
									.getShowAngle() == 90 || object.getShowAngle() == 270) {
								Rect rect = new Rect(containerRect);
								showBitmapRectF.set( new RectF(AlvaZaUtils.buildSize(object.getSrcAsp(), rect)));

								// Same quarter-turn scaling as in expanding mode, but built from
								// the source aspect and zoomed by the smaller factor, so the
								// turned sides stay within the container.
								float scaleh = containerRect.height() / showBitmapRectF.width();
								float scaleW = containerRect.width() / showBitmapRectF.height();
								float minS = Math.min(scaleh, scaleW);
								showBitmapRectF = MiscUtils.zoomRectF(showBitmapRectF, minS, minS);
							} else {
								fixRectF = new RectF(AlvaZaUtils.buildSize(
										src4CaleAsp, containerRect));

								showRectF.set(fixRectF.left
												/ containerRect.width(), fixRectF.top
												/ containerRect.height(),
										fixRectF.right/ containerRect.width(), fixRectF.bottom
												/ containerRect.height());
								AlvaZaUtils.buildSize(showRectF, containerRect);
								showBitmapRectF.set(showRectF);
							}
							changShowRect = true;
						}

					}

				}

				// Runs only where no branch set showBitmapRectF itself: the show rect goes through
				// AlvaZaUtils.buildSize against the container and becomes the display rect.
				if (!showRectF.isEmpty() && !changShowRect) {
					AlvaZaUtils.buildSize(showRectF, containerRect);
					showBitmapRectF.set(showRectF);
				}

				// Expanding mode rebuilds the clip with MiscUtils.fixClipRect from the display
				// aspect and the source size, swapping width and height for a 90 or 270 degree
				// source angle.
				if (object.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
					imageObjectClipRect = new Rect();
					float showAsp = showBitmapRectF.width() / (showBitmapRectF.height() + 0.0f);
					int objWidth = object.getWidth();
					int objheight = object.getHeight();
					if (object.getAngle() == 90
							|| object.getAngle() == 270) {// 变框旋转
						MiscUtils.fixClipRect(showAsp, objheight, objWidth,
								imageObjectClipRect);
					} else {
						MiscUtils.fixClipRect(showAsp, objWidth, objheight,
								imageObjectClipRect);
					}
				} else if (object.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO) {
					imageObjectClipRect = new Rect();
					float showAsp = showBitmapRectF.width() / (showBitmapRectF.height() + 0.0f);
					int objWidth = object.getWidth();
					int objheight = object.getHeight();
					// Keep-aspect keeps the whole source for a non-zero display angle, or for an
					// upright source whose display aspect equals the container's; other cases fit
					// the clip to the display aspect, with sides swapped when the source angle is
					// not a multiple of 180.
					if (object.getShowAngle() != 0) {
						imageObjectClipRect = new Rect(0, 0, objWidth,
								objheight);
					} else if (object.getAngle() % 180 == 0) {
						if (showAsp == rectAspectOf(containerRect)) {
							imageObjectClipRect.set(0, 0, objWidth, objheight);
						} else {
							MiscUtils.fixClipRect(showAsp, objWidth, objheight,
									imageObjectClipRect);
						}
					} else {
						MiscUtils.fixClipRect(showAsp, objheight, objWidth,
								imageObjectClipRect);
					}
				}
			} else {// 从MediaObject赋值 上次的裁剪的区域
				RectF fixRectF = new RectF();
				float clipAsp;

				clipWidth = imageObjectClipRect.width();
				clipHeight = imageObjectClipRect.height();
				clipAsp = clipWidth / (clipHeight + 0.0f);

				if (object.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
					// A stored show rect that is neither empty nor the full unit square is laid
					// out against the container bounds; otherwise the clip aspect is fitted to the
					// container size and offset by its origin.
					if (rectFAvailable(showRectF)) {
						final Rect bitmapRect = new Rect((int) showBitmapRectF.left,
								(int) showBitmapRectF.top,
								(int) showBitmapRectF.right,
								(int) showBitmapRectF.bottom);
						AlvaZaUtils.buildSize(showRectF, bitmapRect);
						showBitmapRectF.set(showRectF);
					} else {

						MiscUtils.fixShowRectByExpanding(clipAsp, containerWidth,
								containerHeight, fixRectF);
						showBitmapRectF.set(
								showBitmapRectF.left + fixRectF.left,
								showBitmapRectF.top + fixRectF.top,
								showBitmapRectF.left + fixRectF.right,
								showBitmapRectF.top + fixRectF.bottom);
					}

				} else if (object.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO) {
					if (rectFAvailable(showRectF)) {
						final Rect bitmapRect = new Rect((int) showBitmapRectF.left,
								(int) showBitmapRectF.top,
								(int) showBitmapRectF.right,
								(int) showBitmapRectF.bottom);
						AlvaZaUtils.buildSize(showRectF, bitmapRect);
						showBitmapRectF.set(showRectF);

					} else {
						Rect showRect = new Rect();
						MiscUtils.fixShowRect(clipAsp, containerWidth, containerHeight,
								showRect);
						// With the landscape-rotation flag set, the fitted rect is zoomed by the
						// smaller of container height over its width and container width over its
						// height; otherwise it is used as fitted.
						float scaleh = (float) containerRect.height() / showRect.width();
						float scaleW = (float) containerRect.width() / showRect.height();
						float sacle = Math.min(scaleh, scaleW);
						RectF tempRect = new RectF(showRect);

						if (object.checkIsLandRotate())
							fixRectF.set(MiscUtils.zoomRectF(tempRect, sacle, sacle));
						else
							fixRectF.set(tempRect);

						showBitmapRectF.set(
								showBitmapRectF.left + fixRectF.left,
								showBitmapRectF.top + fixRectF.top,
								showBitmapRectF.left + fixRectF.right,
								showBitmapRectF.top + fixRectF.bottom);
					}
				} else {
					// Other fit modes: the edges from MiscUtils.fixShowRectF are multiplied by the
					// container size and then offset by the container's left and top.
					MiscUtils.fixShowRectF(clipAsp, containerWidth, containerHeight,
							fixRectF);
					fixRectF.set(fixRectF.left * containerWidth, fixRectF.top
							* containerHeight, fixRectF.right * containerWidth,
							fixRectF.bottom * containerHeight);
					showBitmapRectF.set(
							showBitmapRectF.left + fixRectF.left,
							showBitmapRectF.top + fixRectF.top,
							showBitmapRectF.left + fixRectF.right,
							showBitmapRectF.top + fixRectF.bottom);
				}
			}
			result = new RectResult(showBitmapRectF);
		} else {
			// Not placed by rect: the corner points are read from the MediaObject into these
			// PointFs and returned with the whole container as the display rect.
			PointF ltPoint = new PointF();
			PointF lbPoint = new PointF();
			PointF rtPoint = new PointF();
			PointF rbPoint = new PointF();
			object.getShowPointFs(ltPoint, lbPoint, rtPoint, rbPoint);
			showBitmapRectF = new RectF(containerRect);
			result = new RectResult(showBitmapRectF,ltPoint,lbPoint,rtPoint,rbPoint);
		}

		// The show rectangle is always a copy of srcBitmapRect, whichever display rect was
		// computed above.
		displayObj.setShowRectangle(new Rect(srcBitmapRect));
		// Unless noClipRectF is set, the display rect is stored as fractions of the container
		// size, e.g. (100,500,900,1500) in 1000x2000 becomes (0.1,0.25,0.9,0.75).
		if (!noClipRectF){
			ExtMediaObject oe = object.getInternalObj();
			oe.setCoreShowRectF(new RectF( showBitmapRectF.left / containerWidth,showBitmapRectF.top / containerHeight, showBitmapRectF.right / containerWidth,showBitmapRectF.bottom / containerHeight));
		}

		displayObj.setLayoutMode(0);

		int cutW = 0;
		int cutH = 0;
		int preH = imageObjectClipRect.height();
		int preW = imageObjectClipRect.width();
		VisualFilterConfig.AntiShake antiShake = object.getShakeConfig();

		// 防抖处理
		if (antiShake != null) {
			if (antiShake.getGrade() == 2) {
				cutW = (int) (preW * 0.01f);
				cutH = (int) (preH * 0.01f);
			} else if (antiShake.getGrade() == 3) {
				cutW = (int) (preW * 0.04f);
				cutH = (int) (preH * 0.04f);
			}
			imageObjectClipRect.left = imageObjectClipRect.left + cutW;
			imageObjectClipRect.top = imageObjectClipRect.top + cutH;
			imageObjectClipRect.right = imageObjectClipRect.right - cutW;
			imageObjectClipRect.bottom = imageObjectClipRect.bottom - cutH;
		}

		displayObj.setClipRectangle(imageObjectClipRect);

		displayObj.setAngle(object.getAngleInternal());

		return result;
	}

	/**
	 * The + 0.0f turns the division into float division.
	 */
	private static float rectAspectOf(Rect containerRect) {
		return containerRect.width() / (containerRect.height() + 0.0f);
	}

	/**
	 * False for an empty rect, or for one with width 1, height 1 and bottom 1 (so top 0), such as
	 * (0,0,1,1); a full-frame unit rect therefore counts as not set.
	 */
	private static boolean rectFAvailable(RectF showRectF){
		return !showRectF.isEmpty() && !(showRectF.width() == showRectF.height() && showRectF.height() == 1f && showRectF.bottom == 1f);
	}

	/**
	 * Aspects count as equal when they differ by less than 3/128, about 0.023.
	 */
	private static boolean isSameAsp(float src,float result){
		return Math.abs(src - result)  < ( 3.0f/ 128);
	}
}
