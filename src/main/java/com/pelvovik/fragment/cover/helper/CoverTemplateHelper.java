/*
 * Fills a CoverTemplateInfo from two JSON files in its template directory, one for landscape and
 * one for portrait. parseCoverTemplate checks the directory and the parsed flag, then calls
 * parseConfig once for each orientation. parseConfig splits the subtitleExs array into word
 * entries and sticker entries, works out an aspect ratio, and stores a CoverConfig for that
 * orientation. An empty file text, or JSON that fails to parse, leaves that orientation unset.
 */
package com.pelvovik.fragment.cover.helper;

import android.text.TextUtils;
import android.util.Log;

import com.pelvovik.model.CoverConfig;
import com.pelvovik.model.CoverTemplateInfo;
import com.pelvovik.model.template.bean.TemplateSticker;
import com.pelvovik.model.template.bean.TemplateWordExt;
import com.alvaza.base.lib.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoverTemplateHelper {

    private static final String TAG = "CoverTemplateHelper";

    public static void parseCoverTemplate(CoverTemplateInfo templateInfo) {
        String templatePath = templateInfo.getPath();
        File templateDir = new File(templatePath);
        // A missing directory is logged and nothing is parsed. This check runs before the parsed
        // flag is read.
        if (!templateDir.exists()) {
            Log.e(TAG, "parseCoverTemplate: " + templatePath);
            return;
        }

        // Returns early for a template already marked parsed; nothing in this method sets that
        // flag.
        if (templateInfo.isParsed()) {
            return;
        }

        // Landscape is parsed first, then portrait. Each call sets only its own orientation.
        File landScapeConfig = new File(templateDir, "config_landscape.json");
        String landscapeJsonString = FileUtils.readTxtFile(landScapeConfig);
        parseConfig(landscapeJsonString, templateInfo, false);//横
        File portraitConfig = new File(templateDir, "config_portrait.json");
        String portraitJsonString = FileUtils.readTxtFile(portraitConfig);
        parseConfig(portraitJsonString, templateInfo, true);//竖
    }

    private static void parseConfig(String jsonString, CoverTemplateInfo templateInfo, boolean portrait) {
        // TextUtils.isEmpty also covers null, so a null or empty text skips this orientation
        // without touching templateInfo.
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                // getJSONArray throws if subtitleExs is absent; the catch then prints the error
                // and nothing is stored for this orientation.
                JSONArray subtitleExs = jsonObject.getJSONArray("subtitleExs");
                List<TemplateWordExt> wordInfos = new ArrayList<>();
                List<TemplateSticker> stickerInfos = new ArrayList<>();
                int len = subtitleExs.length();
                for (int i = 0; i < len; i++) {
                    JSONObject objectEx = subtitleExs.getJSONObject(i);
                    // Only entries with a wordItem key become word templates; every other entry,
                    // whatever its keys, is read as a sticker.
                    if (objectEx.has("wordItem")) {
                        TemplateWordExt wordInfo = new TemplateWordExt();
                        wordInfo.readJson(objectEx);
                        wordInfos.add(wordInfo);
                    } else {
                        TemplateSticker stickerInfo = new TemplateSticker();
                        stickerInfo.readJson(objectEx);
                        stickerInfos.add(stickerInfo);
                    }
                }
                // -1 is a sentinel for "no size object"; it is replaced by the orientation's
                // default below.
                float mScale = -1F;

                JSONObject size = jsonObject.optJSONObject("size");
                if (size != null) {
                    // The ratio is width over height in float, e.g. 1080x1920 gives 0.5625.
                    // Because the division is floating-point, a height of 0 gives Infinity or NaN
                    // rather than an exception.
                    mScale = size.getInt("width") * 1.0f / size.getInt("height");
                }

                if (portrait) {
                    if (mScale == -1F) {
                        // Default portrait ratio 9:16 is 0.5625; the landscape branch below uses
                        // 16:9, about 1.778.
                        mScale = 9 / 16f;
                    }
                    templateInfo.setPortrait(new CoverConfig(mScale, wordInfos, stickerInfos));
                } else {
                    if (mScale == -1F) {
                        mScale = 16 / 9f;
                    }
                    templateInfo.setLandscape(new CoverConfig(mScale, wordInfos, stickerInfos));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

}
