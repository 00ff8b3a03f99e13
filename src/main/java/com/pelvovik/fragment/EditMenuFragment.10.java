package com.pelvovik.fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.listener.OnEditMenuListener;
import com.pelvovik.listener.PreviewPositionListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.ui.EditMenuView;
import com.pelvovik.ui.HorizontalEditMenuView;
import com.pelvovik.ui.dialog.ProportionDialog;
import com.pelvovik.utils.Utils;
import com.alvaza.base.lib.ui.ExtTextView;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;

/**
 * Edit menu fragment serving both the phone layout (EditMenuView buttons) and the pad layout
 * (HorizontalEditMenuView buttons). isPad decides which set of views is touched, so each pad/phone
 * branch must only reference views of its own layout.
 */
public class EditMenuFragment extends BaseFragment implements
        View.OnClickListener, PreviewPositionListener {

    private OnEditMenuListener mListener;

    private CollageInfo mCollageInfo;

    private EditMenuView mBtnMorph;
    private EditMenuView mBtnMorphImport;
    private EditMenuView mBtnMorphLeft;
    private EditMenuView mBtnMorphRight;
    private HorizontalEditMenuView mBtnPadMorphImport;
    private HorizontalEditMenuView mBtnPadMorph;
    private HorizontalEditMenuView mBtnPadMorphLeft;
    private HorizontalEditMenuView mBtnPadMorphRight;

    private EditMenuView mTvTextBind;
    private HorizontalEditMenuView mHTvTextBind;

    private EditMenuView mTvPipBind;

    private HorizontalEditMenuView mHTvPipBind;
    private EditMenuView mTvTextTemplateBind;
    private HorizontalEditMenuView mHTvTextTemplateBind;

    private ImageView mBtnCancel2;
    private ImageView mBtnCancel3;
    private ImageView mBtnCancel4;
    private HorizontalEditMenuView mPadBtnCancel2;
    private HorizontalEditMenuView mPadBtnCancel3;
    private HorizontalEditMenuView mPadBtnCancel4;
    private int mHeightPixels;
    private int mRbHeight = 0;
    private int mTalHeight = 0;
    private int mCurrentMenu = 0;
    private int mCurrentLevel = 1;
    private boolean isPad = false;
    private VideoHandlerListener mHandleListener;


    public void editEnding(boolean notInThisScene) {
        if (notInThisScene) {
            if (isPad) {
                // On pad, the delete button is centred vertically in the space left after
                // subtracting the two bar heights. For example, (1000 - 200 - 100) / 2 = 350 px of
                // top margin.
                int height = (this.mHeightPixels - mTalHeight - mRbHeight * 1) / 2;
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) $(R.id.btn_delete).getLayoutParams();
                params.setMargins(0, height, 0, 0);
                $(R.id.btn_delete).setLayoutParams(params);
            } else {
                // On phone, the delete button gets only a left margin taken from getPadding(1)[1],
                // so it stands alone in the row.
                int[] padding = getPadding(1);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) $(R.id.btn_delete).getLayoutParams();
                params.setMargins(padding[1], 0, 0, 0);
                $(R.id.btn_delete).setLayoutParams(params);
            }
        } else {
            // Back in the scene, phone rebuilds the menu while pad only resets the margin. Pad
            // reopens the edit menu at the end, after visibilities are set.
            if (!isPad) {
                menuEdit();
            } else {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) $(R.id.btn_delete).getLayoutParams();
                params.setMargins(0, 0, 0, 0);
                $(R.id.btn_delete).setLayoutParams(params);
            }
        }
        // Every scene-only action is hidden when the selection is not in this scene and shown
        // otherwise. A new scene button needs a line here, or it stays visible out of scene.
        $(R.id.btn_split).setVisibility(notInThisScene ? View.GONE : View.VISIBLE);
        $(R.id.btn_export_frame).setVisibility(notInThisScene ? View.GONE : View.VISIBLE);
        $(R.id.btn_transition).setVisibility(notInThisScene ? View.GONE : View.VISIBLE);
        $(R.id.btn_speed).setVisibility(notInThisScene ? View.GONE : View.VISIBLE);
        $(R.id.btn_panorama).setVisibility(notInThisScene ? View.GONE : View.VISIBLE);
        $(R.id.btn_keying).setVisibility(notInThisScene ? View.GONE : View.VISIBLE);
        $(R.id.btn_volume).setVisibility(notInThisScene ? View.GONE : View.VISIBLE);
        $(R.id.btn_shake).setVisibility(notInThisScene ? View.GONE : View.VISIBLE);
        $(R.id.btn_anim).setVisibility(notInThisScene ? View.GONE : View.VISIBLE);
        $(R.id.btn_morph).setVisibility(notInThisScene ? View.GONE : View.VISIBLE);
        $(R.id.btn_edit).setVisibility(notInThisScene ? View.GONE : View.VISIBLE);
        $(R.id.btn_switch_pip).setVisibility(notInThisScene ? View.GONE : View.VISIBLE);
        $(R.id.btn_replace).setVisibility(notInThisScene ? View.GONE : View.VISIBLE);
        $(R.id.btn_audio_separate).setVisibility(notInThisScene ? View.GONE : View.VISIBLE);
        $(R.id.btn_filter).setVisibility(notInThisScene ? View.GONE : View.VISIBLE);
        $(R.id.btn_adjust).setVisibility(notInThisScene ? View.GONE : View.VISIBLE);
        $(R.id.btn_background).setVisibility(notInThisScene ? View.GONE : View.VISIBLE);
        $(R.id.btn_mask).setVisibility(notInThisScene ? View.GONE : View.VISIBLE);
        $(R.id.btn_alpha).setVisibility(notInThisScene ? View.GONE : View.VISIBLE);
        $(R.id.btn_noise).setVisibility(notInThisScene ? View.GONE : View.VISIBLE);
        $(R.id.btn_beauty).setVisibility(notInThisScene ? View.GONE : View.VISIBLE);
        $(R.id.btn_voice_change).setVisibility(notInThisScene ? View.GONE : View.VISIBLE);
        $(R.id.btn_copy).setVisibility(notInThisScene ? View.GONE : View.VISIBLE);
        $(R.id.btn_upside_down).setVisibility(notInThisScene ? View.GONE : View.VISIBLE);
        $(R.id.btn_freeze).setVisibility(notInThisScene ? View.GONE : View.VISIBLE);
        $(R.id.btn_text).setVisibility(notInThisScene ? View.GONE : View.VISIBLE);
        $(R.id.btn_picture_duration).setVisibility(notInThisScene ? View.GONE : View.VISIBLE);
        $(R.id.btn_blurry).setVisibility(notInThisScene ? View.GONE : View.VISIBLE);
        $(R.id.btn_equalizer).setVisibility(notInThisScene ? View.GONE : View.VISIBLE);
        // Runs last so the pad edit menu is rebuilt with the visibilities just set.
        if (isPad && !notInThisScene) onClickEdit();
    }

    public void editPIPEnabled(CollageInfo collage) {
        // A null collage leaves mCollageInfo and all button states unchanged.
        if (collage == null) return;
        mCollageInfo = collage;
        MediaObject mediaObject = collage.getMediaObject();
        // Image clips disable every time- and audio-based action; only picture duration is
        // enabled. For video, picture duration is the one action disabled.
        if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            $(R.id.btn_pip_speed).setEnabled(false);
            $(R.id.btn_pip_volume).setEnabled(false);
            $(R.id.btn_pip_shake).setEnabled(false);
            $(R.id.btn_pip_freeze).setEnabled(false);
            $(R.id.btn_pip_upside_down).setEnabled(false);
            $(R.id.btn_pip_noise).setEnabled(false);
            $(R.id.btn_pip_picture_duration).setEnabled(true);
            $(R.id.btn_pip_equalizer).setEnabled(false);
            $(R.id.btn_pip_audio_separate).setEnabled(false);
        } else {
            $(R.id.btn_pip_speed).setEnabled(true);
            $(R.id.btn_pip_volume).setEnabled(true);
            $(R.id.btn_pip_shake).setEnabled(true);
            $(R.id.btn_pip_freeze).setEnabled(true);
            $(R.id.btn_pip_upside_down).setEnabled(true);
            $(R.id.btn_pip_noise).setEnabled(true);
            $(R.id.btn_pip_picture_duration).setEnabled(false);
            $(R.id.btn_pip_equalizer).setEnabled(true);
            // Audio separation is offered only when the video actually has an audio track.
            $(R.id.btn_pip_audio_separate).setEnabled(mediaObject.isHasAudio());
        }
        // The tag must be a VideoOb or null; any other tag type fails this cast. With a null tag
        // the replace/filter/adjust/beauty states and the separate label are left as they were.
        VideoOb videoOb = (VideoOb) mediaObject.getTag();
        if (videoOb != null) {
            // isExtPic == 1 disables replace, filter, adjust and beauty.
            $(R.id.btn_pip_replace).setEnabled(!(videoOb.isExtPic == 1));
            $(R.id.btn_pip_filter).setEnabled(!(videoOb.isExtPic == 1));
            $(R.id.btn_pip_adjust).setEnabled(!(videoOb.isExtPic == 1));
            $(R.id.btn_pip_beauty).setEnabled(!(videoOb.isExtPic == 1));
            String btnTxt;
            if (videoOb.isAudioSeparate()) {
                btnTxt = getString(R.string.edit_menu_audio_restore);
                // Comes after the media-type block, so it overrides the volume enable set there
                // while the audio is separated.
                $(R.id.btn_pip_volume).setEnabled(false);
            } else {
                btnTxt = getString(R.string.edit_menu_audio_separate);
            }
            if (isPad) {
                // The cast must match the layout in use: horizontal views on pad, EditMenuView on
                // phone.
                HorizontalEditMenuView btnPipAudioSeparate = (HorizontalEditMenuView) $(R.id.btn_pip_audio_separate);
                btnPipAudioSeparate.setText(btnTxt);
            } else {
                EditMenuView btnPipAudioSeparate = (EditMenuView) $(R.id.btn_pip_audio_separate);
                btnPipAudioSeparate.setText(btnTxt);
            }
        }
        setPipBind(collage.isBindScene());
    }

    public void editFilterThree(boolean isFilter) {
        // Filter and adjust are mutually exclusive: exactly one of each pair is visible.
        $(R.id.btn_filter3).setVisibility(isFilter ? View.VISIBLE : View.GONE);
        $(R.id.btn_adjust3).setVisibility(isFilter ? View.GONE : View.VISIBLE);
        // The add buttons exist only in the phone layout.
        if (!isPad) {
            $(R.id.btn_new_filter_add).setVisibility(isFilter ? View.VISIBLE : View.GONE);
            $(R.id.btn_new_adjust_add).setVisibility(isFilter ? View.GONE : View.VISIBLE);
        }
    }


    private void setSelectProportion() {
        // Clears every ratio button so that setAsp leaves exactly one selected.
        $(R.id.btn_free).setSelected(false);
        $(R.id.btn_original).setSelected(false);
        $(R.id.btn_9_16).setSelected(false);
        $(R.id.btn_3_4).setSelected(false);
        $(R.id.btn_1_1).setSelected(false);
        $(R.id.btn_4_3).setSelected(false);
        $(R.id.btn_16_9).setSelected(false);
        $(R.id.btn_6_7).setSelected(false);
        $(R.id.btn_4_5).setSelected(false);
        $(R.id.btn_185_1).setSelected(false);
        $(R.id.btn_235_1).setSelected(false);
        $(R.id.btn_2_1).setSelected(false);
        $(R.id.btn_2_3).setSelected(false);
        $(R.id.btn_3_2).setSelected(false);
        $(R.id.btn_3_5).setSelected(false);
        $(R.id.btn_5_7).setSelected(false);
        $(R.id.btn_5_8).setSelected(false);
    }

    /**
     * 设置 当前的比例
     *
     * @param proportion 当前比例
     */
    public void setAsp(float proportion) {
        // The first match wins, and 0 selects "original". Any ratio not listed, such as 0.7, falls
        // through to "free". For example, 0.5625 (9/16) selects btn_9_16.
        setSelectProportion();
        if (floatEqual(proportion, 9 * 1f / 16)) $(R.id.btn_9_16).setSelected(true);
        else if (floatEqual(proportion, 3 * 1f / 4)) $(R.id.btn_3_4).setSelected(true);
        else if (floatEqual(proportion, 1)) $(R.id.btn_1_1).setSelected(true);
        else if (floatEqual(proportion, 4 * 1f / 3)) $(R.id.btn_4_3).setSelected(true);
        else if (floatEqual(proportion, 16 * 1f / 9)) $(R.id.btn_16_9).setSelected(true);
        else if (floatEqual(proportion, 6 * 1f / 7)) $(R.id.btn_6_7).setSelected(true);
        else if (floatEqual(proportion, 4 * 1f / 5)) $(R.id.btn_4_5).setSelected(true);
        else if (floatEqual(proportion, 1.85f)) $(R.id.btn_185_1).setSelected(true);
        else if (floatEqual(proportion, 2.35f)) $(R.id.btn_235_1).setSelected(true);
        else if (floatEqual(proportion, 2.f)) $(R.id.btn_2_1).setSelected(true);
        else if (floatEqual(proportion, 2 * 1f / 3)) $(R.id.btn_2_3).setSelected(true);
        else if (floatEqual(proportion, 3 * 1f / 2)) $(R.id.btn_3_2).setSelected(true);
        else if (floatEqual(proportion, 3 * 1f / 5)) $(R.id.btn_3_5).setSelected(true);
        else if (floatEqual(proportion, 5 * 1f / 7)) $(R.id.btn_5_7).setSelected(true);
        else if (floatEqual(proportion, 5 * 1f / 8)) $(R.id.btn_5_8).setSelected(true);
        else if (floatEqual(proportion, 0f)) $(R.id.btn_original).setSelected(true);
        else $(R.id.btn_free).setSelected(true);
    }

    /**
     * The label shows the opposite action: a bound item shows the binding_un text, an unbound one
     * the binding text. The same rule holds in the two methods below.
     */
    public void setTextBind(boolean isBind) {
        if (isPad) {
            if (isBind) {
                mHTvTextBind.setText(getString(R.string.edit_menu_binding_un));
            } else {
                mHTvTextBind.setText(getString(R.string.edit_menu_binding));
            }
        } else {
            if (isBind) {
                mTvTextBind.setText(getString(R.string.edit_menu_binding_un));

            } else {
                mTvTextBind.setText(getString(R.string.edit_menu_binding));
            }
        }
    }

    public void setPipBind(boolean isBind) {
        if (isPad) {
            if (isBind) {
                mHTvPipBind.setText(getString(R.string.edit_menu_binding_un));
            } else {
                mHTvPipBind.setText(getString(R.string.edit_menu_binding));
            }
        } else {
            if (isBind) {
                mTvPipBind.setText(getString(R.string.edit_menu_binding_un));
            } else {
                mTvPipBind.setText(getString(R.string.edit_menu_binding));
            }
        }
    }

    public void setTextTemplateBind(boolean isBind) {
        if (isPad) {
            if (isBind) {
                mHTvTextTemplateBind.setText(getString(R.string.edit_menu_binding_un));
            } else {
                mHTvTextTemplateBind.setText(getString(R.string.edit_menu_binding));
            }
        } else {
            if (isBind) {
                mTvTextTemplateBind.setText(getString(R.string.edit_menu_binding_un));

            } else {
                mTvTextTemplateBind.setText(getString(R.string.edit_menu_binding));
            }
        }
    }

    private EditMenuView mBtnVolumeMute;
    private HorizontalEditMenuView mHBtnVolumeMute;
    private ExtTextView mTvVolume;

    public void setVolume() {
        // Returns early unless at least one mute button, the volume text view and the handler
        // exist.
        if (mBtnVolumeMute == null && mHBtnVolumeMute == null) return;
        // The default of 100 is shown for edit modes other than 1 and 5, and in mode 5 when there
        // is no current collage.
        int volume = 100;
        if (mTvVolume == null || mHandleListener == null) return;
        int editMode = mHandleListener.getParamHandler().getEditMode();
        if (editMode == 1) {//单个视频
            // Mode 1 reads the first media of the current scene, so the scene must hold at least
            // one media.
            volume = mHandleListener.getCurrentScene().getAllMedia().get(0).getMixFactor();
        } else if (editMode == 5) {//非编模式
            CollageInfo collage = mListener.getCurrentCollage();
            if (null != collage) volume = collage.getMediaObject().getMixFactor();
        }
        if (mBtnVolumeMute != null) {
            // Zero or below shows the mute icon; any positive volume shows the normal icon.
            if (volume <= 0) {
                mBtnVolumeMute.setDrawables(R.drawable.ic_volume_mute);
            } else {
                mBtnVolumeMute.setDrawables(R.drawable.ic_volume_n);
            }
        }

        if (mHBtnVolumeMute != null) {
            if (volume <= 0) {
                mHBtnVolumeMute.setDrawables(R.drawable.ic_volume_mute);
            } else {
                mHBtnVolumeMute.setDrawables(R.drawable.ic_volume_n);
            }
        }
        mTvVolume.setText(String.valueOf(volume));
    }

    public void watermark(boolean hasWater) {
        // Only the pad layout has watermark buttons; on phone this call does nothing.
        if (isPad) {
            if (hasWater) {
                HorizontalEditMenuView btnWater = (HorizontalEditMenuView) $(R.id.btn_water);
                btnWater.setText(getString(R.string.edit_menu_watermark));
            } else {
                HorizontalEditMenuView btnWater = (HorizontalEditMenuView) $(R.id.btn_water);
                btnWater.setText(getString(R.string.edit_menu_watermark_add));
            }
            $(R.id.btn_watermark_position).setEnabled(hasWater);
            $(R.id.btn_watermark_delete).setEnabled(hasWater);
            $(R.id.btn_watermark_replace).setEnabled(hasWater);
        }
    }

    public void soundChanger(boolean isShowNoiseReduce) {
        $(R.id.btn_audio_noise).setVisibility(isShowNoiseReduce ? View.VISIBLE : View.GONE);
    }

    private void setMorph() {
        // Uses the same early-return guards as setVolume, so morph state is refreshed only when
        // the volume views and handler exist.
        if (mBtnVolumeMute == null && mHBtnVolumeMute == null) return;
        if (mTvVolume == null || mHandleListener == null) return;
        int editMode = mHandleListener.getParamHandler().getEditMode();
        if (editMode == 1) {
            VideoOb videoOb = (VideoOb) mHandleListener.getCurrentScene().getAllMedia().get(0).getTag();
            if (null == videoOb) morph(false);
            else morph(videoOb.isImportMorph());
        } else if (editMode == 5) {
            CollageInfo mCurCollage = mListener.getCurrentCollage();
            if (null != mCurCollage) morph(mCurCollage.isImportMorph());
            else morph(false);
        }
    }

    /**
     * true means the clip already has a morph. The main button then becomes "delete" and import is
     * hidden. Left/right are shown only in edit mode 5.
     */
    public void morph(boolean is) {
        if (isPad) {
            if (is) {
                mBtnPadMorphImport.setVisibility(View.GONE);
                mBtnPadMorph.setText(getString(R.string.edit_menu_morph_delete));
                mBtnPadMorph.setDrawables(R.drawable.ic_delete);
                if (mHandleListener.getParamHandler().getEditMode() == 5) {
                    mBtnPadMorphLeft.setVisibility(View.VISIBLE);
                    mBtnPadMorphRight.setVisibility(View.VISIBLE);
                } else {
                    mBtnPadMorphLeft.setVisibility(View.GONE);
                    mBtnPadMorphRight.setVisibility(View.GONE);
                }
            } else {
                mBtnPadMorphImport.setVisibility(View.VISIBLE);
                mBtnPadMorph.setText(getString(R.string.edit_menu_morph_manual));
                mBtnPadMorph.setDrawables(R.drawable.ic_morph);
                mBtnPadMorphLeft.setVisibility(View.GONE);
                mBtnPadMorphRight.setVisibility(View.GONE);
            }
        } else {
            if (is) {
                mBtnMorphImport.setVisibility(View.GONE);
                mBtnMorph.setSelected(false);
                mBtnMorph.setText(getString(R.string.edit_menu_morph_delete));
                mBtnMorph.setDrawables(R.drawable.ic_delete);
                if (mHandleListener.getParamHandler().getEditMode() == 5) {
                    mBtnMorphLeft.setVisibility(View.VISIBLE);
                    mBtnMorphRight.setVisibility(View.VISIBLE);
                    menu3Morph(3);
                } else {
                    mBtnMorphLeft.setVisibility(View.GONE);
                    mBtnMorphRight.setVisibility(View.GONE);
                    menu3Morph(1);
                }
            } else {
                // Without a morph, the phone button is deselected when the media is shown by rect,
                // or in mode 5 when there is no current collage.
                menu3Morph(2);
                mBtnMorphImport.setVisibility(View.VISIBLE);
                mBtnMorph.setText(getString(R.string.edit_menu_morph_manual));
                mBtnMorph.setDrawables(R.drawable.ic_morph);
                mBtnMorphLeft.setVisibility(View.GONE);
                mBtnMorphRight.setVisibility(View.GONE);
                int editMode = mHandleListener.getParamHandler().getEditMode();
                if (editMode == 1) {
                    MediaObject mediaObject = mHandleListener.getCurrentScene().getAllMedia().get(0);
                    if (mediaObject.isShowByRectF()) {
                        mBtnMorph.setSelected(false);
                    }
                } else if (editMode == 5) {
                    CollageInfo mCurCollage = mListener.getCurrentCollage();
                    if (null == mCurCollage || mCurCollage.getMediaObject().isShowByRectF()) {
                        mBtnMorph.setSelected(false);
                    }
                }
            }
        }
    }

    public void fresh() {
        showMenu();
    }

    private boolean floatEqual(float f1, float f2) {
        return Utils.floatEqual(f1, f2);
    }

    @Override
    public void switchScene() {
        super.switchScene();
        // Only mode 1 depends on the current scene's first media, so only it needs the enabled
        // states and the volume refreshed on a scene switch.
        if (mHandleListener.getParamHandler().getEditMode() == 1) {
            editEnabled();
            setVolume();
        }
    }

    /*************************************分辨率******************************************/
    private ProportionDialog mProportionDialog;

    @Override
    public int onBackPressed() {
        // An open proportion dialog takes the first back press and is dropped, so the next press
        // acts on the menu.
        if (null != mProportionDialog && mProportionDialog.isShowing()) {
            mProportionDialog.dismiss();
            mProportionDialog = null;
        } else {
            // Level 1 leaves the editor. Levels 2 to 4 act like a click on that level's cancel
            // button, pad or phone variant. The method always returns -1.
            if (mCurrentLevel == 1) {//主界面
                mListener.onCancel();
            } else if (mCurrentLevel == 2) {
                if (isPad) onClick(mPadBtnCancel2);
                else onClick(mBtnCancel2);
            } else if (mCurrentLevel == 3) {
                if (isPad) onClick(mPadBtnCancel3);
                else onClick(mBtnCancel3);
            } else if (mCurrentLevel == 4) {
                if (isPad) onClick(mPadBtnCancel4);
                else onClick(mBtnCancel4);
            }
        }
        return -1;
    }

    public void setListener(OnEditMenuListener editMenuListener) {
        this.mListener = editMenuListener;
    }

    @Override
    public void onGetPosition(int position) {
        if (mHandleListener == null) return;
        if (mHandleListener.getParamHandler().getEditMode() == 5) {
            CollageInfo collage = mListener.getCurrentCollage();
            if (null != collage) {
                // Enabled only strictly inside the collage. With start 1000 and end 5000, position
                // 3000 enables it, while 1000 and 5000 disable it.
                $(R.id.btn_pip_level).setEnabled(collage.getStart() < position && collage.getEnd() > position);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandleListener != null) {
            // Unregisters so position callbacks stop reaching the destroyed fragment.
            mHandleListener.unregisterPositionListener(this);
        }
    }

    public void showPadMenu() {
        // Reopens the pad menu matching mCurrentMenu. Codes with empty branches, and unlisted
        // codes, leave the menu as it is.
        if (mCurrentMenu == 1) onClickEdit();
        else if (mCurrentMenu == 2) onClickAudio();
        else if (mCurrentMenu == 3) onClickText();
        else if (mCurrentMenu == 4) onClickPIP(false);
        else if (mCurrentMenu == 5 || mCurrentMenu == 12) onClickEffect();
        else if (mCurrentMenu == 6) onClickFilter();
        else if (mCurrentMenu == 7) onClickBackground();
        else if (mCurrentMenu == 8) {
        } else if (mCurrentMenu == 9) onClickWatermark();
        else if (mCurrentMenu == 10) onClickText();
        else if (mCurrentMenu == 11) ;
        else if (mCurrentMenu == 51) onClickSpeed();
        else if (mCurrentMenu == 68) onClickBeauty();
        else if (mCurrentMenu == 52) onClickAnim();
        else if (mCurrentMenu == 53) ;
        else if (mCurrentMenu == 54) onClickStickerThree();
        else if (mCurrentMenu == 55) onClickStickerThree();
        else if (mCurrentMenu == 56) onClickAudio();
        else if (mCurrentMenu == 57 || mCurrentMenu == 69) onClickEffect();
        else if (mCurrentMenu == 58 || mCurrentMenu == 59) ;
        else if (mCurrentMenu == 60) onClickPIPThree();
        else if (mCurrentMenu == 61) onFilterThree();
        else if (mCurrentMenu == 62) onClickVolume();
        else if (mCurrentMenu == 64) ;
        else if (mCurrentMenu == 65) onClickTextTemplateThree();
    }

    public void hideOsdEditBtn() {
        // The last argument is true only while the current menu code is 58.
        menu3DelAndCopy(false, true, mCurrentMenu == 58);
        $(R.id.btn_edit3).setVisibility(View.GONE);
    }


    public void onGetCurrentPosition(float currentPosition) {
        // The position is dropped when no listener is set.
        if (mListener != null) mListener.onGetCurrentPosition(currentPosition);
    }


}
