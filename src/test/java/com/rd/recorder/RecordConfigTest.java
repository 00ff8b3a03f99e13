/*
 * Tests RecordConfig's static state and the Recorder's stop and release path. One test binds the
 * camera preview to containers of two screens and checks where the preview view ends up, and the
 * camera side taken from the config. The other records to a file and releases the recorder right
 * after stopping. Because RecordConfig is static, the finally block unregisters the screen and
 * restores a default config, so later tests start from it.
 */
package com.rd.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.opengl.EGL14;
import android.widget.FrameLayout;

import com.ve.demo.content.LocalContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class RecordConfigTest {

    private static FrameLayout container(Activity activity) {
        FrameLayout container = new FrameLayout(activity);
        // The container becomes the activity's content. The second container below uses the same
        // screen as its context but is never put in its layout.
        activity.setContentView(container);
        return container;
    }

    /**
     * One camera preview is shown at a time: binding again moves it, another screen's unregister
     * leaves it, its own screen's unregister takes it away; the camera side comes from the settings.
     */
    @Test
    public void previewIsBoundToOneContainerOfItsScreen() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout first = container(screen);
        FrameLayout second = new FrameLayout(screen);
        try {
            RecordConfig.setConfig(new RecordConfigBuilder().setFrontCamera(true).build());
            // No capture is running, so stopCapture gives -1.
            assertEquals(-1, RecordConfig.stopCapture());
            assertTrue(RecordConfig.isFrontCamera());

            RecordConfig.bindPreview(first, null);
            assertEquals(1, first.getChildCount());
            assertTrue(RecordConfig.isFrontCamera());
            // Binding again moves the single preview view out of first and into second.
            RecordConfig.bindPreview(second, null);
            assertEquals(0, first.getChildCount());
            assertEquals(1, second.getChildCount());

            // Unregistering a screen other than the preview's own leaves the preview in place.
            RecordConfig.unregister(other);
            assertEquals(1, second.getChildCount());
            RecordConfig.unregister(screen);
            assertEquals(0, second.getChildCount());
            assertTrue(RecordConfig.isCameraBusy());
            assertEquals(-1, RecordConfig.cancelCapture());
        } finally {
            RecordConfig.unregister(screen);
            // A default builder config turns the front camera off, which is checked after the
            // finally block.
            RecordConfig.setConfig(new RecordConfigBuilder().build());
        }
        assertFalse(RecordConfig.isFrontCamera());
    }

    /**
     * A recording stopped just before its recorder is released, as a screen that closes while
     * recording does, still ends on the encoder and leaves its clip.
     */
    @Test
    public void releaseRightAfterAStopStillEndsTheClip() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        File clip = new File(screen.getCacheDir(), "clip.mp4");
        Recorder recorder = new Recorder(screen, null);
        recorder.checkSdkVersion();
        recorder.setRecordType(2);
        recorder.setEglContext(EGL14.eglGetCurrentContext());
        // The stream server setting is used as the clip's output file path.
        RecorderCore.getStreamConfig().setServer(clip.getPath());
        recorder.startRecord();
        // Waiting until recording has really started keeps the stop from racing the start.
        LocalContent.waitFor(recorder::isRecording);
        recorder.stopRecord();
        // release is called right after stopRecord with no wait, yet the clip must still end up
        // with bytes in it.
        recorder.release();
        assertTrue(clip.length() > 0);
    }
}
