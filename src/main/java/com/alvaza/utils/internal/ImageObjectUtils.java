package com.alvaza.utils.internal;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.Quad2;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.PermutationMode;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.internal.AudioEffectConfig;
import com.alvaza.models.internal.model.Result;
import com.alvaza.utils.MiscUtils;

import java.util.Collections;
import java.util.List;

/**
 * Static helpers only, with no instance state; every result is written into the passed
 * ImageObject/VideoObject, into the caller's lists or into the MediaObject's internal object.
 */
public class ImageObjectUtils {
    private static final String TAG = "ImageObjectUtils";

    /**
     * Works out the on-scene rectangle for mo and writes the show rect or quad, clip rect, angle,
     * show angle and flip into mediaObject. It returns the outer rectangle in scene pixels. In
     * rectangle mode the position comes from mo's normalized show rect and aspect mode. In point
     * mode it is the bounding box of four converted corners. Unless keepScene is set, the result
     * is also stored normalized on mo's internal object.
     */
    private static RectF fixMediaShowRect(boolean keepScene, MediaObject mo, ImageObject mediaObject, boolean isCombinationMode, Rect sceneRect,
                                          Rect originRenderSize, boolean isMediaForExportPic) {
        // The scene must be non-empty, because several values below are divided by these sizes to
        // get 0–1 coordinates.
        int sceneWidth = sceneRect.width();
        int sceneHeight = sceneRect.height();

        // 最终显示矩形区域
        RectF outMediaObjRectF = new RectF(sceneRect);
        // 最终裁切矩形区域
        Rect clipRect;

        // True only when mo carries a non-empty clip. In that case the aspect-mode fitting of the
        // show rect is skipped, and the later branch fits the display to the clip's own aspect.
        boolean useClipRect = false;

        // A caller-supplied clip is converted by VirtualVideoBuildUtils.fixClipRectF. Without one
        // the whole source frame is used, e.g. a 1920x1080 media gives (0,0,1920,1080). The
        // no-clip branch may replace this rect later.
        RectF clipRectF = mo.getClipRectF();
        if (clipRectF != null && !clipRectF.isEmpty()) {
            clipRect = VirtualVideoBuildUtils.fixClipRectF(clipRectF);
            useClipRect = true;
        } else {
            clipRect = new Rect(0, 0, mo.getWidth(), mo.getHeight());
        }

        AspectRatioFitMode aspectRatioFitMode = mo.getAspectRatioFitMode();

        // Stays null in rectangle mode. The point branch fills it, and it is what tells
        // setShowQuad2 the corner positions.
        Quad2 showQuad2;
        // Rectangle mode: the show rect is given relative to the scene width and height, where
        // (0,0,1,1) is the full scene.
        if (mo.isShowByRectF()) {
            // RectF类型 相对于背景宽度和高度
            RectF showRectF = new RectF(mo.getShowRectF());

            // Set when outMediaObjRectF already holds the final pixel rectangle. It stops the
            // generic normalized-to-pixel conversion further down from overwriting it.
            boolean useShowRectF = false;
            if (!useClipRect) {

                // 只有在未设置Clip时才起作用
                if (aspectRatioFitMode == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
                    // An empty show rect means "whole scene" for the expanding mode.
                    if (showRectF.isEmpty()) {
                        showRectF = new RectF(0, 0, 1, 1);
                    }
                    // 将ratio设为算法容器的宽高比
                    final float ratio = sceneRect.width() / (sceneRect.height() + 0.0f);

                    // With no show angle, the fit ratio is the scene's aspect, inverted when the
                    // media lands rotated by a quarter turn. For example, a 1280x720 scene gives
                    // 1.778, or 0.5625 for rotated media. The rect that buildSize returns for that
                    // ratio is divided by the scene size to get 0–1 coordinates, and the generic
                    // step below scales them back.
                    if (mo.getShowAngle() == 0) {
                        float fitRatio = ratio;
                        // 外部旋转角度 或者素材旋转角
                        if (mo.checkIsLandRotate()) {
                            fitRatio = 1.0f / ratio;
                        } else if (mo.getAngle() == 90
                                || mo.getAngle() == 270) {
                            fitRatio = 1.0f / ratio;
                        }
                        RectF fitRectF = new RectF(
                                AlvaZaUtils.buildSize(fitRatio, sceneRect));
                        showRectF.set(fitRectF.left / sceneRect.width(), // 左上角
                                fitRectF.top / sceneRect.height(),
                                fitRectF.right / sceneRect.width(), // 右下角
                                fitRectF.bottom / sceneRect.height());
                    } else if (mo.getShowAngle() == 90 || mo.getShowAngle() == 270) { // 相对于容器区域 旋转90 -270
                        // For a quarter-turn show angle, the pixel rect is built directly and then
                        // zoomed on both axes by the larger of scene height/width and scene
                        // width/height of that rect. The larger factor is picked here, unlike the
                        // Math.min used in the KEEP_ASPECTRATIO branch. For a 1280x720 rect in a
                        // 1280x720 scene the factor is max(0.5625, 1.778) = 1.778.
                        outMediaObjRectF.set(new RectF(AlvaZaUtils
                                .buildSize(ratio, sceneRect)));
                        float showRectF_MinRatio = Math.max(sceneRect.height()
                                        / outMediaObjRectF.width(), sceneRect.width()
                                        / outMediaObjRectF.height()); // 适应容器大小
                        outMediaObjRectF = MiscUtils.zoomRectF(outMediaObjRectF, showRectF_MinRatio, showRectF_MinRatio);
                        // The pixel rect is final, so the generic conversion below must skip it.
                        useShowRectF = true;
                    } else {
                        //适应区域大小
                        RectF fitRectF = new RectF(
                                AlvaZaUtils.buildSize(ratio, sceneRect));
                        // Other show angles: normalize the fitted rect, then let buildSize scale
                        // it back to scene pixels in place, and copy the result as the final rect.
                        showRectF.set(fitRectF.left / sceneRect.width(), // 左上角
                                fitRectF.top / sceneRect.height(),
                                fitRectF.right / sceneRect.width(), // 右下角
                                fitRectF.bottom / sceneRect.height());
                        // sceneRect 背景
                        AlvaZaUtils.buildSize(showRectF, sceneRect);
                        outMediaObjRectF.set(showRectF);
                        useShowRectF = true;
                    }
                } else if (aspectRatioFitMode == AspectRatioFitMode.KEEP_ASPECTRATIO && isCombinationMode) {
                    // 源比例自适应
                    if (showRectF.isEmpty()) {
                        // In combination mode with KEEP_ASPECTRATIO, no fitting is done. An empty
                        // rect only defaults to the full scene and is then converted by the
                        // generic step below.
                        showRectF = new RectF(0, 0, 1, 1);
                    }
                } else if (aspectRatioFitMode == AspectRatioFitMode.KEEP_ASPECTRATIO && showRectF.isEmpty()) {
                    // KEEP_ASPECTRATIO without a show rect, outside combination mode: same
                    // structure as the expanding branch, but driven by the source aspect from
                    // getShowAsp instead of the scene aspect.
                    final float srcAsp = mo.getShowAsp();// 源比例
                    // The source aspect is inverted for media that lands rotated, so a 16:9 source
                    // rotated 90° is fitted as 9:16.
                    if (mo.getShowAngle() == 0) {
                        float fitRatio = srcAsp;
                        // 外部旋转角度
                        if (mo.checkIsLandRotate()) {
                            fitRatio = 1.0f / srcAsp;
                        } else if (mo.getAngle() == 90
                                || mo.getAngle() == 270) {
                            fitRatio = 1.0f / srcAsp;
                        }
                        RectF fitRectF = new RectF(
                                AlvaZaUtils.buildSize(fitRatio, sceneRect));
                        showRectF.set(fitRectF.left / sceneRect.width(), // 左上角
                                fitRectF.top / sceneRect.height(),
                                fitRectF.right / sceneRect.width(), // 右下角
                                fitRectF.bottom / sceneRect.height());
                    } else if (mo.getShowAngle() == 90 || mo.getShowAngle() == 270
                    ) {
                        // Uses getSrcAsp and Math.min, so the zoomed rect shrinks. For example, a
                        // 1.778 source in a 1280x720 scene gives a 1280x720 rect, min(720/1280,
                        // 1280/720) = 0.5625, and the result is about 720x405.
                        outMediaObjRectF.set(new RectF(AlvaZaUtils
                                .buildSize(mo.getSrcAsp(), new Rect(sceneRect))));
                        float showRectF_MinRatio = Math.min(sceneRect.height()
                                        / outMediaObjRectF.width(), sceneRect.width()
                                        / outMediaObjRectF.height());
                        outMediaObjRectF = MiscUtils.zoomRectF(outMediaObjRectF, showRectF_MinRatio, showRectF_MinRatio);
                        useShowRectF = true;
                    } else {
                        // Same normalize-then-rescale round trip as the expanding branch, but with
                        // the source aspect.
                        RectF fitRectF = new RectF(
                                AlvaZaUtils.buildSize(srcAsp, sceneRect));
                        showRectF.set(fitRectF.left / sceneRect.width(), // 左上角
                                fitRectF.top / sceneRect.height(),
                                fitRectF.right / sceneRect.width(), // 右下角
                                fitRectF.bottom / sceneRect.height());
                        AlvaZaUtils.buildSize(showRectF, sceneRect);
                        outMediaObjRectF.set(showRectF);
                        useShowRectF = true;
                    }
                }
                // Generic path: any non-empty normalized show rect not already resolved above is
                // scaled into scene pixels and becomes the display rect. An empty rect leaves the
                // full scene rect in place.
                if (!showRectF.isEmpty() && !useShowRectF) {
                    // 相对于背景宽或高调整展示区域
                    AlvaZaUtils.buildSize(showRectF, sceneRect);
                    outMediaObjRectF.set(showRectF);
                }
                // With no caller clip, the clip is recomputed so that the source region has the
                // same aspect as the display rect. For the expanding mode, source width and height
                // are swapped for 90° and 270° before MiscUtils.fixClipRect fills clipRect.
                if (mo.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
                    // 源媒体完全填充显示
                    clipRect = new Rect();
                    final float ratio = outMediaObjRectF.width()
                            / (outMediaObjRectF.height() + 0.0f);

                    int width = mo.getWidth();
                    int height = mo.getHeight();
                    if (mo.getAngle() == 90 || mo.getAngle() == 270) {
                        int temp = width;
                        width = height;
                        height = temp;
                    }
                    MiscUtils.fixClipRect(ratio, width, height, clipRect);
                } else if (mo.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO) {
                    // KEEP_ASPECTRATIO: with a non-zero show angle the full frame is kept.
                    // Otherwise the clip matches the display ratio, and width and height are
                    // swapped whenever the angle is not a multiple of 180.
                    clipRect = new Rect();
                    final float ratio = outMediaObjRectF.width()
                            / (outMediaObjRectF.height() + 0.0f);

                    int width = mo.getWidth();
                    int height = mo.getHeight();
                    if (mo.getShowAngle() != 0) {
                        clipRect = new Rect(0, 0, width, height);// 不剪切
                    } else {
                        if (mo.getAngle() % 180 == 0) {
                            MiscUtils.fixClipRect(ratio, width, height, clipRect);
                        } else {
                            // 旋转90度， clipRect 横纵比例调转
                            MiscUtils.fixClipRect(ratio, height, width, clipRect);
                        }

                    }
                }
            } else {
                // A caller clip is present, so the display is fitted to the clip's aspect instead.
                // For example, an 800x600 clip gives srcAsp 1.333.
                RectF rectf = new RectF();
                // 宽高比
                float srcAsp = clipRect.width() / (clipRect.height() + 0.0f);
                // Expanding mode: an empty show rect or exactly (0,0,1,1) is treated as "full
                // scene". In that case fixShowRectByExpanding computes a rect in scene-size
                // coordinates. Any other show rect is scaled against the scene rect by buildSize.
                if (mo.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
                    // 源媒体完全填充显示
                    if (showRectF.isEmpty() || (
                            showRectF.width() == showRectF.height() && showRectF
                                                                               .height() == 1)) {
                        // 算法 sceneRect的大小
                        MiscUtils.fixShowRectByExpanding(srcAsp, sceneWidth, sceneHeight, rectf);
                        // outMediaObjRectF still equals sceneRect here, so adding its left and top
                        // moves the computed rect to the scene's origin.
                        outMediaObjRectF.set(outMediaObjRectF.left + rectf.left, outMediaObjRectF.top
                                + rectf.top, outMediaObjRectF.left + rectf.right, outMediaObjRectF.top + rectf.bottom);
                    } else {// 有边框填充显示
                        // The casts do not round anything here, because the values come from the
                        // integer sceneRect copy.
                        AlvaZaUtils.buildSize(showRectF, new Rect(
                                (int) outMediaObjRectF.left,
                                (int) outMediaObjRectF.top,
                                (int) outMediaObjRectF.right,
                                (int) outMediaObjRectF.bottom));
                        outMediaObjRectF.set(showRectF);
                    }
                } else if (mo.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO) {
                    // 源媒体比例显示
                    if (showRectF.isEmpty() || (
                            showRectF.width() == showRectF.height() && showRectF
                                                                               .height() == 1)) {
                        // 算法 sceneRect的大小
                        Rect showRect = new Rect();
                        // MiscUtils.fixShowRect gives an integer rect for the clip aspect inside
                        // the scene size. The min ratio shrinks it when the media lands rotated.
                        // For example, a 1280x720 rect in a 1280x720 scene gives min(720/1280,
                        // 1280/720) = 0.5625.
                        MiscUtils.fixShowRect(srcAsp, sceneWidth, sceneHeight, showRect);
                        RectF rectf2 = new RectF(showRect);
                        float showWidth = showRect.width(), showHeight = showRect.height();
                        float ratio = Math.min((float) sceneRect.height()
                                                       / showWidth, (float) sceneRect.width()
                                                       / showHeight);

                        // The zoom applies only for rotated media. Unrotated media keeps the
                        // fixShowRect result unchanged.
                        if (mo.checkIsLandRotate()) {
                            // 旋转90度
                            rectf2 = MiscUtils.zoomRectF(rectf2, ratio, ratio);
                        }
                        rectf.set(rectf2);

                        // Offset by the scene origin, as in the expanding branch.
                        outMediaObjRectF.set(outMediaObjRectF.left + rectf.left, outMediaObjRectF.top
                                + rectf.top, outMediaObjRectF.left + rectf.right, outMediaObjRectF.top + rectf.bottom);
                    } else {// 有边框填充显示
                        // A show rect other than the full scene is scaled into scene pixels
                        // directly, without considering the clip aspect.
                        AlvaZaUtils.buildSize(showRectF, new Rect(
                                (int) outMediaObjRectF.left,
                                (int) outMediaObjRectF.top,
                                (int) outMediaObjRectF.right,
                                (int) outMediaObjRectF.bottom));
                        outMediaObjRectF.set(showRectF);
                    }
                } else {
                    // 素材按指定区域填充显示 -- 按比例拉伸
                    MiscUtils.fixShowRectF(srcAsp, sceneWidth, sceneHeight, rectf);
                    // fixShowRectF returns 0–1 coordinates, which are scaled to pixels here and
                    // then offset by the scene origin. For example, (0.125, 0, 0.875, 1) in a
                    // 1280x720 scene becomes (160, 0, 1120, 720).
                    rectf.set(rectf.left * sceneWidth, rectf.top * sceneHeight, rectf.right
                            * sceneWidth, rectf.bottom * sceneHeight);
                    // 相对于勾画区域偏移
                    outMediaObjRectF.set(outMediaObjRectF.left + rectf.left, outMediaObjRectF.top
                            + rectf.top, outMediaObjRectF.left + rectf.right, outMediaObjRectF.top + rectf.bottom);
                }
            }
            showQuad2 = null;
        } else {
            // Point mode: mo supplies four corner points, buildSize maps each into scene
            // coordinates, and their bounding box becomes the returned rect. The Quad2 keeps the
            // real corners, so rotated or skewed shapes are preserved.
            PointF leftTopPointF = new PointF();
            PointF rightTopPointF = new PointF();
            PointF leftBottomPointF = new PointF();
            PointF rightBottomPointF = new PointF();
            mo.getShowPointFs(leftTopPointF, rightTopPointF, leftBottomPointF, rightBottomPointF);

            // 转换为指定坐标系
            PointF lt = AlvaZaUtils.buildSize(leftTopPointF,
                    sceneRect);
            PointF rt = AlvaZaUtils.buildSize(rightTopPointF,
                    sceneRect);
            PointF lb = AlvaZaUtils.buildSize(leftBottomPointF,
                    sceneRect);
            PointF rb = AlvaZaUtils.buildSize(rightBottomPointF,
                    sceneRect);

            // 最小在横坐标的值
            float left = Math.min(Math.min(lt.x, rt.x), Math.min(lb.x, rb.x));
            // 最大在横坐标的值
            float right = Math.max(Math.max(lt.x, rt.x), Math.max(lb.x, rb.x));
            // 最小在竖坐标的值
            float top = Math.min(Math.min(lt.y, rt.y), Math.min(lb.y, rb.y));
            // 最大在竖坐标的值
            float bottom = Math.max(Math.max(lt.y, rt.y), Math.max(lb.y, rb.y));
            // Bounding box example: lt (100,50), rt (300,80), lb (90,250), rb (310,260) give left
            // 90, top 50, right 310, bottom 260.
            outMediaObjRectF = new RectF(left, top, right, bottom);
            showQuad2 = new Quad2(lt, rt, lb, rb);
        }

        if (mo.isShowByRectF()) {
            // The export-picture flag makes the show rect the original render size, ignoring the
            // fitted rect. The fitted rect is still returned and stored below.
            if (isMediaForExportPic) {
                // 图片转视频情况下，用原始比例尺寸
                mediaObject.setShowRectangle(new Rect(originRenderSize));
            } else {
                // 多图新动画需求
                if (mediaObject instanceof VideoObject || mo.isClearImageDefaultAnimation()) {
                    // Video, and images whose default animation is cleared, are shown statically
                    // at the fitted rect.
                    mediaObject.setShowRectangle(outMediaObjRectF);
                } else {
                    // Other images get a MOVE animation from the fitted rect to a copy zoomed by
                    // 1.05 on both axes. For example, a 1000x500 rect ends as 1050x525.
                    mediaObject.setAnimationType(VisualM.AnimationType.MOVE);
                    mediaObject.setShowRectangle(outMediaObjRectF, MiscUtils.zoomRectF(outMediaObjRectF, 1.05f, 1.05f));
                }
            }

            // Stores the rect normalized by the scene size. For example, (160, 0, 1120, 720) in
            // 1280x720 becomes (0.125, 0, 0.875, 1).
            if (!keepScene) {
                // 显示位置外切矩形 (0-1)
                mo.getInternalObj().setCoreShowRectF(
                        new RectF(outMediaObjRectF.left / sceneWidth,
                                outMediaObjRectF.top / sceneHeight,
                                outMediaObjRectF.right / sceneWidth,
                                outMediaObjRectF.bottom / sceneHeight));
            }

        } else {
            // The cast picks the Rect overload for the null argument. This clears the rectangle so
            // that only the quad set next positions the media.
            mediaObject.setShowRectangle((Rect) null);
            mediaObject.setShowQuad2(showQuad2);
        }
        mediaObject.setLayoutMode(0); // 先默认为裁切
        // Whichever branch produced clipRect last decides the source region: the caller clip, the
        // whole frame, or the aspect-matched rect.
        mediaObject.setClipRectangle(clipRect);
        // getAngleInternal is used here, while the fitting above read getAngle.
        mediaObject.setAngle(mo.getAngleInternal());
        // Export pictures skip the show angle and mirroring, so only the media's own angle is
        // applied.
        if (!isMediaForExportPic) {
            mediaObject.setShowAngle(mo.getShowAngle());
            MirrorHelper.fixMediaFlipType(mediaObject, mo);
        }

        return outMediaObjRectF;
    }

    public static RectF buildMedia(Context context, ImageObject media,
                                   MediaObject mo, boolean keepScene, Rect sceneRect, Rect originRenderSize, boolean isCombinationMode,
                                   boolean isMediaForExportPic) {
        // With keepScene the scene rect stored earlier is left as it is, so callers rebuilding
        // within the same scene keep the original reference.
        if (!keepScene) {
            mo.getInternalObj().setSceneRect(sceneRect);
        }
        mo.getInternalObj().setCombinationMode(isCombinationMode);
        RectF result = fixMediaShowRect(keepScene, mo,
                media, isCombinationMode, sceneRect, originRenderSize, isMediaForExportPic);
        // Only a positive value replaces the intrinsic duration that the media was created with.
        if (mo.getIntrinsicDuration() > 0) { // 重新设置 IntrinsicDuration 专用于
            // 静帧图片的显示时长
            media.setIntrinsicDuration(MiscUtils.s2ms(mo
                                                              .getIntrinsicDuration()));
        }
        // 播放 片段处理
        media.setTimeRange(MiscUtils.s2ms(mo.getTrimStart()),
                MiscUtils.s2ms(mo.getTrimEnd()));
        // Only constant speed is set here. The video builders add pitch hold and curve points
        // afterwards.
        media.setSpeed(mo.getSpeed());
        // 时间线处理
        if (mo.getTimelineTo() != 0) {
            // The timeline is set only when timelineTo is non-zero. The createNoAnim builders
            // overwrite it in any case.
            media.setTimelineRange(MiscUtils.s2ms(mo.getTimelineFrom()),
                    MiscUtils.s2ms(mo.getTimelineTo()));
        }

        // Falls back to 1.0 for an empty scene. A 1280x720 scene gives about 1.778.
        float scenceRatio = 1.0f;
        if (sceneRect != null && !sceneRect.isEmpty()) {
            scenceRatio = (float) sceneRect.width() / sceneRect.height();
        }

        if (keepScene) {
            // With keepScene, filters are reapplied through applyFilterChanged on a one-element
            // list. Otherwise the media is bound to mo together with the scene ratio.
            AlvaZaUtils.applyFilterChanged(mo, scenceRatio,
                    Collections.singletonList(media));
        } else {
            mo.bindImageObjectInternal(media, scenceRatio);
        }

        /**
         * 设置透明度Opacity 透明度
         */
        AlvaZaUtils.setAlpha(mo, media);
        // 是否混合模式
        media.setBlendEnabled(mo.isBlendEnabled());
        // 混合模式是否为叠加效果
        media.setBlendOneMode(true);

        /**
         * 单个素材是否循环
         */
        applyRepeat(media, mo);

        // 蒙版
        if (mo.getMaskObject() != null && MiscUtils.existsFile(context, mo.getMaskObject().getMediaPath())) {
            // The mask is applied only when a mask object exists and MiscUtils.existsFile reports
            // its path as present. The values 1 and 255 and the mask clip are passed through
            // unchanged.
            media.setGrayMediaFilePath(mo.getMaskObject()
                    .getMediaPath(), 1, 255, mo.getMaskObject().getClipRectF());
        }
        return result;
    }

    /**
     * Builds one static ImageObject, appends it to vmList and returns the next line position
     * together with the outer rect. isStillFrame is passed to buildMedia as the export-picture
     * flag. As a result, still frames show at originRenderSize and skip show angle and mirroring.
     */
    static Result createNoAnimImage(Context context, List<VisualM> vmList, PermutationMode permutationMode, MediaObject mo, int trimStart,
                                    int trimEnd, int minUseNum, boolean isStillFrame, boolean keepScene, Rect sceneRect,
                                    Rect originRenderSize, int timelineStartMS) {
        // Stays 0 in combination mode, where objects are placed by timeline, not laid one after
        // another.
        int lineStart = 0;

        // 图片的默认时长
        int msIntrinsicDuration = MiscUtils.s2ms(mo.getIntrinsicDuration());
        ImageObject media = new ImageObject(mo.getMediaPath(),
                msIntrinsicDuration, mo.getWidthInternal(), mo.getHeightInternal());
        // 是否背景可见
        media.setBackgroundVisiable(mo.isBackgroundVisiable());
        // The background filter is applied only when the background is visible.
        if (mo.isBackgroundVisiable()) {
            media.setBackgroundFilterType(mo.getBackgroundFilterType(), mo.getBackgroundFilterParam());
        }
        RectF outerRectF = buildMedia(context, media, mo, keepScene, sceneRect,
                originRenderSize, permutationMode == PermutationMode.COMBINATION_MODE, isStillFrame);


        // Combination mode forces STATIC, which replaces any MOVE animation that buildMedia gave
        // the image. It also overwrites the timeline set there.
        if (permutationMode == PermutationMode.COMBINATION_MODE) {
            media.setLayoutMode(0);
            media.setAnimationType(VisualM.AnimationType.STATIC);// 空间动画效果类型
            // A still frame always spans from 0 to its intrinsic duration.
            if (isStillFrame) {
                // 时间线
                media.setTimelineRange(0,
                        msIntrinsicDuration);
            } else {
                // 时间线
                if (mo.getTimelineFrom() >= 0
                        && mo.getTimelineTo() > mo.getTimelineFrom()) {
                    // Uses the media's own timeline only when it is a valid forward window.
                    // Otherwise the image spans from 0 to the media duration.
                    media.setTimelineRange(MiscUtils.s2ms(mo.getTimelineFrom()), MiscUtils
                            .s2ms(mo.getTimelineTo()));
                } else {
                    media.setTimelineRange(0,
                            MiscUtils.s2ms(mo.getDuration()));
                }
            }
        } else {
            // Linear mode: when trimEnd is set and the image is longer than the trim window, its
            // time range is cut to the window's length. For example, trim 1000..3000 with
            // intrinsic 5000 gives a time range of 0..2000.
            int trimDuration = trimEnd - trimStart;
            if (trimEnd != 0 && msIntrinsicDuration > trimDuration) {
                media.setTimeRange(0, trimDuration);
            }

            if (isStillFrame) {
                // 时间线
                media.setTimelineRange(0, msIntrinsicDuration);
            } else {
                // 时间线
                if (mo.getTimelineFrom() >= 0
                        && mo.getTimelineTo() > mo.getTimelineFrom()) {
                    media.setTimelineRange(MiscUtils.s2ms(mo.getTimelineFrom()), MiscUtils
                            .s2ms(mo.getTimelineTo()));
                } else {
                    // With no valid media timeline, the image starts at timelineStartMS. For
                    // example, a start of 4000 with intrinsic 3000 gives 4000..7000.
                    media.setTimelineRange(timelineStartMS, msIntrinsicDuration + timelineStartMS);
                }
            }

            // The next line start is the line duration, or the intrinsic duration when none is
            // set, minus minUseNum. For example, intrinsic 3000 with minUseNum 500 gives 2500.
            lineStart += (mo.getLineDuration() > 0 ? MiscUtils.s2ms(mo
                            .getLineDuration()) : media.getIntrinsicDuration())
                    - minUseNum;
        }

        vmList.add(media);
        return new Result(lineStart, outerRectF);
    }

    /**
     * Builds one static VideoObject and appends it to vmList. It is also added to mvList when it
     * has audio that is not muted. The return value is the next line position, or the timeline end
     * in combination mode, together with the outer rect. As for images, isStillFrame acts as the
     * export-picture flag inside buildMedia.
     */
    static Result createNoAnimVideo(Context context, List<VisualM> vmList, List<VideoObject> mvList, PermutationMode permutationMode,
                                    MediaObject mo, int trimStart, int trimEnd, int minUseNum, boolean isStillFrame, boolean keepScene,
                                    int timelineStartMS, Rect sceneRect,
                                    Rect originRenderSize, AudioEffectConfig audioEffectConfig) {
        int lineStart = 0;

        int msIntrinsicDuration = MiscUtils.s2ms(mo.getIntrinsicDuration());
        VideoObject media = new VideoObject(mo.getMediaPath(),
                msIntrinsicDuration, mo.getWidthInternal(), mo.getHeightInternal(), mo.isHasAudio());
        RectF outerRectF = buildMedia(context, media, mo, keepScene, sceneRect,
                originRenderSize, permutationMode == PermutationMode.COMBINATION_MODE, isStillFrame);
        /**
         * 设置播放速度
         */
        media.setSpeed(mo.getSpeed(), mo.getSpeedHoldPitch());
        // Two overloads are used: the constant speed with pitch hold, then the speed curve points.
        // Both come after the plain speed that buildMedia set.
        media.setSpeed(mo.getSpeedCurvePoints());

        // 是否背景可见
        media.setBackgroundVisiable(mo.isBackgroundVisiable());
        if (mo.isBackgroundVisiable()) {
            media.setBackgroundFilterType(mo.getBackgroundFilterType(), mo.getBackgroundFilterParam());
        }
        // 视频混音参数
        media.setMixFactor(mo.getMixFactor());
        media.setMixFactorPointsData(PitchUtils.marshallMixFactorPoints(mo.getMixFactorPoints()));
        media.enableForceSW(mo.isForceSWDecoder());

        // Audio type is 2 for an independent mix factor and 0 otherwise. The unmuted-audio branch
        // below sets it to 2 regardless.
        media.setAudioType(mo.isIndependentMixFactor() ? 2 : 0);
        if (permutationMode == PermutationMode.COMBINATION_MODE) {
            media.setLayoutMode(0); // 裁剪为0

            media.setAnimationType(VisualM.AnimationType.STATIC);// 空间动画效果类型
            if (isStillFrame) {
                // 时间线
                media.setTimelineRange(0, msIntrinsicDuration);
            } else {
                // 时间线
                if (mo.getLineDuration() > 0) {
                    // With a line duration, the timeline comes from mo, and the source range
                    // starts at trimStart and lasts lineDuration. For example, trimStart 2 with
                    // lineDuration 5 plays source seconds 2..7.
                    media.setTimelineRange(
                            MiscUtils.s2ms(mo.getTimelineFrom()),
                            MiscUtils.s2ms(mo.getTimelineTo()));
                    media.setTimeRange(MiscUtils.s2ms(mo.getTrimStart()),
                            MiscUtils.s2ms(mo.getTrimStart() + mo.getLineDuration()));
                } else {
                    media.setTimelineRange(0,
                            MiscUtils.s2ms(mo.getDuration()));
                }
            }
        } else {
            // A custom show rect forces layout mode 0 in linear mode.
            if (!mo.getShowRectF().isEmpty()) {
                media.setLayoutMode(0); // 自定义位置包含裁剪 设置为裁剪
            }

            // Unlike images, still-frame video in linear mode spans the full media duration, not
            // the intrinsic duration.
            if (isStillFrame) {
                // 时间线
                media.setTimelineRange(0,
                        MiscUtils.s2ms(mo.getDuration()));
            } else {
                // 时间线
                if (mo.getLineDuration() > 0) {
                    media.setTimelineRange(
                            MiscUtils.s2ms(mo.getTimelineFrom()),
                            MiscUtils.s2ms(mo.getTimelineTo()));
                    media.setTimeRange(MiscUtils.s2ms(mo.getTrimStart()),
                            MiscUtils.s2ms(mo.getTrimStart() + mo.getLineDuration()));
                } else {
                    // Without a line duration, the video is placed from timelineStartMS for its
                    // full duration.
                    media.setTimelineRange(timelineStartMS,
                            MiscUtils.s2ms(mo.getDuration()) + timelineStartMS);
                }

            }
        }

        // When trimEnd is set and the media would run past it, the source range is shortened to
        // trimEnd minus trimStart. For example, trimStart 1000, trimEnd 4000 and duration 5000
        // keep only 3000 from timeStart.
        if (trimEnd != 0 && trimStart + media.getDuration() > trimEnd) {
            media.setTimeRange(media.getTimeStart(), media.getTimeStart() + trimEnd - trimStart);
        }

        // Audio settings apply only to media with audio. Muted audio is flagged but kept out of
        // mvList.
        if (mo.isHasAudio()) {
            media.setAudioMute(mo.isAudioMute());
            if (!mo.isAudioMute()) {// add音频静音
                media.setAudioType(2);
                PitchUtils.fixMusicFilterType(media, mo, audioEffectConfig);
                media.setMixFactor(mo.getMixFactor());
                media.setMixFactorPointsData(PitchUtils.marshallMixFactorPoints(mo
                                                                                        .getMixFactorPoints()));
                mvList.add(media);
            }
        }

        // Linear mode reports the media duration minus minUseNum. Combination mode reports where
        // the timeline ends.
        if (permutationMode == PermutationMode.LINEAR_MODE) {
            lineStart = media.getDuration() - minUseNum;
        } else {
            lineStart = media.getTimelineTo();
        }


        // Must run after the timeline is final, because for video it reads the timeline range.
        applyRepeat(media, mo);

        // 保存至内部列表
        vmList.add(media);
        return new Result(lineStart, outerRectF);
    }

    /**
     * For video, repeat is switched on only when the timeline range is non-empty and mo enables
     * it; it is never switched off here. Images take mo's repeat setting as it is.
     */
    private static void applyRepeat(ImageObject mediaObject, MediaObject mo) {
        if (mediaObject instanceof VideoObject) { // 视频的时间范围 如果小于时间线 自动循环播放
            if (mediaObject.getTimelineFrom() < mediaObject
                    .getTimelineTo() && mo.isEnableRepeat()) {
                mediaObject.enableRepeat(true);
            }
        } else { // 其余类型 直接以配置为准
            mediaObject.enableRepeat(mo.isEnableRepeat());
        }
    }

    /**
     * Splits a rectangle-keyframe animation into one ImageObject per consecutive keyframe pair.
     * Each object is positioned by buildMediaByAnim and timed by mode. A final segment runs from
     * the last keyframe to the configured duration. The group's keyframe list must be non-empty,
     * because its first and last entries are read without checks. The return value is the timeline
     * end of the last object added, or 0 if none was added.
     */
    static int createRectFImage(boolean keepScene, List<VisualM> vmList, PermutationMode permutationMode,
                                MediaObject mo, AnimationGroup currAg, boolean isStillFrame, int timelineStartMS, Rect sceneRect) {
        int currPos;

        if (!keepScene) {
            mo.getInternalObj().setSceneRect(sceneRect);
        }

        List<AnimationObject> aoList = currAg.getAnimationObjectList();
        final int s = aoList.size();
        AnimationObject ao = aoList.get(0);
        int i;
        // If the first keyframe is not at time 0, a keyframe at 0 is inserted in front. For
        // example, times [0, 2, 5] give segments 0–2 and 2–5, while [1, 3] give 0–1 and 1–3.
        if (ao.getAtTime() == 0) {
            i = 1;
        } else {
            i = 0;
            ao = new AnimationObject(0);
        }
        currPos = 0;
        ImageObject media;
        // 拼接模式下动画片段超出区域时为true
        boolean lastFailed = false;

        for (; i < s; i++) {
            AnimationObject ao1 = aoList.get(i);
            // 当前时间线的总时长
            float moLineDu = mo.getLineDuration();
            // Stops at the first keyframe at or before 0, or past a positive line duration. For
            // example, with a line duration of 4, a keyframe at 5 ends the loop, and later
            // keyframes are ignored.
            if (ao1.getAtTime() <= 0
                    || (moLineDu > 0 && ao1.getAtTime() > moLineDu)) {
                Log.e(TAG, "createRectFImage: please check Image AnimationObject.setAtTime(float)！" + ao1 + "  " + mo.getTimelineFrom() + "<>" + mo.getTimelineTo()
                        + "   " + "moLineDu:" + moLineDu);
                break;
            }

            media = new ImageObject(mo.getMediaPath(),
                    (int) (mo.getIntrinsicDuration() * 1000f), mo
                    .getWidthInternal(), mo.getHeightInternal());
            // buildMediaByAnim sets this segment's layout from keyframe ao to keyframe ao1.
            VirtualVideoBuildUtils.buildMediaByAnim(keepScene, media, mo, ao, ao1, sceneRect);
            // 媒体背景是否需要显示
            media.setBackgroundVisiable(mo.isBackgroundVisiable());
            if (mo.isBackgroundVisiable()) {
                media.setBackgroundFilterType(mo.getBackgroundFilterType(), mo.getBackgroundFilterParam());
            }

            // fixImageCombination returns true when the segment starts outside the media's window.
            // The segment is then not added, the loop ends, and lastFailed also suppresses the
            // trailing segment.
            if (permutationMode == PermutationMode.COMBINATION_MODE) {
                if (fixImageCombination(media, mo, currAg, ao, ao1, isStillFrame)) {
                    lastFailed = true;
                    break;
                }
            } else {
                // Linear mode: still frames use raw keyframe times. With a line duration, the
                // times are shifted by the media's timelineFrom before conversion, so timelineFrom
                // 10 with keyframes 2→5 gives 12→15. Otherwise the converted times are shifted by
                // timelineStartMS.
                if (isStillFrame) {
                    media.setTimelineRange(MiscUtils.s2ms(ao.getAtTime()), MiscUtils
                            .s2ms(ao1.getAtTime()));
                } else {
                    // 时间线
                    if (mo.getLineDuration() > 0) {
                        // 将动画的内容时间线 层叠至原始视频时间线
                        media.setTimelineRange(MiscUtils.s2ms(mo
                                                                      .getTimelineFrom()
                                        + ao.getAtTime()), MiscUtils.s2ms(mo
                                                                                  .getTimelineFrom()
                                        + ao1.getAtTime()));
                    } else {
                        media.setTimelineRange(timelineStartMS + MiscUtils.s2ms(ao.getAtTime()),
                                timelineStartMS + MiscUtils.s2ms(ao1.getAtTime()));
                    }

                    currPos = media.getTimelineTo();
                }

            }

            vmList.add(media);

            currPos = media.getTimelineTo();
            // Each segment's end keyframe becomes the next segment's start, so the segments join
            // without gaps.
            ao = ao1;
        }

        // 最后一个节点到时间线
        final AnimationObject lastAo = aoList.get(s - 1);
        // The trailing segment runs from ao to durationSec. ao is the last keyframe the loop
        // accepted, not necessarily the last in the list. durationSec is the group's line
        // duration, then mo's line duration, then the intrinsic duration. For example, keyframes
        // 0, 2, 5 with duration 8 add a segment from 5 to 8.
        final float lastAtTime = lastAo.getAtTime();
        final float currAgLineDuration = currAg.getLineDuration();
        final float lineDuration = mo.getLineDuration() > 0 ? mo.getLineDuration() : mo.getIntrinsicDuration();

        final float durationSec = currAgLineDuration > 0 ? currAgLineDuration : lineDuration;
        // The trailing segment is added only when nothing failed and the last keyframe lies
        // strictly between 0 and the duration.
        if (!lastFailed && lastAtTime > 0 && lastAtTime < durationSec) {
            AnimationObject ao1 = new AnimationObject(durationSec);
            // 补全
            media = new ImageObject(mo.getMediaPath(),
                    MiscUtils.s2ms(mo.getIntrinsicDuration()), mo
                    .getWidthInternal(), mo.getHeightInternal());
            VirtualVideoBuildUtils.buildMediaByAnim(keepScene, media, mo, ao, ao1, sceneRect);
            // 媒体背景是否需要显示
            media.setBackgroundVisiable(mo.isBackgroundVisiable());
            if (mo.isBackgroundVisiable()) {
                media.setBackgroundFilterType(mo.getBackgroundFilterType(), mo.getBackgroundFilterParam());
            }
            boolean notForCombination = false;
            if (permutationMode == PermutationMode.COMBINATION_MODE) {
                notForCombination = fixImageCombination(media, mo, currAg, ao, ao1,
                        isStillFrame);
            } else {
                if (isStillFrame) {
                    media.setTimelineRange(MiscUtils.s2ms(ao.getAtTime()), MiscUtils
                            .s2ms(ao1.getAtTime()));
                } else {
                    // 时间线
                    if (mo.getLineDuration() > 0) {
                        media.setTimelineRange(MiscUtils.s2ms(mo
                                                                      .getTimelineFrom()
                                        + ao.getAtTime()), MiscUtils.s2ms(mo
                                                                                  .getTimelineFrom()
                                        + ao1.getAtTime()));
                    } else {
                        media.setTimelineRange(timelineStartMS + MiscUtils.s2ms(ao.getAtTime()),
                                timelineStartMS + MiscUtils.s2ms(ao1.getAtTime()));
                    }

                }

            }
            // In combination mode the trailing segment is dropped when it falls outside the
            // window. In that case currPos keeps the previous end.
            if (!notForCombination) {
                vmList.add(media);
                currPos = media.getTimelineTo();
            }
        } else {
            Log.e(TAG, "createRectFImage: last failed ... "
                    + lastFailed + " " + lastAtTime + " " + durationSec);
        }

        return currPos;
    }

    /**
     * Sets media's timeline for the segment from startAo to endAo inside the combination layout,
     * and returns true when the segment starts at or after the window end so that the caller drops
     * it. If the group's line window fits inside mo's timeline length, the segment is placed
     * within that window. Otherwise it is placed within mo's own timeline.
     */
    private static boolean fixImageCombination(ImageObject media,
                                               MediaObject mo, AnimationGroup currAg, AnimationObject startAo,
                                               AnimationObject endAo, boolean isStillFrame) {
        // 时间线
        boolean notForCombination = false;
        // Length of mo's timeline window, in the same units as the keyframe times.
        float moDuration = mo.getTimelineTo() - mo.getTimelineFrom();
        // 所选配置的时间线
        float clsTimelineFrom = currAg.getLineFrom(), clsTimelineTo = currAg
                .getLineTo();
        // Group window case. For example, mo timeline 10..20 with group 2..6 gives, without a
        // still frame, window 12..16. Keyframes 1→3 map to 13..15, and keyframes 5→8 start at 17,
        // which is at or after 16, so the segment is dropped. For a still frame the window stays
        // at 2..6, bounded by min(10, 6).
        if (clsTimelineFrom >= 0 && clsTimelineFrom < clsTimelineTo
                && clsTimelineTo <= moDuration) {
            float max = 0;
            if (isStillFrame) {
                // 静帧不改变其原时长
                max = Math.min(moDuration, clsTimelineTo);
            } else {
                // 将筛选区域并入最终配置
                clsTimelineFrom = clsTimelineFrom + mo.getTimelineFrom();
                clsTimelineTo = Math.min(mo.getTimelineTo(), mo
                        .getTimelineFrom()
                        + clsTimelineTo);
                // 如果媒体时间线不够 取媒体时间线
                max = Math.min(clsTimelineTo, mo.getTimelineTo());
            }

            float timelineFrom = startAo.getAtTime() + clsTimelineFrom;// 时间线
            // The end is clipped to the window end, while the start is only checked against max.
            float timelineTo = Math.min(clsTimelineTo, clsTimelineFrom + endAo.getAtTime());

            // 不在区域内
            if (timelineFrom >= max) {
                notForCombination = true;
            } else {
                media.setTimelineRange(MiscUtils.s2ms(timelineFrom), MiscUtils.s2ms(timelineTo));
            }

        } else {
            // Fallback to mo's own timeline. For example, mo 10..20 with keyframes 4→15 gives
            // 14..20. A segment starting at 20 or later is dropped.
            if (mo.getTimelineFrom() < mo.getTimelineTo()) {
                float timelineFrom = mo.getTimelineFrom() + startAo.getAtTime();// 时间线
                float timelineTo = Math.min(mo.getTimelineTo(), mo.getTimelineFrom()
                        + endAo.getAtTime());// 获取在本范围类
                // 最大显示时长

                // 不在区域内
                if (timelineFrom >= mo.getTimelineTo()) {
                    notForCombination = true;
                } else {
                    // Still frames keep raw keyframe times once the start has been checked.
                    if (isStillFrame) {
                        media.setTimelineRange(MiscUtils.s2ms(startAo.getAtTime()), MiscUtils
                                .s2ms(endAo.getAtTime()));
                    } else {
                        media.setTimelineRange(MiscUtils.s2ms(timelineFrom), MiscUtils.s2ms(timelineTo));
                    }
                }

            } else {
                // With no usable mo window, raw keyframe times are used and the segment is never
                // dropped.
                media.setTimelineRange(MiscUtils.s2ms(startAo.getAtTime()), MiscUtils.s2ms(endAo
                                                                                                   .getAtTime()));
            }

        }

        return notForCombination;
    }

    /**
     * Video counterpart of createRectFImage: one VideoObject per keyframe pair plus a trailing
     * segment, each with mix, speed, decoder and audio settings. Segments with audible audio also
     * go into mvList. Keyframes are checked only for being at or before 0, not against the line
     * duration. The trailing segment's end is derived differently from the image version.
     */
    static int createRectFVideo(boolean keepScene, List<VisualM> vmList, List<VideoObject> mvList,
                                PermutationMode permutationMode, MediaObject mo, AnimationGroup currAg, boolean isStillFrame, int timelineStartMS, Rect sceneRect) {
        int currPos;

        List<AnimationObject> aoList = currAg.getAnimationObjectList();
        final int s = aoList.size();
        AnimationObject ao = aoList.get(0);
        int i;
        if (ao.getAtTime() == 0) {
            i = 1;
        } else {
            i = 0;
            ao = new AnimationObject(0);
        }
        currPos = 0;
        VideoObject media;
        boolean notForCombination = false;
        for (; i < s; i++) {
            AnimationObject ao1 = aoList.get(i);
            if (ao1.getAtTime() <= 0) {
                Log.e(TAG, "createRectFVideo: please check video AnimationObject.setAtTime(float)！" );
                break;
            }
            // The media duration is used here, not the intrinsic duration used for images.
            media = new VideoObject(mo.getMediaPath(),
                    (int) (mo.getDuration() * 1000f), mo.getWidthInternal(),
                    mo.getHeightInternal(), mo.isHasAudio());
            VirtualVideoBuildUtils.buildMediaByAnim(keepScene, media, mo, ao, ao1, sceneRect);
            media.setBackgroundVisiable(mo.isBackgroundVisiable());
            if (mo.isBackgroundVisiable()) {
                media.setBackgroundFilterType(mo.getBackgroundFilterType(), mo.getBackgroundFilterParam());
            }
            // 视频混音参数
            media.setMixFactor(mo.getMixFactor());
            media.setMixFactorPointsData(PitchUtils.marshallMixFactorPoints(mo.getMixFactorPoints()));
            // 设置播放速度
            media.setSpeed(mo.getSpeed(), mo.getSpeedHoldPitch());
            media.setSpeed(mo.getSpeedCurvePoints());

            media.enableForceSW(mo.isForceSWDecoder());
            media.setAudioType(mo.isIndependentMixFactor() ? 2 : 0);
            if (permutationMode == PermutationMode.COMBINATION_MODE) {
                notForCombination = fixImageCombination(media, mo, currAg, ao, ao1,
                        isStillFrame);
                // A segment outside the window breaks the loop before it is added, and the flag
                // also blocks the trailing segment.
                if (notForCombination)
                    break;
            } else {
                if (isStillFrame) {
                    media.setTimelineRange(MiscUtils.s2ms(ao.getAtTime()), MiscUtils
                            .s2ms(ao1.getAtTime()));
                } else {
                    // 时间线
                    if (mo.getLineDuration() > 0) {
                        media.setTimelineRange(MiscUtils.s2ms(mo
                                                                      .getTimelineFrom()
                                        + ao.getAtTime()), MiscUtils.s2ms(mo
                                                                                  .getTimelineFrom()
                                        + ao1.getAtTime()));
                    } else {
                        media.setTimelineRange(timelineStartMS + MiscUtils.s2ms(ao.getAtTime()),
                                timelineStartMS + MiscUtils.s2ms(ao1.getAtTime()));
                    }

                }

            }
            vmList.add(media);
            currPos = media.getTimelineTo();
            // Muting the animation group overrides mo's own mute and keeps the segment out of
            // mvList.
            if (mo.isHasAudio()) {
                if (!currAg.isAudioMute()) {
                    media.setAudioMute(mo.isAudioMute());
                    if (!mo.isAudioMute()) {
                        media.setMixFactor(mo.getMixFactor());
                        media.setMixFactorPointsData(PitchUtils.marshallMixFactorPoints(mo
                                                                                                .getMixFactorPoints()));
                        mvList.add(media);
                    }
                } else {
                    media.setAudioMute(true);
                }
            }

            // Each segment's end keyframe becomes the next segment's start.
            ao = ao1;
        }

        // 最后一个节点到时间线
        final AnimationObject lastAo = aoList.get(s - 1);
        final float lastAtTime = lastAo.getAtTime();
        final float currAgLineDuration = currAg.getLineDuration();
        final float moLineDuration = mo.getLineDuration();
        // mo's line duration, or the media duration when none is set. It feeds both the trailing
        // check and the trailing object's duration.
        final float lineDuration = moLineDuration > 0 ? moLineDuration : mo.getDuration();

        final float durationSec = currAgLineDuration > 0 ? currAgLineDuration : lineDuration;
        if (!notForCombination && lastAtTime > 0 && lastAtTime < durationSec) {
            // The trailing end is min(mo line duration, group lineTo) when both are positive,
            // otherwise the media duration. For example, a line duration of 8 with lineTo 6 gives
            // 6. durationSec only decides whether a trailing segment is built.
            AnimationObject ao1 = durationSec > 0 ? (moLineDuration > 0 && currAg.getLineTo() > 0 ?
                    new AnimationObject(Math.min(moLineDuration, currAg.getLineTo())) : new AnimationObject(mo.getDuration()))
                                          : new AnimationObject(mo.getDuration());
            // 依据配置时长 补齐视频时长
            if (ao1.getAtTime() > 0) {
                // The trailing video's duration comes from lineDuration, not from the per-segment
                // media duration.
                media = new VideoObject(mo.getMediaPath(), (int) (lineDuration * 1000f),
                        mo.getWidthInternal(), mo.getHeightInternal(), mo.isHasAudio());
                VirtualVideoBuildUtils.buildMediaByAnim(keepScene, media, mo, ao, ao1, sceneRect);
                media.setBackgroundVisiable(mo.isBackgroundVisiable());
                if (mo.isBackgroundVisiable()) {
                    media.setBackgroundFilterType(mo.getBackgroundFilterType(), mo.getBackgroundFilterParam());
                }
                // 视频混音参数
                media.setMixFactor(mo.getMixFactor());
                media.setMixFactorPointsData(PitchUtils.marshallMixFactorPoints(mo.getMixFactorPoints()));
                // 设置播放速度
                media.setSpeed(mo.getSpeed(), mo.getSpeedHoldPitch());
                media.setSpeed(mo.getSpeedCurvePoints());

                media.enableForceSW(mo.isForceSWDecoder());
                media.setAudioType(mo.isIndependentMixFactor() ? 2 : 0);
                if (permutationMode == PermutationMode.COMBINATION_MODE) {
                    notForCombination = fixImageCombination(media, mo, currAg, ao, ao1, isStillFrame);
                } else {
                    if (isStillFrame) {
                        media.setTimelineRange(MiscUtils.s2ms(ao.getAtTime()), MiscUtils
                                .s2ms(ao1.getAtTime()));
                    } else {
                        // 时间线
                        if (mo.getLineDuration() > 0) {
                            media.setTimelineRange(MiscUtils.s2ms(mo
                                                            .getTimelineFrom() + ao.getAtTime()), MiscUtils.s2ms(mo
                                                                                                                         .getTimelineFrom()
                                    + ao1.getAtTime()));
                        } else {
                            media.setTimelineRange(timelineStartMS + MiscUtils.s2ms(ao.getAtTime()),
                                    timelineStartMS + MiscUtils.s2ms(ao1.getAtTime()));
                        }
                    }
                }

                // Like the loop, the trailing segment is recorded and its audio handled only if it
                // was not dropped.
                if (!notForCombination) {
                    vmList.add(media);
                    currPos = media.getTimelineTo();
                    if (mo.isHasAudio()) {
                        if (!currAg.isAudioMute()) {
                            media.setAudioMute(mo.isAudioMute());
                            if (!mo.isAudioMute()) {
                                media.setMixFactor(mo.getMixFactor());
                                media.setMixFactorPointsData(PitchUtils.marshallMixFactorPoints(mo
                                                                                                        .getMixFactorPoints()));
                                mvList.add(media);
                            }
                        } else {
                            media.setAudioMute(true);
                        }
                    }
                }
            }

        }

        return currPos;
    }

    /**
     * Builds a single ImageObject carrying every quad keyframe of the group and appends it to
     * vmList. It returns 0 in combination mode, or the next line position in linear mode. The
     * parameter order (trimEnd, minUseNum, isStillFrame, trimStart) differs from
     * createPointFVideo, which takes trimStart before trimEnd.
     */
    static int createPointFImage(boolean keepScene, List<VisualM> vmList, PermutationMode permutationMode,
                                 MediaObject mo, AnimationGroup currAg, int trimEnd, int minUseNum, boolean isStillFrame, int trimStart, int timelineStartMS, Rect sceneRect) {
        int currPos;

        ImageObject media = new ImageObject(mo.getMediaPath(), MiscUtils
                .s2ms(mo.getIntrinsicDuration()), mo.getWidthInternal(), mo
                                                    .getHeightInternal());
        if (!keepScene) {
            mo.getInternalObj().setSceneRect(sceneRect);
        }
        // Loads the quads, clips, time range and filters before the object is bound to mo with the
        // scene ratio. A scene height of 0 makes that ratio non-finite.
        buildMediaByAnimPointF(media, mo, currAg, sceneRect);
        mo.addBindedImageObjectInternal(media, (float) sceneRect.width()
                / sceneRect.height());
        // 媒体背景是否需要显示
        media.setBackgroundVisiable(mo.isBackgroundVisiable());
        if (mo.isBackgroundVisiable()) {
            media.setBackgroundFilterType(mo.getBackgroundFilterType(), mo.getBackgroundFilterParam());
        }
        currPos = 0;
        if (permutationMode == PermutationMode.COMBINATION_MODE) {
            media.setLayoutMode(0);
            // 配置区域
            float timelineFromMS = currAg.getLineFrom();
            float timelineToMS = currAg.getLineTo();

            // The group window is unusable when it is negative, empty or longer than mo's
            // timeline. A still frame then gets a 0..0 timeline. Other media get mo's timeline
            // when there is a line duration, or 0..duration otherwise.
            if (timelineFromMS < 0 || timelineFromMS >= timelineToMS
                    || timelineToMS > (mo.getTimelineTo() - mo
                    .getTimelineFrom())) {

                if (mo.getLineDuration() > 0) {
                    if (isStillFrame) {
                        media.setTimelineRange(0, 0);
                    } else {
                        media.setTimelineRange(MiscUtils.s2ms(mo.getTimelineFrom()),
                                MiscUtils.s2ms(mo.getTimelineTo()));
                    }
                } else {
                    if (isStillFrame) {
                        media.setTimelineRange(0, 0);
                    } else {
                        media.setTimelineRange(0, MiscUtils.s2ms(mo.getDuration()));
                    }
                }

            } else {
                // Valid window: still frames use it directly, while other media shift it by mo's
                // timelineFrom. For example, timelineFrom 10 with group 2..6 gives 12..16.
                if (isStillFrame) {
                    media.setTimelineRange(MiscUtils.s2ms(timelineFromMS), MiscUtils
                            .s2ms(timelineToMS));
                } else {
                    media.setTimelineRange(MiscUtils.s2ms(mo.getTimelineFrom()
                                                                  + timelineFromMS), MiscUtils.s2ms(mo
                                                                                                            .getTimelineFrom()
                                    + timelineToMS));
                }
            }
        } else {
            // Same trim cut and line-position rule as createNoAnimImage. For example, an intrinsic
            // of 3000 with minUseNum 500 advances the line by 2500.
            int trimDuration = trimEnd - trimStart;
            if (trimEnd != 0 && media.getIntrinsicDuration() > trimDuration) {
                media.setTimeRange(0, trimDuration);
            }

            if (isStillFrame) {
                media.setTimelineRange(0, media.getIntrinsicDuration());
            } else {
                if (mo.getLineDuration() > 0) {
                    media.setTimelineRange(MiscUtils.s2ms(mo.getTimelineFrom()),
                            MiscUtils.s2ms(mo.getTimelineTo()));
                } else {
                    // Without a line duration, the image is placed from timelineStartMS for its
                    // duration.
                    media.setTimelineRange(timelineStartMS, media.getDuration() + timelineStartMS);
                }
            }

            currPos += (mo.getLineDuration() > 0 ? MiscUtils.s2ms(mo
                            .getLineDuration()) : media.getIntrinsicDuration())
                    - minUseNum;
        }

        vmList.add(media);
        return currPos;
    }

    /**
     * Video counterpart of createPointFImage: one VideoObject carrying every quad keyframe, with
     * audio, speed and mix settings. It is added to mvList when audible. The return value is the
     * media duration in linear mode and 0 otherwise. Unlike the image version, still frames get no
     * special timeline in combination mode.
     */
    static int createPointFVideo(boolean keepScene, List<VisualM> vmList, List<VideoObject> mvList,
                                 PermutationMode permutationMode, MediaObject mo, AnimationGroup currAg, int trimStart, int trimEnd, int minUseNum, boolean isStillFrame, int timelineStartMS, Rect sceneRect) {
        int currPos;

        VideoObject media = new VideoObject(mo.getMediaPath(),
                (int) (mo.getIntrinsicDuration() * 1000f), mo.getWidthInternal(),
                mo.getHeightInternal(), mo.isHasAudio());
        if (!keepScene) {
            mo.getInternalObj().setSceneRect(sceneRect);
        }

        buildMediaByAnimPointF(media, mo, currAg, sceneRect);
        mo.addBindedImageObjectInternal(media, (float) sceneRect.width()
                / sceneRect.height());
        media.setSpeed(mo.getSpeed(), mo.getSpeedHoldPitch());
        media.setSpeed(mo.getSpeedCurvePoints());
        // 媒体背景是否需要显示
        media.setBackgroundVisiable(mo.isBackgroundVisiable());
        if (mo.isBackgroundVisiable()) {
            media.setBackgroundFilterType(mo.getBackgroundFilterType(), mo.getBackgroundFilterParam());
        }
        // 视频混音参数
        media.setMixFactor(mo.getMixFactor());
        media.setMixFactorPointsData(PitchUtils.marshallMixFactorPoints(mo.getMixFactorPoints()));
        // 设置播放速度
        media.setSpeed(mo.getSpeed(), mo.getSpeedHoldPitch());
        media.setSpeed(mo.getSpeedCurvePoints());

        media.enableForceSW(mo.isForceSWDecoder());
        media.setAudioType(mo.isIndependentMixFactor() ? 2 : 0);
        currPos = 0;
        if (permutationMode == PermutationMode.COMBINATION_MODE) {
            media.setLayoutMode(0);
            // 配置区域
            float timelineFromMS = currAg.getLineFrom();
            float timelineToMS = currAg.getLineTo();

            // An unusable group window falls back to mo's timeline when that is a valid forward
            // window, otherwise to 0..duration.
            if (timelineFromMS < 0 || timelineFromMS >= timelineToMS
                    || timelineToMS > (mo.getTimelineTo() - mo
                    .getTimelineFrom())) {
                if (mo.getTimelineFrom() >= 0
                        && mo.getTimelineTo() > mo.getTimelineFrom()) {
                    media.setTimelineRange(MiscUtils.s2ms(mo.getTimelineFrom()), MiscUtils
                            .s2ms(mo.getTimelineTo()));

                } else {
                    media.setTimelineRange(0,
                            MiscUtils.s2ms(mo.getDuration()));

                }

            } else {
                // Valid group window: shifted by mo's timelineFrom. For example, 10 plus 2..6
                // gives 12..16.
                media.setTimelineRange(MiscUtils.s2ms(mo.getTimelineFrom()
                                                              + timelineFromMS), MiscUtils.s2ms(mo
                                                                                                        .getTimelineFrom()
                                + timelineToMS));

            }
        } else {
            if (isStillFrame) {
                media.setTimelineRange(0, media.getIntrinsicDuration());
            } else {
                if (mo.getLineDuration() > 0) {
                    media.setTimelineRange(MiscUtils.s2ms(mo.getTimelineFrom()),
                            MiscUtils.s2ms(mo.getTimelineTo()));
                } else {
                    media.setTimelineRange(timelineStartMS, media.getDuration() + timelineStartMS);
                }
            }
        }

        // Clamps the source range so that trimStart plus the duration does not pass trimEnd, as in
        // createNoAnimVideo.
        if (trimEnd != 0 && trimStart + media.getDuration() > trimEnd) {
            media.setTimeRange(media.getTimeStart(), media.getTimeStart() + trimEnd - trimStart);
        }

        vmList.add(media);
        // Group mute takes priority over mo's mute. Only audible segments reach mvList.
        if (mo.isHasAudio()) {
            if (!currAg.isAudioMute()) {
                media.setAudioMute(mo.isAudioMute());
                if (!mo.isAudioMute()) {
                    media.setMixFactor(mo.getMixFactor());
                    media.setMixFactorPointsData(PitchUtils.marshallMixFactorPoints(mo
                                                                                            .getMixFactorPoints()));
                    mvList.add(media);
                }
            } else {
                media.setAudioMute(true);
            }
        }

        // Only linear mode reports a position, and it is the full media duration.
        if (permutationMode == PermutationMode.LINEAR_MODE) {
            currPos = media.getDuration();
        }

        return currPos;
    }

    /**
     * Fills mediaObject from every quad keyframe of the group. Each keyframe's corners are mapped
     * to scene coordinates and added with its time and an inverted alpha. The start and end clip
     * rects, angles, interpolation, source time range, filters, blend, alpha and mask follow. The
     * keyframe list must be non-empty.
     */
    public static void buildMediaByAnimPointF(ImageObject mediaObject,
                                              MediaObject mo, AnimationGroup currAg, Rect sceneRect) {
        // Clears earlier quads so that calling this again on the same object does not add
        // keyframes on top of old ones.
        mediaObject.removeShowQuad2List();
        //多图新动画需求
        if (mo.getMediaType() == MediaType.MEDIA_IMAGE_TYPE && mo.isClearImageDefaultAnimation()) {
            mediaObject.setAnimationType(VisualM.AnimationType.STATIC);
        }
        List<AnimationObject> aoList = currAg.getAnimationObjectList();
        final int s = aoList.size();
        AnimationObject ao = aoList.get(0);
        // The first keyframe is always added, whatever its time.
        PointF preLT = AlvaZaUtils.buildSize(ao.getLt(), sceneRect);
        PointF preRT = AlvaZaUtils.buildSize(ao.getRt(), sceneRect);
        PointF preLB = AlvaZaUtils.buildSize(ao.getLb(), sceneRect);
        PointF preRB = AlvaZaUtils.buildSize(ao.getRb(), sceneRect);
        Quad2 quad = new Quad2(preLT, preRT, preLB, preRB);
        // Stores 100 minus alpha×100, truncated. For example, alpha 0.25 gives 75, 1.0 gives 0,
        // and 0.333 gives 66.
        int alpha = (int) (100 - ao.getAlpha() * 100);
        mediaObject.addShowQuad2AndTime(quad, MiscUtils.s2ms(ao.getAtTime()),
                alpha);

        Rect defaultClipRect;

        // Without a clip, the default is the full frame, with width and height swapped whenever
        // the angle is not a multiple of 180. An explicit clip is converted by fixClipRectF
        // instead.
        if (mo.getClipRectF() == null || mo.getClipRectF().isEmpty()) {
            if (mo.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
                if (mo.getAngle() % 180 == 0) {
                    // 源媒体完全填充显示
                    defaultClipRect = new Rect(0, 0, mo.getWidth(),
                            mo.getHeight());
                } else {
                    defaultClipRect = new Rect(0, 0, mo.getHeight(),
                            mo.getWidth());
                }
            } else {
                // 素材按指定区域填充显示
                if (mo.getAngle() % 180 == 0) {
                    defaultClipRect = new Rect(0, 0, mo.getWidth(),
                            mo.getHeight());
                } else {
                    defaultClipRect = new Rect(0, 0, mo.getHeight(),
                            mo.getWidth());
                }
            }
        } else {
            mediaObject.setLayoutMode(1);
            defaultClipRect = VirtualVideoBuildUtils.fixClipRectF(mo
                    .getClipRectF());
        }

        // Keyframes after this limit are rejected. The limit is the group's line duration, then
        // mo's line duration, then the media duration.
        final float mediaDuration = mo.getLineDuration();
        final float duration;
        final float durationSec = currAg.getLineDuration(); // 动画的时长
        if (durationSec > 0) {
            duration = durationSec;
        } else {
            duration = mediaDuration > 0 ? mediaDuration : mo.getDuration();
        }

        // Starts as the last keyframe's time times speed, and is then replaced by each accepted
        // keyframe. For example, speed 2 with a last accepted keyframe at 3 gives an end of 6.
        float atTime = aoList.get(s - 1).getAtTime() * mo.getSpeed();
        AnimationObject clsAo = null;
        for (int j = 1; j < s; j++) { // 从 1 开始
            ao = aoList.get(j);
            PointF lt = AlvaZaUtils.buildSize(ao.getLt(), sceneRect);
            PointF rt = AlvaZaUtils.buildSize(ao.getRt(), sceneRect);
            PointF lb = AlvaZaUtils.buildSize(ao.getLb(), sceneRect);
            PointF rb = AlvaZaUtils.buildSize(ao.getRb(), sceneRect);
            quad = new Quad2(lt, rt, lb, rb);

            alpha = (int) (100 - ao.getAlpha() * 100);
            // A keyframe past the limit is logged and skipped, but later keyframes are still
            // checked.
            if (ao.getAtTime() <= duration) {
                atTime = ao.getAtTime() * mo.getSpeed();
                mediaObject.addShowQuad2AndTime(quad, MiscUtils.s2ms(ao.getAtTime()), alpha);
                // Remembers the last accepted keyframe, whose clip becomes the end clip.
                clsAo = ao;
            } else {
                Log.e(TAG, "buildMediaByAnimPointF: time error： atTime:" + ao.getAtTime() + ">> mo:" + mo.getIntrinsicDuration() + ">>" + duration);
            }
        }

        /**
         * 设置动画起始裁剪区域与结束裁剪区域
         */
        AnimationObject ao0 = aoList.get(0);
        // The start clip comes from the first keyframe when its clip is valid, otherwise the
        // default clip. The end clip follows the same rule for the last accepted keyframe.
        Rect startClip = new Rect(defaultClipRect);
        if (ao0 != null && ao0.clipIsValid()) {//设置起始ClipRectF
            startClip = VirtualVideoBuildUtils.fixClipRectF(new RectF(ao0.getClipRect()));
        }
        Rect endClip = new Rect(defaultClipRect);
        if (clsAo != null && clsAo.clipIsValid()) {//不为空且有效时 设置结束ClipRectF
            endClip = VirtualVideoBuildUtils.fixClipRectF(new RectF(clsAo.getClipRect()));
        }
        mediaObject.setClipRectangle(startClip, endClip);

        mediaObject.setShowAngle(mo.getShowAngle());
        mediaObject.setAngle(mo.getAngleInternal());
        mediaObject.setLayoutMode(0); // 先默认为裁切
        // ao is the last keyframe in the list at this point, accepted or not. The interpolation is
        // mapped by ordinal, so both enums must keep the same order.
        if (ao.getAnimationInterpolation() != null) {
            mediaObject.setAnimationType(VisualM.AnimationType.MOVE,
                    VisualM.AnimationInterpolation.valueOf(ao.getAnimationInterpolation().ordinal()));
        } else {
            mediaObject.setAnimationType(VisualM.AnimationType.MOVE);
        }
        // 图片配置
        if (mo.getIntrinsicDuration() > 0) { // 重新设置 IntrinsicDuration 专用于
            // 静帧图片的显示时长
            mediaObject.setIntrinsicDuration((int) (mo.getIntrinsicDuration() * 1000f));
        }

        // Start and end are keyframe times scaled by speed, added to mo's trim start.
        final float start = aoList.get(0).getAtTime() * mo.getSpeed();

        final float end = atTime;
        // When the group's trim window is valid and within the media duration, both ends are
        // shifted by it. For example, mo trimStart 1, start 0, group trim 2..5 and end 6 give
        // 3..12. Otherwise the range runs from trimStart plus start to mo's trimEnd.
        if (currAg.getTrimStart() < currAg.getTrimEnd() && currAg.getTrimEnd() <= mo.getDuration()) {
            mediaObject.setTimeRange(
                    MiscUtils.s2ms(mo.getTrimStart() + start + currAg.getTrimStart()),
                    MiscUtils.s2ms(mo.getTrimStart() + end + currAg.getTrimEnd()));
        } else {
            mediaObject.setTimeRange(
                    MiscUtils.s2ms(mo.getTrimStart() + start),
                    MiscUtils.s2ms(mo.getTrimEnd()));
        }

        MirrorHelper.fixMediaFlipType(mediaObject, mo);

        // 优先使用最后一个动画节点的滤镜
        List<VisualFilterConfig> vfcList = aoList.get(s - 1).getVisualFilterConfigList();
        // Filters on the last keyframe replace mo's global filter list. The third argument is true
        // only for the first entry.
        if (vfcList != null && vfcList.size() > 0) {
            for (int i = 0; i < vfcList.size(); i++) {
                VisualFilterConfig vfc = vfcList.get(i);
                mediaObject.addFilterType(vfc.getId(), vfc.build(), i == 0);
            }
        } else {
            // 没有滤镜 以全局滤镜配置
            List<VisualFilterConfig> filterList = mo.getFilterList();
            // A null global filter list adds nothing.
            for (int i = 0; filterList != null && i < filterList.size(); i++) {
                mediaObject.addFilterType(filterList.get(i).getId(),
                        filterList.get(i).build(), i == 0);
            }
        }

        // Called after every filter has been added, including when there were none.
        mediaObject.addFilterTypeFinished();

        mediaObject.setBlendEnabled(mo.isBlendEnabled());
        // 混合模式是否为叠加效果
        mediaObject.setBlendOneMode(true);

        /**
         * 设置透明度Opacity 透明度
         */
        AlvaZaUtils.setAlpha(mo, mediaObject);

        // 蒙版
        if (mo.getMaskObject() != null && MiscUtils.existsFile(null, mo.getMaskObject().getMediaPath())) {
            // Same mask rule as buildMedia, except that existsFile receives a null context here.
            mediaObject.setGrayMediaFilePath(mo.getMaskObject()
                    .getMediaPath(), 1, 255, mo.getMaskObject().getClipRectF());
        }
    }
}
