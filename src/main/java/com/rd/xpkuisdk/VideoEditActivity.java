/*
 * Shows the edit in an EnhancePlaybackView, switches the filter, effect and subtitle panels, and
 * exports the edit with a second EnhanceVideoEditor. onCreate reads the three lists from the
 * intent, wires the controls, and builds the player from mediaObjects, the transitions in addItems
 * and MusicManager's music. startExport adds the same sources in the same order, so the export
 * matches the preview. The processing flag set through setProcessing blocks back and a second
 * export while one runs. The export listener and the static helpers at the end bring control back
 * into this activity's fields, and panel switches wait on the edit panel's outgoing animation.
 */
package com.rd.xpkuisdk;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.rd.auth.RdAuth;
import com.rd.xpk.editor.EnhancePlaybackView;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.MediaInfo;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpkuisdk.config.EditConfig;
import com.rd.xpkuisdk.fragment.PreviewFragment;
import com.rd.xpkuisdk.manager.MusicManager;
import com.rd.xpkuisdk.model.TransitionEffect;
import com.rd.xpkuisdk.ui.AddItem;
import com.rd.xpkuisdk.ui.LoadingDialog;
import com.rd.xpkuisdk.ui.ProgressView;
import com.rd.xpkuisdk.ui.RdSeekBar;
import com.rd.xpkuisdk.utils.AppConfig;
import com.rd.xpkuisdk.utils.DialogHelper;
import com.rd.xpkuisdk.utils.LogUtils;
import com.rd.xpkuisdk.utils.MediaPathBuilder;
import com.rd.xpkuisdk.utils.TimeFormatter;
import com.rd.xpkuisdk.model.VideoOb;

import java.util.ArrayList;
import java.util.Timer;

/**
 * The editor's last step: previews the edit with its filter, effect and subtitle panels and
 * exports it. Started by EditPreviewActivity with the lists "extra_media_list",
 * "extra_additem_list" and "extra_mediaob_list"; going back returns the lists (RESULT_OK), an
 * export returns its path under "编辑返回媒体地址".
 */
public class VideoEditActivity extends BaseActivity {
    /** 0 follows the sensor, 1 portrait, 2 landscape; every screen of the SDK opens in it. */
    static int orientationMode = 0;
    /**
     * The filter the players draw (EnhancePlaybackView.removeTrack hands it to each picture);
     * -1 for none, which leaves the pictures as they are: the SDK has no filters to pick.
     */
    static final int filterIndex = -1;
    /** The transition effects by type, 0 (none) to 10. */
    public static final SparseArray<TransitionEffect> editorTabs = new SparseArray<TransitionEffect>();

    static {
        // Types 0 to 4 are built with 0 for both resource arguments, and types 5 to 10 with their
        // own badge drawable and the shared default name.
        editorTabs.put(0, new VideoEditActivity$42(null, 0, 0));
        editorTabs.put(1, new VideoEditActivity$43(null, 0, 0));
        editorTabs.put(2, new VideoEditActivity$44(null, 0, 0));
        editorTabs.put(3, new VideoEditActivity$46(null, 0, 0));
        editorTabs.put(4, new VideoEditActivity$47(null, 0, 0));
        editorTabs.put(5, new VideoEditActivity$48(null, ResourceIds.DrawableIds.transitionBadge5, ResourceIds.StringRes.transitionDefault));
        editorTabs.put(6, new VideoEditActivity$49(null, ResourceIds.DrawableIds.transitionBadge6, ResourceIds.StringRes.transitionDefault));
        editorTabs.put(7, new VideoEditActivity$50(null, ResourceIds.DrawableIds.transitionBadge7, ResourceIds.StringRes.transitionDefault));
        editorTabs.put(8, new VideoEditActivity$51(null, ResourceIds.DrawableIds.transitionBadge8, ResourceIds.StringRes.transitionDefault));
        editorTabs.put(9, new VideoEditActivity$52(null, ResourceIds.DrawableIds.transitionBadge9, ResourceIds.StringRes.transitionDefault));
        editorTabs.put(10, new VideoEditActivity$53(null, ResourceIds.DrawableIds.transitionBadge10, ResourceIds.StringRes.transitionDefault));
    }

    /**
     * A panel of the editor (subtitles, effects) laid out under an anchor view; it is editing
     * while the user works on one of its items.
     */
    static final class EditPanel {
        private final View layer;
        private View anchor;
        private boolean landscape;
        private boolean editing;

        /**
         * layer may be null; attach then only records the anchor and the orientation.
         */
        EditPanel(View layer) {
            this.layer = layer;
        }

        boolean isEditing() {
            return editing;
        }

        void setEditing(boolean editing) {
            this.editing = editing;
        }

        /** Places the panel's layer under anchor. */
        void attach(View anchor, boolean landscape) {
            this.anchor = anchor;
            this.landscape = landscape;
            if (anchor != null && layer != null) {
                int[] pos = new int[2];
                anchor.getLocationInWindow(pos);
                // In portrait the layer shifts so its top sits just under the anchor in window
                // space: an anchor at y 300 with height 100 and a layer top of 150 give a shift of
                // 250; in landscape the shift is 0.
                layer.setTranslationY(landscape ? 0 : pos[1] + anchor.getHeight() - layer.getTop());
            }
        }
    }

    /** A watermark image written for the export; its file is deleted once the export is done. */
    static final class WatermarkConfig {
        String filePath;
    }

    final int recreateMessage = 12;
    Handler uiHandler;
    View contentView;
    EditConfig editConfig;
    boolean isLandscape;
    boolean lockOrientationOnLoad = true;
    boolean retryOnUnsupported = true;
    boolean returnEditResult;
    boolean hasCancelCallback;
    boolean showBottomBar = true;
    /**
     * Set when playback stopped on purpose, so the end of an export does not restart it.
     */
    boolean pausedByUser;
    boolean cancellingExport;
    LoadingDialog cancellingDialog;
    EnhanceVideoEditor exportEditor;
    String exportPath;
    WatermarkConfig watermarkConfig;
    int orientationLock;
    /**
     * Reset to 0 by startHideTimer each time it restarts the timer.
     */
    int hideCounter;
    int offsetY;
    PreviewFragment currentFragment;

    EnhancePlaybackView playbackView;
    ImageView playButton;
    TextView timeLabel;
    ProgressView progressView;
    RdSeekBar progressBar;
    View hintView;
    View rotatePanel;
    View bottomBar;
    View addButton;
    View dubbingButton;
    View effectButton;
    View filterLayer;
    View effectLayer;
    View subtitleLayer;
    EditPanel subtitlePanel;
    EditPanel effectPanel;

    private ArrayList<MediaObject> mediaObjects;
    private ArrayList<AddItem> addItems;
    private ArrayList<VideoOb> mediaInfoList;
    private boolean processing;
    /**
     * Drives both hardware flags of each export; once set to false it stays false for the rest of
     * this screen's life.
     */
    private boolean useHardware = true;
    private Timer hideTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageName = getString(R.string.edit_page_name);
        setContentView(ResourceIds.LayoutRes.activityVideoEdit);
        // The decor view; its post calls run the queued work after onCreate has returned.
        contentView = getWindow().getDecorView();
        isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        editConfig = SdkEntry.getInstance().getEditConfig();
        uiHandler = new VideoEditActivity$38(this, Looper.getMainLooper());

        Intent intent = getIntent();
        mediaObjects = intent.getParcelableArrayListExtra("extra_media_list");
        addItems = intent.getParcelableArrayListExtra("extra_additem_list");
        mediaInfoList = intent.getParcelableArrayListExtra("extra_mediaob_list");
        // Only the media list gets an empty default; addItems is null-checked where it is used,
        // and mediaInfoList may stay null.
        if (mediaObjects == null) {
            mediaObjects = new ArrayList<MediaObject>();
        }
        returnEditResult = intent.getBooleanExtra("edit_return_result", false);

        playbackView = (EnhancePlaybackView) findViewById(ResourceIds.ViewIds.playbackView);
        playButton = (ImageView) findViewById(ResourceIds.ViewIds.playButton);
        timeLabel = (TextView) findViewById(ResourceIds.ViewIds.durationText);
        progressView = (ProgressView) findViewById(ResourceIds.ViewIds.progress_view);
        progressBar = (RdSeekBar) findViewById(ResourceIds.ViewIds.seekBar);
        hintView = findViewById(ResourceIds.ViewIds.hint_layout);
        rotatePanel = findViewById(ResourceIds.ViewIds.floatingPanel);
        bottomBar = findViewById(ResourceIds.IdRes.menuLayout);
        addButton = findViewById(ResourceIds.ViewIds.btnTopAction);
        dubbingButton = findViewById(ResourceIds.ViewIds.btnFilterRect);
        effectButton = findViewById(ResourceIds.ViewIds.btnMenuRect);
        filterLayer = findViewById(ResourceIds.ViewIds.filterPanel);
        effectLayer = findViewById(ResourceIds.ViewIds.leftBottomPanel);
        subtitleLayer = findViewById(ResourceIds.ViewIds.rightBottomPanel);
        subtitlePanel = new EditPanel(subtitleLayer);
        effectPanel = new EditPanel(effectLayer);

        findViewById(ResourceIds.ViewIds.btnBack).setOnClickListener(new VideoEditActivity$10(this));
        findViewById(ResourceIds.ViewIds.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startExport();
            }
        });
        findViewById(ResourceIds.IdRes.panelToggle).setOnClickListener(new VideoEditActivity$11(this));
        findViewById(ResourceIds.ViewIds.previewFrame).setOnClickListener(new VideoEditActivity$13(this));
        findViewById(ResourceIds.ViewIds.titleText).setOnClickListener(new VideoEditActivity$5(this));
        dubbingButton.setOnClickListener(new VideoEditActivity$6(this));
        effectButton.setOnClickListener(new VideoEditActivity$7(this));
        addButton.setOnClickListener(new VideoEditActivity$8(this));
        playbackView.setEditorCallback(new VideoEditActivity$14(this));
        playbackView.setPlaybackListener(playbackListener);

        contentView.post(new VideoEditActivity$36(this));
        showDefaultActions();
        selectDefaultTab();
        refreshPlayer();
        // Shows the floating panel and starts its 500 ms ticks.
        startHideTimer();
    }

    private final EnhancePlaybackView.PlaybackListener playbackListener = new EnhancePlaybackView.PlaybackListener() {
        @Override
        public void onPlaybackStarted(EnhancePlaybackView view) {
            // The first start closes any loading dialog and sizes both progress widgets to the
            // player's duration, so the ms values of later progress calls map one to one.
            DialogHelper.dismissLoading();
            progressView.setMaxProgress(view.getDuration());
            progressBar.setMax(view.getDuration());
            updateTime(0);
        }

        @Override
        public void onPlaybackProgress(EnhancePlaybackView view, int msec) {
            progressView.setProgress(msec);
            progressBar.setProgress(msec);
            updateTime(msec);
        }

        @Override
        public boolean onPlaybackError(int what, int extra) {
            DialogHelper.dismissLoading();
            DialogHelper.showMessage(VideoEditActivity.this, null, getString(R.string.strPlayFail), 0);
            return false;
        }

        @Override
        public void onPlaybackEnded(EnhancePlaybackView view) {
            // At the end the player goes back to 0 and the play button shows, so the next tap on
            // the preview plays from the start.
            view.seekTo(0);
            playButton.setVisibility(View.VISIBLE);
            updateTime(0);
        }
    };

    private void updateTime(int position) {
        timeLabel.setText(TimeFormatter.format(position, true) + '/'
                + TimeFormatter.format(playbackView.getDuration(), true));
    }

    /** Rebuilds the player from the media list, with the music under it. */
    private void refreshPlayer() {
        playbackView.reset();
        // Each call adds every source again after reset, in the order startExport also uses:
        // media, then transitions, then music.
        for (MediaObject media : mediaObjects) {
            playbackView.addMedia(media);
        }
        // Only items that carry a transition add anything, and they go after all the media.
        if (addItems != null) {
            for (AddItem item : addItems) {
                if (item.transition != null) {
                    playbackView.addMedia(item.transition);
                }
            }
        }
        playbackView.setAudioTrack(MusicManager.getInstance().getMusic(), true);
        playbackView.seekTo(0);
    }

    final void startPlayback() {
        // Cleared because playing again is a choice made by the user or by the end of an export.
        pausedByUser = false;
        playbackView.resume();
        playButton.setVisibility(View.GONE);
    }

    private void pausePlayback() {
        playbackView.pause();
        playButton.setVisibility(View.VISIBLE);
    }

    /** While processing (exporting), the controls don't take input. */
    final void setProcessing(boolean processing) {
        // bottomBar and the three action buttons are disabled; back and startExport check the flag
        // themselves.
        this.processing = processing;
        bottomBar.setEnabled(!processing);
        addButton.setEnabled(!processing);
        dubbingButton.setEnabled(!processing);
        effectButton.setEnabled(!processing);
    }

    final void handleBack() {
        // Together with the check in onBackPressed, a back press during an export does nothing.
        if (!processing) {
            onBackPressed();
        }
    }

    /** Back hands the lists to EditPreviewActivity, which goes on editing them. */
    @Override
    public void onBackPressed() {
        if (processing) {
            return;
        }
        Intent data = new Intent();
        // All three lists go back even when unchanged; addItems and mediaInfoList are null here
        // when the start intent had none.
        data.putExtra("extra_media_list", mediaObjects);
        data.putExtra("extra_additem_list", addItems);
        data.putExtra("extra_mediaob_list", mediaInfoList);
        setResult(RESULT_OK, data);
        finish();
    }

    /** Exports the edit to a new file; VideoEditActivity$37 follows it. */
    final void startExport() {
        // A second export is refused only when processing is set and an export editor exists; with
        // the editor cleared, a new export can start.
        if (processing && exportEditor != null) {
            return;
        }
        // Remembers whether the preview was already paused, so access$2900 later resumes it only
        // if it had been playing.
        pausedByUser = !playbackView.isEditorPlaying();
        pausePlayback();
        setProcessing(true);
        AppConfig.setSaving(true);
        // A separate editor is built for the export, leaving the preview player's sources alone.
        exportEditor = new EnhanceVideoEditor(this);
        for (MediaObject media : mediaObjects) {
            exportEditor.addMediaObject(media);
        }
        if (addItems != null) {
            for (AddItem item : addItems) {
                if (item.transition != null) {
                    exportEditor.addMediaObject(item.transition);
                }
            }
        }
        // Music is added only when MusicManager holds one.
        if (MusicManager.getInstance().getMusic() != null) {
            exportEditor.addAudioSource(MusicManager.getInstance().getMusic(), true);
        }
        exportPath = MediaPathBuilder.createVideoPath();
        MediaInfo info = new MediaInfo();
        // Once AppConfig blocks hardware, useHardware is set false, and nothing in this class sets
        // it true again.
        if (AppConfig.isHardwareBlocked()) {
            useHardware = false;
        }
        info.setUseHardware(useHardware);
        info.setHardwareDecode(useHardware);
        VideoEditActivity$37 listener = new VideoEditActivity$37(this);
        // The SDK's licence (checked with the app's key when the SDK was set up) is asked before
        // each export; a refused or failed start ends the save at once, with its message.
        int result = RdAuth.inited() ? exportEditor.startSaveWithRatio(exportPath, info, listener, 0f) : -1;
        if (result < 0) {
            listener.onSaveEnd(exportEditor, result);
        }
    }

    /** After an export's lock, the orientation follows orientationMode again. */
    final void startAutoRotateTimer() {
        if (orientationLock != 0) {
            return;
        }
        // Mode 1 is portrait, mode 2 sensor landscape, which allows either landscape way round,
        // and any other value follows the sensor.
        if (orientationMode == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientationMode == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    /** Shows the bottom bar and the default tab again after a panel's edit. */
    final void restoreEditMode() {
        showBottomBar = true;
        bottomBar.setVisibility(View.VISIBLE);
        selectDefaultTab();
    }

    /** The filter tab is the default one. */
    final void selectDefaultTab() {
        // Only the filter layer shows; the effect and subtitle layers are hidden.
        filterLayer.setVisibility(View.VISIBLE);
        effectLayer.setVisibility(View.GONE);
        subtitleLayer.setVisibility(View.GONE);
        // false hides the panel toggle once the fragment is in.
        showFragment(PreviewFragment.newInstance(getString(R.string.edit)), false);
    }

    /** The full layout: dubbing, effect and time shown, add button hidden. */
    final void showDefaultActions() {
        contentView.post(new VideoEditActivity$33(this));
    }

    /** The edit panel slides in. */
    final void showTabAnimation() {
        Animation anim = AnimationUtils.loadAnimation(getBaseContext(), ResourceIds.AnimationIds.panelIn);
        findViewById(ResourceIds.IdRes.editPanel).startAnimation(anim);
    }

    /** Swaps fragment in once the edit panel's outgoing animation ends. */
    private void showFragment(PreviewFragment fragment, boolean toggleVisible) {
        // The first fragment goes in at once with no animation; later swaps wait on the outgoing
        // animation, whose listener is VideoEditActivity$27.
        if (currentFragment == null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(ResourceIds.IdRes.fragmentContainer, fragment);
            transaction.commit();
            currentFragment = fragment;
            setViewVisible(ResourceIds.IdRes.panelToggle, toggleVisible);
            return;
        }
        Animation out = AnimationUtils.loadAnimation(getBaseContext(), ResourceIds.AnimIds.coverBottomOpen);
        out.setAnimationListener(new VideoEditActivity$27(this, fragment, toggleVisible));
        findViewById(ResourceIds.IdRes.editPanel).startAnimation(out);
    }

    private void showLayer(Animation.AnimationListener then) {
        // The same outgoing animation as showFragment, with the caller's listener doing the
        // switch.
        Animation out = AnimationUtils.loadAnimation(getBaseContext(), ResourceIds.AnimIds.coverBottomOpen);
        out.setAnimationListener(then);
        findViewById(ResourceIds.IdRes.editPanel).startAnimation(out);
    }

    /** Every tick counts towards hiding the floating panel (VideoEditActivity$24). */
    private void startHideTimer() {
        // The old timer is cancelled first, so only one timer ticks at a time.
        if (hideTimer != null) {
            hideTimer.cancel();
        }
        hideCounter = 0;
        rotatePanel.setVisibility(View.VISIBLE);
        hideTimer = new Timer();
        // Ticks every 500 ms, the first after 500 ms, on the Timer's own thread rather than the
        // main thread.
        hideTimer.schedule(new VideoEditActivity$24(this), 500, 500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a playing preview is paused; pausedByUser is left as it was.
        if (playbackView.isEditorPlaying()) {
            pausePlayback();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelled so its task stops once the activity is gone.
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
        // A null token removes every pending message and callback of uiHandler, so none of them
        // runs on the destroyed screen.
        uiHandler.removeCallbacksAndMessages(null);
        playbackView.destroy();
        super.onDestroy();
    }

    // The members the inner classes reach, as they call them.

    /** Holds the orientation lock: the timer that would rotate the screen stops. */
    static void access$000(VideoEditActivity activity) {
        if (activity.hideTimer != null) {
            activity.hideTimer.cancel();
            activity.hideTimer = null;
        }
    }

    /** An export is done and editing goes on: controls back, playback resumes when resume. */
    static void access$2900(VideoEditActivity activity, boolean resume) {
        activity.setProcessing(false);
        // resume is honoured only when the user hadn't paused before the export started; see
        // startExport.
        if (resume && !activity.pausedByUser) {
            activity.startPlayback();
        }
    }

    static void access$3900(VideoEditActivity activity) {
        // Cleared so that the next startExport is not refused by its processing check.
        activity.exportEditor = null;
    }

    /** The encoder refused the format: the retry encodes in software, once. */
    static void access$4400(VideoEditActivity activity) {
        // With useHardware false, the next startExport turns off both hardware flags;
        // retryOnUnsupported false marks the one retry as used.
        activity.useHardware = false;
        activity.retryOnUnsupported = false;
    }

    static void access$4900(VideoEditActivity activity) {
        DialogHelper.dismissLoading();
    }

    static void access$5000(VideoEditActivity activity) {
        activity.refreshPlayer();
    }

    /** Hides the bars when hide, shows them otherwise. */
    static void access$5900(VideoEditActivity activity, boolean hide) {
        // showBottomBar records the choice, and restoreEditMode sets it back to true.
        activity.showBottomBar = !hide;
        activity.bottomBar.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    /** Landscape: the floating panel shows again. */
    static void access$7200(VideoEditActivity activity) {
        activity.rotatePanel.setVisibility(View.VISIBLE);
    }

    static void access$7900(VideoEditActivity activity) {
        activity.startHideTimer();
    }

    /** The user confirmed cancelling the export. */
    static void access$8300() {
        LogUtils.log("export cancelled by the user");
    }

    /** The filter tab. */
    static void access$8900(VideoEditActivity activity) {
        // VideoEditActivity$17 is the listener of the edit panel's outgoing animation, so the
        // filter switch is tied to that animation.
        activity.showLayer(new VideoEditActivity$17(activity));
    }

    /** The effect tab. */
    static void access$9000(VideoEditActivity activity) {
        // Same as the filter tab, with VideoEditActivity$16 as the listener.
        activity.showLayer(new VideoEditActivity$16(activity));
    }

    /** The subtitle tab: its layer under the subtitle anchor. */
    static void access$9100(VideoEditActivity activity) {
        // The subtitle tab switches the layers at once, with no outgoing animation, unlike the
        // filter and effect tabs.
        activity.filterLayer.setVisibility(View.GONE);
        activity.effectLayer.setVisibility(View.GONE);
        activity.subtitleLayer.setVisibility(View.VISIBLE);
        activity.contentView.post(new VideoEditActivity$36(activity));
    }

    /** A tap on the preview plays or pauses. */
    static void access$9500(VideoEditActivity activity) {
        if (activity.playbackView.isEditorPlaying()) {
            // A tap that pauses sets pausedByUser, so an export that ends afterwards does not
            // restart playback.
            activity.pausedByUser = true;
            activity.pausePlayback();
        } else {
            activity.startPlayback();
        }
    }
}
