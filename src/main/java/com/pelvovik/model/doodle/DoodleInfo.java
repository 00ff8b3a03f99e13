/*
 * Wraps one drawing layer: a Doodle object that records strokes and the timeline, plus a parallel
 * list of DoodleStep records used for undo and redo. Stroke input goes through startPoint,
 * painting and endPoint. endPoint turns each finished stroke into a step that holds its own copy
 * of the current config. revoke and reduction first ask the Doodle to undo or redo, then move the
 * last step between stepList and stepReductionList, so the two histories stay matched. A leading
 * tag in the parcel tells the reader whether a version and a theme id follow.
 */
package com.pelvovik.model.doodle;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelvovik.utils.Utils;
import com.alvaza.doodle.Doodle;
import com.alvaza.doodle.DoodleConfig;
import com.alvaza.doodle.DoodleItem;
import com.alvaza.doodle.DoodleParam;

import java.util.ArrayList;

/**
 * doodle
 */
public class DoodleInfo implements Parcelable {
    /**
     * Written first by writeToParcel; readFromParcel compares the first string against it to
     * decide whether the version int and theme id are present.
     */
    private static final String VER_TAG = "221202DoodleInfo";
    /**
     * Written after the tag; readFromParcel reads it and discards it.
     */
    private static final int VER = 0;
    //--------------------------------------------------------------
    /**
     * 图层
     */
    private int level = -1;
    /**
     * doodle
     */
    private Doodle doodle = new Doodle();
    /**
     * 步骤
     */
    private final ArrayList<DoodleStep> stepList = new ArrayList<>();
    /**
     * 步骤
     */
    private final ArrayList<DoodleStep> stepReductionList = new ArrayList<>();
    /**
     * id
     */
    private int id;
    /**
     * Zero means no theme; isTheme tests only this value.
     */
    private int mThemeId; // 是否主题id
    /**
     * icon
     */
    private String icon;
    /**
     * 配置
     */
    private DoodleInfoConfig config;

    /**
     * Every new instance takes its id from Utils.getId(), so copy() gives the copy a fresh id
     * rather than this one.
     */
    public DoodleInfo() {
        this.id = Utils.getId();
    }

    protected DoodleInfo(Parcel in) {
        readFromParcel(in);
    }


    /**
     * 初始化doodle
     */
    public void initDoodle(int doodleColor, float doodleSize, float doodleOpacity, Float doodleHardness, int shapeMode) {
        // Writes the brush values into the DoodleParam held by the config's own DoodleConfig,
        // changing it in place, and then hands that config to the Doodle. Nothing happens when
        // either config is null, so setConfig must run first.
        DoodleInfoConfig config = getConfig();
        if (config != null) {
            DoodleConfig doodleConfig = config.getConfig();
            if (doodleConfig != null) {
                DoodleParam doodleParam = doodleConfig.getDoodleParam();
                doodleParam.setColor(doodleColor);
                doodleParam.setSize(doodleSize);
                doodleParam.setOpacity(doodleOpacity);
                doodleParam.setHardness(doodleHardness);
                doodleParam.setShapeMode(shapeMode);
                doodle.setConfig(doodleConfig);
                doodle.refreshConfig(false);
            }
        }
    }

    public void setConfig(DoodleInfoConfig config) {
        this.config = config;
    }

    public float getTimeLineStart() {
        return doodle.getTimelineStart();
    }

    public float getTimeLineEnd() {
        return doodle.getTimelineEnd();
    }

    /**
     * Uses the same units as the timeline; a 1.5–4 timeline gives 2.5.
     */
    public float getDuration() {
        return getTimeLineEnd() - getTimeLineStart();
    }

    public void setTimeLine(float startTime, float endTime) {
        doodle.setTimeline(startTime, endTime);
    }

    public void startPoint(float x, float y, float pressure, Long time) {
        doodle.startPaint(x, y, pressure, time);
    }

    public void painting(float x, float y, float pressure, Long time) {
        doodle.painting(x, y, pressure, time);
    }

    public void endPoint() {
        // endPaint may return null. Only a non-null item adds a step, so a stroke the Doodle drops
        // leaves stepList unchanged.
        DoodleItem item = doodle.endPaint();
        if (item != null) {
            stepList.add(new DoodleStep(item, config));
        }
    }

    public void revoke() {
        doodle.revoke();
        if (stepList.size() > 0) {
            // A step moves to the redo list only when stepList now holds more entries than the
            // Doodle has items. With 3 steps and the Doodle dropping to 2 items, one step moves.
            // If the undo was refused and there are still 3 items, nothing moves.
            if (stepList.size() > doodle.getDoodleItemList().size()) {
                DoodleStep doodleStep = stepList.remove(stepList.size() - 1);
                stepReductionList.add(doodleStep);
            }
        }
    }

    public void reduction() {
        doodle.reduction();
        if (stepReductionList.size() > 0) {
            // This mirrors revoke: a step returns to stepList only when the redo list outgrows the
            // Doodle's own redo items.
            if (stepReductionList.size() > doodle.getDoodleReductionItemList().size()) {
                DoodleStep doodleStep = stepReductionList.remove(stepReductionList.size() - 1);
                stepList.add(doodleStep);
            }
        }
    }

    public boolean isRevoke() {
        return doodle.isRevoke();
    }

    public boolean isReduction() {
        return doodle.isReduction();
    }

    public DoodleInfoConfig getConfig() {
        return config;
    }

    public Doodle getDoodle() {
        return doodle;
    }

    public int getId() {
        return id;
    }

    public void setId() {
        this.id = Utils.getId();
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void refresh(boolean repeat, boolean autoSeek) {
        doodle.refresh(repeat, autoSeek);
    }

    public void setShowAngle(float showAngle) {
        doodle.setAngle(showAngle);
    }

    public void setShowRectF(RectF showRectF) {
        doodle.setShowRectF(showRectF);
    }

    public float getAngle() {
        return doodle.getAngle();
    }

    public RectF getShowRectF() {
        return doodle.getShowRectF();
    }

    public ArrayList<DoodleStep> getStepList() {
        return stepList;
    }

    public void setStepList(ArrayList<DoodleStep> stepList) {
        // The contents are replaced rather than the reference, because stepList is final. Null or
        // empty input just clears the list. The redo list is left as it is.
        this.stepList.clear();
        if (stepList != null && stepList.size() > 0) {
            this.stepList.addAll(stepList);
        }
    }

    /**
     * Both ends move by the same amount, and the start stops at 0. For example, a 1–3 timeline
     * offset by -2 becomes 0–2.
     */
    public void offset(float offsetTime) {
        float startTime = getTimeLineStart() + offsetTime;
        // Whatever startTime fell below zero is added back to the end, so the duration is kept
        // when the start is clamped. For example, 2–5 offset by -3 gives a start of -1 and an end
        // of 5-3+1=3, which becomes 0–3.
        float endTime = getTimeLineEnd() + offsetTime - Math.min(0, startTime);
        startTime = Math.max(0, startTime);
        setTimeLine(startTime, endTime);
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

    public void onReset() {
        // Restores the display transform to angle 0 and the unit rect 0,0,1,1.
        doodle.setAngle(0);
        doodle.setShowRectF(new RectF(0, 0, 1, 1));
    }

    public DoodleInfo copy() {
        DoodleInfo doodleInfo = new DoodleInfo();
        doodleInfo.level = this.level;
        doodleInfo.icon = this.icon;
        // The Doodle, the config and both step lists are copied, not shared. Each step goes
        // through DoodleStep.copy, which copies the item and builds a fresh config copy.
        doodleInfo.doodle = doodle.copy();
        doodleInfo.mThemeId = this.mThemeId;
        if (config != null) {
            doodleInfo.config = config.copy();
        }
        if (stepList.size() > 0) {
            for (DoodleStep step : stepList) {
                doodleInfo.stepList.add(step.copy());
            }
        }
        if (stepReductionList.size() > 0) {
            for (DoodleStep step : stepReductionList) {
                doodleInfo.stepReductionList.add(step.copy());
            }
        }
        return doodleInfo;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match readFromParcel exactly.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        dest.writeInt(mThemeId);
        dest.writeInt(id);
        dest.writeInt(level);
        dest.writeString(icon);
        dest.writeParcelable(config, flags);
        dest.writeParcelable(doodle, flags);
        dest.writeTypedList(stepList);
        dest.writeTypedList(stepReductionList);
    }

    public void readFromParcel(Parcel source) {
        // The position is saved so that, if the first string is not the tag, the reader rewinds
        // and treats the data as starting at id. In that case mThemeId keeps its default of 0.
        int position = source.dataPosition();
        if (VER_TAG.equals(source.readString())) {
            // version
            source.readInt();
            mThemeId = source.readInt();
        } else {
            source.setDataPosition(position);
        }

        id = source.readInt();
        level = source.readInt();
        icon = source.readString();
        config = source.readParcelable(DoodleInfoConfig.class.getClassLoader());
        doodle = source.readParcelable(Doodle.class.getClassLoader());
        ArrayList<DoodleStep> list = source.createTypedArrayList(DoodleStep.CREATOR);
        // addAll appends to the existing lists. Through the CREATOR path they start empty, but a
        // second readFromParcel on the same instance would add to them.
        if (list != null) {
            stepList.addAll(list);
        }
        ArrayList<DoodleStep> reductionList = source.createTypedArrayList(DoodleStep.CREATOR);
        if (reductionList != null) {
            stepReductionList.addAll(reductionList);
        }
    }

    public static final Creator<DoodleInfo> CREATOR = new Creator<DoodleInfo>() {
        @Override
        public DoodleInfo createFromParcel(Parcel in) {
            return new DoodleInfo(in);
        }

        @Override
        public DoodleInfo[] newArray(int size) {
            return new DoodleInfo[size];
        }
    };

}
