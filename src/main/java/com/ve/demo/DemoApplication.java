package com.ve.demo;

import android.app.Application;
import android.util.Log;

import com.alvaza.AlvaZa;
import com.alvaza.exception.InitializeException;
import com.pelvovik.api.CredentialsBean;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;

/**
 * 演示应用：启动时初始化核心、编辑与录制 SDK，key 与 secret 取自设置 (R.string.app_key / app_secret，或属性 app.key / app.secret)；
 * 语音识别的服务器与密钥也取自设置 (R.string.speech_*，或属性 speech.server / speech.secret.id / speech.secret.key / speech.token)
 */
public class DemoApplication extends Application {

    private static final String TAG = "DemoApplication";

    @Override
    public void onCreate() {
        super.onCreate();
        // a start may give them as the properties app.key / app.secret
        String appKey = System.getProperty("app.key", getString(R.string.app_key));
        String appSecret = System.getProperty("app.secret", getString(R.string.app_secret));
        try {
            // (root folder: the default, app key, app secret, can save)
            AlvaZa.initialize(this, null, appKey, appSecret, true);
        } catch (InitializeException e) {
            Log.e(TAG, "AlvaZa initialize failed: " + e.getMessage());
        }
        // 编辑 SDK (回调交给 SdkHandler) 与录制 SDK，默认缓存目录
        SdkHandler sdkHandler = new SdkHandler();
        SdkEntry.initialize(this, appKey, null, sdkHandler.getCallBack());
        SdkEntry.registerExportCallBack(sdkHandler.getExportCallBack());
        // SdkHandler answers for the album (onGetPhoto / onGetVideo) and for the export (an ad first)
        SdkEntry.getSdkService().initConfiguration(new ExportConfiguration.Builder().setUseCustomExportGuide(true).get(),
                new UIConfiguration.Builder().setDeluxe(SdkEntry.getSdkService().getUIConfig().isDeluxe()).setUseCustomAlbum(true).get());
        com.dalrivio.camera.api.SdkEntry.initialize(this, appKey, null);
        // 语音识别 (AI 字幕、AI 歌词): 有 token 时以临时密钥识别
        String speechId = System.getProperty("speech.secret.id", getString(R.string.speech_secret_id));
        String speechKey = System.getProperty("speech.secret.key", getString(R.string.speech_secret_key));
        String speechToken = System.getProperty("speech.token", getString(R.string.speech_token));
        SdkEntry.getSdkService().initSpeechRecognition(System.getProperty("speech.server", getString(R.string.speech_server)),
                speechId, speechKey, speechToken.isEmpty() ? null : () -> new CredentialsBean(speechId, speechKey, speechToken));
    }
}
