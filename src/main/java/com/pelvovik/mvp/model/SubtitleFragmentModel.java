/*
 * Mixes the audio of main-track video scenes, picture-in-picture videos and sound clips onto one
 * timeline, exports it to a temporary m4a file, and hands that file to Audio2TextModel for speech
 * recognition. onAi stores the caller's callback, fills and exports a VirtualAudio, and on a
 * successful export calls parse, which creates the recognizer from the static token callback or
 * the static key pair. The export and recognizer objects sit in fields only while they run, so
 * cancel can reach whichever stage is active. The mCancel flag is read by the export listener to
 * stop early and report a user cancel.
 */
package com.pelvovik.mvp.model;

import android.content.Context;
import android.text.TextUtils;

import com.alvaza.VirtualAudio;
import com.alvaza.VirtualVideo;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.AudioConfig;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.pelvovik.api.TokenCallback;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.bean.FindText;
import com.pelvovik.utils.PathUtils;

import java.util.List;

/**
 * 语音识别字幕: 把媒体与声音的音频导出成一个文件, 交给 Audio2TextModel 识别
 */
public class SubtitleFragmentModel {

    /**
     * Error strings passed to onResult: ERROR_EXPORT when adding a track throws or the export
     * result is below success, ERROR_NONE_AUDIO when no track was added at all.
     */
    public static final String ERROR_EXPORT = "export_error";
    public static final String ERROR_NONE_AUDIO = "none_audio";

    /**
     * 识别用的密钥 (宿主设置); 都没有时不能识别
     */
    private static String sSecretId;
    private static String sSecretKey;
    private static TokenCallback sTokenCallback;

    public static void setSecret(String secretId, String secretKey) {
        sSecretId = secretId;
        sSecretKey = secretKey;
    }

    public static void setTokenCallback(TokenCallback tokenCallback) {
        sTokenCallback = tokenCallback;
    }

    /**
     * 是否可以语音识别 (设置了密钥或临时密钥的回调)
     */
    public static boolean isVoiceEnable() {
        // True with a token callback alone, or with both id and key non-empty; a key pair with
        // either half empty does not count.
        return sTokenCallback != null || (!TextUtils.isEmpty(sSecretId) && !TextUtils.isEmpty(sSecretKey));
    }

    public interface IAudioAutoRecognitionCallBack {
        /**
         * @param audioTextInfos 识别出的句子, 失败时为 null
         * @param error          失败的原因
         */
        void onResult(List<FindText.TextInfo> audioTextInfos, String error);
    }

    /**
     * Set only from just before build until the export ends, so cancel can stop a running export.
     */
    private VirtualAudio mVirtualAudio;
    /**
     * Set only while recognition runs; cleared in the recognition callback.
     */
    private Audio2TextModel mAudio2TextModel;
    private IAudioAutoRecognitionCallBack mCallBack;
    /**
     * Reset at the start of each onAi; set by cancel and read by the export listener.
     */
    private boolean mCancel;

    /**
     * 识别主轴 (scenes)、画中画与声音中的说话
     */
    public void onAi(Context context, List<Scene> scenes, List<CollageInfo> collageInfos, List<SoundInfo> sounds,
                     IAudioAutoRecognitionCallBack callBack) {
        mCallBack = callBack;
        mCancel = false;
        VirtualAudio virtualAudio = new VirtualAudio(context);
        // Counts the audio sources added; zero means there is nothing to recognize.
        int count = 0;
        try {
            // Scenes play back to back, so each scene's audio is placed at the running sum of the
            // earlier scene durations; e.g. scenes of 3 s and 5 s put the second one at 3 to 8 s.
            float timeline = 0;
            if (scenes != null) {
                for (Scene scene : scenes) {
                    // Only the first media object of a scene is used, and only if it is a video;
                    // other media types are skipped.
                    MediaObject media = scene.getAllMedia().isEmpty() ? null : scene.getAllMedia().get(0);
                    if (media != null && media.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                        virtualAudio.addMusic(media.getMediaPath(), media.getTrimStart(), media.getTrimEnd(),
                                timeline, timeline + scene.getDuration(), 100, media.getSpeed(), true);
                        count++;
                    }
                    // Advanced for every scene, including skipped ones, so later scenes keep their
                    // positions.
                    timeline += scene.getDuration();
                }
            }
            if (collageInfos != null) {
                for (CollageInfo info : collageInfos) {
                    MediaObject media = info.getMediaObject();
                    // Picture-in-picture clips carry their own timeline range, so no running
                    // offset is used.
                    if (media != null && media.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                        virtualAudio.addMusic(media.getMediaPath(), media.getTrimStart(), media.getTrimEnd(),
                                media.getTimelineFrom(), media.getTimelineTo(), 100, media.getSpeed(), true);
                        count++;
                    }
                }
            }
            if (sounds != null) {
                for (SoundInfo info : sounds) {
                    // Sounds without a music object or a path are skipped, since the trim range or
                    // the file would be missing.
                    if (info.getMusic() == null || TextUtils.isEmpty(info.getPath())) {
                        continue;
                    }
                    // Start and end are divided by 1000 to turn milliseconds into seconds; e.g.
                    // 2500 becomes 2.5. Speed is fixed at 1.
                    virtualAudio.addMusic(info.getPath(), info.getMusic().getTrimStart(), info.getMusic().getTrimEnd(),
                            info.getStart() / 1000f, info.getEnd() / 1000f, 100, 1f, true);
                    count++;
                }
            }
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            callBack.onResult(null, ERROR_EXPORT);
            return;
        }
        // Reached when nothing was added, e.g. every scene is an image and there are no sounds.
        if (count == 0) {
            callBack.onResult(null, ERROR_NONE_AUDIO);
            return;
        }
        // Stored before build and export so cancel during export can call cancelExport.
        mVirtualAudio = virtualAudio;
        virtualAudio.build();
        String path = PathUtils.getTempFileNameForSdcard("ai_audio", "m4a");
        AudioConfig config = new AudioConfig();
        // Mono 16 kHz is enough for speech and keeps the upload small.
        config.setAudioEncodingParameters(1, 16000, 64000);
        virtualAudio.export(context, path, config, new ExportListener() {
            @Override
            public void onExportStart() {
            }

            @Override
            public boolean onExporting(int progress, int max) {
                // Returning false asks the exporter to stop once cancel has set mCancel.
                return !mCancel;
            }

            @Override
            public void onExportEnd(int result, int extra, String videoPath) {
                mVirtualAudio = null;
                // Cancel is checked first, so a cancelled job reports ERROR_USER_CANCEL_LOADING
                // even if the file was finished.
                if (mCancel) {
                    callBack.onResult(null, Audio2TextModel.ERROR_USER_CANCEL_LOADING);
                } else if (result >= VirtualVideo.RESULT_SUCCESS) {
                    parse(path);
                } else {
                    callBack.onResult(null, ERROR_EXPORT);
                }
            }
        });
    }

    private void parse(String path) {
        // The token callback takes precedence over the key pair when both have been set.
        mAudio2TextModel = sTokenCallback != null ? new Audio2TextModel(sTokenCallback)
                : new Audio2TextModel(sSecretId, sSecretKey);
        mAudio2TextModel.startParseAudio(path, (findText, errorMsg) -> {
            mAudio2TextModel = null;
            // Results go through mCallBack, the callback stored by the latest onAi.
            if (mCallBack != null) {
                mCallBack.onResult(getTextInfos(findText), errorMsg);
            }
        });
    }

    /**
     * @return 识别出的句子, 没有结果时为 null
     */
    private static List<FindText.TextInfo> getTextInfos(FindText findText) {
        // A null result gives a null sentence list, matching the onResult contract.
        return findText == null ? null : findText.getTextInfos();
    }

    /**
     * 取消: 导出中或识别中的结果回调 Audio2TextModel.ERROR_USER_CANCEL_LOADING
     */
    public void cancel() {
        // Set before stopping the stages so the export listener reports ERROR_USER_CANCEL_LOADING
        // rather than an export failure.
        mCancel = true;
        if (mVirtualAudio != null) {
            mVirtualAudio.cancelExport();
        }
        if (mAudio2TextModel != null) {
            mAudio2TextModel.cancel();
        }
    }
}
