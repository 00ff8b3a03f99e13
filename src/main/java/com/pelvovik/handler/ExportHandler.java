package com.pelvovik.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.text.TextUtils;

import com.pelvovik.R;
import com.pelvovik.manager.DataManager;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;

/**
 * 导出: builds a video from the screen's data (the callback's addData) and exports it with a
 * progress dialog; a draft or a finished video can be exported too (template making).
 */
public class ExportHandler {

    /**
     * ExportInfo video type of a GIF
     */
    private static final int VIDEO_TYPE_GIF = 1;
    /**
     * The length of an animated cover (s)
     */
    private static final float COVER_DURATION = 2f;

    private final Context mContext;
    private final ExportStatueCallBack mCallBack;
    private VirtualVideo mVirtualVideo;
    private boolean mCancel = false;

    public ExportHandler() {
        this(null, null);
    }

    public ExportHandler(Context context, ExportStatueCallBack callBack) {
        mContext = context;
        mCallBack = callBack;
    }

    /**
     * Exports what the callback adds.
     *
     * @param isWatermark the SDK's watermark is added
     * @param silent      no progress dialog
     * @param videoType   the export type of ExportInfo (1: GIF)
     */
    public void onExport(boolean isWatermark, VideoConfig config, boolean silent, int videoType) {
        mCancel = false;
        mVirtualVideo = new VirtualVideo();
        if (mCallBack != null) {
            mCallBack.addData(mVirtualVideo);
        }
        if (isWatermark) {
            addWatermark(config);
        }
        final String path = videoType == VIDEO_TYPE_GIF ? PathUtils.getTempFileNameForSdcard("export", "gif")
                : PathUtils.getMp4FileNameForSdcard();
        mVirtualVideo.export(mContext, path, config, new ExportListener() {
            @Override
            public void onExportStart() {
                if (!silent) {
                    SysAlertDialog.showLoadingDialog(mContext, mContext.getString(R.string.exporting));
                }
            }

            @Override
            public boolean onExporting(int current, int total) {
                if (!silent && total > 0) {
                    SysAlertDialog.showLoadingDialog(mContext, mContext.getString(R.string.exporting)
                            + " " + (current * 100 / total) + "%");
                }
                return !mCancel;
            }

            @Override
            public void onExportEnd(int result, int outDuration, String savePathString) {
                SysAlertDialog.cancelLoadingDialog();
                release();
                if (mCallBack == null) {
                    return;
                }
                if (result >= VirtualVideo.RESULT_SUCCESS) {
                    mCallBack.onSuccess(path);
                } else {
                    mCallBack.onCancel();
                }
            }
        });
    }

    /**
     * The SDK's watermark (the icon_watermark.png asset the watermark panel shows) in the bottom
     * right corner, a fifth of the width; nothing when the app has no such asset.
     */
    private void addWatermark(VideoConfig config) {
        addWatermark(config, mContext);
    }

    private void addWatermark(VideoConfig config, Context context) {
        String path = PathUtils.getAssetFileNameForSdcard("icon_watermark", ".png");
        if (!PathUtils.fileExists(path)
                && CoreUtils.assetRes2File(context.getAssets(), "icon_watermark.png", path) <= 0) {
            return;
        }
        try {
            MediaObject watermark = new MediaObject(context, path);
            float videoAsp = config.getAspectRatio() > 0 ? config.getAspectRatio() : 1;
            float mediaAsp = (float) watermark.getWidth() / Math.max(1, watermark.getHeight());
            float w = 0.2f;
            float h = Math.min(1, w * videoAsp / Math.max(0.01f, mediaAsp));
            watermark.setShowRectF(new RectF(1 - 0.03f - w, 1 - 0.03f * videoAsp - h, 1 - 0.03f, 1 - 0.03f * videoAsp));
            mVirtualVideo.setWatermark(watermark);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops a running export; the callback gets onCancel.
     */
    public void cancel() {
        mCancel = true;
    }

    private void release() {
        if (mVirtualVideo != null) {
            mVirtualVideo.release();
            mVirtualVideo = null;
        }
    }

    /**
     * Exports a draft as it was saved.
     *
     * @param isWatermark the SDK's watermark is added
     */
    public void export(Context context, ShortVideoInfoImp info, String path, boolean isWatermark,
                       ExportListener listener) throws InvalidArgumentException {
        mVirtualVideo = new VirtualVideo();
        DataManager.loadShort(mVirtualVideo, info);
        VideoConfig config = new VideoConfig();
        float asp = info.getProportionAsp();
        if (asp > 0) {
            config.setAspectRatio(info.getPreviewWidth() > 0 ? info.getPreviewWidth() : 720, asp);
        }
        if (isWatermark) {
            addWatermark(config, context);
        }
        mVirtualVideo.export(context, path, config, new ExportListener() {
            @Override
            public void onExportStart() {
                listener.onExportStart();
            }

            @Override
            public boolean onExporting(int current, int total) {
                return listener.onExporting(current, total);
            }

            @Override
            public void onExportEnd(int result, int outDuration, String savePathString) {
                release();
                listener.onExportEnd(result, outDuration, savePathString);
            }
        });
    }

    /**
     * 封面: the first seconds of videoPath, width px wide, into coverPath.
     *
     * @param proportion width / height of the cover
     */
    public void exportCover(Context context, String coverPath, String videoPath, float proportion, int width,
                            ExportListener listener) {
        try {
            MediaObject mediaObject = new MediaObject(context, videoPath);
            float duration = mediaObject.getDuration();
            if (duration > COVER_DURATION) {
                mediaObject.setTimeRange(0, COVER_DURATION);
            }
            Scene scene = VirtualVideo.createScene();
            scene.addMedia(mediaObject);
            mVirtualVideo = new VirtualVideo();
            mVirtualVideo.addScene(scene);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            listener.onExportEnd(-1, 0, coverPath);
            return;
        }
        if (proportion <= 0) {
            proportion = 1;
        }
        int height = Math.max(2, (int) (width / proportion)) / 2 * 2;
        VideoConfig config = new VideoConfig();
        config.setVideoSize(width, height);
        mVirtualVideo.export(context, coverPath, config, new ExportListener() {
            @Override
            public void onExportStart() {
                listener.onExportStart();
            }

            @Override
            public boolean onExporting(int current, int total) {
                return listener.onExporting(current, total);
            }

            @Override
            public void onExportEnd(int result, int outDuration, String savePathString) {
                release();
                listener.onExportEnd(result, outDuration, savePathString);
            }
        });
    }

    /**
     * After an export: the video goes back to the screen that started the editor.
     */
    public static void gotoNext(Activity activity, String path) {
        if (activity == null || TextUtils.isEmpty(path)) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("edit_result", path);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    /**
     * What the screen exported from gives and is told.
     */
    public interface ExportStatueCallBack {

        void onSuccess(String path);

        void onCancel();

        /**
         * Adds the screen's media and edits to virtualVideo.
         */
        void addData(VirtualVideo virtualVideo);
    }
}
