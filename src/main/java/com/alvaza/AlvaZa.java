package com.alvaza;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import com.alvaza.base.auth.AlvaZaAuth;
import com.alvaza.exception.InitializeException;
import com.alvaza.models.MVInfo;
import com.alvaza.models.VisualCustomFilter;
import com.alvaza.models.mv.ThemeInfo;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;

/**
 * 关于VECore.
 */
public final class AlvaZa {

    /**
     * Every public method delegates to CoreHelper. This class keeps no state beyond this log tag.
     */
    private static final String TAG = "AlvaZa";


    /**
     * 是否加载外部库.
     *
     * @return true if external mode; otherwise false, default, built-in libraries.
     */
    public static boolean isLoadLibrayExternal() {
        return CoreHelper.isLoadLibrayExternal();
    }

    /**
     * 设置插件包的路径
     *
     * @param pluginPath 插件的安装路径
     */
    public static void setPluginKit(File pluginPath) {
        CoreHelper.setPluginKit(pluginPath);
    }

    /**
     * 库模式.
     *
     * @param mode the mode
     */
    public static void setLoadLibraryMode(LoadLibraryMode mode) {
        // Any mode other than External, null included, maps to Default. AlvaZaHelper reads this
        // mode once, in its static initializer, so the mode must be set before AlvaZaHelper is
        // first used.
        CoreHelper.setLoadLibraryMode(mode == LoadLibraryMode.External ? CoreHelper.LoadLibraryMode.External : CoreHelper.LoadLibraryMode.Default);
    }

    /**
     * Checks if is initialized.
     *
     * @return true, if is initialized
     */
    public static boolean isInitialized() {
        return CoreHelper.isInitialized();
    }

    /**
     * 初始化VECore
     * 使用此函数初始化
     *
     * @param context 一般是ApplicationContext
     * @param appKey  应用的appKey
     * @param cpuId   设备标识
     * @param cache   程序的缓存目录
     * @param canSave 是否可以保存
     * @throws InitializeException 初始化异常
     */
    public static void initialize(Context context, String appKey, String cpuId, String cache, boolean canSave)
            throws InitializeException {
        // Passes null as the signing id.
        CoreHelper.initialize(context, appKey, cpuId, cache, null, canSave);
    }

    /**
     * Initialize.
     *
     * @param context    the context
     * @param appKey     the app key
     * @param cpuId      the cpu id
     * @param cache      the cache
     * @param signing_id the signing id
     * @param canSave    the can save
     * @throws InitializeException the initialize exception
     */
    public static void initialize(Context context, String appKey, String cpuId, String cache, String signing_id, boolean canSave)
            throws InitializeException {
        // Passes false for holdingKeyLocal. All initialize overloads end in CoreHelper.initialize.
        CoreHelper.initialize(context, appKey, cpuId, cache, signing_id, canSave, false);
    }

    /**
     * 初始化VECore
     * 使用此函数初始化
     *
     * @param context         一般是ApplicationContext
     * @param appKey          应用的appKey
     * @param cpuId           设备标识
     * @param cache           程序的缓存目录
     * @param signing_id      签名id
     * @param canSave         是否可以保存
     * @param holdingKeyLocal whether holding key locally
     * @throws InitializeException 初始化异常
     */
    public static void initialize(Context context, String appKey, String cpuId, String cache, String signing_id,
                                  boolean canSave, boolean holdingKeyLocal) throws InitializeException {
        CoreHelper.initialize(context, appKey, cpuId, cache, signing_id, canSave, holdingKeyLocal);
    }

    /**
     * Checks if is force sw decoder.
     *
     * @return true, if is force sw decoder
     */
    public static boolean isForceSWDecoder() {
        return CoreHelper.isForceSWDecoder();
    }

    /**
     * Gets the sW decoder area.
     *
     * @return the sW decoder area
     */
    public static int getSWDecoderArea() {
        return CoreHelper.getSWDecoderArea();
    }

    /**
     * Sets the sW decoder area.
     *
     * @param area the new sW decoder area
     */
    public static void setSWDecoderArea(int area) {
        CoreHelper.setSWDecoderArea(area);
    }

    /**
     * 重叠过渡是否有效.
     *
     * @return true, if is overlap
     */
    public static boolean isOverlap() {
        return CoreHelper.isOverlap();
    }

    /**
     * 对于片段模板等相关组件，是否使用交叠组特效.
     *
     * @param isOverLap the OverLap
     */
    public static void setOverlap(boolean isOverLap) {
        CoreHelper.setOverlap(isOverLap);
    }

    /**
     * Sets the media place holder path.
     *
     * @param placeHolderAssetDir the new media place holder path
     */
    public static void setMediaPlaceHolderPath(String placeHolderAssetDir) {
        CoreHelper.setMediaPlaceHolderPath(placeHolderAssetDir);
    }

    /**
     * Sets the media place holder path.
     *
     * @param context             the context
     * @param placeHolderAssetDir the place holder asset dir
     */
    public static void setMediaPlaceHolderPath(Context context, String placeHolderAssetDir) {
        CoreHelper.setMediaPlaceHolderPath(context, placeHolderAssetDir);
    }


    public static String getMediaPlaceHolderPath() {
        return CoreHelper.getMediaPlaceHolderPath();
    }

    /**
     * @param context 上下文
     */
    public static boolean checkAppKey(Context context) {
        // The context argument is not used. A base status of 0 passes straight away. Otherwise an
        // advanced status of 0 passes, whatever the base status is. Only after both checks do base
        // statuses 1 and -1 log and return false. Any other base status returns true.
        int states = AlvaZaAuth.enableEditorBase();
        if (states == 0) { // Base package
            return true;
        }
        if (AlvaZaAuth.enablePEAdv() == 0) // Advanced package
            return true;
        if (1 == states) {
            Log.e(TAG, "This feature has expired, please contact us!");
            return false;
        }
        if (-1 == states) {
            Log.e(TAG, "This feature is not yet available!");
            return false;
        }
        return true;
    }

    public static final int DEFAULT_MV_ID = 0;

    /**
     * 获取当前MV，根据其mvID
     *
     * @param mvID 开始码
     * @return 相关MV
     */
    public static ThemeInfo getCurrentMV(int mvID) {
        return CoreHelper.getCurrentMV(mvID);
    }


    /**
     * Recycle.
     *
     * @param isTotal the is total
     */
    public static void recycle(boolean isTotal) {
        CoreHelper.recycle(isTotal);
    }


    /**
     * 注册MV
     *
     * @param mvJsonPath MV文件路径 *.json
     * @return MVInfo
     * @throws IOException   IO异常
     * @throws JSONException Json异常
     */
    public static MVInfo registerMV(String mvJsonPath) throws JSONException, IOException {
        // JSON and IO failures from reading the file reach the caller unchanged.
        return CoreHelper.registerMV(mvJsonPath);
    }

    /**
     * Register ttf.
     *
     * @param ttfPath  the ttf path
     * @param fontName the font name
     * @throws IOException the IO exception
     */
    public static void registerTTF(String ttfPath, String fontName)
            throws IOException {
        CoreHelper.registerTTF(fontName, ttfPath);
    }

    /**
     * Gets the ttf.
     *
     * @param fontName the font name
     * @return the ttf
     */
    public static String getTTF(String fontName) {
        return CoreHelper.getTTF(fontName);
    }

    /**
     * Gets the ttf face.
     *
     * @param fontName the font name
     * @return the ttf face
     */
    public static Typeface getTTFace(String fontName) {
        return CoreHelper.getTTFace(fontName);
    }

    /**
     * 注册自定义滤镜
     *
     * @param context the context
     * @param rootDir Filter配置文件根目录，一般是json文件所在目录的上一级文件夹
     * @return FilterId
     */
    public static int registerCustomFilter(Context context, String rootDir) {
        // The returned id is the value that unregisterCustomFilter takes.
        return CoreHelper.registerCustomFilter(context, rootDir);
    }

    /**
     * 设置AE图片的加载大小.
     *
     * @param size the new image size limit
     */
    public static void setAEImageSizeLimit(int size) {
        CoreHelper.setAEImageSizeLimit(size);
    }

    public static int getAEImageSizeLimit() {
        return CoreHelper.getAEImageSizeLimit();
    }

    /**
     * Register custom filter.
     *
     * @param context the context
     * @param filter  the filter
     * @return int int
     */
    public static int registerCustomFilter(Context context, VisualCustomFilter filter) {
        // Same id contract as the directory-based overload. Release the filter through
        // unregisterCustomFilter.
        return CoreHelper.registerCustomFilter(context, filter);
    }

    /**
     * 移除指定ID的滤镜
     *
     * @return 是否移除成功
     */
    public static boolean unregisterCustomFilter(int filterID) {
        return CoreHelper.unregisterCustomFilter(filterID);
    }


    /**
     * 全部移除，引擎退出，或者清理缓存需要进行。
     *
     * @return 是否成功
     */
    public static boolean unregisterAllCustomFilters() {
        // Removes every filter registered through either registerCustomFilter overload.
        return CoreHelper.unregisterAllCustomFilters();
    }

    /**
     * 设置滤镜的全局水平羽化值.
     *
     * @param fFeatherX the new global filter feather x
     */
    public static void setGlobalFilterFeatherX(float fFeatherX) {
        CoreHelper.setGlobalFilterFeatherX(fFeatherX);
    }

    /**
     * Gets the global filter feather x.
     *
     * @return 全局水平羽化值
     */
    public static float getGlobalFilterFeatherX() {
        return CoreHelper.getGlobalFilterFeatherX();
    }

    /**
     * Gets the version.
     *
     * @return the version
     */
    public static String getVersion() {
        return CoreHelper.getVersion();
    }

    public static int getVersionCode() {
        return CoreHelper.getVersionCode();
    }


    /**
     * 库加载模式.
     */
    public enum LoadLibraryMode {
        /**
         * 是否是默认模式.
         */
        Default,

        /**
         * 是否是外部模式.
         */
        External,
    }

    /**
     * 是否支持当前的cpu架构.
     *
     * @return the boolean
     */
    public static boolean isSupportCPUArch() {
        return CoreHelper.isSupportCPUArch();
    }

    /**
     * 通过文件路径，获取其mimetype
     *
     * @param mediaSourcePath 媒体文件路径
     */
    public static String getMimeType(String mediaSourcePath) {
        return CoreHelper.getMimeType(mediaSourcePath);
    }
}
