/*
 * Tests Lottie loading and drawing: parsing a composition from JSON, drawing one solid layer onto
 * a recording canvas, keeping an oversized image asset intact, the alpha handling of a blur
 * effect, and the error result for broken JSON. RecordingCanvas maps each drawn rectangle through
 * its current matrix, so the tests check placement in canvas pixels. load is the shared
 * synchronous parse path for every test.
 */
package com.rd.lottie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.graphics.Rect;
import android.graphics.RectF;

import com.alvaza.graphics.BitmapEx;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.graphics.RenderNode;
import com.rd.lottie.animation.keyframe.effect.EffectsKeyframeAnimation;
import com.rd.lottie.model.animatable.AnimatableFloatValue;
import com.rd.lottie.model.animatable.effect.AnimatableEffects;
import com.rd.lottie.model.content.ContentDraw;
import com.rd.lottie.manager.ImageAssetManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LottieDrawableTest {

    /**
     * Keeps each rectangle drawn, in the canvas's own pixels.
     */
    private static class RecordingCanvas extends Canvas {
        final List<RectF> rects = new ArrayList<>();

        @Override
        public int getWidth() {
            // A fixed 400x200 canvas is twice the 200x100 composition, so the drawable scales by
            // 2.
            return 400;
        }

        @Override
        public int getHeight() {
            return 200;
        }

        @Override
        public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            RectF rect = new RectF(left, top, right, bottom);
            // Mapping through the current matrix folds the drawable's scale and offset into the
            // recorded rectangle.
            getMatrix().mapRect(rect);
            rects.add(rect);
        }
    }

    private static LottieResult<LottieComposition> load(String json) {
        // Parses synchronously; the result holds either a composition or an exception.
        return LottieCompositionFactory.fromJsonInputStreamSync(
                new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), null);
    }

    /**
     * A composition read from JSON draws its layer, placed and stretched to the canvas, while the
     * layer is shown, and nothing after its out frame.
     */
    @Test
    public void drawsACompositionLoadedFromJson() {
        // fr 10 with ip 0 and op 20 is 20 frames at 10 fps, or 2000 ms. The 100x50 red solid sits
        // at position 50,25 and is shown from frame 0 up to frame 10.
        LottieComposition composition = load("{\"w\":200,\"h\":100,\"fr\":10,\"ip\":0,\"op\":20,\"layers\":["
                + "{\"ty\":1,\"nm\":\"red\",\"sw\":100,\"sh\":50,\"sc\":\"#ff0000\",\"ip\":0,\"op\":10,"
                + "\"ks\":{\"p\":{\"k\":[50,25]}}}]}").getValue();
        assertNotNull(composition);
        assertEquals(2000, composition.getDuration());

        LottieDrawable drawable = new LottieDrawable(RuntimeEnvironment.getApplication());
        drawable.setComposition(composition);
        RecordingCanvas canvas = new RecordingCanvas();
        // Progress 0.25 of 20 frames is frame 5, inside the layer's 0 to 10.
        drawable.setProgress(0.25f);
        drawable.draw(canvas);
        assertEquals(1, canvas.rects.size());
        // In composition space the solid covers 50..150 by 25..75; scaled by 2 this gives 100,50
        // to 300,150.
        assertEquals(new RectF(100, 50, 300, 150), canvas.rects.get(0));

        // Progress 0.75 is frame 15, after the layer's op of 10. The canvas list is not cleared,
        // so the count staying at 1 means nothing new was drawn.
        drawable.setProgress(0.75f);
        drawable.draw(canvas);
        assertEquals(1, canvas.rects.size());
    }

    /**
     * A picture too big for the image cache is handed out whole, not recycled by the cache as it
     * is put there.
     */
    @Test
    public void pictureLargerThanTheCacheIsNotRecycled() {
        LottieComposition composition = load("{\"w\":200,\"h\":100,\"fr\":10,\"ip\":0,\"op\":20,"
                + "\"assets\":[{\"id\":\"image_0\",\"w\":200,\"h\":100,\"u\":\"\",\"p\":\"a.png\"}],\"layers\":[]}").getValue();
        LottieDrawable drawable = new LottieDrawable(RuntimeEnvironment.getApplication());
        drawable.setComposition(composition);
        drawable.setImageAssetDelegate(new ImageAssetDelegate() {
            @Override
            public Resource<?> fetchResource(LottieImageAsset asset) {
                // The delegate hands back a 5000x5000 bitmap for the 200x100 asset, far larger
                // than the asset itself.
                return ImageAssetManager.BitmapResource.obtain(BitmapEx.createBitmap(5000, 5000, null), null);
            }

            @Override
            public Resource<?> fetchResourceBg(LottieImageAsset asset) {
                return null;
            }

            @Override
            public void recycle() {
            }
        });
        BitmapEx picture = (BitmapEx) drawable.getImageAsset("image_0").getContent();
        // The bitmap handed out must still be usable, not recycled.
        assertFalse(picture.isRecycled());
    }

    /**
     * A layer whose last effect is a blur is drawn frame after frame with its content at full strength: the layer's
     * alpha goes only to the blurred node as it is composited, not to the paint the next frame's content is drawn
     * with.
     */
    @Test
    public void blurredLayerTakesItsAlphaOnce() {
        // A single Gaussian Blur with Blurriness 10 makes the blur the layer's last effect.
        List<AnimatableEffects.EffectValue> values = new ArrayList<>();
        values.add(new AnimatableEffects.AnimatableSliderEffectValue("Blurriness", null, new AnimatableFloatValue(10f)));
        List<AnimatableEffects.AnimatableEffect> list = new ArrayList<>();
        list.add(new AnimatableEffects.AnimatableEffect("Gaussian Blur", null, 29, 3, values));
        EffectsKeyframeAnimation effects = new EffectsKeyframeAnimation(new AnimatableEffects(list));
        final List<Paint> contentPaints = new ArrayList<>();
        // The content records every paint it is drawn with. It returns false for mesh drawing.
        ContentDraw content = new ContentDraw(new Rect(0, 0, 200, 100), 200, 100) {
            @Override
            public boolean onDraw(Canvas canvas, Paint paint) {
                contentPaints.add(paint);
                return true;
            }

            @Override
            public boolean onDrawMesh(Canvas canvas, int meshWidth, int meshHeight, float[] verts, Paint paint) {
                return false;
            }

            @Override
            public void destroy() {
            }
        };
        final List<Paint> nodePaints = new ArrayList<>();
        // Records the paint that each composited node is drawn with.
        Canvas canvas = new RecordingCanvas() {
            @Override
            public void drawNode(RenderNode node, Paint paint) {
                nodePaints.add(paint);
            }
        };
        Paint layerPaint = new Paint();
        layerPaint.setAlpha(128);
        // Two frames, at progress 0 and 0.5, with the same half-alpha layer paint.
        for (int frame = 0; frame < 2; frame++) {
            effects.setProgress(frame / 2f);
            effects.drawEffect(canvas, content, layerPaint);
        }
        assertEquals(2, nodePaints.size());
        // The second frame's content paint must not be the paint used to composite the first
        // frame's node, so the alpha given to the node does not leak into content drawing.
        assertNotSame(nodePaints.get(0), contentPaints.get(1));
    }

    /**
     * What is no composition gives an error, not a composition.
     */
    @Test
    public void brokenJsonGivesAnError() {
        // Truncated JSON.
        LottieResult<LottieComposition> result = load("{\"layers\":[");
        assertNull(result.getValue());
        assertNotNull(result.getException());
    }
}
