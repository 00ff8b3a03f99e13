/*
 * Edits the beauty of one media: skin smoothing, whitening and ruddiness, or big eyes and face
 * lift, chosen by setmIsBeauty. The media is either the first media of the host's current scene or
 * a pip's media given by setPIPObject, and getMode reports which. refresh copies the stored values
 * into three 0–100 seek bars. A drag calls apply, which writes them back as a single SkinBeauty
 * filter or as face values on the media's VideoOb tag, then refreshes the editor. The first touch
 * saves an undo step, and back saves a draft when something changed.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.utils.EditStaticCode;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 美颜: skin (smoothing, whitening, ruddiness) or face (big eyes, thin face) of the media of the
 * current scene (edit mode 1) or a pip (mode 5). The skin is a filter of the media; the face is
 * kept in the media's VideoOb and drawn by the face analyzer.
 */
public class BeautyFragment extends BaseFragment {

    /**
     * The hosting activity, cast in onAttach; a host not implementing VideoHandlerListener makes
     * attach throw ClassCastException.
     */
    private VideoHandlerListener mListener;
    /**
     * The media being edited; null when the scene has no media, and then apply does nothing.
     */
    private MediaObject mMediaObject;
    /**
     * Set only for a pip; while it is set, getMode reports the pip mode.
     */
    private CollageInfo mCollageInfo;
    private boolean mIsBeauty = true;
    /**
     * Becomes true at the first bar touch, so only one undo step is saved; back saves a draft only
     * when it is true and then clears it.
     */
    private boolean mIsChange = false;
    private SeekBar mSbOne;
    private SeekBar mSbTwo;
    private SeekBar mSbThree;
    private TextView mTvOne;
    private TextView mTvTwo;
    private View mLlThree;

    public static BeautyFragment newInstance() {
        return new BeautyFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = (VideoHandlerListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_beauty, container, false);
        $(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        mSbOne = $(R.id.sbOne);
        mSbTwo = $(R.id.sbTwo);
        mSbThree = $(R.id.sbThree);
        mTvOne = $(R.id.tvOne);
        mTvTwo = $(R.id.tvTwo);
        mLlThree = $(R.id.llThree);
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags write back, because setProgress in refresh also fires this
                // listener and must not change the media.
                if (fromUser) {
                    apply();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mListener.onVideoPause();
                // The undo step must hold the state before any change, so it is saved once, at the
                // first touch.
                if (!mIsChange) {
                    mIsChange = true;
                    mListener.getParamHandler().onSaveStep(getString(R.string.edit_menu_beauty), getMode());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mListener.onRefresh(false);
            }
        };
        for (SeekBar bar : new SeekBar[]{mSbOne, mSbTwo, mSbThree}) {
            // Every bar spans 0 to 100 in hundredths, so progress 35 is strength 0.35.
            bar.setMax(100);
            bar.setOnSeekBarChangeListener(listener);
        }
        // A pip set before the view exists is kept; otherwise the current scene's media is used.
        if (mMediaObject == null) {
            initScene();
        }
        refresh();
        return mRoot;
    }

    private int getMode() {
        return mCollageInfo != null ? EditStaticCode.MODE_PIP : EditStaticCode.MODE_SPINDLE;
    }

    private void initScene() {
        Scene scene = mListener.getCurrentScene();
        mCollageInfo = null;
        // Only the scene's first media is edited; the result is null when there is no scene or no
        // media.
        mMediaObject = scene == null || scene.getAllMedia().isEmpty() ? null : scene.getAllMedia().get(0);
    }

    @Override
    public void switchScene() {
        // Without the host there is no current scene to read, so the call is ignored.
        if (mListener == null) {
            return;
        }
        initScene();
        refresh();
    }

    public void setPIPObject(CollageInfo collageInfo) {
        mCollageInfo = collageInfo;
        mMediaObject = collageInfo == null ? null : collageInfo.getMediaObject();
        refresh();
    }

    /**
     * @param isBeauty true skin, false face
     */
    public void setmIsBeauty(boolean isBeauty) {
        mIsBeauty = isBeauty;
        refresh();
    }

    /**
     * Returns the first SkinBeauty filter of the media, or null when the media has none.
     */
    private VisualFilterConfig.SkinBeauty getSkin() {
        List<VisualFilterConfig> list = mMediaObject == null ? null : mMediaObject.getFilterList();
        if (list != null) {
            for (VisualFilterConfig config : list) {
                if (config instanceof VisualFilterConfig.SkinBeauty) {
                    return (VisualFilterConfig.SkinBeauty) config;
                }
            }
        }
        return null;
    }

    private VideoOb getVideoOb() {
        if (mMediaObject == null) {
            return null;
        }
        // Face values live in a VideoOb kept as the media's tag; one is created and attached at
        // first need, so later calls find the same object.
        Object tag = mMediaObject.getTag();
        if (tag instanceof VideoOb) {
            return (VideoOb) tag;
        }
        VideoOb videoOb = VideoOb.createVideoOb(mMediaObject.getMediaPath());
        mMediaObject.setTag(videoOb);
        return videoOb;
    }

    private void refresh() {
        // Before onCreateView the bars do not exist; the values are read again once the view is
        // built.
        if (mSbOne == null) {
            return;
        }
        ((TextView) $(R.id.tvTitle)).setText(mIsBeauty ? R.string.edit_menu_beauty : R.string.edit_menu_face);
        mLlThree.setVisibility(mIsBeauty ? View.VISIBLE : View.GONE);
        if (mIsBeauty) {
            mTvOne.setText(R.string.beauty_smooth);
            mTvTwo.setText(R.string.beauty_whitening);
            VisualFilterConfig.SkinBeauty skin = getSkin();
            // Stored strengths are 0 to 1, so 0.456 shows as 46 after rounding.
            mSbOne.setProgress(skin == null ? 0 : Math.round(skin.getBeauty() * 100));
            mSbTwo.setProgress(skin == null ? 0 : Math.round(skin.getWhitening() * 100));
            mSbThree.setProgress(skin == null ? 0 : Math.round(skin.getRuddy() * 100));
        } else {
            mTvOne.setText(R.string.beauty_big_eyes);
            mTvTwo.setText(R.string.beauty_face_lift);
            VideoOb videoOb = getVideoOb();
            mSbOne.setProgress(videoOb == null ? 0 : Math.round(videoOb.getBigEyes() * 100));
            mSbTwo.setProgress(videoOb == null ? 0 : Math.round(videoOb.getFaceLift() * 100));
        }
    }

    private void apply() {
        if (mMediaObject == null) {
            return;
        }
        if (mIsBeauty) {
            float beauty = mSbOne.getProgress() / 100f;
            float white = mSbTwo.getProgress() / 100f;
            float ruddy = mSbThree.getProgress() / 100f;
            // The list is rebuilt from the old filters minus any SkinBeauty, so the media keeps at
            // most one skin filter. It is appended only when some value is above zero, so all bars
            // at 0 remove it.
            List<VisualFilterConfig> list = new ArrayList<>();
            List<VisualFilterConfig> old = mMediaObject.getFilterList();
            if (old != null) {
                for (VisualFilterConfig config : old) {
                    if (!(config instanceof VisualFilterConfig.SkinBeauty)) {
                        list.add(config);
                    }
                }
            }
            if (beauty > 0 || white > 0 || ruddy > 0) {
                list.add(new VisualFilterConfig.SkinBeauty(beauty).setWhitening(white).setRuddy(ruddy));
            }
            try {
                mMediaObject.changeFilterList(list);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        } else {
            VideoOb videoOb = getVideoOb();
            if (videoOb != null) {
                // Only the first two bars apply to the face; the third row is hidden in this mode.
                videoOb.setFaceAdjust(mSbOne.getProgress() / 100f, mSbTwo.getProgress() / 100f);
            }
        }
        mListener.getEditor().refresh();
    }

    @Override
    public int onBackPressed() {
        // A draft is saved only if a bar was touched since the last back; then the flag is cleared
        // and the host is told to close with onSure(false).
        if (mIsChange) {
            mListener.getParamHandler().onSaveDraft(getMode());
        }
        mIsChange = false;
        mListener.onSure(false);
        return -1;
    }
}
