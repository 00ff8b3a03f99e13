/*
 * Lets the user set how long a still picture plays, either for the main-track scene picked by
 * switchScene or for a sub-track CollageInfo handed in through setCollageInfo. restore picks the
 * MediaObject from whichever source is set, decides whether the mask and the apply-all box show,
 * and maps the current duration onto the seek bar. Dragging rewrites the media duration live, and
 * releasing pushes the change into the editor and moves playback. The confirm button can first
 * copy the duration to every non-motion image of the same track kind, then clears both sources and
 * calls onSure.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.manager.DataManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.edit.ThumbNailView;
import com.pelvovik.utils.AppConfiguration;
import com.pelvovik.utils.EditStaticCode;
import com.pelvovik.utils.Utils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片时长
 */
public class PictureDurationFragment extends BaseFragment {

    /**
     * Smallest span in seconds that the full seek bar covers; restore widens it when the media is
     * already longer.
     */
    private static final int MAX_DURATION = 60;

    private VideoHandlerListener mListener;
    private CollageInfo mCollageInfo;
    private Scene mScene;
    /**
     * Duration in seconds that full seek-bar progress maps to, recomputed on every restore.
     */
    private float mMaxDuration = MAX_DURATION;
    private ExtSeekBar2 mSeekBar2;
    private ThumbNailView mThumbNailView;
    private MediaObject mMediaObject;
    private View mMask;
    private CheckBox mBtnApply;
    /**
     * Chooses between the pad and the phone layout.
     */
    private boolean isPad = false;

    public static PictureDurationFragment newInstance() {
        return new PictureDurationFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement VideoHandlerListener, or this cast throws
        // ClassCastException.
        mListener = (VideoHandlerListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            mRoot = inflater.inflate(R.layout.fragment_edit_pad_picture_duration, container, false);
        } else {
            mRoot = inflater.inflate(R.layout.fragment_edit_picture_duration, container, false);
        }
        // appAll must run before onBackPressed, because onBackPressed nulls mScene and
        // mCollageInfo, and appAll uses them to choose which track to update.
        $(R.id.btnSure).setOnClickListener(v -> {
            if (mBtnApply.isChecked()) appAll();
            onBackPressed();
        });
        TextView mTvTitle = (TextView) $(R.id.tvTitle);
        mTvTitle.setText(R.string.vemultitrack_picture_duration);
        // Assigned before init, because restore sets this box's visibility.
        mBtnApply = (CheckBox) $(R.id.cbApplyAll2);
        initView();
        init();
        return mRoot;
    }

    private void init() {
        // With no sub-track item set, switchScene may adopt the current scene; it calls restore
        // itself, and restore then runs once more.
        if (mCollageInfo == null) {
            switchScene();
        }
        restore();
    }

    private void initView() {
        mThumbNailView = (ThumbNailView) $(R.id.thumb);
        mMask = $(R.id.mask);

        mSeekBar2 = (ExtSeekBar2) $(R.id.sb_duration);
        mSeekBar2.setMin(true);
        mSeekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Start and end of the current playback index from getIndexTime, compared with
            // millisecond values; captured on touch start and read on touch stop.
            int[] time;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Records one undo step per showing of the fragment; mIsChange blocks the rest
                    // of the drag.
                    onSaveStep();
                    // Example: with getMax() at 1000 and a 60 s span, progress 250 gives 0.25 × 60
                    // = 15 s; progress 0 is clamped to 0.1 s.
                    float fraction = progress * 1f / mSeekBar2.getMax();
                    float duration = Math.max(fraction * mMaxDuration, 0.1f);
                    if (mScene != null) {
                        mMediaObject.setIntrinsicDuration(duration);
                    } else if (mCollageInfo != null) {
                        mMediaObject.setIntrinsicDuration(duration);
                        mMediaObject.setTimelineRange(mMediaObject.getTimelineFrom(), mMediaObject.getTimelineFrom() + duration);
                    }
                    mThumbNailView.fresh();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback is paused and the index time captured only for a main-track scene in
                // MODE_SPINDLE, which is the same case that reads it on release.
                int mode = mListener.getParamHandler().getEditMode();
                switch (mode) {
                    case EditStaticCode.MODE_SPINDLE:
                        if (mScene != null) {
                            mListener.onVideoPause();
                            time = mListener.getIndexTime();
                        }
                        break;
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int mode = mListener.getParamHandler().getEditMode();
                switch (mode) {
                    case EditStaticCode.MODE_SPINDLE:
                        if (mScene != null) {
                            // The local time shadows the field, hence this.time below. Example:
                            // index time {2000, 7000} and a new 3 s duration give 5000 < 6950, so
                            // playback seeks to 4950 ms, just inside the shortened clip; otherwise
                            // it stays at the current position.
                            mListener.getEditorVideo().updateSceneTimeline(mScene, true);
                            int time = Utils.s2ms(mMediaObject.getDuration());
                            mListener.onSpeed(false, null);
                            if (this.time[0] + time < this.time[1] - 50) {
                                mListener.onSeekTo(this.time[0] + time - 50, true);
                            } else {
                                mListener.onSeekTo(mListener.getCurrentPosition(), true);
                            }
                        }
                        break;
                    case 5:
                        // If playback is past the item's new end, it seeks to 50 ms before that
                        // end so the cursor stays on the item, then the collage is upserted and
                        // the data group refreshed.
                        if (mCollageInfo != null) {
                            int ms = Utils.s2ms(mMediaObject.getTimelineTo());
                            if (ms < mListener.getCurrentPosition()) {//这种情况要调整时间
                                mListener.onSeekTo(ms - 50, false);
                            }
                            DataManager.upInsertCollage(mListener.getEditorVideo(), mCollageInfo);
                            mListener.freshDataGroup();
                        }
                        break;
                }
            }
        });
    }

    private void restore() {
        // Returns when the view is not yet created, since switchScene or onHiddenChanged can run
        // first.
        if (mMask == null) return;
        float duration;
        int visible;
        if (mScene != null) {
            // Only the scene's first media is edited; for a video the mask covers the control and
            // apply-all is hidden.
            mMediaObject = mScene.getAllMedia().get(0);
            MediaType mediaType = mMediaObject.getMediaType();
            visible = mediaType == MediaType.MEDIA_VIDEO_TYPE ? View.VISIBLE : View.GONE;
            mMask.setVisibility(visible);
            mBtnApply.setVisibility(visible == View.VISIBLE ? View.GONE : View.VISIBLE);
            // Example: a 75 s media gives a 75 s span, and a 5 s one keeps the 60 s floor.
            mMaxDuration = Math.max(mMediaObject.getDuration(), MAX_DURATION);
            duration = mMediaObject.getDuration();
        } else if (mCollageInfo != null) { // 子轨道
            mMask.setVisibility(View.GONE);
            mBtnApply.setVisibility(View.VISIBLE);
            mMediaObject = mCollageInfo.getMediaObject();
            duration = mCollageInfo.getMediaObject().getDuration();
            mMaxDuration = Math.max(duration, MAX_DURATION);
        } else {
            // With neither source set, the mask is shown and the seek bar keeps its old state.
            mMask.setVisibility(View.VISIBLE);
            mBtnApply.setVisibility(View.GONE);
            return;
        }
        mThumbNailView.setMediaObject(mCollageInfo != null, mMediaObject);
        mSeekBar2.setProportion(1000f / mMaxDuration);
        // Inverse of onProgressChanged: 15 s of a 60 s span with getMax() at 1000 gives progress
        // 250.
        mSeekBar2.setProgress((int) (duration / mMaxDuration * mSeekBar2.getMax()));
    }

    private void appAll() {
        float duration = mMediaObject.getDuration();
        if (mScene != null) {
            // Stored separately for the main track and for sub-tracks.
            AppConfiguration.setPicturDurationApplyAll(duration);

            // time: middle of the current clip; end: start of the scene being visited
            float time = 0f;
            float end = 0f;
            List<Scene> sceneList = mListener.getSceneList();
            for (Scene scene : sceneList) {
                MediaObject mediaObject = scene.getAllMedia().get(0);
                if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                    if (!mediaObject.isMotionImage()) {
                        mediaObject.setIntrinsicDuration(duration);
                        // Matched by id to find the clip being edited, so playback can land on its
                        // middle. Example: after a 2 s video scene, a clip set to 4 s gives time =
                        // 2 + 2 = 4 s, sought as 4000 ms.
                        if (mMediaObject.getId() == mediaObject.getId()) {
                            time = duration / 2f + end;
                        }
                    }
                }
                end += scene.getDuration();
            }
            // Refreshes before seeking, so the seek uses the new layout.
            mListener.onRefresh(true);
            int seek = Utils.s2ms(time);
            mListener.onSeekTo(seek, true);
            mListener.freshDataGroup();
        } else if (mCollageInfo != null) { // 子轨道
            AppConfiguration.setPicturPipDurationApplyAll(duration);
            ArrayList<CollageInfo> collageList = mListener.getParamHandler().getCollageList();
            for (CollageInfo collageInfo : collageList) {
                MediaObject mediaObject = collageInfo.getMediaObject();
                if (mediaObject.getMediaType() != MediaType.MEDIA_IMAGE_TYPE || mediaObject.isMotionImage()) {
                    continue;
                }
                // Each item keeps its start and gets its end moved, then the whole list goes to
                // the editor in one update.
                mediaObject.setIntrinsicDuration(duration);
                mediaObject.setTimelineRange(mediaObject.getTimelineFrom(), mediaObject.getTimelineFrom() + duration);
            }
            DataManager.updateCollage(mListener.getEditorVideo(), collageList);
        }
    }

    /**
     * True once an undo step was saved in this showing; reset when the fragment is shown again.
     */
    private boolean mIsChange = false;

    /**
     * In MODE_PIP a step is saved only when a sub-track item is set, yet the flag is set in every
     * mode.
     */
    private void onSaveStep() {
        if (!mIsChange) {
            EditDataHandler paramHandler = mListener.getParamHandler();
            int editMode = paramHandler.getEditMode();
            switch (editMode) {
                case EditStaticCode.MODE_SPINDLE:
                    paramHandler.onSaveStep(getString(R.string.prompt_adjust_duration), EditStaticCode.MODE_SPINDLE);
                    break;
                case EditStaticCode.MODE_PIP:
                    if (mCollageInfo != null) {
                        paramHandler.onSaveStep(getString(R.string.prompt_adjust_duration), EditStaticCode.MODE_PIP);
                    }
                    break;
            }
            mIsChange = true;
        }
    }

    /**
     * Clearing mScene makes restore take the sub-track branch; restore is not called here, but on
     * view creation or when the fragment is shown.
     */
    public void setCollageInfo(CollageInfo collageInfo) {
        this.mScene = null;
        mCollageInfo = collageInfo;
    }

    @Override
    public void switchScene() {
        // Follows the current scene only when isNoPreview holds in MODE_SPINDLE; otherwise the
        // current source is kept and restore just redraws it.
        if (mListener != null && mListener.isNoPreview() && mListener.getParamHandler().getEditMode() == EditStaticCode.MODE_SPINDLE) {
            this.mCollageInfo = null;
            mScene = mListener.getCurrentScene();
        }
        restore();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On each showing the apply-all box is unchecked and a fresh undo step is allowed before
        // reloading.
        if (!hidden) {
            if (mBtnApply != null) mBtnApply.setChecked(false);
            mIsChange = false;
            restore();
        }
    }

    @Override
    public int onBackPressed() {
        // Both sources are cleared, so the next showing uses whatever setCollageInfo or
        // switchScene supplies.
        mCollageInfo = null;
        mScene = null;
        mListener.onSure(false);
        return -1;
    }

}
