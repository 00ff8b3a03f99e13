package com.alvaza.internal.editor.modal;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DoodleObjectTest {

    /**
     * A brush's grain texture set to invert its colours tells the engine so.
     */
    @Test
    public void grainTextureSendsItsInversion() {
        Map<String, Object> datas = new HashMap<>();
        new DoodleObject.GrainTexture("grain.png").setRevert(true).toParcel(datas);
        assertEquals(true, datas.get("revert"));
    }
}
