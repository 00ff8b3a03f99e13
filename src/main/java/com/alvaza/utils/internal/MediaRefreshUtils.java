/*
 * Re-applies a MediaObject's layout, animation, effects, HDR overlay, alpha and timeline to its
 * scene objects. Each public refresh method reads the root group, child group, scene rect and
 * preview rect from the media's internal object. It branches on the media type (0, 1 or 2),
 * computes a MediaResult or RectResult through ApplyMediaHelper and BuildImp, and passes it to
 * MirrorHelper. It ends by rebuilding the image objects, then the child group, then the root
 * group. refresh and refreshFilter follow the full path, refreshPosition skips effects, HDR and
 * alpha, and refreshTimeLine only updates timing.
 */
package com.alvaza.utils.internal;

import android.graphics.Rect;
import android.util.Log;

import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.MediaObject;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.internal.result.MediaResult;
import com.alvaza.utils.internal.result.RectResult;

import java.util.List;

public class MediaRefreshUtils {

    private static String TAG = "MediaRefreshUtils";

    /**
     * Full refresh. The image-object rect is computed first so that the media type 2 branch can
     * use it. Types 0 and 1 instead build a MediaResult from the child group when one exists, or
     * else from the bound image object, and store its key-frame flag on the internal object before
     * effects are applied. HDR and alpha run after all branches because setAlpha depends on
     * whether a MediaResult was produced.
     */
    public static void refresh(MediaObject mediaObject,
                               ImageObject imageObject, List<ImageObject> bindDraw) {
        final MGroup rootGroup = mediaObject.getInternalObj().getRootMGroup();
        final MGroup childGroup = mediaObject.getInternalObj().getChildGroup();
        Rect rect = mediaObject.getInternalObj().getSceneRect();
        // Stays null for media type 2, and when neither a child group nor a bound image object
        // exists; setAlpha then takes its per-object branch.
        MediaResult mediaResult = null;
        RectResult rectResult = null;
        // Only the media type 2 branch uses rectResult in this method, and it is null whenever
        // imageObject is null.
        if (imageObject != null) {
            rectResult = ApplyMediaHelper.fixMediaShowRect(false,
                    mediaObject, imageObject,
                    mediaObject.getInternalObj().isCombinationMode(),
                    rect, mediaObject.getInternalObj().getPreviewRect());
        }
        int duration = mediaObject.getInternalObj().getDuration();
        int type = mediaObject.getInternalObj().getMediaType();
        if (type == 1) {
            // The media's own bound image object is used here, not the imageObject argument.
            ImageObject videoObject = mediaObject.getBindedImageObject();
            if (childGroup != null) {
                mediaResult = BuildImp.fixGroup(mediaObject,
                        childGroup, videoObject,
                        mediaObject.getInternalObj().getSceneRect(),
                        mediaObject.getInternalObj().getPreviewRect());
                mediaObject.getInternalObj().setHasKeyFrame(mediaResult.hasKeyFrame());
                // With a child group the show rect is applied only when the media has no
                // animation; the bound-object branch below always applies it.
                MirrorHelper.applyChildGroupEffect(mediaObject, duration, childGroup, mediaResult.getResult(), !mediaObject.getInternalObj().isHasAnim());
            } else if (videoObject != null) {
                mediaResult = BuildImp
                        .fixGroup(mediaObject, videoObject, mediaObject.getInternalObj()
                                .getSceneRect(), mediaObject.getInternalObj()
                                .getPreviewRect());
                mediaObject.getInternalObj().setHasKeyFrame(mediaResult.hasKeyFrame());
                MirrorHelper.applyChildGroupEffect(mediaObject, duration, videoObject, mediaResult.getResult(), true);

            }
        } else if (type == 0) {
            ImageObject obj = mediaObject.getBindedImageObject();

            if (childGroup != null) {
                mediaResult = BuildImp.fixGroup(mediaObject, childGroup, obj,
                        mediaObject.getInternalObj().getSceneRect(),
                        mediaObject.getInternalObj().getPreviewRect());
                mediaObject.getInternalObj().setHasKeyFrame(mediaResult.hasKeyFrame());
                MirrorHelper.applyChildGroupEffect(mediaObject, duration, childGroup, mediaResult.getResult(), true);

            } else if (obj != null) {
                mediaResult = BuildImp
                        .fixGroup(mediaObject, obj, mediaObject.getInternalObj()
                                .getSceneRect(), mediaObject.getInternalObj()
                                .getPreviewRect());
                mediaObject.getInternalObj().setHasKeyFrame(mediaResult.hasKeyFrame());
                MirrorHelper.applyChildGroupEffect(mediaObject, duration, obj, mediaResult.getResult(), true);
            }
        } else if (type == 2) {
            if (imageObject != null) {
                MirrorHelper.applyChildGroupEffect(mediaObject, duration, imageObject, rectResult, !mediaObject.getInternalObj().isHasAnim());
            }
        }
        // HDR is attached or detached before the rebuilds, so the child group rebuilt below
        // already contains or lacks the HDR object.
        applyHDR(childGroup, mediaObject);
        setAlpha(mediaResult, mediaObject, childGroup, imageObject, bindDraw);
        // Leaf objects are rebuilt first, then the child group, then the root group. When
        // imageObject is given, only that object is rebuilt and bindDraw is ignored.
        if (imageObject != null) {
            if (type == 2) {
                // For type 2 the flag is true unless both groups exist. For example, with child
                // and root group present this calls rebuild(false); with either one missing it
                // calls rebuild(true).
                imageObject.rebuild(!(childGroup != null && rootGroup != null));
            } else {
                imageObject.rebuild(false);
            }
        } else if (bindDraw != null) {
            for (ImageObject draw : bindDraw) {
                draw.rebuild(false);
            }
        }
        if (childGroup != null) {
            childGroup.rebuild(true);
        }
        if (rootGroup != null) {
            rootGroup.rebuild(true);
        }
    }

    public static void refreshPosition(MediaObject mediaObject,
                                       ImageObject imageObject, List<ImageObject> bindDraw) {
        final MGroup rootGroup = mediaObject.getInternalObj().getRootMGroup();
        final MGroup childGroup = mediaObject.getInternalObj().getChildGroup();
        Rect rect = mediaObject.getInternalObj().getSceneRect();

        RectResult rectResult = null;
        if (imageObject != null) {
            rectResult = ApplyMediaHelper.fixMediaShowRect(false,
                    mediaObject, imageObject,
                    mediaObject.getInternalObj().isCombinationMode(),
                    rect, mediaObject.getInternalObj().getPreviewRect());
        }
        int type = mediaObject.getInternalObj().getMediaType();
        if (type == 1) {
            if (childGroup != null) {
                MediaResult mediaResult = BuildImp
                        .fixMediaAnim(false,
                                mediaObject, imageObject,
                                mediaObject.getInternalObj().getSceneRect(),
                                mediaObject.getInternalObj().getPreviewRect(),
                                childGroup);
                mediaObject.getInternalObj().setHasKeyFrame(mediaResult.hasKeyFrame());
                // With a child group the rect is applied only to media without animation; the
                // image-object branch applies it unconditionally.
                if (!mediaObject.getInternalObj().isHasAnim())
                    MirrorHelper.applyShowAngle(mediaObject, childGroup, mediaResult.getResult());
            } else if (imageObject != null) {
                MediaResult mediaResult = BuildImp
                        .fixMediaAnim(
                                false,
                                mediaObject,
                                imageObject,
                                mediaObject
                                        .getInternalObj()
                                        .getSceneRect(),
                                mediaObject
                                        .getInternalObj().getPreviewRect(),
                                imageObject);
                mediaObject.getInternalObj().setHasKeyFrame(mediaResult.hasKeyFrame());
                MirrorHelper.applyShowAngle(mediaObject, imageObject, mediaResult.getResult());
            }
        } else if (type == 0) {
            if (childGroup != null) {
                MediaResult mediaResult = BuildImp
                        .fixMediaAnim(false,
                                mediaObject, imageObject,
                                mediaObject.getInternalObj().getSceneRect(),
                                mediaObject.getInternalObj().getPreviewRect(),
                                childGroup);
                mediaObject.getInternalObj().setHasKeyFrame(mediaResult.hasKeyFrame());
                if (!mediaObject.getInternalObj().isHasAnim())
                    MirrorHelper.applyShowAngle(mediaObject, childGroup, mediaResult.getResult());
            } else if (imageObject != null) {
                MediaResult mediaResult = BuildImp
                        .fixMediaAnim(false,
                                mediaObject, imageObject,
                                mediaObject.getInternalObj().getSceneRect(),
                                mediaObject.getInternalObj().getPreviewRect(),
                                imageObject);
                mediaObject.getInternalObj().setHasKeyFrame(mediaResult.hasKeyFrame());
                MirrorHelper.applyShowAngle(mediaObject, imageObject, mediaResult.getResult());
            }
        } else if (type == 2) {
            if (imageObject != null) {
                // Type 2 skips both angle and rect when the media has animation, so only the
                // rebuilds below run.
                if (!mediaObject.getInternalObj().isHasAnim())
                    MirrorHelper.applyShowAngle(mediaObject, imageObject, rectResult);
            }
        }
        if (imageObject != null) {
            if (type == 2) {
                imageObject.rebuild(!(childGroup != null && rootGroup != null));
            } else {
                imageObject.rebuild(false);
            }
        } else if (bindDraw != null) {
            for (ImageObject draw : bindDraw) {
                draw.rebuild(false);
            }
        }
        if (childGroup != null) {
            childGroup.rebuild(true);
        }
        if (rootGroup != null) {
            rootGroup.rebuild(true);
        }
    }

    /**
     * Same sequence as refresh. Media type 1 works on the imageObject argument, while type 0 reads
     * the media's bound image object. Unlike refresh, the type 0 image-object branch skips the
     * show rect when the media has animation.
     */
    public static void refreshFilter(MediaObject mediaObject,
                                     ImageObject imageObject, List<ImageObject> bindDraw) {
        final MGroup rootGroup = mediaObject.getInternalObj().getRootMGroup();
        final MGroup childGroup = mediaObject.getInternalObj().getChildGroup();
        Rect rect = mediaObject.getInternalObj().getSceneRect();

        MediaResult mediaResult = null;
        RectResult rectResult = null;
        if (imageObject != null) {
            rectResult = ApplyMediaHelper
                    .fixMediaShowRect(false, mediaObject, imageObject, mediaObject
                                    .getInternalObj().isCombinationMode(), rect,
                            mediaObject.getInternalObj().getPreviewRect());
        }
        int duration = mediaObject.getInternalObj().getDuration();
        int type = mediaObject.getInternalObj().getMediaType();
        if (type == 1) {
            if (childGroup != null) {
                mediaResult = BuildImp.fixGroup(mediaObject, childGroup,
                        imageObject, mediaObject.getInternalObj().getSceneRect(),
                        mediaObject.getInternalObj().getPreviewRect());
                mediaObject.getInternalObj().setHasKeyFrame(mediaResult.hasKeyFrame());
                MirrorHelper.applyChildGroupEffect(mediaObject, duration, childGroup, mediaResult.getResult(), !mediaObject.getInternalObj().isHasAnim());
            } else if (imageObject != null) {
                mediaResult = BuildImp
                        .fixGroup(mediaObject, imageObject, mediaObject
                                .getInternalObj().getSceneRect(), mediaObject
                                .getInternalObj().getPreviewRect());
                mediaObject.getInternalObj().setHasKeyFrame(mediaResult.hasKeyFrame());
                MirrorHelper.applyChildGroupEffect(mediaObject, duration, imageObject, mediaResult.getResult(), true);
            }
        } else if (type == 0) {
            if (childGroup != null) {
                mediaResult = BuildImp.fixGroup(mediaObject, childGroup,
                        mediaObject.getBindedImageObject(),
                        mediaObject.getInternalObj().getSceneRect(),
                        mediaObject.getInternalObj().getPreviewRect());
                mediaObject.getInternalObj().setHasKeyFrame(mediaResult.hasKeyFrame());
                MirrorHelper.applyChildGroupEffect(mediaObject, duration, childGroup, mediaResult.getResult(), !mediaObject.getInternalObj().isHasAnim());
            } else if (imageObject != null) {
                // The branch is entered on imageObject, but the group is built from the media's
                // bound image object.
                mediaResult = BuildImp
                        .fixGroup(mediaObject, mediaObject.getBindedImageObject(),
                                mediaObject.getInternalObj().getSceneRect(),
                                mediaObject.getInternalObj().getPreviewRect());
                mediaObject.getInternalObj().setHasKeyFrame(mediaResult.hasKeyFrame());
                MirrorHelper.applyChildGroupEffect(mediaObject, duration,
                        mediaObject.getBindedImageObject(), mediaResult.getResult(), !mediaObject.getInternalObj().isHasAnim());

            }
        } else if (type == 2) {
            if (imageObject != null) {
                MirrorHelper.applyChildGroupEffect(mediaObject, duration, imageObject, rectResult, !mediaObject.getInternalObj().isHasAnim());
            }
        }
        applyHDR(childGroup, mediaObject);
        setAlpha(mediaResult, mediaObject, childGroup, imageObject, bindDraw);

        if (imageObject != null) {
            if (type == 2) {
                imageObject.rebuild(!(childGroup != null && rootGroup != null));
            } else {
                imageObject.rebuild(false);
            }
        } else if (bindDraw != null) {
            for (ImageObject draw : bindDraw) {
                draw.rebuild(false);
            }
        }
        if (childGroup != null) {
            childGroup.rebuild(true);
        }
        if (rootGroup != null) {
            rootGroup.rebuild(true);
        }
    }

    /**
     * Keeps the HDR overlay object in step with the media. With no bound HDR object, it asks the
     * internal object to create one, and nothing changes if creation returns null. A new object
     * gets parameters copied from the media's bound image object, then is added to the child
     * group, bound and rebuilt. An existing object is refreshed while the file at getHDRPath
     * exists, and otherwise is removed from the group and unbound. Both adding and removing end
     * with checkExtraDrawEnabled.
     */
    private static void applyHDR(final MGroup childGroup, final MediaObject mediaObject) {
        ImageObject imageObject = mediaObject.getInternalObj().getBindedHDRImageObject();
        if (imageObject == null) {
            imageObject = mediaObject.getInternalObj().createHDRImageObject();
            if (imageObject != null) {
                BuildImp.copyParam2HDRImageObject(mediaObject.getBindedImageObject(), imageObject, mediaObject.getHDR());
                if (childGroup != null) {
                    childGroup.addChild(imageObject);
                } else {
                    // Without a child group the new HDR object is still bound and rebuilt, just
                    // not attached to any group.
                    Log.e(TAG, "applyHDR: child is null");
                }
                mediaObject.getInternalObj().bindedHDRImageObject(imageObject);
                imageObject.rebuild(false);
                mediaObject.getInternalObj().checkExtraDrawEnabled();
            }
        } else {
            if (FileUtils.isExist(mediaObject.getHDRPath())) {
                BuildImp.copyParam2HDRImageObject(mediaObject.getBindedImageObject(), imageObject, mediaObject.getHDR());
                imageObject.rebuild(false);
            } else {
                // Missing HDR file: the object is detached and the binding is cleared with
                // bindedHDRImageObject(null).
                if (childGroup != null) {
                    childGroup.removeChild(imageObject);
                } else {
                    Log.e(TAG, "applyHDR: child is null");
                }
                mediaObject.getInternalObj().bindedHDRImageObject(null);
                mediaObject.getInternalObj().checkExtraDrawEnabled();
            }
        }
    }

    /**
     * Chooses alpha by key-frame state. With a key-frame MediaResult, every target is forced to
     * 1f. Without key frames, only the child group takes the media's alpha, so nothing is set when
     * there is no child group. With no MediaResult (media type 2, or no group and no bound
     * object), alpha comes from the media onto imageObject, or else onto each bindDraw entry.
     */
    private static void setAlpha(MediaResult mediaResult,
                                 MediaObject mediaObject, MGroup childGroup,
                                 ImageObject imageObject, List<ImageObject> bindDraw) {
        if (mediaResult != null) {
            if (mediaResult.hasKeyFrame()) {
                if (imageObject != null) {
                    AlvaZaUtils.setAlpha(imageObject, 1f);
                } else if (bindDraw != null) {
                    for (ImageObject draw : bindDraw) {
                        AlvaZaUtils.setAlpha(draw, 1f);
                    }
                }
                if (childGroup != null) {
                    AlvaZaUtils.setAlpha(childGroup, 1f);
                }
            } else if (childGroup != null) {
                AlvaZaUtils.setAlpha(mediaObject, childGroup);
            }
        } else {
            if (imageObject != null) {
                AlvaZaUtils.setAlpha(mediaObject, imageObject);
            } else if (bindDraw != null) {
                for (ImageObject draw : bindDraw) {
                    AlvaZaUtils.setAlpha(mediaObject, draw);
                }
            }
        }
    }

    /**
     * Timing-only refresh. Only media type 1 updates anything: BuildImp.updateTimeLine runs on
     * imageObject, and when a root group exists and the media has no bound scene, the root group's
     * range is set from the timeline bounds. Types 0 and 2 only rebuild.
     */
    public static void refreshTimeLine(MediaObject mediaObject,
                                       ImageObject imageObject, List<ImageObject> bindDraw) {
        final MGroup rootGroup = mediaObject.getInternalObj().getRootMGroup();
        final MGroup child = mediaObject.getInternalObj().getChildGroup();
        int type = mediaObject.getInternalObj().getMediaType();

        if (type == 1) {
            BuildImp.updateTimeLine(mediaObject, imageObject);
            if (rootGroup != null && mediaObject.getInternalObj().getBindScene() == null) {
                // Both bounds pass through MiscUtils.s2ms for the group range, while
                // fixLineForVirtual receives the raw getTimelineFrom and getTimelineTo values.
                int startTime = MiscUtils.s2ms(mediaObject.getTimelineFrom()),
                        endTime = MiscUtils.s2ms(mediaObject.getTimelineTo());
                mediaObject.getInternalObj().fixLineForVirtual(mediaObject.getTimelineFrom(), mediaObject.getTimelineTo());
                rootGroup.setTimelineRange(startTime, endTime);
            }
        }
        // Same rebuild order as the other refresh methods.
        if (imageObject != null) {
            if (type == 2) {
                imageObject.rebuild(!(child != null && rootGroup != null));
            } else {
                imageObject.rebuild(false);
            }
        } else if (bindDraw != null) {
            for (ImageObject draw : bindDraw) {
                draw.rebuild(false);
            }
        }
        if (child != null) {
            child.rebuild(true);
        }
        if (rootGroup != null) {
            rootGroup.rebuild(true);
        }
    }
}
