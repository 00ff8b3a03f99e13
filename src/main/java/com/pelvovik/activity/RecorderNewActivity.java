/*
 * Runs a camera capture screen that takes photos or records video clips through RecorderCore,
 * optionally beside a looping, muted template video, and returns the captured paths to the caller.
 * Menu callbacks from the recorder fragment start a countdown, start or stop capture, swap
 * second-level panels for music, filter, beauty and toning, and change camera settings.
 * RecorderCallBack receives engine events and updates mSaveFileList and mRecordTotalTime, which
 * drive the minimum and maximum duration checks. When the user finishes, photos are inserted into
 * the gallery or clips are merged with ExportUtils.fastExport, and onResult returns the list under
 * "media_path_list". The camera is prepared only once permission is granted, after the
 * face-analysis texture callback has been installed.
 */
package com.pelvovik.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.fragment.recorder.OnRecorderFragmentListener;
import com.pelvovik.fragment.recorder.RecorderBeautyFragment;
import com.pelvovik.fragment.recorder.RecorderFilterFragment;
import com.pelvovik.fragment.recorder.RecorderFragment;
import com.pelvovik.fragment.recorder.RecorderMenuListener;
import com.pelvovik.fragment.recorder.RecorderMusicFragment;
import com.pelvovik.fragment.recorder.RecorderToningFragment;
import com.pelvovik.handler.CameraZoomHandler;
import com.pelvovik.listener.OnEngineFaceListener;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.BeautyFaceInfo;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.ui.ExtVideoView;
import com.pelvovik.ui.GlTouchView;
import com.pelvovik.utils.AppConfiguration;
import com.pelvovik.utils.CheckSDSizeUtils;
import com.pelvovik.utils.IMediaParamImp;
import com.pelvovik.utils.PathUtils;
import com.pelvovik.utils.SysAlertDialog;
import com.pelvovik.utils.Utils;
import com.alvaza.BaseVirtual;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.gles.ExtTexture;
import com.alvaza.gles.GLES20Canvas;
import com.alvaza.gles.RawTexture;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.recorder.api.IRecorderCallBackShot;
import com.alvaza.recorder.api.IRecorderTextureCallBackEx;
import com.alvaza.recorder.api.RecorderConfig;
import com.alvaza.recorder.api.RecorderCore;
import com.alvaza.utils.ExportUtils;
import com.dalrivio.camera.api.SdkEntry;
import com.dalrivio.camera.api.manager.CameraConfiguration;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class RecorderNewActivity extends AbstractRecordActivity implements RecorderMenuListener, OnRecorderFragmentListener {
    // 菜单显示的功能状态
    private static final String MENU_STATUE = "menu_statue";
    // 最长拍的时间
    private static final String TIME_MAX = "max_time";
    // 最短拍的时长
    private static final String TIME_MIN = "min_time";
    // 允许多个文件输入----true，单个文件输入----false
    private static final String MULTI_SHOOT = "multi_shoot";
    // 是否合成输入
    private static final String MERGE_MEDIA = "merge_media";
    // 模板
    private static final String TEMPLATE_MEDIA = "template_media";
    // 是否将多个录制文件合成一个
    private boolean mIsMergeMedia = true;
    /**
     * Starts from the camera configuration in init and is refreshed from RecorderCore.isFaceFront
     * in checkFlashMode and in onCamera, so it tracks the facing the engine actually uses.
     */
    private boolean mIsFrontCamera = true;// 是否前置
    private boolean mCanBeauty = true;//美颜
    /**
     * Saved clip time plus the current clip's progress, in milliseconds; onRecordEnd resets it to
     * mRecordTotalTime.
     */
    private int mCurrentTotalTime;
    /**
     * Second-level panel shown in R.id.fragment, or null while the main menu is shown.
     */
    private BaseFragment mCurrentFragment;
    private View mMenuView;
    private View mMenuLevelTwo;
    private CameraZoomHandler mCameraZoom;
    private RelativeLayout mCameraParent;
    /**
     * Output path of the clip being recorded, or of the merged export; set to null when a start or
     * a recording fails.
     */
    private String mLocalSaveFileName;
    /**
     * 是否使用多个文件输入
     */
    private boolean mUseMultiShoot = false;
    private CameraConfiguration mCameraConfig;
    private UIConfiguration mUIConfiguration;
    /**
     * Passed unchanged to the menu fragment through getMenuStatue.
     */
    private int mMenuStatue = 0;
    /**
     * Upper limit in milliseconds for the summed clip time; zero means no limit, because every
     * check tests it against 0 first.
     */
    private int mVideoMaxTime = 0;
    /**
     * Lower limit for the summed clip time; with zero, isNext is always true.
     */
    private int mVideoMinTime = 0;
    /**
     * Speed passed to RecorderCore.startRecord; a change applies to the next clip only.
     */
    private double mRecordSpeed = 1d;
    /**
     * Countdown length chosen in the menu; zero or less starts capture at once.
     */
    private int mDelayTime = 0;
    /**
     * Paths of the captured photos or clips in capture order; onDeleteFile, onSuccess, the merge
     * step and the give-up dialog all edit this one list.
     */
    private final ArrayList<String> mSaveFileList = new ArrayList<>();
    /**
     * Sum in milliseconds of the durations of the clips in mSaveFileList, measured from each file
     * when recording ends.
     */
    private int mRecordTotalTime = 0;
    /**
     * Set on every onRecorder call; it chooses between shotPicture and startRecord and decides how
     * onSuccess returns the results.
     */
    private boolean mIsPhoto = true;
    /**
     * Remaining countdown value shown in mTvDelay; onDelay reloads it from mDelayTime.
     */
    private int mDelayStep = 5;
    private GlTouchView mGlTouchView;

    private TextView mTvDelay;
    /**
     * Shows the current step, then counts down once per second and starts capture when the step
     * reaches zero. Example: a delay of 3 shows 3, 2, 1 and 0, and capture starts about three
     * seconds after the first post. onBackPressed removes this runnable to cancel the countdown.
     */
    private final Runnable mRunnableWaiting = new Runnable() {
        @Override
        public void run() {
            mTvDelay.setText(String.valueOf(mDelayStep));
            if (mDelayStep <= 0) {
                startRecorder();
            } else {
                mDelayStep--;
                mHandler.postDelayed(mRunnableWaiting, 1000);
            }
        }
    };
    /**
     * Kept as a field for the lifetime of the recorder; onDestroy drops it.
     */
    private RecorderCallBack mRecorderCallBack;
    private RecorderFragment mRecorderFragment;
    private RecorderMusicFragment mMusicFragment;
    private RecorderFilterFragment mFilterFragment;
    private RecorderBeautyFragment mBeautyFragment;
    private RecorderToningFragment mToningFragment;
    /**
     * Created on the first five-sense change in the beauty panel. The texture callback reads it on
     * every frame and runs face analysis only while it exists and has a positive big-eye or
     * face-lift value.
     */
    private VisualFilterConfig.FaceAdjustment mFaceAdjustment;

    private MediaObject mTemplateMedia;
    private RelativeLayout mRlVideo;
    private ImageView mIvZoom;
    private RelativeLayout mPflVideo;
    private ImageView mIvZoomSmall;
    private RelativeLayout mCameraParentSmall;
    private ExtVideoView mVideoView;
    private RelativeLayout mPflCamera;
    /**
     * Template width divided by height; it sets the 200 dp long side of both floating windows.
     */
    private float mMediaAsp;
    // 相机是否显示在小窗口中
    private boolean mIsPreview = false;

    /**
     * @param activity
     * @param menuStatue    编辑功能权限
     *                      设置拍摄编辑的模式 {@link #MENU_STATUE}
     * @param maxTime       拍摄最大时长
     * @param minTime       拍摄最小时长 单位毫秒
     * @param useMultiShoot {@link #MULTI_SHOOT}    是否多文件拍摄
     * @param isMergeMedia  是否合成 {@link #MERGE_MEDIA}    如果合成一个文件
     * @param mediaObject   {@link #TEMPLATE_MEDIA}    模板
     * @param requestCode
     */
    public static void newInstance(Activity activity, int menuStatue, int maxTime, int minTime, boolean useMultiShoot, boolean isMergeMedia, MediaObject mediaObject, int requestCode) {
        // Each extra is read back in init under the same key.
        Intent intent = new Intent(activity, RecorderNewActivity.class);
        intent.putExtra(MENU_STATUE, menuStatue);
        intent.putExtra(TIME_MAX, maxTime);
        intent.putExtra(TIME_MIN, minTime);
        intent.putExtra(MULTI_SHOOT, useMultiShoot);
        intent.putExtra(MERGE_MEDIA, isMergeMedia);
        intent.putExtra(TEMPLATE_MEDIA, mediaObject);
        activity.startActivityForResult(intent, requestCode);
        // Fade transition for the screen opening.
        activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    /**
     * 模板
     *
     * @param activity
     * @param mediaObject 选中的模板
     * @param menuStatue  MENU_STATUE
     * @param maxTime     拍摄最小时长，最大时长为其两倍
     * @param requestCode 请求码
     */
    public static void onTemplate(Activity activity, MediaObject mediaObject, int menuStatue, int maxTime, int requestCode) {
        // The given time is used as the minimum and twice that as the maximum. Example: 15000
        // gives a minimum of 15000 ms and a maximum of 30000 ms, with single-file shooting and
        // merging on.
        newInstance(activity, menuStatue, maxTime * 2, maxTime, false, true, mediaObject, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The virtual bar is hidden before super.onCreate, and the screen is kept on while the
        // camera runs.
        CoreUtils.hideVirtualBar(this);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_recordder_new);
        // initView must come first, because init and initVideo use the views it binds.
        // checkPermission runs last, so the camera is prepared only after views and settings
        // exist.
        initView();
        init();
        checkPermission();
    }

    private void init() {
        // Tap-to-focus works only after onPrepared has marked the camera ready, and only on the
        // rear camera.
        mGlTouchView.setViewHandler((x, y) -> {
            if (mCameraPrepared && !RecorderCore.isFaceFront()) {
                RecorderCore.cameraFocus(x, y, null);
            }
        });
        // The same zoom handler drives pinch input on the touch view and is handed to RecorderCore
        // in initCamera.
        mCameraZoom = new CameraZoomHandler(this, null);
        mGlTouchView.setZoomHandler(mCameraZoom);

        mRecorderFragment = RecorderFragment.newInstance();
        // The main menu fragment goes in R.id.menu_fragment. Second-level panels go in
        // R.id.fragment through the one-argument changeFragment.
        changeFragment(R.id.menu_fragment, mRecorderFragment);

        mCameraConfig = SdkEntry.getSdkService().getCameraConfig();
        mUIConfiguration = com.pelvovik.api.SdkEntry.getSdkService().getUIConfig();
        // The configuration stores a rear-camera default, so it is negated to get the front flag.
        mIsFrontCamera = !mCameraConfig.dafaultRearCamera;
        Intent intent = getIntent();
        if (intent != null) {
            mMenuStatue = intent.getIntExtra(MENU_STATUE, 0);
            mVideoMaxTime = intent.getIntExtra(TIME_MAX, 0);
            mVideoMinTime = intent.getIntExtra(TIME_MIN, 0);
            // Defaults apply only when an extra is absent; newInstance always writes all of them.
            mUseMultiShoot = intent.getBooleanExtra(MULTI_SHOOT, true);
            mIsMergeMedia = intent.getBooleanExtra(MERGE_MEDIA, true);
            mTemplateMedia = intent.getParcelableExtra(TEMPLATE_MEDIA);
        }

        // Runs after mTemplateMedia has been read from the intent, because initVideo returns early
        // when it is null.
        initVideo();
    }

    private void initView() {
        mCameraParent = $(R.id.camera_parent);
        PreviewFrameLayout previewLayout = $(R.id.camera_preview);
        FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        lps.setMargins(0, 0, 0, 0);
        previewLayout.setLayoutParams(lps);
        previewLayout.setAspectRatio(0);
        mGlTouchView = $(R.id.gl_touch);
        mTvDelay = $(R.id.waiting_text);
        mMenuView = $(R.id.menu_fragment);
        mMenuLevelTwo = $(R.id.fragment);
        mRlVideo = $(R.id.rl_video);
        mPflVideo = $(R.id.pfl_video);
        mVideoView = $(R.id.video);
        mIvZoom = $(R.id.iv_zoom);
        mPflCamera = $(R.id.camera_preview_small);
        mCameraParentSmall = $(R.id.camera_parent_small);
        mIvZoomSmall = $(R.id.iv_zoom_small);
    }

    private void initCamera() {
        // The configuration is applied on every call, but prepare runs only once, guarded by
        // mRecordPrepared. The bitrate from AppConfiguration is multiplied by 1000 before it is
        // passed on.
        BaseVirtual.Size size = AppConfiguration.getRecorderSize(false);
        RecorderCore.setRecorderConfig(new RecorderConfig().setVideoSize(size.getWidth(), size.getHeight())
                .setVideoFrameRate(mCameraConfig.getRecordVideoFrameRate())
                .setVideoBitrate(AppConfiguration.getRecorderBitrate() * 1000)
                .setEnableFront(mIsFrontCamera)//是否前置
                .setEnableBeautify(mCanBeauty)//是否开启美颜
                .setKeyFrameTime(mCameraConfig.recordVideoKeyFrameTime));//关键帧时间

        if (!mRecordPrepared) {
            mRecordPrepared = true;
            mRecorderCallBack = new RecorderCallBack();
            // The preview goes into the small floating window when mIsPreview is set, and into the
            // full-screen parent otherwise.
            RecorderCore.prepare(mIsPreview ? mCameraParentSmall : mCameraParent, mRecorderCallBack);
            RecorderCore.enableBeauty(mCanBeauty);//美颜
            RecorderCore.setCameraZoomHandler(mCameraZoom);
            RecorderCore.setMute(mCameraConfig.audioMute);//是否静音
        }
    }

    private void initMusic() {
    }

    /**
     * The analyzer is initialised before the texture callback is registered, because the callback
     * sends frames to it.
     */
    private void initAI() {
        AnalyzerManager.getInstance().init(this);
        //ai美颜
        RecorderCore.setTextureCallBack(new IRecorderTextureCallBackEx() {
            // Target length of the shorter side of the downscaled frame sent to face analysis.
            private static final int MIN_BITMAP = 640;
            private ExtTexture mExtTexture;
            private GLES20Canvas mGLES20Canvas;
            private RawTexture mRawTexture;
            private int mWidth, mHeight;
            private int mDegree;
            private int mZoomWidth, mZoomHeight;
            private boolean mIsFaceIng = false;
            private Bitmap mFrameBitmap;
            private ByteBuffer mByteBuffer;

            @Override
            public void onGetCameraPreviewSize(int with, int height, int displayOrientation) {
                mWidth = with;
                mHeight = height;
                // A 90 or 270 degree display swaps width and height so they match the displayed
                // frame. The drawing rotation becomes the orientation plus 180: 90 gives 270, and
                // 270 gives 90.
                if (displayOrientation % 180 == 90) {
                    setSize(height, with);
                    mDegree = (displayOrientation + 180) % 360;
                } else {
                    setSize(with, height);
                    mDegree = displayOrientation;
                }
            }

            private void setSize(int width, int height) {
                mWidth = width;
                mHeight = height;
            }

            @Override
            public int onDrawFrame(int textureId, float[] matrix, int textureType) {
                // Frames are analysed only when the preview size is known, an adjustment exists,
                // and big eyes or face lift is positive. The texture id is returned unchanged in
                // every case, so drawing never waits on the analysis.
                if (mWidth > 0 && mHeight > 0 && mFaceAdjustment != null) {
                    if (mFaceAdjustment.getBigEyes() > 0 || mFaceAdjustment.getFaceLift() > 0) {
                        //缩放后的宽高
                        if (mZoomWidth <= 0 || mZoomHeight <= 0) {
                            if (mWidth > mHeight) {
                                mZoomHeight = MIN_BITMAP;
                                mZoomWidth = (int) (MIN_BITMAP * mWidth * 1.0f / mHeight);
                            } else {
                                mZoomWidth = MIN_BITMAP;
                                mZoomHeight = (int) (MIN_BITMAP * mHeight * 1.0f / mWidth);
                            }
                            if (mWidth < mZoomWidth) {
                                mZoomWidth = mWidth;
                                mZoomHeight = mHeight;
                            }
                        }
                        // The canvas and render target are created once at full frame size; later
                        // frames reuse them.
                        if (mGLES20Canvas == null) {
                            mGLES20Canvas = new GLES20Canvas();
                            mGLES20Canvas.setSize(mWidth, mHeight);
                            mRawTexture = new RawTexture(mWidth, mHeight, false);
                        }
                        if (mByteBuffer == null) {
                            // The buffer holds a full-size RGBA frame at 4 bytes per pixel, so it
                            // also fits the smaller analysis area read into it.
                            mByteBuffer = ByteBuffer.allocateDirect(mWidth * 4 * mHeight).order(ByteOrder.LITTLE_ENDIAN);
                        }
                        // A new wrapper is built when the engine hands over a different texture
                        // id. Texture type 1 is treated as an external OES texture, and anything
                        // else as a plain 2D texture.
                        if (mExtTexture == null || mExtTexture.getId() != textureId) {
                            mExtTexture = new ExtTexture(mGLES20Canvas, textureType == 1 ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D, textureId);
                            GLES20.glFinish();
                            mExtTexture.setOpaque(false);
                            mExtTexture.setFlipperVertically(true);
                        }
                        mFrameBitmap = null;
                        realTimeFace(matrix);
                    }
                }
                return textureId;
            }

            private void realTimeFace(float[] matrix) {
                // Only one analysis runs at a time: the flag stays set until a listener callback
                // clears it, and frames arriving meanwhile are not sampled.
                if (mIsFaceIng) return;
                mIsFaceIng = true;
                mFrameBitmap = getBitmap(matrix, mZoomWidth, mZoomHeight);
                AnalyzerManager.getInstance().asyncFace(mFrameBitmap, new OnEngineFaceListener() {
                    @Override
                    public void onSuccess(PointF[] mArrayPoint, PointF[] changePoint, float value) {
                        // Detected points are stored in the shared adjustment, and it is
                        // re-applied so the reshape follows the face; then the next frame may be
                        // sampled.
                        mFaceAdjustment.setFacePoints(mArrayPoint);
                        RecorderCore.enableFaceAdjustment(mFaceAdjustment);
                        mIsFaceIng = false;
                    }

                    @Override
                    public void onFail(String error) {
                        // A failure turns reshaping off. With the "no_init" error the flag stays
                        // set, so no further analysis starts.
                        RecorderCore.enableFaceAdjustment(null);
                        if (!"no_init".equals(error)) {
                            mIsFaceIng = false;
                        }
                    }
                });
            }


            // Draws the camera texture, rotated by mDegree, into the off-screen target. It reads
            // width x height RGBA pixels back, then copies them into a new ARGB_8888 bitmap.
            private Bitmap getBitmap(float[] matrix, int width, int height) {
                mGLES20Canvas.beginRenderTarget(mRawTexture);
                GLES20Canvas.rotateTextureMatrix(matrix, mDegree);
                mGLES20Canvas.drawTexture(
                        mExtTexture,
                        matrix, 0, 0, width, height
                );
                mByteBuffer.clear();
                GLES20.glReadPixels(0, 0, width, height,
                        GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, mByteBuffer);
                GLES20.glFinish();
                // Rewinding puts the position back to zero, so copyPixelsFromBuffer reads from the
                // first pixel written by glReadPixels.
                mByteBuffer.rewind();
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.copyPixelsFromBuffer(mByteBuffer);
                mGLES20Canvas.endRenderTarget();
                mGLES20Canvas.deleteRecycledResources();
                mByteBuffer.clear();
                return bitmap;
            }

            @Override
            public void onDrawFrameEnd() {
            }
        }, false);
    }

    private void initVideo() {
        // Only a video template shows the floating player; without a template, or with an image
        // template, the layout is left as is.
        if (mTemplateMedia == null) return;
        if (mTemplateMedia.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            return;
        } else {
            mRlVideo.setVisibility(View.VISIBLE);
        }
        // Toggles the template window, only while it is the floating one. A window wider than 32
        // dp collapses to a 32 dp square; otherwise it expands to 200 dp on its long side. Example
        // at density 2 with aspect 16/9: 400 x 225 px.
        mIvZoom.setOnClickListener(v -> {
            int nMax, nMin;
            nMin = CoreUtils.dip2px(this, 32);
            nMax = CoreUtils.dip2px(this, 200);
            int pWidth, pHeight;// pflParent的宽， 高
            int wid = mPflVideo.getWidth();
            if (!mIsPreview) {
                if (wid > nMin) {
                    pWidth = nMin;
                    pHeight = nMin;
                    mIvZoom.setImageResource(R.drawable.ic_recorder_zoom_in);
                } else {
                    if (mMediaAsp > 1) {
                        pWidth = nMax;
                        pHeight = (int) (nMax / mMediaAsp);
                    } else {
                        pHeight = nMax;
                        pWidth = (int) (nMax * mMediaAsp);
                    }
                    mIvZoom.setImageResource(R.drawable.ic_recorder_zoom_out);
                }
                RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) mPflVideo.getLayoutParams();
                videoParams.width = pWidth;
                videoParams.height = pHeight;
                mPflVideo.setLayoutParams(videoParams);
            }
        });
        // Same toggle for the small camera window; it acts only when the camera preview is the
        // floating one.
        mIvZoomSmall.setOnClickListener(v -> {
            // 大小屏
            int nMax, nMin;
            nMin = CoreUtils.dip2px(this, 32);
            nMax = CoreUtils.dip2px(this, 200);
            int pWidth, pHeight;//pflParent的宽， 高
            int wid = mPflCamera.getWidth();
            if (mIsPreview) {
                if (wid > nMin) {
                    pWidth = nMin;
                    pHeight = nMin;
                    mIvZoomSmall.setImageResource(R.drawable.ic_recorder_zoom_in);
                } else {
                    if (mMediaAsp > 1) {
                        pWidth = nMax;
                        pHeight = (int) (nMax / mMediaAsp);
                    } else {
                        pHeight = nMax;
                        pWidth = (int) (nMax * mMediaAsp);
                    }
                    mIvZoomSmall.setImageResource(R.drawable.ic_recorder_zoom_out);
                }
                RelativeLayout.LayoutParams cameraParams = (RelativeLayout.LayoutParams) mPflCamera.getLayoutParams();
                cameraParams.width = pWidth;
                cameraParams.height = pHeight;
                mPflCamera.setLayoutParams(cameraParams);
            }
        });
        // Both floating windows start at the template's aspect with a 200 dp long side. Example: a
        // 1080x1920 template with 200 dp = 400 px gives 225 x 400.
        mMediaAsp = mTemplateMedia.getWidth() * 1.0f / mTemplateMedia.getHeight();
        int minWidth = CoreUtils.dip2px(this, 200);
        int pWidth, pHeight;
        if (mMediaAsp > 1) {
            pWidth = minWidth;
            pHeight = (int) (minWidth / mMediaAsp);
        } else {
            pHeight = minWidth;
            pWidth = (int) (minWidth * mMediaAsp);
        }
        RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) mPflVideo.getLayoutParams();
        videoParams.width = pWidth;
        videoParams.height = pHeight;
        mPflVideo.setLayoutParams(videoParams);//视频

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPflCamera.getLayoutParams();
        params.width = pWidth;
        params.height = pHeight;
        mPflCamera.setLayoutParams(params);//相机

        String path = mTemplateMedia.getMediaPath();
        mVideoView.setVideoURI(Uri.parse(path));
        // The template plays muted, and the completion listener restarts it, so it loops while
        // shooting.
        mVideoView.setOnPreparedListener(mp -> {
            mVideoView.start();
            mVideoView.setVolume(0);
        });
        mVideoView.setOnCompletionListener(mp -> {
            mVideoView.start();
        });

    }

    /**
     * 开始录制
     */
    private void startRecorder() {
        // The orientation is reset to 0 before every capture.
        RecorderCore.setOrientation(0);
        mTvDelay.setVisibility(View.GONE);
        // A photo is taken at the recorder size with quality 100. A video gets a new file name for
        // each clip, and a start failure is reported to the user.
        if (mIsPhoto) {
            BaseVirtual.Size size = AppConfiguration.getRecorderSize(false);
            int quality = 100;
            RecorderCore.shotPicture(true, PathUtils.getShotPath(false),
                    size.width, size.height, quality);
        } else {
            // Each clip gets a new file name. The path joins mSaveFileList only when onRecordEnd
            // reports success.
            mLocalSaveFileName = PathUtils.getMp4FileNameForSdcard();
            try {
                RecorderCore.startRecord(mLocalSaveFileName, null, mRecordSpeed);
            } catch (Exception e) {
                e.printStackTrace();
                mLocalSaveFileName = null;
                onAutoToast(getString(R.string.dialog_tips), e.toString());
            }
        }
    }

    /**
     * 结束录制
     */
    private void stopRecorder() {
        // Stopping happens only while recording; the clip is collected later in onRecordEnd.
        if (RecorderCore.isRecording())
            RecorderCore.stopRecord();
    }

    /**
     * 延时
     */
    private void onDelay() {
        //判断剩余存储空间是否足够
        if (!CheckSDSizeUtils.getSDIsThanCurrentSize(PathUtils.getRdVideoPath())) {
            // Free storage is checked before any capture; when space is short, nothing starts.
            onAutoToast("", getString(R.string.sd_not_enough_record));
            return;
        }

        // Once the maximum is reached, no new capture of either kind starts.
        if (mVideoMaxTime != 0 && mRecordTotalTime >= mVideoMaxTime) {
            onAutoToast("", "已录制达最大时间");
            return;
        }
        if (mDelayTime <= 0) {
            startRecorder();
        } else {
            // A positive delay shows the counter and starts mRunnableWaiting; the delay itself
            // starts capture when it reaches zero.
            mDelayStep = mDelayTime;
            mTvDelay.setVisibility(View.VISIBLE);
            mHandler.post(mRunnableWaiting);
        }
    }


    /**
     * 开始打开摄像头
     */
    private void startOpenCamGate() {
        // Called from onPrepared. It marks the camera ready, which enables tap-to-focus, and
        // repeated calls do nothing.
        if (mCameraPrepared)
            return;
        closeCameraFailedDialog();
        mCameraPrepared = true;
    }

    /**
     * 录制更新UI
     */
    private void recordUI() {
        // Closes any open panel, hides the counter and sets the record button to match the
        // engine's recording state.
        onSure();
        mTvDelay.setVisibility(View.GONE);
        mRecorderFragment.setRecorderUI(RecorderCore.isRecording());
    }

    private void showSaveFile() {
        mRecorderFragment.setSaveFile(mSaveFileList);
    }

    /**
     * Hides the current panel. A fragment not yet added is first removed and then added to
     * R.id.fragment; an added one is only shown. The panel then slides in over the hidden main
     * menu. commitAllowingStateLoss keeps commits from throwing after the state has been saved.
     */
    private void changeFragment(BaseFragment fragment) {
        if (fragment == null) return;
        if (mCurrentFragment != null) {
            getSupportFragmentManager().beginTransaction().hide(mCurrentFragment).commitAllowingStateLoss();
        }
        if (!fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment, fragment).show(fragment).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
        }
        mMenuLevelTwo.setClickable(true);
        mMenuLevelTwo.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in);
        mMenuLevelTwo.startAnimation(animation);
        mCurrentFragment = fragment;
        mMenuView.setVisibility(View.GONE);
    }

    /**
     * Hides the panel without removing it, so the next changeFragment only shows it again with its
     * state.
     */
    public void hideFragment() {
        if (mCurrentFragment != null) {
            getSupportFragmentManager().beginTransaction().hide(mCurrentFragment).commitAllowingStateLoss();
        }
        mCurrentFragment = null;
        mMenuLevelTwo.setVisibility(View.GONE);
        mMenuView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSure() {
        hideFragment();
    }

    @Override
    public void onCameraPermissionGranted() {
        // The order matters: the texture callback is installed before initCamera prepares the
        // recorder.
        RecorderCore.registerOSD(null);
        initMusic();
        initAI();
        // 打开摄像头
        initCamera();
    }

    @Override
    public void onSwitchCameraButtonClick() {
        // The flash is switched off when leaving the rear camera. checkFlashMode then reads the
        // new facing from the engine.
        if (!mIsFrontCamera) {
            RecorderCore.setFlashMode(false);
        }
        RecorderCore.switchCamera();
        checkFlashMode();
        mGlTouchView.updateFocus();
    }

    @Override
    public void onFlashModeClick() {
        // The front camera keeps the flash off; the rear camera toggles it.
        if (mIsFrontCamera) {
            RecorderCore.setFlashMode(false);
        } else {
            RecorderCore.setFlashMode(!RecorderCore.getFlashMode());
        }
        checkFlashMode();
    }

    @Override
    public void checkFlashMode() {
        mIsFrontCamera = RecorderCore.isFaceFront();
        if (mRecorderFragment != null) {
            // The flash button is enabled only for the rear camera.
            mRecorderFragment.setEnabledFlash(!mIsFrontCamera);
        }
    }

    @Override
    public int getMenuStatue() {
        return mMenuStatue;
    }

    @Override
    public boolean isNext() {
        // Example: with a 3000 ms minimum, 2500 ms of clips gives false and 3000 ms gives true.
        return mVideoMinTime <= mRecordTotalTime;
    }

    @Override
    public void onNext() {
        onSuccess();
    }

    @Override
    public void onCancel() {
        onBackPressed();
    }

    @Override
    public void onRecorder(boolean isPhoto) {
        this.mIsPhoto = isPhoto;
        // The same button stops an ongoing recording, or otherwise goes through the storage,
        // maximum-time and countdown checks.
        if (RecorderCore.isRecording()) {
            stopRecorder();
        } else {
            onDelay();
        }
    }

    @Override
    public void onDelay(int delay) {
        // Only stored; it is used on the next start in onDelay().
        mDelayTime = delay;
    }

    @Override
    public void onFlash() {
        onFlashModeClick();
    }

    @Override
    public void onMusic() {
        // Panels are built on first use and then reused, so their listeners are set only once.
        if (mMusicFragment == null) {
            mMusicFragment = RecorderMusicFragment.newInstance(mUIConfiguration.soundTypeUrl, mUIConfiguration.soundUrl,
                    mUIConfiguration.mCloudAuthorizationInfo);
            mMusicFragment.setMusicListener((music, name) -> {
                // Clearing before adding keeps a single background track.
                RecorderCore.clearMusic();
                RecorderCore.addMusic(music);
                mRecorderFragment.setMusic(name);
            });
        }
        changeFragment(mMusicFragment);
    }

    @Override
    public void onSwitch() {
        onSwitchCameraButtonClick();
    }

    @Override
    public void onFilter() {
        if (mFilterFragment == null) {
            mFilterFragment = RecorderFilterFragment.newInstance(mUIConfiguration.mResTypeUrl, mUIConfiguration.filterUrl);
            mFilterFragment.setFilterListener(new RecorderFilterFragment.OnFilterListener() {
                @Override
                public void videoPause() {
                }

                @Override
                public void videoStart() {
                }

                @Override
                public void onFilter(FilterInfo filterInfo) {
                    // A null filter removes the lookup filter; otherwise the filter's file and
                    // default strength are applied.
                    if (filterInfo == null) {
                        RecorderCore.setLookupFilter(null);
                    } else {
                        VisualFilterConfig config = filterInfo.getLookupConfig();
                        RecorderCore.setLookupFilter(config.getFilterFilePath());
                        RecorderCore.setFilterValue(config.getDefaultValue());//滤镜强度
                    }
                }

                @Override
                public void onToning() {
                    RecorderNewActivity.this.onToning();
                }
            });
        }
        changeFragment(mFilterFragment);
    }

    @Override
    public void onBeauty() {
        if (mBeautyFragment == null) {
            mBeautyFragment = RecorderBeautyFragment.newInstance();
            mBeautyFragment.setBeautyListener(new RecorderBeautyFragment.OnBeautyListener() {
                @Override
                public void videoPause() {
                }

                @Override
                public void videoStart() {
                }

                @Override
                public void onFiveSense(float bigEye, float faceLift, BeautyFaceInfo firstFaceInfo) {
                    // Creating the adjustment here is what lets onDrawFrame start face analysis.
                    if (mFaceAdjustment == null) {
                        mFaceAdjustment = new VisualFilterConfig.FaceAdjustment();
                    }
                    mFaceAdjustment.setBigEyes(bigEye).setFaceLift(faceLift);
                }

                @Override
                public void onBeauty(VisualFilterConfig.SkinBeauty skinBeauty) {
                    RecorderCore.enableBeauty(skinBeauty);
                }
            });
        }
        changeFragment(mBeautyFragment);
    }

    @Override
    public void onSpeed(double speed) {
        mRecordSpeed = speed;
    }

    @Override
    public void onDeleteMusic() {
        RecorderCore.clearMusic();
    }

    @Override
    public void onDeleteFile(int index) {
        // An out-of-range index is ignored.
        if (index < 0 || index >= mSaveFileList.size())
            return;
        String path = mSaveFileList.remove(index);
        try {
            MediaObject object = new MediaObject(path);
            // The clip's duration is taken off the total. If the file cannot be loaded, the total
            // stays as it was, but the path is still removed and the file deleted.
            mRecordTotalTime -= Utils.s2ms(object.getDuration());
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        Utils.cleanTempFile(path);
        mRecorderFragment.setSaveFile(mSaveFileList);
    }

    /**
     * Receives recorder engine events. A status of 1 counts as success in the shot, prepare and
     * record-begin handlers, and any status of 1 or more counts as success for camera and
     * record-end events.
     */
    class RecorderCallBack implements IRecorderCallBackShot {
        /**
         * Set by onRecordFailed so the next onRecordBegin skips the UI update; that call then
         * clears it.
         */
        private boolean mIsFailed = false;

        @Override
        public void onScreenShot(int si, String path) {
            // On a successful shot the photo is kept. Multi-shoot shows the list; single-shoot
            // finishes at once through onSuccess.
            if (si == 1) {
                shootSound();
                mSaveFileList.add(path);
                if (mUseMultiShoot) {
                    showSaveFile();
                } else {
                    onSuccess();
                }
            } else {
                Log.e(TAG, "onScreenShot: " + si + " " + path);
            }
        }

        @Override
        public void onCamera(int si, String path) {
            // A status of -2 marks the camera as not ready and reports a permission failure.
            if (si == -2) {
                mCameraPrepared = false;
                onCameraPermissionFailed();
            } else if (si >= 1) {
                mIsFrontCamera = RecorderCore.isFaceFront();
            }
        }

        @Override
        public void onPrepared(int si, String path) {
            if (si == 1) {
                startOpenCamGate();
            }
        }

        @Override
        public void onPermissionFailed(int si, String path) {
            mLocalSaveFileName = null;
        }

        @Override
        public void onGetRecordStatus(int curDuration, int peak, int totalDuration) {
            // Example: 4000 ms of saved clips plus 1500 ms of the current clip gives 5500 ms. With
            // a 5000 ms maximum, recording stops, and the same sum is shown as the elapsed time.
            mCurrentTotalTime = mRecordTotalTime + curDuration;
            // 有最大时长设置并且当前时长大于最大时长时
            if (mVideoMaxTime != 0 && mCurrentTotalTime > mVideoMaxTime) {
                stopRecorder();
            }
            String recordTime = Utils.stringForTime(mRecordTotalTime + curDuration, false, true);
            mRecorderFragment.screenDuration(recordTime, peak);
        }

        @Override
        public void onRecordBegin(int si, String path) {
            if (!mIsFailed && si == 1) {
                recordUI();
            } else {
                mIsFailed = false;
            }
        }

        @Override
        public void onRecordFailed(int result, String resultInfo) {
            mIsFailed = true;
            // Only -3 and -16 show a message; every failure clears the file name.
            if (result == -3) {
                onAutoToast(getString(R.string.dialog_tips),
                        getString(R.string.permission_audio_error_p_allow));
            } else if (result == -16) {
                onAutoToast(getString(R.string.dialog_tips),
                        getString(R.string.error_code, result));
            }
            mLocalSaveFileName = null;
        }

        @Override
        public void onRecordEnd(int si, String path) {
            // Set when the activity stopped during a recording; the camera is released now that
            // the recording has ended.
            if (mRecycleCamera) {
                mRecycleCamera = false;
                RecorderCore.resetPrepared();
            }
            recordUI();
            // The duration comes from the file's media info, converted to milliseconds, and the
            // clip joins the list. A failed end still refreshes the list display.
            if (si >= 1) {
                VideoConfig info = new VideoConfig();
                int duration = Utils.s2ms(VirtualVideo.getMediaInfo(mLocalSaveFileName, info));
                mRecordTotalTime += duration;
                mCurrentTotalTime = mRecordTotalTime;
                mSaveFileList.add(mLocalSaveFileName);
            }
            showSaveFile();
        }
    }

    private void finishCamGate() {
        // mIsFinish keeps onStop from resetting the recorder again after it has been destroyed
        // here.
        mIsFinish = true;
        RecorderCore.resetPrepared();
        RecorderCore.onDestory();
        finish();
        overridePendingTransition(0, 0);
    }

    private void onSuccess() {
        // With nothing captured, the screen closes without setResult.
        if (mSaveFileList.size() <= 0) {
            finishCamGate();
            return;
        }
        // Each photo is inserted into the gallery; a null result is dropped, and the list is
        // replaced by the gallery paths.
        if (mIsPhoto) {// 图片插入到相册，并返回
            List<String> list = new ArrayList<>();
            for (String name : mSaveFileList) {
                String path = insertPicToGallery(name);
                if (path != null) {
                    list.add(path);
                }
            }
            mSaveFileList.clear();
            mSaveFileList.addAll(list);
            onResult();
        } else {
            // Clips are merged only when merging was requested; otherwise their paths are returned
            // as they are.
            if (mIsMergeMedia) {
                mergeMedia();
            } else {
                onResult();
            }
        }
    }

    /**
     * 返回最终结果
     */
    private void onResult() {
        Intent intent = new Intent();
        // The whole ArrayList of paths is returned under "media_path_list".
        intent.putExtra("media_path_list", mSaveFileList);
        setResult(RESULT_OK, intent);
        finishCamGate();
    }


    private void mergeMedia() {
        // A single clip needs no merge and is returned as is.
        if (mSaveFileList.size() > 1) {
            ArrayList<MediaObject> objectArrayList = new ArrayList<>();
            for (String path : mSaveFileList) {
                try {
                    MediaObject mediaObject = new MediaObject(path);
                    objectArrayList.add(mediaObject);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
            // The file name field is reused for the merged output, which becomes the only returned
            // path on success.
            mLocalSaveFileName = PathUtils.getMp4FileNameForSdcard();
            ExportUtils.fastExport(this, objectArrayList, null, mLocalSaveFileName, new ExportListener() {
                @Override
                public void onExportStart() {
                    SysAlertDialog.showLoadingDialog(RecorderNewActivity.this, null);
                }

                @Override
                public boolean onExporting(int progress, int max) {
                    return true;
                }

                @Override
                public void onExportEnd(int result, int extra, String videoPath) {
                    SysAlertDialog.cancelLoadingDialog();
                    // Only a successful export deletes the source clips and returns the merged
                    // path. Clips that failed to load were left out of the export. A failed export
                    // returns the source clips unmerged.
                    if (result >= VirtualVideo.RESULT_SUCCESS) {
                        for (String item : mSaveFileList) {
                            Utils.cleanTempFile(item);
                        }
                        mSaveFileList.clear();
                        mSaveFileList.add(mLocalSaveFileName);
                    }
                    onResult();
                }
            });
        } else {
            onResult();
        }
    }


    @Override
    public void onBackPressed() {
        // Back is handled in order: an open panel may consume it, then a running countdown is
        // cancelled, then the recorder fragment may consume it, and finally a give-up prompt
        // appears or the screen closes.
        if (mMenuLevelTwo.getVisibility() == View.VISIBLE) {
            if (mCurrentFragment != null) {
                if (mCurrentFragment.onBackPressed() != -1)
                    return;
            }
        }
        if (mTvDelay.getVisibility() == View.VISIBLE) {
            mHandler.removeCallbacks(mRunnableWaiting);
            mTvDelay.setVisibility(View.GONE);
            return;
        }
        if (mRecorderFragment.onBackPress() != -1)
            return;
        if (mSaveFileList.size() > 0) {
            onGiveUpAlert();
        } else {
            finishCamGate();
        }
    }


    private void onGiveUpAlert() {
        // Confirming deletes every captured file, clears the list and calls onBackPressed again,
        // which now closes the screen because the list is empty.
        Dialog dialog = SysAlertDialog.createAlertDialog(this, getString(R.string.dialog_tips),
                getString(R.string.template_type),
                getString(R.string.del), R.color.confirm_exits, (d, w) -> {
                    d.dismiss();
                    for (String path : mSaveFileList) {
                        Utils.cleanTempFile(path);
                    }
                    mSaveFileList.clear();
                    onBackPressed();
                },
                getString(R.string.cancel), R.color.cancel, (d, w) -> d.dismiss(), false, null);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Set only by finishCamGate, so onStop leaves the recorder alone while the screen is
     * finishing.
     */
    private boolean mIsFinish = false;
    // 进入后台时仍在录制，录制结束后再释放相机
    private boolean mRecycleCamera = false;

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the foreground cancels any deferred camera release.
        mRecycleCamera = false;
        try {
            if (AppConfiguration.isTrainingCaptureVideo()) {
                AppConfiguration.setTrainingCaptureVideo(true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing stops the recording; the clip is still collected through onRecordEnd.
        if (RecorderCore.isRecording()) {
            stopRecorder();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // While recording, the camera release is deferred to onRecordEnd through mRecycleCamera;
        // otherwise the recorder is reset at once.
        if (!mIsFinish && permissionGranted) {
            if (RecorderCore.isRecording()) {
                mRecycleCamera = true;
            } else {
                mRecycleCamera = false;
                RecorderCore.resetPrepared();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Handlers are detached from the touch view before the reference is dropped.
        if (mGlTouchView != null) {
            mGlTouchView.setViewHandler(null);
            mGlTouchView.setZoomHandler(null);
            mGlTouchView = null;
        }
        mCameraZoom = null;
        mRecorderCallBack = null;
        // This also removes a pending countdown, so capture cannot start after destruction.
        mHandler.removeCallbacksAndMessages(null);
        // Releases the face analyzer that initAI initialised.
        AnalyzerManager.getInstance().release();
    }


    /**
     * The toning and filter panels can open each other, and each is built once and then reused.
     */
    private void onToning() {
        if (mToningFragment == null) {
            mToningFragment = RecorderToningFragment.newInstance(false);
            mToningFragment.setOnClickSwitch(new RecorderToningFragment.OnToningListrner() {
                @Override
                public void onData(IMediaParamImp param) {
                    // Each toning change replaces the recorder's whole tone list with one built
                    // from the current parameters.
                    RecorderCore.setToneList(Utils.getFilterList(param));
                }

                @Override
                public void onToning() {
                }

                @Override
                public void onFilter() {
                    RecorderNewActivity.this.onFilter();
                }
            });
        }
        changeFragment(mToningFragment);
    }
}
