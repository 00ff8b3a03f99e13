/*
 * Serializes animation parameters to a byte array and back. marshall writes the type ordinal and
 * the interpolation ordinal as a header, followed by the subclass fields. unmarshall reads the
 * header and picks a subclass by type; only EXPAND is decoded, and any other type returns null.
 * Both methods obtain a ParcelEx and recycle it in a finally block. Expand also works out an
 * anchor point from a text rectangle.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.PointF;
import android.graphics.Rect;

import com.alvaza.internal.editor.utils.ParcelEx;

public abstract class AnimationParameters {
    protected final VisualM.AnimationType animationType;
    protected final VisualM.AnimationInterpolation interpolation;
    /**
     * Always set to 0 by the constructor and not read by any code here.
     */
    protected int anchorPointRectMode;

    protected AnimationParameters(VisualM.AnimationType animationType,
                                  VisualM.AnimationInterpolation interpolation) {
        this.animationType = animationType;
        this.interpolation = interpolation;
        this.anchorPointRectMode = 0;
    }

    protected abstract boolean calcAnchorPoint(PointF anchorPoint, Rect textRect,
                                               Rect playerRect);

    public VisualM.AnimationInterpolation getInterpolation() {
        return interpolation;
    }

    public byte[] marshall() {
        ParcelEx data = null;
        try {
            data = ParcelEx.obtain();
            data.writeInt(animationType.ordinal());
            data.writeInt(interpolation.ordinal());
            writeToParcel(data);
            // The header order must match unmarshall: type ordinal first, then interpolation
            // ordinal.
            return data.marshall();
        } finally {
            if (data != null) {
                data.recycle();
            }
        }
    }

    protected abstract AnimationParameters readFromParcel(ParcelEx in);

    protected abstract void writeToParcel(ParcelEx data);

    public static AnimationParameters unmarshall(byte[] bytes, int pos, int len) {
        ParcelEx data = null;
        try {
            data = ParcelEx.obtain();
            data.unmarshallAndReset(bytes, pos, len);
            VisualM.AnimationType animationType = VisualM.AnimationType.valueOf(data.readInt());
            VisualM.AnimationInterpolation interpolation = VisualM.AnimationInterpolation
                    .valueOf(data.readInt());
            // Only EXPAND has a decoder; any other type falls through and returns null.
            switch (animationType) {
                case EXPAND:
                    AnimationParameters.Expand animation = new AnimationParameters.Expand(
                            interpolation);
                    return animation.readFromParcel(data);
            }
            return null;
        } finally {
            if (data != null) {
                data.recycle();
            }
        }
    }

    public static enum Direct {
        /**
         * 向左
         */
        LEFT,
        /**
         * 向上
         */
        UP,
        /**
         * 向右
         */
        RIGHT,
        /**
         * 向下
         */
        DOWN,
        /**
         * 向中间
         */
        CENTER;

        /**
         * Out-of-range values fall back to RIGHT. For example, 7 or -1 gives RIGHT.
         */
        public static Direct valueOf(int i) {
            if (i >= 0 && i < values().length)
                return values()[i];
            return RIGHT;
        }
    }

    public static final class Expand extends AnimationParameters {
        private Direct direct;
        /**
         * Holds 1 when built with accurate set to true, and 0 otherwise.
         */
        private int flag;

        public Expand(Direct direct, boolean accurate) {
            this(VisualM.AnimationInterpolation.LINER, direct, accurate);
        }

        protected Expand(VisualM.AnimationInterpolation interpolation) {
            super(VisualM.AnimationType.EXPAND, interpolation);
        }

        public Expand(VisualM.AnimationInterpolation interpolation, Direct direct,
                      boolean accurate) {
            this(interpolation);
            this.direct = direct;
            this.flag = accurate ? 1 : 0;
        }

        @Override
        public boolean calcAnchorPoint(PointF anchorPoint, Rect textRect,
                                       Rect playerRect) {
            // An empty text rectangle returns false and leaves anchorPoint unchanged.
            if (!textRect.isEmpty()) {
                if (direct == Direct.LEFT) {
                    // LEFT puts the anchor at half the rectangle's size. For example, 200x80 gives
                    // (100, 40). UP, DOWN and CENTER leave anchorPoint unchanged but still return
                    // true.
                    anchorPoint.x = textRect.width() / 2.0f;
                    anchorPoint.y = textRect.height() / 2.0f;
                } else if (direct == Direct.RIGHT) {
                    anchorPoint.x = textRect.left - textRect.width() / 2.0f;
                    anchorPoint.y = textRect.height() / 2.0f;
                }
                return true;
            }
            return false;
        }

        @Override
        protected AnimationParameters readFromParcel(ParcelEx data) {
            // Reads in the same order writeToParcel writes: direction ordinal, then flag.
            this.direct = Direct.valueOf(data.readInt());
            this.flag = data.readInt();
            return this;
        }

        @Override
        protected void writeToParcel(ParcelEx data) {
            data.writeInt(direct.ordinal());
            data.writeInt(flag);
        }

    }

}
