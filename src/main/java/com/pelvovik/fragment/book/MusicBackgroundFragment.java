/*
 * Builds the background-music panel: one slider sets the mix level of the added track, a second
 * slider sets the level of the replacement track, and two info rows show the chosen music path.
 * newInstance stores the starting mix factor in the arguments, onAttach reads it back, and
 * onCreateView inflates the layout, binds the views, seeds the sliders and then wires the
 * listeners. Every click and slider change is forwarded to the host through ClickListener. The
 * host must call setClickListenr before the panel gets any input, because none of the handlers
 * check for a null listener.
 */
package com.pelvovik.fragment.book;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;

public class MusicBackgroundFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout llPathInfo;
    private TextView tvMusicPath;
    private TextView tvClosePath;
    private ImageView imgClosePath;
    private LinearLayout llMusicInfo;
    private ImageView imgReplace;
    private TextView tvReplace;
    private LinearLayout llPrimordial;
    private SeekBar musicSeekBar1;

    private TextView tvComplete;
    private SeekBar musicSeekBar;
    private TextView tvLoading;
    private TextView tvAddMusic;
    /**
     * Starting position of the main slider, 0 by default and overwritten from the "mMixFactor"
     * argument in onAttach.
     */
    private int mMixFactor = 0;

    private TextView tvLoading1;
    private ImageView img_close;


    /**
     * Nothing in this class reassigns this field, so the path and music rows always start hidden;
     * setPathInfoVG(true) is the way to show them.
     */
    private boolean isDisplayDubbing = false;

    /**
     * The mix factor goes into the arguments Bundle rather than a field, so onAttach can read it
     * back under the same "mMixFactor" key.
     */
    public static MusicBackgroundFragment newInstance(int mMixFactor) {
        MusicBackgroundFragment fragment = new MusicBackgroundFragment();
        Bundle args = new Bundle();
        args.putInt("mMixFactor", mMixFactor);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Bundle args = getArguments();
        if (args != null) {
            // getInt returns 0 when the key is absent, which leaves the default in place.
            mMixFactor = args.getInt("mMixFactor");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRoot is inherited from BaseFragment; init and onListener both read views from it, so
        // the inflate must come first.
        mRoot = inflater.inflate(R.layout.vemultitrack_book_fragment_music_background, container, false);
        initView();
        // init runs before onListener, so the setProgress calls inside it do not yet reach
        // clickListener.
        init();
        onListener();
        return mRoot;
    }

    private void init() {
        tvComplete = mRoot.findViewById(R.id.tv_complete);
        musicSeekBar = mRoot.findViewById(R.id.musicSeekBar);
        tvLoading = mRoot.findViewById(R.id.tv_loading);

        tvLoading1 = mRoot.findViewById(R.id.tv_loading1);

        tvAddMusic = mRoot.findViewById(R.id.tv_add_music);
        llPathInfo = mRoot.findViewById(R.id.ll_path_info);
        llMusicInfo = mRoot.findViewById(R.id.ll_music_info);
        imgReplace = mRoot.findViewById(R.id.img_replace);
        tvReplace = mRoot.findViewById(R.id.tv_replace);
        tvMusicPath = mRoot.findViewById(R.id.tv_music_path);
        imgClosePath = mRoot.findViewById(R.id.img_close_path);
        tvClosePath = mRoot.findViewById(R.id.tv_close_path);

        llPrimordial = mRoot.findViewById(R.id.ll_primordial);
        musicSeekBar1 = mRoot.findViewById(R.id.musicSeekBar1);

        img_close = mRoot.findViewById(R.id.img_close);


        if (isDisplayDubbing) {

            llPathInfo.setVisibility(View.VISIBLE);
            llMusicInfo.setVisibility(View.VISIBLE);
        } else {
            llPathInfo.setVisibility(View.GONE);
            llMusicInfo.setVisibility(View.GONE);
        }
        // The label mirrors the slider as a percentage; for example, a mix factor of 50 shows
        // "50%" and puts the slider at 50.
        tvLoading.setText(mMixFactor + "%");
        musicSeekBar.setProgress(mMixFactor);
        // The replacement-track slider always starts at 100, and setPathInfoVG(false) returns it
        // to that value.
        musicSeekBar1.setProgress(100);

    }

    private void initView() {
        getActivity();
    }

    public void onListener() {
        tvComplete.setOnClickListener(this);
        tvAddMusic.setOnClickListener(this);
        imgReplace.setOnClickListener(this);
        tvReplace.setOnClickListener(this);
        imgClosePath.setOnClickListener(this);
        tvClosePath.setOnClickListener(this);
        img_close.setOnClickListener(this);

        musicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvLoading.setText(progress + "%");
                // SeekBar also calls this for progress set from code, so setMixFactor reports its
                // value back to the host through onLoading whenever the value changes.
                clickListener.onLoading(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        musicSeekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvLoading1.setText(progress + "%");
                // This also fires when setPathInfoVG(false) moves the slider back to 100 from
                // another position, so the host is told the level is 100 again.
                clickListener.onReplaceLoading(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_complete) {//完成
            clickListener.onComplete();

        } else if (v.getId() == R.id.tv_add_music || v.getId() == R.id.img_replace || v.getId() == R.id.tv_replace) {//替换
            clickListener.onAddMusic();
        } else if (v.getId() == R.id.img_close_path || v.getId() == R.id.tv_close_path) {//关闭、取消配音
            // The rows are hidden and the second slider is reset before the host hears
            // onCloseMusic.
            setPathInfoVG(false);
            clickListener.onCloseMusic();
        } else if (v.getId() == R.id.img_close) {
            clickListener.onClose();
        }

    }

    /**
     * Unlike setPathInfoVG, this has no null check, so it may only be called after onCreateView
     * has bound the views. It does not change the mMixFactor field.
     */
    public void setMixFactor(int mMixFactor) {
        musicSeekBar.setProgress(mMixFactor);
        tvLoading.setText(mMixFactor + "%");
    }


    public void setAddMusicVG(boolean isShow) {
        if (isShow) {
            tvAddMusic.setVisibility(View.VISIBLE);
        } else {
            tvAddMusic.setVisibility(View.GONE);
        }
    }

    public void setPathInfoVG(boolean isShow) {
        // Before onCreateView the views are still null, and the call does nothing.
        if (llPathInfo == null || llMusicInfo == null) {
            return;
        }
        if (isShow) {
            llPathInfo.setVisibility(View.VISIBLE);
            llMusicInfo.setVisibility(View.VISIBLE);
        } else {
            // Resetting to 100 here fires onReplaceLoading(100) if the slider was at any other
            // value.
            musicSeekBar1.setProgress(100);
            llPathInfo.setVisibility(View.GONE);
            llMusicInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Like setPathInfoVG, this does nothing if the view has not been created yet.
     */
    public void setPathInfo(String path) {
        if (tvMusicPath != null) {
            tvMusicPath.setText(path);
        }
    }

    private ClickListener clickListener;

    public void setClickListenr(ClickListener listener) {
        this.clickListener = listener;
    }

    public interface ClickListener {
        void onComplete();

        void onAddMusic();

        void onLoading(int loading);

        void onReplaceLoading(int loading);

        void onReplace();

        void onCloseMusic();

        void onClose();

    }

}
