package com.rd.lottie.utils.effect;

import android.graphics.PointF;

/**
 * A grid of vertices that warps a picture into the area bounded by four cubic edges (a Coons
 * patch): each edge runs between two corners through the control points next to them.
 */
public class BezierMesh extends Mesh {
    private final PointF topLeftH = new PointF(), topLeftV = new PointF();
    private final PointF topRightH = new PointF(), topRightV = new PointF();
    private final PointF bottomLeftH = new PointF(), bottomLeftV = new PointF();
    private final PointF bottomRightH = new PointF(), bottomRightV = new PointF();

    /**
     * The control point beside each corner on its horizontal (H) and vertical (V) edge. A missing
     * one lies a third of the way along a straight edge; set the corners first.
     */
    public void updateControl(PointF topLeftH, PointF topLeftV, PointF topRightH, PointF topRightV,
                              PointF bottomLeftH, PointF bottomLeftV, PointF bottomRightH, PointF bottomRightV) {
        setControl(this.topLeftH, topLeftH, topLeft, topRight);
        setControl(this.topLeftV, topLeftV, topLeft, bottomLeft);
        setControl(this.topRightH, topRightH, topRight, topLeft);
        setControl(this.topRightV, topRightV, topRight, bottomRight);
        setControl(this.bottomLeftH, bottomLeftH, bottomLeft, bottomRight);
        setControl(this.bottomLeftV, bottomLeftV, bottomLeft, topLeft);
        setControl(this.bottomRightH, bottomRightH, bottomRight, bottomLeft);
        setControl(this.bottomRightV, bottomRightV, bottomRight, topRight);
    }

    private static void setControl(PointF out, PointF value, PointF from, PointF to) {
        if (value != null) {
            out.set(value);
        } else {
            out.set(from.x + (to.x - from.x) / 3f, from.y + (to.y - from.y) / 3f);
        }
    }

    private static float cubic(float t, float p0, float p1, float p2, float p3) {
        float u = 1 - t;
        return u * u * u * p0 + 3 * u * u * t * p1 + 3 * u * t * t * p2 + t * t * t * p3;
    }

    @Override
    public void build() {
        int index = 0;
        for (int row = 0; row <= MESH_HEIGHT; row++) {
            float v = row / (float) MESH_HEIGHT;
            float leftX = cubic(v, topLeft.x, topLeftV.x, bottomLeftV.x, bottomLeft.x);
            float leftY = cubic(v, topLeft.y, topLeftV.y, bottomLeftV.y, bottomLeft.y);
            float rightX = cubic(v, topRight.x, topRightV.x, bottomRightV.x, bottomRight.x);
            float rightY = cubic(v, topRight.y, topRightV.y, bottomRightV.y, bottomRight.y);
            for (int col = 0; col <= MESH_WIDTH; col++) {
                float u = col / (float) MESH_WIDTH;
                float topX = cubic(u, topLeft.x, topLeftH.x, topRightH.x, topRight.x);
                float topY = cubic(u, topLeft.y, topLeftH.y, topRightH.y, topRight.y);
                float bottomX = cubic(u, bottomLeft.x, bottomLeftH.x, bottomRightH.x, bottomRight.x);
                float bottomY = cubic(u, bottomLeft.y, bottomLeftH.y, bottomRightH.y, bottomRight.y);
                // Both ruled surfaces less the bilinear one of the corners
                float cornerX = (1 - u) * (1 - v) * topLeft.x + u * (1 - v) * topRight.x
                        + (1 - u) * v * bottomLeft.x + u * v * bottomRight.x;
                float cornerY = (1 - u) * (1 - v) * topLeft.y + u * (1 - v) * topRight.y
                        + (1 - u) * v * bottomLeft.y + u * v * bottomRight.y;
                vertices[index++] = (1 - v) * topX + v * bottomX + (1 - u) * leftX + u * rightX - cornerX;
                vertices[index++] = (1 - v) * topY + v * bottomY + (1 - u) * leftY + u * rightY - cornerY;
            }
        }
    }
}
