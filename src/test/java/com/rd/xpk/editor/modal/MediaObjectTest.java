package com.rd.xpk.editor.modal;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MediaObjectTest {

    private static Rect fit(int width, int height, float ratio) {
        Rect rect = new Rect();
        MediaObject.fitRect(width, height, ratio, rect);
        return rect;
    }

    /**
     * A picture of another shape sits centred in the view, touching two of its sides.
     */
    @Test
    public void fitRectCentresTheRatioInTheView() {
        assertEquals(new Rect(0, 60, 1920, 1020), fit(1920, 1080, 2f));
        assertEquals(new Rect(420, 0, 1500, 1080), fit(1920, 1080, 1f));
        assertEquals(new Rect(0, 0, 1920, 1080), fit(1920, 1080, 1920f / 1080f));
    }

    /**
     * The editor keeps a rectangle in one number: edges, negative ones too, come back as they went.
     */
    @Test
    public void packedRectComesBackWhole() {
        Rect rect = new Rect(-10, 20, 32767, -32767);
        assertEquals(rect, MediaObject.unpackRect(MediaObject.packRect(rect)));
        assertEquals(new Rect(0, 0, 0, 0), MediaObject.unpackRect(0L));
    }

    /**
     * A child listed twice joins the group once, and the group still lays out all it holds.
     */
    @Test
    public void groupTakesARepeatedChildOnce() {
        ImageObject first = new ImageObject("a.jpg", 1000, 100, 100);
        ImageObject second = new ImageObject("b.jpg", 2000, 100, 100);
        MediaObjectGroup group = new MediaObjectGroup(Arrays.<MediaObject>asList(first, second, first));
        assertEquals(2, group.getChildCount());
        assertEquals(3000, group.getSourceLength());
    }
}
