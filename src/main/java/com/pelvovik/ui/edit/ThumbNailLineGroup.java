/*
 * Draws a horizontal strip of per-scene thumbnail child views, laid out left to right starting
 * half a screen in, and paints overlays on top of them: a cover box, a mute toggle, transition
 * buttons between items, a selection frame with left and right drag handles, an add-ending box,
 * and a long-press reorder preview. The host supplies scene data, the scroll view and callbacks
 * through OnThumbNailListener; until it is set, drawing shows only the base tips and touches are
 * ignored. mItemList, mRectList and mTransRectList are kept parallel and index-aligned with the
 * listener's scene list. Touches flow through onTouchEvent into actionDown, actionMove and
 * actionUp and a GestureDetector: dragging a handle trims the selected media live, and a long
 * press reorders items. A Handler reposts TRIM or LONG_FAST messages to auto-scroll while the
 * finger sits near a screen edge.
 */
package com.pelvovik.ui.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.IntDef;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.PreviewPositionListener;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.KeyframeInfo;
import com.pelvovik.ui.HorizontalEditMenuView;
import com.pelvovik.utils.BitmapUtils;
import com.pelvovik.utils.EditStaticCode;
import com.pelvovik.utils.EditThreadPoolUtils;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.ThumbNailDownUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.models.TransitionType;
import com.alvaza.models.caption.CaptionLiteObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * 基础编辑 主轨道素材缩略图
 */

public class ThumbNailLineGroup extends ViewGroup implements PreviewPositionListener {
    private static final String TAG = "ThumbNailLineGroup";

    public static final int RADIUS = 10;
    /**
     * Stroke width of the white selection frame; drawHand also uses it to inset the frame.
     */
    public static final int LINE = 4;
    /**
     * Half-width in pixels of the band around the screen centre where a dragged trim handle snaps
     * to the centre.
     */
    public static final int CORRECTION_WIDTH = 30;

    /**
     * Used three ways: as the gap between thumbnails in the long-drag preview, as the finger
     * travel that enables edge auto-scroll or hands a plain drag to the scroll view, and as the
     * distance that re-arms snap vibration.
     */
    private static final int MOVING_THRESHOLD = 10;
    //滑动速度
    private static final int SPEED = 50;
    private static final float DENOMINATOR = 5.0f;
    private static final int MOLECULAR = 4;

    private static final int TEXT_DISTANCE = 5;

    //裁剪时快速滑动
    private static final int TRIM = 31;
    //长按排序时快速滑动
    private static final int LONG_FAST = 32;

    //滑动方向
    private static final int MOVE_NO = 0;
    /**
     * Left handle is being dragged, so the trim start (video) or the image duration changes and
     * content left of the selection shifts.
     */
    private static final int MOVE_LEFT = 1;
    /**
     * Right handle is being dragged, so the trim end (video) or the image duration changes.
     */
    private static final int MOVE_RIGHT = 2;
    /**
     * Long-press reorder drag; drawing switches to the mBitmaps snapshot.
     */
    private static final int MOVE_LONG = 3;

    //最小裁剪长度
    private static final float TRIM_MIN = 0.1f;

    /**
     * Width offered by the parent's measure spec, which can exceed the measured width; drawCover
     * fills the surplus with mBgRect.
     */
    private int mOriginalWidth;

    /**
     * Sum of child widths only, without the half-screen padding on each side.
     */
    private int mWidth;
    /**
     * Tallest child after onMeasure; zero when there are no children.
     */
    private int mHeight;

    /**
     * Visible strip width. Half of it pads the content on each side, so scrollX 0 places the first
     * item's left edge at the screen centre.
     */
    private int mScreenWidth;
    private int mTransitionW;
    private int mTransitionH;
    /**
     * When true, dispatchDraw shows only the pad tips and onTouchEvent rejects every event.
     */
    private boolean mIsBase;
    private boolean mIsMute;

    private Bitmap mVolumeBitmap;
    private Bitmap mMuteBitmap;
    private Bitmap mTransitionOn;//有特效
    private Bitmap mTransitionAdd;//添加
    private Bitmap mHandLeft;
    private Bitmap mHandRight;
    private Bitmap mCoverBitmap;
    private Bitmap mAddEndingBitmap;
    /**
     * Placeholder scaled to THUMB_WIDTH wide; the long-drag preview draws it for any null or
     * recycled thumbnail.
     */
    private Bitmap mPlaceholderBmp;

    private OnThumbNailListener mListener;
    /**
     * Child items in display order. Every edit keeps this list, the child views and the two rect
     * lists at the same size and order.
     */
    private final ArrayList<ThumbNailLineItem> mItemList = new ArrayList<>();
    /**
     * Layout rect of each item in this view's coordinates, rewritten on every onLayout and used
     * for hit tests and for overlay positions.
     */
    private final ArrayList<RectF> mRectList = new ArrayList<>();
    /**
     * Tap area of the transition button after item i; drawTransition zeroes it when no button is
     * shown.
     */
    private final ArrayList<RectF> mTransRectList = new ArrayList<>();
    /**
     * Handle rects are zeroed at the start of every dispatchDraw and set only when drawHand paints
     * the handles, so hidden handles cannot be hit.
     */
    private final RectF mLeftHandRect = new RectF();
    private final RectF mRightHandRect = new RectF();
    @ShowType
    private int mShowType = TYPE_STANDARD;

    private Paint mTextPaint;
    private Paint mDataPaint;
    private TextPaint mPTextPaint;
    private String mMuteText;
    private String mVolumeText;

    /**
     * Width of the mute icon; zero disables drawVolume entirely.
     */
    private int mVolumeSize = 0;
    /**
     * Icon rect, computed once on the first draw while still empty; later frames reuse it.
     */
    private final Rect mVolumeRect = new Rect();
    /**
     * Tap area for the mute toggle: the width of the mute label, centred on the icon, and reaching
     * below the label.
     */
    private final Rect mVolumeBtnRect = new Rect();
    private int mMuteTextW;
    //当前选中
    private int mIndex = -1;
    //特效
    private final RectF mTransitionRect = new RectF();
    //选中的item
    private final RectF mSelectRect = new RectF();
    /**
     * Posts the repeating TRIM and LONG_FAST auto-scroll steps; set to null by recycler.
     */
    private Handler mHandler;

    private Paint mShadowPaint;
    private final RectF mShadowRect = new RectF();
    private Paint mPaint;
    /**
     * Hides handles and keyframe markers; while true, onTouchEvent returns false at once.
     */
    private boolean mIsHideHandle = false;

    //封面
    private final RectF mCoverRectF = new RectF();
    /**
     * Source rect that centre-crops mCoverBitmap to the aspect ratio of mCoverRectF.
     */
    private final Rect mCoverClip = new Rect();
    /**
     * Cover label. drawLinesText replaces it with the wrapped, newline-joined form unless it is
     * exactly "Cover".
     */
    private String mCover;
    private Paint mBgPaint;
    /**
     * Starts as the measured bounds of the cover label; drawCover later moves it, and
     * drawLinesText wraps at half its width.
     */
    private final RectF mCoverTextRectF = new RectF();
    //增加结尾
    private final RectF mEndingRectF = new RectF();
    private String mEnding;
    /**
     * Baseline offset that, added to a rect's centre Y, vertically centres text drawn with
     * mDataPaint.
     */
    private float mEndingDistance;
    /**
     * Absolute time points used to snap the right trim edge; refreshed from the listener on every
     * ACTION_DOWN.
     */
    private final ArrayList<Float> mTimeList = new ArrayList<>();
    private final RectF mAddEndingRect = new RectF();
    /**
     * Filler rect drawn after the content when the parent offers more width than content plus
     * padding.
     */
    private final RectF mBgRect = new RectF();

    /**
     * Priority passed to thumbnail loads triggered by seeks; it grows by one per request up to
     * 50000, so later requests carry higher values.
     */
    private int mSeekPriority = 2;


    public ThumbNailLineGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ThumbNailLineGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * Pad-only tip fields; mPadRect, mPadRectP and mTextPaint stay null in standard mode, and
     * drawBase reads them only when mShowType is TYPE_PAD.
     */
    private String mPadText;
    private RectF mPadRect;
    private int rectH;
    private Paint mPadRectP;
    public static final int TYPE_STANDARD = 0;
    public static final int TYPE_PAD = 1;

    @IntDef({TYPE_STANDARD,
            TYPE_PAD})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ShowType {
    }

    /**
     * Sets the screen width, decodes the overlay bitmaps, builds the paints and creates the
     * auto-scroll Handler and the GestureDetector. On a pad the longer display side minus
     * EDIT_MENU_WIDTH is used, so the result is the same in either orientation: a 1200 x 1920
     * display gives 1920 minus the menu width.
     */
    private void init(Context context) {
        mContext = context;
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            mShowType = TYPE_PAD;
            if (CoreUtils.getMetrics().widthPixels < CoreUtils.getMetrics().heightPixels) {
                mScreenWidth = CoreUtils.getMetrics().heightPixels - EditValueUtils.EDIT_MENU_WIDTH;
            } else {
                mScreenWidth = CoreUtils.getMetrics().widthPixels - EditValueUtils.EDIT_MENU_WIDTH;
            }
        } else {
            mScreenWidth = CoreUtils.getMetrics().widthPixels;
        }
        // Initial height only; onMeasure replaces it with the tallest child.
        mHeight = EditValueUtils.THUMB_HEIGHT;


        final Resources resources = getResources();

        int width = EditValueUtils.THUMB_WIDTH;

        Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.transition_add);
        mTransitionAdd = bitmap;
        bitmap = BitmapFactory.decodeResource(resources, R.drawable.transition_on);
        mTransitionOn = bitmap;
        mAddEndingBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_add_music);
        mTransitionW = mTransitionAdd.getWidth();
        mTransitionH = mTransitionAdd.getHeight();


        mMuteBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_enable_mute);
        mVolumeBitmap = BitmapFactory.decodeResource(resources, R.drawable.ic_unable_mute);
        // The mute icon's width sets the size of both volume icons, which drawVolume draws at
        // three quarters of it.
        mVolumeSize = mMuteBitmap.getWidth();
        mMuteText = resources.getString(R.string.vemultitrack_open_audio);
        mVolumeText = resources.getString(R.string.vemultitrack_close_audio);

        mHandLeft = BitmapFactory.decodeResource(resources, R.drawable.hand_left);
        mHandRight = BitmapFactory.decodeResource(resources, R.drawable.hand_right);

        bitmap = BitmapFactory.decodeResource(resources, R.drawable.placeholder);

        // A uniform scale that makes the placeholder exactly THUMB_WIDTH wide while keeping its
        // aspect ratio; a 200 px resource with a THUMB_WIDTH of 100 is scaled by 0.5 on both axes.
        float scaleX = width * 1f / bitmap.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleX);
        mPlaceholderBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
        mBgPaint = new Paint();
        mBgPaint.setAntiAlias(true);// 设置画笔的锯齿效果
        mBgPaint.setColor(ContextCompat.getColor(mContext, R.color.bg_audio));
        mBgPaint.setStyle(Paint.Style.FILL);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);// 设置画笔的锯齿效果
        mPaint.setStrokeWidth(LINE);
        mPaint.setColor(ContextCompat.getColor(context, R.color.white));
        mPaint.setStyle(Paint.Style.STROKE);

        mShadowPaint = new Paint();
        mShadowPaint.setAntiAlias(true);// 设置画笔的锯齿效果
        mShadowPaint.setStrokeWidth(6);
        mShadowPaint.setColor(ContextCompat.getColor(context, R.color.pad_bg_color_20));
        mShadowPaint.setStyle(Paint.Style.STROKE);

        mDataPaint = new Paint();
        mDataPaint.setAntiAlias(true);
        mDataPaint.setTextAlign(Paint.Align.LEFT);
        mDataPaint.setTextSize(CoreUtils.dip2px(mContext, 8));
        mDataPaint.setStyle(Paint.Style.FILL);

        mPTextPaint = new TextPaint();
        mPTextPaint.setAntiAlias(true);
        mPTextPaint.setTextAlign(Paint.Align.CENTER);
        mPTextPaint.setColor(0xFFFFFFFF);
        mPTextPaint.setTextSize(CoreUtils.dip2px(mContext, 10));

        // Tip text, paints and rect for the dashed pad hint drawn by drawBase.
        if (mShowType == TYPE_PAD) {
            mPadText = mContext.getString(R.string.vemultitrack_drag_the_material);
            rectH = CoreUtils.dip2px(mContext, 50);

            mTextPaint = new Paint();
            mTextPaint.setAntiAlias(true);
            mTextPaint.setColor(getResources().getColor(R.color.pad_tips_text_color));
            mTextPaint.setTextAlign(Paint.Align.LEFT);
            mTextPaint.setTextSize(CoreUtils.dip2px(mContext, 14));
            mTextPaint.setStyle(Paint.Style.FILL);


            mPadRectP = new Paint();
            mPadRectP.setAntiAlias(true);
            mPadRectP.setColor(mContext.getResources().getColor(R.color.pad_tips_text_color));
            mPadRectP.setStyle(Paint.Style.STROKE);
            mPadRectP.setStrokeWidth(1);
            mPadRectP.setPathEffect(new DashPathEffect(new float[]{15, 5}, 0));

            mPadRect = new RectF();
        }

        mCover = mContext.getString(R.string.setting_cover);

        Rect r = new Rect();
        // Measures the cover label once; drawCover and drawLinesText use these bounds for
        // placement and wrap width.
        mPTextPaint.getTextBounds(mCover, 0, mCover.length(), r);
        mCoverTextRectF.set(r);


        mEnding = mContext.getString(R.string.add_ending);

        Paint.FontMetrics fontMetrics = mDataPaint.getFontMetrics();
        float fontTotalHeight = fontMetrics.bottom - fontMetrics.top;
        // Example: with top -20 and bottom 5 the font height is 25, so the offset is 12.5 - 5 =
        // 7.5 px below the centre line.
        mEndingDistance = fontTotalHeight / 2 - fontMetrics.bottom;

        if (mListener != null) {
            mListener.registerPositionListener(this);
        }
        // Both message kinds repost themselves while mFastIng is true. Clearing that flag, which
        // actionMove, actionUp, fastEnd and vibration do, ends the loop.
        mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {

                float move = SPEED;
                // Trim auto-scroll moves the handle by SPEED times mSpeed per step (mSpeed 0.5
                // gives 25 px) and reposts with no delay; a zero speed ends the loop instead.
                if (msg.what == TRIM) {
                    if (mFastIng) {
                        if (mSpeed != 0) {//移动结束
                            mMoveX += move * mSpeed;
                            changeTrim();
                            mHandler.removeMessages(TRIM);
                            mHandler.sendEmptyMessage(TRIM);
                        } else {
                            mFastIng = false;
                        }
                    }
                } else if (msg.what == LONG_FAST) {


                    // Reorder auto-scroll moves the scroll and mLongX together by SPEED times
                    // mSpeed divided by 3 (about 16.7 px at full speed). The dragged thumbnail
                    // keeps pace with the content and may swap places, every 30 ms.
                    if (mFastIng) {

                        move = move * mSpeed;
                        move = move / 3;

                        mListener.getScroll().appScrollTo((int) (mListener.getScroll().getScrollX() + move), true);
                        mLongX += move;
                        swapBitmap();
                        invalidate();
                        mHandler.removeMessages(LONG_FAST);
                        mHandler.sendEmptyMessageDelayed(LONG_FAST, 30);
                    }
                }

                return false;
            }
        });

        mGestureDetector = new GestureDetector(mContext, new MyGestureDetector());
    }

    private HorizontalEditMenuView mHeKeyframe;

    private Context mContext;

    public void setScreenWidth(int screenWidth) {
        this.mScreenWidth = screenWidth;
    }

    public void setBase(boolean base) {
        mIsBase = base;
        invalidate();
    }

    /**
     * Rebuilds everything from scratch: clears the lists and children, requests thumbnail
     * downloads, creates one item per scene, then allocates the rect entries and numbers each
     * item. A null list leaves the strip empty.
     */
    public void setSceneList(List<Scene> sceneList) {
        Log.e(TAG, "setSceneList: " + sceneList);
        mItemList.clear();
        mRectList.clear();
        setThumbNail(sceneList);
        mTransRectList.clear();
        removeAllViews();
        if (sceneList != null) {
            for (int i = 0; i < sceneList.size(); i++) {
                ThumbNailLineItem item = new ThumbNailLineItem(mContext, null);
                addView(item);
                item.setScene(sceneList.get(i), mShowType);
                item.setBtnKeyframe(this::setKeyframe);

                mItemList.add(item);
            }
        }
        for (int i = 0; i < mItemList.size(); i++) {
            mRectList.add(new RectF());
            mTransRectList.add(new RectF());
            mItemList.get(i).setNum(i, mItemList.size());
        }
        invalidate();
    }

    /**
     * Inserts the scenes at position and clears the selection. The rect lists just grow at the
     * end, because onLayout rewrites every entry by index.
     */
    public void addSceneList(List<Scene> sceneList, int position) {
        if (sceneList != null && sceneList.size() > 0) {
            for (int i = 0; i < sceneList.size(); i++) {
                ThumbNailLineItem item = new ThumbNailLineItem(mContext, null);
                addView(item, position + i);
                item.setScene(sceneList.get(i), mShowType);
                item.setBtnKeyframe(this::setKeyframe);

                mItemList.add(position + i, item);
                mRectList.add(new RectF());
                mTransRectList.add(new RectF());
            }
        }
        for (int i = 0; i < mItemList.size(); i++) {
            mItemList.get(i).setNum(i, mItemList.size());
        }

        if (mListener != null) {
            setThumbNail(mListener.getSceneList());
        }
        setIndex(-1);
        refreshView();

    }

    /**
     * Inserts a single item at position; position must lie between 0 and the current item count.
     */
    public void addScene(int position, Scene scene) {

        ThumbNailLineItem item = new ThumbNailLineItem(mContext, null);
        addView(item, position);
        item.setScene(scene, mShowType);
        item.setBtnKeyframe(this::setKeyframe);

        mItemList.add(position, item);
        mRectList.add(new RectF());
        mTransRectList.add(new RectF());

        for (int i = 0; i < mItemList.size(); i++) {
            mItemList.get(i).setNum(i, mItemList.size());
        }

        if (mListener != null) {
            setThumbNail(mListener.getSceneList());
        }
        refreshView();

    }

    /**
     * Loads thumbnails near the viewport at priority 1, then relayouts and redraws, since item
     * widths may have changed.
     */
    private void refreshView() {
        startLoadPicture(1);
        requestLayout();
        invalidate();
    }

    /**
     * 分割素材
     */
    public void split(Scene scene1, Scene scene2) {
        if (mIndex >= 0 && mIndex < mItemList.size()) {
            mItemList.get(mIndex).changeScene(scene1);
            ThumbNailLineItem item = new ThumbNailLineItem(mContext, null);
            addView(item, mIndex + 1);
            item.setScene(scene2, mShowType);

            item.setBtnKeyframe(this::setKeyframe);

            mItemList.add(mIndex + 1, item);
            mRectList.add(new RectF());
            mTransRectList.add(new RectF());

            for (int i = 0; i < mItemList.size(); i++) {
                mItemList.get(i).setNum(i, mItemList.size());
            }
            if (mListener != null) {
                EditThreadPoolUtils.getInstance().clearQueue();
                setThumbNail(mListener.getSceneList());
            }
            refreshView();
        }
    }

    public void setTimeList(ArrayList<Float> list) {
        mTimeList.clear();
        if (list != null && list.size() > 0) {
            mTimeList.addAll(list);
        }
    }


    /**
     * Only affects the dashed pad hint drawn by drawBase.
     */
    public void setTips(boolean tips) {
        isTips = tips;
        invalidate();
    }

    private boolean isTips = true;

    /**
     * list.size() must not exceed the item count, otherwise the get call throws; item i receives
     * scene i.
     */
    public void onChange(List<Scene> list) {
        for (int i = 0; i < list.size(); i++) {
            mItemList.get(i).changeScene(list.get(i));
        }
        refreshView();
    }

    /**
     * Out-of-range indexes and a null scene are ignored. No redraw is requested here.
     */
    public void onChange(Scene scene, int num) {
        if (num < 0 || num >= mItemList.size() || scene == null) {
            return;
        }
        mItemList.get(num).changeScene(scene);
    }

    /**
     * position must be valid. The item, both rect entries and the child view at that index are
     * removed together, and the remaining items are renumbered.
     */
    public void delete(int position) {
        mItemList.remove(position);
        mRectList.remove(position);
        mTransRectList.remove(position);
        if (mListener != null) {
            setThumbNail(mListener.getSceneList());
        }
        for (int i = 0; i < mItemList.size(); i++) {
            mItemList.get(i).setNum(i, mItemList.size());
        }
        removeViewAt(position);
        refreshView();
    }

    /**
     * Replaces through a remove followed by addScene. mIndex is set to -1 first, so that setIndex
     * does not return early and reapplies the selection flags to the new item.
     */
    public void replace(int position, Scene scene) {
        if (position < 0 || position >= mItemList.size()) {
            return;
        }

        mItemList.remove(position);
        removeViewAt(position);
        mRectList.remove(position);
        mTransRectList.remove(position);
        addScene(position, scene);

        int index = mIndex;
        mIndex = -1;
        setIndex(index);
    }

    /**
     * Queues a load for every item at priority 500, passing a running start time. Images add 3000
     * and other media add their converted (motion) intrinsic duration, so an image followed by a
     * video gets start times 0 and 3000. The first item is then queued again from time 0 at
     * priority 4.
     */
    public void startLoadPicture(List<Scene> sceneList) {
        if (sceneList == null || sceneList.size() <= 0 || mItemList.size() != sceneList.size()) {
            return;
        }
        int startTime = 0;
        for (int i = 0; i < mItemList.size(); i++) {
            mItemList.get(i).startLoadPicture(-1, startTime, 500);
            List<MediaObject> mediaList = sceneList.get(i).getAllMedia();
            MediaObject object = mediaList.get(0);
            if (Utils.isImage(object)) {
                startTime += 3000;
            } else {
                startTime += object.isMotionImage()
                        ? Utils.s2ms(object.getMotionIntrinsicDuration()) :
                        Utils.s2ms(object.getIntrinsicDuration());
            }
        }

        if (mItemList.size() > 0) {
            mItemList.get(0).startLoadPicture(0, 0, 4);
        }
    }

    /**
     * Once more than 500 tasks are pending, the queue is dropped, so stale requests from fast
     * scrolling do not delay the current view.
     */
    public void startLoadPictureSeek() {
        if (EditThreadPoolUtils.getInstance().size() > 500) {
            EditThreadPoolUtils.getInstance().clearQueue();
        }
        if (mSeekPriority < 50000) {
            mSeekPriority++;
        }
        startLoadPicture(mSeekPriority);
    }

    /**
     * 加载屏幕中心附近素材的缩略图
     */
    public void startLoadPicture(int priority) {
        if (mListener == null) {
            return;
        }
        List<Scene> sceneList = mListener.getSceneList();
        if (sceneList == null || sceneList.size() <= 0 || mItemList.size() != sceneList.size()) {
            return;
        }
        if (mListener != null && mListener.getScroll() != null) {
            float center = (mListener.getScroll().getScrollX()) + mScreenWidth / 2f;
            int startTime = 0;
            for (int i = 0; i < mRectList.size() && i < mItemList.size(); i++) {
                RectF rectF = mRectList.get(i);
                if (Math.abs(center - rectF.left) < mScreenWidth / 2f
                        || Math.abs(center - rectF.right) < mScreenWidth / 2f
                        || (center > rectF.left && center < rectF.right)) {

                    // Position of the centre inside the item in ITEM_TIME units, clamped at 0.
                    // With THUMB_WIDTH 100, a centre at 700 and an item left edge at 500 give a
                    // rate of 2.
                    float time = center - rectF.left;
                    float rate = time / EditValueUtils.THUMB_WIDTH;
                    int currentTime = (int) Math.max(rate * Utils.s2ms(EditValueUtils.ITEM_TIME), 0);
                    mItemList.get(i).startLoadPicture(currentTime, startTime, priority);
                }
                // The running start time advances for every item, including those skipped, so it
                // stays aligned with the scene order.
                List<MediaObject> mediaList = sceneList.get(i).getAllMedia();
                MediaObject object = mediaList.get(0);
                if (Utils.isImage(object)) {
                    startTime += 3000;
                } else {
                    startTime += object.isMotionImage()
                            ? Utils.s2ms(object.getMotionIntrinsicDuration()) :
                            Utils.s2ms(object.getIntrinsicDuration());
                }
            }
        }
    }

    /**
     * 当前选中状态
     */
    public void setIndex(int index) {
        if (mIndex == index) {
            return;
        }

        mIndex = index;
        for (int i = 0; i < mItemList.size(); i++) {
            ThumbNailLineItem item = mItemList.get(i);
            boolean isSelect = mIndex == i;
            boolean preSelect = i > 0 && mIndex == i - 1;
            item.setSelect(isSelect, preSelect);
        }

        invalidate();
    }


    public int getIndex() {
        return mIndex;
    }

    public void setHideHandle(boolean hide) {
        mIsHideHandle = hide;
        setHideKeyframe(hide);

        invalidate();
    }

    private void setHideKeyframe(boolean hide) {
        for (ThumbNailLineItem item : mItemList) {
            item.setHideKeyframe(hide);
        }
    }


    /**
     * 变焦缩放 或者其他刷新状态
     */
    public void zoomChange() {
        mIsHideHandle = true;
        sortEnd();
        for (ThumbNailLineItem item : mItemList) {
            item.changeZoom();
            item.setHideKeyframe(mIsHideHandle);
        }
        refreshView();
    }


    public float getTrimLeftLength() {
        return mTrimLeftLength;
    }


    /**
     * 调位置结束
     */
    public void sortEnd() {
        if (mBitmaps.size() > 0) {
            int size = mItemList.size();
            for (int i = 0; i < size; i++) {
                mItemList.get(i).setVisibility(VISIBLE);
            }
            mBitmaps.clear();
            mMoveStatue = MOVE_NO;
        }
    }

    public void setMute(boolean mute) {
        mIsMute = mute;
        for (ThumbNailLineItem item : mItemList) {
            item.setMute(mIsMute);
        }
        invalidate();
    }

    /**
     * 增加结尾
     */
    public void addEnding(Scene scene) {
        addScene(mItemList.size(), scene);

        mItemList.get(mItemList.size() - 1).setEnding(true);
    }

    /**
     * 去除结尾
     */
    public void removeEnding() {
        if (isEnding()) {
            delete(mItemList.size() - 1);
        }
    }

    /**
     * Drops the cached cover so the next drawCover decodes it again; invalidate is posted so this
     * can run off the UI thread.
     */
    public void freshCoverBitmap() {
        mCoverBitmap = null;
        post(this::invalidate);
    }


    /**
     * Rebuilds the children from sceneList, reusing the old item whose scene equals each entry and
     * creating items for the rest. Each item is numbered and only the last one can carry the
     * ending flag.
     */
    public void undoReduction(ArrayList<Scene> sceneList) {

        mRectList.clear();
        mTransRectList.clear();
        removeAllViews();


        if (sceneList != null) {
            //复用已有的item，没有的新建
            ArrayList<ThumbNailLineItem> itemArrayList = new ArrayList<ThumbNailLineItem>();
            // With an empty item list every scene gets a new item; otherwise the inner loop below
            // decides.
            for (int i = 0; i < sceneList.size(); i++) {
                // Reuses an existing item whose scene is equal. j = -100 ends the inner loop after
                // a match. A new item is made only when the last item has been checked without a
                // match, or when there are no items to reuse.
                if (mItemList.isEmpty()) {
                    itemArrayList.add(newUndoItem(sceneList.get(i)));
                    continue;
                }
                for (int j = 0; j < mItemList.size(); j++) {
                    if (j < 0) {
                        break;
                    }
                    if (sceneList.get(i).equals(mItemList.get(j).getScene())) {
                        itemArrayList.add((ThumbNailLineItem) mItemList.get(j));
                        j = -100;
                    }

                    if (j >= mItemList.size() - 1) {
                        itemArrayList.add(newUndoItem(sceneList.get(i)));
                    }
                }
            }
            mItemList.clear();
            for (int i = 0; i < itemArrayList.size(); i++) {
                addView(itemArrayList.get(i));
                mItemList.add(itemArrayList.get(i));
                // Only the final item is flagged, and only while the listener reports an ending.
                mItemList.get(i).setEnding(isEnding() && (i == itemArrayList.size() - 1));
                mRectList.add(new RectF());
                mTransRectList.add(new RectF());
                itemArrayList.get(i).setNum(i, itemArrayList.size());
            }

            itemArrayList.clear();
        } else {
            mItemList.clear();
        }

        invalidate();
    }

    /**
     * Creates an item for an unmatched scene. As a side effect it sets mIsMute from whether the
     * first media's mix factor is 0, so the last new item decides the mute state.
     */
    private ThumbNailLineItem newUndoItem(Scene scene) {
        ThumbNailLineItem item = new ThumbNailLineItem(mContext, null);
        item.setBtnKeyframe(this::setKeyframe);
        item.setScene(scene, mShowType);
        mIsMute = scene.getAllMedia().get(0).getMixFactor() == 0;
        return item;
    }

    /**
     * 刷新当前选中的素材
     */
    public void refresh() {
        if (mListener == null) {
            return;
        }
        if (mIndex >= 0 && mIndex < mItemList.size()) {
            List<Scene> list = mListener.getSceneList();

            mItemList.get(mIndex).changeScene(list.get(mIndex));
            requestLayout();
            invalidate();
        }
    }

    /**
     * Registers the scenes with the thumbnail downloader. Its callback triggers a seek-priority
     * load of the thumbnails near the viewport.
     */
    private void setThumbNail(List<Scene> sceneList) {
        ThumbNailDownUtils.getInstance().addScene(mContext, sceneList, () -> {
            startLoadPictureSeek();
        });
    }


    /**
     * 刷新某个素材的关键帧
     */
    public void freshKeyframe(int i) {
        if (i >= 0 && i < mItemList.size()) {
            mItemList.get(i).invalidate();
        }
    }

    private ImageView mBtnKeyframe;

    /**
     * Standard-mode keyframe button; TYPE_PAD uses the HorizontalEditMenuView set by the overload
     * below.
     */
    public void setBtnKeyframe(ImageView btnKeyframe) {
        mBtnKeyframe = btnKeyframe;
    }

    public void setBtnKeyframe(HorizontalEditMenuView keyframe) {
        this.mHeKeyframe = keyframe;
    }


    private int andKeyFrame;
    private int deleteKeyFrame;

    /**
     * Drawable resource ids used for the add and delete states of the keyframe button.
     */
    public void setKeyFrame(int and, int delete) {
        andKeyFrame = and;
        deleteKeyFrame = delete;
    }

    /**
     * Item callback: isAnd chooses andKeyFrame, otherwise deleteKeyFrame, applied to whichever
     * button matches mShowType.
     */
    private void setKeyframe(boolean isAnd) {
        if (mShowType == TYPE_PAD) {
            if (mHeKeyframe != null) {
                mHeKeyframe.setDrawables(isAnd ? andKeyFrame : deleteKeyFrame);
            }
        } else {
            if (mBtnKeyframe != null) {
                mBtnKeyframe.setBackgroundResource(isAnd ? andKeyFrame : deleteKeyFrame);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mOriginalWidth = MeasureSpec.getSize(widthMeasureSpec);
        int width = 0, height = 0;
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int cWidth = child.getMeasuredWidth();
            int cHeight = child.getMeasuredHeight();
            width += cWidth;
            height = Math.max(height, cHeight);
        }
        mWidth = width;
        width += mScreenWidth;
        mHeight = height;

        if (mMoveStatue == MOVE_LEFT) {
            width += mMoveX;
            width += mTrimLeftLength;
        } else if (mMoveStatue == MOVE_RIGHT) {
            width += mTrimRightLength;
        }
        setMeasuredDimension(width, height);

    }

    private float mLongLeftRectRight;

    /**
     * Places the children from mScreenWidth / 2. During a left trim everything starts mMoveX
     * further over, so a 1080 px screen with mMoveX -50 starts at 490. The selected item's right
     * edge stays pinned at mLongLeftRectRight, which touchSlop captured, so only its left edge
     * follows the handle.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        int left = mScreenWidth / 2;
        if (mMoveStatue == MOVE_LEFT) {
            left = Math.round(left + mMoveX);
        }
        for (int i = 0; i < childCount; i++) {
            View item = getChildAt(i);
            int w = item.getMeasuredWidth();
            if (mIndex == i && mLongLeftRectRight != 0) {
                item.layout(left, 0, (int) mLongLeftRectRight, mHeight);
                mRectList.get(i).set(left, 0, (int) mLongLeftRectRight, mHeight);
                left = (int) mLongLeftRectRight;
            } else {

                int right = left + w;

                item.layout(left, 0, right, mHeight);
                mRectList.get(i).set(left, 0, right, mHeight);
                left = right;
            }
        }
    }

    /**
     * Thumbnail snapshot for the reorder preview, in item order without the ending. A non-empty
     * list means the preview is active.
     */
    private final ArrayList<Bitmap> mBitmaps = new ArrayList<Bitmap>();
    private final Rect mBitmapRect = new Rect();
    //长按移动时的位置
    private float mLongX = 0;
    /**
     * 移动项目的位置
     */
    private int mTempIndex = 0;

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mIsBase || mListener == null) {
            drawBase(canvas);
            return;
        }
        //正常绘制
        if (mMoveStatue == MOVE_NO) {
            //绘制封面
            drawCover(canvas);
            //关闭/开启音频
            drawVolume(canvas);


        }

        // The preview is drawn only while a long drag has a snapshot and mIndex is inside it;
        // otherwise the normal transition and handle overlays are drawn.
        boolean isMove = mMoveStatue == MOVE_LONG && mBitmaps.size() > 0 && mIndex >= 0 && mIndex < mBitmaps.size();

        // Zeroed every frame so handles that drawHand skips cannot be tapped or dragged.
        mLeftHandRect.set(0, 0, 0, 0);
        mRightHandRect.set(0, 0, 0, 0);

        if (isMove) {
            //移动/位置交换 绘制
            drawLongTouch(canvas);
        } else {
            //特效 素材中间
            drawTransition(canvas);

            //选中
            drawHand(canvas);

        }
    }

    /**
     * Pad hint: a dashed rounded rect from the screen centre to two screen widths, vertically
     * spanning rectH / 2 to 1.5 * rectH (75 to 225 when rectH is 150), with the text vertically
     * centred in it.
     */
    private void drawBase(Canvas canvas) {
        if (mShowType == TYPE_PAD && isTips) {

            mPadRect.set(mScreenWidth / 2f, rectH - rectH / 2f, mScreenWidth * 2, rectH + rectH / 2f);
            canvas.drawRoundRect(mPadRect, 12, 12, mPadRectP);

            Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
            float fontTotalHeight = fontMetrics.bottom - fontMetrics.top;
            float offY = fontTotalHeight / 2 - fontMetrics.bottom;

            canvas.drawText(mPadText, mScreenWidth / 2f + 60, mPadRect.centerY() + offY + 2, mTextPaint);
        }

    }

    /**
     * 所有特效
     */
    private void drawTransition(Canvas canvas) {
        List<Scene> sceneList = null;
        if (mListener != null) {
            sceneList = mListener.getSceneList();
        }
        for (int i = 0; i < mItemList.size() - 1; i++) {
            if (mIndex == i || mIndex - 1 == i) {
                mTransRectList.get(i).set(0, 0, 0, 0);
                continue;
            }
            RectF rectF = mRectList.get(i);
            float left = rectF.right - mTransitionW / 2f;
            float right = rectF.right + mTransitionW / 2f;
            float top = (mHeight - mTransitionH) / 2f;
            float bottom = (mHeight + mTransitionH) / 2f;

            mTransitionRect.set(left, top, right, bottom);
            if (sceneList != null) {
                Transition transition = sceneList.get(i).getTransition();
                // The icon depends on whether scene i has a non-null transition of a type other
                // than TRANSITION_NULL.
                if (transition != null && transition.getType() != TransitionType.TRANSITION_NULL) {
                    //显示有特效的图片
                    canvas.drawBitmap(mTransitionOn, null, mTransitionRect, null);
                } else {
                    //无特效 + 添加特效显示
                    canvas.drawBitmap(mTransitionAdd, null, mTransitionRect, null);
                }
            }

            mTransRectList.get(i).set(mTransitionRect);
        }
    }

    /**
     * 选中状态及滑动
     */
    private void drawHand(Canvas canvas) {
        if (mIndex >= 0 && mIndex < mItemList.size()) {
            RectF rectF = mRectList.get(mIndex);
            int rectH = getHeight() - LINE;
            mSelectRect.set(rectF.left - LINE + 6, LINE / 2, rectF.right + LINE - 6, rectH + LINE / 2);
            if (!mIsHideHandle && !(isEnding() && mIndex == mItemList.size() - 1)) {
                // In pad mode both handles sit 6 px further inward and are 6 px narrower than in
                // standard mode.
                float x = mShowType == TYPE_PAD ? rectF.left - mHandLeft.getWidth() * 0.6f + 12
                        : rectF.left - mHandLeft.getWidth() * 0.6f + 6;
                mLeftHandRect.set(x, 0
                        , rectF.left + 6, getHeight());
                canvas.drawBitmap(mHandLeft, null, mLeftHandRect, null);

                x = rectF.right - 6;
                if (mShowType == TYPE_PAD) {
                    mRightHandRect.set(x, mLeftHandRect.top, x + mHandRight.getWidth() * 0.6f - 6,
                            mLeftHandRect.bottom);
                } else
                    mRightHandRect.set(x, mLeftHandRect.top, rectF.right - 6 + mHandRight.getWidth() * 0.6f, mLeftHandRect.bottom);
                canvas.drawBitmap(mHandRight, null, mRightHandRect, null);
            }
            mShadowRect.set(mSelectRect.left + 3, mSelectRect.top + 2, mSelectRect.right - 3, mSelectRect.bottom - 2);
            canvas.drawRect(mShadowRect, mShadowPaint);
            canvas.drawRect(mSelectRect, mPaint);
        }
    }

    /**
     * 开关原声
     */
    private void drawVolume(Canvas canvas) {
        if (mVolumeSize == 0) {
            return;
        }
        mDataPaint.setColor(getResources().getColor(R.color.white));
        mDataPaint.setTextSize(CoreUtils.dip2px(mContext, 8));
        if (mVolumeRect.width() == 0) {
            Rect rect = new Rect();
            mDataPaint.getTextBounds(mMuteText, 0, mMuteText.length(), rect);
            mMuteTextW = rect.width();
            int textH = rect.height();

            int left = (int) (mCoverRectF.left - mVolumeSize / 4 * 3 - 60);
            int right = left + mVolumeSize / 4 * 3;

            int top, bottom;
            if (mShowType == TYPE_PAD) {
                top = (getHeight() - mVolumeSize / 4 * 3 - textH - 10) / 2;
                bottom = top + mVolumeSize / 4 * 3;
            } else {
                top = (getHeight() - mVolumeSize / 4 * 3 - textH - 20) / 2;
                bottom = top + mVolumeSize / 4 * 3;
            }

            mVolumeRect.set(left, top, right, bottom);

            // The tap rect has the width of the mute label, is centred on the icon, and reaches
            // textH + 40 px below it so the label is tappable too.
            mVolumeBtnRect.set(mVolumeRect.left - (mMuteTextW - mVolumeRect.width()) / 2, top, mVolumeRect.left - (mMuteTextW - mVolumeRect.width()) / 2 + mMuteTextW, bottom + textH + 40);

        }

        mDataPaint.setColor(getResources().getColor(R.color.white));
        // Both labels are centred using the mute label's width, measured once; the pad layout
        // places the text 20 px below the icon instead of 40.
        if (mIsMute) {
            canvas.drawBitmap(mMuteBitmap, null, mVolumeRect, null);
            if (mShowType == TYPE_PAD) {
                canvas.drawText(mMuteText, mVolumeRect.left - (mMuteTextW - mVolumeRect.width()) / 2f, mVolumeRect.bottom + 20, mDataPaint);
            } else
                canvas.drawText(mMuteText, mVolumeRect.left - (mMuteTextW - mVolumeRect.width()) / 2f, mVolumeRect.bottom + 40, mDataPaint);
        } else {
            canvas.drawBitmap(mVolumeBitmap, null, mVolumeRect, null);
            if (mShowType == TYPE_PAD) {
                canvas.drawText(mVolumeText, mVolumeRect.left - (mMuteTextW - mVolumeRect.width()) / 2f, mVolumeRect.bottom + 20, mDataPaint);
            } else
                canvas.drawText(mVolumeText, mVolumeRect.left - (mMuteTextW - mVolumeRect.width()) / 2f, mVolumeRect.bottom + 40, mDataPaint);
        }
    }

    /**
     * Draws the reorder preview: the dragged thumbnail centred on mLongX and the others in a row
     * with MOVING_THRESHOLD gaps. The dragged one is drawn last with the white frame so it stays
     * on top.
     */
    private void drawLongTouch(Canvas canvas) {
        Bitmap bitmap = mBitmaps.get(mIndex);
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = mPlaceholderBmp;
        }
        int left = (int) (mLongX - bitmap.getWidth() / 2);
        int right = (int) (mLongX + bitmap.getWidth() / 2);
        // On the first frame (mStartX is -100) the row is built outward from the dragged thumbnail
        // and the leftmost X is stored. Example: mLongX 500 and 100 px thumbnails place the
        // dragged one at 450 and one left neighbour at 340..440, so mStartX becomes 340.
        if (mStartX == -100) {
            mStartX = left;
            //左边需要重新画
            for (int i = mIndex - 1; i >= 0; i--) {
                left -= MOVING_THRESHOLD;
                bitmap = mBitmaps.get(i);
                if (bitmap == null || bitmap.isRecycled()) {
                    bitmap = mPlaceholderBmp;
                }
                mBitmapRect.set(left - bitmap.getWidth(), 0, left, bitmap.getHeight());
                left -= bitmap.getWidth();
                mStartX = left;
                canvas.drawBitmap(bitmap, null, mBitmapRect, null);
            }

            //右边需要重新画
            for (int i = mIndex + 1; i < mBitmaps.size(); i++) {
                right += MOVING_THRESHOLD;
                bitmap = mBitmaps.get(i);
                if (bitmap == null || bitmap.isRecycled()) {
                    bitmap = mPlaceholderBmp;
                }
                mBitmapRect.set(right, 0, right + bitmap.getWidth(), bitmap.getHeight());
                right += bitmap.getWidth();
                canvas.drawBitmap(bitmap, null, mBitmapRect, null);
            }
        } else {
            // Later frames keep the row fixed at mStartX and leave the slot at mIndex empty, so
            // the other thumbnails close the gap as mIndex changes through swaps.
            int startX = mStartX;
            for (int i = 0; i < mBitmaps.size(); i++) {
                if (i == mIndex) {
                    startX += (bitmap.getWidth() + MOVING_THRESHOLD);
                    continue;
                } else {
                    bitmap = mBitmaps.get(i);
                }

                if (bitmap == null || bitmap.isRecycled()) {
                    bitmap = mPlaceholderBmp;
                }

                mBitmapRect.set(startX, 0, startX + bitmap.getWidth(), bitmap.getHeight());
                startX += (bitmap.getWidth() + MOVING_THRESHOLD);
                canvas.drawBitmap(bitmap, null, mBitmapRect, null);
            }
        }
        bitmap = mBitmaps.get(mIndex);
        if (bitmap == null || bitmap.isRecycled()) {
            bitmap = mPlaceholderBmp;
        }
        left = (int) (mLongX - bitmap.getWidth() / 2);
        right = (int) (mLongX + bitmap.getWidth() / 2);
        mBitmapRect.set(left, 0, right, bitmap.getHeight());
        canvas.drawBitmap(bitmap, null, mBitmapRect, null);
        canvas.drawRect(mBitmapRect, mPaint);
    }

    /**
     * The cover box sits just left of the content start and is as wide as it is tall. Example: a
     * 1080 px screen and a 120 px height give left 410, right 520, top 5 and bottom 115, a 110 px
     * square. It is computed once, while its width is still zero.
     */
    private void drawCover(Canvas canvas) {

        //对称的 正方形
        if (mCoverRectF.width() == 0) {
            int left = mScreenWidth / 2 - 10 - getHeight();
            int right = mScreenWidth / 2 - 20;
            int bottom = getHeight() - 5;
            mCoverRectF.set(left, 5, right, bottom);

            mCoverTextRectF.set(left + 5, 15, left + mCoverTextRectF.width() + 20, 5 + mCoverTextRectF.height() + 30);
        }
        mDataPaint.setColor(ContextCompat.getColor(mContext, R.color.bg_audio));
        canvas.drawRoundRect(mCoverRectF, 5, 5, mDataPaint);
        if (mListener.getCover() != null) {
            // Decodes at most 100 x 100 and caches the result until freshCoverBitmap runs or the
            // listener stops returning a cover.
            if (mCoverBitmap == null) {
                mCoverBitmap = BitmapUtils.getBitmap(mContext, mListener.getCover().getPath(), 100, 100);
            }
            if (mCoverBitmap != null) {
                float r = mCoverRectF.width() / mCoverRectF.height();
                float i = 1.0f;
                // Centre-crops to the box ratio r. A 200 x 100 bitmap with r 1 is wider, so w
                // becomes 100 and the clip is 50..150 horizontally.
                if (mCoverBitmap.getWidth() * i / mCoverBitmap.getHeight() > r) {
                    //横向截取
                    int w = (int) (mCoverBitmap.getHeight() * r);
                    mCoverClip.set((mCoverBitmap.getWidth() - w) / 2, 0,
                            (mCoverBitmap.getWidth() + w) / 2, mCoverBitmap.getHeight());
                } else {
                    //纵向截取
                    int h = (int) (mCoverBitmap.getWidth() / r);
                    mCoverClip.set(0, (mCoverBitmap.getHeight() - h) / 2,
                            mCoverBitmap.getWidth(), (mCoverBitmap.getHeight() + h) / 2);
                }
                canvas.drawBitmap(mCoverBitmap, mCoverClip, mCoverRectF, mDataPaint);
            }
        } else {
            mCoverBitmap = null;
        }

        drawLinesText(canvas);
        // The 280 px add-ending box is drawn 6 px after the content only when no ending exists and
        // the listener allows it. Otherwise its rect is zeroed so taps miss it.
        if (!isEnding() && mListener.isCanvasCover()) {
            float left = mWidth + mScreenWidth / 2f + 6;
            float bottom = getHeight() - 5;

            mEndingRectF.set(left, 5, left + 280, bottom);
            if (mShowType == TYPE_PAD) {
                mDataPaint.setColor(ContextCompat.getColor(mContext, R.color.pad_bg_color));

            } else {
                mDataPaint.setColor(ContextCompat.getColor(mContext, R.color.bg_thumb));
            }

            canvas.drawRect(mEndingRectF, mDataPaint);
            mDataPaint.setTextSize(CoreUtils.dip2px(mContext, 12));
            mDataPaint.setColor(ContextCompat.getColor(mContext, R.color.white));

            mAddEndingRect.set(mEndingRectF.left + 30, mEndingRectF.centerY() - mAddEndingBitmap.getHeight() / 2f,
                    mEndingRectF.left + 30 + mAddEndingBitmap.getWidth(), mEndingRectF.centerY() + mAddEndingBitmap.getHeight() / 2f);
            canvas.drawBitmap(mAddEndingBitmap, null, mAddEndingRect, null);
            canvas.drawText(mEnding, mAddEndingRect.right + 10, mEndingRectF.centerY() + mEndingDistance + 2, mDataPaint);
        } else {
            mEndingRectF.set(0, 0, 0, 0);
        }

        // When the width offered by the parent exceeds content plus padding by more than 10 px,
        // the gap after the content or the ending box, up to half a screen before the right end,
        // is filled with background.
        if ((mOriginalWidth - mWidth - mScreenWidth) > 10) {
            float left;
            if (mEndingRectF.width() == 0) {
                left = mWidth + mScreenWidth / 2f + 12;
            } else {
                left = mEndingRectF.right + 12;
            }
            float right = mOriginalWidth - mScreenWidth / 2f;
            if (right > left) {
                mBgRect.set(left, 5, right, getHeight() - 5);
                if (mShowType == TYPE_PAD)
                    mBgPaint.setColor(getResources().getColor(R.color.pad_bg_color));
                canvas.drawRect(mBgRect, mBgPaint);
            }
        }

    }


    /**
     * Darkens the cover box and draws the label. The label "Cover" is drawn on a single centred
     * line; any other label is wrapped to the box, and the wrapped block is centred vertically
     * from its line count times the font height.
     */
    private void drawLinesText(Canvas canvas) {
        mDataPaint.setColor(getResources().getColor(R.color.black_50));
        canvas.drawRoundRect(mCoverRectF, 0, 0, mDataPaint);
        if (mCover.equals("Cover")) {
            mDataPaint.setColor(getResources().getColor(R.color.white));
            canvas.drawText(mCover, mCoverRectF.left + mCoverRectF.width() / 2, mCoverRectF.top + (mCoverRectF.height() + getFontHeight(mPTextPaint) / 2) / 2, mPTextPaint);
            return;
        }

        Vector<String> vector = getTextLinesVector(mPTextPaint, mCover, mCoverRectF.height(), mCoverTextRectF.width() / 2);

        // Stores the wrapped text back into mCover. Later frames wrap it again, and the existing
        // line breaks are kept because the wrapper splits at '\n'.
        mCover = vectorToString(vector);

        StaticLayout layout = new StaticLayout(mCover, mPTextPaint, (int) mCoverRectF.width(), Layout.Alignment.ALIGN_NORMAL, 1, 0, true);

        canvas.save();
        canvas.translate(mCoverRectF.left + mCoverRectF.width() / 2, mCoverRectF.top + (mCoverRectF.height() - getFontHeight(mPTextPaint) * vector.size()) / 2);
        layout.draw(canvas);
        canvas.restore();
    }


    /**
     * Every line is followed by '\n', including the last.
     */
    private String vectorToString(Vector<String> vector) {
        StringBuilder sb = new StringBuilder();
        for (String s : vector) {
            sb.append(s);
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * Splits text at '\n' or wherever the summed, rounded-up character widths pass width, and
     * stops after height / fontHeight lines. Example: width 30 with 12 px characters turns "abc"
     * into "ab" because c brings the total to 36. The i-- step then reprocesses c as the start of
     * the next line. Empty text returns an empty vector.
     */
    public Vector<String> getTextLinesVector(TextPaint p, String text, float height, float width) {
        Vector<String> vector = new Vector<>();
        float wordLen = 0;
        int lines = 0;
        int line = (int) (height / getFontHeight(p));
        int l = 0;
        int textLen = text.length();
        for (int i = 0; i < textLen; i++) {
            char c = text.charAt(i);  //获取每一个字符
            float[] widths = new float[1];
            String ch = String.valueOf(c);
            p.getTextWidths(ch, widths); //获取一个文字占的宽度，因为中文文字占的宽度不一样
            if (c == '\n') {
                lines++;
                vector.addElement(text.substring(l, i));
                l = i + 1;
                wordLen = 0;
            } else {
                wordLen += (int) Math.ceil(widths[0]);
                if (wordLen > width) {
                    lines++;
                    vector.addElement(text.substring(l, i));
                    l = i;
                    i--;
                    wordLen = 0;
                } else if (i == textLen - 1) {
                    lines++;
                    vector.addElement(text.substring(l, textLen));
                }
            }
            if (lines == line) {
                break;
            }
        }
        return vector;
    }

    private float getFontHeight(TextPaint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.bottom - fm.top;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Set when the listener's onLongBegin claims a trim start; every later event of that gesture
     * is ignored until UP or CANCEL clears it.
     */
    private boolean isLongBeginIntercept;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.e(TAG, "onTouchEvent: " + isLongBeginIntercept + " event:" + event);
        if (mListener == null) {
            return false;
        }
        if (mListener.isShowMenu()) {
            return false;
        }
        if (mIsBase) {
            return false;
        }

        if (mIsHideHandle) {
            return false;
        }

        int action = event.getAction();
        int pointCount = event.getPointerCount();
        if (isLongBeginIntercept) {
            if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                isLongBeginIntercept = false;
            }
            return false;
        }
        // A multi-pointer CANCEL or any UP ends an active reorder preview, even when the pointer
        // count later skips the single-pointer branch.
        if ((pointCount > 1 && action == MotionEvent.ACTION_CANCEL) || action == MotionEvent.ACTION_UP) {
            mIsActionUp = true;
            if (mBitmaps.size() > 0) {
                actionUp();
            }
        }
        if (pointCount == 1) {

            switch (action) {
                // Copies the listener's snap times for this gesture, then records the down state
                // and picks the handle.
                case MotionEvent.ACTION_DOWN:

                    mIsActionUp = false;
                    ArrayList<Float> timeList = mListener.getTimeList();
                    mTimeList.clear();
                    if (timeList != null && timeList.size() > 0) {
                        mTimeList.addAll(timeList);
                    }
                    actionDown(event);

                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    Log.e(TAG, "onTouchEvent: up " + event);
                    isLongBeginIntercept = false;
                    actionUp();
                    performClick();
                    break;
                case MotionEvent.ACTION_MOVE:

                    // A true result from actionMove consumes the move without passing it to the
                    // GestureDetector.
                    if (actionMove(event)) {
                        Log.e(TAG, "onTouchEvent: moved...");
                        return true;
                    } else {
                        Log.e(TAG, "onTouchEvent: move " + event);
                        return mGestureDetector.onTouchEvent(event);
                    }
                default:
                    return mGestureDetector.onTouchEvent(event);
            }
            return mGestureDetector.onTouchEvent(event);
        }
        return false;
    }

    /**
     * Ends a gesture. A trim fixes the neighbouring transition lengths, notifies the listener and
     * saves a draft. A reorder commits the new order. In every case the drag state is reset for
     * the next ACTION_DOWN.
     */
    public void actionUp() {

        mLongLeftRectRight = 0.0f;
        mTrimRightLength = 0;
        mFastIng = false;

        if (mMoveStatue == MOVE_LEFT) {
            if (mIsMove) {
                resetTransition();

                ThumbHorizontalScrollView scroll = mListener.getScroll();

                // Removes the left padding and scrolls back by the same amount, so the content
                // does not jump once onMeasure stops adding it. Only a fast trim gave the padding
                // (mIsTrim set); a slow one leaves the scroll where it was.
                scroll.setTrimLeft(0);
                if (mIsTrim != 0) {
                    scroll.appScrollTo((int) (mScrollTo - mTrimLeftLength), false);
                }

                // Reports the end of the left trim with the selected index; the right branch below
                // makes the same report with isLeft false.
                mListener.onLongUp(true, mIndex);
            }

            mMoveStatue = MOVE_NO;

            refresh();
            mListener.onSaveDraft(EditStaticCode.MODE_SPINDLE);
        } else if (mMoveStatue == MOVE_RIGHT) {
            if (mIsMove) {
                resetTransition();
                mListener.onLongUp(false, mIndex);
            }

            mMoveStatue = MOVE_NO;
            refresh();
            mListener.onSaveDraft(EditStaticCode.MODE_SPINDLE);
        } else if (mMoveStatue == MOVE_LONG) {
            int count = mItemList.size();
            for (int i = 0; i < count; i++) {
                mItemList.get(i).setVisibility(VISIBLE);
            }
            mBitmaps.clear();
            mMoveStatue = MOVE_NO;
            // Moves the item from mTempIndex to mIndex by adjacent swaps in both the item list and
            // the listener's scene list, so the two stay aligned. From 1 to 3 this swaps (1,2) and
            // then (2,3). The undo step is saved before the swaps.
            if (mTempIndex != mIndex) {
                onSaveStep(false);
                int tempIndex = mTempIndex;
                if (tempIndex > mIndex) {
                    while (tempIndex > mIndex) {
                        if (tempIndex > 0) {
                            Collections.swap(mItemList, tempIndex, tempIndex - 1);
                            Collections.swap(mListener.getSceneList(), tempIndex, tempIndex - 1);
                        }
                        tempIndex--;
                    }
                } else {
                    while (tempIndex < mIndex) {
                        Collections.swap(mItemList, tempIndex, tempIndex + 1);
                        Collections.swap(mListener.getSceneList(), tempIndex, tempIndex + 1);
                        tempIndex++;
                    }
                }

                List<Scene> sceneList = mListener.getSceneList();

                float time = 0;

                //修改转场时间问题
                for (int i = 0; i < sceneList.size() - 1; i++) {
                    Scene scene = sceneList.get(i);
                    Transition transition = scene.getTransition();
                    float d = 0f;
                    if (transition != null) {
                        d = transition.getDuration();
                    }
                    if (d > 0) {
                        //大于前一个Item时间
                        if (d > scene.getDuration() - time) {
                            transition.setDuration(scene.getDuration() - time);
                            d = transition.getDuration();
                        }
                        //结尾帧
                        if (isEnding() && (i == sceneList.size() - 2)) {
                            if (1 < d) {
                                transition.setDuration(1);
                                time = transition.getDuration();
                                continue;
                            }
                        } else {
                            //后一个Item小于当前特效时间2倍
                            float t = sceneList.get(i + 1).getDuration();
                            if (t < d * 2) {
                                transition.setDuration(t / 2);
                                time = transition.getDuration();
                                continue;
                            }
                        }
                    }
                    time = d;
                }

                // The views are re-added in the new list order, because the swaps above reordered
                // only the lists.
                removeAllViews();

                for (int i = 0; i < mItemList.size(); i++) {
                    ThumbNailLineItem item = mItemList.get(i);
                    addView(item);
                    item.setNum(i, mItemList.size());
                }
                setThumbNail(mListener.getSceneList());
                refresh();
            } else {
                invalidate();
            }
            mListener.onLongSort(mIndex, mTempIndex);
        }
        setHideKeyframe(false);
        mMoveX = 0;
        // A long press that selected an item by itself leaves no selection afterwards, and the
        // listener is told -1.
        if (mLongPress) {
            mIndex = -1;
            mLongPress = false;
            mListener.onScene(-1);
        }
        // Restores the -100 sentinel so the next reorder preview rebuilds its row layout.
        mStartX = -100;
        mTrimLeftLength = 0;
        mIsMove = false;
    }

    /**
     * Scroll X at ACTION_DOWN, later replaced by the scroll X at which fast left-trim scrolling
     * began; trim scrolls are computed from it.
     */
    private int mScrollTo = 0;

    /**
     * 距离移动范围
     */
    private float mTrimLeftLength = 0;
    /**
     * 裁剪右边需要移动
     */
    private int mTrimRightLength = 0;

    private float mDownX;
    private float mDownY;
    private float mRawX = 0;
    /**
     * Raw X at ACTION_DOWN; mRawX is the raw displacement from it, subtracted when scrolling so
     * the handle stays under the finger.
     */
    private float mDownRaw = 0;
    /**
     * Time of ACTION_DOWN. It later doubles as the start time of a centre snap, which releases
     * after 2 s.
     */
    private long mDownTime = 0;

    private boolean mLongPress = false;
    /**
     * Handle displacement in pixels. changeTrim replaces it with the distance that matches the
     * clamped trim, so the handle stops at the limits.
     */
    private float mMoveX = 0;

    private GestureDetector mGestureDetector;
    /**
     * Copy of the selected scene's first media taken at ACTION_DOWN. Each trim step computes from
     * this baseline, not from the last step, so the results do not accumulate drift.
     */
    private MediaObject mObject;
    /**
     * 移动方向
     */
    private int mMoveStatue = MOVE_NO;
    /**
     * Edge auto-scroll is allowed only after the finger has moved more than MOVING_THRESHOLD from
     * the down point.
     */
    private boolean mAllowFast;

    /**
     * 滑动有改变
     */
    private boolean mIsChange;

    /**
     * Snap vibration is armed while true. After a snap it stays off until mMoveX moves more than
     * MOVING_THRESHOLD away from mMove, the value recorded at the snap.
     */
    private boolean isVibration = true;
    private float mMove = 0;

    /**
     * Timeline start of the selected scene, added by seekTime to trim-relative times.
     */
    private int mIndexStartTime;

    private boolean mIsActionUp = true;
    private boolean mIsMove = false;

    /**
     * Offset between the touch and the handle edge, so that rawX minus it approximates the handle
     * edge's screen X.
     */
    private float mDeviationRawX;
    /**
     * 修正值
     */
    private boolean mCorrectCenter = false;

    /**
     * The previous frame's handle-edge X; a snap happens only when the edge enters the centre band
     * from outside.
     */
    private float mProRawX = 0;

    public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true keeps the detector tracking so taps and long presses can fire; hidden
            // handles make it give up.
            return !mIsHideHandle;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (mIsMove) {
                return true;
            }
            int cx = (int) e.getX();
            int cy = (int) e.getY();
            if (mIndex >= 0 && mIndex < mItemList.size()) {
                //左右手是否在选中框内部
                if (mLeftHandRect.contains(cx, cy)
                        || mRightHandRect.contains(cx, cy)) {
                    return true;
                }
            }
            if (mVolumeBtnRect.contains(cx, cy)) {
                setMute(!mIsMute);
                mListener.onMute(mIsMute);
                return true;
            }
            //封面
            if (mCoverRectF.contains(cx, cy)) {
                mListener.onClickCover();
                return true;
            }
            //结尾帧
            if (mEndingRectF.contains(cx, cy)) {
                mListener.onEnding();
                return true;
            }
            //关键帧
            if (mIndex >= 0 && mIndex < mItemList.size()) {
                //相对与单个item
                ArrayList<KeyframeInfo> keyframeList = mItemList.get(mIndex).getKeyframeList();
                // Keyframe rects are relative to the item, so the tap X is made item-relative
                // first.
                float x = cx - mRectList.get(mIndex).left;
                if (keyframeList.size() > 0) {
                    for (KeyframeInfo info : keyframeList) {
                        if (info.getRectF().contains(x, cy)) {
                            int time = info.getTime();

                            time += mListener.getIndexStartTime(mIndex);

                            mListener.onSeekTo(time);


                            int scrollX;
                            // Converts the absolute time to scroll X at THUMB_WIDTH pixels per
                            // ITEM_TIME. With the half-screen padding, scroll X 0 puts time 0 at
                            // the screen centre.
                            float rate = time * 1f / (Utils.s2ms(EditValueUtils.ITEM_TIME));
                            //最终x
                            scrollX = (int) (rate * EditValueUtils.THUMB_WIDTH);
                            mListener.getScroll().smoothScrollTo(scrollX, 0);

                            return true;
                        }
                    }
                }
            }
            for (int i = 0; i < mRectList.size(); i++) {
                if (mTransRectList.get(i).contains(cx, cy)) {
                    if (mIndex != -1) {
                        setIndex(-1);
                        mListener.onScene(-1);
                    }
                    mListener.onTransition(i);
                    break;
                }
                if (mRectList.get(i).contains(cx, cy)) {
                    //再次点击已选中的取消选中
                    if (!mIsHideHandle && mIndex == i) {
                        mIndex = -1;
                    } else
                        mIndex = i;

                    mListener.onScene(mIndex);

                    int count = mItemList.size();
                    for (int j = 0; j < count; j++) {
                        mItemList.get(j).setSelect(mIndex == j, j > 0 && mIndex == j - 1);
                    }
                    invalidate();
                    break;
                }
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            mListener.getScroll().setIntercept(true);
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);

            if (mIsActionUp) {
                return;
            }
            //长按移动
            if (mIndex == -1) {
                //查找长按的素材
                int currentX = (int) e.getX();
                int currentY = (int) e.getY();
                int max = isEnding() ? mRectList.size() - 1 : mRectList.size();
                for (int i = 0; i < max; i++) {
                    RectF rectF = mRectList.get(i);
                    if (rectF.contains(currentX, currentY)) {
                        mIndex = i;
                        break;
                    }
                }
                if (mIndex != -1) {
                    mMoveStatue = MOVE_LONG;
                    mLongPress = true;
                    mTempIndex = mIndex;
                    mLongX = mDownX;
                    mBitmaps.clear();
                }
            } else if (mMoveStatue == MOVE_NO) {
                if ((!isEnding() || mIndex < mItemList.size() - 1) && mRectList.get(mIndex).contains((int) mDownX, (int) mDownY)) {
                    mMoveStatue = MOVE_LONG;

                    mLongX = mDownX;
                    mTempIndex = mIndex;

                    mBitmaps.clear();
                }
            }
            if (mMoveStatue == MOVE_LONG) {
                mListener.onLongBegin(mTempIndex);
                if (mMoveStatue == MOVE_LONG) {
                    int max = isEnding() ? mItemList.size() - 1 : mItemList.size();
                    if (isEnding()) {
                        mItemList.get(mItemList.size() - 1).setVisibility(GONE);
                    }
                    for (int i = 0; i < max; i++) {
                        ThumbNailLineItem item = mItemList.get(i);
                        mBitmaps.add(item.getThumb());
                        item.setVisibility(GONE);
                    }
                }

                postInvalidate();
                vibration();
            }
        }
    }

    /**
     * Edge auto-scroll speed from -1 to 1; zero means none.
     */
    private float mSpeed = 0f;
    private boolean mFastIng = false;
    /**
     * mMoveX when fast left-trim scrolling first began; zero means it has not begun during this
     * gesture.
     */
    private float mIsTrim = 0;
    //是否移动完成
    private boolean mIsComplete = false;
    /**
     * -100 is the sentinel for a preview row not yet laid out; see drawLongTouch.
     */
    private int mStartX = -100;


    /**
     * The first move past the touch slop saves the undo step, prepares the trim and sets mIsMove.
     * If the listener claims the trim start, the gesture is consumed from then on.
     */
    private boolean actionMove(MotionEvent event) {
        //触发滑动的最小值
        int pagingTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        Log.e(TAG, "actionMove: " + pagingTouchSlop);
        if (!mIsMove) {
            if (Math.abs(event.getX() - mDownX) > pagingTouchSlop || Math.abs(event.getY() - mDownY) > pagingTouchSlop) {
                //保存前一个状态
                onSaveStep(true);
                boolean result = touchSlop();
                mIsMove = true;
                Log.e(TAG, "actionMove: result:" + result);
                if (result) {
                    return true;
                }
            }
        }
        Log.e(TAG, "actionMove: xxxxx" + mMoveStatue + " >" + mIsMove);
        if (mMoveStatue == MOVE_LEFT || mMoveStatue == MOVE_RIGHT) {
            if (!mIsMove) {
                return false;
            }
            //每五分之一范围开通滑动功能
            if (event.getRawX() > mScreenWidth / 5f * 4) {
                mSpeed = (event.getRawX() - mScreenWidth / 5f * 4) / (mScreenWidth / 5f);
            } else if (event.getRawX() < mScreenWidth / 5f) {
                mSpeed = event.getRawX() / (mScreenWidth / 5f) - 1;
            } else {
                mSpeed = 0;
            }

            mRawX = event.getRawX() - mDownRaw;
            if (!mAllowFast) {
                //移动出手
                if (Math.abs(event.getX() - mDownX) > MOVING_THRESHOLD) {
                    mAllowFast = true;
                }
            }

            if (!mAllowFast) {
                mSpeed = 0;
            }

            float deviationRaw = event.getRawX() - mDeviationRawX;

            // Releases a centre snap after 2 s or once the edge is more than CORRECTION_WIDTH from
            // the centre.
            if (mCorrectCenter &&
                    (System.currentTimeMillis() - mDownTime > 2000 || Math.abs(deviationRaw - mScreenWidth / 2f) > CORRECTION_WIDTH)) {
                mCorrectCenter = false;
                mDownTime = 0;
            }


            //靠近屏幕中心时吸附
            float dx = 0;
            // Snaps when the edge enters the centre band from outside. With a 1000 px screen, a
            // previous edge at 600 and a current one at 480, dx becomes 20, so the edge lands
            // exactly at 500. The first frame of a snap vibrates.
            if (mCorrectCenter || (Math.abs(mProRawX - mScreenWidth / 2f) > CORRECTION_WIDTH &&
                    Math.abs(deviationRaw - mScreenWidth / 2f) < CORRECTION_WIDTH)) {
                dx = mScreenWidth / 2f - deviationRaw;
                mSpeed = 0;
                if (!mCorrectCenter) {
                    mDownTime = System.currentTimeMillis();
                    vibration();
                }
                mCorrectCenter = true;
            }

            mProRawX = deviationRaw;

            // A non-zero speed starts the Handler loop once. Otherwise the handle follows the
            // finger directly and the trim updates right away.
            if (mSpeed != 0) {
                if (!mFastIng) {
                    mFastIng = true;
                    mHandler.removeMessages(TRIM);
                    mHandler.sendEmptyMessage(TRIM);
                }
            } else {
                mMoveX = event.getX() - mDownX + dx;
                mFastIng = false;
                //变化素材裁剪
                changeTrim();
            }

        } else if (mMoveStatue == MOVE_LONG) {
            mLongX = event.getX();
            //超出屏幕范围外 的自动滑动
            float min = EditValueUtils.THUMB_WIDTH / 2f;
            // A swap happens once the drag passes half a thumbnail from mDownX; swapBitmap then
            // shifts mDownX by a full thumbnail. Edge auto-scroll runs only when the dragged item
            // is neither first nor last.
            if (Math.abs(mLongX - mDownX) > min && mIndex >= 0 && mIndex < mBitmaps.size()) {
                //交换位置，滚动
                boolean isFast = mIndex > 0 && mIndex < mBitmaps.size() - 1;
                if (isFast) {
                    //拖动速度
                    if (event.getRawX() < mScreenWidth / 5f) {
                        mSpeed = -1;
                    } else if (event.getRawX() > mScreenWidth / 5f * 4) {
                        mSpeed = 1;
                    } else {
                        mSpeed = 0;
                    }
                } else {
                    mSpeed = 0;
                }
                if (mSpeed == 0) {
                    mFastIng = false;
                    mHandler.removeMessages(LONG_FAST);
                } else if (!mFastIng) {
                    mFastIng = true;
                    mHandler.removeMessages(LONG_FAST);
                    mHandler.sendEmptyMessage(LONG_FAST);
                }
                swapBitmap();
            } else {
                if (mIndex <= 0 || mIndex >= mBitmaps.size() - 1) {
                    mFastIng = false;
                }
            }
            invalidate();
        } else {
            // At rest, a drag of more than MOVING_THRESHOLD or a hold over 500 ms hands scrolling
            // to the scroll view.
            if (mMoveStatue == MOVE_NO) {
                if (Math.abs(event.getX() - mDownX) > MOVING_THRESHOLD
                        || Math.abs(event.getY() - mDownY) > MOVING_THRESHOLD
                        || System.currentTimeMillis() - mDownTime > 500) {
                    mListener.getScroll().setIntercept(true);
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * Resets all per-gesture state and records the down point, scroll X and raw X, then lets
     * judgmentMove choose between a trim and nothing.
     */
    private void actionDown(MotionEvent event) {
        mMoveStatue = MOVE_NO;
        mDownX = event.getX();
        mDownY = event.getY();
        mTempIndex = mIndex;
        mStartX = -100;
        mTrimLeftLength = 0;
        mDownTime = System.currentTimeMillis();
        mLongPress = false;
        mAllowFast = false;
        mScrollTo = mListener.getScroll().getScrollX();
        mMoveX = 0;
        mRawX = 0;
        mFastIng = false;

        mDownRaw = event.getRawX();
        mIsChange = false;


        mLongLeftRectRight = 0;
        mTrimRightLength = 0;
        mIsTrim = 0;

        mProRawX = event.getRawX();

        mCorrectCenter = false;

        mIsMove = false;

        judgmentMove();
    }


    /**
     * 判断是否可以移动
     */
    private void judgmentMove() {
        if (mIndex != -1 && !(isEnding() && mIndex >= mItemList.size() - 1)) {
            mIsComplete = true;
            mLongLeftRectRight = 0;

            boolean isLeft = false, isRight = false;
            //素材宽度大于把手宽度7倍时扩大把手的触摸范围
            float regionWidth = 1.5f;
            if (mRectList.get(mIndex).width() > mLeftHandRect.width() * 7) {
                if (Math.abs(mLeftHandRect.centerX() - mDownX) < mLeftHandRect.width() * regionWidth
                        && mDownY > mLeftHandRect.top && mDownY < mLeftHandRect.bottom) {
                    isLeft = true;
                } else if (Math.abs(mRightHandRect.centerX() - mDownX) < mRightHandRect.width() * regionWidth
                        && mDownY > mRightHandRect.top && mDownY < mRightHandRect.bottom) {
                    isRight = true;
                }
            } else if (mLeftHandRect.contains((int) mDownX, (int) mDownY)) {
                isLeft = true;
            } else if (mRightHandRect.contains((int) mDownX, (int) mDownY)) {
                isRight = true;
            }
            if (isLeft) {
                //左
                mMoveStatue = MOVE_LEFT;
            } else if (isRight) {
                //右
                mMoveStatue = MOVE_RIGHT;
            }
            mObject = mListener.getSceneList().get(mIndex).copy().getAllMedia().get(0);
            mIndexStartTime = mListener.getIndexStartTime(mIndex);

        }
    }


    /**
     * Runs once per gesture when the touch slop is first crossed; it returns whether the listener
     * took over the gesture through onLongBegin.
     */
    private boolean touchSlop() {

        if (mMoveStatue == MOVE_LEFT) {
            // Pins the selected item's right edge for onLayout. The extra left width is the image
            // limit of 30000f, or the video's trim start, converted to pixels; the video case also
            // adds one screen width.
            mLongLeftRectRight = mRectList.get(mIndex).right;
            Scene scene = mListener.getSceneList().get(mIndex);
            MediaObject mediaObject = scene.getAllMedia().get(0);
            if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                mTrimLeftLength = Utils.s2ms(30000f) / (Utils.s2ms(EditValueUtils.ITEM_TIME) + 0f) * EditValueUtils.THUMB_WIDTH;
            } else {
                mTrimLeftLength = Utils.s2ms(mediaObject.getTrimStart()) / (Utils.s2ms(EditValueUtils.ITEM_TIME) + 0f) * EditValueUtils.THUMB_WIDTH + mScreenWidth;
            }
            mDeviationRawX = mDownX - mLeftHandRect.right;
            mListener.onLoad(mIndex, true);
        } else if (mMoveStatue == MOVE_RIGHT) {
            // The extra right width is what can still be revealed, 30000f minus the image duration
            // or the untrimmed video tail, in pixels, plus one screen width. refresh then
            // remeasures with it.
            MediaObject mediaObject = mListener.getSceneList().get(mIndex).getAllMedia().get(0);
            if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                mTrimRightLength = (int) (Utils.s2ms(30000f - mediaObject.getIntrinsicDuration()) / (Utils.s2ms(EditValueUtils.ITEM_TIME) + 0f) * EditValueUtils.THUMB_WIDTH);
            } else {
                mTrimRightLength = (int) (Utils.s2ms(mediaObject.getIntrinsicDuration() - mediaObject.getTrimEnd())
                        / (Utils.s2ms(EditValueUtils.ITEM_TIME) + 0f) * EditValueUtils.THUMB_WIDTH);
            }

            mTrimRightLength += mScreenWidth;
            refresh();
            mDeviationRawX = mDownX - mRightHandRect.left;
            mListener.onLoad(mIndex, false);
        }
        boolean intercept = false;
        if (mMoveStatue == MOVE_LEFT || mMoveStatue == MOVE_RIGHT) {
            intercept = mListener.onLongBegin(mTempIndex);
            if (intercept) {
                isLongBeginIntercept = true;
            }
            setHideKeyframe(true);
        }
        Log.e(TAG, "touchSlop: " + intercept);
        return intercept;
    }

    /**
     * 修正转场时长
     */
    private void resetTransition() {
        List<Scene> sceneList = mListener.getSceneList();
        if (mIndex >= 0 && mIndex < sceneList.size()) {
            Scene scene = sceneList.get(mIndex);

            //清除连接转场时间大于素材时间问题
            if (scene.getDuration() >= 0.2f) {
                Transition transition = scene.getTransition();
                if (transition != null && transition.getType() != TransitionType.TRANSITION_NULL) {
                    if (transition.getDuration() > scene.getDuration() / 2) {
                        transition.setDuration(scene.getDuration() / 2);
                    }
                }
                if (mIndex > 0) {
                    Transition transition2 = sceneList.get(mIndex - 1).getTransition();
                    if (transition2 != null && transition2.getType() != TransitionType.TRANSITION_NULL) {
                        if (transition2.getDuration() > scene.getDuration() / 2) {
                            transition2.setDuration(scene.getDuration() / 2);
                        }
                    }
                }
            } else {
                scene.setTransition(null);
                if (mIndex > 0) {
                    sceneList.get(mIndex - 1).setTransition(null);
                }
            }

            Object object = scene.getTag();

            // A blurred background media is kept in step with the new trim range of the scene's
            // first media.
            if (object instanceof ExtSceneParam) {
                ExtSceneParam param = (ExtSceneParam) object;
                MediaObject media = scene.getBackground();
                if (param.getBgBlur() != -1 && media != null) {
                    MediaObject mediaObject = scene.getAllMedia().get(0);
                    media.setTimeRange(mediaObject.getTrimStart(), mediaObject.getTrimEnd());

                }

            }
        }

    }

    /**
     * 根据裁剪更新最新
     */
    private void changeTrim() {

        if (mIndex >= 0 && mIndex < mListener.getSceneList().size()) {
            float left = EditValueUtils.THUMB_WIDTH;
            // Once fast left scrolling has recorded mIsTrim, mMoveX is held at that value and the
            // scroll is set until the finger's displacement reaches it; mIsComplete then ends the
            // hold.
            if (mTrimLeftLength > 0 && !mIsComplete) {
                if (Math.abs(mMoveX) < Math.abs(mIsTrim)) {
                    mMoveX = mIsTrim;
                    ThumbHorizontalScrollView scroll = mListener.getScroll();
                    int scrollX = (int) (mScrollTo - mRawX + mTrimLeftLength + mMoveX);
                    scroll.scrollTo(scrollX, 0);
                } else {
                    mIsComplete = true;
                }
            }
            //变速素材的移动时长
            float move2 = Utils.ms2s((int) (mMoveX / EditValueUtils.THUMB_WIDTH * Utils.s2ms(EditValueUtils.ITEM_TIME) * mObject.getSpeed()));

            //视频区分
            if (mObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                float trimStart = mObject.getTrimStart();
                float trimEnd = mObject.getTrimEnd();
                if (mMoveStatue == MOVE_LEFT) {

                    // Trim start is clamped to between 0 and trimEnd - TRIM_MIN. Example:
                    // trimStart 2, trimEnd 5 and a move of 3.5 give 4.9, which ends fast
                    // scrolling.
                    trimStart = mObject.getTrimStart() + move2;
                    boolean isEnd = false;
                    if (trimStart <= 0) {
                        trimStart = 0;
                        isEnd = true;
                        mFastIng = false;
                    } else if (trimStart >= mObject.getTrimEnd() - TRIM_MIN) {
                        isEnd = true;
                        trimStart = mObject.getTrimEnd() - TRIM_MIN;
                    }
                    mMoveX = (trimStart - mObject.getTrimStart()) / EditValueUtils.ITEM_TIME * left
                            / mObject.getSpeed();

                    if (isEnd) {
                        fastEnd(true);
                    }

                } else if (mMoveStatue == MOVE_RIGHT) {
                    // Trim end is clamped to between trimStart + TRIM_MIN and the intrinsic
                    // duration; reaching the duration ends fast scrolling.
                    trimEnd = mObject.getTrimEnd() + move2;
                    boolean isEnd = false;
                    if (trimEnd >= mObject.getIntrinsicDuration()) {
                        trimEnd = mObject.getIntrinsicDuration();
                        isEnd = true;
                    } else if (trimEnd <= mObject.getTrimStart() + TRIM_MIN) {
                        trimEnd = mObject.getTrimStart() + TRIM_MIN;
                        mFastIng = false;
                    }
                    mMoveX = (trimEnd - mObject.getTrimEnd()) / EditValueUtils.ITEM_TIME
                            * left / mObject.getSpeed();
                    if (isEnd) {
                        fastEnd(false);
                    }

                    if (!isVibration) {
                        if (Math.abs(mMoveX - mMove) > MOVING_THRESHOLD) {
                            isVibration = true;
                        }
                    }
                    if (isVibration) {

                        // Snap times are made relative to the scene start. If the output length
                        // (trimEnd - trimStart) / speed is within 0.1 of one, trimEnd is set so
                        // the length equals it. Example: scene start 2000 ms and a point at 5.0
                        // give 3.0; with trimStart 1, speed 1 and trimEnd 3.95, trimEnd becomes
                        // 4.0.
                        for (int i = 0; i < mTimeList.size(); i++) {
                            float tmpTime = mTimeList.get(i) - getIndexTime(mIndex)[0] / 1000f;
                            float sceneEnd = (trimEnd - trimStart) / mObject.getSpeed();
                            if (sceneEnd >= tmpTime - 0.1 && sceneEnd <= tmpTime + 0.1) {
                                isVibration = false;
                                trimEnd = trimStart + tmpTime * mObject.getSpeed();
                                mMove = mMoveX;
                                vibration();
                                break;
                            }
                        }
                    }
                }

                Scene scene = mListener.getSceneList().get(mIndex);

                MediaObject object = scene.getAllMedia().get(0);
                Log.e(TAG, "changeTrim: " + trimStart + " " + trimEnd + " src:" + object);
                // Applies the trim to the live media, not to mObject, so the baseline stays the
                // original.
                object.setTimeRange(trimStart, trimEnd);
                updateKeyFrame(object, mObject);
                if (mMoveStatue == MOVE_LEFT) {
                    seekTime(Utils.s2ms(trimStart));
                } else if (mMoveStatue == MOVE_RIGHT) {
                    seekTime(Utils.s2ms(trimEnd));
                }
            } else {
                float endTime = 0.0f;
                // Images change only their duration. The left handle subtracts the move, so
                // dragging right shortens; the result is clamped to between TRIM_MIN and 30000f.
                if (mMoveStatue == MOVE_LEFT) {
                    endTime = mObject.getIntrinsicDuration() - (move2);
                    boolean isE = false;
                    if (endTime <= TRIM_MIN) {
                        isE = false;
                        endTime = TRIM_MIN;
                        mFastIng = false;
                    } else if (endTime >= 30000f) {
                        isE = true;
                        endTime = 30000f;
                    }

                    mMoveX = -(endTime - mObject.getIntrinsicDuration()) / EditValueUtils.ITEM_TIME * left;
                    if (isE)
                        fastEnd(true);
                } else {
                    endTime = mObject.getIntrinsicDuration() + (move2);
                    boolean isE = false;
                    if (endTime <= TRIM_MIN) {
                        isE = true;
                        endTime = TRIM_MIN;
                    } else if (endTime >= 30000f) {
                        mFastIng = false;
                        isE = false;
                        endTime = 30000f;
                    }
                    mMoveX = (endTime - mObject.getIntrinsicDuration()) / EditValueUtils.ITEM_TIME * left;
                    if (isE)
                        fastEnd(false);

                    if (!isVibration) {
                        if (Math.abs(mMoveX - mMove) > MOVING_THRESHOLD) {
                            isVibration = true;
                        }
                    }
                    if (isVibration) {
                        for (int i = 0; i < mTimeList.size(); i++) {
                            float v = mTimeList.get(i) - (getIndexTime(mIndex)[0]) / 1000f;
                            if (endTime >= v - 0.1 && endTime <= v + 0.1) {
                                vibration();
                                isVibration = false;
                                mMove = mMoveX;
                                endTime = v;
                                break;
                            }
                        }
                    }

                }

                if (mMoveStatue == MOVE_LEFT) {
                    //裁剪图片距离
                    Scene scene = mListener.getSceneList().get(mIndex);
                    MediaObject mediaObject = scene.getAllMedia().get(0);
                    float move = (mediaObject.getIntrinsicDuration() - endTime) / EditValueUtils.ITEM_TIME * left;
                    mItemList.get(mIndex).setImageTrimDistance(move);
                }
                MediaObject object = mListener.getSceneList().get(mIndex).getAllMedia().get(0);
                object.setIntrinsicDuration(endTime);

                if (mMoveStatue == MOVE_LEFT) {
                    updateKeyFrame(object, mObject);
                }
            }

            // The first time fast scrolling runs during a left trim, the scroll view gets the
            // padding and the current scroll and mMoveX are recorded as the new reference.
            if (mFastIng && mIsTrim == 0 && mMoveStatue == MOVE_LEFT && mTrimLeftLength != 0) {
                mListener.getScroll().setTrimLeft(mTrimLeftLength);
                mScrollTo = mListener.getScroll().getScrollX();
                mIsComplete = false;
                mIsTrim = mMoveX;
            }
            if (mFastIng) {
                // Keeps the handle under the finger: the scroll moves by the handle displacement
                // minus the finger's raw displacement.
                int scrollX = (int) (mScrollTo + mMoveX - mRawX);

                mListener.getScroll().appScrollTo(scrollX, false);
            }

            refresh();
        }
    }

    /**
     * @param index
     * @return 0 起始时间 1 结束 单位毫秒
     */
    private int[] getIndexTime(int index) {
        index = Math.max(0, Math.min(index, mListener.getSceneList().size() - 1));
        int time = 0;
        for (int i = 0; i < index; i++) {
            time += Utils.s2ms(mListener.getSceneList().get(i).getDuration());
        }
        return new int[]{time, time + Utils.s2ms(mListener.getSceneList().get(index).getDuration())};
    }


    /**
     * Shifts the keyframes of dst's first animation group onto the trimmed src. For video, left
     * and right are the changes in trim start and end; for images, left is the drop in duration.
     * The keyframes are skipped when the start did not move and the end did not shrink. Inner
     * keyframes (not the first or last) move back by left, only those inside (0, duration) are
     * kept, and the scan stops at the first at or past duration. Example: 0,1,3,5 trimmed by 0.5
     * to duration 4 gives 0,0.5,2.5,4.
     */
    private void updateKeyFrame(MediaObject src, MediaObject dst) {
        if (src == null || dst == null) {
            return;
        }
        List<AnimationGroup> animationList = dst.getAnimGroupList();
        if (animationList == null || animationList.size() <= 0) {
            return;
        }

        float left = 0;
        float right = 0;
        if (src.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            left = src.getTrimStart() - dst.getTrimStart();
            right = src.getTrimEnd() - dst.getTrimEnd();
        } else {
            //单项变化
            left = dst.getIntrinsicDuration() - src.getIntrinsicDuration();
        }

        if (left == 0 && right >= 0) {
            return;
        }

        List<AnimationObject> animationObjectList = new ArrayList<>();

        float duration = src.getDuration();

        List<AnimationObject> tmpList = animationList.get(0).getAnimationObjectList();
        for (int i = 1; i < tmpList.size() - 1; i++) {

            AnimationObject animationObject = tmpList.get(i).copy();

            animationObject.setAtTime(animationObject.getAtTime() - left);
            //右边界向前
            if (animationObject.getAtTime() >= duration) {
                break;
            } else if (animationObject.getAtTime() > 0) {
                animationObjectList.add(animationObject);
            }
        }

        if (animationObjectList.size() > 0) {
            AnimationObject start = animationObjectList.get(0);
            //新增加上一个
            AnimationObject objectL = new AnimationObject(0);
            objectL.setRectPosition(start.getRectPosition());
            objectL.setRotate(start.getRotate());
            //新增加下一个
            AnimationObject objectR = animationObjectList.get(animationObjectList.size() - 1);
            // New boundary keyframes at 0 and at duration copy position and rotation from
            // the nearest kept keyframe. When none survive, the animation list is cleared.
            AnimationObject objectT = new AnimationObject(duration);
            objectT.setRectPosition(objectR.getRectPosition());
            objectT.setRotate(objectR.getRotate());

            animationObjectList.add(0, objectL);
            animationObjectList.add(objectT);


            src.setAnimationList(animationObjectList);
        } else {
            src.setAnimationList(null);
        }


    }

    /**
     * 交换动态数组位置
     */
    private void swapBitmap() {
        if (mLongX > mDownX && mIndex < mBitmaps.size() - 1) {
            Collections.swap(mBitmaps, mIndex, ++mIndex);
            mDownX += EditValueUtils.THUMB_WIDTH;
        } else if (mLongX < mDownX && mIndex > 0) {
            Collections.swap(mBitmaps, mIndex, --mIndex);
            mDownX -= EditValueUtils.THUMB_WIDTH;
        }
    }


    /**
     * 到达裁剪边界时结束快速滑动
     */
    private void fastEnd(boolean isLeft) {

        if (mFastIng) {
            int scrollX = (int) (mScrollTo + mMoveX - mRawX);
            mListener.getScroll().appScrollTo(isLeft ? scrollX + 20 : scrollX - 20, false);
        }
        mFastIng = false;
    }


    /**
     * A trim records its undo step with type 1 once per gesture, because mIsChange resets on
     * ACTION_DOWN; a reorder records one with type 36 every time.
     */
    private void onSaveStep(boolean isChange) {
        if (isChange) {
            if (!mIsChange) {
                mIsChange = true;
                //设置初始状态
                mListener.onSaveMediaStep(mContext.getString(R.string.preview_trim), 1);
            }
        } else {
            mListener.onSaveMediaStep(mContext.getString(R.string.prompt_swap), 36);
        }
    }

    /**
     * Requires a listener.
     */
    private boolean isEnding() {
        return mListener.getEnding() != null;
    }

    private void seekTime(int time) {
        mListener.onSeekTo(time + mIndexStartTime);
    }


    /**
     * 震动反馈
     */
    private void vibration() {
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) {
            mFastIng = false;
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(40, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            //noinspection deprecation
            vibrator.vibrate(40);
        }
        mFastIng = false;
    }

    @Override
    public void onGetPosition(int time) {

        if (mMoveStatue == MOVE_LEFT) {
            float rate = mMoveX / EditValueUtils.THUMB_WIDTH;
            time -= rate * Utils.s2ms(EditValueUtils.ITEM_TIME);
        }
        if (time < 0) {
            time = 0;
        }
        int show = 0;

        for (ThumbNailLineItem item : mItemList) {
            show += item.setPosition(time, show);
        }
    }

    /**
     * Also registers this view for playback position callbacks, which drive onGetPosition.
     */
    public void setListener(OnThumbNailListener listener) {
        mListener = listener;
        if (mListener != null) {
            mListener.registerPositionListener(this);
        }
    }

    /**
     * Stops pending auto-scroll messages, unregisters from position updates, and recycles the
     * overlay bitmaps and the items. Afterwards the view must not be drawn or touched, since
     * mHandler is null and those bitmaps are recycled.
     */
    public void recycler() {

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mListener != null) {
            mListener.unregisterPositionListener(this);
        }

        mRectList.clear();
        mTransRectList.clear();

        if (mTransitionAdd != null) {
            mTransitionAdd.recycle();
            mTransitionAdd = null;
        }
        if (mTransitionOn != null) {
            mTransitionOn.recycle();
            mTransitionOn = null;
        }
        if (mHandLeft != null) {
            mHandLeft.recycle();
            mHandLeft = null;
        }
        if (mHandRight != null) {
            mHandRight.recycle();
            mHandRight = null;
        }
        if (mMuteBitmap != null) {
            mMuteBitmap.recycle();
            mMuteBitmap = null;
        }
        if (mVolumeBitmap != null) {
            mVolumeBitmap.recycle();
            mVolumeBitmap = null;
        }


        for (int i = 0; i < mItemList.size(); i++) {
            mItemList.get(i).recycler();
        }
        mItemList.clear();
    }


    /**
     * Host side of the strip: supplies the scene list, scroll view, ending, cover and timing, and
     * receives edit events. A true return from onLongBegin makes the strip ignore the rest of that
     * gesture.
     */
    public interface OnThumbNailListener {
        void onSaveDraft(int type);

        void onSaveMediaStep(String content, int type);

        void onMute(boolean isMute);

        void onClickCover();

        void onScene(int index);


        void onEnding();

        void onTransition(int index);

        void onLoad(int index, boolean isLeft);

        boolean onLongBegin(int index);

        void onLongSort(int origin, int index);

        void onLongUp(boolean isLeft, int currentIndex);

        ArrayList<Float> getTimeList();

        List<Scene> getSceneList();

        ThumbHorizontalScrollView getScroll();

        int getIndexStartTime(int index);

        void onSeekTo(int seekMS);

        boolean isShowMenu();

        void registerPositionListener(PreviewPositionListener listener);

        void unregisterPositionListener(PreviewPositionListener listener);

        MediaObject getEnding();

        boolean isCanvasCover();

        CaptionLiteObject getCover();

    }
}
