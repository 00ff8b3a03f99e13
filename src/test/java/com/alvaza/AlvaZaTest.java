package com.alvaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alvaza.exception.InitializeException;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/**
 * The SDK stays initialised for the rest of a sandbox's life, and other tests initialise it: a looper mode
 * no other test uses gives this test a sandbox of its own, so it sees the SDK uninitialised in any order.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.LEGACY)
public class AlvaZaTest {

    /**
     * Without a key the SDK stays uninitialised; with one it initialises, and the licence still refuses every
     * feature.
     */
    @Test
    public void initializeKeepsTheLicenceCheck() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertThrows(InitializeException.class, () -> AlvaZa.initialize(context, null, "", "", false));
        assertFalse(AlvaZa.isInitialized());

        AlvaZa.initialize(context, null, "key", "secret", false);
        assertTrue(AlvaZa.isInitialized());
        assertFalse(AlvaZa.checkAppKey(context));
    }

    /** A font registered by its path is found under its name; an empty file is not registered. */
    @Test
    public void registerTTF() throws Exception {
        File ttf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.ttf");
        Files.write(ttf.toPath(), new byte[]{1});
        AlvaZa.registerTTF(ttf.getPath(), "fontA");
        assertEquals(ttf.getPath(), AlvaZa.getTTF("fontA"));
        File empty = new File(ttf.getParent(), "b.ttf");
        assertTrue(empty.createNewFile());
        AlvaZa.registerTTF(empty.getPath(), "fontB");
        assertNull(AlvaZa.getTTF("fontB"));
    }
}
