/*
 * Callbacks that a shape picker fires for the local entry, a shape choice, highlight checks and
 * cancelling.
 */
package com.pelvovik.fragment.mask;

import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;

public interface OnShapeListener {
    void clickLocal();

    void clickItem(ISortApi sortApi, ICategoryApi apiShape);

    boolean checked(ISortApi sortApi, ICategoryApi apiShape);

    void cancel();

}
