package com.alvaza.exception;

/**
 * Thrown when a snapshot is asked for on the main thread, where its wait could freeze the UI.
 */
public class SnapshotOnMainThreadException extends RuntimeException {

    public SnapshotOnMainThreadException(String message) {
        super(message);
    }
}
