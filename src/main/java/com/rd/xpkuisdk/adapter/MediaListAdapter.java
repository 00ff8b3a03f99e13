package com.rd.xpkuisdk.adapter;

public class MediaListAdapter extends android.widget.BaseAdapter {
}
