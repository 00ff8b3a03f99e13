package com.alvaza.models.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An entry (type 1) or exit (type 2) animation of a media or caption: the registered animation's
 * id, how long it runs (s), whether it acts on the whole screen, and the length of one cycle of
 * a repeating animation (s).
 */
public class SimpleAnimation implements Parcelable {

    private final int animId;
    private final float duration;
    private final boolean screen;
    private final float cycleDuration;
    /**
     * A karaoke (beat) animation runs over the whole clip, one cycle per beat.
     */
    private final boolean kok;

    public SimpleAnimation(int animId, float duration, boolean applyScreen) {
        this(animId, duration, applyScreen, 0);
    }

    public SimpleAnimation(int animId, float duration, boolean applyScreen, float cycleDuration) {
        this.animId = animId;
        this.duration = duration;
        this.screen = applyScreen;
        this.cycleDuration = cycleDuration;
        this.kok = false;
    }

    /**
     * @param animId animation id
     * @param period duration (s)
     * @param bpm    beats per minute; one cycle lasts a beat
     * @param beat   whether the animation follows the beat over the whole clip
     */
    public SimpleAnimation(int animId, float period, float bpm, boolean beat) {
        this.animId = animId;
        this.duration = period;
        this.screen = false;
        this.cycleDuration = bpm > 0 ? 60f / bpm : 0;
        this.kok = beat;
    }

    private SimpleAnimation(SimpleAnimation src) {
        animId = src.animId;
        duration = src.duration;
        screen = src.screen;
        cycleDuration = src.cycleDuration;
        kok = src.kok;
    }

    protected SimpleAnimation(Parcel in) {
        animId = in.readInt();
        duration = in.readFloat();
        screen = in.readByte() != 0;
        cycleDuration = in.readFloat();
        kok = in.readByte() != 0;
    }

    public SimpleAnimation copy() {
        return new SimpleAnimation(this);
    }

    public int getAnimId() {
        return animId;
    }

    /**
     * @return 时长(秒)
     */
    public float getDuration() {
        return duration;
    }

    /**
     * @return 是否作用于整个画面
     */
    public boolean isScreen() {
        return screen;
    }

    /**
     * @return 循环动画一个周期的时长(秒)
     */
    public float getCycleDuration() {
        return cycleDuration;
    }

    public boolean isKok() {
        return kok;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(animId);
        dest.writeFloat(duration);
        dest.writeByte((byte) (screen ? 1 : 0));
        dest.writeFloat(cycleDuration);
        dest.writeByte((byte) (kok ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SimpleAnimation> CREATOR = new Creator<SimpleAnimation>() {
        @Override
        public SimpleAnimation createFromParcel(Parcel in) {
            return new SimpleAnimation(in);
        }

        @Override
        public SimpleAnimation[] newArray(int size) {
            return new SimpleAnimation[size];
        }
    };

    @Override
    public String toString() {
        return "SimpleAnimation{animId=" + animId + ", duration=" + duration + ", screen=" + screen
                + ", cycleDuration=" + cycleDuration + ", kok=" + kok + '}';
    }
}
