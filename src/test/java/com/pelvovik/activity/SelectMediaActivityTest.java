/*
 * Checks the media picker against a small media library installed before each test: two videos and
 * one picture, with set lengths and modification times. The open helper starts the picker for a
 * type, a count and a minimum video length, then waits until its grid has items. The pick helper
 * lays out the grid so that rows can be clicked, and the result helper requires an OK finish and
 * returns the picked URIs. The tests check filtering, ordering, and how counted picks enable and
 * refuse.
 */
package com.pelvovik.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.internal.editor.MediaFileReader;
import com.pelvovik.R;
import com.ve.demo.start.MediaLibrary;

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
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectMediaActivityTest {

    /**
     * The trailing numbers follow the order of the library's install list: v1, v2, p3.
     */
    private static final String V1 = "content://media/external/video/media/1";
    private static final String V2 = "content://media/external/video/media/2";
    private static final String P3 = "content://media/external/images/media/3";

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * The device's media library: videos 1 (2 s, newest) and 2 (10 s), picture 3 (oldest).
     */
    @Before
    public void library() throws Exception {
        File v1 = mFolder.newFile("v1.mp4"), v2 = mFolder.newFile("v2.mp4"), p3 = mFolder.newFile("p3.jpg");
        // The videos are 2000 ms and 10000 ms long. p3.jpg stays an empty file.
        MediaFileReader.writeMp4(v1, 2000, 0, 0);
        MediaFileReader.writeMp4(v2, 10000, 0, 0);
        // The modification times make v1 the newest and p3 the oldest, which sets the grid's
        // order.
        assertTrue(v1.setLastModified(300000) && v2.setLastModified(200000) && p3.setLastModified(100000));
        MediaLibrary.install(Arrays.asList(v1.getPath(), v2.getPath(), p3.getPath()));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private SelectMediaActivity album;
    private RecyclerView grid;

    private void open(int type, int count, int minDuration) throws InterruptedException {
        album = Robolectric.buildActivity(SelectMediaActivity.class,
                SelectMediaActivity.createIntent(RuntimeEnvironment.getApplication(), type, count, minDuration, false))
                .setup().get();
        grid = album.findViewById(R.id.rvMedia);
        // Items load off the main thread. The loop polls up to 100 rounds of 20 ms, about 2 s, and
        // moves on even if the grid is still empty.
        for (int i = 0; i < 100 && grid.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void pick(int position) {
        // The RecyclerView creates view holders only once it is laid out. Without a 1080×1920
        // layout, findViewHolderForAdapterPosition would return null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private List<String> result() {
        assertTrue(album.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        return shadowOf(album).getResultIntent().getStringArrayListExtra(SelectMediaActivity.ALBUM_RESULT);
    }

    /**
     * The album lists the asked type newest first, leaving out videos shorter than asked; one pick returns at once.
     */
    @Test
    public void onePickReturnsAtOnce() throws Exception {
        open(SelectMediaActivity.TYPE_ALL, 1, 0);
        // All three items are listed, newest first: V1, V2, P3. So position 2 is the picture.
        assertEquals(3, grid.getAdapter().getItemCount());
        pick(2);
        assertEquals(Arrays.asList(P3), result());

        // With a 5000 ms minimum, the 2 s video is left out, and V2 is the only item.
        open(SelectMediaActivity.TYPE_VIDEO, 1, 5000);
        assertEquals(1, grid.getAdapter().getItemCount());
        pick(0);
        assertEquals(Arrays.asList(V2), result());
    }

    /**
     * With a count, sure waits for exactly that many, refuses one more, and returns them in pick order.
     */
    @Test
    public void countedPicks() throws Exception {
        open(SelectMediaActivity.TYPE_ALL, 2, 0);
        View sure = album.findViewById(R.id.tvSure);
        // Position 1 is V2 and position 0 is V1, so they are picked out of grid order.
        pick(1);
        assertFalse(sure.isEnabled());
        pick(0);
        assertTrue(sure.isEnabled());
        pick(2);
        // A third pick beyond the count of 2 is refused, and a toast names the count.
        assertEquals(album.getString(R.string.select_media_count, 2), ShadowToast.getTextOfLatestToast());
        sure.performClick();
        // The result follows the pick order, V2 then V1, not the grid's order.
        assertEquals(Arrays.asList(V2, V1), result());
    }
}
