/*
 * Drives ExportHandler under Robolectric through one export and one cover export, recording each
 * callback in a list so the test can check both order and results. Both SDK entry points are
 * initialised first. The handler's callback supplies a one-image scene and logs the video's
 * duration. The main looper is idled after each call so results posted there arrive before the
 * assertions.
 */
package com.pelvovik.handler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;
import com.pelvovik.api.SdkEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExportHandlerTest {

    /**
     * The screen adds its data to the video the handler exports; a refused export (the licence) comes back as
     * cancelled; a cover's export tells its listener how it ended.
     */
    @Test
    public void exportsTheScreensDataAndReportsTheEnd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both the core SDK and SdkEntry need the application before the handler is built;
        // SdkEntry gets a folder under the app's files directory.
        AlvaZa.initialize(app, null, "key", "secret", false);
        SdkEntry.initialize(app, "key", new File(app.getFilesDir(), "sdk").getPath(), null);
        List<String> events = new ArrayList<>();
        ExportHandler handler = new ExportHandler(app, new ExportHandler.ExportStatueCallBack() {
            @Override
            public void onSuccess(String path) {
                events.add("success");
            }

            @Override
            public void onCancel() {
                events.add("cancel");
            }

            @Override
            public void addData(VirtualVideo virtualVideo) {
                Scene scene = VirtualVideo.createScene();
                try {
                    // A 16x16 ARGB bitmap is enough to give the scene one media item, and
                    // addMedia's checked exception is turned into a test failure.
                    scene.addMedia(new MediaObject(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                virtualVideo.addScene(scene);
                // Logging the duration after addScene shows that the handler's video received the
                // scene; the assertion below expects it to read 3.0.
                events.add("data " + virtualVideo.getDuration());
            }
        });
        handler.onExport(false, new VideoConfig(), true, 0);
        // Callbacks delivered through the main looper run only when the test idles it, so the
        // events list is complete only after this call.
        shadowOf(Looper.getMainLooper()).idle();
        // Order matters here: addData must run before the export is reported as cancelled.
        assertEquals(Arrays.asList("data 3.0", "cancel"), events);

        List<Integer> ends = new ArrayList<>();
        handler.exportCover(app, new File(app.getCacheDir(), "cover.mp4").getPath(),
                new File(app.getCacheDir(), "video.mp4").getPath(), 1, 320, new ExportListener() {
                    @Override
                    public void onExportStart() {
                    }

                    @Override
                    public boolean onExporting(int progress, int max) {
                        return true;
                    }

                    @Override
                    public void onExportEnd(int result, int extra, String path) {
                        ends.add(result);
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        // Only the result code passed to onExportEnd is checked, and the list shows it was
        // reported exactly once.
        assertEquals(Arrays.asList(-401), ends);
    }
}
