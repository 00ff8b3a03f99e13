/*
 * Data holder for one particle item: its source list, a particle model object, the tone flag, a
 * source path and a detection point.
 */
package com.dalrivio.camera.model;

import com.alvaza.models.Particle;

import java.util.List;

public class ParticleItem {
    private DetectionPoint mDetectionPoint;

    List<ParticleSource> sourceList;
    /**
     * Created with the item and has no setter, so callers configure the particle by changing the
     * object returned from getParticle.
     */
    Particle particle = new Particle();
    boolean isTone; // 是否需要渲染调色
    String sourcePath;

    public List<ParticleSource> getSourceList() {
        return sourceList;
    }

    public void setSourceList(List<ParticleSource> sourceList) {
        this.sourceList = sourceList;
    }

    public Particle getParticle() {
        return particle;
    }

    public boolean isTone() {
        return isTone;
    }

    public void setTone(boolean tone) {
        isTone = tone;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }


    public DetectionPoint getDetectionPoint() {
        return mDetectionPoint;
    }

    public void setDetectionPoint(DetectionPoint detectionPoint) {
        mDetectionPoint = detectionPoint;
    }

    @Override
    public String toString() {
        return "ParticleItem{" +
                "mFacePoint=" + mDetectionPoint +
                ", sourceList=" + sourceList +
                ", particle=" + particle +
                ", isTone=" + isTone +
                ", sourcePath='" + sourcePath + '\'' +
                '}';
    }
}
