/*
 * Lists the device's videos as selectable items and passes the chosen one on as a sound. initVideo
 * queries MediaStore in a ThreadPoolUtils task and keeps only rows whose resolved file path
 * exists. In onEnd it hands the collected items to mMusicAdapter, sets the empty state and hides
 * loading. The Next button reads the adapter's last checked item and sends its path and name to
 * mOnMusicListener as a SoundInfo. The mask view tracks whether anything is checked.
 */
package com.pelvovik.demo.music;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;

import com.pelvovik.R;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.utils.FileUtils;
import com.pelvovik.utils.UriUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.util.ArrayList;

/**
 * 我的视频音频
 */
public class MusicVideoFragment extends MusicBaseFragment {

    public static MusicVideoFragment newInstance() {
        MusicVideoFragment fragment = new MusicVideoFragment();
        return fragment;
    }

    @Override
    public void initView(View view) {
        initRecycler();
        initLoading();
        // initVideo starts after the recycler and loading setup because its completion callback
        // writes into mMusicAdapter and calls loadingVisible.
        initVideo();
        $(R.id.rlSelected).setVisibility(View.VISIBLE);
        // getLastChecked gives -1 when nothing is selected. The file is checked again because it
        // may have been removed since the scan, and if it is gone the listener is not called.
        $(R.id.btnNext).setOnClickListener((v) -> {
            int last = this.mMusicAdapter.getLastChecked();
            if (last > -1) {
                ICategoryApi category = this.mMusicAdapter.getItem(last);
                if (category != null && FileUtils.isExist(category.getLocalPath())) {
                    SoundInfo info = new SoundInfo();
                    info.setPath(category.getLocalPath());
                    info.setName(category.getName());
                    if (this.mOnMusicListener != null) {
                        this.mOnMusicListener.onMusic(info);
                    }
                }
            }
        });
        mMaskView = $(R.id.mask);
        // Both lambda arguments are ignored and the adapter's state is read instead. The mask is
        // hidden once a row is checked and shown again when none is.
        this.mMusicAdapter.setOnItemClickListener((Position, lastChecked) -> {
            if (this.mMusicAdapter.getLastChecked() > -1) {
                mMaskView.setVisibility(View.GONE);
            } else {
                mMaskView.setVisibility(View.VISIBLE);
            }
        });
    }

    private View mMaskView;

    @Override
    public boolean isSquare() {
        return true;
    }

    /**
     * Without a context the fragment is not attached, so no query is started.
     */
    private void initVideo() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            // onBackground fills this list and onEnd reads it, so the results live in the task
            // rather than in the fragment.
            private final ArrayList<ICategoryApi> categoryList = new ArrayList<>();

            @Override
            public void onBackground() {
                Uri collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

                String[] projection = new String[]{
                        MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.DATE_MODIFIED,
                        MediaStore.Video.Media.DISPLAY_NAME,
                        MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.SIZE};
                String selection = "";

                // Display videos in descending order based on their display name.
                String sortOrder = MediaStore.Video.Media.DISPLAY_NAME + " DESC";

                // From Android 10 the collection uri comes from getContentUri on the external
                // volume. Older versions keep EXTERNAL_CONTENT_URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
                }


                String selectionArgs[] = {};

                try (Cursor cursor = context.getContentResolver().query(
                        collection,
                        projection,
                        selection,
                        selectionArgs,
                        sortOrder
                )) {
                    // Cache column indices.
                    int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
                    int nameColumn =
                            cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
                    int durationColumn =
                            cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
                    int dataModifyColumn =
                            cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED);

                    while (cursor.moveToNext()) {
                        long id = cursor.getLong(idColumn);
                        String name = cursor.getString(nameColumn);
                        int duration = cursor.getInt(durationColumn);
                        // DATE_MODIFIED is in seconds, so it is scaled to milliseconds: 1,500
                        // becomes 1,500,000.
                        long modif = cursor.getLong(dataModifyColumn) * 1000;

                        // Each row's id is appended to EXTERNAL_CONTENT_URI and resolved to a file
                        // path. Rows whose path does not exist on disk are skipped.
                        Uri contentUri = ContentUris.withAppendedId(
                                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                id
                        );

                        String path = UriUtils.getAbsolutePath(context, contentUri);
                        if (!FileUtils.isExist(path)) {
                            continue;
                        }
                        ICategoryApi category = new ICategoryApi();
                        category.setCover(path);
                        category.setLocalPath(path);
                        category.setName(name);
                        // The item id is the modified time formatted by DateTimeUtils.getDate.
                        // When that time is zero or negative, the MediaStore row id is used
                        // instead.
                        if (modif <= 0) {
                            category.setId(String.valueOf(id));
                        } else {
                            category.setId(DateTimeUtils.getDate(modif));
                        }
                        category.setDuration(duration);
                        this.categoryList.add(category);
                    }
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // An empty result still hides loading and switches to the empty state, since
                // musicEmpty gets true for a size of zero.
                mMusicAdapter.addDataAll(this.categoryList);
                musicEmpty(this.categoryList.size() <= 0);
                loadingVisible(false);
            }
        });
    }
}
