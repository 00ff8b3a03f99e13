/*
 * Builds a storyboard of two pictures with the helpers shared from EditPreviewActivityTest, moves
 * on to the video editor with quick import on, and checks the editor's playback time, its menu
 * panels, a refused export and the lists it hands back. The config is set on SdkEntry and the SDK
 * initialized first, before any activity is started.
 */
package com.rd.xpkuisdk;

import static com.rd.xpkuisdk.EditPreviewActivityTest.back;
import static com.rd.xpkuisdk.EditPreviewActivityTest.media;
import static com.rd.xpkuisdk.EditPreviewActivityTest.next;
import static com.rd.xpkuisdk.EditPreviewActivityTest.picture;
import static com.rd.xpkuisdk.EditPreviewActivityTest.storyboard;
import static com.rd.xpkuisdk.EditPreviewActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpkuisdk.config.EditConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoEditActivityTest {

    /**
     * With quickImport the storyboard's done goes on to the editor, which plays the edit and switches its tabs; its
     * export asks the licence, which refuses: the save ends with its message and the editor takes input again; back
     * hands the lists to the storyboard, which goes on.
     */
    @Test
    public void quickImportEditsAndItsExportIsRefused() throws Exception {
        EditConfig config = new EditConfig();
        config.quickImport = true;
        SdkEntry.getInstance().setEditConfig(config);
        SdkEntry.setMediaMode(0);
        SdkEntry.initialize(RuntimeEnvironment.getApplication(), "demo", "demo");
        // Two pictures of opposite orientation, one landscape and one portrait, so the edit holds
        // two items.
        EditPreviewActivity storyboard = storyboard(2, picture("a", 640, 360), picture("b", 480, 640));
        tap(storyboard, R.id.right_btn);
        // next returns the activity the storyboard started from its done button; with quick import
        // on, that is the editor itself.
        Activity editor = next(storyboard);
        assertTrue(editor instanceof VideoEditActivity);

        tap(editor, R.id.previewFrame);
        String time = ((TextView) editor.findViewById(R.id.durationText)).getText().toString();
        // The text reads elapsed/total; the total for these two pictures is 00:07.0, and the tap
        // on the preview starts play, so the elapsed part has moved off zero. The text is also the
        // assertion message, so a failure shows what was read.
        assertTrue(time, time.endsWith("/00:07.0") && !time.startsWith("00:00.0"));
        tap(editor, R.id.btnMenuRect);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.leftBottomPanel).getVisibility());
        assertEquals(View.GONE, editor.findViewById(R.id.filterPanel).getVisibility());

        tap(editor, R.id.saveButton);
        assertEquals(editor.getString(R.string.rd_export_failed), ShadowToast.getTextOfLatestToast());
        // The menu button being enabled again shows the editor took back input after the failed
        // save.
        assertTrue(editor.findViewById(R.id.btnMenuRect).isEnabled());
        assertFalse(editor.isFinishing());

        tap(editor, R.id.btnBack);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // Both items of the storyboard come back in the result list.
        ArrayList<MediaObject> list = shadowOf(editor).getResultIntent().getParcelableArrayListExtra("extra_media_list");
        assertEquals(2, list.size());
        // back delivers the editor's result to the storyboard, which keeps running with the same
        // two items.
        back(storyboard, editor);
        assertFalse(storyboard.isFinishing());
        assertEquals(2, media(storyboard).size());
    }
}
