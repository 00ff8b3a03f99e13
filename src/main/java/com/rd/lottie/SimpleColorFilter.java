/*
 * Colour filter that tints drawn pixels with one colour using SRC_ATOP, which keeps each pixel's
 * own alpha.
 */
package com.rd.lottie;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

public class SimpleColorFilter extends PorterDuffColorFilter {

  public SimpleColorFilter(int color) {
    super(color, PorterDuff.Mode.SRC_ATOP);
  }
}
