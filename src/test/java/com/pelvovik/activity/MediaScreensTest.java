/*
 * Drives the editor's media screens under Robolectric with native graphics. Each test starts an
 * activity from an intent, works its buttons, text fields or seek bars, and then checks either the
 * result the screen hands back or what it shows. Three helpers carry most of this: start builds
 * and sets up the activity, drag reports a user-made progress change to a seek bar's listener, and
 * sure presses the right title button and requires an OK result. Tests that initialize the SDK
 * clear its static initialized flag in a finally block, so later tests start uninitialized.
 */
package com.pelvovik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvaza.AlvaZa;
import com.alvaza.CoreHelper;
import com.alvaza.VirtualVideo;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.recorder.RecorderManager;
import com.alvaza.recorder.api.RecorderCore;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.database.DraftData;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.demo.picture.EditPictureActivity;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.template.group.GroupInfo;
import com.ve.demo.start.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Native graphics mode makes bitmaps carry real pixels, so pictures written to disk here decode
 * again at their true sizes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaScreensTest {

    /** A 200×100 picture: 3 s long. */
    private static MediaObject picture() throws Exception {
        return new MediaObject(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
    }

    /**
     * The intent's component is always set to cls, so callers pass extras only. setup() drives the
     * activity through create, start and resume before it is returned.
     */
    private static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    /**
     * Shared ending of the result screens: btnRight is their confirm button, and a confirmed
     * screen must both finish and report RESULT_OK. The returned intent holds the screen's extras;
     * it is null if the screen set no data.
     */
    private static Intent sure(Activity activity) {
        activity.findViewById(R.id.btnRight).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    /**
     * Calls the listener the shadow recorded instead of setting the bar's progress, so fromUser is
     * true and the screen handles the value as a user drag.
     */
    private static void drag(Activity activity, int id, int progress) {
        SeekBar bar = activity.findViewById(id);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    /**
     * Trimming keeps the start before the end and returns a scene of the trimmed media.
     */
    @Test
    public void trimReturnsTheRange() throws Exception {
        // The picture is 3 s long, and the bars' progress is in milliseconds: 2000 is read back as
        // 2 s.
        TrimMediaActivity trim = start(TrimMediaActivity.class,
                new Intent().putExtra(TrimMediaActivity.EXTRA_MEDIA, picture()));
        drag(trim, R.id.sbEnd, 2000);
        // The start is dragged to 2500, past the end at 2000, so the screen has to push it back
        // below the end.
        drag(trim, R.id.sbStart, 2500);
        Scene scene = sure(trim).getParcelableExtra(TrimMediaActivity.INTENT_EXTRA_SCENE);
        MediaObject media = scene.getAllMedia().get(0);
        // The start comes back 1 ms before the 2 s end, not at 2.5 s. A tolerance of 1e-4 tells
        // 1.999 from 2.
        assertEquals(1.999f, media.getTrimStart(), 1e-4f);
        assertEquals(2f, media.getTrimEnd(), 1e-4f);

        // With no media extra the screen finishes at once instead of laying out.
        assertTrue(start(TrimMediaActivity.class, new Intent()).isFinishing());
    }

    /**
     * Rotation turns by 90°, unless the angle is locked; each mirror toggles its own axis.
     */
    @Test
    public void rotateAndMirror() throws Exception {
        Scene scene = VirtualVideo.createScene();
        scene.addMedia(picture());
        Intent intent = new Intent().putExtra(CropRotateMirrorActivity.INTENT_EXTRA_SCENE, scene);
        CropRotateMirrorActivity crop = start(CropRotateMirrorActivity.class, intent);
        // Two quarter turns from 0° give 180°.
        crop.findViewById(R.id.btnRotate).performClick();
        crop.findViewById(R.id.btnRotate).performClick();
        // Horizontal is mirrored twice, which cancels out, and vertical once, so only the vertical
        // flip is left.
        crop.findViewById(R.id.btnMirrorHorizontal).performClick();
        crop.findViewById(R.id.btnMirrorVertical).performClick();
        crop.findViewById(R.id.btnMirrorHorizontal).performClick();
        MediaObject media = ((Scene) sure(crop).getParcelableExtra(CropRotateMirrorActivity.INTENT_EXTRA_SCENE))
                .getAllMedia().get(0);
        assertEquals(180, media.getAngle());
        assertEquals(FlipType.FLIP_TYPE_VERTICAL, media.getFlipType());

        // The intent already holds the scene and now also has the lock flag. With the angle
        // locked, the rotate button starts disabled.
        crop = start(CropRotateMirrorActivity.class, intent.putExtra(CropRotateMirrorActivity.EXTRA_LOCK_ANGLE, true));
        assertFalse(crop.findViewById(R.id.btnRotate).isEnabled());
    }

    /**
     * Fill crops the media's middle to the preview's shape; fit keeps it whole where the host placed it.
     */
    @Test
    public void interceptAndCrop() throws Exception {
        // The host's placement covers the middle 80% of the width and 60% of the height.
        MediaObject show = picture().setShowRectF(new RectF(0.1f, 0.2f, 0.9f, 0.8f));
        Intent intent = new Intent().putExtra(InterceptAndCropActivity.EXTRA_MEDIA, picture())
                .putExtra(InterceptAndCropActivity.EXTRA_DURATION, 3000)
                .putExtra(InterceptAndCropActivity.EXTRA_SHOW_MEDIA, show)
                .putExtra(InterceptAndCropActivity.EXTRA_ASPECT_RATIO, 1f);
        // The picture is 200×100, that is 2:1, and the preview is square (ratio 1).
        InterceptAndCropActivity fill = start(InterceptAndCropActivity.class, intent);
        fill.findViewById(R.id.rbFill).performClick();
        fill.findViewById(R.id.btnRotate).performClick();
        Intent result = sure(fill);
        // Fill keeps a square out of the middle. Its width is half the picture's, 100 of 200 px,
        // so it spans 0.25 to 0.75 across and the full height.
        assertEquals(new RectF(0.25f, 0, 0.75f, 1), result.getParcelableExtra(InterceptAndCropActivity.RESULT_CROP));
        // Once filled, the media covers the whole preview, and the host's placement is dropped.
        assertEquals(new RectF(0, 0, 1, 1), result.getParcelableExtra(InterceptAndCropActivity.RESULT_SHOW));
        // One press of rotate gives 90°.
        assertEquals(90, result.getIntExtra(InterceptAndCropActivity.RESULT_ANGLE, 0));
        assertEquals(0f, result.getFloatExtra(InterceptAndCropActivity.RESULT_TRIM_START, -1), 0f);

        // The same intent, confirmed without choosing fill, stays on fit: no crop is returned, and
        // the host's placement comes back unchanged.
        result = sure(start(InterceptAndCropActivity.class, intent));
        assertNull(result.getParcelableExtra(InterceptAndCropActivity.RESULT_CROP));
        assertEquals(show.getShowRectF(), result.getParcelableExtra(InterceptAndCropActivity.RESULT_SHOW));
    }

    /**
     * The text picture needs some text; it returns the text, a portrait picture of it and the caller's info.
     */
    @Test
    public void extPhotoReturnsTheTextPicture() {
        Intent info = new Intent("info");
        ExtPhotoActivity ext = start(ExtPhotoActivity.class, new Intent().putExtra(ExtPhotoActivity.EXTRA_EXT_PIC_INFO, info));
        // Confirming with the text field still empty keeps the screen open and shows the
        // empty-text toast.
        ext.findViewById(R.id.btnRight).performClick();
        assertFalse(ext.isFinishing());
        assertEquals(ext.getString(R.string.ext_photo_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) ext.findViewById(R.id.etText)).setText(" hello\nworld ");
        // Leading and trailing blanks are trimmed, and the inner line break is kept.
        Intent result = sure(ext);
        assertEquals("hello\nworld", result.getStringExtra(ExtPhotoActivity.EXTRA_TEXT));
        // The caller's intent comes back as it was sent, so the caller can match the picture to
        // its request.
        assertEquals(info, result.getParcelableExtra(ExtPhotoActivity.EXTRA_EXT_PIC_INFO));
        // Decoding only the bounds reads the stored picture's size without loading its pixels.
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(result.getStringExtra(ExtPhotoActivity.EXTRA_PATH), size);
        assertEquals(720, size.outWidth);
        assertEquals(1280, size.outHeight);
    }

    /**
     * The editor SDK's camera starts and lays out while its permissions are still asked: its preview and its menu's
     * controls take room on the screen.
     */
    @Test
    public void recorderLaysOutWhileAsking() {
        // No permissions are granted here, so the screen has to ask for them while still laying
        // out its views.
        RecorderNewActivity camera = start(RecorderNewActivity.class, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        // After the main looper is idled, the permission dialog is up, yet the preview and the
        // menu button below still have height.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(camera.findViewById(R.id.camera_preview).getHeight() > 0);
        assertTrue(camera.findViewById(R.id.btnDelay).getHeight() > 0);
    }

    /**
     * The camera's beauty panel opens under its preview, still in sight: a skin setting picked and its bar dragged
     * reach the recorder, and Sure closes the panel.
     */
    @Test
    public void recorderBeautyPanel() {
        RecorderNewActivity camera = start(RecorderNewActivity.class, new Intent());
        // Beauty is switched off first, so the later check shows that this panel turned it on.
        RecorderCore.enableBeauty(false);
        camera.findViewById(R.id.btnBeauty).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(camera.findViewById(R.id.camera_preview).getHeight() > 0);
        assertTrue(camera.findViewById(R.id.btn_whitening).getHeight() > 0);
        camera.findViewById(R.id.btn_whitening).performClick();
        // The skin setting's bar is dragged to 60 as a user drag.
        drag(camera, R.id.seekbar, 60);
        assertTrue(RecorderCore.isBeautyEnabled());
        assertTrue(camera.findViewById(R.id.iv_sure).getHeight() > 0);
        camera.findViewById(R.id.iv_sure).performClick();
        // Sure hides the panel's container rather than only its content.
        assertEquals(android.view.View.GONE, camera.findViewById(R.id.fragment).getVisibility());
    }

    /**
     * The camera's tone panel (Adjust in its filter panel): a brightness set reaches the recorder, which goes without
     * it while Compare is held; its Apply to all box reads on the panel.
     */
    @Test
    public void recorderToningCompare() {
        RecorderNewActivity camera = start(RecorderNewActivity.class, new Intent());
        camera.findViewById(R.id.btnFilter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Adjust opens inside the filter panel, so the looper is idled again to let that panel
        // settle first.
        camera.findViewById(R.id.btnToning).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // its Apply to all box shows white on the dark panel
        assertEquals(0xFFFFFFFF, ((CompoundButton) camera.findViewById(R.id.cbApplyAll)).getButtonTintList().getDefaultColor());
        drag(camera, R.id.sbar_range, 80);
        // The recorder's private tone list is read by reflection. One entry means the dragged
        // brightness reached it.
        assertEquals(1, ((List<?>) ReflectionHelpers.getField(RecorderManager.get(), "mToneList")).size());
        View compare = camera.findViewById(R.id.btnContrast);
        // The touch is at (1, 1) with both times 0. Only the action differs between press and
        // release.
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // While Compare is pressed, the recorder's tone list is emptied, so the preview shows
        // without the tone.
        assertTrue(((List<?>) ReflectionHelpers.getField(RecorderManager.get(), "mToneList")).isEmpty());
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // Releasing Compare puts the single tone back.
        assertEquals(1, ((List<?>) ReflectionHelpers.getField(RecorderManager.get(), "mToneList")).size());
    }

    /**
     * While the camera records a clip its menu shows only the record button: photo, video and cancel hide too.
     */
    @Test
    public void recorderMenuHidesWhileRecording() throws Exception {
        // The SDK is initialized and the device set up, so a real recorder can open. The
        // permissions are granted up front, so no dialog stops the camera.
        AlvaZa.initialize(RuntimeEnvironment.getApplication(), null, "key", "secret", false);
        Device.setUp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        try {
            RecorderNewActivity camera = start(RecorderNewActivity.class, new Intent());
            // The loop waits up to 500 rounds of 20 ms, about 10 s. It sleeps on the wall clock
            // for the camera's own threads, and it moves the main looper's clock by the same step.
            for (int i = 0; i < 500 && !RecorderCore.isRecording(); i++) {
                if (i == 100) { // the camera has had 2 s to open
                    // Record is pressed once, at round 100, after about 2 s.
                    camera.findViewById(R.id.btnRecord).performClick();
                }
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
            assertTrue(RecorderCore.isRecording());
            // isShown also fails when an ancestor is hidden, so the check covers the buttons
            // however the menu hides them.
            assertFalse(camera.findViewById(R.id.btnPhoto).isShown());
            assertFalse(camera.findViewById(R.id.btnCancel).isShown());
            // Recording is stopped before the flag is cleared, so the recorder does not keep
            // running into the next test.
            RecorderCore.stopRecord();
        } finally {
            // The SDK keeps its initialized state in a static field. Resetting it by reflection
            // makes the next test initialize again.
            ReflectionHelpers.setStaticField(CoreHelper.class, "mInitialized", false);
        }
    }

    /**
     * The cover screen opens on a draft, its title row spread across the screen; its photo is picked in the album
     * and framed in the picture editor, and becomes the cover's photo; without a draft it closes.
     */
    @Test
    public void coverPhotoFromTheAlbum() throws Exception {
        AlvaZa.initialize(RuntimeEnvironment.getApplication(), null, "key", "secret", false);
        try {
            // A real 200×100 PNG in the app's cache serves as both the draft's media and the photo
            // picked in the album.
            File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ShortVideoInfoImp draft = new ShortVideoInfoImp();
            draft.setSceneList(Collections.singletonList(VirtualVideo.createScene().addMedia(new MediaObject(png.getPath()))));
            // Storing the draft gives the id the cover screen looks it up by. id + 1000 is not the
            // stored draft's id, and with it the screen closes.
            int id = DraftData.getInstance().update(draft);
            assertTrue(start(CoverActivity.class, new Intent().putExtra("intent_extra_short_id", id + 1000)).isFinishing());

            CoverActivity cover = start(CoverActivity.class, new Intent().putExtra("intent_extra_short_id", id)
                    .putExtra("asp", 1f).putExtra("extra_cover", new MediaCoverInfo()));
            shadowOf(Looper.getMainLooper()).idle();
            View reset = cover.findViewById(R.id.btn_export_template);
            // The reset button ends at its parent's right edge, and close lies wholly to its left:
            // the title row fills the screen's width.
            assertEquals(((View) reset.getParent()).getWidth(), reset.getRight());
            assertTrue(cover.findViewById(R.id.btnClose).getRight() < reset.getLeft());
            cover.findViewById(R.id.btnImport).performClick();
            // Import starts the album for a result. It is checked to be the media picker asking
            // for images only.
            ShadowActivity.IntentForResult album = shadowOf(cover).getNextStartedActivityForResult();
            assertEquals(SelectMediaActivity.class.getName(), album.intent.getComponent().getClassName());
            assertEquals(SelectMediaActivity.TYPE_IMAGE, album.intent.getIntExtra(SelectMediaActivity.EXTRA_MEDIA_TYPE, -1));
            // The album's answer is fed back with the PNG's path, and the cover screen then hands
            // the photo on to the picture editor.
            shadowOf(cover).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                    SelectMediaActivity.ALBUM_RESULT, new ArrayList<>(Collections.singletonList(png.getPath()))));
            ShadowActivity.IntentForResult frame = shadowOf(cover).getNextStartedActivityForResult();
            assertEquals(EditPictureActivity.class.getName(), frame.intent.getComponent().getClassName());
            // The editor is started from the exact intent the cover screen sent, so it receives
            // the cover's extras.
            Activity picture = start(EditPictureActivity.class, frame.intent);
            picture.findViewById(R.id.btnSure).performClick();
            assertEquals(Activity.RESULT_OK, shadowOf(picture).getResultCode());
            String framed = shadowOf(picture).getResultIntent().getStringExtra("picture_path");
            Bitmap square = BitmapFactory.decodeFile(framed);
            // The cover is 1:1 (asp 1), so the 2:1 photo has to come back square.
            assertEquals("framed to the cover's 1:1", square.getWidth(), square.getHeight());
            // The editor's result intent goes back to the cover screen unchanged, as the system
            // would deliver it.
            shadowOf(cover).receiveResult(frame.intent, Activity.RESULT_OK, shadowOf(picture).getResultIntent());
            shadowOf(Looper.getMainLooper()).idle();
            // The cover's fragment keeps its info in a private field, read here by reflection.
            MediaCoverInfo info = ReflectionHelpers.getField(cover.getSupportFragmentManager().findFragmentById(R.id.fragment), "mCoverInfo");
            assertEquals(framed, info.getPhotoPath());
        } finally {
            ReflectionHelpers.setStaticField(CoreHelper.class, "mInitialized", false);
        }
    }

    /**
     * Template making lists the editor's draft's media as replaceable, its preview's time from the start, asks for a
     * name and a description, and its preview export goes to the licence, which refuses it; without a draft it closes.
     */
    @Test
    public void templateMakingReachesTheLicence() throws Exception {
        // the export goes straight on (no host export guide); no content server, so no upload type is asked for
        SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), new UIConfiguration.Builder().get());
        AlvaZa.initialize(RuntimeEnvironment.getApplication(), null, "key", "secret", false);
        try {
            // Any draft from an earlier test is cleared first. With no draft, template making
            // finishes at once.
            DraftManager.getInstance().onExit();
            assertTrue(start(TemplateMakeActivity.class, new Intent()).isFinishing());
            ShortVideoInfoImp draft = new ShortVideoInfoImp();
            // Two scenes, each holding one 3 s picture.
            draft.setSceneList(Arrays.asList(VirtualVideo.createScene().addMedia(picture()),
                    VirtualVideo.createScene().addMedia(picture())));
            DraftManager.getInstance().setShortInfo(draft);
            Activity make = start(TemplateMakeActivity.class, new Intent());
            shadowOf(Looper.getMainLooper()).idle();
            // The shown time starts at zero when the screen opens.
            assertEquals("00:00.0", ((TextView) make.findViewById(R.id.tv_current_time)).getText().toString());
            make.findViewById(R.id.btnExport).performClick();
            // The first export press shows the info sheet instead of exporting.
            assertEquals(android.view.View.VISIBLE, make.findViewById(R.id.sv_info).getVisibility());
            // The format arguments 0, 2, 0, 0 put the two pictures in the second count, and 0 in
            // the other three.
            assertEquals(make.getString(R.string.media_info_num, 0, 2, 0, 0),
                    ((TextView) make.findViewById(R.id.media_info)).getText().toString());
            // Pressing export again with no name asks for one, and nothing is exported.
            make.findViewById(R.id.btnExport).performClick();
            assertEquals(make.getString(R.string.edit_name), ShadowToast.getTextOfLatestToast());
            ((EditText) make.findViewById(R.id.et_name)).setText("mine");
            ((EditText) make.findViewById(R.id.et_description)).setText("two pictures");
            make.findViewById(R.id.btnExport).performClick();
            // The export runs off the main thread. The loop polls up to 300 rounds of 10 ms, about
            // 3 s, for the licence's refusal toast.
            for (int i = 0; i < 300 && !make.getString(R.string.loading_error).equals(ShadowToast.getTextOfLatestToast()); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(make.getString(R.string.loading_error), ShadowToast.getTextOfLatestToast());
            // The screen stays open after the refusal.
            assertFalse(make.isFinishing());
        } finally {
            DraftManager.getInstance().onExit();
            ReflectionHelpers.setStaticField(CoreHelper.class, "mInitialized", false);
        }
    }

    /**
     * Template making with groups written: each scene of no group becomes a narrator whose part starts where its
     * scene starts on the timeline, so the second of two 3 s pictures' part is [3, 6).
     */
    @Test
    public void templateNarratorsFollowTheirScenes() throws Exception {
        // Writing groups is turned on only for this test. The finally block sets the UI
        // configuration back to its defaults.
        SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(),
                new UIConfiguration.Builder().setTemplateWriteGroup(true).get());
        AlvaZa.initialize(RuntimeEnvironment.getApplication(), null, "key", "secret", false);
        try {
            ShortVideoInfoImp draft = new ShortVideoInfoImp();
            draft.setSceneList(Arrays.asList(VirtualVideo.createScene().addMedia(picture()),
                    VirtualVideo.createScene().addMedia(picture())));
            DraftManager.getInstance().setShortInfo(draft);
            Activity make = start(TemplateMakeActivity.class, new Intent());
            shadowOf(Looper.getMainLooper()).idle();
            make.findViewById(R.id.btnExport).performClick();
            assertEquals(android.view.View.VISIBLE, make.findViewById(R.id.sv_info).getVisibility());
            // The screen's private group list is read by reflection. Each of the two ungrouped
            // scenes becomes its own group.
            List<GroupInfo> groups = ReflectionHelpers.getField(make, "mGroupInfoList");
            assertEquals(2, groups.size());
            // The first picture's part starts at 0 s on the timeline.
            assertEquals(0f, groups.get(0).fragmentList.get(0).timelineFrom, 0.01f);
            // The second part starts where the first 3 s picture ends and runs 3 s more, from 3 to
            // 6.
            assertEquals(3f, groups.get(1).fragmentList.get(0).timelineFrom, 0.01f);
            assertEquals(6f, groups.get(1).fragmentList.get(0).timelineTo, 0.01f);
        } finally {
            SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), new UIConfiguration.Builder().get());
            DraftManager.getInstance().onExit();
            ReflectionHelpers.setStaticField(CoreHelper.class, "mInitialized", false);
        }
    }
}
