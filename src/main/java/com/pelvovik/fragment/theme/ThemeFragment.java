/*
 * Lets the user pick, apply or remove a video theme on the editing screen, with a horizontal row
 * of category labels above a ViewPager2 of theme pages. Labels are fetched through SortModelEx,
 * and a fixed "none" entry is put in front of them, so label position p always matches page p - 1
 * and mCurFragmentItem holds the current page index. Tapping a theme finds its unzipped folder,
 * unzips its downloaded archive, or asks the page adapter to download it. A parsed theme then goes
 * through setTheme, which records an edit step, swaps the theme in the host's EditDataHandler,
 * switches the aspect ratio, and lets ThemeManager rebuild the scenes.
 */
package com.pelvovik.fragment.theme;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.edit.DataSelectionFragment;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.listener.ILoading;
import com.pelvovik.listener.OnItemClickListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.manager.TemplateManager;
import com.pelvovik.manager.ThemeManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.model.template.TemplateInfo;
import com.pelvovik.model.theme.ThemeData;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.EditStaticCode;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.Scene;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

//编辑页主题
//Theme editing page
public class ThemeFragment extends BaseFragment {
    /**
     * Real category labels only, without the "none" entry, in the same order as the label row
     * after its first item; this list backs the pages.
     */
    private final ArrayList<ISortApi> mISortApis = new ArrayList<>();
    private CustomLoadingView mLoadingView;
    //分类标签
    //Classification label
    private RecyclerView mRvStickerSort;
    private SortAdapter mSortAdapter;
    private VideoHandlerListener mListener;

    /**
     * Index of the current page, and so of mISortApis; add 1 to get the matching label position.
     */
    private int mCurFragmentItem = 0;
    private EditDataPageAdapter mPageAdapter;
    private SortModelEx mStickerModel;
    private ViewPager2 mViewPager;
    private ViewPager2.OnPageChangeCallback mPageChangeCallback;
    private ILoading mILoading;

    public static ThemeFragment newInstance() {
        return new ThemeFragment();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement VideoHandlerListener or this cast throws; ILoading is
        // optional and only changes how the loading dialog is shown.
        mListener = (VideoHandlerListener) context;
        if (context instanceof ILoading) {
            mILoading = (ILoading) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_theme, container, false);
        // init runs initView first because initSort and initData use the views it looks up, and
        // initData needs mSortAdapter from initSort.
        init();
        return mRoot;
    }

    private void init() {
        initView();
        initSort();
        initData();
    }

    /**
     * 获取主题标签
     * Get the theme labels
     */
    private void initData() {
        UIConfiguration uiConfig = SdkEntry.getSdkService().getUIConfig();
        // Without both URLs nothing can be fetched, so an error is shown with false as the second
        // argument and no model is created, which leaves reloadLoading with nothing to retry.
        if (TextUtils.isEmpty(uiConfig.mResTypeUrl) || TextUtils.isEmpty(uiConfig.getEffectUrl())) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.loadError(getString(R.string.url_null), false);
            return;
        }

        mStickerModel = new SortModelEx(getContext(), uiConfig.mResTypeUrl, uiConfig.getEffectUrl(), "templateapi_theme", new SortModel.SortCallBack() {
            @Override
            public void onFailed(String errorMsg) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.loadError(errorMsg);
            }

            @Override
            public void onSort(ArrayList<ISortApi> sortApis) {
                mISortApis.clear();

                // The "none" entry stays at index 0 while labels go in at index 1, so normal
                // labels end up reversed and "测试" labels go to the end. For example, [A, B, 测试, C]
                // gives data [none, C, B, A, 测试] and mISortApis [C, B, A, 测试], which keeps the
                // one-position offset.
                ArrayList<ISortApi> data = new ArrayList<>();
                //添加"无"按钮
                //Add "none" button
                data.add(0, new ISortApi("0", Integer.toString(R.drawable.none_p), Integer.toString(R.drawable.none_n)));

                //测试标签放在最后
                //The test label is placed last
                for (ISortApi iSortApi : sortApis) {
                    if ("测试".equals(iSortApi.getName())) {
                        data.add(iSortApi);
                        mISortApis.add(iSortApi);
                    } else {
                        data.add(1, iSortApi);
                        mISortApis.add(0, iSortApi);
                    }
                }

                mSortAdapter.addAll(data, 1);

                // The label row already holds the "none" entry at this point, but with no real
                // labels no pages can be built, so this is reported as a failure.
                if (mISortApis.size() <= 0) {
                    onFailed(getString(R.string.data_null));
                    return;
                }

                //查看之前是否已有主题
                //See if a theme was already set before
                ThemeData themeInfo = mListener.getParamHandler().getThemeInfo();
                if (themeInfo != null) {
                    mSortAdapter.setSelectNone(false);
                    mSortAdapter.setCurrent(themeInfo.getSortApi().getId());
                    // getChecked is a label-row position, so subtracting 1 turns it into a page
                    // index; a negative result means the stored theme's label is no longer in the
                    // list.
                    if (mSortAdapter.getChecked() >= 0) {
                        mCurFragmentItem = mSortAdapter.getChecked() - 1;
                    }
                }

                initPager();
            }
        });
        mStickerModel.getApiSort();
    }

    private void initSort() {
        mRvStickerSort.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        mSortAdapter = new SortAdapter(Glide.with(this));
        mRvStickerSort.setAdapter(mSortAdapter);
        mSortAdapter.setNone(true);
        mSortAdapter.setSelectNone(true);
        mSortAdapter.setOnItemClickListener((OnItemClickListener<String>) (position, data) -> {
            // Position 0 is the "none" entry: it clears the item highlight on every page (empty
            // id, index -1) and removes the theme.
            if (position == 0) {
                mSortAdapter.setSelectNone(true);
                if (mPageAdapter != null)
                    mPageAdapter.setPosition("", -1);

                //取消主题
                //Cancel theme
                setTheme(null);
            } else {
                int pos = position - 1;
                // The old page index is kept before mCurFragmentItem is updated, because
                // setChecked needs both the old and the new page.
                int lastItem = mCurFragmentItem;
                if (mViewPager.getCurrentItem() != pos)
                    mViewPager.setCurrentItem(pos, true);
                if (mPageAdapter != null) {
                    // Passes the previous page and the new page.
                    mPageAdapter.setChecked(lastItem, pos);
                    mPageAdapter.scrollToPosition(pos, 0);
                }
                mCurFragmentItem = pos;
            }
        });
    }

    private void initView() {
        $(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        TextView tvTitle = (TextView) $(R.id.tvTitle);
        tvTitle.setVisibility(View.GONE);
        tvTitle.setText(R.string.edit_menu_theme);
        mRvStickerSort = (RecyclerView) $(R.id.rvSort);
        mViewPager = (ViewPager2) $(R.id.viewpager);
        mLoadingView = (CustomLoadingView) $(R.id.loading);
        mLoadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public boolean reloadLoading() {
                //重新联网获取数据
                //Reconnect to the Internet to obtain data
                if (mStickerModel != null) {
                    mStickerModel.getApiSort();
                    return true;
                }
                return false;
            }

            @Override
            public void onCancel() {
                onBackPressed();
            }
        });
    }

    private void initPager() {
        // Releases the old adapter before a new one replaces it, for example when reloading after
        // an error.
        if (mPageAdapter != null)
            mPageAdapter.recycler();

        // Clamps the value from onSort, which can be -1 when the stored theme's label sits at row
        // position 0.
        if (mCurFragmentItem < 0)
            mCurFragmentItem = 0;

        UIConfiguration uiConfig = SdkEntry.getSdkService().getUIConfig();
        mPageAdapter = new EditDataPageAdapter(this, mISortApis,
                uiConfig.getEffectUrl(), "templateapi_theme", false, 4, new DataSelectionFragment.OnSelectionListener() {
            @Override
            public void onItemClick(int pos, Object item, ISortApi sortApi) {
                mPageAdapter.setPosition(sortApi.getId(), pos);

                selectedTheme(sortApi, pos);
            }

            @Override
            public void onData(int position, ArrayList iCategoryApis) {
                //加载第一页的数据关闭加载动画
                //Close loading animation for first page data
                if (position == mCurFragmentItem && mLoadingView.getVisibility() == View.VISIBLE) {
                    mViewPager.post(() -> restoreSelect());
                    mLoadingView.setVisibility(View.GONE);
                }
            }
        });
        mViewPager.setAdapter(mPageAdapter);
        mViewPager.setCurrentItem(mCurFragmentItem, false);
        // The old callback is removed before a new one is registered, so rebuilding the pager does
        // not leave two callbacks updating the label row.
        if (mPageChangeCallback != null) {
            mViewPager.unregisterOnPageChangeCallback(mPageChangeCallback);
        }
        mViewPager.registerOnPageChangeCallback(mPageChangeCallback = new ViewPager2.OnPageChangeCallback() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                mCurFragmentItem = position;
                mSortAdapter.setCurrent(mISortApis.get(position).getId());
                // The label row has the "none" entry in front, so page n scrolls the row to
                // position n + 1.
                mRvStickerSort.scrollToPosition(position + 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 选择主题
     *
     * @param sort 当前标签
     *             Current Label
     * @param pos  主题的pos
     *             position of the theme
     */
    private void selectedTheme(ISortApi sort, int pos) {
        // The item is looked up on the current page, not through the sort argument, so this relies
        // on the tapped page being the current one.
        ICategoryApi themeApi = (ICategoryApi) mPageAdapter.getObject(mCurFragmentItem, pos);
        if (themeApi == null)
            return;

        String filePath = PathUtils.getThemePath(themeApi.getFile());
        //判断主题文件是否已经解压好
        //Determine if the theme files have been unzipped
        if (PathUtils.fileExists(filePath)) {
            //已经解压好,解析参数
            //Unzipped, parse parameters
            parseTheme(sort, themeApi, filePath);
        } else {
            //主题文件路径
            //Theme file path
            String path = themeApi.getLocalPath();
            //先判断主题是否已经下载
            //First determine if the theme has been downloaded
            if (PathUtils.fileExists(path)) {
                try {
                    //主题已下载,就解压文件
                    //The theme has been downloaded, so unzip the file
                    FileUtils.unzip(path, filePath);
                    //解析参数
                    //Parsing parameters
                    parseTheme(sort, themeApi, filePath);
                } catch (IOException e) {
                    // An unzip failure is only shown as a toast; the theme is not applied and the
                    // current one stays.
                    onToast(e.toString());
                }
            } else {
                //未下载,就下载数据
                //Not downloaded, just download data
                mPageAdapter.onDown(mCurFragmentItem, pos);
            }
        }
    }

    private void parseTheme(ISortApi sort, ICategoryApi categoryApi, String path) {
        // Any missing input is treated as removing the theme.
        if (sort == null || categoryApi == null || path == null) {
            setTheme(null);
            return;
        }

        //解析出Json文件中的参数
        //Parsing out the parameters from the Json file
        TemplateManager.getInstance().setLocalPath(path, isSuccess -> {
            if (isSuccess) {
                //使用主题
                //Use the theme
                setTheme(new ThemeData(sort, categoryApi, path));
            } else {
                onToast(getString(R.string.error_format));
            }
        });
    }

    //使用主题
    //Use the theme
    private void setTheme(ThemeData data) {
        EditDataHandler paramHandler = mListener.getParamHandler();
        if (paramHandler == null)
            return;

        //判断当前主题与之前是否相同，相同就不做操作
        //Determine if the current theme is the same as the before, and if it is the same, do not perform any operation
        if (paramHandler.getThemeInfo() != null && data != null) {
            // Themes are compared by id, so tapping the applied theme again, or choosing "none"
            // when no theme is set, does nothing and records no step.
            if (paramHandler.getThemeInfo().getId() == data.getId())
                return;
        } else if (paramHandler.getThemeInfo() == null && data == null) {
            return;
        }

        if (mILoading == null)
            SysAlertDialog.showLoadingDialog(requireContext(), getString(R.string.loading));
        else
            mILoading.showLoading(getString(R.string.loading));

        // The edit step is recorded before setThemeInfo replaces the theme.
        paramHandler.onSaveStep(getString(R.string.edit_menu_theme), EditStaticCode.MODE_THEME);

        paramHandler.setThemeInfo(data);
        //先取消原有主题
        //Cancel the original theme first
        ThemeManager.getInstance().cancelTheme(mListener.getParamHandler(), mListener.getSceneList());

        if (data == null) {
            // A positive previous ratio means the ratio in use before any theme was applied;
            // removing the theme restores it and resets it to 0.
            if (paramHandler.getPreviousAsp() > 0) {
                mListener.setAsp(paramHandler.getPreviousAsp());
                paramHandler.setPreviousAsp(0);
            }
        } else {
            //如果主题存在 将比例改成模版的比例
            //If the theme exists, change the proportion to the proportion of the template
            TemplateInfo templateInfo = TemplateManager.getInstance().getTemplateInfo();
            if (templateInfo != null) {
                // The ratio is only saved when nothing is stored yet, so moving from one theme to
                // another keeps the ratio from before the first theme. For example, 16:9 with a
                // 720x1280 theme stores 1.777 and sets 0.5625; a second theme keeps 1.777; "none"
                // then restores 1.777.
                if (paramHandler.getPreviousAsp() <= 0)
                    paramHandler.setPreviousAsp(paramHandler.getAsp());
                // Multiplying by 1.f forces float division; with ints, 720 / 1280 would be 0.
                mListener.setAsp(templateInfo.getWidth() * 1.f / templateInfo.getHeight());
            }
        }
        // ThemeManager reads the handler and scene list from the host through the callback; onEnd
        // closes the dialog, refreshes the host and saves the whole draft.
        ThemeManager.getInstance().setTheme(new ThemeManager.OnThemeCallback() {
            @Override
            public EditDataHandler getParamHandler() {
                return mListener.getParamHandler();
            }

            @Override
            public List<Scene> getSceneList() {
                return mListener.getSceneList();
            }

            @Override
            public void onEnd() {
                SysAlertDialog.cancelLoadingDialog();
                mListener.changeTheme();
                mListener.getParamHandler().onSaveDraft(EditStaticCode.MODE_ALL);
            }
        });

        mSortAdapter.setSelectNone(false);
    }

    /**
     * 恢复选中状况,默认选中主题
     * Restore selection status: select theme by default
     */
    private void restoreSelect() {
        ThemeData themeInfo = mListener.getParamHandler().getThemeInfo();
        // With no theme, the UI goes back to the "none" entry and page 0; setChecked gets the old
        // page before mCurFragmentItem is reset, and -1 clears the item highlight.
        if (themeInfo == null) {
            mSortAdapter.setSelectNone(true);
            mRvStickerSort.scrollToPosition(0);
            mViewPager.setCurrentItem(0, true);
            mPageAdapter.setChecked(mCurFragmentItem, 0);
            mPageAdapter.setPosition(mSortAdapter.getCurrent(), -1);
            mPageAdapter.scrollToPosition(0, 0);
            mCurFragmentItem = 0;
        } else {
            mSortAdapter.setSelectNone(false);
            //默认选中主题
            //Default theme
            mSortAdapter.setCurrent(themeInfo.getSortApi().getId());
            if (mSortAdapter.getChecked() >= 0) {
                // setChecked is passed the old page and then the new one, so the old value must be
                // read before mCurFragmentItem is overwritten.
                mPageAdapter.setChecked(mCurFragmentItem, mSortAdapter.getChecked() - 1);
                mCurFragmentItem = mSortAdapter.getChecked() - 1;
                mRvStickerSort.scrollToPosition(mCurFragmentItem + 1);
            }
            // This jump has no animation, so the callback's label sync happens without a visible
            // scroll; the theme item is then highlighted by its category id on that page.
            mViewPager.setCurrentItem(mCurFragmentItem, false);
            mPageAdapter.setPosition(mCurFragmentItem, themeInfo.getCategoryApi().getId());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden)
            return;

        // Before the pager is built there is nothing to restore; otherwise the restore is posted
        // so it runs after the fragment is shown again.
        if (mPageAdapter != null) {
            mViewPager.post(() -> {
                restoreSelect();
                isRunning = true;
            });
        }
    }

    @Override
    public int onBackPressed() {
        // Closing goes through the host with false and marks the fragment as not running; the -1
        // return is passed back to the caller unchanged.
        mListener.onSure(false);
        isRunning = false;
        return -1;
    }
}
