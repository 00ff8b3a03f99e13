/*
 * Acts as a static entry point for the video editing engine: initialize checks CPU support and
 * arguments, then brings up AlvaZaUtils, EditorUtils, RecorderCore and EnhanceVideoEditor in that
 * order, saves the configuration and registers two global message handlers. All state lives in
 * static fields, so the library load mode and plugin kit must be set before initialize for the
 * native setup to see them. Afterwards callers register MV packages, TTF fonts and custom filters,
 * which are kept in static caches or forwarded to EnhanceVideoEditor, and recycle clears those
 * caches. ScopedStorageFileHandler answers the engine's open-file requests with content-resolver
 * file descriptors.
 */
package com.alvaza;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import com.alvaza.base.auth.AlvaZaAuth;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.CpuInfoReader;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.exception.InitializeException;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.EditorUtils;
import com.alvaza.models.MVInfo;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.VisualCustomFilter;
import com.alvaza.models.internal.CoreConfig;
import com.alvaza.models.mv.MVInfoImp;
import com.alvaza.models.mv.MVUtil;
import com.alvaza.models.mv.ThemeInfo;
import com.alvaza.recorder.api.RecorderCore;
import com.alvaza.utils.internal.AppHandler;
import com.alvaza.utils.internal.FontSystemHandler;
import com.alvaza.utils.internal.AlvaZaUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 针对VideoEditor功能，提供服务实现。
 */

public final class CoreHelper {

    /**
     * MV模版，默认id.
     */
    public static final int DEFAULT_MV_ID = 0;
    /**
     * Log tag passed both to LogUtil.setTag and to the version log line in initialize.
     */
    private static String TAG = "AlvaZa";

    /**
     * Registered with EnhanceVideoEditor during initialize to answer its open-file message: it
     * turns an engine path into a Uri via EditorUtils.parseSmartPath and opens it through the
     * ContentResolver, so files reachable only by Uri can still be handed to native code as raw
     * descriptors.
     */
    private static class ScopedStorageFileHandler implements EnhanceVideoEditor.GlobalMessageListener {
        private static final int O_RDONLY = 0;
        private static final int O_WRONLY = 1;
        private static final int O_RDWR = 2;
        private static final int GLOBAL_MSG_OPEN_FILE = 1;
        /**
         * Holds the application context passed in by initialize, needed for getContentResolver.
         */
        private Context mContext;

        public ScopedStorageFileHandler(Context context) {
            mContext = context;
        }

        @Override
        public Object onHandleMessage(int what, int arg1, Object obj) {
            // Returns null, meaning no descriptor, when obj is not a String, the path does not
            // parse to a Uri, or the file cannot be opened.
            if (obj instanceof String) {
                String path = (String) obj;
                Uri uri = EditorUtils.parseSmartPath(path);
                if (uri != null) {
                    try {
                        String mode = "r";
                        // The what argument carries open flags: the read-write bit is tested
                        // before the write-only bit, so what = 3 gives "rw", what = 1 gives "w"
                        // and what = 0 keeps the default "r".
                        if ((what & O_RDWR) == O_RDWR) {
                            mode = "rw";
                        } else if ((what & O_WRONLY) == O_WRONLY) {
                            mode = "w";
                        }
                        ParcelFileDescriptor pfd = mContext.getContentResolver().openFileDescriptor(uri, mode);
                        if (pfd != null) {
                            // detachFd hands the raw descriptor over so the ParcelFileDescriptor
                            // no longer owns it; whoever receives this Long is responsible for
                            // closing it.
                            return (long) pfd.detachFd();
                        }
                    } catch (FileNotFoundException ignore) {
                    }
                }
            }
            return null;
        }

        @Override
        public int getWhat() {
            return GLOBAL_MSG_OPEN_FILE;
        }
    }

    /**
     * Reports whether setLoadLibraryMode chose External; initialize reads the same field to tell
     * AlvaZaUtils how to load native libraries.
     */
    public static boolean isLoadLibrayExternal() {
        return mLoadLibraryMode == LoadLibraryMode.External;
    }

    public enum LoadLibraryMode {
        Default, //从默认路径的so
        External
    }

    /**
     * Read only inside initialize, where it is handed to AlvaZaUtils.initialize, so setPluginKit
     * must be called before initialize to affect that setup.
     */
    private static File mPluginKit;

    public static void setPluginKit(File pluginKit) {
        mPluginKit = pluginKit;
    }

    /**
     * Starts as Default; like mPluginKit it only influences native setup if changed before
     * initialize runs.
     */
    private static LoadLibraryMode mLoadLibraryMode = LoadLibraryMode.Default;

    /**
     * 设置so 加载模式
     *
     * @param loadLibraryMode 加载模式，null时忽略
     */
    public static void setLoadLibraryMode(LoadLibraryMode loadLibraryMode) {
        // A null argument keeps the current mode rather than resetting it.
        if (loadLibraryMode != null)
            mLoadLibraryMode = loadLibraryMode;
    }


    /**
     * 判断当前是否已被初始化的状态。
     *
     * @return true, 已经初始化。
     */
    public static boolean isInitialized() {
        return mInitialized;
    }

    /**
     * Set to true near the end of initialize; no method here sets it back, so recycle does not
     * make a later initialize run the full setup again.
     */
    private static boolean mInitialized;
    /**
     * Created and registered in initialize and null before that, which is why recycle checks it.
     */
    private static FontSystemHandler fontSystemHandler;

    /**
     * 初始化环境。
     * <p>
     * 调用其他功能之前，请调用本方法。<em>建议在应用程序最先
     * 加载的代码处调用，如{@link Activity#onCreate}。</em>
     * </p>
     *
     * @param _context App context
     * @param vienna   申请的vienna
     * @param storage  elk文件地址.一般在assert目录下面
     * @param cert     申请的cert
     * @see #initialize(Context, String, String, String, String, boolean)
     */
    public static void initialize(Context _context, String vienna, String storage, String cert,
                                  boolean isDebug) throws InitializeException {
        // Delegates with a null spare license.
        initialize(_context, vienna, storage, cert, null, isDebug);
    }

    /**
     * 初始化环境。
     * <p>
     * 调用其他功能之前，请调用本方法。<em>建议在应用程序最先
     * 加载的代码处调用，如{@link Activity#onCreate}。</em>
     * </p>
     *
     * @param _context App     context
     * @param vienna   申请的vienna
     * @param storage  elk文件地址.一般在assert目录下面
     * @param cert     申请的cert
     * @param spare    备用license，一般无需用到。
     * @param isDebug  是否以debug模式运行。
     * @see #initialize(Context, String, String, String, boolean)
     */
    public static void initialize(Context _context, String vienna, String storage, String cert,
                                  String spare, boolean isDebug) throws InitializeException {
        // Delegates with neededDecode false, so software decoding is not forced.
        initialize(_context, vienna, storage, cert, spare, isDebug, false);
    }

    /**
     * 初始化环境。
     * <p>
     * 调用其他功能之前，请调用本方法。<em>建议在应用程序最先
     * 加载的代码处调用，如{@link Activity#onCreate}。</em>
     * </p>
     *
     * @param _context     App context
     * @param vienna       申请的vienna
     * @param storage      elk文件地址.一般在assert目录下面
     * @param cert         申请的cert
     * @param spare        备用license，一般无需用到。
     * @param isDebug      是否以debug模式运行。
     * @param neededDecode 是否需要软解/默认false
     * @throws InitializeException. 初始化失败
     * @see #initialize(Context, String, String, String, String, boolean)
     */
    public static void initialize(Context _context, String vienna, String storage, String cert,
                                  String spare, boolean isDebug, boolean neededDecode) throws InitializeException {
        try {
            // The application context is used for everything below, so an Activity passed in is
            // not kept by the static handlers.
            Context context = _context.getApplicationContext();
            CoreUtils.init(context);

            // An unsupported CPU, decided once in the static block, makes initialize return
            // quietly without throwing and leaves mInitialized false.
            if (!isSupportCPUArch()) {
                LogUtil.w("Cpu architecture not be supported.");
                return;
            }

            // On a repeated call only the spare license can still be applied, and only when
            // AlvaZaAuth reports its main license is ready; all other arguments are ignored.
            if (isInitialized()) {
                if (!TextUtils.isEmpty(spare) && AlvaZaAuth.isMainIsInited())
                    AlvaZaAuth.initOther(spare);
                LogUtil.w("CoreHelper be initialized.................");
                return;
            }
            // An empty storage argument is rejected before any native component is touched.
            if (TextUtils.isEmpty(storage)) {
                throw new InitializeException("CoreHelper initialize failed, AppKey invalid");
            }
            RecorderCore.setDebugable(isDebug);

            LogUtil.enableDebug(isDebug);
            LogUtil.setTag(TAG);
            Log.i(TAG, "initialize version:" + getVersion());
            // AlvaZaUtils must be initialized first, because the next two calls read its path
            // utils and root path.
            AlvaZaUtils.initialize(context, vienna, mPluginKit, mLoadLibraryMode == LoadLibraryMode.External);
            EditorUtils.initialize(context, isDebug, AlvaZaUtils.getPathUtils());
            // RecorderCore receives the storage, cert and spare arguments together with the root
            // path AlvaZaUtils just set up.
            RecorderCore.initialize(context, storage, cert, spare, AlvaZaUtils.getRootPath(), true);
            EnhanceVideoEditor.initialize(context, context.getPackageName(), getVersion(),
                    context.getPackageName(), "");
            // MV and font caches are emptied before the instance is marked initialized, so nothing
            // registered before setup survives it.
            mvList.clear();
            ttfMaps.clear();
            ttfType.clear();
            mForceSWDecoder = neededDecode;
            // Set before the config is saved and the handlers registered, so a failure in those
            // later steps still leaves isInitialized returning true.
            mInitialized = true;

            CoreConfig coreConfig = new CoreConfig(vienna, storage, cert, spare, neededDecode);
            AppHandler.putConfig(context, coreConfig);
            VideoConfig.checkEncoderProfile();

            EnhanceVideoEditor.registerGlobalMessage(new ScopedStorageFileHandler(context));
            EnhanceVideoEditor.registerGlobalMessage(fontSystemHandler = new FontSystemHandler());
        } catch (UnsatisfiedLinkError e) {
            throw new InitializeException("Library .so load failed.", e);
        } catch (Exception e) {
            throw new InitializeException(e);
        }
    }

    /**
     * Copied from neededDecode during initialize and read back by isForceSWDecoder.
     */
    private static boolean mForceSWDecoder;

    public static boolean isForceSWDecoder() {
        return mForceSWDecoder;
    }

    /**
     * Pixel-area threshold returned by getSWDecoderArea; setSWDecoderArea stores any value without
     * range checks.
     */
    private static int mSWDecoderArea = 2092800;

    /**
     * 获取系统转硬解的分辨率设置，
     *
     * @return 系统转硬解的分辨率面积
     */
    public static int getSWDecoderArea() {
        return mSWDecoderArea;
    }

    /**
     * 设置分辨率大于该值转硬解
     *
     * @param sWDecoderArea 面积
     */
    public static void setSWDecoderArea(int sWDecoderArea) {
        mSWDecoderArea = sWDecoderArea;
    }

    private static boolean mOverlap;

    /**
     * 只兼容mr2,mr3素材叠加。
     *
     * @return 判断当前mr2., mr3素材是否需要双重调用的处理。
     */
    public static boolean isOverlap() {
        return mOverlap;
    }

    /**
     * （mr2，mr3）素材适配叠加。
     *
     * @param overlap
     */
    public static void setOverlap(boolean overlap) {
        mOverlap = overlap;
    }

    /**
     * Font name to path map filled by registerTTF and read by getTTF.
     */
    private static HashMap<String, String> ttfMaps = new HashMap<String, String>();
    /**
     * Typeface cache keyed by the exact string passed to getTTFace, so one font reached through
     * two differently written paths is loaded twice.
     */
    private static HashMap<String, Typeface> ttfType = new HashMap<String, Typeface>();
    /**
     * MV packages registered in this process, searched linearly by getCurrentMV.
     */
    private static ArrayList<MVInfoImp> mvList = new ArrayList<MVInfoImp>();

    public static void setMediaPlaceHolderPath(String mediaPlaceHolderPath) {
        setMediaPlaceHolderPath(EnhanceVideoEditor.getContext(), mediaPlaceHolderPath);
    }

    /**
     * 媒体占位图片.
     *
     * @param context
     * @param mediaPlaceHolderPath
     */
    public static void setMediaPlaceHolderPath(Context context, String mediaPlaceHolderPath) {
        // Sets the path in the editor and also saves it through AppHandler, using
        // EnhanceVideoEditor's context for that save.
        EnhanceVideoEditor.setMediaPlaceHolderPath(mediaPlaceHolderPath);
        AppHandler.putConfig(EnhanceVideoEditor.getContext(), mediaPlaceHolderPath);
    }

    public static String getMediaPlaceHolderPath() {
        return EnhanceVideoEditor.getMediaPlaceHolderPath();
    }

    /**
     * 回收自动分配的内容，有自动识别。
     *
     * @param isAutoAllocate true, 进行该保护操作。
     */
    public static void recycle(boolean isAutoAllocate) {
        // The MV list and both font caches are always cleared. AlvaZaUtils.cleanUp runs only when
        // initialized and isAutoAllocate is true.
        recycleRegistedMV();
        ttfMaps.clear();
        ttfType.clear();

        if (isInitialized()) {
            if (isAutoAllocate) {// 内部已经管理，这里是默认回收
                AlvaZaUtils.cleanUp();
            }
        }
        if (fontSystemHandler != null)
            fontSystemHandler.recycle();
    }

    private static void recycleRegistedMV() {
        if (mvList != null)
            mvList.clear();
        // Besides emptying the list, asks the editor to clear its cache with the argument 255.
        EnhanceVideoEditor.clearCache(255);
    }

    /**
     * 注册MV模板，模版需使用内部提供的导出功能，自行制作即可。
     *
     * @param mvPackagePath The absolute path to register.
     * @return MVInfo object.
     * @throws JSONException
     * @throws IOException
     */
    public static MVInfo registerMV(String mvPackagePath) throws JSONException, IOException {
        // A null or empty path returns null without touching the cache directory.
        if (TextUtils.isEmpty(mvPackagePath)) {
            return null;
        }
        MVInfoImp info = null;
        // The package path's hash code, as decimal text, names the cache folder, so each distinct
        // path string gets its own folder; a path whose hashCode is -42 unpacks under the MV path
        // in a folder named -42.
        String filename = Integer.toString(mvPackagePath.hashCode());
        File md5file = new File(AlvaZaUtils.getMVPath() + "/" + filename);
        boolean isExsitFolder = md5file.isDirectory();

        File[] mvDirs = null;
        String mvPath = null;

        boolean enable = false;
        // An existing folder is reused only if AlvaZaUtils.enableMVDir accepts both the folder's
        // timestamp and that of its first entry; otherwise the package is unpacked again.
        if (isExsitFolder) {
            enable = AlvaZaUtils.enableMVDir(filename, md5file.lastModified());
            if (enable) {
                // If listFiles returns null, enable stays true but mvPath stays null, so no info
                // is built and the method returns null without unzipping.
                if (null != (mvDirs = md5file.listFiles())) {
                    mvPath = mvDirs[0].getAbsolutePath();
                    enable = AlvaZaUtils.enableMVDir(filename, mvDirs[0].lastModified());
                }
            }
        }

        if (enable) {
            if (!TextUtils.isEmpty(mvPath)) {
                info = new MVInfoImp();
                info.setLocalPath(mvPath);

                ThemeInfo theme = new ThemeInfo();
                theme.setLocalpath(info.getLocalPath());
                MVUtil.getInstance().getConfig(theme, info, info.getLocalPath());
            }
        } else {
            // The old folder is deleted before unzipping so stale files cannot mix with the new
            // package; setMVDirModifi then records the folder so a later call can reuse it.
            FileUtils.deleteAll(md5file);
            String uncompressPath = FileUtils.unzip(mvPackagePath, md5file.getAbsolutePath());
            File m = new File(uncompressPath);
            if (m.isDirectory()) {
                info = new MVInfoImp();
                info.setLocalPath(m.getAbsolutePath());

                ThemeInfo theme = new ThemeInfo();
                theme.setLocalpath(info.getLocalPath());
                MVUtil.getInstance().getConfig(theme, info, info.getLocalPath());

                AlvaZaUtils.setMVDirModifi(filename);
            }
        }

        if (info != null) {
            // A fresh ThemeInfo is built for the registered info, with its mid set to the hash
            // code of the local path and its name copied from info.
            ThemeInfo theme = new ThemeInfo();
            theme.setLocalpath(info.getLocalPath());
            theme.setMid(theme.getLocalpath().hashCode());
            theme.setName(info.getName());

            MVUtil.getInstance().getConfig(theme, theme.getLocalpath());
            ThemeInfo oldTheme = info.getTheme();
            if (oldTheme != null) {
                // Head and tail durations from the theme read during parsing are divided by 1000,
                // so 2500 becomes 2.5, before the new theme replaces it.
                info.setHeadDuration(oldTheme.getHeadDuration() / 1000f);
                info.setLastDuration(oldTheme.getLastDuration() / 1000f);
            }
            info.setTheme(theme);
            // An info is added only if getCurrentMV finds no entry with the same id, so
            // registering the same package twice keeps one list entry while still returning a new
            // MVInfo.
            if (mvList != null)
                if (getCurrentMV(info.getId()) == null) {
                    mvList.add(info);
                }
        }
        return info;
    }

    /**
     * 获取当前所使用的MV模板.
     *
     * @param mid MV id.
     * @return 失败返回null.
     */
    public static ThemeInfo getCurrentMV(int mid) {
        // DEFAULT_MV_ID is never searched for and always yields null; otherwise the first entry
        // with a matching id wins and its theme is returned.
        boolean isFind = false;
        MVInfoImp info = null;
        if (mid != DEFAULT_MV_ID && mvList != null) {
            for (int i = 0, size = mvList.size(); i < size; i++) {
                info = mvList.get(i);
                if (info.getId() == mid) {
                    isFind = true;
                    break;
                }
            }
        }
        return isFind ? info.getTheme() : null;
    }

    /**
     * 设置TTF路径。
     *
     * @param name
     * @param path
     * @throws IOException
     */
    public static void registerTTF(String name, String path) throws IOException {
        // Null or empty name or path, a missing file and a zero-length file are all ignored
        // silently; a repeated name replaces the earlier path.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists() && file.length() > 0) {
                ttfMaps.put(name, path);
            }
        }
    }

    /**
     * 获取ttf path.
     *
     * @param name
     * @return
     */
    public static String getTTF(String name) {
        // Returns null for names never registered or whose file failed the checks in registerTTF.
        if (ttfMaps.containsKey(name))
            return ttfMaps.get(name);
        return null;
    }

    /**
     * 返回字体。
     *
     * @param ttf
     * @return
     */
    public static Typeface getTTFace(String ttf) {
        // Only successful loads are cached; a missing or empty ttf returns null and is checked
        // again on the next call.
        if (!ttfType.containsKey(ttf)) {
            if (!TextUtils.isEmpty(ttf) && FileUtils.isExist(EnhanceVideoEditor.getContext(), ttf)) {
                Typeface typeface;
                if (ttf.startsWith("asset://")) {
                    String assetPath = ttf.replaceFirst("asset:///", "");
                    assetPath = assetPath.replaceFirst("asset://", "");
                    typeface = Typeface.createFromAsset(EnhanceVideoEditor.getContext().getAssets(), assetPath);
                } else {
                    typeface = Typeface.createFromFile(ttf);
                }
                ttfType.put(ttf, typeface);
            } else {
                return null;
            }
        }
        return ttfType.get(ttf);
    }

    /**
     * Raw value stored by setAEImageSizeLimit; readers go through getAEImageSizeLimit, which
     * clamps it.
     */
    private static int nLayerImageMinWH = 1280;

    /**
     * 注册滤镜，注册成功后即可在{@link VisualFilterConfig}生效。
     *
     * @param path The absolute path to register.
     * @return 小于0即无效，检查失败了。
     */
    public static int registerCustomFilter(Context context, String path) {
        return EnhanceVideoEditor.registerCustomFilterGlobal(context, path);
    }

    public static void setAEImageSizeLimit(int limit) {
        nLayerImageMinWH = limit;
    }

    public static int getAEImageSizeLimit() {
        // Clamps into 720 to 4096: a limit of 500 reads as 720, 5000 reads as 4096 and the default
        // 1280 is kept.
        return Math.max(720, Math.min(4096, nLayerImageMinWH));
    }

    /**
     * 注册滤镜，注册成功后即可在{@link VisualFilterConfig}生效。
     *
     * @param customFilter VisualCustomFilter.
     * @return 小于0即无效，检查失败了。
     */
    public static int registerCustomFilter(Context context, VisualCustomFilter customFilter) {
        // A null filter returns -1, which callers read as a failed registration since results
        // below zero mean failure.
        return (customFilter != null) ? EnhanceVideoEditor.registerCustomFilterGlobal(customFilter.getFilterInternl()) : -1;
    }

    /**
     * 取消滤镜注册。
     *
     * @param filterID 滤镜id
     * @return 是否取消成功。
     */
    public static boolean unregisterCustomFilter(final int filterID) {
        return EnhanceVideoEditor.unregisterCustomFilterGlobal(filterID);
    }

    /**
     * 取消注册所有滤镜。
     *
     * @return 执行成功与否
     */
    public static boolean unregisterAllCustomFilters() {
        return EnhanceVideoEditor.unregisterAllGlobalCustomFilters();
    }


    private static float mFilterFeatherX = 0.1f;

    public static void setGlobalFilterFeatherX(float featherX) {
        mFilterFeatherX = featherX;
    }

    public static float getGlobalFilterFeatherX() {
        return mFilterFeatherX;
    }

    private static boolean mIsSupportCPUArch;

    static {
        // Runs once when the class loads, before any initialize call, so initialize only reads the
        // stored CPU result.
        CpuInfoReader.readCpuAllInfo();
        mIsSupportCPUArch = CpuInfoReader.isSupportedCPU();
    }

    public static boolean isSupportCPUArch() {
        return mIsSupportCPUArch;
    }

    public static String getMimeType(String filePath) {
        return EditorUtils.getMimeType(filePath);
    }

    /**
     * 获得版本号。
     *
     * @return
     */
    public static String getVersion() {
        // Also logged and passed to EnhanceVideoEditor.initialize during setup.
        return "2.x.21721DALRIVIO_Deluxe";
    }

    /**
     * 获取版本号。
     *
     * @return
     */
    public static int getVersionCode() {
        return 159;
    }
}
