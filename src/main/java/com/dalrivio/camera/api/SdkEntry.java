/*
 * Static entry point of the camera SDK. initialize sets up the app context, storage paths, key
 * data and music data and marks the SDK ready, after which record can open RecorderActivity. The
 * other launch methods start the same activity for a result, with extras selecting a template or a
 * photo-only or video-only mode. onExitApp shuts down music data, the recorder core and the HTTP
 * client, and the configuration service is created lazily on first request.
 */
package com.dalrivio.camera.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alvaza.AlvaZa;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.net.HttpClient;
import com.alvaza.recorder.api.RecorderCore;
import com.dalrivio.camera.activity.RecorderActivity;
import com.dalrivio.camera.helper.SDMusicData;
import com.dalrivio.camera.model.AETemplateInfo;
import com.dalrivio.camera.ui.AppConfiguration;
import com.pelvovik.utils.ModeDataUtils;
import com.dalrivio.camera.utils.PathUtils;

import java.io.File;

/**
 * 入口
 */
public class SdkEntry {
    public static final String TAG = "CameraSdkEntry";
    public static final int RESULT_TYPE_VIDEO = 0;
    public static final int RESULT_TYPE_VIDEO_EDIT = 1;
    public static final int RESULT_CAMERA_TO_ALBUM = 0x0a;

    public static final String INTENT_KEY_VIDEO_PATH = "intent_key_video_path"; //录制返回的视频路径
    public static final String INTENT_KEY_USE_MV_EDIT = "intent_key_use_mv_edit"; //编辑后返回是否使用mv 编辑
    public static final String INTENT_KEY_ACTION = "intent_key_action"; //点击了导出或者分享按钮
    public static final String INTENT_KEY_PICTURE_PATH = "intent_key_picture_path"; //录制返回的视频截图路径
    public static final String INTENT_KEY_VIDEO_LIST_PATH = "intent_key_video_list_path"; //录制返回的多个分段视频路径
    public static final String INTENT_EXTRA_SCENE = "intent_extra_scene"; //返回的一些场景

    private static final String NOT_SUPPORTED_CPU_ARCH = "Not supported CPU architecture!";    //设备不兼容
    private static final String SDK_NOT_INITIALIZED_INFO = "CameraUISdk not initialized!";    //未初始化
    public static final String LOW_API_LEVEL_16 = "Low API level, need 16+.";   //设备不兼容
    public static final String LOW_API_LEVEL_18 = "Low API level, need 18+.";   //设备不兼容
    /**
     * Public and mutable; getSdkService fills it on first use, and SdkService's package-private
     * constructor keeps creation inside this package.
     */
    public static SdkService sdkService;
    /**
     * Set only by initialize and read by appKeyIsInvalid; it is never cleared, not even by
     * onExitApp.
     */
    private static boolean mIsInitialized;

    public static SdkService getSdkService() {
        if (sdkService == null) {
            sdkService = new SdkService();
        }
        return sdkService;
    }


    /**
     * 请在其他所有设置之前调用
     *
     * @param context
     * @param cacheFilePath 自定义存储路径 空则使用默认
     */
    public static boolean initialize(Context context, String appKey, String cacheFilePath) {
        // The context goes first because SdkService reads its preferences through
        // AppConfiguration.
        AppConfiguration.initContext(context);
        //判断路径
        PathUtils.initialize(context, TextUtils.isEmpty(cacheFilePath) ? null : new File(cacheFilePath));
        ModeDataUtils.init(appKey, context);
        SDMusicData.getInstance().initilize(context);
        // Set only after every earlier step has returned, so an exception in one of them leaves
        // the SDK uninitialized; the method always returns true.
        mIsInitialized = true;
        return true;
    }

    /**
     * 跳转录制
     *
     * @param context
     */
    public static void record(Context context, int requestCode) {
        if (appKeyIsInvalid(context)) {
            return;
        }
        if (CoreUtils.hasJELLY_BEAN_MR2()) {
            Intent intent = new Intent(context, RecorderActivity.class);

            // Only an Activity with a positive requestCode gets a result back; any other context,
            // or a requestCode of 0 or less, starts the activity without one.
            if (context instanceof Activity && requestCode > 0) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        } else {
            Log.e(TAG, LOW_API_LEVEL_18);
        }
    }

    /****
     * 跳转录制
     * @param context
     * @param ae_info
     * @param action
     */
    public static void gotoRecorderTemplate(final Context context, AETemplateInfo ae_info, int action) {
        Intent intent = new Intent(context, RecorderActivity.class);
        // The context must be an Activity, because the cast below throws ClassCastException
        // otherwise; this path does not call appKeyIsInvalid.
        intent.putExtra("ae_Info", ae_info);
        ((Activity) context).startActivityForResult(intent, action);

    }

    /**
     * 跳转相机拍照
     *
     * @param context
     */
    public static void onPhotoCamera(Context context, int requestCode) {
        Intent intent = new Intent(context, RecorderActivity.class);
        intent.putExtra("edit_camera_way", true);
        // only_mode is 2 here and 1 in onVideoCamera, and edit_camera_way marks both launches;
        // like gotoRecorderTemplate, both require an Activity context.
        intent.putExtra("only_mode", 2);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }


    /**
     * 跳转相机拍摄视频
     *
     * @param context
     */
    public static void onVideoCamera(Context context, int requestCode) {
        Intent intent = new Intent(context, RecorderActivity.class);
        intent.putExtra("edit_camera_way", true);
        intent.putExtra("only_mode", 1);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }


    /**
     * Returns true, meaning invalid, before asking AlvaZa about the key when the CPU is
     * unsupported or initialize has not run.
     */
    public static boolean appKeyIsInvalid(Context context) {
        if (!AlvaZa.isSupportCPUArch()) {
            Log.e(TAG, NOT_SUPPORTED_CPU_ARCH);
            return true;
        }
        if (!mIsInitialized) {
            Log.e(TAG, SDK_NOT_INITIALIZED_INFO);
            return true;
        }
        return !AlvaZa.checkAppKey(context);
    }

    /**
     * 退出时释放资源
     *
     * @param activity
     */
    public static void onExitApp(Context activity) {
        // Shuts down shared SDK services, but mIsInitialized stays true, so appKeyIsInvalid does
        // not report the SDK as uninitialized afterwards.
        SDMusicData.getInstance().close();
        RecorderCore.onDestory();
        HttpClient.ShutDown();
    }

}
