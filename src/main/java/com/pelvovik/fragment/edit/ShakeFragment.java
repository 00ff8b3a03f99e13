/*
 * Lets the user choose an anti-shake level (none, low, middle, high) for one media object. In
 * spindle mode the target is the first media of the current scene; a collage's media object is the
 * target when one is set through setCollageInfo. Choosing a level saves an undo step once per
 * visit and updates the title. It then clears the media's shake config, changes the grade on an
 * existing config, or starts AntiShakeHelper to generate a stabilization file while a loading
 * dialog shows progress. The helper reports through onCancel (progress, and whether to stop),
 * onSuccess (attach the new config and reapply the chosen grade) and onError (reset to none).
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.ui.edit.ListSeekBar2View;
import com.pelvovik.utils.EditStaticCode;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.utils.AntiShakeHelper;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 防抖
 */
public class ShakeFragment extends BaseFragment implements AntiShakeHelper.OnAntiShakeListener {
    /**
     * Host activity, cast in onAttach, which throws ClassCastException if it does not implement
     * the interface; supplies the edit mode, current scene, close action and the param handler
     * that records undo steps.
     */
    private VideoHandlerListener mListener;

    private ListSeekBar2View mLsbShake;
    private TextView mTvTitle;
    /**
     * Visible when the target media is an image or no target is set, hidden for other media types.
     */
    private View mMask; // 图片

    private Scene mScene; // 单片段 or null
    /**
     * Set on the first level change so only one undo step is saved per visit; reset by
     * recoveryData and onHiddenChanged.
     */
    private boolean mIsChange = false;

    /**
     * Built with this fragment as its listener, so generate results arrive in onSuccess, onError
     * and onCancel.
     */
    private AntiShakeHelper mAntiShakeHelper;

    private CollageInfo mCollageObject;

    public static ShakeFragment newInstance() {
        return new ShakeFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = (VideoHandlerListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_shake, container, false);

        View mBack = $(R.id.btnSure);
        mBack.setOnClickListener(view -> onBackPressed());
        mTvTitle = (TextView) $(R.id.tvTitle);
        mTvTitle.setText(R.string.vemultitrack_shake);

        // initView must run first: recoveryData returns early while mLsbShake is null and also
        // writes to mMask and mTvTitle.
        initView();
        init();
        return mRoot;
    }

    private void init() {
        mAntiShakeHelper = new AntiShakeHelper(this);
        switchScene();
        // switchScene already restores in spindle mode; this call covers the other modes, where it
        // shows the collage state or the no-target state.
        recoveryData();
    }

    private void initView() {
        mMask = $(R.id.mask);
        mLsbShake = (ListSeekBar2View) $(R.id.lsb_shake);

        ArrayList<String> data = new ArrayList<>();
        data.add(getString(R.string.vemultitrack_shake_none));
        data.add(getString(R.string.low));
        data.add(getString(R.string.middle));
        data.add(getString(R.string.high));

        // Bar positions are the grades themselves: 0 none, 1 low, 2 middle, 3 high, stored
        // unchanged in the shake config and read back by recoveryData.
        mLsbShake.setData(data, 0);
        mLsbShake.setTextColor(Color.parseColor("#a4a4a4"));
        mLsbShake.setTextSize(CoreUtils.dpToPixel(12));
        mLsbShake.setListener((index, seek) -> onShakeGrade(index));
    }

    private void onShakeGrade(int index) {
        // 记录状态
        if (!mIsChange) {
            mIsChange = true;
            if (mScene != null) {
                mListener.getParamHandler().onSaveStep(getString(R.string.prompt_adjust_shake), EditStaticCode.MODE_SPINDLE);
            } else if (mCollageObject != null) {
                mListener.getParamHandler().onSaveStep(getString(R.string.prompt_adjust_shake), EditStaticCode.MODE_PIP);
            }
        }

        String text;
        switch (index) {
            case 1:
                text = getString(R.string.vemultitrack_shake_low);
                break;
            case 2:
                text = getString(R.string.vemultitrack_shake_middle);
                break;
            case 3:
                text = getString(R.string.vemultitrack_shake_high);
                break;
            default:
                text = getString(R.string.vemultitrack_shake);
                break;
        }
        mTvTitle.setText(text);


        MediaObject mediaObject = null;
        if (mScene != null) {
            // A scene target always uses its first media; an empty media list throws
            // IndexOutOfBoundsException.
            mediaObject = mScene.getAllMedia().get(0);
        } else if (mCollageObject != null) {
            mediaObject = mCollageObject.getMediaObject();
        }
        if (mediaObject != null) {
            // 没有选中防抖 移除防抖
            if (index == 0) {
                mediaObject.setShakeConfig(null);
            } else {
                VisualFilterConfig.AntiShake shakeConfig = mediaObject.getShakeConfig();
                // With no config there is no stabilization file yet, so generation runs first. For
                // example, picking 2 starts generate; onSuccess then attaches a new config and
                // calls this method again with index 2, which now finds the config and sets grade
                // 2.
                if (shakeConfig == null) {
                    generateShake(mediaObject);
                } else {
                    shakeConfig.setGrade(index);
                    mediaObject.refresh();
                }
            }
        }
    }

    // 生成防抖文件
    private void generateShake(MediaObject mediaObject) {
        // The dialog cannot be dismissed by touch; onCancel refreshes its text with the percentage
        // during generation.
        showLoading(getString(R.string.loading));
        mAntiShakeHelper.generate(getContext(), mediaObject);
    }

    // 恢复
    private void recoveryData() {
        // Guards calls that arrive before the view exists, such as setCollageInfo before
        // onCreateView.
        if (mLsbShake == null) {
            return;
        }
        mIsChange = false;

        VisualFilterConfig.AntiShake shake = null;
        if (mScene != null) {
            MediaObject mediaObject = mScene.getAllMedia().get(0);
            shake = mediaObject.getShakeConfig();
            if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                mMask.setVisibility(View.VISIBLE);
            } else {
                mMask.setVisibility(View.GONE);
            }
        } else if (mCollageObject != null) {
            MediaObject mediaObject = mCollageObject.getMediaObject();
            shake = mediaObject.getShakeConfig();
            if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                mMask.setVisibility(View.VISIBLE);
            } else {
                mMask.setVisibility(View.GONE);
            }
        } else {
            // No target: the mask shows and, since shake stays null, the bar resets to none.
            mMask.setVisibility(View.VISIBLE);
        }
        if (shake == null) {
            mLsbShake.setIndex(0);
        } else {
            // The stored grade becomes the bar index directly.
            mLsbShake.setIndex(shake.getGrade());
        }

        String text;
        int index = mLsbShake.getIndex();
        switch (index) {
            case 1:
                text = getString(R.string.vemultitrack_shake_low);
                break;
            case 2:
                text = getString(R.string.vemultitrack_shake_middle);
                break;
            case 3:
                text = getString(R.string.vemultitrack_shake_high);
                break;
            default:
                text = getString(R.string.vemultitrack_shake);
                break;
        }
        mTvTitle.setText(text);
    }

    /**
     * Makes the collage the target and clears the scene so the two are never both set.
     */
    public void setCollageInfo(CollageInfo info) {
        mCollageObject = info;
        mScene = null;
        recoveryData();
    }

    private LoadingDialog mLoadingDialog;

    private void showLoading(String text) {
        if (mLoadingDialog == null) {
            // Built once and reused for later generations; its listener is hideLoading.
            mLoadingDialog = new LoadingDialog.Builder(getContext())
                    .setListener(this::hideLoading)
                    .setIsShake(true)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .create();
        }

        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
        mLoadingDialog.setProgress(text);
    }

    private void hideLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        // Also cancels any loading dialog opened through SysAlertDialog.
        SysAlertDialog.cancelLoadingDialog();
    }

    @Override
    public void switchScene() {
        if (mListener != null) {
            int mode = mListener.getParamHandler().getEditMode();
            // Only spindle mode takes the activity's scene; other modes clear the scene and keep
            // any collage set through setCollageInfo.
            if (mode == EditStaticCode.MODE_SPINDLE) {
                mCollageObject = null;
                mScene = mListener.getCurrentScene();
                recoveryData();
            } else {
                mScene = null;
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            mIsChange = false;
            switchScene();
            recoveryData();
        }
    }

    @Override
    public int onBackPressed() {
        // With both targets cleared, a generate result that arrives after leaving finds no media
        // to update.
        mScene = null;
        mCollageObject = null;
        mListener.onSure(false);
        return -1;
    }

    @Override
    public void onError(String msg) {
        hideLoading();
        // The media's config was null when generation started and was never set, so only the bar
        // needs resetting.
        mLsbShake.setIndex(0);
    }

    @Override
    public void onSuccess(String pathFileName) {
        if (isRunning) { // 界面仍在运行时才处理
            hideLoading();
            if (PathUtils.fileExists(pathFileName)) {
                // The new config carries no grade of its own; onShakeGrade below applies the bar's
                // current index to it.
                VisualFilterConfig.AntiShake shakeConfig = new VisualFilterConfig.AntiShake(false, pathFileName);

                MediaObject media = null;
                if (mScene != null) {
                    media = mScene.getAllMedia().get(0);
                } else if (mCollageObject != null) {
                    media = mCollageObject.getMediaObject();
                }
                if (media != null) {
                    media.setShakeConfig(shakeConfig);
                }

                onShakeGrade(mLsbShake.getIndex());
            } else {
                onError(getString(R.string.unknown_mistake));
            }
        }
    }

    @Override
    public boolean onCancel(float pos) {
        // Returning true tells the helper to stop: this happens when the dialog was never created
        // or has been dismissed. While it shows, pos is scaled to a percentage with two decimals,
        // e.g. 0.4567 gives 45.67%.
        boolean isCancel = mLoadingDialog == null || !mLoadingDialog.isShowing();
        if (!isCancel) {
            final String number = String.format(Locale.CHINA, "%.2f", pos * 100);
            mLoadingDialog.setProgress(getString(R.string.vemultitrack_shakeing) + " " + number + "%");
        }
        return isCancel;
    }
}
