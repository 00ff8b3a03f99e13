package com.pelvovik.fragment;
import android.view.View;

import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.listener.OnEditMenuListener;
import com.pelvovik.listener.PreviewPositionListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.ui.EditMenuView;
import com.pelvovik.ui.HorizontalEditMenuView;
import com.pelvovik.ui.dialog.ProportionDialog;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;

/**
 * Routes taps on the edit menus to OnEditMenuListener. When isPad is true, a
 * HorizontalEditMenuView's background marks the active item in its group. Each private
 * onClickX(int) returns true only for ids in its own group, so false means the id belongs
 * elsewhere.
 */
public class EditMenuFragment extends BaseFragment implements View.OnClickListener, PreviewPositionListener {
    private OnEditMenuListener mListener;
    /**
     * Chooses between the pad menu views (HorizontalEditMenuView) and the phone ones
     * (EditMenuView). Every setBackground highlight below is guarded by it.
     */
    private boolean isPad = false;
    private HorizontalEditMenuView mBtnPadMorph;
    private EditMenuView mBtnMorph;
    private ProportionDialog mProportionDialog;
    private VideoHandlerListener mHandleListener;

    /**
     * May be null. Then the PIP menu disables the duration item and matting does nothing in edit
     * mode 5.
     */
    private CollageInfo mCollageInfo;

    /**
     * Sets up the PIP menu for the current collage item and clears every PIP highlight. The
     * btn_pip_noise item is disabled for images and enabled for video. With no collage, only the
     * duration item is changed and noise keeps its earlier state.
     */
    public void onClickPIPThree() {
        if (mCollageInfo != null) {
            // Reads the media type through getMediaObject(), so the collage must carry a media
            // object here.
            if (mCollageInfo.getMediaObject().getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                ((HorizontalEditMenuView) $(R.id.btn_pip_picture_duration)).setBackground(false);
                $(R.id.btn_pip_noise).setEnabled(false);
            } else {
                $(R.id.btn_pip_picture_duration).setEnabled(false);
                $(R.id.btn_pip_noise).setEnabled(true);
                HorizontalEditMenuView mBorderView = (HorizontalEditMenuView) $(R.id.btn_pip_noise);
                mBorderView.setBackground(false);
            }
        } else {
            $(R.id.btn_pip_picture_duration).setEnabled(false);
        }
        // The rest of this method runs for every case, so all listed PIP items lose their
        // background whatever the media type.
        HorizontalEditMenuView mCopyView = (HorizontalEditMenuView) $(R.id.btn_pip_replace);
        mCopyView.setBackground(false);

        HorizontalEditMenuView mDeleteView = (HorizontalEditMenuView) $(R.id.btn_pip_binding);
        mDeleteView.setBackground(false);

        HorizontalEditMenuView mAddView = (HorizontalEditMenuView) $(R.id.btn_pip_mixed);
        mAddView.setBackground(false);
        HorizontalEditMenuView panoramaView = (HorizontalEditMenuView) $(R.id.btn_pip_panorama);
        panoramaView.setBackground(false);

        HorizontalEditMenuView mBorderView = (HorizontalEditMenuView) $(R.id.btn_pip_mask);
        mBorderView.setBackground(false);
        //音量均衡
        HorizontalEditMenuView mVolume = (HorizontalEditMenuView) $(R.id.btn_pip_equalizer);
        mVolume.setBackground(false);
        HorizontalEditMenuView mTrack = (HorizontalEditMenuView) $(R.id.btn_pip_level);
        mTrack.setBackground(false);
        HorizontalEditMenuView mAnim = (HorizontalEditMenuView) $(R.id.btn_pip_beauty);
        mAnim.setBackground(false);

        HorizontalEditMenuView alphaMenu = (HorizontalEditMenuView) $(R.id.btn_pip_alpha);
        alphaMenu.setBackground(false);
        HorizontalEditMenuView mFilterView = (HorizontalEditMenuView) $(R.id.btn_pip_filter);
        mFilterView.setBackground(false);
        HorizontalEditMenuView mAdjustView = (HorizontalEditMenuView) $(R.id.btn_pip_adjust);
        mAdjustView.setBackground(false);
        HorizontalEditMenuView mBlurry = (HorizontalEditMenuView) $(R.id.btn_pip_blurry);
        mBlurry.setBackground(false);
    }

    /**
     * On pad the group is cleared first and the tapped item is highlighted afterwards. Doing it
     * the other way round would wipe the new highlight straight away. The clear also runs when the
     * id is not a sticker id.
     */
    private boolean onClickStickerThree(int id) {
        if (isPad) {
            onClickStickerThree();
        }
        if (id == R.id.btn_sticker_split) {
            mListener.onSplit();
        } else if (id == R.id.btn_sticker_copy) {
            mListener.onCopy();
        } else if (id == R.id.btn_sticker_alpha) {
            mListener.onAlpha();
        } else if (id == R.id.btn_sticker_delete) {
            mListener.onDelete();
        } else if (id == R.id.btn_sticker_track) {
            mListener.onTrack();
        } else if (id == R.id.btn_sticker_add) {
            mListener.onNewSticker();
            if (isPad) {
                HorizontalEditMenuView mAddView = (HorizontalEditMenuView) $(R.id.btn_sticker_add);
                mAddView.setBackground(true);
            }
        } else if (id == R.id.btn_sticker_edit) {
            mListener.onEdit();
            if (isPad) {
                HorizontalEditMenuView mEditView = (HorizontalEditMenuView) $(R.id.btn_sticker_edit);
                mEditView.setBackground(true);
            }
        } else if (id == R.id.btn_sticker_anim) {
            mListener.onAnim();
            if (isPad) {
                HorizontalEditMenuView mAnimView = (HorizontalEditMenuView) $(R.id.btn_sticker_anim);
                mAnimView.setBackground(true);
            }

        } else if (id == R.id.btn_sticker_mirror) {
            mListener.onMirrorH();
        } else if (id == R.id.btn_sticker_volume) {
            mListener.onVolume();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Clears text highlights through onClickText() as well as the sticker add, edit and anim
     * items. This means switching between sticker and text actions leaves no stale highlight.
     */
    private void onClickStickerThree() {
        onClickText();
        HorizontalEditMenuView mAddView = (HorizontalEditMenuView) $(R.id.btn_sticker_add);
        mAddView.setBackground(false);
        HorizontalEditMenuView mEditView = (HorizontalEditMenuView) $(R.id.btn_sticker_edit);
        mEditView.setBackground(false);
        HorizontalEditMenuView mAnimView = (HorizontalEditMenuView) $(R.id.btn_sticker_anim);
        mAnimView.setBackground(false);
    }

    /**
     * On pad, every text highlight is cleared before the tapped item is marked. This also happens
     * for ids that end up returning false.
     */
    private boolean onClickTextThree(int id) {
        if (isPad) {
            onClickText();
        }
        if (id == R.id.btn_text_split) {
            mListener.onSplit();
        } else if (id == R.id.btn_text_copy) {
            mListener.onCopy();
        } else if (id == R.id.btn_new_text_add) {
            mListener.onNewText();
            if (isPad) {
                HorizontalEditMenuView mAddView = (HorizontalEditMenuView) $(R.id.btn_new_text_add);
                mAddView.setBackground(true);
            }
        } else if (id == R.id.btn_text_batch_edit) {
            mListener.onBatchEdit();
            if (isPad) {
                HorizontalEditMenuView mBatchEditView = (HorizontalEditMenuView) $(R.id.btn_text_batch_edit);
                mBatchEditView.setBackground(true);
            }
        } else if (id == R.id.btn_text_unified_setting) {
            // Passes the button's x position in pixels within its parent, cut to an int, so the
            // listener can place its UI next to the button. For example, an x of 312.7 is sent as
            // 312.
            View view = $(R.id.btn_text_unified_setting);
            mListener.onUnifiedSetting((int) view.getX());
            if (isPad) {
                HorizontalEditMenuView mView = (HorizontalEditMenuView) $(R.id.btn_text_unified_setting);
                mView.setBackground(true);
            }
        } else if (id == R.id.btn_text_style) {
            mListener.onTextStyle();
        } else if (id == R.id.btn_text_to_speech) {
            mListener.onTextToSpeech();
            if (isPad) {
                HorizontalEditMenuView mView = (HorizontalEditMenuView) $(R.id.btn_text_to_speech);
                mView.setBackground(true);
            }
        } else if (id == R.id.btn_text_color) {
            mListener.onTextColor();
        } else if (id == R.id.btn_text_flower) {
            mListener.onTextFlower();
        } else if (id == R.id.btn_text_binding) {
            mListener.onRole();
        } else if (id == R.id.btn_text_align) {
            mListener.onTextAlign();
        } else if (id == R.id.btn_text_delete) {
            mListener.onDelete();
        } else if (id == R.id.btn_text_anim) {
            mListener.onTextAnim(true);
        } else if (id == R.id.btn_text_track) {
            mListener.onTrack();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Lets the caller drop the unified-setting highlight once that panel closes. It does nothing
     * on phone, since phone never sets it.
     */
    public void setUnifiedSettingBtn() {
        if (isPad) {
            HorizontalEditMenuView mView = (HorizontalEditMenuView) $(R.id.btn_text_unified_setting);
            mView.setBackground(false);
        }
    }

    /**
     * Rotate, mirror and crop are one-shot actions, so this group sets no pad highlight.
     */
    private boolean onClickEditThree(int id) {
        if (id == R.id.btn_edit_rotate) {
            mListener.onRotate();
        } else if (id == R.id.btn_edit_mirror_h) {
            mListener.onMirrorH();
        } else if (id == R.id.btn_edit_mirror_v) {
            mListener.onMirrorV();
        } else if (id == R.id.btn_edit_crop) {
            mListener.onCrop();
        } else {
            return false;
        }

        return true;
    }

    private boolean onClickAnim(int id) {
        if (isPad) {
            onClickAnim();
        }

        if (id == R.id.btn_anim_in) {
            mListener.onInAnim();
            if (isPad) {
                HorizontalEditMenuView mAnimView = (HorizontalEditMenuView) $(R.id.btn_anim_in);
                mAnimView.setBackground(true);
            }
        } else if (id == R.id.btn_anim_out) {
            mListener.onOutAnim();
            if (isPad) {
                HorizontalEditMenuView mAnimView = (HorizontalEditMenuView) $(R.id.btn_anim_out);
                mAnimView.setBackground(true);
            }
        } else if (id == R.id.btn_anim_group) {
            mListener.onGroupAnim();
            if (isPad) {
                HorizontalEditMenuView mAnimView = (HorizontalEditMenuView) $(R.id.btn_anim_group);
                mAnimView.setBackground(true);
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * The type of the selected media decides the matting action: video goes to onSegmentPerson,
     * anything else to onMatting. Returns true even when no branch fires, for example in other
     * edit modes or with a null mCollageInfo.
     */
    private boolean onClickSegment(int id) {
        if (id == R.id.btn_matting) {
            // Only modes 1 and 5 are handled. Mode 1 reads the current scene and mode 5 reads
            // mCollageInfo.
            int type = mHandleListener.getParamHandler().getEditMode();
            if (type == 1) {
                // Uses the first media of the current scene, so the scene must hold at least one
                // item or get(0) throws.
                if (((MediaObject) mHandleListener.getCurrentScene().getAllMedia().get(0)).getMediaType()
                        == MediaType.MEDIA_VIDEO_TYPE) {
                    mListener.onSegmentPerson();
                } else {
                    mListener.onMatting();
                }
            } else if (type == 5) {
                if (mCollageInfo != null) {
                    if (mCollageInfo.getMediaObject().getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                        mListener.onSegmentPerson();
                    } else {
                        mListener.onMatting();
                    }
                }
            }

        } else if (id == R.id.btn_cutout) {
            mListener.onCutout();
            if (isPad) {
                HorizontalEditMenuView mView = (HorizontalEditMenuView) $(R.id.btn_cutout);
                mView.setBackground(true);
            }
        } else {
            return false;
        }

        return true;
    }

    private void onClickAnim() {
        HorizontalEditMenuView mAnimView = (HorizontalEditMenuView) $(R.id.btn_anim_in);
        mAnimView.setBackground(false);
        HorizontalEditMenuView mAnim2View = (HorizontalEditMenuView) $(R.id.btn_anim_out);
        mAnim2View.setBackground(false);
        HorizontalEditMenuView mGroupAnim = (HorizontalEditMenuView) $(R.id.btn_anim_group);
        mGroupAnim.setBackground(false);
    }

    /**
     * Conventional and curve speed are mutually exclusive highlights on pad. The group is cleared
     * first, then the tapped one is set.
     */
    private boolean onClickSpeed(int id) {
        if (isPad) {
            onClickSpeed();
        }
        if (id == R.id.btn_speed_conventional) {
            mListener.onSpeedConventional();
            if (isPad) {
                HorizontalEditMenuView mSpeedView = (HorizontalEditMenuView) $(R.id.btn_speed_conventional);
                mSpeedView.setBackground(true);
            }
        } else if (id == R.id.btn_speed_curve) {
            mListener.onSpeedCurve();
            if (isPad) {
                HorizontalEditMenuView mSpeedView = (HorizontalEditMenuView) $(R.id.btn_speed_curve);
                mSpeedView.setBackground(true);
            }
        } else {
            return false;
        }

        return true;
    }

    public void onClickSpeed() {
        HorizontalEditMenuView mSpeedView = (HorizontalEditMenuView) $(R.id.btn_speed_conventional);
        mSpeedView.setBackground(false);
        HorizontalEditMenuView mSpeed2View = (HorizontalEditMenuView) $(R.id.btn_speed_curve);
        mSpeed2View.setBackground(false);
    }

    private boolean onClickBackground(int id) {
        if (isPad) {
            onClickBackground();
        }
        if (id == R.id.btn_canvas_color) {
            mListener.onCanvasColor();
            if (isPad) {
                HorizontalEditMenuView mColorView = (HorizontalEditMenuView) $(R.id.btn_canvas_color);
                mColorView.setBackground(true);
            }
        } else if (id == R.id.btn_canvas_style) {
            mListener.onCanvasStyle();
            if (isPad) {
                HorizontalEditMenuView mStyleView = (HorizontalEditMenuView) $(R.id.btn_canvas_style);
                mStyleView.setBackground(true);
            }
        } else if (id == R.id.btn_canvas_blurry) {
            mListener.onCanvasBlurry();
            if (isPad) {
                HorizontalEditMenuView mBlurryView = (HorizontalEditMenuView) $(R.id.btn_canvas_blurry);
                mBlurryView.setBackground(true);
            }
        } else {
            return false;
        }

        return true;
    }

    public void onClickBackground() {
        HorizontalEditMenuView mColorView = (HorizontalEditMenuView) $(R.id.btn_canvas_color);
        mColorView.setBackground(false);
        HorizontalEditMenuView mStyleView = (HorizontalEditMenuView) $(R.id.btn_canvas_style);
        mStyleView.setBackground(false);
        HorizontalEditMenuView mBlurryView = (HorizontalEditMenuView) $(R.id.btn_canvas_blurry);
        mBlurryView.setBackground(false);
    }

    /**
     * Maps the tapped ratio button to width divided by height and passes it on.
     * setSelectProportion() runs before any branch, including ids that are not ratio ids.
     */
    private boolean onClickProportion(int id) {
        setSelectProportion();
        // A value of 0 is what "original" sends, not an actual ratio.
        float value = 0;
        if (id == R.id.btn_original) {
            value = 0;
            $(R.id.btn_original).setSelected(true);
        } else if (id == R.id.btn_9_16) {
            // 9/16 gives 0.5625, which is portrait. Ratios below 1 are taller than wide.
            value = 9f / 16f;
            $(R.id.btn_9_16).setSelected(true);
        } else if (id == R.id.btn_3_4) {
            value = 3f / 4f;
            $(R.id.btn_3_4).setSelected(true);
        } else if (id == R.id.btn_1_1) {
            value = 1;
            $(R.id.btn_1_1).setSelected(true);
        } else if (id == R.id.btn_4_3) {
            value = 4f / 3f;
            $(R.id.btn_4_3).setSelected(true);
        } else if (id == R.id.btn_16_9) {
            value = 16f / 9f;
            $(R.id.btn_16_9).setSelected(true);
        } else if (id == R.id.btn_6_7) {
            value = 6f / 7f;
            $(R.id.btn_6_7).setSelected(true);
        } else if (id == R.id.btn_4_5) {
            value = 4f / 5f;
            $(R.id.btn_4_5).setSelected(true);
        } else if (id == R.id.btn_2_1) {
            value = 2f;
            $(R.id.btn_2_1).setSelected(true);
        } else if (id == R.id.btn_235_1) {
            // 2.35:1 is written as 235/100, giving 2.35. The same is done for 185/100, giving
            // 1.85.
            value = 235f / 100f;
            $(R.id.btn_235_1).setSelected(true);
        } else if (id == R.id.btn_185_1) {
            value = 185f / 100f;
            $(R.id.btn_185_1).setSelected(true);
        } else if (id == R.id.btn_2_3) {
            value = 2f / 3f;
            $(R.id.btn_2_3).setSelected(true);
        } else if (id == R.id.btn_3_2) {
            value = 3f / 2f;
            $(R.id.btn_3_2).setSelected(true);
        } else if (id == R.id.btn_3_5) {
            value = 3f / 5f;
            $(R.id.btn_3_5).setSelected(true);
        } else if (id == R.id.btn_5_7) {
            value = 5f / 7f;
            $(R.id.btn_5_7).setSelected(true);
        } else if (id == R.id.btn_5_8) {
            // 5 is promoted to float because 8f is a float. This gives 0.625, not the integer
            // result 0.
            value = 5 / 8f;
            $(R.id.btn_5_8).setSelected(true);
        } else if (id == R.id.btn_free) {
            // Opens at most one free-ratio dialog. A second tap while it is showing does nothing.
            if (mProportionDialog == null || !mProportionDialog.isShowing()) {
                mProportionDialog = new ProportionDialog.Builder(getContext()).setListener(new ProportionDialog.OnClickListener() {
                    @Override
                    public void onSure(float asp) {
                        mProportionDialog.dismiss();
                        // The free ratio reaches the listener only from onSure. Cancel only closes
                        // the dialog and keeps the previous ratio.
                        mListener.onProportion(asp);
                        setAsp(asp);
                    }

                    @Override
                    public void onCancel() {
                        mProportionDialog.dismiss();
                    }
                }).create();
                mProportionDialog.show();
            }
            // Returns before onProportion(value) below, so the free button never sends the
            // placeholder 0.
            return true;
        } else {
            return false;
        }

        // Only fixed-ratio buttons reach this call.
        mListener.onProportion(value);
        return true;
    }

    private boolean onClickFilter(int id) {
        if (isPad) {
            onClickFilter();
        }
        if (id == R.id.btn_new_filter) {
            mListener.onNewFilter();
            if (isPad) {
                HorizontalEditMenuView mFilterView = (HorizontalEditMenuView) $(R.id.btn_new_filter);
                mFilterView.setBackground(true);
            }
        } else if (id == R.id.btn_new_adjust) {
            mListener.onNewAdjust();
            if (isPad) {
                HorizontalEditMenuView mFilterView = (HorizontalEditMenuView) $(R.id.btn_new_adjust);
                mFilterView.setBackground(true);
            }

        } else {
            return false;
        }

        return true;
    }

    public void onClickFilter() {
        HorizontalEditMenuView mFilterView = (HorizontalEditMenuView) $(R.id.btn_new_filter);
        mFilterView.setBackground(false);
        HorizontalEditMenuView mFilterView2 = (HorizontalEditMenuView) $(R.id.btn_new_adjust);
        mFilterView2.setBackground(false);
    }

    private boolean onClickBeauty(int id) {
        if (isPad) {
            onClickBeauty();
        }
        if (id == R.id.btn_new_senses) {
            mListener.onBeauty(false);
            if (isPad) {
                HorizontalEditMenuView mBeautyView = (HorizontalEditMenuView) $(R.id.btn_new_senses);
                mBeautyView.setBackground(true);
            }
        } else if (id == R.id.btn_new_beauty) {
            mListener.onBeauty(true);
            if (isPad) {
                HorizontalEditMenuView mBeautyView = (HorizontalEditMenuView) $(R.id.btn_new_beauty);
                mBeautyView.setBackground(true);
            }
        } else {
            return false;
        }

        return true;
    }

    public void onClickBeauty() {
        HorizontalEditMenuView mBeautyView = (HorizontalEditMenuView) $(R.id.btn_new_senses);
        mBeautyView.setBackground(false);
        HorizontalEditMenuView mBeautyView2 = (HorizontalEditMenuView) $(R.id.btn_new_beauty);
        mBeautyView2.setBackground(false);
    }

    /**
     * On pad, every effect highlight is cleared first. Both btn_effects and btn_effects_add call
     * onNewEffect, and each highlights itself.
     */
    private boolean onClickEffect(int id) {
        if (isPad) {
            onClickEffect();
        }
        if (id == R.id.btn_particle) {
            mListener.particle();
            if (isPad) {
                HorizontalEditMenuView mView = (HorizontalEditMenuView) $(R.id.btn_particle);
                mView.setBackground(true);
            }

        } else if (id == R.id.btn_effects) {
            mListener.onNewEffect();
            if (isPad) {
                HorizontalEditMenuView mEffectsView = (HorizontalEditMenuView) $(R.id.btn_effects);
                mEffectsView.setBackground(true);
            }
        } else if (id == R.id.btn_effect_edit) {
            mListener.onEdit();
            if (isPad) {
                HorizontalEditMenuView mView = (HorizontalEditMenuView) $(R.id.btn_effect_edit);
                mView.setBackground(true);
            }

        } else if (id == R.id.btn_effect_copy) {
            mListener.onCopy();
        } else if (id == R.id.btn_effect_split) {
            mListener.onSplit();
        } else if (id == R.id.btn_effects_add) {
            mListener.onNewEffect();
            if (isPad) {
                HorizontalEditMenuView mEffectsView = (HorizontalEditMenuView) $(R.id.btn_effects_add);
                mEffectsView.setBackground(true);
            }
        } else if (id == R.id.btn_effect_role) {
            mListener.onRole();
            if (isPad) {
                HorizontalEditMenuView mView = (HorizontalEditMenuView) $(R.id.btn_effect_role);
                mView.setBackground(true);
            }
        } else if (id == R.id.btn_effect_adjust) {
            mListener.onAdjustParam();
            if (isPad) {
                HorizontalEditMenuView mView = (HorizontalEditMenuView) $(R.id.btn_effect_adjust);
                mView.setBackground(true);
            }
        } else if (id == R.id.btn_effect_delete) {
            mListener.onDelete();
        } else {
            return false;
        }

        return true;
    }

    /**
     * Only changes btn_effects. The other effect items are handled by onClickEffect().
     */
    public void onClickEffect(boolean value) {
        ((HorizontalEditMenuView) $(R.id.btn_effects)).setBackground(value);
    }

    private void onClickEffect() {
        HorizontalEditMenuView mEffectsView = (HorizontalEditMenuView) $(R.id.btn_effects_add);
        mEffectsView.setBackground(false);
        HorizontalEditMenuView mAdjustView = (HorizontalEditMenuView) $(R.id.btn_effect_adjust);
        mAdjustView.setBackground(false);
        HorizontalEditMenuView mParticle = (HorizontalEditMenuView) $(R.id.btn_particle);
        mParticle.setBackground(false);
        HorizontalEditMenuView mEffect = (HorizontalEditMenuView) $(R.id.btn_effects);
        mEffect.setBackground(false);
        HorizontalEditMenuView mEdit = (HorizontalEditMenuView) $(R.id.btn_effect_edit);
        mEdit.setBackground(false);
        HorizontalEditMenuView mRole = (HorizontalEditMenuView) $(R.id.btn_effect_role);
        mRole.setBackground(false);
    }

    private boolean onClickDelAndCopy(int id) {
        if (isPad) {
            onClickDelAndCopy();
        }
        if (id == R.id.btn_copy3) {
            mListener.onCopy();
        } else if (id == R.id.btn_split3) {
            mListener.onSplit();
        } else if (id == R.id.btn_delete3) {
            mListener.onDelete();
        } else if (id == R.id.btn_add3) {
            mListener.onAdd3();
        } else if (id == R.id.btn_track) {
            mListener.onTrack();
        } else if (id == R.id.btn_edit3) {
            mListener.onEdit();
            if (isPad) {
                HorizontalEditMenuView mEdit = (HorizontalEditMenuView) $(R.id.btn_edit3);
                mEdit.setBackground(true);
            }
        } else {
            return false;
        }

        return true;
    }

    private void onClickDelAndCopy() {
        HorizontalEditMenuView mEdit = (HorizontalEditMenuView) $(R.id.btn_edit3);
        mEdit.setBackground(false);
        HorizontalEditMenuView mAdd = (HorizontalEditMenuView) $(R.id.btn_add3);
        mAdd.setBackground(false);

    }

    /**
     * Doodle items use the same clear step as text, onClickText(), before the tapped one is
     * highlighted.
     */
    private boolean onClickDoodle(int id) {
        if (isPad) {
            onClickText();
        }
        if (id == R.id.btn_graffiti) {
            mListener.onNewDoodle();
            if (isPad) {
                HorizontalEditMenuView mView = (HorizontalEditMenuView) $(R.id.btn_graffiti);
                mView.setBackground(true);
            }
        } else if (id == R.id.btn_doodle) {
            mListener.onDoodle();
            if (isPad) {
                HorizontalEditMenuView mEdit = (HorizontalEditMenuView) $(R.id.btn_doodle);
                mEdit.setBackground(true);
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Only changes btn_graffiti, not btn_doodle.
     */
    public void onClickDoodle(boolean value) {
        ((HorizontalEditMenuView) $(R.id.btn_graffiti)).setBackground(value);
    }

    private boolean onClickPIP(int id) {
        if (id == R.id.btn_new_pip) {
            // Unlike the other groups, only the new-PIP tap highlights, and it marks both new PIP
            // and recorder together through onClickPIP(true).
            if (isPad) {
                onClickPIP(true);
            }
            mListener.onNewPIP();
        } else if (id == R.id.btn_pip_recorder) {
            mListener.onRecorder();
        } else {
            return false;
        }

        return true;
    }

    /**
     * Sets the same state on both PIP entry items.
     */
    public void onClickPIP(boolean value) {
        ((HorizontalEditMenuView) $(R.id.btn_new_pip)).setBackground(value);
        ((HorizontalEditMenuView) $(R.id.btn_pip_recorder)).setBackground(value);
    }

    private boolean onClickWatermark(int id) {
        if (isPad) {
            onClickWatermark();
        }
        if (id == R.id.btn_add_watermark) {
            mListener.onBlur();
            if (isPad) {
                HorizontalEditMenuView mWatermarkView = (HorizontalEditMenuView) $(R.id.btn_add_watermark);
                mWatermarkView.setBackground(true);
            }
        } else if (id == R.id.btn_mosaic) {
            mListener.onMosaic();
            if (isPad) {
                HorizontalEditMenuView mMosaicView = (HorizontalEditMenuView) $(R.id.btn_mosaic);
                mMosaicView.setBackground(true);
            }
        } else if (id == R.id.btn_watermark) {
            mListener.onDeleteWatermark();
            if (isPad) {
                HorizontalEditMenuView mRemoveView = (HorizontalEditMenuView) $(R.id.btn_watermark);
                mRemoveView.setBackground(true);
            }
        } else if (id == R.id.btn_watermark_replace) {
            mListener.onWatermarkReplace();
        } else if (id == R.id.btn_water) {
            mListener.onWatermark();
        } else if (id == R.id.btn_watermark_position) {
            mListener.onWatermarkPosition();
        } else if (id == R.id.btn_watermark_delete) {
            mListener.onDelete();
        } else {
            return false;
        }
        return true;
    }

    public void onClickWatermark() {
        HorizontalEditMenuView mRemoveView = (HorizontalEditMenuView) $(R.id.btn_watermark);
        mRemoveView.setBackground(false);
        HorizontalEditMenuView mMosaicView = (HorizontalEditMenuView) $(R.id.btn_mosaic);
        mMosaicView.setBackground(false);
        HorizontalEditMenuView mWatermarkView = (HorizontalEditMenuView) $(R.id.btn_add_watermark);
        mWatermarkView.setBackground(false);
    }

    /**
     * btn_morph_statue toggles the selected state of the morph button that fits the device.
     */
    private boolean onClickMorph(int id) {
        if (id == R.id.btn_morph_statue) {
            // Holds the state from before the toggle. A button that was selected sends 2 and one
            // that was not sends 1.
            boolean enable;
            if (isPad) {
                enable = mBtnPadMorph.isSelected();
                mBtnPadMorph.setSelected(!enable);
            } else {
                enable = mBtnMorph.isSelected();
                mBtnMorph.setSelected(!enable);
            }
            mListener.onMorph(enable ? 2 : 1);
            setMorph();
        } else if (id == R.id.btn_morph_add) {
            // 0 is sent for add, apart from the 1 and 2 toggle codes.
            mListener.onMorph(0);
        } else if (id == R.id.btn_subtle_left) {
            // Each tap shifts by 0.01 in the listener's time unit. Left is negative and right is
            // positive.
            mListener.offsetTime(-0.01f);
        } else if (id == R.id.btn_subtle_right) {
            mListener.offsetTime(0.01f);
        } else {
            return false;
        }

        return true;
    }
}
