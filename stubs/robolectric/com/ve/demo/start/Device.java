package com.ve.demo.start;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioRecord;
import android.os.Environment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.stream.Stream;

/**
 * Stand-in for the device the host runs the app on, under Robolectric: a back and a front camera with ordinary
 * parameters (sizes, focus, white balance, flash on the back one, zoom, exposure), registered through Robolectric's
 * ShadowCamera (ShadowCameraDevice gives their frames and pictures); a microphone that gives silence as it captures
 * it, 10 ms at a time; mounted external storage holding the files a phone of the demo has there (stubs/device/storage)
 * and the app's own storage, with room to record (its media library is MediaLibrary); the app's
 * content providers made, as the system makes them when it starts the app; the runtime's JNI constants looked up
 * once, as a device's runtime does when it starts. The host (StartApp) sets it up before it
 * starts the app; tests of the camera and of the voice-over do the same.
 */
public final class Device {
    private static boolean sProvidersMade;

    private Device() {
    }

    public static void setUp() {
        // the runtime's JNI constants (the file descriptor and buffer classes the native graphics use), looked up here
        // on one thread as a device's runtime does as it starts: Robolectric's native graphics look them up at their
        // first use with the JNIEnv that came last, so threads coming at once (the editor's thumbnail pool decoding
        // a picture in picture) look up with another thread's JNIEnv, which fails and aborts the VM
        // ("JniConstants: Class not found")
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
            // Robolectric keeps the parameters of a camera once it is opened; they are set here, as the device has them
            Camera camera = Camera.open(id);
            Camera.Parameters p = camera.getParameters();
            p.set("preview-size-values", "1920x1080,1280x720,960x540,640x480");
            p.set("picture-size-values", "1920x1080,1280x720,640x480");
            p.set("preview-fps-range-values", "(15000,30000),(30000,30000)");
            p.set("focus-mode-values", id == 0 ? "auto,continuous-video,continuous-picture" : "fixed");
            p.set("focus-mode", id == 0 ? "auto" : "fixed");
            p.set("max-num-focus-areas", id == 0 ? 1 : 0);
            p.set("max-num-metering-areas", 1);
            p.set("whitebalance-values", "auto,incandescent,fluorescent,daylight,cloudy-daylight");
            p.set("whitebalance", "auto");
            p.set("auto-whitebalance-lock-supported", "true");
            if (id == 0) {
                p.set("flash-mode-values", "off,on,auto,torch");
                p.set("flash-mode", "off");
            }
            p.set("zoom-supported", "true");
            p.set("max-zoom", 4);
            p.set("zoom-ratios", "100,125,150,175,200");
            p.set("zoom", 0);
            p.set("min-exposure-compensation", -4);
            p.set("max-exposure-compensation", 4);
            p.set("exposure-compensation-step", "0.5");
            p.set("exposure-compensation", 0);
            p.set("auto-exposure-lock-supported", "true");
            camera.setParameters(p);
            camera.release();
        }
        // a microphone: it captures silence a period (10 ms) at a time from its first read on; a read gives what it
        // has captured, up to what is asked, and waits for the next period when it has nothing yet
        Map<AudioRecord, long[]> captures = Collections.synchronizedMap(new WeakHashMap<>());
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                // {the first read's time (ns), the samples given}
                long[] capture = captures.computeIfAbsent(record, r -> new long[]{System.nanoTime(), 0});
                long rate = Math.max(1, record.getSampleRate()) * (long) Math.max(1, record.getChannelCount());
                long period = Math.max(1, rate / 100);
                while (true) {
                    long captured = (System.nanoTime() - capture[0]) * rate / 1000000000L / period * period;
                    int given = (int) Math.min(sizeInShorts, captured - capture[1]);
                    if (given > 0) {
                        Arrays.fill(audioData, offsetInShorts, offsetInShorts + given, (short) 0);
                        capture[1] += given;
                        return given;
                    }
                    try {
                        Thread.sleep(Math.max(1, (captured + period) * 1000 / rate - (System.nanoTime() - capture[0]) / 1000000));
                    } catch (InterruptedException e) {
                        return 0;
                    }
                }
            }
        });
        File storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        // the files the phone holds on its external storage (stubs/device/storage): the live room's picture in picture
        // clip (zt.mp4) and its effect package (splitScreen_4)
        Path files = Paths.get("stubs/device/storage");
        try (Stream<Path> paths = Files.walk(files)) {
            for (Path file : (Iterable<Path>) paths::iterator) {
                Path to = storage.toPath().resolve(files.relativize(file).toString());
                if (!Files.exists(to)) {
                    Files.copy(file, to);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(storage, 1 << 20, 1 << 19, 1 << 19);
        // the app's own storage (files/, cache/) has room too
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getDataDir(), 1 << 20, 1 << 19, 1 << 19);
        // its media library, which takes what the app adds to it (a picture with its path, as the camera saves one)
        MediaLibrary.install(Collections.<String>emptyList());
        // the content providers of the app's manifest (ML Kit's start-up), which the system makes as it starts the app's
        // process; the libraries' static state (as ML Kit's context) outlives one test's app here, as in one process,
        // so they are made once
        if (sProvidersMade) {
            return;
        }
        sProvidersMade = true;
        Context app = RuntimeEnvironment.getApplication();
        try {
            ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
                Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class),
                        provider.authority);
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
