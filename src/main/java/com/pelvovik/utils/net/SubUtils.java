/*
 * Holds loaded subtitle bubble styles by pid in a lazily created singleton, and builds the default
 * style from a zip in assets that is unpacked to storage when first needed. All map access is
 * synchronized on the instance.
 */
package com.pelvovik.utils.net;

import android.content.Context;
import android.util.SparseArray;

import com.pelvovik.model.StyleInfo;
import com.pelvovik.utils.FileUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;

import java.io.File;
import java.io.IOException;

/**
 * 字幕样式 (气泡): 已加载的样式按 pid 保存; 默认样式从 assets 的 DEFAULT_ASSET 解压
 */
public class SubUtils {

    /**
     * 默认样式的资源包与 pid (解压目录的 hashCode, 同其他样式)
     */
    public static final String DEFAULT_ASSET = "asset://subtitle_default.zip";
    /**
     * The pid is the asset name's String hash, so the default style's pid and its unpack folder
     * name are the same on every run.
     */
    public static final int DEFAULT_ID = DEFAULT_ASSET.hashCode();

    private static volatile SubUtils instance;

    public static SubUtils getInstance() {
        if (instance == null) {
            synchronized (SubUtils.class) {
                if (instance == null) {
                    instance = new SubUtils();
                }
            }
        }
        return instance;
    }

    private SubUtils() {
    }

    private final SparseArray<StyleInfo> mStyleInfos = new SparseArray<>();

    public synchronized StyleInfo getStyleInfo(int pid) {
        return mStyleInfos.get(pid);
    }

    public synchronized void putStyleInfo(StyleInfo info) {
        if (info != null) {
            mStyleInfos.put(info.pid, info);
        }
    }

    /**
     * 默认样式; 第一次取时解压. mlocalpath 是它的 config.json (解压失败时文件不存在, isdownloaded 为 false)
     */
    public synchronized StyleInfo getDefault() {
        StyleInfo info = mStyleInfos.get(DEFAULT_ID);
        // A cached default is reused only if its unpack succeeded, so a failed unpack is retried
        // on the next call.
        if (info != null && info.isdownloaded) {
            return info;
        }
        String dir = PathUtils.getAssetFileNameForSdcard(null, String.valueOf(DEFAULT_ID));
        String config = PathUtils.getConfigPath(dir, "config.json");
        // A null config path means the zip has not been unpacked yet. It is unpacked only when a
        // context is available, and then the config is looked up again.
        if (config == null) {
            Context context = Utils.getContext();
            if (context != null) {
                try {
                    FileUtils.unzip(context, DEFAULT_ASSET, dir);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            config = PathUtils.getConfigPath(dir, "config.json");
        }
        info = new StyleInfo(true, true);
        info.pid = DEFAULT_ID;
        info.code = "default";
        // If there is no config, the path still points to where config.json would be, so callers
        // always get a non-null path.
        info.mlocalpath = config != null ? config : new File(dir, "config.json").getAbsolutePath();
        info.isdownloaded = config != null;
        mStyleInfos.put(DEFAULT_ID, info);
        return info;
    }
}
