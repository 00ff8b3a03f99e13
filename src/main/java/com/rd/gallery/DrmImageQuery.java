package com.rd.gallery;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The images of the DRM provider. It keeps no dates nor buckets: items come in the order they were
 * added, and the bucket arguments are not used.
 */
public class DrmImageQuery extends BaseImageQuery {

    public DrmImageQuery(ContentResolver cr, Uri uri, int sort, String bucket, boolean excludeEmptyBuckets) {
        super(cr, uri, sort, bucket, excludeEmptyBuckets);
    }

    @Override
    protected boolean isVideo() {
        return false;
    }

    @Override
    protected String[] projection() {
        return new String[]{MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                MediaStore.MediaColumns.MIME_TYPE};
    }

    @Override
    protected String selection() {
        return null;
    }

    @Override
    protected String[] selectionArgs() {
        return null;
    }

    @Override
    protected String sortOrder() {
        return MediaStore.MediaColumns._ID + (sort == SORT_ASCENDING ? " ASC" : " DESC");
    }
}
