/*
 * Shows one category's shapes in a four-column grid. init(api, enabledLocal) must run before the
 * view is created, because onCreateView at once requests that category's items by its id. Items
 * arrive through SortModelEx's data callback. When local is enabled, a fixed first cell is added
 * that calls clickLocal. A tapped shape whose local file exists is reported through clickItem;
 * otherwise its download starts in the adapter. After loading and on refresh, the listener's
 * checked decides which cell is highlighted.
 */
package com.pelvovik.fragment.mask;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.FontNewAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.CategoryConfig;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class ShapeItemFragment extends BaseFragment {

    public static ShapeItemFragment newInstance() {
        return new ShapeItemFragment();
    }

    private RecyclerView mRvShape;
    private CustomLoadingView mLoadingView;

    private ISortApi mApi;
    /**
     * When true, grid position 0 is the local entry and the real shapes shift down by one.
     */
    private boolean mEnabledLocal = false;

    private OnShapeListener mListener;

    public void setListener(OnShapeListener listener) {
        this.mListener = listener;
    }

    private FontNewAdapter mCategoryAdapter;
    private SortModel mSortModel;

    public void init(ISortApi api, boolean enabledLocal) {
        this.mApi = api;
        this.mEnabledLocal = enabledLocal;
    }

    public void refresh() {
        // The adapter is null until onCreateView, so a refresh before then does nothing.
        if (null != mCategoryAdapter) {
            checked();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_mask_shape_item, container, false);
        init();
        return mRoot;
    }

    private void init() {
        mLoadingView = (CustomLoadingView) $(R.id.loading);
        mLoadingView.setHideCancel(true);

        initRecycler();
        initData();
        // Uses the category stored by init(api, enabledLocal); the result arrives in onData.
        mSortModel.getCategory(mApi.getId());
    }

    private void initRecycler() {
        mRvShape = (RecyclerView) $(R.id.rvShape);
        CategoryConfig config = new CategoryConfig();
        config.hideName = true;
        config.backgroundColor = Color.parseColor("#282828");
        mCategoryAdapter = new FontNewAdapter(getContext(), config, Glide.with(this));
        mCategoryAdapter.setEnableRepeatClick(true);
        mCategoryAdapter.setOnItemClickListener((pos, item) -> {
            ICategoryApi apiShape = ((ICategoryApi) item);
            if (null == apiShape) {
                return;
            }
            // The local cell is handled before any file check, so it never starts a download.
            if (mEnabledLocal && pos == 0) {
                if (null != mListener) {
                    mListener.clickLocal();
                }
                return;
            }

            // A shape is reported only once its file is on disk; otherwise the tap starts its
            // download instead.
            boolean isExist = FileUtils.isExist(apiShape.getLocalPath());
            if (isExist) {
                if (null != mListener) {
                    //选择
                    mListener.clickItem(mApi, apiShape);
                }
            } else {
                //下载
                mCategoryAdapter.startDown(pos);
            }
        });

        mRvShape.setLayoutManager(new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false));
        mRvShape.setAdapter(mCategoryAdapter);
    }

    private void initData() {
        UIConfiguration uiConfiguration = SdkEntry.getSdkService().getUIConfig();
        mSortModel = new SortModelEx(getContext(), uiConfiguration.mResTypeUrl, uiConfiguration.mEffectUrl, "mask_shape", new SortModel.DataCallBack() {
            @Override
            public void onData(List datas, String msg) {
                // An empty result is routed to onFailed, so it shows the loading view's error.
                if (datas.size() > 0) {
                    List<ICategoryApi> list = new ArrayList<>();
                    // The local cell goes first, so 6 fetched shapes fill 7 cells, with the first
                    // shape at position 1.
                    if (mEnabledLocal) {
                        list.add(new ICategoryApi("100", R.drawable.ic_mask_local));
                    }
                    list.addAll(datas);
                    mCategoryAdapter.addAll(list, -1);
                    mLoadingView.setVisibility(View.GONE);
                    // The highlight is applied after the list is set, so the positions match the
                    // new items.
                    checked();
                } else {
                    onFailed(getString(R.string.data_null));
                }
            }

            @Override
            public void onFailed(String msg) {
                mLoadingView.loadError(msg);
            }
        });
    }

    /**
     * Scans the cells in order, the local cell included, and highlights only the first one the
     * listener approves. If the listener approves cells 2 and 4, only cell 2 is highlighted; if it
     * approves none, setChecked(-1) is called.
     */
    private void checked() {
        List<ICategoryApi> categoryList = mCategoryAdapter.getCategoryList();
        for (int i = 0; i < categoryList.size(); i++) {
            Boolean result = mListener.checked(mApi, categoryList.get(i));
            if (result) {
                mCategoryAdapter.setChecked(i);
                return;
            }
        }
        mCategoryAdapter.setChecked(-1);
    }
}
