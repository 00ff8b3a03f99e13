/*
 * Kinds of media info refresh: all, position, filter or timeline.
 */
package com.alvaza.models;

/**
 * 媒体信息刷新状态
 */
public enum MediaRefreshType {
    ALL, POSITION, FILTER, TIMELINE;
}
