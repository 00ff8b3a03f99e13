package com.pelvovik.model;

import com.pelvovik.ui.mask.MaskRender;

/**
 * A mask shape in the list: its name, icon and the render that draws and edits it.
 */
public class MaskInfo {
    private final String mName;
    private final int mDrawbleId;
    private final MaskRender mMaskRender;

    public MaskInfo(String name, int drawbleId, MaskRender maskRender) {
        mName = name;
        mDrawbleId = drawbleId;
        mMaskRender = maskRender;
    }

    public String getName() {
        return mName;
    }

    public int getDrawbleId() {
        return mDrawbleId;
    }

    public MaskRender getMaskRender() {
        return mMaskRender;
    }
}
