/*
 * Builds form parameters for the material server and posts them with HttpClient, returning the
 * reply text. Once init has set the app key, every request includes it. The shorter overloads pass
 * null for category and keyword and -1 for page, and the full overload then leaves those
 * parameters out.
 */
package com.pelvovik.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alvaza.base.http.NameValuePair;
import com.alvaza.base.net.HttpClient;

import java.util.ArrayList;

/**
 * 网络素材数据: 以 appkey 与素材类型请求素材服务器
 */
public class ModeDataUtils {

    /**
     * Shared by all requests. While it is null or empty, no appkey parameter is sent.
     */
    private static String mAppKey;

    public static void init(String appKey, Context context) {
        mAppKey = appKey;
    }

    public static String getAppkey() {
        return mAppKey;
    }

    /**
     * 某类素材 (或分类)
     */
    public static String getModeData(String url, String type) {
        return getModeData(url, type, null, -1);
    }

    /**
     * 某分类下的素材
     */
    public static String getModeData(String url, String type, String category) {
        return getModeData(url, type, category, -1);
    }

    /**
     * 某分类下某一页的素材
     *
     * @param page 从 1 开始; 小于 1 时不分页
     * @return 服务器的回复, 地址为空或请求失败时为空串
     */
    public static String getModeData(String url, String type, String category, int page) {
        return getModeData(url, type, category, page, null);
    }

    /**
     * 搜索的素材 (分类为 "search"): 名字含 keyword 的
     */
    public static String getModeData(String url, String type, String category, int page, String keyword) {
        // An empty url returns "" without any network call. Otherwise HttpClient.post returns the
        // reply directly, so the calling thread waits for the request.
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        ArrayList<NameValuePair> list = new ArrayList<>();
        // Each optional parameter is added only when it has a value, so null and empty strings are
        // never sent.
        if (!TextUtils.isEmpty(mAppKey)) {
            list.add(new NameValuePair("appkey", mAppKey));
        }
        if (!TextUtils.isEmpty(type)) {
            list.add(new NameValuePair("type", type));
        }
        if (!TextUtils.isEmpty(category)) {
            list.add(new NameValuePair("category", category));
        }
        // page_num is sent only for 1 and above; the -1 from the shorter overloads leaves it out.
        if (page > 0) {
            list.add(new NameValuePair("page_num", String.valueOf(page)));
        }
        if (!TextUtils.isEmpty(keyword)) {
            list.add(new NameValuePair("keyword", keyword));
        }
        // Parameters are sent in the order they were added above.
        return HttpClient.post(url, list.toArray(new NameValuePair[0]));
    }
}
