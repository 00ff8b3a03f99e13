/*
 * Fills a VideoConfiguration's encoder profile and level from what the device's encoders report.
 * fixProfileLevel fixes the profile by encoder type and asks findMaxLevel for the highest level
 * any encoder lists for that MIME type and profile. When that search yields 0 it falls back to
 * level 3.1. Encoder types other than 0 and 2 get 0 for both values. findMaxLevel returns 0 below
 * Lollipop and whenever the codec query throws, so either case ends in the fallback.
 */
package com.alvaza.utils.internal;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;

import com.alvaza.internal.editor.modal.VideoConfiguration;

/**
 * 编码 profile、level 的兼容处理：按设备编码器实际支持的能力选取
 */
public class VideoConfigCompatibilityUtils {

    /**
     * 按当前编码类型（0 H264，2 H265）设置设备支持的 profile 与 level：
     * H264 取 baseline，H265 取 main，level 取设备编码器支持的最高值；查不到编码器时 H264 用 baseline level 3.1，
     * H265 用 main level 3.1；其它类型不设置（0，由编码器自选）
     */
    public static void fixProfileLevel(VideoConfiguration configuration) {
        if (configuration == null) {
            return;
        }
        int type = configuration.getEncoderType();
        String mime;
        int profile;
        int defaultLevel;
        if (type == 0) {
            mime = MediaFormat.MIMETYPE_VIDEO_AVC;
            profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
            defaultLevel = MediaCodecInfo.CodecProfileLevel.AVCLevel31;
        } else if (type == 2) {
            mime = MediaFormat.MIMETYPE_VIDEO_HEVC;
            profile = MediaCodecInfo.CodecProfileLevel.HEVCProfileMain;
            defaultLevel = MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel31;
        } else {
            configuration.setEncoderProfileLevel(0, 0);
            return;
        }
        int level = findMaxLevel(mime, profile);
        configuration.setEncoderProfileLevel(profile, level > 0 ? level : defaultLevel);
    }

    /**
     * Scans every regular codec, skips decoders and other MIME types, and keeps the largest level
     * paired with the profile; MediaCodecInfo level constants grow with the level, so the largest
     * number is the highest level.
     */
    private static int findMaxLevel(String mime, int profile) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return 0;
        }
        int maxLevel = 0;
        try {
            MediaCodecInfo[] infos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
            for (MediaCodecInfo info : infos) {
                if (!info.isEncoder()) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if (!type.equalsIgnoreCase(mime)) {
                        continue;
                    }
                    // Encoders that report no profile levels are skipped.
                    MediaCodecInfo.CodecProfileLevel[] levels = info.getCapabilitiesForType(type).profileLevels;
                    if (levels == null) {
                        continue;
                    }
                    for (MediaCodecInfo.CodecProfileLevel pl : levels) {
                        if (pl.profile == profile && pl.level > maxLevel) {
                            maxLevel = pl.level;
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            return 0;
        }
        return maxLevel;
    }
}
