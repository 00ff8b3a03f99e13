/*
 * Lets the user pick an in, out or group animation for the current clip or picture-in-picture item
 * and set its length with a slider. AnimationModel fetches a list from the two argument urls, and
 * the adapter shows it behind a leading "none" entry. A tap copies the item and passes it to
 * setAnim, which writes the animation id and duration into the MediaObject, records the choice in
 * the VideoOb kept as the media's tag and asks the host to preview the affected range. restore and
 * save move the choice between that tag and the list selection when the scene changes, the
 * fragment is shown again or it closes. The host activity, cast to VideoHandlerListener, supplies
 * the scene, the undo steps and playback.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.AnimDataAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.OnItemClickListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.listener.paint.ChangePaintListener;
import com.pelvovik.listener.paint.PaintCallback;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.AnimPaint;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.mvp.model.AnimationModel;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.AnimMergeHelper;
import com.pelvovik.utils.EditStaticCode;
import com.pelvovik.utils.Utils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.models.MediaObject;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;

import java.util.ArrayList;

public class AnimNewFragment extends BaseFragment implements ChangePaintListener {


    /**
     * Argument keys that newInstance writes and onAttach reads back.
     */
    private static final String TYPE_URL = "type_url";
    private static final String DATA_URL = "data_url";

    private RecyclerView mRvAnim;
    private ExtSeekBar2 mSbAnim;

    private RelativeLayout mLlTime;
    private CustomLoadingView mLoadingView;

    /**
     * Slot being edited: 1 is in, 2 is out, 3 is group, matching the titles and the VideoOb
     * setters used below; onBackPressed resets it to 0.
     */
    private int mAnimType = 0;
    /**
     * Type held before the last setAnimType call; getAnimType returns this, not mAnimType.
     */
    private int mTempAnimType = -1;

    private VideoHandlerListener mListener;
    private MediaObject mMediaObject;

    private AnimDataAdapter mAnimDataAdapter;

    private AnimInfo mCurrentAnim;

    /**
     * Slider range in seconds. MAX_DURATION becomes the media length once known, and DURATION is
     * the span above MIN_DURATION, so a full slider gives MIN_DURATION + DURATION = MAX_DURATION.
     */
    private float MAX_DURATION = 10f;
    private final float MIN_DURATION = 0.1f;
    private float DURATION = 10f;
    private float mAnimDuration = 1f;//动画持续时间

    /**
     * Adapter index of the selection; 0 is the "none" entry added in onData, which setAnim treats
     * as clearing the slot.
     */
    private int mPosition = 0;
    /**
     * Set by the first edit after the fragment is shown, so one undo step is saved per visit;
     * onHiddenChanged clears it.
     */
    private boolean mIsChange = false;

    /**
     * Non-null in picture-in-picture mode, where its MediaObject is edited instead of mMediaObject
     * and undo steps use MODE_PIP.
     */
    private CollageInfo mCollageInfo;

    private boolean isPad = false;

    private AnimationModel mModel;

    private String mTypeUrl;
    private String mDataUrl;

    private PaintCallback mCallback;

    public AnimNewFragment() {
    }


    /**
     * The urls travel as arguments; if either is empty, init shows an error and no list is
     * requested.
     */
    public static AnimNewFragment newInstance(String typeUrl, String dataUrl) {
        AnimNewFragment fragment = new AnimNewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(TYPE_URL, typeUrl);
        bundle.putString(DATA_URL, dataUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement VideoHandlerListener, otherwise this cast throws
        // ClassCastException.
        mListener = (VideoHandlerListener) context;

        if (getArguments() != null) {
            mTypeUrl = getArguments().getString(TYPE_URL);
            mDataUrl = getArguments().getString(DATA_URL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            mRoot = inflater.inflate(R.layout.fragment_edit_pad_new_anim, container, false);
        } else {
            mRoot = inflater.inflate(R.layout.fragment_edit_new_anim, container, false);
        }

        $(R.id.btnSure).setOnClickListener(v -> {
            onBackPressed();
        });

        // The title is chosen from mAnimType when the view is built, so setAnimType has to come
        // first for the title to match the slot.
        if (mAnimType == 1) {
            ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_anim_in);
        } else if (mAnimType == 2) {
            ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_anim_out);
        } else {
            ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_anim_group);
        }
        initView();
        init();
        return mRoot;
    }

    private void init() {
        if (getContext() == null)
            return;
        if (!TextUtils.isEmpty(mTypeUrl) && !TextUtils.isEmpty(mDataUrl)) {
            // The model loads through the urls: without them there is none, and getData asks nothing.
            mModel = new AnimationModel(getContext());
            mModel.initNewAnim(mTypeUrl, mDataUrl, new AnimationModel.CallBackData() {
                @Override
                public void onData(ArrayList<AnimInfo> list, int type) {
                    ArrayList<AnimInfo> data = new ArrayList<>();
                    // Entry 0 is the "none" choice, placed ahead of any fetched items so index 0
                    // always means no animation.
                    data.add(new AnimInfo(getString(R.string.anim_none), null, Integer.toString(R.drawable.none_gray)));

                    if (list != null && list.size() > 0) {
                        data.addAll(list);
                    }

                    mAnimDataAdapter.addStyles(data);
                    // Runs after the items are added so restore can find the saved animation by
                    // resource id.
                    restoreSelect();
                    // A list holding only the "none" entry means nothing was fetched, which is
                    // shown as an error.
                    if (data.size() <= 1) {
                        onFailed(mContext.getString(R.string.data_null));
                    } else {
                        mLoadingView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailed(String error) {
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.loadError(error);
                }
            });
        } else {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.loadError(getString(R.string.url_null), false);
        }

        mAnimDataAdapter = new AnimDataAdapter(getContext(), Glide.with(this));
        if (isPad) {
            // Pad uses a vertical grid of 5 columns; phone uses a single horizontal row.
            mRvAnim.setLayoutManager(new GridLayoutManager(getContext(), 5, RecyclerView.VERTICAL, false));
        } else {
            mRvAnim.setLayoutManager(new CenterLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        }
        mRvAnim.setAdapter(mAnimDataAdapter);
        mAnimDataAdapter.setOnItemClickListener((OnItemClickListener<AnimInfo>) (position, item) -> {
            mRvAnim.smoothScrollToPosition(position);
            if (position >= 0) {
                // A second tap on the selected entry, if it is in paint mode, opens the paint
                // editor instead of reapplying. It passes the applied animation when there is one,
                // so its custom paint is what gets edited.
                if (mPosition == position) {
                    AnimInfo current = mAnimDataAdapter.getItem(position);
                    if (current.isPaintMode()) {
                        if (mCallback != null) {
                            AnimInfo target = getTarget();
                            mCallback.changePaint(target != null ? target : current);
                        }
                        return;
                    }
                }
                // The first change in a visit saves an undo step, as a media step or as a MODE_PIP
                // step for a collage.
                if (!mIsChange) {
                    mIsChange = true;
                    if (mCollageInfo == null) {
                        mListener.getParamHandler().onSaveMediaStep(mContext.getString(R.string.edit_menu_anim));
                    } else {
                        mListener.getParamHandler().onSaveStep(mContext.getString(R.string.edit_menu_anim), EditStaticCode.MODE_PIP);
                    }
                }
                mPosition = position;
                // setAnim stores the duration on the item it gets, so it is given the result of
                // copy() rather than the list entry.
                setAnim(item.copy());
            }
        });

        getData();
        showTime();
    }

    private AnimInfo getTarget() {
        return mCurrentAnim;
    }

    private void initView() {
        mRvAnim = (RecyclerView) $(R.id.rv_anim);
        mSbAnim = (ExtSeekBar2) $(R.id.sb_anim);
        mLlTime = (RelativeLayout) $(R.id.ll_time);
        mLoadingView = (CustomLoadingView) $(R.id.loading);
        mLoadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public boolean reloadLoading() {
                // A reload is only possible when a model exists; returning false reports that
                // nothing was retried.
                if (mModel != null) {
                    getData();
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onCancel() {
                onBackPressed();
            }
        });

        // With the defaults MIN_DURATION 0.1, DURATION 10, mAnimDuration 1 and a slider max of
        // 100, the minimum is 1 and the progress is (1 - 0.1) / 10 * 100 = 9.
        mSbAnim.setMinValue((MIN_DURATION / DURATION) * mSbAnim.getMax());
        mSbAnim.setProgress((int) ((mAnimDuration - MIN_DURATION) / DURATION * (mSbAnim.getMax())));
        mSbAnim.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // This is the inverse of the progress formula. For example, progress 50 of 100
                    // gives 0.5 * 10 + 0.1 = 5.1 seconds. Only drags by the user change the
                    // duration.
                    mAnimDuration = ((progress * 1f / seekBar.getMax()) * DURATION) + MIN_DURATION;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The first drag in a visit saves an undo step under the animation-time label.
                if (!mIsChange) {
                    mIsChange = true;
                    if (mCollageInfo == null) {
                        mListener.getParamHandler().onSaveMediaStep(mContext.getString(R.string.edit_menu_anim_time));
                    } else {
                        mListener.getParamHandler().onSaveStep(mContext.getString(R.string.edit_menu_anim_time), EditStaticCode.MODE_PIP);
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The new duration takes effect on release by reapplying the current animation.
                // With none selected, this passes null, and the slot is cleared with the new
                // length.
                setAnim(mCurrentAnim);
            }
        });
    }

    @Override
    public void onPaint(AnimPaint paint) {
        // Builds a copy of the selected entry with the merged paint attached, or with the paint
        // removed when paint is null, then applies it like a tap.
        AnimInfo item = mAnimDataAdapter.getItem(mPosition);
        if(item == null)
            return;

        item = item.copy();
        if (paint != null) {
            AnimInfo merged = AnimMergeHelper.merge(getContext(), paint, item, 102);
            // The merged animation has to register with the model; if it does not, nothing is
            // applied.
            if (!mModel.registered(merged)) {
                Log.e(TAG, "onPaint:registered:" + merged);
                return;
            }
            item.setCustomPaint(merged);
        } else {
            item.setCustomPaint(null);
        }
        if (mCollageInfo == null) {
            // In MODE_SPINDLE with no media bound yet, binds the scene's first media and resizes
            // the slider to it, the same way switchScene does.
            if (mListener.getParamHandler().getEditMode() == EditStaticCode.MODE_SPINDLE && mMediaObject == null) {
                mMediaObject = mListener.getCurrentScene().getAllMedia().get(0);
                // Example: a 0.5 s clip gives mAnimDuration 0.5, MAX_DURATION 0.5 and DURATION
                // 0.4. A 4 s clip gives 1, 4 and 3.9. A group animation then spans the whole 4 s.
                if (mMediaObject.getDuration() < 1f) {
                    mAnimDuration = mMediaObject.getDuration();
                } else if (mMediaObject.getDuration() >= 1f) {
                    mAnimDuration = 1f;
                }

                MAX_DURATION = mMediaObject.getDuration();
                DURATION = MAX_DURATION - MIN_DURATION;
                if (mAnimType == 3) {
                    mAnimDuration = MAX_DURATION;
                }

                mSbAnim.setProportion(mSbAnim.getMax() / DURATION);
                mSbAnim.setMinValue((MIN_DURATION / DURATION) * mSbAnim.getMax());
                mSbAnim.setProgress((int) ((mAnimDuration - MIN_DURATION) / DURATION * (mSbAnim.getMax())));

                restore(mMediaObject);
            }
            if (mMediaObject == null) {
                LogUtil.i(TAG, "onPaint: mMediaObject is null");
                return;
            }
            // true means setAnim stopped early (a download started or registration failed), so
            // showTime is skipped.
            if (setAnim(item, mMediaObject)) {
                LogUtil.i(TAG, "onPaint: setAnim 0");
                return;
            }
        } else {
            if (setAnim(item, mCollageInfo.getMediaObject())) {
                LogUtil.i(TAG, "onPaint: setAnim 1");
                return;
            }
        }
        showTime();
    }

    private void setAnim(AnimInfo item) {
        // Does nothing while isRunning is false.
        if (!isRunning)
            return;

        if (mCollageInfo == null) {
            // Only the pad layout binds the spindle media lazily here; otherwise mMediaObject has
            // to come from switchScene or onPaint.
            if (isPad) {
                if (mListener.getParamHandler().getEditMode() == EditStaticCode.MODE_SPINDLE && mMediaObject == null) {
                    mMediaObject = mListener.getCurrentScene().getAllMedia().get(0);
                    if (mMediaObject.getDuration() < 1f) {
                        mAnimDuration = mMediaObject.getDuration();
                    } else if (mMediaObject.getDuration() >= 1f) {
                        mAnimDuration = 1f;
                    }
                    MAX_DURATION = mMediaObject.getDuration();
                    DURATION = MAX_DURATION - MIN_DURATION;
                    if (mAnimType == 3) {
                        mAnimDuration = MAX_DURATION;
                    }

                    mSbAnim.setProportion(mSbAnim.getMax() / DURATION);
                    mSbAnim.setMinValue((MIN_DURATION / DURATION) * mSbAnim.getMax());
                    mSbAnim.setProgress((int) ((mAnimDuration - MIN_DURATION) / DURATION * (mSbAnim.getMax())));

                    restore(mMediaObject);
                }
            }
            if (mMediaObject == null) {
                return;
            }

            if (setAnim(item, mMediaObject)) {
                return;
            }

        } else {

            if (setAnim(item, mCollageInfo.getMediaObject())) {
                return;
            }
        }
        showTime();
    }

    /**
     * Applies item to the slot given by mAnimType on me, mirrors it into the VideoOb tag and
     * previews it. Returns true only when it stops early, before touching the media.
     */
    private boolean setAnim(AnimInfo item, MediaObject me) {
        // For the "none" entry or a null item, the slot gets animation id 0 with the current
        // duration, and mCurrentAnim is cleared.
        if (mPosition == 0 || item == null) {
            mCurrentAnim = null;
            if (mAnimType == 1) {
                me.setAnimation(1, 0, mAnimDuration);
            } else if (mAnimType == 2) {
                me.setAnimation(2, 0, mAnimDuration);
            } else if (mAnimType == 3) {
                // A group clears the out slot (2) and keeps its animation in the in slot (1),
                // which is why both slots are reset here.
                me.setAnimation(2, 0, mAnimDuration);
                me.setAnimation(1, 0, mAnimDuration);
            }
        } else {
            mCurrentAnim = item;
            // The duration is kept on the item so restore can read it back later.
            mCurrentAnim.setAnimDuration(mAnimDuration);
            if (!mCurrentAnim.isDownloaded()) {
                // An entry not yet downloaded only starts its download; it is applied on a later
                // tap or release.
                mAnimDataAdapter.startDown(mPosition);
                return true;
            } else if (mCurrentAnim.getAnimId() == -1 && !mModel.registered(item)) {
                Log.e(TAG, "setAnim: registered: " + item);
                return true;
            } else if (mAnimType == 1) {
                AnimInfo customPaint = mCurrentAnim.getCustomPaint();
                // A custom paint's id takes precedence over the entry's own id.
                me.setAnimation(1, customPaint != null ? customPaint.getAnimId() : mCurrentAnim.getAnimId(), mAnimDuration);
            } else if (mAnimType == 2) {
                AnimInfo customPaint = mCurrentAnim.getCustomPaint();
                me.setAnimation(2, customPaint != null ? customPaint.getAnimId() : mCurrentAnim.getAnimId(), mAnimDuration);
            } else if (mAnimType == 3) {
                AnimInfo customPaint = mCurrentAnim.getCustomPaint();
                int animId = customPaint != null ? customPaint.getAnimId() : mCurrentAnim.getAnimId();

                me.setAnimation(2, 0, mAnimDuration);
                me.setAnimation(1, animId, mAnimDuration);
            }

            // Refreshes the list entry with the applied ids and modes so it shows the current
            // state.
            mAnimDataAdapter.updateItem(mCurrentAnim.getResourceId(), mCurrentAnim.getAnimId(), mCurrentAnim.isKok(), mCurrentAnim.isPaintMode(), mCurrentAnim.getWriteMode());
        }

        // The VideoOb tag is created on first use from the media's trim bounds.
        VideoOb videoOb = (VideoOb) me.getTag();
        if (videoOb == null) {
            videoOb = new VideoOb(me.getTrimStart(), me.getTrimEnd(), me.getTrimStart(), me.getTrimEnd(), me.getTrimStart(), me.getTrimEnd(), 0, null, 1);
            me.setTag(videoOb);
        }
        // In or out clears the group animation, and group clears both in and out, so the VideoOb
        // holds either a group or separate in/out choices.
        if (mAnimType == 1) {
            videoOb.setGroupAnimInfo(null);
            videoOb.setInAnimInfo(mCurrentAnim);
        } else if (mAnimType == 2) {
            // An out animation replacing a group also zeroes slot 1, since the group's id was
            // written there.
            if (videoOb.getGroupAnimInfo() != null) {
                me.setAnimation(1, 0, mAnimDuration);
            }
            videoOb.setGroupAnimInfo(null);
            videoOb.setOutAnimInfo(mCurrentAnim);
        } else if (mAnimType == 3) {
            videoOb.setInAnimInfo(null);
            videoOb.setOutAnimInfo(null);

            videoOb.setGroupAnimInfo(mCurrentAnim);
        }
        me.setBlendEnabled(true);
        me.refresh();
        onPreview(mCurrentAnim);
        return false;
    }

    /**
     * Picks the millisecond range to replay for animInfo and hands it to the host after a refresh.
     */
    private void onPreview(AnimInfo animInfo) {
        int currentPosition = mListener.getCurrentPosition();
        int start = 0;
        int end = 0;
        if (animInfo == null) {
            mListener.onVideoPause();
            if (mCollageInfo == null) {
                int[] indexTime = mListener.getIndexTime();
                // With no animation, playback pauses and the whole clip is previewed minus 50 at
                // each end. For example, index times [2000, 6000] give 2050 to 5950.
                start = indexTime[0] + 50;
                end = indexTime[1] - 50;
            } else {
                start = mCollageInfo.getStart();
                end = mCollageInfo.getEnd();
            }
        } else {
            if (mCollageInfo == null) {
                int[] indexTime = mListener.getIndexTime();
                // In and group preview from the clip start for the animation's length. Out
                // previews the stretch ending 50 before the clip end. Any other type gives an
                // empty range at the current position.
                if (animInfo.getAnimType() == 1) {
                    start = indexTime[0];
                    end = start + Utils.s2ms(animInfo.getAnimDuration());
                } else if (animInfo.getAnimType() == 2) {
                    end = indexTime[1] - 50;
                    start = indexTime[1] - Utils.s2ms(animInfo.getAnimDuration());
                } else if (animInfo.getAnimType() == 3) {
                    start = indexTime[0];
                    end = start + Utils.s2ms(animInfo.getAnimDuration());
                } else {
                    start = currentPosition;
                    end = currentPosition;
                }
            } else {
                if (animInfo.getAnimType() == 1) {
                    start = mCollageInfo.getStart();
                    end = start + Utils.s2ms(animInfo.getAnimDuration());
                } else if (animInfo.getAnimType() == 2) {
                    end = mCollageInfo.getEnd() - 50;
                    start = end - Utils.s2ms(animInfo.getAnimDuration());
                } else if (animInfo.getAnimType() == 3) {
                    start = mCollageInfo.getStart();
                    end = start + Utils.s2ms(animInfo.getAnimDuration());
                } else {
                    start = currentPosition;
                    end = currentPosition;
                }
            }
        }

        mListener.onRefresh(true);
        mListener.onPreview(-1, start, end);
    }

    /**
     * Loads the animation saved in the VideoOb slot for mAnimType and reflects it in the list and
     * slider. A null media, a missing tag or an empty slot selects "none".
     */
    private void restore(MediaObject mediaObject) {
        if (mediaObject == null) {
            mCurrentAnim = null;
        } else {
            VideoOb videoOb = (VideoOb) mediaObject.getTag();
            if (videoOb == null) {
                mCurrentAnim = null;
            } else {
                if (mAnimType == 1) {
                    mCurrentAnim = videoOb.getInAnimInfo();
                } else if (mAnimType == 2) {
                    mCurrentAnim = videoOb.getOutAnimInfo();
                } else if (mAnimType == 3) {
                    mCurrentAnim = videoOb.getGroupAnimInfo();
                }
            }
        }

        if (mCurrentAnim == null) {
            mPosition = 0;
            mAnimDataAdapter.setChecked(0);
            mRvAnim.smoothScrollToPosition(mAnimDataAdapter.getChecked());
        } else {
            // Selection goes by resource id, and mPosition is then read back from the adapter's
            // checked index.
            mAnimDataAdapter.setCheckItem(mCurrentAnim.getResourceId());
            mAnimDataAdapter.updateItem(mCurrentAnim.getResourceId(), mCurrentAnim.getAnimId(), mCurrentAnim.isKok(), mCurrentAnim.isPaintMode(), mCurrentAnim.getWriteMode());
            mRvAnim.smoothScrollToPosition(mAnimDataAdapter.getChecked());
            mPosition = mAnimDataAdapter.getChecked();

            mAnimDuration = mCurrentAnim.getAnimDuration();
            // Restores the saved duration and moves the slider with the same mapping as initView.
            mSbAnim.setProgress((int) ((mAnimDuration - MIN_DURATION) / DURATION * (mSbAnim.getMax())));
        }
        showTime();
    }

    private void getData() {
        if (mModel != null)
            mModel.getAnim(mAnimType);
    }

    /**
     * Writes mCurrentAnim into the slot for mAnimType without clearing the other slots, unlike
     * setAnim; a null media is ignored.
     */
    private void save(MediaObject mediaObject) {
        if (mediaObject == null)
            return;
        VideoOb videoOb = (VideoOb) mediaObject.getTag();
        if (videoOb == null) {
            videoOb = new VideoOb(mediaObject.getTrimStart(), mediaObject.getTrimEnd(), mediaObject.getTrimStart(), mediaObject.getTrimEnd(), mediaObject.getTrimStart(), mediaObject.getTrimEnd(), 0, null, 1);
            mediaObject.setTag(videoOb);
        }

        if (mAnimType == 1) {
            videoOb.setInAnimInfo(mCurrentAnim);
        } else if (mAnimType == 2) {
            videoOb.setOutAnimInfo(mCurrentAnim);
        } else if (mAnimType == 3) {
            videoOb.setGroupAnimInfo(mCurrentAnim);
        }
    }

    /**
     * Keeps the previous type for getAnimType before switching.
     */
    public void setAnimType(int animType) {
        mTempAnimType = mAnimType;
        mAnimType = animType;
    }

    public int getAnimType() {
        return mTempAnimType;
    }

    private void showTime() {
        if (mLlTime == null) {
            return;
        }
        // INVISIBLE rather than GONE keeps the row's space; the row shows only when an animation
        // is selected.
        mLlTime.setVisibility(View.INVISIBLE);
        if (mCurrentAnim != null) {
            mLlTime.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The normal mode rebinds through switchScene; collage mode resizes the slider to its media
     * and restores from it.
     */
    private void restoreSelect() {
        if (mCollageInfo == null) {
            switchScene();
        } else {
            MediaObject mediaObject = mCollageInfo.getMediaObject();
            if (mediaObject.getDuration() < 1f) {
                mAnimDuration = mediaObject.getDuration();
            } else if (mediaObject.getDuration() >= 1f) {
                mAnimDuration = 1f;
            }
            MAX_DURATION = mediaObject.getDuration();
            DURATION = MAX_DURATION - MIN_DURATION;
            if (mAnimType == 3) {
                mAnimDuration = MAX_DURATION;
            }

            if (mSbAnim != null) {
                mSbAnim.setProportion(100f / mCollageInfo.getMediaObject().getDuration());
            }
            mSbAnim.setMinValue((MIN_DURATION / DURATION) * mSbAnim.getMax());
            mSbAnim.setProgress((int) ((mAnimDuration - MIN_DURATION) / DURATION * (mSbAnim.getMax())));

            restore(mediaObject);
        }
    }

    /**
     * Reads the media duration when the view exists, so collageInfo must not be null then.
     */
    public void setCollageInfo(CollageInfo collageInfo) {
        mCollageInfo = collageInfo;
        if (mSbAnim != null) {
            mSbAnim.setProportion(100f / mCollageInfo.getMediaObject().getDuration());
        }
    }

    @Override
    public void switchScene() {
        // Collage mode has no scene media to switch to.
        if (mCollageInfo != null) {
            return;
        }
        // The choice is saved into the old media before it is replaced, so it is not lost.
        save(mMediaObject);
        // New media is bound only when the host reports isNoPreview in MODE_SPINDLE. Without
        // isNoPreview it is cleared and nothing is restored. With isNoPreview in another mode the
        // old media is kept.
        if (mListener != null && mListener.isNoPreview()) {
            if (mListener.getParamHandler().getEditMode() == EditStaticCode.MODE_SPINDLE) {
                mMediaObject = null;
                mMediaObject = mListener.getCurrentScene().getAllMedia().get(0);
            }
        } else {
            mMediaObject = null;
        }
        if (mMediaObject == null) {
            Log.e(TAG, "switchScene: mMediaObject is null");
            return;
        }
        if (mMediaObject.getDuration() < 1f) {
            mAnimDuration = mMediaObject.getDuration();
        } else if (mMediaObject.getDuration() >= 1f) {
            mAnimDuration = 1f;
        }
        MAX_DURATION = mMediaObject.getDuration();
        DURATION = MAX_DURATION - MIN_DURATION;
        if (mAnimType == 3) {
            mAnimDuration = MAX_DURATION;
        }
        if (mSbAnim != null) {
            mSbAnim.setProportion(100f / mMediaObject.getDuration());
            mSbAnim.setMinValue((MIN_DURATION / DURATION) * mSbAnim.getMax());
            mSbAnim.setProgress((int) ((mAnimDuration - MIN_DURATION) / DURATION * (mSbAnim.getMax())));
        }

        restore(mMediaObject);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops adapter downloads and resets the model when the fragment is destroyed.
        if (mAnimDataAdapter != null)
            mAnimDataAdapter.closeDown();

        if (mModel != null) {
            mModel.reset();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Each showing starts a new visit, so the next edit saves a fresh undo step. An empty
            // list is fetched again; otherwise the saved selection is restored.
            mIsChange = false;
            if (mAnimDataAdapter != null) {
                if (mAnimDataAdapter.getItemCount() == 0) {
                    getData();
                } else {
                    restoreSelect();
                }
            }
        }
    }

    @Override
    public int onBackPressed() {
        // Resets both types to 0 and saves the choice into whichever media was edited. It then
        // drops the references so the next use must rebind, and reports the close with
        // onSure(false).
        mTempAnimType = 0;
        mAnimType = 0;
        if (mCollageInfo == null) {
            save(mMediaObject);
        } else {
            save(mCollageInfo.getMediaObject());
        }
        mMediaObject = null;
        mCollageInfo = null;
        mListener.onSure(false);
        return -1;
    }

    @Override
    public void setCallback(PaintCallback callback) {
        mCallback = callback;
    }
}
