/*
 * Image item on the editing timeline, backed either by a file path or by raw bytes held in native
 * slot 0. Durations of zero or less fall back to 4000 ms. A speed kept in native slot 19 as
 * hundredths divides the non-intrinsic duration. Flag bits 3 and 5 toggle repeat and preloading
 * writes, and byte or preload changes queue entries on rebuildOpList. applyOutputRectangle fits or
 * crops clipRect to the output by layout mode, adds the optional zoom, then hands on to VisualM.
 * Parcels carry VisualM's state followed by the slot-0 bytes.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.EnhanceVideoEditor;

import java.util.Arrays;

/**
 * 图片媒体对象
 * 
 */
public class ImageObject extends VisualM {

    /**
     * 静态图片默认时长
     */
    public static final int DEFAULT_IMAGE_DURATION = 4000;
    // 图片存放内容区域
    private final Rect clipRect = new Rect();

    protected ImageObject() {
    }

    /**
     * 静态图片构造函数
     * 
     * @param intrinsicDuration 图片在时间线上的预期时长，单位毫秒
     */
    public ImageObject(int intrinsicDuration) {
        super();
        // 0 or -5 become 4000, while 2500 stays 2500.
        setIntrinsicDuration(intrinsicDuration <= 0 ? DEFAULT_IMAGE_DURATION : intrinsicDuration);
    }

    /**
     * 以指定图片格式和尺寸构造
     * 
     * @param iWd 宽度
     * @param iHt 高度
     */
    public ImageObject(int format, int iWd, int iHt) {
        this(format, null, iWd, iHt);
    }

    public ImageObject(int format, byte[] byteImgs, int iWd, int iHt) {
        this();
        setWidth(iWd);
        setHeight(iHt);
        setImageFormat(format, byteImgs);
    }

    /**
     * 创建静态图片
     * 
     * @param strFilePath 图片文件路径
     * @param intrinsicDuration 图片在时间线上的预期时长，单位毫秒
     */
    public ImageObject(String strFilePath, int intrinsicDuration, int w, int h) {
        this(intrinsicDuration);
        setWidth(w);
        setHeight(h);
        setMediaFilePath(strFilePath);
        setAnimationType(AnimationType.STATIC);

    }

    public ImageObject(final ImageObject copyFrom) {
        super(copyFrom);
    }

    /**
     * 以ARGB模板填充
     */
    public ImageObject setMediaSourceColor(int color) {
        return setMediaSourceBytes(intToBytes(color), 1, 1);
    }

    /**
     * Little-endian split: 0xFF112233 gives 0x33, 0x22, 0x11, 0xFF, so setMediaSourceColor stores
     * the colour as a 1x1 four-byte source.
     */
    private byte[] intToBytes(int num) {
        byte[] bts = new byte[4];
        bts[0] = (byte) (num & 0xff);
        bts[1] = (byte) ((num >> 8) & 0xff);
        bts[2] = (byte) ((num >> 16) & 0xff);
        bts[3] = (byte) ((num >> 24) & 0xff);
        return bts;
    }

    public ImageObject setMediaSourceBytes(final byte[] bytes, final int initWidth, final int initHeight) {
        // Arrays.equals compares contents, so passing the bytes already in slot 0 changes nothing
        // and queues no rebuild.
        if (!Arrays.equals(native_getByteArray(0), bytes)) {
            // The path is cleared so the new bytes replace any file source.
            setMediaFilePath(null);
            setWidth(initWidth);
            setHeight(initHeight);
            native_setData(0, bytes);
            rebuildOpList.add(3L);
        }
        return this;
    }

    @Override
    public void setIntrinsicDuration(int newDuration) {
        super.setIntrinsicDuration(newDuration);
    }

    public void setMaxSideLimited(int value) {
        native_setData(23, value);
    }

    public int getMaxSideLimited() {
        return native_getInteger(23);
    }

    /**
     * 获取图片播放速度
     */
    public float getSpeed() {
        // Only the low 16 bits count: a stored 150 reads as 1.5f, and a stored 0 reads as 0.
        return (native_getLong(19) & 0xffffL) / 100.0f;
    }

    /**
     * 设置播放的速度
     * 
     * @param value 速度倍率，有效值为: 0.1f-100.0f
     * @return true设置速度成功，否则为失败
     */
    public boolean setSpeed(float value) {

        // Written as a negated range test so that NaN also fails. Accepted values store 10 to
        // 10000, inside the 16 bits getSpeed reads; the cast truncates, so 1.234 stores 123.
        if (!(value >= 0.1 && value <= 100.0f))
            return false;

        native_setData(19, (long) (value * 100.0f));
        return true;
    }

    @Override
    protected int getDuration(final boolean useIntrinsic) {
        // Speed applies only to the non-intrinsic duration: 4000 ms at speed 2.0 gives 2000 ms. A
        // zero speed skips the division rather than dividing by zero.
        if (!useIntrinsic && getSpeed() != 0) {
            return (int) (super.getDuration(useIntrinsic) / getSpeed());
        }
        return super.getDuration(useIntrinsic);
    }

    @Override
    protected int getMediaObjectType() {
        return 2;
    }

    /**
     * 图片时长变化启用重复
     */
    public void enableRepeat(boolean bValue) {
        if (bValue) {
            appendFlag(1 << 3);
        } else {
            removeFlag(1 << 3);
        }
    }

    public boolean repeatEnabled() {
        return (existsFlag(1 << 3));
    }

    public void enableWritingPreloading(boolean write) {
        if (write) {
            appendFlag(1 << 5);
        } else {
            removeFlag(1 << 5);
        }
        // Queued whether the flag was added or removed.
        rebuildOpList.add(2L);
    }

    @Override
    public void applyOutputRectangle(int outWidth, int outHeight, EnhanceVideoEditor editor) {

        // clipRect is reset to the full output on every call, so mode 0 keeps it full and never
        // calls setShowRectangle(clipRect, null).
        clipRect.set(0, 0, outWidth, outHeight);
        boolean bValue = false;
        float mediaAspect = getClipAspectRatio();
        int mode = getLayoutMode();
        if (mode != 0) {
            // When floor1 gives equal values for both aspects, clipRect stays full but bValue is
            // still set.
            if (floor1(mediaAspect) != floor1(outWidth / (float) outHeight)) {
                if (mode == 2) { // 计算剪切区域
                    getClipDstRect(mediaAspect, outWidth, outHeight, clipRect);
                } else {
                    // Fit inside with bars. Media aspect 1.0 on 1920x1080 gives value 1080, so
                    // left 420, right 1500 and full height. Aspect 2.0 on 1080x1920 overflows the
                    // width, so the height becomes 540, top 690 and bottom 1230.
                    int value = Math.round(mediaAspect * outHeight);
                    if (outWidth >= value) {
                        clipRect.left = (outWidth - value) / 2;
                        clipRect.right = clipRect.left + value;
                        clipRect.top = 0;
                        clipRect.bottom = outHeight;
                    } else {
                        value = (int) (outWidth / mediaAspect);
                        clipRect.left = 0;
                        clipRect.right = outWidth;
                        clipRect.top = (outHeight - value) / 2;
                        clipRect.bottom = clipRect.top + value;
                    }
                }
            }
            bValue = true;
        }
        if (bValue) {
            setShowRectangle(clipRect, null);
        }
        // The zoomed rect is clipRect scaled 1.05 about the output centre; on a full 1000x1000
        // output, 0,0,1000,1000 becomes -25,-25,1025,1025. ZOOM_OUT passes it second and ZOOM_IN
        // passes it first.
        if (getAnimationType() == AnimationType.ZOOM_OUT) {
            RectF src = new RectF(clipRect);
            RectF dst = new RectF();
            matrix.reset();
            matrix.setScale(1.05f, 1.05f, outWidth / 2.0f, outHeight / 2.0f);
            matrix.mapRect(dst, src);
            setShowRectangle(src, dst);
        } else if (getAnimationType() == AnimationType.ZOOM_IN) {
            RectF src = new RectF(clipRect);
            RectF dst = new RectF();
            matrix.reset();
            matrix.setScale(1.05f, 1.05f, outWidth / 2.0f, outHeight / 2.0f);
            matrix.mapRect(dst, src);
            setShowRectangle(dst, src);
        }
        // VisualM's pass runs last, after the show rectangles are set here.
        super.applyOutputRectangle(outWidth, outHeight, editor);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // Reads the byte array after the superclass state, matching the order writeToParcel writes
        // them.
        native_setData(0, in.createByteArray());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByteArray(native_getByteArray(0));
    }

    /**
     * 设置默认放大动画效果
     * 
     * @param zoomOut true默认缩小动画，否则为放大动画
     */
    public void setDefaultZoomAnimation(boolean zoomOut) {
        setAnimationType(zoomOut ? AnimationType.ZOOM_OUT : AnimationType.ZOOM_IN);
    }

    @Override
    public MediaObject2 clone() {
        return new ImageObject(this);
    }

    public static final Parcelable.Creator<ImageObject> CREATOR = new Parcelable.Creator<ImageObject>() {
        @Override
        public ImageObject createFromParcel(Parcel source) {
            // Built with the no-arg constructor and then filled by readFromParcel.
            ImageObject model = new ImageObject();
            model.readFromParcel(source);
            return model;
        }

        @Override
        public ImageObject[] newArray(int size) {
            return new ImageObject[size];
        }
    };
}
