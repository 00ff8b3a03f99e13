/*
 * Draws textures with OpenGL ES 2 as a unit square, moved and scaled to a pixel rectangle by a
 * projection that follows the current target. Render targets form a stack: beginRenderTarget
 * pushes a RawTexture and binds its framebuffer, and endRenderTarget pops it and rebinds the
 * previous target or the surface. Two shader programs, one for 2D and one for external OES
 * textures, are built on first draw. Recycled GL objects are queued from any thread under per-list
 * locks and deleted in batches by deleteRecycledResources on the GL thread.
 */
package com.alvaza.gles;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * Draws textures with OpenGL ES 2 on the current GL thread, into the surface or into a
 * {@link RawTexture} ({@link #beginRenderTarget(RawTexture)} ... {@link #endRenderTarget()}).
 * Coordinates are in pixels of the target, origin at the top left.
 */
public class GLES20Canvas {

    /**
     * aPosition is a box corner in 0..1. uMatrix maps it to clip space, and uTextureMatrix maps
     * the same corner to a texture coordinate, so the box also serves as texture coordinates.
     */
    private static final String VERTEX_SHADER = ""
            + "uniform mat4 uMatrix;\n"
            + "uniform mat4 uTextureMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "  gl_Position = uMatrix * aPosition;\n"
            + "  vTextureCoord = (uTextureMatrix * vec4(aPosition.x, aPosition.y, 0.0, 1.0)).xy;\n"
            + "}\n";
    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform sampler2D uTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(uTexture, vTextureCoord);\n"
            + "}\n";
    /**
     * Same as the 2D shader, but GL_TEXTURE_EXTERNAL_OES textures need this extension and the
     * samplerExternalOES type.
     */
    private static final String OES_FRAGMENT_SHADER = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform samplerExternalOES uTexture;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(uTexture, vTextureCoord);\n"
            + "}\n";
    /**
     * A unit square, drawn as a triangle strip.
     */
    private static final float[] BOX = {0, 0, 1, 0, 0, 1, 1, 1};

    /**
     * Surface size. Render targets use their own size, and bindTarget(null) restores this one.
     */
    private int mWidth;
    private int mHeight;
    /**
     * Pixel-to-clip projection of the current target. It is rewritten on every target change and
     * read by drawTexture.
     */
    private final float[] mProjection = new float[16];
    /**
     * Stays 0 until the first draw that needs it.
     */
    private int mProgram;
    private int mOesProgram;
    private final FloatBuffer mBox;
    /**
     * Stack of active render targets with the last one bound; an empty stack means the surface.
     */
    private final ArrayList<RawTexture> mTargets = new ArrayList<>();
    /**
     * Filled by recycle from any thread and emptied on the GL thread; each list is guarded by
     * synchronizing on itself.
     */
    private final ArrayList<Integer> mUnboundTextures = new ArrayList<>();
    private final ArrayList<Integer> mUnboundFrameBuffers = new ArrayList<>();

    public GLES20Canvas() {
        // A direct buffer in native order, so GL can read the vertices; each float takes 4 bytes.
        mBox = ByteBuffer.allocateDirect(BOX.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mBox.put(BOX).position(0);
    }

    /**
     * The size of the surface drawn to when no render target is set.
     */
    public void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        // While a render target is bound, only the stored size changes, and it is applied when the
        // last target ends.
        if (mTargets.isEmpty()) {
            GLES20.glViewport(0, 0, width, height);
            setProjection(width, height);
        }
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * With bottom = height and top = 0, y runs down. For example, at 1080x1920 the pixel (0, 0)
     * maps to clip (-1, 1) and (1080, 1920) maps to (1, -1).
     */
    private void setProjection(int width, int height) {
        // Pixels with the origin at the top left.
        Matrix.orthoM(mProjection, 0, 0, width, height, 0, -1, 1);
    }

    /**
     * Redirects drawing into the texture until {@link #endRenderTarget()}; targets nest.
     */
    public void beginRenderTarget(RawTexture texture) {
        // The target is pushed before binding so that endRenderTarget can find the one beneath it.
        mTargets.add(texture);
        bindTarget(texture);
    }

    /**
     * Drawing goes back to the previous target, or to the surface.
     */
    public void endRenderTarget() {
        // An unbalanced end throws instead of popping an empty stack.
        if (mTargets.isEmpty()) {
            throw new IllegalStateException("endRenderTarget without beginRenderTarget");
        }
        mTargets.remove(mTargets.size() - 1);
        // For nested targets A then B, ending B rebinds A with A's viewport and projection.
        bindTarget(mTargets.isEmpty() ? null : mTargets.get(mTargets.size() - 1));
    }

    private void bindTarget(RawTexture target) {
        if (target == null) {
            // Framebuffer 0 is the window surface.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            // Uses the current mWidth and mHeight, so a setSize made while targets were bound
            // takes effect here.
            GLES20.glViewport(0, 0, mWidth, mHeight);
            setProjection(mWidth, mHeight);
        } else {
            // getFrameBuffer creates the texture and its framebuffer on first use.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target.getFrameBuffer(this));
            GLES20.glViewport(0, 0, target.getWidth(), target.getHeight());
            // A texture's row 0 is at the bottom, so the target is drawn upside down.
            Matrix.orthoM(mProjection, 0, 0, target.getWidth(), 0, target.getHeight(), -1, 1);
        }
    }

    /**
     * Draws the texture into the rectangle (x, y, width, height), its coordinates first
     * transformed by textureTransform (a 4x4 matrix, as a SurfaceTexture gives; null for
     * identity) and by the texture's flips.
     */
    public void drawTexture(BasicTexture texture, float[] textureTransform, int x, int y, int width, int height) {
        // An empty or negative rectangle draws nothing and does not upload the texture.
        if (width <= 0 || height <= 0) {
            return;
        }
        // The texture creates or uploads its GL object first. If the id is still 0 afterwards, as
        // with a recycled bitmap, there is nothing to draw.
        texture.onBind(this);
        if (texture.getId() == 0) {
            return;
        }
        // External OES textures need a different sampler type, so they use the second program.
        boolean oes = texture.getTarget() == GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
        int program = oes ? ensureOesProgram() : ensureProgram();
        GLES20.glUseProgram(program);

        float[] matrix = new float[16];
        // matrix = projection * translate(x, y) * scale(w, h). With x 10, y 20, w 100 and h 50,
        // box corner (1, 1) lands on pixel (110, 70).
        Matrix.translateM(matrix, 0, mProjection, 0, x, y, 0);
        Matrix.scaleM(matrix, 0, width, height, 1);

        float[] texMatrix = new float[16];
        Matrix.setIdentityM(texMatrix, 0);
        // The transform is copied so the caller's array is left unchanged; it needs at least 16
        // values.
        if (textureTransform != null) {
            System.arraycopy(textureTransform, 0, texMatrix, 0, 16);
        }
        // The box's y runs down the target while a texture's v runs up, so v is flipped unless
        // the texture asks for it to be kept.
        float[] flip = new float[16];
        Matrix.setIdentityM(flip, 0);
        // With flipV the box coordinate y becomes 1 - y, so the top edge (y 0) samples v 1. flipH
        // does the same for x.
        boolean flipV = !texture.isFlippedVertically();
        boolean flipH = texture.isFlippedHorizontally();
        Matrix.translateM(flip, 0, flipH ? 1 : 0, flipV ? 1 : 0, 0);
        Matrix.scaleM(flip, 0, flipH ? -1 : 1, flipV ? -1 : 1, 1);
        float[] finalTex = new float[16];
        // finalTex = texMatrix * flip, so the flip acts on the box coordinate first and the
        // caller's transform afterwards.
        Matrix.multiplyMM(finalTex, 0, texMatrix, 0, flip, 0);

        // Uniform locations are looked up on every draw.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMatrix"), 1, false, matrix, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTextureMatrix"), 1, false, finalTex, 0);
        // The texture is bound to unit 0, and the sampler uniform is set to 0 to match.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(texture.getTarget(), texture.getId());
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);

        // Opaque textures skip blending. Other textures use ONE, ONE_MINUS_SRC_ALPHA, which
        // expects colours with premultiplied alpha.
        if (texture.isOpaque()) {
            GLES20.glDisable(GLES20.GL_BLEND);
        } else {
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        // The pointer reads from the buffer's current position, so the position is reset to the
        // first vertex.
        mBox.position(0);
        // Two floats per vertex gives a stride of 8 bytes.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 8, mBox);
        GLES20.glEnableVertexAttribArray(position);
        // The strip (0,0), (1,0), (0,1), (1,1) forms two triangles that cover the rectangle.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glBindTexture(texture.getTarget(), 0);
    }

    /**
     * Rotates a 4x4 texture transform by degrees about the texture's centre.
     */
    public static void rotateTextureMatrix(float[] matrix, int degrees) {
        // Skips null and whole turns, so 0, 360 and -720 leave the matrix as it is. The matrix
        // needs at least 16 values.
        if (matrix == null || degrees % 360 == 0) {
            return;
        }
        // These calls are post-multiplied, so coordinates are rotated about (0.5, 0.5) before the
        // existing transform applies. With 90 degrees, (1, 0.5) maps to (0.5, 1).
        Matrix.translateM(matrix, 0, 0.5f, 0.5f, 0);
        Matrix.rotateM(matrix, 0, degrees, 0, 0, 1);
        Matrix.translateM(matrix, 0, -0.5f, -0.5f, 0);
    }

    void unloadTexture(BasicTexture texture) {
        // Only queues the id. The GL delete waits for deleteRecycledResources, so recycle may run
        // off the GL thread.
        synchronized (mUnboundTextures) {
            mUnboundTextures.add(texture.getId());
        }
    }

    void unloadFrameBuffer(int frameBuffer) {
        // Queued the same way as textures, for deleteRecycledResources.
        synchronized (mUnboundFrameBuffers) {
            mUnboundFrameBuffers.add(frameBuffer);
        }
    }

    /**
     * Deletes the GL objects of recycled textures; call it on the GL thread.
     */
    public void deleteRecycledResources() {
        // Each list stays locked while its ids are copied, deleted and cleared, so a recycle that
        // queues an id meanwhile waits until this is done.
        synchronized (mUnboundTextures) {
            if (!mUnboundTextures.isEmpty()) {
                int[] ids = new int[mUnboundTextures.size()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = mUnboundTextures.get(i);
                }
                // The boxed ids are copied into an int[] because glDeleteTextures takes an array.
                GLES20.glDeleteTextures(ids.length, ids, 0);
                // Cleared after the delete so that no id is deleted twice.
                mUnboundTextures.clear();
            }
        }
        synchronized (mUnboundFrameBuffers) {
            if (!mUnboundFrameBuffers.isEmpty()) {
                int[] ids = new int[mUnboundFrameBuffers.size()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = mUnboundFrameBuffers.get(i);
                }
                GLES20.glDeleteFramebuffers(ids.length, ids, 0);
                mUnboundFrameBuffers.clear();
            }
        }
    }

    /**
     * Built on the first draw that needs it, which runs with the GL context current.
     */
    private int ensureProgram() {
        if (mProgram == 0) {
            mProgram = createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        }
        return mProgram;
    }

    private int ensureOesProgram() {
        if (mOesProgram == 0) {
            mOesProgram = createProgram(VERTEX_SHADER, OES_FRAGMENT_SHADER);
        }
        return mOesProgram;
    }

    /**
     * Links the two compiled shaders. loadShader and a failed link both throw a RuntimeException
     * carrying GL's log.
     */
    private static int createProgram(String vertexSource, String fragmentSource) {
        int vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // On link failure the program is deleted and its log goes into the exception.
        if (status[0] != GLES20.GL_TRUE) {
            String log = GLES20.glGetProgramInfoLog(program);
            GLES20.glDeleteProgram(program);
            throw new RuntimeException("Could not link program: " + log);
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // A status of 0 means compilation failed. The log is read before the shader is deleted,
        // because the log goes away with the shader.
        if (compiled[0] == 0) {
            String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new RuntimeException("Could not compile shader " + type + ": " + log);
        }
        return shader;
    }
}
