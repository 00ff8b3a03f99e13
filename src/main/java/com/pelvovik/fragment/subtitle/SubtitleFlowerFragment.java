/*
 * Lists flower text styles in a grid whose first cell is a fixed "none" entry. onCreateView picks
 * the phone or pad layout and column count, and init wires the loading view, the grid and
 * FlowerAdapter, then asks SortModelEx for the data with getFlower("0"). onData puts the none
 * entry in front, fills the adapter, hides the loading view and applies the remembered selection
 * again. setCheck stores the selection, so it works whether it is called before or after the data
 * arrives, and clicks go to FlowerListener, with the none entry reported as null.
 */
package com.pelvovik.fragment.subtitle;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.FlowerAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.model.flower.Flower;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.loading.CustomLoadingView;

import java.util.ArrayList;
import java.util.List;

public class SubtitleFlowerFragment extends BaseFragment {
    private static final String PARAM_TYPE_URL = "param_typeUrl";
    private static final String PARAM_SUB_URL = "param_subUrl";
    /**
     * Grid column count: 5 on pad, 4 otherwise. It must be set before init, because the
     * GridLayoutManager reads it there.
     */
    private int count = 4;

    private String mTypeUrl;
    private String mDataUrl;
    /*花字*/
    private RecyclerView mRvFlower;
    private SortModelEx mSortModel;
    private FlowerAdapter mFlowerAdapter;
    private CustomLoadingView mLoadingView;
    private FlowerListener mFlowerListener;
    /*当前选择花字*/
    private Flower mFlower;

    /**
     * 构造方法
     *
     * @param typeUrl 花字排序接口
     * @param dataUrl 花字数据接口
     * @return 花字界面
     */
    public static SubtitleFlowerFragment newInstance(String typeUrl, String dataUrl) {
        SubtitleFlowerFragment fragment = new SubtitleFlowerFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_TYPE_URL, typeUrl);
        args.putString(PARAM_SUB_URL, dataUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle arguments = getArguments();
        if (arguments != null) {
            mTypeUrl = arguments.getString(PARAM_TYPE_URL);
            mDataUrl = arguments.getString(PARAM_SUB_URL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        boolean isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            count = 5;
            mRoot = inflater.inflate(R.layout.fragment_edit_pad_subtitle_flower, container, false);
        } else {
            count = 4;
            mRoot = inflater.inflate(R.layout.fragment_edit_subtitle_flower, container, false);
        }
        init();
        return mRoot;
    }

    private void init() {
        mRvFlower = (RecyclerView) $(R.id.rv_flower_text);
        mLoadingView = (CustomLoadingView) $(R.id.loading);
        Context context = getContext();
        if (context != null)
            mLoadingView.setBackground(ContextCompat.getColor(context, R.color.fragment_bg));
        mLoadingView.setHideCancel(true);
        // Retry from the error view; returns false while the model does not exist yet.
        mLoadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public boolean reloadLoading() {
                if (mSortModel != null) {
                    mSortModel.getFlower("0");
                    return true;
                }
                return false;
            }

            @Override
            public void onCancel() {

            }
        });
        mRvFlower.setLayoutManager(new GridLayoutManager(mContext, count, RecyclerView.VERTICAL, false));
        mFlowerAdapter = new FlowerAdapter(mContext, Glide.with(this));
        mRvFlower.setAdapter(mFlowerAdapter);
        mFlowerAdapter.setOnItemClickListener((position, data) -> {
            // Position 0 is the none entry, so null is sent instead of its placeholder Flower.
            if (position == 0)
                mFlowerListener.onSelect(null);
            else
                mFlowerListener.onSelect((Flower) data);
        });

        // Failures show the error text in the loading view; there is no listener callback for
        // them.
        mSortModel = new SortModelEx(context, mTypeUrl, mDataUrl, "flower", new SortModel.DataCallBack() {
            @Override
            public void onFailed(String error) {
                mLoadingView.loadError(error);
            }

            @Override
            public void onData(List value, String nextPageToken) {
                // A null list shows the error view. Otherwise, 3 flowers become 4 adapter items
                // with the placeholder at 0, so each flower's index moves up by one.
                if (value != null) {
                    ArrayList<Flower> flowers = new ArrayList<>();
                    Flower flower = new Flower(R.drawable.none_gray);
                    flowers.add(flower);
                    flowers.addAll(value);
                    mFlowerAdapter.addAll(flowers, 0);
                    mLoadingView.setVisibility(View.GONE);
                    // Applies any selection that setCheck stored before the data loaded.
                    setCheck(mFlower);
                } else {
                    mLoadingView.loadError();
                }

            }
        });
        mSortModel.getFlower("0");
    }

    /**
     * 设置选中花字
     *
     * @param flower 选中的花字
     */
    public void setCheck(Flower flower) {
        // Stored first so that a call made before the views exist is still applied later by
        // onData. null marks index 0, any other flower is matched by id, and the grid scrolls to
        // the checked item.
        this.mFlower = flower;
        if (mFlowerAdapter == null || mRvFlower == null)
            return;
        if (flower == null) {
            mFlowerAdapter.setIndex(0);
        } else {
            mFlowerAdapter.setCheckItem(flower.getId());
        }
        mRvFlower.scrollToPosition(mFlowerAdapter.getChecked());
    }

    public void setListener(FlowerListener flowerListener) {
        this.mFlowerListener = flowerListener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Download work in the adapter is closed when the fragment is destroyed, but only if init
        // got as far as creating it.
        if (null != mFlowerAdapter) {
            mFlowerAdapter.closeDown();
        }
    }

    @Override
    public int onBackPressed() {
        return -1;
    }

    /**
     * onSelect gets null for the none entry and the clicked Flower otherwise.
     */
    public interface FlowerListener {
        /**
         * 选择花字
         *
         * @param dataInfo 返回花字对象
         */
        void onSelect(Flower dataInfo);
    }
}
