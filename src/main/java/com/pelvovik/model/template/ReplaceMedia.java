package com.pelvovik.model.template;

import android.text.TextUtils;

import com.pelvovik.model.WordInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Transition;

/**
 * One row of a template's replaceable items: what it is (ReplaceType), its identifier (and the
 * scene it is bound to), the media or text it holds, cover, duration (ms; -1 for a title row),
 * where it starts on the timeline, how it may be replaced, its group and list position. A scene
 * keeps its background and transition so they survive a replacement.
 */
public class ReplaceMedia {
    private String mIdentifier;
    private String mIdentifierOther;
    private final ReplaceType mMediaType;
    private String mName;
    private String mCover;
    private MediaObject mMediaObject;
    private int mDuration;
    private MediaObject mBackgroundMedia;
    private int mBackgroundColor;
    private Transition mTransitionInfo;
    private int mTimeLineStart;
    private LockingType mLockingType = LockingType.LockingNone;
    private boolean mLocking;
    private int mGroup;
    private int mPosition;
    private int mSegment;
    private WordInfoExt mWordInfoExt;
    private WordTemplateInfo mWordInfoTemplate;
    private WordInfo mWordInfo;

    public ReplaceMedia(ReplaceType mediaType) {
        mMediaType = mediaType;
    }

    public ReplaceMedia(String identifier, ReplaceType mediaType) {
        mIdentifier = identifier;
        mMediaType = mediaType;
    }

    public ReplaceType getMediaType() {
        return mMediaType;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public void setIdentifier(String identifier) {
        mIdentifier = identifier;
    }

    /**
     * The identifier of what it is bound to (a pip's scene).
     */
    public String getIdentifierOther() {
        return mIdentifierOther;
    }

    public void setIdentifierOther(String identifierOther) {
        mIdentifierOther = identifierOther;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getCover() {
        return mCover;
    }

    public void setCover(String cover) {
        mCover = cover;
    }

    public MediaObject getMediaObject() {
        return mMediaObject;
    }

    public void setMediaObject(MediaObject mediaObject) {
        mMediaObject = mediaObject;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public MediaObject getBackgroundMedia() {
        return mBackgroundMedia;
    }

    public void setBackgroundMedia(MediaObject backgroundMedia) {
        mBackgroundMedia = backgroundMedia;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        mBackgroundColor = backgroundColor;
    }

    public Transition getTransitionInfo() {
        return mTransitionInfo;
    }

    public void setTransitionInfo(Transition transition) {
        mTransitionInfo = transition;
    }

    public int getTimeLineStart() {
        return mTimeLineStart;
    }

    public void setTimeLineStart(int timeLineStart) {
        mTimeLineStart = timeLineStart;
    }

    public LockingType getLockingType() {
        return mLockingType;
    }

    public void setLockingType(LockingType lockingType) {
        mLockingType = lockingType;
    }

    public boolean isLocking() {
        return mLocking;
    }

    public void setLocking(boolean locking) {
        mLocking = locking;
    }

    public int getGroup() {
        return mGroup;
    }

    public void setGroup(int group) {
        mGroup = group;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    /**
     * VideoOb segmentation of the media (0 none, 1 person, 2 reverse).
     */
    public int getSegment() {
        return mSegment;
    }

    public void setSegment(int segment) {
        mSegment = segment;
    }

    public WordInfoExt getWordInfoExt() {
        return mWordInfoExt;
    }

    public void setWordInfoExt(WordInfoExt wordInfoExt) {
        mWordInfoExt = wordInfoExt;
    }

    public WordTemplateInfo getWordInfoTemplate() {
        return mWordInfoTemplate;
    }

    public void setWordInfoTemplate(WordTemplateInfo wordInfoTemplate) {
        mWordInfoTemplate = wordInfoTemplate;
    }

    public WordInfo getWordInfo() {
        return mWordInfo;
    }

    public void setWordInfo(WordInfo wordInfo) {
        mWordInfo = wordInfo;
    }

    /**
     * The text of a text row: of the caption, text template or old caption it holds; its hint
     * while empty.
     */
    public String getText() {
        String text = null;
        if (mWordInfoExt != null) {
            text = mWordInfoExt.getText();
            if (TextUtils.isEmpty(text)) {
                text = mWordInfoExt.getHintText();
            }
        } else if (mWordInfoTemplate != null) {
            text = mWordInfoTemplate.getText();
        } else if (mWordInfo != null && mWordInfo.getCaptionObject() != null) {
            text = mWordInfo.getCaptionObject().getText();
        }
        return text;
    }
}
