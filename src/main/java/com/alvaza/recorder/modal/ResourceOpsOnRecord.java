/*
 * Declares operations for a recording resource: reset, pause with a clear flag, and speed setting.
 */
package com.alvaza.recorder.modal;

public interface ResourceOpsOnRecord {
    public void resetAll();

    public void setPausing(boolean pausing, boolean clear);

    public void setSpeed(double speed);
}
