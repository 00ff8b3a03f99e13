package com.alvaza.graphics;

/**
 * A DrawFilter subclass can be installed in a Canvas. When it is present, it can modify the
 * paint that is used to draw (temporarily). The native filter is held in nativePtr.
 */
public class DrawFilter {

    long nativePtr;

    @Override
    protected void finalize() throws Throwable {
        try {
            if (nativePtr != 0) {
                nativeDestructor(nativePtr);
                nativePtr = 0;
            }
        } finally {
            super.finalize();
        }
    }

    private static native void nativeDestructor(long nativeDrawFilter);
}
