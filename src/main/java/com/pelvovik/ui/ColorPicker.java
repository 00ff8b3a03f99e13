package com.pelvovik.ui;

/**
 * 取色回调
 */
public class ColorPicker {

    public interface IColorListener {
        /**
         * @param color    选中的颜色
         * @param position 颜色的位置
         */
        void getColor(int color, int position);
    }
}
