package com.pelvovik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualAudioTest;
import com.alvaza.base.lib.utils.CoreUtils;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.ui.EditMenuView;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.utils.EditValueUtils;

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
import java.time.Duration;
import java.util.ArrayList;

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
        SoundInfo music = activity.getParamHandler().getMusicList().get(0);
        assertEquals(0, music.getStart());
        assertEquals(2000, music.getEnd());
        assertEquals(2f, music.getMusic().getIntrinsicDuration(), 1e-3f);
    }
}
