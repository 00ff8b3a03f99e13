/*
 * Shows a video's thumbnail strip and lets the user split it into segments separated by fixed
 * pixel gaps, with time markers drawn as circles. configureLayout sizes the strip from the
 * editor's duration and the video's aspect ratio, and loadThumbs requests one frame capture per
 * slot on a worker pool. Captured bitmaps land in a time-keyed cache whose keys the segment slices
 * reference. splitSegment and removeSegment rearrange segments, slices and markers in both pixels
 * and timeline ms, and onDraw paints either the slices or, before any split, the whole cache.
 * clear releases the editor under a write lock that guards the capture workers' reads.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.VideoObject;
import com.rd.xpkuisdk.ResourceIds;
import com.rd.xpkuisdk.utils.Dimens;
import com.rd.xpkuisdk.model.Segment;
import com.rd.xpkuisdk.model.ThumbInfo;
import com.rd.xpkuisdk.model.ThumbSlice;
import com.rd.xpkuisdk.model.TimeMarker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 视频缩略图<br>
 * 剪辑的预览
 * 
 */
public class VideoThumbNailView extends View {
    /**
     * Pixel gap inserted between segments at each split and removed together with a segment.
     * getGap returns the same 40.
     */
    private int gapWidth = 4 * 10;
    /**
     * Pixels trimmed from the top and bottom of every drawn slice, and from a slice's cut sides,
     * so the segment border drawn underneath stays visible.
     */
    private int insetPadding = 2;
    private ExecutorService executor;
    private Paint borderPaint = new Paint();;

    private int duration;
    private int pageCount;
    private int pageStep;
    private Rect tmpRect = new Rect();
    private final String logTag = "videothumbNailView";
    /**
     * Keyed by capture time in ms, and ThumbSlice ids refer back to these keys. A null bitmap
     * marks a capture that is still queued or has failed.
     */
    private HashMap<Integer, ThumbInfo> thumbCache;
    private ArrayList<TimeMarker> markers;
    private int[] timePoints;// 时间刻度

    private Paint textPaint = new Paint();
    private int[] size;
    private int thumbWidth;
    private EnhanceVideoEditor videoEditor;
    /**
     * Capture workers take the read lock around captureFrame, and clear takes the write lock to
     * release the editor. This makes the release wait for any capture in progress.
     */
    private final ReentrantReadWriteLock editorLock = new ReentrantReadWriteLock();
    private final int refreshMessage;
    private VideoObject videoObject;
    private Segment selectedSegment;
    private final Handler handler;
    /**
     * Set for the duration of onDraw and checked by the refresh handler before it invalidates.
     */
    private boolean drawing;
    private int markerRadius;

    public VideoThumbNailView(Context context, AttributeSet attrs,

    int defStyle) {
        super(context, attrs, defStyle);
        markers = new ArrayList<TimeMarker>();
        lastPageWidth = -1;
        size = new int[2];
        thumbWidth = Dimens.THUMB_WIDTH;
        thumbHeight = Dimens.THUMB_HEIGHT;
        refreshMessage = 10;
        drawing = false;
        // Runs on the thread that built the view; message 10 is refreshMessage.
        handler = new Handler() {
            @Override
            public final void handleMessage(Message msg) {
                switch (msg.what) {
                    case 10:
                        if (!drawing)
                            invalidate();
                        break;
                }
            }
        };
        executor = null;
        pageCount = 40;
        pageStep = 0;
        segments = new ArrayList<Segment>();
        borderPaint.setColor(getResources().getColor(ResourceIds.ColorIds.thumbnailBorder));

        borderPaint.setStyle(Paint.Style.STROKE);
  
        borderPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setColor(getResources().getColor(ResourceIds.ColorIds.marker));
        markerRadius = getResources().getDimensionPixelSize(
                ResourceIds.DimenIds.markerRadius);
        thumbCache = new HashMap<Integer, ThumbInfo>();
    }

    public VideoThumbNailView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /** 剪辑片段 */
    private ArrayList<Segment> segments;

    /**
     * 获取全部片段
     */
    public final ArrayList<Segment> getSegments() {
        return segments;
    }

    /**
     * Takes a segment out and closes the hole it leaves. Every segment starting at or after its
     * end moves left by its width plus gapWidth and back in time by its length. For example,
     * removing a 200 px segment spanning 0–4000 ms moves a following 4000–10000 ms segment 240 px
     * left and makes it 0–6000 ms.
     */
    public final void removeSegment(Segment segment) {
        segments.remove(segment);
        int firstOffset = segment.getRect().width() + gapWidth;
        for (int i = 0; i < segments.size(); i++) {
            Segment item = segments.get(i);
            if (item.getStart() >= segment.getEnd()) {
                item.getRect().offset(-firstOffset, 0);
                for (int j = 0; j < item.getThumbs().size(); j++) {
                    ThumbSlice slice = item.getThumbs().get(j);
                    slice.dstRect.offset(-firstOffset, 0);
                }
                item.setStart(item.getStart() - segment.getLength());
                item.setEnd(item.getEnd() - segment.getLength());
            }
        }
        // Bitmaps are released only for slices with neither cut flag. Pieces produced by a split
        // keep a cut flag and share their id with the piece in the neighbouring segment, so those
        // bitmaps stay cached.
        for (int i = 0; i < segment.getThumbs().size(); i++) {
            ThumbSlice slice = segment.getThumbs().get(i);
            if (slice != null && !slice.cutStart && !slice.cutEnd) {
                ThumbInfo info = thumbCache.remove(slice.id);
                if (info != null) {
                    info.recycle();
                }
            }

        }
        this.setSelected(null);
        // Steps i back after each removal so the element shifted into slot i is not skipped.
        // Markers in the removed span [start, end) are dropped.
        for (int i = 0; i < markers.size(); i++) {
            TimeMarker marker = markers.get(i);
            if (segment.getStart() <= marker.getTime()
                    && marker.getTime() < segment.getEnd()) {
                markers.remove(i);
                i--;
            }
        }
        int count = markers.size();
        // Later markers shift by the same pixel offset and ms length as the later segments above.
        for (int i = 0; i < count; i++) {
            TimeMarker marker = markers.get(i);
            if (marker.getTime() >= segment.getEnd()) {
                marker.getPoint().offset(-firstOffset, 0);
                marker.setTime(marker.getTime() - segment.getLength());
            }
        }

    }

    public final void setSelected(Segment segment) {
        selectedSegment = segment;
        this.invalidate();
    }

    public final Segment getSelected() {
        return selectedSegment;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawing = true;
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // When segments exist, the strip is drawn from their slices. Before any split, the cache
        // is drawn directly, with each bitmap scaled whole into its rectangle.
        boolean cutVideo = segments != null && segments.size() > 0;
        // 绘制边框
        if (cutVideo) {
            for (Segment item : segments) {
                // The selected segment is skipped in both the border pass and the image pass, so
                // it shows as a blank area.
                if (selectedSegment == item)
                    continue;
                Rect borderRect = item.getRect();
                canvas.drawRect(
                        new Rect(borderRect.left + 1, borderRect.top + 1,
                                borderRect.right - 1, borderRect.bottom - 1),
                        borderPaint);
            }
        }
        // 绘制图片
        if (cutVideo) {
            for (Segment item : segments) {
                if (selectedSegment == item)
                    continue;
                ArrayList<ThumbSlice> slices = item.getThumbs();
                int count = slices.size();
                for (int i = 0; i < count; i++) {
                    ThumbSlice slice = slices.get(i);
                    Bitmap b = getThumb(slice.id);

                    // Pending or recycled thumbnails are skipped, and their slot stays empty until
                    // a later refresh.
                    if (b != null && !b.isRecycled()) {
                        int inset = 0;
                        int left = slice.dstRect.left;
                        int top = slice.dstRect.top + insetPadding;
                        int right = slice.dstRect.right;
                        int bottom = slice.dstRect.bottom - insetPadding;
                        boolean overall = true;
                        int srcLeft = slice.srcRect.left;
                        int srcRight = slice.srcRect.right;
                        // A cut edge trims insetPadding from both the destination and the source
                        // on that side, which keeps the scale unchanged. For example, a cutStart
                        // slice with source [0,50] and destination [150,200] draws source [2,50]
                        // into [152,200].
                        if (slice.cutStart) {
                            overall = false;
                            inset = insetPadding;
                            left = slice.dstRect.left + inset;
                            srcLeft += inset;
                        }

                        if (slice.cutEnd) {
                            right -= insetPadding;
                            srcRight -= insetPadding;
                            overall = false;
                        }
                        tmpRect.set(left, top, right, bottom);
                        // An uncut slice draws the whole bitmap into its slightly shorter
                        // rectangle. A cut slice draws only its source window, which is also
                        // trimmed at top and bottom.
                        if (overall)
                            canvas.drawBitmap(b, null, tmpRect, null);
                        else {
                            Rect rect = new Rect(srcLeft, slice.srcRect.top
                                    + insetPadding, srcRight,
                                    slice.srcRect.bottom - insetPadding);

                            canvas.drawBitmap(b, rect, tmpRect, null);
                        }
                    }
                }

            }
        } else {
            for (Map.Entry<Integer, ThumbInfo> set : thumbCache.entrySet()) {
                ThumbInfo info = set.getValue();
                if (info != null && info.bitmap != null
                        && !info.bitmap.isRecycled()) {
                    canvas.drawBitmap(info.bitmap, null, info.dstRect, null);
                }
            }
        }

        if (markers != null) {
            int count = markers.size();
            textPaint.setTextSize(40.0F);
            for (int i = 0; i < count; i++) {
                TimeMarker marker = markers.get(i);
                final Point point = markers.get(i).getPoint();

                // Markers within the selected segment's inclusive start–end range are hidden along
                // with the segment.
                if (selectedSegment == null
                        || (selectedSegment.getStart() > marker.getTime() || marker
                                .getTime() > selectedSegment.getEnd())) {
                    canvas.drawCircle(point.x, point.y, markerRadius, textPaint);
                }

            }

        }
        drawing = false;

    }

    /**
     * 标记点集合
     * 
     * @param timePoints
     */
    public final void setTimePoints(int[] timePoints) {
        // Rebuilds the markers from scratch, placing each time linearly along the full strip width
        // at mid-height. It needs duration and size from configureLayout. For 5000 ms in a 20000
        // ms video on a 1000 px strip, x = 250.
        this.timePoints = timePoints;
        markers.clear();
        if (this.timePoints != null) {
            int len = this.timePoints.length;
            for (int i = 0; i < len; i++) {
                int y = thumbHeight / 2;// 居中时间点
                double width = size[0];

                int x = (int) ((this.timePoints[i] + 0.0) / duration * width);
                markers.add(new TimeMarker(this.timePoints[i],new Point(x, y)));
            }

        }
    }

    /**
     * 根据视频编辑器和视频对象计算缩略图的布局尺寸<br>
     * 
     * @param editor
     * @param videoObject
     * @return 宽和高
     */
    public final int[] configureLayout(EnhanceVideoEditor editor, VideoObject videoObject) {
        this.videoObject = videoObject;
        this.videoEditor = editor;
        
        int editorDuration = editor.getDuration();
        
        // Count tiers: under 5 s gives 2 thumbnails, under 10 s gives 8, under 60 s gives one per
        // 2 s (30000 ms gives 15), and anything longer gives 40. Duration must be at least
        // pageCount ms; otherwise pageStep is 0 and the remainder check below throws
        // ArithmeticException.
        if (editorDuration < 5000)
            pageCount = 2;
        else if (editorDuration < 10000)
            pageCount = 8;
        else if (editorDuration < 60000)
            pageCount = editorDuration / 2000;
        else
            pageCount = 40;
        this.duration = this.videoEditor.getDuration();
        pageStep = duration / pageCount;
        // Thumbnail width keeps the video's aspect ratio at thumbHeight; a 720x1280 video with
        // thumbHeight 160 gives 90.
        thumbWidth = (int) (videoObject.getWidth() / (videoObject.getHeight() + 0.0)
                * thumbHeight);
        size[0] =thumbWidth * pageCount;
        // A remainder adds a half thumbnail. For 25001 ms, 12 pages of 2083 ms leave a remainder
        // of 5, so lastPageWidth = (int)(2083 * 11.9) = 24787 ms and the strip grows by
        // thumbWidth/2.
        if (duration % pageStep != 0){
        	lastPageWidth = (int) (pageStep*(pageCount - 0.1));
        	size[0] = size[0]+thumbWidth/2;
        }
        
        size[1] = thumbHeight;
        return size;
    }

    /**
     * Lazily builds one four-thread pool for all captures. clear shuts it down and nulls it, so a
     * later load creates a new pool.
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

    private void putThumb(final Integer id, final Rect srcRect,
            final Rect dstRect, boolean cutStart, boolean cutEnd, Bitmap bitmap) {
        ThumbInfo info = new ThumbInfo(id, srcRect, dstRect, cutStart, cutEnd);
        info.bitmap = bitmap;
        thumbCache.put(id, info);
    }

    /**
     * Returns null both when no entry exists and when the capture is still pending.
     */
    public final Bitmap getThumb(Integer id) {
        ThumbInfo info = thumbCache.get(id);
        return info != null ? info.bitmap : null;
    }

    /**
     * 加载视频缩略图
     */
    public final void loadThumbs() {
        // Lays out full slots left to right at pageStep/2 and then at each further pageStep. It
        // ends with either a half slot ending at size[0], showing the left half of the frame at
        // lastPageWidth, or a last full slot at duration - pageStep/2. The first slot is flagged
        // cutStart and the final slot cutEnd.
        Rect lastRect = new Rect(0, 0, thumbWidth, thumbHeight);// 上一个尺寸
        Rect srcRect = new Rect(0, 0, thumbWidth, thumbHeight);
        int pos = 0;
        pos = pageStep / 2;
        loadThumb(pos, srcRect, new Rect(lastRect), true, false);// 左边第一个
        for (int i = 1; i < pageCount - 1; i++) {
            lastRect = new Rect(lastRect.right, lastRect.top, lastRect.right
                    + thumbWidth, lastRect.bottom);
            pos += pageStep;
            loadThumb(pos, srcRect, lastRect, false, false);
        }
        if (lastPageWidth > 0) {
        	pos = pos + pageStep;
            lastRect = new Rect(lastRect.right, lastRect.top, lastRect.right
                    + thumbWidth, lastRect.bottom);
            loadThumb(pos, srcRect, lastRect, false, false);
            int halfThumbWidth = thumbWidth / 2;
            Rect frameRect = new Rect(0, 0, halfThumbWidth, thumbHeight);
            lastRect = new Rect(size[0] - halfThumbWidth, lastRect.top,
                    size[0],lastRect.bottom);
            loadThumb(lastPageWidth, frameRect, lastRect, false, true);
        } else {
            lastRect = new Rect(lastRect.right, lastRect.top, lastRect.right
                    + thumbWidth, lastRect.bottom);
            loadThumb(duration - pageStep / 2, srcRect, lastRect, false, true);
           
        }
    }

    private int thumbHeight;// 缩略图高度
    private int lastPageWidth;// 最后半张缩略图的时间点

    /**
     * Reserves the cache entry with a null bitmap before submitting, so repeated calls for a
     * pending time do nothing. A time that is already loaded only triggers a redraw.
     */
    private void loadThumb(final int time, final Rect srcRect,
            final Rect dstRect, boolean cutStart, boolean cutEnd) {
        Bitmap b = getThumb(time);
        if (b != null) {
            handler.sendEmptyMessage(refreshMessage);
        } else if (thumbCache.get(time) == null) {
            putThumb(time, srcRect, dstRect, cutStart, cutEnd, b);
            getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    Bitmap target = Bitmap.createBitmap(thumbWidth, thumbHeight,
                            Bitmap.Config.ARGB_8888);

                    boolean captured;
                    // Holding the read lock keeps clear from releasing the editor mid-capture.
                    // Once clear has nulled the editor, this check fails and the bitmap is
                    // recycled.
                    editorLock.readLock().lock();
                    try {
                        captured = videoEditor != null && videoEditor.captureFrame(time, target);
                    } finally {
                        editorLock.readLock().unlock();
                    }
                    if (captured) {
                        // The put is posted before the refresh message is sent, so the handler
                        // receives them in that order and the bitmap is cached when invalidate
                        // runs.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                putThumb(time, srcRect, dstRect, cutStart, cutEnd, target);
                            }
                        });
                        handler.sendEmptyMessage(refreshMessage);

                    } else
                        target.recycle();
                }

            });
        }
    }

 
    /**
     * shutdownNow interrupts running captures and drops queued ones. The write lock then waits for
     * any capture still inside captureFrame before the editor is released.
     */
    public final void clear() {

        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        editorLock.writeLock().lock();
        try {
            if (videoEditor != null) {
                videoEditor.release();
                videoEditor = null;
            }
        } finally {
            editorLock.writeLock().unlock();
        }
        // Drops the segments and recycles every cached bitmap, returning the view to its unsplit
        // drawing path.
        segments.clear();

        for (Map.Entry<Integer, ThumbInfo> item : thumbCache.entrySet()) {
            ThumbInfo info = item.getValue();
            if (info != null)
                info.recycle();
        }
        thumbCache.clear();
        invalidate();
    }

    /**
     * Returns the Rect of the segment reaching furthest right, the segment's own object rather
     * than a copy. With no segments it returns an empty rect at the origin, and on ties the
     * earlier segment wins.
     */
    public final Rect getMaxRect() {
        Rect rect = new Rect(0, 0, 0, 0);
        for (int i = 0; i < segments.size(); i++) {
            Segment segment = segments.get(i);
            Rect r = segment.getRect();
            if (rect.right < r.right) {
                rect = r;
            }
        }
        return rect;
    }

    /**
     * Sums segment lengths in timeline ms; the pixel gaps add nothing.
     */
    public final long getTotalLength() {
        long length = 0;
        for (int i = 0; i < segments.size(); i++) {
            Segment segment = segments.get(i);
            length += segment.getEnd() - segment.getStart();
        }
        return length;
    }

    /**
     * Maps a timeline time linearly into the segment's pixel rect. For rect left 100 and width
     * 200, start 1000, length 4000 and time 2000, x = 100 + 0.25 * 200 = 150.
     */
    public static int timeToX(int time, Segment segment) {
        int x = (int) (segment.getRect().left + ((time - segment.getStart()) * 1.0 / segment.getLength())
                * segment.getRect().width());
        return x;
    }

    /**
     * 在指定时间点分割片段<br>
     * 只调整界面显示用的缩略图区域，不重新截取图片
     * 
     * @param time
     */
    public final void splitSegment(int time) {
        // The gap is applied in pixels only. Timeline start and end values keep their ms, so
        // splitting never changes the total length.
        final int gap = gapWidth;// 间隔

        // indexOfSegment matches start < time <= end. A result of -1, which is the case before any
        // split, sends control to the branch that builds the first two segments from the cache.
        int index = indexOfSegment(time);// 要分割的位置
        ArrayList<ThumbSlice> listLeft = new ArrayList<ThumbSlice>();
        ArrayList<ThumbSlice> listRight = new ArrayList<ThumbSlice>();
        if (index != -1) {

            Segment segment = segments.get(index);
            ArrayList<ThumbSlice> list = segment.getThumbs();
            int nx = timeToX(time, segment);
            Log.d(logTag, "nx...." + nx);
            int len = list.size();
            // Each slice lies left of nx, lies right of it and moves gap px right, or spans it and
            // is cut into two pieces that share the slice id. With nx 200, a slice at [150,250]
            // with source left 0 gives a left piece [150,200] from source [0,50] and a right piece
            // [240,290] from the rest.
            for (int i = 0; i < len; i++) {
                ThumbSlice slice = list.get(i);
                // 跨过分割点的图片被拆成左右两部分
                if (slice.dstRect.left <= nx) {
                    if (nx <= slice.dstRect.right) {
                        Rect srcRect = new Rect(slice.srcRect.left, 0,
                                slice.srcRect.left + (nx - slice.dstRect.left),
                                slice.dstRect.bottom);
                        Rect dstRect = new Rect(slice.dstRect.left, 0, nx,
                                slice.dstRect.bottom);
                        ThumbSlice ts = new ThumbSlice(slice.id, srcRect,dstRect, slice.cutStart, true);
                        listLeft.add(ts);
                        // 右半部分
                        srcRect = new Rect(srcRect.right, 0,slice.srcRect.right, slice.srcRect.bottom);
                        dstRect = new Rect(nx + gap, 0, slice.dstRect.right + gap,slice.dstRect.bottom);
                        ts = new ThumbSlice(slice.id, srcRect, dstRect, true, slice.cutEnd);
                        listRight.add(ts);
                    } else {
                        listLeft.add(new ThumbSlice(slice.id, slice.srcRect,slice.dstRect, slice.cutStart, slice.cutEnd));
                    }
                } else {
                    // Moves the existing slice's dstRect in place and reuses it, so the new
                    // right-hand slice shares that Rect object.
                    slice.dstRect.offset(gap, 0);
                    listRight.add(new ThumbSlice(slice.id, slice.srcRect,slice.dstRect, slice.cutStart, slice.cutEnd));

                }

            }
            // Rebuilds the list in order: the segments before index, the two halves, then the
            // rest.
            ArrayList<Segment> tmp = new ArrayList<Segment>();
            tmp.addAll(segments);
            segments.clear();
            // 在最前面的加入分割点之前的
            for (int i = 0; i < index; i++) {
                segments.add(tmp.get(i));
            }
            Segment segmentLeft = new Segment();
            segmentLeft.setStart(segment.getStart());
            segmentLeft.setEnd(time);// 分割时间点

            segmentLeft.setSourceStart(segment.getSourceStart());
            // Source times scale timeline length by the clip speed. A 3000 ms left half at speed 2
            // spans 6000 ms of source from the original source start, and the right half starts
            // where the left half ends.
            segmentLeft.setSourceEnd((int) (segment.getSourceStart()+segmentLeft.getLength()*videoObject.getSpeed()));
            segmentLeft.setThumbs(listLeft);
            segmentLeft.setRect(new Rect(segment.getRect().left,
                    segment.getRect().top, nx, segment.getRect().bottom));
            
            segments.add(segmentLeft);
            // 分割点之后的
            Segment segmentRight = new Segment();
            segmentRight.setThumbs(listRight);

            segmentRight.setStart(time);
            segmentRight.setEnd(segment.getEnd());
            
            segmentRight.setSourceStart(segmentLeft.getSourceEnd());
            segmentRight.setSourceEnd(segment.getSourceEnd());
            segmentRight.setRect(new Rect(nx + gap, segment.getRect().top, segment.getRect().right + gap,segment.getRect().bottom));
            segments.add(segmentRight);
            len = tmp.size();
            for (int i = index + 1; i < len; i++) {
                Segment item = tmp.get(i);
                // Only later segments whose source start is at or after the right half's source
                // end move gap px right; the others are appended unmoved.
                if(item.getSourceStart()>=segmentRight.getSourceEnd()){
                    int count = item.getThumbs().size();
                    for (int j = 0; j < count; j++) {
                        ThumbSlice ts=item.getThumbs().get(j);
                        ts.dstRect.offset(gap, 0);
                    }
                    item.getRect().offset(gap, 0);
                }
                
                segments.add(item);
            }
            tmp.clear();
            // 分割时间之后的标记点向右平移一段距离
            int markersCount = markers.size();
            for (int i = 0; i < markersCount; i++) {
                TimeMarker marker = markers.get(i);
                // Markers move only in pixels and keep their times, matching the unchanged
                // timeline.
                if (marker.getTime() > time) {
                    final Point point = marker.getPoint();
                    point.offset(gap, 0);
                }

            }

        } else { // 第一次切割
            // On the first split, nx maps time onto the view width; for example, 3000 ms of 12000
            // ms on a 960 px view gives 240.
            int nx = (int) (time * ((getWidth() + 0.0) / duration));
            Segment firstSegment = new Segment();
            firstSegment.setStart(0);
            firstSegment.setEnd(time);
            
            firstSegment.setSourceStart(videoObject.getClipStart());
            firstSegment.setSourceEnd((int) (firstSegment.getSourceStart()+firstSegment.getLength()*videoObject.getSpeed()));
            
            int secondEnd = gap + nx;
            ThumbInfo info;
            // HashMap iteration leaves listLeft and listRight unordered, and each cache entry
            // right of the cut has its own dstRect shifted in place. secondEnd tracks the largest
            // right edge on the right side and becomes the second segment's right bound.
            Iterator<Map.Entry<Integer, ThumbInfo>> itr = thumbCache.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<Integer, ThumbInfo> entry = itr.next();
                info = entry.getValue();
                if (info.dstRect.left <= nx) {
                    if (nx <= info.dstRect.right) {

                        final int halfWidth = nx - info.dstRect.left;
                        // Limits the source width of the left piece to one thumbnail width.
                        int clampedHalfWidth = halfWidth > thumbWidth ? thumbWidth
                                : halfWidth;

                        Rect srcLeftRect = new Rect(0, 0, clampedHalfWidth,info.srcRect.bottom);
                        Rect dstLeftRect = new Rect(info.dstRect.left, 0, nx,info.dstRect.bottom);

                        ThumbSlice leftSlice = new ThumbSlice(info.key, srcLeftRect,dstLeftRect, info.cutStart, true);
                        listLeft.add(leftSlice);
                        Rect srcRightRect = new Rect(clampedHalfWidth, 0,info.srcRect.right, info.srcRect.bottom);

                        Rect dstRightRect = new Rect(nx + gap, 0, info.dstRect.right + gap,info.dstRect.bottom);

                        ThumbSlice rightSlice = new ThumbSlice(info.key, srcRightRect,dstRightRect, true, info.cutEnd);
                        listRight.add(rightSlice);
                        if (dstRightRect.right >= secondEnd)
                            secondEnd = dstRightRect.right;
                    } else {
                    	listLeft.add(new ThumbSlice(info.key, info.srcRect,info.dstRect, info.cutStart, false));
                    }
                } else {
                    info.dstRect.offset(gap, 0);
                    listRight.add(new ThumbSlice(info.key, info.srcRect,info.dstRect, false, info.cutEnd));
                    if (info.dstRect.right >= secondEnd)
                        secondEnd = info.dstRect.right;
                }
            }
            firstSegment.setThumbs(listLeft);
            firstSegment.setRect(new Rect(0, 0, nx, thumbHeight));
            segments.add(firstSegment);

            Segment segment = new Segment();
            segment.setStart(time);
            segment.setEnd(duration);
            
            segment.setSourceStart(firstSegment.getSourceEnd());
            segment.setSourceEnd(videoObject.getClipEnd());
            
            segment.setRect(new Rect(nx + gap, 0, secondEnd, thumbHeight));
            segment.setThumbs(listRight);
            segments.add(segment);

            // 位于截取时间轴上的点后的点向后位移
            int timecount = markers.size();
            for (int i = 0; i < timecount; i++) {
                TimeMarker marker = markers.get(i);
                if (marker.getTime() > time) {

                    final Point point = marker.getPoint();
                    point.offset(gap, 0);
                }
            }
        }

        invalidate();
        
    }

    public static int getGap() {
        return 40;
    }

    /**
     * The argument goes to indexOfSegment, which compares it with segment start and end times, so
     * it is a timeline time in ms.
     */
    public final Segment getSegmentAt(int x) {
        Segment segment = null;
        final int index = indexOfSegment(x);
        if (index >= 0 && index < segments.size())
            segment = segments.get(index);

        return segment;
    }

    private int indexOfSegment(int x) {
        int len = segments.size();
        int index = -1;
        for (int i = 0; i < len; i++) {
            Segment item = segments.get(i);
            // The match is half-open at the start: a time equal to a segment's start belongs to
            // the previous segment, and time 0 matches no segment.
            if (item.getStart() < x && x <= item.getEnd()) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Pixel hit test on segment rects that allows 5 px of slack past the right edge. The first
     * match in list order wins.
     */
    public final Segment getSegmentAtX(int x) {
        Segment found = null;
        int len = segments.size();
        
        for (int i = 0; i < len; i++) {
            Segment item = segments.get(i);
            Rect rect = item.getRect();
            if (rect.left <= x && x <= rect.right + 5) { 
                found = item;
                break;
            }
        }
        
        return found;

    }

}
