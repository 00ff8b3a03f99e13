package com.rd.xpkuisdk;

import static com.rd.xpkuisdk.EditPreviewActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.rd.recorder.RecordConfig;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpkuisdk.utils.MediaPathBuilder;
import com.ve.demo.start.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveCameraActivityTest {

    /** The device: a back and a front camera, storage with room, and the permissions granted. */
    @Before
    public void setUp() {
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            info.orientation = 90;
            ShadowCamera.addCameraInfo(id, info);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        ShadowStatFs.registerStats(storage, 1 << 20, 1 << 19, 1 << 19);
        ShadowStatFs.registerStats(MediaPathBuilder.getDirectory(), 1 << 20, 1 << 19, 1 << 19);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** A touch on the record button (it acts when let go), then the time for the recorder to answer. */
    private static void touch(Activity activity) throws Exception {
        touch(activity.findViewById(R.id.btnRecordRect));
    }

    private static void touch(View button) throws Exception {
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            idle(10);
        }
    }

    /**
     * The camera opens on the back camera and switches to the front one; a touch on the record button records
     * until the next touch; a clip under the shortest length is refused with its message; next hands the clips,
     * joined, back to the caller.
     */
    @Test
    public void recordsClipsWithATouchAndHandsThemBack() throws Exception {
        Activity camera = Robolectric.buildActivity(LiveCameraActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveCameraActivity.class)).setup().get();
        idle(1000);
        assertFalse(RecordConfig.isFrontCamera());
        camera.findViewById(R.id.btnFacingRect).performClick();
        idle(1000);
        assertTrue(RecordConfig.isFrontCamera());

        touch(camera);
        idle(1000);
        touch(camera);
        camera.findViewById(R.id.btnDoneRect).performClick();
        idle(1000);
        assertEquals(camera.getString(R.string.rd_record_too_short), ShadowToast.getTextOfLatestToast());
        assertFalse(camera.isFinishing());

        touch(camera);
        idle(3000);
        touch(camera);
        int recorded = 0;
        for (MediaObject clip : ReflectionHelpers.<List<MediaObject>>getField(camera, "mediaObjects")) {
            recorded += clip.getDuration();
        }
        assertTrue(recorded > 4000);
        // next hands them back as done does; it takes one click in 1.5 s of the wall clock
        View next = camera.findViewById(R.id.btnNextRect);
        assertTrue(next.getHeight() > 0);
        Thread.sleep(1500);
        next.performClick();
        idle(1000);
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        String path = shadowOf(camera).getResultIntent().getStringExtra("intent_key_video_path");
        MediaObject clip = EnhanceVideoEditor.createMediaObject(path);
        assertEquals(recorded, clip.getDuration());
    }

    /** The flash and timer buttons show over the preview; flash lights the back camera, the timer records at 0. */
    @Test
    public void flashAndTimerButtonsWork() throws Exception {
        Device.setUp();
        Activity camera = Robolectric.buildActivity(LiveCameraActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveCameraActivity.class)).setup().get();
        idle(1000);
        View flash = camera.findViewById(R.id.btnFlashRect);
        View timer = camera.findViewById(R.id.btnTimerRect);
        assertTrue(flash.getHeight() > 0 && timer.getHeight() > 0);
        flash.performClick();
        assertTrue(RecordConfig.isFlashOn());
        timer.performClick();
        idle(6000);
        com.ve.demo.content.LocalContent.waitFor(() -> ReflectionHelpers.<Boolean>getField(camera, "recording"));
        // lock shows over the preview and, while recording, lays the lock over the whole screen
        View lock = camera.findViewById(R.id.btnLock);
        assertTrue(lock.getHeight() > 0);
        lock.performClick();
        assertEquals(View.VISIBLE, camera.findViewById(R.id.touchOverlay).getVisibility());
        assertTrue(camera.findViewById(R.id.touchOverlay).getHeight() > 0);
        idle(100);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.touchOverlay).getVisibility());
        // the clip ends here: its result would reach the next test's camera
        touch(camera);
        com.ve.demo.content.LocalContent.waitFor(() -> !ReflectionHelpers.<List<MediaObject>>getField(camera, "mediaObjects").isEmpty());
    }

    /**
     * Square mode takes the camera from the full-frame preview: its facing button flips to the front and back, its
     * flash lights the back camera, a take cancelled there is dropped, and a clip recorded there (the filter strip
     * closed) is handed back.
     */
    @Test
    public void squareModeFlipsFlashesAndRecords() throws Exception {
        Device.setUp();
        Activity camera = Robolectric.buildActivity(LiveCameraActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveCameraActivity.class)).setup().get();
        idle(1000);
        camera.findViewById(R.id.btnModeSwitch).performClick();
        idle(1000);
        View facing = camera.findViewById(R.id.btnFacingSquare);
        assertTrue(facing.getHeight() > 0 && camera.findViewById(R.id.btnFlashSquare).getHeight() > 0);
        assertTrue(camera.findViewById(R.id.btnNextSquare).getHeight() > 0
                && camera.findViewById(R.id.btnPhotoModeSquare).getHeight() > 0);
        // the menu button shows and hides the menu
        View menu = camera.findViewById(R.id.btnMenuSquare);
        assertTrue(menu.getHeight() > 0);
        menu.performClick();
        assertEquals(View.INVISIBLE, camera.findViewById(R.id.menuLayout).getVisibility());
        menu.performClick();
        assertEquals(View.VISIBLE, camera.findViewById(R.id.menuLayout).getVisibility());
        facing.performClick();
        idle(1000);
        assertTrue(RecordConfig.isFrontCamera());
        facing.performClick();
        idle(1000);
        assertFalse(RecordConfig.isFrontCamera());
        camera.findViewById(R.id.btnFlashSquare).performClick();
        assertTrue(RecordConfig.isFlashOn());

        // the filter strip stays closed while recording there; a take cancelled is dropped whole
        touch(camera.findViewById(R.id.btnRecordSquare));
        idle(1000);
        assertEquals(0, camera.findViewById(R.id.filterPanel).getHeight());
        camera.findViewById(R.id.btnCancelRecord).performClick();
        idle(1000);
        assertTrue(ReflectionHelpers.<List<MediaObject>>getField(camera, "mediaObjects").isEmpty());
        touch(camera.findViewById(R.id.btnRecordSquare));
        idle(3500);
        touch(camera.findViewById(R.id.btnRecordSquare));
        // the clip shows on the strip of clips
        ViewGroup strip = camera.findViewById(R.id.squareStrip);
        assertTrue(strip.getHeight() > 0 && strip.getChildAt(0).getWidth() > 1);
        Thread.sleep(1500);
        camera.findViewById(R.id.btnDoneRect).performClick();
        idle(1000);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        String path = shadowOf(camera).getResultIntent().getStringExtra("intent_key_video_path");
        assertTrue(EnhanceVideoEditor.createMediaObject(path).getDuration() > 3000);
    }

    /** Opened as the editor's camera, a picture taken in photo mode is handed back. */
    @Test
    public void editCameraHandsAPictureBack() throws Exception {
        Device.setUp();
        Activity camera = Robolectric.buildActivity(LiveCameraActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveCameraActivity.class)
                        .putExtra("edit_camera_way", true)).setup().get();
        idle(1000);
        camera.findViewById(R.id.btnPhotoModeRect).performClick();
        touch(camera);
        idle(1000);
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertTrue(new File(shadowOf(camera).getResultIntent().getStringExtra("intent_key_picture_path")).exists());
    }

    /**
     * The camera lists the filters of its assets; the filter button opens their strip, and the one picked is the
     * filter the preview is drawn with.
     */
    @Test
    public void filterPickedDrawsThePreview() throws Exception {
        Device.setUp();
        Activity camera = Robolectric.buildActivity(LiveCameraActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveCameraActivity.class)).setup().get();
        idle(1000);
        ViewGroup strip = camera.findViewById(R.id.itemContainer);
        assertEquals(2, strip.getChildCount());
        View panel = camera.findViewById(R.id.filterPanel);
        assertEquals(0, panel.getHeight());
        camera.findViewById(R.id.btnFilterRect).performClick();
        idle(1000);
        assertTrue(panel.getHeight() > 0);

        strip.getChildAt(1).performClick();
        idle(100);
        assertEquals(2, (int) ReflectionHelpers.callStaticMethod(RecordConfig.class, "getPreviewRestricted"));

        // the menu button and the photo mode button show; photo mode takes pictures
        View menu = camera.findViewById(R.id.btnMenuRect);
        assertTrue(menu.getHeight() > 0);
        menu.performClick();
        assertEquals(View.INVISIBLE, camera.findViewById(R.id.menuLayout).getVisibility());
        // so does settings, which shows the menu again
        View settings = camera.findViewById(R.id.btnSettings);
        assertTrue(settings.getHeight() > 0);
        settings.performClick();
        assertEquals(View.VISIBLE, camera.findViewById(R.id.menuLayout).getVisibility());
        View photoMode = camera.findViewById(R.id.btnPhotoModeRect);
        assertTrue(photoMode.getHeight() > 0);
        photoMode.performClick();
        assertTrue(ReflectionHelpers.<Boolean>getField(camera, "photoMode"));
        assertEquals(View.VISIBLE, camera.findViewById(R.id.photoTabRect).getVisibility());
        // turned sideways, the side bar's next button shows
        ReflectionHelpers.callInstanceMethod(camera, "applyRotation", ReflectionHelpers.ClassParameter.from(int.class, 90));
        idle(100);
        assertTrue(camera.findViewById(R.id.btnNextSideLeft).getHeight() > 0);
        // back and close show; a picture taken is saved to the media library and handed back
        assertTrue(camera.findViewById(R.id.btnBack).getHeight() > 0 && camera.findViewById(R.id.btnClose).getHeight() > 0);
        touch(camera);
        idle(1000);
        assertEquals(camera.getString(R.string.rd_save_picture_success), ShadowToast.getTextOfLatestToast());
        assertTrue(camera.isFinishing());
    }
}
