/*
 * Holds a single untyped Object that callers set and read back.
 */
package com.alvaza.models;

/**
 * 保存特效附带的资源数据
 */
public interface EffectResourceStore {

    void setData(Object data);

    Object getData();
}
