/*
 * Collects face-shape, skin-beauty, lookup-filter and chroma-key settings and turns them into an
 * ordered list of VisualFilterConfig effects. The setters only store values, and getList rebuilds
 * the list from them on every call. It reuses the same FaceAdjustment, SkinBeauty and ChromaKey
 * instances, updating them in place. The list order is face adjustment, five-senses config, skin
 * beauty, lookup filter, toning entries, then one chroma key. A group is left out when its values
 * are all zero or its source is null.
 */
package com.pelvovik.demo.live.bean;

import android.graphics.Color;
import android.graphics.PointF;

import com.pelvovik.model.BeautyFaceInfo;
import com.pelvovik.model.FilterInfo;
import com.alvaza.models.VisualFilterConfig;

import java.util.ArrayList;
import java.util.List;

public class BeautyData {
    /**
     * Values for cutMode; getList adds mChromaGreen only for CHROMA_GREEN, and any other value
     * picks mChromaColor.
     */
    public static final int CHROMA_GREEN = 0;
    public static final int CHROMA_COLOR = 1;
    private boolean mIsGreenScreen = false;
    private PointF[] fivePointF;
    /**
     * Shared instance: getList writes the current eye and face values into it before adding, so
     * every returned list holds this same object.
     */
    private final VisualFilterConfig.FaceAdjustment faceAdjustment = new VisualFilterConfig.FaceAdjustment();
    private final VisualFilterConfig.SkinBeauty skinBeauty = new VisualFilterConfig.SkinBeauty(0);
    private BeautyFaceInfo beautyFaceInfo;
    private FilterInfo filter;

    //绿幕
    private final VisualFilterConfig.ChromaKey mChromaGreen = new VisualFilterConfig.ChromaKey(Color.GREEN);
    /**
     * Both keys start from green but are separate objects, each returned by its own getter, so
     * settings on one do not reach the other.
     */
    private final VisualFilterConfig.ChromaKey mChromaColor = new VisualFilterConfig.ChromaKey(Color.GREEN);

    /**
     * Stored by setFacePoints and passed with fivePointF to getFiveSensesConfig.
     */
    private float asp;
    private float eye;
    private float face;

    private float beauty;
    private float whitening;
    private float ruddy;
    private float detail;
    private int cutMode = CHROMA_GREEN;

    /**
     * Both keys get the same mode, threshold and shadow, so switching cutMode alone changes only
     * which instance is used.
     */
    public BeautyData() {
        mChromaGreen.setMode(3);
        mChromaGreen.setThreshold(1f);
        mChromaGreen.setShadow(1f);
        mChromaColor.setMode(3);
        mChromaColor.setThreshold(1f);
        mChromaColor.setShadow(1f);
    }

    /**
     * 获取滤镜集合
     */
    public List<VisualFilterConfig> getList() {
        // The list is new on each call, but its entries are the shared config instances and the
        // filter's own objects.
        List<VisualFilterConfig> list = new ArrayList<>();
        // isFace can be true only because beautyFaceInfo.isAdjust() holds, in which case the face
        // adjustment is added with eye and face both 0.
        if (isFace()) {
            faceAdjustment.setBigEyes(eye);
            faceAdjustment.setFaceLift(face);
            list.add(faceAdjustment);
        }

        // Needs landmarks from setFacePoints, so until that has run with non-null points this
        // entry is skipped.
        if (beautyFaceInfo != null && fivePointF != null)
            list.add(beautyFaceInfo.getFiveSensesConfig(asp, fivePointF));


        // Any one positive value is enough; for example beauty 0.5 with the rest 0 adds skin
        // beauty.
        if (getBeauty()) {
            skinBeauty.setBeauty(beauty);
            skinBeauty.setWhitening(whitening);
            skinBeauty.setRuddy(ruddy);
            skinBeauty.setBeautyDetail(detail);
            list.add(skinBeauty);
        }

        if (filter != null) {
            VisualFilterConfig lookupConfig = filter.getLookupConfig();
            if (lookupConfig != null) {
                list.add(lookupConfig);
            }
            ArrayList<VisualFilterConfig> toning = filter.getToning();
            if (toning != null) {
                list.addAll(toning);
            }
        }
        // The chroma key is always appended after every other effect.
        if (mIsGreenScreen) {
            if (cutMode == CHROMA_GREEN) {
                list.add(mChromaGreen);
            } else {
                list.add(mChromaColor);
            }
        }
        return list;
    }

    public void changeCutoutMode(int cutMode) {
        this.cutMode = cutMode;
    }

    public VisualFilterConfig.ChromaKey getChromaGreen() {
        return mChromaGreen;
    }

    public VisualFilterConfig.ChromaKey getChromaColor() {
        return mChromaColor;
    }

    /**
     * The points and asp are stored even when false is returned; the result only tells the caller
     * whether a face effect is active.
     */
    public boolean setFacePoints(PointF[] fs, PointF[] fivePointF, float asp) {
        faceAdjustment.setFacePoints(fs);
        this.fivePointF = fivePointF;
        this.asp = asp;
        return isFace();
    }

    public void setFilter(FilterInfo filter) {
        this.filter = filter;
    }

    public FilterInfo getFilter() {
        return filter;
    }

    public void setFace(float eye, float face, BeautyFaceInfo beautyFaceInfo) {
        this.eye = eye;
        this.face = face;
        this.beautyFaceInfo = beautyFaceInfo;
    }

    /**
     * A null argument resets all four values to 0, which makes getBeauty false and drops skin
     * beauty from the list.
     */
    public void setBeauty(VisualFilterConfig.SkinBeauty beauty) {
        if (beauty != null) {
            this.beauty = beauty.getBeauty();
            whitening = beauty.getWhitening();
            ruddy = beauty.getRuddy();
            detail = beauty.getBeautyDetail();
        } else {
            this.beauty = 0;
            whitening = 0;
            ruddy = 0;
            detail = 0;
        }
    }

    public void setGreenScreen(boolean mIsGreenScreen) {
        this.mIsGreenScreen = mIsGreenScreen;
    }

    public boolean isGreenScreen() {
        return mIsGreenScreen;
    }

    public boolean isFace() {
        return eye > 0 || face > 0 || (beautyFaceInfo != null && beautyFaceInfo.isAdjust());
    }

    private boolean getBeauty() {
        return beauty > 0 || whitening > 0 || ruddy > 0 || detail > 0;
    }
}
