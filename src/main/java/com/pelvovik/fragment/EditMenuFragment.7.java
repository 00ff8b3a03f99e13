package com.pelvovik.fragment;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.listener.PreviewPositionListener;

/**
 * Fragment holding the editor's menu rows. Each menuX method spaces one horizontal row of buttons.
 * The first button's left margin is padding[1], and every later button's left margin is
 * padding[0].
 */
public class EditMenuFragment extends BaseFragment implements View.OnClickListener, PreviewPositionListener {

    /**
     * Starts true. The books-mode speed margin in menuEdit only changes while this is false.
     */
    private boolean isDeluxe = true;

    /**
     * Margins are assigned as absolute values, not added to the old ones. Calling this method
     * again reapplies the same spacing instead of widening it.
     */
    private void menuEdit() {
        // The argument to getPadding is 26 in books mode and 27 otherwise. Across this class,
        // padding[1] always goes to the first button of a row and padding[0] to every button after
        // it. A button moved to the front of a row has to switch to padding[1].
        int[] padding = getPadding(SdkEntry.getSdkService().getUIConfig().isBooks() ? 26 : 27);
        LinearLayout.LayoutParams layoutParams;
        // This cast only holds while the button's current params are LinearLayout.LayoutParams. If
        // the button moves into a different container type, this line throws ClassCastException.
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_split).getLayoutParams();
        // Only the left margin is chosen here. Top, right and bottom are forced to 0, which
        // replaces whatever the layout file gave them.
        layoutParams.setMargins(padding[1], 0, 0, 0);
        // Passing the params back through setLayoutParams is what requests a new layout. Changing
        // the margin object alone leaves the button where it was drawn.
        $(R.id.btn_split).setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_export_frame).getLayoutParams();
        layoutParams.setMargins(padding[0], 0, 0, 0);
        $(R.id.btn_export_frame).setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_transition).getLayoutParams();
        layoutParams.setMargins(padding[0], 0, 0, 0);
        $(R.id.btn_transition).setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_speed).getLayoutParams();
        // In books mode with isDeluxe false, the speed button gets padding[1], the same leading
        // margin the split button gets. In every other case it gets padding[0] like its
        // neighbours.
        if (SdkEntry.getSdkService().getUIConfig().isBooks() && !isDeluxe)
            layoutParams.setMargins(padding[1], 0, 0, 0);
        else
            layoutParams.setMargins(padding[0], 0, 0, 0);
        $(R.id.btn_speed).setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_keying).getLayoutParams();
        layoutParams.setMargins(padding[0], 0, 0, 0);
        $(R.id.btn_keying).setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_volume).getLayoutParams();
        layoutParams.setMargins(padding[0], 0, 0, 0);
        $(R.id.btn_volume).setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_shake).getLayoutParams();
        layoutParams.setMargins(padding[0], 0, 0, 0);
        $(R.id.btn_shake).setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_picture_duration).getLayoutParams();
        layoutParams.setMargins(padding[0], 0, 0, 0);
        $(R.id.btn_picture_duration).setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_blurry).getLayoutParams();
        layoutParams.setMargins(padding[0], 0, 0, 0);
        $(R.id.btn_blurry).setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_anim).getLayoutParams();
        layoutParams.setMargins(padding[0], 0, 0, 0);
        $(R.id.btn_anim).setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_morph).getLayoutParams();
        layoutParams.setMargins(padding[0], 0, 0, 0);
        $(R.id.btn_morph).setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_delete).getLayoutParams();
        layoutParams.setMargins(padding[0], 0, 0, 0);
        $(R.id.btn_delete).setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_panorama).getLayoutParams();
        layoutParams.setMargins(padding[0], 0, 0, 0);
        $(R.id.btn_panorama).setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_edit).getLayoutParams();
        layoutParams.setMargins(padding[0], 0, 0, 0);
        $(R.id.btn_edit).setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_switch_pip).getLayoutParams();
        layoutParams.setMargins(padding[0], 0, 0, 0);
        $(R.id.btn_switch_pip).setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_replace).getLayoutParams();
        layoutParams.setMargins(padding[0], 0, 0, 0);
        $(R.id.btn_replace).setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_audio_separate).getLayoutParams();
        layoutParams.setMargins(padding[0], 0, 0, 0);
        $(R.id.btn_audio_separate).setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_filter).getLayoutParams();
        layoutParams.setMargins(padding[0], 0, 0, 0);
        $(R.id.btn_filter).setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_adjust).getLayoutParams();
        layoutParams.setMargins(padding[0], 0, 0, 0);
        $(R.id.btn_adjust).setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_equalizer).getLayoutParams();
        layoutParams.setMargins(padding[0], 0, 0, 0);
        $(R.id.btn_equalizer).setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_background).getLayoutParams();
        layoutParams.setMargins(padding[0], 0, 0, 0);
        $(R.id.btn_background).setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_alpha).getLayoutParams();
        layoutParams.setMargins(padding[0], 0, 0, 0);
        $(R.id.btn_alpha).setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_noise).getLayoutParams();
        layoutParams.setMargins(padding[0], 0, 0, 0);
        $(R.id.btn_noise).setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_mask).getLayoutParams();
        layoutParams.setMargins(padding[0], 0, 0, 0);
        $(R.id.btn_mask).setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_beauty).getLayoutParams();
        layoutParams.setMargins(padding[0], 0, 0, 0);
        $(R.id.btn_beauty).setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_voice_change).getLayoutParams();
        layoutParams.setMargins(padding[0], 0, 0, 0);
        $(R.id.btn_voice_change).setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_copy).getLayoutParams();
        layoutParams.setMargins(padding[0], 0, 0, 0);
        $(R.id.btn_copy).setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_upside_down).getLayoutParams();
        layoutParams.setMargins(padding[0], 0, 0, 0);
        $(R.id.btn_upside_down).setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_freeze).getLayoutParams();
        layoutParams.setMargins(padding[0], 0, 0, 0);
        $(R.id.btn_freeze).setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_text).getLayoutParams();
        layoutParams.setMargins(padding[0], 0, 0, 0);
        $(R.id.btn_text).setLayoutParams(layoutParams);
    }

    /**
     * Spaces the audio row. The multi-music button takes padding[1], and the six buttons after it
     * take padding[0].
     */
    private void menuAudio() {
        int[] padding = getPadding(4);
        LinearLayout.LayoutParams layoutParams;
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_music_many).getLayoutParams();
        layoutParams.setMargins(padding[1], 0, 0, 0);
        $(R.id.btn_music_many).setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_sound_effects).getLayoutParams();
        layoutParams.setMargins(padding[0], 0, 0, 0);
        $(R.id.btn_sound_effects).setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_kadian).getLayoutParams();
        layoutParams.setMargins(padding[0], 0, 0, 0);
        $(R.id.btn_kadian).setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_audio).getLayoutParams();
        layoutParams.setMargins(padding[0], 0, 0, 0);
        $(R.id.btn_audio).setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_voice_volume).getLayoutParams();
        layoutParams.setMargins(padding[0], 0, 0, 0);
        $(R.id.btn_voice_volume).setLayoutParams(layoutParams);

        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_extract_music).getLayoutParams();
        layoutParams.setMargins(padding[0], 0, 0, 0);
        $(R.id.btn_extract_music).setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_sound_changer).getLayoutParams();
        layoutParams.setMargins(padding[0], 0, 0, 0);
        $(R.id.btn_sound_changer).setLayoutParams(layoutParams);
    }

    /**
     * Spaces the text row. The new-text button takes padding[1], and the five buttons after it
     * take padding[0].
     */
    private void menuText() {
        // The subtitle template button is made visible on every call, before its margin is set.
        // This menu therefore always shows it, whatever visibility it was left with.
        $(R.id.btn_subtitle_template).setVisibility(View.VISIBLE);
        int[] padding = getPadding(6);
        LinearLayout.LayoutParams layoutParams;
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_new_text).getLayoutParams();
        layoutParams.setMargins(padding[1], 0, 0, 0);
        $(R.id.btn_new_text).setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_subtitle_template).getLayoutParams();
        layoutParams.setMargins(padding[0], 0, 0, 0);
        $(R.id.btn_subtitle_template).setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_identify_subtitles).getLayoutParams();
        layoutParams.setMargins(padding[0], 0, 0, 0);
        $(R.id.btn_identify_subtitles).setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_sticker).getLayoutParams();
        layoutParams.setMargins(padding[0], 0, 0, 0);
        $(R.id.btn_sticker).setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_graffiti).getLayoutParams();
        layoutParams.setMargins(padding[0], 0, 0, 0);
        $(R.id.btn_graffiti).setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_doodle).getLayoutParams();
        layoutParams.setMargins(padding[0], 0, 0, 0);
        $(R.id.btn_doodle).setLayoutParams(layoutParams);
    }

    /**
     * Spaces the picture-in-picture row. The new-pip button takes padding[1], and the recorder
     * button takes padding[0].
     */
    private void menuPIP() {
        int[] padding = getPadding(2);
        LinearLayout.LayoutParams layoutParams;
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_new_pip).getLayoutParams();
        layoutParams.setMargins(padding[1], 0, 0, 0);
        $(R.id.btn_new_pip).setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_pip_recorder).getLayoutParams();
        layoutParams.setMargins(padding[0], 0, 0, 0);
        $(R.id.btn_pip_recorder).setLayoutParams(layoutParams);
    }

    /**
     * Spaces the watermark row. The add-watermark button takes padding[1], and mosaic and
     * watermark take padding[0].
     */
    private void menuWatermark() {
        int[] padding = getPadding(3);
        LinearLayout.LayoutParams layoutParams;
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_add_watermark).getLayoutParams();
        layoutParams.setMargins(padding[1], 0, 0, 0);
        $(R.id.btn_add_watermark).setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_mosaic).getLayoutParams();
        layoutParams.setMargins(padding[0], 0, 0, 0);
        $(R.id.btn_mosaic).setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_watermark).getLayoutParams();
        layoutParams.setMargins(padding[0], 0, 0, 0);
        $(R.id.btn_watermark).setLayoutParams(layoutParams);
    }

    /**
     * Spaces the effect row. The effects button takes padding[1], and the particle button takes
     * padding[0].
     */
    private void menuEffect() {
        int[] padding = getPadding(2);
        LinearLayout.LayoutParams layoutParams;
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_effects).getLayoutParams();
        layoutParams.setMargins(padding[1], 0, 0, 0);
        $(R.id.btn_effects).setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_particle).getLayoutParams();
        layoutParams.setMargins(padding[0], 0, 0, 0);
        $(R.id.btn_particle).setLayoutParams(layoutParams);
    }

    /**
     * Spaces the canvas row. The canvas colour button takes padding[1], and style and blurry take
     * padding[0].
     */
    private void menuBackground() {
        int[] padding = getPadding(3);
        LinearLayout.LayoutParams layoutParams;
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_canvas_color).getLayoutParams();
        layoutParams.setMargins(padding[1], 0, 0, 0);
        $(R.id.btn_canvas_color).setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_canvas_style).getLayoutParams();
        layoutParams.setMargins(padding[0], 0, 0, 0);
        $(R.id.btn_canvas_style).setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_canvas_blurry).getLayoutParams();
        layoutParams.setMargins(padding[0], 0, 0, 0);
        $(R.id.btn_canvas_blurry).setLayoutParams(layoutParams);
    }

    /**
     * Spaces the filter row. The new-filter button takes padding[1], and the new-adjust button
     * takes padding[0].
     */
    private void menuFilter() {
        int[] padding = getPadding(2);
        LinearLayout.LayoutParams layoutParams;
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_new_filter).getLayoutParams();
        layoutParams.setMargins(padding[1], 0, 0, 0);
        $(R.id.btn_new_filter).setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_new_adjust).getLayoutParams();
        layoutParams.setMargins(padding[0], 0, 0, 0);
        $(R.id.btn_new_adjust).setLayoutParams(layoutParams);
    }

    /**
     * Spaces the beauty row. The senses button takes padding[1], and the beauty button takes
     * padding[0].
     */
    private void menuBeauty() {
        int[] padding = getPadding(2);
        LinearLayout.LayoutParams layoutParams;
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_new_senses).getLayoutParams();
        layoutParams.setMargins(padding[1], 0, 0, 0);
        $(R.id.btn_new_senses).setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_new_beauty).getLayoutParams();
        layoutParams.setMargins(padding[0], 0, 0, 0);
        $(R.id.btn_new_beauty).setLayoutParams(layoutParams);
    }

    /**
     * Spaces the speed sub-row. Conventional speed takes padding[1], and the curve button takes
     * padding[0].
     */
    private void menu3Speed() {
        int[] padding = getPadding(2);
        LinearLayout.LayoutParams layoutParams;
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_speed_conventional).getLayoutParams();
        layoutParams.setMargins(padding[1], 0, 0, 0);
        $(R.id.btn_speed_conventional).setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_speed_curve).getLayoutParams();
        layoutParams.setMargins(padding[0], 0, 0, 0);
        $(R.id.btn_speed_curve).setLayoutParams(layoutParams);
    }

    /**
     * Spaces the animation sub-row. Anim-in takes padding[1], and anim-out and anim-group take
     * padding[0].
     */
    private void menu3Anim() {
        int[] padding = getPadding(3);
        LinearLayout.LayoutParams layoutParams;
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_anim_in).getLayoutParams();
        layoutParams.setMargins(padding[1], 0, 0, 0);
        $(R.id.btn_anim_in).setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_anim_out).getLayoutParams();
        layoutParams.setMargins(padding[0], 0, 0, 0);
        $(R.id.btn_anim_out).setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_anim_group).getLayoutParams();
        layoutParams.setMargins(padding[0], 0, 0, 0);
        $(R.id.btn_anim_group).setLayoutParams(layoutParams);
    }

    /**
     * Spaces the segment sub-row. Matting takes padding[1], and cutout takes padding[0].
     */
    private void menu3segment() {
        int[] padding = getPadding(2);
        LinearLayout.LayoutParams layoutParams;
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_matting).getLayoutParams();
        layoutParams.setMargins(padding[1], 0, 0, 0);
        $(R.id.btn_matting).setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_cutout).getLayoutParams();
        layoutParams.setMargins(padding[0], 0, 0, 0);
        $(R.id.btn_cutout).setLayoutParams(layoutParams);
    }

    /**
     * Spaces the edit sub-row. Rotate takes padding[1], and both mirrors and crop take padding[0].
     */
    private void menu3Edit() {
        int[] padding = getPadding(4);
        LinearLayout.LayoutParams layoutParams;
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_edit_rotate).getLayoutParams();
        layoutParams.setMargins(padding[1], 0, 0, 0);
        $(R.id.btn_edit_rotate).setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_edit_mirror_v).getLayoutParams();
        layoutParams.setMargins(padding[0], 0, 0, 0);
        $(R.id.btn_edit_mirror_v).setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_edit_mirror_h).getLayoutParams();
        layoutParams.setMargins(padding[0], 0, 0, 0);
        $(R.id.btn_edit_mirror_h).setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_edit_crop).getLayoutParams();
        layoutParams.setMargins(padding[0], 0, 0, 0);
        $(R.id.btn_edit_crop).setLayoutParams(layoutParams);
    }

}
