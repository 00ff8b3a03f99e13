package com.rd.xpkuisdk.fragment;

public class WebMusicFragment extends androidx.fragment.app.Fragment {
}
