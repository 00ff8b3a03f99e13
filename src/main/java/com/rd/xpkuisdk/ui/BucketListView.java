package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ListView;

public class BucketListView extends ListView {
	private int maxWidth;
	private int maxHeight;

	public BucketListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BucketListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// default to the size of the screen
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// Only this constructor sets limits, half the screen each. The other constructors leave
		// both at 0.
		maxWidth = displayMetrics.widthPixels / 2;
		maxHeight = displayMetrics.heightPixels /2;
	}

	public BucketListView(Context context) {
		super(context);
	}

	/**
	 * A negative value turns the width cap off. Otherwise 50 px is still subtracted at measure
	 * time.
	 */
	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}

	// make the list bounded in size by the maxWidth and maxHeight values
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST lets shorter lists keep their own size. On a 1920 px tall screen the cap is 960
		// - 100 = 860.
		if (maxHeight >= 0) {
			// make sure our height is not bigger than max height
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight - 100,
					MeasureSpec.AT_MOST);
		}
        if (maxWidth >= 0) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth - 50,
                    MeasureSpec.AT_MOST);
        }
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
