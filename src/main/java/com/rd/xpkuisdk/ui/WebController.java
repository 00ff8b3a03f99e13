package com.rd.xpkuisdk.ui;

public class WebController extends androidx.swiperefreshlayout.widget.SwipeRefreshLayout {
}
