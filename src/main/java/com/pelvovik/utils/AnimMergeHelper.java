/*
 * Builds a new animation by copying an animation folder into a temp folder and laying a pen's
 * files over it. The animation's config.json is read, the pen's other and extPaint values replace
 * its own, and the result is written into the merged folder. The returned AnimInfo is a copy of
 * anim whose local path points there. The folder name comes from type and a hash of both source
 * paths, so each call for the same pair and type clears and refills the same folder. A missing
 * input, a missing animation config or any IO or JSON failure gives null.
 */
package com.pelvovik.utils;

import android.content.Context;
import android.text.TextUtils;

import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.AnimPaint;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 画笔动画: 把画笔 (笔的图片与其 config.json 中的 "other"/"extPaint") 合进动画的目录, 得到一个新的动画
 */
public class AnimMergeHelper {

    private static final String CONFIG = "config.json";

    /**
     * @param type 用在哪里 (字幕、贴纸、媒体), 各自一个合并目录
     * @return 合并后的动画 (anim 的副本, 目录为合并目录); 动画或画笔没有下载时为 null
     */
    public static AnimInfo merge(Context context, AnimPaint paint, AnimInfo anim, int type) {
        if (paint == null || anim == null || TextUtils.isEmpty(anim.getLocalFilePath())
                || TextUtils.isEmpty(paint.getLocalPath())) {
            return null;
        }
        File animDir = new File(anim.getLocalFilePath());
        File paintDir = new File(paint.getLocalPath());
        // The animation must be a directory, while the pen may be either a directory or a single
        // file.
        if (!animDir.isDirectory() || !paintDir.exists()) {
            return null;
        }
        // Different path pairs can share a hash and thus a folder.
        File dst = new File(PathUtils.getRdTempPath(), "anim_merge_" + type + "_"
                + Math.abs((animDir.getAbsolutePath() + "|" + paintDir.getAbsolutePath()).hashCode()));
        try {
            // Clearing first stops files from an earlier merge surviving into this one.
            PathUtils.deleteFile(dst.getAbsolutePath());
            // The animation is copied first, with its config, so pen files with the same names
            // overwrite it.
            copy(animDir, dst, true);
            JSONObject config = read(new File(animDir, CONFIG));
            // An animation without a readable config gives null.
            if (config == null) {
                return null;
            }
            if (paintDir.isDirectory()) {
                // The pen's top-level config.json is left out, since only its chosen keys are
                // merged. Other pen files with matching names replace the animation's.
                copy(paintDir, dst, false);
                JSONObject paintConfig = read(new File(paintDir, CONFIG));
                if (paintConfig != null) {
                    // The pen's settings replace the animation's own.
                    for (String key : new String[]{"other", "extPaint"}) {
                        if (paintConfig.has(key)) {
                            // Each key's whole value is replaced, with no deep merge inside it.
                            config.put(key, paintConfig.get(key));
                        }
                    }
                }
            } else {
                // A single-file pen is copied into the merged folder under its own name.
                copyFile(paintDir, new File(dst, paintDir.getName()));
            }
            // The merged config replaces the animation config copied earlier.
            write(config, new File(dst, CONFIG));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
        AnimInfo info = anim.copy();
        info.setLocalFilePath(dst.getAbsolutePath());
        return info;
    }

    /**
     * @param withConfig 也复制 config.json (画笔的 config.json 已合并, 不复制)
     */
    private static void copy(File src, File dst, boolean withConfig) throws IOException {
        // mkdirs also creates missing parents; an error is raised only if the folder still cannot
        // be made.
        if (!dst.exists() && !dst.mkdirs()) {
            throw new IOException("mkdirs " + dst);
        }
        File[] files = src.listFiles();
        // listFiles gives null for a non-directory or on an IO error, which is treated as nothing
        // to copy.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (!withConfig && CONFIG.equals(file.getName())) {
                continue;
            }
            File target = new File(dst, file.getName());
            if (file.isDirectory()) {
                // Nested folders always keep their config.json; only the top level of a pen skips
                // it.
                copy(file, target, true);
            } else {
                copyFile(file, target);
            }
        }
    }

    private static void copyFile(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int len;
            // read returns -1 at end of stream, which ends the loop.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
        }
    }

    private static JSONObject read(File file) throws JSONException {
        String text = PathUtils.readFile(file.getAbsolutePath(), null);
        // Empty or absent text gives null rather than a parse error; malformed text throws
        // JSONException.
        return TextUtils.isEmpty(text) ? null : new JSONObject(text);
    }

    private static void write(JSONObject config, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            // The config is written as UTF-8 bytes, replacing any file already there.
            out.write(config.toString().getBytes("UTF-8"));
        }
    }
}
