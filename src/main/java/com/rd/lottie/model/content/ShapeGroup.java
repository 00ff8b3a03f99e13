/*
 * Model of a group of shape items kept in file order, which may hold a transform and nested
 * groups. toContent hands the group, the drawable and the layer to a new ContentGroup.
 */
package com.rd.lottie.model.content;

import com.rd.lottie.LottieDrawable;
import com.rd.lottie.animation.content.Content;
import com.rd.lottie.animation.content.ContentGroup;
import com.rd.lottie.model.layer.BaseLayer;

import java.util.List;

public class ShapeGroup implements ContentModel {
    private final String name;
    private final List<ContentModel> items;
    private final boolean hidden;

    public ShapeGroup(String name, List<ContentModel> items, boolean hidden) {
        this.name = name;
        // The list is kept, not copied, so later changes to it reach the group.
        this.items = items;
        this.hidden = hidden;
    }

    public String getName() {
        return name;
    }

    public List<ContentModel> getItems() {
        return items;
    }

    public boolean isHidden() {
        return hidden;
    }

    @Override
    public Content toContent(LottieDrawable drawable, BaseLayer layer) {
        return new ContentGroup(drawable, layer, this);
    }
}
