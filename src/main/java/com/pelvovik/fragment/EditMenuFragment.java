/*
 * Drives the editor's menu: it inflates a phone or pad layout, spaces every button row or column,
 * shows one panel at a time and turns button taps into OnEditMenuListener calls. mCurrentMenu,
 * mCurrentLevel and mSpecialMark hold the menu state; onClickMenu and showMenu apply that state to
 * the panels and cancel buttons, and the cancel, reset and back methods walk it back. Taps enter
 * through onMenu, which tries one group handler after another until one claims the id, while the
 * cancel buttons come through onClick. onCreateView must run before any view is touched, and
 * setListener before taps do anything.
 */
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
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.mvp.model.SubtitleFragmentModel;
import com.pelvovik.utils.EditStaticCode;
import com.pelvovik.utils.Utils;
import com.alvaza.Music;
import com.alvaza.models.caption.CaptionLiteObject;
import java.util.List;
import com.pelvovik.model.VideoOb;


/*
 * Edit menu fragment: sets up the menu layout and positions the edit menu buttons
 * on a phone or a pad.
 *
 * This fragment holds the editor's menu columns and their buttons, and takes clicks and preview
 * position updates. The margin math in the padMenu* helpers depends on the measured fields below.
 *
 * Tracks a menu stack of up to four levels. mCurrentMenu holds a numeric menu code and
 * mCurrentLevel holds its depth. The cancel buttons numbered 2 to 4 each step back one level.
 *
 * Routes taps on the edit menus to OnEditMenuListener. When isPad is true, a
 * HorizontalEditMenuView's background marks the active item in its group. Each private
 * onClickX(int) returns true only for ids in its own group, so false means the id belongs
 * elsewhere.
 *
 * 主编辑界面
 *
 * This fragment shows one edit-menu panel at a time. The panel is selected by mCurrentMenu, with
 * mCurrentLevel tracking the menu depth.
 *
 * Fragment holding the editor's menu rows. Each menuX method spaces one horizontal row of buttons.
 * The first button's left margin is padding[1], and every later button's left margin is
 * padding[0].
 *
 * Spaces out the buttons of each third-level edit menu by setting only their left margins. Every
 * button ID used here must sit directly in a LinearLayout, or the LayoutParams cast throws
 * ClassCastException.
 *
 * Edit menu fragment. Besides enabling buttons for the selected media, it sets the left margin of
 * each button in the submenus from values returned by getPadding.
 *
 * Edit menu fragment serving both the phone layout (EditMenuView buttons) and the pad layout
 * (HorizontalEditMenuView buttons). isPad decides which set of views is touched, so each pad/phone
 * branch must only reference views of its own layout.
 */
public class EditMenuFragment extends BaseFragment implements View.OnClickListener, PreviewPositionListener {
    /**
     * Menu codes kept in mCurrentMenu. Codes 0x01 to 0x0c select second-level menus and codes from
     * 0x33 up select deeper panels, while 0 means no menu. onCancelThree returns at once for codes
     * of 2 or less, so only codes above MENU_AUDIO can be stepped back from level 3.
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
    /**
     * Third-level codes. onCancelThree maps each back to the second-level code it returns to, for
     * example MENU_STICKER_3 to MENU_TEXT, MENU_MASK_3 to MENU_WATERMARK and MENU_SPEED_3 to
     * MENU_EDIT.
     */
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
    /**
     * Opened by btn_keying and btn_pip_keying. Its value 0x43 lies between the background and
     * beauty codes, so the constants are not listed in numeric order.
     */
    public static final int MENU_SEGMENT_3 = 0x43;
    public static final int MENU_PARTICLE_3 = 0x45;
    public static final int MENU_MORPH_3 = 0x46;

    /**
     * Host activity, set in onAttach by casting the context. showMenu, editEnabled, setVolume,
     * setMorph and onClickSegment read the edit mode, the current scene and the editor through it.
     */
    private VideoHandlerListener mHandleListener;
    /**
     * Receiver of every menu action. onClick and onMenu do nothing while it is null, but paths
     * such as showMenu for MENU_STICKER_3, btnAdd3 and the level-1 branch of onBackPressed call it
     * without a check, so setListener has to run before those are reached.
     */
    private OnEditMenuListener mListener;

    /**
     * Read from the UI config in onCreateView; menuEdit combines it with the books flag to decide
     * whether btn_speed takes the first-button left margin.
     */
    private boolean isDeluxe = true;
    /**
     * 判断是否是平板
     */
    private boolean isPad = false;

    /*************************************分辨率******************************************/
    private ProportionDialog mProportionDialog;

    /**
     * Collage last passed to editPIPEnabled; a null argument there leaves the previous value in
     * place. onClickPIPThree, onClickSegment and the btn_pip_edit branch read it, and btn_pip_edit
     * dereferences it directly, so editPIPEnabled must have received a collage before that tap.
     */
    private CollageInfo mCollageInfo;
    /**
     * Smallest gap allowed between buttons in getPadding's four-or-more branch. The initial 20 is
     * replaced in onCreateView by 4 dp converted to pixels, before any row is spaced.
     */
    private int mPadding = 20;
    /**
     * Button width in pixels (52 dp); getPadding subtracts count times this from the row width
     * before dividing the rest into gaps.
     */
    private int mRbWidth = 0;

    /**
     * Button height in pixels (36 dp). Every pad column helper centres its column with a first top
     * margin of (mHeightPixels - mTalHeight - n * mRbHeight) / 2 for n buttons.
     */
    private int mRbHeight = 0;
    /**
     * Gap in pixels (6 dp) given as top margin to every button after the first in a pad column.
     */
    private int mRbTopPadding = 0;
    /**
     * Height reserved before the pad columns are centred; onCreateView sets it from 0 dp, so with
     * that value it takes nothing away from the free height.
     */
    private int mTalHeight = 0;
    /**
     * Screen height and width in pixels, read once from CoreUtils metrics in onCreateView. The pad
     * helpers centre against the height and getPadding spreads rows against the width; neither is
     * re-read later.
     */
    private int mHeightPixels;
    private int mWidthPixels;
    /**
     * 自定义的标记
     */
    private int mSpecialMark = 0;

    /**
     * 当前菜单
     */
    private int mCurrentMenu = 0;
    /**
     * Depth of the shown menu: 1 is the main screen, 2 a second-level menu, 3 and 4 deeper panels.
     * onClickMenu picks the visible cancel button from it and onBackPressed picks the cancel path
     * from it.
     */
    private int mCurrentLevel = 1;
    /**
     * Id of the last tapped button. On the pad, a tap on an id different from this one asks the
     * listener to hide the page opened before.
     */
    private int mClickId = 0;// 记录点击的按钮

    /**
     * 子菜单3
     */
    /**
     * 三级编辑菜单
     ***************************************************************************************/

    private LinearLayout mLlMenu3Speed;   //三级菜单速度
    /**
     * Shown for MENU_VOLUME_3, which btn_volume and btn_pip_volume open; each of those taps calls
     * setVolume right after the panel appears so the number and mute icon match the current clip.
     */
    private LinearLayout mLlMenu3Volume;   //三级菜单音量

    /**
     * 子菜单3
     */
    private LinearLayout mLlMenu3Anim;   //三级菜单动画

    /**
     * 子菜单3
     */
    private LinearLayout mLlMenu3Edit;   //三级菜单素材编辑

    /**
     * 子菜单3
     */
    private LinearLayout mLlMenu3Text;   //三级菜单字幕

    /**
     * 子菜单3
     */
    private LinearLayout mLlMenu3Sticker;   //三级菜单贴纸

    /**
     * 子菜单3
     */
    private LinearLayout mLlMenu3Audio;   //三级菜单音频
    /**
     * Panel for MENU_EFFECT_3. MENU_PARTICLE_3 has its own panel, while MENU_PARTICLE at level 2
     * reuses the second-level effect panel.
     */
    private LinearLayout mLlMenu3Effect;   //三级菜单:画面特效
    /**
     * Panel for MENU_FILTER_3; editFilterThree decides whether its filter or its adjust buttons
     * are visible.
     */
    private LinearLayout mLlMenu3Filter;   //三级菜单滤镜
    /**
     * Panel shared by MENU_MASK_3 and MENU_DOODLE_3. showMenu re-spaces it each time it opens,
     * because its edit, split and track buttons come and go with the edit mode.
     */
    private LinearLayout mLlMenu3DELAMDCOPY;   //删除复制
    /**
     * Panel for MENU_WATERMARK_3; the pad-only watermark() relabels its first button and enables
     * the rest only when a watermark exists.
     */
    private LinearLayout mLlMenu3Watermark;   //三级菜单:水印
    /**
     * 美颜
     */
    private LinearLayout mLlMenu3Beauty;   //三级菜单：美容

    /**
     * 子菜单3
     */
    private LinearLayout mLlMenu3Segment;   //三级菜单片段
    /**
     * Panel for MENU_TEXT_TEMPLATE_3, opened by onClickModeLevel3 when the subMode is a text
     * template.
     */
    private LinearLayout mLlMenu3TextTemplate;   //三级菜单：字幕模板
    /**
     * Panel for MENU_PARTICLE_3, holding only the particle delete button.
     */
    private LinearLayout mLlMenu3Particle;   //三级菜单：粒子
    /**
     * Panel for MENU_MORPH_3, opened from btn_morph and btn_pip_morph; morph() decides which of
     * its four buttons are visible.
     */
    private LinearLayout mLlMenu3Morph;   //三级菜单：MV蒙版

    /**
     * 子菜单3
     */
    private LinearLayout mLlMenu3PIP;   //三级菜单画中画
    /**
     * 音频菜单
     */
    private LinearLayout mLlMenuAudio;
    /**
     * 画中画
     */
    private LinearLayout mLlMenuPIP;
    /**
     * 编辑菜单
     */
    private LinearLayout mLlMenuEdit;
    /**
     * 特效
     */
    private LinearLayout mLlMenuEffect;   //画面特效
    /**
     * 文字菜单
     */
    private LinearLayout mLlMenuText;

    /**
     * 水印
     */
    private LinearLayout mLlMenuWatermark;   //二级菜单:水印
    /**
     * 滤镜
     */
    private LinearLayout mLlMenuFilter;

    /**
     * 背景
     */
    private LinearLayout mLlMenuBackground;

    /**
     * 画面比例
     */
    private LinearLayout mLlMenuProportion;

    /**
     * Phone cancel buttons for levels 2 to 4, bound only when isPad is false. After onClickMenu
     * exactly one of the three is visible.
     */
    private ImageView mBtnCancel2;

    private ImageView mBtnCancel3;

    private ImageView mBtnCancel4;
    /**
     * Pad counterparts of the cancel buttons with the same ids rb_cancel_2 to rb_cancel_4. They
     * are bound only when isPad is true, so phone code paths must not read them.
     */
    private HorizontalEditMenuView mPadBtnCancel2;
    private HorizontalEditMenuView mPadBtnCancel3;
    private HorizontalEditMenuView mPadBtnCancel4;

    /**
     * Label views that exist in both layouts under one id: the EditMenuView field is bound on the
     * phone and the HorizontalEditMenuView field on the pad, and the other stays null.
     * setTextTemplateBind, setTextBind and setPipBind choose the member of each pair by isPad.
     */
    private EditMenuView mTvTextTemplateBind;
    private HorizontalEditMenuView mHTvTextTemplateBind;
    private EditMenuView mTvTextBind;
    /**
     * setVolume and setMorph test this and its pad twin for null to tell whether initView has
     * bound the views yet.
     */
    private EditMenuView mBtnVolumeMute;
    private HorizontalEditMenuView mHBtnVolumeMute;
    private EditMenuView mTvPipBind;
    /**
     * Shows the current mix factor as a number; setVolume writes it.
     */
    private ExtTextView mTvVolume;
    /**
     * First button of the shared delete/copy panel; btnAdd3 changes its icon and text for mosaic,
     * watermark removal, graffiti or doodle.
     */
    private EditMenuView mBtnAdd3;
    private HorizontalEditMenuView mHBtnAdd3;
    /**
     * Morph panel buttons. morph() shows or hides the import and nudge buttons and relabels the
     * statue button, and onClickMorph toggles the statue button's selected state.
     */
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

    /**
     * Casts the host context to VideoHandlerListener; a host that does not implement it makes this
     * throw ClassCastException at attach time.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mHandleListener = (VideoHandlerListener) context;
    }

    /**
     * Builds the menu in a fixed order: read the UI flags, inflate the pad or phone layout,
     * convert the dp sizes, bind views, lay out the buttons, and only then apply the stored menu
     * state. The layout helpers read the pixel fields and onClickMenu needs the panels bound, so
     * reordering these steps breaks the layout or the first showMenu.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // isPad chooses the layout and every later pad or phone branch, so it must be known before
        // inflating.
        isDeluxe = SdkEntry.getSdkService().getUIConfig().isDeluxe();
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();

        if (isPad) {
            mRoot = inflater.inflate(R.layout.fragment_pad_menu_edit, container, false);
        } else {
            mRoot = inflater.inflate(R.layout.fragment_menu_edit, container, false);
        }
        // Example at a density of 2 px per dp: mRbWidth 104, mRbHeight 72, mRbTopPadding 12,
        // mTalHeight 0 and mPadding 8 pixels.
        mRbWidth = CoreUtils.dip2px(getContext(), 52);
        mRbHeight = CoreUtils.dip2px(getContext(), 36);
        mRbTopPadding = CoreUtils.dip2px(getContext(), 6);
        mTalHeight = CoreUtils.dip2px(getContext(), 0);
        mPadding = CoreUtils.dip2px(getContext(), 4);
        mWidthPixels = CoreUtils.getMetrics().widthPixels;
        mHeightPixels = CoreUtils.getMetrics().heightPixels;
        // Runs before initMenu so that btn_transition is already hidden when menuEdit spaces the
        // row for the books configuration.
        initVisibility();
        initView();
        // Phones spread buttons along horizontal rows through getPadding; pads stack them in
        // columns centred by top margin.
        if (!isPad) initMenu();
        else initPadMenu();
        // Applies the stored state. With the defaults, menu 0 at level 1, showMenu hides every
        // panel and the level-2 cancel button becomes visible, because onClickMenu treats every
        // level other than 3 and 4 alike.
        onClickMenu(mCurrentMenu, mCurrentLevel);
        if (null != mHandleListener) {
            // Registered here and unregistered in onDestroy, so onGetPosition receives playback
            // positions for the fragment's whole life after its view is created.
            mHandleListener.registerPositionListener(this);
        }
        return mRoot;
    }

    /**
     * Lays out every pad column once. padMenuParticle and padMenuEffect both set btn_particle's
     * top margin; padMenuEffect runs later, so its value is the one that stays.
     */
    private void initPadMenu() {
        padMenuAudio();
        padMenuText();
        padMenuPIP();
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

        // Uses the menu code at creation time, so split is shown only if the fragment starts in
        // MENU_MASK_3; showMenu recomputes this column whenever the shared panel opens.
        padMenu3DelAndCopy(true, mCurrentMenu == MENU_MASK_3);
        // Starts with the batch-edit button shown; the method is public so callers can re-centre
        // the column when the layer type changes.
        padMenu3Text(true);
        padMenu3TextTemplate();
        padMenu3Sticker();
        // Starts without the beat-point button; onClickModeLevel3 re-runs this with true for music
        // clips.
        padMenu3Audio(false);

    }

    /**
     * Three-item volume column: the volume row takes half the free height as its top margin, then
     * mute and voice change follow with the normal gap.
     */
    private void padMenu3Volume() {
        // Example with a 1600 px tall screen and 72 px buttons: (1600 - 0 - 216) / 2 = 692 px
        // above the volume row. The float division is truncated by the int cast.
        int margin = (int) ((mHeightPixels - mTalHeight - (mRbHeight * 3)) / 2f);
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

    /**
     * Two-button speed column, conventional on top and curve below it with the normal gap.
     */
    private void padMenu3Speed() {

        // Example: (1600 - 144) / 2 = 728 px above the conventional button.
        int margin = (int) ((mHeightPixels - mTalHeight - (mRbHeight * 2)) / 2f);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) $(R.id.btn_speed_conventional).getLayoutParams();
        lp.setMargins(0, margin, 0, 0);
        $(R.id.btn_speed_conventional).setLayoutParams(lp);
        LinearLayout.LayoutParams lpCon = (LinearLayout.LayoutParams) $(R.id.btn_speed_curve).getLayoutParams();
        lpCon.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_speed_curve).setLayoutParams(lpCon);
    }

    /**
     * Four-button edit column in the order rotate, vertical mirror, horizontal mirror, crop.
     * lpCrop holds btn_edit_rotate's parameters and lpRotate holds btn_edit_crop's.
     */
    private void padMenu3Edit() {
        // Example: (1600 - 288) / 2 = 656 px above the rotate button.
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

    /**
     * Three-button animation column: in-animation first, then out and group with the normal gap.
     */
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


    /**
     * Two-button segment column with matting on top and cutout below.
     */
    private void padMenu3Segment() {

        int margin = (int) ((mHeightPixels - mTalHeight - (mRbHeight * 2)) / 2f);
        LinearLayout.LayoutParams lpCrop = (LinearLayout.LayoutParams) $(R.id.btn_matting).getLayoutParams();
        lpCrop.setMargins(0, margin, 0, 0);
        $(R.id.btn_matting).setLayoutParams(lpCrop);
        LinearLayout.LayoutParams lpCon = (LinearLayout.LayoutParams) $(R.id.btn_cutout).getLayoutParams();
        lpCon.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_cutout).setLayoutParams(lpCon);

    }

    /**
     * Three-button background column: canvas colour, style and blur.
     */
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


    /**
     * Two-button second-level filter column: new filter on top, new adjust below.
     */
    private void padMenuFilter() {
        int margin = (int) ((mHeightPixels - mTalHeight - (mRbHeight * 2)) / 2f);
        LinearLayout.LayoutParams lpFilter = (LinearLayout.LayoutParams) $(R.id.btn_new_filter).getLayoutParams();
        lpFilter.setMargins(0, margin, 0, 0);
        $(R.id.btn_new_filter).setLayoutParams(lpFilter);

        LinearLayout.LayoutParams lpAdjust = (LinearLayout.LayoutParams) $(R.id.btn_new_adjust).getLayoutParams();
        lpAdjust.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_new_adjust).setLayoutParams(lpAdjust);
    }

    /**
     * Two-button beauty column: senses on top, beauty below.
     */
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
     * top. Otherwise batch edit is hidden and the margin is worked out for two buttons, with
     * binding on top.
     */
    public void padMenu3Text(boolean isTextLayer) {

        // The batch button's parameters are read before the branch but written back only when it
        // is shown; when hidden it is GONE, so its margin takes no space.
        LinearLayout.LayoutParams lpBatch = (LinearLayout.LayoutParams) $(R.id.btn_text_batch_edit).getLayoutParams();
        if (isTextLayer) {

            // Example at 1600 px and 72 px buttons: with batch edit the first margin is (1600 -
            // 216) / 2 = 692, without it (1600 - 144) / 2 = 728 and it moves to the binding
            // button.
            int margin = (int) ((mHeightPixels - mTalHeight - (mRbHeight * 3)) / 2f);

            $(R.id.btn_text_batch_edit).setVisibility(View.VISIBLE);
            lpBatch.setMargins(0, margin, 0, 0);
            $(R.id.btn_text_batch_edit).setLayoutParams(lpBatch);
            LinearLayout.LayoutParams lpBind = (LinearLayout.LayoutParams) $(R.id.btn_text_binding).getLayoutParams();
            lpBind.setMargins(0, mRbTopPadding, 0, 0);
            $(R.id.btn_text_binding).setLayoutParams(lpBind);
        } else {

            int margin = (int) ((mHeightPixels - mTalHeight - (mRbHeight * 2)) / 2f);
            $(R.id.btn_text_batch_edit).setVisibility(View.GONE);
            LinearLayout.LayoutParams lpBind = (LinearLayout.LayoutParams) $(R.id.btn_text_binding).getLayoutParams();
            lpBind.setMargins(0, margin, 0, 0);
            $(R.id.btn_text_binding).setLayoutParams(lpBind);
        }
        // Unified setting follows with the normal gap in both cases.
        LinearLayout.LayoutParams lpSet = (LinearLayout.LayoutParams) $(R.id.btn_text_unified_setting).getLayoutParams();
        lpSet.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_text_unified_setting).setLayoutParams(lpSet);
    }

    /**
     * Two-button effect column with effects on top and particle below; this margin for
     * btn_particle overrides the one padMenuParticle set earlier.
     */
    private void padMenuEffect() {
        int margin = (int) ((mHeightPixels - mTalHeight - (mRbHeight * 2)) / 2f);
        LinearLayout.LayoutParams lpEffect = (LinearLayout.LayoutParams) $(R.id.btn_effects).getLayoutParams();
        lpEffect.setMargins(0, margin, 0, 0);
        $(R.id.btn_effects).setLayoutParams(lpEffect);

        LinearLayout.LayoutParams lpParticle = (LinearLayout.LayoutParams) $(R.id.btn_particle).getLayoutParams();
        lpParticle.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_particle).setLayoutParams(lpParticle);
    }

    /**
     * Three-button watermark column: add watermark, mosaic, then the watermark button.
     */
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

    /**
     * Centres btn_particle as a one-button column, (1600 - 72) / 2 = 764 px in the usual example.
     */
    private void padMenuParticle() {
        int margin = (int) ((mHeightPixels - mTalHeight - (mRbHeight * 1)) / 2f);
        LinearLayout.LayoutParams lpParticle = (LinearLayout.LayoutParams) $(R.id.btn_particle).getLayoutParams();
        lpParticle.setMargins(0, margin, 0, 0);
        $(R.id.btn_particle).setLayoutParams(lpParticle);
    }

    /**
     * Two-button PIP column: new PIP on top, recorder below.
     */
    private void padMenuPIP() {
        int margin = (int) ((mHeightPixels - mTalHeight - (mRbHeight * 2)) / 2f);
        LinearLayout.LayoutParams lpAdd = (LinearLayout.LayoutParams) $(R.id.btn_new_pip).getLayoutParams();
        lpAdd.setMargins(0, margin, 0, 0);
        $(R.id.btn_new_pip).setLayoutParams(lpAdd);

        LinearLayout.LayoutParams lpRecorder = (LinearLayout.LayoutParams) $(R.id.btn_pip_recorder).getLayoutParams();
        lpRecorder.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_pip_recorder).setLayoutParams(lpRecorder);
    }

    /**
     * Text column: the template button is made visible first, then new text is placed at the top
     * and template, subtitle recognition, lyrics recognition, sticker, graffiti and doodle follow
     * with the normal gap.
     */
    private void padMenuText() {
        $(R.id.btn_subtitle_template).setVisibility(View.VISIBLE);
        // Example: (1600 - 432) / 2 = 584 px above new text.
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


    // The padMenu* helpers center a column of menu buttons vertically: the first button gets
    // half of the free height as its top margin, the following ones the regular spacing.
    private void padMenuAudio() {
        // Integer division here instead of the float division used elsewhere; for the positive
        // values a tall screen gives, both truncate to the same result, e.g. (1600 - 288) / 2 =
        // 656.
        int RbTopPadding = (mHeightPixels - mTalHeight - mRbHeight * 4) / 2;

        // radioParams is reused, but each time it is fetched from its own view before being
        // changed, so no two buttons share parameters.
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

    /**
     * Sticker column in the order animation, volume, mirror, alpha, copy, delete, track; the first
     * margin is computed for seven buttons.
     */
    private void padMenu3Sticker() {
        // Example: (1600 - 504) / 2 = 548 px above the animation button.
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

    /**
     * Shows or hides the beat-point button and centres the column for three or four buttons; every
     * later button takes the normal gap whether or not it is visible.
     */
    public void padMenu3Audio(boolean canSavePoint) {
        int numButtons = 3;
        if (canSavePoint) {
            $(R.id.btn_audio_planted_point).setVisibility(View.VISIBLE);
            numButtons = 4;
        } else {
            $(R.id.btn_audio_planted_point).setVisibility(View.GONE);
        }

        // Example: with the beat point (1600 - 288) / 2 = 656 px, without it (1600 - 216) / 2 =
        // 692 px.
        int RbTopPadding = (mHeightPixels - mTalHeight - numButtons * mRbHeight) / 2;

        LinearLayout.LayoutParams radioParams = (LinearLayout.LayoutParams) ($(R.id.btn_audio_volume).getLayoutParams());
        radioParams.setMargins(0, RbTopPadding, 0, 0);
        $(R.id.btn_audio_volume).setLayoutParams(radioParams);

        radioParams = (LinearLayout.LayoutParams) ($(R.id.btn_audio_dilute).getLayoutParams());
        radioParams.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_audio_dilute).setLayoutParams(radioParams);

        radioParams = (LinearLayout.LayoutParams) ($(R.id.btn_audio_split).getLayoutParams());
        radioParams.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_audio_split).setLayoutParams(radioParams);

        // The margin is set even when the button is GONE; a gone view takes no space, so the value
        // matters only once it is shown.
        radioParams = (LinearLayout.LayoutParams) ($(R.id.btn_audio_planted_point).getLayoutParams());
        radioParams.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_audio_planted_point).setLayoutParams(radioParams);

        radioParams = (LinearLayout.LayoutParams) ($(R.id.btn_audio_delete).getLayoutParams());
        radioParams.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_audio_delete).setLayoutParams(radioParams);

        radioParams = (LinearLayout.LayoutParams) ($(R.id.btn_audio_equalizer).getLayoutParams());
        radioParams.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_audio_equalizer).setLayoutParams(radioParams);

        radioParams = (LinearLayout.LayoutParams) ($(R.id.btn_audio_noise).getLayoutParams());
        radioParams.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_audio_noise).setLayoutParams(radioParams);

        radioParams = (LinearLayout.LayoutParams) ($(R.id.btn_audio_change).getLayoutParams());
        radioParams.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_audio_change).setLayoutParams(radioParams);

        radioParams = (LinearLayout.LayoutParams) ($(R.id.btn_audio_speed).getLayoutParams());
        radioParams.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_audio_speed).setLayoutParams(radioParams);

        radioParams = (LinearLayout.LayoutParams) ($(R.id.btn_audio_copy).getLayoutParams());
        radioParams.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_audio_copy).setLayoutParams(radioParams);
    }

    /**
     * Counts visible buttons from 4, adding one when edit is shown and removing one when split is
     * hidden. Example: edit shown and split hidden gives 4; both shown gives 5; edit hidden and
     * split shown gives 4.
     */
    private void padMenu3DelAndCopy(boolean isShowEdit, boolean isShowSplit) {
        int numButtons = 4;

        if (isShowEdit) {
            numButtons++;
        }

        if (!isShowSplit) {
            numButtons--;
        }


        int RbTopPadding = (mHeightPixels - mTalHeight - numButtons * mRbHeight) / 2;


        LinearLayout.LayoutParams radioParams;
        // The first visible button takes the centring margin: edit when it is shown, otherwise
        // copy.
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

        $(R.id.btn_copy3).setLayoutParams(radioParams);

        // Split is shown only when asked and then follows copy with the normal gap.
        if (isShowSplit) {
            $(R.id.btn_split3).setVisibility(View.VISIBLE);

            radioParams = (LinearLayout.LayoutParams) ($(R.id.btn_split3).getLayoutParams());
            radioParams.setMargins(0, mRbTopPadding, 0, 0);

            $(R.id.btn_split3).setLayoutParams(radioParams);
        } else {
            $(R.id.btn_split3).setVisibility(View.GONE);
        }

        // Delete always comes last with the normal gap.
        radioParams = (LinearLayout.LayoutParams) ($(R.id.btn_delete3).getLayoutParams());
        radioParams.setMargins(0, mRbTopPadding, 0, 0);
        $(R.id.btn_delete3).setLayoutParams(radioParams);
    }

    /**
     * Centred for two buttons: btn_adjust3 takes the centring margin and btn_filter3_delete the
     * normal gap.
     */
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

    /**
     * Two-button morph column: statue on top, add below.
     */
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

    /**
     * Four-button watermark column: watermark, replace, position, delete.
     */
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

    /**
     * btn_effect_role takes the margin computed for one button, and edit, copy, split and delete
     * follow with the normal gap.
     */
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

    /**
     * Both template buttons take the same margin, computed for one button.
     */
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

    /**
     * The books configuration hides the transition button before the rows are spaced.
     */
    private void initVisibility() {
        if (SdkEntry.getSdkService().getUIConfig().isBooks()) {
            setViewVisibility(R.id.btn_transition, false);
        }
    }

    /**
     * Phone counterpart of initPadMenu: sets every row's left margins once after the views are
     * bound. menu3Text, menu3Audio, menu3DelAndCopy and menu3Morph are re-run later with other
     * arguments when their panels change.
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
        // Split and track start visible only if the fragment is created in MENU_MASK_3.
        menu3DelAndCopy(true, mCurrentMenu == MENU_MASK_3, mCurrentMenu == MENU_MASK_3);
        menu3PIP();
        menu3Filter();
        menu3Particle();
        menu3Volume();
        // Two buttons, statue and import, is the layout for a clip without an imported morph;
        // morph() re-runs this with 1 or 3 when that changes.
        menu3Morph(2);
        menu3Watermark();
        menu3Effect();
        menu3TextTemplate();
    }
    /**
     * Binds the cancel buttons with the class that fits the layout, the panel containers, and the
     * label views whose text or icon changes later. Each cast follows the inflated layout, so
     * binding an id with the other layout's class would throw ClassCastException.
     */
    private void initView() {
        if (isPad) {
            // 平板样式
            mPadBtnCancel2 = (HorizontalEditMenuView) $(R.id.rb_cancel_2);
            // Pad cancel buttons carry a text label sized 12; the phone ones are plain images.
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
        // ll_menu_beauty goes into the beauty panel field; showMenu makes it visible for
        // MENU_BEAUTY_3.
        mLlMenu3Beauty = (LinearLayout) $(R.id.ll_menu_beauty);
        mLlMenuBackground = (LinearLayout) $(R.id.ll_menu_background);
        // Shown for MENU_PROPORTION; onClickProportion and setAsp keep one of its ratio buttons
        // selected.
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
        // Views that change text or icon later are bound with the pad or phone class; the other
        // member of each pair stays null.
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
        // tv_volume is bound as ExtTextView in both layouts.
        mTvVolume = (ExtTextView) $(R.id.tv_volume);
        if (isPad) {
            mHBtnAdd3 = (HorizontalEditMenuView) $(R.id.btn_add3);
        } else {
            mBtnAdd3 = (EditMenuView) $(R.id.btn_add3);
        }
    }

    /**
     * Handles only the three cancel buttons; other ids fall through without effect, and nothing
     * happens while no listener is set.
     */
    @Override
    public void onClick(View v) {
        if (mListener == null)
            return;
        int id = v.getId();
        // Level 2 back to the main screen. The pad first clears the highlights of the menu being
        // left, which needs mCurrentMenu still set, then state is reset to no menu, no special
        // mark and level 1 before the listener is told.
        if (id == R.id.rb_cancel_2) {
            //返回到编辑主界面，显示或隐藏控件
            if (isPad) {
                showPadMenu();
                mPadBtnCancel2.setVisibility(View.GONE);
            } else {
                mBtnCancel2.setVisibility(View.GONE);
            }
            mCurrentMenu = 0;
            mSpecialMark = 0;
            mCurrentLevel = 1;
            mListener.onCancel();
        } else if (id == R.id.rb_cancel_3) {
            // The fragment updates its own panels first, so the listener sees the new level and
            // menu when it reacts.
            onCancelThree();
            mListener.onCancelThree();
        } else if (id == R.id.rb_cancel_4) {
            // Same order for level 4: panels first, listener second.
            onCancelFour();
            mListener.onCancelFour();
        }
    }

    /**
     * Returns the level of the visible pad cancel button (2, 3 or 4), or 0 when none is visible;
     * despite the name it is a level, not a menu code. It reads only the pad cancel fields, which
     * initView binds only when isPad is true.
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
        // Codes 0, MENU_EDIT and MENU_AUDIO have nothing above them at level 3 here, so the method
        // leaves level and panels untouched for them.
        if (mCurrentMenu <= 2)
            return;
        mCurrentLevel = 2;
        // showPadMenu runs while mCurrentMenu still holds the third-level code, so it clears that
        // panel's highlights; padHideMenu animates the panel that is still visible before showMenu
        // swaps panels.
        if (isPad) {
            showPadMenu();
            padHideMenu();
            mPadBtnCancel2.setVisibility(View.VISIBLE);
            mPadBtnCancel3.setVisibility(View.GONE);
        } else {
            mBtnCancel2.setVisibility(View.VISIBLE);
            mBtnCancel3.setVisibility(View.GONE);
        }
        // Maps the third-level code to the menu to return to; a code with no branch keeps its
        // value and showMenu shows whatever panel it selects. Example: MENU_VOLUME_3 becomes
        // MENU_EDIT and the main-track row reappears with cancel 2.
        if (mCurrentMenu == MENU_SPEED_3 || mCurrentMenu == MENU_ANIM_3 || mCurrentMenu == MENU_SEGMENT_3
                || mCurrentMenu == MENU_EDIT_3 || mCurrentMenu == MENU_VOLUME_3 || mCurrentMenu == MENU_BACKGROUND_3
                || mCurrentMenu == MENU_BEAUTY_3) {
            /**
             * 51.PIP 速度、52.PIP 动画、67.PIP 抠图
             */
            mCurrentMenu = MENU_EDIT;
        } else if (mCurrentMenu == MENU_AUDIO_3) {
            mCurrentMenu = MENU_AUDIO;
        } else if (mCurrentMenu == MENU_TEXT_3 || mCurrentMenu == MENU_STICKER_3 || mCurrentMenu == MENU_TEXT_TEMPLATE_3) {
            mCurrentMenu = MENU_TEXT;
        } else if (mCurrentMenu == MENU_EFFECT_3) {
            mCurrentMenu = MENU_EFFECT;
        } else if (mCurrentMenu == MENU_MASK_3) {
            mCurrentMenu = MENU_WATERMARK;
        } else if (mCurrentMenu == MENU_DOODLE_3) {
            mCurrentMenu = MENU_DOODLE;
        } else if (mCurrentMenu == MENU_PIP_3) {
            mCurrentMenu = MENU_PIP;
        } else if (mCurrentMenu == MENU_FILTER_3) {
            mCurrentMenu = MENU_FILTER;
        } else if (mCurrentMenu == MENU_WATERMARK_3) {
            mCurrentMenu = MENU_WATERMARK;
        } else if (mCurrentMenu == MENU_PARTICLE_3) {
            mCurrentMenu = MENU_PARTICLE;
        } else if (mCurrentMenu == MENU_MORPH_3) {
            mCurrentMenu = MENU_EDIT;
        }
        showMenu();
    }

    /**
     * Level 4 back to 3. The level-4 panels under the edit row return to MENU_EDIT when a special
     * mark shows the edit row was entered from another menu, and to the PIP panel otherwise; any
     * other code is kept and shown again.
     */
    private void onCancelFour() {
        mCurrentLevel = 3;
        if (isPad) {
            showPadMenu();
            // Unlike onCancelThree, the cancel buttons change before padHideMenu here, but the
            // animation still starts before showMenu hides the current panel.
            mPadBtnCancel3.setVisibility(View.VISIBLE);
            mPadBtnCancel4.setVisibility(View.GONE);
            padHideMenu();
        } else {
            mBtnCancel3.setVisibility(View.VISIBLE);
            mBtnCancel4.setVisibility(View.GONE);
        }
        if (mCurrentMenu == MENU_SPEED_3 || mCurrentMenu == MENU_ANIM_3 || mCurrentMenu == MENU_EDIT_3
                || mCurrentMenu == MENU_VOLUME_3 || mCurrentMenu == MENU_BEAUTY_3
                || mCurrentMenu == MENU_SEGMENT_3 || mCurrentMenu == MENU_MORPH_3) {
            // Example: PIP panel at level 3, speed tapped (level 4), back gives MENU_PIP_3 at
            // level 3; the same path from a marked edit row gives MENU_EDIT.
            if (mSpecialMark > 0) {
                mCurrentMenu = MENU_EDIT;
            } else {
                mCurrentMenu = MENU_PIP_3;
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
        // Entry point for every menu button tap except the cancel buttons; nothing happens while
        // no listener is set.
        if (mListener == null)
            return;

        // On the pad a tap on a new button first asks the listener to hide the page opened before;
        // repeating the same button keeps it. mClickId is updated even for ids no handler claims.
        if (isPad && mClickId != id) {
            mListener.onHideFragment();//点击其他按钮时隐藏页面
        }
        mClickId = id;
        // Handlers run in this order and the first that returns true ends the walk. On the pad
        // most handlers clear their group's highlights before testing the id, so every group
        // passed is cleared too; a tap on a filter-panel button passes onClickEdit, which also
        // hides the popup and re-runs editEnabled.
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
        // onClickProportion clears every ratio button's selection before it tests the id, so ids
        // handled after this point, such as speed or segment buttons, also clear that selection.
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
        // Last in the chain and without a result; ids it does not know are dropped silently.
        onFilterThree(id);
    }

    /**
     * Particle third-level delete: reports onDelete and, on the pad, highlights the button.
     */
    private boolean onParticleThree(int id) {
        if (id == R.id.btn_particle_delete3) {
            mListener.onDelete();
            if (isPad) {
                ((HorizontalEditMenuView) $(R.id.btn_particle_delete3)).setBackground(true);
            }
            return true;
        }
        return false;
    }

    /**
     * Filter third-level buttons. On the pad the four filter highlights are cleared first and only
     * the add, filter and adjust buttons are highlighted again; copy, split and delete act without
     * a highlight. The add buttons call the same listener methods as the second-level new filter
     * and new adjust buttons.
     */
    private void onFilterThree(int id) {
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
            mListener.onDelete();
        } else if (id == R.id.btn_filter3_copy) {
            mListener.onCopy();
        } else if (id == R.id.btn_filter3_split) {
            mListener.onSplit();
        }
    }

    /**
     * Pad reset for the filter panel; it expects these ids to be HorizontalEditMenuView, and its
     * callers reach it only when isPad is true.
     */
    private void onFilterThree() {
        ((HorizontalEditMenuView) $(R.id.btn_filter3)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_adjust3)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_new_filter_add)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_new_adjust_add)).setBackground(false);
    }

    /**
     * Text-template third-level buttons. Replace reports onEdit and binding reports onRole; only
     * add, replace and text to speech are highlighted on the pad.
     */
    private boolean onClickTextTemplateThree(int id) {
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

    /**
     * Also clears the text column, since onCancelThree returns from the template panel to
     * MENU_TEXT.
     */
    private void onClickTextTemplateThree() {
        onClickText();
        ((HorizontalEditMenuView) $(R.id.btn_subtitle_template_add)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_text_template_replace)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_text_template_text_to_speech)).setBackground(false);
    }

    /**
     * PIP third-level buttons. On the pad, highlights are reset and the listener's popup hidden
     * before the id is tested, for any id reaching this handler. Buttons that open a deeper panel
     * set mCurrentMenu and pass the raised level to onClickMenu; the rest call the listener.
     */
    private boolean onClickPIPThree(int id) {
        if (isPad) {
            onClickPIPThree();
            mListener.setPopupHide();
        }
        if (id == R.id.btn_pip_keying) {
            // 抠图
            mCurrentMenu = MENU_SEGMENT_3;
            // Example: from MENU_PIP_3 at level 3, keying sets MENU_SEGMENT_3 at level 4, so
            // cancel 4 appears and onCancelFour later returns to the PIP panel.
            onClickMenu(mCurrentMenu, ++mCurrentLevel);
        } else if (id == R.id.btn_new_pip_add) {
            mListener.onNewPIP();
        } else if (id == R.id.btn_pip_split) {
            mListener.onSplit();
        } else if (id == R.id.btn_pip_speed) {
            mCurrentMenu = MENU_SPEED_3;
            onClickMenu(mCurrentMenu, ++mCurrentLevel);
        } else if (id == R.id.btn_pip_volume) {
            mCurrentMenu = MENU_VOLUME_3;
            onClickMenu(mCurrentMenu, ++mCurrentLevel);
            // setVolume runs after the panel is shown so the mute icon and number reflect the
            // current collage.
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
            // The label is refreshed from the collage after onRole, so it shows bind or unbind for
            // the state the listener has just set.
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
            // The level is raised and setMorph configures the morph buttons before the panel
            // becomes visible; mode 2 then goes to onMorph, the same value onClickMorph sends when
            // the statue button was selected before a tap.
            mCurrentMenu = MENU_MORPH_3;
            ++mCurrentLevel;
            setMorph();
            onClickMenu(mCurrentMenu, mCurrentLevel);
            if (!isPad) {
                // On the phone the statue button starts unselected, so the next tap on it selects
                // it and sends mode 1.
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
            mCurrentMenu = MENU_ANIM_3;
            onClickMenu(mCurrentMenu, ++mCurrentLevel);
        } else if (id == R.id.btn_pip_level) {
            mListener.onLevel();
            if (isPad) {
                ((HorizontalEditMenuView) $(R.id.btn_pip_level)).setBackground(true);
            }
        } else if (id == R.id.btn_pip_edit) {
            // Rotate's enabled state comes from the stored collage's media before the edit panel
            // opens.
            setRotateEnabled(mCollageInfo.getMediaObject());
            mCurrentMenu = MENU_EDIT_3;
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
            // On the pad beauty opens straight through the listener with true, the argument
            // btn_new_beauty also sends.
            if (isPad) {
                mListener.onBeauty(true);
                if (isPad)
                    ((HorizontalEditMenuView) $(R.id.btn_pip_beauty)).setBackground(true);
            } else {
                // 平板Ui美颜是四级菜单，手机是三级菜单
                mCurrentMenu = MENU_BEAUTY_3;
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
     * Enables rotate only when the media reports isShowByRectF. Both the main-track and PIP edit
     * buttons call it just before opening MENU_EDIT_3.
     */
    public void setRotateEnabled(MediaObject mMediaObject) {
        $(R.id.btn_edit_rotate).setEnabled(mMediaObject.isShowByRectF());
    }

    /**
     * Pad reset for the PIP panel. For an image collage the duration highlight is cleared and
     * noise disabled; for a video, duration is disabled and noise enabled and un-highlighted;
     * without a collage only duration is disabled. The remaining highlights are cleared in every
     * case.
     */
    public void onClickPIPThree() {
        if (mCollageInfo != null) {
            if (mCollageInfo.getMediaObject().getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                ((HorizontalEditMenuView) $(R.id.btn_pip_picture_duration)).setBackground(false);
                $(R.id.btn_pip_noise).setEnabled(false);
            } else {
                $(R.id.btn_pip_picture_duration).setEnabled(false);
                $(R.id.btn_pip_noise).setEnabled(true);
                ((HorizontalEditMenuView) $(R.id.btn_pip_noise)).setBackground(false);
            }
        } else {
            $(R.id.btn_pip_picture_duration).setEnabled(false);
        }
        ((HorizontalEditMenuView) $(R.id.btn_pip_replace)).setBackground(false);

        ((HorizontalEditMenuView) $(R.id.btn_pip_binding)).setBackground(false);

        ((HorizontalEditMenuView) $(R.id.btn_pip_mixed)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_pip_panorama)).setBackground(false);

        ((HorizontalEditMenuView) $(R.id.btn_pip_mask)).setBackground(false);
        //音量均衡
        ((HorizontalEditMenuView) $(R.id.btn_pip_equalizer)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_pip_level)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_pip_beauty)).setBackground(false);

        ((HorizontalEditMenuView) $(R.id.btn_pip_alpha)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_pip_filter)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_pip_adjust)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_pip_blurry)).setBackground(false);
    }

    /**
     * Sticker third-level buttons; only add, edit and animation are highlighted on the pad, the
     * others just report to the listener.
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
                ((HorizontalEditMenuView) $(R.id.btn_sticker_add)).setBackground(true);
            }
        } else if (id == R.id.btn_sticker_edit) {
            mListener.onEdit();
            if (isPad) {
                ((HorizontalEditMenuView) $(R.id.btn_sticker_edit)).setBackground(true);
            }
        } else if (id == R.id.btn_sticker_anim) {
            mListener.onAnim();
            if (isPad) {
                ((HorizontalEditMenuView) $(R.id.btn_sticker_anim)).setBackground(true);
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
     * Clears the text column too; showPadMenu uses this for both MENU_TEXT_3 and MENU_STICKER_3.
     */
    private void onClickStickerThree() {
        onClickText();
        ((HorizontalEditMenuView) $(R.id.btn_sticker_add)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_sticker_edit)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_sticker_anim)).setBackground(false);
    }

    /**
     * Text third-level buttons. Only add, batch edit, unified setting and text to speech are
     * highlighted on the pad; the rest just report.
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
                ((HorizontalEditMenuView) $(R.id.btn_new_text_add)).setBackground(true);
            }
        } else if (id == R.id.btn_text_batch_edit) {
            mListener.onBatchEdit();
            if (isPad) {
                ((HorizontalEditMenuView) $(R.id.btn_text_batch_edit)).setBackground(true);
            }
        } else if (id == R.id.btn_text_unified_setting) {
            View view = $(R.id.btn_text_unified_setting);
            // Passes the button's x position within its parent, truncated to int, with the
            // request.
            mListener.onUnifiedSetting((int) view.getX());
            if (isPad) {
                ((HorizontalEditMenuView) $(R.id.btn_text_unified_setting)).setBackground(true);
            }
        } else if (id == R.id.btn_text_style) {
            mListener.onTextStyle();
        } else if (id == R.id.btn_text_to_speech) {
            mListener.onTextToSpeech();
            if (isPad) {
                ((HorizontalEditMenuView) $(R.id.btn_text_to_speech)).setBackground(true);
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
     * Public so a caller can drop the unified-setting highlight on the pad; it does nothing on the
     * phone.
     */
    public void setUnifiedSettingBtn() {
        if (isPad) {
            ((HorizontalEditMenuView) $(R.id.btn_text_unified_setting)).setBackground(false);
        }
    }

    /**
     * Rotate, mirrors and crop only report to the listener and change no highlight.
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

    /**
     * Animation third-level buttons: clears the three highlights on the pad, then highlights the
     * tapped one.
     */
    private boolean onClickAnim(int id) {
        if (isPad) {
            onClickAnim();
        }

        if (id == R.id.btn_anim_in) {
            mListener.onInAnim();
            if (isPad) {
                ((HorizontalEditMenuView) $(R.id.btn_anim_in)).setBackground(true);
            }
        } else if (id == R.id.btn_anim_out) {
            mListener.onOutAnim();
            if (isPad) {
                ((HorizontalEditMenuView) $(R.id.btn_anim_out)).setBackground(true);
            }
        } else if (id == R.id.btn_anim_group) {
            mListener.onGroupAnim();
            if (isPad) {
                ((HorizontalEditMenuView) $(R.id.btn_anim_group)).setBackground(true);
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Matting picks person segmentation for a video and matting for other media. Spindle mode
     * reads the first media of the current scene and PIP mode the stored collage; in any other
     * mode, or with no collage, the tap is consumed without a listener call.
     */
    private boolean onClickSegment(int id) {
        if (id == R.id.btn_matting) {
            int type = mHandleListener.getParamHandler().getEditMode();
            if (type == EditStaticCode.MODE_SPINDLE) {
                if (mHandleListener.getCurrentScene().getAllMedia().get(0).getMediaType()
                        == MediaType.MEDIA_VIDEO_TYPE) {
                    mListener.onSegmentPerson();
                } else {
                    mListener.onMatting();
                }
            } else if (type == EditStaticCode.MODE_PIP) {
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
                ((HorizontalEditMenuView) $(R.id.btn_cutout)).setBackground(true);
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Pad reset for the three animation buttons.
     */
    private void onClickAnim() {
        ((HorizontalEditMenuView) $(R.id.btn_anim_in)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_anim_out)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_anim_group)).setBackground(false);
    }

    /**
     * Speed panel: conventional and curve speed, each highlighted on the pad after the pair is
     * cleared.
     */
    private boolean onClickSpeed(int id) {
        if (isPad) {
            onClickSpeed();
        }
        if (id == R.id.btn_speed_conventional) {
            mListener.onSpeedConventional();
            if (isPad) {
                ((HorizontalEditMenuView) $(R.id.btn_speed_conventional)).setBackground(true);
            }
        } else if (id == R.id.btn_speed_curve) {
            mListener.onSpeedCurve();
            if (isPad) {
                ((HorizontalEditMenuView) $(R.id.btn_speed_curve)).setBackground(true);
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Public pad reset for the two speed buttons, also reached from showPadMenu for MENU_SPEED_3.
     */
    public void onClickSpeed() {
        ((HorizontalEditMenuView) $(R.id.btn_speed_conventional)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_speed_curve)).setBackground(false);
    }

    /**
     * Background panel: colour, style and blur, with the same clear-then-highlight pattern on the
     * pad.
     */
    private boolean onClickBackground(int id) {
        if (isPad) {
            onClickBackground();
        }
        if (id == R.id.btn_canvas_color) {
            mListener.onCanvasColor();
            if (isPad) {
                ((HorizontalEditMenuView) $(R.id.btn_canvas_color)).setBackground(true);
            }
        } else if (id == R.id.btn_canvas_style) {
            mListener.onCanvasStyle();
            if (isPad) {
                ((HorizontalEditMenuView) $(R.id.btn_canvas_style)).setBackground(true);
            }
        } else if (id == R.id.btn_canvas_blurry) {
            mListener.onCanvasBlurry();
            if (isPad) {
                ((HorizontalEditMenuView) $(R.id.btn_canvas_blurry)).setBackground(true);
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Public pad reset for the three background buttons.
     */
    public void onClickBackground() {
        ((HorizontalEditMenuView) $(R.id.btn_canvas_color)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_canvas_style)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_canvas_blurry)).setBackground(false);
    }

    /**
     * Selects one ratio button and reports its width-to-height value, with 0 for the original
     * ratio. Example: btn_9_16 gives 9 / 16 = 0.5625 and btn_235_1 gives 2.35. The free button
     * opens a dialog and reports later instead.
     */
    private boolean onClickProportion(int id) {
        // Runs before the id test, so it clears the selection for any id that reaches this
        // handler, even one it then rejects.
        setSelectProportion();
        float value = 0;
        if (id == R.id.btn_original) {
            value = 0;
            $(R.id.btn_original).setSelected(true);
        } else if (id == R.id.btn_9_16) {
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
            value = 5 / 8f;
            $(R.id.btn_5_8).setSelected(true);
        } else if (id == R.id.btn_free) {
            // A second tap while the dialog is showing does nothing; a dismissed dialog is
            // replaced by a new one.
            if (mProportionDialog == null || !mProportionDialog.isShowing()) {
                mProportionDialog = new ProportionDialog.Builder(getContext()).setListener(new ProportionDialog.OnClickListener() {
                    @Override
                    public void onSure(float asp) {
                        // On confirm the dialog closes, the chosen ratio is reported, and setAsp
                        // selects the matching preset or btn_free.
                        mProportionDialog.dismiss();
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
            // Returns before the shared onProportion call, because the dialog reports its own
            // value.
            return true;
        } else {
            return false;
        }

        // Reached only by the preset branches, each of which has already selected its button.
        mListener.onProportion(value);
        return true;
    }

    /**
     * Second-level filter row: new filter and new adjust, highlighted on the pad after both are
     * cleared.
     */
    private boolean onClickFilter(int id) {
        if (isPad) {
            onClickFilter();
        }
        if (id == R.id.btn_new_filter) {
            mListener.onNewFilter();
            if (isPad) {
                ((HorizontalEditMenuView) $(R.id.btn_new_filter)).setBackground(true);
            }
        } else if (id == R.id.btn_new_adjust) {
            mListener.onNewAdjust();
            if (isPad) {
                ((HorizontalEditMenuView) $(R.id.btn_new_adjust)).setBackground(true);
            }

        } else {
            return false;
        }

        return true;
    }

    /**
     * Public pad reset for the two second-level filter buttons.
     */
    public void onClickFilter() {
        ((HorizontalEditMenuView) $(R.id.btn_new_filter)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_new_adjust)).setBackground(false);
    }

    /**
     * btn_new_senses sends false and btn_new_beauty true to the same onBeauty method.
     */
    private boolean onClickBeauty(int id) {
        if (isPad) {
            onClickBeauty();
        }
        if (id == R.id.btn_new_senses) {
            mListener.onBeauty(false);
            if (isPad) {
                ((HorizontalEditMenuView) $(R.id.btn_new_senses)).setBackground(true);
            }
        } else if (id == R.id.btn_new_beauty) {
            mListener.onBeauty(true);
            if (isPad) {
                ((HorizontalEditMenuView) $(R.id.btn_new_beauty)).setBackground(true);
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Public pad reset for the two beauty buttons.
     */
    public void onClickBeauty() {
        ((HorizontalEditMenuView) $(R.id.btn_new_senses)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_new_beauty)).setBackground(false);
    }

    /**
     * Effect buttons of levels 2 and 3. btn_effects and btn_effects_add both call onNewEffect but
     * highlight different buttons; copy, split and delete are not highlighted.
     */
    private boolean onClickEffect(int id) {
        if (isPad) {
            onClickEffect();
        }
        if (id == R.id.btn_particle) {
            mListener.particle();
            if (isPad) {
                ((HorizontalEditMenuView) $(R.id.btn_particle)).setBackground(true);
            }

        } else if (id == R.id.btn_effects) {
            mListener.onNewEffect();
            if (isPad) {
                ((HorizontalEditMenuView) $(R.id.btn_effects)).setBackground(true);
            }
        } else if (id == R.id.btn_effect_edit) {
            mListener.onEdit();
            if (isPad) {
                ((HorizontalEditMenuView) $(R.id.btn_effect_edit)).setBackground(true);
            }

        } else if (id == R.id.btn_effect_copy) {
            mListener.onCopy();
        } else if (id == R.id.btn_effect_split) {
            mListener.onSplit();
        } else if (id == R.id.btn_effects_add) {
            mListener.onNewEffect();
            if (isPad) {
                ((HorizontalEditMenuView) $(R.id.btn_effects_add)).setBackground(true);
            }
        } else if (id == R.id.btn_effect_role) {
            mListener.onRole();
            if (isPad) {
                ((HorizontalEditMenuView) $(R.id.btn_effect_role)).setBackground(true);
            }
        } else if (id == R.id.btn_effect_adjust) {
            mListener.onAdjustParam();
            if (isPad) {
                ((HorizontalEditMenuView) $(R.id.btn_effect_adjust)).setBackground(true);
            }
        } else if (id == R.id.btn_effect_delete) {
            mListener.onDelete();
        } else {
            return false;
        }

        return true;
    }

    /**
     * Public setter for btn_effects' pad highlight alone.
     */
    public void onClickEffect(boolean value) {
        ((HorizontalEditMenuView) $(R.id.btn_effects)).setBackground(value);
    }

    /**
     * Pad reset for the effect and particle highlights of both effect levels.
     */
    private void onClickEffect() {
        ((HorizontalEditMenuView) $(R.id.btn_effects_add)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_effect_adjust)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_particle)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_effects)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_effect_edit)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_effect_role)).setBackground(false);
    }

    /**
     * Shared delete/copy panel. btn_add3 reports onAdd3, while btnAdd3 gives that button its icon
     * and text; only btn_edit3 is highlighted on the pad.
     */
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
                ((HorizontalEditMenuView) $(R.id.btn_edit3)).setBackground(true);
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Pad reset for the edit and add buttons of the shared panel.
     */
    private void onClickDelAndCopy() {
        ((HorizontalEditMenuView) $(R.id.btn_edit3)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_add3)).setBackground(false);

    }

    /**
     * Graffiti and doodle sit in the text column, so the pad reset used is the text one.
     */
    private boolean onClickDoodle(int id) {
        if (isPad) {
            onClickText();
        }
        if (id == R.id.btn_graffiti) {
            mListener.onNewDoodle();
            if (isPad) {
                ((HorizontalEditMenuView) $(R.id.btn_graffiti)).setBackground(true);
            }
        } else if (id == R.id.btn_doodle) {
            mListener.onDoodle();
            if (isPad) {
                ((HorizontalEditMenuView) $(R.id.btn_doodle)).setBackground(true);
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Public setter for the graffiti button's pad highlight.
     */
    public void onClickDoodle(boolean value) {
        ((HorizontalEditMenuView) $(R.id.btn_graffiti)).setBackground(value);
    }

    /**
     * On the pad btn_new_pip highlights both second-level PIP buttons through onClickPIP(true);
     * the recorder button changes no highlight.
     */
    private boolean onClickPIP(int id) {
        if (id == R.id.btn_new_pip) {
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
     * Sets the same highlight on both second-level PIP buttons.
     */
    public void onClickPIP(boolean value) {
        ((HorizontalEditMenuView) $(R.id.btn_new_pip)).setBackground(value);
        ((HorizontalEditMenuView) $(R.id.btn_pip_recorder)).setBackground(value);
    }

    /**
     * Second- and third-level watermark buttons. btn_add_watermark reports onBlur and
     * btn_watermark onDeleteWatermark; the third-level water, replace, position and delete buttons
     * act without highlights.
     */
    private boolean onClickWatermark(int id) {
        if (isPad) {
            onClickWatermark();
        }
        if (id == R.id.btn_add_watermark) {
            mListener.onBlur();
            if (isPad) {
                ((HorizontalEditMenuView) $(R.id.btn_add_watermark)).setBackground(true);
            }
        } else if (id == R.id.btn_mosaic) {
            mListener.onMosaic();
            if (isPad) {
                ((HorizontalEditMenuView) $(R.id.btn_mosaic)).setBackground(true);
            }
        } else if (id == R.id.btn_watermark) {
            mListener.onDeleteWatermark();
            if (isPad) {
                ((HorizontalEditMenuView) $(R.id.btn_watermark)).setBackground(true);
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

    /**
     * Public pad reset for the three second-level watermark buttons.
     */
    public void onClickWatermark() {
        ((HorizontalEditMenuView) $(R.id.btn_watermark)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_mosaic)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_add_watermark)).setBackground(false);
    }

    /**
     * The statue button toggles its own selected state and reports 2 if it was selected before the
     * tap and 1 if not; setMorph then re-reads whether a morph is imported. Import sends 0, and
     * the nudge buttons shift by -0.01 or +0.01.
     */
    private boolean onClickMorph(int id) {
        if (id == R.id.btn_morph_statue) {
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
            mListener.onMorph(0);
        } else if (id == R.id.btn_subtle_left) {
            mListener.offsetTime(-0.01f);
        } else if (id == R.id.btn_subtle_right) {
            mListener.offsetTime(0.01f);
        } else {
            return false;
        }

        return true;
    }

    /**
     * Second-level text buttons. New text returns from inside its branch with the same true the
     * other matches give.
     */
    private boolean onClickText(int id) {
        {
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
                // Subtitle and lyrics recognition change no highlight; showMenu enables them only
                // when recognition is configured.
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
     * Clears the text column, the second-level text-panel buttons, and graffiti and doodle; text,
     * sticker, template and doodle handlers share it.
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
     * Second- and third-level audio buttons in one chain. btn_kadian and btn_audio_planted_point
     * both call onKadian, btn_sound_changer and btn_audio_change both call onVoiceChanger, and
     * btn_voice_volume and btn_audio_volume both call onVolume.
     */
    private boolean onClickAudio(int id) {

        {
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
     * Public pad reset for all audio highlights of both levels; showPadMenu uses it for MENU_AUDIO
     * and MENU_AUDIO_3.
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
     * Main-track edit row. On the pad, highlights and popup are reset for any id reaching this
     * handler. Speed, volume, animation, morph, keying, edit, background and, on the phone, beauty
     * open a deeper panel by setting mCurrentMenu and raising the level; the rest call the
     * listener or the editor.
     */
    private boolean onClickEdit(int id) {

        {
            if (isPad) {
                onClickEdit();
                mListener.setPopupHide();
            }
            if (id == R.id.btn_split) {
                mListener.onSplit();
            } else if (id == R.id.btn_export_frame) {
                // Frame export goes to the host's editor directly instead of through the listener.
                mHandleListener.getEditor().shotFrame();
            } else if (id == R.id.btn_transition) {
                mListener.onTransition();
            } else if (id == R.id.btn_shake) {
                mListener.onAntiShake();
            } else if (id == R.id.btn_speed) {
                mCurrentMenu = MENU_SPEED_3;
                onClickMenu(mCurrentMenu, ++mCurrentLevel);
            } else if (id == R.id.btn_volume) {
                mCurrentMenu = MENU_VOLUME_3;
                onClickMenu(mCurrentMenu, ++mCurrentLevel);
                setVolume();
            } else if (id == R.id.btn_anim) {
                mCurrentMenu = MENU_ANIM_3;
                onClickMenu(mCurrentMenu, ++mCurrentLevel);
            } else if (id == R.id.btn_morph) {
                mCurrentMenu = MENU_MORPH_3;
                mCurrentLevel++;
                setMorph();
                onClickMenu(mCurrentMenu, mCurrentLevel);
                if (!isPad)
                    mBtnMorph.setSelected(false);
                mListener.onMorph(2);
            } else if (id == R.id.btn_delete) {
                mListener.onDelete();
            } else if (id == R.id.btn_panorama) {
                mListener.onPanorama();
            } else if (id == R.id.btn_keying) {
                mCurrentMenu = MENU_SEGMENT_3;
                onClickMenu(MENU_SEGMENT_3, ++mCurrentLevel);
            } else if (id == R.id.btn_picture_duration) {
                mListener.onPictureDuration();
                if (isPad)
                    ((HorizontalEditMenuView) $(R.id.btn_picture_duration)).setBackground(true);
            }
            else if (id == R.id.btn_edit) {
                // Rotate's enabled state comes from the first media of the current scene before
                // the edit panel opens.
                setRotateEnabled(mHandleListener.getCurrentScene().getAllMedia().get(0));
                mCurrentMenu = MENU_EDIT_3;
                onClickMenu(MENU_EDIT_3, ++mCurrentLevel);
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
                mCurrentMenu = MENU_BACKGROUND_3;
                onClickMenu(MENU_BACKGROUND_3, ++mCurrentLevel);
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
                // The pad opens beauty directly with true; the phone opens the MENU_BEAUTY_3 panel
                // one level deeper.
                if (isPad) {
                    mListener.onBeauty(true);
                    if (isPad)
                        ((HorizontalEditMenuView) $(R.id.btn_beauty)).setBackground(true);
                } else {
                    mCurrentMenu = MENU_BEAUTY_3;
                    onClickMenu(MENU_BEAUTY_3, ++mCurrentLevel);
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
     * Clears every edit-row highlight and then re-runs editEnabled, so a pad reset also refreshes
     * which buttons are enabled for the current clip.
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


        editEnabled();
    }

    /**
     * Volume panel. On the pad the volume row is greyed and given the selected background while
     * its page is active; onClickVolume() restores it.
     */
    private boolean onClickVolume(int viewId) {
        {

            if (isPad)
                onClickVolume();
            if (viewId == R.id.rl_volume) {
                if (isPad) {
                    $(R.id.tv_volume).setEnabled(false);
                    $(R.id.btn_volume_volume).setEnabled(false);
                    $(R.id.rl_volume).setBackgroundResource(R.drawable.pad_menu_btn_bg);
                }
                mListener.onVolume();
            } else if (viewId == R.id.btn_volume_mute) {
                mListener.onMute();
                // setVolume after onMute redraws the icon and number from the mix factor the
                // listener has just changed.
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
     * Undoes the volume row's active look and clears the mute and voice highlights; it runs on the
     * pad for every tap that reaches onMenu.
     */
    public void onClickVolume() {
        $(R.id.tv_volume).setEnabled(true);
        $(R.id.btn_volume_volume).setEnabled(true);
        $(R.id.rl_volume).setBackgroundResource(R.drawable.pad_menu_btn);
        ((HorizontalEditMenuView) $(R.id.btn_volume_mute)).setBackground(false);
        ((HorizontalEditMenuView) $(R.id.btn_volume_voice)).setBackground(false);
    }

    /**
     * Slides the menu container in from the right; onClickMenu plays it on every menu change on
     * the pad.
     */
    private void padShowMenu() {
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_left_from_right);
        View rl_menu = mRoot.findViewById(R.id.rl_menu);
        rl_menu.startAnimation(animation);
    }

    /**
     * Plays the slide-out on the visible third-level panel together with the cancel area. The
     * speed test stands apart from the else-if chain, and the edit panel animates without the
     * cancel area.
     */
    private void padHideMenu() {
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_right_to_left);
        if (mLlMenu3Speed.getVisibility() == View.VISIBLE) {
            $(R.id.rl_cancel).startAnimation(animation);
            mLlMenu3Speed.startAnimation(animation);
        }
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
     * Stores cmd without touching panels, level or cancel buttons; remove is not read. fresh()
     * shows the panel afterwards.
     */
    public void setCurrentMenu(int cmd, int remove) {
        mCurrentMenu = cmd;
    }

    /**
     * Central switch: stores menu and level, shows the matching panel, and shows the cancel button
     * for the level.
     */
    public void onClickMenu(int viewId, int level) {
        mCurrentMenu = viewId;
        if (isPad)
            padShowMenu();

        mCurrentLevel = level;
        // Before onCreateView has bound the panels this only logs and returns, but the code and
        // level are already stored, and onCreateView applies them when it calls this method.
        if (this.mLlMenuEdit == null) {
            Log.e(TAG, "mLlMenuEdit=====null: ");
            return;
        }
        showMenu();


        if (isPad) {
            // Level 3 shows cancel 3, level 4 cancel 4, and every other level, 1 and 2 included,
            // cancel 2.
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

    /**
     * 切换二级菜单; 从主轨以外的菜单切到主轨时按三级菜单处理并记下原菜单
     *
     * @param current 菜单id
     */
    public void onClickMenu(int current) {

        // Opening the edit row while another menu is open: at level 4 the menu collapses to
        // MENU_PIP, at level 3 onCancelThree steps back to the parent, that menu is recorded in
        // mSpecialMark, and the edit row opens at level 3. Example: from MENU_PIP_3 at level 3 the
        // mark becomes MENU_PIP (4) and the edit row shows with cancel 3.
        if ((current == MENU_EDIT) && (mCurrentMenu != 0 && mCurrentMenu != MENU_EDIT)) {
            if (mCurrentLevel == 4) {
                mCurrentMenu = MENU_PIP;
            } else if (mCurrentLevel == 3) {
                onCancelThree();
            }

            // An existing mark is kept, so repeated switches remember the first menu that was
            // left.
            if (mSpecialMark == 0) {
                mSpecialMark = mCurrentMenu;
            }
            onClickMenu(current, 3);
        } else {
            // Every other case opens the menu at level 2.
            onClickMenu(current, 2);
        }
        // MENU_DOODLE and MENU_TEXT share the text panel. On the phone the row is scrolled right
        // by a screen width, which the scroll view clamps to its end, for doodle and back to the
        // start for text, 100 ms after posting.
        if (!isPad && (current == MENU_DOODLE || current == MENU_TEXT)) {
            if (current == MENU_DOODLE) {
                mRoot.postDelayed(()->$(R.id.hsv_level_two).scrollTo(CoreUtils.getMetrics().widthPixels, 0),100L);
            } else if (current == MENU_TEXT) {
                mRoot.postDelayed(()->$(R.id.hsv_level_two).scrollTo(0, 0),100L);
            }
        }

    }


    /**
     * 还原menu状态
     *
     * @return 0表示不是特殊menu
     */
    public int resetOriginal() {
        // Restores the menu recorded by onClickMenu(int) and returns the matching EditStaticCode
        // mode, or 0. With a mark, the level drops by one when above 2 and the menu is shown
        // again; without one, only the fields go back to no menu at level 1 and no view changes.
        int current = 0;
        if (mSpecialMark > 0) {  //
            mCurrentMenu = mSpecialMark;
            mSpecialMark = 0;
            // Example: mark MENU_PIP at level 3: the level becomes 2, MENU_PIP is shown with
            // cancel 2, and MODE_PIP is returned.
            if (mCurrentLevel > 2) {
                mCurrentLevel--;
            }
            // A marked code without a case, MENU_PARTICLE for example, is still restored but
            // returns 0.
            switch (mCurrentMenu) {  //获取菜单
                case MENU_AUDIO:
                    current = EditStaticCode.MODE_AUDIO;
                    break;
                case MENU_TEXT:
                    current = EditStaticCode.MODE_TEXT_STICKER;
                    break;
                case MENU_PIP:
                    current = EditStaticCode.MODE_PIP;
                    break;
                case MENU_EFFECT:
                    current = EditStaticCode.MODE_EFFECT;
                    break;
                case MENU_FILTER:
                    current = EditStaticCode.MODE_FILTER;
                    break;
                case MENU_BACKGROUND:
                    current = EditStaticCode.MODE_BACKGROUND;
                    break;
                case MENU_PROPORTION:
                    current = EditStaticCode.MODE_PROPORTION;
                    break;
                case MENU_WATERMARK:
                    current = EditStaticCode.MODE_MOSAIC;
                    break;
                case MENU_DOODLE:
                    current = EditStaticCode.MODE_DOODLE;
                    break;
                case MENU_STICKER:
                    current = EditStaticCode.MODE_TEXT_STICKER;
                    break;
            }
            onClickMenu(mCurrentMenu, mCurrentLevel);
        } else {
            mCurrentMenu = 0;
            mCurrentLevel = 1;
        }
        return current;
    }

    /**
     * Stores only the level; the cancel buttons keep their state until the next onClickMenu.
     */
    public void setCurrentLevel(int mCurrentLevel) {
        this.mCurrentLevel = mCurrentLevel;
    }

    /**
     * True while the edit row was entered from another menu and resetOriginal has not yet restored
     * it.
     */
    public boolean isSpecialMark() {
        return mSpecialMark > 0;
    }

    /**
     * Hides all 26 panels, then shows the one for mCurrentMenu. MENU_EDIT and MENU_AUDIO return
     * early; other codes read the host's parameter handler first. Codes with no case, 0 and
     * MENU_STICKER among them, leave every panel hidden.
     */
    private void showMenu() {
        mLlMenuEdit.setVisibility(View.GONE);
        mLlMenuAudio.setVisibility(View.GONE);
        mLlMenuText.setVisibility(View.GONE);
        mLlMenuPIP.setVisibility(View.GONE);
        mLlMenuEffect.setVisibility(View.GONE);
        mLlMenuFilter.setVisibility(View.GONE);
        mLlMenu3Beauty.setVisibility(View.GONE);
        mLlMenuBackground.setVisibility(View.GONE);
        mLlMenuProportion.setVisibility(View.GONE);
        mLlMenuWatermark.setVisibility(View.GONE);
        mLlMenu3Speed.setVisibility(View.GONE);
        mLlMenu3Anim.setVisibility(View.GONE);
        mLlMenu3Segment.setVisibility(View.GONE);
        mLlMenu3Edit.setVisibility(View.GONE);
        mLlMenu3Text.setVisibility(View.GONE);
        mLlMenu3Sticker.setVisibility(View.GONE);
        mLlMenu3Audio.setVisibility(View.GONE);
        mLlMenu3DELAMDCOPY.setVisibility(View.GONE);
        mLlMenu3PIP.setVisibility(View.GONE);
        mLlMenu3Filter.setVisibility(View.GONE);
        mLlMenu3Volume.setVisibility(View.GONE);
        mLlMenu3Watermark.setVisibility(View.GONE);
        mLlMenu3Effect.setVisibility(View.GONE);
        mLlMenu3TextTemplate.setVisibility(View.GONE);
        mLlMenu3Particle.setVisibility(View.GONE);
        mLlMenu3Morph.setVisibility(View.GONE);

        if (mCurrentMenu == MENU_EDIT) {  //菜单主轨
            // editEnabled runs before the row appears so its enabled states and separate-audio
            // label match the first clip of the scene.
            editEnabled();
            mLlMenuEdit.setVisibility(View.VISIBLE);
            return;
        }
        if (mCurrentMenu == MENU_AUDIO) {  //声音菜单,音乐,配音
            mLlMenuAudio.setVisibility(View.VISIBLE);
            return;
        }

        // Needs mHandleListener, set in onAttach; codes below this line depend on its edit mode or
        // recognition flags.
        EditDataHandler paramHandler = mHandleListener.getParamHandler();

        switch (mCurrentMenu) {
            case MENU_TEXT:
                //智能字幕是否启用

                if (SubtitleFragmentModel.isVoiceEnable() && !paramHandler.isHideAIIdentify()) {
                    // With recognition available, each button follows its own flag from the
                    // parameter handler; otherwise both are disabled.
                    $(R.id.btn_identify_subtitles).setEnabled(paramHandler.isShowAISubtitle());
                    $(R.id.btn_identify_lyrics).setEnabled(paramHandler.isShowAILyrics());
                } else { //没有配置语音识别不显示AI字幕入口
                    $(R.id.btn_identify_subtitles).setEnabled(false);
                    $(R.id.btn_identify_lyrics).setEnabled(false);
                }

                mLlMenuText.setVisibility(View.VISIBLE);
                break;   //字幕
            case MENU_PIP: //画中画
                mLlMenuPIP.setVisibility(View.VISIBLE);
                break;
            // Particle at level 2 has no panel of its own and reuses the effect panel.
            case MENU_EFFECT:
            case MENU_PARTICLE:
                mLlMenuEffect.setVisibility(View.VISIBLE);
                break;
            case MENU_FILTER://滤镜
                mLlMenuFilter.setVisibility(View.VISIBLE);
                break;
            case MENU_BEAUTY_3://美容
                mLlMenu3Beauty.setVisibility(View.VISIBLE);
                break;
            case MENU_BACKGROUND://背景
                mLlMenuBackground.setVisibility(View.VISIBLE);
                break;
            case MENU_PROPORTION://画面比例
                mLlMenuProportion.setVisibility(View.VISIBLE);
                break;
            case MENU_WATERMARK://水印
                mLlMenuWatermark.setVisibility(View.VISIBLE);
                break;
            // Doodle shares the text panel; onClickMenu(int) scrolls it on the phone.
            case MENU_DOODLE:
                mLlMenuText.setVisibility(View.VISIBLE);
                break;
            case MENU_SPEED_3: //三级菜单速度
                mLlMenu3Speed.setVisibility(View.VISIBLE);
                break;
            case MENU_ANIM_3://三级素材menu2图片动画
                mLlMenu3Anim.setVisibility(View.VISIBLE);
                break;
            case MENU_SEGMENT_3://三级素材片段处理menu
                mLlMenu3Segment.setVisibility(View.VISIBLE);
                break;
            case MENU_EDIT_3: //三级素材edit
                mLlMenu3Edit.setVisibility(View.VISIBLE);
                break;
            case MENU_TEXT_3:
                mLlMenu3Text.setVisibility(View.VISIBLE);
                break;   //三级字幕
            case MENU_TEXT_TEMPLATE_3:
                mLlMenu3TextTemplate.setVisibility(View.VISIBLE);
                break;   //三级字幕模板
            case MENU_PARTICLE_3:
                mLlMenu3Particle.setVisibility(View.VISIBLE);//三级粒子menu
                break;
            case MENU_MORPH_3:
                mLlMenu3Morph.setVisibility(View.VISIBLE);//三级morph menu
                break;
            case MENU_STICKER_3:
                mLlMenu3Sticker.setVisibility(View.VISIBLE);
            // Sticker volume is enabled only for a StickerInfo whose first entry has a non-empty
            // audio list; any other current object leaves the button as it was.
            Object current = mListener.getCurrent();
            if(current instanceof StickerInfo) {
                StickerInfo sticker = (StickerInfo) current;
                if(sticker.getList().size() > 0) {
                    List<Music> audioList = sticker.getList().get(0).getAudioList();
                    if(audioList != null && audioList.size() > 0) {
                        $(R.id.btn_sticker_volume).setEnabled(true);
                    }else {
                        $(R.id.btn_sticker_volume).setEnabled(false);
                    }
                }else {
                    $(R.id.btn_sticker_volume).setEnabled(false);
                }
            }
                break;   //三级贴纸
            case MENU_AUDIO_3:
                mLlMenu3Audio.setVisibility(View.VISIBLE);
                break;   //三级音频
            case MENU_EFFECT_3:
                mLlMenu3Effect.setVisibility(View.VISIBLE);
                break;   //三级画面特效
            // The shared panel is re-spaced for the mode. In doodle mode edit is hidden; on the
            // pad split shows only for the mask, on the phone split shows in doodle mode and track
            // only for the mask. Example on the phone for a mask outside doodle mode: edit, split
            // and track all show, so six buttons are spread.
            case MENU_MASK_3:
            case MENU_DOODLE_3:
                mLlMenu3DELAMDCOPY.setVisibility(View.VISIBLE);

                if (isPad) {
                    if (paramHandler.getEditMode() == EditStaticCode.MODE_DOODLE) {
                        padMenu3DelAndCopy(false, mCurrentMenu == MENU_MASK_3);
                        $(R.id.btn_edit3).setVisibility(View.GONE);
                    } else {
                        padMenu3DelAndCopy(true, mCurrentMenu == MENU_MASK_3);
                        $(R.id.btn_edit3).setVisibility(View.VISIBLE);
                    }
                } else {

                    if (paramHandler.getEditMode() == EditStaticCode.MODE_DOODLE) {
                        menu3DelAndCopy(false, true, mCurrentMenu == MENU_MASK_3);
                        $(R.id.btn_edit3).setVisibility(View.GONE);
                    } else {
                        menu3DelAndCopy(true, mCurrentMenu == MENU_MASK_3, mCurrentMenu == MENU_MASK_3);
                        $(R.id.btn_edit3).setVisibility(View.VISIBLE);
                    }
                }

                break;
            case MENU_PIP_3:
                mLlMenu3PIP.setVisibility(View.VISIBLE);
                break;   //三级画中画
            case MENU_FILTER_3:
                mLlMenu3Filter.setVisibility(View.VISIBLE);
                break;   //三级滤镜
            case MENU_VOLUME_3:
                mLlMenu3Volume.setVisibility(View.VISIBLE);
                break;   //三级音量
            case MENU_WATERMARK_3:
                mLlMenu3Watermark.setVisibility(View.VISIBLE);
                break;   //三级水印
            // The background third-level code shows the second-level background panel.
            case MENU_BACKGROUND_3:
                mLlMenuBackground.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 二级菜单点击
     *
     * @param mode 二级菜单id
     */
    public void onClickModeLevel2(int mode) {
        // Maps an edit mode to a second-level menu through onClickMenu(int), so the special-mark
        // handling applies; other modes change nothing. All four text modes open the text menu.
        if (mode == EditStaticCode.MODE_EFFECT) {
            onClickMenu(MENU_EFFECT);
        } else if (mode == EditStaticCode.MODE_DOODLE) {
            onClickMenu(MENU_DOODLE);
        } else if (mode == EditStaticCode.MODE_PARTICLE) {
            onClickMenu(MENU_PARTICLE);
        } else if (mode == EditStaticCode.MODE_MOSAIC) {
            onClickMenu(MENU_WATERMARK);
        } else if (mode == EditStaticCode.MODE_TEXT_STICKER || mode == EditStaticCode.MODE_TEXT || mode == EditStaticCode.MODE_TEXT_TEMPLATE || mode == EditStaticCode.MODE_TEXT_NEW) {
            onClickMenu(MENU_TEXT);
        } else if (mode == EditStaticCode.MODE_STICKER) {
            onClickMenu(MENU_STICKER);
        } else if (mode == EditStaticCode.MODE_PIP) {
            onClickMenu(MENU_PIP);
        } else if (mode == EditStaticCode.MODE_AUDIO) {
            onClickMenu(MENU_AUDIO);
        } else if (mode == EditStaticCode.MODE_FILTER) {
            onClickMenu(MENU_FILTER);
        }

    }

    /**
     * 三级菜单点击操作
     *
     * @param mode    二级菜单id
     * @param subMode 子菜单id
     */
    public void onClickModeLevel3(int mode, int subMode) {
        // Mode tests for effect, doodle, particle and mosaic come first, then subMode tests for
        // text, template and sticker, and only then PIP, audio and filter by mode, so a matching
        // text or sticker subMode wins over those later modes. Each branch opens its panel at
        // level 3.
        if (mode == EditStaticCode.MODE_EFFECT) {
            if (subMode == EditStaticCode.MODE_PARTICLE) {
                onClickMenu(MENU_PARTICLE_3, 3);
            } else {
                onClickMenu(MENU_EFFECT_3, 3);
            }
        } else if (mode == EditStaticCode.MODE_DOODLE) {
            onClickMenu(MENU_DOODLE_3, 3);
            // btnAdd3 runs after the panel is shown and reads the current object from the
            // listener.
            btnAdd3(mode, subMode);
        } else if (mode == EditStaticCode.MODE_PARTICLE) {
            onClickMenu(MENU_PARTICLE_3, 3);
        } else if (mode == EditStaticCode.MODE_MOSAIC) {
            onClickMenu(MENU_MASK_3, 3);
            btnAdd3(mode, subMode);
        } else if (subMode == EditStaticCode.MODE_TEXT || subMode == EditStaticCode.MODE_TEXT_NEW) {
            onClickMenu(MENU_TEXT_3, 3);
        } else if (subMode == EditStaticCode.MODE_TEXT_TEMPLATE) { //字幕模板
            onClickMenu(MENU_TEXT_TEMPLATE_3, 3);
        } else if (subMode == EditStaticCode.MODE_STICKER) {
            onClickMenu(MENU_STICKER_3, 3);   // 贴纸
        } else if (mode == EditStaticCode.MODE_PIP) {
            onClickMenu(MENU_PIP_3, 3);
        } else if (mode == EditStaticCode.MODE_AUDIO) {
            onClickMenu(MENU_AUDIO_3, 3);
            // Noise reduction appears only for recordings, and the beat-point button only for
            // music; the audio row is re-spaced for the resulting count.
            soundChanger(subMode == EditStaticCode.MODE_RECORDING);
            // Beat points are a music's (32).
            if (isPad) {
                padMenu3Audio(subMode == EditStaticCode.MODE_MUSIC);
            } else {
                menu3Audio(subMode == EditStaticCode.MODE_MUSIC);
            }
        } else if (mode == EditStaticCode.MODE_FILTER) {
            onClickMenu(MENU_FILTER_3, 3);
            // Shows the filter or the adjust button depending on whether the subMode is a filter.
            editFilterThree(subMode == EditStaticCode.MODE_FILTER);
        }
    }


    /**
     * 设置三级菜单添加按钮的图标和文字
     */
    private void btnAdd3(int mode, int subMode) {
        // Pad and phone tell mosaic from blur differently: the pad compares the MOInfo's name with
        // the mosaic-add string, the phone asks isMask. In subMode MODE_MOSAIC both cast the
        // current object to MOInfo, which throws ClassCastException for any other type.
        Object current = mListener.getCurrent();
        if (isPad) {
            if (mode == EditStaticCode.MODE_MOSAIC) {   //马赛克
                if (subMode == EditStaticCode.MODE_DELETE_WATERMARK) { //删除水印
                    mHBtnAdd3.setDrawables(R.drawable.ic_watermark_delete);
                    mHBtnAdd3.setText(getResources().getString(R.string.edit_menu_watermark_delete_add));
                } else if (subMode == EditStaticCode.MODE_MOSAIC) {
                    if (((MOInfo) current).getName().equals(getResources().getString(R.string.edit_menu_mosaic_add))) {
                        mHBtnAdd3.setDrawables(R.drawable.ic_mosaic);
                        mHBtnAdd3.setText(getResources().getString(R.string.edit_menu_mosaic_add));
                    } else {
                        mHBtnAdd3.setDrawables(R.drawable.ic_blurry);
                        mHBtnAdd3.setText(getResources().getString(R.string.osd_rb_blur_add));
                    }
                }
            } else if (mode == EditStaticCode.MODE_DOODLE) {
                // Doodle mode picks icon and text by the current object's class; any other class
                // leaves the button unchanged.
                if (current instanceof GraffitiInfo) {
                    mHBtnAdd3.setDrawables(R.drawable.ic_graffiti);
                    mHBtnAdd3.setText(getResources().getString(R.string.edit_menu_add_doodle));
                } else if (current instanceof DoodleInfo) {
                    mHBtnAdd3.setDrawables(R.drawable.vemultitrack_ic_doodle);
                    mHBtnAdd3.setText(getResources().getString(R.string.vemultitrack_doodle_add));
                }
            }
        } else {
            if (mode == EditStaticCode.MODE_MOSAIC) {   //马赛克
                if (subMode == EditStaticCode.MODE_DELETE_WATERMARK) { //删除水印
                    mBtnAdd3.setDrawables(R.drawable.ic_watermark_delete);
                    mBtnAdd3.setText(getResources().getString(R.string.edit_menu_watermark_delete_add));
                } else if (subMode == EditStaticCode.MODE_MOSAIC) {
                    if (((MOInfo) current).isMask()) {
                        mBtnAdd3.setDrawables(R.drawable.ic_mosaic);
                        mBtnAdd3.setText(getResources().getString(R.string.edit_menu_mosaic_add));
                    } else {
                        mBtnAdd3.setDrawables(R.drawable.ic_blurry);
                        mBtnAdd3.setText(getResources().getString(R.string.osd_rb_blur_add));
                    }
                }
            } else if (mode == EditStaticCode.MODE_DOODLE) {
                if (current instanceof GraffitiInfo) {
                    mBtnAdd3.setDrawables(R.drawable.ic_graffiti);
                    mBtnAdd3.setText(getResources().getString(R.string.edit_menu_add_doodle));
                } else if (current instanceof DoodleInfo) {
                    mBtnAdd3.setDrawables(R.drawable.vemultitrack_ic_doodle);
                    mBtnAdd3.setText(getResources().getString(R.string.vemultitrack_doodle_add));
                }
            }
        }
    }

    /**
     * Delegates to Utils.increaseDistance with the button count, button width, first left margin
     * and minimum gap that getPadding has worked out.
     */
    private int increaseDistance(int size, int size0, int padding, int div) {
        return Utils.increaseDistance(size, size0, padding, div);
    }


    /*获取间距和左边距*/
    private int[] getPadding(int count) {
        // Returns {gap between buttons, left margin of the first button} for a row of count
        // buttons, keeping 30 dp free at the left. One button is centred in the rest; two and
        // three are inset by 90 dp and 70 dp; four or more share the width evenly, at least
        // mPadding apart, with the gap from Utils.increaseDistance.
        int padding;
        int left =CoreUtils.dip2px(getContext(), 30F);
        int w = mWidthPixels-left;

        // Example at 1080 px wide and 2 px per dp (left 60, w 1020, button 104): one button gives
        // gap 458 and left 518; two give a 180 px inset, gap 1020 - 208 - 360 = 452 and left 240.
        if (count <= 1) {
            padding = (w - mRbWidth) / 2;
            left += padding;
        } else if (count <= 2) {
            int PADDING = CoreUtils.dip2px(getContext(), 90F);
            padding = (w - count * mRbWidth - PADDING * 2) / (count - 1);
            left += PADDING;
        } else if (count <= 3) {
            // Three buttons: gap (1020 - 312 - 280) / 2 = 214 and left 60 + 140 = 200.
            int PADDING_LEFT = CoreUtils.dip2px(getContext(), 70F);
            padding = (w - count * mRbWidth - PADDING_LEFT * 2) / (count - 1);
            left += PADDING_LEFT;
        } else {
            // Four buttons: (1020 - 416) / 5 = 120, so left is 180. For 27 buttons (1020 - 2808) /
            // 28 truncates to -63, mPadding (8) wins, left is 68, and the row overflows the width
            // and scrolls.
            int div = (w - count * mRbWidth) / (count + 1);
            div = Math.max(mPadding, div);
            left += div;
            padding = increaseDistance(count, mRbWidth, left, div);
        }

        return new int[]{padding, left};
    }

    /**
     * Spaces the main-track row: btn_split takes the first left margin and the rest the gap. The
     * count passed is one lower in the books setup, where initVisibility hides btn_transition.
     */
    private void menuEdit() {
        int[] padding = getPadding(SdkEntry.getSdkService().getUIConfig().isBooks() ? 26 : 27);
        LinearLayout.LayoutParams layoutParams;
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_split).getLayoutParams();
        layoutParams.setMargins(padding[1], 0, 0, 0);
        $(R.id.btn_split).setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_export_frame).getLayoutParams();
        layoutParams.setMargins(padding[0], 0, 0, 0);
        $(R.id.btn_export_frame).setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_transition).getLayoutParams();
        layoutParams.setMargins(padding[0], 0, 0, 0);
        $(R.id.btn_transition).setLayoutParams(layoutParams);
        layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_speed).getLayoutParams();
        // In books without deluxe, btn_speed also takes the first-button left margin instead of
        // the gap.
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
     * Audio row spaced as four buttons, starting with multi-music; getPadding's even-spread branch
     * applies.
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
     * Makes the template button visible and spaces the text row as six buttons.
     */
    private void menuText() {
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
     * Two-button PIP row; getPadding's 90 dp inset branch applies.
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
     * Three-button watermark row in getPadding's 70 dp inset branch.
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
     * Two-button effect row: effects first, particle second.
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
     * Three-button background row: colour, style, blur.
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
     * Two-button filter row: new filter first, new adjust second.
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
     * Two-button beauty row: senses first, beauty second.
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
     * Two-button speed row: conventional first, curve second.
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
     * Three-button animation row: in, out, group.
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
     * Two-button segment row: matting first, cutout second.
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
     * Four-button edit row: rotate, vertical mirror, horizontal mirror, crop.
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

	/**
	 * Text third-level row spaced as twelve buttons. The flag shows or hides batch edit; every
	 * other button's margin is the same either way, and a gone batch button takes no space.
	 */
	public void menu3Text(boolean isBatchEdit) {
		int[] padding = getPadding(12);

		LinearLayout.LayoutParams layoutParams;

		if (isBatchEdit) {
			// btn_new_text_add
			layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_new_text_add).getLayoutParams();
			layoutParams.setMargins(padding[1], 0, 0, 0);
			$(R.id.btn_new_text_add).setLayoutParams(layoutParams);

			$(R.id.btn_text_batch_edit).setVisibility(View.VISIBLE);

			// btn_text_batch_edit
			layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_text_batch_edit).getLayoutParams();
			layoutParams.setMargins(padding[0], 0, 0, 0);
			$(R.id.btn_text_batch_edit).setLayoutParams(layoutParams);

			// btn_text_unified_setting
			layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_text_unified_setting).getLayoutParams();
			layoutParams.setMargins(padding[0], 0, 0, 0);
		} else {
			// btn_new_text_add
			layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_new_text_add).getLayoutParams();
			layoutParams.setMargins(padding[1], 0, 0, 0);
			$(R.id.btn_new_text_add).setLayoutParams(layoutParams);

			$(R.id.btn_text_batch_edit).setVisibility(View.GONE);

			// btn_text_unified_setting
			layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_text_unified_setting).getLayoutParams();
			layoutParams.setMargins(padding[0], 0, 0, 0);
		}

		// Applied after the branch; layoutParams holds the unified-setting parameters from
		// whichever branch ran.
		$(R.id.btn_text_unified_setting).setLayoutParams(layoutParams);

		// btn_text_style
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_text_style).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_text_style).setLayoutParams(layoutParams);

		// btn_text_copy
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_text_copy).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_text_copy).setLayoutParams(layoutParams);

		// btn_text_split
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_text_split).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_text_split).setLayoutParams(layoutParams);

		// btn_text_color
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_text_color).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_text_color).setLayoutParams(layoutParams);

		// btn_text_to_speech
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_text_to_speech).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_text_to_speech).setLayoutParams(layoutParams);

		// btn_text_flower
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_text_flower).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_text_flower).setLayoutParams(layoutParams);

		// btn_text_binding
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_text_binding).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_text_binding).setLayoutParams(layoutParams);

		// btn_text_track
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_text_track).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_text_track).setLayoutParams(layoutParams);

		// btn_text_align
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_text_align).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_text_align).setLayoutParams(layoutParams);

		// btn_text_delete
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_text_delete).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_text_delete).setLayoutParams(layoutParams);

		// btn_text_anim
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_text_anim).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_text_anim).setLayoutParams(layoutParams);
	}

	/**
	 * Sticker third-level row spaced for eight buttons, add first and the rest at the gap.
	 */
	private void menu3Sticker() {
		int[] padding = getPadding(8);

		LinearLayout.LayoutParams layoutParams;

		// btn_sticker_add
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_sticker_add).getLayoutParams();
		layoutParams.setMargins(padding[1], 0, 0, 0);
		$(R.id.btn_sticker_add).setLayoutParams(layoutParams);

		// btn_sticker_edit
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_sticker_edit).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_sticker_edit).setLayoutParams(layoutParams);

		// btn_sticker_copy
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_sticker_copy).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_sticker_copy).setLayoutParams(layoutParams);

		// btn_sticker_alpha
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_sticker_alpha).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_sticker_alpha).setLayoutParams(layoutParams);

		// btn_sticker_delete
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_sticker_delete).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_sticker_delete).setLayoutParams(layoutParams);

		// btn_sticker_split
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_sticker_split).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_sticker_split).setLayoutParams(layoutParams);

		// btn_sticker_anim
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_sticker_anim).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_sticker_anim).setLayoutParams(layoutParams);

		// btn_sticker_volume
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_sticker_volume).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_sticker_volume).setLayoutParams(layoutParams);

		// btn_sticker_mirror
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_sticker_mirror).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_sticker_mirror).setLayoutParams(layoutParams);

		// btn_sticker_track
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_sticker_track).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_sticker_track).setLayoutParams(layoutParams);
	}

	/**
	 * Shows the beat-point button for music and spaces for ten buttons, or hides it and spaces for
	 * nine. Its margin is set while hidden too, but a gone view takes no space.
	 */
	public void menu3Audio(boolean isPlantedPoint) {
		int[] padding;
		if (isPlantedPoint) {
			$(R.id.btn_audio_planted_point).setVisibility(View.VISIBLE);
			padding = getPadding(10);
		} else {
			$(R.id.btn_audio_planted_point).setVisibility(View.GONE);
			padding = getPadding(9);
		}

		LinearLayout.LayoutParams layoutParams;
		// btn_audio_volume
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_audio_volume).getLayoutParams();
		layoutParams.setMargins(padding[1], 0, 0, 0);
		$(R.id.btn_audio_volume).setLayoutParams(layoutParams);

		// btn_audio_dilute
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_audio_dilute).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_audio_dilute).setLayoutParams(layoutParams);

		// btn_audio_split
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_audio_split).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_audio_split).setLayoutParams(layoutParams);

		// btn_audio_planted_point
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_audio_planted_point).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_audio_planted_point).setLayoutParams(layoutParams);

		// btn_audio_delete
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_audio_delete).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_audio_delete).setLayoutParams(layoutParams);

		// btn_audio_equalizer
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_audio_equalizer).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_audio_equalizer).setLayoutParams(layoutParams);

		// btn_audio_noise
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_audio_noise).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_audio_noise).setLayoutParams(layoutParams);

		// btn_audio_change
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_audio_change).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_audio_change).setLayoutParams(layoutParams);

		// btn_audio_speed
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_audio_speed).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_audio_speed).setLayoutParams(layoutParams);

		// btn_audio_copy
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_audio_copy).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_audio_copy).setLayoutParams(layoutParams);

	}

	private void menu3DelAndCopy(boolean isShowEdit, boolean isShowSplit, boolean isShowTrack) {

		// Starts at 4 with edit or 3 without and adds one for each of split and track. Example:
		// (false, true, true) gives 3 + 2 = 5; (true, false, false) gives 4.
		int count = isShowEdit ? 4 : 3;
		int[] padding = getPadding((isShowSplit && isShowTrack) ? count + 2 : (isShowSplit || isShowTrack ? count + 1 : count));

		LinearLayout.LayoutParams layoutParams;

		// btn_add3 is always first. Edit is hidden here when not wanted but not made visible when
		// wanted; showMenu and hideOsdEditBtn set that visibility themselves.
		if (isShowEdit) {
			layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_add3).getLayoutParams();
			layoutParams.setMargins(padding[1], 0, 0, 0);
			$(R.id.btn_add3).setLayoutParams(layoutParams);

			layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_edit3).getLayoutParams();
			layoutParams.setMargins(padding[0], 0, 0, 0);
			$(R.id.btn_edit3).setLayoutParams(layoutParams);

			layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_copy3).getLayoutParams();
			layoutParams.setMargins(padding[0], 0, 0, 0);
			$(R.id.btn_copy3).setLayoutParams(layoutParams);
		} else {
			layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_add3).getLayoutParams();
			layoutParams.setMargins(padding[1], 0, 0, 0);
			$(R.id.btn_add3).setLayoutParams(layoutParams);

			$(R.id.btn_edit3).setVisibility(View.GONE);

			layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_copy3).getLayoutParams();
			layoutParams.setMargins(padding[0], 0, 0, 0);
			$(R.id.btn_copy3).setLayoutParams(layoutParams);
		}

		if (isShowSplit) {
			$(R.id.btn_split3).setVisibility(View.VISIBLE);

			layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_split3).getLayoutParams();
			layoutParams.setMargins(padding[0], 0, 0, 0);
			$(R.id.btn_split3).setLayoutParams(layoutParams);
		} else {
			$(R.id.btn_split3).setVisibility(View.GONE);
		}

		// Delete follows split, and track comes after delete when shown.
		layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_delete3).getLayoutParams();
		layoutParams.setMargins(padding[0], 0, 0, 0);
		$(R.id.btn_delete3).setLayoutParams(layoutParams);

		if (isShowTrack) {
			$(R.id.btn_track).setVisibility(View.VISIBLE);

			layoutParams = (LinearLayout.LayoutParams) $(R.id.btn_track).getLayoutParams();
			layoutParams.setMargins(padding[0], 0, 0, 0);
			$(R.id.btn_track).setLayoutParams(layoutParams);
		} else {
			$(R.id.btn_track).setVisibility(View.GONE);
		}
	}

    //画中画菜单:第一个按钮用 arr[1],其余用 arr[0] 作为左边距
    private void menu3PIP() {
        // Spaced as 25 buttons, which at 1020 px of width gives a negative even-spread quotient,
        // so getPadding falls back to the mPadding minimum.
        int spc = 25;
        int[] arr = getPadding(spc);
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) $(R.id.btn_new_pip_add).getLayoutParams();
        p.setMargins(arr[1], 0, 0, 0);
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
        // Both add buttons take the first-button margin because editFilterThree shows only one of
        // them at a time on the phone; btn_filter3 and btn_adjust3 share the gap for the same
        // reason.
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
        // A single button: getPadding centres it in the width right of the 30 dp inset, 518 px
        // from the left at 1080 px wide.
        int spc = 1;
        int[] arr = getPadding(spc);

        LinearLayout.LayoutParams p7 = (LinearLayout.LayoutParams) $(R.id.btn_particle_delete3).getLayoutParams();
        p7.setMargins(arr[1], 0, 0, 0);
        $(R.id.btn_particle_delete3).setLayoutParams(p7);
    }

    //音量菜单按钮的左边距
    private void menu3Volume() {
        // Three items, the volume row first and then mute and voice change, in getPadding's 70 dp
        // inset branch.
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
        // spc is how many morph buttons morph() leaves visible: 2 with statue and import, 3 with
        // statue and both nudges, 1 with statue alone.
        int[] arr = getPadding(spc);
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
        // Four-button watermark third-level row: watermark, replace, position, delete.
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
        // Effect third-level row spaced as six buttons: add, adjust, role, edit, copy, split and
        // delete in that order.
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
        // Template third-level row spaced as six buttons: add, replace, text to speech, split,
        // binding, copy and delete.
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
     * Sets the main-track buttons for the first media of the current scene: images turn off the
     * video-only actions and turn on picture duration, videos the reverse, with separate-audio
     * enabled only when the clip has sound. Then the clip's VideoOb tag, if any, decides the text,
     * replace, filter, adjust and beauty buttons and the separate or restore label.
     */
    private void editEnabled() {

        MediaObject mediaObject = mHandleListener.getCurrentScene().getAllMedia().get(0);
        if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            $(R.id.btn_speed).setEnabled(false);
            $(R.id.btn_volume).setEnabled(false);
            $(R.id.btn_shake).setEnabled(false);
            $(R.id.btn_voice_change).setEnabled(false);
            $(R.id.btn_upside_down).setEnabled(false);
            $(R.id.btn_freeze).setEnabled(false);
            $(R.id.btn_noise).setEnabled(false);
            // A motion image also loses split; a plain image leaves split's state as it was.
            if (mediaObject.isMotionImage()) {
                $(R.id.btn_split).setEnabled(false);
            }
            //在图片模式 可以编辑图片时长
            $(R.id.btn_picture_duration).setEnabled(true);
            $(R.id.btn_equalizer).setEnabled(false);
            $(R.id.btn_audio_separate).setEnabled(false);
        } else {
            $(R.id.btn_split).setEnabled(true);
            $(R.id.btn_speed).setEnabled(true);
            $(R.id.btn_volume).setEnabled(true);
            $(R.id.btn_shake).setEnabled(true);
            $(R.id.btn_voice_change).setEnabled(true);
            $(R.id.btn_upside_down).setEnabled(true);
            $(R.id.btn_freeze).setEnabled(true);
            $(R.id.btn_noise).setEnabled(true);

            $(R.id.btn_picture_duration).setEnabled(false);
            $(R.id.btn_equalizer).setEnabled(true);
            $(R.id.btn_audio_separate).setEnabled(mediaObject.isHasAudio());
        }
        // The tag is cast to VideoOb; with no tag, text is disabled and the tag-based buttons and
        // label keep their state.
        final VideoOb videoOb = (VideoOb) mediaObject.getTag();
        // Text is enabled only for isExtPic == 1, the same case in which replace, filter, adjust
        // and beauty are disabled.
        $(R.id.btn_text).setEnabled(videoOb != null && videoOb.isExtPic == 1);
        if (videoOb != null) {

            $(R.id.btn_replace).setEnabled(videoOb.isExtPic != 1);
            $(R.id.btn_filter).setEnabled(videoOb.isExtPic != 1);
            $(R.id.btn_adjust).setEnabled(videoOb.isExtPic != 1);
            $(R.id.btn_beauty).setEnabled(videoOb.isExtPic != 1);
            String title;
            // Separated audio relabels the button to restore and disables volume, overriding the
            // enable from the video branch above.
            if (videoOb.isAudioSeparate()) {
                title = getString(R.string.edit_menu_audio_restore);
                $(R.id.btn_volume).setEnabled(false);
            } else {
                title = getString(R.string.edit_menu_audio_separate);
            }
            if (isPad) {
                ((HorizontalEditMenuView) $(R.id.btn_audio_separate)).setText(title);
            } else {
                ((EditMenuView) $(R.id.btn_audio_separate)).setText(title);
            }
        }
    }


    /**
     * Switches the edit row between a delete-only layout and the full row. With notInThisScene the
     * other listed buttons are hidden and delete is centred; otherwise the phone re-runs menuEdit,
     * the pad clears delete's margin, and the buttons are shown. Delete's own visibility is not
     * changed here.
     */
    public void editEnding(boolean notInThisScene) {
        if (notInThisScene) {
            if (isPad) {
                // Example: (1600 - 72) / 2 = 764 px above delete on the pad.
                int height = (this.mHeightPixels - mTalHeight - mRbHeight * 1) / 2;
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) $(R.id.btn_delete).getLayoutParams();
                params.setMargins(0, height, 0, 0);
                $(R.id.btn_delete).setLayoutParams(params);
            } else {
                // On the phone delete is centred through getPadding's one-button branch.
                int[] padding = getPadding(1);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) $(R.id.btn_delete).getLayoutParams();
                params.setMargins(padding[1], 0, 0, 0);
                $(R.id.btn_delete).setLayoutParams(params);
            }
        } else {
            if (!isPad) {
                menuEdit();
            } else {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) $(R.id.btn_delete).getLayoutParams();
                params.setMargins(0, 0, 0, 0);
                $(R.id.btn_delete).setLayoutParams(params);
            }
        }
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
        // When the full row returns on the pad, highlights are cleared and editEnabled re-applied.
        if (isPad && !notInThisScene) onClickEdit();
    }

    /**
     * Same scheme as editEnabled for the PIP panel, using the given collage's media, and it keeps
     * the collage for later taps. A null collage is ignored. It ends by refreshing the binding
     * label from the collage.
     */
    public void editPIPEnabled(CollageInfo collage) {
        if (collage == null) return;
        mCollageInfo = collage;
        MediaObject mediaObject = collage.getMediaObject();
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
            $(R.id.btn_pip_audio_separate).setEnabled(mediaObject.isHasAudio());
        }
        VideoOb videoOb = (VideoOb) mediaObject.getTag();
        if (videoOb != null) {
            $(R.id.btn_pip_replace).setEnabled(!(videoOb.isExtPic == 1));
            $(R.id.btn_pip_filter).setEnabled(!(videoOb.isExtPic == 1));
            $(R.id.btn_pip_adjust).setEnabled(!(videoOb.isExtPic == 1));
            $(R.id.btn_pip_beauty).setEnabled(!(videoOb.isExtPic == 1));
            String btnTxt;
            // As in editEnabled, separated audio disables volume after the media-type branch
            // enabled it.
            if (videoOb.isAudioSeparate()) {
                btnTxt = getString(R.string.edit_menu_audio_restore);
                $(R.id.btn_pip_volume).setEnabled(false);
            } else {
                btnTxt = getString(R.string.edit_menu_audio_separate);
            }
            if (isPad) {
                ((HorizontalEditMenuView) $(R.id.btn_pip_audio_separate)).setText(btnTxt);
            } else {
                ((EditMenuView) $(R.id.btn_pip_audio_separate)).setText(btnTxt);
            }
        }
        setPipBind(collage.isBindScene());
    }

    /**
     * Shows the filter or the adjust button of the filter panel; on the phone the matching add
     * button as well, while the pad add buttons keep their visibility.
     */
    public void editFilterThree(boolean isFilter) {
        $(R.id.btn_filter3).setVisibility(isFilter ? View.VISIBLE : View.GONE);
        $(R.id.btn_adjust3).setVisibility(isFilter ? View.GONE : View.VISIBLE);
        if (!isPad) {
            $(R.id.btn_new_filter_add).setVisibility(isFilter ? View.VISIBLE : View.GONE);
            $(R.id.btn_new_adjust_add).setVisibility(isFilter ? View.GONE : View.VISIBLE);
        }
    }


    /**
     * Clears all 17 ratio buttons, btn_free included, before one is selected.
     */
    private void setSelectProportion() {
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
        // Selects the preset matching the ratio through Utils.floatEqual, testing presets in order
        // and then 0 for the original; any other value selects btn_free. Example: 0.75 selects
        // btn_3_4, while 1.2 matches none and selects btn_free.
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
     * Switches the text binding label between the edit_menu_binding and edit_menu_binding_un
     * strings; the bound state itself comes from the caller.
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

    /**
     * Same label switch for the PIP binding button; editPIPEnabled and the binding tap call it.
     */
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

    /**
     * Same label switch for the text-template binding button.
     */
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

    /**
     * Shows the current mix factor: the first media of the scene in spindle mode, the current
     * collage in PIP mode, otherwise 100. A value of 0 or less swaps in the mute icon.
     */
    public void setVolume() {
        // Returns before initView has bound the views, since neither mute field is set until then.
        if (mBtnVolumeMute == null && mHBtnVolumeMute == null) return;
        int volume = 100;
        if (mTvVolume == null || mHandleListener == null) return;
        int editMode = mHandleListener.getParamHandler().getEditMode();
        if (editMode == EditStaticCode.MODE_SPINDLE) {//单个视频
            volume = mHandleListener.getCurrentScene().getAllMedia().get(0).getMixFactor();
        } else if (editMode == EditStaticCode.MODE_PIP) {//非编模式
            CollageInfo collage = mListener.getCurrentCollage();
            if (null != collage) volume = collage.getMediaObject().getMixFactor();
        }
        if (mBtnVolumeMute != null) {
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
        // Example: mix factor 0 shows the mute icon and "0"; 80 shows the normal icon and "80".
        mTvVolume.setText(String.valueOf(volume));
    }

    /**
     * Pad only: relabels btn_water and enables position, delete and replace only when a watermark
     * exists. On the phone nothing changes.
     */
    public void watermark(boolean hasWater) {
        if (isPad) {
            if (hasWater) {
                ((HorizontalEditMenuView) $(R.id.btn_water)).setText(getString(R.string.edit_menu_watermark));
            } else {
                ((HorizontalEditMenuView) $(R.id.btn_water)).setText(getString(R.string.edit_menu_watermark_add));
            }
            $(R.id.btn_watermark_position).setEnabled(hasWater);
            $(R.id.btn_watermark_delete).setEnabled(hasWater);
            $(R.id.btn_watermark_replace).setEnabled(hasWater);
        }
    }

    /**
     * Shows the audio noise button only when asked; onClickModeLevel3 passes true for recordings.
     */
    public void soundChanger(boolean isShowNoiseReduce) {
        $(R.id.btn_audio_noise).setVisibility(isShowNoiseReduce ? View.VISIBLE : View.GONE);
    }

    /**
     * Reads whether a morph is imported, from the first media's VideoOb in spindle mode or the
     * current collage in PIP mode, and passes it to morph(). Other modes change nothing, and like
     * setVolume it returns before the views are bound.
     */
    private void setMorph() {
        if (mBtnVolumeMute == null && mHBtnVolumeMute == null) return;
        if (mTvVolume == null || mHandleListener == null) return;
        int editMode = mHandleListener.getParamHandler().getEditMode();
        if (editMode == EditStaticCode.MODE_SPINDLE) {
            VideoOb videoOb = (VideoOb) mHandleListener.getCurrentScene().getAllMedia().get(0).getTag();
            if (null == videoOb) morph(false);
            else morph(videoOb.isImportMorph());
        } else if (editMode == EditStaticCode.MODE_PIP) {
            CollageInfo mCurCollage = mListener.getCurrentCollage();
            if (null != mCurCollage) morph(mCurCollage.isImportMorph());
            else morph(false);
        }
    }

    /**
     * With a morph imported, the statue button becomes delete and import is hidden, and the nudge
     * buttons show only in PIP mode. Without one it returns to manual morph with import visible
     * and no nudges. The phone also re-spaces the row for 3, 1 or 2 visible buttons.
     */
    public void morph(boolean is) {
        if (isPad) {
            if (is) {
                mBtnPadMorphImport.setVisibility(View.GONE);
                mBtnPadMorph.setText(getString(R.string.edit_menu_morph_delete));
                mBtnPadMorph.setDrawables(R.drawable.ic_delete);
                if (mHandleListener.getParamHandler().getEditMode() == EditStaticCode.MODE_PIP) {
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
                if (mHandleListener.getParamHandler().getEditMode() == EditStaticCode.MODE_PIP) {
                    mBtnMorphLeft.setVisibility(View.VISIBLE);
                    mBtnMorphRight.setVisibility(View.VISIBLE);
                    menu3Morph(3);
                } else {
                    mBtnMorphLeft.setVisibility(View.GONE);
                    mBtnMorphRight.setVisibility(View.GONE);
                    menu3Morph(1);
                }
            } else {
                menu3Morph(2);
                mBtnMorphImport.setVisibility(View.VISIBLE);
                mBtnMorph.setText(getString(R.string.edit_menu_morph_manual));
                mBtnMorph.setDrawables(R.drawable.ic_morph);
                mBtnMorphLeft.setVisibility(View.GONE);
                mBtnMorphRight.setVisibility(View.GONE);
                // On the phone the statue button is deselected when the media is shown by a rect,
                // or in PIP mode when there is no collage.
                int editMode = mHandleListener.getParamHandler().getEditMode();
                if (editMode == EditStaticCode.MODE_SPINDLE) {
                    MediaObject mediaObject = mHandleListener.getCurrentScene().getAllMedia().get(0);
                    if (mediaObject.isShowByRectF()) {
                        mBtnMorph.setSelected(false);
                    }
                } else if (editMode == EditStaticCode.MODE_PIP) {
                    CollageInfo mCurCollage = mListener.getCurrentCollage();
                    if (null == mCurCollage || mCurCollage.getMediaObject().isShowByRectF()) {
                        mBtnMorph.setSelected(false);
                    }
                }
            }
        }
    }

    /**
     * Re-applies mCurrentMenu to the panels without changing the level or the cancel buttons, e.g.
     * after setCurrentMenu.
     */
    public void fresh() {
        showMenu();
    }

    /**
     * Delegates ratio comparison to Utils.floatEqual.
     */
    private boolean floatEqual(float f1, float f2) {
        return Utils.floatEqual(f1, f2);
    }

    /**
     * After the base class handles the scene change, spindle mode refreshes the edit row's enabled
     * states and the volume display for the new first clip.
     */
    @Override
    public void switchScene() {
        super.switchScene();
        if (mHandleListener.getParamHandler().getEditMode() == EditStaticCode.MODE_SPINDLE) {
            editEnabled();
            setVolume();
        }
    }

    /**
     * Dismisses an open ratio dialog first. Otherwise level 1 cancels through the listener and
     * levels 2 to 4 replay a tap on that level's cancel button, so back follows the same path as
     * the tap. It returns -1 in every case.
     */
    @Override
    public int onBackPressed() {
        if (null != mProportionDialog && mProportionDialog.isShowing()) {
            mProportionDialog.dismiss();
            mProportionDialog = null;
        } else {
            if (mCurrentLevel == 1) {//主界面
                // Level 1 calls mListener directly, without onClick's null check.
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

    /**
     * Must be called before taps are expected to do anything.
     */
    public void setListener(OnEditMenuListener editMenuListener) {
        this.mListener = editMenuListener;
    }

    /**
     * In PIP mode the level button is enabled only while the position lies strictly between the
     * collage's start and end. Example: start 1000 and end 5000, position 1000 disables it and
     * 1001 enables it.
     */
    @Override
    public void onGetPosition(int position) {
        if (mHandleListener == null) return;
        if (mHandleListener.getParamHandler().getEditMode() == EditStaticCode.MODE_PIP) {
            CollageInfo collage = mListener.getCurrentCollage();
            if (null != collage) {
                $(R.id.btn_pip_level).setEnabled(collage.getStart() < position && collage.getEnd() > position);
            }
        }
    }

    /**
     * Unregisters the listener registered in onCreateView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandleListener != null) {
            mHandleListener.unregisterPositionListener(this);
        }
    }

    /**
     * Pad highlight reset for the menu in mCurrentMenu, run before a menu is left. Codes with
     * empty branches, such as proportion, sticker, the edit, mask, doodle and watermark third
     * levels, have nothing reset here.
     */
    public void showPadMenu() {
        if (mCurrentMenu == MENU_EDIT) onClickEdit();
        else if (mCurrentMenu == MENU_AUDIO) onClickAudio();
        else if (mCurrentMenu == MENU_TEXT) onClickText();
        else if (mCurrentMenu == MENU_PIP) onClickPIP(false);
        else if (mCurrentMenu == MENU_EFFECT || mCurrentMenu == MENU_PARTICLE) onClickEffect();
        else if (mCurrentMenu == MENU_FILTER) onClickFilter();
        else if (mCurrentMenu == MENU_BACKGROUND) onClickBackground();
        else if (mCurrentMenu == MENU_PROPORTION) {
        } else if (mCurrentMenu == MENU_WATERMARK) onClickWatermark();
        else if (mCurrentMenu == MENU_DOODLE) onClickText();
        else if (mCurrentMenu == MENU_STICKER) ;
        else if (mCurrentMenu == MENU_SPEED_3) onClickSpeed();
        else if (mCurrentMenu == MENU_BEAUTY_3) onClickBeauty();
        else if (mCurrentMenu == MENU_ANIM_3) onClickAnim();
        else if (mCurrentMenu == MENU_EDIT_3) ;
        else if (mCurrentMenu == MENU_TEXT_3) onClickStickerThree();
        else if (mCurrentMenu == MENU_STICKER_3) onClickStickerThree();
        else if (mCurrentMenu == MENU_AUDIO_3) onClickAudio();
        else if (mCurrentMenu == MENU_EFFECT_3 || mCurrentMenu == MENU_PARTICLE_3) onClickEffect();
        else if (mCurrentMenu == MENU_MASK_3 || mCurrentMenu == MENU_DOODLE_3) ;
        else if (mCurrentMenu == MENU_PIP_3) onClickPIPThree();
        else if (mCurrentMenu == MENU_FILTER_3) onFilterThree();
        else if (mCurrentMenu == MENU_VOLUME_3) onClickVolume();
        else if (mCurrentMenu == MENU_WATERMARK_3) ;
        else if (mCurrentMenu == MENU_TEXT_TEMPLATE_3) onClickTextTemplateThree();
    }

    /**
     * Phone spacing for the shared panel without edit: split shown, track only for the mask; edit
     * is then hidden explicitly.
     */
    public void hideOsdEditBtn() {
        menu3DelAndCopy(false, true, mCurrentMenu == MENU_MASK_3);
        $(R.id.btn_edit3).setVisibility(View.GONE);
    }


    /**
     * Forwards the playback position to the listener when one is set.
     */
    public void onGetCurrentPosition(float currentPosition) {
        if (mListener != null) mListener.onGetCurrentPosition(currentPosition);
    }
}
