package com.ve.demo;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelvovik.activity.BaseActivity;
import com.pelvovik.api.SdkEntry;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 宿主自己的相册：列出 Intent 的 data（图片或视频的 MediaStore Uri）中的媒体，点一行即把它交回编辑 SDK（SdkEntry.onSelectMedia）
 */
public class AlbumActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        setContentView(listView);
        ArrayList<String> paths = new ArrayList<>();
        Uri uri = getIntent().getData();
        if (uri != null) {
            try (Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    null, null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
                while (cursor != null && cursor.moveToNext()) {
                    paths.add(cursor.getString(0));
                }
            }
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, paths));
        // A row is the pick: it goes back to the editor's album.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            SdkEntry.onSelectMedia(this, new ArrayList<>(Collections.singletonList(paths.get(position))));
            finish();
        });
    }
}
