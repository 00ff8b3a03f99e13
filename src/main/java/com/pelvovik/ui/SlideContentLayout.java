/*
 * Lets the user drag this layout up or down by changing its Y offset, and on release either
 * animates it back to its resting position or reports a dismiss through IInterceptChecker.onHide.
 * Interception starts on a press when shouldIntercept allows it, which creates the
 * VelocityTracker. The first move of more than 2 px takes the gesture from the children, and
 * onTouchEvent then moves the view with each step. On up or cancel, autoMoveAnimator picks a
 * settle or a dismiss from the velocity and the offset, and the tracker is recycled. In UP_MODE
 * the rest Y is 0 and the view slides up to minus its own height. In DOWN_MODE it rests at display
 * height minus content height and slides down.
 */
package com.pelvovik.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.RelativeLayout;

import com.alvaza.base.lib.utils.CoreUtils;

/**
 * <p>
 * 包裹弹播层，实现弹播层上下滑动
 */
public class SlideContentLayout extends RelativeLayout {

    /**
     * Makes mContentLayoutHeight come from the first layout pass that reports a change; later size
     * changes are ignored.
     */
    private boolean mHasLoadFlag = false;
    private VelocityTracker mVelocityTracker;
    /**
     * Clamp range in UP_MODE, and with mHeightPixels it gives the DOWN_MODE rest position
     * mHeightPixels - mContentLayoutHeight.
     */
    private int mContentLayoutHeight;
    /**
     * Raw Y where the last move was taken; it only advances when a step passes 2 px, so smaller
     * jitter adds up until it crosses the threshold.
     */
    private float mPointY;
    /**
     * Display height from the metrics, read once at construction; it is the upper bound for
     * DOWN_MODE positions.
     */
    private final int mHeightPixels;
    private DirectionMode mDirectionMode = DirectionMode.UP_MODE;
    private IInterceptChecker interceptChecker;
    /**
     * The running settle animation, kept so the next press can cancel it before its frames
     * overwrite the new drag.
     */
    private ValueAnimator mSettleAnimator;

    public enum DirectionMode {
        UP_MODE, DOWN_MODE
    }

    /**
     * checkIfIntercept decides whether drags are handled at all; onHide is called in place of the
     * settle animation when a release counts as a dismiss.
     */
    public interface IInterceptChecker {
        boolean checkIfIntercept();

        /**
         * 滑动的一点状态回调
         */
        void onHide();
    }

    public SlideContentLayout(Context context) {
        this(context, null);
    }

    public SlideContentLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mHeightPixels = CoreUtils.getMetrics().heightPixels;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Only the first changed layout is recorded, so the rest position stays stable while setY
        // moves the view.
        if (changed && !mHasLoadFlag) {
            mContentLayoutHeight = b - t;
            mHasLoadFlag = true;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With no checker set, shouldIntercept returns true and every gesture is watched.
        if (shouldIntercept()) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Stops a settle still in progress so it does not fight the finger that just
                    // landed.
                    if (mSettleAnimator != null) {
                        mSettleAnimator.cancel();
                        mSettleAnimator = null;
                    }
                    // 按下获取由 y 坐标
                    mPointY = ev.getRawY();
                    // The tracker is reused across gestures once obtained and is only released in
                    // recycleVelocityTracker.
                    if (mVelocityTracker == null) {
                        mVelocityTracker = VelocityTracker.obtain();
                    } else {
                        // 清空已有速度
                        mVelocityTracker.clear();
                    }
                    // 保存点击事件
                    mVelocityTracker.addMovement(ev);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Returning true intercepts, so later move, up and cancel events go to
                    // onTouchEvent instead of the children.
                    if (Math.abs((ev.getRawY() - mPointY)) > 2) {
                        mPointY = ev.getRawY();
                        // 拦截移动事件
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // With no tracker (no intercepting press), the move is consumed but the view does
                // not move.
                if (mVelocityTracker == null) {
                    return true;
                }
                // 保存滑动事件
                mVelocityTracker.addMovement(event);
                // Units are pixels per second; autoMoveAnimator reads this last value, because the
                // up event is never added.
                mVelocityTracker.computeCurrentVelocity(1000);
                // 计算滑动距离
                float dy = event.getRawY() - mPointY;
                if (Math.abs(dy) > 2) {
                    mPointY = event.getRawY();
                    // Example in UP_MODE: at Y -100 a 30 px downward step gives -70; at Y -10 the
                    // same step would pass 0, so it snaps to 0.
                    if (mDirectionMode == DirectionMode.UP_MODE) {
                        if (dy > 0) { // 滑动方式为向下
                            if (getY() + Math.abs(dy) > 0) {
                                setHeight(0);
                            } else {
                                setHeight(getY() + Math.abs(dy));
                            }
                        } else { // 滑动方式为向上
                            setHeight(getY() - Math.abs(dy));
                        }
                        requestLayout();
                        return true;
                    } else if (mDirectionMode == DirectionMode.DOWN_MODE) {
                        if (dy > 0) {  // 滑动方式为向下
                            setHeight(getY() + dy);
                        } else { // 滑动方式为向上
                            float y = getY() - Math.abs(dy);
                            // Keeps an upward drag from going above rest. Example: display 2000,
                            // content 800, rest 1200; at Y 1210 a 30 px upward step gives 1180,
                            // and 1180+800 < 2000, so it snaps to 1200.
                            if (y + mContentLayoutHeight < mHeightPixels) {
                                setHeight(mHeightPixels - mContentLayoutHeight);
                            } else {
                                setHeight(getY() - Math.abs(dy));
                            }
                        }
                        requestLayout();
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // 停止滑动后自动回滚到合适的位置
                autoMoveAnimator();
                // 回收定速跟踪器
                recycleVelocityTracker();
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private void autoMoveAnimator() {
        if (mVelocityTracker == null) {
            return;
        }

        // Negative means the finger moved up, positive down.
        float velocity = mVelocityTracker.getYVelocity(); // 获取滑动速度

        float newHeight = 0;
        int duration = 300;
        if (mDirectionMode == DirectionMode.UP_MODE) {
            // 满足该条件 向上滑动关闭
            if (velocity < -1200) {
                if (interceptChecker != null) {
                    interceptChecker.onHide();
                }
                return;
            }
            // 满足该条件关闭
            if (Math.abs(getY()) > mContentLayoutHeight / 6.0F * 5.0F) {
                if (interceptChecker != null) {
                    interceptChecker.onHide();
                }
                return;
            }
            // 滚动距离 自动回滚到初始位置
            newHeight = -getY();
            // 滑动速度越快 滚动动画越快 最长执行时间 300ms
            if (velocity > 0) {
                // A downward fling shortens the settle. Example: height 600 at 2000 px/s gives
                // 600/2000*100 = 30 ms; zero or upward velocity keeps 300 ms.
                duration = Math.min(300, (int) (mContentLayoutHeight / velocity * 100));
            }
        } else if (mDirectionMode == DirectionMode.DOWN_MODE) {
            // 满足该条件 向下滑动关闭
            if (velocity > 1200) {
                if (interceptChecker != null) {
                    interceptChecker.onHide();
                }
                return;
            }
            // 满足该条件关闭
            float currentHeight = getY();
            // Offset measured from the DOWN_MODE rest position, so the 5/6 rule matches UP_MODE.
            if (currentHeight - (mHeightPixels - mContentLayoutHeight) > mContentLayoutHeight / 6.0F * 5.0F) {
                if (interceptChecker != null) {
                    interceptChecker.onHide();
                }
                return;
            }
            // 滚动距离 自动回滚到初始位置
            newHeight = -(getY() - (mHeightPixels - mContentLayoutHeight));
            // 滑动速度越快 滚动动画越快 最长执行时间 300ms
            if (velocity < 0) {
                // Abs is needed because velocity is negative here; at -2000 px/s with height 600
                // the duration is 30 ms.
                duration = Math.min(300, (int) Math.abs(mContentLayoutHeight / velocity * 100));
            }
        }

        // The start Y is captured once, so each frame sets start plus animated offset and lands
        // exactly on rest at the end.
        float oldHeight = getY(); // 原高度
        ValueAnimator animator = ValueAnimator.ofFloat(0, newHeight);
        animator.addUpdateListener(animation -> {
            setHeight(oldHeight + (float) animation.getAnimatedValue());
            requestLayout();
        });
        animator.setDuration(duration);
        animator.start();
        mSettleAnimator = animator;
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Despite the name this sets the Y offset, clamped to [-content height, 0] in UP_MODE and [0,
     * display height] in DOWN_MODE.
     */
    private void setHeight(float height) {
        if (mDirectionMode == DirectionMode.UP_MODE) {
            if (height > 0) {
                height = 0;
            } else if (height < -mContentLayoutHeight) {
                height = -mContentLayoutHeight;
            }
            setY(height);
        } else if (mDirectionMode == DirectionMode.DOWN_MODE) {
            if (height < 0) {
                height = 0;
            } else if (height > mHeightPixels) {
                height = mHeightPixels;
            }
            setY(height);
        }
    }

    /**
     * 是否拦截
     *
     * @return true 拦截
     */
    private boolean shouldIntercept() {
        return interceptChecker == null || interceptChecker.checkIfIntercept();
    }


    /**
     * 复位元素
     */
    public void reset() {
        // Jumps straight to the rest position for the current mode with no animation.
        if (mDirectionMode == DirectionMode.UP_MODE) {
            setHeight(0);
        } else if (mDirectionMode == DirectionMode.DOWN_MODE) {
            setHeight(mHeightPixels - mContentLayoutHeight);
        }
    }

    public void setDirectionMode(DirectionMode directionMode) {
        this.mDirectionMode = directionMode;
    }

    public void setInterceptChecker(IInterceptChecker interceptChecker) {
        this.interceptChecker = interceptChecker;
    }
}
