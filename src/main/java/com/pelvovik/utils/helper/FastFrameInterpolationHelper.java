/*
 * Runs a frame-interpolation export of a trimmed, speed-adjusted clip into a temp MP4, shows a
 * progress dialog, and returns the output path through a Callback. The two static methods swap a
 * MediaObject's source. copy builds an object on a new path and saves the original path, speed and
 * trim in a SrcMedia on the VideoOb tag; restore rebuilds from that SrcMedia and clears it. Both
 * reapply the timeline range and the animations kept on the VideoOb, so restore needs a VideoOb
 * that still holds the SrcMedia set by copy.
 */
package com.pelvovik.utils.helper;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.WindowManager;

import com.pelvovik.R;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.SrcMedia;
import com.pelvovik.model.VideoOb;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.MediaObject;
import com.alvaza.models.SpeedCurvePoint;
import com.alvaza.utils.ExportUtils;

import java.util.List;

public class FastFrameInterpolationHelper {
    private static final String TAG = "InterpolationHelper";

    /**
     * Output goes to a fresh temp name; the callback gets that path on success and null on
     * failure, and if building the MediaObject throws, the error is only logged and the callback
     * is never called.
     */
    public void export(final Activity mActivity, MediaObject obj, Callback callback) {
        final String dst = PathUtils.getTempFileNameForSdcard("VIDEO", "mp4");
        try {
            MediaObject mediaObject = new MediaObject(mActivity.getApplicationContext(), obj.getMediaPath());
            mediaObject.setTimeRange(obj.getTrimStart(), obj.getTrimEnd());
            List<SpeedCurvePoint> curvePoints = obj.getSpeedCurvePoints();
            // A non-empty speed curve is used in place of the constant speed.
            if (curvePoints.size() > 0) {
                mediaObject.setSpeed(curvePoints);
            } else {
                mediaObject.setSpeed(obj.getSpeed());
            }
            Log.e(TAG, "export: " + mediaObject);

            // Start time, used only to log how long the export took.
            final long st = System.currentTimeMillis();
            ExportUtils.fastFrameInterpolation(mActivity, mediaObject, dst, new ExportListener() {
                private LoadingDialog mLoadingDialog;
                // Set by the dialog's cancel action and read by onExporting, which then returns
                // false.
                private boolean cancelSave = false;

                @Override
                public void onExportStart() {
                    // The dialog is built once per export and reused if onExportStart fires again.
                    if (mLoadingDialog == null) {
                        mLoadingDialog = new LoadingDialog.Builder(mActivity)
                                .setCancelable(false)
                                .setCanceledOnTouchOutside(false)
                                .setListener(() -> {
                                    Utils.autoToastNormal(mActivity, R.string.vemultitrack_cancel_fast_frame_interpolation_toast);
                                    if (mLoadingDialog != null) {
                                        mLoadingDialog.dismiss();
                                    }
                                    cancelSave = true;
                                }).create();
                    }
                    mLoadingDialog.show();
                    // Keeps the screen on during the export; onExportEnd clears the flag.
                    mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }

                @Override
                public boolean onExporting(int share, int total) {
                    LogUtil.i(TAG, "onExporting: " + share + "/" + total);
                    if (mLoadingDialog != null) {
                        // The percentage is computed in float: a share of 50 out of 200 gives 50 *
                        // 100f / 200 = 25.0%.
                        mLoadingDialog.setProgress(mActivity.getString(R.string.vemultitrack_fast_frame_interpolation_msg)
                                + "\n" + share * 100f / total + "%");
                    }
                    // Returning false tells the exporter to stop, which happens once the user has
                    // cancelled.
                    return !cancelSave;
                }

                @Override
                public void onExportEnd(int result, int extra, String path) {
                    Log.e(TAG, "onExportEnd: " + result + " " + extra + " " + path + " mediaObject:" + obj.getDuration() + "<>" + VirtualVideo.getMediaInfo(dst, null) + " " + (System.currentTimeMillis() - st));
                    if (mLoadingDialog != null) {
                        mLoadingDialog.dismiss();
                        mLoadingDialog = null;
                    }
                    mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    // Any result at or above RESULT_SUCCESS counts as success; the callback gets
                    // dst, not the path argument.
                    if (result >= VirtualVideo.RESULT_SUCCESS) {
                        callback.result(dst);
                    } else {
                        callback.result(null);
                    }
                }
            });
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }


    /**
     * 复制一个新的MediaObject
     *
     * @param mPath 新的资源地址
     */
    public static MediaObject copy(Context context, MediaObject mMediaObject, String mPath) {
        // The source's VideoOb, from initVideoOb, ends up as the new object's tag.
        VideoOb videoOb = VideoObHelper.initVideoOb(mMediaObject);
        MediaObject newObject = null;
        try {
            newObject = new MediaObject(context, mPath);
            // Rect and clip are set first; CopyHelper then replaces the placement with corner
            // points only when the source isn't rect-based.
            newObject.setShowRectF(mMediaObject.getShowRectF());
            newObject.setClipRect(mMediaObject.getClipRect());
            CopyHelper.copy(newObject, mMediaObject);

            //拷贝
            SrcMedia srcMedia = new SrcMedia(mMediaObject.getMediaPath(), mMediaObject.getSpeed(), mMediaObject.getSpeedHoldPitch(),
                    mMediaObject.getSpeedCurvePoints(), mMediaObject.getTrimStart(), mMediaObject.getTrimEnd());
            // The SrcMedia keeps the original path, speed, pitch flag, curve and trim, which
            // restore reads back later.
            srcMedia.setTrimInfo(videoOb); //设置裁剪起始
            videoOb.setSrcMedia(srcMedia);
            // 裁剪范围更改
            videoOb.resetTrim(newObject);
            //时间线位置
            newObject.setTimelineRange(mMediaObject.getTimelineFrom(), mMediaObject.getTimelineTo());
            // Clears the VideoOb's pack here; restore does not do this.
            videoOb.setVideoObjectPack(null);
            AnimInfo animInfo = videoOb.getGroupAnimInfo(); //设置动画
            // A group animation is used if present; otherwise the entry animation (1) and exit
            // animation (2) are each set only when present.
            if (animInfo != null) {
                newObject.setAnimation(1, animInfo.getAnimId(), animInfo.getAnimDuration());
            } else { //入场动画  出场动画

                AnimInfo inAnimInfo = videoOb.getInAnimInfo();
                if (inAnimInfo != null)
                    newObject.setAnimation(1, inAnimInfo.getAnimId(), inAnimInfo.getAnimDuration());
                AnimInfo outAnimInfo = videoOb.getOutAnimInfo();
                if (outAnimInfo != null)
                    newObject.setAnimation(2, outAnimInfo.getAnimId(), outAnimInfo.getAnimDuration());
            }
            // Tagging with the updated VideoOb links the new object to its SrcMedia for a later
            // restore.
            newObject.setTag(videoOb); //设置对象标识
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            // Callers get null on failure and must check before using the result.
            return null;
        }
        return newObject;
    }


    /**
     * 恢复为原始的MediaObject
     */
    public static MediaObject restore(Context context, MediaObject mMediaObject) {
        // srcMedia comes from an earlier copy; if the VideoOb has none, srcMedia.getSrc() below
        // throws.
        VideoOb videoOb = VideoObHelper.initVideoOb(mMediaObject);
        SrcMedia srcMedia = videoOb.getSrcMedia();
        MediaObject newObject = null;
        try {
            // Rebuilds on the saved original path, not on mMediaObject's current one.
            newObject = new MediaObject(context, srcMedia.getSrc());
            newObject.setShowRectF(mMediaObject.getShowRectF());
            newObject.setClipRect(mMediaObject.getClipRect());
            CopyHelper.copy(newObject, mMediaObject);
            //拷贝
            videoOb.setSrcMedia(null); //先恢复为空
            // 裁剪范围更改
            videoOb.resetTrim(srcMedia);
            //速率控制给新的VideoObject
            newObject.setSpeed(srcMedia.getSpeed(), srcMedia.isSpeedHoldPitch());
            // The constant speed and pitch flag are applied first, then the curve points, all from
            // the saved SrcMedia.
            newObject.setSpeed(srcMedia.getCurvePoints());
            // Trim comes back from the saved range, not from mMediaObject.
            newObject.setTimeRange(srcMedia.getTrimStart(), srcMedia.getTrimEnd());
            //时间线位置
            newObject.setTimelineRange(mMediaObject.getTimelineFrom(), mMediaObject.getTimelineTo());
            // Same animation rule as copy: the group animation first, otherwise entry and exit.
            AnimInfo animInfo = videoOb.getGroupAnimInfo(); //设置动画
            if (animInfo != null) {
                newObject.setAnimation(1, animInfo.getAnimId(), animInfo.getAnimDuration());
            } else { //入场动画  出场动画

                AnimInfo inAnimInfo = videoOb.getInAnimInfo();
                if (inAnimInfo != null)
                    newObject.setAnimation(1, inAnimInfo.getAnimId(), inAnimInfo.getAnimDuration());
                AnimInfo outAnimInfo = videoOb.getOutAnimInfo();
                if (outAnimInfo != null)
                    newObject.setAnimation(2, outAnimInfo.getAnimId(), outAnimInfo.getAnimDuration());
            }
            //设置对象标识
            newObject.setTag(videoOb);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            // As in copy, null is returned on failure.
            return null;
        }

        return newObject;
    }

    public interface Callback {
        void result(String path);
    }
}
