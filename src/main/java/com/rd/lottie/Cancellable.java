/*
 * Deprecated interface with one method, cancel.
 */
package com.rd.lottie;

@Deprecated
public interface Cancellable {
  void cancel();
}
