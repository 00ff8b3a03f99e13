package com.alvaza.base.downfile.utils;

/**
 * 文件下载回调，多一个失败回调（如无网络 {@link DownLoadUtils#RESULT_NET_UNCONNECTED}）
 */
public interface IDownListener extends IDownFileListener {

    /**
     * 下载失败
     *
     * @param mid 任务id
     * @param ret 错误码
     */
    void onFailed(long mid, int ret);
}
