package com.alvaza.models.customfilter;

/**
 * 已注册的自定义特效
 */
public interface IEffect {

    /**
     * @return 特效时长(秒)
     */
    float getDuration();

    /**
     * @return 注册后的特效ID
     */
    int getId();

    /**
     * @return 特效的代表颜色
     */
    int getColor();
}
