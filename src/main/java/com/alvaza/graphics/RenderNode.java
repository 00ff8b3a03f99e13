package com.alvaza.graphics;

/**
 * A display list recorded by the engine. {@link #start(int, int)} opens a recording
 * {@link Canvas} of the given size and {@link #end(Canvas)} closes it; the node can then be
 * drawn into another canvas with {@link Canvas#drawNode(RenderNode, Paint)}. A root node is the
 * one the editor or recorder hands to the engine to draw custom content into its frame.
 */
public class RenderNode {

    private final String mName;
    private long mNativeRenderNode;
    private boolean mDestroyed;
    private Paint mLayerPaint;
    private int mWidth;
    private int mHeight;
    private Canvas mRecordingCanvas;

    private RenderNode(String name, boolean root) {
        mName = name;
        mNativeRenderNode = root ? nCreateRoot() : nCreate(name);
    }

    /**
     * Creates a new render node that can be drawn into another canvas.
     *
     * @param name The name of the node, used for debugging
     */
    public static RenderNode create(String name) {
        return new RenderNode(name, false);
    }

    /**
     * Creates the root node the engine draws a frame's custom content from.
     */
    public static RenderNode createRootNode() {
        return new RenderNode("RootRenderNode", true);
    }

    public String getName() {
        return mName;
    }

    /**
     * Starts recording a display list for the render node. All operations performed on the
     * returned canvas are recorded and stored in this display list.
     *
     * @param width  The width of the recording viewport
     * @param height The height of the recording viewport
     * @return A canvas to record drawing operations.
     */
    public Canvas start(int width, int height) {
        if (mDestroyed) {
            throw new IllegalStateException("RenderNode " + mName + " is destroyed");
        }
        if (mRecordingCanvas != null) {
            throw new IllegalStateException("Recording of " + mName + " already started");
        }
        mWidth = width;
        mHeight = height;
        mRecordingCanvas = new Canvas(nStart(mNativeRenderNode, width, height), width, height);
        return mRecordingCanvas;
    }

    /**
     * Ends the recording for this display list. Calling this method marks the display list
     * valid.
     *
     * @param canvas the canvas returned by {@link #start(int, int)}
     */
    public void end(Canvas canvas) {
        if (canvas == null || canvas != mRecordingCanvas) {
            throw new IllegalArgumentException("Passed an invalid canvas to end!");
        }
        if (!mDestroyed) {
            nEnd(mNativeRenderNode, canvas.getNativeCanvas());
        }
        canvas.release();
        mRecordingCanvas = null;
    }

    /**
     * Whether a recording is open.
     */
    public boolean isRecording() {
        return mRecordingCanvas != null;
    }

    /**
     * The paint the node's layer is composited with when it is drawn; null for none.
     */
    public void setLayerPaint(Paint paint) {
        mLayerPaint = paint;
        if (!mDestroyed) {
            nSetLayerPaint(mNativeRenderNode, paint == null ? 0 : paint.getNativeInstance());
        }
    }

    public Paint getLayerPaint() {
        return mLayerPaint;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    long getNativeRenderNode() {
        return mNativeRenderNode;
    }

    /**
     * Releases the native display list. The node can't be recorded or drawn afterwards.
     */
    public void destroy() {
        if (!mDestroyed) {
            mDestroyed = true;
            nDestroy(mNativeRenderNode);
            mNativeRenderNode = 0;
        }
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            destroy();
        } finally {
            super.finalize();
        }
    }

    private static native long nCreate(String name);

    private static native long nCreateRoot();

    private static native long nStart(long renderNode, int width, int height);

    private static native void nEnd(long renderNode, long canvas);

    private static native void nSetLayerPaint(long renderNode, long paint);

    private static native void nDestroy(long renderNode);
}
