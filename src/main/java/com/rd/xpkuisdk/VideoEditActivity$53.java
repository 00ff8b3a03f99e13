/*
 * Supplies a transition backed by a bundled asset file. loadAssets copies the asset to a local
 * path built by MediaPathBuilder, and createTransition wraps that path in a TransitionApng.
 * loadAssets has to run before createTransition, because apngPath stays null until a copy
 * succeeds.
 */
package com.rd.xpkuisdk;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.Transition;
import com.rd.xpk.editor.transition.TransitionApng;
import com.rd.xpkuisdk.utils.AppStateChecker;
import com.rd.xpkuisdk.utils.MediaPathBuilder;
import com.rd.xpkuisdk.model.TransitionEffect;

import java.io.File;

final class VideoEditActivity$53 extends TransitionEffect {
    private final String assetPath = "transition/watch.kxfx";
    private String apngPath;
    final VideoEditActivity activity;

    VideoEditActivity$53(VideoEditActivity activity, int iconResId, int nameResId) {
        super(10, iconResId, nameResId);
        this.activity = activity;
    }

    // Copies the transition asset to local storage; the path is cleared if copying fails
    @Override
    protected final void loadAssets(AssetManager assetManager) {
        this.apngPath = MediaPathBuilder.buildPath("", this.assetPath);
        File file = new File(this.apngPath).getParentFile();
        // Creates the destination directories first so the copy has a folder to write into.
        file.mkdirs();
        if (!AppStateChecker.copyAssetFile(assetManager, this.assetPath, this.apngPath)) {
            this.apngPath = null;
        }
    }

    @Override
    protected final Transition createTransition(ImageObject prev, ImageObject next, int maxTransitionMs) {
        // With no usable path this returns null rather than a transition, so callers must handle a
        // null result.
        return TextUtils.isEmpty(this.apngPath) ? null : new TransitionApng(prev, next, this.apngPath, maxTransitionMs);
    }
}
