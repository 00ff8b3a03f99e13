/*
 * Runs a full-screen capture screen that records video in segments or takes photos, in a portrait
 * rect layout (360x640) or a square layout (480x480), then sends the result to the caller, the
 * editor, a preview screen or the gallery. onCreate binds the views and listeners, picks a layout
 * and calls restartCamera, which configures RecordConfig and binds the preview once camera and
 * audio permissions are held. RecordConfig reports through VideoRecordListener for the rect layout
 * or PhotoRecordListener for the square one; each finished segment is appended to mediaObjects,
 * recordedMs and a strip of thin colored views, and finishCapture decides where the segments go.
 * CameraOrientationListener tracks device angle, and applyRotation plus layoutForRotation rotate
 * the controls and move panels in software while the window stays portrait. The recording flag and
 * listener state are shared between UI code and recorder callbacks, and several methods take the
 * activity lock while changing them.
 */
package com.rd.xpkuisdk;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rd.gallery.ImageManager;
import com.rd.lib.ui.ExtButton;
import com.rd.lib.ui.PreviewFrameLayout;
import com.rd.lib.ui.Rotatable;
import com.rd.lib.ui.RotateImageView;
import com.rd.lib.ui.RotateRelativeLayout;
import com.rd.lib.utils.DisplayUtil;
import com.rd.recorder.RecordConfig;
import com.rd.recorder.RecordConfigBuilder;
import com.rd.recorder.RecordListener;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.MediaDetails;
import com.rd.xpk.editor.modal.MediaInfo;
import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpkuisdk.ui.GlTouchView;
import com.rd.xpkuisdk.ui.HorizontalListViewCamera;
import com.rd.xpkuisdk.utils.ActionRunner;
import com.rd.xpkuisdk.utils.AppConfig;
import com.rd.xpkuisdk.utils.AppStateChecker;
import com.rd.xpkuisdk.utils.DialogHelper;
import com.rd.xpkuisdk.utils.LogUtils;
import com.rd.xpkuisdk.utils.MediaPathBuilder;
import com.rd.xpkuisdk.utils.StorageChecker;
import com.rd.xpkuisdk.utils.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Both layouts share one segment list, one recordedMs total and one RecordConfig binding; the
 * visibility of squareModeView is what each method checks to decide which buttons, strip and label
 * to touch. Runtime permission calls are compiled against API level M, and restartCamera checks
 * the SDK level before making them.
 */
@TargetApi(Build.VERSION_CODES.M)
public class LiveCameraActivity extends BaseActivity {
    /**
     * Filled by setupFilterList from RecordConfig.getCameraList() each time the camera reports
     * ready; onResume reselects the current entry, or the first when nothing is selected.
     */
    protected HorizontalListViewCamera cameraList;
    /**
     * Shown by showHint while recording to swallow touches on the screen; a double tap on it, or
     * the navigation bar coming back, hides it again.
     */
    protected FrameLayout touchOverlay;
    /**
     * Set through setRecordingState when a recorder onStart succeeds, and cleared by stopRecord,
     * the listeners' onStop and onError, and restartCamera. onPause reads it under the activity
     * lock.
     */
    protected boolean recording;
    protected ExtButton btnTopAction;
    protected ImageView btnLock;
    /**
     * Visible only while recording, as set by updateDeleteButtons; a click drops autoNext and
     * restarts the camera, which discards the segment list.
     */
    protected ExtButton btnCancelRecord;
    /**
     * Visible only while recording; a click goes through stopOrFinish, so capture finishes after
     * the current segment is delivered.
     */
    protected ExtButton btnConfirmRecord;
    protected GestureDetector gestureDetector;
    /**
     * Set true in onCreate only on devices without a navigation bar; while recording it decides
     * whether the filter button stays enabled.
     */
    protected boolean cameraSwitchAllowed = false;
    /**
     * Holds the path of the segment being recorded, set by prepareOutputPath and read by
     * onSegmentRecorded, and later the merged output path in finishCapture; onStop and onError set
     * it back to null.
     */
    private String outputPath;
    /**
     * At most one camera-error dialog is kept here; it is dismissed before a new one is shown and
     * when the covers open.
     */
    private Dialog permissionDialog;
    /**
     * Last rotation in degrees passed to applyRotation; the square layout keeps it at 0, and
     * switchMode resets it to 0 when entering that layout.
     */
    private int orientation = 0;

    /**
     * The requested value is ignored and portrait is always requested, so no caller can turn the
     * window; rotation of the controls is done in software by applyRotation instead.
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Binds the rect preview container with videoRecordListener and the rect touch handler, then
     * applies the camera id from the record settings. It runs only once the permissions are held:
     * from restartCamera directly, or from onRequestPermissionsResult after a grant.
     */
    private void startRectPreview() {
        RecordConfig.bindPreview(previewRect, videoRecordListener);
        RecordConfig.bindGestureHandler(rectTouchHandler);
        RecordConfig.setCameraId(SettingsHolder.getInstance().getRecordSettings().cameraId);
    }

    /**
     * Square counterpart of startRectPreview: previewSquare, photoRecordListener and the square
     * touch handler, with the same camera id from the record settings.
     */
    private void startSquarePreview() {
        RecordConfig.bindPreview(previewSquare, photoRecordListener);
        RecordConfig.bindGestureHandler(squareTouchHandler);
        RecordConfig.setCameraId(SettingsHolder.getInstance().getRecordSettings().cameraId);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 is the one restartCamera sends. Entries are read in order: the first
        // denied one shows its message and finishes. When all are granted, the preview for the
        // visible mode is bound once.
        switch (requestCode) {
            case 1:
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        if (Manifest.permission.CAMERA.equals(permissions[i])) {
                            DialogHelper.showMessage(this, null, "未允许使用摄像头！", 0);
                        } else {
                            DialogHelper.showMessage(this, null, "未允许录制音频！", 0);
                        }
                        // finish here goes through the override, which plays the cover animation
                        // and ends the activity about 300 ms later, so returning right away is
                        // what stops the preview from being bound.
                        finish();
                        return;
                    }
                }
                // An empty result array, which Android delivers when the request is interrupted,
                // skips binding, so the preview stays unbound until restartCamera runs again.
                if (permissions.length > 0) {
                    if (squareModeView.getVisibility() == View.VISIBLE) {
                        startSquarePreview();
                    } else {
                        startRectPreview();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checked on every start, so coming back from the system settings re-checks storage access;
     * without it a non-cancelable dialog is shown whose button finishes the activity.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!ImageManager.hasStoragePermission()) {
            Dialog dialog = DialogHelper.showConfirmDialog(this,
                    ResourceIds.StringIds.appName,
                    ResourceIds.StringIds.storageUnavailable, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            // With back and outside taps both disabled, the dialog's own button is the only way
            // out, and that button finishes the activity.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * The orientation listener stops first so no rotation is applied while paused. If a segment is
     * still recording, autoNext is turned off on both listeners, so that segment is only added to
     * the list and does not run finishCapture while the screen is in the background.
     */
    @Override
    public void onPause() {
        orientationListener.disable();
        synchronized (this) {
            if (recording) {
                setListenersEnabled(false);
            }
        }
        super.onPause();
    }

    /**
     * Resets the lock overlay, shows the menu button, refreshes the flash buttons after a 300 ms
     * delay, restarts orientation tracking and reselects a camera list entry; any exception from
     * these steps is dropped so super.onResume still runs.
     */
    @Override
    protected void onResume() {
        try {
            touchOverlay.setVisibility(View.INVISIBLE);
            btnMenuRect.setVisibility(View.VISIBLE);
            // The flash refresh reads RecordConfig.isCameraBusy and isFlashOn, so it is posted 300
            // ms later rather than run during resume.
            btnMenuRect.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateFlashButtons();
                }
            }, 300);
            orientationListener.enable();
            cameraList.post(new Runnable() {
                @Override
                public void run() {
                    // getSelectedIndex returns -1 when nothing is selected; the first entry is
                    // used then, so the list always ends with a selection.
                    cameraList.selectItem(cameraList.getSelectedIndex() != -1
                            ? cameraList.getSelectedIndex() : 0);
                }
            });
            if (AppConfig.isGuideShown()) {
                AppConfig.setGuideShown(true);
            }
        } catch (Exception ignored) {
        }
        super.onResume();
    }

    /**
     * The snapshot bitmap is recycled only when present and not yet recycled, the recorder
     * registration is dropped, and the blink loop is stopped.
     */
    @Override
    protected void onDestroy() {
        if (snapshotBitmap != null && !snapshotBitmap.isRecycled()) {
            snapshotBitmap.recycle();
            snapshotBitmap = null;
        }
        RecordConfig.unregister(this);
        // blinkRunnable reposts itself every 500 ms; without removing it here it would keep
        // running against the destroyed views.
        blinkHandler.removeCallbacks(blinkRunnable);
        super.onDestroy();
    }

    /**
     * During a timer countdown, back only cancels the countdown and keeps the screen open.
     * Otherwise the exit runs through ActionRunner.runTask: advancedEdit is cleared, autoNext is
     * turned off on both listeners, and finish starts the cover animation.
     */
    @Override
    public void onBackPressed() {
        if (longPressing) {
            stopLongRecord();
        } else {
            ActionRunner.runTask(new Runnable() {
                @Override
                public void run() {
                    advancedEdit = false;
                    setListenersEnabled(false);
                    finish();
                }
            });
        }
    }

    /**
     * Tells the recorder the rotation, turns each non-null control to it, updates rotationState
     * and rearranges panels. Example: a turn from 0 to 90 rotates every control to 90, sets
     * rotationState to 1 and runs the 90-degree layout. A value of 180 leaves the controls and
     * panels as they were.
     */
    protected final void applyRotation(final int rotation) {
        RecordConfig.setRotation(rotation);
        Rotatable[] rotatables = new Rotatable[]{topLeftPanel, topRightPanel, topCenterLeftPanel, topCenterRightPanel,
                recordPanel, btnFacingRect, btnTimerRect, btnMenuRect, btnFlashRect, btnFilterRect, btnNextRect,
                bottomPanel, btnDoneRect, btnUndoRect, btnCancelRecord, btnExit, floatingPanel,
                btnNextSideLeft, btnModeSwitchSideLeft, btnSettingsSideLeft, btnFacingSideLeft, btnTimerSideLeft,
                btnFlashSideLeft, btnNextSideRight, btnModeSwitchSideRight, btnSettingsSideRight, btnFacingSideRight,
                btnTimerSideRight, btnFlashSideRight};
        // vertical is true for 90 and 270 only; 0 and 180 count as upright.
        boolean vertical = rotation == 90 || rotation == 270;
        for (int i = 0; i < rotatables.length; i++) {
            // Skipping 180 keeps the controls at their last rotation when the device is upside
            // down.
            if (rotation != 180) {
                if (rotatables[i] != null)
                    rotatables[i].setRotationCompat(rotation);
            }
        }
        // After this check rotationState always equals vertical ? 1 : 0; the test only avoids a
        // write when it already matches. -1 means no rotation has been applied yet.
        if (rotationState == -1 || (rotationState == 1) != vertical) {
            rotationState = vertical ? 1 : 0;
        }
        // layoutForRotation has no branch for 180, so for that value only the recorder rotation
        // and rotationState change.
        layoutForRotation(rotation);
    }

    /**
     * Builds fresh layout params for each panel for 90, 270 or 0 degrees; any other value leaves
     * the layout unchanged. 90 and 270 mirror each other: one aligns a panel to the left where the
     * other aligns it to the right, and each shows the side bar on its own side.
     */
    private void layoutForRotation(int rotation) {

        // 90 degrees: menu hidden, left-bottom panel moved to the bottom right, right-bottom panel
        // hidden, small buttons 72 dp in from the bottom left, landscape panel at the bottom left,
        // top bar hidden, left side bar shown, floating panel 200 dp down on the left.
        if (rotation == 90) {
            menuLayout.setVisibility(View.INVISIBLE);
            final RelativeLayout.LayoutParams leftBottomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            leftBottomParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            leftBottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            leftBottomParams.bottomMargin = DisplayUtil.dipToPx(this, 22);
            leftBottomParams.leftMargin = 0;
            leftBottomParams.rightMargin = DisplayUtil.dipToPx(this, 22);
            leftBottomPanel.setLayoutParams(leftBottomParams);
            rightBottomPanel.setVisibility(View.GONE);

            final RelativeLayout.LayoutParams smallButtonParams = new RelativeLayout.LayoutParams(DisplayUtil.dipToPx(this, 45), DisplayUtil.dipToPx(this, 45));
            smallButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            smallButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            smallButtonParams.leftMargin = DisplayUtil.dipToPx(this, 72);
            smallButtonParams.rightMargin = 0;
            smallButtonParams.bottomMargin = DisplayUtil.dipToPx(this, 22);
            smallButtonPanel.setLayoutParams(smallButtonParams);
            // The small button panel is shown only while the rect video tab is visible, so photo
            // mode hides it in landscape.
            if (videoTabRect.getVisibility() == View.VISIBLE) {
                smallButtonPanel.setVisibility(View.VISIBLE);
            } else {
                smallButtonPanel.setVisibility(View.GONE);
            }

            final RelativeLayout.LayoutParams landscapeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            landscapeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            landscapeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            landscapeParams.bottomMargin = DisplayUtil.dipToPx(this, 22);
            landscapeParams.leftMargin = DisplayUtil.dipToPx(this, 22);
            landscapeParams.rightMargin = 0;
            landscapePanel.setLayoutParams(landscapeParams);
            landscapePanel.setVisibility(View.VISIBLE);

            topBar.setVisibility(View.GONE);
            sideBarLeft.setVisibility(View.VISIBLE);
            sideBarRight.setVisibility(View.GONE);

            final RelativeLayout.LayoutParams floatingParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            floatingParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            floatingParams.topMargin = DisplayUtil.dipToPx(this, 200);
            floatingParams.rightMargin = DisplayUtil.dipToPx(this, 0);
            floatingPanel.setLayoutParams(floatingParams);
        } else if (rotation == 270) {
            menuLayout.setVisibility(View.INVISIBLE);

            final RelativeLayout.LayoutParams leftBottomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            leftBottomParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            leftBottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            leftBottomParams.bottomMargin = DisplayUtil.dipToPx(this, 22);
            leftBottomParams.leftMargin = DisplayUtil.dipToPx(this, 22);
            leftBottomParams.rightMargin = 0;
            leftBottomPanel.setLayoutParams(leftBottomParams);
            rightBottomPanel.setVisibility(View.GONE);

            final RelativeLayout.LayoutParams smallButtonParams = new RelativeLayout.LayoutParams(DisplayUtil.dipToPx(this, 45), DisplayUtil.dipToPx(this, 45));
            smallButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            smallButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            smallButtonParams.leftMargin = 0;
            smallButtonParams.rightMargin = DisplayUtil.dipToPx(this, 72);
            smallButtonParams.bottomMargin = DisplayUtil.dipToPx(this, 22);
            smallButtonPanel.setLayoutParams(smallButtonParams);
            if (videoTabRect.getVisibility() == View.VISIBLE) {
                smallButtonPanel.setVisibility(View.VISIBLE);
            } else {
                smallButtonPanel.setVisibility(View.GONE);
            }

            final RelativeLayout.LayoutParams landscapeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            landscapeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            landscapeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            landscapeParams.bottomMargin = DisplayUtil.dipToPx(this, 22);
            landscapeParams.leftMargin = 0;
            landscapeParams.rightMargin = DisplayUtil.dipToPx(this, 22);
            landscapePanel.setLayoutParams(landscapeParams);
            landscapePanel.setVisibility(View.VISIBLE);

            topBar.setVisibility(View.GONE);
            sideBarLeft.setVisibility(View.GONE);
            sideBarRight.setVisibility(View.VISIBLE);

            final RelativeLayout.LayoutParams floatingParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            floatingParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            floatingParams.topMargin = DisplayUtil.dipToPx(this, 200);
            floatingParams.rightMargin = DisplayUtil.dipToPx(this, 0);
            floatingPanel.setLayoutParams(floatingParams);
        } else if (rotation == 0) {
            final RelativeLayout.LayoutParams leftBottomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            leftBottomParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            leftBottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            leftBottomParams.bottomMargin = DisplayUtil.dipToPx(this, 22);
            leftBottomParams.leftMargin = DisplayUtil.dipToPx(this, 22);
            leftBottomParams.rightMargin = 0;
            leftBottomPanel.setLayoutParams(leftBottomParams);

            final RelativeLayout.LayoutParams rightBottomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rightBottomParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rightBottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rightBottomParams.bottomMargin = DisplayUtil.dipToPx(this, 22);
            rightBottomParams.leftMargin = 0;
            rightBottomParams.rightMargin = DisplayUtil.dipToPx(this, 22);
            rightBottomPanel.setLayoutParams(rightBottomParams);
            if (videoTabRect.getVisibility() == View.VISIBLE) {
                rightBottomPanel.setVisibility(View.VISIBLE);
            } else {
                rightBottomPanel.setVisibility(View.GONE);
            }

            final RelativeLayout.LayoutParams smallButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            smallButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            smallButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            smallButtonParams.bottomMargin = DisplayUtil.dipToPx(this, 22);
            smallButtonParams.leftMargin = 0;
            smallButtonParams.rightMargin = DisplayUtil.dipToPx(this, 72);
            smallButtonPanel.setLayoutParams(smallButtonParams);
            // In portrait the small button panel is always hidden, whatever the mode.
            smallButtonPanel.setVisibility(View.GONE);

            final RelativeLayout.LayoutParams landscapeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            landscapeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            landscapeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            landscapeParams.bottomMargin = DisplayUtil.dipToPx(this, 22);
            landscapeParams.leftMargin = 0;
            landscapeParams.rightMargin = DisplayUtil.dipToPx(this, 22);
            landscapePanel.setLayoutParams(landscapeParams);
            landscapePanel.setVisibility(View.GONE);

            topBar.setVisibility(View.VISIBLE);
            sideBarLeft.setVisibility(View.GONE);
            sideBarRight.setVisibility(View.GONE);

            // Portrait places the floating panel in the top-left corner, 8 dp in and 12 dp down.
            final RelativeLayout.LayoutParams floatingParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            floatingParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            floatingParams.leftMargin = DisplayUtil.dipToPx(this, 8);
            floatingParams.topMargin = DisplayUtil.dipToPx(this, 12);
            floatingPanel.setLayoutParams(floatingParams);
        }
    }

    /**
     * Picks a new video path and starts the recorder on it while holding the activity lock.
     * onSegmentRecorded reads outputPath to probe and add the finished file, so the field has to
     * keep this value until that segment is delivered.
     */
    final synchronized void prepareOutputPath() {
        squareModeView.getVisibility();
        outputPath = MediaPathBuilder.createVideoPath();
        RecordConfig.startRecord(outputPath, null);
    }

    /**
     * The recording flag is cleared before stopCapture is called; the recorder's own result is
     * returned unchanged.
     */
    final synchronized int stopRecord() {
        recording = false;
        return RecordConfig.stopCapture();
    }

    /**
     * Returns the recorder's cancel result and leaves the recording flag alone, unlike stopRecord.
     */
    final synchronized int cancelRecord() {
        return RecordConfig.cancelCapture();
    }

    /**
     * Adds a MediaStore video row with the path in DATA, MIME type video/mp4, the app name as
     * artist and description, and the given duration and size. The returned row URI is not used,
     * and any exception reaches the caller, which picks the message to show.
     */
    private void insertVideoToGallery(String path, int duration, int width, int height) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, "\u672a\u5b9a\u4e49");
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATA, path);
        values.put(MediaStore.Video.Media.ARTIST, getString(ResourceIds.StringIds.appName));
        // DATE_TAKEN is stored as the text form of the current time in milliseconds.
        values.put(MediaStore.Video.Media.DATE_TAKEN, String.valueOf(System.currentTimeMillis()));
        values.put(MediaStore.Video.Media.DESCRIPTION, getString(ResourceIds.StringIds.appName));
        values.put(MediaStore.Video.Media.DURATION, Integer.valueOf(duration));
        values.put(MediaStore.Video.Media.WIDTH, Integer.valueOf(width));
        values.put(MediaStore.Video.Media.HEIGHT, Integer.valueOf(height));
        // Inserted into the external video table.
        getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Decodes the image only to read its width and height, inserts a MediaStore image row, and
     * sends the camera NEW_PICTURE broadcast with the new row's URI when the insert returns one. A
     * success message follows the insert; an exception from the insert or broadcast shows the
     * failure message instead.
     */
    private void insertPictureAndNotify(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        ContentValues values = new ContentValues();
        File file = new File(path);
        values.put(MediaStore.Images.Media.TITLE, "title");
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.DATE_TAKEN, Long.valueOf(System.currentTimeMillis()));
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Orientation is always recorded as 0; rotation is not read from the file.
        values.put(MediaStore.Images.Media.ORIENTATION, Integer.valueOf(0));
        values.put(MediaStore.Images.Media.DATA, path);
        values.put(MediaStore.Images.Media.WIDTH, Integer.valueOf(bitmap.getWidth()));
        values.put(MediaStore.Images.Media.HEIGHT, Integer.valueOf(bitmap.getHeight()));
        try {
            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri != null) {
                sendBroadcast(new Intent("com.android.camera.NEW_PICTURE", uri));
            }
            DialogHelper.showMessage(this, "", getString(ResourceIds.StringIds.savePictureSuccess), 0);
        } catch (Exception e) {
            DialogHelper.showMessage(this, "", getString(ResourceIds.StringIds.savePictureFailed), 0);
        }
    }

    /**
     * Routes the captured media once capture ends. Video shorter than the minimum stops here with
     * a message; photo mode skips that check. Otherwise there are three routes: advancedEdit opens
     * the editor; direct return outside an edit-camera launch saves to the gallery and stays;
     * every other case returns a result or opens a preview and ends the activity. Multiple
     * segments are merged first with EnhanceVideoEditor.startSaveFast.
     */
    private void finishCapture() {
        // Example: minDurationMs 3000 and recordedMs 2500 shows the too-short message and leaves
        // the segments in place, so recording can continue.
        if (!photoMode && recordedMs < minDurationMs) {
            DialogHelper.showMessage(this, "", getString(ResourceIds.StringIds.recordTooShort), 0);
        } else {
            // The editor route: one segment opens as is, several are merged first, and with none
            // the picture path is returned instead.
            if (advancedEdit) {
                if (mediaObjects.size() > 0) {
                    if (mediaObjects.size() == 1) {
                        openMedia(mediaObjects.get(0));
                    } else {
                        // Segments are added in recording order to a new editor instance and saved
                        // to a fresh path; the save runs asynchronously, and the loading dialog
                        // comes from onSaveStart.
                        final EnhanceVideoEditor mediaSaver = new EnhanceVideoEditor(this);
                        outputPath = MediaPathBuilder.createVideoPath();
                        for (MediaObject object : mediaObjects) {
                            mediaSaver.addMediaObject(object);
                        }
                        mediaSaver.startSaveFast(outputPath, new EnhanceVideoEditor.SaveListener() {

                            @Override
                            public void onSaveProgress(int progress) {
                            }

                            @Override
                            public void onSaveStart(EnhanceVideoEditor mediaSaver) {
                                DialogHelper.showLoading(LiveCameraActivity.this, null);
                            }

                            @Override
                            public void onSaveEnd(EnhanceVideoEditor mediaSaver, int result) {
                                DialogHelper.hideLoading();
                                mediaSaver.release();
                                // A non-negative result opens the merged file; a negative one
                                // falls back to the first segment. Either way openMedia deletes
                                // the files of the other segments.
                                if (result >= 0) {
                                    openMedia(EnhanceVideoEditor.createMediaObject(outputPath));
                                } else {
                                    openMedia(mediaObjects.get(0));
                                }
                            }
                        });
                    }
                } else {
                    // With no segments, the picture path from the last snapshot is returned to the
                    // caller; with direct return the back-press exit runs instead.
                    if (!directReturn) {
                        Intent intent = new Intent();
                        intent.putExtra("intent_key_picture_path", picturePath);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        onBackPressed();
                    }
                }
            } else {
                // Direct return, outside an edit-camera launch, saves the video to the gallery and
                // stays in the camera with a cleared segment list.
                if (directReturn && !editCameraWay) {
                    // A single segment is saved to the gallery as is, with its duration and size
                    // probed through EnhanceVideoEditor.getMediaInfo.
                    if (mediaObjects.size() == 1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // outputPath is replaced by the segment's path, so the gallery row
                                // points at the recorded file itself.
                                outputPath = mediaObjects.get(0).getPath();
                                // Gallery errors show the failure message; the segment list is
                                // reset either way.
                                if (!TextUtils.isEmpty(outputPath)) {
                                    try {
                                        MediaInfo mediaInfo = new MediaInfo();
                                        int duration = EnhanceVideoEditor.getMediaInfo(outputPath, mediaInfo, null);
                                        insertVideoToGallery(outputPath, duration, mediaInfo.getWidth(), mediaInfo.getHeight());
                                        DialogHelper.showMessage(LiveCameraActivity.this, "", getString(ResourceIds.StringIds.saveVideoSuccess), 0);
                                    } catch (Exception e) {
                                        DialogHelper.showMessage(LiveCameraActivity.this, "", getString(ResourceIds.StringIds.saveVideoFailed), 0);
                                    }
                                } else {
                                    DialogHelper.showMessage(LiveCameraActivity.this, "", getString(ResourceIds.StringIds.saveVideoFailed), 0);
                                }
                                // Clearing the list and strip lets a new recording start in the
                                // same screen; the saved file is kept.
                                resetRecordState();
                            }
                        });
                    } else if (mediaObjects.size() > 1) {
                        // Several segments are merged to a new path; on success the merged file
                        // goes to the gallery, on failure every segment file except the first is
                        // deleted. The list is reset in both cases.
                        final EnhanceVideoEditor mediaSaver = new EnhanceVideoEditor(this);
                        outputPath = MediaPathBuilder.createVideoPath();
                        for (MediaObject object : mediaObjects) {
                            mediaSaver.addMediaObject(object);
                        }
                        mediaSaver.startSaveFast(outputPath, new EnhanceVideoEditor.SaveListener() {

                            @Override
                            public void onSaveProgress(int progress) {
                            }

                            @Override
                            public void onSaveStart(EnhanceVideoEditor mediaSaver) {
                                DialogHelper.showLoading(LiveCameraActivity.this, null);
                            }

                            @Override
                            public void onSaveEnd(EnhanceVideoEditor mediaSaver, int result) {
                                DialogHelper.hideLoading();
                                mediaSaver.release();
                                if (result >= 0) {
                                    if (!TextUtils.isEmpty(outputPath)) {
                                        try {
                                            MediaInfo mediaInfo = new MediaInfo();
                                            int duration = EnhanceVideoEditor.getMediaInfo(outputPath, mediaInfo, null);
                                            insertVideoToGallery(outputPath, duration, mediaInfo.getWidth(), mediaInfo.getHeight());
                                            DialogHelper.showMessage(LiveCameraActivity.this, "", getString(ResourceIds.StringIds.saveVideoSuccess), 0);
                                        } catch (Exception e) {
                                            DialogHelper.showMessage(LiveCameraActivity.this, "", getString(ResourceIds.StringIds.saveVideoFailed), 0);
                                        }
                                    } else {
                                        DialogHelper.showMessage(LiveCameraActivity.this, "", getString(ResourceIds.StringIds.saveVideoFailed), 0);
                                    }
                                } else {
                                    // Only the first segment's file survives a failed merge.
                                    for (MediaObject object : mediaObjects) {
                                        if (!object.equals(mediaObjects.get(0)))
                                            AppStateChecker.deleteFile(object.getPath());
                                    }
                                }
                                resetRecordState();
                            }
                        });
                    }
                } else {
                    // This route ends the activity: animateCoversOut always schedules the real
                    // finish, so each branch below closes the screen after about 300 ms.
                    if (mediaObjects.size() == 1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Closing the covers here also schedules super.finish, so even an
                                // empty path ends the activity.
                                animateCoversOut();
                                outputPath = mediaObjects.get(0).getPath();
                                if (!TextUtils.isEmpty(outputPath)) {
                                    // An edit-camera launch returns one path: the picture path in
                                    // photo mode, otherwise the video path.
                                    if (editCameraWay) {
                                        Intent intent = new Intent();
                                        if (photoMode) {
                                            intent.putExtra("intent_key_picture_path", picturePath);
                                        } else {
                                            intent.putExtra("intent_key_video_path", outputPath);
                                        }
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    } else {
                                        // The caller gets both the picture and video paths; with
                                        // saveToGallery the video is also inserted, and an
                                        // exception there is dropped without a message.
                                        if (!directReturn) {
                                            Intent intent = new Intent();
                                            intent.putExtra("intent_key_picture_path", picturePath);
                                            intent.putExtra("intent_key_video_path", outputPath);
                                            if (saveToGallery) {
                                                if (!TextUtils.isEmpty(outputPath)) {
                                                    try {
                                                        MediaInfo mediaInfo = new MediaInfo();
                                                        int duration = EnhanceVideoEditor.getMediaInfo(outputPath, mediaInfo, null);
                                                        insertVideoToGallery(outputPath, duration, mediaInfo.getWidth(), mediaInfo.getHeight());
                                                        DialogHelper.showMessage(LiveCameraActivity.this, "", getString(ResourceIds.StringIds.saveVideoSuccess), 0);
                                                    } catch (Exception e) {
                                                    }
                                                } else {
                                                    DialogHelper.showMessage(LiveCameraActivity.this, "", getString(ResourceIds.StringIds.saveVideoFailed), 0);
                                                }
                                            }
                                            // The result is set after the optional gallery insert,
                                            // and finish then starts the cover animation.
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        } else {
                                            PreviewRouter.getInstance().open(LiveCameraActivity.this, outputPath);
                                        }
                                    }
                                }
                            }
                        });

                    } else if (mediaObjects.size() > 1) {
                        // Same merge as above; the result handling waits for onSaveEnd.
                        final EnhanceVideoEditor mediaSaver = new EnhanceVideoEditor(this);
                        outputPath = MediaPathBuilder.createVideoPath();
                        for (MediaObject object : mediaObjects) {
                            mediaSaver.addMediaObject(object);
                        }
                        mediaSaver.startSaveFast(outputPath, new EnhanceVideoEditor.SaveListener() {

                            @Override
                            public void onSaveProgress(int progress) {
                            }

                            @Override
                            public void onSaveStart(EnhanceVideoEditor mediaSaver) {
                                DialogHelper.showLoading(LiveCameraActivity.this, null);
                            }

                            @Override
                            public void onSaveEnd(EnhanceVideoEditor mediaSaver, int result) {
                                DialogHelper.hideLoading();
                                mediaSaver.release();
                                if (result >= 0) {
                                    // On success the result handling is posted to the UI thread,
                                    // where the covers close and the merged path is returned.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            animateCoversOut();
                                            if (!TextUtils.isEmpty(outputPath)) {
                                                if (editCameraWay) {
                                                    Intent intent = new Intent();
                                                    if (photoMode) {
                                                        intent.putExtra("intent_key_picture_path", picturePath);
                                                    } else {
                                                        intent.putExtra("intent_key_video_path", outputPath);
                                                    }
                                                    setResult(RESULT_OK, intent);
                                                    finish();
                                                } else {
                                                    if (!directReturn) {
                                                        Intent intent = new Intent();
                                                        intent.putExtra("intent_key_picture_path", picturePath);
                                                        intent.putExtra("intent_key_video_path", outputPath);
                                                        // Here the result is set before the optional gallery
                                                        // insert; finish follows either way.
                                                        setResult(RESULT_OK, intent);
                                                        if (saveToGallery) {
                                                            if (!TextUtils.isEmpty(outputPath)) {
                                                                try {
                                                                    MediaInfo mediaInfo = new MediaInfo();
                                                                    int duration = EnhanceVideoEditor.getMediaInfo(outputPath, mediaInfo, null);
                                                                    insertVideoToGallery(outputPath, duration, mediaInfo.getWidth(), mediaInfo.getHeight());
                                                                    DialogHelper.showMessage(LiveCameraActivity.this, "", getString(ResourceIds.StringIds.saveVideoSuccess), 0);
                                                                } catch (Exception e) {
                                                                }
                                                            } else {
                                                                DialogHelper.showMessage(LiveCameraActivity.this, "", getString(ResourceIds.StringIds.saveVideoFailed), 0);
                                                            }
                                                        }
                                                        finish();
                                                    } else {
                                                        PreviewRouter.getInstance().open(LiveCameraActivity.this, outputPath);
                                                    }
                                                }
                                            }
                                        }
                                    });
                                } else {
                                    // On a failed merge every segment file except the first is
                                    // deleted before the result is built.
                                    for (MediaObject object : mediaObjects) {
                                        if (!object.equals(mediaObjects.get(0)))
                                            AppStateChecker.deleteFile(object.getPath());
                                    }
                                    if (editCameraWay) {
                                        Intent intent = new Intent();
                                        if (photoMode) {
                                            intent.putExtra("intent_key_picture_path", picturePath);
                                        } else {
                                            intent.putExtra("intent_key_video_path", outputPath);
                                        }
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    } else {
                                        if (!directReturn) {
                                            Intent intent = new Intent();
                                            intent.putExtra("intent_key_picture_path", picturePath);
                                            // The caller gets the first segment's path, the only
                                            // file left after the deletions above.
                                            intent.putExtra("intent_key_video_path", mediaObjects.get(0).getPath());
                                            setResult(RESULT_OK, intent);
                                            finish();
                                        } else {
                                            onBackPressed();
                                        }
                                    }

                                }

                            }
                        });
                    } else {
                        // With no segments, the picture path from the last snapshot is returned;
                        // in an edit-camera launch in video mode, outputPath is returned instead.
                        if (editCameraWay) {
                            Intent intent = new Intent();
                            if (photoMode) {
                                intent.putExtra("intent_key_picture_path", picturePath);
                            } else {
                                intent.putExtra("intent_key_video_path", outputPath);
                            }
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            if (!directReturn) {
                                Intent intent = new Intent();
                                intent.putExtra("intent_key_picture_path", picturePath);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                onBackPressed();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Deletes the file of every recorded segment that is not the given object, then opens the
     * editor with a one-item list and this activity's intent and finishes. Example: three segments
     * merged into a new file delete all three segment files, since the merged object is not in the
     * list; opening the first segment keeps only its file.
     */
    private void openMedia(MediaObject mediaObject) {
        for (MediaObject object : mediaObjects) {
            if (!object.equals(mediaObject))
                AppStateChecker.deleteFile(object.getPath());
        }
        ArrayList<MediaObject> list = new ArrayList<>();
        list.add(mediaObject);
        // The launch intent is passed along, so its extras reach the editor call.
        SettingsHolder.openEditor(this, list, getIntent());
        finish();
    }

    /**
     * Sets autoNext on both listeners and resets the recorder's listeners. With true, as
     * stopOrFinish does while recording, the next delivered segment goes on to finishCapture; with
     * false, segments are only added to the list.
     */
    final synchronized void setListenersEnabled(final boolean enabled) {
        videoRecordListener.setAutoNext(enabled);
        photoRecordListener.setAutoNext(enabled);
        // resetListeners runs after both flags are set, so it sees the new autoNext values.
        RecordConfig.resetListeners();
    }

    /**
     * Runs on the UI thread: stores the flag and updates the visible layout's buttons. While
     * recording, undo and exit are disabled, the record button shows the stop drawable and the
     * filter button stays usable only when switching is allowed. The record button is enabled
     * again in both states, ending the disable that startRecording applied.
     */
    private synchronized void setRecordingState(final Boolean enabled) {
        // Recorder callbacks may call this off the UI thread, so the view changes are posted.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recording = enabled;
                if (squareModeView.getVisibility() == View.VISIBLE) {
                    btnUndoSquare.setEnabled(!recording);
                    if (recording) {
                        btnConfirmRecord.setVisibility(View.VISIBLE);
                        btnRecordSquare.setBackgroundResource(ResourceIds.DrawableIds.btnRecordStop);
                    } else {
                        btnRecordSquare.setBackgroundResource(ResourceIds.DrawableIds.btnRecordVideo);
                    }
                    btnRecordSquare.setEnabled(true);
                    if (recording) {
                        List<String> cameras = RecordConfig.getCameraList();
                        // The filter button is enabled only when cameraSwitchAllowed is true and
                        // at least two cameras are listed. Example: a null list or a single camera
                        // disables it.
                        btnFilterSquare.setEnabled(!(!cameraSwitchAllowed || cameras == null || cameras.size() < 2));
                        // With the filter button disabled, animateBottomPanel can only close the
                        // panel; when the panel is already hidden it returns at its early check.
                        if (!btnFilterSquare.isEnabled()) {
                            animateBottomPanel();
                        }
                    } else {
                        btnFilterSquare.setEnabled(true);
                    }
                } else {
                    btnUndoRect.setEnabled(!recording);
                    btnExit.setEnabled(!recording);
                    if (recording) {
                        btnRecordRect.setBackgroundResource(ResourceIds.DrawableIds.btnRecordStop);
                        btnCancelRecord.setVisibility(View.VISIBLE);
                    } else {
                        btnRecordRect.setBackgroundResource(ResourceIds.DrawableIds.btnRecordVideo);
                    }
                    btnRecordRect.setEnabled(true);
                    if (recording) {
                        List<String> cameras = RecordConfig.getCameraList();
                        btnFilterRect.setEnabled(!(!cameraSwitchAllowed || cameras == null || cameras.size() < 2));
                        if (!btnFilterRect.isEnabled()) {
                            animateBottomPanel();
                        }
                    } else {
                        btnFilterRect.setEnabled(true);
                    }
                }
                // Flash, cancel/confirm and mode-switch controls all depend on the recording flag
                // just stored.
                updateFlashButtons();
                updateDeleteButtons();
                updateToolbar();
            }
        });
    }

    /**
     * Swipes switch between the video and photo tabs of both layouts only when both tabs are
     * offered (showHints), nothing is recording and no segment exists yet; a right swipe picks
     * video, a left swipe photo. A tap asks the recorder to focus. The photo-mode buttons call
     * onSwipeLeft, so the same guards apply to them.
     */
    private GlTouchView.GestureCallback gestureCallback = new GlTouchView.GestureCallback() {
        @Override
        public void onSwipeRight() {
            if (showHints && !recording && mediaObjects.size() == 0) {
                videoTabRect.setVisibility(View.VISIBLE);
                photoTabRect.setVisibility(View.GONE);
                videoTabSquare.setVisibility(View.VISIBLE);
                photoTabSquare.setVisibility(View.GONE);
                updateModeViews();
            }
        }

        @Override
        public void onSwipeLeft() {
            if (showHints && !recording && mediaObjects.size() == 0) {
                videoTabRect.setVisibility(View.GONE);
                photoTabRect.setVisibility(View.VISIBLE);
                videoTabSquare.setVisibility(View.GONE);
                photoTabSquare.setVisibility(View.VISIBLE);
                updateModeViews();
            }
        }

        @Override
        public void onTap() {
            RecordConfig.tapFocus();
        }
    };

    /**
     * Syncs the flash controls of the visible layout with the recorder. While the camera is busy
     * the square button is disabled and shows the disabled image, and in the rect layout the main
     * flash button is hidden and both side buttons are disabled. Otherwise the selected state
     * mirrors isFlashOn.
     */
    private void updateFlashButtons() {
        if (squareModeView.getVisibility() == View.VISIBLE) {
            if (!RecordConfig.isCameraBusy()) {
                btnFlashSquare.setSelected(RecordConfig.isFlashOn());
                btnFlashSquare.setEnabled(true);
                btnFlashSquare.setImageResource(ResourceIds.DrawableIds.flashButton);
            } else {
                btnFlashSquare.setEnabled(false);
                btnFlashSquare.setImageResource(ResourceIds.DrawableIds.flashDisabled);
            }
        } else {
            if (!RecordConfig.isCameraBusy()) {
                btnFlashRect.setVisibility(View.VISIBLE);
                btnFlashRect.setSelected(RecordConfig.isFlashOn());
                btnFlashSideLeft.setSelected(RecordConfig.isFlashOn());
                btnFlashSideRight.setSelected(RecordConfig.isFlashOn());
                btnFlashSideLeft.setEnabled(true);
                btnFlashSideRight.setEnabled(true);
                btnFlashSideLeft.setImageResource(ResourceIds.DrawableIds.flashButton);
                btnFlashSideRight.setImageResource(ResourceIds.DrawableIds.flashButton);
            } else {
                // Unlike the side buttons, the main rect flash button is hidden rather than
                // disabled.
                btnFlashRect.setVisibility(View.GONE);
                btnFlashSideLeft.setEnabled(false);
                btnFlashSideRight.setEnabled(false);
                btnFlashSideLeft.setImageResource(ResourceIds.DrawableIds.flashDisabled);
                btnFlashSideRight.setImageResource(ResourceIds.DrawableIds.flashDisabled);
            }
        }
    }

    /**
     * Read by the animation end callback: false there collapses the panel height back to 0.
     */
    private boolean bottomPanelShowing;

    /**
     * A height of 0 marks the panel as hidden. Opening requires the visible mode's filter button
     * to be visible and enabled; closing always runs.
     */
    protected final void animateBottomPanel() {
        final ViewGroup.LayoutParams lp = bottomPanel.getLayoutParams();
        if (lp.height == 0) {
            Button btnFilter = squareModeView.getVisibility() == View.VISIBLE ? btnFilterSquare : btnFilterRect;
            if (btnFilter.getVisibility() != View.VISIBLE
                    || !btnFilter.isEnabled())
                return;
            lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            bottomPanel.setLayoutParams(lp);
            bottomPanelShowing = true;
        } else {
            bottomPanelShowing = false;
        }
        // Open slides in from one panel size off and close slides out to it, along X for
        // orientation 90 (positive) and 270 (negative) and downward along Y otherwise. Example:
        // closing at 270 moves from 0 to -1 panel width.
        final TranslateAnimation ta;
        if (!bottomPanelShowing) {
            if (orientation == 90) {
                ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f);
            } else if (orientation == 270) {
                ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f);
            } else {
                ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 1f);
            }
        } else {
            if (orientation == 90) {
                ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f);
            } else if (orientation == 270) {
                ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f);
            } else {
                ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                        Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f,
                        Animation.RELATIVE_TO_SELF, 0f);
            }
        }
        ta.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // Only after a close does the height drop to 0, which is the hidden mark the next call
            // checks; until then fill-after holds the panel at its end position.
            @Override
            public void onAnimationEnd(Animation animation) {
                if (!bottomPanelShowing) {
                    lp.height = 0;
                    bottomPanel.setLayoutParams(lp);
                }
            }
        });
        // Both directions take 800 ms.
        ta.setDuration(800);
        bottomPanel.clearAnimation();
        ta.setFillEnabled(true);
        ta.setFillAfter(true);
        bottomPanel.startAnimation(ta);
    }

    /**
     * Starts or changes recording in the visible layout. The record button is disabled first, so
     * further taps are ignored until setRecordingState or a failed space check enables it again.
     * The recorder call runs through ActionRunner.execute; when nothing is recording a new segment
     * starts, otherwise autoNext is turned off and the listeners are reset. The timer countdown
     * also calls this.
     */
    protected final void startRecording() {
        if (squareModeView.getVisibility() == View.VISIBLE) {
            btnRecordSquare.setEnabled(false);
            // The free-space check runs before any recorder call. On failure a message is shown
            // and the button is enabled again.
            if (!StorageChecker.hasEnoughSpace(StoragePaths.getRootDir())) {
                DialogHelper.showMessage(this, "", "内存空间不足，无法录制视频！", 0);
                btnRecordSquare.setEnabled(true);
            } else {
                // The recorder work runs through ActionRunner rather than directly in the touch
                // handler.
                ActionRunner.execute(new ActionRunner.Callback() {
                    @Override
                    public void onExecute() {
                        synchronized (this) {
                            // Not recording: prepareOutputPath picks a new file and starts the
                            // recorder, which later calls the listener's onStart.
                            if (!recording) {
                                prepareOutputPath();
                            } else {
                                setListenersEnabled(false);
                            }
                        }
                    }
                });
            }
        } else {
            btnRecordRect.setEnabled(false);
            if (!StorageChecker.hasEnoughSpace(StoragePaths.getRootDir())) {
                DialogHelper.showMessage(this, "", "内存空间不足，无法录制视频！", 0);
                btnRecordRect.setEnabled(true);
            } else {
                ActionRunner.execute(new ActionRunner.Callback() {
                    @Override
                    public void onExecute() {
                        synchronized (this) {
                            if (!recording) {
                                prepareOutputPath();
                            } else {
                                setListenersEnabled(false);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Hides the visible layout's touch view with the out animation, switches the camera, refreshes
     * the flash buttons for the new camera and shows the view again with the in animation.
     * Exceptions are printed and not rethrown.
     */
    protected final void switchCameraFacing() {
        if (squareModeView.getVisibility() == View.VISIBLE) {
            try {
                setViewVisibility(ResourceIds.ViewIds.squareTouchView, View.INVISIBLE, ResourceIds.AnimIds.switchCameraOut);
                RecordConfig.switchCamera();
                updateFlashButtons();
                setViewVisibility(ResourceIds.ViewIds.squareTouchView, View.VISIBLE, ResourceIds.AnimIds.switchCameraIn);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                setViewVisibility(ResourceIds.ViewIds.rectTouchView, View.INVISIBLE, ResourceIds.AnimIds.switchCameraOut);
                RecordConfig.switchCamera();
                updateFlashButtons();
                setViewVisibility(ResourceIds.ViewIds.rectTouchView, View.VISIBLE, ResourceIds.AnimIds.switchCameraIn);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only INVISIBLE counts as closed; VISIBLE or GONE both become INVISIBLE.
     */
    protected final void toggleMenu() {
        if (menuLayout.getVisibility() == View.INVISIBLE) {
            menuLayout.setVisibility(View.VISIBLE);
        } else {
            menuLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Requests the opposite of the current flash state; the buttons change only when setFlash
     * returns true, so a refused change keeps the old selection. In the rect layout all three
     * flash buttons are updated together.
     */
    protected final void toggleFlash() {
        boolean on = RecordConfig.isFlashOn();
        if (squareModeView.getVisibility() == View.VISIBLE) {
            if (RecordConfig.setFlash(!on)) {
                btnFlashSquare.setSelected(!on);
            }
        } else {
            if (RecordConfig.setFlash(!on)) {
                btnFlashRect.setSelected(!on);
                btnFlashSideLeft.setSelected(!on);
                btnFlashSideRight.setSelected(!on);
            }
        }
    }

    /**
     * Resets all segment state (strip widths, time, undo count, list, strip views, recording flag)
     * without deleting any files, then configures RecordConfig for the visible layout and binds
     * its preview. On API level M and later, missing permissions are requested with code 1 and the
     * binding waits for onRequestPermissionsResult; below M the preview is bound directly.
     */
    private void restartCamera() {
        stripWidth = 0;
        recordedMs = 0;
        undoPressCount = 0;
        mediaObjects.clear();
        rectStrip.removeAllViews();
        squareStrip.removeAllViews();

        // Cleared here directly, not through setRecordingState, so the buttons are not refreshed
        // by this step.
        recording = false;

        // The setting is inverted: mirrored true in the settings passes false to the builder.
        boolean mirror = !SettingsHolder.getInstance().getRecordSettings().mirrored;
        if (squareModeView.getVisibility() == View.VISIBLE) {
            // The square layout records 480x480; audio and focus are on, and the current camera
            // facing is kept.
            RecordConfig.setConfig(new RecordConfigBuilder()
                    .setSize(480, 480)
                    .enableAudio().enableFocus().setMirrored(mirror)
                    .setFrontCamera(RecordConfig.isFrontCamera()).build());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // RECORD_AUDIO is checked before CAMERA, so when both are missing the request
                // lists audio first, and onRequestPermissionsResult reads them in that order.
                int indexP = checkSelfPermission(Manifest.permission.RECORD_AUDIO);
                List<String> listPermissionNeeds = new ArrayList<>();
                if (indexP != PackageManager.PERMISSION_GRANTED) {
                    listPermissionNeeds.add(Manifest.permission.RECORD_AUDIO);
                }
                indexP = checkSelfPermission(Manifest.permission.CAMERA);
                if (indexP != PackageManager.PERMISSION_GRANTED) {
                    listPermissionNeeds.add(Manifest.permission.CAMERA);
                }
                // When both permissions are already granted, the preview is bound at once with no
                // dialog.
                if (!listPermissionNeeds.isEmpty()) {
                    requestPermissions(listPermissionNeeds.toArray(new String[listPermissionNeeds.size()]), 1);
                } else {
                    startSquarePreview();
                }
            } else {
                startSquarePreview();
            }
        } else {
            // The rect layout records 360x640 with the same audio, focus, mirroring and facing
            // options.
            RecordConfig.setConfig(new RecordConfigBuilder()
                    .setSize(360, 640)
                    .enableAudio().enableFocus().setMirrored(mirror)
                    .setFrontCamera(RecordConfig.isFrontCamera()).build());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int indexP = checkSelfPermission(Manifest.permission.RECORD_AUDIO);
                List<String> listPermissionNeeds = new ArrayList<>();
                if (indexP != PackageManager.PERMISSION_GRANTED) {
                    listPermissionNeeds.add(Manifest.permission.RECORD_AUDIO);
                }
                indexP = checkSelfPermission(Manifest.permission.CAMERA);
                if (indexP != PackageManager.PERMISSION_GRANTED) {
                    listPermissionNeeds.add(Manifest.permission.CAMERA);
                }
                if (!listPermissionNeeds.isEmpty()) {
                    requestPermissions(listPermissionNeeds.toArray(new String[listPermissionNeeds.size()]), 1);
                } else {
                    startRectPreview();
                }
            } else {
                startRectPreview();
            }
        }
    }

    /**
     * Swaps the visible layout and restarts the camera for it, which drops the recorded segment
     * list. If neither layout is visible, nothing is swapped but the camera still restarts.
     */
    protected final void switchMode() {
        if (squareModeView.getVisibility() == View.VISIBLE) {
            squareModeView.setVisibility(View.INVISIBLE);
            rectModeView.setVisibility(View.VISIBLE);
        } else if (rectModeView.getVisibility() == View.VISIBLE) {
            rectModeView.setVisibility(View.INVISIBLE);
            squareModeView.setVisibility(View.VISIBLE);
            // The square layout is never rotated, so orientation is reset when entering it.
            orientation = 0;
        }
        restartCamera();
    }

    /**
     * Acts only while recording: the overlay covers the screen and swallows touches, the
     * navigation bar is hidden where immersive mode is supported, and a hint is shown with 2000
     * passed as its last argument.
     */
    protected final void showHint() {
        if (recording) {
            touchOverlay.setVisibility(View.VISIBLE);
            if (DisplayUtil.isImmersiveSupported()) {
                AppStateChecker.getDecorView(this).setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
            DialogHelper.showMessage(this, null, getString(ResourceIds.StringIds.screenLockedHint), 2000);
        }
    }

    /**
     * While recording, autoNext is turned on so capture finishes once the current segment is
     * delivered; otherwise finishCapture runs now. The done and confirm buttons and the
     * duration-limit check in onProgress all end here.
     */
    protected final void stopOrFinish() {
        if (recording) {
            setListenersEnabled(true);
        } else {
            finishCapture();
        }
    }

    /**
     * Every finish call in this class, dialogs included, goes through the cover animation, and the
     * real finish comes about 300 ms later from animateCoversOut. Code after a finish() call
     * therefore still runs, and the activity is still alive when it returns.
     */
    @Override
    public void finish() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                animateCoversOut();
            }
        });
    }

    /**
     * Plays the system camera click sound unless the notification stream volume is 0. The player
     * releases itself on completion, a null player from MediaPlayer.create is skipped, and any
     * exception is dropped, so a missing sound never stops a capture.
     */
    public final void playShutterSound() {
        try {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
                MediaPlayer shootMP = MediaPlayer.create(this, Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
                if (shootMP != null) {
                    shootMP.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release();
                        }
                    });
                    shootMP.start();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Starts the timer countdown; it is ignored while a countdown runs or a segment is recording.
     * Timer and record buttons are disabled, the countdown text appears, the count starts at 5 and
     * the first tick is posted at once.
     */
    protected final void startLongRecord() {
        if (longPressing || recording) {
            return;
        }
        longPressing = true;

        if (squareModeView.getVisibility() == View.VISIBLE) {
            btnTimerSquare.setEnabled(false);
            btnRecordSquare.setEnabled(false);
            setViewVisible(ResourceIds.ViewIds.countdownText, true);
            // countdownRunnable shows this value and decrements it on each tick.
            countdown = 5;
            countdownHandler.post(countdownRunnable);
        } else {
            btnTimerRect.setEnabled(false);
            btnRecordRect.setEnabled(false);
            setViewVisible(ResourceIds.ViewIds.countdownText, true);
            countdown = 5;
            countdownHandler.post(countdownRunnable);
        }
    }

    /**
     * Cancels the countdown: the flag is cleared, both buttons are enabled again, the text hides
     * and any pending tick is removed, so the capture never fires. The two branches differ only in
     * which layout's buttons they enable.
     */
    private void stopLongRecord() {
        if (squareModeView.getVisibility() == View.VISIBLE) {
            longPressing = false;
            btnTimerSquare.setEnabled(true);
            btnRecordSquare.setEnabled(true);
            setViewVisible(ResourceIds.ViewIds.countdownText, false);
            countdownHandler.removeCallbacks(countdownRunnable);
        } else {
            longPressing = false;
            btnTimerRect.setEnabled(true);
            btnRecordRect.setEnabled(true);
            setViewVisible(ResourceIds.ViewIds.countdownText, false);
            countdownHandler.removeCallbacks(countdownRunnable);
        }
    }

    /**
     * photoMode comes from the rect video tab alone, so the rect and square tabs have to be
     * switched together, as the swipe handlers do. The square tab only changes the square undo
     * button and record drawable. The closing layoutForRotation call re-shows or hides the panels
     * that depend on the mode.
     */
    private void updateModeViews() {
        if (videoTabRect.getVisibility() == View.VISIBLE) {
            photoMode = false;
            rightBottomPanel.setVisibility(View.VISIBLE);
            btnUndoRect.setVisibility(View.VISIBLE);
            btnPhotoModeRect.setVisibility(View.VISIBLE);
            btnPhotoModeSquare.setVisibility(View.VISIBLE);
            btnDoneRect.setVisibility(View.VISIBLE);
            btnRecordRect.setBackgroundResource(ResourceIds.DrawableIds.btnRecordVideo);
        } else {
            photoMode = true;
            rightBottomPanel.setVisibility(View.GONE);
            btnUndoRect.setVisibility(View.GONE);
            btnPhotoModeRect.setVisibility(View.INVISIBLE);
            btnPhotoModeSquare.setVisibility(View.INVISIBLE);
            btnDoneRect.setVisibility(View.INVISIBLE);
            btnRecordRect.setBackgroundResource(ResourceIds.DrawableIds.btnTakePhoto);
        }

        // In photo mode the square undo button turns INVISIBLE and the record button shows the
        // photo drawable.
        if (videoTabSquare.getVisibility() == View.VISIBLE) {
            btnUndoSquare.setVisibility(View.VISIBLE);
            btnRecordSquare.setBackgroundResource(ResourceIds.DrawableIds.btnRecordVideo);
        } else {
            btnUndoSquare.setVisibility(View.INVISIBLE);
            btnRecordSquare.setBackgroundResource(ResourceIds.DrawableIds.btnTakePhoto);
        }

        // Uses the current orientation, so a mode change in landscape keeps the landscape
        // arrangement.
        layoutForRotation(orientation);
    }

    /**
     * Switching layout is allowed only while there are no segments and nothing is recording;
     * otherwise all four mode-switch buttons are disabled and both mode bars hide, which also
     * hides the photo and video tabs.
     */
    final void updateToolbar() {
        if (mediaObjects.size() <= 0 && !recording) {
            modeBarRect.setVisibility(View.VISIBLE);
            modeBarSquare.setVisibility(View.VISIBLE);
            btnModeSwitch.setEnabled(true);
            btnModeSwitch.setImageResource(ResourceIds.DrawableIds.modeSwitchButton);
            btnModeSwitchTop.setEnabled(true);
            btnModeSwitchTop.setImageResource(ResourceIds.DrawableIds.modeSwitchButton);
            btnModeSwitchSideLeft.setEnabled(true);
            btnModeSwitchSideLeft.setImageResource(ResourceIds.DrawableIds.modeSwitchButton);
            btnModeSwitchSideRight.setEnabled(true);
            btnModeSwitchSideRight.setImageResource(ResourceIds.DrawableIds.modeSwitchButton);
        } else {
            btnModeSwitch.setEnabled(false);
            btnModeSwitchTop.setEnabled(false);
            btnModeSwitchSideLeft.setEnabled(false);
            btnModeSwitchSideRight.setEnabled(false);
            modeBarRect.setVisibility(View.INVISIBLE);
            modeBarSquare.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Cancel and confirm are shown exactly while the recording flag is set.
     */
    private void updateDeleteButtons() {
        if (recording) {
            btnCancelRecord.setVisibility(View.VISIBLE);
            btnConfirmRecord.setVisibility(View.VISIBLE);
        } else {
            btnCancelRecord.setVisibility(View.INVISIBLE);
            btnConfirmRecord.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * With a duration limit, the first press only marks the last segment and the next press removes it.
     */
    final void deleteLastSegment() {
        // Each layout has its own strip, label and indicator, but both share mediaObjects,
        // recordedMs and undoPressCount.
        if (squareModeView.getVisibility() == View.VISIBLE) {
            // With a limit, an odd count marks and an even count removes. updateTimeLabel sets the
            // count to 1 at each segment start. Example: 1 marks (becomes 2), 2 removes (becomes
            // 3), 3 marks again. With no limit every press removes.
            if (maxDurationMs != 0 && undoPressCount % 2 != 0) {
                // The strip alternates segment view and divider, so the last child is a divider
                // and the one before it is the last segment.
                if (squareStrip.getChildCount() > 1) {
                    ((ImageView) squareStrip.getChildAt(squareStrip.getChildCount() - 2))
                            .setBackgroundColor(getResources().getColor(ResourceIds.ColorIds.segmentSelected));
                }
            } else {
                Log.e("bfzw", "count:" + squareStrip.getChildCount());
                // Removes the divider and then the segment view, two children, only when more than
                // one child exists.
                if (squareStrip.getChildCount() > 1) {
                    squareStrip.removeViewAt(squareStrip.getChildCount() - 1);
                    squareStrip.removeViewAt(squareStrip.getChildCount() - 1);
                }
                if (mediaObjects.size() > 0) {
                    // recordedMs drops by the removed segment's duration; its file stays on disk.
                    MediaObject object = mediaObjects.remove(mediaObjects.size() - 1);
                    recordedMs -= object.getDuration();
                    if (maxDurationMs != 0) {
                        squareTimeLabel.setText(AppStateChecker.formatDuration(recordedMs, false, true));
                    } else {
                        squareTimeLabel.setText(AppStateChecker.formatDuration(recordedMs, true, false));
                    }
                }
                // stripWidth is recomputed as the sum of child widths, counting any child not yet
                // measured (width 0) as 1 dp in pixels.
                int totalWidth = 0;
                for (int i = 0; i < squareStrip.getChildCount(); i++) {
                    int w = squareStrip.getChildAt(i).getWidth();
                    if (w == 0)
                        w = DisplayUtil.dpToPixel(1.0F);
                    totalWidth += w;
                }
                stripWidth = totalWidth;
                // The indicator moves to the new strip end 100 ms later, after the removals have
                // been laid out.
                btnUndoSquare.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        indicatorSquare.setTranslationX(stripWidth);
                    }
                }, 100);
            }
            // The count advances after either a mark or a removal.
            undoPressCount++;
        } else {
            // Rect counterpart of the square branch, with the same marking, removal and width
            // rules.
            if (maxDurationMs != 0 && undoPressCount % 2 != 0) {
                if (rectStrip.getChildCount() > 1) {
                    ((ImageView) rectStrip.getChildAt(rectStrip.getChildCount() - 2))
                            .setBackgroundColor(getResources().getColor(ResourceIds.ColorIds.segmentSelected));
                }
            } else {
                if (rectStrip.getChildCount() > 1) {
                    rectStrip.removeViewAt(rectStrip.getChildCount() - 1);
                    rectStrip.removeViewAt(rectStrip.getChildCount() - 1);
                }
                if (mediaObjects.size() > 0) {
                    MediaObject object = mediaObjects.remove(mediaObjects.size() - 1);
                    recordedMs -= object.getDuration();
                    if (maxDurationMs != 0) {
                        rectTimeLabel.setText(AppStateChecker.formatDuration(recordedMs, false, true));
                    } else {
                        rectTimeLabel.setText(AppStateChecker.formatDuration(recordedMs, true, false));
                    }
                }
                int totalWidth = 0;
                for (int i = 0; i < rectStrip.getChildCount(); i++) {
                    int w = rectStrip.getChildAt(i).getWidth();
                    if (w == 0)
                        w = DisplayUtil.dpToPixel(1.0F);
                    totalWidth += w;
                }
                stripWidth = totalWidth;
                btnUndoRect.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        indicatorRect.setTranslationX(stripWidth);
                    }
                }, 100);
            }
            undoPressCount++;
        }
        // The toolbar is refreshed because emptying the list can allow mode switching again.
        updateToolbar();
    }

    /**
     * Shows the front or back camera icon on the visible layout's facing button.
     */
    private void updateFacingIcon() {
        if (squareModeView.getVisibility() == View.VISIBLE) {
            if (RecordConfig.isFrontCamera()) {
                btnFacingSquare.setImageResource(ResourceIds.DrawableIds.cameraFront);
            } else {
                btnFacingSquare.setImageResource(ResourceIds.DrawableIds.cameraBack);
            }
        } else if (RecordConfig.isFrontCamera()) {
            btnFacingRect.setImageResource(ResourceIds.DrawableIds.cameraFront);
        } else {
            btnFacingRect.setImageResource(ResourceIds.DrawableIds.cameraBack);
        }
    }

    /**
     * Appends a 1 dp black divider to the visible strip; listeners add one after each recorded
     * segment.
     */
    private void addSegmentDivider() {
        ImageView view = new ImageView(this);
        view.setBackgroundColor(0xFF000000);
        view.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dipToPx(this, 1.0F), LinearLayout.LayoutParams.MATCH_PARENT));
        if (squareModeView.getVisibility() == View.VISIBLE) {
            squareStrip.addView(view);
        } else {
            rectStrip.addView(view);
        }
    }

    /**
     * Appends a 1 dp view in the recorded color, which onProgress and onSegmentRecorded then widen
     * to match the segment's duration.
     */
    private void addSegmentView() {
        ImageView view = new ImageView(this);
        view.setBackgroundColor(getResources().getColor(ResourceIds.ColorIds.segmentRecorded));
        view.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtil.dipToPx(this, 1.0F), LinearLayout.LayoutParams.MATCH_PARENT));
        if (squareModeView.getVisibility() == View.VISIBLE) {
            squareStrip.addView(view);
        } else {
            rectStrip.addView(view);
        }
    }

    /**
     * Sends a broadcast with the action "LiveCameraActivity", logs the error, then posts a
     * runnable to the UI thread.
     */
    private void onRecorderError() {
        Intent intent = new Intent();
        intent.setAction("LiveCameraActivity");
        sendBroadcast(intent);
        Log.e("LiveCameraActivity", "onError called!");
        runOnUiThread(new LiveCameraActivity$68(this));
    }

    /**
     * The adapter is created once and reused; each camera-ready callback rebinds it to the current
     * camera list and selects the first entry.
     */
    private void setupFilterList() {
        if (cameraAdapter == null) {
            cameraAdapter = new CameraItemAdapter(this);
        }
        cameraList.setSelectionListener(new LiveCameraActivity$7(this));
        List<String> cameras = RecordConfig.getCameraList();
        cameraAdapter.bindItems(cameraList, cameras);
        cameraList.selectItem(0);
    }

    /**
     * Plays the opening animation of the two covers once; fill-after keeps them open. Any
     * camera-error dialog still showing is dismissed first. onCameraError resets coversShown, so
     * the next ready callback opens them again.
     */
    private void openCovers() {
        if (!coversShown) {
            if (permissionDialog != null) {
                permissionDialog.dismiss();
                permissionDialog = null;
            }
            Animation topAnimation = AnimationUtils.loadAnimation(this, ResourceIds.AnimIds.coverTopOpen);
            topAnimation.setFillAfter(true);
            Animation bottomAnimation = AnimationUtils.loadAnimation(this, ResourceIds.AnimIds.coverBottomOpen);
            bottomAnimation.setFillAfter(true);
            coverTop.startAnimation(topAnimation);
            coverBottom.startAnimation(bottomAnimation);
            coversShown = true;
        }
    }

    /**
     * Setting undoPressCount to 1 makes the next undo press, with a duration limit, only mark the
     * last segment.
     */
    private void updateTimeLabel(final Boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread for each segment start, whether shown or hidden.
                undoPressCount = 1;
                TextView label = squareModeView.getVisibility() == View.VISIBLE ? squareTimeLabel : rectTimeLabel;
                label.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Clears the visible layout's strip, the segment list, the recorded time and the strip width,
     * then moves the indicator back to 0 after 100 ms. Segment files are not deleted here.
     */
    private void resetRecordState() {
        if (squareModeView.getVisibility() == View.VISIBLE) {
            squareStrip.removeAllViews();
            mediaObjects.clear();
            recordedMs = 0;
            squareTimeLabel.setText(AppStateChecker.formatDuration(recordedMs, true, false));
            stripWidth = 0;
            btnUndoSquare.postDelayed(new Runnable() {
                @Override
                public void run() {
                    indicatorSquare.setTranslationX(stripWidth);
                }
            }, 100);
        } else {
            rectStrip.removeAllViews();
            mediaObjects.clear();
            recordedMs = 0;
            // The rect label uses formatting flags (false, true) and the square label (true,
            // false) here, whatever the duration limit.
            rectTimeLabel.setText(AppStateChecker.formatDuration(recordedMs, false, true));
            stripWidth = 0;
            btnUndoRect.postDelayed(new Runnable() {
                @Override
                public void run() {
                    indicatorRect.setTranslationX(stripWidth);
                }
            }, 100);
        }
        // An empty list lets the mode-switch buttons be enabled again.
        updateToolbar();
    }

    /**
     * Closes the covers and ends the activity. The bottom cover grows to half the screen height
     * plus 100 px, and both covers slide in from half a screen away over 400 ms, but only when
     * they were opened. super.finish runs 300 ms later in all cases. Example: height 1920 gives a
     * 1060 px bottom cover, with the top cover starting at -960.
     */
    private void animateCoversOut() {
        int height = getWindowManager().getDefaultDisplay().getHeight();
        ViewGroup.LayoutParams lp = coverBottom.getLayoutParams();
        lp.height = height / 2 + 100;
        coverBottom.setLayoutParams(lp);
        Animation topAnimation = new TranslateAnimation(0.0F, 0.0F, -height / 2, 0.0F);
        topAnimation.setDuration(400);
        Animation bottomAnimation = new TranslateAnimation(0.0F, 0.0F, height / 2, 0.0F);
        bottomAnimation.setDuration(400);
        topAnimation.setFillAfter(true);
        bottomAnimation.setFillAfter(true);
        if (coversShown) {
            coverTop.startAnimation(topAnimation);
            coverBottom.startAnimation(bottomAnimation);
        }
        // super.finish is needed because finish is overridden to call this method.
        coverBottom.postDelayed(new Runnable() {
            @Override
            public void run() {
                LiveCameraActivity.super.finish();
            }
        }, 300);
    }

    /**
     * Path of the last snapshot, set by onComplete and returned as intent_key_picture_path.
     */
    private String picturePath;
    /**
     * Only recycled in onDestroy.
     */
    private Bitmap snapshotBitmap;
    private ImageView coverTop;
    private ImageView coverBottom;
    /**
     * True while the photo tab is shown, as set by updateModeViews; it decides whether a record
     * tap takes a snapshot or starts recording.
     */
    boolean photoMode;
    private RelativeLayout previewRect;
    private RelativeLayout previewSquare;
    private GlTouchView rectTouchView;
    private GlTouchView squareTouchView;
    private CameraOrientationListener orientationListener;
    /**
     * Its visibility selects the layout in almost every method.
     */
    RelativeLayout squareModeView;
    /**
     * Read from a boolean intent extra, default false; when true, finishCapture hands the result
     * to the editor, and back press clears it.
     */
    private boolean advancedEdit = false;
    /**
     * Read from the edit_camera_way extra; when true it forces directReturn on and the rect
     * layout.
     */
    private boolean editCameraWay = false;
    private boolean defaultPhotoMode = false;
    /**
     * -1 until the first rotation, then 1 for 90 or 270 and 0 otherwise.
     */
    private int rotationState = -1;
    /**
     * Set by openCovers; animateCoversOut only animates when it is true.
     */
    private boolean coversShown = false;
    private PreviewFrameLayout previewFrame;
    /**
     * Settings seconds times 1000; 0 means no limit, which hides the duration bars, changes the
     * time format and turns off undo marking.
     */
    private int maxDurationMs = 0;
    /**
     * A video shorter than this is refused by finishCapture.
     */
    private int minDurationMs = 0;
    /**
     * Each is bound together with its layout's preview.
     */
    private LiveTouchHandler rectTouchHandler;
    private LiveTouchHandler squareTouchHandler;
    CameraItemAdapter cameraAdapter;

    /**
     * The order matters: window features come before setContentView, the listeners are created
     * before restartCamera binds one, the layout is chosen before restartCamera reads it, and the
     * default photo mode is applied before tab hiding can turn swipes off.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Both listeners exist before any preview binding or autoNext change uses them.
        videoRecordListener = new VideoRecordListener();
        photoRecordListener = new PhotoRecordListener();
        advancedEdit = getIntent().getBooleanExtra("\u662f\u5426\u8fdb\u5165\u9ad8\u7ea7\u7f16\u8f91\u754c\u9762", false);
        editCameraWay = getIntent().getBooleanExtra("edit_camera_way", false);
        albumFormatType = getIntent().getIntExtra("album_format_type", -1);
        // Example: a 15-second setting gives 15000 ms.
        maxDurationMs = SettingsHolder.getInstance().getRecordSettings().maxDurationSeconds * 1000;
        minDurationMs = SettingsHolder.getInstance().getRecordSettings().minDurationSeconds * 1000;
        layoutMode = SettingsHolder.getInstance().getRecordSettings().layoutMode;
        directReturn = SettingsHolder.getInstance().getRecordSettings().directReturn;
        saveToGallery = SettingsHolder.getInstance().getRecordSettings().saveToGallery;
        // pendingEdit is taken from the settings before an edit-camera launch forces directReturn
        // on. Example: settings false with edit_camera_way true gives pendingEdit true and
        // directReturn true.
        pendingEdit = !directReturn;
        if (editCameraWay)
            directReturn = true;
        pageName = getString(ResourceIds.StringIds.livecameraPageName);
        setContentView(ResourceIds.LayoutRes.activityLiveCamera);
        // Enabled in onResume and disabled in onPause.
        orientationListener = new CameraOrientationListener(this);
        if (DisplayUtil.isImmersiveSupported()) {
            // A system UI change that shows the navigation bar again drops the lock overlay.
            AppStateChecker.getDecorView(this).setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                        touchOverlay.setVisibility(View.GONE);
                    }
                }
            });
        }
        // Cover views must exist before the recorder reports ready, since openCovers animates
        // them.
        coverTop = (ImageView) findViewById(ResourceIds.ViewIds.coverTop);
        coverBottom = (ImageView) findViewById(ResourceIds.ViewIds.coverBottom);
        recordPanel = (RotateRelativeLayout) findViewById(ResourceIds.ViewIds.recordPanel);
        btnRecordRect = (Button) findViewById(ResourceIds.ViewIds.btnRecordRect);
        // Only ACTION_UP acts, and only while the button is enabled; returning true consumes every
        // event. In photo mode a tap takes a 360x640 snapshot, or cancels a running countdown; in
        // video mode it starts or changes recording.
        btnRecordRect.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && btnRecordRect.isEnabled()) {
                    if (photoMode) {
                        if (!longPressing) {
                            // The snapshot is saved under a new PIC .jpg path in the media
                            // directory, and the listener's onComplete handles it.
                            RecordConfig.takeSnapshot(
                                    MediaPathBuilder.buildPath(MediaPathBuilder.getDirectory(), "PIC", "jpg"),
                                    360, 640, 50);
                        } else {
                            stopLongRecord();
                        }
                    } else {
                        startRecording();
                    }
                }
                return true;
            }
        });
        topBar = (RelativeLayout) findViewById(ResourceIds.ViewIds.topBar);
        sideBarLeft = (LinearLayout) findViewById(ResourceIds.ViewIds.sideBarLeft);
        sideBarRight = (LinearLayout) findViewById(ResourceIds.ViewIds.sideBarRight);
        btnPhotoModeRect = (RotateImageView) findViewById(ResourceIds.ViewIds.btnPhotoModeRect);
        // Goes through the left-swipe handler, so it obeys the same showHints, recording and
        // empty-list guards.
        btnPhotoModeRect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gestureCallback.onSwipeLeft();
            }
        });
        btnClose = (RotateImageView) findViewById(ResourceIds.ViewIds.btnClose);
        btnClose.setOnClickListener(new LiveCameraActivity$38(this));
        btnFlashRect = (RotateImageView) findViewById(ResourceIds.ViewIds.btnFlashRect);
        btnFlashRect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFlash();
            }
        });
        bottomPanel = (RotateRelativeLayout) findViewById(ResourceIds.ViewIds.filterPanel);
        landscapePanel = (RotateRelativeLayout) findViewById(ResourceIds.ViewIds.landscapePanel);
        btnDoneRect = (ExtButton) findViewById(ResourceIds.ViewIds.btnDoneRect);
        btnDoneRect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopOrFinish();
            }
        });
        floatingPanel = (RotateRelativeLayout) findViewById(ResourceIds.ViewIds.floatingPanel);
        rightBottomPanel = (RotateRelativeLayout) findViewById(ResourceIds.ViewIds.rightBottomPanel);
        smallButtonPanel = (RotateRelativeLayout) findViewById(ResourceIds.ViewIds.smallButtonPanel);
        btnExit = (ExtButton) findViewById(ResourceIds.ViewIds.btnExit);
        btnExit.useShortClickDelay();
        btnExit.setOnClickListener(new LiveCameraActivity$51(this));
        cameraList = (HorizontalListViewCamera) findViewById(ResourceIds.ViewIds.filterList);
        menuLayout = (RelativeLayout) findViewById(ResourceIds.ViewIds.menuLayout);
        btnTopAction = (ExtButton) findViewById(ResourceIds.ViewIds.btnTopAction);
        btnMenuRect = (RotateImageView) findViewById(ResourceIds.ViewIds.btnMenuRect);
        btnMenuRect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
            }
        });
        btnBack = (RotateImageView) findViewById(ResourceIds.ViewIds.btnBack);
        btnBack.setOnClickListener(new LiveCameraActivity$52(this));
        btnLock = (ImageView) findViewById(ResourceIds.ViewIds.btnLock);
        btnLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHint();
            }
        });
        btnCancelRecord = (ExtButton) findViewById(ResourceIds.ViewIds.btnCancelRecord);
        // Cancel turns off autoNext, then restartCamera on the UI thread discards the segment list
        // and rebinds the preview; recorded files stay on disk.
        btnCancelRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setListenersEnabled(false);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        restartCamera();
                    }
                });
            }
        });
        btnConfirmRecord = (ExtButton) findViewById(ResourceIds.ViewIds.btnConfirmRecord);
        btnConfirmRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopOrFinish();
            }
        });
        // recording is still false here, so both cancel and confirm start hidden.
        updateDeleteButtons();
        leftBottomPanel = (RotateRelativeLayout) findViewById(ResourceIds.ViewIds.leftBottomPanel);
        btnFilterRect = (ExtButton) findViewById(ResourceIds.ViewIds.btnFilterRect);
        btnFilterRect.setOnClickListener(new LiveCameraActivity$29(this));
        btnSettings = (RotateImageView) findViewById(ResourceIds.ViewIds.btnSettings);
        btnSettings.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleMenu();
            }
        });
        touchOverlay = (FrameLayout) findViewById(ResourceIds.ViewIds.touchOverlay);
        // Only a double tap hides the overlay.
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                touchOverlay.setVisibility(View.GONE);
                return true;
            }
        });
        // Returning true keeps every touch from reaching the views under the overlay.
        touchOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
        rectTimeLabel = (TextView) findViewById(ResourceIds.ViewIds.rectTimeLabel);
        // Devices without a navigation bar allow camera switching during recording and turn
        // immersive mode off; others turn it on.
        if (!AppStateChecker.hasNavigationBar()) {
            cameraSwitchAllowed = true;
            AppStateChecker.setImmersive(false);
        } else {
            AppStateChecker.setImmersive(true);
        }
        previewRect = (RelativeLayout) findViewById(ResourceIds.ViewIds.previewRect);
        btnFacingRect = (RotateImageView) findViewById(ResourceIds.ViewIds.btnFacingRect);
        btnFacingRect.setOnClickListener(new LiveCameraActivity$37(this));
        rectTouchView = (GlTouchView) findViewById(ResourceIds.ViewIds.rectTouchView);
        rectTouchView.setGestureListener(gestureCallback);
        rectTouchHandler = new LiveTouchHandler(this);
        rectTouchView.setTouchHandler(rectTouchHandler);
        btnTimerRect = (RotateImageView) findViewById(ResourceIds.ViewIds.btnTimerRect);
        btnTimerRect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startLongRecord();
            }
        });
        btnNextRect = (RotateImageView) findViewById(ResourceIds.ViewIds.btnNextRect);
        btnNextRect.setOnClickListener(new LiveCameraActivity$22(this));
        videoTabRect = (RelativeLayout) findViewById(ResourceIds.ViewIds.videoTabRect);
        photoTabRect = (RelativeLayout) findViewById(ResourceIds.ViewIds.photoTabRect);
        // Both layouts start on the video tab, so photoMode starts false.
        videoTabRect.setVisibility(View.VISIBLE);
        photoTabRect.setVisibility(View.GONE);

        videoTabSquare = (RelativeLayout) findViewById(ResourceIds.ViewIds.videoTabSquare);
        photoTabSquare = (RelativeLayout) findViewById(ResourceIds.ViewIds.photoTabSquare);
        videoTabSquare.setVisibility(View.VISIBLE);
        photoTabSquare.setVisibility(View.GONE);

        topLeftPanel = (RotateRelativeLayout) findViewById(ResourceIds.ViewIds.topLeftPanel);
        topRightPanel = (RotateRelativeLayout) findViewById(ResourceIds.ViewIds.topRightPanel);
        topCenterLeftPanel = (RotateRelativeLayout) findViewById(ResourceIds.ViewIds.topCenterLeftPanel);
        topCenterRightPanel = (RotateRelativeLayout) findViewById(ResourceIds.ViewIds.topCenterRightPanel);
        squareModeView = (RelativeLayout) findViewById(ResourceIds.ViewIds.squareModeView);
        rectModeView = (RelativeLayout) findViewById(ResourceIds.ViewIds.rectModeView);
        durationBarRect = (RelativeLayout) findViewById(ResourceIds.ViewIds.durationBarRect);
        // The duration bars show only with a limit.
        if (maxDurationMs != 0) {
            durationBarRect.setVisibility(View.VISIBLE);
        } else {
            durationBarRect.setVisibility(View.INVISIBLE);
        }
        durationBarSquare = (RelativeLayout) findViewById(ResourceIds.ViewIds.durationBarSquare);
        if (maxDurationMs != 0) {
            durationBarSquare.setVisibility(View.VISIBLE);
        } else {
            durationBarSquare.setVisibility(View.INVISIBLE);
        }

        btnModeSwitch = (RotateImageView) findViewById(ResourceIds.ViewIds.btnModeSwitch);
        btnModeSwitch.setOnClickListener(new LiveCameraActivity$31(this));
        btnModeSwitchTop = (RotateImageView) findViewById(ResourceIds.ViewIds.btnModeSwitchTop);
        btnModeSwitchTop.setOnClickListener(new LiveCameraActivity$32(this));
        modeBarRect = (LinearLayout) findViewById(ResourceIds.ViewIds.modeBarRect);
        modeBarSquare = (LinearLayout) findViewById(ResourceIds.ViewIds.modeBarSquare);
        // Display width in pixels at creation; segment widths scale against it.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();


        // The indicator blink starts now and reposts itself every 500 ms until the activity is
        // destroyed.
        blinkHandler.postDelayed(blinkRunnable, 0);
        indicatorRect = (ImageView) findViewById(ResourceIds.ViewIds.indicatorRect);
        indicatorSquare = (ImageView) findViewById(ResourceIds.ViewIds.indicatorSquare);
        rectStrip = (LinearLayout) findViewById(ResourceIds.ViewIds.rectStrip);
        squareStrip = (LinearLayout) findViewById(ResourceIds.ViewIds.squareStrip);
        btnUndoRect = (ExtButton) findViewById(ResourceIds.ViewIds.btnUndoRect);
        btnUndoRect.useShortClickDelay();
        btnUndoRect.setOnClickListener(new LiveCameraActivity$26(this));
        btnUndoSquare = (ExtButton) findViewById(ResourceIds.ViewIds.btnUndoSquare);
        btnUndoSquare.useShortClickDelay();
        btnUndoSquare.setOnClickListener(new LiveCameraActivity$47(this));
        btnRecordSquare = (Button) findViewById(ResourceIds.ViewIds.btnRecordSquare);
        // Square counterpart of the rect record button; snapshots here are 480x480.
        btnRecordSquare.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP && btnRecordSquare.isEnabled()) {
                    if (photoMode) {
                        if (!longPressing) {
                            RecordConfig.takeSnapshot(
                                    MediaPathBuilder.buildPath(MediaPathBuilder.getDirectory(), "PIC", "jpg"),
                                    480, 480, 50);
                        } else {
                            stopLongRecord();
                        }
                    } else {
                        startRecording();
                    }
                }
                return true;
            }
        });
        btnPhotoModeSquare = (RotateImageView) findViewById(ResourceIds.ViewIds.btnPhotoModeSquare);
        btnPhotoModeSquare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gestureCallback.onSwipeLeft();
            }
        });
        btnFlashSquare = (RotateImageView) findViewById(ResourceIds.ViewIds.btnFlashSquare);
        btnFlashSquare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleFlash();
            }
        });

        btnMenuSquare = (RotateImageView) findViewById(ResourceIds.ViewIds.btnMenuSquare);
        btnMenuSquare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
            }
        });
        // A filter tap toggles the bottom panel, which opens only when this button is visible and
        // enabled.
        btnFilterSquare = (Button) findViewById(ResourceIds.ViewIds.btnFilterSquare);
        btnFilterSquare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                animateBottomPanel();
            }
        });

        squareTimeLabel = (TextView) findViewById(ResourceIds.ViewIds.squareTimeLabel);
        previewFrame = (PreviewFrameLayout) findViewById(ResourceIds.ViewIds.previewFrame);
        // Aspect ratio 1.0 keeps the square preview square.
        previewFrame.setAspectRatio(1.0);
        previewSquare = (RelativeLayout) findViewById(ResourceIds.ViewIds.previewSquare);
        btnFacingSquare = (RotateImageView) findViewById(ResourceIds.ViewIds.btnFacingSquare);
        btnFacingSquare.setOnClickListener(new LiveCameraActivity$50(this));
        squareTouchView = (GlTouchView) findViewById(ResourceIds.ViewIds.squareTouchView);
        squareTouchView.setGestureListener(gestureCallback);
        squareTouchHandler = new LiveTouchHandler(this);
        squareTouchView.setTouchHandler(squareTouchHandler);
        btnTimerSquare = (RotateImageView) findViewById(ResourceIds.ViewIds.btnTimerSquare);
        btnTimerSquare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLongRecord();
            }
        });
        btnNextSquare = (RotateImageView) findViewById(ResourceIds.ViewIds.btnNextSquare);
        btnNextSquare.setOnClickListener(new LiveCameraActivity$46(this));
        btnNextSideLeft = (RotateImageView) findViewById(ResourceIds.ViewIds.btnNextSideLeft);
        btnNextSideLeft.setOnClickListener(new LiveCameraActivity$58(this));
        btnModeSwitchSideLeft = (RotateImageView) findViewById(ResourceIds.ViewIds.btnModeSwitchSideLeft);
        btnModeSwitchSideLeft.setOnClickListener(new LiveCameraActivity$48(this));
        btnSettingsSideLeft = (RotateImageView) findViewById(ResourceIds.ViewIds.btnSettingsSideLeft);
        btnSettingsSideLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleMenu();
            }
        });

        btnFacingSideLeft = (RotateImageView) findViewById(ResourceIds.ViewIds.btnFacingSideLeft);
        btnFacingSideLeft.setOnClickListener(new LiveCameraActivity$55(this));
        btnTimerSideLeft = (RotateImageView) findViewById(ResourceIds.ViewIds.btnTimerSideLeft);
        btnTimerSideLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startLongRecord();
            }
        });
        btnFlashSideLeft = (RotateImageView) findViewById(ResourceIds.ViewIds.btnFlashSideLeft);
        btnFlashSideLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleFlash();
            }
        });
        btnNextSideRight = (RotateImageView) findViewById(ResourceIds.ViewIds.btnNextSideRight);
        btnNextSideRight.setOnClickListener(new LiveCameraActivity$64(this));
        btnModeSwitchSideRight = (RotateImageView) findViewById(ResourceIds.ViewIds.btnModeSwitchSideRight);
        btnModeSwitchSideRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switchMode();
            }
        });
        btnSettingsSideRight = (RotateImageView) findViewById(ResourceIds.ViewIds.btnSettingsSideRight);
        btnSettingsSideRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleMenu();
            }
        });
        btnFacingSideRight = (RotateImageView) findViewById(ResourceIds.ViewIds.btnFacingSideRight);
        btnFacingSideRight.setOnClickListener(new LiveCameraActivity$62(this));
        btnTimerSideRight = (RotateImageView) findViewById(ResourceIds.ViewIds.btnTimerSideRight);
        btnTimerSideRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startLongRecord();
            }
        });
        btnFlashSideRight = (RotateImageView) findViewById(ResourceIds.ViewIds.btnFlashSideRight);
        btnFlashSideRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleFlash();
            }
        });

        // Runs before the layout is chosen; at this point it only sets video mode for both
        // layouts.
        updateModeViews();
        updateToolbar();

        // An edit-camera launch always uses the rect layout. Otherwise layoutMode 0 picks rect, 1
        // square, and 2 square with the main mode-switch button hidden; any other value keeps the
        // layout file's visibility.
        if (editCameraWay) {
            squareModeView.setVisibility(View.INVISIBLE);
            rectModeView.setVisibility(View.VISIBLE);
        } else {
            if (layoutMode == 0) {
                squareModeView.setVisibility(View.INVISIBLE);
                rectModeView.setVisibility(View.VISIBLE);
            } else if (layoutMode == 1) {
                rectModeView.setVisibility(View.INVISIBLE);
                squareModeView.setVisibility(View.VISIBLE);
            } else if (layoutMode == 2) {
                rectModeView.setVisibility(View.INVISIBLE);
                squareModeView.setVisibility(View.VISIBLE);
                // Hiding the button only removes this one control; the other switch buttons keep
                // their own visibility.
                btnModeSwitch.setVisibility(View.GONE);
            }
        }

        // Needs the layout chosen above, since it reads squareModeView to pick the size, listener
        // and preview.
        restartCamera();
        // The initial layout is portrait until the orientation listener reports otherwise.
        layoutForRotation(0);

        if (editCameraWay) {
            // Applied before tab hiding below, so showHints is still true and onSwipeLeft can
            // switch to photo.
            defaultPhotoMode = getIntent().getBooleanExtra("default_open_photo_mode", false);
            if (defaultPhotoMode) {
                gestureCallback.onSwipeLeft();
            }
        }
        // The capture setting applies only when no album_format_type extra was given (-1); the
        // extra takes its place when present.
        int captureType = SettingsHolder.getInstance().getCaptureSettings().cameraType;
        // Type 2 hides the video tab title and line, type 1 the photo ones, and either sets
        // showHints false so swipes cannot switch modes; other values keep both tabs.
        if (albumFormatType == -1) {
            if (captureType == 2) {
                findViewById(ResourceIds.ViewIds.videoTabTitleRect).setVisibility(View.INVISIBLE);
                findViewById(ResourceIds.ViewIds.videoTabTitleSquare).setVisibility(View.INVISIBLE);
                findViewById(ResourceIds.ViewIds.videoTabLineRect).setVisibility(View.INVISIBLE);
                findViewById(ResourceIds.ViewIds.videoTabLineSquare).setVisibility(View.INVISIBLE);
                showHints = false;
            } else if (captureType == 1) {
                findViewById(ResourceIds.ViewIds.photoTabTitleRect).setVisibility(View.INVISIBLE);
                findViewById(ResourceIds.ViewIds.photoTabTitleSquare).setVisibility(View.INVISIBLE);
                findViewById(ResourceIds.ViewIds.photoTabLineRect).setVisibility(View.INVISIBLE);
                findViewById(ResourceIds.ViewIds.photoTabLineSquare).setVisibility(View.INVISIBLE);
                showHints = false;
            }
        } else {
            if (albumFormatType == 2) {
                findViewById(ResourceIds.ViewIds.videoTabTitleRect).setVisibility(View.INVISIBLE);
                findViewById(ResourceIds.ViewIds.videoTabTitleSquare).setVisibility(View.INVISIBLE);
                findViewById(ResourceIds.ViewIds.videoTabLineRect).setVisibility(View.INVISIBLE);
                findViewById(ResourceIds.ViewIds.videoTabLineSquare).setVisibility(View.INVISIBLE);
                showHints = false;
            } else if (albumFormatType == 1) {
                findViewById(ResourceIds.ViewIds.photoTabTitleRect).setVisibility(View.INVISIBLE);
                findViewById(ResourceIds.ViewIds.photoTabTitleSquare).setVisibility(View.INVISIBLE);
                findViewById(ResourceIds.ViewIds.photoTabLineRect).setVisibility(View.INVISIBLE);
                findViewById(ResourceIds.ViewIds.photoTabLineSquare).setVisibility(View.INVISIBLE);
                showHints = false;
            }
        }
        // When the feature is off, the top and side switch buttons are hidden; btnModeSwitch is
        // not changed.
        if (!DisplayUtil.isFeatureEnabled()) {
            btnModeSwitchTop.setVisibility(View.GONE);
            btnModeSwitchSideLeft.setVisibility(View.GONE);
            btnModeSwitchSideRight.setVisibility(View.GONE);
        }
    }

    /**
     * Turns sensor angles into a control rotation: the angle is smoothed against the last one, the
     * display rotation is added, and a change is applied through applyRotation. In the square
     * layout any change sets 0.
     */
    private final class CameraOrientationListener extends OrientationEventListener {
        /**
         * -1 until the first known reading.
         */
        int lastAngle = -1;

        public CameraOrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int angle) {
            // Unknown readings, such as a device lying flat, keep the current rotation.
            if (angle == ORIENTATION_UNKNOWN) {
                return;
            }
            // Example: a rect layout reading that smooths to 90 on a display rotation of 0 gives
            // 90, which differs from 0 and applies the 90-degree layout.
            lastAngle = AppStateChecker.smoothAngle(angle, lastAngle);
            int newOrientation = lastAngle + AppStateChecker.getDisplayRotation(LiveCameraActivity.this);
            // Only a change is applied, so steady readings cost no layout work.
            if (orientation != newOrientation) {
                if (squareModeView.getVisibility() == View.VISIBLE) {
                    orientation = 0;
                } else {
                    orientation = newOrientation;
                }
                applyRotation(orientation);
            }
        }
    }

    private VideoRecordListener videoRecordListener;
    private PhotoRecordListener photoRecordListener;

    /**
     * Recorder callbacks for the rect layout, bound by startRectPreview; they update the rect
     * strip, label and buttons.
     */
    final class VideoRecordListener implements RecordListener {

        /**
         * Ends recording state for the rect layout and forgets the segment path.
         */
        @Override
        public void onStop() {
            recording = false;
            rectTimeLabel.setVisibility(View.GONE);
            setRecordingState(false);
            outputPath = null;
        }

        /**
         * Called with a finished snapshot path. An edit-camera launch saves it and finishes. With
         * direct return it is saved and the screen stays open. Otherwise it is saved only with
         * saveToGallery, then finishCapture returns it. Photo mode skips the minimum-duration
         * check.
         */
        @Override
        public void onComplete(String path) {
            playShutterSound();
            if (editCameraWay) {
                insertPictureAndNotify(path);
                picturePath = path;
                finishCapture();
            } else {
                if (directReturn) {
                    insertPictureAndNotify(path);
                } else {
                    if (saveToGallery) {
                        insertPictureAndNotify(path);
                    }
                    picturePath = path;
                    finishCapture();
                }
            }
        }

        /**
         * Set by onError so the next onStart is skipped once.
         */
        private boolean failed = false;

        @Override
        public void onError(final int error, final String message) {
            Log.e("IRecorderListener", "onRecordFailed->" + error + "..." + message);
            failed = true;
            // Codes -3 and -16 show a message; every other code is only logged before the state is
            // reset.
            if (error == -3) {
                DialogHelper.showMessage(LiveCameraActivity.this, "\u6e29\u99a8\u63d0\u793a",
                        "\u5f55\u97f3\u65e0\u6cd5\u6253\u5f00,\u8bf7\u68c0\u67e5\u5f55\u97f3\u6743\u9650!", 3);
            }
            if (error == -16) {
                DialogHelper.showMessage(LiveCameraActivity.this, "\u6e29\u99a8\u63d0\u793a", "\u9519\u8bef\u4ee3\u7801" + error, -16);
            }
            recording = false;
            rectTimeLabel.setVisibility(View.GONE);
            setRecordingState(false);
            outputPath = null;
        }

        /**
         * Starts true, so by default the first delivered segment goes straight to finishCapture;
         * onPause, back, cancel and a second record press set it false, and stopOrFinish sets it
         * true.
         */
        private boolean autoNext = true;

        public void setAutoNext(boolean enabled) {
            autoNext = enabled;
        }

        /**
         * Probes the finished file at outputPath. A positive duration sets the last strip view's
         * width and adds to recordedMs. Example: width 1080, limit 10000 ms and 2500 ms give 1080
         * * 0.25 + 1 = 271 px. The segment is then added, recording state ends, a divider follows,
         * stripWidth is recomputed, and autoNext may finish capture.
         */
        @Override
        public void onSegmentRecorded(int segmentDuration) {
            int maxStripWidth = 0;
            MediaInfo mediaInfo = new MediaInfo();
            MediaDetails details = new MediaDetails();
            // The returned duration is in milliseconds, the same unit as recordedMs.
            long duration = EnhanceVideoEditor.getMediaInfo(outputPath, mediaInfo, details);
            if (duration > 0) {
                ImageView segmentView = (ImageView) rectStrip.getChildAt(rectStrip.getChildCount() - 1);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) segmentView.getLayoutParams();
                float scale = duration / (float) maxDurationMs;
                int w = (int) (screenWidth * scale) + 1;
                lp.width = w;
                segmentView.setLayoutParams(lp);
                recordedMs += duration;
            }

            if (maxDurationMs != 0) {
                rectTimeLabel.setText(AppStateChecker.formatDuration(recordedMs, false, true));
            } else {
                rectTimeLabel.setText(AppStateChecker.formatDuration(recordedMs, true, false));
            }


            // The segment is added even when the probe returned no duration.
            VideoObject vo = (VideoObject) EnhanceVideoEditor.createMediaObject(outputPath);
            mediaObjects.add(vo);
            // Recording state ends before the divider is appended, so the buttons are enabled
            // again for the next segment.
            setRecordingState(false);
            updateDeleteButtons();
            addSegmentDivider();

            // The divider just added has no measured width yet and counts as 1 dp.
            for (int i = 0; i < rectStrip.getChildCount(); i++) {
                View segmentView = rectStrip.getChildAt(i);
                int w = segmentView.getWidth();
                if (w == 0)
                    w = DisplayUtil.dpToPixel(1.0F);
                maxStripWidth += w;
            }
            stripWidth = maxStripWidth;
            // With autoNext off the screen stays open for more segments.
            if (autoNext) {
                finishCapture();
            }
        }

        /**
         * Runs when the recorder starts a segment. After a failure the call is skipped once.
         * Otherwise the previous segment's color is reset, a new segment view is appended, and
         * recording state is set when storage is ready; if not, the error path runs.
         */
        @Override
        public void onStart() {
            // onError set this flag, so this one start leaves the strip and state alone.
            if (failed) {
                failed = false;
            } else {
                // Undo marking colors the child before the last divider; this resets it to the
                // recorded color once a new segment begins.
                if (rectStrip.getChildCount() >= 2) {
                    ImageView segmentLeft = (ImageView) rectStrip.getChildAt(rectStrip.getChildCount() - 2);
                    segmentLeft.setBackgroundColor(getResources().getColor(ResourceIds.ColorIds.segmentRecorded));
                }
                addSegmentView();
                int ms = maxDurationMs;
                btnRecordRect.setBackgroundResource(ResourceIds.DrawableIds.btnRecordStop);

                // Without storage the state stays off, the label hides and onRecorderError sends
                // its broadcast.
                if (RecordConfig.isStorageReady()) {
                    setRecordingState(true);
                    updateTimeLabel(true);
                } else {
                    LogUtils.show(String.format(getString(ResourceIds.StringIds.recorderStartFailed) + ":%d", 0));
                    setRecordingState(false);
                    updateTimeLabel(false);
                    onRecorderError();
                }
            }
        }

        /**
         * Only code -2 is handled: coversShown is reset so the covers reopen on the next ready,
         * and any earlier dialog is replaced by one that cannot be cancelled, with one button that
         * finishes and one that opens the app settings.
         */
        @Override
        public void onCameraError(int errorCode) {
            if (errorCode == -2) {
                coversShown = false;
                if (permissionDialog != null) {
                    permissionDialog.dismiss();
                    permissionDialog = null;
                }
                // The dialog is kept in permissionDialog so openCovers can dismiss it once the
                // camera comes up.
                permissionDialog = DialogHelper.showChoiceDialog(LiveCameraActivity.this, "\u6e29\u99a8\u63d0\u793a",
                        "\u76f8\u673a\u65e0\u6cd5\u6253\u5f00,\u8bf7\u6253\u5f00\u76f8\u673a\u6743\u9650!",
                        "\u9000\u51fa", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }, "\u8bbe\u7f6e", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppStateChecker.openAppSettings(LiveCameraActivity.this, getPackageName());
                            }
                        }
                );
                permissionDialog.setCancelable(false);
                permissionDialog.setCanceledOnTouchOutside(false);
            }
        }

        /**
         * Only flag 1 is handled: the facing button shows when RecordConfig.hasFlash() is true,
         * the camera list is filled, the menu and flash buttons update, and the covers open.
         */
        @Override
        public void onCameraReady(int flag) {
            if (flag == 1) {
                // The facing button and icon depend on hasFlash here, not on the number of
                // cameras.
                if (RecordConfig.hasFlash()) {
                    btnFacingRect.setVisibility(View.VISIBLE);
                    updateFacingIcon();
                }
                setupFilterList();
                btnMenuRect.setVisibility(View.VISIBLE);
                updateFlashButtons();
                openCovers();
            }
        }

        /**
         * duration is the current segment's time in ms. With a limit, the last strip view grows
         * while recording, and once recordedMs plus duration exceeds the limit stopOrFinish runs
         * and the label is left as it was. Example: 8000 + 2100 > 10000 stops; 8000 + 1500 sets
         * the width to 1080 * 0.15 + 1 = 163 px.
         */
        @Override
        public void onProgress(int duration) {
            if (maxDurationMs != 0) {
                if (rectStrip.getChildCount() > 0 && recording) {
                    ImageView segmentView = (ImageView) rectStrip.getChildAt(rectStrip.getChildCount() - 1);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) segmentView.getLayoutParams();
                    float scale = duration / (float) maxDurationMs;
                    int w = (int) (screenWidth * scale) + 1;
                    // The width is computed before this check but applied only below it.
                    if (recordedMs + duration > maxDurationMs) {
                        stopOrFinish();
                        return;
                    }
                    lp.width = w;
                    segmentView.setLayoutParams(lp);
                }
                // The label shows the finished segments plus the current one.
                rectTimeLabel.setText(AppStateChecker.formatDuration(recordedMs + duration, false, true));
            } else {
                rectTimeLabel.setText(AppStateChecker.formatDuration(recordedMs + duration, true, false));
            }
        }
    }

    /**
     * Recorder callbacks for the square layout, bound by startSquarePreview; they mirror
     * VideoRecordListener on the square strip, label and buttons.
     */
    final class PhotoRecordListener implements RecordListener {

        @Override
        public void onStop() {
            recording = false;
            squareTimeLabel.setVisibility(View.GONE);
            setRecordingState(false);
            outputPath = null;
        }

        @Override
        public void onComplete(String path) {
            playShutterSound();
            if (editCameraWay) {
                insertPictureAndNotify(path);
                picturePath = path;
                finishCapture();
            } else {
                if (directReturn) {
                    insertPictureAndNotify(path);
                } else {
                    if (saveToGallery) {
                        insertPictureAndNotify(path);
                    }
                    picturePath = path;
                    finishCapture();
                }
            }
        }

        /**
         * Same one-shot skip of the next onStart as in the rect listener.
         */
        private boolean failed = false;

        @Override
        public void onError(final int error, final String message) {
            Log.e("IRecorderListener", "onRecordFailed->" + error + "..." + message);
            failed = true;
            if (error == -3) {
                DialogHelper.showMessage(LiveCameraActivity.this, "\u6e29\u99a8\u63d0\u793a",
                        "\u5f55\u97f3\u65e0\u6cd5\u6253\u5f00,\u8bf7\u68c0\u67e5\u5f55\u97f3\u6743\u9650!", error);
            }
            if (error == -16) {
                DialogHelper.showMessage(LiveCameraActivity.this, "\u6e29\u99a8\u63d0\u793a", "\u9519\u8bef\u4ee3\u7801" + error, -16);
            }
            recording = false;
            squareTimeLabel.setVisibility(View.GONE);
            setRecordingState(false);
            outputPath = null;
        }

        private boolean autoNext = true;

        public void setAutoNext(boolean enabled) {
            autoNext = enabled;
        }

        /**
         * Unlike the rect listener, a segment is added only when both the reported duration and
         * the probed duration are positive; otherwise only the recording state ends.
         */
        @Override
        public void onSegmentRecorded(int segmentDuration) {
            int maxStripWidth = 0;
            // Example: a reported duration of 0 skips the probe and adds nothing.
            boolean segmentNotNull = segmentDuration > 0;
            MediaInfo mediaInfo = new MediaInfo();
            if (segmentNotNull) {
                MediaDetails details = new MediaDetails();
                long duration = EnhanceVideoEditor.getMediaInfo(outputPath, mediaInfo, details);
                // Same width rule as the rect layout: screenWidth times duration over the limit,
                // plus 1 px.
                if (duration > 0) {
                    ImageView segmentView = (ImageView) squareStrip.getChildAt(squareStrip.getChildCount() - 1);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) segmentView.getLayoutParams();
                    float scale = duration / (float) maxDurationMs;
                    int w = (int) (screenWidth * scale) + 1;
                    lp.width = w;
                    segmentView.setLayoutParams(lp);
                    recordedMs += duration;
                    if (maxDurationMs != 0) {
                        squareTimeLabel.setText(AppStateChecker.formatDuration(recordedMs, false, true));
                    } else {
                        squareTimeLabel.setText(AppStateChecker.formatDuration(recordedMs, true, false));
                    }
                    VideoObject vo = (VideoObject) EnhanceVideoEditor.createMediaObject(outputPath);
                    mediaObjects.add(vo);
                    setRecordingState(false);
                    addSegmentDivider();
                    for (int i = 0; i < squareStrip.getChildCount(); i++) {
                        View child = squareStrip.getChildAt(i);
                        int childWidth = child.getWidth();
                        if (childWidth == 0)
                            childWidth = DisplayUtil.dpToPixel(1.0F);
                        maxStripWidth += childWidth;
                    }
                    stripWidth = maxStripWidth;
                    if (autoNext) {
                        finishCapture();
                    }
                } else {
                    // A probe that returns no duration adds no segment, but the segment view
                    // appended by onStart stays in the strip.
                    setRecordingState(false);
                }
            } else {
                setRecordingState(false);
            }
        }

        /**
         * Square counterpart of the rect onStart, with the same one-shot skip after a failure and
         * the same storage check.
         */
        @Override
        public void onStart() {
            if (failed) {
                failed = false;
            } else {
                if (squareStrip.getChildCount() >= 2) {
                    ImageView segmentLeft = (ImageView) squareStrip.getChildAt(squareStrip.getChildCount() - 2);
                    segmentLeft.setBackgroundColor(getResources().getColor(ResourceIds.ColorIds.segmentRecorded));
                }
                addSegmentView();
                btnRecordSquare.setBackgroundResource(ResourceIds.DrawableIds.btnRecordStop);

                if (RecordConfig.isStorageReady()) {
                    setRecordingState(true);
                    updateTimeLabel(true);
                } else {
                    LogUtils.show(String.format(getString(ResourceIds.StringIds.recorderStartFailed) + ":%d", 0));
                    setRecordingState(false);
                    updateTimeLabel(false);
                    onRecorderError();
                }
            }
        }

        /**
         * Same handling of code -2 as the rect listener, with the same dialog and buttons.
         */
        @Override
        public void onCameraError(int errorCode) {
            if (errorCode == -2) {
                coversShown = false;
                if (permissionDialog != null) {
                    permissionDialog.dismiss();
                    permissionDialog = null;
                }
                permissionDialog = DialogHelper
                        .showChoiceDialog(LiveCameraActivity.this, "\u6e29\u99a8\u63d0\u793a",
                                "\u76f8\u673a\u65e0\u6cd5\u6253\u5f00,\u8bf7\u6253\u5f00\u76f8\u673a\u6743\u9650!",
                                "\u9000\u51fa", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }, "\u8bbe\u7f6e", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        AppStateChecker.openAppSettings(LiveCameraActivity.this, getPackageName());
                                    }
                                });
                permissionDialog.setCancelable(false);
                permissionDialog.setCanceledOnTouchOutside(false);
            }
        }

        /**
         * Square counterpart of onCameraReady; it shows the square facing and menu buttons.
         */
        @Override
        public void onCameraReady(int flag) {
            if (flag == 1) {
                if (RecordConfig.hasFlash()) {
                    btnFacingSquare.setVisibility(View.VISIBLE);
                    updateFacingIcon();
                }
                setupFilterList();
                btnMenuSquare.setVisibility(View.VISIBLE);
                updateFlashButtons();
                openCovers();
            }
        }

        /**
         * Same limit check and width rule as the rect onProgress, applied to the square strip and
         * label.
         */
        @Override
        public void onProgress(int duration) {
            if (maxDurationMs != 0) {
                if (squareStrip.getChildCount() > 0 && recording) {
                    ImageView segmentView = (ImageView) squareStrip.getChildAt(squareStrip.getChildCount() - 1);
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) segmentView.getLayoutParams();
                    float scale = duration / (float) maxDurationMs;
                    int w = (int) (screenWidth * scale) + 1;
                    if (recordedMs + duration > maxDurationMs) {
                        stopOrFinish();
                        return;
                    }
                    lp.width = w;
                    segmentView.setLayoutParams(lp);
                }
                squareTimeLabel.setText(AppStateChecker.formatDuration(recordedMs + duration, false, true));
            } else {
                squareTimeLabel.setText(AppStateChecker.formatDuration(recordedMs + duration, true, false));
            }
        }
    }

    /**
     * True while the timer countdown runs; record taps and back use it to cancel the countdown.
     */
    private boolean longPressing = false;
    /**
     * Counts down from 5 with one tick per second.
     */
    private int countdown = 5;
    /**
     * Created on the activity's thread, so the ticks run on the UI thread.
     */
    private Handler countdownHandler = new Handler();
    /**
     * Each tick shows the value and then decrements it, so the text goes 5, 4, 3, 2, 1, 0. On the
     * tick that shows 0 the test 0 <= 0 passes, the countdown ends and the capture fires; the
     * first tick is immediate, so this happens 5 seconds after the press.
     */
    private Runnable countdownRunnable = new Runnable() {

        @Override
        public void run() {
            // A cancelled countdown makes a pending tick do nothing and stop reposting.
            if (longPressing) {
                setTextViewText(ResourceIds.ViewIds.countdownText, "" + countdown);
                // Post-decrement: the value tested is the one just shown.
                if (countdown-- <= 0) {
                    stopLongRecord();
                    // The capture runs under the activity lock: a snapshot sized for the visible
                    // layout in photo mode, otherwise startRecording.
                    synchronized (LiveCameraActivity.this) {
                        if (photoMode) {
                            if (squareModeView.getVisibility() == View.VISIBLE) {
                                RecordConfig.takeSnapshot(
                                        MediaPathBuilder.buildPath(MediaPathBuilder.getDirectory(), "PIC", "jpg"),
                                        480, 480, 50);
                            } else {
                                RecordConfig.takeSnapshot(
                                        MediaPathBuilder.buildPath(MediaPathBuilder.getDirectory(), "PIC", "jpg"),
                                        360, 640, 50);
                            }
                        } else {
                            startRecording();
                        }
                    }
                } else {
                    // Ticks are 1000 ms apart.
                    countdownHandler.postDelayed(countdownRunnable, 1000);
                }
            }
        }
    };
    /**
     * Set once in onCreate from the display width in pixels.
     */
    int screenWidth;
    /**
     * Its parity decides whether undo marks or removes; updateTimeLabel resets it to 1 at each
     * segment start.
     */
    int undoPressCount = 0;
    /**
     * Sum of the delivered segments in ms; the segment in progress is only added for display in
     * onProgress.
     */
    int recordedMs = 0;
    LinearLayout modeBarRect;
    LinearLayout modeBarSquare;
    /**
     * False when only one of photo or video is offered; blocks the swipe switch.
     */
    boolean showHints = true;
    /**
     * From the record settings, and forced true for an edit-camera launch.
     */
    private boolean directReturn = false;
    /**
     * When true, results returned to the caller are also inserted into the gallery.
     */
    private boolean saveToGallery = false;
    TextView rectTimeLabel;
    private RelativeLayout rectModeView;
    private RelativeLayout videoTabRect;
    private RelativeLayout photoTabRect;
    private RelativeLayout videoTabSquare;
    private RelativeLayout photoTabSquare;
    /**
     * Each strip alternates a segment view (added at segment start) and a divider (added when it
     * is delivered).
     */
    LinearLayout rectStrip;
    LinearLayout squareStrip;

    /**
     * Blinked by blinkRunnable and moved to stripWidth after an undo or reset.
     */
    private ImageView indicatorRect;
    private ImageView indicatorSquare;

    private RotateRelativeLayout bottomPanel, topLeftPanel, recordPanel, topRightPanel, topCenterLeftPanel,
            topCenterRightPanel, landscapePanel, rightBottomPanel, leftBottomPanel, smallButtonPanel, floatingPanel;
    private RelativeLayout topBar;
    private LinearLayout sideBarLeft;
    private LinearLayout sideBarRight;
    private RotateImageView btnNextRect, btnNextSquare;
    RotateImageView btnFacingRect, btnFacingSquare;
    private RotateImageView btnMenuRect, btnMenuSquare, btnBack, btnClose;
    private RotateImageView btnPhotoModeRect, btnPhotoModeSquare;
    private RotateImageView btnFlashRect, btnFlashSquare;
    private RotateImageView btnModeSwitch, btnModeSwitchTop;
    private RotateImageView btnSettings;
    private RotateImageView btnTimerRect, btnTimerSquare;
    private RotateImageView btnNextSideLeft, btnModeSwitchSideLeft, btnSettingsSideLeft, btnFacingSideLeft,
            btnTimerSideLeft, btnFlashSideLeft, btnNextSideRight, btnModeSwitchSideRight, btnSettingsSideRight,
            btnFacingSideRight, btnTimerSideRight, btnFlashSideRight;
    private ExtButton btnFilterRect, btnDoneRect, btnExit;
    ExtButton btnUndoRect, btnUndoSquare;
    private Button btnRecordRect, btnRecordSquare, btnFilterSquare;
    private RelativeLayout durationBarRect, durationBarSquare;
    /**
     * Toggled between VISIBLE and INVISIBLE by toggleMenu and hidden by the landscape layouts.
     */
    private RelativeLayout menuLayout;
    private boolean pendingEdit = false;
    /**
     * From the record settings: 0 rect, 1 square, 2 square without the main switch button.
     */
    private int layoutMode = 0;
    /**
     * -1 when the album_format_type extra is absent.
     */
    private int albumFormatType = -1;
    /**
     * Total pixel width of the visible strip's children, with unmeasured ones counted as 1 dp.
     */
    int stripWidth = 0;
    /**
     * Recorded segments in order; finishCapture merges them when more than one exists.
     */
    ArrayList<MediaObject> mediaObjects = new ArrayList<MediaObject>();
    /**
     * Enables the visible layout's record button, stops the capture through stopRecord (which
     * clears the recording flag) and shows the record drawable again.
     */
    private Runnable stopRunnable = new Runnable() {

        @Override
        public void run() {
            if (squareModeView.getVisibility() == View.VISIBLE) {
                btnRecordSquare.setEnabled(true);
                LiveCameraActivity.this.stopRecord();
                btnRecordSquare.setBackgroundResource(ResourceIds.DrawableIds.btnRecordVideo);
            } else {
                btnRecordRect.setEnabled(true);
                LiveCameraActivity.this.stopRecord();
                btnRecordRect.setBackgroundResource(ResourceIds.DrawableIds.btnRecordVideo);
            }
        }
    };
    /**
     * Enables the visible layout's record button, cancels the capture through cancelRecord and
     * shows the stop drawable.
     */
    private Runnable resumeRunnable = new Runnable() {

        @Override
        public void run() {
            if (squareModeView.getVisibility() == View.VISIBLE) {
                btnRecordSquare.setEnabled(true);
                LiveCameraActivity.this.cancelRecord();
                btnRecordSquare.setBackgroundResource(ResourceIds.DrawableIds.btnRecordStop);
            } else {
                btnRecordRect.setEnabled(true);
                LiveCameraActivity.this.cancelRecord();
                btnRecordRect.setBackgroundResource(ResourceIds.DrawableIds.btnRecordStop);
            }
        }
    };
    TextView squareTimeLabel;
    /**
     * Drives the indicator blink; the loop starts in onCreate and its callbacks are removed in
     * onDestroy.
     */
    private Handler blinkHandler = new Handler();
    /**
     * Toggles only the visible layout's indicator every 500 ms.
     */
    private Runnable blinkRunnable = new Runnable() {
        @Override
        public void run() {
            // isShown is also false when a parent is hidden, so in that case the indicator is set
            // VISIBLE.
            if (squareModeView.getVisibility() == View.VISIBLE) {
                if (indicatorSquare.isShown()) {
                    indicatorSquare.setVisibility(View.GONE);
                } else {
                    indicatorSquare.setVisibility(View.VISIBLE);
                }
                blinkHandler.postDelayed(blinkRunnable, 500);
            } else {
                if (indicatorRect.isShown()) {
                    indicatorRect.setVisibility(View.GONE);
                } else {
                    indicatorRect.setVisibility(View.VISIBLE);
                }
                blinkHandler.postDelayed(blinkRunnable, 500);
            }
        }
    };
}
