/*
 * Source-only integer constants for the media kinds stored by ExtMediaObject.setMediaType.
 */
package com.alvaza.models.internal;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ExtMediaType {
	int TYPE_MEDIA = 0;	//正常媒体
	int TYPE_PIP = 1;  	//画中画
	int TYPE_BG_MEDIA = 2;//背景媒体

}
