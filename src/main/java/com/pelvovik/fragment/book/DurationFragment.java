package com.pelvovik.fragment.book;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;

/**
 * 视频时长界面
 */
public class DurationFragment extends BaseFragment implements View.OnClickListener {
    private static final String PARAM_DURATION = "_duration";

    private float mDuration;
    /**
     * The seek bar progress is an offset from min: duration = progress + min. For example,
     * progress 10 means 15s.
     */
    private final float min = 5.0f;
    private final float max = 55.0f;

    /**
     * 创建Fragment
     *
     * @param duration 默认时长
     */
    public static DurationFragment newInstance(float duration) {
        DurationFragment fragment = new DurationFragment();
        Bundle args = new Bundle();
        args.putFloat(PARAM_DURATION, duration);
        fragment.setArguments(args);
        return fragment;
    }

    private ClickListener clickListener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Bundle arguments = getArguments();
        if (arguments != null) {
            mDuration = arguments.getFloat(PARAM_DURATION);
        }
    }

    private RelativeLayout rl_time;
    private SeekBar timeSeekBar;
    private TextView tv_time;
    private TextView tv_ok;
    private ImageView img_all;
    private ImageView img_close;
    private boolean isAll = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.vemultitrack_book_fragment_duration, container, false);
        init();
        onListener();
        initInfo();
        return mRoot;
    }

    private void init() {
        tv_ok = mRoot.findViewById(R.id.tv_ok);
        timeSeekBar = mRoot.findViewById(R.id.timeSeekBar);
        tv_time = mRoot.findViewById(R.id.tv_time);
        rl_time = mRoot.findViewById(R.id.rl_time);
        img_all = mRoot.findViewById(R.id.img_all);
        img_close = mRoot.findViewById(R.id.img_close);

        // The label shows whole seconds, from min to min + max as the slider does (a 3 s page reads 5s,
        // and OK gives 5). mDuration keeps any fraction until the slider changes it.
        mDuration = Math.min(Math.max(mDuration, min), min + max);
        tv_time.setText((int) mDuration + "s");
        // The conversion truncates, so a duration of 12.7 gives progress 7.
        timeSeekBar.setProgress((int) (mDuration - min));
        // Placed once rl_time is laid out (its width is 0 until then), as a move of the slider places it.
        rl_time.post(this::placeTime);
    }

    private void placeTime() {
        // The label (its text's width) moves across the free width of rl_time less 15 in
        // proportion to progress/55, plus 15, so at 55 it ends at the right edge. For example,
        // a free width of 565 and progress 20 give 200 + 15 = 215.
        tv_time.setTranslationX(((rl_time.getWidth() - tv_time.getPaint().measureText(tv_time.getText().toString()) - 15) * timeSeekBar.getProgress() / 55.0f) + 15);
    }

    public void onListener() {
        tv_ok.setOnClickListener(this);
        img_all.setOnClickListener(this);
        img_close.setOnClickListener(this);

        timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tv_time.setText((int) (progress + min) + "s");
                placeTime();

                // fromUser is not checked, so a programmatic setProgress also overwrites
                // mDuration.
                mDuration = progress + min;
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
        if (v.getId() == R.id.tv_ok) {
            // Sends the current duration and whether it applies to all. isAll flips on every
            // img_all tap, and the icon follows it.
            clickListener.onComplete(isAll, mDuration);
        } else if (v.getId() == R.id.img_all) {
            if (isAll) {
                isAll = false;
                img_all.setImageResource(R.drawable.toning_all_n);
            } else {
                isAll = true;
                img_all.setImageResource(R.drawable.toning_all_p);
            }
        } else if (v.getId() == R.id.img_close) {
            clickListener.onClose();
        }
    }

    public void setClickListenr(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private void initInfo() {

    }

    public interface ClickListener {
        void onClose();

        void onComplete(boolean isAll, float duration);
    }
}
