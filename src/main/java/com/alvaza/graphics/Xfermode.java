package com.alvaza.graphics;

/**
 * Xfermode is the base class for objects that are called to implement custom "transfer-modes"
 * in the drawing pipeline. The native transfer mode is held in nativePtr.
 */
public class Xfermode {

    long nativePtr;

    @Override
    protected void finalize() throws Throwable {
        try {
            if (nativePtr != 0) {
                finalizer(nativePtr);
                nativePtr = 0;
            }
        } finally {
            super.finalize();
        }
    }

    private static native void finalizer(long nativeXfermode);
}
