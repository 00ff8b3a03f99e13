/*
 * Customizes the GSY StandardGSYVideoPlayer with its own layout, a cover image loaded with Glide,
 * and a cover layout that setViewShowState may only make visible. The cover is hidden directly
 * once a surface is updated, or when a surface becomes available with a render type other than
 * TEXTURE. Full-screen and small-window copies are handled by overriding the base's copy methods:
 * the cover URL and mShowFullAnimation carry over, and the small window loses its start button.
 * customDetail switches the player to a looping preview without controls.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.shuyu.gsyvideoplayer.utils.GSYVideoType;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer;

/**
 * 视频播放界面对象
 */
public class GSYPlayerView extends StandardGSYVideoPlayer {

    private String mCoverOriginUrl;
    private ImageView mCoverImage;
    private RelativeLayout mRlControl;

    public GSYPlayerView(Context context) {
        super(context);
    }

    public GSYPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GSYPlayerView(Context context, Boolean fullFlag) {
        super(context, fullFlag);
    }

    @Override
    public int getLayoutId() {
        return R.layout.gsy_player_view;
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        this.mCoverImage = ((ImageView) findViewById(R.id.thumbImage));
        mRlControl = (RelativeLayout) findViewById(R.id.rl_control);
        // The cover is shown at init only for the base player states -1, 0 and 7.
        if ((this.mThumbImageViewLayout != null) && ((this.mCurrentState == -1) || (this.mCurrentState == 0) || (this.mCurrentState == 7)))
            this.mThumbImageViewLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 加载封面
     */
    public void loadCoverImage(String url) {
        mCoverOriginUrl = url;
        // The URL is kept so that full-screen copies can load the same cover again.
        Glide.with(mContext).load(mCoverOriginUrl).into(mCoverImage);
    }

    /**
     * Needs init to have run first, since mRlControl comes from the layout lookup done there.
     */
    public void customDetail() {
        setViewShowState(mTitleTextView, GONE);
        setViewShowState(mBackButton, GONE);
        setViewShowState(mFullscreenButton, GONE);
        mRlControl.setVisibility(GONE);
        this.mAutoFullWithSize = false;
        this.mReleaseWhenLossAudio = false;
        setThumbPlay(true);
        setIsTouchWiget(false);
        setDismissControlTime(1000);
        setLooping(true);
    }

    @Override
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        GSYPlayerView fullGsyVideo = (GSYPlayerView) super.startWindowFullscreen(context, actionBar, statusBar);
        // The stored cover is loaded again on the full-screen player, but only if one was set.
        if (!TextUtils.isEmpty(mCoverOriginUrl)) {
            fullGsyVideo.loadCoverImage(mCoverOriginUrl);
        }
        return fullGsyVideo;
    }

    @Override
    public GSYBaseVideoPlayer showSmallVideo(Point size, boolean actionBar, boolean statusBar) {
        GSYPlayerView gsyVideov = (GSYPlayerView) super.showSmallVideo(size, actionBar, statusBar);
        gsyVideov.mStartButton.setVisibility(View.GONE);
        // mStartButton is cleared on the small player as well as hidden.
        gsyVideov.mStartButton = null;
        return gsyVideov;
    }

    @Override
    protected void cloneParams(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        super.cloneParams(from, to);
        GSYPlayerView sf = (GSYPlayerView) from;
        GSYPlayerView st = (GSYPlayerView) to;
        // Copies the animation flag in addition to what the base class clones.
        st.mShowFullAnimation = sf.mShowFullAnimation;
    }

    @Override
    protected void changeUiToPlayingShow() {
        super.changeUiToPlayingShow();
        setViewShowState(mStartButton, GONE);
    }

    @Override
    public void onSurfaceUpdated(Surface surface) {
        super.onSurfaceUpdated(surface);
        if ((mThumbImageViewLayout != null) && (mThumbImageViewLayout.getVisibility() == VISIBLE)) {
            mThumbImageViewLayout.setVisibility(INVISIBLE);
        }
    }

    @Override
    protected void setViewShowState(View view, int visibility) {
        // Any call that would make the cover layout anything other than visible is dropped; the
        // surface callbacks hide it by calling setVisibility directly.
        if ((view == this.mThumbImageViewLayout) && (visibility != View.VISIBLE))
            return;
        super.setViewShowState(view, visibility);
    }
    @Override
    public void onSurfaceAvailable(Surface surface) {
        super.onSurfaceAvailable(surface);
        if ((GSYVideoType.getRenderType() != GSYVideoType.TEXTURE)
                && (this.mThumbImageViewLayout != null)
                && (this.mThumbImageViewLayout.getVisibility() == View.VISIBLE))
            this.mThumbImageViewLayout.setVisibility(View.INVISIBLE);
    }
}
