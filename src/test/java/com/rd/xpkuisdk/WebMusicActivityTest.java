/*
 * Serves a fake device media store from a content provider registered under the MediaStore
 * authority, then opens WebMusicActivity on it. The test checks that both rows are listed, that
 * done appears only after a pick and returns the picked path and duration with RESULT_OK, and that
 * back on a fresh activity cancels without a pick.
 */
package com.rd.xpkuisdk;

import static com.rd.xpkuisdk.EditPreviewActivityTest.idle;
import static com.rd.xpkuisdk.EditPreviewActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rd.xpkuisdk.model.AudioMusicInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;

@RunWith(RobolectricTestRunner.class)
public class WebMusicActivityTest {

    /** The device's media store, with two pieces of music. */
    public static class DeviceMusic extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri, selection and order are ignored; the cursor takes the caller's projection
            // as its columns. MatrixCursor.addRow requires exactly one value per column, so the
            // activity must ask for three columns, and the checks below rely on them coming in the
            // order path, title, duration.
            MatrixCursor music = new MatrixCursor(projection);
            music.addRow(new Object[]{"/sdcard/Music/rain.mp3", "Rain", 61000});
            music.addRow(new Object[]{"/sdcard/Music/wind.mp3", "Wind", 93000});
            return music;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded, so queries reach it.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // The writes and type lookups below do nothing; the test only reads.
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
     * Walks down from the pager view, always taking the first child, until it reaches a ListView.
     * Every view on that chain must be a ViewGroup; if no ListView lies on the first-child chain,
     * the walk ends in an exception instead of returning.
     */
    private static ListView list(Activity activity) {
        View page = activity.findViewById(R.id.vp_);
        while (!(page instanceof ListView)) {
            page = ((ViewGroup) page).getChildAt(0);
        }
        return (ListView) page;
    }

    /**
     * The device's music is listed; the done button shows only once a piece is picked, and hands it back; back
     * hands nothing.
     */
    @Test
    public void picksMusicAndHandsItBack() {
        // Registered before the activity starts, so its first query already reaches the fake rows.
        Robolectric.setupContentProvider(DeviceMusic.class, MediaStore.AUTHORITY);
        Activity activity = start(WebMusicActivity.class, new Intent());
        idle(1000);
        ListView list = list(activity);
        assertEquals(2, list.getCount());
        // Row 1 is the second piece, "Wind", in the order the provider returns.
        assertEquals("Wind", ((TextView) list.getChildAt(1)).getText().toString());
        View done = activity.findViewById(R.id.btnRight);
        assertEquals(View.GONE, done.getVisibility());

        // Picks position 1, id 1: the Wind row, whose path and 93000 duration are expected back.
        list.performItemClick(list.getChildAt(1), 1, 1);
        idle(1000);
        assertEquals(View.VISIBLE, done.getVisibility());
        assertTrue(done.isEnabled());
        done.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The picked music comes back as a parcelable under the same extra key that the back case
        // below checks is absent.
        AudioMusicInfo picked = shadowOf(activity).getResultIntent().getParcelableExtra("musicinfo.....");
        assertEquals("/sdcard/Music/wind.mp3", picked.getPath());
        assertEquals(93000, picked.getDuration());

        // A fresh activity, so no piece is picked when back is pressed.
        activity = start(WebMusicActivity.class, new Intent());
        activity.findViewById(R.id.btnBack).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Passes when there is no result intent at all, or one without the music extra.
        assertFalse(shadowOf(activity).getResultIntent() != null && shadowOf(activity).getResultIntent().hasExtra("musicinfo....."));
    }
}
