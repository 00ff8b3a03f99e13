package com.rd.lottie;

import android.content.Context;
import android.graphics.Rect;

import com.rd.lottie.manager.ImageAssetManager;
import com.rd.lottie.model.KeyPath;
import com.rd.lottie.model.animatable.AnimatableTransform;
import com.rd.lottie.model.content.ContentModel;
import com.rd.lottie.model.layer.CompositionLayer;
import com.rd.lottie.model.layer.Layer;
import com.rd.lottie.value.Keyframe;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Matrix;
import com.alvaza.models.internal.AEFragmentInfoImpl;
import com.alvaza.utils.internal.LottieThumb;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Draws a composition at a progress (0..1 of its duration) onto a canvas, stretched to the
 * canvas. Image layers get their pictures from the image asset manager: the delegate first, then
 * the images folder.
 */
public class LottieDrawable {
    private final Context context;
    private final Matrix matrix = new Matrix();
    private final LottiePreLoadHandler preLoadHandler = new LottiePreLoadHandler();
    private LottieComposition composition;
    private CompositionLayer compositionLayer;
    private ImageAssetManager imageAssetManager;
    private ImageAssetDelegate imageAssetDelegate;
    private String imageAssetsFolder;
    private AEFragmentInfoImpl aeFragmentInfo;
    private boolean useByExporting;
    private float progress = 0f;
    private int alpha = 255;

    public LottieDrawable(Context context) {
        this.context = context;
    }

    /**
     * False when the composition is already the one drawn.
     */
    public boolean setComposition(LottieComposition composition) {
        if (this.composition == composition) {
            return false;
        }
        clearComposition();
        this.composition = composition;
        Rect bounds = composition.getBounds();
        // The whole composition is drawn as one precomp of its size
        Layer root = new Layer(composition, "__container", -1, Layer.LayerType.PRE_COMP, -1, null,
                new AnimatableTransform(), Collections.<Keyframe<Float>>emptyList(), 0f, 1f,
                bounds.width(), bounds.height(), 0, 0, 0, Collections.<ContentModel>emptyList(), null, false);
        compositionLayer = new CompositionLayer(this, root, composition.getLayers(), composition);
        compositionLayer.setProgress(progress);
        return true;
    }

    public LottieComposition getComposition() {
        return composition;
    }

    /**
     * Drops the composition and frees the cached pictures.
     */
    public void clearComposition() {
        if (imageAssetManager != null) {
            imageAssetManager.recycle();
            imageAssetManager = null;
        }
        preLoadHandler.setImageAssetManager(null);
        composition = null;
        compositionLayer = null;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        if (compositionLayer != null) {
            compositionLayer.setProgress(progress);
        }
    }

    public float getProgress() {
        return progress;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void draw(Canvas canvas) {
        if (compositionLayer == null) {
            return;
        }
        Rect bounds = composition.getBounds();
        matrix.reset();
        if (canvas.getWidth() > 0 && canvas.getHeight() > 0 && bounds.width() > 0 && bounds.height() > 0) {
            matrix.setScale(canvas.getWidth() / (float) bounds.width(), canvas.getHeight() / (float) bounds.height());
        }
        compositionLayer.draw(canvas, matrix, alpha);
    }

    public void setUseByExporting(boolean useByExporting) {
        this.useByExporting = useByExporting;
        preLoadHandler.setUseByExporting(useByExporting);
    }

    public void setAEFragmentInfo(AEFragmentInfoImpl aeFragmentInfo) {
        this.aeFragmentInfo = aeFragmentInfo;
        if (imageAssetManager != null) {
            imageAssetManager.setAEFragmentInfo(aeFragmentInfo);
        }
    }

    /**
     * The folder image assets are read from when the delegate gives nothing: a path starting with
     * '/' on the file system, any other in the app's assets.
     */
    public void setImagesAssetsFolder(String imageAssetsFolder) {
        this.imageAssetsFolder = imageAssetsFolder;
        if (imageAssetManager != null) {
            imageAssetManager.setImageFolder(imageAssetsFolder);
        }
    }

    public void setImageAssetDelegate(ImageAssetDelegate delegate) {
        this.imageAssetDelegate = delegate;
        if (imageAssetManager != null) {
            imageAssetManager.setDelegate(delegate);
        }
    }

    /**
     * The pictures the layers show over time (media, and the backgrounds that span it all), for
     * loading them ahead of their time.
     */
    public void setMedia(List<LottieThumb> thumbs, List<LottieThumb> bgThumbs, AEFragmentInfoImpl aeFragmentInfo) {
        getImageAssetManager();
        preLoadHandler.setLottieThumbs(thumbs, bgThumbs, aeFragmentInfo);
    }

    /**
     * Loads the pictures shown from the time on, in milliseconds, ahead of it.
     */
    public void preloadAtTime(float timeMs) {
        if (getImageAssetManager() != null) {
            preLoadHandler.setProgress(timeMs);
        }
    }

    /**
     * Lets the next preload run at once; with volatileClearCache the start is loaded now.
     */
    public void resetPreload(boolean volatileClearCache) {
        if (getImageAssetManager() != null) {
            preLoadHandler.reset(volatileClearCache);
        }
    }

    public void clearCache() {
        preLoadHandler.clearCache();
    }

    /**
     * The picture of the image asset with that id, or null; the caller recycles it.
     */
    public ImageAssetDelegate.Resource<?> getImageAsset(String id) {
        ImageAssetManager manager = getImageAssetManager();
        return manager != null ? manager.resourceForId(id) : null;
    }

    private ImageAssetManager getImageAssetManager() {
        if (composition == null) {
            return null;
        }
        if (imageAssetManager != null && !imageAssetManager.hasSameContext(context)) {
            imageAssetManager.recycle();
            imageAssetManager = null;
        }
        if (imageAssetManager == null) {
            imageAssetManager = new ImageAssetManager(context, imageAssetDelegate, composition.getImages(), useByExporting);
            imageAssetManager.setImageFolder(imageAssetsFolder);
            imageAssetManager.setAEFragmentInfo(aeFragmentInfo);
            preLoadHandler.setImageAssetManager(imageAssetManager);
        }
        return imageAssetManager;
    }

    /**
     * The parts of the composition the key path leads to.
     */
    public List<KeyPath> resolveKeyPath(KeyPath keyPath) {
        List<KeyPath> keyPaths = new ArrayList<>();
        if (compositionLayer != null) {
            compositionLayer.resolveKeyPath(keyPath, 0, keyPaths, new KeyPath());
        }
        return keyPaths;
    }
}
