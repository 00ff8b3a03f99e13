/*
 * Wraps the editor's MusicFragment for the recorder. The type, data and authorization given to
 * newInstance are stored in the arguments and passed on to the child. An added song becomes a
 * repeating Music trimmed to the chosen range and is handed, with its name, to the
 * OnMusicListener. Adding, cancelling and back all ask the host activity, which must implement
 * OnRecorderFragmentListener, to close the panel.
 */
package com.pelvovik.fragment.recorder;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.pelvovik.R;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.fragment.edit.MusicFragment;
import com.pelvovik.model.CloudAuthorizationInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.utils.Utils;
import com.alvaza.Music;
import com.alvaza.VirtualVideo;

/**
 * 拍摄配乐: the music panel of the editor, giving the chosen song as the recording's background
 * music.
 */
public class RecorderMusicFragment extends BaseFragment {

    private static final String KEY_TYPE = "rec_music_type";
    private static final String KEY_DATA = "rec_music_data";
    private static final String KEY_AUTH = "rec_music_auth";

    private OnRecorderFragmentListener mListener;
    private OnMusicListener mMusicListener;
    private MusicFragment mMusicFragment;

    public static RecorderMusicFragment newInstance(String type, String data, CloudAuthorizationInfo authorization) {
        RecorderMusicFragment fragment = new RecorderMusicFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TYPE, type);
        bundle.putString(KEY_DATA, data);
        bundle.putParcelable(KEY_AUTH, authorization);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setMusicListener(OnMusicListener listener) {
        mMusicListener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = (OnRecorderFragmentListener) context;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recorder_music;
    }

    @Override
    public void initView(View view) {
        // The child and its listener are made once; a later initView on a recreated view puts the
        // same instance back.
        if (mMusicFragment == null) {
            Bundle args = getArguments();
            mMusicFragment = MusicFragment.newInstance(args.getString(KEY_TYPE), args.getString(KEY_DATA),
                    args.getParcelable(KEY_AUTH), true);
            mMusicFragment.setMusicListener(new MusicFragment.OnMusicListener() {
                @Override
                public void onAddMusic(SoundInfo info) {
                    // When createMusic gives null, null is still passed on together with the name.
                    Music music = VirtualVideo.createMusic(info.getPath());
                    if (music != null) {
                        // The trim points are converted with Utils.ms2s before the range is set.
                        music.setTimeRange(Utils.ms2s(info.getTrimStart()), Utils.ms2s(info.getTrimEnd()));
                        // The song goes on for as long as the recording.
                        music.setEnableRepeat(true);
                    }
                    if (mMusicListener != null) {
                        mMusicListener.onMusic(music, info.getName());
                    }
                    // Closes the panel whether or not a music listener was set.
                    mListener.onSure();
                }

                @Override
                public void onCancel() {
                    mListener.onSure();
                }
            });
        }
        getChildFragmentManager().beginTransaction().replace(R.id.flMusic, mMusicFragment).commitAllowingStateLoss();
    }

    @Override
    public int onBackPressed() {
        // Back closes the panel and returns 0.
        mListener.onSure();
        return 0;
    }

    public interface OnMusicListener {

        /**
         * @param music the song (null: none)
         * @param name  its name
         */
        void onMusic(Music music, String name);
    }
}
