/*
 * Stand-in for GSYVideoPlayer's GSYBaseVideoPlayer (com.shuyu:GSYVideoPlayer, not served by Maven Central).
 * A plain player frame: it inflates the subclass's layout, keeps the url, title, tag and position it is
 * given, and switches between a thumbnail state and a "playing" state when its start button is tapped.
 * It decodes no video. Fullscreen and small windows are copies of the player (made through the
 * (Context, Boolean) constructor, given the same parameters by cloneParams) added over the activity content.
 */
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Map;

public abstract class GSYBaseVideoPlayer extends FrameLayout {
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;

    protected Context mContext;
    protected int mCurrentState = -1;
    protected View mStartButton;
    protected TextView mTitleTextView;
    protected ImageView mBackButton;
    protected ImageView mFullscreenButton;
    protected RelativeLayout mThumbImageViewLayout;
    protected boolean mAutoFullWithSize = false;
    protected boolean mReleaseWhenLossAudio = true;
    protected boolean mShowFullAnimation = true;
    protected boolean mThumbPlay = false;
    protected boolean mIsTouchWiget = true;
    protected int mDismissControlTime = 2500;
    protected boolean mLooping = false;
    protected String mUrl;
    protected String mTitle;
    protected String mPlayTag = "";
    protected int mPlayPosition = -22;

    public GSYBaseVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The fullFlag is ignored in this stub, unlike GSYVideoPlayer, which marks an instance built
     * this way as the fullscreen one.
     */
    public GSYBaseVideoPlayer(Context context, Boolean fullFlag) {
        super(context);
        init(context);
    }

    public abstract int getLayoutId();

    protected void init(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(getLayoutId(), this);
        mThumbImageViewLayout = new RelativeLayout(context);
        addView(mThumbImageViewLayout, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTitleTextView = new TextView(context);
        addView(mTitleTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        mBackButton = new ImageView(context);
        mFullscreenButton = new ImageView(context);
        ImageView start = new ImageView(context);
        start.setImageResource(android.R.drawable.ic_media_play);
        // In this stub a tap only flips the state field; GSYVideoPlayer starts or pauses real
        // playback here.
        start.setOnClickListener(v -> {
            if (mCurrentState == CURRENT_STATE_PLAYING) {
                mCurrentState = CURRENT_STATE_PAUSE;
            } else {
                mCurrentState = CURRENT_STATE_PLAYING;
                changeUiToPlayingShow();
            }
        });
        mStartButton = start;
        addView(mStartButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mCurrentState = CURRENT_STATE_NORMAL;
    }

    /**
     * The cache flag, cache path and headers are ignored in this stub, whereas GSYVideoPlayer uses
     * them to cache the stream and to send request headers.
     */
    public boolean setUpLazy(String url, boolean cacheWithPlay, java.io.File cachePath, Map<String, String> mapHeadData, String title) {
        mUrl = url;
        mTitle = title;
        if (mTitleTextView != null) {
            mTitleTextView.setText(title);
        }
        return true;
    }

    public void setPlayTag(String playTag) {
        mPlayTag = playTag;
    }

    public void setPlayPosition(int playPosition) {
        mPlayPosition = playPosition;
    }

    public void setThumbPlay(boolean thumbPlay) {
        mThumbPlay = thumbPlay;
    }

    public void setIsTouchWiget(boolean isTouchWiget) {
        mIsTouchWiget = isTouchWiget;
    }

    public void setDismissControlTime(int dismissControlTime) {
        mDismissControlTime = dismissControlTime;
    }

    public void setLooping(boolean looping) {
        mLooping = looping;
    }

    protected void setViewShowState(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    protected void changeUiToPlayingShow() {
        setViewShowState(mThumbImageViewLayout, INVISIBLE);
    }

    /**
     * Empty in this stub; GSYVideoPlayer hands the surface to its media player.
     */
    public void onSurfaceAvailable(Surface surface) {
    }

    public void onSurfaceUpdated(Surface surface) {
    }

    protected void cloneParams(GSYBaseVideoPlayer from, GSYBaseVideoPlayer to) {
        to.mUrl = from.mUrl;
        to.mTitle = from.mTitle;
        to.mPlayTag = from.mPlayTag;
        to.mPlayPosition = from.mPlayPosition;
        to.mLooping = from.mLooping;
        to.mThumbPlay = from.mThumbPlay;
        to.mIsTouchWiget = from.mIsTouchWiget;
        to.mDismissControlTime = from.mDismissControlTime;
        to.mCurrentState = from.mCurrentState;
        to.mTitleTextView.setText(from.mTitle);
    }

    private GSYBaseVideoPlayer copyInto(Context context, ViewGroup.LayoutParams params) {
        try {
            GSYBaseVideoPlayer copy = getClass().getConstructor(Context.class, Boolean.class).newInstance(context, true);
            cloneParams(this, copy);
            if (context instanceof Activity) {
                ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
                content.addView(copy, params);
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The action bar and status bar flags are ignored in this stub, while GSYVideoPlayer hides
     * those bars when it goes fullscreen.
     */
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        return copyInto(context, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public GSYBaseVideoPlayer showSmallVideo(Point size, boolean actionBar, boolean statusBar) {
        return copyInto(getContext(), new LayoutParams(size.x, size.y, Gravity.END | Gravity.BOTTOM));
    }
}
