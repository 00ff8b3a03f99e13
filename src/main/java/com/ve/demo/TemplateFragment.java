/*
 * Shows a template picker: a horizontal category strip above a ViewPager2 of template pages, with
 * a search panel that can replace both. onCreateView reads the effect and type URLs from the SDK
 * UI config; if either is empty, the list holds one local category, otherwise SortModel fetches
 * categories and its callback fills mISortList. TemplatePageAdapter turns each entry into a page:
 * TemplateLocalFragment for LOCAL_ID and TemplateWebFragment for the rest. setCheck and the
 * page-change callback keep the strip and the pager on the same index. Page listeners hide the
 * loading view and send edit/use actions to SdkEntry.editMedia or the book editor.
 */
package com.ve.demo;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.activity.BookVideoActivity;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.base.BaseV4Fragment;
import com.pelvovik.fragment.TemplateLocalFragment;
import com.pelvovik.fragment.TemplateWebFragment;
import com.pelvovik.handler.SearchHelper;
import com.pelvovik.listener.OnItemClickListener;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.ISortApi;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.ClearEditText;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.FileUtils;
import com.pelvovik.utils.PathUtils;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.ArrayList;

public class TemplateFragment extends BaseV4Fragment {
    /**
     * Bundle key read in onAttach; getBoolean yields false when it is absent, as in the empty
     * bundle newInstance sets.
     */
    private static final String EXTRA_BOOK = "extra_book";
    /**
     * Request code passed to SdkEntry.editMedia when a web page asks to edit, and to the book editor
     * when a local template is used.
     */
    public final static int CODE_EDIT = 0xc9;
    /**
     * Filled by init or its SortModel callback before initViewPager runs, because the adapter
     * reads it only once, in its constructor.
     */
    private final ArrayList<ISortApi> mISortList = new ArrayList<>();
    private SortAdapter mSortAdapter;
    private ViewPager2 mViewPager;
    private ViewPager2.OnPageChangeCallback mPageChangeCallback;
    private RecyclerView mRvSort;
    private CustomLoadingView mLoadingView;
    /**
     * onSearch hides the main layout and shows the search one; onBackPressed swaps them back.
     */
    private ViewGroup mMainDataLayout, mSearchDataLayout;
    /**
     * fragment index
     */
    private int mCurFragmentItem = 0;
    private TemplatePageAdapter mMyPagerAdapter;
    /**
     * Sdcard copy of the books.jpg asset, set only in book mode; onEdit passes it as the single
     * media path.
     */
    private String mDefaultBook;
    /**
     * Stays null when a URL is missing, so reloadLoading then returns false.
     */
    private SortModel mSortModel;
    private String mDataUrl;
    private String mTypeUrl;
    /**
     * Category id that the adapter turns into a local page instead of a web page.
     */
    public final static String LOCAL_ID = "-1";
    private boolean isDeluxe;

    public static TemplateFragment newInstance() {
        TemplateFragment fragment = new TemplateFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    private boolean mIsBook;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Bundle bundle = getArguments();
        if (bundle != null) mIsBook = bundle.getBoolean(EXTRA_BOOK);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.template_layout, container, false);
        UIConfiguration uiConfig = SdkEntry.getSdkService().getUIConfig();
        mDataUrl = uiConfig.getEffectUrl();
        mTypeUrl = uiConfig.mResTypeUrl;
        isDeluxe = uiConfig.isDeluxe();
        initView();
        init();
        return mRoot;
    }

    /**
     * Masks the size bits of screenLayout; true for the LARGE (3) and XLARGE (4) size classes.
     */
    public static boolean isPad(Context context) {
        return (context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    private void init() {
        // Without both URLs nothing is fetched: one local category, which initViewPager's size
        // check then hides from the strip.
        if (TextUtils.isEmpty(mDataUrl) || TextUtils.isEmpty(mTypeUrl)) {
            mISortList.add(new ISortApi(LOCAL_ID, getString(R.string.local)));
            initViewPager();
            return;
        }
        final String book;
        // Book mode uses its own API name and copies the default image out of assets only when the
        // copy is missing.
        if (mIsBook) {
            book = "templateapi_books";
            this.mDefaultBook = PathUtils.getAssetFileNameForSdcard("books", ".jpg");
            if (!FileUtils.isExist(mDefaultBook)) {
                CoreUtils.assetRes2File(mContext.getAssets(), "books.jpg", mDefaultBook);
            }
        } else {
            book = "templateapi";
        }

        mSortModel = new SortModel(mContext, mTypeUrl, mDataUrl, book, new SortModel.SortCallBack() {
            @Override
            public void onSort(ArrayList<ISortApi> data) {
                // Cleared first because reloadLoading can call getApiSort again and deliver a
                // second result.
                mISortList.clear();
                if (data != null && data.size() > 0) {
                    // Empty id is the "all" entry in front of the server categories, so 3
                    // categories give 4 pages. With none, a single "0" entry gives one web page.
                    mISortList.add(new ISortApi("", getString(R.string.select_media_title_all)));
                    mISortList.addAll(data);
                } else {
                    mISortList.add(new ISortApi("0", getString(R.string.online_template)));
                }
                mSortAdapter.addAll(mISortList, 0);
                initViewPager();
            }

            @Override
            public void onFailed(String error) {
                // On failure the screen falls back through onSort(null) to the single online page.
                mLoadingView.setVisibility(View.GONE);
                onSort(null);
            }
        });
        // Asynchronous; the result comes back through onSort or onFailed above.
        mSortModel.getApiSort();

    }

    /**
     * The server's template pages, the tab's and the search's, hand their picks to the tab.
     */
    private final TemplateWebFragment.AEPageListener mWebPageListener = new TemplateWebFragment.AEPageListener() {
        @Override
        public void onComplete() {
            mLoadingView.setVisibility(View.GONE);
        }

        @Override
        public void onEdit() {
            // Sets the books flag on the shared UI config before editMedia, with mDefaultBook as
            // the only media.
            final ArrayList<String> urls = new ArrayList<>();
            urls.add(mDefaultBook);
            SdkEntry.getSdkService().getUIConfig()
                    .setBooks(true);
            // editMedia returning false is reported with a generic error toast.
            if (!SdkEntry.editMedia(mContext, urls, true, CODE_EDIT)) {
                Toast.makeText(mContext, R.string.unknown_mistake, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onUse() {
            // A downloaded template is opened as a local one is.
            onUseBook();
        }
    };

    private SearchHelper mSearchHelper;

    private void initView() {
        mRvSort = (RecyclerView) $(R.id.rv_sort);
        mViewPager = (ViewPager2) $(R.id.viewpager);
        mLoadingView = (CustomLoadingView) $(R.id.loading);
        $(R.id.btnClose).setOnClickListener(v -> onBackPressed());
        mMainDataLayout = (ViewGroup) $(R.id.mainDataLayout);
        this.mSearchDataLayout = (ViewGroup) $(R.id.searchDataLayout);

        ClearEditText etSearch = (ClearEditText) $(R.id.etSearch);
        // Gets the URL and flags set in onCreateView, so it must be built after them.
        this.mSearchHelper = new SearchHelper(etSearch, getActivity(), mDataUrl, mIsBook, isDeluxe, new SearchHelper.Callback() {
            @Override
            public void onSearch() {
                // Once the first check hides the main layout, the second one holds, so the search
                // layout is shown.
                if (mMainDataLayout.getVisibility() == View.VISIBLE)
                    mMainDataLayout.setVisibility(View.GONE);
                if (mMainDataLayout.getVisibility() != View.VISIBLE)
                    mSearchDataLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public int getContainerViewId() {
                return R.id.searchDataLayout;
            }
        });
        // Search results share the tab listener, so a pick from search takes the same edit/use
        // path.
        mSearchHelper.setPageListener(mWebPageListener);
        mLoadingView.setHideCancel(true);
        mLoadingView.setBackground(ContextCompat.getColor(mContext, R.color.fragment_bg));
        mLoadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public boolean reloadLoading() {
                // Reload only refetches when a model exists; in local-only mode it reports false.
                if (mSortModel != null) {
                    mSortModel.getApiSort();
                    return true;
                }
                return false;
            }

            @Override
            public void onCancel() {
                Toast.makeText(mContext, "退出", Toast.LENGTH_SHORT).show();
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mRvSort.setLayoutManager(linearLayoutManager);
        mSortAdapter = new SortAdapter(Glide.with(this));
        mRvSort.setAdapter(mSortAdapter);
        mSortAdapter.setIdZero(false);
        // A tap on a strip item goes through setCheck, which moves the pager and the pages'
        // pause/resume state.
        mSortAdapter.setOnItemClickListener((OnItemClickListener<String>) (position, data) -> {
            setCheck(position);
        });
    }

    private void initViewPager() {
        // With fewer than two categories the strip is hidden; nothing here shows it again.
        if (mISortList.size() < 2)
            mRvSort.setVisibility(View.GONE);
        // A new adapter each call, built from the current mISortList; the current index restarts
        // at 0.
        mMyPagerAdapter = new TemplatePageAdapter(getActivity());
        mViewPager.setAdapter(mMyPagerAdapter);
        mCurFragmentItem = 0;
        // Removes the previous callback so repeated calls, e.g. after a reload, don't stack
        // callbacks.
        if (mPageChangeCallback != null) {
            mViewPager.unregisterOnPageChangeCallback(mPageChangeCallback);
        }
        mViewPager.registerOnPageChangeCallback(mPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // A swipe moves the strip's selection and scroll to the page shown.
                mSortAdapter.setChecked(position);
                mRvSort.scrollToPosition(position);
            }
        });
        mRvSort.scrollToPosition(0);
    }

    private void setCheck(int position) {
        // Skips setCurrentItem when the pager is already on that page.
        if (mViewPager.getCurrentItem() != position)
            mViewPager.setCurrentItem(position, true);
        // Must use the old mCurFragmentItem before it is overwritten: moving from 0 to 2 pauses
        // page 0, resumes page 2, then stores 2.
        if (null != mMyPagerAdapter) mMyPagerAdapter.setChecked(mCurFragmentItem, position);
        mCurFragmentItem = position;
        mSortAdapter.setChecked(position);
    }

    /**
     * The book editor opens behind the key check that SdkEntry.editMedia and editDraft make.
     */
    private void onUseBook() {
        // Invalid key: a toast and nothing opens. Valid key: BookVideoActivity opens with
        // CODE_EDIT.
        if (SdkEntry.appKeyIsInvalid(mContext)) {
            Toast.makeText(mContext, R.string.home_sdk_invalid, Toast.LENGTH_SHORT).show();
        } else {
            BookVideoActivity.newInstance(getActivity(), CODE_EDIT);
        }
    }

    /**
     * Only shows a toast; the local page's onMake calls it.
     */
    private void backEdit() {
        Toast.makeText(mContext, "backEdit", Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds every page in its constructor, one per entry of mISortList in order, and
     * createFragment returns the prebuilt instance at that index.
     */
    private class TemplatePageAdapter extends FragmentStateAdapter {
        private final ArrayList<Fragment> mFragmentList = new ArrayList<>();

        public TemplatePageAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
            for (ISortApi api : mISortList) {
                if (LOCAL_ID.equals(api.getId())) {
                    TemplateLocalFragment fragment = TemplateLocalFragment.newInstance();
                    fragment.setListener(new TemplateLocalFragment.AEPageListener() {
                        @Override
                        public void onMake() {
                            backEdit();
                        }

                        @Override
                        public void onDown() {
                            // Asks setCheck for page index 1, the page after the first one.
                            setCheck(1);
                        }

                        @Override
                        public void onComplete() {
                            mLoadingView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onUse() {
                            // The template read by the page is filled with media in the book editor.
                            onUseBook();
                        }
                    });
                    mFragmentList.add(fragment);
                } else {
                    // Each web page gets the data URL, its own category, and the book and deluxe
                    // flags.
                    TemplateWebFragment fragment = TemplateWebFragment.newInstance(mDataUrl, api, mIsBook, isDeluxe);
                    fragment.setListener(mWebPageListener);
                    mFragmentList.add(fragment);
                }
            }
        }

        @Override
        public int getItemCount() {
            return mFragmentList.size();
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return mFragmentList.get(position);
        }

        /**
         * Does nothing unless both indexes are in range; otherwise calls onPause on the old page
         * and onResume on the new one directly.
         */
        public void setChecked(int checkedItem, int item) {
            if (checkedItem < 0 || checkedItem >= mFragmentList.size()
                    || item < 0 || item >= mFragmentList.size()) {
                return;
            }
            Fragment fragment = mFragmentList.get(checkedItem);
            if (fragment != null)
                fragment.onPause();
            fragment = mFragmentList.get(item);
            if (fragment != null)
                fragment.onResume();
        }

        public int onBackPressed(int item) {
            // Returns -1 for an index out of range or a page of another type; otherwise the page's
            // own result.
            if (item < 0 || item >= mFragmentList.size()) return -1;
            Fragment fragment = mFragmentList.get(item);
            if (fragment instanceof TemplateLocalFragment) {
                return ((TemplateLocalFragment) fragment).onBackPressed();
            } else if (fragment instanceof TemplateWebFragment) {
                return ((TemplateWebFragment) fragment).onBackPressed();
            }
            return -1;
        }
    }


    /**
     * Handles the back key: closes the search results if they are shown,
     * otherwise forwards the key press to the current page.
     */
    public void onBackPressed() {
        if (mSearchDataLayout.getVisibility() == View.VISIBLE) {
            mSearchHelper.reset();
            mSearchDataLayout.setVisibility(View.GONE);
            mMainDataLayout.setVisibility(View.VISIBLE);
        } else if (null != mMyPagerAdapter) {
            // Forwards the key to the page at mCurFragmentItem; the returned value is not used
            // here.
            mMyPagerAdapter.onBackPressed(mCurFragmentItem);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        super.onDestroy();
        // Releases the model, then clears Glide's memory cache and asks the VM for finalization
        // and garbage collection.
        if (null != mSortModel)
            mSortModel.recycle();
        Glide.get(mContext).clearMemory();
        System.runFinalization();
        System.gc();
    }
}
