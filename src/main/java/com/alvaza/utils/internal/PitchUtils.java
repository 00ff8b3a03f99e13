/*
 * Turns audio effect settings from AudioEffectConfig, MediaObject and Music into
 * AudioObject.AudioFilterParameter and applies them to AudioObject or VideoObject. The custom
 * filter type gets the full set: mapped pitch, echo, reverb, apulsator value, EQ and FFmpeg
 * filter. Other types drop pitch, echo and reverb. EQ arrays are padded to 31 bands before use. A
 * Music becomes an AudioObject with times converted from seconds to milliseconds and its mix
 * factor points marshalled to bytes through ParcelEx.
 */
package com.alvaza.utils.internal;

import android.text.TextUtils;

import com.alvaza.Music;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.MediaObject2;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.utils.ParcelEx;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.internal.AudioEffectConfig;
import com.alvaza.utils.MiscUtils;

import java.util.List;

/**
 * 音乐相关工具类
 */
public class PitchUtils {

    /**
     * Pitch maps linearly as pitch * PITCH_RANG + MIN_PITCH: 0 gives 0.8655366, 0.5 gives about
     * 1.0104447, and 1 gives about 1.1553527.
     */
    private static final float MIN_PITCH = 0.8655366F;
    private static final float PITCH_RANG = 0.28981614F;

    /**
     * 获得音乐变调处理参数
     */
    public static AudioObject.AudioFilterParameter getAudioPitch(AudioEffectConfig config) {
        // The custom type takes pitch, echo, reverb, apulsator, EQ and FFmpeg filter from the
        // config; any other type takes only apulsator, FFmpeg filter and EQ.
        if (config.getMusicFilterType() == MusicFilterType.MUSIC_FILTER_CUSTOM) {
            return getAudioPitch(config.getAudioPitch(), config.getEchoParam(), config.getReverbParam(),
                    config.getApulsatorDB(), config.getSampleEQ(), config.getGainEQ(), config.getFfmpegFitler());
        } else {
            return getAudioPitch(config.getApulsatorDB(), config.getFfmpegFitler(), config.getSampleEQ(), config.getGainEQ());
        }
    }

    public static AudioObject.AudioFilterParameter getAudioPitch(AudioEffectConfig config, int[] sampleEQ, float[] gainEQ) {
        // Makes the same choice as the single-argument form, but the EQ arrays come from the
        // caller instead of the config, which lets fixMusicFilterType combine a shared config with
        // a media's own EQ.
        if (config.getMusicFilterType() == MusicFilterType.MUSIC_FILTER_CUSTOM) {
            return getAudioPitch(config.getAudioPitch(), config.getEchoParam(), config.getReverbParam(),
                    config.getApulsatorDB(), sampleEQ, gainEQ, config.getFfmpegFitler());
        } else {
            return getAudioPitch(config.getApulsatorDB(), config.getFfmpegFitler(), sampleEQ, gainEQ);
        }
    }

    /**
     * 获得音乐变调处理参数
     *
     * @param pitch         变调比例
     * @param echoParam     回声
     * @param reverbParam   混响
     * @param apulsatorDBHZ 均衡虚化混响(RV-计数法)
     * @param ffmpegFilter  ffmpeg filter 属性
     * @return 经过参数设置过的
     */
    public static AudioObject.AudioFilterParameter getAudioPitch(float pitch, MusicFilterType.MusicReverbOption[] echoParam,
                                                                 MusicFilterType.MusicReverbOption[] reverbParam, float apulsatorDBHZ,
                                                                 int[] sampleEQ, float[] gainEQ, String ffmpegFilter) {
        AudioObject.AudioFilterParameter filterParameter = new AudioObject.AudioFilterParameter();
        filterParameter.setPitch(pitch * PITCH_RANG + MIN_PITCH);
        // Echo and reverb options are converted element by element with toReverOption; a null
        // input array is passed on to the setter as null.
        AudioObject.AudioFilterParameter.ReverbOption[] echoParamTmp = null;
        if (echoParam != null) {
            echoParamTmp = new AudioObject.AudioFilterParameter.ReverbOption[echoParam.length];
            for (int i = 0, len = echoParam.length; i < len; i++) {
                echoParamTmp[i] = echoParam[i].toReverOption();
            }
        }
        filterParameter.setEchoParam(echoParamTmp);
        AudioObject.AudioFilterParameter.ReverbOption[] reverbParamTmp = null;
        if (reverbParam != null) {
            reverbParamTmp = new AudioObject.AudioFilterParameter.ReverbOption[reverbParam.length];
            for (int i = 0, len = reverbParam.length; i < len; i++) {
                reverbParamTmp[i] = reverbParam[i].toReverOption();
            }
        }
        filterParameter.setReverbParam(reverbParamTmp);
        filterParameter.setApulsatorDBHz(apulsatorDBHZ);
        // EQ is set only when both arrays are present, and each is padded to 31 entries; when only
        // one array is given, neither is set.
        if (sampleEQ != null && gainEQ != null) {
            filterParameter.setSamplesEQ(convertSampleEQ(sampleEQ));
            filterParameter.setGainEQ(convertGainEQ(gainEQ));
        }
        // A null or empty FFmpeg filter leaves the parameter's filter unset.
        if (!TextUtils.isEmpty(ffmpegFilter)) {
            filterParameter.setFFmpegFilter(ffmpegFilter);
        }
        return filterParameter;
    }

    /**
     * 获得不含变调的音效处理参数
     *
     * @param apulsatorDBHZ 均衡虚化混响(RV-计数法)
     * @param ffmpegFilter  ffmpeg filter 属性
     */
    public static AudioObject.AudioFilterParameter getAudioPitch(float apulsatorDBHZ, String ffmpegFilter, int[] sampleEQ, float[] gainEQ) {
        // Pitch, echo and reverb keep the parameter's defaults, while apulsator, EQ and FFmpeg
        // filter follow the same rules as the seven-argument form.
        AudioObject.AudioFilterParameter filterParameter = new AudioObject.AudioFilterParameter();
        filterParameter.setApulsatorDBHz(apulsatorDBHZ);
        if (sampleEQ != null && gainEQ != null) {
            filterParameter.setSamplesEQ(convertSampleEQ(sampleEQ));
            filterParameter.setGainEQ(convertGainEQ(gainEQ));
        }
        if (!TextUtils.isEmpty(ffmpegFilter)) {
            filterParameter.setFFmpegFilter(ffmpegFilter);
        }
        return filterParameter;
    }

    /**
     * 获得音乐变调处理参数
     *
     * @param pitch         变调比例
     * @param echoParam     回声
     * @param reverbParam   混响
     * @param apulsatorDBHZ 均衡虚化混响(RV-计数法)
     * @return 经过参数设置过的
     */
    public static AudioObject.AudioFilterParameter getAudioPitch(float pitch, MusicFilterType.MusicReverbOption[] echoParam,
                                                                 MusicFilterType.MusicReverbOption[] reverbParam, float apulsatorDBHZ) {
        // Sets pitch, echo, reverb and apulsator with the same mapping as the seven-argument form,
        // but no EQ or FFmpeg filter.
        AudioObject.AudioFilterParameter filterParameter = new AudioObject.AudioFilterParameter();
        filterParameter.setPitch(pitch * PITCH_RANG + MIN_PITCH);
        AudioObject.AudioFilterParameter.ReverbOption[] echoParamTmp = null;
        if (echoParam != null) {
            echoParamTmp = new AudioObject.AudioFilterParameter.ReverbOption[echoParam.length];
            for (int i = 0, len = echoParam.length; i < len; i++) {
                echoParamTmp[i] = echoParam[i].toReverOption();
            }
        }
        filterParameter.setEchoParam(echoParamTmp);
        AudioObject.AudioFilterParameter.ReverbOption[] reverbParamTmp = null;
        if (reverbParam != null) {
            reverbParamTmp = new AudioObject.AudioFilterParameter.ReverbOption[reverbParam.length];
            for (int i = 0, len = reverbParam.length; i < len; i++) {
                reverbParamTmp[i] = reverbParam[i].toReverOption();
            }
        }
        filterParameter.setReverbParam(reverbParamTmp);
        filterParameter.setApulsatorDBHz(apulsatorDBHZ);
        return filterParameter;
    }

    /**
     * 获得音乐变调处理参数
     *
     * @param apulsatorDBHZ 均衡虚化混响(RV-计数法)
     * @return 仅设置apulsatorDBHZ及ffmpeg filter的属性
     */
    public static AudioObject.AudioFilterParameter getAudioPitch(float apulsatorDBHZ, String ffmpegFilter) {
        // Sets only the apulsator value and, when non-empty, the FFmpeg filter.
        AudioObject.AudioFilterParameter filterParameter = new AudioObject.AudioFilterParameter();
        filterParameter.setApulsatorDBHz(apulsatorDBHZ);

        if (!TextUtils.isEmpty(ffmpegFilter)) {
            filterParameter.setFFmpegFilter(ffmpegFilter);
        }
        return filterParameter;
    }

    /**
     * 获得音乐变调处理参数
     *
     * @param sampleEQ  音效的采样频率
     * @param gainEQ    对应每个采样频率的增益
     * @return 仅设置sampleEQ和gainEQ的属性
     */
    public static AudioObject.AudioFilterParameter getAudioPitch(int[] sampleEQ, float[] gainEQ) {
        // Stores the arrays as given, with no 31-band padding and no null check, unlike the other
        // forms.
        AudioObject.AudioFilterParameter filterParameter = new AudioObject.AudioFilterParameter();
        filterParameter.setSamplesEQ(sampleEQ);
        filterParameter.setGainEQ(gainEQ);
        return filterParameter;
    }

    //尝试使用全属性
    public static void fixMusicFilterType(AudioObject audioObject, MediaObject mediaObject, AudioEffectConfig audioEffectConfig) {
        // The media's own filter type comes first. Otherwise a config that has a filter type
        // supplies the effect, combined with the media's EQ. Otherwise MUSIC_FILTER_NORMAL is used
        // with the media's apulsator, FFmpeg filter and EQ. The type is passed as its enum
        // ordinal, so reordering MusicFilterType changes the value given to setAudioFilterType.
        MusicFilterType km = mediaObject.getMusicFilterType();
        if (km != null) {
            AudioObject.AudioFilterParameter filterParameter = km == MusicFilterType.MUSIC_FILTER_CUSTOM ?
                    PitchUtils.getAudioPitch(mediaObject.getPitch(), mediaObject.getEchoParam(), mediaObject.getReverbParam(),
                            mediaObject.getApulsatorDB(), mediaObject.getSampleEQ(), mediaObject.getGainEQ(), mediaObject.getFFmpegFilter()) :
                    PitchUtils.getAudioPitch(mediaObject.getApulsatorDB(), mediaObject.getFFmpegFilter(), mediaObject.getSampleEQ(), mediaObject.getGainEQ());
            audioObject.setAudioFilterType(km.ordinal(), filterParameter);
        } else if (audioEffectConfig != null && audioEffectConfig.getMusicFilterType() != null) {
            km = audioEffectConfig.getMusicFilterType();
            AudioObject.AudioFilterParameter filterParameter = PitchUtils.getAudioPitch(audioEffectConfig, mediaObject.getSampleEQ(), mediaObject.getGainEQ());

            audioObject.setAudioFilterType(km.ordinal(), filterParameter);
        } else {
            AudioObject.AudioFilterParameter filterParameter = PitchUtils.getAudioPitch(
                    mediaObject.getApulsatorDB(), mediaObject.getFFmpegFilter(), mediaObject.getSampleEQ(), mediaObject.getGainEQ());
            audioObject.setAudioFilterType(MusicFilterType.MUSIC_FILTER_NORMAL.ordinal(), filterParameter);
        }
    }

    /**
     * 尝试 使用完整的设置包含音效
     */
    public static void fixMusicFilterType(VideoObject videoObject, MediaObject mediaObject, AudioEffectConfig audioEffectConfig) {
        // Uses the same order of precedence as the AudioObject form, applied to a VideoObject's
        // audio.
        MusicFilterType km = mediaObject.getMusicFilterType();
        if (km != null) {
            AudioObject.AudioFilterParameter filterParameter = km == MusicFilterType.MUSIC_FILTER_CUSTOM ?
                    PitchUtils.getAudioPitch(mediaObject.getPitch(), mediaObject.getEchoParam(), mediaObject.getReverbParam(),
                            mediaObject.getApulsatorDB(), mediaObject.getSampleEQ(), mediaObject.getGainEQ(), mediaObject.getFFmpegFilter()) :
                    PitchUtils.getAudioPitch(mediaObject.getApulsatorDB(), mediaObject.getFFmpegFilter(), mediaObject.getSampleEQ(), mediaObject.getGainEQ());
            videoObject.setAudioFilterType(km.ordinal(), filterParameter);
        } else if (audioEffectConfig != null && audioEffectConfig.getMusicFilterType() != null) {
            km = audioEffectConfig.getMusicFilterType();
            AudioObject.AudioFilterParameter filterParameter = PitchUtils.getAudioPitch(audioEffectConfig, mediaObject.getSampleEQ(), mediaObject.getGainEQ());

            videoObject.setAudioFilterType(km.ordinal(), filterParameter);
        } else {
            AudioObject.AudioFilterParameter filterParameter = PitchUtils.getAudioPitch(
                    mediaObject.getApulsatorDB(), mediaObject.getFFmpegFilter(), mediaObject.getSampleEQ(), mediaObject.getGainEQ());
            videoObject.setAudioFilterType(MusicFilterType.MUSIC_FILTER_NORMAL.ordinal(), filterParameter);
        }
    }


    /**
     * 音乐转换为Audio Object
     *
     * @param music 音乐
     */
    public static AudioObject musicToAudioObject(Music music) throws InvalidArgumentException {
        // Rejects any result of createMediaObject that is not an AudioObject with
        // InvalidArgumentException.
        MediaObject2 m = EnhanceVideoEditor.createMediaObject(null, music.getMusicPath(), true);
        if (!(m instanceof AudioObject)) {
            throw new InvalidArgumentException("Add invalid music..");
        }

        AudioObject audioObject = (AudioObject) m;

        // Music times are in seconds; s2ms converts them for the trim range, the timeline range
        // and the fades.
        audioObject.setTimeRange(MiscUtils.s2ms(music.getTrimStart()), MiscUtils.s2ms(music.getTrimEnd()));

        audioObject.setTimelineRange(MiscUtils.s2ms(music
                .getTimelineStart()), MiscUtils.s2ms(music

                .getTimelineEnd()));

        // 此判断很重要 不能删除
        if (audioObject.getTimelineFrom() >= audioObject.getTimelineTo()) {
            // An empty or reversed timeline passes only when both ends are 0. For example, 0 to 0
            // is kept, while 5000 to 5000 or 3000 to 1000 recycles the object and returns null, so
            // callers must handle null.
            if (audioObject.getTimelineTo() != audioObject
                    .getTimelineFrom() || audioObject.getTimelineFrom() != 0) {
                audioObject.recycle();
                return null;
            }
        }
        audioObject.setMixFactor(music.getMixFactor());
        audioObject.setMixFactorPointsData(PitchUtils.marshallMixFactorPoints(
                music.getMixFactorPoints()));

        // Sets the constant speed with its pitch-hold flag first, then the speed curve points.
        audioObject.setSpeed(music.getSpeed(),
                music.getSpeedHoldPitch());
        audioObject.setSpeed(music.getSpeedCurvePoints());

        audioObject.setFadeInOut(MiscUtils.s2ms(music.getFadeInTime()),
                MiscUtils.s2ms(music.getFadeOutTime()));
        audioObject.selectChannel(music.getChannelSelected());
        audioObject.setChannelPlacement(music.getChannelPlacement());
        // The noise level is narrowed to byte, so only its low 8 bits reach the audio object.
        audioObject.setAudioNsLevel((byte) music.getMusicNsLevel());
        audioObject.enableRepeat(music.isRepeatEnabled());

        // When the music has no filter type, no filter type is set here.
        if (music.getMusicFilter() != null) {
            AudioObject.AudioFilterParameter filterParameter = music.getMusicFilter() == MusicFilterType.MUSIC_FILTER_CUSTOM ?
                    PitchUtils.getAudioPitch(music.getPitch(), music.getEchoParam(), music.getReverbParam(),
                            music.getApulsatorDB(),
                            music.getSampleEQ(), music.getGainEQ(), music.getFFmpegFilter()) :
                    PitchUtils.getAudioPitch(music.getApulsatorDB(), music.getFFmpegFilter(), music.getSampleEQ(), music.getGainEQ());
            audioObject.setAudioFilterType(music.getMusicFilter().ordinal(), filterParameter);
        }

        return audioObject;
    }

    /**
     * 转换为byte数据
     *
     * @param list Music mFactorPoints
     * @return byte[]
     */
    public static byte[] marshallMixFactorPoints(List<Music.MixFactorPoint> list) {
        // Layout is an int count, then a float time and an int factor for each point; two points
        // give int 2, float, int, float, int. The parcel is recycled in finally on both paths,
        // after marshall has produced the array. Null or empty input returns null.
        byte[] data;
        ParcelEx mixFactorParcel = ParcelEx.obtain();
        try {
            if (list != null && list.size() != 0) {

                mixFactorParcel.writeInt(list.size());
                for (Music.MixFactorPoint point : list) {
                    mixFactorParcel.writeFloat(point.time);
                    mixFactorParcel.writeInt(point.factor);
                }
                data = mixFactorParcel.marshall();
                return data;
            }
        } finally {
            mixFactorParcel.recycle();
        }
        return null;
    }

    /**
     * Pads to 31 bands: a 10-entry array becomes a new 31-entry array with those 10 values first
     * and zeros after. Arrays of 31 or more entries are returned unchanged as the same array, and
     * null returns null.
     */
    public static int[] convertSampleEQ(int[] sampleEQ) {
        final int length = 31;
        if (sampleEQ != null) {
            if (sampleEQ.length >= length) return sampleEQ;
            else {
                int[] samples = new int[length];
                System.arraycopy(sampleEQ, 0, samples, 0, sampleEQ.length);
                return samples;
            }
        }
        return null;
    }

    /**
     * Follows the same rule as convertSampleEQ, padding short gain arrays with 0.0f up to 31
     * entries.
     */
    public static float[] convertGainEQ(float[] gainEQ) {
        final int length = 31;
        if (gainEQ != null) {
            if (gainEQ.length >= length) return gainEQ;
            else {
                float[] gains = new float[length];
                System.arraycopy(gainEQ, 0, gains, 0, gainEQ.length);
                return gains;
            }
        }
        return null;
    }
}
