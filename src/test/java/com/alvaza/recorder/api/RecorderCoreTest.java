/*
 * Exercises the static RecorderCore API under Robolectric: camera-permission gating of the
 * preview, setting the same tone list again, which formats are accepted for background sound, and
 * an overlay added before its container has a size. RecorderCore is used only through static
 * calls, so tests that prepare it reset it in a finally block to keep prepared state from carrying
 * into later tests. The SDK is initialised before every test.
 */
package com.alvaza.recorder.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.alvaza.AlvaZa;
import com.alvaza.models.VisualFilterConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecorderCoreTest {

    @Before
    public void initialize() throws Exception {
        AlvaZa.initialize(RuntimeEnvironment.getApplication(), null, "key", "secret", false);
    }

    /**
     * Keeps the permission failures the recorder reports.
     */
    private static IRecorderCallBack permissionFailuresInto(List<Integer> failures) {
        // A dynamic proxy stands in for the whole callback interface. onPermissionFailed appends
        // its first argument, the failure code, to the list, and every call returns null.
        return (IRecorderCallBack) Proxy.newProxyInstance(IRecorderCallBack.class.getClassLoader(),
                new Class<?>[]{IRecorderCallBack.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onPermissionFailed")) {
                        failures.add((Integer) args[0]);
                    }
                    return null;
                });
    }

    /**
     * Without the camera permission the recorder reports -101 and shows nothing; with it the camera
     * preview fills the container until the recorder is reset.
     */
    @Test
    public void cameraPreviewWaitsForThePermission() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        List<Integer> failures = new ArrayList<>();
        try {
            // Camera permission is not granted yet, so prepare reports -101 through the callback
            // and adds no preview view.
            RecorderCore.prepare(container, permissionFailuresInto(failures));
            assertEquals(Arrays.asList(-101), failures);
            assertEquals(0, container.getChildCount());

            // The same container is prepared again after granting. Its single child is then the
            // camera preview, and queueEvent accepts work.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            RecorderCore.prepare(container, permissionFailuresInto(failures));
            assertEquals(1, container.getChildCount());
            assertTrue(RecorderCore.queueEvent(() -> { }));
        } finally {
            // Runs even when an assertion fails, so the next test starts unprepared. After the
            // reset the preview is removed and queueEvent refuses work.
            RecorderCore.resetPrepared();
        }
        assertEquals(0, container.getChildCount());
        assertFalse(RecorderCore.queueEvent(() -> { }));
    }

    /**
     * A tone list set again as it is (as the preview's start does with the stored one) keeps its filters.
     */
    @Test
    public void toneListSetAgainKeepsItsFilters() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        List<VisualFilterConfig> tones = new ArrayList<>(Arrays.asList(new VisualFilterConfig(VisualFilterConfig.FILTER_ID_NORMAL)));
        try {
            RecorderCore.prepare(container, permissionFailuresInto(new ArrayList<>()));
            // Passing the very list that is already set must not empty it; this second call is the
            // case under test.
            RecorderCore.setToneList(tones);
            RecorderCore.setToneList(tones);
            assertEquals(1, tones.size());
        } finally {
            // Clears the stored list before the reset so it does not carry into other tests.
            RecorderCore.setToneList(null);
            RecorderCore.resetPrepared();
        }
    }

    /**
     * Background sound for a recording is taken from mp4 or m4a files only.
     */
    @Test
    public void recordingSoundMustBeMp4OrM4a() {
        String out = RuntimeEnvironment.getApplication().getCacheDir() + "/record.mp4";
        // Only the music path's extension differs: .mp3 is refused and .m4a is accepted. The
        // overload without music is accepted too, and no prepare is done first.
        assertFalse(RecorderCore.startRecord(out, "/music/song.mp3", 1));
        assertTrue(RecorderCore.startRecord(out, "/music/song.m4a", 1));
        assertTrue(RecorderCore.startRecord(out));
    }

    /**
     * An overlay added before its container is laid out, then given a rect, renders once the container has its size.
     */
    @Test
    public void overlayAddedBeforeLayoutRendersInItsRect() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        View label = new View(activity);
        label.setMinimumWidth(100);
        label.setMinimumHeight(40);
        // A minimal overlay builder whose view is the fixed-size label; its clean-up and refresh
        // hooks do nothing.
        OSDBuilder osd = new OSDBuilder(activity) {
            @Override
            protected void cleanUp() {
            }

            @Override
            protected void onRefreshOSDView(View osdView) {
            }

            @Override
            protected View getOSDView(Context context) {
                return label;
            }
        };
        // Added before setContentView, so the container has no size at this point.
        View osdView = osd.addView(container, true, 0);
        activity.setContentView(container);
        // Running the main looper lets the layout pass happen, so the container gets its size.
        shadowOf(Looper.getMainLooper()).idle();
        // A normalised rect: on a 720x1280 frame it spans x 72 to 360 and y 128 to 256, an area of
        // 288x128.
        osd.setOSDRect(new RectF(0.1f, 0.1f, 0.5f, 0.2f), null);
        assertNotNull(osd.refreshOSD(osdView, 720, 1280, 720, 1280, false, 720, 1280, new RectF()));
    }

}
