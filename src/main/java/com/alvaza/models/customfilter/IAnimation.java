package com.alvaza.models.customfilter;

/**
 * 已注册的自定义动画
 */
public interface IAnimation {

    /**
     * @return 注册后的动画ID
     */
    int getId();

    /**
     * @return 是否作用于整个画面
     */
    boolean isApplyScreen();

    /**
     * @return 是否为卡拉OK(逐字)动画
     */
    boolean isKok();

    /**
     * @return 是否为手写(描绘)模式
     */
    boolean isPaintMode();

    /**
     * @return 手写模式的书写方式
     */
    int getWritingMode();
}
