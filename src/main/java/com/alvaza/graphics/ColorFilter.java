package com.alvaza.graphics;

/**
 * A color filter can be used with a {@link Paint} to modify the color of each pixel drawn with
 * that paint. The native filter is held in nativePtr.
 */
public class ColorFilter {

    long nativePtr;

    @Override
    protected void finalize() throws Throwable {
        try {
            if (nativePtr != 0) {
                destroyFilter(nativePtr);
                nativePtr = 0;
            }
        } finally {
            super.finalize();
        }
    }

    private static native void destroyFilter(long nativeFilter);
}
