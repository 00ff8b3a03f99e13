package com.rd.xpkuisdk;

/**
 * Progress of a long job: progress out of max, with a message.
 */
public interface OnProcessCallback {
    void onProcess(int progress, int max, String message);
}
