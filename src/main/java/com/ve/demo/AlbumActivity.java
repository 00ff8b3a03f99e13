/*
 * Builds its layout in code, fills a multiple-choice ListView with the DATA paths returned by the
 * Intent's Uri query, newest first, and mirrors each tick into its own list, which the button then
 * sends.
 */
package com.ve.demo;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelvovik.activity.BaseActivity;
import com.pelvovik.api.SdkEntry;

import java.util.ArrayList;

/**
 * 宿主自己的相册：列出 Intent 的 data（图片或视频的 MediaStore Uri）中的媒体，点行勾选（再点取消），
 * 确定即把勾选的（按勾选的顺序）交回编辑 SDK（SdkEntry.onSelectMedia），它取所要的个数（一个也没勾选时它不收）
 */
public class AlbumActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ListView listView = new ListView(this);
        // Zero height with weight 1 lets the list take all the space the button leaves.
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button sure = new Button(this);
        sure.setId(R.id.btnSure);
        sure.setText(R.string.sure);
        root.addView(sure, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        ArrayList<String> paths = new ArrayList<>();
        Uri uri = getIntent().getData();
        if (uri != null) {
            // try-with-resources closes the cursor, and a null cursor from query is skipped by the
            // loop condition.
            try (Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    null, null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
                while (cursor != null && cursor.moveToNext()) {
                    paths.add(cursor.getString(0));
                }
            }
        }
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, paths));
        ArrayList<String> checked = new ArrayList<>();
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // remove returns true when the path was already ticked, so one click unticks it and
            // the next click re-adds it at the end; for example, ticking A, then B, then A again
            // sends just B.
            if (!checked.remove(paths.get(position))) {
                checked.add(paths.get(position));
            }
        });
        // The rows ticked are the pick: they go back to the editor's album.
        sure.setOnClickListener(v -> {
            // When nothing was ticked, an empty list is passed as it is.
            SdkEntry.onSelectMedia(this, checked);
            finish();
        });
    }
}
