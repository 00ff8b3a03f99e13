/*
 * Describes one scene of a template, made of its media list, background and transition. It reads
 * and writes these as JSON and turns them into the editing engine's Scene or into a ReplaceMedia
 * for swapping the content. readJson or setMedia fill the fields; getScene and getReplace build
 * their result once and cache it, so later field changes do not reach an object already built.
 * moveFile copies each media, the background image and the transition into target folders and
 * rewrites imagePath relative to them. When imagePath is a content URI, setContent must come
 * first, because the URI is resolved with the stored Context.
 */
package com.pelvovik.model.template.bean;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.template.LockingType;
import com.pelvovik.model.template.ReplaceMedia;
import com.pelvovik.model.template.ReplaceType;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.UriUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 片段
 */
public class TemplateScenes {
    /**
     * Matched by updatePath and copied onto the Scene. setMedia generates one with a scene_ prefix
     * when the ReplaceMedia has none.
     */
    public String identifier;

    private static final String KEY_IDENTIFIER = "identifier";
    private static final String KEY_DEFAULT = "isDefault";
    private static final String KEY_GROUP = "groupId";
    private static final String KEY_MEDIA = "media";
    private static final String KEY_TRANSITION = "transition";
    private static final String KEY_BACKGROUND = "background";
    public boolean isDefault;
    public int groupId;

    /**
     * Background mode, set by setMedia and readJson. getScene and getReplace use it to choose
     * between color, imagePath and blurIntensity.
     */
    public int type;
    public TemplateColor color;
    public float blurIntensity;
    public String imagePath;

    private static final String KEY_BACKGROUND_TYPE = "type";
    private static final String KEY_BACKGROUND_BLUR = "blurIntensity";
    private static final String KEY_BACKGROUND_PATH = "imagePath";
    private static final String KEY_BACKGROUND_COLOR = "color";

    /**
     * Final, and only ever cleared and refilled, so the list returned by getMediaList stays the
     * live one.
     */
    private final ArrayList<TemplateMedia> mediaList = new ArrayList<>();
    private TemplateTransition transition;

    /**
     * Cached Scene; getScene creates it once and nothing in this class resets it.
     */
    private Scene mScene;

    private ReplaceMedia mReplaceMedia;

    /**
     * 创建Scene
     */
    public Scene getScene(String basePath) {
        if (mScene == null && mediaList.size() > 0) {
            mScene = VirtualVideo.createScene();
            // Ends up holding the getData result of the last media, which is what the blurred
            // background copies. If that last result is null, no blur background is made.
            MediaObject mediaObject = null;
            for (TemplateMedia templateMedia : mediaList) {
                mediaObject = templateMedia.getData(basePath);
                if (mediaObject != null) {
                    mScene.addMedia(mediaObject);
                }
            }
            // The defaults mean no blur, no image and color 0. The params object is attached
            // before the background is chosen and is then updated in place.
            ExtSceneParam params = new ExtSceneParam();
            params.setBgBlur(-1);
            params.setBgPath(null);
            params.setColor(0);
            mScene.setTag(params);
            if (type == 0) {//0背景色，1背景图，2模糊背景
                if (color != null) {
                    mScene.setBackground(color.getData(basePath).intValue());
                    // The color is read back from the scene rather than taken straight from the
                    // TemplateColor.
                    params.setColor(mScene.getBackgroundColor());
                }
            } else if (type == 1) {
                if (!TextUtils.isEmpty(imagePath)) {
                    try {
                        // On InvalidArgumentException the stack trace is printed, the scene gets
                        // no image background and params keeps a null path.
                        MediaObject object = new MediaObject(TemplateUtils.getPath(basePath, imagePath));
                        object.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                        mScene.setBackground(object);
                        params.setBgPath(object.getMediaPath());
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                }
            } else if (type == 2 && mediaObject != null) {
                try {
                    // The blurred background reuses the source file, trim range, clip rect and
                    // angle of that last media, so it lines up with the foreground.
                    MediaObject object = new MediaObject(mediaObject.getMediaPath());
                    object.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                    object.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO);
                    object.setTimeRange(mediaObject.getTrimStart(), mediaObject.getTrimEnd());
                    object.setClipRectF(mediaObject.getClipRectF());
                    // 65548: blur filter id
                    object.changeFilter(VisualFilterConfig.FILTER_ID_GAUSSIAN_BLUR, blurIntensity);
                    object.setShowAngle(mediaObject.getShowAngle());
                    mScene.setBackground(object);
                    params.setBgBlur(blurIntensity);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
            if (transition != null) {
                mScene.setTransition(transition.getData(basePath));
            }
            mScene.identifier = identifier;
        }
        return mScene;
    }

    /**
     * 获取替换数据
     */
    public ReplaceMedia getReplace(int baseLine, String basePath) {
        // Built once. Each media whose getData is non-null creates a new ReplaceMedia, so with
        // several media the last usable one wins. If none is usable, null is returned and the next
        // call tries again.
        if (mReplaceMedia == null) {
            for (int i = 0; i < mediaList.size(); i++) {
                TemplateMedia templateMedia = mediaList.get(i);
                if (templateMedia != null) {
                    MediaObject mediaObject = templateMedia.getData(basePath);
                    if (mediaObject != null) {
                        mReplaceMedia = new ReplaceMedia(ReplaceType.TypeScene);
                        mReplaceMedia.setLockingType(templateMedia.replaceType);
                        // The duration is the trimmed length in seconds converted by Utils.s2ms;
                        // trims of 1.5 and 4.0 give 2.5 before conversion.
                        mReplaceMedia.setDuration(Utils.s2ms(templateMedia.trimTimeEnd - templateMedia.trimTimeStart));
                        mReplaceMedia.setPosition(baseLine);
                        mReplaceMedia.setGroup(groupId);
                        mReplaceMedia.setCover(mediaObject.getMediaPath());
                        mReplaceMedia.setIdentifierOther(templateMedia.identifier);
                        Object tag = mediaObject.getTag();
                        if (tag instanceof VideoOb)
                            mReplaceMedia.setSegment(((VideoOb) tag).getSegment());
                        // Only locked media carry their MediaObject along.
                        if (templateMedia.replaceType == LockingType.Locking) {
                            mReplaceMedia.setLocking(true);
                            mReplaceMedia.setMediaObject(mediaObject);
                        }
                        if (type == 0) {
                            if (color != null) {
                                mReplaceMedia.setBackgroundColor(color.getData(basePath));
                            }
                        } else if (type == 1) {
                            if (!TextUtils.isEmpty(imagePath)) {
                                try {
                                    // Resolved here with PathUtils.getFilePath, while getScene
                                    // uses TemplateUtils.getPath.
                                    String backgroundMediaPath = PathUtils.getFilePath(basePath, imagePath);
                                    MediaObject object = new MediaObject(backgroundMediaPath);
                                    object.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                                    mReplaceMedia.setBackgroundMedia(object);
                                } catch (InvalidArgumentException e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (type == 2) {
                            try {
                                MediaObject object = new MediaObject(mediaObject.getMediaPath());
                                mReplaceMedia.setBackgroundMedia(object);
                            } catch (InvalidArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        return mReplaceMedia;
    }

    /**
     * 获取媒体列表
     */
    public ArrayList<TemplateMedia> getMediaList() {
        return mediaList;
    }

    /**
     * 设置替换数据
     */
    public void setMedia(ReplaceMedia replaceMedia) {
        // Null is ignored and leaves the scene as it was.
        if (replaceMedia == null) return;
        // A generated identifier is written back to the ReplaceMedia so both share it; otherwise
        // the scene adopts the given one.
        if (replaceMedia.getIdentifier() == null)
            replaceMedia.setIdentifier(identifier = "scene_" + Utils.getId());
        else
            identifier = replaceMedia.getIdentifier();
        // The scene is reduced to exactly one media, built from the replacement.
        mediaList.clear();
        TemplateMedia templateMedia = new TemplateMedia();
        templateMedia.setReplace(replaceMedia);
        // Start and duration are converted from milliseconds to seconds.
        templateMedia.setTimeLine(Utils.ms2s(replaceMedia.getTimeLineStart()),
                Utils.ms2s(replaceMedia.getDuration()));
        groupId = replaceMedia.getGroup();
        mediaList.add(templateMedia);
        MediaObject backgroundMedia = replaceMedia.getBackgroundMedia();
        // A background media means blur when it carries the Gaussian blur filter, with that
        // filter's default value as the intensity. Otherwise it is an image at the media's path.
        if (backgroundMedia != null) {
            type = 0;
            for (VisualFilterConfig visualFilterConfig : backgroundMedia.getFilterList()) {
                if (visualFilterConfig.getId() == VisualFilterConfig.FILTER_ID_GAUSSIAN_BLUR) {
                    type = 2;
                    blurIntensity = visualFilterConfig.getDefaultValue();
                    break;
                }
            }
            if (type == 0) {
                type = 1;
                imagePath = backgroundMedia.getMediaPath();
            }
        } else if (replaceMedia.getBackgroundColor() != Integer.MIN_VALUE) {
            type = 0;
            color = new TemplateColor();
            color.setData(replaceMedia.getBackgroundColor());
        }
        // A null transition leaves the existing one in place.
        if (replaceMedia.getTransitionInfo() != null) {
            transition = new TemplateTransition();
            transition.setData(replaceMedia.getTransitionInfo());
        }
    }

    public boolean updatePath(String identifier, ArrayList<String> paths) {
        // The paths must match the media one to one; two media with three paths returns false and
        // changes nothing.
        if (TextUtils.isEmpty(identifier) || !identifier.equals(this.identifier) || paths == null || paths.size() != mediaList.size()) {
            return false;
        }
        for (int i = 0; i < paths.size(); i++) {
            // Path i goes to media i, in list order.
            mediaList.get(i).updatePath(paths.get(i));
        }
        return true;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void enabledReverse(boolean reverse) {
        for (TemplateMedia templateMedia : mediaList) {
            templateMedia.enabledReverse(reverse);
        }
    }

    public boolean readJson(JSONObject jsonObject) {
        if (jsonObject == null) {
            return false;
        }
        identifier = jsonObject.optString(KEY_IDENTIFIER);
        isDefault = jsonObject.optBoolean(KEY_DEFAULT);
        groupId = jsonObject.optInt(KEY_GROUP);
        // The media list is refilled, but a cached Scene or ReplaceMedia is not rebuilt.
        mediaList.clear();
        JSONArray jsonArray = jsonObject.optJSONArray(KEY_MEDIA);
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                TemplateMedia templateMedia = new TemplateMedia();
                // Entries whose readJson returns false are dropped.
                if (templateMedia.readJson(jsonArray.optJSONObject(i))) {
                    mediaList.add(templateMedia);
                }
            }
        }
        JSONObject background = jsonObject.optJSONObject(KEY_BACKGROUND);
        // Without a background object, type, color, blurIntensity and imagePath keep their
        // previous values.
        if (background != null) {
            type = background.optInt(KEY_BACKGROUND_TYPE);
            // A TemplateColor is created even when the color key is missing. A missing blur reads
            // as NaN and a missing path as an empty string.
            color = new TemplateColor();
            color.readJson(background.optJSONObject(KEY_BACKGROUND_COLOR));
            blurIntensity = (float) background.optDouble(KEY_BACKGROUND_BLUR);
            imagePath = background.optString(KEY_BACKGROUND_PATH);
        }
        // The transition is kept only when its readJson returns true.
        transition = new TemplateTransition();
        if (!transition.readJson(jsonObject.optJSONObject(KEY_TRANSITION))) {
            transition = null;
        }
        return true;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        // A scene with no media is written as an empty object, which readJson turns back into a
        // scene with no media and an empty identifier.
        if (mediaList.size() <= 0) {
            return jsonObject;
        }
        try {
            jsonObject.put(KEY_IDENTIFIER, identifier);
            jsonObject.put(KEY_DEFAULT, isDefault);
            jsonObject.put(KEY_GROUP, groupId);
            JSONArray jsonArray = new JSONArray();
            for (TemplateMedia templateMedia : mediaList) {
                JSONObject json = templateMedia.toJson();
                jsonArray.put(json);
            }
            jsonObject.put(KEY_MEDIA, jsonArray);
            if (transition != null) {
                jsonObject.put(KEY_TRANSITION, transition.toJson());
            }
            // The background object is always written, with its type even when no color or image
            // is set.
            JSONObject background = new JSONObject();
            background.put(KEY_BACKGROUND_TYPE, type);
            if (color != null) {
                background.put(KEY_BACKGROUND_COLOR, color.toJson());
            }
            // Android's put throws on NaN, so the blur is written only when it is a number.
            TemplateUtils.putFloat(background, KEY_BACKGROUND_BLUR, blurIntensity);
            background.put(KEY_BACKGROUND_PATH, imagePath);
            jsonObject.put(KEY_BACKGROUND, background);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Set once a move has succeeded, so repeat calls return true without copying again. Every
     * failure path resets it, so a retry starts over.
     */
    private boolean mSuccess;

    public boolean moveFile(String basePath, String dirPath, String dirName) {
        if (mSuccess) return true;
        mSuccess = true;
        // The media are moved first, and the first failure stops the whole move.
        for (int i = 0; i < mediaList.size(); i++) {
            TemplateMedia templateMedia = mediaList.get(i);
            boolean success = templateMedia.moveFile(basePath, dirPath, dirName);
            if (!success) {
                mSuccess = false;
                return false;
            }
        }
        String imageName = "";
        if (!TextUtils.isEmpty(imagePath)) {
            File file;
            // A content URI is turned into a file path using the Context from setContent. If that
            // gives null, the string itself is used as a path.
            if (UriUtils.isUri(imagePath)) {
                Uri uri = Uri.parse(imagePath);
                String absolutePath = UriUtils.getAbsolutePath(mContext, uri);
                if (absolutePath != null) {
                    file = new File(absolutePath);
                } else {
                    file = new File(imagePath);
                }
            } else {
                file = new File(imagePath);
            }
            imageName = file.getName();
            File desFile = new File(dirPath, imageName);
            // The image is copied into dirPath under its own file name.
            FileUtils.syncCopyFile(file, desFile, new FileUtils.IExport2() {
                @Override
                public boolean onProgress(int progress, int max) {
                    return false;
                }

                @Override
                public void onError() {
                    mSuccess = false;
                }
            });
            // onError may have reset mSuccess during the copy.
            if (!mSuccess) return false;
        }

        if (transition != null) {
            // The transition goes into a Transition folder made under basePath, not under dirPath.
            String transitionPath = TemplateUtils.mkDir(basePath, "Transition");
            boolean success = transition.moveFile(basePath, transitionPath, "Transition");
            if (!success) {
                mSuccess = false;
                return false;
            }
        }
        // imagePath is rewritten only after every step has succeeded, so a failed move keeps the
        // old path.
        if (!TextUtils.isEmpty(imageName)) {
            imagePath = dirName + "/" + imageName;
        }
        return true;
    }

    private Context mContext;

    /**
     * Only the media present now get the Context; media added later by readJson or setMedia need
     * another call.
     */
    public void setContent(Context context) {
        mContext = context;
        for (int i = 0; i < mediaList.size(); i++) {
            TemplateMedia templateMedia = mediaList.get(i);
            templateMedia.setContext(context);
        }
    }
}
