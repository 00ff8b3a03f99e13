/*
 * Lets the user pick a voice-change preset or set a custom pitch for the sound in one of three
 * edit modes. In MODE_SPINDLE the target is the first media of the current scene. In MODE_AUDIO it
 * is a given SoundInfo, or the param handler's music pitch and sound-effect id when none is given.
 * In MODE_PIP it is a CollageInfo's media. Every read, write, undo step, draft save and preview
 * goes through the hosting VideoHandlerListener. The mIsChange flag makes each edit session record
 * one undo step (onSaveStep) before its first change and commit once (onSaveDraft). The fragment
 * toggles between an effect list panel and a pitch seek-bar panel.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.VoiceChangerAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.OnItemClickListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.MusicEffectInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.utils.EditStaticCode;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.Scene;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;

import java.util.ArrayList;

public class VoiceChangerFragment extends BaseFragment {

    public static VoiceChangerFragment newInstance() {
        return new VoiceChangerFragment();
    }

    /**
     * Host activity, cast in onAttach; the edit mode is always read from its param handler rather
     * than cached, so one fragment instance serves every mode.
     */
    private VideoHandlerListener mListener;
    /**
     * Pitch panel and effect panel; the code shows one and hides the other, and onBackPressed uses
     * the pitch panel's visibility to decide whether back returns to the list or closes the
     * fragment.
     */
    private View mViewPitch;
    private View mViewEffect;
    private RecyclerView mRecyclerView;
    private VoiceChangerAdapter mAdapter;
    /**
     * Preset entries in the order built by initData; adapter positions are indexes into this list,
     * so position 0 is the custom entry and 1 the normal one.
     */
    private final ArrayList<MusicEffectInfo> mList = new ArrayList<MusicEffectInfo>();

    /**
     * Shown over the controls when the scene's first media is an image, and hidden again whenever
     * the fragment is shown.
     */
    private View mMask;
    private ExtSeekBar2 mSbar;
    /**
     * Pitch read from the current target; the seek bar shows it times 100, so a pitch of 0.5
     * appears as progress 50.
     */
    private float mPitchBackup = 0.0f;//备份声音高低
    /**
     * True once an undo step has been saved in the current session; cleared after a draft save,
     * when returning to the list, or when the fragment is reshown, so the next change saves a
     * fresh step.
     */
    private boolean mIsChange = false;
    private boolean isPad = false;

    /**
     * Edit targets: mScene is loaded lazily by switchScene, while mMusic and mCollageInfo come
     * from setMusic and setCollageInfo and may stay null.
     */
    private Scene mScene;
    private SoundInfo mMusic;
    private CollageInfo mCollageInfo;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement VideoHandlerListener.
        mListener = (VideoHandlerListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Pad layouts use a vertical grid for the presets; other devices use a horizontal centered
        // list.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad)
            mRoot = inflater.inflate(R.layout.fragment_edit_pad_voice_changer, container, false);
        else
            mRoot = inflater.inflate(R.layout.fragment_edit_voice_changer, container, false);
        // The confirm button behaves exactly like back, including the draft save and the panel
        // toggle.
        $(R.id.btnSure).setOnClickListener(view -> onBackPressed());
        ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_voice_changer);

        // initView must run first because init uses mSbar, mRecyclerView and the panel views.
        initView();
        init();
        return mRoot;
    }

    private void init() {
        int edit_mode = mListener.getParamHandler().getEditMode();
        if (edit_mode == EditStaticCode.MODE_SPINDLE) {
            //视频模式
            if (mScene == null) {
                // Loads mScene from the host; if the first media is an image only the mask is
                // shown, but mScene is still set, so the next line can read it.
                switchScene();
            }
            mPitchBackup = mScene.getAllMedia().get(0).getPitch();
        } else if (edit_mode == EditStaticCode.MODE_AUDIO) {
            //音频编辑
            if (mMusic != null) {
                mPitchBackup = mMusic.getPitch();
            } else {
                mPitchBackup = mListener.getParamHandler().getMusicPitch();
            }

        } else if (edit_mode == EditStaticCode.MODE_PIP) {
            if (mCollageInfo != null) {
                mPitchBackup = mCollageInfo.getMediaObject().getPitch();
            }
        }
        // NaN is shown as 0; otherwise the pitch is scaled by 100 and truncated, e.g. 1.257 gives
        // progress 125.
        int progress = Float.isNaN(mPitchBackup) ? 0 : (int) (mPitchBackup * 100);
        mSbar.setProgress(progress);
        mSbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Shared by the three callbacks: set when tracking starts and on user progress
            // changes, then read by onStopTrackingTouch to choose what to preview.
            int editMode;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Inverse of the display scaling: progress 80 becomes pitch 0.8, applied as a
                    // custom filter.
                    float pitch = progress / 100.0f;
                    editMode = mListener.getParamHandler().getEditMode();
                    if (editMode == EditStaticCode.MODE_SPINDLE) {
                        //视频模式
                        if (mScene == null) {
                            switchScene();
                        }
                        mScene.getAllMedia().get(0).setMusicFilterType(MusicFilterType.MUSIC_FILTER_CUSTOM, pitch);
                    } else if (editMode == EditStaticCode.MODE_AUDIO) {
                        //音频编辑
                        if (mMusic != null) {
                            mMusic.setMusicFilterType(MusicFilterType.MUSIC_FILTER_CUSTOM, pitch);
                        } else {
                            // With no SoundInfo the pitch applies to the handler's global music
                            // setting instead.
                            mListener.getParamHandler().setMusicPitch(pitch);
                        }

                    } else {
                        // This branch covers every mode other than SPINDLE and AUDIO, while the
                        // tracking callbacks check MODE_PIP explicitly.
                        if (mCollageInfo != null) {
                            mCollageInfo.getMediaObject().setMusicFilterType(MusicFilterType.MUSIC_FILTER_CUSTOM, pitch);
                        }
                    }
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback is paused while dragging; the preview restarts it on release.
                mListener.onVideoPause();
                // Only the first drag of a session records an undo step, so several drags undo as
                // one change.
                if (!mIsChange) {
                    mIsChange = true;
                    editMode = mListener.getParamHandler().getEditMode();
                    if (editMode == EditStaticCode.MODE_SPINDLE) {
                        //视频模式
                        mListener.getParamHandler().onSaveStep(getString(R.string.prompt_adjust_sound_effect), EditStaticCode.MODE_SPINDLE);
                    } else if (editMode == EditStaticCode.MODE_AUDIO) {
                        //音频编辑
                        if (mMusic == null)
                            mListener.getParamHandler().onSaveStep(getString(R.string.prompt_adjust), EditStaticCode.MODE_MUSIC_PITCH);
                        else
                            mListener.getParamHandler().onSaveStep(getString(R.string.prompt_adjust_sound_effect), mMusic.getMode());
                    } else if (editMode == EditStaticCode.MODE_PIP) {
                        if (mCollageInfo != null) {
                            mListener.getParamHandler().onSaveStep(getString(R.string.prompt_adjust_sound_effect), EditStaticCode.MODE_PIP);
                        }

                    }
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (editMode == EditStaticCode.MODE_SPINDLE) {
                    //视频模式

                    int[] indexTime = mListener.getIndexTime();
                    // Replays the current scene's time range shrunk by 50 at each end, using the
                    // same inset as the preset click handler.
                    mListener.onPreview(-1, indexTime[0] + 50, indexTime[1] - 50);
                } else if (editMode == EditStaticCode.MODE_AUDIO) {
                    //音频编辑

                    if (mMusic != null)
                        mListener.onPreview(-1, mMusic.getStart(), mMusic.getEnd());
                } else if (editMode == EditStaticCode.MODE_PIP) {
                    if (mCollageInfo != null) {
                        mListener.onPreview(-1, mCollageInfo.getStart(), mCollageInfo.getEnd());
                    }
                }
            }
        });
        if (isPad) {
            // Five columns per row in the pad grid.
            GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), 5, GridLayoutManager.VERTICAL, false);

            mRecyclerView.setLayoutManager(mLayoutManager);
        } else {
            CenterLayoutManager mLayoutManager = new CenterLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
            mRecyclerView.setLayoutManager(mLayoutManager);
        }

        mAdapter = new VoiceChangerAdapter(getContext());
        mAdapter.setEnableRepeatClick(true);
        mAdapter.setOnItemClickListener(new OnItemClickListener<MusicEffectInfo>() {
            @Override
            public void onItemClick(int position, MusicEffectInfo data) {
                // Playback is started before the preset is applied so the change can be heard.
                mListener.onVideoStart();
                mRecyclerView.smoothScrollToPosition(position);
                int edit_mode = mListener.getParamHandler().getEditMode();
                if (edit_mode == EditStaticCode.MODE_SPINDLE) {
                    //视频模式
                    if (!mIsChange) {
                        mIsChange = true;
                        mListener.getParamHandler().onSaveStep(getString(R.string.prompt_adjust_sound_effect), EditStaticCode.MODE_SPINDLE);
                    }
                    if (mScene == null) {
                        switchScene();
                    }
                    // Each entry's type id is a MusicFilterType ordinal, converted back to the
                    // filter type here.
                    mScene.getAllMedia().get(0).setMusicFilterType(MusicFilterType.valueOf(data.getTypeId()));
                    // Position 0 is the custom entry: it commits the draft, ends the session and
                    // opens the pitch panel instead of previewing.
                    if (position == 0) {
                        mListener.getParamHandler().onSaveDraft(EditStaticCode.MODE_SPINDLE);
                        mIsChange = false;
                        mViewPitch.setVisibility(View.VISIBLE);
                        mViewEffect.setVisibility(View.GONE);
                    } else {
                        int[] indexTime = mListener.getIndexTime();
                        mListener.onPreview(-1, indexTime[0] + 50, indexTime[1] - 50);
                    }
                } else if (edit_mode == EditStaticCode.MODE_AUDIO) {
                    //音频编辑
                    if (mMusic == null) {
                        if (!mIsChange) {
                            mIsChange = true;
                            // Without a SoundInfo the choice is stored as a sound-effect id on the
                            // handler, under MODE_SOUND_EFFECT rather than MODE_MUSIC_PITCH.
                            mListener.getParamHandler().onSaveStep(getString(R.string.prompt_adjust), EditStaticCode.MODE_SOUND_EFFECT);
                        }
                        mListener.getParamHandler().setSoundEffectId(data.getTypeId());
                    } else {
                        if (!mIsChange) {
                            mIsChange = true;
                            mListener.getParamHandler().onSaveStep(getString(R.string.prompt_adjust_sound_effect), mMusic.getMode());
                        }
                        mMusic.setMusicFilterType(MusicFilterType.valueOf(data.getTypeId()));
                    }
                    if (position == 0) {
                        mListener.getParamHandler().onSaveDraft(EditStaticCode.MODE_AUDIO);
                        mIsChange = false;
                        mViewPitch.setVisibility(View.VISIBLE);
                        mViewEffect.setVisibility(View.GONE);
                    } else {
                        if (mMusic != null) {
                            mListener.onPreview(-1, mMusic.getStart(), mMusic.getEnd());
                        }
                    }
                } else if (edit_mode == EditStaticCode.MODE_PIP) {
                    if (mCollageInfo != null) {
                        if (!mIsChange) {
                            mIsChange = true;
                            mListener.getParamHandler().onSaveStep(getString(R.string.prompt_adjust_sound_effect), EditStaticCode.MODE_PIP);
                        }
                        // Sets the preset on the collage's media object; with no collage the click
                        // does nothing at all.
                        mCollageInfo.getMediaObject().setMusicFilterType(MusicFilterType.valueOf(data.getTypeId()));
                        if (position == 0) {
                            mListener.getParamHandler().onSaveDraft(EditStaticCode.MODE_PIP);
                            mIsChange = false;
                            mViewPitch.setVisibility(View.VISIBLE);
                            mViewEffect.setVisibility(View.GONE);
                        } else {
                            mListener.onPreview(-1, mCollageInfo.getStart(), mCollageInfo.getEnd());
                        }

                    }
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);

        // The list is rebuilt on every view creation; clearing first stops entries from doubling
        // when the view is recreated.
        ArrayList<MusicEffectInfo> list = initData();
        mList.clear();
        if (list.size() > 0) {
            mList.addAll(list);
        }

        mAdapter.addData(mList, 1);
        // Marks the entry that matches the target's current filter type.
        reset();
    }

    private void initView() {
        mViewPitch = $(R.id.pitchParent);
        mViewEffect = $(R.id.effectParent);
        mRecyclerView = (RecyclerView) $(R.id.recyclerViewFilter);
        mSbar = (ExtSeekBar2) $(R.id.sbarPitch);
        mMask = $(R.id.mask);
    }

    /**
     * 恢复
     */
    private void reset() {
        // Guards calls from switchScene that arrive before init has created the adapter.
        if (mAdapter == null) {
            return;
        }
        int edit_mode = mListener.getParamHandler().getEditMode();
        int checked;
        if (edit_mode == EditStaticCode.MODE_SPINDLE) {
            if (mScene == null) {
                switchScene();
            }
            com.alvaza.models.MusicFilterType filterType = mScene.getAllMedia().get(0).getMusicFilterType();
            if (filterType == null) {
                // A target with no filter type is shown as the normal entry, index 1 in initData.
                checked = 1;
            } else {
                checked = filterType.ordinal();
                // Converts the filter ordinal to a list position, since list order need not match
                // enum order.
                checked = getCheckIndex(mList, checked);
            }
            mAdapter.setChecked(checked);

        } else if (edit_mode == EditStaticCode.MODE_AUDIO) {
            if (mMusic == null) {
                // The stored sound-effect id uses the same ordinal numbering as the list's type
                // ids.
                checked = mListener.getParamHandler().getSoundEffectId();// 获取音效id
                mAdapter.setChecked(getCheckIndex(mList, checked));
            } else {
                if (mMusic.getMusicFilterType() != null) {
                    checked = mMusic.getMusicFilterType().ordinal();
                    mAdapter.setChecked(getCheckIndex(mList, checked));
                } else {
                    mAdapter.setChecked(1);
                }
            }
        } else if (EditStaticCode.MODE_PIP == edit_mode) {
            if (mCollageInfo != null) {
                com.alvaza.models.MusicFilterType filterType = mCollageInfo.getMediaObject().getMusicFilterType();
                if (filterType == null) {
                    checked = 1;
                } else {
                    checked = filterType.ordinal();
                    checked = getCheckIndex(mList, checked);
                }
                mAdapter.setChecked(checked);
            }
        }
        // Keeps the checked entry on screen after the selection changes.
        mRecyclerView.smoothScrollToPosition(mAdapter.getChecked());
    }

    /**
     * Linear search for the entry whose type id equals checked; returns 0, the custom entry, when
     * nothing matches. For example, the BOY ordinal gives index 2.
     */
    private int getCheckIndex(ArrayList<MusicEffectInfo> list, int checked) {
        int count = list.size();
        int index = 0;
        for (int i = 0; i < count; i++) {
            if (list.get(i).getTypeId() == checked) {
                index = i;
                break;
            }
        }
        return index;
    }


    /**
     * Builds 14 entries from R.array.music_filter_titles, so that array needs at least 14 titles
     * or this throws ArrayIndexOutOfBoundsException; each entry's id is the enum ordinal, so list
     * order, not enum order, fixes positions.
     */
    private ArrayList<MusicEffectInfo> initData() {
        ArrayList<MusicEffectInfo> list = new ArrayList<>();
        String[] titles = getResources().getStringArray(R.array.music_filter_titles);
        list.add(new MusicEffectInfo(titles[0], com.alvaza.models.MusicFilterType.MUSIC_FILTER_CUSTOM.ordinal()));
        list.add(new MusicEffectInfo(titles[1], com.alvaza.models.MusicFilterType.MUSIC_FILTER_NORMAL.ordinal()));
        list.add(new MusicEffectInfo(titles[2], com.alvaza.models.MusicFilterType.MUSIC_FILTER_BOY.ordinal()));
        list.add(new MusicEffectInfo(titles[3], com.alvaza.models.MusicFilterType.MUSIC_FILTER_GIRL.ordinal()));
        list.add(new MusicEffectInfo(titles[4], com.alvaza.models.MusicFilterType.MUSIC_FILTER_MONSTER.ordinal()));
        list.add(new MusicEffectInfo(titles[5], com.alvaza.models.MusicFilterType.MUSIC_FILTER_CARTOON.ordinal()));
        list.add(new MusicEffectInfo(titles[6], com.alvaza.models.MusicFilterType.MUSIC_FILTER_REVERB.ordinal()));
        list.add(new MusicEffectInfo(titles[7], com.alvaza.models.MusicFilterType.MUSIC_FILTER_ECHO.ordinal()));
        list.add(new MusicEffectInfo(titles[8], com.alvaza.models.MusicFilterType.MUSIC_FILTER_ROOM.ordinal()));
        list.add(new MusicEffectInfo(titles[9], com.alvaza.models.MusicFilterType.MUSIC_FILTER_DANCE.ordinal()));
        list.add(new MusicEffectInfo(titles[10], com.alvaza.models.MusicFilterType.MUSIC_FILTER_KTV.ordinal()));
        list.add(new MusicEffectInfo(titles[11], com.alvaza.models.MusicFilterType.MUSIC_FILTER_FACTORY.ordinal()));
        list.add(new MusicEffectInfo(titles[12], com.alvaza.models.MusicFilterType.MUSIC_FILTER_ARENA.ordinal()));
        list.add(new MusicEffectInfo(titles[13], com.alvaza.models.MusicFilterType.MUSIC_FILTER_ELECTRI.ordinal()));
        return list;
    }

    /**
     * May run before attach; setPosition then returns early, and init later reads the stored
     * target.
     */
    public void setMusic(SoundInfo music) {
        mMusic = music;
        setPosition();
    }

    public void setCollageInfo(CollageInfo collageInfo) {
        mCollageInfo = collageInfo;
        setPosition();
    }

    /**
     * Refreshes the seek bar from the current target like init, but never loads a scene itself: in
     * MODE_SPINDLE it returns when mScene is still null.
     */
    private void setPosition() {
        if (mListener == null) {
            return;
        }

        int edit_mode = mListener.getParamHandler().getEditMode();
        if (edit_mode == EditStaticCode.MODE_SPINDLE) {
            //视频模式
            if (mScene == null) {
                return;
            }
            mPitchBackup = mScene.getAllMedia().get(0).getPitch();
        } else if (edit_mode == EditStaticCode.MODE_AUDIO) {
            if (mMusic != null) {
                mPitchBackup = mMusic.getPitch();
            } else {
                mPitchBackup = mListener.getParamHandler().getMusicPitch();
            }

        } else if (edit_mode == EditStaticCode.MODE_PIP) {
            if (mCollageInfo != null) {
                mPitchBackup = mCollageInfo.getMediaObject().getPitch();
            }
        }
        // Same scaling as init: NaN gives 0, otherwise pitch times 100, truncated.
        int progress = 0;
        if (!Float.isNaN(mPitchBackup)) {
            progress = (int) (mPitchBackup * 100);
        }
        mSbar.setProgress(progress);
    }


    @Override
    public int onBackPressed() {
        // Any change made since the last save is committed as a draft before leaving either panel.
        if (mIsChange) {
            int edit_mode = mListener.getParamHandler().getEditMode();
            if (edit_mode == EditStaticCode.MODE_PIP) {
                mListener.getParamHandler().onSaveDraft(EditStaticCode.MODE_PIP);
            } else if (edit_mode == EditStaticCode.MODE_AUDIO) {
                //音频编辑
                mListener.getParamHandler().onSaveDraft(EditStaticCode.MODE_AUDIO);
            } else if (edit_mode == EditStaticCode.MODE_SPINDLE) {
                mListener.getParamHandler().onSaveDraft(EditStaticCode.MODE_SPINDLE);
            }
        }
        // Back from the pitch panel returns to the preset list and starts a new session; back from
        // the list confirms and closes through onSure(false).
        if (mViewPitch.getVisibility() == View.VISIBLE) {
            mIsChange = false;
            mViewPitch.setVisibility(View.GONE);
            mViewEffect.setVisibility(View.VISIBLE);
        } else {
            mListener.onSure(false);
        }
        return -1;
    }

    @Override
    public void switchScene() {
        // In video mode the scene is fetched fresh from the host, so reshowing the fragment
        // follows the scene now selected.
        if (mListener.getParamHandler().getEditMode() == EditStaticCode.MODE_SPINDLE) {
            mScene = mListener.getCurrentScene();
            MediaObject mediaObject = mScene.getAllMedia().get(0);
            if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                // Image media has no sound to change, so the mask is shown and the pitch and
                // selection are left as they were.
                mMask.setVisibility(View.VISIBLE);
            } else {
                mMask.setVisibility(View.GONE);
                setPosition();
                // setPosition must run after mScene is assigned, since it returns early while
                // mScene is null.
                reset();
            }
        } else {
            // Other modes have no scene to load; only the preset selection is refreshed.
            reset();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again, the session flag and mask are reset and the
        // target is reloaded, so the previous session's state does not carry over.
        if (!hidden) {
            mIsChange = false;
            mMask.setVisibility(View.GONE);
            switchScene();
        }
    }
}
