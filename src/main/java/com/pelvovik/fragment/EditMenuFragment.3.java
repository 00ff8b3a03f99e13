package com.pelvovik.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.listener.OnEditMenuListener;
import com.pelvovik.listener.PreviewPositionListener;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.ui.EditMenuView;
import com.pelvovik.ui.HorizontalEditMenuView;
import com.alvaza.base.lib.ui.ExtTextView;
import com.alvaza.models.MediaObject;

/**
 * Tracks a menu stack of up to four levels. mCurrentMenu holds a numeric menu code and
 * mCurrentLevel holds its depth. The cancel buttons numbered 2 to 4 each step back one level.
 */
public class EditMenuFragment extends BaseFragment implements View.OnClickListener, PreviewPositionListener {
    /**
     * 编辑菜单
     */
    private LinearLayout mLlMenuEdit;
    /**
     * 音频菜单
     */
    private LinearLayout mLlMenuAudio;
    /**
     * 文字菜单
     */
    private LinearLayout mLlMenuText;
    /**
     * 画中画
     */
    private LinearLayout mLlMenuPIP;
    /**
     * 特效
     */
    private LinearLayout mLlMenuEffect;
    /**
     * 滤镜
     */
    private LinearLayout mLlMenuFilter;
    /**
     * 美颜
     */
    private LinearLayout mLlMenu3Beauty;

    /**
     * 背景
     */
    private LinearLayout mLlMenuBackground;

    /**
     * 画面比例
     */
    private LinearLayout mLlMenuProportion;

    /**
     * 水印
     */
    private LinearLayout mLlMenuWatermark;

    /**
     * 子菜单3
     */
    private LinearLayout mLlMenu3Speed, mLlMenu3Anim, mLlMenu3Segment, mLlMenu3Edit, mLlMenu3Text, mLlMenu3Sticker, mLlMenu3Audio, mLlMenu3PIP;
    private LinearLayout mLlMenu3Particle, mLlMenu3Volume, mLlMenu3Filter,
            mLlMenu3Watermark, mLlMenu3Effect, mLlMenu3TextTemplate, mLlMenu3Morph;
    private LinearLayout mLlMenu3DELAMDCOPY;

    private EditMenuView mBtnAdd3;
    private EditMenuView mBtnMorph;
    private EditMenuView mBtnMorphImport;
    private EditMenuView mBtnMorphLeft;
    private EditMenuView mBtnMorphRight;
    private HorizontalEditMenuView mBtnPadMorph;
    private HorizontalEditMenuView mBtnPadMorphImport;
    private HorizontalEditMenuView mBtnPadMorphLeft;
    private HorizontalEditMenuView mBtnPadMorphRight;
    private EditMenuView mBtnVolumeMute;
    private CollageInfo mCollageInfo;
    private HorizontalEditMenuView mHBtnAdd3;
    private HorizontalEditMenuView mHBtnVolumeMute;
    private HorizontalEditMenuView mHTvPipBind;
    private HorizontalEditMenuView mHTvTextBind;
    private HorizontalEditMenuView mHTvTextTemplateBind;
    private OnEditMenuListener mListener;
    private EditMenuView mTvPipBind;
    private EditMenuView mTvTextBind;
    private EditMenuView mTvTextTemplateBind;
    private ExtTextView mTvVolume;

    /**
     * 自定义的标记
     */
    private int mSpecialMark = 0;
    /**
     * 当前菜单
     */
    private int mCurrentMenu = 0;
    /**
     * Starts at 1 for the main menu. Each sub-menu opened from the PIP handler raises it by one
     * before onClickMenu sees it, and the cancel paths set it back to a fixed value.
     */
    private int mCurrentLevel = 1;

    /**
     * 判断是否是平板
     */
    private boolean isPad = false;
    /**
     * Compared in onMenu so that, on a pad, only a click on a different button than the last one
     * hides the open page. The value 0 means nothing has been clicked yet.
     */
    private int mClickId = 0;// 记录点击的按钮
    /**
     * The same ids resolve to ImageView or HorizontalEditMenuView cancel buttons, and to
     * EditMenuView or HorizontalEditMenuView action buttons, depending on isPad. isPad must
     * therefore be set before this runs, and the casts must match the inflated layout. Only the
     * set for the current mode is assigned; the other set stays null.
     */
    private void initView() {
        if (isPad) {
            // 平板样式
            mPadBtnCancel2 = (HorizontalEditMenuView) $(R.id.rb_cancel_2);
            mPadBtnCancel2.setTextSize(12);
            mPadBtnCancel3 = (HorizontalEditMenuView) $(R.id.rb_cancel_3);
            mPadBtnCancel3.setTextSize(12);
            mPadBtnCancel4 = (HorizontalEditMenuView) $(R.id.rb_cancel_4);
            mPadBtnCancel4.setTextSize(12);
            mPadBtnCancel2.setOnClickListener(this);
            mPadBtnCancel3.setOnClickListener(this);
            mPadBtnCancel4.setOnClickListener(this);
        } else {
            //手机样式
            mBtnCancel2 = (ImageView) $(R.id.rb_cancel_2);
            mBtnCancel3 = (ImageView) $(R.id.rb_cancel_3);
            mBtnCancel4 = (ImageView) $(R.id.rb_cancel_4);
            mBtnCancel2.setOnClickListener(this);
            mBtnCancel3.setOnClickListener(this);
            mBtnCancel4.setOnClickListener(this);
        }
        mLlMenuEdit = (LinearLayout) $(R.id.ll_menu_edit);
        mLlMenuAudio = (LinearLayout) $(R.id.ll_menu_audio);
        mLlMenuText = (LinearLayout) $(R.id.ll_menu_text);
        mLlMenuPIP = (LinearLayout) $(R.id.ll_menu_pip);
        mLlMenuEffect = (LinearLayout) $(R.id.ll_menu_effect);
        mLlMenuFilter = (LinearLayout) $(R.id.ll_menu_filter);
        mLlMenu3Beauty = (LinearLayout) $(R.id.ll_menu_beauty);
        mLlMenuBackground = (LinearLayout) $(R.id.ll_menu_background);
        mLlMenuProportion = (LinearLayout) $(R.id.ll_menu_proportion);
        mLlMenuWatermark = (LinearLayout) $(R.id.ll_menu_watermark);

        mLlMenu3Speed = (LinearLayout) $(R.id.ll_menu3_speed);
        mLlMenu3Anim = (LinearLayout) $(R.id.ll_menu3_anim);
        mLlMenu3Segment = (LinearLayout) $(R.id.ll_menu3_segment);
        mLlMenu3Edit = (LinearLayout) $(R.id.ll_menu3_edit);
        mLlMenu3Text = (LinearLayout) $(R.id.ll_menu3_text);
        mLlMenu3Sticker = (LinearLayout) $(R.id.ll_menu3_sticker);
        mLlMenu3Audio = (LinearLayout) $(R.id.ll_menu3_audio);
        mLlMenu3DELAMDCOPY = (LinearLayout) $(R.id.ll_menu3_del_copy);
        mLlMenu3PIP = (LinearLayout) $(R.id.ll_menu3_pip);
        mLlMenu3Filter = (LinearLayout) $(R.id.ll_menu3_filter);
        mLlMenu3Volume = (LinearLayout) $(R.id.ll_menu3_volume);
        mLlMenu3Watermark = (LinearLayout) $(R.id.ll_menu3_watermark);
        mLlMenu3Effect = (LinearLayout) $(R.id.ll_menu3_effect);
        mLlMenu3TextTemplate = (LinearLayout) $(R.id.ll_menu3_text_template);
        mLlMenu3Particle = (LinearLayout) $(R.id.ll_menu3_particle);
        mLlMenu3Morph = (LinearLayout) $(R.id.ll_menu3_morph);
        if (isPad) {
            mHBtnVolumeMute = (HorizontalEditMenuView) $(R.id.btn_volume_mute);
            mHTvTextBind = (HorizontalEditMenuView) $(R.id.btn_text_binding);
            mHTvTextTemplateBind = (HorizontalEditMenuView) $(R.id.btn_text_template_binding);
            mHTvPipBind = (HorizontalEditMenuView) $(R.id.btn_pip_binding);
            mBtnPadMorph = (HorizontalEditMenuView) $(R.id.btn_morph_statue);
            mBtnPadMorphImport = (HorizontalEditMenuView) $(R.id.btn_morph_add);
            mBtnPadMorphLeft = (HorizontalEditMenuView) $(R.id.btn_subtle_left);
            mBtnPadMorphRight = (HorizontalEditMenuView) $(R.id.btn_subtle_right);
        } else {
            mBtnVolumeMute = (EditMenuView) $(R.id.btn_volume_mute);
            mTvTextBind = (EditMenuView) $(R.id.btn_text_binding);
            mTvTextTemplateBind = (EditMenuView) $(R.id.btn_text_template_binding);
            mTvPipBind = (EditMenuView) $(R.id.btn_pip_binding);
            mBtnMorph = (EditMenuView) $(R.id.btn_morph_statue);
            mBtnMorphImport = (EditMenuView) $(R.id.btn_morph_add);
            mBtnMorphLeft = (EditMenuView) $(R.id.btn_subtle_left);
            mBtnMorphRight = (EditMenuView) $(R.id.btn_subtle_right);
        }
        mTvVolume = (ExtTextView) $(R.id.tv_volume);
        if (isPad) {
            mHBtnAdd3 = (HorizontalEditMenuView) $(R.id.btn_add3);
        } else {
            mBtnAdd3 = (EditMenuView) $(R.id.btn_add3);
        }
    }

    /**
     * Only one of these two triples is assigned, chosen by isPad in initView.
     */
    private ImageView mBtnCancel2, mBtnCancel3, mBtnCancel4;
    private HorizontalEditMenuView mPadBtnCancel2, mPadBtnCancel3, mPadBtnCancel4;

    @Override
    public void onClick(View v) {
        // With no listener attached, cancel clicks change no state at all.
        if (mListener == null)
            return;
        int id = v.getId();
        if (id == R.id.rb_cancel_2) {
            //返回到编辑主界面，显示或隐藏控件
            if (isPad) {
                showPadMenu();
                mPadBtnCancel2.setVisibility(View.GONE);
            } else {
                mBtnCancel2.setVisibility(View.GONE);
            }
            // Going back to the main menu resets the code, the mark and the level together, so
            // later cancels start from a clean state.
            mCurrentMenu = 0;
            mSpecialMark = 0;
            mCurrentLevel = 1;
            mListener.onCancel();
        } else if (id == R.id.rb_cancel_3) {
            onCancelThree();
            mListener.onCancelThree();
        } else if (id == R.id.rb_cancel_4) {
            onCancelFour();
            mListener.onCancelFour();
        }
    }

    /**
     * Reads only the pad cancel buttons. It checks level 2 before 3 before 4 and returns the first
     * visible one, or 0 when none is shown.
     */
    public int getCurrentMenu() {
        if (mPadBtnCancel2.getVisibility() == View.VISIBLE) {
            return 2;
        }
        if (mPadBtnCancel3.getVisibility() == View.VISIBLE) {
            return 3;
        }
        if (mPadBtnCancel4.getVisibility() == View.VISIBLE)
            return 4;
        else
            return 0;
    }

    public void onCancelThree() {
        // Codes 0 to 2 are not level-3 codes, so nothing is changed for them.
        if (mCurrentMenu <= 2)
            return;
        mCurrentLevel = 2;
        if (isPad) {
            showPadMenu();
            padHideMenu();
            mPadBtnCancel2.setVisibility(View.VISIBLE);
            mPadBtnCancel3.setVisibility(View.GONE);
        } else {
            mBtnCancel2.setVisibility(View.VISIBLE);
            mBtnCancel3.setVisibility(View.GONE);
        }
        // Each level-3 code maps back to the code of the menu it was opened from; for example, 57
        // returns to 5 and 69 returns to 12. A code not listed keeps its value and is shown as it
        // is.
        if (mCurrentMenu == 51 || mCurrentMenu == 52 || mCurrentMenu == 67
                || mCurrentMenu == 53 || mCurrentMenu == 62 || mCurrentMenu == 66
                || mCurrentMenu == 68) {
            /**
             * 51.PIP 速度、52.PIP 动画、67.PIP 抠图
             */
            mCurrentMenu = 1;
        } else if (mCurrentMenu == 56) {
            mCurrentMenu = 2;
        } else if (mCurrentMenu == 54 || mCurrentMenu == 55 || mCurrentMenu == 65) {
            mCurrentMenu = 3;
        } else if (mCurrentMenu == 57) {
            mCurrentMenu = 5;
        } else if (mCurrentMenu == 58) {
            mCurrentMenu = 9;
        } else if (mCurrentMenu == 59) {
            mCurrentMenu = 10;
        } else if (mCurrentMenu == 60) {
            mCurrentMenu = 4;
        } else if (mCurrentMenu == 61) {
            mCurrentMenu = 6;
        } else if (mCurrentMenu == 64) {
            mCurrentMenu = 9;
        } else if (mCurrentMenu == 69) {
            mCurrentMenu = 12;
        } else if (mCurrentMenu == 70) {
            mCurrentMenu = 1;
        }
        showMenu();
    }

    /**
     * Unlike onCancelThree, this has no guard on mCurrentMenu and always sets the level to 3.
     */
    private void onCancelFour() {
        mCurrentLevel = 3;
        if (isPad) {
            showPadMenu();
            mPadBtnCancel3.setVisibility(View.VISIBLE);
            mPadBtnCancel4.setVisibility(View.GONE);
            padHideMenu();
        } else {
            mBtnCancel3.setVisibility(View.VISIBLE);
            mBtnCancel4.setVisibility(View.GONE);
        }
        // Level-4 codes go back to 1 when mSpecialMark is positive and to 60 otherwise. Any other
        // code is shown unchanged.
        if (mCurrentMenu == 51 || mCurrentMenu == 52 || mCurrentMenu == 53
                || mCurrentMenu == 62 || mCurrentMenu == 68
                || mCurrentMenu == 67 || mCurrentMenu == 70) {
            if (mSpecialMark > 0) {
                mCurrentMenu = 1;
            } else {
                mCurrentMenu = 60;
            }
        }
        showMenu();
    }


    /**
     * 处理菜单按钮点击
     *
     * @param id 按钮 id
     */
    public void onMenu(int id) {
        if (mListener == null)
            return;

        // A repeated click on the same button leaves the page open.
        if (isPad && mClickId != id) {
            mListener.onHideFragment();//点击其他按钮时隐藏页面
        }
        mClickId = id;
        // The handlers are tried in this order, and the first one that returns true ends the
        // dispatch, so an id claimed by an earlier handler never reaches a later one. On a pad,
        // some handlers reset their buttons' highlights before they check the id, so those resets
        // run for every click that gets that far.
        if (onClickVolume(id))
            return;
        if (onClickEdit(id))
            return;
        if (onClickAudio(id))
            return;
        if (onClickText(id))
            return;
        if (onClickPIP(id))
            return;
        if (onClickWatermark(id))
            return;
        if (onClickEffect(id))
            return;
        if (onClickDelAndCopy(id))
            return;
        if (onClickDoodle(id))
            return;
        if (onClickFilter(id))
            return;
        if (onClickBeauty(id))
            return;
        if (onClickProportion(id))
            return;
        if (onClickBackground(id))
            return;
        if (onClickSpeed(id))
            return;
        if (onClickSegment(id))
            return;
        if (onClickAnim(id))
            return;
        if (onClickEditThree(id))
            return;
        if (onClickTextThree(id))
            return;
        if (onClickStickerThree(id))
            return;
        if (onClickPIPThree(id))
            return;
        if (onClickTextTemplateThree(id))
            return;
        if (onParticleThree(id))
            return;
        if (onClickMorph(id))
            return;
        // This is the last fallback and it returns nothing, so an id that no handler matches is
        // simply ignored.
        onFilterThree(id);
    }

    private boolean onParticleThree(int id) {
        // Claims only the particle delete id; every other id falls through to the next handler.
        if (id == R.id.btn_particle_delete3) {
            mListener.onDelete();
            if (isPad) {
                ((HorizontalEditMenuView) $(R.id.btn_particle_delete3)).setBackground(true);
            }
            return true;
        }
        return false;
    }

    private void onFilterThree(int id) {
        // On a pad, the four filter highlights are cleared on every click that reaches here, even
        // one this method does not handle, before the matched button is highlighted.
        if (isPad) {
            onFilterThree();
        }
        if (id == R.id.btn_new_filter_add) {
            mListener.onNewFilter();
            if (isPad) {
                ((HorizontalEditMenuView) $(R.id.btn_new_filter_add)).setBackground(true);
            }
        } else if (id == R.id.btn_new_adjust_add) {
            mListener.onNewAdjust();
            if (isPad) {
                ((HorizontalEditMenuView) $(R.id.btn_new_adjust_add)).setBackground(true);
            }
        } else if (id == R.id.btn_filter3) {
            mListener.onFilter();
            if (isPad) {
                ((HorizontalEditMenuView) $(R.id.btn_filter3)).setBackground(true);
            }
        } else if (id == R.id.btn_adjust3) {
            mListener.onAdjust();
            if (isPad) {
                ((HorizontalEditMenuView) $(R.id.btn_adjust3)).setBackground(true);
            }
        } else if (id == R.id.btn_filter3_delete) {
            // Delete, copy and split act at once and set no highlight.
            mListener.onDelete();
        } else if (id == R.id.btn_filter3_copy) {
            mListener.onCopy();
        } else if (id == R.id.btn_filter3_split) {
            mListener.onSplit();
        }
    }

    private void onFilterThree() {
        ((HorizontalEditMenuView) $(R.id.btn_filter3)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_adjust3)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_new_filter_add)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_new_adjust_add)).setBackground(false);
    }

    private boolean onClickTextTemplateThree(int id) {
        // On a pad, the text and template highlights are cleared first, even when the id belongs
        // to a later handler.
        if (isPad) {
            onClickTextTemplateThree();
        }
        if (id == R.id.btn_subtitle_template_add) {
            mListener.onSubtitleTemplate();
            if (isPad) {
                ((HorizontalEditMenuView) $(R.id.btn_subtitle_template_add)).setBackground(true);
            }
        } else if (id == R.id.btn_text_template_replace) {
            mListener.onEdit();
            if (isPad) {
                ((HorizontalEditMenuView) $(R.id.btn_text_template_replace)).setBackground(true);
            }
        } else if (id == R.id.btn_text_template_text_to_speech) {
            mListener.onTemplateTextToSpeech();
            if (isPad) {
                ((HorizontalEditMenuView) $(R.id.btn_text_template_text_to_speech)).setBackground(true);
            }
        } else if (id == R.id.btn_text_template_split) {
            mListener.onSplit();
        } else if (id == R.id.btn_text_template_binding) {
            mListener.onRole();
        } else if (id == R.id.btn_text_template_copy) {
            mListener.onCopy();
        } else if (id == R.id.btn_text_template_delete) {
            mListener.onDelete();
        } else {
            return false;
        }
        return true;
    }

    private void onClickTextTemplateThree() {
        onClickText();
        ((HorizontalEditMenuView) $(R.id.btn_subtitle_template_add)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_text_template_replace)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_text_template_text_to_speech)).setBackground(false);
    }

    private boolean onClickPIPThree(int id) {
        // On a pad, every click that reaches here clears the PIP highlights and hides the popup,
        // whether or not the id is a PIP button.
        if (isPad) {
            onClickPIPThree();
            mListener.setPopupHide();
        }
        if (id == R.id.btn_pip_keying) {
            // 抠图
            mCurrentMenu = 67;
            // The prefix increment stores the deeper level before passing it, so a later cancel
            // starts from that level.
            onClickMenu(mCurrentMenu, ++mCurrentLevel);
        } else if (id == R.id.btn_new_pip_add) {
            mListener.onNewPIP();
        } else if (id == R.id.btn_pip_split) {
            mListener.onSplit();
        } else if (id == R.id.btn_pip_speed) {
            mCurrentMenu = 51;
            onClickMenu(mCurrentMenu, ++mCurrentLevel);
        } else if (id == R.id.btn_pip_volume) {
            mCurrentMenu = 62;
            onClickMenu(mCurrentMenu, ++mCurrentLevel);
            // The volume display is updated after the sub-menu has been opened.
            setVolume();
        } else if (id == R.id.btn_pip_picture_duration) {
            mListener.onPictureDuration();
            if (isPad) {
                ((HorizontalEditMenuView) $(R.id.btn_pip_picture_duration)).setBackground(true);
            }
        } else if (id == R.id.btn_pip_mixed) {
            mListener.onMixedMode();
            if (isPad) {
                ((HorizontalEditMenuView) $(R.id.btn_pip_mixed)).setBackground(true);
            }
        } else if (id == R.id.btn_pip_binding) {
            mListener.onRole();
            if (isPad) {
                ((HorizontalEditMenuView) $(R.id.btn_pip_binding)).setBackground(true);
            }
            // After the role change, the bind button is refreshed from the current collage's scene
            // binding.
            setPipBind(mListener.getCurrentCollage().isBindScene());
        } else if (id == R.id.btn_pip_shake) {
            mListener.onAntiShake();
            if (isPad) {
                ((HorizontalEditMenuView) $(R.id.btn_pip_shake)).setBackground(true);
            }
        } else if (id == R.id.btn_pip_panorama) {
            mListener.onPanorama();
            if (isPad) {
                ((HorizontalEditMenuView) $(R.id.btn_pip_panorama)).setBackground(true);
            }
        } else if (id == R.id.btn_pip_morph) {
            mCurrentMenu = 70;
            ++mCurrentLevel;
            // The level is raised and the morph buttons are set before the sub-menu is shown. On a
            // phone, the morph button is then deselected, and the listener is called with the
            // argument 2.
            setMorph();
            onClickMenu(mCurrentMenu, mCurrentLevel);
            if (!isPad) {
                mBtnMorph.setSelected(false);
            }
            mListener.onMorph(2);
        } else if (id == R.id.btn_pip_blurry) {
            mListener.onBlurry();
            if (isPad) {
                ((HorizontalEditMenuView) $(R.id.btn_pip_blurry)).setBackground(true);
            }
        } else if (id == R.id.btn_pip_mask) {
            mListener.onMask();
            if (isPad) {
                ((HorizontalEditMenuView) $(R.id.btn_pip_mask)).setBackground(true);
            }
        } else if (id == R.id.btn_pip_equalizer) {
            mListener.onEqualizer();
            if (isPad) {
                ((HorizontalEditMenuView) $(R.id.btn_pip_equalizer)).setBackground(true);
            }
        } else if (id == R.id.btn_pip_delete) {
            mListener.onDelete();
        } else if (id == R.id.btn_pip_anim) {
            mCurrentMenu = 52;
            onClickMenu(mCurrentMenu, ++mCurrentLevel);
        } else if (id == R.id.btn_pip_level) {
            mListener.onLevel();
            if (isPad) {
                ((HorizontalEditMenuView) $(R.id.btn_pip_level)).setBackground(true);
            }
        } else if (id == R.id.btn_pip_edit) {
            // Rotate is enabled from the PIP's media object before its edit sub-menu opens, so
            // mCollageInfo must be non-null here.
            setRotateEnabled(mCollageInfo.getMediaObject());
            mCurrentMenu = 53;
            onClickMenu(mCurrentMenu, ++mCurrentLevel);
        } else if (id == R.id.btn_pip_switch) {
            mListener.onSwitchSpindle();
        } else if (id == R.id.btn_pip_replace) {
            mListener.onReplace();
            if (isPad) {
                ((HorizontalEditMenuView) $(R.id.btn_pip_replace)).setBackground(true);
            }
        } else if (id == R.id.btn_pip_audio_separate) {
            mListener.audioSeparate();
        } else if (id == R.id.btn_pip_filter) {
            mListener.onFilter();
            if (isPad) {
                ((HorizontalEditMenuView) $(R.id.btn_pip_filter)).setBackground(true);
            }
        } else if (id == R.id.btn_pip_adjust) {
            mListener.onAdjust();
            if (isPad) {
                ((HorizontalEditMenuView) $(R.id.btn_pip_adjust)).setBackground(true);
            }
        } else if (id == R.id.btn_pip_alpha) {
            mListener.onAlpha();
            if (isPad) {
                ((HorizontalEditMenuView) $(R.id.btn_pip_alpha)).setBackground(true);
            }
        } else if (id == R.id.btn_pip_beauty) {
            // On a pad, beauty opens through the listener directly. On a phone it opens sub-menu
            // 68, which cancel maps back to 1.
            if (isPad) {
                mListener.onBeauty(true);
                if (isPad)
                    ((HorizontalEditMenuView) $(R.id.btn_pip_beauty)).setBackground(true);
            } else {
                // 平板Ui美颜是四级菜单，手机是三级菜单
                mCurrentMenu = 68;
                onClickMenu(mCurrentMenu, ++mCurrentLevel);
            }
        } else if (id == R.id.btn_pip_copy) {
            mListener.onCopy();
        } else if (id == R.id.btn_pip_upside_down) {
            mListener.onUpsideDown();
        } else if (id == R.id.btn_pip_noise) {
            mListener.onNoise();
            if (isPad) {
                ((HorizontalEditMenuView) $(R.id.btn_pip_noise)).setBackground(true);
            }
        } else if (id == R.id.btn_pip_freeze) {
            mListener.onFreeze();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Enables the rotate button only when the media object reports isShowByRectF. The argument
     * must not be null.
     */
    public void setRotateEnabled(MediaObject mMediaObject) {
        $(R.id.btn_edit_rotate).setEnabled(mMediaObject.isShowByRectF());
    }

}
