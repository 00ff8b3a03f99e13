/*
 * Checked exception for a call made in a state that does not allow it, built from a message, a
 * cause, or both.
 */
package com.alvaza.exception;

public class InvalidStateException extends Exception {

    public InvalidStateException(String message) {
        super(message);
    }

    public InvalidStateException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * As with Exception(Throwable), the message becomes cause.toString(), or null when the cause
     * is null.
     */
    public InvalidStateException(Throwable cause) {
        super(cause);
    }
}
