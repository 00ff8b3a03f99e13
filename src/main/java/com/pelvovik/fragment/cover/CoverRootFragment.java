/*
 * Phone variant of the cover root: it creates itself with empty arguments and gives the shared
 * base only the phone layout id.
 */
package com.pelvovik.fragment.cover;

import android.os.Bundle;

import com.pelvovik.R;

/**
 * Phone cover root; it only gives the phone layout.
 */
public class CoverRootFragment extends CoverRootBaseFragment {

    public static CoverRootFragment newInstance() {
        Bundle args = new Bundle();
        CoverRootFragment fragment = new CoverRootFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    int getLayoutId() {
        return R.layout.vemultitrack_fragment_cover_layout;
    }
}
