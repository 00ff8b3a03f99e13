/*
 * Draws user-supplied content for one frame. Each draw call saves a layer bounded by rect with the
 * given paint, turns the current time into a progress value relative to the item's own start and
 * length, lets the item draw, and then restores to the saved count. AE fragment timelines are
 * first centered and scaled to fit inside the canvas.
 */
package com.alvaza.utils.internal;

import android.graphics.Rect;

import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.models.CanvasObject;
import com.alvaza.models.CustomDrawObject;
import com.alvaza.models.internal.AEFragTimeLineInfo;
import com.alvaza.models.internal.CustomDrawTimeline;
import com.alvaza.utils.internal.ext.ExtVirtualVideo;

public class CustomDrawTimelineHandler {
    private static final String TAG = "CustomDrawTimelineHandl";

    /**
     * A canvas wrapper already bound to the object is reused and pointed at the new canvas, which
     * relies on it being a CanvasObjectImpl. A new wrapper is created only when none is bound yet.
     */
    public static void drawCustomDrawObject(Canvas canvas, ExtVirtualVideo timeline, CustomDrawObject drawObject, float time, Rect rect, Paint paint) {
        CanvasObject bindCanvasObjectInternal = drawObject.getCanvasObject();
        if (bindCanvasObjectInternal == null) {
            bindCanvasObjectInternal = new CanvasObjectImpl(canvas);
        } else {
            ((CanvasObjectImpl) bindCanvasObjectInternal).setCanvas(canvas);
        }
        drawObject.bindCanvasObjectInternal(bindCanvasObjectInternal, timeline);

        int saveLayer = canvas.saveLayer(rect.left, rect.top, rect.right, rect.bottom, paint);

        // Progress is time relative to the object's span: start 2, duration 4 and time 3 give
        // 0.25. Times outside the span give values below 0 or above 1.
        float progress = (time - drawObject.getTimelineFrom()) / drawObject.getDuration();
        drawObject.draw(bindCanvasObjectInternal, progress);
        canvas.restoreToCount(saveLayer);
    }

    public static void drawCustomTimelineCheckFirst(Canvas canvas, CustomDrawTimeline timeline) {
        if (timeline instanceof AEFragTimeLineInfo) {
            AEFragTimeLineInfo aeFragTimeLineInfo = (AEFragTimeLineInfo) timeline;

            int width = aeFragTimeLineInfo.getAeFragmentInfo().getWidth();
            int height = aeFragTimeLineInfo.getAeFragmentInfo().getHeight();
            int canvasWidth = canvas.getWidth();
            int canvasHeight = canvas.getHeight();
            // Fits the fragment inside the canvas while keeping its aspect ratio, then centers it.
            // A 1000x1000 canvas and a 500x250 fragment give scale 2, size 1000x500 and offset (0,
            // 250).
            float current_scale = Math.min((float) canvasWidth / (float) width, (float) canvasHeight / (float) height);

            int w = (int) (current_scale * width);
            int h = (int) (current_scale * height);
            int x = (int) ((canvasWidth + 0.F - w) / 2);
            int y = (int) ((canvasHeight + 0.F - h) / 2);

            canvas.translate(x, y);
        }
    }

    public static void drawCustomTimeline(Canvas canvas, CustomDrawTimeline timeline, float time, Rect rect, Paint paint) {
        int saveCount = canvas.saveLayer(rect.left, rect.top, rect.right, rect.bottom, paint);
        // The centering translate is applied after the layer is saved, so it falls between the
        // saveLayer and restoreToCount calls.
        drawCustomTimelineCheckFirst(canvas, timeline);
        float progress = (time - timeline.getStartTime()) / timeline.getDuration();
        LogUtil.i(TAG, "drawCustomTimeline: " + canvas + " " + time + " childProgress:" + progress + " timeline:" + timeline);
        timeline.onDraw(canvas, progress);
        canvas.restoreToCount(saveCount);
    }

}
