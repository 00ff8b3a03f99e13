/*
 * Edits one caption, a WordInfoExt, on the video given by the VideoHandlerListener. setCurrentInfo
 * picks the caption and tab, and init then runs, either from onCreateView or at once if the view
 * exists. It makes a caption when none was given and adding is allowed, fills the input, and opens
 * a tab. Typing and each child panel change the caption, calling onChange first so an existing
 * caption gets one undo step before its first change. Child panels are made lazily and share
 * flChild through changeChild; onSure saves the draft when needed and clears the state.
 */
package com.pelvovik.fragment.subtitle;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.handler.edit.EditDragHandler;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.listener.paint.ChangePaintListener;
import com.pelvovik.listener.paint.PaintCallback;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.AnimPaint;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.utils.EditStaticCode;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.utils.InputUtls;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionItem;

import java.util.ArrayList;

/**
 * 文字: writes and styles a caption (WordInfoExt). The text is typed in the input row; the tabs
 * give its colour, font, bubble, flower (花字), alignment, background and animation. A caption
 * that doesn't exist yet is made when the panel opens to add text.
 */
public class SubtitleNewFragment extends BaseFragment implements ChangePaintListener {

    private static final String KEY_TYPE_URL = "sub_type_url";
    private static final String KEY_SUB_URL = "sub_url";
    private static final String KEY_FONT_URL = "sub_font_url";
    private static final String KEY_MIN_VER = "sub_min_ver";
    private static final String KEY_COVER = "sub_cover";
    /**
     * A new caption lasts this long (ms).
     */
    private static final int NEW_DURATION = 3000;
    /**
     * Swatches for the style tab, added to llColors in this order.
     */
    private static final int[] COLORS = {Color.WHITE, Color.BLACK, Color.RED, 0xFFFF9800, Color.YELLOW,
            Color.GREEN, Color.CYAN, Color.BLUE, 0xFF9C27B0, Color.GRAY};

    /**
     * The tab the panel opens on; onClickText's codes go through valueOf(int).
     */
    public enum MenuType {
        STYLE(1), INPUT(2), FLOWER(3), ALIGN(4), ANIM(5);

        private final int mType;

        MenuType(int type) {
            mType = type;
        }

        /**
         * The tab of a code, STYLE for an unknown one.
         */
        public static MenuType valueOf(int type) {
            // Linear search over the codes, e.g. 4 gives ALIGN and 9 gives STYLE.
            for (MenuType menuType : values()) {
                if (menuType.mType == type) {
                    return menuType;
                }
            }
            return STYLE;
        }
    }

    /**
     * Supplies the player, editor and parameter handler; newWord, onChange, the colour, align and
     * font changes, the anim callbacks and onSure all use it.
     */
    private VideoHandlerListener mListener;
    private EditDragHandler mDragHandler;
    private LinearLayout mLlText;
    private LinearLayout mLlLock;
    private PaintCallback mPaintCallback;
    /**
     * Run by the batch button after the keyboard is hidden.
     */
    private Runnable mOnBacthEdit;
    private boolean mIsBacthEdit = false;
    /**
     * Read only in onCreateView to hide the animation button, so setPadCover must be called before
     * the view is made.
     */
    private boolean mPadCover = false;

    /**
     * The caption being edited; while it is null, the style callbacks do nothing.
     */
    private WordInfoExt mCurrentInfo;
    private MenuType mMenuType = MenuType.STYLE;
    /**
     * Whether init may make a new caption when mCurrentInfo is null.
     */
    private boolean mAddText = false;
    /**
     * True when this session made the caption: onChange then saves no step, since newWord already
     * saved one, and onSure always saves the draft.
     */
    private boolean mIsNew = false;
    /**
     * Set by the first change of a session, so onSaveStep runs at most once per session.
     */
    private boolean mIsChange = false;

    private EditText mEtInput;
    private View mLlInput;
    private View mLlColors;
    private View mLlAlign;
    private BaseFragment mCurrentFragment;
    private SubtitleFontFragment mFontFragment;
    private SubtitleBubbleFragment mBubbleFragment;
    private SubtitleFlowerFragment mFlowerFragment;
    private SubtitleAnimFragment mAnimFragment;
    private SubtitleMaskFragment mMaskFragment;

    /**
     * @param typeUrl category address
     * @param subUrl  bubble and animation address
     * @param fontUrl font address
     * @param minVer  the oldest bubble version shown
     * @param isCover the panel edits a cover's text
     */
    public static SubtitleNewFragment newInstance(String typeUrl, String subUrl, String fontUrl, int minVer, boolean isCover) {
        SubtitleNewFragment fragment = new SubtitleNewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TYPE_URL, typeUrl);
        bundle.putString(KEY_SUB_URL, subUrl);
        bundle.putString(KEY_FONT_URL, fontUrl);
        bundle.putInt(KEY_MIN_VER, minVer);
        bundle.putBoolean(KEY_COVER, isCover);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A listener given earlier through setListener is kept; the context is only a fallback.
        if (mListener == null && context instanceof VideoHandlerListener) {
            mListener = (VideoHandlerListener) context;
        }
    }

    /**
     * The screen the caption is on (the cover editor gives itself).
     */
    public void setListener(VideoHandlerListener listener) {
        mListener = listener;
    }

    /**
     * @param llText the panel's container (kept open while typing)
     * @param llLock the lock row, hidden while typing; may be null
     */
    public void setLlText(LinearLayout llText, LinearLayout llLock) {
        mLlText = llText;
        mLlLock = llLock;
    }

    public void setDragHandler(EditDragHandler dragHandler) {
        mDragHandler = dragHandler;
    }

    public void setOnBacthEdit(Runnable onBacthEdit) {
        mOnBacthEdit = onBacthEdit;
    }

    /**
     * Batch editing: the batch button is shown.
     */
    public void setIsBacthEdit(boolean isBacthEdit) {
        mIsBacthEdit = isBacthEdit;
        if (mRoot != null) {
            $(R.id.btnBatch).setVisibility(isBacthEdit ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The pad cover layout: no batch editing, no animation.
     */
    public void setPadCover() {
        mPadCover = true;
    }

    @Override
    public void setCallback(PaintCallback callback) {
        mPaintCallback = callback;
        // The anim panel may not exist yet; showAnim hands it the stored callback when it is made.
        if (mAnimFragment != null) {
            mAnimFragment.setCallback(callback);
        }
    }

    @Override
    public void onPaint(AnimPaint paint) {
        if (mAnimFragment != null) {
            mAnimFragment.onPaint(paint);
        }
    }

    /**
     * @param info    the caption, null to make a new one
     * @param type    the tab to open on
     * @param addText a new caption may be made
     */
    public void setCurrentInfo(WordInfoExt info, MenuType type, boolean addText) {
        mCurrentInfo = info;
        mMenuType = type == null ? MenuType.STYLE : type;
        mAddText = addText;
        // Reset here and recomputed by init; if the view does not exist yet, init runs later from
        // onCreateView.
        mIsNew = false;
        if (mRoot != null && isAdded()) {
            init();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_subtitle_new, container, false);
        ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_text);
        $(R.id.btnSure).setOnClickListener(v -> onSure());
        mLlInput = $(R.id.llInput);
        mEtInput = $(R.id.etInput);
        mLlColors = $(R.id.llColors);
        mLlAlign = $(R.id.llAlign);
        mEtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Skips the echo of init's own setText, which equals the caption's text, so
                // opening the panel does not count as a change.
                if (mCurrentInfo != null && !TextUtils.equals(s, mCurrentInfo.getCaption().getText())) {
                    onChange();
                    mCurrentInfo.setText(s.toString());
                    mCurrentInfo.refresh(false);
                    if (mDragHandler != null) {
                        mDragHandler.editNewWord(mCurrentInfo);
                    }
                }
            }
        });
        $(R.id.btnInput).setOnClickListener(v -> showInput());
        $(R.id.btnStyle).setOnClickListener(v -> showTab(MenuType.STYLE));
        $(R.id.btnFlower).setOnClickListener(v -> showTab(MenuType.FLOWER));
        $(R.id.btnAlign).setOnClickListener(v -> showTab(MenuType.ALIGN));
        $(R.id.btnAnim).setOnClickListener(v -> showTab(MenuType.ANIM));
        $(R.id.btnFont).setOnClickListener(v -> showFont());
        $(R.id.btnBubble).setOnClickListener(v -> showBubble());
        $(R.id.btnMask).setOnClickListener(v -> showMask());
        $(R.id.btnBatch).setOnClickListener(v -> {
            hideInput();
            if (mOnBacthEdit != null) {
                mOnBacthEdit.run();
            }
        });
        $(R.id.btnBatch).setVisibility(mIsBacthEdit ? View.VISIBLE : View.GONE);
        $(R.id.btnAnim).setVisibility(mPadCover ? View.GONE : View.VISIBLE);
        LinearLayout llColors = $(R.id.llColors);
        // 32 dp in pixels, with a sixth of it as margin on each side, e.g. at density 3 this gives
        // 96 px squares with 16 px margins.
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        for (int color : COLORS) {
            View view = new View(getContext());
            view.setBackgroundColor(color);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(size / 6, size / 6, size / 6, size / 6);
            // Each swatch captures its own colour.
            view.setOnClickListener(v -> setTextColor(color));
            llColors.addView(view, lp);
        }
        $(R.id.btnAlignLeft).setOnClickListener(v -> align(-1));
        $(R.id.btnAlignCenter).setOnClickListener(v -> align(0));
        $(R.id.btnAlignRight).setOnClickListener(v -> align(1));
        init();
        return mRoot;
    }

    private void init() {
        // If newWord fails, mIsNew stays false, mCurrentInfo stays null, and init stops below with
        // nothing shown.
        if (mCurrentInfo == null && mAddText) {
            mCurrentInfo = newWord();
            mIsNew = mCurrentInfo != null;
        }
        // Each init starts a fresh change session.
        mIsChange = false;
        if (mCurrentInfo == null) {
            return;
        }
        String text = mCurrentInfo.getCaption().getText();
        mEtInput.setText(text);
        // Puts the cursor at the end; null text puts it at 0.
        mEtInput.setSelection(text == null ? 0 : text.length());
        if (mDragHandler != null) {
            mDragHandler.editNewWord(mCurrentInfo);
        }
        // A new caption, or the input tab, opens the style tab under the keyboard so typing can
        // start at once.
        if (mMenuType == MenuType.INPUT || mIsNew) {
            showTab(MenuType.STYLE);
            showInput();
        } else {
            showTab(mMenuType);
        }
    }

    /**
     * A new caption at the play position.
     */
    private WordInfoExt newWord() {
        int start = mListener.getCurrentPosition();
        // The caption ends 3000 ms after the play position, but no later than the duration minus
        // getThemeLast(). E.g. position 9000, duration 11000 and 500 give an end of 10500. Under
        // 100 ms left fails with a toast.
        int end = Math.min(start + NEW_DURATION, mListener.getDuration() - mListener.getParamHandler().getThemeLast());
        if (end - start < 100) {
            onToast(getString(R.string.add_failed));
            return null;
        }
        // The undo step is saved before the caption is added.
        mListener.getParamHandler().onSaveStep(getString(R.string.edit_menu_text), EditStaticCode.MODE_TEXT_STICKER);
        String text = getString(R.string.subtitle_hint);
        WordInfoExt info = new WordInfoExt();
        info.setVirtualVideo(mListener.getEditorVideo(), mListener.getEditor());
        info.initDefault(text);
        info.getCaption().setCenter(new PointF(0.5f, 0.5f));
        info.setTimeline(start, end);
        info.setText(text);
        info.registeredCaption();
        info.refresh(false);
        mListener.getParamHandler().addWordNewInfo(info, true);
        return info;
    }

    private void onChange() {
        if (!mIsChange) {
            mIsChange = true;
            // A new caption already had its step saved in newWord.
            if (!mIsNew) {
                mListener.getParamHandler().onSaveStep(getString(R.string.edit_menu_text), EditStaticCode.MODE_TEXT_STICKER);
            }
        }
    }

    /**
     * The input row and the keyboard.
     */
    public void showInput() {
        if (mRoot == null) {
            return;
        }
        mLlInput.setVisibility(View.VISIBLE);
        if (mLlText != null) {
            mLlText.setVisibility(View.VISIBLE);
        }
        if (mLlLock != null) {
            mLlLock.setVisibility(View.GONE);
        }
        if (mDragHandler != null) {
            // The caption is registered on the drag handler while typing; hideInput unregisters
            // it.
            mDragHandler.registeredCaption();
        }
        // Focus comes first so the keyboard opens for this field.
        mEtInput.requestFocus();
        InputUtls.showInput(mEtInput);
    }

    private void hideInput() {
        if (mEtInput != null) {
            InputUtls.hideKeyboard(mEtInput);
        }
        if (mDragHandler != null) {
            mDragHandler.unRegisteredCaption();
        }
        if (mLlLock != null) {
            mLlLock.setVisibility(View.VISIBLE);
        }
    }

    private void showTab(MenuType type) {
        // Every tab change closes the keyboard first.
        hideInput();
        mMenuType = type;
        mLlColors.setVisibility(type == MenuType.STYLE ? View.VISIBLE : View.GONE);
        mLlAlign.setVisibility(type == MenuType.ALIGN ? View.VISIBLE : View.GONE);
        $(R.id.btnStyle).setSelected(type == MenuType.STYLE);
        $(R.id.btnFlower).setSelected(type == MenuType.FLOWER);
        $(R.id.btnAlign).setSelected(type == MenuType.ALIGN);
        $(R.id.btnAnim).setSelected(type == MenuType.ANIM);
        // Flower and animation have child panels; the style and align tabs use rows in this layout
        // and hide any child.
        if (type == MenuType.FLOWER) {
            showFlower();
        } else if (type == MenuType.ANIM) {
            showAnim();
        } else {
            hideChild();
        }
    }

    private CaptionExtObject getCaption() {
        return mCurrentInfo == null ? null : mCurrentInfo.getCaption();
    }

    private void setTextColor(int color) {
        CaptionExtObject caption = getCaption();
        if (caption == null) {
            return;
        }
        onChange();
        // Every item of the caption gets the colour, with null items skipped; the caption and the
        // player are then redrawn.
        ArrayList<CaptionItem> items = caption.getCaptionAll();
        if (items != null) {
            for (CaptionItem item : items) {
                if (item != null) {
                    item.setTextColor(color);
                }
            }
        }
        caption.refresh(false, false);
        mListener.getEditor().refresh();
    }

    /**
     * @param where -1 left, 0 middle, 1 right
     */
    private void align(int where) {
        CaptionExtObject caption = getCaption();
        if (caption == null) {
            return;
        }
        onChange();
        // Only x moves, in the 0 - 1 space used here: left puts the left edge at 0, middle puts
        // the centre at 0.5, right puts the right edge at 1. E.g. a box from 0.2 to 0.6 shifts by
        // 0.1 for middle and ends at 0.3 - 0.7.
        RectF showRectF = caption.getShowRectF();
        if (where < 0) {
            showRectF.offset(-showRectF.left, 0);
        } else if (where == 0) {
            showRectF.offset(0.5f - showRectF.centerX(), 0);
        } else {
            showRectF.offset(1.0f - showRectF.right, 0);
        }
        caption.refreshShowRectF(showRectF, true);
        if (mDragHandler != null) {
            mDragHandler.editNewWord(mCurrentInfo);
        }
        mListener.getEditor().refresh();
    }

    private void showFont() {
        hideInput();
        if (mFontFragment == null) {
            mFontFragment = SubtitleFontFragment.newInstance(getArguments().getString(KEY_FONT_URL));
            mFontFragment.setListener(data -> {
                CaptionExtObject caption = getCaption();
                if (caption == null) {
                    return;
                }
                onChange();
                // A null choice passes null as the font file; refreshMeasuring then measures the
                // text again before the player redraws.
                caption.getCaptionItem().setFontFile(data == null ? null : data.getLocalPath());
                caption.refreshMeasuring();
                mListener.getEditor().refresh();
            });
        }
        changeChild(mFontFragment);
    }

    private void showBubble() {
        hideInput();
        if (mBubbleFragment == null) {
            mBubbleFragment = SubtitleBubbleFragment.newInstance(getArguments().getString(KEY_TYPE_URL),
                    getArguments().getString(KEY_SUB_URL), getArguments().getInt(KEY_MIN_VER));
            mBubbleFragment.setListener(new SubtitleBubbleFragment.BubbleListener() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailed() {
                    // A failed load only shows a toast.
                    onToast(getString(R.string.data_null));
                }

                @Override
                public void onSelect(com.pelvovik.model.StyleInfo dataInfo) {
                    if (mCurrentInfo == null) {
                        return;
                    }
                    onChange();
                    mCurrentInfo.setBubble(dataInfo.category, dataInfo.resourceId, dataInfo.mlocalpath);
                    mCurrentInfo.refresh(false);
                    if (mDragHandler != null) {
                        mDragHandler.editNewWord(mCurrentInfo);
                    }
                }
            });
        }
        changeChild(mBubbleFragment);
    }

    private void showFlower() {
        if (mFlowerFragment == null) {
            mFlowerFragment = SubtitleFlowerFragment.newInstance(getArguments().getString(KEY_TYPE_URL),
                    getArguments().getString(KEY_SUB_URL));
            // This tab does not hide the keyboard itself, because showTab already did.
            mFlowerFragment.setListener(dataInfo -> {
                if (mCurrentInfo == null) {
                    return;
                }
                onChange();
                mCurrentInfo.setFlower(dataInfo);
                mCurrentInfo.refresh(false);
            });
        }
        changeChild(mFlowerFragment);
    }

    private void showMask() {
        hideInput();
        if (mMaskFragment == null) {
            mMaskFragment = SubtitleMaskFragment.newInstance();
            mMaskFragment.setListener(new SubtitleMaskFragment.OnMaskListener() {
                @Override
                public void onSelectColor(int color) {
                    CaptionExtObject caption = getCaption();
                    if (caption != null) {
                        onChange();
                        caption.setMaskColor(color);
                        caption.refresh(false, false);
                    }
                }

                @Override
                public void onAlpha(float alpha) {
                    CaptionExtObject caption = getCaption();
                    if (caption != null) {
                        onChange();
                        caption.setMaskAlpha(alpha);
                        caption.refresh(false, false);
                    }
                }
            });
        }
        changeChild(mMaskFragment);
    }

    private void showAnim() {
        if (mAnimFragment == null) {
            mAnimFragment = SubtitleAnimFragment.newInstance(getArguments().getString(KEY_TYPE_URL),
                    getArguments().getString(KEY_SUB_URL));
            // The panel may be made after setCallback ran, so it gets the stored callback here.
            mAnimFragment.setCallback(mPaintCallback);
            mAnimFragment.setAnimListener(new SubtitleAnimFragment.AnimListener() {
                @Override
                public VirtualVideoView getEditor() {
                    return mListener.getEditor();
                }

                @Override
                public Object getData() {
                    return mCurrentInfo;
                }

                @Override
                public void onVideoPause() {
                    mListener.onVideoPause();
                }

                @Override
                public void previewAnim(int animType, AnimInfo inAnim, AnimInfo outAnim, AnimInfo groupAnim) {
                    CaptionExtObject caption = getCaption();
                    if (caption == null) {
                        return;
                    }
                    onChange();
                    // The in slot takes the in animation, or the group animation when there is
                    // none; a null out animation clears the out slot.
                    setAnim(caption, 1, inAnim != null ? inAnim : groupAnim);
                    setAnim(caption, 2, outAnim);
                    caption.refresh(false, false);
                    mListener.getEditor().refresh();
                }

                @Override
                public void changKokColor(int color) {
                    CaptionExtObject caption = getCaption();
                    if (caption == null) {
                        return;
                    }
                    // This colour change does not call onChange, so it neither marks the caption
                    // changed nor saves a step.
                    ArrayList<CaptionItem> items = caption.getCaptionAll();
                    if (items != null) {
                        for (CaptionItem item : items) {
                            if (item != null) {
                                item.setKtvColor(color);
                            }
                        }
                    }
                    caption.refresh(false, false);
                }
            });
        }
        // The panel gets the current caption each time it is shown.
        if (mCurrentInfo != null) {
            mAnimFragment.setInfo(mCurrentInfo);
        }
        changeChild(mAnimFragment);
    }

    /**
     * @param type 1 in, 2 out
     */
    private static void setAnim(CaptionExtObject caption, int type, AnimInfo animInfo) {
        ArrayList<CaptionItem> items = caption.getCaptionAll();
        if (items == null) {
            return;
        }
        for (CaptionItem item : items) {
            if (item == null) {
                continue;
            }
            if (animInfo == null) {
                // No animation means id 0 and zero durations.
                item.setAnimation(type, 0, 0.0f, 0.0f, false);
            } else {
                // A custom paint's id takes priority over the info's own id.
                int animId = animInfo.getCustomPaint() != null ? animInfo.getCustomPaint().getAnimId() : animInfo.getAnimId();
                item.setAnimation(type, animId, animInfo.getAnimDuration(), animInfo.getCycleDuration(), animInfo.mIsKok);
            }
        }
    }

    private void changeChild(BaseFragment fragment) {
        FragmentManager manager = getChildFragmentManager();
        // The previous child is hidden, not removed, so each one keeps its state and can be shown
        // again.
        if (mCurrentFragment != null && mCurrentFragment != fragment) {
            manager.beginTransaction().hide(mCurrentFragment).commitAllowingStateLoss();
        }
        // Added only the first time, shown on later calls.
        if (!fragment.isAdded()) {
            manager.beginTransaction().add(R.id.flChild, fragment).show(fragment).commitAllowingStateLoss();
        } else {
            manager.beginTransaction().show(fragment).commitAllowingStateLoss();
        }
        $(R.id.flChild).setVisibility(View.VISIBLE);
        mCurrentFragment = fragment;
    }

    private void hideChild() {
        if (mCurrentFragment != null) {
            getChildFragmentManager().beginTransaction().hide(mCurrentFragment).commitAllowingStateLoss();
            mCurrentFragment = null;
        }
        if (mRoot != null) {
            $(R.id.flChild).setVisibility(View.GONE);
        }
    }

    /**
     * Done: the caption stays, the draft is kept.
     */
    public void onSure() {
        hideInput();
        // The draft is saved only if this session changed something or made the caption.
        if (mCurrentInfo != null && (mIsChange || mIsNew)) {
            mListener.getParamHandler().onSaveDraft(EditStaticCode.MODE_TEXT_STICKER);
        }
        if (mDragHandler != null) {
            mDragHandler.onSave();
        }
        // The host closes the panel before the caption is selected; the state is then cleared so
        // the next setCurrentInfo starts fresh.
        mListener.onSure(false);
        if (mCurrentInfo != null) {
            mListener.onSelectData(mCurrentInfo.getId());
        }
        mCurrentInfo = null;
        mIsChange = false;
        mIsNew = false;
    }

    @Override
    public int onBackPressed() {
        onSure();
        // Finishes like the done button, then returns -1.
        return -1;
    }
}
