/*
 * Robolectric tests of the demo's beat-sync, music, music-video, live-room and picture-editing
 * screens, run with native graphics so that bitmaps, text colours and laid-out bounds are real.
 * Most tests call AlvaZa.initialize and set CoreHelper's static mInitialized back to false in a
 * finally block, so the next test starts with the flag cleared whatever this one did. Screens are
 * built through start(). Pickers they launch are found with getNextStartedActivityForResult and
 * answered with receiveResult, and the main looper is idled afterwards so posted work has run
 * before anything is asserted.
 */
package com.pelvovik.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.AlvaZa;
import com.alvaza.CoreHelper;
import com.alvaza.VirtualAudioTest;
import com.alvaza.VirtualVideoView;
import com.alvaza.internal.editor.MediaFileReader;
import com.alvaza.models.MediaObject;
import com.alvaza.recorder.api.RecorderCore;
import com.pelvovik.activity.SelectMediaActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.demo.beats.BeatsActivity;
import com.pelvovik.demo.beats.MusicActivity;
import com.pelvovik.demo.live.LiveRoomActivity;
import com.pelvovik.demo.live.LiveRoomViewModel;
import com.pelvovik.demo.music.MusicAdapter;
import com.pelvovik.demo.music.MusicLocalFragment;
import com.pelvovik.demo.musicvideo.activity.EditMusicVideoActivity;
import com.pelvovik.demo.musicvideo.mode.Audio;
import com.pelvovik.demo.live.PreviewActivity;
import com.pelvovik.demo.picture.EditPictureActivity;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.utils.PathUtils;
import com.ve.demo.AlbumActivity;
import com.ve.demo.R;
import com.ve.demo.content.LocalContent;
import com.ve.demo.start.Device;
import com.ve.demo.start.MediaLibrary;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DemoScreensTest {

    /**
     * Gives the intent the activity's class as its component and runs it through setup(), which
     * covers create, start, resume and visible. The activity is returned in that state, and may
     * already be finishing if it closed itself during start-up.
     */
    private static Activity start(Class<? extends Activity> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    /**
     * Beat sync, its editor and the live room close at once while the SDK is not initialised; the beat editor
     * closes without its music too.
     */
    @Test
    public void closeWithoutTheSdk() throws Exception {
        // Cleared first so all three screens see an uninitialised core, whatever an earlier test
        // left in the static flag.
        ReflectionHelpers.setStaticField(CoreHelper.class, "mInitialized", false);
        // isFinishing straight after setup() means the screen closed itself during its own
        // start-up.
        assertTrue(start(MusicActivity.class, new Intent()).isFinishing());
        assertTrue(start(BeatsActivity.class, new Intent()).isFinishing());
        assertTrue(start(LiveRoomActivity.class, new Intent()).isFinishing());

        AlvaZa.initialize(RuntimeEnvironment.getApplication(), null, "key", "secret", false);
        try {
            // With the core initialised and storage readable, the music screen now stays open,
            // which ties the earlier closes to the missing SDK and not to a missing permission.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            assertFalse(start(MusicActivity.class, new Intent()).isFinishing());
            // The beat editor still closes, because this intent carries no "music" extra; the
            // later beat tests supply one.
            assertTrue(start(BeatsActivity.class, new Intent()).isFinishing());
        } finally {
            ReflectionHelpers.setStaticField(CoreHelper.class, "mInitialized", false);
        }
    }

    /**
     * Beat sync's album pick: a video of the device's library, handed over as its content:// URI, becomes the beat
     * screen's scene over the music, as long and as large as the engine reads it through the app's ContentResolver,
     * and the screen goes on (its size button shows); its words, and its music panel's, read light on its black ground.
     */
    @Test
    public void beatsTakeAVideoPickedFromTheLibrary() throws Exception {
        AlvaZa.initialize(RuntimeEnvironment.getApplication(), null, "key", "secret", false);
        try {
            File dir = RuntimeEnvironment.getApplication().getCacheDir();
            File video = new File(dir, "clip.mp4");
            // A 6000 ms, 320x240 file; the assertions below expect 6 seconds and a width of 320
            // back from the engine.
            MediaFileReader.writeMp4(video, 6000, 320, 240);
            MediaLibrary.install(Arrays.asList(video.getPath()));
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            SoundInfo music = new SoundInfo();
            music.setPath(VirtualAudioTest.wav(new File(dir, "song.wav"), 4000).getPath());
            // A trim of 0 to 4000 ms covers the whole 4000 ms wav.
            music.setTrimTime(0, 4000);
            Activity beats = start(BeatsActivity.class, new Intent().putExtra("music", music));
            // The beat screen opens the album for a result as it starts, and that intent is reused
            // so receiveResult is matched to the same request.
            ShadowActivity.IntentForResult album = shadowOf(beats).getNextStartedActivityForResult();
            shadowOf(beats).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                    SelectMediaActivity.ALBUM_RESULT, new ArrayList<>(Arrays.asList("content://media/external/video/media/1"))));
            // Runs the posted work of loading the picked clip before the screen's state is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(beats.isFinishing());
            assertEquals(View.VISIBLE, beats.findViewById(R.id.btn_size).getVisibility());
            MediaObject clip = ((BeatsActivity) beats).getSceneList().get(0).getAllMedia().get(0);
            // 6000 ms of video reads as 6 seconds, within 0.01.
            assertEquals(6f, clip.getIntrinsicDuration(), 0.01f);
            assertEquals(320, clip.getWidth());
            // The music tab is opened so that its name view is laid out and can be checked along
            // with the rest.
            beats.findViewById(R.id.rbMusic).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            for (int id : new int[]{R.id.btnClose, R.id.btnExport, R.id.tvPosition, R.id.btnRandomAnim, R.id.rbScene, R.id.tvMusicName}) {
                // A luminance above 0.5 puts the colour in the light half, which reads on the
                // black ground.
                assertTrue(Color.luminance(((TextView) beats.findViewById(id)).getCurrentTextColor()) > 0.5f);
            }
        } finally {
            ReflectionHelpers.setStaticField(CoreHelper.class, "mInitialized", false);
        }
    }

    /**
     * Beat sync's clip menu: replacing the clip with a file that is no picture or video leaves the clip as it was,
     * and the screen goes on.
     */
    @Test
    public void beatsKeepTheClipWhenTheReplacementIsNoMedia() throws Exception {
        AlvaZa.initialize(RuntimeEnvironment.getApplication(), null, "key", "secret", false);
        try {
            File dir = RuntimeEnvironment.getApplication().getCacheDir();
            File video = new File(dir, "clip.mp4");
            MediaFileReader.writeMp4(video, 6000, 320, 240);
            // Plain text, so the replacement is neither a picture nor a video.
            File notes = new File(dir, "notes.txt");
            try (FileOutputStream out = new FileOutputStream(notes)) {
                out.write("not a clip".getBytes());
            }
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            SoundInfo music = new SoundInfo();
            music.setPath(VirtualAudioTest.wav(new File(dir, "song.wav"), 4000).getPath());
            music.setTrimTime(0, 4000);
            Activity beats = start(BeatsActivity.class, new Intent().putExtra("music", music));
            ShadowActivity.IntentForResult album = shadowOf(beats).getNextStartedActivityForResult();
            shadowOf(beats).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                    SelectMediaActivity.ALBUM_RESULT, new ArrayList<>(Arrays.asList(video.getPath()))));
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView scenes = beats.findViewById(R.id.rvMedia);
            // Tapping the first scene's cover opens that scene's popup menu.
            scenes.getChildAt(0).findViewById(R.id.cover).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The popup is reached through mPopMenu, because a PopupWindow's content sits in its
            // own window and not in the activity's view tree.
            ReflectionHelpers.<android.widget.PopupWindow>getField(beats, "mPopMenu").getContentView()
                    .findViewById(R.id.btn_replace).performClick();
            ShadowActivity.IntentForResult replace = shadowOf(beats).getNextStartedActivityForResult();
            // The replacement picker has to be launched with request code 607 for this check to
            // pass.
            assertEquals(607, replace.requestCode);
            shadowOf(beats).receiveResult(replace.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                    SelectMediaActivity.ALBUM_RESULT, new ArrayList<>(Arrays.asList(notes.getPath()))));
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(beats.isFinishing());
            MediaObject clip = ((BeatsActivity) beats).getSceneList().get(0).getAllMedia().get(0);
            // The scene still plays the original video after the text file has been offered in its
            // place.
            assertEquals(video.getPath(), clip.getMediaPath());
        } finally {
            ReflectionHelpers.setStaticField(CoreHelper.class, "mInitialized", false);
        }
    }

    /**
     * Beat sync's transition panel on two clips: random, then apply to all, gives each scene a transition and closes
     * its loading dialog.
     */
    @Test
    public void beatsRandomTransitionsForAllCloseTheirLoading() throws Exception {
        AlvaZa.initialize(RuntimeEnvironment.getApplication(), null, "key", "secret", false);
        try {
            File dir = RuntimeEnvironment.getApplication().getCacheDir();
            File first = new File(dir, "first.mp4"), second = new File(dir, "second.mp4");
            MediaFileReader.writeMp4(first, 3000, 320, 240);
            // Two 3000 ms clips make two scenes, so applying to all has more than one scene to
            // change.
            MediaFileReader.writeMp4(second, 3000, 320, 240);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            SoundInfo music = new SoundInfo();
            music.setPath(VirtualAudioTest.wav(new File(dir, "song.wav"), 4000).getPath());
            music.setTrimTime(0, 4000);
            Activity beats = start(BeatsActivity.class, new Intent().putExtra("music", music));
            ShadowActivity.IntentForResult album = shadowOf(beats).getNextStartedActivityForResult();
            shadowOf(beats).receiveResult(album.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                    SelectMediaActivity.ALBUM_RESULT, new ArrayList<>(Arrays.asList(first.getPath(), second.getPath()))));
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView scenes = beats.findViewById(R.id.rvMedia);
            // The first scene's transition label opens the transition panel.
            scenes.getChildAt(0).findViewById(R.id.tvTransition).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            beats.findViewById(R.id.btn_random).performClick();
            // Random picks a transition and apply-all carries it to every scene; a loading dialog
            // shows while that runs.
            beats.findViewById(R.id.btnApplyAll).performClick();
            // The test goes on only once the latest dialog, the loading one, is no longer showing.
            LocalContent.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            // Only the first scene's transition is checked.
            assertNotNull(((BeatsActivity) beats).getSceneList().get(0).getTransition());
        } finally {
            ReflectionHelpers.setStaticField(CoreHelper.class, "mInitialized", false);
        }
    }

    /**
     * The live room's preview returns its video with "save" (88) or "edit" (89); the live room hands it on to the
     * home, to show as done or to edit on.
     */
    @Test
    public void previewReturnsTheChoice() throws Exception {
        AlvaZa.initialize(RuntimeEnvironment.getApplication(), null, "key", "secret", false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
        try {
            // Each pair holds the button to press and the value PreviewActivity is expected to
            // return for it.
            int[][] buttons = {{R.id.btnSave, PreviewActivity.VALUE_SAVE}, {R.id.btnEdit, PreviewActivity.VALUE_EDIT}};
            for (int[] button : buttons) {
                // Each round builds a new live room, because the previous one finishes when it
                // hands its result on.
                Activity live = start(LiveRoomActivity.class, new Intent());
                // the export's end opens the preview
                ActivityResultLauncher<Intent> launcher = ReflectionHelpers.getField(live, "mPreviewLauncher");
                // Launching the room's own launcher means the preview's result comes back through
                // the same registration the room listens on.
                launcher.launch(PreviewActivity.newInstance(live, "/sdcard/live.mp4"));
                Intent started = shadowOf(live).getNextStartedActivityForResult().intent;
                // The preview is built from the exact intent the room started, so it receives the
                // video path the room gave it.
                Activity preview = start(PreviewActivity.class, started);
                preview.findViewById(button[0]).performClick();
                assertTrue(preview.isFinishing());
                Intent result = shadowOf(preview).getResultIntent();
                assertEquals(button[1], result.getIntExtra("value", 0));
                assertEquals("/sdcard/live.mp4", result.getStringExtra("templatePath"));

                // The preview's result code and intent are fed back to the room under that same
                // intent, as the launcher would deliver them.
                shadowOf(live).receiveResult(started, shadowOf(preview).getResultCode(), result);
                assertTrue(live.isFinishing());
                assertEquals(Activity.RESULT_OK, shadowOf(live).getResultCode());
                Intent back = shadowOf(live).getResultIntent();
                assertEquals("/sdcard/live.mp4", back.getStringExtra("intent_key_video_path"));
                // continue_editing is true only in the round that pressed edit.
                assertEquals(button[1] == PreviewActivity.VALUE_EDIT, back.getBooleanExtra("continue_editing", false));
            }
        } finally {
            ReflectionHelpers.setStaticField(CoreHelper.class, "mInitialized", false);
        }
    }

    /**
     * The picture editor returns the framed part as a picture with the caller's type; without a picture it closes.
     */
    @Test
    public void editPictureReturnsTheFramedPicture() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
        // A 200x100 red picture; with aspect 1 and cropping on, the returned picture has to be
        // square.
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent().putExtra("param_path", png.getPath()).putExtra("param_asp", 1f)
                .putExtra("param_title", "cover").putExtra("param_type", 7).putExtra("param_crop", true);
        Activity edit = start(EditPictureActivity.class, intent);
        assertFalse(edit.isFinishing());
        // Confirming writes the framed picture and finishes with its path in the result.
        edit.findViewById(R.id.btnSure).performClick();
        assertTrue(edit.isFinishing());
        Intent result = shadowOf(edit).getResultIntent();
        assertEquals(7, result.getIntExtra("picture_type", 0));
        Bitmap picture = BitmapFactory.decodeFile(result.getStringExtra("picture_path"));
        assertNotNull(picture);
        assertEquals("the 1:1 frame", picture.getHeight(), picture.getWidth());

        // Appending .none names a file that does not exist, so the editor has no picture and
        // closes with RESULT_CANCELED.
        Activity none = start(EditPictureActivity.class, new Intent().putExtra("param_path", png.getPath() + ".none"));
        assertTrue(none.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());
    }

    /**
     * The live room, with the SDK initialised and its permissions granted.
     */
    private static Activity liveRoom() throws Exception {
        AlvaZa.initialize(RuntimeEnvironment.getApplication(), null, "key", "secret", false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
        // the recorder is one per process: an earlier test's camera screen, never closed, left its preview prepared
        RecorderCore.onDestory();
        // Returned straight after setup(), before the scene list is loaded, so callers that need a
        // scene wait for it themselves.
        return start(LiveRoomActivity.class, new Intent());
    }

    /**
     * The live room shows its background clip and camera box; a panel (the filter, its toning) closed by its OK
     * or by back returns to the main menu, from which recording goes on; the room itself stays. The cutout, text and
     * background panels' words read light on their dark ground; the background panel lists the room's backgrounds,
     * one deleted there goes from the room, and lists its sorts, All first.
     */
    @Test
    public void liveRoomPanelsReturnToTheMenu() throws Exception {
        try {
            Activity live = liveRoom();
            LiveRoomViewModel model = ReflectionHelpers.getField(live, "mViewModel");
            // Polls up to 200 times, 10 ms apart (about two seconds), idling the looper each time
            // so that posted work filling the scene list can run.
            for (int i = 0; i < 200 && model.getLiveRoomData().getSceneList().isEmpty(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The background clip behind the first scene exists on disk and is not empty.
            assertTrue(new File(model.getLiveRoomData().getSceneList().get(0).getMediaPath()).length() > 0);
            assertNotNull(model.getLiveRoomData().getCollageInfo());
            View menu = live.findViewById(R.id.maniMenuFragment), panels = live.findViewById(R.id.menuLevelTwo);
            // Three rounds: {0} closes the filter panel with its OK, {1} closes it with back, and
            // {R.id.btnToning, 1} first presses toning inside the panel and then closes with back.
            // The last element chooses the way out, and a leading id is a button pressed before
            // that.
            for (int[] close : new int[][]{{0}, {1}, {R.id.btnToning, 1}}) {
                live.findViewById(R.id.menu_filter).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                if (close.length > 1) {
                    panels.findViewById(close[0]).performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                }
                // While any panel is open, the main menu is hidden.
                assertEquals(View.GONE, menu.getVisibility());
                if (close[close.length - 1] == 0) {
                    panels.findViewById(R.id.btnSure).performClick();
                } else {
                    live.onBackPressed();
                }
                shadowOf(Looper.getMainLooper()).idle();
                // After every close the menu is back and the second-level panel area is gone.
                assertEquals(View.VISIBLE, menu.getVisibility());
                assertEquals(View.GONE, panels.getVisibility());
                assertFalse(live.isFinishing());
            }
            // After the three rounds the record button is shown again, so recording can go on from
            // the menu.
            assertTrue(menu.findViewById(R.id.btnRecord).isShown());
            live.findViewById(R.id.menu_segment).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // These dark panels are checked against 0.25, a lower bar than the 0.5 used on the
            // beat screens' black ground.
            for (int id : new int[]{R.id.iv_sure, R.id.tv_close, R.id.tv_green_screen, R.id.tv_ai}) {
                assertTrue(Color.luminance(((TextView) panels.findViewById(id)).getCurrentTextColor()) > 0.25f);
            }
            // tv_ai must also be drawn in a colour different from tv_close's.
            assertNotEquals(((TextView) panels.findViewById(R.id.tv_ai)).getCurrentTextColor(),
                    ((TextView) panels.findViewById(R.id.tv_close)).getCurrentTextColor());
            live.findViewById(R.id.menu_subtitle).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(Color.luminance(((TextView) panels.findViewById(R.id.btnAddSubtitle)).getCurrentTextColor()) > 0.25f);
            // a second background, as the room adds when it is made again, is listed beside the first; one deleted
            // there leaves the room the other
            model.initMediaPath(model.getLiveRoomData().getSceneList().get(0).getMediaPath(), 1f);
            // Index 1 is the scene that initMediaPath has just appended, kept to compare against
            // after the delete.
            MediaObject second = model.getLiveRoomData().getSceneList().get(1);
            live.findViewById(R.id.menu_background).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView added = panels.findViewById(R.id.rvAddedMedia);
            // One row for each of the two backgrounds.
            assertEquals(2, added.getChildCount());
            // Deleting the first row has to leave the scene list holding exactly the second
            // object, the same instance.
            added.getChildAt(0).findViewById(R.id.btnDelete).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Collections.singletonList(second), model.getLiveRoomData().getSceneList());
            // addMedia opens the media picker, whose sort list only fills later, hence the wait.
            panels.findViewById(R.id.addMedia).performClick();
            RecyclerView sorts = panels.findViewById(R.id.mediaSort);
            LocalContent.waitFor(() -> sorts.getChildCount() > 0);
            TextView all = sorts.getChildAt(0).findViewById(R.id.tv_name);
            assertTrue(all.isShown());
            // The label of the first sort has to be this text.
            assertEquals("全部", all.getText().toString());
            // The local-add entry on the same dark panel reads light too.
            assertTrue(Color.luminance(((TextView) panels.findViewById(R.id.ivLocalAdd)).getCurrentTextColor()) > 0.25f);
        } finally {
            ReflectionHelpers.setStaticField(CoreHelper.class, "mInitialized", false);
        }
    }

    /**
     * The live room records what it plays: each record and stop adds a clip to its list (the recorder is prepared on
     * the preview's next frame); live mode without a push address only says so.
     */
    @Test
    public void liveRoomRecordsClips() throws Exception {
        try {
            Activity live = liveRoom();
            LiveRoomViewModel model = ReflectionHelpers.getField(live, "mViewModel");
            View record = live.findViewById(R.id.btnRecord);
            // Two rounds. The first press starts recording, the test waits until RecorderCore
            // reports recording and then until more than 1000 ms of uptime have passed, and the
            // second press stops it.
            for (int clip = 1; clip <= 2; clip++) {
                record.performClick();
                LocalContent.waitFor(RecorderCore::isRecording);
                long begun = SystemClock.uptimeMillis();
                LocalContent.waitFor(() -> SystemClock.uptimeMillis() - begun > 1000);
                record.performClick();
                // Copied into an effectively final local so the lambda below can read the loop
                // counter.
                int clips = clip;
                LocalContent.waitFor(() -> model.getRecorderList().size() == clips);
                // After the n-th stop the list holds n clips, and the newest one has a positive
                // duration.
                assertTrue(model.getRecorderList().get(clip - 1).getDuration() > 0);
            }
            ((CompoundButton) live.findViewById(R.id.cbLive)).setChecked(true);
            // Live mode is on but the test sets no push address anywhere, so this press only shows
            // the push-address error toast.
            record.performClick();
            assertEquals(live.getString(R.string.vemultitrack_push_url_error), ShadowToast.getTextOfLatestToast());
        } finally {
            ReflectionHelpers.setStaticField(CoreHelper.class, "mInitialized", false);
        }
    }

    /**
     * The live room's record button shows the record icon while it waits and the stop icon while it records.
     */
    @Test
    public void liveRoomRecordButtonShowsStopWhileRecording() throws Exception {
        try {
            Activity live = liveRoom();
            View record = live.findViewById(R.id.btnRecord);
            // getCreatedFromResId gives the drawable resource the background was inflated from, so
            // the icon can be compared by id.
            assertEquals(R.drawable.btn_record_n, shadowOf(record.getBackground()).getCreatedFromResId());
            record.performClick();
            LocalContent.waitFor(RecorderCore::isRecording);
            // The icon can change after recording has begun, so it is polled rather than checked
            // once.
            LocalContent.waitFor(() -> shadowOf(record.getBackground()).getCreatedFromResId() == R.drawable.btn_shutter_stop_record);
            record.performClick();
            LocalContent.waitFor(() -> shadowOf(record.getBackground()).getCreatedFromResId() == R.drawable.btn_record_n);
        } finally {
            ReflectionHelpers.setStaticField(CoreHelper.class, "mInitialized", false);
        }
    }

    /**
     * The live room's Effect puts the phone's split-screen effect on the picked picture in picture: two added (the
     * phone's clip), the first picked by a touch in its upper left corner (which the camera box never covers), given
     * the effect and put on top, then the second.
     */
    @Test
    public void liveRoomEffectsThePickedPip() throws Exception {
        Device.setUp();
        try {
            Activity live = liveRoom();
            LiveRoomViewModel model = ReflectionHelpers.getField(live, "mViewModel");
            LocalContent.waitFor(() -> !model.getLiveRoomData().getSceneList().isEmpty());
            // Two presses add two pictures in picture, which follow the camera box in the
            // foreground list.
            live.findViewById(R.id.btnAddPip).performClick();
            live.findViewById(R.id.btnAddPip).performClick();
            View container = live.findViewById(R.id.container);
            // the camera box, then the two
            for (MediaObject pip : new ArrayList<>(model.getLiveRoomData().getForegroundList().subList(1, 3))) {
                // getShowRectF is in fractions of the container, so multiplying by its size gives
                // the touch in pixels. For example, a left of 0.25 on a 400 px wide container
                // gives (0.25 + 0.0001) * 400 = 100.04, just inside the corner.
                RectF at = pip.getShowRectF();
                ((LiveRoomActivity) live).onClickPosition((at.left + 1e-4f) * container.getWidth(),
                        (at.top + 1e-4f) * container.getHeight());
                // The touch has to select this very picture in picture as the one being edited.
                assertEquals(pip, ReflectionHelpers.getField(live, "mEditPip"));
                live.findViewById(R.id.btnEffect).performClick();
                live.findViewById(R.id.btnTop).performClick();
                // The picture in picture's media file still exists and is not empty after the
                // effect.
                assertTrue(new File(pip.getMediaPath()).length() > 0);
                // Its first filter has to carry an id above 0 once the effect is on.
                assertTrue(pip.getFilterList().get(0).getId() > 0);
            }
        } finally {
            ReflectionHelpers.setStaticField(CoreHelper.class, "mInitialized", false);
        }
    }

    /**
     * The live room's picture-in-picture row ends before its side menu: no entry of one lies under the other.
     */
    @Test
    public void liveRoomRowClearsTheMenu() throws Exception {
        try {
            Activity live = liveRoom();
            Rect row = new Rect(), menu = new Rect();
            ((View) live.findViewById(R.id.restore).getParent().getParent()).getGlobalVisibleRect(row);
            // The menu has to be visible at all. The row is taken as restore's grandparent, and
            // the two rectangles must not overlap.
            assertTrue(live.findViewById(R.id.sv_menu).getGlobalVisibleRect(menu));
            assertFalse(Rect.intersects(row, menu));
        } finally {
            ReflectionHelpers.setStaticField(CoreHelper.class, "mInitialized", false);
        }
    }

    /**
     * The words of beat sync's trim and beat views (a song used, then OK) read light on their dark ground; the beat
     * view's position reads the start's time.
     */
    @Test
    public void beatWordsReadOnTheDarkGround() throws Exception {
        AlvaZa.initialize(RuntimeEnvironment.getApplication(), null, "key", "secret", false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        try {
            MusicActivity music = (MusicActivity) start(MusicActivity.class, new Intent());
            SoundInfo song = new SoundInfo();
            song.setPath(VirtualAudioTest.wav(new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.wav"), 4000).getPath());
            // onMusic hands the song in as if it had been picked, which brings up the trim view.
            music.onMusic(song);
            shadowOf(Looper.getMainLooper()).idle();
            View trim = ReflectionHelpers.<Fragment>getField(music, "mMusicTrimFragment").getView();
            // OK on the trim view leads on to the beat view.
            trim.findViewById(R.id.btnSure).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            View beats = ReflectionHelpers.<Fragment>getField(music, "mBeatsFragment").getView();
            // Row 0 lists ids in the trim view and row 1 ids in the beat view; the loop looks each
            // id up in the view matching its row.
            int[][] words = {{R.id.btnClose, R.id.btnSure, R.id.tvPosition, R.id.tvDuration}, {R.id.btnClose, R.id.btnNext,
                    R.id.tvPosition, R.id.tvDuration, R.id.tvBeats, R.id.btnAuto, R.id.btnClear, R.id.btnDilute,
                    R.id.btnEdit, R.id.btnDelete, R.id.btnVolume}};
            for (int i = 0; i < words.length; i++) {
                for (int id : words[i]) {
                    assertTrue(Color.luminance(((TextView) (i == 0 ? trim : beats).findViewById(id)).getCurrentTextColor()) > 0.5f);
                }
            }
            // At the start, the position reads zero time.
            assertEquals("00:00.0", ((TextView) beats.findViewById(R.id.tvPosition)).getText().toString());
        } finally {
            ReflectionHelpers.setStaticField(CoreHelper.class, "mInitialized", false);
        }
    }

    /**
     * Beat sync's trim of a song that starts later but has no end set runs from that start to the song's end.
     */
    @Test
    public void trimOfASongWithoutAnEndRunsToItsEnd() throws Exception {
        AlvaZa.initialize(RuntimeEnvironment.getApplication(), null, "key", "secret", false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        try {
            MusicActivity music = (MusicActivity) start(MusicActivity.class, new Intent());
            SoundInfo song = new SoundInfo();
            song.setPath(VirtualAudioTest.wav(new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.wav"), 4000).getPath());
            // A start of 1000 ms and no end, on a 4000 ms song.
            song.setTrimStart(1000);
            music.onMusic(song);
            shadowOf(Looper.getMainLooper()).idle();
            ReflectionHelpers.<Fragment>getField(music, "mMusicTrimFragment").getView().findViewById(R.id.btnSure).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1000, song.getTrimStart());
            // OK keeps the 1000 ms start and fills the missing end with the song's full 4000 ms.
            assertEquals(4000, song.getTrimEnd());
        } finally {
            ReflectionHelpers.setStaticField(CoreHelper.class, "mInitialized", false);
        }
    }

    /**
     * The local music list shows each song from the media library with the date it was changed (the library
     * gives seconds).
     */
    @Test
    public void localMusicShowsItsDates() throws Exception {
        // Modification times in seconds; each song is named after its own time and stamped with
        // it.
        long[] modified = {1700000000L, 1500000000L};
        ArrayList<String> songs = new ArrayList<>();
        for (int i = 0; i < modified.length; i++) {
            File song = VirtualAudioTest.wav(new File(RuntimeEnvironment.getApplication().getCacheDir(), modified[i] + ".wav"), 3000);
            // setLastModified takes milliseconds, hence the multiplication by 1000.
            assertTrue(song.setLastModified(modified[i] * 1000));
            songs.add(song.getPath());
        }
        MediaLibrary.install(songs);
        AlvaZa.initialize(RuntimeEnvironment.getApplication(), null, "key", "secret", false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        try {
            Activity music = start(MusicActivity.class, new Intent());
            music.findViewById(R.id.rbLocalMusic).performClick();
            RecyclerView list = null;
            // Polls up to 500 times, 10 ms apart, until the local page's list holds at least two
            // items. The page is looked up again on every round, since it may only exist after the
            // tab click has been processed.
            for (int i = 0; i < 500 && (list == null || list.getAdapter() == null || list.getAdapter().getItemCount() < 2); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
                // The local music page is a child fragment of the activity's first fragment.
                for (Fragment page : ((FragmentActivity) music).getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
                    if (page instanceof MusicLocalFragment && page.getView() != null) {
                        list = page.getView().findViewById(R.id.rvMusic);
                    }
                }
            }
            MusicAdapter adapter = (MusicAdapter) list.getAdapter();
            assertEquals(2, adapter.getItemCount());
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            for (int i = 0; i < modified.length; i++) {
                // Each item's id holds its date in this pattern, in the same order as modified.
                // For 1700000000 s the expected text is what the formatter makes of 1700000000000
                // ms in the default time zone.
                assertEquals(format.format(new Date(modified[i] * 1000)), adapter.getItem(i).getId());
            }
        } finally {
            ReflectionHelpers.setStaticField(CoreHelper.class, "mInitialized", false);
        }
    }

    /**
     * The music video: the chosen song with the album's pictures, which share the song's length; the preview
     * plays it and the export goes to the licence, which refuses it.
     */
    @Test
    public void musicVideoOfASong() throws Exception {
        // the export goes straight on (no host export guide)
        SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), null);
        AlvaZa.initialize(RuntimeEnvironment.getApplication(), null, "key", "secret", false);
        try {
            File song = VirtualAudioTest.wav(new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.wav"), 6000);
            // A 6000 ms song; the preview length asserted below comes from it.
            Activity video = start(EditMusicVideoActivity.class, new Intent().putExtra("param_audio",
                    new Audio(1, "song", "", song.getPath(), 6000, song.length(), 0, "audio/wav")));
            ShadowActivity.IntentForResult album = shadowOf(video).getNextStartedActivityForResult();
            // Starting the screen opens the SDK's SelectMediaActivity to pick the pictures.
            assertEquals(SelectMediaActivity.class.getName(), album.intent.getComponent().getClassName());
            ArrayList<String> pictures = new ArrayList<>();
            for (int i = 0; i < 2; i++) {
                File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), i + ".png");
                try (FileOutputStream out = new FileOutputStream(png)) {
                    // Blank 72x128 pictures.
                    Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                pictures.add(png.getPath());
            }
            // the demo's own album: both rows ticked, the second first, then OK
            MediaLibrary.install(pictures);
            // SelectMediaActivity is built from the intent the video screen launched, and the
            // intent it starts in turn builds the host AlbumActivity.
            Activity select = Robolectric.buildActivity(SelectMediaActivity.class, album.intent).setup().get();
            Activity hostAlbum = Robolectric.buildActivity(AlbumActivity.class, shadowOf(select).getNextStartedActivity()).setup().get();
            // The list is the first child of the content root's first child.
            ListView rows = (ListView) ((ViewGroup) ((ViewGroup) hostAlbum.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
            // Finds the row that shows the second picture, so the test does not depend on the
            // order the album lists them in.
            int second = pictures.get(1).equals(rows.getAdapter().getItem(0)) ? 0 : 1;
            rows.performItemClick(null, second, second);
            // Ticking the second picture first and then the other puts the selection in the
            // reverse order of pictures.
            rows.performItemClick(null, 1 - second, 1 - second);
            hostAlbum.findViewById(R.id.btnSure).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The select screen's result code and intent are passed back to the video screen under
            // the intent it launched.
            shadowOf(video).receiveResult(album.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
            shadowOf(Looper.getMainLooper()).idle();
            // Reversed to match the order in which the rows were ticked.
            Collections.reverse(pictures);
            assertEquals(pictures, ReflectionHelpers.getField(video, "mMediaList"));
            VirtualVideoView preview = video.findViewById(R.id.vvp_video);
            // The preview lasts 6 seconds within 0.1, so the two pictures together span the song's
            // 6000 ms.
            assertEquals(6, preview.getDuration(), 0.1);
            assertTrue(preview.isPlaying());
            video.findViewById(R.id.btnExport).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The licence refuses the export, which ends in the canceled toast.
            assertEquals(video.getString(R.string.export_canceled), ShadowToast.getTextOfLatestToast());
            // the export carries the SDK's watermark, taken from the assets
            assertTrue(new File(PathUtils.getAssetFileNameForSdcard("icon_watermark", ".png")).length() > 0);
        } finally {
            ReflectionHelpers.setStaticField(CoreHelper.class, "mInitialized", false);
        }
    }
}
