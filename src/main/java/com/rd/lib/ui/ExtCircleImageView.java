/*
 * Draws its image clipped to a circle or a rounded rectangle by painting a scaled BitmapShader in
 * place of normal ImageView drawing. In circle mode onMeasure squares the view; in rounded mode
 * onSizeChanged sets the rectangle bounds. onDraw reads those values, so it relies on measuring
 * and sizing having run first.
 */
package com.rd.lib.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ExtCircleImageView extends ImageView {

    private final int MODE_CIRCLE = 5;
    private final int MODE_ROUND_RECT = 6;

    private int diameter;
    private Paint paint;
    private BitmapShader shader;
    private Matrix shaderMatrix;
    private RectF bounds;
    private int radius;
    /**
     * In pixels; set to 15 in the constructor.
     */
    private float cornerRadius;
    private int shapeMode = MODE_ROUND_RECT;

    public ExtCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
        cornerRadius=15;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (shapeMode == MODE_CIRCLE) {
            // The smaller measured side becomes both width and height: 300x200 becomes 200x200
            // with radius 100.
            diameter = Math.min(getMeasuredWidth(), getMeasuredHeight());
            radius = diameter / 2;
            setMeasuredDimension(diameter, diameter);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() != null) {
            Drawable drawable = getDrawable();
            float scale = 1.f;
            if (drawable != null) {
                Bitmap bitmap = null;
                if (drawable instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable) drawable).getBitmap();
                } else {
                    // Rasterised on every draw at intrinsic size, or at view size when it has none,
                    // because createBitmap rejects zero or negative dimensions.
                    int width = drawable.getIntrinsicWidth();
                    int height = drawable.getIntrinsicHeight();
                    if (width <= 0) width = Math.max(getWidth(), 1);
                    if (height <= 0) height = Math.max(getHeight(), 1);
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas cvs = new Canvas(bitmap);
                    drawable.setBounds(0, 0, width, height);
                    drawable.draw(cvs);
                }
                if (bitmap != null) {
                    // The shader and its matrix are rebuilt on every draw from the current
                    // drawable.
                    shaderMatrix = new Matrix();
                    shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                    if (shapeMode == MODE_CIRCLE) {
                        int min = Math.min(bitmap.getWidth(), bitmap.getHeight());
                        // In circle mode the shorter bitmap side is scaled to the diameter: a
                        // 400x300 bitmap with diameter 150 gets a scale of 0.5.
                        scale = 1.0f * diameter / min;
                    } else if (shapeMode == MODE_ROUND_RECT) {
                        float scaleX = getWidth() * 1.0f / bitmap.getWidth();
                        float scaleY = getHeight() * 1.0f / bitmap.getHeight();
                        // In rounded mode the larger ratio makes the bitmap cover the whole view,
                        // anchored at the top-left and cut off past the edges. A 100x100 bitmap in
                        // a 200x100 view is scaled by 2, and its lower half is clipped.
                        scale = Math.max(scaleX, scaleY);
                    }
                    shaderMatrix.setScale(scale, scale);
                    shader.setLocalMatrix(shaderMatrix);
                    paint.setShader(shader);
                }
            }

            if (shapeMode == MODE_ROUND_RECT) {
                canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
            } else {
                // The circle is centred at (radius, radius), inside the square set by onMeasure.
                canvas.drawCircle(radius, radius, radius, paint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (shapeMode == MODE_ROUND_RECT) {
            bounds = new RectF(0, 0, getWidth(), getHeight());
        }
    }
}
