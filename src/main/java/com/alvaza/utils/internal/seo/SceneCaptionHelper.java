/*
 * ISEOSource that, instead of a view, holds sources as children of one MGroup. Every add or remove
 * rebuilds that group right away.
 */
package com.alvaza.utils.internal.seo;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;

public class SceneCaptionHelper implements ISEOSource {
    private static final String TAG = "SceneCaptionHelper";
    /**
     * May be null, in which case each method only returns its fixed value.
     */
    private MGroup mMGroup;
    public SceneCaptionHelper(MGroup MGroup) {
        this.mMGroup = MGroup;
    }

    @Override
    public boolean addOrUpdateSource(VisualM visualM, boolean prepare) {
        if(null != visualM && null != mMGroup){
            mMGroup.addChild(visualM);
            mMGroup.rebuild(prepare);
        }
        return true;
    }

    @Override
    public boolean addOrUpdateSource(VisualM source, VisualM before, boolean rebuild, boolean prepare) {
        if(null != source && null != mMGroup){
            mMGroup.addChild(source);
            mMGroup.rebuild(prepare);
        }
        return false;
    }

    @Override
    public boolean removePreparedSource(VisualM visualM, boolean rebuild) {
        if(null != visualM && null != mMGroup){
            mMGroup.removeChild(visualM);
            mMGroup.rebuild(rebuild);
        }
        return true;
    }

    @Override
    public void refresh() {
        if(null != mMGroup){
            mMGroup.rebuild(true);
        }
    }
}
