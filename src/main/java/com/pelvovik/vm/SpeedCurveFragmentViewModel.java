/*
 * Builds the speed-curve choices from the asset file speed/curve_speed.json on a pool thread and
 * posts them as one list. Each JSON entry becomes a CurveInfo with a localized name, an asset icon
 * URL and its time/speed points. A fixed "original" entry is always first. copy converts engine
 * curve points into the same SpeedCurveInfo form used by these entries.
 */
package com.pelvovik.vm;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.pelvovik.R;
import com.pelvovik.api.ChangeLanguageHelper;
import com.pelvovik.model.CurveInfo;
import com.pelvovik.model.SpeedCurveInfo;
import com.pelvovik.utils.Utils;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.SpeedCurvePoint;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeedCurveFragmentViewModel extends AndroidViewModel {

    private MutableLiveData<ArrayList<CurveInfo>> mLiveData = new MutableLiveData<>();


    public SpeedCurveFragmentViewModel(Application application) {
        super(application);
    }

    public MutableLiveData<ArrayList<CurveInfo>> getLiveData() {
        return mLiveData;
    }

    public void load() {
        ThreadPoolUtils.executeEx(() -> {
            ArrayList<CurveInfo> arrayList = new ArrayList<>();
            // This entry has id 0, the gray "none" drawable and no curve points. It is added
            // before any parsing, so observers get at least one entry even when the asset is
            // missing or malformed.
            arrayList.add(new CurveInfo(0, Utils.getContext().getString(R.string.original), R.drawable.none_gray, null));

            String text = CoreUtils.getAssetText(getApplication().getAssets(), "speed/curve_speed.json");
            // The language decides which JSON key supplies the name: "name_zh" for Chinese,
            // "name_en" otherwise.
            boolean isZh = ChangeLanguageHelper.isZh(Utils.getContext());
            if (!TextUtils.isEmpty(text)) {
                JSONArray jsonArray;
                try {
                    jsonArray = new JSONArray(text);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        ArrayList<SpeedCurveInfo> curves = new ArrayList<>();
                        String name = jsonObject.optString(isZh ? "name_zh" : "name_en");
                        int id = jsonObject.optInt("id");
                        String icon = "file:///android_asset/speed/" + jsonObject.optString("icon");
                        // A missing "speed_points" array gives the curve an empty point list
                        // rather than null.
                        JSONArray speedPoints = jsonObject.optJSONArray("speed_points");
                        if (speedPoints != null) {
                            for (int j = 0; j < speedPoints.length(); j++) {
                                JSONObject speedPoint = speedPoints.getJSONObject(j);
                                // With org.json, a missing "t" or "s" key yields NaN from
                                // optDouble, and that NaN is carried into the float.
                                SpeedCurveInfo speedCurveInfo = new SpeedCurveInfo((float) speedPoint.optDouble("t"), (float) speedPoint.optDouble("s"));
                                curves.add(speedCurveInfo);
                            }
                        }
                        // No drawable id is passed here; the picture comes from the cover URL set
                        // on the next line.
                        CurveInfo info = new CurveInfo(id, name, -1, curves);
                        info.setCover(icon);
                        arrayList.add(info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            mLiveData.postValue(arrayList);
        });
    }


    /**
     * Copies each SpeedCurvePoint's timeFactor and speed into a new SpeedCurveInfo, keeping the
     * input order. Null or empty input returns an empty list, never null.
     */
    public ArrayList<SpeedCurveInfo> copy(List<SpeedCurvePoint> list) {
        ArrayList<SpeedCurveInfo> mPointCopy = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                mPointCopy.add(new SpeedCurveInfo(list.get(i).timeFactor, list.get(i).speed));
            }
        }
        return mPointCopy;
    }

}
