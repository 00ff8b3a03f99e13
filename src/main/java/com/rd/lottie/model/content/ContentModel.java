package com.rd.lottie.model.content;

import com.rd.lottie.LottieDrawable;
import com.rd.lottie.animation.content.Content;
import com.rd.lottie.model.layer.BaseLayer;

/**
 * An item of a shape layer; it becomes the content that draws it, or null for an item that is
 * read by its group (a transform) or not drawn.
 */
public interface ContentModel {
    Content toContent(LottieDrawable drawable, BaseLayer layer);
}
