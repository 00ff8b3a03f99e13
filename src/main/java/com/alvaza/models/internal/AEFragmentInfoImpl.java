/*
 * Wraps a Lottie composition, reporting its size, frame rate and duration in seconds, and sorts
 * its layers into editable and non-editable lists. Layers enter through setLayerInfos, which
 * classifies and orders them. applyLayerInfos must run afterwards to fill the split lists that
 * getEditableLayers, getNoneEditLayers and getLayer read. copy duplicates every layer but shares
 * the composition. Trim points, render type and image folder are stored here for the timeline and
 * the drawable to read.
 */
package com.alvaza.models.internal;

import com.rd.lottie.LottieComposition;
import com.alvaza.models.AEFragmentInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AEFragmentInfoImpl implements AEFragmentInfo {

    private LottieComposition mLottieComposition;
    private List<LayerInfo> mListLayerInfo = new ArrayList<>();
    private int width, height;

    /**
     * Trim points are stored as given; nothing here checks or applies them.
     */
    private float nTrimStart = 0, nTrimEnd = 0;

    private List<LayerInfoImpl> editableLayers = new ArrayList<>();
    private List<LayerInfoImpl> noneEditLayers = new ArrayList<>();

    private boolean mUseAllScene;
    private String mAEDirPath;
    public int outputMaxWH;
    /**
     * Only 0 or 1; 1 makes the timeline draw through an offscreen bitmap.
     */
    private int mRenderType = 0;

    /**
     * Lowercased so they match the lowercased layer names, which makes the name checks
     * case-insensitive.
     */
    private static final String REPLACEABLE = "Replaceable".toLowerCase();
    private static final String FROMPIC = "fromPic".toLowerCase();

    public AEFragmentInfoImpl(LottieComposition composition) {
        mLottieComposition = composition;
        width = composition.getBounds().width();
        height = composition.getBounds().height();
    }

    /**
     * Copies only the composition and its size; copy() fills in everything else.
     */
    private AEFragmentInfoImpl(AEFragmentInfoImpl fromCopy) {
        mLottieComposition = fromCopy.mLottieComposition;
        width = mLottieComposition.getBounds().width();
        height = mLottieComposition.getBounds().height();
    }

    @Override
    public float getTrimStart() {
        return nTrimStart;
    }

    @Override
    public float getTrimEnd() {
        return nTrimEnd;
    }

    /**
     * Returns a new list on each call, so changes to it don't reach the stored list, though the
     * layer objects are shared.
     */
    public List<LayerInfoImpl> getEditableLayers() {
        return new ArrayList<>(editableLayers);
    }

    public List<LayerInfoImpl> getNoneEditLayers() {
        return new ArrayList<>(noneEditLayers);
    }

    /**
     * Only UNKNOWN layers are classified. With ver 2 or above, a name starting with "replaceable"
     * or containing "frompic" makes a layer EDIT and any other name NONE_EDIT; "ReplaceableImg1"
     * is EDIT. Below ver 2, a name mentioning "background", or the Chinese word for it, is
     * NONE_EDIT and the rest are EDIT.
     */
    public void setLayerInfos(List<LayerInfoImpl> list, int ver) {
        mListLayerInfo.clear();
        if (list != null && list.size() > 0) {
            for (LayerInfo info : list) {
                if (info.getLayerType() == LayerType.UNKNOWN) {
                    String nameLower = info.getName().toLowerCase();
                    if (ver >= 2) {
                        if (nameLower.startsWith(REPLACEABLE) ||
                                nameLower.contains(FROMPIC))
                            info.setLayerType(LayerType.EDIT);
                        else
                            info.setLayerType(LayerType.NONE_EDIT);
                    } else {
                        if (nameLower.contains("background".toLowerCase())
                                || nameLower.contains("背景".toLowerCase()))
                            info.setLayerType(LayerType.NONE_EDIT);
                        else
                            info.setLayerType(LayerType.EDIT);
                    }
                }
            }
            // Sorts the caller's own list in place by the layers' natural order before storing it;
            // a null or empty list leaves no layers.
            Collections.sort(list);
            mListLayerInfo.addAll(list);
        }
    }

    /**
     * Rebuilds the split lists from the stored layers; call it after setLayerInfos or after
     * changing a layer's type. Layers of any other type land in neither list.
     */
    public void applyLayerInfos() {
        editableLayers.clear();
        noneEditLayers.clear();

        for (LayerInfo info : mListLayerInfo) {
            if (info.getLayerType() == LayerType.NONE_EDIT) {
                noneEditLayers.add((LayerInfoImpl) info);
            } else if (info.getLayerType() == LayerType.EDIT) {
                editableLayers.add((LayerInfoImpl) info);
            }
        }
    }

    public int getRenderType() {
        return mRenderType;
    }

    @Override
    public void setRenderType(int renderType) {
        // Any other value is ignored and the previous type stays.
        if (renderType == 0 || renderType == 1) {
            mRenderType = renderType;
        }
    }

    public String getImagesFolder() {
        return mAEDirPath;
    }

    @Override
    public void setImagesFolder(String imagesDirectoryPath) {
        this.mAEDirPath = imagesDirectoryPath;
    }

    @Override
    public float getFPS() {
        return mLottieComposition.getFrameRate();
    }

    @Override
    public float getDuration() {
        // The composition duration is in milliseconds, so 3500 becomes 3.5 s.
        return mLottieComposition.getDuration() / 1000f;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public boolean isUseAllScene() {
        return mUseAllScene;
    }

    @Override
    public AEFragmentInfo setUseAllScene(boolean isTrimAE) {
        mUseAllScene = isTrimAE;
        return this;
    }

    @Override
    public List<LayerInfo> getLayers() {
        List<LayerInfo> result = new ArrayList<>();
        result.addAll(mListLayerInfo);
        return result;
    }

    @Override
    public void setTrimStart(float start) {
        nTrimStart = start;
    }

    @Override
    public void setTrimEnd(float end) {
        nTrimEnd = end;
    }

    @Override
    public String getVersion() {
        return "";
    }

    @Override
    public AEFragmentInfo copy() {
        // Layers are copied one by one through each layer's copy. In the clone, the split lists
        // therefore hold objects distinct from those in its full list, and applyLayerInfos on the
        // clone relinks them.
        AEFragmentInfoImpl info = new AEFragmentInfoImpl(this);
        info.nTrimStart = nTrimStart;
        info.nTrimEnd = nTrimEnd;
        info.mUseAllScene = mUseAllScene;
        info.mAEDirPath = mAEDirPath;
        info.mRenderType = mRenderType;
        info.outputMaxWH = outputMaxWH;
        if (null != mListLayerInfo) {
            int size = mListLayerInfo.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    info.mListLayerInfo.add(mListLayerInfo.get(i).copy());
                }
            }
        }

        if (null != editableLayers) {
            int size = editableLayers.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    info.editableLayers.add(editableLayers.get(i).copy());
                }
            }
        }

        if (null != noneEditLayers) {
            int size = noneEditLayers.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    info.noneEditLayers.add(noneEditLayers.get(i).copy());
                }
            }
        }
        return info;
    }

    @Override
    public String toString() {
        return "AEFragmentInfoImpl{" +
                "mLottieComposition=" + mLottieComposition +
                ", mListLayerInfo=" + mListLayerInfo +
                ", width=" + width +
                ", height=" + height +
                ", nTrimStart=" + nTrimStart +
                ", nTrimEnd=" + nTrimEnd +
                ", editableLayers=" + editableLayers +
                ", noneEditLayers=" + noneEditLayers +
                ", mUseAllScene=" + mUseAllScene +
                '}';
    }


    public float getAspectRatio() {
        // Float division, so 1920 × 1080 gives about 1.78; a zero height gives infinity or NaN.
        return (float) width / height;
    }

    public LottieComposition getLottieComposition() {
        return mLottieComposition;
    }

    /**
     * Scans editable, then non-editable layers by refId. A match in the second list replaces one
     * from the first, and no match returns null. Only layers placed by applyLayerInfos are found.
     */
    public LayerInfo getLayer(String refId) {
        LayerInfo layer = null;
        int size = editableLayers.size();
        for (int i = 0; i < size; i++) {
            LayerInfo info = editableLayers.get(i);
            if (info.getRefId().equals(refId)) {
                layer = info;
                break;
            }
        }
        size = noneEditLayers.size();
        for (int i = 0; i < size; i++) {
            LayerInfo info = noneEditLayers.get(i);
            if (info.getRefId().equals(refId)) {
                layer = info;
                break;
            }
        }
        return layer;
    }
}
