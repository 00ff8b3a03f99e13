package com.pelvovik.fragment;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.listener.OnEditMenuListener;
import com.pelvovik.listener.PreviewPositionListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.ui.EditMenuView;
import com.pelvovik.ui.HorizontalEditMenuView;
import com.alvaza.models.MediaObject;

/**
 * 主编辑界面
 */
public class EditMenuFragment extends BaseFragment implements View.OnClickListener, PreviewPositionListener {


    private OnEditMenuListener mListener;


    private LinearLayout mLlMenuEdit;


    private VideoHandlerListener mHandleListener;


    private LinearLayout mLlMenu3Sticker;
    private LinearLayout mLlMenu3Anim;
    private LinearLayout mLlMenu3Beauty;
    private LinearLayout mLlMenu3Text;
    private LinearLayout mLlMenu3Speed;

    private LinearLayout mLlMenu3TextTemplate;
    private LinearLayout mLlMenu3Particle;
    private LinearLayout mLlMenu3Morph;
    private LinearLayout mLlMenu3Effect;
    private LinearLayout mLlMenu3Filter;
    private LinearLayout mLlMenu3PIP;
    private LinearLayout mLlMenu3Watermark;
    private LinearLayout mLlMenu3Volume;

    private LinearLayout mLlMenu3Audio;
    private LinearLayout mLlMenu3Segment;
    private LinearLayout mLlMenu3Edit;
    private LinearLayout mLlMenu3DELAMDCOPY;

    /**
     * Code of the menu now shown. Sub-menus use the codes set in onClickEdit, such as 51 for speed
     * and 53 for edit.
     */
    private int mCurrentMenu = 0;
    /**
     * Starts at 1. Each sub-menu opened from the edit panel raises it by one before onClickMenu
     * reads it.
     */
    private int mCurrentLevel = 1;


    private ImageView mBtnCancel2;
    private ImageView mBtnCancel3;
    private ImageView mBtnCancel4;

    /**
     * Used only when isPad is false.
     */
    private EditMenuView mBtnMorph;
    /**
     * Chooses between the pad views, which have highlights and slide animations, and the phone
     * views.
     */
    private boolean isPad = false;
    private HorizontalEditMenuView mPadBtnCancel2;
    private HorizontalEditMenuView mPadBtnCancel3;
    private HorizontalEditMenuView mPadBtnCancel4;

    /**
     * Handles text-panel buttons. Returns true when the id belongs to this panel, false otherwise,
     * so the caller can try the next panel.
     */
    private boolean onClickText(int id) {
        {
            // On pad, all text buttons are cleared first, so only the button highlighted below
            // stays marked.
            if (isPad) {
                onClickText();
            }
            if (id == R.id.btn_new_text) {
                mListener.onNewText();
                if (isPad)
                    ((HorizontalEditMenuView) $(R.id.btn_new_text)).
                            setBackground(true);
                return true;
            } else if (id == R.id.btn_identify_subtitles) {
                mListener.onIdentifySubtitles();
            } else if (id == R.id.btn_identify_lyrics) {
                mListener.onIdentifyLyrics();
            } else if (id == R.id.btn_sticker) {
                mListener.onNewSticker();
                if (isPad)
                    ((HorizontalEditMenuView) $(R.id.btn_sticker)).
                            setBackground(true);
            } else if (id == R.id.btn_subtitle_template) {
                mListener.onSubtitleTemplate();
                if (isPad) {
                    ((HorizontalEditMenuView) $(R.id.btn_subtitle_template)).
                            setBackground(true);
                }
            } else {
                return false;
            }
            return true;
        }
    }

    /**
     * Clears the pad highlight on every text-panel button. Each id must exist in the pad layout,
     * since the lookup result is cast and used directly.
     */
    private void onClickText() {

        ((HorizontalEditMenuView) $(R.id.btn_new_text_add)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_subtitle_template)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_sticker)).setBackground(false);

        ((HorizontalEditMenuView) $(R.id.btn_text_to_speech)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_text_unified_setting)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_text_batch_edit)).setBackground(false);

        ((HorizontalEditMenuView) $(R.id.btn_new_text)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_graffiti)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_doodle)).setBackground(false);
    }

    /**
     * Handles audio-panel buttons with the same rule: true when handled, false to let another
     * panel try the id.
     */
    private boolean onClickAudio(int id) {

        {
            // On pad, highlights are reset before the clicked button is marked. Reversing the
            // order would clear the new highlight.
            if (isPad)
                onClickAudio();
            if (id == R.id.btn_sound_effects) {
                mListener.onSoundEffects();

                if (isPad)
                    ((HorizontalEditMenuView) $(R.id.btn_sound_effects)).setBackground(true);
            } else if (id == R.id.btn_voice_volume) {
                mListener.onVolume();
            } else if (id == R.id.btn_music_many) {
                mListener.onMusicMany();
                if (isPad)
                    ((HorizontalEditMenuView) $(R.id.btn_music_many)).setBackground(true);
            } else if (id == R.id.btn_kadian) {
                mListener.onKadian();
                if (isPad)
                    ((HorizontalEditMenuView) $(R.id.btn_kadian)).setBackground(true);
            } else if (id == R.id.btn_extract_music) {
                mListener.onExtractMusic();
                if (isPad)
                    ((HorizontalEditMenuView) $(R.id.btn_extract_music)).setBackground(true);
            } else if (id == R.id.btn_sound_changer) {
                mListener.onVoiceChanger();
                if (isPad)
                    ((HorizontalEditMenuView) $(R.id.btn_sound_changer)).setBackground(true);
            }
            else if (id == R.id.btn_audio) {
                mListener.onAudio();
                if (isPad)
                    ((HorizontalEditMenuView) $(R.id.btn_audio)).setBackground(true);
            } else if (id == R.id.btn_audio_volume) {
                mListener.onVolume();
                if (isPad)
                    ((HorizontalEditMenuView) $(R.id.btn_audio_volume)).setBackground(true);
            } else if (id == R.id.btn_audio_dilute) {
                mListener.onAudioDilute();
                if (isPad)
                    ((HorizontalEditMenuView) $(R.id.btn_audio_dilute)).setBackground(true);
            } else if (id == R.id.btn_audio_split) {
                // Split, delete, copy and voice volume act at once and get no highlight.
                mListener.onSplit();
            } else if (id == R.id.btn_audio_planted_point) {
                mListener.onKadian();
                if (isPad)
                    ((HorizontalEditMenuView) $(R.id.btn_audio_planted_point)).setBackground(true);
            } else if (id == R.id.btn_audio_delete) {
                mListener.onDelete();
            } else if (id == R.id.btn_audio_equalizer) {
                if (isPad)
                    ((HorizontalEditMenuView) $(R.id.btn_audio_equalizer)).setBackground(true);
                mListener.onEqualizer();
            } else if (id == R.id.btn_audio_change) {
                mListener.onVoiceChanger();
                if (isPad)
                    ((HorizontalEditMenuView) $(R.id.btn_audio_change)).setBackground(true);
            } else if (id == R.id.btn_audio_noise) {
                mListener.onNoise();
                if (isPad)
                    ((HorizontalEditMenuView) $(R.id.btn_audio_noise)).setBackground(true);
            } else if (id == R.id.btn_audio_speed) {
                mListener.onSpeedConventional();
                if (isPad)
                    ((HorizontalEditMenuView) $(R.id.btn_audio_speed)).setBackground(true);
            } else if (id == R.id.btn_audio_copy) {
                mListener.onCopy();
            } else {
                return false;
            }
            return true;
        }
    }

    /**
     * Clears the pad highlight on every audio-panel button.
     */
    public void onClickAudio() {

        ((HorizontalEditMenuView) $(R.id.btn_audio_copy)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_audio_speed)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_audio_noise)).setBackground(false);

        ((HorizontalEditMenuView) $(R.id.btn_audio_change)).setBackground(false);

        ((HorizontalEditMenuView) $(R.id.btn_audio_equalizer)).setBackground(false);

        ((HorizontalEditMenuView) $(R.id.btn_audio_delete)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_audio_split)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_audio_planted_point)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_audio_dilute)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_audio_volume)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_audio)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_sound_changer)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_extract_music)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_kadian)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_music_many)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_voice_volume)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_sound_effects)).setBackground(false);
    }

    /**
     * Handles edit-panel buttons. Buttons that open a sub-menu set mCurrentMenu and raise
     * mCurrentLevel by one. Other buttons call the listener directly. Returns false for ids
     * outside this panel.
     */
    private boolean onClickEdit(int id) {

        {
            if (isPad) {
                onClickEdit();
                // On pad, an open popup is hidden before any action, so the new action starts with
                // no popup.
                mListener.setPopupHide();
            }
            if (id == R.id.btn_split) {
                mListener.onSplit();
            } else if (id == R.id.btn_export_frame) {
                // Frame export goes straight to the editor, not through mListener.
                mHandleListener.getEditor().shotFrame();
            } else if (id == R.id.btn_transition) {
                mListener.onTransition();
            } else if (id == R.id.btn_shake) {
                mListener.onAntiShake();
            } else if (id == R.id.btn_speed) {
                // The pre-increment passes the new level and stores it at the same time. Each
                // sub-menu opened from here goes one level deeper.
                mCurrentMenu = 51;
                onClickMenu(mCurrentMenu, ++mCurrentLevel);
            } else if (id == R.id.btn_volume) {
                mCurrentMenu = 62;
                onClickMenu(mCurrentMenu, ++mCurrentLevel);
                // Runs after the volume menu is shown, so the volume state is refreshed in the
                // visible menu.
                setVolume();
            } else if (id == R.id.btn_anim) {
                mCurrentMenu = 52;
                onClickMenu(mCurrentMenu, ++mCurrentLevel);
            } else if (id == R.id.btn_morph) {
                // Here the level is raised on its own line because setMorph runs before
                // onClickMenu shows the menu.
                mCurrentMenu = 70;
                mCurrentLevel++;
                setMorph();
                onClickMenu(mCurrentMenu, mCurrentLevel);
                // On pad the morph button is not touched, so it keeps its selected state.
                if (!isPad)
                    mBtnMorph.setSelected(false);
                // The morph listener call comes after the menu is shown and is made on both pad
                // and phone.
                mListener.onMorph(2);
            } else if (id == R.id.btn_delete) {
                mListener.onDelete();
            } else if (id == R.id.btn_panorama) {
                mListener.onPanorama();
            } else if (id == R.id.btn_keying) {
                mCurrentMenu = 67;
                onClickMenu(67, ++mCurrentLevel);
            } else if (id == R.id.btn_picture_duration) {
                mListener.onPictureDuration();
                if (isPad)
                    ((HorizontalEditMenuView) $(R.id.btn_picture_duration)).setBackground(true);
            }
            else if (id == R.id.btn_edit) {
                // Reads the first media of the current scene to decide whether rotation is
                // enabled. The scene must hold at least one media object here.
                setRotateEnabled((MediaObject) (mHandleListener.getCurrentScene().getAllMedia().get(0)));
                mCurrentMenu = 53;
                onClickMenu(53, ++mCurrentLevel);
            } else if (id == R.id.btn_switch_pip) {
                mListener.onSwitchPIP();
            } else if (id == R.id.btn_blurry) {
                mListener.onBlurry();
                if (isPad)
                    ((HorizontalEditMenuView) $(R.id.btn_blurry)).setBackground(true);
            } else if (id == R.id.btn_replace) {
                mListener.onReplace();
                if (isPad)
                    ((HorizontalEditMenuView) $(R.id.btn_replace)).setBackground(true);
            } else if (id == R.id.btn_audio_separate) {
                mListener.audioSeparate();
            } else if (id == R.id.btn_filter) {
                mListener.onFilter();
                if (isPad)
                    ((HorizontalEditMenuView) $(R.id.btn_filter)).setBackground(true);
            } else if (id == R.id.btn_adjust) {
                mListener.onAdjust();
                if (isPad)
                    ((HorizontalEditMenuView) $(R.id.btn_adjust)).setBackground(true);
            } else if (id == R.id.btn_equalizer) {
                mListener.onEqualizer();
                if (isPad)
                    ((HorizontalEditMenuView) $(R.id.btn_equalizer)).setBackground(true);
            } else if (id == R.id.btn_background) {
                mCurrentMenu = 66;
                onClickMenu(66, ++mCurrentLevel);
            } else if (id == R.id.btn_mask) {
                mListener.onMask();
                if (isPad)
                    ((HorizontalEditMenuView) $(R.id.btn_mask)).setBackground(true);
            } else if (id == R.id.btn_alpha) {
                mListener.onAlpha();
                if (isPad)
                    ((HorizontalEditMenuView) $(R.id.btn_alpha)).setBackground(true);
            } else if (id == R.id.btn_noise) {
                mListener.onNoise();
                if (isPad)
                    ((HorizontalEditMenuView) $(R.id.btn_noise)).setBackground(true);
            } else if (id == R.id.btn_beauty) {
                // Beauty behaves differently by device. Pad calls the listener directly and
                // highlights the button. Phone opens sub-menu 68 one level deeper instead.
                if (isPad) {
                    mListener.onBeauty(true);
                    if (isPad)
                        ((HorizontalEditMenuView) $(R.id.btn_beauty)).setBackground(true);
                } else {
                    mCurrentMenu = 68;
                    onClickMenu(68, ++mCurrentLevel);
                }
            } else if (id == R.id.btn_voice_change) {
                mListener.onVoiceChanger();
                if (isPad)
                    ((HorizontalEditMenuView) $(R.id.btn_voice_change)).setBackground(true);
            } else if (id == R.id.btn_copy) {
                mListener.onCopy();
            } else if (id == R.id.btn_text) {
                mListener.onText();
            } else if (id == R.id.btn_upside_down) {
                mListener.onUpsideDown();
            } else if (id == R.id.btn_freeze) {
                mListener.onFreeze();
            } else {
                return false;
            }
            return true;
        }
    }

    /**
     * Clears the pad highlight on every edit-panel button, then updates which edit buttons are
     * enabled.
     */
    public void onClickEdit() {
        ((HorizontalEditMenuView) $(R.id.btn_freeze)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_upside_down)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_text)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_copy)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_voice_change)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_beauty)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_noise)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_alpha)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_mask)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_background)).setBackground(false);

        ((HorizontalEditMenuView) $(R.id.btn_adjust)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_equalizer)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_filter)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_replace)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_audio_separate)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_switch_pip)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_edit)).setBackground(false);

        ((HorizontalEditMenuView) $(R.id.btn_picture_duration)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_blurry)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_keying)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_delete)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_panorama)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_anim)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_blurry)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_volume)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_shake)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_speed)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_transition)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_split)).setBackground(false);

        ((HorizontalEditMenuView) $(R.id.btn_export_frame)).setBackground(false);


        // Runs after the highlights are reset, so enabling is applied to buttons already in the
        // neutral state.
        editEnabled();
    }

    /**
     * Handles volume-panel buttons. Returns false for ids outside this panel.
     */
    private boolean onClickVolume(int viewId) {
        {

            if (isPad)
                onClickVolume();
            if (viewId == R.id.rl_volume) {
                // On pad, the volume entry is shown as pressed by disabling its label and icon and
                // swapping its background. The reset method below restores all three.
                if (isPad) {
                    $(R.id.tv_volume).setEnabled(false);
                    $(R.id.btn_volume_volume).setEnabled(false);
                    $(R.id.rl_volume).setBackgroundResource(R.drawable.pad_menu_btn_bg);
                }
                mListener.onVolume();
            } else if (viewId == R.id.btn_volume_mute) {
                mListener.onMute();
                // After a mute toggle the volume display is refreshed at once.
                setVolume();
            } else if (viewId == R.id.btn_volume_voice) {
                mListener.onVoiceChanger();
                if (isPad)
                    ((HorizontalEditMenuView) $(R.id.btn_volume_voice)).setBackground(true);
            } else {
                return false;
            }
            return true;
        }
    }

    /**
     * Undoes the pad pressed state of the volume entry and clears the other volume-panel
     * highlights.
     */
    public void onClickVolume() {
        $(R.id.tv_volume).setEnabled(true);
        $(R.id.btn_volume_volume).setEnabled(true);
        $(R.id.rl_volume).setBackgroundResource(R.drawable.pad_menu_btn);
        ((HorizontalEditMenuView) $(R.id.btn_volume_mute)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_volume_voice)).setBackground(false);
    }

    /**
     * Slides the menu container in on pad. Called on every menu change, even when the level does
     * not change.
     */
    private void padShowMenu() {
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_left_from_right);
        View rl_menu = mRoot.findViewById(R.id.rl_menu);
        rl_menu.startAnimation(animation);
    }

    /**
     * Slides the visible pad sub-panel out, with the cancel row where it applies. Panels that are
     * not visible are left untouched.
     */
    private void padHideMenu() {
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_right_to_left);
        // This check is a separate if, not part of the chain below. When the speed panel is
        // visible, it animates along with whichever later panel is visible first.
        if (mLlMenu3Speed.getVisibility() == View.VISIBLE) {
            $(R.id.rl_cancel).startAnimation(animation);
            mLlMenu3Speed.startAnimation(animation);
        }
        // Only the first visible panel in this order gets the slide animation. The edit panel
        // branch animates the panel alone and leaves rl_cancel still.
        if (mLlMenu3Beauty.getVisibility() == View.VISIBLE) {
            $(R.id.rl_cancel).startAnimation(animation);
            mLlMenu3Beauty.startAnimation(animation);
        } else if (mLlMenu3Anim.getVisibility() == View.VISIBLE) {
            $(R.id.rl_cancel).startAnimation(animation);
            mLlMenu3Anim.startAnimation(animation);
        } else if (mLlMenu3Segment.getVisibility() == View.VISIBLE) {
            $(R.id.rl_cancel).startAnimation(animation);
            mLlMenu3Segment.startAnimation(animation);
        } else if (mLlMenu3Edit.getVisibility() == View.VISIBLE) {
            mLlMenu3Edit.startAnimation(animation);
        } else if (mLlMenu3Text.getVisibility() == View.VISIBLE) {
            $(R.id.rl_cancel).startAnimation(animation);
            mLlMenu3Text.startAnimation(animation);
        } else if (mLlMenu3Sticker.getVisibility() == View.VISIBLE) {
            $(R.id.rl_cancel).startAnimation(animation);
            mLlMenu3Sticker.startAnimation(animation);
        } else if (mLlMenu3Audio.getVisibility() == View.VISIBLE) {
            $(R.id.rl_cancel).startAnimation(animation);
            mLlMenu3Audio.startAnimation(animation);
        } else if (mLlMenu3DELAMDCOPY.getVisibility() == View.VISIBLE) {
            $(R.id.rl_cancel).startAnimation(animation);
            mLlMenu3DELAMDCOPY.startAnimation(animation);
        } else if (mLlMenu3PIP.getVisibility() == View.VISIBLE) {
            $(R.id.rl_cancel).startAnimation(animation);
            mLlMenu3PIP.startAnimation(animation);
        } else if (mLlMenu3Filter.getVisibility() == View.VISIBLE) {
            $(R.id.rl_cancel).startAnimation(animation);
            mLlMenu3Filter.startAnimation(animation);
        } else if (mLlMenu3Volume.getVisibility() == View.VISIBLE) {
            $(R.id.rl_cancel).startAnimation(animation);
            mLlMenu3Volume.startAnimation(animation);
        } else if (mLlMenu3Watermark.getVisibility() == View.VISIBLE) {
            $(R.id.rl_cancel).startAnimation(animation);
            mLlMenu3Watermark.startAnimation(animation);
        } else if (mLlMenu3Effect.getVisibility() == View.VISIBLE) {
            $(R.id.rl_cancel).startAnimation(animation);
            mLlMenu3Effect.startAnimation(animation);
        } else if (mLlMenu3TextTemplate.getVisibility() == View.VISIBLE) {
            $(R.id.rl_cancel).startAnimation(animation);
            mLlMenu3TextTemplate.startAnimation(animation);
        } else if (mLlMenu3Particle.getVisibility() == View.VISIBLE) {
            $(R.id.rl_cancel).startAnimation(animation);
            mLlMenu3Particle.startAnimation(animation);
        } else if (mLlMenu3Morph.getVisibility() == View.VISIBLE) {
            $(R.id.rl_cancel).startAnimation(animation);
            mLlMenu3Morph.startAnimation(animation);
        }


    }

    /**
     * Sets only the menu code. The level is left unchanged.
     */
    public void setCurrentMenu(int cmd, int remove) {
        mCurrentMenu = cmd;
    }

    /**
     * Shows the menu for code viewId at the given level. The level decides which cancel button is
     * visible.
     */
    public void onClickMenu(int viewId, int level) {
        mCurrentMenu = viewId;
        if (isPad)
            padShowMenu();

        // The menu code and the level are both stored before the null check. A call made before
        // the layout is bound still changes the state, and on pad it still starts the slide-in
        // animation.
        mCurrentLevel = level;
        // Without the edit menu layout there is nothing to show, so the cancel buttons are left as
        // they were.
        if (this.mLlMenuEdit == null) {
            Log.e(TAG, "mLlMenuEdit=====null: ");
            return;
        }
        showMenu();


        // Exactly one of the three cancel buttons stays visible. The pad and phone sets are
        // separate views chosen by isPad.
        if (isPad) {
            if (level == 3) {
                mPadBtnCancel2.setVisibility(View.GONE);
                mPadBtnCancel3.setVisibility(View.VISIBLE);
                mPadBtnCancel4.setVisibility(View.GONE);
            } else if (level == 4) {
                mPadBtnCancel2.setVisibility(View.GONE);
                mPadBtnCancel3.setVisibility(View.GONE);
                mPadBtnCancel4.setVisibility(View.VISIBLE);
            } else {
                mPadBtnCancel2.setVisibility(View.VISIBLE);
                mPadBtnCancel3.setVisibility(View.GONE);
                mPadBtnCancel4.setVisibility(View.GONE);
            }

        } else {
            if (level == 3) {
                mBtnCancel2.setVisibility(View.GONE);
                mBtnCancel3.setVisibility(View.VISIBLE);
                mBtnCancel4.setVisibility(View.GONE);
            } else if (level == 4) {
                mBtnCancel2.setVisibility(View.GONE);
                mBtnCancel3.setVisibility(View.GONE);
                mBtnCancel4.setVisibility(View.VISIBLE);
            } else {
                mBtnCancel2.setVisibility(View.VISIBLE);
                mBtnCancel3.setVisibility(View.GONE);
                mBtnCancel4.setVisibility(View.GONE);
            }


        }
    }


}
