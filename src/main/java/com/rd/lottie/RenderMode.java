package com.rd.lottie;

/**
 * Options for how the animation should be rendered.
 */

public enum RenderMode {
  /**
   * Leaves the choice between hardware and software rendering open.
   */
  AUTOMATIC,
  HARDWARE,
  SOFTWARE
}
