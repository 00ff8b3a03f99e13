package com.alvaza.recorder;

import com.alvaza.internal.editor.ShadowSurfaceRenderer;
import com.alvaza.internal.editor.SurfaceRenderer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/**
 * Stand-in for the native preview compositor behind RecorderPreviewUtil's native_* methods, under Robolectric. It
 * composes nothing real: asked for the camera frame's surface texture it has the preview's renderer make it
 * (ShadowSurfaceRenderer), and each set of preview frames it is handed has the renderer draw a frame.
 */
@Implements(RecorderPreviewUtil.class)
public class ShadowRecorderPreviewUtil {
    private ShadowSurfaceRenderer mRenderer;

    @Implementation
    protected void native_setup(Object textureRenderer, Object surfaceRenderer) {
        if (surfaceRenderer instanceof SurfaceRenderer) {
            mRenderer = Shadow.extract(surfaceRenderer);
        }
    }

    @Implementation
    protected Object native_applyFeature(int featureType, int arg1, int arg2, Object obj) {
        // 1: the camera frame's surface texture, arg1 0 attaches and 1 detaches
        if (featureType == 1 && mRenderer != null) {
            if (arg1 == 0) {
                return mRenderer.attachTexture();
            }
            mRenderer.detachTexture();
        }
        return null;
    }

    @Implementation
    protected int native_setPreviewFrames(Object[] frameObjectsArray, long pts) {
        if (mRenderer != null) {
            mRenderer.requestFrame(pts / 1000);
        }
        return frameObjectsArray == null ? 0 : frameObjectsArray.length;
    }
}
