package com.pelvovik.handler;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;

import androidx.fragment.app.FragmentActivity;

import com.pelvovik.R;
import com.pelvovik.fragment.TemplateWebFragment;
import com.pelvovik.model.ISortApi;
import com.pelvovik.ui.ClearEditText;
import com.pelvovik.utils.Utils;
import com.alvaza.base.lib.utils.InputUtls;

/**
 * 模板搜索: a search box whose results (templates) show in the container the callback names.
 */
public class SearchHelper {
    public static final String SEARCH_CLOUD_ID = "search";

    private final FragmentActivity mActivity;
    private final ClearEditText mEtSearch;
    private final String mDataUrl;
    private final boolean mIsBook;
    private final boolean mIsDeluxe;
    private final Callback mCallback;
    private TemplateWebFragment mFragment;
    private TemplateWebFragment.AEPageListener mPageListener;

    public SearchHelper(ClearEditText editText, FragmentActivity activity, String dataUrl, boolean isBook,
                        boolean isDeluxe, Callback callback) {
        mEtSearch = editText;
        mActivity = activity;
        mDataUrl = dataUrl;
        mIsBook = isBook;
        mIsDeluxe = isDeluxe;
        mCallback = callback;
        mEtSearch.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mCallback.onSearch();
            }
            // The box still takes the touch, so it gets the focus and the keyboard.
            return false;
        });
        mEtSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                onSearch();
                return true;
            }
            return false;
        });
    }

    private void onSearch() {
        String key = mEtSearch.getText().toString();
        if (TextUtils.isEmpty(key)) {
            Utils.autoToastNormal(mActivity, R.string.vemultitrack_search_null_toast);
            return;
        }
        mCallback.onSearch();
        mFragment = TemplateWebFragment.newInstance(mDataUrl, new ISortApi(SEARCH_CLOUD_ID, key), mIsBook, mIsDeluxe);
        mFragment.setListener(mPageListener);
        mActivity.getSupportFragmentManager().beginTransaction()
                .replace(mCallback.getContainerViewId(), mFragment)
                .commitAllowingStateLoss();
        InputUtls.hideKeyboard(mEtSearch);
    }

    /**
     * What the results' page tells of a template picked.
     */
    public void setPageListener(TemplateWebFragment.AEPageListener listener) {
        mPageListener = listener;
    }

    /**
     * Clears the box and takes the results away.
     */
    public void reset() {
        mEtSearch.setText("");
        if (mFragment != null) {
            mActivity.getSupportFragmentManager().beginTransaction()
                    .remove(mFragment)
                    .commitAllowingStateLoss();
            mFragment = null;
        }
        InputUtls.hideKeyboard(mEtSearch);
        mEtSearch.clearFocus();
    }

    public interface Callback {

        /**
         * The search starts: show the results container
         */
        void onSearch();

        /**
         * @return the id of the view the results go in
         */
        int getContainerViewId();
    }
}
