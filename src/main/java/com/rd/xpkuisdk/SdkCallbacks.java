package com.rd.xpkuisdk;

import android.content.Context;
import android.content.Intent;

/**
 * Tells the caller of an edit's or an export's output: the broadcasts "编辑结果" and "导出结果"
 * with the path in "媒体地址", within this app.
 */
public class SdkCallbacks {
    private static final SdkCallbacks INSTANCE = new SdkCallbacks();

    public static SdkCallbacks getInstance() {
        return INSTANCE;
    }

    public void onEditResult(Context context, String path) {
        send(context, "编辑结果", path);
    }

    public void onExportResult(Context context, String path) {
        send(context, "导出结果", path);
    }

    private void send(Context context, String action, String path) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra("媒体地址", path);
        context.sendBroadcast(intent);
    }
}
