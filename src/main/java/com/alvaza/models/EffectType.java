package com.alvaza.models;

/**
 * 时间特效类型
 */
public enum EffectType {
    /**
     * 无
     */
    NONE,
    /**
     * 慢动作
     */
    SLOW,
    /**
     * 倒放
     */
    REVERSE,
    /**
     * 反复
     */
    REPEAT,
    /**
     * 抖动
     */
    TREMBLE,
    /**
     * 聚光灯
     */
    SPOTLIGHT,
    /**
     * 心跳
     */
    HEARTBEAT,
    /**
     * 灵魂出窍
     */
    AWAKENE
}
