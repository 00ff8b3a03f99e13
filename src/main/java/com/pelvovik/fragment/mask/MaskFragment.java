/*
 * Lets the user pick and tune a mask for either a picture-in-picture item (mCollageInfo) or the
 * first media of the current scene (mMediaObject, which switchScene finds). Choosing an entry in
 * the mask list sets the name and id on the shared mMaskObject. Feather, edge size, edge color and
 * the reverse toggle are kept in fields, and refreshMask stamps them onto each keyframe before
 * handing it to EditKeyframeHandler. A MaskView overlay placed in the host's container lets the
 * user drag the mask, and those changes also flow through refreshMask. As playback moves,
 * onGetPosition interpolates the stored keyframes so the overlay follows the mask, while
 * onBackPressed restores the media's angle and corners and drops the undo step if nothing changed.
 */
package com.pelvovik.fragment.mask;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.MaskAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.contracts.SelectMediaContract;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.handler.edit.EditDragHandler;
import com.pelvovik.handler.edit.EditKeyframeHandler;
import com.pelvovik.listener.OnItemClickListener;
import com.pelvovik.listener.PreviewPositionListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.MaskManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.MaskConfig;
import com.pelvovik.model.MaskInfo;
import com.pelvovik.ui.ColorDragView;
import com.pelvovik.ui.DragBorderLineView;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.mask.MaskRender;
import com.pelvovik.ui.mask.MaskView;
import com.pelvovik.utils.CommonStyleUtils;
import com.pelvovik.utils.EditStaticCode;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.UriUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.BaseVirtual;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MaskObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.caption.CaptionExtObject;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The host activity must implement VideoHandlerListener, because onAttach casts the context to it.
 * The fragment is registered as a position listener in onCreateView and unregistered in onDestroy.
 */
public class MaskFragment extends BaseFragment implements PreviewPositionListener {

    /**
     * 最大羽化程度
     */
    private static final int MAX_EMERGENCE = 1;

    /**
     * 最大厚度
     */
    private static final int MAX_THICKNESS = 1;

    /**
     * 描边颜色
     */
    private int mEdgeColor;
    /**
     * 羽化程度
     */
    private float mFeather;
    /**
     * 描边大小
     */
    private float mEdgeSize;
    /**
     * Set in onAttach. Supplies the editor, the preview container, the undo step handler, the
     * playback position, the current clip's time range and the calls back to the host.
     */
    private VideoHandlerListener mListener;
    /**
     * When non-null, every branch edits this picture-in-picture item instead of mMediaObject. It
     * is cleared on back and on pad pause.
     */
    private CollageInfo mCollageInfo;
    /**
     * The first media of mScene, used only while no collage is set.
     */
    private MediaObject mMediaObject;
    private Scene mScene;
    /**
     * The mask being edited. reset() takes it from the target media or creates a new one there,
     * and the text panel shares it through OnTextListener.getMaskObject.
     */
    private MaskObject mMaskObject;
    /**
     * Overlay that initMaskView adds to the host container. It is set to null on back, so the next
     * initMaskView builds a fresh one with a new listener.
     */
    private MaskView mMaskView;
    private RecyclerView mRvMask;
    private MaskAdapter mMaskAdapter;
    private ExtSeekBar2 mBarEmergence, mBarThickness;
    private TextView mTvPosition, mTvThickness;
    private LinearLayout mLlFragment;
    private LinearLayout mLlEmergence, mLlSize, mLlColor;
    private ColorDragView mCdsColor;
    /**
     * The child panel currently shown inside mLlFragment, or null. onBackPressed routes the back
     * press to it first.
     */
    private BaseFragment mCurrentFragment;
    private TextFragment mTextFragment;
    /**
     * 是否反转
     */
    private boolean mIsInverse;
    /**
     * Set by every edit path. If it is still false when the user leaves, the undo step saved on
     * entry is deleted, and onHiddenChanged clears it each time the fragment is shown again.
     */
    private boolean mIsChange;
    private TextView tvInverse;

    /**
     * Shows at most one decimal place, with no trailing zero, so a value of 1.0 is shown as 1.
     */
    private final DecimalFormat mFormat = new DecimalFormat("#.#");

    /**
     * Registered in initContract. It serves both the portrait entry of the mask list and the
     * local-file option of the shape panel.
     */
    private ActivityResultLauncher<SelectMediaContract.IParam> mAlbumLauncher;

    public static MaskFragment newInstance() {
        return new MaskFragment();
    }

    /**
     * These are starting values only. Once the views exist, reset() overwrites feather, edge size,
     * edge color and the reverse flag from the mask; for a brand new mask it sets the color to
     * black and both feather and edge size to 0.
     */
    public MaskFragment() {
        mFeather = 1.0f;
        mEdgeSize = 0.0f;
        mEdgeColor = 0;
        mIsInverse = false;
        mIsChange = false;
    }

    private DragBorderLineView mDragBorderLineView;
    private EditDragHandler mDragHandler;
    private EditKeyframeHandler mKeyframeHandler;

    /**
     * The border view is passed to each MaskRender in initMaskView, and the handler is passed to
     * the text panel through getDrag.
     */
    public void setDrag(EditDragHandler handler, DragBorderLineView view) {
        mDragBorderLineView = view;
        mDragHandler = handler;
    }

    /**
     * 设置选中的PIP(画中画)媒体
     *
     * @param collageInfo 画中画
     */
    public void setCollageInfo(CollageInfo collageInfo) {
        // The undo step is saved here only when the fragment is already attached, since mListener
        // is first set in onAttach.
        if (mListener != null)
            mListener.getParamHandler().onSaveStep(getString(R.string.prompt_adjust_mask), EditStaticCode.MODE_PIP);
        mCollageInfo = collageInfo;
        // Media that is not shown by a rect is shown by corner points. For such media, showCollage
        // gives it a centred rect while editing, and leaving writes corner points back.
        mIsShowPointF = !mCollageInfo.getMediaObject().isShowByRectF();
        // showCollage does nothing before attach; init() calls it again once the view is built.
        showCollage(collageInfo);
    }

    /**
     * Called from onCreateView, so the launcher is registered before the fragment starts, as the
     * Activity Result API requires.
     */
    private void initContract() {
        mAlbumLauncher = registerForActivityResult(new SelectMediaContract(), result -> {
            if (result != null && result.size() > 0) {
                // The centre is reset to 0,0 and the size to 1,1, so mediaMask sizes the picked
                // image from a unit base rather than from the previous mask's size.
                if (mMaskObject != null) {
                    mMaskObject.setCenter(0, 0);
                    mMaskObject.setSize(1, 1);
                }
                // Only the first picked file is used, and repeat is always off for a picked file.
                mediaMask(result.get(0), false);
                if (mMaskObject != null) {
                    // The name of the checked list entry is re-applied after mediaMask, so the
                    // portrait flag follows that entry.
                    String name = MaskManager.getInstance().getName(mMaskAdapter.getChecked());
                    mMaskObject.setName(name);
                    mMaskObject.setPortrait("portrait".equals(name));
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement VideoHandlerListener.
        mListener = (VideoHandlerListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before the fragment starts for registerForActivityResult to be allowed.
        initContract();
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            mRoot = inflater.inflate(R.layout.fragment_edit_pad_mask, container, false);
        } else {
            mRoot = inflater.inflate(R.layout.fragment_edit_mask, container, false);
        }
        mListener.registerPositionListener(this);
        $(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_mask);
        // The shared apply-all button is reused as the reverse toggle. It stays disabled until a
        // list entry other than the first is picked.
        tvInverse = (TextView) $(R.id.btnApplyAll);
        tvInverse.setVisibility(View.VISIBLE);
        tvInverse.setText(getString(R.string.reverse));
        Drawable drawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_mask_intercept, null);
        if (drawable != null)
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tvInverse.setCompoundDrawables(drawable, null, null, null);
        tvInverse.setEnabled(false);
        // Flips the flag, and changeMask then saves it in a new keyframe, because refreshMask
        // stamps mIsInverse onto every frame.
        tvInverse.setOnClickListener(v -> {
            mIsInverse = !mIsInverse;
            changeMask();
        });
        init();
        return mRoot;
    }

    /**
     * 初始化
     */
    private void init() {
        // The undo step mode follows the target: PIP for a collage, spindle for scene media. When
        // neither is set yet, reset() falls through to switchScene, which saves the step instead.
        if (mCollageInfo != null) {
            mListener.getParamHandler().onSaveStep(getString(R.string.prompt_adjust_mask), EditStaticCode.MODE_PIP);
        } else if (mMediaObject != null)
            mListener.getParamHandler().onSaveStep(getString(R.string.prompt_adjust_mask), EditStaticCode.MODE_SPINDLE);

        mKeyframeHandler = new EditKeyframeHandler(mListener);

        // The order matters here. reset() returns early while mRvMask is null and needs the
        // adapter and seek bars, so the views and the recycler must be built first.
        initView();
        initRecycler();
        // Repeats the collage setup for a collage set before attach, when mListener was still
        // null.
        showCollage(mCollageInfo);
        reset();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mLlEmergence = (LinearLayout) $(R.id.ll_emergence);
        mLlSize = (LinearLayout) $(R.id.ll_size);
        mLlColor = (LinearLayout) $(R.id.ll_color);
        mLlFragment = (LinearLayout) $(R.id.fragment);
        mRvMask = (RecyclerView) $(R.id.mask_type);
        mTvPosition = (TextView) $(R.id.tv_emergence);
        mTvThickness = (TextView) $(R.id.tv_thickness);
        mBarEmergence = (ExtSeekBar2) $(R.id.sbar_emergence);
        mBarEmergence.setHidePrompt();
        mBarEmergence.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only user drags are applied, so the setProgress calls in reset() do not
                    // create a keyframe. A progress of 30 gives a feather of 0.3 and shows as 0.3.
                    mFeather = progress * 1.0f / 100 * MAX_EMERGENCE;
                    mTvPosition.setText(getValue(mFeather));
                    changeMask();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        mBarThickness = (ExtSeekBar2) $(R.id.sbar_thickness);
        mBarThickness.setHidePrompt();
        mBarThickness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // The same mapping as the feather bar. A progress of 100 gives an edge size of
                    // 1 and shows as 1.
                    mEdgeSize = progress * 1.0f / 100 * MAX_THICKNESS;
                    mTvThickness.setText(getValue(mEdgeSize));
                    changeMask();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        mCdsColor = (ColorDragView) $(R.id.color);
        mCdsColor.setShowSelect(true);
        // The first callback argument is the one stored as the edge color. Every pick creates a
        // new keyframe through changeMask.
        mCdsColor.setColorChangedListener((p, c) -> {
            mEdgeColor = p;
            changeMask();
        });
    }

    /**
     * 初始化控件
     */
    private void initRecycler() {
        // On pad the list is a horizontal grid with two rows; otherwise it is a single centring
        // horizontal row.
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.HORIZONTAL, false);
            mRvMask.setLayoutManager(layoutManager);
        } else {
            LinearLayoutManager manager = new CenterLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
            mRvMask.setLayoutManager(manager);
        }
        mMaskAdapter = new MaskAdapter(Glide.with(this), mContext);
        // Pauses playback, marks a change and rebuilds which controls are visible. Entry 0
        // disables reverse and keeps feather hidden, and any later entry enables reverse and shows
        // feather.
        mMaskAdapter.setOnItemClickListener((OnItemClickListener<MaskInfo>) (index, item) -> {
            mListener.onVideoPause();
            mIsChange = true;
            mLlEmergence.setVisibility(View.GONE);
            mLlSize.setVisibility(View.GONE);
            mLlColor.setVisibility(View.GONE);
            if (index > 0) {
                tvInverse.setEnabled(true);
                mLlEmergence.setVisibility(View.VISIBLE);
            } else
                tvInverse.setEnabled(false);

            String name = MaskManager.getInstance().getName(index);
            mMaskObject.setName(name);
            // getRegistered returns 0 when the name has no id yet. In that case MaskManager.init
            // sets up the mask, and the default size is applied only when init reports success.
            int reference = MaskManager.getInstance().getRegistered(name);
            if (reference == 0) {
                Context context = getContext();
                if (context != null) {
                    if (MaskManager.getInstance().init(context, name, mMaskObject)) {
                        // getSize returns the height first and the width second, and that order is
                        // passed straight to setSize.
                        float[] size = getSize();
                        mMaskObject.setSize(size[0], size[1]);
                    }
                }
            } else {
                mMaskObject.setMaskId(reference);
                float[] size = getSize();
                mMaskObject.setSize(size[0], size[1]);
            }

            // Only these two mask types expose the edge size and edge color controls.
            if ("Rectangle".equals(name) || "Quadrilateral".equals(name)) {
                mLlSize.setVisibility(View.VISIBLE);
                mLlColor.setVisibility(View.VISIBLE);
            }
            // A text mask drops any image path, hides feather and opens the text panel.
            if ("text".equals(name)){
                mMaskObject.setMediaPath(null);
                //隐藏羽化
                mLlEmergence.setVisibility(View.GONE);
                textMask();
            } else {
                // When switching away from a text mask, this removes its caption objects,
                // refreshes the editor and clears the text mask.
                CaptionExtObject captionExtObject = mMaskObject.getCaption();
                if (captionExtObject != null) {
                    captionExtObject.removeListLiteObject();
                    mListener.getEditor().refresh();
                    mMaskObject.buildTextMask(null);
                }
                // Feather stays hidden for a shape mask until an image path exists. The shape
                // panel later supplies the path through mediaMask, which shows feather again.
                if ("shape".equals(name)) {
                    if (mMaskObject == null || mMaskObject.getMediaPath() == null)
                        mLlEmergence.setVisibility(View.GONE);
                    shapeMask();
                } else if ("portrait".equals(name))
                    mAlbumLauncher.launch(new SelectMediaContract.IParam(2, false));
                else
                    mMaskObject.setMediaPath(null);
            }
            // Rebuilds the overlay so it uses the render of the newly checked entry.
            initMaskView();
            // If the view already holds a frame, the mask's new size and centre are copied into it
            // before it is saved. Otherwise a frame at time -1 is used, as in changeMask.
            MaskObject.KeyFrame frame = mMaskView.getKeyFrame();
            if (frame != null) {
                if (mMaskObject != null) {
                    frame.setSize(mMaskObject.getSize());
                    frame.setCenter(mMaskObject.getCenter());
                }
                refreshMask(frame);
            } else {
                MaskObject.KeyFrame keyFrame = new MaskObject.KeyFrame();
                keyFrame.setAtTime(-1);
                refreshMask(keyFrame);
            }
            // Redraws the overlay at the current playback position with the new mask.
            onGetPosition(mListener.getCurrentPosition());
            mRvMask.smoothScrollToPosition(index);
        });
        mMaskAdapter.addAll(MaskManager.getInstance().getMaskList());
        mRvMask.setAdapter(mMaskAdapter);
    }

    private void initMaskView() {
        // The container holds only the mask view. Its other children are removed both when the
        // view is first built and when it is reused.
        FrameLayout container = mListener.getContainer();
        if (mMaskView == null) {
            container.removeAllViews();
            mMaskView = new MaskView(getContext(), null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            mMaskView.setLayoutParams(params);
            mMaskView.setListener(new MaskView.OnMaskListener() {

                @Override
                public void onDown() {
                    mListener.onVideoPause();
                }

                @Override
                public void onChange(MaskObject.KeyFrame current) {
                    mIsChange = true;
                    refreshMask(current);
                }
            });
            container.addView(mMaskView);
        } else {
            container.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            mMaskView.setLayoutParams(params);
            container.addView(mMaskView);
        }
        // The render belongs to the checked list entry. It is set on the view even when it is
        // null.
        MaskInfo info = mMaskAdapter.getItem(mMaskAdapter.getChecked());
        if (info != null) {
            MaskRender maskRender = info.getMaskRender();
            if (maskRender != null) {
                RectF rectF = new RectF();
                int angle;
                // For a collage the media's own show rect and negated show angle are used.
                if (mCollageInfo != null) {
                    MediaObject mediaObject = mCollageInfo.getMediaObject();
                    rectF.set(mediaObject.getShowRectF());
                    angle = -mediaObject.getShowAngle();
                } else {
                    RectF showRectF = mMediaObject.getShowRectF();
                    // With no show rect, the media is fitted into the container by aspect ratio.
                    // For example, 16:9 media (1.78) in a 1:1 container gives v = (1 - 0.5625) / 2
                    // ≈ 0.219, so the rect is 0, 0.219, 1, 0.781.
                    if (showRectF == null || showRectF.isEmpty()) {
                        float mediaRatio = mMediaObject.getWidth() * 1f / mMediaObject.getHeight();
                        float previewRatio = container.getWidth() * 1f / container.getHeight();
                        if (mediaRatio > previewRatio) {
                            float v = previewRatio / mediaRatio;
                            v = (1 - v) / 2f;
                            showRectF = new RectF(0, v, 1, 1 - v);
                        } else {
                            float v = mediaRatio / previewRatio;
                            v = (1 - v) / 2f;
                            showRectF = new RectF(v, 0, 1 - v, 1);
                        }
                    }
                    rectF.set(showRectF);
                    angle = -mMediaObject.getShowAngle();
                }
                // The render gets the media rect in 0..1 units, the container bounds in pixels and
                // the negated angle.
                maskRender.init(rectF, new RectF(0, 0, container.getWidth(), container.getHeight()), angle);
                maskRender.setDragBorderLineView(mDragBorderLineView);
            }
            mMaskView.setMaskRender(maskRender);
        }
    }

    /**
     * 蒙版设置
     *
     * @param path   路径
     * @param repeat 重复
     */
    private void mediaMask(String path, boolean repeat) {
        // The target is the collage media or the scene's first media. The seek time is the collage
        // start or the clip start from getIndexTime, plus 50.
        mListener.onVideoPause();
        MediaObject mediaObject = null;
        int time = 0;
        if (mCollageInfo != null) {
            mediaObject = mCollageInfo.getMediaObject();
            time = mCollageInfo.getStart() + 50;
        } else if (mScene != null) {
            mediaObject = mScene.getAllMedia().get(0);
            time = mListener.getIndexTime()[0] + 50;
        }
        // Without a target nothing changes, not even mMaskObject.
        if (mediaObject == null)
            return;
        // A content URI is turned into a file path before it is stored.
        if (UriUtils.isUri(path))
            path = UriUtils.getAbsolutePath(getContext(), path);
        if (mMaskObject == null)
            mMaskObject = new MaskObject(path);
        else {
            // When going from no image to an image, the size is first reset to 1,1.
            if (TextUtils.isEmpty(mMaskObject.getMediaPath()))
                mMaskObject.setSize(1, 1);
            mMaskObject.setMediaPath(path);
        }
        try {
            // The image's aspect ratio drives the size. The base is 1 when the view has no render;
            // otherwise it is the larger side of the current size, which is then stretched by the
            // ratio. For example, with a base of 1, a 200x100 image gives a size of 2,1 and a
            // 100x200 image gives 1,2.
            MediaObject temp = new MediaObject(path);
            float scale = temp.getWidth() * 1f / temp.getHeight();
            float max = 1;
            if (mMaskView.getMaskRender() != null)
                max = mMaskObject.getSize().max();
            if (scale > 1) {
                mMaskObject.setSize(scale * max, max);
            } else {
                mMaskObject.setSize(max, max / scale);
            }
            mLlEmergence.setVisibility(View.VISIBLE);
        } catch (InvalidArgumentException e) {
            mMaskObject.setMediaPath(null);
            mLlEmergence.setVisibility(View.GONE);
        }
        // Carries the current reverse, edge and feather values into the mask object, along with
        // the repeat flag from the caller.
        mMaskObject.setInvert(mIsInverse)
                .setEdgeColor(mEdgeColor)
                .setEdgeSize(mEdgeSize)
                .setFeather(mFeather)
                .setRepeat(repeat);
        // Attaches the mask, refreshes the media and seeks just past the start, so the preview
        // redraws with the mask applied.
        mediaObject.setMaskObject(mMaskObject, false);
        mediaObject.refresh();
        mListener.onSeekTo(time, true);
        onGetPosition(mListener.getCurrentPosition());
    }

    /**
     * Any settings change is saved as a fresh frame at time -1. refreshMask fills that frame with
     * the current values from the fields.
     */
    private void changeMask() {
        mIsChange = true;
        MaskObject.KeyFrame frame = new MaskObject.KeyFrame();
        frame.setAtTime(-1);
        refreshMask(frame);
    }

    /**
     * A null frame is ignored. Otherwise the current field values are stamped onto the frame,
     * which is passed to the keyframe handler of whichever target is set.
     */
    private void refreshMask(MaskObject.KeyFrame frame) {
        if (frame == null)
            return;
        frame.setInvert(mIsInverse)
                .setEdgeColor(mEdgeColor)
                .setEdgeSize(mEdgeSize)
                .setFeather(mFeather);
        mIsChange = true;
        if (mCollageInfo != null) {
            mKeyframeHandler.addKeyframePIP(mCollageInfo, frame, true);
            mCollageInfo.getMediaObject().refresh();
        } else if (mMediaObject != null) {
            // An empty show rect is replaced by the core show rect before the keyframe is stored.
            if (mMediaObject.getShowRectF().isEmpty()) {
                RectF rectF = mMediaObject.getCoreShowRectF();
                mMediaObject.setShowRectF(rectF);
            }
            mKeyframeHandler.addKeyFrameMedia(mMediaObject, frame, mListener.getIndexTime(), true);
            // When the scene background has the same file as the edited media, the background blur
            // is rebuilt at the container size from the scene's blur setting.
            if (mScene != null && mScene.getBackground() != null && mScene.getBackground().getMediaPath().equals(mMediaObject.getMediaPath())) {
                Object tag = mScene.getTag();
                if (tag instanceof ExtSceneParam) {
                    ExtSceneParam param = (ExtSceneParam) tag;
                    Utils.backgroundBlur(mMediaObject, mScene.getBackground(), param.getBgBlur(), mListener.getContainer().getWidth(), mListener.getContainer().getHeight());
                }
            }
        }
    }

    /**
     * mask 文字设置
     */
    private void textMask() {
        // The panel is created once and reused. Its listener is set only while a mask exists, and
        // the panel is opened only then.
        if (mTextFragment == null)
            mTextFragment = TextFragment.newInstance();
        if (mMaskObject != null) {
            mTextFragment.setListener(new TextFragment.OnTextListener() {
                @Override
                public void cancel() {
                    hideFragment();
                }

                @Override
                public void refresh() {
                    // Re-attaches the shared mask object to the current target. The media is not
                    // refreshed here.
                    MediaObject mediaObject = null;
                    if (mCollageInfo != null)
                        mediaObject = mCollageInfo.getMediaObject();
                    else if (mScene != null)
                        mediaObject = mScene.getAllMedia().get(0);
                    if (mediaObject != null)
                        mediaObject.setMaskObject(mMaskObject, false);
                }

                @Override
                public MaskObject getMaskObject() {
                    return mMaskObject;
                }

                @Override
                public EditDragHandler getDrag() {
                    return mDragHandler;
                }

                @Override
                public VirtualVideo getVirtualVideo() {
                    return mListener.getEditorVideo();
                }

                @Override
                public VirtualVideoView getVirtualView() {
                    return mListener.getEditor();
                }

                @Override
                public void onVideoPause() {
                    mListener.onVideoPause();
                }

                @Override
                public void onPreview() {
                    MaskFragment.this.onPreview();
                }

                @Override
                public int[] getTime() {
                    return mListener.getIndexTime();
                }
            });
            // Shows the text panel in the R.id.fragment area and makes that area visible.
            changeFragment(mTextFragment);
        }
    }

    private ShapeFragment mShapeFragment;

    private void shapeMask() {
        if (mShapeFragment == null) {
            mShapeFragment = ShapeFragment.newInstance();
        }
        // A fresh listener is set each time the shape panel is opened, so its callbacks always see
        // the current fields.
        mShapeFragment.setListener(new OnShapeListener() {
            @Override
            public void clickItem(ISortApi sort, ICategoryApi category) {
                // parsing returns null for a category that cannot be used; the user then gets a
                // toast and the mask is left unchanged.
                MaskConfig config = MaskManager.getInstance().parsing(category);
                if (config == null) {
                    onToast(getString(R.string.unknown_mistake));
                } else
                    mediaMask(config.getMediaPath(), config.isRepeat());
            }

            @Override
            public void clickLocal() {
                // Parameter 0 opens the album for a local image; the portrait entry uses 2.
                mAlbumLauncher.launch(new SelectMediaContract.IParam(0,false));
            }

            @Override
            public void cancel() {
                hideFragment();
            }

            // A category counts as selected when the mask's image path contains that category's
            // mask path. A mask without a path matches no category.
            @Override
            public boolean checked(ISortApi sort, ICategoryApi category) {
                if (mMaskObject == null || mMaskObject.getMediaPath() == null)
                    return false;
                String maskPath = PathUtils.getMaskPath(category.getFile());
                if (maskPath == null)
                    return false;
                return mMaskObject.getMediaPath().contains(maskPath);
            }
        });
        changeFragment(mShapeFragment);
    }

    /**
     * 切换Fragment
     */
    private void changeFragment(BaseFragment fragment) {
        // Hides the current panel and then shows the new one. A fragment that is not yet added is
        // removed first and then added to R.id.fragment. commitAllowingStateLoss lets these
        // transactions run even after state is saved, at the cost of being lost on restore.
        if (fragment == null)
            return;
        if (mCurrentFragment != null)
            getChildFragmentManager().beginTransaction().hide(mCurrentFragment).commitAllowingStateLoss();
        if (fragment.isAdded()) {
            getChildFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
        } else {
            getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            getChildFragmentManager().beginTransaction().add(R.id.fragment, fragment).show(fragment).commitAllowingStateLoss();
        }
        mLlFragment.setVisibility(View.VISIBLE);
        mCurrentFragment = fragment;
    }

    /**
     * 隐藏Fragment
     */
    private void hideFragment() {
        // Hides the child panel area and forgets the current panel; the fragment itself stays
        // added.
        if (mCurrentFragment != null)
            getChildFragmentManager().beginTransaction().hide(mCurrentFragment).commitAllowingStateLoss();
        mCurrentFragment = null;
        mLlFragment.setVisibility(View.GONE);
    }

    /**
     * 预览
     */
    private void onPreview() {
        // Plays from the current position within the target's range: the collage start and end, or
        // the clip times from getIndexTime.
        if (mMaskObject != null) {
            int position = mListener.getCurrentPosition();
            int start = 0, end = 0;
            if (mCollageInfo != null) {
                start = mCollageInfo.getStart();
                end = mCollageInfo.getEnd();
            } else {
                int[] times = mListener.getIndexTime();
                start = times[0];
                end = times[1];
            }
            mListener.onPreview(position, start, end);
        }
    }

    /**
     * 获取显示值
     *
     * @param value 原始值
     */
    private String getValue(float value) {
        return mFormat.format(value);
    }

    /**
     * The default mask size is 60% of the shown media's on-screen width and height, both divided
     * by the preview height, and it is returned as {height, width}. For example, with a 1080x1920
     * preview and a full rect, the width is 1080 × 0.6 / 1920 = 0.3375 and the height is 0.6, so
     * the result is {0.6, 0.3375}.
     */
    private float[] getSize() {
        RectF rectF;
        if (mCollageInfo != null) {
            rectF = mCollageInfo.getMediaObject().getShowRectF();
        } else if (mMediaObject != null) {
            rectF = mMediaObject.getShowRectF();
            // An empty rect is fitted by aspect ratio as in initMaskView, but against the preview
            // size from CommonStyleUtils instead of the container.
            if (rectF.isEmpty()) {
                float mediaRatio = mMediaObject.getWidth() * 1f / mMediaObject.getHeight();
                float previewRatio = (float) (CommonStyleUtils.previewWidth * 1.0 / CommonStyleUtils.previewHeight);
                if (mediaRatio > previewRatio) {
                    float v = previewRatio / mediaRatio;
                    v = (1 - v) / 2f;
                    rectF = new RectF(0, v, 1, 1 - v);
                } else {
                    float v = mediaRatio / previewRatio;
                    v = (1 - v) / 2f;
                    rectF = new RectF(v, 0, 1 - v, 1);
                }
            }
        } else
            return new float[]{0.6f, 0.6f};
        float width = CommonStyleUtils.previewWidth * rectF.width();
        float height = CommonStyleUtils.previewHeight * rectF.height();
        width *= 0.6f;
        width = width / CommonStyleUtils.previewHeight;
        height *= 0.6f;
        height = height / CommonStyleUtils.previewHeight;
        return new float[]{height, width};
    }

    /**
     * 设置画中画显示区域，保存其旋转角度到mTemplateAngle并清零<br/>
     * {@link #onBackPressed()}时还原mTemplateAngle
     */
    private void showCollage(CollageInfo collageInfo) {
        if (collageInfo == null)
            return;
        if (mListener == null)
            return;
        MediaObject mediaObject = collageInfo.getMediaObject();
        // Corner-point media gets a centred rect that covers 60% of the height or width, whichever
        // fits. For example, with a 1:1 container and 0.5 media, v = 0.3, so the rect is 0.35,
        // 0.2, 0.65, 0.8.
        if (mIsShowPointF) {
            FrameLayout frameLayout = mListener.getContainer();
            float previewRatio = frameLayout.getWidth() * 1f / frameLayout.getHeight();
            float mediaRatio = mediaObject.getWidth() * 1f / mediaObject.getHeight();
            RectF rectF;
            if (previewRatio > mediaRatio) {
                float v = 0.6f * mediaRatio;
                v = v / previewRatio;
                float x = (1 - v) / 2;
                rectF = new RectF(x, 0.2f, (v + 1) / 2, 0.8f);
            } else {
                float v = 0.6f / mediaRatio;
                v = v * previewRatio;
                float y = (1 - v) / 2;
                rectF = new RectF(0.2f, y, 0.8f, (v + 1) / 2);
            }
            mediaObject.setShowRectF(rectF);
        }
        // The angle is saved and zeroed while editing; leaving restores it.
        mTemplateAngle = mediaObject.getShowAngle();
        mediaObject.setShowAngle(0);
        // Pushes the changed rect and angle of the collage to the editor video.
        DataManager.upInsertCollage(mListener.getEditorVideo(), collageInfo);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again, the mask is reloaded from the target and the
        // change flag is cleared.
        if (!hidden) {
            reset();
            mIsChange = false;
        }
    }

    /**
     * The target's show angle from when editing began. It is restored on back and on pad pause,
     * and reset to 0 on back.
     */
    private int mTemplateAngle = 0;
    /**
     * True when the target media is shown by corner points rather than by a rect.
     */
    private boolean mIsShowPointF = false;

    /**
     * Makes the first media of the host's current scene the target. It saves and zeroes that
     * media's angle, drops the rect of corner-point media and reloads the UI through reset().
     */
    @Override
    public void switchScene() {
        super.switchScene();
        mScene = null;
        mIsShowPointF = false;
        if (mListener != null) {
            // Saves the spindle undo step only when there was no media target yet.
            if (mMediaObject == null) {
                mListener.getParamHandler().onSaveStep(getString(R.string.prompt_adjust_mask), EditStaticCode.MODE_SPINDLE);
            }
            mScene = mListener.getCurrentScene();
            if (mScene != null) {
                mMediaObject = mScene.getAllMedia().get(0);
                mIsShowPointF = !mMediaObject.isShowByRectF();
                mTemplateAngle = mMediaObject.getShowAngle();
                mMediaObject.setShowAngle(0);
                if (mIsShowPointF) {
                    // Clears the rect and refreshes, so corner-point media is redrawn without a
                    // rect while editing.
                    mMediaObject.setShowRectF(null);
                    mMediaObject.refresh();
                }
                reset();
            }
        }
    }

    /**
     * Returns while the views are not built yet. With no target it defers to switchScene, which
     * calls reset() again once it finds scene media.
     */
    private void reset() {
        if (mRvMask == null) {
            return;
        }
        if (mCollageInfo == null && mMediaObject == null) {
            switchScene();
            return;
        }
        if (mCollageInfo != null)
            mMaskObject = mCollageInfo.getMediaObject().getMaskObject();
        else
            mMaskObject = mMediaObject.getMaskObject();
        // A media with no mask gets a new mask set to the first list entry with the default size,
        // attached to the media, with black edges and zero feather and edge size.
        if (mMaskObject == null) {
            //初始化Mask相关属性
            mMaskObject = new MaskObject();
            String name = MaskManager.getInstance().getName(0);
            mMaskObject.setMaskId(MaskManager.getInstance().getRegistered(name));
            mMaskObject.setName(name);
            float[] size = getSize();
            mMaskObject.setSize(size[0], size[1]);
            mMaskAdapter.setChecked(0);
            if (mCollageInfo != null)
                mCollageInfo.getMediaObject().setMaskObject(mMaskObject);
            else
                mMediaObject.setMaskObject(mMaskObject);

            mEdgeColor = Color.BLACK;
            mFeather = 0;
            mEdgeSize = 0;
        } else {
            // For an existing mask, the id is resolved by name in the same way as a list click,
            // and the list selection and the controls are read back from the mask.
            String name = mMaskObject.getName();
            int reference = MaskManager.getInstance().getRegistered(name);
            if (reference == 0) {
                Context context = getContext();
                if (context != null)
                    MaskManager.getInstance().init(context, name, mMaskObject);
            } else mMaskObject.setMaskId(reference);
            mMaskAdapter.setChecked(MaskManager.getInstance().getIndex(name));
            mEdgeColor = mMaskObject.getEdgeColor();
            mFeather = mMaskObject.getFeather();
            mEdgeSize = mMaskObject.getEdgeSize();
        }
        int position = mMaskAdapter.getChecked();
        mRvMask.scrollToPosition(position);
        mIsInverse = mMaskObject.isInvert();
        // Feather 0.6 gives progress 60. The cast truncates, so 0.605 also gives 60.
        mBarEmergence.setProgress((int) ((mFeather / MAX_EMERGENCE) * 100));
        mBarThickness.setProgress((int) ((mEdgeSize / MAX_THICKNESS) * 100));
        mTvPosition.setText(getValue(mFeather));
        mTvThickness.setText(getValue(mEdgeSize));
        mCdsColor.setSelectColor(mEdgeColor);

        // Feather is shown for every entry except "none" and "text". Size and color are shown only
        // for Rectangle and Quadrilateral.
        mLlEmergence.setVisibility(View.GONE);
        mLlSize.setVisibility(View.GONE);
        mLlColor.setVisibility(View.GONE);

        String name = MaskManager.getInstance().getName(position);
        if (!"none".equals(name))
            mLlEmergence.setVisibility(View.VISIBLE);
        if ("Rectangle".equals(name) || "Quadrilateral".equals(name)) {
            mLlSize.setVisibility(View.VISIBLE);
            mLlColor.setVisibility(View.VISIBLE);
        } else if ("text".equals(name)) {
            mLlEmergence.setVisibility(View.GONE);
        }

        // Rebuilds the overlay for the loaded mask and places it at the current position.
        initMaskView();
        onGetPosition(mListener.getCurrentPosition());
    }

    @Override
    public int onBackPressed() {
        // The open child panel gets the back press first, and a result of 0 closes it. Both paths
        // return -1.
        if (mCurrentFragment != null) {
            if (mCurrentFragment.onBackPressed() == 0)
                hideFragment();
            return -1;
        }
        // Without any edit, the undo step saved on entry is removed, so leaving adds no history
        // entry.
        if (!mIsChange) {
            mListener.getParamHandler().onDeleteStep();
        }
        if (mCollageInfo != null) {
            MediaObject mediaObject = mCollageInfo.getMediaObject();
            // For corner-point media, the current corners are written back so the media is shown
            // by points again.
            if (mIsShowPointF) {
                mediaObject.setShowPointFs(mediaObject.getLt(), mediaObject.getRt(), mediaObject.getLb(), mediaObject.getRb());
            }
            mediaObject.setShowAngle(mTemplateAngle);
            DataManager.upInsertCollage(mListener.getEditorVideo(), mCollageInfo);
        } else if (mMediaObject != null) {
            mMediaObject.setShowAngle(mTemplateAngle);
            if (mIsShowPointF) {
                mMediaObject.setShowPointFs(mMediaObject.getLt(), mMediaObject.getRt(), mMediaObject.getLb(), mMediaObject.getRb());
            }
            mMediaObject.refresh();
        }
        // Removes the overlay from the container and forgets the view and the targets, so the next
        // use starts fresh.
        mListener.getContainer().removeAllViews();
        if (mMaskView != null)
            mMaskView = null;
        mCollageInfo = null;
        mMediaObject = null;
        mTemplateAngle = 0;
        // Reports back to the host with false.
        mListener.onSure(false);
        return -1;
    }

    @Override
    public void onGetPosition(int position) {
        // Skipped while the fragment is not running.
        if (!isRunning)
            return;
        if (mCollageInfo == null && mMediaObject == null) {
            //无画中画情况
            mListener.getContainer().removeAllViews();
            return;
        }
        if (mMaskView == null || mMaskObject == null)
            return;
        // For scene media, the keyframe time is relative to the clip start from getIndexTime, and
        // the overlay is always shown.
        if (mCollageInfo == null) {
            //普通，场景
            calculationKeyframe(position - mListener.getIndexTime()[0], mMaskObject.getFrameList());
            mMaskView.setHide(false);
        } else {
            //画中画
            if (mCollageInfo.getStart() <= position && mCollageInfo.getEnd() >= position) {
                mMaskView.setHide(false);
                int[] timeRange = new int[]{mCollageInfo.getStart(), mCollageInfo.getEnd()};
                calculationKeyframe(position - timeRange[0], mMaskObject.getFrameList());
            } else
                mMaskView.setHide(true);
        }
        // A shape mask without an image has nothing to draw, so the overlay is hidden.
        boolean shape = "shape".equals(mMaskObject.getName()) && TextUtils.isEmpty(mMaskObject.getMediaPath());
        if (shape)
            mMaskView.setHide(true);
    }

    private void calculationKeyframe(int timeMs, List<MaskObject.KeyFrame> frameList) {
        /*
        1.如果frameList.size() <=0，不存在关键帧，需要创建一个
        2.如果frameList.size() >=1，分别有timeMs两边的关键帧
        2-1.只有左边，mMaskView.setKeyframe(leftKeyframe)
        2-2.左右都存在，需要计算
        计算公式：
        progress = (timeMs - startTime) / (endTime - startTime);
        newValue = old +(新 - old) * progress

        PointF的计算也一样
         */
        if (frameList != null && frameList.size() > 0) {
            // Frame times are in seconds, so the position is converted with ms2s. The loop keeps
            // the last frame at or before the time as the start and stops at the first later
            // frame, which relies on the list being in time order.
            MaskObject.KeyFrame startKeyframe = frameList.get(0);
            MaskObject.KeyFrame endKeyframe = null;
            for (MaskObject.KeyFrame frame : frameList) {
                if (!(frame.getAtTime() <= Utils.ms2s(timeMs))) {
                    endKeyframe = frame;
                    break;
                } else
                    startKeyframe = frame;
            }
            // Once past the last frame, the overlay holds that frame unchanged.
            if (endKeyframe == null) {
                mMaskView.setKeyframe(startKeyframe);
                return;
            }
            // For example, with frames at 1 s and 3 s and a time of 2500 ms (2.5 s), progress is
            // (2.5 - 1) / 2 = 0.75. If progress falls outside 0..1, the view keeps its previous
            // frame.
            float progress = (Utils.ms2s(timeMs) - startKeyframe.getAtTime()) / (endKeyframe.getAtTime() - startKeyframe.getAtTime());
            if (progress < 0 || progress > 1)
                return;

            MaskObject.KeyFrame newFrame = new MaskObject.KeyFrame();
            BaseVirtual.SizeF endSize = endKeyframe.getSize();
            BaseVirtual.SizeF startSize = startKeyframe.getSize();
            newFrame.setSize(startSize.getWidth() + (endSize.getWidth() - startSize.getWidth()) * progress, startSize.getHeight() + (endSize.getHeight() - startSize.getHeight()) * progress);
            float startAngle = startKeyframe.getAngle();
            newFrame.setAngle(startAngle + (endKeyframe.getAngle() - startAngle) * progress);
            PointF startCenter = startKeyframe.getCenter();
            PointF endCenter = endKeyframe.getCenter();
            newFrame.setCenter(startCenter.x + (endCenter.x - startCenter.x) * progress, startCenter.y + (endCenter.y - startCenter.y) * progress);
            float startCornerRadius = startKeyframe.getCornerRadius();
            newFrame.setCornerRadius(startCornerRadius + (endKeyframe.getCornerRadius() - startCornerRadius) * progress);

            float startFeather = startKeyframe.getFeather();
            newFrame.setFeather(startFeather + (endKeyframe.getFeather() - startFeather) * progress);

            // The reverse flag is not interpolated; it comes from the start frame.
            newFrame.setInvert(startKeyframe.isInvert());
            float startEdgeSize = startKeyframe.getEdgeSize();
            newFrame.setEdgeSize(startEdgeSize + (endKeyframe.getEdgeSize() - startEdgeSize) * progress);

            // The edge color is not taken from either frame; the current field value is used.
            newFrame.setEdgeColor(mEdgeColor);

            // The four corner points are interpolated pair by pair only when both frames have at
            // least four. Otherwise the start frame's list is used if it has four, and failing
            // that the end frame's list as it is.
            if (startKeyframe.getPointFList() != null && startKeyframe.getPointFList().size() >= 4
                    && endKeyframe.getPointFList() != null && endKeyframe.getPointFList().size() >= 4) {
                List<PointF> startPointFList = startKeyframe.getPointFList();
                List<PointF> endPointFList = endKeyframe.getPointFList();
                List<PointF> pointFList = new ArrayList<>();
                PointF startPointF = startPointFList.get(0);
                PointF endPointF = endPointFList.get(0);
                pointFList.add(new PointF(startPointF.x + (endPointF.x - startPointF.x) * progress, startPointF.y + (endPointF.y - startPointF.y) * progress));
                startPointF = startPointFList.get(1);
                endPointF = endPointFList.get(1);
                pointFList.add(new PointF(startPointF.x + (endPointF.x - startPointF.x) * progress, startPointF.y + (endPointF.y - startPointF.y) * progress));
                startPointF = startPointFList.get(2);
                endPointF = endPointFList.get(2);
                pointFList.add(new PointF(startPointF.x + (endPointF.x - startPointF.x) * progress, startPointF.y + (endPointF.y - startPointF.y) * progress));
                startPointF = startPointFList.get(3);
                endPointF = endPointFList.get(3);
                pointFList.add(new PointF(startPointF.x + (endPointF.x - startPointF.x) * progress, startPointF.y + (endPointF.y - startPointF.y) * progress));
                newFrame.setPointFList(pointFList);
            } else if (startKeyframe.getPointFList() != null && startKeyframe.getPointFList().size() >= 4) {
                newFrame.setPointFList(startKeyframe.getPointFList());
            } else {
                newFrame.setPointFList(endKeyframe.getPointFList());
            }
            mMaskView.setKeyframe(newFrame);
        } else {
            // With no keyframes, the overlay shows the mask's own size, angle, radius, points and
            // centre, combined with the current edge and feather values.
            MaskObject.KeyFrame frame = new MaskObject.KeyFrame();
            frame.setSize(mMaskObject.getSize())
                    .setAngle(mMaskObject.getAngle())
                    .setCornerRadius(mMaskObject.getCornerRadius())
                    .setPointFList(mMaskObject.getPointFList())
                    .setEdgeSize(mEdgeSize)
                    .setEdgeColor(mEdgeColor)
                    .setFeather(mFeather)
                    .setCenter(mMaskObject.getCenter());
            mMaskView.setKeyframe(frame);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreateView.
        mListener.unregisterPositionListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs only on pad. The restore matches onBackPressed, but open child panels are left in
        // place, onSure is not called and mTemplateAngle is not reset.
        if (!SdkEntry.getSdkService().getUIConfig().isPad())
            return;
        if (!mIsChange) {
            mListener.getParamHandler().onDeleteStep();
        }
        if (mCollageInfo != null) {
            MediaObject mediaObject = mCollageInfo.getMediaObject();
            if (mIsShowPointF)
                mediaObject.setShowPointFs(mediaObject.getLt(), mediaObject.getRt(), mediaObject.getLb(), mediaObject.getRb());
            mediaObject.setShowAngle(mTemplateAngle);
            DataManager.upInsertCollage(mListener.getEditorVideo(), mCollageInfo);
        } else if (mMediaObject != null) {
            mMediaObject.setShowAngle(mTemplateAngle);
            if (mIsShowPointF)
                mMediaObject.setShowPointFs(mMediaObject.getLt(), mMediaObject.getRt(), mMediaObject.getLb(), mMediaObject.getRb());
            mMediaObject.refresh();
        }
        mListener.getContainer().removeAllViews();
        if (mMaskView != null)
            mMaskView = null;
        mCollageInfo = null;
        mMediaObject = null;
    }
}
