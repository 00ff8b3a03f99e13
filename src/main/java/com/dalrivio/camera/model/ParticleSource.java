/*
 * Pairs an integer mode with a list of Android points.
 */
package com.dalrivio.camera.model;

import android.graphics.PointF;

import java.util.List;

public class ParticleSource {

    private int mode;
    private List<PointF> list;
}
