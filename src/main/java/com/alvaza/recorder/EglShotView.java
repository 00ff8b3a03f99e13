/*
 * A Runnable whose run method does nothing when executed.
 */
package com.alvaza.recorder;

class EglShotView implements Runnable {

    @Override
    public void run() {
    }
}
