package com.alvaza.graphics;

/**
 * Shader is the base class for objects that return horizontal spans of colors during drawing.
 * A subclass of Shader is installed in a Paint calling paint.setShader(shader). The local matrix
 * is kept in Java; the native shader is rebuilt from it when {@link #getNativeInstance()} finds
 * it changed.
 */
public class Shader {

    private long mNativeInstance;
    private Matrix mLocalMatrix;
    /**
     * Set when the local matrix changed after the native shader was made.
     */
    private boolean mDirty;

    /**
     * Return true if the shader has a non-identity local matrix.
     *
     * @param localM Set to the local matrix of the shader, if the shader's matrix is non-null.
     * @return true if the shader has a non-identity local matrix
     */
    public boolean getLocalMatrix(Matrix localM) {
        if (mLocalMatrix != null) {
            localM.set(mLocalMatrix);
            return !mLocalMatrix.isIdentity();
        }
        return false;
    }

    /**
     * Set the shader's local matrix. Passing null will reset the shader's matrix to identity.
     */
    public void setLocalMatrix(Matrix localM) {
        if (localM == null || localM.isIdentity()) {
            if (mLocalMatrix != null) {
                mLocalMatrix = null;
                mDirty = true;
            }
        } else {
            if (mLocalMatrix == null) {
                mLocalMatrix = new Matrix(localM);
                mDirty = true;
            } else if (!mLocalMatrix.equals(localM)) {
                mLocalMatrix.set(localM);
                mDirty = true;
            }
        }
    }

    /**
     * Subclasses make their native shader here; 0 means none.
     */
    long createNativeInstance(float[] localMatrix) {
        return 0;
    }

    /**
     * Returns the native shader, made again when the local matrix changed since the last call.
     */
    long getNativeInstance() {
        if (mDirty || mNativeInstance == 0) {
            if (mNativeInstance != 0) {
                nativeDestructor(mNativeInstance);
            }
            float[] values = null;
            if (mLocalMatrix != null) {
                values = new float[9];
                mLocalMatrix.getValues(values);
            }
            mNativeInstance = createNativeInstance(values);
            mDirty = false;
        }
        return mNativeInstance;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            if (mNativeInstance != 0) {
                nativeDestructor(mNativeInstance);
                mNativeInstance = 0;
            }
        } finally {
            super.finalize();
        }
    }

    private static native void nativeDestructor(long nativeShader);
}
