package com.pelvovik.model;

/**
 * An entry shown by a picture and a name (a clip or pip to pick, a blend mode), with the id of
 * what it stands for and whether it is chosen.
 */
public class CoverInfo {
    private final String mPath;
    private final String mName;
    private int mId;
    private boolean mChoose;

    public CoverInfo(String path, String name) {
        mPath = path;
        mName = name;
    }

    public String getPath() {
        return mPath;
    }

    public String getName() {
        return mName;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public boolean isChoose() {
        return mChoose;
    }

    public void setChoose(boolean choose) {
        mChoose = choose;
    }
}
