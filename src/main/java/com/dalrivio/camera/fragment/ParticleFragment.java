/*
 * Lets the user pick a particle effect from categorized lists, downloads and unzips it when it is
 * not stored locally, and hands its particles to RecorderCore. The view model delivers categories
 * first; the second category's items are then loaded into the list. Tapping an item runs
 * applyParticle, which parses the config and schedules delayReset and then delayApply
 * (bindFacePoint). bindFacePoint either posts MSG_ITEM to show the effect or sets delayDetection
 * so the next setFace or setHand report finishes the binding. Face reports, hand reports, touches
 * and three seek bars then keep moving and tuning the emitters through the shared mParticleInfo,
 * mFaceBean, mDetectionReport and counter fields.
 */
package com.dalrivio.camera.fragment;

import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.mnnkit.entity.HandGestureDetectionReport;
import com.bumptech.glide.Glide;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.recorder.api.RecorderCore;
import com.dalrivio.camera.R;
import com.dalrivio.camera.adapter.ParticleAdapter;
import com.dalrivio.camera.adapter.SortAdapter;
import com.dalrivio.camera.base.BaseFragment;
import com.dalrivio.camera.listener.OnItemClickListener;
import com.dalrivio.camera.manager.ParticleManager;
import com.dalrivio.camera.model.DetectionPoint;
import com.pelvovik.model.ISortApi;
import com.dalrivio.camera.model.ParticleFragmentViewModel;
import com.dalrivio.camera.model.ParticleInfo;
import com.dalrivio.camera.model.ParticleItem;
import com.dalrivio.camera.model.bean.FaceBean;
import com.dalrivio.camera.utils.PathUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * @component  粒子特效
 */
public class ParticleFragment extends BaseFragment {
    /**
     * Creates the fragment with an empty argument bundle; no arguments are read back in the shown
     * code.
     */
    public static ParticleFragment newInstance() {
        Bundle args = new Bundle();
        ParticleFragment fragment = new ParticleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Implemented by the host: sure is invoked by the confirm button, and enableFacePoint and
     * enableHand are invoked with the selected effect's detector type (1 for face, 2 for hand) or
     * with true while bindFacePoint waits for a detection.
     */
    public interface Callback {
        void sure();

        void enableFacePoint(boolean enable);

        void enableHand(boolean enable);
    }

    private Callback mCallback;

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    private ParticleFragmentViewModel mVM;

    private RecyclerView mRVSort;
    private RecyclerView mRVList;
    private SortAdapter mSortAdapter;
    private ParticleAdapter mAdapter;
    private SeekBar mBarNum;
    private SeekBar mBarSize;
    private SeekBar mBarSpeed;

    private View particleHint;
    private TextView tvFacePointHint;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.vecamera_fragment_particle_layout, container, false);
        // The view model is scoped to the hosting activity, so every fragment of that activity
        // that asks for this class gets the same instance and its loaded data.
        mVM = new ViewModelProvider(getActivity(), new ViewModelProvider.AndroidViewModelFactory(getActivity().getApplication())).get(ParticleFragmentViewModel.class);

        mRVSort = $(R.id.rvSort);
        mRVList = $(R.id.rvData);

        mSortAdapter = new SortAdapter(getContext(), Glide.with(ParticleFragment.this), ContextCompat.getColor(getContext(), R.color.vecamera_transparent_white));
        mRVSort.setAdapter(mSortAdapter);

        mAdapter = new ParticleAdapter(Glide.with(ParticleFragment.this));
        mRVList.setAdapter(mAdapter);


        particleHint = $(R.id.particleHint);
        tvFacePointHint = $(R.id.tvFacePointHint);

        // Both observers are tied to the view lifecycle and are registered before loadSort runs,
        // so the first category result is delivered to onSortResult.
        mVM.getSortData().observe(getViewLifecycleOwner(), this::onSortResult);
        mVM.getData().observe(getViewLifecycleOwner(), this::onListResult);
        $(R.id.ivSure).setOnClickListener(v -> {
            if (mCallback != null) {
                mCallback.sure();
            }
        });

        mVM.loadSort();
        return mRoot;
    }

    private void onSortResult(List<ISortApi> data) {
        // Preselects index 1 when there are at least two categories, because a click on index 0
        // clears effects instead of loading data; a list of zero or one entries passes -1 and
        // loads nothing.
        mSortAdapter.addAll(data, data.size() > 1 ? 1 : -1);
        if (data.size() > 1) {
            mVM.loadData(data.get(1).getId());
        }
    }

    /**
     * Upper bound of the particle count that the number bar maps onto; bar and config convert
     * through it in both directions.
     */
    private static final int MAX_NUM = 300;

    private void onListResult(ArrayList<ParticleInfo> mLut) {
        mAdapter.update(mLut, -1);

    }

    /**
     * Disables all three bars; it must run after onViewCreated has assigned them.
     */
    private void unable() {
        mBarNum.setEnabled(false);
        mBarSize.setEnabled(false);
        mBarSpeed.setEnabled(false);
    }

    private ParticleInfo mParticleInfo;
    /**
     * Set once detection has been lost long enough for effects to be cleared; the next non-null
     * face or hand report re-adds them and resets it.
     */
    private boolean bClearedParticle = false;
    private FaceBean mFaceBean = null;
    /**
     * Counts consecutive null detection reports; any non-null face or hand report sets it back to
     * zero.
     */
    private int nCount = 0;

    /**
     * Drops any stored face and hand report 300 ms after a selection, so bindFacePoint at 600 ms
     * only sees reports that arrived after that point.
     */
    private Runnable delayReset = () -> {
       mFaceBean = null;
       mDetectionReport = null;
    };

    private Runnable delayApply = this::bindFacePoint;


    /**
     * Called with each face detection result, or null when no face is found. The bean is stored
     * even when the current effect uses hand detection (detector 2), so a later bindFacePoint can
     * still read it.
     */
    public void setFace(FaceBean bean) {
        this.mFaceBean = bean;
        if (mParticleInfo != null && mParticleInfo.getDetector() != 1) {
            return;
        }
        if (bean != null) {
            nCount = 0;
            // With a bean present, a pending delayed binding is finished first; otherwise, if
            // effects were cleared, they are re-added before the emit positions are updated.
            if (mParticleInfo != null) {
                if (delayDetection) {
                    delayDetection = false;
                    bindFacePoint();
                } else if (bClearedParticle) {
                    bClearedParticle = false;
                    apply(mParticleInfo.getParticleItems());
                }
                // Moves every eye and mouth emitter to the matching face point; the mouth emitter
                // takes the point from getNosie, and items with other detection points keep their
                // positions.
                PointF left = this.mFaceBean.getLeft();
                PointF right = this.mFaceBean.getRight();
                PointF nosie = this.mFaceBean.getNosie();
                for (ParticleItem item : mParticleInfo.getParticleItems()) {
                    DetectionPoint point = item.getDetectionPoint();
                    if (point == DetectionPoint.eyeLeft) {
                        item.getParticle().setEmitPosition(new PointF(left.x, left.y));
                    } else if (point == DetectionPoint.eyeRight) {
                        item.getParticle().setEmitPosition(new PointF(right.x, right.y));
                    } else if (point == DetectionPoint.mouth) {
                        item.getParticle().setEmitPosition(new PointF(nosie.x, nosie.y));
                    }
                }
            }
        } else {
            // nCount is reset only by a non-null face or hand. Effects are cleared after more than 10 null
            // reports, and only when some item is tied to a detection point. Items that follow
            // touch only are kept.
            nCount++;
            // The delayDetection check keeps effects in place while a new selection is still
            // waiting for its first detection; bClearedParticle ensures the clear happens once per
            // loss, e.g. on the 11th null report in a row.
            if (mParticleInfo != null && !delayDetection && !bClearedParticle && nCount > 10) {
                bClearedParticle = true;
                for (ParticleItem item : mParticleInfo.getParticleItems()) {
                    DetectionPoint point = item.getDetectionPoint();
                    if (point != null) {
                        RecorderCore.clearParticleEffects();
                        break;
                    }
                }
            }
        }
    }

    private HandGestureDetectionReport mDetectionReport;

    /**
     * 设置手势识别
     * @param report
     */
    public void setHand(HandGestureDetectionReport report) {
        this.mDetectionReport = report;
        if (mParticleInfo != null && mParticleInfo.getDetector() != 2) {
            return;
        }
        if (report != null) {
            nCount = 0;
            if (mParticleInfo != null) {
                if (delayDetection) {
                    delayDetection = false;
                    bindFacePoint();
                } else if (bClearedParticle) {
                    bClearedParticle = false;
                    apply(mParticleInfo.getParticleItems());
                }
                applyHand(mParticleInfo, report);
            }
        } else {
            nCount++;
            if (mParticleInfo != null && !delayDetection && !bClearedParticle && nCount > 10) {
                bClearedParticle = true;
                for (ParticleItem item : mParticleInfo.getParticleItems()) {
                    DetectionPoint point = item.getDetectionPoint();
                    if (point != null) {
                        RecorderCore.clearParticleEffects();
                        break;
                    }
                }
            }
        }
    }

    /**
     * 设置手的位置
     * @param item1
     * @param report
     */
    private void applyHand(ParticleInfo item1, HandGestureDetectionReport report) {
        // Every item tied to handPoint, lovePoint or handGood is positioned from the same report;
        // face-bound items and touch items are left unchanged.
        for (ParticleItem item : item1.getParticleItems()) {
            DetectionPoint point = item.getDetectionPoint();
            if (point == DetectionPoint.handPoint) {
                applyHandItem(item, report, point);
            } else if (point == DetectionPoint.lovePoint) {
                applyHandItem(item, report, point);
            } else if (point == DetectionPoint.handGood) {
                applyHandItem(item, report, point);
            }
        }
    }

    /**
     * Maps the five listed gesture types to Chinese labels and returns the generic label for any
     * other type.
     */
    String labelDesp(HandGestureDetectionReport.HandGestureType tp) {
        switch (tp) {
            case HAND_GESTURE_TYPE_FIST:
                return "拳头";
            case HAND_GESTURE_TYPE_INDEX_FINGER:
                return "竖食指";
            case HAND_GESTURE_TYPE_FINGER_HEART:
                return "比心";
            case HAND_GESTURE_TYPE_HAND_OPEN:
                return "手部张开";
            case HAND_GESTURE_TYPE_THUMB_UP:
                return "竖大拇指";
        }

        return "其他";

    }

    /**
     *  设置手的位置，比心要单独处理
     * @param item
     * @param report
     * @param point
     */
    private void applyHandItem(ParticleItem item, HandGestureDetectionReport report, DetectionPoint point) {
        // Coordinates appear normalized to 0..1, given the 1 - right mirror for the front camera;
        // e.g. rect left 0.2, right 0.5, top 0.3 with the front camera gives (0.5, 0.3), and with
        // the back camera gives (0.2, 0.3).
        PointF pointF = new PointF(RecorderCore.isFaceFront() ? 1 - report.rect.right : report.rect.left, report.rect.top);
        if (point == DetectionPoint.handPoint) {
            item.getParticle().setEmitPosition(pointF);
        } else {
            // For lovePoint and handGood the emitter moves right by half the box width, e.g. width
            // 0.3 turns x 0.5 into 0.65.
            float width = report.rect.width();
            pointF.x +=  + width * 0.5f;
            item.getParticle().setEmitPosition(pointF);
        }
    }

    private View mParticleView;
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The particle view is looked up in the activity, not in this fragment's layout, so it
        // must exist in the activity's layout.
        mParticleView = getActivity().findViewById(R.id.particleView);
        // Only items with no detection point and a source rendering mode other than 1 follow
        // touches. The touch position is divided by the view size, e.g. (540, 960) on a 1080x1920
        // view gives (0.5, 0.5). Returning true consumes every touch event.
        mParticleView.setOnTouchListener((v, event) -> {
            if (mParticleInfo != null) {
                for (ParticleItem item : mParticleInfo.getParticleItems()) {
                    if (item.getDetectionPoint() == null) {
                        if (item.getParticle().getConfig().getSourceRendingMode() != 1) {
                            item.getParticle().setEmitPosition(new PointF(event.getX() * 1.0f / mParticleView.getWidth(), event.getY() * 1.0f / mParticleView.getHeight()));
                        }
                    }
                }
            }
            return true;
        });
        // Position 0 clears all effects and resets the panel; other positions pass the category id
        // to loadData.
        mSortAdapter.setOnItemClickListener((OnItemClickListener<String>) (position, item) -> {
            if (position == 0) {
                RecorderCore.clearParticleEffects();
                reset();
            } else {
                mVM.loadData(item);
            }
        });
        mAdapter.setOnItemClickListener((OnItemClickListener<ParticleInfo>) (position, item) -> applyParticle(item));


        mBarNum = $(R.id.sb_num);
        mBarNum.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && mParticleInfo != null) {
                    if(mParticleInfo.getParticleItems()!=null){
                        for (ParticleItem item:mParticleInfo.getParticleItems()){
                            // The product is computed before the division, so with max 100 and
                            // progress 50 the count is 50*300/100 = 150 without early truncation;
                            // each change is pushed with refreshConfig.
                            item.getParticle().getConfig().setMaxParticles( progress * MAX_NUM / seekBar.getMax());
                            item.getParticle().refreshConfig();
                        }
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
        mBarSize = $(R.id.sb_size);
        mBarSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && mParticleInfo != null) {
                    for (ParticleItem item:mParticleInfo.getParticleItems()){
                        // Size is the bar fraction in 0..1, e.g. progress 25 of 100 gives 0.25;
                        // speed below is scaled the same way.
                        item.getParticle().setSize((float)progress * 1.0f / seekBar.getMax());
                        item.getParticle().refreshConfig();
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
        mBarSpeed = $(R.id.sb_speed);
        mBarSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && mParticleInfo != null) {
                    for (ParticleItem item:mParticleInfo.getParticleItems()){
                        item.getParticle().setSpeed((float)progress*1.0f / seekBar.getMax());
                        item.getParticle().refreshConfig();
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
        // Syncs the bars with the current selection when the view is recreated; with no selection
        // they go to mid-range and stay disabled.
        if (mParticleInfo == null) {
            resetBar();
            unable();
        } else {
            enable();
            initBar(mParticleInfo);
        }

    }

    private DownLoadUtils mDownLoadUtils;

    private void applyParticle(ParticleInfo item) {
        // Highlights the item's category even before a download finishes.
        mSortAdapter.setCurrent(item.getSort());
        if (!FileUtils.isExist(item.getLocalPath())) {
            downloadItem(item);
        } else {
            // Parses the unzipped config into the item before it becomes current, then clears the
            // previous effect and tells the host which detector this effect needs.
            ParticleManager.parsingConfig(getContext(), item);
            mParticleInfo = item;
            RecorderCore.clearParticleEffects();
            if (mCallback != null) {
                mCallback.enableFacePoint(mParticleInfo.getDetector() == 1);
                mCallback.enableHand(mParticleInfo.getDetector() == 2);
            }
            // Removing before posting makes a quick second tap restart both timers, so only one
            // delayReset and one delayApply stay pending.
            mHandler.removeCallbacks(delayReset);
            mHandler.postDelayed(delayReset, 300);
            mHandler.removeCallbacks(delayApply);
            mHandler.postDelayed(delayApply, 600);
        }
    }

    private void downloadItem(ParticleInfo item) {
        String url = item.getNetworkData();
        // The download id is the URL's hash code and the target path comes from PathUtils for that
        // URL.
        String to = PathUtils.getRdDownLoad(url);
        mDownLoadUtils = new DownLoadUtils(getContext(), url.hashCode(), url, to);
        mDownLoadUtils.DownFile(new IDownListener() {
            @Override
            public void onFailed(long requestId, int status_id) {
                mDownLoadUtils = null;
                // Status -1 shows the network hint; other failures show a toast only while the
                // isRunning flag is set.
                if (status_id == -1)
                    onToast(getString(R.string.vecamera_please_check_network));
                else if (isRunning)
                    onToast(getString(R.string.vecamera_download_failed));
            }

            @Override
            public void Canceled(long requestId) {
                mDownLoadUtils = null;
                if (isRunning)
                    onToast(getString(R.string.vecamera_download_failed));
            }

            @Override
            public void onProgress(long requestId, int progress) {
            }

            @Override
            public void Finished(long requestId, String filePath) {
                mDownLoadUtils = null;
                // Only unzips when the fragment is still running and the archive exists; the
                // recursive applyParticle then takes the local branch because the unzipped path
                // now exists.
                if (isRunning && new File(to).exists()) {
                    try {
                        FileUtils.unzip(to, item.getLocalPath());
                        applyParticle(item); // 下载后重新从本地加载
                    } catch (IOException e) {
                        e.printStackTrace();
                        onToast(getString(R.string.vecamera_download_failed));
                    }
                }
            }
        });
    }
    private final int MSG_ITEM = 12;
    /**
     * Walks the items in order and binds each face or hand item from the stored report. At the
     * first item whose source is missing it shows the matching hint, asks the host to enable that
     * detector and stops, so later items are not bound yet.
     */
    private void bindFacePoint() {
        final int DELAY_TIME = 3000;
        // 0: apply right away; otherwise wait for detection
        int delayTime = 0;
        for (ParticleItem item : mParticleInfo.getParticleItems()) {
            DetectionPoint point = item.getDetectionPoint();
            if (point == DetectionPoint.eyeLeft) {
                if (hasFacePoint()) {
                    PointF pointF;
                    // The front camera swaps the eye points; the right-eye branch below swaps them
                    // the same way.
                    if (RecorderCore.isFaceFront()) {
                        pointF = mFaceBean.getLeft();
                    } else {
                        pointF = mFaceBean.getRight();
                    }
                    item.getParticle().setEmitPosition(new PointF(pointF.x, pointF.y));
                } else {
                    tvFacePointHint.setText(R.string.vecamera_eye_hint);
                    particleHint.setVisibility(View.VISIBLE);
                    delayTime = DELAY_TIME;
                    if (mCallback != null) {
                        mCallback.enableFacePoint(true);
                    }
                    break;
                }
            } else if (point == DetectionPoint.eyeRight) {
                if (hasFacePoint()) {
                    PointF pointF;
                    if (RecorderCore.isFaceFront()) {
                        pointF = mFaceBean.getRight();
                    } else {
                        pointF = mFaceBean.getLeft();
                    }
                    item.getParticle().setEmitPosition(new PointF(pointF.x, pointF.y));
                } else {
                    tvFacePointHint.setText(R.string.vecamera_eye_hint);
                    particleHint.setVisibility(View.VISIBLE);
                    delayTime = DELAY_TIME;
                    if (mCallback != null) {
                        mCallback.enableFacePoint(true);
                    }
                    break;
                }
            } else if (point == DetectionPoint.mouth) {
                if (hasFacePoint()) {
                    PointF nosie = mFaceBean.getNosie();
                    item.getParticle().setEmitPosition(new PointF(nosie.x, nosie.y));
                } else {
                    tvFacePointHint.setText(R.string.vecamera_mouth_hint);
                    particleHint.setVisibility(View.VISIBLE);
                    delayTime = DELAY_TIME;
                    if (mCallback != null) {
                        mCallback.enableFacePoint(true);
                    }
                    break;
                }
            } else if (point == DetectionPoint.handPoint) {
                HandGestureDetectionReport report = this.mDetectionReport;
                if (report != null) {
                    // applyHand positions every hand-bound item at once, not just the current one.
                    applyHand(mParticleInfo, report);
                } else {
                    tvFacePointHint.setText(R.string.vecamera_handpoint_hint);
                    particleHint.setVisibility(View.VISIBLE);
                    delayTime = DELAY_TIME;
                    if (mCallback != null) {
                        mCallback.enableHand(true);
                    }
                    break;
                }
            } else if (point == DetectionPoint.lovePoint) {
                HandGestureDetectionReport report = this.mDetectionReport;
                if (report != null) {
                    applyHand(mParticleInfo, report);
                } else {
                    tvFacePointHint.setText(R.string.vecamera_lovepoint_hint);
                    particleHint.setVisibility(View.VISIBLE);
                    delayTime = DELAY_TIME;
                    if (mCallback != null) {
                        mCallback.enableHand(true);
                    }
                    break;
                }
            } else if (point == DetectionPoint.handGood) {
                HandGestureDetectionReport report = this.mDetectionReport;
                if (report != null) {
                    applyHand(mParticleInfo, report);
                } else {
                    tvFacePointHint.setText(R.string.vecamera_handgood_hint);
                    particleHint.setVisibility(View.VISIBLE);
                    delayTime = DELAY_TIME;
                    if (mCallback != null) {
                        mCallback.enableHand(true);
                    }
                    break;
                }
            }

        }
        // Drops a pending MSG_ITEM so an earlier selection cannot apply over this one. When
        // waiting, delayDetection lets the next non-null setFace or setHand call rerun this
        // method.
        mHandler.removeMessages(MSG_ITEM);
        if (delayTime > 0) {
            delayDetection = true;
        } else {
            mHandler.sendEmptyMessageDelayed(MSG_ITEM, delayTime);
        }
    }


    private boolean hasFacePoint() {
        return mFaceBean != null;
    }

    private boolean delayDetection = false;

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the fragment; MSG_ITEM is the only message handled.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_ITEM) {
                delay(mParticleInfo);
            }
        }
    };

    /**
     * Reads mParticleInfo rather than its parameter: hides the hint, adds the particles, shows the
     * particle view and syncs the bars.
     */
    private void delay(ParticleInfo item) {
        particleHint.setVisibility(View.GONE);
        apply(mParticleInfo.getParticleItems());
        enable();
        mParticleView.setVisibility(View.VISIBLE);
        initBar(mParticleInfo);
    }

    /**
     * Re-adds every particle of the current effect and does nothing when none is selected.
     */
    public void applyItemEffect() {
        if (mParticleInfo != null) {
            apply(mParticleInfo.getParticleItems());
        }
    }

    private void apply(List<ParticleItem> items) {
        // Clearing first keeps repeated calls from adding the same particles twice.
        RecorderCore.clearParticleEffects();
        for (ParticleItem item : items) {
            RecorderCore.addPartilce(item.getParticle());
        }
    }

    private void resetBar() {
        // Puts each bar at half its maximum, the neutral position used when nothing is selected.
        mBarSize.setProgress(mBarSize.getMax() / 2);
        mBarNum.setProgress(mBarNum.getMax() / 2);
        mBarSpeed.setProgress(mBarSpeed.getMax() / 2);
    }

    /**
     * Cancels the pending delayApply and MSG_ITEM so a selection in progress cannot reappear after
     * the reset. RecorderCore effects are not cleared here; the category click clears them before
     * calling this.
     */
    public void reset() {
        mHandler.removeCallbacks(delayApply);
        mHandler.removeMessages(MSG_ITEM);
        particleHint.setVisibility(View.GONE);
        resetBar();
        mParticleInfo = null;
        unable();
        mAdapter.clearChecked();
        mParticleView.setVisibility(View.GONE);
    }

    private void initBar(ParticleInfo item) {
        for (ParticleItem particleItem:item.getParticleItems()){
            // The reverse of the bar mapping: 150 particles with max 100 gives 100*150/300 = 50.
            // Each item overwrites the bars, so the last item's values are shown.
            mBarNum.setProgress(mBarNum.getMax() * particleItem.getParticle().getConfig().getMaxParticles() / MAX_NUM);
            mBarSize.setProgress((int) (mBarSize.getMax() * particleItem.getParticle().getSize()));
            mBarSpeed.setProgress((int) (mBarSpeed.getMax() * particleItem.getParticle().getSpeed()));
        }

    }

    /**
     * Counterpart of unable; called once an effect is shown or the view is recreated with a
     * selection.
     */
    private void enable() {
        mBarNum.setEnabled(true);
        mBarSize.setEnabled(true);
        mBarSpeed.setEnabled(true);
    }
}
