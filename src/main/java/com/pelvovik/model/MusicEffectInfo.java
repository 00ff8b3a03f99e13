package com.pelvovik.model;

/**
 * 变声: a voice effect's name and its MusicFilterType ordinal.
 */
public class MusicEffectInfo {
    private final String mName;
    private final int mTypeId;

    public MusicEffectInfo(String name, int typeId) {
        mName = name;
        mTypeId = typeId;
    }

    public String getName() {
        return mName;
    }

    public int getTypeId() {
        return mTypeId;
    }
}
