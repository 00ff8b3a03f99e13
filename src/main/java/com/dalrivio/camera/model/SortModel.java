/*
 * Fetches sort lists, filter lists, effect data and paged music lists through ModeDataUtils,
 * parses the JSON replies and reports through the callback held by BaseModel. Each fetch runs on a
 * ThreadPoolUtils worker. Sort and filter results and their failures are handed to mHandler before
 * reaching the callback, while music results are delivered from the runnable's onEnd. Sort and
 * filter results need a SortAndDataCallBack, and music results reach only a PageCallBack, so the
 * callback type decides which fetches can report back.
 */
package com.dalrivio.camera.model;

import android.text.TextUtils;

import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.pelvovik.utils.ModeDataUtils;
import com.pelvovik.model.ISortApi;
import com.dalrivio.camera.utils.PathUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SortModel extends BaseModel {
    private final String TAG = "SortModel";

    public String mDataUrl;
    private String mTypeUrl;
    private String mType;

    private final static String sCode = "code",
            sName = "name",
            sId = "id",
            sFile = "file",
            sExtra = "extra",
            sExtraBg = "bg",
            sCover = "cover",
            sData = "data",
            sMsg = "msg";

    public SortModel(ICallBack callBack, String typeUrl, String dataUrl, String type) {
        super(callBack);
        this.mTypeUrl = typeUrl;
        this.mDataUrl = dataUrl;
        this.mType = type;
    }

    /**
     * 获取 图标类型
     */
    public void getApiSort() {

        ThreadPoolUtils.execute(() -> {
            final String result = ModeDataUtils.getModeData(mTypeUrl, mType);
            if (TextUtils.isEmpty(result)) {
                // Nothing is posted when no callback is set or the model has been recycled, on
                // both the failure and the success path.
                if (mCallBack == null || isRecycled) {
                    return;
                }
                mHandler.post(() -> mCallBack.onFailed());
                return;
            }

            ArrayList sortApiList = onParseTypeJson(result, mType);
            if (mCallBack == null || isRecycled) {
                return;
            }
            // The callback must implement SortAndDataCallBack, or the cast fails when the posted
            // runnable runs.
            mHandler.post(() -> {
                ((SortAndDataCallBack) mCallBack).onSort(sortApiList);
            });
        });
    }

    /**
     * Returns an empty list for a nonzero or missing code or an empty data array; if a
     * JSONException stops it partway, the entries built before the error are returned.
     */
    public static ArrayList<ISortApi> onParseTypeJson(String result, String type) {
        ArrayList<ISortApi> ArrayList = new ArrayList<>();
        try {
            JSONObject rootObject = new JSONObject(result);
            int code = rootObject.getInt(sCode);
            if (code == 0) {
                JSONArray jsonArray = rootObject.getJSONArray(sData);
                if (null != jsonArray) {
                    int len = jsonArray.length();
                    if (len > 0) {
                        // subtitles and stickers with several sorts skip entries without an unchecked icon
                        boolean isBgColorTag = (("sub_title".equals(type) || "stickers".equals(type)) && len > 1);
                        // For type "stickers" with three entries, one lacking icon_unchecked, two
                        // entries are returned; with a single entry nothing is skipped, even
                        // without that icon.
                        for (int i = 0; i < len; i++) {
                            JSONObject SilType = jsonArray.getJSONObject(i);
                            String icon_unchecked = SilType.optString("icon_unchecked");
                            if (isBgColorTag && TextUtils.isEmpty(icon_unchecked)) {
                                continue;
                            }

                            ISortApi apiType = new ISortApi();
                            apiType.setId(SilType.optString(sId));
                            String name = SilType.optString(sName, "");
                            // optString with a default gives "" for a missing key, and names are
                            // trimmed, so "  Retro " becomes "Retro".
                            apiType.setName(!TextUtils.isEmpty(name) ? name.trim() : "");
                            String name_en = SilType.optString("name_en", "");
                            apiType.setNameEn(!TextUtils.isEmpty(name_en) ? name_en.trim() : "");
                            apiType.setAppkey(SilType.optString("appkey"));
                            apiType.setType(SilType.optString("type"));
                            apiType.setIcon(SilType.optString("icon"));
                            apiType.setIconUnchecked(icon_unchecked);
                            apiType.setIconChecked(SilType.optString("icon_checked"));
                            apiType.setUpdatetime(SilType.optString("updatetime"));
                            // extra is optional; without it setBgColor is not called.
                            JSONObject extra = SilType.optJSONObject(sExtra);
                            if (null != extra) {
                                apiType.setBgColor(extra.optString(sExtraBg));
                            }
                            ArrayList.add(apiType);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ArrayList;
    }

    /**
     * 獲取 滤镜数据
     */
    public void getFilterData(final String id, final String name) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                // Filter lists are requested with the fixed type filter2 and the sort id.
                final String result = ModeDataUtils.getModeData(mDataUrl, "filter2", id);
                if (TextUtils.isEmpty(result)) {
                    if (mCallBack == null) {
                        return;
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCallBack.onFailed();
                        }
                    });
                    return;
                }

                onParseFilterDataJson(result, id, name);
            }
        });
    }

    private void onParseFilterDataJson(String result, final String id, final String name) {
        try {
            JSONObject rootObject = new JSONObject(result);
            int code = rootObject.getInt(sCode);
            if (code == 0) {
                JSONArray jsonArray = rootObject.getJSONArray(sData);
                if (null != jsonArray) {
                    int len = jsonArray.length();
                    final List<WebFilterInfo> webFilterList = new ArrayList<>();
                    if (len > 0) {
                        // isSpecial marks the one sort name, written as an escaped literal, whose
                        // items keep their server names.
                        final boolean isSpecial = "\u7cbe\u9009".equals(name);
                        // Picks the prefix for generated item names: the full name when special,
                        // empty or at most three characters, otherwise only its first character.
                        // For name "Vintage" items become V1, V2, V3; for "Sky" they become Sky1,
                        // Sky2.
                        String filterName = name;
                        if (isSpecial || TextUtils.isEmpty(name)) {
                            filterName = name;
                        } else if (name.length() > 3) {
                            filterName = name.substring(0, 1);
                        }
                        for (int i = 0; i < len; i++) {
                            JSONObject SilType = jsonArray.getJSONObject(i);
                            // getString throws when name, file or cover is missing, and the whole
                            // list is then dropped and onFailed is posted.
                            String s_name = SilType.getString(sName);
                            String url = SilType.getString(sFile);
                            String cover = SilType.getString(sCover);
                            long updatetime = SilType.optLong("updatetime");
                            if (!isSpecial) {
                                // Numbering starts at 1 and follows array order, and the server
                                // name is not used.
                                s_name = filterName + (i + 1);
                            }
                            webFilterList.add(new WebFilterInfo(url, cover, s_name, "", updatetime));
                        }
                    }

                    // An empty data array gets here too and is posted as an empty list.
                    final List fixList = fixFilterState(webFilterList, id);

                    if (mCallBack == null || isRecycled) {
                        return;
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((SortAndDataCallBack) mCallBack).onData(fixList, id);
                        }
                    });
                }
            } else {
                if (mCallBack == null) {
                    return;
                }
                mHandler.post(() -> mCallBack.onFailed());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse error posts onFailed, so a malformed reply is reported as a failure rather
            // than as a partial list.
            if (mCallBack != null) {
                mHandler.post(() -> mCallBack.onFailed());
            }
        }
    }

    /**
     * 修正滤镜的起始状态
     *
     * @param list 可能错乱的滤镜
     * @return 修正后的滤镜
     */
    private ArrayList<WebFilterInfo> fixFilterState(List<WebFilterInfo> list, String id) {
        // Rebuilds each filter with id 0 in place of the unregistered default, tags it with the
        // sort id and marks the ends. For three filters, index 0 is the start item, index 2 the
        // end item and index 1 neither; a single filter is both, and an empty list returns empty.
        ArrayList<WebFilterInfo> fixList = new ArrayList<>();
        int size = list.size();
        WebFilterInfo info;
        String url, name, cover;
        long updatetime;
        for (int i = 0; i < size; i++) {
            info = list.get(i);
            url = info.getUrl();
            name = info.getName();
            cover = info.getCover();
            updatetime = info.getUpdatetime();
            fixList.add(new WebFilterInfo(0, url, cover, name, "", updatetime));
            fixList.get(i).setGroupId(id);
            if (i == 0)
                fixList.get(i).setStartItem(true);
            if (i == size - 1)
                fixList.get(i).setEndItem(true);
        }
        return fixList;
    }

    /**
     * 獲取 特效数据
     */
    public void getEffectsData(final String id, final String name) {
        ThreadPoolUtils.execute(() -> {
            // Effect data is requested with the fixed type specialeffects and the sort id; an
            // empty reply posts onFailed when a callback is set.
            final String result = ModeDataUtils.getModeData(mDataUrl, "specialeffects", id);
            if (TextUtils.isEmpty(result)) {
                if (mCallBack == null) {
                    return;
                }

                mHandler.post(() -> mCallBack.onFailed());
                return;
            }

            onParseEffectsDataJson(result, id, name);
        });
    }

    /**
     * 预先缓存数据
     */
    public void preLoad(String sort, String type) {
        // Arguments go to getModeData as type then sort, the reverse of this method's order,
        // matching the url, type, id order of the other fetches; the returned string is dropped
        // and no callback is made.
        ThreadPoolUtils.executeEx(() -> ModeDataUtils.getModeData(mDataUrl, type, sort));
    }

    private void onParseEffectsDataJson(String result, final String id, final String name) {
        boolean isTimeEffect = Integer.toString(71).equals(id);
        try {
            JSONObject rootObject = new JSONObject(result);
            int code = rootObject.getInt(sCode);
            if (code == 0) {
                rootObject.getJSONArray(sData);
            } else {
                if (mCallBack == null) {
                    return;
                }
                mHandler.post(() -> mCallBack.onFailed());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Keys inside the music reply's data object; the item array sits under a second data key
     * nested in the first.
     */
    private static final String sMusicList = "data";
    private static final String sFilename = "file";
    private static final String sMusicName = "name";
    private static final String sDuration = "duration";

    public static interface PageCallBack<T> extends ICallBack {
        public void onData(List<T> list, String id, int currentPage, int lastPage);
    }

    /**
     * Callback that getApiSort and the filter parser cast mCallBack to; onSort gets sort entries,
     * and onData gets a filter list with the sort id it belongs to.
     */
    public static interface SortAndDataCallBack extends ICallBack {
        public void onSort(ArrayList<ISortApi> list);

        public void onData(List list, String id);
    }

    public void getMusic(final String type, final String id, final int page) {

        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            // Each getMusic call builds its own runnable, so the list, message and page numbers
            // are not shared between requests; onEnd reads what onBackground stored.
            private final List<MusicData> mMusicList = new ArrayList<>();
            private String mMsg;

            private int mCurrentPage;
            private int mLastPage;

            @Override
            public void onBackground() {

                String result = ModeDataUtils.getModeData(mDataUrl, type, id, page);
                if (!TextUtils.isEmpty(result)) {
                    onParseSoundJson(result);
                }
            }

            private void onParseSoundJson(String result) {
                try {
                    JSONObject rootObject = new JSONObject(result);
                    int code = rootObject.getInt(sCode);
                    if (code == 0) {
                        JSONObject data = rootObject.getJSONObject(sData);
                        mCurrentPage = data.getInt("current_page");
                        mLastPage = data.getInt("last_page");
                        JSONArray jsonArray = data.getJSONArray(sMusicList);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject music = jsonArray.getJSONObject(i);
                            final String musicUrl = music.optString(sFilename);
                            final String musicName = music.optString(sMusicName);
                            // Duration arrives in seconds and is stored in milliseconds, so 30
                            // becomes 30000; a missing value gives 0.
                            final int duration = music.optInt(sDuration) * 1000;
                            final MusicData musicData = new MusicData(musicUrl, musicName);
                            musicData.setDuration(duration);
                            musicData.setLocalPath(PathUtils.getMusicPath(musicData.getMusicUrl()));
                            mMusicList.add(musicData);
                        }
                    } else {
                        mMsg = rootObject.optString("msg");
                    }
                } catch (JSONException e) {
                    // Items parsed before a JSONException stay in the list and are still delivered
                    // by onEnd.
                    e.printStackTrace();
                    mMsg = e.getMessage();
                }
            }

            @Override
            public void onEnd() {
                // An empty list, from an empty reply, a nonzero code, an early parse error or an
                // empty array, goes to BaseModel's onFailed before the callback and recycled
                // checks below.
                if (mMusicList.size() <= 0) {
                    SortModel.this.onFailed();
                    return;
                }

                if (mCallBack == null || isRecycled) {
                    return;
                }

                // Only a PageCallBack receives the music list, called directly from onEnd rather
                // than through mHandler; any other callback type gets nothing.
                if (mCallBack instanceof PageCallBack) {
                    ((PageCallBack) mCallBack).onData(mMusicList, id, mCurrentPage, mLastPage);
                }
            }
        });
    }
}
