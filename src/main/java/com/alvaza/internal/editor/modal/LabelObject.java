/*
 * LabelObject is a text label placed on the video canvas. Its text and styling live in a
 * LabelStyle; each setter edits that style and adds 8 to rebuildOpList. On rebuild, or when the
 * output size changes, the style is marshalled into a ParcelEx blob and handed to the native
 * object through native_setData. Position and scale go to native directly, while the render text
 * size is read back from the native byte array and cached. A label can also act as a mask for
 * another VisualM, which ties both objects together through flag 16. For Parcel persistence, the
 * style is stored with Java serialization.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.Log;
import com.alvaza.internal.editor.utils.ParcelEx;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class LabelObject extends SEO {
    public static final int TEXT_DIRECTION_LTR = 0;
    public static final int TEXT_DIRECTION_TTB = 1;

    public static final int TEXT_VALIGN_TOP = 0;
    public static final int TEXT_VALIGN_CENTER = 1;
    public static final int TEXT_VALIGN_BOTTOM = 2;

    public static final int TEXT_HALIGN_LEFT = 0;
    public static final int TEXT_HALIGN_CENTER = 1;
    public static final int TEXT_HALIGN_RIGHT = 2;

    /**
     * Holds the text size last read back from native. It is created lazily by reapplyShowAngle and
     * returned by getRenderTextSize.
     */
    private static class RenderCache implements Serializable {
        private float textSize;
    }

    private LabelStyle style = new LabelStyle();
    /**
     * Set whenever a new style blob is sent or onStatusUpdated fires. It is cleared once
     * reapplyShowAngle has re-read the render text size.
     */
    private boolean styleDirty;

    /**
     * The VisualM this label currently masks, or null. It is assigned by enableMaskForVisualM and
     * released in recycle.
     */
    private VisualM maskTarget;

    /**
     * Holds every style value of the label. The same object is Java-serialized for Parcel
     * persistence and written field by field into the native blob.
     */
    private static class LabelStyle implements Serializable {
        protected LabelStyle() {
        }

        int width;
        int height;
        float wordKerning;
        float lineSpacing;
        int horizontalAlignment;
        int verticalAlignment;
        int textDirection;
        /**
         * Set only by setDimensions: 0 for no size, 1 when width and height are both positive, 3
         * when width is positive and height is zero.
         */
        int dimensionMode;
        boolean bold;
        boolean italic;
        boolean underline;
        boolean shadowEnabled;
        boolean outlineEnabled;
        boolean backgroundEnabled;
        String text;
        float textSize = 60.0f;
        int textColor = Color.WHITE;
        int shadowColor;
        float shadowRadius;
        float shadowDistance;
        float shadowAngle;
        int outlineColor;
        float outlineSize;
        int backgroundColor;
        String fontName;
        /**
         * Refreshed from getExternalProperty(0) just before each marshal, so the blob carries the
         * current value.
         */
        long externalProperty;
        private EffectConfig effectConfig;
        private KokConfig kokConfig;

        /**
         * The write order here is the binary layout of the native style blob. Reordering, adding
         * or removing a write shifts every field after it. Optional parts are preceded by a
         * boolean presence flag, and lists by an int count.
         */
        protected void writeToParcel(ParcelEx parcel) {
            parcel.writeInt(dimensionMode);
            parcel.writeInt(width);
            parcel.writeInt(height);
            parcel.writeString(text);
            parcel.writeFloat(textSize);
            parcel.writeInt(textColor);
            parcel.writeString(fontName);
            parcel.writeByte((byte) (bold ? 1 : 0));
            parcel.writeByte((byte) (italic ? 1 : 0));
            parcel.writeByte((byte) (underline ? 1 : 0));
            parcel.writeByte((byte) (outlineEnabled ? 1 : 0));
            parcel.writeInt(outlineColor);
            parcel.writeFloat(outlineSize);
            parcel.writeByte((byte) (shadowEnabled ? 1 : 0));
            parcel.writeFloat(shadowRadius);
            parcel.writeFloat(shadowDistance);
            parcel.writeFloat(shadowAngle);
            parcel.writeInt(shadowColor);
            parcel.writeByte((byte) (backgroundEnabled ? 1 : 0));
            parcel.writeInt(backgroundColor);
            parcel.writeInt(textDirection);
            parcel.writeInt(horizontalAlignment);
            parcel.writeInt(verticalAlignment);
            parcel.writeFloat(wordKerning);
            parcel.writeFloat(lineSpacing);
            parcel.writeLong(externalProperty);
            // Effect block layout: normal colour config, outline count and configs, diff presence
            // and body, then shadow layer count and layers.
            parcel.writeBoolean(effectConfig != null);
            if (effectConfig != null) {
                writeColorConfig(parcel, effectConfig.normal);
                parcel.writeInt(effectConfig.outlines.size());
                for (EffectColorConfig config : effectConfig.outlines) {
                    writeColorConfig(parcel, config);
                }
                parcel.writeBoolean(effectConfig.diffConfig != null);
                if (effectConfig.diffConfig != null)
                    writeDiffConfig(parcel, effectConfig.diffConfig);
                parcel.writeInt(effectConfig.shadowLayers.size());
                for (ShadowLayer shadowLayer : effectConfig.shadowLayers) {
                    writeShadowLayer(parcel, shadowLayer);
                }
            }
            parcel.writeBoolean(kokConfig != null);
            if (kokConfig != null) {
                parcel.writeInt(kokConfig.color);
                parcel.writeInt(kokConfig.mode);
                parcel.writeInt(kokConfig.flags);
            }
        }

        /**
         * Writes colour count, then an (int colour, float factor) pair per colour, the gradient
         * boolean, three angle floats and outlineWidth. The 0.5 fallback keeps the record at
         * exactly three angle floats when fewer are stored.
         */
        private void writeColorConfig(ParcelEx writer, EffectColorConfig config) {
            writer.writeInt(config.colors.size());
            for (EffectColor color : config.colors) {
                writer.writeInt(color.color);
                writer.writeFloat(color.factor);
            }
            writer.writeBoolean(config.gradient);
            if (config.angleFactors.size() >= 3) {
                writer.writeFloat(config.angleFactors.get(0));
                writer.writeFloat(config.angleFactors.get(1));
                writer.writeFloat(config.angleFactors.get(2));
            } else {
                writer.writeFloat(0.5f);
                writer.writeFloat(0.5f);
                writer.writeFloat(0.5f);
            }
            writer.writeFloat(config.outlineWidth);
        }

        /**
         * The packed flagsAndLevel int is written as one value, not split into flags and level.
         */
        private void writeDiffConfig(ParcelEx writer, EffectDiffConfig config) {
            writer.writeString(config.imagePath);
            writer.writeFloat(config.scaleVector.x);
            writer.writeFloat(config.scaleVector.y);
            writer.writeFloat(config.alpha);
            writer.writeInt(config.flagsAndLevel);
        }

        /**
         * After dx, dy and radius, a base config is written like the top-level effect block but
         * without a shadow list, since EffectBaseConfig has none.
         */
        private void writeShadowLayer(ParcelEx writer, ShadowLayer config) {
            writer.writeFloat(config.dx);
            writer.writeFloat(config.dy);
            writer.writeFloat(config.radius);
            if (config.baseConfig != null) {
                writer.writeBoolean(true);
                writeColorConfig(writer, config.baseConfig.normal);
                writer.writeInt(config.baseConfig.outlines.size());
                for (EffectColorConfig color : config.baseConfig.outlines) {
                    writeColorConfig(writer, color);
                }
                writer.writeBoolean(config.baseConfig.diffConfig != null);
                if (config.baseConfig.diffConfig != null) {
                    writeDiffConfig(writer, config.baseConfig.diffConfig);
                }
            } else {
                writer.writeBoolean(false);
            }
        }
    }

    /**
     * Replaced with a fresh PointF copy on each change, so callers' points are not held.
     */
    private PointF position = new PointF();

    private RenderCache renderCache;

    /**
     * Starts at 0 by field default. The constructor sets it to 1.0, and it is capped at 32.
     */
    private float scale;

    /**
     * Because scale is still 0, setPositionAndScale(position, 1.0f) sees a change and sends
     * position and scale to native. The following clear drops the op 1 it queued, leaving no op 8
     * pending. The style blob is therefore first sent by applyOutputRectangle or after a setter
     * queues op 8.
     */
    public LabelObject() {
        super();

        setLayoutMode(0);
        setBlendEnabled(true, false);
        setBlendOneMode(true, false);
        native_removeArrayData(3);
        enableForceGroup(true);
        setPositionAndScale(position, 1.0f);
        rebuildOpList.clear();
    }

    /**
     * These overrides are unsupported for labels: they only log a warning and return false where a
     * boolean is expected.
     */
    @Override
    public boolean setTimeRange(int start, int end) {
        Log.w("AlvaZa(MediaObject)", "LabelObject not support setTimeRange");
        return false;
    }

    @Override
    public void setIntrinsicSize(int w, int h) {
        Log.w("AlvaZa(MediaObject)", "LabelObject not support setIntrinsicSize");
    }

    @Override
    public boolean addMediaFilePath(long start, String filePath) {
        Log.w("AlvaZa(MediaObject)", "LabelObject not support addMediaFilePath");
        return false;
    }

    @Override
    public void setClipRectangle(Rect inside, Rect outside) {
        Log.w("AlvaZa(MediaObject)", "LabelObject not support setClipRectangle");
    }


    @Override
    public void setShowRectangle(Rect inside, Rect outside) {
        Log.w("AlvaZa(MediaObject)", "LabelObject not support setShowRectangle");
    }

    @Override
    public void setShowRectangle(RectF inside, RectF outside) {
        Log.w("AlvaZa(MediaObject)", "LabelObject not support setShowRectangle");
    }

    @Override
    public void enableRepeat(boolean enable) {
        Log.w("AlvaZa(MediaObject)", "LabelObject not support enableRepeat");
    }

    /**
     * Marshals only when forced or when op 8 is pending. Setting styleDirty makes the next
     * getRenderTextSize re-read the size from native.
     */
    private void updateStyleBlob(boolean force) {
        if (force || rebuildOpList.contains(8)) {
            ParcelEx parcel = ParcelEx.obtain();
            style.externalProperty = getExternalProperty(0);
            style.writeToParcel(parcel);
            native_setData(65543, parcel.marshall());
            parcel.recycle();
            styleDirty = true;
        }
    }

    /**
     * A new output size always resends the style blob, whether or not a setter queued op 8.
     */
    @Override
    public void applyOutputRectangle(int w, int h, EnhanceVideoEditor mediaProject) {
        super.applyOutputRectangle(w, h, mediaProject);
        updateStyleBlob(true);
    }


    /**
     * If any frame has a NaN scale, the whole list is rejected and the previous keyframes stay. A
     * null list is passed through to super.
     */
    @Override
    public LabelObject setKeyFrames(List<VisualM.KeyFrame> keyFrames) {
        if (keyFrames != null) {
            for (VisualM.KeyFrame frame : keyFrames) {
                if (Float.isNaN(frame.getScale())) {
                    Log.e("AlvaZa(MediaObject)", "LabelObject got invalid keyframe");
                    return this;
                }
            }
        }
        super.setKeyFrames(keyFrames);
        return this;
    }

    /**
     * Change is checked against the stored values before normalising. For example, (200,0) gives
     * mode 3 with width 200; (200,80) gives mode 1. Both (0,50) and (-1,80) give mode 0 with 0x0
     * stored, so repeating (-1,80) compares -1 with 0 and queues op 8 again.
     */
    public LabelObject setDimensions(int w, int h) {
        if (style.width != w || style.height != h) {
            style.width = w;
            style.height = h;
            if (w > 0 && h == 0) {
                style.dimensionMode = 3;
            } else if (w <= 0 || h <= 0) {
                style.dimensionMode = 0;
                style.width = 0;
                style.height = 0;
            } else {
                style.dimensionMode = 1;
            }
            rebuildOpList.add(8L);
        }
        return this;
    }


    /**
     * Background, shadow, outline, text, size, colour and font setters queue op 8 even when the
     * value is unchanged.
     */
    public LabelObject setLabelBackground(int color) {
        style.backgroundEnabled = true;
        style.backgroundColor = color;
        rebuildOpList.add(8L);
        return this;
    }

    public LabelObject disableLabelBackground() {
        style.backgroundEnabled = false;
        rebuildOpList.add(8L);
        return this;
    }

    /**
     * Radius and distance are clamped to [0,1], so 1.5 becomes 1.0 and -0.2 becomes 0. Angle and
     * colour are stored as given.
     */
    public LabelObject setShadowLayer(int shadowColor, float radius, float distance, float angle) {
        style.shadowEnabled = true;
        style.shadowRadius = Math.min(1.0f, Math.max(0.0f, radius));
        style.shadowDistance = Math.min(1.0f, Math.max(0.0f, distance));
        style.shadowAngle = angle;
        style.shadowColor = shadowColor;
        rebuildOpList.add(8L);
        return this;
    }

    public LabelObject disableShadow() {
        style.shadowEnabled = false;
        rebuildOpList.add(8L);
        return this;
    }

    /**
     * Outline size is stored unclamped.
     */
    public LabelObject setOutlineLayer(int color, float size) {
        style.outlineEnabled = true;
        style.outlineColor = color;
        style.outlineSize = size;
        rebuildOpList.add(8L);
        return this;
    }

    public LabelObject disableOutlineLayer() {
        style.outlineEnabled = false;
        rebuildOpList.add(8L);
        return this;
    }

    /**
     * Null or empty input becomes "", so text is non-null after any call. Before the first call,
     * getText returns null.
     */
    public LabelObject setText(CharSequence text) {
        style.text = TextUtils.isEmpty(text) ? "" : text.toString();
        rebuildOpList.add(8L);
        return this;
    }

    /**
     * Exact float comparison. A NaN argument never equals the stored value, so it queues op 8 on
     * every call.
     */
    public LabelObject setLineSpacing(float ls) {
        if (ls != style.lineSpacing) {
            style.lineSpacing = ls;
            rebuildOpList.add(8L);
        }
        return this;
    }

    public LabelObject setWordKerning(float wk) {
        if (wk != style.wordKerning) {
            style.wordKerning = wk;
            rebuildOpList.add(8L);
        }
        return this;
    }

    /**
     * Each axis is checked on its own, and an out-of-range value is ignored. For example, (1, 5)
     * sets horizontal to centre and leaves vertical unchanged. Op 8 is queued if either stored
     * value changed.
     */
    public LabelObject setTextAlignment(int halign, int valign) {
        boolean changed = false;
        if (halign >= TEXT_HALIGN_LEFT && halign <= TEXT_HALIGN_RIGHT) {
            if (style.horizontalAlignment != halign)
                changed = true;
            style.horizontalAlignment = halign;
        }
        if (valign >= TEXT_VALIGN_TOP && valign <= TEXT_VALIGN_BOTTOM) {
            if (style.verticalAlignment != valign || changed)
                changed = true;
            style.verticalAlignment = valign;
        }
        if (changed)
            rebuildOpList.add(8L);
        return this;
    }

    /**
     * Only 0 (left to right) or 1 (top to bottom) is accepted. Any other value is ignored
     * silently.
     */
    public LabelObject setTextDirection(int textDirection) {
        if (textDirection >= TEXT_DIRECTION_LTR && textDirection <= TEXT_DIRECTION_TTB) {
            if (textDirection != style.textDirection) {
                style.textDirection = textDirection;
                rebuildOpList.add(8L);
            }
        }
        return this;
    }

    public LabelObject setTextSize(float size) {
        style.textSize = size;
        rebuildOpList.add(8L);
        return this;
    }

    public LabelObject setTextColor(int color) {
        style.textColor = color;
        rebuildOpList.add(8L);
        return this;
    }

    public LabelObject setFont(String name) {
        return setFont(name, false, false, false);
    }

    public LabelObject setFont(String name, boolean bold) {
        return setFont(name, bold, false, false);
    }

    public LabelObject setFont(String name, boolean bold, boolean italic) {
        return setFont(name, bold, italic, false);
    }

    /**
     * All four attributes are replaced together, so the shorter overloads reset the omitted ones
     * to false.
     */
    public LabelObject setFont(String name, boolean bold, boolean italic, boolean underline) {
        style.fontName = name;
        style.bold = bold;
        style.italic = italic;
        style.underline = underline;
        rebuildOpList.add(8L);
        return this;
    }

    /**
     * Toggles object flag 8 only when its state differs, then queues op 8. Flag values and
     * rebuildOpList codes are separate sets even when the numbers match.
     */
    public LabelObject enableMask(boolean enable) {
        if (existsFlag(8L) != enable) {
            if (enable)
                appendFlag(8L);
            else
                removeFlag(8L);
            rebuildOpList.add(8L);
        }
        return this;
    }

    public LabelObject enablePreprocessing(boolean enable) {
        if (enable != existsFlag(32L)) {
            if (enable)
                appendFlag(32L);
            else
                removeFlag(32L);
            rebuildOpList.add(8L);
        }
        return this;
    }

    public LabelObject enableMeasuring(boolean enable) {
        if (enable != existsFlag(4L)) {
            if (enable)
                appendFlag(4L);
            else
                removeFlag(4L);
            rebuildOpList.add(8L);
        }
        return this;
    }

    /**
     * Enables measuring, then sends a direct native_setData with a null payload instead of waiting
     * for a rebuild.
     */
    public LabelObject measureImmediately() {
        enableMeasuring(true);
        native_setData(131074, null);
        return this;
    }

    /**
     * Passing the current target again does nothing. When switching, the old target loses flag 16,
     * gets op 1 and is rebuilt at once. The new target's native handle, or 0 for null, is stored
     * in array slot 2 index 1. Both this label and the new target get flag 16, and op 3 is queued
     * here. The new target is only rebuilt when this label's rebuild runs.
     */
    public LabelObject enableMaskForVisualM(VisualM mediaObject) {

        if (maskTarget != mediaObject) {
            if (maskTarget != null) {
                maskTarget.removeFlag(16L);
                maskTarget.rebuildOpList.add(1L);
                maskTarget.rebuild(false);
            }
            maskTarget = mediaObject;

            native_setArrayData(2, 1, (maskTarget == null) ? 0L : maskTarget.m_lNativeHandle);
            if (maskTarget != null) {
                appendFlag(16L);
                maskTarget.appendFlag(16L);
                maskTarget.rebuildOpList.add(1L);
            } else {
                removeFlag(16L);
            }
            rebuildOpList.add(3L);
        }
        return this;
    }


    /**
     * Marks the cached render text size as stale so the next getRenderTextSize reads it back from
     * native.
     */
    @Override
    public void onStatusUpdated() {
        styleDirty = true;
    }

    public boolean measuringEnabled() {
        return existsFlag(4L);
    }

    public boolean preprocessingEnabled() {
        return existsFlag(32L);
    }

    public boolean maskEnabled() {
        return existsFlag(8L);
    }

    /**
     * When dirty, first falls back to style.textSize, then overwrites it with the first float of
     * the native byte array if that array is non-empty. For example, style 60 with a blob starting
     * at 42.5 returns 42.5; a null blob returns 60.
     */
    private void reapplyShowAngle() {
        if (renderCache == null) {
            renderCache = new RenderCache();
            renderCache.textSize = style.textSize;
        }
        if (styleDirty) {
            renderCache.textSize = style.textSize;
            byte data[] = native_getByteArray(65543);
            if (data != null && data.length > 0) {
                ParcelEx parcel = ParcelEx.obtain();
                parcel.unmarshallAndReset(data, 0, data.length);
                renderCache.textSize = parcel.readFloat();
                parcel.recycle();
            }

            styleDirty = false;
        }
    }

    public float getRenderTextSize() {
        reapplyShowAngle();
        return renderCache.textSize;
    }

    /**
     * Returns the live reference. Edits to it reach native only after a setter queues op 8 and a
     * rebuild runs.
     */
    public EffectConfig getEffectConfig() {
        return style.effectConfig;
    }

    public KokConfig getKokConfig() {
        return style.kokConfig;
    }

    /**
     * The config is stored by reference, not copied. Null is accepted and is written as absent.
     */
    public LabelObject setKokConfig(KokConfig config) {
        style.kokConfig = config;
        rebuildOpList.add(8L);
        return this;
    }

    public LabelObject setEffectConfig(EffectConfig config) {
        style.effectConfig = config;
        rebuildOpList.add(8L);
        return this;
    }


    /**
     * Written to the blob as colour, mode and flags in that order. Mode and flags default to 0.
     */
    public static class KokConfig implements Serializable {
        private int color = Color.BLUE;
        private int mode = 0;
        private int flags = 0;

        public KokConfig(int color) {
            this(color, 0);
        }

        public KokConfig(int color, int mode) {
            this(color, mode, 0);
        }

        public KokConfig(int color, int mode, int flags) {
            this.color = color;
            this.mode = mode;
            this.flags = flags;
        }
    }

    /**
     * Immutable colour and factor pair. The single-argument constructor uses factor 0.
     */
    public static class EffectColor implements Serializable {
        public final int color;
        public final float factor;

        public EffectColor(int color) {
            this.color = color;
            this.factor = 0.0f;
        }

        public EffectColor(int color, float factor) {
            this.color = color;
            this.factor = factor;
        }

        /**
         * Used by EffectColorConfig.copyFrom to duplicate each entry.
         */
        private EffectColor(EffectColor another) {
            this.color = another.color;
            this.factor = another.factor;
        }
    }

    /**
     * The default constructor has no colours and angle factors (0, 0.5, 0.5). The colour
     * constructors add one colour with factor 0, width 0.2 by default and angle 0.
     */
    public static class EffectColorConfig implements Serializable {
        public final List<EffectColor> colors = new ArrayList<>();
        public boolean gradient = true;
        private Vector<Float> angleFactors = new Vector<>(3);
        public float outlineWidth = 0.2f;

        public EffectColorConfig() {
            this.setColorAngleFactor(0, 0.5f, 0.5f);
        }

        public EffectColorConfig(int color) {
            this(color, 0.2f);
        }

        public EffectColorConfig(int color, float width) {
            this(color, width, 0.0f);
        }

        public EffectColorConfig(int color, float width, float angle) {
            this.colors.add(new EffectColor(color, 0.0f));
            this.outlineWidth = width;
            this.setColorAngleFactor(angle, 0.5f, 0.5f);
        }

        public EffectColorConfig addColor(int color, float factor) {
            colors.add(new EffectColor(color, factor));
            return this;
        }

        /**
         * Replaces the whole list with a single colour whose factor is 0.
         */
        public EffectColorConfig setColor(int color) {
            this.colors.clear();
            this.addColor(color, 0);
            return this;
        }

        public EffectColorConfig setGradient(boolean gradient) {
            this.gradient = gradient;
            return this;
        }

        public EffectColorConfig setColorAngleFactor(float angle) {
            this.setColorAngleFactor(angle, 0.5f, 0.5f);
            return this;
        }

        /**
         * Clears first so the list holds exactly three entries, matching the three floats
         * writeColorConfig emits.
         */
        public EffectColorConfig setColorAngleFactor(float angle, float factorX, float factorY) {
            this.angleFactors.clear();
            this.angleFactors.add(angle);
            this.angleFactors.add(factorX);
            this.angleFactors.add(factorY);
            return this;
        }

        public EffectColorConfig setOutlineWidth(float width) {
            this.outlineWidth = width;
            return this;
        }

        /**
         * Deep-copies each colour. It reads indices 0 to 2 of the source angle factors, so the
         * source must hold three.
         */
        protected EffectColorConfig copyFrom(EffectColorConfig another) {
            this.colors.clear();
            for (EffectColor color : another.colors) {
                this.colors.add(new EffectColor(color));
            }
            this.gradient = another.gradient;
            this.setColorAngleFactor(another.angleFactors.get(0), another.angleFactors.get(1), another.angleFactors.get(2));
            this.outlineWidth = another.outlineWidth;
            return this;
        }
    }

    /**
     * scaleVector is transient. writeObject appends its x then y after the default fields, and
     * readObject rebuilds the PointF in the same order; the two must stay in step.
     */
    public static class EffectDiffConfig implements Serializable {
        public final String imagePath;
        public transient PointF scaleVector = new PointF(1.0f, 1.0f);

        private void writeObject(ObjectOutputStream out) throws IOException {
            out.defaultWriteObject();
            out.writeFloat(scaleVector.x);
            out.writeFloat(scaleVector.y);
        }

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            scaleVector = new PointF(in.readFloat(), in.readFloat());
        }
        /**
         * Packs level in the low 8 bits and flags above them. For example, flags 1 and level 3
         * give (1<<8)|3 = 259; getFlags returns 259>>8 = 1 and getLevel returns 259&0xff = 3.
         */
        private int flagsAndLevel;
        public float alpha = 1.0f;

        /**
         * Private copy used by EffectBaseConfig's deep copy constructor.
         */
        private EffectDiffConfig(EffectDiffConfig another) {
            this(another.imagePath, another.scaleVector.x, another.scaleVector.y,
                    another.flagsAndLevel, another.alpha);
        }

        /**
         * The raw value 1 goes straight into flagsAndLevel, which means level 1 and flags 0.
         * scaleY is 1.0 and alpha is 1.0.
         */
        public EffectDiffConfig(String imagePath, float scale) {
            this(imagePath, scale, 1);
        }

        public EffectDiffConfig(String imagePath, float scale, int flags) {
            this.imagePath = imagePath;
            flagsAndLevel = flags;
            scaleVector.set(scale, 1.0f);
        }

        public EffectDiffConfig(String imagePath, float scaleX, float scaleY, int flags, float alpha) {
            this.imagePath = imagePath;
            this.alpha = alpha;
            flagsAndLevel = flags;
            scaleVector.set(scaleX, scaleY);
        }

        public int getFlags() {
            return flagsAndLevel >> 8;
        }

        public int getLevel() {
            return flagsAndLevel & 0xff;
        }

        /**
         * Keeps the current level and replaces only the upper bits.
         */
        public EffectDiffConfig setFlags(int flag) {
            int level = flagsAndLevel & 0xff;
            flagsAndLevel = (flag << 8) | level;
            return this;
        }

        /**
         * Keeps the current flags. The level is masked to 8 bits, so 300 is stored as 44.
         */
        public EffectDiffConfig setLevel(int level) {
            int flag = getFlags();
            flagsAndLevel = (level & 0xff) | (flag << 8);
            return this;
        }

        public static final int FLAG_REPEAT_LETTER = 0;
        public static final int FLAG_ALL_LETTER = 1;
    }

    /**
     * Deep-copies baseConfig at construction, so later edits to the caller's config do not reach
     * this layer.
     */
    private static class ShadowLayer implements Serializable {

        private float dx;
        private float dy;
        private float radius;
        private EffectBaseConfig baseConfig;

        public ShadowLayer(float dx, float dy, float radius, EffectBaseConfig baseConfig) {
            this.dx = dx;
            this.dy = dy;
            this.radius = radius;
            if (baseConfig != null) {
                this.baseConfig = new EffectBaseConfig(baseConfig);
            }
        }
    }

    public static class EffectBaseConfig implements Serializable {
        public final EffectColorConfig normal = new EffectColorConfig();
        public final List<EffectColorConfig> outlines = new ArrayList<>();
        public EffectDiffConfig diffConfig;

        public EffectBaseConfig() {

        }

        public EffectBaseConfig(int color) {
            this.normal.colors.add(new EffectColor(color));
        }

        /**
         * Deep copy of normal, outlines and diff config. It is used when a shadow layer captures
         * its base config.
         */
        private EffectBaseConfig(EffectBaseConfig config) {
            this.normal.copyFrom(config.normal);
            this.outlines.clear();
            for (EffectColorConfig c : config.outlines) {
                this.outlines.add(new EffectColorConfig().copyFrom(c));
            }
            if (config.diffConfig != null)
                this.diffConfig = new EffectDiffConfig(config.diffConfig);
        }
    }

    /**
     * Adds shadow layers to the base config; they are written in list order. addShadowLayer
     * appends, setShadowLayer replaces the list with one layer, and disableShadow empties it.
     */
    public static class EffectConfig extends EffectBaseConfig {
        private final List<ShadowLayer> shadowLayers = new ArrayList<>();

        public EffectConfig() {
            super();
        }

        public EffectConfig(int color) {
            super(color);
        }


        public EffectConfig addShadowLayer(float dx, float dy, float radius) {
            return addShadowLayer(dx, dy, radius, null);
        }

        public EffectConfig addShadowLayer(float dx, float dy, float radius,
                                           EffectBaseConfig baseConfig) {
            shadowLayers.add(new ShadowLayer(dx, dy, radius, baseConfig));
            return this;
        }

        public EffectConfig disableShadow() {
            shadowLayers.clear();
            return this;
        }

        public EffectConfig setShadowLayer(float dx, float dy, float radius) {
            return setShadowLayer(dx, dy, radius, null);
        }

        public EffectConfig setShadowLayer(float dx, float dy, float radius, EffectBaseConfig baseConfig) {
            shadowLayers.clear();
            shadowLayers.add(new ShadowLayer(dx, dy, radius, baseConfig));
            return this;
        }

    }


    /**
     * Keeps the current scale and changes only the position.
     */
    public void setPosition(PointF position) {
        setPositionAndScale(position, scale);
    }

    /**
     * Acts only on a change. A null position keeps the stored one but still applies the scale.
     * Scale is capped at 32 with no lower bound, so 40 is stored as 32 and calling again with 40
     * compares 32 with 40 and resends. Native receives x, y and scale*1000 twice, packed with
     * rectToLong, so scale 1.5 sends 1500.
     */
    public void setPositionAndScale(PointF position, float scale) {
        if (!this.position.equals(position) || this.scale != scale) {

            if (position != null)
                this.position = new PointF(position.x, position.y);
            this.scale = Math.min(32.0f, scale);
            native_setData(14,
                    rectToLong(new RectF(this.position.x, this.position.y,
                            this.scale * 1000.0f, this.scale * 1000.0f)));
            rebuildOpList.add(1L);
        }
    }

    /**
     * Keeps the current position and changes only the scale.
     */
    public void setScale(float scale) {
        setPositionAndScale(position, scale);
    }

    public String getText() {
        return style.text;
    }

    public float getTextSize() {
        return style.textSize;
    }

    public int getTextColor() {
        return style.textColor;
    }

    public int getTexDirection() {
        return style.textDirection;
    }

    public int getShadowColor() {
        return style.shadowColor;
    }

    public float getShadowAngle() {
        return style.shadowAngle;
    }

    public float getShadowDistance() {
        return style.shadowDistance;
    }

    public float getShadowRadius() {
        return style.shadowRadius;
    }

    public int getOutlineColor() {
        return style.outlineColor;
    }

    public int getBackgroundColor() {
        return style.backgroundColor;
    }

    public int getTextHorizontalAlignment() {
        return style.horizontalAlignment;
    }

    public int getTextVerticallAlignment() {
        return style.verticalAlignment;
    }

    public float getWordKerning() {
        return style.wordKerning;
    }

    public float getLineSpacing() {
        return style.lineSpacing;
    }

    /**
     * Returns the normalised values, so after setDimensions(-1, 80) this gives 0x0.
     */
    public EnhanceVideoEditor.Size getDimensions() {
        return new EnhanceVideoEditor.Size(style.width, style.height);
    }

    public float getOutlineSize() {
        return style.outlineSize;
    }

    /**
     * Releases the mask target the same way enableMaskForVisualM does: clears its flag 16, queues
     * op 1, rebuilds it and zeroes native slot 2 index 1. All of this happens before
     * super.recycle.
     */
    @Override
    public void recycle() {
        if (maskTarget != null) {
            maskTarget.removeFlag(16L);
            maskTarget.rebuildOpList.add(1L);
            maskTarget.rebuild(false);
        }
        maskTarget = null;
        native_setArrayData(2, 1, 0L);
        super.recycle();
    }

    /**
     * Must read in the same order writeToParcel writes: the base state first, then the serialized
     * style. renderCache and maskTarget are not restored here.
     */
    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        style = (LabelStyle) in.readSerializable();
    }

    /**
     * The mask target is rebuilt first so its pending op 1 is applied. The style blob is then sent
     * only if op 8 is pending, before the base rebuild.
     */
    @Override
    public MediaObject2 rebuild(boolean doDrawFrameAfter) {
        if (maskTarget != null)
            maskTarget.rebuild(false);
        updateStyleBlob(false);
        return super.rebuild(doDrawFrameAfter);
    }

    /**
     * The style is written with Java serialization, so LabelStyle and every nested config must
     * stay Serializable.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeSerializable(style);
    }

    public static final Parcelable.Creator<LabelObject> CREATOR = new Parcelable.Creator<LabelObject>() {
        @Override
        public LabelObject createFromParcel(Parcel in) {
            return new LabelObject(in);
        }

        @Override
        public LabelObject[] newArray(int size) {
            return new LabelObject[size];
        }
    };

    /**
     * Restores the object from a parcel written by writeToParcel.
     */
    public LabelObject(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public void setViewSize(int w, int h) {
        super.setViewSize(w, h);
    }
}
