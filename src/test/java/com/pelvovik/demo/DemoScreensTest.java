package com.pelvovik.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import androidx.activity.result.ActivityResultLauncher;

import com.alvaza.AlvaZa;
import com.alvaza.CoreHelper;
import com.pelvovik.demo.beats.BeatsActivity;
import com.pelvovik.demo.beats.MusicActivity;
import com.pelvovik.demo.live.LiveRoomActivity;
import com.pelvovik.demo.live.PreviewActivity;
import com.pelvovik.demo.picture.EditPictureActivity;
import com.ve.demo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DemoScreensTest {

    private static Activity start(Class<? extends Activity> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    /**
     * Beat sync, its editor and the live room close at once while the SDK is not initialised; the beat editor
     * closes without its music too.
     */
    @Test
    public void closeWithoutTheSdk() throws Exception {
        ReflectionHelpers.setStaticField(CoreHelper.class, "mInitialized", false);
        assertTrue(start(MusicActivity.class, new Intent()).isFinishing());
        assertTrue(start(BeatsActivity.class, new Intent()).isFinishing());
        assertTrue(start(LiveRoomActivity.class, new Intent()).isFinishing());

        AlvaZa.initialize(RuntimeEnvironment.getApplication(), null, "key", "secret", false);
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
            assertFalse(start(MusicActivity.class, new Intent()).isFinishing());
            assertTrue(start(BeatsActivity.class, new Intent()).isFinishing());
        } finally {
            ReflectionHelpers.setStaticField(CoreHelper.class, "mInitialized", false);
        }
    }

    /**
     * The live room's preview returns its video with "save" (88) or "edit" (89); the live room hands it on to the
     * home, to show as done or to edit on.
     */
    @Test
    public void previewReturnsTheChoice() throws Exception {
        AlvaZa.initialize(RuntimeEnvironment.getApplication(), null, "key", "secret", false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE);
        try {
            int[][] buttons = {{R.id.btnSave, PreviewActivity.VALUE_SAVE}, {R.id.btnEdit, PreviewActivity.VALUE_EDIT}};
            for (int[] button : buttons) {
                Activity live = start(LiveRoomActivity.class, new Intent());
                // the export's end opens the preview
                ActivityResultLauncher<Intent> launcher = ReflectionHelpers.getField(live, "mPreviewLauncher");
                launcher.launch(PreviewActivity.newInstance(live, "/sdcard/live.mp4"));
                Intent started = shadowOf(live).getNextStartedActivityForResult().intent;
                Activity preview = start(PreviewActivity.class, started);
                preview.findViewById(button[0]).performClick();
                assertTrue(preview.isFinishing());
                Intent result = shadowOf(preview).getResultIntent();
                assertEquals(button[1], result.getIntExtra("value", 0));
                assertEquals("/sdcard/live.mp4", result.getStringExtra("templatePath"));

                shadowOf(live).receiveResult(started, shadowOf(preview).getResultCode(), result);
                assertTrue(live.isFinishing());
                assertEquals(Activity.RESULT_OK, shadowOf(live).getResultCode());
                Intent back = shadowOf(live).getResultIntent();
                assertEquals("/sdcard/live.mp4", back.getStringExtra("intent_key_video_path"));
                assertEquals(button[1] == PreviewActivity.VALUE_EDIT, back.getBooleanExtra("continue_editing", false));
            }
        } finally {
            ReflectionHelpers.setStaticField(CoreHelper.class, "mInitialized", false);
        }
    }

    /**
     * The picture editor returns the framed part as a picture with the caller's type; without a picture it closes.
     */
    @Test
    public void editPictureReturnsTheFramedPicture() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent().putExtra("param_path", png.getPath()).putExtra("param_asp", 1f)
                .putExtra("param_title", "cover").putExtra("param_type", 7).putExtra("param_crop", true);
        Activity edit = start(EditPictureActivity.class, intent);
        assertFalse(edit.isFinishing());
        edit.findViewById(R.id.btnSure).performClick();
        assertTrue(edit.isFinishing());
        Intent result = shadowOf(edit).getResultIntent();
        assertEquals(7, result.getIntExtra("picture_type", 0));
        Bitmap picture = BitmapFactory.decodeFile(result.getStringExtra("picture_path"));
        assertNotNull(picture);
        assertEquals("the 1:1 frame", picture.getHeight(), picture.getWidth());

        Activity none = start(EditPictureActivity.class, new Intent().putExtra("param_path", png.getPath() + ".none"));
        assertTrue(none.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());
    }
}
