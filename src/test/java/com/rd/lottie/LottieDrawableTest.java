package com.rd.lottie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.RectF;

import com.alvaza.graphics.BitmapEx;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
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
            return 400;
        }

        @Override
        public int getHeight() {
            return 200;
        }

        @Override
        public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            RectF rect = new RectF(left, top, right, bottom);
            getMatrix().mapRect(rect);
            rects.add(rect);
        }
    }

    private static LottieResult<LottieComposition> load(String json) {
        return LottieCompositionFactory.fromJsonInputStreamSync(
                new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), null);
    }

    /**
     * A composition read from JSON draws its layer, placed and stretched to the canvas, while the
     * layer is shown, and nothing after its out frame.
     */
    @Test
    public void drawsACompositionLoadedFromJson() {
        LottieComposition composition = load("{\"w\":200,\"h\":100,\"fr\":10,\"ip\":0,\"op\":20,\"layers\":["
                + "{\"ty\":1,\"nm\":\"red\",\"sw\":100,\"sh\":50,\"sc\":\"#ff0000\",\"ip\":0,\"op\":10,"
                + "\"ks\":{\"p\":{\"k\":[50,25]}}}]}").getValue();
        assertNotNull(composition);
        assertEquals(2000, composition.getDuration());

        LottieDrawable drawable = new LottieDrawable(RuntimeEnvironment.getApplication());
        drawable.setComposition(composition);
        RecordingCanvas canvas = new RecordingCanvas();
        drawable.setProgress(0.25f);
        drawable.draw(canvas);
        assertEquals(1, canvas.rects.size());
        assertEquals(new RectF(100, 50, 300, 150), canvas.rects.get(0));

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
        assertFalse(picture.isRecycled());
    }

    /**
     * What is no composition gives an error, not a composition.
     */
    @Test
    public void brokenJsonGivesAnError() {
        LottieResult<LottieComposition> result = load("{\"layers\":[");
        assertNull(result.getValue());
        assertNotNull(result.getException());
    }
}
