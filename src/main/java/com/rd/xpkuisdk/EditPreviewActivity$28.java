/*
 * Turns picked file paths into media items and inserts them into the activity's timeline. Paths
 * that are null, or that EnhanceVideoEditor returns no object for, are skipped. Each remaining
 * object goes in at the same index in the adapter, mediaObjects and addItems, so the three lists
 * stay aligned. After all inserts it recomputes add-item states, pushes the media to the editor,
 * restarts playback and scrolls to the selected item.
 */
package com.rd.xpkuisdk;

import android.util.Log;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpkuisdk.ui.AddItem;

import java.util.ArrayList;
import java.util.Iterator;

final class EditPreviewActivity$28 implements Runnable {
    final EditPreviewActivity activity;
    final ArrayList paths;
    final ArrayList mediaObjects;

    EditPreviewActivity$28(EditPreviewActivity activity, ArrayList paths, ArrayList mediaObjects) {
        this.activity = activity;
        this.paths = paths;
        this.mediaObjects = mediaObjects;
    }

    @Override
    public final void run() {
        if (paths == null) {
            return;
        }
        // Pending media is cleared before any path is read, even when no path turns out to be
        // usable.
        EditPreviewActivity.clearPendingMedia(this.activity);
        Iterator<String> iterator = this.paths.iterator();
        while (iterator.hasNext()) {
            String path = iterator.next();
            if (path != null) {
                MediaObject mediaObject = EnhanceVideoEditor.createMediaObject(path);
                if (mediaObject != null) {
                    this.mediaObjects.add(mediaObject);
                }
            }
        }

        // With no usable media it logs an error and returns without touching the timeline.
        if (mediaObjects.size() == 0) {
            Log.e("EditPreviewActivity", "请选择媒体资源");
            return;
        }

        int i;
        int size = mediaObjects.size();
        for (i = 0; i < size; i++) {
            MediaObject mediaObject = (MediaObject) mediaObjects.get(i);
            int index;
            // A set insertion point places the items one after another, so pendingAddIndex 2 with
            // three items gives indexes 2, 3 and 4 in their original order. With -1 each item is
            // appended, and size() grows by one after each add.
            if (activity.pendingAddIndex != -1) {
                index = activity.pendingAddIndex + i;
            } else {
                index = activity.mediaObjects.size();
            }
            activity.mediaAdapter.addMedia(index, mediaObject);
            activity.mediaObjects.add(index, mediaObject);
            if (activity.isPictureMode) {
                activity.addItems.add(index, new AddItem((byte) 0));
            } else {
                activity.addItems.add(index, new AddItem());
            }
            EditPreviewActivity.onMediaInserted(activity, index, mediaObject);
        }
        activity.updateAddItemStates();
        activity.syncEditorMedia();
        activity.refreshPlayer();
        activity.play();
        activity.scrollToItem(activity.selectedIndex);
    }
}
