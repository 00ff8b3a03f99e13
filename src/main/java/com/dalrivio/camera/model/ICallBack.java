package com.dalrivio.camera.model;

import java.util.List;

/**
 * Result callback of the data models; delivered on the main thread.
 */
public interface ICallBack {
    void onSuccess(List list);

    void onFailed();
}
