/*
 * Holds the settings of one particle emitter as plain fields, moves them to and from an Android
 * Parcel, and turns them into a ParticleEffect.Config for the effect code. Callers fill the fields
 * through the setters, then call getConfig, which copies the fields into one cached Config and
 * picks the emitter mode from emitterType. writeToParcel and readFromParcel share one fixed field
 * order behind a version header, and readFromParcel also accepts data that starts straight at
 * framePath with no header. copy reuses that same write-then-read path to build an independent
 * instance.
 */
package com.alvaza.models;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.ParticleEffect;

import java.util.ArrayList;

/**
 * Setters do no range checks; each value reaches ParticleEffect.Config unchanged when getConfig
 * runs.
 */
public class ParticleConfig implements Parcelable {
    private static final String TAG = "ParticleConfig";
    /**
     * 版本标记
     */
    private static final String VER_TAG = "220426particleConfig";
    /**
     * 标记版本
     * 1 起新加 source position
     */
    private static final int VER = 1;
    /**
     * Candidate values for blendFunc; the stored int is passed straight to Config.setBlendFunc,
     * and no check ties it to this list.
     */
    public static final int BLEND_FUNC_DEFAULT = 0;
    /**
     * not premultiplied
     */
    public static final int BLEND_FUNC_NON_PREMULTIPLIED = 1;
    public static final int BLEND_FUNC_DISABLE = 2;
    public static final int BLEND_FUNC_ADDITIVE = 3;
    public static final int BLEND_FUNC_CLEAR = 4;
    public static final int BLEND_FUNC_SRC_IN = 5;
    public static final int BLEND_FUNC_PLUS = 6;
    public static final int BLEND_FUNC_SCREEN = 7;


    /**
     * 帧路径
     */
    private String framePath;
    /**
     * 遮罩路径
     */
    private String maskPath;
    /**
     * Passed together with maskPath to Config.enableMask on every getConfig call.
     */
    private boolean atlas = false;
    /**
     * Starts at BLEND_FUNC_DEFAULT (0) and is parcelled as a plain int, so any int survives a
     * round trip.
     */
    private int blendFunc = BLEND_FUNC_DEFAULT;
    /**
     * Forwarded as is to Config.setSourceRendingMode; this class gives its values no meaning
     * beyond the default 0.
     */
    private int sourceRendingMode = 0;
    /**
     * 0 Gravity ,1 Radius, 2 GravityLeapLike
     */
    private int emitterType;
    /**
     * Colors are kept as raw ints and forwarded untouched; each Var field goes to the matching
     * start or end color Var setter.
     */
    private int startColor;
    private int startColorVar;
    private int endColor;
    private int endColorVar;
    /**
     * Default -1; getConfig hands it to Config.setDuration without looking at its sign.
     */
    private float duration = -1;
    private float life = 0.5f;
    private float lifeVar = 0;
    /**
     * Default cap of 100, forwarded to Config.setMaxParticles.
     */
    private int maxParticles = 100;
    private float startParticleSize = 0.05f;
    private float startParticleSizeVar = 0;
    /**
     * Default -1, forwarded unchanged to Config.setEndParticleSize.
     */
    private float endParticleSize = -1f;
    private float endParticleSizeVar = .0f;
    private float angle = 0f;
    private float angleVar = 0f;
    private float startSpain = 0f;
    private float startSpainVar = 0f;
    private float endSpain = 0f;
    private float endSpainVar = 0f;

    /// 重力模式
    private PointF center = new PointF(0.5f, 0.5f);
    /**
     * distance through tangentialAccelVar, together with center, feed both the gravity mode
     * (emitterType 0) and the leap-like mode (emitterType 2) in getConfig; emitterType 1 does not
     * use them.
     */
    private float distance = 0;
    private float distanceVar = 0;
    private float radialAccel = 0;
    private float radialAccelVar = 0;
    private float tangentialAccel = 0;
    private float tangentialAccelVar = 0;
    ///半径模式
    private float minRadius = 0;
    /**
     * The radius group, from minRadius through rotatePerSecondVar, is read by getConfig only when
     * emitterType is 1.
     */
    private float minRadiusVar = 0;
    private float maxRadius = 0;
    private float maxRadiusVar = 0;
    private float rotatePerSecond = 0;
    private float rotatePerSecondVar = 0;
    /**
     * Passed only to setGravity, so it takes part in getConfig only for emitterType 0; the
     * leap-like mode does not receive it.
     */
    private boolean rotationIsDir;
    /**
     * Unlike the mode-specific fields, this is forwarded on every getConfig call whatever
     * emitterType holds.
     */
    private boolean yCoordFlipped;

    /**
     * Optional spread for the spawn position; null means none. It is the only field written ahead
     * of framePath in the parcel, directly after the version header.
     */
    private PointF mSourcePositionVar;


    /**
     * Leaves every field at its declared default, with mSourcePositionVar null and no cached
     * Config.
     */
    public ParticleConfig() {
    }

    /**
     * Used by CREATOR; the parcel must sit at the start of data written by writeToParcel or of the
     * older headerless layout.
     */
    protected ParticleConfig(Parcel in) {
        readFromParcel(in);
    }
    /**
     * Built lazily by getConfig and reused afterwards; it is never written to a parcel, so
     * instances made by the parcel constructor or by copy start with it null.
     */
    private transient ParticleEffect.Config mConfig;
    @Override
    public String toString() {

        // Also prints the cached Config, which stays null until getConfig has run once.
        return "ParticleConfig{" +
                "framePath='" + framePath + '\'' +
                ", maskPath='" + maskPath + '\'' +
                ", atlas=" + atlas +
                ", blendFunc=" + blendFunc +
                ", sourceRendingMode=" + sourceRendingMode +
                ", emitterType=" + emitterType +
                ", startColor=" + startColor +
                ", startColorVar=" + startColorVar +
                ", endColor=" + endColor +
                ", endColorVar=" + endColorVar +
                ", duration=" + duration +
                ", life=" + life +
                ", lifeVar=" + lifeVar +
                ", maxParticles=" + maxParticles +
                ", startParticleSize=" + startParticleSize +
                ", startParticleSizeVar=" + startParticleSizeVar +
                ", endParticleSize=" + endParticleSize +
                ", endParticleSizeVar=" + endParticleSizeVar +
                ", angle=" + angle +
                ", angleVar=" + angleVar +
                ", startSpain=" + startSpain +
                ", startSpainVar=" + startSpainVar +
                ", endSpain=" + endSpain +
                ", endSpainVar=" + endSpainVar +
                ", center=" + center +
                ", distance=" + distance +
                ", distanceVar=" + distanceVar +
                ", radialAccel=" + radialAccel +
                ", radialAccelVar=" + radialAccelVar +
                ", tangentialAccel=" + tangentialAccel +
                ", tangentialAccelVar=" + tangentialAccelVar +
                ", minRadius=" + minRadius +
                ", minRadiusVar=" + minRadiusVar +
                ", maxRadius=" + maxRadius +
                ", maxRadiusVar=" + maxRadiusVar +
                ", rotatePerSecond=" + rotatePerSecond +
                ", rotatePerSecondVar=" + rotatePerSecondVar +
                ", rotationIsDir=" + rotationIsDir +
                ", yCoordFlipped=" + yCoordFlipped +
                ", mConfig=" + mConfig +
                '}';
    }

    /**
     * 获取 生成位置随机 数据
     */
    public PointF getSourcePositionVar() {
        // Returns the stored instance itself, so mutating the result changes this config.
        return mSourcePositionVar;
    }


    /**
     * 设置 生成位置随机 数据
     */
    public void setSourcePositionVar(PointF sourcePositionVar) {
        // Keeps the caller's instance; passing null makes the next getConfig clear the spread in
        // the cached Config and makes writeToParcel write a null entry.
        this.mSourcePositionVar = sourcePositionVar;
    }

    /**
     * Returns the same Config object on every call after the first, refreshed from the current
     * fields, so a caller holding an earlier result sees later changes once getConfig runs again.
     */
    public ParticleEffect.Config getConfig() {
        if (mConfig == null) {
            mConfig = new ParticleEffect.Config();
        }
        // The chain only overwrites values; any Config setting that no call here touches keeps
        // what it held before.
        mConfig.setFramePath(framePath)
                .enableMask(maskPath, atlas)
                .setStartColor(startColor)
                .setStartColorVar(startColorVar)
                .setEndColor(endColor)
                .setEndColorVar(endColorVar)
                .setDuration(duration)
                .setLife(life)
                .setLifeVar(lifeVar)
                .setMaxParticles(maxParticles)
                .setStartParticleSize(startParticleSize)
                .setStartParticleSizeVar(startParticleSizeVar)
                .setEndParticleSize(endParticleSize)
                .setEndParticleSizeVar(endParticleSizeVar)
                .setAngle(angle)
                .setAngleVar(angleVar)
                .setStartSpain(startSpain)
                .setStartSpainVar(startSpainVar)
                .setEndSpain(endSpain)
                .setEndSpainVar(endSpainVar)
                .setYCoordFlipped(yCoordFlipped)
                .setBlendFunc(blendFunc)
                .setSourceRendingMode(sourceRendingMode)
        ;
        // The spread is applied only when one is set. A null spread resets the cached Config to no
        // spread.
        if (mSourcePositionVar != null){
            mConfig.setSourcePositionVar(mSourcePositionVar);
        } else {
            mConfig.setSourcePositionVarList(new ArrayList<PointF>());
        }
        // One mode setter runs for 2, 1 or 0. Any other emitterType calls none, so the cached
        // Config keeps the mode from an earlier call, or its own initial mode on the first call.
        if (emitterType == 2) {
            // Leap-like mode gets the same center and gravity values as mode 0 but no
            // rotationIsDir.
            mConfig.setGravityLeapLike(center
                    , distance, distanceVar, radialAccel, radialAccelVar, tangentialAccel, tangentialAccelVar);
        } else if (emitterType == 1) {
            // Radius mode uses only the radius group; center and the gravity values are not
            // passed.
            mConfig.setRadius(minRadius, minRadiusVar, maxRadius, maxRadiusVar
                    , rotatePerSecond, rotatePerSecondVar);
        } else if (emitterType == 0) {
            mConfig.setGravity(center
                    , distance, distanceVar, radialAccel, radialAccelVar, tangentialAccel, tangentialAccelVar, rotationIsDir);
        }
        return mConfig;
    }

    /**
     * Makes an independent copy by writing this object into a pooled Parcel and reading it back
     * into a fresh instance. Because center and the spread are rebuilt from the parcel, the copy
     * does not share those PointF objects with the original, and its cached Config starts empty.
     */
    public ParticleConfig copy() {
        ParticleConfig obj = new ParticleConfig();
        Parcel p = Parcel.obtain();
        this.writeToParcel(p, 0);
        // Rewinds before reading; without it the read would start at the end of the data just
        // written.
        p.setDataPosition(0);
        obj.readFromParcel(p);
        // Returns the parcel to the pool once the copy has read everything it needs from it.
        p.recycle();
        return obj;
    }

    public String getFramePath() {
        return framePath;
    }

    public void setFramePath(String framePath) {
        this.framePath = framePath;
    }

    public String getMaskPath() {
        return maskPath;
    }

    public void setMaskPath(String maskPath) {
        this.maskPath = maskPath;
    }

    public boolean isAtlas() {
        return atlas;
    }

    public void setAtlas(boolean atlas) {
        this.atlas = atlas;
    }

    public int getBlendFunc() {
        return blendFunc;
    }

    public void setBlendFunc(int blendFunc) {
        this.blendFunc = blendFunc;
    }

    public int getSourceRendingMode() {
        return sourceRendingMode;
    }

    public void setSourceRendingMode(int sourceRendingMode) {
        this.sourceRendingMode = sourceRendingMode;
    }

    public int getEmitterType() {
        return emitterType;
    }

    public void setEmitterType(int emitterType) {
        this.emitterType = emitterType;
    }

    public int getStartColor() {
        return startColor;
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
    }

    public int getStartColorVar() {
        return startColorVar;
    }

    public void setStartColorVar(int startColorVar) {
        this.startColorVar = startColorVar;
    }

    public int getEndColor() {
        return endColor;
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
    }

    public int getEndColorVar() {
        return endColorVar;
    }

    public void setEndColorVar(int endColorVar) {
        this.endColorVar = endColorVar;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public float getLife() {
        return life;
    }

    public void setLife(float life) {
        this.life = life;
    }

    public float getLifeVar() {
        return lifeVar;
    }

    public void setLifeVar(float lifeVar) {
        this.lifeVar = lifeVar;
    }

    public int getMaxParticles() {
        return maxParticles;
    }

    public void setMaxParticles(int maxParticles) {
        this.maxParticles = maxParticles;
    }

    public float getStartParticleSize() {
        return startParticleSize;
    }

    public void setStartParticleSize(float startParticleSize) {
        this.startParticleSize = startParticleSize;
    }

    public float getStartParticleSizeVar() {
        return startParticleSizeVar;
    }

    public void setStartParticleSizeVar(float startParticleSizeVar) {
        this.startParticleSizeVar = startParticleSizeVar;
    }

    public float getEndParticleSize() {
        return endParticleSize;
    }

    public void setEndParticleSize(float endParticleSize) {
        this.endParticleSize = endParticleSize;
    }

    public float getEndParticleSizeVar() {
        return endParticleSizeVar;
    }

    public void setEndParticleSizeVar(float endParticleSizeVar) {
        this.endParticleSizeVar = endParticleSizeVar;
    }

    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public float getAngleVar() {
        return angleVar;
    }

    public void setAngleVar(float angleVar) {
        this.angleVar = angleVar;
    }

    public float getStartSpain() {
        return startSpain;
    }

    public void setStartSpain(float startSpain) {
        this.startSpain = startSpain;
    }

    public float getStartSpainVar() {
        return startSpainVar;
    }

    public void setStartSpainVar(float startSpainVar) {
        this.startSpainVar = startSpainVar;
    }

    public float getEndSpain() {
        return endSpain;
    }

    public void setEndSpain(float endSpain) {
        this.endSpain = endSpain;
    }

    public float getEndSpainVar() {
        return endSpainVar;
    }

    public void setEndSpainVar(float endSpainVar) {
        this.endSpainVar = endSpainVar;
    }

    /**
     * Returns the live PointF, so changes to it alter this config and the next getConfig result.
     */
    public PointF getCenter() {
        return center;
    }

    /**
     * Stores the caller's PointF as is; that same object is later passed to the gravity setters in
     * getConfig.
     */
    public void setCenter(PointF center) {
        this.center = center;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public float getDistanceVar() {
        return distanceVar;
    }

    public void setDistanceVar(float distanceVar) {
        this.distanceVar = distanceVar;
    }

    public float getRadialAccel() {
        return radialAccel;
    }

    public void setRadialAccel(float radialAccel) {
        this.radialAccel = radialAccel;
    }

    public float getRadialAccelVar() {
        return radialAccelVar;
    }

    public void setRadialAccelVar(float radialAccelVar) {
        this.radialAccelVar = radialAccelVar;
    }

    public float getTangentialAccel() {
        return tangentialAccel;
    }

    public void setTangentialAccel(float tangentialAccel) {
        this.tangentialAccel = tangentialAccel;
    }

    public float getTangentialAccelVar() {
        return tangentialAccelVar;
    }

    public void setTangentialAccelVar(float tangentialAccelVar) {
        this.tangentialAccelVar = tangentialAccelVar;
    }

    public float getMinRadius() {
        return minRadius;
    }

    public void setMinRadius(float minRadius) {
        this.minRadius = minRadius;
    }

    public float getMinRadiusVar() {
        return minRadiusVar;
    }

    public void setMinRadiusVar(float minRadiusVar) {
        this.minRadiusVar = minRadiusVar;
    }

    public float getMaxRadius() {
        return maxRadius;
    }

    public void setMaxRadius(float maxRadius) {
        this.maxRadius = maxRadius;
    }

    public float getMaxRadiusVar() {
        return maxRadiusVar;
    }

    public void setMaxRadiusVar(float maxRadiusVar) {
        this.maxRadiusVar = maxRadiusVar;
    }

    public float getRotatePerSecond() {
        return rotatePerSecond;
    }

    public void setRotatePerSecond(float rotatePerSecond) {
        this.rotatePerSecond = rotatePerSecond;
    }

    public float getRotatePerSecondVar() {
        return rotatePerSecondVar;
    }

    public void setRotatePerSecondVar(float rotatePerSecondVar) {
        this.rotatePerSecondVar = rotatePerSecondVar;
    }

    public boolean isRotationIsDir() {
        return rotationIsDir;
    }

    public void setRotationIsDir(boolean rotationIsDir) {
        this.rotationIsDir = rotationIsDir;
    }

    public boolean isyCoordFlipped() {
        return yCoordFlipped;
    }

    public void setyCoordFlipped(boolean yCoordFlipped) {
        this.yCoordFlipped = yCoordFlipped;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content mask is 0.
        return 0;
    }

    /**
     * Writes the header first, then every field in a fixed order that readFromParcel mirrors one
     * to one; adding, removing or reordering a write needs the same change in readFromParcel, or
     * every later value lands in the wrong field. The flags argument is only passed on to the
     * nested PointF writes.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Marker that lets readFromParcel tell headed data from the older layout that begins
        // directly with framePath.
        parcel.writeString(VER_TAG);
        // Version 1 means the spread point follows right after this int.
        parcel.writeInt(VER);
            // May be null; Parcel records a null entry that reads back as null.
            parcel.writeParcelable(mSourcePositionVar,i);
        parcel.writeString(this.framePath);
        parcel.writeString(this.maskPath);
        parcel.writeByte(this.atlas ? (byte) 1 : (byte) 0);
        parcel.writeInt(this.blendFunc);
        parcel.writeInt(this.sourceRendingMode);
        parcel.writeInt(this.emitterType);
        parcel.writeInt(this.startColor);
        parcel.writeInt(this.startColorVar);
        parcel.writeInt(this.endColor);
        parcel.writeInt(this.endColorVar);
        parcel.writeFloat(this.duration);
        parcel.writeFloat(this.life);
        parcel.writeFloat(this.lifeVar);
        parcel.writeInt(this.maxParticles);
        parcel.writeFloat(this.startParticleSize);
        parcel.writeFloat(this.startParticleSizeVar);
        parcel.writeFloat(this.endParticleSize);
        parcel.writeFloat(this.endParticleSizeVar);
        parcel.writeFloat(this.angle);
        parcel.writeFloat(this.angleVar);
        parcel.writeFloat(this.startSpain);
        parcel.writeFloat(this.startSpainVar);
        parcel.writeFloat(this.endSpain);
        parcel.writeFloat(this.endSpainVar);
        // center also goes through writeParcelable, so a null center round-trips as null.
        parcel.writeParcelable(this.center, i);
        parcel.writeFloat(this.distance);
        parcel.writeFloat(this.distanceVar);
        parcel.writeFloat(this.radialAccel);
        parcel.writeFloat(this.radialAccelVar);
        parcel.writeFloat(this.tangentialAccel);
        parcel.writeFloat(this.tangentialAccelVar);
        parcel.writeFloat(this.minRadius);
        parcel.writeFloat(this.minRadiusVar);
        parcel.writeFloat(this.maxRadius);
        parcel.writeFloat(this.maxRadiusVar);
        parcel.writeFloat(this.rotatePerSecond);
        parcel.writeFloat(this.rotatePerSecondVar);
        // Booleans take one byte each, 1 for true; the reader treats any nonzero byte as true.
        parcel.writeByte(this.rotationIsDir ? (byte) 1 : (byte) 0);
        parcel.writeByte(this.yCoordFlipped ? (byte) 1 : (byte) 0);
    }

    /**
     * Fills this instance from the parcel's current position, overwriting every parcelled field;
     * the cached Config is left as it was.
     */
    public void readFromParcel(Parcel parcel) {
        // Remembered so the position can be restored if the first string turns out not to be the
        // marker.
        int position = parcel.dataPosition();
        // Reading the first string advances the parcel whether or not it matches.
        boolean newVer = VER_TAG.equals(parcel.readString());
        if (newVer) {
            //版本号
            int ver = parcel.readInt();
            // Headed data with a version below 1 carries no spread point, and mSourcePositionVar
            // is then left unchanged.
            if (ver >= 1){
                mSourcePositionVar = parcel.readParcelable(PointF.class.getClassLoader());
            }
        } else {
            //旧数据没有版本标记，回到起始位置读取
            parcel.setDataPosition(position);
            // Headerless data: the parcel was rewound, so the string just consumed is read again
            // as framePath below, and the spread is cleared because that layout has none. Example:
            // old data beginning with a frame path string fails the equals check, the position
            // returns to its start, and framePath receives that string.
            mSourcePositionVar = null;
        }

        // From here the reads follow writeToParcel in the same order and with the same types; a
        // mismatch would shift every later value.
        this.framePath = parcel.readString();
        this.maskPath = parcel.readString();
        this.atlas = parcel.readByte() != 0;
        this.blendFunc = parcel.readInt();
        this.sourceRendingMode = parcel.readInt();
        this.emitterType = parcel.readInt();
        this.startColor = parcel.readInt();
        this.startColorVar = parcel.readInt();
        this.endColor = parcel.readInt();
        this.endColorVar = parcel.readInt();
        this.duration = parcel.readFloat();
        this.life = parcel.readFloat();
        this.lifeVar = parcel.readFloat();
        this.maxParticles = parcel.readInt();
        this.startParticleSize = parcel.readFloat();
        this.startParticleSizeVar = parcel.readFloat();
        this.endParticleSize = parcel.readFloat();
        this.endParticleSizeVar = parcel.readFloat();
        this.angle = parcel.readFloat();
        this.angleVar = parcel.readFloat();
        this.startSpain = parcel.readFloat();
        this.startSpainVar = parcel.readFloat();
        this.endSpain = parcel.readFloat();
        this.endSpainVar = parcel.readFloat();
        // Uses the PointF class loader to rebuild a new PointF, or null if null was written.
        this.center = parcel.readParcelable(PointF.class.getClassLoader());
        this.distance = parcel.readFloat();
        this.distanceVar = parcel.readFloat();
        this.radialAccel = parcel.readFloat();
        this.radialAccelVar = parcel.readFloat();
        this.tangentialAccel = parcel.readFloat();
        this.tangentialAccelVar = parcel.readFloat();
        this.minRadius = parcel.readFloat();
        this.minRadiusVar = parcel.readFloat();
        this.maxRadius = parcel.readFloat();
        this.maxRadiusVar = parcel.readFloat();
        this.rotatePerSecond = parcel.readFloat();
        this.rotatePerSecondVar = parcel.readFloat();
        this.rotationIsDir = parcel.readByte() != 0;
        this.yCoordFlipped = parcel.readByte() != 0;
    }

    /**
     * Lets Android rebuild instances from a Parcel; createFromParcel goes through the protected
     * constructor, so it handles both headed and headerless data.
     */
    public static final Creator<ParticleConfig> CREATOR = new Creator<ParticleConfig>() {
        @Override
        public ParticleConfig createFromParcel(Parcel in) {
            return new ParticleConfig(in);
        }

        @Override
        public ParticleConfig[] newArray(int size) {
            // Returns an array of nulls of the requested size for the Parcelable array machinery
            // to fill.
            return new ParticleConfig[size];
        }
    };
}
