package com.pelvovik.fragment;

import android.view.View;
import android.widget.LinearLayout;

import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.listener.PreviewPositionListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.VideoOb;
import com.pelvovik.ui.EditMenuView;
import com.pelvovik.ui.HorizontalEditMenuView;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;

/**
 * Edit menu fragment. Besides enabling buttons for the selected media, it sets the left margin of
 * each button in the submenus from values returned by getPadding.
 */
public class EditMenuFragment extends BaseFragment implements View.OnClickListener, PreviewPositionListener {
    /**
     * Chooses between HorizontalEditMenuView and EditMenuView when the audio-separate label is
     * changed.
     */
    private boolean isPad = false;

    //画中画菜单:第一个按钮用 arr[1],其余用 arr[0] 作为左边距
    private void menu3PIP() {
        // spc is passed straight to getPadding. Index 1 of its result is the left margin for the
        // first button and index 0 is the margin for every later button.
        int spc = 25;
        int[] arr = getPadding(spc);
        // The cast requires the button's parent to be a LinearLayout. Inside a different container
        // this throws ClassCastException.
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) $(R.id.btn_new_pip_add).getLayoutParams();
        // Only the left margin is set. Top, right and bottom are forced to 0, which replaces any
        // values from the layout file.
        p.setMargins(arr[1], 0, 0, 0);
        // The params are passed back through setLayoutParams so the view requests a new layout.
        // Editing the returned object alone would not reliably trigger a relayout.
        $(R.id.btn_new_pip_add).setLayoutParams(p);
        //分割
        LinearLayout.LayoutParams p1 = (LinearLayout.LayoutParams) $(R.id.btn_pip_split).getLayoutParams();
        p1.setMargins(arr[0], 0, 0, 0);
        $(R.id.btn_pip_split).setLayoutParams(p1);
        //速度
        LinearLayout.LayoutParams p2 = (LinearLayout.LayoutParams) $(R.id.btn_pip_speed).getLayoutParams();
        p2.setMargins(arr[0], 0, 0, 0);
        $(R.id.btn_pip_speed).setLayoutParams(p2);
        //抠图
        LinearLayout.LayoutParams p3 = (LinearLayout.LayoutParams) $(R.id.btn_pip_keying).getLayoutParams();
        p3.setMargins(arr[0], 0, 0, 0);
        $(R.id.btn_pip_keying).setLayoutParams(p3);
        //混合模式
        LinearLayout.LayoutParams p4 = (LinearLayout.LayoutParams) $(R.id.btn_pip_mixed).getLayoutParams();
        p4.setMargins(arr[0], 0, 0, 0);
        $(R.id.btn_pip_mixed).setLayoutParams(p4);
        //绑定
        LinearLayout.LayoutParams p5 = (LinearLayout.LayoutParams) $(R.id.btn_pip_binding).getLayoutParams();
        p5.setMargins(arr[0], 0, 0, 0);
        $(R.id.btn_pip_binding).setLayoutParams(p5);
        //全景
        LinearLayout.LayoutParams p6 = (LinearLayout.LayoutParams) $(R.id.btn_pip_panorama).getLayoutParams();
        p6.setMargins(arr[0], 0, 0, 0);
        $(R.id.btn_pip_panorama).setLayoutParams(p6);
        //音量
        LinearLayout.LayoutParams p7 = (LinearLayout.LayoutParams) $(R.id.btn_pip_volume).getLayoutParams();
        p7.setMargins(arr[0], 0, 0, 0);
        $(R.id.btn_pip_volume).setLayoutParams(p7);
        //抖动
        LinearLayout.LayoutParams p8 = (LinearLayout.LayoutParams) $(R.id.btn_pip_shake).getLayoutParams();
        p8.setMargins(arr[0], 0, 0, 0);
        $(R.id.btn_pip_shake).setLayoutParams(p8);
        //图片时长
        LinearLayout.LayoutParams p9 = (LinearLayout.LayoutParams) $(R.id.btn_pip_picture_duration).getLayoutParams();
        p9.setMargins(arr[0], 0, 0, 0);
        $(R.id.btn_pip_picture_duration).setLayoutParams(p9);
        //变形
        LinearLayout.LayoutParams p10 = (LinearLayout.LayoutParams) $(R.id.btn_pip_morph).getLayoutParams();
        p10.setMargins(arr[0], 0, 0, 0);
        $(R.id.btn_pip_morph).setLayoutParams(p10);
        LinearLayout.LayoutParams p11 = (LinearLayout.LayoutParams) $(R.id.btn_pip_morph).getLayoutParams();
        p11.setMargins(arr[0], 0, 0, 0);
        $(R.id.btn_pip_morph).setLayoutParams(p11);
        //蒙版
        LinearLayout.LayoutParams p12 = (LinearLayout.LayoutParams) $(R.id.btn_pip_mask).getLayoutParams();
        p12.setMargins(arr[0], 0, 0, 0);
        $(R.id.btn_pip_mask).setLayoutParams(p12);
        //均衡
        LinearLayout.LayoutParams p13 = (LinearLayout.LayoutParams) $(R.id.btn_pip_equalizer).getLayoutParams();
        p13.setMargins(arr[0], 0, 0, 0);
        $(R.id.btn_pip_equalizer).setLayoutParams(p13);
        //删除
        LinearLayout.LayoutParams p14 = (LinearLayout.LayoutParams) $(R.id.btn_pip_delete).getLayoutParams();
        p14.setMargins(arr[0], 0, 0, 0);
        $(R.id.btn_pip_delete).setLayoutParams(p14);
        //动画
        LinearLayout.LayoutParams p15 = (LinearLayout.LayoutParams) $(R.id.btn_pip_anim).getLayoutParams();
        p15.setMargins(arr[0], 0, 0, 0);
        $(R.id.btn_pip_anim).setLayoutParams(p15);
        //层级
        LinearLayout.LayoutParams p16 = (LinearLayout.LayoutParams) $(R.id.btn_pip_level).getLayoutParams();
        p16.setMargins(arr[0], 0, 0, 0);
        $(R.id.btn_pip_level).setLayoutParams(p16);
        //编辑
        LinearLayout.LayoutParams p17 = (LinearLayout.LayoutParams) $(R.id.btn_pip_edit).getLayoutParams();
        p17.setMargins(arr[0], 0, 0, 0);
        $(R.id.btn_pip_edit).setLayoutParams(p17);
        //切换
        LinearLayout.LayoutParams p18 = (LinearLayout.LayoutParams) $(R.id.btn_pip_switch).getLayoutParams();
        p18.setMargins(arr[0], 0, 0, 0);
        $(R.id.btn_pip_switch).setLayoutParams(p18);
        //替换
        LinearLayout.LayoutParams p19 = (LinearLayout.LayoutParams) $(R.id.btn_pip_replace).getLayoutParams();
        p19.setMargins(arr[0], 0, 0, 0);
        $(R.id.btn_pip_replace).setLayoutParams(p19);
        //音画分离
        LinearLayout.LayoutParams p20 = (LinearLayout.LayoutParams) $(R.id.btn_pip_audio_separate).getLayoutParams();
        p20.setMargins(arr[0], 0, 0, 0);
        $(R.id.btn_pip_audio_separate).setLayoutParams(p20);
        //滤镜
        LinearLayout.LayoutParams p21 = (LinearLayout.LayoutParams) $(R.id.btn_pip_filter).getLayoutParams();
        p21.setMargins(arr[0], 0, 0, 0);
        $(R.id.btn_pip_filter).setLayoutParams(p21);
        //调节
        LinearLayout.LayoutParams p22 = (LinearLayout.LayoutParams) $(R.id.btn_pip_adjust).getLayoutParams();
        p22.setMargins(arr[0], 0, 0, 0);
        $(R.id.btn_pip_adjust).setLayoutParams(p22);
        //透明
        LinearLayout.LayoutParams p23 = (LinearLayout.LayoutParams) $(R.id.btn_pip_alpha).getLayoutParams();
        p23.setMargins(arr[0], 0, 0, 0);
        $(R.id.btn_pip_alpha).setLayoutParams(p23);
        //美颜
        LinearLayout.LayoutParams p24 = (LinearLayout.LayoutParams) $(R.id.btn_pip_beauty).getLayoutParams();
        p24.setMargins(arr[0], 0, 0, 0);
        $(R.id.btn_pip_beauty).setLayoutParams(p24);
        //复制
        LinearLayout.LayoutParams p25 = (LinearLayout.LayoutParams) $(R.id.btn_pip_copy).getLayoutParams();
        p25.setMargins(arr[0], 0, 0, 0);
        $(R.id.btn_pip_copy).setLayoutParams(p25);
        //倒放
        LinearLayout.LayoutParams p26 = (LinearLayout.LayoutParams) $(R.id.btn_pip_upside_down).getLayoutParams();
        p26.setMargins(arr[0], 0, 0, 0);
        $(R.id.btn_pip_upside_down).setLayoutParams(p26);
        //降噪
        LinearLayout.LayoutParams p27 = (LinearLayout.LayoutParams) $(R.id.btn_pip_noise).getLayoutParams();
        p27.setMargins(arr[0], 0, 0, 0);
        $(R.id.btn_pip_noise).setLayoutParams(p27);
        //冻结
        LinearLayout.LayoutParams p28 = (LinearLayout.LayoutParams) $(R.id.btn_pip_freeze).getLayoutParams();
        p28.setMargins(arr[0], 0, 0, 0);
        $(R.id.btn_pip_freeze).setLayoutParams(p28);
    }

    //滤镜菜单按钮的左边距
    private void menu3Filter() {
        int spc = 5;
        int[] arr = getPadding(spc);
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) $(R.id.btn_new_filter_add).getLayoutParams();
        p.setMargins(arr[1], 0, 0, 0);
        $(R.id.btn_new_filter_add).setLayoutParams(p);
        LinearLayout.LayoutParams p2 = (LinearLayout.LayoutParams) $(R.id.btn_new_adjust_add).getLayoutParams();
        p2.setMargins(arr[1], 0, 0, 0);
        $(R.id.btn_new_adjust_add).setLayoutParams(p2);
        //滤镜
        LinearLayout.LayoutParams p3 = (LinearLayout.LayoutParams) $(R.id.btn_filter3).getLayoutParams();
        p3.setMargins(arr[0], 0, 0, 0);
        $(R.id.btn_filter3).setLayoutParams(p3);

        //调节
        LinearLayout.LayoutParams p4 = (LinearLayout.LayoutParams) $(R.id.btn_adjust3).getLayoutParams();
        p4.setMargins(arr[0], 0, 0, 0);
        $(R.id.btn_adjust3).setLayoutParams(p4);
        //复制
        LinearLayout.LayoutParams p5 = (LinearLayout.LayoutParams) $(R.id.btn_filter3_copy).getLayoutParams();
        p5.setMargins(arr[0], 0, 0, 0);
        $(R.id.btn_filter3_copy).setLayoutParams(p5);

        //分割
        LinearLayout.LayoutParams p6 = (LinearLayout.LayoutParams) $(R.id.btn_filter3_split).getLayoutParams();
        p6.setMargins(arr[0], 0, 0, 0);
        $(R.id.btn_filter3_split).setLayoutParams(p6);
        //删除
        LinearLayout.LayoutParams p7 = (LinearLayout.LayoutParams) $(R.id.btn_filter3_delete).getLayoutParams();
        p7.setMargins(arr[0], 0, 0, 0);
        $(R.id.btn_filter3_delete).setLayoutParams(p7);

    }

    //粒子菜单:删除
    private void menu3Particle() {
        int spc = 1;
        int[] arr = getPadding(spc);

        LinearLayout.LayoutParams p7 = (LinearLayout.LayoutParams) $(R.id.btn_particle_delete3).getLayoutParams();
        p7.setMargins(arr[1], 0, 0, 0);
        $(R.id.btn_particle_delete3).setLayoutParams(p7);
    }

    //音量菜单按钮的左边距
    private void menu3Volume() {
        int spc = 3;
        int[] arr = getPadding(spc);
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) $(R.id.rl_volume).getLayoutParams();
        p.setMargins(arr[1], 0, 0, 0);
        $(R.id.rl_volume).setLayoutParams(p);
        //静音
        LinearLayout.LayoutParams p1 = (LinearLayout.LayoutParams) $(R.id.btn_volume_mute).getLayoutParams();
        p1.setMargins(arr[0], 0, 0, 0);
        $(R.id.btn_volume_mute).setLayoutParams(p1);
        LinearLayout.LayoutParams p2 = (LinearLayout.LayoutParams) $(R.id.btn_volume_voice).getLayoutParams();
        p2.setMargins(arr[0], 0, 0, 0);
        $(R.id.btn_volume_voice).setLayoutParams(p2);


    }

    //变形菜单按钮的左边距
    private void menu3Morph(int spc) {
        int[] arr = getPadding(spc);
        // btn_morph_statue leads the row with arr[1]. The add and nudge buttons that follow use
        // arr[0].
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) $(R.id.btn_morph_statue).getLayoutParams();
        p.setMargins(arr[1], 0, 0, 0);
        $(R.id.btn_morph_statue).setLayoutParams(p);
        //添加
        LinearLayout.LayoutParams p1 = (LinearLayout.LayoutParams) $(R.id.btn_morph_add).getLayoutParams();
        p1.setMargins(arr[0], 0, 0, 0);
        $(R.id.btn_morph_add).setLayoutParams(p1);
        LinearLayout.LayoutParams p2 = (LinearLayout.LayoutParams) $(R.id.btn_subtle_left).getLayoutParams();
        p2.setMargins(arr[0], 0, 0, 0);
        $(R.id.btn_subtle_left).setLayoutParams(p2);
        LinearLayout.LayoutParams p3 = (LinearLayout.LayoutParams) $(R.id.btn_subtle_right).getLayoutParams();
        p3.setMargins(arr[0], 0, 0, 0);
        $(R.id.btn_subtle_right).setLayoutParams(p3);
    }

    //水印菜单按钮的左边距
    private void menu3Watermark() {
        int spc = 4;
        int[] arr = getPadding(spc);
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) $(R.id.btn_water).getLayoutParams();
        p.setMargins(arr[1], 0, 0, 0);
        $(R.id.btn_water).setLayoutParams(p);
        //替换
        LinearLayout.LayoutParams p1 = (LinearLayout.LayoutParams) $(R.id.btn_watermark_replace).getLayoutParams();
        p1.setMargins(arr[0], 0, 0, 0);
        $(R.id.btn_watermark_replace).setLayoutParams(p1);
        //位置
        LinearLayout.LayoutParams p2 = (LinearLayout.LayoutParams) $(R.id.btn_watermark_position).getLayoutParams();
        p2.setMargins(arr[0], 0, 0, 0);
        $(R.id.btn_watermark_position).setLayoutParams(p2);
        //删除
        LinearLayout.LayoutParams p3 = (LinearLayout.LayoutParams) $(R.id.btn_watermark_delete).getLayoutParams();
        p3.setMargins(arr[0], 0, 0, 0);
        $(R.id.btn_watermark_delete).setLayoutParams(p3);
    }

    //特效菜单按钮的左边距
    private void menu3Effect() {
        int spc = 6;
        int[] arr = getPadding(spc);
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) $(R.id.btn_effects_add).getLayoutParams();
        p.setMargins(arr[1], 0, 0, 0);
        $(R.id.btn_effects_add).setLayoutParams(p);
        //调节
        LinearLayout.LayoutParams p1 = (LinearLayout.LayoutParams) $(R.id.btn_effect_adjust).getLayoutParams();
        p1.setMargins(arr[0], 0, 0, 0);
        $(R.id.btn_effect_adjust).setLayoutParams(p1);
        //角色
        LinearLayout.LayoutParams p2 = (LinearLayout.LayoutParams) $(R.id.btn_effect_role).getLayoutParams();
        p2.setMargins(arr[0], 0, 0, 0);
        $(R.id.btn_effect_role).setLayoutParams(p2);
        //编辑
        LinearLayout.LayoutParams p3 = (LinearLayout.LayoutParams) $(R.id.btn_effect_edit).getLayoutParams();
        p3.setMargins(arr[0], 0, 0, 0);
        $(R.id.btn_effect_edit).setLayoutParams(p3);
        //拷贝
        LinearLayout.LayoutParams p4 = (LinearLayout.LayoutParams) $(R.id.btn_effect_copy).getLayoutParams();
        p4.setMargins(arr[0], 0, 0, 0);
        $(R.id.btn_effect_copy).setLayoutParams(p4);
//分割
        LinearLayout.LayoutParams p5 = (LinearLayout.LayoutParams) $(R.id.btn_effect_split).getLayoutParams();
        p5.setMargins(arr[0], 0, 0, 0);
        $(R.id.btn_effect_split).setLayoutParams(p5);
        //删除
        LinearLayout.LayoutParams p6 = (LinearLayout.LayoutParams) $(R.id.btn_effect_delete).getLayoutParams();
        p6.setMargins(arr[0], 0, 0, 0);
        $(R.id.btn_effect_delete).setLayoutParams(p6);
    }

    //文字模板菜单按钮的左边距
    private void menu3TextTemplate() {
        int spc = 6;
        int[] arr = getPadding(spc);
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) $(R.id.btn_subtitle_template_add).getLayoutParams();
        p.setMargins(arr[1], 0, 0, 0);
        $(R.id.btn_subtitle_template_add).setLayoutParams(p);
        //替换
        LinearLayout.LayoutParams p1 = (LinearLayout.LayoutParams) $(R.id.btn_text_template_replace).getLayoutParams();
        p1.setMargins(arr[0], 0, 0, 0);
        $(R.id.btn_text_template_replace).setLayoutParams(p1);
        //文字转语音
        LinearLayout.LayoutParams p2 = (LinearLayout.LayoutParams) $(R.id.btn_text_template_text_to_speech).getLayoutParams();
        p2.setMargins(arr[0], 0, 0, 0);
        $(R.id.btn_text_template_text_to_speech).setLayoutParams(p2);
        //分割
        LinearLayout.LayoutParams p3 = (LinearLayout.LayoutParams) $(R.id.btn_text_template_split).getLayoutParams();
        p3.setMargins(arr[0], 0, 0, 0);
        $(R.id.btn_text_template_split).setLayoutParams(p3);

        //绑定
        LinearLayout.LayoutParams p4 = (LinearLayout.LayoutParams) $(R.id.btn_text_template_binding).getLayoutParams();
        p4.setMargins(arr[0], 0, 0, 0);
        $(R.id.btn_text_template_binding).setLayoutParams(p4);
        //拷贝
        LinearLayout.LayoutParams p5 = (LinearLayout.LayoutParams) $(R.id.btn_text_template_copy).getLayoutParams();
        p5.setMargins(arr[0], 0, 0, 0);
        $(R.id.btn_text_template_copy).setLayoutParams(p5);


        //删除
        LinearLayout.LayoutParams p6 = (LinearLayout.LayoutParams) $(R.id.btn_text_template_delete).getLayoutParams();
        p6.setMargins(arr[0], 0, 0, 0);
        $(R.id.btn_text_template_delete).setLayoutParams(p6);

    }

    /**
     * Sets the enabled state of the main edit buttons from the first media of the current scene.
     * Audio-only actions are turned off for images and turned on for video.
     */
    private void editEnabled() {

        // Only the first media of the current scene decides the button states, so the scene must
        // hold at least one media; an empty list throws here, as does a null mHandleListener.
        MediaObject mediaObject = mHandleListener.getCurrentScene().getAllMedia().get(0);
        // For images, the speed, volume, shake, voice-change, reverse, freeze, noise, equalizer
        // and audio-separate buttons are all disabled.
        if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            $(R.id.btn_speed).setEnabled(false);
            $(R.id.btn_volume).setEnabled(false);
            $(R.id.btn_shake).setEnabled(false);
            $(R.id.btn_voice_change).setEnabled(false);
            $(R.id.btn_upside_down).setEnabled(false);
            $(R.id.btn_freeze).setEnabled(false);
            $(R.id.btn_noise).setEnabled(false);
            // Only motion images lose the split button here; the video branch is the only place it
            // is turned back on.
            if (mediaObject.isMotionImage()) {
                $(R.id.btn_split).setEnabled(false);
            }
            //在图片模式 可以编辑图片时长
            $(R.id.btn_picture_duration).setEnabled(true);
            $(R.id.btn_equalizer).setEnabled(false);
            $(R.id.btn_audio_separate).setEnabled(false);
        } else {
            // Video re-enables split here, which restores it if an earlier motion image had turned
            // it off.
            $(R.id.btn_split).setEnabled(true);
            $(R.id.btn_speed).setEnabled(true);
            $(R.id.btn_volume).setEnabled(true);
            $(R.id.btn_shake).setEnabled(true);
            $(R.id.btn_voice_change).setEnabled(true);
            $(R.id.btn_upside_down).setEnabled(true);
            $(R.id.btn_freeze).setEnabled(true);
            $(R.id.btn_noise).setEnabled(true);

            // Picture duration only applies to images, so it is off for video.
            $(R.id.btn_picture_duration).setEnabled(false);
            $(R.id.btn_equalizer).setEnabled(true);
            // Audio separation is offered only for media that report an audio track.
            $(R.id.btn_audio_separate).setEnabled(mediaObject.isHasAudio());
        }
        // The tag must be a VideoOb or null; any other tag type throws ClassCastException. When it
        // is null, the replace, filter, adjust and beauty buttons and the audio-separate label
        // keep their previous state.
        final VideoOb videoOb = (VideoOb) mediaObject.getTag();
        // Set even when the tag is null, so btn_text ends up disabled unless isExtPic is exactly
        // 1.
        $(R.id.btn_text).setEnabled(videoOb != null && videoOb.isExtPic == 1);
        if (videoOb != null) {

            // These four buttons use the opposite test to btn_text: with isExtPic == 1 they are
            // off and text is on, and any other value flips both.
            $(R.id.btn_replace).setEnabled(videoOb.isExtPic != 1);
            $(R.id.btn_filter).setEnabled(videoOb.isExtPic != 1);
            $(R.id.btn_adjust).setEnabled(videoOb.isExtPic != 1);
            $(R.id.btn_beauty).setEnabled(videoOb.isExtPic != 1);
            String title;
            // This runs after the media-type branch on purpose: for separated audio it turns
            // btn_volume off again even though the video branch just enabled it. Moving it earlier
            // would let that branch re-enable volume.
            if (videoOb.isAudioSeparate()) {
                title = getString(R.string.edit_menu_audio_restore);
                // Volume stays off while the audio is separated. The label switches to the restore
                // text.
                $(R.id.btn_volume).setEnabled(false);
            } else {
                title = getString(R.string.edit_menu_audio_separate);
            }
            // isPad picks which view class btn_audio_separate is cast to, so it must match the
            // layout that was inflated; a mismatch throws ClassCastException.
            if (isPad) {
                ((HorizontalEditMenuView) $(R.id.btn_audio_separate)).setText(title);
            } else {
                ((EditMenuView) $(R.id.btn_audio_separate)).setText(title);
            }
        }
    }

    /**
     * The handler that supplies the current scene to editEnabled. It must be assigned before
     * editEnabled runs.
     */
    private VideoHandlerListener mHandleListener;

}
