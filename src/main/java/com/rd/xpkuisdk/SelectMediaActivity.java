/*
 * Reads the device's media paths from the MediaStore and shows them by file name in a three-column
 * grid, where each tap toggles a path in or out of an ordered selection. onCreate fills the shared
 * paths list before the grid is built, and both the grid's tap handler and the confirm button work
 * on paths and selected. refreshConfirm keeps the button's count and enabled state in step with
 * the selection after each change. returnResult then either broadcasts the chosen paths or turns
 * them into MediaObjects for the caller, and both routes finish the screen, while isSelecting is
 * raised in onCreate and lowered in onDestroy.
 */
package com.rd.xpkuisdk;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.MediaObject;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks videos and pictures of the device to add to an edit. The picks go back as MediaObjects
 * in "extra_media_list"; started by AlbumLauncher, they go out as the "自定义相册" broadcast with
 * their paths in "媒体地址列表". With "edit.addmenu.addimage" only pictures are offered.
 */
public class SelectMediaActivity extends BaseActivity {
    /**
     * Boolean intent extra: when true, returnResult broadcasts the paths instead of setting an
     * activity result.
     */
    static final String EXTRA_BROADCAST_RESULT = "select_media_broadcast_result";
    /** True while this screen is open, so the editor doesn't open it twice. */
    public static boolean isSelecting = false;

    /**
     * Paths of the MediaStore rows whose files exist, pictures first and then videos; grid
     * positions index straight into this list.
     */
    private final ArrayList<String> paths = new ArrayList<String>();
    /**
     * Picked paths in the order they were first tapped; that order is kept in both kinds of
     * result.
     */
    private final ArrayList<String> selected = new ArrayList<String>();
    private MediaGridAdapter adapter;
    private Button confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName = "选择媒体";
        isSelecting = true;
        boolean imagesOnly = getIntent().getBooleanExtra("edit.addmenu.addimage", false);
        // Pictures are always loaded and videos are appended after them, so with both kinds the
        // grid lists every picture before any video.
        loadMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA);
        if (!imagesOnly) {
            loadMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA);
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        confirmButton = new Button(this);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnResult();
            }
        });
        root.addView(confirmButton);
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        adapter = new MediaGridAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = paths.get(position);
                // List.remove returns false when the path was absent, and only then is it added,
                // so a second tap unpicks it and each path appears at most once.
                if (!selected.remove(path)) {
                    selected.add(path);
                }
                // Redraws the grid so the tapped cell's colour follows the new selection.
                adapter.notifyDataSetChanged();
                refreshConfirm();
            }
        });
        // Height 0 with weight 1 gives the grid all the space left under the button.
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // Sets the first label to "确定(0)" and disables the button, so nothing can be returned
        // before a pick.
        refreshConfirm();
    }

    private void refreshConfirm() {
        confirmButton.setText("确定(" + selected.size() + ")");
        confirmButton.setEnabled(!selected.isEmpty());
    }

    private void loadMedia(Uri uri, String column) {
        Cursor cursor = null;
        try {
            // Only the path column is asked for, so column index 0 below is that column; a null
            // cursor skips the loop.
            cursor = getContentResolver().query(uri, new String[]{column}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows with no path or whose file is gone are dropped, so every grid item names an
                // existing file.
                if (path != null && new File(path).exists()) {
                    paths.add(path);
                }
            }
        } catch (SecurityException e) {
            // no permission to read the media: nothing to offer
        } finally {
            // Closed in finally, so the cursor is released even when the query or a read throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void returnResult() {
        if (getIntent().getBooleanExtra(EXTRA_BROADCAST_RESULT, false)) {
            Intent broadcast = new Intent("自定义相册");
            broadcast.setPackage(getPackageName());
            // The broadcast gets a new list built from selected.
            broadcast.putStringArrayListExtra("媒体地址列表", new ArrayList<String>(selected));
            sendBroadcast(broadcast);
            finish();
            return;
        }
        ArrayList<MediaObject> list = new ArrayList<MediaObject>();
        for (String path : selected) {
            // Paths for which createMediaObject returns null are left out, so the result can hold
            // fewer items than were picked.
            MediaObject media = EnhanceVideoEditor.createMediaObject(path);
            if (media != null) {
                list.add(media);
            }
        }
        Intent data = new Intent();
        data.putParcelableArrayListExtra("extra_media_list", list);
        data.putExtra("extra_media_objects_ext_isextpic", 0);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cleared before super so the editor can open this screen again once it is gone.
        isSelecting = false;
        super.onDestroy();
    }

    private final class MediaGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public Object getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled TextView is reused and anything else is replaced with a new one.
            TextView view = convertView instanceof TextView ? (TextView) convertView
                    : new TextView(SelectMediaActivity.this);
            String path = paths.get(position);
            view.setText(new File(path).getName());
            view.setPadding(8, 24, 8, 24);
            boolean checked = selected.contains(path);
            // Picked cells are orange and the others dark grey; notifyDataSetChanged after each
            // tap repaints them.
            view.setBackgroundColor(checked ? Color.rgb(255, 160, 0) : Color.DKGRAY);
            view.setTextColor(Color.WHITE);
            return view;
        }
    }
}
