/*
 * Lets the user choose how the live picture's background is cut out (off, green screen or AI
 * segmentation) and tune each mode. Choices and slider values go into the activity-scoped
 * LiveRoomViewModel and its live room data, and every chroma edit ends with refreshChroma so the
 * data applies the change. The three mode tiles share one highlight scheme: recovery clears all of
 * them, then the clicked tile gets an orange stroke and a selected label. Confirming or pressing
 * back reports onSure to the hosting OnRecorderFragmentListener.
 */
package com.pelvovik.demo.live.fragment;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.google.android.material.imageview.ShapeableImageView;
import com.pelvovik.R;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.demo.live.LiveRoomViewModel;
import com.pelvovik.fragment.recorder.OnRecorderFragmentListener;

/**
 * Segment
 */
public class SegmentFragment extends BaseFragment {
    private OnRecorderFragmentListener mListener;
    private LiveRoomViewModel mViewModel;
    /**
     * A tile's stroke colour marks the chosen mode: orange when selected, transparent otherwise.
     */
    private ShapeableImageView ivAi, ivGreenScreen, ivClose;
    private TextView tvAi, tvGreenScreen, tvClose;
    private LinearLayout llClose, llAi, llGreenScreen;
    /**
     * The labels show the raw progress of the matching red, green or blue bar.
     */
    private TextView tvR, tvG, tvB;
    private SeekBar sbarR, sbarG, sbarB;
    private SeekBar sbarStrength, sbarShadow;
    private SeekBar sbarGreenStrength, sbarGreenShadow;

    public static SegmentFragment newInstance() {
        return new SegmentFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The attaching activity must implement OnRecorderFragmentListener, since this cast fails
        // otherwise.
        mListener = (OnRecorderFragmentListener) context;
    }

    @Override
    public void initView(View view) {
        // mViewModel and the mode tiles are set up only inside this block, while initCutout and
        // initAI run either way and their listeners read mViewModel.
        if (null != mListener) {
            $(R.id.iv_sure).setOnClickListener(v -> {
                onBackPressed();
            });

            ViewModelStoreOwner activity = getActivity();
            mViewModel = new ViewModelProvider(activity == null ? this : activity, new ViewModelProvider.NewInstanceFactory()).get(LiveRoomViewModel.class);


            llClose = $(R.id.ll_close);
            ivClose = $(R.id.iv_close);
            tvClose = $(R.id.tv_close);
            llGreenScreen = $(R.id.ll_green_screen);
            ivGreenScreen = $(R.id.iv_green_screen);
            tvGreenScreen = $(R.id.tv_green_screen);
            llAi = $(R.id.ll_ai);
            ivAi = $(R.id.iv_ai);
            tvAi = $(R.id.tv_ai);

            // The starting highlight is the AI tile; this sets only the visuals and makes no view
            // model call.
            recovery();
            ivAi.setStrokeColor(AppCompatResources.getColorStateList(getContext(), R.color.main_orange));
            tvAi.setSelected(true);
            // Off turns segmentation off and hides both the cutout and AI panels.
            llClose.setOnClickListener(v -> {
                recovery();
                mViewModel.setSegment(false);
                ivClose.setStrokeColor(AppCompatResources.getColorStateList(getContext(), R.color.main_orange));
                tvClose.setSelected(true);
                $(R.id.cutoutLayout).setVisibility(View.GONE);
                $(R.id.aiLayout).setVisibility(View.GONE);
            });
            // Green screen sets the green-screen flag, turns segmentation on and shows only the
            // cutout panel.
            llGreenScreen.setOnClickListener(v -> {
                recovery();
                ivGreenScreen.setStrokeColor(AppCompatResources.getColorStateList(getContext(), R.color.main_orange));
                tvGreenScreen.setSelected(true);
                mViewModel.setGreenScreen(true);
                mViewModel.setSegment(true);
                $(R.id.cutoutLayout).setVisibility(View.VISIBLE);
                $(R.id.aiLayout).setVisibility(View.GONE);
            });
            // AI clears the green-screen flag, turns segmentation on and shows only the AI panel.
            llAi.setOnClickListener(v -> {
                recovery();
                ivAi.setStrokeColor(AppCompatResources.getColorStateList(getContext(), R.color.main_orange));
                tvAi.setSelected(true);
                mViewModel.setGreenScreen(false);
                mViewModel.setSegment(true);
                $(R.id.cutoutLayout).setVisibility(View.GONE);
                $(R.id.aiLayout).setVisibility(View.VISIBLE);
            });
        }
        initCutout();
        initAI();
    }

    private void initAI() {
        ((SeekBar) $(R.id.sbar_ai_1)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress is scaled to 0..1 against the bar's max, e.g. 30 of 100 gives 0.3;
                    // postValue hands it to observers on the main thread later.
                    mViewModel.getUpdateSigmaSpace().postValue(progress * 1.0f / seekBar.getMax());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        ((SeekBar) $(R.id.sbar_ai_edge)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Same scaling as above, sent to the light-wrapping value.
                    mViewModel.getUpdateLightWrapping().postValue(progress * 1.0f / seekBar.getMax());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * 蒙版
     */
    private void initCutout() {
        tvR = $(R.id.tvColorR);
        tvG = $(R.id.tvColorG);
        tvB = $(R.id.tvColorB);
        sbarR = $(R.id.sbar_red);
        sbarG = $(R.id.sbar_green);
        sbarB = $(R.id.sbar_blue);
        sbarR.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the label and colour, so setting the progress from code
                // leaves the chroma colour unchanged.
                if (fromUser) {
                    tvR.setText(Integer.toString(progress));
                    changeColor();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        sbarG.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    tvG.setText(Integer.toString(progress));
                    changeColor();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        sbarB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    tvB.setText(Integer.toString(progress));
                    changeColor();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        initStrength();
        // Green curtain selects cut mode 0 and shows the green panel; pick colour selects mode 1
        // and shows the chroma panel; each then refreshes the chroma.
        $(R.id.btnGreenCurtain).setOnClickListener(v -> {
            $(R.id.greenLayout).setVisibility(View.VISIBLE);
            $(R.id.chromaLayout).setVisibility(View.GONE);
            mViewModel.getLiveRoomData().changeCutMode(0);
            refreshChroma();
        });
        $(R.id.btnPickColor).setOnClickListener(v -> {
            $(R.id.greenLayout).setVisibility(View.GONE);
            $(R.id.chromaLayout).setVisibility(View.VISIBLE);
            mViewModel.getLiveRoomData().changeCutMode(1);
            refreshChroma();

        });
    }

    /**
     * 初始化强度、阴影
     */
    private void initStrength() {
        sbarStrength = $(R.id.sbar_color_strength);
        sbarShadow = $(R.id.sbar_color_shadow);

        sbarGreenStrength = $(R.id.sbar_green_strength);
        sbarGreenShadow = $(R.id.sbar_green_shadow);

        // The strength and shadow bars here tune the picked-colour key (getChromaColor), while the
        // two below tune the green key (getChromaGreen).
        sbarStrength.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Scaled to 0..1 as threshold, e.g. 50 of 100 gives 0.5.
                    float threshold = progress * 1.0f / seekBar.getMax();
                    mViewModel.getLiveRoomData().getChromaColor().setThreshold(threshold);
                    refreshChroma();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        sbarShadow.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float shadow = progress * 1.0f / seekBar.getMax();
                    mViewModel.getLiveRoomData().getChromaColor().setShadow(shadow);
                    refreshChroma();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Same scaling as the picked-colour bars, applied to the green key.
        sbarGreenStrength.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float threshold = progress * 1.0f / seekBar.getMax();
                    mViewModel.getLiveRoomData().getChromaGreen().setThreshold(threshold);
                    refreshChroma();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        sbarGreenShadow.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float shadow = progress * 1.0f / seekBar.getMax();
                    mViewModel.getLiveRoomData().getChromaGreen().setShadow(shadow);
                    refreshChroma();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    private void changeColor() {
        // Reads all three bars so a change to one channel is combined with the current values of
        // the others; Color.rgb takes 8-bit channels, e.g. 0, 255, 0 gives opaque green
        // 0xFF00FF00.
        int color = Color.rgb(sbarR.getProgress(),
                sbarG.getProgress(),
                sbarB.getProgress()
        );
        mViewModel.getLiveRoomData().getChromaColor().setColor(color);
        refreshChroma();
    }

    /**
     * 刷新
     */
    private void refreshChroma() {
        // Called after every chroma change so the live room data applies the updated colour,
        // thresholds or mode.
        mViewModel.getLiveRoomData().refreshChroma();
    }

    /**
     * Clears every tile to a transparent stroke and an unselected label before the caller
     * highlights one.
     */
    private void recovery() {
        ivClose.setStrokeColor(AppCompatResources.getColorStateList(getContext(), R.color.transparent));
        tvClose.setSelected(false);
        ivGreenScreen.setStrokeColor(AppCompatResources.getColorStateList(getContext(), R.color.transparent));
        tvGreenScreen.setSelected(false);
        ivAi.setStrokeColor(AppCompatResources.getColorStateList(getContext(), R.color.transparent));
        tvAi.setSelected(false);
    }

    /**
     * Both back and the confirm button end here: the listener gets onSure when present, and 0 is
     * returned in every case.
     */
    @Override
    public int onBackPressed() {
        if (null != mListener) {
            mListener.onSure();
        }
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_live_room_segment;
    }
}
