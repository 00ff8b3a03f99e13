package com.ve.demo.start;

import android.hardware.Camera;
import android.os.Environment;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/**
 * Stand-in for the device the host runs the app on, under Robolectric: a back and a front camera with ordinary
 * parameters (sizes, focus, white balance, flash on the back one, zoom, exposure), registered through Robolectric's
 * ShadowCamera (ShadowCameraDevice gives their frames and pictures); a microphone that gives silence at its own pace;
 * mounted external storage with room to record (its media library is MediaLibrary). The host (StartApp) sets it up
 * before it starts the app; tests of the camera do the same.
 */
public final class Device {

    private Device() {
    }

    public static void setUp() {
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
        // a microphone: each read takes as long as the samples it gives
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                try {
                    Thread.sleep(Math.max(1, sizeInShorts * 1000L / Math.max(1, record.getSampleRate())));
                } catch (InterruptedException e) {
                    return 0;
                }
                return sizeInShorts;
            }
        });
        File storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(storage, 1 << 20, 1 << 19, 1 << 19);
    }
}
