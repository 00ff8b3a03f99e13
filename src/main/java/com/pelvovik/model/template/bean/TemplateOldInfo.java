/*
 * Reads a template in the old format and rebuilds the editor's model from it. readInfo fills the
 * export size and the list of scene media from the JSON. getShortInfoImp, called after it, turns
 * each entry into a single-media Scene. Its duration is the sum of the scenes it built, and the
 * preview size and proportion come from the export size.
 */
package com.pelvovik.model.template.bean;

import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.model.template.old.ExportInfoOld;
import com.pelvovik.model.template.old.MediaOld;
import com.alvaza.VirtualVideo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A template written before format version 1 ("virtualVideo"): only its export size and scenes
 * are read, and the editor's model is made of those scenes alone.
 */
public class TemplateOldInfo {
    private static final String KEY_EXPORT = "exportInfo";
    private static final String KEY_SCENES = "scenes";

    private final ExportInfoOld mExportInfo = new ExportInfoOld();
    private final ArrayList<MediaOld> mSceneList = new ArrayList<>();

    public void readInfo(JSONObject jsonObject) {
        // Cleared before the null check, so reading null leaves an empty scene list while the
        // export info keeps its old values.
        mSceneList.clear();
        if (jsonObject == null) {
            return;
        }
        mExportInfo.readJson(jsonObject.optJSONObject(KEY_EXPORT));
        JSONArray array = jsonObject.optJSONArray(KEY_SCENES);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                MediaOld media = new MediaOld();
                // Entries that MediaOld rejects are skipped, so list positions can differ from the
                // JSON array's.
                if (media.readJson(array.optJSONObject(i))) {
                    mSceneList.add(media);
                }
            }
        }
    }

    public ExportInfoOld getExportInfo() {
        return mExportInfo;
    }

    public ArrayList<MediaOld> getSceneList() {
        return mSceneList;
    }

    /**
     * The scenes, one media each, with paths resolved against the template folder. A media that
     * can't be opened is left out.
     */
    public ShortVideoInfoImp getShortInfoImp(String localPath) {
        ShortVideoInfoImp shortInfoImp = new ShortVideoInfoImp();
        ArrayList<Scene> scenes = new ArrayList<>();
        float duration = 0;
        for (MediaOld mediaOld : mSceneList) {
            try {
                MediaObject mediaObject = new MediaObject(TemplateUtils.getPath(localPath, mediaOld.path));
                // The trim is applied only when it is a positive span; otherwise no time range is
                // set.
                if (mediaOld.trimOut > mediaOld.trimIn) {
                    mediaObject.setTimeRange(mediaOld.trimIn, mediaOld.trimOut);
                }
                Scene scene = VirtualVideo.createScene();
                scene.addMedia(mediaObject);
                scenes.add(scene);
                // Duration is summed from the scenes actually built, so media that failed to open
                // add nothing.
                duration += scene.getDuration();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        shortInfoImp.setSceneList(scenes);
        shortInfoImp.setPreviewSize(mExportInfo.width, mExportInfo.height);
        // A height of 0 skips the proportion, which avoids dividing by zero. For example, an
        // export size of 720x1280 gives 0.5625.
        if (mExportInfo.height > 0) {
            shortInfoImp.setProportion(0, 1.0f * mExportInfo.width / mExportInfo.height);
        }
        shortInfoImp.setDuration(duration);
        return shortInfoImp;
    }
}
