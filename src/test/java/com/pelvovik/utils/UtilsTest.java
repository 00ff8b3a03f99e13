/*
 * Robolectric tests for several helpers: time formatting, merging a pen folder into an animation
 * folder, a download that the server keeps redirecting, and unzipping an archive. Each test builds
 * its input inside the Robolectric application's files or cache directory, or on a local HTTP
 * server, then calls the helper. It checks the result on disk, in the returned strings, or through
 * the listener callbacks. The merge test calls PathUtils.initialize first, before anything reads
 * or merges through PathUtils.
 */
package com.pelvovik.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownFileListener;
import com.alvaza.base.lib.utils.FileUtils;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.AnimPaint;
import com.sun.net.httpserver.HttpServer;
import com.ve.demo.content.LocalContent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * Times show minutes past the hour only when hours are asked for and there are some, tenths when asked for,
     * and nothing below zero.
     */
    @Test
    public void formatsTimes() {
        // 65_432 ms is 65 s, which is 1 min 5 s, and the 432 ms left over gives the tenth .4.
        assertEquals("01:05.4", DateTimeUtils.stringForMillisecondTime(65_432));
        // 3_661_000 ms is 3661 s; without the hours flag the minutes keep counting past 59, giving
        // 61 min 1 s.
        assertEquals("61:01", DateTimeUtils.stringForTime(3_661_000));
        // With the hours flag the same 3661 s splits into 1 h 1 min 1 s.
        assertEquals("01:01:01", DateTimeUtils.stringForTime(3_661_000, true));
        // Just under a minute with the hours flag: zero hours drops the hour field, and 59.999 s
        // is cut down to 59, not rounded up.
        assertEquals("00:59", DateTimeUtils.stringForTime(59_999, true));
        // A negative time is held at zero.
        assertEquals("00:00.0", DateTimeUtils.stringForMillisecondTime(-5));
        // 3_500 ms keeps its half second when the flag is true and is cut to whole seconds when it
        // is false.
        assertEquals("3.5s", DateTimeUtils.stringForTimeSS(3_500, true));
        assertEquals("3s", DateTimeUtils.stringForTimeSS(3_500, false));
    }

    /**
     * Parent folders are created first because callers write nested paths such as frames/0.png.
     * The text is written as UTF-8.
     */
    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    /**
     * A pen merged into an animation gives a copy of the animation in its own folder with both their files, the
     * pen's "other" and "extPaint" over the animation's config; nothing when either is not downloaded.
     */
    @Test
    public void mergesAPenIntoAnAnimation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // PathUtils gets its sdk folder before merge and readFile are used below.
        PathUtils.initialize(app, new File(app.getFilesDir(), "sdk"));
        File animDir = new File(app.getFilesDir(), "anim");
        // The animation's config has name, other and extPaint. The pen's config gives only its own
        // "other" and a different name, so the assertions show which keys the pen overrides.
        write(new File(animDir, "config.json"), "{\"name\":\"wave\",\"other\":\"anim\",\"extPaint\":1}");
        write(new File(animDir, "frames/0.png"), "frame");
        File penDir = new File(app.getFilesDir(), "pen");
        write(new File(penDir, "config.json"), "{\"other\":\"pen\",\"name\":\"brush\"}");
        write(new File(penDir, "pen.png"), "pen");
        AnimInfo anim = new AnimInfo("wave", "http://anim", "cover");
        anim.setLocalFilePath(animDir.getPath());
        AnimPaint pen = new AnimPaint("1", "icon", "http://pen");

        // The pen has no local path yet, so it counts as not downloaded and merge returns null.
        assertNull(AnimMergeHelper.merge(app, pen, anim, 100));
        pen.setLocalPath(penDir.getPath());
        AnimInfo merged = AnimMergeHelper.merge(app, pen, anim, 100);
        File dst = new File(merged.getLocalFilePath());
        // The merged animation lives in a new folder, and the original AnimInfo still points at
        // its own folder.
        assertNotEquals(animDir, dst);
        assertEquals(animDir.getPath(), anim.getLocalFilePath());
        assertTrue(new File(dst, "frames/0.png").exists());
        assertTrue(new File(dst, "pen.png").exists());
        JSONObject config = new JSONObject(PathUtils.readFile(new File(dst, "config.json").getPath(), null));
        assertEquals("pen", config.getString("other"));
        // The name stays "wave" even though the pen's config says "brush": only "other" is taken
        // from the pen.
        assertEquals("wave", config.getString("name"));
        assertEquals(1, config.getInt("extPaint"));
    }

    /**
     * A download that the server sends round in redirects ends cancelled.
     */
    @Test
    public void aDownloadRedirectedInALoopIsCanceled() throws Exception {
        // Port 0 lets the system choose a free port. The handler sends /a to /b and every other
        // path to /a, so the redirects never end.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String to = exchange.getRequestURI().getPath().equals("/a") ? "/b" : "/a";
            exchange.getResponseHeaders().add("Location",
                    "http://127.0.0.1:" + exchange.getLocalAddress().getPort() + to);
            // A response length of -1 sends the 302 with no body.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.start();
        try {
            // A one-element array lets the anonymous listener record the id it is given.
            long[] canceled = {0};
            new DownLoadUtils(RuntimeEnvironment.getApplication(), 7,
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/a", "zip").DownFile(new IDownFileListener() {
                @Override
                public void onProgress(long mid, int progress) {
                }

                @Override
                public void Finished(long mid, String localPath) {
                }

                @Override
                public void Canceled(long mid) {
                    canceled[0] = mid;
                }
            });
            // The wait ends only once Canceled reports the id 7 that was passed to the
            // constructor.
            LocalContent.waitFor(() -> canceled[0] == 7);
        } finally {
            // The server is stopped in finally so that its port is freed even if the wait fails.
            server.stop(0);
        }
    }

    /**
     * An archive whose folders share only a deeper name unzips to the folder it was unzipped into.
     */
    @Test
    public void unzipsFoldersSharingADeeperNameIntoTheirFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File zip = new File(app.getCacheDir(), "shared-name.zip");
        // The repeated name is 220 characters long. The two entries share only this deeper folder;
        // their top folders a and b differ.
        String deeper = String.join("", Collections.nCopies(20, "longer-name"));
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[]{"a/" + deeper + "/1.txt", "b/" + deeper + "/2.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write("text".getBytes("UTF-8"));
                out.closeEntry();
            }
        }
        File dst = new File(app.getCacheDir(), "unzipped");
        // unzip must return the destination itself, not the shared deeper folder or one of the top
        // folders.
        assertEquals(dst.getAbsolutePath(),
                new File(FileUtils.unzip(zip.getAbsolutePath(), dst.getAbsolutePath())).getAbsolutePath());
        assertTrue(new File(dst, "b/" + deeper + "/2.txt").exists());
    }
}
