/*
 * Lets the user edit the current draft's ruler settings: locking, visibility, a shaded area, and
 * the horizontal and vertical line counts. Each change is mirrored onto the ruler and drag views
 * that the listener supplies. onCreateView builds the widgets in initView, then init loads the
 * RulerInfo from DraftManager's draft, creating and attaching one if it is missing, and pushes it
 * to the views. init runs again each time the fragment is unhidden. Every handler writes into that
 * RulerInfo and then calls freshRulerView. The host context must implement VideoHandlerListener,
 * and setListener must be called before changes can reach the views.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.pelvovik.R;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.ruler.RulerInfo;
import com.pelvovik.ui.edit.EditDragView;
import com.pelvovik.ui.edit.ListSeekBar2View;
import com.pelvovik.ui.edit.RulerView;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.ArrayList;

/**
 * 尺子设置
 */

public class RulerFragment extends BaseFragment {

    private CheckBox mCbLocking;
    private CheckBox mCbVisible;
    private CheckBox mCbArea;
    private RadioGroup mRgMenu;
    private LinearLayout mLlArea;
    private ListSeekBar2View mLsbValue;


    private VideoHandlerListener mVideoListener;
    private OnRulerMenuListener mListener;
    /**
     * Taken from, or attached to, the draft's ShortVideoInfoImp in init; null when there is no
     * draft, which turns every handler below into a no-op.
     */
    private RulerInfo mRulerInfo;

    public static RulerFragment newInstance() {
        RulerFragment fragment = new RulerFragment();

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hard cast: a host that does not implement VideoHandlerListener fails here with
        // ClassCastException.
        mVideoListener = (VideoHandlerListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_ruler, container,false);
        // initView must run first because init reads the checkboxes, the radio group and the
        // slider that initView assigns.
        initView();
        init();
       return mRoot;
    }

    private void init() {
        ShortVideoInfoImp info = DraftManager.getInstance().getShortVideoInfoImp();
        if(info!=null){
            mRulerInfo = info.getRulerInfo();
            if(mRulerInfo==null){
                 mRulerInfo = new RulerInfo();
                info.setRulerInfo(mRulerInfo);
            }
            // setChecked fires the listeners set in initView only when the state actually changes;
            // they write the same value back and refresh the views.
            mCbLocking.setChecked(mRulerInfo.isLocking());
            mCbVisible.setChecked(mRulerInfo.isVisible());
            mCbArea.setChecked(mRulerInfo.isVisibleArea());
            // The slider shows one axis at a time with index = count − 3, so a horizontal count of
            // 5 selects index 2, labelled "5".
            if(mRgMenu.getCheckedRadioButtonId()==R.id.rbHorizontal){
                mLsbValue.setIndex(mRulerInfo.getHorizontalNum()-3);
            }else {
                mLsbValue.setIndex(mRulerInfo.getVerticalNum()-3);
            }
            freshRulerView();
        }
    }

    private void initView() {
        $(R.id.btnSure).setOnClickListener(v -> onBackPressed());

        mCbLocking = (CheckBox) $(R.id.cbLocking);
        mCbLocking.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(mRulerInfo!=null) {
                mRulerInfo.setLocking(isChecked);
                freshRulerView();
            }

        });

        mCbVisible = (CheckBox) $(R.id.cbVisible);
        mCbVisible.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(mRulerInfo!=null){
                mRulerInfo.setVisible(isChecked);
                freshRulerView();
            }
        });

        mLlArea = (LinearLayout) $(R.id.llArea);
        mLsbValue = (ListSeekBar2View) $(R.id.lsbValue);
        // Ten labels from 3 to 12, so slider index i always means i + 3 lines; the same mapping is
        // used in both directions below.
        ArrayList<String> values = new ArrayList<>();
        values.add("3");
        values.add("4");
        values.add("5");
        values.add("6");
        values.add("7");
        values.add("8");
        values.add("9");
        values.add("10");
        values.add("11");
        values.add("12");
        mLsbValue.setData(values,9);
        mLsbValue.setTextSize(CoreUtils.dpToPixel(16));
        mLsbValue.setSeparation(10);
        mLsbValue.setListener((index, value) -> {
            if(mRulerInfo!=null){
                // The count goes to the selected axis tab; any tab other than horizontal,
                // including the area tab, writes the vertical count.
                if(mRgMenu.getCheckedRadioButtonId()==R.id.rbHorizontal){
                    mRulerInfo.setHorizontalNum(index+3);
                }else {
                    mRulerInfo.setVerticalNum(index+3);
                }
                freshRulerView();
            }
        });
        mRgMenu = (RadioGroup) $(R.id.rgMenu);
        mRgMenu.setOnCheckedChangeListener((group, checkedId) -> {
            // The area tab swaps the slider and the lock and visibility boxes for the area panel;
            // the other tabs reload the slider from that axis's stored count.
            if(checkedId==R.id.rbArea){
                mLlArea.setVisibility(View.VISIBLE);
                mLsbValue.setVisibility(View.GONE);
                mCbLocking.setVisibility(View.GONE);
                mCbVisible.setVisibility(View.GONE);
            }else {
                if(mRulerInfo!=null){
                    mLlArea.setVisibility(View.GONE);
                    mLsbValue.setVisibility(View.VISIBLE);
                    mCbLocking.setVisibility(View.VISIBLE);
                    mCbVisible.setVisibility(View.VISIBLE);
                    if(checkedId==R.id.rbHorizontal){
                        mLsbValue.setIndex(mRulerInfo.getHorizontalNum()-3);
                    }else if(checkedId==R.id.rbVertical){
                        mLsbValue.setIndex(mRulerInfo.getVerticalNum()-3);
                    }
                }
            }
        });

        mCbArea = (CheckBox) $(R.id.cbArea);
        mCbArea.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(mRulerInfo!=null){
                mRulerInfo.setVisibleArea(isChecked);
                freshRulerView();
            }
        });
    }

    /**
     * Pushes the whole RulerInfo to the ruler view and only the area flag to the drag view; does
     * nothing until setListener and init have both supplied their objects.
     */
    private void freshRulerView() {
        if(mListener!=null && mRulerInfo!=null) {
            mListener.getRulerView().setRulerInfo(mRulerInfo);
            mListener.getDragView().setVisibleArea(mRulerInfo.isVisibleArea());
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads from the draft on every reshow, so the fragment picks up changes made to the
        // draft while it was hidden.
        if(!hidden){
            init();
        }
    }

    @Override
    public int onBackPressed() {
        // Confirms through the host; the btnSure button takes the same path.
        mVideoListener.onSure(false);
        return -1;
    }

    public void setListener(OnRulerMenuListener listener) {
        mListener = listener;
    }

    public interface OnRulerMenuListener{

        EditDragView getDragView();

        RulerView getRulerView();
    }

}
