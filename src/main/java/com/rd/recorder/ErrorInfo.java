package com.rd.recorder;

/**
 * A recorder error: the engine's error number, the result code the app is told, a message and
 * the line the engine reported it from.
 */
class ErrorInfo {
    final int errorNo;
    final int appResult;
    final String message;
    final int errorLine;

    ErrorInfo(int errorNo, int appResult, String message) {
        this(errorNo, appResult, message, 0);
    }

    ErrorInfo(int errorNo, int appResult, String message, int errorLine) {
        this.errorNo = errorNo;
        this.appResult = appResult;
        this.message = message;
        this.errorLine = errorLine;
    }
}
