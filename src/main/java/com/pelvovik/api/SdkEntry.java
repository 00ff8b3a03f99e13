/*
 * Public entry point a host app uses to start the editor and talk to it. initialize must come
 * first. It sets up configuration, storage paths, mode data, masks and the host callback, and it
 * sets the flag that appKeyIsInvalid checks before every editor launch. editMedia and editDraft
 * start EditActivity with extras, while the onContinue and onSelectMedia methods send in-process
 * broadcasts for the editor screen. getSize and clearThumbNail measure and empty the temp and
 * thumbnail folders.
 */
package com.pelvovik.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alvaza.AlvaZa;
import com.pelvovik.activity.EditActivity;
import com.pelvovik.callback.IExportCallBack;
import com.pelvovik.callback.ISdkCallBack;
import com.pelvovik.manager.MaskManager;
import com.pelvovik.utils.AppConfiguration;
import com.pelvovik.utils.ModeDataUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.cache.ThumbNailCache;

import java.io.File;
import java.util.ArrayList;

/**
 * 编辑 SDK 入口
 */
public class SdkEntry {

    public static final String TAG = "SdkEntry";

    /**
     * 编辑界面的媒体路径列表 (ArrayList&lt;String&gt;)
     */
    public static final String EXTRA_MEDIA_LIST = "extra_media_list";

    /**
     * 编辑界面打开的草稿 id (int)
     */
    public static final String EXTRA_DRAFT_ID = "extra_draft_id";

    /**
     * 继续导出 (自定义导出引导之后): 广播与其参数
     */
    public static final String MSG_EXPORT = "msg_export";
    public static final String MSG_EXPORT_WATERMARK = "msg_export_watermark";
    public static final String MSG_EXPORT_TEMPLATE = "msg_export_template";
    /**
     * 宿主相册选好的媒体: 广播与其路径列表
     */
    public static final String MSG_ALBUM = "msg_album";
    public static final String MSG_ALBUM_LIST = "msg_album_list";

    private static final String NOT_SUPPORTED_CPU_ARCH = "Not supported CPU architecture!";
    private static final String SDK_NOT_INITIALIZED_INFO = "UISdk not initialized!";

    /**
     * Created lazily by getSdkService and reused for later calls.
     */
    private static SdkService sdkService;
    /**
     * Set only by initialize; nothing here clears it.
     */
    private static boolean mIsInitialized;

    /**
     * The first call reads saved configurations through AppConfiguration, whose context is set in
     * initialize.
     */
    public static SdkService getSdkService() {
        if (sdkService == null) {
            sdkService = new SdkService();
        }
        return sdkService;
    }

    /**
     * 请在其他所有设置之前调用
     *
     * @param cacheFilePath 自定义存储路径 空则使用默认
     * @param callBack      宿主的回调
     */
    public static boolean initialize(Context context, String appKey, String cacheFilePath, ISdkCallBack callBack) {
        AppConfiguration.initContext(context);
        PathUtils.initialize(context, TextUtils.isEmpty(cacheFilePath) ? null : new File(cacheFilePath));
        ModeDataUtils.init(appKey, context);
        MaskManager.getInstance().init(context);
        SdkEntryHandler.getInstance().setCallBack(callBack);
        mIsInitialized = true;
        // Always returns true; the result carries no failure information.
        return true;
    }

    /**
     * 自定义导出引导 (ExportConfiguration.isUseCustomExportGuide) 的回调
     */
    public static void registerExportCallBack(IExportCallBack callBack) {
        SdkEntryHandler.getInstance().setExportCallBack(callBack);
    }

    /**
     * Returns true, meaning invalid, before asking AlvaZa about the key when the CPU is
     * unsupported or initialize has not run.
     */
    public static boolean appKeyIsInvalid(Context context) {
        // The CPU check runs first, so an unsupported device is rejected even after initialize.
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
     * 编辑媒体
     *
     * @param mediaList   媒体路径
     * @param checkFile   只编辑存在的文件 (一个也不存在时不打开)
     * @param requestCode 大于 0 且 context 是 Activity 时等待结果
     * @return 是否打开了编辑界面
     */
    public static boolean editMedia(Context context, ArrayList<String> mediaList, boolean checkFile, int requestCode) {
        // Empty input and a failed key check both return false before any intent is built.
        if (context == null || mediaList == null || mediaList.isEmpty() || appKeyIsInvalid(context)) {
            return false;
        }
        ArrayList<String> list = new ArrayList<>();
        for (String path : mediaList) {
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            if (!checkFile || new File(path).exists() || path.startsWith("content://")) {
                list.add(path);
            }
        }
        if (list.isEmpty()) {
            return false;
        }
        Intent intent = new Intent(context, EditActivity.class);
        intent.putStringArrayListExtra(EXTRA_MEDIA_LIST, list);
        // Waiting for a result needs an Activity. A non-Activity context must add
        // FLAG_ACTIVITY_NEW_TASK, as Android requires when an activity is started outside an
        // activity task.
        if (context instanceof Activity && requestCode > 0) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
        return true;
    }

    /**
     * 编辑草稿 (DraftManager 保存的)
     *
     * @param requestCode 大于 0 且 context 是 Activity 时等待结果
     * @return 是否打开了编辑界面
     */
    public static boolean editDraft(Context context, int draftId, int requestCode) {
        // draftId is passed through unchecked; EditActivity receives it as an int extra.
        if (context == null || appKeyIsInvalid(context)) {
            return false;
        }
        Intent intent = new Intent(context, EditActivity.class);
        intent.putExtra(EXTRA_DRAFT_ID, draftId);
        if (context instanceof Activity && requestCode > 0) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
        return true;
    }

    /**
     * 宿主的导出引导结束后继续导出视频
     *
     * @param watermark 是否加水印 (还要 ExportConfiguration 允许)
     */
    public static void onContinueExport(Context context, boolean watermark) {
        Intent intent = new Intent(MSG_EXPORT);
        intent.putExtra(MSG_EXPORT_WATERMARK, watermark);
        // LocalBroadcastManager delivers only inside this process, to receivers registered for
        // MSG_EXPORT.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 宿主自己的相册 (UIConfiguration.isUseCustomAlbum) 选好后把媒体交回编辑界面
     */
    public static void onSelectMedia(Context context, ArrayList<String> mediaList) {
        Intent intent = new Intent(MSG_ALBUM);
        // mediaList is sent as given, null or empty included; no filtering happens here as it does
        // in editMedia.
        intent.putStringArrayListExtra(MSG_ALBUM_LIST, mediaList);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 宿主的导出引导结束后继续导出模板
     */
    public static void onContinueExportTemplate(Context context) {
        // Carries no extras, unlike MSG_EXPORT with its watermark flag.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(MSG_EXPORT_TEMPLATE));
    }

    /**
     * 可清理的缓存大小 (字节): 临时文件与缩略图
     */
    public static long getSize() {
        // Sums the temporary folder and the thumbnail folder as PathUtils measures them.
        return PathUtils.getSize(PathUtils.getRdTempPath()) + PathUtils.getSize(PathUtils.getThumbnailPath());
    }

    /**
     * 清理缓存: 内存与磁盘上的缩略图, 以及临时文件
     */
    public static void clearThumbNail() {
        // The memory cache is cleared too, so thumbnails are not served from memory after their
        // files are gone.
        ThumbNailCache.getInstance().clear();
        deleteChildren(new File(PathUtils.getThumbnailPath()));
        deleteChildren(new File(PathUtils.getRdTempPath()));
    }

    private static void deleteChildren(File dir) {
        // listFiles returns null when the folder is missing or is not a directory, and then
        // nothing is deleted; the folder itself is always kept.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                PathUtils.deleteFile(file.getAbsolutePath());
            }
        }
    }
}
