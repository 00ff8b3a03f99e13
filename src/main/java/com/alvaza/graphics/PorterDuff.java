package com.alvaza.graphics;

/**
 * The Porter-Duff transfer modes of the engine, as in android.graphics.PorterDuff.
 */
public class PorterDuff {

    public enum Mode {
        CLEAR(0),
        SRC(1),
        DST(2),
        SRC_OVER(3),
        DST_OVER(4),
        SRC_IN(5),
        DST_IN(6),
        SRC_OUT(7),
        DST_OUT(8),
        SRC_ATOP(9),
        DST_ATOP(10),
        XOR(11),
        DARKEN(16),
        LIGHTEN(17),
        MULTIPLY(13),
        SCREEN(14),
        ADD(12),
        OVERLAY(15);

        Mode(int nativeInt) {
            this.nativeInt = nativeInt;
        }

        /**
         * The engine's value of the mode.
         */
        public final int nativeInt;
    }
}
