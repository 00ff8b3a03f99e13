/*
 * Fetches material lists from a server. Each public fetch runs ModeDataUtils.getModeData on a
 * ThreadPoolUtils worker, accepts the JSON reply only when code is 0, maps its data array into
 * model objects and posts the result to the main looper. Which callback method runs depends on the
 * sub-interface mCallBack implements, and a result the callback has no interface for is dropped.
 * Empty replies report the network message, non-zero codes the server's msg and JSON errors the
 * exception text, all through onFailed. recycle stops any later delivery.
 */
package com.pelvovik.mvp.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.pelvovik.R;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.AnimPaint;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.WebMusicInfo;
import com.pelvovik.model.template.TemplateShowInfo;
import com.pelvovik.utils.ModeDataUtils;
import com.pelvovik.utils.PathUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络素材: 在工作线程里请求分类 (mTypeUrl) 与数据 (mDataUrl)，结果在主线程交给 mCallBack
 */
public class SortModel {

    /**
     * These are the JSON keys shared by the replies; DATA names both the top-level payload and the
     * nested array inside a music page.
     */
    private static final String CODE = "code", DATA = "data", ID = "id", NAME = "name", FILE = "file",
            COVER = "cover", EXTRA = "extra", MSG = "msg";

    protected final Context mContext;
    protected final String mTypeUrl;
    protected final String mDataUrl;
    protected final String mType;
    protected ICallBack mCallBack;
    /**
     * The handler is bound to the main looper, so every callback runs on the UI thread even though
     * requests finish on workers.
     */
    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * recycle writes this flag and the posted runnables read it; it is volatile so the write is
     * seen across threads.
     */
    protected volatile boolean isRecycled = false;

    /**
     * @param typeUrl 分类的地址
     * @param dataUrl 数据的地址
     * @param type    素材类型
     */
    public SortModel(Context context, String typeUrl, String dataUrl, String type, ICallBack callBack) {
        mContext = context;
        mTypeUrl = typeUrl;
        mDataUrl = dataUrl;
        mType = type;
        // The callback is kept until recycle, and its sub-interfaces decide which fetch results it
        // can receive.
        mCallBack = callBack;
    }

    public interface ICallBack {
        /**
         * onFailed is the one method every fetch may call, whatever the callback's sub-interface.
         */
        void onFailed(String error);
    }

    /**
     * 分类
     */
    public interface SortCallBack extends ICallBack {
        void onSort(ArrayList<ISortApi> list);
    }

    /**
     * 数据
     */
    public interface DataCallBack extends ICallBack {
        /**
         * The list is raw: it holds ICategoryApi, TemplateShowInfo or AnimInfo entries depending
         * on which fetch produced it.
         */
        void onData(List list, String id);
    }

    /**
     * 分页的数据
     */
    public interface PageCallBack<T> extends ICallBack {
        /**
         * currentPage and lastPage come from the music reply so the caller can tell whether more
         * pages remain.
         */
        void onData(List<T> list, String id, int currentPage, int lastPage);
    }

    /**
     * 分类与数据
     */
    public interface SortAndDataCallBack<T> extends ICallBack {
        void onSort(ArrayList<ISortApi> list);

        void onData(List<T> list, String id);
    }

    /**
     * 释放: 之后不再回调
     */
    public void recycle() {
        isRecycled = true;
        // Clearing the queue drops results already posted. A worker still running can post later,
        // and those runnables stop on the flag and the null callback.
        mHandler.removeCallbacksAndMessages(null);
        mCallBack = null;
    }

    private void postFailed(String error) {
        mHandler.post(() -> {
            if (mCallBack != null && !isRecycled) {
                mCallBack.onFailed(error);
            }
        });
    }

    private void postSort(ArrayList<ISortApi> list) {
        mHandler.post(() -> {
            if (mCallBack == null || isRecycled) {
                return;
            }
            // SortCallBack is tested first, and a callback that only implements DataCallBack or
            // PageCallBack receives no sort result.
            if (mCallBack instanceof SortCallBack) {
                ((SortCallBack) mCallBack).onSort(list);
            } else if (mCallBack instanceof SortAndDataCallBack) {
                ((SortAndDataCallBack) mCallBack).onSort(list);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void postData(List list, String id) {
        mHandler.post(() -> {
            if (mCallBack == null || isRecycled) {
                return;
            }
            // Data follows the same order, DataCallBack before SortAndDataCallBack, and the list
            // is passed unchecked, so its element type must match what the callback expects.
            if (mCallBack instanceof DataCallBack) {
                ((DataCallBack) mCallBack).onData(list, id);
            } else if (mCallBack instanceof SortAndDataCallBack) {
                ((SortAndDataCallBack) mCallBack).onData(list, id);
            }
        });
    }

    /**
     * 分类 (mType)
     */
    public void getApiSort() {
        getSort(mType, 0);
    }

    /**
     * 分类, 只要版本不低于 minVer 的
     */
    public void getApiSort(int minVer) {
        // A minVer of 0 or below turns the version filter off, as getApiSort() does.
        getSort(mType, minVer);
    }

    /**
     * 模板的分类 (上传模板时选择)
     */
    public void getTemplateSort(String type) {
        getSort(type, 0);
    }

    private void getSort(String type, int minVer) {
        ThreadPoolUtils.execute(() -> {
            // The blocking request runs on the worker, and a null or empty reply is reported as a
            // network problem.
            String result = ModeDataUtils.getModeData(mTypeUrl, type);
            if (TextUtils.isEmpty(result)) {
                postFailed(noReply());
                return;
            }
            ArrayList<ISortApi> list = parseSort(result, minVer);
            if (list == null) {
                // A null parse covers both a non-zero code and bad JSON, and getMessage then
                // yields the msg field or the parser's text.
                postFailed(getMessage(result));
            } else {
                postSort(list);
            }
        });
    }

    /**
     * @return 分类, code 不为 0 或 json 错误时为 null
     */
    private static ArrayList<ISortApi> parseSort(String result, int minVer) {
        try {
            JSONObject root = new JSONObject(result);
            // A missing code reads as -1, so only an explicit 0 counts as success.
            if (root.optInt(CODE, -1) != 0) {
                return null;
            }
            ArrayList<ISortApi> list = new ArrayList<>();
            JSONArray array = root.optJSONArray(DATA);
            if (array == null) {
                // A reply without a data array is a success with an empty list, not a failure.
                return list;
            }
            for (int i = 0; i < array.length(); i++) {
                // getJSONObject throws on an element that is not an object, which fails the whole
                // parse instead of skipping that entry.
                JSONObject object = array.getJSONObject(i);
                // Entries of a version below minVer need a newer client and are left out.
                if (minVer > 0 && object.has("version") && object.optInt("version") < minVer) {
                    // With minVer 3, an entry of version 2 is skipped, while version 3 and entries
                    // with no version key are kept.
                    continue;
                }
                ISortApi api = new ISortApi();
                api.setId(object.optString(ID));
                // The two name fields are trimmed; the other strings are taken from optString as
                // they come.
                api.setName(object.optString(NAME, "").trim());
                api.setNameEn(object.optString("name_en", "").trim());
                api.setAppkey(object.optString("appkey"));
                api.setType(object.optString("type"));
                api.setIcon(object.optString("icon"));
                api.setIconChecked(object.optString("icon_checked"));
                api.setIconUnchecked(object.optString("icon_unchecked"));
                api.setUpdatetime(object.optString("updatetime"));
                JSONObject extra = object.optJSONObject(EXTRA);
                if (extra != null) {
                    api.setBgColor(extra.optString("bg"));
                }
                list.add(api);
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * No reply: the server could not be reached
     */
    protected String noReply() {
        // Without a context the failure message is an empty string.
        return mContext == null ? "" : mContext.getString(R.string.please_check_network);
    }

    private static String getMessage(String result) {
        if (TextUtils.isEmpty(result)) {
            return "";
        }
        try {
            return new JSONObject(result).optString(MSG);
        } catch (JSONException e) {
            // When the reply is not JSON, the parser's message stands in for msg.
            return e.getMessage();
        }
    }

    /**
     * 某分类下的素材, 交给 DataCallBack (List&lt;ICategoryApi&gt;, 分类 id)
     */
    public void getCategory(final String sortId) {
        ThreadPoolUtils.execute(() -> {
            // sortId goes into the request and comes back as the onData id, so the caller can
            // match the reply to the category it asked for.
            String result = ModeDataUtils.getModeData(mDataUrl, mType, sortId);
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
                List<ICategoryApi> list = new ArrayList<>();
                JSONArray array = root.optJSONArray(DATA);
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        ICategoryApi api = new ICategoryApi(object.optString(FILE), object.optString(COVER), object.optString(NAME));
                        api.setId(object.optString(ID));
                        api.setUpdatetime(object.optString("updatetime"));
                        list.add(api);
                    }
                }
                postData(list, sortId);
            } catch (JSONException e) {
                e.printStackTrace();
                postFailed(e.getMessage());
            }
        });
    }

    /**
     * 某分类下的一页音乐, 交给 PageCallBack&lt;WebMusicInfo&gt;
     */
    public void getMusic(final String type, final String id, final int page) {
        ThreadPoolUtils.execute(() -> {
            String result = ModeDataUtils.getModeData(mDataUrl, type, id, page);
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
                // A music page nests its list: data is an object with paging fields and its own
                // data array. getJSONObject throws if data is not an object, which ends in
                // onFailed.
                JSONObject data = root.getJSONObject(DATA);
                int currentPage = data.optInt("current_page", page);
                // Without paging fields, a request for page 2 reports current page 2 and last page
                // 2, so the caller treats it as the last page.
                int lastPage = data.optInt("last_page", currentPage);
                JSONArray array = data.optJSONArray(DATA);
                List<WebMusicInfo> list = new ArrayList<>();
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject music = array.getJSONObject(i);
                        WebMusicInfo info = new WebMusicInfo();
                        String url = music.optString(FILE);
                        info.setMusicUrl(url);
                        info.setMusicName(music.optString(NAME));
                        // The server gives seconds.
                        info.setDuration(music.optInt("duration") * 1000L);
                        info.setLocalPath(PathUtils.getMusicPath(url));
                        list.add(info);
                    }
                }
                // This is posted directly instead of through postData because the page callback
                // takes extra arguments. A null callback fails the instanceof test, so nothing
                // runs.
                mHandler.post(() -> {
                    if (mCallBack instanceof PageCallBack && !isRecycled) {
                        ((PageCallBack<WebMusicInfo>) mCallBack).onData(list, id, currentPage, lastPage);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
                postFailed(e.getMessage());
            }
        });
    }

    /**
     * 某分类下的模板, 交给 DataCallBack (List&lt;TemplateShowInfo&gt;, type)
     */
    public void getTemplate(final String category, final String type) {
        // A null keyword asks for the plain category list.
        getTemplate(category, type, null);
    }

    /**
     * @param keyword the words searched for (category "search"), or null
     */
    public void getTemplate(final String category, final String type, final String keyword) {
        ThreadPoolUtils.execute(() -> {
            // Unlike getCategory, this request sends the type argument instead of mType.
            String result = ModeDataUtils.getModeData(mDataUrl, type, category, -1, keyword);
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
                List<TemplateShowInfo> list = new ArrayList<>();
                JSONArray array = root.optJSONArray(DATA);
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        TemplateShowInfo info = new TemplateShowInfo();
                        info.setId(object.optString(ID));
                        info.setName(object.optString(NAME));
                        info.setCover(object.optString(COVER));
                        info.setFile(object.optString(FILE));
                        info.setDescription(object.optString("description"));
                        // The server's updatetime is stored as the create time.
                        info.setCreateTime(object.optString("updatetime"));
                        list.add(info);
                    }
                }
                // The id handed back is type, not category.
                postData(list, type);
            } catch (JSONException e) {
                e.printStackTrace();
                postFailed(e.getMessage());
            }
        });
    }

    /**
     * 某分类下的动画, 交给 SortAndDataCallBack&lt;AnimInfo&gt;; 回调的 id 是 type
     *
     * @param type 动画类型 (入场、出场、组合)
     */
    public void getNewAnim(final String category, final int type) {
        ThreadPoolUtils.execute(() -> {
            // Only mType and category are sent; the animation type just tags the parsed entries
            // and the callback id.
            String result = ModeDataUtils.getModeData(mDataUrl, mType, category);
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
                List<AnimInfo> list = new ArrayList<>();
                JSONArray array = root.optJSONArray(DATA);
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String file = object.optString(FILE);
                        AnimInfo info = new AnimInfo(object.optString(NAME), file, object.optString(COVER));
                        info.setResourceId(object.optString(ID));
                        info.setAnimType(type);
                        // the folder it is unpacked to (AnimDataAdapter unzips into it)
                        String local = PathUtils.getDownloadPath(file);
                        info.setLocalFilePath(local);
                        // The downloaded flag reflects whether the path existed at parse time, and
                        // nothing here refreshes it later.
                        info.setDownloaded(PathUtils.fileExists(local));
                        list.add(info);
                    }
                }
                // type becomes the string id, so type 2 arrives as "2".
                postData(list, String.valueOf(type));
            } catch (JSONException e) {
                e.printStackTrace();
                postFailed(e.getMessage());
            }
        });
    }

    /**
     * 画笔列表
     *
     * @return 解析到的画笔, 内容为空或错误时为空列表
     */
    public static List<AnimPaint> parsePaintList(String result) {
        // This runs on the caller's thread and never returns null.
        List<AnimPaint> list = new ArrayList<>();
        if (TextUtils.isEmpty(result)) {
            return list;
        }
        try {
            JSONObject root = new JSONObject(result);
            if (root.optInt(CODE, -1) != 0) {
                // A non-zero code gives an empty list, which looks the same as a reply with no
                // entries.
                return list;
            }
            JSONArray array = root.optJSONArray(DATA);
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    AnimPaint paint = new AnimPaint(object.optString(ID), object.optString(COVER), object.optString(FILE));
                    // the folder its zip unpacks to (AnimPaintAdapter unzips into it)
                    paint.setLocalPath(PathUtils.getDownloadPath(paint.getUrl()));
                    list.add(paint);
                }
            }
        } catch (JSONException e) {
            // Entries parsed before a bad element stay in the list, so a JSON error can return a
            // partial result.
            e.printStackTrace();
        }
        return list;
    }
}
