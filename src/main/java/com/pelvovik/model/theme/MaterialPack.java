/*
 * Holds a theme's material (a frame size, an ordered list of scenes, and lists of collages,
 * filters, effects, stickers, text, doodles, masks and particles) and replays it onto a project
 * through an EditDataHandler. themeApply pairs pack scenes with the project's scenes by index,
 * copies each pack scene's look onto its partner via sceneResources, and records each pair's
 * duration ratio. themeHeadOrFoot instead inserts the pack's own scenes at the front or the end.
 * Both then call addResources, which copies every overlay, remaps its range through getTimeLine
 * and the cached getTimeList, shifts it by startTime, clips it to the project length and hands it
 * to the handler. The Parcelable methods write a tag and version header before the lists, and
 * reading accepts data with or without that header.
 */
package com.pelvovik.model.theme;

import android.graphics.Color;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.ParticleInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.TransitionTagInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.utils.Utils;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MaskObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.internal.SimpleAnimation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MaterialPack implements Parcelable {
    private static final int VER = 0;
    /**
     * Written at the head of every parcel; readFromParcel compares this tag to decide whether the
     * header and the three lists written with it are present.
     */
    private static final String VER_TAG = "221202MaterialPack";
    public static final Creator<MaterialPack> CREATOR = new Creator<MaterialPack>() {
        @Override
        public MaterialPack createFromParcel(Parcel in) {
            return new MaterialPack(in);
        }

        @Override
        public MaterialPack[] newArray(int size) {
            return new MaterialPack[size];
        }
    };
    /**
     * Frame size of the pack; sceneResources uses it only to turn a show rect into a real aspect
     * ratio.
     */
    private float width;
    private float height;

    private List<Scene> sceneList = new ArrayList<>();
    private ArrayList<CollageInfo> collageList = new ArrayList<>();
    private ArrayList<FilterInfo> filterList = new ArrayList<>();
    private ArrayList<EffectInfo> effectList = new ArrayList<>();
    private ArrayList<StickerInfo> stickerList = new ArrayList<>();
    private ArrayList<WordInfoExt> wordInfoList = new ArrayList<>();
    private ArrayList<DoodleInfo> doodleList = new ArrayList<>();
    private ArrayList<MOInfo> moList = new ArrayList<>();
    private ArrayList<ParticleInfo> particleList = new ArrayList<>();

    /**
     * Back-to-back scene ranges built on the first getTimeList call and reused after that; null
     * means not built yet. It is not rebuilt when sceneList is later replaced or edited.
     */
    private ArrayList<PackTimeLine> timeLineList = null;

    public MaterialPack(float width, float height) {
        this.width = width;
        this.height = height;
    }

    protected MaterialPack(Parcel in) {
        readFromParcel(in);
    }

    /**
     * 应用模板
     */
    public float themeApply(EditDataHandler handler, int categoryId, List<Scene> templateSceneList
            , float startTime) {

        //取最小的长度
        int minLen = Math.min(sceneList.size(), templateSceneList.size());
        // Sum of the durations of the matched project scenes, returned to the caller; pack scenes
        // beyond minLen add nothing.
        float timeStart = 0;

        // One ratio per pack scene. Pack scenes with no project partner keep 1, so getTimeLine
        // leaves their part of the timeline unstretched.
        float[] scales = new float[sceneList.size()];
        //填充
        Arrays.fill(scales, 1f);
        for (int i = 0; i < minLen; i++) {
            int seek = i;
            Scene packScene = sceneList.get(seek);
            Scene scene = templateSceneList.get(seek);
            timeStart += scene.getDuration();
            // Copies the pack scene's look onto the project scene. The ratio below is project
            // duration over pack duration, so a pack scene of 2 matched to a project scene of 4
            // gives 2, stretching the overlays in that span to twice their length.
            sceneResources(packScene, scene, categoryId);
            //获取缩放
            scales[seek] = scene.getDuration() / packScene.getDuration();

            //加入--转场
            if (seek == minLen - 1 && scene.getTransition() == null) {
                // A transition is added here only for the last matched scene, and only when it has
                // none of its own. It is a copy of the first pack scene's transition, tagged with
                // the theme id; if the first pack scene has none, nothing is set.
                Transition transition = sceneList.get(0).getTransition();
                TransitionTagInfo data;
                if (transition != null) {
                    transition = transition.copy();
                    if (transition.getTag() instanceof TransitionTagInfo) {
                        data = (TransitionTagInfo) transition.getTag();
                    } else {
                        data = new TransitionTagInfo();
                        transition.setTag(data);
                    }
                    data.setThemeId(categoryId);
                    scene.setTransition(transition);
                }
            }
        }
        // The clip limit is the current project length converted with Utils.ms2s. scales has one
        // entry per pack scene here, so every overlay is remapped.
        addResources(handler, templateSceneList, Utils.ms2s(handler.getEditingVideoDuration()), categoryId, startTime, scales);
        return timeStart;
    }

    /**
     * 片头/片尾
     */
    public float themeHeadOrFoot(EditDataHandler handler, List<Scene> templateSceneList, int categoryId, float startTime) {
        // Total duration of the inserted pack scenes. It is returned, and it is added to the
        // handler's current length to form the clip limit, so the limit covers the scenes just
        // inserted.
        float timeStart = 0;
        if (sceneList.size() > 0) {
            Scene scene;
            ExtSceneParam extSceneParam;
            Object tag;
            for (int i = 0; i < sceneList.size(); i++) {
                scene = sceneList.get(i);
                //设置片头片尾的主题id
                tag = scene.getTag();
                // Each pack scene is tagged with the theme id, creating an ExtSceneParam when it
                // has no tag; a tag of another type is left untouched.
                if (tag == null) {
                    extSceneParam = new ExtSceneParam();
                    scene.setTag(extSceneParam);
                    extSceneParam.setThemeId(categoryId);
                } else {
                    if (tag instanceof ExtSceneParam) {
                        ((ExtSceneParam) tag).setThemeId(categoryId);
                    }
                }
                // A non-positive startTime means a head: scenes go in at index i, so they keep
                // their order at the front. Otherwise they are appended as a tail. The pack's own
                // Scene objects are inserted, not copies.
                if (startTime <= 0) {
                    templateSceneList.add(i, scene);
                } else {
                    templateSceneList.add(scene);
                }
                timeStart += scene.getDuration();
            }
        }
        // scales is null, so addResources skips remapping and only shifts each overlay by
        // startTime.
        addResources(handler, templateSceneList, Utils.ms2s(handler.getEditingVideoDuration()) + timeStart, categoryId, startTime, null);
        return timeStart;
    }

    /**
     * 添加模板中scene基础信息
     */
    private void sceneResources(Scene packScene, Scene scene, int categoryId) {
        // A media background is copied and tagged with the theme id, reusing an existing VideoOb
        // tag or creating one from the media path. Without one, only a black colour is carried
        // over; any other colour leaves the project scene's background as it is.
        MediaObject background = packScene.getBackground();
        if (background != null) {
            background = background.copy();
            VideoOb data;
            if (background.getTag() instanceof VideoOb) {
                data = (VideoOb) background.getTag();
            } else {
                data = VideoOb.createVideoOb(background.getMediaPath());
                background.setTag(data);
            }
            data.setThemeId(categoryId);
            scene.setBackground(background);
        } else {
            int backgroundColor = packScene.getBackgroundColor();
            if (Color.BLACK == backgroundColor) {
                scene.setBackground(backgroundColor);
            }
        }
        // A copy of the pack transition, tagged the same way, replaces the project scene's
        // transition; when the pack scene has none, the existing one stays.
        Transition transition = packScene.getTransition();
        if (transition != null) {
            transition = transition.copy();
            TransitionTagInfo data;
            if (transition.getTag() instanceof TransitionTagInfo) {
                data = (TransitionTagInfo) transition.getTag();
            } else {
                data = new TransitionTagInfo();
                transition.setTag(data);
            }
            data.setThemeId(categoryId);
            scene.setTransition(transition);
        }

        // Only the first media object of each scene is themed. If either is null, the per-media
        // steps below are skipped, but the background and transition above are already applied.
        MediaObject packCurMO = packScene.getAllMedia().get(0);
        MediaObject curMO = scene.getAllMedia().get(0);
        if (packCurMO == null || curMO == null) return;

        VideoOb videoOb;
        // The project media needs a VideoOb to hold animation info; when it has none, one is built
        // from its trim range.
        if (curMO.getTag() instanceof VideoOb) {
            videoOb = (VideoOb) curMO.getTag();
        } else {
            videoOb = new VideoOb(curMO.getTrimStart(), curMO.getTrimEnd(),
                    curMO.getTrimStart(), curMO.getTrimEnd(), curMO.getTrimStart(), curMO.getTrimEnd(), 0, null, 1);
            curMO.setTag(videoOb);
        }

        // Stays null when the pack media has no VideoOb tag; animations are still applied then,
        // but no AnimInfo is copied.
        VideoOb packCurVideoOb = null;
        if (packCurMO.getTag() instanceof VideoOb) {
            packCurVideoOb = (VideoOb) packCurMO.getTag();
        }

        //进场
        SimpleAnimation inAnimation = packCurMO.getAnimation(1);
        if (inAnimation != null) {
            if (packCurVideoOb != null) {
                // The pack's AnimInfo is stamped with the theme id in place and then copied onto
                // the project media, followed by the same for the group animation info.
                AnimInfo inAnimInfo = packCurVideoOb.getInAnimInfo();
                if (inAnimInfo != null) {
                    inAnimInfo.setThemeId(categoryId);
                    videoOb.setInAnimInfo(inAnimInfo.copy());
                }
                inAnimInfo = packCurVideoOb.getGroupAnimInfo();
                if (inAnimInfo != null) {
                    inAnimInfo.setThemeId(categoryId);
                    videoOb.setGroupAnimInfo(inAnimInfo.copy());
                }

            }

            curMO.setAnimation(1, inAnimation.getAnimId(), inAnimation.getDuration());
        }

        //出场
        SimpleAnimation outAnimation = packCurMO.getAnimation(2);
        if (outAnimation != null) {
            if (packCurVideoOb != null) {
                // Only the out-animation info is copied here; there is no group counterpart on
                // this side.
                AnimInfo outAnimInfo = packCurVideoOb.getOutAnimInfo();
                if (outAnimInfo != null) {
                    outAnimInfo.setThemeId(categoryId);
                    videoOb.setOutAnimInfo(outAnimInfo.copy());
                }
            }

            curMO.setAnimation(2, outAnimation.getAnimId(), outAnimation.getDuration());
        }

        //遮罩
        MaskObject maskObject = packCurMO.getMaskObject();
        if (maskObject != null) {
            curMO.setMaskObject(maskObject.copy());
        }

        //色度抠像
        VisualFilterConfig.ChromaKey chromaKey = packCurMO.getChromaKey();
        if (chromaKey != null) {
            curMO.setChromaKey(chromaKey.copy());
        }

        //透明度
        float alpha = packCurMO.getAlpha();
        // Alpha is copied unconditionally, so it always overwrites the project media's value.
        curMO.setAlpha(alpha);

        //特效
        ArrayList<EffectInfo> effectInfos = packCurMO.getEffectInfos();
        // The copied effects replace the project media's list only when the pack has some; an
        // empty pack list leaves the existing effects in place.
        if (effectInfos.size() > 0) {
            ArrayList<EffectInfo> infos = new ArrayList<>();
            for (EffectInfo info : effectInfos) {
                infos.add(info.copy());
            }
            curMO.setEffectInfos(infos);
        }
        //缩放位移
        RectF rectF = packCurMO.getShowRectF();
        // Aspect ratio of the pack's show rect in frame units. For example, a 0.5 by 0.25 rect in
        // a 1000 by 2000 frame gives 500 / 500 = 1.
        float programScale = rectF.width() * width / (rectF.height() * height);//截取的宽高比
        RectF clipRect = curMO.getClipRectF();
        float mediaScale;//裁剪的宽高比
        // Aspect ratio of the project media, taken from its clip rect when one is set, else from
        // its pixel size; 1920 by 1080 gives about 1.78.
        if (clipRect.isEmpty()) {
            mediaScale = curMO.getWidth() * 1.0f / curMO.getHeight();
        } else mediaScale = clipRect.width() / clipRect.height();
        float w, h;
        // In the example, 1.78 > 1, so w = 1.78 / 1 * 0.5 ≈ 0.89 and h stays 0.25. The rect grows
        // on one axis until its aspect matches the media's, so it covers the pack rect without
        // distorting the media.
        if (mediaScale > programScale) {  //裁剪的宽高比大于截取的宽高比时,高不变，宽放拉伸一定比例
            w = mediaScale / programScale * rectF.width();
            h = rectF.height();
        } else {  //裁剪的宽高比小于截取的宽高比时,宽不变，高放拉伸一定比例
            w = rectF.width();
            h = programScale / mediaScale * rectF.height();
        }
        float halfW = w / 2f;
        float halfH = h / 2f;
        // The enlarged rect keeps the pack rect's centre.
        RectF rf = new RectF(rectF.centerX() - halfW, rectF.centerY() - halfH, rectF.centerX() + halfW
                , rectF.centerY() + halfH);
        curMO.setShowRectF(rf);

        //角度应该直接设置
        curMO.setShowAngle(packCurMO.getShowAngle());
    }

    /**
     * 添加模板的附加资源
     */
    private void addResources(EditDataHandler handler, List<Scene> templateSceneList, float totalTime, int categoryId, float startTime, float[] scales) {
        //特效
        EffectsTag data;
        boolean isPip;
        ArrayList<EffectInfo> effectList_;
        // Each list below goes through the same steps on a copy: tag it with categoryId, give it a
        // new id, remap its range when scales matches the scene count, shift it by startTime, drop
        // it if it starts at or after totalTime, clip its end to totalTime, and drop it if the
        // rest is shorter than 0.01 (float times) or 10 (int times).
        effectList_ = new ArrayList<>();
        // Effects run first so that effectList_ holds the kept copies before the collage loop
        // rebinds picture-in-picture effects to collage copies.
        for (EffectInfo info : effectList) {
            info = info.copy();
            // An effect without an EffectsTag gets a placeholder tag so that the theme id and the
            // new id can be stored.
            if (info.getTag() instanceof EffectsTag) {
                data = (EffectsTag) info.getTag();
            } else {
                data = new EffectsTag("", "无效果", null, Utils.getId());
                info.setTag(data);
            }
            data.setThemeId(categoryId);
            data.setId(Utils.getRandomId());
            if (scales != null && scales.length == sceneList.size()) {
                // Effects whose category equals this value are mapped with b false, so they are
                // shifted. All other effects are mapped with b true, so they are stretched.
                isPip = !"59827403".equals(data.getCategory());
                float[] framePip = getTimeLine(scales, isPip, info.getStartTime(), info.getEndTime());
                info.setTimelineRange(framePip[0], framePip[1]);
            }
            //补齐增加的时长
            info.offset(startTime);
            // With totalTime 10, an effect shifted to 8–12 is clipped to 8–10, and one shifted to
            // 10–12 is dropped.
            if (totalTime <= info.getStartTime()) continue;
            if (info.getEndTime() > totalTime)
                info.setTimelineRange(info.getStartTime(), totalTime);
            if (info.getEndTime() - info.getStartTime() < 0.01f) continue;
            effectList_.add(info);
            // Kept effects go both to the handler and to effectList_ for collage binding.
            handler.getEffectList().add(info);
        }

        ArrayList<CollageInfo> collageList_;
        collageList_ = new ArrayList<>();
        for (CollageInfo info : collageList) {
            // collage is the copy used for the final or only segment; info stays the pack entry,
            // serving as the source for repeats and for the pip id that effects point at.
            CollageInfo collage = info.copy();
            collage.setThemeId(categoryId);
            collage.setId(Utils.getId());
            CollageInfo collageMin;
            if (scales != null && scales.length == sceneList.size()) {
                MediaObject mediaObject = info.getMediaObject();
                // The range is remapped from the pack entry's media timeline.
                float[] framePip = getTimeLine(scales, mediaObject.getTimelineFrom(), mediaObject.getTimelineTo());
                int repeatCount = 0;
                // A video collage whose remapped range is longer than its clip is tiled:
                // repeatCount full-length copies are laid end to end, and the remainder goes to
                // the final segment below.
                if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    float currentTime = mediaObject.getTimelineFrom() - framePip[0];
                    //获取可拼接个数
                    repeatCount = (int) ((framePip[1] - framePip[0]) / mediaObject.getDuration());
                    //添加拼接
                    for (int d = 0; d < repeatCount; d++) {
                        collageMin = info.copy();
                        collageMin.setThemeId(categoryId);
                        collageMin.setId(Utils.getId());
                        // Subtracting currentTime cancels the media's own start, so copy d starts
                        // at framePip[0] + d * duration + startTime; in the example the copies
                        // start at 2 and 5, before startTime is added.
                        collageMin.offset(startTime + mediaObject.getDuration() * d - currentTime);
                        //时间超出变小
                        if (collageMin.getMediaObject().getTimelineTo() > totalTime)
                            collageMin.updateLineTime(collageMin.getMediaObject().getTimelineFrom(), totalTime);
                        if (collageMin.getMediaObject().getDuration() <= 0.01f)
                            continue;
                        collageList_.add(collageMin);
                        // Each repeat binds to its matching project scene and takes over any pip
                        // effect of the source collage that starts inside it.
                        collageMin.setBindScene(getBindScene(collageMin.getBindSceneId(), templateSceneList));
                        effectBindCollage(info.getId(), collageMin, effectList_);
                    }
                }
                //最后一个素材
                if (framePip[1] - (mediaObject.getDuration() * repeatCount) > framePip[0]) {
                    collage.updateLineTime(framePip[0], framePip[1] - (mediaObject.getDuration() * repeatCount));
                    collage.offset(startTime + mediaObject.getDuration() * repeatCount);
                } else continue;
            } else {
                // Without scales, only the start shift applies.
                collage.offset(startTime);
            }
            //时间超出变小
            if (totalTime > collage.getMediaObject().getTimelineFrom()) {
                if (collage.getMediaObject().getTimelineTo() > totalTime)
                    collage.updateLineTime(collage.getMediaObject().getTimelineFrom(), totalTime);
                if (collage.getMediaObject().getDuration() <= 0.01f)
                    continue;
            } else continue;
            // The final segment binds effects after the repeats, so an effect already claimed by a
            // repeat keeps that binding.
            effectBindCollage(info.getId(), collage, effectList_);
            collageList_.add(collage);
            collage.setBindScene(getBindScene(collage.getBindSceneId(), templateSceneList));
        }
        // New collages come first, then the handler's existing ones, and the combined list
        // replaces the handler's.
        collageList_.addAll(handler.getCollageList());
        handler.setCollageList(collageList_);

        for (WordInfoExt ext : wordInfoList) {
            ext = ext.copy();
            ext.setThemeId(categoryId);
            ext.setId(Utils.getRandomId());
            int[] framePip;
            if (scales != null && scales.length == sceneList.size()) {
                framePip = getTimeLine(scales, ext.getStart(), ext.getEnd());
                ext.setTimeline(framePip[0], framePip[1]);
            }
            //补齐增加的时长
            ext.offset(startTime);
            // Text, stickers, filters and masks keep int times, so they are compared to totalTime
            // through Utils.ms2s, and the clipped end is set through Utils.s2ms.
            if (totalTime <= Utils.ms2s(ext.getStart())) continue;
            if (Utils.ms2s(ext.getEnd()) > totalTime)
                ext.setTimeline(ext.getStart(), Utils.s2ms(totalTime));
            if (ext.getDuration() < 10)
                continue;
            handler.getWordNewList().add(ext);
        }

        for (StickerInfo info : stickerList) {
            info = info.copy();
            info.setThemeId(categoryId);
            info.setId(Utils.getRandomId());
            int[] framePip;
            if (scales != null && scales.length == sceneList.size()) {
                framePip = getTimeLine(scales, info.getStart(), info.getEnd());
                info.setTimelineRange(framePip[0], framePip[1]);
            }
            //补齐增加的时长
            info.offset(Utils.s2ms(startTime));
            if (totalTime <= Utils.ms2s(info.getStart())) continue;
            if (Utils.ms2s(info.getEnd()) > totalTime)
                info.setTimelineRange(info.getStart(), Utils.s2ms(totalTime));
            if (info.getDuration() < 10)
                continue;
            handler.getStickerInfo().add(info);
        }

        for (FilterInfo info : filterList) {
            info = info.copy();
            info.setThemeId(categoryId);
            info.setId(Utils.getRandomId());
            int[] framePip;
            if (scales != null && scales.length == sceneList.size()) {
                framePip = getTimeLine(scales, info.getStartTime(), info.getEndTime());
                info.setLineTime(framePip[0], framePip[1]);
            }
            //补齐增加的时长
            info.offset(Utils.s2ms(startTime));
            if (totalTime <= Utils.ms2s(info.getStartTime())) continue;
            if (Utils.ms2s(info.getEndTime()) > totalTime)
                info.setLineTime(info.getStartTime(), Utils.s2ms(totalTime));
            if (info.getDuration() < 0.01f) continue;
            handler.getFilterList().add(info);
        }

        for (DoodleInfo info : doodleList) {
            info = info.copy();
            info.setThemeId(categoryId);
            // Doodles assign their own new id.
            info.setId();
            float[] framePip;
            if (scales != null && scales.length == sceneList.size()) {
                framePip = getTimeLine(scales, info.getTimeLineStart(), info.getTimeLineEnd());
                info.setTimeLine(framePip[0], framePip[1]);
            }
            //补齐增加的时长
            info.offset(startTime);
            if (totalTime <= info.getTimeLineStart()) continue;
            if (info.getTimeLineEnd() > totalTime) info.setTimeLine(info.getTimeLineStart(), totalTime);
            if (info.getDuration() < 0.01f) continue;
            handler.getDoodleList().add(info);
        }

        for (MOInfo info : moList) {
            info = info.copy();
            info.setThemeId(categoryId);
            info.setId(Utils.getId());
            int[] framePip;
            if (scales != null && scales.length == sceneList.size()) {
                framePip = getTimeLine(scales, info.getTimeLineFrom(), info.getTimeLineTo());
                info.setTimelineRange(framePip[0], framePip[1]);
            }
            //补齐增加的时长
            info.offset(Utils.s2ms(startTime));
            if (totalTime <= Utils.ms2s(info.getTimeLineFrom())) continue;
            if (Utils.ms2s(info.getTimeLineTo()) > totalTime)
                info.setTimelineRange(info.getTimeLineFrom(), Utils.s2ms(totalTime));
            if (info.getDuration() < 10) continue;
            // MOInfo copies go to the handler's mask list.
            handler.getMaskList().add(info);
        }

        for (ParticleInfo info : particleList) {
            ParticleInfo particleInfo = info.copy();
            particleInfo.setThemeId(categoryId);
            particleInfo.setId(Utils.getId());
            float[] framePip;
            if (scales != null && scales.length == sceneList.size()) {
                // The range is read from the pack entry, which still matches the copy at this
                // point.
                framePip = getTimeLine(scales, info.getTimelineStart(), info.getTimelineEnd());
                particleInfo.setTimeline(framePip[0], framePip[1]);
            }
            //补齐增加的时长
            particleInfo.offset(startTime);
            if (totalTime <= particleInfo.getTimelineStart()) continue;
            if (particleInfo.getTimelineEnd() > totalTime)
                particleInfo.setTimeline(particleInfo.getTimelineStart(), totalTime);
            if (particleInfo.getDuration() < 0.01f) continue;
            handler.getParticleList().add(particleInfo);
        }
    }

    /**
     * Finds the pack scene whose identifier equals id and returns the project scene at the same
     * index, matching themeApply's index pairing. Returns null for an empty id, for null lists, or
     * when no match falls within the shorter list.
     */
    private Scene getBindScene(String id, List<Scene> templateSceneList) {
        String bindSceneId = id;
        if (!TextUtils.isEmpty(bindSceneId) && templateSceneList != null && sceneList != null) {
            for (int i = 0; i < sceneList.size() && i < templateSceneList.size(); i++) {
                String identifier = sceneList.get(i).identifier;
                if (bindSceneId.equals(identifier)) {
                    return templateSceneList.get(i);
                }
            }
        }
        return null;
    }

    /**
     * 根据场景时长变化获取效果开始结束时间
     */
    private int[] getTimeLine(float[] scales, int start, int end) {
        // Converts both ends with Utils.ms2s, remaps them, and converts them back with Utils.s2ms.
        float[] timeLine = getTimeLine(scales, Utils.ms2s(start), Utils.ms2s(end));
        return new int[]{Utils.s2ms(timeLine[0]), Utils.s2ms(timeLine[1])};
    }

    /**
     * 根据场景时长变化获取效果开始结束时间
     */
    private float[] getTimeLine(float[] scales, float start, float end) {
        // The default mode stretches times within each scene.
        return getTimeLine(scales, true, start, end);
    }

    /**
     * 根据场景时长变化获取效果开始结束时间
     */
    private float[] getTimeLine(float[] scales, boolean scaleInScene, float start, float end) {
        float frameStart;
        float frameEnd;
        ArrayList<PackTimeLine> timeList = getTimeList();
        // Remapping happens only when the cached timeline has one range per scale; otherwise the
        // times pass through unchanged.
        if (timeList.size() == scales.length) {
            frameStart = -1;
            frameEnd = -1;
            float baseSeek = 0;
            PackTimeLine timeLine;
            float scale;
            // Walks the pack scenes in order while baseSeek adds up the stretched lengths of the
            // scenes already passed. Pack scenes of 2 and 3 give ranges 0–2 and 2–5; with scales 2
            // and 1, an item at 1–3 gets start 0 + (1 - 0) * 2 = 2, baseSeek becomes 4, and end 4
            // + (3 - 2) * 1 = 5.
            for (int seek = 0; seek < timeList.size(); seek++) {
                timeLine = timeList.get(seek);
                scale = scales[seek];
                if (frameStart < 0 && timeLine.getLineTo() > start) {
                    if (scaleInScene) {
                        frameStart = baseSeek + ((start - timeLine.getLineFrom()) * scale);
                    } else {
                        // Shift mode keeps the start's distance from its scene's end: the same
                        // item starts at 0 + 1 - 0 + 2 * (2 - 1) = 3, one before the stretched
                        // scene's end at 4.
                        frameStart = baseSeek + start - timeLine.getLineFrom() + (timeLine.getDuration() * (scale - 1));
                    }
                }
                if (timeLine.getLineTo() > end) {
                    if (scaleInScene) {
                        frameEnd = baseSeek + ((end - timeLine.getLineFrom()) * scale);
                    } else {
                        // It also keeps the end's distance from its scene's start, here 4 + 3 - 2
                        // = 5.
                        frameEnd = baseSeek + end - timeLine.getLineFrom();
                    }
                    break;
                }
                baseSeek += timeLine.getDuration() * scale;
            }
            // An end at or past the last scene end becomes the total stretched length; a start at
            // or past it leaves frameStart at -1.
            if (frameEnd < 0) {
                frameEnd = baseSeek;
            }
        } else {
            frameStart = start;
            frameEnd = end;
        }
        return new float[]{frameStart, frameEnd};
    }


    /**
     * 效果绑定到素材
     */
    private void effectBindCollage(int id, CollageInfo collageInfo, ArrayList<EffectInfo> effectInfos) {
        // Rebinds the first kept pip effect whose tag points at the source collage id and whose
        // start lies in the copy's [start, end) range, converted with Utils.ms2s. Its pip id is
        // then overwritten with the copy's id, so each effect moves at most once and later copies
        // cannot take it.
        for (EffectInfo info : effectInfos) {
            if (info.getPIPMediaobject() == null) continue;
            Object tag = info.getTag();
            if (!(tag instanceof EffectsTag)) continue;
            EffectsTag _tag = (EffectsTag) tag;
            if (_tag.getPipId() != id) continue;
            if (info.getStartTime() >= Utils.ms2s(collageInfo.getStart())
                    && info.getStartTime() < Utils.ms2s(collageInfo.getEnd())) {
                info.setPIPMediaobject(collageInfo.getMediaObject());
                _tag.setPipId(collageInfo.getId());
                break;
            }
        }
    }


    /**
     * 获取时长
     */
    public float getDuration() {
        // Sum of the pack scene durations; 0 for an empty pack.
        float duration = 0;
        if (sceneList.size() > 0) {
            for (int i = 0; i < sceneList.size(); i++) {
                duration += sceneList.get(i).getDuration();
            }
        }
        return duration;
    }

    public int getNum() {
        return sceneList.size();
    }

    /**
     * 获取时间轴
     */
    public ArrayList<PackTimeLine> getTimeList() {
        // Built once from the scene durations as back-to-back ranges; durations 2 and 3 give 0–2
        // and 2–5.
        if (timeLineList == null) {
            timeLineList = new ArrayList<>();
            float start = 0;
            for (Scene scene : sceneList) {
                timeLineList.add(new PackTimeLine(start, start + scene.getDuration()));
                start += scene.getDuration();
            }
        }
        return timeLineList;
    }

    /**
     * These getters hand out the live lists, so callers that fill them change what themeApply and
     * writeToParcel use.
     */
    public List<Scene> getSceneList() {
        return sceneList;
    }

    public ArrayList<CollageInfo> getCollageList() {
        return collageList;
    }

    public ArrayList<FilterInfo> getFilterList() {
        return filterList;
    }

    public ArrayList<EffectInfo> getEffectList() {
        return effectList;
    }

    public ArrayList<StickerInfo> getStickerList() {
        return stickerList;
    }

    public ArrayList<WordInfoExt> getWordInfoList() {
        return wordInfoList;
    }

    public ArrayList<DoodleInfo> getDoodleList() {
        return doodleList;
    }

    public ArrayList<MOInfo> getMoList() {
        return moList;
    }

    public ArrayList<ParticleInfo> getParticleList() {
        return particleList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match readFromParcel exactly: the header and the three lists tied to it
        // come first, then width, height and the rest.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        dest.writeTypedList(doodleList);
        dest.writeTypedList(moList);
        dest.writeTypedList(particleList);
        dest.writeFloat(width);
        dest.writeFloat(height);
        dest.writeTypedList(sceneList);
        dest.writeTypedList(collageList);
        dest.writeTypedList(filterList);
        dest.writeTypedList(effectList);
        dest.writeTypedList(stickerList);
        dest.writeTypedList(wordInfoList);
    }

    public void readFromParcel(Parcel in) {
        // The start position is kept so that a parcel without the tag can be rewound and read from
        // width onward. In that case the doodle, mask and particle lists keep their current
        // values, which are empty for a new object.
        int seek = in.dataPosition();
        String tag = in.readString();
        if (VER_TAG.equals(tag)) {
            // The version is read only to move past it; its value is not checked.
            in.readInt();
            doodleList = in.createTypedArrayList(DoodleInfo.CREATOR);
            moList = in.createTypedArrayList(MOInfo.CREATOR);
            particleList = in.createTypedArrayList(ParticleInfo.CREATOR);
        } else {
            in.setDataPosition(seek);
        }
        width = in.readFloat();
        height = in.readFloat();
        sceneList = in.createTypedArrayList(Scene.CREATOR);
        collageList = in.createTypedArrayList(CollageInfo.CREATOR);
        filterList = in.createTypedArrayList(FilterInfo.CREATOR);
        effectList = in.createTypedArrayList(EffectInfo.CREATOR);
        stickerList = in.createTypedArrayList(StickerInfo.CREATOR);
        wordInfoList = in.createTypedArrayList(WordInfoExt.CREATOR);
    }
}
