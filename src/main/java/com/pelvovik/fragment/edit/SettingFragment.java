/*
 * Edits a working copy of the export settings: video or GIF, resolution, frame rate, encoder type
 * 1 with a profile or encoder type 2, container, and GIF size. The copy is reported to an
 * ExportSettingListener after each change. setExportInfo and setListener must be called before
 * onCreateView, because initView ends with showData, which reads the ExportInfo and the listener's
 * duration. showData loads the stored values into the widgets and replaces unrecognised values
 * with defaults. After that, click handlers update both the widgets and the ExportInfo and then
 * call changeData. The pad layout adds resolution radio buttons, a tips panel and a reset button,
 * which are wired only when isPad is true.
 */
package com.pelvovik.fragment.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.ExportSettingListener;
import com.pelvovik.model.ExportInfo;
import com.pelvovik.ui.RBLinearLayout;
import com.pelvovik.ui.edit.ListSeekBar2View;
import com.pelvovik.utils.EditValueUtils;

import java.util.ArrayList;

/**
 * 视频导出设置
 */

public class SettingFragment extends BaseFragment {

    //PAD 界面的
    private RadioButton mRb480;
    /**
     * Assigned only for the pad layout and null otherwise, so every use sits behind an isPad
     * check.
     */
    private RadioButton mRb720;
    private RadioButton mRb1080;
    private RadioButton mRb4K;
    private TextView mTvSize;
    private RadioButton rbVideo;
    private RadioButton rbGif;
    /**
     * Custom checkable rows outside any RadioGroup, so each click handler checks one row and
     * clears the other two by hand.
     */
    private RBLinearLayout rbGIF240;
    private RBLinearLayout rbGIF320;
    private RBLinearLayout rbGIF640;
    private RadioButton mRbProfile1;
    private RadioButton mRbProfile2;
    private RadioButton mRbProfile3;
    private RadioButton mRbFormat264;
    private RadioButton mRbFormat265;
    private RadioButton mRbFormatMp4;
    private RadioButton mRbFormatMov;

    /**
     * Together the two slider indices select a bit rate from EditValueUtils.BIT_RATE[size][fps],
     * with size 0–3 and fps 0–4 as filled in showData.
     */
    private ListSeekBar2View mLsbSize;
    private ListSeekBar2View mLsbFps;

    private ExportSettingListener mListener;
    private ExportInfo mExportInfo;

    /**
     * Read on each onCreateView from the SDK UI config; it picks the layout and decides whether
     * the pad-only views are looked up and wired.
     */
    private boolean isPad = false;

    public static SettingFragment newInstance() {
        SettingFragment fragment = new SettingFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            mRoot = inflater.inflate(R.layout.fragment_edit_pad_setting, container, false);
        } else {
            mRoot = inflater.inflate(R.layout.fragment_edit_setting, container, false);
        }

        initView();
        return mRoot;
    }

    private void onVideo() {
        // Only flips the mode flag and the layout visibility; the caller reports the change.
        mExportInfo.setGIFMode(false);
        $(R.id.videoLayout).setVisibility(View.VISIBLE);
        $(R.id.gifLayout).setVisibility(View.GONE);
    }

    private void onGif() {
        mExportInfo.setGIFMode(true);
        $(R.id.videoLayout).setVisibility(View.GONE);
        $(R.id.gifLayout).setVisibility(View.VISIBLE);
        // A stored side of 640 or 320 selects that row; any other value, zero included, shows 240
        // without writing 240 back.
        int size = mExportInfo.getMinGIFSide();
        rbGIF240.setChecked(false);
        rbGIF320.setChecked(false);
        rbGIF640.setChecked(false);
        if (size == 640) {
            rbGIF640.setChecked(true);
        } else if (size == 320) {
            rbGIF320.setChecked(true);
        } else {
            rbGIF240.setChecked(true);
        }
    }

    private void initView() {
        rbVideo = (RadioButton) $(R.id.rbExportVideo);
        // These are click listeners rather than check-change listeners, so the setChecked calls in
        // showData do not feed back into the ExportInfo.
        rbVideo.setOnClickListener(v -> {
            onVideo();
            changeData();
        });
        rbGif = (RadioButton) $(R.id.rbExportGIF);
        rbGif.setOnClickListener(v -> {
            onGif();
            changeData();
        });

        rbGIF240 = (RBLinearLayout) $(R.id.rbGIF240);
        rbGIF320 = (RBLinearLayout) $(R.id.rbGIF320);
        rbGIF640 = (RBLinearLayout) $(R.id.rbGIF640);
        rbGIF240.setOnClickListener(v -> {
            rbGIF240.setChecked(true);
            rbGIF320.setChecked(false);
            rbGIF640.setChecked(false);
            mExportInfo.setMinGIFSide(240);
            changeData();
        });
        rbGIF320.setOnClickListener(v -> {
            rbGIF240.setChecked(false);
            rbGIF320.setChecked(true);
            rbGIF640.setChecked(false);
            mExportInfo.setMinGIFSide(320);
            changeData();
        });
        rbGIF640.setOnClickListener(v -> {
            rbGIF240.setChecked(false);
            rbGIF320.setChecked(false);
            rbGIF640.setChecked(true);
            mExportInfo.setMinGIFSide(640);
            changeData();
        });
        mRbProfile1 = (RadioButton) $(R.id.rb_profile_baseline);
        mRbProfile2 = (RadioButton) $(R.id.rb_profile_main);
        mRbProfile3 = (RadioButton) $(R.id.rb_profile_high);
        mRbFormat264 = (RadioButton) $(R.id.rb_format_264);
        mRbFormat265 = (RadioButton) $(R.id.rb_format_265);
        mRbFormatMp4 = (RadioButton) $(R.id.rb_video_format_mp4);
        mRbFormatMov = (RadioButton) $(R.id.rb_video_format_mov);
        if (isPad) {
            // Closes through the listener, which must already be set.
            $(R.id.close).setOnClickListener(v -> mListener.onHide());
            mRb480 = (RadioButton) $(R.id.rb_480);
            mRb720 = (RadioButton) $(R.id.rb_720);
            mRb1080 = (RadioButton) $(R.id.rb_1080);
            mRb4K = (RadioButton) $(R.id.rb_4k);

            mRb480.setOnClickListener(v -> {
                mRb480.setChecked(true);
                mRb720.setChecked(false);
                mRb1080.setChecked(false);
                mRb4K.setChecked(false);
                // Indices 0–3 match the size slider's positions, which keeps the radio buttons and
                // the slider in step.
                onResolution(0);
            });

            mRb720.setOnClickListener(v -> {
                mRb480.setChecked(false);
                mRb720.setChecked(true);
                mRb1080.setChecked(false);
                mRb4K.setChecked(false);
                onResolution(1);
            });

            mRb1080.setOnClickListener(v -> {
                mRb480.setChecked(false);
                mRb720.setChecked(false);
                mRb1080.setChecked(true);
                mRb4K.setChecked(false);
                onResolution(2);
            });

            mRb4K.setOnClickListener(v -> {
                mRb480.setChecked(false);
                mRb720.setChecked(false);
                mRb1080.setChecked(false);
                mRb4K.setChecked(true);
                onResolution(3);
            });

            $(R.id.iv_size_tips).setOnClickListener(v -> {
                $(R.id.ll_setting_tips).setVisibility(View.VISIBLE);
            });

            $(R.id.tv_tips_close).setOnClickListener(v -> {
                $(R.id.ll_setting_tips).setVisibility(View.GONE);
            });

            // Restores defaults: 720P (index 1) and fps 24 at index 0. onResolution(1) then reads
            // BIT_RATE[1][0], because the fps index was reset first. Last come encoder type 1 and
            // profile 1.
            $(R.id.tv_reset).setOnClickListener(v -> {
                mRb480.setChecked(false);
                mRb720.setChecked(true);
                mRb1080.setChecked(false);
                mRb4K.setChecked(false);
                mExportInfo.setFps(24);
                mLsbFps.setIndex(0);
                onResolution(1);
                setFormat264();
                mRbProfile1.setChecked(true);
                mRbProfile2.setChecked(false);
                mRbProfile3.setChecked(false);
                mExportInfo.setEncoderProfile(1);
                changeData();
            });
        }
        mRbFormat264.setOnClickListener(v -> {
            setFormat264();
        });
        mRbFormat265.setOnClickListener(v -> {
            // Encoder type 2 disables the profile buttons but keeps the stored profile, so
            // switching back through setFormat264 restores the earlier choice.
            mExportInfo.setEncoderType(2);
            mRbProfile1.setEnabled(false);
            mRbProfile2.setEnabled(false);
            mRbProfile3.setEnabled(false);
            mRbFormat264.setChecked(false);
            mRbFormat265.setChecked(true);
            changeData();
        });
        // Values 0 and 1 are what showData reads back: 1 checks MOV and anything else checks MP4.
        mRbFormatMp4.setOnClickListener(view -> {
            mExportInfo.setVideoType(0);
            changeData();
        });
        mRbFormatMov.setOnClickListener(view -> {
            mExportInfo.setVideoType(1);
            changeData();
        });
        mRbProfile1.setOnClickListener(v -> {
            mRbProfile1.setChecked(true);
            mRbProfile2.setChecked(false);
            mRbProfile3.setChecked(false);
            mExportInfo.setEncoderProfile(1);
            changeData();
        });

        mRbProfile2.setOnClickListener(v -> {
            mRbProfile1.setChecked(false);
            mRbProfile2.setChecked(true);
            mRbProfile3.setChecked(false);
            mExportInfo.setEncoderProfile(2);
            changeData();
        });

        mRbProfile3.setOnClickListener(v -> {
            mRbProfile1.setChecked(false);
            mRbProfile2.setChecked(false);
            mRbProfile3.setChecked(true);
            mExportInfo.setEncoderProfile(3);
            changeData();
        });

        mLsbSize = (ListSeekBar2View) $(R.id.lsb_size);
        mLsbFps = (ListSeekBar2View) $(R.id.lsb_fps);
        // Slider moves go through onResolution, which sets the slider to the same index and
        // recomputes the bit rate and the size.
        mLsbSize.setListener((index, data) -> {
            onResolution(index);
        });
        mLsbFps.setListener((index, data) -> {
            // Reads both indices from the sliders rather than the callback arguments, and parses
            // the frame rate from the label, so label "30" gives fps 30.
            float bitRate = EditValueUtils.BIT_RATE[mLsbSize.getIndex()][mLsbFps.getIndex()];
            int fps = Integer.parseInt(mLsbFps.getData());
            // Estimate = duration × bitRate / 1000 / 8, truncated; for example, duration 60000 and
            // bitRate 2000 give 60000 × 2000 / 8000 = 15000.
            int size = (int) (mListener.getDuration() * bitRate / 1000.0F / 8.0F);
            mTvSize.setText(getString(R.string.export_file_size, size));

            mExportInfo.setBitRate(bitRate);
            mExportInfo.setFps(fps);
            changeData();
        });

        // Assigned after the slider listeners are set but before showData, which writes the first
        // estimate.
        mTvSize = (TextView) $(R.id.tv_size);
        showData();
    }

    /**
     * Re-enables the profile buttons and checks the stored profile; any profile other than 2 or 3
     * is reset to 1 before changeData reports it.
     */
    private void setFormat264() {
        mExportInfo.setEncoderType(1);
        mRbProfile1.setEnabled(true);
        mRbProfile2.setEnabled(true);
        mRbProfile3.setEnabled(true);
        mRbFormat264.setChecked(true);
        mRbFormat265.setChecked(false);
        int type = mExportInfo.getEncoderProfile();
        if (type == 2) {
            mRbProfile2.setChecked(true);
        } else if (type == 3) {
            mRbProfile3.setChecked(true);
        } else {
            mExportInfo.setEncoderProfile(1);
            mRbProfile1.setChecked(true);
        }
        changeData();
    }

    /**
     * An index outside 0–3 leaves txt null, which clears the tip text.
     */
    private void setSizeTipsText(int index) {
        String txt = null;
        if (index == 0) {
            txt = "普通清晰度，内存占用小，适合分享";
        } else if (index == 1) {
            txt = "标准清晰度，大多数抖音视频分辨率";
        } else if (index == 2) {
            txt = "高清视频，观感更好";
        } else if (index == 3) {
            txt = "完美还原你的高清视频，但会占用更大内存";
        }

        ((TextView) $(R.id.tv_size_tips)).setText(txt);
    }

    /**
     * The same ExportInfo instance is passed every time; nothing is reported while no listener is
     * set.
     */
    private void changeData() {
        if (mListener != null) {
            mListener.onChange(mExportInfo);
        }
    }

    /**
     * Moves the size slider to the index, recomputes the bit rate from the table using the current
     * fps index, then refreshes the size estimate.
     */
    private void onResolution(int index) {
        mLsbSize.setIndex(index);
        if (isPad) {
            setSizeTipsText(index);
        }
        mExportInfo.setMinSide(index);
        // Uses the fps slider's current index, so changing the resolution keeps the frame rate;
        // for example, index 2 with fps index 2 reads BIT_RATE[2][2].
        float bitRate = EditValueUtils.BIT_RATE[index][mLsbFps.getIndex()];
        int size = (int) (mListener.getDuration() * bitRate / 1000.0F / 8.0F);
        mTvSize.setText(getString(R.string.export_file_size, size));

        mExportInfo.setBitRate(bitRate);
        changeData();
    }

    private void showData() {
        // Returns early if the sliders have not been looked up; in this class showData is only
        // called from initView, after they are.
        if (mLsbSize == null) return;
        ArrayList<String> sizes = new ArrayList<>();
        sizes.add("480P");
        sizes.add("720P");
        sizes.add("1080P");
        sizes.add("2K/4K");
        ArrayList<String> fpses = new ArrayList<>();
        fpses.add("24");
        fpses.add("25");
        fpses.add("30");
        fpses.add("50");
        fpses.add("60");
        // The defaults are positions 1 (720P) and 0 (24); the branches below override them from
        // the stored values.
        mLsbSize.setData(sizes, 1);
        mLsbFps.setData(fpses, 0);

        // Stored 480, 1080 and 2160 map to indices 0, 2 and 3; any other value is rewritten as 720
        // with index 1. These rewrites are not reported through changeData here.
        int value = mExportInfo.getMinSide();
        if (value == 1080) {
            mLsbSize.setIndex(2);
            if (isPad) {
                mRb480.setChecked(false);
                mRb720.setChecked(false);
                mRb1080.setChecked(true);
                mRb4K.setChecked(false);
            }
        } else if (value == 480) {
            mLsbSize.setIndex(0);
            if (isPad) {
                mRb480.setChecked(true);
                mRb720.setChecked(false);
                mRb1080.setChecked(false);
                mRb4K.setChecked(false);
            }
        } else if (value == 2160) {
            mLsbSize.setIndex(3);
            if (isPad) {
                mRb480.setChecked(false);
                mRb720.setChecked(false);
                mRb1080.setChecked(false);
                mRb4K.setChecked(true);
            }
        } else {
            mExportInfo.setMinSide(720);
            mLsbSize.setIndex(1);
            if (isPad) {
                mRb480.setChecked(false);
                mRb720.setChecked(true);
                mRb1080.setChecked(false);
                mRb4K.setChecked(false);
            }
        }

        // Same pattern for fps: 25, 30, 50 and 60 map to indices 1–4, and any other value becomes
        // 24 at index 0.
        value = mExportInfo.getFps();
        if (value == 30) {
            mLsbFps.setIndex(2);
        } else if (value == 25) {
            mLsbFps.setIndex(1);
        } else if (value == 50) {
            mLsbFps.setIndex(3);
        } else if (value == 60) {
            mLsbFps.setIndex(4);
        } else {
            mExportInfo.setFps(24);
            mLsbFps.setIndex(0);
        }

        // Uses the stored bit rate rather than the table, so the first estimate reflects whatever
        // rate the ExportInfo arrived with.
        int size = (int) (mExportInfo.getBitRate() * mListener.getDuration() / 1000.0F / 8.0F);
        mTvSize.setText(getString(R.string.export_file_size, size));

        // Enabled first so that only the encoder-type branch below decides whether they end up
        // disabled.
        mRbProfile1.setEnabled(true);
        mRbProfile2.setEnabled(true);
        mRbProfile3.setEnabled(true);
        int type = mExportInfo.getEncoderProfile();
        if (type == 2) {
            mRbProfile2.setChecked(true);
        } else if (type == 3) {
            mRbProfile3.setChecked(true);
        } else {
            mExportInfo.setEncoderProfile(1);
            mRbProfile1.setChecked(true);
        }

        // Only type 1 checks the first encoder button; every other value is rewritten as 2 and
        // disables the profile buttons.
        if (mExportInfo.getEncoderType() == 1) {
            mRbFormat264.setChecked(true);
            mRbFormat265.setChecked(false);
        } else {
            mExportInfo.setEncoderType(2);
            mRbFormat264.setChecked(false);
            mRbFormat265.setChecked(true);
            mRbProfile1.setEnabled(false);
            mRbProfile2.setEnabled(false);
            mRbProfile3.setEnabled(false);
        }
        if (mExportInfo.getVideoType() == 1) {
            mRbFormatMov.setChecked(true);
        } else {
            mRbFormatMp4.setChecked(true);
        }
        // Runs last because onVideo and onGif set the GIF flag again, and onGif also restores the
        // checked GIF size row.
        if (mExportInfo.isGIFMode()) {
            rbGif.setChecked(true);
            onGif();
        } else {
            rbVideo.setChecked(true);
            onVideo();
        }
    }

    public void setListener(ExportSettingListener listener) {
        mListener = listener;
    }

    public void setExportInfo(ExportInfo info) {
        // Edits a new ExportInfo built from the given one rather than the caller's object, and
        // changes go out through onChange.
        mExportInfo = new ExportInfo(info);
    }
}
