/*
 * Edits the text caption of a mask object: its text, line spacing and word kerning, its alignment
 * in the frame, its font and its animation. All state lives in the MaskObject that OnTextListener
 * supplies, along with the drag handler, the video and the time range. Click handlers dereference
 * mListener without null checks, so the host must set it before the user interacts; only resetData
 * skips its work when it is null. resetData runs on creation and each time the fragment is shown
 * again. It builds a default caption when the mask has none, copies the caption's values into the
 * controls and registers a keyboard listener. Font and animation panels are child fragments,
 * created lazily and swapped into one container; back or done saves through the drag handler and
 * hands control back via cancel.
 */
package com.pelvovik.fragment.mask;

import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentContainerView;
import androidx.fragment.app.FragmentManager;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.subtitle.SubtitleAnimFragment;
import com.pelvovik.fragment.subtitle.SubtitleFontFragment;
import com.pelvovik.handler.edit.EditDragHandler;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.ui.ExtSeekBar3;
import com.pelvovik.utils.KeyboardUtils;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.models.MaskObject;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionItem;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 文本遮罩 fragment
 */
public class TextFragment extends BaseFragment {
    /**
     * Shows the caption text. Tapping it opens keyboard input, and the keyboard listener re-syncs
     * it from the caption.
     */
    private TextView mTvSubtitle;
    OnTextListener mListener;

    /**
     * The child panel now shown in the container, or null when the align panel is active. The
     * keyboard listener reads it to pick which tab to reselect when the keyboard closes.
     */
    private BaseFragment mCurrentFragment;//当前fragment
    private SubtitleFontFragment mFontFragment;//字体
    private SubtitleAnimFragment mAnimFragment; //动画

    /**
     * Values in the range -1 to 1, derived from the seek bar progress. changeParam always writes
     * both into the caption item together.
     */
    private float mWordKerning, mLineSpacing;

    private LinearLayout mLlInput;//顶部入口
    private TextView mBtnKeyframe;  //关键帧
    private TextView mBtnAlign;  //对齐方式
    private TextView mBtnFont;
    private TextView mBtnAnim;
    private FragmentContainerView mContainerView;
    private ExtSeekBar3 mBarLineSpacing;//行间距
    private TextView mTvLineSpacing;//行间距
    private TextView mTvWordKerning;//字间距
    private ExtSeekBar3 mBarWordKerning;
    private ImageView mIvClear;//清除文字


    /**
     * Takes no arguments; the listener is supplied separately through setListener.
     */
    public static TextFragment newInstance() {
        TextFragment fragment = new TextFragment();
        return fragment;
    }

    public void setListener(OnTextListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_mask_text, container, false);
        init();
        return mRoot;
    }

    /**
     * The views must be looked up by the init methods before resetData, because resetData writes
     * into the seek bars, labels and text field they find.
     */
    private void init() {
        initView();
        initAlign();
        initSpacing();
        initInput();
        resetData();
    }

    private void initView() {
        mLlInput = (LinearLayout) $(R.id.llInput);
        mBtnKeyframe = (TextView) $(R.id.btnKeyframe);
        mBtnAlign = (TextView) $(R.id.btnAlign);
        mBtnFont = (TextView) $(R.id.btnFont);
        mBtnAnim = (TextView) $(R.id.btnAnim);
        mContainerView = (FragmentContainerView) $(R.id.fragment);

        // Starts on the align tab, matching the container, which stays hidden until a font or
        // animation panel is chosen.
        mBtnAlign.setSelected(true);
        //关键帧
        mBtnKeyframe.setOnClickListener(view -> {
            // The tab highlight is not changed here; the keyboard listener registered in resetData
            // selects this button once the keyboard shows.
            showInput();
        });

        //对齐方式
        mBtnAlign.setOnClickListener(view -> {
            mBtnAlign.setSelected(true);
            mBtnFont.setSelected(false);
            mBtnAnim.setSelected(false);
            hideInput();
            hideFragment();
        });
        //字体
        mBtnFont.setOnClickListener(view -> {
            mBtnAlign.setSelected(false);
            mBtnFont.setSelected(true);
            mBtnAnim.setSelected(false);
            hideInput();
            // Created once and reused, so the panel keeps its state across tab switches.
            if (mFontFragment == null) {
                mFontFragment = SubtitleFontFragment.newInstance(SdkEntry.getSdkService().getUIConfig().fontUrl);
                mFontFragment.setListener(data -> {
                    CaptionExtObject caption = mListener.getMaskObject().getCaption();
                    // A null selection clears the font file, and refreshMeasuring re-measures the
                    // caption for the new face.
                    if (data == null) {
                        caption.getCaptionItem().setFontFile(null);
                    } else {
                        caption.getCaptionItem().setFontFile(data.getLocalPath());
                    }
                    caption.refreshMeasuring();
                });
            }
            changeFragment(mFontFragment);
        });
        //动画
        mBtnAnim.setOnClickListener(view -> {
            mBtnAlign.setSelected(false);
            mBtnFont.setSelected(false);
            mBtnAnim.setSelected(true);
            hideInput();
            // Created once, like the font panel; its listener reads and writes every caption item
            // of the current mask.
            if (mAnimFragment == null) {
                UIConfiguration configuration = SdkEntry.getSdkService().getUIConfig();
                mAnimFragment = SubtitleAnimFragment.newInstance(configuration.mResTypeUrl, configuration.subUrl);

                // 隐藏卡拉OK动画
                ArrayList<String> hideNames = new ArrayList<>();
                hideNames.add("卡拉OK");
                mAnimFragment.setHideNameList(hideNames);
                mAnimFragment.setAnimListener(new SubtitleAnimFragment.AnimListener() {
                    @Override
                    public void previewAnim(int pos, AnimInfo newInfo, AnimInfo oldInfo, AnimInfo defualtInfo) {
                        animInfo(oldInfo, false);
                        if (newInfo == null) {
                            animInfo(defualtInfo, true);
                        } else {
                            animInfo(newInfo, true);
                        }
                        mListener.getMaskObject().getCaption().refresh(false, false);
                        mListener.onPreview();
                    }

                    // Applies the info to every non-null caption item. A null info writes id 0
                    // with zero durations. A custom paint's id takes precedence over the info's
                    // own id.
                    private void animInfo(AnimInfo animInfo, boolean isEnter) {
                        ArrayList<CaptionItem> captionItems = mListener.getMaskObject().getCaption().getCaptionAll();
                        if (captionItems != null) {
                            for (CaptionItem item : captionItems) {
                                if (item != null) {
                                    if (animInfo == null) {
                                        item.setAnimation(isEnter ? 1 : 2, 0, 0.0f, 0.0f, false);
                                    } else {
                                        int animId;
                                        if (animInfo.getCustomPaint() != null) {
                                            animId = animInfo.getCustomPaint().getAnimId();
                                        } else {
                                            animId = animInfo.getAnimId();
                                        }
                                        item.setAnimation(isEnter ? 1 : 2, animId, animInfo.getAnimDuration(), animInfo.getCycleDuration(), animInfo.mIsKok);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void changKokColor(int color) {
                        CaptionExtObject caption = mListener.getMaskObject().getCaption();
                        ArrayList<CaptionItem> captionItems = caption.getCaptionAll();
                        if (captionItems != null) {
                            for (CaptionItem item : captionItems) {
                                if (item != null) {
                                    item.setKtvColor(color);
                                }
                            }
                        }
                        caption.refresh(false, false);
                        mListener.onPreview();
                    }

                    @Override
                    public void onVideoPause() {
                        mListener.onVideoPause();
                    }

                    @Override
                    public VirtualVideoView getEditor() {
                        return mListener.getVirtualView();
                    }

                    @Override
                    public Object getData() {
                        return mListener.getMaskObject().getCaption();
                    }
                });
            }
            changeFragment(mAnimFragment);
        });
        //完成
        $(R.id.subtitle_save).setOnClickListener(view -> {
            // Done behaves exactly like back: save, unregister and return to the host.
            onBackPressed();
        });
    }

    /**
     * The show rect is offset only, so its size is kept, and the 0.5 and 1.0 targets treat it as
     * normalised to the frame. Example: left 0.2, right 0.6 gives a centre offset of 0.5-0.4 =
     * 0.1, so 0.3 to 0.7; right-align offsets by 1.0-0.6 = 0.4, giving 0.6 to 1.0. changePosition
     * then redraws the drag frame.
     */
    private void initAlign() {
        $(R.id.btnAlignLeft).setOnClickListener(v -> {
            CaptionExtObject caption = mListener.getMaskObject().getCaption();
            RectF showRectF = caption.getShowRectF();
            showRectF.offset(-showRectF.left, 0);
            caption.refreshShowRectF(showRectF, true);
            changePosition();
        });
        $(R.id.btnAlignCenterHor).setOnClickListener(v -> {
            CaptionExtObject caption = mListener.getMaskObject().getCaption();
            RectF showRectF = caption.getShowRectF();
            showRectF.offset(0.5f - showRectF.centerX(), 0);
            caption.refreshShowRectF(showRectF, true);
            changePosition();
        });
        $(R.id.btnAlignRight).setOnClickListener(v -> {
            CaptionExtObject caption = mListener.getMaskObject().getCaption();
            RectF showRectF = caption.getShowRectF();
            showRectF.offset(1.0f - showRectF.right, 0);
            caption.refreshShowRectF(showRectF, true);
            changePosition();
        });
        $(R.id.btnAlignTop).setOnClickListener(v -> {
            CaptionExtObject caption = mListener.getMaskObject().getCaption();
            RectF showRectF = caption.getShowRectF();
            showRectF.offset(0, -showRectF.top);
            caption.refreshShowRectF(showRectF, true);
            changePosition();
        });
        $(R.id.btnAlignCenterVer).setOnClickListener(v -> {
            CaptionExtObject caption = mListener.getMaskObject().getCaption();
            RectF showRectF = caption.getShowRectF();
            showRectF.offset(0, 0.5f - showRectF.centerY());
            caption.refreshShowRectF(showRectF, true);
            changePosition();
        });
        $(R.id.btnAlignBottom).setOnClickListener(v -> {
            CaptionExtObject caption = mListener.getMaskObject().getCaption();
            RectF showRectF = caption.getShowRectF();
            showRectF.offset(0, 1.0f - showRectF.bottom);
            caption.refreshShowRectF(showRectF, true);
            changePosition();
        });
    }

    /**
     * Progress 0 to 10 maps to -1 to 0 in steps of 0.1; above 10 maps to 0 to 1 over 90 steps.
     * Example: progress 55 gives 45/90 = 0.5, shown as 50%; progress 5 gives -0.5, shown as -50%;
     * progress 10 gives 0.
     */
    private void initSpacing() {
        //行间距
        mTvLineSpacing = (TextView) $(R.id.tv_line_spacing);
        mBarLineSpacing = (ExtSeekBar3) $(R.id.bar_line_spacing);
        mBarLineSpacing.setLeftValue(LEFT_VALUE);
        mBarLineSpacing.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress > 10) {
                    mLineSpacing = (progress - 10) / 90f;
                } else {
                    mLineSpacing = (progress - 10) / 10f;
                }
                mTvLineSpacing.setText(String.format(Locale.CHINA, "%d%%", (int) (mLineSpacing * 100.0f)));
                // resetData's setProgress also fires this callback; the fromUser guard stops
                // echoed stored values from being written back into the caption.
                if (fromUser) {
                    changeParam();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        //字间距
        mTvWordKerning = (TextView) $(R.id.tv_wordKerning);
        mBarWordKerning = (ExtSeekBar3) $(R.id.bar_wordKerning);
        mBarWordKerning.setLeftValue(LEFT_VALUE);
        mBarWordKerning.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same two-slope mapping as line spacing, applied to word kerning.
                if (progress > 10) {
                    mWordKerning = (progress - 10) / 90f;
                } else {
                    mWordKerning = (progress - 10) / 10f;
                }
                mTvWordKerning.setText(String.format(Locale.CHINA, "%d%%", (int) (mWordKerning * 100.0f)));
                if (fromUser) {
                    changeParam();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Passed as the left value to both spacing bars.
     */
    private static final float LEFT_VALUE = 0.1f;

    private void initInput() {
        mTvSubtitle = (TextView) $(R.id.subtitle_et);
        mIvClear = (ImageView) $(R.id.ivClear);
        // Clears the field, hides the button and sets the caption text to null. changeParam then
        // re-measures; it also rewrites the spacing values, which are unchanged here.
        mIvClear.setOnClickListener((view) -> {
            mTvSubtitle.setText("");
            mIvClear.setVisibility(View.GONE);
            mListener.getMaskObject().getCaption().setText(null);
            changeParam();
        });
        mTvSubtitle.setOnClickListener((view) -> {
            // Skips the request when the keyboard is already up, so a tap while typing does not
            // re-trigger input.
            if (!KeyboardUtils.isKeyboardUp(getActivity())) {
                showInput();
            }
        });
    }

    /**
     * 回显数据
     */
    private void resetData() {
        // onHiddenChanged can call this before onCreateView has found the views; a null label
        // means there is nothing to fill yet.
        if (mTvLineSpacing == null) {
            return;
        }
        if (mListener != null) {
            MaskObject maskObject = mListener.getMaskObject();
            if (maskObject.getCaption() == null) {// 首次添加，设置默认字幕参数
                // The default caption comes from addTextMask, and the host is asked to refresh so
                // it picks up the new text mask.
                maskObject.buildTextMask(addTextMask().getCaption());
                mListener.refresh();
            }
            CaptionExtObject caption = maskObject.getCaption();
            // Bail out if building the default still left the mask without a caption.
            if (caption == null) {
                return;
            }
            String currentWord = caption.getText();
            mTvSubtitle.setText(currentWord);
            if (TextUtils.isEmpty(currentWord)) {
                mIvClear.setVisibility(View.GONE);
            } else {
                mIvClear.setVisibility(View.VISIBLE);
            }
            mLineSpacing = caption.getCaptionItem().getLineSpacing();
            mWordKerning = caption.getCaptionItem().getWordKerning();
            //行间距
            if (mLineSpacing >= 0.0f) {
                mBarLineSpacing.setProgress((int) (90 * mLineSpacing + 10));
                mTvLineSpacing.setText(String.format(Locale.CHINA, "%d%%", (int) (mLineSpacing * 100.0f)));
            } else {
                mBarLineSpacing.setProgress((int) (10 * mLineSpacing + 10));
                mTvLineSpacing.setText(String.format(Locale.CHINA, "%d%%", (int) (mLineSpacing * 100.0f)));
            }
            //字间距
            if (mWordKerning >= 0.0f) {
                mBarWordKerning.setProgress((int) (90 * mWordKerning + 10));
                mTvWordKerning.setText(String.format(Locale.CHINA, "%d%%", (int) (mWordKerning * 100.0f)));
            } else {
                mBarWordKerning.setProgress((int) (10 * mWordKerning + 10));
                mTvWordKerning.setText(String.format(Locale.CHINA, "%d%%", (int) (mWordKerning * 100.0f)));
            }
            mTvSubtitle.post(() -> {
                mListener.getDrag().editMaskObject(maskObject);// 字幕预览，等文本控件初始化
            });
            // Re-registered on every resetData because onBackPressed clears it. Opening the
            // keyboard hides the top entry row and highlights the keyframe tab. Closing it
            // restores the row and the tab that matches mCurrentFragment, with align as the
            // fallback. Each change re-syncs the text field from the caption.
            mListener.getDrag().setKeyListener(new EditDragHandler.OnKeyboardListener() {
                @Override
                public void onChange(boolean isShow) {
                    mTvSubtitle.setText(maskObject.getCaption().getText());
                    if (isShow) {
                        mLlInput.setVisibility(View.INVISIBLE);
                        mBtnKeyframe.setSelected(true);
                        mBtnAlign.setSelected(false);
                        mBtnFont.setSelected(false);
                        mBtnAnim.setSelected(false);
                    } else {
                        mLlInput.setVisibility(View.VISIBLE);
                        mBtnKeyframe.setSelected(false);
                        if (mCurrentFragment instanceof SubtitleFontFragment) {
                            mBtnFont.setSelected(true);
                        } else if (mCurrentFragment instanceof SubtitleAnimFragment) {
                            mBtnAnim.setSelected(true);
                        } else {
                            mBtnAlign.setSelected(true);
                        }
                    }
                }

                @Override
                public void onDelete() {
                    // 隐藏并销毁
                    mListener.getDrag().onSave();
                    mListener.getDrag().unRegisteredCaption();
                    caption.removeListLiteObject();
                    maskObject.buildTextMask(null);
                    onBackPressed();
                }
            });
        }
    }

    /**
     * Builds a default caption that uses the hint string as its text and is flagged as a mask. It
     * is placed on the host's time range and measured before it is returned.
     */
    private WordInfoExt addTextMask() {
        WordInfoExt wordInfoExt = new WordInfoExt();
        wordInfoExt.setVirtualVideo(mListener.getVirtualVideo(), mListener.getVirtualView());
        // Must hold at least two entries; the first two are used as the start and end of the
        // timeline.
        int[] time = mListener.getTime();
        wordInfoExt.initDefault(getString(R.string.sub_hint));
        wordInfoExt.getCaption().getCaptionItem().setMask(true);
        wordInfoExt.setTimeline(time[0], time[1]);
        wordInfoExt.refreshMeasuring();
        return wordInfoExt;
    }

    private void changePosition() {
        mListener.getDrag().freshMask(mListener.getMaskObject());
    }

    /**
     * Writes both spacing values whichever bar moved, so the caption always matches the two
     * fields.
     */
    private void changeParam() {
        CaptionExtObject captionExtObject = mListener.getMaskObject().getCaption();
        CaptionItem captionItem = captionExtObject.getCaptionItem();
        captionItem.setLineSpacing(mLineSpacing);
        captionItem.setWordKerning(mWordKerning);
        captionExtObject.refreshMeasuring();
    }

    public void showInput() {
        mListener.getDrag().onMaskInput();
    }

    private void hideInput() {
        mListener.getDrag().hideInput();
    }

    /**
     * Hides the current panel first. A fragment that is not yet added is removed and then added
     * into the container in separate transactions; one already added is only shown.
     * commitAllowingStateLoss lets these run even after state is saved, at the risk of the change
     * being lost.
     */
    private void changeFragment(BaseFragment fragment) {
        if (fragment == null) {
            return;
        }
        FragmentManager manager = getChildFragmentManager();
        if (mCurrentFragment != null) {
            manager.beginTransaction().hide(mCurrentFragment).commitAllowingStateLoss();
        }
        if (!fragment.isAdded()) {
            manager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            manager.beginTransaction().add(R.id.fragment, fragment).show(fragment).commitAllowingStateLoss();
        } else {
            manager.beginTransaction().show(fragment).commitAllowingStateLoss();
        }
        mContainerView.setVisibility(View.VISIBLE);
        mCurrentFragment = fragment;
    }

    /**
     * Hides without removing, so reselecting the tab shows the same instance. The null current
     * fragment makes the keyboard listener fall back to the align tab.
     */
    private void hideFragment() {
        if (mCurrentFragment != null) {
            getChildFragmentManager().beginTransaction().hide(mCurrentFragment).commitAllowingStateLoss();
        }
        mContainerView.setVisibility(View.GONE);
        mCurrentFragment = null;
    }

    @Override
    public int onBackPressed() {
        hideInput();
        mListener.getDrag().setKeyListener(null);
        mListener.getDrag().onSave();
        mListener.getDrag().unRegisteredCaption();
        mListener.cancel();
        return -1;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            resetData();
        }
    }

    /**
     * Host bridge: the mask, drag handler, video objects and time range this fragment edits, plus
     * callbacks for preview, pause, refresh and cancel. getTime must return at least the start and
     * end values passed to setTimeline.
     */
    interface OnTextListener {
        void onPreview();

        void onVideoPause();

        VirtualVideo getVirtualVideo();
        VirtualVideoView getVirtualView();

        void refresh();//刷新

        void cancel();

        EditDragHandler getDrag();

        MaskObject getMaskObject();

        int[] getTime();
    }
}
