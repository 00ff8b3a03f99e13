package com.dalrivio.camera.model.bean;

import android.graphics.PointF;

/**
 * Face key points for the particle emitters, normalised to 0..1 of the frame: the two eyes and
 * the nose.
 */
public class FaceBean {
    private final PointF left;
    private final PointF right;
    private final PointF nosie;

    public FaceBean(PointF left, PointF right, PointF nosie) {
        this.left = left;
        this.right = right;
        this.nosie = nosie;
    }

    public PointF getLeft() {
        return left;
    }

    public PointF getRight() {
        return right;
    }

    public PointF getNosie() {
        return nosie;
    }
}
