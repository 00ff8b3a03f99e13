/*
 * Base for the camera fragments: it keeps the host Context, tracks whether the page is running,
 * looks views up in mRoot, and swaps child fragments in one container. isRunning is true from
 * onCreate until onDestroy, except while the fragment is hidden.
 */
package com.dalrivio.camera.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * 相机界面Fragment基类: subclasses inflate mRoot in onCreateView and look views up with $.
 */
public class BaseFragment extends Fragment {
    protected String TAG = this.getClass().getSimpleName();
    protected String mPageName = "baseFragment";
    protected Context mContext;
    protected View mRoot;
    protected boolean isRunning = false;
    /**
     * The child last shown by changeFragment2, or null before its first call.
     */
    private Fragment mChildFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        isRunning = true;
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A hidden page counts as not running, so work that checks isRunning pauses while another
        // fragment covers it.
        isRunning = !hidden;
    }

    /**
     * Works only after mRoot is set in onCreateView.
     */
    public <T extends View> T $(int id) {
        return mRoot.findViewById(id);
    }

    protected void onToast(String msg) {
        if (getContext() != null) {
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows fragment in the container layoutId of this fragment, hiding the child shown before.
     */
    protected void changeFragment2(int layoutId, Fragment fragment) {
        // Returning early for the current child avoids hiding and re-showing it in the same
        // transaction.
        if (fragment == null || fragment == mChildFragment) {
            return;
        }
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (mChildFragment != null) {
            transaction.hide(mChildFragment);
        }
        // A fragment added before is only shown again, so its views and state stay. Adding it a
        // second time would throw IllegalStateException.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(layoutId, fragment);
        }
        // The switch still goes through after the state is saved, but it is not kept if that state
        // is restored.
        transaction.commitAllowingStateLoss();
        mChildFragment = fragment;
    }

    /**
     * 页面回退; 0: 未处理, 交给宿主
     */
    public int onBackPressed() {
        return 0;
    }
}
