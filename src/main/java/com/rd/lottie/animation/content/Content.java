package com.rd.lottie.animation.content;

import java.util.List;

/**
 * A drawn part of a shape layer.
 */
public interface Content {
    String getName();

    /**
     * Tells the content its neighbours in its group: contentsAfter are those listed before it in
     * the file, which a fill or stroke paints.
     */
    void setContents(List<Content> contentsBefore, List<Content> contentsAfter);
}
