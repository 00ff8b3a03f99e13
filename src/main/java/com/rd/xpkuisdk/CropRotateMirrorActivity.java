/*
 * Edits one media object passed in through Intent extras, letting the user crop, rotate and mirror
 * it. The crop is shown in a crop overlay above a looping playback preview. The object's own crop
 * and rects are cleared before preview, so the preview shows the full frame while the crop lives
 * only in the overlay. Rotation and mirroring change the object directly and reload playback. Once
 * playback reports it has started, the stored crop mode is applied to the overlay. Confirm
 * converts the overlay crop back into media coordinates, writes it onto the object, and returns
 * the object and its extra data as the result.
 */
package com.rd.xpkuisdk;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.rd.lib.ui.PreviewFrameLayout;
import com.rd.xpk.editor.EnhancePlaybackView;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.ImageObject;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpkuisdk.crop2.CropView;
import com.rd.xpkuisdk.model.VideoOb;
import com.rd.xpkuisdk.utils.AppConfig;
import com.rd.xpkuisdk.utils.DialogHelper;

public class CropRotateMirrorActivity extends BaseActivity {

    TextView resetText;
    ImageObject mediaObject;
    private VideoOb mediaExtra;
    EnhancePlaybackView playbackView;
    CropView cropView;
    /**
     * The crop in media coordinates. When setCropMode runs with an empty rect, it is replaced by
     * the full media rect.
     */
    private RectF cropRect;
    /**
     * The three mode values match those stored in mediaExtra's crop mode and shown in the title: 0
     * free, 1 square, 2 original ratio.
     */
    private final int modeOriginal = 2;
    private boolean isLandscape = false;
    private final int modeSquare = 1;
    private final int modeFree = 0;
    /**
     * The overlay crop captured in onPause and put back into the overlay in onResume.
     */
    private RectF savedCropRect = null;
    /**
     * Set once confirm or cancel has run. After that, onPause leaves the crop overlay visible.
     */
    private boolean resultSet = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pageName = getString(ResourceIds.StringIds.cropRotateMirrorTitle);
        setContentView(ResourceIds.LayoutRes.activityCropRotateMirror);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        } else {
            isLandscape = false;
        }
        mediaObject = getIntent().getParcelableExtra("video_info_key");
        mediaExtra = getIntent().getParcelableExtra("extra_media_ob");
        // Without a media object there is nothing to edit, so the screen closes before any view
        // setup.
        if (null == mediaObject) {
            finish();
            return;
        }
        // The title bar and button styling and the crop mode title apply only in portrait.
        if (!isLandscape) {
            findViewById(ResourceIds.ViewIds.titleBar).setBackgroundColor(getResources().getColor(ResourceIds.ColorIds.titleBarBackground));
            findViewById(ResourceIds.ViewIds.landscapeOnlyView).setVisibility(View.INVISIBLE);
            findViewById(ResourceIds.ViewIds.landscapeOnlyExtraView).setVisibility(View.INVISIBLE);
            findViewById(ResourceIds.ViewIds.confirmButton).setBackgroundColor(getResources().getColor(ResourceIds.ColorIds.buttonBackground));
            findViewById(ResourceIds.ViewIds.cancelButton).setBackgroundColor(getResources().getColor(ResourceIds.ColorIds.buttonBackground));

            if (SdkConfig.getTitleMode() == 1) {
                TextView last_text = (TextView) findViewById(ResourceIds.ViewIds.titleText);
                if (mediaExtra.getCropMode() == 0) {
                    last_text.setText(ResourceIds.StringIds.cropModeFree);
                } else if (mediaExtra.getCropMode() == 1) {
                    last_text.setText(ResourceIds.StringIds.cropModeSquare);
                } else if (mediaExtra.getCropMode() == 2) {
                    last_text.setText(ResourceIds.StringIds.cropModeOriginal);
                }
            } else {
                ((TextView) findViewById(ResourceIds.ViewIds.titleText)).setText(pageName);
            }
        }

        resetText = (TextView) findViewById(ResourceIds.ViewIds.resetText);

        cropView = (CropView) findViewById(ResourceIds.ViewIds.cropView);
        cropView.setCropListener(new CropView.CropListener() {
            @Override
            public void onCropPreview() {
                // Tapping the preview toggles playback. The paused icon stays on screen, while the
                // playing icon is cleared after 500 ms.
                if (playbackView.isEditorPlaying()) {
                    pausePlayback();
                    cropView.setOverlayBitmap(BitmapFactory.decodeResource(getResources(), ResourceIds.DrawableIds.pausedIndicator));
                } else {
                    playbackView.resume();
                    cropView.setOverlayBitmap(BitmapFactory.decodeResource(getResources(), ResourceIds.DrawableIds.playingIndicator));
                    cropView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cropView.setOverlayBitmap(null);
                        }
                    }, 500);
                }
            }

            @Override
            public void onCropChanged() {
                // This only ever enables reset. Once it is clickable, no further size checks are
                // made.
                if (!resetText.isClickable()) {
                    if (cropView.getCropRect().width() != mediaObject.getWidth() ||
                            cropView.getCropRect().height() != mediaObject.getHeight()) {
                        setResetEnabled(true);
                    }
                }
            }
        });
        PreviewFrameLayout previewFrameLayout = (PreviewFrameLayout) findViewById(ResourceIds.ViewIds.previewFrame);
        // The preview frame keeps the media's aspect ratio; for example, 1920 by 1080 gives about
        // 1.78.
        previewFrameLayout.setAspectRatio((double) mediaObject.getWidth() / mediaObject.getHeight());
        previewFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playbackView.isEditorPlaying()) {
                    pausePlayback();
                    cropView.setOverlayBitmap(BitmapFactory.decodeResource(getResources(), ResourceIds.DrawableIds.pausedIndicator));
                } else {
                    playbackView.resume();
                    cropView.setOverlayBitmap(BitmapFactory.decodeResource(getResources(), ResourceIds.DrawableIds.playingIndicator));
                    cropView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cropView.setOverlayBitmap(null);
                        }
                    }, 500);
                }
            }
        });

        playbackView = (EnhancePlaybackView) findViewById(ResourceIds.ViewIds.playbackView);
        playbackView.requestRender();
        playbackView.setPlaybackListener(new EnhancePlaybackView.PlaybackListener() {
            @Override
            public void onPlaybackEnded(EnhancePlaybackView playbackView) {
            }

            @Override
            public void onPlaybackProgress(EnhancePlaybackView playbackView, int seconds) {
            }

            @Override
            public void onPlaybackStarted(EnhancePlaybackView playbackView) {
                mediaObject.getWidth();
                mediaObject.getHeight();
                // resetCrop applies the stored crop mode using the current cropRect and then
                // empties cropRect. This runs whenever the listener reports a start, before the
                // overlay is shown and refreshed.
                CropRotateMirrorActivity.this.resetCrop();
                cropView.setVisibility(View.VISIBLE);

                DialogHelper.dismissLoading();
                cropView.refresh();
            }

            @Override
            public boolean onPlaybackError(int what, int extra) {
                DialogHelper.dismissLoading();
                DialogHelper.showMessage(CropRotateMirrorActivity.this, "", "暂时无法预览，请重试！", 0);
                return true;
            }
        });
        this.cropRect = new RectF(mediaObject.getCropRect());
        if (this.cropRect.isEmpty()) {
            setResetEnabled(false);
        } else {
            // flip the crop rect on both axes for rotated, mirrored media
            if ((mediaObject.getRotation() == 90 || mediaObject.getRotation() == 270)
                    && (mediaObject.getAnimMode() == 1 || mediaObject.getAnimMode() == 2)) {
                // For example, with 1920 by 1080 media, a crop of 100,50 to 900,500 becomes
                // 1020,580 to 1820,1030.
                Rect rect = new Rect(Math.round(this.mediaObject.getWidth() - cropRect.right),
                        Math.round(this.mediaObject.getHeight() - cropRect.bottom),
                        Math.round(this.mediaObject.getWidth() - cropRect.left),
                        Math.round(this.mediaObject.getHeight() - cropRect.top));
                cropRect = new RectF(rect);
            }
            // A crop within 0.05 of the full media size counts as no crop, so reset stays
            // disabled.
            if (Math.abs(cropRect.width() - mediaObject.getWidth()) < 0.05 &&
                    Math.abs(cropRect.height() - mediaObject.getHeight()) < 0.05) {
                setResetEnabled(false);
            } else {
                setResetEnabled(true);
            }
        }

        // Any rotation, mirroring or non-free crop mode is a change that can be reset, whatever
        // the crop check decided.
        if (mediaObject.getRotation() != 0 || mediaObject.getAnimMode() != 0) {
            setResetEnabled(true);
        }
        if (mediaExtra.getCropMode() != 0) {
            setResetEnabled(true);
        }

        // The object's crop and rects are cleared so the preview shows the whole frame. The crop
        // exists only in the overlay until confirm writes it back.
        mediaObject.setCropRects(null, null);
        mediaObject.setRectsWithSize(null, null, 0, 0);
        playbackView.addMedia(mediaObject);
        playbackView.enableLoop();
        playbackView.setEditorCallback(progressListener);
        playbackView.resume();
    }

    @Override
    protected void onPause() {
        if (cropView != null) {
            // The overlay crop is saved here so that onResume can restore it.
            savedCropRect = cropView.getCropRect();
        }

        // Unless a result has been set, the overlay is hidden while paused. It is shown again when
        // playback next reports a start.
        if (!resultSet)
            cropView.setVisibility(View.INVISIBLE);

        pausePlayback();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The saved crop is given to the overlay as both the crop and the bounds rect.
        if (null != savedCropRect) {
            cropRect = new RectF(savedCropRect);
            cropView.setCropRect(cropRect, cropRect);
        }

        refreshCropPreview();
        super.onResume();

        if (AppConfig.isEnabled()) {
            boolean landscape = isLandscape;
        }
    }

    final void pausePlayback() {
        if (playbackView.isEditorPlaying())
            playbackView.pause();
    }

    @Override
    protected void onDestroy() {
        if (null != playbackView) {
            playbackView.destroy();
            playbackView = null;
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Playback is stopped first, and finish follows 200 ms later with no transition animation.
        playbackView.stop();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                overridePendingTransition(0, 0);
            }
        }, 200);
    }

    @Override
    public void clickView(View v) {
        int id = v.getId();
        if (id == ResourceIds.ViewIds.resetText) {
            // Reset returns to no rotation, no mirror mode and free crop. It then clears the
            // object's rects and crop and matches the preview ratio to the media again.
            mediaObject.setRotation(0);
            mediaObject.setAnimMode(0);
            setCropMode(0);
            mediaObject.setRectsWithSize(null, null, 0, 0);
            mediaObject.setCropRects(null, null);

            ((PreviewFrameLayout) findViewById(ResourceIds.ViewIds.previewFrame))
                    .setAspectRatio((double) mediaObject.getWidth() / mediaObject.getHeight());

            setResetEnabled(false);
            reloadPlayback();
            refreshCropPreview();
        } else if (id == ResourceIds.ViewIds.rotateButton) {
            // A rotate tap adds 270 degrees. The mirror button toggles anim mode 2 and the flip
            // button toggles anim mode 1.
            rotateMedia(false);
            setResetEnabled(true);
        } else if (id == ResourceIds.ViewIds.mirrorButton) {
            mirrorMedia(true);
            setResetEnabled(true);
        } else if (id == ResourceIds.ViewIds.flipButton) {
            mirrorMedia(false);
            setResetEnabled(true);
        } else if (id == ResourceIds.ViewIds.cropRatioButton) {
            String[] list = new String[]{"原始值", "正方形", "自由"};
            DialogHelper.showListDialog(this, "", list, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // List positions map to original ratio, square and free. Each clears cropRect
                    // so the new mode starts from the full media rect, but only the first two
                    // enable reset.
                    if (which == 0) {
                        setCropMode(modeOriginal);
                        cropRect.setEmpty();
                        setResetEnabled(true);
                    } else if (which == 1) {
                        setCropMode(modeSquare);
                        cropRect.setEmpty();
                        setResetEnabled(true);
                    } else if (which == 2) {
                        CropRotateMirrorActivity.this.setCropMode(modeFree);
                        cropRect.setEmpty();
                    }
                }
            });
        } else if (id == ResourceIds.ViewIds.confirmButton) {
            Intent intent = new Intent();
            RectF rect = cropView.getCropRect();
            Rect crop = null;
            // This is the same flip as in onCreate and is its own inverse, so it converts overlay
            // coordinates back for rotated, mirrored media. The edges are rounded to whole pixels.
            if ((mediaObject.getRotation() == 90 || mediaObject.getRotation() == 270)
                    && (mediaObject.getAnimMode() == 1 || mediaObject.getAnimMode() == 2)) {
                crop = new Rect(Math.round(this.mediaObject.getWidth() - rect.right),
                        Math.round(this.mediaObject.getHeight() - rect.bottom),
                        Math.round(this.mediaObject.getWidth() - rect.left),
                        Math.round(this.mediaObject.getHeight() - rect.top));
            } else {
                crop = new Rect(Math.round(rect.left),
                        Math.round(rect.top),
                        Math.round(rect.right),
                        Math.round(rect.bottom));
            }
            // The crop is written onto the object only now, and its rects are cleared. The object
            // and its extra data are returned under the same keys they arrived with, with a result
            // code of -1 (RESULT_OK).
            mediaObject.setCropRects(crop, crop);
            mediaObject.setRectsWithSize(null, null, 0, 0);
            mediaObject.resetSortWeight();
            intent.putExtra("video_info_key", mediaObject);
            intent.putExtra("extra_media_ob", mediaExtra);
            setResult(-1, intent);
            resultSet = true;
            this.onBackPressed();
        } else if (id == ResourceIds.ViewIds.cancelButton) {
            // Result code 0 (RESULT_CANCELED) returns no data.
            setResult(0);
            resultSet = true;
            onBackPressed();
        }

    }

    /**
     * Clickability doubles as the reset-enabled flag that onCropChanged tests.
     */
    private void setResetEnabled(boolean enable) {
        if (enable) {
            resetText.setClickable(true);
            resetText.setTextColor(getResources().getColor(ResourceIds.DrawableIds.resetEnabledText));
        } else {
            resetText.setTextColor(getResources().getColor(ResourceIds.ColorIds.disabledText));
            resetText.setClickable(false);
        }
    }

    protected final void resetCrop() {
        // setCropMode runs before cropRect is emptied, so it still uses the incoming crop. Later
        // mode changes start from the full frame.
        setCropMode(mediaExtra.getCropMode());
        cropRect.setEmpty();
        setViewVisible(ResourceIds.ViewIds.cropHintView, false);
    }


    final void setCropMode(int mode) {
        // This is the full media rect. It is the overlay's bounds and the default crop when
        // cropRect is empty.
        RectF video = new RectF(0, 0, mediaObject.getWidth(), mediaObject.getHeight());
        if (!isLandscape) {
            TextView last_text = (TextView) findViewById(ResourceIds.ViewIds.titleText);
            if (mode == 0)
                last_text.setText(ResourceIds.StringIds.cropModeFree);
            else if (mode == 1)
                last_text.setText(ResourceIds.StringIds.cropModeSquare);
            else if (mode == 2)
                last_text.setText(ResourceIds.StringIds.cropModeOriginal);
        }
        // The chosen mode is stored in mediaExtra, so confirm returns it and resetCrop can apply
        // it again.
        mediaExtra.setCropMode(mode);
        if (cropRect.isEmpty()) {
            cropRect = video;
        }
        cropView.setCropRect(cropRect, video);
        cropView.setLabel(getText(ResourceIds.StringIds.cropLabel).toString());
        // Any mode other than square or original falls through to free cropping.
        if (mode == modeSquare) {
            cropView.applySquare();
        } else if (mode == modeOriginal) {
            cropView.applyAspect(mediaObject.getWidth(), mediaObject.getHeight());
        } else {
            cropView.applyFree();
        }
    }


    private void refreshCropPreview() {
        // Resumes playback and shows the playing icon for 500 ms, the same feedback as a preview
        // tap.
        playbackView.resume();
        cropView.setOverlayBitmap(BitmapFactory.decodeResource(getResources(), ResourceIds.DrawableIds.playingIndicator));
        cropView.postDelayed(new Runnable() {
            @Override
            public void run() {
                cropView.setOverlayBitmap(null);
            }
        }, 500);
    }

    private void rotateMedia(boolean flag) {
        if (mediaObject != null) {
            cropView.setVisibility(View.INVISIBLE);
            if (mediaObject instanceof VideoObject) {
                VideoObject vo = (VideoObject) mediaObject;
                // Before rotating, a video object with segments has one removed through
                // removeSegment.
                if (vo.getSegmentCount() != 0) {
                    vo.removeSegment();
                }
            }
            int rotation = mediaObject.getRotation();
            // Crop and rects are cleared because they were laid out for the old orientation.
            mediaObject.setRectsWithSize(null, null, 0, 0);
            mediaObject.setCropRects(null, null);
            if (flag) {
                // The rotation is added without wrapping here: true adds 180, false adds 270, so
                // 90 becomes 360 on a plain rotate.
                mediaObject.setRotation(rotation + 180);
            } else {
                mediaObject.setRotation(rotation + 270);
            }
            ((PreviewFrameLayout) findViewById(ResourceIds.ViewIds.previewFrame)).setAspectRatio((double) mediaObject.getWidth() / mediaObject.getHeight());
            reloadPlayback();
            refreshCropPreview();
        }
    }

    private void mirrorMedia(boolean flag) {
        cropView.setVisibility(View.INVISIBLE);
        // Each button toggles its own anim mode. If the other mode is active, it is cleared and
        // 180 degrees are added instead, since the two mirrors together equal a half turn.
        if (flag) {
            if (2 == mediaObject.getAnimMode())
                mediaObject.setAnimMode(0);
            else if (1 == mediaObject.getAnimMode()) {
                mediaObject.setAnimMode(0);
                rotateMedia(true);
            } else
                mediaObject.setAnimMode(2);

        } else {
            if (1 == mediaObject.getAnimMode())
                mediaObject.setAnimMode(0);
            else if (2 == mediaObject.getAnimMode()) {
                mediaObject.setAnimMode(0);
                rotateMedia(true);
            } else
                mediaObject.setAnimMode(1);

        }
        reloadPlayback();
        refreshCropPreview();
    }

    private void reloadPlayback() {
        // reset then addMedia rebuilds the preview from the changed object.
        playbackView.reset();
        playbackView.addMedia(mediaObject);

    }

    private EnhanceVideoEditor.InfoListener progressListener = new EnhanceVideoEditor.InfoListener() {
        @Override
        public boolean onInfo(int infoType, Object obj) {
            // Info type 2 shows a loading dialog. It is dismissed once playback starts or fails,
            // and returning false lets other handling continue.
            if (infoType == 2) {
                DialogHelper.showLoading(CropRotateMirrorActivity.this, "加载中...", false, null);
            }
            return false;
        }
    };
}
