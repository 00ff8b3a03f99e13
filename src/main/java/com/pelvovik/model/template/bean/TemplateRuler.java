/*
 * Stores a template's guide-line settings as a RulerInfo and converts them to and from JSON:
 * visibility, locking, horizontal and vertical counts, a list of dotted lines each with a
 * direction and a value, and whether the area is visible. readJson and setData replace the held
 * RulerInfo; getData returns it as-is and toJson writes it. No files belong to it, so moveFile has
 * nothing to copy.
 */
package com.pelvovik.model.template.bean;

import com.pelvovik.model.ruler.DottedInfo;
import com.pelvovik.model.ruler.RulerInfo;
import com.pelvovik.model.ruler.RulerType;
import com.pelvovik.model.template.BaseInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 辅助线
 */
public class TemplateRuler implements BaseInfo<RulerInfo> {
    private static final String KEY_VISIBLE = "visible";
    private static final String KEY_LOCKING = "locking";
    private static final String KEY_HORIZONTAL_NUM = "horizontal";
    private static final String KEY_VERTICAL_NUM = "vertical";
    private static final String KEY_DOTTED = "dotted";
    private static final String KEY_DOTTED_DIRECTION = "direction";
    private static final String KEY_DOTTED_DIRECTION_HOR = "horizontal";
    private static final String KEY_DOTTED_DIRECTION_VER = "vertical";
    private static final String KEY_DOTTED_VALUE = "value";
    private static final String KEY_AREA = "area";

    /**
     * Null until setData gets a non-null value or readJson runs.
     */
    private RulerInfo mRulerInfo;

    @Override
    public RulerInfo getData(String basePath) {
        // basePath is ignored because the ruler holds no file paths.
        return mRulerInfo;
    }

    @Override
    public boolean setData(RulerInfo rulerInfo) {
        // A null argument keeps the previous RulerInfo yet still reports true; otherwise
        // rulerInfo.copy() is stored instead of the caller's instance.
        if (rulerInfo != null) {
            mRulerInfo = rulerInfo.copy();
        }
        return true;
    }

    @Override
    public boolean readJson(JSONObject jsonObject) {
        // A fresh RulerInfo is made on each read, so values from an earlier read do not carry
        // over; missing keys give false or 0.
        mRulerInfo = new RulerInfo();
        mRulerInfo.setVisible(jsonObject.optBoolean(KEY_VISIBLE));
        mRulerInfo.setLocking(jsonObject.optBoolean(KEY_LOCKING));
        mRulerInfo.setHorizontalNum(jsonObject.optInt(KEY_HORIZONTAL_NUM));
        mRulerInfo.setVerticalNum(jsonObject.optInt(KEY_VERTICAL_NUM));
        JSONArray jsonArray = jsonObject.optJSONArray(KEY_DOTTED);
        // Without a dotted array, the new RulerInfo keeps its default dotted list.
        if (jsonArray != null) {
            ArrayList<DottedInfo> dottedList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.optJSONObject(i);
                // A missing value reads as NaN.
                float value = (float) object.optDouble(KEY_DOTTED_VALUE);
                String type = object.optString(KEY_DOTTED_DIRECTION);
                // Any direction other than "horizontal", including a missing one, becomes
                // VERTICAL.
                if (KEY_DOTTED_DIRECTION_HOR.equals(type)) {
                    dottedList.add(new DottedInfo(RulerType.HORIZONTAL, value));
                } else {
                    dottedList.add(new DottedInfo(RulerType.VERTICAL, value));
                }
            }
            mRulerInfo.setDottedList(dottedList);
        }
        mRulerInfo.setVisibleArea(jsonObject.optBoolean(KEY_AREA));
        return true;
    }

    @Override
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        // With no RulerInfo, an empty object is returned.
        if (mRulerInfo != null) {
            try {
                jsonObject.put(KEY_VISIBLE, mRulerInfo.isVisible());
                jsonObject.put(KEY_LOCKING, mRulerInfo.isLocking());
                jsonObject.put(KEY_HORIZONTAL_NUM, mRulerInfo.getHorizontalNum());
                jsonObject.put(KEY_VERTICAL_NUM, mRulerInfo.getVerticalNum());
                // The dotted key is always written, as an empty array when there are no dotted
                // lines.
                JSONArray jsonArray = new JSONArray();
                ArrayList<DottedInfo> dottedList = mRulerInfo.getDottedList();
                if (dottedList != null && dottedList.size() > 0) {
                    for (DottedInfo dottedInfo : dottedList) {
                        JSONObject object = new JSONObject();
                        // A non-finite value is left out and reads back as NaN, as when it is missing.
                        if (!Double.isNaN(dottedInfo.getValue()) && !Double.isInfinite(dottedInfo.getValue())) {
                            object.put(KEY_DOTTED_VALUE, dottedInfo.getValue());
                        }
                        if (dottedInfo.getType() == RulerType.HORIZONTAL) {
                            object.put(KEY_DOTTED_DIRECTION, KEY_DOTTED_DIRECTION_HOR);
                        } else {
                            object.put(KEY_DOTTED_DIRECTION, KEY_DOTTED_DIRECTION_VER);
                        }
                        jsonArray.put(object);
                    }
                }
                jsonObject.put(KEY_DOTTED, jsonArray);
                jsonObject.put(KEY_AREA, mRulerInfo.isVisibleArea());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    @Override
    public boolean moveFile(String basePath, String dirPath, String dirName) {
        return true;
    }
}
