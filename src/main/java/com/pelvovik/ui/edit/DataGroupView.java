/*
 * Draws a horizontally scrolling timeline of time-range items stacked in rows ("levels") of
 * PIP_HEIGHT pixels, and lets the user select an item, trim it with edge handles, or move it in
 * time and across rows after a long press. Times in milliseconds map to x through calculationWidth
 * and back through calculationTime, with half the screen width as the origin, so the view's
 * measured width grows with mMaxTime. Touch input flows from onTouchEvent to actionDown,
 * actionMove and onActionUp, plus MyGestureDetector for taps and long presses; changeTrim
 * recomputes the dragged item, correction snaps it, and onTrimMove or onOverallMove commits it. A
 * Handler loop keeps the drag going while the finger rests near a screen edge, scrolling the
 * parent and moving rows. With isDeluxe or isPad every item is drawn in its row; otherwise only
 * mTimeDataInfo is shown, on one row.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.os.Build;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.track.bean.ITracker;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.manager.DataManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.model.timedata.TimeDataCollage;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.model.timedata.TimeDataSticker;
import com.pelvovik.ui.HorizontalEditMenuView;
import com.pelvovik.utils.DateTimeUtils;
import com.pelvovik.utils.Utils;
import com.pelvovik.utils.helper.FastFrameInterpolationHelper;
import com.pelvovik.utils.helper.VideoObHelper;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import static com.pelvovik.utils.EditValueUtils.EDIT_MENU_WIDTH;
import static com.pelvovik.utils.EditValueUtils.ENDING_TIME;
import static com.pelvovik.utils.EditValueUtils.ITEM_TIME;
import static com.pelvovik.utils.EditValueUtils.PIP_HEIGHT;
import static com.pelvovik.utils.EditValueUtils.THUMB_WIDTH;
import static com.pelvovik.utils.Utils.ms2s;
import static com.pelvovik.utils.Utils.s2ms;

/**
 * A View whose state (mIndex, mMoveStatue, mStartY, mMaxTime) is shared by drawing, touch handling
 * and the Handler loop; setListener must be called before start, touch or drawing handles, because
 * mListener is used without a null check in those paths.
 */
public class DataGroupView extends View {

    private static final String TAG = "DataGroupView";

    /**
     * Snap distance in milliseconds: an edge within 100 ms of the playhead, 0, the total duration,
     * a neighbour's edge or a scene boundary jumps onto it; the edge-scroll loop also stops once
     * an item is 100 ms long or shorter.
     */
    public static final int CORRECTION_TIME = 100;
    /**
     * Upper bound on an item's level; the placement loops in start and update give up at this
     * level even if the row is still occupied.
     */
    public static final int MAX_LEVEL = 100;
    /**
     * Corner radius in pixels for the rounded rectangles drawn in drawHand.
     */
    public static final int RADIUS = 10;
    /**
     * Extra horizontal pixels added to each side of the time text in the drag bubble drawn by
     * drawDialogTime.
     */
    public static final int TIME_PADDING = 20;
    /**
     * Shortest length in milliseconds a trim may leave: the left handle keeps start at most end -
     * 100 and the right handle keeps end at least start + 100.
     */
    private static final int TRIM_TIME_MIN = 100;

    /**
     * 触摸事件
     */
    // 移动状态
    public static final int MOVE_NO = 0; // 无
    /**
     * Dragging the left handle, set in actionDown when the touch lands in mLeftRect.
     */
    public static final int MOVE_LEFT = 1; // 左
    public static final int MOVE_RIGHT = 2; // 右
    /**
     * Whole-item move, entered only from onLongPress; start and end shift together and the level
     * may change.
     */
    public static final int MOVE_LONG = 3; // 左右同时移动
    /**
     * Message code for the edge auto-scroll loop, re-posted from the Handler callback while
     * mFastIng stays true.
     */
    private static final int FAST_MOVE = 31;
    //到达最上边和最下边的时候更新level
    private static final int LEVEL_MOVE = 32;
    /**
     * Items in draw order; mIndex indexes into this list, and each item's show rect is in content
     * coordinates with top = level * PIP_HEIGHT, so mStartY must be subtracted to draw it and
     * added to a touch y to hit-test it.
     */
    private ArrayList<TimeDataInfo> mDataInfoList = new ArrayList<>(); // 数据

    /**
     * Hit rects of the two trim handles, rebuilt by drawHand on every frame and zeroed when there
     * is no selection or during a whole-item move, so actionDown can only grab handles that were
     * last drawn.
     */
    private final RectF mLeftRect = new RectF();
    private final RectF mRightRect = new RectF();
    private final RectF mPositionRect = new RectF();
    /**
     * Position in mDataInfoList of the selected item, or -1; most methods re-check it against the
     * list size before use.
     */
    private int mIndex = -1; // 默认-1 没选中
    private final RectF mSelectRect = new RectF(); // 已选中
    /**
     * Set in init to span 0..80dp horizontally with top and bottom both 0; drawHand stretches its
     * right edge to the view width before drawing it with the DST_OUT paint.
     */
    private final RectF mSelectMode = new RectF();
    private RectF mShadowRect = new RectF(); //阴影的rect
    private final RectF mTimeRectF = new RectF();
    private final Rect mTextRect = new Rect();
    private Context mContext;
    private Bitmap mHandLeft;
    private Bitmap mHandRight;
    /**
     * Width used as the timeline origin (half of it) and for the edge auto-scroll zones; on a pad
     * it is the longer screen side minus the edit menu width.
     */
    private int mScreenWidth;
    private Paint mPaint;
    private Paint mStrokePaint;
    private Paint mFullPaint;
    private Xfermode mXfermode;
    private Paint mDataPaint;
    private Paint mShadowPaint;
    private Bitmap mTracker;
    /**
     * Highest level occupied by any item, never below 2; it bounds vertical scrolling and how far
     * moveLevel can push an item down.
     */
    private int mLevel = 2;
    /**
     * Vertical scroll offset in pixels, pushed into every item by setStartY so each item draws
     * itself shifted up.
     */
    private int mStartY = 0;
    private Paint mTimePaint;
    /**
     * Height of the duration label box, computed once in init from the text size.
     */
    private float mTimeHeight;
    /**
     * Timeline length in milliseconds: onMeasure sizes the view from it, right edges and moves are
     * clamped to it, and it can grow while dragging right.
     */
    private int mMaxTime = 0;
    private OnThumbNailListener mListener;
    /**
     * Formats seconds with one decimal for the duration label, e.g. 2350 ms becomes 2.4 if ms2s
     * returns seconds as a decimal value.
     */
    private final DecimalFormat mDf = new DecimalFormat("0.0");
    /**
     * When both isDeluxe and isPad are false the view works in single-item mode: levels are forced
     * to 0 and mTimeDataInfo is the item drawn and edited.
     */
    private boolean isDeluxe = true;
    private boolean isPad = true;
    private HorizontalEditMenuView mHeKeyframe;
    private ImageView mBtnKeyframe;
    /**
     * Resource id shown on the keyframe button when the selected item reports a selected keyframe;
     * andKeyFrame is shown otherwise.
     */
    private int deleteKeyFrame;
    private Bitmap mDrawablePosition;
    private Paint mbgPaint = new Paint();
    /**
     * Item shown and edited in single-item mode; in the multi-row mode it is only updated by start
     * and setSelectId.
     */
    private TimeDataInfo mTimeDataInfo;

    /**
     * 触摸事件
     */
    private int mMoveStatue = MOVE_NO; // 移动状态

    /**
     * 触摸事件
     */
    private long mDownTime = 0;
    // 按下坐标
    private float mDownX;
    private float mDownY;
    /**
     * Horizontal drag in pixels since down; actionMove overwrites it from the finger, and each
     * FAST_MOVE message adds mSpeed * 40 on top.
     */
    private float mMoveX = 0; // 偏移量X
    /**
     * Vertical drag in pixels since down during a whole-item move, turned into a level change by
     * changeTrim.
     */
    private float mMoveY = 0; // 偏移量Y
    /**
     * Copy of the dragged item's show rect taken at down or long press, put back when the drop
     * would overlap another item.
     */
    private final RectF mTempRect = new RectF();


    /**
     * mStartY at the moment of down; vertical scroll drags are measured from it.
     */
    private int mChangeYTemp = 0;
    /**
     * Latched once the finger reaches the outer sixteenth of the screen; only then does the outer
     * quarter produce a non-zero mSpeed.
     */
    private boolean mTriggerFast = false;  //触发fastmove

    /**
     * True once the auto-scroll loop has scrolled during this gesture; playhead snapping is
     * skipped and onActionUp reports the dragged edge time instead of the playhead.
     */
    private boolean mIsFastMove = false;
    /**
     * Auto-scroll speed from -1 to 1 for a finger inside the screen; for a width of 1080 and raw x
     * 1000, (1000 - 810) / 270 is about 0.70, so mMoveX grows by about 28 pixels per message.
     */
    private float mSpeed = 0;
    /**
     * True while the FAST_MOVE loop should keep running; cleared on up, when limitStart or
     * limitEnd hit their bound, and by vibration.
     */
    private boolean mFastIng = false;
    /**
     * Parent scroll x at down; the loop scrolls to this value plus the extra content drag.
     */
    private int mScrollTo = 0;
    /**
     * Raw screen-x travel since down; mMoveX minus this is the distance the content itself must
     * scroll beyond the finger's own travel.
     */
    private float mFastTemp = 0;   //临时存放坐标
    private float mDownRawTemp = 0;
    /**
     * Reset to true on every down and in the loop's else branch; the loop only scrolls while it is
     * true.
     */
    private boolean mAllowFastMove = true;
    /**
     * True while a long-moved item is held within a quarter row of the top or bottom edge.
     */
    private boolean mMoveLevel = false;
    /**
     * True while the LEVEL_MOVE loop is active; actionDown, onActionUp and leaving the edge strip
     * clear it.
     */
    private boolean mMoveLeveling = false;
    /**
     * Direction for moveLevel: true scrolls rows up and lowers the level, false scrolls down and
     * raises it.
     */
    private boolean mUpLevel = false;
    /**
     * Net rows scrolled by moveLevel during the current gesture; changeTrim adds it to the level
     * derived from mMoveY so the item stays under the finger.
     */
    private int mLevelMoveY = 0;
    /**
     * Set when a long press selected an item while nothing was selected, so onActionUp clears the
     * selection again.
     */
    private boolean mLongPress = false;
    /**
     * Set by changeTrim; onActionUp commits a trim or move only when it is true.
     */
    private boolean mChange = false;
    /**
     * Locks the current gesture into vertical row scrolling once vertical travel first exceeds
     * horizontal travel.
     */
    private boolean mIsMoveY = false;
    /**
     * Whether the dragged item accepts the move, refreshed from the item on every move event.
     */
    private boolean mIsCanMove = false;
    /**
     * Handler bound to the view's thread that drives two self-repeating loops: FAST_MOVE re-posts
     * itself with no delay, and LEVEL_MOVE re-posts every 800 ms; removing pending messages before
     * each send keeps at most one of each queued.
     */
    private Handler mHandler = new Handler(msg -> {
        if (msg.what == FAST_MOVE && mFastIng) {
            // Each tick advances the drag by mSpeed * 40 pixels and recomputes the item through
            // changeTrim, as if the finger had moved that far.
            mMoveX += mSpeed * 40;
            // Stops the loop instead of scrolling the parent to a negative x.
            if ((mScrollTo + mMoveX - mFastTemp) < 0) return false;
            if (mIndex < 0 || !(mIndex < mDataInfoList.size())) {
                return false;
            }
            changeTrim();
            invalidate();
            if (mFastIng && mAllowFastMove) {
                TimeDataInfo data = (isDeluxe || isPad) ? getDataInfo(mIndex) : mTimeDataInfo;
                // Ends the loop when the item can no longer move that way: a trim needs a length
                // over 100 ms plus an end above 0 (left) or below mMaxTime (right), and a whole
                // move needs start above 0 and end below mMaxTime.
                if (mMoveStatue == MOVE_LEFT) {
                    if (!(data.getTime() > CORRECTION_TIME && (data.getTimelineEnd() > 0)))
                        return false;
                } else if (mMoveStatue == MOVE_RIGHT) {
                    if (!(data.getTime() > CORRECTION_TIME && data.getTimelineEnd() < mMaxTime))
                        return false;
                } else if (mMoveStatue == MOVE_LONG) {
                    if (!(data.getTimelineStart() > 0 && data.getTimelineEnd() < mMaxTime))
                        return false;
                }
                mIsFastMove = true;
                // Scrolls the parent by the content drag, then seeks playback to the new scroll
                // progress so the playhead follows.
                mListener.getScroll().appScrollTo((int) (mScrollTo + mMoveX - mFastTemp), true);
                mListener.onSeekTo(mListener.getScroll().getProgress(), false);
                this.mHandler.removeMessages(FAST_MOVE);
                this.mHandler.sendEmptyMessage(FAST_MOVE);
            } else {
                mAllowFastMove = true;
            }
        } else if (msg.what == LEVEL_MOVE && mMoveLeveling) {
            if (isDeluxe || isPad)
                moveLevel();
            if (mIndex < 0 || !(mIndex < mDataInfoList.size()) || !mMoveLeveling) {
                return false;
            }
            if (getDataInfo(mIndex).getLevel() >= mLevel + 1) {
                mListener.maxLevel(true);
            } else {
                mListener.maxLevel(false);
                this.mHandler.removeMessages(LEVEL_MOVE);
                this.mHandler.sendEmptyMessageDelayed(LEVEL_MOVE, 800);
            }
        }
        return false;
    });

    /**
     * Both constructors finish setup in init.
     */
    public DataGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public DataGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 初始化变量
     *
     * @param context
     */
    private void init(Context context) {
        isDeluxe = SdkEntry.getSdkService().getUIConfig().isDeluxe();
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        mContext = context;
        // On a pad the longer screen side minus the menu width is used whatever the orientation,
        // and the shared static PIP_HEIGHT is overwritten with 30dp, which changes the row height
        // for every reader of that field.
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            if (CoreUtils.getMetrics().widthPixels < CoreUtils.getMetrics().heightPixels) {
                mScreenWidth = CoreUtils.getMetrics().heightPixels - EDIT_MENU_WIDTH;
            } else {
                mScreenWidth = CoreUtils.getMetrics().widthPixels - EDIT_MENU_WIDTH;
            }
            PIP_HEIGHT = CoreUtils.dip2px(context, 30);
        } else {
            mScreenWidth = CoreUtils.getMetrics().widthPixels;
        }

        // Pixels drawn with DST_OUT erase what is beneath them; drawHand uses it inside a
        // saveLayer so only that layer is cut.
        mXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // mPaint is also the handle bitmap paint, and its colour is changed per item type in
        // drawHand, so its colour at any moment is whatever was last set.
        mPaint.setStrokeWidth(4);
        mTracker = BitmapFactory.decodeResource(getResources(), R.drawable.ic_track_n);
        mPaint.setColor(ContextCompat.getColor(context, R.color.white));
        mPaint.setStyle(Paint.Style.STROKE);


        mStrokePaint = new Paint();
        mStrokePaint.setAntiAlias(true);
        mStrokePaint.setStrokeWidth(2);
        mStrokePaint.setColor(ContextCompat.getColor(context, R.color.pad_bg_color_20));
        mStrokePaint.setStyle(Paint.Style.STROKE);

        mSelectMode.set(0, 0, CoreUtils.dip2px(context, 80), 0);


        mFullPaint = new Paint();
        mFullPaint.setAntiAlias(true);
        mFullPaint.setColor(ContextCompat.getColor(context, R.color.transparent_black_20));
        mFullPaint.setStyle(Paint.Style.FILL);


        mDataPaint = new Paint();
        mDataPaint.setAntiAlias(true);
        mDataPaint.setStyle(Paint.Style.FILL);
        mDataPaint.setTextAlign(Paint.Align.CENTER);
        mDataPaint.setTextSize(CoreUtils.dip2px(context, 10));

        mTimePaint = new Paint();
        mTimePaint.setColor(ContextCompat.getColor(context, R.color.white));
        mTimePaint.setAntiAlias(true);
        mTimePaint.setTextSize(CoreUtils.dip2px(context, 10));
        mTimePaint.setTextAlign(Paint.Align.CENTER);
        // Label box height is 1.2 times the font's descent-minus-ascent height.
        mTimeHeight = 1.2f * measureTextHeight(mTimePaint);

        mShadowPaint = new Paint();
        mShadowPaint.setAntiAlias(true);
        mShadowPaint.setStrokeWidth(6);
        mShadowPaint.setColor(ContextCompat.getColor(context, R.color.pad_bg_color_20));
        mShadowPaint.setStyle(Paint.Style.STROKE);

        // Single-item mode starts with the same pip image for both handles; drawHand replaces both
        // images with per-type ones on every frame.
        if (isPad || isDeluxe) {
            mHandLeft = BitmapFactory.decodeResource(getResources(), R.drawable.hand_left);
            mHandRight = BitmapFactory.decodeResource(getResources(), R.drawable.hand_right);
        } else {
            mHandLeft = BitmapFactory.decodeResource(getResources(), R.drawable.choice_hand_left_pip);
            mHandRight = BitmapFactory.decodeResource(getResources(), R.drawable.choice_hand_left_pip);
        }

        mDrawablePosition = BitmapFactory.decodeResource(getResources(), R.drawable.edit_duration_bg_white);
        // onTouchEvent passes every single-pointer event to this detector before its own handling,
        // so taps, double taps and long presses reach MyGestureDetector.
        mGestureDetector = new GestureDetector(mContext, new MyGestureDetector());

        mbgPaint.setColor(Color.BLACK);
        mbgPaint.setStyle(Paint.Style.FILL);
    }

    public void setStartY() {
        setStartY(0);
    }

    /**
     * Sets the vertical scroll offset and pushes it into every item; single-item mode always uses
     * 0, and so does a pad with exactly one item.
     */
    public void setStartY(int y) {
        if (isDeluxe || isPad)
            mStartY = y;
        else
            mStartY = 0;
        if (isPad && mDataInfoList.size() == 1) {
            mStartY = 0;
        }
        for (TimeDataInfo info : mDataInfoList) {
            info.setStartY(mStartY);
        }
    }

    /**
     * With a null info the first item whose id matches gets the name; with no match nothing
     * changes but the view is still redrawn.
     */
    public void updateName(TimeDataInfo info, int id, String text) {
        if (info == null) {
            for (int i = 0; i < mDataInfoList.size(); i++) {
                if (mDataInfoList.get(i).getId() == id) {
                    mDataInfoList.get(i).setName(text);
                    break;
                }
            }
        } else {
            info.setName(text);
        }
        invalidate();
    }

    /**
     * 开始
     */
    public void start(EditDataHandler handler, TimeDataInfo info) {
        if (handler == null) return;
        // Clearing the selection first makes mIndex -1, so overlapping checks every item during
        // layout.
        setSelect(-1);
        ArrayList<TimeDataInfo> list = handler.getTimeData();
        mLevel = 2;
        // mMaxTime starts at the listener duration minus the theme tail and is raised to the
        // furthest item end below.
        mMaxTime = mListener.getDuration() - handler.getThemeLast();
        mDataInfoList.clear();
        if (list != null) {
            mDataInfoList.addAll(list);
        }
        ArrayList<TimeDataInfo> temp = new ArrayList<>();
        int i = 0, j = 0;
        for (i = 0; i < mDataInfoList.size(); i++) {
            TimeDataInfo data = getDataInfo(i);
            data.setStartY(mStartY);
            // Negative levels mean "no row yet"; those items are collected and placed in the
            // second loop.
            if (data.getLevel() < 0) {
                temp.add(data);
                continue;
            }
            int start = calculationWidth(data.getTimelineStart());
            int end = calculationWidth(data.getTimelineEnd());
            if (isDeluxe || isPad) {
                j = data.getLevel() * PIP_HEIGHT;
                // Example: an item on level 0 whose span collides with a placed item on the same
                // top moves to level 1, j becomes PIP_HEIGHT, and the check repeats on that row.
                for (; overlapping(start, end, j); ) {
                    data.setLevel(data.getLevel() + 1);
                    j = data.getLevel() * PIP_HEIGHT;
                    if (data.getLevel() >= MAX_LEVEL) break;
                }
            } else {
                j = 0;
            }
            // The resolved level is also stored as the item's real level before its show rect is
            // set from the pixel span and row top.
            data.setRealLevel(data.getLevel());
            mMaxTime = Math.max(mMaxTime, data.getTimelineEnd());
            mLevel = Math.max(data.getLevel(), mLevel);
            data.setShowRectF(start, j, end, j + PIP_HEIGHT);
        }
        for (i = 0; i < temp.size(); i++) {
            TimeDataInfo data = temp.get(i);
            data.setLevel(0);
            int start = calculationWidth(data.getTimelineStart());
            int end = calculationWidth(data.getTimelineEnd());
            if (isDeluxe || isPad) {
                j = data.getLevel() * PIP_HEIGHT;
                for (; overlapping(start, end, j); ) {
                    data.setLevel(data.getLevel() + 1);
                    j = data.getLevel() * PIP_HEIGHT;
                    if (data.getLevel() >= MAX_LEVEL) break;
                }
            } else {
                j = 0;
            }
            data.setRealLevel(data.getLevel());
            mMaxTime = Math.max(mMaxTime, data.getTimelineEnd());
            mLevel = Math.max(data.getLevel(), mLevel);
            data.setShowRectF(start, j, end, j + PIP_HEIGHT);
        }
        // When items end past the nominal length, the listener learns the enlarged timeline
        // length.
        if (mMaxTime > mListener.getDuration() - handler.getThemeLast()) {
            if (mListener != null) {
                mListener.onMaxTime(mMaxTime);
            }
        }
        // The passed item becomes the single-item mode subject.
        mTimeDataInfo = info;
        invalidate();
    }

    /**
     * Adds the ending length (converted by s2ms) to mMaxTime; each call adds it again.
     */
    public void setEnding() {
        mMaxTime = mMaxTime + s2ms(ENDING_TIME);
    }

    /**
     * Checks whether the pixel span start..end on the row with the given top collides with any
     * item other than the selected one; rows must match top exactly, and touching edges do not
     * count, e.g. an item spanning 100..200 does not collide with a span starting at 200.
     */
    private boolean overlapping(float start, float end, float top) {
        for (int i = 0; i < mDataInfoList.size(); i++) {
            if (i == mIndex) continue;
            RectF rect = mDataInfoList.get(i).getShowRectF();
            if (rect.top == top) {
                if ((rect.left >= start && rect.left < end) ||
                        (rect.right > start && rect.right <= end) ||
                        (rect.left <= start && rect.right >= end) ||
                        (rect.left > start && rect.right < end)) {
                    return true;
                }
            }
        }
        return false;
    }

    private TimeDataInfo getDataInfo(int index) {
        return getDataInfo(index, false);
    }

    /**
     * 获取数据
     *
     * @param index
     * @return
     */
    private TimeDataInfo getDataInfo(int index, boolean isRet) {
        if (index < 0 || !(index < mDataInfoList.size())) {
            if (isRet) return null;
            if (mDataInfoList.size() > 0)
                return mDataInfoList.get(0);
            return new TimeDataSticker(mContext, new StickerInfo(), 0);
        }
        return mDataInfoList.get(index);
    }


    /**
     * 删除选中项
     */
    public int delete() {
        int ret = -1;
        if (mIndex >= 0 && mIndex < mDataInfoList.size()) {
            final TimeDataInfo data = getDataInfo(mIndex);
            ret = data.delete();
        }
        return ret;

    }

    /**
     * 设置选中项
     *
     * @param index
     */
    public void setIndex(int index) {
        if (mIndex == index) return;
        setSelect(index);
        if (mListener != null) {
            mListener.setIndex(index);
        }
        invalidate();
    }

    /**
     * Keeps every item's selected flag in step with mIndex and zeroes the handle rects on
     * deselection so old handles cannot be hit.
     */
    private void setSelect(int index) {
        mIndex = index;
        for (int i = 0; i < mDataInfoList.size(); i++) {
            mDataInfoList.get(i).setSelected(i == mIndex);
        }
        if (index == -1) {
            mLeftRect.set(0, 0, 0, 0);
            mRightRect.set(0, 0, 0, 0);
        }
    }

    /**
     * 设置选中项
     *
     * @param isRetDetails 根据id
     */
    public void setSelectId(int isRetDetails) {
        setSelectId(isRetDetails, true);
    }

    /**
     * Selects the item with the given id and scrolls its row into view; if it is already selected
     * nothing happens, and if no item has the id the selection is cleared. isInvalidate controls
     * whether the listener's onIndex is called.
     */
    public void setSelectId(int isRetDetails, boolean isInvalidate) {
        for (int i = 0; i < mDataInfoList.size(); i++) {
            TimeDataInfo data = getDataInfo(i);
            if (isRetDetails == data.getId()) {
                if (i != mIndex) {
                    setSelect(i);
                    mTimeDataInfo = data;
                    if (isInvalidate) {
                        mListener.onIndex(mIndex, data.getType(), isRetDetails);
                    }
                    // moveLevel(int) scrolls so the item's row is at the top of the visible rows,
                    // within the allowed scroll range.
                    moveLevel(getDataInfo(mIndex).getLevel());
                }
                return;
            }
        }
        setSelect(-1);
        if (isInvalidate) {
            mListener.onIndex(-1, 0, -1);
        }
        invalidate();
    }

    /**
     * Sets mIndex directly from an id without going through setSelect, so item selected flags and
     * handle rects stay as they were; returns the found position or -1.
     */
    public int setSelectIndex(int id) {
        int index = -1;
        if (id == -1) {
            mIndex = -1;
            invalidate();
            return index;
        }
        for (int i = 0; i < mDataInfoList.size(); i++) {
            if (id == mDataInfoList.get(i).getId()) {
                mIndex = i;
                invalidate();
                index = i;
                break;
            }
        }
        return index;
    }

    public int getIndex() {
        return mIndex;
    }

    /**
     * 获取当前选中的数据
     */
    public TimeDataInfo<Object> getCurrentData() {
        if (mDataInfoList.size() <= 0) return null;
        if (mIndex < 0 || !(mIndex < mDataInfoList.size())) {
            return null;
        }
        return getDataInfo(Math.min(mDataInfoList.size(), Math.max(0, mIndex)));
    }

    public TimeDataInfo getCurrentData(int id) {
        for (int i = 0; i < mDataInfoList.size(); i++) {
            if (id == mDataInfoList.get(i).getId()) {
                return mDataInfoList.get(i);
            }
        }
        return null;
    }

    /**
     * Redraws only when the selected item reports that the keyframe with this id changed.
     */
    public void freshKeyframe(int id) {
        if (mIndex >= 0 && mIndex < mDataInfoList.size()) {
            if (mDataInfoList.get(mIndex).isFreshKeyframe(id)) {
                invalidate();
            }
        }
    }

    /**
     * Replaces the item at index with data while keeping the old item's row rect, the scroll
     * offset and the selection flag; out-of-range indexes are ignored.
     */
    public void setDataItem(TimeDataInfo data, int index) {
        if (index >= mDataInfoList.size() || index < 0) return;
        data.setShowRectF(mDataInfoList.get(index).getShowRectF());
        data.setStartY(mStartY);
        data.setSelected(mIndex == index);
        mDataInfoList.set(index, data);
        invalidate();
    }

    /**
     * Restores the item's saved state and lays it out again like start does, moving it down rows
     * while it overlaps; mMaxTime and mLevel only ever grow here.
     */
    public void update(int index) {
        if (index >= mDataInfoList.size() || index < 0) return;
        TimeDataInfo data = mDataInfoList.get(index);
        data.restore();
        data.setStartY(mStartY);
        int start = calculationWidth(data.getTimelineStart());
        int end = calculationWidth(data.getTimelineEnd());
        int j = 0;
        if (isDeluxe || isPad) {
            j = data.getLevel() * PIP_HEIGHT;
            for (; overlapping(start, end, j); ) {
                data.setLevel(data.getLevel() + 1);
                j = data.getLevel() * PIP_HEIGHT;
                if (data.getLevel() >= MAX_LEVEL) break;
            }
        }
        data.setRealLevel(data.getLevel());
        mMaxTime = Math.max(mMaxTime, data.getTimelineEnd());
        mLevel = Math.max(data.getLevel(), mLevel);
        data.setShowRectF(start, j, end, j + PIP_HEIGHT);
        if (!isDeluxe && !isPad) {
            mTimeDataInfo = data;
        }
        invalidate();
    }

    /**
     * onDraw updates this button's background to the add or delete keyframe resource for the
     * selected item.
     */
    public void setBtnKeyframe(ImageView btn) {
        this.mBtnKeyframe = btn;
    }

    public void setBtnKeyframe(HorizontalEditMenuView he) {
        this.mHeKeyframe = he;
    }

    private int andKeyFrame;

    /**
     * Resource ids swapped onto the keyframe button in onDraw.
     */
    public void setKeyFrame(int andKeyFrame, int deleteKeyFrame) {
        this.andKeyFrame = andKeyFrame;
        this.deleteKeyFrame = deleteKeyFrame;
    }

    /**
     * Releases the view: pending loop messages are dropped, the Handler reference is set to null,
     * the handle and bubble bitmaps are recycled and the items are dropped; touch handling uses
     * mHandler, so this belongs at the end of the view's use.
     */
    public void recycler() {
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
        if (mHandLeft != null) {
            mHandLeft.recycle();
            mHandLeft = null;
        }
        if (mHandRight != null) {
            mHandRight.recycle();
            mHandRight = null;
        }
        if (mDrawablePosition != null) {
            mDrawablePosition.recycle();
            mDrawablePosition = null;
        }
        mDataInfoList.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isDeluxe || isPad) {
            // 绘制所有数据
            for (int i = 0; i < mDataInfoList.size(); i++) {
                if (mIndex == i) continue;
                mDataInfoList.get(i).onDraw(canvas, getWidth(), getHeight());
            }
            if (mIndex >= 0 && mIndex < mDataInfoList.size()) {
                TimeDataInfo data = mDataInfoList.get(mIndex);
                data.setSelected(true);
                data.onDraw(canvas, getWidth(), getHeight());
                if (isPad) {
                    if (mHeKeyframe != null)
                        mHeKeyframe.setDrawables(data.isSelectKey() ? deleteKeyFrame : andKeyFrame);
                } else {
                    if (mBtnKeyframe != null)
                        mBtnKeyframe.setBackgroundResource(data.isSelectKey() ? deleteKeyFrame : andKeyFrame);
                }
            }
        } else {
            if (mTimeDataInfo != null) {
                mTimeDataInfo.onDraw(canvas, getWidth(), getHeight());
                mBtnKeyframe.setBackgroundResource(mTimeDataInfo.isSelectKey() ? deleteKeyFrame : andKeyFrame);

            }
        }
        // Handles and selection frame are drawn after all items so they cover them.
        drawHand(canvas);
    }


    /**
     * 绘制手柄
     *
     * @param canvas
     */
    private void drawHand(Canvas canvas) {
        final TimeDataInfo dataInfo;
        if (isDeluxe || isPad) {
            if (mIndex >= 0 && mIndex < mDataInfoList.size()) {
                dataInfo = getDataInfo(mIndex);
            } else {
                dataInfo = null;
            }
        } else {
            dataInfo = mTimeDataInfo;
        }
        if (dataInfo == null) return;
        final RectF rect = dataInfo.getShowRectF();
        // Single-item mode stretches the item's own rect to the view height, changing the item's
        // stored rect.
        if (!isDeluxe && !isPad) {
            rect.bottom = getHeight();
        }
        // During a whole-item move only a translucent rounded fill is drawn and the handle rects
        // are zeroed, so no handle can be grabbed mid-move.
        if (mMoveStatue == MOVE_LONG) {
            mSelectRect.set(rect.left + 1,
                    rect.top + 4 - mStartY,
                    rect.right - 1,
                    rect.bottom - 4 - mStartY);
            canvas.drawRoundRect(mSelectRect, RADIUS, RADIUS, mFullPaint);
            mLeftRect.set(0, 0, 0, 0);
            mRightRect.set(0, 0, 0, 0);
        } else {
            // The frame is inset 6 pixels top and bottom on a pad and 4 otherwise, shifted up by
            // the scroll offset.
            if (isPad) {
                mSelectRect.set(rect.left,
                        rect.top + 6 - mStartY,
                        rect.right,
                        rect.bottom - 6 - mStartY);
            } else {
                mSelectRect.set(rect.left,
                        rect.top + 4 - mStartY,
                        rect.right,
                        rect.bottom - 4 - mStartY);
            }
            // Nothing is drawn once the item has scrolled entirely above the view.
            if (mSelectRect.bottom <= 0) {
                return;
            }
            // Drawing into a separate layer lets the DST_OUT rectangle below erase only the frame
            // and handles, then restoreToCount composites the layer back.
            int saveLayer = canvas.saveLayer(0, 0,
                    getWidth(),
                    getHeight(), mDataPaint,
                    Canvas.ALL_SAVE_FLAG);
            // Multi-row mode draws a thick shadow inset 3 by 2 pixels plus a white frame;
            // single-item mode colours the frame by the item's type code.
            if (isPad || isDeluxe) {
                mShadowRect.set(mSelectRect.left + 3,
                        mSelectRect.top + 2,
                        mSelectRect.right - 3,
                        mSelectRect.bottom - 2);
                canvas.drawRect(mShadowRect, mShadowPaint);
                mPaint.setColor(ContextCompat.getColor(mContext, R.color.white));
                canvas.drawRect(mSelectRect, mPaint);
            } else {
                // Types not listed keep whatever colour mPaint last had; type 9 reads its data as
                // MOInfo and type 12 picks by the data's class.
                switch (dataInfo.getType()) {
                    case 5:
                        //画中画
                        mPaint.setColor(mContext.getResources().getColor(R.color.vemultitrack_pro_pip_light_color));
                        break;
                    case 3002:
                    case 3001:
                        //字幕
                        mPaint.setColor(mContext.getResources().getColor(R.color.vemultitrack_pro_text_light_color));
                        break;
                    case 31:
                        //贴纸
                        mPaint.setColor(mContext.getResources().getColor(R.color.vemultitrack_pro_sticker_light_color));
                        break;
                    case 32:
                    case 33:
                    case 34:
                    case 300:
                        //音乐
                        mPaint.setColor(mContext.getResources().getColor(R.color.vemultitrack_pro_music_light_color));
                        break;
                    case 6:
                        //片段特效
                        mPaint.setColor(mContext.getResources().getColor(R.color.vemultitrack_pro_effect_light_color));
                        break;
                    case 16:
                        //粒子特效
                        mPaint.setColor(mContext.getResources().getColor(R.color.vemultitrack_pro_particle_light_color));
                        break;
                    case 7:
                        //滤镜
                        mPaint.setColor(mContext.getResources().getColor(R.color.vemultitrack_pro_filter_light_color));
                        break;
                    case 9:
                        MOInfo moInfo = (MOInfo) dataInfo.getData();
                        if (moInfo.isMask()) {
                            //马赛克
                            mPaint.setColor(mContext.getResources().getColor(R.color.vemultitrack_pro_mosaic_light_color));
                        } else {
                            //高斯模糊
                            mPaint.setColor(mContext.getResources().getColor(R.color.vemultitrack_pro_gaussian_blur_light_color));
                        }
                        break;
                    case 999:
                        //水印
                        mPaint.setColor(mContext.getResources().getColor(R.color.vemultitrack_pro_watermark_light_color));
                        break;
                    case 12: {
                        //涂鸦或者手绘
                        if (dataInfo.getData() instanceof GraffitiInfo) {
                            mPaint.setColor(mContext.getResources().getColor(R.color.vemultitrack_pro_doodle_light_color));
                        } else if (dataInfo.getData() instanceof DoodleInfo) {
                            mPaint.setColor(mContext.getResources().getColor(R.color.vemultitrack_pro_graffiti_light_color));
                        }
                        break;
                    }
                    case 35:
                        //调节
                        mPaint.setColor(mContext.getResources().getColor(R.color.vemultitrack_pro_tiaojie_light_color));
                        break;
                }
                canvas.drawRect(mSelectRect, mPaint);
            }
            // The duration label is drawn before the handles, so the handles cover it if they
            // meet.
            drawTime(canvas, dataInfo.getTime(), rect);
            if (dataInfo.isDrawHand()) {
                if (isPad) {
                    // The left handle is 0.6 of the bitmap width and ends 1 pixel inside the item,
                    // e.g. on a pad with a 40-pixel bitmap and rect.left 500 it spans 484 to 501.
                    float left = rect.left - mHandLeft.getWidth() * 0.6f + 8;
                    mLeftRect.set(left,
                            rect.top + 4 - mStartY,
                            rect.left + 1,
                            rect.bottom - 4 - mStartY);
                } else {
                    float left = rect.left - mHandLeft.getWidth() * 0.6f + 1 + 4;
                    mLeftRect.set(left,
                            rect.top + 2 - mStartY,
                            rect.left + 1,
                            rect.bottom - 2 - mStartY);
                }
                // The pressed image is used while mMoveLeft is true; in single-item mode the image
                // also follows the item's type code.
                if (isPad || isDeluxe) {
                    if (mMoveLeft)
                        mHandLeft = BitmapFactory.decodeResource(getResources(), R.drawable.choice_hand_left);
                    else
                        mHandLeft = BitmapFactory.decodeResource(getResources(), R.drawable.hand_left);
                } else {
                    int type = dataInfo.getType();
                    if (mMoveLeft) {
                        switch (type) {
                            case 5:
                                mHandLeft = BitmapFactory.decodeResource(getResources(), R.drawable.choice_hand_left_pip);
                                break;
                            case 3002:
                            case 3001:
                                mHandLeft = BitmapFactory.decodeResource(getResources(), R.drawable.choice_hand_left_text);
                                break;
                            case 31:
                                mHandLeft = BitmapFactory.decodeResource(getResources(), R.drawable.choice_hand_left_sticker);
                                break;
                            case 32:
                            case 33:
                            case 34:
                            case 300:
                                mHandLeft = BitmapFactory.decodeResource(getResources(), R.drawable.choice_hand_left_music);
                                break;
                            case 6:
                                mHandLeft = BitmapFactory.decodeResource(getResources(), R.drawable.choice_hand_left_effect);
                                break;
                            case 16:
                                mHandLeft = BitmapFactory.decodeResource(getResources(), R.drawable.choice_hand_left_particle);
                                break;
                            case 7:
                                mHandLeft = BitmapFactory.decodeResource(getResources(), R.drawable.choice_hand_left_filter);
                                break;
                            case 9: {
                                MOInfo moInfo = (MOInfo) dataInfo.getData();
                                if (moInfo.isMask()) {
                                    mHandLeft = BitmapFactory.decodeResource(getResources(), R.drawable.choice_hand_left_mosaic);
                                } else {
                                    mHandLeft = BitmapFactory.decodeResource(getResources(), R.drawable.choice_hand_left_gaussian_blur);
                                }
                                break;
                            }
                            //水印
                            case 999:
                                mHandLeft = BitmapFactory.decodeResource(getResources(), R.drawable.choice_hand_left_watermark);
                                break;
                            case 12: {
                                //涂鸦或者手绘
                                if (dataInfo.getData() instanceof GraffitiInfo) {
                                    mHandLeft = BitmapFactory.decodeResource(getResources(), R.drawable.choice_hand_left_doodle);
                                } else if (dataInfo.getData() instanceof DoodleInfo) {
                                    mHandLeft = BitmapFactory.decodeResource(getResources(), R.drawable.choice_hand_left_graffiti);
                                }
                                break;
                            }
                            //调节
                            case 35:
                                mHandLeft = BitmapFactory.decodeResource(getResources(), R.drawable.choice_hand_left_tiaojie);
                                break;
                            default:
                        }
                    } else {
                        switch (type) {
                            case 5:
                                mHandLeft = BitmapFactory.decodeResource(getResources(), R.drawable.hand_left_pip);
                                break;
                            case 3002:
                            case 3001:
                                mHandLeft = BitmapFactory.decodeResource(getResources(), R.drawable.hand_left_text);
                                break;
                            case 31:
                                mHandLeft = BitmapFactory.decodeResource(getResources(), R.drawable.hand_left_sticker);
                                break;
                            case 32:
                            case 33:
                            case 34:
                            case 300:
                                mHandLeft = BitmapFactory.decodeResource(getResources(), R.drawable.hand_left_music);
                                break;
                            case 6:
                                mHandLeft = BitmapFactory.decodeResource(getResources(), R.drawable.hand_left_effect);
                                break;
                            case 16:
                                mHandLeft = BitmapFactory.decodeResource(getResources(), R.drawable.hand_left_particlet);
                                break;
                            case 7:
                                mHandLeft = BitmapFactory.decodeResource(getResources(), R.drawable.hand_left_filter);
                                break;
                            case 9: {
                                MOInfo moInfo = (MOInfo) dataInfo.getData();
                                if (moInfo.isMask()) {
                                    mHandLeft = BitmapFactory.decodeResource(getResources(), R.drawable.hand_left_mosaic);
                                } else {
                                    mHandLeft = BitmapFactory.decodeResource(getResources(), R.drawable.hand_left_gaussian_blur);
                                }
                                break;
                            }
                            //水印
                            case 999:
                                mHandLeft = BitmapFactory.decodeResource(getResources(), R.drawable.hand_left_watermark);
                                break;
                            case 12: {
                                //涂鸦或者手绘
                                if (dataInfo.getData() instanceof GraffitiInfo) {
                                    mHandLeft = BitmapFactory.decodeResource(getResources(), R.drawable.hand_left_doodle);
                                } else if (dataInfo.getData() instanceof DoodleInfo) {
                                    mHandLeft = BitmapFactory.decodeResource(getResources(), R.drawable.hand_left_graffiti);
                                }
                                break;
                            }
                            //调节
                            case 35:
                                mHandLeft = BitmapFactory.decodeResource(getResources(), R.drawable.hand_left_tiaojie);
                                break;
                            default:
                        }
                    }
                }
                canvas.drawBitmap(mHandLeft, null, mLeftRect, mPaint);
                // The right handle mirrors the left one, starting 1 pixel inside the item's right
                // edge.
                float right = rect.right - 1;
                if (isPad) {
                    mRightRect.set(right,
                            rect.top + 4 - mStartY,
                            mHandRight.getWidth() * 0.6f + right - 8,
                            rect.bottom - 4 - mStartY);
                } else {
                    mRightRect.set(right,
                            rect.top + 2 - mStartY,
                            mHandRight.getWidth() * 0.6f + right - 4,
                            rect.bottom - 2 - mStartY);
                }
                if (isPad || isDeluxe) {
                    if (mMoveRight)
                        mHandRight = BitmapFactory.decodeResource(getResources(), R.drawable.choice_hand_right);
                    else
                        mHandRight = BitmapFactory.decodeResource(getResources(), R.drawable.hand_right);
                } else {
                    int type = dataInfo.getType();
                    if (mMoveRight) {
                        switch (type) {
                            case 5:
                                mHandRight = BitmapFactory.decodeResource(getResources(), R.drawable.choice_hand_right_pip);
                                break;
                            case 3002:
                            case 3001:
                                mHandRight = BitmapFactory.decodeResource(getResources(), R.drawable.choice_hand_right_text);
                                break;
                            case 31:
                                mHandRight = BitmapFactory.decodeResource(getResources(), R.drawable.choice_hand_right_sticker);
                                break;
                            case 32:
                            case 33:
                            case 34:
                            case 300:
                                mHandRight = BitmapFactory.decodeResource(getResources(), R.drawable.choice_hand_right_music);
                                break;
                            case 6:
                                mHandRight = BitmapFactory.decodeResource(getResources(), R.drawable.choice_hand_right_effect);
                                break;
                            case 16:
                                mHandRight = BitmapFactory.decodeResource(getResources(), R.drawable.choice_hand_right_particle);
                                break;
                            case 7:
                                mHandRight = BitmapFactory.decodeResource(getResources(), R.drawable.choice_hand_right_filter);
                                break;
                            case 9: {
                                MOInfo moInfo = (MOInfo) dataInfo.getData();
                                if (moInfo.isMask()) {
                                    mHandRight = BitmapFactory.decodeResource(getResources(), R.drawable.choice_hand_right_mosaic);
                                } else {
                                    mHandRight = BitmapFactory.decodeResource(getResources(), R.drawable.choice_hand_right_gaussian_blur);
                                }
                                break;
                            }
                            //水印
                            case 999:
                                mHandRight = BitmapFactory.decodeResource(getResources(), R.drawable.choice_hand_right_watermark);
                                break;
                            case 12: {
                                //涂鸦或者手绘
                                if (dataInfo.getData() instanceof GraffitiInfo) {
                                    mHandRight = BitmapFactory.decodeResource(getResources(), R.drawable.choice_hand_right_doodle);
                                } else if (dataInfo.getData() instanceof DoodleInfo) {
                                    mHandRight = BitmapFactory.decodeResource(getResources(), R.drawable.choice_hand_right_graffiti);
                                }
                                break;
                            }
                            //调节
                            case 35:
                                mHandRight = BitmapFactory.decodeResource(getResources(), R.drawable.choice_hand_right_tiaojie);
                                break;
                            default:
                        }
                    } else {
                        switch (type) {
                            case 5:
                                mHandRight = BitmapFactory.decodeResource(getResources(), R.drawable.hand_right_pip);
                                break;
                            case 3002:
                            case 3001:
                                mHandRight = BitmapFactory.decodeResource(getResources(), R.drawable.hand_right_text);
                                break;
                            case 31:
                                mHandRight = BitmapFactory.decodeResource(getResources(), R.drawable.hand_right_sticker);
                                break;
                            case 32:
                            case 33:
                            case 34:
                            case 300:
                                mHandRight = BitmapFactory.decodeResource(getResources(), R.drawable.hand_right_music);
                                break;
                            case 6:
                                mHandRight = BitmapFactory.decodeResource(getResources(), R.drawable.hand_right_effect);
                                break;
                            case 16:
                                mHandRight = BitmapFactory.decodeResource(getResources(), R.drawable.hand_right_particle);
                                break;
                            case 7:
                                mHandRight = BitmapFactory.decodeResource(getResources(), R.drawable.hand_right_filter);
                                break;
                            case 9: {
                                MOInfo moInfo = (MOInfo) dataInfo.getData();
                                if (moInfo.isMask()) {
                                    mHandRight = BitmapFactory.decodeResource(getResources(), R.drawable.hand_right_mosaic);
                                } else {
                                    mHandRight = BitmapFactory.decodeResource(getResources(), R.drawable.hand_right_gaussian_blur);
                                }
                                break;
                            }
                            //水印
                            case 999:
                                mHandRight = BitmapFactory.decodeResource(getResources(), R.drawable.hand_right_watermark);
                                break;
                            case 12: {
                                //涂鸦或者手绘
                                if (dataInfo.getData() instanceof GraffitiInfo) {
                                    mHandRight = BitmapFactory.decodeResource(getResources(), R.drawable.hand_right_doodle);
                                } else if (dataInfo.getData() instanceof DoodleInfo) {
                                    mHandRight = BitmapFactory.decodeResource(getResources(), R.drawable.hand_right_graffiti);
                                }
                                break;
                            }
                            //调节
                            case 35:
                                mHandRight = BitmapFactory.decodeResource(getResources(), R.drawable.hand_right_tiaojie);
                                break;
                            default:
                        }
                    }
                }
                canvas.drawBitmap(mHandRight, null, mRightRect, mPaint);
                // Draws mSelectMode with the DST_OUT paint to erase that area of the layer, then
                // clears the xfermode so later draws with mPaint paint normally.
                mPaint.setXfermode(mXfermode);
                mSelectMode.right = getWidth();
                canvas.drawRoundRect(mSelectMode, RADIUS, RADIUS, mPaint);
                mPaint.setXfermode(null);
                canvas.restoreToCount(saveLayer);
            } else {
                // With handles disabled the hit rects are zeroed so a touch cannot start a trim.
                mLeftRect.set(0, 0, 0, 0);
                mRightRect.set(0, 0, 0, 0);
                mPaint.setXfermode(mXfermode);
                mSelectMode.right = getWidth();
                canvas.drawRoundRect(mSelectMode, RADIUS, RADIUS, mPaint);
                mPaint.setXfermode(null);
                canvas.restoreToCount(saveLayer);
            }
            // A tracking icon 16dp square is drawn 25 pixels right of the left handle for data
            // that has tracking enabled; when handles are not drawn mLeftRect is zero, so the icon
            // sits near the view's top-left.
            Object o = dataInfo.getData();
            if (o instanceof ITracker && ((ITracker) o).isEnableTracking()) {
                RectF mIvTrackerRect = new RectF();
                mIvTrackerRect.left = (int) (mLeftRect.right + 25);
                mIvTrackerRect.top = (int) (mLeftRect.top + 5);
                int size = CoreUtils.dpToPixel(16);
                mIvTrackerRect.right = mIvTrackerRect.left + size;
                mIvTrackerRect.bottom = mIvTrackerRect.top + size;
                canvas.drawBitmap(mTracker, null, mIvTrackerRect, null);
            }
        }
    }

    /**
     * 绘制拖动手柄时的时间提示
     */
    private void drawDialogTime(Canvas canvas, RectF rect) {
        if (mMoveStatue == MOVE_LEFT) {
            String time = DateTimeUtils.stringForMillisecondTime(Math.max(0, calculationTime(rect.left)), true, true);
            mDataPaint.getTextBounds(time, 0, time.length(), mTextRect);
            float left = mLeftRect.centerX() - mTextRect.width() / 2f - TIME_PADDING;
            float right = mLeftRect.centerX() + mTextRect.width() / 2f + TIME_PADDING;
            mPositionRect.set(left,
                    mLeftRect.top - mTextRect.height() - 40,
                    right,
                    mLeftRect.top
            );
            canvas.drawBitmap(mDrawablePosition, null, mPositionRect, null);
            mDataPaint.setColor(Color.BLACK);
            canvas.drawText(time, mPositionRect.centerX(), mPositionRect.centerY(), mDataPaint);
        } else if (mMoveStatue == MOVE_RIGHT) {
            String time = DateTimeUtils.stringForMillisecondTime(Math.max(0, calculationTime(rect.right)), true, true);
            mDataPaint.getTextBounds(time, 0, time.length(), mTextRect);
            float left = mRightRect.centerX() - mTextRect.width() / 2f - TIME_PADDING;
            float right = mRightRect.centerX() + mTextRect.width() / 2f + TIME_PADDING;
            mPositionRect.set(left,
                    mRightRect.top - mTextRect.height() - 40,
                    right,
                    mRightRect.top
            );
            canvas.drawBitmap(mDrawablePosition, null, mPositionRect, null);
            mDataPaint.setColor(Color.BLACK);
            canvas.drawText(time, mPositionRect.centerX(), mPositionRect.centerY(), mDataPaint);
        }
    }

    /**
     * Draws the item's duration as seconds in a small dark box 12 pixels in from the item's right
     * edge; skipped when the rect is missing, empty or not wider than the text plus 30 pixels,
     * e.g. a 40-pixel text needs an item wider than 70 pixels.
     */
    private void drawTime(Canvas canvas, int time, RectF rect) {
        if (rect == null || rect.width() == 0) return;
        final String txt = mDf.format(ms2s(time)) + "s";
        int width = (int) mTimePaint.measureText(txt) + 2 * 10 + 10;
        if (width >= rect.width()) return;
        mTimeRectF.set(rect.right - width - 12,
                rect.top + 8 + 6 - mStartY,
                rect.right - 12,
                rect.top + 8 + mTimeHeight + 6 - mStartY);
        mTimePaint.setColor(ContextCompat.getColor(mContext, R.color.black_15));
        canvas.drawRect(mTimeRectF, mTimePaint);
        mTimePaint.setColor(ContextCompat.getColor(mContext, R.color.white));
        // Ascent is negative, so adding a third of it lifts the baseline above the box bottom to
        // centre the text roughly.
        canvas.drawText(txt, mTimeRectF.centerX(),
                mTimeRectF.bottom + mTimePaint.getFontMetrics().ascent / 3,
                mTimePaint);
    }

    /**
     * Converts a time in milliseconds to a content x: with s2ms(ITEM_TIME) at 1000, THUMB_WIDTH at
     * 100 and mScreenWidth at 1080, 2500 ms gives 250 + 540 = 790.
     */
    private int calculationWidth(int time) {
        return (int) (((time * 1.0f) / (s2ms(ITEM_TIME))) * THUMB_WIDTH) + mScreenWidth / 2;
    }

    /**
     * Inverse of calculationWidth, clamped at 0: with the same figures x 790 gives 2500 ms and any
     * x left of 540 gives 0.
     */
    private int calculationTime(float width) {
        return (int) Math.max(((width - mScreenWidth / 2f) / THUMB_WIDTH) * s2ms(ITEM_TIME), 0);
    }

    /**
     * Full text height from font metrics; a null paint gives 0.
     */
    private float measureTextHeight(Paint paint) {
        if (paint == null) {
            return 0;
        }
        final Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        return fontMetrics.descent - fontMetrics.ascent;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        if (mMaxTime > 0) {
            width = (int) Math.ceil(((mMaxTime * 1.0f) /
                    s2ms(ITEM_TIME))
                    * THUMB_WIDTH)
                    + CoreUtils.getMetrics().widthPixels;
            setMeasuredDimension(width, heightMeasureSpec);
        } else {
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Chooses which handle drawHand shows in its pressed image.
     */
    public void setMove(boolean left, boolean right) {
        mMoveLeft = left;
        mMoveRight = right;
    }

    private boolean mMoveLeft = false;
    private boolean mMoveRight = false;

    /**
     * 触摸事件
     *
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mListener == null) return false;
        if (mDataInfoList.size() <= 0) return false;
        int ACTION = event.getAction();
        int count = event.getPointerCount();
        if (count == 1) {
            mGestureDetector.onTouchEvent(event);
            switch (ACTION) {
                case MotionEvent.ACTION_DOWN:
                    actionDown(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    return !actionMove(event);
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Up and cancel both end the trim and finish the gesture in onActionUp.
                    if (mListener != null)
                        mListener.onChangeTrim(false);
                    onActionUp(event);
                    performClick();
                    break;
            }
        }
        return true;
    }

    /**
     * Resets all per-gesture state, records the down point and the parent's scroll x, and if an
     * item is selected checks whether the touch landed on a handle, which starts a trim and
     * vibrates.
     */
    private void actionDown(MotionEvent event) {
        mChange = false;
        mMoveStatue = MOVE_NO;
        mDownX = event.getX();
        mDownY = event.getY();
        mMoveX = 0;
        mMoveY = 0;
        mDownTime = System.currentTimeMillis();
        mMoveLevel = false;
        mMoveLeveling = false;
        mChangeYTemp = mStartY;
        mLevelMoveY = 0;
        mIsMoveY = false;
        mLongPress = false;
        mAllowFastMove = true;
        mTriggerFast = false;
        mIsFastMove = false;
        mFastTemp = 0;
        mFastIng = false;
        mDownRawTemp = event.getRawX();
        mScrollTo = mListener.getScroll().getScrollX();
        mIsCanMove = true;
        // 判断左右是否触摸到
        if (mIndex != -1) {
            // isContains widens each handle by 15 pixels on both sides, and the left handle is
            // tested first, so it wins where the two overlap.
            if (isContains(mDownX, mDownY, mLeftRect)) {
                mMoveLeft = true;
                mMoveRight = false;
                mMoveStatue = MOVE_LEFT;
                mListener.onHandle(true);
                vibration();
                invalidate();
            } else if (isContains(mDownX, mDownY, mRightRect)) {
                mMoveStatue = MOVE_RIGHT;
                mMoveLeft = false;
                mMoveRight = true;
                mListener.onHandle(false);
                vibration();
                invalidate();
            }
        }
        // Marks the item as touched and snapshots its rect so a rejected drop can be put back.
        if (mMoveStatue != MOVE_NO && mIndex >= 0 && mIndex < mDataInfoList.size()) {
            final TimeDataInfo data = mDataInfoList.get(mIndex);
            data.setTouchStatue(TimeDataInfo.TOUCH_STATUE_DOWN);
            data.setMoveStatue(mMoveStatue);
            mTempRect.set(data.getShowRectF());
        }
    }

    /**
     * Handles a move: with a drag mode it updates the drag and may start the edge or row loops;
     * without one it either scrolls rows vertically or hands the gesture to the parent. Returns
     * true when the parent should take over or the item refuses to move.
     */
    private boolean actionMove(MotionEvent event) {
        if (mMoveStatue != MOVE_NO && mIndex >= 0 && mIndex < mDataInfoList.size()) {
            mDataInfoList.get(mIndex).setTouchStatue(TimeDataInfo.TOUCH_STATUE_MOVE);
            mIsCanMove = mDataInfoList.get(mIndex).isCanMove();
        }
        if (!mIsCanMove)
            return true;
        if (mMoveStatue != MOVE_NO) {
            mMoveX = event.getX() - mDownX;
            mFastTemp = event.getRawX() - mDownRawTemp;
            // The edge loop is armed once the finger reaches the outer sixteenth of the screen
            // (below 67.5 or above 1012.5 on a 1080-pixel width); after that the whole outer
            // quarter gives a speed, and the middle gives 0.
            if (!mTriggerFast && ((event.getRawX()) < mScreenWidth / 16f || (event.getRawX()) > mScreenWidth / 16f * 15f)) {
                mTriggerFast = true;
            }
            if (mTriggerFast) {
                if (event.getRawX() > mScreenWidth / 4f * 3f) {
                    mSpeed = (event.getRawX() - mScreenWidth / 4f * 3f) / (mScreenWidth / 4f);
                } else if (event.getRawX() < mScreenWidth / 4f) {
                    // On the left side the speed runs from -1 at the screen edge to 0 at a quarter
                    // width, e.g. raw x 135 of 1080 gives -0.5.
                    mSpeed = (event.getRawX() / (mScreenWidth / 4f)) - 1;
                } else {
                    mSpeed = 0;
                }
            } else {
                mSpeed = 0;
            }
            if (mMoveStatue == MOVE_LEFT || mMoveStatue == MOVE_RIGHT) {
                // A trim starts only after 10 pixels of horizontal travel, but once changeTrim has
                // run every move updates it.
                if (Math.abs(mMoveX) > 10 || mChange) {
                    // The loop is started only once; later moves just change mSpeed, which the
                    // running loop reads.
                    if (mSpeed != 0) {
                        if (!mFastIng) {
                            mFastIng = true;
                            mHandler.removeMessages(FAST_MOVE);
                            mHandler.sendEmptyMessage(FAST_MOVE);
                        }
                    } else {
                        mFastIng = false;
                        changeTrim();
                        invalidate();
                    }
                }
            } else if (mMoveStatue == MOVE_LONG) {
                // A long-moved item held within a quarter row of the top or bottom arms the row
                // loop through changeTrim; leaving that strip stops it.
                mMoveY = event.getY() - mDownY;
                if (event.getY() < PIP_HEIGHT / 4f) {
                    mMoveLevel = true;
                    mUpLevel = true;
                } else if (event.getY() > getHeight() - PIP_HEIGHT / 4f) {
                    mMoveLevel = true;
                    mUpLevel = false;
                } else {
                    mMoveLevel = false;
                    mMoveLeveling = false;
                }
                if (mSpeed != 0) {
                    if (!mFastIng) {
                        mFastIng = true;
                        mHandler.removeMessages(FAST_MOVE);
                        mHandler.sendEmptyMessage(FAST_MOVE);
                    }
                } else {
                    mFastIng = false;
                    changeTrim();
                    invalidate();
                }
            }
        } else {
            // Without a drag mode, a gesture whose vertical travel first exceeds its horizontal
            // one scrolls the rows, clamped to (mLevel - 1) rows on a pad and (mLevel - 2)
            // otherwise; e.g. mLevel 4 and PIP_HEIGHT 90 allow up to 270 pixels on a pad.
            if (mIsMoveY || (Math.abs(event.getX() - mDownX) < Math.abs(event.getY() - mDownY))) {
                mIsMoveY = true;
                float my = mChangeYTemp + mDownY - event.getY();
                setStartY(isPad ? (int) Math.max(0, Math.min(my, (mLevel - 1) * PIP_HEIGHT)) :
                        (int) Math.max(0, Math.min(my, (mLevel - 2) * PIP_HEIGHT)));
                invalidate();
            } else if (mMoveStatue == MOVE_NO &&
                    (Math.abs(event.getX() - mDownX) > 10 ||
                            Math.abs(event.getY() - mDownY) > 10 ||
                            (System.currentTimeMillis() - mDownTime) > 500)) {
                mListener.getScroll().setIntercept(true);
                return true;
            }
        }
        return false;
    }

    /**
     * Stops both loops, then commits the drag only if a drag mode was active and changeTrim ran;
     * after that it resets state and resizes the view when the listener's duration differs from
     * mMaxTime.
     */
    private void onActionUp(MotionEvent event) {
        mFastIng = false;
        mMoveLeveling = false;
        mHandler.removeMessages(FAST_MOVE);
        mHandler.removeMessages(LEVEL_MOVE);
        if (mMoveStatue != MOVE_NO && mIndex >= 0 && mIndex < mDataInfoList.size()) {
            mDataInfoList.get(mIndex).setTouchStatue(TimeDataInfo.TOUCH_STATUE_UP);
            if (mChange) {
                TimeDataInfo data = (isDeluxe || isPad) ? getDataInfo(mIndex) : mTimeDataInfo;
                // A whole move commits through onOverallMove and mLevel is recomputed from all
                // items, never below 2, since rows may have emptied or filled.
                if (mMoveStatue == MOVE_LONG) {
                    onOverallMove(data);
                    mLevel = 2;
                    for (int i = 0; i < mDataInfoList.size(); i++) {
                        mLevel = Math.max(getDataInfo(i).getLevel(), mLevel);
                    }
                } else {
                    onTrimMove(data);
                }
                if (mLongPress) {
                    mLongPress = false;
                    setSelect(-1);
                }
                // After auto-scrolling, the reported time is the dragged edge, or for a whole move
                // the time under the finger; otherwise it is the current playhead.
                if (mIsFastMove) {
                    if (mMoveStatue == MOVE_LEFT) {
                        mListener.onUp(data.getTimelineStart());
                    } else if (mMoveStatue == MOVE_RIGHT) {
                        mListener.onUp(data.getTimelineEnd());
                    } else if (mMoveStatue == MOVE_LONG) {
                        // Converts the finger x to milliseconds the same way as calculationTime,
                        // without its clamp at 0.
                        mListener.onUp((int) (((event.getX() - mScreenWidth / 2f) / THUMB_WIDTH) * s2ms(ITEM_TIME)));
                    }
                } else {
                    mListener.onUp(mListener.getCurrentPosition());
                }
            }
        }
        if (mLongPress) {
            setSelect(-1);
            mLongPress = false;
        }
        mIsFastMove = false;
        mListener.maxLevel(false);
        mMoveStatue = MOVE_NO;

        // Changing mMaxTime here makes requestLayout re-run onMeasure with the new width.
        if (mListener.getDuration() != mMaxTime) {
            mMaxTime = mListener.getDuration();
            mListener.changeWidth(mMaxTime);
            requestLayout();
        }
        invalidate();
        mMoveX = 0;
    }


    /**
     * 裁剪结束
     */
    private void onTrimMove(final TimeDataInfo originalDataInfo) {
        final RectF rect = originalDataInfo.getShowRectF();
        if (overlapping(rect.left, rect.right, rect.top) && (isDeluxe || isPad)) {  //在与其他item相互遮挡时不能裁剪
            originalDataInfo.restore();
            originalDataInfo.setShowRectF(mTempRect);
        } else {
            saveStep(originalDataInfo.getType());
            if (originalDataInfo instanceof TimeDataCollage) {
                final CollageInfo collageInfo = ((TimeDataCollage) originalDataInfo).getCollageInfo();
                final MediaObject mediaObject = collageInfo.getMediaObject();
                // The collage is removed from the editor video before its media is replaced and
                // inserted again afterwards.
                if (VideoObHelper.initVideoOb(mediaObject).getSrcMedia() != null) {
                    Log.e(TAG, "onTrimMove: lastMedia:" + VirtualVideo.getMediaInfo(mediaObject.getMediaPath(), new VideoConfig()) + " >" + mediaObject);
                    MediaObject newMediaObject = FastFrameInterpolationHelper.restore(getContext(), mediaObject);
                    if (newMediaObject != null) {
                        Log.e(TAG, "onTrimMove:  >" + newMediaObject);
                        DataManager.removeCollage(mListener.getEditorVideo(), collageInfo, false);
                        collageInfo.setMedia(newMediaObject, collageInfo.getThumbPath());
                        DataManager.upInsertCollage(mListener.getEditorVideo(), collageInfo);
                        Utils.autoToastNormal(getContext(), R.string.vemultitrack_cancel_fast_frame_interpolation_toast);
                    }
                }
            }
            originalDataInfo.apply(false);
            saveDraft(originalDataInfo.getType());
        }
    }

    /**
     * 整体移动结束
     */
    private void onOverallMove(TimeDataInfo dataInfo) {
        final RectF rect = dataInfo.getShowRectF();
        if (overlapping(rect.left, rect.right, rect.top) && (isDeluxe || isPad)) {  //在与其他item相互遮挡时不能移动
            dataInfo.restore();
            dataInfo.setShowRectF(mTempRect);
        } else {
            saveStep(dataInfo.getType());
            mListener.onChangeLevel();
            dataInfo.apply(true);
            saveDraft(dataInfo.getType());
        }
    }

    /**
     * 拖动item时改变其样式
     */
    private synchronized void changeTrim() {
        if (mIndex >= 0 && mIndex < mDataInfoList.size()) {
            mChange = true;
            TimeDataInfo data;
            TimeDataInfo copy;
            if (isDeluxe || isPad) {
                data = getDataInfo(mIndex);
                copy = data.copy();
            } else {
                data = mTimeDataInfo;
                copy = mTimeDataInfo.copy();
            }

            // Pixel drag to milliseconds: with THUMB_WIDTH 100 and s2ms(ITEM_TIME) 1000, a
            // 50-pixel drag is 500 ms.
            int t = (int) ((mMoveX / THUMB_WIDTH) * s2ms(ITEM_TIME));
            if (t > 0) {
                // Dragging right while the item already reaches mMaxTime, and the item allows
                // width changes, extends the timeline by 20000 ms and relayouts.
                if (copy.isChangeWidth() && data.getTimelineEnd() >= mMaxTime) {
                    mMaxTime += 20000;
                    mListener.changeWidth(mMaxTime);
                    mListener.onFastMove();
                    requestLayout();
                    invalidate();
                }
            }
            int start = copy.getOldStart();
            int end = copy.getOldEnd();
            // New level is the starting level plus whole rows dragged plus rows scrolled by
            // moveLevel, clamped to 0..MAX_LEVEL, then one more when over half a row remains; e.g.
            // with PIP_HEIGHT 100 a drag of 160 from level 0 gives 1, then 2. A negative remainder
            // never adds one.
            int level = Math.min(MAX_LEVEL, (int) Math.max(0,
                    ((mMoveY / PIP_HEIGHT) + (copy.getOldLevel()) + mLevelMoveY)));
            if ((mMoveY % PIP_HEIGHT) > PIP_HEIGHT / 2f) {
                level = level + 1;
            }
            // Single-item mode always stays on row 0.
            if (!isDeluxe && !isPad) {
                level = 0;
            }
            if (mMoveStatue == MOVE_LEFT) {
                // Example: start 1000, end 3000, drag -1500 ms gives -500, clamped to 0, then
                // raised to the item's minimum start if that is higher.
                start = limitStart(copy, Math.max(Math.min(start + t, Math.min(end - TRIM_TIME_MIN, mListener.getDuration())), 0));
            } else if (mMoveStatue == MOVE_RIGHT) {
                end = limitEnd(copy, Math.max(Math.min(end + t, mMaxTime), start + TRIM_TIME_MIN));
            } else if (mMoveStatue == MOVE_LONG) {
                long time = data.getTime();
                start = (int) (Math.max(start + t, 0));
                end = (int) (Math.min(end + t, mMaxTime));
                if (start <= 0) {
                    start = 0;
                    end = (int) time;
                } else if (end >= (mMaxTime)) {
                    end = (int) (mMaxTime);
                    start = (int) (end - time);
                }
                // The row loop is started once per edge visit, first after 100 ms.
                if (mMoveLevel && !mMoveLeveling) {
                    mMoveLeveling = true;
                    mHandler.removeMessages(LEVEL_MOVE);
                    mHandler.sendEmptyMessageDelayed(LEVEL_MOVE, 100);
                }
            }
            // Keeps the row within the three visible rows: with mStartY 200 and PIP_HEIGHT 100 the
            // level is pushed into 2..4.
            if (isDeluxe || isPad) {
                while (PIP_HEIGHT * level < mStartY) {
                    level++;
                }
                while (PIP_HEIGHT * (level + 1) > mStartY + PIP_HEIGHT * 3) {
                    level--;
                }
                if (copy.getLevel() > level) {
                    mListener.maxLevel(false);
                }
                data.setLevel(level);
            }
            // Clips the new edges against neighbours on the same row before the time line and rect
            // are written.
            final int[] info = judgmentCorrect(false, mIndex, start, end);
            data.setTimeLine(info[0], info[1]);
            if (mMoveStatue == MOVE_LEFT && data instanceof TimeDataCollage) {
                ((TimeDataCollage) data).setImageTrimDistance(info[2]);
            }
            data.setShowRectF(info[2], PIP_HEIGHT * level, info[3], (level + 1) * PIP_HEIGHT);
            // Snapping compares against copy, which still holds the values from before this step,
            // so it can tell whether the edge just entered a snap zone.
            correction(copy);
            if (!isDeluxe && !isPad) {
                if (mListener != null)
                    mListener.onChangeTrim(true);
            }
        }
    }

    /**
     * Raises start to the item's minimum; hitting it also stops the edge loop.
     */
    private int limitStart(TimeDataInfo info, int start) {
        int min = info.getTimeMin();
        if (min >= start) {
            start = min;
            mFastIng = false;
        }
        return start;
    }

    /**
     * Lowers end to the item's maximum when it has one above 0; hitting it also stops the edge
     * loop.
     */
    private int limitEnd(TimeDataInfo info, int end) {
        int max = info.getTimeMax();
        if (max > 0 && max <= end) {
            end = max;
            mFastIng = false;
        }
        return end;
    }

    /**
     * Returns {start, end, left x, right x}, moving an edge back out of any other item on the same
     * row in multi-row mode, except during a whole move. Example: a neighbour spans x 400..600 and
     * the new left is 500, so left becomes 600 and start is recomputed from it; an item fully
     * inside is cut off on the left when trimming left or when compensate is true, otherwise on
     * the right.
     */
    public int[] judgmentCorrect(boolean compensate, int index, int start, int end) {
        int left = calculationWidth(start);
        int right = calculationWidth(end);
        final int[] position = new int[]{start, end, left, right};
        if (isDeluxe || isPad) {
            if (mMoveStatue != MOVE_LONG && index >= 0 && index < mDataInfoList.size()) {
                final TimeDataInfo curr = getDataInfo(index);
                for (int i = 0; i < mDataInfoList.size(); i++) {
                    final TimeDataInfo temp = getDataInfo(i);
                    if (i == index || temp.getLevel() != curr.getLevel()) continue;
                    RectF tempRect = temp.getShowRectF();
                    if (tempRect.right > left && left > tempRect.left) { //如果左边遮挡
                        left = (int) tempRect.right;
                        position[0] = calculationTime(left);
                        position[2] = left;
                    } else if (tempRect.left < right && tempRect.right > right) { //右边遮挡
                        right = (int) tempRect.left;
                        position[1] = calculationTime(right);
                        position[3] = right;
                    } else if (tempRect.left >= left && tempRect.right <= right) { //完全被包含
                        if (mMoveStatue == MOVE_LEFT || compensate) { //左边
                            left = (int) tempRect.right;
                            position[0] = calculationTime(left);
                            position[2] = left;
                        } else {
                            right = (int) tempRect.left;
                            position[1] = calculationTime(right);
                            position[3] = right;
                        }
                    }
                }
            }
        }
        return position;
    }

    /**
     * 裁剪后修正
     *
     * @param dataInfo
     */
    private void correction(TimeDataInfo dataInfo) {
        if (mIndex < 0 || !(mIndex < mDataInfoList.size())) {
            return;
        }
        boolean enable = false;
        final TimeDataInfo data = (isDeluxe || isPad) ? getDataInfo(mIndex) : mTimeDataInfo;
        RectF dataRect = data.getShowRectF();
        int time = mListener.getCurrentPosition();
        int total = mListener.getDuration();
        int timeLineStart = data.getTimelineStart();
        int timeLineEnd = data.getTimelineEnd();
        int ms = dataInfo.getTimelineStart();
        int me = dataInfo.getTimelineEnd();

        // No snapping is done while an edge already sits on the playhead or the total duration.
        if (time != timeLineStart && time != timeLineEnd &&
                total != timeLineStart &&
                total != timeLineEnd) {
            if (mMoveStatue == MOVE_LEFT) {
                // Playhead snapping is skipped during auto-scroll, since the playhead follows the
                // scroll.
                if (Math.abs(time - timeLineStart) < CORRECTION_TIME && !mIsFastMove) {
                    if (Math.abs(time - ms) > CORRECTION_TIME) {
                        vibration();
                    }
                    data.setTimelineStart(time);
                    dataRect.left = calculationWidth(data.getTimelineStart());
                    return;
                }
                // A left edge closer than 100 ms to the start snaps to 0.
                if (timeLineStart < CORRECTION_TIME) {
                    if (ms > CORRECTION_TIME) {
                        vibration();
                    }
                    data.setTimelineStart(0);
                    dataRect.left = calculationWidth(data.getTimelineStart());
                    return;
                }
            } else if (mMoveStatue == MOVE_RIGHT) {
                if (Math.abs(time - timeLineEnd) < CORRECTION_TIME && !mIsFastMove) {
                    if (Math.abs(time - me) > CORRECTION_TIME) {
                        vibration();
                    }
                    data.setTimelineEnd(time);
                    dataRect.right = calculationWidth(data.getTimelineEnd());
                    return;
                }
                if (Math.abs(total - timeLineEnd) < CORRECTION_TIME) {
                    if (Math.abs(total - me) > CORRECTION_TIME) {
                        vibration();
                    }
                    data.setTimelineEnd(total);
                    dataRect.right = calculationWidth(data.getTimelineEnd());
                    return;
                }
            } else if (mMoveStatue == MOVE_LONG) {
                // Whole moves snap either end to the playhead, keeping the length unchanged.
                if (!mIsFastMove) {
                    if (Math.abs(time - timeLineStart) < CORRECTION_TIME) {
                        if (Math.abs(time - ms) > CORRECTION_TIME) {
                            vibration();
                        }
                        int dt = data.getTime();
                        data.setTimelineStart(time);
                        data.setTimelineEnd(time + dt);
                        dataRect.left = calculationWidth(data.getTimelineStart());
                        dataRect.right = calculationWidth(data.getTimelineEnd());
                        return;
                    }
                    if (Math.abs(time - timeLineEnd) < CORRECTION_TIME) {
                        if (Math.abs(time - me) > CORRECTION_TIME) {
                            vibration();
                        }
                        int dt = data.getTime();
                        data.setTimelineEnd(time);
                        data.setTimelineStart(time - dt);
                        dataRect.left = calculationWidth(data.getTimelineStart());
                        dataRect.right = calculationWidth(data.getTimelineEnd());
                        return;
                    }
                }
                if (Math.abs(total - timeLineEnd) < CORRECTION_TIME) {
                    if (Math.abs(total - me) > CORRECTION_TIME) {
                        vibration();
                    }
                    data.setTimelineStart(total - data.getTime());
                    data.setTimelineEnd((total));
                    dataRect.left = calculationWidth(data.getTimelineStart());
                    dataRect.right = calculationWidth(data.getTimelineEnd());
                    return;
                }
                if (timeLineStart < CORRECTION_TIME) {
                    if (ms > CORRECTION_TIME) {
                        vibration();
                    }
                    int dt = data.getTime();
                    data.setTimelineStart(0);
                    data.setTimelineEnd(dt);
                    dataRect.left = calculationWidth(data.getTimelineStart());
                    dataRect.right = calculationWidth(data.getTimelineEnd());
                    return;
                }
            }
            // On the same row the left edge snaps to a neighbour's end and the right edge to a
            // neighbour's start, e.g. a start 60 ms after a neighbour ending at 4000 becomes 4000.
            for (int i = 0; i < mDataInfoList.size(); i++) {
                TimeDataInfo info = getDataInfo(i);
                if (mIndex == i
                        || data.getLevel() != info.getLevel()) {
                    continue;
                }
                if (mMoveStatue == MOVE_LEFT) {
                    if (Math.abs(timeLineStart - info.getTimelineEnd()) < CORRECTION_TIME) {
                        if (Math.abs(ms - info.getTimelineEnd()) >= CORRECTION_TIME) {
                            vibration();
                        }
                        data.setTimelineStart(info.getTimelineEnd());
                        dataRect.left = calculationWidth(data.getTimelineStart());
                        return;
                    }
                } else if (mMoveStatue == MOVE_RIGHT) {
                    if (Math.abs(info.getTimelineStart() - timeLineEnd) < CORRECTION_TIME) {
                        if (Math.abs(info.getTimelineStart() - me) >= CORRECTION_TIME) {
                            vibration();
                        }
                        data.setTimelineEnd(info.getTimelineStart());
                        dataRect.right = calculationWidth(data.getTimelineEnd());
                        return;
                    }
                } else if (mMoveStatue == MOVE_LONG) {
                    if (Math.abs(timeLineStart - info.getTimelineEnd()) < CORRECTION_TIME) {
                        if (Math.abs(ms - info.getTimelineEnd()) >= CORRECTION_TIME) {
                            vibration();
                        }
                        int dt = data.getTime();
                        data.setTimelineStart(info.getTimelineEnd());
                        data.setTimelineEnd(info.getTimelineEnd() + dt);
                        dataRect.left = calculationWidth(data.getTimelineStart());
                        dataRect.right = calculationWidth(data.getTimelineEnd());
                        return;
                    }
                    if (Math.abs(info.getTimelineStart() - timeLineEnd) < CORRECTION_TIME) {
                        if (Math.abs(info.getTimelineStart() - me) >= CORRECTION_TIME) {
                            vibration();
                        }
                        int dt = data.getTime();
                        data.setTimelineStart(info.getTimelineStart() - dt);
                        data.setTimelineEnd(info.getTimelineStart());
                        dataRect.left = calculationWidth(data.getTimelineStart());
                        dataRect.right = calculationWidth(data.getTimelineEnd());
                        return;
                    }
                }
            }
            // Items on other rows offer both their edges as snap targets through correctionLevel.
            for (int i = 0; i < mDataInfoList.size(); i++) {
                TimeDataInfo info = getDataInfo(i);
                if (mIndex == i
                        || data.getLevel() == info.getLevel()) {
                    continue;
                }
                enable = correctionLevel(dataInfo, info.getTimelineStart(), info.getTimelineEnd());
                if (enable) {
                    return;
                }
            }
            // Scene boundaries are cumulative durations: scenes of 2 s and 3 s give ranges 0..2000
            // and 2000..5000 ms as snap targets.
            int duration = 0;
            List<Scene> sceneList = mListener.getSceneList();
            for (Scene s : sceneList) {
                int d = s2ms(s.getDuration()) + duration;
                enable = correctionLevel(dataInfo, duration, d);
                duration = d;
                if (enable) {
                    return;
                }
            }
        }
    }

    /**
     * Snaps the selected item's edges to whichever of start or end lies within 100 ms, shifting
     * both ends for a whole move so the length stays the same; returns true when it snapped.
     */
    private boolean correctionLevel(TimeDataInfo dataInfo, int start, int end) {
        TimeDataInfo data = getDataInfo(mIndex);
        RectF dataRect = data.getShowRectF();
        int timeLineStart = data.getTimelineStart();
        int timeLineEnd = data.getTimelineEnd();
        int ms = dataInfo.getTimelineStart();
        int me = dataInfo.getTimelineEnd();

        if (mMoveStatue == MOVE_LEFT) {
            if (Math.abs(timeLineStart - start) < CORRECTION_TIME) {
                if (Math.abs(ms - start) >= CORRECTION_TIME) {
                    vibration();
                }
                data.setTimelineStart(start);
                dataRect.left = calculationWidth(data.getTimelineStart());
                return true;
            }
            if (Math.abs(timeLineStart - end) < CORRECTION_TIME) {
                if (Math.abs(ms - end) >= CORRECTION_TIME) {
                    vibration();
                }
                data.setTimelineStart(end);
                dataRect.left = calculationWidth(data.getTimelineStart());
                return true;
            }
        } else if (mMoveStatue == MOVE_RIGHT) {
            if (Math.abs(timeLineEnd - end) < CORRECTION_TIME) {
                if (Math.abs(me - end) >= CORRECTION_TIME) {
                    vibration();
                }
                data.setTimelineEnd(end);
                dataRect.right = calculationWidth(data.getTimelineEnd());
                return true;
            }
            if (Math.abs(timeLineEnd - start) < CORRECTION_TIME) {
                if (Math.abs(me - start) >= CORRECTION_TIME) {
                    vibration();
                }
                data.setTimelineEnd(start);
                dataRect.right = calculationWidth(data.getTimelineEnd());
                return true;
            }
        } else if (mMoveStatue == MOVE_LONG) {
            if (Math.abs(timeLineStart - start) < CORRECTION_TIME) {
                if (Math.abs(ms - start) >= CORRECTION_TIME) {
                    vibration();
                }
                int dt = data.getTime();
                data.setTimelineStart(start);
                data.setTimelineEnd(start + dt);
                dataRect.left = calculationWidth(data.getTimelineStart());
                dataRect.right = calculationWidth(data.getTimelineEnd());
                return true;
            }
            if (Math.abs(timeLineEnd - end) < CORRECTION_TIME) {
                if (Math.abs(me - end) >= CORRECTION_TIME) {
                    vibration();
                }
                data.setTimelineStart(end - data.getTime());
                data.setTimelineEnd(end);
                dataRect.left = calculationWidth(data.getTimelineStart());
                dataRect.right = calculationWidth(data.getTimelineEnd());
                return true;
            }
            if (Math.abs(timeLineStart - end) < CORRECTION_TIME) {
                if (Math.abs(ms - end) >= CORRECTION_TIME) {
                    vibration();
                }
                int dt = data.getTime();
                data.setTimelineStart(end);
                data.setTimelineEnd(end + dt);
                dataRect.left = calculationWidth(data.getTimelineStart());
                dataRect.right = calculationWidth(data.getTimelineEnd());
                return true;
            }
            if (Math.abs(timeLineEnd - start) < CORRECTION_TIME) {
                if (Math.abs(me - start) >= CORRECTION_TIME) {
                    vibration();
                }
                data.setTimelineStart(start - data.getTime());
                data.setTimelineEnd(start);
                dataRect.left = calculationWidth(data.getTimelineStart());
                dataRect.right = calculationWidth(data.getTimelineEnd());
                return true;
            }
        }
        return false;
    }

    /**
     * 移动层级
     */
    private void moveLevel() {
        if (mIndex < 0 || !(mIndex < mDataInfoList.size())) {
            return;
        }
        if (!mMoveLeveling) return;
        TimeDataInfo mData = getDataInfo(mIndex);
        int level = mData.getLevel();
        // An item already at level mLevel + 1 cannot go further down.
        if (level >= mLevel + 1 && !mUpLevel) {
            return;
        }
        if (mUpLevel) {
            if (mStartY <= 0) {
                return;
            }
            setStartY(Math.max(0, mStartY - PIP_HEIGHT));
            mLevelMoveY--;
            level--;
            level = Math.max(0, level);
        } else {
            // Moving down beyond mLevel + 1 is capped there and the scroll step is undone.
            setStartY(mStartY + PIP_HEIGHT);
            mLevelMoveY++;
            level = level + 1;
            if (level > mLevel + 1) {
                level = mLevel + 1;
                setStartY(mStartY - PIP_HEIGHT);
            }
        }

        while (PIP_HEIGHT * level < mStartY) {
            level++;
        }
        while (PIP_HEIGHT * (level + 1) > mStartY + PIP_HEIGHT * 3) {
            level--;
        }
        mData.setLevel(level);
        RectF rectF = mData.getShowRectF();
        mData.setShowRectF(rectF.left, PIP_HEIGHT * level, rectF.right,
                (level + 1) * PIP_HEIGHT);
        vibration();
        invalidate();
    }

    private void saveDraft(int type) {
        if (mListener != null) {
            mListener.saveDraft(type);
        }
    }

    private void saveStep(int type) {
        if (mListener != null) {
            mListener.saveStep(type);
        }
    }

    /**
     * Scrolls so the given level is the top visible row, clamped to 0..mLevel - 2; e.g. with
     * mLevel 4, level 5 scrolls to row 2.
     */
    private void moveLevel(int level) {
        if (level > mLevel - 2) {
            level = mLevel - 2;
        } else if (level < 0) {
            level = 0;
        }
        setStartY(level * PIP_HEIGHT);
        invalidate();
    }

    /**
     * Time of the last vibration, used to throttle.
     */
    private long mVibrationTime = 0;

    /**
     * Vibrates 40 ms at most once every 600 ms and, when not throttled, stops the edge loop, so a
     * snap halts auto-scrolling.
     */
    private void vibration() {
        if (System.currentTimeMillis() - mVibrationTime < 600) return;
        mVibrationTime = System.currentTimeMillis();
        final Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) {
            mFastIng = false;
            return;
        }
        // API 26 and above use VibrationEffect; older versions use the duration-only call.
        if (Build.VERSION.SDK_INT >= 26) {
            vibrator.vibrate(VibrationEffect.createOneShot(40, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(40);
        }
        mFastIng = false;
    }

    /**
     * 判断是否点击在可移动区域
     *
     * @param x
     * @param y
     * @return
     */
    private boolean isContains(float x, float y, RectF rect) {
        return rect.left - 15 < x && rect.right + 15 > x && rect.top < y && rect.bottom > y;
    }

    public void setListener(OnThumbNailListener l) {
        mListener = l;

    }

    private GestureDetector mGestureDetector;

    /**
     * Gesture callbacks fed from onTouchEvent; hit tests add mStartY to the touch y to reach
     * content coordinates.
     */
    public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (mIndex >= 0 && mIndex < mDataInfoList.size()) {
                TimeDataInfo data = mDataInfoList.get(mIndex);
                if (data.getShowRectF().contains(e.getX(), e.getY() + mStartY)) {
                    if (mListener.getCurrentPosition() < data.getTimelineStart()) {
                        mListener.onSeekTo(data.getTimelineStart() + 50, true);
                    } else if (mListener.getCurrentPosition() > data.getTimelineEnd()) {
                        mListener.onSeekTo(data.getTimelineEnd() - 50, true);
                    }
                    mListener.onEdit(data);
                } else {
                    onSingleTapConfirmed(e);
                }
            } else {
                onSingleTapConfirmed(e);
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            int x = (int) e.getX();
            int y = (int) e.getY();
            //点中关键帧则跳转到该关键帧
            if (mIndex >= 0 && mIndex < mDataInfoList.size()) {
                final TimeDataInfo info = mDataInfoList.get(mIndex);
                int recordTime = info.onClickKeyframe(x, y);
                if (recordTime >= 0) {
                    mListener.onSeekTo(recordTime, false);
                    // The scroll x omits the half-screen offset of calculationWidth because the
                    // view's left half-screen padding keeps time 0 centred at scroll 0.
                    int scrollTo = (int) ((recordTime * 1.0f / (s2ms(ITEM_TIME))) * THUMB_WIDTH);
                    mListener.getScroll().smoothScrollTo(scrollTo, 0);
                    return true;
                }
            }
            if (isDeluxe || isPad) {
                if (!isContains(x, y, mLeftRect) &&
                        !isContains(x, y, mRightRect)) {
                    final int keepIndex = mIndex;
                    int i = 0;
                    for (; i < mDataInfoList.size(); i++) {
                        TimeDataInfo mDataInfo = mDataInfoList.get(i);
                        RectF rect = mDataInfo.getShowRectF();
                        if (rect.contains(x, mStartY + y)) {
                            if (mIndex == i) {
                                if (isPad) {
                                    return true;
                                }
                                setSelect(-1);
                            } else {
                                setSelect(i);
                            }
                            break;
                        }
                    }
                    if (mIndex != -1 && i == mDataInfoList.size()) {
                        setSelect(-1);
                    }
                    // On deselection the listener gets the type of the item that was selected, or
                    // 0 if there was none.
                    mListener.onIndex(mIndex, mIndex == -1 ?
                            (keepIndex < 0 || keepIndex >= mDataInfoList.size() ? 0 : mDataInfoList.get(keepIndex).getType())
                            : mDataInfoList.get(mIndex).getType(), -1);
                }
            }
            invalidate();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            if (mMoveStatue != MOVE_NO) return;
            boolean isSetInedx = mIndex == -1;
            int x = (int) e.getX();
            int y = (int) e.getY();
            for (int i = 0; i < mDataInfoList.size(); i++) {
                TimeDataInfo mDataInfo = mDataInfoList.get(i);
                RectF rect = mDataInfo.getShowRectF();
                if (rect.contains(x, mStartY + y)) {
                    setSelect(i);
                    break;
                }
            }
            if (mIndex != -1) {
                mMoveLeft = false;
                mMoveRight = false;
                mLongPress = isSetInedx;
                mMoveStatue = MOVE_LONG;
                mDataInfoList.get(mIndex).setMoveStatue(mMoveStatue);
                mTempRect.set(mDataInfoList.get(mIndex).getShowRectF());
                vibration();
                invalidate();
            }
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }
    }

    /**
     * Host callbacks: the host supplies the playhead, duration, scroll view, scenes and editor
     * video, and receives selection, trim, row and timeline-length events plus undo and draft
     * requests.
     */
    public interface OnThumbNailListener {

        /**
         * Playhead time in milliseconds, used for snapping and for the time reported on up.
         */
        int getCurrentPosition();

        /**
         * Time reported when a committed drag ends.
         */
        void onUp(int time);

        /**
         * Called with true on each trim step in single-item mode and with false on every up or
         * cancel.
         */
        void onChangeTrim(boolean changing);

        void onChangeLevel();

        /**
         * Receives the new timeline length when it grows during a drag or changes on up.
         */
        void changeWidth(int maxTime);

        /**
         * Parent horizontal scroll view, scrolled by the edge loop and told to intercept gestures.
         */
        ThumbHorizontalScrollView getScroll();

        void onSeekTo(int time, boolean isSmooth);

        /**
         * Total duration in milliseconds; on up mMaxTime is reset to it.
         */
        int getDuration();

        void setIndex(int index);

        void onHandle(boolean leftFlag);

        void onFastMove();

        /**
         * Selection change as position, type and id; the id is -1 when the change came from a tap.
         */
        void onIndex(int index, int type, int id);

        /**
         * True when the row loop has pushed the item to the lowest allowed row.
         */
        void maxLevel(boolean maxLevel);

        /**
         * Called from start when items end beyond the duration minus the theme tail.
         */
        void onMaxTime(int maxTime);

        void onEdit(TimeDataInfo info);

        /**
         * Scenes whose cumulative durations give snap points.
         */
        List<Scene> getSceneList();

        VirtualVideo getEditorVideo();

        void saveDraft(int type);

        void saveStep(int type);
    }
}
