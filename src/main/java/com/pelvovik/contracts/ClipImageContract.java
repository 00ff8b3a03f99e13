/*
 * Launches the crop screen for one image path and turns its result into a new PNG file. The result
 * is a crop rectangle given as fractions of the picture, plus a rotation angle. The input path is
 * kept in a static field between createIntent and parseResult, so parseResult depends on
 * createIntent having run first in the same process. When nothing was cropped or rotated, or
 * decoding or saving fails, the original path comes back.
 */
package com.pelvovik.contracts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;

import androidx.activity.result.contract.ActivityResultContract;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.pelvovik.activity.InterceptAndCropActivity;
import com.pelvovik.utils.BitmapUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.UriUtils;

/**
 * 裁剪图片: 输入图片路径, 在 InterceptAndCropActivity 中裁剪旋转; 结果为裁剪后的图片路径 (取消时为 null)
 */
public class ClipImageContract extends ActivityResultContract<String, String> {

    /**
     * Static, so it is shared by every instance, and a later createIntent overwrites it.
     */
    private static String mPath;

    @Override
    public Intent createIntent(Context context, String path) {
        mPath = path;
        Intent intent = new Intent(context, InterceptAndCropActivity.class);
        try {
            MediaObject mediaObject = new MediaObject(context, path);
            intent.putExtra(InterceptAndCropActivity.EXTRA_MEDIA, mediaObject);
            intent.putExtra(InterceptAndCropActivity.EXTRA_SHOW_MEDIA, mediaObject);
            intent.putExtra(InterceptAndCropActivity.EXTRA_ASPECT_RATIO, 1f);
        } catch (InvalidArgumentException e) {
            // Without the media the crop screen closes at once and the result is null.
            e.printStackTrace();
        }
        return intent;
    }

    @Override
    public String parseResult(int resultCode, Intent intent) {
        if (resultCode != Activity.RESULT_OK || intent == null || mPath == null) {
            return null;
        }
        RectF crop = intent.getParcelableExtra(InterceptAndCropActivity.RESULT_CROP);
        int angle = intent.getIntExtra(InterceptAndCropActivity.RESULT_ANGLE, 0);
        // A null crop and an angle that is a whole turn (0, 360, -360) leave the image unchanged,
        // so no new file is written.
        if (crop == null && angle % 360 == 0) {
            return mPath;
        }
        // A content Uri is turned into a file path first, because BitmapFactory.decodeFile takes a
        // path.
        String file = UriUtils.isUri(mPath) ? UriUtils.getAbsolutePath(null, mPath) : mPath;
        Bitmap src = BitmapFactory.decodeFile(file);
        if (src == null) {
            return mPath;
        }
        Bitmap bitmap = src;
        if (crop != null) {
            // Crop values are fractions of the source size. For an 800-wide image, left 0.25 gives
            // 200 and width 0.5 gives 400. min(800-200, 400) keeps the crop inside the image, and
            // max(1, …) keeps at least one pixel.
            int left = Math.round(crop.left * src.getWidth());
            int top = Math.round(crop.top * src.getHeight());
            int width = Math.max(1, Math.min(src.getWidth() - left, Math.round(crop.width() * src.getWidth())));
            int height = Math.max(1, Math.min(src.getHeight() - top, Math.round(crop.height() * src.getHeight())));
            bitmap = Bitmap.createBitmap(src, left, top, width, height);
        }
        if (angle % 360 != 0) {
            Matrix matrix = new Matrix();
            // Rotation comes after the crop, so the crop fractions refer to the unrotated picture.
            // For 90 or 270 degrees the rotated bitmap's width and height swap.
            matrix.postRotate(angle);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        String path = PathUtils.getTempFileNameForSdcard("clip", "png");
        boolean saved = BitmapUtils.saveBitmapToFile(bitmap, path, true);
        return saved ? path : mPath;
    }
}
