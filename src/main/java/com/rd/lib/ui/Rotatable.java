package com.rd.lib.ui;

/**
 * A control that follows the device orientation. Each step hands the angle on to the next one an
 * implementor overrides: the whole control (setRotationCompat), its content (setOrientation), its
 * children (setChildRotation).
 */
public interface Rotatable {

    /**
     * Turns the whole control against the device rotation.
     */
    default void setRotationCompat(int rotation) {
        setOrientation(rotation);
    }

    /**
     * Turns what the control shows to the given orientation in degrees.
     */
    default void setOrientation(int degree) {
        setChildRotation(degree);
    }

    /**
     * Turns the control's children; a control without rotatable children has nothing to turn.
     */
    default void setChildRotation(int degree) {
    }
}
