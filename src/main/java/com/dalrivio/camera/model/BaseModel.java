package com.dalrivio.camera.model;

import android.os.Handler;
import android.os.Looper;

/**
 * Base of the data models: background work posts its result through mHandler to mCallBack on the
 * main thread, unless the model has been recycled.
 */
public class BaseModel {
    protected ICallBack mCallBack;
    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    protected volatile boolean isRecycled = false;

    public BaseModel(ICallBack callBack) {
        mCallBack = callBack;
    }

    protected void onFailed() {
        if (mCallBack == null || isRecycled) {
            return;
        }
        mHandler.post(() -> {
            if (mCallBack != null && !isRecycled) {
                mCallBack.onFailed();
            }
        });
    }

    /**
     * 释放：之后不再回调
     */
    public void recycle() {
        isRecycled = true;
        mHandler.removeCallbacksAndMessages(null);
        mCallBack = null;
    }
}
