/*
 * Turns one theme scene and the items placed on it into content for a user's project. Callers fill
 * the item lists through the add methods. themeApply, themeHead and themeFoot then look up or
 * create a theme id for the scene's identifier and tag the scene with it. They copy all eight item
 * lists into the EditDataHandler, with times shifted by a start time, stretched by a scale and cut
 * at the video's end, and themeApply also copies the theme scene's look onto the user's scene. The
 * identifier-to-id map persists across calls and is written to the parcel, so a scene that is
 * themed again gets back the same id.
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
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.internal.SimpleAnimation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One scene of a theme and the items that lie on it (times relative to the scene's start; a head
 * scene's items keep theirs, as head scenes start the video). Applying it to a user's scene copies
 * the scene's look (background, transition, animations, mask, keying, alpha, effects, framing)
 * and adds the items, stretched to the user's scene length and moved to where it starts, cut at
 * the video's end. Each scene it is applied to gets its own theme id (its items carry it), so
 * they can be found again by scene.
 */
public class MaterialPackItem implements Parcelable {

    /**
     * Header written ahead of the fields; the reading constructor checks for it to learn whether a
     * version int follows.
     */
    private static final String VER_TAG = "230110MaterialPackItem";
    /**
     * Written right after the tag; the reader skips it without checking the value.
     */
    private static final int VER = 1;

    /**
     * The theme scene itself: sceneResources copies its look, and themeHead and themeFoot return
     * copies of it.
     */
    private Scene mScene;
    /**
     * The theme scene's span; its duration is the divisor of the stretch scale in themeApply.
     */
    private PackTimeLine mTimeLine;
    /**
     * Output frame size in pixels, used only to turn the theme media's show rectangle into a real
     * aspect ratio; if either is 0 or less, the framing step is skipped.
     */
    private int mWidth, mHeight;
    /**
     * Items on the theme scene, in theme-scene time. addResources only reads them to make copies,
     * so the stored items are never handed to the handler themselves.
     */
    private ArrayList<CollageInfo> mCollageList = new ArrayList<>();
    private ArrayList<EffectInfo> mEffectList = new ArrayList<>();
    private ArrayList<FilterInfo> mFilterList = new ArrayList<>();
    private ArrayList<StickerInfo> mStickerList = new ArrayList<>();
    private ArrayList<WordInfoExt> mWordInfoList = new ArrayList<>();
    private ArrayList<DoodleInfo> mDoodleList = new ArrayList<>();
    private ArrayList<MOInfo> mMoList = new ArrayList<>();
    private ArrayList<ParticleInfo> mParticleList = new ArrayList<>();
    //场景标识 -> 主题id
    private final HashMap<String, Integer> mThemeIds = new HashMap<>();

    /**
     * The item lists start empty and the theme id map starts with no scenes.
     */
    public MaterialPackItem(Scene scene, PackTimeLine timeLine, int width, int height) {
        mScene = scene;
        mTimeLine = timeLine;
        mWidth = width;
        mHeight = height;
    }

    /**
     * Reads fields in the order writeToParcel wrote them. If the first string is not the version
     * tag, the position is rewound, so data written without the header is read from the scene
     * onward.
     */
    protected MaterialPackItem(Parcel in) {
        int lastPos = in.dataPosition();
        String tag = in.readString();
        if (VER_TAG.equals(tag)) {
            in.readInt();
        } else {
            in.setDataPosition(lastPos);
        }
        mScene = in.readParcelable(Scene.class.getClassLoader());
        mTimeLine = in.readParcelable(PackTimeLine.class.getClassLoader());
        mWidth = in.readInt();
        mHeight = in.readInt();
        mCollageList = in.createTypedArrayList(CollageInfo.CREATOR);
        mEffectList = in.createTypedArrayList(EffectInfo.CREATOR);
        mFilterList = in.createTypedArrayList(FilterInfo.CREATOR);
        mStickerList = in.createTypedArrayList(StickerInfo.CREATOR);
        mWordInfoList = in.createTypedArrayList(WordInfoExt.CREATOR);
        mDoodleList = in.createTypedArrayList(DoodleInfo.CREATOR);
        mMoList = in.createTypedArrayList(MOInfo.CREATOR);
        mParticleList = in.createTypedArrayList(ParticleInfo.CREATOR);
        // The map arrives as a count followed by key/value pairs; HashMap order does not matter
        // because each pair is put back by key.
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            String key = in.readString();
            mThemeIds.put(key, in.readInt());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match MaterialPackItem(Parcel) field for field.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        dest.writeParcelable(mScene, flags);
        dest.writeParcelable(mTimeLine, flags);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeTypedList(mCollageList);
        dest.writeTypedList(mEffectList);
        dest.writeTypedList(mFilterList);
        dest.writeTypedList(mStickerList);
        dest.writeTypedList(mWordInfoList);
        dest.writeTypedList(mDoodleList);
        dest.writeTypedList(mMoList);
        dest.writeTypedList(mParticleList);
        // Count first, so the reader knows how many key/value pairs follow.
        dest.writeInt(mThemeIds.size());
        for (Map.Entry<String, Integer> entry : mThemeIds.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeInt(entry.getValue());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MaterialPackItem> CREATOR = new Creator<MaterialPackItem>() {
        @Override
        public MaterialPackItem createFromParcel(Parcel in) {
            return new MaterialPackItem(in);
        }

        @Override
        public MaterialPackItem[] newArray(int size) {
            return new MaterialPackItem[size];
        }
    };

    public PackTimeLine getTimeLine() {
        return mTimeLine;
    }

    public void addCollage(CollageInfo info) {
        mCollageList.add(info);
    }

    public void addEffect(EffectInfo info) {
        mEffectList.add(info);
    }

    public void addFilter(FilterInfo info) {
        mFilterList.add(info);
    }

    public void addSticker(StickerInfo info) {
        mStickerList.add(info);
    }

    public void addWordInfo(WordInfoExt info) {
        mWordInfoList.add(info);
    }

    public void addDoodle(DoodleInfo info) {
        mDoodleList.add(info);
    }

    public void addMoInfo(MOInfo info) {
        mMoList.add(info);
    }

    public void addParticle(ParticleInfo info) {
        mParticleList.add(info);
    }

    /**
     * The theme id of the scene with this identifier; a scene not met yet gets a new one.
     */
    public int getThemeId(String identifier) {
        // For example, the first call for identifier "A" stores a new id, and every later call for
        // "A" returns that same id, so all items given to that scene share it.
        Integer id = mThemeIds.get(identifier);
        if (id == null) {
            id = newThemeId();
            mThemeIds.put(identifier, id);
        }
        return id;
    }

    private static int newThemeId() {
        // If the first call returns 0, the result of a second call is used instead.
        int id = Utils.getId();
        return id != 0 ? id : Utils.getId();
    }

    /**
     * Dresses a user's scene with this theme scene and adds the items, stretched to its length.
     *
     * @param totalTime where the video ends (s); items are cut there
     * @param startTime where the scene starts (s)
     */
    public void themeApply(EditDataHandler handler, Scene scene, float totalTime, float startTime) {
        // The id comes from the user's scene identifier, so theming the same scene again reuses
        // its id.
        int themeId = getThemeId(scene.identifier);
        setSceneTheme(scene, themeId);
        sceneResources(scene, themeId);
        float packDuration = mTimeLine.getDuration();
        // Example: the theme scene spans 4 s and the user's scene lasts 6 s, so scale is 1.5, and
        // a theme item at 1 to 2 s lands at startTime + 1.5 to startTime + 3. A duration of 0 or
        // less falls back to scale 1, so there is no division by zero.
        float scale = packDuration > 0 ? scene.getDuration() / packDuration : 1f;
        addResources(handler, themeId, totalTime, startTime, scale);
    }

    /**
     * 片头: a copy of the theme scene for the start of the video, with its items.
     */
    public Scene themeHead(EditDataHandler handler, float totalTime) {
        // The copy already carries the theme scene's look, so unlike themeApply there is no
        // sceneResources step; the caller places the returned scene.
        Scene scene = mScene.copy();
        int themeId = getThemeId(scene.identifier);
        setSceneTheme(scene, themeId);
        // Start 0 and scale 1, so the items keep their exact theme-scene times.
        addResources(handler, themeId, totalTime, 0, 1f);
        return scene;
    }

    /**
     * 片尾: a copy of the theme scene for the end of the video, its items from startTime (s).
     */
    public Scene themeFoot(EditDataHandler handler, float totalTime, float startTime) {
        Scene scene = mScene.copy();
        int themeId = getThemeId(scene.identifier);
        setSceneTheme(scene, themeId);
        // Scale 1 keeps the items' theme-scene lengths; they are offset by startTime and still cut
        // at totalTime.
        addResources(handler, themeId, totalTime, startTime, 1f);
        return scene;
    }

    private static void setSceneTheme(Scene scene, int themeId) {
        // A tag of any other type is left alone, and the scene then gets no theme id; only a
        // missing tag is replaced by a new ExtSceneParam.
        Object tag = scene.getTag();
        if (tag instanceof ExtSceneParam) {
            ((ExtSceneParam) tag).setThemeId(themeId);
        } else if (tag == null) {
            ExtSceneParam param = new ExtSceneParam();
            param.setThemeId(themeId);
            scene.setTag(param);
        }
    }

    /**
     * The theme scene's look onto a user's scene: background, transition, the first media's
     * animations, mask, keying, alpha, effects, and its framing kept to the media's own aspect.
     */
    private void sceneResources(Scene scene, int themeId) {
        // A theme background media is copied, and its VideoOb tag, built from the media path when
        // absent, takes the theme id. With no background media, only a colour other than black is
        // set, so a black theme background leaves the user's background as it was.
        MediaObject background = mScene.getBackground();
        if (background != null) {
            background = background.copy();
            VideoOb data;
            if (background.getTag() instanceof VideoOb) {
                data = (VideoOb) background.getTag();
            } else {
                data = VideoOb.createVideoOb(background.getMediaPath());
                background.setTag(data);
            }
            data.setThemeId(themeId);
            scene.setBackground(background);
        } else if (Color.BLACK != mScene.getBackgroundColor()) {
            scene.setBackground(mScene.getBackgroundColor());
        }
        // The transition is copied the same way, and a TransitionTagInfo is added when absent so
        // the copy can carry the theme id.
        Transition transition = mScene.getTransition();
        if (transition != null) {
            transition = transition.copy();
            TransitionTagInfo data;
            if (transition.getTag() instanceof TransitionTagInfo) {
                data = (TransitionTagInfo) transition.getTag();
            } else {
                data = new TransitionTagInfo();
                transition.setTag(data);
            }
            data.setThemeId(themeId);
            scene.setTransition(transition);
        }
        // If either scene has no media, only the background and transition are applied.
        if (mScene.getAllMedia() == null || mScene.getAllMedia().isEmpty()
                || scene.getAllMedia() == null || scene.getAllMedia().isEmpty()) {
            return;
        }
        // Only the first media of each scene takes part.
        MediaObject packMO = mScene.getAllMedia().get(0);
        MediaObject curMO = scene.getAllMedia().get(0);
        VideoOb videoOb;
        // The user's media gets a VideoOb tag when it lacks one, so the copied animation infos
        // have a holder.
        if (curMO.getTag() instanceof VideoOb) {
            videoOb = (VideoOb) curMO.getTag();
        } else {
            videoOb = new VideoOb(curMO);
            curMO.setTag(videoOb);
        }
        VideoOb packVideoOb = packMO.getTag() instanceof VideoOb ? (VideoOb) packMO.getTag() : null;
        // Animation slot 1 is the in animation. The theme's in and group AnimInfos are copied with
        // the theme id only when the theme media has a VideoOb tag; the media's own animation id
        // and duration are copied either way.
        SimpleAnimation inAnimation = packMO.getAnimation(1);
        if (inAnimation != null) {
            if (packVideoOb != null) {
                videoOb.setInAnimInfo(themeCopy(packVideoOb.getInAnimInfo(), themeId));
                videoOb.setGroupAnimInfo(themeCopy(packVideoOb.getGroupAnimInfo(), themeId));
            }
            curMO.setAnimation(1, inAnimation.getAnimId(), inAnimation.getDuration());
        }
        // Slot 2 is the out animation and is handled like slot 1, but without a group info.
        SimpleAnimation outAnimation = packMO.getAnimation(2);
        if (outAnimation != null) {
            if (packVideoOb != null) {
                videoOb.setOutAnimInfo(themeCopy(packVideoOb.getOutAnimInfo(), themeId));
            }
            curMO.setAnimation(2, outAnimation.getAnimId(), outAnimation.getDuration());
        }
        // The mask and keying are copied only when the theme has them; otherwise the user's own
        // are kept.
        MaskObject maskObject = packMO.getMaskObject();
        if (maskObject != null) {
            curMO.setMaskObject(maskObject.copy());
        }
        VisualFilterConfig.ChromaKey chromaKey = packMO.getChromaKey();
        if (chromaKey != null) {
            curMO.setChromaKey(chromaKey.copy());
        }
        // Alpha is copied unconditionally, so the user's alpha is always replaced.
        curMO.setAlpha(packMO.getAlpha());
        ArrayList<EffectInfo> effectInfos = packMO.getEffectInfos();
        // Effects are replaced only when the theme media has at least one, each as its own copy.
        if (effectInfos != null && effectInfos.size() > 0) {
            ArrayList<EffectInfo> infos = new ArrayList<>();
            for (EffectInfo info : effectInfos) {
                infos.add(info.copy());
            }
            curMO.setEffectInfos(infos);
        }
        // The media covers the theme's framing with its own aspect, centred on it.
        RectF rectF = packMO.getShowRectF();
        if (rectF != null && !rectF.isEmpty() && mWidth > 0 && mHeight > 0) {
            // Aspect of the theme rectangle in pixels; its sides are scaled by the frame size, so
            // they are taken as fractions of it.
            float programScale = rectF.width() * mWidth / (rectF.height() * mHeight);
            RectF clipRect = curMO.getClipRectF();
            // The media aspect comes from its clip rectangle when set, otherwise from its pixel
            // size, with the height floored at 1.
            float mediaScale = clipRect == null || clipRect.isEmpty()
                    ? curMO.getWidth() * 1.0f / Math.max(1, curMO.getHeight())
                    : clipRect.width() / clipRect.height();
            float w, h;
            // Example: a 1080×1920 frame and a rect 0.8 wide and 0.5 high give programScale
            // 864/960 = 0.9. A 16:9 media (1.78) is wider, so w = 1.78/0.9×0.8 ≈ 1.58 and h = 0.5,
            // and the media spills past the rect left and right. A narrower media grows in height
            // instead.
            if (mediaScale > programScale) {
                w = mediaScale / programScale * rectF.width();
                h = rectF.height();
            } else {
                w = rectF.width();
                h = programScale / mediaScale * rectF.height();
            }
            curMO.setShowRectF(new RectF(rectF.centerX() - w / 2f, rectF.centerY() - h / 2f,
                    rectF.centerX() + w / 2f, rectF.centerY() + h / 2f));
        }
        // The angle is copied whether or not the rectangle was set.
        curMO.setShowAngle(packMO.getShowAngle());
    }

    /**
     * A null info stays null, so the user's media then gets null for that slot.
     */
    private static AnimInfo themeCopy(AnimInfo animInfo, int themeId) {
        if (animInfo == null) {
            return null;
        }
        AnimInfo copy = animInfo.copy();
        copy.setThemeId(themeId);
        return copy;
    }

    /**
     * Adds copies of the items: time t on the theme scene goes to startTime + t * scale; an item
     * from totalTime on is left out, one past it is cut.
     */
    private void addResources(EditDataHandler handler, int themeId, float totalTime, float startTime, float scale) {
        // A copy without an EffectsTag gets a new one so it can carry the theme id, and every copy
        // gets a fresh random id. Times are in seconds. Example: startTime 10, item 1 to 3 s,
        // scale 2 and totalTime 14 give 12 to 14, cut from 16. Items starting at or after
        // totalTime, or with under 0.01 s left, are dropped.
        for (EffectInfo item : mEffectList) {
            EffectInfo info = item.copy();
            EffectsTag tag;
            if (info.getTag() instanceof EffectsTag) {
                tag = (EffectsTag) info.getTag();
            } else {
                tag = new EffectsTag("", "无效果", null, Utils.getId());
                info.setTag(tag);
            }
            tag.setThemeId(themeId);
            tag.setId(Utils.getRandomId());
            float start = startTime + item.getStartTime() * scale;
            float end = Math.min(startTime + item.getEndTime() * scale, totalTime);
            if (start >= totalTime || end - start < 0.01f) {
                continue;
            }
            info.setTimelineRange(start, end);
            handler.getEffectList().add(info);
        }

        // Times come from the original collage's media object. Unlike the other seconds-based
        // lists, a span of exactly 0.01 s is also dropped here. Kept collages go ahead of the
        // handler's existing ones, and the handler's list is replaced only when at least one is
        // kept.
        ArrayList<CollageInfo> collageList = new ArrayList<>();
        for (CollageInfo item : mCollageList) {
            CollageInfo info = item.copy();
            info.setThemeId(themeId);
            info.setId(Utils.getId());
            MediaObject mediaObject = item.getMediaObject();
            float start = startTime + mediaObject.getTimelineFrom() * scale;
            float end = Math.min(startTime + mediaObject.getTimelineTo() * scale, totalTime);
            if (start >= totalTime || end - start <= 0.01f) {
                continue;
            }
            info.updateLineTime(start, end);
            collageList.add(info);
        }
        if (collageList.size() > 0) {
            collageList.addAll(handler.getCollageList());
            handler.setCollageList(collageList);
        }

        // Words, stickers, filters and masks are timed in ms through line(); only items for which
        // it returns a range are added.
        for (WordInfoExt item : mWordInfoList) {
            WordInfoExt info = item.copy();
            info.setThemeId(themeId);
            info.setId(Utils.getRandomId());
            int[] line = line(item.getStart(), item.getEnd(), totalTime, startTime, scale);
            if (line == null) {
                continue;
            }
            info.setTimeline(line[0], line[1]);
            handler.getWordNewList().add(info);
        }

        for (StickerInfo item : mStickerList) {
            StickerInfo info = item.copy();
            info.setThemeId(themeId);
            info.setId(Utils.getRandomId());
            int[] line = line(item.getStart(), item.getEnd(), totalTime, startTime, scale);
            if (line == null) {
                continue;
            }
            info.setTimelineRange(line[0], line[1]);
            handler.getStickerInfo().add(info);
        }

        for (FilterInfo item : mFilterList) {
            FilterInfo info = item.copy();
            info.setThemeId(themeId);
            info.setId(Utils.getRandomId());
            int[] line = line(item.getStartTime(), item.getEndTime(), totalTime, startTime, scale);
            if (line == null) {
                continue;
            }
            info.setLineTime(line[0], line[1]);
            handler.getFilterList().add(info);
        }

        for (MOInfo item : mMoList) {
            MOInfo info = item.copy();
            info.setThemeId(themeId);
            info.setId(Utils.getId());
            int[] line = line(item.getTimeLineFrom(), item.getTimeLineTo(), totalTime, startTime, scale);
            if (line == null) {
                continue;
            }
            info.setTimelineRange(line[0], line[1], false);
            handler.getMaskList().add(info);
        }

        // Doodles and particles follow the effect rule: times in seconds, and items are dropped
        // when they start at or after totalTime or have under 0.01 s left.
        for (DoodleInfo item : mDoodleList) {
            DoodleInfo info = item.copy();
            info.setThemeId(themeId);
            info.setId();
            float start = startTime + item.getTimeLineStart() * scale;
            float end = Math.min(startTime + item.getTimeLineEnd() * scale, totalTime);
            if (start >= totalTime || end - start < 0.01f) {
                continue;
            }
            info.setTimeLine(start, end);
            handler.getDoodleList().add(info);
        }

        for (ParticleInfo item : mParticleList) {
            ParticleInfo info = item.copy();
            info.setThemeId(themeId);
            info.setId(Utils.getId());
            float start = startTime + item.getTimelineStart() * scale;
            float end = Math.min(startTime + item.getTimelineEnd() * scale, totalTime);
            if (start >= totalTime || end - start < 0.01f) {
                continue;
            }
            info.setTimeline(start, end);
            handler.getParticleList().add(info);
        }
    }

    /**
     * A span in ms moved and stretched, cut at totalTime (s); null when nothing (under 10 ms)
     * is left.
     */
    private static int[] line(int from, int to, float totalTime, float startTime, float scale) {
        // Example: startTime 2 s, span 500 to 1500 ms, scale 1.5 and totalTime 3 s give start 2000
        // + 750 = 2750 and end min(2000 + 2250, 3000) = 3000, leaving 250 ms. The stretched
        // offsets are truncated to whole ms.
        int start = Utils.s2ms(startTime) + (int) (from * scale);
        int end = Math.min(Utils.s2ms(startTime) + (int) (to * scale), Utils.s2ms(totalTime));
        if (start >= Utils.s2ms(totalTime) || end - start < 10) {
            return null;
        }
        return new int[]{start, end};
    }
}
