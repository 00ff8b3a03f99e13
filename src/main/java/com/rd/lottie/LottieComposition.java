package com.rd.lottie;

import android.graphics.Rect;

import com.rd.lottie.model.layer.Layer;

import java.util.List;
import java.util.Map;

/**
 * A parsed animation: its size, frames, layers, the layer lists of its precomps and its image
 * assets. The end frame may be moved after loading, which stretches the duration.
 */
public class LottieComposition {
    private Rect bounds;
    private float startFrame;
    private float endFrame;
    private float frameRate;
    private List<Layer> layers;
    private Map<String, List<Layer>> precomps;
    private Map<String, LottieImageAsset> images;
    private int rdVer;

    public void init(Rect bounds, float startFrame, float endFrame, float frameRate, List<Layer> layers,
                     Map<String, List<Layer>> precomps, Map<String, LottieImageAsset> images, int rdVer) {
        this.bounds = bounds;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.frameRate = frameRate;
        this.layers = layers;
        this.precomps = precomps;
        this.images = images;
        this.rdVer = rdVer;
    }

    public Rect getBounds() {
        return bounds;
    }

    public float getStartFrame() {
        return startFrame;
    }

    public float getEndFrame() {
        return endFrame;
    }

    public void setEndFrame(float endFrame) {
        this.endFrame = endFrame;
    }

    public float getFrameRate() {
        return frameRate;
    }

    public float getDurationFrames() {
        return endFrame - startFrame;
    }

    /**
     * Milliseconds.
     */
    public long getDuration() {
        return (long) (getDurationFrames() / frameRate * 1000);
    }

    public List<Layer> getLayers() {
        return layers;
    }

    /**
     * The layers of the precomp asset with that id, or null.
     */
    public List<Layer> getPrecomps(String id) {
        return precomps.get(id);
    }

    public Map<String, LottieImageAsset> getImages() {
        return images;
    }

    /**
     * The version of the template format the file declares, 1 when it declares none.
     */
    public int getRdVer() {
        return rdVer;
    }

    @Override
    public String toString() {
        return "LottieComposition{" + bounds + ", frames " + startFrame + ".." + endFrame + " at " + frameRate
                + " fps, " + layers.size() + " layers, " + images.size() + " images}";
    }
}
