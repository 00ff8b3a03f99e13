package com.pelvovik.model;

import android.content.Context;
import android.text.TextUtils;

import com.pelvovik.model.flower.Flower;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.utils.ModeDataUtils;
import com.pelvovik.utils.PathUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * SortModel with the data lists the editor panels need: the resources of a sort (stickers,
 * fonts, masks, effects ...), flower styles, backgrounds and transitions. Each is fetched on a
 * worker thread and handed to a DataCallBack or SortAndDataCallBack on the main thread, with the
 * sort's id.
 */
public class SortModelEx extends SortModel {

    private static final String CODE = "code", DATA = "data", ID = "id", NAME = "name", FILE = "file",
            COVER = "cover", MSG = "msg", UPDATE_TIME = "updatetime", DURATION = "duration";

    public SortModelEx(Context context, String typeUrl, String dataUrl, String type, ICallBack callBack) {
        super(context, typeUrl, dataUrl, type, callBack);
    }

    private interface Parser {
        Object parse(JSONObject object) throws JSONException;
    }

    /**
     * Fetches the data of a sort and posts the parsed items, or the failure.
     */
    private void getData(final String type, final String category, final Parser parser) {
        ThreadPoolUtils.execute(() -> {
            String result = ModeDataUtils.getModeData(mDataUrl, type, category);
            if (TextUtils.isEmpty(result)) {
                postFailed(noReply());
                return;
            }
            try {
                JSONObject root = new JSONObject(result);
                if (root.optInt(CODE, -1) != 0) {
                    postFailed(root.optString(MSG));
                    return;
                }
                List<Object> list = new ArrayList<>();
                JSONArray array = root.optJSONArray(DATA);
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        Object item = parser.parse(array.getJSONObject(i));
                        if (item != null) {
                            list.add(item);
                        }
                    }
                }
                postData(list, category);
            } catch (JSONException e) {
                e.printStackTrace();
                postFailed(e.getMessage());
            }
        });
    }

    private void postFailed(String error) {
        mHandler.post(() -> {
            if (mCallBack != null && !isRecycled) {
                mCallBack.onFailed(error);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void postData(List list, String id) {
        mHandler.post(() -> {
            if (mCallBack == null || isRecycled) {
                return;
            }
            if (mCallBack instanceof DataCallBack) {
                ((DataCallBack) mCallBack).onData(list, id);
            } else if (mCallBack instanceof SortAndDataCallBack) {
                ((SortAndDataCallBack) mCallBack).onData(list, id);
            }
        });
    }

    /**
     * The resources of a sort (ICategoryApi); a downloaded one carries its local file.
     */
    public void getCategory(ISortApi sortApi) {
        final String category = sortApi != null ? sortApi.getId() : null;
        getData(mType, category, object -> {
            String file = object.optString(FILE);
            ICategoryApi api = new ICategoryApi(file, object.optString(COVER), object.optString(NAME));
            api.setId(object.optString(ID));
            api.setDuration(object.optInt(DURATION) * 1000);
            api.setUpdatetime(object.optString(UPDATE_TIME));
            if (!TextUtils.isEmpty(file)) {
                String local = PathUtils.getDownloadZip(file);
                if (PathUtils.fileExists(local)) {
                    api.setLocalPath(local);
                }
            }
            return api;
        });
    }

    /**
     * 花字: the flower styles of a sort; an unpacked one carries its folder.
     */
    public void getFlower(String category) {
        getData(mType, category, object -> {
            String file = object.optString(FILE);
            Flower flower = new Flower(category, object.optString(ID), file, object.optString(COVER));
            flower.setId(object.optString(ID));
            if (!TextUtils.isEmpty(file)) {
                String folder = PathUtils.getDownTemplate(file);
                if (PathUtils.fileExists(folder)) {
                    flower.setLocalPath(folder);
                }
            }
            return flower;
        });
    }

    /**
     * The background pictures of a sort (ImageBean); a downloaded one carries its file.
     */
    public void getBackgroundData(String category) {
        getData(mType, category, object -> {
            String file = object.optString(FILE);
            ImageBean bean = new ImageBean(file, object.optString(COVER));
            String local = PathUtils.getBackgroundPath(file);
            if (!TextUtils.isEmpty(file) && PathUtils.fileExists(local)) {
                bean.setLocalPath(local);
            }
            return bean;
        });
    }

    /**
     * The transitions of a sort (TransitionInfo, local folder where they unpack to).
     */
    public void getTransition(Context context, String category) {
        getData(mType, category, object -> {
            String file = object.optString(FILE);
            TransitionInfo info = new TransitionInfo(file, object.optString(COVER), object.optString(NAME),
                    PathUtils.getFilePath(PathUtils.getRdTransitionPath(), String.valueOf(file.hashCode())),
                    object.optLong(UPDATE_TIME));
            info.setCategory(category);
            info.setResourceId(object.optString(ID));
            return info;
        });
    }
}
