/*
 * Lets the user pick a blend mode and an opacity for one media object and applies each choice to
 * it right away. getData builds the adapter rows and the blend list together and keeps them offset
 * by one: adapter row 0 is the none entry and row n maps to blend entry n-1, so every index
 * between them adds or subtracts one. The media object comes from setMediaObject, and init and the
 * seek bar read it directly once the view exists. Leaving through back or the confirm button saves
 * the draft in MODE_PIP and calls the host's onSure.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.RoleAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.CoverInfo;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.utils.EditStaticCode;
import com.alvaza.models.BlendParameters;
import com.alvaza.models.MediaObject;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;

import java.util.ArrayList;

public class MixedModeFragment extends BaseFragment {
    /**
     * Host activity, cast in onAttach; it supplies the parameter handler and the confirm callback.
     */
    private VideoHandlerListener mListener;
    private RecyclerView mRvData;
    private RoleAdapter mAdapter;
    /**
     * Media being edited; blend and alpha changes are written straight to it.
     */
    private MediaObject mMediaObject;
    private ExtSeekBar2 mSbOpacity;

    /**
     * Eleven display rows built in getData, whose order after the leading none row must match
     * mBlendParameters.
     */
    private final ArrayList<CoverInfo> mCoverList = new ArrayList<>();
    /**
     * Ten blend modes in the same order as rows 1 to 10 of mCoverList.
     */
    private final ArrayList<BlendParameters> mBlendParameters = new ArrayList<>();
    /**
     * Set in onCreateView before init runs, so init can choose the layout manager.
     */
    private boolean isPad = false;

    public static MixedModeFragment newInstance() {
        return new MixedModeFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = (VideoHandlerListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad)
            mRoot = inflater.inflate(R.layout.fragment_edit_pad_mixed_mode, container, false);
        else
            mRoot = inflater.inflate(R.layout.fragment_edit_mixed_mode, container, false);

        $(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_mixed_mode);

        init();

        return mRoot;
    }

    private void init() {
        mRvData = (RecyclerView) $(R.id.rv_data);

        if (isPad) {
            // Tablets show a five-column vertical grid; phones show a horizontal centering list.
            mRvData.setLayoutManager(new GridLayoutManager(getContext(), 5, GridLayoutManager.VERTICAL, false));
        } else {
            mRvData.setLayoutManager(new CenterLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        }

        mAdapter = new RoleAdapter(Glide.with(this));

        mRvData.setAdapter(mAdapter);


        // Tapping row 3 picks mBlendParameters.get(2), which is Overlay. Row 0, or any index past
        // the list, leaves blendParameters null and clears the blend. The media is then refreshed.
        mAdapter.setOnItemClickListener((position, data) -> {
            mRvData.smoothScrollToPosition(position);
            // 第0项为“无”，其余项与混合模式列表错开一位
            BlendParameters blendParameters = null;
            if (position > 0 && position <= mBlendParameters.size()) {
                blendParameters = mBlendParameters.get(position - 1);
            }

            if (mMediaObject != null) {
                mMediaObject.setBlendParameters(blendParameters);
                mMediaObject.refresh();
            }
        });


        // getData must run before the search below, because that loop walks mBlendParameters.
        getData();

        // The search matches by equals against the media's current blend. A match at index i
        // checks row i+1 because of the none row; with no match, row 0, checked in getData, stays
        // selected.
        if (mMediaObject.getBlendMode() != null) {
            for (int i = 0; i < mBlendParameters.size(); i++) {
                if (mBlendParameters.get(i).equals(mMediaObject.getBlendParameters())) {
                    mAdapter.setChecked(i + 1);
                    mRvData.smoothScrollToPosition(i + 1);
                    break;
                }
            }
        }

        mSbOpacity = (ExtSeekBar2) $(R.id.sb_volume);
        mSbOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress is divided by the bar's maximum, so progress 50 of a max of 100
                    // gives alpha 0.5. Only user drags are applied, so progress set from code
                    // leaves the media as it is.
                    float value = progress * 1f / mSbOpacity.getMax();
                    mMediaObject.setAlpha(value);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Both local lists are cleared before they are refilled, so a second call rebuilds them
     * instead of doubling them; the adapter starts with row 0 checked.
     */
    private void getData() {
        mCoverList.clear();
        mCoverList.add(new CoverInfo(getIcon("none.jpg"), mContext.getString(R.string.vemultitrack_none)));
        mCoverList.add(new CoverInfo(getIcon("blend_screen.jpg"), mContext.getString(R.string.blend_screen)));
        mCoverList.add(new CoverInfo(getIcon("blend_darken.jpg"), mContext.getString(R.string.blend_darken)));
        mCoverList.add(new CoverInfo(getIcon("blend_overlay.jpg"), mContext.getString(R.string.blend_overlay)));
        mCoverList.add(new CoverInfo(getIcon("blend_multiplay.jpg"), mContext.getString(R.string.blend_multiplay)));
        mCoverList.add(new CoverInfo(getIcon("blend_lighten.jpg"), mContext.getString(R.string.blend_lighten)));
        mCoverList.add(new CoverInfo(getIcon("blend_hardlight.jpg"), mContext.getString(R.string.blend_hardlight)));
        mCoverList.add(new CoverInfo(getIcon("blend_softlight.jpg"), mContext.getString(R.string.blend_softlight)));
        mCoverList.add(new CoverInfo(getIcon("blend_linearburn.jpg"), mContext.getString(R.string.blend_linearburn)));
        mCoverList.add(new CoverInfo(getIcon("blend_colorburn.jpg"), mContext.getString(R.string.blend_colorburn)));
        mCoverList.add(new CoverInfo(getIcon("blend_colordodge.jpg"), mContext.getString(R.string.blend_colordodge)));
        mAdapter.addAdd(mCoverList);
        mAdapter.setChecked(0);


        mBlendParameters.clear();

        // This order must follow the icon rows above, shifted by one for the none row.
        mBlendParameters.add(new BlendParameters.Screen());
        mBlendParameters.add(new BlendParameters.Darken());
        mBlendParameters.add(new BlendParameters.Overlay());
        mBlendParameters.add(new BlendParameters.Multiply());
        mBlendParameters.add(new BlendParameters.Lighten());
        mBlendParameters.add(new BlendParameters.HardLight());
        mBlendParameters.add(new BlendParameters.SoftLight());
        mBlendParameters.add(new BlendParameters.LinearBurn());
        mBlendParameters.add(new BlendParameters.ColorBurn());
        mBlendParameters.add(new BlendParameters.ColorDodge());
    }

    private String getIcon(String icon) {
        return "file:///android_asset/mixed_mode/" + icon;
    }


    public void setMediaObject(MediaObject object) {
        this.mMediaObject = object;
        // Before the view exists, init performs this selection instead. A media object with no
        // matching blend selects the "none" entry.
        if (mAdapter != null) {
            mAdapter.setChecked(0);
            for (int i = 0; i < mBlendParameters.size(); i++) {
                if (mBlendParameters.get(i).equals(mMediaObject.getBlendParameters())) {
                    mAdapter.setChecked(i + 1);
                    mRvData.scrollToPosition(i + 1);
                    break;
                }
            }
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // On show, the row that matches the media's blend is checked and scrolled to, and a
            // null blend checks the none row. A non-null blend that is absent from the list leaves
            // the earlier check in place.
            BlendParameters parameters = mMediaObject.getBlendParameters();
            if (parameters != null) {
                for (int i = 0; i < mBlendParameters.size(); i++) {
                    if (mBlendParameters.get(i).equals(mMediaObject.getBlendParameters())) {
                        mAdapter.setChecked(i + 1);
                        mRvData.smoothScrollToPosition(i + 1);
                    }
                }
            } else {
                mAdapter.setChecked(0);
            }
        }

    }

    @Override
    public int onBackPressed() {
        // The draft is always saved in MODE_PIP, whatever the host's current edit mode; the
        // confirm button also routes through here.
        mListener.getParamHandler().onSaveDraft(EditStaticCode.MODE_PIP);
        mListener.onSure(false);
        return -1;
    }


}
