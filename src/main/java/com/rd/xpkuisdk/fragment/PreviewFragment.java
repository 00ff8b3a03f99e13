/*
 * Shows one title string, centred, as a page of a panel; newInstance stores the title in the
 * fragment's arguments and onCreateView reads it back from there when it builds a plain TextView.
 */
package com.rd.xpkuisdk.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The page of the editor's edit panel for the current tab: its title.
 */
public class PreviewFragment extends Fragment {
    private static final String ARG_TITLE = "title";

    public static PreviewFragment newInstance(String title) {
        PreviewFragment fragment = new PreviewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        // Arguments are kept by the framework when the fragment is recreated, unlike ordinary
        // fields, so the title survives a restore.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setGravity(Gravity.CENTER);
        // With no arguments the view is built with no text instead of failing.
        view.setText(getArguments() != null ? getArguments().getString(ARG_TITLE) : null);
        return view;
    }
}
