/*
 * Shared SDK helpers. initialize stores the application context, sets up PathUtils and loads the
 * native libraries, and the other helpers build on that state. The rest are mostly independent
 * helpers: unzipped-MV bookkeeping in a private SharedPreferences file keyed by folder name,
 * result-code checks, number and geometry conversions, and output-size fixes. They also rebuild
 * filter and mask lists on display objects through AnimHelper, read media info through
 * EnhanceVideoEditor, save a view as a PNG, query a content Uri, and detect the platform.
 * getPathUtils returns null and getMVPreferences falls back to EnhanceVideoEditor's context until
 * initialize has run.
 */
package com.alvaza.utils.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioConfiguration;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.MediaObjectMeasureInterface;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.internal.editor.modal.VisualM.FilterParameters;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.VisualFilterConfigKeyFrame;
import com.alvaza.utils.MiscUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * SDK 内部工具：初始化（工作目录、加载原生库）、尺寸换算、透明度与滤镜应用、媒体信息、MV 目录缓存
 */
public class AlvaZaUtils {
    private static final String TAG = "AlvaZaUtils";
    /**
     * Name of the SharedPreferences file that maps each MV folder name to the time its unzip
     * finished.
     */
    private static final String MV_DIR_PREFS = "alvaza_mv_dir";

    /**
     * Set only by initialize; getMVPreferences falls back to EnhanceVideoEditor.getContext() while
     * it is null.
     */
    private static Context mContext;
    private static PathUtils mPathUtils;

    /**
     * 初始化：工作目录与原生库。须在 EditorUtils、RecorderCore 之前调用
     *
     * @param context          应用上下文
     * @param rootPath         工作目录，为空时使用应用外部文件目录下的 ve
     * @param pluginKit        外部原生库所在目录（插件包）
     * @param loadLibsExternal true 从插件目录加载原生库，否则从应用自带的目录加载
     */
    public static void initialize(Context context, String rootPath, File pluginKit, boolean loadLibsExternal) throws IllegalAccessException {
        // The application context is kept when there is one, so the static field does not hold on
        // to the caller's Activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // An empty rootPath becomes null here; PathUtils is set up before the instance below is
        // created.
        PathUtils.initialize(mContext, TextUtils.isEmpty(rootPath) ? null : new File(rootPath));
        mPathUtils = new PathUtils();
        File pluginPath = null;
        // pluginKit is used only when loading external libraries, and falls back to
        // PathUtils.getRdPluginPath() when null; otherwise LibsUtils.loadLibrary receives a null
        // path.
        if (loadLibsExternal) {
            pluginPath = pluginKit != null ? pluginKit : PathUtils.getRdPluginPath();
        }
        LibsUtils.loadLibrary(mContext, pluginPath);
    }

    /**
     * 工作目录，交给 EditorUtils
     */
    public static PathUtils getPathUtils() {
        return mPathUtils;
    }

    public static String getRootPath() {
        return PathUtils.getRdRootPath();
    }

    public static String getMVPath() {
        return PathUtils.getRdMVPath();
    }

    public static String getAEPath() {
        return PathUtils.getRdAEPath();
    }

    /**
     * 回收：删除内部生成的临时文件（字幕、水印图片）
     */
    public static void cleanUp() {
        // Without a temp path there is nothing to clean, so no prefix is scanned.
        if (TextUtils.isEmpty(PathUtils.getRdTempPath())) {
            return;
        }
        PathUtils.cleanTempFilesByPrefix(PathUtils.TEMP_SUB);
        PathUtils.cleanTempFilesByPrefix(PathUtils.TEMP_WATERMARK);
    }

    private static SharedPreferences getMVPreferences() {
        // Returns null when no context is available; the MV callers then treat the folder as
        // having no record.
        Context context = mContext != null ? mContext : EnhanceVideoEditor.getContext();
        return context != null ? context.getSharedPreferences(MV_DIR_PREFS, Context.MODE_PRIVATE) : null;
    }

    /**
     * 解压过的 MV 目录是否可以直接使用：目录（的修改时间）不晚于解压完成时的记录
     *
     * @param mvDir        MV 目录名
     * @param lastModified 目录或其中文件的修改时间
     */
    public static boolean enableMVDir(String mvDir, long lastModified) {
        SharedPreferences sp = getMVPreferences();
        if (sp == null || TextUtils.isEmpty(mvDir)) {
            return false;
        }
        // A missing key reads as 0, so a folder that was never recorded is never reused. With a
        // record of 1000, lastModified 900 gives true and 1100 gives false. lastModified must be
        // in the same millisecond clock as System.currentTimeMillis().
        long recorded = sp.getLong(mvDir, 0);
        return recorded > 0 && lastModified <= recorded;
    }

    /**
     * 记录 MV 目录解压完成的时间
     */
    public static void setMVDirModifi(String mvDir) {
        SharedPreferences sp = getMVPreferences();
        if (sp != null && !TextUtils.isEmpty(mvDir)) {
            // apply() writes in the background; a later call for the same folder overwrites the
            // earlier time.
            sp.edit().putLong(mvDir, System.currentTimeMillis()).apply();
        }
    }

    /**
     * 导出、播放的结果码是否为已知的结果（成功，或 SDK 定义的错误码）
     */
    public static boolean checkErrorWhat(int what) {
        // Any value at or above RESULT_SUCCESS is accepted. Lower values are accepted only if they
        // match one of the listed codes or WHAT_EXPORT_CANCEL.
        if (what >= BaseVirtual.RESULT_SUCCESS) {
            return true;
        }
        switch (what) {
            case BaseVirtual.RESULT_CORE_ERROR_DECODE_VIDEO:
            case BaseVirtual.RESULT_CORE_ERROR_DECODE_AUDIO:
            case BaseVirtual.RESULT_CORE_ERROR_ENCODE_VIDEO:
            case BaseVirtual.RESULT_CORE_ERROR_ENCODE_AUDIO:
            case BaseVirtual.RESULT_CORE_ERROR_UNKNOWN:
            case BaseVirtual.RESULT_CORE_ERROR_OPEN_VIDEO_DECODER:
            case BaseVirtual.RESULT_CORE_ERROR_OPEN_AUDIO_DECODER:
            case BaseVirtual.RESULT_CORE_ERROR_OPEN_VIDEO_ENCODER:
            case BaseVirtual.RESULT_CORE_ERROR_OPEN_AUDIO_ENCODER:
            case BaseVirtual.RESULT_CORE_ERROR_WRITE_FILE:
            case BaseVirtual.RESULT_CORE_ERROR_LOAD_VIDEO:
            case BaseVirtual.RESULT_CORE_ERROR_LOAD_IMAGE:
            case BaseVirtual.RESULT_CORE_ERROR_LOW_DISK:
            case BaseVirtual.RESULT_APPVERIFY_ERROR:
            case BaseVirtual.WHAT_INVALID_PARAM:
            case BaseVirtual.WHAT_CODE_BUILD_FAILED:
            case BaseVirtual.WHAT_CODE_CORE_INTERNAL:
            case BaseVirtual.WHAT_INVALID_OPERATION:
            case BaseVirtual.WHAT_CORE_API_CALL_FAILED:
            case BaseVirtual.WHAT_EDITOR_NO_MEDIA:
            case BaseVirtual.WHAT_EDITOR_NO_INITIALIZED:
                return true;
            default:
                return what == BaseVirtual.WHAT_EXPORT_CANCEL;
        }
    }

    /**
     * 四舍五入保留 scale 位小数，如 round(1.7777f, 2) = 1.78
     */
    public static float round(float value, int scale) {
        // NaN and the infinities are returned as they are, because new BigDecimal cannot parse
        // their string forms.
        if (Float.isNaN(value) || Float.isInfinite(value)) {
            return value;
        }
        // Float.toString keeps the digits as printed, so rounding works on those rather than on
        // the exact binary value. HALF_UP rounds away from zero, e.g. round(2.345f, 2) = 2.35 and
        // round(-1.5f, 0) = -2.
        return new BigDecimal(Float.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * 透明度（0~1）转为引擎的值：0~100，0 不透明。如 0.5 -> 50，1 -> 0
     */
    public static int getAlphaValue(float alpha) {
        // Out-of-range input is clamped first: 1.5 gives 0 and -0.2 gives 100.
        float value = Math.min(1f, Math.max(0f, alpha));
        // The cast truncates, e.g. 0.333 gives 100 - 33.3 = 66.7, which becomes 66.
        return (int) (100 - value * 100);
    }

    /**
     * A null visual object is ignored.
     */
    public static void setAlpha(VisualM visualM, float alpha) {
        if (visualM != null) {
            visualM.setAlpha(getAlphaValue(alpha));
        }
    }

    /**
     * 媒体的透明度应用到它的显示对象（图片、视频或拼贴容器）
     */
    public static void setAlpha(MediaObject mediaObject, VisualM visualM) {
        // The media's alpha goes through the same 0..1 to engine conversion; a null media leaves
        // the visual untouched.
        if (mediaObject != null) {
            setAlpha(visualM, mediaObject.getAlpha());
        }
    }

    /**
     * 按比例 asp（宽/高）在容器内居中适配的最大矩形
     */
    public static Rect buildSize(float asp, Rect container) {
        int cw = container.width();
        int ch = container.height();
        // A non-positive ratio or an empty container gives a copy of the container.
        if (asp <= 0 || cw <= 0 || ch <= 0) {
            return new Rect(container);
        }
        float containerAsp = cw / (float) ch;
        int w, h;
        // A ratio wider than the container fills the width. For a 1080x1920 container and asp 2.0,
        // w = 1080 and h = 540, and top = (1920 - 540) / 2 = 690.
        if (asp > containerAsp) {
            w = cw;
            h = Math.round(cw / asp);
        } else {
            h = ch;
            w = Math.round(ch * asp);
        }
        // Integer division puts any odd leftover pixel on the right or bottom side.
        int left = container.left + (cw - w) / 2;
        int top = container.top + (ch - h) / 2;
        return new Rect(left, top, left + w, top + h);
    }

    /**
     * 相对容器的显示区域（0~1）换算为像素坐标，直接修改 rectF
     */
    public static RectF buildSize(RectF rectF, Rect container) {
        // The argument itself is overwritten and returned. (0.25, 0, 0.75, 1) in a 400x200
        // container at the origin becomes (100, 0, 300, 200). Values outside 0..1 are not clamped
        // and land outside the container.
        rectF.set(container.left + rectF.left * container.width(),
                container.top + rectF.top * container.height(),
                container.left + rectF.right * container.width(),
                container.top + rectF.bottom * container.height());
        return rectF;
    }

    /**
     * 相对容器的点（0~1）换算为像素坐标
     */
    public static PointF buildSize(PointF pointF, Rect container) {
        // Unlike the RectF form, a new point is returned and the argument is left as it was.
        return new PointF(container.left + pointF.x * container.width(),
                container.top + pointF.y * container.height());
    }

    /**
     * 媒体自身的滤镜（滤镜列表与关键帧滤镜）加入 dst
     *
     * @param mediaObject 媒体
     * @param timeScale   关键帧时间的倍数（媒体时间到显示对象时间）
     * @param imageObject 显示对象
     * @param dst         输出
     */
    public static void applyFilterList(MediaObject mediaObject, float timeScale, ImageObject imageObject,
                                       List<FilterParameters> dst) {
        if (mediaObject == null || dst == null) {
            return;
        }
        // Static filters come first, in list order; null configs and configs whose build() returns
        // null are skipped.
        List<VisualFilterConfig> filterList = mediaObject.getFilterList();
        if (filterList != null) {
            for (VisualFilterConfig config : filterList) {
                if (config == null) {
                    continue;
                }
                FilterParameters parameters = config.build();
                if (parameters != null) {
                    dst.add(parameters);
                }
            }
        }
        // Each keyframe becomes one segment, from its own time to the next keyframe's time, both
        // scaled by timeScale. The last keyframe is paired with itself and runs to the media end,
        // which is not scaled.
        List<VisualFilterConfigKeyFrame> keyFrames = mediaObject.getFilterConfigKeyFrames();
        if (keyFrames != null && keyFrames.size() > 0) {
            int end = MiscUtils.s2ms(mediaObject.getDuration());
            int size = keyFrames.size();
            for (int i = 0; i < size; i++) {
                VisualFilterConfigKeyFrame frame = keyFrames.get(i);
                VisualFilterConfigKeyFrame next = i + 1 < size ? keyFrames.get(i + 1) : frame;
                int from = MiscUtils.s2ms(frame.getAtTime() * timeScale);
                // For converted times 0, 1000, 1000 and 2000 with end 3000, the segments are
                // [0,1000], skipped, [1000,2000] and [2000,3000].
                int to = next != frame ? MiscUtils.s2ms(next.getAtTime() * timeScale) : Math.max(from, end);
                // A zero or backward gap between two keyframes is dropped, so the list must be
                // sorted by time. The last keyframe is never dropped, because its end is at least
                // its start.
                if (to <= from && next != frame) {
                    continue;
                }
                // build(next) receives the keyframe itself for the last segment.
                FilterParameters parameters = frame.build(next);
                parameters.setTimelineRange(from, to);
                dst.add(parameters);
            }
        }
    }

    /**
     * 媒体的滤镜、入场出场动画重新应用到它的显示对象
     *
     * @param outputAspectRatio 输出比例
     */
    public static void applyFilterChanged(MediaObject mediaObject, float outputAspectRatio,
                                          List<? extends VisualM> visualList) {
        if (mediaObject == null || visualList == null) {
            return;
        }
        int duration = MiscUtils.s2ms(mediaObject.getDuration());
        for (VisualM visualM : visualList) {
            if (visualM == null) {
                continue;
            }
            // Each visual gets its own new list, built with timeScale 1.0 and then extended by
            // AnimHelper.anim2FilterList for the media duration. The whole list is set on that
            // visual.
            ArrayList<FilterParameters> dst = new ArrayList<>();
            applyFilterList(mediaObject, 1.0f, visualM instanceof ImageObject ? (ImageObject) visualM : null, dst);
            AnimHelper.anim2FilterList(dst, mediaObject, duration, false);
            visualM.setFilterType(dst, true);
        }
    }

    /**
     * 媒体的蒙版重新应用到显示对象（拼贴容器或图片、视频）
     */
    public static void applyMaskChanged(MediaObject mediaObject, VisualM visualM) {
        if (mediaObject == null || visualM == null) {
            return;
        }
        int duration = MiscUtils.s2ms(mediaObject.getDuration());
        if (visualM instanceof MGroup) {
            AnimHelper.fixGroupFilter(mediaObject, mediaObject.getMaskObject(), mediaObject.getDuration(), visualM, duration);
        } else {
            AnimHelper.fixMediaEffectBGMedia(mediaObject, visualM, duration);
        }
        // The visual is rebuilt after the mask is applied, so the change takes effect.
        visualM.rebuild(true);
    }

    /**
     * 读取媒体信息
     *
     * @param path         文件
     * @param config       输出视频信息，及音频信息（采样率、声道数、比特率）
     * @param isAllScanner 遍历：由引擎读取整个文件（音频文件也读出其音频信息）
     * @return 时长（秒），出错时小于等于 0
     */
    public static float getMediaInfo(String path, VideoConfig config, boolean isAllScanner) {
        if (TextUtils.isEmpty(path)) {
            return -1;
        }
        // A null config is replaced by a throwaway one, so the caller then gets only the duration.
        if (config == null) {
            config = new VideoConfig();
        }
        // the audio values stay invalid unless the engine reads them (the system's retriever gives none)
        AudioConfiguration audio = new AudioConfiguration();
        audio.setInvalidConfig();
        int durationMs = EnhanceVideoEditor.getMediaInfo(path, config.getVideoConfiguration(), audio, isAllScanner);
        // Zero or a negative error value from the engine is passed back unchanged, as a float.
        if (durationMs <= 0) {
            return durationMs;
        }
        if (audio.isValid()) {
            config.setAudioEncodingParameters(audio.getNumChannels(), audio.getInSamplerate(), audio.getBitrate());
        }
        // The engine's millisecond count becomes seconds, e.g. 2500 becomes 2.5.
        return durationMs / 1000f;
    }

    /**
     * 由场景得到输出尺寸
     *
     * @param scenes      场景
     * @param aspectRatio 指定比例，小于等于 0 时按场景的媒体计算
     * @param size        输入时较大的边为最大边长（为0时用 720），输出为计算的尺寸
     * @param alignTo16   宽对齐到 16（硬件编码）
     * @return 输出比例
     */
    public static float getMediaObjectOutSize(List<Scene> scenes, float aspectRatio, BaseVirtual.Size size, boolean alignTo16) {
        // Scenes are copied into a list of the measuring interface; a null list gives an empty
        // one. size must not be null.
        List<MediaObjectMeasureInterface> list = new ArrayList<>();
        if (scenes != null) {
            list.addAll(scenes);
        }
        // A size with no positive largest side falls back to 720.
        int maxWH = size.max() > 0 ? size.max() : 720;
        return EnhanceVideoEditor.getMediaObjectOutSize(list, size, aspectRatio, maxWH, alignTo16, true);
    }

    /**
     * 按指定比例设置导出尺寸，最大边取 outSize 的最大边（为0时用 720）
     */
    public static void applyExportSize(float aspectRatio, boolean enableHWEncoder, BaseVirtual.Size outSize) {
        int maxWH = outSize.max() > 0 ? outSize.max() : 720;
        // An empty media list is passed, with enableHWEncoder in the alignTo16 position and false
        // as the last flag; the returned ratio is discarded.
        EnhanceVideoEditor.getMediaObjectOutSize(new ArrayList<MediaObjectMeasureInterface>(), outSize,
                aspectRatio, maxWH, enableHWEncoder, false);
    }

    /**
     * 导出尺寸修正为偶数（编码器要求），开启硬件编码时宽高还须为 16 的倍数
     *
     * @return true 尺寸被修改（此时不再使用硬件编码）
     */
    public static boolean fixOutputSize(BaseVirtual.Size outSize, boolean enableHWEncoder) {
        // Each side is at least 2, so a 0 or negative input is raised and reported as changed.
        int width = Math.max(2, outSize.getWidth());
        int height = Math.max(2, outSize.getHeight());
        int align = enableHWEncoder ? 16 : 2;
        // Each side is rounded down to even: 721x405 becomes 720x404 and returns true.
        int fixWidth = width - width % 2;
        int fixHeight = height - height % 2;
        boolean changed = fixWidth != outSize.getWidth() || fixHeight != outSize.getHeight();
        // With hardware encoding, an even size that is not a multiple of 16 is reported as changed
        // but written back only rounded to even. For example, 720x404 returns true because 404 %
        // 16 = 4.
        if (enableHWEncoder && (fixWidth % align != 0 || fixHeight % align != 0)) {
            changed = true;
        }
        outSize.set(fixWidth, fixHeight);
        return changed;
    }

    /**
     * Fixes both directions.
     */
    public static void fixZoomTarget(int videoWidth, int videoHeight, Rect target, int rotate) {
        fixZoomTarget(videoWidth, videoHeight, target, rotate, 0);
    }

    /**
     * 缩放目标区域移回画面内（旋转 90、270 度时宽高互换）；超过画面时缩到画面大小
     *
     * @param direction 0 横竖都修正，1 只修正水平方向，2 只修正竖直方向
     */
    public static void fixZoomTarget(int videoWidth, int videoHeight, Rect target, int rotate, int direction) {
        if (target == null) {
            return;
        }
        int w = videoWidth;
        int h = videoHeight;
        // Any rotation that is not a multiple of 180, including -90, swaps the sides, e.g.
        // 1920x1080 at 90 becomes w 1080 and h 1920.
        if (rotate % 180 != 0) {
            w = videoHeight;
            h = videoWidth;
        }
        if (direction != 2) {
            // A target wider than the frame is cut to 0..w. Otherwise it is shifted, not resized.
            // With w = 1000, left -50 and right 450 moves to 0..500, and left 600 and right 1100
            // moves to 500..1000.
            if (target.width() > w) {
                target.left = 0;
                target.right = w;
            } else if (target.left < 0) {
                target.offset(-target.left, 0);
            } else if (target.right > w) {
                target.offset(w - target.right, 0);
            }
        }
        if (direction != 1) {
            // The vertical pass follows the same rule, using h.
            if (target.height() > h) {
                target.top = 0;
                target.bottom = h;
            } else if (target.top < 0) {
                target.offset(0, -target.top);
            } else if (target.bottom > h) {
                target.offset(0, h - target.bottom);
            }
        }
    }

    /**
     * 视图内容保存为 png 图片
     */
    public static void viewSaveToImage(View view, String path) {
        if (view == null || TextUtils.isEmpty(path)) {
            return;
        }
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            // A view that has not been laid out is measured UNSPECIFIED, so it takes the size it
            // wants, and is then laid out at the origin so draw() has bounds.
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            width = view.getMeasuredWidth();
            height = view.getMeasuredHeight();
            view.layout(0, 0, width, height);
        }
        // A view that still has no size produces no file.
        if (width <= 0 || height <= 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // PNG is lossless, so the quality value 100 has no effect. The folder in path must
            // already exist, or the stream fails and only the stack trace is printed.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            // The bitmap is recycled in finally, so it is freed whether or not the write worked.
            bitmap.recycle();
        }
    }

    /**
     * 从 content uri 查询文件路径（_data）
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        if (context == null || uri == null) {
            return null;
        }
        final String column = MediaStore.MediaColumns.DATA;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
            // Only the first row is read; an empty cursor gives null.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(column);
                // getColumnIndex returns -1 when the provider has no such column.
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * 是否鸿蒙系统
     */
    public static boolean isHarmonyOS() {
        try {
            // Looked up by reflection; where the class or method is missing, the Throwable catch
            // gives false.
            Class<?> clz = Class.forName("com.huawei.system.BuildEx");
            Method method = clz.getMethod("getOsBrand");
            // The method is static, so the receiver passed to invoke is ignored.
            Object brand = method.invoke(clz);
            return brand != null && "harmony".equalsIgnoreCase(brand.toString());
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * The cast is unchecked, so a wrong type fails with ClassCastException where the result is
     * assigned, not inside this method.
     */
    @SuppressWarnings("unchecked")
    public static <T> T cast(Object object) {
        return (T) object;
    }
}
