/*
 * Applies one chosen book-paper picture as the background of every scene. onCreateView asks
 * SortModel for the "bg_books" categories and shows only the first one, as a single row in a child
 * DataSelectionFragment. A tap on an item that isn't downloaded yet starts its download; a
 * downloaded item is checked and passed to setPaper. The none button calls setPaper with null to
 * remove the paper. setPaper records one step per session, gives each scene its own background
 * object, stores the path in the scene's ExtSceneParam, and has the editor update the scene.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.utils.EditStaticCode;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import java.util.ArrayList;

/**
 * 绘本风格: a paper (book background) for every page of the book.
 */
public class BooksStyleFragment extends BaseFragment {

    /**
     * Argument keys under which newInstance stores the category URL and the data URL.
     */
    private static final String KEY_TYPE_URL = "books_type_url";
    private static final String KEY_URL = "books_url";

    private VideoHandlerListener mListener;
    private SortModel mSortModel;
    private DataSelectionFragment mPage;
    private TextView mTvState;
    private boolean mIsChange = false;

    public static BooksStyleFragment newInstance(String typeUrl, String url) {
        BooksStyleFragment fragment = new BooksStyleFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TYPE_URL, typeUrl);
        bundle.putString(KEY_URL, url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = (VideoHandlerListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_books_style, container, false);
        ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_books_style);
        $(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        $(R.id.btnNone).setOnClickListener(v -> setPaper(null));
        mTvState = $(R.id.tvState);
        mTvState.setText(R.string.loading);
        // Missing arguments give null URLs, which are passed on to SortModel as they are.
        String typeUrl = getArguments() == null ? null : getArguments().getString(KEY_TYPE_URL);
        String url = getArguments() == null ? null : getArguments().getString(KEY_URL);
        mSortModel = new SortModel(getContext(), typeUrl, url, "bg_books", new SortModel.SortCallBack() {
            @Override
            public void onSort(ArrayList<ISortApi> list) {
                // An empty result, or a fragment that has been detached, leaves the no-data text
                // instead of a page.
                if (list.isEmpty() || !isAdded()) {
                    mTvState.setText(R.string.data_null);
                    return;
                }
                mTvState.setVisibility(View.GONE);
                // Only the first category is shown; the rest of the list is not used.
                showPage(url, list.get(0));
            }

            @Override
            public void onFailed(String error) {
                mTvState.setText(R.string.data_null);
            }
        });
        mSortModel.getApiSort();
        return mRoot;
    }

    private void showPage(String url, ISortApi sortApi) {
        // A horizontal row with one span at pager index 0, using the same "bg_books" type as the
        // category request.
        mPage = DataSelectionFragment.newInstance("bg_books", url, sortApi, 0, true, 1);
        mPage.setListener(new DataSelectionFragment.OnSelectionListener() {
            @Override
            public void onItemClick(int position, Object object, ISortApi api) {
                ICategoryApi item = (ICategoryApi) object;
                // An item with no local path isn't downloaded yet; onDown starts the download, and
                // DataSelectionFragment reports the end of the download as another tap, which then
                // arrives here with a path.
                if (TextUtils.isEmpty(item.getLocalPath())) {
                    mPage.onDown(position);
                    return;
                }
                // The check is keyed by the category id, so a page of a different category clears
                // its own check.
                mPage.setCheckItem(api.getId(), position);
                setPaper(item.getLocalPath());
            }

            @Override
            public void onData(int index, ArrayList items) {
            }
        });
        getChildFragmentManager().beginTransaction().replace(R.id.flData, mPage).commitAllowingStateLoss();
    }

    /**
     * Every page gets the picture as background (null: none).
     */
    private void setPaper(String path) {
        mListener.onVideoPause();
        if (!mIsChange) {
            mIsChange = true;
            mListener.getParamHandler().onSaveStep(getString(R.string.edit_menu_books_style), EditStaticCode.MODE_SPINDLE);
        }
        for (Scene scene : mListener.getSceneList()) {
            MediaObject paper = null;
            if (path != null) {
                try {
                    // The MediaObject is built inside the loop, so each scene receives a separate
                    // instance of the same picture.
                    paper = new MediaObject(getContext(), path);
                    paper.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                    // If loading fails, the loop stops; scenes handled earlier keep the new paper
                    // and the rest keep their old background.
                    return;
                }
            }
            scene.setBackground(paper);
            Object tag = scene.getTag();
            // An existing ExtSceneParam keeps its other settings; a scene without one gets a new
            // one.
            ExtSceneParam param = tag instanceof ExtSceneParam ? (ExtSceneParam) tag : new ExtSceneParam();
            // A value of -1 marks the background as not blurred, the same value CanvasFragment
            // writes for colour and picture backgrounds.
            param.setBgBlur(-1);
            param.setBgPath(path);
            scene.setTag(param);
            // Each scene is pushed to the editor right after its background and tag change.
            mListener.getEditorVideo().updateScene(scene);
        }
    }

    @Override
    public int onBackPressed() {
        if (mIsChange) {
            mListener.getParamHandler().onSaveDraft(EditStaticCode.MODE_SPINDLE);
        }
        mIsChange = false;
        mListener.onSure(false);
        return -1;
    }

    @Override
    public void onDestroy() {
        // The model is recycled and then set to null, so a second onDestroy call does nothing.
        if (mSortModel != null) {
            mSortModel.recycle();
            mSortModel = null;
        }
        super.onDestroy();
    }
}
