package com.alvaza.internal.filterutil;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.Interpolator;

/**
 * Interpolator that follows the path as specified by a {@code Path}.
 */
class PathInterpolatorCompat implements Interpolator {
	/**
	 * Spacing of samples along the path's arc length. A path of length 1.5 gives 751 samples.
	 */
	static final float PRECISION = 0.002f;
	// x coordinates of interpolators
	private final float[] xValues;
	// y coordinates of interpolators
	private final float[] yValues;

	/**
	 * <p>
	 * Create an interpolator for a two dimensional animation.
	 * </p>
	 *
	 * @param controlX1 x coordinate of the first control point for the cubic Bezier
	 * @param controlY1 y coordinate of the first control point for the cubic Bezier
	 * @param controlX2 x coordinate of the second control point for the cubic Bezier
	 * @param controlY2 y coordinate of the second control point for the cubic Bezier
	 */
	PathInterpolatorCompat(float controlX1, float controlY1, float controlX2, float controlY2) {
		this(createPath(controlX1, controlY1, controlX2, controlY2));
	}

	/**
	 * <p>
	 * Create an interpolator for an arbitrary {@link Path Path}. The
	 * {@link Path Path} must begin at {@code (0,0)} and end at {@code (1,1)}.
	 * </p>
	 *
	 * @param path The path which represents the interpolation curve.
	 */
	PathInterpolatorCompat(Path path) {
		PathMeasure pathMeasure = new PathMeasure(path, false);

		float pathLength = pathMeasure.getLength();
		// The +1 makes both endpoints of the path get sampled.
		int numPoints = (int) (pathLength / PRECISION) + 1;
		xValues = new float[numPoints];
		yValues = new float[numPoints];
		float[] position = new float[2];
		for (int i = 0; i < numPoints; ++i) {
			// Samples are evenly spaced by arc length, not by x. The binary search below needs x
			// to be non-decreasing along the path.
			float distance = i * pathLength / (numPoints - 1);
			pathMeasure.getPosTan(distance, position, null /* tangent */);
			xValues[i] = position[0];
			yValues[i] = position[1];
		}
	}

	private static Path createPath(float controlX1, float controlY1, float controlX2, float controlY2) {
		Path path = new Path();
		path.moveTo(0, 0);
		path.cubicTo(controlX1, controlY1, controlX2, controlY2, 1f, 1f);
		return path;
	}

	@Override
	public float getInterpolation(float t) {

		// Inputs at or outside the 0..1 range map straight to the path's endpoints.
		if (t <= 0) {
			return 0;
		} else if (t >= 1) {
			return 1;
		}
		// Do a binary search for the correct x to interpolate between.
		int startIndex = 0;
		int endIndex = xValues.length - 1;
		// Narrows until the two indices are adjacent, keeping xValues[start] <= t < xValues[end].
		while (endIndex - startIndex > 1) {
			int midIndex = (startIndex + endIndex) / 2;
			if (t < xValues[midIndex]) {
				endIndex = midIndex;
			} else {
				startIndex = midIndex;
			}
		}

		float xRange = xValues[endIndex] - xValues[startIndex];

		// Two samples with the same x would divide by zero, so the start sample's y is returned
		// instead.
		if (xRange == 0) {
			return yValues[startIndex];
		}

		float tInRange = t - xValues[startIndex];
		float fraction = tInRange / xRange;

		float startY = yValues[startIndex];
		float endY = yValues[endIndex];
		// Linear interpolation, e.g. fraction 0.25 between y 0.4 and 0.8 gives 0.5.
		return startY + (fraction * (endY - startY));
	}
}
