/*
 * Routes the edit menu's actions to panel fragments. Each menu callback creates its panel on first
 * use, fills it from the item the host reports as current, and shows it through changeFragment.
 * changeFragment hides the previous panel and records the new one in mCurrentFragment. Most
 * choices branch on the edit mode held by EditDataHandler, so one menu entry can act on a main
 * track scene, a picture in picture item, a sound or a caption. Picture in picture work goes to
 * EditPIPHandler, main track cutout to MediaCutoutHandler and subtitle recognition to
 * EditTextHandler, whose callbacks come back here to open panels or refresh the menu. The Context
 * passed in must also be the VideoHandlerListener, and release() unregisters the position listener
 * and drops panel references.
 */
package com.pelvovik.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelvovik.R;
import com.pelvovik.activity.CropRotateMirrorActivity;
import com.pelvovik.activity.ExtPhotoActivity;
import com.pelvovik.activity.SelectMediaActivity;
import com.pelvovik.activity.TrimMediaActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.AdjustFragment;
import com.pelvovik.fragment.EditMenuFragment;
import com.pelvovik.fragment.edit.AlphaFragment;
import com.pelvovik.fragment.edit.AnimNewFragment;
import com.pelvovik.fragment.edit.AudioDiluteFragment;
import com.pelvovik.fragment.edit.AudioFragment;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.edit.BeautyFragment;
import com.pelvovik.fragment.edit.BlurryFragment;
import com.pelvovik.fragment.edit.BooksStyleFragment;
import com.pelvovik.fragment.edit.CanvasFragment;
import com.pelvovik.fragment.edit.CutoutFragment;
import com.pelvovik.fragment.edit.DoodleFragment;
import com.pelvovik.fragment.edit.DoodleNewFragment;
import com.pelvovik.fragment.edit.EffectsFragment;
import com.pelvovik.fragment.edit.EqualizerFragment;
import com.pelvovik.fragment.edit.FilterFragment;
import com.pelvovik.fragment.edit.FreezeFragment;
import com.pelvovik.fragment.edit.KadianFragment;
import com.pelvovik.fragment.edit.LevelFragment;
import com.pelvovik.fragment.edit.MattingFragment;
import com.pelvovik.fragment.edit.MixedModeFragment;
import com.pelvovik.fragment.edit.MusicFragment;
import com.pelvovik.fragment.edit.NoiseFragment;
import com.pelvovik.fragment.edit.OSDFragment;
import com.pelvovik.fragment.edit.PictureDurationFragment;
import com.pelvovik.fragment.edit.ProportionFragment;
import com.pelvovik.fragment.edit.RecordFragment;
import com.pelvovik.fragment.edit.RoleFragment;
import com.pelvovik.fragment.edit.RulerFragment;
import com.pelvovik.fragment.edit.ShakeFragment;
import com.pelvovik.fragment.edit.SoundFragment;
import com.pelvovik.fragment.edit.SpeedCurveFragment;
import com.pelvovik.fragment.edit.SpeedFragment;
import com.pelvovik.fragment.edit.StickerAnimFragment;
import com.pelvovik.fragment.edit.StickerFragment;
import com.pelvovik.fragment.edit.SubtitleTemplateFragment;
import com.pelvovik.fragment.edit.ToningFragment;
import com.pelvovik.fragment.edit.TrackFragment;
import com.pelvovik.fragment.edit.TransitionFragment;
import com.pelvovik.fragment.edit.VRFragment;
import com.pelvovik.fragment.edit.VoiceChangerFragment;
import com.pelvovik.fragment.edit.VolumeFragment;
import com.pelvovik.fragment.edit.WatermarkAddFragment;
import com.pelvovik.fragment.edit.WatermarkFragment;
import com.pelvovik.fragment.mask.MaskFragment;
import com.pelvovik.fragment.particle.ParticleFragment;
import com.pelvovik.fragment.subtitle.AnimPaintFragment;
import com.pelvovik.fragment.subtitle.SubtitleBacthEditFragment;
import com.pelvovik.fragment.subtitle.SubtitleNewFragment;
import com.pelvovik.fragment.subtitle.TextToSpeechFragment;
import com.pelvovik.fragment.theme.ThemeFragment;
import com.pelvovik.fragment.track.bean.ITracker;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.handler.edit.EditDragHandler;
import com.pelvovik.handler.edit.EditPIPHandler;
import com.pelvovik.handler.edit.EditTextHandler;
import com.pelvovik.handler.edit.MediaCutoutHandler;
import com.pelvovik.listener.ILoading;
import com.pelvovik.listener.OnCollaageListener;
import com.pelvovik.listener.OnEditMenuListener;
import com.pelvovik.listener.PreviewPositionListener;
import com.pelvovik.listener.SegmentReverseCallBack;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.listener.VideoMenuHandlerListener;
import com.pelvovik.listener.paint.ChangePaintListener;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.EffectManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.AdjustMenu;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.AnimPaint;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.WordInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.model.flower.Flower;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.mvp.model.MOFragmentModel;
import com.pelvovik.ui.ColorpickerView;
import com.pelvovik.ui.DoodleView;
import com.pelvovik.ui.DragBorderLineView;
import com.pelvovik.ui.dialog.IdentifyDialog;
import com.pelvovik.ui.dialog.MorphDialog;
import com.pelvovik.ui.dialog.TipDialog;
import com.pelvovik.ui.dialog.UnifiedSettingDialog;
import com.pelvovik.ui.edit.DataGroupView;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.EditDragView;
import com.pelvovik.ui.edit.RulerView;
import com.pelvovik.ui.edit.ThumbNailLineGroup;
import com.pelvovik.utils.AppConfiguration;
import com.pelvovik.utils.EditStaticCode;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.helper.PipHelper;
import com.pelvovik.utils.helper.SegmentReverseHelper;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.models.UniformParam;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the host as its menu handler and receives playback positions through onGetPosition. The
 * menu's own click work lives in the mMenuListener object, which EditMenuFragment calls back.
 */
public class EditMenuHandler implements VideoMenuHandlerListener, PreviewPositionListener {

    /**
     * Log tag, used only by the error logs that onBlur and onMosaic write when isCanAdd refuses.
     */
    private static final String TAG = "EditMenuHandler";
    private final Context mContext;
    /**
     * Read once from the SDK UI config in the constructor. It then picks the slide animations,
     * whether leaving a panel pauses it, and whether picture in picture media comes from an
     * in-layout gallery or from SelectMediaActivity.
     */
    private final boolean isPad;
    /**
     * Handed to MattingFragment and to SegmentReverseHelper, which report long work through it.
     */
    private final ILoading mILoading;
    /**
     * The same object as mContext, cast in the constructor. Nearly every action reads playback
     * position, scenes, the editor or the param handler through it.
     */
    private final VideoHandlerListener mVideoListener;
    /**
     * Because this field has the same name as its type, calls written as OnCollaageListener.x() in
     * this class resolve to this field and not to a static member, since a variable in scope takes
     * precedence over a type name.
     */
    private final OnCollaageListener OnCollaageListener;
    /**
     * Every view lookup goes through this root: the menu containers, drag views, doodle and ruler
     * views, color picker and thumbnail line.
     */
    private final View mRoot;
    private final EditDataHandler mEditDataHandler;
    private final FragmentManager mManager;
    /**
     * Host callbacks. getCurrent returns the selected item, whose class depends on the edit mode.
     * Callers cast it without checking, so each cast relies on the mode test that comes before it.
     */
    private final OnMenuHandleListener mListener;
    /**
     * Handles cutout for the first media of the current main track scene; its bitmap callback
     * opens the cutout panel.
     */
    private final MediaCutoutHandler mCutoutHandler;

    /**
     * Source of the resource URLs and minimum versions passed to the panels' newInstance
     * factories.
     */
    private final UIConfiguration mUIConfig;
    /**
     * Runs subtitle and lyric recognition; its listener in the constructor writes the results into
     * EditDataHandler.
     */
    private final EditTextHandler mTextHandler;
    /**
     * Owns the picture in picture drag view, lock button and border line, and does split, copy,
     * freeze, flip, crop and cutout for the selected collage.
     */
    private final EditPIPHandler mPIPHandler;
    /**
     * Null until setDragBorderView is called; onMask passes it to MaskFragment as it stands.
     */
    private DragBorderLineView mDragBorderLineView;
    /**
     * Only an id for messages on mHandler. It must stay a final int with a constant initializer,
     * because initHandle uses it as a switch case label.
     */
    private final int mMsgRestore = 20;
    /**
     * Created once by loadMenu and placed in ll_menu; the text handler and PIP callbacks refresh
     * it.
     */
    private EditMenuFragment mMenuFragment;
    /**
     * The panel now shown in ll_menu_fragment, or null once hideFragment runs. Many actions
     * compare against it to avoid reopening a panel or to forward data only to the visible one.
     */
    private BaseFragment mCurrentFragment;
    private ColorpickerView mCpvColor;
    private ThumbNailLineGroup mNailLine;
    /**
     * True while the color picker is in use for a cutout. A playback position change in picture in
     * picture or main track mode ends the cutout and clears it, as do onFresh and onCancelFour.
     */
    private boolean mIsCutout = false;
    private TextToSpeechFragment mTextToSpeechFragment;
    private AnimNewFragment mAnimNewFragmentOut;//出场
    private AnimNewFragment mAnimNewFragmentIn;//入场
    private AnimNewFragment mAnimNewFragmentGroup;//组合
    private AnimPaintFragment mAnimPaintFragment;//动效
    /**
     * The panel that opened AnimPaintFragment. It is kept so that closing the paint panel can go
     * back to it, and so onDeleteByAnimPaint can call its onBackPressed.
     */
    private BaseFragment mFragmentBefore;
    private TipDialog mTipDialog;//提示对话框
    private MorphDialog mMorphDialog;//变形对话框
    private IdentifyDialog mIdentifyDialog;//识别对话框
    private UnifiedSettingDialog mUnifiedSettingDialog;//统一设置对话框
    private SubtitleBacthEditFragment mBacthEditFragment;//批量字幕
    /**
     * The R.id.fragment container. On a phone its bottom margin is raised to 74dp while the
     * watermark panel is open and restored to 0 by the mMsgRestore message.
     */
    private RelativeLayout mLlContainer;
    private AlphaFragment mAlphaFragment;
    private SpeedCurveFragment mSpeedCurveFragment;
    private BooksStyleFragment mBooksStyleFragment;
    /**
     * Created in initHandle and cleared in release; onCancelThree falls back to setting the margin
     * directly once it is null.
     */
    private Handler mHandler;
    /**
     * Three CanvasFragment instances, one per mode 0, 1 and 2, so each keeps its own state. Only
     * the mode 1 instance receives canvas paths and activity results.
     */
    private CanvasFragment mCanvasFragmentColor;
    private CanvasFragment mCanvasFragmentStyle;
    private CanvasFragment mCanvasFragmentBlurry;
    private TransitionFragment mTransitionFragment;
    private WatermarkAddFragment mWatermarkAddFragment;
    private WatermarkFragment mWatermarkFragment;
    private SoundFragment mSoundFragment;
    private VolumeFragment mVolumeFragment;
    private VoiceChangerFragment mVoiceChangerFragment;
    private AudioFragment mAudioFragment;
    private FilterFragment mFilterFragment;
    private KadianFragment mKadianFragment;
    private SpeedFragment mSpeedFragment;
    private BeautyFragment mBeautyFragment;
    private ToningFragment mToningFragment;
    private RoleFragment mRoleFragment;
    private AudioDiluteFragment mDiluteFragment;
    private OSDFragment mOSDFragment;
    private EffectsFragment mEffectsFragment;
    private DoodleFragment mDoodleFragment;
    private DoodleNewFragment mDoodleNewFragment;
    private StickerFragment mStickerFragment;
    private MixedModeFragment mMixedModeFragment;
    private MattingFragment mMattingFragment;
    private CutoutFragment mCutoutFragment;
    private PictureDurationFragment mPictureDurationFragment;
    private EqualizerFragment mEqualizerFragment;
    private BlurryFragment mBlurryFragment;
    private ParticleFragment mParticleFragment;
    private SubtitleNewFragment mSubtitleNewFragment;
    private SubtitleTemplateFragment mSubtitleTemplateFragment;
    private ShakeFragment mShakeFragment;
    /**
     * The MOInfo built by addOSD and then finished by endOSD.
     */
    private MOInfo mCurrentInfo;
    /**
     * Preset layouts from MOFragmentModel, built on demand by addOSD from the container size. It
     * starts empty, so getMOModel must not run before addOSD fills it.
     */
    private List<MOFragmentModel.MOModel> mModelList = new ArrayList<>();
    private StickerAnimFragment mStickerAnimFragment;
    private AdjustFragment mAdjustFragment;
    private RecordFragment mRecordFragment;
    private TrackFragment mTrackFragment;
    private RulerFragment mRulerFragment;
    private ProportionFragment mProportionFragment;
    private MaskFragment mMaskFragment;
    private VRFragment mVRFragment;
    private ThemeFragment mThemeFragment;
    private LevelFragment mLevelFragment;
    private NoiseFragment mNoiseFragment;
    private MusicFragment mMusicFragment;




    /**
     * Order matters: loadMenu creates mMenuFragment and initVew finds mCpvColor before any
     * listener below can use them, and the PIP views must already exist under rootView. If the
     * context does not implement VideoHandlerListener, the cast fails here with
     * ClassCastException.
     */
    public EditMenuHandler(final Context context, View rootView, EditDataHandler editDataHandler, FragmentManager manager,
                           OnMenuHandleListener listener, OnCollaageListener OnPIPListener, ILoading loading) {
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        this.mContext = context;
        this.mILoading = loading;
        mVideoListener = (VideoHandlerListener) context;
        this.OnCollaageListener = OnPIPListener;
        this.mRoot = rootView;
        this.mEditDataHandler = editDataHandler;
        this.mManager = manager;
        this.mListener = listener;
        mUIConfig = SdkEntry.getSdkService().getUIConfig();

        // Creates and attaches the menu but leaves it hidden. On a pad this plays the slide-out
        // animation and sets GONE when the animation ends.
        loadMenu(false);
        initVew();
        initHandle();
        mTextHandler = new EditTextHandler(context, mVideoListener);
        mTextHandler.setListener(new EditTextHandler.OnTextListener() {
            // Stores the flag in the data handler and redraws the menu so it reflects the new
            // value.
            @Override
            public void onHideAI(int hide) {
                mEditDataHandler.setShowAIIdentify(hide);
                mMenuFragment.fresh();
            }

            // Receives recognised captions in two forms, the older WordInfo list and the
            // WordInfoExt list, and adds both to the data handler.
            @Override
            public void onSuccess(ArrayList<WordInfo> subtitle, ArrayList<WordInfoExt> data, boolean isClear) {
				// Called before any caption is removed or added, so the step is recorded against
				// the captions as they were before recognition.
				mEditDataHandler.onSaveStep(context.getString(R.string.edit_menu_identify_subtitles), EditStaticCode.MODE_TEXT_NEW);
                // With isClear both caption lists are emptied first, so the recognised captions
                // replace the existing ones instead of joining them.
                if (isClear) {
                    mEditDataHandler.deleteAllWord();
                    mEditDataHandler.deleteWordNewAll();
                }
                mEditDataHandler.addWordInfoList(subtitle);
                mEditDataHandler.addWordNewInfoList(data);
                mEditDataHandler.setShowAIIdentify(0);
                // Only on a phone without the deluxe UI is the first new caption selected; an
                // empty result selects nothing. The menu and the editor are refreshed in every
                // case.
                if (data.size() > 0 && !isPad && !mUIConfig.isDeluxe()) {
                    WordInfoExt current = data.get(0);
                    mVideoListener.onSelectData(current.getId());
                }
                mMenuFragment.fresh();
                mVideoListener.getEditor().refresh();
            }
        });


        // The handler is given the drag view, the border line and the lock button from the layout;
        // its listener routes refresh, cutout and keyframe events back here.
        mPIPHandler = new EditPIPHandler(context, true, mVideoListener);
        mPIPHandler.setDrag((EditDragMediaView) mRoot.findViewById(R.id.drag_pip), (DragBorderLineView) mRoot.findViewById(R.id.dbl_view),
                (ImageView) mRoot.findViewById(R.id.btn_lock_pip));
        mPIPHandler.setListener(new EditPIPHandler.OnPIPHandlerListener() {
            @Override
            public void onFresh() {
                // Ends any cutout, passes index -1 to dragPIPMedia (the same value onCancelThree
                // uses when leaving the third menu level) and reopens the picture in picture menu.
                mIsCutout = false;
                mPIPHandler.dragPIPMedia(-1);
                mMenuFragment.onClickMenu(EditMenuFragment.MENU_PIP);
            }

            @Override
            public void onFreshView() {
                mVideoListener.freshDataGroup();
            }

            @Override
            public void onCutout(Bitmap bitmap) {
                // The cutout panel is built on first use. Its hide callback shows or hides the
                // color picker, and the zoom is turned on in a posted runnable so it runs after
                // the visibility change is handled.
                if (mCutoutFragment == null) {
                    mCutoutFragment = CutoutFragment.newInstance();
                    mCutoutFragment.setIHideColorCallback(hide -> {
                        if (hide) {
                            mCpvColor.setVisibility(View.GONE);
                        } else {
                            mCpvColor.setVisibility(View.VISIBLE);
                            mCpvColor.post(() -> mCpvColor.setShowZoom(true));
                        }
                    });
                }
                // Assumes a collage is selected; a null current or a non-collage item fails at
                // this cast.
                MediaObject mediaObject = ((CollageInfo) mListener.getCurrent()).getMediaObject();
                // The picker gets the bitmap together with the media's display angle, its show
                // rectangle and the container size, so picked points can be mapped onto the media
                // as it is drawn.
                mCpvColor.setOriginalDrawable(bitmap, mediaObject.getShowAngle(),mediaObject.getShowRectF(),
                        mVideoListener.getContainer().getWidth(),mVideoListener.getContainer().getHeight());
                // On this picture in picture path the picker starts hidden. The main track path
                // below starts it visible.
                mCpvColor.setVisibility(View.GONE);
                mCpvColor.post(() -> mCpvColor.setShowZoom(true));
                mIsCutout = true;

                mCutoutFragment.setObject(((CollageInfo) mListener.getCurrent()).getMediaObject());
                changeFragment(mCutoutFragment);
            }

            @Override
            public void onKeyframe(boolean isAdd) {
                mListener.onKeyframe(isAdd);
            }
        });
        // drag_pip is hidden in a posted runnable, so it starts out hidden only after the view's
        // queued work has run.
        mRoot.findViewById(R.id.drag_pip).post(() -> mRoot.findViewById(R.id.drag_pip).setVisibility(View.GONE));
        // Registers onGetPosition for playback updates; release() removes it again.
        mVideoListener.registerPositionListener(this);

        // Main track cutout. Its callback mirrors the PIP one but always takes the first media of
        // the current scene.
        mCutoutHandler = new MediaCutoutHandler(context, mVideoListener);
        mCutoutHandler.setListener(bitmap -> {
            if (mCutoutFragment == null) {
                mCutoutFragment = CutoutFragment.newInstance();
                mCutoutFragment.setIHideColorCallback(hide -> {
                    if (hide) {
                        mCpvColor.setVisibility(View.GONE);
                    } else {
                        mCpvColor.setVisibility(View.VISIBLE);
                        mCpvColor.post(() -> mCpvColor.setShowZoom(true));
                    }
                });
            }

            // Relies on the current scene holding at least one media object; get(0) throws on an
            // empty scene.
            MediaObject mediaObject = mVideoListener.getCurrentScene().getAllMedia().get(0);
            mCpvColor.setOriginalDrawable(bitmap, mediaObject.getShowAngle(),mediaObject.getShowRectF(),
                    mVideoListener.getContainer().getWidth(),mVideoListener.getContainer().getHeight());
            mCpvColor.setVisibility(View.VISIBLE);
            mCpvColor.setShowZoom(true);
            mIsCutout = true;
            // Hides the main drag view so it does not cover the picker while colors are chosen.
            mListener.hideDrag();

            mCutoutFragment.setObject(mediaObject);
            changeFragment(mCutoutFragment);
        });
    }


    /**
     * Looks up the thumbnail line, the color picker and the R.id.fragment container from the root.
     * It also sends each color picked on the picker to the cutout panel.
     */
    private void initVew() {
        mNailLine = (ThumbNailLineGroup) mRoot.findViewById(R.id.thumbnail);
        mCpvColor = (ColorpickerView) mRoot.findViewById(R.id.color_picker);
        mLlContainer = (RelativeLayout) mRoot.findViewById(R.id.fragment);
        mCpvColor.setListener(color -> {
            if (mCurrentFragment != null) {
                mCutoutFragment.setColor(color);
            }
        });
    }

    /**
     * Entry point used by most actions. A FreezeFragment being left saves its data, and on a pad
     * the current panel is paused; both happen even when the request is then ignored. Asking for
     * the panel already shown does nothing, so reopening it does not replay the animation.
     * Otherwise the panel opens clickable and animated.
     */
    private void changeFragment(BaseFragment fragment) {

        if (mCurrentFragment != null && mCurrentFragment instanceof FreezeFragment) {
            ((FreezeFragment) mCurrentFragment).saveData();
        }
        if (isPad) {
            if (mCurrentFragment != null) {
                mCurrentFragment.onPause();
            }
        }
        if (fragment != null && mCurrentFragment != fragment) {
            changeFragment(fragment, true, true);
        }
    }

    /**
     * @param fragment  要显示的页面
     * @param clickable 菜单容器是否可点击
     * @param isAnim    是否播放进入动画
     */
    private void changeFragment(BaseFragment fragment, boolean clickable, boolean isAnim) {
        // Does the switch itself, in separate transactions committed with commitAllowingStateLoss:
        // hide the old panel, then add or show the new one. It has no check for the same panel, so
        // callers that come here directly can hide and re-show the current one. It ends by
        // recording the panel and telling the host.
        if (null == fragment)
            return;

        if (mCurrentFragment != null) {
            mManager.beginTransaction().hide(mCurrentFragment).commitAllowingStateLoss();
        }

        // A panel that is not attached is first removed and then added into ll_menu_fragment and
        // shown; an attached one only needs show.
        if (!fragment.isAdded()) {
            mManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            mManager.beginTransaction().add(R.id.ll_menu_fragment, fragment).show(fragment).commitAllowingStateLoss();

        } else {
            mManager.beginTransaction().show(fragment).commitAllowingStateLoss();
        }
        mRoot.findViewById(R.id.ll_menu_fragment).setVisibility(View.VISIBLE);
        if (isAnim) {
            Animation anim = null;
            // Pads slide in from the left and phones from the bottom, matching where the panel
            // container sits on each.
            if (isPad) {
                anim = AnimationUtils.loadAnimation(mContext, R.anim.slide_right_from_left);
            } else {
                anim = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_from_bottom);
            }
            mRoot.findViewById(R.id.ll_menu_fragment).startAnimation(anim);
        }
        mRoot.findViewById(R.id.ll_menu_fragment).setClickable(clickable);
        // Hides the thumbnail handle while a panel is open; hideFragment shows it again.
        mNailLine.setHideHandle(true);
        mCurrentFragment = fragment;
        mListener.changeFragment();
    }

    /**
     * Forwards to the PIP handler's morph. onMorph(1) reaches this in picture in picture mode.
     */
    public void onPipMorph() {
        mPIPHandler.onMorph();
    }

    /**
     * Looks in the data handler's fictitious voice list for a sound whose id equals the caption's
     * or the template's id; that sound, or null, is passed on so the panel can show the voice
     * already chosen. When both arguments are given, only the caption is matched.
     */
    private void onClickTextToSpeech(WordInfoExt current, WordTemplateInfo mWordTemplateInfo) {
        if (mTextToSpeechFragment == null) {
            mTextToSpeechFragment = TextToSpeechFragment.newInstance();
        }
        ArrayList<SoundInfo> cv = mEditDataHandler.getFictitiousCvList();

        SoundInfo matchingSound = null;
        if (current != null) {
            for (SoundInfo soundInfo : cv) {
                if (soundInfo.getId() == current.getId()) {
                    matchingSound = soundInfo;
                    break;
                }
            }
        } else if (mWordTemplateInfo != null) {
            for (SoundInfo soundInfo : cv) {
                if (mWordTemplateInfo.getId() == soundInfo.getId()) {
                    matchingSound = soundInfo;
                    break;
                }
            }
        }
        mTextToSpeechFragment.setText(mWordTemplateInfo, current, matchingSound);
        changeFragment(mTextToSpeechFragment);
    }

    /**
     * Type 2 uses the exit fragment, 1 the entry fragment and 3 the group fragment; any other
     * value does nothing. Keeping one instance per type lets each remember its own choices.
     */
    private void onClickAnim(int type) {
        if (type == 2) {
            if (mAnimNewFragmentOut == null) {
                mAnimNewFragmentOut = AnimNewFragment.newInstance(mUIConfig.mResTypeUrl, mUIConfig.getEffectUrl());
            }
            onAnim(mAnimNewFragmentOut, type);
        } else if (type == 1) {
            if (mAnimNewFragmentIn == null) {
                mAnimNewFragmentIn = AnimNewFragment.newInstance(mUIConfig.mResTypeUrl, mUIConfig.getEffectUrl());
            }
            onAnim(mAnimNewFragmentIn, type);
        }else if (type == 3) {
            if (mAnimNewFragmentGroup == null) {
                mAnimNewFragmentGroup = AnimNewFragment.newInstance(mUIConfig.mResTypeUrl, mUIConfig.getEffectUrl());
            }
            onAnim(mAnimNewFragmentGroup, type);
        }
    }


    /**
     * The panel's callback opens the animation paint panel on top of it. In picture in picture
     * mode nothing opens unless a collage is current. Other modes hide the drag view and enter
     * edit mode first.
     */
    private void onAnim(AnimNewFragment mAnimationFragment, int type) {
        mAnimationFragment.setAnimType(type);
        mAnimationFragment.setCallback(info -> {
            changePaintImp(info, mAnimationFragment);
        });
        if (mEditDataHandler.getEditMode() == EditStaticCode.MODE_PIP) {
            CollageInfo current = (CollageInfo) mListener.getCurrent();
            if (current != null) {
                mPIPHandler.hideDragView();
                mAnimationFragment.setCollageInfo(current);
                changeFragment(mAnimationFragment);
            }
        } else {
            mListener.hideDrag();

            mListener.onEditMode();
            changeFragment(mAnimationFragment);
        }
    }


    /**
     * Pauses playback and builds a new AnimPaintFragment on each call, with no caching. old must
     * be a BaseFragment, because of the cast into mFragmentBefore.
     */
    private void changePaintImp(AnimInfo current, ChangePaintListener old) {
        mVideoListener.onVideoPause();
        mFragmentBefore = (BaseFragment) old;
        mAnimPaintFragment = AnimPaintFragment.newInstance();
        mAnimPaintFragment.setCallback(new AnimPaintFragment.Callback() {

            @Override
            public void onItem(AnimPaint item) {
                if (old != null)
                    old.onPaint(item);
            }

            @Override
            public AnimInfo getParent() {
                return current;
            }

            // Closes the paint panel by removing it and showing old in one transaction.
            // mCurrentFragment is set directly, so no animation plays and the host's
            // changeFragment callback is not called.
            @Override
            public void onSure() {
                if (mAnimPaintFragment != null) {
                    if (old instanceof Fragment) {
                        mManager.beginTransaction().remove(mAnimPaintFragment).show((Fragment) old).commitAllowingStateLoss();
                        mCurrentFragment = (BaseFragment) old;
                    } else {
                        mManager.beginTransaction().remove(mAnimPaintFragment).commitAllowingStateLoss();
                    }
                    mAnimPaintFragment = null;
                }
                mFragmentBefore = null;
            }
        });
        changeFragment(mAnimPaintFragment);
    }


    /**
     * Returns null while no panel is open.
     */
    public Fragment getCurrent() {
        return mCurrentFragment;
    }

    /**
     * 动效又回去
     */
    public void onDeleteByAnimPaint() {
        // Removes the paint panel if one is open, then asks the panel that opened it to handle
        // back, and forgets both references.
        FragmentTransaction beginTransaction = mManager.beginTransaction();

        if (mAnimPaintFragment != null) {
            beginTransaction.remove(mAnimPaintFragment);
            beginTransaction.commitAllowingStateLoss();
            mAnimPaintFragment = null;
        }

        if (mFragmentBefore != null) {
            mFragmentBefore.onBackPressed();
            mFragmentBefore = null;
        }
    }

    /**
     * Opens the subtitle panel on the current caption at the given menu type, without adding a new
     * caption.
     */
    public void onClickText(int item) {
        onClickText(item, false);
    }

    /**
     * The current item must be a WordInfoExt, or null, for this cast to pass.
     */
    private void onClickText(int type, boolean addText) {
        WordInfoExt current = (WordInfoExt) mListener.getCurrent();
        onText(current, type, addText, true);
    }

    /**
     * The subtitle panel is created once and wired to the menu container, the lock bar and the
     * drag handler. The batch callback and batch flag are set on every call, so isNormal false
     * keeps the panel in batch mode. type is turned into a menu tab by MenuType.valueOf, and the
     * host is reset before the switch.
     */
    private void onText(WordInfoExt current, int type, boolean addText, boolean isNormal) {
        if (mSubtitleNewFragment == null) {
            mSubtitleNewFragment = SubtitleNewFragment.newInstance(mUIConfig.mResTypeUrl, mUIConfig.subUrl, mUIConfig.fontUrl, mUIConfig.mMinVerSub, false);
            mSubtitleNewFragment.setLlText((LinearLayout) mRoot.findViewById(R.id.ll_menu_fragment), (LinearLayout) mRoot.findViewById(R.id.ll_lock));
            mSubtitleNewFragment.setDragHandler(mListener.getDragHandle());
        }
        mSubtitleNewFragment.setOnBacthEdit(this::onBatch);
        mSubtitleNewFragment.setIsBacthEdit(!isNormal);
        mSubtitleNewFragment.setCurrentInfo(current, SubtitleNewFragment.MenuType.valueOf(type), addText);
        mListener.onReset();
        change2SubTitleFragment();
    }

    /**
     * The paint callback is set again on every call, so the paint panel always returns to the
     * subtitle panel.
     */
    private void change2SubTitleFragment() {
        mSubtitleNewFragment.setCallback(info -> {
            changePaintImp(info, mSubtitleNewFragment);
        });
        changeFragment(mSubtitleNewFragment);
    }

    /**
     * 隐藏二级菜单
     */
    public void hideFragment() {
        // Reverses changeFragment: hides and, on a pad, pauses the panel, clears mCurrentFragment,
        // hides the container and shows the thumbnail handle again. It can be called with no panel
        // open.
        if (mCurrentFragment != null)
            mManager.beginTransaction().hide(mCurrentFragment).commitAllowingStateLoss();
        if (isPad) {
            if (mCurrentFragment != null) {
                mCurrentFragment.onPause();
            }
        }
        mCurrentFragment = null;
        mRoot.findViewById(R.id.ll_menu_fragment).setVisibility(View.GONE);
        mNailLine.setHideHandle(false);
    }



    /**
     * The dialog is kept until its listener dismisses it and clears the field, so the next call
     * builds a fresh one.
     */
    private void showTipDialog() {
        if (mTipDialog == null) {
            mTipDialog = new TipDialog.Builder(mContext)
                    .setListener(() -> {
                        mTipDialog.dismiss();
                        mTipDialog = null;
                    })
                    .create();
        }
        mTipDialog.show();
    }

    /**
     * Wraps the caller's listener so that onSure first closes the panel and then tells the caller;
     * onChange is passed through as it is.
     */
    public void addWatermark(WatermarkFragment.OnWatermarkListener listener) {
        if (mWatermarkFragment == null) {
            mWatermarkFragment = WatermarkFragment.newInstance();
        }
        mWatermarkFragment.setListener(new WatermarkFragment.OnWatermarkListener() {
            @Override
            public void onSure() {
                hideFragment();
                listener.onSure();
            }

            @Override
            public void onChange(boolean isAdd) {
                listener.onChange(isAdd);
            }
        });
        changeFragment(mWatermarkFragment);
    }

    public void theme() {
        if(mThemeFragment == null)
            mThemeFragment = ThemeFragment.newInstance();
        changeFragment(mThemeFragment);
    }

    /**
     * Acts only while the watermark panel is the one shown; otherwise the call does nothing.
     */
    public void deleteWatermark() {
        if (mWatermarkFragment != null && mCurrentFragment == mWatermarkFragment) {
            mWatermarkFragment.deleteWatermark();
        }
    }


    /**
     * Hides the drag view before opening the freeze panel. changeFragment saves this panel's data
     * when another panel replaces it.
     */
    @Override
    public void addFreeze() {
        if (mFreezeFragment == null) {
            mFreezeFragment = FreezeFragment.newInstance(mUIConfig.mResTypeUrl,mUIConfig.getEffectUrl());
        }
        mListener.hideDrag();
        changeFragment(mFreezeFragment);
    }

	/**
	 * Declared here instead of with the other panels. It is created in addFreeze and read by
	 * changeFragment's freeze check.
	 */
	private FreezeFragment mFreezeFragment;

    /**
     * Does nothing unless the host allows adding at the current position.
     */
    @Override
    public void addText() {
        if (mListener.isCanAdd()) {
            if (mSubtitleNewFragment == null) {
                mSubtitleNewFragment = SubtitleNewFragment.newInstance(mUIConfig.mResTypeUrl, mUIConfig.subUrl, mUIConfig.fontUrl, mUIConfig.mMinVerSub, false);
                mSubtitleNewFragment.setLlText((LinearLayout) mRoot.findViewById(R.id.ll_menu_fragment), (LinearLayout) mRoot.findViewById(R.id.ll_lock));
                mSubtitleNewFragment.setDragHandler(mListener.getDragHandle());
            }
            // No caption yet: the panel makes a new one and opens on its input.
            mSubtitleNewFragment.setCurrentInfo(null, SubtitleNewFragment.MenuType.INPUT, true);
            mListener.onReset();
            change2SubTitleFragment();
        }
    }

    /**
     * The panel is told the last sticker index, size minus one: three stickers give 2, none gives
     * -1.
     */
    @Override
    public void addSticker() {
        if (mStickerFragment == null) {
            mStickerFragment = StickerFragment.newInstance(mUIConfig.soundTypeUrl, mUIConfig.stickerUrl, mUIConfig.mMinVerSticker, false);
        }
        mStickerFragment.setStickerSize(mVideoListener.getParamHandler().getStickerInfo().size() - 1);
        mStickerFragment.setDragHandler(mListener.getDragHandle());
        changeFragment(mStickerFragment);
    }


    /**
     * The switch callbacks ignore a request for the panel type already shown; otherwise they swap
     * between the adjust and filter panels without the entry animation.
     */
    @Override
    public void addAdjust() {
        if (mToningFragment == null) {
            mToningFragment = ToningFragment.newInstance(false);
            mToningFragment.setOnClickFASwitch(new FilterFragment.OnClickFASwitch() {
                @Override
                public void onAdjust(FilterInfo menu) {
                    if (mCurrentFragment instanceof ToningFragment) {
                        return;
                    }
                    changAdjust(menu);
                }

                @Override
                public void onFilter(FilterInfo info) {
                    if (mCurrentFragment instanceof FilterFragment) {
                        return;
                    }
                    changeFilter(info);
                }
            });

        }
        changeFragment(mToningFragment);
    }


    /**
     * If the filter panel is already the visible current one, a second add puts a new filter item
     * into it instead of reopening it.
     */
    @Override
    public void addFilter() {
        if (mCurrentFragment != null && mCurrentFragment == mFilterFragment && mFilterFragment.isVisible()) {
            mFilterFragment.addItem();
            return;
        }
        if (mFilterFragment == null) {
            mFilterFragment = FilterFragment.newInstance(mUIConfig.mResTypeUrl, mUIConfig.filterUrl, mUIConfig.mMinVerFilter, false);

            mFilterFragment.setOnClickFASwitch(new FilterFragment.OnClickFASwitch() {
                @Override
                public void onAdjust(FilterInfo info) {
                    changAdjust(info);
                }

                @Override
                public void onFilter(FilterInfo info) {
                }
            });
        }
        changeFragment(mFilterFragment);
    }

    @Override
    public void addEffect() {
        if (mEffectsFragment == null) {
            mEffectsFragment = EffectsFragment.newInstance(mUIConfig.mResTypeUrl,mUIConfig.getEffectUrl(),mUIConfig.mMinVerEffect);
        }
        changeFragment(mEffectsFragment);
    }

    /**
     * On a pad the in-layout gallery opens. On a phone SelectMediaActivity starts with
     * CODE_FOR_COLLAGE_ADD_MEDIA, and its result reaches addCollage through onActivityResult.
     */
    @Override
    public void addPIP() {
        if (isPad) {
            mRoot.findViewById(R.id.ll_gallery).setVisibility(View.VISIBLE);
        }else {
            SelectMediaActivity.addCollage(mContext, EditStaticCode.CODE_FOR_COLLAGE_ADD_MEDIA);
        }
    }

    /**
     * The doodle view is given on every open, so the panel always draws into the layout's
     * doodleView.
     */
    @Override
    public void addDoodle() {
        if (mDoodleFragment == null) {
            mDoodleFragment = DoodleFragment.newInstance();
        }
        mDoodleFragment.setDoodleView((DoodleView) mRoot.findViewById(R.id.doodleView));
        changeFragment(mDoodleFragment);
    }
    /**
     * The menu is attached once with commit(), which unlike the panel switches does not allow
     * state loss. After that only visibility changes: on a pad through the slide animations, on a
     * phone by setting visibility at once.
     */
    @Override
    public void loadMenu(boolean show) {
        if (mMenuFragment == null) {
            mMenuFragment = new EditMenuFragment();
            mMenuFragment.setListener(mMenuListener);
            FragmentTransaction beginTransaction = mManager.beginTransaction();
            beginTransaction.replace(R.id.ll_menu, mMenuFragment);
            beginTransaction.commit();
        }
        int visibility = show ? View.VISIBLE : View.GONE;
        if (null != mRoot) {
            if (isPad) {
                if (show) {
                    padShowMenu();
                } else {
                    padHideMenu();
                }
            } else {
                mRoot.findViewById(R.id.ll_menu).setVisibility(visibility);
            }
        }
    }

    /**
     * Opens a menu level by id in the menu fragment.
     */
    @Override
    public void onLevelMenu(int menuId) {
        mMenuFragment.onMenu(menuId);
    }

    /**
     * Opens the second-level entry sid under the first-level entry fid.
     */
    @Override
    public void onLevelMenu(int fid, int sid) {
        mMenuFragment.onClickMenu(fid,sid);
    }

    /**
     * Pauses only the audio panel's playback, and only if that panel was ever created.
     */
    @Override
    public void pauseAudio() {
        if (mAudioFragment != null) {
            mAudioFragment.pause();
        }
    }


    /**
     * The ruler panel's listener looks up the ruler view and the sticker drag view each time it is
     * asked, and does not keep them.
     */
    public void onClickRuler() {
        if (mRulerFragment == null) {
            mRulerFragment = RulerFragment.newInstance();
            mRulerFragment.setListener(new RulerFragment.OnRulerMenuListener() {

                @Override
                public RulerView getRulerView() {
                    return (RulerView) mRoot.findViewById(R.id.rulerView);
                }

                @Override
                public EditDragView getDragView() {
                    return (EditDragView) mRoot.findViewById(R.id.drag_sticker);
                }
            });
        }
        changeFragment(mRulerFragment);
    }



    /**
     * Makes the menu visible before starting the slide-in, so the animation has something to draw.
     */
    public void padShowMenu() {
        mRoot.findViewById(R.id.ll_menu).setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.slide_left_from_right);
        mRoot.findViewById(R.id.ll_menu).startAnimation(anim);
    }

    /**
     * GONE is set only in onAnimationEnd, so the menu stays visible while it slides out.
     */
    public void padHideMenu() {
        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.slide_right_to_left);
        mRoot.findViewById(R.id.ll_menu).startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mRoot.findViewById(R.id.ll_menu).setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
    /**
     * When editing, with isAdd false and a template current, the template is loaded into the panel
     * and the host is reset. When adding, the panel opens with whatever state it last held.
     */
    public void onEditSubtitleTemplate(boolean isAdd){
        if(mSubtitleTemplateFragment == null){
            mSubtitleTemplateFragment = SubtitleTemplateFragment.newInstance(mUIConfig.mResTypeUrl, mUIConfig.getEffectUrl());
            mSubtitleTemplateFragment.setDragHandler(mListener.getDragHandle());
        }
        Object current = mListener.getCurrent();
        if(!isAdd && current instanceof WordTemplateInfo){
            mSubtitleTemplateFragment.onEditWordTemplate((WordTemplateInfo) current);
            mListener.onReset();
        }

        changeFragment(mSubtitleTemplateFragment);

    }

    /**
     * Same setup as addSticker, plus loading the current item, which must be a StickerInfo, and
     * resetting the host before the panel opens.
     */
    public void onEditSticker() {
        if (mStickerFragment == null) {
            mStickerFragment = StickerFragment.newInstance(mUIConfig.soundTypeUrl, mUIConfig.stickerUrl, mUIConfig.mMinVerSticker, false);
        }
        mStickerFragment.setStickerSize(mVideoListener.getParamHandler().getStickerInfo().size() - 1);
        mStickerFragment.onEditSticker((StickerInfo) mListener.getCurrent());
        mStickerFragment.setDragHandler(mListener.getDragHandle());
        mListener.onReset();
        changeFragment(mStickerFragment);
    }

    /**
     * If a panel is already open, this only brings up text input, and only when the subtitle panel
     * is the current one. Otherwise it opens the subtitle panel at menu type 2, adding a caption
     * when isNew.
     */
    @Override
    public void onEditText(boolean isNew) {
        if (mRoot.findViewById(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
            if (mCurrentFragment != null && mCurrentFragment instanceof SubtitleNewFragment) {
                mSubtitleNewFragment.showInput();
            }
        } else {
            onClickText(2, isNew);
        }
    }

    /**
     * maxDuration caps the transition length the panel offers; onTransition computes it. current
     * is the transition already set, or null.
     */
    @Override
    public void transition(float maxDuration, Transition current) {
        if (mTransitionFragment == null) {
            mTransitionFragment = TransitionFragment.newInstance(mUIConfig.transitionUrl,mUIConfig.mResTypeUrl,mUIConfig.mMinVerTransition);
        }
        mTransitionFragment.setMax(maxDuration, current);
        changeFragment(mTransitionFragment);
    }

    /**
     * Moves the PIP drag view to the collage at index. If the level panel is open, it is also
     * pointed at the newly current collage.
     */
    @Override
    public void onSelectPIP(int index) {
        if (this.mPIPHandler != null) {
            mPIPHandler.dragPIPMedia(index);
            if(mCurrentFragment instanceof LevelFragment && mLevelFragment!= null){
                mLevelFragment.setCollageInfo(((CollageInfo) mListener.getCurrent()));
            }
        }
    }

    /**
     * The loading dialog is shown and cancelled around a call that returns on the same thread.
     */
    @Override
    public void addKeyframe() {
        if(mPIPHandler!= null){
            SysAlertDialog.showLoadingDialog(mContext, R.string.loading);
            mPIPHandler.addKeyframe(false);
            SysAlertDialog.cancelLoadingDialog();
        }
    }



    /**
     * Deletes the selected picture in picture item through the PIP handler.
     */
    @Override
    public void onDeletePIP() {
        mPIPHandler.onDeleteMix();
    }

    @Override
    public EditMenuFragment getMenuFragment() {
        return mMenuFragment;
    }

    /**
     * Any position report ends a cutout. In picture in picture and main track modes an active
     * cutout hides the picker, clears the flag and calls onSure(false). In other modes only a
     * visible picker is hidden.
     */
    @Override
    public void onGetPosition(int position) {
        int editMode = mEditDataHandler.getEditMode();
        if (editMode == EditStaticCode.MODE_PIP) {
            if (mPIPHandler != null) {
                mPIPHandler.onProgress(position);
                if (mIsCutout) {
                    mCpvColor.setVisibility(View.GONE);
                    mIsCutout = false;
                    mVideoListener.onSure(false);
                }
            }
        } else if (editMode == EditStaticCode.MODE_SPINDLE) {
            if (mIsCutout) {
                mCpvColor.setVisibility(View.GONE);
                mIsCutout = false;
                mVideoListener.onSure(false);
            }
        } else {
            if (mCpvColor.getVisibility() == View.VISIBLE) {
                mCpvColor.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs only while a panel is open. In main track mode both the panel and the menu follow the
     * new scene; in background mode only the panel does. Other modes ignore the change.
     */
    @Override
    public void switchScene() {
        if (mRoot.findViewById(R.id.ll_menu_fragment).getVisibility() == View.VISIBLE) {
            if (mEditDataHandler.getEditMode() == EditStaticCode.MODE_SPINDLE) {
                mCurrentFragment.switchScene();
                mMenuFragment.switchScene();
            } else if (mEditDataHandler.getEditMode() == EditStaticCode.MODE_BACKGROUND) {
                mCurrentFragment.switchScene();
            }
        }
    }

    /**
     * Returns the open panel's back result, or 0 when no panel is open.
     */
    @Override
    public int onBack() {
        if (mCurrentFragment != null) {
            return mCurrentFragment.onBackPressed();
        }

        return 0;
    }

    /**
     * Sends back to the menu fragment, as opposed to onBack, which sends it to the open panel.
     */
    @Override
    public void onBackPressed() {
        mMenuFragment.onBackPressed();
    }

    /**
     * Releases both helper handlers, unregisters the position listener and drops panel references.
     * Clearing mHandler's messages keeps a delayed margin restore from running after release.
     */
    @Override
    public void release() {
        mPIPHandler.release();
        mCutoutHandler.release();
        mVideoListener.unregisterPositionListener(this);
        mCurrentFragment = null;
        mMenuFragment = null;
        mAlphaFragment = null;
        mCanvasFragmentBlurry = null;
        mCanvasFragmentColor = null;
        mCanvasFragmentStyle = null;
        mTransitionFragment = null;
        mWatermarkAddFragment = null;
        mSoundFragment = null;
        mVolumeFragment = null;
        mVoiceChangerFragment = null;
        mAudioFragment = null;
        mFilterFragment = null;
        mSpeedFragment = null;
        mBeautyFragment = null;
        mToningFragment = null;
        mKadianFragment = null;
        mOSDFragment = null;
        mEffectsFragment = null;
        mDoodleFragment = null;
        mStickerFragment = null;
        mMixedModeFragment = null;
        mCutoutFragment = null;
        mDiluteFragment = null;
        mAnimPaintFragment = null;
        mFragmentBefore = null;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    /**
     * Resets the picture in picture state through the PIP handler.
     */
    @Override
    public void onReset() {
        mPIPHandler.onReset();
    }

    /**
     * Opens the proportion panel, creating it on first use.
     */
    @Override
    public void onProportion() {
        if (mProportionFragment == null) {
            mProportionFragment = ProportionFragment.newInstance();
        }
        changeFragment(mProportionFragment);
    }


    /**
     * Only the style canvas panel takes a path; before it exists the call is ignored.
     */
    @Override
    public void addCanvasPath(String path) {
        if (mCanvasFragmentStyle != null) {
            mCanvasFragmentStyle.setCanvasPath(path);
        }
    }

    /**
     * Passes the scene to the watermark add panel for editing, if that panel exists.
     */
    @Override
    public void addWatermark(Scene current) {
        if (mWatermarkAddFragment != null) {
            mWatermarkAddFragment.editWatermark(current);
        }
    }

    /**
     * Only in audio mode: the newly selected sound, or its time data, is pushed into whichever
     * audio panel is shown. The instanceof test on mCurrentFragment ensures a hidden panel is not
     * updated.
     */
    @Override
    public void setSound() {
        if (mEditDataHandler.getEditMode() == EditStaticCode.MODE_AUDIO) {
            if (mCurrentFragment instanceof SpeedFragment && mSpeedFragment != null) {
                mSpeedFragment.setSound((SoundInfo) mListener.getCurrent());
            } else if (mCurrentFragment instanceof KadianFragment && mKadianFragment != null) {
                mKadianFragment.setTimeDataInfo((TimeDataInfo) mListener.getCurrentTimeData());
            } else if (mCurrentFragment instanceof VolumeFragment && mVolumeFragment != null) {
                mVolumeFragment.setMode(mEditDataHandler.getEditMode(), (SoundInfo) mListener.getCurrent());
            } else if (mCurrentFragment instanceof EqualizerFragment && mEqualizerFragment != null) {

                mEqualizerFragment.setSoundInfo((SoundInfo) mListener.getCurrent());
            } else if (mCurrentFragment instanceof VoiceChangerFragment && mVoiceChangerFragment != null) {

                mVoiceChangerFragment.setMusic((SoundInfo) mListener.getCurrent());
            } else if (mCurrentFragment instanceof AudioDiluteFragment && mDiluteFragment != null) {
                mDiluteFragment.setSoundInfo((SoundInfo) mListener.getCurrent());
            }
        }
    }


    /**
     * Routes results by request code to the panel that started the request; unmatched codes go to
     * the open panel, if any.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == EditStaticCode.CODE_FOR_ADD_WATERMARK) {
            if (mWatermarkAddFragment != null) {
                mWatermarkAddFragment.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == EditStaticCode.CODE_FOR_CANVAS) {
            if (mCanvasFragmentStyle != null) {
                mCanvasFragmentStyle.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == EditStaticCode.CODE_FOR_COLLAGE_ADD_MEDIA) {
            addCollage(resultCode, data);
        } else if (requestCode == 614) {
            if (mWatermarkAddFragment != null) {
                mWatermarkAddFragment.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == EditStaticCode.CODE_FOR_EXTRACT_MUSIC) {
            // 提取音乐: the video picked is trimmed as the music panel's own videos are (617).
            ArrayList<String> list = resultCode == Activity.RESULT_OK && data != null
                    ? data.getStringArrayListExtra(SelectMediaActivity.ALBUM_RESULT) : null;
            if (list != null && !list.isEmpty() && mListener.isCanAdd()) {
                // The music panel takes the trim's result and adds the music.
                mMenuListener.onMusicMany();
                try {
                    TrimMediaActivity.onMusictTrim(mContext, new MediaObject(mContext, list.get(0)), EditStaticCode.CODE_FOR_LOCAL_VIDEO_MUSIC);
                } catch (InvalidArgumentException e) {
                    onToast(mContext.getString(R.string.error_format));
                }
            }
        } else if (requestCode == EditStaticCode.CODE_FOR_COLLAGE_EDIT) {
            // the crop screen's scene holds the picture in picture's media with its clip
            Scene scene = resultCode == Activity.RESULT_OK && data != null
                    ? data.getParcelableExtra(CropRotateMirrorActivity.INTENT_EXTRA_SCENE) : null;
            if (scene != null && mListener.getCurrent() instanceof CollageInfo) {
                // Only the clip rectangle of the scene's first media is taken back, and only when
                // a collage is still current.
                mPIPHandler.onCrop((CollageInfo) mListener.getCurrent(), scene.getAllMedia().get(0).getClipRectF());
            }
        } else if (requestCode == EditStaticCode.CODE_FOR_LOCAL_VIDEO_MUSIC) {
            if (mMusicFragment != null) {
                mMusicFragment.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            if (mCurrentFragment != null) {
                mCurrentFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Shows the automatic split view and clears the data view selection before the recognition
     * dialog opens. The dialog's recorder and audio options follow whether any recordings or music
     * exist.
     */
    private void onIdentifyDialog() {
        mListener.showAutomaticSplit();
        mListener.getDataView().setIndex(-1);
        mIdentifyDialog = new IdentifyDialog.Builder(mContext)
                .setHasRecorder(mEditDataHandler.getAudios().size() > 0)
                .setHasAudio(mEditDataHandler.getMusicList().size() > 0)
                .setListener(new IdentifyDialog.OnClickListener() {

                    @Override
                    public void onSure(int identifyType, boolean isClear) {
                        mIdentifyDialog.dismiss();
                        ArrayList<Scene> scene = new ArrayList<>();
                        ArrayList<CollageInfo> collage = new ArrayList<>();
                        ArrayList<SoundInfo> soundInfo = new ArrayList<>();
                        if (identifyType == 1) {
                            for (Scene sc : mVideoListener.getSceneList()) {
                                scene.add(sc.copy());
                            }
                            for (CollageInfo col : mEditDataHandler.getCollageList()) {
                                collage.add(col.copy());
                            }
                        } else if (identifyType == 2) {
                            ArrayList<SoundInfo> musicList = mEditDataHandler.getMusicInfoList();
                            if (musicList != null && musicList.size() > 0) {
                                for (SoundInfo sc : musicList) {
                                    soundInfo.add(sc.copy());
                                }
                            }
                        } else if (identifyType == 3) {
                            ArrayList<SoundInfo> audios = mEditDataHandler.getAudios();
                            if (audios != null && audios.size() > 0) {
                                for (SoundInfo sc : audios) {
                                    soundInfo.add(sc.copy());
                                }
                            }
                        } else {
                            for (Scene sc : mVideoListener.getSceneList()) {
                                scene.add(sc.copy());
                            }

                            for (CollageInfo col : mEditDataHandler.getCollageList()) {
                                collage.add(col.copy());
                            }

                            ArrayList<SoundInfo> musicList = mEditDataHandler.getMusicInfoList();
                            if (musicList != null && musicList.size() > 0) {
                                for (SoundInfo sc : musicList) {
                                    soundInfo.add(sc.copy());
                                }
                            }
                            ArrayList<SoundInfo> audios = mEditDataHandler.getAudios();
                            if (audios != null && audios.size() > 0) {
                                for (SoundInfo sc : audios) {
                                    soundInfo.add(sc.copy());
                                }
                            }
                        }
                        mTextHandler.aiIdentifySubtitles(scene, collage, soundInfo, isClear);
                    }

                    @Override
                    public void onCancel() {
                        mIdentifyDialog.dismiss();
                    }
                })
                .create();
        mIdentifyDialog.show();
    }

    /**
     * The dialog applies the current caption's setting to the others by type. 1 is full style, 2
     * is position, 3 resets only the current caption's angle, 4 is animations and 5 is text size.
     * The menu's button is reset first in every outcome.
     */
    private void onUnifiedSettingDialog(int type) {
        mUnifiedSettingDialog = new UnifiedSettingDialog.Builder(mContext)
                .setListener(new UnifiedSettingDialog.OnClickListener() {

                    @Override
                    public void onSure(int type) {
                        mMenuFragment.setUnifiedSettingBtn();
                        WordInfoExt current = (WordInfoExt) mListener.getCurrent();
                        ArrayList<WordInfoExt> mAllWordList = mEditDataHandler.getWordNewList();
                        // With no current caption or no captions at all, the dialog just closes.
                        if (current == null || mAllWordList.size() < 1) {
                            mUnifiedSettingDialog.dismiss();
                            return;
                        }
                        if (type == 1) {
                            applyAllStyle(current, mAllWordList);
                        } else if (type == 2) {
                            // Each other caption is centred on the centre of the current caption's
                            // show rectangle. Captions are matched by id, so the current one is
                            // skipped.
                            for (int i = 0; i < mAllWordList.size(); i++) {
                                WordInfoExt wordInfo = mAllWordList.get(i);
                                if (wordInfo.getId() == current.getId()) {
                                    continue;
                                }
                                wordInfo.getCaption().setCenter(new PointF(current.getCaption().getShowRectF().centerX(), current.getCaption().getShowRectF().centerY()));
                                wordInfo.refresh(false);
                            }
                        } else if (type == 3) {
                            // Only the current caption and the drag view are straightened; the
                            // other captions keep their angles.
                            current.setAngle(0);
                            current.refresh(false);
                            mListener.getDragHandle().mDragView.setAngle(0);
                        } else if (type == 4) {
                            for (int i = 0; i < mAllWordList.size(); i++) {
                                WordInfoExt wordInfo = mAllWordList.get(i);
                                if (wordInfo.getId() == current.getId()) {
                                    continue;
                                }
                                // Entry, exit and group animations are copied with copy(), so each
                                // caption gets its own object; a null animation stays null.
                                AnimInfo animIn = current.getAnimIn();
                                AnimInfo animOut = current.getAnimOut();
                                AnimInfo animGroup = current.getAnimGroup();

                                wordInfo.setAnim(animIn == null ? null : animIn.copy(),
                                        animOut == null ? null : animOut.copy(),
                                        animGroup == null ? null : animGroup.copy()
                                        );

                                CaptionExtObject captionExtObject = wordInfo.getCaption();
                                // The target's key animations are replaced with an empty list and
                                // its normal animation is taken from the current caption. Its
                                // advanced animations are cleared, then refilled per key from the
                                // current caption's map.
                                captionExtObject.setKeyAnimate(new ArrayList<>());
                                captionExtObject.setNormalAnimate(current.getCaption().getNormalAnimate());
                                wordInfo.resetAdvanceAnim();
                                HashMap<Integer, AnimInfo> animList = current.getAnimList();
                                if (animList.size() > 0) {
                                    for (Map.Entry<Integer, AnimInfo> stringAnimInfoEntry : animList.entrySet()) {
                                        AnimInfo value = stringAnimInfoEntry.getValue();
                                        wordInfo.setAdvanceAnim(stringAnimInfoEntry.getKey(), value == null ? null : value.copy());
                                    }
                                }
                                wordInfo.refresh(false);
                            }
                        } else if (type == 5) {
                            for (int i = 0; i < mAllWordList.size(); i++) {
                                WordInfoExt wordInfo = mAllWordList.get(i);
                                if (wordInfo.getId() == current.getId()) {
                                    continue;
                                }
                                wordInfo.setTextSize(current.getTextSize());
                                wordInfo.refresh(false);
                            }
                        }
                        mUnifiedSettingDialog.dismiss();
                    }

                    @Override
                    public void onCancel() {
                        mMenuFragment.setUnifiedSettingBtn();
                        mUnifiedSettingDialog.dismiss();
                    }
                })
                .create(type);
        mUnifiedSettingDialog.setCanceledOnTouchOutside(true);
        mUnifiedSettingDialog.show();
    }

    /**
     * Turns morphing on or off for the PIP drag view.
     */
    public void pipDragView(boolean isMorph) {
        mPIPHandler.getDragView().setMorphEnabled(isMorph);
    }

    /**
     * The batch panel is created once. Clicking an item puts that caption in the drag handler and
     * reopens the subtitle panel at type 2 with isNormal false, so the panel stays in batch mode.
     */
    private void onBatch() {
        if (mBacthEditFragment == null) {
            mBacthEditFragment = SubtitleBacthEditFragment.newInstance();
            mBacthEditFragment.setDragHandler(mListener.getDragHandle());
            mBacthEditFragment.setLlText((LinearLayout) mRoot.findViewById(R.id.ll_menu_fragment), (LinearLayout) mRoot.findViewById(R.id.ll_lock));
            mBacthEditFragment.setOnItemClickListener((index, data) -> {
                EditDragHandler dragHandle = mListener.getDragHandle();
                WordInfoExt item = (WordInfoExt) data;
                dragHandle.editNewWord(item);
                onText(item, 2, false, false);
            });
        }
        changeFragment(mBacthEditFragment);
    }

    /**
     * Copies the current caption's style onto every other non-null caption while a non-cancelable
     * loading dialog is shown. Text colour is copied only when the current caption has no flower.
     * Shadow settings are copied only when it has a shadow; otherwise the shadow is turned off.
     */
    private void applyAllStyle(WordInfoExt current, ArrayList<WordInfoExt> mAllWordList) {
        if (mAllWordList == null || mAllWordList.size() <= 0) {
            return;
        }
        SysAlertDialog.showLoadingDialog(mContext, mContext.getString(R.string.isloading), false, null);
        CaptionItem currentCaptionItem = current.getCaptionItem();
        for (int i = 0; i < mAllWordList.size(); i++) {
            WordInfoExt wordInfo = mAllWordList.get(i);
            if (wordInfo == null || wordInfo.getId() == current.getId()) {
                continue;
            }
            wordInfo.setStyleId(current.getStyleId());

            CaptionExtObject caption = wordInfo.getCaption();
            // Binds the caption to the editor before its style is changed.
            wordInfo.setVirtualVideo(mVideoListener.getEditorVideo(), mVideoListener.getEditor());
            Flower flower = current.getFlower();
            if (flower != null) {
                wordInfo.setFlower(flower.copy());
            } else {
                wordInfo.setFlower(null);
            }
            CaptionItem captionItem = caption.getCaptionItem();
            captionItem.setFontFile(currentCaptionItem.getFontFile());
            captionItem.setUnderline(currentCaptionItem.isUnderline());
            captionItem.setAlignment(currentCaptionItem.getAlignmentHor(), currentCaptionItem.getAlignmentVer());
            captionItem.setLineSpacing(currentCaptionItem.getLineSpacing());
            captionItem.setWordKerning(currentCaptionItem.getWordKerning());
            captionItem.setBold(currentCaptionItem.isBold());
            captionItem.setItalic(currentCaptionItem.isItalic());
            if (flower == null) {
                captionItem.setTextColor(currentCaptionItem.getTextColor());
            }
            captionItem.setAlpha(currentCaptionItem.getAlpha());
            captionItem.setBackgroundColor(currentCaptionItem.getBackgroundColor());
            captionItem.setOutline(currentCaptionItem.isOutline());
            captionItem.setOutlineColor(currentCaptionItem.getOutlineColor());
            captionItem.setOutlineWidth(currentCaptionItem.getOutlineWidth());
            if (currentCaptionItem.isShadow()) {
                captionItem.setShadow(currentCaptionItem.getShadowColor(), currentCaptionItem.getShadowRadius(), currentCaptionItem.getShadowDistance(), currentCaptionItem.getShadowAngle());
                captionItem.setShadowAlpha(currentCaptionItem.getShadowAlpha());
            } else {
                captionItem.setShadow(false);
            }
            // Refreshes the item's effect before the caption itself is refreshed.
            captionItem.refreshEffect();
            wordInfo.refresh(true);
        }
        SysAlertDialog.cancelLoadingDialog();
    }


    /**
     * Builds a picture in picture item from the first path picked. It starts at the playhead and
     * is clipped so it cannot run past the theme's closing part. A cancelled pick or an empty list
     * adds nothing.
     */
    private void addCollage(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> list = data.getStringArrayListExtra("album_result");
            if (list != null && list.size() > 0) {
                try {
                    CollageInfo collageInfo;
                    MediaObject object = new MediaObject(list.get(0));
                    // A still image has no length of its own, so it gets the configured picture
                    // duration; motion images keep theirs.
                    if (object.getMediaType() == MediaType.MEDIA_IMAGE_TYPE && !object.isMotionImage()) {
                        object.setIntrinsicDuration(AppConfiguration.getPicturePipDuration());
                    }
                    // The default rectangle is fitted to the media's width over height, for
                    // example 1920 by 1080 gives about 1.78.
                    object.setShowRectF(PipHelper.getDefaultShowRectF(mVideoListener.getContainer(),object.getWidth() * 1.0F / object.getHeight()));
                    object.setBlendEnabled(true);
                    // Seconds left after the playhead. Duration 20000 ms, theme last 2000 ms and
                    // position 15000 ms leave 3 s, so a 10 s video gets time range 0 to 3.
                    float timeLeft = Utils.ms2s(mVideoListener.getDuration() - mVideoListener.getParamHandler().getThemeLast() - mVideoListener.getCurrentPosition());
                    object.setTimeRange(0, Math.min(object.getIntrinsicDuration(), timeLeft));
                    if(object.getMediaType() == MediaType.MEDIA_IMAGE_TYPE){
                        object.setClearImageDefaultAnimation(true);
                    }
                    float startTimeline = Utils.ms2s(mVideoListener.getCurrentPosition());

                    // The timeline range starts at the playhead in seconds and spans the clipped
                    // duration.
                    object.setTimelineRange(startTimeline, startTimeline + object.getDuration());
                    collageInfo = new CollageInfo(object, null, null);

                    // Adds the item to the param handler, inserts it into the editor, then selects
                    // it by id.
                    mVideoListener.getParamHandler().addCollage(collageInfo, true);
                    DataManager.upInsertCollage(mVideoListener.getEditorVideo(), collageInfo);
                    mVideoListener.onSelectData(collageInfo.getId());
                    if (isPad) {
                        mRoot.findViewById(R.id.ll_menu).setVisibility(View.VISIBLE);
                        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.slide_left_from_right);
                        mRoot.findViewById(R.id.ll_menu).startAnimation(anim);
                    }
                } catch (InvalidArgumentException e) {
                    // A media the MediaObject constructor rejects is reported as an unsupported
                    // format.
                    e.printStackTrace();
                    onToast(mContext.getString(R.string.error_format));
                }
            }
        }
    }

    /**
     * Opens the books style panel, creating it on first use.
     */
    public void addBooksStyle() {
        if (mBooksStyleFragment == null) {
            mBooksStyleFragment = BooksStyleFragment.newInstance(mUIConfig.mResTypeUrl,mUIConfig.getEffectUrl());
        }
        changeFragment(mBooksStyleFragment);
    }

    /**
     * Shows a message that hides itself after Toast.LENGTH_SHORT.
     */
    private void onToast(String msg) {
        SysAlertDialog.showAutoHideDialog(mContext, null, msg, Toast.LENGTH_SHORT);
    }

    /**
     * The only message handled restores the container's bottom margin to 0 on a phone. Returning
     * false also lets the Handler's own handleMessage run.
     */
    private void initHandle() {
        mHandler = new Handler(msg -> {
            switch (msg.what) {
                case mMsgRestore:
                    if (!isPad) {
                        RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams) mLlContainer.getLayoutParams();
                        containerParams.bottomMargin = CoreUtils.dip2px(mContext, 0);
                        mLlContainer.setLayoutParams(containerParams);
                    }
                    break;
            }
            return false;
        });
    }

    /**
     * Sends back only when the adjust panel is the current one.
     */
    public void onBackEffectAdjust() {
        if (mCurrentFragment != null && mCurrentFragment == this.mAdjustFragment) {
            mCurrentFragment.onBackPressed();
        }
    }

    /**
     * The PIP handler reports whether the split could be made; a refusal is shown as a message.
     */
    public void onPipSplit() {
        if (!mPIPHandler.onSplit()) {
            onToast(mContext.getString(R.string.error_split_no));
        }
    }

    /**
     * A refused copy is reported the same way as a refused split.
     */
    public void onPipCopy() {
        if (!mPIPHandler.onCopy()) {
            onToast(mContext.getString(R.string.error_copy_no));
        }
    }

    /**
     * Opens the editor that fits the current mode and the requested editMode. In mosaic mode the
     * mode is set before the name check, and items named with osd_rb_osd, which addOSD creates,
     * open no panel.
     */
    public void onEdit(int editMode) {

        int mode = mEditDataHandler.getEditMode();
        if (mode == EditStaticCode.MODE_TEXT_STICKER) {
            if (editMode == EditStaticCode.MODE_STICKER) {
                onEditSticker();
            } else if (editMode == EditStaticCode.MODE_TEXT_NEW) {
                onClickText(1);
            } else if (editMode == EditStaticCode.MODE_TEXT_TEMPLATE) {
                onEditSubtitleTemplate(false);
            }
        } else if (mode == EditStaticCode.MODE_MOSAIC) {
            if (mOSDFragment == null) {
                mOSDFragment = OSDFragment.newInstance();
            }
            MOInfo data = (MOInfo) mListener.getCurrent();
            mEditDataHandler.setEditMode(EditStaticCode.MODE_MOSAIC);
            if (data.getName().contains(mContext.getString(R.string.osd_rb_osd))) {
                return;
            }
            // The panel is put in mosaic or blur form depending on whether the item's style is the
            // mosaic type.
            mOSDFragment.setMosaic(data.getStyleId() == DewatermarkObject.Type.mosaic.ordinal());
            mOSDFragment.setCurrentInfo(data);
            changeFragment(mOSDFragment);
        } else if (mode == EditStaticCode.MODE_EFFECT) {
            if (mEffectsFragment == null) {
                mEffectsFragment = EffectsFragment.newInstance(mUIConfig.mResTypeUrl,mUIConfig.getEffectUrl(),mUIConfig.mMinVerEffect);
            }
            mEffectsFragment.setEffectInfo((EffectInfo) mListener.getCurrent());
            changeFragment(mEffectsFragment);
        } else if (mode == EditStaticCode.MODE_FILTER) {
            // An adjust request opens the adjust panel; anything else opens the filter panel on
            // the current filter.
            if (editMode == EditStaticCode.MODE_ADJUST) {
                if (mToningFragment == null) {
                    mToningFragment = ToningFragment.newInstance(false);
                    mToningFragment.setOnClickFASwitch(new FilterFragment.OnClickFASwitch() {
                        @Override
                        public void onAdjust(FilterInfo menu) {
                            if (mCurrentFragment instanceof ToningFragment) {
                                return;
                            }
                            changAdjust(menu);
                        }

                        @Override
                        public void onFilter(FilterInfo info) {
                            if (mCurrentFragment instanceof FilterFragment) {
                                return;
                            }
                            changeFilter(info);
                        }
                    });
                }
                if (mEditDataHandler.getEditMode() == EditStaticCode.MODE_PIP) {
                    if (mListener.getCurrent() == null) {
                        return;
                    }
                    mToningFragment.setPIP(((CollageInfo) mListener.getCurrent()).getMediaObject());
                } else if (mEditDataHandler.getEditMode() == EditStaticCode.MODE_FILTER) {
                    if (mListener.getCurrent() == null) {
                        return;
                    }
                    FilterInfo current = (FilterInfo) mListener.getCurrent();
                    // Filter info is handed over only when the current filter has media
                    // parameters.
                    if (current.getMediaParamImp() != null) {
                        mToningFragment.setFilterInfo((FilterInfo) mListener.getCurrent());
                    }
                } else if (mEditDataHandler.getEditMode() == EditStaticCode.MODE_SPINDLE) {
                    mListener.onEditMode();
                    mToningFragment.setSceneFilter();
                }
                changeFragment(mToningFragment);
            } else {
                if (mFilterFragment == null) {
                    mFilterFragment = FilterFragment.newInstance(mUIConfig.mResTypeUrl, mUIConfig.filterUrl, mUIConfig.mMinVerFilter, false);
                    mFilterFragment.setOnClickFASwitch(new FilterFragment.OnClickFASwitch() {
                        @Override
                        public void onAdjust(FilterInfo info) {
                            changAdjust(info);
                        }

                        @Override
                        public void onFilter(FilterInfo info) {
                        }
                    });
                }
                mFilterFragment.setFilterInfo((FilterInfo) mListener.getCurrent());
                changeFragment(mFilterFragment);
            }
        }
    }

    /**
     * Commits an open subtitle or template panel through its onSure before another action changes
     * the selection. It does nothing unless the open panel matches the kind of the current item.
     */
    private void saveSub() {
        if (mCurrentFragment == null) return;

        Object current = mListener.getCurrent();
        if (current instanceof WordInfoExt && mCurrentFragment instanceof SubtitleNewFragment) {
            ((SubtitleNewFragment) mCurrentFragment).onSure();
        } else if (current instanceof WordTemplateInfo && mCurrentFragment instanceof SubtitleTemplateFragment) {
            ((SubtitleTemplateFragment) mCurrentFragment).onSure();
        }
    }

    /**
     * Opens the filter panel, optionally carrying a filter over from the adjust panel. A new panel
     * is told whether it was opened by such a switch, and the entry animation plays only when info
     * is null.
     */
    private void changeFilter(FilterInfo info) {
        if (mFilterFragment == null) {
            mFilterFragment = FilterFragment.newInstance(mUIConfig.mResTypeUrl, mUIConfig.filterUrl, mUIConfig.mMinVerFilter, info != null);
            mFilterFragment.setOnClickFASwitch(new FilterFragment.OnClickFASwitch() {
                @Override
                public void onAdjust(FilterInfo info) {
                    if (mCurrentFragment instanceof ToningFragment) {
                        return;
                    }
                    changAdjust(info);
                }

                @Override
                public void onFilter(FilterInfo info) {
                }
            });
        }
        // The target follows the mode: the selected collage's media, the current filter item, or
        // the main track scene after edit mode is entered.
        if (mEditDataHandler.getEditMode() == EditStaticCode.MODE_PIP) {
            mFilterFragment.setPipObject(((CollageInfo) mListener.getCurrent()).getMediaObject());
        } else if (mEditDataHandler.getEditMode() == EditStaticCode.MODE_FILTER) {
            mFilterFragment.setFilterInfo((FilterInfo) mListener.getCurrent());
        } else if (mEditDataHandler.getEditMode() == EditStaticCode.MODE_SPINDLE) {
            mListener.onEditMode();
        }
        if (info != null) {
            mFilterFragment.setFilterAndToninginfo(info);
        }
        changeFragment(mFilterFragment, true, info == null);
    }

    /**
     * The adjust panel's version of changeFilter. It fills the same targets by mode and always
     * opens without animation, because it is reached only by switching from another panel.
     */
    private void changAdjust(FilterInfo info) {
        if (mToningFragment == null) {
            mToningFragment = ToningFragment.newInstance(info != null);
            mToningFragment.setOnClickFASwitch(new FilterFragment.OnClickFASwitch() {
                @Override
                public void onFilter(FilterInfo info) {
                    if (mCurrentFragment instanceof FilterFragment) {
                        return;
                    }
                    changeFilter(info);
                }

                @Override
                public void onAdjust(FilterInfo menu) {
                    if (mCurrentFragment instanceof ToningFragment) {
                        return;
                    }
                    changAdjust(menu);
                }
            });
        }
        if (mEditDataHandler.getEditMode() == EditStaticCode.MODE_PIP) {
            // In picture in picture mode nothing opens without a selected collage.
            if (mListener.getCurrent() == null) {
                return;
            }
            mToningFragment.setPIP(((CollageInfo) mListener.getCurrent()).getMediaObject());
        } else if (mEditDataHandler.getEditMode() == EditStaticCode.MODE_FILTER) {
            if (mListener.getCurrent() != null) {
                FilterInfo menu = (FilterInfo) mListener.getCurrent();
                if (menu.getMediaParamImp() != null) {
                    mToningFragment.setFilterInfo(menu);
                }
            }
        } else if (mEditDataHandler.getEditMode() == EditStaticCode.MODE_SPINDLE) {
            mListener.onEditMode();
            mToningFragment.setSceneFilter();
        }
        if (info != null) {
            mToningFragment.setFilter(info);
        }
        changeFragment(mToningFragment, true, false);
    }

    /**
     * Creates a watermark removal item at the playhead, about 3 s long, and selects it. start is
     * max(position - 1, 0) and end is min(start + 3000, duration - theme last). At position 5000
     * ms with 20000 ms and no theme this gives 4999 to 7999; near the end it is cut at the limit.
     */
    private void addOSD() {
        mCurrentInfo = new MOInfo();
        try {
            // A rejected binding is only logged, and the item is still built.
            mCurrentInfo.getObject().setVirtualVideo(mVideoListener.getEditorVideo(), mVideoListener.getEditor());
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        mCurrentInfo.setId(Utils.getRandomId());
        int start = Math.max(mVideoListener.getCurrentPosition() - 1, 0);
        int end = Math.min(start + 3000, mVideoListener.getDuration() - mVideoListener.getParamHandler().getThemeLast());

        mCurrentInfo.setTimelineRange(start, end, false);
        FrameLayout container = mVideoListener.getContainer();
        // The preset list is built when it has fewer than three entries, since index 2 is read
        // next.
        if (mModelList.size() < 3) {
            mModelList = new MOFragmentModel(container.getWidth(), container.getHeight()).getData();
        }
        MOFragmentModel.MOModel model = mModelList.get(2);
        // The name and type 999 mark this item: onEdit skips names containing osd_rb_osd, and
        // onAdd3 treats type 999 as a watermark removal.
        mCurrentInfo.setName(mContext.getString(R.string.osd_rb_osd));
        mCurrentInfo.setType(999);
        mCurrentInfo.setStyleId(model.getType().ordinal());
        setCommonStyleImp(getMOModel(mCurrentInfo.getStyleId()), mCurrentInfo);
        mCurrentInfo.getObject().quitEditCaptionMode(true);
        mVideoListener.getEditor().refresh();
        mEditDataHandler.addMack(mCurrentInfo, true);
        endOSD();
        mVideoListener.onSelectData(mCurrentInfo.getId());
    }

    /**
     * Leaves caption edit mode on the item's object and sends the item to the param handler's mask
     * update.
     */
    private void endOSD() {
        mCurrentInfo.getObject().quitEditCaptionMode(true);
        mVideoListener.getParamHandler().updateMask(mCurrentInfo);
    }

    /**
     * Returns the first preset whose type ordinal equals type, falling back to the first preset.
     * It throws if the list is still empty.
     */
    private MOFragmentModel.MOModel getMOModel(int type) {
        MOFragmentModel.MOModel moModel = null;
        for (int i = 0, size = mModelList.size(); i < size; i++) {
            MOFragmentModel.MOModel temp = mModelList.get(i);
            if (temp.getType().ordinal() == type) {
                moModel = temp;
                break;
            }
        }
        return moModel == null ? mModelList.get(0) : moModel;
    }

    /**
     * An item with an empty show rectangle takes the preset's rectangle and type. One that already
     * has a rectangle keeps it and only takes the type. Rejections by the object are only logged.
     */
    private void setCommonStyleImp(MOFragmentModel.MOModel item, MOInfo info) {
        if (info.getShowRectF().isEmpty()) {
            info.setShowRectF(item.getRectF());
            try {
                info.getObject().setMORectF(item.getType(), item.getRectF());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        } else {
            try {
                info.getObject().setMOType(item.getType());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Must be called before onMask for MaskFragment to get a border line.
     */
    public void setDragBorderView(DragBorderLineView mDragBorderLineView) {
        this.mDragBorderLineView = mDragBorderLineView;
    }

    /**
     * Refreshes the track panel's item rectangles only while that panel is visible.
     */
    public void updateItemRectF() {
        if (mTrackFragment != null && mTrackFragment.isVisible()) {
            mTrackFragment.updateItemRectF();
        }
    }


    /**
     * 编辑菜单点击事件
     */
    private final OnEditMenuListener mMenuListener = new OnEditMenuListener() {
        // This listener object is created by a field initializer, which runs before the
        // constructor body, so it already exists when loadMenu hands it to the menu fragment.
        // onCancel hides the menu and tells the host to go back.
        @Override
        public void onCancel() {
            loadMenu(false);
            if (mListener != null) mListener.onBack();
        }

        // Leaving the third menu level. In picture in picture mode the drag view moves to index
        // -1. In watermark mode the watermark panel goes back and the margin is restored after 100
        // ms; removing pending messages first leaves only one restore queued.
        @Override
        public void onCancelThree() {
            if (mListener != null) {
                mListener.onThreeToTwo();
                int editMode = mEditDataHandler.getEditMode();
                if ((editMode == EditStaticCode.MODE_PIP)) {
                    mPIPHandler.dragPIPMedia(-1);
                } else if (editMode == EditStaticCode.MODE_WATERMARK) {
                    // 取消水印
                    if (mWatermarkAddFragment != null && mCurrentFragment instanceof WatermarkAddFragment) {
                        mWatermarkAddFragment.onBack();
                    }
                    if (mHandler != null) {
                        mHandler.removeMessages(mMsgRestore);
                        mHandler.sendEmptyMessageDelayed(mMsgRestore, 100);
                    } else if (!isPad) {
                        RelativeLayout.LayoutParams llft = (RelativeLayout.LayoutParams) mLlContainer
                                .getLayoutParams();
                        llft.bottomMargin = CoreUtils.dip2px(mContext, 0);
                        mLlContainer.setLayoutParams(llft);
                    }
                }
            }
        }

        // Leaving the fourth level turns off PIP morphing in picture in picture mode and ends any
        // cutout.
        @Override
        public void onCancelFour() {
            if (mListener != null) {
                mListener.onFourToThree();
            }
            if (mEditDataHandler.getEditMode() == EditStaticCode.MODE_PIP) {
                mPIPHandler.getDragView().setMorphEnabled(false);
            }
            mIsCutout = false;
        }

        // Picture in picture items are split by the PIP handler; other items by the host.
        @Override
        public void onSplit() {
            if (mEditDataHandler.getEditMode() == EditStaticCode.MODE_PIP) {
                if (!mPIPHandler.onSplit())
                    onToast(mContext.getString(R.string.error_split_no));
            } else {
                mListener.onSplit();
            }
        }

        // Both the next clip and the current scene must last at least 0.2 s. The cap is
        // min(current / 2, next) / 2: current 4 s and next 1 s give 0.5; current 1 s and next 3 s
        // give 0.25.
        @Override
        public void onTransition() {
            float duration = mListener.getNextDuration();
            Scene scene = mVideoListener.getCurrentScene();
            float currentDur = scene.getDuration();
            if (duration < 0.2f || currentDur < 0.2f) {
                onToast(mContext.getString(R.string.no_add_transition));
                return;
            }
            float seek = Math.min(currentDur / 2, duration);
            transition(seek / 2, scene.getTransition());
        }

        // The target comes from the param handler's edit mode: a collage, a sound, or otherwise
        // the main track scene. setDuration runs on every open, after the target is set.
        @Override
        public void onSpeedConventional() {
            if (mSpeedFragment == null) {
                mSpeedFragment = SpeedFragment.newInstance();
            }
            int editMode = mVideoListener.getParamHandler().getEditMode();
            if (editMode == EditStaticCode.MODE_PIP) {
                mSpeedFragment.setPIPObject((CollageInfo) mListener.getCurrent());
            } else if (editMode == EditStaticCode.MODE_AUDIO) {
                mSpeedFragment.setSound((SoundInfo) mListener.getCurrent());
            } else {
                mSpeedFragment.switchScene();
                mListener.onEditMode();
            }
            mSpeedFragment.setDuration();
            changeFragment(mSpeedFragment);
        }

        // Opens with a non-clickable container, so touches fall through it. In picture in picture
        // or audio mode nothing opens without a current item.
        @Override
        public void onSpeedCurve() {
            if (mSpeedCurveFragment == null) {
                mSpeedCurveFragment = SpeedCurveFragment.newInstance();
            }
            if (mEditDataHandler.getEditMode() == EditStaticCode.MODE_PIP) {
                if (mListener.getCurrent() == null) {
                    return;
                }
                mSpeedCurveFragment.setCollageInfo((CollageInfo) mListener.getCurrent());
            } else if (mEditDataHandler.getEditMode() == EditStaticCode.MODE_AUDIO) {
                if (mListener.getCurrent() == null) {
                    return;
                }
                mSpeedCurveFragment.setSoundInfo((SoundInfo) mListener.getCurrent());
            }
            mListener.hideDrag();
            changeFragment(mSpeedCurveFragment, false, true);
        }

        // Picture in picture and sticker modes need a current item. Any other mode passes the
        // current item cast to SoundInfo, entering edit mode first in main track mode.
        @Override
        public void onVolume() {
            if (mVolumeFragment == null) {
                mVolumeFragment = VolumeFragment.newInstance();
            }
            int editMode = mEditDataHandler.getEditMode();
            if (editMode == EditStaticCode.MODE_PIP) {
                if (mListener.getCurrent() == null) {
                    return;
                }
                mVolumeFragment.setMode(editMode, (CollageInfo) mListener.getCurrent());
            } else if (editMode == EditStaticCode.MODE_TEXT_STICKER) {
                if (mListener.getCurrent() == null) {
                    return;
                }
                mVolumeFragment.setSticker(editMode, (StickerInfo) mListener.getCurrent());
            } else {
                if (editMode == EditStaticCode.MODE_SPINDLE) {
                    mListener.onEditMode();
                }

                mVolumeFragment.setMode(editMode, (SoundInfo) mListener.getCurrent());
            }
            changeFragment(mVolumeFragment);
        }

        // Muting is left to the host.
        @Override
        public void onMute() {
            mListener.onMute();
        }

        // The sticker animation panel gets the current sticker and opens its paint panel through
        // changePaintImp.
        @Override
        public void onAnim() {
            if (mStickerAnimFragment == null) {
                mStickerAnimFragment = StickerAnimFragment.newInstance(mUIConfig.mResTypeUrl,mUIConfig.getEffectUrl());
            }
            mStickerAnimFragment.setStickerInfo((StickerInfo) mListener.getCurrent());
            mStickerAnimFragment.setCallback(info -> {
                changePaintImp(info, mStickerAnimFragment);
            });

            changeFragment(mStickerAnimFragment);
        }

        // Type 2 is the exit animation.
        @Override
        public void onOutAnim() {
            onClickAnim(2);
        }

        // Type 1 is the entry animation.
        @Override
        public void onInAnim() {
            onClickAnim(1);
        }

        // Type 3 is the group animation.
        @Override
        public void onGroupAnim() {
            onClickAnim(3);
        }

        // Only for a new caption: opens the subtitle panel at type 5.
        @Override
        public void onTextAnim(boolean isNew) {
            if (isNew) {
                onClickText(5);
            }
        }

        // In watermark mode, with the watermark panel shown, the panel deletes its own item;
        // otherwise the host deletes the selection.
        @Override
        public void onDelete() {
            if (mWatermarkAddFragment != null && mCurrentFragment instanceof WatermarkAddFragment
                    && mEditDataHandler.getEditMode() == EditStaticCode.MODE_WATERMARK) {
                mWatermarkAddFragment.onDelete();
            } else {
                mListener.onDelete();
            }
        }

        // Uses getCurrent(false). Only an item that implements ITracker opens the panel; anything
        // else is ignored.
        @Override
        public void onTrack() {
            // 动态追踪详情页
            if (mTrackFragment == null) {
                mTrackFragment = TrackFragment.newInstance();
            }
            Object current = mListener.getCurrent(false);
            if(current instanceof ITracker) {
                mTrackFragment.setTracker((ITracker) current);
                changeFragment(mTrackFragment);
            }
        }

        // Main track rotation goes to the host and picture in picture rotation to the PIP handler;
        // other modes ignore it.
        @Override
        public void onRotate() {
            int editMode = mEditDataHandler.getEditMode();
            if (editMode == EditStaticCode.MODE_SPINDLE) {
                mListener.onRotate();
            } else if (editMode == EditStaticCode.MODE_PIP) {
                mPIPHandler.setAngle();
            }
        }

        // Horizontal mirror: picture in picture items flip through the PIP handler, and every
        // other mode mirrors through the host.
        @Override
        public void onMirrorH() {
            if (mEditDataHandler.getEditMode() == EditStaticCode.MODE_PIP) {
                mPIPHandler.onFlipHorizontal();
            } else {
                mListener.onMirror(true);
            }
        }

        // Vertical mirror acts only in main track and picture in picture modes.
        @Override
        public void onMirrorV() {
            int editMode = mEditDataHandler.getEditMode();
            if (editMode == EditStaticCode.MODE_SPINDLE) {
                mListener.onMirror(false);
            } else if (editMode == EditStaticCode.MODE_PIP) {
                mPIPHandler.onFlipVertical();
            }
        }

        // For a collage, a new one-media scene is built from the media's path with its clip
        // rectangles and tag. A size lock stops the crop after the scene is built. The result
        // returns under CODE_FOR_COLLAGE_EDIT, through the host on a pad or the crop activity on a
        // phone.
        @Override
        public void onCrop() {
            int editMode = mEditDataHandler.getEditMode();
            if (editMode == EditStaticCode.MODE_SPINDLE) {
                mListener.onCrop();
            } else if (editMode == EditStaticCode.MODE_PIP) {
                if (mListener.getCurrent() == null) {
                    return;
                }
                Scene scene = VirtualVideo.createScene();
                try {
                    MediaObject mediaObject = ((CollageInfo) mListener.getCurrent()).getMediaObject();

                    MediaObject object = new MediaObject(mediaObject.getMediaPath());
                    object.setClipRectF(mediaObject.getClipRectF());
                    object.setClipRect(mediaObject.getClipRect());
                    if (mediaObject.getTag() != null) {
                        object.setTag(mediaObject.getTag());
                    }
                    scene.addMedia(object);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
                if (mPIPHandler.isLockSize()) {
                    onToast(mContext.getString(R.string.locking_size_prompt));
                    return;
                }
                if (isPad) {
                    mListener.onPIPCrop(scene, mPIPHandler.isLockAngle(), EditStaticCode.CODE_FOR_COLLAGE_EDIT);
                } else {
                    CropRotateMirrorActivity.onCropEdit(mContext, scene, mPIPHandler.isLockAngle(), EditStaticCode.CODE_FOR_COLLAGE_EDIT);
                }

            }
        }

        // Switching away from picture in picture is left to the host with false; onSwitchSpindle
        // passes true.
        @Override
        public void onSwitchPIP() {
            // 切换画中画
            mListener.onSwitch(false);
        }

        // On a phone a picture in picture video is replaced with its current length in ms passed
        // as the required length, while an image is replaced with no length.
        @Override
        public void onReplace() {
            if (isPad) {
                mListener.onReplace();
            }else {
                int editMode = mEditDataHandler.getEditMode();
                // 替换媒体
                if (editMode == EditStaticCode.MODE_SPINDLE) {
                    mListener.onReplace();
                } else if (editMode == EditStaticCode.MODE_PIP) {
                    CollageInfo current = (CollageInfo) mListener.getCurrent();
                    MediaObject object = current.getMediaObject();
                    boolean canCrop = object.getMediaType() == MediaType.MEDIA_VIDEO_TYPE;
                    if (canCrop) {
                        SelectMediaActivity.replaceMedia(mContext, 0, false, Utils.s2ms(object.getDuration()), EditStaticCode.CODE_FOR_COLLAGE_REPLACE, true);
                    } else {
                        SelectMediaActivity.replaceMedia(mContext, 0, false, EditStaticCode.CODE_FOR_COLLAGE_REPLACE, true);
                    }
                }
            }
        }

        @Override
        public void onNewFilter() {
            addFilter();
        }

        @Override
        public void onNewAdjust() {
            addAdjust();
        }

        // Sticker modes, picture in picture and the main track each give the alpha panel a
        // different target.
        @Override
        public void onAlpha() {
            if (mAlphaFragment == null) {
                mAlphaFragment = AlphaFragment.newInstance();
            }
            int editMode = mEditDataHandler.getEditMode();
            if (editMode == EditStaticCode.MODE_STICKER || editMode == EditStaticCode.MODE_TEXT_STICKER) {
                mAlphaFragment.setSticker((StickerInfo) mListener.getCurrent());
            } else if (editMode == EditStaticCode.MODE_PIP) {
                mAlphaFragment.setPip((CollageInfo) mListener.getCurrent());
            } else {
                mAlphaFragment.switchScene();
            }

            changeFragment(mAlphaFragment);
        }

        // The same panel serves both beauty and its other form; isBeauty selects which.
        @Override
        public void onBeauty(boolean isBeauty) {

            if (mBeautyFragment == null) {
                mBeautyFragment = BeautyFragment.newInstance();
            }
            if (mEditDataHandler.getEditMode() == EditStaticCode.MODE_PIP) {
                mBeautyFragment.setPIPObject((CollageInfo) mListener.getCurrent());
            } else  {
                mBeautyFragment.switchScene();
                mListener.onEditMode();
            }
            mBeautyFragment.setmIsBeauty(isBeauty);
            changeFragment(mBeautyFragment);
        }

        // Only audio and picture in picture targets are set; other modes open the panel with its
        // last target.
        @Override
        public void onVoiceChanger() {
            if (mVoiceChangerFragment == null) {
                mVoiceChangerFragment = VoiceChangerFragment.newInstance();
            }
            int editMode = mEditDataHandler.getEditMode();
            if (editMode == EditStaticCode.MODE_AUDIO) {
                mVoiceChangerFragment.setMusic((SoundInfo) mListener.getCurrent());
            } else if (editMode == EditStaticCode.MODE_PIP) {
                mVoiceChangerFragment.setCollageInfo((CollageInfo) mListener.getCurrent());
            }
            changeFragment(mVoiceChangerFragment);
        }

        // Copy follows split: picture in picture items through the PIP handler, other items
        // through the host.
        @Override
        public void onCopy() {
            if (mEditDataHandler.getEditMode() == EditStaticCode.MODE_PIP) {
                if (!mPIPHandler.onCopy())
                    onToast(mContext.getString(R.string.error_copy_no));
            } else {
                mListener.onCopy();
            }
        }

        @Override
        public void onBatchEdit() {
            onBatch();
        }

        @Override
        public void onUnifiedSetting(int type) {
            onUnifiedSettingDialog(type);
        }

        // Picture in picture and audio use the selected item; other modes enter edit mode and use
        // the current scene.
        @Override
        public void onNoise() {
            if (mNoiseFragment == null) {
                mNoiseFragment = NoiseFragment.newInstance();
            }
            int editMode = mEditDataHandler.getEditMode();
            if (editMode == EditStaticCode.MODE_PIP) {
                mNoiseFragment.setCollageInfo((CollageInfo) mListener.getCurrent());
            } else if (editMode == EditStaticCode.MODE_AUDIO) {
                mNoiseFragment.setSoundInfo((SoundInfo) mListener.getCurrent());
            } else {
                mListener.onEditMode();
                mNoiseFragment.setScene(mVideoListener.getCurrentScene());
            }
            changeFragment(mNoiseFragment);
        }

        // The first media's tag must be a VideoOb. Its picture opens in ExtPhotoActivity under
        // CODE_FOR_EDIT_TEXT.
        @Override
        public void onText() {
            VideoOb videoOb = (VideoOb) mVideoListener.getCurrentScene().getAllMedia().get(0).getTag();
            ExtPhotoActivity.editTextPic(mContext, videoOb.getExtpic(), EditStaticCode.CODE_FOR_EDIT_TEXT);
        }

        @Override
        public void onUpsideDown() {
            mListener.onUpsideDown();
        }

        // A picture in picture freeze is done by the PIP handler and a refusal is reported; other
        // modes open the freeze panel.
        @Override
        public void onFreeze() {
            if (mEditDataHandler.getEditMode() == EditStaticCode.MODE_PIP) {
                if (!mPIPHandler.onFreeze())
                    onToast(mContext.getString(R.string.error_freeze_no));

            } else {
                addFreeze();
            }


        }

        // The collage album visibility is updated even when adding is refused.
        @Override
        public void onSoundEffects() {
            OnCollaageListener.setPipAlbumVisibility();
            if (mListener.isCanAdd()) {
                if (mSoundFragment == null) {
                    mSoundFragment = SoundFragment.newInstance(mUIConfig.soundTypeUrl, mUIConfig.soundUrl);
                }

                changeFragment(mSoundFragment);
            }
        }

        // A phone opens the music panel without the entry animation, and a pad with it.
        @Override
        public void onMusicMany() {
            if (mListener.isCanAdd()) {
                if (mMusicFragment == null) {
                    mMusicFragment = MusicFragment.newInstance(mUIConfig.soundTypeUrl, mUIConfig.soundUrl, mUIConfig.mCloudAuthorizationInfo);
                }
                OnCollaageListener.setPipAlbumVisibility();
                if (isPad) {
                    changeFragment(mMusicFragment);
                } else {
                    changeFragment(mMusicFragment,true, false);
                }

            }
        }


        // On a phone the picked video returns under CODE_FOR_EXTRACT_MUSIC, which onActivityResult
        // turns into a trim.
        @Override
        public void onExtractMusic() {
			if (isPad) {
				OnCollaageListener.onExtractMusic();

			} else {
				SelectMediaActivity.extractMusic(mContext, EditStaticCode.CODE_FOR_EXTRACT_MUSIC);

			}
        }

        @Override
        public void onKadian() {
            // The beat points are a music's: with no sound picked the first music is picked; with
            // none the panel stays shut.
            if (!(mListener.getCurrent() instanceof SoundInfo) && !mEditDataHandler.getMusicList().isEmpty()) {
                mVideoListener.onSelectData(mEditDataHandler.getMusicList().get(0).getId());
            }
            if (!(mListener.getCurrent() instanceof SoundInfo)) {
                onToast(mContext.getString(R.string.error_music_none));
                return;
            }
            if (mKadianFragment == null) {
                mKadianFragment = KadianFragment.newInstance();
            }
            // Time data is fetched after the selection above, so it belongs to the sound now
            // chosen.
            if (mListener.getCurrent() != null) {
                mKadianFragment.setTimeDataInfo((TimeDataInfo) mListener.getCurrentTimeData());
            }
            changeFragment(mKadianFragment);
        }

        // The record listener is replaced with empty callbacks on every open.
        @Override
        public void onAudio() {
            OnCollaageListener.setPipAlbumVisibility();
            if (mListener.isCanAdd()) {
                if (mAudioFragment == null) {
                    mAudioFragment = AudioFragment.newInstance();
                }
                mAudioFragment.setOnAudioListener(new AudioFragment.OnAudioListener() {
                    @Override
                    public void onStartRecord() {

                    }

                    @Override
                    public void onStopRecord(boolean isRecord) {

                    }
                });
                changeFragment(mAudioFragment);
            }
        }

        @Override
        public void onNewText() {
            addText();
        }

        // Open caption edits are committed first. A muted project gets a prompt instead of the
        // dialog, and a null scene list gets an error.
        @Override
        public void onIdentifySubtitles() {
            saveSub();
            if (mVideoListener.getSceneList() != null) {
                if (mEditDataHandler.isMute()) {
                    onToast(mContext.getString(R.string.auto_prompt));
                } else {
                    onIdentifyDialog();
                }
            } else {
                onToast(mContext.getString(R.string.error_scene_none));
            }
        }

        // Lyrics are recognised from all music items; with none, an error message is shown.
        @Override
        public void onIdentifyLyrics() {
            saveSub();
            if (mEditDataHandler.getMusicList().size() > 0) {
                mTextHandler.aiIdentifyLyrics(mEditDataHandler.getMusicInfoList());
            } else {
                onToast(mContext.getString(R.string.error_identify_lyrics_no));
            }
        }

        // Commits open caption edits before the sticker panel opens.
        @Override
        public void onNewSticker() {
            saveSub();
            addSticker();
        }

        // The menu's own edit entry. For text and sticker mode it chooses by the current item's
        // class, and the mosaic branch reads getCurrent(false).
        @Override
        public void onEdit() {

            int mode = mEditDataHandler.getEditMode();
            if (mode == EditStaticCode.MODE_TEXT_STICKER) {
                // 编辑贴纸或字幕模板
                Object current = mListener.getCurrent();
                if (current instanceof StickerInfo) {
                    onEditSticker();
                } else if (current instanceof WordTemplateInfo) {
                    onEditSubtitleTemplate(false);
                }
            } else if (mode == EditStaticCode.MODE_MOSAIC) {
                if (mOSDFragment == null) {
                    mOSDFragment = OSDFragment.newInstance();
                }
                MOInfo data = (MOInfo) mListener.getCurrent(false);
                mEditDataHandler.setEditMode(EditStaticCode.MODE_MOSAIC);
                if (data.getName().contains(mContext.getString(R.string.osd_rb_osd))) {
                    return;
                }
                mOSDFragment.setMosaic(data.getStyleId() == DewatermarkObject.Type.mosaic.ordinal());
                mOSDFragment.setCurrentInfo(data);
                changeFragment(mOSDFragment);

            } else if (mode == EditStaticCode.MODE_EFFECT) {
                if (mEffectsFragment == null) {
                    mEffectsFragment = EffectsFragment.newInstance( mUIConfig.mResTypeUrl,mUIConfig.getEffectUrl(),mUIConfig.mMinVerEffect);
                }
                mEffectsFragment.setEffectInfo((EffectInfo) mListener.getCurrent());
                changeFragment(mEffectsFragment);
            }
        }

        // Opens the subtitle panel's style editing for an existing caption.
        @Override
        public void onTextStyle() {
            onEditText(false);
        }

        // The current item must be a caption; onTemplateTextToSpeech handles templates.
        @Override
        public void onTextToSpeech() {
            onClickTextToSpeech((WordInfoExt) mListener.getCurrent(), null);
        }

        @Override
        public void onTemplateTextToSpeech() {
            onClickTextToSpeech(null, (WordTemplateInfo) mListener.getCurrent());
        }

        // Colour, flower and alignment open the subtitle panel at types 1, 3 and 4.
        @Override
        public void onTextColor() {
            onClickText(1);
        }

        @Override
        public void onTextFlower() {
			onClickText(3);
        }

        @Override
        public void onTextAlign() {
            onClickText(4);
        }

        @Override
        public void onNewPIP() {
            addPIP();
        }

        // On a pad, a pending item in the drag handler is saved and the data marked changed before
        // switching, unless the mosaic panel is the visible one. The mode becomes watermark, and
        // on a phone the container is raised by 74dp until onCancelThree restores it.
        @Override
        public void onAddWatermark() {
            // 编辑水印
            if (isPad) {
                if (mCurrentFragment == null || mCurrentFragment != mOSDFragment || !mOSDFragment.isVisible()) {
                    EditDragHandler dragHandle = mListener.getDragHandle();
                    if (dragHandle.mMOInfo != null) {
                        dragHandle.onSave();
                        mEditDataHandler.onChange(true);
                    }
                }
            }
            if (mWatermarkAddFragment == null) {
                mWatermarkAddFragment = WatermarkAddFragment.newInstance();
            }
            mWatermarkAddFragment.setWatermarkListener(new WatermarkAddFragment.OnWatermarkListener() {
                @Override
                public void onDelete() {
                    // 回到水印主菜单 删除水印
                    mMenuFragment.watermark(false);
                }

                @Override
                public void onAdd() {
                    // 回到水印主菜单 添加水印
                    mMenuFragment.watermark(true);
                }

                @Override
                public void onBack() {
                    // 取消水印
                    mMenuFragment.onBackPressed();
                }

                @Override
                public void onAddWatermark() {
                    OnCollaageListener.onAddWatermark();
                }
            });
            mEditDataHandler.setEditMode(EditStaticCode.MODE_WATERMARK);
            mWatermarkAddFragment.init();
            if (!isPad) {
                RelativeLayout.LayoutParams llft = (RelativeLayout.LayoutParams) mLlContainer.getLayoutParams();
                llft.bottomMargin = CoreUtils.dip2px(mContext, 74);
                mLlContainer.setLayoutParams(llft);
            }
            changeFragment(mWatermarkAddFragment);
        }

        // Passed to the watermark add panel only if it exists.
        @Override
        public void onWatermark() {
            if (mWatermarkAddFragment != null) {
                mWatermarkAddFragment.onWatermark();
            }
        }

        @Override
        public void onWatermarkPosition() {
            if (mWatermarkAddFragment != null) {
                mWatermarkAddFragment.onPosition();
            }
        }

        @Override
        public void onWatermarkReplace() {
            if (mWatermarkAddFragment != null) {
                mWatermarkAddFragment.onReplace();
            }
        }

        // With the OSD panel already visible, blur is added in place through onPadAdd. Otherwise
        // the panel opens empty in blur form. A refused add is only logged.
        @Override
        public void onBlur() {
            if (mListener.isCanAdd()) {
                if (mCurrentFragment != null && mCurrentFragment == mOSDFragment && mOSDFragment.isVisible()) {
                    mOSDFragment.setMosaic(false);
                    mEditDataHandler.setEditMode(EditStaticCode.MODE_MOSAIC);
                    mOSDFragment.onPadAdd(false);
                } else {
                    if (mOSDFragment == null) {
                        mOSDFragment = OSDFragment.newInstance();
                    }
                    mOSDFragment.setCurrentInfo(null);
                    mOSDFragment.setMosaic(false);
                    mEditDataHandler.setEditMode(EditStaticCode.MODE_MOSAIC);
                    changeFragment(mOSDFragment);
                }
            } else {
                Log.e(TAG, "onMosaic: " + mOSDFragment);
            }
        }

        // The mosaic twin of onBlur; the only differences are the mosaic flag and the onPadAdd
        // argument.
        @Override
        public void onMosaic() {
            if (mListener.isCanAdd()) {
                if (mCurrentFragment != null && mCurrentFragment == mOSDFragment && mOSDFragment.isVisible()) {
                    mOSDFragment.setMosaic(true);
                    mEditDataHandler.setEditMode(EditStaticCode.MODE_MOSAIC);
                    mOSDFragment.onPadAdd(true);
                } else {
                    if (mOSDFragment == null) {
                        mOSDFragment = OSDFragment.newInstance();
                    }
                    mOSDFragment.setCurrentInfo(null);
                    mOSDFragment.setMosaic(true);
                    mEditDataHandler.setEditMode(EditStaticCode.MODE_MOSAIC);
                    changeFragment(mOSDFragment);
                }
            } else {
                Log.e(TAG, "onMosaic: " + mOSDFragment);
            }
        }

        // Sets mosaic mode, then creates and selects a new watermark removal item through addOSD.
        @Override
        public void onDeleteWatermark() {
            mEditDataHandler.setEditMode(EditStaticCode.MODE_MOSAIC);
            addOSD();
        }

        // Needs a current collage. The undo step is saved after the panel opens.
        @Override
        public void onMixedMode() {
            if (mMixedModeFragment == null) {
                mMixedModeFragment = MixedModeFragment.newInstance();
            }
            if (mListener.getCurrent() == null) return;
            mMixedModeFragment.setMediaObject(((CollageInfo) mListener.getCurrent()).getMediaObject());
            changeFragment(mMixedModeFragment);
            mVideoListener.getParamHandler().onSaveStep(mContext.getString(R.string.edit_menu_mixed_mode), EditStaticCode.MODE_PIP);

        }

        // When the panel changes a collage's layer, its listener finds that collage's index by id,
        // or -1 if it is gone, then restarts the data view and selects that index.
        @Override
        public void onLevel() {
            if (mLevelFragment == null) {
                mLevelFragment = LevelFragment.newInstance();
            }
            mLevelFragment.setCollageInfo(((CollageInfo) mListener.getCurrent()));
            mLevelFragment.setLevelListener(id -> {
                ArrayList<CollageInfo> collageList = mEditDataHandler.getCollageList();
                int index = -1;
                CollageInfo info;
                for (int i = 0, size = collageList.size(); i < size; i++) {
                    info = collageList.get(i);
                    if (info.getId() == id) {
                        index = i;
                        break;
                    }
                }
                DataGroupView dataView = mListener.getDataView();
                if(dataView != null) {
                    dataView.start(mEditDataHandler, null);
                    dataView.setIndex(index);
                }
            });
            changeFragment(mLevelFragment);
        }

        @Override
        public void onSwitchSpindle() {
            mListener.onSwitch(true);
        }

        // Main track cutout uses the scene's first media; a picture in picture cutout needs a
        // current collage. Both end in the cutout panel through the handlers' callbacks.
        @Override
        public void onCutout() {
            int editMode = mEditDataHandler.getEditMode();
            if (editMode == EditStaticCode.MODE_SPINDLE) {
                mCutoutHandler.onCutout(mVideoListener.getCurrentScene().getAllMedia().get(0));
            } else if (editMode == EditStaticCode.MODE_PIP) {
                if (mListener.getCurrent() == null) return;
                mPIPHandler.onCutout((((CollageInfo) mListener.getCurrent()).getMediaObject()));
            }
        }

        // The loading callback is given only when the panel is created.
        @Override
        public void onMatting() {
            int editMode = mEditDataHandler.getEditMode();
            if (mMattingFragment == null){
                mMattingFragment = MattingFragment.newInstance();
                mMattingFragment.setILoading(mILoading);
            }
            if (editMode == EditStaticCode.MODE_SPINDLE) {
                mMattingFragment.switchScene();
            }else if(editMode == EditStaticCode.MODE_PIP){
                mMattingFragment.setPip(mListener.getCurrentCollage());
            }
            changeFragment(mMattingFragment);
        }

        // The drag handler and border line are given on every open. Modes other than main track
        // and picture in picture open nothing.
        @Override
        public void onMask() {
            int editMode = mEditDataHandler.getEditMode();
            if (mMaskFragment == null) {
                mMaskFragment = MaskFragment.newInstance();
            }
            mMaskFragment.setDrag(mListener.getDragHandle(), mDragBorderLineView);
            if (editMode == EditStaticCode.MODE_SPINDLE) {
                mMaskFragment.switchScene();
                mListener.hideDrag();
                mListener.onEditMode();
                changeFragment(mMaskFragment);
            } else if (editMode == EditStaticCode.MODE_PIP) {
                mPIPHandler.hideDragView();
                mMaskFragment.setCollageInfo((CollageInfo) mListener.getCurrent());
                changeFragment(mMaskFragment);
            }
        }

        // Works like onMask, with the VR panel taking the collage's media.
        @Override
        public void onPanorama() {
            int editMode = mEditDataHandler.getEditMode();
            if (mVRFragment == null) {
                mVRFragment = VRFragment.newInstance();
            }
            if (editMode == EditStaticCode.MODE_SPINDLE) {
                mVRFragment.switchScene();
                mListener.hideDrag();
                mListener.onEditMode();
                changeFragment(mVRFragment);
            } else if (editMode == EditStaticCode.MODE_PIP) {
                mPIPHandler.hideDragView();
                mVRFragment.setMediaObject(((CollageInfo) mListener.getCurrent()).getMediaObject());
                changeFragment(mVRFragment);
            }
        }

        @Override
        public void onNewEffect() {
            addEffect();
        }

        @Override
        public void onNewDoodle() {
            addDoodle();
        }

        @Override
        public void onDoodle() {
            if (mDoodleNewFragment == null) {
                mDoodleNewFragment = DoodleNewFragment.newInstance();
            }
            changeFragment(mDoodleNewFragment);
        }

        // On a pad the filter panel opens with its target set here; on a phone changeFilter(null)
        // opens it animated.
        @Override
        public void onFilter() {

            if (isPad) {
                if (mFilterFragment == null) {
                    mFilterFragment = FilterFragment.newInstance(mUIConfig.mResTypeUrl, mUIConfig.filterUrl, mUIConfig.mMinVerFilter, false);
                }
                int editMode = mEditDataHandler.getEditMode();
                if (editMode == EditStaticCode.MODE_PIP) {
                    mFilterFragment.setPipObject(((CollageInfo) mListener.getCurrent()).getMediaObject());
                } else if (editMode == EditStaticCode.MODE_FILTER) {
                    mFilterFragment.setFilterInfo((FilterInfo) mListener.getCurrent());
                } else if (editMode == EditStaticCode.MODE_SPINDLE) {
                    mListener.onEditMode();
                }
                changeFragment(mFilterFragment);
            } else {
                changeFilter(null);
            }
        }

        // In filter mode with no current item, a pad opens nothing while a phone opens the panel
        // empty.
        @Override
        public void onAdjust() {
            if (mToningFragment == null) {
                mToningFragment = ToningFragment.newInstance(false);
                mToningFragment.setOnClickFASwitch(new FilterFragment.OnClickFASwitch() {
                    @Override
                    public void onFilter(FilterInfo info) {
                        if (mCurrentFragment instanceof FilterFragment) {
                            return;
                        }
                        changeFilter(info);
                    }

                    @Override
                    public void onAdjust(FilterInfo menu) {
                        if (mCurrentFragment instanceof ToningFragment) {
                            return;
                        }
                        changAdjust(menu);
                    }
                });
            }
            if (mEditDataHandler.getEditMode() == EditStaticCode.MODE_PIP) {
                if (mListener.getCurrent() == null) {
                    return;
                }
                mToningFragment.setPIP(((CollageInfo) mListener.getCurrent()).getMediaObject());
            } else if (mEditDataHandler.getEditMode() == EditStaticCode.MODE_FILTER) {
                if (mListener.getCurrent() == null) {
                    if (isPad) {
                        return;
                    }
                } else {
                    FilterInfo menu = (FilterInfo) mListener.getCurrent();
                    if (menu.getMediaParamImp() != null) {
                        mToningFragment.setFilterInfo(menu);
                    }
                }
            } else if (mEditDataHandler.getEditMode() == EditStaticCode.MODE_SPINDLE) {
                mListener.onEditMode();
                mToningFragment.setSceneFilter();
            }
            changeFragment(mToningFragment);
        }

        // Reports the new proportion to the host, if there is one.
        @Override
        public void onProportion(float proportion) {
            if (mListener != null) {
                mListener.onProportionChanged(proportion);
            }
        }

        // Mode 0 colour, 1 style and 2 blur each use their own panel; only the style one gets the
        // collage listener.
        @Override
        public void onCanvasColor() {
            if (mCanvasFragmentColor == null) {
                mCanvasFragmentColor = CanvasFragment.newInstance(mUIConfig.backgroundUrl);
            }
            mCanvasFragmentColor.setMode(0);
            mCanvasFragmentColor.switchScene();
            changeFragment(mCanvasFragmentColor);
        }

        @Override
        public void onCanvasStyle() {
            if (mCanvasFragmentStyle == null) {
                mCanvasFragmentStyle = CanvasFragment.newInstance(mUIConfig.backgroundUrl);
            }
            mCanvasFragmentStyle.setMode(1);
            mCanvasFragmentStyle.switchScene();
            mCanvasFragmentStyle.setOnCollageListener(OnCollaageListener);
            changeFragment(mCanvasFragmentStyle);
        }

        @Override
        public void onCanvasBlurry() {
            if (mCanvasFragmentBlurry == null) {
                mCanvasFragmentBlurry = CanvasFragment.newInstance(mUIConfig.backgroundUrl);
            }
            mCanvasFragmentBlurry.setMode(2);
            mCanvasFragmentBlurry.switchScene();
            changeFragment(mCanvasFragmentBlurry);
        }

        // The current item must be a sound.
        @Override
        public void onAudioDilute() {
            if (mDiluteFragment == null) {
                mDiluteFragment = AudioDiluteFragment.newInstance();
            }
            mDiluteFragment.setSoundInfo((SoundInfo) mListener.getCurrent());
            changeFragment(mDiluteFragment);
        }

        @Override
        public CollageInfo getCurrentCollage() {
            return mListener.getCurrentCollage();
        }

        @Override
        public Object getCurrent() {
            return mListener.getCurrent();
        }

        // For a collage, the undo step is saved, the person segmentation runs on its media, and
        // then the draft is saved. Other modes hand the work to the host.
        @Override
        public void onSegmentPerson() {

            if (mEditDataHandler.getEditMode() == EditStaticCode.MODE_PIP) {
                MediaObject pipMedia = mPIPHandler.getPipMedia();
                if (pipMedia != null) {
                    mVideoListener.getParamHandler().onSaveStep(mContext.getString(R.string.edit_menu_segment_person), EditStaticCode.MODE_PIP);
                    AnalyzerManager.getInstance().keyingSegment(mContext, pipMedia);
                    mVideoListener.getParamHandler().onSaveDraft(EditStaticCode.MODE_PIP);
                }
            } else {
               mListener.onSegmentPerson();
            }
        }

        // The reversal finishes through a callback. The caller's callback and the draft save run
        // only on success, while the undo step is saved before starting.
        @Override
        public void onSegmentReverse(SegmentReverseCallBack callBack) {
            if (mEditDataHandler.getEditMode() == EditStaticCode.MODE_PIP) {

            MediaObject pipMedia = mPIPHandler.getPipMedia();
                if(pipMedia != null) {
                    mVideoListener.getParamHandler().onSaveStep(mContext.getString(R.string.edit_menu_segment_reverse), EditStaticCode.MODE_PIP);
                    SegmentReverseHelper.reverse(pipMedia, mVideoListener, mILoading, result -> {
                        if(result) {
                            callBack.onResult(pipMedia);
                            mVideoListener.getParamHandler().onSaveDraft(EditStaticCode.MODE_PIP);
                        }
                    });
                }

            }else{
                mListener.onSegmentReverse(callBack);
            }
        }

        // In effect mode the effects panel is saved before the role panel opens. In picture in
        // picture mode the collage's scene binding is toggled while it is out of the editor, then
        // it is inserted back.
        @Override
        public void onRole() {
            int editMode = mEditDataHandler.getEditMode();
            if (editMode == EditStaticCode.MODE_TEXT_STICKER){
                mListener.onRole();
            }else if (editMode == EditStaticCode.MODE_EFFECT) {
                if (mEffectsFragment != null){
                    mEffectsFragment.onSave();
                }
                if (mRoleFragment == null) {
                    mRoleFragment = RoleFragment.newInstance();
                }
                mRoleFragment.setEffectInfo((EffectInfo) mListener.getCurrent());
                changeFragment(mRoleFragment);
            } else if (editMode == EditStaticCode.MODE_PIP) {
                CollageInfo current = mListener.getCurrentCollage();
                if (current != null) {
                    DataManager.removeCollage(mVideoListener.getEditorVideo(), current);
                    if (!current.isBindScene()) {
                        List<Scene> scene = mVideoListener.getSceneList();
                        Scene hasScene = null;
                        // Finds the scene whose span holds the collage start. With scenes of 3 s,
                        // 4 s and 2 s and a start of 5000 ms, the spans are 0 to 3 and 3 to 7, so
                        // the second scene is chosen; a start past the end gives null.
                        float bindStart = Utils.ms2s(current.getStart());
                        float duration = 0;
                        for (Scene scene1 : scene) {
                            if (duration <= bindStart && scene1.getDuration() + duration > bindStart) {
                                hasScene = scene1;
                                break;
                            }
                            duration += scene1.getDuration();
                        }
                        current.setBindScene(hasScene);
                    } else {
                        current.setBindScene(null);
                    }
                    DataManager.upInsertCollage(mVideoListener.getEditorVideo(), current);
                }
            }
        }

        @Override
        public void onSubtitleTemplate() {
            saveSub();
            onEditSubtitleTemplate(true);
        }

        // Only picture in picture, with a collage, and main track open the panel; other modes
        // return.
        @Override

        public void onPictureDuration() {
            if (mPictureDurationFragment == null) {
                mPictureDurationFragment = PictureDurationFragment.newInstance();
            }
            if (mEditDataHandler.getEditMode() == EditStaticCode.MODE_PIP) {
                if (mListener.getCurrent() == null) {
                    return;
                }
                mPictureDurationFragment.setCollageInfo((CollageInfo) mListener.getCurrent());
            } else if (mEditDataHandler.getEditMode() == EditStaticCode.MODE_SPINDLE) {
                mPictureDurationFragment.switchScene();
            } else {
                return;
            }
            changeFragment(mPictureDurationFragment);
        }

        // morph 2 turns morphing off and 1 turns it on, both through the PIP handler in picture in
        // picture mode. 0 shows a cached dialog whose confirm passes 0 to the host.
        @Override
        public void onMorph(int morph) {
            if (morph == 2) {
                if (mEditDataHandler.getEditMode() == EditStaticCode.MODE_PIP) {
                    mPIPHandler.getDragView().setMorphEnabled(false);
                } else {
                    mListener.onMorph(morph);
                }
            } else if (morph == 1) {
                if (mEditDataHandler.getEditMode() == EditStaticCode.MODE_PIP) {
                    onPipMorph();
                } else {
                    mListener.onMorph(morph);
                }
            } else if (morph == 0) {
                if (mMorphDialog == null) {
                    mMorphDialog = new MorphDialog.Builder(mContext)
                            .setListener(new MorphDialog.OnClickListener() {

                                @Override
                                public void onSure() {
                                    mMorphDialog.dismiss();
                                    mListener.onMorph(morph);
                                }

                                @Override
                                public void onCancel() {
                                    mMorphDialog.dismiss();
                                }

                                @Override
                                public void onPrompt() {
                                    showTipDialog();
                                }
                            })
                            .create();
                }
                mMorphDialog.show();
            }
        }

        // Audio and picture in picture use the selected item; other modes enter edit mode and use
        // the current scene.
        @Override
        public void onEqualizer() {
            if (mEqualizerFragment == null) {
                mEqualizerFragment = EqualizerFragment.newInstance();
            }
            int editMode = mEditDataHandler.getEditMode();
            if (editMode == EditStaticCode.MODE_AUDIO) {
                mEqualizerFragment.setSoundInfo((SoundInfo) mListener.getCurrent());
            } else if (editMode == EditStaticCode.MODE_PIP) {
                mEqualizerFragment.setCollageInfo(mListener.getCurrentCollage());
            } else {
                mListener.onEditMode();
                mEqualizerFragment.setScene(mVideoListener.getCurrentScene());
            }
            changeFragment(mEqualizerFragment);
        }

        // Other modes open the panel with its last target.
        @Override
        public void onBlurry() {
            if (mBlurryFragment == null) {
                mBlurryFragment = BlurryFragment.newInstance();
            }
            int editMode = mEditDataHandler.getEditMode();
            if (editMode == EditStaticCode.MODE_SPINDLE) {
                mBlurryFragment.switchScene();
            } else if (editMode == EditStaticCode.MODE_PIP) {
                mBlurryFragment.setCollage(mListener.getCurrentCollage());
            }

            changeFragment(mBlurryFragment);
        }

        // True when the target media is shown by its rectangle. Without a collage in picture in
        // picture mode, and in other modes, it is false.
        @Override
        public boolean isMorph() {
            if (mEditDataHandler.getEditMode() == EditStaticCode.MODE_PIP) {
                if (mListener.getCurrentCollage() != null)
                    return mListener.getCurrentCollage().getMediaObject().isShowByRectF();
            } else if (mEditDataHandler.getEditMode() == EditStaticCode.MODE_SPINDLE) {
                return mVideoListener.getCurrentScene().getAllMedia().get(0).isShowByRectF();
            }
            return false;
        }

        @Override
        public void audioSeparate() {
            mListener.audioSeparate();
        }

        // Slides the panel out and hides it only when the animation ends.
        @Override
        public void onHideFragment() {
            Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.slide_left_to_right);
            mRoot.findViewById(R.id.ll_menu_fragment).startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    hideFragment();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        @Override
        public void particle() {
            if (mParticleFragment == null) {
                mParticleFragment = ParticleFragment.newInstance();
            }
            changeFragment(mParticleFragment);
        }

        // At most one panel gets the position: batch captions in text mode, else the beat panel in
        // audio mode, else the audio panel while it is shown.
        @Override
        public void onGetCurrentPosition(float position) {
            int editMode = mEditDataHandler.getEditMode();
            if (mBacthEditFragment != null && editMode == EditStaticCode.MODE_TEXT_STICKER) {
                // 获取当前时间
                mBacthEditFragment.onGetCurrentPosition(position);
            } else if (mKadianFragment != null && editMode == EditStaticCode.MODE_AUDIO) {
                mKadianFragment.onGetCurrentPosition(position);
            } else if(mAudioFragment != null && mCurrentFragment instanceof AudioFragment){
                mAudioFragment.onGetCurrentPosition(position);
            }
        }

        @Override
        public void setPopupHide() {
            mListener.setPopupHide();
        }

        // Picture in picture gives the collage; any other mode uses the scene.
        @Override
        public void onAntiShake() {
            if (mShakeFragment == null){
                mShakeFragment = ShakeFragment.newInstance();
            }
            if(mEditDataHandler.getEditMode() == EditStaticCode.MODE_PIP){
                mShakeFragment.setCollageInfo((CollageInfo) mListener.getCurrent());
            }else {
                mShakeFragment.switchScene();
            }
            changeFragment(mShakeFragment);

        }

        // Uses getCurrent(true). An MOInfo of type 9 adds a mosaic or a blur by its mask flag, and
        // type 999 adds another watermark removal. Graffiti and doodle items reopen their panels.
        @Override
        public void onAdd3() {
            Object current = mListener.getCurrent(true);

            if(current instanceof MOInfo){
                MOInfo mo = (MOInfo) current;
                int type = mo.getType();
                if(type == 9){
                    if(mo.isMask()){
                        onMosaic();
                    }else {
                        onBlur();
                    }
                }else if(type == 999) {
                    onDeleteWatermark();
                }
            }else if(current instanceof GraffitiInfo){
                if (mDoodleFragment == null)
                    mDoodleFragment = DoodleFragment.newInstance();
                mDoodleFragment.setDoodleView((DoodleView) mRoot.findViewById(R.id.doodleView));
                changeFragment(mDoodleFragment);
            }else if(current instanceof DoodleInfo){
                if (mDoodleNewFragment == null){
                    mDoodleNewFragment = DoodleNewFragment.newInstance();
                }
                changeFragment(mDoodleNewFragment);
            }
        }

        @Override
        public void offsetTime(float offset) {
            mListener.offsetTime(offset);
        }

        // Only an EffectInfo opens the panel, and the listener is rebuilt each time so it works on
        // that effect. Confirming hides the panel and saves the draft; reset returns every
        // parameter and previews the effect's span.
        @Override
        public void onAdjustParam() {
            Object current = mListener.getCurrent();
            if(current instanceof EffectInfo){
                EffectInfo info = (EffectInfo) current;
                if (mAdjustFragment == null){
                    mAdjustFragment = AdjustFragment.newInstance();
                }
                mAdjustFragment.setListener(new AdjustFragment.OnAdjustListener() {
                    @Override
                    public void onSure() {
                        hideFragment();
                        mVideoListener.getParamHandler().onSaveDraft(EditStaticCode.MODE_EFFECT);
                    }

                    @Override
                    public void onReset() {
                        for (UniformParam uniformParam : info.getUniformParamList()) {
                            uniformParam.onReset();
                        }
                        int currentPosition = mVideoListener.getCurrentPosition();
                        mVideoListener.onPreview(currentPosition, Utils.s2ms(info.getStartTime()), Utils.s2ms(info.getEndTime()));
                    }

                    // Mark "0" is the speed entry that getMenuList adds; other marks set the
                    // single frame value of the matching parameter. isShow previews from the
                    // playhead, otherwise the effect is updated in place.
                    @Override
                    public void onChange(AdjustMenu menu, boolean isShow) {
                        mVideoListener.onVideoPause();
                        if (!"0".equals(menu.getMark())){
                            for (UniformParam uniformParam : info.getUniformParamList()) {
                                ArrayList<UniformParam.Frame> frameArray = uniformParam.getFrameArray();
                                if(frameArray.size() == 1 && menu.getMark().equals(uniformParam.getMark())){
                                    frameArray.get(0).value = menu.getValue();
                                    break;
                                }
                            }
                        }else {
                            info.setSpeed(menu.getValue());
                        }

                        if (isShow){
                            int currentPosition = mVideoListener.getCurrentPosition();
                            mVideoListener.onPreview(currentPosition, Utils.s2ms(info.getStartTime()), Utils.s2ms(info.getEndTime()));
                        }else {
                            mVideoListener.getEditorVideo().updateEffects(info);
                        }
                    }

                    // Speed is listed only when the effect has a duration. Only parameters with
                    // exactly one frame are listed, since the panel edits a single value.
                    @Override
                    public ArrayList<AdjustMenu> getMenuList() {
                        ArrayList<AdjustMenu> adjustItems = new ArrayList<>();
                        if (info.getDuration() > 0) {
                            adjustItems.add(new AdjustMenu("0",mContext.getString(R.string.vemultitrack_single_time) ,info.getSpeed()));
                        }
                        for (UniformParam uniformParam : info.getUniformParamList()) {
                            ArrayList<UniformParam.Frame> frameArray = uniformParam.getFrameArray();
                            if(frameArray.size() == 1){
                                adjustItems.add(new AdjustMenu(uniformParam.getMark(), EffectManager.getInstance().getShowName(uniformParam.getParamName()), frameArray.get(0).value));
                            }
                        }

                        return adjustItems;
                    }


                });
                changeFragment(mAdjustFragment);
            }
        }

        // Opens the record panel, creating it on first use.
        @Override
        public void onRecorder() {

            if (mRecordFragment == null) {
                mRecordFragment = RecordFragment.newInstance();
            }
            changeFragment(mRecordFragment);
        }
    };



    /**
     * Implemented by the host. getCurrent gives the selected item for the active mode, and the
     * boolean form is used by onTrack, onAdd3 and the mosaic edit. The remaining calls hand work
     * back that this class does not do itself.
     */
    public interface OnMenuHandleListener {
        void audioSeparate();

        void changeFragment();

        Object getCurrent();

        Object getCurrent(boolean isAdd3);

        CollageInfo getCurrentCollage();

        Object getCurrentTimeData();

        DataGroupView getDataView();

        EditDragHandler getDragHandle();


        float getNextDuration();

        boolean isCanAdd();
        void onBack();

        void hideDrag();

        void onCrop();

        void onDelete();

        void onKeyframe(boolean isAdd);

        void onMirror(boolean isHorizontal);

        void onPIPCrop(Scene scene, boolean isLockAngle, int requestCode);

        void onProportionChanged(float proportion);

        void onReplace();

        void onRotate();

        void onSplit();

        void onSwitch(boolean isScene);

        void onThreeToTwo();

        void showAutomaticSplit();

        void onSegmentPerson();

        void onSegmentReverse(SegmentReverseCallBack callBack);

        void onFourToThree();

        void onUpsideDown();

        void onMute();

        void onCopy();

        void onEditMode();

        void onRole();

        void onMorph(int morph);

        void offsetTime(float offset);

        void onReset();

        void setPopupHide();
    }
}
