/*
 * Draws a layer that shows an image asset. The asset is fetched by the layer's reference id from
 * the drawable each time it is needed, and each fetched resource is recycled once used. The
 * constructor fixes the drawing size from the matching image asset, or from the composition bounds
 * if there is none. It then builds a ContentDraw that paints either a bitmap or a media group at
 * that size, flat or over a vertex mesh. drawLayer prepares the canvas, lets the layer effects
 * draw the ContentDraw first, and draws it directly only as a fallback.
 */
package com.rd.lottie.model.layer;

import android.graphics.Rect;
import android.graphics.RectF;

import com.rd.lottie.ImageAssetDelegate;
import com.rd.lottie.LottieDrawable;
import com.rd.lottie.LottieImageAsset;
import com.rd.lottie.manager.ImageAssetManager;
import com.rd.lottie.model.content.ContentDraw;
import com.rd.lottie.utils.Utils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.graphics.BitmapEx;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Matrix;
import com.alvaza.graphics.Paint;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.internal.LayerInfoImpl;
import com.alvaza.utils.internal.CanvasObjectImpl;

public class ImageLayer extends BaseLayer {
    /**
     * Shared by drawLayer and every ContentDraw call; its alpha is reset from parentAlpha on each
     * draw.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private ContentDraw mContentDraw;
    /**
     * Size the image is drawn at; getBounds multiplies it by Utils.dpScale() before mapping it.
     */
    private final int dstWidth;
    private final int dstHeight;
    private final String TAG="ImageLayer";


    ImageLayer(LottieDrawable lottieDrawable, Layer layerModel) {
        super(lottieDrawable, layerModel);
        // Assets are keyed by the layer's reference id; a miss leaves imageAsset null.
        LottieImageAsset imageAsset = layerModel.getComposition().getImages().get(layerModel.getRefId());
        if (imageAsset != null) {
            dstWidth = imageAsset.getWidth();
            dstHeight = imageAsset.getHeight();
        } else {
            // Without a matching asset, the image is sized to the whole composition.
            dstWidth = layerModel.getComposition().getBounds().width();
            dstHeight = layerModel.getComposition().getBounds().height();
        }
        // Must run after both sizes are assigned, since the ContentDraw is built from them.
        initializeContentDraw();
    }

    @Override
    public void drawLayer(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        mPaint.setAlpha(parentAlpha);
        // The resource is fetched here only to learn its kind and is recycled at once; drawing
        // fetches it again.
        ImageAssetDelegate.Resource<?> resource = getResource();
        boolean isMediaGroup = resource instanceof ImageAssetManager.MediaGroupResource;
        if (resource != null) {
            resource.recycle();
        }
        if (isMediaGroup) {
            // A media group gets an offscreen layer covering the whole canvas, anything else a
            // plain save; the restore in the finally block undoes either one even if drawing
            // throws.
            canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), null);
        } else {
            canvas.save();
        }
        canvas.concat(parentMatrix);
        try {
            // Effects get the first chance to draw the content; a null effects object or a false
            // result falls back to a direct draw.
            if (effects == null || !effects.drawEffect(canvas, mContentDraw, mPaint)) {
                mContentDraw.onDraw(canvas, mPaint);
            }
        } finally {
            canvas.restore();
        }

    }


    @Override
    public String toString() {
        // Used in the warning logs to identify which layer had no resource.
        return "ImageLayer{" +
                "layerModel.getRefId() =" + layerModel.getRefId() +
                " ,hashCode()=" + hashCode() +
                " dst:" + dstWidth + "*" + dstHeight +
                "}";
    }

    private void initializeContentDraw() {
        mContentDraw = new ContentDraw(layerModel.getComposition().getBounds(), dstWidth, dstHeight) {
            // Reused on every bitmap draw rather than allocated for each frame.
            private final Rect dst = new Rect();

            @Override
            public void destroy() {

            }

            @Override
            public boolean onDraw(Canvas canvas, Paint paint) {
                // Fetched afresh for each call and recycled in the finally block on every path
                // that gets past the null check.
                ImageAssetDelegate.Resource mResource = getResource();
                if (mResource == null) {
                    LogUtil.w(TAG, "onDraw: resource is null ," + ImageLayer.this.toString());
                    return false;
                }
                try {
                    // A layer callback may take over drawing; otherwise the asset itself is drawn
                    AEFragmentInfo.LayerInfo layerInfo = mResource.getLayerInfo();
                    if (layerInfo != null) {
                        // Assumes every layer info is a LayerInfoImpl; a callback that returns
                        // false lets the asset be drawn as usual.
                        AEFragmentInfo.LayerCallBack callBack = ((LayerInfoImpl) layerInfo).getCallBack();
                        if (callBack != null) {
                            // The wrapper is recycled in the inner finally even when the callback
                            // throws.
                            CanvasObjectImpl canvasObject = CanvasObjectImpl.obtain(canvas);
                            try {
                                if (callBack.onDraw(canvasObject, layerInfo, dstWidth, dstHeight, null)) {
                                    return true;
                                }
                            } finally {
                                canvasObject.recycle();
                            }
                        }
                    }
                    // A bitmap resource counts as handled and returns true even when its bitmap is
                    // null or recycled; those cases are only logged.
                    if (mResource instanceof ImageAssetManager.BitmapResource) {
                        BitmapEx bmp = ((ImageAssetManager.BitmapResource) mResource).getContent();
                        if (bmp != null) {
                            // Holding the bitmap's monitor keeps the recycled check and the draw
                            // together against other code that locks the same bitmap.
                            synchronized (bmp) {
                                if (!bmp.isRecycled()) {
                                    // The bitmap is drawn into a rectangle from the origin to
                                    // dstWidth by dstHeight, for example 0,0 to 640,360 for a
                                    // 640x360 asset.
                                    dst.set(0, 0, dstWidth, dstHeight);
                                    canvas.drawBitmap(bmp, null, dst, paint);
                                } else {
                                    LogUtil.w(TAG, "onDraw: isRecycled!");
                                }
                            }
                        } else {
                            LogUtil.w(TAG, "onDraw: bmp: " + mResource);
                        }
                        return true;
                    }

                    if (mResource instanceof ImageAssetManager.MediaGroupResource) {
                        MGroup group = (MGroup) mResource.getContent();
                        // The group is drawn at the same dstWidth by dstHeight size as a bitmap
                        // would be.
                        canvas.drawMGroupLayer(group, dstWidth, dstHeight, paint);
                        return true;
                    }
                    LogUtil.w(TAG, "onDraw: other ");

                } finally {
                    mResource.recycle();
                }
                // False is returned only for a null resource, for a kind that is neither bitmap
                // nor media group, or when a throw skips the return.
                return false;
            }

            @Override
            public boolean onDrawMesh(Canvas canvas, int meshWidth, int meshHeight, float[] verts, Paint paint) {
                // Mirrors onDraw for a vertex mesh, but without consulting the layer callback.
                ImageAssetDelegate.Resource mResource = getResource();
                if (mResource == null) {
                    LogUtil.w(TAG, "onDrawMesh: resource is null, " + ImageLayer.this.toString());
                    return false;
                }
                try {
                    if (mResource instanceof ImageAssetManager.BitmapResource) {
                        BitmapEx bmp = ((ImageAssetManager.BitmapResource) mResource).getContent();
                        if (bmp != null) {
                            synchronized (bmp) {
                                if (!bmp.isRecycled()) {
                                    canvas.drawBitmapMesh(bmp, meshWidth, meshHeight, verts, 0, null, 0, paint);
                                } else {
                                    LogUtil.w(TAG, "onDrawMesh: isRecycled!");
                                }
                            }
                        } else {
                            LogUtil.w(TAG, "onDrawMesh: bmp: " + mResource);
                        }
                        // As in onDraw, a null or recycled bitmap still reports the mesh as
                        // handled.
                        return true;
                    }
                    if (mResource instanceof ImageAssetManager.MediaGroupResource) {
                        MGroup group = (MGroup) mResource.getContent();
                        canvas.drawMGroupLayerMesh(
                                group, 0, 0, meshWidth, meshHeight,
                                verts, 0, null, 0,
                                paint);
                        return true;
                    }
                    LogUtil.w(TAG, "onDrawMesh: other ");
                } finally {
                    mResource.recycle();
                }
                return false;
            }
        };
    }

    @Override
    public void getBounds(RectF outBounds, Matrix parentMatrix, boolean applyParents) {
        // The base bounds stay in place only when no resource is found; otherwise they are
        // overwritten below.
        super.getBounds(outBounds, parentMatrix, applyParents);

        ImageAssetDelegate.Resource bitmap = getResource();
        if (bitmap != null) {
            // Scaled asset size, e.g. 100x50 at dpScale 2 gives 0,0,200,100 before mapping through
            // boundsMatrix.
            outBounds.set(0, 0, dstWidth * Utils.dpScale(), dstHeight * Utils.dpScale());
            boundsMatrix.mapRect(outBounds);
            bitmap.recycle();
        }
    }

    /**
     * Each call hands back a fresh resource, and every caller in this class recycles it after use.
     */
    private ImageAssetDelegate.Resource<?> getResource() {
        String refId = layerModel.getRefId();
        return lottieDrawable.getImageAsset(refId);
    }

}
