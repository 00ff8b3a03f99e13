package com.rd.xpkuisdk;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the album used with EditConfig.useCustomAlbum. The pick comes back as the broadcast
 * "自定义相册" with the paths in "媒体地址列表", which the edit screens listen for.
 */
public class AlbumLauncher {
    private static final AlbumLauncher INSTANCE = new AlbumLauncher();

    public static AlbumLauncher getInstance() {
        return INSTANCE;
    }

    public void openMediaAlbum(Activity activity) {
        open(activity, false);
    }

    public void openImageAlbum(Activity activity) {
        open(activity, true);
    }

    private void open(Activity activity, boolean imagesOnly) {
        Intent intent = new Intent(activity, SelectMediaActivity.class);
        intent.putExtra(SelectMediaActivity.EXTRA_BROADCAST_RESULT, true);
        intent.putExtra("edit.addmenu.addimage", imagesOnly);
        activity.startActivity(intent);
    }
}
