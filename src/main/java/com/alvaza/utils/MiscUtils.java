/*
 * Static helpers for the editor: rounding to a multiple, checking files and assets, fitting an
 * aspect ratio into or around a frame as clip and display rectangles, and bitmap sample sizes and
 * decoding. Others grab a video frame, compute point distances and angles, sample a bitmap outline
 * into normalized points, and convert between milliseconds and seconds. Several helpers only
 * forward to AlvaZaUtils, MediaObject2, UriUtils or LottieHandlerUtils. Content and file URIs are
 * read through openFileDescriptor, whose ParcelFileDescriptor is closed by decodeFile and
 * sysDecodeVideoFile. The synchronized rectangle methods lock on the class object, so they run one
 * at a time although they share no fields.
 */
package com.alvaza.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.alvaza.BaseVirtual;
import com.alvaza.graphics.Path;
import com.alvaza.graphics.Region;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.MediaObject2;
import com.alvaza.models.MediaObject;
import com.alvaza.utils.internal.AppHandler;
import com.alvaza.utils.internal.LottieHandlerUtils;
import com.alvaza.utils.internal.AlvaZaUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class MiscUtils {
    private static final String TAG = "MiscUtils";

    /**
     * Rounds v to the nearest multiple of align, a remainder of at least half going up: v 13 with
     * align 8 gives 16, and v 11 gives 8. Java's remainder keeps the sign of v, so v -3 with align
     * 8 gives 0. An align of 0 returns v.
     */
    public static int alignValue(int v, int align) {
        if (align != 0) {
            int mod = v % align;
            if (mod != 0) {
                return v + (mod >= align / 2 ? (align - mod) : -mod);
            }
        }
        return v;
    }

    public static boolean existsFile(Context context, String path) {
        if (TextUtils.isEmpty(path)) return false;
        if (path.startsWith("asset://") && context != null) {
            String file = path.startsWith("asset:///") ?
                    path.replace("asset:///", "") : path.replace("asset://", "");
            InputStream in;
            try {
                in = context.getAssets().open(file);
            } catch (IOException e) {
                return false;
            }
            // The stream is opened only as a probe; a failed close still counts as existing.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            return true;
        }
        return new File(path).exists();
    }

    public static void fixZoomTarget(int videoWidth, int videoHeight, Rect target, int rotate) {
        AlvaZaUtils.fixZoomTarget(videoWidth, videoHeight, target, rotate);
    }

    public static void fixClipRect(RectF dst, int width, int height, Rect rect) {
        // Derives the ratio from dst's width over height; a null or empty dst leaves rect
        // unchanged.
        if (dst != null && !dst.isEmpty()) {

            fixClipRect(dst.width() / (0f + dst.height()), width, height,
                    rect);
        }
    }

    public static void fixClipRect(float ratio, int width, int height,
                                   Rect rect) {
        fixClipRect(ratio, width, height, rect, false);
    }

    /**
     * @param ratio  视频比例
     * @param width  视频宽度
     * @param height 视频高度
     * @param rect   计算出适合的剪切矩形坐标
     */
    public synchronized static void fixClipRect(float ratio, int width, int height, Rect rect, boolean force16) {
        MediaObject2.getClipSrcRect(width, height, ratio, rect);//初始化
        // With force16, a width that is not a multiple of 16 is widened to the next multiple and
        // kept centered. If the frame has under 16 pixels to spare, the full frame width is taken
        // instead.
        if (force16) {
            int srcW = rect.width();
            if (srcW % 16 != 0) {
                if (width - rect.width() < 16) {
                    rect.left = 0;
                    rect.right = width;
                } else {
                    // e.g. srcW 100 gives newWidth 112 and offset 12. Left moves out by 12, then
                    // the shift of 6 re-centers it, so each side grows by 6.
                    int newWidth = (srcW / 16 + 1) * 16;
                    int left = rect.left;
                    int offest = newWidth - srcW;
                    rect.left = left - offest;
                    rect.offset(offest / 2, 0);
                }
            }
        }
    }

    public static void fixZoomTarget(int videoWidth, int videoHeight, Rect target, int rotate, int direction) {
        AlvaZaUtils.fixZoomTarget(videoWidth, videoHeight, target, rotate, direction);
    }

    public synchronized static void fixClipRect(MediaObject mo, float showRatio) {
        Rect rect = new Rect();
        RectF rectF = new RectF();
        // The rect is stored on the media in pixel coordinates, not normalized.
        MediaObject2.getClipSrcRect(mo.getWidth(), mo.getHeight(), showRatio,
                rect);
        rectF.set(rect.left, rect.top, rect.right, rect.bottom);
        mo.setClipRectF(rectF);
    }

    public synchronized static void fixShowRectF(float showRatio, int width,
                                                 int height, RectF output) {
        float fwidth = width + 0f;
        float fheight = height + 0f;
        Rect rect = new Rect();
        // Normalizes the fitted pixel rect by frame size: 1920x1080 at ratio 1 gives pixels
        // (420,0,1500,1080), i.e. (0.21875,0,0.78125,1).
        fixShowRect(showRatio, width, height, rect);

        output.set(rect.left / fwidth, rect.top / fheight, rect.right
                / fwidth, rect.bottom / fheight);
    }

    public synchronized static void fixShowRect(float showRatio, int width,
                                                int height, Rect output) {
        float fwidth = width + 0f;
        float fheight = height + 0f;
        // Finds the largest centered rect of showRatio inside the frame. A ratio wider than the
        // frame keeps full width and trims height; otherwise it keeps full height and trims width.
        // Edges are truncated to int.
        if (showRatio > fwidth / fheight) {
            float outHeight = fwidth / showRatio;
            float top = (fheight - outHeight) / 2;
            output.set(0, (int) top, width, (int) (top + outHeight));
        } else {
            float outWidth = fheight * showRatio;
            float left = (fwidth - outWidth) / 2;
            output.set((int) left, 0, (int) (left + outWidth), height);
        }

    }

    /**
     * @param showRatio 选需要显示的区域
     */

    public synchronized static void fixShowRectFByExpanding(float showRatio, int width,
                                                            int height, RectF output) {

        float fwidth = width + 0f;
        float fheight = height + 0f;
        // Because the expanded rect can exceed the frame, the normalized result can fall outside
        // 0..1, e.g. 1920x1080 at ratio 1 gives (0,-0.389,1,1.389).
        fixShowRectByExpanding(showRatio, width, height, output);
        output.left /= fwidth;
        output.top /= fheight;
        output.right /= fwidth;
        output.bottom /= fheight;
    }

    /**
     * @param showRatio 选需要显示的区域
     */
    public synchronized static void fixShowRectByExpanding(float showRatio, int width,
                                                           int height, RectF output) {
        float frameHeight = height + 0f, frameWidth = width + 0f;
        // Finds the smallest centered rect of showRatio that covers the frame, so left or top goes
        // negative: 1920x1080 at ratio 1 gives (0,-420,1920,1500).
        if (showRatio > width / (frameHeight)) {
            float outWidth = showRatio * frameHeight;
            float left = (frameWidth - outWidth) / 2;
            output.set(left, 0, left + outWidth, frameHeight);
        } else {
            float outHeight = frameWidth / showRatio;
            float top = (frameHeight - outHeight) / 2;
            output.set(0, top, frameWidth, outHeight + top);
        }
    }

    public static Rect buildSize(float showRatio, Rect rect) {
        int width = rect.width(), height = rect.height();

        Rect dst;
        // Fits showRatio inside rect around its center, clamped to rect: rect (0,0,1000,500) at
        // ratio 4 keeps full width and gives (0,125,1000,375).
        if (showRatio >= (rect.width() / (0f + rect.height()))) {
            int halfH = (int) (width / showRatio) / 2;
            int cy = rect.centerY();
            dst = new Rect(rect.left, Math.max(rect.top, cy - halfH),
                    rect.right, Math.min(rect.bottom, cy + halfH));
        } else {
            int halfW = (int) (height * showRatio / 2);
            int cx = rect.centerX();
            dst = new Rect(Math.max(rect.left, cx - halfW), rect.top,
                    Math.min(rect.right, cx + halfW), rect.bottom);
        }
        return dst;
    }

    /**
     * @param showRatio
     * @param rect      原来剪裁区域
     * @return 返回根据比例矫正的剪裁区域
     */
    public static RectF buildSizeInPreview(float showRatio, Rect rect) {
        RectF out = new RectF(buildSize(showRatio, rect));
        int width = rect.width(), height = rect.height();
        // Divides the absolute edges of the fitted rect by rect's width and height: rect
        // (0,0,1000,500) at ratio 4 gives (0,0.25,1,0.75).
        float left = out.left / width, right = out.right / width;
        float top = out.top / height, bottom = out.bottom / height;
        out.set(left, top, right, bottom);
        return out;
    }

    /**
     * 0，2，4,6……等
     */
    public synchronized static void fixClipAlignValue(Rect rect, float showRatio, int yuvw, int yuvh) {
        if (!rect.isEmpty()) {
            //修复超出范围
            if (rect.left < 0 || rect.top < 0 || rect.right > yuvw || rect.bottom > yuvh || rect.width() > yuvw || rect.height() > yuvh) {
                // A rect larger than the frame in either dimension is rebuilt from showRatio. A
                // smaller one is only shifted back inside along each edge that crosses the frame.
                if (rect.width() > yuvw || rect.height() > yuvh) {
                    fixClipRect(showRatio, yuvw, yuvh, rect);
                } else {
                    //左越界
                    if (rect.left < 0 && rect.width() < yuvw)
                        rect.offset(0 - rect.left, 0);
                    //上越界
                    if (rect.top < 0 && rect.height() < yuvh)
                        rect.offset(0, 0 - rect.top);
                    //右越界
                    if (rect.right > yuvw && rect.width() < yuvw)
                        rect.offset(yuvw - rect.right, 0);
                    //下越界
                    if (rect.bottom > yuvh && rect.height() < yuvh)
                        rect.offset(0, yuvh - rect.bottom);
                }
            }

            // Evens out width and height by trimming the right and bottom edges, e.g. width 101
            // becomes 100.
            if (rect.width() % 2 != 0) {
                rect.right -= 1;
            }
            if (rect.height() % 2 != 0) {
                rect.bottom -= 1;
            }
        }
    }

    public static String getAEPath() {
        return AlvaZaUtils.getAEPath();
    }


    /**
     * 启用mvdir特效 <br>
     *
     * @param features 待启用特效的bit码 <br>
     * @return true:成功 false：失败
     */
    public static boolean enableMVDir(String mvDir, long features) {
        return AlvaZaUtils.enableMVDir(mvDir, features);
    }

    /**
     * 修改mvdir的dir路径
     */
    public static void setMVDirModifi(String dir) {
        AlvaZaUtils.setMVDirModifi(dir);
    }


    /**
     * 按所需大小比例计算采样率
     *
     * @param w       图片真实宽
     * @param h       图片真实高
     * @param reqW    所需宽
     * @param reqH    所需高
     * @return 采样率
     */
    public static int getInSampleSize(int w, int h, int reqW, int reqH) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The options only carry the sizes into calculateInSampleSize; nothing is decoded.
        options.outWidth = w;
        options.outHeight = h;
        return calculateInSampleSize(options, reqW, reqH);
    }

    /**
     * 根据所需宽高计算采样率
     * @param options  图片参数
     * @param reqWidth 所需宽
     * @param reqHeight 所需高
     *
     * @return 采样率
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Ratios of height and width to the larger requested dimension
            final float divisor = reqHeight > reqWidth ? reqHeight
                    : reqWidth;
            final int heightRatio = Math.round((float) height / divisor);
            final int widthRatio = Math.round((float) width / divisor);

            // Choose the larger ratio as inSampleSize value
            inSampleSize = heightRatio > widthRatio ? heightRatio : widthRatio;
        }

        // The value need not be a power of two and can be 0, e.g. 600x300 with request 500x2000.
        // BitmapFactory treats values below 1 as 1 and rounds others down to a power of two.
        return inSampleSize;
    }


    public synchronized static RectF zoomRectF(RectF rect, float zoomX, float zoomY) {
        // A copy is returned unscaled only when neither factor is >= 0, which includes NaN.
        // Otherwise the rect is scaled about its center, e.g. (0,0,100,50) by 2,2 gives
        // (-50,-25,150,75). mapRect returns sorted bounds, so a single negative factor acts like
        // its absolute value.
        if (!(zoomX >= 0) && !(zoomY >= 0))
            return new RectF(rect);

        Matrix m = new Matrix();
        m.postScale(zoomX, zoomY, rect.centerX(), rect.centerY());
        RectF dst = new RectF();
        m.mapRect(dst, rect);
        return dst;
    }


    /*--------------------------角度---------------------------*/

    /**
     * 求三点构成的夹角（第一个坐标处）
     *
     * @param x2       第一个坐标x
     * @param y2       第一个坐标y
     * @param x1       中间的坐标
     * @param y1       中间的坐标
     * @param x3       第三的坐标
     * @param y3       第三个坐标
     * @return 角度
     */
    private static int getAngle(int x2, int y2, int x1, int y1, int x3, int y3) {
        double distance12 = spacing(x1, y1, x2, y2);
        double distance13 = spacing(x1, y1, x3, y3);
        double distance32 = spacing(x3, y3, x2, y2);

        // Law of cosines with the side from point 1 to point 3 opposite, so the angle is at (x2,
        // y2): (0,0) with (1,0) and (0,1) gives cos 0 and 90 degrees.
        double cos = (distance12 * distance12 + distance32 * distance32 - distance13 * distance13) / (distance12 * 2.0 * distance32);

        // Rounding can push cos just outside -1..1, where acos would give NaN.
        if (cos > 1) {
            cos = 1;
        } else if (cos < -1) {
            cos = -1;
        }

        // The angle is truncated to whole degrees in 0..180. When the first point coincides with
        // either other point the division yields NaN, which the clamp does not catch, and the int
        // cast turns NaN into 0.
        return (int) (Math.acos(cos) / Math.PI * 180);
    }

    public static double spacing(Point first, Point end) {
        return spacing(first.x, first.y, end.x, end.y);
    }

    /**
     * 求两点距离(勾股定理)
     */
    public static double spacing(float x, float y, float x1, float y1) {
        float x_x1 = (x - x1);
        float y_y1 = (y - y1);

        // Differences are squared in float; only the square root is taken in double.
        return Math.sqrt(x_x1 * x_x1 + y_y1 * y_y1);
    }

    public static int getDegree(int x2, int y2, int centerX, int centerY, int x1, int y1) {
        // Returns the angle at (x2, y2), between the lines to (centerX, centerY) and to (x1, y1).
        return getAngle(x2, y2, centerX, centerY, x1, y1);
    }
    /*--------------------------角度---------------------------*/


    public static Bitmap sysDecodeImageFile(String path, int sample) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        // Decodes full pixels, with a sample of 0 or less raised to 1.
        options.inSampleSize = Math.max(sample, 1);
        return decodeFile(AppHandler.getAppContext(), path, options);
    }

    public static FileDescriptor getFileDescriptor(Context context, String path) {
        ParcelFileDescriptor fd = openFileDescriptor(context, path);
        // Null when the path does not start with content or file, or cannot be opened.
        return fd != null ? fd.getFileDescriptor() : null;
    }

    // the caller closes it; null if the path is not a uri or can't be opened
    private static ParcelFileDescriptor openFileDescriptor(Context context, String path) {
        try {
            // A null path throws here and is caught below, so the result is null. Any path
            // starting with these letters is parsed as a Uri.
            if (path.startsWith("content") || path.startsWith("file")) {
                if (context != null) {
                    return context.getContentResolver()
                            .openFileDescriptor(Uri.parse(path), "r");
                } else {
                    android.util.Log.e(TAG, "getFileDescriptor: context is null ");
                }

            }
        } catch (FileNotFoundException fnfe) {
            fnfe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static FileDescriptor getFileDescriptor(String path) {
        return getFileDescriptor(AppHandler.getAppContext(), path);
    }

    public static Bitmap sysDecodeVideoFile(String path) {
        MediaMetadataRetriever retriever = null;
        Bitmap frameAtTime = null;
        ParcelFileDescriptor pfd = null;
        try {
            retriever = new MediaMetadataRetriever();
            pfd = openFileDescriptor(AppHandler.getAppContext(), path);
            FileDescriptor fd = pfd != null ? pfd.getFileDescriptor() : null;
            // Paths that are not URIs, or cannot be opened, go to the retriever as a plain path
            // string.
            if (fd != null)
                retriever.setDataSource(fd);
            else
                retriever.setDataSource(path);
            frameAtTime = retriever.getFrameAtTime();

            if (frameAtTime == null) {
                // getFrameAtIndex exists only from API 28, so older devices keep a null frame.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    frameAtTime = retriever.getFrameAtIndex(0);
                }
            }
        } catch (RuntimeException ex) {
        } finally {
            // A RuntimeException above is swallowed, so the method returns null; release and close
            // still run.
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Throwable t) {
                    // release() may declare a checked exception on newer SDKs
                    throw rethrow(t);
                }
            }
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return frameAtTime;
    }

    public static Bitmap decodeFile(Context context, String path, BitmapFactory.Options options) {
        ParcelFileDescriptor pfd = openFileDescriptor(context, path);
        // The descriptor is closed even if decoding throws. Without one, the path is decoded as a
        // plain file path.
        if (pfd != null) {
            try {
                return BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor(), null, options);
            } finally {
                try {
                    pfd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 判断是否是uri 或者 file
     *
     * @param path 文件路径
     */
    public static boolean isUri(String path) {
        return UriUtils.isUri(path);
    }

    public static Bitmap getBitmapByMedia(MediaObject media, int frameTime) {
        return LottieHandlerUtils.getBitmapByMedia(media, frameTime);
    }



    /**
     * Checks whether the calling process has a given permission.
     *
     * @param context    Context to use to find the ActivityManagerService
     * @param permission The permission to check.
     * @return {@link android.content.pm.PackageManager#PERMISSION_GRANTED} if the calling process
     * has the permission, or {@link android.content.pm.PackageManager#PERMISSION_DENIED} if not.
     */

    public static int checkSelfPermission(Context context, String permission) {
        if (permission == null) throw new IllegalArgumentException("permission is null");
        // Checks against this process's own pid and uid.
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }

    public static void scaleSize(int dstWidth, int srcWidth, int srcHeight, BaseVirtual.Size size) {
        int width = srcWidth, height = srcHeight;

        //计算出视频修改后的高度
        if (dstWidth > 0) {
            float renderRatio = width * 1.f / height;
            if (renderRatio >= 1) {//大于1
                width = dstWidth;
                height = (int) (width / renderRatio);
            } else {
                height = dstWidth;
                width = (int) (height * renderRatio);
            }
        }
        size.width = width;
        size.height = height;
    }

    /**
     * 获取Bitmap的path数据
     *
     * @param bitmap    位图
     * @param threshold 阈值 0-255
     * @return 归一化的点列表
     */
    public static ArrayList<PointF> bitmapToPath(Bitmap bitmap, int threshold) {
        if (bitmap == null || bitmap.isRecycled()) return null;
        EnhanceVideoEditor enhanceVideoEditor = new EnhanceVideoEditor();
        Path path = new Path();
        // The native trace fills path; on failure the method returns null after releasing the
        // editor.
        boolean result = enhanceVideoEditor.bitmapToPath(bitmap, path, threshold);
        path.close();
        if (result) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            ArrayList<PointF> list = new ArrayList<>();
            RectF rectF = new RectF();
            path.computeBounds(rectF, false);
            Region region = new Region();
            region.setPath(path, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));
            // Scans a grid with a step of 1% of the shorter side, e.g. 5 px for a 1000x500 bitmap,
            // over only the left half of the outline's bounds.
            float d = Math.min(width, height) * 0.01f;
            for (float i = rectF.top; i <= rectF.bottom; i += d) {
                float first = -1.0f;
                for (float j = rectF.left; j <= rectF.centerX(); j += d) {
                    if (region.contains((int) j, (int) i)) {
                        float nonce = j / width;
                        if (first == -1.0f) {
                            first = nonce;
                        }
                        // Per row, keeps inside points within 0.05 of the row's first hit in
                        // normalized x: a first hit at 0.20 accepts points up to just under 0.25.
                        if (nonce - first < 0.05f)
                            list.add(new PointF(nonce, i / height));
                    }
                }
            }
            enhanceVideoEditor.release();
            return list;
        }
        enhanceVideoEditor.release();
        return null;
    }


    /*输入毫秒数返回秒数*/
    public static float ms2s(int ms) {
        // e.g. 1500 ms gives 1.5 s.
        return ms / 1000.f;
    }

    /*输入秒数返回毫秒*/
    public static int s2ms(float s) {
        // Truncates toward zero, so 1.2349 s gives 1234 ms.
        return (int) (s * 1000);
    }

    /* 不声明地重新抛出异常 */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable, checked or not,
        // propagates unchanged. The RuntimeException return type only lets callers write throw
        // rethrow(t).
        throw (T) thrown;
    }
}
