/*
 * Holds one caption label's style as a JSON object (mStyle) and keeps its file-backed parts in
 * fields: the font file, the flower folder with its category, and the animation list. setData
 * fills mStyle from a CaptionItem and readJson fills it from saved JSON. getData builds a new
 * CaptionItem from mStyle and resolves the font path against a base path, and toJson writes mStyle
 * together with those fields. moveFile copies the font, the flower folder and the animations into
 * the template and rewrites their absolute paths as relative ones, so toJson writes relative paths
 * only after it has run.
 */
package com.pelvovik.model.template.bean;

import android.graphics.RectF;
import android.text.TextUtils;

import com.pelvovik.model.flower.Flower;
import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.caption.CaptionItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * One label (CaptionItem) of a caption in a template: its text and style, the font file (moved
 * into the template's Font folder), its flower and the animations set on it.
 */
public class WordItem implements BaseInfo<CaptionItem> {
    /**
     * Keys of the JSON written by toJson; all except fontFile, flowerPath, flowerCategoryId and
     * anim live inside mStyle, and readJson skips those four when it fills mStyle.
     */
    private static final String KEY_TEXT = "text";
    private static final String KEY_HINT = "hint";
    private static final String KEY_COLOR = "textColor";
    private static final String KEY_FONT_SIZE = "fontSize";
    private static final String KEY_FONT_FILE = "fontFile";
    private static final String KEY_SHOW_RECT = "showRect";
    private static final String KEY_ALIGN_HOR = "alignmentHor";
    private static final String KEY_ALIGN_VER = "alignmentVer";
    private static final String KEY_VERTICAL = "vertical";
    private static final String KEY_BOLD = "bold";
    private static final String KEY_ITALIC = "italic";
    private static final String KEY_UNDERLINE = "underline";
    private static final String KEY_SHADOW = "shadow";
    private static final String KEY_SHADOW_COLOR = "shadowColor";
    private static final String KEY_SHADOW_RADIUS = "shadowRadius";
    private static final String KEY_SHADOW_DISTANCE = "shadowDistance";
    private static final String KEY_SHADOW_ANGLE = "shadowAngle";
    private static final String KEY_SHADOW_ALPHA = "shadowAlpha";
    private static final String KEY_OUTLINE = "outline";
    private static final String KEY_OUTLINE_WIDTH = "outlineWidth";
    private static final String KEY_OUTLINE_COLOR = "outlineColor";
    private static final String KEY_BACKGROUND = "backgroundColor";
    private static final String KEY_KTV_COLOR = "ktvColor";
    private static final String KEY_KTV_OUTLINE = "ktvOutlineColor";
    private static final String KEY_KTV_SHADOW = "ktvShadowColor";
    private static final String KEY_ALPHA = "alpha";
    private static final String KEY_ANGLE = "angle";
    private static final String KEY_START = "startTime";
    private static final String KEY_DURATION = "duration";
    private static final String KEY_LINE_SPACING = "lineSpacing";
    private static final String KEY_KERNING = "wordKerning";
    private static final String KEY_MASK = "mask";
    private static final String KEY_FLOWER_PATH = "flowerPath";
    private static final String KEY_FLOWER_CATEGORY = "flowerCategoryId";
    private static final String KEY_ANIM = "anim";

    /**
     * Final and only ever added to or overwritten, never cleared, so a key set by an earlier
     * setData or readJson stays until a later call writes it again; setData, for example, writes
     * showRect only when the item has a rect.
     */
    private final JSONObject mStyle = new JSONObject();
    private String fontFile;
    public String flowerPath;
    /**
     * -1 stands for no flower; setFlower and readJson both fall back to it.
     */
    public String flowerCategoryId = "-1";
    /**
     * Null until setAnim or readJson sets it; moveFile and toJson treat null and empty alike.
     */
    public ArrayList<AnimCustom> animCustomList;
    /**
     * True once moveFile has finished all its copies; while true, later calls return at once.
     */
    private boolean mSuccess;

    /**
     * Returns false for a null item, or when a put throws; in that case mStyle may hold only part
     * of the item and fontFile keeps its previous value, because the font is read after the puts.
     */
    @Override
    public boolean setData(CaptionItem item) {
        if (item == null) {
            return false;
        }
        try {
            mStyle.put(KEY_TEXT, item.getTextContent());
            mStyle.put(KEY_HINT, item.getHintContent());
            mStyle.put(KEY_COLOR, item.getTextColor());
            mStyle.put(KEY_FONT_SIZE, item.getFontSize());
            // The rect is stored as a nested SizeInfo object and only when present, so getData
            // leaves the item's default rect when the key is missing.
            if (item.getShowRect() != null) {
                SizeInfo rect = new SizeInfo();
                rect.setShowRectF(item.getShowRect());
                mStyle.put(KEY_SHOW_RECT, rect.toJson());
            }
            mStyle.put(KEY_ALIGN_HOR, item.getAlignmentHor());
            mStyle.put(KEY_ALIGN_VER, item.getAlignmentVer());
            mStyle.put(KEY_VERTICAL, item.getVertical());
            mStyle.put(KEY_BOLD, item.isBold());
            mStyle.put(KEY_ITALIC, item.isItalic());
            mStyle.put(KEY_UNDERLINE, item.isUnderline());
            mStyle.put(KEY_SHADOW, item.isShadow());
            mStyle.put(KEY_SHADOW_COLOR, item.getShadowColor());
            mStyle.put(KEY_SHADOW_RADIUS, item.getShadowRadius());
            mStyle.put(KEY_SHADOW_DISTANCE, item.getShadowDistance());
            mStyle.put(KEY_SHADOW_ANGLE, item.getShadowAngle());
            mStyle.put(KEY_SHADOW_ALPHA, item.getShadowAlpha());
            mStyle.put(KEY_OUTLINE, item.isOutline());
            mStyle.put(KEY_OUTLINE_WIDTH, item.getOutlineWidth());
            mStyle.put(KEY_OUTLINE_COLOR, item.getOutlineColor());
            mStyle.put(KEY_BACKGROUND, item.getBackgroundColor());
            mStyle.put(KEY_KTV_COLOR, item.getKtvColor());
            mStyle.put(KEY_KTV_OUTLINE, item.getKtvOutlineColor());
            mStyle.put(KEY_KTV_SHADOW, item.getKtvShadowColor());
            mStyle.put(KEY_ALPHA, item.getAlpha());
            mStyle.put(KEY_ANGLE, item.getAngle());
            mStyle.put(KEY_START, item.getStartTime());
            mStyle.put(KEY_DURATION, item.getDuration());
            mStyle.put(KEY_LINE_SPACING, item.getLineSpacing());
            mStyle.put(KEY_KERNING, item.getWordKerning());
            mStyle.put(KEY_MASK, item.isMask());
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        fontFile = item.getFontFile();
        return true;
    }

    /**
     * A null flower or one with no local path resets to null and -1, so toJson leaves flowerPath
     * out and writes -1 as the category.
     */
    public void setFlower(Flower flower) {
        if (flower == null || TextUtils.isEmpty(flower.getLocalPath())) {
            flowerPath = null;
            flowerCategoryId = "-1";
        } else {
            flowerPath = flower.getLocalPath();
            flowerCategoryId = flower.getCategoryId();
        }
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list reach moveFile and
     * toJson.
     */
    public void setAnim(ArrayList<AnimCustom> list) {
        animCustomList = list;
    }

    /**
     * Starts from a fresh CaptionItem and passes each of its own getter values as the fallback, so
     * any key missing from mStyle leaves that property at the item's default; text and hint fall
     * back to null instead.
     */
    @Override
    public CaptionItem getData(String basePath) {
        CaptionItem item = new CaptionItem();
        item.setTextContent(mStyle.optString(KEY_TEXT, null));
        item.setHintContent(mStyle.optString(KEY_HINT, null));
        item.setTextColor(mStyle.optInt(KEY_COLOR, item.getTextColor()));
        item.setFontSize((float) mStyle.optDouble(KEY_FONT_SIZE, item.getFontSize()));
        // With no font file the default font stays; a relative path such as Font/A.ttf set by
        // moveFile is joined to basePath.
        if (!TextUtils.isEmpty(fontFile)) {
            item.setFontFile(TemplateUtils.getPath(basePath, fontFile));
        }
        JSONObject rect = mStyle.optJSONObject(KEY_SHOW_RECT);
        if (rect != null) {
            SizeInfo sizeInfo = new SizeInfo();
            sizeInfo.readJson(rect);
            // A new RectF is passed so the item does not share the rect held by the temporary
            // SizeInfo.
            item.setShowRect(new RectF(sizeInfo.getShowRectF()));
        }
        item.setAlignment(mStyle.optInt(KEY_ALIGN_HOR, item.getAlignmentHor()), mStyle.optInt(KEY_ALIGN_VER, item.getAlignmentVer()));
        item.setVertical(mStyle.optInt(KEY_VERTICAL, item.getVertical()));
        item.setBold(mStyle.optBoolean(KEY_BOLD, item.isBold()));
        item.setItalic(mStyle.optBoolean(KEY_ITALIC, item.isItalic()));
        item.setUnderline(mStyle.optBoolean(KEY_UNDERLINE, item.isUnderline()));
        // The four shadow values are set before the on/off flag, so the flag stored in mStyle is
        // the one left on the item whatever the four-value call does to it.
        item.setShadow(mStyle.optInt(KEY_SHADOW_COLOR, item.getShadowColor()),
                (float) mStyle.optDouble(KEY_SHADOW_RADIUS, item.getShadowRadius()),
                (float) mStyle.optDouble(KEY_SHADOW_DISTANCE, item.getShadowDistance()),
                (float) mStyle.optDouble(KEY_SHADOW_ANGLE, item.getShadowAngle()));
        item.setShadow(mStyle.optBoolean(KEY_SHADOW, item.isShadow()));
        item.setShadowAlpha((float) mStyle.optDouble(KEY_SHADOW_ALPHA, item.getShadowAlpha()));
        item.setOutline(mStyle.optBoolean(KEY_OUTLINE, item.isOutline()));
        item.setOutlineWidth((float) mStyle.optDouble(KEY_OUTLINE_WIDTH, item.getOutlineWidth()));
        item.setOutlineColor(mStyle.optInt(KEY_OUTLINE_COLOR, item.getOutlineColor()));
        item.setBackgroundColor(mStyle.optInt(KEY_BACKGROUND, item.getBackgroundColor()));
        item.setKtvColor(mStyle.optInt(KEY_KTV_COLOR, item.getKtvColor()));
        item.setKtvOutlineColor(mStyle.optInt(KEY_KTV_OUTLINE, item.getKtvOutlineColor()));
        item.setKtvShadowColor(mStyle.optInt(KEY_KTV_SHADOW, item.getKtvShadowColor()));
        item.setAlpha((float) mStyle.optDouble(KEY_ALPHA, item.getAlpha()));
        // The angle is read as an int, so a stored fractional number is cut to its whole part.
        item.setAngle(mStyle.optInt(KEY_ANGLE, item.getAngle()));
        item.setStartTime((float) mStyle.optDouble(KEY_START, item.getStartTime()));
        item.setDuration((float) mStyle.optDouble(KEY_DURATION, item.getDuration()));
        item.setLineSpacing((float) mStyle.optDouble(KEY_LINE_SPACING, item.getLineSpacing()));
        item.setWordKerning((float) mStyle.optDouble(KEY_KERNING, item.getWordKerning()));
        item.setMask(mStyle.optBoolean(KEY_MASK, item.isMask()));
        return item;
    }

    /**
     * Copies the font file into a Font folder beside the caption's folder, and the flower folder
     * into the caption's folder; both become relative.
     */
    @Override
    public boolean moveFile(String srcDir, String tarDir, String frontDir) {
        // A failed call leaves the flag false, so the next call tries again; the font, whose path
        // is already relative after a successful copy, is skipped then.
        if (mSuccess) {
            return true;
        }
        // Set before copying so the error callbacks can clear it.
        mSuccess = true;
        // Only an absolute path to an existing file is copied; a relative or missing one is
        // skipped without failing the call.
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
            // Reads the flag the callback sets, so it depends on syncCopyFile reporting errors
            // before it returns; on failure fontFile keeps its absolute path.
            if (!mSuccess) {
                return false;
            }
            // Example: a font at an absolute path ending in A.ttf becomes Font/A.ttf.
            fontFile = "Font/" + font.getName();
        }
        // The whole flower folder is copied under tarDir with the same folder name, again only
        // from an absolute path that exists.
        if (!TextUtils.isEmpty(flowerPath) && new File(flowerPath).isAbsolute() && FileUtils.isExist(flowerPath)) {
            File flower = new File(flowerPath);
            FileUtils.syncCopyFolder(flower, new File(tarDir, flower.getName()), new FileUtils.IExport2() {
                @Override
                public void onError() {
                    mSuccess = false;
                }

                @Override
                public boolean onProgress(int progress, int total) {
                    return false;
                }
            });
            // On failure flowerPath keeps its absolute path, so a retry copies the folder again.
            if (!mSuccess) {
                return false;
            }
            // Example: with frontDir Caption1 and a flower folder named F1, flowerPath becomes
            // Caption1/F1.
            flowerPath = frontDir + "/" + flower.getName();
        }
        // Each animation moves its own files into an Anim folder under srcDir, with Anim as its
        // relative prefix. The loop stops at the first failure and leaves later animations
        // unmoved, and a retry passes every animation to moveFile again.
        if (animCustomList != null && animCustomList.size() > 0) {
            String animDir = TemplateUtils.mkDir(srcDir, "Anim");
            for (AnimCustom animCustom : animCustomList) {
                if (!animCustom.moveFile(srcDir, animDir, "Anim")) {
                    mSuccess = false;
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Copies mStyle by printing and parsing it, so the keys added below never enter mStyle itself.
     */
    @Override
    public JSONObject toJson() {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(mStyle.toString());
            // A null fontFile or flowerPath leaves its key out, since put with a null value
            // removes the mapping; readJson then reads it back as null.
            jsonObject.put(KEY_FONT_FILE, fontFile);
            jsonObject.put(KEY_FLOWER_PATH, flowerPath);
            jsonObject.put(KEY_FLOWER_CATEGORY, flowerCategoryId);
            // Written only when there are animations; readJson turns a missing array into an empty
            // list.
            if (animCustomList != null && animCustomList.size() > 0) {
                JSONArray array = new JSONArray();
                for (AnimCustom animCustom : animCustomList) {
                    array.put(animCustom.toJson());
                }
                jsonObject.put(KEY_ANIM, array);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }

    /**
     * Returns false only for null input.
     */
    @Override
    public boolean readJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return false;
        }
        // Copies every other key as it stands, including ones this class never reads, so toJson
        // writes them back out unchanged.
        JSONArray names = jsonObject.names();
        if (names != null) {
            for (int i = 0; i < names.length(); i++) {
                String key = names.optString(i);
                if (KEY_FONT_FILE.equals(key) || KEY_FLOWER_PATH.equals(key)
                        || KEY_FLOWER_CATEGORY.equals(key) || KEY_ANIM.equals(key)) {
                    continue;
                }
                try {
                    mStyle.put(key, jsonObject.opt(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Missing keys give null paths and the -1 category, the same as no font and no flower.
        fontFile = jsonObject.optString(KEY_FONT_FILE, null);
        flowerPath = jsonObject.optString(KEY_FLOWER_PATH, null);
        flowerCategoryId = jsonObject.optString(KEY_FLOWER_CATEGORY, "-1");
        // Replaced by a new list on each call, so a list set through setAnim is dropped; entries
        // that are not objects or fail to read are skipped.
        animCustomList = new ArrayList<>();
        JSONArray array = jsonObject.optJSONArray(KEY_ANIM);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                AnimCustom animCustom = new AnimCustom();
                if (animCustom.readJson(array.optJSONObject(i))) {
                    animCustomList.add(animCustom);
                }
            }
        }
        return true;
    }
}
