package com.pelvovik.fragment;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.listener.PreviewPositionListener;

/**
 * This fragment holds the editor's menu columns and their buttons, and takes clicks and preview
 * position updates. The margin math in the padMenu* helpers depends on the measured fields below.
 */
public class EditMenuFragment extends BaseFragment implements View.OnClickListener, PreviewPositionListener {
    /**
     * This is the total height each padMenu* helper divides among the title area and the button
     * column.
     */
    private int mHeightPixels;

    /**
     * mRbHeight, mRbTopPadding and mTalHeight all start at 0. Until they are set, each padMenu*
     * margin comes out as half of mHeightPixels.
     */
    private int mRbHeight = 0;


    private int mRbTopPadding = 0;
    private int mTalHeight = 0;
    /**
     * mCurrentMenu is read by initMenu to decide the delete/copy menu layout.
     */
    private int mCurrentMenu = 0;


    // The padMenu* helpers center a column of menu buttons vertically: the first button gets
    // half of the free height as its top margin, the following ones the regular spacing.
    private void padMenuAudio() {
        // Free height is the screen height minus mTalHeight and four button heights, halved, so
        // the first button sits that far down. With 1000 px, mTalHeight 200 and mRbHeight 100 that
        // is (1000 - 200 - 400) / 2 = 200 px. Integer division drops an odd pixel. If the buttons
        // are taller than the space, the result is negative and becomes a negative top margin.
        int RbTopPadding = (mHeightPixels - mTalHeight - mRbHeight * 4) / 2;

        LinearLayout.LayoutParams radioParams = (LinearLayout.LayoutParams) ($(R.id.btn_music_many).getLayoutParams());
        radioParams.setMargins(0, RbTopPadding, 0, 0);
        $(R.id.btn_music_many).setLayoutParams(radioParams);

        radioParams = (LinearLayout.LayoutParams) ($(R.id.btn_sound_effects).getLayoutParams());
        radioParams.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_sound_effects).setLayoutParams(radioParams);

        radioParams = (LinearLayout.LayoutParams) ($(R.id.btn_kadian).getLayoutParams());
        radioParams.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_kadian).setLayoutParams(radioParams);

        radioParams = (LinearLayout.LayoutParams) ($(R.id.btn_audio).getLayoutParams());
        radioParams.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_audio).setLayoutParams(radioParams);

        radioParams = (LinearLayout.LayoutParams) ($(R.id.btn_voice_volume).getLayoutParams());
        radioParams.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_voice_volume).setLayoutParams(radioParams);

        radioParams = (LinearLayout.LayoutParams) ($(R.id.btn_extract_music).getLayoutParams());
        radioParams.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_extract_music).setLayoutParams(radioParams);

        radioParams = (LinearLayout.LayoutParams) ($(R.id.btn_sound_changer).getLayoutParams());
        radioParams.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_sound_changer).setLayoutParams(radioParams);
    }

    private void padMenu3Sticker() {
        // Seven buttons are counted here. With 1400 px, mTalHeight 200 and mRbHeight 100 the first
        // margin is (1400 - 200 - 700) / 2 = 250 px.
        int RbTopPadding = (mHeightPixels - mTalHeight - mRbHeight * 7) / 2;

        LinearLayout.LayoutParams radioParams = (LinearLayout.LayoutParams) ($(R.id.btn_sticker_anim).getLayoutParams());
        radioParams.setMargins(0, RbTopPadding, 0, 0);
        $(R.id.btn_sticker_anim).setLayoutParams(radioParams);

        radioParams = (LinearLayout.LayoutParams) ($(R.id.btn_sticker_volume).getLayoutParams());
        radioParams.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_sticker_volume).setLayoutParams(radioParams);

        radioParams = (LinearLayout.LayoutParams) ($(R.id.btn_sticker_mirror).getLayoutParams());
        radioParams.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_sticker_mirror).setLayoutParams(radioParams);

        radioParams = (LinearLayout.LayoutParams) ($(R.id.btn_sticker_alpha).getLayoutParams());
        radioParams.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_sticker_alpha).setLayoutParams(radioParams);

        radioParams = (LinearLayout.LayoutParams) ($(R.id.btn_sticker_copy).getLayoutParams());
        radioParams.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_sticker_copy).setLayoutParams(radioParams);

        radioParams = (LinearLayout.LayoutParams) ($(R.id.btn_sticker_delete).getLayoutParams());
        radioParams.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_sticker_delete).setLayoutParams(radioParams);

        radioParams = (LinearLayout.LayoutParams) ($(R.id.btn_sticker_track).getLayoutParams());
        radioParams.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_sticker_track).setLayoutParams(radioParams);
    }

    public void padMenu3Audio(boolean canSavePoint) {
        int numButtons = 3;
        // The planted-point button is the only optional one in this menu. Its visibility and
        // numButtons must change together, or the column is centered for the wrong count.
        if (canSavePoint) {
            $(R.id.btn_audio_planted_point).setVisibility(View.VISIBLE);
            numButtons = 4;
        } else {
            $(R.id.btn_audio_planted_point).setVisibility(View.GONE);
        }

        // A GONE view takes no layout space, so numButtons has to match what is visible. With 1000
        // px, mTalHeight 200 and mRbHeight 100, four buttons give (1000 - 200 - 400) / 2 = 200 px
        // and three give (1000 - 200 - 300) / 2 = 250 px.
        int RbTopPadding = (mHeightPixels - mTalHeight - numButtons * mRbHeight) / 2;

        LinearLayout.LayoutParams radioParams = (LinearLayout.LayoutParams) ($(R.id.btn_audio_volume).getLayoutParams());
        radioParams.setMargins(0, RbTopPadding, 0, 0);
        $(R.id.btn_audio_volume).setLayoutParams(radioParams);

        radioParams = (LinearLayout.LayoutParams) ($(R.id.btn_audio_dilute).getLayoutParams());
        radioParams.setMargins(0, 0, mRbTopPadding, 0);
        $(R.id.btn_audio_dilute).setLayoutParams(radioParams);

        radioParams = (LinearLayout.LayoutParams) ($(R.id.btn_audio_split).getLayoutParams());
        radioParams.setMargins(0, 0, mRbTopPadding, 0);
        $(R.id.btn_audio_split).setLayoutParams(radioParams);

        radioParams = (LinearLayout.LayoutParams) ($(R.id.btn_audio_planted_point).getLayoutParams());
        radioParams.setMargins(0, 0, mRbTopPadding, 0);
        $(R.id.btn_audio_planted_point).setLayoutParams(radioParams);

        radioParams = (LinearLayout.LayoutParams) ($(R.id.btn_audio_delete).getLayoutParams());
        radioParams.setMargins(0, 0, mRbTopPadding, 0);
        $(R.id.btn_audio_delete).setLayoutParams(radioParams);

        radioParams = (LinearLayout.LayoutParams) ($(R.id.btn_audio_equalizer).getLayoutParams());
        radioParams.setMargins(0, 0, mRbTopPadding, 0);
        $(R.id.btn_audio_equalizer).setLayoutParams(radioParams);

        radioParams = (LinearLayout.LayoutParams) ($(R.id.btn_audio_noise).getLayoutParams());
        radioParams.setMargins(0, 0, mRbTopPadding, 0);
        $(R.id.btn_audio_noise).setLayoutParams(radioParams);

        radioParams = (LinearLayout.LayoutParams) ($(R.id.btn_audio_change).getLayoutParams());
        radioParams.setMargins(0, 0, mRbTopPadding, 0);
        $(R.id.btn_audio_change).setLayoutParams(radioParams);

        radioParams = (LinearLayout.LayoutParams) ($(R.id.btn_audio_speed).getLayoutParams());
        radioParams.setMargins(0, 0, mRbTopPadding, 0);
        $(R.id.btn_audio_speed).setLayoutParams(radioParams);

        radioParams = (LinearLayout.LayoutParams) ($(R.id.btn_audio_copy).getLayoutParams());
        radioParams.setMargins(0, 0, mRbTopPadding, 0);
        $(R.id.btn_audio_copy).setLayoutParams(radioParams);
    }

    private void padMenu3DelAndCopy(boolean isShowEdit, boolean isShowSplit) {
        int numButtons = 4;

        if (isShowEdit) {
            numButtons++;
        }

        if (!isShowSplit) {
            numButtons--;
        }


        // numButtons is 4 by default, plus one when the edit button shows and minus one when split
        // is hidden, so it stays between 3 and 5. With mTalHeight 200, mRbHeight 100 and 1000 px,
        // five buttons give 150 px.
        int RbTopPadding = (mHeightPixels - mTalHeight - numButtons * mRbHeight) / 2;


        LinearLayout.LayoutParams radioParams;
        // The centering margin belongs to whichever button comes first in the column. That is
        // btn_edit3 when edit is shown, otherwise btn_copy3.
        if (isShowEdit) {
            radioParams = (LinearLayout.LayoutParams) ($(R.id.btn_edit3).getLayoutParams());
            radioParams.setMargins(0, RbTopPadding, 0, 0);
            $(R.id.btn_edit3).setLayoutParams(radioParams);

            radioParams = (LinearLayout.LayoutParams) ($(R.id.btn_copy3).getLayoutParams());
            radioParams.setMargins(0, mRbTopPadding, 0, 0);
        } else {
            radioParams = (LinearLayout.LayoutParams) ($(R.id.btn_copy3).getLayoutParams());
            radioParams.setMargins(0, RbTopPadding, 0, 0);
        }

        // Both branches end up here, so btn_copy3 gets its params whether it is first or second.
        $(R.id.btn_copy3).setLayoutParams(radioParams);

        // Visibility is set before the margin. A hidden split button is left out of the column and
        // out of numButtons.
        if (isShowSplit) {
            $(R.id.btn_split3).setVisibility(View.VISIBLE);

            radioParams = (LinearLayout.LayoutParams) ($(R.id.btn_split3).getLayoutParams());
            radioParams.setMargins(0, mRbTopPadding, 0, 0);

            $(R.id.btn_split3).setLayoutParams(radioParams);
        } else {
            $(R.id.btn_split3).setVisibility(View.GONE);
        }

        radioParams = (LinearLayout.LayoutParams) ($(R.id.btn_delete3).getLayoutParams());
        radioParams.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_delete3).setLayoutParams(radioParams);
    }

    private void padMenu3Filter() {
        int numButtons = 2;
        int RbTopPadding = (mHeightPixels - mTalHeight - numButtons * mRbHeight) / 2;

        LinearLayout.LayoutParams radioParams = (LinearLayout.LayoutParams) ($(R.id.btn_filter3).getLayoutParams());
        radioParams.setMargins(0, RbTopPadding, 0, 0);

        radioParams = (LinearLayout.LayoutParams) ($(R.id.btn_adjust3).getLayoutParams());
        radioParams.setMargins(0, RbTopPadding, 0, 0);
        $(R.id.btn_adjust3).setLayoutParams(radioParams);

        radioParams = (LinearLayout.LayoutParams) ($(R.id.btn_filter3_delete).getLayoutParams());
        radioParams.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_filter3_delete).setLayoutParams(radioParams);
    }

    private void padMenu3Morph() {
        int numButtons = 2;
        int RbTopPadding = (mHeightPixels - mTalHeight - numButtons * mRbHeight) / 2;

        LinearLayout.LayoutParams radioParams = (LinearLayout.LayoutParams) ($(R.id.btn_morph_statue).getLayoutParams());
        radioParams.setMargins(0, RbTopPadding, 0, 0);
        $(R.id.btn_morph_statue).setLayoutParams(radioParams);

        radioParams = (LinearLayout.LayoutParams) ($(R.id.btn_morph_add).getLayoutParams());
        radioParams.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_morph_add).setLayoutParams(radioParams);
    }

    private void padMenu3Watermark() {
        int numButtons = 4;
        int RbTopPadding = (mHeightPixels - mTalHeight - numButtons * mRbHeight) / 2;

        LinearLayout.LayoutParams radioParams = (LinearLayout.LayoutParams) ($(R.id.btn_water).getLayoutParams());
        radioParams.setMargins(0, RbTopPadding, 0, 0);
        $(R.id.btn_water).setLayoutParams(radioParams);

        radioParams = (LinearLayout.LayoutParams) ($(R.id.btn_watermark_replace).getLayoutParams());
        radioParams.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_watermark_replace).setLayoutParams(radioParams);

        radioParams = (LinearLayout.LayoutParams) ($(R.id.btn_watermark_position).getLayoutParams());
        radioParams.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_watermark_position).setLayoutParams(radioParams);

        radioParams = (LinearLayout.LayoutParams) ($(R.id.btn_watermark_delete).getLayoutParams());
        radioParams.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_watermark_delete).setLayoutParams(radioParams);
    }

    private void padMenu3Effect() {
        int numButtons = 1;
        int RbTopPadding = (mHeightPixels - mTalHeight - numButtons * mRbHeight) / 2;

        LinearLayout.LayoutParams radioParams = (LinearLayout.LayoutParams) ($(R.id.btn_effect_role).getLayoutParams());
        radioParams.setMargins(0, RbTopPadding, 0, 0);
        $(R.id.btn_effect_role).setLayoutParams(radioParams);

        radioParams = (LinearLayout.LayoutParams) ($(R.id.btn_effect_edit).getLayoutParams());
        radioParams.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_effect_edit).setLayoutParams(radioParams);

        radioParams = (LinearLayout.LayoutParams) ($(R.id.btn_effect_copy).getLayoutParams());
        radioParams.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_effect_copy).setLayoutParams(radioParams);

        radioParams = (LinearLayout.LayoutParams) ($(R.id.btn_effect_split).getLayoutParams());
        radioParams.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_effect_split).setLayoutParams(radioParams);

        radioParams = (LinearLayout.LayoutParams) ($(R.id.btn_effect_delete).getLayoutParams());
        radioParams.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_effect_delete).setLayoutParams(radioParams);
    }

    private void padMenu3TextTemplate() {
        int numButtons = 1;
        int RbTopPadding = (mHeightPixels - mTalHeight - numButtons * mRbHeight) / 2;

        LinearLayout.LayoutParams radioParams = (LinearLayout.LayoutParams) ($(R.id.btn_text_template_text_to_speech).getLayoutParams());
        radioParams.setMargins(0, RbTopPadding, 0, 0);
        $(R.id.btn_text_template_text_to_speech).setLayoutParams(radioParams);

        radioParams = (LinearLayout.LayoutParams) ($(R.id.btn_text_template_binding).getLayoutParams());
        radioParams.setMargins(0, RbTopPadding, 0, 0);
        $(R.id.btn_text_template_binding).setLayoutParams(radioParams);
    }

    private void initVisibility() {
        // The transition button is hidden only when the UI config reports isBooks(). Otherwise its
        // visibility stays as it is.
        if (SdkEntry.getSdkService().getUIConfig().isBooks()) {
            setViewVisibility(R.id.btn_transition, false);
        }
    }

    /**
     * Every menu is built here in a fixed order, whatever menu is current. The menu3 calls come
     * after the top-level ones.
     */
    private void initMenu() {
        menuEdit();
        menuAudio();
        menuText();
        menuPIP();
        menuWatermark();
        menuEffect();
        menuFilter();
        menuBeauty();
        menuBackground();
        menu3Speed();
        menu3Anim();
        menu3segment();
        menu3Edit();
        menu3Text(true);
        menu3Sticker();
        menu3Audio(false);
        // Both flags come from the same comparison, so the edit and split buttons are either both
        // shown or both hidden. While mCurrentMenu still holds its initial 0, both are false.
        menu3DelAndCopy(true, mCurrentMenu == 58, mCurrentMenu == 58);
        menu3PIP();
        menu3Filter();
        menu3Particle();
        menu3Volume();
        menu3Morph(2);
        menu3Watermark();
        menu3Effect();
        menu3TextTemplate();
    }


}
