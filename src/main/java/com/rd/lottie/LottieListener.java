/*
 * Generic callback that receives one value of type T through onResult.
 */
package com.rd.lottie;

public interface LottieListener<T> {
  void onResult(T result);
}
