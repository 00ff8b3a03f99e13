/*
 * Shows one seek bar that sets the opacity of whatever the current edit mode targets: a text
 * sticker, a picture-in-picture item, or the first media of the current scene. The host Context
 * must implement VideoHandlerListener. onAttach casts it and uses it for the edit mode, undo
 * steps, keyframes and editor refresh. In sticker or PIP mode, setSticker or setPip must run
 * before the view is created, since initView reads their alpha directly. Sticker refreshes are
 * limited to about one per 50 ms through a main-thread Handler.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.handler.edit.EditKeyframeHandler;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.utils.EditStaticCode;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.caption.CaptionLiteObject;

import java.util.List;

public class AlphaFragment extends BaseFragment {

    private ExtSeekBar2 mSbAlpha;
    /**
     * Set on the first drag so only one undo step is saved. It is cleared when the fragment is
     * shown again or, once the view exists, when the scene switches.
     */
    private boolean mIsChange = false;
    private VideoHandlerListener mListener;
    private CollageInfo mPipObject;
    private StickerInfo mStickerInfo;
    /**
     * Cached scene for main-media mode. It is null until first used and after switchScene, so the
     * next change fetches the current scene.
     */
    private Scene mScene;
    /**
     * Time of the last sticker refresh in ms, used by the 50 ms throttle.
     */
    private long nLastRefresh;
    private final int MSG_REFRESH_STICKER = 10;
    private EditKeyframeHandler mKeyframeHandler;
    /**
     * Bound to the main looper so the delayed refresh runs on the UI thread, like the direct call.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_REFRESH_STICKER) {
                refreshSticker();
            }
        }
    };

    public static AlphaFragment newInstance() {
        return new AlphaFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement VideoHandlerListener.
        mListener = (VideoHandlerListener) context;
        mKeyframeHandler = new EditKeyframeHandler(mListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            mRoot = inflater.inflate(R.layout.fragment_edit_pad_alpha, container, false);
        } else {
            mRoot = inflater.inflate(R.layout.fragment_edit_alpha, container, false);
        }
        $(R.id.btnSure).setOnClickListener(view -> mListener.onSure(false));
        ((TextView) $(R.id.tvTitle)).setText(R.string.subtitle_alpha);
        initView();
        return mRoot;
    }

    /**
     * Sends every caption piece of the sticker to the video editor, then refreshes the editor once
     * after the loop rather than once per piece. The time is recorded first so the throttle
     * measures from the start of this refresh.
     */
    private void refreshSticker() {
        nLastRefresh = System.currentTimeMillis();
        if (mStickerInfo != null) {
            List<CaptionLiteObject> list = mStickerInfo.getList();
            if (list != null) {
                for (CaptionLiteObject captionLiteObject : list) {
                    mListener.getEditorVideo().fastCaptionLite(captionLiteObject);
                }
                mListener.getEditor().refresh();
            }
        }
    }

    private void initView() {
        mSbAlpha = (ExtSeekBar2) $(R.id.sb_alpha);
        mSbAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress is divided by the bar's max: with max 100, progress 40 gives alpha
                    // 0.4.
                    float alpha = progress * 1.0f / mSbAlpha.getMax();
                    if (mListener.getParamHandler().getEditMode() == EditStaticCode.MODE_TEXT_STICKER) {
                        if (mStickerInfo != null) {
                            mStickerInfo.setAlpha(alpha);
                            if (mKeyframeHandler != null) {
                                mKeyframeHandler.addKeyframeSticker(mStickerInfo, true);
                            }
                            // If more than 50 ms have passed since the last refresh, it refreshes
                            // now. Otherwise it replaces any pending refresh with one due 50 ms
                            // from now, so a fast drag still ends on a refresh of the final value.
                            if (System.currentTimeMillis() - nLastRefresh > 50) {
                                refreshSticker();
                            } else {
                                mHandler.removeMessages(MSG_REFRESH_STICKER);
                                mHandler.sendEmptyMessageDelayed(MSG_REFRESH_STICKER, 50);
                            }
                        }
                    } else if (mListener.getParamHandler().getEditMode() == EditStaticCode.MODE_PIP) {
                        if (mPipObject != null) {
                            // A visible PIP gets the alpha on its media object, plus a keyframe
                            // and a refresh. A hidden one only stores the alpha on the
                            // CollageInfo, with no keyframe.
                            if (mPipObject.isVisible()) {
                                mPipObject.getMediaObject().setAlpha(alpha);
                                if (mKeyframeHandler != null) {
                                    mKeyframeHandler.addKeyframePIP(mPipObject, true);
                                    mPipObject.getMediaObject().refresh();
                                }
                            } else {
                                mPipObject.setAlpha(alpha);
                            }
                        }

                    } else {
                        // The scene is fetched lazily, and only its first media is edited.
                        if (mScene == null) {
                            mScene = mListener.getCurrentScene();
                        }
                        MediaObject mediaObject = mScene.getAllMedia().get(0);
                        VideoOb mVideoOb = (VideoOb) mediaObject.getTag();
                        if (mVideoOb != null) {
                            // For a hidden VideoOb tag, the alpha is stored on the tag and the
                            // method returns. The media object, its keyframe and the refresh are
                            // skipped.
                            if (!mVideoOb.isVisible()) {
                                mVideoOb.setAlpha(alpha);
                                return;
                            }
                        }
                        mediaObject.setAlpha(alpha);
                        if (mKeyframeHandler != null) {
                            mKeyframeHandler.addKeyframeMedia(mediaObject, mListener.getIndexTime(), true);
                            mediaObject.refresh();
                        }
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback pauses on every touch, but an undo step is saved only on the first
                // touch after the flag was cleared.
                mListener.onVideoPause();
                if (!mIsChange) {
                    mIsChange = true;
                    if (mListener.getParamHandler().getEditMode() == EditStaticCode.MODE_TEXT_STICKER) {
                        if (mStickerInfo != null) {
                            // Sticker and PIP modes save a step only when a target is set; the
                            // fallback branch always saves, under MODE_SPINDLE.
                            mListener.getParamHandler().onSaveStep(getString(R.string.prompt_adjust_alpha), EditStaticCode.MODE_TEXT_STICKER);
                        }
                    } else if (mListener.getParamHandler().getEditMode() == EditStaticCode.MODE_PIP) {
                        if (mPipObject != null) {
                            mListener.getParamHandler().onSaveStep(getString(R.string.prompt_adjust_alpha), EditStaticCode.MODE_PIP);
                        }
                    } else {
                        mListener.getParamHandler().onSaveStep(getString(R.string.prompt_adjust_alpha), EditStaticCode.MODE_SPINDLE);
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The starting position reads alpha from the same place onProgressChanged would write it
        // for the current mode and visibility.
        float alpha;
        if (mListener.getParamHandler().getEditMode() == EditStaticCode.MODE_TEXT_STICKER) {
            alpha = mStickerInfo.getAlpha();
        } else if (mListener.getParamHandler().getEditMode() == EditStaticCode.MODE_PIP) {
            if (mPipObject.isVisible()) {
                alpha = mPipObject.getMediaObject().getAlpha();
            } else {
                alpha = mPipObject.getAlpha();
            }
        } else {
            MediaObject mediaObject = mListener.getCurrentScene().getAllMedia().get(0);
            VideoOb mVideoOb = (VideoOb) mediaObject.getTag();
            if (mVideoOb != null) {
                if (!mVideoOb.isVisible()) {
                    alpha = mVideoOb.getAlpha();
                } else {
                    alpha = mediaObject.getAlpha();
                }
            } else {
                alpha = mediaObject.getAlpha();
            }
        }
        // Posted to the bar's queue instead of being set directly. Alpha 0.25 with max 100 gives
        // progress 25; the cast truncates toward zero.
        mSbAlpha.post(() -> mSbAlpha.setProgress((int) (alpha * mSbAlpha.getMax())));
    }

    /**
     * Before the view exists this only stores the item, and initView reads it later. Setting
     * progress from code passes fromUser false, so the listener writes nothing back.
     */
    public void setPip(CollageInfo pipObject) {
        mPipObject = pipObject;
        if (mSbAlpha != null) {
            float alpha;
            if (mPipObject.isVisible()) {
                alpha = mPipObject.getMediaObject().getAlpha();
            } else {
                alpha = mPipObject.getAlpha();
            }
            mSbAlpha.setProgress((int) (alpha * mSbAlpha.getMax()));
        }
    }

    /**
     * Same pattern as setPip: it stores the sticker, and moves the bar only if the view already
     * exists.
     */
    public void setSticker(StickerInfo stickerInfo) {
        mStickerInfo = stickerInfo;
        if (mSbAlpha != null) {
            float alpha = mStickerInfo.getAlpha();
            mSbAlpha.setProgress((int) (alpha * mSbAlpha.getMax()));
        }
    }


    /**
     * Drops the cached scene. Once the view exists, it reloads the scene, resets the undo flag and
     * moves the bar to the first media's alpha, using the same hidden-VideoOb rule as initView.
     */
    @Override
    public void switchScene() {
        mScene = null;
        if (mSbAlpha != null) {
            mIsChange = false;
            mScene = mListener.getCurrentScene();
            MediaObject mediaObject = mScene.getAllMedia().get(0);
            float alpha;
            VideoOb mVideoOb = (VideoOb) mediaObject.getTag();
            if (mVideoOb != null) {
                if (!mVideoOb.isVisible()) {
                    alpha = mVideoOb.getAlpha();
                } else {
                    alpha = mediaObject.getAlpha();
                }
            } else {
                alpha = mediaObject.getAlpha();
            }
            mSbAlpha.setProgress((int) (alpha * mSbAlpha.getMax()));
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown again, the next drag saves a new undo step.
        if (!hidden) {
            mIsChange = false;
        }
    }

    @Override
    public int onBackPressed() {
        // Back confirms the edit just like the Sure button and always returns -1.
        mListener.onSure(false);
        return -1;
    }

}
