/*
 * Captures an old-style subtitle from a WordInfo's CaptionObject (setData) or from template JSON
 * (readJson), writes it back with toJson, and rebuilds it as a WordInfoExt through getWordExt.
 * moveFile copies an absolute font file into the template's Font folder and rewrites fontFile as a
 * relative path, which getWordExt later joins to a base path. getWordExt caches what it builds in
 * mWordInfoExt and only readJson clears that cache, so new JSON must be read before the next
 * getWordExt call for its values to show.
 */
package com.pelvovik.model.template.bean;

import android.graphics.RectF;
import android.text.TextUtils;

import com.pelvovik.model.WordInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.caption.CaptionItem;
import com.alvaza.models.caption.CaptionObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * An old-style subtitle (WordInfo, also the ending text) in a template: text, span (s), area
 * (0-1), angle, scale and the text style with its font file. It is read back as a new-style
 * caption (getWordExt) with one label.
 */
public class TemplateSubtitle {
    /**
     * Key names of the object written by toJson and read by readJson; renaming one stops templates
     * saved under the old name from reading that value back.
     */
    private static final String KEY_IDENTIFIER = "identifier";
    private static final String KEY_GROUP_ID = "groupId";
    private static final String KEY_TEXT = "text";
    private static final String KEY_TIME_LINE_FROM = "timelineFrom";
    private static final String KEY_TIME_LINE_TO = "timelineTo";
    private static final String KEY_SHOW = "showRectF";
    private static final String KEY_ANGLE = "angle";
    private static final String KEY_SCALE = "scale";
    private static final String KEY_COLOR = "textColor";
    private static final String KEY_STROKE_COLOR = "strokeColor";
    private static final String KEY_STROKE_WIDTH = "strokeWidth";
    private static final String KEY_SHADOW = "shadow";
    private static final String KEY_SHADOW_COLOR = "shadowColor";
    private static final String KEY_BOLD = "bold";
    private static final String KEY_ITALIC = "italic";
    private static final String KEY_ALIGN = "alignment";
    private static final String KEY_BACKGROUND = "backgroundColor";
    private static final String KEY_FONT_FILE = "fontFile";

    public String identifier;
    public int groupId;
    public float timelineFrom, timelineTo;
    private String text;
    /**
     * Final and filled in place by setData and readJson; getWordExt hands the caption a copy of
     * its rect, not this object.
     */
    private final SizeInfo showInfo = new SizeInfo();
    private float angle;
    /**
     * Starts at 1 so an object that was never filled stays unscaled; readJson also falls back to 1
     * when the key is missing.
     */
    private float scale = 1f;
    private int textColor;
    private int strokeColor;
    private float strokeWidth;
    private boolean shadow;
    private int shadowColor;
    private boolean bold, italic;
    private int alignment;
    private int backgroundColor;
    private String fontFile;
    /**
     * True once moveFile has finished without a copy error; while it is true, later moveFile calls
     * return at once.
     */
    private boolean mSuccess;
    /**
     * The caption built by getWordExt, returned as is on later calls until readJson clears it.
     */
    private WordInfoExt mWordInfoExt;

    /**
     * Returns false and changes nothing when the WordInfo or its CaptionObject is null. groupId is
     * not set here and mWordInfoExt is not cleared, so a caption getWordExt already built keeps
     * its old values.
     */
    public boolean setData(WordInfo wordInfo) {
        if (wordInfo == null || wordInfo.getCaptionObject() == null) {
            return false;
        }
        CaptionObject caption = wordInfo.getCaptionObject();
        // Example: a WordInfo whose id is 7 gets the identifier caption_7.
        identifier = "caption_" + wordInfo.getId();
        text = caption.getText();
        timelineFrom = caption.getTimelineStart();
        timelineTo = caption.getTimelineEnd();
        showInfo.setShowRectF(caption.getShowRectF());
        angle = caption.getRotateCaption();
        scale = caption.getScale();
        textColor = caption.getTextColor();
        strokeColor = caption.getStrokeColor();
        strokeWidth = caption.getTextStrokeWidth();
        shadow = caption.getShadow();
        shadowColor = caption.getShadowColor();
        bold = caption.getBold();
        italic = caption.getItalic();
        alignment = caption.getTextAlignment();
        backgroundColor = caption.getBackground();
        fontFile = caption.getFontFilePath();
        return true;
    }

    /**
     * The subtitle as a new-style caption with one label carrying its text and style.
     */
    public WordInfoExt getWordExt(String basePath) {
        if (mWordInfoExt != null) {
            return mWordInfoExt;
        }
        // An empty or reversed span, such as 0 to 0 when readJson found no timelineTo, gives null;
        // nothing is cached then, so each call checks again.
        if (timelineTo <= timelineFrom) {
            return null;
        }
        WordInfoExt wordInfoExt = new WordInfoExt();
        CaptionItem item = new CaptionItem();
        item.setTextContent(text);
        item.setTextColor(textColor);
        // The outline is switched on only for a positive stroke width; with a width of 0 the
        // stroke color is still set but the outline stays off.
        item.setOutline(strokeWidth > 0);
        item.setOutlineColor(strokeColor);
        item.setOutlineWidth(strokeWidth);
        item.setShadow(shadow);
        // Only the shadow color comes from the subtitle; radius, distance and angle are read back
        // from the fresh item, so they keep its defaults.
        if (shadow) {
            item.setShadow(shadowColor, item.getShadowRadius(), item.getShadowDistance(), item.getShadowAngle());
        }
        item.setBold(bold);
        item.setItalic(italic);
        // Only the horizontal alignment is stored, so the vertical one keeps the item's default.
        item.setAlignment(alignment, item.getAlignmentVer());
        item.setBackgroundColor(backgroundColor);
        // With no font file the item keeps its default font; a relative path such as Font/A.ttf
        // left by moveFile is joined to basePath.
        if (!TextUtils.isEmpty(fontFile)) {
            item.setFontFile(TemplateUtils.getPath(basePath, fontFile));
        }
        wordInfoExt.getCaption().addLabel(item);
        // The span is held in seconds and passed through Utils.s2ms before it is set on the
        // timeline.
        wordInfoExt.setTimeline(Utils.s2ms(timelineFrom), Utils.s2ms(timelineTo));
        wordInfoExt.getCaption().setRotateCaption(angle);
        // A new RectF is passed so later changes to showInfo do not move the built caption.
        wordInfoExt.getCaption().setOriginalRectF(null, new RectF(showInfo.getShowRectF()));
        wordInfoExt.setRecoverScale(scale);
        wordInfoExt.setIdentifier(identifier);
        wordInfoExt.setGroupId(groupId);
        wordInfoExt.setTemplate(true);
        mWordInfoExt = wordInfoExt;
        return wordInfoExt;
    }

    /**
     * Copies the font file into a Font folder of the template and keeps it relative.
     */
    public boolean moveFile(String srcDir, String tarDir, String frontDir) {
        // After a failed call the flag is false, so the next call tries the copy again.
        if (mSuccess) {
            return true;
        }
        // Set before copying so the error callback can clear it.
        mSuccess = true;
        // Only an absolute path to an existing file is copied; a relative fontFile, as left by an
        // earlier successful move, or a missing file is skipped and the call returns true.
        if (!TextUtils.isEmpty(fontFile) && new File(fontFile).isAbsolute() && FileUtils.isExist(fontFile)) {
            File font = new File(fontFile);
            String fontDir = TemplateUtils.mkDir(srcDir, "Font");
            FileUtils.syncCopyFile(font, new File(fontDir, font.getName()), new FileUtils.IExport2() {
                @Override
                public void onError() {
                    mSuccess = false;
                }

                @Override
                public boolean onProgress(int progress, int total) {
                    return false;
                }
            });
            // Reads the flag the callback sets, so this check depends on syncCopyFile reporting
            // errors before it returns; on failure fontFile keeps its absolute path.
            if (!mSuccess) {
                return false;
            }
            // Example: a font at an absolute path ending in A.ttf is copied into the Font folder
            // under srcDir and becomes Font/A.ttf.
            fontFile = "Font/" + font.getName();
        }
        return true;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        // If a put throws, as org.json does for NaN or infinite numbers, the object is returned
        // holding only the keys written before it.
        try {
            jsonObject.put(KEY_IDENTIFIER, identifier);
            jsonObject.put(KEY_GROUP_ID, groupId);
            jsonObject.put(KEY_TEXT, text);
            jsonObject.put(KEY_TIME_LINE_FROM, timelineFrom);
            jsonObject.put(KEY_TIME_LINE_TO, timelineTo);
            jsonObject.put(KEY_SHOW, showInfo.toJson());
            jsonObject.put(KEY_ANGLE, angle);
            jsonObject.put(KEY_SCALE, scale);
            jsonObject.put(KEY_COLOR, textColor);
            jsonObject.put(KEY_STROKE_COLOR, strokeColor);
            jsonObject.put(KEY_STROKE_WIDTH, strokeWidth);
            jsonObject.put(KEY_SHADOW, shadow);
            jsonObject.put(KEY_SHADOW_COLOR, shadowColor);
            jsonObject.put(KEY_BOLD, bold);
            jsonObject.put(KEY_ITALIC, italic);
            jsonObject.put(KEY_ALIGN, alignment);
            jsonObject.put(KEY_BACKGROUND, backgroundColor);
            // A null fontFile leaves the key out, since put with a null value removes the mapping,
            // and readJson then reads it back as null.
            jsonObject.put(KEY_FONT_FILE, fontFile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Returns false only for null input; any missing key falls back to 0, false, an empty string,
     * 1 for scale, or null for fontFile.
     */
    public boolean readJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return false;
        }
        identifier = jsonObject.optString(KEY_IDENTIFIER);
        groupId = jsonObject.optInt(KEY_GROUP_ID);
        text = jsonObject.optString(KEY_TEXT);
        // A negative start is raised to 0, so -0.5 becomes 0; the end is not clamped.
        timelineFrom = Math.max(0, (float) jsonObject.optDouble(KEY_TIME_LINE_FROM, 0));
        timelineTo = (float) jsonObject.optDouble(KEY_TIME_LINE_TO, 0);
        showInfo.readJson(jsonObject.optJSONObject(KEY_SHOW));
        angle = (float) jsonObject.optDouble(KEY_ANGLE, 0);
        scale = (float) jsonObject.optDouble(KEY_SCALE, 1);
        textColor = jsonObject.optInt(KEY_COLOR);
        strokeColor = jsonObject.optInt(KEY_STROKE_COLOR);
        strokeWidth = (float) jsonObject.optDouble(KEY_STROKE_WIDTH, 0);
        shadow = jsonObject.optBoolean(KEY_SHADOW);
        shadowColor = jsonObject.optInt(KEY_SHADOW_COLOR);
        bold = jsonObject.optBoolean(KEY_BOLD);
        italic = jsonObject.optBoolean(KEY_ITALIC);
        alignment = jsonObject.optInt(KEY_ALIGN);
        backgroundColor = jsonObject.optInt(KEY_BACKGROUND);
        fontFile = jsonObject.optString(KEY_FONT_FILE, null);
        // Clears the cached caption so the next getWordExt builds from the values just read.
        mWordInfoExt = null;
        return true;
    }
}
