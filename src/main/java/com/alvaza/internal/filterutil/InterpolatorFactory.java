/*
 * Returns the platform PathInterpolator on API level 21 and later, and otherwise the sampled
 * PathInterpolatorCompat, for the same cubic Bezier from (0,0) to (1,1).
 */
package com.alvaza.internal.filterutil;

import android.os.Build;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

class InterpolatorFactory {
	public static Interpolator create(float controlX1, float controlY1, float controlX2, float controlY2) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return new PathInterpolator(controlX1, controlY1, controlX2, controlY2);
		} else {
			return new PathInterpolatorCompat(controlX1, controlY1, controlX2, controlY2);
		}
	}
}
