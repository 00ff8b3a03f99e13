/*
 * Robolectric tests drive the settings screen: each builds it from an intent carrying only the
 * track flag, clicks its rows and lists, and reads the result intent it sets on close. The shared
 * pick helper opens a row's list, lays it out at a fixed size and clicks one item;
 * MainActivityTest uses it too. A language pick changes the app's language, so the tests that pick
 * one restore the system language in a finally block.
 */
package com.ve.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.api.ChangeLanguageHelper;
import com.pelvovik.utils.PathUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SetUpActivityTest {

    /**
     * Each call builds and sets up a new activity from the intent, so later calls read whatever
     * language was picked before.
     */
    private static SetUpActivity open(boolean deluxe) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetUpActivity.class)
                .putExtra(SetUpActivity.TRACK, deluxe);
        return Robolectric.buildActivity(SetUpActivity.class, intent).setup().get();
    }

    /**
     * Closing must finish the screen with RESULT_OK; callers then read the result intent from the
     * activity's shadow.
     */
    private static void close(SetUpActivity setUp) {
        setUp.findViewById(R.id.close).performClick();
        assertTrue(setUp.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(setUp).getResultCode());
    }

    /**
     * Opens the list of that row and taps its item at position; the list.
     */
    static RecyclerView pick(SetUpActivity setUp, int row, int list, int position) {
        setUp.findViewById(row).performClick();
        RecyclerView rows = setUp.findViewById(list);
        assertEquals(View.VISIBLE, rows.getVisibility());
        // Without this pass, at 1080 wide and up to 1920 tall, the list may hold no view holder
        // for position, and findViewHolderForAdapterPosition would return null.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 1080, rows.getMeasuredHeight());
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
        return rows;
    }

    /**
     * 简体中文 picked shows the settings (as the screen is made again) in the demo's Chinese words, English in
     * English again.
     */
    @Test
    public void theLanguagePickedShowsItsWords() {
        try {
            // Position 1 is the Chinese entry; the next screen opened then reads its strings and
            // track label in Chinese.
            pick(open(false), R.id.rlLanguage, R.id.rcLanguage, 1);
            SetUpActivity setUp = open(false);
            assertEquals("语言", setUp.getString(R.string.set_up_language));
            assertEquals("简洁", ((TextView) setUp.findViewById(R.id.tvTrack)).getText().toString());
            // Position 2 goes back to English, which the screen opened next shows.
            pick(setUp, R.id.rlLanguage, R.id.rcLanguage, 2);
            assertEquals("Language", open(false).getString(R.string.set_up_language));
        } finally {
            ChangeLanguageHelper.changeAppLanguage(RuntimeEnvironment.getApplication(), ChangeLanguageHelper.LANGUAGE_SYSTEM);
        }
    }

    /**
     * The settings open on the given track mode and return it, or the row picked, with the language index.
     */
    @Test
    public void resultHoldsTheTrackMode() {
        SetUpActivity setUp = open(false);
        String[] track = setUp.getResources().getStringArray(R.array.track);
        // Opened with false, the row shows the track array's first entry; the true default on the
        // next read makes a missing extra fail.
        assertEquals(track[0], ((TextView) setUp.findViewById(R.id.tvTrack)).getText().toString());
        close(setUp);
        assertFalse(shadowOf(setUp).getResultIntent().getBooleanExtra(SetUpActivity.TRACK, true));

        setUp = open(false);
        // Picking position 1 shows the second entry and makes the result carry TRACK true, with
        // LANGUAGE 0 since no language was picked.
        RecyclerView rows = pick(setUp, R.id.rlTrack, R.id.rcTrack, 1);
        assertEquals(track[1], ((TextView) setUp.findViewById(R.id.tvTrack)).getText().toString());
        // The close1 button hides the list without finishing the screen.
        setUp.findViewById(R.id.close1).performClick();
        assertEquals(View.GONE, rows.getVisibility());
        close(setUp);
        Intent result = shadowOf(setUp).getResultIntent();
        assertTrue(result.getBooleanExtra(SetUpActivity.TRACK, false));
        assertEquals(0, result.getIntExtra(SetUpActivity.LANGUAGE, -1));

        // A language picked makes the screen again; the track picked before stays and is returned.
        ActivityController<SetUpActivity> made = Robolectric.buildActivity(SetUpActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SetUpActivity.class).putExtra(SetUpActivity.TRACK, true)).setup();
        // Opened with TRACK true and then set to position 0, so a false result can only come from
        // the pick kept across the remake.
        try {
            pick(made.get(), R.id.rlTrack, R.id.rcTrack, 0);
            SetUpActivity before = made.get();
            pick(before, R.id.rlLanguage, R.id.rcLanguage, 2);
            shadowOf(Looper.getMainLooper()).idle();
            // The controller now holds a different activity, made again after the language pick.
            assertTrue(made.get() != before);
            close(made.get());
            assertFalse(shadowOf(made.get()).getResultIntent().getBooleanExtra(SetUpActivity.TRACK, true));
        } finally {
            ChangeLanguageHelper.changeAppLanguage(RuntimeEnvironment.getApplication(), ChangeLanguageHelper.LANGUAGE_SYSTEM);
        }
    }

    /**
     * Clearing the cache deletes the thumbnails and temporary files, and a second later says so.
     */
    @Test
    public void clearsTheCache() throws Exception {
        File thumb = new File(PathUtils.getThumbnailPath(), "t.jpg");
        File temp = new File(PathUtils.getRdTempPath(), "t.mp4");
        assertTrue(thumb.createNewFile() && temp.createNewFile());
        SetUpActivity setUp = open(true);
        setUp.findViewById(R.id.rlCleanCache).performClick();
        // Deletion is checked right after the click; the success toast only shows once the looper
        // has run for a second.
        assertFalse(thumb.exists() || temp.exists());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(setUp.getString(R.string.clear_success), ShadowToast.getTextOfLatestToast());
    }
}
