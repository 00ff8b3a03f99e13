/*
 * Static helpers that run media exports through EnhanceVideoEditor: reversing video or audio, fast
 * reversing, fast-joining clips with optional music, extracting a video's audio track, compressing
 * a video or image with an optional watermark, and encoding a time slice of a webp. Each entry
 * point builds a fresh editor, adds its data sources, starts one export and adapts the editor's
 * OnExportListener to the caller's ExportListener or CompressVideoListener. The editor is released
 * in onExportPost, before the result is passed on. Compression alone keeps its running editor in
 * the static sCompressEditor, so that cancelCompress can reach it from outside. Elsewhere, a
 * progress callback that returns false cancels the export.
 */
package com.alvaza.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;

import com.alvaza.BaseVirtual;
import com.alvaza.CoreHelper;
import com.alvaza.Music;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MediaObject2;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VideoConfiguration;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.VideoConfig;
import com.alvaza.utils.internal.PathUtils;
import com.alvaza.utils.internal.PitchUtils;
import com.alvaza.utils.internal.AlvaZaUtils;
import com.alvaza.utils.internal.export.FastExportUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 视频导出的相关工具，比如：倒放、转存等
 */

public final class ExportUtils {

    // 不保存声音
    public static final int REVERSE_AUDIO_NONE = 0;

    // 保存原有声音
    public static final int REVERSE_AUDIO_NORMAL = 1;

    // 保存倒放的声音
    public static final int REVERSE_AUDIO_REVERSE = 2;

    private static final String TAG = "ExportUtils";

    // 压缩编辑
    private static EnhanceVideoEditor sCompressEditor;

    /**
     * 快速倒放.<br>
     * 保存倒放的声音.
     *
     * @param context     环境
     * @param path        视频路径
     * @param output      输出路径
     * @param vc          视频参数
     * @param saveHandler 导出结果回调
     * @see #reverseExport(Context, MediaObject, String, VideoConfig, int,
     * ExportListener)
     */
    public static void reverseExport(Context context, String path, String output, VideoConfig vc,
                                     ExportListener saveHandler) {
        // Passes through the String overload below. That overload builds the media object from the
        // path and rejects any non-video source with -4.
        reverseExport(context, path, output, vc, REVERSE_AUDIO_REVERSE, saveHandler);
    }

    /**
     * 快速倒放.<br>
     *
     * @param context     环境
     * @param path        视频路径
     * @param output      输出路径
     * @param vc          视频参数
     * @param audio       声音选项
     * @param saveHandler 导出结果回调
     * @see #fastReverseExport(Context, String, String, int, ExportListener)
     */
    public static void reverseExport(Context context, String path, String output, VideoConfig vc,
                                     int audio, ExportListener saveHandler) {
        // A null result and a non-video result both fail the instanceof test, so either one ends
        // in -4 with the path in the message. No trim is applied on this path, unlike the
        // MediaObject overload.
        MediaObject2 vo = EnhanceVideoEditor.createMediaObject(path);
        if (vo instanceof VideoObject) {
            reverseExport(context, (VideoObject) vo, output, vc, audio, saveHandler);
        } else if (saveHandler != null) {
            saveHandler.onExportEnd(-4, 0, "Media invalid,path:" + path);
        }
    }

    /**
     * 快速倒放.
     *
     * @param context     环境
     * @param mediaObject 读入的MediaObject
     * @param output      倒放输出的文件
     * @param vc          视频参数
     * @param saveHandler 导出结果回调
     * @see #reverseExport(Context, MediaObject, String, VideoConfig, int,
     * ExportListener)
     */
    public static void reverseExport(Context context, MediaObject mediaObject, String output,
                                     VideoConfig vc, ExportListener saveHandler) {
        reverseExport(context, mediaObject, output, vc, REVERSE_AUDIO_REVERSE,
                saveHandler);
    }

    /**
     * 快速倒放.
     *
     * @param context     环境上下文
     * @param mediaObject 媒体信息
     * @param output      输出路径
     * @param vc          视频参数
     * @param audio       声音选项
     * @param saveHandler 保存进度回调
     */
    public static void reverseExport(Context context, MediaObject mediaObject, String output,
                                     VideoConfig vc, int audio, ExportListener saveHandler) {
        // mediaObject must not be null, because its path is read before any check.
        MediaObject2 vo = EnhanceVideoEditor
                .createMediaObject(mediaObject.getMediaPath());
        if (vo instanceof VideoObject) {
            VideoObject v = (VideoObject) vo;
            // Copies the caller's trim range onto the new VideoObject, so only that slice is
            // reversed.
            buildMedia(v, mediaObject);
            reverseExport(context, v, output, vc, audio, saveHandler);
        } else if (saveHandler != null) {
            saveHandler.onExportEnd(-4, 0, "Media invalid,path:" + mediaObject.getMediaPath());
        }
    }

    /**
     * Shared worker for every reverseExport overload. It owns the editor it creates and recycles
     * the VideoObject it is given once the export ends.
     */
    private static void reverseExport(Context context, final VideoObject video,
                                      String output, VideoConfig vc, int audio, final ExportListener saveHandler) {
        final EnhanceVideoEditor editor = new EnhanceVideoEditor();
        editor.addDataSource(video);
        final VideoConfiguration conf;
        // With no VideoConfig, a default configuration is used and hardware decoding is turned off
        // as well.
        if (vc != null) {
            conf = vc.getVideoConfiguration();
        } else {
            conf = new VideoConfiguration();
            conf.enableHWDecoder(false);
        }
        // Hardware encoding is disabled whichever branch supplied conf, so a reverse export always
        // encodes in software.
        conf.enableHWEncoder(false);
        editor.reverseExport(output, conf, null, audio,
                new EnhanceVideoEditor.OnExportListener() {

                    @Override
                    public void onExportStart(final EnhanceVideoEditor editor) {
                        if (saveHandler != null)
                            saveHandler.onExportStart();
                    }

                    // Set on the first refused progress callback. Later callbacks then return
                    // early, and cancelExport is requested only once even if the editor keeps
                    // reporting progress while it stops.
                    private boolean cancelSave;

                    @Override
                    public void onExporting(final EnhanceVideoEditor exportEditor, int currentTime, int allTime) {
                        if (cancelSave)
                            return;
                        // The caller cancels by returning false from onExporting. With no handler,
                        // the export always runs to the end.
                        if (saveHandler != null
                                && !saveHandler.onExporting(currentTime, allTime)) {
                            cancelSave = true;
                            editor.cancelExport();
                        }
                    }

                    @Override
                    public void onExportPost(EnhanceVideoEditor exportEditor, int resultCode) {
                        // The editor is released before the caller is notified, so the handler
                        // must not expect to use it from onExportEnd.
                        editor.release();
                        if (saveHandler != null) {
                            // When AlvaZaUtils.checkErrorWhat accepts resultCode, it is passed on
                            // unchanged with 0 as the second argument. Any other code is reported
                            // as -101, with the raw code moved into the second argument.
                            if (AlvaZaUtils.checkErrorWhat(resultCode))
                                saveHandler.onExportEnd(resultCode, 0, null);
                            else
                                saveHandler.onExportEnd(-101, resultCode, null);
                        }
                        // The VideoObject built by the public overloads is recycled only after the
                        // result has been delivered.
                        video.recycle();
                    }
                }, null == vc ? 0.0f : vc.getAspectRatio());
    }

    /**
     * 倒放音频
     *
     * @param path        整个音频路径
     * @param output      输出路径
     * @param saveHandler 保存结果回调
     */
    public static void reverseAudio(String path, String output, ExportListener saveHandler) {
        final EnhanceVideoEditor editor = new EnhanceVideoEditor();
        // getMediaInfo's return value is passed in the duration position of VideoObject, with a
        // 1x1 size and the audio flag set. The source is added only when that value is positive.
        int info = EnhanceVideoEditor.getMediaInfo(path, null, null);
        if (info > 0) {
            editor.addDataSource(new VideoObject(path, info, 1, 1, true));
        }
        // The export is started even when no source was added. The outcome then depends on the
        // editor's result code. A null video configuration and an aspect ratio of 0 are passed.
        editor.reverseExport(output, null, null, REVERSE_AUDIO_REVERSE,
                new EnhanceVideoEditor.OnExportListener() {

                    @Override
                    public void onExportStart(final EnhanceVideoEditor editor) {
                        if (saveHandler != null)
                            saveHandler.onExportStart();
                    }

                    private boolean cancelSave;

                    @Override
                    public void onExporting(final EnhanceVideoEditor exportEditor, int currentTime, int allTime) {
                        if (cancelSave)
                            return;
                        if (saveHandler != null
                                && !saveHandler.onExporting(currentTime, allTime)) {
                            cancelSave = true;
                            editor.cancelExport();
                        }
                    }

                    @Override
                    public void onExportPost(EnhanceVideoEditor exportEditor, int resultCode) {
                        editor.release();
                        if (saveHandler != null) {
                            if (AlvaZaUtils.checkErrorWhat(resultCode))
                                saveHandler.onExportEnd(resultCode, 0, null);
                            else
                                saveHandler.onExportEnd(-101, resultCode, null);
                        }
                    }
                }, 0.0f);
    }

    /**
     * 快速倒放.
     */
    public static void fastReverseExport(Context context, final MediaObject mediaObject, String output,
                                         int audio, final ExportListener saveHandler) {

        final MediaObject2 media = EnhanceVideoEditor
                .createMediaObject(mediaObject.getMediaPath());
        // Only a VideoObject can take the trim from buildMedia. Any other media type, or a null,
        // is reported as -4 with the path.
        final VideoObject video = media instanceof VideoObject ? (VideoObject) media : null;
        if (video != null) {
            buildMedia(video, mediaObject);
            fastReverseExport(context, video, output, audio, saveHandler);
        } else if (saveHandler != null) {
            saveHandler.onExportEnd(-4, 0, "Media invalid,path:" + mediaObject.getMediaPath());
        }
    }
    /**
     * 快速倒放.
     */
    public static void fastReverseExport(Context context, String src, String output, int audio,
                                         final ExportListener saveHandler) {
        // Unlike the MediaObject overload, this one accepts any non-null media type and applies no
        // trim. A null source gives -4 with no message.
        MediaObject2 mediaObject = EnhanceVideoEditor.createMediaObject(src);
        if (mediaObject != null) {
            // On Android Q and later, a video source is switched to forced software before the
            // fast reverse.
            if (mediaObject instanceof VideoObject
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ((VideoObject) mediaObject).enableForceSW(true);
            }
            fastReverseExport(context, mediaObject, output, audio, saveHandler);
        } else if (saveHandler != null) {
            saveHandler.onExportEnd(-4, 0, null);
        }
    }

    /**
     * Same callback adaptation as reverseExport, but without a video configuration or aspect
     * ratio. The media object is not recycled here.
     */
    private static void fastReverseExport(Context context, MediaObject2 video, String output,
                                          int audio, final ExportListener saveHandler) {
        final EnhanceVideoEditor editor = new EnhanceVideoEditor();
        editor.addDataSource(video);
        editor.fastReverseExport(output,
                audio, new EnhanceVideoEditor.OnExportListener() {

                    @Override
                    public void onExportStart(final EnhanceVideoEditor editor) {
                        if (saveHandler != null)
                            saveHandler.onExportStart();
                    }

                    private boolean cancelSave;

                    @Override
                    public void onExporting(final EnhanceVideoEditor exportEditor, int currentTime, int allTime) {
                        if (cancelSave)
                            return;
                        if (saveHandler != null
                                && !saveHandler.onExporting(currentTime, allTime)) {
                            cancelSave = true;
                            editor.cancelExport();
                        }
                    }

                    @Override
                    public void onExportPost(EnhanceVideoEditor exportEditor, int resultCode) {
                        editor.release();
                        if (saveHandler != null) {
                            if (AlvaZaUtils.checkErrorWhat(resultCode))
                                saveHandler.onExportEnd(resultCode, 0, null);
                            else
                                saveHandler.onExportEnd(-101, resultCode, null);
                        }
                    }
                });
    }

    /**
     * 快速导出视频.<br>
     *
     * @param context     环境
     * @param outPath     输出文件
     * @param saveHandler 导出回调
     * @param medias      视频
     * @see #fastExport(Context, List, String, ExportListener)
     */
    public static void fastExport(Context context, String outPath, ExportListener saveHandler,
                                  MediaObject... medias) {
        // The varargs are wrapped as a fixed-size list, and no music is added.
        fastExport(context, Arrays.asList(medias), null, outPath, saveHandler);
    }

    /**
     * 快速导出视频.<br>
     *
     * @param context     环境
     * @param objs        媒体列表
     * @param outPath     输出路径
     * @param saveHandler 保存的回调结果
     * @see #fastExport(Context, List, List, String, ExportListener)
     */
    public static void fastExport(Context context, List<MediaObject> objs, String outPath, ExportListener saveHandler) {
        fastExport(context, objs, null, outPath, saveHandler);
    }

    /**
     * 快速导出，这是直接填充到数据源里，所以须注意分辨率的统一。<br>
     * 仅导出视频类型的媒体，可附带音乐。
     *
     * @param context     环境
     * @param objs        MedaObject
     * @param musics      修剪后的音乐
     * @param outPath     输出路径
     * @param saveHandler 保存结果
     */
    public static void fastExport(Context context, List<MediaObject> objs, List<Music> musics, String outPath,
                                  ExportListener saveHandler) {
        // An empty or null media list is reported as -9 and returns before the output path is
        // checked. So an empty list with an empty path still calls back instead of throwing.
        if (objs == null || objs.size() == 0) {
            if (saveHandler != null) {
                saveHandler.onExportEnd(-9, 0, "Export no media");
            }
            return;
        }

        // A missing output path throws instead of reporting through the handler.
        if (TextUtils.isEmpty(outPath)) {
            throw new NullPointerException("The file name invalid while call fastExport..");
        }
        final List<MediaObject2> recycleList = new ArrayList<>();
        final EnhanceVideoEditor editor = new EnhanceVideoEditor();
        for (MediaObject object : objs) {
            // Only video-type media are added as sources. Other types in the list are skipped
            // silently, so the output may contain fewer clips than objs.
            if (object.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                // Builds a VideoObject from the intrinsic duration in seconds, converted to
                // milliseconds and truncated: 2.5 s gives 2500. The clip's own width, height and
                // audio flag are used as given, because fast export copies streams directly.
                MediaObject2 video = new VideoObject(object.getMediaPath(), (int) (object.getIntrinsicDuration() * 1000), object.getWidth(), object.getHeight(), object.isHasAudio());
                editor.addDataSource(video);
                recycleList.add(video);
            }
        }

        if (musics != null) {
            for (Music music : musics) {
                try {
                    // A music that converts to null, or that throws InvalidArgumentException, is
                    // skipped. The remaining tracks are still added.
                    AudioObject object = PitchUtils.musicToAudioObject(music);
                    if (object != null) {
                        // Fades are set to zero in and zero out for every added track.
                        object.setFadeInOut(0, 0);
                        editor.addDataSource(object);
                        recycleList.add(object);
                    }
                } catch (InvalidArgumentException ignored) {
                }
            }
        }

        // Every object added above is tracked in recycleList, so all of them are freed together
        // once the export finishes.
        editor.fastExport(outPath, new EnhanceVideoEditor.OnExportListener() {

            @Override
            public void onExportStart(EnhanceVideoEditor editor) {
                if (saveHandler != null) {
                    saveHandler.onExportStart();
                }
            }

            private boolean cancelExport;

            @Override
            public void onExporting(EnhanceVideoEditor exportEditor, int currentTime, int allTime) {
                if (cancelExport)
                    return;
                if (saveHandler != null
                        && !saveHandler.onExporting(currentTime, allTime)) {
                    cancelExport = true;
                    editor.cancelExport();
                }
            }

            @Override
            public void onExportPost(EnhanceVideoEditor exportEditor, int resultCode) {
                editor.release();
                if (saveHandler != null) {
                    if (AlvaZaUtils.checkErrorWhat(resultCode))
                        saveHandler.onExportEnd(resultCode, 0, null);
                    else
                        saveHandler.onExportEnd(-101, resultCode, null);
                }

                // Recycling happens after the handler has seen the result, for video and audio
                // sources alike.
                for (MediaObject2 object : recycleList) {
                    object.recycle();
                }

            }
        });
    }

    /**
     * 快速插帧.<br>
     *
     * @param context     环境
     * @param mediaObject 媒体
     * @param output      输出路径
     * @param saveHandler 保存回调结果
     */
    public static void fastFrameInterpolation(Context context, MediaObject mediaObject, String output,
                                              ExportListener saveHandler) {
        // Delegates entirely to FastExportUtils with the same arguments.
        FastExportUtils.fastFrameInterpolation(context, mediaObject, output, saveHandler);
    }

    private static void buildMedia(VideoObject vo, MediaObject mediaObject) {
        // Trim times are seconds on MediaObject and milliseconds on VideoObject. A trim of 1.2 s
        // to 3.75 s becomes 1200 to 3750, with any fraction of a millisecond truncated.
        vo.setTimeRange((int) (mediaObject.getTrimStart() * 1000),
                (int) (mediaObject.getTrimEnd() * 1000));
    }

     /**
     * 根据视频源导出音频文件
     *
     * @param context
     * @param videoSourcePath
     *            源视频路径
     * @param outputPath
     *            音频保存路径
     * @param config
     *            编码参数
     * @param listener
     *            回调参数
     *
     */
    public static void getBackgroundMusicWithVideo(Context context, String videoSourcePath,
            String outputPath, VideoConfig config, final CompressVideoListener listener) {
        // Passing 0 and 0 fails the cutSourceFileOut > 0 test below, so the whole audio track is
        // exported.
        getBackgroundMusicWithVideo(context, videoSourcePath, 0, 0, outputPath, config, listener);
    }

    /**
     * 根据视频源导出指定的时间章节音频
     *
     * @param context
     * @param videoSourcePath
     *            源视频路径
     * @param cutSourceFileIn
     *            指定输入时间 单位秒
     * @param cutSourceFileOut
     *            指定输出时间 单位秒
     * @param outputPath
     *            音频保存路径
     * @param config
     *            编码参数
     * @param listener
     *            回调参数
     *
     */
    public static void getBackgroundMusicWithVideo(Context context,
            String videoSourcePath, float cutSourceFileIn,
            float cutSourceFileOut, String outputPath, VideoConfig config,
            final CompressVideoListener listener) {

        final EnhanceVideoEditor editor = new EnhanceVideoEditor();
        // The true flag asks createMediaObject for an audio object of the video. Anything other
        // than an AudioObject, null included, goes to the error branch with -1.
        MediaObject2 out = EnhanceVideoEditor.createMediaObject(context,
                videoSourcePath , true);
        if (out instanceof AudioObject) {
            editor.addDataSource(out);
            // 可裁剪音频
            int duration = MiscUtils.s2ms(cutSourceFileOut);
            // The cut is applied only when the start is non-negative, the length is positive and
            // the length fits in the source. Otherwise the full track is kept.
            if (cutSourceFileIn >= 0
                    && cutSourceFileOut > 0
                    && duration <= out.getIntrinsicDuration()) {
                final int in = MiscUtils.s2ms(cutSourceFileIn);
                // cutSourceFileOut acts as a length measured from the start, and the end is
                // clamped to the source length. If s2ms gives 2000 for the start and 5000 for the
                // length of a 10000 ms track, the range is 2000 to 7000.
                out.setTimeRange(in,
                        Math.min(in + duration, out.getIntrinsicDuration()));
            }
            // No video configuration is passed. The audio configuration comes from config when one
            // is given, or is null otherwise.
            editor.export(outputPath, null, config != null ? config.getAudioConfiguration() : null,
                    false,new EnhanceVideoEditor.OnExportListener() {
                @Override
                public void onExporting(EnhanceVideoEditor editor,
                        int currentTime, int allTime) {
                    // listener is called without a null check in every callback, so this method
                    // needs a non-null listener.
                    listener.onProgress(currentTime, allTime);
                }

                @Override
                public void onExportStart(EnhanceVideoEditor editor) {
                    listener.onCompressStart();
                }

                @Override
                public void onExportPost(EnhanceVideoEditor exportEditor,
                        int resultCode) {
                    if (editor != null) {
                        editor.release();
                    }

                    // Non-negative results count as success and report the requested output path.
                    if (resultCode >= 0) {
                        listener.onCompressComplete(outputPath);
                    } else {
                        // 保存不成功的话删除文件，以防残留
                        File file = new File(outputPath);
                        file.delete();
                        // The partial file is deleted for every negative result. A result of -8 is
                        // then not forwarded, so the listener gets no callback at all for it.
                        if (resultCode != -8) {
                            listener.onCompressError(resultCode);
                        }
                    }
                }
            }
            );
        } else {
            // 无效的音频源
            listener.onCompressError(-1);
        }
    }

    /**
     * 压缩视频
     *
     * @param context          上下文信息
     * @param mediaPath        待压缩的文件
     * @param savedCompressPath 压缩保存的地址
     * @param compressConfig   参数配置
     * @param listener         回调
     */
    public static void compressVideo(final Context context,
                                     final String mediaPath, final String savedCompressPath, final CompressConfig compressConfig,
                                     final CompressVideoListener listener) {
        // Wraps compressVideoImp in a listener that remembers how far the first attempt got. That
        // value lets one software retry continue the progress instead of restarting it.
        compressVideoImp(context, mediaPath, savedCompressPath,
                compressConfig, new CompressVideoListener() {

                    // Stays -1 until the first attempt starts. After that it holds the last
                    // progress time reported by the first attempt.
                    int currentProgress = -1;

                    @Override
                    public void onCompressStart() {
                        // Marks that the first attempt has started. The retry then does not send a
                        // second onCompressStart.
                        currentProgress = 0;
                        if (listener != null) {
                            listener.onCompressStart();
                        }
                    }

                    @Override
                    public void onProgress(int currentTime, int allTime) {
                        currentProgress = currentTime;
                        if (listener != null) {
                            listener.onProgress(currentTime, allTime);
                        }
                    }

                    @Override
                    public void onCompressComplete(String outputPath) {
                        if (listener != null) {
                            listener.onCompressComplete(outputPath);
                        }
                    }

                    @Override
                    public void onCompressError(int errorCode) {
                        // A -8 result is not reported or retried.
                        if (errorCode != -8) {
                            LogUtil.i("ExportUtils", "onCompressError: " + errorCode + " >" + compressConfig);
                            //硬转码问题，转软解再转一次。
                            if (errorCode == -264 && compressConfig.enableHWCode && !CoreHelper.isForceSWDecoder()) {
                                // The caller's CompressConfig is changed, so enableHWCode stays
                                // false after this call. The retry's own compressVideoImp also
                                // re-registers sCompressEditor, so cancelCompress then reaches the
                                // retry.
                                compressConfig.enableHWCode = false;
                                compressVideoImp(context, mediaPath, savedCompressPath,
                                        compressConfig, new CompressVideoListener() {
                                            @Override
                                            public void onCompressStart() {
                                                // Forwards a start only if the first attempt never
                                                // sent one.
                                                if (listener != null && currentProgress < 0) {
                                                    listener.onCompressStart();
                                                }
                                            }

                                            @Override
                                            public void onProgress(int currentTime, int allTime) {
                                                if (listener != null) {
                                                    // Maps the retry's progress onto the part left after
                                                    // the first attempt. If the first attempt stopped at
                                                    // 3000 of 10000 and the retry is at 5000 of 10000,
                                                    // the reported value is 3000 + 7000 * 5000 / 10000 =
                                                    // 6500. The long cast keeps the product from
                                                    // overflowing int.
                                                    listener.onProgress(currentProgress + (int) ((long) (allTime - currentProgress) * currentTime / allTime), allTime);
                                                }
                                            }

                                            @Override
                                            public void onCompressComplete(String outputPath) {
                                                if (listener != null) {
                                                    listener.onCompressComplete(outputPath);
                                                }
                                            }

                                            @Override
                                            public void onCompressError(int errorCodeRetry) {
                                                LogUtil.e("ExportUtils", "onCompressError:" + errorCodeRetry);
                                                // The retry's errors are reported without a further
                                                // retry, again leaving out -8.
                                                if (errorCodeRetry != -8) {
                                                    listener.onCompressError(errorCodeRetry);
                                                }
                                            }
                                        });
                            } else {
                                listener.onCompressError(errorCode);
                            }
                        }
                    }
                });
    }

    /**
     * Does one compression attempt. The listener always comes from compressVideo, which handles
     * the null check and the retry.
     */
    private static void compressVideoImp(final Context context,
                                         final String mediaPath, final String savedCompressPath, final CompressConfig compressConfig,
                                         final CompressVideoListener listener) {
        final EnhanceVideoEditor compressEditor = new EnhanceVideoEditor();
        // Records this attempt as the one cancelCompress will cancel. A newer call replaces it.
        sCompressEditor = compressEditor;
        MediaObject2 mediaObject;
        mediaObject = EnhanceVideoEditor.createMediaObject(mediaPath);
        if (mediaObject != null) {
            // Image sources are given layout mode 1 and have their background hidden before being
            // added.
            if (mediaObject instanceof ImageObject) {
                ImageObject imageObject = (ImageObject) mediaObject;
                imageObject.setLayoutMode(1);
                imageObject.setBackgroundVisiable(false);
            }
            sCompressEditor.addDataSource(mediaObject);
        } else {
            // If the source cannot be opened, the editor is released, the static field is cleared
            // and OPEN_VIDEO_FAILED (-1) is reported.
            compressEditor.release();
            sCompressEditor = null;
            listener.onCompressError(-1);
            return;
        }
        // The target aspect ratio is width over height, so 1280x720 gives about 1.78. It stays 0
        // when either dimension is unset, which leaves the output size to the source.
        float ratio = 0;
        if (compressConfig.videoHeight != 0
                && compressConfig.videoWidth != 0) {
            ratio = compressConfig.videoWidth
                    / (float) compressConfig.videoHeight;
        }
        ArrayList<MediaObject2> dataSource = new ArrayList<>();
        dataSource.add(mediaObject);
        EnhanceVideoEditor.Size outSize = new EnhanceVideoEditor.Size(0, 0);
        // Fills outSize with the size the editor would produce for this source at that ratio. It
        // is used for the watermark layout and as the fallback output size.
        EnhanceVideoEditor.getMediaObjectOutSize(dataSource, ratio, outSize);
        if (compressConfig.enableWatermark) {// 水印
            // An explicit watermarkPath wins. Otherwise the bundled watermark.png asset is copied
            // out, and no watermark is added if that copy fails.
            String watermarkPath = compressConfig.watermarkPath != null ? compressConfig.watermarkPath
                    : addAssetWatermark(context, "watermark.png");
            if (watermarkPath != null) {
                ImageObject imageObject = (ImageObject) EnhanceVideoEditor
                        .createMediaObject(watermarkPath);
                if (imageObject != null) {
                    int b_w = imageObject.getWidth(); // 水印图片宽度
                    int b_h = imageObject.getHeight(); // 水印图片高度
                    int w = outSize.width;
                    int h = outSize.height;
                    Rect showRe = new Rect();
                    float bscale;
                    // The watermark is scaled by the smaller of the two factors width / 1242 and
                    // height / 2208. With an output of 621x1104, both factors are 0.5, so a
                    // 200x100 image becomes 100x50.
                    float scale_x = w / (float) 1242;
                    float scale_y = h / (float) 2208;
                    bscale = scale_x < scale_y ? scale_x : scale_y;

                    int dst_b_w = (int) (bscale * b_w);
                    int dst_b_h = (int) (bscale * b_h);

                    int pos_x;
                    int pos_y;

                    // A RectF, when set, replaces watermarkPosition completely. right and bottom
                    // scale the watermark's size, and left and top place it as a fraction of the
                    // free space.
                    if (compressConfig.compressWatermarkRectF != null) {
                        // Compound assignment narrows the float product back to int. A width of
                        // 100 with right = 1.5 gives 150.
                        dst_b_w *= compressConfig.compressWatermarkRectF.right;
                        dst_b_h *= compressConfig.compressWatermarkRectF.bottom;

                        // With an output width of 720, a 150-wide mark and left = 0.5, pos_x =
                        // (720 - 150) * 0.5 = 285, so the mark is centred horizontally.
                        pos_x = (int) ((w - dst_b_w)
                                * compressConfig.compressWatermarkRectF.left);
                        pos_y = (int) ((h - dst_b_h)
                                * compressConfig.compressWatermarkRectF.top);
                    } else {
                        // Corner placement puts the mark flush against the chosen edges, using the
                        // scaled size from above.
                        if (compressConfig.watermarkPosition == CompressConfig.WATERMARK_LEFT_BOTTOM) {
                            pos_x = 0;
                            pos_y = h - dst_b_h;
                        } else if (compressConfig.watermarkPosition == CompressConfig.WATERMARK_LEFT_TOP) {
                            pos_x = 0;
                            pos_y = 0;
                        } else if (compressConfig.watermarkPosition == CompressConfig.WATERMARK_RIGHT_TOP) {
                            pos_x = w - dst_b_w;
                            pos_y = 0;
                        } else if (compressConfig.watermarkPosition == CompressConfig.WATERMARK_RIGHT_BOTTOM) {
                            pos_x = w - dst_b_w;
                            pos_y = h - dst_b_h;
                        } else {
                            // 不正常的数值，默认是左上角
                            pos_x = 0;
                            pos_y = 0;
                        }
                    }

                    // The display rectangle runs from the chosen top-left corner and spans the
                    // scaled watermark size.
                    showRe.set(pos_x, pos_y, pos_x + dst_b_w,
                            pos_y + dst_b_h);
                    // The SEO is built from the watermark path at the scaled size. The ImageObject
                    // above is used only to read the image dimensions.
                    SEO seo = new SEO(
                            watermarkPath, dst_b_w, dst_b_h);
                    seo.setShowRectangle(showRe);
                    seo
                            .setAnimationType(VisualM.AnimationType.STATIC);
                    seo.setTimelineRange(
                            -mediaObject.getDuration(), 0);
                    seo.setLayoutMode(0);
                    // The watermark is added as a second data source after the main media.
                    sCompressEditor.addDataSource(seo);
                    // 释放水印资源
                    imageObject.recycle();
                }
            }
        }

        VideoConfiguration videoConf = new VideoConfiguration();
        if (compressConfig.bitRate != -1) {
            // bitRate is in megabits, so the default of 4 becomes 4000000. A value of -1 leaves
            // the configuration's own bit rate.
            videoConf.setVideoEncodingBitRate((int) (compressConfig.bitRate * 1000000));
        }
        videoConf.setVideoFrameRate(compressConfig.frameRate);
        videoConf.enableHWEncoder(compressConfig.enableHWCode);
        if (compressConfig.enableHWCode) {
            // Hardware decoding is enabled only together with hardware encoding, and only when
            // software decoding is not forced. When enableHWCode is false, the decoder setting is
            // left at its default.
            videoConf.enableHWDecoder(!CoreHelper.isForceSWDecoder());
        }
        // A configured width or height of 0 falls back to the size computed from the source.
        int w = compressConfig.videoWidth == 0 ? outSize.width
                : compressConfig.videoWidth;
        int h = compressConfig.videoHeight == 0 ? outSize.height
                : compressConfig.videoHeight;
        BaseVirtual.Size conSize = new BaseVirtual.Size(w, h);
        // 输出尺寸被修正时改用软编码
        if (AlvaZaUtils.fixOutputSize(conSize, false)) {
            videoConf.enableHWEncoder(false);
        }
        // fixOutputSize may change conSize in place, so the corrected values are the ones applied.
        videoConf.setVideoSize(conSize.width, conSize.height);
        LogUtil.i("ExportUtils", "compressVideoImp: " + videoConf);
        sCompressEditor.export(savedCompressPath, videoConf, null,
                new EnhanceVideoEditor.OnExportListener() {

                    // Only forwards progress that moves forward, so a repeated or lower time is
                    // dropped.
                    int lastProgress = -1;

                    @Override
                    public void onExporting(EnhanceVideoEditor editor,
                                            int currentTime, int allTime) {
                        if (lastProgress < currentTime) {
                            lastProgress = currentTime;
                            listener.onProgress(currentTime, allTime);
                        }
                    }

                    @Override
                    public void onExportStart(EnhanceVideoEditor editor) {
                        listener.onCompressStart();
                    }

                    @Override
                    public void onExportPost(EnhanceVideoEditor editor,
                                             int resultCode) {

                        // The static field is cleared only if it still points to this editor. An
                        // older attempt finishing after a newer one has started does not stop
                        // cancelCompress from reaching the newer editor.
                        compressEditor.release();
                        if (sCompressEditor == compressEditor) {
                            sCompressEditor = null;
                        }

                        // On failure, the output file is deleted before the error is reported. A
                        // -8 result is not passed on.
                        if (resultCode >= 0) {
                            listener.onCompressComplete(savedCompressPath);
                        } else {
                            android.util.Log.e("ExportUtils", "onExportPost: " + resultCode);
                            // 保存不成功的话删除文件，以防残留
                            File file = new File(savedCompressPath);
                            file.delete();
                            if (resultCode != -8) {
                                listener.onCompressError(resultCode);
                            }
                        }
                    }
                }, ratio);
    }

    /**
     * 取消压缩
     */
    public static void cancelCompress() {
        // Reads the field once into a local variable, so the null check and the cancel call act on
        // the same editor even if onExportPost clears the field in between.
        EnhanceVideoEditor editor = sCompressEditor;
        if (editor != null) {
            editor.cancelExport();
        }
    }

    /**
     * 把assets的水印资源转换成绝对路径
     *
     * @param context
     * @param asset_src 资源路径
     * @return 转换后的路径
     */
    private static String addAssetWatermark(Context context, String asset_src) {
        Resources resources = context.getResources();
        // The asset is copied to a fixed sdcard path and reused on later calls.
        String desPath = PathUtils.getAssetFileNameForSdcard("", asset_src);
        boolean isCopy;
        try {
            File desFile = new File(desPath);
            if (desFile.exists()) {// 判断是否有了
                long assLen = CoreUtils.getAssetResourceLen(
                        resources.getAssets(), asset_src);
                long desLen = desFile.length();
                // An existing copy is rewritten only when its length differs from the asset's. A
                // file of equal length is assumed to be current.
                if (assLen != desLen) {// 长度不一致时重新复制
                    CoreUtils.assetRes2File(resources.getAssets(), asset_src,
                            desFile.getAbsolutePath());
                }
            } else {
                CoreUtils.assetRes2File(resources.getAssets(), asset_src,
                        desFile.getAbsolutePath());
            }
            // The path is returned only if the file exists after the copy. An IOException returns
            // null, and the caller then adds no watermark.
            isCopy = desFile.exists();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return isCopy ? desPath : null;
    }

    /**
     * 编码webp
     *
     * @param context          上下文环境
     * @param mediaPath        webp的路径
     * @param savedCompressPath 输出路径
     * @param compressConfig   编码的参数
     * @param in               起始时间 秒
     * @param out              结束时间 秒
     * @param listener         回调
     */
    public static void compressVideoWebp(final Context context,
                                         final String mediaPath, final String savedCompressPath, final VideoConfig compressConfig,
                                         float in, float out, final CompressVideoListener listener) {
        final EnhanceVideoEditor editor = new EnhanceVideoEditor();
        MediaObject2 mediaObject;
        mediaObject = EnhanceVideoEditor.createMediaObject(mediaPath);
        if (mediaObject != null) {
            // The in and out times are seconds converted to milliseconds, so 1.5 to 4 becomes 1500
            // to 4000.
            mediaObject.setTimeRange((int) (in * 1000), (int) (out * 1000));
            editor.addDataSource(mediaObject);
        } else {
            // An unreadable source is reported as -263 here, not as the -1 used by
            // compressVideoImp.
            listener.onCompressError(-263);
            return;
        }
        float ratio = 0;
        if (compressConfig.getVideoHeight() != 0
                && compressConfig.getVideoWidth() != 0) {
            ratio = compressConfig.getVideoWidth()
                    / (float) compressConfig.getVideoHeight();
        }

        ArrayList<MediaObject2> dataSource = new ArrayList<>();
        dataSource.add(mediaObject);
        EnhanceVideoEditor.Size outSize = new EnhanceVideoEditor.Size(0, 0);
        EnhanceVideoEditor.getMediaObjectOutSize(dataSource, ratio, outSize);
        VideoConfiguration videoConf = new VideoConfiguration();
        // The size set here is overwritten below by w and h, which fall back to the computed
        // output size when a dimension is 0.
        videoConf.setVideoSize(compressConfig.getVideoWidth(),
                compressConfig.getVideoHeight());
        if (compressConfig.getVideoEncodingBitRate() != -1) {
            videoConf.setVideoEncodingBitRate(compressConfig
                    .getVideoEncodingBitRate());
        }
        // Both encoder and decoder are always software for this export.
        videoConf.enableHWEncoder(false);
        videoConf.enableHWDecoder(false);
        int w = compressConfig.getVideoWidth() == 0 ? outSize.width
                : compressConfig.getVideoWidth();
        int h = compressConfig.getVideoHeight() == 0 ? outSize.height
                : compressConfig.getVideoHeight();
        videoConf.setVideoSize(w, h);

        editor.export(savedCompressPath, videoConf, null,
                new EnhanceVideoEditor.OnExportListener() {

                    // lastProgress and lastTime track when the progress last moved forward.
                    // timeOut is the stall limit in milliseconds.
                    int lastProgress = 0;
                    private final int timeOut = 8 * 1000;
                    private long lastTime = 0;

                    // If the progress is still equal to the last forward value and more than 8000
                    // ms have passed since it moved, the export is cancelled. A report stuck at
                    // 4000 for 9 s therefore triggers cancelExport on the next callback.
                    @Override
                    public void onExporting(EnhanceVideoEditor exportEditor,
                                            int currentTime, int allTime) {
                        // 进度长时间不变时取消导出
                        if (currentTime == lastProgress && System.currentTimeMillis() - lastTime > timeOut) {
                            editor.cancelExport();
                        } else {
                            // Only forward movement restarts the stall timer. Equal values inside
                            // the 8 s window are still forwarded as progress.
                            if (currentTime > lastProgress) {
                                lastProgress = currentTime;
                                lastTime = System.currentTimeMillis();
                            }
                            listener.onProgress(currentTime, allTime);
                        }
                    }

                    @Override
                    public void onExportStart(EnhanceVideoEditor editor) {
                        // Resets the stall tracking at start, so the timer counts from the
                        // export's start and not from object creation.
                        lastProgress = 0;
                        lastTime = System.currentTimeMillis();
                        listener.onCompressStart();
                    }

                    @Override
                    public void onExportPost(EnhanceVideoEditor exportEditor,
                                             int resultCode) {

                        editor.release();
                        if (resultCode >= 0) {
                            listener.onCompressComplete(savedCompressPath);
                        } else {
                            // 保存不成功的话删除文件，以防残留
                            FileUtils.deleteAll(savedCompressPath);
                            if (resultCode != -8) {
                                listener.onCompressError(resultCode);
                            } else {
                                listener.onCompressError(resultCode);
                            }
                        }
                    }
                }, ratio);
    }

    /**
     * 压缩回调接口
     */
    public interface CompressVideoListener {

        /**
         * The value compressVideoImp and getBackgroundMusicWithVideo report, as the literal -1,
         * when the source cannot be opened.
         */
        int OPEN_VIDEO_FAILED = -1;

        /**
         * 准备编码
         */
        void onCompressStart();

        /**
         * 编码进度
         *
         * @param currentTime 当前的进度
         * @param allTime     视频时间
         */
        void onProgress(int currentTime, int allTime);

        /**
         * 编码成功的回调
         *
         * @param outputPath
         */
        void onCompressComplete(String outputPath);

        /**
         * 编码出错
         * {@link #OPEN_VIDEO_FAILED},媒体无效
         *
         * @param errorCode
         */
        void onCompressError(int errorCode);

    }

    /**
     * 配置参数
     */
    public static class CompressConfig {

        /**
         * These values are compared against watermarkPosition. They are used only when
         * compressWatermarkRectF is null, and any other value places the mark at the top left.
         */
        public static final int WATERMARK_LEFT_BOTTOM = 0;// 水印显示在左下角
        public static final int WATERMARK_LEFT_TOP = 1;// 水印显示在左上角
        public static final int WATERMARK_RIGHT_BOTTOM = 2;// 水印显示在右下角
        public static final int WATERMARK_RIGHT_TOP = 3;// 水印显示在右上角

        /**
         * Multiplied by 1000000 when applied. Setting it to -1 keeps the encoder's own bit rate.
         */
        public double bitRate = 4;// 码率，单位M
        /**
         * Applied as the output frame rate in every compression attempt.
         */
        public int frameRate = 25;// 帧率
        public boolean enableWatermark = false;// 是否添加水印
        /**
         * When the first attempt fails with -264, compressVideo may set this to false for a
         * software retry.
         */
        public boolean enableHWCode = true;// 是否开启硬编码
        public int watermarkPosition = WATERMARK_LEFT_BOTTOM;// 水印显示位置
        /**
         * The width and height also set the aspect ratio passed to the editor, but only when both
         * are non-zero.
         */
        public int videoWidth = 0;// 生成视频的宽度，为0时使用默认
        public int videoHeight = 0;// 生成视频的高度，为0时使用默认
        /**
         * 配置压缩水印的显示区域，原点为左上角
         * <ul>
         * <li>top 为水印y位置占(视频高度-水印高度)的比例</li>
         * <li>left 为水印x位置占(视频宽度-水印宽度)的比例</li>
         * <li>bottom 为水印高度的缩放比例</li>
         * <li>right 为水印宽度的缩放比例</li>
         * </ul>
         **/
        public RectF compressWatermarkRectF = null;

        /**
         * When null and the watermark is enabled, the bundled watermark.png asset is used.
         */
        public java.lang.String watermarkPath;

        /**
         * This constructor leaves frameRate at its default of 25 and watermarkPath at null.
         */
        public CompressConfig(double bitRate, boolean enableWatermark,
                              boolean enableHWCode, int watermarkPosition, int videoWidth,
                              int videoHeight, RectF compressWatermarkRectF) {
            this.bitRate = bitRate;
            this.enableWatermark = enableWatermark;
            this.enableHWCode = enableHWCode;
            this.watermarkPosition = watermarkPosition;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.compressWatermarkRectF = compressWatermarkRectF;
        }

        public CompressConfig(double bitRate, int frameRate,
                              boolean enableWatermark, boolean enableHWCode,
                              int watermarkPosition, int videoWidth, int videoHeight,
                              RectF compressWatermarkRectF) {
            // Delegates to the seven-argument constructor, then replaces the default frame rate.
            this(bitRate, enableWatermark, enableHWCode, watermarkPosition,
                    videoWidth, videoHeight, compressWatermarkRectF);
            this.frameRate = frameRate;
        }

        @Override
        public String toString() {
            // Used in the log line written when compression fails, so it lists every setting that
            // affects the attempt.
            return "CompressConfig{" +
                    "bitRate=" + bitRate +
                    ", frameRate=" + frameRate +
                    ", enableWatermark=" + enableWatermark +
                    ", enableHWCode=" + enableHWCode +
                    ", watermarkPosition=" + watermarkPosition +
                    ", videoWidth=" + videoWidth +
                    ", videoHeight=" + videoHeight +
                    ", compressWatermarkRectF=" + compressWatermarkRectF +
                    ", watermarkPath='" + watermarkPath + '\'' +
                    '}';
        }
    }
}
