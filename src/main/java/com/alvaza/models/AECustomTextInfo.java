/*
 * Holds a replacement text and its end time for one text layer of an AE template. Both fields are
 * final and have no setters, so changing either one needs a new instance.
 */
package com.alvaza.models;

/**
 * AE模板中定制的文字:替换的文字内容和显示的结束时间(秒)。文字层的显示时长按结束时间延长或缩短
 */
public class AECustomTextInfo {

    private final String text;
    private final float endTime;

    /**
     * @param text    文字内容
     * @param endTime 结束时间(秒)
     */
    public AECustomTextInfo(String text, float endTime) {
        this.text = text;
        this.endTime = endTime;
    }

    public String getText() {
        return text;
    }

    /**
     * @return 结束时间(秒)
     */
    public float getEndTime() {
        return endTime;
    }
}
