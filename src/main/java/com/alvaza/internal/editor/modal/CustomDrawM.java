/*
 * Abstract timeline item whose frames are painted by a subclass's draw method instead of decoded
 * media. The constructor registers the object's own id as a 4-byte source through ImageObject's
 * setter, then sets duration, layout mode 0, a static animation and main-media use. After that the
 * public source setter throws, so the id stays the source. onDraw turns the int millisecond
 * position into draw's float time, and applyOutputRectangle stretches the item over the whole
 * output.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Rect;

import com.alvaza.graphics.Canvas;
import com.alvaza.internal.editor.EnhanceVideoEditor;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 自绘接口
 * 
 */
public abstract class CustomDrawM extends ImageObject {
    /**
     * 如何实现绘图，请实现此接口
     * @param canvas 此{@link Canvas}对象用来绘制的画布
     * @param delta 当前时间点
     */
    public abstract void draw(Canvas canvas, float delta);

    private final float timeDivisor = 100000000;

    private CustomDrawM() {
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // recycle runs first, and the finally block still calls the superclass finalizer if
            // recycle throws.
            recycle();
        } finally {
            super.finalize();
        }
    }

    /**
     * 创建自绘对象
     * 
     * @param duration 此对象在时间线上持有的时间长度(毫秒)
     */
    public CustomDrawM(int duration) {
        super();
        // 以对象id作为媒体源数据
        final ByteBuffer bb = ByteBuffer.allocate(4);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        ((Buffer) bb).rewind();
        bb.putInt(getId());
        // Must go through super because this class's own override throws; an id of 7 becomes the
        // bytes 7, 0, 0, 0 with a 1x1 size.
        super.setMediaSourceBytes(bb.array(), 1, 1);
        setIntrinsicDuration(duration);
        setLayoutMode(0);
        setAnimationType(AnimationType.STATIC);
        enableMainMedia(true);
    }

    @Override
    protected int getMediaObjectType() {
        return 8;
    }

    public final void onDraw(Canvas canvas, int ms) {
        // Divides by 1e8, so 5000 ms reaches draw as 0.00005.
        float nt = ms / timeDivisor;
        draw(canvas, nt);
    }

    @Override
    public final CustomDrawM setMediaSourceBytes(byte[] bytes, int initWidth,
            int initHeight) {
        throw new IllegalAccessError("Unsupport method `setMediaSourceBytes`");
    }

    @Override
    public void applyOutputRectangle(int outWidth, int outHeight,
            EnhanceVideoEditor editor) {
        super.applyOutputRectangle(outWidth, outHeight, editor);

        setWidth(outWidth);
        setHeight(outHeight);
        setShowRectangle(new Rect(0, 0, outWidth, outHeight));
    }
}
