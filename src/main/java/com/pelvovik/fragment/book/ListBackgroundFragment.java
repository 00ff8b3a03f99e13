/*
 * One page of background templates for a single category. newInstance packs the data URL, the
 * category and this page's index into the arguments, and onAttach reads them back. onCreateView
 * builds a horizontal list, wires the tap handler and then requests the category's "bg_books"
 * templates through SortModel. A tapped template resolves to a local file. If the file is cached
 * it is reported at once, otherwise it is downloaded and reported when the download finishes. Each
 * report carries this page's index, so the owner can clear the selection on every other page
 * through setListRecovery.
 */
package com.pelvovik.fragment.book;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.ListBackgroundAdapter;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.template.TemplateShowInfo;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.utils.PathUtils;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ListBackgroundFragment extends BaseFragment implements View.OnClickListener {
    private ClickListener clickListener;
    /**
     * Holds the last non-empty result and is replaced wholesale on each delivery.
     */
    private final ArrayList<TemplateShowInfo> mAETemplateList = new ArrayList<>();
    private static final String ISORTAPI = "ISortApi";
    private static final String DATA_URL = "data_url";
    private String mDataUrl;

    public static ListBackgroundFragment newInstance(String dataUrl, ISortApi iSortApi, int item) {
        ListBackgroundFragment fragment = new ListBackgroundFragment();
        Bundle args = new Bundle();
        args.putString(DATA_URL, dataUrl);
        args.putParcelable(ISORTAPI, iSortApi);
        args.putInt("item", item);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * This page's index within its owner. It is sent back with every chosen path so the owner
     * knows which page made the pick.
     */
    private int item;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (getArguments() != null) {
            mISortApi = getArguments().getParcelable(ISORTAPI);
            mDataUrl = getArguments().getString(DATA_URL);
            item = getArguments().getInt("item");
        }
    }

    private ISortApi mISortApi;
    private SortModel mSortModel;
    private RecyclerView rvBackground;
    private ListBackgroundAdapter listBackgroundAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.vemultitrack_book_fragment_list_background, container, false);
        init();
        onListener();
        initInfo();
        return mRoot;
    }

    private void init() {
        rvBackground = mRoot.findViewById(R.id.rv_background);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(OrientationHelper.HORIZONTAL);
        rvBackground.setLayoutManager(layoutManager);
        // Glide is bound to this fragment, so image loads follow its lifecycle.
        listBackgroundAdapter = new ListBackgroundAdapter(getContext(), Glide.with(this));
        rvBackground.setAdapter(listBackgroundAdapter);
    }

    public void onListener() {
        listBackgroundAdapter.setListener((position, info) -> {
            // The local path comes from the MD5 and suffix of the remote file, so one source always
            // maps to one cached file. An existing file is reported at once without downloading.
            String path = PathUtils.getBackgroundPath(info.getFile());
            File file = new File(path);
            if (file.exists()) {
                clickListener.onItemImage(item, path);
            } else {
                // The download is written to the computed cache path, so the next tap on the same
                // item finds the file.
                downFile(position, info.getFile(), path);
            }
        });
    }

    private void downFile(int position, String path, String savePath) {
        DownLoadUtils downLoadUtils = new DownLoadUtils(mContext, position, path, savePath);
        downLoadUtils.DownFile(new IDownListener() {
            @Override
            public void Canceled(long taskId) {

            }

            @Override
            public void Finished(long taskId, final String path) {
                // Reports the path given by the download callback. Canceled and failed downloads
                // do nothing, so the owner hears nothing in those cases.
                clickListener.onItemImage(item, path);
            }

            @Override
            public void onProgress(long taskId, int progress) {

            }

            @Override
            public void onFailed(long taskId, int errorId) {

            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    private void initInfo() {
        Context context = getContext();
        // With no context or no category, the mask is shown and no request is sent.
        if (context == null || mISortApi == null) {
            $(R.id.mask).setVisibility(View.VISIBLE);
            return;
        }
        mSortModel = new SortModel(context, null, mDataUrl, "videoae", new SortModel.DataCallBack() {
            @Override
            public void onData(List list, String type) {
                // An empty result leaves the earlier list and the adapter as they were.
                if (list.size() > 0) {
                    mAETemplateList.clear();
                    mAETemplateList.addAll(list);
                    listBackgroundAdapter.addStyles(mAETemplateList);
                }
            }

            @Override
            public void onFailed(String error) {

            }
        });
        // Results come back asynchronously through onData above.
        mSortModel.getTemplate(mISortApi.getId(), "bg_books");
    }

    /**
     * The owner calls this on every page except the one just picked, so only one page shows a
     * choice. It is a no-op before the view exists.
     */
    public void setListRecovery() {
        if (listBackgroundAdapter != null) {
            listBackgroundAdapter.setChecked(-1);
        }
    }

    public void setClickListenr(ClickListener clickListener) {
        this.clickListener = clickListener;

    }

    public interface ClickListener {

        void onItemImage(int item, String path);
    }
}
