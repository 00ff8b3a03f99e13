package com.alvaza.listener;

/**
 * 导出视频的回调
 */
public interface ExportListener {

    /**
     * 导出开始
     */
    void onExportStart();

    /**
     * 导出进度
     *
     * @param progress 当前进度
     * @param max      最大进度
     * @return 返回false取消导出
     */
    boolean onExporting(int progress, int max);

    /**
     * 导出结束
     *
     * @param result   结果,大于等于0为成功,小于0为失败或取消
     * @param extra    附加信息
     * @param videoPath 导出的文件路径
     */
    void onExportEnd(int result, int extra, String videoPath);
}
