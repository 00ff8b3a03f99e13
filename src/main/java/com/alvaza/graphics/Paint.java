/*
 * Wraps a native paint object, referenced by mNativePtr, that holds the drawing attributes. Color,
 * alpha, flags, stroke width, style, cap, join, hinting and shadow live only on the native side
 * and are read and written through native calls. The filter, path effect, shader and transfer-mode
 * objects are also kept as Java fields so their getters can return them. The shader is synced
 * lazily: setShader only records it, and getNativeInstance pushes its pointer the next time the
 * native handle is requested. The copy constructor and set copy the native state first and then
 * the Java fields through copyFrom, and finalize releases the native object.
 */
package com.alvaza.graphics;

public class Paint {
    /**
     * Flag value for so-called "anti-alias" mode
     */
    public static final int ANTI_ALIAS_FLAG = 0x001;
    /**
     * Flag value for "dithering" mode
     */
    public static final int DITHER_FLAG = 0x004;
    /**
     * Flag value for "filtering" mode
     */
    public static final int FILTER_BITMAP_FLAG = 0x002;
    /**
     * Specifies that glyphs should be hinted to the pixel grid.
     */
    public static final int HINTING_ON = 1;
    /**
     * Specifies that glyphs should not be hinted to the pixel grid.
     */
    public static final int HINTING_OFF = 0;
    /**
     * Flag value for the "embedded bitmap text" mode.
     */
    public static final int EMBEDDED_BITMAP_TEXT_FLAG = 0x0400;
    /**
     * Flag value for the "auto hinting" mode.
     */
    public static final int AUTO_HINTING_TEXT_FLAG = 0x0800;
    /**
     * Flag value for "vertical text" mode.
     */
    public static final int VERTICAL_TEXT_FLAG = 0x1000;
    public static final int BIDI_LTR = 0x0;
    public static final int BIDI_RTL = 0x1;
    public static final int BIDI_DEFAULT_LTR = 0x2;
    public static final int BIDI_DEFAULT_RTL = 0x3;
    public static final int BIDI_FORCE_LTR = 0x4;
    public static final int BIDI_FORCE_RTL = 0x5;
    public static final int DIRECTION_LTR = 0;
    public static final int DIRECTION_RTL = 1;
    public static final int CURSOR_AFTER = 0;
    public static final int CURSOR_AT_OR_AFTER = 1;
    public static final int CURSOR_BEFORE = 2;
    public static final int CURSOR_AT_OR_BEFORE = 3;
    public static final int CURSOR_AT = 4;
    // Indexed by the native style / cap / join / align values
    static final Style[] STYLES = { Style.FILL, Style.STROKE,
            Style.FILL_AND_STROKE };
    /**
     * Entries must stay in the same order as each enum's nativeInt so a value read back from
     * native maps to the constant that was sent; for example, setStrokeCap(ROUND) sends 1 and
     * CAPS[1] is ROUND.
     */
    static final Cap[] CAPS = { Cap.BUTT, Cap.ROUND, Cap.SQUARE };
    static final Join[] JOINS = { Join.MITER, Join.ROUND, Join.BEVEL };
    static final Align[] ALIGNS = { Align.LEFT, Align.CENTER, Align.RIGHT };
    /**
     * Recorded here only; it reaches the native paint when getNativeInstance next runs.
     */
    private Shader shader;
    /**
     * Shader pointer last pushed to the native paint, where 0 means none; getNativeInstance
     * compares against it to avoid redundant native calls.
     */
    private long mNativeShader = 0;
    private Xfermode xfermode;
    private ColorFilter colorFilter;
    private PathEffect pathEffect;
    private MaskFilter maskFilter;
    /**
     * Handle from native_init or native_initWithPaint that every native call in this class
     * receives; finalize hands it to finalizer.
     */
    private long mNativePtr;
    private boolean compatibilityScaling;
    private float inverseCompatibilityScale;
    private float compatibilityScale;

    /**
     * Requests anti-alias and bitmap filtering (0x001 | 0x002 = 0x003); the int constructor then
     * adds EMBEDDED_BITMAP_TEXT_FLAG, giving 0x403.
     */
    public Paint() {
        this(ANTI_ALIAS_FLAG | FILTER_BITMAP_FLAG);
    }

    /**
     * The native object is created before the flags are set, and EMBEDDED_BITMAP_TEXT_FLAG is
     * always ORed in, so Paint(0) ends up with flags 0x400. Both compatibility scales start at 1.
     */
    public Paint(int flags) {
        mNativePtr = native_init();
        setFlags(flags | Paint.EMBEDDED_BITMAP_TEXT_FLAG);
        inverseCompatibilityScale = 1f;
        compatibilityScale = inverseCompatibilityScale;
    }

    public Paint(Paint paint) {
        // Calls getNativeInstance instead of reading the source's handle directly, so any shader
        // still pending on the source is pushed before the native state is copied.
        mNativePtr = native_initWithPaint(paint.getNativeInstance());
        copyFrom(paint);
    }

    /**
     * Copies references only, so both paints share the same filter, effect, shader and
     * transfer-mode objects. mNativeShader is copied as well, so the new paint does not push a
     * shader pointer its native copy already holds.
     */
    private void copyFrom(Paint src) {
        colorFilter = src.colorFilter;
        maskFilter = src.maskFilter;
        pathEffect = src.pathEffect;
        shader = src.shader;
        mNativeShader = src.mNativeShader;
        xfermode = src.xfermode;
        compatibilityScaling = src.compatibilityScaling;
        compatibilityScale = src.compatibilityScale;
        inverseCompatibilityScale = src.inverseCompatibilityScale;
    }

    private static native void finalizer(long nativePaint);

    private static native long native_init();

    private static native long native_initWithPaint(long nativePaint);

    private static native void native_reset(long nativePaint);

    private static native void native_set(long nativePaintDst,
                                          long nativePaintSrc);

    private static native int native_getStyle(long nativePaint);

    private static native void native_setStyle(long nativePaint, int style);

    private static native int native_getStrokeCap(long nativePaint);

    private static native void native_setStrokeCap(long nativePaint, int cap);

    private static native int native_getStrokeJoin(long nativePaint);

    private static native void native_setStrokeJoin(long nativePaint, int join);

    private static native boolean native_getFillPath(long nativePaint,
                                                     long src, long dst);

    private static native long native_setShader(long nativePaint,
                                                long shader);

    private static native long native_setColorFilter(long nativePaint,
                                                     long filter);

    private static native long native_setXfermode(long nativePaint,
                                                  long xfermode);

    private static native long native_setPathEffect(long nativePaint,
                                                    long effect);

    private static native long native_setMaskFilter(long nativePaint,
                                                    long maskfilter);

    private static native long native_setRasterizer(long nativePaint,
                                                    long rasterizer);

    private static native boolean native_hasShadowLayer(long nativePaint);

    private static native void native_setShadowLayer(long nativePaint,
                                                     float radius, float dx, float dy, int color);

    /**
     * Pushes the current shader to the native paint if it changed and
     * returns the native paint pointer.
     */
    long getNativeInstance() {
        // A null shader maps to pointer 0. native_setShader is called only when the pointer
        // differs from the last one pushed: after setShader(s), the first call pushes s's pointer
        // and a second call finds them equal and skips the native call.
        long v = 0;
        if (shader == null) {
            v = 0;
        } else
            v = shader.getNativeInstance();
        if (v != mNativeShader) {
            mNativeShader = v;
            native_setShader(mNativePtr, v);
        }
        return mNativePtr;
    }

    public void clearShadowLayer() {
        // Sets the shadow's radius, offsets and color all to zero.
        setShadowLayer(0, 0, 0, 0);
    }

    @Override
    protected void finalize() throws Throwable {
        // super.finalize sits in finally so it still runs if the native release throws.
        try {
            finalizer(mNativePtr);
        } finally {
            super.finalize();
        }
    }

    public native int getAlpha();

    public native void setAlpha(int a);

    public native int getColor();

    public native void setColor(int color);

    public native int getFlags();

    public native void setFlags(int flags);

    public native float getStrokeWidth();

    public native void setStrokeWidth(float width);

    public Style getStyle() {
        // The native value is used directly as an index, so it must be 0..2; anything else throws
        // ArrayIndexOutOfBoundsException. getStrokeCap and getStrokeJoin follow the same rule.
        return STYLES[native_getStyle(mNativePtr)];
    }

    public void setStyle(Style style) {
        native_setStyle(mNativePtr, style.nativeInt);
    }

    public Cap getStrokeCap() {
        return CAPS[native_getStrokeCap(mNativePtr)];
    }

    public void setStrokeCap(Cap cap) {
        native_setStrokeCap(mNativePtr, cap.nativeInt);
    }

    public Join getStrokeJoin() {
        return JOINS[native_getStrokeJoin(mNativePtr)];
    }

    public void setStrokeJoin(Join join) {
        native_setStrokeJoin(mNativePtr, join.nativeInt);
    }

    public boolean getFillPath(Path src, Path dst) {
        // Hands the native handles of both paths to native code, which reports success as the
        // boolean.
        return native_getFillPath(mNativePtr, src.getNativeInstance(), dst.getNativeInstance());
    }

    public MaskFilter setMaskFilter(MaskFilter maskfilter) {
        // A null filter is sent as pointer 0. The Java reference is kept for getMaskFilter, and
        // the argument is returned. setPathEffect, setColorFilter and setXfermode follow the same
        // pattern.
        long m = 0;
        if (maskfilter != null) {
            m = maskfilter.nativePtr;
        }
        native_setMaskFilter(mNativePtr, m);
        maskFilter = maskfilter;
        return maskfilter;
    }

    public PathEffect setPathEffect(PathEffect effect) {
        long e = 0;
        if (effect != null) {
            e = effect.nativePtr;
        }
        native_setPathEffect(mNativePtr, e);
        pathEffect = effect;
        return effect;
    }

    public Shader setShader(Shader shader) {
        // Unlike the other setters, this makes no native call; the pointer is pushed by the next
        // getNativeInstance.
        this.shader = shader;
        return shader;
    }

    public ColorFilter setColorFilter(ColorFilter filter) {
        long f = 0;
        if (filter != null) {
            f = filter.nativePtr;
        }
        native_setColorFilter(mNativePtr, f);
        colorFilter = filter;
        return colorFilter;
    }

    public Xfermode setXfermode(Xfermode xfermode) {
        long x = 0;
        if (xfermode != null) {
            x = xfermode.nativePtr;
        }
        native_setXfermode(mNativePtr, x);
        this.xfermode = xfermode;
        return xfermode;
    }

    public boolean hasShadowLayer() {
        return native_hasShadowLayer(mNativePtr);
    }

    public void setShadowLayer(float radius, float dx, float dy, int color) {
        native_setShadowLayer(mNativePtr, radius, dx, dy, color);
    }

    public native float getStrokeMiter();

    public native void setStrokeMiter(float miter);

    public native void setAntiAlias(boolean aa);

    public final boolean isAntiAlias() {
        // Tests bit 0x001 of the flags read from native; isDither and isFilterBitmap test 0x004
        // and 0x002 the same way.
        return (getFlags() & ANTI_ALIAS_FLAG) != 0;
    }

    public native void setHinting(int mode);

    public native int getHinting();

    public native void setDither(boolean dither);

    public final boolean isDither() {
        return (getFlags() & DITHER_FLAG) != 0;
    }

    public native void setFilterBitmap(boolean filter);

    public final boolean isFilterBitmap() {
        return (getFlags() & FILTER_BITMAP_FLAG) != 0;
    }

    public ColorFilter getColorFilter() {
        return colorFilter;
    }

    public MaskFilter getMaskFilter() {
        return maskFilter;
    }

    public PathEffect getPathEffect() {
        return pathEffect;
    }

    public Shader getShader() {
        return shader;
    }

    public Xfermode getXfermode() {
        return xfermode;
    }

    public void setCompatibilityScaling(float factor) {
        // A factor of exactly 1 turns scaling off and resets both scales to 1. Any other value is
        // stored with its reciprocal: for example, 1.5 gives a scale of 1.5 and an inverse of
        // about 0.6667. A factor of 0 gives an infinite inverse under float division.
        if (factor == 1.0) {
            compatibilityScaling = false;
            inverseCompatibilityScale = 1.0f;
            compatibilityScale = 1.0f;
        } else {
            compatibilityScaling = true;
            compatibilityScale = factor;
            inverseCompatibilityScale = 1.0f / factor;
        }
    }

    public void reset() {
        // The native state is reset first. Flags are then set to EMBEDDED_BITMAP_TEXT_FLAG alone,
        // so anti-alias and bitmap filtering are not restored the way the no-argument constructor
        // sets them. mNativeShader is zeroed to match the cleared shader field.
        native_reset(mNativePtr);

        setFlags(EMBEDDED_BITMAP_TEXT_FLAG);
        colorFilter = null;
        maskFilter = null;
        pathEffect = null;
        shader = null;
        mNativeShader = 0;
        xfermode = null;
        compatibilityScaling = false;
        compatibilityScale = 1.0f;
        inverseCompatibilityScale = 1.0f;
    }

    public void set(Paint src) {
        // Copying a paint onto itself is skipped. Otherwise the native settings are copied before
        // the Java references.
        if (this != src) {
            // copy over the native settings
            native_set(mNativePtr, src.mNativePtr);
            copyFrom(src);
        }
    }

    public void setARGB(int a, int r, int g, int b) {
        // Packs the components as 0xAARRGGBB: a=255, r=16, g=32, b=48 gives 0xFF102030. Components
        // are not masked, so values outside 0..255 spill into the neighbouring bytes.
        setColor((a << 24) | (r << 16) | (g << 8) | b);
    }

    public enum Cap {
        BUTT(0),
        ROUND(1),
        SQUARE(2);
        final int nativeInt;

        private Cap(int nativeInt) {
            this.nativeInt = nativeInt;
        }
    }

    public enum Join {
        MITER(0),
        ROUND(1),
        BEVEL(2);

        Join(int nativeInt) {
            this.nativeInt = nativeInt;
        }

        final int nativeInt;

    }

    public enum Align {
        LEFT(0), CENTER(1), RIGHT(2);

        Align(int nativeInt) {
            this.nativeInt = nativeInt;
        }

        final int nativeInt;
    }

    /**
     * nativeInt is the value sent to native_setStyle and the index getStyle uses in STYLES.
     */
    public enum Style {
        FILL(0),
        STROKE(1),
        FILL_AND_STROKE(2);

        private Style(int nativeInt) {
            this.nativeInt = nativeInt;
        }

        final int nativeInt;
    }
}
