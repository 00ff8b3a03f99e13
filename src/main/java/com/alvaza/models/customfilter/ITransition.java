package com.alvaza.models.customfilter;

import com.alvaza.models.TransitionType;

/**
 * 已注册的自定义转场
 */
public interface ITransition {

    /**
     * @return 注册后的转场ID,内置转场时无效
     */
    int getId();

    /**
     * @return 内置转场类型
     */
    TransitionType getTransitionType();
}
