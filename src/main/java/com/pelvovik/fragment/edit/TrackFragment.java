/*
 * Lets the user place a tracking point over the video preview, runs tracking from the current
 * playback time, and stores the result in the tracker as key frames. The host activity supplies
 * the video state and the editing area through two listener interfaces. The start button feeds a
 * TrackProcessHelper with a rebuilt VirtualVideo, the start time, the frame size, the edit
 * rectangle and the seek bar ratio. onTrackEnd then replaces the key frames, turns tracking on and
 * closes the fragment. When the fragment is hidden it saves the point's position and removes the
 * overlay, and it rebuilds the overlay when shown again.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.track.TrackProcessHelper;
import com.pelvovik.fragment.track.TrackingProcessing;
import com.pelvovik.fragment.track.bean.ITrackFrameParam;
import com.pelvovik.fragment.track.bean.ITracker;
import com.pelvovik.listener.ITrackerListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.ui.TrackToast;
import com.pelvovik.ui.TrackView;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.utils.Utils;
import com.alvaza.VirtualVideo;
import com.alvaza.models.Scene;

import java.util.List;

/**
 * 跟踪界面
 */
public class TrackFragment extends BaseFragment {

    private boolean isPad = false;

    private TextView tvStart;
    private TextView mTvRest;

    private VideoHandlerListener mListener;
    private ITrackerListener mITrackerListener;
    private TrackingProcessing mTrackingProcessing;
    private TrackToast mTrackToast;

    /**
     * Must be set through setTracker before the reset or start buttons are tapped, because their
     * click handlers call it with no null check.
     */
    private ITracker mTracker;

    public static TrackFragment newInstance() {
        return new TrackFragment();
    }

    public void setTracker(ITracker tracker) {
        mTracker = tracker;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        TAG = "TrackFragment";
        // The host must implement both VideoHandlerListener and ITrackerListener, or these casts
        // throw ClassCastException.
        mListener = (VideoHandlerListener) context;
        mITrackerListener = (ITrackerListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad)
            mRoot = inflater.inflate(R.layout.fragment_pad_edit_track, container, false);
        else
            mRoot = inflater.inflate(R.layout.fragment_edit_track, container, false);
        TextView tvTitle = (TextView) $(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.vemultitrack_tracking));
        // Only read in startTrack, where its progress as a fraction of its max becomes the last
        // tracking argument.
        sb_bar = (SeekBar) $(R.id.sb_bar);
        initView();
        initTrack();
        return mRoot;
    }

    private PointF mLastPointF;
    private FrameLayout mFrameLayout;

    /**
     * 初始化跟踪控件
     */
    private void initTrack() {
        mTrackingProcessing = new TrackingProcessing();
        // onHiddenChanged nulls the container, so a re-show fetches it again from the host.
        if (mFrameLayout == null) {
            mFrameLayout = mListener.getContainer();
        }

        // Read at call time, so these are 0 if the container has not been laid out yet.
        int w = mFrameLayout.getWidth();
        int h = mFrameLayout.getHeight();
        // Overwrites the 720x1280 defaults, so tracking always uses the container size from the
        // latest initTrack.
        cameraWidth = w;
        cameraHeight = h;
        mTrackView = new TrackView(mContext);
        mTrackView.setCorePoint(w, h);
        // Restores the point saved on hide: (0.5, 0.25) on a 1080x1920 container gives a core
        // point of (540, 480).
        if (mLastPointF != null) {
            mTrackView.updateCorePoint((int)(w * mLastPointF.x), (int)(h * mLastPointF.y));
        }
        mFrameLayout.addView(mTrackView);
        mTrackView.setOnTouClickLintener((x, y) -> {
        });
        // Gives the new view the current edit rectangle before tracking is set up.
        updateItemRectF();
        mTrackingProcessing.init(cameraWidth, cameraHeight, w, h);
    }

    //更新区域
    public void updateItemRectF() {
        if (mTrackView != null && mITrackerListener != null) {
            mTrackView.setBaseRect(mITrackerListener.getEditDragViewRectF());
        }
    }

    /**
     * Clears key frames and disables tracking first, so the refresh that follows shows the
     * untracked state.
     */
    private void resetTracker() {
        resetKey();
        mTracker.setEnableTracking(false);
        freshTracker();
        mListener.freshDataGroup();
    }

    private void initView() {
        mTvRest = (TextView) $(R.id.btnApplyAll);
        mTvRest.setVisibility(View.VISIBLE);

        Drawable drawable = ResourcesCompat.getDrawable(mContext.getResources(),
                R.drawable.ic_phone_reset, null);
        if (drawable != null)
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTvRest.setCompoundDrawables(drawable, null, null, null);
        mTvRest.setText(getResources().getString(R.string.reset));

        tvStart = (TextView) $(R.id.tvStart);

        $(R.id.btnSure).setOnClickListener((v) -> {
            onBackPressed();
        });

        // Reset only acts when tracking is enabled, and only after the user confirms the dialog.
        mTvRest.setOnClickListener(v -> {
            if (mTracker.isEnableTracking()) {
                SysAlertDialog.showAlertDialog(getContext(), R.string.vemultitrack_dialog_reset_tracker, R.string.sure, (d, w) -> {
                    resetTracker();
                }, R.string.cancel, (d, w) -> {
                    //取消 无操作
                });
            }
        });

        // If tracking already exists, re-tracking first asks for confirmation through the toast,
        // and its onSure calls startTrack.
        tvStart.setOnClickListener(v -> {
            if (mTracker.isEnableTracking()) {
                showTrackLoading();
            } else {
                startTrack();
            }
        });
    }

    /**
     * Builds its own VirtualVideo from copy() of each scene and collage item, so the editor's
     * objects are not added to it.
     */
    private VirtualVideo loadMedia() {
        VirtualVideo virtualVideo = new VirtualVideo();
        for (Scene scene : mListener.getSceneList()) {
            virtualVideo.addScene(scene.copy());
        }
        for (CollageInfo info : mListener.getCollageList()) {
            CollageInfo item = info.copy();
            virtualVideo.addPIPMediaObject(item.getMediaObject());
        }
        // Multiplying by 1.0f forces float division: 1080/1920 gives 0.5625 instead of integer 0.
        virtualVideo.setPreviewAspectRatio(mListener.getEditor().getVideoWidth() * 1.0f / mListener.getEditor().getVideoHeight());
        return virtualVideo;
    }

    /**
     * Pauses playback and seeds processing with the current core rect, then keeps the screen on
     * until onTrackEnd clears the flag.
     */
    private void startTrack() {
        mListener.onVideoPause();
        mTrackingProcessing.reSetParam(mTrackView.getCoreRect());
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        float start = Utils.ms2s(mListener.getCurrentPosition());
        TrackProcessHelper processHelper = new TrackProcessHelper(getActivity(), mTracker,
                this::onTrackEnd, mTrackingProcessing);
        VirtualVideo virtualVideo = loadMedia();
        RectF baseRectF = mITrackerListener.getEditDragViewRectF();
        // The ratio is progress over max, for example 30 of 100 gives 0.3.
        processHelper.startTrack(virtualVideo, start, cameraWidth, cameraHeight,
                baseRectF, sb_bar.getProgress() * 1.0f / sb_bar.getMax());
    }

    /**
     * Called back by the helper, possibly off the main thread, so all view and tracker work is
     * posted to the UI thread.
     */
    private void onTrackEnd(List<ITrackFrameParam> params) {
        getActivity().runOnUiThread(() -> {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            mListener.onVideoPause();
            // Key frames are cleared before the loop, so a new run replaces earlier results
            // instead of adding to them.
            resetKey();
            mTracker.setEnableTracking(true);//开启跟踪
            for (ITrackFrameParam param : params) {//添加数据
                mTracker.addFrameRect(param.atTime, param.baseRectF, param.trackRectF, param.dx, param.dy);
            }
            freshTracker();
            mListener.freshDataGroup();
            onBackPressed();
        });
    }

    private void showTrackLoading() {
        // Built lazily, and both callbacks set it to null, so each prompt uses a fresh toast.
        if (mTrackToast == null) {
            mTrackToast = new TrackToast.Builder(mContext)
                    .setCancelable(false).setCanceledOnTouchOutside(true)
                    .setListener(new TrackToast.OnLoadingListener() {
                        @Override
                        public void onCancel() {
                            mTrackToast.dismiss();
                            mTrackToast = null;
                        }

                        @Override
                        public void onSure() {
                            mTrackToast.dismiss();
                            mTrackToast = null;
                            startTrack();
                        }
                    }).create();
        }
        // Skips show when it is already visible, so repeated taps don't stack prompts.
        if (!mTrackToast.isShowing()) mTrackToast.show();
    }

    private void resetKey() {
        mTracker.clearAllKeyFrame();
    }

    private void freshTracker() {
        mListener.onVideoPause();
        // Pushes the tracker's current data into the editor video, then redraws the editor.
        mTracker.trackerRefresh(mListener.getEditorVideo());
        mListener.getEditor().refresh();
    }

    /**
     * 隐藏时记住跟踪点的相对位置并移除跟踪控件,显示时重新创建
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (mTrackView != null) {
                RectF coreRect = mTrackView.getCoreRect();
                // Stores the point's center as a fraction of the container size, for example (540,
                // 480) in 1080x1920 becomes (0.5, 0.25), so it still maps correctly if the size
                // changes.
                mLastPointF = new PointF(coreRect.centerX() / mFrameLayout.getWidth(), coreRect.centerY() / mFrameLayout.getHeight());
                mFrameLayout.removeView(mTrackView);
                // Nulling both fields makes the next initTrack fetch the container again and
                // create a new TrackView.
                mFrameLayout = null;
                mTrackView = null;
            }
        } else {
            initTrack();
        }
    }

    /**
     * Defaults that apply only until initTrack replaces them with the container size.
     */
    private int cameraWidth = 720;
    private int cameraHeight = 1280;
    private TrackView mTrackView;
    private SeekBar sb_bar;

    @Override
    public int onBackPressed() {
        // Both the confirm button and the end of tracking close through here by calling the host's
        // onSure(false).
        mListener.onSure(false);
        return -1;
    }
}
