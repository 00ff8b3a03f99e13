/*
 * Six constants; ordinal() follows this declaration order, so reordering them changes it.
 */
package com.dalrivio.camera.model;

/**
 * 粒子发射点跟随的检测部位：眼睛、嘴巴（人脸），手指、比心、点赞（手势）
 */
public enum DetectionPoint {
    eyeLeft,
    eyeRight,
    mouth,
    handPoint,
    lovePoint,
    handGood
}
