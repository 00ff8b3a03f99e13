package com.alvaza.graphics;

/**
 * MaskFilter is the base class for object that perform transformations on an
 * alpha-channel mask before drawing it. The native mask filter is held in nativePtr and
 * attached to a {@link Paint} with {@link Paint#setMaskFilter(MaskFilter)}.
 */
public class MaskFilter {

    long nativePtr;

    @Override
    protected void finalize() throws Throwable {
        try {
            // Handle 0 means the subclass constructor never produced a native filter.
            if (nativePtr != 0) {
                nativeDestructor(nativePtr);
                nativePtr = 0;
            }
        } finally {
            super.finalize();
        }
    }

    private static native void nativeDestructor(long nativeFilter);
}
