/*
 * A drawing fragment that lets the user paint freehand strokes or shapes over the video preview
 * and keeps them as one timed doodle. onCreateView wires the controls, loads brush categories into
 * a tab strip and pager, then adds a DoodleView to the host's container that forwards touches to
 * mCurrentInfo. Size, alpha, hardness, color and shapeMode are plain fields read at the start of
 * each stroke, so a change only affects the next stroke. addDoodleInfo lazily creates mCurrentInfo
 * and registers it with the host. onBackPressed either saves it with a thumbnail or deletes it,
 * then clears the container.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.ShapeAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.OnItemClickListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.manager.DoodleManager;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.model.doodle.DoodleInfoConfig;
import com.pelvovik.model.doodle.ShapeInfo;
import com.pelvovik.mvp.model.SortModel;
import com.pelvovik.ui.ColorDragView;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.edit.DoodleView;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.CommonStyleUtils;
import com.pelvovik.utils.EditStaticCode;
import com.pelvovik.utils.FileUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.utils.Utils;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;

import java.io.IOException;
import java.util.ArrayList;

public class DoodleNewFragment extends BaseFragment {
    private HorizontalScrollView mHsvColor;
    private RadioGroup mRgMenu;
    private ExtSeekBar2 mBarValue;
    private ColorDragView mColorDragView;
    private ImageView mIvRevoke;
    private ImageView mIvReduction;
    private ShapeAdapter mShapeAdapter;
    private RecyclerView mRvShape,mRvSort;
    private CustomLoadingView mLoadingView;
    private  SortAdapter mSortAdapter;
    private EditDataPageAdapter mPageAdapter;
    private String mCurrentId;
    private int mCheckPosition;
    private String mCheckId;
    /**
     * Category list shared by the sort strip and the pager; indexed by page position, cleared and
     * refilled on each onSort.
     */
    private final ArrayList<ISortApi> mISortApis = new ArrayList<>();
    private SortModelEx mDoodleModel;
    /**
     * Index of the category page on screen; kept in step by strip taps, page swipes, initPager and
     * addDoodleInfo.
     */
    private int mCurFragmentItem = 0;
    private String mTypeUrl;
    private String mDataUrl;
    private ViewPager2 mViewPager;
    private ViewPager2.OnPageChangeCallback mPageChangeCallback;
    
    /**
     * Brush values are fractions of the seek bar's max, so 0.5 puts the bar at half.
     */
    private float mSize=0.5f;
    private float mHardness=1.0f;
    private float mAlpha=1.0f;
    private int mColor=Color.WHITE;
    /**
     * -1 matches the "none" entry of the shape list and is also what eraser strokes use.
     */
    private int shapeMode=-1;
    public static DoodleNewFragment newInstance(){
        return new DoodleNewFragment();
    }

    private VideoHandlerListener mListener;
    /**
     * The doodle being edited; null until addDoodleInfo runs and set back to null when the
     * fragment exits.
     */
    private DoodleInfo mCurrentInfo;
    /**
     * Config picked from the data pages; reapplied when switching from eraser back to pen, with
     * null meaning the base config.
     */
    private DoodleInfoConfig mCurrentConfig;
    private RadioButton mRbHardness;
    private RadioButton mRbPen;
    private RadioButton mRbEraser;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement VideoHandlerListener.
        mListener = (VideoHandlerListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run first because initData's callbacks use mLoadingView and mSortAdapter,
        // and init reads mRbEraser and mColorDragView.
        mRoot =inflater.inflate(R.layout.fragment_edit_doodle,container,false);
        initView();
        initData();
        init();
        return mRoot;
    }

    private void init() {
        // A new DoodleView is created on each init call, including when the fragment is shown
        // again; exit removes it via removeAllViews.
        DoodleView mDoodleView = new DoodleView(getContext());
        mDoodleView.setListener(new DoodleView.OnDoodleListener() {
            @Override
            public void onDown(float x, float y, float pressure) {
                // Guarantees mCurrentInfo is non-null before the stroke starts.
                addDoodleInfo();
                // The eraser ignores the chosen shape by passing -1; color, size, alpha and
                // hardness are captured here, once per stroke.
                if(mRbEraser.isChecked()) {
                    mCurrentInfo.initDoodle(mColor, mSize, mAlpha, mHardness, -1);
                } else {
                    mCurrentInfo.initDoodle(mColor, mSize, mAlpha, mHardness, shapeMode);
                }
                // Each point is given a timestamp of 0.
                mCurrentInfo.startPoint(x, y, pressure, 0L);
            }

            @Override
            public void onMove(float x, float y, float pressure) {
                mCurrentInfo.painting(x, y, pressure, 0L);
            }

            @Override
            public void onUp() {
                mCurrentInfo.endPoint();
                // Refreshes the revoke and reduction buttons once the stroke is finished.
                freshRevoke();
            }
        });
        mListener.getContainer().addView(mDoodleView);

        if(mColorDragView!=null){
            mColorDragView.setSelectColor(mColor);
        }
        // Creates the doodle as soon as the view is shown, so its timeline starts at the current
        // playback position.
        addDoodleInfo();
    }

    private void initData() {
        UIConfiguration mConfig = SdkEntry.getSdkService().getUIConfig();
        mTypeUrl=mConfig.mResTypeUrl;
        mDataUrl=mConfig.getEffectUrl();

        // With either URL missing no model is built, so the loading view's reload callback returns
        // false and cannot retry.
        if(TextUtils.isEmpty(mTypeUrl) || TextUtils.isEmpty(mDataUrl)){
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.loadError(getString(R.string.url_null),false);
            return;
        }
        mDoodleModel=new SortModelEx(getContext(), mTypeUrl, mDataUrl, "doodleeffect", new SortModel.SortCallBack() {

            @Override
            public void onSort(ArrayList<ISortApi> api) {
                mISortApis.clear();
                // A null or empty result becomes an empty list, which then routes to onFailed with
                // the "no data" message.
                mISortApis.addAll(api!=null && api.size()>0?api:new ArrayList<>());
                mSortAdapter.addAll(mISortApis,0);
                // mCheckId is still null until an item has been picked.
                mSortAdapter.setCurrent(mCheckId);

                if(mISortApis.size()<=0){
                    onFailed(getString(R.string.data_null));
                }else{
                    initPager();
                }

            }
            @Override
            public void onFailed(String msg) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.loadError(msg);
            }
        });
        // Starts the fetch; the result arrives in onSort or onFailed.
        mDoodleModel.getApiSort();
    }
    private void initView() {
        // The confirm button runs the same exit path as the back key.
        $(R.id.btnSure).setOnClickListener(v->onBackPressed());
        mLoadingView=(CustomLoadingView) $(R.id.loading);
        mLoadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public boolean reloadLoading() {
                // Retry is only possible when the model exists, that is, when both URLs were
                // present.
                if(mDoodleModel!=null){
                    mDoodleModel.getApiSort();
                    return true;
                }
                return false;
            }

            @Override
            public void onCancel() {
                onBackPressed();
            }
        });
        mBarValue = (ExtSeekBar2) $(R.id.barValue);
        mBarValue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are applied, so the setProgress call in the menu listener does
                // not write back into the fields.
                if(fromUser) {
                    // For example, progress 50 on a bar with max 100 gives 0.5.
                    float value = progress * 1f / seekBar.getMax();
                    // The checked menu tab decides which value the bar edits; for any other tab
                    // the value is dropped.
                    int id = mRgMenu.getCheckedRadioButtonId();
                    if(id == R.id.btnSize){
                        mSize=value;
                    }else if(id == R.id.btnAlpha){
                        mAlpha=value;
                    }else if(id == R.id.btnHardness){
                        mHardness = value;
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        
        mRgMenu = (RadioGroup) $(R.id.rgMenu);
        // Hides all three panels and shows only the one for the checked tab. value defaults to
        // max, so for the shape and color tabs the hidden bar is set to full. For size 0.5 and max
        // 100 the bar shows 50.
        mRgMenu.setOnCheckedChangeListener((group, checkedId) -> {
            mHsvColor.setVisibility(View.GONE);
            mRvShape.setVisibility(View.GONE);
            mBarValue.setVisibility(View.GONE);
            float value = mBarValue.getMax();
            if(checkedId==R.id.btnSize){
                value=mSize*mBarValue.getMax();
                mBarValue.setVisibility(View.VISIBLE);
            }else if(checkedId==R.id.btnAlpha){
                value=mAlpha*mBarValue.getMax();
                mBarValue.setVisibility(View.VISIBLE);
            }else if(checkedId==R.id.btnHardness){
                value=mHardness*mBarValue.getMax();
                mBarValue.setVisibility(View.VISIBLE);
            }else if(checkedId==R.id.btnShape){
                mRvShape.setVisibility(View.VISIBLE);
            }else if(checkedId==R.id.btnColor){
                mHsvColor.setVisibility(View.VISIBLE);
            }
            mBarValue.setProgress((int)value);
        });
        mRbHardness = (RadioButton) $(R.id.btnHardness);
        mRbPen = (RadioButton) $(R.id.btnPen);
        mRbEraser = (RadioButton) $(R.id.btnPenEraser);
        RadioGroup mRgPen = (RadioGroup) $(R.id.rgPen);
        // Switching tools changes the config of the current doodle: the erase config for the
        // eraser, otherwise the data-chosen config or the base one if none was picked.
        mRgPen.setOnCheckedChangeListener((group, checkedId) -> {
            addDoodleInfo();
            if(checkedId == R.id.btnPenEraser) {
                mCurrentInfo.setConfig(DoodleManager.getInstance().getEraseConfig(getContext()));
            } else {
                if(mCurrentConfig == null) {
                    mCurrentInfo.setConfig(DoodleManager.getInstance().getBaseConfig(getContext()));
                } else {
                    mCurrentInfo.setConfig(mCurrentConfig);
                }
            }
        });
        mHsvColor = (HorizontalScrollView) $(R.id.hsv_color);
        mColorDragView = (ColorDragView) $(R.id.color);
        mColorDragView.setShowSelect(true);
        // Only stores the color; it is applied at the next stroke's onDown.
        mColorDragView.setColorChangedListener((color, last) -> mColor = color);
        mIvRevoke = (ImageView) $(R.id.btn_revoke);
        mIvReduction = (ImageView) $(R.id.btn_reduction);
        // Both buttons act on the current doodle only and then refresh their enabled state.
        mIvRevoke.setOnClickListener(v->{
            if(mCurrentInfo != null) {
                mCurrentInfo.revoke();
                freshRevoke();
            }
        });
        mIvReduction.setOnClickListener(v->{
            if(mCurrentInfo != null) {
                mCurrentInfo.reduction();
                freshRevoke();
            }
        });
        initSort();
        initShape();
    }

    private void initSort() {

        mRvSort = (RecyclerView) $(R.id.rv_sort);
        mViewPager=(ViewPager2) $(R.id.viewpager);

        mRvSort.setLayoutManager(new WrapContentLinearLayoutManager(getContext(),RecyclerView.HORIZONTAL,false));
        mSortAdapter = new SortAdapter(Glide.with(this));
        mRvSort.setAdapter(mSortAdapter);
        // lastItem is taken before mCurFragmentItem changes so the page adapter can move its check
        // mark. Smooth scrolling the pager also fires onPageSelected, which updates the same
        // state.
        mSortAdapter.setOnItemClickListener((OnItemClickListener<String>) (position, id) -> {
            mCurrentId = id;
            int lastItem = mCurFragmentItem;
            if(mViewPager.getCurrentItem()!=position) {
                mViewPager.setCurrentItem(position, true);
            }
            if(mPageAdapter!=null) {
                // Moves the check mark from the previously shown page to the tapped one.
                mPageAdapter.setChecked(lastItem, position);
                // Scrolls the tapped page's list back to its top.
                mPageAdapter.scrollToPosition(position, 0);
            }
            mCurFragmentItem = position;
        });
    }
    private void initShape(){
        mRvShape=(RecyclerView) $(R.id.rvShape);
        mRvShape.setLayoutManager(new WrapContentLinearLayoutManager(getContext(),RecyclerView.HORIZONTAL,false));
        mShapeAdapter=new ShapeAdapter(getContext(),Glide.with(this));
        mRvShape.setAdapter(mShapeAdapter);
        // Tapping a shape only sets shapeMode; it takes effect on the next non-eraser stroke.
        mShapeAdapter.setOnItemClickListener((OnItemClickListener<ShapeInfo>) (position, data) -> shapeMode =data.getShapeMode());
        ArrayList<ShapeInfo> data = new ArrayList<>();
        // Shape modes run from -1 for none to 4 for hexagon, in list order.
        data.add(new ShapeInfo(getString(R.string.vemultitrack_none),R.drawable.ic_shape_none,-1));
        data.add(new ShapeInfo(getString(R.string.vemultitrack_line),R.drawable.ic_shape_line,0));
        data.add(new ShapeInfo(getString(R.string.vemultitrack_triangle),R.drawable.ic_shape_triangle,1));
        data.add(new ShapeInfo(getString(R.string.vemultitrack_rect),R.drawable.ic_shape_rect,2));
        data.add(new ShapeInfo(getString(R.string.vemultitrack_oval),R.drawable.ic_shape_oval,3));
        data.add(new ShapeInfo(getString(R.string.vemultitrack_hexagon),R.drawable.ic_shape_hexagon,4));
        mShapeAdapter.addAdd(data);
    }

    private void initPager() {
        // Releases the old page adapter before a reload replaces it.
        if(mPageAdapter != null) {
            mPageAdapter.recycler();
        }

        // When a doodle exists, the strip selects the category of its config, and the page index
        // follows the strip's checked position.
        if(mCurrentInfo != null) {
            mSortAdapter.setCurrent(mCurrentInfo.getConfig().getSortApi().getId());
            mCurFragmentItem = mSortAdapter.getChecked();
        }

        // A negative index is clamped to 0 so the pager gets a valid page.
        if(mCurFragmentItem<0)
            mCurFragmentItem=0;

        mPageAdapter = new EditDataPageAdapter(this, mISortApis, mDataUrl, "doodleeffect", true, 1,new DataSelectionFragment.OnSelectionListener() {
            @Override
            public void onItemClick(int position, Object data,ISortApi api) {
                // Uses the doodle's timeline start when one exists, otherwise the playback
                // position; if the host refuses that time, the pick is ignored.
                int time = mCurrentInfo == null ? mListener.getCurrentPosition() : Utils.s2ms(mCurrentInfo.getTimeLineStart());
                if (!mListener.isCanAdd(time)) {
                    return;
                }

                // mCheckPosition must be set before setDoodle, which reads it to fetch the picked
                // item.
                mCurrentId = api.getId();
                mCheckId=mCurrentId;
                mCheckPosition=position;
                setDoodle(api);
                mPageAdapter.setPosition(mCurrentId, mCheckPosition);
            }

            @Override
            public void onData(int position, ArrayList dataList) {

                // Only the visible page's data hides the loading view and syncs the selection;
                // loads for other pages change nothing here.
                if (position == mCurFragmentItem) {
                    mLoadingView.setVisibility(View.GONE);
                    mCurrentId = mISortApis.get(position).getId();
                    mSortAdapter.setLastCheck(mCurFragmentItem);
                    mPageAdapter.setPosition(mSortAdapter.getCurrent(), 0);
                }
            }
        });

        mViewPager.setAdapter(mPageAdapter);
        // Jumps to the page without animation.
        mViewPager.setCurrentItem(mCurFragmentItem,false);

        // Removes the callback from an earlier load so reloads do not stack listeners.
        if (mPageChangeCallback != null) {
            mViewPager.unregisterOnPageChangeCallback(mPageChangeCallback);
        }
        mViewPager.registerOnPageChangeCallback(mPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // A swipe keeps the strip's selection and scroll in step with the pager.
                mCurFragmentItem = position;
                mCurrentId = mISortApis.get(position).getId();
                mSortAdapter.setCurrent(mCurrentId);
                mRvSort.scrollToPosition(position);
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * With no doodle both buttons are disabled; otherwise each follows the doodle's own state.
     */
    private void freshRevoke() {
        if(mCurrentInfo == null) {
            mIvRevoke.setEnabled(false);
            mIvReduction.setEnabled(false);
        } else {
            mIvRevoke.setEnabled(mCurrentInfo.isRevoke());
            mIvReduction.setEnabled(mCurrentInfo.isReduction());
        }
    }

    /**
     * Does nothing when a doodle already exists. Otherwise the new doodle runs 3 units past the
     * playback position, capped at the duration: if ms2s gives 10.0 for the position and 11.5 for
     * the duration, the end is min(13.0, 11.5) = 11.5.
     */
    private void addDoodleInfo() {
        if(mCurrentInfo == null) {
            mCurrentInfo = new DoodleInfo();
            float start = Utils.ms2s(mListener.getCurrentPosition());
            float end = Math.min(start + 3.0f, Utils.ms2s(mListener.getDuration()));
            mCurrentInfo.setTimeLine(start, end);

            VirtualVideoView mEditor = mListener.getEditor();
            // Stroke coordinates are tied to the editor's preview size.
            mCurrentInfo.getDoodle().setPreviewSize(mEditor.getPreviewWidth(), mEditor.getPreviewHeight());
            mCurrentInfo.setConfig(DoodleManager.getInstance().getBaseConfig(getContext()));
            // Clearing the saved pen config makes the pen tab fall back to the base config.
            mCurrentConfig = null;
            // Registers the doodle with the parameter handler and the video editor so new strokes
            // appear in the preview.
            mListener.getParamHandler().addDoodle(mCurrentInfo, true);
            mListener.getEditorVideo().updateDoodle(mCurrentInfo.getDoodle());
            //数据源菜单修改为画笔
            if(mPageAdapter != null) {
                // Resets the strip to entry 0 and moves the pager and its check mark there.
                mSortAdapter.setLastCheck(0);
                mPageAdapter.setChecked(mCurFragmentItem, mSortAdapter.getChecked());
                mCurFragmentItem = mSortAdapter.getChecked();
                mViewPager.setCurrentItem(mCurFragmentItem,false);
                mPageAdapter.setPosition(mSortAdapter.getCurrent(),0);
            }
        }
    }

    /**
     * Turns the picked data item into a brush config. It returns silently if the item is null or
     * its file is missing, and unzips the file into the config's folder on first use. A failed
     * unzip shows a toast and aborts.
     */
    private void setDoodle(ISortApi sort) {
        ICategoryApi api = (ICategoryApi) mPageAdapter.getObject(mCurFragmentItem, mCheckPosition);
        if(api == null)
            return;
        if(!FileUtils.isExist(api.getLocalPath()))
            return;
        DoodleInfoConfig config = new DoodleInfoConfig(sort,api);
        if(!FileUtils.isExist(config.getLocalPath())) {
            try {
                FileUtils.unzip(api.getLocalPath(), config.getLocalPath());
            } catch (IOException e) {
                onToast(e.toString());
                return;
            }
        }

        // The config is parsed before it is applied to the doodle.
        DoodleManager.getInstance().parsingConfig(config);
        addDoodleInfo();
        //有数据需添加画笔类型
        mRbPen.setChecked(true);
        mCurrentInfo.setConfig(config);
        mCurrentConfig=config;
        // When the config disables hardness its tab is hidden; if that tab was active, the menu
        // moves to size so the bar does not edit a hidden value.
        if(mCurrentInfo.getConfig().isDisabledHardness()) {
            mRbHardness.setVisibility(View.GONE);
            //当当前选中的是硬度五十硬度
            if(mRgMenu.getCheckedRadioButtonId() == R.id.btnHardness) {
                mRgMenu.check(R.id.btnSize);
            }
        } else {
            mRbHardness.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden)
            init();
    }

    @Override
    public int onBackPressed() {
        if(mCurrentInfo != null) {
            // isRevoke is the same check that enables the revoke button; when it is true, the
            // doodle is kept and saved.
            if(mCurrentInfo.isRevoke()) {
                mListener.getParamHandler().onSaveDraft(EditStaticCode.MODE_DOODLE);
                SysAlertDialog.showLoadingDialog(getContext(), getString(R.string.loading));
                // onBackground runs first and still needs mCurrentInfo, so it is cleared only in
                // onEnd, after the dialog closes and its id is reported.
                ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
                    @Override
                    public void onEnd() {
                        super.onEnd();
                        SysAlertDialog.cancelLoadingDialog();
                        mListener.onSelectData(mCurrentInfo.getId());
                        mCurrentInfo = null;
                        mListener.getContainer().removeAllViews();
                        mListener.onSure(false);
                    }

                    @Override
                    public void onBackground() {
                        // The thumbnail goes into the draft's folder, which takes the id of the stored draft.
                        DraftManager.getInstance().update(DraftManager.getInstance().getShortVideoInfoImp(), true);
                        float ratio = CommonStyleUtils.previewWidth / CommonStyleUtils.previewHeight;
                        // The thumbnail path combines the draft's base path with the doodle's id.
                        String icon = PathUtils.getDoodleThumbnail(DraftManager.getInstance().getShortVideoInfoImp().getBasePath(), mCurrentInfo.getId());
                        try {
                            // The icon is set only when the snapshot reports success; on an
                            // exception the doodle is kept without one.
                            if(Utils.getDoodleSnapshot(mCurrentInfo, icon, ratio)) {
                                mCurrentInfo.setIcon(icon);
                            }
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                // With nothing drawn, the doodle is removed from the parameter handler and the
                // editor before being dropped.
                mListener.getParamHandler().onDeleteStep();
                mListener.getParamHandler().deleteDoodle(mCurrentInfo);
                mListener.getEditorVideo().deleteDoodle(mCurrentInfo.getDoodle());
                mCurrentInfo = null;
                mListener.getContainer().removeAllViews();
                mListener.onSure(false);
            }
        } else {
            // No doodle exists, so only the container and the host need resetting.
            mListener.getContainer().removeAllViews();
            mListener.onSure(false);
        }
        return -1;
    }
}
