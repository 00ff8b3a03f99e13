package com.ve.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.pelvovik.activity.SelectMediaActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.demo.beats.MusicActivity;
import com.pelvovik.demo.live.LiveRoomActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity home;

    @Before
    public void start() {
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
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
}
