/*
 * Draws a timeline strip of edit items over a horizontally scrolled track and turns taps on it
 * into selection callbacks. Each draw pulls item lists from the EditDataHandler given to
 * setParamHandler and maps every item's timeline start and end onto the width given to setWidth,
 * in proportion to the editing duration and offset by mStartX. In compact mode (neither deluxe nor
 * pad) each item gets a masked icon plus a bracket line, and overlapping icons are stacked. Each
 * icon's hit rectangle is stored in mRectFList. In deluxe or pad mode each category is drawn as a
 * coloured row of lines, with collage thumbnails in preview mode. onTouchEvent hands drags to the
 * listener's scroll view, and GestureDetector taps are checked against mRectFList to update mIndex
 * and mSelectType and notify the listener.
 */
package com.pelvovik.ui.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.handler.edit.EditDataHandler;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.GraffitiInfo;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.model.timedata.TimeDataInfo;
import com.pelvovik.utils.EditStaticCode;
import com.pelvovik.utils.EditValueUtils;
import com.pelvovik.utils.cache.ThumbNailCache;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.ArrayList;

/**
 * Only constructors taking an AttributeSet exist, so the view is built by layout inflation or with
 * explicit attributes.
 */
public class DataTimeLineView extends View {

    private boolean isDeluxe = true; //专业版
    private boolean isPad = true; //平板
    /**
     * init always replaces this default: 0 in compact mode, 4 raw pixels on pad, 4dp on deluxe.
     */
    private int INTERVAL_HEIGHT = 12;   //线间隔的高度

    private Paint mPaint; //画线用的
    private Paint mFramePaint; //画节点用的

    /**
     * Pixel x at which timeline time zero is drawn; every start and end position is offset by it,
     * and it also sets how much of mWidth is usable.
     */
    private int mStartX = 0;

    /**
     * Holds the icon most recently decoded in onDraw; the selected-item pass only replaces it when
     * its type test matches.
     */
    private Bitmap mBitmap;

    private Paint mBitmapPaint;

    /**
     * DST_IN keeps the pixels already in the layer only where the mask is opaque, so icons and
     * thumbnails take the shape of mPipBitmap.
     */
    private Xfermode mXfermode; //蒙版模式

    /**
     * Scratch rectangle reused on every draw; it is copied with new RectF before being kept in
     * mRectFList, because later items overwrite it.
     */
    private final RectF mRectF = new RectF();

    private boolean mHide = false;

    /**
     * Full pixel width of the timeline content; while it is 0, onDraw draws nothing.
     */
    private int mWidth = 0;

    private Bitmap mPipBitmap; //蒙版图
    /**
     * Only loaded for deluxe or pad; it is only used in the deluxe or pad branch of onDraw, so it
     * stays null in compact mode.
     */
    private Bitmap mPipUpBit; //画中画缩略图边框

    private EditDataHandler mParamHandler; //各个节点的数据

    /**
     * Tap targets. In compact mode slot i is the icon of item i of getAllTimeDataInfo and is
     * rebuilt every draw. In deluxe or pad mode the slots hold collage thumbnail rectangles,
     * counted over the collage items drawn on screen.
     */
    private final ArrayList<RectF> mRectFList = new ArrayList<>();
    private OnDataTimeLineListener mListener;

    /**
     * When true, onDraw writes mPromptText at the baseline and moves every row up one interval.
     */
    private boolean mIsCanvasPrompt = false;
    private Paint mPromptPaint;
    private String mPromptText;

    /**
     * Beat times in seconds on the edit timeline; onCaiDian clears and refills this list before
     * each music item's dots are drawn.
     */
    private ArrayList<Float> mTimeList = new ArrayList<>(); //音乐卡点
    /**
     * Touch-down position; a move of more than 10px from it on either axis counts as a drag.
     */
    private float mDownX;
    private float mDownY;

    private GestureDetector mGestureDetector;

    /**
     * Touch-down time; a gesture lasting more than 500ms counts as a drag even without movement.
     */
    private long mDownTime = 0;

    /**
     * Position of the selected item in getAllTimeDataInfo, or -1 for none; onDraw skips it in the
     * main pass and draws it last, on top.
     */
    private int mIndex = -1;
    /**
     * Type of the selected item; the pressed icon variant is used only when this matches the
     * selected item's own type.
     */
    private int mSelectType = -1;

    /**
     * Filled on each compact-mode tap with the index of every icon rectangle containing the tap
     * point, in list order.
     */
    private ArrayList<Integer> mHitIndexes = new ArrayList<>(); //记录点击位置命中的索引
    private boolean isSameLocation = false;  //判断点击位置是否包含当前选中项

    /**
     * Changes only the index. mSelectType is kept, so the pressed icon shows only if the new item
     * has the type stored before.
     */
    public void setIndex(int index) {
        mIndex = index;
        invalidate();
    }

    @Override
    public void setId(int id) {
        ArrayList<TimeDataInfo> allTimeDataInfo = mParamHandler.getAllTimeDataInfo();
        for (int i = 0; i < allTimeDataInfo.size(); i++) {
            TimeDataInfo data = allTimeDataInfo.get(i);
            if (data.getId() == id) {
                mIndex = i;
                mSelectType = data.getType();
                invalidate();
                return;
            }
        }
    }

    public DataTimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DataTimeLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Reads UI flags once; the mode chosen here fixes the layout used by onDraw and the tap
     * handling for the view's lifetime.
     */
    private void init(Context context) {
        isDeluxe = SdkEntry.getSdkService().getUIConfig().isDeluxe();
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        // The pad test runs after this, so pad wins when both flags are set: pad with deluxe gives
        // 4px, deluxe alone gives 4dp, neither gives 0.
        if (!isDeluxe && !isPad) {
            INTERVAL_HEIGHT = 0;
        }
        if (isPad) {
            INTERVAL_HEIGHT = 4;
        } else if (isDeluxe) {
            INTERVAL_HEIGHT = CoreUtils.dip2px(context, 4);
        }

        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            // On pad the longer screen side is used whatever the orientation; for example a
            // portrait screen uses heightPixels, so mStartX is half of the height minus the menu
            // width.
            if (CoreUtils.getMetrics().widthPixels < CoreUtils.getMetrics().heightPixels) {
                mStartX = (CoreUtils.getMetrics().heightPixels - EditValueUtils.EDIT_MENU_WIDTH) / 2;
            } else {
                mStartX = (CoreUtils.getMetrics().widthPixels - EditValueUtils.EDIT_MENU_WIDTH) / 2;
            }
        } else {
            // Phone layouts put time zero at half the screen width.
            mStartX = CoreUtils.getMetrics().widthPixels / 2;
        }
        mPromptText = context.getString(R.string.within_15_minutes);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // Line thickness is 1dp on pad or deluxe and a fixed 5 raw pixels in compact mode.
        if (isPad || isDeluxe) {
            mPaint.setStrokeWidth(CoreUtils.dip2px(context, 1));
        } else {
            mPaint.setStrokeWidth(5);
        }

        mFramePaint = new Paint();
        mFramePaint.setAntiAlias(true); // 抗锯齿
        mFramePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mFramePaint.setColor(ContextCompat.getColor(context, R.color.lu_yin));

        mBitmapPaint = new Paint();
        // This paint is passed as the saveLayer paint and used for every icon and mask draw; its
        // xfermode is set only briefly while a mask is drawn.
        mBitmapPaint.setColor(getResources().getColor(R.color.pad_bg_color));
        mBitmapPaint.setAntiAlias(true);
        // Created once and switched on and off on mBitmapPaint around each mask draw.
        mXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

        // Deluxe or pad uses a mask plus a frame bitmap for thumbnails; compact mode needs only
        // the mask for its icons.
        if (isDeluxe || isPad) {
            mPipBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_pip_thumb_pads);
            mPipUpBit = BitmapFactory.decodeResource(getResources(), R.drawable.ic_pip_thumb_pad);
        } else {
            mPipBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_pip_p);
        }
        // Tap detection is handed to the GestureDetector so a single tap is only reported once it
        // cannot become a double tap.
        mGestureDetector = new GestureDetector(context, new MyGestureDetector());

        mPromptPaint = new Paint();
        mPromptPaint.setAntiAlias(true);
        mPromptPaint.setColor(context.getResources().getColor(R.color.kk_tishi));
        // Text size is in raw pixels, not scaled by density.
        mPromptPaint.setTextSize(28);
    }

    /**
     * Does not redraw; the handler is first used on the next invalidate or tap, and onDraw returns
     * early while it is null.
     */
    public void setParamHandler(EditDataHandler mParamHandler) {
        this.mParamHandler = mParamHandler;
    }

    /**
     * While hidden, onDraw returns before drawing anything, including the prompt.
     */
    public void setHide(boolean hide) {
        mHide = hide;
        invalidate();
    }

    public void setPrompt(boolean isCanvasPrompt) {
        mIsCanvasPrompt = isCanvasPrompt;
        invalidate();
    }

    /**
     * Redraws at once, because positions depend on both mWidth and mStartX.
     */
    public void setWidth(int width) {
        this.mWidth = width;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mWidth == 0) {
            return;
        }
        if (mHide) {
            return;
        }
        if (mParamHandler == null) {
            return;
        }
        // Time maps linearly onto width, and drawing stops at maxW. For example, with mWidth 2000
        // and mStartX 500, the whole duration spans 1000px, maxW is 1500, and an item starting at
        // half the duration is drawn at x 1000.
        int maxW = mWidth - mStartX;
        int width = mWidth - mStartX * 2;
        int editingDuration = mParamHandler.getEditingVideoDuration();
        // The baseline y of the lowest row. Pad lifts it 8px more, and deluxe uses the full
        // height, overriding pad when both flags are set.
        int height = getHeight() - INTERVAL_HEIGHT; //linePaint高度
        if (isPad) {
            height = getHeight() - INTERVAL_HEIGHT - 8;
        }
        if (isDeluxe) {
            height = getHeight();
        }
        // The prompt takes the baseline, so every later row starts one interval higher.
        if (mIsCanvasPrompt) {
            canvas.drawText(mPromptText, mStartX, height, mPromptPaint);
            height -= INTERVAL_HEIGHT;
        }
        if (!isDeluxe && !isPad) {
            // Cleared so the rectangles match the current item list; stale slots from removed
            // items would otherwise stay clickable.
            mRectFList.clear();
            ArrayList<TimeDataInfo> allTimeDataInfo = mParamHandler.getAllTimeDataInfo();
            if (allTimeDataInfo != null && allTimeDataInfo.size() > 0) {
                for (int i = 0; i < allTimeDataInfo.size(); i++) {
                    TimeDataInfo dataInfo = allTimeDataInfo.get(i);
                    // Item start in pixels, using the same proportion as every other branch.
                    float start = mStartX + dataInfo.getTimelineStart() * 1.0f / editingDuration * width;
                    if (start < maxW) {
                        // An icon square with side height/2, centred on start and spanning 3/8 to
                        // 7/8 of height plus 12px. For example, with height 80 and start 300 the
                        // icon covers x 280–320 and y 42–82.
                        mRectF.set(start - height / 4f, height / 8f * 3 + 12, start + height / 4f, height / 8f * 7 + 12);
                        float centerX = mRectF.centerX();
                        float centerY = mRectF.centerY();
                        int overlaps = -1;
                        // Only icons placed earlier in this pass are counted, so the first item in
                        // the list always sits lowest.
                        for (int j = 0; j < mRectFList.size(); j++) {
                            RectF rectF = mRectFList.get(j);
                            if (Math.abs(rectF.centerX() - centerX) < 25 && Math.abs(rectF.centerY() - centerY) < 25) { //重叠数目
                                overlaps++;
                            }
                        }
                        // Each earlier icon whose centre lies within 25px of this one on both axes
                        // lifts this icon 10px, so stacked items stay clickable. overlaps starts at -1,
                        // so after two such neighbours it is 1, ++overlaps makes it 2, and the icon
                        // rises 20px.
                        mRectF.set(start - height / 4f, height / 8f * 3 - ++overlaps * 10 + 12, start + height / 4f, height / 8f * 7 - overlaps * 10 + 12);
                        // Slot i is added the first time and updated in place afterwards, so the
                        // tap code can map slot i back to list item i.
                        if (i >= mRectFList.size()) {
                            mRectFList.add(new RectF(mRectF));
                        } else {
                            mRectFList.get(i).set(mRectF);
                        }
                    }
                }
                // Runs backwards so earlier items are painted last and end up on top, in the same
                // order as their lift. It also stops once i reaches the number of stored
                // rectangles.
                for (int i = allTimeDataInfo.size() - 1; i >= 0 && i < allTimeDataInfo.size() && i < mRectFList.size(); i--) {
                    if (mIndex == i) {
                        continue;
                    }
                    TimeDataInfo dataInfo = allTimeDataInfo.get(i);
                    int type = dataInfo.getType();

                    float start = mStartX + dataInfo.getTimelineStart() * 1.0f / editingDuration * width;
                    float end = mStartX + dataInfo.getTimelineEnd() * 1.0f / editingDuration * width;

                    if (start < maxW) {
                        // Lines are clipped at maxW so nothing is drawn past the last visible
                        // time.
                        if (end > maxW) {
                            end = maxW;
                        }
                        // Icon and line colour come from the item type, following the labels in
                        // these comments; music items also draw their beat dots.
                        if (type == 5) { //画中画
                            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_pip_n);
                            mPaint.setColor(getResources().getColor(R.color.vemultitrack_pro_pip_light_color));
                        } else if (type == 3002 || type == 3001) { //字幕
                            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_text_n);
                            mPaint.setColor(getResources().getColor(R.color.vemultitrack_pro_text_light_color));
                        } else if (type == 31) {// 贴纸
                            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_sticker_n);
                            mPaint.setColor(getResources().getColor(R.color.vemultitrack_pro_sticker_light_color));
                        } else if (type == 32 || type == 33 || type == 34 || type == 300) {// 音乐
                            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_music_n);
                            mPaint.setColor(getResources().getColor(R.color.vemultitrack_pro_music_light_color));
                            // Beat dots are recomputed from the handler's music and audio lists
                            // each time a music item is drawn.
                            drawPoint(canvas); //音乐卡点
                        } else if (type == 6) {// 特效
                            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_effect_n);
                            mPaint.setColor(getResources().getColor(R.color.vemultitrack_pro_effect_light_color));
                        } else if (type == 16) { //视频粒子
                            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_particle_n);
                            mPaint.setColor(getResources().getColor(R.color.vemultitrack_pro_particle_light_color));
                        } else if (type == 7) {// 滤镜
                            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_filter_n);
                            mPaint.setColor(getResources().getColor(R.color.vemultitrack_pro_filter_light_color));
                        } else if (type == 9) {// 马赛克 / 高斯模糊
                            // For this type the data must be an MOInfo; its mask flag chooses
                            // between the mosaic and blur icons.
                            if (((MOInfo) dataInfo.getData()).isMask()) {
                                mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_mosaic_n);
                                mPaint.setColor(getResources().getColor(R.color.vemultitrack_pro_mosaic_light_color));
                            } else {
                                mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_gaussian_blur_n);
                                mPaint.setColor(getResources().getColor(R.color.vemultitrack_pro_gaussian_blur_light_color));
                            }
                        } else if (type == 999) {// 水印
                            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_watermark_n);
                            mPaint.setColor(getResources().getColor(R.color.vemultitrack_pro_watermark_light_color));
                        } else if (type == 12) { //涂鸦
                            // This type is split by data class; if neither class matches, the icon
                            // and colour left from the previous item are used.
                            if (dataInfo.getData() instanceof GraffitiInfo) {
                                mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_doodle_n);
                                mPaint.setColor(getResources().getColor(R.color.vemultitrack_pro_doodle_light_color));
                            } else if (dataInfo.getData() instanceof DoodleInfo) {
                                mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_graffiti_n);
                                mPaint.setColor(getResources().getColor(R.color.vemultitrack_pro_graffiti_light_color));
                            }
                        } else if (type == 35) { //时间调节
                            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_tiaojie_n);
                            mPaint.setColor(getResources().getColor(R.color.vemultitrack_pro_tiaojie_light_color));
                        }
                        // The icon is masked to the mask shape inside the stored, overlap-adjusted
                        // rectangle, then the item's bracket line is drawn.
                        drawBitmap(canvas, mBitmap, mPipBitmap, null, mRectFList.get(i), mBitmapPaint);
                        drawLine(canvas, start, height, end, height);
                    }
                }
                // The selected item is drawn last so it lies above all others. Its rectangle uses
                // a fixed +14 offset with no overlap lift, so it sits 2px lower than an unlifted
                // icon.
                if (mIndex != -1 && mIndex < mRectFList.size()) {
                    TimeDataInfo dataInfo = allTimeDataInfo.get(mIndex);
                    int type = dataInfo.getType();
                    float start = mStartX + dataInfo.getTimelineStart() * 1.0f / editingDuration * width;
                    mRectF.set(start - height / 4f, height / 8f * 3 + 14, start + height / 4f, height / 8f * 7 + 14);
                    // The selected item's line is always white, whatever its type.
                    mPaint.setColor(getResources().getColor(R.color.white));
                    if (type == 5) { //画中画
                        if (mSelectType == 5) {
                            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_pip_p);
                        }
                    } else if (type == 3002 || type == 3001) { //字幕
                        if (mSelectType == 3002 || mSelectType == 3001) {
                            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_text_p);
                        }
                    } else if (type == 31) {
                        if (mSelectType == 31) {
                            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_sticker_p);
                        }
                    } else if (type == 32 || type == 33 || type == 34 || type == 300) {
                        if (mSelectType == 32 || mSelectType == 33 || mSelectType == 34 || mSelectType == 300) {
                            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_music_p);
                        }
                    } else if (type == 6) {
                        if (mSelectType == 6) {
                            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_effect_p);
                        }
                    } else if (type == 16) {
                        if (mSelectType == 16) {
                            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_particle_p);
                        }
                    } else if (type == 7) {
                        if (mSelectType == 7) {
                            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_filter_p);
                        }
                    } else if (type == 9) {
                        if (mSelectType == 9) {
                            if (((MOInfo) dataInfo.getData()).isMask()) {
                                mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_mosaic_p);
                            } else {
                                mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_gaussian_blur_p);
                            }
                        }
                    } else if (type == 999) {
                        if (mSelectType == 999) {
                            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_watermark_p);
                        }
                    } else if (type == 12) { //涂鸦
                        if (mSelectType == 12) {
                            if (dataInfo.getData() instanceof GraffitiInfo) {
                                mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_doodle_p);
                            } else if (dataInfo.getData() instanceof DoodleInfo) {
                                mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_graffiti_p);
                            }
                        }
                    } else if (type == 35) { //时间调节
                        if (mSelectType == 35) {
                            mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_time_tiaojie_p);
                        }
                    }
                    drawBitmap(canvas, mBitmap, mPipBitmap, null, mRectF, mBitmapPaint);
                    // A single vertical tick from two thirds of the stroke width below the
                    // baseline up to 16px above it, instead of the full bracket.
                    canvas.drawLine(start, height + (mPaint.getStrokeWidth() / 3 * 2), start, height - 16, mPaint);
                }
                // The list fetched from the handler is emptied after drawing; setId and taps fetch
                // it again with getAllTimeDataInfo.
                allTimeDataInfo.clear();
            }
        } else {
            // Row layout: each category is one horizontal row, and rows climb by INTERVAL_HEIGHT
            // from the baseline. The category being edited is left out, so it is not drawn twice.
            int editMode = mParamHandler.getEditMode();
            // The mosaic, effect, filter and particle rows are drawn only on pad without deluxe.
            if (!isDeluxe) {
                // The mosaic row sits on the baseline itself, without moving up first.
                if (editMode != EditStaticCode.MODE_MOSAIC) {
                    //马赛克数据
                    ArrayList<TimeDataInfo> maskData = mParamHandler.getMaskTimeData();
                    if (maskData != null && maskData.size() > 0) {
                        // The first entry's colour is used for the whole row.
                        mPaint.setColor(maskData.get(0).getColor());
                        for (TimeDataInfo data : maskData) {
                            float start = mStartX + data.getTimelineStart() * 1.0f / editingDuration * width;
                            float end = mStartX + data.getTimelineEnd() * 1.0f / editingDuration * width;
                            if (start < maxW) {
                                if (end > maxW) {
                                    end = maxW;
                                }
                                canvas.drawLine(start, height, end, height, mPaint);
                            }
                        }
                        maskData.clear();
                    }
                }
                // Unlike the rows below, the effect, filter and particle rows move up even when
                // they have no data. For example, outside all three modes with empty lists the
                // baseline still rises by three intervals.
                if (editMode != EditStaticCode.MODE_EFFECT) { //编辑模块为特效编辑时 屏蔽模块
                    height -= INTERVAL_HEIGHT;

                    ArrayList<TimeDataInfo> effectData = mParamHandler.getEffectTimeData(false);
                    if (effectData != null && effectData.size() > 0) {
                        mPaint.setColor(effectData.get(0).getColor());
                        for (TimeDataInfo data : effectData) {
                            float start = mStartX + data.getTimelineStart() * 1.0f / editingDuration * width;
                            float end = mStartX + data.getTimelineEnd() * 1.0f / editingDuration * width;
                            if (start < maxW) {
                                if (end > maxW) {
                                    end = maxW;
                                }
                                canvas.drawLine(start, height, end, height, mPaint);
                            }
                        }
                        effectData.clear();
                    }
                }
                if (editMode != EditStaticCode.MODE_FILTER) {//编辑模块为滤镜编辑时 屏蔽模块
                    height -= INTERVAL_HEIGHT;
                    //滤镜数据
                    ArrayList<TimeDataInfo> filterData = mParamHandler.getFilterTimeData();
                    if (filterData != null && filterData.size() > 0) {
                        mPaint.setColor(filterData.get(0).getColor());
                        for (TimeDataInfo data : filterData) {
                            float start = mStartX + data.getTimelineStart() * 1.0f / editingDuration * width;
                            float end = mStartX + data.getTimelineEnd() * 1.0f / editingDuration * width;
                            if (start < maxW) {
                                if (end > maxW) {
                                    end = maxW;
                                }
                                canvas.drawLine(start, height, end, height, mPaint);
                            }
                        }
                        filterData.clear();
                    }
                }
                if (editMode != EditStaticCode.MODE_PARTICLE) {//编辑模块为粒子编辑时 屏蔽模块
                    height -= INTERVAL_HEIGHT;

                    ArrayList<TimeDataInfo> particleData = mParamHandler.getParticleTimeData();
                    if (particleData != null && particleData.size() > 0) {
                        mPaint.setColor(particleData.get(0).getColor());
                        for (TimeDataInfo data : particleData) {
                            float start = mStartX + data.getTimelineStart() * 1.0f / editingDuration * width;
                            float end = mStartX + data.getTimelineEnd() * 1.0f / editingDuration * width;
                            if (start < maxW) {
                                if (end > maxW) {
                                    end = maxW;
                                }
                                canvas.drawLine(start, height, end, height, mPaint);
                            }
                        }
                        particleData.clear();
                    }
                }
            }
            //涂鸦数据
            if (editMode != EditStaticCode.MODE_DOODLE) {
                ArrayList<TimeDataInfo> drawData = mParamHandler.getGraffitiTimeData();
                if (drawData != null && drawData.size() > 0) {
                    height -= INTERVAL_HEIGHT;
                    mPaint.setColor(drawData.get(0).getColor());
                    for (TimeDataInfo data : drawData) {
                        float start = mStartX + data.getTimelineStart() * 1.0f / editingDuration * width;
                        float end = mStartX + data.getTimelineEnd() * 1.0f / editingDuration * width;
                        if (start < maxW) {
                            if (end > maxW) {
                                end = maxW;
                            }
                            canvas.drawLine(start, height, end, height, mPaint);
                        }
                    }
                    drawData.clear();
                }
            }
            if (editMode != EditStaticCode.MODE_TEXT_STICKER) {
                //贴纸数据
                ArrayList<TimeDataInfo> stickerData = mParamHandler.getStickerTimeData();
                if (stickerData != null && stickerData.size() > 0) {
                    height -= INTERVAL_HEIGHT;
                    mPaint.setColor(stickerData.get(0).getColor());
                    for (TimeDataInfo data : stickerData) {
                        float start = mStartX + data.getTimelineStart() * 1.0f / editingDuration * width;
                        float end = mStartX + data.getTimelineEnd() * 1.0f / editingDuration * width;
                        if (start < maxW) {
                            if (end > maxW) {
                                end = maxW;
                            }
                            canvas.drawLine(start, height, end, height, mPaint);
                        }
                    }
                    stickerData.clear();
                }

                //字幕数据
                if(mParamHandler.getWordTimeData().size()>0||mParamHandler.getWordTemplateTimeData().size()>0||mParamHandler.getWordNewTimeData().size()>0){
                    height -= INTERVAL_HEIGHT;
                }
                ArrayList<TimeDataInfo> wordData = mParamHandler.getWordTimeData();
                if (wordData != null && wordData.size() > 0) {
                    mPaint.setColor(wordData.get(0).getColor());
                    for (TimeDataInfo data : wordData) {
                        float start = mStartX + data.getTimelineStart() * 1.0f / editingDuration * width;
                        float end = mStartX + data.getTimelineEnd() * 1.0f / editingDuration * width;
                        if (start < maxW) {
                            if (end > maxW) {
                                end = maxW;
                            }
                            canvas.drawLine(start, height, end, height, mPaint);
                        }
                    }
                    wordData.clear();
                }

                ArrayList<TimeDataInfo> wordTemplateData = mParamHandler.getWordTemplateTimeData();
                if (wordTemplateData != null && wordTemplateData.size() > 0) {
                    mPaint.setColor(wordTemplateData.get(0).getColor());
                    for (TimeDataInfo data : wordTemplateData) {
                        float start = mStartX + data.getTimelineStart() * 1.0f / editingDuration * width;
                        float end = mStartX + data.getTimelineEnd() * 1.0f / editingDuration * width;
                        if (start < maxW) {
                            if (end > maxW) {
                                end = maxW;
                            }
                            canvas.drawLine(start, height, end, height, mPaint);
                        }
                    }
                    wordTemplateData.clear();
                }
                ArrayList<TimeDataInfo> wordNewData = mParamHandler.getWordNewTimeData();
                if (wordNewData != null && wordNewData.size() > 0) {
                    mPaint.setColor(wordNewData.get(0).getColor());
                    for (TimeDataInfo data : wordNewData) {
                        float start = mStartX + data.getTimelineStart() * 1.0f / editingDuration * width;
                        float end = mStartX + data.getTimelineEnd() * 1.0f / editingDuration * width;
                        if (start < maxW) {
                            if (end > maxW) {
                                end = maxW;
                            }
                            canvas.drawLine(start, height, end, height, mPaint);
                        }
                    }
                    wordNewData.clear();
                }
            }else {
                height -= INTERVAL_HEIGHT;
            }
            //画中画
            if (editMode != EditStaticCode.MODE_PIP) {
                ArrayList<TimeDataInfo> pipData = mParamHandler.getCollageTimeData();
                if (pipData != null && pipData.size() > 0) {
                    height -= INTERVAL_HEIGHT;
                    mPaint.setColor(pipData.get(0).getColor());
                    // Counts the collage items drawn on screen; it picks the mRectFList slot that
                    // taps later pair with the same position in getCollageTimeData.
                    int index = 0;
                    for (TimeDataInfo data : pipData) {
                        float start = mStartX + data.getTimelineStart() * 1.0f / editingDuration * width;
                        float end = mStartX + data.getTimelineEnd() * 1.0f / editingDuration * width;
                        if (start < maxW) {
                            if (end > maxW) {
                                end = maxW;
                            }
                            canvas.drawLine(start, height, end, height, mPaint);
                            // Thumbnails are only drawn in preview mode; in other modes the
                            // collage row is just lines and no tap rectangles are updated.
                            if (editMode == EditStaticCode.MODE_PREVIEW) {
                                CollageInfo info = mParamHandler.getCollageInfo(data.getIndex());
                                if (info != null) {
                                    ArrayList<Integer> times = info.getTime();
                                    if (times != null) {
                                        // 只绘制第一张可用的缩略图
                                        for (Integer time : times) {
                                            // Walks the item's thumbnail times and draws the first
                                            // cached bitmap that is not recycled, then breaks, so
                                            // at most one thumbnail appears per item.
                                            Bitmap bit = ThumbNailCache.getInstance().getCache(info.getKey(time));
                                            if (bit != null && !bit.isRecycled()) {
                                                // The thumbnail box takes its size from the frame
                                                // bitmap, narrowed by 4px on each side and ending
                                                // 10px above the row line.
                                                mRectF.set(start - mPipUpBit.getWidth() / 2 + 4, height - mPipUpBit.getHeight(), start + mPipUpBit.getWidth() / 2 - 4, height - 10);
                                                if (index >= mRectFList.size()) {
                                                    mRectFList.add(new RectF(mRectF));
                                                } else {
                                                    mRectFList.get(index).set(mRectF);
                                                }
                                                canvas.drawLine(start, height+mPaint.getStrokeWidth()/2f, start, height - 8, mPaint);
                                                // An offscreen layer keeps DST_IN limited to the
                                                // thumbnail, so pixels already on the canvas are not
                                                // masked; restoreToCount composites the result.
                                                int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), mBitmapPaint, Canvas.ALL_SAVE_FLAG);
                                                canvas.drawBitmap(bit,null,mRectF,mBitmapPaint);
                                                mBitmapPaint.setXfermode(mXfermode);
                                                canvas.drawBitmap(mPipBitmap, null, mRectF, mBitmapPaint);
                                                mBitmapPaint.setXfermode(null);
                                                canvas.restoreToCount(saveCount);
                                                // The frame is drawn after the layer is restored, so
                                                // the mask does not cut it.
                                                canvas.drawBitmap(mPipUpBit, null, mRectF, mBitmapPaint);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                            // Advances for every on-screen item, whether or not a thumbnail was
                            // found.
                            index++;
                        }
                    }
                    pipData.clear();
                }
            }

        }
    }

    /**
     * Replaces the list object; onCaiDian then clears and refills this list the next time a music
     * item is drawn.
     */
    public void setTimeList(ArrayList<Float> timeList) {
        this.mTimeList = timeList;
    }

    /**
     * 收集配乐和配音在裁剪范围内的卡点时间（秒）
     */

    private void onCaiDian() {
        mTimeList.clear();
        ArrayList<SoundInfo> musicInfoArrayList;
        ArrayList<SoundInfo> audios;
        musicInfoArrayList = mParamHandler.getMusicInfoList();
        audios = mParamHandler.getAudios();
        for (int j = 0; j < musicInfoArrayList.size(); j++) {
            ArrayList<Float> beatList = musicInfoArrayList.get(j).getBeatList();
            for (int i = 0; i < beatList.size(); i++) {
                // For example, with trimStart 2000, trimEnd 10000 and start 5000, a beat at 3.0s
                // is kept and placed at 3.0 + 3.0 = 6.0s; a beat at 1.5s is dropped.
                if (beatList.get(i) >= (musicInfoArrayList.get(j).getTrimStart() / 1000f) && beatList.get(i) <= (musicInfoArrayList.get(j).getTrimEnd() / 1000f)) {
                    mTimeList.add(beatList.get(i) + (musicInfoArrayList.get(j).getStart() - musicInfoArrayList.get(j).getTrimStart()) / 1000f);
                }
            }
        }
        // Voice-over audio gets the same trim filter and shift as the music list.
        for (int j = 0; j < audios.size(); j++) {
            ArrayList<Float> beatList = audios.get(j).getBeatList();
            for (int i = 0; i < beatList.size(); i++) {
                if (beatList.get(i) >= (audios.get(j).getTrimStart() / 1000f) && beatList.get(i) <= (audios.get(j).getTrimEnd() / 1000f)) {
                    mTimeList.add(beatList.get(i) + (audios.get(j).getStart() - audios.get(j).getTrimStart()) / 1000f);
                }
            }
        }
    }

    /**
     * Draws each beat as a dot of radius 6, 10px above the view's bottom, in the frame paint
     * colour; it does nothing when there are no beats.
     */
    private void drawPoint(Canvas canvas) {
        onCaiDian();
        if (mTimeList.size() <= 0) return;
        for (int i = 0; i < mTimeList.size(); i++) {
            float toCX = getStart(mTimeList.get(i));
            canvas.drawCircle(toCX, getHeight() - 10, 6, mFramePaint);
        }
    }

    /**
     * Uses the thumbnail-track scale (ITEM_TIME per THUMB_WIDTH), not the editingDuration-to-width
     * scale of onDraw. For example, a time of 2 × ITEM_TIME lands 2 × THUMB_WIDTH right of
     * mStartX.
     */
    private float getStart(float start) {
        return start / EditValueUtils.ITEM_TIME * EditValueUtils.THUMB_WIDTH + mStartX;
    }

    /**
     * Draws bitmap into an offscreen layer, then draws bitmap2 with DST_IN so only the parts of
     * bitmap under bitmap2's opaque pixels remain. A null rect means the whole source bitmap; the
     * xfermode is always set on mBitmapPaint, which every caller passes as paint.
     */
    private void drawBitmap(Canvas canvas, Bitmap bitmap, Bitmap bitmap2, Rect rect, RectF rectF, Paint paint) {
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), paint, Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(bitmap, rect, rectF, paint);
        mBitmapPaint.setXfermode(mXfermode);
        canvas.drawBitmap(bitmap2, rect, rectF, mBitmapPaint);
        mBitmapPaint.setXfermode(null);
        canvas.restoreToCount(saveCount);
    }

    /**
     * Callers pass the row height as both y values. The result is a tick from the baseline up to
     * 16px above it at startX, plus a bar 8px above the baseline from startX to endX.
     */
    private void drawLine(Canvas canvas, float startX, float startY, float endX, float endY) {
        canvas.drawLine(startX, startY, startX, endY - 16, mPaint);
        canvas.drawLine(startX, endY - 8, endX, endY - 8, mPaint);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mListener == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownTime = System.currentTimeMillis();
            mDownX = event.getX();
            mDownY = event.getY();
            // Reset on every touch-down so a tap from an earlier gesture is not counted.
            isSingleTapConfirmed = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (Math.abs(event.getX() - mDownX) > 10 || Math.abs(event.getY() - mDownY) > 10 || System.currentTimeMillis() - mDownTime > 500) {
                mListener.getScroll().setIntercept(true);
                return true;
            }
        }

        return mGestureDetector.onTouchEvent(event);
    }

    public void setListener(OnDataTimeLineListener listener) {
        this.mListener = listener;
    }

    private boolean isSingleTapConfirmed = false;

    public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }


        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            isSingleTapConfirmed = true;
            mHitIndexes.clear();
            boolean isClick = false;
            // Here a hit calls onClickPIP with the collage item at the same position, and a miss
            // calls onClick. mIndex and mSelectType stay unchanged, but the view is still redrawn.
            if (isDeluxe || isPad) {
                isClick = true;
                ArrayList<TimeDataInfo> collageInfos = mParamHandler.getCollageTimeData();
                for (int i = 0; i < collageInfos.size() && i < mRectFList.size(); i++) {
                    if (mRectFList.get(i).contains(event.getX(), event.getY())) {
                        mListener.onClickPIP(collageInfos.get(i));
                        isClick = false;
                        break;
                    }
                }
                if (isClick) {
                    mListener.onClick();
                }
                return true;
            } else {
                // Every matching rectangle is recorded, not just the first, so taps on stacked
                // icons can cycle through them.
                ArrayList<TimeDataInfo> collageInfos = mParamHandler.getAllTimeDataInfo();
                float x = event.getX();
                float y = event.getY();
                for (int i = 0; i < collageInfos.size() && i < mRectFList.size(); i++) {
                    if (mRectFList.get(i).contains(x, y)) mHitIndexes.add(i);
                }
                if (mHitIndexes.size() > 0) {
                    // A single hit selects that item directly.
                    if(mHitIndexes.size()==1){
                        mIndex = mHitIndexes.get(0);
                        mListener.onClickPIP(collageInfos.get(mIndex));
                        mSelectType = collageInfos.get(mIndex).getType();
                    }else {
                        // Checks whether the current selection is among the hits; the flag ends
                        // true only if a match was found before the loop finished.
                        for (int j = 0; j < mHitIndexes.size(); j++) {
                            if (mIndex == mHitIndexes.get(j)) {
                                isSameLocation = true;
                                break;
                            } else {
                                isSameLocation = false;
                            }
                        }
                        // Repeated taps on a stack cycle through it. For example, with hits [2, 5,
                        // 7], selection 5 moves to 7, and selection 7 wraps to 2.
                        if (isSameLocation) {
                            // 重叠位置再次点击时切换到下一个，最后一个之后回到第一个
                            for (int j = 0; j < mHitIndexes.size(); j++) {
                                if (mIndex == mHitIndexes.get(j)) {
                                    int next;
                                    if (j == mHitIndexes.size()-1) {
                                        next = -1;
                                    } else {
                                        next = j;
                                    }
                                    mIndex = mHitIndexes.get(next + 1);
                                    mListener.onClickPIP(collageInfos.get(mIndex));
                                    mSelectType = collageInfos.get(mIndex).getType();
                                    break;
                                }
                            }
                        } else {
                            // A stack that does not hold the current selection always starts with
                            // the lowest index hit.
                            mIndex = mHitIndexes.get(0);
                            mListener.onClickPIP(collageInfos.get(mIndex));
                            mSelectType = collageInfos.get(mIndex).getType();
                        }
                    }

                } else {
                    // A tap that hits no icon clears the selection below and reports a plain
                    // click.
                    isClick = true;
                }
            }
            if (isClick) {
                // Both fields go back to -1, so the next draw shows no selected item.
                mSelectType = mIndex = -1;
                mListener.onClick();
            }
            // Redraws so the new or cleared selection shows at once.
            invalidate();
            return true;
        }
    }

    /**
     * onClick reports a tap on empty space, onClickPIP reports the item whose rectangle was hit,
     * and getScroll supplies the scroll view that takes over drags.
     */
    public interface OnDataTimeLineListener {

        void onClick();

        void onClickPIP(TimeDataInfo info);

        ThumbHorizontalScrollView getScroll();
    }
}
