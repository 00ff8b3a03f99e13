package com.alvaza.recorder.api;

/**
 * 录制过程中的信息回调
 */
public interface IRecorderInfoCallBack {

    /**
     * @param what  信息类型
     * @param extra 附加值
     * @param obj   附加对象
     */
    void onInfo(int what, int extra, Object obj);
}
