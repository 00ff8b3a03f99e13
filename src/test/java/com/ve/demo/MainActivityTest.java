package com.ve.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.AlvaZa;
import com.alvaza.CoreHelper;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.models.TransitionType;
import com.pelvovik.activity.BookVideoActivity;

import com.pelvovik.activity.SelectMediaActivity;
import com.pelvovik.api.ChangeLanguageHelper;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.database.DraftData;
import com.pelvovik.demo.beats.MusicActivity;
import com.pelvovik.demo.live.LiveRoomActivity;
import com.pelvovik.fragment.TemplateLocalFragment;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.TemplateManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.template.LockingType;
import com.pelvovik.model.template.ReplaceMedia;
import com.pelvovik.model.template.ReplaceType;
import com.pelvovik.model.template.TemplateInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controller;
    private MainActivity home;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        home = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private IntentForResult tap(int id) {
        home.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(home).getNextStartedActivityForResult();
    }

    private void result(IntentForResult started, int code, Intent data) {
        shadowOf(home).receiveResult(started.intent, code, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A tile's tap reaches SmallFunctionsFragment.onMenu: live room and beat sync start their screens, the other
     * features the album for any media.
     */
    @Test
    public void tileStartsItsFeature() {
        assertEquals(LiveRoomActivity.class.getName(), tap(R.id.live_room).intent.getComponent().getClassName());
        assertEquals(MusicActivity.class.getName(), tap(R.id.kadian).intent.getComponent().getClassName());
        for (int id : new int[]{R.id.transition, R.id.filter, R.id.cover}) {
            Intent album = tap(id).intent;
            assertEquals(SelectMediaActivity.class.getName(), album.getComponent().getClassName());
            assertEquals(SelectMediaActivity.TYPE_ALL, album.getIntExtra(SelectMediaActivity.EXTRA_MEDIA_TYPE, -1));
        }
    }

    /**
     * The album's pick goes to SdkEntry.editMedia, which the licence refuses (a toast says so); a cancelled pick does
     * nothing. The live room's video is shown as done, or goes to the editor to continue.
     */
    @Test
    public void resultsReachTheEditor() {
        IntentForResult album = tap(R.id.toning);
        Intent picked = new Intent().putStringArrayListExtra(SelectMediaActivity.ALBUM_RESULT,
                new ArrayList<>(Collections.singletonList("content://media/external/images/media/1")));
        result(album, Activity.RESULT_CANCELED, picked);
        assertNull(ShadowToast.getTextOfLatestToast());
        result(album, Activity.RESULT_OK, picked);
        assertEquals(home.getString(R.string.home_sdk_invalid), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivityForResult());

        IntentForResult live = tap(R.id.live_room);
        result(live, Activity.RESULT_OK, new Intent().putExtra("intent_key_video_path", "/sdcard/live.mp4"));
        assertEquals(home.getString(R.string.home_export_done, "/sdcard/live.mp4"), ShadowToast.getTextOfLatestToast());
        result(live, Activity.RESULT_OK, new Intent().putExtra("intent_key_video_path", "/sdcard/live.mp4")
                .putExtra("continue_editing", true));
        assertEquals(home.getString(R.string.home_sdk_invalid), ShadowToast.getTextOfLatestToast());
    }

    /**
     * The settings open with the editor's track mode, and their result sets it.
     */
    @Test
    public void settingsSetTheTrackMode() {
        boolean deluxe = SdkEntry.getSdkService().getUIConfig().isDeluxe();
        IntentForResult setUp = tap(R.id.tv_set_up);
        assertEquals(SetUpActivity.class.getName(), setUp.intent.getComponent().getClassName());
        assertEquals(deluxe, setUp.intent.getBooleanExtra(SetUpActivity.TRACK, !deluxe));
        try {
            result(setUp, Activity.RESULT_OK, new Intent().putExtra(SetUpActivity.TRACK, !deluxe));
            assertEquals(!deluxe, SdkEntry.getSdkService().getUIConfig().isDeluxe());
        } finally {
            result(setUp, Activity.RESULT_OK, new Intent().putExtra(SetUpActivity.TRACK, deluxe));
        }
    }

    /**
     * 简体中文 picked in the settings (which remake themselves in it) shows on the home once they close: the home is
     * made again in the demo's Chinese words.
     */
    @Test
    public void settingsLanguageShowsOnTheHome() {
        try {
            IntentForResult started = tap(R.id.tv_set_up);
            ActivityController<SetUpActivity> setUp = Robolectric.buildActivity(SetUpActivity.class, started.intent).setup();
            SetUpActivityTest.pick(setUp.get(), R.id.rlLanguage, R.id.rcLanguage, 1);
            shadowOf(Looper.getMainLooper()).idle();
            setUp.get().findViewById(R.id.close).performClick();
            result(started, Activity.RESULT_OK, shadowOf(setUp.get()).getResultIntent());
            assertEquals("设置", ((TextView) controller.get().findViewById(R.id.tv_set_up)).getText().toString());
            assertEquals("备份", ((TextView) controller.get().findViewById(R.id.tv_draft_backup)).getText().toString());
        } finally {
            ChangeLanguageHelper.changeAppLanguage(home, ChangeLanguageHelper.LANGUAGE_SYSTEM);
        }
    }

    /**
     * The template tab replaces the function pages with the template list and takes the back key; the edit tab
     * brings the pages back, and back then leaves.
     */
    @Test
    public void templateTab() {
        View functions = home.findViewById(R.id.vp_functions);
        tap(R.id.tab_template);
        Fragment templates = home.getSupportFragmentManager().findFragmentById(R.id.fl_home_content);
        assertTrue(templates instanceof TemplateFragment);
        assertTrue(templates.isVisible());
        assertEquals(View.GONE, functions.getVisibility());
        home.onBackPressed();
        assertFalse(home.isFinishing());

        tap(R.id.tab_edit);
        assertFalse(templates.isVisible());
        assertEquals(View.VISIBLE, functions.getVisibility());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    /**
     * A template made earlier is listed on the template tab; a tap reads it and opens it behind the key check, which
     * the licence refuses here (a toast says so); opened as with a key it takes, the book editor shows its pages, where
     * a page is added, the export goes to the licence (which refuses it) and the book is saved as a draft, which
     * the home lists; a long press turns on delete mode instead.
     */
    @Test
    public void localTemplateOpensInTheBookEditor() throws Exception {
        // the export goes straight on (no host export guide); with no content server the tab lists local templates
        SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().get(), new UIConfiguration.Builder().get());
        AlvaZa.initialize(home, null, "key", "secret", false);
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        try {
            ArrayList<ReplaceMedia> pages = new ArrayList<>();
            for (int i = 0; i < 2; i++) {
                File png = new File(home.getCacheDir(), i + ".png");
                try (FileOutputStream out = new FileOutputStream(png)) {
                    Bitmap.createBitmap(72, 128, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                ReplaceMedia page = new ReplaceMedia(ReplaceType.TypeScene);
                page.setMediaObject(new MediaObject(png.getPath()));
                page.setLockingType(LockingType.LockingNone);
                page.setDuration(3000);
                page.setTimeLineStart(i * 3000);
                pages.add(page);
            }
            TemplateInfo template = new TemplateInfo();
            template.getBase().mName = "book";
            template.setReplaceList(pages);
            assertNull(template.writeInfo());

            tap(R.id.tab_template);
            RecyclerView list = null;
            for (int i = 0; i < 300 && (list == null || list.getChildCount() < 1); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
                for (Fragment page : home.getSupportFragmentManager().getFragments()) {
                    if (page instanceof TemplateLocalFragment && page.getView() != null) {
                        list = page.getView().findViewById(com.pelvovik.R.id.recyclerView);
                    }
                }
            }
            View card = list.getChildAt(0);
            View cover = card.findViewById(com.pelvovik.R.id.icon);
            assertEquals(card.findViewById(com.pelvovik.R.id.preview_frame).getHeight(), cover.getHeight());
            assertTrue(card.performLongClick());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(com.pelvovik.R.id.iv_delete).getVisibility());
            home.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            list.getChildAt(0).performClick();
            // read, and refused by the key check; then opened as the tab opens it with a key the licence takes
            for (int i = 0; i < 300 && ShadowToast.getTextOfLatestToast() == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(home.getString(R.string.home_sdk_invalid), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(home).getNextStartedActivityForResult());
            assertEquals("book", TemplateManager.getInstance().getTemplateInfo().getBase().mName);
            BookVideoActivity.newInstance(home, TemplateFragment.CODE_EDIT);
            IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
            Activity book = Robolectric.buildActivity(BookVideoActivity.class, started.intent).setup().get();
            List<?> scenes = ReflectionHelpers.getField(book, "mSceneList");
            // the pages and the page turn are read in the background
            for (int i = 0; i < 300 && (scenes.size() < 2 || ReflectionHelpers.getField(book, "mTransitionInfo") == null); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(2, scenes.size());
            // the text panel opens over the menu buttons, leaving the preview in sight
            book.findViewById(com.pelvovik.R.id.ll_add_text).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            assertEquals(View.VISIBLE, book.findViewById(com.pelvovik.R.id.ll_menu_fragment).getVisibility());
            assertTrue(book.findViewById(com.pelvovik.R.id.pfl_video).getHeight() > 0);
            book.onBackPressed();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            // the music panel too: the preview keeps its height
            int preview = book.findViewById(com.pelvovik.R.id.pfl_video).getHeight();
            book.findViewById(com.pelvovik.R.id.rl_music_bg).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            assertEquals(preview, book.findViewById(com.pelvovik.R.id.pfl_video).getHeight());
            book.onBackPressed();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            // the duration panel's OK reads OK, and its slider ends at 60 s, its label whole on the panel;
            // the 3 s page reads the slider's 5 s minimum
            book.findViewById(com.pelvovik.R.id.ll_long_time).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            assertEquals(book.getString(com.pelvovik.R.string.sure), ((TextView) book.findViewById(com.pelvovik.R.id.tv_ok)).getText().toString());
            TextView time = book.findViewById(com.pelvovik.R.id.tv_time);
            assertEquals("5s", time.getText().toString());
            ((android.widget.SeekBar) book.findViewById(com.pelvovik.R.id.timeSeekBar)).setProgress(100);
            assertEquals("60s", time.getText().toString());
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(time.getTranslationX() + time.getPaint().measureText("60s") <= book.findViewById(com.pelvovik.R.id.rl_time).getWidth());
            // OK gives the page 60 s: opened again, its label sits at the slider's end once laid out
            book.findViewById(com.pelvovik.R.id.tv_ok).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            book.findViewById(com.pelvovik.R.id.ll_long_time).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            View panel = ((Fragment) ReflectionHelpers.getField(book, "durationFragment")).getView();
            time = panel.findViewById(com.pelvovik.R.id.tv_time);
            assertEquals("60s", time.getText().toString());
            assertEquals(panel.findViewById(com.pelvovik.R.id.rl_time).getWidth(), time.getTranslationX() + time.getPaint().measureText("60s"), 1);
            book.onBackPressed();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
            book.findViewById(com.pelvovik.R.id.ll_add_page).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(3, scenes.size());
            // the page turns into the added one by the page-turn transition (assets/turnPages.zip), registered
            Transition turn = ((Scene) scenes.get(0)).getTransition();
            assertEquals(TransitionType.TRANSITION_CUSTOM_FILTER_ID, turn.getType());
            assertTrue(turn.getFilterId() > 0);
            book.findViewById(com.pelvovik.R.id.btnExport).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(book.getString(com.pelvovik.R.string.export_canceled), ShadowToast.getTextOfLatestToast());

            book.findViewById(com.pelvovik.R.id.btn_draft).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            for (int i = 0; i < 300 && !book.isFinishing(); i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(Activity.RESULT_OK, shadowOf(book).getResultCode());
            int draft = shadowOf(book).getResultIntent().getIntExtra("draft_edit", 0);
            result(started, Activity.RESULT_OK, shadowOf(book).getResultIntent());
            assertEquals(3, DraftData.getInstance().queryOne(draft).getSceneList().size());
        } finally {
            ReflectionHelpers.setStaticField(CoreHelper.class, "mInitialized", false);
        }
    }
}
