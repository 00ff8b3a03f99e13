/*
 * Drives a paged list of template detail pages, where each page shows a video player, name,
 * description and info text, an open-or-download button and a share button, with a footer row for
 * load state. Tapping open either hands the item to OnDetailListener.onClickItem or starts a zip
 * download through DownLoadUtils. When that download finishes, the template is unzipped, a
 * preview-video download starts, and the click is reported. Tapping share either shares a local
 * video or copies the remote video into a MediaStore gallery entry with OkHttp and shares that
 * entry's content URI. Two lists of position strings track running zip and video downloads and
 * drive the loading overlays; closeDown clears them, and release also drops pending handler posts.
 */
package com.pelvovik.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.RequestManager;
import com.pelvovik.R;
import com.pelvovik.model.template.TemplateInfo;
import com.pelvovik.model.template.TemplateShowInfo;
import com.pelvovik.model.template.bean.TemplateBase;
import com.pelvovik.ui.GSYPlayerView;
import com.pelvovik.ui.loading.LoadingView;
import com.pelvovik.utils.FileUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.glide.GlideUtils;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.ui.ExtTextView;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class TemplateDetailAdapter extends BasePageAdapter<TemplateShowInfo> {
    /**
     * Upper bound on entries in each download list; a request made while a list already holds this
     * many positions returns without doing anything.
     */
    private static final int MAX_DOWN = 10;
    public static final String TAG = "TemplateDetailAdapter";

    /**
     * Receives opened items and share paths; every call site checks it for null, so an adapter
     * with no listener ignores taps.
     */
    private OnDetailListener mListener;
    private final Context mContext;
    /**
     * Bound to the thread that built the adapter, so OkHttp callbacks post list changes back here;
     * release sets it to null, after which those posts are skipped.
     */
    private Handler mHandler;
    /**
     * Positions, stored as strings, whose template zip is downloading; String keys make
     * remove(Object) remove the value rather than treat the position as an index.
     */
    private final ArrayList<String> mDownList = new ArrayList<>();
    /**
     * Positions, as strings, whose share video is being written into the gallery; while a position
     * is listed, its share button shows a loading gif instead of the share icon.
     */
    private final ArrayList<String> mDownVideoList = new ArrayList<>();
    private RequestManager mRequestManager;
    /**
     * A single progress value shared by all zip downloads, written only for pages near the checked
     * one and shown on every page that is in mDownList.
     */
    private int mProgress;

    public TemplateDetailAdapter(Context context, RequestManager requestManager) {
        mContext = context;
        mHandler = new Handler(msg -> false);
        mRequestManager = requestManager;
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 0 is a detail page; any other type becomes the footer row built by the base
        // class.
        if (viewType == 0) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_template_datail, parent, false);
            return new DetailHolder(root);
        }
        return createFootHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        if (holder instanceof DetailHolder) {
            updateUI((DetailHolder) holder, position);
        } else if (holder instanceof FootHolder) {
            updateFooter((FootHolder) holder, mLoadingStatue);
        }
    }

    private void updateUI(DetailHolder detailHolder, int position) {
        TemplateShowInfo templateInfo = mList.get(position);
        // The click reads the item again through getItem, so it acts on the list as it is at click
        // time rather than at bind time.
        detailHolder.mNext.setOnClickListener(v -> {
            if (mListener != null) {
                TemplateShowInfo showInfo = getItem(position);
                // A template already on disk is opened directly; otherwise the tap starts its
                // download, and a later open comes from downFinished.
                if (showInfo.isExists()) {
                    mListener.onClickItem(position, showInfo);
                } else {
                    startDown(position);
                }
            }
        });

        detailHolder.mName.setText(String.format("@ %s", templateInfo.getName()));
        String desc = templateInfo.getDescription();
        if (TextUtils.isEmpty(desc)) {
            detailHolder.mDescription.setVisibility(View.GONE);
        } else {
            detailHolder.mDescription.setVisibility(View.VISIBLE);
            detailHolder.mDescription.setText(desc);
        }

        String info = templateInfo.getInfo();
        if (TextUtils.isEmpty(info)) {
            detailHolder.mInfo.setVisibility(View.GONE);
        } else {
            detailHolder.mInfo.setVisibility(View.VISIBLE);
            detailHolder.mInfo.setText(info);
        }

        // Positions are compared as strings because both download lists hold String keys.
        String s = String.valueOf(position);
        if (mDownList.contains(s)) {
            detailHolder.mRlLoading.setVisibility(View.VISIBLE);
            detailHolder.mLoadingView.setVisibility(View.VISIBLE);
            detailHolder.mLlLoading.setVisibility(View.VISIBLE);
            // For example, mProgress 42 shows "42%"; the overlay stays visible until endDown
            // removes the position.
            String text = mProgress + "%";
            detailHolder.mTvProgress.setText(text);
        } else {
            detailHolder.mRlLoading.setVisibility(View.GONE);
            detailHolder.mLoadingView.setVisibility(View.GONE);
            detailHolder.mLlLoading.setVisibility(View.GONE);
        }
        detailHolder.mPlayerView.loadCoverImage(templateInfo.getCover());
        // setUpLazy defers player setup, so binding many pages does not open every video at once.
        detailHolder.mPlayerView.setUpLazy(templateInfo.getVideo(), true, null, null, templateInfo.getName());
        detailHolder.mPlayerView.setPlayTag(TAG);
        detailHolder.mPlayerView.setPlayPosition(position);
        detailHolder.mPlayerView.customDetail();

        boolean contains = mDownVideoList.contains(s);
        // The button starts hidden on every bind; only its image and click handler change here.
        detailHolder.mBtnShare.setVisibility(View.GONE);
        if (contains) {
            // While a gallery copy is running, no click listener is set in this branch, so the
            // listener from an earlier bind of this holder can still be attached.
            GlideUtils.setCoverGif(mRequestManager, detailHolder.mBtnShare, R.drawable.gif_loading, 0);
        } else {
            GlideUtils.setCover(mRequestManager, detailHolder.mBtnShare, R.drawable.ic_share, 0);
            detailHolder.mBtnShare.setOnClickListener(v -> {
                if (mListener != null) {
                    TemplateShowInfo showInfo = getItem(position);
                    if (showInfo.isLocal()) {
                        mListener.onShare(showInfo.getVideo());
                    } else {
                        startDownVideo(position);
                    }
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position, @NonNull List<Object> payloads) {
        // A bind with no payload falls through to the full bind; with a payload, only the part
        // named by its first element is refreshed.
        if (payloads.isEmpty())
            super.onBindViewHolder(holder, position, payloads);
        else {
            if (holder instanceof DetailHolder) {
                // Payload 1 comes from a progress callback in downFile and rewrites only the
                // percentage text, which avoids rebinding the player.
                int flag = (int) payloads.get(0);
                if (flag == 1) {
                    String s = String.valueOf(position);
                    if (mDownList.contains(s)) {
                        String text = mProgress + "%";
                        ((DetailHolder) holder).mTvProgress.setText(text);
                    }
                }
            } else if (holder instanceof FootHolder) {
                FootHolder footHolder = (FootHolder) holder;
                int temp = (int) payloads.get(0);
                // Payload 3 refreshes only the footer's loading state.
                if (temp == 3) {
                    updateFooter(footHolder, mLoadingStatue);
                }
            }
        }
    }

    public void setListener(OnDetailListener listener) {
        mListener = listener;
    }

    /**
     * Returns null for a position outside the list instead of throwing.
     */
    public TemplateShowInfo getItem(int position) {
        if (position >= 0 && position < mList.size())
            return mList.get(position);
        return null;
    }

    @Override
    public void setChecked(int check) {
        lastCheck = check;
    }

    /**
     * Removing callbacks and nulling the handler means later download callbacks neither touch the
     * list nor notify the adapter.
     */
    public void release() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        closeDown();
    }

    /**
     * Gets a shareable gallery copy of the item's remote video: an existing entry with the same
     * display name is reused, otherwise a new entry is inserted and filled by downVideo.
     */
    public void startDownVideo(int position) {
        // With no network, only a toast is shown; the checks below still run.
        int type = CoreUtils.checkNetworkInfo(mContext);
        if (0 == type)
            Utils.autoToastNormal(mContext, R.string.please_check_network);

        if (mDownVideoList.contains(String.valueOf(position)))
            return;
        if (position < 0 || position >= mList.size())
            return;
        if (mDownVideoList.size() >= MAX_DOWN)
            return;
        TemplateShowInfo info = getItem(position);
        if (info == null || info.isLocal())
            return;
        Uri uri = null;
        //key 配置 文件名
        String fileKey = "Template_" + MD5.getMD5(info.getVideo()).hashCode() + ".mp4";
        String dirKey = Environment.DIRECTORY_DCIM + "/ve";

        String where = MediaStore.Video.Media.DISPLAY_NAME + " = ?";
        // Looks up an existing gallery video by display name alone, taking the first match.
        Cursor cursor = mContext.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns._ID}, where, new String[]{fileKey}, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                int idIndex = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                int id = cursor.getInt(idIndex);
                // The row id is appended to the external video base URI to rebuild that entry's
                // content URI.
                uri = Uri.withAppendedPath(Uri.parse("content://media/external/video/media"), "" + id);
            }
            cursor.close();
        }
        if (null == uri) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.TITLE, info.getName());
            values.put(MediaStore.Video.Media.DESCRIPTION, info.getDescription());
            values.put(MediaStore.Video.Media.ARTIST, "ve");
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Video.Media.DISPLAY_NAME, fileKey);
            // On Android Q and later, the entry is placed under DCIM/ve and marked pending, so
            // other apps do not see it until the write finishes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Video.Media.RELATIVE_PATH, dirKey);
                values.put(MediaStore.Video.Media.IS_PENDING, 1);
                values.put(MediaStore.Video.Media.DATE_TAKEN, String.valueOf(System.currentTimeMillis()));
            }

            uri = mContext.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            // The position is listed and the page rebound before the download starts, so the share
            // button switches to the loading gif at once.
            mDownVideoList.add(String.valueOf(position));
            notifyDataSetChanged();
            //下载工作
            downVideo(position, info.getVideo(), uri);
        } else {
            // An existing copy is shared only if this page is still the checked one.
            if (mListener != null && lastCheck == position) {
                mListener.onShare(uri.toString());
            }
        }
    }

    /**
     * Streams the HTTP body into the gallery entry at uri. The position is taken off
     * mDownVideoList on every outcome: failure, non-200 response, exception or success.
     */
    private void downVideo(int index, String path, Uri uri) {
        Request request = new Request.Builder().url(path).build();
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp calls this on its own thread, so only the content resolver is used here
                // and list changes go through endDown's handler post.
                deleteUri();
                endDown(index);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //文件保存

                ResponseBody body = response.body();
                // Any status other than 200, or an empty body, is treated as a failure: the body
                // is closed and the gallery entry deleted.
                if (body != null && response.code() == 200) {
                    InputStream is = null;
                    byte[] buf = new byte[2048];
                    int len = 0;
                    OutputStream os = null;
                    try {
                        is = body.byteStream();
                        os = mContext.getContentResolver().openOutputStream(uri);
                        // Copies in 2048-byte chunks until read returns -1 at the end of the
                        // stream.
                        while ((len = is.read(buf)) != -1) {
                            os.write(buf, 0, len);
                        }
                        os.flush();
                        // 将Pending 值更新为 0
                        ContentValues values = new ContentValues();
                        // Clearing IS_PENDING makes the finished video visible; below Q the values
                        // are empty, so the update call changes nothing.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            values.put(MediaStore.Video.Media.IS_PENDING, 0);
                        }
                        mContext.getContentResolver().update(uri, values, null, null);

                        if (mHandler != null)
                            mHandler.post(() -> {
                                if (mListener != null && lastCheck == index) {
                                    mListener.onShare(uri.toString());
                                }
                            });

                    } catch (Exception e) {
                        e.printStackTrace();
                        deleteUri();
                    } finally {
                        try {
                            if (is != null)
                                is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        try {
                            if (os != null)
                                os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Runs after success and after a caught exception, so the loading gif
                        // always ends.
                        endDown(index);
                    }
                } else {
                    if (body != null)
                        body.close();
                    deleteUri();
                    endDown(index);
                }
            }

            // The gallery entry made for this download is removed when no complete video reaches
            // it, so a later tap downloads again instead of sharing it.
            private void deleteUri() {
                try {
                    if (uri != null)
                        mContext.getContentResolver().delete(uri, null, null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Posted to the handler, so mDownVideoList is changed only on the handler's thread;
            // once release has run, nothing is posted.
            private void endDown(int index) {
                if (mHandler != null) {
                    mHandler.post(() -> {
                        mDownVideoList.remove(String.valueOf(index));
                        notifyDataSetChanged();
                    });
                }
            }
        });
    }

    /**
     * Starts the template zip download for a remote item. A local item skips the zip and only
     * tries the preview video, and duplicate, out-of-range or over-limit requests return without
     * effect.
     */
    public void startDown(int position) {
        int type = CoreUtils.checkNetworkInfo(mContext);
        if (0 == type)
            Utils.autoToastNormal(mContext, R.string.please_check_network);
        if (mDownList.contains(String.valueOf(position)))
            return;
        if (position < 0 || position >= mList.size())
            return;

        if (mDownList.size() >= MAX_DOWN)
            return;
        TemplateShowInfo info = getItem(position);
        if (info == null || info.isLocal()) {
            downPreviewVideo(position);
            return;
        }

        mDownList.add(String.valueOf(position));
        // Progress is reset to 0 because the value is shared, so a new download does not show the
        // last download's percentage.
        mProgress = 0;
        notifyDataSetChanged();
        // The zip's local path is keyed on the MD5 of the template name.
        String zipLocalPath = PathUtils.getDownloadZip(MD5.getMD5(info.getName()));
        downFile(position, info.getFile(), zipLocalPath);
    }

    /**
     * Called directly from DownLoadUtils callbacks and from onEnd in downFinished, with no handler
     * post.
     */
    private void endDown(int index) {
        mDownList.remove(String.valueOf(index));
        notifyDataSetChanged();
    }

    public void closeDown() {
        mDownVideoList.clear();
        mDownList.clear();
        // Cancels every DownLoadUtils transfer, including preview-video downloads; running OkHttp
        // gallery copies are not cancelled here.
        DownLoadUtils.forceCancelAll();
    }

    private void downFile(int index, String url, String loaclPath) {
        // The page index is passed as the download id, so each callback casts the id back to find
        // its page.
        new DownLoadUtils(mContext, index, url, loaclPath).DownFile(new IDownListener() {
            @Override
            public void onFailed(long id, int flag) {
                endDown((int) id);
            }

            @Override
            public void onProgress(long id, int progress) {
                //有滑动需要 取数据识别，通过id来区分
                if (Math.abs((lastCheck - id)) < 2) {
                    mProgress = progress;
                    notifyItemChanged((int) id, 1);
                }
            }

            @Override
            public void Finished(long id, String localPath) {
                downFinished((int) id, localPath);
            }

            @Override
            public void Canceled(long id) {
                endDown((int) id);
            }
        });
    }

    /**
     * Handles a finished zip. If the file exists, the background step unzips it, reads the
     * template info and starts the preview-video download, and onEnd then reports the item to the
     * listener. A missing file or a position outside the list only clears the loading state.
     */
    private void downFinished(final int position, final String localPath) {
        if (position < 0 || position >= mList.size()) {
            endDown(position);
            return;
        }
        final TemplateShowInfo info = mList.get(position);
        if (FileUtils.isExist(new File(localPath))) {

            ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
                @Override
                public void onBackground() {
                    String path = null;
                    try {
                        // An IOException leaves path null, so the steps below are skipped.
                        path = FileUtils.unzip(localPath, PathUtils.getDownTemplate(info.getFile()));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(path)) {
                        // Setting the local path is what later lets downPreviewVideo find a folder
                        // to save video.mp4 into.
                        info.setLocalPath(path);
                        TemplateInfo templateInfo = new TemplateInfo();
                        if (templateInfo.readInfo(path)) {
                            TemplateBase base = templateInfo.getBase();
                            // The unzipped template's base takes the list item's video and cover,
                            // replacing what was read from the file.
                            base.mVideo = info.getVideo();
                            base.mCover = info.getCover();
                        }
                        //下载预览视频
                        downPreviewVideo(position);
                    }
                }

                @Override
                public void onEnd() {
                    // onClickItem is called here even when unzipping produced no path.
                    super.onEnd();
                    if (mListener != null) {
                        mListener.onClickItem(position, info);

                    }
                    endDown(position);
                }
            });

            return;
        }
        endDown(position);
    }

    /**
     * Saves the item's preview video as video.mp4 inside the unzipped template folder. Nothing
     * happens if the item has no local path yet or the file already exists.
     */
    public void downPreviewVideo(final int position) {
        int type = CoreUtils.checkNetworkInfo(mContext);
        if (0 == type)
            Utils.autoToastNormal(mContext, R.string.please_check_network);
        // This checks the gallery-copy list, but the position is never added to it here, so
        // repeated calls are not guarded by it.
        if (mDownVideoList.contains(String.valueOf(position)))
            return;
        if (position < 0 || position >= mList.size())
            return;
        TemplateShowInfo info = getItem(position);
        if (info == null || TextUtils.isEmpty(info.getLocalPath())) {
            return;
        }
        String videoLocal = PathUtils.getFilePath(info.getLocalPath(), "video.mp4");
        if (FileUtils.isExist(videoLocal))
            return;
        // All callbacks are empty, so this download never changes any list, progress value or
        // view.
        new DownLoadUtils(mContext, position, info.getVideo(), videoLocal).DownFile(new IDownListener() {
            @Override
            public void onFailed(long id, int flag) {
            }

            @Override
            public void onProgress(long id, int progress) {

            }

            @Override
            public void Finished(long id, String path) {
            }

            @Override
            public void Canceled(long id) {
            }
        });

    }

    /**
     * Holds the views of one detail page, looked up once so that binds do not call findViewById
     * again.
     */
    public static class DetailHolder extends ItemHolder {
        ExtTextView mName, mDescription, mInfo, mNext;
        public GSYPlayerView mPlayerView;
        RelativeLayout mRlLoading;
        LoadingView mLoadingView;
        LinearLayout mLlLoading;
        TextView mTvProgress;
        ImageView mBtnShare;

        public DetailHolder(@NonNull View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.tv_name);
            mDescription = itemView.findViewById(R.id.btn_description);
            mInfo = itemView.findViewById(R.id.btn_info);
            mNext = itemView.findViewById(R.id.btn_next);
            mPlayerView = itemView.findViewById(R.id.player);
            mRlLoading = itemView.findViewById(R.id.rl_loading);
            mLoadingView = itemView.findViewById(R.id.down_loading);
            mLlLoading = itemView.findViewById(R.id.ll_loading);
            mTvProgress = itemView.findViewById(R.id.tv_progress);
            mBtnShare = itemView.findViewById(R.id.btn_share);
        }
    }

    /**
     * Callbacks to the host: onClickItem receives an item whose template is on disk, and onShare
     * receives either the item's own video path or a gallery content URI string.
     */
    public interface OnDetailListener {
        void onClickItem(int position, TemplateShowInfo info);

        void onShare(String path);
    }
}
