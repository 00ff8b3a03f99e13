/*
 * A volume panel that ties a slider to the mix factor of one media object, taken either from the
 * first media of a Scene or from a CollageInfo. setScene and setCollageInfo may run before or
 * after the view exists: they store the source and, when the views are present, load the slider
 * and hide the mask. When the view is created, init repeats that work, or shows the mask if no
 * source is set. A user drag writes the new volume to the media object and its VideoOb tag, then
 * refreshes the media. Confirming clears both sources and reports onSure to the listener.
 */
package com.pelvovik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.ui.ExtSeekBar2;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

public class VolumeNewFragment extends BaseFragment {
    /**
     * init checks this before mCollageInfo, so when both are set the scene's media is the one
     * edited.
     */
    private Scene mScene;
    private CollageInfo mCollageInfo;

    public static VolumeNewFragment newInstance() {
        return new VolumeNewFragment();
    }

    private MediaObject mMediaObject;
    private ExtSeekBar2 mSbVolume;
    private View mMask;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_volume_new,container,false);
        // The confirm button goes through the same path as back, so either one clears the sources
        // and reports onSure.
        $(R.id.btnSure).setOnClickListener(view -> onBackPressed());
        ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_volume);
        // Must run before init, because init reads mSbVolume and mMask.
        initView();
        init();
        return mRoot;
    }
    private void init() {
        if (null != mScene) {
            // Expects the scene to hold at least one media. Only the first one is edited.
            mMediaObject = mScene.getAllMedia().get(0);
            mSbVolume.setProportion(1.0f);
            mSbVolume.setProgress(mMediaObject.getMixFactor());
        }else if(mCollageInfo!=null){
            mMediaObject = mCollageInfo.getMediaObject();
            mSbVolume.setProportion(1.0f);
            mSbVolume.setProgress(mMediaObject.getMixFactor());
        }else {
            // With no source, mMediaObject stays unset and slider moves are dropped by the null
            // check in onProgressChanged.
            mMask.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        mSbVolume = (ExtSeekBar2) $(R.id.sb_volume);
        mSbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The setProgress calls in init, setScene and setCollageInfo arrive with fromUser
                // false. Loading a stored value therefore never writes it back.
                if (fromUser) {
                    if (mMediaObject == null)
                        return;
                    // The stored volume is always 0 to 100, whatever the slider maximum is. For
                    // example, progress 150 of 200 gives 0.75 and then 75, and the int cast drops
                    // any fraction.
                    float fraction = progress * 1.0f / seekBar.getMax();
                    int volume = (int) (fraction * 100);
                    // If the media has no VideoOb tag yet, one is built for its path and attached.
                    // This way the tag and the media carry the same factor.
                    VideoOb ob = (VideoOb) mMediaObject.getTag();
                    if (ob == null) {
                        ob = VideoOb.createVideoOb(mMediaObject.getMediaPath());
                        mMediaObject.setTag(ob);
                    }
                    ob.setMixFactor(volume);
                    mMediaObject.setMixFactor(volume);

                    // Runs only after both the tag and the media hold the new factor.
                    mMediaObject.refresh();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Reports the start of a drag to the listener through onPause.
                if (mListener != null)
                    mListener.onPause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mMask = $(R.id.mask);
    }

    /**
     * This can run before onCreateView, so each view is null-checked. init fills in the slider
     * later.
     */
    public void setScene(Scene Scene) {
        // A null scene shows the mask but keeps the previous mScene and mMediaObject.
        if (null == Scene) {
            if (null!=mMask){
                mMask.setVisibility(View.VISIBLE);
            }
            return;
        }
        mScene = Scene;
        mMediaObject = mScene.getAllMedia().get(0);
        if (null!=mSbVolume){
            mSbVolume.setProportion(1.0f);
            mSbVolume.setProgress(mMediaObject.getMixFactor());
        }

        if (null!=mMask){
            mMask.setVisibility(View.GONE);
        }
    }

    public void setCollageInfo(CollageInfo mCollageInfo) {
        if (null == mCollageInfo) {
            if (null!=mMask){
                mMask.setVisibility(View.VISIBLE);
            }
            return;
        }
        this.mCollageInfo = mCollageInfo;
        mMediaObject = mCollageInfo.getMediaObject();
        if (null!=mSbVolume){
            mSbVolume.setProportion(1.0f);
            mSbVolume.setProgress(mMediaObject.getMixFactor());
        }

        if (null!=mMask){
            mMask.setVisibility(View.GONE);
        }
    }

    @Override
    public int onBackPressed() {
        // With both sources cleared, a later init shows the mask unless a source is set again.
        mScene = null;
        mCollageInfo = null;
        if (mListener != null) {
            mListener.onSure();
        }
        return -1;
    }

    public void setListener(OnVolumeListener listener) {
        mListener = listener;
    }

    private OnVolumeListener mListener;

    public interface OnVolumeListener {
        void onSure();

        void applyAll(int volume);

        void onPause();
    }
}
