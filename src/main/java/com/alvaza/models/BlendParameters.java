/*
 * Describes how one layer is blended over another and packs that description into bytes with
 * ParcelEx and back. The base class carries a numeric blend type and a useMain flag. Each subclass
 * fixes the type and flag in its constructor, and Mask adds a clip direction. marshall writes the
 * type, the flag, then any subclass fields. unmarshall reads the type, picks the matching subclass
 * by a switch on that number, and lets the subclass read its own fields.
 */
package com.alvaza.models;

import com.alvaza.internal.editor.utils.ParcelEx;

/**
 * 混合叠加参数
 */
public class BlendParameters {

    /**
     * Selects the subclass in unmarshall, so each subclass constructor must pass a number that
     * unmarshall's switch knows.
     */
    protected final int mBlendType;
    protected final boolean mUseMain;

    protected BlendParameters(int vvBlendType, boolean useMain) {
        mBlendType = vvBlendType;
        mUseMain = useMain;
    }

    public byte[] marshall() {
        ParcelEx en = null;
        try {
            // The parcel is recycled in finally even when writing throws, and the byte array is
            // taken before the recycle.
            en = ParcelEx.obtain();
            en.writeInt(mBlendType);
            en.writeBoolean(mUseMain);
            writeToParcel(en);
            return en.marshall();
        } finally {
            if (en != null)
                en.recycle();
        }
    }

    public static BlendParameters unmarshall(byte[] data, int offset, int len) {
        ParcelEx en = null;
        BlendParameters param = null;
        try {
            en = ParcelEx.obtain();
            en.unmarshallAndReset(data, offset, len);
            int type = en.readInt();
            // The flag is read only to advance past it. The rebuilt object's useMain comes from
            // its subclass constructor, not from the bytes.
            en.readBoolean();
            // An unknown type leaves param null, so callers get null rather than an exception.
            switch (type) {
                case 2:
                case 3:
                    // Types 2 and 3 both map to Screen, and its constructor turns true back into
                    // 3. For example, type 3 gives Screen(true), which has type 3 and useMain
                    // true.
                    param = new Screen(
                            type == 3
                    ).readFromParcel(en);
                    break;
                case 4:
                    param = new Mask().readFromParcel(en);
                    break;
                case 10:
                    param = new Darken();
                    break;

                case 11:
                    param = new Overlay();
                    break;
                case 12:
                    param = new Multiply();
                    break;
                case 13:
                    param = new Lighten();
                    break;
                case 14:
                    param = new HardLight();
                    break;
                case 15:
                    param = new SoftLight();
                    break;
                case 16:
                    param = new LinearBurn();
                    break;
                case 17:
                    param = new ColorBlend();
                    break;
                case 18:
                    param = new ColorBurn();
                    break;
                case 19:
                    param = new ColorDodge();
                    break;
            }

        } finally {
            if (en != null)
                en.recycle();
        }
        return param;
    }

    public boolean equals(BlendParameters blendParameters) {
        // Takes a BlendParameters, so it overloads rather than overrides Object.equals. It
        // compares only the type and the flag, so two Masks with different clip types are equal
        // here.
        return blendParameters != null && this.mBlendType == blendParameters.mBlendType
                && this.mUseMain == blendParameters.mUseMain;
    }

    /**
     * Called after the type and flag are read. Subclasses that add fields override this and
     * writeToParcel as a pair, in the same order.
     */
    protected BlendParameters readFromParcel(ParcelEx en) {
        return this;
    }

    protected void writeToParcel(ParcelEx en) {
    }

    /**
     * 滤色
     */
    public static class Screen extends BlendParameters {

        public Screen() {
            this(false);
        }

        public Screen(boolean use1) {
            // use1 selects type 3, otherwise type 2.
            super(use1 ? 3 : 2, true);
        }
    }

    /**
     * Mask 类型
     */
    public static class Mask extends BlendParameters {

        private BlendEffectObject.EffectMaskClipType mMaskClipType;

        public Mask() {
            this(BlendEffectObject.EffectMaskClipType.MASK_CLIP_LR);
        }

        public Mask(
                BlendEffectObject.EffectMaskClipType clipType) {
            super(4, false);
            mMaskClipType = clipType;
        }

        @Override
        protected void writeToParcel(ParcelEx en) {
            super.writeToParcel(en);
            // Writes 2 for top-bottom and 1 for anything else, including null. A null clip type
            // therefore reads back as MASK_CLIP_LR.
            en.writeInt(mMaskClipType == BlendEffectObject.EffectMaskClipType.MASK_CLIP_TB ? 2 : 1);
        }

        @Override
        protected BlendParameters readFromParcel(ParcelEx en) {
            int type = en.readInt();
            // Any value other than 2 decodes to left-right, matching the writer's 1.
            this.mMaskClipType = type == 2 ? BlendEffectObject.EffectMaskClipType.MASK_CLIP_TB : BlendEffectObject.EffectMaskClipType.MASK_CLIP_LR;
            return this;
        }

        public BlendEffectObject.EffectMaskClipType getMaskClipType() {
            return mMaskClipType;
        }

        /**
         * 遮罩 选择，默认左右截取
         */
        public Mask setMaskClipType(BlendEffectObject.EffectMaskClipType maskClipType) {
            this.mMaskClipType = maskClipType;
            return this;
        }
    }


    /**
     * 变暗
     */
    public static class Darken extends BlendParameters {

        public Darken() {
            super(10, true);
        }
    }

    public static class Overlay extends BlendParameters {

        public Overlay() {
            super(11, true);
        }
    }

    public static class Multiply extends BlendParameters {
        public Multiply() {
            super(12, true);
        }
    }

    public static class Lighten extends BlendParameters {
        public Lighten() {
            super(13, true);
        }
    }

    public static class HardLight extends BlendParameters {
        public HardLight() {
            super(14, true);
        }
    }

    public static class SoftLight extends BlendParameters {
        public SoftLight() {
            super(15, true);
        }
    }

    public static class LinearBurn extends BlendParameters {

        public LinearBurn() {
            super(16, true);
        }
    }

    public static class ColorBlend extends BlendParameters {

        public ColorBlend() {
            super(17, true);
        }
    }

    public static class ColorBurn extends BlendParameters {

        public ColorBurn() {
            super(18, true);
        }
    }

    public static class ColorDodge extends BlendParameters {

        public ColorDodge() {
            super(19, true);
        }
    }
}
