/*
 * Holds the drawable contents of one shape group and applies the group's transform to them. The
 * constructor turns each model item into content, but an AnimatableTransform item becomes the
 * group's transform rather than content. Drawing, path building and bounds all walk the contents
 * from last to first under that transform. setContents hands each child the contents around it,
 * and resolveKeyPath walks the group tree to collect the parts a key path names.
 */
package com.rd.lottie.animation.content;

import android.graphics.RectF;

import com.rd.lottie.LottieDrawable;
import com.rd.lottie.animation.keyframe.TransformKeyframeAnimation;
import com.rd.lottie.model.KeyPath;
import com.rd.lottie.model.animatable.AnimatableTransform;
import com.rd.lottie.model.content.ContentModel;
import com.rd.lottie.model.content.ShapeGroup;
import com.rd.lottie.model.layer.BaseLayer;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Matrix;
import com.alvaza.graphics.Path;

import java.util.ArrayList;
import java.util.List;

/**
 * A shape group: its contents under its own transform. The first listed content lies on top, so
 * the contents draw from the last to the first.
 */
public class ContentGroup implements DrawingContent, PathContent {
    private static final String CONTAINER = "__container";
    private final Matrix matrix = new Matrix();
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private final String name;
    private final boolean hidden;
    private final List<Content> contents = new ArrayList<>();
    private final TransformKeyframeAnimation transformAnimation;

    public ContentGroup(LottieDrawable lottieDrawable, BaseLayer layer, ShapeGroup shapeGroup) {
        name = shapeGroup.getName();
        hidden = shapeGroup.isHidden();
        TransformKeyframeAnimation transform = null;
        // When several items are transforms, the last one wins, though each still adds its
        // animations to the layer.
        for (ContentModel item : shapeGroup.getItems()) {
            if (item instanceof AnimatableTransform) {
                transform = ((AnimatableTransform) item).createAnimation();
                transform.addAnimationsToLayer(layer);
                continue;
            }
            // toContent may give null, and such items are left out of contents.
            Content content = item.toContent(lottieDrawable, layer);
            if (content != null) {
                contents.add(content);
            }
        }
        transformAnimation = transform;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setContents(List<Content> contentsBefore, List<Content> contentsAfter) {
        // Each content learns the contents listed before it in this group
        List<Content> myContentsBefore = new ArrayList<>(contentsBefore.size() + contents.size());
        myContentsBefore.addAll(contentsBefore);
        for (int i = contents.size() - 1; i >= 0; i--) {
            Content content = contents.get(i);
            // For its second list, content i gets a view of entries 0..i-1 of this group's list:
            // with three contents, content 2 gets [0,1] and content 0 an empty list.
            content.setContents(myContentsBefore, contents.subList(0, i));
            myContentsBefore.add(content);
        }
    }

    private Matrix getTransformMatrix() {
        if (transformAnimation != null) {
            return transformAnimation.getMatrix();
        }
        matrix.reset();
        return matrix;
    }

    @Override
    public Path getPath() {
        path.reset();
        // A hidden group contributes an empty path, the one just reset.
        if (hidden) {
            return path;
        }
        Matrix transform = getTransformMatrix();
        for (int i = contents.size() - 1; i >= 0; i--) {
            Content content = contents.get(i);
            if (content instanceof PathContent) {
                // Each child path is added through the group transform, so the returned path is in
                // the parent's space; the same path object is reused on every call.
                path.addPath(((PathContent) content).getPath(), transform);
            }
        }
        return path;
    }

    @Override
    public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        if (hidden) {
            return;
        }
        // A copy, so the caller's matrix is left unchanged.
        Matrix groupMatrix = new Matrix(parentMatrix);
        int alpha = parentAlpha;
        if (transformAnimation != null) {
            groupMatrix.preConcat(transformAnimation.getMatrix());
            // Opacity is a percentage: 50 with a parent alpha of 255 gives (int)(0.5*255) = 127.
            alpha = (int) (transformAnimation.getOpacity() / 100f * parentAlpha);
        }
        for (int i = contents.size() - 1; i >= 0; i--) {
            Content content = contents.get(i);
            if (content instanceof DrawingContent) {
                ((DrawingContent) content).draw(canvas, groupMatrix, alpha);
            }
        }
    }

    @Override
    public void getBounds(RectF outBounds, Matrix parentMatrix, boolean applyParents) {
        Matrix groupMatrix = new Matrix(parentMatrix);
        if (transformAnimation != null) {
            groupMatrix.preConcat(transformAnimation.getMatrix());
        }
        outBounds.set(0, 0, 0, 0);
        // The first child's bounds replace the zeroed rect instead of joining it, so the box need
        // not include the origin; with no drawing children it stays 0,0,0,0.
        boolean first = true;
        for (int i = contents.size() - 1; i >= 0; i--) {
            Content content = contents.get(i);
            if (content instanceof DrawingContent) {
                ((DrawingContent) content).getBounds(rect, groupMatrix, applyParents);
                if (first) {
                    outBounds.set(rect);
                    first = false;
                } else {
                    outBounds.union(rect);
                }
            }
        }
    }

    /**
     * Adds to the accumulator the contents of this group the key path leads to. The container
     * group of a shape layer takes no key of its own.
     */
    public void resolveKeyPath(KeyPath keyPath, int depth, List<KeyPath> accumulator, KeyPath currentPartialKeyPath) {
        // For the container, children are matched at the depth the caller passed in.
        boolean container = CONTAINER.equals(name);
        if (!container) {
            if (!keyPath.matches(name, depth)) {
                return;
            }
            currentPartialKeyPath = currentPartialKeyPath.addKey(name);
            if (keyPath.fullyResolvesTo(name, depth)) {
                accumulator.add(currentPartialKeyPath.resolve(this));
            }
            // When the key path stops at this group, its children are not searched.
            if (!keyPath.propagateToChildren(name, depth)) {
                return;
            }
            depth += keyPath.incrementDepthBy(name, depth);
        }
        for (int i = 0; i < contents.size(); i++) {
            Content content = contents.get(i);
            if (content instanceof ContentGroup) {
                ((ContentGroup) content).resolveKeyPath(keyPath, depth, accumulator, currentPartialKeyPath);
            } else if (content.getName() != null && keyPath.fullyResolvesTo(content.getName(), depth)) {
                accumulator.add(currentPartialKeyPath.addKey(content.getName()).resolve(content));
            }
        }
    }
}
