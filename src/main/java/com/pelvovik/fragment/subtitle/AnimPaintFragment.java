/*
 * Shows a list of text animation effects loaded through a view model from the UI configuration's
 * subUrl, and reports the user's choices through a Callback. onCreateView inflates the layout,
 * observes the view model's data, attaches the adapter and starts the load. onViewCreated then
 * installs the click handler, which relies on the adapter created earlier. Confirming, by the sure
 * button or by back press, goes to Callback.onSure.
 */
package com.pelvovik.fragment.subtitle;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.AnimPaintAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.listener.OnItemClickListener;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.AnimPaint;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.vm.AnimPaintViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 字体特效列表
 */
public class AnimPaintFragment extends BaseFragment {

    public static AnimPaintFragment newInstance() {
        Bundle args = new Bundle();
        AnimPaintFragment fragment = new AnimPaintFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private RecyclerView rv;
    private AnimPaintAdapter mAnimPaintAdapter;
    private AnimPaintViewModel mModel;
    private Callback mCallback;
    private CustomLoadingView mLoadingView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.vemultitrack_fragment_anim_paint_layout, container, false);
        mLoadingView = (CustomLoadingView) $(R.id.loading);
        // The view model is scoped to this fragment and built with the application factory.
        mModel = new ViewModelProvider(this, new ViewModelProvider.AndroidViewModelFactory(getActivity().getApplication()))
                .get(AnimPaintViewModel.class);
        // Observing with the view lifecycle owner drops the observer when the view is destroyed.
        mModel.getLiveData().observe(getViewLifecycleOwner(), this::onData);

        rv = (RecyclerView) $(R.id.rvPaint);
        mAnimPaintAdapter = new AnimPaintAdapter(getContext(), Glide.with(this));
        rv.setAdapter(mAnimPaintAdapter);

        UIConfiguration configuration = SdkEntry.getSdkService().getUIConfig();
        mModel.load(configuration.subUrl);

        $(R.id.paint_sure).setOnClickListener(v -> onSure());
        return mRoot;
    }

    private void onSure() {
        if (mCallback != null) {
            mCallback.onSure();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Clicks are ignored while no callback is set or isRunning is false.
        mAnimPaintAdapter.setOnItemClickListener((OnItemClickListener<AnimPaint>) (position, item) -> {
            if (mCallback == null || !isRunning) {
                return;
            }
            // Position 0 is the empty placeholder added in onData, so choosing it reports null to
            // clear the effect.
            if (position == 0) {
                mCallback.onItem(null);
            } else {
                AnimPaint animPaint = mAnimPaintAdapter.getItem(position);
                // An item not yet downloaded starts its download instead of being reported; only a
                // downloaded item reaches onItem.
                if (animPaint.isDownload()) {
                    mCallback.onItem(animPaint);
                } else {
                    mAnimPaintAdapter.startDown(position);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRoot = null;
    }

    @Override
    public int onBackPressed() {
        onSure();
        // Back press confirms like the sure button, then returns -1.
        return -1;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    private void onData(List<AnimPaint> list) {
        // A null or empty list keeps the loading view shown and leaves the adapter unchanged.
        if (list != null && list.size() > 0) {
            mLoadingView.setVisibility(View.GONE);
            List<AnimPaint> tmp = new ArrayList<>();
            //添加空对象，取消选中
            tmp.add(new AnimPaint("", "", ""));
            tmp.addAll(list);
            // Defaults to 0, the placeholder. When the parent has a custom paint, its resource id
            // picks the row instead, or -1 if it matches nothing. For example, with data [A, B]
            // the rows are [empty, A, B], and an id equal to B's gives index 2.
            int index = 0;
            if (mCallback != null) {
                AnimInfo parent = mCallback.getParent();
                if (parent != null) {
                    AnimInfo customPaint = parent.getCustomPaint();
                    if (customPaint != null) {
                        index = getIndex(customPaint.getResourceId(), tmp);
                    }
                }
            }
            mAnimPaintAdapter.addAll(tmp, index);
        } else {
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Linear search by id. An empty or null id returns -1 before the loop, so it never matches any
     * row.
     */
    private int getIndex(String id, List<AnimPaint> list) {
        if (TextUtils.isEmpty(id))
            return -1;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            AnimPaint item = list.get(i);
            if (TextUtils.equals(id, item.getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * onItem receives null to cancel the effect, getParent supplies the animation whose custom
     * paint is preselected, and onSure confirms.
     */
    public interface Callback {
        void onItem(AnimPaint animPaint);

        AnimInfo getParent();

        void onSure();
    }
}
