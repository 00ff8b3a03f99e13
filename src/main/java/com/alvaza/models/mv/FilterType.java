/*
 * String constants for filter types; ThemeAnimTracksInfo matches the deprecated buildin value
 * case-insensitively.
 */
package com.alvaza.models.mv;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 滤镜类型
 */
@Retention(RetentionPolicy.CLASS)
@interface FilterType {
    String FILTER_TYPE_VIDEO = "video";
    @Deprecated
    String FILTER_TYPE_BUILDIN = "buildin";
    @Deprecated
    String FILTER_TYPE_IMAGE = "image";
}
