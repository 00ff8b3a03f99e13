/*
 * Only the most recent load may show its template, which is managed through a shared counter. Each
 * load and each recycle increments sLoadToken, and an asynchronous completion applies its fragment
 * only if the token it captured is still the current one. A slower earlier load therefore cannot
 * replace a newer one, and it cannot bring back a template after recycle.
 */
package com.dalrivio.camera.utils;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.recorder.api.RecorderCore;
import com.alvaza.utils.AEFragmentUtils;
import com.dalrivio.camera.model.AETemplateInfo;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Puts an AE template on the camera preview; only one is shown at a time.
 */
public class RecorderAETemplateUtils {

    /**
     * Shared by every load and recycle. Atomic increments and reads keep the comparison consistent
     * when completions run on another thread.
     */
    private static final AtomicInteger sLoadToken = new AtomicInteger();

    public interface LoadListener {
        void onLoadComplete(AETemplateInfo info);

        void onLoadFailed(String errStr);
    }

    /**
     * Loads info's AE data and shows it on the preview instead of the current one; a null info
     * only removes the current template.
     */
    public static void load(final AETemplateInfo info, final LoadListener listener) {
        // This load's ticket. Any later load or recycle makes it stale.
        final int token = sLoadToken.incrementAndGet();
        // The current template goes away at once, before the new one has loaded; for a null info
        // this is all that happens.
        RecorderCore.clearAEFragments();
        if (info == null) {
            return;
        }
        try {
            AEFragmentUtils.load(info.getDataPath(), new AEFragmentUtils.AEFragmentListener() {
                @Override
                public void onLoadComplete(AEFragmentInfo aeFragmentInfo) {
                    // A stale result is dropped. For example, load A takes token 1 and load B
                    // takes token 2; when A completes, 1 != 2, so A is ignored.
                    if (token != sLoadToken.get()) {
                        return;
                    }
                    // The preview is cleared again just before adding, so only this fragment is
                    // shown.
                    RecorderCore.clearAEFragments();
                    RecorderCore.addAEFragment(aeFragmentInfo);
                    if (listener != null) {
                        listener.onLoadComplete(info);
                    }
                }

                @Override
                public void onLoadFailed(int errorType, String errorMsg) {
                    // Failures are not checked against the token, so even a superseded load
                    // reports its failure to its own listener.
                    if (listener != null) {
                        listener.onLoadFailed(errorMsg);
                    }
                }
            });
        } catch (InvalidArgumentException e) {
            if (listener != null) {
                listener.onLoadFailed(e.getMessage());
            }
        }
    }

    /**
     * 移除模板
     */
    public static void recycle() {
        // Makes any pending load stale, so its completion will not add its fragment after the
        // clear.
        sLoadToken.incrementAndGet();
        RecorderCore.clearAEFragments();
    }
}
