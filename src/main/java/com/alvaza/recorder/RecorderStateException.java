/*
 * Exception for recorder calls made in an invalid state, carrying an integer result code that
 * defaults to -1. Every constructor that takes a message forwards to the three-argument one. The
 * RemoteException copy constructor takes the source's message and cause, and keeps its result code
 * only when the source is itself a RecorderStateException.
 */
package com.alvaza.recorder;

import android.os.RemoteException;

/**
 * <p>
 * An exception thrown if a method is called on an Recorder object in an invalid state.
 */
public class RecorderStateException extends RemoteException {

    private static final long serialVersionUID = 2059496740479095953L;
    private int result = -1;

    public RecorderStateException(int result, String message) {
        this(result, message, null);
    }

    public RecorderStateException(String message) {
        this(-1, message, null);
    }

    public RecorderStateException(int result, String message, Throwable cause) {
        super(message);
        this.result = result;

        initCause(cause);
    }

    public RecorderStateException(RemoteException e) {
        super(e.getMessage());

        // The source's cause, not the source itself, becomes the cause.
        initCause(e.getCause());
        if (e instanceof RecorderStateException)
            result = ((RecorderStateException) e).getResult();
    }

    /**
     * 返回错误码
     */
    public int getResult() {
        return result;
    }

}
