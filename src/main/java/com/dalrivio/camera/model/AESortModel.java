/*
 * Loads two kinds of category content lists, recorder AE templates and particle effects, through
 * ModeDataUtils using the inherited mDataUrl. Each public method fetches on a ThreadPoolUtils
 * worker and parses a JSON envelope whose "code" must be 0 and whose "data" array holds one object
 * per item. It builds AETemplateInfo or ParticleInfo objects from those entries. Results and
 * failures are posted through the inherited mHandler, so callbacks run on that handler's thread
 * rather than the worker. The inherited isRecycled flag suppresses or shortens delivery once set.
 * mCallBack must be a SortAndDataCallBack for the success path, since it is cast before onData.
 */
package com.dalrivio.camera.model;

import android.text.TextUtils;

import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.pelvovik.utils.ModeDataUtils;
import com.dalrivio.camera.utils.PathUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AESortModel extends SortModel {

    public AESortModel(ICallBack callBack, String mDataUrl, String localPath, String suffix) {
        super(callBack, mDataUrl, localPath, suffix);
    }
    /**
     * 获取录制AE模板数据
     */
    public void getRecorderAE(final String category) {
        // Network fetch and parsing both run on the worker; only the callbacks are posted to
        // mHandler.
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                String json = ModeDataUtils.getModeData(mDataUrl, "recorderAE", category);
                // A null or empty response is treated as failure without attempting to parse.
                if (!TextUtils.isEmpty(json)) {
                    onParseRecorderAEDataJson(json, category);
                } else {
                    if (null != mCallBack) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mCallBack.onFailed();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * AE模板资源解析
     */
    private void onParseRecorderAEDataJson(String json, final String category) {
        try {
            JSONObject jso = new JSONObject(json);
            int code = jso.getInt("code");
            if (code == 0) {
                JSONArray jsonArray = jso.optJSONArray("data");
                // If "data" is absent, optJSONArray returns null and neither onData nor onFailed
                // is posted, so the caller gets no callback at all.
                if (jsonArray != null) {
                    final int length = jsonArray.length();
                    final ArrayList<AETemplateInfo> list = new ArrayList<>();
                    for (int i = 0; i < length; i++) {
                        // Checked on each entry so a recycled model stops early; the isRecycled
                        // check before posting then also drops the partial list.
                        if (isRecycled)
                            break;
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        if (jsonObject == null) {
                            continue;
                        }
                        // "file" is required: if it is absent, getString throws and the whole
                        // parse ends with onFailed.
                        String filter = jsonObject.getString("file");
                        String name = jsonObject.optString("name");
                        String icon = jsonObject.optString("cover");
                        // A missing update time becomes 0 and is stored as the string "0".
                        long updateTime = jsonObject.optLong("updatetime", 0);
                        final AETemplateInfo info = new AETemplateInfo();
                        info.setUrl(filter);
                        info.setIconPath(icon);
                        info.setName(name);
                        info.setUpdatetime(String.valueOf(updateTime));
                        list.add(info);
                    }

                    // An empty "data" array still reaches here and delivers an empty list.
                    if (null != mCallBack && !isRecycled) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ((SortAndDataCallBack) mCallBack).onData(list, category);
                            }
                        });
                    }
                }
            } else {
                // Any non-zero code is reported as onFailed, regardless of its value.
                if (null != mCallBack) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCallBack.onFailed();
                        }
                    });
                }
            }
        } catch (JSONException e) {
            // Malformed JSON is printed and reported as onFailed.
            e.printStackTrace();
            if (null != mCallBack) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCallBack.onFailed();
                    }
                });
            }
        }
    }

    public void getParticleData(final String category) {
        // Same fetch-then-parse flow as getRecorderAE, but for the "shoot_particle" data type.
        ThreadPoolUtils.execute(() -> {
            String json = ModeDataUtils.getModeData(mDataUrl, "shoot_particle", category);
            if (!TextUtils.isEmpty(json)) {
                onParseParticleDataJson(json, category);
            } else {
                // Unlike the AE path, an empty response is not reported once the model is
                // recycled.
                if (null != mCallBack && !isRecycled) {
                    mHandler.post(() -> mCallBack.onFailed());
                }
            }
        });
    }

    private void onParseParticleDataJson(String json, final String category) {
        try {
            JSONObject jso = new JSONObject(json);
            int code = jso.getInt("code");
            if (code == 0) {
                // getJSONArray throws when "data" is missing, so here a missing array ends in
                // onFailed instead of silence.
                JSONArray jsonArray = jso.getJSONArray("data");
                int length = jsonArray.length();
                // Zero entries post nothing, neither an empty list nor onFailed.
                if (length > 0) {
                    final ArrayList<ParticleInfo> list = new ArrayList<>();
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String name = jsonObject.optString("name");
                        // optString yields an empty string for a missing "file", so every entry is
                        // kept even without one; that value also builds the local path below.
                        String mFile = jsonObject.optString("file");
                        String cover = jsonObject.optString("cover");
                        ParticleInfo particleInfo = new ParticleInfo(category, mFile);
                        particleInfo.setName(name);
                        particleInfo.setCover(cover);
                        // The local path is derived from the file value alone, so entries with the
                        // same file share a path.
                        particleInfo.setLocalPath(PathUtils.getParticle(mFile));
                        list.add(particleInfo);
                    }
                    // isRecycled is checked only here, once after the loop, so the whole array is
                    // always parsed first.
                    if (null != mCallBack && !isRecycled) {
                        mHandler.post(() -> {
                            ((SortAndDataCallBack) mCallBack).onData(list, category);
                        });
                    }
                }
            } else {
                if (null != mCallBack) {
                    mHandler.post(() -> mCallBack.onFailed());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (null != mCallBack) {
                mHandler.post(() -> mCallBack.onFailed());
            }
        }
    }
}
