/*
 * Transition effect that passes 3 and the size to its base and builds a TransitionApng from the
 * mosaic.kxfx asset, which prepareAssets copies out to a file. If prepareAssets has not run or its
 * copy failed, createTransition gives null.
 */
package com.rd.xpkuisdk;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.Transition;
import com.rd.xpk.editor.transition.TransitionApng;
import com.rd.xpkuisdk.model.TransitionEffect;
import com.rd.xpkuisdk.utils.AppStateChecker;
import com.rd.xpkuisdk.utils.MediaPathBuilder;

import java.io.File;

final class VideoEditActivity$46
        extends TransitionEffect {
    /**
     * Set by prepareAssets; null when the copy fails.
     */
    private String extractedPath;
    final private String assetPath = "transition/mosaic.kxfx";

    VideoEditActivity$46(VideoEditActivity activity, int width, int height) {
        super(3, width, height);
    }

    @Override
    protected final void prepareAssets(AssetManager assets) {
        extractedPath = MediaPathBuilder.buildPath("", assetPath);
        // Folders on the path are made before copying; existing ones are left as they are.
        new File(extractedPath).getParentFile().mkdirs();
        if (!AppStateChecker.copyAsset(assets, assetPath, extractedPath)) {
            // A null path here is what later stops createTransition from building a transition.
            extractedPath = null;
        }
    }

    @Override
    protected final Transition createTransition(ImageObject startObject, ImageObject endObject, int duration) {
        Transition t = null;
        // Empty and null paths both skip the build, so the result is null.
        if (!TextUtils.isEmpty(extractedPath))
            t = new TransitionApng(startObject, endObject, extractedPath, duration);
        return t;
    }
}
