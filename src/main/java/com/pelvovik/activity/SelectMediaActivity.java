/*
 * Shows a grid of the device's videos and/or images from the media store, newest first, and
 * returns the paths the user picks. The static helpers build one intent per use (collage, replace,
 * extract music), and start adds the host's custom-album setting before launching. onCreate reads
 * the count, type and minimum duration, and after permission is granted the items load on a
 * background thread into mList, which the adapter draws. mChecked holds the picked paths in pick
 * order, and every route to a result, whether a tap, the confirm button or a broadcast from the
 * host's own album, ends in onSure.
 */
package com.pelvovik.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.api.SdkEntryHandler;
import com.pelvovik.callback.ISdkCallBack;
import com.pelvovik.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 相册: 从系统媒体库选择图片或视频, 结果为路径列表 (ALBUM_RESULT)
 */
public class SelectMediaActivity extends BaseActivity {

    /**
     * 结果: ArrayList&lt;String&gt; 选中的路径 (Android Q 起为 content uri)
     */
    public static final String ALBUM_RESULT = "album_result";
    public static final String EXTRA_MEDIA_TYPE = "extra_media_type";
    public static final String EXTRA_COUNT = "extra_count";
    public static final String EXTRA_MIN_DURATION = "extra_min_duration";
    public static final String EXTRA_COLLAGE = "extra_collage";
    public static final String EXTRA_TITLE = "extra_title";
    /**
     * 由宿主自己的相册选择 (UIConfiguration.isUseCustomAlbum)
     */
    public static final String EXTRA_CUSTOM_ALBUM = "extra_custom_album";

    /**
     * TYPE_ALL queries both videos and images, TYPE_VIDEO only videos, TYPE_IMAGE only images.
     */
    public static final int TYPE_ALL = 0;
    public static final int TYPE_VIDEO = 1;
    public static final int TYPE_IMAGE = 2;

    /**
     * @param mediaType   TYPE_ALL, TYPE_VIDEO 或 TYPE_IMAGE
     * @param count       要选的个数, 0 为不限
     * @param minDuration 视频至少的时长 (ms), 0 为不限
     * @param collage     为画中画选择
     */
    public static Intent createIntent(Context context, int mediaType, int count, int minDuration, boolean collage) {
        Intent intent = new Intent(context, SelectMediaActivity.class);
        intent.putExtra(EXTRA_MEDIA_TYPE, mediaType);
        intent.putExtra(EXTRA_COUNT, count);
        intent.putExtra(EXTRA_MIN_DURATION, minDuration);
        intent.putExtra(EXTRA_COLLAGE, collage);
        return intent;
    }

    /**
     * From an activity the pick comes back as an activity result; from any other context the
     * activity starts in a new task and requestCode is not used.
     */
    private static void start(Context context, Intent intent, int requestCode) {
        // The editor asks for media here: with the host's own album the pick comes from it.
        intent.putExtra(EXTRA_CUSTOM_ALBUM, SdkEntry.getSdkService().getUIConfig().isUseCustomAlbum());
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 画中画: 选一个图片或视频
     */
    public static void addCollage(Context context, int requestCode) {
        start(context, createIntent(context, TYPE_ALL, 1, 0, true), requestCode);
    }

    /**
     * 替换: 视频至少 duration (ms)
     *
     * @param multiple 可多选, 否则只选一个
     * @param collage  替换画中画
     */
    public static void replaceMedia(Context context, int mediaType, boolean multiple, int duration, int requestCode, boolean collage) {
        // Multiple becomes count 0, meaning no limit; otherwise exactly one is picked.
        Intent intent = createIntent(context, mediaType, multiple ? 0 : 1, duration, collage);
        // The title extra holds a string resource id, which onCreate reads back as an int.
        intent.putExtra(EXTRA_TITLE, R.string.select_media_replace);
        start(context, intent, requestCode);
    }

    /**
     * 替换 (不限时长)
     */
    public static void replaceMedia(Context context, int mediaType, boolean multiple, int requestCode, boolean collage) {
        replaceMedia(context, mediaType, multiple, 0, requestCode, collage);
    }

    /**
     * 提取音乐: 选一个视频
     */
    public static void extractMusic(Context context, int requestCode) {
        Intent intent = createIntent(context, TYPE_VIDEO, 1, 0, false);
        intent.putExtra(EXTRA_TITLE, R.string.select_media_extract_music);
        start(context, intent, requestCode);
    }

    private int mMediaType;
    private int mCount;
    private int mMinDuration;
    private final List<MediaItem> mList = new ArrayList<>();
    private final ArrayList<String> mChecked = new ArrayList<>();
    private MediaAdapter mAdapter;
    private TextView mTvSure;
    private TextView mTvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_media);
        Intent intent = getIntent();
        mMediaType = intent.getIntExtra(EXTRA_MEDIA_TYPE, TYPE_ALL);
        // The default count of 1 makes a launch without extras a single pick.
        mCount = intent.getIntExtra(EXTRA_COUNT, 1);
        mMinDuration = intent.getIntExtra(EXTRA_MIN_DURATION, 0);
        int title = intent.getIntExtra(EXTRA_TITLE, 0);
        if (title == 0) {
            // The title comes from the explicit extra first, then the collage title, then the
            // general one.
            title = intent.getBooleanExtra(EXTRA_COLLAGE, false) ? R.string.select_media_collage : R.string.select_media_title;
        }
        TextView tvTitle = $(R.id.tvTitle);
        tvTitle.setText(title);
        $(R.id.btnLeft).setOnClickListener(v -> onBackPressed());
        mTvSure = $(R.id.tvSure);
        mTvSure.setOnClickListener(v -> onSure());
        // One pick returns at once, so there is nothing to confirm.
        mTvSure.setVisibility(mCount == 1 ? View.GONE : View.VISIBLE);
        mTvEmpty = $(R.id.tvEmpty);
        RecyclerView rvMedia = $(R.id.rvMedia);
        rvMedia.setLayoutManager(new GridLayoutManager(this, 4));
        mAdapter = new MediaAdapter();
        rvMedia.setAdapter(mAdapter);
        // With nothing picked yet, this disables the confirm button from the start.
        refreshSure();
        // The media grid is filled in onPermissionsSuccess, not here.
        checkPermission();
        ISdkCallBack callBack = SdkEntryHandler.getInstance().getCallBack();
        // The host's album is used only when the flag is set and a callback exists; the receiver
        // is registered before the host is asked, so a reply sent at once still arrives.
        if (getIntent().getBooleanExtra(EXTRA_CUSTOM_ALBUM, false) && callBack != null) {
            LocalBroadcastManager.getInstance(this).registerReceiver(mAlbumReceiver, new IntentFilter(SdkEntry.MSG_ALBUM));
            // Only TYPE_VIDEO asks the host for videos; TYPE_ALL and TYPE_IMAGE both ask for
            // photos.
            if (mMediaType == TYPE_VIDEO) {
                callBack.onGetVideo(this);
            } else {
                callBack.onGetPhoto(this);
            }
        }
    }

    /**
     * The host's album (SdkEntry.onSelectMedia): its pick, as many as asked, is this album's result.
     */
    private final BroadcastReceiver mAlbumReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ArrayList<String> list = intent.getStringArrayListExtra(SdkEntry.MSG_ALBUM_LIST);
            if (list == null) {
                return;
            }
            mChecked.clear();
            // Extra paths beyond the count are cut off; for example count 3 with 5 paths keeps the
            // first 3, while count 0 keeps all of them.
            mChecked.addAll(mCount > 0 && list.size() > mCount ? list.subList(0, mCount) : list);
            onSure();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mAlbumReceiver);
    }

    @Override
    protected void onPermissionsSuccess() {
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            // Rows are gathered in the task's own list and copied into mList only in onEnd, so the
            // adapter's list is untouched while the query runs.
            private final List<MediaItem> mLoaded = new ArrayList<>();

            @Override
            public void onBackground() {
                if (mMediaType != TYPE_IMAGE) {
                    query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, mLoaded);
                }
                if (mMediaType != TYPE_VIDEO) {
                    query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, mLoaded);
                }
                // Newest first.
                Collections.sort(mLoaded, (a, b) -> Long.compare(b.date, a.date));
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // Replacing the whole list means a second load does not add duplicate rows.
                mList.clear();
                mList.addAll(mLoaded);
                mAdapter.notifyDataSetChanged();
                mTvEmpty.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * The projection's column order fixes the indexes read below: 0 id, 1 file path, 2 modified
     * date, 3 duration for videos only.
     */
    private void query(Uri contentUri, boolean video, List<MediaItem> out) {
        String[] projection = video
                ? new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_MODIFIED, MediaStore.Video.VideoColumns.DURATION}
                : new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DATE_MODIFIED};
        try (Cursor cursor = getContentResolver().query(contentUri, projection, null, null, null)) {
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                long duration = video ? cursor.getLong(3) : 0;
                // Videos shorter than the minimum are skipped; for example with a 3000 ms minimum
                // a 2500 ms clip is left out, while images are never filtered.
                if (video && mMinDuration > 0 && duration < mMinDuration) {
                    continue;
                }
                // From Android Q the path is a content uri built from the row id; before that it
                // is the file path from the data column, and rows without one are skipped.
                String path = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                        ? ContentUris.withAppendedId(contentUri, id).toString() : cursor.getString(1);
                if (path == null) {
                    continue;
                }
                out.add(new MediaItem(path, video, duration, cursor.getLong(2)));
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private void onItem(MediaItem item) {
        // A single pick returns as soon as an item is tapped.
        if (mCount == 1) {
            mChecked.clear();
            mChecked.add(item.path);
            onSure();
            return;
        }
        // Tapping a picked item unpicks it, which moves every later pick's number down by one.
        if (mChecked.contains(item.path)) {
            mChecked.remove(item.path);
        } else if (mCount <= 0 || mChecked.size() < mCount) {
            mChecked.add(item.path);
        } else {
            onToast(getString(R.string.select_media_count, mCount));
            return;
        }
        mAdapter.notifyDataSetChanged();
        refreshSure();
    }

    /**
     * With a set count, exactly that many must be picked; otherwise at least one.
     */
    private void refreshSure() {
        // For example count 3 with 2 picked keeps the button disabled, and count 0 with 1 picked
        // enables it.
        boolean enable = mCount > 0 ? mChecked.size() == mCount : !mChecked.isEmpty();
        mTvSure.setEnabled(enable);
    }

    private void onSure() {
        // An empty pick does nothing, so an empty list from the host's album does not close this
        // screen.
        if (mChecked.isEmpty()) {
            return;
        }
        Intent intent = new Intent();
        // The result carries a copy of the picks rather than mChecked itself.
        intent.putStringArrayListExtra(ALBUM_RESULT, new ArrayList<>(mChecked));
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back always reports a cancel with no data.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * One media store row: duration is in ms and 0 for images, and date is the modified time that
     * the load sorts by.
     */
    private static class MediaItem {
        final String path;
        final boolean video;
        final long duration;
        final long date;

        MediaItem(String path, boolean video, long duration, long date) {
            this.path = path;
            this.video = video;
            this.duration = duration;
            this.date = date;
        }
    }

    private class MediaAdapter extends RecyclerView.Adapter<MediaHolder> {

        @NonNull
        @Override
        public MediaHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MediaHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_media, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull MediaHolder holder, int position) {
            MediaItem item = mList.get(position);
            // Glide loads the string as given, whether it is a file path or a content uri.
            Glide.with(SelectMediaActivity.this).load(item.path).centerCrop().into(holder.ivThumb);
            holder.tvDuration.setVisibility(item.video ? View.VISIBLE : View.GONE);
            // The duration text is set even for images, where the view is hidden.
            holder.tvDuration.setText(DateTimeUtils.stringForTime(item.duration));
            int index = mChecked.indexOf(item.path);
            holder.tvChecked.setVisibility(index >= 0 ? View.VISIBLE : View.GONE);
            // The badge shows the pick order, so the first picked item shows 1.
            holder.tvChecked.setText(String.valueOf(index + 1));
            holder.itemView.setOnClickListener(v -> onItem(item));
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }
    }

    private static class MediaHolder extends RecyclerView.ViewHolder {
        final ImageView ivThumb;
        final TextView tvDuration;
        final TextView tvChecked;

        MediaHolder(View itemView) {
            super(itemView);
            ivThumb = itemView.findViewById(R.id.ivThumb);
            tvDuration = itemView.findViewById(R.id.tvDuration);
            tvChecked = itemView.findViewById(R.id.tvChecked);
        }
    }
}
