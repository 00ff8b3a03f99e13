package com.pelvovik.callback;

import android.content.Context;

/**
 * 自定义导出引导 (如广告): 回调后由宿主调用 SdkEntry.onContinueExport / onContinueExportTemplate 继续
 */
public interface IExportCallBack {

    /**
     * 点击了导出视频
     */
    void onExport(Context context);

    /**
     * 点击了导出模板
     */
    void onExportTemplate(Context context);
}
