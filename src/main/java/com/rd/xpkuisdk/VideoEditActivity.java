package com.rd.xpkuisdk;

public class VideoEditActivity extends BaseActivity {
}
