/*
 * Shared base for the editor's fragments. It keeps the context and an isRunning flag in step with
 * create, hide and destroy, and finds views through mRoot, which subclasses must set in
 * onCreateView before calling $. It shows messages through two dialog helpers and a plain toast.
 * It also removes itself when attached to a VideoHandlerListener host with no container, unless
 * mHideFragment is cleared.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.utils.SysAlertDialog;

/**
 * 所有界面Fragment基类.
 */

public class BaseFragment extends Fragment {

    protected Context mContext;

    protected String mPageName = "baseFragment";

    protected String TAG = this.toString();

    protected View mRoot;

    protected boolean isRunning = false;

    /**
     * When true, onAttach removes this fragment if the host's container is null.
     */
    protected boolean mHideFragment = true;

    protected boolean mIsRestoreSelection = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof VideoHandlerListener) {
            VideoHandlerListener listener = (VideoHandlerListener) context;
            // Removal happens during attach, so a fragment whose host has no container never
            // shows.
            if (mHideFragment && listener.getContainer() == null) {
                hideFragment();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        isRunning = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // isRunning is false while hidden and again true once the fragment is shown.
        isRunning = !hidden;
    }

    @Deprecated
    public View findViewById(int id) {
        return $(id);
    }

    public <T extends View> T $(int id) {
        // Throws NullPointerException if called before a subclass has set mRoot.
        return mRoot.findViewById(id);
    }

    public void setViewVisibility(int id, boolean visibility) {
        setViewVisibility(id, visibility ? View.VISIBLE : View.GONE, 0);
    }

    protected void setViewVisibility(int id, int visibility, int animId) {
        View view = $(id);
        if (view != null) {
            view.clearAnimation();
            // The animation is loaded only for a positive id and a real change of visibility;
            // clearAnimation first stops any earlier one.
            if (animId > 0 && view.getVisibility() != visibility) {
                Animation animation = AnimationUtils.loadAnimation(getContext(), animId);
                view.setAnimation(animation);
            }

            view.setVisibility(visibility);
        }
    }

    protected void onToast(int resId) {
        // Both onToast forms use an auto-hiding dialog, while onToastMsg uses a plain Toast.
        SysAlertDialog.showAutoHideDialog(getContext(), 0, resId, Toast.LENGTH_SHORT);
    }

    protected void onToast(final String msg) {
        SysAlertDialog.showAutoHideDialog(getContext(), "", msg, Toast.LENGTH_SHORT);
    }

    protected void onToastMsg(final String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    private void hideFragment() {
        if (getActivity() != null) {
            FragmentManager fm = getParentFragmentManager();
            if (null == fm) {
                // Falls back to the activity's own manager when the parent one is null.
                fm = getActivity().getSupportFragmentManager();
            }
            if (null != fm) {
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.remove(this);
                // commitAllowingStateLoss lets the removal go through even after the activity has
                // saved its state.
                transaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * 页面回退.
     */
    public int onBackPressed() {
        // Subclasses override this to handle back; the default does nothing and returns 0.
        return 0;
    }

    public void switchScene() {

    }
}
