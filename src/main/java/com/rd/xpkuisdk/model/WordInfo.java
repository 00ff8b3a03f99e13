/*
 * Holds one subtitle's text, style, placement and timing, plus a list of effect objects and a
 * modified flag. Most style and timing setters raise the flag and clearModified lowers it, so
 * callers can tell whether the subtitle changed since they last cleared it. writeToParcel and the
 * private Parcel constructor move the fields through a Parcel in one fixed order. The copy
 * constructor (also used by copy and clone) builds a new object with its own copies of the
 * effects, while copyFrom overwrites an existing object's fields and leaves its effects alone.
 */
package com.rd.xpkuisdk.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.rd.xpk.editor.modal.SubtitleEffectsObject;
import com.rd.xpkuisdk.DefaultValues;

import java.util.ArrayList;

/**
 * 用于表示字幕对象
 */
public class WordInfo implements Parcelable {

    private String label;
    private String path;
    private final String type = "wordInfo";
    private int width = 100, height = 100;
    private double x = 0.5, y = 0.5;
    /**
     * Boxed Double fields; they default to 0.2 and 0.5 and must be non-null when parcelled,
     * because writeToParcel unboxes them.
     */
    private Double startOpacity = 0.2, endOpacity = 0.5;
    private int layer = 1;
    private int duration = 60;
    private float rotation = 0;
    private int color = Color.WHITE;
    private String fontName = null;
    private float scale = 1f;
    private float alpha = 1f;
    /**
     * Start and end of the subtitle, in the same milliseconds unit that shiftTime adds.
     */
    private long inTime, outTime;
    private String text = "";
    /**
     * -1 until a caller assigns an index.
     */
    private int index = -1;
    /**
     * Raised by most style and timing setters, copied by the copy constructor, and never
     * parcelled.
     */
    private boolean modified = false;
    private int effectType = 0;
    private Double startScale = 0d, endScale = 0d;
    /**
     * Defaults to DefaultValues.DEFAULT_FONT_ID; setFontIndex raises modified.
     */
    private int fontIndex = DefaultValues.DEFAULT_FONT_ID;

    public int getEffectType() {
        return effectType;
    }

    public void setEffectType(int effectType) {
        this.effectType = effectType;
        modified = true;
    }

    /**
     * Defaults to {0.5, 0.5}; the Parcel constructor reads into this array, so its length must
     * match the written array.
     */
    private float[] position = new float[]{0.5f, 0.5f};

    public float[] getPosition() {
        return position;
    }

    /**
     * Stores the caller's array itself, so later writes to that array change this subtitle without
     * raising modified.
     */
    public void setPosition(float[] position) {
        this.position = position;
        modified = true;
    }

    /**
     * 平移字幕时间
     **/
    public void shiftTime(int milliSeconds) {
        // Both ends move by the same amount through the setters, which also raise modified; for
        // example, in 1000 and out 3000 shifted by 500 become 1500 and 3500. Negative values move
        // the subtitle earlier and nothing clamps them.
        setInTime(this.inTime + milliSeconds);
        setOutTime(this.outTime + milliSeconds);
    }

    public long getInTime() {
        return inTime;
    }

    public void setInTime(long inTime) {
        this.inTime = inTime;
        modified = true;
    }

    public long getOutTime() {
        return outTime;
    }

    public void setOutTime(long outTime) {
        this.outTime = outTime;
        modified = true;
    }

    /**
     * Effect objects for this subtitle; they are not parcelled, and copyFrom does not touch them.
     */
    private ArrayList<SubtitleEffectsObject> effects = new ArrayList<SubtitleEffectsObject>();


    public String getLabel() {
        return label;
    }

    /**
     * Unlike most setters, this one leaves modified unchanged, as do the path, opacity,
     * startScale, width, height, x, y and index setters.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public double getStartOpacity() {
        return startOpacity;
    }

    public void setStartOpacity(Double startOpacity) {
        this.startOpacity = startOpacity;
    }

    public double getEndOpacity() {
        return endOpacity;
    }

    public void setEndOpacity(Double endOpacity) {
        this.endOpacity = endOpacity;
    }


    public Double getStartScale() {
        return startScale;
    }

    public void setStartScale(Double startScale) {
        this.startScale = startScale;
    }

    public Double getEndScale() {
        return endScale;
    }

    /**
     * Raises modified, unlike setStartScale.
     */
    public void setEndScale(Double endScale) {
        this.endScale = endScale;
        modified = true;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setFontIndex(int fontIndex) {
        this.fontIndex = fontIndex;
        modified = true;
    }

    public int getFontIndex() {
        return fontIndex;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
        modified = true;
    }

    public int describeContents() {
        return 0;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
        modified = true;
    }

    /**
     * The write order must match the read order in the private Parcel constructor exactly. alpha,
     * modified and effects are not written, so an unparcelled copy has alpha 1, modified false and
     * an empty effect list.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(label);
        dest.writeString(path);
        dest.writeLong(inTime);
        dest.writeLong(outTime);
        dest.writeInt(width);
        dest.writeInt(height);

        dest.writeDouble(startOpacity);
        dest.writeDouble(endOpacity);
        dest.writeDouble(startScale);
        dest.writeDouble(endScale);

        dest.writeInt(index);
        dest.writeInt(layer);
        dest.writeInt(duration);
        dest.writeDouble(x);
        dest.writeDouble(y);
        dest.writeFloat(this.rotation);
        dest.writeInt(color);
        dest.writeString(fontName);
        dest.writeFloat(scale);
        // writeFloatArray writes the length first, and the reader's readFloatArray needs that
        // length to equal its preallocated two-element array.
        dest.writeFloatArray(position);
        dest.writeInt(effectType);
        dest.writeInt(fontIndex);
    }

    public WordInfo() {
    }


    /**
     * Reads fields in exactly the order writeToParcel wrote them; layer, rotation and color are
     * restored even though no setters are shown for layer.
     */
    private WordInfo(Parcel in) {
        text = in.readString();
        label = in.readString();
        path = in.readString();
        inTime = in.readLong();
        outTime = in.readLong();
        width = in.readInt();
        height = in.readInt();
        startOpacity = in.readDouble();
        endOpacity = in.readDouble();
        startScale = in.readDouble();
        endScale = in.readDouble();

        index = in.readInt();
        layer = in.readInt();
        duration = in.readInt();
        x = in.readDouble();
        y = in.readDouble();
        rotation = in.readFloat();
        color = in.readInt();
        fontName = in.readString();
        scale = in.readFloat();
        in.readFloatArray(position);
        effectType = in.readInt();
        fontIndex = in.readInt();
    }

    /**
     * Parcelable factory that the framework uses to rebuild WordInfo objects from a Parcel or to
     * size typed arrays.
     */
    public static final Parcelable.Creator<WordInfo> CREATOR = new Parcelable.Creator() {
        public WordInfo createFromParcel(Parcel in) {
            return new WordInfo(in);
        }

        public WordInfo[] newArray(int size) {
            return new WordInfo[size];
        }
    };

    /**
     * alpha is not copied, so the copy keeps the default 1.
     */
    public WordInfo(WordInfo item) {
        this.width = item.width;
        this.height = item.height;
        this.x = item.x;
        this.y = item.y;
        this.startOpacity = item.startOpacity;
        this.endOpacity = item.endOpacity;
        this.layer = item.layer;
        this.duration = item.duration;
        this.rotation = item.rotation;
        this.color = item.color;
        this.fontName = item.fontName;
        this.scale = item.scale;
        this.inTime = item.inTime;
        this.outTime = item.outTime;

        this.label = item.label;
        this.path = item.path;
        this.text = item.text;
        this.index = item.index;
        // The position array is shared, so the copy and the source see the same coordinates.
        this.position = item.position;
        this.startScale = item.startScale;
        this.endScale = item.endScale;
        this.effectType = item.effectType;
        this.fontIndex = item.fontIndex;

        // Each effect is rebuilt through SubtitleEffectsObject's copy constructor, so the two
        // effect lists hold different objects.
        int cnt = item.effects.size();
        for (int i = 0; i < cnt; i++) {
            effects.add(new SubtitleEffectsObject(item.effects.get(i)));
        }

        // The copy starts with the same modified state as the source.
        this.modified = item.modified;
    }

    public WordInfo copy() {
        return new WordInfo(this);
    }

    /**
     * Returns the same result as copy(), so no CloneNotSupportedException is thrown.
     */
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * Overwrites the same fields as the copy constructor, but leaves effects, alpha and modified
     * as they were, and does not raise modified.
     */
    public void copyFrom(WordInfo item) {

        this.width = item.width;
        this.height = item.height;
        this.x = item.x;
        this.y = item.y;
        this.startOpacity = item.startOpacity;
        this.endOpacity = item.endOpacity;
        this.layer = item.layer;
        this.duration = item.duration;
        this.rotation = item.rotation;
        this.color = item.color;
        this.fontName = item.fontName;
        this.scale = item.scale;
        this.inTime = item.inTime;
        this.outTime = item.outTime;

        this.label = item.label;
        this.path = item.path;
        this.text = item.text;
        this.index = item.index;
        // Shares the source's array rather than copying its values.
        this.position = item.position;
        this.startScale = item.startScale;
        this.endScale = item.endScale;
        this.effectType = item.effectType;
        this.fontIndex = item.fontIndex;
    }

    /**
     * Null and non-WordInfo arguments are unequal; subclass instances pass the instanceof test.
     */
    public boolean equals(Object o) {
        if (o == null || !(o instanceof WordInfo)) {
            return false;
        }
        WordInfo s = (WordInfo) o;
        // TextUtils.equals treats two null strings as equal. position matches only when both
        // objects hold the same array instance. label, path, size, x, y, opacities, start and end
        // scale, alpha, layer and effects are ignored.
        return TextUtils.equals(text, s.text) && this.inTime == s.inTime && this.outTime == s.outTime && this.index == s.index &&
                TextUtils.equals(this.fontName, s.fontName) && this.duration == s.duration &&
                this.rotation == s.rotation && this.color == s.color && this.scale == s.scale && this.position == s.position
                && this.effectType == s.effectType
                && this.fontIndex == s.fontIndex;

    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        modified = true;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        modified = true;
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
        modified = true;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
        modified = true;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        modified = true;
    }


    /**
     * Returns the live list, so changes the caller makes show up here without raising modified.
     */
    public ArrayList<SubtitleEffectsObject> getEffects() {
        return effects;
    }

    public void clearEffects() {
        effects.clear();
    }

    public void addEffect(SubtitleEffectsObject effect) {
        effects.add(effect);
    }

    /**
     * True after any flag-raising setter, shiftTime or setPosition until clearModified is called.
     */
    public boolean isModified() {
        return modified;
    }

    public void clearModified() {
        modified = false;
    }
}
