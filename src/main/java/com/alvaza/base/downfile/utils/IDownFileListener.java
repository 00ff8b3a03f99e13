package com.alvaza.base.downfile.utils;

/**
 * 文件下载回调（主线程）
 */
public interface IDownFileListener {

    /**
     * 下载进度
     *
     * @param mid      任务id
     * @param progress 0~100
     */
    void onProgress(long mid, int progress);

    /**
     * 下载完成
     *
     * @param mid       任务id
     * @param localPath 本地文件
     */
    void Finished(long mid, String localPath);

    /**
     * 下载取消
     *
     * @param mid 任务id
     */
    void Canceled(long mid);
}
