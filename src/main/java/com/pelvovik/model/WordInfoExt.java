/*
 * Holds a new-style caption together with the editor state around it, and keeps a CaptionExtObject
 * in step with that state. setTimeline, setAnim, setAdvanceAnim, setApplyScene and setRecoverScale
 * each write both a field and the caption, so changing one without the other would let them drift
 * apart. State moves through a Parcel behind a version header. copy duplicates the caption, flower
 * and animations but shares the player references. The player and its view are transient, so after
 * unparcelling they are null until setVirtualVideo is called.
 */
package com.pelvovik.model;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelvovik.model.flower.Flower;
import com.pelvovik.utils.Utils;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.models.Scene;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionItem;

import java.util.HashMap;
import java.util.Map;

/**
 * 字幕 (new style): wraps a CaptionExtObject with the editor's side of it. Timeline (ms), level,
 * theme, template identifiers, bubble style, flower, in/out/loop animations (on the caption) and
 * the per-label advanced animations, text-to-speech, and the flags the screens use.
 */
public class WordInfoExt implements Parcelable, ZOrderOnTop {

    /**
     * writeToParcel writes the tag and VER before all other fields. The reader uses the tag to
     * tell headed parcels from ones that start directly with the id, and it reads VER but ignores
     * its value.
     */
    private static final String VER_TAG = "230110WordInfoExt";
    private static final int VER = 1;

    private int mId;
    private CaptionExtObject mCaption;
    private int mStart, mEnd;
    /**
     * Stays -1 until setLevel assigns a level.
     */
    private int mLevel = -1;
    private int mThemeId;
    private String mIdentifier;
    private String mIdentifierScene;
    private int mGroupId;
    private boolean mBindScene;
    private boolean mIsExtractWord;
    private boolean mCV;
    private String mSpeechPath;
    private float mPreviewAsp;
    private boolean mTemplate;
    private float mRecoverScale = 1f;
    /**
     * Set to the current clock on creation and kept by copy, so a copy keeps the original's place
     * in z-order.
     */
    private long mZOrderOnTopTime;
    //气泡
    private String mBubblePath;
    private String mCategory;
    private String mResourceId;
    private int mStyleId;
    private Flower mFlower;
    private AnimInfo mAnimIn, mAnimOut, mAnimGroup;
    //尚未注册的动画, 注册后再设置
    private AnimInfo mRecoverInAnim, mRecoverOutAnim;
    /**
     * Keyed by animation type. setAdvanceAnim applies each entry to every label of the caption.
     */
    private HashMap<Integer, AnimInfo> mAnimList = new HashMap<>();
    private String mHintText;
    private boolean mChecked;
    private boolean mCoverTemplate;
    private boolean mHideDashed;
    private boolean mEnableTracking;

    /**
     * These are not parcelled and stay null after reading until setVirtualVideo supplies them.
     */
    private transient VirtualVideo mVirtualVideo;
    private transient VirtualVideoView mVirtualVideoView;

    public WordInfoExt() {
        mId = Utils.getId();
        mCaption = new CaptionExtObject();
        mZOrderOnTopTime = System.currentTimeMillis();
    }

    protected WordInfoExt(Parcel in) {
        // If the first string is not the tag, the position is rewound to where reading began. The
        // id is then read from the first bytes, which keeps parcels without the header readable.
        int lastPos = in.dataPosition();
        String tag = in.readString();
        if (VER_TAG.equals(tag)) {
            in.readInt();
        } else {
            in.setDataPosition(lastPos);
        }
        mId = in.readInt();
        mCaption = in.readParcelable(CaptionExtObject.class.getClassLoader());
        // A missing caption is replaced with an empty one. Many methods here dereference mCaption
        // without a check, for example getText, copyTo and setTimeline.
        if (mCaption == null) {
            mCaption = new CaptionExtObject();
        }
        mStart = in.readInt();
        mEnd = in.readInt();
        mLevel = in.readInt();
        mThemeId = in.readInt();
        mIdentifier = in.readString();
        mIdentifierScene = in.readString();
        mGroupId = in.readInt();
        mBindScene = in.readByte() != 0;
        mIsExtractWord = in.readByte() != 0;
        mCV = in.readByte() != 0;
        mSpeechPath = in.readString();
        mPreviewAsp = in.readFloat();
        mTemplate = in.readByte() != 0;
        mRecoverScale = in.readFloat();
        mZOrderOnTopTime = in.readLong();
        mBubblePath = in.readString();
        mCategory = in.readString();
        mResourceId = in.readString();
        mStyleId = in.readInt();
        mFlower = in.readParcelable(Flower.class.getClassLoader());
        mAnimIn = in.readParcelable(AnimInfo.class.getClassLoader());
        mAnimOut = in.readParcelable(AnimInfo.class.getClassLoader());
        mAnimGroup = in.readParcelable(AnimInfo.class.getClassLoader());
        mRecoverInAnim = in.readParcelable(AnimInfo.class.getClassLoader());
        mRecoverOutAnim = in.readParcelable(AnimInfo.class.getClassLoader());
        // The map is read as a count followed by that many key and value pairs, each key coming
        // before its value, matching the loop in writeToParcel.
        int size = in.readInt();
        mAnimList = new HashMap<>();
        for (int i = 0; i < size; i++) {
            int key = in.readInt();
            mAnimList.put(key, in.readParcelable(AnimInfo.class.getClassLoader()));
        }
        mHintText = in.readString();
        mChecked = in.readByte() != 0;
        mCoverTemplate = in.readByte() != 0;
        mHideDashed = in.readByte() != 0;
        mEnableTracking = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match WordInfoExt(Parcel) field for field.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        dest.writeInt(mId);
        dest.writeParcelable(mCaption, flags);
        dest.writeInt(mStart);
        dest.writeInt(mEnd);
        dest.writeInt(mLevel);
        dest.writeInt(mThemeId);
        dest.writeString(mIdentifier);
        dest.writeString(mIdentifierScene);
        dest.writeInt(mGroupId);
        dest.writeByte((byte) (mBindScene ? 1 : 0));
        dest.writeByte((byte) (mIsExtractWord ? 1 : 0));
        dest.writeByte((byte) (mCV ? 1 : 0));
        dest.writeString(mSpeechPath);
        dest.writeFloat(mPreviewAsp);
        dest.writeByte((byte) (mTemplate ? 1 : 0));
        dest.writeFloat(mRecoverScale);
        dest.writeLong(mZOrderOnTopTime);
        dest.writeString(mBubblePath);
        dest.writeString(mCategory);
        dest.writeString(mResourceId);
        dest.writeInt(mStyleId);
        dest.writeParcelable(mFlower, flags);
        dest.writeParcelable(mAnimIn, flags);
        dest.writeParcelable(mAnimOut, flags);
        dest.writeParcelable(mAnimGroup, flags);
        dest.writeParcelable(mRecoverInAnim, flags);
        dest.writeParcelable(mRecoverOutAnim, flags);
        // Entries are written in HashMap iteration order. Each key immediately precedes its value
        // and the count comes first, so the reader does not depend on the order of the keys.
        dest.writeInt(mAnimList.size());
        for (Map.Entry<Integer, AnimInfo> entry : mAnimList.entrySet()) {
            dest.writeInt(entry.getKey());
            dest.writeParcelable(entry.getValue(), flags);
        }
        dest.writeString(mHintText);
        dest.writeByte((byte) (mChecked ? 1 : 0));
        dest.writeByte((byte) (mCoverTemplate ? 1 : 0));
        dest.writeByte((byte) (mHideDashed ? 1 : 0));
        dest.writeByte((byte) (mEnableTracking ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WordInfoExt> CREATOR = new Creator<WordInfoExt>() {
        @Override
        public WordInfoExt createFromParcel(Parcel in) {
            return new WordInfoExt(in);
        }

        @Override
        public WordInfoExt[] newArray(int size) {
            return new WordInfoExt[size];
        }
    };

    /**
     * The copy keeps the id and the player; the caption and animations are copied.
     */
    public WordInfoExt copy() {
        // The constructor already creates an id, a caption and a clock time, and copyTo overwrites
        // all three.
        WordInfoExt info = new WordInfoExt();
        copyTo(info);
        return info;
    }

    /**
     * Relies on mCaption being non-null, which both constructors ensure. Entries are put into the
     * target's existing map without clearing it, so a target that already holds animations keeps
     * any keys this instance lacks.
     */
    protected void copyTo(WordInfoExt info) {
        info.mId = mId;
        info.mCaption = mCaption.copy();
        info.mStart = mStart;
        info.mEnd = mEnd;
        info.mLevel = mLevel;
        info.mThemeId = mThemeId;
        info.mIdentifier = mIdentifier;
        info.mIdentifierScene = mIdentifierScene;
        info.mGroupId = mGroupId;
        info.mBindScene = mBindScene;
        info.mIsExtractWord = mIsExtractWord;
        info.mCV = mCV;
        info.mSpeechPath = mSpeechPath;
        info.mPreviewAsp = mPreviewAsp;
        info.mTemplate = mTemplate;
        info.mRecoverScale = mRecoverScale;
        info.mZOrderOnTopTime = mZOrderOnTopTime;
        info.mBubblePath = mBubblePath;
        info.mCategory = mCategory;
        info.mResourceId = mResourceId;
        info.mStyleId = mStyleId;
        info.mFlower = mFlower != null ? mFlower.copy() : null;
        info.mAnimIn = mAnimIn != null ? mAnimIn.copy() : null;
        info.mAnimOut = mAnimOut != null ? mAnimOut.copy() : null;
        info.mAnimGroup = mAnimGroup != null ? mAnimGroup.copy() : null;
        // The pending animations are passed by reference, unlike the three copied above, so both
        // instances point at the same objects.
        info.mRecoverInAnim = mRecoverInAnim;
        info.mRecoverOutAnim = mRecoverOutAnim;
        for (Map.Entry<Integer, AnimInfo> entry : mAnimList.entrySet()) {
            info.mAnimList.put(entry.getKey(), entry.getValue() != null ? entry.getValue().copy() : null);
        }
        info.mHintText = mHintText;
        info.mChecked = mChecked;
        info.mCoverTemplate = mCoverTemplate;
        info.mHideDashed = mHideDashed;
        info.mEnableTracking = mEnableTracking;
        info.mVirtualVideo = mVirtualVideo;
        info.mVirtualVideoView = mVirtualVideoView;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public CaptionExtObject getCaption() {
        return mCaption;
    }

    public CaptionItem getCaptionItem() {
        return mCaption.getCaptionItem();
    }

    public void setVirtualVideo(VirtualVideo virtualVideo, VirtualVideoView virtualVideoView) {
        mVirtualVideo = virtualVideo;
        mVirtualVideoView = virtualVideoView;
        // The fields are assigned before the caption call, so they hold the new player even if
        // that call throws. The exception is printed and not rethrown.
        try {
            mCaption.setVirtualVideo(virtualVideo, virtualVideoView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A caption with one label showing the hint until text is typed.
     */
    public void initDefault(String hint) {
        mHintText = hint;
        // When there is no current label, one is added and then looked up again. The second null
        // check covers a getCaptionItem that still returns null.
        if (mCaption.getCaptionItem() == null) {
            mCaption.addLabel(new CaptionItem());
        }
        CaptionItem item = mCaption.getCaptionItem();
        if (item != null) {
            item.setHintContent(hint);
        }
    }

    public String getHintText() {
        return mHintText;
    }

    /**
     * Registers the current label's style resources with the engine.
     */
    public void registeredCaption() {
        mCaption.registered(null);
    }

    public String getText() {
        return mCaption.getText();
    }

    public void setText(String text) {
        mCaption.setText(text);
    }

    public float getTextSize() {
        CaptionItem item = mCaption.getCaptionItem();
        return item != null ? item.getFontSize() : 0;
    }

    public void setTextSize(float size) {
        CaptionItem item = mCaption.getCaptionItem();
        if (item != null) {
            item.setFontSize(size);
        }
    }

    /**
     * Rotation (whole degrees).
     */
    public int getAngle() {
        // The cast drops the fraction toward zero: 45.9 gives 45 and -10.7 gives -10.
        return (int) mCaption.getRotateCaption();
    }

    public void setAngle(float angle) {
        mCaption.setRotateCaption(angle);
    }

    public RectF getShowRectF() {
        return mCaption.getShowRectF();
    }

    public void setShowRectF(RectF rectF) {
        // Makes the same call as refreshShow but with the flag false.
        mCaption.refreshShowRectF(rectF, false);
    }

    /**
     * New area (0-1 of the preview), the content scaled to fit.
     */
    public void refreshShow(RectF rectF) {
        mCaption.refreshShowRectF(rectF, true);
    }

    public void refresh(boolean style) {
        mCaption.refresh(style, false);
    }

    public void refreshMeasuring() {
        mCaption.refreshMeasuring();
    }

    /**
     * Start and end on the timeline (ms).
     */
    public void setTimeline(int start, int end) {
        // The fields keep milliseconds and the caption gets seconds through Utils.ms2s. Setting
        // both together keeps getStart and getEnd in agreement with the caption's own timeline.
        mStart = start;
        mEnd = end;
        mCaption.setTimeline(Utils.ms2s(start), Utils.ms2s(end));
    }

    public int getStart() {
        return mStart;
    }

    public int getEnd() {
        return mEnd;
    }

    public int getTimeLineFrom() {
        return mStart;
    }

    public int getTimeLineTo() {
        return mEnd;
    }

    /**
     * Milliseconds, from the stored fields, so it can differ from the caption only if the
     * caption's timeline was changed directly.
     */
    public int getDuration() {
        return mEnd - mStart;
    }

    /**
     * Moves the caption on the timeline (seconds); the start stops at 0.
     */
    public void offset(float value) {
        // The lower bound stops the start below 0. For example, if Utils.s2ms(value) is -5000 and
        // mStart is 2000, max picks -2000: the start lands on 0, the end moves back by 2000, and
        // the duration is kept.
        int offset = Math.max(-mStart, Utils.s2ms(value));
        setTimeline(mStart + offset, mEnd + offset);
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    public boolean isTheme() {
        return mThemeId != 0;
    }

    public int getThemeId() {
        return mThemeId;
    }

    public void setThemeId(int themeId) {
        mThemeId = themeId;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public void setIdentifier(String identifier) {
        mIdentifier = identifier;
    }

    public String getIdentifierScene() {
        return mIdentifierScene;
    }

    public void setIdentifierScene(String identifierScene) {
        mIdentifierScene = identifierScene;
        // An empty or null identifier also clears the binding, so mBindScene here always follows
        // whether an identifier is present.
        mBindScene = !TextUtils.isEmpty(identifierScene);
    }

    public int getGroupId() {
        return mGroupId;
    }

    public void setGroupId(int groupId) {
        mGroupId = groupId;
    }

    public boolean isBindScene() {
        return mBindScene;
    }

    /**
     * Shows the caption on a scene (book page); bind keeps it bound to that scene.
     */
    public void setApplyScene(Scene scene, boolean bind) {
        // Binding needs both bind and a scene. The identifier is stored even when bind is false,
        // so isBindScene can be false while getIdentifierScene is non-null.
        mCaption.setApplyScene(scene);
        mBindScene = bind && scene != null;
        mIdentifierScene = scene != null ? scene.identifier : null;
    }

    public boolean getIsExtractWord() {
        return mIsExtractWord;
    }

    public void setIsExtractWord(boolean extractWord) {
        mIsExtractWord = extractWord;
    }

    /**
     * 配音: a caption read out by text to speech.
     */
    public boolean isCV() {
        return mCV;
    }

    public void setCV(boolean cv) {
        mCV = cv;
    }

    public String getSpeechPath() {
        return mSpeechPath;
    }

    public void setSpeechPath(String speechPath) {
        mSpeechPath = speechPath;
    }

    public float getPreviewAsp() {
        return mPreviewAsp;
    }

    public void setPreviewAsp(float previewAsp) {
        mPreviewAsp = previewAsp;
    }

    public boolean isTemplate() {
        return mTemplate;
    }

    public void setTemplate(boolean template) {
        mTemplate = template;
    }

    public float getRecoverScale() {
        return mRecoverScale;
    }

    /**
     * The scale a template stored; applied to the caption.
     */
    public void setRecoverScale(float scale) {
        mRecoverScale = scale;
        // A scale of zero or below is stored but not pushed to the caption, so the caption keeps
        // its current scale.
        if (scale > 0) {
            mCaption.setScale(scale);
        }
    }

    @Override
    public long getZOrderOnTopTime() {
        return mZOrderOnTopTime;
    }

    /**
     * Overwrites the time from construction, which changes the value getZOrderOnTopTime reports
     * for z-order.
     */
    public void setLatestZOrderOnTopTime(long time) {
        mZOrderOnTopTime = time;
    }

    public String getBubblePath() {
        return mBubblePath;
    }

    public String getCategory() {
        return mCategory;
    }

    public String getResourceId() {
        return mResourceId;
    }

    /**
     * 气泡: the bubble style's sort, resource and folder.
     */
    public void setBubble(String category, String resourceId, String path) {
        mCategory = category;
        mResourceId = resourceId;
        mBubblePath = path;
        // The style id becomes the folder path's hash. An empty path leaves mStyleId as it was.
        if (!TextUtils.isEmpty(path)) {
            mStyleId = path.hashCode();
        }
    }

    /**
     * 气泡 picked from the list: its sort, resource and folder, and its id.
     */
    public void setBubble(StyleInfo styleInfo) {
        // A null style clears the sort, resource and folder, and resets the id to 0. Otherwise the
        // list's pid replaces the path hash that the inner setBubble just set.
        if (styleInfo == null) {
            setBubble(null, null, null);
            mStyleId = 0;
            return;
        }
        setBubble(styleInfo.category, styleInfo.resourceId, styleInfo.mlocalpath);
        mStyleId = styleInfo.pid;
    }

    /**
     * Registers the bubble folder again (its style id is the folder's hash), after a template or
     * draft was read.
     */
    public void recoverBubble() {
        // The id is rebuilt the same way the three-argument setBubble builds it, then the label's
        // resources are registered again. With no folder nothing is registered.
        if (!TextUtils.isEmpty(mBubblePath)) {
            mStyleId = mBubblePath.hashCode();
            registeredCaption();
        }
    }

    public int getStyleId() {
        return mStyleId;
    }

    public void setStyleId(int styleId) {
        mStyleId = styleId;
    }

    public Flower getFlower() {
        return mFlower;
    }

    /**
     * 花字, null for none.
     */
    public void setFlower(Flower flower) {
        mFlower = flower;
    }

    public AnimInfo getAnimIn() {
        return mAnimIn;
    }

    public AnimInfo getAnimOut() {
        return mAnimOut;
    }

    public AnimInfo getAnimGroup() {
        return mAnimGroup;
    }

    /**
     * Sets the in, out and loop animations on the caption. A loop animation takes the opening
     * slot for its cycle and clears the closing one. One not yet registered (id -1) is kept to be
     * recovered once registered.
     */
    public void setAnim(AnimInfo animIn, AnimInfo animOut, AnimInfo animGroup) {
        mAnimIn = animIn;
        mAnimOut = animOut;
        mAnimGroup = animGroup;
        // An id of 0 or below marks the animation as pending. For example, an animIn with id -1 is
        // held in both mAnimIn and mRecoverInAnim, and without a loop animation the caption
        // receives -1 in slot 1.
        mRecoverInAnim = animIn != null && animIn.getAnimId() <= 0 ? animIn : null;
        mRecoverOutAnim = animOut != null && animOut.getAnimId() <= 0 ? animOut : null;
        // The loop animation takes precedence on the caption: slot 1 gets its id and both
        // durations, and slot 2 is zeroed. mAnimIn and mAnimOut still keep the values passed in,
        // as do the pending copies.
        if (animGroup != null) {
            mCaption.setAdvanceAnimate(1, animGroup.getAnimId(), animGroup.getAnimDuration(), animGroup.getCycleDuration());
            mCaption.setAdvanceAnimate(2, 0, 0, 0);
        } else {
            mCaption.setAdvanceAnimate(1, animIn != null ? animIn.getAnimId() : 0,
                    animIn != null ? animIn.getAnimDuration() : 0, animIn != null ? animIn.getCycleDuration() : 0);
            mCaption.setAdvanceAnimate(2, animOut != null ? animOut.getAnimId() : 0,
                    animOut != null ? animOut.getAnimDuration() : 0, animOut != null ? animOut.getCycleDuration() : 0);
        }
    }

    public AnimInfo getRecoverInAnim() {
        return mRecoverInAnim;
    }

    public AnimInfo getRecoverOutAnim() {
        return mRecoverOutAnim;
    }

    /**
     * Per-label animations by type (1 in, 2 out, 3 loop).
     */
    public HashMap<Integer, AnimInfo> getAnimList() {
        return mAnimList;
    }

    /**
     * Sets (or, with null, removes) the animation of a type on every label.
     */
    public void setAdvanceAnim(Integer type, AnimInfo animInfo) {
        // A null type is ignored, and neither the map nor the labels change.
        if (type == null) {
            return;
        }
        if (animInfo == null) {
            mAnimList.remove(type);
        } else {
            mAnimList.put(type, animInfo);
        }
        // The map is updated either way, but labels are updated only when getCaptionAll returns a
        // collection.
        if (mCaption.getCaptionAll() != null) {
            for (CaptionItem item : mCaption.getCaptionAll()) {
                if (animInfo == null) {
                    item.setAnimation(type, 0, 0);
                } else {
                    // For type 3 with a positive cycle, the cycle replaces the animation duration.
                    // A loop with duration 1.0 and cycle 3.0 passes 3.0, while with cycle 0 it
                    // passes 1.0. Other types always pass the duration.
                    item.setAnimation(type, animInfo.getAnimId(),
                            type == 3 && animInfo.getCycleDuration() > 0 ? animInfo.getCycleDuration() : animInfo.getAnimDuration());
                }
            }
        }
    }

    public void resetAdvanceAnim() {
        // The loop iterates over a copy because setAdvanceAnim removes each key from mAnimList,
        // and removing from the live key set during iteration would throw
        // ConcurrentModificationException.
        for (Integer type : new HashMap<>(mAnimList).keySet()) {
            setAdvanceAnim(type, null);
        }
        mAnimList.clear();
    }

    public boolean isChecked() {
        return mChecked;
    }

    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    /**
     * A caption added by a cover template (removed when the template changes).
     */
    public boolean isCoverTemplate() {
        return mCoverTemplate;
    }

    public void setCoverTemplate(boolean coverTemplate) {
        mCoverTemplate = coverTemplate;
    }

    public boolean isHideDashed() {
        return mHideDashed;
    }

    public void setHideDashed(boolean hideDashed) {
        mHideDashed = hideDashed;
    }

    /**
     * Follows a tracked object; its keyframes come from tracking and are not drawn as such.
     */
    public boolean isEnableTracking() {
        return mEnableTracking;
    }

    public void setEnableTracking(boolean enableTracking) {
        mEnableTracking = enableTracking;
    }
}
