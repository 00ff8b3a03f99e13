package com.pelvovik.fragment;
import android.view.View;
import android.widget.LinearLayout;

import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.listener.OnEditMenuListener;
import com.pelvovik.listener.PreviewPositionListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.mvp.model.SubtitleFragmentModel;
import com.pelvovik.ui.EditMenuView;
import com.pelvovik.ui.HorizontalEditMenuView;
import com.pelvovik.utils.Utils;
import com.alvaza.Music;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.caption.CaptionLiteObject;

import java.util.List;

/**
 * This fragment shows one edit-menu panel at a time. The panel is selected by mCurrentMenu, with
 * mCurrentLevel tracking the menu depth.
 */
public class EditMenuFragment extends BaseFragment
        implements View.OnClickListener, PreviewPositionListener {

    private OnEditMenuListener mListener;
    private VideoHandlerListener mHandleListener;
    /**
     * This is the minimum spacing in pixels used by getPadding when there are more than three
     * buttons.
     */
    private int mPadding = 20;
    private int mRbWidth = 0;
    /**
     * 0 means no main-track detour is pending. Otherwise it holds the menu id to return to.
     */
    private int mSpecialMark = 0;
    private int mCurrentMenu = 0;
    private int mCurrentLevel = 1;

    private EditMenuView mBtnAdd3;
    private HorizontalEditMenuView mHBtnAdd3;

    private LinearLayout mLlMenuEdit;
    private LinearLayout mLlMenuAudio;
    private LinearLayout mLlMenuText;
    private LinearLayout mLlMenuPIP;
    private LinearLayout mLlMenuEffect;   //画面特效
    private LinearLayout mLlMenuFilter;
    private LinearLayout mLlMenuBackground;
    private LinearLayout mLlMenuProportion;

    private LinearLayout mLlMenu3Edit;   //三级菜单素材编辑
    private LinearLayout mLlMenu3Text;   //三级菜单字幕
    private LinearLayout mLlMenu3Sticker;   //三级菜单贴纸
    private LinearLayout mLlMenu3Audio;   //三级菜单音频
    private LinearLayout mLlMenu3DELAMDCOPY;   //删除复制
    private LinearLayout mLlMenu3PIP;   //三级菜单画中画
    private LinearLayout mLlMenu3Filter;   //三级菜单滤镜
    private LinearLayout mLlMenu3Volume;   //三级菜单音量
    private LinearLayout mLlMenu3Speed;   //三级菜单速度
    private LinearLayout mLlMenu3Anim;   //三级菜单动画
    private LinearLayout mLlMenu3Segment;   //三级菜单片段
    private LinearLayout mLlMenu3Watermark;   //三级菜单:水印
    private LinearLayout mLlMenuWatermark;   //二级菜单:水印
    private LinearLayout mLlMenu3Effect;   //三级菜单:画面特效
    private LinearLayout mLlMenu3TextTemplate;   //三级菜单：字幕模板
    private LinearLayout mLlMenu3Particle;   //三级菜单：粒子
    private LinearLayout mLlMenu3Morph;   //三级菜单：MV蒙版
    private LinearLayout mLlMenu3Beauty;   //三级菜单：美容

    private boolean isPad = false;

    private int mWidthPixels;

    /**
     * 切换二级菜单; 从主轨以外的菜单切到主轨时按三级菜单处理并记下原菜单
     *
     * @param current 菜单id
     */
    public void onClickMenu(int current) {

        // Opening the main track (menu 1) from any other non-zero menu is handled as a level-3
        // detour. Menu 0 and menu 1 itself go straight through as level 2.
        if ((current == 1) && (mCurrentMenu != 0 && mCurrentMenu != 1)) {
            // At level 4 the menu to remember is forced to 4, whatever was showing, before it is
            // saved below.
            if (mCurrentLevel == 4) {
                mCurrentMenu = 4;
            } else if (mCurrentLevel == 3) {
                onCancelThree();
            }

            // Only the first menu left is remembered. Repeated detours keep the original menu, so
            // resetOriginal returns to where the user started.
            if (mSpecialMark == 0) {
                mSpecialMark = mCurrentMenu;
            }
            onClickMenu(current, 3);
        } else {
            onClickMenu(current, 2);
        }
        if (!isPad && current == 10) {
            if (current == 10) {
                // After 100 ms, the second-level strip scrolls by a full screen width, toward its
                // right end.
                mRoot.postDelayed(()->$(R.id.hsv_level_two).scrollTo(CoreUtils.getMetrics().widthPixels, 0),100L);
            } else if (current == 3) {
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
        int current = 0;
        // A non-zero mark means a main-track detour is pending. Restore the saved menu and clear
        // the mark so the next call resets fully.
        if (mSpecialMark > 0) {  //
            mCurrentMenu = mSpecialMark;
            mSpecialMark = 0;
            // The level steps back by one but never drops below 2. For example, level 3 becomes 2,
            // and level 2 stays 2.
            if (mCurrentLevel > 2) {
                mCurrentLevel--;
            }
            // This maps the restored menu id back to the mode id used by onClickModeLevel2. For
            // example, menu 4 returns 5, and onClickModeLevel2(5) opens menu 4 again. Menu 12 and
            // any id without a case return 0.
            switch (mCurrentMenu) {  //获取菜单
                case 2:
                    current = 4;
                    break;
                case 3:
                    current = 3;
                    break;
                case 4:
                    current = 5;
                    break;
                case 5:
                    current = 6;
                    break;
                case 6:
                    current = 7;
                    break;
                case 7:
                    current = 8;
                    break;
                case 8:
                    current = 2;
                    break;
                case 9:
                    current = 9;
                    break;
                case 10:
                    current = 12;
                    break;
                case 11:
                    current = 3;
                    break;
            }
            onClickMenu(mCurrentMenu, mCurrentLevel);
        } else {
            // With no pending detour, fall back to the initial state: no menu at level 1.
            mCurrentMenu = 0;
            mCurrentLevel = 1;
        }
        return current;
    }

    public void setCurrentLevel(int mCurrentLevel) {
        this.mCurrentLevel = mCurrentLevel;
    }

    public boolean isSpecialMark() {
        return mSpecialMark > 0;
    }

    /**
     * Every panel is hidden first, so at most one stays visible. An id with no case below leaves
     * them all hidden.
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

        // Menus 1 and 2 return before getParamHandler, so they do not depend on mHandleListener.
        if (mCurrentMenu == 1) {  //菜单主轨
            editEnabled();
            mLlMenuEdit.setVisibility(View.VISIBLE);
            return;
        }
        if (mCurrentMenu == 2) {  //声音菜单,音乐,配音
            mLlMenuAudio.setVisibility(View.VISIBLE);
            return;
        }

        EditDataHandler paramHandler = mHandleListener.getParamHandler();

        switch (mCurrentMenu) {
            case 3:
                //智能字幕是否启用

                if (SubtitleFragmentModel.isVoiceEnable() && !paramHandler.isHideAIIdentify()) {
                    $(R.id.btn_identify_subtitles).setEnabled(paramHandler.isShowAISubtitle());
                    $(R.id.btn_identify_lyrics).setEnabled(paramHandler.isShowAILyrics());
                } else { //没有配置语音识别不显示AI字幕入口
                    $(R.id.btn_identify_subtitles).setEnabled(false);
                    $(R.id.btn_identify_lyrics).setEnabled(false);
                }

                mLlMenuText.setVisibility(View.VISIBLE);
                break;   //字幕
            case 4: //画中画
                mLlMenuPIP.setVisibility(View.VISIBLE);
                break;
            case 5:
            case 12:
                mLlMenuEffect.setVisibility(View.VISIBLE);
                break;
            case 6://滤镜
                mLlMenuFilter.setVisibility(View.VISIBLE);
                break;
            case 68://美容
                mLlMenu3Beauty.setVisibility(View.VISIBLE);
                break;
            case 7://背景
                mLlMenuBackground.setVisibility(View.VISIBLE);
                break;
            case 8://画面比例
                mLlMenuProportion.setVisibility(View.VISIBLE);
                break;
            case 9://水印
                mLlMenuWatermark.setVisibility(View.VISIBLE);
                break;
            case 10:
                // Menu 10 reuses the text panel but leaves the AI button states as they were last
                // set.
                mLlMenuText.setVisibility(View.VISIBLE);
                break;
            case 51: //三级菜单速度
                mLlMenu3Speed.setVisibility(View.VISIBLE);
                break;
            case 52://三级素材menu2图片动画
                mLlMenu3Anim.setVisibility(View.VISIBLE);
                break;
            case 67://三级素材片段处理menu
                mLlMenu3Segment.setVisibility(View.VISIBLE);
                break;
            case 53: //三级素材edit
                mLlMenu3Edit.setVisibility(View.VISIBLE);
                break;
            case 54:
                mLlMenu3Text.setVisibility(View.VISIBLE);
                break;   //三级字幕
            case 65:
                mLlMenu3TextTemplate.setVisibility(View.VISIBLE);
                break;   //三级字幕模板
            case 69:
                mLlMenu3Particle.setVisibility(View.VISIBLE);//三级粒子menu
                break;
            case 70:
                mLlMenu3Morph.setVisibility(View.VISIBLE);//三级morph menu
                break;
            case 55:
                mLlMenu3Sticker.setVisibility(View.VISIBLE);
            // The sticker volume button is enabled only when the first element of the sticker's
            // list has at least one audio. That element is cast to CaptionLiteObject. If the
            // current item is not a StickerInfo, the button keeps its previous state.
            Object current = mListener.getCurrent();
            if(current instanceof StickerInfo) {
                StickerInfo sticker = (StickerInfo) current;
                if(sticker.getList().size() > 0) {
                    List<Music> audioList = ((CaptionLiteObject) sticker.getList().get(0)).getAudioList();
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
            case 56:
                mLlMenu3Audio.setVisibility(View.VISIBLE);
                break;   //三级音频
            case 57:
                mLlMenu3Effect.setVisibility(View.VISIBLE);
                break;   //三级画面特效
            case 58:
            case 59:
                mLlMenu3DELAMDCOPY.setVisibility(View.VISIBLE);

                // Menu 58 comes from mode 9 and menu 59 from mode 12 (see onClickModeLevel3). In
                // edit mode 12 the btn_edit3 entry is hidden.
                if (isPad) {
                    if (paramHandler.getEditMode() == 12) {
                        padMenu3DelAndCopy(false, mCurrentMenu == 58);
                        $(R.id.btn_edit3).setVisibility(View.GONE);
                    } else {
                        padMenu3DelAndCopy(true, mCurrentMenu == 58);
                        $(R.id.btn_edit3).setVisibility(View.VISIBLE);
                    }
                } else {

                    if (paramHandler.getEditMode() == 12) {
                        menu3DelAndCopy(false, true, mCurrentMenu == 58);
                        $(R.id.btn_edit3).setVisibility(View.GONE);
                    } else {
                        menu3DelAndCopy(true, mCurrentMenu == 58, mCurrentMenu == 58);
                        $(R.id.btn_edit3).setVisibility(View.VISIBLE);
                    }
                }

                break;
            case 60:
                mLlMenu3PIP.setVisibility(View.VISIBLE);
                break;   //三级画中画
            case 61:
                mLlMenu3Filter.setVisibility(View.VISIBLE);
                break;   //三级滤镜
            case 62:
                mLlMenu3Volume.setVisibility(View.VISIBLE);
                break;   //三级音量
            case 64:
                mLlMenu3Watermark.setVisibility(View.VISIBLE);
                break;   //三级水印
            case 66:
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
        // This maps a second-level mode id to a menu id. Modes 3, 30, 3001 and 3002 all open the
        // text menu 3, and mode 31 opens menu 11. Unknown modes do nothing.
        if (mode == 6) {
            onClickMenu(5);
        } else if (mode == 12) {
            onClickMenu(10);
        } else if (mode == 16) {
            onClickMenu(12);
        } else if (mode == 9) {
            onClickMenu(9);
        } else if (mode == 3 || mode == 30 || mode == 3001 || mode == 3002) {
            onClickMenu(3);
        } else if (mode == 31) {
            onClickMenu(11);
        } else if (mode == 5) {
            onClickMenu(4);
        } else if (mode == 4) {
            onClickMenu(2);
        } else if (mode == 7) {
            onClickMenu(6);
        }

    }

    /**
     * 三级菜单点击操作
     *
     * @param mode    二级菜单id
     * @param subMode 子菜单id
     */
    public void onClickModeLevel3(int mode, int subMode) {
        // The mode checks for 6, 12, 16 and 9 come before the subMode checks. Subtitle, template
        // and sticker subModes therefore count only under other modes. Under mode 6, subMode 16
        // opens the particle menu instead of the effect menu.
        if (mode == 6) {
            if (subMode == 16) {
                onClickMenu(69, 3);
            } else {
                onClickMenu(57, 3);
            }
        } else if (mode == 12) {
            onClickMenu(59, 3);
            btnAdd3(mode, subMode);
        } else if (mode == 16) {
            onClickMenu(69, 3);
        } else if (mode == 9) {
            onClickMenu(58, 3);
            btnAdd3(mode, subMode);
        } else if (subMode == 30 || subMode == 3002) {
            onClickMenu(54, 3);
        } else if (subMode == 3001) { //字幕模板
            onClickMenu(65, 3);
        } else if (subMode == 31) {
            onClickMenu(55, 3);   // 贴纸
        } else if (mode == 5) {
            onClickMenu(60, 3);
        } else if (mode == 4) {
            onClickMenu(56, 3);
            // soundChanger is told whether subMode is 34. editFilterThree below is told whether
            // subMode is 7.
            soundChanger(subMode == 34);
        } else if (mode == 7) {
            onClickMenu(61, 3);
            editFilterThree(subMode == 7);
        }
    }


    /**
     * 设置三级菜单添加按钮的图标和文字
     */
    private void btnAdd3(int mode, int subMode) {
        // With subMode 9 the current item must be a MOInfo, or the cast fails. For mode 12, an
        // item that is neither GraffitiInfo nor DoodleInfo leaves the button unchanged.
        Object current = mListener.getCurrent();
        if (isPad) {
            if (mode == 9) {   //马赛克
                if (subMode == 999) { //删除水印
                    mHBtnAdd3.setDrawables(R.drawable.ic_watermark_delete);
                    mHBtnAdd3.setText(getResources().getString(R.string.edit_menu_watermark_delete_add));
                } else if (subMode == 9) {
                    // The pad layout chooses mosaic or blur by comparing the item name with the
                    // localized mosaic label. The phone layout below uses isMask() instead.
                    if (((MOInfo) current).getName().equals(getResources().getString(R.string.edit_menu_mosaic_add))) {
                        mHBtnAdd3.setDrawables(R.drawable.ic_mosaic);
                        mHBtnAdd3.setText(getResources().getString(R.string.edit_menu_mosaic_add));
                    } else {
                        mHBtnAdd3.setDrawables(R.drawable.ic_blurry);
                        mHBtnAdd3.setText(getResources().getString(R.string.osd_rb_blur_add));
                    }
                }
            } else if (mode == 12) {
                if (current instanceof GraffitiInfo) {
                    mHBtnAdd3.setDrawables(R.drawable.ic_graffiti);
                    mHBtnAdd3.setText(getResources().getString(R.string.edit_menu_add_doodle));
                } else if (current instanceof DoodleInfo) {
                    mHBtnAdd3.setDrawables(R.drawable.vemultitrack_ic_doodle);
                    mHBtnAdd3.setText(getResources().getString(R.string.vemultitrack_doodle_add));
                }
            }
        } else {
            if (mode == 9) {   //马赛克
                if (subMode == 999) { //删除水印
                    mBtnAdd3.setDrawables(R.drawable.ic_watermark_delete);
                    mBtnAdd3.setText(getResources().getString(R.string.edit_menu_watermark_delete_add));
                } else if (subMode == 9) {
                    if (((MOInfo) current).isMask()) {
                        mBtnAdd3.setDrawables(R.drawable.ic_mosaic);
                        mBtnAdd3.setText(getResources().getString(R.string.edit_menu_mosaic_add));
                    } else {
                        mBtnAdd3.setDrawables(R.drawable.ic_blurry);
                        mBtnAdd3.setText(getResources().getString(R.string.osd_rb_blur_add));
                    }
                }
            } else if (mode == 12) {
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

    private int increaseDistance(int size, int size0, int padding, int div) {
        return Utils.increaseDistance(size, size0, padding, div);
    }


    /*获取间距和左边距*/
    private int[] getPadding(int count) {
        int padding;
        int left =CoreUtils.dip2px(getContext(), 30F);
        int w = mWidthPixels-left;

        // A count of 0 is handled here too. Dividing by count-1 happens only in branches where
        // count is at least 2.
        if (count <= 1) {
            padding = (w - mRbWidth) / 2;
            left += padding;
        } else if (count <= 2) {
            int PADDING = CoreUtils.dip2px(getContext(), 90F);
            padding = (w - count * mRbWidth - PADDING * 2) / (count - 1);
            left += PADDING;
        } else if (count <= 3) {
            int PADDING_LEFT = CoreUtils.dip2px(getContext(), 70F);
            padding = (w - count * mRbWidth - PADDING_LEFT * 2) / (count - 1);
            left += PADDING_LEFT;
        } else {
            int div = (w - count * mRbWidth) / (count + 1);
            // mPadding is a floor on the spacing only in the branch for more than three buttons.
            // The two- and three-button branches apply no minimum.
            div = Math.max(mPadding, div);
            left += div;
            padding = increaseDistance(count, mRbWidth, left, div);
        }

        return new int[]{padding, left};
    }
}
