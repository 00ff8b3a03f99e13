/*
 * Groups the rendered pieces of one caption under an id: a list of SEO captions, a list of
 * LabelObjects and a list of SEO mask captions, each handed in through its setter. getInsertAt and
 * getAfterInsertAt pick the first and last element across the caption and label lists. recycle
 * releases every element of all three lists and then drops the lists.
 */
package com.alvaza.models.caption;

import com.alvaza.internal.editor.modal.LabelObject;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VisualM;

import java.util.ArrayList;
import java.util.List;

/**
 * 字幕 动画
 */
public class CaptionSeo {

    private final String mId;// seo的id

    private List<SEO> captionList;// 字幕
    private ArrayList<LabelObject> labelObjectList;// 字幕
    private List<SEO> maskCaption; // 字幕mask

    public CaptionSeo(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    /**
     * Prefers the first caption and falls back to the first label object; returns null when both
     * lists are null or empty.
     */
    public VisualM getInsertAt() {
        if (captionList != null && captionList.size() > 0) {
            return captionList.get(0);
        }
        if (labelObjectList != null && labelObjectList.size() > 0) {
            return labelObjectList.get(0);
        }
        return null;
    }

    /**
     * Checks the lists in the reverse order of getInsertAt: the last label object first, then the
     * last caption.
     */
    public VisualM getAfterInsertAt() {
        if (labelObjectList != null && labelObjectList.size() > 0) {
            return labelObjectList.get(labelObjectList.size() - 1);
        }
        if (captionList != null && captionList.size() > 0) {
            return captionList.get(captionList.size() - 1);
        }
        return null;
    }

    public List<SEO> getCaptionList() {
        return captionList;
    }

    public void setCaptionList(List<SEO> captionList) {
        this.captionList = captionList;
    }

    public ArrayList<LabelObject> getLabelObjectList() {
        return labelObjectList;
    }

    public void setLabelObjectList(ArrayList<LabelObject> labelObjectList) {
        this.labelObjectList = labelObjectList;
    }

    public List<SEO> getMaskCaption() {
        return maskCaption;
    }

    public void setMaskCaption(List<SEO> captionList) {
        this.maskCaption = captionList;
    }


    /**
     * Afterwards all three getters return null, and a second call recycles nothing because the
     * lists are gone.
     */
    public void recycle() {
        if (captionList != null) {
            for (SEO caption : captionList) {
                caption.recycle();
            }
        }
        if (labelObjectList != null) {
            for (LabelObject labelObject : labelObjectList) {
                labelObject.recycle();
            }
        }
        if (maskCaption != null) {
            for (SEO caption : maskCaption) {
                caption.recycle();
            }
        }
        captionList = null;
        labelObjectList = null;
        maskCaption = null;
    }

    @Override
    public String toString() {
        // Mask captions are not included in the text.
        return "CaptionSeo{" +
                "mId='" + mId + '\'' +
                ", captionList=" + captionList +
                ", labelObjectList=" + labelObjectList +
                '}';
    }
}
