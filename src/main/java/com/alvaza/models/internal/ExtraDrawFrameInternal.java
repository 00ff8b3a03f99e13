/*
 * Packs draw requests for an external frame into a shared argument array and hands them to the
 * frame's internal object, which forwards them to an EnhanceVideoEditor or a SurfaceRenderer.
 * Frame, mask and filter descriptions are flattened into byte arrays with ParcelEx in a fixed
 * field order, while buffers and bitmaps go in as objects. A request succeeds only when the target
 * returns a Long timestamp of zero or more. The array is emptied after every call, so it holds no
 * references between calls.
 */
package com.alvaza.models.internal;

import android.graphics.Bitmap;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.SurfaceRenderer;
import com.alvaza.internal.editor.utils.ParcelEx;
import com.alvaza.models.ExtraDrawFrame;
import com.alvaza.models.ExtraDrawMaskFilterConfig;
import com.alvaza.models.ExtraDrawMaskFrame;
import com.alvaza.models.MediaObject;

import java.util.Arrays;

public class ExtraDrawFrameInternal {
    private static final int EXTER_DRAW_OP_AS_BITMAP = 0;
    private static final int EXTER_DRAW_OP_DRAW_MASK = 1;
    /**
     * Shared static argument slots: 0 holds the frame bytes, 1 the destination bitmap or mask
     * header bytes, 2 the mask buffer or bitmap, and 3 the filter config bytes.
     */
    private static Object[] drawOpData = new Object[5];

    /**
     * Either the renderer or the editor, chosen by the constructor; any other object makes
     * extraDrawOp return null.
     */
    private Object mInternalObj;

    public ExtraDrawFrameInternal(SurfaceRenderer renderer) {
        mInternalObj = renderer;
    }

    public ExtraDrawFrameInternal(EnhanceVideoEditor enhanceVideoEditor) {
        mInternalObj = enhanceVideoEditor;
    }

    public static boolean extraDrawFrameAsBitmap(ExtraDrawFrame srcFrame, Bitmap dstBmp) {
        drawOpData[0] = drawFrame2Bytes(srcFrame);
        drawOpData[1] = dstBmp;
        try {
            if (srcFrame.internalObj == null) {
                return false;
            }
            // A null result or any non-Long counts as failure, and a returned Long of -1 also
            // fails.
            Object ret = srcFrame.internalObj.extraDrawOp(EXTER_DRAW_OP_AS_BITMAP, drawOpData);
            if (!(ret instanceof Long)) {
                return false;
            }
            long pts = (long) ret;
            return pts >= 0;
        } finally {
            Arrays.fill(drawOpData, null);
        }
    }

    public static boolean drawFrameWithMaskHarmonization(ExtraDrawFrame srcFrame, ExtraDrawMaskFrame maskFrame, MediaObject bgMediaObject) {

        return false;
    }

    public static boolean drawFrameWithMask(ExtraDrawFrame srcFrame, ExtraDrawMaskFrame maskFrame, ExtraDrawMaskFilterConfig maskFilterConfig) {
        drawOpData[0] = drawFrame2Bytes(srcFrame);
        // maskFrame must be non-null here because its data type is read directly on the next line.
        drawOpData[1] = maskFrame2Bytes(maskFrame);
        // mask data type 0: raw buffer, otherwise bitmap
        if (maskFrame.getMaskDataType() == 0) {
            drawOpData[2] = maskFrame.getBuffer();
        } else {
            drawOpData[2] = maskFrame.getBitmap();
        }
        drawOpData[3] = maskFilterConfig2Bytes(maskFilterConfig);
        try {
            if (srcFrame.internalObj == null) {
                return false;
            }
            Object ret = srcFrame.internalObj.extraDrawOp(EXTER_DRAW_OP_DRAW_MASK, drawOpData);
            if (!(ret instanceof Long)) {
                return false;
            }
            long pts = (long) ret;
            return pts >= 0;
        } finally {
            Arrays.fill(drawOpData, null);
        }
    }

    /**
     * Dispatches on the runtime type and returns null when the wrapped object is neither type.
     */
    private Object extraDrawOp(int opCode, Object data) {
        if (mInternalObj instanceof EnhanceVideoEditor) {
            return ((EnhanceVideoEditor) mInternalObj).extraDrawOp(opCode, data);
        } else if (mInternalObj instanceof SurfaceRenderer) {
            return ((SurfaceRenderer) mInternalObj).extraDrawOp(opCode, data);
        }
        return null;
    }

    /**
     * Returns null for a null frame after recycling the parcel; otherwise writes five ints in the
     * order textureId, width, height, degress, flags, which the receiver must read back in the
     * same order.
     */
    private static byte[] drawFrame2Bytes(ExtraDrawFrame srcFrame) {
        final ParcelEx parcel = ParcelEx.obtain();
        if (srcFrame == null) {
            parcel.recycle();
            return null;
        }
        try {
            parcel.writeInt(srcFrame.textureId);
            parcel.writeInt(srcFrame.width);
            parcel.writeInt(srcFrame.height);
            parcel.writeInt(srcFrame.degress);
            parcel.writeInt(srcFrame.flags);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Writes four ints (data type, width, height, channel) and handles null the same way as
     * drawFrame2Bytes.
     */
    private static byte[] maskFrame2Bytes(ExtraDrawMaskFrame frame) {
        final ParcelEx parcel = ParcelEx.obtain();
        if (frame == null) {
            parcel.recycle();
            return null;
        }
        try {
            parcel.writeInt(frame.getMaskDataType());
            parcel.writeInt(frame.getWidth());
            parcel.writeInt(frame.getHeight());
            parcel.writeInt(frame.getChannel());
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }


    /**
     * Writes seven values that mix floats and ints, so the receiver must match both their order
     * and their types.
     */
    private static byte[] maskFilterConfig2Bytes(ExtraDrawMaskFilterConfig config) {
        final ParcelEx parcel = ParcelEx.obtain();
        if (config == null) {
            parcel.recycle();
            return null;
        }

        try {
            parcel.writeFloat(config.sigmaSpace);
            parcel.writeFloat(config.sigmaColor);
            parcel.writeFloat(config.coverageMin);
            parcel.writeFloat(config.coverageMax);
            parcel.writeInt(config.blendMode);
            parcel.writeFloat(config.lightWrapping);
            parcel.writeInt(config.flags);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }
}
