package com.alvaza.doodle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alvaza.AlvaZa;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DoodleTest {

    // The engine's media classes refuse to load before the SDK is initialised
    @Before
    public void initialize() throws Exception {
        AlvaZa.initialize(RuntimeEnvironment.getApplication(), null, "key", "secret", false);
    }

    private static DoodleItem stroke(Doodle doodle) {
        doodle.startPaint(0.1f, 0.1f, 1f, 0);
        doodle.painting(0.5f, 0.5f, 1f, 10);
        return doodle.endPaint();
    }

    /**
     * Strokes are kept once drawn, can be taken back and put again, a new stroke drops what was
     * taken back, and a copy keeps the strokes but nothing to put back.
     */
    @Test
    public void strokesCanBeUndoneAndRedone() {
        Doodle doodle = new Doodle();
        doodle.setConfig(new DoodleConfig());
        assertNull(stroke(doodle));

        doodle.getDoodleObject();
        doodle.setPreviewSize(1080, 1920);
        stroke(doodle);
        stroke(doodle);
        assertEquals(2, doodle.getDoodleItemList().size());

        doodle.revoke();
        assertEquals(1, doodle.getDoodleItemList().size());
        assertTrue(doodle.isReduction());
        doodle.reduction();
        assertEquals(2, doodle.getDoodleItemList().size());

        doodle.revoke();
        stroke(doodle);
        assertFalse(doodle.isReduction());
        assertEquals(2, doodle.getDoodleItemList().size());

        doodle.revoke();
        Doodle copy = doodle.copy();
        assertEquals(1, copy.getDoodleItemList().size());
        assertFalse(copy.isReduction());
    }
}
