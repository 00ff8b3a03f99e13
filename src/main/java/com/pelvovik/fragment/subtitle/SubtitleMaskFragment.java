/*
 * Lets the user pick a subtitle mask colour from a six-column grid and set its opacity with a seek
 * bar. Each user choice is reported to an OnMaskListener. The host can push the current colour and
 * alpha in through setCheck at any time. Values set before the view exists are kept in fields and
 * applied when init runs.
 */
package com.pelvovik.fragment.subtitle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.ColorGlobalAdapter;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.ui.ExtSeekBar2;

public class SubtitleMaskFragment extends BaseFragment {

    private RecyclerView mRvFont;
    private ColorGlobalAdapter mColorAdapter;
    private OnMaskListener mMaskListener;
    private ExtSeekBar2 mSeekBarAlpha;
    private int mColor;//0无
    /**
     * Opacity from 0 to 1, converted to seek-bar progress in setCheck.
     */
    private float mAlpha;

    public static SubtitleMaskFragment newInstance() {
        return new SubtitleMaskFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_subtitle_mask, container, false);
        init();
        return mRoot;
    }

    private void init() {
        mRvFont = (RecyclerView) $(R.id.rv_font);
        mRvFont.setLayoutManager(new GridLayoutManager(mContext, 6, GridLayoutManager.VERTICAL, false));
        mColorAdapter = new ColorGlobalAdapter(false, true);
        mRvFont.setAdapter(mColorAdapter);
        // Grid position 0 means no mask, so it reports colour 0 without reading the adapter. With
        // no listener set, a click leaves mColor unchanged.
        mColorAdapter.setOnItemClickListener((position, item) -> {
            if (null != mMaskListener) {
                mColor = 0;
                if (position != 0) {
                    mColor = mColorAdapter.getItem(position);
                }
                mMaskListener.onSelectColor(mColor);
            }
        });
        mSeekBarAlpha = (ExtSeekBar2) $(R.id.seekbar);
        mSeekBarAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are reported, so progress set by setCheck is not echoed back.
                // Progress is divided by the bar's maximum; e.g. with a max of 100, progress 30
                // sends 0.3.
                if (fromUser && null != mMaskListener) {
                    float alpha = progress * 1.0f / mSeekBarAlpha.getMax();
                    mMaskListener.onAlpha(alpha);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Re-applies the colour and alpha stored by an earlier setCheck call now that the adapter
        // and seek bar exist.
        setCheck(mColor, mAlpha);
    }

    /**
     * Stores the values first and touches only views that already exist. It scrolls the grid to
     * the adapter's checked position and rounds alpha to an integer progress.
     */
    public void setCheck(int color, float alpha) {
        mColor = color;
        mAlpha = alpha;
        if (null != mColorAdapter && null != mRvFont) {
            mColorAdapter.setColor(mColor);
            mRvFont.scrollToPosition(mColorAdapter.getChecked());
        }
        if (null != mSeekBarAlpha) {
            mSeekBarAlpha.setProgress(Math.round(mAlpha * mSeekBarAlpha.getMax()));
        }

    }

    @Override
    public int onBackPressed() {
        return -1;
    }

    public void setListener(OnMaskListener listener) {
        this.mMaskListener = listener;
    }

    public interface OnMaskListener {
        void onSelectColor(int color);//选择颜色

        void onAlpha(float alpha);//透明度
    }
}
