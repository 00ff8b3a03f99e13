package com.alvaza.recorder.utils;

import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CameraUtilsTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * A picture saved into a folder that does not exist is not saved, and the caller is told so.
     */
    @Test
    public void save2FileIntoAMissingFolderSaysItFailed() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        assertFalse(CameraUtils.save2File(new File(mFolder.getRoot(), "missing/shot.jpg").getPath(), bitmap, 90));
    }
}
