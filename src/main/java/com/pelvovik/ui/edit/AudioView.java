/*
 * Draws the audio track of the editing timeline and turns short taps on it into click callbacks.
 * When an EditDataHandler is set and reports music, it paints a background band, each clip's
 * waveform from its wave points, a music icon with the "all" prompt, and dots for beat times
 * inside each clip's trimmed range. Otherwise it shows an add icon with the "no audio" prompt,
 * which can follow the scroll view so it stays in sight. Time maps to x with time zero at
 * mWidthHalf, and setListener registers the view for preview position callbacks that trigger
 * redraws; release undoes that registration.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.listener.PreviewPositionListener;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.Utils;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.ArrayList;

/**
 * 音频轨道
 */
public class AudioView extends View implements PreviewPositionListener {
    /**
     * Host-side hooks: onDown and onClick report touches, getScroll exposes the scroll view used
     * for the scroll offset and for gesture hand-off, and the register/unregister pair is called
     * from setListener and release.
     */
    public interface OnAudioListener {
        void onDown();

        /**
         * 点击
         */
        void onClick();

        ThumbHorizontalScrollView getScroll();

        /**
         * 注册预览监听获取线回调
         *
         * @param positionListener
         */
        void registerPositionListener(PreviewPositionListener positionListener);

        /**
         * 反注册预览监听获取线回调
         *
         * @param mPreviewPositionListener
         */
        void unregisterPositionListener(PreviewPositionListener mPreviewPositionListener);
    }

    private Context mContext;

    private Paint mTextPaint;
    private Paint mBgPaint;
    private Paint mFramePaint;
    private EditDataHandler mParamHandler;
    private OnAudioListener mListener;

    /**
     * Pixel x where time zero sits, and also the width of the blank margin on each side of the
     * track band. Tablets use half the larger screen side minus EditValueUtils.EDIT_MENU_WIDTH;
     * phones use half the screen width.
     */
    private int mWidthHalf;

    private final Rect mBgRect = new Rect();
    private boolean mIsCenter = true;
    private Bitmap mMusicBitmap, mAddBitmap;
    private String mPromptAll, mPromptNo;
    private final Rect mTextRect = new Rect();
    /**
     * Pointer position and time recorded at ACTION_DOWN; onTouchEvent compares later events
     * against them to tell taps from drags.
     */
    private float mDownX;
    private float mDownY;
    private long mTime;
    /**
     * Subtracted from the scroll view's scrollX when the empty-state prompt follows scrolling; it
     * is set through setOffsetLeft.
     */
    private float mOffsetLeft = 0;
    /**
     * drawPoint rebuilds this list on every music frame by clearing it and filling it with
     * timeline beat times. A list passed to setTimeList is the one that gets cleared and refilled.
     */
    private ArrayList<Float> mTimeList = new ArrayList<>();

    public AudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AudioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Pixel margin kept clear at both ends of each waveform in drawGains.
     */
    private static final int SHRINK = 6;

    private void init(Context context) {
        mContext = context;
        final int colorBg = ContextCompat.getColor(context, R.color.bg_audio);
        mPromptAll = context.getString(R.string.audio_all);
        mPromptNo = context.getString(R.string.audio_no);
        mAddBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_add_music);
        mMusicBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_music_collection);
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            if (CoreUtils.getMetrics().widthPixels < CoreUtils.getMetrics().heightPixels) {
                mWidthHalf = (CoreUtils.getMetrics().heightPixels - EditValueUtils.EDIT_MENU_WIDTH) / 2;
            } else {
                mWidthHalf = (CoreUtils.getMetrics().widthPixels - EditValueUtils.EDIT_MENU_WIDTH) / 2;
            }
        } else {
            mWidthHalf = CoreUtils.getMetrics().widthPixels / 2;
        }

        mBgPaint = new Paint();
        mBgPaint.setAntiAlias(true);
        mBgPaint.setColor(colorBg);
        mBgPaint.setStyle(Paint.Style.FILL);

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(0xFFFFFFFF);
        mTextPaint.setTextSize(CoreUtils.dip2px(context, 12));

        mFramePaint = new Paint();
        mFramePaint.setAntiAlias(true);
        // 填充
        mFramePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mFramePaint.setColor(ContextCompat.getColor(context, R.color.wave_point));
    }

    public void setParamHandler(EditDataHandler paramHandler) {
        this.mParamHandler = paramHandler;
    }

    public void setCenter(boolean center) {
        mIsCenter = center;
    }

    public void setOffsetLeft(float offsetLeft) {
        mOffsetLeft = offsetLeft;
    }

    public void setTimeList(ArrayList<Float> timeList) {
        mTimeList = timeList;
    }

    /**
     * Undoes the registration made in setListener, and does nothing when no listener was set.
     */
    public void release() {
        if (null != mListener) {
            mListener.unregisterPositionListener(AudioView.this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The band leaves mWidthHalf pixels blank on both sides. Touch handling uses the same
        // bounds to decide what counts as a click.
        mBgRect.set(mWidthHalf, 0, getWidth() - mWidthHalf, getHeight());
        canvas.drawRect(mBgRect, mBgPaint);
        if (mParamHandler != null && mParamHandler.isPresenceMusic()) {
            // drawPoint switches mFramePaint to the beat-dot color, so the wave color has to be
            // restored at the start of every music frame before the waveforms are drawn.
            mFramePaint.setColor(ContextCompat.getColor(mContext, R.color.wave_point));
            // 显示音乐线条
            final ArrayList<SoundInfo> musics = mParamHandler.getMusicInfoList();
            if (musics.size() > 0) {
                for (SoundInfo scene : musics) {
                    ArrayList<Float> arr = scene.getWavePoints();
                    if (arr != null && arr.size() > 0) {
                        drawGains(canvas, scene);
                    }
                }
            }
            final ArrayList<SoundInfo> audioInfos = mParamHandler.getAudios();
            if (audioInfos.size() > 0) {
                for (SoundInfo scene : audioInfos) {
                    ArrayList<Float> arr = scene.getWavePoints();
                    if (arr != null && arr.size() > 0) {
                        drawGains(canvas, scene);
                    }
                }
            }
            float left = mWidthHalf + 20;
            float top = (getHeight() - mMusicBitmap.getHeight()) / 2f;
            canvas.drawBitmap(mMusicBitmap, left, top, mTextPaint);
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            // Offset from the vertical middle to the baseline that centers the text box. With
            // fm.top at -14 and fm.bottom at 4, dis = 9 - 4 = 5, so a baseline at height/2 + 5
            // puts the glyph box between height/2 - 9 and height/2 + 9.
            float dis = (fm.bottom - fm.top) / 2 - fm.bottom;
            float startY = getHeight() / 2f + dis;
            left = mWidthHalf + 40 + mMusicBitmap.getWidth();
            canvas.drawText(mPromptAll, left, startY, mTextPaint);
            // Beat dots are drawn last so they sit above the waveforms and the prompt.
            drawPoint(canvas);
        } else {
            // 显示图标
            float top = (getHeight() - mAddBitmap.getHeight()) / 2f;
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            float dis = (fm.bottom - fm.top) / 2 - fm.bottom;
            float startY = getHeight() / 2f + dis;
            // Default x of the prompt text, just right of the add icon; the icon itself is drawn
            // 10 pixels left of the text.
            int left = mWidthHalf + 40 + mAddBitmap.getWidth();
            if (mIsCenter && null != mListener) {
                mTextPaint.getTextBounds(mPromptNo, 0, mPromptNo.length(), mTextRect);
                // Centering applies only when the icon, the text and a 50-pixel allowance fit
                // inside the band; otherwise the prompt stays at its default spot.
                if (mTextRect.width() + 50 + mAddBitmap.getWidth() < mBgRect.width()) {
                    // 居中
                    // 获取滚动条滚动距离
                    int scrollX = mListener.getScroll().getScrollX();
                    // Shifting by scrollX minus mOffsetLeft moves the prompt along with the
                    // scroll, so it keeps the same screen position. The next check clamps it so
                    // the text ends at least 10 pixels before the band's right edge.
                    float rx = scrollX - mOffsetLeft;
                    left += rx;
                    if (left + mTextRect.width() > mBgRect.right - 10) {
                        left = mBgRect.right - mTextRect.width() - 10;
                    }
                }
            }
            canvas.drawBitmap(mAddBitmap, left - 10 - mAddBitmap.getWidth(), top, mTextPaint);
            canvas.drawText(mPromptNo, left, startY, mTextPaint);
        }

    }

    private void drawPoint(Canvas canvas) {
        mTimeList.clear();
        final ArrayList<SoundInfo> musicInfoList = mParamHandler.getMusicInfoList();
        final ArrayList<SoundInfo> audios = mParamHandler.getAudios();

        for (int i = 0; i < musicInfoList.size(); i++) {
            ArrayList<Float> beatList = musicInfoList.get(i).getBeatList();
            if (beatList.size() > 0) {
                for (int j = 0; j < beatList.size(); j++) {
                    // Only beats inside the trimmed window count, with the trim values divided by
                    // 1000 to match the beat list's units. Shifting by (start - trimStart)/1000
                    // moves a beat onto the timeline. For example, beat 5.0 with trimStart 2000,
                    // trimEnd 8000 and start 10000 passes the check and becomes 5 + 8 = 13.
                    if (beatList.get(j) >= musicInfoList.get(i).getTrimStart() / 1000f && beatList.get(j) <= musicInfoList.get(i).getTrimEnd() / 1000f) {
                        mTimeList.add(beatList.get(j) + (musicInfoList.get(i).getStart() - musicInfoList.get(i).getTrimStart()) / 1000f);
                    }
                }
            }
        }
        // Applies the same filtering and shifting to the audio list, so dots from both lists share
        // mTimeList.
        for (int i = 0; i < audios.size(); i++) {
            ArrayList<Float> beatList = audios.get(i).getBeatList();
            if (beatList.size() > 0) {
                for (int j = 0; j < beatList.size(); j++) {
                    if (beatList.get(j) >= audios.get(i).getTrimStart() / 1000f && beatList.get(j) <= audios.get(i).getTrimEnd() / 1000f) {
                        mTimeList.add(beatList.get(j) + (audios.get(i).getStart() - audios.get(i).getTrimStart()) / 1000f);
                    }
                }
            }
        }

        if (mTimeList.size() <= 0) {
            return;
        }

        mFramePaint.setColor(Color.parseColor("#C2B45E"));
        for (int i = 0; i < mTimeList.size(); i++) {
            float start = getStart(mTimeList.get(i));
            // Dots past the band's right edge are skipped. Each dot is a circle of radius 4
            // pixels, 10 pixels above the bottom.
            if (start <= getWidth() - mWidthHalf) {
                canvas.drawCircle(start, getHeight() - 10, 4, mFramePaint);
            }
        }
    }

    private void drawGains(Canvas canvas, SoundInfo info) {
        float centerY = getHeight() / 2f;
        // 前面的总时间占比
        int siStart = (int) (info.getStart() * 1f / Utils.s2ms(EditValueUtils.ITEM_TIME) * EditValueUtils.THUMB_WIDTH);
        int siEnd = (int) (info.getEnd() * 1f / Utils.s2ms(EditValueUtils.ITEM_TIME) * EditValueUtils.THUMB_WIDTH);
        int width = (int) (siEnd - siStart);
        // The compound assignment truncates back to int: a 300-pixel span at speed 1.5 becomes 200
        // pixels.
        width /= info.getSpeed();
        int left = (int) (info.getStart() * 1f / Utils.s2ms(EditValueUtils.ITEM_TIME) * EditValueUtils.THUMB_WIDTH + mWidthHalf);
        // Pixel width covered by one wave point. The index math below treats each point as 50 ms,
        // so a trimStart of 1000 starts at point 20.
        float shapeWidth = EditValueUtils.THUMB_WIDTH * 50f / Utils.s2ms(EditValueUtils.ITEM_TIME);
        int first = 0;
        float x = left;
        ArrayList<Float> arr = info.getWavePoints();
        Path path0 = new Path();
        Path path1 = new Path();
        path0.moveTo(x + SHRINK, centerY);
        path1.moveTo(x + SHRINK, centerY);
        // 每段路径包含的点数
        int gap = 500;
        int ms = info.getTrimStart() / 50;
        // j counts steps and i = speed × j + ms picks the point, so at speed 2 every second point
        // from the trim start is read while x still advances one shapeWidth per step; n counts
        // steps for the flush check.
        for (int i = ms, j = 0, n = 0; i < arr.size(); i = (int) (info.getSpeed() * (++j)) + ms, n++) {
            x += shapeWidth;
            // Points within SHRINK of the clip's left edge are skipped. Reaching within SHRINK of
            // the right edge ends the loop with x stepped back to the last drawn point, so the
            // closing segment lands there.
            if (x - SHRINK <= left) {
                continue;
            }
            if (x + SHRINK >= width + left) {
                x -= shapeWidth;
                break;
            }
            // The upper and lower outlines mirror each other around centerY, each half of the
            // sample value away from it.
            float pt0 = (centerY - arr.get(i) / 2f);
            float pt1 = (arr.get(i) / 2f + centerY);
            path0.lineTo(x, pt0);
            path1.lineTo(x, pt1);

            // Flushes at n = 500, 1000 and so on: both outlines are closed to the centerline,
            // joined and drawn. New paths then start at the current x on the centerline and rise
            // to the same two sample points, so the outline stays continuous.
            if (n / gap > first) {
                first++;
                path0.lineTo(x, centerY);
                path1.lineTo(x, centerY);
                path0.addPath(path1);
                canvas.drawPath(path0, mFramePaint);
                // 转移路径
                path0 = new Path();
                path1 = new Path();
                path0.moveTo(x, centerY);
                path1.moveTo(x, centerY);
                path0.lineTo(x, pt0);
                path1.lineTo(x, pt1);
            }
        }
        // Closes and draws whatever has accumulated since the last flush.
        path0.lineTo(x, centerY);
        path1.lineTo(x, centerY);
        path0.addPath(path1);
        canvas.drawPath(path0, mFramePaint);
    }

    private float getStart(float startTime) {
        return startTime / EditValueUtils.ITEM_TIME * EditValueUtils.THUMB_WIDTH + mWidthHalf;
    }

    @Override
    public void onGetPosition(int time) {
        if (getVisibility() == View.VISIBLE) {
            invalidate();
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener the view takes no touches, leaving them to the parent or to views
        // beneath it.
        if (null == mListener) {
            return false;
        }
        int action = event.getAction();
        if (event.getPointerCount() == 1) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mTime = System.currentTimeMillis();
                    mDownX = event.getX();
                    mDownY = event.getY();
                    mListener.onDown();
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A small movement within 1000 ms is still treated as a possible tap and
                    // consumed. Anything larger or slower sets the scroll view's intercept flag
                    // and returns false, so the drag goes to scrolling.
                    if (Math.abs(event.getX() - mDownX) <= 10 && Math.abs(event.getY() - mDownY) <= 10
                            && System.currentTimeMillis() - mTime <= 1000) {
                        invalidate();
                        return true;
                    }
                    // 移动过则交给滚动条处理
                    mListener.getScroll().setIntercept(true);
                    return false;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Both ACTION_UP and ACTION_CANCEL reach this branch, so performClick runs and
                    // a tap can be reported from either one.
                    performClick();
                    boolean range = false;
                    // 是否滚动过
                    float rx = Math.abs(mDownX - event.getX());
                    float ry = Math.abs(mDownY - event.getY());
                    // A click needs less than 10 pixels of movement on both axes, less than 500
                    // ms, and a down point inside the track band rather than the blank margins.
                    if (rx < 10 && ry < 10) {
                        long dt = System.currentTimeMillis() - mTime;
                        if (dt < 500) {
                            // 在执行点范围内
                            // 不算背景和图标
                            if (mDownX > mWidthHalf && mDownX < getWidth() - mWidthHalf) {
                                range = true;
                            }
                        }
                    }
                    if (range) {
                        mListener.onClick();
                    }
                    break;
            }
        } else {
            // Multi-touch events are not handled here.
            return false;
        }
        invalidate();
        return true;
    }

    public void setListener(OnAudioListener listener) {
        // Registering here is what makes onGetPosition redraw during preview; release is the
        // matching call that unregisters.
        mListener = listener;
        if (null != mListener) {
            mListener.registerPositionListener(this);
        }
    }
}
