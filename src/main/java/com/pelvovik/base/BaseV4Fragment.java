package com.pelvovik.base;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * v4 Fragment 基类：子类在 onCreateView 中设置 mRoot.
 */
public class BaseV4Fragment extends Fragment {

    protected String TAG = this.getClass().getSimpleName();

    /**
     * Set in onAttach, so it is null before that.
     */
    protected Context mContext;

    protected View mRoot;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * Works only after mRoot is set in onCreateView.
     */
    public <T extends View> T $(int id) {
        return mRoot.findViewById(id);
    }

}
