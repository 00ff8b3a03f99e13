package com.alvaza.recorder.api;

/**
 * 录制回调（主线程）。{@link RecorderCore#prepare(android.view.ViewGroup, IRecorderCallBack)} 时传入
 */
public interface IRecorderCallBack {

    /**
     * 摄像头打开结果
     *
     * @param result 大于0 成功，否则为错误码
     * @param resultInfo 信息
     */
    void onCamera(int result, String resultInfo);

    /**
     * 预览准备完成
     *
     * @param result 大于0 成功，否则为错误码
     * @param resultInfo 信息
     */
    void onPrepared(int result, String resultInfo);

    /**
     * 权限（摄像头、录音）或鉴权失败
     */
    void onPermissionFailed(int result, String resultInfo);

    /**
     * 录制中的状态
     *
     * @param position 已录制时长（ms）
     * @param recordFPS 录制帧率
     * @param delayed 延迟
     */
    void onGetRecordStatus(int position, int recordFPS, int delayed);

    /**
     * 录制开始
     */
    void onRecordBegin(int result, String resultInfo);

    /**
     * 录制失败
     */
    void onRecordFailed(int result, String resultInfo);

    /**
     * 录制结束
     *
     * @param resultInfo 成功时为录制的文件路径
     */
    void onRecordEnd(int result, String resultInfo);
}
