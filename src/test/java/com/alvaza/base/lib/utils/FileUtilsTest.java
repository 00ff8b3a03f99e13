package com.alvaza.base.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * A folder of three files copied by a listener that asks to stop at its first report: the copy
     * ends in the first file, and no report says it is complete.
     */
    @Test
    public void folderCopyStopsWhenAsked() throws Exception {
        File src = mFolder.newFolder("src");
        for (String name : new String[]{"a.bin", "b.bin", "c.bin"}) {
            Files.write(new File(src, name).toPath(), new byte[10000]);
        }
        File dst = new File(mFolder.getRoot(), "dst");
        final List<Integer> reports = new ArrayList<>();
        // reports come at most every 150 ms of the clock, which stands still here unless moved
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        FileUtils.syncCopyFolder(src, dst, new FileUtils.IExport2() {
            @Override
            public void onError() {
            }

            @Override
            public boolean onProgress(int progress, int max) {
                reports.add(progress);
                return progress > 0;
            }
        });
        assertEquals(1, dst.list().length);
        assertFalse(reports.contains(1000));
    }

    /**
     * Notes each error and progress report of a folder copy.
     */
    private static FileUtils.IExport2 reporter(final List<String> reports) {
        return new FileUtils.IExport2() {
            @Override
            public void onError() {
                reports.add("error");
            }

            @Override
            public boolean onProgress(int progress, int max) {
                reports.add(String.valueOf(progress));
                return false;
            }
        };
    }

    /**
     * A folder copied where a file can't be written (the target holds a folder of its name): the
     * listener hears of an error, and no report says the copy is complete.
     */
    @Test
    public void folderCopyThatCannotWriteReportsAnError() throws Exception {
        File src = mFolder.newFolder("src");
        Files.write(new File(src, "a.bin").toPath(), new byte[10000]);
        File dst = mFolder.newFolder("dst", "a.bin").getParentFile();
        List<String> reports = new ArrayList<>();
        FileUtils.syncCopyFolder(src, dst, reporter(reports));
        assertTrue(reports.contains("error"));
        assertFalse(reports.contains("1000"));
    }

    /**
     * A folder copy whose source can't be listed (a file, not a folder): the listener hears of an
     * error, and no report says the copy is complete.
     */
    @Test
    public void folderCopyOfAnUnlistableSourceReportsAnError() throws Exception {
        File src = mFolder.newFile("a.bin");
        List<String> reports = new ArrayList<>();
        FileUtils.syncCopyFolder(src, new File(mFolder.getRoot(), "dst"), reporter(reports));
        assertTrue(reports.contains("error"));
        assertFalse(reports.contains("1000"));
    }

    /**
     * A file moved into a folder that already holds a folder of its name can't be moved: no path
     * comes back, and the file stays where it was.
     */
    @Test
    public void moveFileThatFailsGivesNoPath() throws Exception {
        File file = mFolder.newFile("clip.mp4");
        File out = mFolder.newFolder("out", "clip.mp4").getParentFile();
        assertNull(FileUtils.moveFile(file.getPath(), out.getPath()));
        assertTrue(file.exists());
    }

    /**
     * Zipping a source that does not exist fails with an IOException.
     */
    @Test(expected = IOException.class)
    public void zipOfAMissingSourceThrowsAnIOException() throws Exception {
        ZipImp.zip(new File(mFolder.getRoot(), "missing").getPath(), new File(mFolder.getRoot(), "out.zip").getPath());
    }
}
