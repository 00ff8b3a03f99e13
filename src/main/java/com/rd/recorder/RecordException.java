package com.rd.recorder;

/**
 * A recording that can't start; the code is the result the listener is told.
 */
public class RecordException extends Exception {
    private final int code;

    public RecordException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
