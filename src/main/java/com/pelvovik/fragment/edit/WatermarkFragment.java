/*
 * Lets the user choose no watermark, a bundled default image, or an image picked from the album,
 * and applies that choice to the video being edited. Each choice goes through changeWatermark. It
 * removes the previous watermark from the editor video, builds a new CollageInfo for the preview
 * container's aspect ratio, stores it on the host's param handler and refreshes the editor. The
 * selected thumbnail gets an orange stroke, and the alpha slider is shown only while a local image
 * is active. mListener is set only when the host context implements VideoHandlerListener. mIsStep
 * travels with every stored watermark; it is cleared after the first store and re-armed each time
 * the fragment is shown again.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.content.res.AppCompatResources;

import com.bumptech.glide.Glide;
import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.R;
import com.pelvovik.contracts.SelectMediaContract;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.WatermarkManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.utils.EditStaticCode;
import com.pelvovik.utils.FileUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.glide.GlideUtils;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;

import java.io.File;

public class WatermarkFragment extends BaseFragment {
    /**
     * Watermark currently applied to the video, or null when there is none; the slider,
     * changeWatermark and the show/restore logic all share it.
     */
    private CollageInfo mWaterInfo;
    /**
     * Opacity from 0 to 1; the slider shows it as alpha times 100, so 0.5 appears as 50.
     */
    private float mAlpha = 1;
    private OnWatermarkListener mWatermarkListener;
    private VideoHandlerListener mListener;
    private ShapeableImageView mIvNone, mIvDefault, mIvLocal;
    private LinearLayout mLlAlpha;
    /**
     * Path of the user-picked image, kept so tapping the local thumbnail can apply it again; null
     * while the default or no watermark is active.
     */
    private String mLocalPath;
    private ActivityResultLauncher<SelectMediaContract.IParam> mAlbumLauncher;
    /**
     * Passed to setWatermark with each stored watermark; it starts true and turns false after the
     * first store, so later changes in the same visit pass false.
     */
    private boolean mIsStep = true;

    public static WatermarkFragment newInstance() {
        return new WatermarkFragment();
    }

    /**
     * 设置监听
     */
    public void setListener(OnWatermarkListener listener) {
        this.mWatermarkListener = listener;
    }

    /**
     * 删除水印
     */
    public void deleteWatermark() {
        // The views exist only after onCreateView, so a call made earlier changes nothing.
        if (mLlAlpha == null)
            return;
        mLlAlpha.setVisibility(View.GONE);
        setSelected(mIvNone, true);
        setSelected(mIvDefault, false);
        setSelected(mIvLocal, false);
        // changeWatermark takes its removal branch when the path is not an existing file.
        changeWatermark(null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof VideoHandlerListener) {
            mListener = (VideoHandlerListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_watermark, container, false);
        // Registers the picker callback while the fragment is being created, as
        // registerForActivityResult requires.
        initContract();
        init();
        return mRoot;
    }

    //注册相册选择回调
    private void initContract() {
        mAlbumLauncher = this.registerForActivityResult(new SelectMediaContract(), item -> {
            // Only the first picked item is used; a null or empty result leaves the watermark as
            // it was.
            if (item != null && item.size() > 0) {
                localWatermark(item.get(0));
            }
        });
    }

    /**
     * Rebuilds the selection from the handler's watermark: "none" when there is none, "default"
     * when the file is named watermark.png, otherwise the local thumbnail with the slider.
     */
    public void init() {
        if (mListener != null)
            mWaterInfo = mListener.getParamHandler().getWatermark();
        if (mWaterInfo != null)
            mAlpha = mWaterInfo.getAlpha();

        initView();
        mLlAlpha.setVisibility(View.GONE);
        if (mWaterInfo == null) {
            mIvLocal.setVisibility(View.GONE);
            mLocalPath = null;
            setSelected(mIvNone, true);
        } else {
            mAlpha = mWaterInfo.getAlpha();
            String mediaPath = mWaterInfo.getMediaObject().getMediaPath();
            String name = new File(mediaPath).getName();
            // The bundled default is recognised by file name alone, so a user image also named
            // watermark.png is shown as the default.
            if ("watermark.png".equals(name)) {
                mIvLocal.setVisibility(View.GONE);
                mLocalPath = null;
                setSelected(mIvDefault, true);
            } else {
                mIvLocal.setVisibility(View.VISIBLE);
                mLocalPath = mediaPath;
                setSelected(mIvLocal, true);
                GlideUtils.setCover(Glide.with(this), mIvLocal, mLocalPath);
                if (mWatermarkListener != null) {
                    mWatermarkListener.onChange(true);
                }
                mLlAlpha.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initView() {
        mLlAlpha = (LinearLayout) $(R.id.llAlpha);
        ExtSeekBar2 seekBar = (ExtSeekBar2) $(R.id.sb_alpha);
        seekBar.setHidePrompt();
        // Values written back are divided by getMax(), so with a max of 100 an alpha of 0.75 shows
        // as 75 and returns as 0.75.
        seekBar.setProgress((int) (mAlpha * 100));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags change the watermark; the setProgress call above does not.
                if (fromUser) {
                    if (mWaterInfo == null)
                        return;
                    // Adding 0.f forces float division: a progress of 40 out of 100 gives 0.4
                    // instead of 0.
                    mAlpha = progress / (seekBar.getMax() + 0.f);
                    mWaterInfo.getMediaObject().setAlpha(mAlpha);
                    // Pushes the new alpha into the editor video, then refreshes the media object
                    // and the editor so the preview redraws.
                    DataManager.updateWatermark(mListener.getEditorVideo(), mWaterInfo);
                    mWaterInfo.getMediaObject().refresh();
                    mListener.getEditor().refresh();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        $(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        mIvNone = (ShapeableImageView) $(R.id.ivNone);
        $(R.id.btnNone).setOnClickListener(v -> deleteWatermark());
        // Opens the album picker; the result arrives in the callback registered in initContract.
        $(R.id.btnCustomize).setOnClickListener(v ->
                mAlbumLauncher.launch(new SelectMediaContract.IParam(2, false)));
        mIvDefault = (ShapeableImageView) $(R.id.btnDefault);
        // Only the thumbnail is loaded from assets here; the real watermark file is prepared on
        // click.
        GlideUtils.setCover(Glide.with(this), mIvDefault, "file:///android_asset/icon_watermark.png", 1);
        mIvDefault.setOnClickListener(v -> {
            String path = PathUtils.getWatermark("watermark.png");
            // Copies the bundled asset out once, so the editor receives a real file path instead
            // of an asset URI.
            if (!FileUtils.isExist(path) && getContext() != null) {
                CoreUtils.assetRes2File(getContext().getAssets(), "watermark.png", path);
            }
            changeWatermark(path);
            mLlAlpha.setVisibility(View.GONE);
            setSelected(mIvNone, false);
            setSelected(mIvDefault, true);
            setSelected(mIvLocal, false);

            if (mWatermarkListener != null) {
                mWatermarkListener.onChange(false);
            }
        });
        mIvLocal = (ShapeableImageView) $(R.id.btnLocal);
        mIvLocal.setOnClickListener(v -> {
            // With no remembered image, the thumbnail and slider are hidden instead of applying
            // anything.
            if (TextUtils.isEmpty(mLocalPath)) {
                mIvLocal.setVisibility(View.GONE);
                mLlAlpha.setVisibility(View.GONE);
                return;
            }
            localWatermark(mLocalPath);
        });
    }

    /**
     * 选择本地图片
     */
    private void localWatermark(String path) {
        // Nonexistent paths are ignored and leave the current state untouched.
        if (!FileUtils.isExist(path))
            return;
        mLocalPath = path;
        changeWatermark(mLocalPath);
        mLlAlpha.setVisibility(View.VISIBLE);
        mIvLocal.setVisibility(View.VISIBLE);

        GlideUtils.setCover(Glide.with(this), mIvLocal, mLocalPath);
        setSelected(mIvNone, false);
        setSelected(mIvDefault, false);
        setSelected(mIvLocal, true);

        if (mWatermarkListener != null) {
            mWatermarkListener.onChange(true);
        }
    }

    /**
     * 更换水印
     */
    private void changeWatermark(String path) {
        // Removal branch. mWaterInfo is nulled last, so removeWatermark still receives the old
        // info to take out of the video.
        if (!FileUtils.isExist(path)) {
            if (mListener != null) {
                mListener.getParamHandler().setWatermark(null, mIsStep);
                DataManager.removeWatermark(mListener.getEditorVideo(), mWaterInfo);
                mListener.getEditor().refresh();
                if (mIsStep) {
                    mIsStep = false;
                }
            }
            if (mWatermarkListener != null) {
                mWatermarkListener.onChange(false);
            }
            mWaterInfo = null;
            return;
        }
        try {
            // The same path is already applied, so the method returns without any editor change or
            // onChange callback.
            if (mWaterInfo != null && mWaterInfo.getMediaObject().getMediaPath().equals(path))
                return;
            if (mListener != null) {
                DataManager.removeWatermark(mListener.getEditorVideo(), mWaterInfo);
            }
            MediaObject object = new MediaObject(path);
            object.setClearImageDefaultAnimation(true);

            FrameLayout container = mListener.getContainer();
            // Width over height of the preview, for example 1080 by 1920 gives 0.5625; it is
            // passed along with the converted duration and the current alpha.
            float ratio = container.getWidth() * 1.0f / container.getHeight();
            mWaterInfo = WatermarkManager.getInstance().getWatermark(path, ratio, Utils.ms2s(mListener.getDuration()), mAlpha);
            if (mListener != null) {
                mListener.getParamHandler().setWatermark(mWaterInfo, mIsStep);
                DataManager.updateWatermark(mListener.getEditorVideo(), mWaterInfo);
                mListener.getEditor().refresh();
                if (mIsStep)
                    mIsStep = false;
                // Saves a draft under the watermark mode after each successful change.
                mListener.getParamHandler().onSaveDraft(EditStaticCode.MODE_WATERMARK);
            }
        } catch (InvalidArgumentException e) {
            // If building the watermark fails, the fragment forgets it and reports false; when
            // mListener is set, the old watermark has already been removed from the video.
            e.printStackTrace();
            mWaterInfo = null;
            if (mWatermarkListener != null) {
                mWatermarkListener.onChange(false);
            }
            return;
        }

        if (mWatermarkListener != null) {
            mWatermarkListener.onChange(true);
        }
    }

    private void setSelected(ShapeableImageView view, boolean isSelected) {
        // Selection is shown only by stroke colour: orange when selected, transparent otherwise.
        view.setStrokeColor(isSelected ? AppCompatResources.getColorStateList(mContext, R.color.main_orange) : AppCompatResources.getColorStateList(mContext, R.color.transparent));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            mIsStep = true;
            if (mListener.getParamHandler().getWatermark() == null) {
                mLlAlpha.setVisibility(View.GONE);
                setSelected(mIvNone,true);
                setSelected(mIvDefault,false);
                setSelected(mIvLocal,false);
                // Clears the flag only for this call, so the clean-up on show passes false to
                // setWatermark; the flag is then re-armed for the user's next choice.
                mIsStep = false;
                changeWatermark(null);
                mIsStep = true;
            } else {
                mWaterInfo = mListener.getParamHandler().getWatermark();
                mAlpha = mWaterInfo.getAlpha();
                String mediaPath = mWaterInfo.getMediaObject().getMediaPath();
                String name = new File(mediaPath).getName();
                if ("watermark.png".equals(name)) {
                    mIvLocal.setVisibility(View.GONE);
                    mLocalPath = null;
                    setSelected(mIvNone, false);
                    setSelected(mIvDefault, true);
                    setSelected(mIvLocal, false);
                } else {
                    mIvLocal.setVisibility(View.VISIBLE);
                    mLocalPath = mediaPath;
                    setSelected(mIvNone, false);
                    setSelected(mIvDefault, false);
                    setSelected(mIvLocal, true);
                    GlideUtils.setCover(Glide.with(this), mIvLocal, mLocalPath);
                    if (mWatermarkListener != null) {
                        mWatermarkListener.onChange(true);
                    }
                    mLlAlpha.setVisibility(View.VISIBLE);
                }
            }

            // Repeats onChange(true) for a non-default image, so showing a local watermark
            // notifies the listener twice.
            if (mWatermarkListener != null && mWaterInfo != null) {
                mAlpha = mWaterInfo.getAlpha();
                String mediaPath = mWaterInfo.getMediaObject().getMediaPath();
                String name = new File(mediaPath).getName();
                if (!"watermark.png".equals(name)) {
                    mWatermarkListener.onChange(true);
                }
            }
        }
    }

    @Override
    public int onBackPressed() {
        if (mListener != null) {
            mListener.getParamHandler().setWatermark(mWaterInfo, mIsStep);
        }
        if (mWatermarkListener != null) {
            mWatermarkListener.onSure();
        }
        return -1;
    }

    /**
     * onSure fires on confirm. onChange reports whether a watermark was applied; the default-image
     * click follows it with false, so true lasts only for local images.
     */
    public interface OnWatermarkListener {
        void onSure();

        void onChange(boolean isTrue);
    }

}
