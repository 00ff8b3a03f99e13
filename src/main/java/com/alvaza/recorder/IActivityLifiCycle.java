/*
 * Declares two parameterless callbacks, onStart and onStop, for implementers.
 */
package com.alvaza.recorder;

public interface IActivityLifiCycle {
    void onStart();

    void onStop();
}
