/*
 * Shows one media item as a thumbnail stretched over the whole view, with a yellow frame when the
 * view is selected. setMedia decodes a new bitmap and recycles the one it replaces, and onDraw
 * draws whichever bitmap is current. The view owns that bitmap: getThumbnail hands out the same
 * object, which a later setMedia or recycle may recycle.
 */
package com.rd.xpkuisdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.View;

import com.rd.xpk.editor.modal.MediaObject;
import com.rd.xpk.editor.modal.VideoObject;

/**
 * One media item of the edit lists: its thumbnail, framed when selected.
 */
public class ExtListItemView extends View {
    private Bitmap thumbnail;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused by every onDraw and reset each time to the view's current size.
     */
    private final Rect dst = new Rect();

    public ExtListItemView(Context context) {
        this(context, null);
    }

    public ExtListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4);
        framePaint.setColor(Color.YELLOW);
    }

    /** Loads the thumbnail of media: a frame of a video, or the picture; null leaves it blank. */
    public void setMedia(MediaObject media) {
        Bitmap old = thumbnail;
        // Cleared first, so a null media, a missing path or a failed decode leaves the view blank
        // instead of showing the previous item.
        thumbnail = null;
        if (media != null && media.getPath() != null) {
            if (media instanceof VideoObject) {
                thumbnail = ThumbnailUtils.createVideoThumbnail(media.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
            } else {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // Decodes at a quarter of each side, a sixteenth of the pixels: a 4000x3000 photo
                // becomes 1000x750.
                opts.inSampleSize = 4;
                thumbnail = BitmapFactory.decodeFile(media.getPath(), opts);
            }
        }
        // The old bitmap is recycled only after the new one is in place, and not when both are the
        // same object.
        if (old != null && old != thumbnail) {
            old.recycle();
        }
        invalidate();
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void recycle() {
        if (thumbnail != null) {
            thumbnail.recycle();
            thumbnail = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        dst.set(0, 0, getWidth(), getHeight());
        // A null or recycled bitmap falls back to a dark grey fill, so the view never draws a
        // recycled bitmap.
        if (thumbnail != null && !thumbnail.isRecycled()) {
            canvas.drawBitmap(thumbnail, null, dst, null);
        } else {
            canvas.drawColor(Color.DKGRAY);
        }
        if (isSelected()) {
            // The stroke is centred on dst's edges, so half of its 4-pixel width falls outside the
            // view and is clipped.
            canvas.drawRect(dst, framePaint);
        }
    }
}
