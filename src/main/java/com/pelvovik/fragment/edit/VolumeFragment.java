/*
 * Edits the audio level, and for some targets the fade-in and fade-out lengths, of whatever item
 * the host editor is working on: the first media of the current scene, the global original-sound
 * factor or a separate sound, a collage media object, or a sticker's audio list. The host
 * activity, cast to VideoHandlerListener on attach, supplies the scene, the parameter handler and
 * the playback callbacks. setMode, the collage setMode or setSticker picks the target and
 * snapshots its old values, and the seek bars then write new values live. The first touch of a
 * visit records one undo step; a back press restores the snapshot and drops that step, while the
 * sure button keeps the edits. onCreateView needs onAttach to have run first, because the keyframe
 * handler is built from the listener.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.handler.edit.EditKeyframeHandler;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.utils.EditStaticCode;
import com.pelvovik.utils.Utils;
import com.alvaza.Music;
import com.alvaza.base.lib.ui.ExtButton;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.utils.MiscUtils;

import java.util.List;

/**
 * 画面调整 音量
 */

public class VolumeFragment extends BaseFragment {
    private LinearLayout mLlVolume, mLlfadeInOut;
    private ExtButton mBtnVolume, mBtnFadeOut;
    private View mMask;
    private ExtSeekBar2 mSbVolume;
    private ExtSeekBar2 mSbFadeIn;
    private ExtSeekBar2 mSbFadeOut;
    private VideoHandlerListener mListener;
    private EditKeyframeHandler mKeyframeHandler;
    /**
     * Chosen by setMode or setSticker and tested in every listener and loader below to decide
     * which object a slider writes to.
     */
    private int mMode = 0;

    private Scene mScene;
    private MediaObject mMediaObject;
    /**
     * Volume snapshot that onBackPressed writes back; its scale follows the mode (0 to 500 for the
     * global factor, the mix factor range otherwise).
     */
    private int mOldVolume;
    private CollageInfo mCollageInfo;
    /**
     * Fade snapshots in the same units that the fade bars write, at most MAX_AUDIO_FADE.
     */
    private float mOldFadeIn, mOldFadeOut;
    /**
     * Global mute state captured together with the global factor, so that a cancel can undo the
     * automatic unmute or mute done while dragging.
     */
    private boolean mOldMute;
    /**
     * Upper bound for a fade: bar progress p maps to p * 10 / 100, so progress 35 gives 3.5.
     */
    private final float MAX_AUDIO_FADE = 10f;


    /**
     * True once the first slider touch of this visit has run onSaveStep; it gates both step
     * recording and the restore done in onBackPressed.
     */
    private boolean mIsChange = false;
    /**
     * Tells onBackPressed whether onSaveStep really recorded a step that it may delete.
     */
    private boolean mStepSaved = false;
    private TextView tvPositionVolume;
    private TextView tvPositionVolumeIn;
    private TextView tvPositionVolumeOut;
    private SoundInfo mSoundInfo;
    private StickerInfo mStickerInfo;
    /**
     * The pad layout adds the three value text views, which stay null on a phone, so every write
     * to them is guarded by this flag.
     */
    private boolean isPad = false;

    public VolumeFragment() {
    }

    public static VolumeFragment newInstance() {
        VolumeFragment fragment = new VolumeFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement VideoHandlerListener, otherwise this cast throws a
        // ClassCastException.
        mListener = (VideoHandlerListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The pad and phone layouts share view ids, so the code after inflation is the same for
        // both apart from the isPad guards.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            mRoot = inflater.inflate(R.layout.fragment_edit_pad_volume, container, false);
        } else {
            mRoot = inflater.inflate(R.layout.fragment_edit_volume, container, false);
        }
        // Sure keeps the current values. Back, handled by onBackPressed, is the path that reverts
        // them.
        $(R.id.btnSure).setOnClickListener(v -> onSure());
        ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_volume);
        // Built here rather than in the constructor because it needs the listener that onAttach
        // sets.
        mKeyframeHandler = new EditKeyframeHandler(mListener);
        initView();
        return mRoot;
    }

    /**
     * Binds the widgets and wires the sliders, then loads the target that a setter may have chosen
     * before the view existed. The setters return early while mSbVolume is null, so this is where
     * those early calls take effect.
     */
    private void initView() {

        mLlVolume = (LinearLayout) $(R.id.ll_volume);
        mLlfadeInOut = (LinearLayout) $(R.id.fade_in_out);
        mSbVolume = (ExtSeekBar2) $(R.id.sb_factor);
        mSbFadeIn = (ExtSeekBar2) $(R.id.sb_volume_in);
        mSbFadeOut = (ExtSeekBar2) $(R.id.sb_volume_out);

        if (isPad) {
            // On a pad the numbers appear in the text views bound below, so the bars' own prompt
            // is turned off.
            mSbVolume.setHidePrompt();
            mSbFadeIn.setHidePrompt();
            mSbFadeOut.setHidePrompt();
        }

        mBtnVolume = (ExtButton) $(R.id.btn_volume);
        mBtnFadeOut = (ExtButton) $(R.id.btn_fade_in_out);
        mMask = $(R.id.mask);
        if (isPad) {
            tvPositionVolume = (TextView) $(R.id.tv_position_volume);
            tvPositionVolumeIn = (TextView) $(R.id.tv_position_volume_in);
            tvPositionVolumeOut = (TextView) $(R.id.tv_position_volume_out);
        }

        // The two tab buttons switch between the volume panel and the fade panel and repaint the
        // highlight to match.
        mBtnVolume.setOnClickListener(view -> {
            mLlVolume.setVisibility(View.VISIBLE);
            mLlfadeInOut.setVisibility(View.GONE);
            setVolumeAndFadeinoutUI(true);
        });

        mBtnFadeOut.setOnClickListener(view -> {
            mLlVolume.setVisibility(View.GONE);
            mLlfadeInOut.setVisibility(View.VISIBLE);
            setVolumeAndFadeinoutUI(false);
        });

        mSbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (mMode == EditStaticCode.MODE_SPINDLE) {
                        if (mScene == null)
                            mScene = mListener.getCurrentScene();
                        // Bar progress is scaled to a mix factor from 0 to 200; with a bar max of
                        // 100, progress 50 gives 100.
                        int factor = (int) (1.0f * progress / seekBar.getMax() * 200);
                        // The scene's first media is the one adjusted, so the scene must hold at
                        // least one media.
                        MediaObject object = mScene.getAllMedia().get(0);
                        VideoOb ob = ((VideoOb) object.getTag());
                        // The VideoOb tag is created on demand so that the factor can be stored on
                        // both the tag and the media object.
                        if (ob == null) {
                            ob = VideoOb.createVideoOb(object.getMediaPath());
                            object.setTag(ob);
                        }
                        ob.setMixFactor(factor);
                        object.setMixFactor(factor);
                        // Raising the original sound while it is muted would have no audible
                        // effect, so the mute is cleared first.
                        if (mListener.getParamHandler().isMute())//如果以前为静音，点下面，取消静音
                            mListener.getParamHandler().setMute(false);
                        // Asks the host to apply the new original-sound factor to playback.
                        mListener.onOriginalMixFactor();
                        if (isPad) {
                            tvPositionVolume.setText(Integer.toString(factor));
                        }
                    } else if (mMode == EditStaticCode.MODE_AUDIO) {
                        if (mSoundInfo != null) {
                            // A separate sound uses the same 0 to 200 scale as the scene media.
                            int factor = (int) (1.0f * progress / seekBar.getMax() * 200);
                            mSoundInfo.setMixFactor(factor);
                            if (isPad) {
                                tvPositionVolume.setText(Integer.toString(factor));
                            }
                        } else {
                            // The global factor uses a wider 0 to 500 range: with a max of 100,
                            // progress 20 gives 100. A factor of 0 doubles as mute, and any higher
                            // value unmutes.
                            int factor = (int) (1.0f * progress / seekBar.getMax() * 500);
                            mListener.getParamHandler().setFactor(factor);
                            mListener.getParamHandler().setMute(factor == 0);
                            mListener.onOriginalMixFactor();
                            if (isPad) {
                                tvPositionVolume.setText(Integer.toString(factor));
                            }
                        }
                    } else if (mMode == EditStaticCode.MODE_PIP) {
                        // The factor is computed before the null check so that the pad readout
                        // updates even when no collage media is set.
                        int factor = (int) (1.0f * progress / seekBar.getMax() * 200);
                        if (mMediaObject != null) {
                            VideoOb ob = ((VideoOb) mMediaObject.getTag());
                            if (ob == null) {
                                ob = VideoOb.createVideoOb(mMediaObject.getMediaPath());
                                mMediaObject.setTag(ob);
                            }
                            ob.setMixFactor(factor);
                            mMediaObject.setMixFactor(factor);
                            // Refresh applies the new factor to the collage media right away.
                            mMediaObject.refresh();

                        }
                        if (isPad) {
                            tvPositionVolume.setText(Integer.toString(factor));
                        }
                    } else if (mMode == EditStaticCode.MODE_TEXT_STICKER) {//贴纸
                        // The factor goes on the sticker and on every audio of its first item, so
                        // all of them stay at one level.
                        int factor = (int) (1.0f * progress / seekBar.getMax() * 200);
                        if (mStickerInfo != null) {
                            mStickerInfo.setMixFactor(factor);
                            List<Music> audios = mStickerInfo.getList().get(0).getAudioList();
                            if (audios != null && audios.size() > 0) {
                                for (Music audio : audios) {
                                    audio.setMixFactor(factor);
                                }
                            }
                        }
                        if (isPad) {
                            tvPositionVolume.setText(Integer.toString(factor));
                        }

                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Runs before the first onProgressChanged of the drag, so the step is recorded
                // while the old values are still in place.
                onSaveStep();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Scene media need no work on release, because their factor was applied live
                // through onOriginalMixFactor.
                if (mMode != EditStaticCode.MODE_SPINDLE) {
                    if (mMode == EditStaticCode.MODE_AUDIO) {
                        if (mSoundInfo != null) {
                            // On release the new level becomes a keyframe on the sound, and the
                            // host refreshes the editor.
                            mKeyframeHandler.addKeyframeMusic(mSoundInfo, true);
                            mListener.onRefresh(false);
                        }
                    } else if (mMode == EditStaticCode.MODE_PIP) {
                        if (mMediaObject != null) {
                            // Plays the collage's own time range so the new level can be heard;
                            // mCollageInfo is set by the collage setMode.
                            mListener.onPreview(-1, mCollageInfo.getStart(), mCollageInfo.getEnd());
                        }
                    } else if (mMode == EditStaticCode.MODE_TEXT_STICKER) {
                        // Playback is paused, then each audio gets the sticker's timeline
                        // converted from ms to s and a keyframe. The sticker's points are copied
                        // from each audio in turn, so with several audios it ends up holding the
                        // last one's points.
                        mListener.onVideoPause();
                        if (mStickerInfo != null) {
                            List<Music> audios = mStickerInfo.getList().get(0).getAudioList();
                            if (audios != null && audios.size() > 0) {
                                for (Music audio : audios) {
                                    audio.setTimelineRange(MiscUtils.ms2s(mStickerInfo.getTimeLineFrom()), MiscUtils.ms2s(mStickerInfo.getTimeLineTo()));
                                    mStickerInfo.setPoints(audio.getMixFactorPoints());
                                    mKeyframeHandler.addKeyframeMusic(audio, true);
                                }
                            }
                        }
                    }
                }
            }
        });

        mSbFadeIn.setProportion(MAX_AUDIO_FADE);
        mSbFadeIn.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Same mapping as the field: progress 35 gives a fade of 3.5.
                    float value = progress * MAX_AUDIO_FADE / 100;
                    if (mMode == EditStaticCode.MODE_PIP) {
                        // In collage mode the fade goes to the collage's media object, which the
                        // collage setMode also stores in mMediaObject.
                        mCollageInfo.getMediaObject().setAudioFadeIn(value);
                    } else if (mMode == EditStaticCode.MODE_SPINDLE) {
                        // Relies on mScene having been loaded by initView, setMode or switchScene.
                        mScene.getAllMedia().get(0).setAudioFadeIn(value);
                    } else if (mMode == EditStaticCode.MODE_TEXT_STICKER) {
                        if (mStickerInfo != null) {
                            List<Music> audios = mStickerInfo.getList().get(0).getAudioList();
                            if (audios != null && audios.size() > 0) {
                                for (Music audio : audios) {
                                    // Only the fade-in changes; each audio keeps its current
                                    // fade-out.
                                    audio.setFadeInOut(value, audio.getFadeOutTime());
                                }
                            }
                        }
                    }
                    if (isPad) {
                        tvPositionVolumeIn.setText(Float.toString(value));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                onSaveStep();
            }

            // Nothing to do on release, because fades are written while the bar moves.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        mSbFadeOut.setProportion(MAX_AUDIO_FADE);
        mSbFadeOut.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float value = progress * MAX_AUDIO_FADE / 100;
                    if (mMode == EditStaticCode.MODE_PIP) {
                        mCollageInfo.getMediaObject().setAudioFadeOut(value);
                    } else if (mMode == EditStaticCode.MODE_SPINDLE) {
                        mScene.getAllMedia().get(0).setAudioFadeOut(value);
                    } else if (mMode == EditStaticCode.MODE_TEXT_STICKER) {//贴纸渐隐
                        if (mStickerInfo != null) {
                            List<Music> audios = mStickerInfo.getList().get(0).getAudioList();
                            if (audios != null && audios.size() > 0) {
                                for (Music audio : audios) {
                                    // Only the fade-out changes; each audio keeps its current
                                    // fade-in.
                                    audio.setFadeInOut(audio.getFadeInTime(), value);
                                }
                            }
                        }
                    }
                    if (isPad) {
                        tvPositionVolumeOut.setText(Float.toString(value));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                onSaveStep();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The initial loads here mirror those in setMode for a view that is created after the mode
        // was chosen.
        if (mMode == EditStaticCode.MODE_AUDIO) {//单独音乐
            if (mSoundInfo == null) {
                mOldVolume = mListener.getParamHandler().getFactor();
                mOldMute = mListener.getParamHandler().isMute();
                mSbVolume.setProportion(0.2F);
                // Maps the 0 to 500 factor back onto the bar: with a factor of 250 and a max of
                // 100, progress is 50.
                mSbVolume.setProgress((int) (1.0f * mListener.getParamHandler().getFactor() / 500 * mSbVolume.getMax()));
                if (isPad) {
                    tvPositionVolume.setText(Integer.toString(mOldVolume));
                }
            } else {
                mSbVolume.setProportion(1.0F);
                // For a separate sound the stored factor is used as the progress value directly.
                mSbVolume.setProgress(mSoundInfo.getMixFactor());
                if (isPad) {
                    tvPositionVolume.setText(Integer.toString((mSoundInfo.getMixFactor())));
                }

            }
            mLlfadeInOut.setVisibility(View.GONE);
        } else if (mMode == EditStaticCode.MODE_PIP) {
            if (mMediaObject != null) {
                mSbVolume.setProportion(1.0F);
                mOldVolume = mMediaObject.getMixFactor();
                mOldFadeIn = mMediaObject.getAudioFadeIn();
                mOldFadeOut = mMediaObject.getAudioFadeOut();
                mSbVolume.setProgress(mOldVolume);
                mSbFadeIn.setProgress((int) (mOldFadeIn / MAX_AUDIO_FADE * mSbFadeIn.getMax()));
                mSbFadeOut.setProgress((int) (mOldFadeOut / MAX_AUDIO_FADE * mSbFadeOut.getMax()));
                if (isPad) {
                    tvPositionVolume.setText(Integer.toString(mOldVolume));
                    tvPositionVolumeIn.setText(Float.toString(mOldFadeIn));
                    tvPositionVolumeOut.setText(Float.toString(mOldFadeOut));
                }
                // The fade panel starts hidden; on a pad the visibility block below shows it
                // again.
                mLlfadeInOut.setVisibility(View.GONE);
            }
        } else if (mMode == EditStaticCode.MODE_SPINDLE) {
            if (mScene == null) {
                mScene = mListener.getCurrentScene();
            }
            MediaObject object = mScene.getAllMedia().get(0);
            mOldVolume = object.getMixFactor();
            mOldFadeIn = object.getAudioFadeIn();
            mOldFadeOut = object.getAudioFadeOut();
            mSbVolume.setProportion(1.0F);
            mSbVolume.setProgress(object.getMixFactor());
            mSbFadeIn.setProgress((int) (object.getAudioFadeIn() / MAX_AUDIO_FADE * mSbFadeIn.getMax()));
            mSbFadeOut.setProgress((int) (object.getAudioFadeOut() / MAX_AUDIO_FADE * mSbFadeOut.getMax()));
            if (isPad) {
                tvPositionVolume.setText(Integer.toString(object.getMixFactor()));
                tvPositionVolumeIn.setText(Float.toString(object.getAudioFadeIn()));
                tvPositionVolumeOut.setText(Float.toString(object.getAudioFadeOut()));
            }
        } else if (mMode == EditStaticCode.MODE_TEXT_STICKER) {//贴纸
            // Only the first audio is read to seed the bars, since the sliders keep all of a
            // sticker's audios at one value.
            if (mStickerInfo != null) {
                List<Music> audios = mStickerInfo.getList().get(0).getAudioList();
                if (audios != null && audios.size() > 0) {
                    Music object = audios.get(0);
                    mSbVolume.setProportion(1.0F);
                    mSbVolume.setProgress(object.getMixFactor());
                    mSbFadeIn.setProgress((int) (object.getFadeInTime() / MAX_AUDIO_FADE * mSbFadeIn.getMax()));
                    mSbFadeOut.setProgress((int) (object.getFadeOutTime() / MAX_AUDIO_FADE * mSbFadeOut.getMax()));
                    if (isPad) {
                        tvPositionVolume.setText(Integer.toString(object.getMixFactor()));
                        tvPositionVolumeIn.setText(Float.toString(object.getFadeInTime()));
                        tvPositionVolumeOut.setText(Float.toString(object.getFadeOutTime()));
                    }
                }
            }
        }

        //可设置渐显渐隐
        int visibility = (mMode == EditStaticCode.MODE_SPINDLE || mMode == EditStaticCode.MODE_PIP) ? View.VISIBLE : View.GONE;
        if (visibility == View.VISIBLE) {
            if (isPad) {
                mLlfadeInOut.setVisibility(View.VISIBLE);
            } else {
                $(R.id.menu).setVisibility(View.VISIBLE);
            }
        } else {
            $(R.id.menu).setVisibility(View.GONE);
        }
        // On a phone the fragment always opens on the volume tab.
        if (!isPad) {
            mLlVolume.setVisibility(View.VISIBLE);
            mLlfadeInOut.setVisibility(View.GONE);
            setVolumeAndFadeinoutUI(true);
        }
    }

    /**
     * 设置音量调整和渐显渐隐
     */
    private void setVolumeAndFadeinoutUI(boolean isVolume) {
        if (isVolume) {
            mBtnVolume.setBackgroundResource(R.drawable.cover_head_p);
            mBtnVolume.setTextColor(Color.BLACK);
            mBtnFadeOut.setBackgroundResource(R.drawable.rb_menu_right_n);
            mBtnFadeOut.setTextColor(Color.WHITE);
        } else {
            mBtnVolume.setBackgroundResource(R.drawable.rb_menu_left_n);
            mBtnVolume.setTextColor(Color.WHITE);
            mBtnFadeOut.setBackgroundResource(R.drawable.cover_tail_p);
            mBtnFadeOut.setTextColor(Color.BLACK);
        }
    }

    /**
     * Records at most one undo step per visit. mIsChange is cleared again when the fragment is
     * shown and on scene switches in mode 1. The step id follows the mode, and for a sound object
     * it follows the sound's own mode (32, 33 or 34). Any other sound mode records nothing but
     * still sets mIsChange, so a later back press still restores the values but deletes no step.
     */
    private void onSaveStep() {
        if (!mIsChange) {
            // Cleared first so that a back press deletes a step only if one was recorded in this
            // visit.
            mStepSaved = false;
            if (mMode == EditStaticCode.MODE_SPINDLE) {
                saveStep(getString(R.string.prompt_adjust_volume), EditStaticCode.MODE_SPINDLE);
            } else if (mMode == EditStaticCode.MODE_AUDIO) {
                if (mSoundInfo != null) {
                    if (mSoundInfo.getMode() == EditStaticCode.MODE_MUSIC) {
                        saveStep(getString(R.string.prompt_adjust_volume), EditStaticCode.MODE_MUSIC);
                    } else if (mSoundInfo.getMode() == EditStaticCode.MODE_SOUND) {
                        saveStep(getString(R.string.prompt_adjust_volume), EditStaticCode.MODE_SOUND);
                    } else if (mSoundInfo.getMode() == EditStaticCode.MODE_RECORDING) {
                        saveStep(getString(R.string.prompt_adjust_volume), EditStaticCode.MODE_RECORDING);
                    }

                } else {
                    // The global factor is saved under MODE_VOLUME and uses a shorter prompt than
                    // the other targets.
                    saveStep(getString(R.string.prompt_adjust), EditStaticCode.MODE_VOLUME);
                }

            } else if (mMode == EditStaticCode.MODE_PIP) {
                // With no collage media set, nothing is recorded, yet mIsChange is still set
                // below.
                if (mMediaObject != null)
                    saveStep(getString(R.string.prompt_adjust_volume), EditStaticCode.MODE_PIP);
            } else if (mMode == EditStaticCode.MODE_TEXT_STICKER) {
                if (mStickerInfo != null) {
                    saveStep(getString(R.string.prompt_adjust_volume), EditStaticCode.MODE_TEXT_STICKER);
                }

            }
            mIsChange = true;
        }
    }

    /**
     * Records the undo step and notes it, so that a back press deletes only a step of this visit.
     */
    private void saveStep(String name, int mode) {
        // The parameter handler holds the undo history; this fragment only tracks whether it added
        // to it.
        mListener.getParamHandler().onSaveStep(name, mode);
        mStepSaved = true;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again a new visit starts, so the next touch records a
        // fresh step and the image mask is lifted.
        if (!hidden) {
            mIsChange = false;
            mMask.setVisibility(View.GONE);
        }
    }

    /**
     * Drops the cached scene and sticker so that nothing from the old scene is edited. Only
     * scene-media mode reloads here, and nothing more happens before the view exists.
     */
    @Override
    public void switchScene() {
        mScene = null;
        mStickerInfo = null;
        if (mSbVolume == null)
            return;
        if (mMode == EditStaticCode.MODE_SPINDLE) {
            mIsChange = false;
            mScene = mListener.getCurrentScene();
            MediaObject object = mScene.getAllMedia().get(0);
            // An image has no sound: the mask covers the controls and the snapshot falls back to
            // the defaults in reset.
            if (object.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                mMask.setVisibility(View.VISIBLE);
                reset();
            } else {
                // Takes a new snapshot from the new scene's first media so that a back press
                // restores that media's values.
                mOldVolume = object.getMixFactor();
                mOldFadeIn = object.getAudioFadeIn();
                mOldFadeOut = object.getAudioFadeOut();
                mSbVolume.setProportion(1F);
                mSbVolume.setProgress(mOldVolume);
                mSbFadeIn.setProgress((int) (mOldFadeIn / MAX_AUDIO_FADE * mSbFadeIn.getMax()));
                mSbFadeOut.setProgress((int) (mOldFadeOut / MAX_AUDIO_FADE * mSbFadeOut.getMax()));
                mMask.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Default snapshot of volume 100 with no fades. It is used before a new target is read, so a
     * target that offers no values leaves these in place.
     */
    private void reset() {
        mOldVolume = 100;
        mOldFadeIn = 0;
        mOldFadeOut = 0;
    }

    /**
     * 设置模式
     *
     * @param mode  视频和单独的音乐
     * @param sound 单独音乐对象
     */
    public void setMode(int mode, SoundInfo sound) {
        // The target is stored before the view check, so a call made before onCreateView is picked
        // up later by initView.
        mSoundInfo = sound;
        mMode = mode;
        mMediaObject = null;
        mStickerInfo = null;
        reset();
        if (mSbVolume == null)
            return;
        if (mMode == EditStaticCode.MODE_AUDIO) {//单独音乐
            if (mSoundInfo == null) {
                mOldVolume = mListener.getParamHandler().getFactor();
                mOldMute = mListener.getParamHandler().isMute();
                mSbVolume.setProportion(0.2F);
                mSbVolume.setProgress((int) (1.0f * mOldVolume / 500 * mSbVolume.getMax()));
            } else {
                // Finds the volume at the playhead from the sound's keyframes. The first point
                // whose time plus the sound's start (in seconds) lies after the playhead becomes
                // the upper bound, and the point before it the lower bound. With points (0 s, 100)
                // and (4 s, 50), start 0 and playhead 1 s, the result is 100 - 50 * 1/4 = 87.5,
                // stored as 87.
                List<Music.MixFactorPoint> mixFactorPoints = mSoundInfo.getMixFactorPoints();
                float position = Utils.ms2s(mListener.getCurrentPosition());
                Music.MixFactorPoint oldFactorPoint = null;
                Music.MixFactorPoint newFactorPoint = null;
                if (mixFactorPoints != null && mixFactorPoints.size() > 1) {
                    Music.MixFactorPoint previous = null;
                    for (int i = 0; i < mixFactorPoints.size(); i++) {
                        if (position < mixFactorPoints.get(i).time + Utils.ms2s(mSoundInfo.getStart())) {
                            newFactorPoint = mixFactorPoints.get(i);
                            // The lower bound stays null when the playhead falls before the first
                            // point, so that point's own factor is used.
                            oldFactorPoint = previous;
                            break;
                        }
                        previous = mixFactorPoints.get(i);
                    }
                    if (oldFactorPoint != null && newFactorPoint != null) {
                        mOldVolume = (int) (oldFactorPoint.factor + (newFactorPoint.factor - oldFactorPoint.factor) * ((position - Utils.ms2s(mSoundInfo.getStart()) - oldFactorPoint.time) / (newFactorPoint.time - oldFactorPoint.time)));
                    } else if (oldFactorPoint != null) {
                        mOldVolume = oldFactorPoint.factor;
                    } else if (newFactorPoint != null) {
                        mOldVolume = newFactorPoint.factor;
                    } else {
                        mOldVolume = mSoundInfo.getMixFactor();
                    }
                } else if (mixFactorPoints != null && mixFactorPoints.size() > 0) {
                    // A single keyframe gives its factor whatever the playhead position.
                    mOldVolume = mixFactorPoints.get(0).factor;
                } else {
                    mOldVolume = mSoundInfo.getMixFactor();
                }
                mSbVolume.setProportion(1F);
                mSbVolume.setProgress(mOldVolume);
                if (isPad) {
                    tvPositionVolume.setText(Integer.toString(mOldVolume));
                }
            }
        } else if (mMode == EditStaticCode.MODE_SPINDLE) {
            if (mScene == null) {
                mScene = mListener.getCurrentScene();
            }
            MediaObject object = mScene.getAllMedia().get(0);
            mOldVolume = object.getMixFactor();
            mOldFadeIn = object.getAudioFadeIn();
            mOldFadeOut = object.getAudioFadeOut();
            mSbVolume.setProportion(1F);
            mSbVolume.setProgress(mOldVolume);
            mSbFadeIn.setProgress((int) (mOldFadeIn / MAX_AUDIO_FADE * mSbFadeIn.getMax()));
            mSbFadeOut.setProgress((int) (mOldFadeOut / MAX_AUDIO_FADE * mSbFadeOut.getMax()));
            if (isPad) {
                tvPositionVolume.setText(Integer.toString(mOldVolume));
                tvPositionVolumeIn.setText(Float.toString(mOldFadeIn));
                tvPositionVolumeOut.setText(Float.toString(mOldFadeOut));
            }
        } else if (mMode == EditStaticCode.MODE_TEXT_STICKER) {
            if (mStickerInfo != null) {
                List<Music> audios = mStickerInfo.getList().get(0).getAudioList();
                if (audios != null && audios.size() > 0) {
                    Music object = audios.get(0);
                    List<Music.MixFactorPoint> mixFactorPoints = object.getMixFactorPoints();
                    float position = Utils.ms2s(mListener.getCurrentPosition());
                    Music.MixFactorPoint oldFactorPoint = null;
                    Music.MixFactorPoint newFactorPoint = null;
                    if (mixFactorPoints != null && mixFactorPoints.size() > 1) {
                        Music.MixFactorPoint previous = null;
                        for (int i = 0; i < mixFactorPoints.size(); i++) {
                            if (position < mixFactorPoints.get(i).time + Utils.ms2s(mStickerInfo.getStart())) {
                                newFactorPoint = mixFactorPoints.get(i);
                                oldFactorPoint = previous;
                                break;
                            }
                            previous = mixFactorPoints.get(i);
                        }

                        if (oldFactorPoint != null && newFactorPoint != null) {
                            mOldVolume = (int) (oldFactorPoint.factor + (newFactorPoint.factor - oldFactorPoint.factor) * ((position - Utils.ms2s(mStickerInfo.getStart()) - oldFactorPoint.time) / (newFactorPoint.time - oldFactorPoint.time)));
                        } else if (oldFactorPoint != null) {
                            mOldVolume = oldFactorPoint.factor;
                        } else if (newFactorPoint != null) {
                            mOldVolume = newFactorPoint.factor;
                        } else {
                            mOldVolume = object.getMixFactor();
                        }
                    } else if (mixFactorPoints != null && mixFactorPoints.size() > 0) {
                        mOldVolume = mixFactorPoints.get(0).factor;
                    } else {
                        mOldVolume = object.getMixFactor();
                    }
                    mSbVolume.setProportion(1F);
                    mSbVolume.setProgress(mOldVolume);
                    if (isPad) {
                        tvPositionVolume.setText(Integer.toString(mOldVolume));
                    }
                }
            }
        }
        //可设置渐显渐隐
        int visibility = (mMode == EditStaticCode.MODE_SPINDLE || mMode == EditStaticCode.MODE_PIP) ? View.VISIBLE : View.GONE;
        if (visibility == View.VISIBLE) {
            if (isPad) {
                mLlfadeInOut.setVisibility(View.VISIBLE);
            } else {
                $(R.id.menu).setVisibility(View.VISIBLE);
                // Keeps the tab highlight in step with whichever panel is already showing.
                setVolumeAndFadeinoutUI(mLlVolume.getVisibility() == View.VISIBLE);
            }
        } else {
            $(R.id.menu).setVisibility(View.GONE);
            mLlVolume.setVisibility(View.VISIBLE);
            mLlfadeInOut.setVisibility(View.GONE);
        }

    }

    /**
     * 拼图单独音乐
     */
    public void setMode(int mode, CollageInfo collageInfo) {
        mSoundInfo = null;
        mMode = mode;
        mMediaObject = null;
        mStickerInfo = null;
        mCollageInfo = collageInfo;
        mMediaObject = mCollageInfo.getMediaObject();
        if (mSbVolume != null && mSbFadeIn != null && mSbFadeOut != null) {
            if (isPad) {
                mLlfadeInOut.setVisibility(View.VISIBLE);
            } else {
                $(R.id.menu).setVisibility(View.VISIBLE);
                setVolumeAndFadeinoutUI(mLlVolume.getVisibility() == View.VISIBLE);
            }
            // Sliders and snapshot are loaded only once the bars exist; before that only the
            // target is stored.
            reset();
            mOldVolume = mMediaObject.getMixFactor();
            mOldFadeIn = mMediaObject.getAudioFadeIn();
            mOldFadeOut = mMediaObject.getAudioFadeOut();
            mSbVolume.setProportion(1F);
            mSbVolume.setProgress(mOldVolume);
            mSbFadeIn.setProgress((int) (mOldFadeIn / MAX_AUDIO_FADE * mSbFadeIn.getMax()));
            mSbFadeOut.setProgress((int) (mOldFadeOut / MAX_AUDIO_FADE * mSbFadeOut.getMax()));
        }
        if (isPad) {
            tvPositionVolume.setText(Integer.toString(mOldVolume));
            tvPositionVolumeIn.setText(Float.toString(mOldFadeIn));
            tvPositionVolumeOut.setText(Float.toString(mOldFadeOut));
        }

    }

    /**
     * data must not be null. The snapshot comes from the first audio of its first item, and with
     * no audios the reset defaults remain.
     */
    public void setSticker(int mode, StickerInfo data) {
        mSoundInfo = null;
        mMode = mode;
        mMediaObject = null;
        mCollageInfo = null;
        mStickerInfo = data;
        if (mSbVolume != null && mSbFadeIn != null && mSbFadeOut != null) {
            reset();
            List<Music> audioList = data.getList().get(0).getAudioList();
            if (audioList != null && audioList.size() > 0) {
                Music audio = audioList.get(0);
                mOldVolume = audio.getMixFactor();
                mOldFadeIn = audio.getFadeInTime();
                mOldFadeOut = audio.getFadeOutTime();
                mSbVolume.setProportion(1F);
                mSbVolume.setProgress(mOldVolume);
                mSbFadeIn.setProgress((int) (mOldFadeIn / MAX_AUDIO_FADE * mSbFadeIn.getMax()));
                mSbFadeOut.setProgress((int) (mOldFadeOut / MAX_AUDIO_FADE * mSbFadeOut.getMax()));
            }
        }
        if (isPad) {
            tvPositionVolume.setText(Integer.toString(mOldVolume));
            tvPositionVolumeIn.setText(Float.toString(mOldFadeIn));
            tvPositionVolumeOut.setText(Float.toString(mOldFadeOut));
        }

    }

    /**
     * Drops every target reference so that a later visit starts only from a setter. Any undo step
     * recorded in this visit is kept.
     */
    private void onSure() {
        mScene = null;
        mMediaObject = null;
        mSoundInfo = null;
        mStickerInfo = null;
        mListener.onSure(false);
    }

    @Override
    public int onBackPressed() {

        // A revert happens only if a slider was touched in this visit; otherwise the values were
        // never changed.
        if (mIsChange) {
            if (mStepSaved)
                mListener.getParamHandler().onDeleteStep();
            if (mMode == EditStaticCode.MODE_SPINDLE) {
                if (mScene != null) {
                    MediaObject object = mScene.getAllMedia().get(0);
                    object.setMixFactor(mOldVolume);
                    object.setAudioFadeIn(mOldFadeIn);
                    object.setAudioFadeOut(mOldFadeOut);
                }
                // Called even without a cached scene, so the host reapplies whatever factor is
                // current.
                mListener.onOriginalMixFactor();
            } else if (mMode == EditStaticCode.MODE_AUDIO) {
                if (mSoundInfo != null) {//单独音乐
                    // Only the mix factor is written back to a separate sound.
                    mSoundInfo.setMixFactor(mOldVolume);
                } else {
                    mListener.getParamHandler().setFactor(mOldVolume);
                    // Restores the mute state that the drag may have switched.
                    mListener.getParamHandler().setMute(mOldMute);
                    mListener.onOriginalMixFactor();
                }
            } else if (mMode == EditStaticCode.MODE_PIP) {
                if (mMediaObject != null) {
                    mMediaObject.setMixFactor(mOldVolume);
                    mMediaObject.setAudioFadeIn(mOldFadeIn);
                    mMediaObject.setAudioFadeOut(mOldFadeOut);
                    mMediaObject.refresh();
                }

            } else if (mMode == EditStaticCode.MODE_TEXT_STICKER) {//贴纸

                if (mStickerInfo != null) {
                    List<Music> audios = mStickerInfo.getList().get(0).getAudioList();
                    if (audios != null && audios.size() > 0) {
                        for (Music audio : audios) {
                            // Every audio of the sticker gets the single saved volume, which was
                            // taken from its first audio. Only the volume is written back.
                            audio.setMixFactor(mOldVolume);
                        }
                    }
                }

            }
        }
        // Clears the targets just as onSure does, then closes the fragment through the same host
        // callback.
        mScene = null;
        mMediaObject = null;
        mSoundInfo = null;
        mStickerInfo = null;
        mListener.onSure(false);
        return -1;
    }

}
