/*
 * Maps a project cover between its template form (a cover image path plus TemplateWordExt
 * subtitles) and a MediaCoverInfo, and reads, writes and relocates that form. readJson fills
 * coverPath and wordExtList. getData then builds the MediaCoverInfo once, resolving coverPath
 * against a base path, and caches it for later calls. toJson(JSONObject) writes only the cover
 * path into the caller's object. moveFile copies the image to cover.jpg under a target folder,
 * moves every subtitle and rewrites coverPath as relative, with mSuccess shared across calls so a
 * finished move is not repeated.
 */
package com.pelvovik.model.template.bean;

import android.graphics.RectF;
import android.text.TextUtils;

import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.PathUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.caption.CaptionLiteObject;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  封面
 */
public class TemplateCover implements BaseInfo<MediaCoverInfo> {
    private final static String KEY_COVER_PATH = "coverPath";
    private final static String KEY_WORD = "coverSubtitleEx";

    /**
     * Cached result of getData; once non-null, getData returns it unchanged even if coverPath or
     * wordExtList change later.
     */
    private MediaCoverInfo mMediaCoverInfo;

    public String coverPath;
    /**
     * Subtitles drawn on the cover; readJson replaces them all, and getData converts each one.
     */
    public final ArrayList<TemplateWordExt> wordExtList = new ArrayList<>();

    @Override
    public MediaCoverInfo getData(String path) {
        if (mMediaCoverInfo == null) {
            if (!TextUtils.isEmpty(coverPath)) {
                String imagePath;
                // An empty base path means coverPath is used as is; otherwise
                // PathUtils.getFilePath combines the base path with coverPath.
                if (TextUtils.isEmpty(path)) {
                    imagePath = coverPath;
                } else {
                    imagePath = PathUtils.getFilePath(path, coverPath);
                }
                // If the image is missing, nothing is cached and getData returns null, so a later
                // call tries again.
                if (PathUtils.fileExists(imagePath)) {
                    mMediaCoverInfo = new MediaCoverInfo();
                    CaptionLiteObject captionLiteObject = new CaptionLiteObject(null, imagePath);
                    // The image covers the unit rectangle 0,0 to 1,1 and shows from time 0 to
                    // EditValueUtils.COVER_TIME.
                    captionLiteObject.setShowRectF(new RectF(0, 0, 1, 1));
                    captionLiteObject.setTimelineRange(0, EditValueUtils.COVER_TIME);
                    mMediaCoverInfo.setCover(captionLiteObject);
                    mMediaCoverInfo.setCoverVideo(false);
                    mMediaCoverInfo.setChange(true);
                    mMediaCoverInfo.setPhotoPath(imagePath);
                }
            } else {
                // With no cover image, the cover is marked as a video cover and as not changed.
                mMediaCoverInfo = new MediaCoverInfo();
                mMediaCoverInfo.setCoverVideo(true);
                mMediaCoverInfo.setChange(false);
            }
            // Subtitles are attached only when a cover was made; any subtitle whose getData
            // returns null is dropped.
            if (mMediaCoverInfo != null) {
                ArrayList<WordInfoExt> wordInfoExtArrayList = new ArrayList<>();
                for (TemplateWordExt templateWordExt : wordExtList) {
                    WordInfoExt wordInfoExt = templateWordExt.getData(path);
                    if (wordInfoExt != null) {
                        wordInfoExtArrayList.add(wordInfoExt);
                    }
                }
                mMediaCoverInfo.setWordInfoExtList(wordInfoExtArrayList);
            }
        }
        return mMediaCoverInfo;
    }

    @Override
    public boolean setData(MediaCoverInfo mediaCoverInfo) {
        // Only the cover path is recorded; wordExtList and the cached MediaCoverInfo are left as
        // they are.
        if (mediaCoverInfo != null) {
            coverPath = mediaCoverInfo.getCoverPath();
            return true;
        }
        return false;
    }

    @Override
    public boolean readJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return false;
        }
        coverPath = jsonObject.optString(KEY_COVER_PATH);

        // Clearing first makes a repeated read replace the list rather than append to it; entries
        // that fail TemplateWordExt.readJson are skipped.
        wordExtList.clear();
        JSONArray jsonArray = jsonObject.optJSONArray(KEY_WORD);
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObjectEx = jsonArray.optJSONObject(i);
                TemplateWordExt wordExt = new TemplateWordExt();
                if (wordExt.readJson(jsonObjectEx)) {
                    wordExtList.add(wordExt);
                }
            }
        }

        // Returns true for any non-null object, even one with no cover path or subtitles.
        return true;
    }

    /**
     * Writes into the caller's object rather than a new one, so the cover path sits beside other
     * keys; subtitles are not written here.
     */
    public JSONObject toJson(JSONObject json) {
        if (TextUtils.isEmpty(coverPath)) {
            return json;//如果封面是空，不输出封面
        }
        try {
            json.put(KEY_COVER_PATH, coverPath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public JSONObject toJson() {
        return null;//无用
    }

    @Override
    public boolean moveFile(String projectPath, String targetPath, String relativeFolder) {
        // Without a target folder or a cover there is nothing to copy, so the result is false.
        if (TextUtils.isEmpty(targetPath) || TextUtils.isEmpty(coverPath)) {
            return false;
        }
        if (mSuccess) {
            return true;
        }
        // Set before the copy so that the onError callback can clear it. Once the whole move has
        // succeeded, later calls return true without copying again.
        mSuccess = true;
        FileUtils.syncCopyFile(new File(coverPath), new File(targetPath, "cover.jpg"), new FileUtils.IExport2() {
            @Override
            public void onError() {
                mSuccess = false;
            }

            @Override
            public boolean onProgress(int cur, int total) {
                return false;
            }
        });
        if (!mSuccess) {
            return false;
        }
        // Subtitles go to a Subtitle folder made under projectPath, not under targetPath. The
        // first failure stops the loop and clears mSuccess, so the next call retries the whole
        // move, image copy included.
        if (wordExtList.size() > 0) {
            String mainTemplateSubtitlePath = TemplateUtils.mkDir(projectPath, "Subtitle");
            for (int i = 0; i < wordExtList.size(); i++) {
                if (!wordExtList.get(i).moveFile(projectPath, mainTemplateSubtitlePath, "Subtitle")) {
                    mSuccess = false;
                    return false;
                }
            }
        }
        // Rewritten only after every copy succeeded, e.g. relativeFolder Cover gives
        // Cover/cover.jpg; a later call returns early through mSuccess.
        coverPath = relativeFolder + "/cover.jpg";
        return true;
    }

    /**
     * Shared by moveFile calls; true after a full move, and also while a move is in progress.
     */
    private boolean mSuccess;
}
