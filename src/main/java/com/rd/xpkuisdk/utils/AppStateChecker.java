package com.rd.xpkuisdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Checks of the app's and the device's state, and the small helpers the screens share.
 */
public class AppStateChecker {
    private static boolean immersive;
    private static boolean filterLocked;

    /** Whether the SDK's settings are set up for this process. */
    public static boolean isChecked(Context context) {
        return AppConfig.isInitialized();
    }

    public static boolean isInitialized(Context context) {
        return AppConfig.isInitialized();
    }

    public static boolean isFilterLocked() {
        return filterLocked;
    }

    public static void setFilterLocked(boolean locked) {
        filterLocked = locked;
    }

    /** A device with no hardware back key shows a navigation bar. */
    public static boolean hasNavigationBar() {
        return !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }

    public static void setImmersive(boolean value) {
        immersive = value;
    }

    public static boolean isImmersive() {
        return immersive;
    }

    public static View getDecorView(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The display's rotation in degrees: 0, 90, 180 or 270. */
    public static int getDisplayRotation(Activity activity) {
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Rounds a sensor angle to 0, 90, 180 or 270, keeping lastAngle until the reading is at
     * least 50 degrees away from it, so the UI doesn't flip back and forth near 45 degrees.
     */
    public static int smoothAngle(int angle, int lastAngle) {
        boolean change;
        if (lastAngle == OrientationEventListener.ORIENTATION_UNKNOWN) {
            change = true;
        } else {
            int dist = Math.abs(angle - lastAngle);
            dist = Math.min(dist, 360 - dist);
            change = dist >= 45 + 5;
        }
        if (change) {
            return ((angle + 45) / 90 * 90) % 360;
        }
        return lastAngle;
    }

    /**
     * A recording time as text: h:mm:ss with withHours, else mm:ss; withTenths adds ".t".
     */
    public static String formatDuration(int ms, boolean withHours, boolean withTenths) {
        if (ms < 0) {
            ms = 0;
        }
        int totalSec = ms / 1000;
        String text;
        if (withHours) {
            text = String.format(Locale.US, "%d:%02d:%02d", totalSec / 3600, (totalSec % 3600) / 60, totalSec % 60);
        } else {
            text = String.format(Locale.US, "%02d:%02d", totalSec / 60, totalSec % 60);
        }
        if (withTenths) {
            text += "." + (ms % 1000) / 100;
        }
        return text;
    }

    public static void showToast(Context context, String msg) {
        if (context != null && !TextUtils.isEmpty(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showToast(Context context, int msgId) {
        if (context != null) {
            Toast.makeText(context, msgId, Toast.LENGTH_SHORT).show();
        }
    }

    /** Opens the system settings page of packageName. */
    public static void openAppSettings(Context context, String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", packageName, null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.delete();
    }

    /**
     * Copies the asset assetPath to the file destPath; false when that fails.
     */
    public static boolean copyAsset(AssetManager assets, String assetPath, String destPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = assets.open(assetPath);
            out = new FileOutputStream(destPath);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            new File(destPath).delete();
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    public static boolean copyAssetFile(AssetManager assets, String assetPath, String destPath) {
        return copyAsset(assets, assetPath, destPath);
    }
}
