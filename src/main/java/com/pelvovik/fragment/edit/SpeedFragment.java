/*
 * Adjusts the playback speed of one target in a video editor. The target is a picture-in-picture
 * collage, a sound item, or the first media object of the current scene, chosen by the edit mode
 * the listener reports. Dragging the ruler previews speeds through setSpeed without committing and
 * commits on release; reset and the hold-pitch box also commit. The first change of a session
 * records an undo step, and onBackPressed deletes that step and writes mOldSpeed back. Each speed
 * change also rescales keyframe times and clears curve info.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.IVideoSpeed;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.manager.DataManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.CurveInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.ui.RulerSeekbar;
import com.pelvovik.utils.EditStaticCode;
import com.pelvovik.utils.helper.FastFrameInterpolationHelper;
import com.pelvovik.utils.helper.VideoObHelper;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Works on at most one of mPIPInfo, mSoundInfo or mScene at a time, picked by getEditMode():
 * MODE_PIP uses the collage, MODE_AUDIO uses the sound, and any other mode uses the scene's first
 * media object.
 */
public class SpeedFragment extends BaseFragment {
    /**
     * Set in onAttach from the host context and used by nearly every method without a null check,
     * except setDuration.
     */
    private VideoHandlerListener mListener;
    //当前速率
    private float mNewSpeed = 1.0F;
    //之前速率
    private float mOldSpeed;
    /**
     * The ruler holds the speed value; setPIPObject, setSound and switchScene test it for null to
     * tell whether the view has been created yet.
     */
    private RulerSeekbar mRsSpeed;
    private TextView mReset;
    private TextView mTvSpeed;
    private Scene mScene;
    private CollageInfo mPIPInfo;
    private SoundInfo mSoundInfo;
    private View mMask;
    /**
     * Curve info of the scene's first media, captured when the session starts, so onBackPressed
     * can put back what setSpeed cleared. Only the main-scene mode uses it.
     */
    private CurveInfo mOldCurveInfo;
    /**
     * True once an undo step was recorded or the interpolation box was toggled; guards
     * saveSpeedStep, the back-press rollback and the interpolation export on confirm.
     */
    private boolean mIsChange = false;
    private CheckBox mCbHoldPitch;
    private CheckBox mCbInterpolation;
    private IVideoSpeed mIVideoSpeed;
    private boolean isPad = false;
    private TextView mDuration;
    private TextView mSpeedDuration;
    private float mDurationTime;
    private float mSpeedDurationTime;
    /**
     * The pattern keeps one decimal, so 2 shows as "2.0" and 0.333 as "0.3".
     */
    private DecimalFormat format = new DecimalFormat("##0.0");


    public static SpeedFragment newInstance() {
        return new SpeedFragment();
    }

    /**
     * The host activity must implement both VideoHandlerListener and IVideoSpeed, or the casts
     * throw ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = (VideoHandlerListener) context;
        mIVideoSpeed = (IVideoSpeed) context;
    }


    private void sure() {
        mListener.onSure(false);
    }

    /**
     * Records at most one undo step per session, labelled with the mode of the current target, so
     * one back press or undo reverts the whole session.
     */
    private void saveSpeedStep() {
        // Only the first seek or reset of a session records an undo step, and mIsChange then
        // blocks more. In sound mode only modes 32, 33 and 34 record a step, but mIsChange is set
        // for any sound mode.
        if (!mIsChange) {
            if (mListener.getParamHandler().getEditMode() == EditStaticCode.MODE_PIP) {
                if (mPIPInfo != null) {
                    mListener.getParamHandler().onSaveStep(getString(R.string.prompt_adjust_speed), EditStaticCode.MODE_PIP);
                }

            } else if (mListener.getParamHandler().getEditMode() == EditStaticCode.MODE_AUDIO) {
                if (mSoundInfo != null) {
                    if (mSoundInfo.getMode() == EditStaticCode.MODE_MUSIC) {
                        mListener.getParamHandler().onSaveStep(getString(R.string.prompt_adjust_speed), EditStaticCode.MODE_MUSIC);
                    } else if (mSoundInfo.getMode() == EditStaticCode.MODE_SOUND) {
                        mListener.getParamHandler().onSaveStep(getString(R.string.prompt_adjust_speed), EditStaticCode.MODE_SOUND);
                    } else if (mSoundInfo.getMode() == EditStaticCode.MODE_RECORDING) {
                        mListener.getParamHandler().onSaveStep(getString(R.string.prompt_adjust_speed), EditStaticCode.MODE_RECORDING);
                    }
                }
            } else {
                mListener.getParamHandler().onSaveStep(getString(R.string.prompt_adjust_speed), EditStaticCode.MODE_SPINDLE);

            }

            mIsChange = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Pads and phones inflate different layouts, but both must hold every view id looked up
        // below.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            mRoot = inflater.inflate(R.layout.fragment_edit_pad_speed, container, false);
        } else {
            mRoot = inflater.inflate(R.layout.fragment_edit_speed, container, false);
        }
        // On confirm, frame interpolation runs only if its box is checked and something changed. A
        // null export path unchecks the box and falls back to a plain confirm.
        $(R.id.btnSure).setOnClickListener(view -> {
            mListener.onVideoPause();
            if (mCbInterpolation.isChecked() && mIsChange) {
                MediaObject media;
                if (mPIPInfo != null) {
                    media = mPIPInfo.getMediaObject();
                } else {
                    // In the main mode the scene's first media is the one being sped up, the same
                    // element setSpeed changes.
                    media = mScene.getAllMedia().get(0);
                }
                FastFrameInterpolationHelper helper = new FastFrameInterpolationHelper();
                helper.export(requireActivity(), media, (path) -> {
                    if (path == null) {
                        mCbInterpolation.setChecked(false);
                        sure();
                    } else {
                        onFrameInterpolationResult(path);
                    }
                });
            } else {
                sure();
            }
        });
        ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_speed);
        mDuration = (TextView) $(R.id.duration);
        mSpeedDuration = (TextView) $(R.id.speed_duration);
        mReset = (TextView) $(R.id.btnApplyAll);
        mRsSpeed = (RulerSeekbar) $(R.id.rs_speed);
        mTvSpeed = (TextView) $(R.id.tv_speed);
        mMask = $(R.id.mask);
        mCbHoldPitch = (CheckBox) $(R.id.holdPitch);
        mCbInterpolation = (CheckBox) $(R.id.cbInterpolation);
        // Toggling interpolation counts as a change on its own, so confirming triggers the export
        // even without a speed move.
        mCbInterpolation.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mIsChange = true;
        });
        // Reads the starting speed from the current target. In PIP or audio mode with no target
        // set, mOldSpeed keeps its earlier value.
        if (mListener.getParamHandler().getEditMode() == EditStaticCode.MODE_PIP) {
            mCbHoldPitch.setVisibility(View.VISIBLE);
            if (mPIPInfo != null) {
                MediaObject mediaObject = mPIPInfo.getMediaObject();
                mOldSpeed = mediaObject.getSpeed();
                mCbHoldPitch.setChecked(mediaObject.getSpeedHoldPitch());
            }
        } else if (mListener.getParamHandler().getEditMode() == EditStaticCode.MODE_AUDIO) {
            mCbHoldPitch.setVisibility(View.GONE);
            if (mSoundInfo != null) {
                mOldSpeed = mSoundInfo.getSpeed();
            }
        } else {
            mCbHoldPitch.setVisibility(View.VISIBLE);
            if (mScene == null) {
                mScene = mListener.getCurrentScene();
            }
            if (mScene != null) {
                MediaObject mediaObject = mScene.getAllMedia().get(0);
                Object tag = mediaObject.getTag();
                if (tag instanceof VideoOb)
                    mOldCurveInfo = ((VideoOb) tag).getCurveInfo();
                mOldSpeed = mediaObject.getSpeed();
                mCbHoldPitch.setChecked(mediaObject.getSpeedHoldPitch());
            }
        }
        // Both speeds start equal; they only differ after the user moves the ruler or resets.
        mNewSpeed = mOldSpeed;
        // Changing hold pitch re-commits the current speed so the new pitch flag is applied at
        // once.
        mCbHoldPitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            setSpeed(mNewSpeed, true);
        });
        // Posted to the ruler's queue so it runs after onCreateView returns. Interpolation is
        // enabled only below normal speed, so 0.5 enables it and 1.0 disables it.
        mRsSpeed.post(() -> {
            resetSpeedText();
            mRsSpeed.setValue(mNewSpeed);
            mCbInterpolation.setEnabled(mNewSpeed < 1f);
        });

        mRsSpeed.setOnSeekListener(new RulerSeekbar.OnSeekListener() {
            // The first touch records the undo step before any preview changes the media, so the
            // step holds the state from before the drag.
            @Override
            public void onSeekStart(float value) {

                mNewSpeed = value;
                resetSpeedText();
                saveSpeedStep();

            }

            @Override
            public void onSeek(float value) {
                mNewSpeed = value;
                resetSpeedText();
                setSpeed(mNewSpeed, false);
            }

            @Override
            public void onSeekEnd(float value) {
                mCbInterpolation.setEnabled(value < 1f);
                mNewSpeed = value;
                resetSpeedText();
                setSpeed(mNewSpeed, true);
            }
        });

        mListener.onVideoPause();
        mReset.setVisibility(View.VISIBLE);
        Drawable drawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_phone_reset, null);
        if (drawable != null)
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mReset.setCompoundDrawables(drawable, null, null, null);
        mReset.setText(getResources().getString(R.string.reset));
        // Records the undo step first, then commits speed 1 and moves the ruler to match.
        mReset.setOnClickListener(v -> {
            saveSpeedStep();
            mNewSpeed = 1;
            resetSpeedText();
            mRsSpeed.setValue(mNewSpeed);
            setSpeed(mNewSpeed, true);
        });
        setDuration();

        if (mListener.getParamHandler().getEditMode() == EditStaticCode.MODE_AUDIO) {
            mCbInterpolation.setVisibility(View.GONE);
        } else {
            mCbInterpolation.setVisibility(View.GONE);
        }

        // Runs after the views exist, because restore may call the listener to refresh playback.
        restore();

        return mRoot;
    }

    /**
     * Builds a new media object from the interpolated file at path. If the copy is null or
     * mIVideoSpeed is null, it falls back to a plain confirm.
     */
    private void onFrameInterpolationResult(String path) {
        if (mPIPInfo != null) {
            MediaObject mediaObject = mPIPInfo.getMediaObject();
            MediaObject media = FastFrameInterpolationHelper.copy(requireContext(), mediaObject, path);
            if (media != null && mIVideoSpeed != null) {
                // The collage is removed, given its new media, then inserted again, so the editor
                // holds the copy and not the old object.
                DataManager.removeCollage(mListener.getEditorVideo(), mPIPInfo, false);
                mPIPInfo.setMedia(media, mPIPInfo.getThumbPath());
                DataManager.upInsertCollage(mListener.getEditorVideo(), mPIPInfo);
                int[] range = null;
                mListener.onSpeed(true, range);
                mListener.onSure(true);
                mIVideoSpeed.updateSelected(true);
            } else {
                sure();
            }
        } else {
            if (mScene != null) {
                MediaObject mediaObject = mScene.getAllMedia().get(0);
                MediaObject media = FastFrameInterpolationHelper.copy(requireContext(), mediaObject, path);
                if (media != null && mIVideoSpeed != null) {
                    // The copy takes index 0, the slot setSpeed and restore read as the scene's
                    // media.
                    mScene.getAllMedia().remove(mediaObject);
                    mScene.getAllMedia().add(0, media);
                    mListener.getEditorVideo().updateScene(mScene);
                    int[] range = null;
                    mListener.onSpeed(false, range);
                    mListener.onSure(true);
                    mIVideoSpeed.refreshNailLine();
                    mIVideoSpeed.updateSelected(false);
                } else {
                    sure();
                }
            }
        }
    }

    /**
     * 根据滑动条的值来控制设置快慢镜的值
     *
     * @param speed  当前的速率
     * @param commit 是否提交
     */
    private void setSpeed(float speed, boolean commit) {
        mListener.onVideoPause();
        if (commit) {
            if (mListener.getParamHandler().getEditMode() == EditStaticCode.MODE_PIP) {
                if (mPIPInfo != null) {
                    MediaObject mediaObject = mPIPInfo.getMediaObject();
                    // updateKeyframe runs before the new speed is set, because the ratio divides
                    // by the media's current speed; set first, the ratio would be 1 and keyframes
                    // would not move.
                    updateKeyframe(mediaObject, mNewSpeed / mediaObject.getSpeed());
                    mPIPInfo.updateSpeed(mNewSpeed, !mCbHoldPitch.isChecked());
                    DataManager.upInsertCollage(mListener.getEditorVideo(), mPIPInfo);

                    // The committed range is the target's span shrunk by 50 at each end; start
                    // 1000 and end 5000 give {1050, 4950}.
                    int[] range = {mPIPInfo.getStart() + 50, mPIPInfo.getEnd() - 50};
                    mListener.onSpeed(true, range);
                }
            } else if (mListener.getParamHandler().getEditMode() == EditStaticCode.MODE_AUDIO) {
                if (mSoundInfo != null) {

                    // The second argument is the inverse of the hold-pitch box, so a checked box
                    // passes false.
                    mSoundInfo.setSpeed(mNewSpeed, !mCbHoldPitch.isChecked());
                    int[] range = {mSoundInfo.getStart() + 50, mSoundInfo.getEnd() - 50};
                    mListener.onRefresh(false);
                    mListener.onSpeed(true, range);
                }
            } else {

                if (mScene == null) {
                    mScene = mListener.getCurrentScene();
                }
                MediaObject mediaObject = mScene.getAllMedia().get(0);
                updateKeyframe(mediaObject, mNewSpeed / mediaObject.getSpeed());
                mediaObject.setSpeed(mNewSpeed, !mCbHoldPitch.isChecked());
                mListener.getEditorVideo().updateScene(mScene);
                // The offsets are applied directly to the array getIndexTime returns.
                int[] range = mListener.getIndexTime();
                range[0] += 50;
                range[1] -= 50;
                mListener.onSpeed(false, range);
            }

        } else {
            if (mListener.getParamHandler().getEditMode() == EditStaticCode.MODE_PIP) {
                if (mPIPInfo != null) {
                    MediaObject mediaObject = mPIPInfo.getMediaObject();
                    updateKeyframe(mediaObject, mNewSpeed / mediaObject.getSpeed());
                    // Preview sets speed on the media object only; updateSpeed and upInsertCollage
                    // are left to the commit path.
                    mediaObject.setSpeed(speed, !mCbHoldPitch.isChecked());
                    mListener.onSpeed(true, null);
                }
            } else if (mListener.getParamHandler().getEditMode() == EditStaticCode.MODE_AUDIO) {

                if (mSoundInfo != null) {
                    // Preview for sound uses the single-argument setSpeed, so the pitch flag is
                    // not passed until commit.
                    mSoundInfo.setSpeed(speed);
                    mListener.onSpeed(true, null);
                }
            } else {
                if (mScene == null) {
                    mScene = mListener.getCurrentScene();
                }
                MediaObject mediaObject = mScene.getAllMedia().get(0);
                updateKeyframe(mediaObject, mNewSpeed / mediaObject.getSpeed());
                mediaObject.setSpeed(speed, !mCbHoldPitch.isChecked());
                Object tag = mediaObject.getTag();
                if (tag instanceof VideoOb)
                    ((VideoOb) tag).setCurveInfo(null);
                int[] range = mListener.getIndexTime();
                range[0] += 50;
                range[1] -= 50;

                // Keeps the playhead inside the shrunk range. For index time {0, 3000} the range
                // becomes {50, 2950}, and a position of 2950 is above 2900, so it seeks to 2900.
                if (mListener.getCurrentPosition() > range[1] - 50)
                    mListener.onSeekTo(range[1] - 50, true);
                mListener.onSpeed(false, null);
            }

        }
        // After any change, commit or preview, the target's curve info is cleared, so a plain
        // speed replaces any curve speed.
        if (mListener.getParamHandler().getEditMode() == EditStaticCode.MODE_PIP) {
            if (mPIPInfo != null) {
                MediaObject mediaObject = mPIPInfo.getMediaObject();
                Object tag = mediaObject.getTag();
                if (tag instanceof VideoOb)
                    ((VideoOb) tag).setCurveInfo(null);
            }
        } else if (mListener.getParamHandler().getEditMode() == EditStaticCode.MODE_AUDIO) {
            if (mSoundInfo != null)
                mSoundInfo.setCurveInfo(null);
        } else {
            // Fetches the scene again if it was cleared, because the lines below dereference it.
            if (mScene == null) {
                mScene = mListener.getCurrentScene();
            }
            MediaObject mediaObject = mScene.getAllMedia().get(0);
            Object tag = mediaObject.getTag();
            if (tag instanceof VideoOb)
                ((VideoOb) tag).setCurveInfo(null);
        }
        setDuration();
    }

    /***
     * 子分镜调节速率
     *
     */
    public void setPIPObject(CollageInfo mPIPInfo) {

        if (mPIPInfo == null) {
            this.mPIPInfo = null;
        } else {
            mSoundInfo = null;
            this.mPIPInfo = mPIPInfo;
            mOldSpeed = mPIPInfo.getMediaObject().getSpeed();
            if (mRsSpeed != null) {
                mNewSpeed = mOldSpeed;
                resetSpeedText();
                mRsSpeed.setValue(mNewSpeed);
                resetSpeedText();

            }
            if (mCbHoldPitch != null) {
                mCbHoldPitch.setVisibility(View.VISIBLE);
                mCbHoldPitch.setChecked(mPIPInfo.getMediaObject().getSpeedHoldPitch());
            }
        }
    }

    /**
     * Shows two figures: mDurationTime is the media duration and mSpeedDurationTime is that times
     * the current speed. Duration 4.0 at speed 2.0 gives 8.0. It returns early when not yet
     * attached.
     */
    public void setDuration() {

        if (mListener == null) {
            return;
        }
        float oldSpeed;
        if (mListener.getParamHandler().getEditMode() == EditStaticCode.MODE_PIP) {
            // Speed defaults to 1 when no target is set, and mDurationTime keeps its previous
            // value.
            oldSpeed = 1.0f;
            if (mPIPInfo != null) {
                MediaObject mediaObject = mPIPInfo.getMediaObject();
                oldSpeed = mediaObject.getSpeed();
                mDurationTime = mediaObject.getDuration();
            }

        } else if (mListener.getParamHandler().getEditMode() == EditStaticCode.MODE_AUDIO) {
            oldSpeed = 1.0f;
            if (mSoundInfo != null) {
                mDurationTime = mSoundInfo.getDuration();
                oldSpeed = mSoundInfo.getSpeed();
            }
        } else {
            oldSpeed = 1.0f;
            if (mScene == null) {
                mScene = mListener.getCurrentScene();
            }
            if (mScene != null) {
                MediaObject mediaObject = mScene.getAllMedia().get(0);
                mDurationTime = mediaObject.getDuration();
                oldSpeed = mediaObject.getSpeed();
            }
        }
        mSpeedDurationTime = mDurationTime * oldSpeed;
        // The duration view shows the product and the speed-duration view shows the raw duration.
        mDuration.setText(mContext.getString(R.string.vemultitrack_duration_text, mSpeedDurationTime));
        mSpeedDuration.setText(mContext.getString(R.string.vemultitrack_speed_duration_text, mDurationTime));
    }

    /***
     * 设置音效对象
     *
     */
    public void setSound(SoundInfo mSoundInfo) {

        if (mSoundInfo == null) {
            this.mSoundInfo = null;
        } else {
            mPIPInfo = null;
            this.mSoundInfo = mSoundInfo;
            if (mCbHoldPitch != null)
                mCbHoldPitch.setVisibility(View.GONE);
            mOldSpeed = this.mSoundInfo.getSpeed();
            if (mRsSpeed != null) {
                mNewSpeed = mOldSpeed;
                mRsSpeed.setValue(mOldSpeed);
                resetSpeedText();
            }
        }
    }

    @Override
    public void switchScene() {
        mScene = null;
        if (mRsSpeed != null && mListener.getParamHandler().getEditMode() == EditStaticCode.MODE_SPINDLE) {
            mIsChange = false;
            mScene = mListener.getCurrentScene();
            mOldCurveInfo = null;
            if (mCbHoldPitch != null)
                mCbHoldPitch.setVisibility(View.VISIBLE);
            MediaObject mediaObject = mScene.getAllMedia().get(0);
            // Image media has no speed to adjust, so the mask covers the controls and the speed
            // fields are left as they were.
            if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                mMask.setVisibility(View.VISIBLE);
            } else {
                mNewSpeed = mediaObject.getSpeed();
                Object tag = mediaObject.getTag();
                if (tag instanceof VideoOb)
                    mOldCurveInfo = ((VideoOb) tag).getCurveInfo();
                mCbHoldPitch.setChecked(mediaObject.getSpeedHoldPitch());

                mOldSpeed = mNewSpeed;
                mRsSpeed.setValue(mNewSpeed);
                resetSpeedText();
                mMask.setVisibility(View.GONE);
            }
        }

    }

    /**
     * 设置速率text
     */
    private void resetSpeedText() {
        // Shows mNewSpeed and not the ruler, so callers update mNewSpeed before calling this.
        String text = format.format(mNewSpeed);
        mTvSpeed.setText(getString(R.string.speed_show, text));
    }

    /**
     * 设置关键帧
     *
     * @param speed 需要调整的速率
     */
    private void updateKeyframe(MediaObject mediaObject, float speed) {
        if (mediaObject == null)
            return;
        List<AnimationGroup> animGroupList = mediaObject.getAnimGroupList();
        if (animGroupList != null && animGroupList.size() > 0) {
            AnimationGroup animationGroup = animGroupList.get(0);
            List<AnimationObject> animationObjectList = animationGroup.getAnimationObjectList();
            List<AnimationObject> animationObjects = new ArrayList<>();
            for (int i = 0; i < animationObjectList.size(); i++) {
                AnimationObject animationObject = animationObjectList.get(i);
                animationObject.setAtTime(animationObject.getAtTime() / speed);
                animationObjects.add(animationObject);

            }
            // The same keyframe objects, already changed in place, are set back as the animation
            // list.
            mediaObject.setAnimationList(animationObjects);
        }
    }


    @Override

    public int onBackPressed() {
        if (mIsChange) {

            mListener.getParamHandler().onDeleteStep();
            if (mListener.getParamHandler().getEditMode() == EditStaticCode.MODE_PIP) {
                if (mPIPInfo != null) {
                    // Using the old-to-current ratio undoes the earlier rescale; keyframes moved
                    // at speed 2 are divided by 0.5 on the way back to 1.
                    updateKeyframe(mPIPInfo.getMediaObject(), mOldSpeed / mPIPInfo.getMediaObject().getSpeed());
                    mPIPInfo.updateSpeed(mOldSpeed, !mCbHoldPitch.isChecked());
                    int[] range = {mPIPInfo.getStart() + 50, mPIPInfo.getEnd() - 50};
                    DataManager.upInsertCollage(mListener.getEditorVideo(), mPIPInfo);
                    mListener.onSpeed(true, range);

                }

            } else if (mListener.getParamHandler().getEditMode() == EditStaticCode.MODE_AUDIO) {
                if (mSoundInfo != null) {
                    mSoundInfo.setSpeed(mOldSpeed);
                    int[] range = {mSoundInfo.getStart() + 50, mSoundInfo.getEnd() - 50};
                    mListener.onRefresh(false);
                    mListener.onSpeed(true, range);
                }

            } else {
                if (mScene != null) {
                    MediaObject mediaObject = mScene.getAllMedia().get(0);
                    Object tag = mediaObject.getTag();
                    if (tag instanceof VideoOb)
                        ((VideoOb) tag).setCurveInfo(mOldCurveInfo);

                    updateKeyframe(mediaObject, mOldSpeed / mediaObject.getSpeed());
                    mediaObject.setSpeed(mOldSpeed, !mCbHoldPitch.isChecked());
                    mListener.getEditorVideo().updateScene(mScene);
                    int[] range = mListener.getIndexTime();
                    range[0] += 50;
                    range[1] -= 50;
                    mListener.onSpeed(false, range);

                }
            }
        }
        mListener.onSure(false);

        return -1;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            mIsChange = false;
            mOldCurveInfo = null;
            mMask.setVisibility(View.GONE);
            if (mCbInterpolation != null) {
                mCbInterpolation.setChecked(false);
            }

            restore();
        }
    }

    /**
     * When the VideoOb built for the target has a source media, the target's media is swapped for
     * the object FastFrameInterpolationHelper.restore returns, and the change is confirmed. A null
     * result leaves everything as it is.
     */
    private void restore() {
        if (mPIPInfo != null) {
            MediaObject mediaObject = mPIPInfo.getMediaObject();
            VideoOb videoObHelper = VideoObHelper.initVideoOb(mediaObject);
            if (videoObHelper.getSrcMedia() != null) {
                MediaObject media = FastFrameInterpolationHelper.restore(getContext(), mediaObject);
                if (media != null) {
                    mPIPInfo.setMedia(media, mPIPInfo.getThumbPath());
                    mListener.getEditorVideo().updatePIPMediaObject(mediaObject);
                    DataManager.upInsertCollage(mListener.getEditorVideo(), mPIPInfo);
                    int[] range = null;
                    mListener.onSpeed(false, range);
                    mListener.onSure(true);
                }
            }
        } else {
            if (mScene != null) {
                MediaObject mediaObject = mScene.getAllMedia().get(0);
                VideoOb videoObHelper = VideoObHelper.initVideoOb(mediaObject);
                if (videoObHelper.getSrcMedia() != null) {
                    MediaObject media = FastFrameInterpolationHelper.restore(getContext(), mediaObject);
                    if (media != null) {
                        // Swapped at index 0, the same slot onFrameInterpolationResult writes, so
                        // later calls read the restored media.
                        mScene.getAllMedia().remove(mediaObject);
                        mScene.getAllMedia().add(0, media);
                        mListener.getEditorVideo().updateScene(mScene);
                        int[] range = null;
                        mListener.onSpeed(false, range);
                        mListener.onSure(true);
                        mIVideoSpeed.refreshNailLine();
                    }
                }
            }
        }
    }
}
