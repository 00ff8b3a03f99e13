/*
 * Edits the panorama (VR) settings of one media object and shows an interactive VRView in the
 * host's container. The host activity must implement VideoHandlerListener, since onAttach casts
 * the context to it. restoration builds the view once, then sets both switches and the view from
 * the media's panorama config; the VR switch creates or clears that config, and touch changes from
 * the view are written back into it. onBackPressed tears the view down, and showing the fragment
 * again rebuilds it.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.pelvovik.R;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.ui.SwitchButton;
import com.pelvovik.ui.VRView;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;

/**
 * 功能：360相关
 */
public class VRFragment extends BaseFragment {
    private VideoHandlerListener mListener;
    /**
     * Media being edited; when null, every handler returns early. Set by setMediaObject, or taken
     * from the current scene when none was given.
     */
    private MediaObject mMediaObject;
    private VRView mVRView;
    private SwitchButton mSwitchVR;
    private SwitchButton mSwitchGyroscope;
    private View mGyroscopeMask;

    public static VRFragment newInstance() {
        return new VRFragment();
    }

    public void setMediaObject(MediaObject mediaObject) {
        mMediaObject = mediaObject;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host does not implement VideoHandlerListener.
        mListener = (VideoHandlerListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_vr, container, false);
        init();
        return mRoot;
    }

    private void init() {
        initView();
        // Without a preset media object, the current scene's first media is used.
        if (mMediaObject == null) {
            switchScene();
        }
        restoration();
    }

    private void initView() {
        $(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        ((TextView) $(R.id.tvTitle)).setText("VR");

        TextView btnApplyAll = (TextView) $(R.id.btnApplyAll);
        btnApplyAll.setText(getString(R.string.reset));
        Drawable drawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_rest, null);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        btnApplyAll.setVisibility(View.VISIBLE);
        btnApplyAll.setCompoundDrawables(drawable, null, null, null);
        btnApplyAll.setOnClickListener(v -> {
            if (mMediaObject == null) {
                return;
            }
            VisualFilterConfig.Panorama panorama = mMediaObject.getPanoramaConfig();
            if (panorama == null) {
                return;
            }
            // Reset keeps the config but sets scale 1 for the current aspect and zero rotation,
            // then pushes those values to the view.
            float asp = getDefault(panorama);
            panorama.setRotate(0, 0);
            mMediaObject.setPanoramaConfig(panorama);
            mVRView.initValue(panorama.getScale(), panorama.getRotateX(), panorama.getRotateY(), asp);
        });
        mGyroscopeMask = $(R.id.gyroscopeMask);
        mSwitchGyroscope = (SwitchButton) $(R.id.switchGyroscope);
        // Toggles the view's sensor; the gyroscope mask is hidden only while VR is on.
        mSwitchGyroscope.setOnCheckedChangeListener((button, isChecked) -> {
            if (mVRView == null) {
                return;
            }
            if (isChecked) {
                mVRView.openSensor();
            } else {
                mVRView.closeSensor();
            }
        });
        mSwitchVR = (SwitchButton) $(R.id.switchVR);
        mSwitchVR.setOnCheckedChangeListener((button, isChecked) -> {
            if (mVRView == null) {
                return;
            }
            if (mMediaObject == null) {
                return;
            }
            // Turning VR on replaces any earlier config with a new one at scale 1; turning it off
            // sets the config to null, which restoration reads as VR off.
            if (isChecked) {
                mVRView.setControl(true);
                VisualFilterConfig.Panorama panorama = new VisualFilterConfig.Panorama();
                float asp = getDefault(panorama);
                mMediaObject.setPanoramaConfig(panorama);
                mVRView.initValue(panorama.getScale(), panorama.getRotateX(), panorama.getRotateY(), asp);
                mGyroscopeMask.setVisibility(View.GONE);
            } else {
                mGyroscopeMask.setVisibility(View.VISIBLE);
                mVRView.setControl(false);
                mMediaObject.setPanoramaConfig(null);
            }
        });
    }

    private void initVRView() {
        if (mVRView != null) {
            return;
        }
        // The view fills the host container; every other view in it is removed first.
        FrameLayout container = mListener.getContainer();
        mVRView = new VRView(getContext(), null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mVRView.setLayoutParams(params);
        mVRView.setListener(new VRView.OnVRListener() {
            @Override
            public void onTouchStart() {
                mListener.onVideoPause();
            }

            @Override
            public void onTouchUp() {

            }

            @Override
            public void onChange(float scale, float asp, float rotateX, float rotateY) {
                if (mMediaObject == null) {
                    return;
                }
                VisualFilterConfig.Panorama panorama = mMediaObject.getPanoramaConfig();
                if (panorama == null) {
                    return;
                }
                // Rotation is stored as given; for the scale below, progress 1 gives 1, 0.5 gives
                // 3.5 and 0 gives 6.
                panorama.setRotate(rotateX, rotateY);
                // 将0~1的缩放进度映射为1~6的缩放值
                panorama.setScale((1.0f - scale) * 5.0f + 1.0f, asp);
                mMediaObject.setPanoramaConfig(panorama);
            }
        });
        container.removeAllViews();
        container.addView(mVRView);
    }

    /**
     * 数据还原
     */
    private void restoration() {
        // Creates the VRView only when absent, for example after onBackPressed released it.
        initVRView();
        mSwitchVR.setEnableEffect(false);
        mSwitchGyroscope.setEnableEffect(false);
        // Defaults are VR off with the mask shown; they are replaced only when the media already
        // has a panorama config.
        mSwitchVR.setChecked(false);
        mSwitchGyroscope.setChecked(false);
        mGyroscopeMask.setVisibility(View.VISIBLE);
        mVRView.setControl(false);
        if (mMediaObject != null) {
            VisualFilterConfig.Panorama panorama = mMediaObject.getPanoramaConfig();
            if (panorama != null) {
                mSwitchVR.setChecked(true);
                mGyroscopeMask.setVisibility(View.GONE);
                mVRView.setControl(true);
                mVRView.initValue(panorama.getScale(), panorama.getRotateX(), panorama.getRotateY(), getAsp());
            }
        }
        mSwitchVR.setEnableEffect(true);
        mSwitchGyroscope.setEnableEffect(true);
    }

    /**
     * Aspect is media width over height when the show rect is empty, otherwise the rect's aspect
     * scaled by the container's. Example: a rect 0.5 wide and 1 high in a 1080×1920 container
     * gives 0.5·1080 / (1920·1) = 0.28125. Returns 1 with no media.
     */
    private float getAsp() {
        float asp;
        if (mMediaObject == null) {
            return 1;
        }
        RectF rectF = mMediaObject.getShowRectF();
        if (rectF.isEmpty()) {
            // Multiplying by 1f forces float division.
            asp = mMediaObject.getWidth() * 1f / mMediaObject.getHeight();
        } else {
            int width = mListener.getContainer().getWidth();
            int height = mListener.getContainer().getHeight();
            asp = rectF.width() * width / (height * rectF.height());
        }
        return asp;
    }

    /**
     * Resets the scale to 1 for the current aspect and returns that aspect so callers pass the
     * same value to initValue.
     */
    private float getDefault(VisualFilterConfig.Panorama panorama) {
        float asp = getAsp();
        panorama.setScale(1, asp);
        return asp;
    }

    @Override
    public void switchScene() {
        super.switchScene();
        mMediaObject = null;
        if (mListener != null) {
            Scene scene = mListener.getCurrentScene();
            if (scene != null) {
                // Requires the scene to hold at least one media; get(0) throws on an empty list.
                mMediaObject = scene.getAllMedia().get(0);
            }
        }
    }

    @Override
    public int onBackPressed() {
        // Releases and nulls the view so a later restoration builds a fresh one; onSure(false)
        // hands control back to the host.
        mMediaObject = null;
        mListener.getContainer().removeAllViews();
        if (mVRView != null) {
            mVRView.release();
        }
        mVRView = null;
        mListener.onSure(false);
        return -1;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Rebuilds the view and switch states each time the fragment is shown again.
        if (!hidden) {
            restoration();
        }
    }
}
