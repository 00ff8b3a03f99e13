/*
 * Drives the export-settings panel of an editing screen, where a size button and a backdrop in the
 * supplied layout both toggle a SettingFragment in and out of the settings container. The fragment
 * reports edits through a listener that replaces the shared ExportInfo and relabels the size
 * button. getConfig and getGifConfig then turn that ExportInfo into a VideoConfig, using the
 * preview aspect ratio supplied by the host activity. The activity passed in must implement
 * VideoExportListener, because it supplies the duration, pausing and aspect values. onBackPressed
 * lets the host close an open panel before handling the back press itself.
 */
package com.pelvovik.handler.edit;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.SettingFragment;
import com.pelvovik.listener.ExportSettingListener;
import com.pelvovik.listener.VideoExportListener;
import com.pelvovik.model.ExportInfo;
import com.alvaza.models.VideoConfig;

public class EditExportHandler {
    /**
     * Starts with default export settings and is replaced as a whole on every change from the
     * fragment, so a reference taken earlier from getExportInfo no longer reflects later edits.
     */
    private ExportInfo mExportInfo = new ExportInfo();
    private VideoExportListener mListener;

    private Activity mActivity;
    private TextView mBtnExportSize;
    private View mBgSetting;
    private RelativeLayout mRlSetting;
    private Drawable mDrawableUp, mDrawableDown;
    private FragmentManager mFragmentManager;
    private SettingFragment mSettingFragment;
    private View btnClose;

    /**
     * With any null argument the constructor returns early and every field except mExportInfo
     * stays null. In that case getConfig returns a default VideoConfig, and onBackPressed and
     * showTop do nothing, because they test mListener or mActivity first.
     */
    public EditExportHandler(Activity context, FragmentManager fragmentManager, View exportLayout) {
        if (context == null || fragmentManager == null || exportLayout == null) {
            return;
        }

        this.mActivity = context;
        // The activity has to implement VideoExportListener, or this cast throws
        // ClassCastException.
        this.mListener = (VideoExportListener) context;
        this.mFragmentManager = fragmentManager;
        mBtnExportSize = exportLayout.findViewById(R.id.btn_size);
        mBtnExportSize.setText(mExportInfo.getResolution());
        mRlSetting = exportLayout.findViewById(R.id.rl_setting);
        mBgSetting = exportLayout.findViewById(R.id.setting_bg);
        btnClose = exportLayout.findViewById(R.id.btnClose);
        mBtnExportSize.setOnClickListener(v -> onClickSetting());

        mBgSetting.setOnClickListener(v -> onClickSetting());

        // Bounds are set to the minimum size because setCompoundDrawables, unlike its
        // WithIntrinsicBounds variant, draws nothing for a drawable that has no bounds.
        mDrawableUp = ContextCompat.getDrawable(context, R.drawable.ic_arrow_up);
        mDrawableUp.setBounds(0, 0, mDrawableUp.getMinimumWidth(), mDrawableUp.getMinimumHeight());
        mDrawableDown = ContextCompat.getDrawable(context, R.drawable.ic_arrow_down);
        mDrawableDown.setBounds(0, 0, mDrawableDown.getMinimumWidth(), mDrawableDown.getMinimumHeight());
    }

    /**
     * getConfig and getGifConfig differ only in the first argument, which is true for GIF output.
     */
    public VideoConfig getConfig() {
        return mListener == null ?
                new VideoConfig() : mExportInfo.getVideoConfig(false, mListener.getPreviewAsp(), Color.BLACK);
    }

    public VideoConfig getGifConfig() {
        return mListener == null ?
                new VideoConfig() : mExportInfo.getVideoConfig(true, mListener.getPreviewAsp(), Color.BLACK);
    }

    public ExportInfo getExportInfo() {
        return mExportInfo;
    }

    /**
     * Returns 1 when the back press was consumed by closing an open settings panel, and 0 when the
     * host should handle it.
     */
    public int onBackPressed() {
        if (mActivity != null) {
            if (mRlSetting.getVisibility() == View.VISIBLE) {
                onClickSetting();
                return 1;
            } else {
                return 0;
            }
        }
        return 0;
    }

    public void showTop(boolean isShow) {
        if (mActivity != null) {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            mBtnExportSize.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * A single toggle serves the button, the backdrop and the fragment's onHide. It does nothing
     * while the duration is below 1, and it pauses playback before either opening or closing.
     */
    private void onClickSetting() {
        if (mListener.getDuration() < 1) {
            return;
        }
        mListener.onVideoPause();
        // GONE marks the closed state, and closing restores GONE only when the exit animation
        // ends, so a click during that animation still counts as an open panel.
        if (mRlSetting.getVisibility() == View.GONE) {
            // A new fragment is built on each opening and seeded with the current ExportInfo.
            mSettingFragment = SettingFragment.newInstance();
            mSettingFragment.setExportInfo(mExportInfo);
            mSettingFragment.setListener(new ExportSettingListener() {
                @Override
                public void onChange(ExportInfo exportInfo) {
                    mExportInfo = exportInfo;
                    // In GIF mode the label follows the minimum side: 640 and 320 each have their
                    // own string, and any other value shows the 240p label.
                    if (mExportInfo.isGIFMode()) {
                        int minGIFSide = mExportInfo.getMinGIFSide();
                        if (minGIFSide == 640) {
                            mBtnExportSize.setText(R.string.vemultitrack_export_rb_gif_640p);
                        } else if (minGIFSide == 320) {
                            mBtnExportSize.setText(R.string.vemultitrack_export_rb_gif_320p);
                        } else {
                            mBtnExportSize.setText(R.string.vemultitrack_export_rb_gif_240p);
                        }
                    } else {
                        mBtnExportSize.setText(mExportInfo.getResolution());
                    }
                }

                @Override
                public int getDuration() {
                    return mListener.getDuration();
                }

                @Override
                public void onHide() {
                    // The fragment's request to hide goes through the same toggle, and since the
                    // panel is visible, that toggle closes it.
                    onClickSetting();
                }
            });
            changeFragment(R.id.rl_setting, mSettingFragment);
            mBtnExportSize.setCompoundDrawables(null, null, mDrawableUp, null);
            if (!SdkEntry.getSdkService().getUIConfig().isPad()) {
                mBtnExportSize.setBackgroundResource(R.drawable.bg_edit_export_3);
            }
            mRlSetting.setVisibility(View.VISIBLE);
            mBgSetting.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.top_in);
            mRlSetting.startAnimation(animation);
            // The close button stays hidden while the panel is open and is shown again when the
            // panel closes.
            if (btnClose != null) {
                btnClose.setVisibility(View.GONE);
            }
        } else {
            mBtnExportSize.setCompoundDrawables(null, null, mDrawableDown, null);
            if (!SdkEntry.getSdkService().getUIConfig().isPad()) {
                mBtnExportSize.setBackgroundResource(R.drawable.bg_edit_export_4);
            }
            Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.top_out);
            // The fragment is removed only when the exit animation ends, so its content stays
            // visible while sliding out. commitAllowingStateLoss avoids an IllegalStateException
            // if this runs after the state has been saved.
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (mSettingFragment != null) {
                        mFragmentManager.beginTransaction()
                                .remove(mSettingFragment).commitAllowingStateLoss();
                        mSettingFragment = null;
                    }
                    mRlSetting.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mRlSetting.startAnimation(animation);
            // The backdrop disappears at once, not at the end of the animation.
            mBgSetting.setVisibility(View.GONE);
            if (btnClose != null) {
                btnClose.setVisibility(View.VISIBLE);
            }
        }
    }

    private void changeFragment(int id, Fragment fragment) {
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        // replace removes any fragment already held in the container before adding the new one.
        fragmentTransaction.replace(id, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }
}
