/*
 * Robolectric test of the rename dialog's listener: it records each callback in order and checks
 * which button clicks reach it.
 */
package com.ve.demo.dialog;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.ve.demo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DraftRenameDialogTest {

    /**
     * Sure passes a non-empty name on and ignores an empty one; close cancels.
     */
    @Test
    public void renamesOnlyToANonEmptyName() {
        List<String> calls = new ArrayList<>();
        DraftRenameDialog dialog = new DraftRenameDialog.Builder(RuntimeEnvironment.getApplication())
                .setName("draft 1")
                .setListener(new DraftRenameDialog.OnClickRenameListener() {
                    @Override
                    public void cancel() {
                        calls.add("cancel");
                    }

                    @Override
                    public void changeName(String name) {
                        calls.add(name);
                    }
                }).create();
        EditText name = dialog.findViewById(R.id.etName);
        // Tapping Sure with the preset name left untouched passes that name on, which gives the
        // first recorded entry.
        dialog.findViewById(R.id.btnSure).performClick();
        name.setText("");
        // After the field is cleared, Sure must record nothing, so the expected list holds no
        // empty string.
        dialog.findViewById(R.id.btnSure).performClick();
        dialog.findViewById(R.id.btnClose).performClick();
        // Exactly two entries, in click order, show that the empty name was dropped and that close
        // called cancel.
        assertEquals(List.of("draft 1", "cancel"), calls);
    }
}
