/*
 * Horizontal scroller that maps a progress value to a scroll offset using a duration and a line
 * width, and shifts all children right by a trim width. It passes each scroll change to a
 * ScrollViewListener with an ended flag of false, then reports once more with ended true when no
 * scroll change has happened for 200 ms and no finger is down. Child touch interception is off by
 * default and is cleared at the start and end of every gesture, so setIntercept only lasts for the
 * current gesture.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.pelvovik.listener.ScrollViewListener;

public class ThumbHorizontalScrollView extends HorizontalScrollView {
    private boolean mIsIntercept = false;
    private int mDuration = 0;
    /**
     * Pixel length that stands for the full duration in the progress conversions.
     */
    private double mLineWidth = 1;
	private GestureDetector mGestureDetector;

	private boolean mFingerScroll = false;
	
	public ScrollViewListener mScrollViewListener;

	private int mLastScrollX;

	private Handler mHandler;

	public ThumbHorizontalScrollView(Context context) {
		this(context, null);
	}

	public ThumbHorizontalScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ThumbHorizontalScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void init() {
		// Posts to the looper of the thread that built the view; the ended callback runs there.
		mHandler = new Handler(Looper.myLooper());
	}

    //裁剪的宽度
    private int mTrimLeft = 0;
    public void setTrimLeft(float trimLeft) {
        int oldTrimLeft = mTrimLeft;
        // Negative trims are treated as 0.
        this.mTrimLeft = (int) Math.max(0, trimLeft);
        requestLayout();
        //按裁剪宽度偏移滚动位置
        appScrollTo(getScrollX() + mTrimLeft - oldTrimLeft, false);
    }

	public void setIntercept(boolean intercept) {
		mIsIntercept = intercept;
	}

	public void setDuration(int duration) {
		mDuration = duration;
	}

	public void setLineWidth(int lineWidth) {
		mLineWidth = lineWidth;
	}

	public void setProgress(int progress) {
		// This turns progress into pixels. With duration 10000, line width 2000 and progress 2500,
		// it scrolls to 500 plus the trim offset. The duration must be set to a nonzero value first.
		appScrollTo((int) (progress * mLineWidth / mDuration) + mTrimLeft, true);
	}

	public void setGestureDetector(GestureDetector.SimpleOnGestureListener listener) {
		mGestureDetector = new GestureDetector(getContext(), listener);
	}

    public void setScrollViewListener(ScrollViewListener listener) {
        mScrollViewListener = listener;
    }

	public int getScrollX(int progress) {
		// Same conversion as setProgress but without the trim offset.
		return (int) (progress * mLineWidth / mDuration);
	}

	public int getProgress() {
		// Inverse of setProgress. With scroll 600, trim 100, duration 10000 and line width 2000,
		// this gives (600 - 100) * 5 = 2500.
		return (int) ((getScrollX() - mTrimLeft) * (mDuration / mLineWidth));
	}

    public void appScrollTo(int x, boolean anim) {
        // Skips the call when already at x, so no scroll change is reported.
        if (getScrollX() != x){
            if (anim){
                smoothScrollTo(x, 0);
            }else {
                scrollTo(x, 0);
            }
        }
    }
    public void appScrollBy(int dx, boolean anim) {
        if (anim){
            smoothScrollBy(dx, 0);
        }else {
            scrollBy(dx, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int count = getChildCount();
        for(int i = 0; i < count; ++i) {
            View childAt = getChildAt(i);
            int mLayoutWidth = childAt.getMeasuredWidth();
            int mLayoutHeight = childAt.getMeasuredHeight();
            // Each child is placed again at the trim offset, replacing the position the parent
            // layout gave it.
            childAt.layout(mTrimLeft, 0, mLayoutWidth + mTrimLeft, mLayoutHeight);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The down is passed here so mFingerScroll and the gesture detector see it even when a
            // child takes the touch. A flag a child set while handling the last up (a fling) ends
            // with that gesture too.
            mIsIntercept = false;
            onTouchEvent(ev);
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
		    mIsIntercept = false;
			mFingerScroll = false;
			end();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only the flag decides, so children keep the touch unless setIntercept(true) was called
        // during the current gesture.
        return mIsIntercept;
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Marks a finger on the view, which holds back the delayed ended report in end().
				mFingerScroll = true;
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				mFingerScroll = false;
				break;
			default:
				break;
		}
		if (mGestureDetector != null) {
			mGestureDetector.onTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onScrollChanged(final int l, final int t, final int oldl,
								   final int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		if (mScrollViewListener != null) {
			// The scroll position is reported right away with ended false; the final report comes
			// from mScrollEndedRunnable.
			mScrollViewListener.onScrollChanged(l, mFingerScroll, false);
		}
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		int mCurrentX = getScrollX();
		// Each frame that moves the scroll restarts the 200 ms timer through end(), so the ended
		// report waits until scrolling has stopped.
		if (mLastScrollX != mCurrentX) {
			mLastScrollX = mCurrentX;
			appScrollTo(mCurrentX, true);
			end();
		}
	}

	private void end() {
		// Cancels any pending report first, so at most one ended report is queued.
		mHandler.removeCallbacks(mScrollEndedRunnable);
		if (!mFingerScroll) {
			mHandler.postDelayed(mScrollEndedRunnable, 200);
		}
	}

	private final Runnable mScrollEndedRunnable = new Runnable() {

		@Override
		public void run() {
			if (mScrollViewListener != null) {
				// Reports the scroll position at the moment it runs, with ended true.
				mScrollViewListener.onScrollChanged(getScrollX(), mFingerScroll, true);
			}
		}
	};

}
