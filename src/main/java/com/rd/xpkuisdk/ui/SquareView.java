/*
 * A radio button drawn as a solid colored square, with a border when checked and an optional
 * centered caption. The caption text and fill color come from the SquareView styleable attributes,
 * and the fill falls back to the primary text color. onSizeChanged sizes the border rectangle that
 * onDraw uses.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.rd.xpkuisdk.ResourceIds;

public class SquareView extends RadioButton {
    private Paint textPaint;
    private Paint borderPaint;
    private String text;
    private Rect borderRect;
    private int fillColor;

    public SquareView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.textPaint = new Paint();
        this.borderPaint = new Paint();
        this.text = "";
        this.borderRect = new Rect();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.SquareView);
        // Replaces the empty default and can be null when the attribute is absent.
        this.text = typedArray.getString(ResourceIds.Styleable.SquareView_text);
        this.fillColor = typedArray.getColor(ResourceIds.Styleable.SquareView_fillColor, getResources().getColor(ResourceIds.ColorIds.primaryText));
        typedArray.recycle();

        this.textPaint.setAntiAlias(true);
        this.textPaint.setColor(-16777216);
        this.textPaint.setTextSize(getResources().getDimension(ResourceIds.DimenIds.squareTextSize));

        this.borderPaint.setAntiAlias(true);
        this.borderPaint.setColor(getResources().getColor(ResourceIds.ColorIds.checkedBorder));
        // A 4 px stroke centered on a rectangle inset 2 px reaches exactly to the view edges.
        this.borderPaint.setStrokeWidth(4.0f);
        this.borderPaint.setStyle(Paint.Style.STROKE);
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // drawColor paints the whole clip, covering whatever the radio button itself drew.
        canvas.drawColor(this.fillColor);

        if (isChecked()) {
            canvas.drawRect(this.borderRect, this.borderPaint);
        }

        if (!TextUtils.isEmpty(this.text)) { // TextUtils.isEmpty( this.text)作用是当text为null时返回true，为空字符串同样返回true
            // The caption background is painted over the whole square, after the fill and the
            // border.
            canvas.drawColor(getResources().getColor(ResourceIds.ColorIds.squareTextBackground));
            int textWidth = (int) this.textPaint.measureText(this.text);
            Paint.FontMetrics metrics = this.textPaint.getFontMetrics();
            int drawX = (getWidth() - textWidth) / 2;
            // Baseline = half the height + half the ascent - the descent, which centers the text
            // vertically. The drawText call then adds borderRect.top + 2, moving the text 4 px
            // lower.
            int drawY = (int) ((int) ((getHeight() / 2) + (Math.abs(metrics.ascent) / 2.0f))
                    - Math.abs(metrics.descent));

            canvas.drawText(this.text, drawX, drawY + this.borderRect.top + 2, this.textPaint);
        }
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.borderRect.set(2, 2, getWidth() - 2, getHeight() - 2);
    }
}
