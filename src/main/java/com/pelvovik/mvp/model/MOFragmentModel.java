/*
 * Builds the starting list of region models, one per DewatermarkObject.Type value in declaration
 * order. Each model holds its own copy of one centered rectangle, given as fractions of the
 * preview, that is square in pixels.
 */
package com.pelvovik.mvp.model;

import android.graphics.RectF;

import com.alvaza.models.DewatermarkObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 去水印 (局部虚化、马赛克、去水印) 的默认样式: 按类型顺序, 每种一个居中的方框
 */
public class MOFragmentModel {

    /**
     * 默认方框的边长占预览短边的比例
     */
    private static final float SIDE = 0.3f;

    /**
     * Preview size in pixels, used only to turn the square's side into width and height fractions.
     */
    private final int mWidth;
    private final int mHeight;

    /**
     * @param width  预览的宽
     * @param height 预览的高
     */
    public MOFragmentModel(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * @return 每种类型一个 (下标即类型的 ordinal: 虚化、马赛克、去水印)
     */
    public List<MOModel> getData() {
        List<MOModel> list = new ArrayList<>();
        RectF rectF = getDefaultRectF();
        for (DewatermarkObject.Type type : DewatermarkObject.Type.values()) {
            // Each model gets its own RectF copy, so moving one model's region leaves the others
            // where they are.
            list.add(new MOModel(type, new RectF(rectF)));
        }
        return list;
    }

    /**
     * A square on screen: SIDE of the shorter side, centred, as fractions of the preview.
     */
    private RectF getDefaultRectF() {
        float w = SIDE;
        float h = SIDE;
        // For 1080x1920 the side is 324, so w is 0.3 and h is 0.16875, giving a rectangle from
        // (0.35, 0.415625) to (0.65, 0.584375). A zero or negative size keeps 0.3 for both.
        if (mWidth > 0 && mHeight > 0) {
            float side = Math.min(mWidth, mHeight) * SIDE;
            w = side / mWidth;
            h = side / mHeight;
        }
        return new RectF(0.5f - w / 2, 0.5f - h / 2, 0.5f + w / 2, 0.5f + h / 2);
    }

    public static class MOModel {
        private final DewatermarkObject.Type mType;
        private final RectF mRectF;

        public MOModel(DewatermarkObject.Type type, RectF rectF) {
            mType = type;
            mRectF = rectF;
        }

        public DewatermarkObject.Type getType() {
            return mType;
        }

        /**
         * 显示区 (0..1)
         */
        public RectF getRectF() {
            // The stored instance itself is returned, so a caller that changes it changes this
            // model.
            return mRectF;
        }
    }
}
