/*
 * Shows the cover-choosing menu: the user either scrolls a thumbnail strip of the project's scenes
 * to take a video frame, or imports, edits and replaces a photo, and can also start the add-text,
 * sticker and template actions. All data and actions go through the Callback passed to init, and
 * playback state goes through VideoHandlerListener, so init must run before onCreateView, whose
 * initView already reads the scene list. Scrolling the strip seeks the preview while it is paused
 * and reloads thumbnails. Button clicks swap the two panels after a 100 ms delay on mHandler,
 * whose pending tasks are dropped in onDestroyView. Whether MediaCoverInfo holds a photo path
 * decides if Import opens the picker or just shows the photo panel.
 */
package com.pelvovik.fragment.cover;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.listener.PreviewPositionListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.glide.GlideUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.caption.CaptionLiteObject;

import java.util.ArrayList;
import java.util.List;

public class MenuFragment extends BaseFragment implements View.OnClickListener {
    private RadioGroup mRGCover;
    private ImageView ivCover;
    /**
     * Container whose measured width pads the thumbnail strip and is handed to mNailLine as its
     * screen width.
     */
    private View ll_scroll;
    private ThumbHorizontalScrollView mHsvThumb;
    private ThumbNailLineGroup mNailLine;
    private Callback mCallback;
    private VideoHandlerListener mVideoHandlerListener;

    public static MenuFragment newInstance() {

        Bundle args = new Bundle();
        MenuFragment fragment = new MenuFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 不需要编辑重置
     */
    public void reset2VideoFrame() {
        // Acts only when no photo has been chosen. It checks the video-frame button and shows the
        // thumbnail panel at once, without the 100 ms delay or the onVideo callback that a click
        // on that button triggers. Checking the RadioGroup from code does not fire the buttons'
        // click listeners.
        if (mCallback.getMediaCoverInfo().getPhotoPath() == null) {
            mRGCover.check(R.id.btnVideoFrame);
            onVideoFrameUI();
        }
    }

    private void onVideoFrameUI() {
        $(R.id.cover_thumbnail).setVisibility(View.VISIBLE);
        $(R.id.cover_import).setVisibility(View.GONE);
    }

    /**
     * Must be called before the view is created, because initView, the scroll listener and
     * onViewCreated use both references without null checks.
     */
    public void init(Callback callback, VideoHandlerListener videoHandlerListener) {
        mCallback = callback;
        mVideoHandlerListener = videoHandlerListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.vemultitrack_fragment_cover_menu_layout, container, false);
        initView();
        return mRoot;
    }

    public void initView() {
        mRGCover = (RadioGroup) $(R.id.rgCover);
        ivCover = (ImageView) $(R.id.ivImport);
        ll_scroll = $(R.id.ll_scroll);

        mHsvThumb = (ThumbHorizontalScrollView) $(R.id.hsv_timeline2);
        mNailLine = (ThumbNailLineGroup) $(R.id.thumbnail2);
        mNailLine.setTips(false);
        $(R.id.btnVideoFrame).setOnClickListener(this);
        $(R.id.btnImport).setOnClickListener(this);


        // A scroll the user makes pauses playback first. Then, only while the preview is not
        // playing, the strip's progress becomes the seek time, thumbnails reload (seek-style when
        // isFilter is set, otherwise type 2), and the player's actual position is reported.
        // Scrolls that arrive while playing therefore seek nothing.
        mHsvThumb.setScrollViewListener((scrollX, isFromUser, isFilter) -> {
            if (isFromUser) {
                mVideoHandlerListener.onVideoPause();
            }
            if (!mVideoHandlerListener.isPlaying()) {
                int time = mHsvThumb.getProgress();
                mCallback.seekTo(time);
                if (isFilter)
                    mNailLine.startLoadPictureSeek();
                else {
                    mNailLine.startLoadPicture(2);
                }

                mCallback.notifyPosition(mVideoHandlerListener.getCurrentPosition());
            }
        });
        // The container width is only known after layout, so it is read in a posted task.
        // setThumbWidth reads it directly instead if prepared runs first.
        ll_scroll.post(() -> {
            widthPixels = ll_scroll.getWidth();
            mNailLine.setScreenWidth(widthPixels);
        });


        // The scene list is read at view creation, which is why init must come before
        // onCreateView.
        mNailLine.setSceneList(mCallback.getSceneList());
        mNailLine.setBase(true);
        // This adapter supplies the scenes and the scroll view, forwards seeks, and keeps position
        // listeners in the Callback keyed by hashCode. It pauses playback on long presses and
        // sorts. The cover, timing, ending and editing hooks are left empty or return null, 0 or
        // false.
        mNailLine.setListener(new ThumbNailLineGroup.OnThumbNailListener() {
            @Override
            public List<Scene> getSceneList() {
                return mCallback.getSceneList();
            }

            @Override
            public CaptionLiteObject getCover() {
                return null;
            }

            @Override
            public ArrayList<Float> getTimeList() {
                return null;
            }

            @Override
            public int getIndexStartTime(int time) {
                return 0;
            }

            @Override
            public boolean isShowMenu() {
                return true;
            }

            @Override
            public ThumbHorizontalScrollView getScroll() {
                return mHsvThumb;
            }

            @Override
            public void onSaveDraft(int isRefrush) {

            }

            @Override
            public void onSeekTo(int msec) {
                mCallback.seekTo(msec);
            }

            @Override
            public void registerPositionListener(PreviewPositionListener l) {
                // The key is the listener's hash code, so unregisterPositionListener removes the
                // entry stored under that same hash.
                mCallback.append(l.hashCode(), l);
            }

            @Override
            public void unregisterPositionListener(PreviewPositionListener l) {
                mCallback.remove(l.hashCode());
            }

            @Override
            public MediaObject getEnding() {
                return null;
            }

            @Override
            public void onClickCover() {

            }

            @Override
            public void onMute(boolean mute) {

            }

            @Override
            public void onEnding() {

            }

            @Override
            public void onSaveMediaStep(String msg, int type) {

            }

            @Override
            public void onLoad(int currentPosition, boolean refreshAll) {

            }

            @Override
            public boolean onLongBegin(int index) {
                mVideoHandlerListener.onVideoPause();
                return false;
            }

            @Override
            public void onLongUp(boolean isMove, int ms) {
            }

            @Override
            public boolean isCanvasCover() {
                return false;
            }

            @Override
            public void onScene(int index) {

            }

            @Override
            public void onTransition(int index) {

            }

            @Override
            public void onLongSort(int src, int dest) {
                mVideoHandlerListener.onVideoPause();
            }
        });


        // Hands the current photo path to the cover listener; nothing happens when
        // getCoverListener returns null.
        $(R.id.ivEdit).setOnClickListener(v -> {
            String photoPath = mCallback.getMediaCoverInfo().getPhotoPath();
            CoverCallback coverCallback = mCallback.getCoverListener();
            if (coverCallback != null) {
                coverCallback.onEditPhoto(photoPath);
            }
        });
        $(R.id.ivReplace).setOnClickListener(v -> selectImage());


        $(R.id.tvAddText).setOnClickListener(v -> mCallback.onAddTextClick());

        $(R.id.tvAddSticker).setOnClickListener(v -> mCallback.onAddStickerClick());

        $(R.id.tvAddTemplate).setOnClickListener(v -> mCallback.onAddTemplateClick());
    }

    /**
     * Opening the image picker is left to the cover listener; with no listener the click does
     * nothing.
     */
    private void selectImage() {
        CoverCallback coverCallback = mCallback.getCoverListener();
        if (coverCallback != null) {
            coverCallback.onAddPhoto();
        }
    }

    /**
     * Returns false before the view exists, so callers can query it at any point in the lifecycle.
     */
    public boolean isImport() {
        return mRGCover != null && mRGCover.getCheckedRadioButtonId() == R.id.btnImport;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Waits 100 ms before sizing the strip from the player's duration and loading thumbnails,
        // which gives layout a chance to set widths. The task is removed in onDestroyView if the
        // view goes first.
        mHandler.postDelayed(() -> {
            prepared(mVideoHandlerListener.getDuration());
        }, 100);
        // A stored cover that is not a video cover reopens on the photo panel with Import checked.
        if (mCallback.getMediaCoverInfo().getCover() != null && !mCallback.getMediaCoverInfo().isCoverVideo()) {
            onPhotoUI();
            mRGCover.check(R.id.btnImport);
        }
    }


    public void appScrollTo(int time) {
        if (mHsvThumb != null) {
            // The time is first converted to a scroll offset by the scroll view, so callers pass a
            // time on the same scale that getProgress returns.
            time = mHsvThumb.getScrollX(time);
            mHsvThumb.appScrollTo(time, false);
        }
    }

    private void prepared(int duration) {
        if (mHsvThumb == null && !isImport()) {
            return;
        }
        setThumbWidth(duration);
        // Once the strip is sized, thumbnails load for the full scene list and the hint view is
        // hidden.
        mNailLine.startLoadPicture(mCallback.getSceneList());
        $(R.id.word_hint_view).setVisibility(View.GONE);
    }

    public void startLoadPicture(int type) {
        if (mNailLine != null) {
            mNailLine.startLoadPicture(type);
        }
    }


    private int widthPixels;

    /**
     * The strip width is the duration divided by ITEM_TIME, times THUMB_WIDTH, rounded up. For
     * example, if the quotient is 2.345 and THUMB_WIDTH is 100, lineWidth is ceil(234.5) = 235,
     * and with a 1080 px container the layout width becomes 1315 px. The scroll view receives the
     * unpadded lineWidth together with the duration.
     */
    private void setThumbWidth(int duration) {
        float treeWidth = Utils.ms2s(duration);
        float timeWidth = treeWidth / EditValueUtils.ITEM_TIME;
        int lineWidth = (int) Math.ceil(timeWidth * EditValueUtils.THUMB_WIDTH);
        // Zero means the posted width read from initView has not run yet.
        if (widthPixels == 0) {
            widthPixels = ll_scroll.getWidth();
            mNailLine.setScreenWidth(widthPixels);
        }
        // the thumbnail line is padded by the screen width
        int totalWidth = lineWidth + widthPixels;
        mHsvThumb.setDuration(duration);
        mHsvThumb.setLineWidth(lineWidth);
        // Assumes the strip's parent is a FrameLayout; any other parent type makes this cast throw
        // ClassCastException.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mNailLine.getLayoutParams();
        layoutParams.width = totalWidth;
        mNailLine.setLayoutParams(layoutParams);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops pending delayed tasks so none of them runs against destroyed views. Setting mRoot
        // to null turns onPhotoUI into a no-op.
        mHandler.removeCallbacksAndMessages(null);
        mRoot = null;
        if (mNailLine != null) {
            mNailLine.recycler();
        }
    }

    /**
     * Used only to post delayed runnables. Its callback returns false, so messages fall through to
     * default handling.
     */
    private Handler mHandler = new Handler(msg -> false);


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both branches defer the panel swap and the Callback notification by 100 ms on mHandler.
        if (id == R.id.btnVideoFrame) {
            mHandler.postDelayed(() -> {
                onVideoFrameUI();
                mCallback.onVideo();
            }, 100);
        } else if (id == R.id.btnImport) {
            // Without a photo path, Import opens the picker instead of switching panels.
            if (TextUtils.isEmpty(mCallback.getMediaCoverInfo().getPhotoPath())) {
                selectImage();
            } else {
                mHandler.postDelayed(() -> {
                    onLocalCoverUI();
                    mCallback.onPhoto();
                }, 100);
            }
        }
    }

    private void onLocalCoverUI() {
        $(R.id.cover_thumbnail).setVisibility(View.GONE);
        $(R.id.cover_import).setVisibility(View.VISIBLE);
    }

    public void onPhotoUI() {
        // Guards against calls after onDestroyView, for example from setCropPhoto.
        if (mRoot == null) {
            return;
        }
        onLocalCoverUI();
        // Loads the photo into the import preview through GlideUtils, then closes any loading
        // dialog still showing.
        GlideUtils.setCover(Glide.with(this), ivCover, mCallback.getMediaCoverInfo().getPhotoPath(), 5);
        SysAlertDialog.cancelLoadingDialog();
    }

    public void reset() {
        reset2VideoFrame();
    }

    public void setCropPhoto(String path) {
        // A non-null path is reported to the Callback before the photo panel is refreshed. A null
        // path reverts to the video frame, but only when no photo was set before.
        if (path != null) {
            mCallback.onCoverPhotoResult(path);
            onPhotoUI();
        } else {
            reset2VideoFrame();
        }
    }

    /**
     * Everything the menu needs from its host: seeking and position reporting, position-listener
     * storage keyed by hash code, switching between photo and video covers, the scene list, cover
     * data and listener, and the add-text, sticker and template actions.
     */
    public interface Callback {
        void seekTo(int time);

        void append(int hashCode, PreviewPositionListener l);

        void remove(int hashCode);

        void onPhoto();

        void onVideo();

        void onCoverPhotoResult(String path);

        List<Scene> getSceneList();

        void notifyPosition(int ms);

        MediaCoverInfo getMediaCoverInfo();

        CoverCallback getCoverListener();

        /**
         * 添加文本
         */
        void onAddTextClick();

        /**
         * 添加贴图
         */
        void onAddStickerClick();

        /**
         * 添加模板
         */
        void onAddTemplateClick();
    }
}
