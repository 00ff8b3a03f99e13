/*
 * Base for fragments that inflate the layout named by getLayoutId without attaching it to the
 * container. It keeps the root in mRoot, hands it to initView before returning it, and records the
 * attached Context for subclasses.
 */
package com.pelvovik.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Fragment 基类：布局由 getLayoutId() 给出，inflate 后交给 initView(View).
 */
public abstract class BaseFragment extends Fragment {

    protected String TAG = this.getClass().getSimpleName();

    protected Context mContext;

    protected View mRoot;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRoot = inflater.inflate(getLayoutId(), container, false);
        initView(mRoot);
        return mRoot;
    }

    /**
     * 布局
     */
    public abstract int getLayoutId();

    /**
     * 初始化控件, view 为 getLayoutId() 的根.
     */
    public abstract void initView(View view);

    /**
     * 返回; -1 表示交给宿主关闭
     */
    public int onBackPressed() {
        return -1;
    }

    /**
     * Works only after mRoot is set in onCreateView.
     */
    public <T extends View> T $(int id) {
        return mRoot.findViewById(id);
    }

}
