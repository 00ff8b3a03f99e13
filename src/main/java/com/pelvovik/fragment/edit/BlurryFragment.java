/*
 * Lets the user blur the media of either the current scene or a picked pip, at a strength from 0
 * to 100, with Gaussian or radial blur. Each user change goes through onStartChange, which pauses
 * playback and records one step per session, and then through apply, which writes a BlurConfig to
 * the media, or removes it at 0, and refreshes the editor. refresh reads the media's existing
 * config back into the bar, the value text and the type buttons. setCollage points the panel at a
 * pip, while switchScene and the first view creation point it at the scene's first media.
 * onBackPressed saves a draft only when something changed, then clears the flag.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.utils.EditStaticCode;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaRefreshType;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;

/**
 * 模糊: blurs the media of the current scene (edit mode 1) or a pip (mode 5), Gaussian or radial,
 * as strong as the bar says; 0 takes the blur off.
 */
public class BlurryFragment extends BaseFragment {

    private VideoHandlerListener mListener;
    private MediaObject mMediaObject;
    private CollageInfo mCollageInfo;
    private SeekBar mSbBlur;
    private TextView mTvValue;
    /**
     * The blur type used until refresh finds an existing config on the media and takes its type.
     */
    private VisualFilterConfig.BlurConfig.BlurType mBlurType = VisualFilterConfig.BlurConfig.BlurType.GAUSSIAN;
    /**
     * Set by the first change of a session, so onSaveStep runs once and onBackPressed saves a
     * draft only when something changed.
     */
    private boolean mIsChange = false;

    public static BlurryFragment newInstance() {
        return new BlurryFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = (VideoHandlerListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_blurry, container, false);
        ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_blurry);
        $(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        mTvValue = $(R.id.tvValue);
        mSbBlur = $(R.id.sbBlur);
        // The bar runs from 0 to 100, which apply maps to an intensity of 0.0 to 1.0, so 35
        // becomes 0.35.
        mSbBlur.setMax(100);
        mSbBlur.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mTvValue.setText(String.valueOf(progress));
                // Only drags apply the blur; the setProgress calls in refresh and the none button
                // skip this step.
                if (fromUser) {
                    apply();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                onStartChange();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        $(R.id.btnGaussian).setOnClickListener(v -> setType(VisualFilterConfig.BlurConfig.BlurType.GAUSSIAN));
        $(R.id.btnRadial).setOnClickListener(v -> setType(VisualFilterConfig.BlurConfig.BlurType.RADIAL));
        $(R.id.btnNone).setOnClickListener(v -> {
            onStartChange();
            // The progress is set to 0 before apply runs, so apply reads 0 and removes the config.
            mSbBlur.setProgress(0);
            apply();
        });
        // A pip given by setCollage before the view exists is kept, not replaced by the scene's
        // media.
        if (mMediaObject == null && mCollageInfo == null) {
            initScene();
        }
        refresh();
        return mRoot;
    }

    private void setType(VisualFilterConfig.BlurConfig.BlurType type) {
        onStartChange();
        mBlurType = type;
        // apply must run before refresh, because refresh copies the type back from the media's
        // config; if the old config were still there, the new type would be overwritten.
        apply();
        refresh();
    }

    private void onStartChange() {
        mListener.onVideoPause();
        if (!mIsChange) {
            mIsChange = true;
            mListener.getParamHandler().onSaveStep(getString(R.string.edit_menu_blurry), getMode());
        }
    }

    private int getMode() {
        return mCollageInfo != null ? EditStaticCode.MODE_PIP : EditStaticCode.MODE_SPINDLE;
    }

    private void initScene() {
        Scene scene = mListener.getCurrentScene();
        mCollageInfo = null;
        // Only the first media of the scene is blurred; a null or empty scene leaves null, and
        // apply then does nothing.
        mMediaObject = scene == null || scene.getAllMedia().isEmpty() ? null : scene.getAllMedia().get(0);
    }

    /**
     * The media of the current scene.
     */
    @Override
    public void switchScene() {
        // If called before onAttach, there is no listener to ask for the scene yet.
        if (mListener == null) {
            return;
        }
        initScene();
        refresh();
    }

    public void setCollage(CollageInfo collageInfo) {
        mCollageInfo = collageInfo;
        mMediaObject = collageInfo == null ? null : collageInfo.getMediaObject();
        refresh();
    }

    private void refresh() {
        // Before the view exists there is nothing to show; onCreateView calls refresh later.
        if (mSbBlur == null) {
            return;
        }
        VisualFilterConfig.BlurConfig config = mMediaObject == null ? null : mMediaObject.getBlurConfig();
        if (config != null) {
            mBlurType = config.getBlurType();
        }
        // An intensity of 0.35 gives round(35.0) = 35; with no config, the bar shows 0.
        mSbBlur.setProgress(config == null ? 0 : Math.round(config.getIntensity() * 100));
        mTvValue.setText(String.valueOf(mSbBlur.getProgress()));
        $(R.id.btnGaussian).setSelected(mBlurType == VisualFilterConfig.BlurConfig.BlurType.GAUSSIAN);
        $(R.id.btnRadial).setSelected(mBlurType == VisualFilterConfig.BlurConfig.BlurType.RADIAL);
    }

    private void apply() {
        if (mMediaObject == null) {
            return;
        }
        int progress = mSbBlur.getProgress();
        // A progress of 0 removes the blur entirely instead of storing an intensity of 0.
        if (progress <= 0) {
            mMediaObject.setBlurConfig(null);
        } else {
            mMediaObject.setBlurConfig(new VisualFilterConfig.BlurConfig(mBlurType).setIntensity(progress / 100f));
        }
        mMediaObject.refresh(MediaRefreshType.POSITION);
        mListener.getEditor().refresh();
    }

    @Override
    public int onBackPressed() {
        if (mIsChange) {
            mListener.getParamHandler().onSaveDraft(getMode());
        }
        // Clearing the flag lets the next session record its own step.
        mIsChange = false;
        mListener.onSure(false);
        return -1;
    }
}
