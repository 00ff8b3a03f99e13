/*
 * A vertical layout that stacks a thin progress bar above a WebController and forwards navigation,
 * JavaScript interface, swipe-refresh and title calls to it. The controller's progress callback
 * moves the bar, hiding it at 100 and showing it again for any lower value. Every constructor
 * calls initViews, so webController exists before any public method runs.
 */
package com.rd.xpkuisdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.rd.xpkuisdk.ResourceIds;

public class RdWebView extends LinearLayout {
    public interface TitleListener {
        void onTitleReceived(String title);
    }

    private ProgressBar progressBar;
    private WebController webController;

    @SuppressLint("NewApi")
    public RdWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public RdWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RdWebView(Context context) {
        super(context);
        initViews();
    }

    public final void setOnTitleListener(TitleListener titleListener) {
        webController.setOnTitleListener(titleListener);
    }

    /**
     * The object is handed straight to the controller, which decides how pages can reach it.
     */
    public final void addJsInterface(Object inf) {
        webController.addJsInterface(inf);
    }

    public final void goBack() {
        webController.goBack();
    }

    public final void goForward() {
        webController.goForward();
    }

    public final void reload() {
        webController.reload();
    }

    public final void setSwipeEnabled(boolean enable) {
        webController.setSwipeEnabled(enable);
    }

    public final void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        webController.setOnRefreshListener(listener);
    }

    public final void loadUrl(String url) {
        webController.loadUrl(url);
    }

    /**
     * The bar is added first, so it sits above the web content in the vertical stack.
     */
    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        progressBar = new ProgressBar(getContext(), null,
                ResourceIds.StyleIds.progressBarStyle);
        progressBar.setProgressDrawable(getResources().getDrawable(
                ResourceIds.DrawableIds.webProgressDrawable));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 4);
        progressBar.setLayoutParams(lp);
        // 设置最大值
        progressBar.setMax(100);
        // 设置初始值
        progressBar.setProgress(0);
        addView(progressBar);
        webController = new WebController(getContext());
        webController.setProgressListener(new WebController.ProgressListener() {
            @Override
            public void onProgressChanged(int newProgress) {
                progressBar.setProgress(newProgress);
                // A page at 100 hides the bar; the next lower value makes it visible again, so
                // each new load shows progress.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() != View.VISIBLE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        addView(webController);
    }
}
