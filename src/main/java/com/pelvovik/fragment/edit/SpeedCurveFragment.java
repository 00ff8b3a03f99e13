/*
 * Edits a variable speed curve for one target: the first media of the current main-track scene, a
 * picture-in-picture collage, or a sound. The host activity supplies playback, seeking, undo steps
 * and the editor, and reports play position back through PreviewListener. The view model loads the
 * preset curves into the adapter, and then restoreSelect matches the target's stored speed points
 * to a preset. Tapping a preset or finishing a drag on the curve view goes through setSpeed, which
 * writes the points to the target and refreshes playback. Confirming can also run a frame
 * interpolation export that replaces the media before sure clears all target fields.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.SpeedCurveAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.IVideoSpeed;
import com.pelvovik.listener.OnItemClickListener;
import com.pelvovik.listener.PreviewListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.manager.DataManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.CurveInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.SpeedCurveInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.ui.edit.SpeedCurveView;
import com.pelvovik.utils.EditStaticCode;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.helper.FastFrameInterpolationHelper;
import com.pelvovik.vm.SpeedCurveFragmentViewModel;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.SpeedCurvePoint;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 魔法曲线[FastMotion]
 */
public class SpeedCurveFragment extends BaseFragment implements PreviewListener {

    /**
     * Host callbacks, taken from the attaching context in onAttach; used for playback, seeking,
     * undo steps and the editor objects.
     */
    private VideoHandlerListener mListener;
    private IVideoSpeed mIVideoSpeed;
    /**
     * Set only by switchScene for a main-track clip; setSpeed and preview test it to tell a
     * main-track target from a collage.
     */
    private Scene mScene;
    private CollageInfo mCollageInfo;
    /**
     * The clip whose speed is changed: the scene's first media or the collage's media. It stays
     * null for a sound-only target.
     */
    private MediaObject mMediaObject;
    private SoundInfo mSoundInfo;
    /**
     * Always shows one decimal and at least one integer digit, so 0.5 shows as "0.5" and 12 as
     * "12.0".
     */
    private final DecimalFormat mDecimalFormat = new DecimalFormat("##0.0");
    private SpeedCurveAdapter mAdapter;
    private View mMask;
    private TextView mTvName, mTvSpeed, mTvChange;
    private TextView mTvDuration;
    private TextView mBtnPoint;
    private ImageView mBtnPlay;
    private Handler mHandler;
    private SpeedCurveFragmentViewModel mViewModel;
    private SpeedCurveView mSpcCurve;
    private RecyclerView mRecyclerView;
    private LinearLayout mRlEdit;
    private Drawable mAddDrawable, mDeleteDrawable;

    private CheckBox mCbInterpolation;

    /**
     * Adapter position of the last tapped preset; -1 until a tap. The reset button acts only when
     * it is above 0.
     */
    private int mIndex = -1;
    private CurveInfo mCurveInfo;
    //是否改变过,针对预览打算操作为true
    private boolean mIsChange = false;

    /**
     * Message id the handler uses to fade out the speed label after a drag.
     */
    private static final int MSG_HIDE_SPEED = 20;//隐藏Seek Text
    private boolean isPad = false;

    public static SpeedCurveFragment newInstance() {
        return new SpeedCurveFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement both VideoHandlerListener and IVideoSpeed, or these
        // casts throw ClassCastException. Registration here is paired with unregistration in
        // onDestroy.
        mListener = (VideoHandlerListener) context;
        mListener.registerPositionListener(this);

        mIVideoSpeed = (IVideoSpeed) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view model is scoped to this fragment. Its data is observed with the view lifecycle,
        // so onData stops when the view is destroyed.
        mViewModel = new ViewModelProvider(
                this, new ViewModelProvider.AndroidViewModelFactory(getActivity().getApplication())).get(SpeedCurveFragmentViewModel.class);
        mViewModel.getLiveData().observe(getViewLifecycleOwner(), this::onData);
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            mRoot = inflater.inflate(R.layout.fragment_edit_pad_speed_curve, container, false);
        } else {
            mRoot = inflater.inflate(R.layout.fragment_edit_speed_curve, container, false);
        }
        mCbInterpolation = (CheckBox) $(R.id.cbInterpolation);
        // Confirm pauses first. It runs the interpolation export only when the checkbox is enabled
        // and checked and the curve was changed in this session; otherwise it behaves like back.
        $(R.id.btnSure).setOnClickListener(v -> {
            mListener.onVideoPause();
            if (mCbInterpolation.isEnabled() && mCbInterpolation.isChecked() && mIsChange) {
                // A collage exports its own media, and a main-track scene exports its first media.
                MediaObject object;
                if (null != mCollageInfo) {
                    object = mCollageInfo.getMediaObject();
                } else {
                    object = mScene.getAllMedia().get(0);
                }
                new FastFrameInterpolationHelper().export(requireActivity(), object, path -> {
                    // A null path means the export produced nothing. The box is unchecked and the
                    // screen closes with the speed change but no interpolated copy.
                    if (null == path) {
                        mCbInterpolation.setChecked(false);
                        onBackPressed();
                        return;
                    }
                    onFrameInterpolationResult(path);
                });
                return;
            }
            onBackPressed();
        });
        ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_speed_curve);
        // initView must run before init, because init uses the RecyclerView found there. load runs
        // last, so onData finds the adapter ready.
        initView();
        init();
        initHandle();
        mViewModel.load();
        return mRoot;
    }

    /**
     * Replaces the target media with a copy built from the exported file at path, then commits and
     * refreshes selection. If copy returns null, the screen simply closes through onBackPressed.
     */
    private void onFrameInterpolationResult(String path) {
        if (null != mCollageInfo) {//如果是画中画
            MediaObject mediaObject = mCollageInfo.getMediaObject();
            MediaObject object = FastFrameInterpolationHelper.copy(requireContext(), mediaObject, path);
            if (null != object) {
                // The old PIP media is deleted from the editor before the collage takes the new
                // media, and then the collage is written back through DataManager.
                mListener.getEditorVideo().deletePIPMediaObject(mediaObject, false);
                mCollageInfo.setMedia(object, mCollageInfo.getThumbPath());
                DataManager.upInsertCollage(mListener.getEditorVideo(), mCollageInfo);
                mListener.onSpeed(true, null);
                mListener.onSure(true);
                mIVideoSpeed.updateSelected(true);
                return;
            }
            onBackPressed();
        } else if (null != mScene) {
            MediaObject object = mScene.getAllMedia().get(0);
            MediaObject interpolated = FastFrameInterpolationHelper.copy(requireContext(), object, path);
            if (null != interpolated) {
                // The interpolated media takes index 0, the slot every other method reads as the
                // scene's clip.
                mScene.getAllMedia().remove(object);
                mScene.getAllMedia().add(0, interpolated);
                mListener.getEditorVideo().updateScene(mScene);
                mListener.onSpeed(false, null);
                mListener.onSure(true);
                mIVideoSpeed.refreshNailLine();
                mIVideoSpeed.updateSelected(false);
                return;
            }
            onBackPressed();
        }
    }

    /**
     * Clears every target field and the change flag, so the next target starts with no leftover
     * state, then tells the host to commit without interpolation.
     */
    private void sure() {
        mCurveInfo = null;
        mIsChange = false;
        mCollageInfo = null;
        mSoundInfo = null;
        mMediaObject = null;
        mScene = null;
        mListener.onSure(false);
    }


    private void init() {
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set here.
        // Without them the add and delete icons would not appear on the point button.
        mAddDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_symbol_add, null);
        if (mAddDrawable != null) {
            mAddDrawable.setBounds(0, 0, mAddDrawable.getMinimumWidth(),
                    mAddDrawable.getMinimumHeight());
        }
        mDeleteDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_symbol_delete, null);
        if (mDeleteDrawable != null) {
            mDeleteDrawable.setBounds(0, 0, mDeleteDrawable.getMinimumWidth(),
                    mDeleteDrawable.getMinimumHeight());
        }

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // 创建Adapter，并指定数据集
        mAdapter = new SpeedCurveAdapter(Glide.with(this), mContext);
        // Repeat clicks are enabled so that tapping the selected preset again can open the editor.
        mAdapter.setEnableRepeatClick(true);
        mAdapter.setOnItemClickListener((OnItemClickListener<CurveInfo>) (position, item) -> {
            mIndex = position;
            // Tapping the preset whose id matches the current curve opens the editor, except at
            // position 0. Tapping any other preset applies the object returned by item.copy(), so
            // edits land on mCurveInfo rather than on the list item.
            if (null != mCurveInfo && item.getId() == mCurveInfo.getId()) {
                if (position != 0) {
                    customize(false);
                }
            } else {
                mCurveInfo = item.copy();
                setSpeed();
            }
        });
        // 设置适配器
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initView() {
        mMask = $(R.id.mask);
        mRecyclerView = (RecyclerView) $(R.id.rv_curve);
        mRlEdit = (LinearLayout) $(R.id.rl_edit);
        mTvName = (TextView) $(R.id.tvName);
        mTvSpeed = (TextView) $(R.id.tv_speed);
        mTvChange = (TextView) $(R.id.tv_change);
        mTvDuration = (TextView) $(R.id.tv_duration);
        mBtnPoint = (TextView) $(R.id.btn_point);
        mBtnPlay = (ImageView) $(R.id.btn_play);
        mSpcCurve = (SpeedCurveView) $(R.id.scv_curve);
        mSpcCurve.setListener(new SpeedCurveView.OnSpeedCurveListener() {
            // time holds the segment bounds captured at the start of each drag. It stays null
            // until the first onDown, and onProgress does nothing while it is null.
            int[] time;
            boolean mIsSpeed = false;

            @Override
            public void onClickStatus(int status) {
                // Status 1 turns the button into "add point" and status 2 into "delete point". Any
                // other status disables it but keeps the delete label.
                if (status == 1) {//添加
                    mBtnPoint.setEnabled(true);
                    mBtnPoint.setText(getText(R.string.add_point));
                    mBtnPoint.setCompoundDrawables(mAddDrawable, null, null, null);
                } else if (status == 2) {
                    mBtnPoint.setEnabled(true);
                    mBtnPoint.setText(getText(R.string.delete_point));
                    mBtnPoint.setCompoundDrawables(mDeleteDrawable, null, null, null);
                } else {
                    mBtnPoint.setEnabled(false);
                    mBtnPoint.setText(getText(R.string.delete_point));
                    mBtnPoint.setCompoundDrawables(mDeleteDrawable, null, null, null);
                }
            }

            @Override
            public void onSpeed(float speed) {
                // mIsSpeed marks that a drag is showing speeds. On the first update of a drag, a
                // pending fade-out is cancelled so the label stays visible.
                if (!mIsSpeed) {
                    if (null != mHandler) {
                        mHandler.removeMessages(MSG_HIDE_SPEED);
                    }
                    mTvSpeed.setVisibility(View.VISIBLE);
                }
                mIsSpeed = true;
                String s = mDecimalFormat.format(speed);
                mTvSpeed.setText(getString(R.string.speed_show, s));
            }

            @Override
            public void onProgress(float progress) {
                // The fraction along the curve is scaled by the clip's current (sped) duration,
                // passed through Utils.s2ms and offset by the segment start. Near either end it is
                // nudged 50 inward. With time[0]=3000 and ms=20, the seek goes to 3000+20+50=3070.
                if (null != time && null != mMediaObject) {
                    int ms = Utils.s2ms(progress * mMediaObject.getDuration());
                    if (ms < 50) {
                        ms += time[0] + 50;
                    } else if (ms >= Utils.s2ms(mMediaObject.getDuration())) {
                        ms += time[0] - 50;
                    } else {
                        ms += time[0];
                    }
                    mListener.onSeekTo(ms, true);
                }
            }

            @Override
            public void onChange(ArrayList<SpeedCurveInfo> points) {
                $(R.id.btnReset).setEnabled(true);
                mCurveInfo.setCurveInfos(points);
                if (null != mMediaObject) {//如果是单视频
                    mMediaObject.setSpeed(mCurveInfo.getSpeedPoint());
                    setChangedDuration(mMediaObject.getDuration());
                } else if (null != mSoundInfo) {//如果是音频
                    mSoundInfo.setCurveInfo(mCurveInfo);
                    setChangedDuration(mSoundInfo.getDuration());
                }
            }

            @Override
            public void onDown() {
                // Captures the segment bounds before progress events arrive, and pauses playback
                // so seeking during the drag is not fought by playback.
                time = mListener.getIndexTime();
                mListener.onVideoPause();
                mBtnPlay.setImageResource(R.drawable.btn_edit_play);
            }

            @Override
            public void onUp() {
                // The finished drag is applied to the target. The speed label fades 1000 after
                // release, and only if this drag showed it.
                setSpeed();
                mListener.onVideoPause();
                if (null != mHandler) {
                    if (mIsSpeed) {
                        mHandler.removeMessages(MSG_HIDE_SPEED);
                        mHandler.sendEmptyMessageDelayed(MSG_HIDE_SPEED, 1000);
                    }
                }
                mIsSpeed = false;
            }
        });
        $(R.id.btnReset).setOnClickListener(v -> {
            // Position 0 is excluded. Reset copies the preset's points back into mCurveInfo,
            // redraws the curve and reapplies the speed.
            if (mIndex > 0 && mIndex < mAdapter.getItemCount()) {
                CurveInfo info = mAdapter.getItem(mIndex);
                mCurveInfo.setCurveInfo(info);
                mSpcCurve.initPoint(mCurveInfo.getCurveInfos());
                setSpeed();
                $(R.id.btnReset).setEnabled(false);
            }
        });
        $(R.id.btnDefine).setOnClickListener(v -> {
            // Hides the editor, then drops the current curve.
            customize(true);
            mCurveInfo = null;
        });
        mBtnPlay.setOnClickListener(v -> {
            // While the editor is open, play runs a preview of the edited segment from the curve's
            // start. Otherwise it toggles normal playback of the whole editor.
            if (mRlEdit.getVisibility() == View.VISIBLE) {
                if (mListener.getEditor().isPlaying()) {
                    mListener.onVideoPause();
                    mBtnPlay.setImageResource(R.drawable.btn_edit_play);
                } else {
                    preview();
                }
            } else {
                if (mListener.getEditor().isPlaying()) {
                    videoPause();
                } else {
                    mListener.onVideoStart();
                    mBtnPlay.setImageResource(R.drawable.btn_edit_pause);
                }
            }
        });
        mBtnPoint.setOnClickListener(v -> mSpcCurve.addOrDelete());
        $(R.id.btnReset).setEnabled(false);
    }

    /**
     * Runs when the view model delivers the presets. A main-track target is loaded from the
     * current scene; a collage or sound target restores its own selection.
     */
    private void onData(ArrayList<CurveInfo> list1) {
        mAdapter.addData(list1, 0);
        if (null == mCollageInfo && null == mSoundInfo) {
            switchScene();
        } else {
            restoreSelect();
        }
    }

    private void initHandle() {
        // The callback returns false, so the Handler's own handleMessage still runs after the
        // label fades out.
        mHandler = new Handler(msg -> {
            if (msg.what == MSG_HIDE_SPEED) {
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_out);
                mTvSpeed.startAnimation(animation);
                mTvSpeed.setVisibility(View.INVISIBLE);
            }
            return false;
        });
    }

    /**
     * 自定义
     */
    private void customize(boolean isCancel) {
        // true closes the editor panel. false pauses, then opens the panel for the current curve,
        // and only if one is selected.
        if (isCancel) {
            mRlEdit.setVisibility(View.GONE);
        } else {
            videoPause();
            if (null != mCurveInfo) {
                mRlEdit.setVisibility(View.VISIBLE);
                mTvName.setText(mCurveInfo.getName());
                mSpcCurve.initPoint(mCurveInfo.getCurveInfos());
                recovery();
            }
        }
    }

    /**
     * Reloads the curve from the target itself. A sound replaces mCurveInfo with its stored curve;
     * a clip copies its applied speed points through the view model. The redraw is posted to the
     * curve view's queue so it runs after the view has handled pending layout.
     */
    private void recovery() {
        if (null != mSoundInfo) {
            mCurveInfo = mSoundInfo.getCurveInfo();
        }
        if (null != mMediaObject) {
            mCurveInfo.setCurveInfos(mViewModel.copy(mMediaObject.getSpeedCurvePoints()));
        }
        if (null != mCurveInfo) {
            mRlEdit.setVisibility(View.VISIBLE);
            mTvName.setText(mCurveInfo.getName());
            mSpcCurve.post(() -> mSpcCurve.initPoint(mCurveInfo.getCurveInfos()));
        }
    }

    /**
     * Applies mCurveInfo to the clip, records it in the clip's VideoOb tag and pushes the change
     * to the scene or collage. A sound target only stores the curve. A null curve clears any speed
     * curve from the clip.
     */
    private void setSpeed() {
        if (null != mMediaObject) {
            videoPause();
            // Only the first change in a session saves an undo step, tagged main-track or PIP by
            // which target is set.
            if (!mIsChange) {//如果第一次发生变化,记录状态
                mIsChange = true;
                if (null != mScene) {//如果是单视频
                    mListener.getParamHandler().onSaveStep(getString(R.string.prompt_adjust_speed), EditStaticCode.MODE_SPINDLE);
                } else if (null != mCollageInfo) {//如果是画中画
                    mListener.getParamHandler().onSaveStep(getString(R.string.prompt_adjust_speed), EditStaticCode.MODE_PIP);
                }
            }
            //先回到之前的状态
            mMediaObject.setSpeed(1f);
            if (null == mCurveInfo) {
                mMediaObject.setSpeed(null);
            } else {
                List<SpeedCurvePoint> speed = mCurveInfo.getSpeedPoint();
                mMediaObject.setSpeed(speed);
                float durationSpeed = mMediaObject.getDuration();
                setChangedDuration(durationSpeed);//更改时长显示
                // Interpolation is offered only when the curve makes the clip longer than its
                // unsped length and has points. For example, a 4 second clip stretched to 6
                // seconds qualifies.
                mCbInterpolation.setEnabled(durationSpeed > mMediaObject.getDurationNoneSpeed() && (speed != null && speed.size() > 0));
            }
            // The tag keeps the chosen curve with the clip so restoreSelect can reselect it later.
            // A clip without a VideoOb tag gets a new one built from its trim range, with 1
            // marking image media.
            Object tag = mMediaObject.getTag();
            if (tag instanceof VideoOb) {
                //保存数据信息
                ((VideoOb) tag).setCurveInfo(mCurveInfo);
            } else {
                //保存数据信息
                VideoOb vo = new VideoOb(mMediaObject.getTrimStart(), mMediaObject.getTrimEnd(),
                        mMediaObject.getTrimStart(), mMediaObject.getTrimEnd(),
                        mMediaObject.getTrimStart(), mMediaObject.getTrimEnd(),
                        mMediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE ? 1 : 0, null, 1);
                vo.setCurveInfo(mCurveInfo);
                mMediaObject.setTag(vo);
            }

            if (null != mScene) {
                mListener.getEditorVideo().updateScene(mScene);
                // The main-track segment is shrunk 50 at each end before being passed to onSpeed:
                // {1000, 5000} becomes {1050, 4950}.
                int[] time = mListener.getIndexTime();
                time[0] += 50;
                time[1] -= 50;
                mListener.onSpeed(false, time);
            } else if (null != mCollageInfo) {
                mCollageInfo.updateSpeed();
                DataManager.upInsertCollage(mListener.getEditorVideo(), mCollageInfo);

                // A collage passes its own start and end unchanged.
                int[] time = new int[]{mCollageInfo.getStart(), mCollageInfo.getEnd()};
                mListener.onSpeed(true, time);
            }
        } else if (null != mSoundInfo) {
            mSoundInfo.setCurveInfo(mCurveInfo);
            setChangedDuration(mSoundInfo.getDuration());
        }
    }

    /**
     * 暂停
     */
    private void videoPause() {
        mListener.onVideoPause();
        mBtnPlay.setImageResource(R.drawable.btn_edit_play);
    }

    /**
     * 预览
     */
    private void preview() {
        // The curve cursor restarts at 0 because preview plays the segment from its start. The
        // main-track bounds get the same 50 inset as setSpeed.
        mSpcCurve.setProgress(0);
        int[] time;
        if (null != mScene) {
            time = mListener.getIndexTime();
            time[0] += 50;
            time[1] -= 50;
        } else if (null != mCollageInfo) {
            time = new int[]{mCollageInfo.getStart(), mCollageInfo.getEnd()};
        } else if (null != mSoundInfo) {
            time = new int[]{mSoundInfo.getStart(), mSoundInfo.getEnd()};
        } else {
            // With no target set there is nothing to preview, and the play icon is left unchanged.
            return;
        }
        mListener.onPreview(-1, time[0], time[1]);
        mBtnPlay.setImageResource(R.drawable.btn_edit_pause);
    }

    /**
     * Shows the durations and reselects the preset that matches the target's stored curve.
     */
    private void restoreSelect() {
        mCurveInfo = null;
        if (null != mMediaObject) {
            // A clip first uses the curve saved in its VideoOb tag. Failing that, it compares its
            // speed points with the presets.
            mCbInterpolation.setVisibility(View.VISIBLE);
            setTextDuration(mMediaObject.getDurationNoneSpeed(), mMediaObject.getDuration());
            mCbInterpolation.setEnabled(mMediaObject.getDuration() > mMediaObject.getDurationNoneSpeed());
            Object tag = mMediaObject.getTag();
            List<SpeedCurvePoint> data = mMediaObject.getSpeedCurvePoints();
            if (tag instanceof VideoOb) {
                mCurveInfo = ((VideoOb) tag).getCurveInfo();
                if (null != mCurveInfo) {
                    mCurveInfo.setSpeedPoint(data);
                    mSpcCurve.initPoint(mCurveInfo.getCurveInfos());
                    if (null != mAdapter) {
                        mAdapter.setCheck(mCurveInfo.getId());
                        mRecyclerView.scrollToPosition(mAdapter.getChecked());
                    }
                    return;
                }
            }
            if (null != data && data.size() > 0) {
                //比对是否与默认一致
                int size = mAdapter.getItemCount() - 1;
                while (size > 1) {
                    CurveInfo curveInfo = mAdapter.getItem(size);
                    if (curveInfo.isCurveInfo(data)) {
                        break;
                    }
                    size--;
                }
                mCurveInfo = mAdapter.getItem(size).copy();
                mCurveInfo.setSpeedPoint(data);
                mSpcCurve.initPoint(mCurveInfo.getCurveInfos());
                mAdapter.setCheck(size);
            } else {
                mAdapter.setCheck(0);
            }
            mRecyclerView.scrollToPosition(mAdapter.getChecked());
        } else if (null != mSoundInfo) {
            // Sounds hide the interpolation option. With no stored curve, position 0 is selected;
            // otherwise the stored curve's id selects its preset.
            mCbInterpolation.setVisibility(View.GONE);
            mCurveInfo = mSoundInfo.getCurveInfo();
            setTextDuration(mSoundInfo.getDurationNoneSpeed(), mSoundInfo.getDuration());
            ArrayList<SpeedCurvePoint> data = null == mCurveInfo ? null : mCurveInfo.getSpeedPoint();
            if (null == mCurveInfo && null != mAdapter) {
                if (null != data && data.size() > 0) {
                    //比对是否与默认一致
                    int size = mAdapter.getItemCount() - 1;
                    while (size > 1) {
                        CurveInfo curveInfo = mAdapter.getItem(size);
                        if (curveInfo.isCurveInfo(data)) {
                            break;
                        }
                        size--;
                    }
                    mAdapter.setCheck(size);
                } else {
                    mAdapter.setCheck(0);
                }
            } else {
                mCurveInfo.setSpeedPoint(data);
                mSpcCurve.initPoint(mCurveInfo.getCurveInfos());
                if (null != mAdapter) {
                    mAdapter.setCheck(mCurveInfo.getId());
                }
            }
            mRecyclerView.scrollToPosition(mAdapter.getChecked());
        }
    }

    /**
     * 设置两个时长显示
     * 这是第一次
     *
     * @param cur 原始时长
     * @param set 设置的时长
     */
    private void setTextDuration(float cur, float set) {
        // The first label shows the unsped length and the second the length after the curve, both
        // through mDecimalFormat.
        String s = mDecimalFormat.format(cur);
        mTvDuration.setText(getString(R.string.time_show, s));
        setChangedDuration(set);
    }

    /**
     * 设置第二次时长
     *
     * @param set 设置的时长
     */
    private void setChangedDuration(float set) {
        String s = mDecimalFormat.format(set);
        mTvChange.setText(getString(R.string.time_show, s));
    }

    /**
     * 设置画中画数据
     *
     * @param info 数据实体
     */
    public void setCollageInfo(CollageInfo info) {
        // A null argument leaves the previous target in place. The collage's media becomes
        // mMediaObject, so setSpeed edits it directly.
        if (null != info) {
            mCollageInfo = info;
            mMediaObject = mCollageInfo.getMediaObject();
        }
    }

    /**
     * 设置音效数据
     *
     * @param info 数据实体
     */
    public void setSoundInfo(SoundInfo info) {
        if (null != info) {
            mSoundInfo = info;
        }
    }

    /**
     * 变化场景，模仿页面加载
     */
    @Override
    public void switchScene() {
        // Collage targets never follow scene changes. An open editor on a clip also keeps its
        // clip, so the curve being edited is not swapped.
        if (null != mCollageInfo) {//如果是画中画
            return;
        } else if (null != mMediaObject && mRlEdit.getVisibility() == View.VISIBLE) {
            return;
        }
        mMediaObject = null;
        // Before onData has created the adapter, only mMediaObject is cleared; the scene is loaded
        // later when onData calls this method again.
        if (null == mAdapter) {
            return;
        }
        mScene = mListener.getCurrentScene();
        mMediaObject = mScene.getAllMedia().get(0);

        // Image media shows the mask over the controls and skips restoring a curve selection.
        if (mMediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            mMask.setVisibility(View.VISIBLE);
        } else {
            mMask.setVisibility(View.GONE);
            restoreSelect();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again it reloads its target, with the same dispatch as
        // onData.
        if (!hidden) {
            if (null == mCollageInfo && null == mSoundInfo) {
                switchScene();
            } else {
                restoreSelect();
            }
        }
    }

    @Override
    public int onBackPressed() {
        // Back first closes an open editor panel, and a second back commits through sure. It
        // returns -1 in both cases.
        if (mRlEdit.getVisibility() == View.VISIBLE) {
            //返回上一步
            customize(true);
        } else {
            sure();
        }
        return -1;
    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending fade messages are dropped so none runs after the fragment is gone. The position
        // listener is removed to pair with onAttach.
        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null);
        }
        mListener.unregisterPositionListener(this);
    }

    @Override
    public void onGetPosition(int position) {
        if (isRunning) {
            // The curve cursor follows playback only while the editor is open and playing.
            if (mRlEdit.getVisibility() != View.VISIBLE || !mListener.getEditor().isPlaying()) {
                return;
            }
            if (null != mMediaObject) {
                // A clip uses its current position over its unsped duration. A sound converts the
                // reported position to seconds first, so 2500 over a 5 second sound gives 0.5.
                mSpcCurve.setProgress(mMediaObject.getCurrentPosition() / mMediaObject.getDurationNoneSpeed());
            } else if (null != mSoundInfo) {
                mSpcCurve.setProgress((position / 1000f) / mSoundInfo.getDurationNoneSpeed());
            }
        }
    }

    @Override
    public void onPlayPause(boolean isPlaying) {
        // Keeps the play button icon in step with the actual player state.
        if (isPlaying) {
            mBtnPlay.setImageResource(R.drawable.btn_edit_pause);
        } else {
            mBtnPlay.setImageResource(R.drawable.btn_edit_play);
        }
    }

    @Override
    public void onCompletion() {
        // At the end of playback the player is paused and the icon reset to play.
        videoPause();
    }
}
