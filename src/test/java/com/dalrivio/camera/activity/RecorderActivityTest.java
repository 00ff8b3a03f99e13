package com.dalrivio.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alvaza.AlvaZa;
import com.alvaza.CoreHelper;
import com.alvaza.recorder.api.IRecorderCallBackShot;
import com.dalrivio.camera.R;
import com.dalrivio.camera.api.SdkEntry;
import com.dalrivio.camera.fragment.BeautyFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RecorderActivityTest {

    /** The camera works on an initialised SDK (whose licence still refuses its features). */
    @Before
    public void initialize() throws Exception {
        AlvaZa.initialize(RuntimeEnvironment.getApplication(), null, "key", "secret", false);
    }

    @After
    public void uninitialize() {
        ReflectionHelpers.setStaticField(CoreHelper.class, "mInitialized", false);
    }

    private static RecorderActivity open(Intent intent, boolean granted) {
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO);
        }
        RecorderActivity camera = Robolectric.buildActivity(RecorderActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), RecorderActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return camera;
    }

    /** The engine's answers, as the native recorder gives them. */
    private static IRecorderCallBackShot engine(RecorderActivity camera) {
        return ReflectionHelpers.getField(camera, "mRecorderCallBack");
    }

    private static void pressRecord(RecorderActivity camera) {
        long now = SystemClock.uptimeMillis();
        View button = camera.findViewById(R.id.btnRecorder);
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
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
     * The menu opens a panel, which back closes before it leaves; the album entry returns its own result; a refused
     * camera closes.
     */
    @Test
    public void menuAndBack() {
        RecorderActivity camera = open(new Intent(), true);
        View panel = camera.findViewById(R.id.fragment);
        camera.findViewById(R.id.tvBeautify).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(camera.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof BeautyFragment);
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

    /**
     * A photo returns its path; a clip shot for the editor returns at once with its path and the clip list.
     */
    @Test
    public void resultExtras() throws Exception {
        RecorderActivity camera = open(new Intent().putExtra("edit_camera_way", true).putExtra("only_mode", 2), true);
        engine(camera).onScreenShot(1, "/sdcard/shot.jpg");
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertEquals("/sdcard/shot.jpg", shadowOf(camera).getResultIntent().getStringExtra(SdkEntry.INTENT_KEY_PICTURE_PATH));

        camera = open(new Intent().putExtra("edit_camera_way", true).putExtra("only_mode", 1), true);
        pressRecord(camera);
        String clip = ReflectionHelpers.getField(camera, "mRecordingFile");
        assertTrue(new File(clip).createNewFile());
        engine(camera).onRecordEnd(1, "");
        assertTrue(camera.isFinishing());
        Intent result = shadowOf(camera).getResultIntent();
        assertEquals(clip, result.getStringExtra(SdkEntry.INTENT_KEY_VIDEO_PATH));
        assertEquals(Collections.singletonList(clip), result.getStringArrayListExtra(SdkEntry.INTENT_KEY_VIDEO_LIST_PATH));
    }

    /**
     * Once a clip is recorded the album entry (which would leave without the clips) hides; deleting the clip
     * brings it back.
     */
    @Test
    public void albumHiddenWhileClipsExist() throws Exception {
        RecorderActivity camera = open(new Intent(), true);
        View album = camera.findViewById(R.id.ivAlbum);
        assertEquals(View.VISIBLE, album.getVisibility());
        pressRecord(camera);
        assertTrue(new File((String) ReflectionHelpers.getField(camera, "mRecordingFile")).createNewFile());
        engine(camera).onRecordEnd(1, "");
        assertFalse(camera.isFinishing());
        assertEquals(View.GONE, album.getVisibility());
        camera.findViewById(R.id.ivDelete).performClick();
        assertEquals(View.VISIBLE, album.getVisibility());
    }
}
