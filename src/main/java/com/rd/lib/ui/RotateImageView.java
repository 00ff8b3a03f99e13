/*
 * Animates the drawn image towards a target angle set by setOrientation. setOrientation records
 * where the turn starts, its direction and when it ends. Each onDraw then derives the current
 * angle from the time elapsed and requests another draw, until the end time has passed and it
 * snaps to the target. The canvas is turned by the negative angle around the view's centre before
 * the image is drawn.
 */
package com.rd.lib.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

/**
 * ImageView whose image turns to the device orientation, the shortest way, at 270 degrees a
 * second.
 */
public class RotateImageView extends ImageView implements Rotatable {
    private static final int ANIMATION_SPEED = 270; // degrees per second

    private int currentDegree = 0;
    private int startDegree = 0;
    private int targetDegree = 0;
    private boolean clockwise = false;
    private long animationStartTime = 0;
    private long animationEndTime = 0;

    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Drops any turn in progress and shows the image upright.
     */
    public void initRotation() {
        currentDegree = startDegree = targetDegree = 0;
        animationStartTime = animationEndTime = 0;
        invalidate();
    }

    @Override
    public void setOrientation(int degree) {
        // Kept within 0..359
        degree = degree >= 0 ? degree % 360 : degree % 360 + 360;
        if (degree == targetDegree) {
            return;
        }
        targetDegree = degree;
        // Starting from the angle now shown lets a new target interrupt a turn in progress without
        // a jump.
        startDegree = currentDegree;
        animationStartTime = AnimationUtils.currentAnimationTimeMillis();

        int diff = targetDegree - currentDegree;
        diff = diff >= 0 ? diff : 360 + diff; // 0..359
        // Turns the shorter way
        diff = diff > 180 ? diff - 360 : diff; // -180..180
        clockwise = diff >= 0;
        // Example: from 0 to 270 the diff is 270, which becomes -90, so the turn is
        // counterclockwise and lasts 90*1000/270 = 333 ms.
        animationEndTime = animationStartTime + Math.abs(diff) * 1000 / ANIMATION_SPEED;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        if (currentDegree != targetDegree) {
            long time = AnimationUtils.currentAnimationTimeMillis();
            if (time < animationEndTime) {
                int deltaTime = (int) (time - animationStartTime);
                // Integer math: 100 ms into a clockwise turn from 0, the angle is 270*100/1000 =
                // 27 degrees.
                int degree = startDegree + ANIMATION_SPEED * (clockwise ? deltaTime : -deltaTime) / 1000;
                degree = degree >= 0 ? degree % 360 : degree % 360 + 360;
                currentDegree = degree;
                invalidate();
            } else {
                currentDegree = targetDegree;
            }
        }
        int saveCount = canvas.save();
        canvas.rotate(-currentDegree, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
