/*
 * Holds an ordered list of media objects, plus an optional transition, a background and colour
 * kept in an ExtScene, a free tag and AE fragment timeline entries, and works out the scene's
 * length and display aspect ratio from them. The permutation mode decides how the media combine:
 * linear mode plays them one after another and sums their durations, while combination mode
 * overlays them, takes the longest and hides each media background. Filter changes go to the
 * background and then to every media object. Parceling writes a version header first, so the
 * Parcel constructor can also read an older layout that starts directly with the media list.
 */
package com.alvaza.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.MediaObjectMeasureInterface;
import com.alvaza.models.internal.AEFragTimeLineInfo;
import com.alvaza.models.internal.AEFragmentInfoImpl;
import com.alvaza.models.internal.ExtScene;
import com.alvaza.models.internal.model.IScene;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 片段
 */
public class Scene implements Parcelable, MediaObjectMeasureInterface,
        VisualFilterInterface, IScene {
    public final static int UNKNOWN_COLOR = 0x80000000;
    /**
     * Written first by writeToParcel; the Parcel constructor compares the first string with it to
     * tell the versioned layout from the headerless one.
     */
    private static final String VER_TAG = "190105SceneObj";
    /**
     * Version 3 means both identifier and ExtScene follow the header; the reader skips whichever
     * field is newer than the version it finds.
     */
    private static final int VER = 3;
    /**
     * Markers written before the tag payload: -200 means a Parcelable follows, -201 a
     * Serializable, and -202 means no payload.
     */
    private static final int TAG_PARCEL = -200;
    private static final int TAG_SERIALIZABLE = TAG_PARCEL - 1;
    private static final int TAG_OTHER = TAG_PARCEL - 2;
    public String identifier;
    /**
     * In linear mode the list order is the play order, and getDuration sums over it.
     */
    private List<MediaObject> mMediaList = new ArrayList<MediaObject>();

    private Transition mTransition;
    private PermutationMode mPermutationMode = PermutationMode.LINEAR_MODE;
    @Deprecated
    private float mDisAspectRatio = 0.0f;
    private ExtScene mExtScene = new ExtScene();

    /**
     * Transient, and neither parceled nor copied; null until the first addAEFragment call.
     */
    private transient List<AEFragTimeLineInfo> mFragmentInfoList;
    /**
     * Parceled only when it is Parcelable or Serializable, and shared by reference in copy().
     */
    private Object mTag;

    public Scene() {
    }


    public Scene(String path) throws InvalidArgumentException {
        // Throws if MediaObject rejects the path, so no half-built scene with an empty list is
        // returned to the caller.
        addMedia(path);

    }


    public MediaObject addMedia(String path) throws InvalidArgumentException {
        MediaObject mo = new MediaObject(path);
        mMediaList.add(mo);
        // In combination mode the loop hides the background of every media again, including the
        // new one, so the new media matches the rest.
        if (mPermutationMode == PermutationMode.COMBINATION_MODE) {
            for (MediaObject mediaObject : mMediaList) {
                mediaObject.setBackgroundVisiable(false);
            }
        }
        return mo;

    }

    public void addAEFragment(AEFragmentInfo aeFragment, float start, float end) {
        if (mFragmentInfoList == null)
            mFragmentInfoList = new ArrayList<AEFragTimeLineInfo>();
        // aeFragment must be an AEFragmentInfoImpl, or the cast throws ClassCastException.
        mFragmentInfoList.add(new AEFragTimeLineInfo((AEFragmentInfoImpl) aeFragment, start, 0, end, false));
    }


    public void addAEFragment(AEFragmentInfo aeFragment) {
        addAEFragment(aeFragment, 0, 0);
    }

    /**
     * Unlike addMedia(String), this neither hides the background in combination mode nor creates
     * the object; it resets the internal object and clears the blend parameters of the media it is
     * given, then returns this for chaining.
     */
    public Scene addMedia(MediaObject mediaObject) {
        if (mediaObject != null) {
            mMediaList.add(mediaObject);
            mediaObject.getInternalObj().reset();
            mediaObject.setBlendParameters(null);
            return this;
        }
        throw new IllegalArgumentException("Media object invalid.");

    }

    public List<AEFragTimeLineInfo> getAllAEFragmentList() {
        // Returns the live list, or null if no fragment was ever added.
        return mFragmentInfoList;
    }

    public void setDisAspectRatio(float aspectRatio) {
        // Clamps to the range [0.1, 10], so 16 becomes 10 and 0 becomes 0.1; it then switches to
        // combination mode without hiding backgrounds the way setPermutationMode does.
        mDisAspectRatio = Math.max(0.1f, Math.min(aspectRatio, 10f));
        mPermutationMode = PermutationMode.COMBINATION_MODE;
    }

    @Override
    public void changeFilterList(List<VisualFilterConfig> list)
            throws InvalidArgumentException {


        // The background is changed before the media; an exception from any object stops the loop,
        // and the objects already changed stay changed.
        if (getBackground() != null)
            getBackground().changeFilterList(list);

        for (MediaObject object : mMediaList) {
            object.changeFilterList(list);
        }
    }


    @Override
    public void changeFilter(int filterid, float... fs)
            throws InvalidArgumentException {

        if (getBackground() != null)
            getBackground().changeFilter(filterid, fs);
        for (MediaObject object : mMediaList) {
            object.changeFilter(filterid, fs);
        }

    }

    @Override
    public void changeFilter(VisualFilterConfig visualFilterConfig)
            throws InvalidArgumentException {
        if (getBackground() != null)
            getBackground().changeFilter(visualFilterConfig);
        for (MediaObject object : mMediaList) {
            object.changeFilter(visualFilterConfig);
        }
    }

    @Override
    public List<VisualFilterConfig> getFilterList() {
        // Reports only the first media's filters, relying on the change methods having given the
        // same list to all media; null when the scene has no media.
        if (null != mMediaList && mMediaList.size() > 0) {
            return mMediaList.get(0).getFilterList();
        }
        return null;
    }


    public List<MediaObject> getAllMedia() {
        return mMediaList;
    }


    public Transition setTransition(TransitionType type, String grayAlphaPath) {
        // An existing Transition is changed in place, so any reference returned earlier sees the
        // new type and path.
        if (null == mTransition) {
            mTransition = new Transition(type, grayAlphaPath);

        } else {
            mTransition.setType(type);
            mTransition.setGrayAlphaPath(grayAlphaPath);
        }
        return mTransition;
    }


    public Scene setTransition(Transition transition) {
        // Replaces the transition outright; passing null removes it.
        this.mTransition = transition;
        return this;
    }

    public Transition getTransition() {
        return mTransition;
    }

    public float getDuration() {
        float duration = 0;

        if (mMediaList != null && mMediaList.size() != 0) {
            // Combination mode uses each object's timeline end and falls back to its own duration
            // when that is 0; e.g. (timelineTo 0, duration 4) and (6, 3) give 6.
            if (mPermutationMode == PermutationMode.COMBINATION_MODE) {
                float maxduration = 0;
                for (MediaObject object : mMediaList) {
                    float objDuration = object.getTimelineTo();


                    if (objDuration == 0) {
                        objDuration = object.getDuration();
                    }
                    maxduration = Math.max(maxduration, objDuration);

                }

                duration = maxduration;
            } else {
                // Negative durations count as 0, so 3, -1 and 2 add up to 5; an empty list gives
                // 0.
                for (MediaObject object : mMediaList) {
                    duration += Math.max(0, object.getDuration());

                }
            }
        }
        return duration;
    }

    /**
     * 获取TimeLine长度
     */
    public float getTimeLineDuation() {
        // Differs from getDuration in combination mode by taking the larger of timeline end and
        // duration for each object, so (timelineTo 6, duration 8) gives 8 here where getDuration
        // gives 6.
        float duration = 0;

        if (mMediaList != null && mMediaList.size() != 0) {
            if (mPermutationMode == PermutationMode.COMBINATION_MODE) {
                float maxDuration = 0;
                for (MediaObject object : mMediaList) {
                    maxDuration = Math.max(maxDuration, Math.max(object.getTimelineTo(), object.getDuration()));

                }
                duration = maxDuration;
            } else {
                for (MediaObject object : mMediaList) {
                    duration += Math.max(0, object.getDuration());

                }
            }
        }
        return duration;
    }

    /**
     * 设置多片段多媒体的组合模式
     *
     * @param mode 排列方式
     */
    public void setPermutationMode(PermutationMode mode) {

        // A null mode is ignored. Switching to combination hides the backgrounds of the media
        // already added, and switching back to linear does not show them again.
        if (null != mode) {
            this.mPermutationMode = PermutationMode.valueOf(mode.name());
            if (mPermutationMode == PermutationMode.COMBINATION_MODE) {
                for (MediaObject object : mMediaList) {
                    object.setBackgroundVisiable(false);
                }
            }
        }
    }

    public PermutationMode getPermutationMode() {
        // Can be null after reading a parcel that stored -1.
        return mPermutationMode;
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        this.mTag = tag;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor: header, version, identifier,
        // ExtScene, ratio, tag marker and payload, media list, transition, mode ordinal.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        // ver3 scene 唯一标志
        dest.writeString(identifier);
        // ver2 ExtScene
        dest.writeParcelable(mExtScene, flags);

        dest.writeFloat(mDisAspectRatio);

        // 兼容 mTag 值的不同类型
        if (mTag instanceof Parcelable) {
            // Parcelable is checked first, so a tag that is both Parcelable and Serializable is
            // written as a Parcelable; any other tag is read back as null.
            dest.writeInt(TAG_PARCEL);
            dest.writeParcelable((Parcelable) mTag, flags);
        } else if (mTag instanceof Serializable) {
            dest.writeInt(TAG_SERIALIZABLE);
            dest.writeSerializable((Serializable) mTag);
        } else {
            dest.writeInt(TAG_OTHER);
        }
        dest.writeTypedList(mMediaList);
        dest.writeParcelable(mTransition, flags);

        // -1 stands for a null mode, and the reader maps it back to null.
        dest.writeInt((mPermutationMode == null) ? -1 : mPermutationMode
                .ordinal());
    }

    protected Scene(Parcel in) {
        // The position is saved so the reader can rewind when no header is found; in that case
        // identifier stays null, ExtScene stays default, the ratio stays 0 and the tag stays null.
        int pos = in.dataPosition();
        String read = in.readString();
        if (VER_TAG.equals(read)) {
            int ver = in.readInt();
            // ver 3
            if (ver >= 3)
                identifier = in.readString();
            // ver 2
            if (ver >= 2)
                mExtScene = in.readParcelable(ExtScene.class.getClassLoader());
            mDisAspectRatio = in.readFloat();

            int tag = in.readInt();
            if (tag == TAG_PARCEL) {
                mTag = in.readParcelable(getClass().getClassLoader());
            } else if (tag == TAG_SERIALIZABLE) {
                mTag = in.readSerializable();
            } else {
                mTag = null;
            }
        } else {
            in.setDataPosition(pos);
        }
        // A null list is replaced by an empty one, so the loops in the other methods can iterate
        // without a null check.
        mMediaList = in.createTypedArrayList(MediaObject.CREATOR);
        if (null == mMediaList)
            mMediaList = new ArrayList<>();
        mTransition = in.readParcelable(Transition.class.getClassLoader());

        int modeIndex = in.readInt();
        // An ordinal outside values() throws ArrayIndexOutOfBoundsException.
        mPermutationMode = modeIndex == -1 ? null : PermutationMode
                .values()[modeIndex];
    }

    public static final Creator<Scene> CREATOR = new Creator<Scene>() {
        @Override
        public Scene createFromParcel(Parcel in) {
            return new Scene(in);
        }

        @Override
        public Scene[] newArray(int size) {
            return new Scene[size];
        }
    };

    public float getDisAspectRatio() {
        return mDisAspectRatio;
    }

    @Override
    public float getDisAspectRatio(float defaultValue) {
        // Combination mode returns the stored ratio, which is 0 if it was never set. One media
        // delegates to that media; several media in linear mode ask EnhanceVideoEditor over a copy
        // of the list; no media gives defaultValue.
        if (mPermutationMode == PermutationMode.COMBINATION_MODE) {
            return mDisAspectRatio; // 组合模式
        }
        if (null != mMediaList) {
            if (mMediaList.size() == 1) {
                return mMediaList.get(0).getDisAspectRatio(defaultValue);
            } else if (mMediaList.size() > 1) {
                return EnhanceVideoEditor.getMediaObjectOutSize(
                        new ArrayList<MediaObject>(mMediaList), null,
                        defaultValue, 640, false, false);
            }
        }

        return defaultValue;
    }

    public boolean isMultiMediaObjects() {
        // True only with two or more media.
        return null != mMediaList && mMediaList.size() > 1;
    }

    @Override
    public void setBackground(int color) {
        // Background colour and media live in ExtScene, so they are parceled and copied along with
        // it.
        mExtScene.setBackground(color);
    }

    public int getBackgroundColor() {
        return mExtScene.getBgColor();
    }

    public MediaObject getBackground() {
        return mExtScene.getBackground();
    }

    @Override
    public void setBackground(MediaObject object) {
        mExtScene.setBackground(object);
    }

    public ExtScene getExtScene() {
        return mExtScene;
    }

    public Scene copy() {
        Scene nScene = new Scene();

        for (int i = 0, size = mMediaList.size(); i < size; i++) {
            // Each media is copied and goes through addMedia(MediaObject), which resets the copy's
            // internal object and clears its blend parameters.
            MediaObject mediaObject = mMediaList.get(i).copy();
            nScene.addMedia(mediaObject);
        }

        // The mode is set after the media are added, so combination mode hides the backgrounds of
        // all the copies; the fragment list is not carried over.
        nScene.setPermutationMode(mPermutationMode);
        nScene.mDisAspectRatio = mDisAspectRatio;
        if (null != mTransition)
            nScene.setTransition(mTransition.copy());
        nScene.mTag = mTag;
        nScene.mExtScene = mExtScene.copy();

        nScene.identifier = identifier;
        return nScene;
    }

    @Override
    public String toString() {
        return "Scene{" +
                "mMediaList=" + mMediaList +
                ", mTransition=" + mTransition +
                ", mPermutationMode=" + mPermutationMode +
                ", mDisAspectRatio=" + mDisAspectRatio +
                ", mExtScene=" + mExtScene +
                ", mFragmentInfoList=" + mFragmentInfoList +
                '}';
    }
}
