/*
 * Pad variant of CoverRootBaseFragment that changes only the layout it inflates.
 */
package com.pelvovik.fragment.cover;

import android.os.Bundle;

import com.pelvovik.R;

public class PadCoverRootFragment extends CoverRootBaseFragment {


    public static PadCoverRootFragment newInstance() {

        Bundle args = new Bundle();

        PadCoverRootFragment fragment = new PadCoverRootFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Supplies the pad cover layout to the base class.
     */
    @Override
    int getLayoutId() {
        return R.layout.vemultitrack_fragment_cover_layout_pad;
    }

}
