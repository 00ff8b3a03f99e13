/*
 * Draws an editable, rotatable box over a preview and turns touches on it into move, resize,
 * rotate and button events. State lives in mShowRect (the box in view coordinates) and mAngle
 * (kept in [0, 360)). onTouchEvent changes them and reports each change through
 * OnDragListener.onRectChange. onDraw then paints a size-corrected copy (mFrameRect) rotated by
 * mAngle, with optional corner buttons and grid areas. Rotation snaps to multiples of 90 degrees
 * and the size snaps to the listener's width or height, with a vibration. A 500 ms Handler message
 * then ends a short hold in which small further gestures are ignored. setListener must be called
 * before any touch or non-null setData, because limitSize reads the listener's size.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelvovik.R;
import com.pelvovik.model.AreaInfo;
import com.pelvovik.utils.Utils;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * A custom View whose box geometry is set from outside (setData, setShowRect) and then changed by
 * touch. The listener's getWidth/getHeight bound dragging and are the targets for size snapping.
 */
public class EditDragView extends View {
    private Paint mPaint;
    private Paint mTextPain;
    private Paint mDottedLinePaint;
    /**
     * Finger distance at the start of a pinch; each move divides the current distance by it to get
     * the scale.
     */
    private double mStartLen;
    /**
     * The box as the listener sees it, unrotated, in view pixels; a width of 0 means nothing is
     * drawn.
     */
    private RectF mShowRect;
    /**
     * The rectangle actually drawn: mShowRect scaled about its centre so that no side is below 10
     * px or above 4096 px.
     */
    private RectF mFrameRect;
    /**
     * Box rotation in degrees; touch paths and setData keep it in [0, 360) through (a + 360) %
     * 360.
     */
    private float mAngle = 0;
    private OnDragListener mListener;
    private boolean mShowAngle = false;

    /**
     * 0, 1 or 2, matching the left, middle and right align bitmaps; starts at 1 (middle).
     */
    private int mTextAlign = 1;
    /**
     * Default true, which makes onTouchEvent ignore all touches until setControl(false) is called.
     */
    private boolean mIsControl = true;//操作
    private boolean mIsRotation = false;//旋转按钮
    private boolean mIsDelete = false;//删除按钮
    private boolean mIsAlign = false;//对齐按钮
    private boolean mIsEdit = false;//编辑按钮
    private Bitmap mRotationImgBtn = null;

    private Bitmap mAvatarBitmap;
    private Bitmap mLikeBitmap;
    private Bitmap mCommentBitmap;
    private Bitmap mShareBitmap;
    private Bitmap mMusicBitmap;
    private Bitmap mInfoBitmap;

    private Bitmap mDeleteBitmap = null;
    private Bitmap mAlignBitmap = null;
    private Bitmap mEditBitmap = null;

    /**
     * Button hit areas, rebuilt on every drawFrame; they are emptied when a button is hidden so
     * the ACTION_DOWN hit test cannot match it.
     */
    private final RectF mRotationRectF = new RectF();//旋转按钮的位置
    private final RectF mDelRectF = new RectF();//删除按钮的位置
    private final RectF mAlignRectF = new RectF();//对齐按钮的位置
    private final RectF mEditRectF = new RectF();//编辑按钮的位置

    /**
     * Posted with a 500 ms delay after each snap; when handled it clears mCorrectAngle and so ends
     * the snap hold.
     */
    private static final int MSG_ANGLE = 0x16;
    /**
     * Drag bounds: the listener's area inset by LIMIT_LR and LIMIT_TB on each side.
     */
    private final RectF mLimitRectF = new RectF();
    /**
     * One matrix shared by drawing, gesture scaling and hit testing; each use resets it first.
     */
    private Matrix mMatrix;
    //限制旋转
    private boolean mEnabledAngle = true;
    //限制等比
    private boolean mEnabledProportion = false;

    //宫格
    private boolean mIsOtherShow = false;
    /**
     * Scratch rectangle reused for each grid area while drawing and hit testing.
     */
    private final RectF mOtherAreaRectF = new RectF();
    /**
     * Grid areas whose rectangles hold fractions of the box size, each with its own extra
     * rotation.
     */
    private final ArrayList<AreaInfo> mAreaList = new ArrayList<>();
    /**
     * Index of the highlighted grid area, drawn in yellow; -1 means none.
     */
    private int mOtherIndex = -1;

    //虚线
    private boolean mDashed = false;
    /**
     * Together with mIsShowArea and isHideFrame, decides whether onDraw paints the icon overlay
     * instead of the box.
     */
    private boolean mIsVisibleArea = true;
    private boolean mIsShowArea = false;
    private DashPathEffect mEffect;

    /**
     * Icon positions for drawArea, worked out on its first call and reused afterwards.
     */
    private final RectF mAvatarRectF = new RectF();
    private final RectF mLikeRectF = new RectF();
    private final RectF mCommentRectF = new RectF();
    private final RectF mShareRectF = new RectF();
    private final RectF mMusicRectF = new RectF();
    private final RectF mInfoRectF = new RectF();

    /**
     * Where the gesture started. (-1000, -1000) is a marker, set after a snap, that makes the next
     * move re-record its starting values from the current state.
     */
    private final PointF mDownPoint = new PointF();
    /**
     * Snapshot of mShowRect at the start of a gesture; scaling always maps from this copy, so
     * scale factors do not build up from move to move.
     */
    private final RectF mTemp = new RectF();

    /**
     * 校正角度
     */
    private boolean mCorrectAngle = false;
    /**
     * Finger-line angle at the start of a pinch, in whole degrees from getDeg.
     */
    private int mStartAngle = 0;

    /**
     * Set once a second finger lands; single-finger up and move events are then ignored until the
     * next ACTION_DOWN.
     */
    private boolean mTwoPoint = false;
    /**
     * 上一次角度
     */
    private float mTempAngle = 0;
    /**
     * 缩放系数
     */
    private float mScale = 1;
    /**
     * 角度阈值
     */
    private boolean mAngleThreshold = false;
    /**
     * 宽高比缩放系数
     */
    private float mScaleWidth = 1;
    private float mScaleHeight = 1;
    /**
     * 是否点击中删除
     */
    private boolean isDeleteClick = false;
    /**
     * Button hits recorded on ACTION_DOWN; ACTION_UP and ACTION_MOVE act on these, not on where
     * the finger is later.
     */
    private boolean isAlignClick = false, isEditClick = false, isRotationClick = false, isItemClick = false;
    /**
     * True once the box has moved or changed in this gesture; a release with it still false counts
     * as a click.
     */
    private boolean isMove = false;
    /**
     * Set while a move is in progress and cleared on release; onDraw needs it to show the icon
     * overlay.
     */
    private boolean isHideFrame = false;
    /**
     * Used only for its (-1000, -1000) marker, which makes the rotation-button drag re-record its
     * starting values after a snap.
     */
    private final PointF prePointF = new PointF(0, 0);
    /**
     * Runs on the thread that created the view; returning false lets normal message handling go
     * on.
     */
    private final Handler handler = new Handler(msg -> {
        if (msg.what == MSG_ANGLE) {
            mCorrectAngle = false;
        }
        return false;
    });
    /**
     * A pinch has to turn the fingers by more than 30 degrees before any rotation is applied.
     */
    private static final int ANGLE_ENABLED = 30;
    private static final float LIMIT_LR = 20;
    private static final float LIMIT_TB = 20;
    /**
     * Box sides are kept between 10 px and 4096 px, both when drawing and in limitSize.
     */
    private static final float LIMIT_MIN_SIDE = 10;
    private static final float LIMIT_MAX_SIDE = 4096.0f;

    public EditDragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EditDragView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Creates the paints and decodes all button and overlay bitmaps once; text size is 16 dp
     * converted to pixels through CoreUtils.
     */
    private void init(Context context) {
        mShowRect = new RectF();
        mFrameRect = new RectF();
        mMatrix = new Matrix();
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3);
        mPaint.setColor(Color.WHITE);
        mTextPain = new Paint();
        mTextPain.setAntiAlias(true);
        mTextPain.setColor(Color.WHITE);
        mTextPain.setTextAlign(Paint.Align.CENTER);
        mTextPain.setTextSize(CoreUtils.dip2px(context, 16));
        mDottedLinePaint = new Paint();
        mDottedLinePaint.setAntiAlias(true);
        mDottedLinePaint.setStyle(Paint.Style.STROKE);
        mDottedLinePaint.setColor(Color.WHITE);
        mDottedLinePaint.setStrokeWidth(2);
        // Dash pattern of 10 px on, 5 px off for grid area outlines; mEffect (13/6) is used for
        // the main box when mDashed is set.
        mDottedLinePaint.setPathEffect(new DashPathEffect(new float[]{10, 5}, 0));
        mDottedLinePaint.setShadowLayer(1f, 1f, 1f, Color.GRAY);
        mRotationImgBtn = BitmapFactory.decodeResource(getResources(),
                R.drawable.subtitle_effect_controller_new);
        mDeleteBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.subtitle_effect_delete_new);
        mAlignBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.subtitle_effect_mid_new);
        mEditBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.subtitle_effect_edit_new);

        mAvatarBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_area_avatar);
        mLikeBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_area_like);
        mCommentBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_area_comment);
        mShareBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_area_share);
        mMusicBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_area_music);
        mInfoBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_area_info);

        mEffect = new DashPathEffect(new float[]{13, 6}, 0);
    }

    /**
     * 宫格
     *
     * @param otherShow
     */
    public void setOtherShow(boolean otherShow) {
        mIsOtherShow = otherShow;
    }

    /**
     * Copies the given entries into the view's own list; null clears the list. The view does not
     * redraw until the next invalidate.
     */
    public void setOtherAreaList(ArrayList<AreaInfo> mOtherAreaList) {
        mAreaList.clear();
        if (mOtherAreaList != null)
            mAreaList.addAll(mOtherAreaList);
    }

    public void setOtherIndex(int mOtherIndex) {
        this.mOtherIndex = mOtherIndex;
        invalidate();
    }

    public void setEnabledAngle(boolean mEnabledAngle) {
        this.mEnabledAngle = mEnabledAngle;
    }

    /**
     * Copies a rectangle from outside without reporting back to the listener. A rectangle of zero
     * width or height is not stored but still counts as a change. Angles are normalised, so -30
     * becomes 330 and 400 becomes 40. A redraw happens only when the rectangle's centre or size
     * differs. With a non-null rect, limitSize runs and needs the listener to be set.
     */
    public void setData(RectF rect, float angle) {
        boolean isChangeSize = false;
        if (rect != null) {
            if (mShowRect.centerX() != rect.centerX() || mShowRect.centerY() != rect.centerY() || mShowRect.width() != rect.width() || mShowRect.height() != rect.height()) {
                isChangeSize = true;
                if (rect.width() != 0 && rect.height() != 0) {
                    mShowRect.set(rect);
                }
            }
            // Passing false keeps the top-left corner fixed if the size has to be clamped.
            limitSize(false);
        }

        mAngle = (angle + 360) % 360;
        if (isChangeSize) {
            invalidate();
        }
    }

    public RectF getShowRect() {
        return mShowRect;
    }

    /**
     * A null argument keeps the current rectangle but still redraws.
     */
    public void setShowRect(RectF showRect) {
        if (showRect != null) {
            mShowRect.set(showRect);
        }
        invalidate();
    }

    public float getAngle() {
        return mAngle;
    }

    /**
     * Stored as given, without the [0, 360) normalisation that setData applies.
     */
    public void setAngle(float angle) {
        mAngle = angle;
        invalidate();
    }

    /**
     * 字幕方向
     *
     * @param index
     */
    public void setAlign(int index) {
        // Cycles any index into 0..2, for example 4 gives 1 (middle). A negative index leaves a
        // negative remainder, which takes the last branch.
        mTextAlign = index % 3;

        if (mTextAlign == 0) {
            mAlignBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.subtitle_effect_left_new);

        } else if (mTextAlign == 1) {
            mAlignBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.subtitle_effect_mid_new);

        } else {
            mAlignBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.subtitle_effect_right_new);

        }
        invalidate();
    }

    /**
     * 是否为虚线
     */
    public void setDashed(boolean dashed) {
        mDashed = dashed;
        invalidate();
    }

    public void setShowArea(boolean areaShow) {
        mIsShowArea = areaShow;
    }

    public void setVisibleArea(boolean areaVisible) {
        mIsVisibleArea = areaVisible;
    }

    public void setShowAngle(boolean mShowAngle) {
        this.mShowAngle = mShowAngle;
    }

    /**
     * Returns a new point each time, so callers cannot change the box through it.
     */
    public PointF getCenter() {
        return new PointF(mShowRect.centerX(), mShowRect.centerY());
    }

    public void setMoveShowRect(float left, float top, float right, float bottom) {
        mShowRect.set(left, top, right, bottom);
        invalidate();
    }

    /**
     * A zero-width box makes onDraw return early, so this hides the box.
     */
    public void reset() {
        mShowRect.set(0, 0, 0, 0);
        invalidate();
    }

    /**
     * 旋转按钮是否可见
     *
     * @param isRotation true:可见
     */
    public void setCtrRotation(boolean isRotation) {
        mIsRotation = isRotation;
    }

    /**
     * 删除按钮是否可见
     *
     * @param isDelete true:可见
     */
    public void setCtrDelete(boolean isDelete) {
        mIsDelete = isDelete;
    }

    /**
     * 对齐按钮是否可见
     *
     * @param isAlign true:可见
     */
    public void setCtrAlign(boolean isAlign) {
        mIsAlign = isAlign;
    }

    /**
     * 编辑按钮是否可见
     *
     * @param isEdit true:可见
     */
    public void setCtrEdit(boolean isEdit) {
        mIsEdit = isEdit;
    }

    /**
     * 操作
     *
     * @param control true:不可操作
     */
    public void setControl(boolean control) {
        mIsControl = control;
    }

    /**
     * 按宽高分别缩放
     *
     * @param enabledProportion true:开启
     */
    public void setEnabledProportion(boolean enabledProportion) {
        this.mEnabledProportion = enabledProportion;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mShowRect.width() <= 0) {
            return;
        }

        float drawScale = 1;
        float scale = getWidth() * 1.0f / getHeight();
        // 0.5625 is 9/16, for example a 720 x 1280 view. The overlay replaces the box only while a
        // move is in progress (isHideFrame) and both area flags are on.
        if (mIsVisibleArea && mIsShowArea && isHideFrame && Math.abs(scale - 0.5625f) < 0.001f) {
            drawArea(canvas);
            return;
        }

        //终裁下边框是否出当前长宽
        if (mShowRect.width() > mShowRect.height()) {
            if (mShowRect.height() < LIMIT_MIN_SIDE) {
                drawScale = LIMIT_MIN_SIDE / mShowRect.height();
            } else if (mShowRect.width() > LIMIT_MAX_SIDE) {
                drawScale = LIMIT_MAX_SIDE / mShowRect.width();
            }
        } else {
            if (mShowRect.width() < LIMIT_MIN_SIDE) {
                drawScale = LIMIT_MIN_SIDE / mShowRect.width();
            } else if (mShowRect.height() > LIMIT_MAX_SIDE) {
                drawScale = LIMIT_MAX_SIDE / mShowRect.height();
            }
        }

        // Scales about the box centre, so mFrameRect shares mShowRect's centre and only its size
        // changes.
        mMatrix.reset();
        // 缩放 对称为RectF分割线
        mMatrix.postScale(drawScale, drawScale, mShowRect.centerX(), mShowRect.centerY());
        mMatrix.mapRect(mFrameRect, mShowRect);

        float x = mFrameRect.centerX();
        float y = mFrameRect.centerY();
        // 旋转角度
        mMatrix.reset();
        // Rotates about the frame centre so the box turns in place; save/restore keeps the
        // rotation away from the angle label drawn after it.
        mMatrix.postRotate(mAngle, x, y);
        canvas.save();
        canvas.concat(mMatrix);
        //画边框
        drawFrame(canvas, drawScale);
        canvas.restore();
        if (mShowAngle) {
            // Draws the angle as a whole number of degrees, centred horizontally, 130 px from the
            // top, without rotation.
            canvas.drawText(String.format(Locale.CHINA, "%.0f°", mAngle), getWidth() / 2f, 130, mTextPain);
        }

    }

    /**
     * Runs inside the canvas rotation from onDraw, so everything here is drawn in box-aligned
     * coordinates. The order is outline, grid areas, then corner buttons: rotate bottom-right,
     * delete top-left, align bottom-left, edit top-right. Each button is centred on its corner.
     */
    private void drawFrame(Canvas canvas, float drawScale) {
        //设置虚线显示
        mPaint.setPathEffect(mDashed ? mEffect : null);
        canvas.drawRect(mFrameRect, mPaint);

        //宫格
        if (mIsOtherShow && mAreaList.size() > 0) {
            for (int i = 0; i < mAreaList.size(); i++) {
                AreaInfo info = mAreaList.get(i);
                int count = canvas.save();
                if (i == mOtherIndex) {
                    mDottedLinePaint.setColor(0xFFFFFF00);
                } else {
                    mDottedLinePaint.setColor(Color.WHITE);
                }

                // Turns the area's fractions into pixels within mShowRect. For example, a left
                // fraction of 0.5 on a box from x 100 to 300 gives x = 200.
                mOtherAreaRectF.set(mShowRect.left + info.getRectF().left * mShowRect.width(),
                        mShowRect.top + info.getRectF().top * mShowRect.height(),
                        mShowRect.left + info.getRectF().right * mShowRect.width(),
                        mShowRect.top + info.getRectF().bottom * mShowRect.height());

                mMatrix.reset();
                // Adds the area's own rotation about the frame centre on top of the box rotation;
                // restoreToCount takes it off again before the next area.
                mMatrix.postRotate(info.getAngle(), mFrameRect.centerX(), mFrameRect.centerY());
                canvas.concat(mMatrix);
                mMatrix.reset();
                // Applies the same drawScale as the outline, so areas stay in proportion to the
                // drawn frame.
                mMatrix.postScale(drawScale, drawScale, mShowRect.centerX(), mShowRect.centerY());
                mMatrix.mapRect(mOtherAreaRectF, mOtherAreaRectF);

                canvas.drawRect(mOtherAreaRectF, mDottedLinePaint);
                canvas.restoreToCount(count);
            }
        }


        //旋转按钮
        if (mIsRotation) {
            mRotationRectF.set(mFrameRect.right - mRotationImgBtn.getWidth() / 2f,
                    mFrameRect.bottom - mRotationImgBtn.getHeight() / 2f,
                    mFrameRect.right + mRotationImgBtn.getWidth() / 2f,
                    mFrameRect.bottom + mRotationImgBtn.getWidth() / 2f);
            canvas.drawBitmap(mRotationImgBtn, null, mRotationRectF, null);
        } else {
            // Emptied so that a hidden button cannot be hit on the next ACTION_DOWN.
            mRotationRectF.set(0, 0, 0, 0);
        }
        //删除按钮
        if (mIsDelete) {
            mDelRectF.set(mFrameRect.left - mDeleteBitmap.getWidth() / 2f,
                    mFrameRect.top - mDeleteBitmap.getHeight() / 2f,
                    mFrameRect.left + mDeleteBitmap.getWidth() / 2f,
                    mFrameRect.top + mDeleteBitmap.getWidth() / 2f);
            canvas.drawBitmap(mDeleteBitmap, null, mDelRectF, null);
        } else {
            mDelRectF.set(0, 0, 0, 0);
        }
        //对齐按钮 编辑按钮
        if (mIsAlign) {
            mAlignRectF.set(mFrameRect.left - mAlignBitmap.getWidth() / 2f,
                    mFrameRect.bottom - mAlignBitmap.getHeight() / 2f,
                    mFrameRect.left + mAlignBitmap.getWidth() / 2f,
                    mFrameRect.bottom + mAlignBitmap.getWidth() / 2f);
            canvas.drawBitmap(mAlignBitmap, null, mAlignRectF, null);
        } else {
            mAlignRectF.set(0, 0, 0, 0);
        }

        if (mIsEdit) {
            mEditRectF.set(mFrameRect.right - mEditBitmap.getWidth() / 2f,
                    mFrameRect.top - mEditBitmap.getHeight() / 2f,
                    mFrameRect.right + mEditBitmap.getWidth() / 2f,
                    mFrameRect.top + mEditBitmap.getWidth() / 2f);
            canvas.drawBitmap(mEditBitmap, null, mEditRectF, null);
        } else {
            mEditRectF.set(0, 0, 0, 0);
        }
    }

    /**
     * Draws the overlay icons: five stacked in a column near the right edge and an info strip at
     * the bottom left. Every size is a fraction of the view height. For example, at 720 x 1280:
     * margin 44, gap 66, icon 66, music 90, column centre x 657, and the music icon spans y 1146
     * to 1236.
     */
    private void drawArea(Canvas canvas) {
        if (mAvatarRectF.width() == 0) {
            float rightSpace = getHeight() * 0.034375f;
            float space = getHeight() * 0.0515625f;
            float iconSize = getHeight() * 0.0515625f;
            float musicSize = getHeight() * 0.0703125f;

            float avatarImgSize = getHeight() * 0.0776f;

            float right = getWidth() * 0.7222f;
            float bottom = getHeight() * 0.21875f;

            // 右侧图标列的中心线
            float rightPosition = getWidth() - 30 - iconSize / 2f;
            // The stack is built upward from the bottom: music, share, comment, like, then avatar,
            // each placed one gap above the previous top.
            mMusicRectF.set(rightPosition - musicSize / 2f, getHeight() - rightSpace - musicSize, rightPosition + musicSize / 2f, getHeight() - rightSpace);
            mShareRectF.set(rightPosition - iconSize / 2f, mMusicRectF.top - iconSize - space, rightPosition + iconSize / 2f, mMusicRectF.top - space);
            mCommentRectF.set(rightPosition - iconSize / 2f, mShareRectF.top - iconSize - space, rightPosition + iconSize / 2f, mShareRectF.top - space);
            mLikeRectF.set(rightPosition - iconSize / 2f, mCommentRectF.top - iconSize - space, rightPosition + iconSize / 2f, mCommentRectF.top - space);
            mAvatarRectF.set(rightPosition - avatarImgSize / 2f, mLikeRectF.top - avatarImgSize - space, rightPosition + avatarImgSize / 2f, mLikeRectF.top - space);
            // Info strip starts at x 0, is 72.22% of the view width and 21.875% of the height
            // tall, and sits above the bottom margin.
            mInfoRectF.set(0, getHeight() - bottom - rightSpace, right, getHeight() - rightSpace);
        }


        canvas.drawBitmap(mAvatarBitmap, null, mAvatarRectF, null);
        canvas.drawBitmap(mLikeBitmap, null, mLikeRectF, null);
        canvas.drawBitmap(mCommentBitmap, null, mCommentRectF, null);
        canvas.drawBitmap(mShareBitmap, null, mShareRectF, null);
        canvas.drawBitmap(mMusicBitmap, null, mMusicRectF, null);


        canvas.drawBitmap(mInfoBitmap, null, mInfoRectF, null);

    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (mListener == null || mIsControl) {
            return false;
        }
        final float x = event.getX();
        final float y = event.getY();
        int curNumber = event.getPointerCount();
        int action = event.getAction();
        int actionPliable = action & MotionEvent.ACTION_MASK;

        // The action is masked only for the secondary-pointer release; UP and CANCEL are compared
        // unmasked.
        boolean isEndAction = actionPliable == MotionEvent.ACTION_POINTER_UP ||
                action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        if (action == MotionEvent.ACTION_DOWN) {
            mListener.onTouchDown();
        }
        // Listener size is read on every event, so drag bounds follow any size change.
        float listenerWidth = mListener.getWidth();
        float listenerHeight = mListener.getHeight();
        if (curNumber == 2) {
            // Second finger lands: records the baseline distance, finger angle, box and angle, and
            // rearms the 30-degree rotation threshold.
            if (actionPliable == MotionEvent.ACTION_POINTER_DOWN) {
                mCorrectAngle = false;
                mTwoPoint = true;
                mTempAngle = mAngle;
                mTemp.set(mShowRect);
                mStartLen = getDistance(event);
                mStartAngle = getDeg(event);
                mAngleThreshold = false;

            } else if (isEndAction) {
                isHideFrame = false;
                mCorrectAngle = false;
                handler.removeMessages(MSG_ANGLE);
                mListener.onTouchUp();
                return false;

            } else if (action == MotionEvent.ACTION_MOVE) {

                double len = getDistance(event);

                // After a snap, this move becomes the new baseline so the next scale and rotation
                // build on the snapped box.
                if (mDownPoint.x == -1000 && mDownPoint.y == -1000) {
                    mStartLen = len;
                    mStartAngle = getDeg(event);
                    mTempAngle = mAngle;
                    mTemp.set(mShowRect);
                    mDownPoint.set(0, 0);
                }

                // For example, a start distance of 200 and a current distance of 260 give 1.3.
                // During a snap hold, scales inside 0.7 to 1.3 are held at 1 so the snapped box
                // stays put; anything beyond ends the hold.
                float scale = (float) (len / mStartLen);
                if (mCorrectAngle) {
                    if (scale < 0.7 || scale > 1.3) {
                        handler.removeMessages(MSG_ANGLE);
                        mCorrectAngle = false;
                        mScale = scale;
                    } else {
                        mScale = 1;
                    }
                } else {
                    mScale = scale;
                }

                float mCurTargetRotateAngle = mTempAngle;
                if (mEnabledAngle) {
                    int deg = getDeg(event) - mStartAngle;
                    //第一次移动超过阀值之后不再显示，等待下一次移动为0的时候再开始，防止出现跳跃
                    if (!mAngleThreshold && Math.abs(deg) > ANGLE_ENABLED) {
                        mAngleThreshold = true;
                        mStartAngle = getDeg(event);
                        deg = 0;
                    }
                    deg = mAngleThreshold ? deg : 0;
                    mCurTargetRotateAngle = mTempAngle + deg;
                    // Turning more than 15 degrees from the baseline ends a snap hold early.
                    if (mCorrectAngle && Math.abs(getDeg(event) - mStartAngle) > 15) {
                        handler.removeMessages(MSG_ANGLE);
                        mCorrectAngle = false;
                    }
                    //增加校正功能

                    if (!mCorrectAngle && Math.abs(mAngle % 90) >= 5 && Math.abs(mAngle % 90) <= 85) {
                        float curAngleScale = mCurTargetRotateAngle % 90;
                        if (Math.abs(curAngleScale) < 5 || Math.abs(curAngleScale) > 85) {
                            int target = (int) mCurTargetRotateAngle;
                            if (target > 0) {
                                if (target % 90 < 5) {
                                    target = target / 90 * 90;
                                } else if (target % 90 > 85) {
                                    target = target / 90 * 90 + 90;
                                }
                            } else {
                                if (target % 90 > -5) {
                                    target = target / 90 * 90;
                                } else if (target % 90 < -85) {
                                    target = target / 90 * 90 - 90;
                                }
                            }

                            vibration();
                            mCorrectAngle = true;
                            handler.sendEmptyMessageDelayed(MSG_ANGLE, 500);
                            // Marks the baseline as stale so the next move re-records it from the
                            // snapped state.
                            mDownPoint.set(-1000, -1000);
                            mAngle = (target + 360) % 360;
                            mMatrix.reset();
                            // Scales from the snapshot, so the box keeps the pinch size it had
                            // when the angle snapped.
                            mMatrix.postScale(mScale, mScale, mTemp.centerX(), mTemp.centerY());
                            mMatrix.mapRect(mShowRect, mTemp);
                            mListener.onRectChange(mShowRect, mAngle);
                        }
                    }
                }
                // Normal path: applies rotation and scale from the baseline. limitSize(true) keeps
                // the centre fixed if a side is clamped.
                if (!mCorrectAngle) {
                    mAngle = (mCurTargetRotateAngle + 360) % 360;

                    mMatrix.reset();
                    mMatrix.postScale(mScale, mScale, mTemp.centerX(), mTemp.centerY());
                    mMatrix.mapRect(mShowRect, mTemp);
                    limitSize(true);
                    mListener.onRectChange(mShowRect, mAngle);
                }
                // Set on every two-finger move (and every single-finger move), letting onDraw show
                // the 9:16 overlay instead of the box.
                isHideFrame = true;

            }
            invalidate();
            return true;
        } else if (curNumber == 1) {

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Starts a single-finger gesture: takes snapshots, clears the two-finger flag,
                    // and tests the point against the box and each button.
                    mDownPoint.set(event.getX(), event.getY());
                    mTemp.set(mShowRect);
                    mTwoPoint = false;
                    mTempAngle = mAngle;
                    prePointF.set(x, y);
                    isMove = false;

                    // Each test maps the touch point back through mAngle, so buttons on a rotated
                    // box are hit where they appear.
                    isItemClick = isContains(mAngle, mShowRect, mDownPoint.x, mDownPoint.y);
                    isDeleteClick = isContains(mAngle, mDelRectF, mDownPoint.x, mDownPoint.y);
                    isAlignClick = isContains(mAngle, mAlignRectF, mDownPoint.x, mDownPoint.y);
                    isEditClick = isContains(mAngle, mEditRectF, mDownPoint.x, mDownPoint.y);
                    isRotationClick = isContains(mAngle, mRotationRectF, mDownPoint.x, mDownPoint.y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // A single finger left over from a pinch lifting does nothing beyond a redraw.
                    if (mTwoPoint) {
                        invalidate();
                        return false;
                    }
                    // Only the first matching action runs, in the order delete, align, edit, then
                    // click.
                    if (isDeleteClick) {
                        mListener.onDelete();
                    } else if (isAlignClick) {
                        // Cycles 0, 1, 2, 0, matching the left, middle and right bitmaps set by
                        // setAlign.
                        mTextAlign++;
                        if (mTextAlign >= 3) {
                            mTextAlign = 0;
                        }
                        if (mTextAlign == 0) {
                            mAlignBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.subtitle_effect_left_new);

                        } else if (mTextAlign == 1) {
                            mAlignBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.subtitle_effect_mid_new);

                        } else {
                            mAlignBitmap = BitmapFactory.decodeResource(getResources(),
                                    R.drawable.subtitle_effect_right_new);

                        }
                        mListener.onAlign(mTextAlign);
                    } else if (isEditClick) {
                        mListener.onEdit();
                    } else if (!isMove) {
                        boolean isClickOther = false;
                        // While a grid area is selected and the touch was inside the box, other
                        // areas are checked first. The first one containing the point becomes
                        // selected and is reported by index.
                        if (mOtherIndex >= 0 && mIsOtherShow && isItemClick) {
                            for (int i = 0; i < mAreaList.size(); i++) {
                                if (i != mOtherIndex) {
                                    AreaInfo info = mAreaList.get(i);
                                    // Unlike drawing, this uses mFrameRect for the fractions and
                                    // adds the area angle to the box angle for the hit test.
                                    mOtherAreaRectF.set(mFrameRect.left + info.getRectF().left * mFrameRect.width(),
                                            mFrameRect.top + info.getRectF().top * mFrameRect.height(),
                                            mFrameRect.left + info.getRectF().right * mFrameRect.width(),
                                            mFrameRect.top + info.getRectF().bottom * mFrameRect.height());
                                    if (isContains(mAngle + info.getAngle(), mOtherAreaRectF, mDownPoint.x, mDownPoint.y)) {
                                        mOtherIndex = i;
                                        isClickOther = true;
                                        break;
                                    }
                                }
                            }
                        }
                        if (isClickOther) {
                            mListener.onClickOther(mOtherIndex);
                        } else {
                            mListener.onClick(isItemClick, event.getX(), event.getY());
                        }
                    }

                    mListener.onTouchUp();
                    isHideFrame = false;
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Moves after a pinch are ignored until all fingers lift and a new gesture
                    // starts.
                    if (mTwoPoint) {
                        return false;
                    }
                    // Pressing one of these buttons disables dragging for the rest of the gesture.
                    if (isDeleteClick || isAlignClick || isEditClick) {
                        break;
                    }

                    // Dragging the rotate handle scales and rotates about the box centre, or
                    // scales width and height on their own when mEnabledProportion is set.
                    if (isRotationClick) {

                        // After a snap, either marker makes this move the new baseline and clears
                        // the handle marker.
                        if ((prePointF.x == -1000 && prePointF.y == -1000) || (mDownPoint.x == -1000 && mDownPoint.y == -1000)) {
                            mDownPoint.set(x, y);
                            mTempAngle = mAngle;
                            mTemp.set(mShowRect);
                            prePointF.set(0, 0);
                        }

                        double len = 0;
                        float scale = 1;
                        //按宽高分别缩放
                        if (mEnabledProportion) {
                            // Per-axis scaling from the snapshot's top-left corner. For example,
                            // left 100, press at x 300 and current x 400 give 300 / 200 = 1.5 for
                            // the width.
                            float width = Math.abs(mDownPoint.x - mTemp.left);
                            float curWidth = Math.abs(x - mTemp.left);

                            float height = Math.abs(mDownPoint.y - mTemp.top);
                            float curHeight = Math.abs(y - mTemp.top);

                            mScaleWidth = curWidth / width;
                            mScaleHeight = curHeight / height;
                        } else {
                            // Scale is the finger's current distance from the box centre divided
                            // by its distance when pressed, with the same 0.7 to 1.3 hold during a
                            // snap as the pinch.
                            len = Math.sqrt(Math.pow(mDownPoint.x - mShowRect.centerX(), 2) + Math.pow(mDownPoint.y - mShowRect.centerY(), 2));
                            scale = (float) (Math.sqrt(Math.pow(x - mShowRect.centerX(), 2) + Math.pow(y - mShowRect.centerY(), 2)) / len);
                            if (mCorrectAngle) {
                                if (scale < 0.7 || scale > 1.3) {
                                    handler.removeMessages(MSG_ANGLE);
                                    mCorrectAngle = false;
                                    mScale = scale;
                                } else {
                                    mScale = 1;
                                }
                            } else {
                                mScale = scale;
                            }
                        }
                        float mCurTargetRotateAngle = mTempAngle;
                        if (mEnabledAngle) {
                            // The change in the finger's angle around the box centre, in degrees.
                            // With y pointing down, going from straight right of the centre to
                            // straight below it gives +90.
                            float angle = (float) ((float) (Math.atan2(y - mShowRect.centerY(), x - mShowRect.centerX()) - Math.atan2(mDownPoint.y - mShowRect.centerY(), mDownPoint.x - mShowRect.centerX())) * 180 / Math.PI);
                            if (mCorrectAngle) {
                                if (Math.abs(angle) > 15) {
                                    handler.removeMessages(MSG_ANGLE);
                                    mCorrectAngle = false;
                                }
                            }
                            mCurTargetRotateAngle = mTempAngle + angle;

                            // Same snap rule as the pinch, with 5 and 85 included. For example,
                            // 183.4 becomes 183, and 3 <= 5 gives 180. 358 gives 3 * 90 + 90 =
                            // 360, stored as 0.
                            boolean one = Math.abs(mAngle % 90) >= 5 && Math.abs(mAngle % 90) <= 85;
                            boolean two = Math.abs(mCurTargetRotateAngle % 90) <= 5 || Math.abs(mCurTargetRotateAngle % 90) >= 85;
                            if (!mCorrectAngle && one && two) {
                                int target = (int) mCurTargetRotateAngle;
                                if (target > 0) {
                                    if (target % 90 > 5) {
                                        if (target % 90 >= 85) {
                                            target = target / 90 * 90 + 90;
                                        }
                                    } else {
                                        target = target / 90 * 90;
                                    }
                                } else {
                                    if (target % 90 < -5) {
                                        if (target % 90 <= -85) {
                                            target = target / 90 * 90 - 90;
                                        }
                                    } else {
                                        target = target / 90 * 90;
                                    }
                                }
                                mCurTargetRotateAngle = (target + 360) % 360;
                                vibration();
                                mAngle = mCurTargetRotateAngle;
                                mMatrix.reset();
                                mMatrix.postScale(mScale, mScale, mTemp.centerX(), mTemp.centerY());
                                mMatrix.mapRect(mShowRect, mTemp);
                                if (mListener != null) {
                                    isMove = true;
                                    isItemClick = false;
                                    mListener.onRectChange(mShowRect, mAngle);
                                }

                                // Starts the 500 ms hold and marks the baseline as stale for the
                                // next move.
                                mCorrectAngle = true;
                                prePointF.set(-1000, -1000);
                                handler.sendEmptyMessageDelayed(MSG_ANGLE, 500);
                            }
                        }
                        if (!mCorrectAngle) {
                            mAngle = (mCurTargetRotateAngle + 360) % 360;
                            mMatrix.reset();
                            // Per-axis scaling keeps the top-left corner fixed; uniform scaling
                            // keeps the centre fixed.
                            if (mEnabledProportion) {
                                mMatrix.postScale(mScaleWidth, mScaleHeight, mTemp.left, mTemp.top);
                            } else {
                                mMatrix.postScale(mScale, mScale, mTemp.centerX(), mTemp.centerY());
                            }
                            mMatrix.mapRect(mShowRect, mTemp);

                            // false keeps the top-left corner fixed if clamping is needed; for
                            // uniform scaling this can move the centre.
                            limitSize(false);
                            if (mListener != null) {
                                isMove = true;
                                isItemClick = false;
                                mListener.onRectChange(mShowRect, mAngle);
                            }
                        }
                    } else {
                        // Dragging shifts the snapshot by the finger's total offset since it was
                        // pressed, so small errors do not build up.
                        float dx = event.getX() - mDownPoint.x;
                        float dy = event.getY() - mDownPoint.y;
                        if (dx == 0 && dy == 0) {
                            return true;
                        }
                        mShowRect.set(mTemp.left + dx, mTemp.top + dy, mTemp.right + dx, mTemp.bottom + dy);
                        // The box may leave the bounds, but it is pulled back until at least its
                        // edge touches them. For example, with a listener width of 1080 the bounds
                        // run from x 20 to 1060, and a right edge at 10 is shifted by +10.
                        mLimitRectF.set(LIMIT_LR, LIMIT_TB, listenerWidth - LIMIT_LR, listenerHeight - LIMIT_TB);
                        if (mShowRect.right < mLimitRectF.left) {
                            float move = mLimitRectF.left - mShowRect.right;
                            mShowRect.offset(move, 0);
                        } else if (mShowRect.left > mLimitRectF.right) {
                            float move = mLimitRectF.right - mShowRect.left;
                            mShowRect.offset(move, 0);
                        }

                        if (mShowRect.bottom < mLimitRectF.top) {
                            float move = mLimitRectF.top - mShowRect.bottom;
                            mShowRect.offset(0, move);
                        } else if (mShowRect.top > mLimitRectF.bottom) {
                            float move = mLimitRectF.bottom - mShowRect.top;
                            mShowRect.offset(0, move);
                        }

                        // Only this drag path checks the listener's return value; true marks the
                        // gesture as a move so release gives no click.
                        if (mListener.onRectChange(mShowRect, mAngle)) {
                            isMove = true;
                            invalidate();
                        }

                    }
                    isHideFrame = true;
                    invalidate();
                    return true;

            }
            return true;

        } else {
            // Three or more fingers only end the hidden-frame state; the box is not changed.
            isHideFrame = false;
            invalidate();
        }
        return false;
    }

    /**
     * Keeps sides between 10 and 4096 px while keeping the aspect ratio. true keeps the centre
     * fixed; false keeps the top-left. It then snaps the size to the listener's width or height
     * when the angle is exactly a right angle. Requires a listener.
     */
    private void limitSize(boolean withInitialPoint) {

        float width = mListener.getWidth();
        float height = mListener.getHeight();
        // These distances are measured before clamping, so a snap below needs the side to be more
        // than 15 px off before clamping and less than 15 px off after it.
        boolean hEdge1 = Math.abs(mShowRect.width() - width) > 15;
        boolean vEdge1 = Math.abs(mShowRect.height() - height) > 15;

        boolean hEdge = Math.abs(mShowRect.width() - height) > 15;

        boolean vEdge = Math.abs(mShowRect.height() - width) > 15;

        // Taken before clamping, so the clamped box keeps its shape. For example, 8 x 4 (ratio 2),
        // centred, becomes 10 x 5.
        float ratio = mShowRect.width() / mShowRect.height();
        if (mShowRect.width() < LIMIT_MIN_SIDE) {
            if (withInitialPoint) {
                mShowRect.set(mShowRect.centerX() - LIMIT_MIN_SIDE / 2, mShowRect.centerY() - LIMIT_MIN_SIDE / ratio / 2, mShowRect.centerX() + LIMIT_MIN_SIDE / 2, mShowRect.centerY() + LIMIT_MIN_SIDE / ratio / 2);
            } else {
                mShowRect.set(mShowRect.left, mShowRect.top, mShowRect.left + LIMIT_MIN_SIDE, mShowRect.top + LIMIT_MIN_SIDE / ratio);
            }

        } else if (mShowRect.height() < LIMIT_MIN_SIDE) {

            if (withInitialPoint) {
                mShowRect.set(mShowRect.centerX() - LIMIT_MIN_SIDE * ratio / 2, mShowRect.centerY() - LIMIT_MIN_SIDE / 2, mShowRect.centerX() + LIMIT_MIN_SIDE * ratio / 2, mShowRect.centerY() + LIMIT_MIN_SIDE / 2);
            } else {
                mShowRect.set(mShowRect.left, mShowRect.top, mShowRect.left + LIMIT_MIN_SIDE * ratio, mShowRect.top + LIMIT_MIN_SIDE);
            }
        } else if (mShowRect.width() > LIMIT_MAX_SIDE) {
            if (withInitialPoint) {
                mShowRect.set(mShowRect.centerX() - LIMIT_MAX_SIDE / 2, mShowRect.centerY() - LIMIT_MAX_SIDE / ratio / 2, mShowRect.centerX() + LIMIT_MAX_SIDE / 2, mShowRect.centerY() + LIMIT_MAX_SIDE / ratio / 2);
            } else {
                mShowRect.set(mShowRect.left, mShowRect.top, mShowRect.left + LIMIT_MAX_SIDE, mShowRect.top + LIMIT_MAX_SIDE / ratio);
            }

        } else if (mShowRect.height() > LIMIT_MAX_SIDE) {

            if (withInitialPoint) {
                mShowRect.set(mShowRect.centerX() - LIMIT_MAX_SIDE * ratio / 2, mShowRect.centerY() - LIMIT_MAX_SIDE / 2, mShowRect.centerX() + LIMIT_MAX_SIDE * ratio / 2, mShowRect.centerY() + LIMIT_MAX_SIDE / 2);
            } else {
                mShowRect.set(mShowRect.left, mShowRect.top, mShowRect.left + LIMIT_MAX_SIDE * ratio, mShowRect.top + LIMIT_MAX_SIDE);
            }
        }
        if (!mEnabledAngle) {
            return; //如果不允许旋转的情况下无需做校正
        }

        // Exact comparison, so only angles that are exactly 0 or 180 (as left by a snap) can snap
        // the size.
        if (Math.abs(mAngle) == 0 || Math.abs(mAngle) == 180.0f) {//水平校正
            if (hEdge1 && Math.abs(mShowRect.width() - width) < 15) {//吸合
                // Moves both edges in by half the difference and resizes the height to keep the
                // ratio. For example, listener width 1000 and box 1010 x 505 give 1000 x 500 on
                // the same centre.
                float specialSpringback = (mShowRect.width() - width) / 2;
                float specialSpringback2 = (mShowRect.height() - width / (mShowRect.width() / mShowRect.height())) / 2;
                mShowRect.left = mShowRect.left + specialSpringback;
                mShowRect.right = mShowRect.right - specialSpringback;
                mShowRect.top = mShowRect.top + specialSpringback2;
                mShowRect.bottom = mShowRect.bottom - specialSpringback2;
                vibration();
                // Starts the same 500 ms hold as an angle snap and marks the gesture baseline as
                // stale.
                mCorrectAngle = true;
                handler.sendEmptyMessageDelayed(MSG_ANGLE, 500);
                mDownPoint.set(-1000, -1000);

            } else if (vEdge1 && Math.abs(mShowRect.height() - height) < 15) {//吸合
                float specialSpringback = (mShowRect.height() - height) / 2;
                float specialSpringback2 = (mShowRect.width() - height * (mShowRect.width() / mShowRect.height())) / 2;

                mShowRect.left = mShowRect.left + specialSpringback2;
                mShowRect.right = mShowRect.right - specialSpringback2;
                mShowRect.top = mShowRect.top + specialSpringback;
                mShowRect.bottom = mShowRect.bottom - specialSpringback;
                vibration();
                mCorrectAngle = true;
                handler.sendEmptyMessageDelayed(MSG_ANGLE, 500);
                mDownPoint.set(-1000, -1000);
            }
        } else if (Math.abs(mAngle) == 90 || Math.abs(mAngle) == 270) {//垂直校正
            if (hEdge && Math.abs(mShowRect.width() - height) < 15) {
                float specialSpringback = (mShowRect.width() - height) / 2;
                float specialSpringback2 = (mShowRect.height() - height / 1f / (mShowRect.width() / mShowRect.height())) / 2;

                mShowRect.left = mShowRect.left + specialSpringback;
                mShowRect.right = mShowRect.right - specialSpringback;
                mShowRect.top = mShowRect.top + specialSpringback2;
                mShowRect.bottom = mShowRect.bottom - specialSpringback2;
                vibration();
                mCorrectAngle = true;
                handler.sendEmptyMessageDelayed(MSG_ANGLE, 500);
                mDownPoint.set(-1000, -1000);

            } else if (vEdge && Math.abs(mShowRect.height() - width) < 15) {//吸合
                float specialSpringback = (mShowRect.height() - width) / 2;
                float specialSpringback2 = (mShowRect.width() - width * (mShowRect.width() / mShowRect.height())) / 2;

                mShowRect.left = mShowRect.left + specialSpringback2;
                mShowRect.right = mShowRect.right - specialSpringback2;
                mShowRect.top = mShowRect.top + specialSpringback;
                mShowRect.bottom = mShowRect.bottom - specialSpringback;
                vibration();
                mCorrectAngle = true;
                handler.sendEmptyMessageDelayed(MSG_ANGLE, 500);
                mDownPoint.set(-1000, -1000);
            }
        }

    }

    /**
     * Rotates the point by -angle about mShowRect's centre and tests it against the unrotated
     * rectangle. An empty rectangle never contains a point, so hidden buttons never match.
     */
    private boolean isContains(float angle, RectF rectF, float downX, float downY) {
        float[] dst = new float[]{downX, downY};
        mMatrix.reset();
        mMatrix.postRotate(-angle, mShowRect.centerX(), mShowRect.centerY());
        mMatrix.mapPoints(dst, dst);
        return rectF.contains(dst[0], dst[1]);
    }


    private void vibration() {
        Utils.vibration(getContext());
    }

    private double getDistance(MotionEvent event) { // 获取两触点之间距离
        // The current start length is passed along; the result divided by mStartLen gives the
        // pinch scale.
        return Utils.getDistance(event, mStartLen);

    }

    // 获取点之间角度
    private int getDeg(final MotionEvent event) {
        // Whole-degree angle, in -180..180, of the line from pointer 0 to pointer 1. It returns 0
        // unless both pointer ids are at most the pointer count. For example, pointer 1 straight
        // below pointer 0 gives 90.
        int curNumber = event.getPointerCount();
        int leftPointerId = event.getPointerId(0);
        int rightPointerId = event.getPointerId(1);
        if (leftPointerId <= curNumber && rightPointerId <= curNumber) {
            int leftIndex = event.findPointerIndex(leftPointerId);
            int rightIndex = event.findPointerIndex(rightPointerId);
            Point pA = new Point((int) event.getX(leftIndex),
                    (int) event.getY(leftIndex));
            Point pB = new Point((int) event.getX(rightIndex),
                    (int) event.getY(rightIndex));
            return (int) (Math.atan2(pB.y - pA.y, pB.x - pA.x) * 180.0 / Math.PI);
        }
        return 0;
    }

    public void setListener(OnDragListener listener) {
        mListener = listener;
    }

    /**
     * Drops pending hold-reset messages; call it when the view is discarded so no delayed message
     * runs afterwards.
     */
    public void recycler() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The host side. Its getWidth/getHeight set drag bounds and snap targets, and every geometry
     * change comes back through onRectChange with the box and angle.
     */
    public interface OnDragListener {

        /**
         * Read on every touch and in limitSize; the results bound dragging and are the sizes a box
         * snaps to.
         */
        float getWidth();

        float getHeight();

        /**
         * 移动框
         *
         * @param rectF
         * @param rotA
         * @return true:响应改变
         */
        boolean onRectChange(RectF rectF, float rotA);

        /**
         * 触摸屏按下
         */
        void onTouchDown();

        /**
         * 触摸屏抬起
         */
        void onTouchUp();

        /**
         * 选中当前
         *
         * @param isItem true:框内 false:框外
         */
        void onClick(boolean isItem, float x, float y);

        /**
         * 删除
         */
        void onDelete();

        /**
         * 对齐 文字有效
         *
         * @param alignIndex
         */
        void onAlign(int alignIndex);

        /**
         * 编辑 文字字幕等
         */
        void onEdit();

        /**
         * 点击其他宫格
         *
         * @param index 宫格索引
         */
        void onClickOther(int index);
    }
}
