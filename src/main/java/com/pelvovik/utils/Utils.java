/*
 * Static helpers for the editing screens. They cover ids, millisecond and second conversion,
 * spacing of horizontal menus, the distance between two touches, and colour-adjust and
 * background-blur filters built on MediaObject and VisualFilterConfig. They also render doodle
 * snapshots through a temporary VirtualVideo, read and write files, vibrate, and add images to the
 * gallery. The only shared mutable state is the id counter and the random generator, so each
 * method can be called on its own.
 */
package com.pelvovik.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.doodle.Doodle;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.doodle.DoodleInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 编辑界面的公共工具
 */
public class Utils {

    /**
     * 背景模糊的滤镜id
     */
    private static final int FILTER_ID_BLUR = 65548;
    /**
     * 暗角滤镜id
     */
    private static final int FILTER_ID_VIGNETTE = 65553;

    /**
     * Shared by getRandomId and, through it, getRandom.
     */
    private static final Random RANDOM = new Random();

    /**
     * Ids start from the boot time so that ids of a restored draft and new ones rarely meet.
     */
    private static final AtomicInteger ID = new AtomicInteger((int) (System.currentTimeMillis() % 1000000) * 100);

    /**
     * view 中的子 view; 类型按接收的变量推断
     */
    public static <T extends View> T $(View view, int id) {
        // findViewById gives null when no child has the id; the generic cast is unchecked, so a
        // wrong target type fails with ClassCastException at the caller's assignment.
        return view.findViewById(id);
    }

    /*输入毫秒数返回秒*/
    public static float ms2s(int ms) {
        // Float division keeps the fraction: 1500 ms gives 1.5f.
        return ms / 1000.f;
    }

    public static float ms2s(long ms) {
        return ms / 1000.f;
    }

    /*输入秒数返回毫秒*/
    public static int s2ms(float s) {
        // Truncates, so 1.2345 s gives 1234 ms.
        return (int) (s * 1000);
    }

    /**
     * 新的唯一id(每次加1)
     */
    public static int getId() {
        // Counts up from the value seeded at class load, the millis mod 1,000,000 times 100, at
        // most 99,999,900. A seed of 123,456 starts at 12,345,600, so the first id is 12,345,601.
        // incrementAndGet keeps ids distinct across threads.
        return ID.incrementAndGet();
    }

    /**
     * 随机id (正数)
     */
    public static int getRandomId() {
        // nextInt(MAX_VALUE - 1) gives 0 to MAX_VALUE - 2, so adding 1 yields 1 to MAX_VALUE - 1,
        // never zero or negative.
        return RANDOM.nextInt(Integer.MAX_VALUE - 1) + 1;
    }

    /**
     * 随机字符串，用作Scene的identifier
     */
    public static String getRandom() {
        // Decimal millis followed by the decimal random id; two calls in the same millisecond
        // differ only in the random part.
        return System.currentTimeMillis() + "" + getRandomId();
    }

    public static String getUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * SDK的全局 Context
     */
    public static Context getContext() {
        return CoreUtils.getContext();
    }

    public static boolean floatEqual(float f1, float f2) {
        // Values closer than 0.0001 count as equal, so rounding noise such as 0.1f + 0.2f against
        // 0.3f compares equal.
        return Math.abs(f1 - f2) < 0.0001f;
    }

    public static void autoToastNormal(Context context, int strId) {
        if (context != null) {
            autoToastNormal(context, context.getString(strId));
        }
    }

    public static void autoToastNormal(Context context, String msg) {
        if (context != null && !TextUtils.isEmpty(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean isImage(MediaObject mediaObject) {
        // A null media object gives false instead of throwing.
        return mediaObject != null && mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE;
    }

    /**
     * 时间 ms -> 00:00.0
     */
    public static String stringForTime(long ms, boolean existsHours, boolean hasDecimal) {
        return DateTimeUtils.stringForMillisecondTime(ms, existsHours, hasDecimal);
    }

    /**
     * 菜单间距: count 个宽 width 的按钮，左边距 left，最小间距 min。
     * 全部放得下时平均分布；放不下时加大间距，让屏幕右边缘露出半个按钮，提示可以滑动。
     */
    public static int increaseDistance(int count, int width, int left, int min) {
        int screenWidth = CoreUtils.getMetrics().widthPixels;
        // With one button there is no gap to compute, so the minimum is returned.
        if (count <= 1) {
            return min;
        }
        // space is the row width after the left margin; the fit test below also keeps a right
        // margin equal to left.
        int space = screenWidth - left;
        // Example: screen 1080, left 40, count 5, width 150, min 20: 5*150 + 4*20 = 830 fits in
        // 1000, so each gap is (1000 - 750)/4 = 62.
        if (count * width + (count - 1) * min <= space - left) {
            // All fit: the spare room is shared between the gaps, the right margin equal to left.
            return Math.max(min, (space - left - count * width) / (count - 1));
        }
        // How many whole buttons fit at the minimum spacing.
        int visible = Math.max(1, (space + min) / (width + min));
        // Spacing so that visible buttons and half of the next one fill the row.
        int distance = (int) ((space - (visible + 0.5f) * width) / visible);
        if (distance < min) {
            // Even the minimum spacing leaves less than half a button: show one button fewer.
            visible = Math.max(1, visible - 1);
            // Example: same screen with count 8: visible starts at 1060/170 = 6 and gives (1040 -
            // 975)/6 = 10, below 20, so visible becomes 5 and the gap (1040 - 825)/5 = 43.
            distance = (int) ((space - (visible + 0.5f) * width) / visible);
        }
        // The floor covers rows too narrow for even one and a half buttons, where distance comes
        // out negative.
        return Math.max(min, distance);
    }

    /**
     * 横向列表中每项 (宽 width) 的左边距: 屏幕上显示整数项再加半项, 提示可以滑动
     */
    public static int increaseDistance(int width) {
        int screenWidth = CoreUtils.getMetrics().widthPixels;
        // A non-positive width, or an item at least as wide as the screen, gets no margin.
        if (width <= 0 || screenWidth <= width) {
            return 0;
        }
        // n whole items with their margins, and the margin and half of the next item.
        int count = (int) ((screenWidth - width * 0.5f) / width);
        // Example: screen 1080, width 200: count = (1080 - 100)/200 = 4 and margin (1080 - 900)/5
        // = 36, so 4 items, 5 margins and half an item add up to 1080.
        return Math.max(0, (int) ((screenWidth - (count + 0.5f) * width) / (count + 1)));
    }

    /**
     * 两触点之间距离; 不足两个触点时返回 startLen
     */
    public static double getDistance(MotionEvent event, double startLen) {
        if (event.getPointerCount() < 2) {
            // With fewer than two pointers the caller's starting length comes back, so the caller
            // sees no change in distance.
            return startLen;
        }
        // Uses pointer indices 0 and 1, not pointer ids, so the pair can change when a finger
        // lifts.
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * 删除临时文件 (录制的片段)
     */
    public static void cleanTempFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            // Directories and missing paths are left alone, and the result of delete is ignored.
            if (file.exists() && file.isFile()) {
                file.delete();
            }
        }
    }

    /**
     * 调色参数 -> 滤镜列表: 基础调色(id 0) 与 暗角(65553)
     */
    public static List<VisualFilterConfig> getFilterList(IMediaParamImp param) {
        List<VisualFilterConfig> list = new ArrayList<>();
        if (param == null) {
            // Always returns a new list; a null param gives an empty one.
            return list;
        }
        VisualFilterConfig config = new VisualFilterConfig(VisualFilterConfig.FILTER_ID_NORMAL);
        // A NaN getter result means the value is unset; only set values are copied into the base
        // config.
        boolean changed = false;
        if (!Float.isNaN(param.getBrightness())) {
            config.setBrightness(param.getBrightness());
            changed = true;
        }
        if (!Float.isNaN(param.getContrast())) {
            config.setContrast(param.getContrast());
            changed = true;
        }
        if (!Float.isNaN(param.getSaturation())) {
            config.setSaturation(param.getSaturation());
            changed = true;
        }
        if (!Float.isNaN(param.getSharpen())) {
            config.setSharpen(param.getSharpen());
            changed = true;
        }
        if (!Float.isNaN(param.getWhite())) {
            config.setWhiteBalance(param.getWhite());
            changed = true;
        }
        if (!Float.isNaN(param.getTemperature())) {
            config.setTemperature(param.getTemperature());
            changed = true;
        }
        if (!Float.isNaN(param.getTintValue())) {
            config.setTint(param.getTintValue());
            changed = true;
        }
        if (!Float.isNaN(param.getHighlightsValue())) {
            config.setHighlights(param.getHighlightsValue());
            changed = true;
        }
        if (!Float.isNaN(param.getShadowsValue())) {
            config.setShadows(param.getShadowsValue());
            changed = true;
        }
        if (!Float.isNaN(param.getGraininess())) {
            config.setGraininess(param.getGraininess());
            changed = true;
        }
        if (!Float.isNaN(param.getLightSensation())) {
            config.setLightSensation(param.getLightSensation());
            changed = true;
        }
        if (!Float.isNaN(param.getFade())) {
            config.setFade(param.getFade());
            changed = true;
        }
        if (!Float.isNaN(param.getExposure())) {
            config.setExposure(param.getExposure());
            changed = true;
        }
        // The base colour filter is added only if at least one value was set, so an untouched clip
        // gets no colour filter at all.
        if (changed) {
            list.add(config);
        }
        // The vignette counts only together with its id, as ToneUIHelper saves them.
        if (param.getVignetteId() == FILTER_ID_VIGNETTE && !Float.isNaN(param.getVignette())) {
            // Added after the base filter, so the list order is colour adjustment first, then
            // vignette.
            VisualFilterConfig vignette = new VisualFilterConfig(FILTER_ID_VIGNETTE);
            vignette.setDefaultValue(param.getVignette());
            list.add(vignette);
        }
        return list;
    }

    /**
     * 背景模糊: 按 scene 的参数，以第一个媒体重新生成模糊背景(含其调色)
     */
    public static void backgroundBlur(Scene scene) {
        // A scene without media has nothing to build the blur from.
        if (scene == null || scene.getAllMedia().isEmpty()) {
            return;
        }
        Object tag = scene.getTag();
        MediaObject background = scene.getBackground();
        if (tag instanceof ExtSceneParam && background != null) {
            float blur = ((ExtSceneParam) tag).getBgBlur();
            // -1 means blur is off. Only the background's filters are rebuilt here, with the first
            // media's colour filters; its time range and crop are not reset, unlike the overload
            // taking width and height.
            if (blur != -1) {
                MediaObject media = scene.getAllMedia().get(0);
                setBlur(media, background, blur, true);
            }
        }
    }

    public static void backgroundBlur(MediaObject mediaObject, MediaObject blurMedia, float value, int width, int height) {
        // Defaults to carrying the media's colour filters over to the blurred copy.
        backgroundBlur(mediaObject, blurMedia, value, width, height, true);
    }

    /**
     * 背景模糊: blurMedia 取 mediaObject 的时间、裁剪、角度，裁成预览框(width×height)的比例铺满，再加模糊
     *
     * @param filter 是否带上 mediaObject 的调色滤镜
     */
    public static void backgroundBlur(MediaObject mediaObject, MediaObject blurMedia, float value, int width, int height, boolean filter) {
        if (mediaObject == null || blurMedia == null) {
            return;
        }
        // The expanding fit fills the whole frame and crops whatever overflows it.
        blurMedia.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
        blurMedia.setTimeRange(mediaObject.getTrimStart(), mediaObject.getTrimEnd());
        blurMedia.setShowAngle(mediaObject.getShowAngle());
        RectF clip = mediaObject.getClipRectF();
        // A non-empty clip already on the media is used as it is; otherwise, when preview and
        // media sizes are known, a crop in the preview's shape is computed.
        if (width > 0 && height > 0 && (clip == null || clip.isEmpty())
                && mediaObject.getWidth() > 0 && mediaObject.getHeight() > 0) {
            // The largest centred region of the preview's shape, so the blur fills the preview.
            Rect rect = new Rect();
            // Adding 0.0f forces float division: a 1080×1920 preview gives 0.5625 rather than 0.
            MediaObject.getClipSrcRect(mediaObject.getWidth(), mediaObject.getHeight(), width / (height + 0.0f), rect);
            blurMedia.setClipRect(rect);
        } else {
            // Uses the media's own clip, which may be null or empty.
            blurMedia.setClipRectF(clip);
        }
        setBlur(mediaObject, blurMedia, value, filter);
    }

    private static void setBlur(MediaObject mediaObject, MediaObject blurMedia, float value, boolean filter) {
        // A fresh list each time: the media's filters minus any blur, then one blur with value at
        // the end, so repeated calls never stack two blurs.
        List<VisualFilterConfig> list = new ArrayList<>();
        if (filter) {
            List<VisualFilterConfig> src = mediaObject.getFilterList();
            if (src != null) {
                for (VisualFilterConfig config : src) {
                    if (config.getId() != FILTER_ID_BLUR) {
                        list.add(config.copy());
                    }
                }
            }
        }
        list.add(new VisualFilterConfig(FILTER_ID_BLUR, value));
        try {
            blurMedia.changeFilterList(list);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * 涂鸦快照: 把涂鸦画到 ratio 比例的透明图上，存为 path
     */
    public static boolean getDoodleSnapshot(DoodleInfo info, String path, float ratio) throws InvalidArgumentException {
        if (info == null || info.getDoodle() == null || TextUtils.isEmpty(path)) {
            return false;
        }
        Doodle doodle = info.getDoodle().copy();
        // The doodle's span is moved to start at 0 and lasts at least 0.1 s, so the snapshot at
        // its midpoint falls inside it: 3 s to 5 s becomes 0 to 2 s, captured at 1 s.
        float duration = Math.max(0.1f, doodle.getTimelineEnd() - doodle.getTimelineStart());
        doodle.setTimeline(0, duration);
        int width = 320;
        // ratio is width over height: 2.0 gives a 320×160 image, and a zero, negative, NaN or
        // infinite ratio gives a 320×320 square.
        int height = (ratio > 0 && !Float.isNaN(ratio) && !Float.isInfinite(ratio)) ? Math.max(1, (int) (width / ratio)) : width;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        VirtualVideo video = new VirtualVideo();
        Scene scene = VirtualVideo.createScene();
        scene.setBackground(android.graphics.Color.TRANSPARENT);
        scene.addMedia(new MediaObject(bitmap).setIntrinsicDuration(duration));
        video.addScene(scene);
        video.addDoodle(doodle);
        boolean result = false;
        try {
            // The same bitmap is the scene's transparent base media and the snapshot target; it is
            // written to path only when the snapshot succeeds.
            if (video.getSnapshot(getContext(), duration / 2, bitmap)) {
                result = BitmapUtils.saveBitmapToFile(bitmap, path, true);
            }
        } finally {
            // The bitmap is recycled and the video released even if the snapshot or the save
            // throws.
            bitmap.recycle();
            video.release();
        }
        return result;
    }

    public static float getPaintWidth(Paint paint, String text) {
        return paint.measureText(text);
    }

    /**
     * @return {文字高度, 基线到底部的距离}
     */
    public static float[] getPaintHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent is negative, so ascent -30 with descent 8 gives {38, 8}.
        return new float[]{fm.descent - fm.ascent, fm.descent};
    }

    public static byte[] file2byte(String path) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            // The array is sized from the file's length, and the loop repeats because read may
            // return fewer bytes than asked; if the file shrinks meanwhile, the tail stays zero.
            byte[] data = new byte[(int) new File(path).length()];
            int offset = 0;
            int read;
            while (offset < data.length && (read = in.read(data, offset, data.length - offset)) > 0) {
                offset += read;
            }
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean writeText2File(byte[] data, String path) {
        if (data == null || TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is not checked; a failure shows up as the IOException from opening
            // the stream below.
            parent.mkdirs();
        }
        // FileOutputStream replaces any existing file at path.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 轻微振动
     */
    public static void vibration(Context context) {
        if (context == null) {
            return;
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            // API 26 and later use VibrationEffect, earlier versions the plain duration call; both
            // vibrate for 30 ms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                vibrator.vibrate(VibrationEffect.createOneShot(30, VibrationEffect.DEFAULT_AMPLITUDE));
            } else {
                vibrator.vibrate(30);
            }
        }
    }

    /**
     * 应用详情(设置)页
     */
    public static void gotoAppInfo(Activity activity, String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: scheme URI points the settings screen at packageName; activity must not be
        // null.
        intent.setData(Uri.fromParts("package", packageName, null));
        activity.startActivity(intent);
    }

    /**
     * 把图片加入相册
     *
     * @return 相册中的路径 (Android Q 起为 content uri)
     */
    public static String insertToGallery(Context context, String path) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        String name = new File(path).getName();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        // Always registered as JPEG, whatever the file holds.
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // From Android Q the bytes are streamed through MediaStore into DCIM and the content uri
        // is returned; before Q the file is copied into the public DCIM folder and its path is
        // returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
            Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return null;
            }
            try (OutputStream out = context.getContentResolver().openOutputStream(uri);
                 InputStream in = new FileInputStream(path)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
            } catch (IOException | NullPointerException e) {
                e.printStackTrace();
                context.getContentResolver().delete(uri, null, null);
                return null;
            }
            return uri.toString();
        }
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File dst = new File(dir, name);
        // A file already in DCIM under the same name is not copied onto itself.
        if (!dst.getAbsolutePath().equals(new File(path).getAbsolutePath())) {
            dir.mkdirs();
            try (InputStream in = new FileInputStream(path); OutputStream out = new FileOutputStream(dst)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    out.write(buffer, 0, len);
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        // Before Q the DATA column links the entry to the copied file; the result of this insert
        // is not checked.
        values.put(MediaStore.Images.Media.DATA, dst.getAbsolutePath());
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return dst.getAbsolutePath();
    }
}
