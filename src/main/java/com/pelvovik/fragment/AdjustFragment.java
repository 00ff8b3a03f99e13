/*
 * Shows a list of adjustment menu entries and relays user changes to an outside OnAdjustListener,
 * which owns the menu data. The listener supplies the entries through getMenuList() and receives
 * onChange, onReset and onSure callbacks. The list is filled when the view is built, refilled
 * after a reset and refilled whenever the fragment becomes visible again. Call setListener before
 * the view is created, or the first fill is skipped until the fragment is next shown.
 */
package com.pelvovik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.AdjustAdapter;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.AdjustMenu;

import java.util.ArrayList;

/**
 * 調整Fragment
 */
public class AdjustFragment extends BaseFragment implements AdjustAdapter.AdjustListener {

    private OnAdjustListener mListener;
    private AdjustAdapter mAdjustAdapter;

    public static AdjustFragment newInstance() {
        return new AdjustFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_adjust, container, false);
        init();
        return mRoot;
    }

    private void init() {
        ((TextView) $(R.id.tvTitle)).setText(R.string.prompt_adjust);
        //重置
        $(R.id.btnReset).setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onReset();
                mAdjustAdapter.addAll(mListener.getMenuList());
            }
        });

        //確定
        $(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        RecyclerView rvData = (RecyclerView) $(R.id.rvData);
        rvData.setLayoutManager(new WrapContentLinearLayoutManager(getContext(),RecyclerView.VERTICAL,false));
        rvData.setAdapter(mAdjustAdapter = new AdjustAdapter(this));
        if (mListener != null) {
            mAdjustAdapter.addAll(mListener.getMenuList());
        }
    }

    @Override
    public void onProgressChanged(AdjustMenu menu, boolean fromUser) {
        if (mListener != null) {
            mListener.onChange(menu, fromUser);
        }
    }

    /**
     * With a listener set, onSure is called and -1 is returned instead of the base class's result;
     * without one, the base behaviour applies.
     */
    @Override
    public int onBackPressed() {
        if (mListener != null) {
            mListener.onSure();
            return -1;
        }
        return super.onBackPressed();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads the entries on every show, so changes made elsewhere while hidden appear; the
        // adapter null check covers calls before the view exists.
        if (!hidden) {
            if (mListener != null && mAdjustAdapter != null) {
                mAdjustAdapter.addAll(mListener.getMenuList());
            }
        }
    }

    public interface OnAdjustListener {
        void onReset();

        void onSure();

        void onChange(AdjustMenu menu, boolean fromUser);

        ArrayList<AdjustMenu> getMenuList();
    }

    public void setListener(OnAdjustListener listener) {
        mListener = listener;
    }
}
