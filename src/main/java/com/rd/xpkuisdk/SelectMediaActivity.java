package com.rd.xpkuisdk;

public class SelectMediaActivity extends BaseActivity {
}
