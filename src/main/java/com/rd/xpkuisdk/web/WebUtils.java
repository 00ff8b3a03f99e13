/*
 * Configures a WebView's settings and builds query URLs for remote music lists that share a common
 * set of parameters. init stores the Context that the URL builders later read for the app version,
 * so init must run before any URL method.
 */
package com.rd.xpkuisdk.web;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.rd.lib.utils.DisplayUtil;

import java.io.File;

/**
 * 快秀相关URL
 */
public class WebUtils {
    /**
     * Written by init and read by getBase; it stays null until init has been called.
     */
    static private Context mcontext;

    private WebUtils() {

    }

    /**
     * 初始化Webview
     */
    public static void init(WebView web, Context context) {
        mcontext = context;
        WebSettings set = web.getSettings();
        set.setJavaScriptEnabled(true);
        set.setRenderPriority(WebSettings.RenderPriority.HIGH);
        set.setJavaScriptCanOpenWindowsAutomatically(true);
        int netType = DisplayUtil.getNetworkType(context);
        // 0 means no network: fall back to cached content
        if (netType == 0) {
            set.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else {
            set.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        set.setBuiltInZoomControls(true);
        set.setAllowFileAccess(true);
        set.setDomStorageEnabled(true);
        set.setDatabaseEnabled(true);
        // The database and app cache go in the app-private directories "rd_database" and
        // "rd_cache".
        File databaseDir = mcontext.getDir("rd_database", Context.MODE_PRIVATE);
        set.setDatabasePath(databaseDir.getPath());
        set.setAppCacheEnabled(true);
        File appcache = mcontext.getDir("rd_cache", Context.MODE_PRIVATE);
        set.setAppCachePath(appcache.getPath());
        // 8 * 1024 * 1024 caps the app cache at 8 MiB.
        set.setAppCacheMaxSize(8 * 1024 * 1024);
        set.setAppCacheEnabled(true);
    }

    private static String getBaseParam() {

        // Adds an empty guid after the shared parameters.
        return getBase() + "&guid=";

    }

    private static String getBase() {

        // The devicetoken value is left empty.
        return "?product=1&os=2&versions=" + DisplayUtil.getAppVersion(mcontext) + "&devicetoken=";
    }


    /**
     * singerlist专辑列表
     */
    public static String singerlist() {
        return "http://api.example/kuaixiu/index.php/openapi/music/singerlist" + getBaseParam();
    }

    /**
     * transitionlist转场列表
     */
    public static String transitionlist() {
        return "http://api.example/kuaixiu/index.php/openapi/music/transitlist" + getBaseParam();
    }

    /**
     * themelist主题列表
     */
    public static String themelist(String themeid) {
        // The theme list skips guid and appends themeid exactly as given.
        return "http://api.example/kuaixiu/index.php/openapi/music/themelist" + getBase() + "&themeidstr=" + themeid;
    }

}
