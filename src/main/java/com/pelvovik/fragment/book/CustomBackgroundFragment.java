/*
 * A single-option panel whose local-image row passes a tap to the ClickListener's onLocalImage.
 * The listener must be set through setClickListenr before the user taps. onCreateView inflates the
 * layout, finds the row in init and then attaches the click handler in onListener.
 */
package com.pelvovik.fragment.book;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;

public class CustomBackgroundFragment extends BaseFragment implements View.OnClickListener {
    private ClickListener clickListener;

    public static CustomBackgroundFragment newInstance() {
        CustomBackgroundFragment fragment = new CustomBackgroundFragment();
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        getArguments();
    }

    private LinearLayout llLocalImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_custom_background, container, false);
        // init must run first, because onListener attaches to the llLocalImage view that init
        // looks up.
        init();
        onListener();
        return mRoot;
    }

    private void init() {
        llLocalImage = mRoot.findViewById(R.id.ll_local_image);
    }

    public void onListener() {
        llLocalImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_local_image) {
            // The call is made directly on clickListener, so setClickListenr must have run before
            // any tap.
            clickListener.onLocalImage();
        }
    }

    public void setClickListenr(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {

        void onLocalImage();
    }
}
