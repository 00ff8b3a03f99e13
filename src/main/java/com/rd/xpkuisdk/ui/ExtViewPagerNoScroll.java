/*
 * A ViewPager that by default never intercepts touch events, so child views get every gesture and
 * a swipe does not turn the page. Calling enableTouchIntercept brings back normal paging; no shown
 * method turns it off again.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

public class ExtViewPagerNoScroll extends ViewPager {
    private boolean interceptEnabled = false;
    private int pageHeight = 300;

    public ExtViewPagerNoScroll(Context context) {
        super(context);
        computePageHeight(context);
    }

    public ExtViewPagerNoScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        computePageHeight(context);
    }

    private void computePageHeight(Context ctx) {
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        // Half of the screen height in pixels: a 1920-pixel-high display gives 960.
        pageHeight = metrics.heightPixels / 2;
    }

    public final void setCompactHeight() {
        pageHeight = 200;
    }

    public final void enableTouchIntercept() {
        interceptEnabled = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false keeps the pager from taking the gesture away from its children once they
        // start handling it.
        return interceptEnabled ? super.onInterceptTouchEvent(ev) : false;
    }
}
