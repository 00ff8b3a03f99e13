/*
 * Static helpers that share one stored application Context and one cached DisplayMetrics. init
 * sets both, and later calls to getContext, getMetrics, dpToPixel, dip2px and checkNetworkInfo
 * read them. The other helpers cover unit conversion, network type, API level checks, immersive
 * window flags, and copying, measuring or reading assets. Helpers that read the shared state still
 * work before init, using system metrics or reporting no network.
 */
package com.alvaza.base.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 核心工具类：应用上下文、屏幕尺寸、单位换算、网络状态、系统版本与 assets 读写。
 * CoreHelper / RecorderManager 初始化时调用 {@link #init(Context)}.
 */
public class CoreUtils {

    /**
     * 无网络
     */
    public static final int NETWORK_NONE = 0;
    /**
     * wifi（及以太网）
     */
    public static final int NETWORK_WIFI = 1;
    /**
     * 移动网络
     */
    public static final int NETWORK_MOBILE = 2;

    /**
     * Set only by init and never cleared. The application context is preferred, so the stored
     * reference does not hold an Activity.
     */
    private static Context mContext;
    private static DisplayMetrics mMetrics;

    /**
     * 保存应用上下文并读取屏幕尺寸
     */
    public static void init(Context context) {
        if (context == null) {
            return;
        }
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The cache is cleared first, so init rebuilds metrics that getMetrics may have cached
        // from system resources before init ran.
        mMetrics = null;
        getMetrics();
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * 屏幕尺寸（宽、高、密度）；未初始化时取系统的
     */
    public static DisplayMetrics getMetrics() {
        // Cached on first use. Later calls return the same object until init runs again.
        if (mMetrics == null) {
            DisplayMetrics metrics = new DisplayMetrics();
            if (mContext != null) {
                WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                if (wm != null && wm.getDefaultDisplay() != null) {
                    wm.getDefaultDisplay().getMetrics(metrics);
                } else {
                    metrics.setTo(mContext.getResources().getDisplayMetrics());
                }
            } else {
                // Without a context, the system resources' metrics are used as a fallback.
                metrics.setTo(android.content.res.Resources.getSystem().getDisplayMetrics());
            }
            mMetrics = metrics;
        }
        return mMetrics;
    }

    /**
     * dp 转 px
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = (context != null ? context.getResources().getDisplayMetrics() : getMetrics()).density;
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 10 dp at density
        // 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * dp 转 px（按应用上下文的屏幕密度）
     */
    public static int dpToPixel(float dp) {
        // Uses the cached metrics rather than a caller's context, with the same rounding as
        // dip2px.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getMetrics()) + 0.5f);
    }

    /**
     * 检查网络
     *
     * @return {@link #NETWORK_NONE} 无网络，{@link #NETWORK_WIFI} wifi，{@link #NETWORK_MOBILE} 移动网络
     */
    public static int checkNetworkInfo(Context context) {
        if (context == null) {
            // A null argument falls back to the stored context. Without either, the result is no
            // network.
            context = mContext;
            if (context == null) {
                return NETWORK_NONE;
            }
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return NETWORK_NONE;
        }
        NetworkInfo info;
        try {
            info = cm.getActiveNetworkInfo();
        } catch (SecurityException e) {
            return NETWORK_NONE;
        }
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        int type = info.getType();
        // Ethernet is grouped with WiFi. Any other connected type counts as mobile.
        if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_ETHERNET) {
            return NETWORK_WIFI;
        }
        return NETWORK_MOBILE;
    }

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean hasJELLY_BEAN_MR2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean hasP() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * 隐藏虚拟按键（导航栏），沉浸式；在 setContentView 之前调用
     */
    public static void hideVirtualBar(Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        // The flags hide the navigation bar and lay content out beneath it. IMMERSIVE_STICKY lets
        // a swipe show the bar briefly without clearing these flags.
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        window.setAttributes(params);
    }

    /**
     * assets 资源复制到文件
     *
     * @param assets  AssetManager
     * @param srcName assets 中的路径
     * @param dstPath 目标文件
     * @return 复制的字节数，失败返回 -1
     */
    public static long assetRes2File(AssetManager assets, String srcName, String dstPath) {
        if (assets == null || srcName == null || dstPath == null) {
            return -1;
        }
        File dst = new File(dstPath);
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            // Missing parent folders are created first. The mkdirs result is ignored, and a
            // failure shows up when the file is opened.
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        long total = 0;
        try {
            in = assets.open(srcName);
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                // total is the number of bytes written, which is also the return value.
                total += len;
            }
            out.flush();
            return total;
        } catch (IOException e) {
            LogUtil.w("CoreUtils", "assetRes2File: " + srcName + " " + e);
            // A failed copy deletes the partial target, so no truncated file is left behind.
            dst.delete();
            return -1;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * assets 资源的长度（字节）
     *
     * @throws IOException 资源不存在或读取失败
     */
    public static long getAssetResourceLen(AssetManager assets, String srcName) throws IOException {
        AssetFileDescriptor afd = null;
        try {
            // 未压缩的资源可直接取长度
            afd = assets.openFd(srcName);
            long len = afd.getLength();
            // getLength can report an unknown length as a negative value. In that case the code
            // falls through to counting bytes.
            if (len >= 0) {
                return len;
            }
        } catch (IOException ignored) {
            // 压缩的资源不能 openFd，下面读一遍计算长度
        } finally {
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException ignored) {
                }
            }
        }
        // This second open is not caught, so a missing asset throws from here.
        InputStream in = assets.open(srcName);
        try {
            long total = 0;
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                total += len;
            }
            return total;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * 读取 assets 中的文本（UTF-8），失败返回 null
     */
    public static String getAssetText(AssetManager assets, String srcName) {
        if (assets == null || srcName == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = assets.open(srcName);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            // The whole asset is buffered in memory before it is decoded as UTF-8.
            return bos.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Shared by the asset helpers. A null stream or an IOException from close is ignored.
     */
    static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
