/*
 * Checked exception for a failed initialization, built from a message, a cause, or both.
 */
package com.alvaza.exception;

public class InitializeException extends Exception {

    public InitializeException(String message) {
        super(message);
    }

    public InitializeException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * As with Exception(Throwable), the message becomes cause.toString(), or null when the cause
     * is null.
     */
    public InitializeException(Throwable cause) {
        super(cause);
    }
}
