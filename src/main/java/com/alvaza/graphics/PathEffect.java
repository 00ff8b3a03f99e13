package com.alvaza.graphics;

/**
 * PathEffect is the base class for objects in the Paint that affect the geometry of a drawing
 * primitive before it is transformed by the canvas' matrix and drawn. The native effect is held
 * in nativePtr.
 */
public class PathEffect {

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

    private static native void nativeDestructor(long nativePatheffect);
}
