/*
 * Callback interface that receives a LottieComposition through onCompositionLoaded.
 */
package com.rd.lottie;

public interface LottieOnCompositionLoadedListener {
  void onCompositionLoaded(LottieComposition composition);
}
