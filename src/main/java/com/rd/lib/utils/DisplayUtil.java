package com.rd.lib.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * Screen figures, dp conversions and a few device facts.
 */
public class DisplayUtil {

    public static DisplayMetrics getDisplayMetrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static float getDensity() {
        return getDisplayMetrics().density;
    }

    /**
     * dp to whole pixels, rounded.
     */
    public static int dpToPixel(float dp) {
        return (int) (dp * getDensity() + 0.5f);
    }

    public static int dpToPx(float dp) {
        return dpToPixel(dp);
    }

    /**
     * dp to whole pixels by the density of the given context's resources.
     */
    public static int dipToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Immersive full screen (hidden navigation bar that stays hidden) came with Android 4.4.
     */
    public static boolean isImmersiveSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Android 4.3 or later.
     */
    public static boolean hasJellyBeanMr2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * Phone-sized screens (smallest width under 600 dp) take the default control style.
     */
    public static boolean isDefaultStyle() {
        DisplayMetrics metrics = getDisplayMetrics();
        float smallestDp = Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density;
        return smallestDp < 600;
    }

    /**
     * Controls beyond the default set need a screen whose long side has at least 640 dp.
     */
    public static boolean isFeatureEnabled() {
        DisplayMetrics metrics = getDisplayMetrics();
        float longestDp = Math.max(metrics.widthPixels, metrics.heightPixels) / metrics.density;
        return longestDp >= 640;
    }

    /**
     * 0 no network, 1 Wi-Fi, 2 mobile, 3 any other connection.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return 0;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return 1;
            case ConnectivityManager.TYPE_MOBILE:
                return 2;
            default:
                return 3;
        }
    }

    /**
     * The app's version name, or "" when the package can't be read.
     */
    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName != null ? info.versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
