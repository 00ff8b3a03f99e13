/*
 * Stand-in for MNNKit (com.alibaba.android.mnnkit), the face detection and hand gesture SDK, which
 * no Maven repository serves: only the members the camera calls. Its ML models are not rebuilt.
 */
package com.alibaba.android.mnnkit.intf;

/**
 * Result of an asynchronous detector creation.
 */
public interface InstanceCreatedListener<T> {
    void onSucceeded(T instance);

    void onFailed(int code, Error error);
}
