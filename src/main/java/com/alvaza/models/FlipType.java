package com.alvaza.models;

/**
 * 翻转方式
 */
public enum FlipType {
    /**
     * 不翻转
     */
    FLIP_TYPE_NONE,
    /**
     * 水平翻转
     */
    FLIP_TYPE_HORIZONTAL,
    /**
     * 垂直翻转
     */
    FLIP_TYPE_VERTICAL,
    /**
     * 水平和垂直都翻转
     */
    FLIP_TYPE_VERTICAL_HORIZONTAL
}
