/*
 * Lists the audio filter presets and maps integer ids to them. The nested MusicReverbOption
 * carries a delay and an attenuation, travels through a Parcel, and converts to AudioObject's
 * reverb option.
 */
package com.alvaza.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.AudioObject;

/**
 * 音频特效预设
 */
public enum MusicFilterType{
    MUSIC_FILTER_NORMAL, MUSIC_FILTER_BOY, MUSIC_FILTER_GIRL, MUSIC_FILTER_MONSTER,
    MUSIC_FILTER_CARTOON, MUSIC_FILTER_REVERB, MUSIC_FILTER_ECHO, MUSIC_FILTER_ECHO2,
    MUSIC_FILTER_ECHO3, MUSIC_FILTER_ECHO4, MUSIC_FILTER_ROOM, MUSIC_FILTER_DANCE,
    MUSIC_FILTER_KTV, MUSIC_FILTER_FACTORY, MUSIC_FILTER_ARENA, MUSIC_FILTER_ELECTRI,
    MUSIC_FILTER_CUSTOM;

    /**
     * Maps an int by ordinal and falls back to NORMAL when out of range. With 17 constants, 16
     * gives CUSTOM, while -1 or 17 give NORMAL.
     */
    public static MusicFilterType valueOf(int id) {
        if (0 <= id && id < values().length) {
            return values()[id];
        }
        return MUSIC_FILTER_NORMAL;
    }

    public static class MusicReverbOption implements Parcelable {
        /**
         * Reads the two floats in the same order that writeToParcel writes them, delay first.
         */
        protected MusicReverbOption(Parcel in) {
            delaySecond = in.readFloat();
            attenuation = in.readFloat();
        }

        /**
         * @param delaySecond 延迟
         * @param attenuation 衰减
         */
        public MusicReverbOption(float delaySecond, float attenuation) {
            this.delaySecond = delaySecond;
            this.attenuation = attenuation;
        }

        // 延迟
        private float delaySecond;
        // 衰减比例 1.当前音量1，衰减比例为0，没有回声，衰减比例
        // 2.当前音量1，衰减比例为0.5，回声音量为0.5
        // 3.当前音量1，衰减比例为1，不衰减（死循环回声）
        private float attenuation;

        public static final Creator<MusicReverbOption> CREATOR = new Creator<MusicReverbOption>() {
            @Override
            public MusicReverbOption createFromParcel(Parcel in) {
                return new MusicReverbOption(in);
            }

            @Override
            public MusicReverbOption[] newArray(int size) {
                return new MusicReverbOption[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(delaySecond);
            dest.writeFloat(attenuation);
        }

        public AudioObject.AudioFilterParameter.ReverbOption toReverOption() {
            // Passes delay and attenuation across unchanged.
            return new AudioObject.AudioFilterParameter.ReverbOption(delaySecond, attenuation);
        }

        // 延迟
        public float getDelaySecond() {
            return delaySecond;
        }

        // 衰减比例 1.当前音量1，衰减比例为0，没有回声，衰减比例(如上述说)
        public float getAttenuation() {
            return attenuation;
        }
    }
}
