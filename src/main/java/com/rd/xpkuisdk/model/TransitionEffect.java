package com.rd.xpkuisdk.model;

import android.content.res.AssetManager;

import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.Transition;

/**
 * One transition type of the editor (id 0 to 10): it makes the Transition between two pictures.
 * An effect that needs a file out of the assets copies it once, before its first transition.
 */
public abstract class TransitionEffect {
    private final int id;
    /** Two values of the effect's own: a size, or its icon and name resources. */
    private final int arg1;
    private final int arg2;
    private boolean assetsReady;

    protected TransitionEffect(int id, int arg1, int arg2) {
        this.id = id;
        this.arg1 = arg1;
        this.arg2 = arg2;
    }

    public final int getId() {
        return id;
    }

    public final int getIconResId() {
        return arg1;
    }

    public final int getNameResId() {
        return arg2;
    }

    /** Copies the files the effect needs out of the assets. None by default. */
    protected void prepareAssets(AssetManager assets) {
    }

    /** Same as prepareAssets, for the effects that load under this name. */
    protected void loadAssets(AssetManager assets) {
    }

    /**
     * The transition from startObject to endObject over duration ms; null for none.
     */
    protected abstract Transition createTransition(ImageObject startObject, ImageObject endObject, int duration);

    public final Transition createTransition(ImageObject startObject, ImageObject endObject, int duration,
                                             AssetManager assets) {
        synchronized (this) {
            if (!assetsReady && assets != null) {
                prepareAssets(assets);
                loadAssets(assets);
                assetsReady = true;
            }
        }
        return createTransition(startObject, endObject, duration);
    }
}
