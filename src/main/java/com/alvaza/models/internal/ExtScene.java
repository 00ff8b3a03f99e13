/*
 * Holds a scene's background, either a solid color or a media object, plus a filter id and filter
 * value, and turns it into the ImageObject that the editor renders. Only the color, media and
 * filter fields are parceled or copied. The bound image object, group, transition and scene rect
 * live only on this instance. createBGColorImageObject is the main path: it reads the state left
 * by the two setBackground overloads, builds an object for a time range and picture rectangle, and
 * keeps it as the bound image object until the next build.
 */
package com.alvaza.models.internal;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.T;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MediaObject;
import com.alvaza.models.PermutationMode;
import com.alvaza.models.Scene;
import com.alvaza.models.internal.model.IScene;
import com.alvaza.utils.internal.ApplyMediaHelper;
import com.alvaza.utils.internal.BuildImp;
import com.alvaza.utils.internal.MirrorHelper;
import com.alvaza.utils.internal.PitchUtils;

import java.util.List;

public class ExtScene implements IScene, Parcelable {

    private static final String TAG = "ExtScene";
    /**
     * Rebuilds instances through the Parcel constructor, so the field order there must match
     * writeToParcel.
     */
    public static final Creator<ExtScene> CREATOR = new Creator<ExtScene>() {
        @Override
        public ExtScene createFromParcel(Parcel in) {
            return new ExtScene(in);
        }

        @Override
        public ExtScene[] newArray(int size) {
            return new ExtScene[size];
        }
    };
    /**
     * Solid background color, where Integer.MIN_VALUE means the background is mBgMediaObject
     * instead, so that value cannot serve as a real color.
     */
    private int nBgColor = Color.BLACK;
    private MediaObject mBgMediaObject = null;
    private int mBgFilterId = 0;
    private float mBgFilterValue = 0;
    /**
     * Set only by createBGColorImageObject, and reset to null at the start of each build.
     */
    private transient ImageObject mBindImageObject = null;

    private transient MGroup mMGroup = null;

    private Rect mSceneRect;

    private transient T mTransition;

    public ExtScene() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: color int, media parcelable, filter id int,
     * filter value float; transient fields and the scene rect stay at their defaults.
     */
    protected ExtScene(Parcel in) {
        nBgColor = in.readInt();
        mBgMediaObject = in.readParcelable(MediaObject.class.getClassLoader());
        mBgFilterId = in.readInt();
        mBgFilterValue = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(nBgColor);
        dest.writeParcelable(mBgMediaObject, flags);
        dest.writeInt(mBgFilterId);
        dest.writeFloat(mBgFilterValue);
    }

    /**
     * Deep-copies the media through its own copy method; the bound image object, group, transition
     * and scene rect are not carried over.
     */
    public ExtScene copy() {
        ExtScene result = new ExtScene();
        result.nBgColor = nBgColor;
        result.mBgFilterId = mBgFilterId;
        result.mBgFilterValue = mBgFilterValue;
        if (null != mBgMediaObject) {
            result.mBgMediaObject = mBgMediaObject.copy();
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getBgColor() {
        return nBgColor;
    }

    @Override
    public void setBackground(int backgroundColor) {
        nBgColor = backgroundColor;
        mBgMediaObject = null;
    }

    public MediaObject getBackground() {
        return mBgMediaObject;
    }

    @Override
    public void setBackground(MediaObject bgMediaObject) {
        // Integer.MIN_VALUE marks a media background instead of a color
        nBgColor = Integer.MIN_VALUE;
        mBgMediaObject = bgMediaObject;
        if (null != mBgMediaObject) {
            // Marks the media's internal object with media type 2 before it is used as a
            // background.
            mBgMediaObject.getInternalObj().setMediaType(2);
        }
    }

    public ImageObject getBindImageObject() {
        return mBindImageObject;
    }

    /**
     * Returns null when this is the first media outside video mode, or when the media marker is
     * set but no media object exists. Otherwise it builds an object for the background, stores it
     * as the bound object, and places it on the timeline from beginTimeRange to beginTimeRange
     * plus endTimeRange, so endTimeRange is a length; begin 2000 and end 3000 give the range 2000
     * to 5000.
     */
    public ImageObject createBGColorImageObject(Scene scene, boolean isFirstMedia, boolean isVideoMode, int beginTimeRange, int endTimeRange
            , Rect pipRect, PermutationMode permutationMode, List<VideoObject> audioVideoObjects, AudioEffectConfig audioEffectConfig) {
        // Cleared first so that a null return leaves no binding from an earlier build.
        mBindImageObject = null;
        if (isFirstMedia && !isVideoMode) {
            return null;
        }
        ImageObject ret;
        if (Integer.MIN_VALUE == nBgColor) {
            if (null != mBgMediaObject) {
                // A separate rectangle that starts equal to pipRect and is passed to both the
                // build call and the show-rectangle call.
                Rect outFrameRect = new Rect(pipRect);
                ret = BuildImp.createImageObject(isFirstMedia, mBgMediaObject, outFrameRect,
                        pipRect, 2, true);

                ret.setShowRectangle(ApplyMediaHelper.fixMediaShowRect(isFirstMedia, mBgMediaObject, ret,
                        permutationMode == PermutationMode.COMBINATION_MODE, outFrameRect, pipRect).getRectF());
                MirrorHelper.fixMediaFlipType(ret, mBgMediaObject);
                ret.setAnimationType(VisualM.AnimationType.STATIC);
                ret.setBackgroundVisiable(mBgMediaObject.isBackgroundVisiable());
                ret.setSpeed(mBgMediaObject.getSpeed());
                ret.setShowAngle(mBgMediaObject.getShowAngle());
                // A video background carries its own audio settings, and unmuted ones are set up
                // for independent mixing and appended to the caller's audioVideoObjects list.
                if (ret instanceof VideoObject) {
                    if (mBgMediaObject.isHasAudio()) {
                        VideoObject audioSrcObject = (VideoObject) ret;
                        audioSrcObject.setMixFactor(mBgMediaObject.getMixFactor());
                        audioSrcObject.setMixFactorPointsData(PitchUtils.marshallMixFactorPoints(mBgMediaObject.getMixFactorPoints()));
                        audioSrcObject.enableForceSW(mBgMediaObject.isForceSWDecoder());
                        audioSrcObject.setAudioMute(mBgMediaObject.isAudioMute());
                        if (!mBgMediaObject.isAudioMute()) {
                            mBgMediaObject.setIndependentMixFactor(true);
                            audioSrcObject.setAudioType(mBgMediaObject.isIndependentMixFactor() ? 2 : 0);
                            PitchUtils.fixMusicFilterType(audioSrcObject, mBgMediaObject, audioEffectConfig);
                            audioVideoObjects.add(audioSrcObject);
                        }
                    }
                    ret.enableMainMedia(true);
                } else {
                    // An image background becomes main media only when its non-empty path equals
                    // the path of some media in the scene.
                    int size = scene.getAllMedia().size();
                    for (int i = 0; i < size; i++) {
                        MediaObject mo = scene.getAllMedia().get(i);
                        String path = mBgMediaObject.getMediaPath();
                        if (!TextUtils.isEmpty(path) && TextUtils.equals(path, mo.getMediaPath())) {
                            ret.enableMainMedia(true);
                        }
                    }
                }
                // Binds with the pip aspect ratio as a float; 1280 by 720 gives about 1.78.
                mBgMediaObject.bindImageObjectInternal(ret, pipRect.width() / (float) pipRect.height());
            } else {

                return null;
            }
        } else {
            // In the color branch, endTimeRange is passed as the object's length and the color
            // fills the whole pip rectangle.
            ret = new ImageObject(endTimeRange).setMediaSourceColor
                    (nBgColor);
            ret.setShowRectangle(pipRect, pipRect);
        }
        ret.setLayoutMode(0);
        ret.setTimelineRange(beginTimeRange, beginTimeRange + endTimeRange);
        mBindImageObject = ret;
        return ret;
    }

    public MGroup getMGroup() {
        return mMGroup;
    }

    public void setMGroup(MGroup mMGroup) {
        this.mMGroup = mMGroup;
    }

    private transient boolean isGroupByGroup = false;

    public T getTransition() {
        return mTransition;
    }

    public void setTransition(T transition) {
        this.mTransition = transition;
    }

    public Rect getSceneRect() {
        return mSceneRect;
    }

    public void setSceneRect(Rect mSceneRect) {
        this.mSceneRect = mSceneRect;
    }


}
