/*
 * Checks that ThemeManager.addSceneList calls the callback's onEnd once per call: synchronously
 * when the handler has no theme, and later when a theme is set.
 */
package com.pelvovik.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alvaza.models.Scene;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.model.theme.ThemeData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {

    /**
     * Scenes added are reported done once: at once without a theme, after the background work with one.
     */
    @Test
    public void addedScenesEndOnce() throws Exception {
        EditDataHandler handler = new EditDataHandler(RuntimeEnvironment.getApplication(), null, null);
        int[] ends = new int[1];
        // The callback counts onEnd calls in a one-element array, which the anonymous class can
        // update.
        ThemeManager.OnThemeCallback callback = new ThemeManager.OnThemeCallback() {
            @Override
            public void onEnd() {
                ends[0]++;
            }

            @Override
            public EditDataHandler getParamHandler() {
                return handler;
            }

            @Override
            public List<Scene> getSceneList() {
                return new ArrayList<>();
            }
        };
        ThemeManager.getInstance().addSceneList(new ArrayList<>(), 0, callback);
        assertEquals(1, ends[0]);

        handler.setThemeInfo(new ThemeData(null, null, null));
        ThemeManager.getInstance().addSceneList(new ArrayList<>(), 0, callback);
        // The count is still one right after the call, so with a theme the end is reported from
        // background work, not before addSceneList returns.
        assertEquals(1, ends[0]);
        // Waits up to 100 rounds of 20 ms, idling the main looper so that a posted onEnd can run,
        // and stops as soon as the count moves.
        for (int i = 0; i < 100 && ends[0] == 1; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, ends[0]);
    }
}
