/*
 * Lets the user mark beat points on one sound clip, either by hand at the scroll position or
 * automatically through BeatsHelper, and writes both point lists back to the clip's SoundInfo when
 * closed. setTimeDataInfo supplies the data, and restoreData copies its saved lists into mTimeList
 * and mAutoTimeList, sizes the timeline and scrolls to the playhead. The scroll view drives
 * seeking and the KadianView position, and the button adds or deletes the point KadianView reports
 * as selected. Automatic analysis either reuses a cached list, analyses an already converted file,
 * or converts the audio first; onMusicPath then re-enters getCadence, and onGetCadenceTime fills
 * the auto list.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.ui.edit.CenterlineView;
import com.pelvovik.ui.edit.EditZoomRelativeLayout;
import com.pelvovik.ui.edit.KadianView;
import com.pelvovik.ui.edit.ThumbHorizontalScrollView;
import com.pelvovik.ui.edit.TimelineView;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.Music;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.utils.BeatsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 卡点
 */
public class KadianFragment extends BaseFragment implements BeatsHelper.CadenceTimeCallback {

    private KadianView mBeatsView;
    private TimelineView mTimeline;
    private ThumbHorizontalScrollView mHsvTime;
    private LinearLayout llKaDian;
    private LinearLayout mRlTimeline;
    private int widthPixels;

    private RelativeLayout mRlLoading;
    private CheckBox mSwAuto;

    private TimeDataInfo mTimeDataInfo; //原数据
    private SoundInfo mSoundInfo;

    private Drawable mAddDrawable;
    private Drawable mDeleteDrawable;

    public static KadianFragment newInstance() {
        return new KadianFragment();
    }

    private VideoHandlerListener mListener;
    private BeatsHelper mBeatsHelper;
    //是否更改或者有无数据
    private boolean mIsChange = false;
    private boolean isPad = false;

    // 添加卡点
    private final ArrayList<Float> mTimeList = new ArrayList<>();
    private final ArrayList<Float> mAutoTimeList = new ArrayList<>();

    /**
     * Time reported by KadianView's select listener; -1 until a point or position has been
     * reported, and the delete branch ignores it while it is -1.
     */
    private float mSelectedTime = -1;

    /**
     * Set by scroll() so that the next scroll callback, caused by code rather than the user, skips
     * mBeatsView.setPosition once.
     */
    private boolean mIsScroll = false; //是否滑动了，controller 还是
    /**
     * True while scrolling follows the player or a restore, so programmatic scroll callbacks do
     * not seek back; a user drag clears it.
     */
    private boolean mIsSeekTo = false; //是否滑动了，controller 还是

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement VideoHandlerListener, otherwise this cast throws
        // ClassCastException.
        mListener = (VideoHandlerListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            mRoot = inflater.inflate(R.layout.fragment_edit_pad_kadian, container, false);
        } else {
            mRoot = inflater.inflate(R.layout.fragment_edit_kadian, container, false);
        }

        $(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_planted_point);
        // BeatsHelper reports back to this fragment through onGetCadenceTime, onMusicPath and
        // onError.
        mBeatsHelper = new BeatsHelper(this);
        initView();
        // Does nothing until setTimeDataInfo has supplied a SoundInfo; setTimeDataInfo calls it
        // again once the views exist.
        restoreData();
        return mRoot;
    }

    private void initView() {
        initAdd();
        initTime();
        initAuto();
    }

    // 手动卡点
    private void initTime() {
        llKaDian = (LinearLayout) $(R.id.ll_kadian);
        mHsvTime = (ThumbHorizontalScrollView) $(R.id.hsv_timeline);
        mTimeline = (TimelineView) $(R.id.timeline);
        mRlTimeline = (LinearLayout) $(R.id.rl_timeline);
        mBeatsView = (KadianView) $(R.id.kadian);
        //添加或是删除点
        mBeatsView.setOnTimeSelectListener((isContains, time) -> {
            mSelectedTime = time;
            if (isContains) {
                mKaDian.setCompoundDrawables(mDeleteDrawable, null, null, null);
                mKaDian.setText(getResources().getText(R.string.vemultitrack_delete_point));
            } else {
                mKaDian.setText(getResources().getText(R.string.vemultitrack_add_point));
                mKaDian.setCompoundDrawables(mAddDrawable, null, null, null);
            }
        });
        ((CenterlineView) $(R.id.center_line)).setMode(2);
        mHsvTime.setScrollViewListener((scrollX, isScrollWidget, isStop) -> {
            // A drag by the user pauses playback and seeks on every move, but only within the
            // clip.
            if (isScrollWidget) {
                if (mListener.isPlaying()) {
                    mListener.getEditor().pause();
                }
                mIsSeekTo = false;
                //限定范围
                if (mHsvTime.getProgress() <= mSoundInfo.getStart() || mHsvTime.getProgress() >= mSoundInfo.getEnd()) {
                    mHsvTime.appScrollTo(mHsvTime.getScrollX(mHsvTime.getProgress() >= mSoundInfo.getEnd() ? mSoundInfo.getEnd() : mSoundInfo.getStart()), false);
                    return;
                }
                mListener.onSeekTo(mHsvTime.getProgress(), true);
            } else {
                // Scrolls not made by the user seek only when the player is stopped and the scroll
                // did not come from a seek.
                if (!mListener.isPlaying() && !mIsSeekTo) {
                    mListener.onSeekTo(mHsvTime.getProgress(), true);
                }
            }
            if (!mIsScroll) {
                int position = mHsvTime.getProgress();
                mBeatsView.setPosition(position);
            } else {
                mIsScroll = false;
            }
        });
        EditZoomRelativeLayout zoomRelativeLayout = (EditZoomRelativeLayout) $(R.id.rl_thumbnail);
        zoomRelativeLayout.setListener(new EditZoomRelativeLayout.OnZoomListener() {
            // Zoom and playhead are captured on touch down, so each onZoom scales from the
            // gesture's starting zoom rather than compounding.
            float time = 1f;
            int currentTime = 0;

            @Override
            public void onDown() {
                time = mBeatsView.getZoom();
                currentTime = mHsvTime.getProgress();
            }

            @Override
            public void onSingleDown() {
            }

            @Override
            public void onUp() {
            }

            @Override
            public void onZoom(double scale) {
                //缩放范围 0.1 ~ 15
                float zoom = Math.max(0.1f, Math.min(15f, (float) (time * scale)));

                mBeatsView.setZoom(zoom);
                mTimeline.setZoom(zoom);

                // The widths are resized first, then the view scrolls back to the progress
                // captured on down, so the playhead stays on the same time.
                setThumbWidth(mListener.getDuration());
                scroll(currentTime);
            }
        });
    }

    private TextView mKaDian;

    // 手动添加
    private void initAdd() {
        mKaDian = (TextView) $(R.id.addKaDian);
        mKaDian.setOnClickListener(v -> {
            // The first edit in a session saves an undo step before anything changes; later edits
            // skip it until mIsChange is reset.
            if (!mIsChange) {
                mIsChange = true;
                mListener.getParamHandler().onSaveStep(getString(R.string.edit_menu_kadian), mSoundInfo.getMode());
            }
            if (mKaDian.getText().equals(getResources().getText(R.string.vemultitrack_add_point))) {
                // Converts timeline progress into a position in the source audio; progress 5000,
                // start 2000 and trimStart 1000 give 4000 ms, stored as 4.0 s.
                int position = mHsvTime.getProgress() - mSoundInfo.getStart() + mSoundInfo.getTrimStart();
                mTimeList.add(position / 1000f);
                // The manual list is kept sorted after every insertion.
                Collections.sort(mTimeList);
            } else if (mSelectedTime > -1 && (mTimeList.size() > 0 || mAutoTimeList.size() > 0)) {
                // mSelectedTime is boxed to Float, so remove(Object) deletes by value, not by
                // index; both lists are tried because the point may belong to either.
                mTimeList.remove(mSelectedTime);
                mAutoTimeList.remove(mSelectedTime);
                mKaDian.setText(getResources().getText(R.string.vemultitrack_add_point));
                mKaDian.setCompoundDrawables(mAddDrawable, null, null, null);
            }
            mBeatsView.setTimeList(mTimeList);
            mBeatsView.setAutoTimeList(mAutoTimeList);
        });

        // setCompoundDrawables draws with the drawable's own bounds, so the bounds must be set to
        // its intrinsic minimum size here.
        mAddDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_symbol_add, null);
        if (mAddDrawable != null) {
            mAddDrawable.setBounds(0, 0, mAddDrawable.getMinimumWidth(), mAddDrawable.getMinimumHeight());
        }
        mDeleteDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_symbol_delete, null);
        if (mDeleteDrawable != null) {
            mDeleteDrawable.setBounds(0, 0, mDeleteDrawable.getMinimumWidth(), mDeleteDrawable.getMinimumHeight());
        }
        mKaDian.setText(getResources().getText(R.string.vemultitrack_add_point));
        mKaDian.setCompoundDrawables(mAddDrawable, null, null, null);
    }

    // 自动卡点
    private void initAuto() {
        mRlLoading = (RelativeLayout) $(R.id.loading);
        mSwAuto = (CheckBox) $(R.id.sw_clears);
        // Checking starts analysis; unchecking clears only the automatic points and leaves the
        // manual ones. restoreData's setChecked also triggers this listener when the state
        // changes.
        mSwAuto.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                getCadence();
                mSoundInfo.setIsAutoPlanting(true);
            } else {
                mSoundInfo.setIsAutoPlanting(false);
                mAutoTimeList.clear();
                mBeatsView.setAutoTimeList(mAutoTimeList);
            }
        });
    }

    //自动卡点
    private void getCadence() {
        mRlLoading.setVisibility(View.VISIBLE);
        // The converted file's path is keyed on the path, trim range and speed, so the same
        // trimmed and sped-up clip maps to the same file.
        if (null == mSoundInfo.getInternalPath()) {
            String key = mSoundInfo.getPath() + mSoundInfo.getTrimStart() + mSoundInfo.getTrimEnd() + mSoundInfo.getSpeed();
            mSoundInfo.setInternalPath(PathUtils.getMusicPath(key));
        }

        ArrayList<Float> autoTimeList = mSoundInfo.getAutoTimeList();

        // Three cases: a cached list is shown at once; an existing converted file is analysed;
        // otherwise the audio is converted first.
        if (autoTimeList != null && autoTimeList.size() > 0) {
            //使用已有的卡点
            mSoundInfo.setBeat(1.0f);
            mAutoTimeList.clear();
            mAutoTimeList.addAll(autoTimeList);
            mBeatsView.setAutoTimeList(mAutoTimeList);
            mRlLoading.setVisibility(View.GONE);
        } else {
            final String outPut = mSoundInfo.getInternalPath();
            boolean fileExists = PathUtils.fileExists(outPut);
            if (fileExists) {
                mBeatsHelper.getCadenceTime(getContext(), outPut, 1.0f);
            } else {
                // A copy is converted, so the clip's own Music keeps its time and timeline ranges.
                final Music music = mSoundInfo.getMusic().copy();
                music.setTimeRange(0f, 0f);
                music.setTimelineRange(0f, 0f);

                // Completion arrives at onMusicPath, which calls getCadence again and now finds
                // the file.
                mBeatsHelper.convertAudio(getContext(), music, mSoundInfo.getInternalPath());
            }
        }
    }

    private void restoreData() {
        if (mSoundInfo == null) return;
        // Whether saved points exist is decided by getBeatList, while the lists copied come from
        // getTimeList and getAutoTimeList.
        if (mSoundInfo.getBeatList().size() > 0) {
            mTimeList.clear();
            mAutoTimeList.clear();
            mTimeList.addAll(mSoundInfo.getTimeList());
            mAutoTimeList.addAll(mSoundInfo.getAutoTimeList());
            mBeatsView.setTimeList(mTimeList);
            mBeatsView.setAutoTimeList(mAutoTimeList);
        } else {
            mBeatsView.setTimeList(null);
            mBeatsView.setAutoTimeList(null);
        }

        mBeatsView.setZoom(EditValueUtils.ITEM_TIME);
        mTimeline.setZoom(EditValueUtils.ITEM_TIME);
        mBeatsView.setTimeDataInfo(mTimeDataInfo);
        // On a pad the container width is only known after layout, so it is read in a post and
        // half of it goes to each view; phones use the full screen width.
        if (isPad) {
            llKaDian.post(() -> {
                widthPixels = llKaDian.getWidth();
                mBeatsView.setWidth(widthPixels / 2.0f);
                mTimeline.setWidth(widthPixels / 2.0f);
                setThumbWidth(mListener.getDuration());

            });
        } else {
            widthPixels = CoreUtils.getMetrics().widthPixels;
            setThumbWidth(mListener.getDuration());
        }

        // Posted so the scroll happens after layout; mIsSeekTo keeps the resulting callback from
        // seeking the player.
        mHsvTime.post(() -> {
            // Offset in seconds between the clip's timeline start and its trim start.
            mBeatsView.setTimeDifference((mSoundInfo.getStart() - mSoundInfo.getTrimStart()) / 1000f);
            mIsSeekTo = true;
            scroll(mListener.getCurrentPosition());
        });

        // The box is checked only when auto mode is on and a non-empty list exists, so the
        // listener's getCadence takes the cached-list case.
        mSwAuto.setChecked(mSoundInfo.isAutoPlanting() && mSoundInfo.getAutoTimeList() != null && mSoundInfo.getAutoTimeList().size() > 0);
    }

    private void scroll(int currentPosition) {
        mIsScroll = true;
        mHsvTime.appScrollTo(mHsvTime.getScrollX(currentPosition), true);
    }

    private void setThumbWidth(int duration) {
        // Content width is seconds divided by zoom times THUMB_WIDTH, rounded up; if ms2s gives 10
        // and zoom is 2, the width is 5 × THUMB_WIDTH.
        int width = (int) Math.ceil(Utils.ms2s(duration) / mBeatsView.getZoom() * EditValueUtils.THUMB_WIDTH);
        // One full view width is added to the content width for all three views.
        int w = widthPixels + width;

        mHsvTime.setDuration(duration);
        mHsvTime.setLineWidth(width);

        // These casts assume the parent layout types declared in the layout files.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mRlTimeline.getLayoutParams();
        params.width = w;
        mRlTimeline.setLayoutParams(params);

        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) mTimeline.getLayoutParams();
        params2.width =  w;
        mTimeline.setLayoutParams(params2);

        LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) mBeatsView.getLayoutParams();
        params4.width =  w;
        mBeatsView.setLayoutParams(params4);
    }

    public void setTimeDataInfo(TimeDataInfo timeDataInfo) {
        mTimeDataInfo = timeDataInfo;
        mSoundInfo = (SoundInfo) timeDataInfo.getData();
        //update view
        if (mHsvTime != null) {
            restoreData();
        }
    }

    //滑动到当前progress
    public void onGetCurrentPosition(float time) {
        if (mHsvTime != null) {
            mIsSeekTo = true;
            // time is in seconds and converted to milliseconds for the scroll position.
            mHsvTime.appScrollTo(mHsvTime.getScrollX(Utils.s2ms(time)), true);
        }
    }

    @Override
    public int onBackPressed() {
        //完成,保存步骤，做回滚使用
        if (mSoundInfo != null) {
            if (!mIsChange) {
                mIsChange = true;
                mListener.getParamHandler().onSaveStep(getString(R.string.edit_menu_kadian), mSoundInfo.getMode());
            }
            // The lists are taken from KadianView, the view's current copy after all edits.
            mSoundInfo.setTimeList(mBeatsView.getTimeList(), mBeatsView.getAutoTimeList(), 0.1f);
        }
        // Clearing the data makes any late BeatsHelper callback return early, and hiding the
        // loading view makes onGetCadenceTime ignore late results.
        mSoundInfo = null;
        mTimeDataInfo = null;
        mListener.onKadian();
        mIsChange = false;
        mTimeList.clear();
        mAutoTimeList.clear();
        mRlLoading.setVisibility(View.GONE);
        mListener.onSure(false);
        return -1;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            //相同音频不会更新， 进行更新
            mKaDian.setText(getResources().getText(R.string.vemultitrack_add_point));
            mKaDian.setCompoundDrawables(mAddDrawable, null, null, null);
            mIsChange = false;
            restoreData();
        }
    }

    // 完成自动卡点  给卡点更新
    @Override
    public void onGetCadenceTime(String path, List<Float> timeList) {
        // Results that arrive after loading was hidden (closed, failed or already done) or after
        // the data was cleared are dropped.
        if (mRlLoading.getVisibility() == View.GONE || mSoundInfo == null) {
            return;
        }
        //路径不一致则忽略
        if (!path.equals(mSoundInfo.getInternalPath())) {
            return;
        }

        if (!mIsChange) {
            mIsChange = true;
            mListener.getParamHandler().onSaveStep(getString(R.string.edit_menu_kadian), mSoundInfo.getMode());
        }

        // Stored on SoundInfo first and read back, so the view shows what SoundInfo kept.
        mSoundInfo.setAutoTimeList(timeList);
        mAutoTimeList.clear();
        mAutoTimeList.addAll(mSoundInfo.getAutoTimeList());
        mBeatsView.setAutoTimeList(mAutoTimeList);
        mRlLoading.setVisibility(View.GONE);
    }

    // 从音乐中提取 转码后输出该临时文件提取卡点
    @Override
    public void onMusicPath(String outPut) {
        // An empty path is ignored, and the loading view stays as it is.
        if (!TextUtils.isEmpty(outPut) && mSoundInfo != null) {
            mSoundInfo.setInternalPath(outPut);
            getCadence();
        }
    }

    @Override
    public void onError(String msg) {
        // Hiding the loading view also makes onGetCadenceTime ignore any result that still
        // arrives.
        mRlLoading.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(msg))
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
