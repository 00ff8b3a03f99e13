package com.pelvovik.model;

/**
 * A sticker or bubble style: its id (pid, the hash of its folder), code, online caption (url),
 * sort and resource ids, icon, local folder (config.json inside), whether it is downloaded, the
 * source picture size and the scale it asks for (disf, 0 for none).
 */
public class StyleInfo {
    public int pid;
    public String code;
    public String caption;
    public String category;
    public String resourceId;
    public String icon;
    public String mlocalpath;
    public boolean isdownloaded;
    public float srcWidth, srcHeight;
    public float disf;
    public final boolean isSub;
    public final boolean isNew;

    /**
     * @param isSub a subtitle (bubble) style rather than a sticker
     * @param isNew a style of the current (folder with config.json) kind
     */
    public StyleInfo(boolean isSub, boolean isNew) {
        this.isSub = isSub;
        this.isNew = isNew;
    }

    /**
     * Whether the style gives its own scale.
     */
    public boolean isSetSizeW() {
        return disf > 0;
    }
}
