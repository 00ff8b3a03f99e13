package com.pelvovik.model;

import java.io.File;

/**
 * A font picked from the list: its id and the font file used. A downloaded font without a font
 * extension is used from a copy named with ".ttf" beside it.
 */
public class FontInfo {
    private final String mId;
    private final String mLocalPath;

    public FontInfo(ICategoryApi item) {
        mId = item.getId();
        String path = item.getLocalPath();
        if (path != null) {
            String lower = path.toLowerCase();
            if (!lower.endsWith(".ttf") && !lower.endsWith(".otf")) {
                File file = new File(path);
                path = new File(file.getParent(), file.getName() + ".ttf").getAbsolutePath();
            }
        }
        mLocalPath = path;
    }

    public String getId() {
        return mId;
    }

    public String getLocalPath() {
        return mLocalPath;
    }
}
