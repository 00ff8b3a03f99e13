package com.pelvovik.activity;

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
}
