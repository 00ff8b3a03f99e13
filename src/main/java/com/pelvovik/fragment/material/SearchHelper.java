/*
 * Connects a ClearEditText to a search flow. Tapping the field notifies the callback. Pressing the
 * keyboard's search action with non-empty text builds a search query and shows a
 * DataSelectionFragment of results in the callback's container. Items picked there become material
 * paths passed to the library listener, if one is set. reset and onBackPressed remove the shown
 * result fragment and clear the field, and mFragment holds the fragment currently shown.
 */
package com.pelvovik.fragment.material;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;

import androidx.fragment.app.Fragment;

import com.pelvovik.R;
import com.pelvovik.fragment.MaterialLibraryFragment;
import com.pelvovik.fragment.edit.DataSelectionFragment;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.MaterialLibrary;
import com.pelvovik.ui.ClearEditText;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.base.lib.utils.InputUtls;

import java.util.ArrayList;

public class SearchHelper {
    public static final String SEARCH_CLOUD_ID = "search";

    private Fragment mActivity;
    private ClearEditText mEtSearch;
    private String mDataUrl;

    private MaterialLibraryFragment.OnMaterialLibraryListener mLibraryListener;
    private DataSelectionFragment mFragment;

    private com.pelvovik.handler.SearchHelper.Callback mCallback;

    public SearchHelper(Fragment activity, ClearEditText editText, String dataUrl,
            com.pelvovik.handler.SearchHelper.Callback callback) {
        mActivity = activity;
        mDataUrl = dataUrl;
        mCallback = callback;

        mEtSearch = editText;
        // Returning false lets the touch still reach the field so it can take focus; the callback
        // fires once per press, on ACTION_DOWN only.
        mEtSearch.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                mCallback.onSearch();
            return false;
        });

        mEtSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                onSearch();
                // Returning true marks the search action as handled, so only IME_ACTION_SEARCH is
                // consumed here.
                return true;
            }
            return false;
        });

        mEtSearch.setCallback(() -> {
        });
    }

    private void onSearch() {
        String key = mEtSearch.getText().toString();
        // Empty text shows a toast instead of searching.
        if (!TextUtils.isEmpty(key)) {
            mCallback.onSearch();
            ISortApi search = new ISortApi(SEARCH_CLOUD_ID, key);
            // Each search builds a new fragment, and the replace below swaps it into the
            // container, dropping any earlier results.
            mFragment = DataSelectionFragment.newInstance("cloud_video",
                    mDataUrl, search, 0, false, 3);
            mFragment.setListener(new DataSelectionFragment.OnSelectionListener() {
                @Override
                public void onItemClick(int index, Object data, ISortApi api) {
                    // A click does nothing when no listener is set or the item is not a
                    // MaterialLibrary.
                    if (mLibraryListener != null && data instanceof MaterialLibrary) {
                        mLibraryListener.onAddMedia(PathUtils.getMaterialPath(((MaterialLibrary) data).getUrl()));
                    }
                }

                @Override
                public void onData(int success, ArrayList list) {
                }
            });

            // commitAllowingStateLoss lets the transaction run even after the host's state is
            // saved, though it may then be lost on restore.
            mActivity.getChildFragmentManager().beginTransaction()
                    .replace(mCallback.getContainerViewId(), mFragment)
                    .commitAllowingStateLoss();

            InputUtls.hideKeyboard(mEtSearch);
        } else
            Utils.autoToastNormal(mActivity.getContext(), R.string.vemultitrack_search_null_toast);
    }

    public void setLibraryListener(MaterialLibraryFragment.OnMaterialLibraryListener libraryListener) {
        this.mLibraryListener = libraryListener;
    }

    public void reset() {
        mEtSearch.setText("");
        if (mFragment != null) {
            mActivity.getChildFragmentManager().beginTransaction()
                    .remove(mFragment)
                    .commitAllowingStateLoss();
            mFragment = null;
        }
        InputUtls.hideKeyboard(mEtSearch);
        mEtSearch.clearFocus();
    }

    public void onBackPressed() {
        // Back resets only while results are shown; otherwise the field text is kept.
        if (mFragment != null)
            reset();
        mFragment = null;
    }
}
