package com.rd.lottie.animation.content;

import com.alvaza.graphics.Path;

/**
 * Content that gives an outline, in its group's space.
 */
public interface PathContent extends Content {
    Path getPath();
}
