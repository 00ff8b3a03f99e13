/*
 * Wraps one JavaScript-enabled WebView in a SwipeRefreshLayout and forwards load progress and page
 * titles to optional listeners. Pull to refresh starts disabled, and the refresh spinner is
 * switched off whenever a page finishes loading. Navigation, reload and URL loading go straight to
 * the inner WebView.
 */
package com.rd.xpkuisdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A web view under a pull-to-refresh: reports the load progress and the page titles.
 */
public class WebController extends SwipeRefreshLayout {
    public interface ProgressListener {
        void onProgressChanged(int newProgress);
    }

    private final WebView webView;
    private ProgressListener progressListener;
    private RdWebView.TitleListener titleListener;

    @SuppressLint("SetJavaScriptEnabled")
    public WebController(Context context) {
        super(context);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Fires for every finished page, so the spinner is cleared after any load, not
                // only one started by a pull.
                setRefreshing(false);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // newProgress runs 0 to 100; with no listener set it is dropped.
                if (progressListener != null) {
                    progressListener.onProgressChanged(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (titleListener != null) {
                    // With no title listener set, the title is dropped.
                    titleListener.onTitleReceived(title);
                }
            }
        });
        addView(webView);
        // Disabled, the layout lets downward swipes reach the page instead of pulling the spinner,
        // until setSwipeEnabled(true).
        setEnabled(false);
    }

    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    public void setOnTitleListener(RdWebView.TitleListener listener) {
        titleListener = listener;
    }

    /** The page gets obj as "android" in its script. */
    @SuppressLint("JavascriptInterface")
    public void addJsInterface(Object obj) {
        // The name is fixed, so a second call replaces the object added before.
        webView.addJavascriptInterface(obj, "android");
    }

    public void goBack() {
        // With no history entry this does nothing, and the caller gets no sign either way.
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    public void goForward() {
        if (webView.canGoForward()) {
            webView.goForward();
        }
    }

    public void reload() {
        webView.reload();
    }

    /** Pull to refresh on or off. */
    public void setSwipeEnabled(boolean enabled) {
        // Enabling lets a pull show the spinner; the next finished page load clears it.
        setEnabled(enabled);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }
}
