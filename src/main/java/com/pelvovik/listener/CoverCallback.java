/*
 * Single-method callback that is handed a VirtualVideo through load.
 */
package com.pelvovik.listener;

import com.alvaza.VirtualVideo;

public interface CoverCallback {
    void load(VirtualVideo virtualVideo);
}
