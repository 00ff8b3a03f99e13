package com.dalrivio.camera.utils;

import android.content.Context;
import android.text.TextUtils;

import com.alvaza.base.http.NameValuePair;
import com.alvaza.base.net.HttpClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests the online resources (sorts and data of a type) from the configured urls.
 */
public class ModeDataUtils {
    private static String sAppKey;

    public static void init(String appKey, Context context) {
        sAppKey = appKey;
    }

    public static String getAppkey() {
        return sAppKey;
    }

    /**
     * 分类
     */
    public static String getModeData(String url, String type) {
        return getModeData(url, type, null, 0);
    }

    /**
     * 某分类的数据
     */
    public static String getModeData(String url, String type, String category) {
        return getModeData(url, type, category, 0);
    }

    /**
     * 某分类的一页数据 (page from 1; 0 means no paging). Empty without a url.
     */
    public static String getModeData(String url, String type, String category, int page) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        List<NameValuePair> list = new ArrayList<>();
        list.add(new NameValuePair("type", type));
        if (!TextUtils.isEmpty(sAppKey)) {
            list.add(new NameValuePair("appkey", sAppKey));
        }
        if (!TextUtils.isEmpty(category)) {
            list.add(new NameValuePair("category", category));
        }
        if (page > 0) {
            list.add(new NameValuePair("page_num", String.valueOf(page)));
        }
        return HttpClient.post(url, list.toArray(new NameValuePair[0]));
    }
}
