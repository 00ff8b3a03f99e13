/*
 * Shows a grid of AE templates for one type id, makes sure each chosen template's zip is on disk
 * and parsed, and passes the loaded template to a listener. onCreateView reads the type url and id
 * from the arguments and asks AESortModel for the list. onData replaces mAEInfos and starts
 * loadAETemplate, which parses zips already cached and then fills the adapter. Selecting an item
 * copies the zip from assets for the "segmentation" id, downloads it otherwise, or loads it
 * through RecorderAETemplateUtils when a data path exists. After a copy or download, the parsed
 * entry replaces the list entry by index and the same position is selected again.
 */
package com.dalrivio.camera.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.camera.R;
import com.dalrivio.camera.adapter.TempRecorderAdapter;
import com.dalrivio.camera.base.BaseFragment;
import com.dalrivio.camera.model.AESortModel;
import com.dalrivio.camera.model.AETemplateInfo;
import com.pelvovik.model.ISortApi;
import com.dalrivio.camera.model.SortModel;
import com.dalrivio.camera.utils.AETemplateUtils;
import com.dalrivio.camera.utils.PathUtils;
import com.dalrivio.camera.utils.RecorderAETemplateUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class RecorderTempFragment extends BaseFragment {

    //////////   ae数据
    private RecyclerView mRvTemplate;
    private TempRecorderAdapter mAdapter;
    /**
     * Backs the adapter: adapter positions index this list directly, so its order and size must
     * match what the adapter was given.
     */
    private ArrayList<AETemplateInfo> mAEInfos = new ArrayList<>();
    /**
     * Also chooses the asset-copy path when it equals "segmentation", and is sent back with each
     * selected template.
     */
    private String mId;// 过滤依据 模板类型
    private static final String AE_DATA_URL = "ae_type_url";
    private static final String AE_ID = "ae_id";

    private OnTempListener mListener;
    /**
     * Overwritten by every selection, so asynchronous work must not read it later.
     */
    private AETemplateInfo mCurrentAEInfo;

    /**
     * Set for each download and cleared in the failed, canceled and finished callbacks; a second
     * download started meanwhile replaces the reference.
     */
    private DownLoadUtils mDownLoadUtils;
    /**
     * Incremented by each loadAETemplate call; a background parse applies its results only if no
     * newer call has started.
     */
    private int mListVersion;


    /**
     * The type url and id are kept in the arguments and read back in onCreateView.
     */
    public static RecorderTempFragment newInstance(String typeUrl, String id) {
        RecorderTempFragment fragment = new RecorderTempFragment();
        Bundle args = new Bundle();
        args.putString(AE_DATA_URL, typeUrl);
        args.putString(AE_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.vecamera_fragment_recorder_temp, container, false);
        initRecycler();
        String typeUrl = null;
        Bundle args = getArguments();
        if (args != null) {
            typeUrl = args.getString(AE_DATA_URL);
            mId = args.getString(AE_ID);
        }
        // Only onData acts; a null list leaves the current entries untouched. A new list is parsed
        // again from disk before it reaches the adapter.
        AESortModel model = new AESortModel(new SortModel.SortAndDataCallBack() {
            @Override
            public void onSort(ArrayList<ISortApi> list) {

            }

            @Override
            public void onFailed() {

            }

            @Override
            public void onSuccess(List succ) {

            }

            @Override
            public void onData(List date, String nextId) {
                if (date != null) {
                    mAEInfos.clear();
                    mAEInfos.addAll(date);
                    loadAETemplate();
                }
            }
        }, null, typeUrl, "recorderAE");
        // The result for this id arrives in onData above.
        model.getRecorderAE(mId);
        return mRoot;
    }

    private void initRecycler() {
        mRvTemplate = $(R.id.rv_data);
        // Five spans; orientation 1 is StaggeredGridLayoutManager.VERTICAL.
        RecyclerView.LayoutManager manager = new StaggeredGridLayoutManager(5, 1);
        mRvTemplate.setLayoutManager(manager);
        mAdapter = new TempRecorderAdapter(Glide.with(this));
        mRvTemplate.setAdapter(mAdapter);
        // The item id from the adapter is ignored; selection works by position only.
        mAdapter.setOnItemClickListener((position, id) -> onSelectItem(position));
    }

    /**
     * Cache name joins the MD5 of the url with updatetime. With updatetime 5 the name ends in
     * "5.zip", so a template whose updatetime changes gets a new file and is fetched again instead
     * of reusing the old zip.
     */
    public static String getAEFilePath(AETemplateInfo data) {
        return PathUtils.getAEPath() + "/" + MD5.getMD5(data.getUrl()) + data.getUpdatetime() + ".zip";
    }

    private void onSelectItem(final int position) {
        // get throws on a position outside the list; getPosition checks the range before calling
        // here.
        mCurrentAEInfo = mAEInfos.get(position);
        if (mCurrentAEInfo == null)
            return;
        if ("segmentation".equals(mId)) {
            if (TextUtils.isEmpty(mCurrentAEInfo.getDataPath())) {
                // The entry is kept here, since another item may be selected before the copy ends.
                final AETemplateInfo aeInfo = mCurrentAEInfo;
                ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
                    @Override
                    public void onBackground() {
                        String aeFilePath = getAEFilePath(aeInfo);
                        File aeFile = new File(aeFilePath);
                        // An existing cached zip is reused as is; the copy runs only when it is
                        // missing.
                        if (!aeFile.exists()) {
                            FragmentActivity activity = getActivity();
                            if (activity != null) {
                                CoreUtils.assetRes2File(activity.getAssets(), aeInfo.getUrl(), aeFilePath);
                            }
                        }
                    }

                    @Override
                    public void onEnd() {
                        super.onEnd();
                        // The path is recomputed from the same entry, so it matches the file
                        // written in onBackground. If nothing was copied, parsing yields null and
                        // nothing further happens.
                        final String aeFilePath = getAEFilePath(aeInfo);
                        final File aeFile = new File(aeFilePath);
                        final AETemplateInfo info = initNextAETemplate(aeFile.getAbsolutePath(), aeInfo);
                        if (null != info) {
                            mAEInfos.set(position, info);
                            mAdapter.upItem(info, position);
                            // The same position is selected again; once the entry has a data path,
                            // this reaches the load branch.
                            onSelectItem(position);
                        }
                    }
                });
            } else {
                RecorderAETemplateUtils.load(mCurrentAEInfo, new RecorderAETemplateUtils.LoadListener() {
                    @Override
                    public void onLoadComplete(AETemplateInfo info) {
                        if (mListener != null) {
                            mListener.onItemClick(info, mId);
                        }
                    }

                    @Override
                    public void onLoadFailed(String msg) {
                        Toast.makeText(mContext, mContext.getText(R.string.vecamera_ae_template_error), Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return;
        }
        if (TextUtils.isEmpty(mCurrentAEInfo.getDataPath())) { //无缓存文件
            // A result of 0 is treated as no connection: a toast is shown and no download starts.
            if (CoreUtils.checkNetworkInfo(getContext()) == 0) {
                onToast(getString(R.string.vecamera_please_check_network));
                return;
            } else {
                final String path = getAEFilePath(mCurrentAEInfo);
                // The download id comes from the url's hash, and the file is written to the cache
                // path, so loadAETemplate can find it later.
                mDownLoadUtils = new DownLoadUtils(getContext(), mCurrentAEInfo.getUrl().hashCode(),
                        mCurrentAEInfo.getUrl(), path);
                // The adapter shows progress from here until one of the terminal callbacks calls
                // setdownFailed or setdownEnd.
                mAdapter.setdownStart(position);

                mDownLoadUtils.DownFile(new IDownListener() {
                    @Override
                    public void onFailed(long id, int code) {
                        mDownLoadUtils = null;
                        // Code -1 shows the network message whenever the fragment is attached;
                        // other failures only show a toast while the fragment is running.
                        if (code == -1) {
                            onToast(mContext.getString(R.string.vecamera_please_check_network));
                        } else {
                            if (isRunning) {
                                onToast(getString(R.string.vecamera_download_failed));
                            }
                        }
                        mAdapter.setdownFailed(position);
                    }

                    @Override
                    public void Canceled(long id) {
                        mDownLoadUtils = null;
                        if (isRunning) {
                            onToast(getString(R.string.vecamera_download_failed));
                        }
                        mAdapter.setdownFailed(position);
                    }

                    @Override
                    public void onProgress(long id, int progress) {
                        mAdapter.setdownProgress(position, progress);
                    }

                    @Override
                    public void Finished(long id, String path) {
                        mDownLoadUtils = null;
                        // If the fragment is not running, nothing is parsed now, but the zip stays
                        // on disk and the next loadAETemplate picks it up.
                        if (isRunning) {
                            mAdapter.setdownEnd(position);
                            // The entry is read again from the list at this position rather than
                            // taken from the selection.
                            File aeFile = new File(getAEFilePath(mAEInfos.get(position)));
                            if (aeFile.exists()) {
                                AETemplateInfo info = initNextAETemplate(aeFile.getAbsolutePath(), mAEInfos.get(position));
                                if (null != info) {
                                    mAEInfos.set(position, info);
                                    mAdapter.upItem(info, position);
                                    if (isRunning) {
                                        onSelectItem(position);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        } else {
            RecorderAETemplateUtils.load(mAEInfos.get(position), new RecorderAETemplateUtils.LoadListener() {
                @Override
                public void onLoadComplete(AETemplateInfo info) {
                    if (mListener != null) {
                        mListener.onItemClick(info, mId);
                    }
                }

                @Override
                public void onLoadFailed(String msg) {
                    onToast(mContext.getString(R.string.vecamera_ae_template_error));
                }
            });
        }
    }

    /**
     * Parses the zip and copies name, icon, url and updatetime from the listing entry. Copying url
     * and updatetime keeps getAEFilePath of the result equal to aeZipPath. Returns null when
     * parsing returns null or throws.
     */
    private AETemplateInfo initNextAETemplate(String aeZipPath, AETemplateInfo info) {
        AETemplateInfo nextAEInfo = null;
        try {
            nextAEInfo = AETemplateUtils.parseAE(aeZipPath);
            if (nextAEInfo != null) {
                nextAEInfo.setName(info.getName());
                nextAEInfo.setIconPath(info.getIconPath());
                nextAEInfo.setZipFile(aeZipPath);
                nextAEInfo.setUrl(info.getUrl());
                nextAEInfo.setUpdatetime(info.getUpdatetime());
            }
        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
        return nextAEInfo;
    }

    /**
     * Selects an index from outside: it scrolls there and runs the same selection as a click,
     * which may start a copy or download. It returns the entry as it stands at call time. An index
     * outside the list returns null with no side effects.
     */
    public AETemplateInfo getPosition(int position) {
        if (position >= 0 && position < mAEInfos.size()) {
            mRvTemplate.scrollToPosition(position);
            onSelectItem(position);
            return mAEInfos.get(position);
        } else {
            return null;
        }
    }

    public void clearChecked(String id) {
        // Clears the adapter's check mark only when a different non-empty id was chosen; the same
        // id or an empty one keeps it. The adapter is null until the view is created.
        if (!TextUtils.isEmpty(id) && !id.equals(mId)) {
            if (mAdapter != null) {
                mAdapter.clearChecked();
            }
        }
    }


    public void setListener(OnTempListener listener) {
        mListener = listener;
    }

    //////////////////////////////////////      加载Ae

    public void updateItem(String datatype) {
        // Parses cached zips again only for this fragment's type; TextUtils.equals treats two
        // nulls as equal.
        if (TextUtils.equals(mId, datatype)) {
            loadAETemplate();
        }
    }

    private void loadAETemplate() {
        // The worker reads a copy of the list; a new list or reload started meanwhile makes its
        // result stale.
        final int listVersion = ++mListVersion;
        final ArrayList<AETemplateInfo> infos = new ArrayList<>(mAEInfos);
        // Same size as the snapshot; a null slot means the entry stays as listed.
        final AETemplateInfo[] parsed = new AETemplateInfo[infos.size()];
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                // Runs on a worker thread and keeps the parsed entries by index; entries without a
                // cached zip stay as they came from the listing.
                for (int i = 0; i < infos.size(); i++) {
                    AETemplateInfo data = infos.get(i);
                    String aeFilePath = getAEFilePath(data);
                    AETemplateInfo tempAEInfo;
                    if (FileUtils.isExist(aeFilePath)) {
                        try {
                            if (FileUtils.isExist(aeFilePath)) {
                                tempAEInfo = AETemplateUtils.parseAE(aeFilePath);
                                if (tempAEInfo != null) {
                                    tempAEInfo.setName(data.getName());
                                    tempAEInfo.setIconPath(data.getIconPath());
                                    tempAEInfo.setZipFile(aeFilePath);
                                    tempAEInfo.setUrl(data.getUrl());
                                    tempAEInfo.setUpdatetime(data.getUpdatetime());
                                    parsed[i] = tempAEInfo;
                                }
                            } else {
                                Log.e(TAG, "onBackground: " + aeFilePath + " not exist");
                            }
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onEnd() {
                // A newer load began after this one, so these results refer to an older list and
                // are dropped.
                if (listVersion != mListVersion) {
                    return;
                }
                // An unchanged version means no onData replaced the list, and selections only set
                // entries by index, so snapshot indices still line up with mAEInfos.
                for (int i = 0; i < parsed.length; i++) {
                    if (parsed[i] != null) {
                        mAEInfos.set(i, parsed[i]);
                    }
                }
                // The whole list is handed over, both parsed and unparsed entries.
                mAdapter.addAEData(mAEInfos);
            }
        });
    }

    /**
     * Receives the loaded template together with the fragment's type id.
     */
    public interface OnTempListener {
        void onItemClick(AETemplateInfo info, String id);
    }
}
