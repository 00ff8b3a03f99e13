package com.rd.lottie.model.content;

import com.alvaza.graphics.Path;

/**
 * A bezier outline: its vertices with the in and out tangent of each, relative to the vertex,
 * two floats a point.
 */
public class ShapeData {
    final float[] vertices;
    final float[] inTangents;
    final float[] outTangents;
    final boolean closed;

    public ShapeData(float[] vertices, float[] inTangents, float[] outTangents, boolean closed) {
        this.vertices = vertices;
        // Missing tangents are straight
        this.inTangents = inTangents.length >= vertices.length ? inTangents : java.util.Arrays.copyOf(inTangents, vertices.length);
        this.outTangents = outTangents.length >= vertices.length ? outTangents : java.util.Arrays.copyOf(outTangents, vertices.length);
        this.closed = closed;
    }

    /**
     * The outline p of the way from a to b; outlines of different point counts don't blend and a
     * stays.
     */
    public static ShapeData lerp(ShapeData a, ShapeData b, float p) {
        if (b == null || a.vertices.length != b.vertices.length || p <= 0f) {
            return a;
        }
        int n = a.vertices.length;
        float[] v = new float[n], in = new float[n], out = new float[n];
        for (int i = 0; i < n; i++) {
            v[i] = a.vertices[i] + (b.vertices[i] - a.vertices[i]) * p;
            in[i] = a.inTangents[i] + (b.inTangents[i] - a.inTangents[i]) * p;
            out[i] = a.outTangents[i] + (b.outTangents[i] - a.outTangents[i]) * p;
        }
        return new ShapeData(v, in, out, a.closed);
    }

    public void toPath(Path path) {
        int count = vertices.length / 2;
        if (count == 0) {
            return;
        }
        path.moveTo(vertices[0], vertices[1]);
        for (int i = 1; i < count; i++) {
            curve(path, i - 1, i);
        }
        if (closed) {
            curve(path, count - 1, 0);
            path.close();
        }
    }

    private void curve(Path path, int from, int to) {
        path.cubicTo(vertices[2 * from] + outTangents[2 * from], vertices[2 * from + 1] + outTangents[2 * from + 1],
                vertices[2 * to] + inTangents[2 * to], vertices[2 * to + 1] + inTangents[2 * to + 1],
                vertices[2 * to], vertices[2 * to + 1]);
    }
}
