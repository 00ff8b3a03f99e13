/*
 * Lets the user draw freehand strokes, rectangles or arrows on a DoodleView that the host supplies
 * through setDoodleView(), before onCreateView runs, because initView reads its paint width. After
 * each stroke, addDoodle() saves the canvas to a new temporary PNG and either adds one
 * GraffitiInfo to the host's parameter handler or updates the one already added. mGraffitiInfo and
 * isAdd track that entry across strokes. When the user leaves, and on pause for pad layouts, the
 * drawing is saved a final time, or the entry is deleted if the canvas is empty, and the view is
 * hidden and cleared.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.ColorGlobalAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.OnItemClickListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.ui.DoodleView;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.utils.PathUtils;

import java.util.ArrayList;

/**
 * 视频涂鸦
 */
public class DoodleFragment extends BaseFragment {

    private VideoHandlerListener mListener;
    //颜色选项列表
    private RecyclerView mRecyclerView;
    //颜色选项适配器
    private ColorGlobalAdapter mColorAdapter;
    private DoodleView mDoodleView;
    /**
     * Stroke width is set as a percentage of this maximum. For example, slider progress 40 gives
     * 40 × 25 / 100 = 10.
     */
    private final float MAX_STROKE_WIDTH = 25f;//最大的笔宽
    //透明度
    private TextView mTvAlpha, mTvReset;
    private RadioButton rbRect, rbTriangle, rbFree;
    //橡皮擦按钮
    private ImageView mEraser;

    public static DoodleFragment newInstance() {
        return new DoodleFragment();
    }

    private boolean isPad = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = (VideoHandlerListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad)
            mRoot = inflater.inflate(R.layout.vemultitrack_fragment_edit_pad_doodle, container, false);
        else
            mRoot = inflater.inflate(R.layout.vemultitrack_fragment_edit_doodle, container, false);
        $(R.id.btnSure).setOnClickListener(view -> {
            onBackPressed();
        });
        ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_doodle);
        initView();
        init();
        return mRoot;
    }

    /**
     * Clearing isAdd makes the next stroke add a new graffiti entry instead of updating the
     * previous one.
     */
    private void init() {
        isAdd = false;
        mDoodleView.reset();
        mDoodleView.setEditable(true);
        mDoodleView.setVisibility(View.VISIBLE);
    }

    private void initView() {
        mTvAlpha = (TextView) $(R.id.tvColorAlphaPercent);
        ExtSeekBar2 sbAlpha = (ExtSeekBar2) $(R.id.sbSubtitleColorAlpha);
        sbAlpha.setHideBackground(false);
        sbAlpha.setHidePrompt();
        sbAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setAlpha(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The initial value of 10 shows "10%" and sets the view alpha to 0.9. setAlpha is also
        // called directly so the label is correct even if the listener does not fire.
        sbAlpha.setProgress(10);
        setAlpha(10);

        ExtSeekBar2 sbStroke = (ExtSeekBar2) $(R.id.sbStrokeWdith);
        sbStroke.setHideBackground(false);
        sbStroke.setHidePrompt();
        // The reverse of the listener's mapping. For example, a paint width of 5 gives progress 5
        // × 100 / 25 = 20.
        sbStroke.setProgress((int) (mDoodleView.getPaintWidth() * 100 / MAX_STROKE_WIDTH));
        sbStroke.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mDoodleView != null) {
                    float strokeWidth = progress * MAX_STROKE_WIDTH / 100;
                    mDoodleView.setPaintWidth(strokeWidth);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        rbRect = (RadioButton) $(R.id.rb_doodle_rect);
        rbRect.setOnClickListener(view -> {
            mDoodleView.setMode(DoodleView.MODE.GRAPH_MODE);
            mDoodleView.setGraphType(DoodleView.GRAPH_TYPE.RECT);
            mEraser.setSelected(false);
            mDoodleView.setEraser(false);

        });
        rbTriangle = (RadioButton) $(R.id.rb_doodle_triangle);
        rbTriangle.setOnClickListener(view -> {
            mDoodleView.setMode(DoodleView.MODE.GRAPH_MODE);
            mDoodleView.setGraphType(DoodleView.GRAPH_TYPE.ARROW);

            mEraser.setSelected(false);
            mDoodleView.setEraser(false);
        });
        rbFree = (RadioButton) $(R.id.rb_doodle_free);
        // Unlike the shape buttons, free mode leaves the eraser state as it is.
        rbFree.setOnClickListener(view -> mDoodleView.setMode(DoodleView.MODE.DOODLE_MODE));
        mDoodleView.setMode(DoodleView.MODE.DOODLE_MODE);
        mDoodleView.setEditable(true);
        mRecyclerView = (RecyclerView) $(R.id.rvColor);
        mColorAdapter = new ColorGlobalAdapter(false, false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mColorAdapter);
        mColorAdapter.setOnItemClickListener((OnItemClickListener<Integer>) (position, color) -> {
            mDoodleView.setPaintColor(color);
        });
        mEraser = (ImageView) $(R.id.iv_eraser);
        // Each click turns the eraser on if the button is not selected and off if it is. The
        // button's selected flag and the view's eraser flag are always set together.
        mEraser.setOnClickListener(new View.OnClickListener() {
            // The toggle state follows the button's selected flag.
            boolean isEraser = false;

            @Override
            public void onClick(View view) {
                if (!mEraser.isSelected())
                    isEraser = true;
                else
                    isEraser = false;
                mDoodleView.setEraser(isEraser);
                mEraser.setSelected(isEraser);
            }
        });

        mTvReset = (TextView) $(R.id.btnApplyAll);

        Drawable drawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.btn_graffiti_revoke, null);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        mTvReset.setCompoundDrawables(drawable, null, null, null);
        mTvReset.setText(getResources().getString(R.string.edit_undo));

        if (!isPad)
            mTvReset.setVisibility(View.VISIBLE);
        // Undoes one step and disables the button once no undo steps remain. The onDraw callback
        // re-enables it after the next stroke.
        mTvReset.setOnClickListener(view -> {
            mDoodleView.revoke();
            if (mDoodleView.getRevokeSize() == 0)
                mTvReset.setEnabled(false);
        });
    }

    /**
     * If the color list already exists, the view takes the adapter's checked color at once. Every
     * finished stroke then re-enables undo and saves the drawing through addDoodle().
     */
    public void setDoodleView(DoodleView doodleView) {
        mDoodleView = doodleView;
        if (mColorAdapter != null)
            mDoodleView.setPaintColor(mColorAdapter.getItem(mColorAdapter.getChecked()));
        mDoodleView.setOnDrawClick(new DoodleView.OnDrawClick() {
            @Override
            public void onDraw() {
                mTvReset.setEnabled(true);
                addDoodle();
            }
        });
    }


    /**
     * Progress is a transparency percentage, so view alpha is 1 - progress/100. For example, 10
     * gives 0.9 and 100 gives 0. Nothing is applied until both the label and the view exist.
     */
    private void setAlpha(int progress) {
        String text = (progress) + "%";
        if (mTvAlpha != null && mDoodleView != null) {
            mTvAlpha.setText(text);
            mDoodleView.setAlpha(1.0f - progress / 100.0f);
        }
    }

    private GraffitiInfo mGraffitiInfo;
    private boolean isAdd = false;

    /**
     * The entry starts at the player's current position and lasts 3000 more units, capped by the
     * duration minus the theme's trailing length. For example, start 5000, duration 7000 and theme
     * 500 give min(8000, 6500) = 6500. Nothing happens when the host reports that adding is not
     * allowed there.
     */
    private void addDoodle() {
        int start_time = mListener.getCurrentPosition();
        if (!mListener.isCanAdd(start_time)) {
            return;
        }

        int end_time = start_time + 3000;
        end_time = Math.min(end_time, (mListener.getDuration() - mListener.getParamHandler().getThemeLast()));
        // The entry and its time span are fixed by the first stroke; later strokes only replace
        // its image.
        if (mGraffitiInfo == null) {
            mGraffitiInfo = new GraffitiInfo(start_time, end_time);
            mGraffitiInfo.setTimelineTo(end_time);
        }
        // Each save goes to a new temporary file name, and the entry is pointed at the newest one.
        String path = PathUtils.getTempFileNameForSdcard("temp_graffiti_", "png");
        mDoodleView.save(path);
        mGraffitiInfo.setPath(path);
        //创建其他对象
        mGraffitiInfo.createObject();
        // The first stroke of a session adds the entry, and later strokes update it in place.
        if (!isAdd) {
            isAdd = true;
            mListener.getParamHandler().addGraffiti(mGraffitiInfo, true);
        } else
            mListener.getParamHandler().updateGraffiti(mGraffitiInfo);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden)
            init();
    }


    /**
     * Only pad layouts finalize here, with the same save-or-delete steps as onBackPressed but
     * without confirming or selecting.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mListener != null && isPad) {
            if (!mDoodleView.isEmpty()) {
                if (mGraffitiInfo != null) {
                    String path = PathUtils.getTempFileNameForSdcard("temp_graffiti_", "png");
                    mDoodleView.save(path);
                    mGraffitiInfo.setPath(path);
                    //创建其他对象
                    mGraffitiInfo.createObject();
                    ArrayList<GraffitiInfo> graffitiInfos = mListener.getParamHandler().getGraffitiList();
                    // The rebuilt object is pushed to the editor only if this entry is still in
                    // the handler's graffiti list, matched by id.
                    for (int i = 0; i < graffitiInfos.size(); i++) {
                        if (graffitiInfos.get(i).getId() == mGraffitiInfo.getId()) {
                            mListener.getEditorVideo().updateSubtitleObject(mGraffitiInfo.getLiteObject());
                            break;
                        }
                    }
                }
            } else {
                // An empty canvas means nothing should remain, so any added entry is deleted and
                // the deletion is recorded as a step.
                if (mGraffitiInfo != null) {
                    mListener.getParamHandler().deleteGraffiti(mGraffitiInfo);
                    mListener.getParamHandler().onDeleteStep();
                }
                mGraffitiInfo = null;
            }
            mDoodleView.setVisibility(View.GONE);
            mDoodleView.reset();
            mGraffitiInfo = null;
            isAdd = false;
        }
    }

    /**
     * Finalizes the drawing, then confirms through onSure(true). It returns -1, including when no
     * listener is attached.
     */
    @Override
    public int onBackPressed() {
        if (mListener == null)
            return -1;
        if (!mDoodleView.isEmpty()) {
            if (mGraffitiInfo != null) {
                String path = PathUtils.getTempFileNameForSdcard("temp_graffiti_", "png");
                mDoodleView.save(path);
                mGraffitiInfo.setPath(path);
                //创建其他对象
                mGraffitiInfo.createObject();
                ArrayList<GraffitiInfo> graffitiInfos = mListener.getParamHandler().getGraffitiList();
                for (int i = 0; i < graffitiInfos.size(); i++) {
                    if (graffitiInfos.get(i).getId() == mGraffitiInfo.getId()) {
                        mListener.getEditorVideo().updateSubtitleObject(mGraffitiInfo.getLiteObject());
                        break;
                    }
                }
            }
        } else {
            if (mGraffitiInfo != null) {
                mListener.getParamHandler().deleteGraffiti(mGraffitiInfo);
                mListener.getParamHandler().onDeleteStep();
            }
            mGraffitiInfo = null;
        }
        mDoodleView.setVisibility(View.GONE);
        mDoodleView.reset();
        mListener.onSure(true);
        // On phone layouts the saved entry is selected by id. When the canvas was empty,
        // mGraffitiInfo is already null, so nothing is selected.
        if (!isPad && mGraffitiInfo != null)
            mListener.onSelectData(mGraffitiInfo.getId());
        // Clearing both fields makes the next visit start a new entry.
        mGraffitiInfo = null;
        isAdd = false;
        return -1;
    }
}
