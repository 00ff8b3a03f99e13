/*
 * Renders a string into a bitmap the size of a TextLayout. The text is wrapped to the area inside
 * the padding and centered vertically. For vertical layouts every character is put on its own line
 * first. An optional border paint is drawn first and the fill paint over it, both clipped to the
 * content area.
 */
package com.alvaza.utils.internal;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.alvaza.graphics.BitmapEx;
import com.alvaza.models.TextLayout;

/**
 * 文字绘制为图片（AE 模板中的文字层）：按 TextLayout 的区域、内边距、对齐与横竖排换行，先描边后填充
 */
public class Text2Bitmap {

    /**
     * Created on first use; the class holds no other state, so one instance is shared.
     */
    private static Text2Bitmap sInstance;

    public static synchronized Text2Bitmap getInstance() {
        if (sInstance == null) {
            sInstance = new Text2Bitmap();
        }
        return sInstance;
    }

    private Text2Bitmap() {
    }

    /**
     * @param layout      区域与排版
     * @param text        文字
     * @param paint       填充画笔
     * @param borderPaint 描边画笔，可为 null
     * @return 图片，大小为 layout 的宽高；无文字或区域为空时返回 null
     */
    public BitmapEx fixAETextEx(TextLayout layout, String text, Paint paint, Paint borderPaint) {
        if (layout == null || TextUtils.isEmpty(text) || paint == null
                || layout.getWidth() <= 0 || layout.getHeight() <= 0) {
            return null;
        }
        // A null padding counts as zero on every side.
        Rect padding = layout.getPadding() != null ? layout.getPadding() : new Rect();
        // The content area is at least 1 pixel: width 100 with padding 60 + 60 gives 1.
        int contentWidth = Math.max(1, layout.getWidth() - padding.left - padding.right);
        int contentHeight = Math.max(1, layout.getHeight() - padding.top - padding.bottom);
        String content = layout.isVertical() ? toVertical(text) : text;
        Layout.Alignment alignment = getAlignment(layout.getAlignment());

        // The bitmap covers the whole layout including padding; the padding stays transparent.
        Bitmap bitmap = Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.save();
        // The clip hides lines that would spill past the content area.
        canvas.clipRect(padding.left, padding.top, padding.left + contentWidth, padding.top + contentHeight);
        // The border goes down first so the fill lies on top of it. Each paint is copied into a
        // TextPaint, so the caller's paints are not changed.
        if (borderPaint != null) {
            drawText(canvas, content, new TextPaint(borderPaint), contentWidth, contentHeight, alignment, padding);
        }
        drawText(canvas, content, new TextPaint(paint), contentWidth, contentHeight, alignment, padding);
        canvas.restore();
        return BitmapEx.createBitmap(bitmap);
    }

    private static void drawText(Canvas canvas, String text, TextPaint paint, int width, int height,
                                 Layout.Alignment alignment, Rect padding) {
        // Wrapped to the content width, with no extra line spacing and no font padding.
        StaticLayout staticLayout = new StaticLayout(text, paint, width, alignment, 1.0f, 0f, false);
        // 竖直方向居中
        float top = padding.top + Math.max(0, (height - staticLayout.getHeight()) / 2f);
        canvas.save();
        canvas.translate(padding.left, top);
        staticLayout.draw(canvas);
        canvas.restore();
    }

    /**
     * 竖排：每个字一行
     */
    private static String toVertical(String text) {
        StringBuilder sb = new StringBuilder(text.length() * 2);
        // Steps by code point, so a surrogate pair such as an emoji stays on one line.
        for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
            int c = text.codePointAt(i);
            // Existing line breaks are dropped, so "ab\nc" becomes "a\nb\nc".
            if (c == '\n') {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.appendCodePoint(c);
        }
        return sb.toString();
    }

    /**
     * Right maps to ALIGN_OPPOSITE and left to ALIGN_NORMAL; any other value, including null, is
     * centered.
     */
    private static Layout.Alignment getAlignment(TextLayout.Alignment alignment) {
        if (alignment == TextLayout.Alignment.right) {
            return Layout.Alignment.ALIGN_OPPOSITE;
        } else if (alignment == TextLayout.Alignment.left) {
            return Layout.Alignment.ALIGN_NORMAL;
        }
        return Layout.Alignment.ALIGN_CENTER;
    }
}
