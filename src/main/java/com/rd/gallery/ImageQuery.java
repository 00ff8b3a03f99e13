/*
 * Image variant of the shared MediaStore query: it hands every argument to BaseImageQuery
 * unchanged and answers false to isVideo.
 */
package com.rd.gallery;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * The images of one MediaStore images uri.
 */
public class ImageQuery extends BaseImageQuery {

    public ImageQuery(ContentResolver cr, Uri uri, int sort, String bucket, boolean excludeEmptyBuckets) {
        super(cr, uri, sort, bucket, excludeEmptyBuckets);
    }

    @Override
    protected boolean isVideo() {
        return false;
    }
}
