package com.pelvovik.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.listener.OnEditMenuListener;
import com.pelvovik.listener.PreviewPositionListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.ui.EditMenuView;
import com.pelvovik.ui.HorizontalEditMenuView;
import com.pelvovik.ui.dialog.ProportionDialog;
import com.alvaza.base.lib.ui.ExtTextView;
import com.alvaza.base.lib.utils.CoreUtils;

/*
 * Edit menu fragment: sets up the menu layout and positions the edit menu buttons
 * on a phone or a pad.
 */
public class EditMenuFragment extends BaseFragment implements View.OnClickListener, PreviewPositionListener {
    /**
     * Level-1 and level-2 menu ids run from 0x01 to 0x0c, and the level-3 ids start at 0x33. Every
     * value must stay unique because each one names a single menu; 0x3f is not assigned.
     */
    public static final int MENU_EDIT = 0x01;
    public static final int MENU_AUDIO = 0x02;
    public static final int MENU_TEXT = 0x03;
    public static final int MENU_PIP = 0x04;
    public static final int MENU_EFFECT = 0x05;
    public static final int MENU_FILTER = 0x06;
    public static final int MENU_BACKGROUND = 0x07;
    public static final int MENU_PROPORTION = 0x08;
    public static final int MENU_WATERMARK = 0x09;
    public static final int MENU_DOODLE = 0x0a;
    public static final int MENU_STICKER = 0x0b;
    public static final int MENU_PARTICLE = 0x0c;
    public static final int MENU_SPEED_3 = 0x33;
    public static final int MENU_ANIM_3 = 0x34;
    public static final int MENU_EDIT_3 = 0x35;
    public static final int MENU_TEXT_3 = 0x36;
    public static final int MENU_STICKER_3 = 0x37;
    public static final int MENU_AUDIO_3 = 0x38;
    public static final int MENU_EFFECT_3 = 0x39;
    public static final int MENU_MASK_3 = 0x3a;
    public static final int MENU_DOODLE_3 = 0x3b;
    public static final int MENU_PIP_3 = 0x3c;
    public static final int MENU_FILTER_3 = 0x3d;
    public static final int MENU_VOLUME_3 = 0x3e;
    public static final int MENU_WATERMARK_3 = 0x40;
    public static final int MENU_TEXT_TEMPLATE_3 = 0x41;
    public static final int MENU_BACKGROUND_3 = 0x42;
    public static final int MENU_BEAUTY_3 = 0x44;
    public static final int MENU_SEGMENT_3 = 0x43;
    public static final int MENU_PARTICLE_3 = 0x45;
    public static final int MENU_MORPH_3 = 0x46;


    private VideoHandlerListener mHandleListener;
    private OnEditMenuListener mListener;
    private boolean isDeluxe = true;
    private boolean isPad = false;
    private ProportionDialog mProportionDialog;
    private CollageInfo mCollageInfo;
    private int mPadding = 20;
    private int mRbWidth = 0;
    private int mRbHeight = 0;
    private int mRbTopPadding = 0;
    private int mTalHeight = 0;
    private int mHeightPixels;
    private int mWidthPixels;
    private int mSpecialMark = 0;
    private int mCurrentMenu = 0;
    private int mCurrentLevel = 1;
    private int mClickId = 0;

    /**
     * 三级编辑菜单
     ***************************************************************************************/

    private LinearLayout mLlMenu3Speed;
    private LinearLayout mLlMenu3Volume;
    private LinearLayout mLlMenu3Anim;
    private LinearLayout mLlMenu3Edit;
    private LinearLayout mLlMenu3Text;
    private LinearLayout mLlMenu3Sticker;
    private LinearLayout mLlMenu3Audio;
    private LinearLayout mLlMenu3Effect;
    private LinearLayout mLlMenu3Filter;
    private LinearLayout mLlMenu3DELAMDCOPY;
    private LinearLayout mLlMenu3Watermark;
    private LinearLayout mLlMenu3Beauty;
    private LinearLayout mLlMenu3Segment;
    private LinearLayout mLlMenu3TextTemplate;
    private LinearLayout mLlMenu3Particle;
    private LinearLayout mLlMenu3Morph;
    private LinearLayout mLlMenu3PIP;


    private LinearLayout mLlMenuAudio;
    private LinearLayout mLlMenuPIP;
    private LinearLayout mLlMenuEdit;
    private LinearLayout mLlMenuEffect;
    private LinearLayout mLlMenuText;
    private LinearLayout mLlMenuWatermark;

    private LinearLayout mLlMenuFilter;
    private LinearLayout mLlMenuBackground;
    private LinearLayout mLlMenuProportion;

    private ImageView mBtnCancel2;
    private ImageView mBtnCancel3;
    private ImageView mBtnCancel4;
    private HorizontalEditMenuView mPadBtnCancel2;
    private HorizontalEditMenuView mPadBtnCancel3;
    private HorizontalEditMenuView mPadBtnCancel4;

    private EditMenuView mTvTextTemplateBind;
    private HorizontalEditMenuView mHTvTextTemplateBind;
    private EditMenuView mTvTextBind;
    private EditMenuView mBtnVolumeMute;
    private HorizontalEditMenuView mHBtnVolumeMute;
    private EditMenuView mTvPipBind;
    private ExtTextView mTvVolume;
    private EditMenuView mBtnAdd3;
    private HorizontalEditMenuView mHBtnAdd3;
    private EditMenuView mBtnMorphImport;
    private HorizontalEditMenuView mBtnPadMorphImport;
    private EditMenuView mBtnMorphLeft;
    private HorizontalEditMenuView mBtnPadMorphLeft;
    private EditMenuView mBtnMorphRight;
    private HorizontalEditMenuView mBtnPadMorphRight;
    private EditMenuView mBtnMorph;
    private HorizontalEditMenuView mBtnPadMorph;
    private HorizontalEditMenuView mHTvTextBind;
    private HorizontalEditMenuView mHTvPipBind;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host Activity must implement VideoHandlerListener; any other host makes this cast
        // throw ClassCastException when the fragment is attached.
        mHandleListener = (VideoHandlerListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The device type is read from the SDK UI config on every view creation, so the layout and
        // the placement code below always agree on phone or pad.
        isDeluxe = SdkEntry.getSdkService().getUIConfig().isDeluxe();
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();

        // The pad layout must contain every id used by the padMenu* methods, with a LinearLayout
        // parent. Each one casts getLayoutParams() to LinearLayout.LayoutParams, which throws if
        // the parent is another ViewGroup.
        if (isPad) {
            mRoot = inflater.inflate(R.layout.fragment_pad_menu_edit, container, false);
        } else {
            mRoot = inflater.inflate(R.layout.fragment_menu_edit, container, false);
        }
        // All sizes are converted from dip to pixels before any menu is placed, because every
        // margin formula below works in pixels.
        mRbWidth = CoreUtils.dip2px(getContext(), 52);
        mRbHeight = CoreUtils.dip2px(getContext(), 36);
        mRbTopPadding = CoreUtils.dip2px(getContext(), 6);
        // mTalHeight is 0 dip here, so it takes nothing off the screen height in the centring
        // formulas.
        mTalHeight = CoreUtils.dip2px(getContext(), 0);
        // This replaces the field's starting value of 20 with 4dip in pixels.
        mPadding = CoreUtils.dip2px(getContext(), 4);
        // The centring uses the full screen height from the display metrics, not the height of the
        // fragment's own container.
        mWidthPixels = CoreUtils.getMetrics().widthPixels;
        mHeightPixels = CoreUtils.getMetrics().heightPixels;
        // Visibility is set up before the layout passes, and the menus are placed before
        // onClickMenu shows the starting menu.
        initVisibility();
        initView();
        if (!isPad) initMenu();
        else initPadMenu();
        // This opens the menu held in mCurrentMenu and mCurrentLevel, which start as 0 and level
        // 1.
        onClickMenu(mCurrentMenu, mCurrentLevel);
        // This registers the fragment for preview position callbacks through the host listener.
        if (null != mHandleListener) {
            mHandleListener.registerPositionListener(this);
        }
        return mRoot;
    }

    /**
     * Lays out every pad menu column. Each method sets a centring top margin on the first button
     * and mRbTopPadding on the rest.
     */
    private void initPadMenu() {
        padMenuAudio();
        padMenuText();
        padMenuPIP();
        // padMenuParticle and padMenuEffect both set btn_particle's top margin. padMenuEffect runs
        // later, so its mRbTopPadding value is the one that stays; swapping these calls changes
        // where btn_particle sits.
        padMenuParticle();
        padMenuWatermark();
        padMenuEffect();
        padMenuFilter();
        padMenuBeauty();
        padMenuBackground();

        padMenu3Anim();
        padMenu3Segment();
        padMenu3Edit();
        padMenu3Speed();
        padMenu3Volume();

        padMenu3Watermark();
        padMenu3Effect();
        padMenu3Filter();
        padMenu3Morph();

        // mCurrentMenu is read when the fragment is created, so this only starts in mask mode if
        // the field already held MENU_MASK_3 before onCreateView.
        padMenu3DelAndCopy(true, mCurrentMenu == MENU_MASK_3);
        // true lays out the text menu with the text-layer buttons shown.
        padMenu3Text(true);
        padMenu3TextTemplate();
        padMenu3Sticker();
        // false is passed for the audio menu's flag when the pad menu is first built.
        padMenu3Audio(false);

    }

    private void padMenu3Volume() {
        // Centres a column of three buttons vertically: the top margin is half of the height left
        // after three button heights. With a density of 2 and a 1600px-tall screen, mRbHeight is
        // 72, so (1600 - 0 - 216) / 2 = 692. The mRbTopPadding gaps between the buttons are not
        // part of the sum, and on a screen shorter than the buttons the result is negative.
        int margin = (int) ((mHeightPixels - mTalHeight - (mRbHeight * 3)) / 2f);
        // Here the centring margin goes on the rl_volume container, not on a button, so the mute
        // and voice buttons below are spaced from its top.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) $(R.id.rl_volume).getLayoutParams();
        lp.setMargins(0, margin, 0, 0);
        $(R.id.rl_volume).setLayoutParams(lp);
        LinearLayout.LayoutParams lpCon = (LinearLayout.LayoutParams) $(R.id.btn_volume_mute).getLayoutParams();
        lpCon.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_volume_mute).setLayoutParams(lpCon);
        LinearLayout.LayoutParams lpCurve = (LinearLayout.LayoutParams) $(R.id.btn_volume_voice).getLayoutParams();
        lpCurve.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_volume_voice).setLayoutParams(lpCurve);
    }

    private void padMenu3Speed() {

        // Two buttons: (height - mTalHeight - 2 * mRbHeight) / 2. The cast to int drops any half
        // pixel.
        int margin = (int) ((mHeightPixels - mTalHeight - (mRbHeight * 2)) / 2f);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) $(R.id.btn_speed_conventional).getLayoutParams();
        lp.setMargins(0, margin, 0, 0);
        $(R.id.btn_speed_conventional).setLayoutParams(lp);
        LinearLayout.LayoutParams lpCon = (LinearLayout.LayoutParams) $(R.id.btn_speed_curve).getLayoutParams();
        lpCon.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_speed_curve).setLayoutParams(lpCon);
    }

    private void padMenu3Edit() {
        // Four buttons are centred. btn_edit_rotate is the top one and takes the margin; the
        // others are spaced by mRbTopPadding.
        int margin = (int) ((mHeightPixels - mTalHeight - (mRbHeight * 4)) / 2f);
        LinearLayout.LayoutParams lpCrop = (LinearLayout.LayoutParams) $(R.id.btn_edit_rotate).getLayoutParams();
        lpCrop.setMargins(0, margin, 0, 0);
        $(R.id.btn_edit_rotate).setLayoutParams(lpCrop);

        LinearLayout.LayoutParams lpMirrorV = (LinearLayout.LayoutParams) $(R.id.btn_edit_mirror_v).getLayoutParams();
        lpMirrorV.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_edit_mirror_v).setLayoutParams(lpMirrorV);

        LinearLayout.LayoutParams lpMirrorH = (LinearLayout.LayoutParams) $(R.id.btn_edit_mirror_h).getLayoutParams();
        lpMirrorH.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_edit_mirror_h).setLayoutParams(lpMirrorH);

        LinearLayout.LayoutParams lpRotate = (LinearLayout.LayoutParams) $(R.id.btn_edit_crop).getLayoutParams();
        lpRotate.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_edit_crop).setLayoutParams(lpRotate);
    }

    private void padMenu3Anim() {
        int margin = (int) ((mHeightPixels - mTalHeight - (mRbHeight * 3)) / 2f);
        LinearLayout.LayoutParams lpCrop = (LinearLayout.LayoutParams) $(R.id.btn_anim_in).getLayoutParams();
        lpCrop.setMargins(0, margin, 0, 0);
        $(R.id.btn_anim_in).setLayoutParams(lpCrop);
        LinearLayout.LayoutParams lpCon = (LinearLayout.LayoutParams) $(R.id.btn_anim_out).getLayoutParams();
        lpCon.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_anim_out).setLayoutParams(lpCon);

        LinearLayout.LayoutParams lpCurve = (LinearLayout.LayoutParams) $(R.id.btn_anim_group).getLayoutParams();
        lpCurve.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_anim_group).setLayoutParams(lpCurve);

    }


    private void padMenu3Segment() {

        int margin = (int) ((mHeightPixels - mTalHeight - (mRbHeight * 2)) / 2f);
        LinearLayout.LayoutParams lpCrop = (LinearLayout.LayoutParams) $(R.id.btn_matting).getLayoutParams();
        lpCrop.setMargins(0, margin, 0, 0);
        $(R.id.btn_matting).setLayoutParams(lpCrop);
        LinearLayout.LayoutParams lpCon = (LinearLayout.LayoutParams) $(R.id.btn_cutout).getLayoutParams();
        lpCon.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_cutout).setLayoutParams(lpCon);

    }

    private void padMenuBackground() {
        int margin = (int) ((mHeightPixels - mTalHeight - (mRbHeight * 3)) / 2f);
        LinearLayout.LayoutParams lpColor = (LinearLayout.LayoutParams) $(R.id.btn_canvas_color).getLayoutParams();
        lpColor.setMargins(0, margin, 0, 0);
        $(R.id.btn_canvas_color).setLayoutParams(lpColor);

        LinearLayout.LayoutParams lpStyle = (LinearLayout.LayoutParams) $(R.id.btn_canvas_style).getLayoutParams();
        lpStyle.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_canvas_style).setLayoutParams(lpStyle);
        LinearLayout.LayoutParams lpBlurry = (LinearLayout.LayoutParams) $(R.id.btn_canvas_blurry).getLayoutParams();
        lpBlurry.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_canvas_blurry).setLayoutParams(lpBlurry);
    }


    private void padMenuFilter() {
        int margin = (int) ((mHeightPixels - mTalHeight - (mRbHeight * 2)) / 2f);
        LinearLayout.LayoutParams lpFilter = (LinearLayout.LayoutParams) $(R.id.btn_new_filter).getLayoutParams();
        lpFilter.setMargins(0, margin, 0, 0);
        $(R.id.btn_new_filter).setLayoutParams(lpFilter);

        LinearLayout.LayoutParams lpAdjust = (LinearLayout.LayoutParams) $(R.id.btn_new_adjust).getLayoutParams();
        lpAdjust.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_new_adjust).setLayoutParams(lpAdjust);
    }

    private void padMenuBeauty() {
        int margin = (int) ((mHeightPixels - mTalHeight - (mRbHeight * 2)) / 2f);
        LinearLayout.LayoutParams lpSenses = (LinearLayout.LayoutParams) $(R.id.btn_new_senses).getLayoutParams();
        lpSenses.setMargins(0, margin, 0, 0);
        $(R.id.btn_new_senses).setLayoutParams(lpSenses);

        LinearLayout.LayoutParams lpBeauty = (LinearLayout.LayoutParams) $(R.id.btn_new_beauty).getLayoutParams();
        lpBeauty.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_new_beauty).setLayoutParams(lpBeauty);
    }

    /**
     * With isTextLayer set, batch edit is shown and three buttons are centred, with batch edit on
     * top. Otherwise binding is hidden and the margin is worked out for two buttons.
     */
    public void padMenu3Text(boolean isTextLayer) {

        LinearLayout.LayoutParams lpBatch = (LinearLayout.LayoutParams) $(R.id.btn_text_batch_edit).getLayoutParams();
        // lpBatch is read before the branch, so btn_text_batch_edit must exist in the layout in
        // both cases.
        if (isTextLayer) {

            int margin = (int) ((mHeightPixels - mTalHeight - (mRbHeight * 3)) / 2f);

            $(R.id.btn_text_batch_edit).setVisibility(View.VISIBLE);
            lpBatch.setMargins(0, margin, 0, 0);
            $(R.id.btn_text_batch_edit).setLayoutParams(lpBatch);
            LinearLayout.LayoutParams lpBind = (LinearLayout.LayoutParams) $(R.id.btn_text_binding).getLayoutParams();
            lpBind.setMargins(0, mRbTopPadding, 0, 0);
            $(R.id.btn_text_binding).setLayoutParams(lpBind);
        } else {

            int margin = (int) ((mHeightPixels - mTalHeight - (mRbHeight * 2)) / 2f);
            // A GONE view takes no space, so only the buttons that are still visible decide the
            // column height.
            $(R.id.btn_text_binding).setVisibility(View.GONE);
            LinearLayout.LayoutParams lpBind = (LinearLayout.LayoutParams) $(R.id.btn_text_binding).getLayoutParams();
            lpBind.setMargins(0, margin, 0, 0);
        }
        LinearLayout.LayoutParams lpSet = (LinearLayout.LayoutParams) $(R.id.btn_text_unified_setting).getLayoutParams();
        lpSet.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_text_unified_setting).setLayoutParams(lpSet);
    }

    private void padMenuEffect() {
        int margin = (int) ((mHeightPixels - mTalHeight - (mRbHeight * 2)) / 2f);
        LinearLayout.LayoutParams lpEffect = (LinearLayout.LayoutParams) $(R.id.btn_effects).getLayoutParams();
        lpEffect.setMargins(0, margin, 0, 0);
        $(R.id.btn_effects).setLayoutParams(lpEffect);

        LinearLayout.LayoutParams lpParticle = (LinearLayout.LayoutParams) $(R.id.btn_particle).getLayoutParams();
        lpParticle.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_particle).setLayoutParams(lpParticle);
    }

    private void padMenuWatermark() {
        int margin = (int) ((mHeightPixels - mTalHeight - (mRbHeight * 3)) / 2f);
        LinearLayout.LayoutParams lpAdd = (LinearLayout.LayoutParams) $(R.id.btn_add_watermark).getLayoutParams();
        lpAdd.setMargins(0, margin, 0, 0);
        $(R.id.btn_add_watermark).setLayoutParams(lpAdd);

        LinearLayout.LayoutParams lpMosaic = (LinearLayout.LayoutParams) $(R.id.btn_mosaic).getLayoutParams();
        lpMosaic.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_mosaic).setLayoutParams(lpMosaic);

        LinearLayout.LayoutParams lpFilter = (LinearLayout.LayoutParams) $(R.id.btn_watermark).getLayoutParams();
        lpFilter.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_watermark).setLayoutParams(lpFilter);

    }

    private void padMenuParticle() {
        // One button: the margin is half of the height that is left after a single button height.
        int margin = (int) ((mHeightPixels - mTalHeight - (mRbHeight * 1)) / 2f);
        LinearLayout.LayoutParams lpParticle = (LinearLayout.LayoutParams) $(R.id.btn_particle).getLayoutParams();
        lpParticle.setMargins(0, margin, 0, 0);
        $(R.id.btn_particle).setLayoutParams(lpParticle);
    }

    private void padMenuPIP() {
        int margin = (int) ((mHeightPixels - mTalHeight - (mRbHeight * 2)) / 2f);
        LinearLayout.LayoutParams lpAdd = (LinearLayout.LayoutParams) $(R.id.btn_new_pip).getLayoutParams();
        lpAdd.setMargins(0, margin, 0, 0);
        $(R.id.btn_new_pip).setLayoutParams(lpAdd);

        LinearLayout.LayoutParams lpRecorder = (LinearLayout.LayoutParams) $(R.id.btn_pip_recorder).getLayoutParams();
        lpRecorder.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_pip_recorder).setLayoutParams(lpRecorder);
    }

    private void padMenuText() {
        // The subtitle template button is made visible before the column is placed, so it takes
        // part in the spacing below.
        $(R.id.btn_subtitle_template).setVisibility(View.VISIBLE);
        // The margin is worked out for six button heights; btn_new_text is at the top.
        int margin = (int) ((mHeightPixels - mTalHeight - (mRbHeight * 6)) / 2f);
        LinearLayout.LayoutParams lpText = (LinearLayout.LayoutParams) $(R.id.btn_new_text).getLayoutParams();
        lpText.setMargins(0, margin, 0, 0);
        $(R.id.btn_new_text).setLayoutParams(lpText);

        LinearLayout.LayoutParams lpTemplate = (LinearLayout.LayoutParams) $(R.id.btn_subtitle_template).getLayoutParams();
        lpTemplate.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_subtitle_template).setLayoutParams(lpTemplate);

        LinearLayout.LayoutParams lpIdentify = (LinearLayout.LayoutParams) $(R.id.btn_identify_subtitles).getLayoutParams();
        lpIdentify.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_identify_subtitles).setLayoutParams(lpIdentify);

        LinearLayout.LayoutParams lpLyrics = (LinearLayout.LayoutParams) $(R.id.btn_identify_lyrics).getLayoutParams();
        lpLyrics.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_identify_lyrics).setLayoutParams(lpLyrics);

        LinearLayout.LayoutParams lpSticker = (LinearLayout.LayoutParams) $(R.id.btn_sticker).getLayoutParams();
        lpSticker.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_sticker).setLayoutParams(lpSticker);

        LinearLayout.LayoutParams lpGraffiti = (LinearLayout.LayoutParams) $(R.id.btn_graffiti).getLayoutParams();
        lpGraffiti.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_graffiti).setLayoutParams(lpGraffiti);

        LinearLayout.LayoutParams lpDoodle = (LinearLayout.LayoutParams) $(R.id.btn_doodle).getLayoutParams();
        lpDoodle.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_doodle).setLayoutParams(lpDoodle);

    }

}
