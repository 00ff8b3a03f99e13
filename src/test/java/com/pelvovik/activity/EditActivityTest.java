package com.pelvovik.activity;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ImageView;
import java.util.Locale;
import android.widget.ListView;
import com.alvaza.internal.editor.MediaFileReader;
import com.alvaza.models.Scene;
import com.pelvovik.database.DraftData;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import androidx.recyclerview.widget.RecyclerView;
import com.ve.demo.AlbumActivity;
import com.ve.demo.MainActivity;
import com.ve.demo.DialogActivity;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import java.lang.reflect.Field;
import static org.junit.Assert.assertNull;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alvaza.AlvaZa;
import com.alvaza.base.lib.utils.CoreUtils;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.ui.EditMenuView;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.Utils;
import com.ve.demo.start.MediaLibrary;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
        AlvaZa.initialize(RuntimeEnvironment.getApplication(), null, "key", "secret", false);
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < images; i++) {
            File file = mFolder.newFile("image" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            paths.add(file.getAbsolutePath());
        }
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

    /**
     * A mono 16-bit WAV of this length (s).
     */
    private File wav(String name, int seconds) throws Exception {
        File file = mFolder.newFile(name);
        int rate = 8000, size = rate * 2 * seconds;
        ByteBuffer head = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        head.put("RIFF".getBytes()).putInt(36 + size).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(size);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(head.array());
            out.write(new byte[size]);
        }
        return file;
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
     * A scene turned into a picture-in-picture is on the picture-in-picture menu's time line later, and a tap
     * on it there (multi-track UI) picks it for that menu.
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
        } finally {
            SdkEntry.getSdkService().initConfiguration(null, ui);
        }
    }

    /**
     * New text makes a caption at the playhead and opens its input; after OK it is picked from the time line, its
     * menu acts on it. At the video's end there is no room for one.
     */
    @Test
    public void newTextMakesACaptionThatTheTimeLinePicks() throws Exception {
        multiTrack();
        EditActivity activity = start(2);
        tap(activity, R.id.btn_main_text, R.id.btn_new_text);
        List<WordInfoExt> words = activity.getParamHandler().getWordNewList();
        assertEquals(1, words.size());
        EditText input = (EditText) shownView(activity.getWindow().getDecorView(), R.id.etInput);
        input.setText("Hello");
        assertEquals("Hello", words.get(0).getCaption().getText());
        tapShown(activity, R.id.btnSure);
        tapLine(activity, 500);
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
        MediaLibrary.install(Arrays.asList(wav("song.wav", 6).getPath(), wav("other.wav", 2).getPath()));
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
        ListView rows = (ListView) ((ViewGroup) hostAlbum.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, rows.getAdapter().getCount());
        rows.performItemClick(null, 1, 1);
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
}
