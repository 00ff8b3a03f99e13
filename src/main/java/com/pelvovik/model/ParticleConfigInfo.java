/*
 * Carries a particle package's settings as Gson parsed them and builds a new engine ParticleConfig
 * from them on every getConfig call, copying each field one to one. The package folder is set
 * through setLocalPath after parsing and serves only to make relative frame and mask paths
 * absolute. Until it is set, those paths go out as stored.
 */
package com.pelvovik.model;

import android.graphics.PointF;
import android.text.TextUtils;

import com.alvaza.models.ParticleConfig;

import java.io.File;

/**
 * config.json of a particle package (read with Gson, keys named as the fields): the emitter's
 * settings and the particle picture and mask, relative to the package folder, which is set
 * after parsing.
 */
public class ParticleConfigInfo {
    private String framePath;
    private String maskPath;
    private boolean atlas;
    private int blendFunc;
    private int sourceRendingMode;
    private int emitterType;
    private int startColor;
    private int startColorVar;
    private int endColor;
    private int endColorVar;
    /**
     * Keys missing from the JSON keep these initial values, because the class has an implicit
     * no-argument constructor that Gson runs before it fills the fields.
     */
    private float duration = -1;
    private float life = 0.5f;
    private float lifeVar;
    private int maxParticles = 100;
    private float startParticleSize = 0.05f;
    private float startParticleSizeVar;
    private float endParticleSize = -1f;
    private float endParticleSizeVar;
    private float angle;
    private float angleVar;
    private float startSpain;
    private float startSpainVar;
    private float endSpain;
    private float endSpainVar;
    private float distance;
    private float distanceVar;
    private float radialAccel;
    private float radialAccelVar;
    private float tangentialAccel;
    private float tangentialAccelVar;
    private float minRadius;
    private float minRadiusVar;
    private float maxRadius;
    private float maxRadiusVar;
    private float rotatePerSecond;
    private float rotatePerSecondVar;
    private boolean rotationIsDir;
    private boolean yCoordFlipped;
    /**
     * The package's own emitter origin, which getConfig uses when no center is passed; both stay
     * 0.5 if the JSON omits them.
     */
    private float centerX = 0.5f, centerY = 0.5f;
    /**
     * transient keeps Gson from reading or writing this field, so the folder never comes from
     * config.json and must be set with setLocalPath.
     */
    private transient String mLocalPath;

    public String getLocalPath() {
        return mLocalPath;
    }

    public void setLocalPath(String localPath) {
        mLocalPath = localPath;
    }

    /**
     * Returns the path unchanged when it is empty, when no folder is set, or when it is already
     * absolute; otherwise it joins the path to the folder. With folder /sdcard/p, frame.png
     * becomes /sdcard/p/frame.png, while /x/frame.png stays as it is.
     */
    private String resolve(String path) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(mLocalPath) || new File(path).isAbsolute()) {
            return path;
        }
        return new File(mLocalPath, path).getAbsolutePath();
    }

    /**
     * A new engine config from the package.
     *
     * @param center where the particles come from (0-1); null for the package's own
     */
    public ParticleConfig getConfig(PointF center) {
        ParticleConfig config = new ParticleConfig();
        config.setFramePath(resolve(framePath));
        config.setMaskPath(resolve(maskPath));
        config.setAtlas(atlas);
        config.setBlendFunc(blendFunc);
        config.setSourceRendingMode(sourceRendingMode);
        config.setEmitterType(emitterType);
        config.setStartColor(startColor);
        config.setStartColorVar(startColorVar);
        config.setEndColor(endColor);
        config.setEndColorVar(endColorVar);
        config.setDuration(duration);
        config.setLife(life);
        config.setLifeVar(lifeVar);
        config.setMaxParticles(maxParticles);
        config.setStartParticleSize(startParticleSize);
        config.setStartParticleSizeVar(startParticleSizeVar);
        config.setEndParticleSize(endParticleSize);
        config.setEndParticleSizeVar(endParticleSizeVar);
        config.setAngle(angle);
        config.setAngleVar(angleVar);
        config.setStartSpain(startSpain);
        config.setStartSpainVar(startSpainVar);
        config.setEndSpain(endSpain);
        config.setEndSpainVar(endSpainVar);
        config.setDistance(distance);
        config.setDistanceVar(distanceVar);
        config.setRadialAccel(radialAccel);
        config.setRadialAccelVar(radialAccelVar);
        config.setTangentialAccel(tangentialAccel);
        config.setTangentialAccelVar(tangentialAccelVar);
        config.setMinRadius(minRadius);
        config.setMinRadiusVar(minRadiusVar);
        config.setMaxRadius(maxRadius);
        config.setMaxRadiusVar(maxRadiusVar);
        config.setRotatePerSecond(rotatePerSecond);
        config.setRotatePerSecondVar(rotatePerSecondVar);
        config.setRotationIsDir(rotationIsDir);
        config.setyCoordFlipped(yCoordFlipped);
        // A new PointF is made in both cases, so the engine config never shares the caller's
        // point, and a later change to the caller's object leaves the config alone.
        config.setCenter(center != null ? new PointF(center.x, center.y) : new PointF(centerX, centerY));
        return config;
    }
}
