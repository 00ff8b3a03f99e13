package com.dalrivio.camera.utils;

import android.text.TextUtils;

import com.alvaza.base.lib.utils.FileUtils;
import com.dalrivio.camera.model.AETemplateInfo;
import com.dalrivio.camera.model.PreProcessInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a downloaded recorder AE template. The zip is unpacked beside itself; its folder holds
 * config.json, the AE data in the SDK's template format (as MVUtil reads version 2 and up): "nm" the
 * name, "fr", "ip" and "op" the frame rate and the first and last frames, and "rdsetting" with
 * "music": {"fileName"} and "preprocess": [{"filterEx", "fileFrom", "fileTo"}], file names relative
 * to the folder.
 */
public class AETemplateUtils {
    private static final String CONFIG = "config.json";

    /**
     * @return the parsed template, or null when the file or its config is missing
     */
    public static AETemplateInfo parseAE(String zipPath) throws JSONException, IOException {
        File zip = new File(zipPath);
        if (!zip.exists()) {
            return null;
        }
        File dir;
        if (zip.isDirectory()) {
            dir = zip;
        } else {
            String name = zip.getName();
            int dot = name.lastIndexOf('.');
            dir = new File(zip.getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + "_ae");
            if (findConfig(dir) == null) {
                FileUtils.unzip(zip.getAbsolutePath(), dir.getAbsolutePath());
            }
        }
        File config = findConfig(dir);
        if (config == null) {
            return null;
        }
        File root = config.getParentFile();
        JSONObject json = new JSONObject(FileUtils.readTxtFile(config));
        AETemplateInfo info = new AETemplateInfo();
        info.setName(json.optString("nm"));
        double frameRate = json.optDouble("fr", 0);
        if (frameRate > 0) {
            info.setDurationMs((int) ((json.optDouble("op", 0) - json.optDouble("ip", 0)) * 1000 / frameRate));
        }
        JSONObject setting = json.optJSONObject("rdsetting");
        if (setting != null) {
            JSONObject music = setting.optJSONObject("music");
            if (music != null && !TextUtils.isEmpty(music.optString("fileName"))) {
                info.setMusicPath(new File(root, music.optString("fileName")).getAbsolutePath());
            }
            List<PreProcessInfo> processList = new ArrayList<>();
            JSONArray preprocess = setting.optJSONArray("preprocess");
            if (preprocess != null) {
                for (int i = 0; i < preprocess.length(); i++) {
                    JSONObject item = preprocess.getJSONObject(i);
                    String from = item.optString("fileFrom");
                    String to = item.optString("fileTo");
                    processList.add(new PreProcessInfo(item.optString("filterEx"),
                            TextUtils.isEmpty(from) ? "" : new File(root, from).getAbsolutePath(),
                            TextUtils.isEmpty(to) ? "" : new File(root, to).getAbsolutePath()));
                }
            }
            info.setProcessInfoList(processList);
        }
        info.setDataPath(config.getAbsolutePath());
        return info;
    }

    /**
     * config.json in dir or in one of its sub folders.
     */
    private static File findConfig(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return null;
        }
        File config = new File(dir, CONFIG);
        if (config.exists()) {
            return config;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory() && new File(file, CONFIG).exists()) {
                    return new File(file, CONFIG);
                }
            }
        }
        return null;
    }
}
