package com.ve.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.database.DraftData;
import com.pelvovik.model.ShortVideoInfoImp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HomeDraftsTest {

    private MainActivity home;
    private RecyclerView drafts;
    private int id;

    @Before
    public void start() throws Exception {
        // The store keeps the first Application's database; each test has its own Application.
        Field instance = DraftData.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ShortVideoInfoImp draft = new ShortVideoInfoImp();
        draft.setName("holiday");
        id = DraftData.getInstance().update(draft);
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        drafts = home.findViewById(R.id.rv_draft);
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Dialog tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private Dialog menu() {
        drafts.getChildAt(0).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The edit tab lists the saved drafts by name.
     */
    @Test
    public void listShowsDrafts() {
        assertEquals(1, drafts.getChildCount());
        assertEquals("holiday", ((TextView) drafts.getChildAt(0).findViewById(R.id.tv_draft_name)).getText().toString());
    }

    /**
     * Rename from the draft menu saves the name and the list shows it.
     */
    @Test
    public void renameIsSaved() {
        Dialog rename = tap(menu(), R.id.btn_rename);
        ((EditText) rename.findViewById(R.id.etName)).setText("trip");
        tap(rename, R.id.btnSure);
        assertEquals("trip", DraftData.getInstance().queryOne(id).getName());
        assertEquals("trip", ((TextView) drafts.getChildAt(0).findViewById(R.id.tv_draft_name)).getText().toString());
    }

    /**
     * Delete from the draft menu removes the draft from the store and the list.
     */
    @Test
    public void deleteRemovesDraft() {
        tap(menu(), R.id.btn_delete);
        assertNull(DraftData.getInstance().queryOne(id));
        assertEquals(0, drafts.getAdapter().getItemCount());
    }

    /**
     * The backup page sends the draft through the home to the backup service, which stores its json under the id
     * the draft keeps; the page shows it backed up, in words that read on its dark ground.
     */
    @Test
    public void backupStoresDraft() throws Exception {
        home.findViewById(R.id.tv_draft_backup).performClick();
        idle();
        home.findViewById(R.id.btn_backup).performClick();
        idle();
        String ubid = DraftData.getInstance().queryOne(id).getUBid();
        File stored = new File(home.getFilesDir(), "backup/" + ubid + ".json");
        assertTrue(new String(Files.readAllBytes(stored.toPath())).contains("holiday"));
        assertEquals(home.getString(com.pelvovik.R.string.vemultitrack_upload_success),
                ((TextView) home.findViewById(R.id.tvState)).getText().toString());
        assertEquals(Color.WHITE, ((TextView) home.findViewById(R.id.tvState)).getCurrentTextColor());
    }
}
