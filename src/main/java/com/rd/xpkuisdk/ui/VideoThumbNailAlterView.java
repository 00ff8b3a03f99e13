/*
 * Draws a horizontal strip of video frame thumbnails. configureLayout sizes the strip from the
 * view width and the editor's duration, and layoutThumbs walks evenly spaced times, giving each
 * one a destination rectangle. loadThumb captures each frame on a four-thread pool. Each captured
 * bitmap is put into a time-keyed cache on the handler's thread, and a refresh message makes
 * onDraw paint every cached bitmap into its rectangle. configureLayout must run before
 * layoutThumbs, because the step, count, widths and editor all come from it.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpkuisdk.ResourceIds;
import com.rd.xpkuisdk.model.Segment;
import com.rd.xpkuisdk.model.ThumbInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 视频缩略图<br>
 * 普通版
 * 
 */
public class VideoThumbNailAlterView extends View {
    private ExecutorService executor;
    private int duration;
    private int pageCount;
    private int pageStep;
    private Paint paint = new Paint();
    /**
     * Capture time in ms of the trailing half thumbnail. It is -1 until configureLayout finds that
     * the duration leaves a remainder after dividing by pageStep, and layoutThumbs adds the half
     * thumbnail only when this value is positive.
     */
    private int lastOffset;
    private final String tag = "VideoThumbNailAlterView";
    /**
     * Keyed by capture time in ms. An entry with a null bitmap marks a capture that is queued or
     * has failed, which stops loadThumb from submitting it again.
     */
    private HashMap<Integer, ThumbInfo> thumbCache;
    private int[] viewSize;
    private int thumbWidth;
    private int thumbHeight;// 缩略图高度
    private EnhanceVideoEditor editor;
    private final int refreshMessage;
    private VideoObject videoObject;
    private final Handler handler;
    private boolean suspended;

    public VideoThumbNailAlterView(Context context, AttributeSet attrs,

    int defStyle) {
        super(context, attrs, defStyle);
        lastOffset = -1;
        thumbWidth = 90;
        viewSize = new int[2];
        thumbHeight = 160;
        refreshMessage = 10;
        suspended = false;
        // Runs on the thread that built the view, so captured bitmaps are stored and the view is
        // invalidated there. Message 10 is refreshMessage, and invalidate is skipped while
        // suspended is set.
        handler = new Handler() {
            @Override
            public final void handleMessage(Message msg) {
                switch (msg.what) {
                    case 10:
                        if (!suspended)
                            invalidate();
                        break;
                }
            }
        };
        executor = null;
        pageCount = 40;
        pageStep = 1;
        segments = new ArrayList<Segment>();
        paint.setColor(getResources().getColor(ResourceIds.ColorIds.thumbnailBorder));

        paint.setStyle(Paint.Style.STROKE);
  
        paint.setAntiAlias(true);
        thumbCache = new HashMap<Integer, ThumbInfo>();
    }

    public VideoThumbNailAlterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // Cache order is arbitrary, but the rectangles from layoutThumbs sit side by side without
        // overlapping, so draw order does not matter. Each bitmap is scaled whole into its
        // dstRect.
        for (Map.Entry<Integer, ThumbInfo> set : thumbCache.entrySet()) {
            ThumbInfo info = set.getValue();
            if (info != null && info.bitmap != null && !info.bitmap.isRecycled()) {
                canvas.drawBitmap(info.bitmap, null, info.dstRect, null);
            }
        }
    }

	/**
     * 根据视频编辑器和视频对象计算缩略图的布局尺寸<br>
     * 
     * @param isFullScreen
     * @param editor
     * @param videoObject
     * @return 宽和高
     */
    public final int[] configureLayout(boolean isFullScreen, EnhanceVideoEditor editor, VideoObject videoObject) {
        this.videoObject = videoObject;
        this.editor = editor;
        if (isFullScreen)
            thumbHeight = getResources().getDimensionPixelSize(
                    ResourceIds.DimenIds.thumbnailHeightFullScreen);
        else
            thumbHeight = getResources().getDimensionPixelSize(
                    ResourceIds.DimenIds.thumbnailHeight);

        int editorDuration = editor.getDuration();
        
        if (editorDuration < 5000)
            pageCount = 2;
        else if (editorDuration < 10000)
            pageCount = 8;
        else if (editorDuration < 60000)
            pageCount = editorDuration / 2000;
        else
            pageCount = 40;
        this.duration = editorDuration;
        // Thumbnails use a 9:16 portrait box; for example, a height of 160 px gives a width of 90
        // px.
        thumbWidth = thumbHeight*9/16;
        // The final count comes from the view width and replaces the duration tiers above. A 90 px
        // thumbnail in a 1000 px view gives 1000 / 90 + 1 = 12 thumbnails and a 1080 px strip.
        pageCount = getWidth() / thumbWidth + 1;
        viewSize[0] = thumbWidth * pageCount;
        pageStep = duration/pageCount;
        // A remainder appends a half-width thumbnail. For 31000 ms over 12 pages, pageStep is 2583
        // and the remainder is 4, so lastOffset = (int)(2583 * 11.9) = 30737 and the strip grows
        // by 45 px to 1125.
        if (duration % pageStep != 0) {
            lastOffset =  (int) (pageStep * (pageCount - 0.1));
            viewSize[0] = viewSize[0] + thumbWidth / 2;
        }
        viewSize[1] = thumbHeight;
        return viewSize;
    }

    /**
     * Lazily creates one fixed pool of four workers for all captures. onDetachedFromWindow shuts
     * it down and nulls it, so the next load builds a new pool.
     */
    private ExecutorService getExecutor() {
        if (executor == null) {
            synchronized (ExecutorService.class) {
                if (executor == null) {
                    executor = Executors.newFixedThreadPool(4);
                }
            }
        }
        return executor;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    private void putThumb(final Integer id, final Rect srcRect,
            final Rect dstRect, boolean cutStart, boolean cutEnd, Bitmap bitmap) {
        ThumbInfo info = new ThumbInfo(id, srcRect, dstRect, cutStart, cutEnd);
        info.bitmap = bitmap;
        thumbCache.put(id, info);
    }

    /**
     * 加载视频缩略图
     */
    public final void layoutThumbs() {
        // Places full slots left to right, each sampled at the middle of its pageStep interval. It
        // then adds either a half slot at the right edge or a last full slot at duration -
        // pageStep/2. Times that are already loaded only trigger a redraw.
        Rect lastRect = new Rect(0, 0, thumbWidth, thumbHeight);// 上一个尺寸
        Rect frameRect = new Rect(0, 0, thumbWidth, thumbHeight);
        int pos = 0;
        pos = pageStep / 2;
        loadThumb(pos, frameRect, new Rect(lastRect), true, false);// 左边第一个
        // Fills slots 1 to pageCount-2. The first and last slots are placed outside the loop so
        // they can carry the cutStart and cutEnd flags.
        for (int i = 1; i < pageCount - 1; i++) {
            lastRect = new Rect(lastRect.right, lastRect.top, lastRect.right
                    + thumbWidth, lastRect.bottom);
            pos += pageStep;
            loadThumb(pos, frameRect, lastRect, false, false);
        }
        // In the remainder case, one more full thumbnail fills slot pageCount-1. The half slot
        // then spans the last thumbWidth/2 pixels up to viewSize[0], using the left half of the
        // frame captured at lastOffset.
        if (lastOffset > 0) {
            pos = pos + pageStep;
            lastRect = new Rect(lastRect.right, lastRect.top, lastRect.right
                    + thumbWidth, lastRect.bottom);
            loadThumb(pos, frameRect, lastRect, false, false);
            int halfThumbWidth = thumbWidth / 2;
            Rect srcRect = new Rect(0, 0, halfThumbWidth, thumbHeight);

            lastRect = new Rect(viewSize[0] - halfThumbWidth, lastRect.top,
                    viewSize[0], lastRect.bottom);
            loadThumb(lastOffset, srcRect, lastRect, false, true);
        } else {
            lastRect = new Rect(lastRect.right, lastRect.top, lastRect.right
                    + thumbWidth, lastRect.bottom);
            loadThumb(duration - pageStep / 2, frameRect, lastRect, false, true);

        }
    }



    /**
     * Reserves the cache slot with a null bitmap before submitting, so a second call for the same
     * time does nothing while the capture is pending. On success, both the put and the refresh are
     * posted to the handler's thread; otherwise the bitmap is recycled.
     */
    private void loadThumb(final int index, final Rect srcRect,final Rect dstRect, boolean cutStart, boolean cutEnd) {
        ThumbInfo trs = thumbCache.get(index);
        Bitmap b = trs != null ? trs.bitmap : null;

        if (b != null) {
            handler.sendEmptyMessage(refreshMessage);
        } else if (thumbCache.get(index) == null) {
            putThumb(index, srcRect, dstRect,cutStart,cutEnd, b);
            getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap target = Bitmap.createBitmap(thumbWidth, thumbHeight,
                            Bitmap.Config.ARGB_8888);

                    if (editor != null && editor.captureFrame(index, target)) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                putThumb(index, srcRect, dstRect,cutStart,cutEnd, target);
                                handler.sendEmptyMessage(refreshMessage);
                            }
                        });

                    } else
                        target.recycle();
                }

            });
        }
    }

    private ArrayList<Segment> segments;

   
}
