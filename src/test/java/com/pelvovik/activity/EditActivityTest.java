package com.pelvovik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualAudioTest;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.internal.editor.MediaFileReader;
import com.alvaza.models.MediaObject;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.mvp.model.RecognitionServer;
import com.pelvovik.mvp.model.SubtitleFragmentModel;
import com.pelvovik.ui.EditMenuView;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.utils.EditValueUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
import java.util.HashSet;
import java.util.Set;

/**
 * The main editor as SdkEntry.editMedia starts it: its menus through clickView, EditMenuHandler and
 * EditMenuFragment, its panels, the edits of the main track and the export.
 */
@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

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

    @Test
    public void exportIsRefusedUnderTheLicence() throws Exception {
        EditActivity activity = start(1);
        tap(activity, R.id.btnExport);
        assertEquals(activity.getString(R.string.export_canceled), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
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
     * The device's songs: the one WAV of a test, 2 s (no videos).
     */
    public static class Songs extends ContentProvider {
        static String sPath;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.getPath().contains("audio")) {
                cursor.addRow(new Object[]{sPath, "song", 2000});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * A song picked from the device's music (the music panel's local list) plays from the playhead for its 2 s.
     */
    @Test
    public void musicFromTheDeviceIsAdded() throws Exception {
        Songs.sPath = VirtualAudioTest.wav(mFolder.newFile("song.wav"), 2000).getPath();
        Robolectric.setupContentProvider(Songs.class, "media");
        EditActivity activity = start(1);
        pickSong(activity);
        SoundInfo music = activity.getParamHandler().getMusicList().get(0);
        assertEquals(0, music.getStart());
        assertEquals(2000, music.getEnd());
        assertEquals(2f, music.getMusic().getIntrinsicDuration(), 1e-3f);
    }

    /**
     * The music panel's local list, with the device's songs (Songs) loaded: a tap on the first adds it.
     */
    private static void pickSong(EditActivity activity) throws Exception {
        tap(activity, R.id.btn_main_audio, R.id.btn_music_many);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(20);
            idle();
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
        Songs.sPath = two.getPath();
        Robolectric.setupContentProvider(Songs.class, "media");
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
     * 导出帧: the tap asks the preview for a shot; the frame the engine hands back is saved as a
     * picture. A shot without a frame is reported as not saved.
     */
    @Test
    public void exportFrameSavesTheShot() throws Exception {
        EditActivity activity = start(3);
        tap(activity, R.id.btn_main_media, R.id.btn_export_frame);
        activity.getEditor().onFrameShot(Bitmap.createBitmap(32, 16, Bitmap.Config.ARGB_8888));
        idle();
        String toast = ShadowToast.getTextOfLatestToast().toString();
        String path = toast.substring(toast.lastIndexOf(' ') + 1);
        assertEquals(activity.getString(R.string.home_export_done, path), toast);
        assertTrue(new File(path).length() > 0);

        activity.getEditor().onFrameShot(null);
        idle();
        assertEquals(activity.getString(R.string.photo_save_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theMaskPanelListsTheMasks() throws Exception {
        EditActivity activity = start(3);
        tap(activity, R.id.btn_main_media, R.id.btn_mask);
        RecyclerView masks = activity.findViewById(R.id.mask_type);
        assertTrue(masks.isShown());
        assertTrue(masks.getAdapter().getItemCount() > 1);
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

    @Test
    public void sureClosesTheTransitionPanel() throws Exception {
        EditActivity activity = start(3);
        tap(activity, R.id.btn_main_media, R.id.btn_transition);
        assertTrue(shown(activity, R.id.ll_menu_fragment));
        tap(activity, R.id.btnSure);
        assertFalse(shown(activity, R.id.ll_menu_fragment));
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
        SeekBar band = (SeekBar) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.llBands)).getChildAt(9)).getChildAt(1);
        drag(band, 20);
        assertEquals(8f, video.getGainEQ()[9], 0.01f);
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
     * buttons each have an icon of their own colour.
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
    }
}
