/*
 * Singleton that holds the host's callbacks and routes export clicks to them. initialize stores
 * the general callback, and registerExportCallBack stores the export one. Without an export
 * callback, export clicks continue at once through SdkEntry's broadcasts.
 */
package com.pelvovik.api;

import android.content.Context;

import com.pelvovik.callback.IExportCallBack;
import com.pelvovik.callback.ISdkCallBack;

/**
 * 把编辑界面的事件交给宿主注册的回调
 */
public class SdkEntryHandler {

    private static final SdkEntryHandler INSTANCE = new SdkEntryHandler();

    private ISdkCallBack mCallBack;
    private IExportCallBack mExportCallBack;

    private SdkEntryHandler() {
    }

    public static SdkEntryHandler getInstance() {
        return INSTANCE;
    }

    public void setCallBack(ISdkCallBack callBack) {
        mCallBack = callBack;
    }

    public ISdkCallBack getCallBack() {
        return mCallBack;
    }

    public void setExportCallBack(IExportCallBack exportCallBack) {
        mExportCallBack = exportCallBack;
    }

    /**
     * 点击导出视频 (自定义导出引导): 交给宿主; 没有注册回调时直接继续导出 (带水印设置)
     */
    public void onExportClick(Context context) {
        if (mExportCallBack != null) {
            mExportCallBack.onExport(context);
        } else {
            // No host guide is registered, so export goes on directly with the watermark flag set
            // to true.
            SdkEntry.onContinueExport(context, true);
        }
    }

    /**
     * 点击导出模板 (自定义导出引导)
     */
    public void onExportTemplateClick(Context context) {
        if (mExportCallBack != null) {
            mExportCallBack.onExportTemplate(context);
        } else {
            SdkEntry.onContinueExportTemplate(context);
        }
    }
}
