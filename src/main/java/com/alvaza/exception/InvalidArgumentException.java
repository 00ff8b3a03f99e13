/*
 * Checked exception for an argument that is not accepted, built from a message, a cause, or both.
 */
package com.alvaza.exception;

public class InvalidArgumentException extends Exception {

    public InvalidArgumentException(String message) {
        super(message);
    }

    public InvalidArgumentException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * As with Exception(Throwable), the message becomes cause.toString(), or null when the cause
     * is null.
     */
    public InvalidArgumentException(Throwable cause) {
        super(cause);
    }
}
