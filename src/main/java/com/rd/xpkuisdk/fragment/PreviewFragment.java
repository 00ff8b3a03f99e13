package com.rd.xpkuisdk.fragment;

public class PreviewFragment extends android.app.Fragment {
}
