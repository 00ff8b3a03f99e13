package com.ve.demo;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.alvaza.AlvaZa;
import com.alvaza.exception.InitializeException;
import com.dalrivio.camera.api.manager.NetWorkConfiguration;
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
                uiConfig(this, SdkEntry.getSdkService().getUIConfig().isDeluxe()));
        com.dalrivio.camera.api.SdkEntry.initialize(this, appKey, null);
        // 素材服务器的地址也交给录制 SDK
        String server = contentServer(this);
        if (!server.isEmpty()) {
            com.dalrivio.camera.api.SdkEntry.getSdkService().initConfiguration(new NetWorkConfiguration.Builder()
                    .setTypeUrl(server + "type").setAppDataUrl(server + "data").setSoundUrl(server + "data").get(),
                    com.dalrivio.camera.api.SdkEntry.getSdkService().getCameraConfig());
        }
        // 语音识别 (AI 字幕、AI 歌词): 有 token 时以临时密钥识别
        String speechId = System.getProperty("speech.secret.id", getString(R.string.speech_secret_id));
        String speechKey = System.getProperty("speech.secret.key", getString(R.string.speech_secret_key));
        String speechToken = System.getProperty("speech.token", getString(R.string.speech_token));
        SdkEntry.getSdkService().initSpeechRecognition(System.getProperty("speech.server", getString(R.string.speech_server)),
                speechId, speechKey, speechToken.isEmpty() ? null : () -> new CredentialsBean(speechId, speechKey, speechToken));
    }

    /**
     * 素材服务器的地址 (R.string.content_server，或属性 content.server)，以 / 结尾；空: 没有素材服务器
     */
    public static String contentServer(Context context) {
        String server = System.getProperty("content.server", context.getString(R.string.content_server));
        return server.isEmpty() || server.endsWith("/") ? server : server + "/";
    }

    /**
     * 编辑 SDK 的界面配置：素材服务器的各地址 (分类 type，数据 data，模板上传 upload)、剪辑方式与自己的相册
     */
    public static UIConfiguration uiConfig(Context context, boolean deluxe) {
        String server = contentServer(context);
        UIConfiguration.Builder builder = new UIConfiguration.Builder();
        if (!server.isEmpty()) {
            builder.setResTypeUrl(server + "type").setEffectUrl(server + "data")
                    .setSound(server + "type", server + "data").setSubtitleUrl(server + "data", server + "data")
                    .setStickerUrl(server + "data").setFilterUrl(server + "data").setTransitionUrl(server + "data")
                    .setBackgroundUrl(server + "data").setUpload(server + "upload", server + "upload/type");
        }
        return builder.setDeluxe(deluxe).setUseCustomAlbum(true).get();
    }
}
