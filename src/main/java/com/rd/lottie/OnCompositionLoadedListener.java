/*
 * Deprecated callback with the same onCompositionLoaded(LottieComposition) method.
 */
package com.rd.lottie;

@Deprecated
public interface OnCompositionLoadedListener {
  void onCompositionLoaded(LottieComposition composition);
}
