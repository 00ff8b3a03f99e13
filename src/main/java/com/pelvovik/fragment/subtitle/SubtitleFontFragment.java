/*
 * Lists fonts in a four-column grid whose first cell is a default entry. init builds a
 * CategoryConfig of type "font_family_2" with sort api "0"/"ttf", creates FontNewAdapter from it
 * and requests that category through SortModelEx. Clicking a font whose file is present wraps it
 * in a FontInfo, copies the file to the FontInfo path if it is not there yet and reports it; for a
 * font without a file the adapter starts a download instead. The chosen font is kept in mFontInfo
 * and applied again through setCheck once the list loads.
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
import com.pelvovik.adapter.FontNewAdapter;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.model.CategoryConfig;
import com.pelvovik.model.FontInfo;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.FileUtils;
import com.pelvovik.utils.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SubtitleFontFragment extends BaseFragment {
    private static final String PARAM_FONT_URL = "param_typeUrl";
    /*字体*/
    private RecyclerView mRvFont;
    private SortModelEx mSortModel;
    private FontNewAdapter mCategoryAdapter;
    private CustomLoadingView mLoadingView;
    private OnFontListener mFlowerListener;
    /**
     * Current font; null stands for the default entry at position 0.
     */
    private FontInfo mFontInfo;
    private String mFontUrl;

    /**
     * 构造方法
     *
     * @param fontUrl 排序接口
     * @return 字体界面
     */
    public static SubtitleFontFragment newInstance(String fontUrl) {
        SubtitleFontFragment fragment = new SubtitleFontFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_FONT_URL, fontUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle arguments = getArguments();
        if (arguments != null) {
            mFontUrl = arguments.getString(PARAM_FONT_URL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_subtitle_font, container, false);
        init();
        return mRoot;
    }

    private void init() {
        mLoadingView = (CustomLoadingView) $(R.id.loading);
        Context context = getContext();
        if (context != null)
            mLoadingView.setBackground(ContextCompat.getColor(context, R.color.fragment_bg));
        mLoadingView.setHideCancel(true);
        mLoadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            // Retry from the error view; returns false while the model does not exist yet.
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
        mRvFont = (RecyclerView) $(R.id.rv_font);
        // Always 4 columns, with no pad variant unlike the other subtitle tabs.
        mRvFont.setLayoutManager(new GridLayoutManager(mContext, 4, RecyclerView.VERTICAL, false));
        // The same config feeds the adapter and the later getCategory request.
        CategoryConfig config = new CategoryConfig();
        config.typeUrl = mFontUrl;
        config.type = "font_family_2";
        config.isNone = true;
        config.sortApi = new ISortApi("0", "ttf");
        mCategoryAdapter = new FontNewAdapter(mContext, config, Glide.with(this));
        mRvFont.setAdapter(mCategoryAdapter);
        mCategoryAdapter.setOnItemClickListener((position, data) -> {
            // The default entry clears the stored font and reports null.
            if (position == 0) {
                mFontInfo = null;
                mFlowerListener.onSelect(null);
            } else {
                ICategoryApi item = (ICategoryApi) data;
                if (item != null) {
                    String localPath = item.getLocalPath();
                    // Only a font whose file exists is reported. The copy runs only when the
                    // FontInfo path is missing, so choosing the same font again reuses the copied
                    // file.
                    if (PathUtils.fileExists(localPath)) {
                        mFontInfo = new FontInfo(item);
                        if (!PathUtils.fileExists(mFontInfo.getLocalPath())) {
                            FileUtils.syncCopyFile(new File(item.getLocalPath()), new File(mFontInfo.getLocalPath()), null);
                        }
                        mFlowerListener.onSelect(mFontInfo);
                    } else {
                        // Nothing is reported here; once the download has put the file in place, a
                        // later click on the same item takes the branch above.
                        mCategoryAdapter.startDown(position);
                    }
                }
            }
        });

        // The same URL is passed for both the type and the data request.
        mSortModel = new SortModelEx(context, mFontUrl, mFontUrl, "font_family_2", new SortModel.DataCallBack() {
            @Override
            public void onFailed(String error) {
               mLoadingView.loadError(error);
            }

            @Override
            public void onData(List value, String nextPageToken) {
                // The default entry with id "0" is put first, so server item n sits at adapter
                // position n + 1.
                if (value != null) {
                    ArrayList<ICategoryApi> flowers = new ArrayList<>();
                    ICategoryApi flower = new ICategoryApi("0", R.drawable.ic_default_font);
                    flowers.add(flower);
                    flowers.addAll(value);
                    mCategoryAdapter.addAll(flowers, 0);
                    mLoadingView.setVisibility(View.GONE);
                    // Applies any font that setCheck stored before the list loaded.
                    setCheck(mFontInfo);
                } else {
                   mLoadingView.loadError();
                }

            }
        });
        mSortModel.getCategory(config.sortApi);
    }

    /**
     * 设置选中字体
     *
     * @param fontInfo 字体对象
     */
    public void setCheck(FontInfo fontInfo) {
        // Stored first, so a call made before init is applied by onData. null marks position 0,
        // any other font is matched by its id, and the grid scrolls to the checked cell.
        this.mFontInfo = fontInfo;
        if (mCategoryAdapter == null || mRvFont == null)
            return;
        if (mFontInfo == null) {
            mCategoryAdapter.setChecked(0);
        } else {
            mCategoryAdapter.setChecked(mFontInfo.getId());
        }
        mRvFont.scrollToPosition(mCategoryAdapter.getChecked());
    }

    public void setListener(OnFontListener flowerListener) {
        this.mFlowerListener = flowerListener;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Download work in the adapter is closed when the fragment is destroyed, but only if init
        // created the adapter.
        if (null != mCategoryAdapter)
            mCategoryAdapter.closeDown();
    }

    @Override
    public int onBackPressed() {
        return -1;
    }

    /**
     * onSelect gets null for the default entry and a FontInfo whose file is in place otherwise.
     */
    public interface OnFontListener {
        /**
         * 选择字体
         *
         * @param dataInfo 返回字体对象
         */
        void onSelect(FontInfo dataInfo);
    }
}
