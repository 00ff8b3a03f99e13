package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.base.http.MD5;

import java.util.ArrayList;
import java.util.List;

/**
 * 画中画: wraps one overlay MediaObject with its id, level, theme id, the scene it is bound to and
 * the template identifiers. Times handed out by getStart/getEnd are timeline milliseconds; the
 * update methods take seconds, as MediaObject does.
 */
public class CollageInfo implements Parcelable {

    private static final String VER_TAG = "230110CollageInfo";
    private static final int VER = 1;

    private int mId;
    private MediaObject mMediaObject;
    private String mThumbPath;
    private String mBgPath;
    private int mLevel = -1;
    private int mThemeId;
    //隐藏时保存的透明度
    private float mAlpha = 1f;
    private boolean mVisible = true;
    private boolean mIsImportMorph = false;
    //绑定的场景
    private String mBindSceneId;

    //模板中的标识
    public String identifier;
    public int groupId;

    //缩略图的时间点 (毫秒)
    private ArrayList<Integer> mThumbTimes;

    public CollageInfo(MediaObject mediaObject, String thumbPath, String bgPath) {
        mId = Utils.getId();
        mMediaObject = mediaObject;
        mThumbPath = thumbPath;
        mBgPath = bgPath;
    }

    protected CollageInfo(Parcel in) {
        int lastPos = in.dataPosition();
        String tag = in.readString();
        if (VER_TAG.equals(tag)) {
            in.readInt();
        } else {
            in.setDataPosition(lastPos);
        }
        mId = in.readInt();
        mMediaObject = in.readParcelable(MediaObject.class.getClassLoader());
        mThumbPath = in.readString();
        mBgPath = in.readString();
        mLevel = in.readInt();
        mThemeId = in.readInt();
        mAlpha = in.readFloat();
        mVisible = in.readByte() != 0;
        mIsImportMorph = in.readByte() != 0;
        mBindSceneId = in.readString();
        identifier = in.readString();
        groupId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match CollageInfo(Parcel) field for field.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        dest.writeInt(mId);
        dest.writeParcelable(mMediaObject, flags);
        dest.writeString(mThumbPath);
        dest.writeString(mBgPath);
        dest.writeInt(mLevel);
        dest.writeInt(mThemeId);
        dest.writeFloat(mAlpha);
        dest.writeByte((byte) (mVisible ? 1 : 0));
        dest.writeByte((byte) (mIsImportMorph ? 1 : 0));
        dest.writeString(mBindSceneId);
        dest.writeString(identifier);
        dest.writeInt(groupId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CollageInfo> CREATOR = new Creator<CollageInfo>() {
        @Override
        public CollageInfo createFromParcel(Parcel in) {
            return new CollageInfo(in);
        }

        @Override
        public CollageInfo[] newArray(int size) {
            return new CollageInfo[size];
        }
    };

    /**
     * The copy keeps the id, so a theme or template copy still finds its effects by pip id.
     */
    public CollageInfo copy() {
        CollageInfo info = new CollageInfo(mMediaObject != null ? mMediaObject.copy() : null, mThumbPath, mBgPath);
        info.mId = mId;
        info.mLevel = mLevel;
        info.mThemeId = mThemeId;
        info.mAlpha = mAlpha;
        info.mVisible = mVisible;
        info.mIsImportMorph = mIsImportMorph;
        info.mBindSceneId = mBindSceneId;
        info.identifier = identifier;
        info.groupId = groupId;
        if (info.mMediaObject != null && mMediaObject != null) {
            info.mMediaObject.setBindScene(mMediaObject.getBindScene());
        }
        return info;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public MediaObject getMediaObject() {
        return mMediaObject;
    }

    /**
     * Swaps in a new media (after a speed, trim or frame change) and keeps the thumbnail path.
     */
    public void setMedia(MediaObject mediaObject, String thumbPath) {
        mMediaObject = mediaObject;
        mThumbPath = thumbPath;
        mThumbTimes = null;
    }

    public String getThumbPath() {
        return mThumbPath;
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    public boolean isTheme() {
        return mThemeId != 0;
    }

    public int getThemeId() {
        return mThemeId;
    }

    public void setThemeId(int themeId) {
        mThemeId = themeId;
    }

    /**
     * 开始时间 (毫秒)
     */
    public int getStart() {
        return mMediaObject == null ? 0 : Utils.s2ms(mMediaObject.getTimelineFrom());
    }

    /**
     * 结束时间 (毫秒)
     */
    public int getEnd() {
        return mMediaObject == null ? 0 : Utils.s2ms(mMediaObject.getTimelineTo());
    }

    /**
     * 时间线 (秒)
     */
    public void updateLineTime(float start, float end) {
        if (mMediaObject != null) {
            mMediaObject.setTimelineRange(start, end);
        }
    }

    /**
     * Trimming the item on the timeline: the new timeline bounds (seconds) move the media's trim
     * by the same amount, scaled by the speed.
     */
    public void updateTrimTime(float start, float end) {
        if (mMediaObject == null) {
            return;
        }
        float speed = mMediaObject.getSpeed();
        float trimStart = mMediaObject.getTrimStart() + (start - mMediaObject.getTimelineFrom()) * speed;
        float trimEnd = mMediaObject.getTrimEnd() + (end - mMediaObject.getTimelineTo()) * speed;
        mMediaObject.setTimeRange(Math.max(0, trimStart), trimEnd);
        mMediaObject.setTimelineRange(start, end);
        mThumbTimes = null;
    }

    /**
     * 平移 (秒)
     */
    public void offset(float value) {
        if (mMediaObject == null) {
            return;
        }
        float start = mMediaObject.getTimelineFrom() + value;
        float end = mMediaObject.getTimelineTo() + value - Math.min(0, start);
        mMediaObject.setTimelineRange(Math.max(0, start), end);
    }

    /**
     * Fits the item (the watermark) to the video: its timeline runs from start to end (seconds).
     */
    public void fixMediaLine(float start, float end) {
        if (mMediaObject == null) {
            return;
        }
        mMediaObject.setTimelineRange(start, end);
    }

    /**
     * After a speed curve change the timeline end follows the new duration.
     */
    public void updateSpeed() {
        if (mMediaObject == null) {
            return;
        }
        float from = mMediaObject.getTimelineFrom();
        mMediaObject.setTimelineRange(from, from + mMediaObject.getDuration());
        mThumbTimes = null;
    }

    public void updateSpeed(float speed, boolean holdPitch) {
        if (mMediaObject == null) {
            return;
        }
        mMediaObject.setSpeed(speed, holdPitch);
        updateSpeed();
    }

    public float getAlpha() {
        return mAlpha;
    }

    public void setAlpha(float alpha) {
        mAlpha = alpha;
        if (mVisible && mMediaObject != null) {
            mMediaObject.setAlpha(alpha);
        }
    }

    public boolean isVisible() {
        return mVisible;
    }

    /**
     * A hidden item shows nothing: the media's alpha goes to 0 and the alpha is kept here until
     * it is shown again.
     */
    public void setVisible(boolean visible) {
        if (mVisible == visible || mMediaObject == null) {
            mVisible = visible;
            return;
        }
        if (!visible) {
            mAlpha = mMediaObject.getAlpha();
            mMediaObject.setAlpha(0);
        } else {
            mMediaObject.setAlpha(mAlpha);
        }
        mVisible = visible;
    }

    public boolean isImportMorph() {
        return mIsImportMorph;
    }

    public void setImportMorph(boolean importMorph) {
        mIsImportMorph = importMorph;
    }

    public boolean isBindScene() {
        return mMediaObject != null && mMediaObject.getBindScene() != null;
    }

    public void setBindScene(Scene scene) {
        if (mMediaObject != null) {
            mMediaObject.setBindScene(scene);
        }
        mBindSceneId = scene != null ? scene.identifier : null;
    }

    public String getBindSceneId() {
        return mBindSceneId;
    }

    public void setBindSceneId(String bindSceneId) {
        mBindSceneId = bindSceneId;
    }

    public void changeFilterList(List<VisualFilterConfig> list) {
        if (mMediaObject == null) {
            return;
        }
        try {
            mMediaObject.changeFilterList(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Thumbnail times in the media (ms), one in the middle of each slot a thumbnail covers on the
     * timeline. A slot is PIP_WIDTH px, so it lasts PIP_WIDTH / THUMB_WIDTH seconds of media.
     */
    public ArrayList<Integer> getTime() {
        if (mMediaObject == null) {
            return null;
        }
        if (mThumbTimes == null) {
            ArrayList<Integer> list = new ArrayList<>();
            int slot = (int) (Utils.s2ms(1f) * (1f * EditValueUtils.PIP_WIDTH / EditValueUtils.THUMB_WIDTH));
            if (slot <= 0) {
                slot = Utils.s2ms(1f);
            }
            int duration = Utils.s2ms(mMediaObject.getTrimEnd() - mMediaObject.getTrimStart());
            if (duration <= 0) {
                duration = Utils.s2ms(mMediaObject.getDuration() * mMediaObject.getSpeed());
            }
            for (int t = slot / 2; t < duration; t += slot) {
                list.add(t);
            }
            if (list.isEmpty()) {
                list.add(Math.max(0, duration / 2));
            }
            mThumbTimes = list;
        }
        return mThumbTimes;
    }

    /**
     * Cache key of the thumbnail at a media time (ms): items showing the same file share it.
     */
    public String getKey(int time) {
        String path = mMediaObject != null ? mMediaObject.getMediaPath() : "";
        if (TextUtils.isEmpty(path)) {
            path = mThumbPath;
        }
        return MD5.getMD5(path + getThumbTime(time));
    }

    /**
     * Position in the source file (ms) of the thumbnail at media time (ms).
     */
    public int getThumbTime(int time) {
        if (mMediaObject == null) {
            return time;
        }
        return Utils.s2ms(mMediaObject.getTrimStart()) + time;
    }
}
