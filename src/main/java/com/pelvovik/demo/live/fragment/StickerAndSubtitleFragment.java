/*
 * Panel for adding image stickers and text subtitles to the live room preview. Images come back
 * from SelectMediaActivity under CODE_FOR_STICKER and are turned into a StyleInfo by StickerUtils.
 * Each is then sized and centred from the preview size, exported onto the VirtualVideo and stored
 * in LiveRoomViewModel as the current sticker. The subtitle button edits the current WordInfoExt,
 * or creates a centred, full-duration one, and hands it to the host's SubtitleHandler. Preview
 * size, video objects, playback and the handler all come from OnResourceListener, and each action
 * returns early when that listener is missing.
 */
package com.pelvovik.demo.live.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.pelvovik.R;
import com.pelvovik.activity.SelectMediaActivity;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.demo.live.LiveRoomViewModel;
import com.pelvovik.demo.live.SubtitleHandler;
import com.pelvovik.fragment.recorder.OnRecorderFragmentListener;
import com.pelvovik.handler.StickerExportHandler;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.net.StickerUtils;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;

import java.io.File;
import java.util.ArrayList;

/**
 * 直播间的贴纸（相册图片做成贴纸）与字幕
 */
public class StickerAndSubtitleFragment extends BaseFragment {
    /**
     * 选贴纸图片的请求码
     */
    public static final int CODE_FOR_STICKER = 601;
    /**
     * 新贴纸占预览较短边的比例
     */
    private static final float STICKER_SCALE = 0.4f;

    private OnResourceListener mResourceListener;
    private OnRecorderFragmentListener mListener;
    private LiveRoomViewModel mViewModel;
    private WordInfoExt mCurrentWord;
    private StickerInfo mCurrentSticker;

    public static StickerAndSubtitleFragment newInstance() {
        return new StickerAndSubtitleFragment();
    }

    public void setResourceListener(OnResourceListener listener) {
        mResourceListener = listener;
    }

    /**
     * 当前选中的字幕或贴纸（至多一个非空）
     */
    public void setCurrent(WordInfoExt wordInfo, StickerInfo stickerInfo) {
        mCurrentWord = wordInfo;
        mCurrentSticker = stickerInfo;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The recorder listener comes from the context only if it implements the interface;
        // otherwise confirm does nothing.
        if (context instanceof OnRecorderFragmentListener) {
            mListener = (OnRecorderFragmentListener) context;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_live_room_subtitle;
    }

    @Override
    public void initView(View view) {
        FragmentActivity activity = getActivity();
        // Scoped to the activity when one is attached, so the subtitle and sticker lists are
        // shared with the rest of the room; without an activity it falls back to a fragment-scoped
        // instance.
        mViewModel = new ViewModelProvider(activity == null ? this : activity,
                new ViewModelProvider.NewInstanceFactory()).get(LiveRoomViewModel.class);
        $(R.id.iv_sure).setOnClickListener(v -> onBackPressed());
        $(R.id.btnAddSticker).setOnClickListener(v ->
                SelectMediaActivity.replaceMedia(getContext(), SelectMediaActivity.TYPE_IMAGE, false, CODE_FOR_STICKER, false));
        $(R.id.btnAddSubtitle).setOnClickListener(v -> onSubtitle());
    }

    /**
     * 编辑选中的字幕，没有时新建一个（在画面中央，全程显示）
     */
    private void onSubtitle() {
        if (mResourceListener == null) {
            return;
        }
        WordInfoExt info = mCurrentWord;
        // A new caption is made only when none is selected; a selected caption is edited as it is.
        if (info == null) {
            String hint = getString(R.string.subtitle_hint);
            info = new WordInfoExt();
            // Setup runs in this order: attach to the video and view, set defaults and centre, set
            // the timeline from 0 to the room duration and the hint text, then register and
            // refresh before storing.
            info.setVirtualVideo(mResourceListener.getVirtualVideo(), mResourceListener.getVirtualVideoView());
            info.initDefault(hint);
            info.getCaption().setCenter(new PointF(0.5f, 0.5f));
            info.setTimeline(0, mViewModel.getDuration());
            info.setText(hint);
            info.registeredCaption();
            info.refresh(false);
            mViewModel.addSubtitle(info);
            // Marking the new caption as current means a second tap edits it instead of creating
            // another.
            setCurrent(info, null);
        }
        mViewModel.setCurrentWord(info);
        SubtitleHandler handler = mResourceListener.getSubtitleHandler();
        if (handler != null) {
            handler.editWordExt(info);
        }
    }

    /**
     * 图片做成贴纸，按原图比例放在画面中央
     */
    private void onSticker(String path) {
        if (mResourceListener == null) {
            return;
        }
        int width = mResourceListener.getWidth();
        int height = mResourceListener.getHeight();
        // A preview that is not laid out yet (zero size) gives nothing to place a sticker against,
        // so the method returns.
        if (width <= 0 || height <= 0) {
            return;
        }
        // Playback is paused during creation and restarted in finally, so it resumes on every path
        // after this point, including the early return on a bad format.
        mResourceListener.onVideoPause();
        try {
            MediaObject mediaObject = new MediaObject(path);
            StyleInfo styleInfo = StickerUtils.getInstance().media2Sticker(getContext(), mediaObject,
                    new File(PathUtils.getRdTempPath(), "sticker"));
            if (styleInfo == null) {
                onToast(R.string.error_format);
                return;
            }
            ArrayList<StyleInfo> list = StickerUtils.getInstance().getDBStyleInfoList();
            // The new style is appended to the in-memory style list only when no style with its
            // pid is registered yet, so it is not listed twice.
            if (StickerUtils.getInstance().getStyleInfo(styleInfo.pid, null) == null) {
                list.add(styleInfo);
            }
            // The longer image side gets 40% of the preview's shorter side and the other side
            // keeps the image ratio: on a 1080x1920 preview, a 400x200 image becomes 432x216.
            float side = Math.min(width, height) * STICKER_SCALE;
            float w = side, h = side;
            // When the source size is unknown, the sticker stays square.
            if (styleInfo.srcWidth > 0 && styleInfo.srcHeight > 0) {
                if (styleInfo.srcWidth >= styleInfo.srcHeight) {
                    h = side * styleInfo.srcHeight / styleInfo.srcWidth;
                } else {
                    w = side * styleInfo.srcWidth / styleInfo.srcHeight;
                }
            }
            StickerInfo info = new StickerInfo();
            info.setId(Utils.getRandomId());
            info.setStyleId(styleInfo.pid);
            info.setCategory(styleInfo.category, styleInfo.icon);
            info.setResourceId(styleInfo.resourceId);
            info.setTimelineRange(0, mViewModel.getDuration());
            info.setPreviewAsp((float) width / height);
            info.setParent(width, height);
            // The rect is centred in preview pixels; setCenterxy gives the same centre as a
            // 0.5,0.5 fraction.
            info.setRectOriginal(new RectF((width - w) / 2f, (height - h) / 2f, (width + w) / 2f, (height + h) / 2f));
            info.setCenterxy(new float[]{0.5f, 0.5f});
            VirtualVideo virtualVideo = mResourceListener.getVirtualVideo();
            new StickerExportHandler(getContext(), info, width, height).export(virtualVideo);
            mViewModel.addSticker(info);
            mViewModel.setCurrentSticker(info);
            setCurrent(null, info);
            VirtualVideoView videoView = mResourceListener.getVirtualVideoView();
            if (videoView != null) {
                videoView.refresh();
            }
        } catch (InvalidArgumentException e) {
            Log.e(TAG, "onSticker: " + e);
        } finally {
            mResourceListener.onVideoStart();
        }
    }

    private void onToast(int resId) {
        if (getContext() != null) {
            android.widget.Toast.makeText(getContext(), resId, android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CODE_FOR_STICKER && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> list = data.getStringArrayListExtra(SelectMediaActivity.ALBUM_RESULT);
            // Only the first picked path is used.
            if (list != null && list.size() > 0) {
                onSticker(list.get(0));
            }
        }
    }

    @Override
    public int onBackPressed() {
        // Back first closes an open subtitle keyboard and stays on the panel; only the next back
        // confirms through onSure. Both paths return 0.
        if (mResourceListener != null && mResourceListener.getSubtitleHandler() != null
                && mResourceListener.getSubtitleHandler().isKeyboard()) {
            mResourceListener.getSubtitleHandler().hideInput();
            return 0;
        }
        if (mListener != null) {
            mListener.onSure();
        }
        return 0;
    }

    public interface OnResourceListener {
        /**
         * 预览区宽（px）
         */
        int getWidth();

        int getHeight();

        VirtualVideo getVirtualVideo();

        VirtualVideoView getVirtualVideoView();

        void onVideoStart();

        void onVideoPause();

        SubtitleHandler getSubtitleHandler();
    }
}
