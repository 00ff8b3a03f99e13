/*
 * Shows a four-column grid of aspect-ratio choices, each with an icon and a label from two
 * parallel lists filled by initData. Tapping an item saves an undo step, passes the matching ratio
 * to the host through setAsp and refreshes the preview. The confirm button only calls onSure on
 * the host.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.ProportionAdapter;
import com.pelvovik.listener.OnItemClickListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.utils.EditStaticCode;

import java.util.ArrayList;

/**
 * 比例
 */
public class ProportionFragment extends BaseFragment {
	/**
	 * Parallel to mNames. Index i in both lists describes the same option, and that order must
	 * match the positions in onClickProportion.
	 */
	ArrayList<Integer> mProportion = new ArrayList<>();
	/**
	 * String resources for the labels, in the same order as mProportion.
	 */
	ArrayList<Integer> mNames = new ArrayList<>();
	private RecyclerView mData;
	private ProportionAdapter mProportionAdapter;
	private VideoHandlerListener mListener;

	public static ProportionFragment newInstance() {
		ProportionFragment fragment = new ProportionFragment();
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host activity must implement VideoHandlerListener, or this cast throws
		// ClassCastException.
		mListener = (VideoHandlerListener) context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.fragment_edit_pad_proportion, container, false);

		// initData must come first, because the adapter receives both lists when initView builds
		// it.
		initData();
		initView();
		return mRoot;
	}

	private void initView() {
		TextView mTvTitle = (TextView) $(R.id.tvTitle);
		mTvTitle.setText(R.string.edit_menu_proportion);

		$(R.id.btnSure).setOnClickListener(v -> onSure());

		mData = (RecyclerView) $(R.id.data);
		// Four columns hold the eight options in two rows.
		mData.setLayoutManager(new GridLayoutManager(mContext, 4, GridLayoutManager.VERTICAL, false));
		mProportionAdapter = new ProportionAdapter(mContext, mProportion, mNames);
		mData.setAdapter(mProportionAdapter);
		mProportionAdapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(int position, Object data) {
				onClickProportion(position);
			}
		});
	}

	/**
	 * Maps a grid position to the value passed to setAsp; any other position returns false without
	 * saving a step or changing anything.
	 */
	private boolean onClickProportion(int position) {
		float asp;
		if (position == 0) {
			// The first option passes 0 instead of a ratio.
			asp = 0;
		} else if (position == 1) {
			asp = 9f / 16;
		} else if (position == 2) {
			asp = 3f / 4;
		} else if (position == 3) {
			asp = 1f;
		} else if (position == 4) {
			asp = 4f / 3;
		} else if (position == 5) {
			// The 9f divisor makes this float division, about 1.778; 16 / 9 with two ints would
			// give 1.
			asp = 16 / 9f;
		} else if (position == 6) {
			asp = 6f / 7;
		} else if (position == 7) {
			asp = 4f / 5;
		} else {
			return false;
		}
		// The undo step is saved before setAsp changes the ratio.
		mListener.getParamHandler().onSaveStep(getString(R.string.prompt_adjust), EditStaticCode.MODE_PROPORTION);
		mListener.setAsp(asp);
		mListener.onRefresh(true);
		return true;
	}

	private void onSure() {
		mListener.onSure(false);
	}

	private void initData() {
		// Cleared first because the fields outlive the view, and a second onCreateView would
		// otherwise append the eight entries again.
		mProportion.clear();
		mNames.clear();

		mProportion.add(R.drawable.crop_original);
		mProportion.add(R.drawable.proportion_916);
		mProportion.add(R.drawable.proportion_34);
		mProportion.add(R.drawable.proportion_1x1);
		mProportion.add(R.drawable.proportion_43);
		mProportion.add(R.drawable.proportion_169);
		mProportion.add(R.drawable.proportion_67);
		mProportion.add(R.drawable.proportion_45);

		mNames.add(R.string.proportion_ori);
		mNames.add(R.string.proportion_9x16);
		mNames.add(R.string.proportion_3x4);
		mNames.add(R.string.proportion_1x1);
		mNames.add(R.string.proportion_4x3);
		mNames.add(R.string.proportion_16x9);
		mNames.add(R.string.proportion_6x7);
		mNames.add(R.string.proportion_4x5);
	}

}
