/*
 * Supplies two callback objects for the SDK: sdkCallBack logs video results by their numeric type
 * and opens activities for trim confirmation and for picking a photo or video, and sdkExportBack
 * puts an ad dialog in front of export. Both export paths share mAdDialog, so a request arriving
 * while any of their dialogs is showing is ignored. Only confirming the dialog continues the
 * export through SdkEntry; cancelling just dismisses it. getCallBack and getExportCallBack return
 * the same instances on every call.
 */
package com.ve.demo;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.util.Log;

import com.pelvovik.api.SdkEntry;
import com.pelvovik.callback.IExportCallBack;
import com.pelvovik.callback.ISdkCallBack;
import com.ve.demo.dialog.AdDialog;

/**
 * sdk事件管理类
 */
public class SdkHandler {

    private final String TAG = "SdkHandler";
    /**
     * Holds the most recent ad dialog; both export callbacks read and replace it, so a showing
     * template-export dialog also blocks a plain export and the other way round.
     */
    private AdDialog mAdDialog;

    private final ISdkCallBack sdkCallBack = new ISdkCallBack() {
        @Override
        @Deprecated
        public void onGetVideoPath(Context activity, int type, String outputPath) {
            // Type codes as logged: 1 simple recording, 2 record and edit, 3 ordinary editor, 4
            // ordinary trim, 5 fixed-duration trim; only type 5 logs outputPath, and any other
            // value logs at error level.
            if (type == 3) {
                Log.i(TAG, "getvideoPath  ordinary editor");

            } else if (type == 1) {
                Log.i(TAG, "getvideoPath  simple recording");

            } else if (type == 2) {
                Log.i(TAG, "getvideoPath  record and edit");

            } else if (type == 4) {
                Log.i(TAG, "getvideoPath  ordinary trim");

            } else if (type == 5) {
                Log.i(TAG, "getvideoPath  fixed duration trim " + outputPath);
            } else {
                Log.e(TAG, "getvideoPath  unknown");
            }
        }

        @Override
        public void onGetVideoTrimTime(Context activity, int type, float start, float end) {
            if (type == 4) {
                Log.i(TAG, "onGetVideoTrimTime  ordinary trim");
            } else if (type == 5) {
                Log.i(TAG, "onGetVideoTrimTime   fixed duration trim ");
            } else {
                Log.e(TAG, "onGetVideoTrimTime  unknown");
            }
        }

        @Override
        public void onGetVideoTrim(Context activity, int type) {
            if (type == 4) {
                Log.i(TAG, "onGetVideoTrimTime  normal trim confirmation button");
            } else if (type == 5) {
                Log.i(TAG, "onGetVideoTrimTime  fixed duration trim confirmation button");
            } else {
                Log.e(TAG, "onGetVideoTrimTime  unknown");
            }
            // DialogActivity is started after logging for every type, including unknown ones.
            activity.startActivity(new Intent(activity, DialogActivity.class));
        }

        @Override
        public void onGetPhoto(Context activity) {
            Intent intent = new Intent(activity, AlbumActivity.class);
            // The external images collection URI goes in as intent data; onGetVideo differs only
            // in passing the video collection URI.
            intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            activity.startActivity(intent);
        }

        @Override
        public void onGetVideo(Context activity) {
            Intent intent = new Intent(activity, AlbumActivity.class);
            intent.setData(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            activity.startActivity(intent);
        }
    };
    private final IExportCallBack sdkExportBack = new IExportCallBack() {
        @Override
        public void onExport(Context context) {
            // Example: a second export tap while the dialog is up returns here without building
            // another dialog.
            if (mAdDialog != null && mAdDialog.isShowing()) {
                return;
            }
            //添加广告时，使用该回调替代onContinueExport
            mAdDialog = new AdDialog.Builder(context)
                    .setListener(new AdDialog.OnClickAdListener() {
                        @Override
                        public void onSure() {
                            // Dismisses before continuing, so the dialog is gone when SdkEntry
                            // resumes the export with the same context.
                            mAdDialog.dismiss();
                            SdkEntry.onContinueExport(context, true);
                        }

                        @Override
                        public void onCancel() {
                            mAdDialog.dismiss();
                        }
                    })
                    .create();
            // Shown right after create; the guard above depends on isShowing turning true here.
            mAdDialog.show();
        }

        @Override
        public void onExportTemplate(Context context) {
            if (mAdDialog != null && mAdDialog.isShowing()) {
                return;
            }
            //添加广告时，使用该回调替代onContinueExportTemplate
            mAdDialog = new AdDialog.Builder(context)
                    .setListener(new AdDialog.OnClickAdListener() {
                        @Override
                        public void onSure() {
                            mAdDialog.dismiss();
                            // Same confirm flow as onExport, but continues the template export
                            // instead.
                            SdkEntry.onContinueExportTemplate(context);

                        }

                        @Override
                        public void onCancel() {
                            mAdDialog.dismiss();
                        }
                    })
                    .create();
            mAdDialog.show();
        }
    };

    public ISdkCallBack getCallBack() {
        return sdkCallBack;
    }

    public IExportCallBack getExportCallBack() {
        return sdkExportBack;
    }
}
