/*
 * Clears the word selection held in wordId and then calls the inherited reset(); setCheckedStart
 * differs only in calling setOtherShow(true) before the reset.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 绘本页的拖动框：页内全部文字区域(宫格)都显示，wordId 为当前选中文字的id(-1 未选中)
 */
public class EditAllDragView extends EditDragView {

    public int wordId = -1;

    public EditAllDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 翻页、换背景等之后取消选中
     */
    public void setCheckedPosition() {
        wordId = -1;
        reset();
    }

    /**
     * 开始选择：显示页内全部区域，尚未选中
     */
    public void setCheckedStart() {
        wordId = -1;
        setOtherShow(true);
        reset();
    }
}
