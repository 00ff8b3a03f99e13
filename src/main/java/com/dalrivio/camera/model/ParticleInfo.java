/*
 * Data holder for one particle scene: its sort, the raw network data it was built from, display
 * fields, a local or asset path, the particle items to draw, and which detectors it needs. Code in
 * the same package can also set the package-private fields directly.
 */
package com.dalrivio.camera.model;

import java.util.ArrayList;
import java.util.List;

public class ParticleInfo {
    public static final int FACE_DETECCT = 1;
    /**
     * The detector flags are separate bits, 1 and 2, so both can be combined into one detector
     * value of 3.
     */
    public static final int HAND_DETECCT = FACE_DETECCT << 1;
    String sort;//场景分类
    String networkData;//网络数据
    /**
     * Starts as an empty list, so the getter returns a list until a setter replaces it; the setter
     * keeps the caller's list object, so later changes to that list show here.
     */
    private List<ParticleItem> mParticleItems = new ArrayList<>();
    private int nDetector = 0;//需要检测的类型
    String localPath;//本地路径
    String name, cover, assetPath; //名称，封面，assets路径

    public ParticleInfo(String sort, String networkData) {
        this.sort = sort;
        this.networkData = networkData;
    }

    public String getSort() {
        return sort;
    }

    public List<ParticleItem> getParticleItems() {
        return mParticleItems;
    }

    public void setParticleItems(List<ParticleItem> particleItems) {
        mParticleItems = particleItems;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getNetworkData() {
        return networkData;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getAssetPath() {
        return assetPath;
    }

    public void setAssetPath(String assetPath) {
        this.assetPath = assetPath;
    }

    public int getDetector() {
        return nDetector;
    }

    public void setDetector(int detector) {
        nDetector = detector;
    }

    @Override
    public String toString() {
        return "ParticleInfo{" +
                "sort='" + sort + '\'' +
                ", networkData='" + networkData + '\'' +
                ", mParticleItems=" + mParticleItems +
                ", localPath='" + localPath + '\'' +
                ", name='" + name + '\'' +
                ", cover='" + cover + '\'' +
                ", assetPath='" + assetPath + '\'' +
                '}';
    }
}
