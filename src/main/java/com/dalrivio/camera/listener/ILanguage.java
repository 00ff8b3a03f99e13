/*
 * Single-method contract exposing a boolean language flag through isEn.
 */
package com.dalrivio.camera.listener;

public interface ILanguage {
    /**
     * 是否是英文
     */
    boolean isEn();

}
