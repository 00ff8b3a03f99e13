package com.rd.lottie.utils.effect;

import android.graphics.PointF;

/**
 * A grid of vertices that pins the corners of a picture to four points, with perspective, for
 * drawing the picture through a bitmap mesh.
 */
public class Mesh {
    static final int MESH_WIDTH = 16;
    static final int MESH_HEIGHT = 16;

    final PointF topLeft = new PointF();
    final PointF topRight = new PointF();
    final PointF bottomLeft = new PointF();
    final PointF bottomRight = new PointF();
    final float[] vertices = new float[(MESH_WIDTH + 1) * (MESH_HEIGHT + 1) * 2];

    public void updatePosition(PointF topLeft, PointF topRight, PointF bottomLeft, PointF bottomRight) {
        this.topLeft.set(topLeft);
        this.topRight.set(topRight);
        this.bottomLeft.set(bottomLeft);
        this.bottomRight.set(bottomRight);
    }

    /**
     * Maps the unit square onto the quad of the four corners by the projective transform that
     * takes its corners there.
     */
    public void build() {
        float x0 = topLeft.x, y0 = topLeft.y;
        float x1 = topRight.x, y1 = topRight.y;
        float x2 = bottomRight.x, y2 = bottomRight.y;
        float x3 = bottomLeft.x, y3 = bottomLeft.y;
        float dx1 = x1 - x2, dx2 = x3 - x2, dx3 = x0 - x1 + x2 - x3;
        float dy1 = y1 - y2, dy2 = y3 - y2, dy3 = y0 - y1 + y2 - y3;
        float g = 0f, h = 0f;
        float det = dx1 * dy2 - dx2 * dy1;
        if ((dx3 != 0f || dy3 != 0f) && det != 0f) {
            g = (dx3 * dy2 - dx2 * dy3) / det;
            h = (dx1 * dy3 - dx3 * dy1) / det;
        }
        float a = x1 - x0 + g * x1, b = x3 - x0 + h * x3, c = x0;
        float d = y1 - y0 + g * y1, e = y3 - y0 + h * y3, f = y0;
        int index = 0;
        for (int row = 0; row <= MESH_HEIGHT; row++) {
            float v = row / (float) MESH_HEIGHT;
            for (int col = 0; col <= MESH_WIDTH; col++) {
                float u = col / (float) MESH_WIDTH;
                float w = g * u + h * v + 1f;
                vertices[index++] = (a * u + b * v + c) / w;
                vertices[index++] = (d * u + e * v + f) / w;
            }
        }
    }

    /**
     * Columns of the grid.
     */
    public int getWidth() {
        return MESH_WIDTH;
    }

    /**
     * Rows of the grid.
     */
    public int getHeight() {
        return MESH_HEIGHT;
    }

    /**
     * x, y of each vertex, row by row from the top-left.
     */
    public float[] getVertices() {
        return vertices;
    }
}
