/*
 * Tests SdkEntry's start-up, its licence gate in front of the editor, its cache size and clearing,
 * and how SdkService stores its configurations. Every test first calls start(), which initialises
 * the core engine and then SdkEntry under a directory in the app's files dir, in that order. The
 * cache test writes into the PathUtils directories that this setup resolves. The configuration
 * test compares a service that has nothing stored with a new instance created after two partial
 * writes.
 */
package com.pelvovik.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.alvaza.AlvaZa;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.CloudAuthorizationInfo;
import com.pelvovik.utils.PathUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SdkEntryTest {

    /**
     * Initialises the core and then SdkEntry, and fails the test at once if SdkEntry.initialize
     * returns false. Returns the Robolectric application so callers can write files under it.
     */
    private static Application start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AlvaZa.initialize(app, null, "key", "secret", false);
        assertTrue(SdkEntry.initialize(app, "key", new File(app.getFilesDir(), "sdk").getPath(), null));
        return app;
    }

    /**
     * The entry initialises, but with the licence refusing it opens no editor, whatever it is given; the cache it
     * reports is cleared.
     */
    @Test
    public void initialisesAndKeepsTheLicenceCheck() throws Exception {
        Application app = start();
        File clip = new File(app.getFilesDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            // Sixteen zero bytes, so the path given to editMedia names a file that exists.
            out.write(new byte[16]);
        }
        assertTrue(SdkEntry.appKeyIsInvalid(app));
        assertFalse(SdkEntry.editMedia(app, new ArrayList<>(Collections.singletonList(clip.getPath())), true, 1));
        assertFalse(SdkEntry.editMedia(app, new ArrayList<String>(), false, 0));
        // Both refused calls together must have started no activity at all.
        assertNull(shadowOf(app).getNextStartedActivity());

        try (FileOutputStream out = new FileOutputStream(new File(PathUtils.getThumbnailPath(), "t.jpg"))) {
            out.write(new byte[100]);
        }
        try (FileOutputStream out = new FileOutputStream(new File(PathUtils.getRdTempPath(), "t.mp4"))) {
            out.write(new byte[50]);
        }
        // The 100-byte thumbnail and the 50-byte temp file give 150, so getSize adds up both
        // directories, and they held nothing beforehand.
        assertEquals(150, SdkEntry.getSize());
        SdkEntry.clearThumbNail();
        // Zero afterwards means clearThumbNail also empties the temp directory; had it cleared
        // only thumbnails, 50 would remain.
        assertEquals(0, SdkEntry.getSize());
    }

    /**
     * Configurations given to the service are there at the next start (a new service reads them back); a null
     * one keeps what was there, and nothing stored gives the Builder's defaults.
     */
    @Test
    public void configurationsAreKeptForTheNextStart() throws Exception {
        start();
        // A service that has nothing stored reports the Builder's defaults, such as 720 for the
        // minimum video side and deluxe off.
        SdkService fresh = new SdkService();
        assertEquals(720, fresh.getExportConfig().getVideoMinSide());
        assertFalse(fresh.getUIConfig().isDeluxe());

        // Export first and UI second, each call leaving the other argument null, so the second
        // call must not wipe what the first one stored.
        fresh.initConfiguration(new ExportConfiguration.Builder().setVideoMinSide(1080).setWatermark(true)
                .setUseCustomExportGuide(true).get(), null);
        fresh.initConfiguration(null, new UIConfiguration.Builder().setDeluxe(true).setEffectUrl("effects")
                .setMinVersion(1, 2, 3, 4, 5).setCloudAuthorizationInfo(
                        new CloudAuthorizationInfo("artist", "home", "homeUrl", "licence", "licenceUrl")).get());
        // A new instance carries nothing in memory from fresh, so every value checked below can
        // only come back from storage.
        SdkService next = new SdkService();
        assertEquals(1080, next.getExportConfig().getVideoMinSide());
        assertTrue(next.getExportConfig().isWatermark());
        assertTrue(next.getExportConfig().isUseCustomExportGuide());
        assertTrue(next.getUIConfig().isDeluxe());
        assertEquals("effects", next.getUIConfig().getEffectUrl());
        // The test expects 5 in mMinVerFilter after setMinVersion(1, 2, 3, 4, 5).
        assertEquals(5, next.getUIConfig().mMinVerFilter);
        assertEquals("artist", next.getUIConfig().mCloudAuthorizationInfo.getArtist());
    }
}
