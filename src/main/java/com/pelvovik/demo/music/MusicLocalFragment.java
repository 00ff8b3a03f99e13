/*
 * Lists audio files on device storage and lets the user pick one through the system document
 * picker. initMusic queries MediaStore on a background task and keeps rows whose resolved file
 * path exists. When the task ends it hands the list to the base adapter, so taps go through the
 * base click handling. A picked document is resolved to a file path and its URI permission is
 * persisted; the path then goes straight to the listener.
 */
package com.pelvovik.demo.music;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;

import com.pelvovik.R;
import com.pelvovik.contracts.SAFContract;
import com.pelvovik.contracts.SAFRequst;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.utils.FileUtils;
import com.pelvovik.utils.UriUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.io.File;
import java.util.ArrayList;

public class MusicLocalFragment extends MusicBaseFragment {
    private ActivityResultLauncher<SAFRequst> mMusicContracts;
    public static MusicLocalFragment newInstance() {
        return new MusicLocalFragment();
    }

    @Override
    public void initView(View inflate) {
        // The recycler and loading view are set up first because the onEnd step of initMusic
        // writes to mMusicAdapter and the loading view.
        initRecycler();
        initLoading();
        initMusic();
        mMusicContracts = registerForActivityResult(new SAFContract(), result -> {
            Context context = getContext();
            if (result != null && mOnMusicListener != null && context != null) {
                // The picker is launched with multiple selection off, so only the first URI is
                // used.
                Uri uri = result.getUriList().get(0);
                try {
                    String path = UriUtils.getAbsolutePath(context, uri);
                    if (new File(path).exists()) {

                        // Masking passes on only the read and write grant bits that the result
                        // carries.
                        context.getContentResolver().takePersistableUriPermission(uri, (result.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION)));

                        // This SoundInfo carries a path but no name, unlike the one built by the
                        // list click.
                        SoundInfo soundInfo = new SoundInfo();
                        soundInfo.setPath(path);
                        mOnMusicListener.onMusic(soundInfo);
                    }
                } catch (Exception e) {
                    // Any failure in resolving the path or persisting the permission shows the
                    // parsing-error toast, and the listener is not called.
                    Toast.makeText(getContext(), getString(R.string.error_parsing), Toast.LENGTH_SHORT).show();
                }

            }
        });
        $(R.id.btnImport).setVisibility(View.VISIBLE);
        $(R.id.btnImport).setOnClickListener(v -> clickSAF());
    }

    /**
     * Returns early when there is no context, leaving the list empty and the empty view not shown.
     */
    private void initMusic() {
        final Context context = getContext();
        if (context == null) {
            return;
        }
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            // Filled in onBackground and read in onEnd, so this list is the hand-off between the
            // two phases.
            final ArrayList<ICategoryApi> categoryList = new ArrayList<>();

            @Override
            public void onBackground() {
                Uri collection;
                // From Android Q the external volume is named explicitly; older versions use the
                // fixed external audio URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    collection = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
                } else {
                    collection = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                String[] projection = new String[]{
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.ArtistColumns.ARTIST,
                        MediaStore.Audio.Media.DISPLAY_NAME,
                        MediaStore.Audio.Media.DURATION,
                        MediaStore.Video.Media.SIZE,
                        MediaStore.Video.Media.DATE_MODIFIED
                };
                // An empty selection with no arguments matches every audio row; rows are ordered
                // by display name, descending.
                String selection = "";
                String[] selectionArgs = new String[]{
                };
                String sortOrder = MediaStore.Audio.Media.DISPLAY_NAME + " DESC";
                try (Cursor cursor = context.getContentResolver().query(collection, projection, selection, selectionArgs, sortOrder)) {
                    int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
                    int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
                    int durationColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION);
                    int artistColumn = cursor.getColumnIndexOrThrow(MediaStore.Audio.ArtistColumns.ARTIST);
                    // This index reads DATE_MODIFIED, which MediaStore stores in seconds.
                    int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED);

                    while (cursor.moveToNext()) {
                        long id = cursor.getLong(idColumn);
                        String name = cursor.getString(nameColumn);
                        int duration = cursor.getInt(durationColumn);
                        String artist = cursor.getString(artistColumn);
                        // Converts seconds to milliseconds, e.g. 1500 becomes 1500000.
                        long data = cursor.getLong(dataColumn) * 1000L;
                        // The content URI is rebuilt from the row id and resolved to a file path;
                        // rows whose file does not exist are dropped.
                        Uri contentUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                        String path = UriUtils.getAbsolutePath(context, contentUri);
                        if (FileUtils.isExist(path)) {
                            ICategoryApi iCategoryApi = new ICategoryApi();
                            iCategoryApi.setLocalPath(path);
                            iCategoryApi.setName(name);
                            // The id field holds the artist unless MediaStore reports its
                            // "<unknown>" placeholder. In that case it holds the formatted
                            // modification time, or the row id as text when that time is zero or
                            // less.
                            if ("<unknown>".equals(artist)) {
                                if (data > 0) {
                                    iCategoryApi.setId(DateTimeUtils.getDate(data));
                                } else {
                                    iCategoryApi.setId(String.valueOf(id));
                                }
                            } else {
                                iCategoryApi.setId(artist);
                            }
                            iCategoryApi.setDuration(duration);
                            iCategoryApi.setCoverId(R.drawable.ic_music_cover);
                            categoryList.add(iCategoryApi);
                        }
                    }
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // Adds whatever was collected, shows the empty view if nothing was, and hides the
                // loading view.
                mMusicAdapter.addDataAll(categoryList);
                musicEmpty(categoryList.size() <= 0);
                loadingVisible(false);
            }
        });
    }

    /**
     * The picker is restricted to audio MIME types with single selection; nothing happens if the
     * launcher was never registered.
     */
    private void clickSAF() {
        if (mMusicContracts != null) {
            mMusicContracts.launch(new SAFRequst(new String[]{"audio/*"}, false));
        }
    }
}
