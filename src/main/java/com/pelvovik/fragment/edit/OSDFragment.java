/*
 * Edits one blur, pixel or custom-overlay region on the video being edited, held as an MOInfo.
 * addOSD either reselects an existing MOInfo or builds a new one over the current playback
 * position and registers it with the listener's param handler. The radio buttons (via swtichMenu)
 * and the strength bar then rewrite that same MOInfo in place. onPause and onBackPressed commit it
 * through updateMask. Pad and phone layouts share the logic: where the phone hides the strength
 * bar, the pad shows a mask view and an icon.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.PreviewPositionListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.listener.pad.Callback;
import com.pelvovik.model.MOInfo;
import com.pelvovik.mvp.model.MOFragmentModel;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.utils.Utils;
import com.alvaza.exception.InvalidArgumentException;

import java.util.ArrayList;
import java.util.List;

/**
 * 马赛克
 *
 */
public class OSDFragment extends BaseFragment implements PreviewPositionListener {
    /**
     * Host activity, cast in onAttach; every editor, timeline and selection call goes through it.
     */
    private VideoHandlerListener mListener;
    /**
     * Optional pad-side callback; it stays null when the host does not implement Callback, so each
     * use is null-checked.
     */
    private Callback mCallback;

    /**
     * Chooses which kind of region addOSD creates: true gives a pixel mosaic with a mask, false
     * gives a blur. It also picks the title text.
     */
    private boolean mIsMosaic = true;//是否是马赛克

    private RadioGroup mGroupMosaic;
    private RadioButton mRbBlur;
    private RadioButton mRbPixel;
    private RadioButton mRbOsd;

    /**
     * Radio ids in the same order as mModelList, because resetGroupRB maps a model index straight
     * to a button: 0 is blur, 1 is pixel, 2 is osd.
     */
    private final int[] mRgRbIds = {R.id.rb_blur, R.id.rb_pixl, R.id.rb_osd};
    private ExtSeekBar2 mStrengthBar;
    /**
     * The region being edited; null means the next addOSD call creates a fresh one.
     */
    private MOInfo mCurrentInfo;

    /**
     * Style models sized to the preview container; swtichMenu and addOSD index it directly at 0, 1
     * and 2, so it must hold at least three entries.
     */
    private List<MOFragmentModel.MOModel> mModelList = new ArrayList<>();

    /**
     * Last strength chosen for each style, as a fraction of the bar's max from 0 to 1, restored
     * when the user switches back to that style.
     */
    private float mBlurValue = 0.5f, mPixelValue = 0.5f;

    private boolean isPad=false;
    private ImageView mIcon;
    private View view;

    public static OSDFragment newInstance() {
        return new OSDFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException unless the host implements VideoHandlerListener; Callback is
        // optional.
        mListener = (VideoHandlerListener) context;
        if (context instanceof Callback) {
            mCallback = (Callback) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isPad=SdkEntry.getSdkService().getUIConfig().isPad();
        if(isPad) {
            mRoot = inflater.inflate(R.layout.fragment_edit_pad_osd, container, false);
        }else {
            mRoot = inflater.inflate(R.layout.fragment_edit_osd, container, false);
        }
        $(R.id.btnSure).setOnClickListener(view -> onBackPressed());

        FrameLayout frameLayout = mListener.getContainer();
        // Models take the container's size at this moment, so their default rectangles are only as
        // good as its current layout.
        mModelList = new MOFragmentModel(frameLayout.getWidth(), frameLayout.getHeight()).getData();

        initView();
        // Runs before the title is set and needs initView to have bound every view it touches.
        addOSD();
        if (mIsMosaic) {
            ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_mosaic);
        } else {
            ((TextView) $(R.id.tvTitle)).setText(R.string.vemultitrack_blurry_gaussian);
        }
        return mRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        mListener.registerPositionListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mListener.unregisterPositionListener(this);
        // With no region there is nothing to commit, so the method stops early.
        if (mCurrentInfo == null) {
            mListener.unregisterPositionListener(this);
            return;
        }
        // Commits the region but keeps mCurrentInfo, so addOSD reselects it when the fragment
        // comes back instead of creating another.
        endOSD();
        if(!isPad) {
            mListener.onSelectData(mCurrentInfo.getId());
        }else {
            mListener.onEditSelectData(-1);
        }
    }

    private void initView() {
        mGroupMosaic = (RadioGroup) $(R.id.rgMosaic);

        mRbBlur = (RadioButton) $(R.id.rb_blur);
        mRbPixel = (RadioButton) $(R.id.rb_pixl);
        mRbOsd = (RadioButton) $(R.id.rb_osd);
        if(isPad){
            mIcon=(ImageView) $(R.id.icon);
            view=$(R.id.mask);
            // An empty click listener makes the mask clickable, so taps on it are consumed instead
            // of reaching the views beneath.
            view.setOnClickListener(view->{
            });
        }

        mStrengthBar = (ExtSeekBar2) $(R.id.sbarStrength);

        mRbBlur.setOnClickListener(mOsdClickListener);
        mRbPixel.setOnClickListener(mOsdClickListener);
        mRbOsd.setOnClickListener(mOsdClickListener);

        mStrengthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Remember whether the latest change came from a drag, and the last progress pushed to
            // the region, across callbacks.
            private boolean isFromUser = false;
            private int lastProgress = -1;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                isFromUser = fromUser;
                if (fromUser) {
                    // Progress becomes a fraction, e.g. 30 of a max of 100 gives 0.3.
                    float value = (progress + 0f) / (mStrengthBar.getMax());
                    // Only jumps larger than 5 steps reach the region during a drag. From the
                    // initial -1, progress 3 differs by 4 and is skipped, while progress 10
                    // differs by 11 and is applied.
                    if (mCurrentInfo != null&&Math.abs(lastProgress-progress)>5) {
                        lastProgress=progress;
                        mCurrentInfo.setValue(value);
                        mCurrentInfo.getObject().quitEditCaptionMode(true);
                    }
                    // The remembered value updates on every drag step, even when the region was
                    // not updated.
                    if (mRbBlur.isChecked()) {
                        mBlurValue = value;
                    } else if (mRbPixel.isChecked())
                        mPixelValue = value;
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Applies the exact final position that the 5-step throttle may have skipped.
                if (isFromUser && mCurrentInfo != null) {
                    mCurrentInfo.setValue(seekBar.getProgress() / (mStrengthBar.getMax() + 0f));
                }
            }
        });
    }

    private void addOSD() {
        // An existing region is only reselected: its radio button is restored and it is
        // highlighted, and nothing new is created.
        if (mCurrentInfo != null) {
            resetGroupRB(mCurrentInfo.getStyleId());
            if(isPad) {
                mListener.onEditSelectData(mCurrentInfo.getId());
                if (mCallback != null) {
                    // On pad the drag handler's MOInfo replaces the local reference after
                    // selection, so later edits act on the handler's instance.
                    mCurrentInfo = mCallback.getDragHandler().mMOInfo;
                }
            }else {
                mListener.onSelectData(mCurrentInfo.getId());
            }
            return;
        }

        mCurrentInfo = new MOInfo();
        try {
            // A binding failure is only logged, and the region is still added.
            mCurrentInfo.getObject().setVirtualVideo(mListener.getEditorVideo(), mListener.getEditor());
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        mCurrentInfo.setId(Utils.getRandomId());

        // Start sits one unit before the playhead, clamped at 0. The end is start plus 3000,
        // capped at duration minus the theme tail; with position 5000 and a cap of 7000, the range
        // is 4999 to 7000.
        int start = Math.max(mListener.getCurrentPosition() - 1, 0);
        int end = Math.min(start + 3000, (mListener.getDuration() - mListener.getParamHandler().getThemeLast()));
        mCurrentInfo.setTimelineRange(start, end, false);

        if (mIsMosaic) {//马赛克
            // Mosaic takes the pixel model at index 1. Only its style id is set here; the geometry
            // is applied by setCommonStyleImp further down.
            MOFragmentModel.MOModel moModel = mModelList.get(1);
            if(isPad){
                view.setVisibility(View.VISIBLE);
            }else{
                mStrengthBar.setVisibility(View.INVISIBLE);
            }
            mCurrentInfo.setName(getString(R.string.osd_rb_pixl));
            mCurrentInfo.setType(9);
            mCurrentInfo.setStyleId(moModel.getType().ordinal());
            mCurrentInfo.setMask(true);
        } else {//局部虚化
            mCurrentInfo.setValue(mBlurValue);

            mCurrentInfo.setName(getString(R.string.osd_rb_blur));
            mCurrentInfo.setType(9);
            mCurrentInfo.setMask(false);

            // Blur takes model 0 and applies its geometry at once. The later setCommonStyleImp
            // call then finds a non-empty rectangle and only resets the type.
            onItemMosaicChecked(mModelList.get(0));

            if(isPad) {
                mIcon.setBackgroundResource(R.drawable.mosaic_blur);
                view.setVisibility(View.GONE);
            }
        }

        resetGroupRB(mCurrentInfo.getStyleId());
        setCommonStyleImp(getMOModel(mCurrentInfo.getStyleId()), mCurrentInfo);
        mCurrentInfo.getObject().quitEditCaptionMode(true);
        // Registers the new region with the param handler, and the refresh redraws the preview.
        mListener.getParamHandler().addMack(mCurrentInfo, true);
        mListener.getEditor().refresh();
        if(isPad) {
            mListener.onEditSelectData(mCurrentInfo.getId());
            if (mCallback != null) {
                mCurrentInfo = mCallback.getDragHandler().mMOInfo;
            }
        }else {
            mListener.onSelectData(mCurrentInfo.getId());
        }
    }

    private void endOSD() {
        // Pushes the current state of mCurrentInfo to the param handler; the callers guard against
        // null first.
        mListener.getParamHandler().updateMask(mCurrentInfo);
    }

    /**
     * 调整选中的RB（不影响顺序）
     */
    private void resetGroupRB(int styleId) {
        // Posted to the group, so the check changes run on a later main-thread pass and read
        // mBlurValue and mPixelValue as they are at that time.
        mGroupMosaic.post(() -> {
            mGroupMosaic.clearCheck();
            // A style missing from mModelList gives -1, so no button is checked; the visibility
            // block below then treats the state as non-osd.
            int index = getStyleIndex(styleId);
            if (index >= 0 && index < mRgRbIds.length) {
                if(index==0) {
                    mRbBlur.setChecked(true);
                    mGroupMosaic.check(R.id.rb_blur);
                    mStrengthBar.setProgress((int) (mBlurValue * mStrengthBar.getMax()));
                    if(isPad) {
                        mIcon.setBackgroundResource(R.drawable.mosaic_blur);
                    }
                }else if(index==1){
                    mRbPixel.setChecked(true);
                    mGroupMosaic.check(R.id.rb_pixl);
                    mStrengthBar.setProgress((int) (mPixelValue * mStrengthBar.getMax()));
                    if(isPad) {
                        mIcon.setBackgroundResource(R.drawable.mosaic_square);
                    }
                }else if(index==2){
                    mGroupMosaic.check(R.id.rb_osd);
                    mRbOsd.setChecked(true);
                    if(isPad) {
                        mIcon.setBackgroundResource(R.drawable.pad_osd);
                    }
                }
            }
            // Osd has no strength, so the phone hides the bar and the pad shows its mask. The
            // other styles reverse both.
            if (mGroupMosaic.getCheckedRadioButtonId() == R.id.rb_osd) {
                if(isPad){
                    view.setVisibility(View.VISIBLE);
                }else{
                    mStrengthBar.setVisibility(View.INVISIBLE);
                }
            } else {
                if(isPad){
                    view.setVisibility(View.GONE);
                }else {
                    mStrengthBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 根据类型查找索引
     */
    private int getStyleIndex(int type) {
        // Linear search for the model whose type ordinal equals the stored style id; -1 when none
        // matches.
        int index = -1;
        int size = mModelList.size();
        for (int i = 0; i < size; i++) {
            if (type == mModelList.get(i).getType().ordinal()) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * One listener serves all three radio buttons and dispatches on the clicked view's id.
     */
    private View.OnClickListener mOsdClickListener = view -> swtichMenu(view.getId());

    /**
     * 马赛克样式被选中
     */
    private void onItemMosaicChecked(MOFragmentModel.MOModel mo) {
        if (mCurrentInfo == null || mo == null) {
            return;
        }
        // The style id is the ordinal of the model's type enum, the same key getStyleIndex and
        // getMOModel search by.
        mCurrentInfo.setStyleId(mo.getType().ordinal());
        setCommonStyleImp(getMOModel(mCurrentInfo.getStyleId()), mCurrentInfo);
    }

    /**
     * 马赛克样式
     */
    private void setCommonStyleImp(MOFragmentModel.MOModel info, MOInfo moInfo) {
        // The first time a style is applied, the region takes the model's default rectangle. After
        // that only the type changes, so a rectangle the user moved or resized is kept.
        if (moInfo.getShowRectF().isEmpty()) {
            moInfo.setShowRectF(info.getRectF());
            try {
                moInfo.getObject().setMORectF(info.getType(), info.getRectF());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        } else {
            try {
                moInfo.getObject().setMOType(info.getType());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取对应类型的{@link MOFragmentModel.MOModel}对象
     */
    private MOFragmentModel.MOModel getMOModel(int type) {
        MOFragmentModel.MOModel info = null;
        int size = mModelList.size();
        for (int i = 0; i < size; i++) {
            info = mModelList.get(i);
            if (info.getType().ordinal() == type) {
                break;
            } else {
                info = null;
            }
        }
        // Falls back to the first model when no type matches, so the result is non-null whenever
        // the list is non-empty.
        return info == null ? mModelList.get(0) : info;
    }

    public void onPadAdd(boolean isMosaic) {
        // Ignored unless isRunning is set. Otherwise it drops the current region so addOSD builds
        // a new one of the requested kind.
        if (isRunning) {
            mIsMosaic = isMosaic;
            mCurrentInfo = null;
            addOSD();
        }
    }

    /**
     * 切换面板
     */
    private void swtichMenu(int mId) {
        // Playback state is read before pausing, so playback can resume at the end if it was
        // running.
        boolean isPlaying = mListener.getEditor().isPlaying();
        mListener.onVideoPause();
        if (mCurrentInfo == null) {
            Log.e(TAG, "swtichMenu: null ");
            return;
        }
        // The drawn object is removed first and rebuilt from the new style. On phone the param
        // handler only learns of it when endOSD runs.
        mCurrentInfo.getObject().remove();
        if (mId == R.id.rb_blur)// blur
        {
            // The bar is set in code, so fromUser is false and the seek listener does not write
            // the value back.
            mStrengthBar.setProgress((int) (mBlurValue * mStrengthBar.getMax()));
            mStrengthBar.setVisibility(View.VISIBLE);
            mCurrentInfo.setValue(mBlurValue);

            mCurrentInfo.setName(getString(R.string.osd_rb_blur));
            mCurrentInfo.setType(9);

            onItemMosaicChecked(mModelList.get(0));
            if(isPad) {
                mIcon.setBackgroundResource(R.drawable.mosaic_blur);
                view.setVisibility(View.GONE);
            }
        } else if (mId == R.id.rb_pixl)//pixl
        {
            mStrengthBar.setProgress((int) (mPixelValue * mStrengthBar.getMax()));
            mStrengthBar.setVisibility(View.VISIBLE);
            mCurrentInfo.setValue(mPixelValue);

            mCurrentInfo.setName(getString(R.string.osd_rb_pixl));
            mCurrentInfo.setType(9);

            onItemMosaicChecked(mModelList.get(1));

            if(isPad) {
                mIcon.setBackgroundResource(R.drawable.mosaic_square);
                view.setVisibility(View.GONE);
            }
        } else if (mId == R.id.rb_osd)//osd
        {
            // Osd sets no strength value and uses type code 999, where the other two styles use 9.
            mCurrentInfo.setName(getString(R.string.osd_rb_osd));
            mCurrentInfo.setType(999);
            onItemMosaicChecked(mModelList.get(2));

            if(isPad) {
                mIcon.setBackgroundResource(R.drawable.pad_osd);
                view.setVisibility(View.VISIBLE);
            }else {
                mStrengthBar.setVisibility(View.INVISIBLE);
            }

        }
        mCurrentInfo.getObject().quitEditCaptionMode(true);
        if(isPad) {
            // On pad the change is committed at once and the item list is told to refresh that id.
            mListener.getParamHandler().updateMask(mCurrentInfo);
            if (mCallback != null) {
                mCallback.updateItem(mCurrentInfo.getId());
            }
        }

        if (isPlaying) {
            mListener.onVideoStart();
        }
    }

    public void setMosaic(boolean isMosaic) {
        mIsMosaic = isMosaic;
        // A non-null bar means the view exists; before that, onCreateView sets the title from
        // mIsMosaic.
        if (mStrengthBar != null) {
            if (isMosaic) {
                ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_mosaic);
            } else {
                ((TextView) $(R.id.tvTitle)).setText(R.string.vemultitrack_blurry_gaussian);
            }
        }
    }

    public void setCurrentInfo(MOInfo currentInfo) {
        // Takes effect on the next addOSD, from onCreateView or from becoming visible, which then
        // reselects this region instead of creating one.
        this.mCurrentInfo = currentInfo;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Showing the fragment again reselects the current region, or creates one if
            // onBackPressed cleared it.
            addOSD();
        }
    }

    @Override
    public int onBackPressed() {
        if (mCurrentInfo == null) {
            mListener.onSure(true);
            return -1;
        }
        // Commits and notifies the host, then clears the region, so the next time the fragment is
        // shown it starts a new one.
        endOSD();
        mListener.onSure(true);
        if(!isPad) {
            mListener.onSelectData(mCurrentInfo.getId());
        }else {
            mListener.onEditSelectData(-1);
        }
        mCurrentInfo = null;
        return -1;
    }

    @Override
    public void onGetPosition(int time) {
    }
}
