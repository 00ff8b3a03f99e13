package com.dalrivio.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.CoreHelper;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.Particle;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.recorder.api.RecorderCore;
import com.alvaza.recorder.api.RecorderParticleEffectCtrl;
import com.alvaza.recorder.modal.Frame;
import com.dalrivio.camera.R;
import com.dalrivio.camera.api.SdkEntry;
import com.dalrivio.camera.api.manager.CameraConfiguration;
import com.alibaba.android.mnnkit.actor.HandGestureDetector;
import com.alibaba.android.mnnkit.entity.HandGestureDetectionReport;
import com.alibaba.android.mnnkit.entity.MNNFlipType;
import com.dalrivio.camera.fragment.BeautyFragment;
import com.dalrivio.camera.model.bean.BeautyFaceInfo;
import com.ve.demo.start.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecorderActivityTest {

    /** The camera works on an initialised SDK (whose licence still refuses its features). */
    @Before
    public void initialize() throws Exception {
        AlvaZa.initialize(RuntimeEnvironment.getApplication(), null, "key", "secret", false);
        Device.setUp();
    }

    private static final List<ActivityController<RecorderActivity>> sOpened = new ArrayList<>();

    @After
    public void uninitialize() {
        for (ActivityController<RecorderActivity> controller : sOpened) {
            controller.pause().stop().destroy();
        }
        sOpened.clear();
        ReflectionHelpers.setStaticField(CoreHelper.class, "mInitialized", false);
    }

    private static RecorderActivity open(Intent intent, boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO);
        }
        ActivityController<RecorderActivity> controller = Robolectric.buildActivity(RecorderActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), RecorderActivity.class)).setup();
        sOpened.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Lets the device and the engine run while the main looper turns, until done (at most 30 s, as a loaded machine needs).
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    /** The camera is open once its preview has had frames. */
    private static RecorderActivity openCamera(Intent intent) throws InterruptedException {
        RecorderActivity camera = open(intent, true);
        waitFor(() -> !RecorderCore.isPreparing() && ShadowCamera.getLastOpenedCameraId() == 1);
        return camera;
    }

    /**
     * record asks the licence, which refuses; the editor's photo and video entries start the camera in their mode.
     */
    @Test
    public void entriesStartTheCamera() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SdkEntry.record(host, 1);
        assertNull(shadowOf(host).getNextStartedActivity());
        SdkEntry.onPhotoCamera(host, 2);
        SdkEntry.onVideoCamera(host, 3);
        for (int mode = 1; mode <= 2; mode++) { // the latest first
            Intent started = shadowOf(host).getNextStartedActivity();
            assertEquals(RecorderActivity.class.getName(), started.getComponent().getClassName());
            assertTrue(started.getBooleanExtra("edit_camera_way", false));
            assertEquals(mode, started.getIntExtra("only_mode", 0));
        }
    }

    /**
     * The menu opens a panel, which back (or the timer) closes before it leaves; the album entry returns its own
     * result; a refused camera closes.
     */
    @Test
    public void menuAndBack() {
        RecorderActivity camera = open(new Intent(), true);
        View panel = camera.findViewById(R.id.fragment);
        camera.findViewById(R.id.tvBeautify).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(camera.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof BeautyFragment);
        // the timer, tapped over a panel, closes it: the clip it starts can be stopped
        camera.findViewById(R.id.tvCountDown).performClick();
        assertTrue(camera.findViewById(R.id.btnRecorder).isShown());
        camera.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(camera.isFinishing());
        camera.onBackPressed();
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camera).getResultCode());

        camera = open(new Intent(), true);
        camera.findViewById(R.id.ivAlbum).performClick();
        assertTrue(camera.isFinishing());
        assertEquals(SdkEntry.RESULT_CAMERA_TO_ALBUM, shadowOf(camera).getResultCode());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        camera = open(new Intent(), false);
        camera.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(camera.isFinishing());
    }

    private static void pressRecord(RecorderActivity camera) {
        long now = SystemClock.uptimeMillis();
        View button = camera.findViewById(R.id.btnRecorder);
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /**
     * In photo mode the record button takes a picture of the asked size (720x1280 by default), and returns its path.
     */
    @Test
    public void photoReturnsItsPath() throws Exception {
        RecorderActivity camera = openCamera(new Intent().putExtra("edit_camera_way", true).putExtra("only_mode", 2));
        pressRecord(camera);
        waitFor(camera::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        String path = shadowOf(camera).getResultIntent().getStringExtra(SdkEntry.INTENT_KEY_PICTURE_PATH);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, size);
        assertEquals(720, size.outWidth);
        assertEquals(1280, size.outHeight);
    }

    /**
     * Record starts and stops a clip; shot for the editor, it returns at once with its path and the clip list.
     */
    @Test
    public void recordMakesAClip() throws Exception {
        RecorderActivity camera = openCamera(new Intent().putExtra("edit_camera_way", true).putExtra("only_mode", 1));
        pressRecord(camera);
        waitFor(RecorderCore::isRecording);
        String clip = ReflectionHelpers.getField(camera, "mRecordingFile");
        TextView time = camera.findViewById(R.id.tvTime);
        waitFor(() -> time.getText().toString().equals("00:01"));
        pressRecord(camera);
        waitFor(camera::isFinishing);
        Intent result = shadowOf(camera).getResultIntent();
        assertEquals(clip, result.getStringExtra(SdkEntry.INTENT_KEY_VIDEO_PATH));
        assertEquals(Collections.singletonList(clip), result.getStringArrayListExtra(SdkEntry.INTENT_KEY_VIDEO_LIST_PATH));
        assertTrue(new File(clip).length() > 0);
    }

    /** Records a clip while the menu's time (mm:ss, with the clips before) goes on a second. */
    private static void recordClip(RecorderActivity camera) throws InterruptedException {
        TextView time = camera.findViewById(R.id.tvTime);
        String before = time.getVisibility() == View.VISIBLE ? time.getText().toString() : "00:00";
        pressRecord(camera);
        waitFor(RecorderCore::isRecording);
        waitFor(() -> time.getText().toString().compareTo(before) > 0);
        pressRecord(camera);
        waitFor(() -> !RecorderCore.isRecording());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Two clips recorded one after the other complete into one video of their joined length, returned with the clips.
     * With the speed bar open, the menu's Filter (scrolled to) takes a touch on it, not complete; the panel closed
     * leaves the menu as it was (the clips' time, no Video/Photo switch, which would leave with a picture alone).
     */
    @Test
    public void twoClipsCompleteIntoOne() throws Exception {
        RecorderActivity camera = openCamera(new Intent());
        recordClip(camera);
        recordClip(camera);
        assertEquals(2, camera.getVideoList());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.ivDelete).getVisibility());
        camera.findViewById(R.id.tvSpeed).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View filter = camera.findViewById(R.id.tvFilter);
        camera.findViewById(R.id.svMenu).scrollTo(0, filter.getBottom());
        int[] at = new int[2];
        filter.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            camera.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                    at[0] + filter.getWidth() / 2f, at[1] + filter.getHeight() / 2f, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, camera.findViewById(R.id.fragment).getVisibility());
        camera.onBackPressed();
        assertFalse(camera.findViewById(R.id.cmv_rec_photo).isShown());
        assertTrue(camera.findViewById(R.id.tvTime).isShown());
        camera.findViewById(R.id.ivComplete).performClick();
        waitFor(camera::isFinishing);
        Intent result = shadowOf(camera).getResultIntent();
        List<String> clips = result.getStringArrayListExtra(SdkEntry.INTENT_KEY_VIDEO_LIST_PATH);
        assertEquals(2, clips.size());
        float first = VirtualVideo.getMediaInfo(clips.get(0), null), second = VirtualVideo.getMediaInfo(clips.get(1), null);
        assertTrue(first >= 1 && second > 0);
        assertEquals(first + second, VirtualVideo.getMediaInfo(result.getStringExtra(SdkEntry.INTENT_KEY_VIDEO_PATH), null), 1e-3f);
    }

    /**
     * Flip opens the other camera: the front one first, then the back one, whose flash Flash turns on (shown orange).
     */
    @Test
    public void flipSwitchesCamera() throws Exception {
        RecorderActivity camera = openCamera(new Intent());
        assertTrue(RecorderCore.isFaceFront());
        camera.findViewById(R.id.tvFlip).performClick();
        waitFor(() -> ShadowCamera.getLastOpenedCameraId() == 0 && !RecorderCore.isPreparing());
        assertFalse(RecorderCore.isFaceFront());
        TextView flash = camera.findViewById(R.id.tvFlashLamp);
        assertEquals(0xFFFFFFFF, flash.getCurrentTextColor());
        flash.performClick();
        assertTrue(RecorderCore.getFlashMode());
        assertEquals(0xFFFF8A00, flash.getCurrentTextColor());
    }

    /**
     * A filter effect added over the camera's preview is taken, and removed again.
     */
    @Test
    public void filterEffectAddsAndRemoves() throws Exception {
        openCamera(new Intent());
        EffectInfo effect = new EffectInfo(VisualFilterConfig.FILTER_ID_GRAY);
        assertNotNull(RecorderCore.addFilterEffect(effect));
        assertTrue(RecorderCore.removeFilterEffect(effect));
        assertFalse(RecorderCore.clearFilterEffects());
    }

    /**
     * Clearing all the recording's resources clears its particles too.
     */
    @Test
    public void clearAllResourceClearsParticles() throws Exception {
        openCamera(new Intent());
        assertNotNull(RecorderCore.addPartilce(new Particle()));
        RecorderCore.clearAllResource();
        assertFalse(RecorderCore.clearParticleEffects());
    }

    /**
     * A particle of 4 s over the camera advances with the recording's time: a quarter through at 1 s.
     */
    @Test
    public void particleAdvancesWithTheRecording() throws Exception {
        openCamera(new Intent());
        Particle particle = new Particle();
        particle.setActualDuration(4);
        RecorderParticleEffectCtrl ctrl = RecorderCore.addPartilce(particle);
        ReflectionHelpers.callInstanceMethod(ctrl, "update", ReflectionHelpers.ClassParameter.from(long.class, 1000L));
        Frame frame = ReflectionHelpers.callInstanceMethod(ctrl, "getFrame");
        assertEquals(0.25f, frame.getProgress(), 0.001f);
    }

    /**
     * The white balance menu lists the camera's modes; one picked is set on the camera.
     */
    @Test
    public void whiteBalanceApplies() throws Exception {
        RecorderActivity camera = openCamera(new Intent());
        camera.findViewById(R.id.tvWhiteBalance).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(View.GONE, menu.findViewById(R.id.rbShade).getVisibility());
        menu.findViewById(R.id.rbdaylight).performClick();
        waitFor(() -> "daylight".equals(RecorderCore.getWhiteBalance()));
    }

    /**
     * The forehead set alone in either beauty panel reaches the five senses' filter for a face.
     */
    @Test
    public void foreheadReachesTheFiveSenses() {
        PointF[] points = new PointF[106];
        for (int i = 0; i < points.length; i++) {
            points[i] = new PointF(i, i);
        }
        BeautyFaceInfo camera = new BeautyFaceInfo(0, 1, new RectF(), points);
        camera.setForehead(0.5f);
        assertEquals(0.5f, (float) ReflectionHelpers.getField(camera.getFiveSensesConfig(camera), "mForehead"), 0);
        com.pelvovik.model.BeautyFaceInfo recorder = new com.pelvovik.model.BeautyFaceInfo();
        recorder.setForehead(0.5f);
        assertEquals(0.5f, (float) ReflectionHelpers.getField(recorder.getFiveSensesConfig(1, points), "mForehead"), 0);
    }

    /** The camera, counting what its frame analysis reports. */
    public static class Observed extends RecorderActivity {
        int faces, hands;

        @Override
        public void onFace(BeautyFaceInfo face) {
            faces++;
            super.onFace(face);
        }

        @Override
        public void onResult(HandGestureDetectionReport result) {
            hands++;
            super.onResult(result);
        }
    }

    /**
     * With face points and hands asked for (the particles), each new preview frame drawn goes through face and hand
     * detection, which find nothing here; with portrait segmentation on too (as a template that segments starts it),
     * the frames go on through ML Kit's segmentation, which gives no mask here.
     */
    @Test
    public void framesAreAnalysed() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        ActivityController<Observed> controller = Robolectric.buildActivity(Observed.class).setup();
        Observed camera = controller.get();
        waitFor(() -> !RecorderCore.isPreparing());
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, camera.faces + camera.hands);
        camera.enableFacePoint(true);
        camera.enableHand(true);
        waitFor(() -> camera.faces > 1 && camera.hands > 1);
        camera.getBeautyModel().startSegmentation();
        int faces = camera.faces;
        waitFor(() -> camera.faces > faces + 2);
        // a frame being segmented waits for ML Kit's answer on the main thread: it is turned off, and its last frame
        // answered, before the screen stops (which waits for the frames' thread)
        camera.getBeautyModel().stopSegmentation();
        int segmented = camera.faces;
        waitFor(() -> camera.faces > segmented + 1);
        controller.pause().stop().destroy();
    }

    /**
     * Closing the camera frees its frame analysis: the hand detector, the segmentation engine and the last frame read.
     */
    @Test
    public void closingReleasesTheFrameAnalysis() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        ActivityController<Observed> controller = Robolectric.buildActivity(Observed.class).setup();
        Observed camera = controller.get();
        waitFor(() -> !RecorderCore.isPreparing());
        camera.enableFacePoint(true);
        waitFor(() -> camera.faces > 1);
        Object analysis = ReflectionHelpers.getField(camera.getBeautyModel(), "mFrameListener");
        HandGestureDetector hand = ReflectionHelpers.getField(analysis, "mHandGestureDetector");
        Object engine = ReflectionHelpers.getField(analysis, "mSegmentationEngine");
        controller.pause().stop().destroy();
        Bitmap frame = ReflectionHelpers.getField(analysis, "mFrameBitmap");
        assertTrue(frame == null || frame.isRecycled());
        assertNull(hand.inference(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), 0, 0, MNNFlipType.FLIP_NONE));
        assertNull(ReflectionHelpers.getField(engine, "mSegmentation"));
    }

    /**
     * Once a clip is recorded the album entry (which would leave without the clips) hides; deleting the clip
     * brings it back.
     */
    @Test
    public void albumHiddenWhileClipsExist() throws Exception {
        RecorderActivity camera = openCamera(new Intent());
        View album = camera.findViewById(R.id.ivAlbum);
        assertEquals(View.VISIBLE, album.getVisibility());
        recordClip(camera);
        assertEquals(1, camera.getVideoList());
        assertEquals(View.GONE, album.getVisibility());
        camera.findViewById(R.id.ivDelete).performClick();
        assertEquals(View.VISIBLE, album.getVisibility());
    }

    /**
     * UI type 1 has no proportion entry: it stays hidden when the only clip recorded is deleted.
     */
    @Test
    public void proportionStaysHiddenInUITypeWithoutIt() throws Exception {
        SdkEntry.getSdkService().initConfiguration(new CameraConfiguration.Builder().setCameraUIType(1).get());
        try {
            RecorderActivity camera = openCamera(new Intent());
            View proportion = camera.findViewById(R.id.tvProportion);
            assertEquals(View.GONE, proportion.getVisibility());
            recordClip(camera);
            camera.findViewById(R.id.ivDelete).performClick();
            assertEquals(0, camera.getVideoList());
            assertEquals(View.GONE, proportion.getVisibility());
        } finally {
            SdkEntry.getSdkService().initConfiguration(new CameraConfiguration.Builder().get());
        }
    }

    /**
     * The music panel, opened and closed while the first clip records, leaves the recording's menu: no Video/Photo
     * switch, whose Photo would leave with a picture alone.
     */
    @Test
    public void panelClosedWhileRecording() throws Exception {
        RecorderActivity camera = openCamera(new Intent());
        pressRecord(camera);
        waitFor(RecorderCore::isRecording);
        camera.findViewById(R.id.tv_music).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        camera.findViewById(R.id.iv_sure).performClick();
        assertFalse(camera.findViewById(R.id.cmv_rec_photo).isShown());
        pressRecord(camera);
        waitFor(() -> !RecorderCore.isRecording());
    }
}
