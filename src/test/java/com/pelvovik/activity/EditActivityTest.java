package com.pelvovik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualAudioTest;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.internal.editor.MediaFileReader;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.rd.xpkuisdk.crop2.CropView;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.database.DraftData;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.MaskManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.mvp.model.RecognitionServer;
import com.pelvovik.mvp.model.SubtitleFragmentModel;
import com.pelvovik.ui.EditMenuView;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.Utils;
import com.ve.demo.AlbumActivity;
import com.ve.demo.DialogActivity;
import com.ve.demo.MainActivity;
import com.ve.demo.start.Device;
import com.ve.demo.start.MediaLibrary;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The main editor as SdkEntry.editMedia starts it: its menus through clickView, EditMenuHandler and
 * EditMenuFragment, its panels, the edits of the main track and the export.
 */
@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private UIConfiguration mUIConfig;

    @Before
    public void keepConfig() {
        mUIConfig = SdkEntry.getSdkService().getUIConfig();
    }

    @After
    public void restoreConfig() {
        SdkEntry.getSdkService().initConfiguration(null, mUIConfig);
    }

    /**
     * The multi-track editor: a tap on an item of the time line picks it.
     */
    private static void multiTrack() {
        SdkEntry.getSdkService().initConfiguration(null, new UIConfiguration.Builder().setDeluxe(true)
                .setUseCustomAlbum(SdkEntry.getSdkService().getUIConfig().isUseCustomAlbum()).get());
    }

    /**
     * The editor on as many images as asked, with the SDK initialised (the licence still refuses).
     */
    private EditActivity start(int images) throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < images; i++) {
            File file = mFolder.newFile("image" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths.add(file.getAbsolutePath());
        }
        return start(paths);
    }

    /**
     * The editor on a video (as the engine stand-in reads it: 4 s, 320x240) and a picture.
     */
    private EditActivity startVideo() throws Exception {
        File video = mFolder.newFile("video.mp4");
        MediaFileReader.writeMp4(video, 4000, 320, 240);
        File image = mFolder.newFile("image.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> paths = new ArrayList<>();
        paths.add(video.getAbsolutePath());
        paths.add(image.getAbsolutePath());
        return start(paths);
    }

    private EditActivity start(ArrayList<String> paths) throws Exception {
        AlvaZa.initialize(RuntimeEnvironment.getApplication(), null, "key", "secret", false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putStringArrayListExtra(SdkEntry.EXTRA_MEDIA_LIST, paths);
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(EditActivity activity, int... ids) {
        for (int id : ids) {
            assertTrue(activity.findViewById(id).performClick());
            idle();
        }
    }

    private static boolean shown(EditActivity activity, int id) {
        return activity.findViewById(id).isShown();
    }

    /**
     * The shown view with this id (panels that are hidden keep theirs in the tree).
     */
    private static View shownView(View root, int id) {
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View view = shownView(((ViewGroup) root).getChildAt(i), id);
                if (view != null) {
                    return view;
                }
            }
        }
        return null;
    }

    private static void tapShown(EditActivity activity, int id) {
        assertTrue(shownView(activity.getWindow().getDecorView(), id).performClick());
        idle();
    }

    /**
     * A tap on the items' time line at this time (ms), on the first row.
     */
    private static void tapLine(EditActivity activity, int ms) {
        View line = activity.findViewById(R.id.data_group);
        float x = CoreUtils.getMetrics().widthPixels / 2f + ms * EditValueUtils.THUMB_WIDTH / (float) Utils.s2ms(EditValueUtils.ITEM_TIME);
        float y = EditValueUtils.PIP_HEIGHT / 2f;
        long now = SystemClock.uptimeMillis();
        line.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        line.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void startsWithTheMediaAndShowsTheMainMenu() throws Exception {
        EditActivity activity = start(1);
        assertEquals(1, activity.getSceneList().size());
        assertTrue(shown(activity, R.id.btn_main_media));
        assertFalse(shown(activity, R.id.ll_menu));
    }

    @Test
    public void aFirstLevelTapShowsJustItsRow() throws Exception {
        EditActivity activity = start(1);
        tap(activity, R.id.btn_main_filter);
        assertTrue(shown(activity, R.id.btn_new_filter));
        assertFalse(shown(activity, R.id.btn_main_media));
        assertShowsJust(activity.findViewById(R.id.ll_menu), activity.findViewById(R.id.ll_menu_filter));
    }

    /**
     * Every menu button shown under group stands in row.
     */
    private static void assertShowsJust(ViewGroup group, View row) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof EditMenuView) {
                if (child.isShown()) {
                    assertSame(row, child.getParent());
                }
            } else if (child instanceof ViewGroup) {
                assertShowsJust((ViewGroup) child, row);
            }
        }
    }

    /**
     * The media menu's animation row opens the in-animation panel (AnimNewFragment) below the menu.
     */
    @Test
    public void aMenuTapOpensItsPanel() throws Exception {
        EditActivity activity = start(1);
        tap(activity, R.id.btn_main_media, R.id.btn_anim);
        assertTrue(shown(activity, R.id.btn_anim_in));
        assertFalse(shown(activity, R.id.ll_menu_fragment));
        tap(activity, R.id.btn_anim_in);
        ViewGroup panel = activity.findViewById(R.id.ll_menu_fragment);
        assertTrue(panel.isShown());
        assertTrue(panel.getChildCount() > 0);
    }

    @Test
    public void deleteOnTheMainTrackRemovesTheScene() throws Exception {
        EditActivity activity = start(2);
        tap(activity, R.id.btn_main_media, R.id.btn_delete);
        assertEquals(1, activity.getSceneList().size());
    }


    /**
     * The crop screen, from the media menu and from the picture in picture's menu, shows the picture under its
     * frame and hands the frame back as the media's clip; a frame of the whole picture clips nothing away.
     */
    @Test
    public void cropHandsItsFrameToTheSceneAndThePicture() throws Exception {
        EditActivity activity = start(2);
        tap(activity, R.id.btn_main_media, R.id.btn_edit);
        crop(activity, new RectF(8, 4, 40, 24));
        assertEquals(new Rect(8, 4, 40, 24), activity.getSceneList().get(0).getAllMedia().get(0).getClipRect());
        assertTrue(activity.getSceneList().get(1).getAllMedia().get(0).getClipRect().isEmpty());

        tapShown(activity, R.id.rb_cancel_3);
        tapShown(activity, R.id.rb_cancel_2);
        tap(activity, R.id.btn_main_pip, R.id.btn_new_pip);
        addPIP(activity, 1);
        tapShown(activity, R.id.btn_pip_edit);
        crop(activity, new RectF(0, 0, 64, 32));
        assertEquals(new Rect(0, 0, 64, 32), activity.getCollageList().get(0).getMediaObject().getClipRect());
    }

    /**
     * The album's answer to the picture-in-picture add: the picture of that scene.
     */
    private static void addPIP(EditActivity activity, int scene) {
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(SelectMediaActivity.ALBUM_RESULT,
                new ArrayList<>(Arrays.asList(activity.getSceneList().get(scene).getAllMedia().get(0).getMediaPath()))));
        idle();
    }

    /**
     * Of two pictures in picture the one added last is picked, with its drag frame over the preview: its menu's
     * flip, rotate, copy and delete act on it alone, and its delete takes the frame away.
     */
    @Test
    public void thePictureInPicturesMenuActsOnThePickedOne() throws Exception {
        EditActivity activity = start(2);
        tap(activity, R.id.btn_main_pip, R.id.btn_new_pip);
        addPIP(activity, 0);
        tapShown(activity, R.id.btn_new_pip_add);
        addPIP(activity, 1);
        CollageInfo first = activity.getCollageList().get(0);
        MediaObject second = activity.getCollageList().get(1).getMediaObject();
        assertTrue(shown(activity, R.id.drag_pip));
        tapShown(activity, R.id.btn_pip_edit);
        tapShown(activity, R.id.btn_edit_mirror_h);
        tapShown(activity, R.id.btn_edit_rotate);
        assertEquals(FlipType.FLIP_TYPE_HORIZONTAL, second.getFlipType());
        assertEquals(90, second.getShowAngle());
        assertEquals(FlipType.FLIP_TYPE_NONE, first.getMediaObject().getFlipType());
        assertEquals(0, first.getMediaObject().getShowAngle());
        tapShown(activity, R.id.rb_cancel_4);
        tapShown(activity, R.id.btn_pip_copy);
        CollageInfo copy = activity.getCollageList().get(2);
        assertEquals(second.getMediaPath(), copy.getMediaObject().getMediaPath());
        tapShown(activity, R.id.btn_pip_delete);
        assertEquals(Arrays.asList(first, copy), activity.getCollageList());
        assertFalse(shown(activity, R.id.drag_pip));
    }

    private static void crop(EditActivity activity, RectF frame) throws Exception {
        tapShown(activity, R.id.btn_edit_crop);
        ShadowActivity.IntentForResult open = shadowOf(activity).getNextStartedActivityForResult();
        CropRotateMirrorActivity crop = Robolectric.buildActivity(CropRotateMirrorActivity.class, open.intent).setup().get();
        for (int i = 0; i < 100 && ((ImageView) crop.findViewById(R.id.ivPicture)).getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertNotNull(((ImageView) crop.findViewById(R.id.ivPicture)).getDrawable());
        ((CropView) crop.findViewById(R.id.cropView)).setCropRect(frame);
        crop.findViewById(R.id.btnRight).performClick();
        shadowOf(activity).receiveResult(open.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        idle();
    }

    /**
     * A scene turned into a picture-in-picture is on the picture-in-picture menu's time line later, and a tap
     * on it there (multi-track UI) picks it for that menu, with its drag frame.
     */
    @Test
    public void anItemAddedIsPickedFromTheTimeLineLater() throws Exception {
        UIConfiguration ui = SdkEntry.getSdkService().getUIConfig();
        SdkEntry.getSdkService().initConfiguration(null, new UIConfiguration.Builder().setDeluxe(true).get());
        try {
            EditActivity activity = start(2);
            tap(activity, R.id.btn_main_media, R.id.btn_switch_pip, R.id.rb_cancel_2, R.id.btn_main_pip);
            CollageInfo pip = activity.getCollageList().get(0);
            // Half an ITEM_TIME into the item, which starts at the middle of the line.
            View line = activity.findViewById(R.id.data_group);
            float x = CoreUtils.getMetrics().widthPixels / 2f + EditValueUtils.THUMB_WIDTH / 2f;
            float y = EditValueUtils.PIP_HEIGHT / 2f;
            long now = SystemClock.uptimeMillis();
            line.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            line.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertSame(pip, activity.getCurrent());
            // its menu's drag frame is on it
            assertTrue(shown(activity, R.id.drag_pip));
        } finally {
            SdkEntry.getSdkService().initConfiguration(null, ui);
        }
    }

    /**
     * New text makes a caption at the playhead and opens its input; its OK picks it on the time line (of one row, as
     * a sticker's OK does), and its menu acts on it. At the video's end there is no room for one.
     */
    @Test
    public void newTextMakesACaptionThatTheTimeLinePicks() throws Exception {
        EditActivity activity = start(2);
        tap(activity, R.id.btn_main_text, R.id.btn_new_text);
        List<WordInfoExt> words = activity.getParamHandler().getWordNewList();
        assertEquals(1, words.size());
        EditText input = (EditText) shownView(activity.getWindow().getDecorView(), R.id.etInput);
        input.setText("Hello");
        assertEquals("Hello", words.get(0).getCaption().getText());
        tapShown(activity, R.id.btnSure);
        assertSame(words.get(0), activity.getCurrent());
        assertTrue(shown(activity, R.id.btn_text_batch_edit));
        tap(activity, R.id.btn_text_delete);
        assertTrue(words.isEmpty());

        activity.onSeekTo(activity.getDuration(), false);
        tap(activity, R.id.btn_new_text);
        assertTrue(words.isEmpty());
    }

    /**
     * A music from the device's library is on the audio time line, picked, and its menu splits, copies and
     * deletes it; the beat points open on the music picked. With no music there are no beat points.
     */
    @Test
    public void musicIsPickedOnTheTimeLineWithItsMenu() throws Exception {
        MediaLibrary.install(Arrays.asList(VirtualAudioTest.wav(mFolder.newFile("song.wav"), 6000).getPath(),
                VirtualAudioTest.wav(mFolder.newFile("other.wav"), 2000).getPath()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        multiTrack();
        EditActivity activity = start(2);
        tap(activity, R.id.btn_main_audio, R.id.btn_kadian);
        assertEquals(activity.getString(R.string.error_music_none), ShadowToast.getTextOfLatestToast());

        tap(activity, R.id.btn_music_many);
        TextView song = null;
        for (int i = 0; i < 100 && song == null; i++) {
            Thread.sleep(20);
            idle();
            song = (TextView) shownView(activity.getWindow().getDecorView(), R.id.tvName);
        }
        assertEquals("other.wav", song.getText().toString()); // by title
        assertTrue(((View) song.getParent()).performClick());
        idle();
        List<SoundInfo> musics = activity.getParamHandler().getMusicList();
        assertEquals(1, musics.size());
        assertSame(musics.get(0), activity.getCurrent());
        assertTrue(shown(activity, R.id.btn_audio_planted_point));

        activity.onSeekTo(1000, false);
        tap(activity, R.id.btn_audio_split);
        assertEquals(2, musics.size());
        assertEquals(1000, musics.get(0).getEnd());
        assertEquals(1000, musics.get(1).getStart());
        tap(activity, R.id.btn_audio_copy);
        assertEquals(3, musics.size());
        tap(activity, R.id.btn_audio_delete);
        assertEquals(2, musics.size());

        tapLine(activity, 1500);
        SoundInfo picked = (SoundInfo) activity.getCurrent();
        tap(activity, R.id.btn_audio_planted_point);
        tapShown(activity, R.id.addKaDian);
        tapShown(activity, R.id.btnSure);
        assertEquals(1, picked.getTimeList().size());
    }

    private static void stroke(View canvas) {
        long now = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 40, 30, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 40, 30, 0));
        idle();
    }

    /**
     * A graffiti drawn is on the time line, picked, and its menu splits, copies and deletes it; one drawn at the
     * video's end is not kept.
     */
    @Test
    public void graffitiIsPickedOnTheTimeLineWithItsMenu() throws Exception {
        multiTrack();
        EditActivity activity = start(2);
        tap(activity, R.id.btn_main_doodle, R.id.btn_graffiti);
        stroke(activity.findViewById(R.id.doodleView));
        tapShown(activity, R.id.btnSure);
        List<GraffitiInfo> graffiti = activity.getParamHandler().getGraffitiList();
        assertEquals(1, graffiti.size());
        assertSame(graffiti.get(0), activity.getCurrent());
        tapLine(activity, 500);
        assertNull(activity.getCurrent());
        tapLine(activity, 500);
        assertSame(graffiti.get(0), activity.getCurrent());

        activity.onSeekTo(1000, false);
        tap(activity, R.id.btn_split3);
        assertEquals(2, graffiti.size());
        assertEquals(1000, graffiti.get(0).getTimelineTo());
        assertEquals(1000, graffiti.get(1).getTimelineFrom());
        tap(activity, R.id.btn_copy3);
        assertEquals(3, graffiti.size());
        tap(activity, R.id.btn_delete3);
        assertEquals(2, graffiti.size());

        activity.onSeekTo(activity.getDuration(), false);
        tap(activity, R.id.btn_graffiti);
        stroke(activity.findViewById(R.id.doodleView));
        assertEquals(2, graffiti.size());
    }

    /**
     * A tap on Graffiti's board, with no stroke, draws nothing: its OK keeps no graffiti.
     */
    @Test
    public void aTapOnTheGraffitiBoardKeepsNoGraffiti() throws Exception {
        EditActivity activity = start(2);
        tap(activity, R.id.btn_main_doodle, R.id.btn_graffiti);
        View board = activity.findViewById(R.id.doodleView);
        long now = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 10, 10, 0));
        tapShown(activity, R.id.btnSure);
        assertTrue(activity.getParamHandler().getGraffitiList().isEmpty());
    }

    /**
     * Draw's OK after a stroke closes the panel once the doodle's snapshot is its icon; the doodle is the picked
     * time line item.
     */
    @Test
    public void drawOkClosesThePanelWithTheDoodlesIcon() throws Exception {
        EditActivity activity = start(2);
        tap(activity, R.id.btn_main_doodle, R.id.btn_doodle);
        stroke(activity.getContainer().getChildAt(activity.getContainer().getChildCount() - 1));
        tapShown(activity, R.id.btnSure);
        for (int i = 0; i < 100 && shown(activity, R.id.ll_menu_fragment); i++) {
            Thread.sleep(20);
            idle();
        }
        assertFalse(shown(activity, R.id.ll_menu_fragment));
        assertTrue(new File(activity.getParamHandler().getDoodleList().get(0).getIcon()).isFile());
        assertSame(activity.getParamHandler().getDoodleList().get(0), activity.getCurrent());
    }

    /**
     * Draw's OK with nothing drawn empties the panels' container over the preview: the video stays, and Graffiti,
     * which draws on the preview's own doodle view, opens after it.
     */
    @Test
    public void drawOkLeavesThePreviewForGraffiti() throws Exception {
        EditActivity activity = start(2);
        tap(activity, R.id.btn_main_doodle, R.id.btn_doodle);
        tapShown(activity, R.id.btnSure);
        assertSame(activity.findViewById(R.id.pfl_video), activity.getEditor().getParent());
        tap(activity, R.id.btn_graffiti);
    }

    /**
     * Extract music: the video picked in the album is trimmed (the host is told of the trim) and its sound is the
     * music picked; a cancelled album adds nothing.
     */
    @Test
    public void extractMusicTrimsThePickedVideo() throws Exception {
        EditActivity activity = start(2);
        tap(activity, R.id.btn_main_audio, R.id.btn_extract_music);
        ShadowActivity.IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SelectMediaActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        File video = mFolder.newFile("clip.mp4");
        MediaFileReader.writeMp4(video, 8000, 320, 240);
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(SelectMediaActivity.ALBUM_RESULT, new ArrayList<>(Arrays.asList(video.getPath()))));
        idle();
        Intent trim = shadowOf(activity).getNextStartedActivity();
        TrimMediaActivity trimming = Robolectric.buildActivity(TrimMediaActivity.class, trim).setup().get();
        trimming.findViewById(R.id.btnRight).performClick();
        assertEquals(DialogActivity.class.getName(), shadowOf(trimming).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).receiveResult(trim, shadowOf(trimming).getResultCode(), shadowOf(trimming).getResultIntent());
        idle();
        List<SoundInfo> musics = activity.getParamHandler().getMusicList();
        assertEquals(1, musics.size());
        assertEquals(video.getPath(), musics.get(0).getPath());
        assertSame(musics.get(0), activity.getCurrent());
    }

    @Test
    public void theStickerMenuShowsTheStickerRow() throws Exception {
        EditActivity activity = start(1);
        tap(activity, R.id.btn_main_sticker);
        assertTrue(shown(activity, R.id.btn_sticker));
        assertShowsJust(activity.findViewById(R.id.ll_menu), activity.findViewById(R.id.ll_menu_text));
    }

    /**
     * Leaving the editor keeps the edit as a draft, which reopens with its clips and items; an editor without
     * clips leaves none.
     */
    @Test
    public void theEditIsKeptAsADraftThatReopens() throws Exception {
        Field store = DraftData.class.getDeclaredField("instance");
        store.setAccessible(true);
        store.set(null, null);
        EditActivity activity = start(2);
        tap(activity, R.id.btn_main_text, R.id.btn_new_text);
        tapShown(activity, R.id.btnSure);
        // back from the caption picked by OK, then from the text menu
        activity.onBackPressed();
        activity.onBackPressed();
        idle();
        tap(activity, R.id.btnClose);
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(activity.isFinishing());
        List<ShortVideoInfoImp> drafts = DraftData.getInstance().queryAll();
        assertEquals(1, drafts.size());

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(1, ((RecyclerView) home.findViewById(R.id.rv_draft)).getAdapter().getItemCount());
        // as SdkEntry.editDraft opens it (behind the licence check)
        Intent draft = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra(SdkEntry.EXTRA_DRAFT_ID, drafts.get(0).getId());
        EditActivity again = Robolectric.buildActivity(EditActivity.class, draft).setup().get();
        idle();
        assertEquals(2, again.getSceneList().size());
        assertEquals(1, again.getParamHandler().getWordNewList().size());

        Intent none = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putStringArrayListExtra(SdkEntry.EXTRA_MEDIA_LIST, new ArrayList<>(Arrays.asList("/none.png")));
        EditActivity empty = Robolectric.buildActivity(EditActivity.class, none).setup().get();
        empty.findViewById(R.id.btnClose).performClick();
        idle();
        assertTrue(empty.isFinishing());
        assertEquals(1, DraftData.getInstance().queryAll().size());
    }

    /**
     * Leaves the editor, its edit saved as a draft, and opens the draft again as SdkEntry.editDraft does.
     */
    private static EditActivity reopen(EditActivity activity) throws Exception {
        tap(activity, R.id.btnClose);
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            idle();
        }
        Intent draft = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class)
                .putExtra(SdkEntry.EXTRA_DRAFT_ID, DraftManager.getInstance().getShortVideoInfoImp().getId());
        EditActivity again = Robolectric.buildActivity(EditActivity.class, draft).setup().get();
        idle();
        return again;
    }

    /**
     * A reopened draft's scene keeps its background's settings: the blur bar reads the blur the scene was given.
     */
    @Test
    public void aReopenedDraftsSceneKeepsItsBlur() throws Exception {
        EditActivity activity = start(2);
        tap(activity, R.id.btn_main_background, R.id.btn_canvas_blurry);
        drag((SeekBar) shownView(activity.getWindow().getDecorView(), R.id.sbBlur), 60);
        tapShown(activity, R.id.btnSure);
        tap(activity, R.id.rb_cancel_2);
        EditActivity again = reopen(activity);
        tap(again, R.id.btn_main_background, R.id.btn_canvas_blurry);
        assertEquals(60, ((SeekBar) shownView(again.getWindow().getDecorView(), R.id.sbBlur)).getProgress());
    }

    /**
     * The export-settings panel shows each of its choices; the GIF choice names the button. Without a video it
     * does not open.
     */
    @Test
    public void exportSettingsShowTheirChoices() throws Exception {
        EditActivity none = start(0);
        tap(none, R.id.btn_size);
        assertFalse(shown(none, R.id.rl_setting));

        EditActivity activity = start(2);
        tap(activity, R.id.btn_size);
        for (int id : new int[]{R.id.rbExportVideo, R.id.rbExportGIF, R.id.lsb_size, R.id.lsb_fps, R.id.tv_size,
                R.id.rb_format_264, R.id.rb_format_265, R.id.rb_profile_baseline, R.id.rb_profile_main,
                R.id.rb_profile_high, R.id.rb_video_format_mp4, R.id.rb_video_format_mov}) {
            View view = activity.findViewById(id);
            assertTrue(view.isShown() && view.getHeight() > 0 && view.getWidth() > 0);
        }
        tap(activity, R.id.rbExportGIF);
        assertTrue(activity.findViewById(R.id.rbGIF320).getHeight() > 0);
        // a size with no message shows no empty line under its title
        assertFalse(activity.findViewById(R.id.rbGIF320).findViewById(R.id.tvMenuMsg).isShown());
        assertEquals(activity.getString(R.string.vemultitrack_export_rb_gif_240p),
                ((TextView) activity.findViewById(R.id.btn_size)).getText().toString());
    }

    /**
     * The demo's own album picks the editor's media (the host's SdkHandler), and its ad runs before the export,
     * which goes on only when the ad is confirmed (here to the licence's refusal).
     */
    @Test
    public void theDemosAlbumAndAdRunFromTheEditor() throws Exception {
        EditActivity activity = start(2);
        List<String> pictures = new ArrayList<>();
        for (Scene scene : activity.getSceneList()) {
            pictures.add(scene.getAllMedia().get(0).getMediaPath());
        }
        MediaLibrary.install(pictures);
        tap(activity, R.id.btn_main_pip, R.id.btn_new_pip);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        SelectMediaActivity album = Robolectric.buildActivity(SelectMediaActivity.class, pick.intent).setup().get();
        AlbumActivity hostAlbum = Robolectric.buildActivity(AlbumActivity.class, shadowOf(album).getNextStartedActivity()).setup().get();
        ListView rows = (ListView) ((ViewGroup) ((ViewGroup) hostAlbum.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals(2, rows.getAdapter().getCount());
        // newest first: pictures made in the same second keep their order, else the second comes first
        int row = pictures.get(1).equals(rows.getAdapter().getItem(0)) ? 0 : 1;
        rows.performItemClick(null, row, row);
        hostAlbum.findViewById(R.id.btnSure).performClick();
        idle();
        assertTrue(hostAlbum.isFinishing());
        assertTrue(album.isFinishing());
        shadowOf(activity).receiveResult(pick.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        idle();
        assertEquals(1, activity.getCollageList().size());
        assertEquals(pictures.get(1), activity.getCollageList().get(0).getMediaObject().getMediaPath());

        tap(activity, R.id.btnExport);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        ad.findViewById(R.id.btnClose).performClick();
        idle();
        assertFalse(ad.isShowing());
        assertNull(ShadowToast.getTextOfLatestToast());
        tap(activity, R.id.btnExport);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSure).performClick();
        idle();
        assertEquals(activity.getString(R.string.export_canceled), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    /**
     * Every shown menu button under group is labelled in words: none is blank or numbered like an id ("Copy3",
     * "16 9"); a proportion reads as one ("16:9").
     */
    private static void assertWords(View group) {
        if (group instanceof EditMenuView && group.isShown()) {
            String label = "";
            for (int i = 0; i < ((ViewGroup) group).getChildCount(); i++) {
                if (((ViewGroup) group).getChildAt(i) instanceof TextView) {
                    label = ((TextView) ((ViewGroup) group).getChildAt(i)).getText().toString();
                }
            }
            assertTrue(label, label.matches("[^0-9]*[^0-9 ]") || label.matches("[0-9.]+:[0-9]+"));
        } else if (group instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) group).getChildCount(); i++) {
                assertWords(((ViewGroup) group).getChildAt(i));
            }
        }
    }

    /**
     * The menus of a music, a picture in picture and the main track read as words, the blend modes show their
     * thumbnails, and the clip opacity and the cover on the time line are named in words.
     */
    @Test
    public void menusReadAsWordsAndBlendModesShowThumbnails() throws Exception {
        multiTrack();
        EditActivity activity = start(2);
        for (int main : new int[]{R.id.btn_main_media, R.id.btn_main_audio, R.id.btn_main_text, R.id.btn_main_proportion}) {
            tap(activity, main);
            assertWords(activity.findViewById(R.id.ll_menu));
            tap(activity, R.id.rb_cancel_2);
        }
        tap(activity, R.id.btn_main_media, R.id.btn_switch_pip, R.id.rb_cancel_2, R.id.btn_main_pip);
        tapLine(activity, 500);
        assertTrue(shown(activity, R.id.btn_pip_mixed));
        assertWords(activity.findViewById(R.id.ll_menu));

        tap(activity, R.id.btn_pip_alpha);
        assertEquals("Opacity", ((TextView) shownView(activity.getWindow().getDecorView(), R.id.tvTitle)).getText().toString());
        tapShown(activity, R.id.btnSure);
        tap(activity, R.id.btn_pip_mixed);
        RecyclerView modes = (RecyclerView) shownView(activity.getWindow().getDecorView(), R.id.rv_data);
        assertEquals(11, modes.getAdapter().getItemCount());
        ImageView first = modes.getChildAt(0).findViewById(R.id.iv_icon);
        for (int i = 0; i < 100 && first.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(first.getDrawable().getIntrinsicWidth() > 0);
    }

    /**
     * The preview lasts as its picture; scrolled there, the time line seeks it, and split cuts the picture in two
     * scenes at that time.
     */
    @Test
    public void splitAtTheSoughtTimeMakesTwoScenes() throws Exception {
        EditActivity activity = start(1);
        assertEquals(3000, activity.getDuration());
        ThumbHorizontalScrollView line = activity.findViewById(R.id.hsv_timeline);
        line.scrollTo(line.getScrollX(1200), 0);
        idle();
        assertEquals(1200, activity.getCurrentPosition());
        tap(activity, R.id.btn_main_media, R.id.btn_split);
        assertEquals(2, activity.getSceneList().size());
        assertEquals(1.2f, activity.getSceneList().get(0).getDuration(), 1e-3f);
        assertEquals(1.8f, activity.getSceneList().get(1).getDuration(), 1e-3f);
    }


    /**
     * A song picked from the device's music (the music panel's local list) plays from the playhead for its 2 s.
     */
    @Test
    public void musicFromTheDeviceIsAdded() throws Exception {
        MediaLibrary.install(Arrays.asList(VirtualAudioTest.wav(mFolder.newFile("song.wav"), 2000).getPath()));
        EditActivity activity = start(1);
        pickSong(activity);
        SoundInfo music = activity.getParamHandler().getMusicList().get(0);
        assertEquals(0, music.getStart());
        assertEquals(2000, music.getEnd());
        assertEquals(2f, music.getMusic().getIntrinsicDuration(), 1e-3f);
    }

    /**
     * The music panel's local list, with the device's songs (MediaLibrary) loaded: a tap on the first adds it.
     */
    private static void pickSong(EditActivity activity) throws Exception {
        tap(activity, R.id.btn_main_audio, R.id.btn_music_many);
        // the local tab comes once the server's sorts are answered (or can't be had)
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < 100 && (list == null || list.getAdapter().getItemCount() == 0); i++) {
            Thread.sleep(20);
            idle();
            list = activity.findViewById(R.id.recyclerView);
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
    }

    private static RecognitionServer sRecognition;

    /**
     * The demo's speech-recognition settings point at the recognition stand-in (DemoApplication reads them).
     */
    @BeforeClass
    public static void recognitionServer() throws Exception {
        sRecognition = RecognitionServer.start(0);
        System.setProperty("speech.server", "http://localhost:" + sRecognition.getPort());
        System.setProperty("speech.secret.id", "id");
        System.setProperty("speech.secret.key", "key");
    }

    @AfterClass
    public static void stopRecognitionServer() {
        System.clearProperty("speech.server");
        System.clearProperty("speech.secret.id");
        System.clearProperty("speech.secret.key");
        sRecognition.stop();
    }

    /**
     * A 2 s mono WAV (8 kHz, 16 bit), a tone from each given start to end (ms), silent elsewhere.
     */
    private File wav(String name, int... stretches) throws Exception {
        int rate = 8000, frames = rate * 2;
        ByteBuffer b = ByteBuffer.allocate(44 + frames * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + frames * 2)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(frames * 2);
        for (int i = 0; i < frames; i++) {
            boolean loud = false;
            for (int s = 0; s < stretches.length; s += 2) {
                loud |= i * 1000 / rate >= stretches[s] && i * 1000 / rate < stretches[s + 1];
            }
            b.putShort((short) (loud ? 8000 * Math.sin(i * 0.35) : 0));
        }
        File file = mFolder.newFile(name);
        Files.write(file.toPath(), b.array());
        return file;
    }

    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * A tap on an AI button ends at the audio export, which the licence check refuses; behind that check, the
     * editor's recognition is handed audio as the export's result, and runs until its result is shown.
     */
    private static void recognise(EditActivity activity, int button, File audio) throws Exception {
        tap(activity, button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (button == R.id.btn_identify_subtitles) {
            dialog.findViewById(R.id.rbMusic).performClick();
            dialog.findViewById(R.id.cbClear).performClick();
            assertTrue(dialog.findViewById(R.id.btnSure).performClick());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(SubtitleFragmentModel.ERROR_EXPORT, ShadowToast.getTextOfLatestToast());
        Object model = field(field(field(activity, "mMenuHandler"), "mTextHandler"), "mModel");
        Method parse = SubtitleFragmentModel.class.getDeclaredMethod("parse", String.class);
        parse.setAccessible(true);
        parse.invoke(model, audio.getPath());
        for (int i = 0; i < 500 && field(model, "mAudio2TextModel") != null; i++) {
            Thread.sleep(20);
            idle();
        }
    }

    /**
     * AI lyrics and AI subtitles, the speech settings pointing at the recognition stand-in, on a song that has
     * two stretches of sound: each adds a caption per stretch at its times (subtitles here in place of the
     * earlier ones). A silent song gives the message of nothing recognised; subtitles of the sound of a
     * picture, the message of no audio.
     */
    @Test
    public void aiLyricsAndSubtitlesAddACaptionPerStretchOfSound() throws Exception {
        File two = wav("two.wav", 200, 800, 1200, 1800);
        MediaLibrary.install(Arrays.asList(two.getPath()));
        EditActivity activity = start(1);
        pickSong(activity);
        tap(activity, R.id.btn_main_text);
        assertTrue(activity.findViewById(R.id.btn_identify_lyrics).isEnabled());
        recognise(activity, R.id.btn_identify_lyrics, two);
        assertCaptions(activity, 220, 780, 1220, 1780);

        tap(activity, R.id.btn_identify_subtitles);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnSure).performClick());
        idle();
        assertEquals(activity.getString(R.string.ai_none_audio), ShadowToast.getTextOfLatestToast());
        recognise(activity, R.id.btn_identify_subtitles, two);
        assertCaptions(activity, 220, 780, 1220, 1780);

        recognise(activity, R.id.btn_identify_lyrics, wav("silent.wav"));
        assertEquals(activity.getString(R.string.auto_recognition_failed), ShadowToast.getTextOfLatestToast());
        assertCaptions(activity, 220, 780, 1220, 1780);
    }

    private static void assertCaptions(EditActivity activity, int... times) {
        ArrayList<WordInfoExt> captions = activity.getParamHandler().getWordNewList();
        assertEquals(times.length / 2, captions.size());
        for (int i = 0; i < captions.size(); i++) {
            assertEquals(RecognitionServer.WORD, captions.get(i).getText());
            assertEquals(times[i * 2], captions.get(i).getStart());
            assertEquals(times[i * 2 + 1], captions.get(i).getEnd());
        }
    }

    /**
     * Text-to-speech on a caption: the device's speech engine writes the text's speech, which is added as the
     * caption's voice from its start, as long as the speech; made again for new text, in place of the old one, it
     * keeps the rate it was made at. An empty caption gives no speech: nothing is added and the wait closes.
     */
    @Test
    public void textToSpeechAddsTheCaptionsSpeech() throws Exception {
        multiTrack();
        EditActivity activity = start(2);
        tap(activity, R.id.btn_main_text, R.id.btn_new_text);
        WordInfoExt word = activity.getParamHandler().getWordNewList().get(0);
        ((EditText) shownView(activity.getWindow().getDecorView(), R.id.etInput)).setText("Hello there");
        tapShown(activity, R.id.btnSure);
        tap(activity, R.id.btn_text_to_speech);
        tapShown(activity, R.id.btnSure);
        run(2500);
        List<SoundInfo> speech = activity.getParamHandler().getFictitiousCvList();
        assertEquals(1, speech.size());
        assertEquals(word.getId(), speech.get(0).getId());
        assertEquals(word.getStart(), speech.get(0).getStart());
        assertEquals("Hello there".length() * 150, speech.get(0).getEnd() - speech.get(0).getStart(), 1);
        assertTrue(word.isCV());

        float rate = speech.get(0).getTextToSpeechRate();
        word.setText("Hello again");
        tap(activity, R.id.btn_text_to_speech);
        tapShown(activity, R.id.btnSure);
        run(2500);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        speech = activity.getParamHandler().getFictitiousCvList();
        assertEquals("Hello again", speech.get(0).getName());
        assertEquals(rate, speech.get(0).getTextToSpeechRate(), 0.001f);

        word.setText("");
        assertSame(word, activity.getCurrent());
        tap(activity, R.id.btn_text_to_speech);
        tapShown(activity, R.id.btnSure);
        run(2500);
        assertEquals(1, speech.size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Lets the device (its microphone) and the app run together for ms.
     */
    private static void run(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, 0, 0));
    }

    /**
     * 录音 on the device's microphone: a tap counts down 3 s and records while the preview plays until the next tap;
     * the voice-over (an MP3) is added where it was recorded, as long as it ran. One held just past the long press
     * is too short: it is refused with its message, and nothing more is added.
     */
    @Test
    public void aVoiceOverIsAddedWithItsLengthAndATooShortOneIsNot() throws Exception {
        Device.setUp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        EditActivity activity = start(2);
        tap(activity, R.id.btn_main_audio, R.id.btn_audio);
        View record = activity.findViewById(R.id.ll_menu_fragment).findViewById(R.id.btn_audio);
        touch(record, MotionEvent.ACTION_DOWN);
        touch(record, MotionEvent.ACTION_UP);
        run(4500);
        assertTrue(activity.getEditor().isPlaying());
        touch(record, MotionEvent.ACTION_DOWN);
        touch(record, MotionEvent.ACTION_UP);
        run(400);
        assertEquals(1, activity.getParamHandler().getAudios().size());
        SoundInfo voice = activity.getParamHandler().getAudios().get(0);
        assertTrue(voice.getPath().endsWith(".mp3"));
        assertTrue(VirtualVideo.getMediaInfo(voice.getPath(), null) >= 1f);
        assertTrue(voice.getEnd() - voice.getStart() >= 1000);

        touch(record, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        touch(record, MotionEvent.ACTION_UP);
        idle();
        assertEquals(activity.getString(R.string.record_audio_too_short_retry), ShadowToast.getTextOfLatestToast());
        assertEquals(1, activity.getParamHandler().getAudios().size());
    }

    /**
     * 导出帧: the tap asks the preview for a shot; the frame the engine hands back (of the preview's size, as wide as
     * the pictures are against their height) is saved as a picture, which the demo's album (newest first) lists above
     * an older picture of the library. A shot without a frame is reported as not saved.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void exportFrameSavesTheShot() throws Exception {
        EditActivity activity = start(3);
        File older = new File(activity.getSceneList().get(0).getAllMedia().get(0).getMediaPath());
        older.setLastModified(System.currentTimeMillis() - 60000);
        MediaLibrary.install(Arrays.asList(older.getPath()));
        tap(activity, R.id.btn_main_media, R.id.btn_export_frame);
        for (int i = 0; i < 250 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        String toast = ShadowToast.getTextOfLatestToast().toString();
        String path = toast.substring(toast.lastIndexOf(' ') + 1);
        assertEquals(activity.getString(R.string.home_export_done, path), toast);
        Bitmap shot = BitmapFactory.decodeFile(path);
        assertEquals(2f, shot.getWidth() / (float) shot.getHeight(), 0.02f);
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class,
                new Intent().setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)).setup().get();
        ListView rows = (ListView) ((ViewGroup) ((ViewGroup) album.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        assertEquals(2, rows.getAdapter().getCount());
        assertTrue(((String) rows.getAdapter().getItem(0)).endsWith(new File(path).getName()));

        activity.getEditor().onFrameShot(null);
        idle();
        assertEquals(activity.getString(R.string.photo_save_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theMaskPanelAppliesAMask() throws Exception {
        EditActivity activity = start(3);
        tap(activity, R.id.btn_main_media, R.id.btn_mask);
        RecyclerView masks = activity.findViewById(R.id.mask_type);
        assertTrue(masks.isShown());
        assertTrue(masks.getAdapter().getItemCount() > 1);
        // A shape picked registers its package (assets mask_new) and puts it on the picture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(masks.getChildAt(3).findViewById(R.id.iv_image).performClick());
        idle();
        MediaObject picture = activity.getSceneList().get(0).getAllMedia().get(0);
        assertEquals("Round", picture.getMaskObject().getName());
        assertTrue(picture.getMaskObject().getMaskId() > 0);
    }

    /**
     * A draft reopened in a new app session (the masks registered anew at the SDK's start) gives its picture's and
     * its picture in picture's masks the ids of this session.
     */
    @Test
    public void aReopenedDraftsMasksTakeTheirNewRegistrations() throws Exception {
        EditActivity activity = start(2);
        tap(activity, R.id.btn_main_media, R.id.btn_mask);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(((RecyclerView) shownView(activity.getWindow().getDecorView(), R.id.mask_type)).getChildAt(3).findViewById(R.id.iv_image).performClick());
        tapShown(activity, R.id.btnSure);
        tapShown(activity, R.id.rb_cancel_2);
        tap(activity, R.id.btn_main_pip, R.id.btn_new_pip);
        addPIP(activity, 1);
        tapShown(activity, R.id.btn_pip_mask);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(((RecyclerView) shownView(activity.getWindow().getDecorView(), R.id.mask_type)).getChildAt(3).findViewById(R.id.iv_image).performClick());
        tapShown(activity, R.id.btnSure);
        int old = MaskManager.getInstance().getRegistered("Round");
        activity.getParamHandler().onSaveDraft(1);
        ShortVideoInfoImp saved = DraftManager.getInstance().getShortVideoInfoImp();
        for (int i = 0; i < 100 && DraftData.getInstance().queryOne(saved.getId()) == null; i++) {
            Thread.sleep(20);
        }
        MaskManager.getInstance().recycle();
        MaskManager.getInstance().init(RuntimeEnvironment.getApplication());
        EditActivity again = Robolectric.buildActivity(EditActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                EditActivity.class).putExtra(SdkEntry.EXTRA_DRAFT_ID, saved.getId())).setup().get();
        int round = MaskManager.getInstance().getRegistered("Round");
        assertNotEquals(old, round);
        assertEquals(round, again.getSceneList().get(0).getAllMedia().get(0).getMaskObject().getMaskId());
        assertEquals(round, again.getCollageList().get(0).getMediaObject().getMaskObject().getMaskId());
    }

    /**
     * The speed panel shows the video's length before and at its speed in tenths of a second.
     */
    @Test
    public void theSpeedPanelShowsRoundedLengths() throws Exception {
        EditActivity activity = startVideo();
        activity.getSceneList().get(0).getAllMedia().get(0).setSpeed(3f);
        tap(activity, R.id.btn_main_media, R.id.btn_speed, R.id.btn_speed_conventional);
        assertEquals("Original 4.0s", ((TextView) activity.findViewById(R.id.duration)).getText().toString());
        assertEquals("Now 1.3s", ((TextView) activity.findViewById(R.id.speed_duration)).getText().toString());
    }

    /**
     * The curves are a row that lays its items out; picking one puts its speed on the video.
     */
    @Test
    public void aSpeedCurvePickedChangesTheVideo() throws Exception {
        EditActivity activity = startVideo();
        tap(activity, R.id.btn_main_media, R.id.btn_speed, R.id.btn_speed_curve);
        RecyclerView curves = activity.findViewById(R.id.rv_curve);
        // The curves are read from the assets on a worker thread.
        for (int i = 0; i < 100 && curves.getChildCount() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals(LinearLayoutManager.HORIZONTAL, ((LinearLayoutManager) curves.getLayoutManager()).getOrientation());
        assertTrue(curves.getChildCount() > 1);
        // A tap is taken 500 ms after the last one (the clock here starts near 0).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(curves.getChildAt(1).performClick());
        idle();
        MediaObject video = activity.getSceneList().get(0).getAllMedia().get(0);
        assertFalse(video.getSpeedCurvePoints().isEmpty());
    }

    /**
     * A video sped up until its item is narrower than the gap before it draws no thumbnail past its right edge
     * (the draw ends).
     */
    @Test
    public void aVeryFastVideosItemDrawsWithinItsWidth() throws Exception {
        File video = mFolder.newFile("video.mp4");
        MediaFileReader.writeMp4(video, 4000, 320, 240);
        EditActivity activity = start(new ArrayList<>(Arrays.asList(video.getPath(), video.getPath())));
        activity.onSeekTo(5000, false);
        tap(activity, R.id.btn_main_media, R.id.btn_speed, R.id.btn_speed_conventional);
        View ruler = activity.findViewById(R.id.rs_speed);
        long now = SystemClock.uptimeMillis();
        ruler.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, ruler.getWidth(), 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, ruler.getWidth(), 10, 0));
        idle();
        View item = ((ViewGroup) activity.findViewById(R.id.thumbnail)).getChildAt(1);
        assertEquals(2, item.getWidth());
        drawWithinWidth(item);
    }

    /**
     * A picture given the shortest duration (0.1 s), its item narrower than the gap before it, draws within its width
     * (the draw ends).
     */
    @Test
    public void aShortestPicturesItemDrawsWithinItsWidth() throws Exception {
        EditActivity activity = start(2);
        activity.onSeekTo(4000, false);
        tap(activity, R.id.btn_main_media, R.id.btn_picture_duration);
        drag(activity.findViewById(R.id.sb_duration), 0);
        View item = ((ViewGroup) activity.findViewById(R.id.thumbnail)).getChildAt(1);
        assertTrue(item.getWidth() < 6);
        drawWithinWidth(item);
    }

    /**
     * A panel closed gives the time line back its touches: a tap on an item then picks it (for its trim handles).
     */
    @Test
    public void theTimeLineTakesATapAfterAPanelIsClosed() throws Exception {
        EditActivity activity = start(2);
        tap(activity, R.id.btn_main_media, R.id.btn_picture_duration);
        tapShown(activity, R.id.btnSure);
        ThumbNailLineGroup line = activity.findViewById(R.id.thumbnail);
        // the first item starts at the screen's middle
        finger(line, MotionEvent.ACTION_DOWN, 180, 180);
        finger(line, MotionEvent.ACTION_UP, 180, 180);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, line.getIndex());
    }

    /**
     * A slowed video's end, held at the screen's right edge after a trim, runs on to the video's end (the time line
     * scrolls it along) and stops there.
     */
    @Test
    public void aSlowVideosEndHeldAtTheEdgeRunsToItsEnd() throws Exception {
        File video = mFolder.newFile("video.mp4");
        MediaFileReader.writeMp4(video, 1000, 320, 240);
        EditActivity activity = start(new ArrayList<>(Arrays.asList(video.getPath(), video.getPath())));
        tap(activity, R.id.btn_main_media, R.id.btn_speed, R.id.btn_speed_conventional);
        View ruler = activity.findViewById(R.id.rs_speed);
        finger(ruler, MotionEvent.ACTION_DOWN, 0, 0);
        finger(ruler, MotionEvent.ACTION_UP, 0, 0);
        tapShown(activity, R.id.btnSure);
        ThumbNailLineGroup line = activity.findViewById(R.id.thumbnail);
        finger(line, MotionEvent.ACTION_DOWN, 300, 300);
        finger(line, MotionEvent.ACTION_UP, 300, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the 0.1x video's item spans 160 to 660: its end trimmed to 0.8 s, the finger on screen's middle
        Canvas canvas = new Canvas(Bitmap.createBitmap(line.getWidth(), line.getHeight(), Bitmap.Config.ARGB_8888));
        line.draw(canvas);
        finger(line, MotionEvent.ACTION_DOWN, 660, 200);
        finger(line, MotionEvent.ACTION_MOVE, 620, 160);
        finger(line, MotionEvent.ACTION_MOVE, 560, 100);
        finger(line, MotionEvent.ACTION_UP, 560, 100);
        idle();
        MediaObject media = activity.getSceneList().get(0).getAllMedia().get(0);
        assertEquals(0.8f, media.getTrimEnd(), 0.01f);
        line.draw(canvas);
        finger(line, MotionEvent.ACTION_DOWN, 560, 100);
        finger(line, MotionEvent.ACTION_MOVE, 580, 120);
        finger(line, MotionEvent.ACTION_MOVE, 600, 300);
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(1f, media.getTrimEnd(), 0.01f);
        finger(line, MotionEvent.ACTION_UP, 600, 300);
        idle();
    }

    /**
     * A video's head trimmed on a scrolled time line, by a finger in the screen's middle (as on a device, the line
     * under it where its scroll has it): 30 px take 0.6 s off, the line not scrolling on with each seek of the trim.
     */
    @Test
    public void aVideosHeadTrimmedMidScreenTakesTheFingersWay() throws Exception {
        File video = mFolder.newFile("video.mp4");
        MediaFileReader.writeMp4(video, 4000, 320, 240);
        EditActivity activity = start(new ArrayList<>(Arrays.asList(video.getPath(), video.getPath())));
        pick(activity, 400);
        // the second video picked: the line scrolled to its start (4 s), its left handle at the screen's middle
        slide(activity.findViewById(R.id.hsv_timeline), 160, 170, 180, 190);
        assertEquals(0.6f, activity.getSceneList().get(1).getAllMedia().get(0).getTrimStart(), 0.01f);
    }

    /**
     * A picture's head trimmed on a scrolled time line (no fast trim): the line stays where it was.
     */
    @Test
    public void aSlowHeadTrimLeavesTheLineWhereItWas() throws Exception {
        EditActivity activity = start(2);
        pick(activity, 350);
        ThumbHorizontalScrollView timeline = activity.findViewById(R.id.hsv_timeline);
        assertEquals(150, timeline.getScrollX());
        slide(timeline, 160, 170, 180, 190);
        assertEquals(2.4f, activity.getSceneList().get(1).getDuration(), 0.01f);
        assertEquals(150, timeline.getScrollX());
    }

    /**
     * A video's head trimmed (no fast trim): the line stays where it was, the playhead at the clip's head, rather than
     * going to the place the trim's last frame had on the untrimmed clip.
     */
    @Test
    public void aVideosSlowHeadTrimLeavesTheLineWhereItWas() throws Exception {
        EditActivity activity = startVideo();
        pick(activity, 200);
        ThumbHorizontalScrollView timeline = activity.findViewById(R.id.hsv_timeline);
        slide(timeline, 160, 170, 180, 190);
        assertEquals(0, timeline.getScrollX());
        assertEquals(0, activity.getCurrentPosition());
    }

    /**
     * The time line takes the next touch after a trim let go while moving (a fling): a head trimmed twice.
     */
    @Test
    public void aTrimLetGoMovingLeavesTheNextTouchToTheLine() throws Exception {
        EditActivity activity = start(2);
        pick(activity, 200);
        View timeline = activity.findViewById(R.id.hsv_timeline);
        slide(timeline, 160, 170, 180, 190);
        drawn(activity);
        slide(timeline, 160, 170, 180, 190);
        assertEquals(1.8f, activity.getSceneList().get(0).getDuration(), 0.01f);
    }

    /**
     * A tap on the main time line at x in it, which picks the item there; the line then drawn.
     */
    private static void pick(EditActivity activity, float x) {
        View line = activity.findViewById(R.id.thumbnail);
        finger(line, MotionEvent.ACTION_DOWN, x, x);
        finger(line, MotionEvent.ACTION_UP, x, x);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawn(activity);
    }

    /**
     * The main time line drawn, which places its trim handles.
     */
    private static void drawn(EditActivity activity) {
        View line = activity.findViewById(R.id.thumbnail);
        line.draw(new Canvas(Bitmap.createBitmap(line.getWidth(), line.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /**
     * A finger slid on the editor's time line (its scroll view) through these points of the screen, 20 ms apart.
     */
    private static void slide(View timeline, float... xs) {
        finger(timeline, MotionEvent.ACTION_DOWN, xs[0], xs[0]);
        for (int i = 1; i < xs.length; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            finger(timeline, MotionEvent.ACTION_MOVE, xs[i], xs[i]);
        }
        finger(timeline, MotionEvent.ACTION_UP, xs[xs.length - 1], xs[xs.length - 1]);
        idle();
    }

    /**
     * A finger's event at x in the view, rawX on the screen.
     */
    private static void finger(View view, int action, float x, float rawX) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, rawX, 25, 0);
        event.offsetLocation(x - rawX, 0);
        view.dispatchTouchEvent(event);
    }

    private static void drawWithinWidth(View item) {
        item.draw(new Canvas(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
                // a thumbnail is drawn from a part of its picture (the speed badge from all of it)
                assertTrue(src == null || dst.left <= item.getWidth());
            }
        });
    }

    @Test
    public void sureClosesTheTransitionPanel() throws Exception {
        EditActivity activity = start(3);
        tap(activity, R.id.btn_main_media, R.id.btn_transition);
        assertTrue(shown(activity, R.id.ll_menu_fragment));
        tap(activity, R.id.btnSure);
        assertFalse(shown(activity, R.id.ll_menu_fragment));
    }

    /**
     * The transition's bind-all, with a picture in picture, takes its loading away when it is done.
     */
    @Test
    public void bindAllOfTheTransitionEndsItsLoading() throws Exception {
        EditActivity activity = start(3);
        tap(activity, R.id.btn_main_media, R.id.btn_switch_pip, R.id.rb_cancel_2, R.id.btn_main_media, R.id.btn_transition);
        tapShown(activity, R.id.btnGlobal);
        tapShown(activity, R.id.btn_role);
        run(1000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Noise and equalizer of the media menu work on the video under the playhead.
     */
    @Test
    public void noiseAndEqualizerChangeTheSceneSound() throws Exception {
        EditActivity activity = startVideo();
        MediaObject video = activity.getSceneList().get(0).getAllMedia().get(0);
        tap(activity, R.id.btn_main_media, R.id.btn_noise);
        drag(activity.findViewById(R.id.sbStrength), 50);
        assertEquals(-6f, video.getGainEQ()[0], 0.01f);
        tap(activity, R.id.btnSure, R.id.btn_equalizer);
        // the bands scroll in a panel that leaves the preview and the menu in sight
        assertTrue(activity.findViewById(R.id.ll_menu_fragment).getHeight() < activity.getWindow().getDecorView().getHeight() / 2);
        SeekBar band = (SeekBar) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.llBands)).getChildAt(9)).getChildAt(1);
        drag(band, 20);
        assertEquals(8f, video.getGainEQ()[9], 0.01f);
    }

    /**
     * A video with sound separates it onto its own track over the scene and is silenced; the editor reloads with
     * it, and the noise and equalizer panels work on the scene. A video without sound has no separation.
     */
    @Test
    public void audioSeparationPutsTheVideosSoundOnItsOwnTrack() throws Exception {
        File talk = mFolder.newFile("talk.mp4");
        MediaFileReader.writeMp4(talk, 4000, 320, 240, 44100, 2);
        File silent = mFolder.newFile("silent.mp4");
        MediaFileReader.writeMp4(silent, 2000, 320, 240);
        EditActivity activity = start(new ArrayList<>(Arrays.asList(silent.getPath(), talk.getPath())));
        tap(activity, R.id.btn_main_media);
        assertFalse(activity.findViewById(R.id.btn_audio_separate).isEnabled());

        activity.onSeekTo(2500, false);
        idle();
        MediaObject video = activity.getSceneList().get(1).getAllMedia().get(0);
        tap(activity, R.id.btn_audio_separate);
        List<SoundInfo> audios = activity.getParamHandler().getAudios();
        assertEquals(1, audios.size());
        assertEquals(talk.getPath(), audios.get(0).getPath());
        assertEquals(2000, audios.get(0).getStart());
        assertEquals(6000, audios.get(0).getEnd());
        assertEquals(0, video.getMixFactor());
        tap(activity, R.id.btn_noise);
        drag(activity.findViewById(R.id.sbStrength), 50);
        tap(activity, R.id.btnSure, R.id.btn_equalizer);
        assertEquals(0, video.getMixFactor());
    }

    /**
     * The separated sound is on the music menu's multi-track line, filled as a music is, and a tap there picks it.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSeparatedSoundIsOnTheTimeLine() throws Exception {
        multiTrack();
        File talk = mFolder.newFile("talk.mp4");
        MediaFileReader.writeMp4(talk, 4000, 320, 240, 44100, 2);
        EditActivity activity = start(new ArrayList<>(Arrays.asList(talk.getPath())));
        tap(activity, R.id.btn_main_media, R.id.btn_audio_separate, R.id.rb_cancel_2, R.id.btn_main_audio);
        View line = activity.findViewById(R.id.data_group);
        Bitmap shot = Bitmap.createBitmap(line.getWidth(), line.getHeight(), Bitmap.Config.ARGB_8888);
        line.draw(new Canvas(shot));
        int x = CoreUtils.getMetrics().widthPixels / 2 + 2 * EditValueUtils.THUMB_WIDTH;
        assertEquals(activity.getColor(R.color.data_musics), shot.getPixel(x, EditValueUtils.PIP_HEIGHT * 3 / 4));
        tapLine(activity, 2000);
        SoundInfo track = (SoundInfo) activity.getCurrent();
        assertEquals(talk.getPath(), track.getPath());
        assertEquals(activity.getString(R.string.edit_menu_audio_separate), track.getName());
    }

    private static void drag(SeekBar bar, int progress) {
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onProgressChanged(bar, progress, true);
        listener.onStopTrackingTouch(bar);
        idle();
    }

    /**
     * A scene deleted comes back with undo and goes again with redo; with nothing more to redo
     * the button is off.
     */
    @Test
    public void undoAndRedoAScene() throws Exception {
        EditActivity activity = start(3);
        assertFalse(activity.findViewById(R.id.btn_undo).isEnabled());
        tap(activity, R.id.btn_main_media, R.id.btn_delete);
        assertEquals(2, activity.getSceneList().size());
        tap(activity, R.id.btn_undo);
        assertEquals(3, activity.getSceneList().size());
        assertEquals(3, ((ViewGroup) activity.findViewById(R.id.thumbnail)).getChildCount());
        tap(activity, R.id.btn_redo);
        assertEquals(2, activity.getSceneList().size());
        assertFalse(activity.findViewById(R.id.btn_redo).isEnabled());
    }

    /**
     * The adjust panel shows each of its controls with a size and its word; the media menu's
     * buttons each have an icon of their own colour; Draw's panel leaves the preview it draws on in sight.
     */
    @Test
    public void panelsAndMenuButtonsShow() throws Exception {
        EditActivity activity = start(3);
        tap(activity, R.id.btn_main_media);
        ViewGroup row = activity.findViewById(R.id.ll_menu_edit);
        Set<Integer> colours = new HashSet<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            ImageView icon = (ImageView) ((ViewGroup) row.getChildAt(i)).getChildAt(0);
            colours.add(((GradientDrawable) ((StateListDrawable) icon.getDrawable()).getCurrent()).getColor().getDefaultColor());
        }
        assertEquals(row.getChildCount(), colours.size());
        tap(activity, R.id.btn_adjust);
        for (int id : new int[]{R.id.btnSure, R.id.sbar_range, R.id.btn_brightness, R.id.btn_contrast}) {
            View view = activity.findViewById(id);
            assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        }
        assertEquals(activity.getString(R.string.filter_config_contrast), ((TextView) activity.findViewById(R.id.btn_contrast)).getText().toString());
        // Draw draws on the preview: its panel leaves it in sight
        tap(activity, R.id.btnSure, R.id.rb_cancel_2, R.id.btn_main_doodle, R.id.btn_doodle);
        assertTrue(activity.findViewById(R.id.ll_menu_fragment).isShown());
        assertTrue(activity.findViewById(R.id.rl_video).getHeight() > 0);
    }

    /**
     * An adjustment added from the filter menu is picked with the adjustment's menu (Adjust, Add adjustment),
     * not the filter's.
     */
    @Test
    public void anAdjustmentIsPickedWithItsOwnMenu() throws Exception {
        EditActivity activity = start(2);
        ThumbHorizontalScrollView line = activity.findViewById(R.id.hsv_timeline);
        line.scrollTo(line.getScrollX(5260), 0);
        idle();
        // the playhead stays where the adjustment is made, while its panel opens and its slider moves
        tap(activity, R.id.btn_main_filter, R.id.btn_new_adjust);
        assertEquals(5260, activity.getCurrentPosition());
        drag((SeekBar) shownView(activity.getWindow().getDecorView(), R.id.sbar_range), 70);
        assertEquals(5260, activity.getCurrentPosition());
        tapShown(activity, R.id.btnSure);
        assertTrue(shown(activity, R.id.btn_adjust3) && shown(activity, R.id.btn_new_adjust_add));
        assertFalse(shown(activity, R.id.btn_filter3));
    }

    /**
     * An adjustment's Split at the playhead leaves two items, and says nothing against it.
     */
    @Test
    public void anAdjustmentSplitsAtThePlayhead() throws Exception {
        EditActivity activity = start(2);
        tap(activity, R.id.btn_main_filter, R.id.btn_new_adjust);
        drag((SeekBar) shownView(activity.getWindow().getDecorView(), R.id.sbar_range), 70);
        tapShown(activity, R.id.btnSure);
        activity.onSeekTo(1000, false);
        tap(activity, R.id.btn_filter3_split);
        assertEquals(2, activity.getParamHandler().getFilterList().size());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /**
     * On the multi-track time line an adjustment's name ("Adjust1") reads whole inside its row.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anAdjustmentsNameReadsWholeOnTheTimeLine() throws Exception {
        multiTrack();
        EditActivity activity = start(2);
        tap(activity, R.id.btn_main_filter, R.id.btn_new_adjust);
        drag((SeekBar) shownView(activity.getWindow().getDecorView(), R.id.sbar_range), 70);
        tapShown(activity, R.id.btnSure);
        View line = activity.findViewById(R.id.data_group);
        Bitmap shot = Bitmap.createBitmap(line.getWidth(), line.getHeight(), Bitmap.Config.ARGB_8888);
        line.draw(new Canvas(shot));
        // the item's fill, left of its name, and the name's white pixels in it
        int left = CoreUtils.getMetrics().widthPixels / 2, top = -1, bottom = -1, last = -1;
        for (int y = 0; y < shot.getHeight(); y++) {
            if (shot.getPixel(left + 12, y) == EditValueUtils.COLOR_ADJUST) {
                top = top < 0 ? y : top;
                bottom = y;
            }
        }
        for (int y = top; y <= bottom; y++) {
            for (int x = left + 20; x < left + 60; x++) {
                last = Color.red(shot.getPixel(x, y)) > 200 && Color.blue(shot.getPixel(x, y)) > 200 ? y : last;
            }
        }
        assertTrue(top >= 0 && last > top && last < bottom - 2);
    }

    /**
     * A tap on the time line's cover saves the draft and opens the cover screen on it; its save takes the video's
     * frame as the cover, which it hands back: the time line's cover and the draft's.
     */
    @Test
    public void theCoverOpensTheCoverScreen() throws Exception {
        EditActivity activity = start(2);
        View line = activity.findViewById(R.id.thumbnail);
        line.draw(new Canvas(Bitmap.createBitmap(Math.max(line.getWidth(), 1), Math.max(line.getHeight(), 1), Bitmap.Config.ARGB_8888)));
        float x = CoreUtils.getMetrics().widthPixels / 2f - 15 - line.getHeight() / 2f, y = line.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        line.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        line.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowActivity.IntentForResult cover = null;
        for (int i = 0; i < 300 && cover == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            cover = shadowOf(activity).getNextStartedActivityForResult();
        }
        assertEquals(CoverActivity.class.getName(), cover.intent.getComponent().getClassName());
        int draft = cover.intent.getIntExtra("intent_extra_short_id", -1);
        assertEquals(2, DraftData.getInstance().queryOne(draft).getSceneList().size());

        // its preview and frame strip show; its save takes the video's frame (the engine stand-in's plain frame),
        // 720 px on the shorter side
        CoverActivity screen = Robolectric.buildActivity(CoverActivity.class, cover.intent).setup().get();
        idle();
        assertTrue(screen.findViewById(R.id.pfl_video).getHeight() > 0 && screen.findViewById(R.id.hsv_timeline2).getHeight() > 0);
        screen.findViewById(R.id.btnExport).performClick();
        for (int i = 0; i < 300 && !screen.isFinishing(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        MediaCoverInfo chosen = shadowOf(screen).getResultIntent().getParcelableExtra("extra_cover");
        Bitmap frame = BitmapFactory.decodeFile(chosen.getCover().getPath());
        float asp = cover.intent.getFloatExtra("asp", 0);
        assertEquals(720, Math.min(frame.getWidth(), frame.getHeight()));
        assertEquals(asp, frame.getWidth() / (float) frame.getHeight(), 0.01f);
        assertEquals(Color.GRAY, frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2));
        String picture = chosen.getCover().getPath();
        shadowOf(activity).receiveResult(cover.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
        assertEquals(picture, ((ThumbNailLineGroup.OnThumbNailListener) field(line, "mListener")).getCover().getPath());
        for (int i = 0; i < 300 && DraftData.getInstance().queryOne(draft).getCoverInfo().getCover() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(picture, DraftData.getInstance().queryOne(draft).getCoverInfo().getCover().getPath());
    }
}
