package com.pelvovik.fragment.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.activity.SelectMediaActivity;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.utils.EditStaticCode;
import com.pelvovik.utils.Utils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;

import java.util.List;

/**
 * 水印: a picture laid over the whole video in a corner. It is chosen from the album (request 600;
 * 614 replaces it), moved from corner to corner, or deleted; leaving without saving puts back the
 * watermark the panel found.
 */
public class WatermarkAddFragment extends BaseFragment {

    private static final int REQUEST_ADD = 600;
    private static final int REQUEST_REPLACE = 614;
    /**
     * Width of the watermark, and its distance to the edges, in parts of the video's width
     */
    private static final float WIDTH = 0.25f;
    private static final float MARGIN = 0.03f;

    private VideoHandlerListener mListener;
    private OnWatermarkListener mWatermarkListener;
    private CollageInfo mOriginal;
    private RectF mOriginalRect;
    private boolean mIsChange = false;
    private boolean mNeedInit = false;
    /**
     * 0 top left, 1 top right, 2 bottom right, 3 bottom left
     */
    private int mCorner = 1;
    private TextView mTvState;

    public static WatermarkAddFragment newInstance() {
        return new WatermarkAddFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mListener = (VideoHandlerListener) context;
        if (mNeedInit) {
            init();
        }
    }

    public void setWatermarkListener(OnWatermarkListener listener) {
        mWatermarkListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_edit_watermark_add, container, false);
        ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_watermark);
        mTvState = $(R.id.tvState);
        $(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        $(R.id.btnCancel).setOnClickListener(v -> {
            onBack();
            if (mWatermarkListener != null) {
                mWatermarkListener.onBack();
            }
        });
        $(R.id.btnAdd).setOnClickListener(v -> onWatermark());
        $(R.id.btnPosition).setOnClickListener(v -> onPosition());
        $(R.id.btnDelete).setOnClickListener(v -> onDelete());
        refresh();
        return mRoot;
    }

    /**
     * The panel opens: the watermark there is kept to go back to, the menu learns whether there is one.
     */
    public void init() {
        // Before the panel is attached this waits for onAttach.
        mNeedInit = mListener == null;
        if (mNeedInit) {
            return;
        }
        mOriginal = mListener.getParamHandler().getWatermark();
        mOriginalRect = mOriginal == null ? null : new RectF(mOriginal.getMediaObject().getShowRectF());
        mIsChange = false;
        notifyState();
        refresh();
    }

    private void notifyState() {
        if (mWatermarkListener == null) {
            return;
        }
        if (mListener.getParamHandler().getWatermark() != null) {
            mWatermarkListener.onAdd();
        } else {
            mWatermarkListener.onDelete();
        }
    }

    private void refresh() {
        if (mTvState == null || mListener == null) {
            return;
        }
        boolean has = mListener.getParamHandler().getWatermark() != null;
        mTvState.setText(has ? R.string.watermark_added : R.string.watermark_none);
        $(R.id.btnPosition).setEnabled(has);
        $(R.id.btnDelete).setEnabled(has);
    }

    /**
     * Chooses the picture: on pad from the host's album, else from the album screen.
     */
    public void onWatermark() {
        pick(REQUEST_ADD);
    }

    /**
     * Chooses another picture for the watermark.
     */
    public void onReplace() {
        pick(REQUEST_REPLACE);
    }

    private void pick(int requestCode) {
        mListener.onVideoPause();
        if (SdkEntry.getSdkService().getUIConfig().isPad() && mWatermarkListener != null) {
            mWatermarkListener.onAddWatermark();
        } else {
            SelectMediaActivity.addCollage(getActivity(), requestCode);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == REQUEST_ADD || requestCode == REQUEST_REPLACE) && resultCode == Activity.RESULT_OK && data != null) {
            List<String> list = data.getStringArrayListExtra("album_result");
            if (list != null && !list.isEmpty()) {
                setWatermark(list.get(0));
            }
        }
    }

    /**
     * The first media of a scene (the host's album on pad) becomes the watermark.
     */
    public void editWatermark(Scene scene) {
        if (scene == null || scene.getAllMedia().isEmpty()) {
            return;
        }
        setWatermark(scene.getAllMedia().get(0).getMediaPath());
    }

    private void setWatermark(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        try {
            MediaObject mediaObject = new MediaObject(getContext(), path);
            if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                mediaObject.setClearImageDefaultAnimation(true);
            }
            mediaObject.setBlendEnabled(true);
            CollageInfo old = mListener.getParamHandler().getWatermark();
            CollageInfo watermark = new CollageInfo(mediaObject, path, null);
            watermark.setId(old != null ? old.getId() : Utils.getId());
            watermark.fixMediaLine(0, Utils.ms2s(mListener.getDuration()));
            place(watermark);
            mListener.getParamHandler().setWatermark(watermark, !mIsChange);
            mIsChange = true;
            mListener.onRefresh(true);
            notifyState();
            refresh();
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            onToast(getString(R.string.add_failed));
        }
    }

    /**
     * Puts the watermark in the corner mCorner, keeping the picture's proportions.
     */
    private void place(CollageInfo watermark) {
        MediaObject mediaObject = watermark.getMediaObject();
        float videoAsp = (float) mListener.getContainer().getWidth() / Math.max(1, mListener.getContainer().getHeight());
        float mediaAsp = (float) mediaObject.getWidth() / Math.max(1, mediaObject.getHeight());
        float w = WIDTH;
        float h = w * videoAsp / Math.max(0.01f, mediaAsp);
        float marginV = MARGIN * videoAsp;
        float left = mCorner == 0 || mCorner == 3 ? MARGIN : 1 - MARGIN - w;
        float top = mCorner == 0 || mCorner == 1 ? marginV : 1 - marginV - h;
        mediaObject.setShowRectF(new RectF(left, top, left + w, top + h));
    }

    /**
     * Moves the watermark to the next corner (clockwise).
     */
    public void onPosition() {
        CollageInfo watermark = mListener.getParamHandler().getWatermark();
        if (watermark == null) {
            return;
        }
        mListener.onVideoPause();
        mCorner = (mCorner + 1) % 4;
        if (!mIsChange) {
            mIsChange = true;
            mListener.getParamHandler().onSaveStep(getString(R.string.edit_menu_watermark), EditStaticCode.MODE_WATERMARK);
        }
        place(watermark);
        mListener.onRefresh(true);
    }

    /**
     * Takes the watermark away.
     */
    public void onDelete() {
        if (mListener.getParamHandler().getWatermark() == null) {
            return;
        }
        mListener.getParamHandler().setWatermark(null, !mIsChange);
        mIsChange = true;
        mListener.onRefresh(true);
        notifyState();
        refresh();
    }

    /**
     * Leaving without saving: the watermark the panel found comes back.
     */
    public void onBack() {
        if (mIsChange) {
            if (mOriginal != null) {
                mOriginal.getMediaObject().setShowRectF(mOriginalRect);
            }
            mListener.getParamHandler().setWatermark(mOriginal, false);
            mListener.onRefresh(true);
        }
        mIsChange = false;
    }

    @Override
    public int onBackPressed() {
        if (mIsChange) {
            mListener.getParamHandler().onSaveDraft(EditStaticCode.MODE_WATERMARK);
        }
        mIsChange = false;
        mOriginal = mListener.getParamHandler().getWatermark();
        mOriginalRect = mOriginal == null ? null : new RectF(mOriginal.getMediaObject().getShowRectF());
        mListener.onSure(false);
        return -1;
    }

    public interface OnWatermarkListener {

        /**
         * There is no watermark (any more)
         */
        void onDelete();

        /**
         * There is a watermark
         */
        void onAdd();

        /**
         * Left without saving
         */
        void onBack();

        /**
         * Pad: the host's album chooses the picture (answered with editWatermark)
         */
        void onAddWatermark();
    }
}
