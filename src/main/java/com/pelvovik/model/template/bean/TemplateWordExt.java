/*
 * Converts one caption entry between the editor's WordInfoExt model and a JSON template record.
 * setData, setMask or readJson fill the public fields. toJson or toDraftJson write those fields
 * out. getData builds a WordInfoExt from the fields, resolving file paths against a target folder.
 * moveFile copies the entry's files into a target folder and rewrites bubblePath to a relative
 * form. getData and moveFile each remember their outcome in an instance field, so run them after
 * the fields are fully filled.
 */
package com.pelvovik.model.template.bean;

import android.text.TextUtils;

import com.pelvovik.database.WordData;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.flower.Flower;
import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.net.SubUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionItem;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateWordExt implements BaseInfo<WordInfoExt> {

    /**
     * WordInfoExt built by the first getData call and returned unchanged by every later call, even
     * if the fields or targetPath change afterwards; toString also prints it.
     */
    private WordInfoExt mWordInfoExt;
    /**
     * Set by moveFile. Once a call has finished with true, later calls return true at once without
     * copying again. After a failure it stays false, so the next call retries every step.
     */
    private boolean mSuccess;

    private static final String KEY_IDENTIFIER = "identifier";
    private static final String KEY_IDENTIFIER_SCENE = "identifierScene";
    private static final String KEY_GROUP_ID = "groupId";
    private static final String KEY_TIME_LINE_FROM = "timelineFrom";
    private static final String KEY_TIME_LINE_TO = "timelineTo";
    static final String KEY_SHOW = "showRectF";
    private static final String KEY_ANGLE = "angle";
    private static final String KEY_SCALE = "scale";
    public static final String KEY_BUBBLE = "folderPath";
    public static final String KEY_WORD_ITEM = "wordItem";
    private static final String KEY_ANIM_KEYFRAME = "keyFrameAnimates";
    private static final String KEY_ANIM_CUSTOM = "animates";
    private static final String KEY_SPEECH_PATH = "speechPath";
    private static final String KEY_MASK_ALPHA = "maskAlpha";
    private static final String KEY_MASK_COLOR = "maskColor";
    private static final String KEY_BUBBLE_CATEGORY = "networkCategoryId";
    private static final String KEY_BUBBLE_RESOURCE = "networkResourceId";
    private static final String KEY_LEVEL = "level";
    /**
     * Preview aspect key. Only toDraftJson writes it, together with KEY_LEVEL, while readJson
     * reads both whenever they are present.
     */
    private static final String KEY_ASP = "asp";
    private static final String KEY_LATEST_ZORDERONTOPTIME = "nLatestZOrderOnTopTime";
    private static final String KEY_MASK = "mask";

    //文字Id
    public String identifier;
    public String identifierScene;
    /**
     * Numeric id taken from the source WordInfoExt in setData, or from Utils.getId in setMask. It
     * is not written to JSON by toJson or toDraftJson.
     */
    public int id;
    public int groupId;
    /**
     * Timeline bounds. getData passes them through Utils.s2ms before setTimeline, and setData
     * fills them through Utils.ms2s from getStart and getEnd.
     */
    public float timelineFrom;
    public float timelineTo;
    //角度
    public int angle;
    //缩放
    public float scale;


    //显示区域
    public final SizeInfo showInfo = new SizeInfo();


    //气泡
    public String bubblePath;
    public String bubbleCategoryId;
    public String bubbleResourceId;

    /**
     * One WordItem per caption label. It is final and cleared in place by setData, setMask and
     * readJson. When it is empty, toJson and toDraftJson return an empty object.
     */
    public final ArrayList<WordItem> itemList = new ArrayList<>();

    /**
     * Keyframe animations of the whole caption. readJson always replaces it with a new list,
     * possibly empty; setData assigns a new list only when the caption has keyframes.
     */
    private ArrayList<AnimKeyframe> animateKeyList;
    /**
     * Advanced animations of the whole caption. getData hands each one to setAdvanceAnim under its
     * own getAnimType value, not under any map key.
     */
    public ArrayList<AnimCustom> animCustomList;

    public String speechPath;

    public float mMaskAlpha;
    public int mMaskColor;
    /**
     * True only after setMask or after reading a JSON record whose mask flag is true; written back
     * under KEY_MASK.
     */
    public boolean mIsMask = false;

    public long nLatestZOrderOnTopTime = 0;


    /**
     * level and asp are applied to the model by getData only when asp is greater than zero.
     */
    private int level;
    private float asp;

    /**
     * Builds the model once and caches it. Each WordItem adds a caption label, and its own
     * animations and flower style are applied; bubble, rotation, display rect, keyframes, advanced
     * animations and the remaining scalar fields follow.
     */
    @Override
    public WordInfoExt getData(String targetPath) {
        // A second call ignores its targetPath and returns the object built for the first.
        if (null != mWordInfoExt)
            return mWordInfoExt;

        mWordInfoExt = new WordInfoExt();
        mWordInfoExt.setTimeline(Utils.s2ms(timelineFrom),
                Utils.s2ms(timelineTo));

        for (WordItem item : itemList) {
            CaptionItem captionItem = item.getData(targetPath);
            mWordInfoExt.getCaption().addLabel(captionItem);

            //动画 (1:入场 2:出场 3:循环)
            AnimInfo animIn = null;
            AnimInfo animOut = null;
            AnimInfo animLoop = null;

            // Type 1 is entrance, 2 is exit and 3 is loop, as the comment above says. Within one
            // item a later entry of the same type replaces an earlier one, and entries with
            // another type are ignored. setAnim runs once per item that has a non-empty list.
            if (null != item.animCustomList && item.animCustomList.size() > 0) {
                for (AnimCustom each : item.animCustomList) {
                    AnimInfo animInfo = each.getData(targetPath);
                    if (null == animInfo)
                        continue;

                    if (animInfo.getAnimType() == 1) {
                        animIn = animInfo;
                    } else if (animInfo.getAnimType() == 2) {
                        animOut = animInfo;
                    } else if (animInfo.getAnimType() == 3) {
                        animLoop = animInfo;
                    }
                }

                mWordInfoExt.setAnim(animIn, animOut, animLoop);
            }

            //花字
            if (!TextUtils.isEmpty(item.flowerPath) && !"-1".equals(item.flowerCategoryId)) {
                String localFolder = TemplateUtils.getPath(targetPath, item.flowerPath);
                Flower flower = new Flower(item.flowerCategoryId, item.flowerCategoryId, localFolder);
                String uri = "asset://flower/flower" + item.flowerCategoryId + ".zip";
                // The flower id is the decimal hashCode of an asset URI built from the category,
                // so the same category always gives the same id.
                flower.setId(String.valueOf(uri.hashCode()));
                // The text color is read before setFlower and written back after it, so the
                // caption keeps the color it had before the flower was applied.
                int origin = mWordInfoExt.getCaption().getCaptionItem().getTextColor();
                mWordInfoExt.setFlower(flower);
                mWordInfoExt.getCaption().getCaptionItem().setTextColor(origin);
            }
        }


        // Default ids are filled in only when either id is null. readJson uses optString, which
        // gives "" rather than null for a missing key, so after readJson this branch does not run.
        if (null == bubbleCategoryId || null == bubbleResourceId) {
            bubbleCategoryId = "16239885";
            bubbleResourceId = "1000001";
        }
        // The bubble folder is resolved against targetPath. If it has no config.json, the default
        // style's mlocalpath is tried as a config file and its parent folder replaces the path.
        // Only when a config file exists is a StyleInfo registered with SubUtils and WordData, its
        // pid being the hashCode of the folder path. setBubble runs in either case with whichever
        // path was resolved.
        if (!TextUtils.isEmpty(bubblePath)) {
            String strPath = TemplateUtils.getPath(targetPath, bubblePath);
            File config = new File(strPath, "config.json");
            if (!FileUtils.isExist(config)) {
                StyleInfo styleInfo = SubUtils.getInstance().getDefault();
                config = new File(styleInfo.mlocalpath);
                if (FileUtils.isExist(config)) {
                    strPath = config.getParent();
                }
            }
            if (null != strPath && FileUtils.isExist(config)) {
                StyleInfo styleInfo = new StyleInfo(true, true);
                styleInfo.pid = strPath.hashCode();
                styleInfo.mlocalpath = config.getParent();
                styleInfo.category = bubbleCategoryId;
                styleInfo.resourceId = bubbleResourceId;
                styleInfo.isdownloaded = true;
                SubUtils.getInstance().putStyleInfo(styleInfo);
                WordData.getInstance().replace(styleInfo);
            }
            mWordInfoExt.setBubble(bubbleCategoryId, bubbleResourceId, strPath);
        }
        final CaptionExtObject captionObject = mWordInfoExt.getCaption();
        // The angle is stored negated (see setData), so negating it again restores the caption's
        // rotation: a caption at 30 is stored as -30 and restored as 30.
        captionObject.setRotateCaption(-angle);
        captionObject.setOriginalRectF(null, showInfo.getShowRectF());

        // Keyframes whose getData returns null are skipped, so the list set on the caption may be
        // shorter than animateKeyList.
        if (null != animateKeyList) {
            List<AnimationObject> list = new ArrayList<>();
            for (AnimKeyframe item : animateKeyList) {
                AnimationObject animateObject = item.getData(targetPath);
                if (null == animateObject)
                    continue;
                list.add(animateObject);
            }
            mWordInfoExt.getCaption().setKeyAnimate(list);
        }

        if (null != animCustomList && animCustomList.size() > 0) {
            for (AnimCustom animCustom : animCustomList) {
                AnimInfo animInfo = animCustom.getData(targetPath);
                if (null == animInfo)
                    continue;
                mWordInfoExt.setAdvanceAnim(animInfo.getAnimType(), animInfo);
            }
        }
        mWordInfoExt.setRecoverScale(scale);
        mWordInfoExt.setIdentifier(identifier);
        mWordInfoExt.setIdentifierScene(identifierScene);
        mWordInfoExt.setGroupId(groupId);

        mWordInfoExt.getCaption().setMaskAlpha(mMaskAlpha);
        mWordInfoExt.getCaption().setMaskColor(mMaskColor);
        // A non-empty speech path marks the caption as voiced before the path is set.
        if (!TextUtils.isEmpty(speechPath)) {
            mWordInfoExt.setCV(true);
            mWordInfoExt.setSpeechPath(speechPath);
        }
        // readJson takes asp from optDouble, which gives NaN for a missing key. NaN > 0 is false,
        // so a record written by toJson, which has no asp key, leaves level and preview aspect
        // unset.
        if (asp > 0) {
            mWordInfoExt.setLevel(level);
            mWordInfoExt.setPreviewAsp(asp);
        }
        mWordInfoExt.setTemplate(true);

        mWordInfoExt.setLatestZOrderOnTopTime(nLatestZOrderOnTopTime);

        return mWordInfoExt;
    }

    @Override
    public String toString() {
        return "TemplateWordExt{" +
                "identifier='" + identifier + '\'' +
                ", id=" + id +
                ", groupId=" + groupId +
                ", identifierScene='" + identifierScene + '\'' +
                ", timelineFrom=" + timelineFrom +
                ", timelineTo=" + timelineTo +
                ", angle=" + angle +
                ", scale=" + scale +
                ", showInfo=" + showInfo +
                ", bubblePath='" + bubblePath + '\'' +
                ", bubbleCategoryId='" + bubbleCategoryId + '\'' +
                ", bubbleResourceId='" + bubbleResourceId + '\'' +
                ", itemList=" + itemList +
                ", animateKeyList=" + animateKeyList +
                ", animCustomList=" + animCustomList +
                ", speechPath='" + speechPath + '\'' +
                ", level=" + level +
                ", asp=" + asp +
                ", mWordInfoExt=" + mWordInfoExt +
                ", mSuccess=" + mSuccess +
                '}';
    }

    /**
     * Copies a model into the fields and returns false only for null input. The identifier is
     * derived from the model id: an id of 7 becomes "subtitle_7".
     */
    @Override
    public boolean setData(WordInfoExt data) {
        if (null == data)
            return false;

        CaptionExtObject captionExtObject = data.getCaption();

        identifier = "subtitle_" + data.getId();
        timelineFrom = Utils.ms2s(data.getStart());
        timelineTo = Utils.ms2s(data.getEnd());
        // The model angle is negated here and negated back in getData.
        angle = -data.getAngle();
        scale = captionExtObject.getScale();
        showInfo.setShowRectF(captionExtObject.getShowRectF());

        bubblePath = data.getBubblePath();
        bubbleCategoryId = data.getCategory();
        bubbleResourceId = data.getResourceId();

        nLatestZOrderOnTopTime = data.getZOrderOnTopTime();

        // Every label gets the same flower and its own list built from the model's whole-caption
        // animations. Without an animation group, only entrance and exit are copied, never loop. A
        // custom paint is preferred over the plain animation and first takes the parent's type
        // through setAnimType, which changes that custom paint object itself. With a group, the
        // group alone is stored.
        itemList.clear();
        ArrayList<CaptionItem> labelItems = captionExtObject.getCaptionAll();
        if (null != labelItems && labelItems.size() > 0) {
            for (CaptionItem item : labelItems) {
                WordItem wordItem = new WordItem();
                wordItem.setData(item);
                wordItem.setFlower(data.getFlower());

                ArrayList<AnimCustom> animList=new ArrayList<>();
                if (data.getAnimGroup()==null) {
                    AnimInfo animIn = data.getAnimIn();
                    if (animIn != null) {
                        AnimCustom templateAnimCustom = new AnimCustom();
                        AnimInfo animationPaint = animIn.getCustomPaint();
                        if (animationPaint != null) {
                            animationPaint.setAnimType(animIn.getAnimType());
                            templateAnimCustom.setData(animationPaint);
                        } else
                            templateAnimCustom.setData(animIn);
                        animList.add(templateAnimCustom);
                    }
                    AnimInfo animOut = data.getAnimOut();
                    if (animOut != null) {
                        AnimCustom templateAnimCustom = new AnimCustom();
                        AnimInfo animationPaint = animOut.getCustomPaint();
                        if (animationPaint != null) {
                            animationPaint.setAnimType(animOut.getAnimType());
                            templateAnimCustom.setData(animationPaint);
                        } else
                            templateAnimCustom.setData(animOut);
                        animList.add(templateAnimCustom);
                    }
                }else {
                    AnimCustom templateAnimCustom = new AnimCustom();
                    templateAnimCustom.setData(data.getAnimGroup());
                    animList.add(templateAnimCustom);
                }
                wordItem.setAnim(animList);

                itemList.add(wordItem);
            }
        }

        // Keyframes are copied only when the caption has some, and each is marked as belonging to
        // a caption rather than media through setMedia(false).
        List<AnimationObject> animationObjectList = captionExtObject.getKeyFrameAnimateList();
        if (null != animationObjectList && animationObjectList.size() > 0) {
            animateKeyList = new ArrayList<>();
            for (AnimationObject ani : animationObjectList) {
                AnimKeyframe animKeyframe = new AnimKeyframe();
                animKeyframe.setData(ani);
                animKeyframe.setMedia(false);
                animateKeyList.add(animKeyframe);
            }
        }

        // The map's integer keys are dropped. Only the AnimInfo values are kept, in the map's
        // iteration order.
        HashMap<Integer, AnimInfo> animInfoMap = data.getAnimList();
        if (null != animInfoMap && animInfoMap.size() > 0) {
            animCustomList = new ArrayList<>();
            for (Map.Entry<Integer, AnimInfo> entry : animInfoMap.entrySet()) {
                AnimCustom animCustom = new AnimCustom();
                animCustom.setData(entry.getValue());
                animCustomList.add(animCustom);
            }
        }
        mMaskColor = captionExtObject.getMaskColor();
        mMaskAlpha = captionExtObject.getMaskAlpha();
        // The speech path is copied only for voiced captions; otherwise the field keeps its
        // previous value.
        if(data.isCV())
            speechPath = data.getSpeechPath();

        id = data.getId();
        identifierScene = data.getIdentifierScene();

        level = data.getLevel();
        asp = data.getPreviewAsp();
        return true;
    }

    /**
     * Fills the fields from a bare caption and flags the entry as a mask. The timeline is copied
     * without the ms2s conversion used by setData, and the bubble comes from the default style of
     * SubUtils. Items get no flower or animations, a fresh id comes from Utils.getId, and groupId,
     * speechPath, level and asp are left untouched. A null caption returns without changing
     * anything.
     */
    public void setMask(CaptionExtObject captionExtObject, String identifier) {
        if (null == captionExtObject) {
            return;
        }
        this.identifier = identifier;
        timelineFrom = captionExtObject.getStartTimeline();
        timelineTo = captionExtObject.getEndTimeline();
        angle = (int) -captionExtObject.getRotateCaption();
        scale = captionExtObject.getScale();
        showInfo.setShowRectF(captionExtObject.getShowRectF());

        StyleInfo styleInfo = SubUtils.getInstance().getDefault();
        bubblePath = styleInfo.mlocalpath;
        bubbleCategoryId = styleInfo.category;
        bubbleResourceId = styleInfo.resourceId;

        itemList.clear();
        ArrayList<CaptionItem> labelItems = captionExtObject.getCaptionAll();
        if (null != labelItems && labelItems.size() > 0) {
            for (CaptionItem item : labelItems) {
                WordItem wordItem = new WordItem();
                wordItem.setData(item);
                itemList.add(wordItem);
            }
        }
        id = Utils.getId();
        mMaskColor = captionExtObject.getMaskColor();
        mMaskAlpha = captionExtObject.getMaskAlpha();
        mIsMask = true;
    }


    /**
     * Returns false only for a null object. Missing keys give optInt 0, optString "" and optDouble
     * NaN.
     */
    @Override
    public boolean readJson(JSONObject jsonObject) {
        if (null == jsonObject)
            return false;

        identifier = jsonObject.optString(KEY_IDENTIFIER);
        identifierScene = jsonObject.optString(KEY_IDENTIFIER_SCENE);
        groupId = jsonObject.optInt(KEY_GROUP_ID);
        timelineFrom = (float) jsonObject.optDouble(KEY_TIME_LINE_FROM);
        // Only the start is clamped: a start of -0.5 becomes 0, while a negative end is kept as
        // read.
        if (timelineFrom < 0)
            timelineFrom = 0f;
        timelineTo = (float) jsonObject.optDouble(KEY_TIME_LINE_TO);
        angle = jsonObject.optInt(KEY_ANGLE);
        scale = (float) jsonObject.optDouble(KEY_SCALE);
        showInfo.readJson(jsonObject.optJSONObject(KEY_SHOW));

        bubblePath = jsonObject.optString(KEY_BUBBLE);
        bubbleCategoryId = jsonObject.optString(KEY_BUBBLE_CATEGORY);
        bubbleResourceId = jsonObject.optString(KEY_BUBBLE_RESOURCE);

        itemList.clear();
        JSONArray wordArray = jsonObject.optJSONArray(KEY_WORD_ITEM);
        if (null != wordArray && wordArray.length() > 0) {
            for (int i = 0; i < wordArray.length(); i++) {
                WordItem wordItem = new WordItem();
                // Entries that are null or rejected by WordItem.readJson are dropped, so itemList
                // may be shorter than the JSON array. The two animation arrays below are filtered
                // the same way.
                if (wordItem.readJson(wordArray.optJSONObject(i))) {
                    itemList.add(wordItem);
                }
            }
        }
        animateKeyList = new ArrayList<>();
        JSONArray keyFrameAnimateArray = jsonObject.optJSONArray(KEY_ANIM_KEYFRAME);
        if (null != keyFrameAnimateArray && keyFrameAnimateArray.length() > 0) {
            for (int i = 0; i < keyFrameAnimateArray.length(); i++) {
                AnimKeyframe animKeyframe = new AnimKeyframe();
                if (animKeyframe.readJson(keyFrameAnimateArray.optJSONObject(i))) {
                    animateKeyList.add(animKeyframe);
                }
            }
        }

        animCustomList = new ArrayList<>();
        JSONArray animArray = jsonObject.optJSONArray(KEY_ANIM_CUSTOM);
        if (null != animArray && animArray.length() > 0) {
            for (int i = 0; i < animArray.length(); i++) {
                AnimCustom animCustom = new AnimCustom();
                if (animCustom.readJson(animArray.optJSONObject(i))) {
                    animCustomList.add(animCustom);
                }
            }
        }
        speechPath = jsonObject.optString(KEY_SPEECH_PATH);
        mMaskAlpha = (float) jsonObject.optDouble(KEY_MASK_ALPHA);
        mMaskColor = jsonObject.optInt(KEY_MASK_COLOR);

        level = jsonObject.optInt(KEY_LEVEL);
        asp = (float) jsonObject.optDouble(KEY_ASP);

        nLatestZOrderOnTopTime = jsonObject.optLong(KEY_LATEST_ZORDERONTOPTIME);

        mIsMask=jsonObject.optBoolean(KEY_MASK);

        return true;
    }


    /**
     * Writes the common keys without level and asp; toDraftJson adds those two first.
     */
    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        if (itemList.size() <= 0)
            return object;
        json(object);
        return object;
    }

    public JSONObject toDraftJson() {
        JSONObject object = new JSONObject();
        if (itemList.size() <= 0)
            return object;

        // JSONObject.put throws for a NaN or infinite double, so a NaN asp stops only these two
        // keys. json still runs afterwards.
        try {
            object.put(KEY_LEVEL, level);
            object.put(KEY_ASP, asp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        json(object);
        return object;
    }

    /**
     * A JSONException stops the remaining puts, while keys already added stay in the object. A
     * null string value passed to put leaves its key out.
     */
    private void json(JSONObject object) {
        try {
            object.put(KEY_IDENTIFIER, identifier);
            object.put(KEY_IDENTIFIER_SCENE, identifierScene);
            object.put(KEY_GROUP_ID, groupId);
            object.put(KEY_TIME_LINE_FROM, timelineFrom);
            object.put(KEY_TIME_LINE_TO, timelineTo);
            object.put(KEY_ANGLE, angle);
            object.put(KEY_SCALE, scale);
            object.put(KEY_SHOW, showInfo.toJson());
            object.put(KEY_BUBBLE, bubblePath);
            object.put(KEY_BUBBLE_CATEGORY, bubbleCategoryId);
            object.put(KEY_BUBBLE_RESOURCE, bubbleResourceId);

            // The three arrays are written only when non-empty, so an empty animation list
            // produces no key at all.
            if (itemList.size() > 0) {
                JSONArray array = new JSONArray();
                for (WordItem item : itemList) {
                    array.put(item.toJson());
                }
                object.put(KEY_WORD_ITEM, array);
            }
            if (null != animateKeyList && animateKeyList.size() > 0) {
                JSONArray array = new JSONArray();
                for (AnimKeyframe animKeyframe : animateKeyList) {
                    array.put(animKeyframe.toJson());
                }
                object.put(KEY_ANIM_KEYFRAME, array);
            }

            if (null != animCustomList && animCustomList.size() > 0) {
                JSONArray array = new JSONArray();
                for (AnimCustom animCustom : animCustomList) {
                    array.put(animCustom.toJson());
                }
                object.put(KEY_ANIM_CUSTOM, array);
            }

            object.put(KEY_SPEECH_PATH, speechPath);
            object.put(KEY_MASK_ALPHA, mMaskAlpha);
            object.put(KEY_MASK_COLOR, mMaskColor);
            object.put(KEY_LATEST_ZORDERONTOPTIME, nLatestZOrderOnTopTime);
            object.put(KEY_MASK, mIsMask);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies item files first, then animation files, then the bubble folder. It returns false as
     * soon as one step fails, which leaves mSuccess false.
     */
    @Override
    public boolean moveFile(final String sourceFolder, String targetFolder, String relativePath) {
        if (mSuccess)
            return true;
        mSuccess = true;
        for (WordItem item : itemList) {
            if (!item.moveFile(sourceFolder, targetFolder, relativePath)) {
                mSuccess = false;
                return mSuccess;
            }
        }
        //动画


        if (null != animCustomList && animCustomList.size() > 0) {
            // An "Anim" folder is made under sourceFolder, and that folder and the name "Anim" are
            // passed to each animation's moveFile.
            String path = TemplateUtils.mkDir(sourceFolder, "Anim");
            for (AnimCustom each : animCustomList) {
                if (!each.moveFile(sourceFolder, path, "Anim")) {
                    mSuccess = false;
                    return mSuccess;
                }
            }
        }


        String lastName = null;
        if (!TextUtils.isEmpty(bubblePath)) {
            // bubblePath is used as it stands, not resolved against sourceFolder. Its last path
            // segment names the copy made under targetFolder.
            File bubbleFile = new File(bubblePath);
            lastName = bubbleFile.getName();
            File target = new File(targetFolder, lastName);
            FileUtils.syncCopyFolder(bubbleFile, target, new FileUtils.IExport2() {
                @Override
                public void onError() {
                    // The copy reports failure only through this callback, which is why mSuccess
                    // is checked right after syncCopyFolder returns.
                    mSuccess = false;
                }


                @Override
                public boolean onProgress(int progress, int endTime) {
                    return false;
                }
            });
            if (!mSuccess)
                return false;
        }
        // After a copy, bubblePath becomes relative: a path ending in bubble01 with relativePath
        // "Word" becomes "Word/bubble01". A model already built by getData is not updated.
        if (!TextUtils.isEmpty(lastName))
            bubblePath = relativePath + "/" + lastName;
        return true;
    }
}
