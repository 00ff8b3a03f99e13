/*
 * Turns theme packages and blend-effect lists into ThemeInfo models, and renders title text to PNG
 * files or onto a canvas. getConfig reads config.json from a theme directory and picks one of
 * three parsing paths by its "ver" number. Each parse helper either appends music, image/video,
 * title, effect or animation entries to lists held by the ThemeInfo, or sets its paths and
 * durations. Relative file names from the JSON are resolved against ThemeInfo.getLocalpath(), so
 * that path must be set before parsing. Title parsing renders each title to a bitmap before
 * reading its animations, because the animation sizes depend on the rendered width and height.
 */
package com.alvaza.models.mv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.text.BoringLayout;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.alvaza.BaseVirtual;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.internal.AEDefaultMedia;
import com.alvaza.models.internal.AEFragmentInfoImpl;
import com.alvaza.models.internal.LayerInfoImpl;
import com.alvaza.utils.AEFragmentUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MVUtil {
    /**
     * Shared instance, created on the first getInstance call and reused afterwards.
     */
    private static MVUtil instance;
    private final int VER_1 = 1;
    /**
     * getConfig treats a "ver" of VER_2 or more as the asset/rdsetting format. A value of 1
     * selects the "ae"/"piantou" format, and anything lower selects the "theme"/"lt" format.
     */
    private final int VER_2 = 2;
    private static String TAG = "alvaza.MVUtil";
    public static int DEFAULT_VIDEO_WIDTH = 480;
    public static int DEFAULT_VIDEO_HEIGHT = 480;
    public final Matrix matrix = new Matrix();

    private MVUtil() {

    }

    public static MVUtil getInstance() {
        if (instance == null) {
            instance = new MVUtil();
        }
        return instance;
    }

    /**
     * Converts each BlendEffectObject into a ThemeEffectInfo and appends it to info.getEffects()
     * in list order. Returns false only for a null list; an empty list returns true and adds
     * nothing. Timeline values are seconds and become milliseconds by truncation: from 1.5 and to
     * 4.0 give begintime 1500 and duration 2500, and 1.2345 s becomes 1234 ms.
     */
    public boolean getConfig(ThemeInfo info, List<BlendEffectObject> imports) {
        if (imports == null)
            return false;
        float time;
        String type = "";
        ThemeEffectInfo elem;
        for (BlendEffectObject themeEffectInfo : imports) {
            elem = new ThemeEffectInfo();
            // set blend type
            type = themeEffectInfo.getEffectObjectType().name();
            elem.setFilter(type);
            // Only chroma effects carry a key color; other types leave it unset.
            if (TextUtils.equals(type, BlendEffectObject.EffectObjectType.CHROMA.name())) {
                elem.setChromaColor(themeEffectInfo.getChromaColor());
            }

            // set blend time
            time = themeEffectInfo.getTimelineFrom();
            elem.setBegintime((int) (time * 1000.0f));

            // set blend duration
            time = themeEffectInfo.getTimelineTo() - themeEffectInfo.getTimelineFrom();
            elem.setDuration((int) (time * 1000.0f));

            // set trim time
            int startTime = (int) (themeEffectInfo.getTrimStart() * 1000.0f);
            int endTime = (int) (themeEffectInfo.getTrimEnd() * 1000.0f);
            elem.setTimeRange(startTime, endTime);

            // set ForceSWDecoder
            elem.setForceSWDecoder(themeEffectInfo.isForceSWDecoder());

            // set repeat
            elem.setRepeat(themeEffectInfo.isRepeat());

            // set FilterType
            elem.setFilterType(themeEffectInfo.getFilterType());

            // resource path
            elem.setPath(themeEffectInfo.getMediaPath());

            // set mask path
            elem.setMaskPath(themeEffectInfo.getMaskMediaPath());

            info.getEffects().add(elem);
        }
        return true;
    }

    /**
     * Parses without copying the theme name to a movie model.
     */
    public boolean getConfig(ThemeInfo info, String cfg) throws JSONException {
        return getConfig(info, null, cfg);
    }

    /**
     * cfg is the theme directory, and its config.json is read as text. Returns false when the file
     * yields no text. Malformed JSON, or a missing name key in the older formats, throws
     * JSONException. On success the parsed name is also copied to movieInfo when one is given.
     */
    public boolean getConfig(ThemeInfo info, MVInfoImp movieInfo, String cfg)
            throws JSONException {
        File config = new File(cfg, "config.json");
        String json = FileUtils.readTxtFile(config.getAbsolutePath());
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        JSONObject jo = new JSONObject(json);
        // A missing "ver" counts as 0 and selects the oldest format below.
        int ver = jo.optInt("ver", 0);
        if (ver >= VER_2) {
            info.setName(jo.optString("nm"));
            // Assets are parsed first because praseAet3 uses them to point none-edit layers at
            // their default media files.
            List<AEDefaultMedia> assetsList = parseAssets(info.getLocalpath(), jo.optJSONArray("assets"));
            praseAet3(info, config.getAbsolutePath(), assetsList);
            JSONObject setting = jo.optJSONObject("rdsetting");
            if (setting != null) {
                // The frame rate is rounded to a whole number: 29.97 becomes 30, and a missing
                // "fr" also gives 30.
                info.setFrameRate((int) Math.round(setting.optDouble("fr", 30)));
                // A swDecode value of 1 forces software decoding on every effect parsed from this
                // block.
                boolean forceSWDecoder = setting.optInt("swDecode") == 1;
                JSONObject music = setting.optJSONObject("music");
                parseMusic3(info, music);
                JSONObject effects = setting.optJSONObject("effects");
                parseEffect2(info, effects, ver, forceSWDecoder);
                parseBackground(info, setting.optJSONArray("background"), ver);
            }
        } else if (ver >= 1) {
            // Version 1 requires "name" and reads the "ae", "piantou", "middle", "end", "music"
            // and "sound" keys.
            info.setName(jo.getString("name"));
            praseAet2(info, jo.optJSONObject("ae"));

            parseHeadOrEnd(info, jo.optJSONObject("piantou"), true);
            parseMiddle(info, jo.optJSONObject("middle"), ver);
            parseHeadOrEnd(info, jo.optJSONObject("end"), false);
            parseMusic2(info, jo.optJSONObject("music"));
            parseSound(info, jo.optString("sound"));
        } else {
            info.setName(jo.getString("theme"));
            // Both "lt" and "aet" go through the same parser. "aet" is handled second, so where
            // both set the template path or the none-edit list, its setter calls come last.
            praseAet(info, jo.optJSONObject("lt"));
            praseAet(info, jo.optJSONObject("aet"));

            parseHeadOrEnd(info, jo.optJSONObject("piantou"), true);
            parseMiddle(info, jo.optJSONObject("mid"), ver);
            parseHeadOrEnd(info, jo.optJSONObject("end"), false);
            parseMusic(info, jo.optJSONObject("music"));
            parseSound(info, jo.optString("sound"));
        }
        if (movieInfo != null) {
            movieInfo.setName(info.getName());
        }
        return true;
    }

    /**
     * Adds one background image/video entry per array element. Missing numeric keys come back from
     * optDouble as NaN, and NaN times 1000 cast to int is 0, so begintime and duration default to
     * 0. An empty or absent "music" or "src" leaves that path unset.
     */
    private static void parseBackground(ThemeInfo info, JSONArray backgrounds, int ver)
            throws JSONException {
        if (backgrounds == null) return;

        JSONObject imageObj;
        ThemeImageVideoInfo metaImageVideoInfo;
        for (int i = 0; i < backgrounds.length(); i++) {
            imageObj = backgrounds.getJSONObject(i);
            metaImageVideoInfo = new ThemeImageVideoInfo();
            metaImageVideoInfo.setBegintime((int) (imageObj.optDouble("begintime") * 1000));
            metaImageVideoInfo.setDuration((int) (imageObj.optDouble("duration") * 1000));
            metaImageVideoInfo.setHead(false);
            metaImageVideoInfo.setBackground(true);
            metaImageVideoInfo.setClip(imageObj.optInt("clip"));
            String music = imageObj.optString("music");
            if (!TextUtils.isEmpty(music)) {
                metaImageVideoInfo.setMusic(new File(info.getLocalpath(), music).getAbsolutePath());
            }
            String src = imageObj.optString("src");
            if (!TextUtils.isEmpty(src)) {
                metaImageVideoInfo.setSrc(new File(info.getLocalpath(), src).getAbsolutePath());
            }
            info.getImageVideos().add(metaImageVideoInfo);
        }
    }

    /*
        解析背景音乐
     */
    private void parseMusic3(ThemeInfo info, JSONObject music) throws JSONException {
        // "fileName" is required, since getString throws if it is absent. The track is added with
        // begintime and duration both 0, unlike parseSound, which uses a duration of -1.
        if (music == null) return;
        File file = new File(info.getLocalpath(), music.getString("fileName"));
        ThemeMusicInfo themeMusicInfo = new ThemeMusicInfo();
        themeMusicInfo.setBegintime(0);
        themeMusicInfo.setDuration(0);
        themeMusicInfo.setPath(file.getAbsolutePath());
        info.getMusic().add(themeMusicInfo);
    }

    /*
       解析背景音乐
    */
    @Deprecated
    private void parseMusic2(ThemeInfo info, JSONObject music) throws JSONException {
        // Version-1 music: times are seconds in the JSON and are stored as milliseconds, e.g.
        // begintime 2.5 becomes 2500. "fileName" is required.
        if (music == null) return;
        ThemeMusicInfo themeMusicInfo = new ThemeMusicInfo();
        themeMusicInfo.setBegintime((int) (music.optDouble("begintime") * 1000));
        themeMusicInfo.setDuration((int) (music.optDouble("duration") * 1000));
        themeMusicInfo.setPath(new File(info.getLocalpath(), music.getString("fileName")).getAbsolutePath());

        info.getMusic().add(themeMusicInfo);
    }

    @Deprecated
    private void parseMusic(ThemeInfo info, JSONObject music) throws JSONException {
        // Version-0 music, handled the same as parseMusic2 except that the file name comes from
        // "src".
        if (music == null) return;
        ThemeMusicInfo themeMusicInfo = new ThemeMusicInfo();
        themeMusicInfo.setBegintime((int) (music.optDouble("begintime") * 1000));
        themeMusicInfo.setDuration((int) (music.optDouble("duration") * 1000));
        themeMusicInfo.setPath(new File(info.getLocalpath(), music.getString("src")).getAbsolutePath());

        info.getMusic().add(themeMusicInfo);
    }

    /**
     * 解析模板json
     */
    private void praseAet3(ThemeInfo info, String config, List<AEDefaultMedia> list) {
        // The template path is set to config.json itself before loading. It therefore stays set
        // even when loading fails and the InvalidArgumentException is only printed.
        info.setLtPath(config);
        try {
            AEFragmentInfo aeFragmentInfo = AEFragmentUtils.loadSync(config);
            AEFragmentInfoImpl aeFragmentInfoImpl = (AEFragmentInfoImpl) aeFragmentInfo;
            aeFragmentInfoImpl.applyLayerInfos();
            List<LayerInfoImpl> noneEditList = aeFragmentInfoImpl.getNoneEditLayers();
            // With no none-edit layers the method returns without setting the none-edit path list.
            if (noneEditList == null || noneEditList.size() == 0) return;
            int size = noneEditList.size();
            ArrayList<String> noneEditPathList = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                AEFragmentInfo.LayerInfo layerInfo = noneEditList.get(i);
                if (list != null) {
                    // Each layer's path may first be replaced by its matching asset file, so the
                    // list collects the resolved paths in layer order.
                    setLayerDefaultFile(layerInfo, info.getLocalpath(), list);
                }
                noneEditPathList.add(layerInfo.getPath());
            }
            info.setAENoneEditPathList(noneEditPathList);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * 图层默认图片
     */
    private void setLayerDefaultFile(AEFragmentInfo.LayerInfo info, String localPath, List<AEDefaultMedia> list) {
        // Uses the first asset whose id equals the layer's refId and ignores later duplicates;
        // layers with no matching asset keep their path. If the asset file is missing and its path
        // contains "images/", that part is removed and the file is checked again, e.g.
        // /t/images/a.png becomes /t/a.png. If neither file exists, the layer points to localPath
        // joined with the layer name.
        for (AEDefaultMedia aeDefaultMedia : list) {
            if (!info.getRefId().equals(aeDefaultMedia.getRefId())) continue;
            String path = aeDefaultMedia.getPath();
            if (!FileUtils.isExist(path) && path.contains("images/")) {
                // replace removes every "images/" occurrence, not just the first.
                path = path.replace("images/", "");
            }
            if (FileUtils.isExist(path)) {
                info.setPath(path);
            } else {
                String file = new File(localPath, info.getName()).getAbsolutePath();
                info.setPath(file);
            }
            break;
        }
    }

    /**
     * Builds one AEDefaultMedia per asset, keyed by "id". The file path joins localPath with "u"
     * and "p" concatenated, so u "images/" and p "img_0.png" give localPath/images/img_0.png. A
     * null array yields an empty list, and a missing w or h becomes 0.
     */
    private List<AEDefaultMedia> parseAssets(String localPath, JSONArray assets) throws JSONException {
        List<AEDefaultMedia> list = new ArrayList<>();
        AEDefaultMedia defaultMedia;
        for (int i = 0; assets != null && i < assets.length(); i++) {
            JSONObject jsonObject = assets.getJSONObject(i);
            defaultMedia = new AEDefaultMedia(jsonObject.optString("id"), new File(localPath, jsonObject.optString("u") + jsonObject.optString("p")).getAbsolutePath());
            defaultMedia.setHeight(jsonObject.optInt("h"));
            defaultMedia.setWidth(jsonObject.optInt("w"));
            list.add(defaultMedia);
        }
        return list;
    }

    /**
     * 解析模板json
     */
    @Deprecated
    private void praseAet2(ThemeInfo info, JSONObject json) {
        // Version-1 template block: "data" names the template file relative to the theme
        // directory.
        if (json == null) return;
        String config = json.optString("data");
        if (!TextUtils.isEmpty(config)) {
            info.setLtPath(new File(info.getLocalpath(), config).getAbsolutePath());
        }
        JSONArray nonEditArray = json.optJSONArray("bgArray");
        // "bgArray" is preferred; "aeNoneEdit" is read only when "bgArray" is absent.
        if (nonEditArray == null) {
            nonEditArray = json.optJSONArray("aeNoneEdit");
        }
        if (nonEditArray != null) {
            ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < nonEditArray.length(); i++) {
                list.add(new File(info.getLocalpath(), nonEditArray.optString(i)).getAbsolutePath());
            }
            info.setAENoneEditPathList(list);
        }
    }

    /**
     * 解析模板json
     */
    @Deprecated
    private void praseAet(ThemeInfo info, JSONObject json) {
        // Version-0 template block. Unlike praseAet2, it reads only the "bgArry" key for the
        // none-edit list.
        if (json == null) return;
        String config = json.optString("data");
        if (!TextUtils.isEmpty(config)) {
            info.setLtPath(new File(info.getLocalpath(), config).getAbsolutePath());
        }
        JSONArray nonEditArray = json.optJSONArray("bgArry");
        if (nonEditArray != null) {
            ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < nonEditArray.length(); i++) {
                list.add(new File(info.getLocalpath(), nonEditArray.optString(i)).getAbsolutePath());
            }
            info.setAENoneEditPathList(list);
        }
    }

    /**
     * 解析声音文件
     */
    private void parseSound(ThemeInfo info, String sound)
            throws JSONException {
        // An empty or absent "sound" adds nothing. Otherwise the file is added as a music entry
        // starting at 0 with a duration of -1.
        if (!TextUtils.isEmpty(sound)) {
            ThemeMusicInfo musicInfo = new ThemeMusicInfo();
            musicInfo.setBegintime(0);
            musicInfo.setDuration(-1);
            musicInfo.setPath(new File(info.getLocalpath(), sound).getAbsolutePath());
            info.getMusic().add(musicInfo);
        }
    }

    /**
     * 解析首尾部片段
     */
    private void parseHeadOrEnd(ThemeInfo info, JSONObject json,
                                boolean head) throws JSONException {
        // Parses the head ("piantou") or end block. Every video needs begintime, duration, src and
        // music, since getDouble and getString throw when a key is missing. The stored total is
        // the sum of the video durations plus the titles block's own "duration", not the
        // individual title times: videos of 2.0 s and 1.5 s with a 3 s titles block give 6500 ms.
        if (json == null) return;
        int duration = 0;
        ThemeImageVideoInfo metaImageVideoInfo;
        JSONObject jsonObject;
        JSONArray jsonObjVideo = json.optJSONArray("video");
        if (jsonObjVideo != null) {
            int length = jsonObjVideo.length();
            for (int i = 0; i < length; i++) {
                jsonObject = jsonObjVideo.getJSONObject(i);
                metaImageVideoInfo = new ThemeImageVideoInfo();
                metaImageVideoInfo
                        .setBegintime((int) (jsonObject.getDouble("begintime") * 1000));
                metaImageVideoInfo
                        .setDuration((int) (jsonObject.getDouble("duration") * 1000));
                // Reads back the millisecond value just stored, so the running total is in ms.
                duration += metaImageVideoInfo.getDuration();
                metaImageVideoInfo.setSrc(new File(info.getLocalpath(), jsonObject
                        .getString("src")).getAbsolutePath());
                metaImageVideoInfo.setMusic(new File(info.getLocalpath(), jsonObject
                        .getString("music")).getAbsolutePath());
                metaImageVideoInfo.setHead(head);
                info.getImageVideos().add(metaImageVideoInfo);
            }
        }
        JSONArray jsonObjTitle = json.optJSONArray("titles");
        // An empty titles array adds no titles entry and no duration.
        if (jsonObjTitle != null && jsonObjTitle.length() > 0) {
            ThemeTitlesInfo themeTitlesInfo = new ThemeTitlesInfo();
            themeTitlesInfo.setDuration((int) (json.getDouble("duration") * 1000));
            // 0: head title, 2: tail title
            themeTitlesInfo.setTitleMode(head ? 0 : 2);
            parseThemeTitles(info, jsonObjTitle, themeTitlesInfo);
            info.getTitles().add(themeTitlesInfo);
            duration += themeTitlesInfo.getDuration();
        }

        if (head)
            info.setHeadDuration(duration);
        else
            info.setLastDuration(duration);
    }

    /**
     * 解析特效集合
     */
    private void parseEffect2(ThemeInfo info, JSONObject json, int ver, boolean forceSWDecoder) throws JSONException {
        // Version-2 effects sit one level down, under rdsetting.effects.effects.
        if (json == null) return;
        JSONArray effects = json.optJSONArray("effects");
        parseEffectImp(info, effects, forceSWDecoder);
    }

    @Deprecated
    private void parseMiddle(ThemeInfo info, JSONObject json, int ver)
            throws JSONException {

        // Middle section for versions 0 and 1, read as "mid" or "middle": backgrounds, animation
        // tracks, effects and an optional acv curve, in that order.
        if (json == null)
            return;
        JSONArray backgrounds = json.optJSONArray("backgrounds");
        JSONObject jsonObj;
        ThemeImageVideoInfo metaImageVideoInfo;
        for (int i = 0; backgrounds != null && i < backgrounds.length(); i++) {
            // getJSONObject throws if an element is not an object, which ends the whole parse.
            jsonObj = backgrounds.getJSONObject(i);
            metaImageVideoInfo = new ThemeImageVideoInfo();
            metaImageVideoInfo
                    .setBegintime((int) (jsonObj.optDouble("begintime") * 1000));
            metaImageVideoInfo
                    .setDuration((int) (jsonObj.optDouble("duration") * 1000));
            metaImageVideoInfo.setHead(false);
            metaImageVideoInfo.setBackground(true);
            metaImageVideoInfo.setClip(jsonObj.optInt("clip"));
            String music = jsonObj.optString("music");
            if (!TextUtils.isEmpty(music)) {
                metaImageVideoInfo.setMusic(new File(info.getLocalpath(), music)
                        .getAbsolutePath());
            }
            String src = jsonObj.optString("src");
            if (!TextUtils.isEmpty(src)) {
                metaImageVideoInfo.setSrc(new File(info.getLocalpath(), src)
                        .getAbsolutePath());
            }
            info.getImageVideos().add(metaImageVideoInfo);
        }

        JSONArray animationTracks = json.optJSONArray("animations");
        ThemeAnimTracksInfo themeAnimTracksInfo;
        for (int i = 0; animationTracks != null && i < animationTracks.length(); i++) {
            themeAnimTracksInfo = ThemeAnimTracksInfo.parse(animationTracks
                    .optJSONObject(i));
            // Tracks that ThemeAnimTracksInfo.parse returns as null are dropped.
            if (themeAnimTracksInfo != null)
                info.getAnimTracks().add(themeAnimTracksInfo);
        }

        JSONArray effects = json.optJSONArray("effects");
        if (effects != null)
            parseEffect(info, effects, ver);
        JSONObject json1 = json.optJSONObject("acv");
        if (json1 != null) {
            // If an "acv" object is present, its "filter" key is required, and a missing key
            // throws out of parseMiddle.
            String filter = json1.getString("filter");
            if (!TextUtils.isEmpty(filter)) {
                try {
                    // Only a filter equal to "acv", ignoring case, adds an effect. Any exception
                    // while reading its times or src is swallowed, so that entry is skipped
                    // without a log.
                    if ("acv".equalsIgnoreCase(filter)) {
                        ThemeEffectInfo themeEffectInfo = new ThemeEffectInfo();
                        themeEffectInfo.setFilter(filter);
                        themeEffectInfo.setBegintime((int) (json1.getDouble("begintime") * 1000));
                        themeEffectInfo.setDuration((int) (json1.getDouble("duration") * 1000));
                        themeEffectInfo.setPath(new File(info.getLocalpath(), json1.getString("src")).getAbsolutePath());
                        info.getEffects().add(themeEffectInfo);
                    }
                } catch (Exception e) {
                }
            }
        }

    }

    /**
     * Parses version-2 effects. A missing "filter" throws and stops the remaining entries, while
     * an empty one is skipped. Errors inside the try skip only that entry, after printing the
     * stack trace.
     */
    private void parseEffectImp(ThemeInfo info, JSONArray array, boolean forceSWDecoder) throws JSONException {
        if (array == null) {
            return;
        }
        JSONObject json;
        String filter;
        for (int i = 0; i < array.length(); i++) {
            json = array.getJSONObject(i);
            filter = json.getString("filter");
            if (TextUtils.isEmpty(filter))
                continue;
            try {
                ThemeEffectInfo themeEffectInfo = new ThemeEffectInfo();
                themeEffectInfo.setFilter(filter);
                themeEffectInfo.setForceSWDecoder(forceSWDecoder);
                themeEffectInfo
                        .setBegintime((int) (json.getDouble("begintime") * 1000));
                double duration = json.getDouble("duration");
                themeEffectInfo
                        .setDuration((int) (duration * 1000));
                themeEffectInfo.setRepeat(json.optInt("repeat") == 1);
                themeEffectInfo.setFilterType(json.optString("filterType"));
                String fileName = json.optString("fileName");
                if (!TextUtils.isEmpty(fileName)) {
                    File file = new File(info.getLocalpath(), fileName);
                    // When the JSON gives no positive duration, the media file's own length is
                    // probed and used instead, in seconds like the JSON: a duration of 0 and a 3.2
                    // s clip give 3200 ms. If the probe also returns 0 or less, the JSON value
                    // stays.
                    if (duration <= 0) {
                        double d = BaseVirtual.getMediaInfo(file.getAbsolutePath(), null);
                        if (d > 0) {
                            themeEffectInfo.setDuration((int) (d * 1000));
                        }
                    }
                    themeEffectInfo.setPath(file.getAbsolutePath());
                }
                // "png" sequences require images and imageName, while lastRepeat and repeattoimage
                // default to -1. "screen" reads the same two keys optionally, defaulting to 0 and
                // "".
                if ("png".equalsIgnoreCase(filter)) {
                    themeEffectInfo.setImages(json.getInt("images"));
                    themeEffectInfo
                            .setImageName(json.getString("imageName"));
                    themeEffectInfo.setLastRepeat(json.optInt("lastRepeat", -1));
                    themeEffectInfo.setRepeatTo(json.optInt("repeattoimage", -1));
                } else if ("screen".equalsIgnoreCase(filter)) {
                    themeEffectInfo.setImages(json.optInt("images"));
                    themeEffectInfo.setImageName(json.optString("imageName"));
                }
                info.getEffects().add(themeEffectInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses version-0 and version-1 effects for parseMiddle. Version 1 and above takes the effect
     * file from "fileName"; version 0 takes it from "path" and a mask from "src". Filter handling
     * and the scope of errors match parseEffectImp.
     */
    private void parseEffect(ThemeInfo info, JSONArray effects, int ver)
            throws JSONException {
        JSONObject jsonObj;
        String filter;
        for (int i = 0; effects != null && i < effects.length(); i++) {
            jsonObj = effects.getJSONObject(i);
            filter = jsonObj.getString("filter");
            if (TextUtils.isEmpty(filter))
                continue;
            try {
                ThemeEffectInfo themeEffectInfo = new ThemeEffectInfo();
                themeEffectInfo.setFilter(filter);
                themeEffectInfo
                        .setBegintime((int) (jsonObj.getDouble("begintime") * 1000));
                themeEffectInfo
                        .setDuration((int) (jsonObj.getDouble("duration") * 1000));
                themeEffectInfo.setRepeat(jsonObj.optInt("repeat") == 1);
                themeEffectInfo.setFilterType(jsonObj.optString("filterType"));
                if (ver >= 1) {
                    String fileName = jsonObj.optString("fileName");
                    if (!TextUtils.isEmpty(fileName)) {
                        themeEffectInfo.setPath(new File(info.getLocalpath(),
                                fileName).getAbsolutePath());
                    }
                } else {
                    String path = jsonObj.optString("path");
                    if (!TextUtils.isEmpty(path)) {
                        themeEffectInfo.setPath(new File(info.getLocalpath(),
                                path).getAbsolutePath());
                    }
                    String maskPath = jsonObj.optString("src");
                    if (!TextUtils.isEmpty(maskPath)) {
                        themeEffectInfo.setMaskPath(new File(info.getLocalpath(),
                                maskPath).getAbsolutePath());
                    }
                }
                if ("png".equalsIgnoreCase(filter)) {
                    themeEffectInfo.setImages(jsonObj.getInt("images"));
                    themeEffectInfo
                            .setImageName(jsonObj.getString("imageName"));
                    themeEffectInfo.setLastRepeat(jsonObj.optInt("lastRepeat", -1));
                    themeEffectInfo.setRepeatTo(jsonObj.optInt("repeattoimage", -1));
                } else if ("screen".equalsIgnoreCase(filter)) {
                    themeEffectInfo.setImages(jsonObj.optInt("images"));
                    themeEffectInfo.setImageName(jsonObj.optString("imageName"));
                }
                info.getEffects().add(themeEffectInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every title needs title, fontname, fontsize, begintime, duration, x, y, w and h. The bitmap
     * is rendered before the animations are read, so the width and height passed to
     * parseThemeTitleAnimationParam are read after bulidTitle has stored the rendered size.
     * Animation "time" is the duration in seconds, and a missing "begintime" becomes 0.
     */
    private void parseThemeTitles(ThemeInfo info, JSONArray array,
                                  ThemeTitlesInfo themeTitlesInfo) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            ThemeTitlesInfo.TitleInfo titleInfo = new ThemeTitlesInfo.TitleInfo();
            JSONObject json = array.getJSONObject(i);
            titleInfo.setTitle(json.getString("title"));
            titleInfo.setFontInfo(json.getString("fontname"), json.getInt("fontsize"));
            titleInfo.setBegintime((int) (json.getDouble("begintime") * 1000));
            titleInfo.setDuration((int) (json.getDouble("duration") * 1000));
            titleInfo.setRectangle(json.getInt("x"), json.getInt("y"),
                    json.getInt("w"), json.getInt("h"), false);
            bulidTitle(new File(info.getLocalpath()), titleInfo);

            JSONArray animationsArray = json.optJSONArray("animations");
            if (animationsArray != null && animationsArray.length() > 0) {
                ArrayList<ThemeTitlesInfo.AnimationDesc> animationDescs = new ArrayList<ThemeTitlesInfo.AnimationDesc>();
                for (int j = 0; j < animationsArray.length(); j++) {
                    JSONObject aniJson = animationsArray.getJSONObject(j);
                    ThemeTitlesInfo.AnimationDesc ad = new ThemeTitlesInfo.AnimationDesc();
                    ad.setBeginTime((int) (aniJson.optDouble("begintime") * 1000));
                    ad.setDuration((int) (aniJson.getDouble("time") * 1000));
                    JSONObject startArgs = aniJson.getJSONObject("start");
                    if (startArgs != null) {
                        ThemeTitlesInfo.AnimationParam ap = new ThemeTitlesInfo.AnimationParam();
                        parseThemeTitleAnimationParam(ap, startArgs, titleInfo.getWidth(), titleInfo.getHeight());
                        ad.setStart(ap);
                    }
                    JSONObject endArgs = aniJson.getJSONObject("end");
                    if (endArgs != null) {
                        ThemeTitlesInfo.AnimationParam ap = new ThemeTitlesInfo.AnimationParam();
                        parseThemeTitleAnimationParam(ap, endArgs, titleInfo.getWidth(), titleInfo.getHeight());
                        ad.setEnd(ap);
                    }
                    animationDescs.add(ad);
                }
                titleInfo.setTitleAnimations(animationDescs);
            }
            themeTitlesInfo.addTitleInfo(titleInfo);
        }
    }

    /**
     * Re-renders a title whose PNG already exists. It deletes the old file, zeroes the stored
     * width and height so the new width comes only from the measured text, and renders again into
     * the same directory. Returns false and does nothing when no title path is set.
     */
    public boolean bulidTitle(ThemeTitlesInfo.TitleInfo titleInfo) {
        if (!TextUtils.isEmpty(titleInfo.getTitlePath())) {
            File tmp = new File(titleInfo.getTitlePath());
            if (tmp.exists()) {
                tmp.delete();
            }
            File file = new File(titleInfo.getTitlePath()).getParentFile();
            titleInfo.setRectangle(titleInfo.getX(), titleInfo.getY(), 0, 0, false);
            bulidTitle(file, titleInfo);
            return true;
        }
        return false;
    }

    /**
     * Renders the title as white, centered text on a transparent ARGB_8888 bitmap and saves it as
     * PNG. The file name is built from the title's hashCode and its x and y, e.g.
     * title_<hash>_10_20.png for x 10 and y 20. The same text at the same spot therefore reuses,
     * and overwrites, one file. The stored path and rectangle are updated even if writing fails.
     */
    private void bulidTitle(File dstPath, ThemeTitlesInfo.TitleInfo titleInfo) {
        String name = String.format("title_%d_%d_%d.png", titleInfo.getTitle().hashCode(), titleInfo.getX(), titleInfo.getY());
        File file = new File(dstPath.toString(), name);
        titleInfo.setTitlePath(file.getAbsolutePath());
        if (file.exists()) {
            file.delete();
        }
        int width = titleInfo.getWidth();
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(titleInfo.getFontSize());
        String[] lines = titleInfo.getTitle().split("\n");

        // Width becomes the larger of the preset width and the widest line, each rounded: lines
        // measuring 120.4 px and 87.6 px with a preset of 0 give 120.
        for (int j = 0; j < lines.length; j++) {
            int l = Math.round(textPaint.measureText(lines[j]));
            width = Math.max(l, width);
        }
        // The layout wraps at that width with spacing multiplier 1 and no extra spacing or font
        // padding, and its height sets the bitmap height.
        DynamicLayout layout = new DynamicLayout(titleInfo.getTitle(),
                textPaint, width, Layout.Alignment.ALIGN_CENTER, 1, 0, false);

        Bitmap bitmap = Bitmap.createBitmap(width, layout.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Clearing to transparent leaves only the drawn glyphs visible in the PNG.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        layout.draw(canvas);
        // The rectangle now holds the rendered size, which later reads of getWidth and getHeight
        // return.
        titleInfo.setRectangle(titleInfo.getX(), titleInfo.getY(), width,
                layout.getHeight(), false);

        if (titleInfo.getTitleAnimations() != null
                && titleInfo.getTitleAnimations().size() > 0) {
            for (ThemeTitlesInfo.AnimationDesc animationDesc : titleInfo.getTitleAnimations()) {
                // Animations already attached are told the final rendered size.
                animationDesc.changeWH(width, layout.getHeight());
            }
        }

        try {
            FileOutputStream fos = new FileOutputStream(file);
            // PNG is lossless, so the quality argument 0 does not reduce quality.
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 0, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The bitmap is recycled in every case, so it must not be used after this method.
            bitmap.recycle();
        }
    }

    private void parseThemeTitleAnimationParam(
            ThemeTitlesInfo.AnimationParam ap, JSONObject startArgs, int width, int height)
            throws JSONException {
        // scale, alpha, x, y, w and h are all required integers.
        ap.scale = startArgs.getInt("scale");
        ap.alpha = startArgs.getInt("alpha");
        ap.x = startArgs.getInt("x");
        ap.y = startArgs.getInt("y");
        ap.defaultWidth = startArgs.getInt("w");
        ap.defaultHeight = startArgs.getInt("h");
        // defaultWidth and defaultHeight keep the JSON values, while width and height never go
        // below the rendered title: a JSON w of 100 with a rendered width of 140 gives width 140
        // and defaultWidth 100.
        ap.width = Math.max(startArgs.getInt("w"), width);
        ap.height = Math.max(startArgs.getInt("h"), height);
    }

    /**
     * Draws at the top of the rectangle without vertical centering.
     */
    public static int DrawText(Canvas canvas, TextPaint textPaint, RectF textRect,
                               CharSequence txt, Layout.Alignment alignment, TextUtils.TruncateAt elipsizeType) {
        return DrawText(canvas, textPaint, textRect, txt, alignment, elipsizeType, false);
    }

    /**
     * Draws txt as one line with BoringLayout, ellipsized with elipsizeType at the rectangle's
     * rounded width. Returns the line height taken from the font metrics as the absolute value of
     * bottom minus top. With centerVertically the text moves down by half the spare height: a 60
     * px rectangle and a 40 px line give an offset of 10. The translation is wrapped in
     * save/restore so the caller's canvas matrix is unchanged.
     */
    public static int DrawText(Canvas canvas, TextPaint textPaint, RectF textRect,
                               CharSequence txt, Layout.Alignment alignment, TextUtils.TruncateAt elipsizeType,
                               boolean centerVertically) {

        // lineCount holds the rounded rectangle width, which is used both as the layout width and
        // as the ellipsis width.
        final int lineCount = Math.round(textRect.width());
        final BoringLayout.Metrics sb = new SampleBoringMetrics(
                textPaint.getFontMetrics());

        BoringLayout layout = BoringLayout.make(txt, textPaint, lineCount,
                alignment, 1.0f, 0f, sb, true, elipsizeType, lineCount);
        int h = Math.abs(sb.bottom - sb.top);

        canvas.save();
        float y = textRect.top;
        if (centerVertically) {
            y = y + (textRect.height() - h) / 2;
        }
        canvas.translate(textRect.left, y);
        layout.draw(canvas);
        canvas.restore();
        return h;
    }

    protected static void setAA() {
    }

    /**
     * BoringLayout metrics built directly from float font metrics, each rounded to the nearest
     * int, e.g. a top of -27.8 becomes -28. The width field is not set here.
     */
    public static class SampleBoringMetrics extends BoringLayout.Metrics {
        public SampleBoringMetrics(Paint.FontMetrics f) {
            super();
            this.top = Math.round(f.top);
            this.bottom = Math.round(f.bottom);
            this.ascent = Math.round(f.ascent);
            this.leading = Math.round(f.leading);
            this.descent = Math.round(f.descent);
        }
    }
}
