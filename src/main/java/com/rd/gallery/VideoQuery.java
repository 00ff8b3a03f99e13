/*
 * Video variant of the shared MediaStore query: it hands every argument to BaseImageQuery
 * unchanged and answers true to isVideo.
 */
package com.rd.gallery;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * The videos of one MediaStore video uri.
 */
public class VideoQuery extends BaseImageQuery {

    public VideoQuery(ContentResolver cr, Uri uri, int sort, String bucket, boolean excludeEmptyBuckets) {
        super(cr, uri, sort, bucket, excludeEmptyBuckets);
    }

    @Override
    protected boolean isVideo() {
        return true;
    }
}
