/*
 * Edits the background of the current scene in one of three modes chosen with setMode: a colour
 * from a fixed palette, a picture from the style list or the album, or a blurred copy of the
 * scene's first media. switchScene binds mScene and its ExtSceneParam, creating and attaching one
 * if it is missing. setColor, setBackground and setBlur then change the scene and that param
 * together before calling updateScene. showMode shows only the panel of the current mode and sets
 * the title. Colour and picture changes call onStartChange themselves, and the blur bar calls it
 * when a touch starts; it pauses playback and records one step per session, and onBackPressed
 * saves a draft when anything changed.
 */
package com.pelvovik.fragment.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.activity.SelectMediaActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.OnCollaageListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;
import com.pelvovik.utils.EditStaticCode;
import com.pelvovik.utils.Utils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import java.util.ArrayList;
import java.util.List;

/**
 * 画布: the background of the current scene, in one of three modes: 0 a colour, 1 a picture
 * (a downloaded style or one of the album), 2 the scene's own media blurred.
 */
public class CanvasFragment extends BaseFragment {

    private static final String KEY_URL = "canvas_url";
    private static final int[] COLORS = {Color.BLACK, Color.WHITE, Color.GRAY, Color.RED, 0xFFFF9800,
            Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, 0xFF9C27B0};

    private VideoHandlerListener mListener;
    private OnCollaageListener mCollageListener;
    private String mUrl;
    /**
     * Colour mode is the default until setMode is called.
     */
    private int mMode = 0;
    private Scene mScene;
    private ExtSceneParam mParam;
    private SeekBar mSbBlur;
    /**
     * The background object being blurred, reused while the bar is dragged; it is cleared whenever
     * the scene or the kind of background changes, so the next blur builds a new one.
     */
    private MediaObject mBlurMedia;
    private DataSelectionFragment mStyleFragment;
    private boolean mIsChange = false;

    public static CanvasFragment newInstance(String url) {
        CanvasFragment fragment = new CanvasFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_URL, url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = (VideoHandlerListener) context;
        // The URL is read here, before onCreateView hands it to the style list.
        mUrl = getArguments() == null ? null : getArguments().getString(KEY_URL);
    }

    /**
     * On pad the host's album gives the picture (addCanvasPath).
     */
    public void setOnCollageListener(OnCollaageListener listener) {
        mCollageListener = listener;
    }

    /**
     * @param mode 0 colour, 1 picture, 2 blur
     */
    public void setMode(int mode) {
        mMode = mode;
        // Before the view exists, showMode returns at once; onCreateView calls it again later.
        showMode();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_canvas, container, false);
        $(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        LinearLayout llColors = $(R.id.llColors);
        for (int color : COLORS) {
            View view = new View(getContext());
            view.setBackgroundColor(color);
            // 36 dp in pixels: at a density of 2 this gives 72 px swatches with a 12 px margin on
            // each side.
            int size = (int) (36 * getResources().getDisplayMetrics().density);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(size / 6, size / 6, size / 6, size / 6);
            // Each swatch's lambda captures its own loop value of color.
            view.setOnClickListener(v -> setColor(color));
            llColors.addView(view, lp);
        }
        $(R.id.btnAlbum).setOnClickListener(v -> {
            mListener.onVideoPause();
            // On a pad with a collage listener set, the host supplies the picture; otherwise the
            // media picker opens with CODE_FOR_CANVAS, the request code onActivityResult checks.
            if (SdkEntry.getSdkService().getUIConfig().isPad() && mCollageListener != null) {
                mCollageListener.onAddCanvas();
            } else {
                SelectMediaActivity.addCollage(getActivity(), EditStaticCode.CODE_FOR_CANVAS);
            }
        });
        $(R.id.btnStyleNone).setOnClickListener(v -> setBackground(null));
        mSbBlur = $(R.id.sbBlur);
        mSbBlur.setMax(100);
        mSbBlur.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Only drags blur; 40 becomes 0.4.
                    setBlur(progress / 100f);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                onStartChange();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // An ISortApi that isn't null is passed so that DataSelectionFragment.load doesn't stop at
        // its null check; the page is a single horizontal row.
        mStyleFragment = DataSelectionFragment.newInstance("bg_style", mUrl, new ISortApi("", ""), 0, true, 1);
        mStyleFragment.setListener(new DataSelectionFragment.OnSelectionListener() {
            @Override
            public void onItemClick(int position, Object object, ISortApi sortApi) {
                ICategoryApi api = (ICategoryApi) object;
                // An item not downloaded yet starts its download, and the end of the download
                // comes back here as a tap with a local path.
                if (TextUtils.isEmpty(api.getLocalPath())) {
                    mStyleFragment.onDown(position);
                    return;
                }
                mStyleFragment.setCheckItem(sortApi.getId(), position);
                setCanvasPath(api.getLocalPath());
            }

            @Override
            public void onData(int index, ArrayList items) {
            }
        });
        getChildFragmentManager().beginTransaction().replace(R.id.flStyle, mStyleFragment).commitAllowingStateLoss();
        // Runs after mSbBlur is found, so the bar can show the scene's stored blur; then the right
        // panel is shown.
        switchScene();
        showMode();
        return mRoot;
    }

    private void showMode() {
        if (mRoot == null) {
            return;
        }
        ((TextView) $(R.id.tvTitle)).setText(mMode == 0 ? R.string.edit_menu_canvas_color
                : mMode == 1 ? R.string.edit_menu_canvas_style : R.string.edit_menu_canvas_blurry);
        $(R.id.llColors).setVisibility(mMode == 0 ? View.VISIBLE : View.GONE);
        $(R.id.llStyle).setVisibility(mMode == 1 ? View.VISIBLE : View.GONE);
        $(R.id.sbBlur).setVisibility(mMode == 2 ? View.VISIBLE : View.GONE);
    }

    /**
     * The background of the current scene.
     */
    @Override
    public void switchScene() {
        if (mListener == null) {
            return;
        }
        mScene = mListener.getCurrentScene();
        // A new scene never reuses the blur object of the previous one.
        mBlurMedia = null;
        if (mScene == null) {
            return;
        }
        Object tag = mScene.getTag();
        if (tag instanceof ExtSceneParam) {
            mParam = (ExtSceneParam) tag;
        } else {
            mParam = new ExtSceneParam();
            // The new param is attached to the scene, so later changes to mParam are stored on it.
            mScene.setTag(mParam);
        }
        if (mSbBlur != null) {
            // A bgBlur of -1 (colour or picture) or 0 shows as 0; a bgBlur of 0.4 shows as 40.
            mSbBlur.setProgress(mParam.getBgBlur() > 0 ? Math.round(mParam.getBgBlur() * 100) : 0);
        }
    }

    private void onStartChange() {
        mListener.onVideoPause();
        if (!mIsChange) {
            mIsChange = true;
            mListener.getParamHandler().onSaveStep(getString(R.string.edit_menu_canvas), EditStaticCode.MODE_SPINDLE);
        }
    }

    private void setColor(int color) {
        if (mScene == null) {
            return;
        }
        onStartChange();
        mBlurMedia = null;
        // Any picture or blurred background is removed before the colour is set.
        mScene.setBackground((MediaObject) null);
        mScene.setBackground(color);
        mParam.setColor(color);
        // A bgBlur of -1 with a null path marks a plain colour as the active kind of background.
        mParam.setBgBlur(-1);
        mParam.setBgPath(null);
        mListener.getEditorVideo().updateScene(mScene);
    }

    private void setBackground(MediaObject media) {
        if (mScene == null) {
            return;
        }
        onStartChange();
        mBlurMedia = null;
        mScene.setBackground(media);
        mParam.setBgBlur(-1);
        // A null media means no picture, so the stored path is null too.
        mParam.setBgPath(media == null ? null : media.getMediaPath());
        mListener.getEditorVideo().updateScene(mScene);
    }

    private void setBlur(float value) {
        // A blurred background needs a media in the scene to copy.
        if (mScene == null || mScene.getAllMedia().isEmpty()) {
            return;
        }
        MediaObject media = mScene.getAllMedia().get(0);
        try {
            // The first blur after a scene switch or a change of kind builds the object and
            // installs it; later drags only blur it again.
            if (mBlurMedia == null) {
                mBlurMedia = new MediaObject(getContext(), media.getMediaPath());
                mScene.setBackground(mBlurMedia);
            }
            Utils.backgroundBlur(media, mBlurMedia, value, mListener.getContainer().getWidth(),
                    mListener.getContainer().getHeight(), false);
            mParam.setBgBlur(value);
            // A path of null with a positive bgBlur marks blur as the active kind.
            mParam.setBgPath(null);
            mListener.getEditorVideo().updateScene(mScene);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * A picture (from the album or a style) becomes the background.
     */
    public void setCanvasPath(String path) {
        // An empty path is ignored and the background is left unchanged.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        try {
            MediaObject object = new MediaObject(getContext(), path);
            object.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
            setBackground(object);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EditStaticCode.CODE_FOR_CANVAS && resultCode == Activity.RESULT_OK && data != null) {
            // Only the first picked picture becomes the background.
            List<String> list = data.getStringArrayListExtra("album_result");
            if (list != null && list.size() > 0) {
                setCanvasPath(list.get(0));
            }
        }
    }

    @Override
    public int onBackPressed() {
        if (mIsChange) {
            mListener.getParamHandler().onSaveDraft(EditStaticCode.MODE_SPINDLE);
        }
        // Clearing the flag lets the next session record a new step before its first change.
        mIsChange = false;
        mListener.onSure(false);
        return -1;
    }
}
