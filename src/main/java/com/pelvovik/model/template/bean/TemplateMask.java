/*
 * Converts a mask between its template JSON form and a MaskObject in both directions, with the
 * nested Animate class doing the same for each keyframe. readJson and toJson move the public
 * fields to and from JSON, and setData fills them from an existing MaskObject. getData builds a
 * MaskObject from the fields once and caches it in mMaskObject, so field changes made after a
 * successful getData are not reflected. moveFile copies the mask folder or media file into an
 * export directory and rewrites folderPath or mediaPath to point under the given folder. Centers
 * are stored in a 0..1 range and converted to the -1..1 range handed to MaskObject.
 */
package com.pelvovik.model.template.bean;

import android.graphics.PointF;
import android.text.TextUtils;

import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.UriUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.BaseVirtual;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.MaskObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模板数据
 */
public class TemplateMask implements BaseInfo<MaskObject> {

    /**
     * Cache filled by the first getData call that finds a usable mask; it is reset to null only
     * when the media file is missing, so a later call can retry.
     */
    private MaskObject mMaskObject;

    private static final String KEY_ANIM = "animates";
    private static final String KEY_CENTER = "centerF";
    private static final String KEY_DEGREES = "degrees";
    private static final String KEY_DISTANCE = "distance";
    private static final String KEY_FEATHER = "featherStep";
    private static final String KEY_FOLDER_PATH = "folderPath";
    private static final String KEY_SIZE = "sizeF";
    private static final String KEY_REPEAT = "repeat";
    private static final String KEY_CORNER_RADIUS = "cornerRadius";
    private static final String KEY_BOTTOM_LEFT = "bottomLeft";
    private static final String KEY_BOTTOM_RIGHT = "bottomRight";
    private static final String KEY_TOP_LEFT = "topLeft";
    private static final String KEY_TOP_RIGHT = "topRight";
    private static final String KEY_MASK_PATH = "maskImagePath";
    /**
     * Fallback key, read only when maskImagePath is empty; toJson writes the path back under
     * maskImagePath only.
     */
    private static final String KEY_MASK_PATH_2 = "mediaPath";
    private static final String KEY_INVERT = "invert";
    private static final String KEY_EDGE_SIZE = "edgeSize";
    private static final String KEY_EDGE_COLOR = "edgeColor";
    /**
     * Resolved against the project file path by TemplateUtils.getPath in getData; setData stores
     * the MaskObject's local path here, and moveFile replaces it with folder + "/" + name.
     */
    public String folderPath;
    public float cornerRadius;
    public float feather;
    public float degrees;
    public boolean invert;
    public String mediaPath;//蒙版路径
    public boolean repeat;
    public SizeInfo centerF;
    public SizeInfo topLeft, topRight, bottomRight, bottomLeft;
    public String name;
    public SizeInfo size;
    /**
     * Used as both width and height instead of size when the mask's name is "mirror"; setData and
     * setKeyFrame set it to the larger side of the size.
     */
    public float distance;
    private float edgeSize;
    private TemplateColor edgeColor;
    public ArrayList<TemplateMask.Animate> animateList;
    /**
     * Set once moveFile has copied this mask, so repeated moveFile calls return true without
     * copying again; the copy callbacks reset it to false on error.
     */
    private boolean mSuccess;

    @Override
    public MaskObject getData(String projectFilePath) {
        // With neither a folder nor a media path there is nothing to build, so the cached object
        // is returned as is, which is null if none was ever built.
        if (TextUtils.isEmpty(folderPath) && TextUtils.isEmpty(mediaPath))
            return mMaskObject;
        if (mMaskObject == null) {
            mMaskObject = new MaskObject();
            String localPath = TemplateUtils.getPath(projectFilePath, folderPath);

            // A positive id means the mask folder is registered; otherwise the code falls back to
            // the media file.
            int id = TemplateUtils.registeredMask(localPath);
            if (id <= 0) {
                String fullMediaPath = TemplateUtils.getPath(projectFilePath, mediaPath);
                // The cache is cleared before returning null so a later call with the file present
                // builds the object again.
                if (!PathUtils.fileExists(fullMediaPath)) {
                    mMaskObject = null;
                    return null;
                } else
                    mMaskObject.setMediaPath(fullMediaPath);
            }

            mMaskObject.setRepeat(repeat);//是否可与主视频进行重复
            mMaskObject.setLocalPath(localPath);//本地地址
            mMaskObject.setMaskId(id);//id
            mMaskObject.setAngle(degrees);
            mMaskObject.setInvert(invert);
            mMaskObject.setFeather(feather);
            mMaskObject.setCornerRadius(cornerRadius);

            // The mask name is the last path segment: "masks/mirror" gives "mirror", and because
            // split drops trailing empty strings "masks/mirror/" also gives "mirror".
            if (folderPath != null) {
                String[] type = folderPath.split("/");
                mMaskObject.setName(type[type.length - 1]);
            }

            boolean isMirror = false;
            if (size != null) {
                // Mirror masks are square with side distance; other masks take size, with negative
                // width or height clamped to 0.
                if (!TextUtils.isEmpty(mMaskObject.getName()) && "mirror".equalsIgnoreCase(mMaskObject.getName())) {
                    isMirror = true;
                    mMaskObject.setSize(distance, distance);
                } else
                    mMaskObject.setSize(Math.max(size.width, 0f), Math.max(size.height, 0));
            }

            mMaskObject.setEdgeSize(edgeSize);
            if (edgeColor != null) {
                mMaskObject.setEdgeColor(edgeColor.getData(projectFilePath));
            }

            // Only topLeft is checked, so all four corners are expected together; the list order
            // TL, TR, BR, BL matches the order setData reads back.
            if (topLeft != null) {
                ArrayList<PointF> list = new ArrayList<>();
                list.add(topLeft.getPintF());
                list.add(topRight.getPintF());
                list.add(bottomRight.getPintF());
                list.add(bottomLeft.getPintF());
                mMaskObject.setPointFList(list);
            }

            if (centerF != null)
                mMaskObject.setCenter(center2android(centerF));

            // Keyframes are kept only in strictly rising atTime order; times 0, 1, 1, 0.5, 2 keep
            // 0, 1 and 2. Frames whose getKeyframe returns null (no center) are dropped.
            if (animateList != null && animateList.size() > 0) {
                List<MaskObject.KeyFrame> frameList = new ArrayList<>();
                // Starting at -1 lets a first frame at time 0 through.
                float lastTime = -1;
                for (TemplateMask.Animate animate : animateList) {
                    MaskObject.KeyFrame keyFrame = animate.getKeyframe(isMirror);
                    if (keyFrame != null) {
                        if (keyFrame.getAtTime() <= lastTime)
                            continue;
                        lastTime = keyFrame.getAtTime();
                        frameList.add(keyFrame);
                    }
                }
                mMaskObject.setFrameList(frameList);
            }
        }
        return mMaskObject;
    }

    @Override
    public boolean setData(MaskObject object) {
        if (object != null) {
            name = object.getName();
            // Name is already set to "none" when this returns false, so toJson later returns null
            // and moveFile returns true when mediaPath is empty.
            if ("none".equals(name))
                return false;
            // An existing local path is kept as is; otherwise the folder is looked up by mask
            // name.
            if (FileUtils.isExist(object.getLocalPath()))
                folderPath = object.getLocalPath();
            else
                folderPath = PathUtils.getMaskPath(name);
            size = new SizeInfo();
            BaseVirtual.SizeF size = object.getSize();
            this.size.setSize(size.getWidth(), size.getHeight());
            // The larger side becomes distance, e.g. a 300 x 200 size gives 300, so a mirror mask
            // rebuilt by getData is 300 x 300.
            distance = Math.max(size.getWidth(), size.getHeight());
            feather = object.getFeather();
            degrees = object.getAngle();
            cornerRadius = object.getCornerRadius();
            invert = object.isInvert();

            centerF = new SizeInfo();
            // MaskObject centers in -1..1 are stored as 0..1; a null center becomes (0.5, 0.5).
            centerF.setPintF(center2Ios(object.getCenter()));

            List<MaskObject.KeyFrame> frameList = object.getFrameList();
            if (frameList != null && frameList.size() > 0) {
                animateList = new ArrayList<>();
                for (MaskObject.KeyFrame keyframe : frameList) {
                    Animate animate = new Animate();
                    animate.setKeyFrame(keyframe);
                    animateList.add(animate);
                }
            }

            edgeSize = object.getEdgeSize();
            edgeColor = new TemplateColor();
            edgeColor.setData(object.getEdgeColor());

            List<PointF> list = object.getPointFList();
            // Corners are copied only when at least four points exist; points 0 to 3 go to TL, TR,
            // BR, BL, the order getData writes them back in.
            if (list.size() > 3) {
                topLeft = new SizeInfo();
                topLeft.setPintF(list.get(0));

                topRight = new SizeInfo();
                topRight.setPintF(list.get(1));

                bottomRight = new SizeInfo();
                bottomRight.setPintF(list.get(2));

                bottomLeft = new SizeInfo();
                bottomLeft.setPintF(list.get(3));
            }
            mediaPath = object.getMediaPath();
            repeat = object.isRepeat();
            return true;
        }
        return false;
    }


    /**
     * Maps -1..1 to 0..1 as (v + 1) / 2: -1 gives 0, 0 gives 0.5, 1 gives 1. Null yields the
     * midpoint (0.5, 0.5).
     */
    public static PointF center2Ios(PointF center) {
        if (center == null)
            return new PointF(0.5f, 0.5f);
        return new PointF((center.x + 1) / 2, (center.y + 1) / 2);
    }

    /**
     * Inverse of center2Ios, v * 2 - 1: 0.5 gives 0, 1 gives 1. Null yields the midpoint (0, 0) of
     * the -1..1 range.
     */
    public static PointF center2android(SizeInfo center) {
        if (center == null)
            return new PointF(0f, 0f);
        return new PointF(center.x * 2 - 1, center.y * 2 - 1);
    }

    @Override
    public boolean readJson(JSONObject jsonObject) {
        if (jsonObject == null)
            return false;
        // optString returns "" for a missing key, which the TextUtils.isEmpty checks elsewhere
        // treat as no folder.
        folderPath = jsonObject.optString(KEY_FOLDER_PATH);

        size = new SizeInfo();
        // When SizeInfo.readJson reports failure, size is left null so getData skips setSize and
        // toJson omits sizeF.
        boolean success = size.readJson(jsonObject.optJSONObject(KEY_SIZE));
        if (!success)
            size = null;

        // Absent numbers read as 0.
        distance = (float) jsonObject.optDouble(KEY_DISTANCE, 0);
        cornerRadius = (float) jsonObject.optDouble(KEY_CORNER_RADIUS, 0);
        feather = (float) jsonObject.optDouble(KEY_FEATHER, 0);
        degrees = (float) jsonObject.optDouble(KEY_DEGREES, 0);
        invert = jsonObject.optBoolean(KEY_INVERT);


        centerF = new SizeInfo();
        // Same rule as size: a center that fails to read stays null, so getData does not call
        // setCenter.
        success = centerF.readJson(jsonObject.optJSONObject(KEY_CENTER));
        if (!success)
            centerF = null;


        JSONArray jsonArray = jsonObject.optJSONArray(KEY_ANIM);
        // Each array entry becomes an Animate even if it is not an object; Animate.readJson
        // returns false for null and leaves its fields at their defaults.
        if (jsonArray != null) {
            animateList = new ArrayList<>();
            for (int j = 0; j < jsonArray.length(); j++) {
                Animate animate = new Animate();
                animate.readJson(jsonArray.optJSONObject(j));
                animateList.add(animate);
            }
        }

        edgeSize = (float) jsonObject.optDouble(KEY_EDGE_SIZE, 0);
        edgeColor = new TemplateColor();
        edgeColor.readJson(jsonObject.optJSONObject(KEY_EDGE_COLOR));

        // Corner SizeInfos are created whatever their readJson returns, so after reading they are
        // never null and getData always builds the four-point list.
        topLeft = new SizeInfo();
        topLeft.readJson(jsonObject.optJSONObject(KEY_TOP_LEFT));
        topRight = new SizeInfo();
        topRight.readJson(jsonObject.optJSONObject(KEY_TOP_RIGHT));
        bottomRight = new SizeInfo();
        bottomRight.readJson(jsonObject.optJSONObject(KEY_BOTTOM_RIGHT));
        bottomLeft = new SizeInfo();
        bottomLeft.readJson(jsonObject.optJSONObject(KEY_BOTTOM_LEFT));

        mediaPath = jsonObject.optString(KEY_MASK_PATH);
        if (TextUtils.isEmpty(mediaPath))//多个版本路径不同
            mediaPath = jsonObject.optString(KEY_MASK_PATH_2);

        repeat = jsonObject.optBoolean(KEY_REPEAT);
        // Always true once the object is non-null; missing fields keep their defaults instead of
        // failing the read.
        return true;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        // A "none" mask without media is not written at all; the caller gets null instead of an
        // object.
        if ("none".equals(name) && TextUtils.isEmpty(mediaPath))
            return null;
        // No source path yields an empty object rather than null.
        if (TextUtils.isEmpty(folderPath) && TextUtils.isEmpty(mediaPath))
            return jsonObject;
        try {
            jsonObject.put(KEY_FOLDER_PATH, folderPath);
            if (size != null) {
                // The hide call changes the SizeInfo itself and is made just before each toJson,
                // so the same object can be written in its size role here and its point role
                // elsewhere.
                size.setHideXY();
                jsonObject.put(KEY_SIZE, size.toJson());
            }

            jsonObject.put(KEY_DISTANCE, distance);
            jsonObject.put(KEY_FEATHER, feather);
            jsonObject.put(KEY_CORNER_RADIUS, cornerRadius);
            jsonObject.put(KEY_DEGREES, degrees);
            jsonObject.put(KEY_INVERT, invert);

            if (centerF != null) {
                centerF.setHideWH();
                jsonObject.put(KEY_CENTER, centerF.toJson());
            }

            if (animateList != null && animateList.size() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (Animate animate : animateList) {
                    jsonArray.put(animate.toJson());
                }
                jsonObject.put(KEY_ANIM, jsonArray);
            }

            jsonObject.put(KEY_EDGE_SIZE, edgeSize);
            if (edgeColor != null)
                jsonObject.put(KEY_EDGE_COLOR, edgeColor.toJson());

            if (topLeft != null) {
                topLeft.setHideWH();
                jsonObject.put(KEY_TOP_LEFT, topLeft.toJson());
            }
            if (topRight != null) {
                topRight.setHideWH();
                jsonObject.put(KEY_TOP_RIGHT, topRight.toJson());
            }
            if (bottomRight != null) {
                bottomRight.setHideWH();
                jsonObject.put(KEY_BOTTOM_RIGHT, bottomRight.toJson());
            }
            if (bottomLeft != null) {
                bottomLeft.setHideWH();
                jsonObject.put(KEY_BOTTOM_LEFT, bottomLeft.toJson());
            }

            jsonObject.put(KEY_MASK_PATH, mediaPath);
            jsonObject.put(KEY_REPEAT, repeat);
        } catch (JSONException e) {
            // A failed put leaves the keys written so far; the partly filled object is still
            // returned.
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * One mask keyframe in template form, mirroring the outer mask fields plus atTime.
     */
    public static class Animate {

        private static final String KEY_AT_TIME = "atTime";
        private static final String KEY_CENTER = "centerF";
        private static final String KEY_DEGREES = "degrees";
        private static final String KEY_DISTANCE = "distance";
        private static final String KEY_FEATHER_STEP = "featherStep";
        private static final String KEY_SIZE = "sizeF";
        private static final String KEY_CORNER_RADIUS = "cornerRadius";
        private static final String KEY_BOTTOM_LEFT = "bottomLeft";
        private static final String KEY_BOTTOM_RIGHT = "bottomRight";
        private static final String KEY_TOP_LEFT = "topLeft";
        private static final String KEY_TOP_RIGHT = "topRight";
        private static final String KEY_INVERT = "invert";
        private static final String KEY_EDGE_SIZE = "edgeSize";
        private static final String KEY_EDGE_COLOR = "edgeColor";

        public float atTime;
        public float degrees;
        public float distance;
        public float featherStep;
        public SizeInfo size;
        public float cornerRadius;
        public boolean invert;
        public SizeInfo centerF;
        public SizeInfo topLeft, topRight, bottomRight, bottomLeft;
        private float edgeSize;
        private TemplateColor edgeColor;


        /**
         * Returns null when there is no center, which getData uses to drop the frame. The mirror
         * flag comes from the outer mask's name and makes the frame square with side distance.
         */
        public MaskObject.KeyFrame getKeyframe(boolean isMirror) {
            if (centerF == null)
                return null;
            MaskObject.KeyFrame powerOrAnim = new MaskObject.KeyFrame(atTime);
            powerOrAnim.setAngle(degrees)
                    .setCenter(center2android(centerF))
                    .setCornerRadius(cornerRadius)
                    .setSize(isMirror ? distance : Math.max(size.width, 0), isMirror ? distance : Math.max(size.height, 0))
                    .setFeather(featherStep)
                    .setInvert(invert);

            powerOrAnim.setEdgeSize(edgeSize);
            if (edgeColor != null) {
                // No project path is passed, so the edge color is resolved without one.
                powerOrAnim.setEdgeColor(edgeColor.getData(null));
            }

            if (topLeft != null) {
                ArrayList<PointF> list = new ArrayList<>();
                list.add(topLeft.getPintF());
                list.add(topRight.getPintF());
                list.add(bottomRight.getPintF());
                list.add(bottomLeft.getPintF());
                powerOrAnim.setPointFList(list);
            }
            return powerOrAnim;
        }

        /**
         * A null keyframe leaves every field unchanged.
         */
        public void setKeyFrame(MaskObject.KeyFrame keyFrame) {
            if (keyFrame != null) {
                degrees = keyFrame.getAngle();
                atTime = keyFrame.getAtTime();
                featherStep = keyFrame.getFeather();
                cornerRadius = keyFrame.getCornerRadius();
                invert = keyFrame.isInvert();

                centerF = new SizeInfo();
                centerF.setPintF(center2Ios(keyFrame.getCenter()));

                size = new SizeInfo();
                size.setSize(keyFrame.getSize().getWidth(), keyFrame.getSize().getHeight());

                // The larger side becomes distance, e.g. 120 x 80 gives 120, matching what setData
                // does for the outer mask.
                distance = Math.max(size.width, size.height);


                edgeSize = keyFrame.getEdgeSize();
                edgeColor = new TemplateColor();
                edgeColor.setData(keyFrame.getEdgeColor());

                List<PointF> list = keyFrame.getPointFList();
                // Corners are filled only when at least four points exist, in TL, TR, BR, BL
                // order.
                if (list.size() > 3) {
                    topLeft = new SizeInfo();
                    topLeft.setPintF(list.get(0));

                    topRight = new SizeInfo();
                    topRight.setPintF(list.get(1));

                    bottomRight = new SizeInfo();
                    bottomRight.setPintF(list.get(2));

                    bottomLeft = new SizeInfo();
                    bottomLeft.setPintF(list.get(3));
                }
            }
        }

        public boolean readJson(JSONObject jsonObject) {
            if (jsonObject == null)
                return false;
            size = new SizeInfo();
            size.readJson(jsonObject.optJSONObject(KEY_SIZE));

            // Unlike the outer readJson, optDouble without a default gives NaN for a missing key
            // here.
            distance = (float) jsonObject.optDouble(KEY_DISTANCE);
            cornerRadius = (float) jsonObject.optDouble(KEY_CORNER_RADIUS);
            featherStep = (float) jsonObject.optDouble(KEY_FEATHER_STEP);

            degrees = (float) jsonObject.optDouble(KEY_DEGREES);
            invert = jsonObject.optBoolean(KEY_INVERT);
            atTime = (float) jsonObject.optDouble(KEY_AT_TIME);

            centerF = new SizeInfo();
            // centerF is always created here, so getKeyframe's null check does not filter frames
            // read from JSON.
            centerF.readJson(jsonObject.optJSONObject(KEY_CENTER));

            edgeSize = (float) jsonObject.optDouble(KEY_EDGE_SIZE);
            edgeColor = new TemplateColor();
            edgeColor.readJson(jsonObject.optJSONObject(KEY_EDGE_COLOR));

            topLeft = new SizeInfo();
            topLeft.readJson(jsonObject.optJSONObject(KEY_TOP_LEFT));
            topRight = new SizeInfo();
            topRight.readJson(jsonObject.optJSONObject(KEY_TOP_RIGHT));
            bottomRight = new SizeInfo();
            bottomRight.readJson(jsonObject.optJSONObject(KEY_BOTTOM_RIGHT));
            bottomLeft = new SizeInfo();
            bottomLeft.readJson(jsonObject.optJSONObject(KEY_BOTTOM_LEFT));
            return true;
        }

        public JSONObject toJson() {
            JSONObject jsonObject = new JSONObject();
            try {
                if (size != null) {
                    size.setHideXY();
                    jsonObject.put(KEY_SIZE, size.toJson());
                }

                jsonObject.put(KEY_DISTANCE, distance);
                jsonObject.put(KEY_CORNER_RADIUS, cornerRadius);
                jsonObject.put(KEY_DEGREES, degrees);
                jsonObject.put(KEY_FEATHER_STEP, featherStep);
                jsonObject.put(KEY_INVERT, invert);
                jsonObject.put(KEY_AT_TIME, atTime);
                if (centerF != null) {
                    centerF.setHideWH();
                    jsonObject.put(KEY_CENTER, centerF.toJson());
                }

                jsonObject.put(KEY_EDGE_SIZE, edgeSize);
                if (edgeColor != null)
                    jsonObject.put(KEY_EDGE_COLOR, edgeColor.toJson());


                if (topLeft != null) {
                    topLeft.setHideWH();
                    jsonObject.put(KEY_TOP_LEFT, topLeft.toJson());
                }
                if (topRight != null) {
                    topRight.setHideWH();
                    jsonObject.put(KEY_TOP_RIGHT, topRight.toJson());
                }
                if (bottomRight != null) {
                    bottomRight.setHideWH();
                    jsonObject.put(KEY_BOTTOM_RIGHT, bottomRight.toJson());
                }
                if (bottomLeft != null) {
                    bottomLeft.setHideWH();
                    jsonObject.put(KEY_BOTTOM_LEFT, bottomLeft.toJson());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject;
        }
    }

    /**
     * Copies the mask's file or folder into path and rewrites the stored location to folder + "/"
     * + name, using the folder argument rather than path. projectFilePath is not used.
     */
    @Override
    public boolean moveFile(final String projectFilePath, final String path, String folder) {
        // Precedence is path empty OR (folderPath empty AND mediaPath empty): either case has
        // nothing to copy.
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(folderPath) && TextUtils.isEmpty(mediaPath))
            return false;
        // An already copied mask, or a "none" mask without media, needs no copy and counts as
        // done.
        if (mSuccess || "none".equals(name) && TextUtils.isEmpty(mediaPath))
            return true;
        // Set before copying; the synchronous copy's onError flips it back, and the check after
        // the copy reads it.
        mSuccess = true;
        if (TextUtils.isEmpty(mediaPath)) {
            if (name == null)
                name = new File(folderPath).getName();
            File source;
            // A "file" subfolder, when present, is copied instead of the mask folder itself.
            File folderTemp = new File(folderPath, "file");
            if (!FileUtils.isExist(folderTemp)) {
                source = new File(folderPath);
            } else
                source = folderTemp;

            FileUtils.syncCopyFolder(source, new File(path, name), new FileUtils.IExport2() {
                @Override
                public void onError() {
                    mSuccess = false;
                }

                @Override
                public boolean onProgress(int p, int total) {
                    return false;
                }
            });
            if (!mSuccess) {
                return false;
            }
            // folderPath is only rewritten after a successful copy, so a failure leaves the old
            // location for a retry.
            folderPath = folder + "/" + name;
        } else {
            File source = new File(UriUtils.getAbsolutePath(com.pelvovik.utils.Utils.getContext(), mediaPath));
            // The mediaPath hash prefix keeps two sources with the same file name apart, e.g.
            // "-1234video.mp4"; hashCode can be negative.
            String fileName = mediaPath.hashCode() + source.getName();
            FileUtils.syncCopyFile(source, new File(path, fileName), new FileUtils.IExport2() {
                @Override
                public void onError() {
                    mSuccess = false;
                }

                @Override
                public boolean onProgress(int p, int total) {
                    return false;
                }
            });
            if (!mSuccess) {
                return false;
            }
            // Clearing folderPath makes getData resolve this mask from the copied media file.
            folderPath = null;
            mediaPath = folder + "/" + fileName;
        }
        return true;
    }
}
