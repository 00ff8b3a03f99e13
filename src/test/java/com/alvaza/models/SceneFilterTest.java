package com.alvaza.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.alvaza.AlvaZa;
import com.alvaza.internal.editor.MediaFileReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SceneFilterTest {

    // The engine's media classes refuse to load before the SDK is initialised
    @Before
    public void initialize() throws Exception {
        AlvaZa.initialize(RuntimeEnvironment.getApplication(), null, "key", "secret", false);
    }

    private static MediaObject image() throws Exception {
        return new MediaObject(Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888));
    }

    private static List<Integer> ids(List<VisualFilterConfig> filters) {
        List<Integer> ids = new ArrayList<>();
        for (VisualFilterConfig filter : filters) {
            ids.add(filter.getId());
        }
        return ids;
    }

    /**
     * A scene's filter goes to every media and its background, and a new filter replaces the old;
     * a list of filters skips its empty places.
     */
    @Test
    public void sceneFilterReplacesTheFiltersOfAllItsMedia() throws Exception {
        MediaObject first = image();
        MediaObject second = image();
        MediaObject background = image();
        Scene scene = new Scene().addMedia(first).addMedia(second);
        scene.setBackground(background);

        scene.changeFilter(5);
        scene.changeFilter(new VisualFilterConfig(7));
        for (MediaObject media : Arrays.asList(first, second, background)) {
            assertEquals(Arrays.asList(7), ids(media.getFilterList()));
        }

        scene.changeFilterList(Arrays.asList(new VisualFilterConfig(2), null, new VisualFilterConfig(4)));
        assertEquals(Arrays.asList(2, 4), ids(second.getFilterList()));
        assertEquals(Arrays.asList(2, 4), ids(scene.getFilterList()));
    }

    /**
     * A custom filter registered after another was unregistered gets an id of its own, so it
     * replaces none of those still registered.
     */
    @Test
    public void customFilterRegisteredAfterAnUnregisterGetsItsOwnId() {
        Context context = RuntimeEnvironment.getApplication();
        AlvaZa.unregisterAllCustomFilters();
        int first = AlvaZa.registerCustomFilter(context, new VisualCustomFilter());
        int second = AlvaZa.registerCustomFilter(context, new VisualCustomFilter());
        assertTrue(AlvaZa.unregisterCustomFilter(first));
        int third = AlvaZa.registerCustomFilter(context, new VisualCustomFilter());
        assertNotEquals(second, third);
        AlvaZa.unregisterAllCustomFilters();
    }

    /**
     * A video whose one edit is the adjustment panel's shadows (its filter of id 0) counts as
     * edited, so an export renders it rather than copying the source file.
     */
    @Test
    public void aShadowsAdjustmentIsAnEdit() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "adjust.mp4");
        MediaFileReader.writeMp4(file, 2000, 320, 240);
        MediaObject video = new MediaObject(file.getPath());
        assertTrue(video.getInternalObj().isOnlyThisVideo());

        VisualFilterConfig adjustment = new VisualFilterConfig(0);
        adjustment.setShadows(0.3f);
        video.changeFilterList(Arrays.asList(adjustment));

        assertFalse(video.getInternalObj().isOnlyThisVideo());
    }
}
