/*
 * Opens a given web address inside the app, with the back button stepping back through page
 * history before it leaves. onSign adds a new-task flag when the context is not an activity,
 * because starting an activity from a plain context needs that flag. onCreate finishes at once
 * when no address is given, so mWebView may stay null, which is why onBackPressed and onDestroy
 * check it.
 */
package com.pelvovik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelvovik.R;

/**
 * 云音乐授权说明: 在页面里打开授权地址
 */
public class MusicSignActivity extends BaseActivity {

    public static final String EXTRA_URL = "extra_url";

    public static void onSign(Context context, String url) {
        Intent intent = new Intent(context, MusicSignActivity.class);
        intent.putExtra(EXTRA_URL, url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_sign);
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        $(R.id.btnLeft).setOnClickListener(v -> onBackPressed());
        mWebView = $(R.id.webView);
        // Links stay in this page.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back goes to the previous page while there is one; only from the first page does it
        // close the activity.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // The WebView is torn down before the activity's own destroy runs.
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
