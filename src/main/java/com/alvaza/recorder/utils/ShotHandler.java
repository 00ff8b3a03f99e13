/*
 * Turns captured picture data into a file according to a ShotPictureParam. onPictureTaken can
 * first keep the raw jpeg at originalPath, then decodes it, rescales it to the requested size,
 * hands the bitmap to the param's callback and writes it through saveFile. It recycles the bitmap
 * whether or not the save succeeds. saveFile is static, so a bitmap from elsewhere can be written
 * with the same format and quality rules.
 */
package com.alvaza.recorder.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.alvaza.recorder.modal.ShotPictureParam;
import com.alvaza.utils.internal.PathUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * 拍照结果保存：系统相机拍照返回的 jpeg 数据解码、按预设尺寸缩放，交给拍照回调后保存；截图的 bitmap 按预设质量保存
 */
public class ShotHandler {
    private final Context mContext;
    private final ShotPictureParam mParam;

    public ShotHandler(Context context, ShotPictureParam param) {
        mContext = context;
        mParam = param;
    }

    /**
     * 处理系统拍照返回的 jpeg（在线程中调用）
     *
     * @return 保存后的文件路径，失败返回 null
     */
    public String onPictureTaken(byte[] jpeg) {
        // With no data or no param, nothing is written and null is returned.
        if (jpeg == null || jpeg.length == 0 || mParam == null) {
            return null;
        }
        String path = mParam.path;
        if (TextUtils.isEmpty(path)) {
            // With no target path, a temporary name with a "shot_" prefix and a jpg extension is
            // used.
            path = PathUtils.getTempFileNameForSdcard("shot_", "jpg");
        }
        if (!TextUtils.isEmpty(mParam.originalPath)) {
            CameraUtils.save(jpeg, mParam.originalPath);
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bitmap == null) {
            // If the bytes cannot be decoded, they are saved unchanged, and the path is returned
            // only if that save reports success.
            return CameraUtils.save(jpeg, path) ? path : null;
        }
        // Scales only when both target sides are positive and the size differs. For example, a
        // 4000x3000 decode with 1280x720 requested is stretched to exactly 1280x720, without
        // keeping the aspect ratio.
        if (mParam.width > 0 && mParam.height > 0
                && (bitmap.getWidth() != mParam.width || bitmap.getHeight() != mParam.height)) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, mParam.width, mParam.height, true);
            // createScaledBitmap can return the same instance, and recycling it then would destroy
            // the bitmap still in use.
            if (scaled != bitmap) {
                bitmap.recycle();
                bitmap = scaled;
            }
        }
        if (mParam.mCallback != null) {
            // The callback runs before the save and gets the bitmap that the finally block
            // recycles afterwards, so it must not keep a reference to it.
            mParam.mCallback.onPictureTaken(bitmap);
        }
        try {
            saveFile(mParam, bitmap, path);
            return path;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs after both a successful and a failed save, so the returned path is the only
            // lasting output.
            bitmap.recycle();
        }
    }

    /**
     * 按文件后缀（png / webp / 其它 jpg）与预设质量保存
     */
    public static void saveFile(ShotPictureParam param, Bitmap bitmap, String path) throws IOException {
        if (bitmap == null || TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        File parent = file.getParentFile();
        // The mkdirs result is not checked; a missing directory surfaces as an exception from
        // FileOutputStream.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Quality is clamped to the range 0 to 100: 150 becomes 100 and -5 becomes 0. A null param
        // uses 100.
        int quality = param != null ? Math.max(0, Math.min(100, param.quality)) : 100;
        String lower = path.toLowerCase(Locale.US);
        Bitmap.CompressFormat format;
        // Matches on the lowercased ending, so "PNG" counts. A path ending in "web" also selects
        // WEBP, and every other ending, including the temporary jpg names, falls back to JPEG.
        if (lower.endsWith("png")) {
            format = Bitmap.CompressFormat.PNG;
        } else if (lower.endsWith("webp") || lower.endsWith("web")) {
            format = Bitmap.CompressFormat.WEBP;
        } else {
            format = Bitmap.CompressFormat.JPEG;
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(format, quality, out);
            out.flush();
        } finally {
            // Closing in finally releases the file even when compress throws, and an IOException
            // still propagates to the caller.
            out.close();
        }
    }
}
