/*
 * Checks that ExtImageView's checked state is passed on to a StateListDrawable set as its image,
 * so the selector shows the matching picture as the view is checked and toggled.
 */
package com.rd.lib.ui;

import static org.junit.Assert.assertSame;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExtImageViewTest {

    /**
     * A checked view shows its selector's checked picture, and the other one again when unchecked.
     */
    @Test
    public void checkedShowsTheCheckedPicture() {
        Drawable checked = new ColorDrawable(Color.RED), unchecked = new ColorDrawable(Color.GRAY);
        StateListDrawable selector = new StateListDrawable();
        // StateListDrawable picks the first state set that matches. The empty set matches every
        // state, so it is added last as the fallback.
        selector.addState(new int[]{android.R.attr.state_checked}, checked);
        selector.addState(new int[0], unchecked);
        ExtImageView view = new ExtImageView(RuntimeEnvironment.getApplication(), null);
        view.setImageDrawable(selector);
        view.setChecked(true);
        assertSame(checked, selector.getCurrent());
        // toggle turns the checked view unchecked.
        view.toggle();
        assertSame(unchecked, selector.getCurrent());
    }
}
